package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * This class implements a histogram style volume chart.
 */
public class VolumeChart extends ChartRenderer {

    /**
     * constructor for VolumeChart objects.
     *
     * @param parent The ChartPanel containing this object.
     * @param dataSet The DataSeries from which the chart is computed.
     * @param uiSettings UserInterface settings used with this chart - the first element is the chart color.
     * @param uiData UserInterface objects used with this chart - not used by this chart.
     */
    public  VolumeChart(ChartContext parent, DataSeries dataSet, Vector uiSettings, Vector uiData) {
        super(parent, dataSet, uiSettings, uiData);
        setTextColor(Color.green);
        setTitle("Volume ");
    }

    /**
     * draws the axis for the volume chart, overrides ChartRenderer::drawRightAxis
     * draws upper, middle and lower graduations.
     *
     * @param g The Graphics context to use
     */
    @Override
    public void drawRightAxis(Graphics g) {
        Vector values = this.getValues();
        if(values == null) return;
        if(values.isEmpty()) return;
        Color savedColor = g.getColor();
        g.setColor(getTextColor());
        Rectangle outerBounds = this.getPanel().getBounds(this);
        Rectangle innerBounds = getInnerBounds(outerBounds);
        FontMetrics fm = g.getFontMetrics(this.getFont());

        // draw right axis tickmarks
        int x1 = outerBounds.x + outerBounds.width;
        int x2 = x1 + getLabelPadding();
        int yLine;

        // use zero as lower limit when the range is flat
        long vmax = getScaleMax();
        long vmin = getScaleMin();
        if(vmax > 0) {
            yLine = valueToY(innerBounds, vmax);
            g.drawLine(x1, yLine, x2, yLine);
            g.drawString(IndicatorMath.formatAbbreviated(vmax), x2 + getLabelSpacing(), yLine+(fm.getAscent()-fm.getDescent())/2);
            if(vmax == vmin) vmin = 0;
            else {
                yLine = valueToY(innerBounds, vmin);
                g.drawLine(x1, yLine, x2, yLine);
                g.drawString(IndicatorMath.formatAbbreviated(vmin), x2 + getLabelSpacing(), yLine+(fm.getAscent()-fm.getDescent())/2);
            }
            long avg = (vmax+vmin)/2;
            yLine = valueToY(innerBounds, avg);
            g.drawLine(x1, yLine, x2, yLine);
            g.drawString(IndicatorMath.formatAbbreviated(avg), x2 + getLabelSpacing(), yLine+(fm.getAscent()-fm.getDescent())/2);
        }
        // reset graphics state
        g.setColor(savedColor);
    }

    /**
     * Never draw the left axis for Volume charts
     *
     * @param g The Graphics context to use.
     */
    @Override
    public void drawLeftAxis(Graphics g) {
        return;
    }

    /**
     * Override ChartRenderer::drawGridLines to draw the volume chart axis
     * lines. These are upper middle and lower for consistency with the
     * right axis tick marks.
     *
     * @param g The Graphics object to use.
     */
    @Override
    public void drawGridLines(Graphics g) {

        Vector values = this.getValues();
        if(values == null) return;
        if(values.isEmpty()) return;
        Color savedColor = g.getColor();
        g.setColor(getTextColor().darker().darker());
        Rectangle outerBounds = this.getPanel().getBounds(this);
        Rectangle innerBounds = getInnerBounds(outerBounds);
        int x1 = outerBounds.x;
        int x2 = outerBounds.x+outerBounds.width;
        int yLine;

        // use zero as lower limit when the range is flat
        long vmax = getScaleMax();
        yLine = valueToY(innerBounds, vmax);
        g.drawLine(x1, yLine, x2, yLine);

        long vmin = getScaleMin();
        if(vmax == vmin) vmin = 0;
        yLine = valueToY(innerBounds, vmin);
        g.drawLine(x1, yLine, x2, yLine);

        long avg = (vmax+vmin)/2;
        yLine = valueToY(innerBounds, avg);
        g.drawLine(x1, yLine, x2, yLine);

        // reset graphics state
        g.setColor(savedColor);
    }

    /**
     * draw the volume chart data.
     *
     * @param g the Graphics object to use.
     */
    @Override
    public void drawData(Graphics g) {
        Vector values = this.getValues();

        if(values == null) return;
        if(values.isEmpty()) return;
        Color savedColor = g.getColor();

        Vector cvals = this.getSettings();
        if(cvals != null) {
            Color color = (Color) cvals.elementAt(0);
            setTextColor(color);
            g.setColor(color);
        }
        else g.setColor(getTextColor());
        setNumberFormat(this.getTitle());
        Rectangle outerBounds = this.getPanel().getBounds(this);
        Rectangle innerBounds = getInnerBounds(outerBounds);

        double barWidth = this.getBarWidth(innerBounds);
        int x1 = getPanel().getFirstVisibleIndex();
        int x2 = this.computeEndIndex();
        if((x1 == x2)&(x1 == -1)) return;
        int w = 1;
        if(barWidth > 2.0) w = (int) barWidth - 1;
        // use the right axis value range
        long vmax = getScaleMax();
        long vmin = getScaleMin();
        int y0 = scaledValueToY(innerBounds, getScaleMin(), vmax, vmin);
        for(int i = x1; i <= x2; i++) {
            long volume = ((Long) values.elementAt(i)).longValue();

            // draw the bar
            int x = indexToX(i, innerBounds, x1, x2);
            int y = scaledValueToY(innerBounds, volume, vmax, vmin);
            g.fillRect(x, y, w, y0-y);
        }
        // reset graphics state
        g.setColor(savedColor);
    }

    /**
     * compute the set of volume chart data values.
     */
    @Override
    public void computeColumns() {

        DataSeries dataSet = getDataSet();
        if(dataSet == null) return;
        Vector records = dataSet.getBars();
        this.values = new Vector(records.size());
        int type = dataSet.getDataType();
        long vol, lowVolume = Long.MAX_VALUE, highVolume = Long.MIN_VALUE;
        Vector cvals = getSettings();
        if(cvals != null) {
            Color color = (Color) cvals.elementAt(0);
            this.setTextColor(color);
        }
        Bar bar = null;
        switch(type) {
            case 1:
            case 2:
            case 3: // candles (the chart window's types 1 bar, 2 line, 3 candle, 7 tick)
            case 6:
            case 7:
                for(int i = 0; i < records.size(); i++) {
                    bar = (Bar) records.elementAt(i);
                    vol = bar.volume;
                    this.values.addElement(new Long(vol));
                    if(lowVolume > vol) lowVolume = vol;
                    if(highVolume < vol) highVolume = vol;
                }
                break;
            default:
                throw new Error("Volume Chart Error - invalid data format for volume chart");
        }
    }
}
