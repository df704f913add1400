package com.briveren.fxtrader.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Calls attach on the table frame when the window is closing.
 */
class WindowCloseListener extends WindowAdapter {
    final TradeTableFrame frame;

    WindowCloseListener(TradeTableFrame tradetableframe) {
        super();
        frame = tradetableframe;
    }

    public void windowClosing(WindowEvent e) {
        frame.attach();
    }
}
