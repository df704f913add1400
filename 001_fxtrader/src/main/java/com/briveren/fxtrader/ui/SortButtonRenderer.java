/*
 * Table header renderer that draws every column header with this one button, marking the sorted
 * column with an arrow icon and the selected column as pressed. Sort state is kept in a Hashtable
 * keyed by column index, where 1 means ascending and 2 descending; toggleSort clears the table
 * first, so at most one column is sorted at a time. Callers change and read the state through
 * toggleSort and getSortState and set the pressed column with setSelectedColumn.
 */
package com.briveren.fxtrader.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import com.briveren.fxtrader.model.Theme;

/**
 * Button for sorting data in table.
 */
public class SortButtonRenderer extends ColorButton implements TableCellRenderer {
    private static ArrowIcon ascendingIcon = new ArrowIcon(1, false, false);
    private static ArrowIcon neutralIcon = new ArrowIcon(0, false, false);
    private int selectedColumn = -1;
    private Hashtable sortStates = new Hashtable();

    public SortButtonRenderer() {
			super(Theme.buttonColor, Theme.buttonPressedColor,
						"", -1, 0.0, false, Theme.buttonShadowColor);
            setMargin(new Insets(0, 0, 0, 0)); //important!
    }

    public SortButtonRenderer(Color buttonColor, Color buttonPressedColor,
				    Color foreColor, Color shadowColor, int relief) {
			super(buttonColor, buttonPressedColor,
						"", relief, 0.0, false, shadowColor);
			setForeground(foreColor);
      setMargin(new Insets(0, 0, 0, 0)); //important!
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean isFocused,
                                                   int row,
                                                   int column) {
        JButton button = this;
        Object state = sortStates.get(new Integer(column));
        String text = ((value == null) ? "" : value.toString());
        // The icon is cleared first because the same button renders every header; a column with no
        // state shows no icon, state 1 the ascending arrow, and any other state the neutral icon.
        button.setIcon(null);
        if (state != null) { // Column is sorted
            if (((Integer) state).intValue() == 1) { //Asc
                button.setIcon(ascendingIcon);
            } else {
								setIcon(neutralIcon);
            }
        }
        button.setText(text);
        boolean buttonPress = false;
        if (column == selectedColumn) {
            buttonPress = true;
        }
        button.getModel().setPressed(buttonPress);
        button.getModel().setArmed(buttonPress);

        return button;
    }

    public void setSelectedColumn(int col) {
        selectedColumn = col;
    }

    /**
     * Cycles a column between ascending and descending, starting at ascending: 1 becomes 2 and 2
     * becomes 1. Toggling column 3 while column 2 is sorted makes column 3 ascending, and
     * getSortState(2) then returns 0.
     */
    public void toggleSort(int col) {
        if (col < 0) {
            return;
        }
        Object old = null;
        Integer obj = null;

        old = (Object) sortStates.get(new Integer(col));
        if (old == null) {
            obj = new Integer(1);
        } else if (((Integer) old).intValue() == 1) {
            obj = new Integer(2);
        } else {
            obj = new Integer(1);
        }
        sortStates.clear();
        sortStates.put(new Integer(col), obj);
    }

    // 0 - not sorted; 1, ascending 2, descending
    public int getSortState(int col) {
        Object old = null;
        int value;

        old = (Object) sortStates.get(new Integer(col));
        if (old == null) {
            value = 0;
        } else if (((Integer) old).intValue() == 1) {
            value = 1;
        } else {
            value = 2;
        }
        return value;
    }

    /**
     * Override SetFont() to make sure the button fits the new font.
     */
    public void setFont(Font f) {
        super.setFont(f);
        //Calculate the button height from the font size
        int height = 0;
        FontMetrics fm = this.getFontMetrics(f);
        // Height is 1.4 times the font line height; ascent 12, descent 3 and leading 0 give (12 +
        // 3 + 0) * 1.4 = 21 pixels, while the width keeps its current value.
        height = (int)((fm.getMaxAscent() + fm.getMaxDescent() + fm.getLeading())*1.4);
        Dimension d = new Dimension(this.getWidth(), height);
        setPreferredSize(d);
    }
}
