package com.briveren.fxtrader.common.ITA;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Vector;

public class WilliamsRIndicator extends PriceIndicator
{	
	public WilliamsRIndicator(ChartContext context, DataSeries dataSet, Vector settings1, Vector settings2)
	{
		super(context, dataSet, settings1, settings2);
		
		setFixedScale(false);
		setTitle("WR ");
 		setScrollOffset(2);
	}

	@Override
	public void drawRightAxis(Graphics g)
	{	
		Vector d = getValues(); if(d == null) return; if(d.isEmpty()) return;
		Color color = g.getColor();
		g.setColor(getTextColor());

		// get the outer panel rectangle
		Rectangle outer = getPanel().getBounds(this);

		// get the inner panel rectangle
		Rectangle inner = getInnerBounds(outer);

		// get current font metrics
		Font font = getFont();
		FontMetrics metrics = g.getFontMetrics(font);

		int p = (outer.x + outer.width) + getLabelPadding();
		long v;
		int y;
		String s;
		int x;

		// calculate and draw minimum scale value on right axis
		v = getScaleMin();
		y = valueToY(inner, v);
		g.drawLine((outer.x + outer.width), y, p, y);		
		s = IndicatorMath.formatScaled(v, getScrollOffset());
 		int x1 = metrics.stringWidth(s);
		x =	p + getLabelSpacing() + x1 - metrics.stringWidth(s);
		int maxStartScaleY = y + (metrics.getAscent() - metrics.getDescent()) / 2;
		g.drawString(s, x, maxStartScaleY);

		// calculate and draw maximum scale value on right axis
		v = getScaleMax();
		y = valueToY(inner, v);
		g.drawLine((outer.x + outer.width), y, p, y);		
		s = IndicatorMath.formatScaled(v, getScrollOffset());
		x =	p + getLabelSpacing() + x1 - metrics.stringWidth(s);
		int endScaleY = y + (metrics.getAscent() - metrics.getDescent()) / 2;
		g.drawString(s, x, endScaleY);

		// is there more room for a middle value?
		if(v > getScaleMin())
		{
			// calculate and draw middle scale value on right axis
			v = (v + getScaleMin()) / 2;
			y = valueToY(inner, v);
			g.drawLine((outer.x + outer.width), y, p, y);		
			if((y + (metrics.getAscent() - metrics.getDescent()) / 2) > endScaleY)
			{
				s = IndicatorMath.formatScaled(v, getScrollOffset());
				x =	p + getLabelSpacing() + x1 - metrics.stringWidth(s);
				y += (metrics.getAscent() - metrics.getDescent()) / 2;
				g.drawString(s, x, y);
			}
		}

		// restore color
		g.setColor(color);
	}
	
	@Override
	public void drawGridLines(Graphics g)
	{	
		Vector d = getValues(); if(d == null) return; if(d.isEmpty()) return;
		Graphics2D g2 = (Graphics2D) g;
		Color color = g.getColor();
		Stroke stroke = g2.getStroke();
		g.setColor(getPanelBackground());
		g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10, new float[] { 4, 1 }, 0));

		// get the outer panel rectangle
		Rectangle outer = getPanel().getBounds(this);

		// get the inner panel rectangle
		Rectangle inner = getInnerBounds(outer);

		int startx = outer.x;
		int endx   = outer.x + outer.width;
		int y;
		long v;
		long max;

		// draw grid line for maximum scale value
		max = getScaleMax();
		y = valueToY(inner, max);
		g.drawLine(startx, y, endx, y);

		// draw grid line for minimum scale value
		v = getScaleMin();
		y = valueToY(inner, v);
		g.drawLine(startx, y, endx, y);

		// is there more room for a middle value?
		if(max > v)
		{
			// draw grid line for middle scale value
			v = (max + v) / 2;
			y = valueToY(inner, v);
			g.drawLine(startx, y, endx, y);		
		}

		// restore stroke and color
		g2.setStroke(stroke);
		g.setColor(color);
	}
	
	@Override
	public void computeColumns() {
	         int period = 0;
	         DataSeries dataSet = getDataSet();
           if (dataSet==null)
               return;
                  
           Vector columns = dataSet.getBars();
           if (columns.isEmpty()) 
              return;
	    
		//---------------------------------------------------------
		// extract period from Settings			
		Vector settings = getSettings();
		if(settings != null)
		{
			setTextColor((Color) settings.elementAt(1));
			period = ((Integer) settings.elementAt(0)).intValue();
		}
					
		setNumberFormat(getTitle() + " - " + (new Integer(period)).toString());
		//---------------------------------------------------------

		if (getSettings() != null) setTextColor((Color) ((Vector) getSettings()).elementAt(1));
		if (columns.size()==0)
       			return;
		
		values = new Vector();
    
		switch (dataSet.getDataType()) {
		    case 1:
		    case 2:
		    case 3:
		    case 4:
		        for (int column = 0; column < columns.size()-period; column++) {
			    double curr = ((Bar)columns.elementAt(column)).close;
			    double h = ((Bar)columns.elementAt(column)).high;
			    double l = ((Bar)columns.elementAt(column)).low;
							
				   for (int i=column+1; i< column+period+1 ;++i) {
				       if (((Bar)columns.elementAt(i)).high > h) h = ((Bar)columns.elementAt(i)).high; 
				       if (((Bar)columns.elementAt(i)).low < l) l =	((Bar)columns .elementAt(i)).low; 							
				   }

				   if ((h-l)==0) { values.addElement(new Long(0)); continue; }
				   values.addElement(new Long((long)(-1 * 100 *100D * ((h - curr) / (h - l)))));
			  }
			  break;
		    default: new Error("WR - Invalid data type for dataSet");
		}
	}
}
