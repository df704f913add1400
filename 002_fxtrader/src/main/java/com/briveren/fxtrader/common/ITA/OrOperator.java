package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

// "a | b" (XmlIndicator writes a formula's "or" as "|"): 1 where either side is 1, else 0;
// a one-value side applies to every value of the other, as in AndOperator.
public class OrOperator extends BinaryOperator
{
    public OrOperator(Expression leftOperand, Expression rightOperand)
    {
        super(leftOperand, rightOperand);
    }

    @Override
    public Vector evaluate(VariableStore values, EvalContext context)
    {
        Vector leftResult = left.evaluate(values, context);
        Vector rightResult = right.evaluate(values, context);
        Vector result = new Vector();
        int count = (leftResult.isEmpty() || rightResult.isEmpty()) ? 0
            : (leftResult.size() == 1 || rightResult.size() == 1)
            ? Math.max(leftResult.size(), rightResult.size())
            : Math.min(leftResult.size(), rightResult.size());
        for (int index = 0; index < count; index++)
        {
            double l = ((Double) leftResult.elementAt(leftResult.size() == 1 ? 0 : index)).doubleValue();
            double r = ((Double) rightResult.elementAt(rightResult.size() == 1 ? 0 : index)).doubleValue();
            result.addElement(new Double((l == 1.0 || r == 1.0) ? 1 : 0));
        }
        return result;
    }

    @Override
    public String describe()
    {
        return "|";
    }
}
