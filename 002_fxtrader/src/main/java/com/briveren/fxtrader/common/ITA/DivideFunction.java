package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

public class DivideFunction extends BinaryOperator {
	public DivideFunction(Expression e1, Expression e2) {
		super(e1, e2);
	}

	@Override
	public Vector evaluate(VariableStore store, EvalContext ec) {
		Vector v1 = left.evaluate(store, ec);
		Vector v2 = right.evaluate(store, ec);
		Vector v3 = new Vector();

		int size = 0;
		double          divider = 0;
		if (v1.size() == 1 || v2.size() == 1) {
			if (v1.size() == 1) { // if first vector consists of only one constant value then divide this value by each value of second vector
				size = v2.size();
				for (int i = 0; i < size; i++) {
					if (((Double) v2.elementAt(i)).doubleValue() != 0) { // avoid division by zero
						double q = ((Double) v1.elementAt(0)).doubleValue() / ((Double) v2.elementAt(i)).doubleValue();
						v3.addElement(new Double(q));
					}else{ // fill slot by 0
						v3.addElement(new Double(0));
					}
				}
			}else{ // v2 is of size 1 and all values of first vector should be divided by this value
				size = v1.size();
				for (int i = 0; i < size; i++) {
					if (((Double) v2.elementAt(0)).doubleValue() != 0) { // avoid division by zero
						double q = ((Double) v1.elementAt(i)).doubleValue() / ((Double) v2.elementAt(0)).doubleValue();
						v3.addElement(new Double(q));
					}else{ // fill slot by 0
						v3.addElement(new Double(0));
					}
				}
			}
		}else{ // divide by element by element if both vectors are not of size 1
			size = Math.min(v1.size(), v2.size());
			for (int i = 0; i < size; i++) {
				if (((Double) v2.elementAt(i)).doubleValue() != 0) { // avoid division by zero
					double q = ((Double) v1.elementAt(i)).doubleValue() / ((Double) v2.elementAt(i)).doubleValue();
					v3.addElement(new Double(q));
				}else{ // fill slot by 0
					v3.addElement(new Double(0));
				}
			}
		}

		return v3;
	}

	@Override
	public String describe() {
		return "/";
	}
}
