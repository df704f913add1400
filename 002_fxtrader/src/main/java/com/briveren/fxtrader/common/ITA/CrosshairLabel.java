/*
 * Paints a crosshair overlay over a ChartPanel3: a vertical and a horizontal line through a point,
 * an optional text tag in the strip to the right of the content area, and a semi-transparent box
 * of five caption/value rows in the bottom-right corner of the content bounds. Callers fill the
 * rows with setLabel and setValue, then position the overlay with show, which repaints. Hiding it
 * through setVisible(false) clears the text, the index and every value, so the box stays hidden
 * until values are set again.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class CrosshairLabel extends JComponent {
  private Point crosshairPoint = new Point(0, 0);
  private ChartPanel3 chart;
  private String text = null;
  /**
   * Index passed to show and returned unchanged by getIndex; it is 0 after hiding.
   */
  private int index = 0;

  /**
   * Captions and values share indexes, and drawLabelBox always draws exactly five rows from both
   * arrays.
   */
  protected String[] keys = {"D", "H", "L", "O", "C"};
  protected String[] values = {"", "", "", "", ""};

  protected Font titleFont = new Font("Dialog", Font.PLAIN, 12);
  protected Font valueFont = new Font("Courier", Font.PLAIN, 11);

  public CrosshairLabel(ChartPanel3 chart) {
    this.chart = chart;
    // Starting hidden runs the clearing in the overridden setVisible, so every value begins as
    // null.
    setVisible(false);
  }

  @Override
  public void setVisible(boolean visible) {
    super.setVisible(visible);

    // Clear the label if needed
    if (visible == false) {
      text = null;
      index = 0;
      for (int n = 0; n < values.length; n++)
        values[n] = null;
    }
  }

  public void show(int x, int y, String text, int index) {
    crosshairPoint.x = x;
    crosshairPoint.y = y;
    this.text = text;
    this.index = index;
    repaint();
  }

  public int getIndex() {
    return index;
  }

  /**
   * Out-of-range indexes are ignored instead of throwing.
   */
  public void setLabel(int idx, String s) {
    if (idx >= 0 && idx < keys.length)
      keys[idx] = s;
  }

  public void setValue(int idx, String s) {
    if (idx >= 0 && idx < values.length)
      values[idx] = s;
  }


  @Override
  public void paint(Graphics graphics) {

    // Get current size of the plot area
    Rectangle bounds = chart.getContentBounds();
    int width = bounds.width;
    int height = bounds.height;
    // The component is wider than the content area, and the extra width on the right is the axis
    // strip that holds the text tag.
    int barWidth = getWidth();

    // Save the current color
    Color background = graphics.getColor();
    graphics.setColor(getForeground());

    // Draw vertical hair
    graphics.drawLine(crosshairPoint.x, 0, crosshairPoint.x, height);

    // Draw horizontal part and then block
    {
      graphics.drawLine(0, crosshairPoint.y, width, crosshairPoint.y);
      if (text != null) {
        FontMetrics metrics = graphics.getFontMetrics(graphics.getFont());
        int textWidth = metrics.stringWidth(text);
        int height0 = metrics.getAscent();
        int yPos = crosshairPoint.y + (metrics.getAscent() - metrics.getDescent()) / 2;
        // border is the width of the axis strip; a component 560 wide with content 500 wide gives
        // 59.
        int border = barWidth - width - 1;
        // Clamping keeps the centring offset below from going negative when the text is wider than
        // the strip.
        if (textWidth > border)
          textWidth = border;

        // Draw the text centered in the axis area
        graphics.setColor(getForeground());
        // The block runs from the text's ascent line to 2 pixels below the baseline, and the text
        // is then written over it in the background colour.
        graphics.fillRect(width + 1, yPos - height0, border, height0 + 2);
        graphics.setColor(getBackground());
        // With a 59-wide strip and 40-wide text, the text starts at width + 1 + 9.
        graphics.drawString(text, width + 1 + (border - textWidth) / 2, yPos);
      }
    }

    // Draw the static data around here
    drawLabelBox(graphics, crosshairPoint);
    graphics.setColor(background);

  }

  private void drawLabelBox(Graphics graphics, Point startPoint) {

    // Get the size from panel
    Rectangle frame = chart.getContentBounds();

    // Proceed only for non-null array of data
    if (values[0] == null || values[0].length() <= 0)
      return;

    Color background = graphics.getColor();
    Font previousFont = graphics.getFont();

    // Set the alpha composite
    Composite previousComposite = ((Graphics2D) graphics).getComposite();
    // An alpha of 0.80 lets the chart show faintly through the box.
    AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.80f);
    ((Graphics2D) graphics).setComposite(alphaComposite);

    // Fill the background rectangle
    graphics.setColor(Color.lightGray);
    // The box is a fixed 100 by 80 and anchored to the bottom-right corner of the content area.
    Rectangle rectangle = new Rectangle(frame.x + frame.width - 100, frame.y + frame.height - 80, 100, 80);
    graphics.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);

    graphics.setColor(Color.black);
    graphics.setFont(titleFont);
    FontMetrics metrics = graphics.getFontMetrics(titleFont);

    // Draw the text strings
    int maxLength = 0;
    int length = 0;

    for (int i = 0; i < 5; i++) {
      graphics.drawString(keys[i], rectangle.x + 5, rectangle.y + (i + 1) * 15);
      length = metrics.stringWidth(keys[i]);
      // The widest caption sets the x where the value column starts.
      maxLength = Math.max(maxLength, length);
    }

    // Draw the values
    graphics.setFont(valueFont);

    for (int i = 0; i < 5; i++)
      graphics.drawString(":" + values[i], rectangle.x + 5 + maxLength, rectangle.y + (i + 1) * 15 - 1);

    // Restore graphics
    ((Graphics2D) graphics).setComposite(previousComposite);
    graphics.setColor(background);
    graphics.setFont(previousFont);
  }

}
