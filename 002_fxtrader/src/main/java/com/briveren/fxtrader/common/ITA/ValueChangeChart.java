/*
 * Plots, for each bar, how much the smoothed high-low range differs from the smoothed range offset
 * bars later, as a scaled fraction. computeColumns reads the offset and text color from the
 * settings and builds two range series from bars i and i+offset. It smooths both with
 * IndicatorMath.expAverageLongs, using offset as the period, and stores (avg1 - avg2) / avg2 ×
 * 10^scrollOffset as Long values. drawRightAxis and drawGridLines mark the scale maximum, zero and
 * the scale minimum.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Vector;

public class ValueChangeChart extends PriceIndicator {

	public ValueChangeChart(ChartContext ctx, DataSeries ds, Vector tS, Vector vA) {
		super(ctx, ds, tS, vA);
		setFixedScale(false);
		setTitle("VC ");
		// The scroll offset is also the decimal scale: computeColumns multiplies by 10^2, and the
		// axis formats with 2 digits.
		setScrollOffset(2);
	}

	//draw the value labels on the right axis
	@Override
	public void drawRightAxis(Graphics g) {

		Vector bars = getValues();

		if (bars == null) return;
		if (bars.isEmpty()) return;

		Color saveColor = g.getColor();
		g.setColor(getTextColor());

		Rectangle gi = getPanel().getBounds(this);
		Rectangle gr = getInnerBounds(gi);
		FontMetrics fm = g.getFontMetrics(getFont());

		int axisX = gi.x + gi.width;
		int labelX = axisX + getLabelPadding();
		int textY;
		int y;

		//draw minimum value
		long minVal = getScaleMin();
		y = valueToY(gr, minVal);
		g.drawLine(axisX, y, labelX, y);
		String label = IndicatorMath.formatScaled(minVal, getScrollOffset());
		// textWidth is measured once, on the minimum label, and reused as the right-alignment
		// width for all three labels.
		int textWidth = fm.stringWidth(label);
		textY = y + (fm.getAscent() - fm.getDescent()) / 2;
		g.drawString(label, labelX + getLabelSpacing() + textWidth - fm.stringWidth(label), textY);

		//draw maximum value
		long maxVal = getScaleMax();
		y = valueToY(gr, maxVal);
		g.drawLine(axisX, y, labelX, y);
		label = IndicatorMath.formatScaled(maxVal, getScrollOffset());
		textY = y + (fm.getAscent() - fm.getDescent()) / 2;
		g.drawString(label, labelX + getLabelSpacing() + textWidth - fm.stringWidth(label), textY);

		//basepoint
		long basePoint = 0;
		// Zero is labelled because the values are signed differences around it.
		y = valueToY(gr, basePoint);
		g.drawLine(axisX, y, labelX, y);
		label = IndicatorMath.formatScaled(basePoint, getScrollOffset());
		textY = y + (fm.getAscent() - fm.getDescent()) / 2;
		g.drawString(label, labelX + getLabelSpacing() + textWidth - fm.stringWidth(label), textY);

		g.setColor(saveColor);
	}

	//draw gridlines
	@Override
	public void drawGridLines(Graphics g) {

		Vector bars = getValues();
		if (bars == null) return;
		if (bars.isEmpty()) return;

		Graphics2D g2 = (Graphics2D)g;
		Color saveColor = g.getColor();
		Stroke saveStroke = g2.getStroke();
		// Lines are drawn in the panel background color with a dash of 4 on and 1 off.
		g.setColor(getPanelBackground());

		//set stroke patter to dashes
		g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10, new float[] {4,1}, 0));

		Rectangle ir = getPanel().getBounds(this);
		Rectangle gi = getInnerBounds(ir);

		int left = ir.x;
		int right = ir.x + ir.width;
		int y;

		//paint top line
		y = valueToY(gi, getScaleMax());
		g.drawLine(left, y, right, y);

		//paint center line
		y = valueToY(gi, 0L);
		g.drawLine(left, y, right, y);

		//paint bottom line
		y = valueToY(gi, getScaleMin());
		g.drawLine(left, y, right, y);

		//reset pattern and colors
		g2.setStroke(saveStroke);
		// Restores the stroke and color so later painting is unaffected.
		g.setColor(saveColor);
	}

	//pull data into appropiate columns
	@Override
	public void computeColumns() {
		DataSeries ds = getDataSet();
		if (ds == null) return;

		Vector bars = ds.getBars();
		if (bars.isEmpty()) return;

		Vector s = getSettings();
		int offset = 0;

		// Settings: index 0 is the offset as an Integer and index 1 the text color.
		if (s != null) {
			setTextColor((Color)s.elementAt(1));
			offset = ((Integer)s.elementAt(0)).intValue();
		}

		// The format text joins title and offset, e.g. "VC " and 5 give "VC  - 5".
		setNumberFormat(getTitle() + " - " + new Integer(offset).toString());
		if (s != null) setTextColor((Color)s.elementAt(1));

		if (bars.size() == 0) return;

		values = new Vector();

		Bar ba1;
		Bar ba2;

		int dtype = ds.getDataType();
		double range;
		double value1;
		double value2;

		Vector ranges1 = new Vector();
		Vector ranges2 = new Vector();

		switch (dtype) {
		// Only data types 1 to 4 compute values; any other type leaves values empty.
		case 1:
		case 2:
		case 3:
		case 4:
			//compute range of offset for one vector
			for(int i = 0; i < (bars.size() - offset);i++) {
				// The loop stops offset bars before the end so i + offset stays in range, e.g. 100
				// bars with offset 5 give 95 pairs; with offset 0 both series are identical.
				ba1 = (Bar)bars.elementAt(i);
				// The range is truncated to a long before it is stored.
				range = ((double)ba1.high - ba1.low);
				ranges1.addElement(new Long((long)range));

				ba2 = (Bar)bars.elementAt(i + offset);
				range = ((double)ba2.high - ba2.low);
				ranges2.addElement(new Long((long)range));
			}

			//average ranges of each vector
			Vector avgs1 = IndicatorMath.expAverageLongs(ranges1, offset);
			// The offset doubles as the averaging period for both series.
			Vector avgs2 = IndicatorMath.expAverageLongs(ranges2, offset);

			//compute difference between the two averages
			for(int i = 0;i < avgs1.size();i++) {
				value1 = (double)((Long)avgs1.elementAt(i)).longValue() - (double)((Long)avgs2.elementAt(i)).longValue();
				// A zero second average stops the computation, leaving only the values computed
				// before it.
				if (((Long)avgs2.elementAt(i)).longValue() == 0) return;
				// E.g. avg1 120, avg2 100 and scroll offset 2 give (120 - 100) / 100 × 100 = 20.
				value1 = value1 / (double)((Long)avgs2.elementAt(i)).longValue() * Math.pow(10d, getScrollOffset());
				values.addElement(new Long((long)value1));
			}
			break;
		default: new Error("VC - Invalid data type for dataSet");
		}
	}
}//end class
