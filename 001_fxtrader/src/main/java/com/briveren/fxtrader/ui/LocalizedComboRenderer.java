/*
 * Draws each combo item as its translation from the bundle shared through
 * LocalizedComboBox.setMessages, falling back to the item text when there is no bundle or no
 * translation; items are cast to String.
 */
package com.briveren.fxtrader.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import com.briveren.fxtrader.model.Formatter;

class LocalizedComboRenderer extends BasicComboBoxRenderer {
		LocalizedComboBox combo;

    LocalizedComboRenderer(LocalizedComboBox lcBox) {
			combo = lcBox;
		}
    
		public Component getListCellRendererComponent(
						JList list, 
						Object value,
						int index,
						boolean isSelected,
						boolean cellHasFocus) {
						
				String translatedString = null;
				if (LocalizedComboBox.messages != null && value != null) {
						translatedString = Formatter.translate(LocalizedComboBox.messages,
							(String) value);
				}
						
				//Fall back on returning the raw string if translated string is not found
				if (translatedString == null) {
						translatedString = (String) value;
				}
        setText(translatedString);
        // The single renderer instance is reused for every cell, so selection colours are set on
        // each call.
        setBackground (isSelected ? Color.blue : Color.white);
        setForeground (isSelected ? Color.white : Color.black);
        return this;			
		}


}
