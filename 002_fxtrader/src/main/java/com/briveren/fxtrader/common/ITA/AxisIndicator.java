package com.briveren.fxtrader.common.ITA;

import java.awt.Graphics;
import java.util.Vector;

// Sits in the axis panel of the chart: draws the axis labels of the
// price series and no data of its own.
public class AxisIndicator extends PriceIndicator
{
	public AxisIndicator(ChartContext context, DataSeries dataSet, Vector settings, Vector extra)
	{
		super(context, dataSet, settings, extra);
		setTitle("");
	}

	@Override
	public void drawData(Graphics g)
	{
	}
}
