/*
 * Computes momentum as close[i] minus close[i+n] and stores it as a Long in the units of close.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.util.Vector;

// Momentum: the close less the close n bars before.
public class MomentumIndicator extends PriceIndicator
{
	public MomentumIndicator(ChartContext context, DataSeries dataSet, Vector settings, Vector extra)
	{
		super(context, dataSet, settings, extra);
		setFixedScale(false);
		setTitle("MOM");
	}

	@Override
	public void computeColumns()
	{
		DataSeries ds = getDataSet();
		if (ds == null) return;
		Vector bars = ds.getBars();
		values = new Vector();
		if (bars.isEmpty()) return;
		// The scroll offset is set to the price decimals, so the values are shown with the series'
		// precision.
		setScrollOffset(ds.getDecimals());
		int n = ((Integer) getSettings().elementAt(0)).intValue();
		setTextColor((Color) getSettings().elementAt(1));
		setNumberFormat(getTitle() + " - " + n);
		// For n ≥ 0 this yields size − n values. For example, 10 bars with n = 3 give 7 values.
		for (int i = 0; i + n < bars.size(); i++)
			values.addElement(new Long(((Bar) bars.elementAt(i)).close - ((Bar) bars.elementAt(i + n)).close));
	}
}
