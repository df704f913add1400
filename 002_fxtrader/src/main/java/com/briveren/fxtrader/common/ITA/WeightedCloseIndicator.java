/*
 * Computes a weighted close for each bar as (high + low + close × period) / (period + 2),
 * truncated to a long. Only data types 1 to 4 fill values.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.util.Vector;

public class WeightedCloseIndicator extends PriceIndicator
{
public WeightedCloseIndicator( ChartContext chart, DataSeries dataSet, Vector outputs, Vector inputs )
    {
    super( chart, dataSet, outputs, inputs );
    setFixedScale( false );
    setTitle( "WC" );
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

    int timePeriod = 0;
    Vector settings = getSettings();
    // Settings hold the period at index 0 and the text color at index 1. Without settings the
    // period is 0.
    if( settings != null ) {
        setTextColor( (Color)settings.elementAt(1) );
        timePeriod = ((Integer)settings.elementAt(0)).intValue();
        }
    setNumberFormat( getTitle() + " - " + (new Integer( timePeriod)).toString() );
    if( settings != null ) setTextColor( (Color)settings.elementAt(1) );

    //
    // Get the appropriate components for this type of data series

    int dataType = dataSet.getDataType();

    if( data.size() == 0 ) return;
    // The vector is replaced before the switch, so any other data type leaves an empty series.
    values = new Vector();

    switch( dataType ) {
        case 1:
        case 2:
        case 3:
        case 4:
            for( int i = 0 ; i < data.size() ; i++ ) {
                // With high 110, low 90, close 100 and period 2: (110 + 90 + 200) / 4 = 100. A
                // period of 0 gives the midpoint (high + low) / 2.
                double value = ((double)((Bar)data.elementAt( i )).high+((Bar)data.elementAt( i )).low+((double)((Bar)data.elementAt( i )).close * timePeriod)) / (2+timePeriod);
                values.addElement( new Long( (long)value ) );
                }
            break;
        default:
            new Error( "WC - Invalid data type for dataSet" );
            break;
        }
    }
};
