package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

/**
 * Binary function that outputs the result
 *	of a relational operator.
 */
public class GreaterThanFunction extends BinaryOperator
{

public GreaterThanFunction( Expression left, Expression right ) { super( left, right ); }

/**
 * Main evaluation method.
 *
 * @param data VariableStore of data.
 * @param context Runtime context.
 * @return Vector of results from the operator.
 */
@Override
public Vector evaluate( VariableStore data, EvalContext context )
	{
	Vector leftVector = left.evaluate( data, context );
	Vector rightVector = right.evaluate( data, context );
	Vector result = new Vector();

	int len = 0;

	if ( (leftVector.size() == 1) || (rightVector.size() == 1) )
	{
	  if (leftVector.size() == 1) {
		len = rightVector.size();
		
		for( int i = 0 ; i < len ; i++ ) {
			if( ((Double)leftVector.elementAt(0)).doubleValue() > ((Double)rightVector.elementAt(i)).doubleValue() ) {
				result.addElement( new Double( 1 ) );
	         } else {
				result.addElement( new Double( 0 ) );
				}
			}
		} else if (rightVector.size() == 1) {
		 len = leftVector.size();

		 for( int i = 0 ; i < len ; i++ ) {
			if( ((Double)leftVector.elementAt(i)).doubleValue() > ((Double)rightVector.elementAt(0)).doubleValue() ) {
				result.addElement( new Double( 1 ) );
				} else {
				result.addElement( new Double( 0 ) );
				}
			}
		}

	}else
	{

	  len = Math.min( leftVector.size(), rightVector.size() );

	  for( int i = 0 ; i < len ; i++ ) {

		  if( ((Double)leftVector.elementAt(i)).doubleValue() > ((Double)rightVector.elementAt(i)).doubleValue() ) {
			  result.addElement( new Double( 1 ) );
		  } else {
			  result.addElement( new Double( 0 ) );
		  }
	  }

	}

        return result;
	}

/**
 * String representation for printing
 *
 * @return the operator symbol.
 */
@Override
public String describe() { return ">"; }

}
