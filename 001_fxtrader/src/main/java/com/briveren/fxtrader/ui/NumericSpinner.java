package com.briveren.fxtrader.ui;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.LineBorder;

/************************************************************************************************************
 * NumericSpinner
 *
 ************************************************************************************************************
 *
 * If the number of decimal places is greater than 0 then two steps are enabled: coarse (whole number) step
 * and fine (decimal places) step.
 *
 * If the number of decimal places is 0 then only the course (whole number) step is enabled.
 *
 ************************************************************************************************************
 *
 * Setting the number of decimal places programmatically updates the display pattern of the editor.
 *
 ************************************************************************************************************
 */
public class NumericSpinner extends JSpinner implements KeyListener, MouseListener {

	protected int totalDigits = 0;
	protected int decimalPlaces = 1;

	JTextField textField = null;

	protected Color foregroundColor = Color.black;
	protected Color backgroundColor = Color.white;
	protected Color disabledTextColor = Color.black;
	protected Color disabledBackgroundColor = Color.lightGray;
	protected Color readOnlyTextColor = Color.black;

	private SpinnerNumberModel model = null;

	// A set of DecimalFormats to take care of formatting based on decimal place settings
	private DecimalFormat wholeFormat = new DecimalFormat("0");
	private DecimalFormat decimalFormat = new DecimalFormat("0.0");
	private DecimalFormat trimmedFormat = new DecimalFormat("#.#");

	// Used to toggle between course or fine steps
	// A value of true represents course/whole number step
	// A value of false represents fine/partial number step
	private boolean coarseStep = true;

	// Holds the step value for the current step mode
	private Number wholeStep = new Double(1.0);
	private Number fineStep = new Double(.1);

	// If -1, don't do anything, otherwise this is the position that the caret is moved to.
	// Used to restore caret position after an editing period.
	int caretPosition = -1;

	private boolean hideTextWhenDisabled = false;

			
    public NumericSpinner() {
    	this(0, 0, null, null, null, null);
    }
    
    public NumericSpinner(int wholeDigits, int totalDigits) {
    	this(wholeDigits, totalDigits, null, null, null, null);
    }
    
    /**
	 * Constructs a new NumericSpinner.
	 * <p>
	 * @param wholeDigits			The max number of decimal places.
	 * @param totalDigits			The total max number of significant integer and decimal digits.
	 * @param foreground			The foreground color.
	 * @param background			The background color.
	 * @param disabledText			The text color of the field when disabled.
	 * @param disabledBackground	The background color of the field when disabled.
	 */
	public NumericSpinner(int wholeDigits, int totalDigits, Color foreground, Color background, Color disabledText, Color disabledBackground) {
		super();

		this.totalDigits = totalDigits;
		if (foreground != null) foregroundColor = foreground;
		if (background != null) backgroundColor = background;
		if (disabledText != null) disabledTextColor = disabledText;
		if (disabledBackground != null) disabledBackgroundColor = disabledBackground;

		// Calculate the max value that can be held in the spinner
		double maxValue = Math.max(0, Math.pow(10, totalDigits - wholeDigits - 1) - 1);

		model = new SpinnerNumberModel(new Double(0), new Double(0), new Double(maxValue), wholeStep);

		this.setModel(model);
		JSpinner.NumberEditor editor = new NumericSpinnerEditor(this, this, "0.0");
		this.setEditor(editor);

		textField = editor.getTextField();

		// Set up decimal formats

		decimalFormat.setDecimalSeparatorAlwaysShown(true);
		trimmedFormat.setDecimalSeparatorAlwaysShown(true);
		decimalFormat.setGroupingUsed(false);
		trimmedFormat.setGroupingUsed(false);

		setDecimalPlaces(wholeDigits);

		textField.addKeyListener(this);
		textField.addMouseListener(this);
		
		setBorder(new LineBorder(Color.gray));

		textField.setHorizontalAlignment(JTextField.LEFT);
		textField.setDisabledTextColor(java.awt.Color.darkGray);
	}

	/**
	 * Sets the number of decimal places without changing the step mode.
	 */
	public void setDecimalPlaces(int decimalPlaces) {

		applyDecimalPlaces(decimalPlaces, false);

	}

	// Sets the number of decimal places; if updateStep is set, switches to the fine step mode.
	public void applyDecimalPlaces(int decimalPlaces, boolean updateStep) {

		fineStep = null;
		fineStep = new Double(Math.pow(10, -decimalPlaces));

		StringBuffer buff = new StringBuffer("0");

		// If necessary, add a decimal and  required number of digits
		if (decimalPlaces > 0) {
			this.decimalPlaces = decimalPlaces;
			buff.append(".");
			for (int i = 0; i < decimalPlaces; i++) {
				buff.append("0");
			}
		} else {
			this.decimalPlaces = 0;
		}

		decimalFormat.applyPattern(buff.toString());

		String trimmedPattern = buff.toString().replaceAll("0", "#");
		trimmedFormat.applyPattern(trimmedPattern);

		// Reset these properties because they get killed when pattern is modified
		decimalFormat.setDecimalSeparatorAlwaysShown(true);
		trimmedFormat.setDecimalSeparatorAlwaysShown(true);
		decimalFormat.setGroupingUsed(false);
		trimmedFormat.setGroupingUsed(false);

		((JSpinner.NumberEditor)this.getEditor()).getFormat().applyPattern(buff.toString());

		// If allowed, turn off coarse step mode
		if (updateStep) {
			// Set the course step mode to false since we want to use decimal step
			coarseStep = false;
			model.setStepSize(fineStep);
			selectDigits();
		}

	}

	public void setWholeStep(double step) {
		if (step > 0) {
			wholeStep = new Double(step);
			model.setStepSize(wholeStep);
		}
	}

	/**
	 * Returns the value of the spinner, properly formatted for the current decimal places setting.
	 */
	public String getFormattedValue() {

		if (decimalPlaces > 0) {
			return decimalFormat.format(getValue());
		} else {

			return wholeFormat.format(getValue());
		}

	}

	public void setValueFromText(String value) {

		setValue(new Double(value));
		this.fireStateChanged();

		// Select part of number based on current step mode
		selectDigits();
	}

	public void keyPressed(KeyEvent e) {


		int keyCode = e.getKeyCode();

		// If more than one digit and a period is selected then this part of the method is skipped
		// because when the user presses the arrow keys or a number then .'s are replaced causing
		// invalid entries. Consume the events to keep the field from ending up in an invalid state
		// as a result of keyboard event coming through during editing.
		if ( ! (textField.getSelectedText() == null || textField.getSelectedText().indexOf(".") == -1) ) {
			e.consume();
		} else if ((keyCode >= 37 && keyCode <= 40) || (keyCode >= 48 && keyCode <= 57)) {

			// Do Nothing

		} else if (keyCode == 8) { // backspace

				int position = textField.getCaretPosition();
				if (textField.getText().indexOf(".") == position - 1) {
					e.consume();
				}

		} else if (keyCode == 127) { // delete

				int position = textField.getCaretPosition();
				if (textField.getText().indexOf(".") == position) {
					e.consume();
				}

		}

	}

	public void keyTyped(KeyEvent e) {

		if (Character.isDigit(e.getKeyChar())) {

			// Consume the event if there's a chance that placing the character will make the value invalid
			if (textField.getSelectedText() == null || textField.getSelectedText().indexOf(".") <= 0) {

				if (decimalPlaces > 0) {

					// Don't allow the value to have more than the allowed decimal places if a range isn't selected
					if (textField.getSelectionStart() == textField.getSelectionEnd()) {
						StringBuffer buff = new StringBuffer(textField.getText());

						int position = textField.getCaretPosition();

						int index = buff.indexOf(".");

						// If caret is beyond the decimal point and the number of decimal places to follow
						// the decimal point is >= the setting then consume the event
						if (index != -1 && position > index) {
							if (buff.length() - index - 1 >= decimalPlaces) {
								e.consume();
							}
						}
						buff = null;
					}
				}

			// Consume the event
			} else {
				e.consume();

			}

		} else {
			e.consume();

		}

	}

	public void keyReleased(KeyEvent e) {

		// Store the caret position so it can be restored in case the content is modified
		caretPosition = textField.getCaretPosition();

		try {
			commitEdit();
		} catch (ParseException pe) {
		} finally {
			caretPosition = -1;
		}

	}

	// MouseListener

	public void mouseClicked(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {

		if (e.getSource() == textField) {
			updateStepMode();
		}

	}

	/**
	 * Selects the whole number or the decimal digits based on current step mode.
	 */
	public void selectDigits() {

		if (textField != null) {
			String temp = textField.getText();
			int decimalPosition = temp.indexOf(".");

			// Coarse mode is selected -  select digits to the left of the decimal point

			if (coarseStep) {
				textField.setCaretPosition(0);
				textField.select(0, decimalPosition);
			} else {
				textField.setCaretPosition(decimalPosition + 1);
				textField.select(decimalPosition + 1, textField.getText().length());
			}


		}

	}

	public void updateStepMode() {

			int position = textField.getCaretPosition();
			int start = textField.getSelectionStart();
			int end = textField.getSelectionEnd();

			// Get the character position of the decimal point
			int decimal = textField.getText().length() - decimalPlaces - 1;

			// If there is at least one decimal place...
			if (decimalPlaces > 0) {

				if (decimal > start && decimal < end) {

					// The selection spans the decimal point: toggle the step mode based on the caret position.

					if (position >= decimal + 1 && coarseStep == false) {
						coarseStep = true;
						model.setStepSize(wholeStep);
					} else if (position <= decimal && coarseStep == true) {
						coarseStep = false;
						model.setStepSize(fineStep);
					}

				} else {
					// Set the course step mode to false since we want to use decimal step
					if (position > decimal &&  coarseStep == true) {
						coarseStep = false;
						model.setStepSize(fineStep);
					} else if (position < decimal &&  coarseStep == false) {
						coarseStep = true;
						model.setStepSize(wholeStep);
					}

				}

				this.selectDigits();
			} else {
				coarseStep = true;
				model.setStepSize(wholeStep);
			}


		}

	public Color getBackground() {
		if (isEnabled() && backgroundColor != null) {
			return backgroundColor;
		} else if ( ! isEnabled() && disabledBackgroundColor != null) {
			return disabledBackgroundColor;
		} else {
			return super.getBackground();
		}
	}

	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		textField.setEditable(enable);

		if ( ! enable && hideTextWhenDisabled) {
			textField.setVisible(false);
		} else if ( ! textField.isVisible()) {
			textField.setVisible(true);
		}

	}

	public void setHideTextWhenDisabled(boolean hide) {
		hideTextWhenDisabled = hide;
		setEnabled(super.isEnabled());
	}

}
