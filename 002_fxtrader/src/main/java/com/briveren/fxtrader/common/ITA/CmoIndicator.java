package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.util.Vector;

// Chande momentum oscillator: (ups - downs) / (ups + downs) of the closes over n bars, in percent.
public class CmoIndicator extends PriceIndicator
{
	public CmoIndicator(ChartContext context, DataSeries dataSet, Vector settings, Vector extra)
	{
		super(context, dataSet, settings, extra);
		setFixedScale(false);
		setTitle("CMO");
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
		setScrollOffset(2);
		for (int i = 0; i + n < bars.size(); i++) {
			double up = 0, down = 0;
			for (int j = i; j < i + n; j++) {
				long d = ((Bar) bars.elementAt(j)).close - ((Bar) bars.elementAt(j + 1)).close;
				if (d > 0) up += d; else down -= d;
			}
			double cmo = (up + down == 0) ? 0 : 100 * (up - down) / (up + down);
			values.addElement(new Long((long) (cmo * 100)));
		}
	}
}
