/*
 * A JTable over the given model that allows in-place editing of column 0 only; every other column
 * reports as not editable, whatever the model itself allows.
 */
package com.briveren.fxtrader.trader;

import javax.swing.JTable;
import javax.swing.table.TableModel;

class FirstColumnEditableTable extends JTable {
    final OrderDealDialog2 owner;
    FirstColumnEditableTable(OrderDealDialog2 me, TableModel model) {
        super(model);
        owner=me;
    }

    public boolean isCellEditable(int row, int column) {
      if (column == 0) {
        return true;
      } else {
        return false;
      }
    }
}
