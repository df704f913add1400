/*
 * A JLabel that paints its text and icon with antialiasing switched on, then puts the Graphics
 * back to the antialiasing hint it had before.
 */
package com.briveren.fxtrader.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

class AntialiasedLabel
    extends JLabel {
  final DatePopup dp;
  AntialiasedLabel(
      DatePopup dp,String txt, int align) {
    super(txt, align);
    this.dp = dp;
  }

  public void paint(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    // The old hint is saved so that later painting with the same Graphics is not left antialiased.
    Object antialiasingState = g2.getRenderingHint(RenderingHints.
        KEY_ANTIALIASING);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
    super.paint(g);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasingState);
  }
}
