/*
 * Label that paints a filled antialiased oval with its text centred inside in bold 20-point Arial.
 * Both colours are needed for anything to be drawn, and the reported background is the fill
 * colour.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

public class ColorCircleLabel extends JLabel {

  private Color fillColor = null;
  private Color textColor = null;
  private int level = 0; // 0-maxLevel, init level.
  private int maxLevel = 5;
  private Color outlineColor = null;
  private double ratio = 0.5;

  public ColorCircleLabel() {
    this(Color.blue, Color.white, "", 0, 5);
  }

  public ColorCircleLabel(Color fillColor, Color textColor, String initString,
                          int level, int maxLevel) {
    super(initString);

    this.fillColor = fillColor;
    this.textColor = textColor;
    // maxLevel is assigned before setLevel runs because setLevel checks against it.
    this.maxLevel = maxLevel;
    setLevel(level);
  }

  /**
   * An out-of-range level resets to 0 rather than clamping: with maxLevel 5, a level of 7 or -1
   * both give 0.
   */
  public void setLevel(int level) {
    if (level < 0 || level > maxLevel) {
      this.level = 0;
    } else {
      this.level = level;
    }
  }

  /**
   * Callers asking for the background get the circle's fill colour.
   */
  @Override
  public Color getBackground() {
    return fillColor;
  }

  @Override
  public void paint(Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    Object oldAliasFlag = 
      g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                        RenderingHints.VALUE_ANTIALIAS_ON);
    
    // If either colour is null, nothing is painted at all, not even the text, since super.paint is
    // never called.
    if (fillColor != null && textColor != null) {
      g.setColor(fillColor);
      g.fillOval(1, 1, getWidth()-2, getHeight()-2);

      String s = getText() == null ? "" : getText();
      Font f = new Font("Arial", Font.BOLD, 20);
      g.setFont(f);
      g.setColor(textColor);
      FontMetrics fm = g.getFontMetrics(f);
      // Example: with width 40 and height 40, a string 12 wide, and font height 23 with ascent 18,
      // x = (40-12)/2 = 14 and baseline = (40-23)/2+18+1 = 27.
      g.drawString(s, (getWidth()-fm.stringWidth(s))/2, (getHeight()-fm.getHeight())/2+fm.getAscent()+1);
    }

    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAliasFlag);
  }
                      

}
