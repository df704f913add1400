/*
 * Takes the first two elements of params as Double vectors and returns a vector of their pairwise
 * minimums. accepts returns true only for 2.
 */
package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

class MinFunction implements IndicatorFunction {

  public Vector apply (Vector params, int turns) {
    Vector vec1 = (Vector) params.elementAt (0);
    Vector vec2 = (Vector) params.elementAt (1);
    Vector result = new Vector ();
    double value = 0;
    // Output stops at the shorter input: [3, 7, 2] and [5, 1] give [3, 1].
    int size = Math.min (vec1.size (), vec2.size ());
    for (int i = 0; i < size; i++) {
      value = Math.min (((Double) vec1.elementAt (i)).doubleValue (),
	  ((Double) vec2.elementAt (i)).doubleValue ());
      result.addElement (new Double (value));
    }
    return result;
  }

  public boolean accepts (int i) {
    return (i == 2);
  }

  @Override
  public String toString () {
    return "MinFunction()";
  }
}
