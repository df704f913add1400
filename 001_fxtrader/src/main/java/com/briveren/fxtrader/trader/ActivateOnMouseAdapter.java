/*
 * Sends every press, release and click it receives to focusInput(true) on its chat frame; each
 * event is consumed afterwards, marking it handled for any listener that checks.
 */
package com.briveren.fxtrader.trader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ActivateOnMouseAdapter extends MouseAdapter {
    final ChatFrame trader;
    ActivateOnMouseAdapter(ChatFrame mtp) {
        this.trader=mtp;
    }

    public void mouseReleased(MouseEvent evt) {
        trader.focusInput(true);
        evt.consume();
    }

    public void mousePressed(MouseEvent evt) {
        trader.focusInput(true);
        evt.consume();
    }

    public void mouseClicked(MouseEvent evt) {
        trader.focusInput(true);
        evt.consume();
    }
}
