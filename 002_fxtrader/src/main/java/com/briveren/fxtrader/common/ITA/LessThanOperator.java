/*
 * Compares two evaluated expressions element by element, giving 1.0 where the left value is less
 * than the right and 0.0 otherwise. A side of size 1 is compared with every element of the other
 * side; otherwise only the first min(sizes) pairs are compared. Both sides must hold Double
 * elements.
 */
package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

public class LessThanOperator extends BinaryOperator {

	public LessThanOperator(Expression left, Expression right) {
		super(left, right);
	}

	@Override
	public Vector evaluate(VariableStore store, EvalContext context) {

		Vector leftSide = left.evaluate(store, context);
		Vector rightSide = right.evaluate(store, context);
		Vector results = new Vector();

		if (leftSide.size() == 1 || rightSide.size() == 1) {

			// When both sides have size 1, this branch gives a single result. For example, left
			// [5] and right [3, 7] give [0.0, 1.0].
			if (leftSide.size() == 1) {
				for (int i = 0; i < rightSide.size(); i++) {
					if (((Double) leftSide.elementAt(0)).doubleValue() < ((Double) rightSide
							.elementAt(i)).doubleValue()) {
						results.addElement(new Double(1.0D));
					} else {
						results.addElement(new Double(0.0D));
					}
				}
			} else if (rightSide.size() == 1) {
				for (int i = 0; i < leftSide.size(); i++) {
					if (((Double) leftSide.elementAt(i)).doubleValue() < ((Double) rightSide
							.elementAt(0)).doubleValue()) {
						results.addElement(new Double(1.0D));
					} else {
						results.addElement(new Double(0.0D));
					}
				}
			}
		} else {
			int i = 0;
			// Extra elements on the longer side are ignored; sizes 4 and 2 give two results.
			for (int limit = Math.min(leftSide.size(), rightSide.size()); i < limit; i++) {
				if (((Double) leftSide.elementAt(i)).doubleValue() < ((Double) rightSide
						.elementAt(i)).doubleValue()) {
					results.addElement(new Double(1.0D));
				} else {
					results.addElement(new Double(0.0D));
				}
			}
		}
		return results;
	}

	@Override
	public String describe() {
		return "<";
	}

}
