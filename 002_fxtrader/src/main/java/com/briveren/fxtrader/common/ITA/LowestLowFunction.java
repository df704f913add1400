package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

class LowestLowFunction implements IndicatorFunction {
	
	public Vector apply(Vector v,int maxHistLen) {
		// v contains 2 element   
		//  - 1st is an expression value (a Vector)  
		//  - 2nd is a set of input parameter to Lowest Low function (also a Vector)
		
		Vector priceRef = (Vector) v.elementAt(0);
		Vector paramRef = (Vector) v.elementAt(1);
		Vector result   = new Vector();
                
                // first and only parameter is number of period to compute Lowest Low
                
                int period = 0;
		if (paramRef.size() > 0)
			period = Math.abs(((Double) paramRef.elementAt(0)).intValue());
                
                // actual computing of Lowest Low
		double lowestPrice = 0.0;
		double min0 = 0.0;
		for (int i=0; i<priceRef.size()-period; i++) {
		    lowestPrice = ((Double) priceRef.elementAt(i)).doubleValue();
		    for (int j=i+1; j<i+1+period; j++) {
		        lowestPrice = Math.min(lowestPrice,((Double) priceRef.elementAt(j)).doubleValue());
                    }
		    result.addElement(new Double(lowestPrice));
		}
		return result;
	}
	
	// this function accepts 2 arguments
	//  - variable/series (e.g. high, low, open, close, etc) 
	//  - period (e.g. 3, 5, etc)
	
	public boolean accepts(int nParams) {
		return nParams==2; 
	}
	
	@Override
	public String toString() {
		return "LLVFunction()";
	}
}
