/*
 * A JLabel whose toString prefixes its text with one space and keeps its ChartBase owner.
 */
package com.briveren.fxtrader.chart;

import javax.swing.JLabel;

class SpacePrefixLabel extends JLabel {
	SpacePrefixLabel(ChartBase parent,String text) {
		super(text);
		owner = parent;
	}
	public String toString() {
		return " "+getText();
	}
	final ChartBase owner;
}
