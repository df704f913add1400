/*
 * Action listener that loads the chart by passing the owner's input field text as both arguments
 * to loadChart.
 */
package com.briveren.fxtrader.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SubmitListener implements ActionListener {

	SubmitListener(ChartBase target) {
		owner = target;
	}

	public void actionPerformed(ActionEvent e) {
		owner.loadChart(owner.inputField.getText(), owner.inputField.getText());
	}

	final ChartBase owner;
}
