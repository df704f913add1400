package com.briveren.fxtrader.trader;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.ui.ContractSettingDialog;
import com.briveren.fxtrader.common.ui.DetachableFrame;
import com.briveren.fxtrader.common.ui.QuoteCell;
import com.briveren.fxtrader.common.ui.SettingsDialog;
import com.briveren.fxtrader.common.ui.WatchListPanel;
import com.briveren.fxtrader.common.util.Log;
import com.briveren.fxtrader.common.util.MapListener;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.PriceIndicator;
import com.briveren.fxtrader.common.util.Quote;

/**
 * The price windows of the main window: the deal panel of price boxes (beside the desktop), the popup price
 * list, the dealer's contract settings and the Prices menu that opens them. Prices come as 6/1 into the price
 * cache (PriceIndicator, status 4 = full snapshot: cleared first), whose listeners are the deal panel (through
 * this class), the popup list and the floating price boxes. 6/5 sends a contract setting and takes its answer.
 */
class PriceWindows implements MapListener, ActionListener
{
	private final FxClient client;
	final PriceIndicator cache;
	final WatchListPanel dealPanel;
	final JScrollPane dealScroll;
	private final LinkedHashSet shown = new LinkedHashSet();
	private SettingsDialog priceList = null;
	private final JMenu menu = new JMenu("Prices");
	private final JCheckBoxMenuItem priceListItem = new JCheckBoxMenuItem("Popup Price List");
	private final JMenuItem floatingItem = new JMenuItem("Floating Price Box");
	private final JMenuItem settingItem = new JMenuItem("Contract Setting");
	private final JCheckBoxMenuItem oneClickItem = new JCheckBoxMenuItem("One-Click Deal");

	PriceWindows(FxClient client, PriceIndicator cache)
	{
		this.client = client;
		this.cache = cache;
		DetachableFrame.setIconImage(new ImageIcon(FxClient.class.getResource("/winIcon.gif")).getImage());
		// the price boxes' own colours (text, background, labels, prices, neutral, up, down, unchanged); the side
		// labels take a shade of the background
		QuoteCell.setColors(new Color(0, 64, 128), new Color(249, 255, 255), new Color(0, 64, 128), null, Color.blue,
				new Color(140, 140, 140), Color.green.darker(), new Color(0, 160, 0), Color.red.darker(), new Color(255, 0, 0),
				new Color(0, 1, 245), new Color(0, 1, 245));
		this.dealPanel = new WatchListPanel(client);
		this.dealScroll = new JScrollPane(this.dealPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		this.dealScroll.getViewport().addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) { relayout(); }
		});
		cache.addListener(this);

		client.addMenuItem(this.menu, "Prices");
		this.menu.add(this.priceListItem);
		this.menu.add(this.floatingItem);
		this.menu.add(this.oneClickItem);
		this.menu.addSeparator();
		this.menu.add(this.settingItem);
		client.addMenuItem(this.priceListItem, "PopupPriceList");
		client.addMenuItem(this.floatingItem, "FloatingPriceBox");
		client.addMenuItem(this.settingItem, "ContractSetting");
		client.addMenuItem(this.oneClickItem, "OneClickDeal");
		this.priceListItem.addActionListener(this);
		this.floatingItem.addActionListener(this);
		this.settingItem.addActionListener(this);
		this.oneClickItem.addActionListener(this);
		this.menu.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e)
			{
				// the contract settings are the dealer's (level 1)
				PriceWindows.this.settingItem.setEnabled(PriceWindows.this.client.connected && PriceWindows.this.client.isLevelOne());
			}
			public void menuDeselected(MenuEvent e) {}
			public void menuCanceled(MenuEvent e) {}
		});
	}

	JMenu getMenu()
	{
		return this.menu;
	}

	/** Width of the side panel: two price boxes and the scroll bar. */
	int getPanelWidth()
	{
		return 2 * QuoteCell.baseWidth + this.dealScroll.getVerticalScrollBar().getPreferredSize().width + 8;
	}

	//---------------------------------------------
	// Messages of type 6
	//---------------------------------------------
	void handleMessage(final KeyValueMessage msg)
	{
		switch (msg.getMsgSubtype())
		{
		case 1: // prices and contracts; the windows listening to the cache are Swing windows
			SwingUtilities.invokeLater(new Runnable() {
				public void run() { updatePrices(PriceWindows.this.cache, msg); }
			});
			break;
		case 5: // answer to a contract setting
			String status = msg.getField("status");
			String text = "Contract setting " + msg.getField("mkt") + " (" + msg.getField("code") + "): "
					+ ("0".equals(status) ? "done" : "refused (" + status + ")");
			this.client.showStatus(text);
			Log.log(Log.SYSTEM, 2, text);
			break;
		default:
			Log.log(Log.TRACE, 2, "unhandled message 6/" + msg.getMsgSubtype());
			break;
		}
	}

	// the price cache rules: status 4 is a full snapshot (clear first), then each item is added/updated or,
	// with _is 3, deleted (PriceIndicator.updateContracts)
	static void updatePrices(PriceIndicator cache, KeyValueMessage msg)
	{
		if ("4".equals(msg.getField("status"))) cache.clearContracts();
		cache.updateContracts(msg);
	}

	//---------------------------------------------
	// Deal panel
	//---------------------------------------------
	public void onMap(LinkedHashMap map)
	{
		synchronized (map)
		{
			// a box whose contract went away (deleted, or no longer shown): the panel is built again
			for (Iterator it = this.shown.iterator(); it.hasNext();)
			{
				Quote q = (Quote) map.get(it.next());
				if (q == null || q.bidDigits != 1)
				{
					this.dealPanel.clear();
					this.shown.clear();
					break;
				}
			}
			boolean added = false;
			for (Iterator it = map.values().iterator(); it.hasNext();)
			{
				Quote q = (Quote) it.next();
				if (q.bidDigits != 1) continue;
				int highlight = tradeState(q);
				if (!this.shown.contains(q.symbol))
				{
					// side order "0": sell at the bid (left box), buy at the ask (right box)
					this.dealPanel.addQuote(q.symbol, q.bid, q.ask, q.low, q.high, q.time, false, 0, 0, q.askLevel, q.bidLevel,
							highlight, q.lotSize, q.boldState, q.bidSide);
					this.shown.add(q.symbol);
					added = true;
				}
				this.dealPanel.updateQuote(q.symbol, q.bid, q.bidTrend, q.ask, q.askTrend, q.low, q.askLevel, q.high, q.bidLevel,
						highlight, q.lotSize, q.boldState, q.bidSide);
			}
			if (added)
			{
				relayout();
				if (this.dealPanel.getSelectedKey() == null) this.dealPanel.selectFirst();
			}
		}
	}

	// 1 = tradable; 0 (yellow) = not tradable and no supply; -1 (pink) = not tradable (as DetachableFrame.refresh)
	private static int tradeState(Quote q)
	{
		if (q.askDigits > 0) return 1;
		return q.tickCount == 0 ? 0 : -1;
	}

	private void relayout()
	{
		this.dealPanel.relayout(this.dealScroll.getViewport().getWidth());
		this.dealPanel.revalidate();
		this.dealPanel.repaint();
	}

	/** TraderFrame.showPrices: the side labels of the price boxes, the floating boxes and the list headers. */
	void showLabels(int side, String buy, String sell, String high, String low, String bid, String ask)
	{
		this.dealPanel.refreshLabels(side, buy, sell, high, low, bid, ask);
		if (this.priceList != null) this.priceList.setHeaderTitles(0, "Contract", bid, ask, high, low, "");
	}

	/** The language switch: the side labels of the boxes from the column and price label bundles. */
	void setLanguage(int index)
	{
		this.client.showPrices(index, label("ColH", "Buy", index), label("ColH", "Sell", index), label("PriceLabel", "High", index),
				label("PriceLabel", "Low", index), "Bid", "Ask");
	}

	private static String label(String bundle, String key, int index)
	{
		try
		{
			return ResourceBundle.getBundle(bundle, NumberUtil.getLocale(index)).getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}

	//---------------------------------------------
	// Menu items
	//---------------------------------------------
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == this.priceListItem)
		{
			setPriceListVisible(this.priceListItem.isSelected());
		}
		else if (e.getSource() == this.floatingItem)
		{
			String contract = this.dealPanel.getSelectedKey();
			if (contract != null) this.client.openDetailView(contract);
		}
		else if (e.getSource() == this.settingItem)
		{
			contractSetting(this.dealPanel.getSelectedKey());
		}
		else if (e.getSource() == this.oneClickItem)
		{
			// TraderFrame.isPinned(): a double-click on a box's Buy/Sell label then deals at once (QuoteCell -> onMessage)
			this.client.setOneClickDeal(this.oneClickItem.isSelected());
		}
	}

	/** Shows or hides the popup price list (always on top, font size and order popup of its own). */
	void setPriceListVisible(boolean visible)
	{
		if (visible)
		{
			if (this.priceList == null)
			{
				this.priceList = new SettingsDialog(this.client, "Price List", this.client);
				this.cache.addListener(this.priceList);
				// its popup items take the labels of the current language
				this.client.setLanguage(this.client.getLanguageIndex());
			}
			this.priceList.showWindow();
		}
		else if (this.priceList != null)
		{
			this.priceList.setVisible(false);
		}
		this.priceListItem.setSelected(visible);
	}

	/** TraderFrame.onConnectionChanged: the popup price list was shown or closed. */
	void onPriceListShown(boolean visible)
	{
		this.priceListItem.setSelected(visible);
	}

	SettingsDialog getPriceList()
	{
		return this.priceList;
	}

	/** The dealer's settings of one contract (or all contracts), sent as 6/5; the server pushes the change in 6/1. */
	void contractSetting(String contract)
	{
		if (contract == null || !this.client.isLevelOne()) return;
		int decimals = 5;
		String[] sidePrice = new String[2];
		this.cache.getSidePrices(contract, "B", sidePrice);
		if (sidePrice[0] != null && sidePrice[0].indexOf('.') >= 0)
			decimals = sidePrice[0].length() - sidePrice[0].indexOf('.') - 1;
		// the dialog is modal and shows itself from its constructor
		ContractSettingDialog dialog = new ContractSettingDialog(this.client, contract, decimals);
		if (!dialog.isConfirmed()) return;
		KeyValueMessage msg = new KeyValueMessage(6, 5);
		msg.addField("mkt", contract);
		msg.addField("code", String.valueOf(dialog.getResultCode()));
		msg.addField("value", NumberUtil.format(dialog.getLimitValue(), 0, decimals));
		msg.addField("all", dialog.isApplyToAll() ? "1" : "0");
		this.client.sendMessage(msg.serialize());
	}
}
