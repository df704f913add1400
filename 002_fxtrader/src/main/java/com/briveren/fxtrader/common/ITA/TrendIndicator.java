package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.util.Vector;

// Trend: how far the close has moved since the first bar.
public class TrendIndicator extends PriceIndicator
{
	public TrendIndicator(ChartContext context, DataSeries dataSet, Vector settings, Vector extra)
	{
		super(context, dataSet, settings, extra);
		setFixedScale(false);
		setTitle("TREND");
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
		setTextColor((Color) getSettings().elementAt(0));
		setNumberFormat(getTitle());
		long first = ((Bar) bars.lastElement()).close;
		for (int i = 0; i < bars.size(); i++)
			values.addElement(new Long(((Bar) bars.elementAt(i)).close - first));
	}
}
