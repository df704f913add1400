/*
 * Evaluates a logical AND of two operand series. The result is a Vector of Double holding 1 where
 * both operands are exactly 1.0 and 0 everywhere else.
 */
package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

public class AndOperator extends BinaryOperator
{
    public AndOperator(Expression leftOperand, Expression rightOperand)
    {
        super(leftOperand, rightOperand);
    }

    @Override
    public Vector evaluate(VariableStore values, EvalContext context)
    {
        Vector leftResult = left.evaluate(values, context);
        Vector rightResult = right.evaluate(values, context);

        Vector result = new Vector();

        // A one-element operand is broadcast against every element of the other. If both operands
        // have one element, the left branch runs and the result has one element. Example: [1] with
        // [1, 0, 1] gives [1, 0, 1].
        if (leftResult.size() == 1 || rightResult.size() == 1)
        {
            if (leftResult.size() == 1)
            {
                for (int index = 0, count = rightResult.size(); index < count; index++)
                {
                    // Only exactly 1.0 counts as true; 0.5, 2 or NaN all give 0.
                    if((((Double)leftResult.elementAt(0)).doubleValue() == 1.0) && (((Double)rightResult.elementAt(index)).doubleValue() == 1.0))
                    	result.addElement(new Double(1));
		    else result.addElement(new Double(0));
                }
            } else if (rightResult.size() == 1)
            {
                for (int index = 0, count = leftResult.size(); index < count; index++)
                {
                    if((((Double)leftResult.elementAt(index)).doubleValue() == 1.0) && (((Double)rightResult.elementAt(0)).doubleValue() == 1.0))
                    	result.addElement(new Double(1));
                    else result.addElement(new Double(0));
                }
            }
        }
        else
        {
            // Otherwise elements pair by position up to the shorter length. Trailing elements of
            // the longer operand are dropped, and an empty operand gives an empty result.
            for (int index = 0, count = Math.min(leftResult.size(), rightResult.size()); index < count; index++)
            {
                if((((Double)leftResult.elementAt(index)).doubleValue() == 1.0) && (((Double)rightResult.elementAt(index)).doubleValue() == 1.0))
                    result.addElement(new Double(1));
                else result.addElement(new Double(0));
            }
        }
        return result;
    }

    @Override
    public String describe()
    {
        return "&";
    }
}
