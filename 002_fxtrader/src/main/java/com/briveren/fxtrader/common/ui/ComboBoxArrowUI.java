package com.briveren.fxtrader.common.ui;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Paint a button-like downward arrow with decorations for a combo box automatically.
 */
public class ComboBoxArrowUI extends BasicComboBoxUI {

    /** Arrow size for left/right/up/down arrow. */
	int arrowSize = 5;
	
	/**
	 * Constructor.  It sets default arrow size to 5 pixels.
	 */
	public ComboBoxArrowUI(){
		super();
	}
	
	/**
	 * Constructor.
	 * @param    arrow_size  size of left/right/up/down arrow
	 */
	public ComboBoxArrowUI(int arrow_size){
		super();
		
		arrowSize = arrow_size;
	}

	/**
	 * Overrides the same function in BasicComboBoxUI for this class.
	 * @return request a UI painter for this combo box.
	 */
	protected JButton createArrowButton(){
	
	    GradientButton arrow = new GradientButton(new Color(154, 154, 154), new Color(0, 100, 255), "", 3, 0.0, false, new Color(154,154,154));
		arrow.setArrowDirection(arrowSize);
		return arrow;
	}
	
}
