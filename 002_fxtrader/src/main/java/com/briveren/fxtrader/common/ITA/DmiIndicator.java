package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

///////////////////////////////////////////////////////////////////// Chart/////////////////////////////////////////////////////////////////////////
// DMI indicator class
//
public class DmiIndicator extends PriceIndicator {
	protected Vector plusValues; // data for the second line
	protected Vector minusValues; // data for the third line (smoothed DX)
		
	protected Color mainColor; // color of the values line
	protected Color plusColor; // color of the plusValues line
	protected Color minusColor; // color of the minusValues line
 	long maxValue;	
	long minValue;
	
	////////////////////////////////////////////////////////////////
	// DMI indicator constructor
	////
	public DmiIndicator(ChartContext context, DataSeries source, Vector abbrevInfo, Vector lineInfo) {
		// Call the superclass
		super(context, source, abbrevInfo, lineInfo);
		
		// Sets
		setFixedScale(false); // scale same as data series
		setTitle("DMI "); // title for indicator
		setScrollOffset(2); // set 2 digits right of decimal
	}

	////////////////////////////////////////////////////////////////
	// Returns the plusValues of the indicator
	////
	public Vector getPlusValues() {
		return plusValues;
	}
	
	////////////////////////////////////////////////////////////////
	// Returns the minusValues of the indicator
	////
	public Vector getMinusValues() {
		return minusValues;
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
		long value = ((Long)getValues().elementAt(index)).longValue();
		int roundOffset = getScrollOffset();
		result += IndicatorMath.formatScaled(value, roundOffset);
		
		// Stop here if index is invalid in plus
		if(index < 0 | index >= getPlusValues().size())
			return result;
		
		// Append the plus value
		long plusValue = ((Long)getPlusValues().elementAt(index)).longValue();
		result += ", " + IndicatorMath.formatScaled(plusValue, roundOffset);
		
		// Stop here if index is invalid in minus
		if(index < 0 | index >= getMinusValues().size())
			return result;
		
		// Append the minus value
		long minusValue = ((Long)getMinusValues().elementAt(index)).longValue();
		result += ", " + IndicatorMath.formatScaled(minusValue, roundOffset);
		
		// Return the value
		return result;
	}
	
	
	@Override
	public long getVisibleMax() {
		return maxValue;
	}
	
	public void setMaxValue(long maxValue){
		this.maxValue = maxValue;
	}
	
	@Override
	public long getVisibleMin() {
		return minValue;
	}	
	public void setMinValue(long minValue){
		this.minValue = minValue;		
	}
	
	///////////////////////////////////////////////////////////////////////
	// Returns the main color
	////
	public Color getMainColor() {
		return mainColor;
	}
	
	///////////////////////////////////////////////////////////////////////
	// Sets the main color
	////
	public void setMainColor(Color color) {
		mainColor = color;
	}
	
	///////////////////////////////////////////////////////////////////////
	// Returns the plus color
	////
	public Color getPlusColor() {
		return plusColor;
	}
	
	///////////////////////////////////////////////////////////////////////
	// Sets the plus color
	////
	public void setPlusColor(Color color) {
		plusColor = color;
	}
	
	///////////////////////////////////////////////////////////////////////
	// Returns the minus color
	////
	public Color getMinusColor() {
		return minusColor;
	}
	
	///////////////////////////////////////////////////////////////////////
	// Sets the minus color
	////
	public void setMinusColor(Color color) {
		minusColor = color;
	}

	////////////////////////////////////////////////////////////////
	// Returns the last visible index, clamped to the last index of v
	////
	protected int getClampedIndex(Vector v){
		
		int widthIndex = getPanel().getHeight2();
		if (widthIndex > (v.size()-1))
			 widthIndex = (v.size()-1);		
		
		return widthIndex;
	}
	////////////////////////////////////////////////////////////////
	// Draws one series as connected line segments in the given color
	////
	public void drawSeries(Graphics g, Vector series, Color c){
	
		// Return if data is missing
		if(series == null)
			return;

		// Return if data is not valid
		if(series.isEmpty())
			return;

		// Temporarily store old color
		Color oldColor = g.getColor();
		g.setColor(c);

		// Get the inner bounds of the indicator
		Rectangle panelBounds = getPanel().getBounds(this);
		Rectangle innerBounds = getInnerBounds(panelBounds);

		// Define the range of valid indices
		int lowWidthIndex = getPanel().getFirstVisibleIndex();
		int highWidthIndex = getPanel().getHeight2();
		
		
		int widthIndex = getClampedIndex(series);
		
		if (lowWidthIndex < 0)
			lowWidthIndex = 0;

		// Define the range of valid values
		long value1 = ((Long)series.elementAt(lowWidthIndex)).longValue();
		long scaleMax = getVisibleMax();
		long visScaleMin = getVisibleMin();

		// The first point
		int x1 = indexToX(lowWidthIndex, innerBounds, lowWidthIndex, highWidthIndex);
		int y1 = scaledValueToY(innerBounds, value1, scaleMax, visScaleMin);

		// Draw the line segments
		for(int widthPos = lowWidthIndex + 1; widthPos <= widthIndex; widthPos++){
			long value2 = ((Long) series.elementAt(widthPos)).longValue();
			int x2 = indexToX(widthPos, innerBounds, lowWidthIndex, highWidthIndex);
			int y2 = scaledValueToY(innerBounds, value2, scaleMax, visScaleMin);

			g.drawLine(x1, y1, x2, y2);

			// The second point becomes the first point of the next segment
			x1 = x2;
			y1 = y2;
		}

		// Restore graphics state
		g.setColor(oldColor); // Restore old color
	}
	////////////////////////////////////////////////////////////////
	// Draws the data for this object
	// Argument: g is the graphics object
	// Methods used as callback
	// Called when paint occurs on associated ChartPanel
	////
	@Override
	public void drawData(Graphics g){	
		
		drawSeries(g,getValues(), getMainColor());
		drawSeries(g,getPlusValues(), getPlusColor());
		drawSeries(g,getMinusValues(), getMinusColor());
	}
	
	@Override
	public void computeColumns(){
		
		int dataSetType;
		DataSeries ds;
		double high;
		double low;
		double prevClose;
		
		int N = 0;
		double plusDM;
		double minusDM;		
		
		Vector oTR = new Vector();
		Vector oPlusDM = new Vector();
		Vector oMinusDM = new Vector();
		Vector oDX = new Vector();
		
		Vector data;
		
		ds = getDataSet();
		
		if(ds == null)
			return;
		
		data = ds.getBars();
		
		if(data.isEmpty())
			return;
		 		
		Vector settings = getSettings();
		
		Color mainColor;		
		if(settings != null){
			N = (Integer)settings.elementAt(0);
			mainColor = (Color)settings.elementAt(1);
			this.setTextColor(mainColor);			
		}
		
		setNumberFormat(getTitle() + " - " + (new Integer(N)).toString());
		
		if(settings != null){
		
		setMainColor((Color)getSettings().elementAt(1));			
		setPlusColor((Color)getSettings().elementAt(2));
		setMinusColor((Color)getSettings().elementAt(3));	
		}
		// No data - no display
		if (data.size()==0)
			return;
		
		int tick=-1;
		
		int i;
		double TR,plusDI,minusDI,DX;
		Vector TRs,PlusDMs,MinusDMs;
		
		
		dataSetType = ds.getDataType();
		
		values = new Vector();
		plusValues = new Vector();
		minusValues = new Vector();		
		
		switch(dataSetType){			
			case 1:
			case 2:
			case 3:
			case 4:{									
				for(i=0;i<data.size()-1;i++)
				{
					high = ((Bar)data.elementAt(i)).high;
					low = ((Bar)data.elementAt(i)).low;
					prevClose = ((Bar)data.elementAt(i+1)).close;					
					plusDM = high - ((Bar)data.elementAt(i+1)).high;
					minusDM = low - ((Bar)data.elementAt(i+1)).low;

					TR = (high - low);
					if (TR < high - prevClose)
						TR = high - prevClose;
					if (TR < prevClose - low)
						TR = prevClose - low;
					
					oPlusDM.addElement(new Long((long)plusDM));
					oMinusDM.addElement(new Long((long)minusDM));
					oTR.addElement(new Long((long)TR));		

				}
				
				for(i=0; i<oTR.size(); i++){
					plusDM = ((Long)oPlusDM.elementAt(i)).doubleValue();
					minusDM = ((Long)oMinusDM.elementAt(i)).doubleValue();
					int index;
					if(plusDM > 0 && minusDM > 0)
						index = 1;
					else if(plusDM < 0 && minusDM <0)
						index = 2;
					else if(plusDM <= 0 && minusDM >= 0 )
						index = 3;
					else if(plusDM > - minusDM)
						index = 1;
					else if(plusDM < - minusDM)
						index = 2;
					else index = 3;
					switch(index){
						case 1 :oMinusDM.setElementAt(new Long (0), i);
								break;
						case 2:oPlusDM.setElementAt(new Long (0), i);
								oMinusDM.setElementAt(new Long ((long)-minusDM), i);
								break;
						case 3 :oPlusDM.setElementAt(new Long (0), i);
								oMinusDM.setElementAt(new Long (0), i);
								break;			   
					}						
				}
				
				TRs = IndicatorMath.seededExpAverageLongs(oTR, N);
				PlusDMs = IndicatorMath.seededExpAverageLongs(oPlusDM, N);
				MinusDMs = IndicatorMath.seededExpAverageLongs(oMinusDM, N);
				
				for (i=0;i<TRs.size();i++)
				{
					double TData = (Long) (Long)TRs.elementAt(i);
					if(TData == 0){
						values.addElement(new Long(0));
						plusValues.addElement(new Long(0));
						oDX.addElement(new Long(0));
					}else{
						double plusDMData = (Long)PlusDMs.elementAt(i);
						double minusDMData = (Long)MinusDMs.elementAt(i);
						plusDI = (double)plusDMData * (Math.pow(10.0, getScrollOffset())) /(double)TData;
						values.addElement(new Long((long) plusDI));
						minusDI =(double)minusDMData * (Math.pow(10.0, getScrollOffset())) /(double)TData;
						plusValues.addElement(new Long((long) minusDI));
						DX = (Math.abs(plusDI-minusDI))*(Math.pow(10.0, getScrollOffset())) / (plusDI+minusDI);
						oDX.addElement(new Long((long) DX));
					}
				}
				minusValues = IndicatorMath.seededExpAverageLongs(oDX, N);
				
				if(values.isEmpty())
					break;
				
				maxValue = ((Long)values.elementAt(0));
				minValue = ((Long)values.elementAt(0));	
				for(i=1 ; i < values.size(); i++){
					if(maxValue < ((Long)values.elementAt(i)))
						setMaxValue(((Long)values.elementAt(i)));
					if(minValue > ((Long)values.elementAt(i)))
						setMinValue(((Long)values.elementAt(i)));
				}
				for(i=0 ; i < plusValues.size(); i++){
					if(maxValue < ((Long)plusValues.elementAt(i)))
						setMaxValue(((Long)plusValues.elementAt(i)));							
					if(minValue > ((Long)plusValues.elementAt(i)))
						setMinValue(((Long)plusValues.elementAt(i)));
				}
				for(i=0 ; i < minusValues.size(); i++){
					if(maxValue < ((Long)minusValues.elementAt(i)))
						setMaxValue(((Long)minusValues.elementAt(i)));
					if(minValue > ((Long)minusValues.elementAt(i)))
						setMinValue(((Long)minusValues.elementAt(i)));
				} 
				break;
			}	
			default:
				new Error("DMI - Invalid data type for dataSet");				
			}	
		}
}
