/*
 * Draws price bars for a data series and gives the value range used to scale them. For data types
 * 1 to 4, computeColumns keeps the series' bars as the values; for other types it sets them to
 * null. The range, format and draw methods all read that vector. drawData draws high-low-close
 * bars for types 1 and 4 and open-high-low-close bars for types 2 and 3. Prices are long values,
 * and the scroll offset, set to the series' decimals, gives the decimal count for formatting.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ResourceBundle;
import java.util.Vector;

public class OhlcBarIndicator extends PriceIndicator { 

	public OhlcBarIndicator(ChartContext context, DataSeries data, 
							Vector settings, Vector targets) { 
		super(context, data, settings, targets);

		// The title is "Bar " just long enough for the number format to take that text; then it
		// becomes the series name.
		setFixedScale(true);
		setTitle("Bar ");
		setNumberFormat(getTitle());
		setTitle(data.getName());
	}

	/**
	 * Highest high over the bars from the first visible index to computeEndIndex inclusive.
	 * Long.MIN_VALUE comes back when no bar is visible or there are no values, as Long.MAX_VALUE
	 * does from getVisibleMin.
	 */
	@Override
	protected long getVisibleMax() {
		long max = Long.MIN_VALUE;
		int begin = getPanel().getFirstVisibleIndex();
		int end = computeEndIndex();
		if (begin < 0) {
			return max;
		}
		Vector columns = getValues();
		if (columns == null) {
			return max;
		}
		if (columns.isEmpty()) {
			return max;
		}
		for (int i = begin; i <= end; i++) {
			max = Math.max(max, ((Bar) columns.elementAt(i)).high);
		}
		return max;
	}

	@Override
	protected long getVisibleMin() {
		long min = Long.MAX_VALUE;
		int begin = getPanel().getFirstVisibleIndex();
		int end = computeEndIndex();
		if (begin < 0) {
			return min;
		}
		Vector columns = getValues();
		if (columns == null || columns.isEmpty()) {
			return min;
		}
		for (int i = begin; i <= end; i++) {
			min = Math.min(min, ((Bar) columns.elementAt(i)).low);
		}
		return min;
	}

	/**
	 * Spans every bar. Unlike the visible versions, this and getMin read values without a null
	 * check.
	 */
	@Override
	protected long getMax() {
		Vector columns = getValues();
		long max = Long.MIN_VALUE;
		int begin = 0;
		int end = columns.size() - 1;
		for (int i = begin; i <= end; i++) {
			max = Math.max(max, ((Bar) columns.elementAt(i)).high);
		}
		return max;
	}

	@Override
	protected long getMin() {
		Vector columns = getValues();
		long min = Long.MAX_VALUE;
		int begin = 0;
		int end = columns.size() - 1;
		for (int i = begin; i <= end; i++) {
			min = Math.min(min, ((Bar) columns.elementAt(i)).low);
		}
		return min;
	}

	// Smallest positive distance between the overall maximum and any close value.
	@Override
	protected long minStep() {
		Vector columns = getValues();
		// Starts from the full range. A close equal to the maximum is skipped, so the step never
		// becomes zero. With max 150, min 100 and closes 120, 140, 150, the step goes 50, 30, 10.
		long step = getMax() - getMin();

		long max = getMax();
		long min = 0;
		int begin = 0;
		int end = columns.size() - 1;
		for (int i = begin; i <= end; i++) {
			min = ((Bar) columns.elementAt(i)).close;
			if (min < max)
				step = Math.min(step, max - min);
		}
		return step;
	}

	@Override
	public String formatValueAt(int i) {
		String value = new String();
		Vector columns = getValues();

		if (columns == null) {
			return value;
		}
		if (columns.isEmpty()) {
			return value;
		}
		// A negative or too large index gives an empty string.
		if (i < 0 | i >= columns.size()) {
			return value;
		}

		Bar bar = (Bar) columns.elementAt(i);
		long high = 0, low = 0, open = 0, close = 0;
		int decimals = getScrollOffset();
		int type = getDataSet().getDataType();
		ResourceBundle bundle = getPanel().getBundle();

		// Types 2 and 3 fall through into types 1 and 4, so they show Open followed by High, Low
		// and Close. Types 1 and 4 start with a space before High.
		switch (type) {
		case 2:
		case 3:
			open = bar.open;
			value = IndicatorMath.getLocalizedString(bundle, "Open") 
				+ ":" + IndicatorMath.formatScaled(open, decimals);
		case 1:
		case 4:
			high = bar.high;
			value = value + " " + IndicatorMath.getLocalizedString(bundle, "High") 
				+ ":" + IndicatorMath.formatScaled(high, decimals);
			low = bar.low;
			value = value + " " + IndicatorMath.getLocalizedString(bundle, "Low") 
				+ ":" + IndicatorMath.formatScaled(low, decimals);
			close = bar.close;
			value = value + " " + IndicatorMath.getLocalizedString(bundle, "Close") 
				+ ":" + IndicatorMath.formatScaled(close, decimals);
			break;
		default:
		}
		return value;
	}

	/**
	 * Each bar is a vertical line from high to low at the bar's x, with a close tick to the right.
	 * The tick is half the thickness, or 3 pixels when the thickness is below 3.
	 */
	protected void drawHighLowBars(Graphics g, Rectangle bounds, int begin, int end,
									long max, long min, int thickness) {

		Vector columns = getValues();
		int width;
		if (thickness < 3) {
			width = 3;
		} else {
			width = thickness / 2;
		}

		for (int i = begin; i <= end; i++) {
			Bar bar = (Bar) columns.elementAt(i);
			long high = bar.high;
			long low = bar.low;
			long close = bar.close;
			int a, b, c, d;
			int x = indexToX(i, bounds, begin, end);
			a = x;
			b = scaledValueToY(bounds, high, max, min);
			c = x;
			d = scaledValueToY(bounds, low, max, min);
			g.drawLine(a, b, c, d);

			a = x;
			b = scaledValueToY(bounds, close, max, min);
			c = a + width;
			d = b;
			g.drawLine(a, b, c, d);
		}
	}

	/**
	 * Like drawHighLowBars, but x is moved right by the tick width so the open tick, drawn to the
	 * left, starts at the bar's own x.
	 */
	protected void drawOhlcBars(Graphics g, Rectangle bounds, int begin, int end, 
								long max, long min, int thickness) {

		Vector columns = getValues();
		int width;
		if (thickness < 3) {
			width = 3;
		} else {
			width = thickness / 2;
		}

		for (int i = begin; i <= end; i++) {
			Bar bar = (Bar) columns.elementAt(i);
			long open = bar.open;
			long high = bar.high;
			long low = bar.low;
			long close = bar.close;
			int a, b, c, d;
			int x = indexToX(i, bounds, begin, end) + width;
			a = x;
			b = scaledValueToY(bounds, high, max, min);
			c = x;
			d = scaledValueToY(bounds, low, max, min);
			g.drawLine(a, b, c, d);

			a = x;
			b = scaledValueToY(bounds, close, max, min);
			c = a + width;
			d = b;
			g.drawLine(a, b, c, d);

			a = x;
			b = scaledValueToY(bounds, open, max, min);
			c = a - width;
			d = b;
			g.drawLine(a, b, c, d);
		}
	}

	@Override
	public void drawData(Graphics g) {
		Vector columns = getValues();

		if (columns == null) {
			return;
		}
		if (columns.isEmpty()) {
			return;
		}

		Color color = g.getColor();
		g.setColor(getTextColor());
		setNumberFormat(getTitle());
		Rectangle bounds = getInnerBounds(getPanel().getBounds(this));
		double step = getBarWidth(bounds);
		int begin = getPanel().getFirstVisibleIndex();
		int end = computeEndIndex();
		long max = getScaleMax();
		long min = getScaleMin();
		// Bar thickness is the bar width less one pixel, only when the width is above 3. A step of
		// 8.6 gives 7, and the tick drawn from it is then 7 / 2 = 3 pixels.
		int width = 3;
		if (step > 3) {
			width = (int) step - 1;
		}

		int type = getDataSet().getDataType();
		switch (type) {
		case 1:
		case 4:
			drawHighLowBars(g, bounds, begin, end, max, min, width);
			break;
		case 2:
		case 3:
			drawOhlcBars(g, bounds, begin, end, max, min, width);
			break;
		default: 
		}
		g.setColor(color);
    }

	/**
	 * For types 1 to 4, keeps the vector getBars returned instead of copying it. The first element
	 * of the settings becomes the text color, and a null data set leaves everything unchanged.
	 */
	@Override
	public void computeColumns() {
		DataSeries data = getDataSet();
		if (data == null) {
			return;
		}
		Vector columns = data.getBars();
		values = new Vector(columns.size());

		Vector parameters = getSettings();
		if (parameters != null) {
			setTextColor( (Color) parameters.elementAt(0));
		}
		setNumberFormat(getTitle());
		setTitle(data.getName());
		setScrollOffset(data.getDecimals()); // the prices' decimals, as PriceIndicator.computeColumns

		switch (data.getDataType()) {
		case 1:
		case 2:
		case 3:
		case 4:
			values = columns;
			break;
		default:
			values = null;
		}
    }
}
