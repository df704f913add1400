/*
 * Once a table selection settles, copies column 2 of the first selected row into both the lot
 * spinner and the lot combo, so they follow the chosen row; events that are still adjusting are
 * ignored.
 */
package com.briveren.fxtrader.trader;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionSyncListener implements ListSelectionListener {
  final OrderDealDialog2 owner;
  SelectionSyncListener(OrderDealDialog2 me) {
    owner = me;
  }

  public void valueChanged(ListSelectionEvent evt) {
    if (!evt.getValueIsAdjusting()) {
      int[] rows = owner.table.getSelectedRows();
      if (rows != null & rows.length > 0) {
        String s = (String) owner.tableModel.getValueAt(rows[0], 2);
        owner.lotSpinner.setTextValue(s);
        owner.lotCombo.setSelectedItem(s);
      }
      rows = null;
    }
 }
}
