/*
 * Computes a detrended price oscillator: each bar's price minus a moving average taken a half
 * period further along the series. computeColumns picks the price field by data type, averages it
 * with IndicatorMath.averageLongs and fills the inherited values vector.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.util.Vector;

public class DpoStudy extends PriceIndicator {


	public DpoStudy(ChartContext context, DataSeries ds, Vector indParameters, Vector rules) {
		super(context, ds, indParameters, rules);
		setFixedScale(false);
		setTitle("DPO");
	}

	/**
	 * Compute Detrended Price Oscillator
	 */
	@Override
	public void computeColumns() {
		DataSeries			ds;
		Vector				indParams;
		Vector				bars;
		int				n;
		int				i, m, type;
		long				min, max, priceTmp, sum;
		Vector				vValues;
		Vector				vAvg;

		ds = getDataSet();
		if (ds == null) {
			return;
		}

		bars = ds.getBars();
		if (bars.isEmpty()) {
			return;
		}

		// With no settings the period stays 0. When there are fewer bars than the period, values
		// keeps whatever it held before.
		n = 0;
		indParams = getSettings();
		if (indParams != null) {
			n = ((Integer) indParams.elementAt(0)).intValue();
			setTextColor((Color) indParams.elementAt(1));
		}

		setNumberFormat(getTitle() + " - " + new Integer(n).toString());
		if (bars.size() < n) {
			return;
		}

		values = new Vector();
		type = ds.getDataType();
		min = Long.MAX_VALUE;
		max = Long.MIN_VALUE;
		priceTmp = 0;

		vValues = new Vector();
		// fill price values series
		switch (type) {
		case 7:
			for (i = 0; i < bars.size(); i++) {
				priceTmp = ((Bar) bars.elementAt(i)).type7Value;
				vValues.addElement(new Long(priceTmp));
			}
			break;
		case 8:
			for (i = 0; i < bars.size(); i++) {
				priceTmp = ((Bar) bars.elementAt(i)).type8Value;
				vValues.addElement(new Long(priceTmp));
			}
			break;
		case 255:
			for (i = 0; i < bars.size(); i++) {
				priceTmp = ((ExtendedBar) bars.elementAt(i)).value;
				vValues.addElement(new Long(priceTmp));
			}
			break;
		default: // all other types of bars
			for (i = 0; i < bars.size(); i++) {
				priceTmp = ((Bar) bars.elementAt(i)).close;
				vValues.addElement(new Long(priceTmp));
			}
			break;
		}

		vAvg = IndicatorMath.averageLongs(vValues, n);
		// The offset n / 2 + 1 shifts the average: with n = 20 it is 11, so 100 averages give 89
		// outputs, the first being price 0 minus average 11.
		m = vAvg.size() - (n / 2 + 1);
		for (i = 0; i < m; i++) {
			sum = ((Long) vValues.elementAt(i)).longValue() - ((Long) vAvg.elementAt(i + n / 2 + 1)).longValue();
			values.addElement(new Long(sum));

			if (min > sum) {
				min = sum;
			}

			if (max < sum) {
				max = sum;
			}
		}
	}
}
