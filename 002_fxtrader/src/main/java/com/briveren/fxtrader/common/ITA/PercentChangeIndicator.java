/*
 * Computes a price oscillator: for each point it takes two moving averages of one bar field and
 * stores their difference as a percentage of one of them, multiplied by a further 100 and
 * truncated to a long, so 100 stands for one percent. computeColumns fills the inherited values
 * vector from the data series and the settings. The drawing methods read it back through getValues
 * and mark only the scale maximum, the scale minimum and the zero level, not the stepped ticks the
 * parent draws. Settings must hold the two periods as Integers at positions 0 and 1 and a Color at
 * position 2.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Indicator that shows the percentage spread between a short and a long average of the price.
 */
public class PercentChangeIndicator extends PriceIndicator
{
	public PercentChangeIndicator(ChartContext context, DataSeries dataSet, Vector settings, Vector values) 
	{
		super(context, dataSet, settings, values);
		// Unlike the parent, the scale is not fixed. The scroll offset is 2 rather than the
		// series' decimal count, and it stays 2 because this computeColumns never resets it.
		setFixedScale(false);
		setTitle("POSC ");
		setScrollOffset(2);
	}

    /**
     * Render labels and scales.
     */
    @Override
    public void drawRightAxis(Graphics g_) 
    {
        
        Vector v = getValues();
        if (v == null) return;
        if (v.isEmpty()) return;        

        Color savedColor = g_.getColor();
        g_.setColor(getTextColor());
        
        Rectangle bds = getPanel().getBounds(this);
        Rectangle inner = getInnerBounds(bds);
        FontMetrics metrics = g_.getFontMetrics(getFont());
        // Ticks run from the right edge of the panel bounds out by the label padding, and labels
        // start after that plus the label spacing.
        int xLabel = bds.x + bds.width;
        Integer xPrev = null;
        int x = xLabel + this.getLabelPadding();
        long y = getScaleMax();
        long yNextLevel = getScaleMin();
        long lastYLevel = 0;
        
        String yString = IndicatorMath.formatScaled(y, getScrollOffset());
        String yStringNextLevel = IndicatorMath.formatScaled(yNextLevel, getScrollOffset());
        // This is the width of the wider end label. Each label is drawn at x + spacing + width
        // minus its own width, so all labels end at one right edge.
        int width = metrics.stringWidth(yString);
        if (metrics.stringWidth(yStringNextLevel) > width) width = metrics.stringWidth(yStringNextLevel);
        
        int y0Min = valueToY(inner, yNextLevel);
        g_.drawLine(xLabel, y0Min, x, y0Min); 
        // Adding half of ascent minus descent to the baseline centres the text on the tick; ascent
        // 12 and descent 4 put the baseline 4 pixels below the line.
        g_.drawString(yStringNextLevel, x + getLabelSpacing() + width - metrics.stringWidth(yStringNextLevel), y0Min + (metrics.getAscent() - metrics.getDescent())/2); 
              
        int y0Max = valueToY(inner, y);
        g_.drawLine(xLabel, y0Max, x, y0Max); 
        g_.drawString(yString, x + this.getLabelSpacing() + width - metrics.stringWidth(yString), y0Max + (metrics.getAscent() - metrics.getDescent())/2); 
        
        // 0-line, check if it doesnt get drawn over textlabels on maximum 
        int y0ZeroLine = valueToY(inner, lastYLevel);
        g_.drawLine(xLabel, y0ZeroLine, x, y0ZeroLine);
        // The centering term is on both sides, so the test is only whether the zero line lies
        // lower on screen than the maximum line, since AWT y grows downward. The zero tick is
        // always drawn, but its label only in that case.
        if (y0ZeroLine + (metrics.getAscent() - metrics.getDescent())/2 > y0Max + (metrics.getAscent() - metrics.getDescent())/2) 
        {
            yString = IndicatorMath.formatScaled(lastYLevel, getScrollOffset());
            g_.drawString(yString, x + this.getLabelSpacing() + width - metrics.stringWidth(yString), y0ZeroLine + (metrics.getAscent() - metrics.getDescent())/2); 
        }
    
        g_.setColor(savedColor);
    }

    @Override
    public void drawGridLines(Graphics g_)
    {
    	    Vector v = getValues();
        if (v == null) return;
        if (v.isEmpty()) return;
        
        Color savedColor = g_.getColor();
        
        // Grid lines use two darker steps of the text colour and span the full bounds width.
        g_.setColor(getTextColor().darker().darker());

        Rectangle bds = getPanel().getBounds(this);
        Rectangle inner = getInnerBounds(bds);
        int xLabel = bds.x;
        int x = bds.x + bds.width;
        long y = getScaleMax();
        
        int y0Max = valueToY(inner, y);
        g_.drawLine(xLabel, y0Max, x, y0Max);
        
        // 0-line
        int y0ZeroLine = valueToY(inner, 0L);
        g_.drawLine(xLabel, y0ZeroLine, x, y0ZeroLine);
        
        long yNextLevel = this.getScaleMin();
        
        int y0Min = valueToY(inner, yNextLevel);
        g_.drawLine(xLabel, y0Min, x, y0Min); 

        g_.setColor(savedColor);
    }
    
    @Override
    public void computeColumns()
    {
        DataSeries dataSet = getDataSet();
        if (dataSet == null) return;
        Vector data = dataSet.getBars();;
        if (data.isEmpty()) return;        
       
        // initialize indicator
        values = new Vector();
        
        // settings: short period, long period, color
        Vector settings = getSettings();
        // Both periods stay 0 when no settings are given.
        int short0 = 0;
        int long0 = 0;
 
        if (settings != null)
        {
        	  short0 = ((Integer) settings.elementAt(0)).intValue();
            long0 = ((Integer) settings.elementAt(1)).intValue();            
            setTextColor((Color) settings.elementAt(2));
        }
        // The header is built before the swap below, so it shows the periods in configured order,
        // e.g. "POSC  - 5, 20"; the title carries a trailing space.
        setNumberFormat(getTitle() + " - " + new Integer(short0).toString() + ", " + new Integer(long0).toString());

        // nothing to do
        if (data.size() == 0) return;
        values = new Vector();
        
        // get source 
        int k = dataSet.getDataType();
        Vector s = new Vector();
        Vector l = new Vector();
        
        // The periods are swapped so short0 never exceeds long0; settings 20, 5 become short0 5
        // and long0 20.
        if (short0 > long0)
        {
        	  int tempInt = short0;
        	  short0 = long0;
        	  long0 = tempInt;
        }

        switch (k)
        {
        // 255 reads the value field of ExtendedBar records; 7 and 8 read high and low from Bar
        // records.
        case 255: 
        	  for (int i = 0; i < data.size(); i++) 
            {
            	  s.addElement(new Long(((ExtendedBar)data.elementAt(i)).value));
            	  l.addElement(new Long(((ExtendedBar)data.elementAt(i)).value));
            }
        	  // In this branch s is averaged over the short period and l over the long one.
        	  s = IndicatorMath.averageLongs(s, short0);
            l = IndicatorMath.averageLongs(l, long0);
                
            for (int i = 0; i < l.size(); i++)
            {
          	   // This is the difference as a fraction of s, times 10000: s 1000 and l 990 give
          	   // 0.01 * 10000 = 100. A zero s yields Infinity or NaN, which the long cast turns
          	   // into a long extreme or 0.
          	   double val = ((((Long) s.elementAt(i)).doubleValue() - ((Long) l.elementAt(i)).doubleValue() ) 
          	             /  ((Long) s.elementAt(i)).doubleValue()  ) * 100 * 100;
          	   values.addElement(new Long((long) val ));
            }
        
        case 7: 
        	  for (int i = 0; i < data.size(); i++) 
            {
            	  s.addElement(new Long(((Bar)data.elementAt(i)).high));
            	  l.addElement(new Long(((Bar)data.elementAt(i)).high));
            }
        	  // Here s is averaged over the long period and l over the short one, so a short
        	  // average above the long one gives a negative result.
        	  s = IndicatorMath.averageLongs(s, long0);
            l = IndicatorMath.averageLongs(l, short0);
              	
            for (int i = 0; i < s.size(); i++)
            {
          	   double val = ((((Long) s.elementAt(i)).doubleValue() - ((Long) l.elementAt(i)).doubleValue() ) 
          	             /  ((Long) s.elementAt(i)).doubleValue()  ) * 100 * 100;
          	   values.addElement(new Long((long) val ));
            }
            
        case 8: 
        	  for (int i = 0; i < data.size(); i++) 
            {
            	  s.addElement(new Long(((Bar)data.elementAt(i)).low));
            	  l.addElement(new Long(((Bar)data.elementAt(i)).low));
            }
        	  s = IndicatorMath.averageLongs(s, long0);
            l = IndicatorMath.averageLongs(l, short0);
                
            for (int i = 0; i < s.size(); i++)
            {
          	   double val = ((((Long) s.elementAt(i)).doubleValue() - ((Long) l.elementAt(i)).doubleValue() ) 
          	             /  ((Long) s.elementAt(i)).doubleValue()  ) * 100 * 100;
          	   values.addElement(new Long((long) val ));
            }
            break;

        default:
            break;
        }
           

        // close is always added
        for (int i = 0; i < data.size(); i++) 
        {
        	  s.addElement(new Long(((Bar)data.elementAt(i)).close));
        	  l.addElement(new Long(((Bar)data.elementAt(i)).close));
        }
        // As in cases 7 and 8, s takes the long period and l the short one.
        s = IndicatorMath.averageLongs(s, long0);
        l = IndicatorMath.averageLongs(l, short0);
            
        for (int i = 0; i < s.size(); i++)
        {
      	   // The scaling matches the branches above: percent times 100, truncated toward zero by
      	   // the cast.
      	   double val = ((((Long) s.elementAt(i)).doubleValue() - ((Long) l.elementAt(i)).doubleValue() ) 
                          /  ((Long) s.elementAt(i)).doubleValue()  ) * 100 * 100;
      	   values.addElement(new Long((long) val ));
        }


    }

}
