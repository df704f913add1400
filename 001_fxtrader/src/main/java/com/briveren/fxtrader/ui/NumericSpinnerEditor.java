package com.briveren.fxtrader.ui;

import java.beans.PropertyChangeEvent;

import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;

// Custom editor that keeps the typed text and caret position, or reselects digits, on value changes
class NumericSpinnerEditor extends JSpinner.NumberEditor {

	final NumericSpinner owner;

	NumericSpinnerEditor(NumericSpinner owner, JSpinner spinner, String decimalFormatPattern) {
		super(spinner, decimalFormatPattern);

		this.owner = owner;
	}

	public void stateChanged(ChangeEvent ce) {

		String value = null;
		if (owner.caretPosition != -1 && owner.textField != null) {
			value = owner.textField.getText();
		}

		// Update the editor's text with the value from the spinner's model
		super.stateChanged(ce);

		// Restore caret position
		if (owner.caretPosition == -1) {
			owner.selectDigits();
		} else {

			if (owner.textField != null) {
				owner.textField.setText(value);
			}

			if (owner.caretPosition < owner.textField.getText().length()) {
				owner.textField.setCaretPosition(owner.caretPosition);
			}

		}
		owner.caretPosition = -1;
	}

	public void propertyChange(PropertyChangeEvent e) {

		super.propertyChange(e);
	}

}
