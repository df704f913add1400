package com.briveren.fxtrader.chart;

import com.briveren.fxtrader.charting.indicator.ChartEventListener;

/**
 * Chart event listener bound to a chart.
 *
 */
class ChartListener implements ChartEventListener {
	private ChartBase chart;
	final ChartBase owner;

	/**
	 * Constructor.
	 *
	 * @param owner Root chart.
	 * @param chart Chart base.
	 */
	public ChartListener(ChartBase owner, ChartBase chart) {
		this.owner = owner;
		this.chart = chart;
	}
}
