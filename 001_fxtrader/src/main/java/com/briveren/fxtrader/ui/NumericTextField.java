package com.briveren.fxtrader.ui;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;

import javax.swing.JTextField;

public class NumericTextField extends JTextField implements FocusListener, KeyListener {

	protected int maxLength = 0;
	protected int decimalPlaces = -1;
	protected Color foregroundColor = Color.black;
	protected Color backgroundColor = Color.white;
	protected Color disabledTextColor = Color.black;
	protected Color disabledBackgroundColor = Color.lightGray;
	protected Color readOnlyTextColor = Color.black;
	protected boolean transparent = true;

	protected boolean suffixesEnabled = false;

	private static String multiplierSuffixes = "BMK";

	private boolean selectAllOnFocus = false;

	public NumericTextField() {
		this(-1, 0, null, null, null, null, null, true);
	}

	public NumericTextField(int decimalPlaces) {
		this(decimalPlaces, 0, null, null, null, null, null, true);
	}

	public NumericTextField(int decimalPlaces, int maxLength) {
		this(decimalPlaces, maxLength, null, null, null, null, null, true);
	}

	/**
	 * Constructs a NumericTextField.
	 * <p>
	 * @param decimalPlaces			The number of decimal places.
	 *	<br><li>-1 = No change</li>
	 *	<br><li>0 = Integer</li>
	 *	<br><li>>0 = Decimal places</li>
	 * <p>
	 * @param maxLength				The max length of the field (0 or less = no limit)
	 * @param foreground			The foreground color.
	 * @param background			The background color.
	 * @param disabledText			The text color of the field when disabled.
	 * @param disabledBackground	The background color of the field when disabled.
	 * @param readOnlyText			The text color of the field when read-only.
	 * @param transparent			Is the field transparent.
	 */
	public NumericTextField(int decimalPlaces, int maxLength, Color foreground, Color background, Color disabledText, Color disabledBackground, Color readOnlyText, boolean transparent) {
		super();

		this.maxLength = maxLength;
		this.decimalPlaces = decimalPlaces;

		if (foreground != null)
			foregroundColor = foreground;
		this.setForeground(foregroundColor);
		if (background != null)
			backgroundColor = background;
		if (disabledText != null)
			disabledTextColor = disabledText;
		this.setDisabledTextColor(disabledTextColor);
		if (disabledBackground != null)
			disabledBackgroundColor = disabledBackground;
		if (readOnlyText != null)
			readOnlyTextColor = readOnlyText;

		this.transparent = transparent;

		this.addKeyListener(this);
		this.addFocusListener(this);

	}

	/**
	 * Sets the number of decimal places.
	 * <p>
	 *	<br>(-1) = No change
	 *	<br>(0) = Integer
	 *	<br>(>0) = Number of decimal places
	 */
	public void setDecimalPlaces(int decimalPlaces) {

		applyDecimalPlaces(decimalPlaces, false);

	}

	/**
	 * Sets the number of decimal places. If allowed, will remove value if invalid.
	 * <p>
	 *	<br>(-1) = No change
	 *	<br>(0) = Integer
	 *	<br>(>0) = Number of decimal places
	 */
	public void applyDecimalPlaces(int decimalPlaces, boolean removeInvalid) {

		if (decimalPlaces >= 0) {
			this.decimalPlaces = decimalPlaces;

			// Clear the value if it no longer fits the decimal places setting
			if (removeInvalid && isValidNumber(getText()) == false) {
				super.setText("");
			}


		} else if (decimalPlaces == -1) {
			this.decimalPlaces = -1;
		}

	}

	/**
	 * Sets the text only if it is a valid number for the current settings.
	 */
	public void setText(String text) {

		if (isValidNumber(text)) {
			super.setText(text);
		}

	}

	/**
	 * Inserted text (typed, pasted or dropped) must be digits or decimal points and give a valid number; otherwise it is ignored.
	 */
	public void replaceSelection(String content) {

		if (content != null) {
			for (int i = 0; i < content.length(); i++) {
				char ch = content.charAt(i);
				if ( ! Character.isDigit(ch) && ! (ch == '.' && decimalPlaces != 0)) return;
			}
			StringBuffer str = new StringBuffer(getText());
			str.replace(getSelectionStart(), getSelectionEnd(), content);
			if ( ! isValidNumber(str.toString())) return;
		}
		super.replaceSelection(content);

	}

	// KeyListener

	public void keyPressed(KeyEvent e) {

		// Prevent any pasting when CTRL + V is pressed
		if (e.isControlDown() && e.getKeyCode() == 86) {
			e.consume();
		}

	}

	public void keyTyped(KeyEvent e) {

				// Get the character the user typed in
				char keyChar = Character.toUpperCase(e.getKeyChar());

				// Current end point of selection
				int position = this.getCaretPosition();

				// Input string
				StringBuffer caretStr = new StringBuffer(this.getText());

				if (Character.isDigit(keyChar) || (keyChar == '.' && decimalPlaces != 0)) {


					// If there is a selection then remove that part before adding digit/symbol
					if (getSelectionStart() != getSelectionEnd()) {
						caretStr.replace(getSelectionStart(), getSelectionEnd(), String.valueOf(keyChar));
					} else {
						caretStr.insert(position, String.valueOf(keyChar));
					}


					if ( ! isValidNumber(caretStr.toString())) {
						e.consume();
					}


				} else if (suffixesEnabled && multiplierSuffixes.indexOf(keyChar) >= 0 && (position == caretStr.length()) && position != 0 && getSelectionEnd() == getSelectionStart()) {

					try {

						// Substitute the suffix : expand it to a number
						// Check to see that the value can be parsed as a double
						double value = Double.parseDouble(caretStr.toString());

						// Multiply the value accordingly
						if (keyChar == 'B') {
							value *= 1000000000.00;
						} else if (keyChar == 'M') {
							value *= 1000000.00;
						} else {
							value *= 1000.00;
						}

						// Clear the buffer, then append the new string representation value
						caretStr.setLength(0);

						// If the value that will be inserted into the field is whole
						// remove the decimal places
						if (value == (long)value) {
							caretStr.append(String.valueOf((long)value));
						} else {
							caretStr.append(BigDecimal.valueOf(value).toPlainString());
						}

						// If the buffer is within the maximum length range then append it to the field
						if (maxLength <= 0 || caretStr.length() <= maxLength) {
							setText(caretStr.toString());
						}

					} catch (NumberFormatException nfe) { }


					e.consume();

				} else {

					if (keyChar != KeyEvent.VK_BACK_SPACE) {
						e.consume();
					}
				}

				caretStr = null;

	}

	public void keyReleased(KeyEvent e) {

	}

	private boolean isValidNumber(String str) {

		if (str == null)
			return false;

		// If String is empty then it's acceptable
		if (str.equals("") || str.equals(".")) {
			return true;
		}

		try {

			int index = 0;
			int length = 0;

			// If the text parses as a double then the character is valid so far
			double value = Double.parseDouble(str);

			if (decimalPlaces >= 0) {
				index = str.indexOf(46);
				length = str.length();

				if (str.indexOf(".") >= 0) {
					if (length - index-1 > decimalPlaces) {
						return false;
					}
				}


			}

			if (maxLength > 0) {
				if (str.length() > maxLength) {
					return false;
				}
			}

		} catch (NumberFormatException nfe) {
			return false;
		}

		return true;
	}

	// FocusListener

	/**
	 * Select all text on focus gained.
	 */
	public void focusGained(FocusEvent e) {

		if (selectAllOnFocus) {
			selectAll();
		}

	}

	public void focusLost(FocusEvent e) {

	}

	public void setEnabled(boolean enable) {
		super.setEnabled(enable);

		if (enable) {
			if (foregroundColor != null) {
				setForeground(foregroundColor);
			}
			if ( ! transparent && backgroundColor != null) {
				setBackground(backgroundColor);
			}
		} else if ( ! transparent && disabledBackgroundColor != null) {
			setBackground(disabledBackgroundColor);
		}

	}

	public void setEditable(boolean enable) {
		super.setEditable(enable);

		if (enable) {
			if (foregroundColor != null) {
				setForeground(foregroundColor);
			}
			if ( ! transparent && backgroundColor != null) {
				setBackground(backgroundColor);
			}
		} else {
			if (readOnlyTextColor != null) {
				setForeground(readOnlyTextColor);
			}
			if ( ! transparent && disabledBackgroundColor != null) {
				setBackground(disabledBackgroundColor);
			}
		}

	}

	public void setSelectAllOnFocus(boolean enable) {
		selectAllOnFocus = enable;
	}

}
