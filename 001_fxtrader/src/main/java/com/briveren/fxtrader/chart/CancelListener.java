/*
 * Button listener that forwards every action event to the owning ParamDialog's cancel method.
 */
package com.briveren.fxtrader.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener {

	CancelListener(ParamDialog target) {
		owner = target;
	}

	public void actionPerformed(ActionEvent e) {
		owner.cancel();
	}

	final ParamDialog owner;
}
