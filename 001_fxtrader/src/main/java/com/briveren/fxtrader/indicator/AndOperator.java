/*
 * Evaluates both operand expressions and combines their Double vectors as a logical AND, giving
 * 1.0 where both sides are exactly 1.0 and 0.0 elsewhere. Lengths are matched as in AddOperator:
 * values are paired by position up to the shorter vector, or a one-element side is applied to
 * every element of the other.
 */
package com.briveren.fxtrader.indicator;

import java.util.Vector;

public class AndOperator extends BinaryOperator {
  public AndOperator(Expression left, Expression right) {
    super(left, right);
  }

  @Override
  public Vector evaluate(EvalContext context, EvalScope scope) {

    Vector leftEval = left.evaluate(context, scope);
    Vector rightEval = right.evaluate(context, scope);
    int maxCount = 0;
    double endPrice = 0.0;
    Vector returnSet = new Vector();

    if ( (leftEval.size() != 1) && (rightEval.size() != 1)) {
      maxCount = Math.min(leftEval.size(), rightEval.size());
      for (int i = 0; i < maxCount; i++) {
        // Only an exact 1.0 counts as true; any other value, such as 0.5 or 2.0, makes that result
        // 0.0.
        if ( ( (Double) leftEval.elementAt(i)).doubleValue() == 1.0) {
          if ( ( (Double) rightEval.elementAt(i)).doubleValue() == 1.0)
            returnSet.addElement(new Double(1.0));
          else
            returnSet.addElement(new Double(0.0));
        }
        else
          returnSet.addElement(new Double(0.0));
      }
    }
    else if (leftEval.size() == 1) {
      // With a one-element left side, its value is tested against each right element in turn; a
      // left value other than 1.0 gives all zeros.
      maxCount = rightEval.size();
      for (int i = 0; i < maxCount; i++) {
        if ( ( (Double) leftEval.elementAt(0)).doubleValue() == 1.0) {
          if ( ( (Double) rightEval.elementAt(i)).doubleValue() == 1.0)
            returnSet.addElement(new Double(1.0));
          else
            returnSet.addElement(new Double(0.0));
        }
        else
          returnSet.addElement(new Double(0.0));
      }
    }
    else if (rightEval.size() == 1) {
      maxCount = leftEval.size();
      for (int i = 0; i < maxCount; i++) {
        if ( ( (Double) leftEval.elementAt(i)).doubleValue() == 1.0) {
          if ( ( (Double) rightEval.elementAt(0)).doubleValue() == 1.0)
            returnSet.addElement(new Double(1.0));
          else
            returnSet.addElement(new Double(0.0));
        }
        else
          returnSet.addElement(new Double(0.0));
      }
    }
    return returnSet;
  }

  @Override
  public String symbol() {
    return "&";
  }
}
