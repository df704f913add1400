/*
 * Combo box whose text editor lets only a decimal number be typed, and which recolours itself when
 * it is enabled, disabled or made read-only. keyTyped builds the text that would result from each
 * keystroke and consumes the key when isValidNumber rejects it, keyPressed blocks Ctrl+V, and
 * keyReleased copies the editor text into the selected item. The filter acts only while JComboBox
 * shows its editor, which requires setEditable(true).
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class NumericComboBox extends JComboBox implements KeyListener, FocusListener {
	
	protected int maxLength = 0;
	/**
	 * Maximum digits after the point; -1 sets no limit, and 0 also stops the point from being
	 * typed.
	 */
	protected int decimals = -1;
	protected Color foreground = Color.black;
	protected Color background = Color.white;
	protected Color disabledTextColor = Color.black;
	protected Color disabledBackground =  Color.lightGray;
	protected Color readOnlyForeground = Color.black;
	protected boolean keepBackground = true;
	protected boolean fieldFlag = false;
	private static String bmkCode = "BMK";
	private JTextField editor = null;

    public NumericComboBox(){
		this(-1, 0, null, null, null, null, null, true);
    }

    public NumericComboBox(int decimals, int maxLength){
		this(decimals, maxLength, null, null, null, null, null, true);
    }

    /**
     * A null colour keeps the field default; with keepBackground true, setEnabled and setEditable
     * never change either background.
     */
    public NumericComboBox(int decimals, int maxLength, Color foreground, Color background,
    	 Color disabledTextColor, Color disabledBackground, Color readOnlyForeground,
    	 boolean keepBackground) {

    	super();
		setUI(new ComboBoxArrowUI());
		// The cast relies on the editor component being a JTextField, since all filtering and
		// colouring below goes through it.
		editor = (JTextField)getEditor().getEditorComponent();
		
		this.maxLength = maxLength;
		this.decimals = decimals;
		
		if (foreground != null) {
			this.foreground = foreground;
		}
		setForeground(this.foreground);
		
		if (background != null) {
			this.background = background;
		}
		if (disabledTextColor != null) {
			this.disabledTextColor = disabledTextColor;
		}
		editor.setDisabledTextColor(this.disabledTextColor);
		if (disabledBackground != null) {
			this.disabledBackground = disabledBackground;
		}
		if (readOnlyForeground != null) {
			this.readOnlyForeground = readOnlyForeground;
		}
		
		this.keepBackground = keepBackground;
			
		editor.addKeyListener(this);
		editor.addFocusListener(this);
    }
	
	public void keyPressed(KeyEvent e) {
		// Pasted text would never pass through keyTyped, so Ctrl+V is consumed to keep the content
		// valid.
		if (e.isControlDown()) {
			if (e.getKeyCode() == KeyEvent.VK_V) {
				e.consume();			
			}
		}
	}

    public void keyTyped(KeyEvent e) {
    	char keyChar = Character.toUpperCase(e.getKeyChar());
    	int pos=editor.getCaretPosition();
    	StringBuffer buf=new StringBuffer(editor.getText());
    	// The candidate text replaces the current selection with the typed character, or inserts
    	// it at the caret when nothing is selected.
    	if( (Character.isDigit(keyChar) || (keyChar=='.' && decimals!=0))) {
			if(editor.getSelectionStart()!=editor.getSelectionEnd())
				buf.replace(editor.getSelectionStart(), editor.getSelectionEnd(), String.valueOf(keyChar));
			else
				buf.insert(pos, String.valueOf(keyChar));

			if( !isValidNumber(buf.toString()) )
				e.consume();
   		} else if (keyChar != '\b') { // Backspace
   			e.consume();
    	} 	
    	buf = null;
    }

    public void keyReleased(KeyEvent e) {
    	// Runs after each release, so the selected item follows every edit, including those that
    	// only move the caret.
    	setSelectedItem(editor.getText());
    }

	private boolean isValidNumber(String str) {
		// An empty field or a lone point is accepted as a number still being typed.
		if(str.equals("")||str.equals("."))
			return true;
		double d=0.0;
		int nDecimal=0;
		int nInteger=0;

		try {
			d=Double.parseDouble(str);
			if(decimals>=0) {
				int nPoint=0;
				int nLength=str.length();
				nPoint=str.indexOf('.');
				
				// Counts the characters after the point: with decimals 2, "12.345" has length 6
				// and the point at index 2, so 6 - 2 - 1 = 3 > 2 and it is rejected.
				if(str.indexOf(".")>=0&&nLength-nPoint-1>decimals)
					return false;
			}
			// A maxLength of zero or less means the length is not limited.
			if(maxLength <= 0 || str.length() <= maxLength) {
				return true;
			} else {
				return false;
			}
		}
		catch(NumberFormatException nfe) { return false; } 
	}	

	@Override
	public void setEnabled (boolean enabled) {
		super.setEnabled(enabled);
		if (enabled) {
			if (foreground != null) {
				setForeground(foreground);
				editor.setForeground(foreground);				
			}
			if (!keepBackground && background != null) {
				setBackground(background);				
				editor.setBackground(background);				
			}
		} else {
			if (!keepBackground && disabledBackground != null) {
				setBackground(disabledBackground);				
				editor.setBackground(disabledBackground);				
			}
		}		
	}

	@Override
	public void setEditable (boolean editable) {
		super.setEditable(editable);
		if (editable) {
			if (foreground != null) {
				setForeground(foreground);
				editor.setForeground(foreground);				
			}
			if (!keepBackground && background != null) {
				setBackground(background);				
				editor.setBackground(background);				
			}
		} else {
			// The read-only foreground is used only here; setEnabled(false) leaves the foreground
			// and relies on the editor's disabled text colour.
			if (readOnlyForeground != null) {
				setForeground(readOnlyForeground);
				editor.setForeground(readOnlyForeground);				
			}
			if (!keepBackground && disabledBackground != null) {
				setBackground(disabledBackground);				
				editor.setBackground(disabledBackground);				
			}
		}		
	}

	public void focusGained(FocusEvent e) {
		// Selecting all on focus means the first typed digit replaces the whole value through the
		// selection branch of keyTyped.
		editor.selectAll();
	}

	public void focusLost(FocusEvent e) {
	}

}
