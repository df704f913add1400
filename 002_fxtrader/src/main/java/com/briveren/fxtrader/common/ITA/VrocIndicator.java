/*
 * Computes a volume rate of change and draws its axis and grid lines at the scale maximum, zero
 * and scale minimum. computeColumns reads the period count and text color from the settings. It
 * compares each bar's volume with the volume periods bars further on and stores the result as a
 * long scaled by 10000. The scroll offset of 2 set in the constructor is the decimal count used
 * for axis labels.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class VrocIndicator extends PriceIndicator {

	public VrocIndicator( ChartContext context, DataSeries data, 
							Vector settings, Vector targets) { 
		super(context, data, settings, targets);

		setFixedScale(false);
		setTitle("VROC ");
		setScrollOffset(2);
	}

	/**
	 * Draws a tick and a label for the maximum, zero and the minimum. The zero and minimum labels
	 * are shifted by their width difference from the maximum label, so all three end at the same
	 * x. Each label is centred on its tick by half of ascent minus descent.
	 */
	@Override
	public void drawRightAxis(Graphics g) {
		Vector columns = getValues();
		if (columns == null) {
			return;
		}
		if (columns.isEmpty()) {
			return;
		}
		Color color = g.getColor();
		g.setColor(getTextColor());
		Rectangle bounds = getPanel().getBounds(this);
		Rectangle inside = getInnerBounds(bounds);
		FontMetrics metrics = g.getFontMetrics(getFont());
		int x1, y1, x2, y2;
		long value;

		x1 = bounds.x + bounds.width;
		x2 = x1 + getLabelPadding();

		value = getScaleMax();
		y1 = valueToY(inside, value);
		y2 = y1;
		g.drawLine(x1, y1, x2, y2);
		String max = IndicatorMath.formatScaled(value, getScrollOffset());
		g.drawString(max, x2 + getLabelSpacing(), 
			y1 + (metrics.getAscent() - metrics.getDescent()) / 2);
		int maxWidth = metrics.stringWidth(max);

		value = 0;
		y1 = valueToY(inside, value);
		y2 = y1;
		g.drawLine(x1, y1, x2, y2);
		String zero = IndicatorMath.formatScaled(value, getScrollOffset());
		int zeroWidth = metrics.stringWidth(zero);
		g.drawString(zero, x2 + getLabelSpacing() + maxWidth - zeroWidth, 
			y1 + (metrics.getAscent() - metrics.getDescent()) / 2);

		value = getScaleMin();
		y1 = valueToY(inside, value);
		y2 = y1;
		g.drawLine(x1, y1, x2, y2);
		String min = IndicatorMath.formatScaled(value, getScrollOffset());
		int minWidth = metrics.stringWidth(min);
		g.drawString(min, x2 + getLabelSpacing() + maxWidth - minWidth, 
			y1 + (metrics.getAscent() - metrics.getDescent()) / 2);
		g.setColor(color);
	}

	/**
	 * Full-width lines at the same three values, in the text color darkened twice.
	 */
	@Override
	public void drawGridLines(Graphics g) {
		Vector columns = getValues();
		if (columns == null) {
			return;
		}
		if (columns.isEmpty()) {
			return;
		}
		Color color = g.getColor();
		g.setColor(getTextColor().darker().darker());
		Rectangle bounds = getPanel().getBounds(this);
		Rectangle inside = getInnerBounds(bounds);
		int a, b, y1, y2;
		long value;

		a = bounds.x;
		b = bounds.x + bounds.width;

		value = getScaleMax();
		y1 = valueToY(inside, value);
		y2 = y1;
		g.drawLine(a, y1, b, y2);

		value = 0;
		y1 = valueToY(inside, value);
		y2 = y1;
		g.drawLine(a, y1, b, y2);

		value = getScaleMin();
		y1 = valueToY(inside, value);
		y2 = y1;
		g.drawLine(a, y1, b, y2);
		g.setColor(color);
	}

	@Override
	public void computeColumns() {
		DataSeries data = getDataSet();
		if (data == null) {
			return;
		}
		Vector columns = data.getBars();
		if (columns.isEmpty()) {
			return;
		}
		int periods = 0;

		Vector parameters = getSettings();
		if (parameters != null) {
			periods = ((Integer) parameters.elementAt(0)).intValue();
			setTextColor((Color) parameters.elementAt(1));
		}
		setNumberFormat(getTitle() + " - " + new Integer(periods).toString());

		// With fewer bars than periods, values is left as it was. With exactly as many, the loop
		// below yields an empty vector.
		if (columns.size() < periods) {
			return;
		}
		values = new Vector();
		Bar bar;
		Bar target;
		double value;
        
		switch (data.getDataType()) {
		case 1:
		case 2:
		case 6:
			// Bar i is compared with bar i + periods, so there are periods fewer results than
			// bars. Volumes 1200 and 1000 give (1200 - 1000) / 1000 * 10000 = 2000. A zero target
			// volume gives 0, and the cast to long drops any fraction.
			for (int i = 0; i < columns.size() - periods; i++) {
				bar = (Bar) columns.elementAt(i);
				target = (Bar) columns.elementAt(i + periods);
				value = target.volume == 0 ? 0.0d
						: ((double) bar.volume - target.volume) 
						/ target.volume * 10000.0d;
                
                values.addElement(new Long((long) value));
			}
			break;
		// For any other data type, values stays the empty vector created above.
		default: 
			new Error("VROC - Invalid data type for dataSet");
		}
	}
}
