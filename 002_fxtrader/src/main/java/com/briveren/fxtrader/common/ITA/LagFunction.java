package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

//shift a series by the interval given in the settings
class LagFunction implements IndicatorFunction {

	public LagFunction() {
	}

	public Vector apply(Vector args, int type) {

		Vector base = (Vector)args.elementAt(0);
		Vector settings = (Vector)args.elementAt(1);

		Vector data = new Vector();
		int interval = 0;
		if (settings.size() > 0) {
			interval = Math.abs(((Double)settings.elementAt(0)).intValue());
		}

		double avg = 0;
		if (interval != 0) {
			//run the algorithm against all the data
			for (int i = 0;i < (base.size() - interval);i++) {

				double bb = ((Double)base.elementAt(i + interval)).doubleValue();

				data.addElement(new Double(bb));
			}
		} else {
			data = base;
		}

		return data;
	}
	
	//basic function
	public boolean accepts(int source) {
		return (source == 2);
	}
		
	@Override
	public String toString() {
		return "RefFunction()";	
	}	
}//end class
