package com.briveren.fxtrader.common.chart;

import java.awt.Color;

// The colours a study line can be given; the parameter dialogs hand back
// an index into this table.
public class ColorTable
{
  public static final Color[] colors = {
    Color.black, Color.blue, Color.cyan, Color.darkGray, Color.gray,
    Color.green, Color.lightGray, Color.magenta, Color.orange, Color.pink,
    Color.red, Color.white, Color.yellow
  };

  // index of the colour in the table, -1 if it is not there
  public static int indexOf(Color color)
  {
    for (int i = 0; i < colors.length; i++) {
      if (colors[i].equals(color))
        return i;
    }
    return -1;
  }
}
