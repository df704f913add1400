/*
 * Lets a ColorButton act as a table cell renderer: one instance is reused for every cell and
 * receives only the cell value's text, while colors come from the Theme or the constructor.
 * Setting a font also resets the preferred height to fit it.
 */
package com.briveren.fxtrader.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import com.briveren.fxtrader.model.Theme;

/**
 * Uses a color button as table cell renderer
 *
 **/
public class LabelCellRenderer2 extends ColorButton implements TableCellRenderer {
    public LabelCellRenderer2() {
        super(Theme.buttonBackground, Theme.buttonPressedBackground, "", -1, 0, false, Theme.buttonBorder);
        setForeground(Color.black);
        initMargins();
    }

    public LabelCellRenderer2(Color background, Color pressedBackground, Color foreground, Color borderColor,
                              int arcLen)
    {
        super(background, pressedBackground, "", arcLen, 0, false, borderColor);
        setForeground(foreground);
        initMargins();
    }

    private void initMargins() {
        // Zero margins give the text the whole cell area.
        this.setMargin(new Insets(0,0,0,0));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column)
    {
        // Null shows as empty text; selection and focus flags are ignored, so selected cells look
        // the same.
        String s = "";
        if (value != null) {
            s = value.toString();
        }

        this.setText(s);

        return this;
    }

    public void setFont(Font f) {
        super.setFont(f);
        FontMetrics fm = getFontMetrics(f);
        // 1.4 times the full line height, e.g. ascent 12, descent 3 and leading 0 give 21; width
        // stays the current width, 0 before layout.
        int fontHeight =
                (int)((fm.getMaxAscent()+fm.getMaxDescent()+fm.getLeading())*1.4);
        setPreferredSize(new Dimension(this.getWidth(), fontHeight));
    }
}
