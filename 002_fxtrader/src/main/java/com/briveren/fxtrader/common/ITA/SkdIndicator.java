package com.briveren.fxtrader.common.ITA;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Vector;

public class SkdIndicator extends PriceIndicator
{
Vector smoothedValues;
Color  lineColor, secondColor;
long maxValue;
long minValue;

public SkdIndicator( ChartContext chart, DataSeries dataSet, Vector outputs, Vector inputs )
    {
    super( chart, dataSet, outputs, inputs );
    setFixedScale( false );
    setTitle( "SKD" );
    setScrollOffset( 2 );
    }

 /**
  * Format the value at the specified row index.
  *
  * @param index the row index.
  *
  * @return the formatted value.
  */

@Override
public String formatValueAt( int index )
{
    String s = new String();
    //
    // Get the values and return an empty string if one of them
    // is invalid.
    //

    Vector values = getValues();
    if( values == null ) return s;
    if( values.isEmpty() ) return s;
    if( (index < 0) | (index >= getSmoothedValues().size()) ) return s;
    //
    // Get the value and format it
    //
     long value = ((Long)getSmoothedValues().elementAt( index )).longValue();

    int places = getScrollOffset();
    s = IndicatorMath.formatScaled( value, places );
    //
    // Now add the original value if required.
    //
    if( (index < 0) | (index >= getValues().size()) ) return s;
    value = ((Long)getValues().elementAt( index )).longValue();
    s = s + ", " + IndicatorMath.formatScaled( value, places );


    return s;
}


    @Override
public void drawRightAxis( Graphics g )
    {
	Vector values = getValues();
    //
    // Do not draw anything if there are no values.
    //

    if( values == null ) return;
    if( values.isEmpty() ) return;

    //
    // Save the graphics context and set the color properly.
    //

    Color oldColor = g.getColor();
    g.setColor( getTextColor() );
    //
    // Get the inner bounds
    //

    Rectangle bounds = getPanel().getBounds( this );
    Rectangle innerBounds = getInnerBounds( bounds );

    //
    // Compute the font metrics
    //

    FontMetrics metrics = g.getFontMetrics( getFont() );
    int metricsOffset = ( metrics.getAscent() - metrics.getDescent() ) / 2;
    int metricsWidth;
    //
    // Define some recurring quantities
    //

    int startX = bounds.x + bounds.width;
    int endX = startX + getLabelPadding(); //Right end of the tick mark

    //
    // Draw the minimum scale value
    //
    
    long value = getScaleMin();
    int y = valueToY( innerBounds, value );
    g.drawLine( startX, y, endX, y );

    String s = IndicatorMath.formatScaled( value, getScrollOffset() );
    metricsWidth = metrics.stringWidth( s );
    g.drawString
        ( s
        , endX + getLabelSpacing() + (metricsWidth - metrics.stringWidth( s ))
        , y + metricsOffset
        );

    //
    // Draw the maximum scale value
    //

    value = getScaleMax();
    y = valueToY( innerBounds, value );
    g.drawLine( startX, y, endX, y );

    s = IndicatorMath.formatScaled( value, getScrollOffset() );
    int maxTicLabelY = y + metricsOffset; //Label drawn considering it as a reference line
    g.drawString
        ( s
        , endX + getLabelSpacing() + (metricsWidth - metrics.stringWidth( s ))
        , maxTicLabelY
        );

    //
    // Draw the middle scale value
    //

    if( getScaleMax() > getScaleMin() ) {
	value = ( getScaleMax() + getScaleMin() ) / 2;
	y = valueToY( innerBounds, value );
	g.drawLine( startX, y, endX, y );
	int midTicLabelY = y + metricsOffset; //Label drawn considering it as a reference line

	if (midTicLabelY > maxTicLabelY) { //Label drawn only below the maximum label
		s = IndicatorMath.formatScaled( value, getScrollOffset() );
		g.drawString
		    ( s
		    , endX + getLabelSpacing() + (metricsWidth - metrics.stringWidth( s ))
		    , midTicLabelY
		    );
		}
	}

    //
    // Restore the color
    //

    g.setColor( oldColor );
    }

    /**
     * Draw the grid lines in the graphics context provided.
     *
     * @param g the graphics context
     */
    @Override
    public void drawGridLines( Graphics g )
        {
            Vector values = getValues();


            if( values == null ) return;
            if( values.isEmpty() ) return;
            Graphics2D g2 = (Graphics2D)g;

            Color oldColor = g.getColor();
            Stroke oldStroke = g2.getStroke();

            //
            // Set the color of the grid lines and
            // the width for the stroke
            //
            float dash[] = { 4.0f, 1.0f };
            g.setColor( getPanel().getGridColor() );
            g2.setStroke
                (   new BasicStroke
                        ( 1.0f
                        , BasicStroke.CAP_BUTT
                        , BasicStroke.JOIN_ROUND
                        , 10.0f	//  miterlimit
                        , dash	//  dash pattern
                        , 0.0f  //  dash phase
                        )
                );

            //
            // Compute the inner bounds so we don't write over
            // other indicators.
            //
            Rectangle bounds = getPanel().getBounds( this );
            Rectangle innerBounds = getInnerBounds( bounds );

            //
            // Set some variables so we don't have to do
            // recompute these each time we use them.
            //
            int startX = bounds.x;
            int endX = bounds.x + bounds.width;

            //
            // Draw the maximum scale value
            //

            long scaleValue = getScaleMax();
            int y = valueToY( innerBounds, scaleValue );

            g.drawLine( startX, y, endX, y );

            //
            // Draw the minimum scale value
            //

            scaleValue = getScaleMin();
            y = valueToY( innerBounds, scaleValue );
            g.drawLine( startX, y, endX, y );

            //
            // Draw the middle scale value
            //

            if( getScaleMax() > getScaleMin() ) {
                scaleValue = ( getScaleMax() + getScaleMin() ) / 2;
                y = valueToY( innerBounds, scaleValue );
                g.drawLine( startX, y, endX, y );
                }

        //Restore the graphics context

            g2.setStroke(oldStroke);
            g.setColor( oldColor );
        }

public Vector getSmoothedValues()
    {
    return smoothedValues;
    }

 @Override
 public long getVisibleMax()
 {
  return maxValue;
 }

	 public void setMaxValue(long param)
	{
		maxValue = param;
	}

	 @Override
	 public long getVisibleMin()
	 {
	  return minValue;
	 }

	 public void setMinValue(long param)
	{
		minValue = param;
	}

	 public Color getLineColor()
	{
		return lineColor;
	}

	 public void setLineColor(Color  param)
	{
		lineColor = param;
	}

	 public Color getSecondColor()
	{
		return secondColor;
	}

	 public void setSecondColor(Color param)
	{
		secondColor = param;
	}

   public void drawSeries( Graphics g, Vector inputValues , Color lineClr )
   {
	    if( inputValues == null ) return;
	    if( inputValues.isEmpty() ) return;

	    //
	    // Save the graphics context and set the color properly.
	    //

	    Color oldColor = g.getColor();
	    g.setColor( lineClr );

	    //
	    // Get the inner bounds.
	    //

	    Rectangle bounds = getInnerBounds( getPanel().getBounds( this ) );

	    //
	    // Define all the variables needed for the loop
	    //

	    int indexBegin = getPanel().getFirstVisibleIndex();
	    int indexEnd = getPanel().getHeight2();
	    int end = clampIndex( inputValues );
	    if( indexBegin < 0 )
	    	indexBegin = 0;
	    if( indexBegin > end ) {
	    	g.setColor( oldColor );
	    	return;
	    }



	    //
	    // Get the first value
	    //
	     long value = ((Long)inputValues.elementAt( indexBegin )).longValue();

	    long maxValue = getVisibleMax();
	    long minValue = getVisibleMin();

	    int startX = positionToX( indexBegin, bounds, indexBegin, indexEnd );
	    int startY = scaledValueToY( bounds, value, maxValue, minValue );

	    //
	    // Now draw all the values
	    //

	    for(int  i = indexBegin + 1 ; i <= end ; i++ ) {
	         value = ((Long)inputValues.elementAt( i )).longValue();

	        int endX = positionToX( i, bounds, indexBegin, indexEnd );
	        int endY = scaledValueToY( bounds, value, maxValue, minValue );

		    g.drawLine( startX, startY, endX, endY );

		    startX = endX;
		    startY = endY;
		}

	    //
	    // Restore the color.
	    //

	    g.setColor( oldColor );
   }

   protected int clampIndex( Vector data ) {

      /*
       * The panel's last visible index may lie beyond the end
       * of the data vector. Clamp it to the last element.
       */
      int end = getPanel().getHeight2();
      int max = data.size( ) - 1;

      if( end > max )
         end = max;

      return end;
   }


   @Override
   public void drawData( Graphics g )
   {
	    //
	    // Draw the K line
	    //

	    drawSeries( g, getValues(), getLineColor() );

	    //
	    // Draw the D line
	    //

	    drawSeries( g, getSmoothedValues(), getSecondColor() );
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

    values = new Vector();
    smoothedValues = new Vector();

    //
    // Get the settings
    //

    int timePeriodK = 0, timePeriodD = 0;

    Vector settings = getSettings();
    if( settings != null ) {
        timePeriodK = ((Integer)settings.elementAt(0)).intValue();
        timePeriodD = ((Integer)settings.elementAt(1)).intValue();
        setTextColor( (Color)settings.elementAt(2) );
        setLineColor((Color)(getSettings().elementAt(2)));
        setSecondColor((Color)getSettings().elementAt(3));
        }
    setNumberFormat( getTitle() + " - " + (new Integer( timePeriodK)).toString() + ", " + (new Integer( timePeriodD)).toString());

    //
    // Get the appropriate components for this type of data series
    //

    int dataType = dataSet.getDataType();

    //
    // Collect the data

    Vector source = new Vector();

    if (timePeriodD > timePeriodK) {
       return; 
    }

    switch( dataType ) {
        case 1:
        case 2:
        case 3:
        case 4:

        if( (data.size() - timePeriodK + 1) <= 0) return;
            for( int i = 0 ; i < (data.size() - timePeriodK + 1) ; i++ ) {
                double minValue = (double)(((Bar)data.elementAt( i )).low) ;
                double maxValue = (double)(((Bar)data.elementAt( i )).high) ;
                for( int j = 1 ; j < timePeriodK ; j++ ) {
                    if( minValue > (double)(((Bar)data.elementAt( i+j )).low)) minValue = (double)((Bar)data.elementAt( i+j )).low ;
                    if( maxValue < (double)(((Bar)data.elementAt( i+j )).high)) maxValue = (double)((Bar)data.elementAt( i+j )).high ;
                    }
                if( minValue == maxValue ) {
                    source.addElement( new Long( 50 ) );
                    } else {
                    double k = (double)( ((Bar)data.elementAt( i )).close - minValue ) / ( maxValue - minValue ) * Math.pow( 10, getScrollOffset() );
                    source.addElement( new Long( (long)k ) );
                    }
                }
            values = IndicatorMath.averageLongs( source, timePeriodD );
            smoothedValues = IndicatorMath.averageLongs( values, 3 );
            if( values.isEmpty() ) return;
            if( smoothedValues.isEmpty()) return;
            // Track the range covered by both lines
            maxValue = (long) ((Long)values.elementAt(0)).longValue();
			minValue = (long) ((Long)values.elementAt(0)).longValue();
            for(int i=1;i<values.size();i++)
            {
            	if (maxValue < (long)((Long)values.elementAt(i)).longValue() )
					setMaxValue(((Long)values.elementAt(i)).longValue());
            	if (minValue > (long)((Long)values.elementAt(i)).longValue() )
					setMinValue(((Long)values.elementAt(i)).longValue());
            }
            for(int i=0;i<smoothedValues.size();i++)
            {
            	if (maxValue < (long)((Long)smoothedValues.elementAt(i)).longValue() )
					setMaxValue(((Long)smoothedValues.elementAt(i)).longValue());
            	if (minValue > (long)((Long)smoothedValues.elementAt(i)).longValue() )
					setMinValue(((Long)smoothedValues.elementAt(i)).longValue());
            }
        break;
    }
}
};
