package com.briveren.fxtrader.common.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

// Combo box of the colours of ColorTable, each shown as a swatch (so the
// dialog's message bundle is not needed for names); it starts on the given
// colour (the first one when that colour is not in the table). The swatch is
// an icon, so it also shows in the closed combo, whose background the combo
// paints over.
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
        JLabel label = (JLabel) super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
        label.setIcon(new Swatch((Color) value));
        return label;
      }
    });
  }

  // a 36 x 12 patch of the colour with a grey frame
  static class Swatch implements Icon
  {
    private final Color color;

    Swatch(Color color)
    {
      this.color = color;
    }

    public int getIconWidth()
    {
      return 36;
    }

    public int getIconHeight()
    {
      return 12;
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
      g.setColor(color);
      g.fillRect(x, y, 36, 12);
      g.setColor(Color.gray);
      g.drawRect(x, y, 35, 11);
    }
  }
}
