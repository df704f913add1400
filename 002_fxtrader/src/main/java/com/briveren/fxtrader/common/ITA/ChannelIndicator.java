package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.util.Vector;

// Channel: the middle of the highest high and the lowest low of n bars.
public class ChannelIndicator extends PriceIndicator
{
	public ChannelIndicator(ChartContext context, DataSeries dataSet, Vector settings, Vector extra)
	{
		super(context, dataSet, settings, extra);
		setFixedScale(false);
		setTitle("CHANNEL");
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
			long high = Long.MIN_VALUE, low = Long.MAX_VALUE;
			for (int j = i; j < i + n; j++) {
				high = Math.max(high, ((Bar) bars.elementAt(j)).high);
				low = Math.min(low, ((Bar) bars.elementAt(j)).low);
			}
			values.addElement(new Long((high + low) / 2));
		}
	}
}
