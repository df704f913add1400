/*
 * Returns the element-wise larger value of two Double series, cut to the shorter series. accepts
 * reports that exactly two arguments are required.
 */
package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

class MaxFunction implements IndicatorFunction
{
    public MaxFunction()
    {
    }

    public Vector apply(Vector arguments, int currentIndex)
    {
        Vector x = (Vector)arguments.elementAt(0);
        Vector y = (Vector)arguments.elementAt(1);
        Vector result = new Vector();

        for (int i = 0, count = Math.min(x.size(), y.size()); i < count; i++)
        {
	    // Math.max returns NaN if either element is NaN, so such gaps carry into the result.
	    double z = Math.max(((Double)x.elementAt(i)).doubleValue(),
                ((Double)y.elementAt(i)).doubleValue());
            result.addElement(new Double(z));
        }

        return result;
    }

    public boolean accepts(int numArgs)
    {
        return (numArgs == 2);
    }

    @Override
    public String toString()
    {
        return "MaxFunction()";
    }
}
