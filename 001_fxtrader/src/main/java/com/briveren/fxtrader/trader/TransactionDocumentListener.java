/*
 * Forwards insertions, removals and attribute changes on the watched document to
 * OrderDealDialog.reapplyLimits, so the owner recomputes after each individual edit.
 */
package com.briveren.fxtrader.trader;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class TransactionDocumentListener implements DocumentListener {
	final OrderDealDialog owner;

	TransactionDocumentListener( OrderDealDialog owner ) {
		super();
		this.owner = owner;
	}

	/**
	 * @see DocumentListener#changedUpdate(DocumentEvent)
	 */
	public void changedUpdate( DocumentEvent e ) {
		owner.reapplyLimits();
	}

	/**
	 * @see DocumentListener#removeUpdate(DocumentEvent)
	 */
	public void removeUpdate( DocumentEvent e ) {
		owner.reapplyLimits();
	}

	/**
	 * @see DocumentListener#insertUpdate(DocumentEvent)
	 */
	public void insertUpdate( DocumentEvent e ) {
		owner.reapplyLimits();
	}
}
