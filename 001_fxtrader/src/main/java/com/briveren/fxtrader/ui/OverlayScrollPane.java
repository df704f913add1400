/*
 * Paints the scroll pane normally, then, while the frame is highlighted and has a retrieving-data
 * label, draws that label's text at the fixed point 300, 60 over the content.
 */
package com.briveren.fxtrader.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JScrollPane;

/**
 * Scroll pane that draws the retrieving data label over its content
 *
 *
 */
class OverlayScrollPane extends JScrollPane {
    final TradeTableFrame frame;

    OverlayScrollPane(TradeTableFrame tradetableframe, Component component, int i, int j) {
        super(component, i, j);
        frame = tradetableframe;
    }
    public void paint(Graphics g) {
        super.paint(g);
        if (frame.highlighted && frame.retrievingDataLabel != null) {
            g.drawString(frame.retrievingDataLabel.toString(), 300, 60);
        }
    }
}
