package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

/**
 * Averages the shared highs and lows bar by bar. Both arguments are ignored. Output length follows
 * the highs, so the lows need at least as many entries. A high of 1.2 and a low of 1.0 give 1.1.
 */
class MidPriceFunction implements IndicatorFunction {
    public MidPriceFunction() {
    }

    public Vector apply(Vector dataSeries, int period) {
        Vector h = XmlIndicator.sharedHighs();
        Vector l = XmlIndicator.sharedLows();
        Vector returnSeries = new Vector();

        double maxHigh = 0;
        double minLow = 0;
        double mp = 0;
        double value = 0.0;
        for (int n = 0; n < h.size(); n++) {
            mp = ((Double) h.elementAt(n)).doubleValue() + ((Double)l.elementAt(n)).doubleValue();
            mp /= 2;
            returnSeries.addElement(new Double(mp));
        }

        return returnSeries;
            
    }

    public boolean accepts(int parameterCount) {
        return parameterCount == 0;
    }

    @Override
    public String toString() {
        return "MPFunction()";
    }
}
