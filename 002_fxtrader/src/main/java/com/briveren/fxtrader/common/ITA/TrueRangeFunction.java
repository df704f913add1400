package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

/**
 * Computes a true-range value per bar from the shared highs, lows and closes, ignoring both
 * arguments. Bar n takes the largest of |high−low|, |high−close[n+1]| and |close[n+1]−low|. High
 * 10, low 8 and next close 11 give 2, 1 and 3, so the result is 3. The output is one shorter than
 * the highs, and empty highs give an empty result.
 */
class TrueRangeFunction implements IndicatorFunction {
    public TrueRangeFunction() {
    }

    public Vector apply(Vector dataSeries, int period) {
        Vector h = XmlIndicator.sharedHighs();
        Vector l = XmlIndicator.sharedLows();
        Vector c = XmlIndicator.sharedCloses();
        Vector returnSeries = new Vector();

        double tp1 = 0.0, tp2 = 0.0, tp3 = 0.0, tp = 0.0;

        // Stops one bar early because each step reads the close at n+1.
        for (int n = 0; n < h.size()-1; n++) {
            tp1 = ((Double) h.elementAt(n)).doubleValue() - ((Double) l.elementAt(n)).doubleValue();
            if (tp1 < 0) tp1 = - tp1;
            tp2 = ((Double) h.elementAt(n)).doubleValue() - 
                ((Double) c.elementAt(n+1)).doubleValue();
            if (tp2 < 0) tp2 = - tp2;
            tp3 = ((Double) c.elementAt(n+1)).doubleValue() - 
                ((Double) l.elementAt(n)).doubleValue();
            if (tp3 < 0) tp3 = - tp3;
            tp = Math.max(tp1, tp2);
            tp = Math.max(tp, tp3);
            returnSeries.addElement(new Double(tp));
        }

        return returnSeries;
            
    }

    public boolean accepts(int parameterCount) {
        return parameterCount == 0;
    }

    @Override
    public String toString() {
        return "TPFunction()";
    }
}
