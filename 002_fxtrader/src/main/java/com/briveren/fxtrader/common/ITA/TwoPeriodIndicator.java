package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.util.Vector;

// Two periods: the short simple average of the closes less the long one.
public class TwoPeriodIndicator extends PriceIndicator
{
	public TwoPeriodIndicator(ChartContext context, DataSeries dataSet, Vector settings, Vector extra)
	{
		super(context, dataSet, settings, extra);
		setFixedScale(false);
		setTitle("MA2");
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
		setTextColor((Color) getSettings().elementAt(2));
		setNumberFormat(getTitle() + " - " + n1 + ", " + n2);
		Vector closes = new Vector();
		for (int i = 0; i < bars.size(); i++)
			closes.addElement(new Long(((Bar) bars.elementAt(i)).close));
		Vector a1 = IndicatorMath.averageLongs(closes, n1);
		Vector a2 = IndicatorMath.averageLongs(closes, n2);
		for (int i = 0; i < Math.min(a1.size(), a2.size()); i++)
			values.addElement(new Long(((Long) a1.elementAt(i)).longValue() - ((Long) a2.elementAt(i)).longValue()));
	}
}
