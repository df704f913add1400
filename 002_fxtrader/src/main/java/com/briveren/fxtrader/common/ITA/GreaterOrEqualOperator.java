/*
 * Compares two sub-expression results element by element, storing 1.0 where left is greater than
 * or equal to right and 0.0 otherwise. A one-element side is compared against every element of the
 * other side. Otherwise only the shorter length is compared, and an empty side always yields an
 * empty vector.
 */
package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

public class GreaterOrEqualOperator extends BinaryOperator {

	public GreaterOrEqualOperator(Expression left, Expression right) {
		super(left, right);
		}

	@Override
	public Vector evaluate(VariableStore v, EvalContext evalctx) {

		// evaluate left and right hand side
		Vector l = left.evaluate(v, evalctx);
		Vector r = right.evaluate(v, evalctx);

		Vector result = new Vector();

		// Example: [5] against [3, 5, 7] gives [1, 1, 0], because 5 >= 5 counts as true.
		if (l.size()==1 || r.size()==1) {
		   if (l.size()==1) {
		       int elemCount = r.size();
		       for (int i=0; i<elemCount; i++) {
		        if (((Double)l.elementAt(0)).doubleValue()>=((Double)r.elementAt(i)).doubleValue()) {
					result.addElement(new Double(1));
			    }
		        else {
					result.addElement(new Double(0));
			    }
		    }
		   }
	       else {
	       	if (r.size()==1) {
			   int elemCount = l.size();
			   for (int i=0; i<elemCount; i++) {
		       	if (((Double)l.elementAt(i)).doubleValue()>=((Double)r.elementAt(0)).doubleValue()) {
		       		result.addElement(new Double(1));
		       	}
		       	else {
		       		result.addElement(new Double(0));
		       	}
			 }
			}
		  }
		}
	    else {

		// Trailing elements of the longer side get no result, so [4, 9, 2] against [4, 10] gives
		// [1, 0].
		int elemCount = Math.min(l.size(),r.size());

		for (int i=0; i<elemCount; i++) {
			if (((Double)l.elementAt(i)).doubleValue()>=((Double)r.elementAt(i)).doubleValue())
				result.addElement(new Double(1));
			else
				result.addElement(new Double(0));
		}
	    }
		return result;
	}

	@Override
	public String describe() {
		return ">=";
	}

}
