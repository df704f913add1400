package com.briveren.fxtrader.trader;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.ui.AccountBalanceFrame;
import com.briveren.fxtrader.common.ui.CancelledOrderWindow;
import com.briveren.fxtrader.common.ui.ExecutedOrderPanel;
import com.briveren.fxtrader.common.ui.LiquidationView;
import com.briveren.fxtrader.common.ui.PositionSummaryFrame;
import com.briveren.fxtrader.common.ui.StatementDialog;
import com.briveren.fxtrader.common.ui.TradeTableFrame;
import com.briveren.fxtrader.common.ui.WorkingOrderPanel;
import com.briveren.fxtrader.common.util.Log;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.PriceIndicator;
import com.briveren.fxtrader.common.util.Rc4Codec;
import com.briveren.fxtrader.common.util.TradingStateManager;
import com.briveren.fxtrader.ui.OpenPositionPanel;

/**
 * The account windows of FxClient: the Account menu, the margin monitor (TradingStateManager) and the
 * report windows it feeds, and the routing of the account, position, working-order and history messages.
 *
 * Windows: open positions, position summary, working orders, executed/pending, cancelled, liquidation
 * history and account balances for every user level (a client's lists hold its own account only, the
 * windows read the level themselves); the deposit/withdrawal notice and the withdrawal request for
 * client users (level 2). Dealer stations (level 1) run the margin monitor in auto-cut mode: they send the
 * margin calls (2/50) and cut requests (2/49).
 * Bank list (2/47 type=2, agreed with the stand-in): the client asks for it when the notice opens; the
 * answer carries ba, bn, bah, bad, bsc 1..3 (CashMovementDialog.loadBanks). A notice or a withdrawal
 * request is answered with type=1 {status}.
 */
class AccountWindows
{
	private final FxClient client;
	private final PriceIndicator prices;
	private TradingStateManager state = null;

	OpenPositionPanel positions = null;
	PositionSummaryFrame summary = null;
	WorkingOrderPanel orders = null;
	ExecutedOrderPanel executed = null;
	CancelledOrderWindow cancelled = null;
	LiquidationView liquidations = null;
	AccountBalanceFrame balances = null;

	private JMenuItem cashItem = null;
	private JMenuItem withdrawItem = null;
	private CashMovementDialog cashDialog = null;

	AccountWindows(FxClient client, PriceIndicator prices)
	{
		this.client = client;
		this.prices = prices;
	}

	//---------------------------------------------
	// Account menu
	//---------------------------------------------
	JMenu buildMenu()
	{
		JMenu menu = new JMenu("Account");
		this.client.addMenuItem(menu, "Account");
		menu.add(item("Open Positions", "OpenPositions", new Opener() { TradeTableFrame get() { return positions; } }));
		menu.add(item("Position Summary", "PositionSummary", new Opener() { TradeTableFrame get() { return summary; } }));
		menu.add(item("Working Orders", "WorkingOrders", new Opener() { TradeTableFrame get() { return orders; } }));
		menu.add(item("Executed Orders", "ExecutedOrders", new Opener() { TradeTableFrame get() { return executed; } }));
		menu.add(item("Cancelled Orders", "CancelledOrders", new Opener() { TradeTableFrame get() { return cancelled; } }));
		menu.add(item("Liquidation History", "LiquidationHistory", new Opener() { TradeTableFrame get() { return liquidations; } }));
		menu.add(item("Account Balance", "AccountBalance", new Opener() { TradeTableFrame get() { return balances; } }));
		menu.addSeparator();
		menu.add(item("View Statement", "ViewStatement", new ActionListener() {
			public void actionPerformed(ActionEvent e) { showStatement(client.getAccountCode()); }
		}));
		this.cashItem = item("Deposit / Withdrawal Notice", "CashMovement", new ActionListener() {
			public void actionPerformed(ActionEvent e) { cashMovement(); }
		});
		this.withdrawItem = item("Withdrawal Request", "WithdrawalRequest", new ActionListener() {
			public void actionPerformed(ActionEvent e) { withdraw(); }
		});
		menu.add(this.cashItem);
		menu.add(this.withdrawItem);
		return menu;
	}

	private JMenuItem item(String text, String key, ActionListener listener)
	{
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(listener);
		this.client.addMenuItem(item, key);
		return item;
	}

	/** A menu item that brings its window to the front (the windows exist once logged in). */
	private abstract class Opener implements ActionListener
	{
		abstract TradeTableFrame get();

		public void actionPerformed(ActionEvent e)
		{
			open(get());
		}
	}

	void open(TradeTableFrame frame)
	{
		if (frame == null) return;
		// the Window menu lists a window from its first opening on
		if (frame.getParent() == null) this.client.addWindow(frame.getTitle(), frame);
		frame.setDateRange(this.client.getServerCalendar());
		frame.bringToFront();
	}

	//---------------------------------------------
	// After login: the windows and the margin monitor
	//---------------------------------------------
	void start()
	{
		boolean client = this.client.isLevelTwo();
		this.cashItem.setVisible(client);
		this.withdrawItem.setVisible(client);
		if (this.state != null)
		{
			// a new login (reconnect): the server sends full snapshots again
			this.state.reset();
			enableQueries();
			return;
		}
		this.state = new TradingStateManager(this.client, true, this.client.isLevelOne(), 3);
		// the windows' icon, also the one of their detached windows
		ImageIcon icon = new ImageIcon(FxClient.class.getResource("/winIcon.gif"));
		TradeTableFrame.setIconImage(icon.getImage());
		this.positions = new OpenPositionPanel(this.client, "Open Positions", true, true, true, true, icon, true);
		this.summary = new PositionSummaryFrame(this.client, "Position Summary", true, true, true, true, icon, false);
		this.orders = new WorkingOrderPanel(this.client, "Working Orders", true, true, true, true, icon, true);
		this.executed = new ExecutedOrderPanel(this.client, "Executed Orders", true, true, true, true, icon, true);
		this.cancelled = new CancelledOrderWindow(this.client, "Cancelled Orders", true, true, true, true, icon, true);
		// with the auto-update box, ticked at login: its view takes the live records (rettype 3: today's at login,
		// then every liquidation as it happens); unticked, the window shows the Get answers (rettype 1)
		this.liquidations = new LiquidationView(this.client, "Liquidation History", true, true, true, true, icon, true);
		this.balances = new AccountBalanceFrame(this.client, true, "Account Balance", true, true, true, true, icon);
		TradeTableFrame[] frames = {this.positions, this.summary, this.orders, this.executed, this.cancelled, this.liquidations, this.balances};
		// the widths and heights the windows give their parent as their normal size, cascaded
		int[] widths = {650, 650, 650, 570, 520, 560, 440};
		for (int i = 0; i < frames.length; i++)
		{
			frames[i].setBounds(20 * i, 20 * i, widths[i], 250);
			frames[i].setTitle(frames[i].getTitle());
			frames[i].setDateRange(this.client.getServerCalendar());
		}
		this.state.addDataListener(this.balances);
		this.state.addOrderListener(this.positions);
		this.state.addOrderListener(this.summary);
		this.balances.addUpdateListener(this.positions);
		this.balances.addUpdateListener(this.summary);
		this.balances.addUpdateListener(this.orders);
		this.orders.addRateListener(this.state);
		// the margin monitor and the working orders follow the prices
		this.prices.addListener(this.state);
		this.prices.addListener(this.orders);
		enableQueries();
		// the windows' menu items and labels in the language chosen
		this.client.setLanguage(this.client.getLanguageIndex());
	}

	// logged in: the Get buttons of the reports work
	private void enableQueries()
	{
		this.executed.setRequestEnabled(true);
		this.cancelled.setQueryEnabled(true);
		this.liquidations.setAutoUpdate(true);
	}

	//---------------------------------------------
	// Inbound messages
	//---------------------------------------------
	/** Type 7: accounts (1), positions (9), reset of the cut-loss count (2). */
	void onAccountMessage(KeyValueMessage msg)
	{
		if (this.state == null) return;
		this.state.dispatchMessage(msg);
	}

	/** 9/1: working orders. */
	void onWorkingOrders(KeyValueMessage msg)
	{
		if (this.orders != null) this.orders.onUpdate(msg);
	}

	/** Type 2: history answers and pushes (type=2 queries / rettype), command replies (type=1), bank list. */
	void onReport(KeyValueMessage msg)
	{
		int subtype = msg.getMsgSubtype();
		String type = msg.getField("type");
		if (subtype == 47 && "2".equals(type))
		{
			loadBanks(msg);
			return;
		}
		if ("1".equals(type) || msg.getField("rettype") == null)
		{
			onCommandReply(msg);
			return;
		}
		if (subtype == 10 && this.executed != null) this.executed.onUpdate(msg);
		else if (subtype == 11 && this.cancelled != null) this.cancelled.onUpdate(msg);
		else if (subtype == 32 && this.liquidations != null) this.liquidations.onUpdate(msg);
	}

	// replies to cancel/execute/reset (2/11, 2/10, 2/61), lock (2/74), notices (2/47, 2/75): a refusal is shown
	private void onCommandReply(KeyValueMessage msg)
	{
		int status = NumberUtil.parseInt(msg.getField("status"), 0);
		Log.log(Log.TRACE, 2, "reply " + msg.getMsgType() + "/" + msg.getMsgSubtype() + " status " + status);
		if (status != 0)
		{
			final String text = com.briveren.fxtrader.common.util.MessageResolver.getLocalizedMessage(String.valueOf(status));
			this.client.showStatus(text);
		}
	}

	//---------------------------------------------
	// Statement (TraderFrame.showError)
	//---------------------------------------------
	void showStatement(String account)
	{
		Vector accounts = this.state != null ? this.state.getAccountCodes() : null;
		if (accounts == null)
		{
			accounts = new Vector();
			if (this.client.getAccountCode().length() > 0) accounts.add(this.client.getAccountCode());
		}
		String[] results = new String[3];
		StatementDialog.showStatementDialog(this.client, accounts, account, this.client.getLanguageIndex(), results);
		if (results[0] == null || results[1] == null || results[2] == null) return;
		String url = statementUrl(results[0], results[1], results[2]);
		if (url == null) return;
		try
		{
			Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", url});
		}
		catch (IOException e)
		{
			System.out.println("Fail to open web browser");
		}
	}

	/** pgstatement.asp?(RC4 hex of UserId, Acc, begindate, enddate, querytime, lang), as StatementRangePanel builds it. */
	String statementUrl(String account, String begin, String end)
	{
		String base = this.client.getNewsUrl();
		if (base == null || base.length() == 0) return null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		int language = this.client.getLanguageIndex();
		String content = "UserId=" + this.client.getAccountCode() + "&Acc=" + account + "&begindate=" + begin.replaceAll(" ", "-")
				+ "&enddate=" + end.replaceAll(" ", "-") + "&querytime=" + format.format(this.client.getServerCalendar().getTime())
				+ "&lang=" + (language == 1 ? "tw" : language == 2 ? "cn" : language == 3 ? "jp" : "en");
		Rc4Codec cipher = new Rc4Codec();
		cipher.setKey(NumberUtil.getCipherKey());
		return base + "/pgstatement.asp?" + cipher.encrypt(content);
	}

	//---------------------------------------------
	// Deposit / withdrawal notice (2/47) and withdrawal request (2/75)
	//---------------------------------------------
	// the notice asks the server for the bank list and fills it in while it is open (modal)
	void cashMovement()
	{
		this.cashDialog = new CashMovementDialog(this.client);
		this.cashDialog.applyLanguage(this.client.getLanguageIndex(), new Font("Dialog", Font.PLAIN, 12));
		KeyValueMessage msg = new KeyValueMessage(2, 47);
		msg.addField("type", "2");
		msg.addField("ac", this.client.getAccountCode());
		this.client.sendMessage(msg.serialize());
		this.cashDialog.show();
		sendAll(this.cashDialog.getTransactions());
		this.cashDialog.dispose();
		this.cashDialog = null;
	}

	private void loadBanks(final KeyValueMessage banks)
	{
		final CashMovementDialog dialog = this.cashDialog;
		if (dialog == null) return;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { dialog.loadBanks(banks); }
		});
	}

	void withdraw()
	{
		WithdrawDialog dialog = new WithdrawDialog(this.client);
		dialog.setAccount(this.client.getAccountCode(), this.client.displayName);
		dialog.show();
		sendAll(dialog.getRequests());
		dialog.dispose();
	}

	private void sendAll(Vector messages)
	{
		for (int i = 0; messages != null && i < messages.size(); i++)
			this.client.sendMessage(((KeyValueMessage) messages.elementAt(i)).serialize());
		if (messages != null) messages.clear();
	}

	//---------------------------------------------
	// TraderFrame hooks
	//---------------------------------------------
	/** A double-click in the position summary selects the contract in the open positions. */
	void selectContract(String contract, boolean viewSelected)
	{
		open(this.positions);
		if (this.positions != null) this.positions.selectContract(contract, viewSelected);
	}

	/** The account balance popup: the given items (null = separator) at x, y. */
	void showPopup(Component parent, int x, int y, Vector items)
	{
		JPopupMenu popup = new JPopupMenu();
		for (int i = 0; items != null && i < items.size(); i++)
		{
			if (items.elementAt(i) == null) popup.addSeparator();
			else popup.add((JMenuItem) items.elementAt(i));
		}
		popup.show(parent, x, y);
	}

	/** Stops the margin monitor and the blinking of alerted orders (their loops end on TraderFrame.connecting). */
	void stop()
	{
		this.client.connecting = true;
	}

	void setLanguage(int index)
	{
		TradeTableFrame[] frames = {this.positions, this.summary, this.orders, this.executed, this.cancelled, this.liquidations, this.balances};
		for (int i = 0; i < frames.length; i++)
			if (frames[i] != null) frames[i].setLanguage(index);
	}

	// the margin monitor, made at the first login (the chart window shows its positions)
	TradingStateManager getState()
	{
		return this.state;
	}
}
