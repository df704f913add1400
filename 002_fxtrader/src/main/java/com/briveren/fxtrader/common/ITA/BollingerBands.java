package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * This class provides an implementation of the Bollinger Bands
 * indicator.
 * <p>
 * The calculation for Bollinger Bands starts like calculating a regular simple moving average. Next we take the standard
 * deviation of the same set of closing prices (the values are squared, summed, then divided by n, where n is equal to the
 * number of periods used for the average). We multiply the standard deviation value by a factor (usually "2") and then add
 * this value to the average value to form the Upper Band. The same standard deviation value is then subtracted from the average
 * value to form the Lower Band.
 */
public class BollingerBands extends PriceIndicator {

    Vector upperBand;
    Vector lowerBand;

    Color middleColor;
    Color upperColor;
    Color lowerColor;

    public BollingerBands(ChartContext parent, DataSeries dataSet, Vector uiParams, Vector extraData) {
        super(parent, dataSet, uiParams, extraData);
        setFixedScale(true);
        setTitle("BB ");
    }

    public Vector getUpperBand() { return upperBand; }
    public Vector getLowerBand() { return lowerBand; }

    /**
     * Returns a formatted string representing the indicator value at the specified
     * index.
     *
     * @param i The index of the result record of interest.
     *
     * @return The formatted result string.
     */
    @Override
    public String formatValueAt(int i) {
        String result = new String();
        Vector val = this.getValues();
        if(val == null) return result;
        if(val.isEmpty()) return result;
        if((i < 0)|(i >= val.size())) return result;
        long v = ((Long) this.getLowerBand().elementAt(i)).longValue();
        int o = getScrollOffset();
        result = IndicatorMath.formatScaled(v, o);
        v = ((Long) this.getValues().elementAt(i)).longValue();
        result += ", " +  IndicatorMath.formatScaled(v, o);
        v = ((Long) this.getUpperBand().elementAt(i)).longValue();
        result += ", " +  IndicatorMath.formatScaled(v, o);
        return result;
    }

    /**
     * get the maximum value for the displayable set of columns
     *
     * @return the maximum value for display
     */
    @Override
    protected long getVisibleMax() {
        long vmax = Long.MIN_VALUE;
        int i1 = this.getPanel().getFirstVisibleIndex();
        int i2 = this.computeEndIndex();
        Vector values = getUpperBand();
        for(int i = i1; i <= i2; i++) {
            vmax = Math.max(vmax, ((Long) values.elementAt(i)).longValue());
        }
        return vmax;
    }

    /**
     * get the minimum value for the displayable set of columns
     *
     * @return the minimum value for display
     */
    @Override
    protected long getVisibleMin() {
        long vmin = Long.MAX_VALUE;
        int i1 = this.getPanel().getFirstVisibleIndex();
        int i2 = this.computeEndIndex();
        Vector values = getLowerBand();
        for(int i = i1; i <= i2; i++) {
            vmin = Math.min(vmin, ((Long) values.elementAt(i)).longValue());
        }
        // use zero as scale origin when the range is flat
        if(vmin == this.getVisibleMax()) vmin = 0;
        return vmin;
    }
    /**
     * @return The color the middle average indicator value is plotted with
     */
    public Color getMiddleColor() { return middleColor; }

    /**
     * Set the color the middle average indicator value is plotted with
     *
     * @param color The desired color
     */
    public void setMiddleColor(Color color) { this.middleColor = color; }

    /**
     * @return The color the upper bollinger band value is plotted with
     */
    public Color getUpperColor() { return upperColor; }

    /**
     * Set the color the upper bollinger band value is plotted with
     *
     * @param color The desired color
     */
    public void setUpperColor(Color color) { this.upperColor = color; }

    /**
     * @return The color the lower bollinger band value is plotted with
     */
    public Color getLowerColor() { return lowerColor; }

    /**
     * Set the color the lower bollinger band value is plotted with
     *
     * @param color The desired color
     */
    public void setLowerColor(Color color) { this.lowerColor = color; }

    /**
     * Plot a series of BollingerBands values
     *
     * @param g the Graphics object to plot the series with
     * @param values the Vector of values to plot
     * @param color the color the series is plotted in
     */
    public void drawSeries(Graphics g, Vector values, Color color) {

        if(values == null) return;
        if(values.isEmpty()) return;
        Color savedColor = g.getColor();
        g.setColor(color);
        Rectangle bounds = getInnerBounds(this.getPanel().getBounds(this));
        int y0;
        int x1 = getPanel().getFirstVisibleIndex();
        int x2 = this.computeEndIndex();
        if(x1 < 0) x1 = 0;
        long v0, v1 = ((Long) values.elementAt(x1)).longValue();
        int i0, j0, i1 = indexToX(x1, bounds, x1, x2);
        int j1 = valueToY(bounds, v1);

        for(int i = x1 + 1; i <= x2; i++) {
            // save previous coordinates
            i0 = i1;
            j0 = j1;
            v0 = v1;
            // compute new coordinates
            v1 = ((Long) values.elementAt(i)).longValue();
            i1 = indexToX(i, bounds, x1, x2);
            j1 = valueToY(bounds, v1);
            // draw the line
            g.drawLine(i0, j0, i1, j1);
        }
        // reset graphics state
        g.setColor(savedColor);
    }

    /**
     * draw the indicator
     *
     * @param g the Graphics object to plot the bollinger bands values with
     */
    @Override
    public void drawData(Graphics g) {
        // draw the middle series
        drawSeries(g, getValues(), getMiddleColor());
        // draw the upper band
        drawSeries(g, getUpperBand(), getUpperColor());
        // draw the lower band
        drawSeries(g, getLowerBand(), getLowerColor());
    }

    /**
     * compute the indicator
     */
    @Override
    public void computeColumns() {
        DataSeries dataSet = getDataSet();
        if(dataSet == null) return;
        Vector records = dataSet.getBars();
        if(records.isEmpty()) return;

        // averaging period
        int periods = 0;
        Vector cvals = this.getSettings();
        if(cvals != null) {
            periods = ((Integer) cvals.elementAt(0)).intValue();
            Color color = (Color) cvals.elementAt(1);
            this.setTextColor(color);
        }
        setNumberFormat(this.getTitle() + " - " + new Integer(periods).toString());
        // band scale factor
        double dfactor = 2.0;
        if(this.getExtraData() != null)
            dfactor = ((Integer) this.getExtraData().elementAt(0)).intValue();

        if(cvals == null) return;
        setMiddleColor((Color) getSettings().elementAt(1));
        setUpperColor((Color) getSettings().elementAt(2));
        setLowerColor((Color) getSettings().elementAt(3));

        // use the moving average indicator to compute center line values
        Vector cvals2 = new Vector();
        cvals2.addElement(this.getSettings().elementAt(0));
        cvals2.addElement(this.getSettings().elementAt(2));
        if(records.size() == 0) return;

        SmaIndicator sma = new SmaIndicator(getPanel(), dataSet, cvals2, null);
        sma.computeColumns();
        this.values = (Vector) sma.getValues().clone();
        this.upperBand = new Vector();
        this.upperBand.setSize(values.size());

        this.lowerBand = new Vector();
        this.lowerBand.setSize(values.size());

        // find lows and highs
        long lowVolume = Long.MAX_VALUE, highVolume = Long.MIN_VALUE;

        long v, upperValue, lowerValue, sma0;
        double sumSq, sd;
        Bar bar = null;

        switch(dataSet.getDataType()) {
            case 7:
                for(int i = 0; i < values.size(); i++) {
                    // compute the standard deviation
                    sumSq = 0.0;
                    sma0 = ((Long) values.elementAt(i)).longValue();
                    for(int j = 0; j < periods; j++) {
                        bar = (Bar) records.elementAt(i+j);
                        v = bar.type7Value;
                        sumSq += (double) (v - sma0)*(v - sma0);
                    }
                    sd = Math.sqrt(sumSq/(double) periods)*dfactor;
                    upperValue = (long) (sma0 + sd);
                    lowerValue = (long) (sma0 - sd);
                    // set upperBand and lowerBand values
                    this.upperBand.setElementAt(new Long(upperValue), i);
                    this.lowerBand.setElementAt(new Long(lowerValue), i);
                    if(lowVolume > lowerValue) lowVolume = lowerValue;
                    if(highVolume < upperValue) highVolume = upperValue;
                }
                break;
            case 8:
                for(int i = 0; i < values.size(); i++) {
                    // compute the standard deviation
                    sumSq = 0.0;
                    sma0 = ((Long) values.elementAt(i)).longValue();
                    for(int j = 0; j < periods; j++) {
                        bar = (Bar) records.elementAt(i+j);
                        v = bar.type8Value;
                        sumSq += (double) (v - sma0)*(v - sma0);
                    }
                    sd = Math.sqrt(sumSq/(double) periods)*dfactor;
                    upperValue = (long) (sma0 + sd);
                    lowerValue = (long) (sma0 - sd);
                    // set upperBand and lowerBand values
                    this.upperBand.setElementAt(new Long(upperValue), i);
                    this.lowerBand.setElementAt(new Long(lowerValue), i);
                    if(lowVolume > lowerValue) lowVolume = lowerValue;
                    if(highVolume < upperValue) highVolume = upperValue;
                }
                break;
            case 255:
                for(int i = 0; i < values.size(); i++) {
                    // compute the standard deviation
                    sumSq = 0.0;
                    sma0 = ((Long) values.elementAt(i)).longValue();
                    for(int j = 0; j < periods; j++) {
                        long bid = ((ExtendedBar) records.elementAt(i+j)).value;
                        sumSq += (double) (bid - sma0)*(bid - sma0);
                    }
                    sd = Math.sqrt(sumSq/(double) periods)*dfactor;
                    upperValue = (long) (sma0 + sd);
                    lowerValue = (long) (sma0 - sd);
                    // set upperBand and lowerBand values
                    this.upperBand.setElementAt(new Long(upperValue), i);
                    this.lowerBand.setElementAt(new Long(lowerValue), i);
                    if(lowVolume > lowerValue) lowVolume = lowerValue;
                    if(highVolume < upperValue) highVolume = upperValue;
                }

                break;
            default:
                for(int i = 0; i < values.size(); i++) {
                    // compute the standard deviation
                    sumSq = 0.0;
                    sma0 = ((Long) values.elementAt(i)).longValue();
                    for(int j = 0; j < periods; j++) {
                        bar = (Bar) records.elementAt(i+j);
                        v = bar.close;
                        sumSq += (double) (v - sma0)*(v - sma0);
                    }
                    sd = Math.sqrt(sumSq/(double) periods)*dfactor;
                    upperValue = (long) (sma0 + sd);
                    lowerValue = (long) (sma0 - sd);
                    // set upperBand and lowerBand values
                    this.upperBand.setElementAt(new Long(upperValue), i);
                    this.lowerBand.setElementAt(new Long(lowerValue), i);
                    if(lowVolume > lowerValue) lowVolume = lowerValue;
                    if(highVolume < upperValue) highVolume = upperValue;
                }
        }
    }

}
