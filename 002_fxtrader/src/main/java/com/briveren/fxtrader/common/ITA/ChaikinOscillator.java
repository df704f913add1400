/*
 * Computes an oscillator as the difference between a shorter and a longer average of the values
 * from a freshly computed LevelIndicator over the same DataSeries, then draws right-axis ticks and
 * grid lines at the scale maximum and at zero. computeColumns must run before drawing, because
 * both drawing methods return early while the values vector is null or empty. The settings vector
 * holds two Integer periods at positions 0 and 1 and a Color at position 2.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Chaikin Oscillator class
 */
public class ChaikinOscillator extends PriceIndicator {

	public ChaikinOscillator(ChartContext context, DataSeries dataset,
			Vector indicators, Vector values) {
		super(context, dataset, indicators, values);
		setFixedScale(false);
		setTitle("CHO ");
		setScrollOffset(0);
	}

	// Draw the axis column
	@Override
	public void drawRightAxis(Graphics graphics) {
		Vector localValues = getValues();

		if (localValues == null)
			return;

		if (localValues.isEmpty())
			return;

		// Draw the axis labels
		Color idleColor = graphics.getColor();
		graphics.setColor(getTextColor());
		Rectangle panelBounds = getPanel().getBounds(this);
		Rectangle pureBounds = getInnerBounds(panelBounds);
		FontMetrics metrics = graphics.getFontMetrics(getFont());

		int xCoord = panelBounds.x + panelBounds.width;
		int xCoord2 = xCoord + getLabelPadding();

		// Draw the max label
		long scaleMax = getScaleMax();
		String label = IndicatorMath.formatAbbreviated(scaleMax);
		int yCoord = valueToY(pureBounds, scaleMax);
		graphics.drawLine(xCoord, yCoord, xCoord2, yCoord);
		// Adding (ascent - descent) / 2 to the tick's y centres the text on the tick; with ascent
		// 11 and descent 3, the baseline sits 4 pixels below it.
		graphics.drawString(label, xCoord2 + getLabelSpacing(), yCoord
				+ (metrics.getAscent() - metrics.getDescent()) / 2);

		// Draw the zero label
		int labelWidth = metrics.stringWidth(label);
		long scaleZero = 0L;
		yCoord = valueToY(pureBounds, scaleZero);
		graphics.drawLine(xCoord, yCoord, xCoord2, yCoord);
		label = IndicatorMath.formatAbbreviated(scaleZero);
		// The x origin moves by the difference in label widths, so both labels end at the same
		// right edge.
		graphics.drawString(label,
				xCoord2 + getLabelSpacing() + labelWidth
						- metrics.stringWidth(label), yCoord
						+ (metrics.getAscent() - metrics.getDescent()) / 2);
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

		Color idleColor = graphics.getColor();
		// Two darker() steps make the grid lines dimmer than the axis text.
		graphics.setColor(getTextColor().darker().darker());
		Rectangle panelBounds = getPanel().getBounds(this);
		Rectangle pureBounds = getInnerBounds(panelBounds);

		int xCoord = panelBounds.x;
		int xCoord2 = (panelBounds.x + panelBounds.width) - 0;
		int yCoord = valueToY(pureBounds, getScaleMax());
		graphics.drawLine(xCoord, yCoord, xCoord2, yCoord);
		int yCoord2 = valueToY(pureBounds, 0L);
		graphics.drawLine(xCoord, yCoord2, xCoord2, yCoord2);
		graphics.setColor(idleColor);
	}

	// Get series of OHLC and return CHO values
	@Override
	public void computeColumns() {
		DataSeries dataset = getDataSet();

		if (dataset == null)
			return;

		Vector dataSeries = dataset.getBars();

		// The field is replaced before the settings are read, so results from an earlier run never
		// mix with new ones.
		values = new Vector(dataSeries.size());
		Vector settings = getSettings();
		// Both periods stay 0 when no settings vector is present.
		int setting1 = 0;
		int setting2 = 0;

		if (settings != null) {
			setting1 = ((Integer) settings.elementAt(0)).intValue();
			setting2 = ((Integer) settings.elementAt(1)).intValue();
			setTextColor((Color) settings.elementAt(2));
		}

		setNumberFormat((new StringBuilder()).append(getTitle()).append(" - ")
				.append((new Integer(setting1)).toString()).append(", ")
				.append((new Integer(setting2)).toString()).toString());

		// Compute the source series from the level indicator
		LevelIndicator levels = new LevelIndicator(getPanel(), dataset, null,
				null);
		// The LevelIndicator is built with null indicator and value vectors and computed on
		// demand, so its values follow the current dataset.
		levels.computeColumns();
		// This local shadows the values field, so the loop below reaches the field as this.values.
		Vector values = levels.getValues();

		// Fix the averaging order
		if (setting1 > setting2) {
			int help = setting1;
			setting1 = setting2;
			setting2 = help;
		}

		// Find the averages over corresponding intervals
		Vector average1 = IndicatorMath.averageLongs(values, setting1);
		Vector average2 = IndicatorMath.averageLongs(values, setting2);

		// Find difference between two vectors
		for (int i = 0; i < average2.size(); i++) {
			long diff = ((Long) average1.elementAt(i)).longValue()
					- ((Long) average2.elementAt(i)).longValue();
			this.values.addElement(new Long(diff));
		}
	}

}
