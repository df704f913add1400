/*
 * computeColumns rebuilds three parallel vectors indexed like the bars: the MACD in values, its
 * signal and its histogram, reading periods and colors from the settings by position.
 * getVisibleMax and getVisibleMin widen the superclass range so that the visible signal and
 * histogram also fit the scale. drawData paints the histogram, then the MACD and signal lines,
 * over the visible indices. signal and histogram are null until computeColumns has run.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

// MACD (study code 8): the short exponential average of the close less the long one,
// its signal line (an exponential average of the MACD) and the histogram MACD - signal.
// Settings: long period, short period, signal period, histogram, MACD and signal colors.
public class AverageIndicator extends PriceIndicator
{
	Vector signal;
	Vector histogram;

	public AverageIndicator(ChartContext context, DataSeries dataSet, Vector settings, Vector extra)
	{
		super(context, dataSet, settings, extra);
		setFixedScale(false);
		setTitle("MACD");
	}

	public Vector getSignal() { return signal; }
	public Vector getHistogram() { return histogram; }

	@Override
	public void computeColumns()
	{
		DataSeries ds = getDataSet();
		if (ds == null) return;
		Vector bars = ds.getBars();
		// All three vectors are replaced on each call, so no results from earlier bars or settings
		// remain; an empty series leaves them empty, not null.
		values = new Vector();
		signal = new Vector();
		histogram = new Vector();
		if (bars.isEmpty()) return;
		int longPeriod = ((Integer) getSettings().elementAt(0)).intValue();
		int shortPeriod = ((Integer) getSettings().elementAt(1)).intValue();
		int signalPeriod = ((Integer) getSettings().elementAt(2)).intValue();
		setTextColor((Color) getSettings().elementAt(4));
		// The label lists the short period first: long 26, short 12 and signal 9 give "MACD - 12,
		// 26, 9".
		setNumberFormat(getTitle() + " - " + shortPeriod + ", " + longPeriod + ", " + signalPeriod);
		Vector closes = new Vector();
		for (int i = 0; i < bars.size(); i++)
			closes.addElement(new Long(((Bar) bars.elementAt(i)).close));
		Vector shortAvg = IndicatorMath.expAverageLongs(closes, shortPeriod);
		Vector longAvg = IndicatorMath.expAverageLongs(closes, longPeriod);
		for (int i = 0; i < closes.size(); i++)
			values.addElement(new Long(((Long) shortAvg.elementAt(i)).longValue() - ((Long) longAvg.elementAt(i)).longValue()));
		signal = IndicatorMath.expAverageLongs(values, signalPeriod);
		for (int i = 0; i < values.size(); i++)
			histogram.addElement(new Long(((Long) values.elementAt(i)).longValue() - ((Long) signal.elementAt(i)).longValue()));
	}

	@Override
	protected long getVisibleMax()
	{
		long max = super.getVisibleMax();
		int end = computeEndIndex();
		// Scans from the first visible index, clamped to 0, to the end index, stopping at the end
		// of signal; histogram is read at the same index because it has the same length.
		for (int i = Math.max(getPanel().getFirstVisibleIndex(), 0); i <= end && i < signal.size(); i++)
			max = Math.max(max, Math.max(((Long) signal.elementAt(i)).longValue(), ((Long) histogram.elementAt(i)).longValue()));
		return max;
	}

	@Override
	protected long getVisibleMin()
	{
		long min = super.getVisibleMin();
		int end = computeEndIndex();
		for (int i = Math.max(getPanel().getFirstVisibleIndex(), 0); i <= end && i < signal.size(); i++)
			min = Math.min(min, Math.min(((Long) signal.elementAt(i)).longValue(), ((Long) histogram.elementAt(i)).longValue()));
		return min;
	}

	@Override
	public void drawData(Graphics g)
	{
		if (values == null || values.isEmpty()) return;
		Rectangle bounds = getInnerBounds(getPanel().getBounds(this));
		int x1 = Math.max(getPanel().getFirstVisibleIndex(), 0);
		int x2 = computeEndIndex();
		Color saved = g.getColor();
		// histogram bars from the zero line
		g.setColor((Color) getSettings().elementAt(3));
		int zero = valueToY(bounds, 0);
		for (int i = x1; i <= x2; i++) {
			int x = indexToX(i, bounds, x1, x2);
			g.drawLine(x, zero, x, valueToY(bounds, ((Long) histogram.elementAt(i)).longValue()));
		}
		drawLine(g, values, (Color) getSettings().elementAt(4), bounds, x1, x2);
		drawLine(g, signal, (Color) getSettings().elementAt(5), bounds, x1, x2);
		g.setColor(saved);
	}

	private void drawLine(Graphics g, Vector series, Color color, Rectangle bounds, int x1, int x2)
	{
		g.setColor(color);
		// Joins each point to the one before it, so a single visible point draws no line.
		for (int i = x1 + 1; i <= x2; i++)
			g.drawLine(indexToX(i - 1, bounds, x1, x2), valueToY(bounds, ((Long) series.elementAt(i - 1)).longValue()),
				indexToX(i, bounds, x1, x2), valueToY(bounds, ((Long) series.elementAt(i)).longValue()));
	}
}
