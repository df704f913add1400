/*
 * Panel for the dialog's buttons that reports a fixed 5-pixel inset on every side.
 */
package com.briveren.fxtrader.chart;

import java.awt.Insets;

import javax.swing.JPanel;

class ButtonsPanel extends JPanel {

	ButtonsPanel(ParamDialog target) {
		super();

		owner = target;
	}

	public Insets getInsets() {
		return new Insets(5, 5, 5, 5);
	}

	final ParamDialog owner;
}
