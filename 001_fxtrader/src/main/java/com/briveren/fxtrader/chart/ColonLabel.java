/*
 * A JLabel whose toString gives " text : " and which holds its ChartBase owner.
 */
package com.briveren.fxtrader.chart;

import javax.swing.JLabel;

class ColonLabel extends JLabel {
	ColonLabel(ChartBase parent,String text) {
		super(text);
		owner = parent;
	}
	public String toString() {
		return " "+getText()+" : ";
	}
	final ChartBase owner;
}
