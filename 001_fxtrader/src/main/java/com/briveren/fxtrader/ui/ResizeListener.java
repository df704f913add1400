/*
 * Each time the watched component is resized, asks the given table frame to recompute its font
 * size through autoSizeFont.
 */
package com.briveren.fxtrader.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeListener extends ComponentAdapter {
    final TradeTableFrame frame;

    ResizeListener(TradeTableFrame tradetableframe)
    {
        super();
        frame = tradetableframe;
    }

    public void componentResized(ComponentEvent e) {
        frame.autoSizeFont();
    }
}
