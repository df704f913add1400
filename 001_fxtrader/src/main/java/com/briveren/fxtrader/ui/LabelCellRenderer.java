/*
 * Draws table cells as gradient-painted labels. A null value shows as empty text. A Component
 * value is returned to be drawn as it is. Any other value is shown as its toString on this one
 * shared label.
 */
package com.briveren.fxtrader.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/************************************************************************************************************
 * LabelCellRenderer
 *
 * Custom cell renderer that paints the cell's background using a gradient.
 *
 ************************************************************************************************************
 */
public class LabelCellRenderer extends GradientLabel implements TableCellRenderer {

    // Constructor
    public LabelCellRenderer(Color topColor, Color bottomColor, String alignment, int axis) {
        super(topColor, bottomColor, alignment, axis);

    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

	    // Renderer can't handle null strings very well so...
	    if (value == null) {
	        // Clearing the text stops a previous row's text from showing, because one label is
	        // reused for every cell.
	        setText("");
	        return this;
	    }

		// A Component value replaces this label, so it is drawn without this label's gradient.
		if (value instanceof Component) {
			return (Component) value;
		} else {
			this.setText(value.toString());
		}
	    
	    return this;
	}
}
