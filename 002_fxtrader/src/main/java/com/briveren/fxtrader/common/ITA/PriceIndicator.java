/*
 * Base price renderer: computeColumns copies one field of every bar (high, low, an extended value
 * or close, chosen by the series source) into the values vector as Longs, and drawData joins the
 * visible values with line segments. The right axis and the grid share one scaling path.
 * calcLabelInterval derives how many labels fit the height, calcTickStep turns the scale range
 * into a step rounded to fives, and both drawing methods then step down from the maximum.
 * drawLeftAxis stores the series period in displayMode and picks one of three time-axis styles,
 * which read bar times or packed records over the visible index range. Header and value label are
 * suppressed for number formats beginning with Bar, Line, Candle or Close.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.Vector;

/**
 * Indicator that visualizes price inside a chart renderer.
 */
public class PriceIndicator extends ChartRenderer
{
    /**
     * This holds the series period, copied in by drawLeftAxis. When it is 5 or 8, drawTimeLabels
     * considers every bar instead of only five-minute marks.
     */
    protected int displayMode = 0;

    public PriceIndicator() {}
    
	/**
	 * Create a price indicator for the given data series.
	 * 
	 * @param dataSet contains the price data
	 */
	public PriceIndicator(ChartContext context, DataSeries dataSet, Vector settings, Vector columns) 
	{
		super(context, dataSet, settings, columns);
		// The number format starts as the title "Close ", which makes drawHeader and
		// drawValueLabel skip the inherited output for this class itself.
		setFixedScale(true);
		setTitle("Close ");		
		setNumberFormat(getTitle());
        // The scroll offset is the series' decimal count and is passed to formatScaled for every
        // axis label.
        setScrollOffset(dataSet.getDecimals()); 
	}
	
    /**
     * Returns the smallest gap between the overall maximum and any lower value, starting from the
     * full max-min range. With max 120, min 100 and values 120, 118, 105, the result is min(20, 2,
     * 15) = 2. An empty vector returns the range, and an element that is neither Long nor Double
     * reuses the previous value.
     */
    protected long minStep()
    {
    	   Vector v = getValues();
    	   long step = getMax() - getMin();
    	   long y = getMax();
    	   long yNextLevel = 0;
    	   int start = 0;
    	   int end = v.size() - 1;
    	   for (int i = start; i <= end; i++) 
    	   {
    		    if (v.elementAt(i) instanceof Long)
    		       yNextLevel = ((Long) v.elementAt(i)).longValue();
    	       else if (v.elementAt(i) instanceof Double)
    	    	        yNextLevel = ((Double) v.elementAt(i)).longValue();
    	       if (yNextLevel < y) 
    	           step = Math.min(step, y - yNextLevel);
    	   }
        return step;
    }
    
    protected int calcLabelInterval(Graphics g_, int height)
    {
        // One label fits per 35 pixels of height, with a minimum of one: height 300 gives 8, and
        // height 20 gives 0, which becomes 1.
        int labelInterval = (int) ((double) height / 35);
        if (labelInterval == 0) labelInterval = 1;  	   
        return labelInterval;
    }
    
    /**
     * Splits the scale range into labelInterval steps, rounds the result to the nearest multiple
     * of 5 when it is above 1, then doubles it if that brings the pixel distance closer to 40.
     * Range 100 over 8 labels gives 12, which rounds to 10.
     */
    protected long calcTickStep(long minStep, int labelInterval)
    {
        long  tickStep = 1;
    	   long range = (this.getScaleMax() - this.getScaleMin());
        Rectangle bds = getPanel().getBounds(this);
        Rectangle inner = this.getInnerBounds(bds);
    	   int yMax = bds.height; 

    	   double ySize = 0;	      
        int distance = 0;
        
        if (range > labelInterval)
        {
        	   tickStep = range/labelInterval;
        	   // Small steps can round to 0, since 2 / 5 rounds to 0; the guard below resets that
        	   // to 1.
        	   if (tickStep > 1) tickStep = (long)(Math.round((double)tickStep / 5) * 5);
        }
        if (tickStep <= 0) tickStep = 1;

        // double the step if that brings the tick distance closer to 40 pixels
        ySize = (double)yMax * ((double) tickStep / (double) range );
        // ySize is the pixel height of one step over the full bounds height. Height 300, step 10
        // and range 100 give 30 px; doubling to 60 px is 20 away from 40 against 10, so the step
        // stays. At 15 px, 30 px is nearer to 40 and the step doubles.
        if (Math.abs(2d * ySize - 40) < Math.abs(ySize - 40))
        {
        	    distance = 1;
     			    tickStep = tickStep * 2;
        }
        ySize = (double)yMax * ((double) tickStep / (double) range );
        
        return tickStep;    	
    }

    protected int labelWidth(Graphics g_, int scale)
    {
    	   FontMetrics metrics = g_.getFontMetrics(getFont());
    	   // This is the width of the wider of the max and min labels, used to right-align every
    	   // tick label to one edge.
    	   return Math.max(metrics.stringWidth(IndicatorMath.formatScaled(getScaleMax(), scale)), 
    	                   metrics.stringWidth(IndicatorMath.formatScaled(getScaleMin(), scale)));
    }
    
    /**
     * Render labels and scales
     */
    @Override
    public void drawRightAxis(Graphics g_) 
    {
        Vector v = getValues();
        if (v == null) return;
        if (v.isEmpty()) return;
        if (v.size() == 1) return;
        if (getPanel().getFirstVisibleIndex() == getPanel().getHeight2()) return;
        
        Color savedColor = g_.getColor();
        g_.setColor(getTextColor());

        Rectangle bds = getPanel().getBounds(this);
        Rectangle inner = getInnerBounds(bds);
        
        // Do axis calculus (scaling)
        // Show lines every 35 pixels
    	   int labelInterval = calcLabelInterval(g_, inner.height);

        // get steps
    	   long step = minStep();
    	   long tickStep = calcTickStep(step, labelInterval);

        // calculate axis
        FontMetrics metrics = g_.getFontMetrics(getFont());
        int xLabel = bds.x + bds.width;
        int x = xLabel + this.getLabelPadding();
        long max = getScaleMax();
        long min = getScaleMin();
        // With a tick step of 5 or more, the first tick starts at max rounded to the nearest
        // multiple of 5. So 1237 gives 1235, and 1238 gives 1240, slightly above max.
        long y;
        
        // round to nearest 5 value
     		  if (tickStep >= 5) y = (long)(Math.round((double)max / 5) * 5);
     		  else y = max;

        int scale = this.getScrollOffset();
        int width = this.labelWidth(g_, scale);
     
        int y0 = -1;
        long firstValue = getFirstValue();
        // y0 is the pixel row of the first value. It stays -1 when that value is not positive,
        // which turns off the overlap test below.
        if (firstValue > 0) y0 = scaledValueToY(inner, firstValue, max, min);
        int y0Centering = (metrics.getAscent() - metrics.getDescent())/2;
        
     		  // This guard keeps the loop finite, because subtracting a non-positive step would
     		  // never take y below min.
     		  if (tickStep > 0)
     		  for (; y >= min; y = y - tickStep)
     		  {
     		  	 int yValue = scaledValueToY(inner, y, max, min);
     		  	 // A tick is skipped when its label band of plus or minus y0Centering overlaps the
     		  	 // first value's band widened by one pixel. With y0 at 100 and centering 5, ticks
     		  	 // from row 89 to 111 are dropped.
     		  	 boolean draw = true;
     		  	 // check if there is overlap with the first value
     		  	 if ((y0 > 0) && ((((yValue + y0Centering) >= (y0 - y0Centering - 1)) && ((yValue - y0Centering) <= (y0 + y0Centering + 1)))))
     		  	 {
     		  	    draw = false;
     			    }
     			    
              if (draw)  
              {
                 g_.drawLine(xLabel, yValue, x, yValue); 
                 String yNextLevelStr = IndicatorMath.formatScaled(y, scale);
                 
                 g_.drawString(yNextLevelStr,
                               x + this.getLabelSpacing() + width - metrics.stringWidth(yNextLevelStr), 
                               yValue + (metrics.getAscent() - metrics.getDescent())/2);
              }
            }

        g_.setColor(savedColor);
    }

    
    /**
     * Draw time axis
     * 
     * @param g_ - Graphics
     */
    protected void drawTimeAxis(Graphics g_) 
    {
        // Marks bars where the record's firstByte1 field changes, scanning from the first visible
        // index. Each change gets its tick at the last bar before it.
        if (g_ == null)  return;
        DataSeries dataSet = getDataSet();
        if (dataSet == null) return;
      
        Rectangle bds = getPanel().getBounds(this);
        Rectangle inner = this.getPanel().getInnerBounds(this);
          
        FontMetrics m = g_.getFontMetrics(getFont());
        // The sample text width is the minimum horizontal gap for a labelled tick; closer changes
        // get only a one-pixel stub.
        int zHeight = m.stringWidth(getSampleText());
        // y is the top of the inner area, yNextLevel the tick end after the value padding, and x
        // holds the baseline row of the labels.
        int y = inner.y;
        int yNextLevel = y + this.getValuePadding();
        int x = yNextLevel + this.getValueSpacing() + m.getAscent();
        // get start and end 
        int start = getPanel().getFirstVisibleIndex();
        int end = getPanel().getHeight2();
        int endIdx = this.computeEndIndex();
        
        // get valueset
        PackedRecord r = dataSet.getRecord(start); 
        if (r == null)
        {
     	      // With no record at the start index, the axis is skipped after logging to standard
     	      // output.
     	      System.out.println("datarecord is null! startIndex: " + start);
            return;
        }
        long lastField = r.firstByte1;
        long currentField = lastField;
        long currentFieldUpperWord = r.firstUpperWord;
        int startIndex = start; 
        int endIndex = end;
        int idx = startIndex;

        // get the starting bar of the loaded array
        while (lastField == currentField)        
        {       	         
		       // Advances until firstByte1 differs from the start record's value. If the end index
		       // is passed first, idx falls back to start + 1, so the first tick lands on the
		       // start bar.
		       idx++;
		       
            // none found: fall back to the bar after the start
            if (idx > endIndex)
            {
                idx = startIndex + 1;
                break;
            }

            r = dataSet.getRecord(idx); 
            currentField = r.firstByte1;
	       }
        
        // draw line and label of the starting bar
        int xValue = indexToX(idx - 1, bds, startIndex, endIndex);
        g_.drawLine(xValue, y, xValue, yNextLevel);
        int xPrev = xValue;
        String s = Long.toString(lastField);
        int xHalfWidth = m.stringWidth(s) / 2;
        // The first label joins the start record's firstByte1 and firstUpperWord with "/". It is
        // centred on the width of the first part only, so the suffix runs to the right.
        g_.drawString(s + "/" + Long.toString(currentFieldUpperWord), xValue - xHalfWidth, x);
        

        lastField = currentField;
        // Each bar is compared with the field of the previous change, so a run of equal fields
        // yields a single tick.
        for (int i = idx + 1; i <= endIdx; i++)
        {
        	    r = dataSet.getRecord(i);
        	    currentField = r.firstByte1;
        	    currentFieldUpperWord = r.firstUpperWord;
        	
        	    if (lastField != currentField)
        	    {
                xValue = indexToX(i - 1, bds, startIndex, endIndex);
                // A change gets a full tick and label only when xPrev - xValue exceeds zHeight;
                // otherwise a one-pixel stub marks it.
                if ((xPrev - xValue) > zHeight)
                {
                	g_.drawLine(xValue, y, xValue, yNextLevel);
                  xPrev = xValue;
                  s = Long.toString(lastField);
                  g_.drawString(s, xValue - m.stringWidth(s) / 2, x);
                }
                else 
                   g_.drawLine(xValue, y, xValue, y + 1);

                lastField = currentField;
        	    }
        }
    }       
    
    /**
     * Walks the visible bars from the first visible index to computeEndIndex() and draws hour and
     * minute labels. It considers only bars whose minute is a multiple of 5, or every bar when
     * displayMode is 5 or 8.
     */
    public void drawTimeLabels(Graphics g_)
    {
        Vector data = this.getDataSet().getBars();
        if (data == null) return;
        if (data.isEmpty()) return;   
        
        Rectangle bds = getInnerBounds(getPanel().getBounds(this));
        Rectangle inner = this.getPanel().getInnerBounds(this);
        Font saveFont = g_.getFont();
        Font font = getFont();
        FontMetrics m = g_.getFontMetrics(font);
        g_.setFont(font);
        // The width of "00:00" serves as the label width in the space check.
        int zHeight = m.stringWidth("00:00");

        // get start and end index
       int xLabel = getPanel().getFirstVisibleIndex();
       int x = computeEndIndex();

       int y = inner.y;
       int yTicks = y + this.getValuePadding();
       // xPrev starts at the right edge of the inner area and then holds the x of the last drawn
       // label.
       Integer xPrev = new Integer(inner.x + inner.width);

       // get dateline meta data
       int hour;
       int minute = 0;
       long currentTime;
       int xValue = 0;
       for (int i = xLabel; i <= x; i++)
       {
    	    currentTime = ((Bar) data.elementAt(i)).time;
    	    hour = IndicatorMath.getHours(currentTime);
    	    minute = IndicatorMath.getMinutes(currentTime);
    	
    	    if ((minute % 5 == 0) || (displayMode == 5) || (displayMode == 8))
    	    {
    		      // A label is drawn only if its x lies right of the left edge and x plus the
    		      // label width plus four value spacings stays left of xPrev. With width 30 and
    		      // spacing 2, a label at 100 needs xPrev above 138.
    		      xValue = indexToX(i, bds, xLabel, x);      
    		  
    		      // display and check if there is enough space
    		      if ((xValue > bds.x) & ((xValue + zHeight + (4 * this.getValueSpacing())) < xPrev.intValue()))
    		      {
    			       g_.drawLine(xValue, y,  xValue, yTicks);
    			       xPrev = new Integer(xValue);
    			       g_.drawString(IndicatorMath.formatTime(hour, minute), 
    			                     xPrev.intValue(), yTicks + this.getValueSpacing() + m.getAscent());
   		    	} 
   	    }
    }
    // Restores the caller's font, which was changed at the top.
    g_.setFont(saveFont);
    }       
    
    /**
     * Draws one tick and time label for the bar at computeEndIndex(); the text starts at the tick
     * instead of being centred on it.
     */
    public void drawSingleTimeLabel(Graphics g_)
    {
       Vector data = this.getDataSet().getBars();
       if (data == null) return;
       if (data.isEmpty()) return;   
        
       Rectangle bds = getInnerBounds(getPanel().getBounds(this));
       Rectangle inner = this.getPanel().getInnerBounds(this);
       Font saveFont = g_.getFont();
       Font font = getFont();
       FontMetrics m = g_.getFontMetrics(font);
       g_.setFont(font);
       int zHeight = m.stringWidth("00:00");
     
       int x = getPanel().getFirstVisibleIndex();
       // Here x holds the first visible index and y the end index; both are passed to indexToX as
       // the mapping range.
       int y = computeEndIndex();

       int yVal = inner.y;
       int yTicks = yVal + this.getValuePadding();
       Integer xPrev = new Integer(inner.x + inner.width);

       // get dateline meta data
       int hour;
       int minute = 0;
       long currentTime;
       int xValue = 0;
    
    	 currentTime = ((Bar) data.elementAt(y)).time;
        hour = IndicatorMath.getHours(currentTime);
        minute = IndicatorMath.getMinutes(currentTime);
    	
    	 xValue = indexToX(y, bds, x, y);
	    g_.drawLine(xValue, yVal, xValue, yTicks);
		 g_.drawString(IndicatorMath.formatTime(hour, minute), xValue, yTicks + this.getValueSpacing() + m.getAscent());
	    
		 g_.setFont(saveFont);
    }       
       

    @Override
    public void drawLeftAxis(Graphics g_) 
    {
    	 DataSeries dataSet = getDataSet();
       if (dataSet == null) return;
       if (dataSet.getBars() == null) return;
       if (dataSet.getBars().isEmpty()) return;   
       Color savedColor = g_.getColor();
       g_.setColor(getTextColor());
       
    	   // The period is stored in displayMode before dispatch. Periods 1 to 3 draw record-based
    	   // axes, 4, 5, 6 and 8 draw minute labels, 7 draws a single label, and any other period
    	   // draws nothing.
    	   switch (displayMode = dataSet.getPeriod())
       {
    	    case 1: 
    		      drawTimeAxis(g_);
    		      break;
    	    case 2: 
    		      drawTimeAxis(g_);
    		      break;
    	    case 3: 
    		      drawTimeAxis(g_);
    		      break;

    	    case 4: 
    		      drawTimeLabels(g_);
    		      break;
    		    
    	    case 5: 
    		      drawTimeLabels(g_);
    		      break;

    	    case 6: 
    		      drawTimeLabels(g_);
    		      break;

    	    case 7: 
		          drawSingleTimeLabel(g_);
		          break;

    	    case 8: 
    		      drawTimeLabels(g_);
    		      break;
     }
    	   
     g_.setColor(savedColor);        

    }
    
    @Override
    public void drawGridLines(Graphics g_)
    {
	    Vector v = getValues();
        if (v == null) return;
        if (v.isEmpty()) return;
        if (v.size() == 1) return;
        if (getPanel().getFirstVisibleIndex() == getPanel().getHeight2()) return;
        
        Color savedColor = g_.getColor();
        
        // Grid lines sit at the same tick positions as drawRightAxis, drawn dashed in the panel
        // background colour.
        g_.setColor(getPanelBackground());

        Rectangle bds = getPanel().getBounds(this);
        Rectangle inner = getInnerBounds(bds);
        
        // Do axis calculus (scaling)
        // Show lines every 35 pixels
    	   int labelInterval = calcLabelInterval(g_, inner.height);

        // get steps
    	   long step = minStep();
        long max = getScaleMax();
        long min = getScaleMin();
    	   long tickStep = calcTickStep(step, labelInterval);

        // calculate axis
        int xLabel = bds.x;
        int x = bds.x + bds.width;
        long y;
        long lastYLevel = 0;
        
        // round to nearest 5 value
     		  if (tickStep >= 5) y = (long)(Math.round((double)max / 5) * 5);
     		  else y = max;

        // g_ must be a Graphics2D, or this cast throws ClassCastException.
        Graphics2D g2d = (Graphics2D)g_;
        // The dash pattern is 3 units drawn, then 4 units skipped.
        float[] dash1 = {3f, 4f};
        g2d.setStroke(new BasicStroke(0.1f, BasicStroke.CAP_BUTT,
                                      BasicStroke.JOIN_ROUND, 10.0f, dash1, 0f));
     	  if (tickStep > 0)
 		  for (; y >= min; y = y - tickStep)
 		  {
         lastYLevel = y;
         int yVal = scaledValueToY(inner, lastYLevel, max, min);
         Line2D line = new Line2D.Double((double)xLabel, (double)yVal, (double)x, (double)yVal); 
         g2d.draw(line);
      }
    
        // A stroke stays set on the Graphics object, so it is reset to a solid width-1 stroke for
        // later drawing.
        g2d.setStroke(new BasicStroke(1f));

        g_.setColor(savedColor);
    }
    
    @Override
    public void drawData(Graphics g_)
    {
         Vector v = getValues();
       if (v == null) return;
       if (v.isEmpty()) return;
       // At least two values are needed to form one segment.
       if (v.size() == 1) return;
       
       Color savedColor = g_.getColor();
       g_.setColor(getTextColor());

       Rectangle bds = getInnerBounds(getPanel().getBounds(this));

       int start = getPanel().getFirstVisibleIndex();

       int end = getPanel().getHeight2();
       int endIdx = this.computeEndIndex();
       
       // A first index beyond the data draws nothing, and -1 is treated as 0.
       if (start >= v.size()) return; 
       if (start == -1) start = 0;

       // The values must be Longs, as computeColumns stores them.
       long currentValue = ((Long) v.elementAt(start)).longValue();  
       long nextValue = currentValue;  
       
       int xPrev = indexToX(start, bds, start, end);
       int currentY = valueToY(bds, currentValue);
       int yAfter = currentY;
         
       int xValue = 0;

       // Each segment runs from the previous point to the next, so the loop carries the last x and
       // y forward up to computeEndIndex().
       for (int j = start + 1; j <= endIdx; j++)
       {
    	   nextValue = ((Long) v.elementAt(j)).longValue();  
    	   xValue = indexToX(j, bds, start, end);

    	   yAfter = valueToY(bds, nextValue);
    	   g_.drawLine(xPrev, currentY, xValue, yAfter);
    	
    	   // prepare for next tick
    	   xPrev = xValue;
    	   currentY = yAfter;

       } 
       
       g_.setColor(savedColor);        
        
    }
    
    @Override
    public void computeColumns()
    {
        DataSeries dataSet = getDataSet();
        if (dataSet == null) return;
        Vector data = dataSet.getBars();
        
        // values is replaced with one entry per bar.
        values = new Vector(data.size());
        Vector settings = getSettings();
        
        // The only setting read here is position 0, which must hold the line Color.
        if (settings != null)        
            setTextColor((Color) settings.elementAt(0));
        
      	// The decimal count is read again on every recompute.
      	setScrollOffset(dataSet.getDecimals());
        setNumberFormat(getTitle());
        
    	   // getSource selects the field: 7 high, 8 low, 255 the value of an ExtendedBar, anything
    	   // else close. The bars must be of the matching class or the cast throws.
    	   switch (dataSet.getSource())
        {
            case 7: 
            	for (int i = 0; i < data.size(); i++) 
                values.addElement(new Long((long) ((Bar) data.elementAt(i)).high));
            	break;
        	
        	case 8: 
        		for (int i = 0; i < data.size(); i++) 
                    values.addElement(new Long((long) ((Bar) data.elementAt(i)).low));
            	break;
     
        	case 255: 
        		for (int i = 0; i < data.size(); i++) 
                    values.addElement(new Long((long) ((ExtendedBar) data.elementAt(i)).value));
            	break;
         
            default:
            	for (int i = 0; i < data.size(); i++) 
            		values.addElement(new Long((long)((Bar) data.elementAt(i)).close));
        }  

    }

    @Override
    protected void drawValueLabel(Graphics g_, int v)
    {
        if ((getValues() != null) && (getValues().size() > 0))
        {
            String format = getNumberFormat();
            // String.matches must match the whole format, so these patterns mean "starts with".
            // "Close " is skipped, while formats such as "SD - 14" reach the inherited label.
            if (!(format.matches("Bar.*") || (format.matches("Line.*") 
                || (format.matches("Candle.*") || (format.matches("Close.*")))
                )))
                super.drawValueLabel(g_, v);
            }
    }	

    @Override
    protected void drawHeader(Graphics g_)
    {
        if ((getValues() != null) && (getValues().size() > 0))
        {
            String format = getNumberFormat();
            // This applies the same prefix test as drawValueLabel, to the header.
            if (!(format.matches("Bar.*") || (format.matches("Line.*") 
                || (format.matches("Candle.*") || (format.matches("Close.*")))
                )))
                super.drawHeader(g_);
            
        }
    } 
    
}
