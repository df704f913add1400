/*
 * Builds a spread series by subtracting, bar by bar, a second symbol's data from this indicator's
 * own data series. The settings vector supplies the second symbol name and the text color. The
 * second series is fetched from the panel by that name, and each difference is stored as a Long in
 * values.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.util.Vector;

public class SpreadIndicator extends PriceIndicator {
	
	public SpreadIndicator(ChartContext context, DataSeries dataSet, Vector settings1, Vector settings2)
	{
		super(context, dataSet, settings1, settings2);
		
		setFixedScale(false);
 		setTitle("SPREAD ");
	}		

	@Override
	public void computeColumns() {
           DataSeries dataSet = getDataSet();
           if (dataSet==null)
               return;
                  
           Vector ChartData = dataSet.getBars();
           // values is reset before the later early returns, so a missing setting or an unknown
           // second symbol leaves an empty series rather than the previous one.
           values = new Vector();
	    //---------------------------------------------------------
	    // extract other data series from settings
	    Vector settings  = getSettings();

	    String symbolB2 = null;
	   	
		   // Settings element 0 is the second symbol name and element 1 is the text color.
		   if(settings != null) {
			    setTextColor((Color) ((Vector) settings).elementAt(1));
			    symbolB2 = (String) settings.elementAt(0);
			}
			
	   	if (symbolB2 == null) return;
	   	
	       	DataSeries dataSet2  = getPanel().getDataSet(symbolB2);
	   	
	   	if (dataSet2 == null) return;
			
		setNumberFormat(getTitle());			
	        //---------------------------------------------
			// compute diff among series
		
	   	int dataType = dataSet.getDataType();
	   	
	       	Vector ChartData2 = dataSet2.getBars();
	   	// Bars are paired by index, not by time; with 100 and 80 bars only 80 differences are
	   	// produced.
	   	int min = Math.min(ChartData.size(), ChartData2.size());
	   	
	   	// The first series' data type alone selects the bar field, and the second series is cast
	   	// the same way; types other than 255, 7 and 8 use the close.
	   	switch (dataType) {
		 
		    case 255:
		 	    for (int i=0; i<min;++i){
		 		 long curr1 = ((ExtendedBar)ChartData.elementAt(i)).value;
		 	      	 long curr2 = ((ExtendedBar)ChartData2.elementAt(i)).value;
		 	      	 // Differences stay in the raw long units of the field, so 11050 minus 11020
		 	      	 // stores 30.
		 	      	 values.addElement(new Long(curr1 - curr2));
		 	    }
		 	    break;
		 	case 7:
		 	    for (int i=0; i<min ;++i) {
		 		 long curr1 = ((Bar)ChartData.elementAt(i)).type7Value;
		 	      	 long curr2 = ((Bar)ChartData2.elementAt(i)).type7Value;
		 	      	 values.addElement(new Long(curr1 - curr2));
		 	    }
		 	    break;
		 	case 8:
		 	    for(int i=0; i<min;++i) {
		 		 long curr1 = ((Bar)ChartData.elementAt(i)).type8Value;
		 	      	 long curr2 = ((Bar)ChartData2.elementAt(i)).type8Value;
		 	      	 values.addElement(new Long(curr1 - curr2));
		 	    }
		 	    break;
		 	    default:
		 		    for (int i=0; i<min; ++i) {
		 		      long curr1 = ((Bar)ChartData.elementAt(i)).close;
		 	    	 long curr2 = ((Bar)ChartData2.elementAt(i)).close;
		 	      	 values.addElement(new Long(curr1 - curr2));
		 		    }
		 		    break;
		 	}
	}
}
