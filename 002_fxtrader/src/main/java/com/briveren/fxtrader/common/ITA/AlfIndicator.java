/*
 * Builds and draws a percentage-change series. computeColumns fills the inherited values vector:
 * for each bar, it stores the whole-percent change between that bar and the bar scrollOffset
 * positions further on. The drawing overrides read that vector back. formatValueAt and
 * drawRightAxis multiply stored values by 100 and format them with the scroll offset set in the
 * constructor. drawGridLines and drawRightAxis both mark the scale maximum, the scale minimum and
 * zero. Each method returns early, or gives an empty string, while values is null or empty, so
 * computeColumns must run first.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Vector;

public class AlfIndicator extends PriceIndicator
{
    public AlfIndicator(ChartContext context,
                        DataSeries dataSource, 
			Vector funcArgs, 
			Vector settings)
    {
        super(context, dataSource, funcArgs, settings);
        setFixedScale(false);
        setTitle("ALF");
        // The formatting calls pass this offset as the second argument of
        // IndicatorMath.formatScaled. It is separate from the bar offset that computeColumns reads
        // from settings.
        setScrollOffset(2);
    }

    @Override
    public String formatValueAt(int index)
    {
        String v = new String();
        Vector values = getValues();
        if (values == null) return v;
        if (values.isEmpty()) return v;
        if (index < 0 | index >= values.size()) return v;

        long value = ((Long)values.elementAt(index)).longValue();
	int offset = 0;

        return IndicatorMath.formatScaled(value*100, getScrollOffset());
    }

    @Override
    public void drawRightAxis(Graphics g)
    {
        Vector values = getValues();
        if (values == null) return;
        if (values.isEmpty()) return;

        Color saveColor = g.getColor();
        g.setColor(getTextColor());

        Rectangle bounds = getPanel().getBounds(this);
        Rectangle drawBounds = getInnerBounds(bounds);
        FontMetrics metrics = g.getFontMetrics(getFont());
        int axisX = bounds.x + bounds.width;
        int textX = axisX + getLabelPadding();
        long value = getScaleMax();
        int yPos = valueToY(drawBounds, value);
        g.drawLine(axisX, yPos, textX, yPos);
        String s = IndicatorMath.formatScaled(value*100, getScrollOffset());
        int xPos = textX+getLabelSpacing()+metrics.stringWidth(s)-metrics.stringWidth(s);
        // Shifting the baseline by half of ascent minus descent centres the label on its tick.
        // With ascent 12 and descent 3 the text moves down 4 pixels, because integer division
        // turns 4.5 into 4.
        yPos += (metrics.getAscent() - metrics.getDescent())/2;
        g.drawString(s, xPos, yPos);
        long value2 = getScaleMin();
        // When the scale maximum equals the minimum, the second tick is drawn at zero instead of
        // at that same value.
        if (value == value2) value2 = 0;
        yPos = valueToY(drawBounds, value2);
        g.drawLine(axisX, yPos, textX, yPos);
        s = IndicatorMath.formatScaled(value2*100, getScrollOffset());
        xPos = textX+getLabelSpacing()+metrics.stringWidth(s)-metrics.stringWidth(s);
        yPos += (metrics.getAscent() - metrics.getDescent())/2;
        g.drawString(s, xPos, yPos);
        long value3 = 0;
        yPos = valueToY(drawBounds, value3);
        g.drawLine(axisX, yPos, textX, yPos);
        // The zero tick's label uses a fixed second argument of 2 instead of the scroll offset.
        s = IndicatorMath.formatScaled(value3, 2);
        xPos = textX+getLabelSpacing()+metrics.stringWidth(s)-metrics.stringWidth(s);
        yPos += (metrics.getAscent() - metrics.getDescent())/2;
        g.drawString(s, xPos, yPos);
        g.setColor(saveColor);
    }

    @Override
    public void drawGridLines(Graphics g)
    {
        Vector values = getValues();
        if (values == null) return;
        if (values.isEmpty()) return;
        Graphics2D g2 = (Graphics2D)g; 

        Color saveColor = g.getColor();
        Stroke saveStroke = g2.getStroke();

        g.setColor(getPanelBackground());
        // Dashes are 4 pixels drawn and 1 skipped, in the panel background colour. The previous
        // stroke and colour are restored at the end, so later drawing on the same Graphics is not
        // dashed.
        g2.setStroke(new BasicStroke(1.0f,
                      BasicStroke.CAP_BUTT,
                     BasicStroke.JOIN_ROUND, 10.0f,
                     new float[] { 4.0f, 1.0f }, 0.0f));

        Rectangle bounds = getPanel().getBounds(this);
        Rectangle drawBounds = getInnerBounds(bounds);
        int xPos1 = bounds.x;
        int xPos2 = bounds.x + bounds.width;
        long value = getScaleMax();
        int yPos = valueToY(drawBounds, value);
        g.drawLine(xPos1, yPos, xPos2, yPos);
        long value2 = 0;
        yPos = valueToY(drawBounds, value2);
        g.drawLine(xPos1, yPos, xPos2, yPos);
        long value3 = getScaleMin();
        yPos = valueToY(drawBounds, value3);
        g.drawLine(xPos1, yPos, xPos2, yPos);
        g2.setStroke(saveStroke);
        g.setColor(saveColor);
    }

    @Override
    public void computeColumns()
    {
        DataSeries dataSet = getDataSet(); 
	if (dataSet == null) return;
	Vector values = dataSet.getBars(); 
        if (values.isEmpty()) return;

        int scrollOffset = 0;
        Vector settings = getSettings();
        if (settings != null) 
	{
            // settings holds the bar offset as an Integer at position 0 and the text Color at
            // position 1. Any other types there cause a ClassCastException.
            scrollOffset = ((Integer)settings.elementAt(0)).intValue();
            setTextColor((Color)settings.elementAt(1));
        } 

	setNumberFormat(getTitle() + " - " + new Integer(scrollOffset).toString());

	// With fewer bars than the offset, the method returns before replacing values, so the previous
	// series stays. With exactly as many bars, the new series is empty.
	if (values.size() < scrollOffset) return;
	this.values = new Vector();
	// The series has offset fewer elements than there are bars. Element index pairs bar index with
	// bar index+offset, and the last offset bars have no partner.
	this.values.setSize(values.size() - scrollOffset);

	long min = Long.MAX_VALUE;
	long max = Long.MIN_VALUE;

        int type = dataSet.getDataType();
        
	// percentage change against the value scrollOffset bars further on
	switch (type) 
	{
	default:
	    for (int index = 0; index < this.values.size(); index++) 
	    {
	    	// Example: closes of 1.10 at index and 1.00 at index+offset give (1.10/1.00 - 1)*100,
	    	// about 10.000000000000009, stored as 10. The long cast truncates toward zero, so -2.7
	    	// becomes -2. A zero denominator gives an infinity, which casts to Long.MAX_VALUE or
	    	// Long.MIN_VALUE, or NaN, which casts to 0.
	    	long y = (long)(((double)((Bar)values.elementAt(index)).close / ((Bar)values.elementAt(index+scrollOffset)).close - 1) * 100);
		this.values.setElementAt(new Long(y), index);
		if (min > y) min = y;
		if (max < y) max = y; 
	    }
	    break;
	// Types 7, 8 and 255 apply the same formula to type7Value, volume and the ExtendedBar value
	// field. Every other type uses close.
	case 7:
	    for (int index = 0; index < this.values.size(); index++) 
	    {
	    	long y = (long)(((double)((Bar)values.elementAt(index)).type7Value / ((Bar)values.elementAt(index+scrollOffset)).type7Value - 1) * 100);
		this.values.setElementAt(new Long(y), index);
		if (min > y) min = y;
		if (max < y) max = y; 
	    }
	    break;
	case 8:
	    for (int index = 0; index < this.values.size(); index++) 
	    {
	    	long y = (long)(((double)((Bar)values.elementAt(index)).volume / ((Bar)values.elementAt(index+scrollOffset)).volume - 1) * 100);
		this.values.setElementAt(new Long(y), index);
		if (min > y) min = y;
		if (max < y) max = y; 
	    }
	    break;
	case 255:
	    for (int index = 0; index < this.values.size(); index++) 
	    {
	    	long y = (long)(((double)((ExtendedBar)values.elementAt(index)).value / ((ExtendedBar)values.elementAt(index+scrollOffset)).value - 1) * 100);
		this.values.setElementAt(new Long(y), index);
		if (min > y) min = y;
		if (max < y) max = y; 
	    }
	    break;
	}
    }
}
