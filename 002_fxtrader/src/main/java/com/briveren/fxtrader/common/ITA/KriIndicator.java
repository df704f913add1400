package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.util.Vector;

// Kairi Relative Index (study code 31): the distance of the close from its n-bar simple
// average in percent of that average, (close - SMA) / SMA * 100, with two decimals.
public class KriIndicator extends PriceIndicator
{
	public KriIndicator(ChartContext context, DataSeries dataSet, Vector settings, Vector extra)
	{
		super(context, dataSet, settings, extra);
		setFixedScale(false);
		setTitle("KRI ");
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
		for (int i = 0; n > 0 && i + n <= bars.size(); i++) {
			double sma = 0;
			for (int j = i; j < i + n; j++)
				sma += ((Bar) bars.elementAt(j)).close / (double) n;
			double kri = (sma == 0) ? 0 : (((Bar) bars.elementAt(i)).close - sma) / sma * 100;
			values.addElement(new Long(Math.round(kri * Math.pow(10, getScrollOffset()))));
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
