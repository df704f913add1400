/*
 * Computes a running total of each bar's close location value multiplied by its volume, taken from
 * the shared data series. The result is drawn with the axis and grid cut down to two reference
 * levels, the scale maximum and zero. computeColumns fills values, and both drawing methods return
 * without drawing while values is null or empty.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class LevelIndicator extends PriceIndicator {
    
    /**
     * The scale is not fixed, and the title set here also feeds setNumberFormat in computeColumns.
     */
    public LevelIndicator(ChartContext context,DataSeries dataSeries, Vector settings, Vector colors) {
        super(context,dataSeries, settings, colors);
        setFixedScale(false);
        setTitle("ACD");
        setScrollOffset(0);
    }

    @Override
    public void drawRightAxis(Graphics gc) {
        Vector v = getValues();
        if (v == null)
            return;
        if(v.isEmpty())
            return;   

        Color oldColor = gc.getColor();
        gc.setColor(getTextColor());
        Rectangle bounds = getPanel().getBounds(this);
        Rectangle rightBounds = getInnerBounds(bounds);
        FontMetrics metrics = gc.getFontMetrics(getFont());

        // Ticks run from the plot's right edge outward by the label padding, and labels start one
        // spacing beyond the tick.
        int x1 = bounds.x + bounds.width;
        int x2 = x1 + getLabelPadding();
        
        long max = getScaleMax();
        int y = valueToY(rightBounds,max); // paint maximum value
        gc.drawLine(x1, y, x2, y);
        String nberstr = IndicatorMath.formatAbbreviated(max);
        gc.drawString(nberstr,x2 + getLabelSpacing(), y + (metrics.getAscent() - metrics.getDescent()) / 2);
        int h = metrics.stringWidth(nberstr);        
        
        long zero = 0; // paint zero
        y = valueToY(rightBounds,zero);
        gc.drawLine(x1, y, x2, y);
        nberstr = IndicatorMath.formatAbbreviated(zero);
        // Shifts the zero label right by the max label's width minus its own, right-aligning the
        // two labels. For example, a max label 30 px wide and a zero label 6 px wide shifts zero
        // by 24 px.
        gc.drawString(nberstr,x2 + getLabelSpacing()+h-metrics.stringWidth(nberstr), y + (metrics.getAscent() - metrics.getDescent()) / 2);
        
        gc.setColor(oldColor);        
    }

    @Override
    public void drawGridLines(Graphics gc) {
        Vector v = getValues();
        if (v == null)
            return;
        if(v.isEmpty())
            return;   

        Color oldColor = gc.getColor();
        gc.setColor(getTextColor().darker().darker());
        Rectangle bounds = getPanel().getBounds(this);
        Rectangle rightBounds = getInnerBounds(bounds);
        int x1 = bounds.x;
        int x2 = bounds.x + bounds.width;
        
        int y = valueToY(rightBounds, getScaleMax());            
        gc.drawLine(x1, y, x2, y);
        
        y = valueToY(rightBounds, 0L);            
        gc.drawLine(x1, y, x2, y);
        
        gc.setColor(oldColor);        
    }
         
   @Override
   public void computeColumns() {
       DataSeries dataSet = getDataSet();
       if (dataSet == null)
           return;
       Vector v = dataSet.getBars();
       values = new Vector(v.size());
       Vector settings = getSettings();
       if (settings != null) // colors
           setTextColor((Color) settings.elementAt(0));
       
       setNumberFormat(getTitle());

       // Only data types 1 and 2 fill values; any other type leaves it empty, so nothing is drawn.
       int type = dataSet.getDataType();
       long max = Long.MIN_VALUE;
       long min = Long.MAX_VALUE;
       double accumulated = 0;
       double startAcc = 0;
       double acc = 0;
       switch (type) {
       case 1:
       case 2:
           // accumulate close location value times volume, newest bar first
           for (int i = v.size() - 1; i >= 0; i--) {
               long close = ((Bar) v.elementAt(i)).close;
               long high = ((Bar) v.elementAt(i)).high;
               long low = ((Bar) v.elementAt(i)).low;
               long volume = ((Bar) v.elementAt(i)).volume;
               // Equal high and low would divide by zero, so such a bar adds nothing to the total.
               if (high == low)
                   acc = 0;
               else
                   acc = (double)(close - low - (high - close))/(high - low);
               // acc ranges from -1 (close at low) to 1 (close at high). For example, low 10, high
               // 14 and close 13 give (3 - 1) / 4 = 0.5, which with volume 200 adds 100.
               accumulated += acc * volume;
               // Inserting at index 0 while walking backward keeps values in bar order, with index
               // i holding the sum over bars i through the last. Each stored entry is truncated to
               // long, but the running total stays a double.
               values.insertElementAt(new Long((long)accumulated), 0);               
               if (min > (long)accumulated)
                   min = (long)accumulated;
               if (max < (long)accumulated)
                   max = (long)accumulated;
           }
           break;
       default:
           break;
       }
   }      
    
    
}
