/*
 * Turns a close request on the detached quote window into a reattach, so the quote reappears
 * inside its internal frame.
 */
package com.briveren.fxtrader.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DetachableFrameCloseListener extends WindowAdapter {

    final DetachableFrame owner;

    DetachableFrameCloseListener(DetachableFrame owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.reattach();
    }
}
