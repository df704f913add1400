package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

// Chart type 4: the bars drawn as OHLC bars, taking over the settings
// of the renderer it replaces.
public class OhlcIndicator extends OhlcBarIndicator
{
	public OhlcIndicator(ChartContext context, DataSeries dataSet, Vector settings, Vector extra)
	{
		super(context, dataSet, settings, extra);
	}
}
