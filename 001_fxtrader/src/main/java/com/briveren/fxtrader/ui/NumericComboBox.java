package com.briveren.fxtrader.ui;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * A variation on JComboBox so that it accepts numerical input from the keyboard
 */
public class NumericComboBox extends JComboBox implements FocusListener, KeyListener
{
	/** the maximum nb of characters in the input string */
	protected int maxLength = 0;
	
	/** nb of digits after the decimal point */
	protected int decimalPlaces = -1;
	
	/** text colors */
	protected Color foreground=Color.black, background=Color.white, disabledForeground=Color.black, disabledBackground=Color.lightGray;
	protected Color readOnlyForeground=Color.black;
	
	/** if true, background colors are left unchanged */
	protected boolean skipBackgroundColors = true;
	protected boolean negativeAllowed = false;
	
	private static String unitLabels = "BMK";
  private JTextField editorField = null;
    
	public NumericComboBox() {
		this(-1, 0, null, null, null, null, null, true);
	}

	public NumericComboBox(int decimalPlaces, int maxLength) {
		this(decimalPlaces, maxLength, null, null, null, null, null, true);
	}



	public NumericComboBox(int decimalPlaces, int maxLength, Color foreground, Color background,
	Color disabledForeground, Color disabledBackground, Color readOnlyForeground, boolean skipBackgroundColors
	)
	{
    this.setUI(new StyledComboBoxUI());
    editorField = ((JTextField)this.getEditor().getEditorComponent());
		this.maxLength = maxLength;
		this.decimalPlaces = decimalPlaces;

		if (foreground != null)
		this.foreground = foreground;
		this.setForeground(this.foreground);
		
		if (background != null)
		this.background  = background;

		if (disabledForeground != null)
		this.disabledForeground  = disabledForeground;
		editorField.setDisabledTextColor(this.disabledForeground);

		if (disabledBackground != null)
		this.disabledBackground = disabledBackground;

		if (readOnlyForeground != null)
		this.readOnlyForeground = readOnlyForeground;

		this.skipBackgroundColors = skipBackgroundColors;

		editorField.addKeyListener(this);
		editorField.addFocusListener(this);
	}


	/**
	 overriden to disable Ctrl+V Command
	 */
	public  void keyPressed(KeyEvent e)
	{
		if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_V)  //disable pasting
		{
			e.consume();
			return;
		}
	}


	/**
	 overriden to control key input
	 */
	public  void keyTyped(KeyEvent e)
	{
		char c = Character.toUpperCase(e.getKeyChar());
		String s;
		
		int insertPosition = editorField.getCaretPosition();
		StringBuffer sb = new StringBuffer(editorField.getText());
		//If text is selected, the typed key replaces it
		
		if (Character.isDigit(c) || (c == '.' && decimalPlaces != 0))
		{
			if ( editorField.getSelectionStart() != editorField.getSelectionEnd() ) {
				sb.replace(editorField.getSelectionStart(), editorField.getSelectionEnd(), String.valueOf(c));
			}
			else {
				sb.insert(insertPosition, String.valueOf(c));
			}
			if (!isValidNumber(sb.toString())) {
				e.consume();
			}
		}
		else {
			//Apart from digits and the decimal point, only backspace comes through
			if (c != KeyEvent.VK_BACK_SPACE) {
					e.consume();
			}
		}

		s = null;
	}


	public void keyReleased(KeyEvent e) {
			this.setSelectedItem(editorField.getText()); //Need to synchronize the typed text and the actual value of the combo box
	}
	
	private boolean isValidNumber(String s) {
			if (s.equals("") || s.equals(".")) { //If backspace removes everything, or only leaves the decimal point, that's ok
					return true;
			}
			
			try {
    		double x = 0;
    		int idx = 0;
    		int last = 0;
    
    		x = Double.parseDouble(s); //Throws a NumberFormatException if not a number. We must catch and handle this!
    		if (decimalPlaces >= 0)
    		{
    			idx = s.indexOf('.');
    			last = s.length();
    			//-1 = decimal point is missing
    			if ((s.indexOf(".") >= 0) && ((last - idx - 1) > decimalPlaces))
    			{
    				return false;
    			}
    		}

    		if (maxLength > 0
    		&&        s.length() > maxLength
    		)
    		{
    			return false;
    		}
			}
			catch (NumberFormatException e) {
					return false;
			}
			
			return true;
	}


	/** override to preserve background and foreground colors */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);

		if (enabled)
		{
			if (foreground != null) {
				setForeground(foreground);
				editorField.setForeground(foreground);
    		}
			if ((!skipBackgroundColors) && (background != null)) {
				this.setBackground(background);
				editorField.setBackground(background);
    		}
		}
		else if ((!skipBackgroundColors) && (disabledBackground != null))
		{
    		this.setBackground(disabledBackground);
    		editorField.setBackground(disabledBackground);
		}
	}


	public void setEditable(boolean editable)
	{
		super.setEditable(editable);

		if (editable)
		{
			if (foreground != null) {
    			this.setForeground(foreground);
    			editorField.setForeground(foreground);
    		}
			if ((!skipBackgroundColors) && (background != null)) {
				this.setBackground(background);
				editorField.setBackground(background);
    		}
		}
		else
		{
			if (readOnlyForeground != null) {
				this.setForeground(readOnlyForeground);
				editorField.setForeground(readOnlyForeground);
    		}
			if ((!skipBackgroundColors) && (disabledBackground != null)) {
				this.setBackground(disabledBackground); //Make read only look same as disabled
				editorField.setBackground(disabledBackground);
			}
    }
	}


	/** implements method in FocusListener interface 
	 Select all on focus */
	public void focusGained(FocusEvent fe)
	{
			editorField.selectAll();
	}
	public void focusLost(FocusEvent fe) {}


}// end NumericComboBox
