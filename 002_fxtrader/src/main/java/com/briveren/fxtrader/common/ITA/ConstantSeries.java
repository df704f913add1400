/*
 * Wraps one number as an expression whose evaluation returns the same stored vector, ignoring
 * store and context.
 */
package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

public class ConstantSeries extends Expression {

	// constant elements
	protected Vector values = new Vector();

	public ConstantSeries(double value) {
		values.addElement(new Double(value));
	}

	// always a 1-element vector
	@Override
	public Vector evaluate(VariableStore store, EvalContext context) {
	   return values;
	}
}
