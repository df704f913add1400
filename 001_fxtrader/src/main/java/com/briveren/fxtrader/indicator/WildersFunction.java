/*
 * Takes a series vector and a one-element period vector of Doubles and returns
 * IndicatorMath.seededExpAverageDoubles applied to them; accepts only category 2.
 */
package com.briveren.fxtrader.indicator;

import com.briveren.fxtrader.common.ITA.IndicatorFunction;
import com.briveren.fxtrader.common.ITA.IndicatorMath;
import java.util.Vector;

public class WildersFunction implements IndicatorFunction {

  public WildersFunction() {
  }

  @Override
  public Vector apply(Vector args, int index) {
    // Arguments: (time series, period)
    Vector returnSet = (Vector) args.elementAt(0);
    Vector setPeriod = (Vector) args.elementAt(1);

    Vector tmpResults = new Vector();
    int period = 0;
    if (setPeriod.size() > 0) {
      // The period is truncated and then made positive, so -14.7 becomes 14. An empty period
      // vector leaves the period at 0, and an empty series returns an empty vector.
      period = Math.abs( ( (Double) setPeriod.elementAt(0)).intValue());
    }
    if (returnSet.size() > 0) {
      tmpResults = IndicatorMath.seededExpAverageDoubles(returnSet, period);
    }
    return tmpResults;
  }

  @Override
  public boolean accepts(int category) {
    return (category == 2) ? true : false;
  }

  @Override
  public String toString() {
    return "WildersFunction()";
  }
}
