/*
 * Computes and draws a stop-and-reverse series whose step toward the trend extreme grows by an
 * acceleration factor. Only bar data of types 1 to 4 produce values; other types leave values
 * empty. computeColumns walks the bars from the last element to the first, carrying trend, extreme
 * and factor from bar to bar. drawData then plots one point per value from the first visible index
 * to computeEndIndex.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class SarIndicator extends PriceIndicator
{
    public SarIndicator(ChartContext context,
                        DataSeries dataSource, 
			Vector funcArgs, 
			Vector settings)
    {
        super(context, dataSource, funcArgs, settings);
        setFixedScale(true);
        setTitle("SAR");
    }

    @Override
    public void drawData(Graphics g)
    {
        Vector values = getValues();
        if (values == null) return;
        if (values.isEmpty()) return;
        // Nothing is drawn with fewer than two values. computeColumns yields one value fewer than
        // there are bars.
        if (values.size() == 1) return;

        Color saveColor = g.getColor();

        g.setColor(getTextColor());

        Rectangle bounds = getInnerBounds(getPanel().getBounds(this));

        int nextIndex = getPanel().getFirstVisibleIndex();
    int maxX = getPanel().getHeight2();
	int end = computeEndIndex();

        // A negative first visible index is clamped to 0 before it is used as a vector index.
        if (nextIndex < 0) nextIndex = 0;

        long value = ((Long)values.elementAt(nextIndex)).longValue();
	int currentX = indexToX(nextIndex, bounds, nextIndex, maxX);
	int currentY = valueToY(bounds, value);
	g.drawLine(currentX, currentY, currentX, currentY);
        int prevX = currentX;
        int prevY = currentY;

	for (int index = nextIndex+1; index <= end; index++) 
	{
	    value = ((Long)values.elementAt(index)).longValue();
	    currentX = indexToX(index, bounds, nextIndex, maxX);
            currentY = valueToY(bounds, value);
	    // each SAR value is drawn as a single point
	    g.drawLine(currentX, currentY, currentX, currentY);
	    prevX = currentX;
	    prevY = currentY;
	}

	g.setColor(saveColor);	
    }

    @Override
    public void computeColumns()
    {
        DataSeries dataSet = getDataSet(); 
	if (dataSet == null) return;
	Vector values = dataSet.getBars(); 
	if (values == null) return;
        if (values.isEmpty()) return;

        Vector settings = getSettings();
        if (settings != null) 
	{
            // Here settings holds only the text Color, at position 0.
            setTextColor((Color)settings.elementAt(0));
        } 

	setNumberFormat(getTitle());

	this.values = new Vector();

	double sarVal, accelFactor;
	double high, low, prevHigh, prevLow;
	double extreme, prevExt;
	int trend;

	trend = 0;
	int type = dataSet.getDataType();
	if (values.size() == 0) {
	    return;	    
	}
	this.values = new Vector();

	switch (type) 
	{
	case 1:
	case 2:
	case 3:
	case 4:
	    {
	    		// walk from the oldest bar (last element) to the newest
	    		trend=1;
	    		// The last bar seeds a rising trend, marked as trend 1: SAR at its low, extreme at
	    		// its high, factor 0.02. Trend 2 marks a falling trend.
	    		prevHigh = ((Bar)values.elementAt(values.size()-1)).high;
	    		prevLow = ((Bar)values.elementAt(values.size()-1)).low;
		    	extreme = ((Bar)values.elementAt(values.size()-1)).high;
	    		sarVal = ((Bar)values.elementAt(values.size()-1)).low;
		    	accelFactor = 0.02;
               		prevExt = extreme;
		    	for (int count = values.size() - 2; count >= 0; count-- ) {	    
					// Each pass stores the SAR carried in from older bars at the front, then
					// updates it from bar count. So values[j] is derived from bars j+1 onward, and
					// the SAR computed from bar 0 is never stored.
					this.values.insertElementAt(new Long((long)sarVal),0);
			    		high = ((Bar)values.elementAt(count)).high;
	    					low = ((Bar)values.elementAt(count)).low;
	    				if (trend == 1) {
						// A low below the SAR reverses the trend to falling. The extreme becomes
						// that low, the factor resets to 0.02, and the SAR is kept at or above
						// both the current and previous highs.
						if (low < sarVal) {
	    					trend = 2;
						 	extreme = low;
							accelFactor = 0.02;
						        sarVal = Math.max(Math.max(high, prevHigh), prevExt + accelFactor * (extreme - prevExt));
						} else {
					    trend = 1;
						if (high > prevExt) {
			 				extreme = high;
			 				// Each new high raises the factor by 0.02 up to a cap of 0.2, reached
			 				// on the ninth new high after a reset.
			 				accelFactor = accelFactor + 0.02;
			 				if (accelFactor > 0.2) 
				     				accelFactor = 0.2;
						} else {
			 				extreme = prevExt;
						}
						// The SAR moves toward the extreme by the factor but may not exceed the
						// current or previous low. For example, SAR 1.00, extreme 1.20 and factor
						// 0.04 give 1.008, kept if both lows are above it.
						sarVal = Math.min(Math.min(low, prevLow), sarVal + accelFactor*(extreme - sarVal));
					}
			    	} else if (trend == 2) {
					if (high > sarVal) {
			    			trend = 1;
						extreme = high;
				    	   	accelFactor = 0.02;
						sarVal = Math.min(Math.min(low, prevLow), prevExt + accelFactor * (extreme - prevExt));
					} else {
			    			trend = 2;
						if (low < prevExt) {
			    			 	extreme = low;
							accelFactor = accelFactor + 0.02;
								if (accelFactor > 0.20) 
										accelFactor = 0.20;
						} else {
								extreme = prevExt;
						}
						// This mirrors the rising case: the SAR moves down toward the extreme but
						// not below the current or previous high.
						sarVal = Math.max(Math.max(high, prevHigh), sarVal + accelFactor*(extreme - sarVal));
					}		
			    	}	
				prevExt = extreme;
				prevHigh = high;
				prevLow = low;
	    		} 	
	    	}
	    break; 
	default:
	    break;
	}
	new Error("SAR - Invalid data type for dataSet");
    }
}
