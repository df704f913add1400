package com.briveren.fxtrader.common.ui;

import javax.swing.JLabel;

/**
 * Label whose string form is its text.
 */
public class CaptionLabel extends JLabel {
    public CaptionLabel(String text) {
        super(text);
    }

    @Override
    public String toString() {
        return getText();
    }
}
