package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

/**
 * This is an implementation for the abs() function.
 * It performs an absolute operation on its argument.
 */

class AbsFunction implements IndicatorFunction {

    /**
     *  perform the absolute operation.
     */
    public Vector apply(Vector v, int maxHistLen) {
        // v contains 1 element   
        //  - 1st is an expression value (a Vector)     
        Vector priceRef = (Vector)v.elementAt(0);
        Vector result   = new Vector();
        for (int cnt=0; cnt<priceRef.size(); cnt++) {
            result.addElement(new Double(Math.abs(((Double)priceRef.elementAt(cnt)).doubleValue())));
        }
        return(result);
    }

    public boolean accepts(int nParams) {
        return nParams==1;
    }
	
    @Override
    public String toString() {
        return "AbsFunction()";
    }
}
