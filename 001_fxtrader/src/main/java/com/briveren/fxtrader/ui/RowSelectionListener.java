/*
 * Reacts to finished selection changes in the owner's account table by collecting the non-empty
 * strings in column 2 of the selected rows. It passes them both to the owner's own owner through
 * setSelectedAccounts and to the owner's setKeys. When no row, or no row with a non-empty account,
 * is selected, it passes a single empty string and a null key list instead.
 */
package com.briveren.fxtrader.ui;

import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionListener implements ListSelectionListener {

	final AccountBalanceWindow owner;

	RowSelectionListener(AccountBalanceWindow owner) {
		this.owner = owner;
	}

	@Override
	public void valueChanged(ListSelectionEvent event) {
		// Events fired while the selection is still being dragged are skipped, so the accounts are
		// pushed once the selection settles rather than at every intermediate step.
		if(!event.getValueIsAdjusting()) {
			boolean res = true;
			int[] selectedRows = owner.table.getSelectedRows();
			String[] accsArray = null;
			Vector accs = new Vector();
			if(selectedRows != null & selectedRows.length > 0) {
				for(int i = 0; i < selectedRows.length; i++) {
					String acc = (String) owner.tableModel.getValueAt(selectedRows[i], 2);
					if((acc != null) && (acc.length() > 0)) {
						accs.add(acc);
					}
				}
				if(accs.size() > 0) {
					res = false;
					accsArray = new String[accs.size()];
					for(int i = 0; i < accs.size(); i++) {
						accsArray[i] = (String) accs.elementAt(i);
					}
				}
			}
			if(res) {
				owner.owner.setSelectedAccounts(new String[]{""}, true);
				owner.setKeys((String) null, (String[]) null);
			} else {
				owner.owner.setSelectedAccounts(accsArray, true);
				owner.setKeys((String) null, accsArray);
			}
			selectedRows = null;
			accsArray = null;
			accs.clear();
			accs = null;
		}
	}
}
