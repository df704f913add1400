/*
 * Builds a volume oscillator series and draws its right-axis labels and grid lines. computeColumns
 * averages bar volumes over a short and a long period through IndicatorMath.averageLongs. For each
 * position it stores the difference between the two averages, relative to the short average,
 * scaled by 10 to the scroll offset as a Long. Both draw methods read that values vector, return
 * early when it is null or empty, and mark the scale maximum, zero and minimum.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class VolumeOscillator extends PriceIndicator {
	public VolumeOscillator (ChartContext chartContext, DataSeries dataSet,
        Vector settings, Vector panels) {

        super (chartContext, dataSet, settings, panels);
	    setFixedScale (false);
	    setTitle ("VOSC ");
	    // fraction to integer scaling
	    setScrollOffset (2);
	}

    /**
     * The drawRightAxis method renders the right axis for a Volume
     * Oscillator (Vosc) chart.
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
	    // Ticks run from the panel's right edge outward by the label padding.
	    int x2 = x1 + getLabelPadding ();
	    long max = getScaleMax ();
	    int y = valueToY (innerBounds, max);
	    g.drawLine (x1, y, x2, y);
	    String label = IndicatorMath.formatScaled(max,getScrollOffset());
	    // Half of ascent minus descent centers the text vertically on the tick.
	    g.drawString (label, x2+getLabelSpacing (),
			y + (fontMetrics.getAscent () - fontMetrics.getDescent ()) / 2);
	    // The maximum's label is drawn left-aligned first; its width w becomes the right edge for
	    // the zero and minimum labels, each shifted right by w minus its own width.
	    int w = fontMetrics.stringWidth (label);
            max = 0;
	    y = valueToY (innerBounds, max);
	    g.drawLine (x1, y, x2, y);
	    label = IndicatorMath.formatScaled(max,getScrollOffset());
	    g.drawString (label, x2+getLabelSpacing () + w - fontMetrics.stringWidth (label),
			y + (fontMetrics.getAscent () - fontMetrics.getDescent ()) / 2);
	    max = getScaleMin ();
	    y = valueToY (innerBounds, max);
	    g.drawLine (x1, y, x2, y);
	    label = IndicatorMath.formatScaled(max,getScrollOffset());
	    g.drawString (label, x2+getLabelSpacing () + w - fontMetrics.stringWidth (label),
			y + (fontMetrics.getAscent () - fontMetrics.getDescent ()) / 2);
	    g.setColor (saveColor);
    }


    /**
     * The drawGridLines method renders the grid lines for a Volume Oscillator (Vosc) chart
     *
     * @param	g Graphics
     */
    @Override
    public void drawGridLines (Graphics g) {
    Vector vec = getValues ();
    if (vec == null) return;
    if (vec.isEmpty ()) return;
    Color saveColor = g.getColor ();

	    // Grid lines use the text color darkened twice and are drawn solid.
	    g.setColor (getTextColor ().darker ().darker ());
	    // draw the grid lines
	    Rectangle panelBounds = getPanel ().getBounds (this);
	    Rectangle innerBounds = getInnerBounds (panelBounds);
	    int x1 = panelBounds.x;
	    int x2 = panelBounds.x + panelBounds.width;
	    // Lines at max, zero and min line up with the three axis ticks.
	    int y = valueToY (innerBounds, getScaleMax ());
	    g.drawLine (x1, y, x2, y);
	    y = valueToY (innerBounds, 0);
	    g.drawLine (x1, y, x2, y);
	    y = valueToY (innerBounds, getScaleMin ());
	    g.drawLine (x1, y, x2, y);
	    g.setColor (saveColor);
    }

    @Override
    public void computeColumns () {
	    DataSeries ds = getDataSet ();
	    if (ds == null) return;
	    Vector vec = ds.getBars ();
	    if (vec.isEmpty ()) return;
	    values = new Vector ();
	    // try to get params from settings
	    Vector settings = getSettings ();
	    // Both periods default to 0 without settings; with settings, indices 0 and 1 must be
	    // Integers and index 2 a Color.
	    int shortMeriod = 0;
	    int longPeriod = 0;
	    if (settings != null) {
	        Integer i = (Integer) settings.elementAt (0);
	        shortMeriod = i.intValue ();
	        i = (Integer) settings.elementAt (1);
	        longPeriod = i.intValue ();
		    setTextColor ((Color) settings.elementAt (2));
	    }
	    // Title plus both periods as given, before any swap, e.g. "VOSC  - 5, 20".
	    setNumberFormat (getTitle () + " - " + new Integer (shortMeriod).toString () + 
					", " + new Integer (longPeriod).toString ());
	    if (vec.size () == 0) return; // empty
	    values = new Vector ();
	    int type = ds.getDataType ();
	    double f = 0.0;
	    Vector dataSetA = new Vector ();
	    Vector dataSetB = new Vector ();
	    int temp = 0;
	    // Swapping ensures shortMeriod never exceeds longPeriod, so settings of 20 and 5 are
	    // treated as 5 and 20.
	    if (shortMeriod > longPeriod) {
	        temp = shortMeriod;
	        shortMeriod = longPeriod;
	        longPeriod = temp;
	    }
	    // Only data types 1, 2 and 6 produce values; any other type leaves values empty.
	    switch (type) {
	        case 1:
	        case 2:
	        case 6:
		        // Two identical volume copies are built so each averaging call gets its own
		        // vector.
		        for (int i = 0; i < vec.size (); i++) {
		            dataSetA.addElement (new Long (((Bar) vec.elementAt (i)).volume));
		            dataSetB.addElement (new Long (((Bar) vec.elementAt (i)).volume));
		        }
		        Vector vecA = IndicatorMath.averageLongs (dataSetA, shortMeriod);
		        Vector vecB = IndicatorMath.averageLongs (dataSetB, longPeriod);
		        for (int i = 0; i < vecB.size (); i++) { // vecb is shorter hence smaller
		            // f is (short average minus long average) divided by the short average, times
		            // 10 to the scroll offset: averages 1200 and 1000 with offset 2 give 200 /
		            // 1200 * 100 = 16.67, stored as 16. A zero short average gives an infinite or
		            // NaN f, which casts to a Long extreme or 0.
		            f = ( (( (Long) vecA.
			            elementAt (i)).doubleValue ()) - ( (Long) vecB.
			            elementAt (i)).doubleValue ()) / ( (Long) vecA.
			            elementAt (i)).doubleValue ()* Math.pow(10, getScrollOffset());
		            values.addElement (new Long ((long) f));
		        }
		        break;
	        default:
		        break;
	    }
	    new Error ("VOSC - Invalid data type for dataSet");
    }
}
