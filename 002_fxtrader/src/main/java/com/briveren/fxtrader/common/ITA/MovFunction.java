/*
 * Applies a moving average to a series for the indicator language. args holds the input series, a
 * vector with the period and a vector with the average type, and the result is the averaged
 * series.
 */
package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

class MovFunction implements IndicatorFunction {


    //--------------------------------------------------------------------------------
    public MovFunction() {
    }

    public Vector apply(Vector args, int argsRequested) {
        Vector MovFParams;
        int    MovFLen;
        int    MovFType;
        Vector vIn;

        vIn = (Vector) args.elementAt(0);
        MovFParams = (Vector) args.elementAt(1);
        // args is reused to hold its third element, the type vector. The period and type arrive as
        // Doubles and are cut to ints.
        args = (Vector) args.elementAt(2);

        Vector vOut = new Vector();

        if (MovFParams.size() > 0) {
            // The period's sign is dropped, so -14.0 gives 14; an empty parameter vector gives 0.
            MovFLen = Math.abs(((Double) MovFParams.elementAt(0)).intValue());
        }
        else {
            MovFLen = 0;
        }

        if (args.size() > 0) {
            MovFType = ((Double) args.elementAt(0)).intValue();
        }
        else {
            MovFType = 0;
        }

        // 0 selects the plain average, 1 and 2 the exponential one
        switch (MovFType){
        case 0:
            vOut = IndicatorMath.averageDoubles(vIn, MovFLen);
            break;
        case 1:
            vOut = IndicatorMath.expAverageDoubles(vIn, MovFLen);
            break;
        case 2:
            vOut = IndicatorMath.expAverageDoubles(vIn, MovFLen);
            break;
        // Any other type returns an empty vector.
        default:
            break;
        }

        return vOut;
    }

    public boolean accepts(int countOfSources) {
        return countOfSources == 3;
    }

    //--------------------------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        return "MovFunction()";
    }

}
