/*
 * Raises the left operand to the power of the right, element by element, using Math.pow, and
 * returns a Vector of Double.
 */
package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

public class PowerOperator extends BinaryOperator
{
    public PowerOperator(Expression leftOperand, Expression rightOperand)
    {
        super(leftOperand, rightOperand);
    }

    @Override
    public Vector evaluate(VariableStore values, EvalContext context)
    {
        Vector leftResult = left.evaluate(values, context);
        Vector rightResult = right.evaluate(values, context);

        Vector result = new Vector();
        int leftIndex = 0, rightIndex = 0;

	// A one-element operand acts as a scalar against each element of the other. Base [2] with
	// exponents [1, 2, 3] gives [2, 4, 8], and exponent [2] with bases [3, 4] gives [9, 16]. When
	// both operands have one element, the left branch yields a single value.
	if (leftResult.size() == 1 || rightResult.size() == 1)
	{
	    if (leftResult.size() == 1)
	    {
	    	for (int index = 0, count = rightResult.size(); index < count; index++)
            	{
                    // Math.pow gives NaN for a negative base with a fractional exponent, for
                    // example -8 to the 0.5.
                    double y = Math.pow(((Double)leftResult.elementAt(0)).doubleValue(),
                                ((Double)rightResult.elementAt(index)).doubleValue());

                    result.addElement(new Double(y));
            	}
            } else if (rightResult.size() == 1)
	    {
	    	for (int index = 0, count = leftResult.size(); index < count; index++)
            	{
                    double y = Math.pow(((Double)leftResult.elementAt(index)).doubleValue(),
                                ((Double)rightResult.elementAt(0)).doubleValue());

                    result.addElement(new Double(y));
            	}
            }
	}
	else
	{
            // Otherwise positions pair up to the shorter length, and the longer operand's surplus
            // is dropped.
            for (int index = 0, count = Math.min(leftResult.size(), rightResult.size()); index < count; index++)
            {
                    double y = Math.pow(((Double)leftResult.elementAt(index)).doubleValue(),
                                ((Double)rightResult.elementAt(index)).doubleValue());

                    result.addElement(new Double(y));
            }
	}

        return result;
    }

    @Override
    public String describe()
    {
        return "^";
    }
}
