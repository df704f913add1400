/*
 * Plots a series of bars as a close-price line within a clock-time window, centred vertically on a
 * configured center value. computeColumns reads the settings vector, copies the data series bars,
 * aggregates them for periods 4 and 5, then calls updateIndexRange to find the bars inside the
 * time window. endIndex2 comes from a backward scan and startIndex, returned by computeEndIndex,
 * from a forward scan; every loop here runs from startIndex up to endIndex2. The axis, grid and
 * data drawing methods each call updateValueRange first, which sets viewMax and viewMin
 * symmetrically around center so the center line sits in the middle of the panel.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TickChart extends PriceIndicator {

	protected Color downColor = Color.red;
	protected Color upColor = Color.green;
	protected Color neutralColor = Color.white;

	protected int startTime;
	protected int endTime;
	protected int endIndex2;
	protected int startIndex;
	/**
	 * Maps Long level values to Colors; each key widens the value range and is drawn as a
	 * full-width horizontal line.
	 */
	protected Hashtable levelColors = new Hashtable();

	/**
	 * Value the vertical scale is centred on; drawn as a white line and labelled on the right
	 * axis.
	 */
	protected long center = 0;
	protected long minLimit = Long.MIN_VALUE;
	protected long maxLimit = Long.MAX_VALUE;
	protected long dataMax = Long.MIN_VALUE;
	/**
	 * Until updateValueRange runs, the view range is inverted, with max at Long.MIN_VALUE and min
	 * at Long.MAX_VALUE.
	 */
	protected long viewMax = minLimit;
	protected long viewMin = maxLimit;

	public TickChart(ChartContext ctx, DataSeries ds, Vector tS, Vector vA) {
		super(ctx, ds, tS, vA);
		setFixedScale(false);
		setTitle("Tick ");
	}

	@Override
	public String formatValueAt(int i) {
		// Returns an empty string for every index, so no per-value text is produced.
		return new String();
	}

	@Override
	public String getSampleText() {
		// Its width is the spacing used when deciding whether an hour label fits.
		return "00:00";
	}

	protected int getStartSeconds() {
		return IndicatorMath.toSeconds(getStartTime());
	}

	public int getStartTime() {
		return startTime;
	}
	public void setStartTime(int s) {
		startTime = s;
	}

	protected int getEndSeconds() {
		return IndicatorMath.toSeconds(getEndTime());
	}

	public int getEndTime() {
		return endTime;
	}
	public void setEndTime(int e) {
		//test for adding 24 for midnight wrap
		if (getStartTime() > e)
			e += (24 * 256 * 256);
		endTime = e;
	}

	@Override
	public long getScaleMax() {
		return getVisibleMax();
	}

	@Override
	public long getScaleMin() {
		return getVisibleMin();
	}

	@Override
	public long getVisibleMax() {
		return viewMax;
	}
	public void setViewMax(long m) {
		viewMax = m;
	}

	@Override
	public long getVisibleMin() {
		return viewMin;
	}
	public void setViewMin(long m) {
		viewMin = m;
	}

	protected void updateValueRange() {

		long max = Long.MIN_VALUE;
		long min = Long.MAX_VALUE;
		int endIndex = getEndIndex2();
		// computeEndIndex returns startIndex, the lower bound of the loops below.
		int startIndex = computeEndIndex(); //defined as opposite

		//if there is no data defined
		if (endIndex < 0) return;

		Vector bars = getValues();

		if (bars.isEmpty()) return;

		// Seeds max with minLimit and min with maxLimit, so the view always reaches up to at least
		// minLimit and down to at most maxLimit; with the default limits the seeds stay at the
		// type extremes until bars narrow them.
		max = Math.max(getMinLimit(), max);
		min = Math.min(getMaxLimit(), min);

		//adjust for a hardcoded dataMax
		long dataMax = getDataMax();
		// A dataMax other than Long.MIN_VALUE is folded into both extremes, so it always lies
		// inside the view.
		if (dataMax != Long.MIN_VALUE) {
			max = Math.max(max, dataMax);
			min = Math.min(min, dataMax);
		}

		// Periods 4 and 5 use each bar's high and low, periods 6 and 7 its close; any other period
		// leaves max and min at their seeds.
		switch (getDataSet().getPeriod()) {
		case 4:
		case 5:
			for (int i = endIndex; i >= startIndex; i--) {
				max = Math.max(max, ((Bar)bars.elementAt(i)).high);
				min = Math.min(min, ((Bar)bars.elementAt(i)).low);
			}
			break;
		case 6:
		case 7:
			for (int i = endIndex; i >= startIndex; i--) {
				long v = ((Bar)bars.elementAt(i)).close;
				max = Math.max(max, v);
				min = Math.min(min, v);
			}
			break;
		default:
			break;
		}

		//compare to and adjust for pivot values
		Enumeration e = levelColors.keys();
		while (e.hasMoreElements()) {
			long v = ((Long)e.nextElement()).longValue();
			max = Math.max(max, v);
			min = Math.min(min, v);
		}//end while			

		//sync for centering of data
		long pt;
		// Makes the range symmetric about center using the larger distance; e.g. center 100, max
		// 130 and min 90 give pt 30 and a view of 70 to 130.
		pt = Math.max(max - getCenter(), getCenter() - min);
		max = getCenter() + pt;
		min = getCenter() - pt;

		setViewMax(max);
		setViewMin(min);

	}

	public long getDataMax() {
		return dataMax;
	}
	public void setDataMax(long dM) {
		dataMax = dM;
	}

	public long getCenter() {
		return center;
	}
	public void setCenter(long c) {
		center = c;
	}

	public long getMinLimit() {
		return minLimit;
	}
	public void setMinLimit(long m) {
		minLimit = m;
	}

	public long getMaxLimit() {
		return maxLimit;
	}
	public void setMaxLimit(long m) {
		maxLimit = m;
	}

	protected void setDownColor(Color c) {
		downColor = c;
	}

	protected Color getUpColor() {
		return upColor;
	}
	protected void setUpColor(Color c) {
		upColor = c;
	}

	//update start and end indexes based on dates
	protected void updateIndexRange() {

		boolean endwrap = false;
		// An end earlier than the start gets a day added and endwrap set, e.g. start 82800 and end
		// 3600 become 82800 and 90000.
		long start = getStartSeconds();
		long end = getEndSeconds();
		long date;
		Bar ba;

		//check for midnight wrap around
		if (start > end) {
			end += 24 * 60 * 60;
			endwrap = true;
		}

		Vector bars = getValues();

		if ((bars == null) || (bars.isEmpty())) {
			// No bars: both indexes take the -1 marker.
			endIndex2 = -1; startIndex = -1;
			return;
		}

		long unit = 0;
		// Both indexes start at -1, so a scan that finds nothing leaves the marker in place.
		endIndex2 = -1; startIndex = -1;

		//find the last index at or after the start time
		for (int i = (bars.size() - 1); i >= 0; i--) {
			ba = ((Bar)bars.elementAt(i));
			date = IndicatorMath.toSeconds(ba.time);

			//will this conflict with scrolling?
			if (endwrap)
				date += 24 * 60 * 60;

			//is the bar's time after the start?
			if (date >= start) {
				// Scanning from the back, the first bar whose time (shifted a day when the window
				// wraps) is at or after start gives endIndex2.
				endIndex2 = i;
				break;
			}
		}


		//find the first index at or before the end time
		for (int i = 0; i <= (bars.size() - 1); i++) {
			ba = ((Bar)bars.elementAt(i));
			date = IndicatorMath.toSeconds(ba.time);
			if (date <= end) {
				// Scanning from the front, the first bar at or before end gives startIndex; this
				// scan adds no day shift.
				startIndex = i;
				break;
			}
		}

		// If either scan failed, both become -1, which updateValueRange, findIndexAt and drawData
		// treat as no data.
		if ((endIndex2 < 0) || (startIndex < 0)) {
			endIndex2 = -1; startIndex = -1;
		}
	}

	public int getEndIndex2() {
		return endIndex2;
	}

	@Override
	public int computeEndIndex() {
		return startIndex;
	}

	//from a time find the first data index whose time is not later than it
	public int findIndexAt(long time) {

		long date;
		Bar ba;
		int index = 0;
		int endStart;

		Vector bars = getValues();

		if (bars == null) return index;

		if (bars.isEmpty()) return index;

		endStart = getEndIndex2();
		if (endStart < 0) return index;

		// Returns the first index from startIndex up to endIndex2 whose time in seconds is at or
		// before time; returns 0 when there are no values, no valid range or no match.
		for (int i = computeEndIndex();i <=  endStart;i++) {
			ba = ((Bar)bars.elementAt(i));
			date = IndicatorMath.toSeconds(ba.time);
			if (date <= time) {
				index = i;
				break;
			}
		}
		return index;
	}

	public Rectangle adjustBounds(Rectangle r) {
		// Returns the rectangle unchanged.
		return r;
	}

	//draw hourly time labels along the time axis
	@Override
	public void drawSingleTimeLabel(Graphics g) {

		if (g == null) return;
		if (getDataSet() == null) return;

		Rectangle gi = getPanel().getBounds(this);
		Rectangle gr = getPanel().getInnerBounds(this);
		Font saveFont = g.getFont();
		Font labelFont = getFont();
		FontMetrics fm = g.getFontMetrics(labelFont);

		g.setFont(labelFont);
		Color saveColor = g.getColor();
		g.setColor(getTextColor());

		//setup coords
		int maxWidth = fm.stringWidth(getSampleText());
		int topY = gr.y;
		int straightY = topY + getValuePadding();
		// Each label sits below a short tick that runs from the inner top down by the value
		// padding.
		int textY = straightY + getValueSpacing() + fm.getAscent();

		int time = getStartTime();
		int hour = IndicatorMath.getHours((long) time);

		//formate start and label
		String label = IndicatorMath.formatTime(hour, IndicatorMath.getMinutes(time));

		long start = getStartSeconds();
		long end = getEndSeconds();

		// Wraps the end past midnight so positionToX gets an increasing range.
		if (start > end)
			end += 86400;

		int minute = 0;

		int x = positionToX(getStartSeconds(), gi, start, end);

		g.drawLine(x, topY, x, straightY);

		//paint label at start time with tick above it
		int labelX = x;
		g.drawString(label, labelX, textY);

		hour += 1;

		// The next candidate is the following whole hour, built as hour*256*256 before toSeconds;
		// if it falls before start, it is moved into the next day.
		long position = IndicatorMath.toSeconds(hour * 256 * 256);

		if (position < start) position += 86400;
		x = positionToX((int)position, gi, start, end);

		//loop and draw intervals after that until end
		while (position <= end) {

			//if it does not intrude the previous label, draw it
			if (x > labelX + maxWidth + getValueSpacing()) {
				// A tick and label are drawn only when x clears the previous label plus the sample
				// width and spacing, so crowded hours are skipped but still advance the loop.
				g.drawLine(x, topY, x, straightY);
				// Keeps the hour passed to formatTime in 0..23 after midnight, e.g. 25 becomes 1.
				hour = hour % 24;
				position = IndicatorMath.toSeconds(hour);
				label = IndicatorMath.formatTime(hour, minute);
				labelX = x;
				g.drawString(label, labelX, textY);
			}

			hour += 1;
			position = IndicatorMath.toSeconds(hour * 256 * 256);

			if (position < start) position += 86400;
			x = positionToX((int)position, gi, start, end);
		}

		g.setFont(saveFont);
		g.setColor(saveColor);
	}

	@Override
	public void drawTimeLabels(Graphics g) {
		// The time axis shows only the hourly labels.
		drawSingleTimeLabel(g);
	}

	//draw the value labels on the right axis
	@Override
	public void drawRightAxis(Graphics g) {

		Vector bars = getValues();
		if (bars == null) return;
		if (bars.isEmpty()) return;
		// Draws nothing unless there are at least two bars and the two range indexes differ.
		if (bars.size() == 1) return;

		if (getEndIndex2() == computeEndIndex()) return;

		Color saveColor = g.getColor();
		g.setColor(getTextColor());

		Rectangle gi = getPanel().getBounds(this);
		Rectangle gr = getInnerBounds(gi);
		// Recomputes viewMax and viewMin so the labels match what drawData plots.
		updateValueRange();
		long maxVal = getScaleMax();
		long minVal = getScaleMin();
		long s2 = getCenter();
		FontMetrics fm = g.getFontMetrics(getFont());

		int axisX = gi.x + gi.width;
		int labelX = axisX + getLabelPadding();
		// The scroll offset serves as the digit count for formatScaled and labelWidth.
		int digits = getScrollOffset();
		int tw = labelWidth(g, digits);

		int y = valueToY(gr, maxVal);
		g.drawLine(axisX, y, labelX, y);
		int textY = y + (fm.getAscent() - fm.getDescent()) / 2;
		String label = IndicatorMath.formatScaled(maxVal, digits);
		textY = y + (fm.getAscent() - fm.getDescent()) / 2;
		// Labels are right-aligned within width tw, placed after labelX plus the label spacing;
		// the same is done for center and minimum.
		g.drawString(label, labelX + getLabelSpacing() + tw - fm.stringWidth(label), textY);

		y = valueToY(gr, s2);
		g.drawLine(axisX, y, labelX, y);
		label = IndicatorMath.formatScaled(s2, digits);
		textY = y + (fm.getAscent() - fm.getDescent()) / 2;
		g.drawString(label, labelX + getLabelSpacing() + tw - fm.stringWidth(label), textY);

		y = valueToY(gr, minVal);
		g.drawLine(axisX, y, labelX, y);
		label = IndicatorMath.formatScaled(minVal, digits);
		textY = y + (fm.getAscent() - fm.getDescent()) / 2;
		g.drawString(label, labelX + getLabelSpacing() + tw - fm.stringWidth(label), textY);
		g.setColor(saveColor);
	}

	//draw gridlines
	@Override
	public void drawGridLines(Graphics g) {
		Vector bars = getValues();
		if (bars == null) return;
		if (bars.isEmpty()) return;
		if (bars.size() == 1) return;
		// Same guards as drawRightAxis.
		if (getEndIndex2() == computeEndIndex()) return;

		Color saveColor = g.getColor();
		g.setColor(getTextColor());

		Rectangle ir = getPanel().getBounds(this);
		Rectangle gi = getInnerBounds(ir);
		updateValueRange();
		long maxVal = getScaleMax();
		long minVal = getScaleMin();
		long s2 = getCenter();

		// Grid lines span the full panel bounds, while their y positions come from the inner
		// bounds.
		int left = ir.x;
		int right = ir.x + ir.width;

		int y = valueToY(gi, maxVal);
		g.drawLine(left, y, right, y);

		y = valueToY(gi, s2);
		g.drawLine(left, y, right, y);

		y = valueToY(gi, minVal);
		g.drawLine(left, y, right, y);

		g.setColor(saveColor);
	}

	//draw the lines in the data area
	@Override
	public void drawData(Graphics g) {

		Vector bars = getValues();
		if (bars == null) return;
		if (bars.isEmpty()) return;
		if (bars.size() == 1) return;
		Bar ba;

		Color saveColor = g.getColor();

		//setup graphics coords
		Rectangle ir = getPanel().getBounds(this);
		Rectangle gi = getInnerBounds(ir);
		int endIndex = getEndIndex2();
		int startIndex = computeEndIndex();
		if (endIndex < 0) return;

		long start = getStartSeconds();
		long end = getEndSeconds();

		updateValueRange();
		long maxs = getVisibleMax();
		long mins = getVisibleMin();

		long close;

		// Drawing starts at the endIndex2 bar and walks down to startIndex, joining each visible
		// bar to the previous visible one.
		ba = ((Bar)bars.elementAt(endIndex));
		close = ba.close;
		long date = IndicatorMath.toSeconds(ba.time);

		// Bar times earlier than start are pushed a day forward to line up with a wrapped window.
		if (date < start) date += 24 * 60 * 60;

		long s2 = getCenter();

		int x0 = positionToX((int)date, gi, start, end);
		int y0 = scaledValueToY(gi, close, maxs, mins);
		int x1;
		int y1;
		int s2Y = scaledValueToY(gi, s2, maxs, mins);

		for (int i = endIndex - 1; i >= startIndex; i--) {
			ba = ((Bar)bars.elementAt(i));

			long c = ba.close;
			date = IndicatorMath.toSeconds(ba.time);
			if (date < start) date += 24 * 60 * 60;

			// Bars outside start..end are skipped without moving x0 and y0, so the line bridges
			// over them.
			boolean b1 = date >= start;
			boolean b2 = date <= end;

			if (b1 & b2) {
				x1 = positionToX((int)date, gi, start, end);
				y1 = scaledValueToY(gi, c, maxs, mins);

				//paint a horizontal up-down step line
				int midX = (x1 + x0) / 2;

				// A segment that crosses the center line is split at midX through the center
				// level; any part above the center (smaller screen y) is drawn in downColor and
				// any part below in upColor.
				b1 = y0 > s2Y;
				b2 = s2Y > y1;

				if (b1 & b2) {
					g.setColor(upColor);
					g.drawLine(x0, y0, midX, s2Y);
					g.setColor(downColor);
					g.drawLine(midX, s2Y, x1, y1);
				} else {
					b1 = y0 <s2Y;
					b2 = s2Y < y1;

					if (b1 & b2) {
						g.setColor(downColor);
						g.drawLine(x0, y0, midX, s2Y);
						g.setColor(upColor);
						g.drawLine(midX, s2Y, x1, y1);

					} else {
						b1 = y0 < s2Y;
						b2 = y1 < s2Y;
						// A segment that does not cross is drawn in downColor if either end is
						// above center, otherwise in upColor.
						if (b1 | b2)
							g.setColor(downColor);
						else
							g.setColor(upColor);
						g.drawLine(x0, y0, x1, y1);
					}
				}

				//save new values
				x0 = x1;
				y0 = y1;
				c = date;
			}
		}

		//paint overlays last
		Long k;
		Color color;
		// Level lines are drawn after the data so they stay on top.
		Enumeration e = levelColors.keys();
		while (e.hasMoreElements()) {
			k = (Long)e.nextElement();
			color = (Color)levelColors.get(k);

			long v = k.longValue();

			int left = gi.x;
			int right = gi.x + gi.width;
			int lev = scaledValueToY(gi, v, maxs, mins);

			g.setColor(color);
			g.drawLine(left, lev, right, lev);
		}

		//paint center at end for visibility
		int left = gi.x;
		int right = gi.x + gi.width;
		int lev = scaledValueToY(gi, getCenter(), maxs, mins);

		// The center line is drawn last in white so it stays visible over the data and levels.
		g.setColor(Color.white);
		g.drawLine(left, lev, right, lev);

		g.setColor(saveColor);
	}

	//pull data into appropiate columns
	@Override
	public void computeColumns() {

		DataSeries ds = getDataSet();
		if (ds == null) return;

		Vector barsS = ds.getBars();
		// values is replaced on every call, so earlier results are discarded.
		values = new Vector();
		Vector bars = new Vector();
		Vector ta = getSettings();

		// Settings are read by position: 0 and 1 start and end time as Integer; 2 to 5 center, min
		// limit, max limit and dataMax as Long; 6 the down and text color; 7 the up color. A short
		// vector or a wrong type throws.
		if (ta != null) {
			setStartTime(((Integer)ta.elementAt(0)).intValue());
			// Must follow setStartTime, because setEndTime compares against the start time to
			// detect a midnight wrap.
			setEndTime(((Integer)ta.elementAt(1)).intValue());
			setCenter(((Long)ta.elementAt(2)).longValue());
			setMinLimit(((Long)ta.elementAt(3)).longValue());
			setMaxLimit(((Long)ta.elementAt(4)).longValue());
			setDataMax(((Long)ta.elementAt(5)).longValue());
			Color color = (Color)ta.elementAt(6);
			setDownColor(color);
			setTextColor(color);
			setUpColor((Color)ta.elementAt(7));
		}

		setNumberFormat(getTitle());

		//copy columns for data types which are valid
		switch(ds.getDataType()) {
			// Data types 1 to 6 copy the bar references; any other type leaves bars empty.
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				for (int i = 0; i < barsS.size(); i++) {
					bars.addElement(barsS.elementAt(i));
				}
				break;
			default:
				break;
		}

		switch (ds.getPeriod()) {
			// Period 4 aggregates with aggregateByKey and period 5 with aggregateByMinuteWindow;
			// the title set here replaces the one from the constructor.
			case 4:
				values = IndicatorMath.aggregateByKey(bars);
				setTitle("Hour");
				setNumberFormat("Hour");
				break;
			case 5:
				values = IndicatorMath.aggregateByMinuteWindow(bars);
				setTitle("5-Min");
				setNumberFormat("5-Min");
				break;
			default:
				values = bars;
				setTitle("Tick");
				setNumberFormat("Tick");
				break;
		}

		// updateIndexRange scans getValues(), so it runs after values is set.
		updateIndexRange();
	}

}//end class
