/*
 * Subtracts one expression's vector result from another's element by element and returns a new
 * vector of Doubles. A one-element operand acts as a scalar against every element of the other:
 * [5] minus [1, 2] gives [4, 3]. When both operands have one element, the left-scalar branch runs
 * and yields a single value.
 */
package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

public class SubtractIndicator extends BinaryOperator {

	public SubtractIndicator(Expression left, Expression right) { 
		super(left, right);
	}

	@Override
	public Vector evaluate(VariableStore vars, EvalContext context) {

		Vector vlf = (Vector)left.evaluate(vars, context);
		Vector vri = (Vector)right.evaluate(vars, context);
		double lf1 = 0;
		double ri1 = 0;
		int lfs;
		int ris;
		int mins;
		Vector vout = new Vector();

		// a single-element operand is treated as a scalar
		if (vlf.size() == 1  || vri.size() == 1) {

			if (vlf.size() == 1) {
				ris = vri.size();
				for (int i = 0; i < ris; i++) {
					double db = (Double)vlf.elementAt(0);
					double db1 = (Double)vri.elementAt(i);
					db = db - db1;
					vout.addElement(new Double(db));
				}
				return vout;
			}
			if (vri.size() == 1) {
				lfs = vlf.size();
				for (int i = 0; i < lfs; i++) {
					double db = (Double)vlf.elementAt(i);
					double db1 = (Double)vri.elementAt(0);
					db = db - db1;
					vout.addElement(new Double(db));
				}
				return vout;
			}
		}

	
		double db, lf, ri;
		mins = Math.min(vlf.size(), vri.size());

		// The longer operand is cut to the shorter length, and the first 50 differences are
		// appended to XmlIndicator.outputBuffer.
		for (int i = 0; i < mins; i++) {
			lf = (Double)vlf.elementAt(i);
			ri = (Double)vri.elementAt(i);
			db = lf - ri;
			if (i < 50) {
				XmlIndicator.outputBuffer.append(
				  "Sub 1 " + db + " " + (Double)vlf.elementAt(i) + " " + (Double)vri.elementAt(i) + "\r\n"  
				);
			}
			vout.addElement(new Double(db));
		}
	
		return vout;

	}


	@Override
	public String describe() { 
		return "-";
	}

};
