package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

class HhvFunction implements IndicatorFunction{
	
	////////////////////////////////////////////////////////////////
	// Evaluates the function
	// Argument: args is a vector of vector of doubles
	//   Argument 1 is data, argument 2 is windowLength
	//   If argument 2 is empty
	//   result is same length as argument 1
	// Returns a vector of doubles
	//   Value at index i is the highest value
	//   from index i to index i + windowLength
	public HhvFunction(){
	}
	
	public Vector apply(Vector args, int bars){
		Vector obs = (Vector)args.elementAt(0);
		Vector windowSize = (Vector)args.elementAt(1);
		Vector hhv = new Vector();
		
		int iWindowSize = 0;
		if(windowSize.size()>0){
			double d = ((Double)windowSize.elementAt(0)).doubleValue();
			iWindowSize = Math.abs((int)d);
		}
		
	    double max = 0;
		
		
		for (int i = 0; i < obs.size() - iWindowSize; i++){
			max = ((Double)obs.elementAt(i)).doubleValue();
			for(int j = i+1; j < i + iWindowSize+1; j++){
				max =  Math.max(max, ((Double)obs.elementAt(j)).doubleValue());
			}
			hhv.addElement(new Double(max));
		}
		return hhv;
	}

	public boolean accepts(int numberOfArguments){
		return numberOfArguments == 2;
	}
	
	@Override
	public String toString()
	{
		return "HHVFunction()";
	}
}
