package com.briveren.fxtrader.trader;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.JMenuItem;

import com.briveren.fxtrader.common.chart.ChartPanel;
import com.briveren.fxtrader.common.ui.TradeTableFrame;
import com.briveren.fxtrader.common.util.MapListener;
import com.briveren.fxtrader.common.util.PriceIndicator;
import com.briveren.fxtrader.common.util.TableListener;
import com.briveren.fxtrader.common.util.VectorListener;
import com.briveren.fxtrader.common.util.WindowBounds;

/**
 * The chart window of FxClient (common.chart.ChartPanel): opened from the Window menu's Chart item on the contract
 * selected in the deal panel. Its history comes from getchartdata.asp under the [Web] chartUrl, its live prices
 * from the contract cache, the open positions (TradingStateManager, table id 1) and the working orders
 * (WorkingOrderPanel) it can show from the account windows, which start at login.
 */
class ChartWindows implements MapListener, TableListener, VectorListener, ActionListener
{
	private final FxClient client;
	private final PriceIndicator prices;
	final JMenuItem chartItem = new JMenuItem("Chart");
	ChartPanel chart = null;
	private LinkedHashMap lastMap = null;
	private Vector positions = null;
	private Vector orders = null;

	ChartWindows(FxClient client, PriceIndicator prices)
	{
		this.client = client;
		this.prices = prices;
		client.addMenuItem(this.chartItem, "Chart");
		this.chartItem.addActionListener(this);
		prices.addListener(this);
	}

	/** Chart item: the chart of the contract selected in the deal panel (or of the one the chart shows). */
	public void actionPerformed(ActionEvent e)
	{
		open(this.client.prices == null ? null : this.client.prices.dealPanel.getSelectedKey());
	}

	/** Once the account windows exist (after login): their positions and working orders go to the chart. */
	void onLogin(TradeTableFrame workingOrders, com.briveren.fxtrader.common.util.TradingStateManager state)
	{
		if (state != null) state.addOrderListener(this);
		if (workingOrders instanceof com.briveren.fxtrader.common.ui.WorkingOrderPanel)
			((com.briveren.fxtrader.common.ui.WorkingOrderPanel) workingOrders).addOrderListener(this);
	}

	/** Opens the chart window (made once, hidden on close) and loads the contract's history; null keeps its contract. */
	ChartPanel open(String contract)
	{
		if (this.chart == null)
		{
			// the toolbar icons and cursors ship in the program's jar, as for Java Web Start (ITA.ResourceLoader)
			if (System.getProperty("webstart") == null) System.setProperty("webstart", "1");
			this.chart = new ChartPanel(this.client, "Chart", true, true, true, true);
			this.chart.baseUrl = this.client.getChartBaseUrl();
			this.chart.setOpenPositionsVisible(true);
			this.chart.setPendingOrdersVisible(true);
			this.chart.buildMenuBar(new ActionListener() {
				public void actionPerformed(ActionEvent e) { if (!client.connected) client.reconnect(); }
			}, new ActionListener() {
				public void actionPerformed(ActionEvent e) { client.changePassword(); }
			}, new ActionListener() {
				public void actionPerformed(ActionEvent e) { client.requestShutdown(); }
			});
			this.chart.applyLanguage(this.client.getLanguageIndex());
			// text, background, drawings, axis, panel border and fill, candle borders and bodies (down, up), price line, grid, labels
			this.chart.setColors(Color.black, Color.white, Color.lightGray, Color.gray, Color.red, Color.white, Color.red,
					Color.blue, Color.red, Color.blue, Color.blue, Color.lightGray, Color.black);
			this.client.addInternalFrame(this.chart, "Chart", new WindowBounds(720, 500, 10, 10));
		}
		this.chart.setVisible(true);
		this.chart.toFront();
		if (this.positions != null) this.chart.onTableUpdate(this.positions, null, 1);
		if (this.orders != null) this.chart.onVectorUpdate(this.orders);
		// fills the contract list; selecting the contract there loads its history
		if (this.lastMap != null) this.chart.onMap(this.lastMap);
		// without a selected contract: the first one of the price list
		if (contract == null && this.chart.getBarCount() <= 0 && this.lastMap != null && !this.lastMap.isEmpty())
			contract = (String) this.lastMap.keySet().iterator().next();
		if (contract != null)
		{
			this.chart.setInstrument(contract);
			this.chart.selectInstrument(contract);
		}
		return this.chart;
	}

	void setLanguage(int index)
	{
		if (this.chart != null) this.chart.applyLanguage(index);
	}

	public void onMap(LinkedHashMap map)
	{
		this.lastMap = map;
		// not while a load puts its bars in (DataFetcher holds the chart window)
		if (this.chart != null) synchronized (this.chart) { this.chart.onMap(map); }
	}

	public void onTableUpdate(Vector positions, Vector changes, int id)
	{
		if (id == 1) this.positions = positions;
		if (this.chart != null) this.chart.onTableUpdate(positions, changes, id);
	}

	public void onVectorUpdate(Vector orders)
	{
		this.orders = orders;
		if (this.chart != null) this.chart.onVectorUpdate(orders);
	}
}
