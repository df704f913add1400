/*
 * computeColumns averages each bar's typical price with those of the n-1 bars after it, gives 0
 * where the mean deviation is 0, and stores each result as a long scaled by the scroll offset,
 * which formatValueAt then uses as the number of decimals.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.util.Vector;

// Commodity Channel Index (study code 27): (TP - SMA(TP, n)) / (0.015 * mean deviation),
// TP = (high + low + close) / 3; values carry two decimals.
public class CciIndicator extends PriceIndicator
{
	public CciIndicator(ChartContext context, DataSeries dataSet, Vector settings, Vector extra)
	{
		super(context, dataSet, settings, extra);
		setFixedScale(false);
		setTitle("CCI ");
		setScrollOffset(2);
	}

	@Override
	public void computeColumns()
	{
		DataSeries ds = getDataSet();
		if (ds == null) return;
		Vector bars = ds.getBars();
		values = new Vector();
		if (bars.isEmpty()) return;
		int n = ((Integer) getSettings().elementAt(0)).intValue();
		setTextColor((Color) getSettings().elementAt(1));
		setNumberFormat(getTitle() + " - " + n);
		double[] tp = new double[bars.size()];
		for (int i = 0; i < bars.size(); i++) {
			Bar b = (Bar) bars.elementAt(i);
			tp[i] = (b.high + b.low + b.close) / 3.0;
		}
		// Yields bars - n + 1 values: 20 bars with n of 14 give 7; an n of 0 or less, or above the
		// bar count, gives none.
		for (int i = 0; n > 0 && i + n <= tp.length; i++) {
			double mean = 0, deviation = 0;
			for (int j = i; j < i + n; j++)
				mean += tp[j] / n;
			for (int j = i; j < i + n; j++)
				deviation += Math.abs(tp[j] - mean) / n;
			double cci = (deviation == 0) ? 0 : (tp[i] - mean) / (0.015 * deviation);
			// With the offset of 2, a CCI of 123.456 is stored as 12346.
			values.addElement(new Long(Math.round(cci * Math.pow(10, getScrollOffset()))));
		}
	}

	// the values carry two decimals, whatever the prices have
	@Override
	public String formatValueAt(int position)
	{
		if (values == null || position < 0 || position >= values.size()) return "";
		return IndicatorMath.formatScaled(((Long) values.elementAt(position)).longValue(), getScrollOffset());
	}
}
