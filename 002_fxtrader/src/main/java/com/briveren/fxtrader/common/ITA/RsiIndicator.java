package com.briveren.fxtrader.common.ITA;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Vector;

public class RsiIndicator extends PriceIndicator {

    private int upper = 0;
    private int lower = 0;
    
    public RsiIndicator(ChartContext context, DataSeries source, Vector abbrevInfo, Vector lineInfo) {
		super(context, source, abbrevInfo, lineInfo);
		setFixedScale(false); // scale same as data series
		setTitle("RSI "); // title for indicator
		setScrollOffset(2); // set 2 digits right of decimal	
	}

	
    ////////////////////////////////////////////////////////////////
	// Draws the right axis for this object
	// Argument: g is the graphics object
	// Methods used as callback
	// Called when paint occurs on associated ChartPanel
	////
	@Override
	public void drawRightAxis(Graphics g){
		// Return if data is not valid
		Vector values = getValues();
		if(values == null)return;
		if(values.isEmpty())return;
		
		// Temporarily store old color
		Color oldColor = g.getColor();

		g.setColor(getTextColor()); // Set to text color

		// Get the inner bounds of the indicator
		Rectangle panelBounds = getPanel().getBounds(this);
		Rectangle innerBounds = getInnerBounds(panelBounds);

		// Get the font metrics and draw parameters
		FontMetrics fontMetrics = g.getFontMetrics(getFont());
		// Define variables for drawing label and string
		long val =0;
		int x = 0, y = 0;
        String label = null;
		// Shared variables for drawing label and string
		int lowerLabelX = 0,higherLabelX = 0;
		int labelY = 0;
		int higherLabelY = 0;
		int labelWidth = 0;
		int borderX = panelBounds.x + panelBounds.width;
		int lineEndX = borderX + getLabelPadding();
		long min = getScaleMin();  //  Min in terms of scrolloffset
		long clampVal = 0;
		
		// Draw the lower axis label
		x = lineEndX;
		y = valueToY(innerBounds, min);
		g.drawLine(borderX, y, lineEndX, y);
		label = IndicatorMath.formatScaled(min, getScrollOffset());
		labelWidth = fontMetrics.stringWidth(label);
		lowerLabelX = x + getLabelSpacing() + labelWidth - fontMetrics.stringWidth(label);
		labelY = y + (fontMetrics.getAscent() - fontMetrics.getDescent())/2;
		g.drawString(label, lowerLabelX, labelY);

		// Draw the higher axis label
		long max = getScaleMax();
		y = valueToY(innerBounds, max);
		g.drawLine(borderX, y, lineEndX, y);
		label = IndicatorMath.formatScaled(max, getScrollOffset());
		higherLabelX = x + getLabelSpacing() + labelWidth - fontMetrics.stringWidth(label);
		labelY = y + (fontMetrics.getAscent() - fontMetrics.getDescent())/2;
		higherLabelY = labelY;
		g.drawString(label, higherLabelX, labelY);

		// Draw the middle line, if appropriate
		if(max>min){
			val = (max+min)/2;
			y = valueToY(innerBounds, val);
			g.drawLine(borderX, y, lineEndX, y);
			// Draw string
			labelY = y + (fontMetrics.getAscent() - fontMetrics.getDescent())/2;
			if(labelY > higherLabelY){ // Only draw string if below the higher label
				label = IndicatorMath.formatScaled(val, getScrollOffset());
				higherLabelX = x + getLabelSpacing() + labelWidth - fontMetrics.stringWidth(label);
				labelY = y + (fontMetrics.getAscent() - fontMetrics.getDescent())/2;
				g.drawString(label, higherLabelX, labelY);
			}
				
			if(upper > 0 && upper > min && upper<max){
				clampVal = upper;
				labelY = valueToY(innerBounds, (long)clampVal)+ (fontMetrics.getAscent() - fontMetrics.getDescent())/2;
				if(labelY > higherLabelY) // Only draw string if below the higher label		
					g.drawString(IndicatorMath.formatScaled(clampVal , getScrollOffset()),higherLabelX,labelY);
			}	
			if(lower > 0 && lower > min && lower <max)
			{
				clampVal = lower;
				labelY = valueToY(innerBounds, (long)clampVal)+ (fontMetrics.getAscent() - fontMetrics.getDescent())/2;
				if(labelY > higherLabelY) // Only draw string if below the higher label		
					g.drawString(IndicatorMath.formatScaled(clampVal , getScrollOffset()),higherLabelX,labelY);
			}		
		}			
		// Restore the color
		g.setColor(oldColor);
	
	}
	 ////////////////////////////////////////////////////////////////
	// Draws the grid lines for this object
	// Argument: g is the graphics object
	// Methods used as callback
	// Called when paint occurs on associated ChartPanel
	////
	@Override
	public void drawGridLines(Graphics g){
		Vector values = getValues();
		// Return if data is not valid
		if(values == null)return;
		if(values.isEmpty())return;

		// Temporarily store old color
		Graphics2D g2 = (Graphics2D)g;
		Color oldColor = g.getColor();
		Stroke oldStroke = g2.getStroke();

		g2.setStroke(
      	new BasicStroke(1.0f,
            			BasicStroke.CAP_BUTT,
            			BasicStroke.JOIN_ROUND,
            			10.0f,
            			new float[] {4.0f, 1.0f},
            			0.0f));
        
		g.setColor(getPanelBackground()); // Set to panel background color


		// Get the inner bounds of the indicator
		Rectangle panelBounds = getPanel().getBounds(this);
		Rectangle innerBounds = getInnerBounds(panelBounds);

		// Draw the grid lines
		int y=0;
		int x1 = panelBounds.x;
		int x2 = panelBounds.x + panelBounds.width;
		long max = getScaleMax();
		y =valueToY(innerBounds, max);
		g.drawLine(x1, y, x2, y);
		long min = getScaleMin();
		y = valueToY(innerBounds, min);
		g.drawLine(x1, y, x2, y);
		long val=0;
		if(max>min){
			val = (max+min)/2;
			y = valueToY(innerBounds, val);
			g.drawLine(x1, y, x2, y);
		}	
		int clampVal = 0;	
		if(upper > 0 && upper > min && upper<max){
			clampVal = upper;
			y = valueToY(innerBounds, clampVal);
			g.drawLine(x1,y,x2,y);
		}
		if(lower > 0 && lower > min && lower<max){
			clampVal = lower;
			y = valueToY(innerBounds, clampVal);
			g.drawLine(x1,y,x2,y);
		}

		// Restore the stroke & color
		g2.setStroke(oldStroke);
		g.setColor(oldColor);
	}
    
    ////////////////////////////////////////////////////////////////
	// Returns the value of the indicator at a given index
	// Argument: index is the index in the data set
	// Returns: the string representation of the value
	//          If index is invalid, returns empty string
	////
	@Override
	public String formatValueAt(int index) {
		// Initialize string
		String result = new String();
		
		// Return empty if values are nonexistent
		Vector values = getValues();
		if(values == null)
			return result;
		
		// Return empty if values are empty
		if(values.isEmpty())
			return result;
		
		// Return empty if index is invalid
		if(index < 0 | index >= values.size())
			return result;
		
		// Append the value
		long value = 0;
		if(values.elementAt(index) instanceof Long)
			value = ((Long)values.elementAt(index)).longValue();		
		else if(values.elementAt(index) instanceof Double)
			value = ((Double)values.elementAt(index)).longValue();
		int roundOffset = getScrollOffset();
		result += IndicatorMath.formatScaled(value, roundOffset);
		
		// Return the value
		return result;
	}  
	@Override
    public void computeColumns(){
		int dataSetType;
		DataSeries ds;
		Vector data;
		
		double rsi;
		
		int N = 0;
		
		Vector gains = new Vector();
		Vector losses = new Vector();		
		
		ds = getDataSet();
		
		if(ds == null)
			return;
		
		setScrollOffset(2);
		data = ds.getBars();
		
		if(data.isEmpty())
			return;
		 		
		Vector settings = getSettings();
		
		Color mainColor = Color.black;		
		if(settings != null){
			N = (Integer)settings.elementAt(0);
			mainColor = (Color)settings.elementAt(1);
			upper = ((Integer)settings.elementAt(2)).intValue()*100;
			lower = ((Integer)settings.elementAt(3)).intValue()*100;
		}
		
		setNumberFormat(getTitle() + " - " + (new Integer(N)).toString());
		this.setTextColor(mainColor);	
		// No data - no display
		if (data.size()==0)
			return;
		
		values = new Vector();	
		dataSetType = ds.getDataType();		
		
		switch(dataSetType){
			case 7:{					
				double open;
				
				double tempGains;
				double tempLoss;
				
				for(int i=0;i<data.size()-1;i++){									
					open = ((Bar)data.elementAt(i)).type7Value;					
					tempGains = open - (((Bar)data.elementAt(i+1)).type7Value );						
					if (tempGains < 0)
						tempGains = 0;
					tempLoss = ((Bar)data.elementAt(i+1)).type7Value - open;
					if (tempLoss < 0)
						tempLoss =0;	
					
					gains.addElement(new Long(((long)tempGains)));					
					losses.addElement(new Long((long)tempLoss));
		
				}	
				
				Vector avgGainVector = IndicatorMath.seededExpAverageLongs(gains, N);
				Vector avgLossVector = IndicatorMath.seededExpAverageLongs(losses, N);
				
				for (int i=0;i<avgGainVector.size();i++){
					if(((Long)avgGainVector.elementAt(i)).doubleValue()==0 && ((Long)avgLossVector.elementAt(i)).doubleValue()==0){
						values.addElement(new Long((long)(Math.pow(10.0,getScrollOffset()))*50));
					}else{	
						rsi = 100 * Math.pow(10.0,getScrollOffset())*((Long)avgGainVector.elementAt(i)).doubleValue()/(((Long)avgGainVector.elementAt(i)).doubleValue()+((Long)avgLossVector.elementAt(i)).doubleValue());						
						values.addElement(new Long((long)rsi));
					}
				}
						
				break;
			}				
			case 8:{					
				double close;
				
				double tempGains;
				double tempLoss;
				
				for(int i=0;i<data.size()-1;i++){									
					close = ((Bar)data.elementAt(i)).type8Value;					
					tempGains = close - (((Bar)data.elementAt(i+1)).type8Value );						
					if (tempGains < 0)
						tempGains = 0;
					tempLoss = ((Bar)data.elementAt(i+1)).type8Value  - close;
					if (tempLoss < 0)
						tempLoss =0;	
					
					gains.addElement(new Long(((long)tempGains)));					
					losses.addElement(new Long((long)tempLoss));
		
				}	
				
				Vector avgGainVector = IndicatorMath.seededExpAverageLongs(gains, N);
				Vector avgLossVector = IndicatorMath.seededExpAverageLongs(losses, N);
				
				for (int i=0;i<avgGainVector.size();i++){
					if(((Long)avgGainVector.elementAt(i)).doubleValue()==0 && ((Long)avgLossVector.elementAt(i)).doubleValue()==0){
						values.addElement(new Long((long)(Math.pow(10.0,getScrollOffset()))*50));
					}else{	
						rsi = 100 * Math.pow(10.0,getScrollOffset())*((Long)avgGainVector.elementAt(i)).doubleValue()/(((Long)avgGainVector.elementAt(i)).doubleValue()+((Long)avgLossVector.elementAt(i)).doubleValue());						
						values.addElement(new Long((long)rsi));
					}
				}
						
				break;
			}			
			case 255:{					
				double close;
				
				double tempGains;
				double tempLoss;
				
				for(int i=0;i<data.size()-1;i++){									
					close = ((ExtendedBar)data.elementAt(i)).value;					
					tempGains = close - (((ExtendedBar)data.elementAt(i+1)).value );						
					if (tempGains < 0)
						tempGains = 0;
					tempLoss = ((ExtendedBar)data.elementAt(i+1)).value  - close;
					if (tempLoss < 0)
						tempLoss =0;	
					
					gains.addElement(new Long(((long)tempGains)));					
					losses.addElement(new Long((long)tempLoss));
		
				}	
				
				Vector avgGainVector = IndicatorMath.seededExpAverageLongs(gains, N);
				Vector avgLossVector = IndicatorMath.seededExpAverageLongs(losses, N);
				
				for (int i=0;i<avgGainVector.size();i++){
					if(((Long)avgGainVector.elementAt(i)).doubleValue()==0 && ((Long)avgLossVector.elementAt(i)).doubleValue()==0){
						values.addElement(new Long((long)(Math.pow(10.0,getScrollOffset()))*50));
					}else{	
						rsi = 100 * Math.pow(10.0,getScrollOffset())*((Long)avgGainVector.elementAt(i)).doubleValue()/(((Long)avgGainVector.elementAt(i)).doubleValue()+((Long)avgLossVector.elementAt(i)).doubleValue());						
						values.addElement(new Long((long)rsi));
					}
				}
						
				break;
			}			
			default:{
				double close;
				double tempGains;
				double tempLoss;
				
				
				for(int i=0;i<data.size()-1;i++){					
					close = ((Bar)data.elementAt(i)).close;					
					tempGains = close - (((Bar)data.elementAt(i+1)).close );	
					if (tempGains < 0)
						tempGains = 0;					
					tempLoss = ((Bar)data.elementAt(i+1)).close - close;
					if (tempLoss < 0)
						tempLoss =0;					
					
					gains.addElement(new Double(tempGains));					
					losses.addElement(new Double(tempLoss));
		
				}
				Vector avgGainVector = IndicatorMath.seededExpAverageDoubles(gains, N);
				Vector avgLossVector = IndicatorMath.seededExpAverageDoubles(losses, N);
				
				for (int i=0;i<avgGainVector.size();i++){
					if(((Double)avgGainVector.elementAt(i)).doubleValue()==0 && ((Double)avgLossVector.elementAt(i)).doubleValue()==0){
						values.addElement(new Long((long)(Math.pow(10.0,getScrollOffset()))*50));
					}else{	
						rsi = 100 * ((Double)avgGainVector.elementAt(i)) / (((Double)avgGainVector.elementAt(i)) + ((Double)avgLossVector.elementAt(i))) * (Math.pow(10.0,getScrollOffset()));
						
						values.addElement(new Long((long)rsi));
					}				
				}
			}						
		}
	}
}
