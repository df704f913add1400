/*
 * Table cell renderer that reuses this one GradientLabel for every cell and shows each value as
 * text; a value that is itself a Component is returned to be painted directly. The selection,
 * focus, row and column arguments are ignored.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TableCellLabel extends GradientLabel implements TableCellRenderer {

    public TableCellLabel(Color sc, Color pc, String pn, int ps) {
        super(sc, pc, pn, ps);
    }


    public Component getTableCellRendererComponent(JTable jTable, Object obj, boolean param, boolean param1,
                                                   int param2, int param3) {
        Component retValue;


        // Null clears the text so the previous cell's text is not painted again.
        if (obj == null) {
            retValue = this;
            this.setText("");
        } else if (obj instanceof Component) {
            retValue = (Component) obj;

        } else if ((obj instanceof String)) {
            retValue = this;
            this.setText((String) obj);
        } else {
            retValue = this;
            this.setText(obj.toString());
        }

        return retValue;
    }

}
