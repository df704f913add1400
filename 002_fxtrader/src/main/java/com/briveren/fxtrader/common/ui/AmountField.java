package com.briveren.fxtrader.common.ui;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;

import javax.swing.JTextField;

/**
 * A text field for decimal amount.  You can limit the maximun length to text input, as well as the number of decimal digits permitted.
 */
public class AmountField extends JTextField implements KeyListener, FocusListener {
	
	/** Maximum length of text can be entered.  Zero means as many as possible. */
	protected int maxLength = 0;
	/** Maximum number of decimal digits */
	protected int maxDecimals = -1;

	/** Foreground color when enabled. */
	protected Color foregroundColor = Color.black;
	/** Background color when enabled. */
	protected Color backgroundColor = Color.white;
	/** Foreground color when disabled. */
	protected Color disabledTextColor = Color.black;
	/** Background color when disabled. */
	protected Color disabledBackgroundColor = Color.lightGray;
	/** Foreground color when read only. */
	protected Color readOnlyTextColor = Color.black;
	/** Whether this component leaves its background color unchanged when its status changes.  Default is true.*/
	protected boolean applyBackground = true;
	/** Whether suffix like "K", "M", "B" is permitted to predefine a larger number.  Default is false. */
	protected boolean suffixEnabled = false;
	/** A string contains the supported multiplier suffixes. */
	private static String multiplierSuffixes = "BMK";

	/** Whether to select all the text in the field when it is focused on.  Default is false. */
	private boolean selectOnFocus = false;
	/**
	 * Constructor.  It sets up default values, and add itself as a key listener and focus listener.
	 */
	public AmountField(){
		this(-1, 0, null, null, null, null, null, true);
	}
	
	/**
	 * Constructor.  Overloading.  Use the same colors as of default.
	 * @param maxDecimals  maximun number of decimal digits
	 */
	public AmountField(int maxDecimals) {
		this(maxDecimals, 0, null, null, null, null, null, true);
	}
	
	/**
	 * Constructor.  Overloading.  Use the same colors as of default.
	 * @param maxDecimals  maximun number of decimal digits
	 * @param maxLength  maximum length of text can be entered.  Zero means as many as possible.
	 */
	public AmountField(int maxDecimals, int maxLength) {
		this(maxDecimals, maxLength, null, null, null, null, null, true);
	}
	
	/**
	 * Constructor.  Fully specifies all properties.
	 * @param maxDecimals  maximun number of decimal digits
	 * @param maxLength  maximum length of text can be entered.  Zero means as many as possible.
	 * @param foreground  foreground color when enabled
	 * @param background  background color when enabled
	 * @param disabledText  foreground color when disabled
	 * @param disabledBackground  background color when disabled
	 * @param readOnlyText  foreground color when read only
	 * @param applyBackground  whether this component leaves its background color unchanged when its status changes.
	 */
	public AmountField(int maxDecimals, int maxLength, Color foreground, Color background, Color disabledText, Color disabledBackground, Color readOnlyText, boolean applyBackground){
		super();
		this.maxLength = maxLength;
		this.maxDecimals = maxDecimals;

		if(foreground != null) this.foregroundColor = foreground;
		this.setForeground(this.foregroundColor);
		if(background != null) this.backgroundColor = background;
		if(disabledText != null) this.disabledTextColor = disabledText;
		this.setDisabledTextColor(this.disabledTextColor);
		if(disabledBackground != null) this.disabledBackgroundColor = disabledBackground;
		if(readOnlyText != null) this.readOnlyTextColor  = readOnlyText;
		this.applyBackground = applyBackground;
		
		addKeyListener(this);
		addFocusListener(this);

	}
	
	public void setDecimals(int decimals) {
		setDecimals(decimals, false);
	}

	public void setDecimals(int decimals, boolean truncate) {
		if(decimals >= 0) {
			maxDecimals = decimals;
			if(truncate && !isValid(this.getText())) super.setText("");
		}
		else if(decimals == -1){
			// -1 means unlimited decimal digits
			maxDecimals = -1;
		}
	}

	
	/**
	 * Override setText.  On every setText call, the given text should be formerly verified if it meets the maxDecimal and maxLength restrictions.
	 * @param s the text to be set
	 */
	public void setText(String s){
		if(isValid(s)){
			super.setText(s);	
		}
	}

	/**
	 * Override replaceSelection.  Inserted text (typed, pasted or dropped) must consist of digits or decimal points only, and the
	 * resulting text must meet the maxDecimal and maxLength restrictions; otherwise it is ignored.
	 * @param content  the text to replace the selection with
	 */
	public void replaceSelection(String content){
		if(content != null){
			for(int i = 0; i < content.length(); i++){
				char ch = content.charAt(i);
				if(!Character.isDigit(ch) && !(ch == '.' && maxDecimals != 0)) return;
			}
			StringBuffer txt = new StringBuffer(this.getText());
			txt.replace(this.getSelectionStart(), this.getSelectionEnd(), content);
			if(!isValid(txt.toString())) return;
		}
		super.replaceSelection(content);
	}

	public void keyPressed(KeyEvent event) {
		if (event.isControlDown() && event.getKeyCode() == KeyEvent.VK_V) {
			event.consume(); // no Ctrl-V or Ctrl-Shift-V allowed
		}
	}

	/**
	 * Key listener, triggered when a keyboard button is typed.  Verification would be done on the typed character and its position.  If
	 * the new character does not comply with the maxDecimal and maxLength restrictions, it would be eaten and ignored.
	 * @param event  the key event
	 */
	public void keyTyped(KeyEvent event){

		char c = event.getKeyChar();
		c = Character.toUpperCase(c);
		int pos = this.getCaretPosition();
		
		StringBuffer txt = new StringBuffer(this.getText());
		
		if (Character.isDigit(c) || (c == '.' && maxDecimals != 0)){  // only number or decimal point will go in
			
			// in case of selection, replace the selection with typed c instead of inserting it before the selection
			if(this.getSelectionStart() != this.getSelectionEnd()){
				txt.replace(this.getSelectionStart(), this.getSelectionEnd(), String.valueOf(c));
			}
			else{
				txt.insert(pos, String.valueOf(c));
			}
			// verify the text to be inserted, if invlid, eat it.
			if(!isValid(txt.toString())){
				event.consume();
			}
		}
		else if(suffixEnabled && multiplierSuffixes.indexOf(c) >= 0 && pos == txt.length() && pos != 0 && this.getSelectionEnd() == this.getSelectionStart()){
				try{
					// given value without the suffix
					double deciText = Double.parseDouble(txt.toString());
					double d = 0;
					// apply the multiplier
					if(c == 'B') d = deciText * 1000000000;
					else if(c == 'M') d = deciText * 1000000;
					else d = deciText * 1000;
					
					txt.setLength(0);
					if(d == (long)d)
					    txt.append(String.valueOf((long)d));
					else
					    txt.append(BigDecimal.valueOf(d).toPlainString());
					
					// if no maxLength limit, or ok
					if(maxLength <= 0 || txt.length() <= maxLength) this.setText(txt.toString());
				}
				catch (NumberFormatException nfe){
				}
				
				// always eat the inserted char if it is not a digit instead of/after change the
				// amount based on suffix
				event.consume();
			}
		else if (c != '\b') {
			event.consume(); // ignore event
		}
		txt = null;
	}



	/**
	 * Unimplemented.
	 */
	public void keyReleased(KeyEvent event) {}

	/**
	 * Verifies the given text if it avoid breaking the maxDecimal and maxLength restrictions.
	 * @param s  text to be verified
	 * @return true if it meets the restrictions, or false otherwise
 	 */
	private boolean isValid(String s){
		if(s == null) return false;
		if(s.equals("") || s.equals(".")) return true;
		
		try{
			double  num = 0;
			int decimals = 0;
			int dot = 0;

			num = Double.parseDouble(s);

			if(maxDecimals >= 0){
				dot = s.indexOf('.');
				int len = s.length();

				if(s.indexOf(".") >= 0 && (len - dot - 1) > maxDecimals) return false;
			}
			// check maxLength
			if(maxLength > 0 && s.length() > maxLength){
				return false;
			}

		}
		// if cannot parse, the string contains non-numeric chars
		catch (NumberFormatException nfe){
			return false;
		}
		return true;
	}

	/**
	 * Selects all the text if select-on-focus is turned on.
	 * @param e  focus event
	 */
	public void focusGained(FocusEvent e){
		if(selectOnFocus) selectAll();
	}
	
	/**
	 * Unimplemented
	 * @param e  focus event
	 */
	public void focusLost(FocusEvent e){}

	/**
	 * Sets the text field as enbaled or disbaled, and updates the foreground color and background color accordingly.
	 * @param flag  true to indicate the this component is enabled.
	 */
	public void setEnabled(boolean flag){
		super.setEnabled(flag);
		
		if(flag){
			// enabled
			if(foregroundColor != null) setForeground(foregroundColor);
			if(!applyBackground && backgroundColor != null){
				setBackground(backgroundColor);
			}
		}
		else{
			if(!applyBackground && disabledBackgroundColor != null){
				setBackground(disabledBackgroundColor);
			}
		}
	}
	
	/**
	 * Sets the text field as readable or read only, and updates the foreground color and background color accordingly.
	 * @param flag  true to indicate the this component is readable and hence editable.
	 */
	public void setEditable(boolean flag){
		super.setEditable(flag);
		
		if(flag){
			if(foregroundColor != null) setForeground(foregroundColor);
			if(!applyBackground && backgroundColor != null){
				setBackground(backgroundColor);
			}
		}
		else{
			if(readOnlyTextColor != null) setForeground(readOnlyTextColor);
			if(!applyBackground && disabledBackgroundColor != null){
				setBackground(disabledBackgroundColor);
			}
		}
	}
	
	public void setSelectOnFocus(boolean select) {
		this.selectOnFocus = select;
	}
	
}
