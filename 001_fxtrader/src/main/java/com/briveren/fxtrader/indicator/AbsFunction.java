/*
 * Maps the first argument, a vector of Doubles, to a new vector of their absolute values in the
 * same order; the index argument is ignored, and supports accepts only category 1.
 */
package com.briveren.fxtrader.indicator;

import java.util.Vector;

class AbsFunction implements Function {

  public AbsFunction() {
  }

  @Override
  public Vector apply(Vector args, int index) {
    Vector series = (Vector) args.elementAt(0);

    Vector returnSet = new Vector();

    for (int i = 0; i < series.size(); i++) {
      returnSet.addElement(new Double(Math.abs( ( (Double) series.elementAt(i)).
                                               doubleValue())));
    }
    return returnSet;
  }

  @Override
  public boolean supports(int category) {
    return (category == 1) ? true : false;
  }

  @Override
  public String toString() {
    return "AbsFunction()";
  }
}
