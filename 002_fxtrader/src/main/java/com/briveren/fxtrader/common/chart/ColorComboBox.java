package com.briveren.fxtrader.common.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

// Combo box of the colours of ColorTable, each shown as a swatch (so the
// dialog's message bundle is not needed for names); it starts on the given
// colour (the first one when that colour is not in the table).
public class ColorComboBox extends JComboBox
{
  public ColorComboBox(ResourceBundle messages, Color selected)
  {
    for (int i = 0; i < ColorTable.colors.length; i++)
      addItem(ColorTable.colors[i]);
    int index = ColorTable.indexOf(selected);
    setSelectedIndex(index < 0 ? 0 : index);
    setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index,
          boolean isSelected, boolean cellHasFocus) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, " ", index, isSelected, cellHasFocus);
        label.setOpaque(true);
        label.setBackground((Color) value);
        label.setPreferredSize(new Dimension(40, 14));
        return label;
      }
    });
  }
}
