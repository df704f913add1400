/*
 * Computes a series of values between 0 and 100 from the bars of a DataSeries, and draws
 * right-axis labels and dashed grid lines at the scale minimum, maximum and midpoint.
 * computeColumns compares each bar with the bar setting2 positions later and splits the difference
 * into its positive and negative parts. It smooths both parts with
 * IndicatorMath.seededExpAverageLongs over setting1 and stores the positive share scaled by 10 to
 * the power of the scroll offset. The drawing methods do nothing until computeColumns has filled
 * the values.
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

public class RmiIndicator extends PriceIndicator {

	public RmiIndicator(ChartContext context, DataSeries dataset,
			Vector indicators, Vector values) {
		super(context, dataset, indicators, values);
		setFixedScale(false);
		setTitle("RMI ");
		// With an offset of 2, computed values are multiplied by 10^2 and so range from 0 to 100,
		// and formatScaled uses the same offset for the labels.
		setScrollOffset(2);

	}

	// Draw the axis column
	@Override
	public void drawRightAxis(Graphics graphics) {

		Vector localValues = getValues();

		if (localValues == null)
			return;

		if (localValues.isEmpty())
			return;

		// Variables used for drawing the axis labels
		Color idleColor = graphics.getColor();
		graphics.setColor(getTextColor());
		Rectangle panelBounds = getPanel().getBounds(this);
		Rectangle pureBounds = getInnerBounds(panelBounds);
		FontMetrics metrics = graphics.getFontMetrics(getFont());

		int xCoordinate = panelBounds.x + panelBounds.width;
		int xCoord2 = xCoordinate + getLabelPadding();
		// The minimum label is drawn first, and its width becomes the reference that the max and
		// midpoint labels are right-aligned to.
		long scaleMin = getScaleMin();
		int yCoordinate = valueToY(pureBounds, scaleMin);
		graphics.drawLine(xCoordinate, yCoordinate, xCoord2, yCoordinate);
		String label = IndicatorMath.formatScaled(scaleMin, getScrollOffset());
		int labelWidth = metrics.stringWidth(label);
		int xOrigin = xCoord2 + getLabelSpacing();
		// Because labelWidth comes from this same label, this x equals xOrigin; the subtraction
		// only shifts the later labels.
		graphics.drawString(label, xOrigin + labelWidth
				- metrics.stringWidth(label), yCoordinate
				+ (metrics.getAscent() - metrics.getDescent()) / 2);
		long scaleMax = getScaleMax();
		yCoordinate = valueToY(pureBounds, scaleMax);
		graphics.drawLine(xCoordinate, yCoordinate, xCoord2, yCoordinate);
		label = IndicatorMath.formatScaled(scaleMax, getScrollOffset());
		int xLabel = xOrigin + labelWidth - metrics.stringWidth(label);
		int yLabel = yCoordinate + (metrics.getAscent() - metrics.getDescent())
				/ 2;
		graphics.drawString(label, xLabel, yLabel);
		// A flat scale, where max equals min, gets no middle tick.
		if (scaleMax > scaleMin) {
			// Integer midpoint; for example, min 0 and max 100 give 50.
			long scaleHalf = (scaleMax + scaleMin) / 2L;
			yCoordinate = valueToY(pureBounds, scaleHalf);
			graphics.drawLine(xCoordinate, yCoordinate, xCoord2, yCoordinate);
			// Screen y grows downward, so the midpoint label is drawn only when its baseline lies
			// below the max label's baseline.
			int yHalfLabel = yCoordinate
					+ (metrics.getAscent() - metrics.getDescent()) / 2;
			// Only label the middle line if it does not overlap the max label
			if (yHalfLabel > yLabel) {
				label = IndicatorMath
						.formatScaled(scaleHalf, getScrollOffset());
				graphics.drawString(
						label,
						xOrigin + labelWidth - metrics.stringWidth(label),
						yCoordinate
								+ (metrics.getAscent() - metrics.getDescent())
								/ 2);
			}
		}
		graphics.setColor(idleColor);
	}

	// Draw the grid section
	@Override
	public void drawGridLines(Graphics graphics) {

		Vector localValues = getValues();

		if (localValues == null)
			return;

		if (localValues.isEmpty())
			return;

		// Variables used for drawing grid lines
		Graphics2D graphics2D = (Graphics2D) graphics;
		Color idleColor = graphics.getColor();
		Stroke idleStroke = graphics2D.getStroke();
		graphics.setColor(getPanelBackground());
		// A 1-pixel stroke with butt caps and round joins, and a dash pattern of 4 pixels on and 1
		// off.
		graphics2D.setStroke(new BasicStroke(1.0F, 0, 1, 10F, new float[] {
				4F, 1.0F }, 0.0F));
		Rectangle panelBounds = getPanel().getBounds(this);
		Rectangle pureBounds = getInnerBounds(panelBounds);

		int xCoordinate = panelBounds.x;
		int xCoord2 = panelBounds.x + panelBounds.width;
		long scaleMax = getScaleMax();
		int yCoord = valueToY(pureBounds, scaleMax);
		graphics.drawLine(xCoordinate, yCoord, xCoord2, yCoord);
		long scaleMin = getScaleMin();
		yCoord = valueToY(pureBounds, scaleMin);
		graphics.drawLine(xCoordinate, yCoord, xCoord2, yCoord);

		if (scaleMax > scaleMin) {
			long scaleHalf = (scaleMax + scaleMin) / 2L;
			yCoord = valueToY(pureBounds, scaleHalf);
			graphics.drawLine(xCoordinate, yCoord, xCoord2, yCoord);
		}

		// Restoring the stroke keeps later painting on the same Graphics from staying dashed.
		graphics2D.setStroke(idleStroke);
		graphics.setColor(idleColor);
	}

	// Take series of OHLC values and return non-normalized values between 0 and
	// 100
	@Override
	public void computeColumns() {

		// Source data and indicator settings
		DataSeries dataset = getDataSet();

		if (dataset == null)
			return;

		Vector dataSeries = dataset.getBars();

		if (dataSeries.isEmpty())
			return;

		// Settings for indicator
		Vector settings = getSettings();
		int setting1 = 0;
		int setting2 = 0;

		if (settings != null) {
			setting1 = ((Integer) settings.elementAt(0)).intValue();
			setting2 = ((Integer) settings.elementAt(1)).intValue();
			setTextColor((Color) settings.elementAt(2));
		}

		// Only setting1 appears in the caption built here.
		setNumberFormat((new StringBuilder()).append(getTitle()).append(" - ")
				.append((new Integer(setting1)).toString()).toString());
		if (dataSeries.size() == 0)
			return;

		// Fill up the values vector
		values = new Vector();

		// The data type selects which bar field is compared: type7Value, type8Value,
		// ExtendedBar.value, or close for any other type.
		int value = dataset.getDataType();
		Vector vector1 = new Vector();
		Vector vector2 = new Vector();

		// Set the proper size for filler vector
		int limit = 0;

		// Check to see which bigger value
		if (setting1 >= setting2) {
			// limit uses the larger period, so i + setting2 stays in range. For example, 20 bars
			// with periods 14 and 5 give limit 6, and the last pair read is bars 5 and 10. A
			// negative limit, when a period exceeds the bar count, skips the loop.
			limit = dataSeries.size() - setting1;
		} else {
			limit = dataSeries.size() - setting2;
		}

		switch (value) {

		case 7: // '\007'

			for (int i = 0; i < limit; i++) {

				// d1 keeps how far bar i exceeds bar i + setting2, and d2 keeps how far it falls
				// short; at least one of the two is 0.
				double d1 = Math.max(
						(double) ((Bar) dataSeries.elementAt(i)).type7Value
								- ((Bar) dataSeries.elementAt(i + setting2)).type7Value,
						0.0D);
				double d2 = Math.max(
						(double) ((Bar) dataSeries.elementAt(i + setting2)).type7Value
								- ((Bar) dataSeries.elementAt(i)).type7Value, 0.0D);
				// Differences are truncated to long before smoothing.
				vector1.addElement(new Long((long) d1));
				vector2.addElement(new Long((long) d2));
			}

			// Both parts are smoothed over the same period from inputs of equal length, and the
			// loop below reads them at matching indexes.
			Vector vector3 = IndicatorMath.seededExpAverageLongs(vector1,
					setting1);
			Vector vector4 = IndicatorMath.seededExpAverageLongs(vector2,
					setting1);

			for (int k = 0; k < vector3.size(); k++) {
				// When both smoothed parts are 0, the ratio would divide by zero, so 50 is stored
				// instead; 50 is the scale midpoint only while the offset is 2.
				if (((Long) vector3.elementAt(k)).doubleValue() == 0.0D
						&& ((Long) vector4.elementAt(k)).doubleValue() == 0.0D) {

					values.addElement(new Long(50L));
				} else {

					// Example with offset 2: smoothed parts 30 and 10 give 100 * 30 / 40 = 75.
					double value3 = Math.pow(10D, getScrollOffset())
							* ((Long) vector3.elementAt(k)).doubleValue()
							/ (((Long) vector3.elementAt(k)).doubleValue() + ((Long) vector4
									.elementAt(k)).doubleValue());
					values.addElement(new Long((long) value3));
				}
			}

			break;

		// Same steps as case 7, reading type8Value.
		case 8: // '\b'

			for (int k = 0; k < limit; k++) {

				double d4 = Math.max(
						(double) ((Bar) dataSeries.elementAt(k)).type8Value
								- ((Bar) dataSeries.elementAt(k + setting2)).type8Value,
						0.0D);
				double d6 = Math.max(
						(double) ((Bar) dataSeries.elementAt(k + setting2)).type8Value
								- ((Bar) dataSeries.elementAt(k)).type8Value, 0.0D);
				vector1.addElement(new Long((long) d4));
				vector2.addElement(new Long((long) d6));
			}

			Vector vector5 = IndicatorMath.seededExpAverageLongs(vector1,
					setting1);
			Vector vector6 = IndicatorMath.seededExpAverageLongs(vector2,
					setting1);

			for (int i1 = 0; i1 < vector5.size(); i1++) {
				if (((Long) vector5.elementAt(i1)).doubleValue() == 0.0D
						&& ((Long) vector6.elementAt(i1)).doubleValue() == 0.0D) {

					values.addElement(new Long(50L));
				} else {

					double value2 = Math.pow(10D, getScrollOffset())
							* ((Long) vector5.elementAt(i1)).doubleValue()
							/ (((Long) vector5.elementAt(i1)).doubleValue() + ((Long) vector6
									.elementAt(i1)).doubleValue());
					values.addElement(new Long((long) value2));
				}
			}

			break;

		// Same steps, reading ExtendedBar.value, so the bars must be ExtendedBar instances for
		// this data type or the cast fails.
		case 255: // '\377'

			for (int j = 0; j < limit; j++) {

				double d3 = Math.max(
						(double) ((ExtendedBar) dataSeries.elementAt(j)).value
								- ((ExtendedBar) dataSeries.elementAt(j
										+ setting2)).value, 0.0D);
				double d5 = Math.max(
						(double) ((ExtendedBar) dataSeries.elementAt(j + setting2)).value
								- ((ExtendedBar) dataSeries.elementAt(j)).value,
						0.0D);
				vector1.addElement(new Long((long) d3));
				vector2.addElement(new Long((long) d5));
			}

			Vector vector7 = IndicatorMath.seededExpAverageLongs(vector1,
					setting1);
			Vector vector8 = IndicatorMath.seededExpAverageLongs(vector2,
					setting1);

			for (int j1 = 0; j1 < vector7.size(); j1++) {
				if (((Long) vector7.elementAt(j1)).doubleValue() == 0.0D
						&& ((Long) vector8.elementAt(j1)).doubleValue() == 0.0D) {

					values.addElement(new Long(50L));
				} else {

					double value4 = Math.pow(10D, getScrollOffset())
							* ((Long) vector7.elementAt(j1)).doubleValue()
							/ (((Long) vector7.elementAt(j1)).doubleValue() + ((Long) vector8
									.elementAt(j1)).doubleValue());
					values.addElement(new Long((long) value4));
				}
			}

			break;

		// Same steps on the close field for every other data type.
		default:

			for (int l = 0; l < limit; l++) {

				double d3 = Math.max(
						(double) ((Bar) dataSeries.elementAt(l)).close
								- ((Bar) dataSeries.elementAt(l + setting2)).close,
						0.0D);
				double d5 = Math.max(
						(double) ((Bar) dataSeries.elementAt(l + setting2)).close
								- ((Bar) dataSeries.elementAt(l)).close, 0.0D);
				vector1.addElement(new Long((long) d3));
				vector2.addElement(new Long((long) d5));
			}

			Vector vector9 = IndicatorMath.seededExpAverageLongs(vector1,
					setting1);
			Vector vector10 = IndicatorMath.seededExpAverageLongs(vector2,
					setting1);

			for (int k1 = 0; k1 < vector9.size(); k1++) {
				if (((Long) vector9.elementAt(k1)).doubleValue() == 0.0D
						&& ((Long) vector10.elementAt(k1)).doubleValue() == 0.0D) {

					values.addElement(new Long(50L));
				} else {

					double value6 = Math.pow(10D, getScrollOffset())
							* ((Long) vector9.elementAt(k1)).doubleValue()
							/ (((Long) vector9.elementAt(k1)).doubleValue() + ((Long) vector10
									.elementAt(k1)).doubleValue());
					values.addElement(new Long((long) value6));
				}
			}

			break;
		}
	}
}
