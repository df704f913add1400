/*
 * Builds a price rate of change series and draws its right-axis labels and grid lines.
 * computeColumns reads the period and text color from settings. It then fills the inherited values
 * vector with the fractional change between one bar and the bar period positions later, scaled by
 * 10 to the scroll offset and stored as Long. drawRightAxis and drawGridLines both read that
 * vector and return early when it is null or empty, so computeColumns must run before either draws
 * anything. Both mark the scale minimum, maximum and zero.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.Vector;

public class ProcIndicator extends PriceIndicator {
    public ProcIndicator (ChartContext chartContext, DataSeries dataSet,
        Vector settings, Vector panels) {
	    super (chartContext, dataSet, settings, panels);
	    setFixedScale (false);
	    setTitle ("PROC ");
	    // fraction to integer scaling
	    setScrollOffset (2);
    }

    /**
     * The drawRightAxis method renders the right axis for a Price Rate of
     * Change (Proc) chart.
     *
     * @param	g Graphics
     */
    @Override
    public void drawRightAxis (Graphics g) {
	    Vector vec = getValues ();
	    if (vec == null) return;
	    if (vec.isEmpty ()) return;
	    Color saveColor = g.getColor ();
	    // draw the axis label
	    g.setColor (getTextColor ());	
	    Rectangle panelBounds = getPanel ().getBounds (this);
	    Rectangle innerBounds = getInnerBounds (panelBounds);
	    FontMetrics fontMetrics = g.getFontMetrics (getFont ());
	    // compute the right side label barX
	    int x1 = panelBounds.x + panelBounds.width;
	    // Ticks run from the panel's right edge outward by getLabelPadding pixels; labels start
	    // getLabelSpacing pixels beyond the tick end.
	    int x2 = x1 + getLabelPadding ();
	    long max = getScaleMin ();
	    int y = valueToY (innerBounds, max);
	    int w = 0;
	    String label = "";
	    g.drawLine (x1, y, x2, y);
	    label = IndicatorMath.formatScaled(max,getScrollOffset());
	    // w keeps the width of the first label, the scale minimum, so later labels end at the same
	    // x: each is drawn at x2 + spacing + w minus its own width, e.g. w 30 and a label 18 wide
	    // shifts that label 12 pixels right.
	    w = fontMetrics.stringWidth (label);
	    // Adding half of ascent minus descent centers the text on the tick; with ascent 12 and
	    // descent 3 the baseline sits 4 pixels below y.
	    g.drawString (label, x2+getLabelSpacing () + w - fontMetrics.stringWidth (label),
			y + (fontMetrics.getAscent () - fontMetrics.getDescent ()) / 2);
	    max = getScaleMax ();
	    y = valueToY (innerBounds, max);
	    g.drawLine (x1, y, x2, y);
	    label = IndicatorMath.formatScaled(max,getScrollOffset());
	    g.drawString (label, x2+getLabelSpacing () + w - fontMetrics.stringWidth (label),
			y + (fontMetrics.getAscent () - fontMetrics.getDescent ()) / 2);
            // The third tick marks zero whatever the data range.
            max = 0;
	    y = valueToY (innerBounds, max);
	    g.drawLine (x1, y, x2, y);
	    label = IndicatorMath.formatScaled(max,getScrollOffset());
	    g.drawString (label, x2+getLabelSpacing () + w - fontMetrics.stringWidth (label),
			y + (fontMetrics.getAscent () - fontMetrics.getDescent ()) / 2);
	    // Restoring the caller's color keeps later painting on the same Graphics unaffected.
	    g.setColor (saveColor);
    }

    /**
     * The drawGridLines method renders the grid lines for a Price Rate of Change (Proc) chart
     *
     * @param	g Graphics
     */
    @Override
    public void drawGridLines (Graphics g) {
	    Vector vec = getValues ();
    	if (vec == null) return;
	    if (vec.isEmpty ()) return;
	    Color saveColor = g.getColor ();
	    g.setColor (getPanelBackground ());
	    // draw the grid lines
	    Rectangle panelBounds = getPanel ().getBounds (this);
	    int x1 = panelBounds.x;
	    int x2 = panelBounds.x + panelBounds.width;
	    Rectangle innerBounds = getInnerBounds (panelBounds);
	    int y = valueToY (innerBounds, getScaleMax ());
	    // The cast requires g to be a Graphics2D; any other Graphics throws ClassCastException.
	    Graphics2D g2 = (Graphics2D) g;
	    // Dashes are 4 pixels on and 1 off; after the three lines the stroke is reset to a solid
	    // one-pixel stroke so later drawing on this Graphics is not dashed.
	    float dash[] = {4.0f, 1.0f};
	    g2.setStroke (new BasicStroke (1.0f, BasicStroke.CAP_BUTT,
		    BasicStroke.JOIN_ROUND, 10.0f, dash, 0.0f));

	    g2.draw (new Line2D.Double (x1, y, x2, y));
	    // The middle line marks zero; with the max and min lines it matches the three ticks of
	    // drawRightAxis.
	    y = valueToY (innerBounds, 0);
	    g2.draw (new Line2D.Double (x1, y, x2, y));
	    y = valueToY (innerBounds, getScaleMin ());
	    g2.draw (new Line2D.Double (x1, y, x2, y));
	    g2.setStroke (new BasicStroke (1.0f)); 
	    g.setColor (saveColor);
    }

    @Override
    public void computeColumns () {
	    DataSeries ds = getDataSet ();
	    if (ds == null) return;
	    Vector vec = ds.getBars ();
	    if (vec.isEmpty ()) return;
	    // try to get params from settings
	    Vector settings = getSettings ();
	    // Period stays 0 when settings is null; when present, settings must hold an Integer at
	    // index 0 and a Color at index 1, or the casts throw.
	    int period = 0;
	    if (settings != null) {
	        Integer i = (Integer) settings.elementAt (0);
            period = i.intValue ();
	        setTextColor ((Color) settings.elementAt (1));
	    }

	    // The string is the title plus the period, e.g. "PROC  - 12" for period 12.
	    setNumberFormat (getTitle () + " - " + new Integer (period).toString ());
	    // values is replaced before the length check, so a series shorter than period leaves an
	    // empty vector and both draw methods then return early.
	    values = new Vector ();
	    if (vec.size () < period) return; // not long enough
	    long longValue = 0;
	    ds.getDataType ();
	    double f = 0.0;
	    
	    // the closing price computation is always used
	    switch (5) {
	        case 1:
	        case 2:
	        case 3:
	        case 4:
	        case 5:
	        case 6:
		        // Produces vec.size() - period entries; entry i compares bar i with bar i +
		        // period. With offset 2, closes 105 and 100 give (105 - 100) / 100 * 100 = 5, and
		        // 95 against 100 gives -5.
		        for (int i = 0; i < vec.size () - period; i++) {
		            // use f to retain more precision	
		            f = (( (double) ((Bar) vec.elementAt (i)).close -
			    ((Bar) vec.elementAt (i+period)).close) /
			    ((Bar) vec.elementAt (i+period)).close) *
			    Math.pow(10,getScrollOffset());
		            // The cast truncates toward zero, so 4.9 becomes 4 and -4.9 becomes -4; a zero
		            // close at i + period makes f infinite, which casts to Long.MAX_VALUE or
		            // Long.MIN_VALUE, or NaN, which casts to 0.
		            longValue = (long) f;
		            values.addElement (new Long (longValue));
		        }
		        break; 
	        case 7:
		        // Same ratio computed on bar highs.
		        for (int i = 0; i < vec.size () - period; i++) {
		            // use f to retain more precision	
		            f = (( (double) ((Bar) vec.elementAt (i)).high -
			        ((Bar) vec.elementAt (i + period)).high) /
			        ((Bar) vec.elementAt (i + period)).high) * 
			        Math.pow(10, getScrollOffset());
		            longValue = (long) f;
		            values.addElement (new Long (longValue));
		        }
		        break;
	        case 8:
		        // Same ratio computed on bar lows.
		        for (int i = 0; i < vec.size () - period; i++) {
		            f = (( (double) ((Bar) vec.elementAt (i)).low -
			        ((Bar) vec.elementAt (i+period)).low) /
			        ((Bar) vec.elementAt (i+period)).low) *
			        Math.pow(10,getScrollOffset());
		            longValue = (long) f;
		            values.addElement (new Long (longValue));
		        }
		        break;
	        case 255:
		        // Same ratio on the value field; every element must be an ExtendedBar for the
		        // casts to succeed.
		        for (int i = 0; i < vec.size () - period; i++) {
		            f = (( (double) ((ExtendedBar) vec.elementAt (i)).value -
			        ((ExtendedBar) vec.elementAt (i + period)).value) /
			        ((ExtendedBar) vec.elementAt (i + period)).value) * 
			        Math.pow(10,getScrollOffset());
		            longValue = (long) f;
		            values.addElement (new Long (longValue));
		        }
		        break;
	        default:
		        new Error ("PROC - Invalid data type for dataSet");
		        break;
	    }
    }
}
