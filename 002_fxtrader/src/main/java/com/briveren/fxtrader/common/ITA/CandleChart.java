/*
 * Draws the price series as OHLC-style bars or as candles inside the indicator panel. drawData
 * reads the visible index range, scale limits and bar width from the panel, then picks drawBars or
 * drawCandles from the data set's type. computeColumns takes the up and down fill colors from the
 * settings vector. Both drawing methods clamp prices to the scale minimum, map them to pixels with
 * scaledValueToY and paint with the shared color fields, which the setters may change between
 * repaints.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class CandleChart extends OhlcBarIndicator  {

	protected Color        upColor = Color.blue;
	protected Color        downColor = Color.red;
	protected Color        upBorderColor = Color.blue;
	protected Color       downBorderColor = Color.red;


	/**
	 * Fixed scale is switched on and the data set is passed again after the superclass
	 * constructor; the number format is taken from the title set just before.
	 */
	public CandleChart(ChartContext context, DataSeries ds, Vector indParameters, Vector rules) {
		super(context, ds, indParameters, rules);


		setFixedScale(true);
		setTitle("Candle ");
		setNumberFormat(getTitle());
		setDataSet(ds);

	}

	public Color getUpColor() {
		return upColor;
	}

	public void setUpColor(Color upColor) {
		this.upColor = upColor;
	}

	public Color getDownColor() {
		return downColor;
	}

	public void setDownColor(Color downColor) {
		this.downColor = downColor;
	}

	public Color getUpBorderColor() {
		return upBorderColor;
	}
	public void setUpBorderColor(Color upBorderColor) {
		this.upBorderColor = upBorderColor;
	}

	public Color getDownBorderColor() {
		return downBorderColor;
	}

	public void setDownBorderColor(Color downBorderColor) {
		this.downBorderColor = downBorderColor;
	}

	//------------------------------------------------------------------------------------------------
public void drawBars(Graphics g, Rectangle innerBounds, int firstIndex,
                         int lastIndex, long maxValue, long minValue, int barWidth) {
        long		              high, low, close;

        int		    x, highY, lowY, closeY;

        Vector	    values = getValues();
        Bar         bar;

        // Widths below 3 pixels are raised to 3 so each bar stays visible; a slot of 4.6 gives
        // round(2.6) = 3 from drawData, which is kept as is.
        if (barWidth < 3) {
            barWidth = 3;
        }

        for (int i = firstIndex; i <= lastIndex; i++) {
            bar = (Bar) values.elementAt(i);

            // Values below the current axis minimum
            // are capped at the axis minimum
            high = bar.high;
            if (high < minValue) {
                high = minValue;
            }
            low = bar.low;
            if (low < minValue) {
                low = minValue;
            }
            close = bar.close;
            if (close < minValue) {
                close = minValue;
            }

            // Each bar is two stacked rectangles at the same x: high down to close in the up
            // color, then close down to low in the down color. Screen y grows downward, so closeY
            // - highY is not negative when high is at least close.
            x = indexToX(i, innerBounds, firstIndex, lastIndex);
            highY = scaledValueToY(innerBounds, high, maxValue, minValue);
            closeY = scaledValueToY(innerBounds, close, maxValue, minValue);

            g.setColor(getUpColor());
            g.fillRect(x, highY, barWidth, closeY - highY);

            x = indexToX(i, innerBounds, firstIndex, lastIndex);
            lowY = scaledValueToY(innerBounds, low, maxValue, minValue);
            g.setColor(getDownColor());
            g.fillRect(x, closeY, barWidth, lowY - closeY);
        }
    }

//---------------------------------------------------------------------------------------------------------------
public void drawCandles(Graphics g, Rectangle innerBounds, int firstIndex,
                            int lastIndex, long maxValue, long minValue, int barWidth) {
        Vector		values = getValues();

        int		drawWidth;
        int		drawHalfWidth;
        int		openY;
        int		highY;
        int		lowY;
        int		closeY;
        long		open, high, low, close;
        int		x;

        Bar         bar;
        boolean     isDown;
        int         centerPos;

        drawWidth = barWidth;
        if (drawWidth < 3) {
            drawWidth = 3;
        }

        // Half the width, rounded down, places the stem: a width of 5 gives 2, so the stem sits at
        // x + 2, the middle column of a body drawn from x to x + 4.
        drawHalfWidth = drawWidth / 2;

        for (int i = firstIndex; i <= lastIndex; i++) {
            // Indices outside the values vector are skipped, so the caller's range may run past
            // either end of the series.
            if (i < 0 || i >= values.size()) {
                continue;
            }

            bar = (Bar) values.elementAt(i);

            // Values below the current axis minimum
            // are capped at the axis minimum
            open = bar.open;
            if (open < minValue) {
                open = minValue;
            }
            high = bar.high;
            if (high < minValue) {
                high = minValue;
            }
            low = bar.low;
            if (low < minValue) {
                low = minValue;
            }
            close = bar.close;
            if (close < minValue) {
                close = minValue;
            }

            x = indexToX(i, innerBounds, firstIndex, lastIndex);
            centerPos = x + drawHalfWidth;

            highY = scaledValueToY(innerBounds, high, maxValue, minValue);
            lowY = scaledValueToY(innerBounds, low, maxValue, minValue);
            openY = scaledValueToY(innerBounds, open, maxValue, minValue);
            closeY = scaledValueToY(innerBounds, close, maxValue, minValue);

            // A bar whose open equals close counts as up and takes the up colors.
            isDown = open > close;

            // Draw the vertical stem
            if (isDown) {
                g.setColor(getDownBorderColor());
            }
            else {
                g.setColor(getUpBorderColor());
            }

            // The stem runs from high to low through the middle column; the body drawn next covers
            // its part between open and close.
            g.drawLine(centerPos, highY, centerPos, lowY);

            // Draw the body between open and close as a filled rectangle;
            // a flat body is drawn as a horizontal line
            if (openY != closeY) // if openY == closeY then open == close
            {
                if (isDown) {
                    g.setColor(getDownColor());
                    // drawRect paints width+1 by height+1 pixels, so the -1 on both sizes keeps
                    // the outline on the edge of the area just filled.
                    g.fillRect(x, Math.min(openY, closeY), drawWidth, Math.abs(openY - closeY));
                    g.setColor(getDownBorderColor());
                    g.drawRect(x, Math.min(openY, closeY), drawWidth - 1, Math.abs(openY -
                        closeY) - 1);
                }
                else {
                    g.setColor(getUpColor());
                    g.fillRect(x, Math.min(openY, closeY), drawWidth, Math.abs(openY - closeY));
                    g.setColor(getUpBorderColor());
                    g.drawRect(x, Math.min(openY, closeY), drawWidth - 1, Math.abs(openY -
                        closeY) - 1);
                }
            }
            else {
                // The flat body keeps the border color chosen for the stem and spans the same
                // columns as a full body.
                g.drawLine(x, openY, x + drawWidth - 1, closeY);
            }
        }
    }

    //------------------------------------------------------------------------------------------------
    @Override
    public void drawData(Graphics g) {
        Vector		    values = getValues();

        // When there are no values nothing is drawn and the Graphics color is left as it was.
        if (values == null) {
            return;
        }
        if (values.isEmpty()) {
            return;
        }

        // The caller's color is saved here and restored at the end, since both drawing methods
        // change it for every bar.
        Color oldColor = g.getColor();

        setNumberFormat(getTitle());

        Rectangle		innerBounds;
        double		barWidth;
        int	                        firstBar;
        int	                        lastBar;
        long	                    maxValue;
        long	                    minValue;
        int                         drawWidth;

        innerBounds = getInnerBounds(getPanel().getBounds(this));
        barWidth = getBarWidth(innerBounds);
        firstBar = getPanel().getFirstVisibleIndex();
        lastBar = computeEndIndex();
        maxValue = getScaleMax();
        minValue = getScaleMin();
        // Two pixels are taken off the slot width as a gap between neighbours: a slot of 7.4 gives
        // round(5.4) = 5.
        drawWidth = (int) Math.round(barWidth - 2);

        DataSeries ds;
        ds = getDataSet();

        // Types 1 and 4 are drawn as bars, 2 and 3 as candles; any other type leaves the panel
        // empty.
        switch (ds.getDataType()) {
        case 1:
            drawBars(g, innerBounds, firstBar, lastBar, maxValue, minValue, drawWidth);
            break;
        case 4:
            drawBars(g, innerBounds, firstBar, lastBar, maxValue, minValue, drawWidth);
            break;
        case 2:
            drawCandles(g, innerBounds, firstBar, lastBar, maxValue, minValue, drawWidth);
            break;
        case 3:
            drawCandles(g, innerBounds, firstBar, lastBar, maxValue, minValue, drawWidth);
            break;
        default:
            break;
        }

        g.setColor(oldColor);
    }

    //------------------------------------------------------------------------------------------------
    @Override
    public void computeColumns() {
        // Colors are set after the superclass computes its columns. Element 1 gives the down color
        // when present, otherwise element 0 is reused so both colors match. Border colors are not
        // changed here.
        super.computeColumns();
        Vector indParams = getSettings();
        if (indParams != null) {
            setUpColor((Color) indParams.elementAt(0));
            setDownColor((Color) indParams.elementAt(indParams.size() > 1 ? 1 : 0));
        }
    }
//--------------------------------------------------------------------------------------------------------------
}
