/*
 * Evaluates both operand expressions and adds the resulting Double vectors element by element,
 * applying a one-element side as a scalar across every element of the other side.
 */
package com.briveren.fxtrader.indicator;

import java.util.Vector;

public class AddOperator extends BinaryOperator {
  public AddOperator(Expression left, Expression right) {
    super(left, right);
  }

  @Override
  public Vector evaluate(EvalContext context, EvalScope scope) {

    Vector leftEval = left.evaluate(context, scope);
    Vector rightEval = right.evaluate(context, scope);
    int maxCount = 0;
    double endPrice = 0.0;
    Vector returnSet = new Vector();

    // Neither side has exactly one element, so values are paired by position and the result stops
    // at the shorter vector: [1, 2, 3] + [10, 20] gives [11, 22].
    if ( (leftEval.size() != 1) && (rightEval.size() != 1)) {
      maxCount = Math.min(leftEval.size(), rightEval.size());
      for (int i = 0; i < maxCount; i++) {
        endPrice = ( (Double) leftEval.elementAt(i)).doubleValue() +
            ( (Double) rightEval.elementAt(i)).doubleValue();
        returnSet.addElement(new Double(endPrice));
      }
    }
    else if (leftEval.size() == 1) {
      // A one-element left side is added to each right element; when both sides have one element
      // this branch handles it and yields a single sum.
      maxCount = rightEval.size();
      for (int i = 0; i < maxCount; i++) {
        endPrice = ( (Double) leftEval.elementAt(0)).doubleValue() +
            ( (Double) rightEval.elementAt(i)).doubleValue();
        returnSet.addElement(new Double(endPrice));
      }
    }
    else if (rightEval.size() == 1) {
      maxCount = leftEval.size();
      for (int i = 0; i < maxCount; i++) {
        endPrice = ( (Double) leftEval.elementAt(i)).doubleValue() +
            ( (Double) rightEval.elementAt(0)).doubleValue();
        returnSet.addElement(new Double(endPrice));
      }
    }
    return returnSet;
  }

  @Override
  public String symbol() {
    return "+";
  }
}
