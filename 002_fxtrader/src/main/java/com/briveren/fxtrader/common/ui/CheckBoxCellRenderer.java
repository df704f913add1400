/*
 * Table cell renderer that shows a Boolean cell value as the checked state of one reused check
 * box.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CheckBoxCellRenderer extends JCheckBox
  implements TableCellRenderer {

  public CheckBoxCellRenderer() {
    super();
  }

  public Component getTableCellRendererComponent(JTable table, 
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus, 
                                                 int row, int column) {
    // The value must be a non-null Boolean: null throws NullPointerException and other types throw
    // ClassCastException.
    boolean b = ((Boolean)value).booleanValue();
    setSelected(b);
    return this;
  }

}
