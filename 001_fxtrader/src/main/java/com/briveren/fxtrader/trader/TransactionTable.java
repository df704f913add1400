/*
 * Table for OrderDealDialog. Its override ignores the model's own isCellEditable, so no cell is
 * ever editable.
 */
package com.briveren.fxtrader.trader;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/** Table whose cells cannot be edited. */
class TransactionTable extends JTable {
	final OrderDealDialog owner;

	TransactionTable(OrderDealDialog owner, TableModel model) {
		super( model );
		this.owner = owner;
	}
	
	public boolean isCellEditable( int row, int col ) {
		return false;
	}

}
