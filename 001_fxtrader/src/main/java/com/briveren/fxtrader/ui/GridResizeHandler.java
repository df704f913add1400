/*
 * Calls the owning prices panel's relayout on each resize of the component it listens to, as
 * TableResizeHandler does.
 */
package com.briveren.fxtrader.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class GridResizeHandler extends ComponentAdapter {

    final LivePricesPanel owner;

    GridResizeHandler(LivePricesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        owner.relayout();
    }
}
