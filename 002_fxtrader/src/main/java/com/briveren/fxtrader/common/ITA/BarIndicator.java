/*
 * Draws price bars for period types 4 and 5. Each bar in the values vector becomes a vertical
 * high-low line, with a left tick at the open and a right tick at the close, placed on a time axis
 * that runs from secondsBegin to secondsEnd. drawData first derives one half-width from the first
 * bar. It then walks the indices from getEndIndex() down to computeEndIndex(), draws a horizontal
 * line for each entry of levelColors, and finally a white vertical line at the start time. The pen
 * color is saved before drawing and restored at the end.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

public class BarIndicator extends TickChart
{
public BarIndicator( ChartContext chart, DataSeries dataSet, Vector outputs, Vector inputs )
    {
    super( chart, dataSet, outputs, inputs );
    setFixedScale( false );
    setTitle( "BAR " );
    }

@Override
public void drawData( Graphics g )
    {
    //
    // Only draw anything for chart types 4 and 5
    //

    int dataType = getDataSet().getPeriod();

    // Every other period type draws nothing, not even the level lines or the start-time line.
    if( (dataType == 5) | (dataType == 4) ) {
        //
        // Get the values vector
        //

        Vector indicatorValues = getValues();

        // Both returns happen before the color is saved, so there is nothing to restore.
        if( indicatorValues == null ) return;
        if( indicatorValues.isEmpty() ) return;

        //
        // Save the graphics context and set the color properly
        //

        Color oldColor = g.getColor();
        g.setColor( getTextColor() );

        //
        // Get the inner bounds of the indicator
        //

        Rectangle innerBounds = getInnerBounds( getPanel().getBounds( this ) );

        //
        // Define all the variables needed for the loop
        //

        int indexBegin = getEndIndex();
        int indexEnd = computeEndIndex();
        long secondsBegin = getStartSeconds();
        long secondsEnd = getEndSeconds();
        int indexBegin2 = getEndIndex2();
        long maxValue = getVisibleMax();
        long minValue = getVisibleMin();
        long startTime = getStartTime();


        int i;
        // Element indexBegin must exist, and its timing fixes the bar width for the whole pass.
        Bar b = (Bar)indicatorValues.elementAt( indexBegin );
        long open = b.open;
        long high = b.high;
        long low = b.low;
        long close = b.close;
        long ts = b.time;
        // This is the end of the bar's hour in seconds: hour 9 gives (9 + 1) * 3600 = 36000.
        long tsPlusOneHour = ((long)b.hour + 1) * 60 * 60;
        long previousTs = 0;
        long previousTsSeconds = 0;

        long secondsOfDay = IndicatorMath.toSeconds( ts );

        // Adding 86400 seconds moves a time that falls before the window start onto the next day.
        // A window that crosses midnight then still places that time to the right.
        if( secondsOfDay < secondsBegin ) secondsOfDay += (24 * 60 * 60);
        if( tsPlusOneHour < secondsBegin ) tsPlusOneHour += (24 * 60 * 60);


        //
        // Determine the bar's width
        //

        if( indexBegin != indexEnd ) {
            // When more than one bar is drawn, the neighbour at indexBegin - 1, which the loop
            // visits next, gives a second bound on the width. Otherwise previousTs stays 0 and
            // only the hour bound applies.
            previousTs = ((Bar)indicatorValues.elementAt( indexBegin - 1 )).time;
            previousTsSeconds = IndicatorMath.toSeconds( previousTs );
            if( tsPlusOneHour < secondsBegin ) tsPlusOneHour += (24 * 60 * 60);
        }
        int startX = positionToX( (int)secondsOfDay, innerBounds, secondsBegin, secondsEnd );
        int endX = positionToX( (int)tsPlusOneHour, innerBounds, secondsBegin, secondsEnd );
        int prevStartX = positionToX( (int)previousTsSeconds, innerBounds, secondsBegin, secondsEnd );
        int barWidth = endX - startX;
        int prevBarWidth = prevStartX - startX;
        if( previousTs != 0 ) {
            // Takes the smaller of the hour span and the on-screen spacing to that neighbour.
            barWidth = Math.min( barWidth, prevBarWidth );
        }
        // Keeps at least 3 pixels, then halves the result into a half-width. A 10 pixel span
        // becomes max(9, 3) / 2 = 4, so the bar covers startX to startX + 8 with its stem at
        // startX + 4.
        barWidth = Math.max( barWidth - 1, 3 );
        barWidth /= 2;


        //
        // Now draw the data
        //

        for( i = indexBegin ; i >= indexEnd ; i-- ) {
            b = (Bar)indicatorValues.elementAt( i );
            open = b.open;
            high = b.high;
            low = b.low;
            close = b.close;
            ts = b.time;

            secondsOfDay = IndicatorMath.toSeconds( ts );

            if( secondsOfDay < secondsBegin ) secondsOfDay += (24 * 60 * 60);

            // A bar whose time lies outside the window after the day shift is skipped, and the
            // loop goes on.
            if( (secondsOfDay >= secondsBegin) & (secondsOfDay <= secondsEnd) ) {
                startX = positionToX( (int)secondsOfDay, innerBounds, secondsBegin, secondsEnd );

                int bar_mid    = startX + barWidth;
                // This equals startX, so the open tick runs from the bar's left edge to the stem.
                int bar_strt   = bar_mid - barWidth;
                
                int bar_end = startX + 2 * barWidth;
                int bar_hi = scaledValueToY( innerBounds, high, maxValue, minValue );
                int bar_lo = scaledValueToY( innerBounds, low, maxValue, minValue );
                int bar_open = scaledValueToY( innerBounds, open, maxValue, minValue );
                int bar_close = scaledValueToY( innerBounds, close, maxValue, minValue );



                // Link the high and the low
                g.drawLine(bar_mid,bar_hi,bar_mid,bar_lo);
                // Link the open to the mid
                g.drawLine(bar_strt,bar_open,bar_mid,bar_open);

                //
                // Close tick to the right of the mid
                //
                
                g.drawLine(bar_mid,bar_close,bar_end,bar_close);
                }
            }

        //
        // Draw the level lines
        //

        for (Enumeration e = levelColors.keys() ; e.hasMoreElements() ;) {
            // Each key is a price level on the same scale as the bar values, and its mapped color
            // is set before the line is drawn.
            Long key = (Long) e.nextElement();
            Color c = (Color) levelColors.get(key);
            long value = (long) key;

            int x1 = innerBounds.x;
            int x2 = innerBounds.x + innerBounds.width;
            int y = scaledValueToY( innerBounds, value, maxValue, minValue );

            g.setColor( c );
            g.drawLine( x1, y, x2, y );
        }

        //
        // Draw the start time reference line
        //

        long startSeconds = IndicatorMath.toSeconds( startTime );
        // The same day shift as for the bars, so the reference line lands on the matching side of
        // midnight.
        if( startSeconds < secondsBegin ) startSeconds += (24 * 60 * 60);
        int x1 = positionToX( (int)startSeconds, innerBounds, secondsBegin, secondsEnd );
        int x2 = x1;
        int y = innerBounds.y;

        g.setColor( Color.white );
        g.drawLine( x1, y, x2, y + innerBounds.height );

        //
        // Restore the graphics context
        //

        g.setColor( oldColor );
        }
    }

};
