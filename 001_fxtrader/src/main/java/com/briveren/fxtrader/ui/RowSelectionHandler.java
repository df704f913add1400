/*
 * Reports the symbol of the selected row, read from column 0 of the table model, to the panel's
 * listener whenever the selection changes.
 */
package com.briveren.fxtrader.ui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionHandler implements ListSelectionListener {

    final LivePricesPanel owner;

    RowSelectionHandler(LivePricesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        String symbol = null;
        int row = owner.table.getSelectedRow();
        if (row >= 0 && row < owner.tableModel.getRowCount()) {
            symbol = (String) owner.tableModel.getValueAt(row, 0);
            owner.listener.onSymbolChanged(symbol);
        } else if (owner.tableModel.getRowCount() == 0) {
            owner.listener.onSymbolChanged((String) null);
        }
    }
}
