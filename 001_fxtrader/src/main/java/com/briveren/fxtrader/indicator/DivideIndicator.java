package com.briveren.fxtrader.indicator;

import java.util.Vector;

public class DivideIndicator extends BinaryOperator {
	/**
	 * Constructor.
	 *
	 * @param left Expression for dividend.
	 * @param right Expression for divisor.
	 */
	public DivideIndicator(Expression left, Expression right) {
		super(left, right);
	}

	/**
	 * Divides the values element by element. A single-value operand is
	 * applied to every value of the other one; division by zero yields 0.
	 */
	@Override
	public Vector evaluate(EvalContext ec, EvalScope scope) {
		Vector u = left.evaluate(ec, scope);
		Vector v = right.evaluate(ec, scope);
		Vector w = new Vector();
		int i = 0;
		double x = 0.0;

		if ((u.size() == 1) || (v.size() == 1)) {
			if (u.size() == 1) {
				int n = v.size();

				for (i = 0; i < n; i++) {
					if (((Double) v.elementAt(i)).doubleValue() != 0.0) {
						x = ((Double) u.elementAt(0)).doubleValue() /
							((Double) v.elementAt(i)).doubleValue();
						w.addElement(new Double(x));
					} else {
						w.addElement(new Double(0.0));
					}
				}
			} else if (v.size() == 1) {
				int n = u.size();

				for (i = 0; i < n; i++) {
					if (((Double) v.elementAt(0)).doubleValue() != 0.0) {
						x = ((Double) u.elementAt(i)).doubleValue() /
							((Double) v.elementAt(0)).doubleValue();
						w.addElement(new Double(x));
					} else {
						w.addElement(new Double(0.0));
					}
				}
			}
		} else {
			int n = Math.min(u.size(), v.size());

			for (i = 0; i < n; i++) {
				if (((Double) v.elementAt(i)).doubleValue() != 0.0) {
					x = ((Double) u.elementAt(i)).doubleValue() /
						((Double) v.elementAt(i)).doubleValue();
					w.addElement(new Double(x));
				} else {
					w.addElement(new Double(0.0));
				}
			}
		}

		return w;
	}

	@Override
	public String symbol() {
		return "/";
	}
}
