/*
 * Calls the owning prices panel's resizeView on each resize event, the same reaction as the chart
 * and view handlers.
 */
package com.briveren.fxtrader.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class PanelResizeHandler extends ComponentAdapter {

    final LivePricesPanel owner;

    PanelResizeHandler(LivePricesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        owner.resizeView();
    }
}
