/*
 * Button listener that forwards every action event to the owning ParamDialog's confirm method.
 */
package com.briveren.fxtrader.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener implements ActionListener {

	OkListener(ParamDialog target) {
		owner = target;
	}

	public void actionPerformed(ActionEvent e) {
		owner.confirm();
	}

	final ParamDialog owner;
}
