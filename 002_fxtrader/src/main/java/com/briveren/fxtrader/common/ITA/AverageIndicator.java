package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.util.Vector;

// Average of three simple averages of the closes (periods n1, n2, n3).
public class AverageIndicator extends PriceIndicator
{
	public AverageIndicator(ChartContext context, DataSeries dataSet, Vector settings, Vector extra)
	{
		super(context, dataSet, settings, extra);
		setFixedScale(false);
		setTitle("AVG");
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
		int n1 = ((Integer) getSettings().elementAt(0)).intValue();
		int n2 = ((Integer) getSettings().elementAt(1)).intValue();
		int n3 = ((Integer) getSettings().elementAt(2)).intValue();
		setTextColor((Color) getSettings().elementAt(3));
		setNumberFormat(getTitle() + " - " + n1 + ", " + n2 + ", " + n3);
		Vector closes = new Vector();
		for (int i = 0; i < bars.size(); i++)
			closes.addElement(new Long(((Bar) bars.elementAt(i)).close));
		Vector a1 = IndicatorMath.averageLongs(closes, n1);
		Vector a2 = IndicatorMath.averageLongs(closes, n2);
		Vector a3 = IndicatorMath.averageLongs(closes, n3);
		int count = Math.min(a1.size(), Math.min(a2.size(), a3.size()));
		for (int i = 0; i < count; i++)
			values.addElement(new Long((((Long) a1.elementAt(i)).longValue() + ((Long) a2.elementAt(i)).longValue()
				+ ((Long) a3.elementAt(i)).longValue()) / 3));
	}
}
