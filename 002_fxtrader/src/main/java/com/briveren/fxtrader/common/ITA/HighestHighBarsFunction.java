package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

/**
 * Turns a data series into look-ahead bar counts. Element 0 of the argument is the data, and the
 * absolute value of the first entry of element 1 is the look-ahead count. The output has count
 * fewer entries than the data, so j never runs past the end. With data [5,7,6,9] and count 3, bar
 * 0 adds 1 at 7 and then 2 at 9, giving 3. The result holds only that one value. An empty second
 * series gives count 0 and all zeros.
 */
class HighestHighBarsFunction implements IndicatorFunction {
    public HighestHighBarsFunction() {
    }

    // For each bar, the number of bars to the highest of the following bars
    // (within the look-ahead count) above that bar's value, 0 when none is.
    public Vector apply(Vector series, int period) {
        Vector dataSeries = (Vector) series.elementAt(0);
        Vector baseSeries = (Vector) series.elementAt(1);
        Vector returnSeries = new Vector();

        int baseSeriesX = 0;
        if(baseSeries.size() > 0) 
            baseSeriesX = Math.abs(((Double) baseSeries.elementAt(0)).intValue());

        double maxHigh = 0;
        double minLow = 0;
        double highestHighBarsN = 0;
        double value = 0.0;
        for (int n = 0; n < (dataSeries.size() - baseSeriesX); n++) {
            maxHigh = ((Double) dataSeries.elementAt(n)).doubleValue();
            highestHighBarsN = 0;
            int lastJ = n;
            for (int j = n + 1; j < (n + baseSeriesX + 1); j++) {
                if (((Double) dataSeries.elementAt(j)).doubleValue() > maxHigh) {
                    if (j >= lastJ) highestHighBarsN += (double) (j - lastJ) ;
                    else highestHighBarsN += 1.0;
                    lastJ = j; 
                    maxHigh = ((Double) dataSeries.elementAt(j)).doubleValue();
                }
            }

            returnSeries.add(new Double(highestHighBarsN));
        }

        return returnSeries;
            
    }

    /**
     * Exactly two parameters, matching the data and count series read in apply.
     */
    public boolean accepts(int parameterCount) {
        return parameterCount == 2; 
    }

    @Override
    public String toString() {
        return "HHVBarsFunction()";
    }
}
