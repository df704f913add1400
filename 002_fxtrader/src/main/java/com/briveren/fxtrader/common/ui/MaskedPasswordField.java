/*
 * Builds a password field in one constructor call with its bounds, alignment and editable/enabled
 * flags set, and keeps disabled text black.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Color;

import javax.swing.JPasswordField;

public class MaskedPasswordField extends JPasswordField {

    public MaskedPasswordField(String value, int x, int y, int width, int height,
                               int hAlign, boolean editable, boolean enable) {
        super(value);

        setBounds(x, y, width, height);
        setEditable(editable);
        setEnabled(enable);
        setDisabledTextColor(Color.black);
        setHorizontalAlignment(hAlign);
    }
}
