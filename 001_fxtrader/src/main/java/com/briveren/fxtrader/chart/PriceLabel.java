/*
 * A JLabel whose toString returns its bare text and which holds its ChartBase owner.
 */
package com.briveren.fxtrader.chart;

import javax.swing.JLabel;

class PriceLabel extends JLabel {
	PriceLabel(ChartBase parent,String text) {
		super(text);
		owner = parent;
	}
	public String toString() {
		return getText();
	}
	final ChartBase owner;
}
