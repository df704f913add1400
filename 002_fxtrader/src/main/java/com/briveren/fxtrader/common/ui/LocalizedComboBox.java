package com.briveren.fxtrader.common.ui;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import com.briveren.fxtrader.common.util.NumberUtil;

/**
 * A localized combo box.
 */
public class LocalizedComboBox extends JComboBox {

	/** ResourceBundle which stores all locale display labels. */
	private static ResourceBundle bundle = null;

	/**
	 * Constructor.
	 */
	public LocalizedComboBox(){
		BasicComboBoxRenderer br = new BasicComboBoxRenderer(){
			
			/* 
			 * @see javax.swing.plaf.basic.BasicComboBoxRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
			 */
			public java.awt.Component getListCellRendererComponent(javax.swing.JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	            
				String label = null;
				if(bundle != null && value != null) {
					label = NumberUtil.getLabel(bundle, (String)value);
				}
				if(label == null) {
					label = (String)value;
				}
				
				setText(label);
	            // background color when selected
	            setBackground(isSelected ? Color.blue : Color.white);
	            // text color when selected
	            setForeground(isSelected ? Color.white : Color.black);
	            
	           
	            return this;
	        }
		};
		
		// set UI arrow with decoration
		this.setUI(new ComboBoxArrowUI());
		
		// set color
		this.setRenderer(br);
        
	}
	
	/**
	 * Sets the resource bundle that is used to localize the fields.
	 * @param bundle ResourceBundle which stores all locale display labels.
	 */
	public static void setBundle(ResourceBundle bundle) {
		LocalizedComboBox.bundle = null;
		LocalizedComboBox.bundle = bundle;
	}
	
}
