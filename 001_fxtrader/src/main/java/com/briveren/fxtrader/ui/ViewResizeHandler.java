/*
 * Calls the owning prices panel's resizeView on each resize event, the same reaction as the chart
 * and panel handlers.
 */
package com.briveren.fxtrader.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ViewResizeHandler extends ComponentAdapter {

    final LivePricesPanel owner;

    ViewResizeHandler(LivePricesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        owner.resizeView();
    }
}
