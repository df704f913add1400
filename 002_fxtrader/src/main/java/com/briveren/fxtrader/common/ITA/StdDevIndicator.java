/*
 * Computes a moving standard deviation. The chosen bar field is averaged over a period, and for
 * each average it stores the root mean square deviation of the raw values in the window starting
 * at the same index, truncated to a long. Settings hold the period as an Integer at position 0 and
 * the colour at position 1. Drawing is inherited from the price renderer, with the scale left
 * unfixed.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.util.Vector;

/**
 * Screen to visualize a standard deviation operation 
 */
public class StdDevIndicator extends PriceIndicator
{
    public StdDevIndicator(ChartContext context, DataSeries dataSet, 
            				 Vector settings, Vector values) 
    {
        super(context, dataSet, settings, values);
        setFixedScale(false); 
        setTitle("SD");
    }   
    
    @Override
    public void computeColumns()
    {
        DataSeries dataSet = getDataSet();
        if (dataSet == null) return;
        Vector data = dataSet.getBars();
        if (data.isEmpty()) return;        
        
        // The period stays 0 when no settings are given.
        int columns = 0; 
        Vector settings = getSettings();
        if (settings != null) 
        {
        	   setTextColor((Color) settings.elementAt(1));
        	   columns = ((Integer) settings.elementAt(0)).intValue();
    	  }
    	  // This produces header text such as "SD - 14".
    	  setNumberFormat(getTitle() + " - " + new Integer(columns).toString());

        // get default color
        if (settings != null) setTextColor((Color) getSettings().elementAt(1));
     
        // nothing to do
        if (data.size() == 0) return;

        // initialize indicator
        values = new Vector();
       
        // source
        int k = dataSet.getDataType();
        
        // average
        Vector s = new Vector();

        // use right source, then average
        switch (k)
        {
        case 8: 
        	  for (int i = 0; i < data.size(); i++) 
            {
               double tempVal = ((Bar)data.elementAt(i)).low;
               s.addElement(new Long((long)tempVal));
            }
            // The average at index i is paired with raw bars i to i + columns - 1. So averageLongs
            // must return at most data.size() - columns + 1 entries, or elementAt throws.
            s = IndicatorMath.averageLongs(s, columns);

            for (int i = 0; i < s.size(); i++)
            {
        	   double val = ((Long) s.elementAt(i)).doubleValue();
        	   double sum = 0;
        	   // The sum accumulates in the loop's update clause, and the body is empty. With
        	   // period 3, lows 10, 12, 14 and average 12, the squares 4, 0 and 4 sum to 8, and
        	   // sqrt(8 / 3) ≈ 1.63 is stored as 1.
        	   for (int j = 0; j < columns;
        	         sum = sum + Math.pow(((((com.briveren.fxtrader.common.ITA.Bar) 
        	                (data.elementAt(j + i))).low) - val),2), j++);
        	   // With a period of 0 the sum stays 0, and 0.0 / 0 is NaN, which the long cast turns
        	   // into 0.
        	   double stdDev = Math.sqrt(sum / columns);
        	   values.addElement(new Long((long) stdDev) );
        	}
            break;
            
        // The same computation runs on highs.
        case 7: 
        	  for (int i = 0; i < data.size(); i++) 
            {
            	  double tempVal = ((Bar)data.elementAt(i)).high;
            	  s.addElement(new Long((long)tempVal));
            }
        	  s = IndicatorMath.averageLongs(s, columns);

        	  for (int i = 0; i < s.size(); i++)
        	  {
        		   double val = ((Long) s.elementAt(i)).doubleValue();
        		   double sum = 0;
        		   for (int j = 0; j < columns;
        		         sum = sum + Math.pow(((((com.briveren.fxtrader.common.ITA.Bar) 
        		                (data.elementAt(j + i))).high) - val),2), j++);
        		   double stdDev = Math.sqrt(sum / columns);
        		   values.addElement(new Long((long) stdDev) );
        		}
            break;

        // The same computation runs on ExtendedBar values.
        case 255: 
        	  for (int i = 0; i < data.size(); i++) 
            {
            	  double tempVal = ((ExtendedBar)data.elementAt(i)).value;
            	  s.addElement(new Long((long)tempVal));
            }
        	  s = IndicatorMath.averageLongs(s, columns);

        	  for (int i = 0; i < s.size(); i++)
        	  {
        		   double val = ((Long) s.elementAt(i)).doubleValue();
        		   double sum = 0;
        		   for (int j = 0; j < columns;
        		         sum = sum + Math.pow(((((ExtendedBar) 
        		                (data.elementAt(j + i))).value) - val),2), j++);
        		   // In this branch a zero period ends the method instead of storing a value.
        		   if (columns == 0) return;
        		   double stdDev = Math.sqrt(sum / columns);
        		   values.addElement(new Long((long) stdDev) );
        		}
            break;
            
        // Any other data type uses close.
        default: 
        	  for (int i = 0; i < data.size(); i++) 
            {
               double tempVal = ((Bar)data.elementAt(i)).close;
               s.addElement(new Long((long)tempVal));
            }
        	  s = IndicatorMath.averageLongs(s, columns);

            for (int i = 0; i < s.size(); i++)
            {
        	   double val = ((Long) s.elementAt(i)).doubleValue();
        	   double sum = 0;
        	   for (int j = 0; j < columns;
        	         sum = sum + Math.pow(((((com.briveren.fxtrader.common.ITA.Bar) 
        	                (data.elementAt(j + i))).close) - val),2), j++);
        	   double stdDev = Math.sqrt(sum / ((double)columns));
        	   values.addElement(new Long((long) stdDev) );
        	}
             
        }        
    }
}
