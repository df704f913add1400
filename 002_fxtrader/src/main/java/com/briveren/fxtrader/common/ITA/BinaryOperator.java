package com.briveren.fxtrader.common.ITA;

public abstract class BinaryOperator extends Expression {

  protected Expression left = null;
  protected Expression right = null;

  /**
   * The <code>BinaryOperator</code> constructor initializes the
   * parameters given.
   *
   * @param newLeft and
   * @param newRight are the <code>Expression</code>'s
   */

  public BinaryOperator (Expression newLeft, Expression newRight) {
    setLeft (newLeft);
    setRight (newRight);
  }

  /**
   * The <code>setLeft</code> method sets the left <code>Expression</code>
   * and adds the <code>BinaryOperator</code> as a parent.
   *
   * @param	newleft <code>Expression</code> for the left hand side
   *           of the equation
   */

  public void setLeft (Expression newLeft) {

    checkChild (newLeft);

    if (left != null)		     // if there already is a left

      left.parent = null;		 // remove the current parent

    newLeft.parent = this;	 // mark the new parent

    left = newLeft;		 // put in the new left

  }

  /**
   * The <code>setRight</code> method sets the right <code>Expression</code>
   * and adds the <code>BinaryOperator</code> as a parent.
   *
   * @param	newRight <code>Expression</code> for the right hand side
   *           of the equation
   */

  public void setRight (Expression newRight) {

    checkChild (newRight);

    if (right != null) 		// if there already is a right

      right.parent = null;		// remove the current parent

    newRight.parent = this; 	// mark the new parent

    right = newRight;		// put in the new right

  }

  /**
   * The <code>describe</code> method returns a <code>String</code>
   * containing the child's description.
   *
   * @return <code>String</code> containing a description
   */

  public abstract String describe ();

}
