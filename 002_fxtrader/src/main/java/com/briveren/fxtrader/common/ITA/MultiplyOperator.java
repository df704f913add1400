/*
 * Multiplies two sub-expression results element by element, evaluating both against the same
 * variable store and context. A one-element side acts as a scalar factor for every element of the
 * other side. Otherwise the product is as long as the shorter side, and an empty side always gives
 * an empty vector.
 */
package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

public class MultiplyOperator extends BinaryOperator
{
	public MultiplyOperator(Expression left, Expression right)
	{
		super(left, right);	
	}

	@Override
	public Vector evaluate(VariableStore variables, EvalContext context)
	{
		// evaluate left and right hand side
		Vector l = left.evaluate(variables, context); 
		Vector r = right.evaluate(variables, context); 
		
		Vector result = new Vector();

		// Scalar case example: [2] * [1.5, 4] gives [3.0, 8.0]; when both sides have one element,
		// the first branch returns one product.
		if (l.size() == 1 || r.size() == 1) {
		    if (l.size() == 1) {
		        int elemCount = r.size();
			for (int i=0; i < elemCount; i++) {
			     double dTemp = ((Double)l.elementAt(0)).doubleValue() * ((Double)r.elementAt(i)).doubleValue();
			     result.addElement(new Double(dTemp));
			} // for	
		    } else 
		        if (r.size() == 1) {
		            int elemCount = l.size();
			    for (int i=0; i < elemCount; i++) {
			         double dTemp = ((Double)l.elementAt(i)).doubleValue() * ((Double)r.elementAt(0)).doubleValue();
			         result.addElement(new Double(dTemp));
			     }
		       } // if
		   } else {
			
		     // Unpaired elements are dropped: [1, 2, 3] * [4, 5] gives [4, 10].
		     int min = Math.min(l.size(), r.size());
		
		     // multiply all elements
		     for (int i=0; i < min; i++) {
		           double l1 = ((Double)l.elementAt(i)).doubleValue();
			   double r1 = ((Double)r.elementAt(i)).doubleValue();
			   double dTemp = ((Double)l.elementAt(i)).doubleValue() * ((Double)r.elementAt(i)).doubleValue();
			   result.addElement(new Double(dTemp));
		     }
                   }	
		return result;
	}
	
	@Override
	public String describe()
	{
		return "*";
	}
}
