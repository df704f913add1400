/*
 * Computes and draws a stochastic oscillator for a price panel. computeColumns reads the bars from
 * the data series and fills two parallel vectors: the main series, scaled by ten to the power of
 * the scroll offset, and a simple moving average of it. It also records the combined minimum and
 * maximum of both vectors. drawData plots both vectors against those bounds, and the axis and
 * gridline methods mark the scale minimum, maximum and midpoint. Nothing is drawn until
 * computeColumns has filled the values.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Vector;

/**
 * Stochastic series.
 */
public class StochasticIndicator extends PriceIndicator {
    /**
     * Where we keep all smoothed values.
     */
    Vector smoothedValues;

    /**
     * Color of main series.
     */
    Color firstColor;

    /**
     * Color of smoothed series.
     */
    Color secondColor;

    /**
     * Extremes across both the main and smoothed values, written by computeColumns and returned as
     * the visible range that drawSeries scales against.
     */
    long max;
    long min;

    /**
     * Create Stochastic series.
     */
    public StochasticIndicator(ChartContext chartContext,
                               DataSeries dataSet,
                               Vector values,
                               Vector settings) {
        // A scroll offset of 2 serves twice: as the number of decimals when labels are formatted,
        // and as the power of ten that computeColumns multiplies the ratios by.
        super(chartContext, dataSet, values, settings);

        // This is a non-fixed scale.
        setFixedScale(false);

        // Set default title.
        setTitle("FKD ");

        // Set default scroll offset.
        setScrollOffset(2);
    }

    /**
     * Get a string description of value at index i.
     */
    @Override
    public String formatValueAt(int i) {
        // Produces "main, smoothed". For example, stored values 40 and 35 with offset 2 give
        // "0.40, 0.35". An empty string means there is nothing at index i.
        String description = new String();

        // Output nothing if we have not been computed.
        Vector values = getValues();
        if (values == null) {
            return description;
        }

        // Check for trivial cases.
        if (values.isEmpty()) {
            return description;
        }
        if (((i < 0) | (i >= getValues().size()))) {
            return description;
        }

        long value = ((Long) (Long) getValues().elementAt(i)).longValue();
        int decimals = getScrollOffset();
        description
                = IndicatorMath.formatScaled(value, decimals);

        // Get smoothed value
        if ((i < 0) | (i >= getSmoothedValues().size())) {
            return description;
        }
        value = ((Long) (Long) getSmoothedValues().elementAt(i)).longValue();
        description
                = description + ", " + IndicatorMath.formatScaled(value, decimals);

        return description;
    }

    /**
     * Draw the minimum, maximum and middle labels on the right axis.
     */
    @Override
    public void drawRightAxis(Graphics g) {
        // Check for trivial cases.
        Vector values = getValues();
        if (values == null) {
            return;
        }
        if (values.isEmpty()) {
            return;
        }

        Color saveColor = g.getColor();
        g.setColor(getTextColor());

        Rectangle bounds = getPanel().getBounds(this);
        Rectangle innerBounds = getInnerBounds(bounds);

        FontMetrics metrics = g.getFontMetrics(getFont());

        int x0 = bounds.x + bounds.width;
        int x1 = x0 + getLabelPadding();
        long scaleMin = getScaleMin();
        long v = scaleMin;
        // Compute minimum y
        int y = valueToY(innerBounds, v);
        g.drawLine(x0, y, x1, y);
        String s = IndicatorMath.formatScaled(v, getScrollOffset());
        // Holds the width of the minimum label. Later labels are placed at x1 + spacing + halfX -
        // width, so they right-align with it. For example, widths 20 and 30 put the maximum label
        // 10 pixels further left.
        int halfX = metrics.stringWidth(s);
        g.drawString(s,
                x1 + getLabelSpacing() + halfX
                        - metrics.stringWidth(s),
                y + (metrics.getAscent()
                - metrics.getDescent()) / 2);

        // Compute maximum y
        v = getScaleMax();
        y = valueToY(innerBounds, v);
        g.drawLine(x0, y, x1, y);
        s = IndicatorMath.formatScaled(v, getScrollOffset());
        int maxX = x1 + getLabelSpacing() + halfX
                - metrics.stringWidth(s);
        int maxY = y + (metrics.getAscent()
                - metrics.getDescent()) / 2;
        g.drawString(s, maxX, maxY);

        // Compute middle y
        if (v > scaleMin) {
            // Integer midpoint of the scale, so odd sums round toward zero.
            v = (v + scaleMin) / 2;
            y = valueToY(innerBounds, v);
            g.drawLine(x0, y, x1, y);

            int minY = y + (metrics.getAscent()
                    - metrics.getDescent()) / 2;
            // The midpoint label is drawn only if its baseline lies below the maximum label's
            // baseline on screen. This keeps labels from overlapping when the scale range is tiny.
            if (minY > maxY) {
                s = IndicatorMath.formatScaled(v, getScrollOffset());
                g.drawString(s,
                        x1 + getLabelSpacing() + halfX
                                - metrics.stringWidth(s),
                        y + (metrics.getAscent()
                        - metrics.getDescent()) / 2);
            }
        }

        g.setColor(saveColor);
    }

    /**
     * Draw gridlines.
     */
    @Override
    public void drawGridLines(Graphics g) {
        // Check for trivial cases.
        Vector values = getValues();
        if (values == null) {
            return;
        }
        if (values.isEmpty()) {
            return;
        }

        Graphics2D g2 = (Graphics2D) g;
        Color saveColor = g.getColor();
        Stroke saveStroke = g2.getStroke();
        g.setColor(getPanelBackground());
        // One-pixel dashed stroke, four pixels on and one off. The lines use the panel background
        // colour. The caller's stroke and colour are restored at the end.
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_ROUND, 10, new float[]{4, 1}, 0));

        Rectangle bounds = getPanel().getBounds(this);
        Rectangle innerBounds = getInnerBounds(bounds);
        int x0 = bounds.x;
        int x1 = bounds.x + bounds.width;

        long maxValue = getScaleMax();
        int y = valueToY(innerBounds, maxValue);
        g.drawLine(x0, y, x1, y);

        long v = getScaleMin();
        y = valueToY(innerBounds, v);
        g.drawLine(x0, y, x1, y);

        // If the maximum equals the minimum, the midpoint would duplicate the existing line, so it
        // is skipped.
        if (maxValue > v) {
            y = valueToY(innerBounds, (maxValue + v) / 2);
            g.drawLine(x0, y, x1, y);
        }

        g2.setStroke(saveStroke);
        g.setColor(saveColor);
    }

    /**
     * Get smoothed values.
     */
    public Vector getSmoothedValues() {
        return smoothedValues;
    }

    /**
     * Maximum y value.
     */
    @Override
    public long getVisibleMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
    }

    /**
     * Minimum y value.
     */
    @Override
    public long getVisibleMin() {
        return min;
    }

    public void setMin(long min) {
        this.min = min;
    }

    /**
     * Color of first series.
     */
    public Color getFirstColor() {
        return firstColor;
    }

    public void setFirstColor(Color color) {
        this.firstColor = color;
    }

    /**
     * Color of second series.
     */
    public Color getSecondColor() {
        return secondColor;
    }

    public void setSecondColor(Color color) {
        this.secondColor = color;
    }

    /**
     * Returns the right end of the visible series.
     */
    protected int clampEndIndex(Vector values) {
        // getHeight2 is used here as the last visible index, and it is capped at the last element.
        // A shorter vector, such as the smoothed one, therefore stops drawing earlier.
        int endIndex = getPanel().getHeight2();
        int maxIndex = values.size() - 1;
        if (endIndex > maxIndex) {
            endIndex = maxIndex;
        }
        return endIndex;
    }

    public void drawSeries(Graphics g,
                           Vector values,
                           Color color) {
        if (values == null) {
            return;
        }
        if (values.isEmpty()) {
            return;
        }

        // Save the original color
        Color saveColor = g.getColor();

        // Set color
        g.setColor(color);

        Rectangle bounds = getInnerBounds(getPanel().getBounds(this));

        int startIndex = getPanel().getFirstVisibleIndex();
        // The unclamped endIndex is passed to indexToX on purpose. Both series then map the same
        // index to the same x, even though the smoothed vector ends sooner.
        int endIndex = getPanel().getHeight2();
        int clampedEndIndex = clampEndIndex(values);

        if (startIndex < 0) {
            startIndex = 0;
        }

        // When the visible window starts past the last available element, there is no point to
        // plot, so only the colour is restored.
        if (startIndex > clampedEndIndex) {
            g.setColor(saveColor);
            return;
        }

        // Seed old variables
        long oldValue
                = ((Long) (Long) values.elementAt(startIndex)).longValue();
        long visibleMax = getVisibleMax();
        long visibleMin = getVisibleMin();
        // Every point is scaled with the same stored extremes, so main and smoothed lines share
        // one vertical scale.
        int oldX = indexToX(startIndex, bounds, startIndex, endIndex);
        int oldY = scaledValueToY(bounds, oldValue,
                visibleMax, visibleMin);

        // Draw lines connecting adjacent data points
        for (int i = startIndex + 1; i <= clampedEndIndex; i++) {
            long value = ((Long) (Long) values.elementAt(i)).longValue();
            int x = indexToX(i, bounds, startIndex, endIndex);
            int y = scaledValueToY(bounds, value,
                    visibleMax, visibleMin);
            g.drawLine(oldX, oldY, x, y);
            oldX = x;
            oldY = y;
        }

        // Restore original color
        g.setColor(saveColor);
    }

    /**
     * The main series is drawn first, so the smoothed line is painted over it where the two cross.
     */
    @Override
    public void drawData(Graphics g) {
        // Draw main series
        drawSeries(g, getValues(), getFirstColor());

        // Draw smoothed series
        drawSeries(g, getSmoothedValues(), getSecondColor());
    }

    /**
     * Compute this value
     */
    @Override
    public void computeColumns() {
        // Check for trivial case.
        DataSeries dataSet = getDataSet();
        if (dataSet == null) {
            return;
        }
        Vector bars = dataSet.getBars();
        if (bars == null) {
            return;
        }
        if (bars.isEmpty()) {
            return;
        }

        // Both vectors are replaced before the parameters are checked. Any later early return
        // therefore leaves them empty rather than holding stale results.
        values = new Vector();
        smoothedValues = new Vector();

        // Read parameters
        int periodsK = 0;
        Vector settings = getSettings();
        int periodsD = 0;
        if (settings != null) {
            // The settings are read by position: 0 is the K period, 1 the D smoothing period, 2 a
            // colour used both as the text colour and the main-series colour, and 3 the
            // smoothed-series colour.
            periodsK = (Integer) ((Integer) (settings.elementAt(0))).intValue();
            periodsD = ((Integer) (settings.elementAt(1))).intValue();

            setTextColor((Color) (settings.elementAt(2)));
        }

        // Set up label
        setNumberFormat(getTitle()
                + " - " + new Integer(periodsK).toString()
                + ", " + new Integer(periodsD).toString());

        if (settings != null) {
            setFirstColor((Color) settings.elementAt(2));
            setSecondColor((Color) settings.elementAt(3));
        }

        int dataType = dataSet.getDataType();

        int maxPeriods = periodsK;
        // A smoothing period longer than the K period stops the computation and leaves both series
        // empty.
        if (periodsD > maxPeriods) {
            return;
        }

        double maxValue = 0;
        double minValue = 0;

        // Main calculation
        switch (dataType) {
            // Only data types 1 to 4 are computed. Any other type falls to the default case and
            // leaves the vectors empty.
            case 1:
            case 2:
            case 3:
            case 4:
                // Needs at least K bars, because each value looks K bars ahead from its own index.
                if ((bars.size() - maxPeriods + 1) <= 0) {
                    return;
                }

                // Value i uses bars i through i+K-1 and produces size-K+1 values. The close used
                // is that of bar i, the first bar of its window.
                for (int i = 0;
                     i < bars.size() - maxPeriods + 1;
                     i++) {
                    minValue = ((Bar) (bars.elementAt(i))).low;
                    maxValue = ((Bar) (bars.elementAt(i))).high;

                    for (int j = 1; j < maxPeriods; j++) {
                        if (minValue > ((Bar) (bars.elementAt(i + j))).low) {
                            minValue = ((Bar) (bars.elementAt(i + j))).low;
                        }

                        if (maxValue < ((Bar) (bars.elementAt(i + j))).high) {
                            maxValue = ((Bar) (bars.elementAt(i + j))).high;
                        }
                    }
                    // In a window with no range, the ratio would divide by zero, so a fixed 50 is
                    // stored instead.
                    if (minValue == maxValue) {
                        values.addElement(new Long(50));
                    } else {
                        // Example with offset 2: close 1.2, low 1.0 and high 1.5 give (0.2 / 0.5)
                        // * 100 = 40. The cast to long truncates any fraction.
                        double value = (((Bar) (bars.elementAt(i))).close - minValue) / (maxValue - minValue) * Math.pow(10, getScrollOffset());
                        values.addElement(new Long((long) value));
                    }
                }

                // smoothing
                smoothedValues = IndicatorMath.averageLongs(values,
                        periodsD);

                if (values.isEmpty()) {
                    return;
                }
                if (smoothedValues.isEmpty()) {
                    return;
                }

                // Compute the maximum and minimum
                this.max
                        = ((Long) (Long) values.elementAt(0)).longValue();
                // The scan starts from the first main value, not from a sentinel. The main vector
                // is known to be non-empty here.
                min = ((Long) (Long) values.elementAt(0)).longValue();
                for (int i = 1; i < values.size(); i++) {
                    if (this.max
                            < ((Long) (Long) values.elementAt(i)).longValue()) {
                        setMax(((Long)
                                (Long) values.elementAt(i)).longValue());
                    }
                    if (min
                            > ((Long) (Long) values.elementAt(i)).longValue()) {
                        setMin(((Long)
                                (Long) values.elementAt(i)).longValue());
                    }
                }

                // Check smoothed values to see if maximum/minimum
                // need updating
                for (int i = 0; i < smoothedValues.size(); i++) {
                    // The smoothed values are folded into the same extremes. This matters because
                    // truncating averages could, in principle, produce values outside the main
                    // series' range.
                    if (this.max
                            < ((Long)
                            (Long) smoothedValues.elementAt(i)).longValue()) {
                        setMax(((Long)
                                (Long) smoothedValues.elementAt(i)).longValue());
                    }

                    if (min
                            > ((Long)
                            (Long) smoothedValues.elementAt(i)).longValue()) {
                        setMin(((Long)
                                (Long) smoothedValues.elementAt(i)).longValue());
                    }
                }
                break;
            default:
                break;
        }
    }

}
