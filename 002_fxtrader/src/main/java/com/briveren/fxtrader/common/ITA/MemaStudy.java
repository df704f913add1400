/*
 * Computes a seeded exponential average of one price per bar with
 * IndicatorMath.seededExpAverageLongs and stores the result in values. The price comes from
 * type7Value, type8Value, the ExtendedBar value for type 255, or close.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.util.Vector;

public class MemaStudy extends PriceIndicator {
	public MemaStudy(ChartContext context, DataSeries ds, Vector indParameters, Vector rules) {
		super(context, ds, indParameters, rules);
		setFixedScale(true);


		setTitle("MEMA");
	}

	//----------------------------------------------------------------------------------
	@Override
	public void computeColumns() {
		DataSeries			ds;
		Vector				indParams;
		Vector				bars;
		int				n;
		int				i, k, type;
		long				sum, min, max;
		Vector				vValues;

		ds = getDataSet();
		if (ds == null) {
			return;
		}

		bars = ds.getBars();
		if (bars.isEmpty()) {
			return;
		}

		n = 0;
		indParams = getSettings();
		if (indParams != null) {
			n = ((Integer) indParams.elementAt(0)).intValue();
			setTextColor((Color) indParams.elementAt(1));
		}

		setNumberFormat(getTitle() + " - " + new Integer(n).toString());

		// Fewer bars than the period leave values unchanged. The period of 0 used when there are
		// no settings passes this check.
		if (bars.size() < n) {
			return;
		}

		values = new Vector();
		type = ds.getDataType();
		sum = 0;
		min = Long.MAX_VALUE;
		max = Long.MIN_VALUE;

		vValues = new Vector();
		switch (type) {
		case 7:
			for (k = 0; k < bars.size(); k++) {
				// The inner loop writes the same bar's price n times, so sum ends as that bar's
				// price and vValues holds one price per bar. With n = 0 the loop never runs and
				// every entry is 0.
				for (i = 0; i < n; i++) {
					sum = ((Bar) bars.elementAt(k)).type7Value;
				}
				vValues.addElement(new Long(sum));
			}
			break;
		case 8:
			for (k = 0; k < bars.size(); k++) {
				for (i = 0; i < n; i++) {
					sum = ((Bar) bars.elementAt(k)).type8Value;
				}
				vValues.addElement(new Long(sum));
			}
			break;
		case 255:
			for (k = 0; k < bars.size(); k++) {
				for (i = 0; i < n; i++) {
					sum = ((ExtendedBar) bars.elementAt(k)).value;
				}
				vValues.addElement(new Long(sum));
			}
			break;
		default: // all other types of bars
			for (k = 0; k < bars.size(); k++) {
				for (i = 0; i < n; i++) {
					sum = ((Bar) bars.elementAt(k)).close;
				}
				vValues.addElement(new Long(sum));
			}
			break;
		}
		values = IndicatorMath.seededExpAverageLongs(vValues, n);
		for (k = 0; k < values.size(); k++) {

			sum = ((Long) values.elementAt(k)).longValue();
			if (min > sum) {
				min = sum;
			}

			if (max < sum) {
				max = sum;
			}
		}

	}
}
