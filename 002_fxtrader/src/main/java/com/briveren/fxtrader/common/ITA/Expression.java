package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

// Node of a parsed indicator formula. Operators (BinaryOperator) hold
// their operands as left/right, function calls (IndicatorSeries) hold their
// arguments in a list; each node knows the operator (parent) or the function
// call (series) it belongs to.
public abstract class Expression
{
  protected Expression parent = null;
  protected IndicatorSeries series = null;

  // computes the values of this node; a vector of Doubles
  public abstract Vector evaluate(VariableStore store, EvalContext context);

  // a child must exist and must not be this node or one it belongs to
  protected void checkChild(Expression child)
  {
    if (child == null)
      throw new IllegalArgumentException("expression cannot be null");
    for (Expression e = this; e != null; e = (e.parent != null) ? e.parent : e.series) {
      if (e == child)
        throw new IllegalArgumentException("expression cannot contain itself");
    }
  }

  // takes the child from the node it belonged to, so that it can be added here
  protected void detach(Expression child)
  {
    checkChild(child);
    if (child.parent instanceof BinaryOperator) {
      BinaryOperator op = (BinaryOperator) child.parent;
      if (op.left == child)
        op.left = null;
      if (op.right == child)
        op.right = null;
    }
    child.parent = null;
    child.series = null;
  }

  // names of the variables (NamedSeriesFunction nodes) used in this formula
  public String[] getVariableNames()
  {
    Vector names = new Vector();
    collectNames(names, false);
    String[] result = new String[names.size()];
    names.copyInto(result);
    return result;
  }

  // names of the functions (IndicatorSeries nodes) called in this formula
  public String[] getFunctionNames()
  {
    Vector names = new Vector();
    collectNames(names, true);
    String[] result = new String[names.size()];
    names.copyInto(result);
    return result;
  }

  private void collectNames(Vector names, boolean functions)
  {
    if (this instanceof BinaryOperator) {
      BinaryOperator op = (BinaryOperator) this;
      if (op.left != null)
        op.left.collectNames(names, functions);
      if (op.right != null)
        op.right.collectNames(names, functions);
    } else if (this instanceof IndicatorSeries) {
      IndicatorSeries call = (IndicatorSeries) this;
      if (functions && !names.contains(call.getName()))
        names.addElement(call.getName());
      for (int i = 0; i < call.getItemCount(); i++)
        call.getItem(i).collectNames(names, functions);
    } else if (this instanceof NamedSeriesFunction) {
      String name = ((NamedSeriesFunction) this).getName();
      if (!functions && !names.contains(name))
        names.addElement(name);
    }
  }
}
