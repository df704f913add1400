/*
 * Builds and draws a point-and-figure chart from bar closes within the panel's visible window.
 * computeColumns() copies the closes into `values`, derives a box size from their visible range,
 * and reduces the closes to the turning prices that moved at least one box, or the reversal amount
 * against the trend. It then expands those prices into columns of box levels. drawData() draws the
 * columns right to left as X or O markers that alternate per column. The constructor turns on
 * fixed scaling, so valueToY maps against the manual limits rather than the data.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

/*
 * PointAndFigureChart
 *
 */

public class PointAndFigureChart extends PriceIndicator
{
    Color           upColor        = Color.blue;
    Color           downColor      = Color.red;

    /**
     * Size of one X or O marker; each column takes width + 1 = 5 pixels horizontally.
     */
    protected static final Dimension markerSize = new Dimension(4, 4);

    /**
     * A vector of column vectors, each holding the Long box levels of one rising or falling run,
     * oldest column first.
     */
    protected Vector        columns;
    /**
     * Price step of one box, already multiplied by the scale setting.
     */
    protected long          boxSize;

    //--------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------

    public PointAndFigureChart(ChartContext argPanel, DataSeries argDataSet, Vector argSettings, Vector argExtra)
    {
        super(argPanel, argDataSet, argSettings, argExtra);
        // With fixed scale on, valueToY uses the manual maximum and minimum.
        setFixedScale(true);
        setTitle("PnF");
    }

    //--------------------------------------------------
    //
    // Implementation
    //
    //--------------------------------------------------

    protected Vector getColumns()
    {
        return columns;
    }

    /**
     * Must run after `values` holds the closes, because it reads getVisibleMax and getVisibleMin
     * from them.
     */
    protected void computeBoxSize(long scale)
    {
        Rectangle bounds = getPanel().getBounds(this);

        // Splits the visible span into as many rows as fit at 5 pixels each. A height of 90 gives
        // (100) / 5.0 = 20 rows, so a span of 700 gives a raw step of 35.
        long range = (getVisibleMax() - getVisibleMin()) / (int) ((bounds.height + 10) / (markerSize.height + 1.0));

        long minimum = minStep();

        long boxSize;

        if (range <= minimum) {
            boxSize = minimum;
        } else {
            // Rounds the step up to the next multiple of minStep(); with a minimum of 10, a step
            // of 35 becomes 10 * (3 + 1) = 40, and a scale of 2 makes the box 80.
            boxSize = minimum * ((int) (range / minimum) + 1);
        }

        this.boxSize = boxSize * scale;
    }

    protected long getBoxSize()
    {
        return boxSize;
    }

    /**
     * X markers are drawn in upColor and O markers in downColor.
     */
    public void drawX(Graphics argGraphics, int argX, int argY)
    {
        argGraphics.setColor(upColor);

        int sx = argX - (markerSize.width / 2);
        int sy = argY - (markerSize.height / 2);
        int ex = argX + (markerSize.width / 2);
        int ey = argY + (markerSize.height / 2);

        argGraphics.drawLine(sx, sy, ex, ey);
        argGraphics.drawLine(ex, sy, sx, ey);
    }

    public void drawO(Graphics argGraphics, int argX, int argY)
    {
        argGraphics.setColor(downColor);

        argGraphics.drawOval(
            argX - (markerSize.width / 2),
            argY - (markerSize.height / 2),
            markerSize.width,
            markerSize.height
        );
    }

    @Override
    public void drawData(Graphics g)
    {
        // The newest column is drawn at the right, and each earlier column goes one slot to the
        // left.
        Vector columns = getColumns();

        if (columns == null) {
            return;
        }
        if (columns.isEmpty()) {
            return;
        }

        Color currentColor = g.getColor();

        Rectangle bounds = getPanel().getBounds(this);
        Rectangle chartBounds = getInnerBounds(bounds);
        Shape currentClip = g.getClip();
        g.setClip(bounds.x + 1, bounds.y, bounds.width - 2, bounds.height);

        // The marker for the last column is chosen by its first two levels: a falling start gives
        // 1 (O) and a rising start gives 2, which is even (X). The value then alternates with each
        // column.
        Vector v1 = (Vector) columns.elementAt(columns.size() - 1);
        int curY2 = 0;

        if ((Long) v1.elementAt(0) > (Long) v1.elementAt(1)) {
            curY2 = 1;
        } else {
            curY2 = 2;
        }

        // Move to a justified position before drawing

        int parts = columns.size();
        // When there are fewer columns than fit, the start is moved left so the oldest column ends
        // at the left edge. For example, 100 pixels fit 20 slots; 5 columns give an offset of 15.
        int visible = (int) ((double) chartBounds.width / (markerSize.width + 1));
        int calculatedOffset = 0;
        if (parts >= visible) {         // full chart
            calculatedOffset = 0;
        } else {                            // only partial filled chart
            calculatedOffset = visible - parts;
        }

        // Draw the columns

        int xCoord = chartBounds.x + chartBounds.width - (calculatedOffset * (markerSize.width + 1))
                - (1 + (markerSize.width / 2));
        int yCoord = 0;

        for (int i = columns.size() - 1; i >= 0; i--) {
            Vector v = (Vector) columns.elementAt(i);

            for (int j = 0; j < v.size(); j++) {
                yCoord = valueToY(chartBounds, ((Long) v.elementAt(j)).longValue());

                if ((curY2 % 2) == 0) {
                    drawX(g, xCoord, yCoord);
                } else {
                    drawO(g, xCoord, yCoord);
                }
            }

            xCoord -= markerSize.width + 1;
            curY2 = (curY2 + 1) % 2;
        }

        g.setColor(currentColor);
        g.setClip(currentClip);
    }

    @Override
    public void computeColumns()
    {
        DataSeries dataSet = getDataSet();

        if (dataSet == null) {
            return;
        }

        Vector barSeries = dataSet.getBars();

        if (barSeries.isEmpty()) {
            return;                  // no data available
        }

        // Convert series to an vector of closing prices

        values = new Vector();

        // Closes of every bar are stored first only so that computeBoxSize can measure their
        // range.
        for (int i = 0; i < barSeries.size(); i++) {
            this.values.addElement(new Long((((Bar) barSeries.elementAt(i)).close)));
        }

        // Get the series parameters

        Vector settings = getSettings();
        long scale = 0L;
        long boxPercent = 0L;

        // Settings order: index 0 is the scale, 1 the reversal box count, 2 the up colour and 3
        // the down colour. A scale of 0 stops before any columns are built.
        if (settings != null) {
            scale = ((Integer) settings.elementAt(0)).intValue();
            if (scale == 0) {
                return;
            }
            computeBoxSize(scale);
            long boxSize = getBoxSize();
            long reversalBoxes = ((Integer) settings.elementAt(1)).intValue();
            upColor = (Color) settings.elementAt(2);
            downColor = (Color) settings.elementAt(3);
            setTextColor(upColor);
            setNumberFormat(getTitle() + " - " + ((Integer) settings.elementAt(0)).toString() + ", "
                    + new Long(reversalBoxes).toString());

            // Replaced here, so after computation `values` covers only the visible window.
            this.values = new Vector();
            columns = new Vector();

            Vector prices = new Vector();

            int dataType = dataSet.getDataType();

            int direction = 0;
            final int NONE = 0;
            final int DOWN = 1;
            final int UP = 2;
           int state = NONE;

           int startIdx = getPanel().getFirstVisibleIndex();
           int endIdx = getPanel().getHeight2();

            // An empty window leaves `columns` as a new empty vector, so drawData draws nothing.
            if (startIdx == endIdx) {
                return;
            }

            // Only data types 1 to 6 produce prices; any other type leaves `prices` empty and
            // stops at the size check below.
            switch (dataType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                long close = 0;
                long newClose = 0;

                // Walks from the end index back to the first visible index, using the bar at the
                // end index as the starting reference.
                close = ((Bar) barSeries.elementAt(endIdx)).close;
                prices.addElement(new Long(close));     // some reference value
                values.insertElementAt(new Long(close), 0);

                for (int i = endIdx - 1; i >= startIdx; i--) {
                    newClose = ((Bar) barSeries.elementAt(i)).close;

                    // Inserts the current reference close, not newClose, at the front, so `values`
                    // ends up with one entry per index in ascending order.
                    values.insertElementAt(new Long(close), 0);

                    // A one-box move sets or continues a trend, and a move of boxSize *
                    // reversalBoxes against it reverses the trend. With box 80 and 3 reversal
                    // boxes in UP at 1000, a close of 1080 extends the trend, and a close of 760
                    // or lower turns it DOWN.
                    switch (state) {
                    case NONE:
                        if (newClose <= close - boxSize) {
                            prices.addElement(new Long(newClose));
                            state = DOWN;
                            close = newClose;
                        } else if (newClose >= close + boxSize) {
                            prices.addElement(new Long(newClose));
                            state = UP;
                            close = newClose;
                        }

                        break;
                    case DOWN:
                        if (newClose <= close - boxSize) {
                            prices.addElement(new Long(newClose));
                            close = newClose;
                            state = DOWN;
                        } else if (newClose >= close + (boxSize * reversalBoxes)) {
                            prices.addElement(new Long(newClose));
                            close = newClose;
                            state = UP;
                        }

                        break;
                    case UP:
                        if (newClose >= close + boxSize) {
                            prices.addElement(new Long(newClose));
                            close = newClose;
                            state = UP;
                        } else if (newClose <= close - (boxSize * reversalBoxes)) {
                            prices.addElement(new Long(newClose));
                            close = newClose;
                            state = DOWN;
                        }

                        break;
                    default:
                        break;
                    }
                }

                break;
            default:
                break;
            }

            new Error("ATR - Invalid data type for dataSet");

            // At least two prices are needed to set the direction of the first column.
            if (prices.size() < 2) {
                return;
            }

            int ptr = 0;
            long oldPrice = ((Long) prices.elementAt(ptr)).longValue();
            Vector current = new Vector();
            current.addElement(new Long(oldPrice));

            // The first column starts at the reference price and adds one box toward the second
            // price.
            long nextPrice = ((Long) prices.elementAt(++ptr)).longValue();
            long tmpPrice = oldPrice;
            long price;

            if (nextPrice > tmpPrice) {
                direction = UP;
                price = tmpPrice + boxSize;
            } else {
                direction = DOWN;
                price = tmpPrice - boxSize;
            }

            current.addElement(new Long(price));
            oldPrice = nextPrice;
            tmpPrice = price;
            ptr++;

            // A move in the same direction adds num + 1 boxes to the current column; a move the
            // other way closes that column and starts a new one. Each box is counted from
            // tmpPrice.
            for (; ptr < prices.size(); ptr++) {
                price = ((Long) prices.elementAt(ptr)).longValue();

                switch (direction) {
                case DOWN:

                    if (price < oldPrice) {
                        // num is the whole-box distance; for example, a 170 move with box 80 gives
                        // 2, so three boxes are added.
                        int num = (int) ((oldPrice - price) / ((double) boxSize));

                        for (int i = 0; i <= num; i++) {
                            price = tmpPrice - (boxSize * (i + 1));
                            current.addElement(new Long(price));
                        }
                    } else {
                        columns.addElement(current);
                        current = new Vector();

                        int num = (int) ((price - oldPrice) / ((double) boxSize));

                        for (int i = 0; i <= num; i++) {
                            price = tmpPrice + (boxSize * (i + 1));
                            current.addElement(new Long(price));
                        }

                        direction = UP;
                    }

                    break;
                case UP:

                    if (price > oldPrice) {
                        int num = (int) ((price - oldPrice) / ((double) boxSize));

                        for (int i = 0; i <= num; i++) {
                            price = tmpPrice + (boxSize * (i + 1));
                            current.addElement(new Long(price));
                        }
                    } else {
                        columns.addElement(current);
                        current = new Vector();

                        int num = (int) ((oldPrice - price) / ((double) boxSize));

                        for (int i = 0; i <= num; i++) {
                            price = tmpPrice - (boxSize * (i + 1));
                            current.addElement(new Long(price));
                        }

                        direction = DOWN;
                    }

                    break;
                default:
                    break;
                }

                // `price` now holds the last box level written, so both references move to that
                // level, not to the raw close.
                oldPrice = price;
                tmpPrice = price;
            }

            // The unfinished run is added last, so the final column always reflects the newest
            // prices.
            columns.addElement(current);
        }
    }

}
