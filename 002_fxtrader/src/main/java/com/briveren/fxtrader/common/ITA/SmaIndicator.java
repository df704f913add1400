/*
 * Computes a simple moving average over the bars of a DataSeries. The period comes from element 0
 * of the settings vector and the text colour from element 1. Each stored value is the mean of a
 * window of setting1 consecutive bars, truncated to long, so n bars give n - setting1 + 1 values.
 * The data type decides which bar field is averaged.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.util.Vector;

public class SmaIndicator extends PriceIndicator {

	public SmaIndicator(ChartContext context, DataSeries dataset,
			Vector indicators, Vector values) {
		super(context, dataset, indicators, values);
		setFixedScale(true);
		setTitle("SMA");
	}

	// Get series of OHLC and return arithmetic average over a period
	@Override
	public void computeColumns() {

		// Source data and indicator settings
		DataSeries dataset = getDataSet();

		if (dataset == null)
			return;

		Vector dataSeries = dataset.getBars();

		if (dataSeries.isEmpty())
			return;

		// Settings for the indicator
		int setting1 = 0;
		Vector settings = getSettings();

		if (settings != null) {
			setting1 = ((Integer) settings.elementAt(0)).intValue();
			setTextColor((Color) settings.elementAt(1));
		}

		// A period longer than the bar count returns early and leaves any previous values
		// untouched.
		if (dataSeries.size() < setting1) {
			return;
		} else {

			setNumberFormat((new StringBuilder()).append(getTitle())
					.append(" - ").append((new Integer(setting1)).toString())
					.toString());

			// Fill up the values vector
			values = new Vector();
			// Example: 5 bars with period 3 give 3 windows starting at bars 0, 1 and 2, and the
			// last window reads bars 2 to 4.
			values.setSize((dataSeries.size() - setting1) + 1);

			int value = dataset.getDataType();
			// These start at Long.MIN_VALUE and Long.MAX_VALUE, so the first average replaces both
			// bounds.
			long maxValue = 0x8000000000000000L;
			long minValue = 0x7fffffffffffffffL;

			switch (value) {

			case 7: // '\007'

				for (int i = 0; i < values.size(); i++) {

					double sumClose = 0.0D;

					// The highest index read is i + setting1 - 1, which is at most the last bar
					// because values has n - setting1 + 1 slots.
					for (int j = 0; j < setting1; j++)
						sumClose += ((Bar) dataSeries.elementAt(i + j)).type7Value;

					// The cast to long truncates toward zero; for example, 10.9 becomes 10.
					double average = sumClose / (double) setting1;
					values.setElementAt(new Long((long) average), i);

					if (minValue > (long) average)
						minValue = (long) average;

					if (maxValue < (long) average)
						maxValue = (long) average;
				}

				break;

			case 8: // '\b'

				for (int k = 0; k < values.size(); k++) {

					double sumClose = 0.0D;

					for (int l = 0; l < setting1; l++)
						sumClose += ((Bar) dataSeries.elementAt(k + l)).type8Value;

					double average = sumClose / (double) setting1;
					values.setElementAt(new Long((long) average), k);

					if (minValue > (long) average)
						minValue = (long) average;

					if (maxValue < (long) average)
						maxValue = (long) average;
				}

				break;

			case 255: // '\377'

				// Writes the value count and the period to standard output before averaging.
				System.out.println((new StringBuilder()).append(values.size())
						.append(" ").append(setting1).toString());

				for (int i1 = 0; i1 < values.size(); i1++) {

					double sumClose = 0.0D;

					for (int j1 = 0; j1 < setting1; j1++)
						sumClose += ((ExtendedBar) dataSeries.elementAt(i1
								+ j1)).value;

					double average = sumClose / (double) setting1;
					values.setElementAt(new Long((long) average), i1);

					if (minValue > (long) average)
						minValue = (long) average;

					if (maxValue < (long) average)
						maxValue = (long) average;
				}

				break;

			default:

				// Any other data type averages the close field.
				for (int k1 = 0; k1 < values.size(); k1++) {

					double sumClose = 0.0D;

					for (int l1 = 0; l1 < setting1; l1++)
						sumClose += ((Bar) dataSeries.elementAt(k1 + l1)).close;

					double average = sumClose / (double) setting1;
					values.setElementAt(new Long((long) average), k1);

					if (minValue > (long) average)
						minValue = (long) average;

					if (maxValue < (long) average)
						maxValue = (long) average;
				}

				break;
			}
		}
	}
}
