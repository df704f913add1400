/*
 * Label tied to a ChartBase whose string form is just its current text.
 */
package com.briveren.fxtrader.chart;

import javax.swing.JLabel;

class TextLabel extends JLabel {

	TextLabel(ChartBase target, String text) {
		super(text);

		owner = target;
	}

	public String toString() {
    	return getText();
    }

    final ChartBase owner;
}
