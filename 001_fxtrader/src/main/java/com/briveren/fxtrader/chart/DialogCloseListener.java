/*
 * Window listener that treats closing the dialog's window like pressing Cancel, by calling the
 * owning ParamDialog's cancel method.
 */
package com.briveren.fxtrader.chart;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter {

	DialogCloseListener(ParamDialog target) {
		super();

		owner = target;
	}

	public void windowClosing(WindowEvent event) {
		owner.cancel();
	}

	final ParamDialog owner;
}
