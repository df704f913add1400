/*
 * Runs the owning prices panel's relayout on each resize of the component it listens to, matching
 * GridResizeHandler.
 */
package com.briveren.fxtrader.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class TableResizeHandler extends ComponentAdapter {

    final LivePricesPanel owner;

    TableResizeHandler(LivePricesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        owner.relayout();
    }
}
