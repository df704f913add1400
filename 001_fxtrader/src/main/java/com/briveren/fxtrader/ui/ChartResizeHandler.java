/*
 * Forwards each resize of the component it is registered on to the owning prices panel's
 * resizeView method.
 */
package com.briveren.fxtrader.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ChartResizeHandler extends ComponentAdapter {

    final LivePricesPanel owner;

    ChartResizeHandler(LivePricesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        owner.resizeView();
    }
}
