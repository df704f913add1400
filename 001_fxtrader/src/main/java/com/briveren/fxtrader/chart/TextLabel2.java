/*
 * A JLabel whose toString returns its bare text and which holds its ChartBase owner.
 */
package com.briveren.fxtrader.chart;

import javax.swing.JLabel;

class TextLabel2 extends JLabel {
	TextLabel2(ChartBase parent,String text) {
		super(text);
		owner = parent;
	}
	public String toString() {
		return getText();
	}
	final ChartBase owner;
}
