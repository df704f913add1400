package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.util.Vector;

// Volatility: the standard deviation of the closes over n bars.
public class VolatilityIndicator extends PriceIndicator
{
	public VolatilityIndicator(ChartContext context, DataSeries dataSet, Vector settings, Vector extra)
	{
		super(context, dataSet, settings, extra);
		setFixedScale(false);
		setTitle("VOLA");
	}

	@Override
	public void computeColumns()
	{
		DataSeries ds = getDataSet();
		if (ds == null) return;
		Vector bars = ds.getBars();
		values = new Vector();
		if (bars.isEmpty()) return;
		setScrollOffset(ds.getDecimals());
		int n = ((Integer) getSettings().elementAt(0)).intValue();
		setTextColor((Color) getSettings().elementAt(1));
		setNumberFormat(getTitle() + " - " + n);
		for (int i = 0; n > 0 && i + n <= bars.size(); i++) {
			double sum = 0, sumSq = 0;
			for (int j = i; j < i + n; j++) {
				double c = ((Bar) bars.elementAt(j)).close;
				sum += c;
				sumSq += c * c;
			}
			double mean = sum / n;
			values.addElement(new Long((long) Math.sqrt(Math.max(sumSq / n - mean * mean, 0))));
		}
	}
}
