/*
 * Table cell renderer that draws every cell as a gradient button labelled with the cell value's
 * text. One instance serves all cells: each call only resets the text and returns itself.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import com.briveren.fxtrader.common.util.UiConstants;

public class ButtonCellRenderer extends GradientButton implements TableCellRenderer {

	public ButtonCellRenderer() {
		super(UiConstants.buttonTopColor, UiConstants.buttonBottomColor, "", -1, 0.0, false, UiConstants.buttonEdgeColor);
		setMargin(new Insets(0, 0, 0, 0));
		setHorizontalTextPosition(SwingConstants.LEFT);
		setFont(new Font("Dialog", Font.PLAIN, 12));
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// A null cell value shows as an empty button instead of the text "null".
		String s = "";

		if (value != null) {
			s = value.toString();
		}

		setText(s);

		// The same component is returned for every cell, so anything set here carries over to the
		// next cell painted.
		return this;
	}

	@Override
	public void setFont(Font f) {
		super.setFont(f);
	}

}
