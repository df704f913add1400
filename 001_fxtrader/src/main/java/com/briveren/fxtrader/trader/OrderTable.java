/*
 * Table for OrderDialog that allows edits only in column 0. col is a view index, so moving a
 * column changes which one is editable.
 */
package com.briveren.fxtrader.trader;

import javax.swing.JTable;
import javax.swing.table.TableModel;

class OrderTable extends JTable {
	final OrderDialog owner;

	OrderTable(OrderDialog owner, TableModel table) {
		super( table );
		this.owner = owner;
	}

	/**
	 * @see javax.swing.JTable#isCellEditable(int, int)
	 */
	public boolean isCellEditable( int row, int col ) {
		if ( col == 0 ) return true;
		else return false;
	}
}
