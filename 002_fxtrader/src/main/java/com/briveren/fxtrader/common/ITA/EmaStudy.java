/*
 * Computes an exponential moving average of one price field per bar and stores it in values, one
 * entry per bar at the same index. The price field depends on the data type: type7Value,
 * type8Value, the ExtendedBar value for type 255, or close otherwise.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.util.Vector;

public class EmaStudy extends PriceIndicator {
	public EmaStudy(ChartContext context, DataSeries ds, Vector indParameters, Vector rules) {
		super(context, ds, indParameters, rules);
		

		setTitle("EMA");
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void computeColumns() {
		DataSeries ds;
		ds = getDataSet();
		if (ds == null) {
			return;
		}

		Vector            bars = ds.getBars();
		if (bars.isEmpty()) {
			return;
		}

		double		  k = 0;
		int			  n = 0;
		double        mean = Double.NaN;
		Bar        b;
		ExtendedBar xb;

		Vector indParams = getSettings();
		if (indParams != null) {
			setTextColor((Color) indParams.elementAt(1));
			n = ((Integer) indParams.elementAt(0)).intValue();
		}

		setNumberFormat(getTitle() + " - " + new Integer(n).toString());
		// The smoothing factor comes from the period: n = 9 gives k = 2 / 10 = 0.2.
		k = 2.0 / (((double) n) + 1.0);

		values = new Vector();
		// Sizing values to the bar count first lets each branch write by index from the end toward
		// the start.
		values.setSize(bars.size());

		// The average runs from the last bar back to the first one
		switch (ds.getDataType()) {
		case 7:
			b = (Bar) bars.lastElement();
			// The last bar seeds the average with its own price, and each earlier bar then blends
			// in: mean 100 and price 110 with k = 0.2 give 0.2 * 110 + 0.8 * 100 = 102.
			mean = b.type7Value;
			values.setElementAt(new Long((long) mean), values.size() - 1); // set value

			for (int i = values.size() - 2; i >= 0; i--) {
				b = (Bar) bars.elementAt(i);
				mean = k * b.type7Value + (1 - k) * mean;
				// The running mean stays a double between steps; only the stored copy is cut to a
				// long, which drops the fraction.
				values.setElementAt(new Long((long) mean), i);
			}
			break;
		case 8:
			b = (Bar) bars.lastElement();
			mean = b.type8Value;
			values.setElementAt(new Long((long) mean), values.size() - 1); // set value

			for (int i = values.size() - 2; i >= 0; i--) {
				b = (Bar) bars.elementAt(i);
				mean = k * b.type8Value + (1 - k) * mean;
				values.setElementAt(new Long((long) mean), i);
			}
			break;
		case 255:
			xb = (ExtendedBar) bars.lastElement();
			mean = xb.value;
			values.setElementAt(new Long((long) mean), values.size() - 1); // set value

			for (int i = values.size() - 2; i >= 0; i--) {
				xb = (ExtendedBar) bars.elementAt(i);
				mean = k * xb.value + (1 - k) * mean;
				values.setElementAt(new Long((long) mean), i);
			}
			break;
		default: // all other types of bars
			b = (Bar) bars.lastElement();
			mean = b.close;
			values.setElementAt(new Long((long) mean), values.size() - 1); // set value

			for (int i = values.size() - 2; i >= 0; i--) {
				b = (Bar) bars.elementAt(i);
				mean = k * b.close + (1 - k) * mean;
				values.setElementAt(new Long((long) mean), i);
			}
			break;
		}
	}
}
