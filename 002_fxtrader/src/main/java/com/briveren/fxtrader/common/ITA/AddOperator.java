/*
 * Adds two sub-expression results element by element, evaluating both against the same variable
 * store and context. A one-element side is used as a scalar against every element of the other
 * side. Otherwise the sum is as long as the shorter side, and an empty side always gives an empty
 * vector.
 */
package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

public class AddOperator extends BinaryOperator {
	
	public AddOperator(Expression left, Expression right) {
	   super(left, right);
	}

	@Override
	public Vector evaluate(VariableStore v, EvalContext evalctx) {

	   // evaluate left and right hand side
	   Vector l = left.evaluate(v, evalctx); 
	   Vector r = right.evaluate(v, evalctx);  
     		   
	   Vector result = new Vector();	 
		
           // A one-element side is broadcast: [2] + [1, 3] gives [3, 5], and two one-element sides
           // give a single sum.
           if ((l.size() == 1) || (r.size() == 1)) {
	       if (l.size() == 1) {
	           int elemCount = r.size();
		   for (int i=0; i<elemCount ; i++) {
			 double dTemp = ((Double)l.elementAt(0)).doubleValue() + ((Double)r.elementAt(i)).doubleValue();
			 result.addElement(new Double(dTemp));
		   }
		 } else {
		     if (r.size() == 1) {
			 int elemCount = l.size();
			 for (int i=0; i<elemCount; i++) {
			      double dTemp = ((Double)l.elementAt(i)).doubleValue() + ((Double)r.elementAt(0)).doubleValue();
	    	              result.addElement(new Double(dTemp));
                         }
		     }
		 }
		} else {     
		   // find smaller length
		   int min = Math.min(l.size(), r.size());
			
		   // add all elements
		   for (int i=0; i<min; i++) {
			   // Extra elements of the longer side are dropped: [1, 2, 3] + [10, 20] gives [11,
			   // 22].
			   double dTemp = ((Double)l.elementAt(i)).doubleValue() + ((Double)r.elementAt(i)).doubleValue();
			   result.addElement(new Double(dTemp));
		   }
                }
		return result;
	}
	
	@Override
	public String describe() {
		return "+";
	}
}
