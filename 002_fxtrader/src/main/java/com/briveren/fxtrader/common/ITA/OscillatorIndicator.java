package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.util.Vector;

// Price oscillator: the close less its n-bar simple average.
public class OscillatorIndicator extends PriceIndicator
{
	public OscillatorIndicator(ChartContext context, DataSeries dataSet, Vector settings, Vector extra)
	{
		super(context, dataSet, settings, extra);
		setFixedScale(false);
		setTitle("OSC");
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
		Vector closes = new Vector();
		for (int i = 0; i < bars.size(); i++)
			closes.addElement(new Long(((Bar) bars.elementAt(i)).close));
		Vector avg = IndicatorMath.averageLongs(closes, n);
		for (int i = 0; i < avg.size(); i++)
			values.addElement(new Long(((Long) closes.elementAt(i)).longValue() - ((Long) avg.elementAt(i)).longValue()));
	}
}
