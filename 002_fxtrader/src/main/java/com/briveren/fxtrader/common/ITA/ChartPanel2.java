/*
 * Wraps a chart with several numbered areas in a public API that attaches study renderers by
 * numeric type code, sets up the price series and forwards view, zoom, scale and locale settings
 * to the parent class. Each addIndicator overload packs its arguments into a settings Vector in a
 * fixed order and picks a renderer class from the type code in its own switch. It then adds that
 * renderer to the currently selected area, passes the type code to setEndIndex and repaints.
 * setPanelSize creates the data series when none exists, and every renderer is built on whatever
 * getDataSeries() returns at the moment of the call. Areas 1, 4 and 5 are addressed by fixed index
 * for price, axis and volume renderers.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JLabel;

public class ChartPanel2 extends ChartPanel3 {

    protected static final Color highlightColor = Color.red;

    protected int panelWidth = (int) 80;

    protected int panelHeight = (int) 20;

    /**
     * Registered IndicatorListener objects. addListener and removeListener synchronize on this
     * panel, and Vector's own methods are synchronized too. Adding the same listener twice stores
     * it twice, and removing one that was never added leaves the list unchanged.
     */
    private Vector listeners = new Vector();

    public DataSeries getSeries() {
        return super.getDataSeries();
    }

    public String[] getColumnNames() {
        return super.getDataSeriesNames();
    }

    @Override
    public void repaint() {
        super.repaint();
    }

    /**
     * Handles studies that need only a colour. The directly constructed renderer classes read
     * settings [color]. Types 54 and 55 instead receive [type, 0, color], so the colour sits at
     * index 2 as in every other XmlIndicator layout built in this class. In every XmlIndicator
     * path here, index 0 holds the type code and index 1 holds an int.
     */
    public void addIndicator(int type, Color color) {

        Vector settings2 = new Vector();
        settings2.addElement(color);

        // Stays null for any type not listed in the switch. The call then adds nothing, does not
        // repaint and returns quietly.
        ChartRenderer indicator = null;
        switch (type) {

        case 15:
            indicator = new SarIndicator(this,getDataSeries(), settings2, null);
            break;

        case 23:
            indicator = new LevelIndicator(this,getDataSeries(), settings2, null);
            break;

        case 33:
            indicator = new OnBalanceVolume(this,getDataSeries(), settings2, null);
            break;

        case 36:
            indicator = new CandleChart(this,getDataSeries(), settings2, null);
            break;

        case 54:
        case 55:
            // add(index, element) shifts later elements right, so these two inserts turn [color]
            // into [54, 0, color] for type 54.
            settings2.add(0, new Integer(type));
            settings2.add(1, new Integer(0));
            indicator = new XmlIndicator(this,getDataSeries(), settings2, null);
            break;

        default:
            break;
        }
        // Shared by every overload: the renderer goes into whichever area is current at call time,
        // not a fixed one. The type code itself is passed to setEndIndex, and repaint shows the
        // new study at once.
        if (indicator != null) {
            super.addRendererToPanel(indicator, getCurrentPanelIndex());
            indicator.setEndIndex(type);
            repaint();
        }

        settings2 = null;
        indicator = null;
    }

    /**
     * Handles studies with one integer and a colour; the directly constructed classes read [param,
     * color]. Type 58 is also accepted by the seven-argument overload with a longer layout. So the
     * argument list chosen by the caller, not the type alone, decides which settings the renderer
     * sees.
     */
    public void addIndicator(int type, int param, Color color) {

        Vector settings2 = new Vector();
        settings2.addElement(new Integer(param));
        settings2.addElement(color);
        ChartRenderer indicator = null;
        switch (type) {
        case 1:
            indicator = new SmaIndicator(this,getDataSeries(), settings2, null);
            break;

        case 2:
            indicator = new EmaStudy(this,getDataSeries(), settings2, null);
            break;

        case 3:
            indicator = new WeightedMovingAverageIndicator(this,getDataSeries(), settings2, null);
            break;

        case 9:
            indicator = new ProcIndicator(this,getDataSeries(), settings2, null);
            break;

        case 11:
            indicator = new MomentumIndicator(this,getDataSeries(), settings2, null);
            break;

        case 13:
            indicator = new WilliamsRIndicator(this,getDataSeries(), settings2, null);
            break;

        case 14:
            indicator = new MemaStudy(this,getDataSeries(), settings2, null);
            break;

        case 17:
            indicator = new VrocIndicator(this,getDataSeries(), settings2, null);
            break;

        case 19:
            indicator = new WeightedCloseIndicator(this,getDataSeries(), settings2, null);
            break;

        case 21:
            indicator = new ValueChangeChart(this,getDataSeries(), settings2, null);
            break;

        case 22:
            indicator = new StdDevIndicator(this,getDataSeries(), settings2, null);
            break;

        case 24:
            // Uses the AtrIndicator from the com.briveren.fxtrader.indicator package rather than
            // one from this package, named in full here.
            indicator = new com.briveren.fxtrader.indicator.AtrIndicator(this,getDataSeries(), settings2, null);
            break;

        case 25:
            indicator = new AlfIndicator(this,getDataSeries(), settings2, null);
            break;

        case 27:
            indicator = new CciIndicator(this,getDataSeries(), settings2, null);
            break;

        case 28:
            indicator = new DpoStudy(this,getDataSeries(), settings2, null);
            break;

        case 31:
            indicator = new KriIndicator(this,getDataSeries(), settings2, null);
            break;

        case 35:
            indicator = new BiasIndicator(this,getDataSeries(), settings2, null);
            break;

        case 52:
        case 58:
        case 61:
            // The list is rebuilt rather than prepended to, so the renderer gets [type, param,
            // color]. For example, type 61 with param 14 gives [61, 14, color].
            settings2 = null;
            settings2 = new Vector();
            settings2.addElement(new Integer(type));
            settings2.addElement(new Integer(param));
            settings2.addElement(color);
            indicator = new XmlIndicator(this,getDataSeries(), settings2, null);
            break;

        default:
            break;
        }

        if (indicator != null) {
            super.addRendererToPanel(indicator, getCurrentPanelIndex());
            indicator.setEndIndex(type);
            repaint();
        }

        settings2 = null;
        indicator = null;
    }

    /**
     * Accepts only type 999 and builds [type, period, color, o1, o2, param]; any other type is
     * ignored without a repaint. addXmlIndicator uses the same layout but accepts 48 instead.
     */
    public void addIndicator(int type, int period, Color color, IndicatorParam o1, IndicatorParam o2, int param) {

        Vector settings = new Vector();
        settings.addElement(new Integer(type));
        settings.addElement(new Integer(period));
        settings.addElement(color);
        settings.addElement(o1);
        settings.addElement(o2);
        settings.addElement(new Integer(param));

        ChartRenderer indicator = null;

        switch (type) {

        case 999:
            indicator = new XmlIndicator(this,getDataSeries(), settings, null);
            break;

        default:
            break;
        }

        if (indicator != null) {
            super.addRendererToPanel(indicator, getCurrentPanelIndex());
            indicator.setEndIndex(type);
            repaint();
        }
        settings = null;
        indicator = null;
    }

    /**
     * Types 40, 41, 59 and 62 share this layout: [type, val1, color, color2], with the colours at
     * indices 2 and 3.
     */
    public void addIndicator(int type, int val1, Color color, Color color2) {

        Vector settings = new Vector();
        settings.addElement(new Integer(type));
        settings.addElement(new Integer(val1));
        settings.addElement(color);
        settings.addElement(color2);

        ChartRenderer indicator = null;

        switch (type) {

        case 40:
        case 41:
        case 59:
        case 62:
            indicator = new XmlIndicator(this,getDataSeries(), settings, null);
            break;

        default:
            break;
        }

        if (indicator != null) {
            super.addRendererToPanel(indicator, getCurrentPanelIndex());
            indicator.setEndIndex(type);
            repaint();
        }
        settings = null;
        indicator = null;
    }

    /**
     * Type 43 only. A 0 fills index 1, so the two colours land at indices 2 and 3, the same
     * positions the val1 overload above gives them.
     */
    public void addIndicator(int type, Color color, Color color2) {

        Vector settings = new Vector();
        settings.addElement(new Integer(type));
        settings.addElement(new Integer(0));
        settings.addElement(color);
        settings.addElement(color2);

        ChartRenderer indicator = null;

        switch (type) {
        case 43:
            indicator = new XmlIndicator(this,getDataSeries(), settings, null);
            break;

        default:
            break;
        }

        if (indicator != null) {
            super.addRendererToPanel(indicator, getCurrentPanelIndex());
            indicator.setEndIndex(type);
            repaint();
        }
        settings = null;
        indicator = null;
    }

    /**
     * Types 44 and 57 receive [type, 0, color, color2, color3], five settings in all.
     */
    public void addIndicator(int type, Color color, Color color2, Color color3) {

        Vector settings = new Vector();
        settings.addElement(new Integer(type));
        settings.addElement(new Integer(0));
        settings.addElement(color);
        settings.addElement(color2);
        settings.addElement(color3);

        ChartRenderer indicator = null;

        switch (type) {
        case 44:
        case 57:
            indicator = new XmlIndicator(this,getDataSeries(), settings, null);
            break;

        default:
            break;
        }

        if (indicator != null) {
            super.addRendererToPanel(indicator, getCurrentPanelIndex());
            indicator.setEndIndex(type);
            repaint();
        }
        settings = null;
        indicator = null;
    }

    /**
     * Type 63 only: [type, val1, color, o1, param], with its single IndicatorParam at index 3 and
     * param last at index 4.
     */
    public void addIndicator(int type, int val1, Color color, IndicatorParam o1, int param) {

        Vector settings = new Vector();
        settings.addElement(new Integer(type));
        settings.addElement(new Integer(val1));
        settings.addElement(color);
        settings.addElement(o1);
        settings.addElement(new Integer(param));

        ChartRenderer indicator = null;

        switch (type) {

        case 63:
            indicator = new XmlIndicator(this,getDataSeries(), settings, null);
            break;

        default:
            break;
        }

        if (indicator != null) {
            super.addRendererToPanel(indicator, getCurrentPanelIndex());
            indicator.setEndIndex(type);
            repaint();
        }
        settings = null;
        indicator = null;
    }

    /**
     * Builds the same six-element layout as the 999 overload but accepts only type 48. Callers
     * therefore choose between the two by method name, since the argument lists are identical.
     */
    public void addXmlIndicator(int type, int val1, Color color, IndicatorParam o1, IndicatorParam o2, int param) {

        Vector settings = new Vector();
        settings.addElement(new Integer(type));
        settings.addElement(new Integer(val1));
        settings.addElement(color);
        settings.addElement(o1);
        settings.addElement(o2);
        settings.addElement(new Integer(param));

        ChartRenderer indicator = null;

        switch (type) {

        case 48:
            indicator = new XmlIndicator(this,getDataSeries(), settings, null);
            break;

        default:
            break;
        }

        if (indicator != null) {
            super.addRendererToPanel(indicator, getCurrentPanelIndex());
            indicator.setEndIndex(type);
            repaint();
        }
        settings = null;
        indicator = null;
    }

    /**
     * Type 58 with three IndicatorParam values: [58, param, color, o1, o2, o3, period]. A call for
     * 58 with only (type, param, color) resolves to the three-argument overload and yields a
     * three-element list instead.
     */
    public void addIndicator(int type, int param, Color color, IndicatorParam o1, IndicatorParam o2,
            IndicatorParam o3, int period) {

        Vector settings = new Vector();
        settings.addElement(new Integer(type));
        settings.addElement(new Integer(param));
        settings.addElement(color);
        settings.addElement(o1);
        settings.addElement(o2);
        settings.addElement(o3);
        settings.addElement(new Integer(period));

        ChartRenderer indicator = null;

        switch (type) {
        case 58:
            indicator = new XmlIndicator(this,getDataSeries(), settings, null);
            break;

        default:
            break;
        }

        if (indicator != null) {
            super.addRendererToPanel(indicator, getCurrentPanelIndex());
            indicator.setEndIndex(type);
            repaint();
        }
        settings = null;
        indicator = null;
    }

    /**
     * Type 53: two colours at indices 2 and 3, two IndicatorParam values at 4 and 5, and param
     * last at index 6.
     */
    public void addIndicator(int type, int val1, Color color, Color color2, IndicatorParam o1, IndicatorParam o2,
            int param) {

        Vector settings = new Vector();
        settings.addElement(new Integer(type));
        settings.addElement(new Integer(val1));
        settings.addElement(color);
        settings.addElement(color2);
        settings.addElement(o1);
        settings.addElement(o2);
        settings.addElement(new Integer(param));

        ChartRenderer indicator = null;

        switch (type) {

        case 53:
            indicator = new XmlIndicator(this,getDataSeries(), settings, null);
            break;

        default:
            break;
        }

        if (indicator != null) {
            super.addRendererToPanel(indicator, getCurrentPanelIndex());
            indicator.setEndIndex(type);
            repaint();
        }
        settings = null;
        indicator = null;
    }

    /**
     * Type 50: nine settings, with three colours at indices 2 to 4, three IndicatorParam values at
     * 5 to 7 and param at 8.
     */
    public void addIndicator(int type, int val1, Color color, Color color2, Color color3, IndicatorParam o1,
            IndicatorParam o2, IndicatorParam o3, int param) {

        Vector settings = new Vector();
        settings.addElement(new Integer(type));
        settings.addElement(new Integer(val1));
        settings.addElement(color);
        settings.addElement(color2);
        settings.addElement(color3);
        settings.addElement(o1);
        settings.addElement(o2);
        settings.addElement(o3);
        settings.addElement(new Integer(param));

        ChartRenderer indicator = null;

        switch (type) {

        case 50:
            indicator = new XmlIndicator(this,getDataSeries(), settings, null);
            break;

        default:
            break;
        }

        if (indicator != null) {
            super.addRendererToPanel(indicator, getCurrentPanelIndex());
            indicator.setEndIndex(type);
            repaint();
        }
        settings = null;
        indicator = null;
    }

    /**
     * Type 46: four colours at indices 2 to 5 behind the leading [46, 0].
     */
    public void addIndicator(int type, Color color, Color color2, Color color3, Color color4) {

        Vector settings = new Vector();
        settings.addElement(new Integer(type));
        settings.addElement(new Integer(0));
        settings.addElement(color);
        settings.addElement(color2);
        settings.addElement(color3);
        settings.addElement(color4);

        ChartRenderer indicator = null;

        switch (type) {
        case 46:
            indicator = new XmlIndicator(this,getDataSeries(), settings, null);
            break;

        default:
            break;
        }

        if (indicator != null) {
            super.addRendererToPanel(indicator, getCurrentPanelIndex());
            indicator.setEndIndex(type);
            repaint();
        }
        settings = null;
        indicator = null;
    }

    /**
     * Type 49: eleven settings, with colours at indices 2 to 6, IndicatorParam values at 7 to 9
     * and param at 10.
     */
    public void addIndicator(int type, int val1, Color color, Color color2, Color color3, Color color4, Color color5,
            IndicatorParam o1, IndicatorParam o2, IndicatorParam o3, int param) {

        Vector settings = new Vector();
        settings.addElement(new Integer(type));
        settings.addElement(new Integer(val1));
        settings.addElement(color);
        settings.addElement(color2);
        settings.addElement(color3);
        settings.addElement(color4);
        settings.addElement(color5);
        settings.addElement(o1);
        settings.addElement(o2);
        settings.addElement(o3);
        settings.addElement(new Integer(param));

        ChartRenderer indicator = null;

        switch (type) {
        case 49:
            indicator = new XmlIndicator(this,getDataSeries(), settings, null);
            break;

        default:
            break;
        }

        if (indicator != null) {
            super.addRendererToPanel(indicator, getCurrentPanelIndex());
            indicator.setEndIndex(type);
            repaint();
        }
        settings = null;
        indicator = null;
    }

    /**
     * Type 56: ten colours at indices 2 to 11 after [56, 0], twelve settings in all.
     */
    public void addIndicator(int type, Color color, Color color2, Color color3, Color color4, Color color5,
            Color color6, Color color7, Color color8, Color color9, Color color10) {

        Vector settings = new Vector();
        settings.addElement(new Integer(type));
        settings.addElement(new Integer(0));
        settings.addElement(color);
        settings.addElement(color2);
        settings.addElement(color3);
        settings.addElement(color4);
        settings.addElement(color5);
        settings.addElement(color6);
        settings.addElement(color7);
        settings.addElement(color8);
        settings.addElement(color9);
        settings.addElement(color10);

        ChartRenderer indicator = null;

        switch (type) {
        case 56:
            indicator = new XmlIndicator(this,getDataSeries(), settings, null);
            break;

        default:
            break;
        }

        if (indicator != null) {
            super.addRendererToPanel(indicator, getCurrentPanelIndex());
            indicator.setEndIndex(type);
            repaint();
        }
        settings = null;
        indicator = null;
    }

    /**
     * Type 42: [42, val1] followed by seven colours at indices 2 to 8.
     */
    public void addIndicator(int type, int val1, Color color, Color color2, Color color3, Color color4, Color color5,
            Color color6, Color color7) {

        Vector settings = new Vector();
        settings.addElement(new Integer(type));
        settings.addElement(new Integer(val1));
        settings.addElement(color);
        settings.addElement(color2);
        settings.addElement(color3);
        settings.addElement(color4);
        settings.addElement(color5);
        settings.addElement(color6);
        settings.addElement(color7);

        ChartRenderer indicator = null;

        switch (type) {

        case 42:
            indicator = new XmlIndicator(this,getDataSeries(), settings, null);
            break;

        default:
            break;
        }

        if (indicator != null) {
            super.addRendererToPanel(indicator, getCurrentPanelIndex());
            indicator.setEndIndex(type);
            repaint();
        }
        settings = null;
        indicator = null;
    }

    /**
     * Type 37 only, for PointAndFigureChart. Unlike the XmlIndicator paths, the type code is not
     * stored; the settings are [param1, param2, color, color2].
     */
    public void addIndicator(int type, int param1, int param2, Color color, Color color2) {

        Vector settings = new Vector();
        settings.addElement(new Integer(param1));
        settings.addElement(new Integer(param2));
        settings.addElement(color);
        settings.addElement(color2);

        ChartRenderer indicator = null;

        switch (type) {
        case 37:
            indicator = new PointAndFigureChart(this,getDataSeries(), settings, null);
            break;

        default:
            break;
        }

        if (indicator != null) {
            super.addRendererToPanel(indicator, getCurrentPanelIndex());
            indicator.setEndIndex(type);
            repaint();
        }
        settings = null;
        indicator = null;
    }

    /**
     * Type 38 takes a symbol string instead of a number, so SpreadIndicator gets [symbol, color].
     * Vector accepts null, so a null symbol is stored as given.
     */
    public void addIndicator(int type, String symbol, Color color) {

        Vector settings = new Vector();
        settings.addElement(symbol);
        settings.addElement(color);

        ChartRenderer indicator = null;

        switch (type) {

        case 38:
            indicator = new SpreadIndicator(this,getDataSeries(), settings, null);
            break;

        default:
            break;
        }

        if (indicator != null) {
            super.addRendererToPanel(indicator, getCurrentPanelIndex());
            indicator.setEndIndex(type);
            repaint();
        }

        settings = null;
        indicator = null;
    }

    /**
     * One integer and three colours. DmiIndicator and BollingerBands read [param, color, color2,
     * color3]. Types 45, 47, 51 and 60 get the type inserted in front; for example, type 47 with
     * param 20 gives [47, 20, color, color2, color3].
     */
    public void addIndicator(int type, int param, Color color, Color color2, Color color3) {

        Vector settings = new Vector();
        settings.addElement(new Integer(param));
        settings.addElement(color);
        settings.addElement(color2);
        settings.addElement(color3);

        ChartRenderer indicator = null;

        switch (type) {
        case 7:
            indicator = new DmiIndicator(this,getDataSeries(), settings, null);
            break;

        case 16:
            indicator = new BollingerBands(this,getDataSeries(), settings, null);
            break;

        case 45:
        case 47:
        case 51:
        case 60:
            settings.add(0, new Integer(type));
            indicator = new XmlIndicator(this,getDataSeries(), settings, null);
            break;

        default:
            break;
        }

        if (indicator != null) {
            super.addRendererToPanel(indicator, getCurrentPanelIndex());
            indicator.setEndIndex(type);
            repaint();
        }
        settings = null;
        indicator = null;
    }

    /**
     * The arguments interleave integers and colours (param1, color, param2, color2), but the
     * stored order groups them as [param1, param2, color, color2]. Renderers for types 5, 6, 10,
     * 18, 26 and 34 therefore read both integers before either colour.
     */
    public void addIndicator(int type, int param1, Color color, int param2, Color color2) {

        Vector settings = new Vector();
        settings.addElement(new Integer(param1));
        settings.addElement(new Integer(param2));
        settings.addElement(color);
        settings.addElement(color2);

        ChartRenderer indicator = null;

        switch (type) {
        case 5:
            indicator = new StochasticIndicator(this,getDataSeries(), settings, null);
            break;

        case 6:
            indicator = new SkdIndicator(this,getDataSeries(), settings, null);
            break;

        case 10:
            indicator = new PercentChangeIndicator(this,getDataSeries(), settings, null);
            break;

        case 18:
            indicator = new VolumeOscillator(this,getDataSeries(), settings, null);
            break;

        case 26:
            indicator = new ChaikinOscillator(this,getDataSeries(), settings, null);
            break;

        case 34:
            indicator = new RmiIndicator(this,getDataSeries(), settings, null);
            break;

        default:
            break;
        }

        if (indicator != null) {
            super.addRendererToPanel(indicator, getCurrentPanelIndex());
            indicator.setEndIndex(type);
            repaint();
        }
        settings = null;
        indicator = null;
    }

    /**
     * Type 8: the arguments arrive as integer and colour pairs but are stored as [param1, param2,
     * param3, color, color2, color3]. Each colour therefore sits three places after its integer.
     */
    public void addIndicator(int type, int param1, Color color, int param2, Color color2, int param3, Color color3) {

        Vector settings = new Vector();
        settings.addElement(new Integer(param1));
        settings.addElement(new Integer(param2));
        settings.addElement(new Integer(param3));
        settings.addElement(color);
        settings.addElement(color2);
        settings.addElement(color3);

        ChartRenderer indicator = null;

        switch (type) {
        case 8:
            indicator = new AverageIndicator(this,getDataSeries(), settings, null);
            break;

        default:
            break;
        }

        if (indicator != null) {
            super.addRendererToPanel(indicator, getCurrentPanelIndex());
            indicator.setEndIndex(type);
            repaint();
        }
        settings = null;
        indicator = null;
    }

    /**
     * Type 4: unlike the overload above, the order is kept as passed, [param1, color, param2,
     * param3], so the colour sits at index 1 between the integers.
     */
    public void addIndicator(int type, int param1, Color color, int param2, int param3) {

        Vector settings = new Vector();
        settings.addElement(new Integer(param1));
        settings.addElement(color);
        settings.addElement(new Integer(param2));
        settings.addElement(new Integer(param3));
        ChartRenderer indicator = null;

        switch (type) {

        case 4:
            indicator = new RsiIndicator(this,getDataSeries(), settings, null);
            break;

        default:
            break;
        }

        if (indicator != null) {
            super.addRendererToPanel(indicator, getCurrentPanelIndex());
            indicator.setEndIndex(type);
            repaint();
        }

        settings = null;
        indicator = null;

    }

    /**
     * Forwards to the parent's setAutoScaling. setPanelSize switches it off whenever it reuses an
     * existing series.
     */
    public void setAutoScale(boolean value) {
        super.setAutoScaling(value);
    }

    /**
     * On the first call, with no series yet, builds a DataSeries from width and height, registers
     * it with the parent and installs a price renderer in area 1. Later calls keep the same series
     * object and its renderers, clear its bars, pass width to setPeriod and height to setDecimals,
     * and turn auto-scaling off. Either path then ensures the axis area has a renderer and lays
     * the areas out again.
     */
    public void setPanelSize(int width, int height) {
        DataSeries dataSet = getDataSeries();

        if (dataSet == null) {
            // Create a DataSeries object to store set of bars 
            dataSet = new DataSeries(width, height);
            // Assign a DataSeries object for the chart 
            super.setDataSeries(dataSet);

            // Chart types 2 and 7 use PriceIndicator and type 3 uses OhlcBarIndicator. Any other
            // value, such as 0 or 5, falls back to LineChartIndicator.
            PriceIndicator priceChart = null;
            int chartType = super.getChartType();
            switch (chartType) {
            case 2:
            case 7:
                priceChart = new PriceIndicator(this,dataSet, null, null);
                break;
            case 3:
                priceChart = new OhlcBarIndicator(this,dataSet, null, null);
                break;

            default:
                priceChart = new LineChartIndicator(this,dataSet, null, null);
                break;
            }
            // The price renderer is placed in area 1, made that area's selected renderer and
            // registered back on the series, so area and series point at the same object.
            super.addRendererToPanel(priceChart, 1);
            super.getPanel(1).setSelectedIndicator(priceChart);
            dataSet.setRenderer(priceChart);
        } else {

            // Drops the old bars before the new period and decimals are applied to the reused
            // series.
            dataSet.clear();

            dataSet.setPeriod(width);
            dataSet.setDecimals(height);
            setAutoScale(false);
        }
        getChartPanel(1);

        // Create an AxisIndicator object and assign it to its panel object 
        if (getPanel(4).getIndicators().toArray().length == 0) {
            // Built only while area 4 holds no renderers, so repeated setPanelSize calls do not
            // stack axis renderers. It uses the series that is current after the branch above.
            AxisIndicator yaxis = new AxisIndicator(this,getDataSeries(), null, null);
            super.addRendererToPanel(yaxis, 4);
            getPanel(4).setSelectedIndicator(yaxis);
        }

        // Lays out all areas again for the component's current size, after areas 1 and 4 may have
        // gained renderers.
        super.layoutPanels(getSize());
    }

    public void setDataType(byte dataType) {
        DataSeries dataSet = getDataSeries();
        if (dataSet == null)
            dataSet = new DataSeries();

        dataSet.setPeriod(dataType);

    }

    public void setLabelFont(Font font) {
        super.setFont(font);
    }

    @Override
    public void setCaption(String key) {
        super.setCaption(key);
    }

    @Override
    public Locale getLocale() {
        return super.getLocale();
    }

    @Override
    public void applyLocale(int code, Locale locale) {
        super.applyLocale(code, locale);
    }

    @Override
    public int getChartType() {
        return super.getChartType();
    }

    @Override
    public void setChartType(int value) {
        super.setChartType(value);
    }

    @Override
    public void setScrollPosition(int value) {
        super.setScrollPosition(value);
    }

    public boolean isDrawingEnabled() {
        return super.isDrawingMode();
    }

    public void setDrawingEnabled(boolean value) {
        super.setDragEnabled(value);
    }

    public boolean isCursorVisible() {
        return super.isInfoVisible();
    }

    /**
     * Cursor and label visibility both read the parent's info-visible flag, so toggling here
     * changes what isCursorVisible and isLabelsVisible both report.
     */
    public void toggleCursor() {
        super.setInfoVisible(!super.isInfoVisible());
    }

    public boolean isLogScale() {
        return super.isLogarithmic();
    }

    @Override
    public void toggleLogScale() {
        super.toggleLogScale();
    }

    public boolean isGridVisible() {
        return super.isGridShown();
    }

    @Override
    public void toggleGrid() {
        super.toggleGrid();
    }

    public boolean isLabelsVisible() {
        return super.isInfoVisible();
    }

    public ChartPanel getChartPanel(int n) {
        return super.getPanel(n);
    }

    public void setReadOnly(boolean value) {
    }

    public void setZoomLevel(int value) {
        super.setZoom(value);
    }

    public void resetView() {
        super.resetZoom();
    }

    /**
     * Zooming in adds a zoom selection through the parent. resetView and refreshLayers both undo
     * zoom with resetZoom.
     */
    public void zoomIn() {
        super.addZoomSelection();
    }

    @Override
    public void zoomOut() {
        super.zoomOut();
    }

    @Override
    public void setAutoScroll(boolean value) {
        super.setAutoScroll(value);
    }

    /**
     * Resets zoom before repainting, so any zoom level in effect is discarded along with the
     * redraw.
     */
    public void refreshLayers() {
        super.resetZoom();
        super.repaint();
    }

    /**
     * Paints the whole component into the given Graphics on demand, outside the normal Swing paint
     * cycle.
     */
    public void drawPanel(Graphics gc) {
        super.paint(gc);
    }

    public synchronized void addListener(IndicatorListener listener) {
        listeners.addElement(listener);
    }

    public synchronized void removeListener(IndicatorListener listener) {
        listeners.removeElement(listener);
    }    
    
    /**
     * Passes the five labels to the parent in this exact order, so swapping arguments routes text
     * to the wrong label.
     */
    public void setLabels(JLabel titleField, JLabel infoField, JLabel labelField, JLabel statusField, JLabel messageField)
    {
        super.setInfoLabels(titleField, infoField, labelField, statusField, messageField);
    }
    
    public void clearIndicators()
    {
        super.resetRenderers(true);
    }
    
    // The volume window (Window > VolWindow, View > Volume): the bars' volumes drawn by a
    // VolumeChart in area 5 below the price; the active area stays where it is, so studies
    // do not go there.
    public void setVolumeVisible(boolean visible) {
        // Area 5 is emptied on every call, whether showing or hiding, so it holds at most the one
        // VolumeChart added below.
        ChartPanel panel = getPanel(5);
        // toArray takes a snapshot, so removing renderers inside the loop does not change the
        // collection being iterated.
        Object[] renderers = panel.getIndicators().toArray();
        for (int i = 0; i < renderers.length; i++) {
            removeRendererFromPanel((ChartRenderer) renderers[i]);
        }
        // Removing any earlier VolumeChart first means two calls with true still leave a single
        // volume renderer, built on the current series.
        if (visible) {
            addRendererToPanel(new VolumeChart(this, getDataSeries(), null, null), 5);
        }
        // Visibility is set before layoutPanels so the layout sees the area's new state, and
        // repaint then shows the result.
        panel.setVisible(visible);
        layoutPanels(getSize());
        repaint();
    }
}
