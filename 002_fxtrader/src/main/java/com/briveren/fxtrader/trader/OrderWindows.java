package com.briveren.fxtrader.trader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.ui.TradeTableFrame;
import com.briveren.fxtrader.common.ui.WorkingOrderPanel;
import com.briveren.fxtrader.common.util.DataRecord;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.PriceIndicator;
import com.briveren.fxtrader.common.util.TradingStateManager;
import com.briveren.fxtrader.ui.UnlockHedgeDialog;

/**
 * The order tickets of FxClient and the pending requests.
 *
 * Tickets (modal): OrderDialog (new limit/stop order, 4/1 order=new), OrderDealDialog (amend/execute a working
 * order, 4/1 order=amend|execute), OrderDealDialog2 (market deal, liquidation of one or all positions, 5/1) and
 * UnlockHedgeDialog (closes the chosen hedge leg of a position: a 5/1 deal on the position's own side that
 * liquidates that leg, liqmethod 3). They take their prices from the price cache (onMap).
 * Pending requests (RequestPendingDialog, Orders menu): the server answers each 5/1 and 4/1 with a row (same
 * header), then updates it (12/1); re-quotes (5/2) are answered in the timed dialog, their prices follow (5/3).
 */
class OrderWindows
{
	private final FxClient client;
	private final PriceIndicator prices;

	private OrderDialog orderDialog = null;
	private OrderDealDialog orderDealDialog = null;
	private OrderDealDialog2 dealDialog = null;
	RequestPendingDialog pending = null;
	private final Vector serverPids = new Vector(); // the pids of the rows in the pending list

	OrderWindows(FxClient client, PriceIndicator prices)
	{
		this.client = client;
		this.prices = prices;
		// made at once: the tickets follow the prices from the first push on
		makeTickets();
	}

	JMenu buildMenu()
	{
		JMenu menu = new JMenu("Orders");
		this.client.addMenuItem(menu, "Orders");
		JMenuItem item = new JMenuItem("Pending Requests");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { showPending(); }
		});
		this.client.addMenuItem(item, "PendingRequests");
		menu.add(item);
		return menu;
	}

	//---------------------------------------------
	// The tickets
	//---------------------------------------------
	private void makeTickets()
	{
		if (this.orderDialog != null) return;
		this.orderDialog = new OrderDialog(this.client);
		this.orderDealDialog = new OrderDealDialog(this.client);
		this.dealDialog = new OrderDealDialog2(this.client);
		setLanguage(this.client.getLanguageIndex());
		this.prices.addListener(this.orderDialog);
		this.prices.addListener(this.orderDealDialog);
		this.prices.addListener(this.dealDialog);
	}

	// the accounts a ticket opens for: the one given, else every account the user may trade
	private Vector accounts(String account)
	{
		Vector list = new Vector();
		if (account != null && account.length() > 0) list.add(account);
		else if (state() != null && state().getAccountCodes() != null) list.addAll(state().getAccountCodes());
		return list;
	}

	/** Limit (true) / Stop order; ref >= 0 liquidates that position. */
	void placeOrder(String account, String contract, String side, double value, int ref, boolean limit, int rateIndex)
	{
		makeTickets();
		this.orderDialog.openDialog(accounts(account), contract, side, value, ref, limit, rateIndex);
		send(this.orderDialog.getOrders());
	}

	/** Market deal (rate null) or liquidation of position ref at its open rate. */
	void placeOrderByType(String account, String contract, String side, double amount, int ref, String rate, int decimals)
	{
		makeTickets();
		this.dealDialog.showOrderDeal(accounts(account), contract, side, amount, ref, rate, decimals);
		send(this.dealDialog.getDealEntries());
	}

	/**
	 * One-click deal (a price box's side label, when TraderFrame.isPinned()): the market deal the deal ticket
	 * sends when Add is pressed at once: the default lot (contract size x scale factor) for each account it lists,
	 * at the side's price, no liquidation method, no slippage (OrderDealDialog2.showOrderDeal / actionPerformed).
	 */
	void quickDeal(String contract, String side)
	{
		String[] price = new String[2];
		this.prices.getSidePrices(contract, side, price);
		double size = NumberUtil.parseDouble(this.prices.getContractCode(contract), 0);
		if (price[0] == null || size <= 0) return;
		Vector deals = new Vector();
		Vector accounts = accounts(null);
		for (int i = 0; i < accounts.size(); i++)
		{
			KeyValueMessage m = new KeyValueMessage(5, 1);
			m.addField("gc", "");
			m.addField("ac", (String) accounts.elementAt(i));
			m.addField("b/s", side);
			m.addField("price", price[0]);
			if (price[1] != null) m.addField("enprice", price[1]);
			m.addField("contract", contract);
			m.addField("amount", NumberUtil.formatAmount(size * this.client.getScaleFactor()).replaceAll(",", ""));
			m.addField("cs", NumberUtil.formatFixed(size, 0, 0));
			m.addField("liqmethod", "-1");
			m.addField("comment", "");
			m.addField("autogen", "");
			m.addField("slippage", "0");
			deals.add(m);
		}
		send(deals);
	}

	/** Liquidate all: the accounts, amounts, tickets and open rates of the positions of that contract and side. */
	void liquidateAll(Vector accounts, String contract, String side, int decimals, Vector amounts, Vector tickets, Vector rates)
	{
		makeTickets();
		this.dealDialog.showMultipleLiquidation(accounts, contract, side, amounts, tickets, rates, decimals);
		send(this.dealDialog.getDealEntries());
	}

	/** Edit (amend) or execute a working order. */
	void openOrder(DataRecord order, boolean amend)
	{
		if (order == null) return;
		makeTickets();
		// OrderDealDialog reads the order under DataRecord's general names
		DataRecord r = new DataRecord(order.orderNo);
		r.code = order.account;
		r.description = order.contract;
		r.owner = order.buySell;
		r.digits = order.stopLimit;
		r.level = order.goodTill;
		r.precision = order.decimals;
		r.ticket = order.ocoRef;
		r.amount = order.price;
		r.ratio = order.amount;
		r.high = order.contractSize;
		r.low = order.alertPrice;
		r.slot = order.liqMethod;
		r.title = order.liqRef;
		this.orderDealDialog.displayOrder(r, amend, -1);
		send(this.orderDealDialog.getOrders());
	}

	/** Edit / Execute from the positions window: the working order by its number. */
	void openOrder(int orderNo, boolean amend)
	{
		WorkingOrderPanel orders = this.client.accountWindows.orders;
		if (orders != null) openOrder(orders.findOrder(orderNo), amend);
	}

	/** Unlock hedge: position oid (side = the side that closes it) and its hedge legs "ticket,acc,contract,side,amount,rate|...". */
	void unlockHedge(String account, String contract, String side, double amount, String oid, String refs)
	{
		double size = NumberUtil.parseDouble(this.prices.getContractCode(contract), 0);
		UnlockHedgeDialog dialog = new UnlockHedgeDialog(this.client, account, contract, NumberUtil.formatLot(size > 0 ? amount / size : 0),
				NumberUtil.formatAmount(amount), oid, refs);
		dialog.show();
		String leg = dialog.getSelectedValue();
		if (leg == null) return;
		String[] parts = leg.split(",");
		String dealSide = "B".equals(side) ? "S" : "B";
		String[] price = new String[2];
		this.prices.getSidePrices(contract, dealSide, price);
		if (parts.length < 5 || price[0] == null) return;
		// the leg is closed by a deal on the position's own side, at that side's market price
		KeyValueMessage m = new KeyValueMessage(5, 1);
		m.addField("gc", "");
		m.addField("ac", account);
		m.addField("b/s", dealSide);
		m.addField("price", price[0]);
		if (price[1] != null) m.addField("enprice", price[1]);
		m.addField("contract", contract);
		m.addField("amount", NumberUtil.formatFixed(NumberUtil.parseDouble(parts[4], 0), 0, 0));
		m.addField("cs", this.prices.getContractCode(contract));
		m.addField("liqmethod", "3");
		m.addField("liqref", parts[0] + "|" + NumberUtil.formatFixed(NumberUtil.parseDouble(parts[4], 0), 0, 0) + ",");
		m.addField("comment", "");
		m.addField("autogen", "");
		m.addField("slippage", "0");
		Vector v = new Vector();
		v.add(m);
		send(v);
	}

	/** The working-order numbers of the account and contract (OCO box). */
	Vector getOrderNumbers(String account, String contract)
	{
		WorkingOrderPanel orders = this.client.accountWindows.orders;
		return orders != null && account != null && contract != null ? orders.getOrderIdsFor(account, contract) : new Vector();
	}

	/** The open positions of the account and contract that a deal of that side can liquidate (PositionSummary). */
	Vector getOpenDeals(String account, String contract, String side)
	{
		TradingStateManager state = state();
		return state != null && account != null && contract != null && side != null
				? state.getPositionSummaries(account, contract, side) : new Vector();
	}

	private TradingStateManager state()
	{
		return this.client.accountWindows.getState();
	}

	// sends the tickets' requests; the pending list shows their progress
	private void send(Vector messages)
	{
		if (messages == null || messages.size() == 0) return;
		pending();
		for (int i = 0; i < messages.size(); i++)
			this.client.sendMessage(((KeyValueMessage) messages.elementAt(i)).serialize());
		messages.clear();
		showPending();
	}

	//---------------------------------------------
	// Pending requests
	//---------------------------------------------
	private synchronized RequestPendingDialog pending()
	{
		if (this.pending == null)
		{
			ImageIcon icon = new ImageIcon(FxClient.class.getResource("/winIcon.gif"));
			TradeTableFrame.setIconImage(icon.getImage());
			this.pending = new RequestPendingDialog(this.client, "Pending Requests", true, true, true, true, icon);
			this.pending.setBounds(40, 40, 650, 250);
			this.pending.setAutoReply(true);
			this.pending.setLanguage(this.client.getLanguageIndex());
			this.client.addWindow(this.pending.getTitle(), this.pending);
		}
		return this.pending;
	}

	void showPending()
	{
		RequestPendingDialog dialog = pending();
		dialog.setDateRange(this.client.getServerCalendar());
		dialog.bringToFront();
	}

	/** 4/1, 5/1 row of a new request; 5/2 re-quote; 5/3 re-quote price; 12/1 request update. */
	void onMessage(KeyValueMessage msg)
	{
		int type = msg.getMsgType(), subtype = msg.getMsgSubtype();
		RequestPendingDialog dialog = pending();
		if ((type == 4 || type == 5) && subtype == 1)
		{
			String pid = msg.getField("pid");
			if (pid == null || this.serverPids.contains(pid)) return;
			// the list makes its own row id: the row takes the server's (npid) so that its updates find it
			String rowPid = dialog.addPendingRow(msg);
			KeyValueMessage rekey = new KeyValueMessage(12, 1);
			rekey.addField("pid", rowPid);
			rekey.addField("_is", "2");
			rekey.addField("status", msg.getField("status"));
			rekey.addField("statusmsg", msg.getField("statusmsg"));
			rekey.addField("remcode", msg.getField("remcode"));
			rekey.addField("msg", msg.getField("msg"));
			rekey.addField("npid", pid);
			dialog.updateRequest(rekey);
			this.serverPids.add(pid);
		}
		else if (type == 5 && subtype == 2) dialog.enqueue(msg);
		else if (type == 5 && subtype == 3) dialog.updatePrice(msg);
		else if (type == 12) dialog.updateRequest(msg);
	}

	void setLanguage(int index)
	{
		java.awt.Font font = this.client.labelFont;
		if (this.orderDialog != null) this.orderDialog.setLanguage(index, font);
		if (this.orderDealDialog != null) this.orderDealDialog.setLanguage(index, font);
		if (this.dealDialog != null) this.dealDialog.applyLocalization(index, font);
		if (this.pending != null) this.pending.setLanguage(index);
	}
}
