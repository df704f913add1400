/*
 * Computes an on-balance-volume series from a data series' bars and draws its right-axis ticks and
 * grid lines. computeColumns must run first: it fills the inherited values vector, and both
 * drawing methods return early when that vector is null or empty. The drawn levels come from the
 * inherited scale max, zero and scale min. Only data types 1, 2 and 6 produce values; any other
 * type leaves the vector empty.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class OnBalanceVolume extends PriceIndicator {

	public OnBalanceVolume(ChartContext context, DataSeries ds, Vector bindings, Vector settings) {
		super(context, ds, bindings, settings);
		setFixedScale(false);
		setTitle("OBV ");
		setScrollOffset(0);

	}

	@Override
	public void drawRightAxis(Graphics g) {


		Vector v = getValues();
		if (v == null)
			return;
		if (v.isEmpty())
			return;

		Color prev = g.getColor();
		g.setColor(getTextColor());

		Rectangle r = getPanel().getBounds(this);
		Rectangle inner = getInnerBounds(r);
		FontMetrics fm = g.getFontMetrics(getFont());

		int x1 = r.x + r.width;
		int x2 = x1 + getLabelPadding();

		long max = getScaleMax();
		long v1 = 0;
		int y;

		y = valueToY(inner, max);

		g.drawLine(x1, y, x2, y);

		String s = IndicatorMath.formatAbbreviated(max);
		// Adding half of ascent minus descent to y centers the text vertically on its tick.
		g.drawString(s, x2 + getLabelSpacing(), y + (fm.getAscent() - fm.getDescent()) / 2);
		// Width of the max label; the zero and min labels below are right-aligned to it, so all
		// three labels end at the same x.
		int sw = fm.stringWidth(s);

		y = valueToY(inner, v1);
		g.drawLine(x1, y, x2, y);
    s = IndicatorMath.formatScaled(v1, 2); 
		g.drawString(s, x2 + getLabelSpacing() + sw - fm.stringWidth(s), 
			y + (fm.getAscent() - fm.getDescent()) / 2);

		long min = getScaleMin();
		y = valueToY(inner, min);
		g.drawLine(x1, y, x2, y);

		s = IndicatorMath.formatAbbreviated(min);
		g.drawString(s, x2 + getLabelSpacing() + sw - fm.stringWidth(s), 
			y + (fm.getAscent() - fm.getDescent()) / 2);

		g.setColor(prev);

	} 

	@Override
	public void drawGridLines(Graphics g) {


		Vector v = getValues();
		if (v == null)
			return;
		if (v.isEmpty())
			return;

		Color prev = g.getColor();
		// Darkening twice draws the grid dimmer than the axis labels.
		g.setColor(getTextColor().darker().darker());

		Rectangle r = getPanel().getBounds(this);
		Rectangle inner = getInnerBounds(r);

		int x1 = r.x;
		int x2 = r.x + r.width;

		int y;

		y = valueToY(inner, getScaleMax());
		g.drawLine(x1, y, x2, y);

		y = valueToY(inner, 0L);
		g.drawLine(x1, y, x2, y);

		y = valueToY(inner, getScaleMin());
		g.drawLine(x1, y, x2, y);

		g.setColor(prev);

	}

	@Override
	public void computeColumns() {


		DataSeries ds = getDataSet();
		if (ds == null)
			return;
		values = new Vector();
		Vector bars = ds.getBars();
		if (bars == null)
			return;
		if (bars.isEmpty())
			return;

		Vector settings = getSettings();
		if (settings != null)
			setTextColor((Color)settings.elementAt(0));
		setNumberFormat(getTitle());


		values = new Vector();
		int type = ds.getDataType();

		if (bars.size() == 0)
			return;

		values = new Vector();
		Vector obv = new Vector();
		double value = 0;
		double vi = 0, vi_1 = 0, ci = 0, ci_1 = 0;

		switch (type) {

		case 1:
		case 2:
		case 6:
			// Each step compares bar i with bar i+1: a higher close counts bar i's volume as
			// positive, a lower close as negative, and an equal close as zero. So n bars give n-1
			// entries, and one bar gives none. Example: closes 10, 9, 9 with volumes 100, 200, 300
			// give the entries +100 and 0.
			for (int i = 0; i < bars.size()-1; i++) {
				vi = ((Bar)bars.elementAt(i)).volume;
				vi_1 = ((Bar)bars.elementAt(i+1)).volume;
				ci = ((Bar)bars.elementAt(i)).close;
				ci_1 = ((Bar)bars.elementAt(i+1)).close;
				if (ci > ci_1)
					value = vi; 
				else
				  if (ci < ci_1)
						value = vi * -1.0;
				  else
						value = 0.0;
			  // The cast to long drops any fractional part of the volume.
			  obv.addElement(new Long((long)value));
			}
			// running total, accumulated from the last bar backwards
			value = 0;
			// Each output index k holds the sum of entries k through the end, and inserting at 0
			// keeps bar order. The entries +100, 0 yield values [100, 0].
			for (int i = obv.size() - 1; i >= 0; i--) {
				value += ((Long)obv.elementAt(i)).doubleValue();
			 	values.insertElementAt(new Long((long)value), 0);
			}
			break;
		default:
			break;
		}	

		new Error("OBV - Invalid data type for dataSet");

	}
};
