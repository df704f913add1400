/*
 * Tool bar tied to a ChartBase, with insets of 3 pixels at top, bottom and right, and none on the
 * left.
 */
package com.briveren.fxtrader.chart;

import java.awt.Insets;

import javax.swing.JToolBar;

class ChartToolBar extends JToolBar {

	ChartToolBar(ChartBase target) {
		super();

		owner = target;
	}

	public Insets getInsets() {
    	return new Insets(3, 0, 3, 3);
    }

	final ChartBase owner;
}
