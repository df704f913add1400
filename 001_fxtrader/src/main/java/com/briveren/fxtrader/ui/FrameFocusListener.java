/*
 * When the internal frame this listener is attached to becomes active, keyboard focus moves to the
 * given frame's table, so keys go straight to it.
 */
package com.briveren.fxtrader.ui;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Class to set focus to table
 *
 **/
class FrameFocusListener extends InternalFrameAdapter {
    final TradeTableFrame frame;

    FrameFocusListener(TradeTableFrame tradetableframe) {
        super();
        frame = tradetableframe;
    }

    public void internalFrameActivated(InternalFrameEvent e) {
        frame.table.requestFocus();
    }

}
