/*
 * On each resize, derives a font size of one unit per 25 pixels of frame height, clamped to 10–36
 * (200→10, 600→24, 1000→36); it applies it only while autoCheck is selected.
 */
package com.briveren.fxtrader.trader;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeRowCountHandler extends ComponentAdapter {
    final ChatFrame trader;
    ResizeRowCountHandler(ChatFrame mtp) {
        this.trader=mtp;
    }

    public void componentResized(ComponentEvent e) {
        int r = (int)(trader.getSize().getHeight() / 25.0);
            if (r < 10)
            r = 10;
            if (r > 36)
            r = 36;
            if (trader.autoCheck.isSelected())
                trader.setFontSize(r);
    }
}
