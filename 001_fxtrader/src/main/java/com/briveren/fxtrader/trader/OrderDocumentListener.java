/*
 * Forwards insertions, removals and attribute changes on the watched document to
 * OrderDialog.refreshLimitFields, so the owner recomputes after each individual edit, keystroke by
 * keystroke.
 */
package com.briveren.fxtrader.trader;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Notifies the owning dialog of every text change. */
class OrderDocumentListener implements DocumentListener {
	final OrderDialog owner;

	OrderDocumentListener(OrderDialog owner) {
		super();
		this.owner = owner;
	}

	/**
	 * @see DocumentListener#changedUpdate(DocumentEvent)
	 */
	public void changedUpdate( DocumentEvent e ) {
		owner.refreshLimitFields();
	}

	/**
	 * @see DocumentListener#removeUpdate(DocumentEvent)
	 */
	public void removeUpdate( DocumentEvent e ) {
		owner.refreshLimitFields();
	}

	/**
	 * @see DocumentListener#insertUpdate(DocumentEvent)
	 */
	public void insertUpdate( DocumentEvent e ) {
		owner.refreshLimitFields();
	}
}
