/*
 * Label that paints its text with antialiasing switched on, then puts the graphics context's
 * previous antialiasing hint back so later painting on the same context is unaffected.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

class AntialiasedLabel2 extends JLabel {

  final DatePopup panel;

  AntialiasedLabel2(final DatePopup panel, String s, int align) {
    super(s, align);
    this.panel = panel;
  }

  @Override
  public void paint(Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    Object oldAliasFlag = 
      g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                        RenderingHints.VALUE_ANTIALIAS_ON);
      
    super.paint(g);

    // Restoring the saved hint matters because the Graphics object can be reused for sibling or
    // parent painting after this call.
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAliasFlag);
  }

}
