/*
 * Computes a linearly weighted moving average over a configured period for every full window of
 * bars. It reads close prices by default, volume for data type 7, type8Value for type 8, and the
 * value of ExtendedBar elements for type 255. Results are stored as truncated longs in values, one
 * per window.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.util.Vector;

public class WeightedMovingAverageIndicator extends PriceIndicator
{
public WeightedMovingAverageIndicator( ChartContext chart, DataSeries dataSet, Vector outputs, Vector inputs )
    {
    super( chart, dataSet, outputs, inputs );
    setFixedScale( true );
    setTitle( "WMA" );
    }

@Override
public void computeColumns()
    {
    //
    // Get the data we need to do our calculations
    //

    DataSeries dataSet = getDataSet();

    if( dataSet == null ) return;

    Vector data = dataSet.getBars();

    if( data.isEmpty() ) return;

    //
    // Get the settings
    //

    int timePeriod = 0;
    Vector settings = getSettings();

    // Settings hold the period at index 0 and the text color at index 1.
    if( settings != null ) {
        timePeriod = ((Integer)settings.elementAt(0)).intValue();
        setTextColor( (Color)settings.elementAt(1) );
        }
    setNumberFormat( getTitle() + " - " + (new Integer( timePeriod)).toString() );

    // Returns before values is replaced, so with fewer bars than the period the previous result
    // stays.
    if( data.size() < timePeriod ) return;

    values = new Vector();
    // Makes one slot per full window, filled in place by setElementAt: 10 bars with period 3 give
    // 8 entries.
    values.setSize( data.size() - timePeriod + 1 );

    //
    // Get the appropriate components for this type of data series
    //

    int dataType = dataSet.getDataType();

    long maxValue = Long.MIN_VALUE;
    long minValue = Long.MAX_VALUE;

    double weightedSum = 0.0;

    // Adds 0 through period, which equals the sum of the weights period down to 1. Period 3 gives
    // 6.
    for ( int j = 0; j <= timePeriod; j++) weightedSum = weightedSum + j;

    switch( dataType ) {
        // Listed first, but taken only for types not named below, so all other types read close.
        default:
            for( int i = 0 ; i < values.size() ; i++ ) {
                double sum = 0;
                // Element i gets weight period and element i + period - 1 gets weight 1. Closes
                // 10, 20, 30 with period 3 give (30 + 40 + 30) / 6 = 16.67, stored as 16.
                for( int j = 0 ; j < timePeriod ; j++ ) sum = sum + (double)((Bar)data.elementAt( i+j )).close * (timePeriod-j);
                // With period 0 both sums are 0, and the NaN from 0 / 0 casts to 0, so every entry
                // is 0.
                double wma = sum / weightedSum;
                values.setElementAt( new Long( (long)wma ), i );
                if( minValue > (long)wma ) minValue = (long)wma;
                if( maxValue < (long)wma ) maxValue = (long)wma;
                }
            break;
        case 7:
            for( int i = 0 ; i < values.size() ; i++ ) {
                double sum = 0;
                for( int j = 0 ; j < timePeriod ; j++ ) sum = sum + (double)((Bar)data.elementAt( i+j )).volume * (timePeriod-j);
                double wma = sum / weightedSum;
                values.setElementAt( new Long( (long)wma ), i );
                if( minValue > (long)wma ) minValue = (long)wma;
                if( maxValue < (long)wma ) maxValue = (long)wma;
                }
            break;
        case 8:
            for( int i = 0 ; i < values.size() ; i++ ) {
                double sum = 0;
                for( int j = 0 ; j < timePeriod ; j++ ) sum = sum + (double)((Bar)data.elementAt( i+j )).type8Value * (timePeriod-j);
                double wma = sum / weightedSum;
                values.setElementAt( new Long( (long)wma ), i );
                if( minValue > (long)wma ) minValue = (long)wma;
                if( maxValue < (long)wma ) maxValue = (long)wma;
                }
            break;
        case 255:
            for( int i = 0 ; i < values.size() ; i++ ) {
                double sum = 0;
                // Elements must be ExtendedBar for this type, or the cast throws
                // ClassCastException.
                for( int j = 0 ; j < timePeriod ; j++ ) sum = sum + (double)((ExtendedBar)data.elementAt( i+j )).value * (timePeriod-j);
                double wma = sum / weightedSum;
                values.setElementAt( new Long( (long)wma ), i );
                if( minValue > (long)wma ) minValue = (long)wma;
                if( maxValue < (long)wma ) maxValue = (long)wma;
                }
            break;
        }
    }

};
