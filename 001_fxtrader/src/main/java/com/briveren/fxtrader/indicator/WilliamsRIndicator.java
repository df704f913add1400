/*
 * Computes a Williams %R style series from the bars as scaled longs and paints labelled ticks and
 * dashed guides at the lowest value, the highest value and their midpoint. calculate fills
 * results. paint and paintGuides read getComputedValues, return when it is null or empty, and
 * otherwise scale by getLowest and getHighest.
 */
package com.briveren.fxtrader.indicator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Vector;

public class WilliamsRIndicator extends Indicator {
  public WilliamsRIndicator(ChartSettings chartSettings, BarData barData,
      Vector params, Vector styleSettings) {
    super(chartSettings, barData, params, styleSettings);
    setOverlay(false);
    setLabel("WR ");
    setPrecision(2);
  }

  @Override
  public void paint(Graphics g) {
    int iHighY, iMedY, iLowY;
    String label;

    Vector dataSet = getComputedValues();
    if (dataSet == null) return;
    if (dataSet.isEmpty()) return;

    Color saveColor = g.getColor();
    g.setColor(getLineColor());

    Rectangle bounds = getChart().getIndicatorBounds(this);
    Rectangle rect = insetArea(bounds);
    FontMetrics fontMetrics = g.getFontMetrics(getFont());
    int x = bounds.x + bounds.width;

    long low = getLowest();
    iLowY = valueToY(rect, low);
    g.drawLine(x, iLowY, x + getTickLength(), iLowY);
    label = ChartUtil.formatValue(low, getDecimals());
    // Each label is right-aligned to the low label's width, at x plus tick plus gap plus
    // labelWidth minus the label's own width. The y offset centres the text vertically on its
    // tick.
    int labelWidth = fontMetrics.stringWidth(label);
    g.drawString(label,
        x + getTickLength() + getLabelGap() + labelWidth -
        fontMetrics.stringWidth(label),
        iLowY + (fontMetrics.getAscent() - fontMetrics.getDescent()) / 2);

    long high = getHighest();
    iHighY = valueToY(rect, high);
    g.drawLine(x, iHighY, x + getTickLength(), iHighY);
    label = ChartUtil.formatValue(high, getDecimals());
    int ly = iHighY + (fontMetrics.getAscent() - fontMetrics.getDescent()) / 2;
    g.drawString(label,
                 x + getTickLength() + getLabelGap() + labelWidth -
                 fontMetrics.stringWidth(label),
                 ly);

    if (high > low) {
      // Integer division truncates toward zero, so a high of 0 and a low of -9999 give -4999.
      long medValue = (high + low) / 2;
      iMedY = valueToY(rect, medValue);

      g.drawLine(x, iMedY, x + getTickLength(), iMedY);
      int my = iMedY + (fontMetrics.getAscent() - fontMetrics.getDescent()) / 2;
      // Screen y grows downward, so the midpoint label is drawn only when its baseline lies below
      // the high label's baseline.
      if (my > ly) {
        label = ChartUtil.formatValue(medValue, getDecimals());
        g.drawString(label,
                     x + getTickLength() + getLabelGap() + labelWidth -
                     fontMetrics.stringWidth(label),
                     iMedY + (fontMetrics.getAscent() - fontMetrics.getDescent()) / 2);
      }
    }

    g.setColor(saveColor);
  }

  @Override
  public void paintGuides(Graphics g) {
    int iHighY, iMedY, iLowY;

    Vector dataSet = getComputedValues();
    if (dataSet == null) return;
    if (dataSet.isEmpty()) return;

    // Requires a Graphics2D so the stroke can be set; the prior stroke and color are restored at
    // the end.
    Graphics2D g2 = (Graphics2D)g;
    Color saveColor = g.getColor();
    Stroke saveStroke = g2.getStroke();
    g.setColor(getGuideColor());
    // The dash pattern draws 4 pixels and skips 1, and each line runs across the full width of the
    // indicator bounds.
    float[] dash = {4f, 1f};
    g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_ROUND, 10f, dash, 0f));

    Rectangle bounds = getChart().getIndicatorBounds(this);
    Rectangle rect = insetArea(bounds);
    int iStart = bounds.x;
    int iEnd = bounds.x + bounds.width;

    long high = getHighest();
    iHighY = valueToY(rect, high);
    g.drawLine(iStart, iHighY, iEnd, iHighY);

    long low = getLowest();
    iLowY = valueToY(rect, low);
    g.drawLine(iStart, iLowY, iEnd, iLowY);

    // The midpoint line is skipped when high equals low, because it would lie on the other two
    // lines.
    if (high > low) {
      long medValue = (high + low) / 2;
      iMedY = valueToY(rect, medValue);

      g.drawLine(iStart, iMedY, iEnd, iMedY);
    }

    g2.setStroke(saveStroke);
    g.setColor(saveColor);
  }

  @Override
  public void calculate() {
    BarData barData;
    Vector bars;
    int i, j;
    Bar bar;
    Vector params;
    int period = 0;

    barData = getBarData();
    if (barData == null)
      return;
    bars = barData.getBars();

    if (bars.isEmpty())
      return;

    params = getParams();
    if (params != null) {
      setLineColor( (Color)params.elementAt(1));
      // Element 0 of params is the period (an Integer) and element 1 is the line color. With no
      // params the period stays 0 and each window holds a single bar.
      period  = ( ((Integer)params.elementAt(0)).intValue());
    }
    setName(getName()+ " - " + new Integer(period).toString());

    if (params != null)
      setLineColor( (Color)params.elementAt(1));

    if (bars.size() == 0)
      return;

    results = new Vector();

    double WR;
    double r0;
    double rx;

  // Only price types 1 to 4 are computed; any other type leaves results as the empty vector
  // created above.
  switch(barData.getPriceType()) {
    case 1:
    case 2:
    case 3:
    case 4:
       // Each result covers a window of period + 1 bars, from bar i through bar i + period. A
       // period at or above the bar count gives no results.
       for(i=0; i<bars.size()-period; i++)  {
          // Highest high and lowest low over the period
          double closePrice = ((Bar)(bars.elementAt(i))).close;
          double highPrice  = ((Bar)(bars.elementAt(i))).high;
          double lowPrice   = ((Bar)(bars.elementAt(i))).low;
           for (j=i+1; j<i+period+1; j++)  {
               if ( ((Bar)bars.elementAt(j)).high > highPrice)
                    highPrice =  ((Bar)(bars.elementAt(j))).high;
               if ( ((Bar)(bars.elementAt(j))).low < lowPrice)
                    lowPrice =  ((Bar)(bars.elementAt(j))).low;
           }
           if ( (highPrice - lowPrice) == 0)
             // flat range: the close equals the high, so the value is zero
             WR = 0;
           else
             WR =  ( (highPrice - closePrice) / (highPrice - lowPrice) );
           // The value is scaled by -10000 and truncated toward zero. A high of 110, a low of 100
           // and a close of 104 give 0.6 and then -6000, so values run from -10000 at the low to 0
           // at the high.
           r0 = (double) ( -10000 * WR ) ;
           rx = (long) r0;

              results.addElement(new Long((long)rx));
       }
       break;

      default:
        new Error("WR - Invalid data type for dataSet");
    }

  }
}
