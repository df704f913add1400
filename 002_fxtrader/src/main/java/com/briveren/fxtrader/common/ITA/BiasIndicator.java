/*
 * Computes a BIAS series: each close's percentage distance from its moving average over the
 * configured period, stored as a truncated long in values. Only data types 1 to 4 produce output.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.util.Vector;

public class BiasIndicator extends PriceIndicator
{
public BiasIndicator( ChartContext chart, DataSeries dataSet, Vector outputs, Vector inputs )
    {
    super( chart, dataSet, outputs, inputs );
    setFixedScale( false );
    setTitle( "BIAS " );
    setScrollOffset( 2 );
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

    if( data == null ) return;
    if( data.isEmpty() ) return;

    //
    // Get the settings
    //

    int timePeriod = 0;
    Vector settings = getSettings();

    // Settings hold the period as an Integer at index 0 and the text color at index 1. Without
    // settings the period stays 0.
    if( settings != null ) {
        setTextColor( (Color)settings.elementAt(1) );
        timePeriod = ((Integer)settings.elementAt(0)).intValue();
        }
    setNumberFormat( getTitle() + " - " + (new Integer( timePeriod)).toString() );

    // The vector is replaced before the switch, so an unsupported data type leaves an empty series
    // rather than the old values.
    values = new Vector();

    //
    // Get the appropriate components for this type of data series
    //

    int dataType = dataSet.getDataType();

    //
    // Collect the data
    //

    Vector source = new Vector();

    switch( dataType ) {
        case 1:
        case 2:
        case 3:
        case 4:
            //
            // Collect the data.
            //

            for( int i = 0 ; i < (data.size() - 1) ; i++ ) {
                long value = ((Bar)data.elementAt( i )).close;
                source.addElement( new Long( value ) );
                }
            //
            // Compute the moving average
            //
            double  bias  ;

            Vector avg = IndicatorMath.averageLongs( source, timePeriod );
            for( int i = 0 ; i < avg.size() ; i++ ) {
                long avgValue = ((Long)avg.elementAt( i )).longValue();
                // Pairs the i-th average with the i-th close. A close of 105 against an average of
                // 100 gives 105 / 100 - 1 = 0.05.
                bias = ( (((Long)source.elementAt( i )).longValue()) / (double)avgValue ) - 1 ;
                //
                // express as a percentage
                //
                bias *= 100 ;
                // The cast truncates toward zero: 5.9 becomes 5 and -5.9 becomes -5.
                values.addElement( new Long( (long)bias ) );
                }
            break;
        default:
            new Error( "BIAS - Invalid data type for dataSet" );
            break;
        }
    }
};
