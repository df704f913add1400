package com.briveren.fxtrader.ui;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.plaf.metal.MetalInternalFrameUI;

/**
 * Metal internal frame UI that uses a custom title pane.
 */

class MetalFrameUI extends MetalInternalFrameUI {

    ThemedInternalFrame owner;

    MetalFrameUI(ThemedInternalFrame f, JInternalFrame b) {
        super(b);
        owner = f;
    }

    /**
     * override creation of metal title pane
     with our title pane.
     */
    protected JComponent createNorthPane(JInternalFrame w) {
        return new TitlePane(w);
    }
}
