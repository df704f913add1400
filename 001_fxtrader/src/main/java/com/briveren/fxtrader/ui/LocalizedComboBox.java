package com.briveren.fxtrader.ui;

import java.util.ResourceBundle;

import javax.swing.JComboBox;

/**
 * A JComboBox that uses Locale-specific resource bundles to provide user interface labels.
 
 <P>Items are translated through the resource bundle set with setMessages(ResourceBundle);
 items without a translation are shown as they are.
 */
public class LocalizedComboBox extends JComboBox {
		static ResourceBundle messages = null;
		
    public LocalizedComboBox() {
			super();
			
			LocalizedComboRenderer lcRenderer = new LocalizedComboRenderer(this);
			setUI(new StyledComboBoxUI());
			setRenderer(lcRenderer);
    }

		public static void setMessages(ResourceBundle msgs) {
				messages = null;
				messages = msgs;
		}
}
