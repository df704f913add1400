/*
 * For each start position, finds how many steps ahead the lowest value lies within the next period
 * elements. These offsets are returned as Doubles.
 */
package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

/**
 * Function that implements LLVBars(time period).
 */

class LlvBarsFunction implements IndicatorFunction
{

public LlvBarsFunction() { }

/**
 * Evaluation method
 */

public Vector apply( Vector params, int numDelays )
    {
    Vector data = (Vector)params.elementAt(0);
    Vector timePeriod = (Vector)params.elementAt(1);
    Vector llvbars = new Vector();

    
    int period = 0;
    // The period comes from the first element of the second parameter, made non-negative. An empty
    // vector means a period of 0, which makes every offset 0.
    if( timePeriod.size() > 0 ) period = Math.abs( ((Double)timePeriod.elementAt(0)).intValue() );

    double l = 0.0;
    double lastIndex = 0.0;
    int index2 = 0;
    double distance = 0.0;

    // The output has size - period entries, and none when the period is at least the data size.
    for( int i = 0 ; i < data.size() - period ; i++ ) {

        l = ((Double)data.elementAt(i)).doubleValue();
        distance = 0.0;
        index2 = i;

        for( int j = i+1 ; j < i+period+1 ; j++ ) {
  	        // The strict < keeps the earliest of equal lows.
  	        if( ((Double)data.elementAt(j)).doubleValue() < l ) {
                if( j >= index2 ) {
                    // Sums the jumps between successive new lows, which equals the last low's
                    // index minus i. For [5, 4, 6, 3] with period 3 at i = 0, jumps of 1 and 2
                    // give 3.
                    distance += (double)(j-index2) ;
                    } else {
                    distance += 1.0 ;
                    }
                l = ((Double)data.elementAt(j)).doubleValue();
       	        index2 = j;      
                }
            }

        llvbars.add( new Double( distance ) );
        }

    return llvbars;
    }

/**
 * Function accepts 2 arguments
 *
 * @param args number of arguments
 * @return true if the number of arguments is 2.
 */

public boolean accepts( int args )
    {
    return (args == 2);
    }

/**
 * String representation for printing
 *
 * @return String.
 */

@Override
public String toString()
    {
    return "LLVBarsFunction()";
    }

}
