/*
 * Once a selection settles, copies the column-2 value of the first selected row into the owner's
 * lotSpinner and lotCombo. It reads the owner's package-visible fields directly.
 */
package com.briveren.fxtrader.trader;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class OrderSelectionListener implements ListSelectionListener {
	final OrderDialog owner;

	OrderSelectionListener(OrderDialog owner) {
		super();
		this.owner = owner;
	}

	/**
	 * @see ListSelectionListener#valueChanged(ListSelectionEvent)
	 */
	public void valueChanged( ListSelectionEvent e ) {
		if ( !e.getValueIsAdjusting() ) { // mouse button is released.
			int[] selectedRows = owner.orderTable.getSelectedRows();
			if ( ( selectedRows != null ) & ( selectedRows.length > 0 ) ) {
				// The cast requires the model to hold a String in column 2. With several rows
				// selected, only the first is used.
				String price = (String) owner.tableModel.getValueAt( selectedRows[0], 2 );
				owner.lotSpinner.setTextValue( price );
				owner.lotCombo.setSelectedItem( price );
			}
			selectedRows = null;
		}
	}
}
