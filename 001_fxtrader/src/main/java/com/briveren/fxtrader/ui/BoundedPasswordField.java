package com.briveren.fxtrader.ui;

import java.awt.Color;

import javax.swing.JPasswordField;

/** A password field that automatically sets its bounds at creation */
public class BoundedPasswordField extends JPasswordField {

		public BoundedPasswordField(String text, int px, int py, int width, int height,
		int style,
		boolean editable, boolean enable) {
				super(text);
				setBounds(px, py, width, height);
				setEditable(editable);
				setEnabled(enable);
				setDisabledTextColor(Color.black);
				setHorizontalAlignment(style);
		}

}
