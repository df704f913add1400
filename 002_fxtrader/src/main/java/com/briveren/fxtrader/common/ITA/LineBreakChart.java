package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.util.Vector;

// Line break: the close, kept until it breaks above the highest or below the lowest of the last n lines.
public class LineBreakChart extends PriceIndicator
{
	public LineBreakChart(ChartContext context, DataSeries dataSet, Vector settings, Vector extra)
	{
		super(context, dataSet, settings, extra);
		setFixedScale(false);
		setTitle("LB");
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
		Vector lines = new Vector();
		values.setSize(bars.size());
		for (int i = bars.size() - 1; i >= 0; i--) {
			long close = ((Bar) bars.elementAt(i)).close;
			long high = Long.MIN_VALUE, low = Long.MAX_VALUE;
			for (int j = Math.max(0, lines.size() - n); j < lines.size(); j++) {
				high = Math.max(high, ((Long) lines.elementAt(j)).longValue());
				low = Math.min(low, ((Long) lines.elementAt(j)).longValue());
			}
			if (lines.isEmpty() || close > high || close < low)
				lines.addElement(new Long(close));
			values.setElementAt(lines.lastElement(), i);
		}
	}
}
