/*
 * Picks, value by value, from the second or third argument vector according to the condition
 * vector. The result length is the shortest vector of length other than 1. An empty vector gives
 * an empty result. Conditions must be Double.
 */
package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

// If(condition, a, b): a where the condition is not 0, else b.
// A one-element argument stands for the same value everywhere.
class IfFunction implements IndicatorFunction
{
    public IfFunction()
    {
    }

    public Vector apply(Vector arguments, int currentIndex)
    {
        Vector c = (Vector)arguments.elementAt(0);
        Vector a = (Vector)arguments.elementAt(1);
        Vector b = (Vector)arguments.elementAt(2);
        Vector result = new Vector();

        // The count starts as the longest length and is then cut to each length that is not 1. For
        // example, sizes c=1, a=5, b=3 give min(5, 5, 3) = 3. If all three are 1, the count is 1.
        int count = Math.max(c.size(), Math.max(a.size(), b.size()));
        if (c.size() != 1) count = Math.min(count, c.size());
        if (a.size() != 1) count = Math.min(count, a.size());
        if (b.size() != 1) count = Math.min(count, b.size());

        for (int i = 0; i < count; i++)
        {
            double cond = ((Double)c.elementAt(c.size() == 1 ? 0 : i)).doubleValue();
            Vector v = (cond != 0) ? a : b;
            result.addElement(v.elementAt(v.size() == 1 ? 0 : i));
        }

        return result;
    }

    /**
     * apply reads elements 0 to 2, so exactly three arguments are required.
     */
    public boolean accepts(int numArgs)
    {
        return (numArgs == 3);
    }

    @Override
    public String toString()
    {
        return "IfFunction()";
    }
}
