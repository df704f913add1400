package com.briveren.fxtrader.common.ITA;

import java.awt.Rectangle;
import java.util.Vector;

// A renderer that lays out its own columns along the time axis instead of
// one column per bar (so the chart asks it for the index range shown and
// for the column under the mouse).
public abstract class RangeIndicator extends PriceIndicator
{
	public RangeIndicator(ChartContext context, DataSeries dataSet, Vector settings, Vector extra)
	{
		super(context, dataSet, settings, extra);
	}

	// the first and the last column shown
	public int getFirstIndex()
	{
		return 0;
	}

	public int getLastIndex()
	{
		Vector v = getValues();
		return (v == null) ? -1 : v.size() - 1;
	}

	// the area the columns are drawn in
	public Rectangle getPlotBounds(Rectangle bounds)
	{
		return getInnerBounds(bounds);
	}

	// the column at pixel x; as everywhere in the chart the lowest index
	// (the latest column) is at the right edge
	public int pixelToIndex(int x, Rectangle r, int first, int last)
	{
		double step = (double) r.width / (double) (Math.abs(last - first) + 1);
		return (int) ((r.x + r.width - x) / step) + Math.min(first, last);
	}
}
