package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

// The price chart drawn as one line through the closes (the chart type
// the other types fall back to).
public class LineChartIndicator extends PriceIndicator
{
	public LineChartIndicator(ChartContext context, DataSeries dataSet, Vector settings, Vector extra)
	{
		super(context, dataSet, settings, extra);
		setTitle("Line ");
	}
}
