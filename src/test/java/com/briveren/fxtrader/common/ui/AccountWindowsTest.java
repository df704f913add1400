package com.briveren.fxtrader.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.stub.StandInServer;
import com.briveren.fxtrader.trader.FxClient;
import com.briveren.fxtrader.ui.OpenPositionPanel;

/**
 * The account windows joined to FxClient, with a dealer logged in to the stand-in: deals show in open positions
 * and the summary, the liquidation history lists the stand-in's records of a date range, a locked account cannot
 * deal, and the margin monitor sends a margin call below the call ratio.
 */
public class AccountWindowsTest
{
	/**
	 * Built with port 0. The port returned by start() is the one the client is pointed at.
	 */
	private static StandInServer server;
	private static FxClient dealer;
	/**
	 * CopyOnWriteArrayList lets the tests stream over these lists while messages may still be
	 * appended to them.
	 */
	private static final CopyOnWriteArrayList<String> sent = new CopyOnWriteArrayList<String>();
	private static final CopyOnWriteArrayList<KeyValueMessage> received = new CopyOnWriteArrayList<KeyValueMessage>();

	@BeforeClass
	public static void start() throws Exception
	{
		server = new StandInServer(0, false);
		int port = server.start();
		// Only the unique temp name is kept. The file itself is deleted so the client starts
		// without any saved settings.
		File ini = File.createTempFile("accounts", ".ini");
		ini.delete();
		ini.deleteOnExit();
		// Both overrides record the message and then call super, so the client behaves as usual
		// while every message stays visible to the tests.
		dealer = new FxClient(ini.getPath()) {
			public void sendMessage(String msg) { sent.add(msg); super.sendMessage(msg); }
			public void handleMessage(KeyValueMessage msg) { received.add(msg); super.handleMessage(msg); }
		};
		dealer.setServerInfo("127.0.0.1", String.valueOf(port), "");
		dealer.requestAuthKey("dealer1", "dealer1pw", 1);
		assertTrue(waitFor(5000, () -> server.getAuthCode("dealer1") != null));
		assertEquals(0, dealer.login("dealer1", "dealer1pw", 1, server.getAuthCode("dealer1")));
		dealer.showMainWindow();
		// Deals name contracts such as EURUSD, so setup waits until the contract manager knows
		// that code.
		assertTrue(waitFor(5000, () -> dealer.contractManager.getContractCode("EURUSD") != null));
	}

	@AfterClass
	public static void stop()
	{
		dealer.shutdown();
		server.stop();
	}

	@Test
	public void dealAppearsInOpenPositionsAndSummary() throws Exception
	{
		deal("C1001", "B", "EURUSD", 100000, -1);
		OpenPositionPanel positions = (OpenPositionPanel) open("Open Positions");
		PositionSummaryFrame summary = (PositionSummaryFrame) open("Position Summary");
		deal("C1001", "B", "USDJPY", 300000, -1);
		assertTrue(waitFor(5000, () -> rows(positions, 5, "USDJPY") == 1));
		assertTrue(waitFor(5000, () -> rows(summary, 1, "USDJPY") == 1));
		// a double-click on the contract in the summary shows only that contract's positions
		SwingUtilities.invokeAndWait(() -> {
			for (int r = 0; r < summary.tableModel.getRowCount(); r++)
				if ("USDJPY".equals(summary.tableModel.getValueAt(r, 1))) summary.dataTable.setRowSelectionInterval(r, r);
			// The row is selected first because the synthetic double-click (click count 2,
			// BUTTON1) carries fixed coordinates (5,5) rather than the row's position.
			summary.mouseClicked(new MouseEvent(summary.dataTable, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1));
		});
		// After the filter, EURUSD rows from this test and GBPUSD rows that another test may have
		// left must both be hidden.
		assertEquals(0, rows(positions, 5, "EURUSD") + rows(positions, 5, "GBPUSD"));
		assertEquals(1, rows(positions, 5, "USDJPY"));
	}

	@Test
	public void retrievedDateRangeListsTheStandInsRecords() throws Exception
	{
		LiquidationView history = (LiquidationView) open("Liquidation History");
		deal("C1002", "B", "GBPUSD", 100000, -1);
		deal("C1002", "S", "GBPUSD", 100000, 2); // FIFO: closes the buy, one liquidation record
		assertTrue(waitFor(5000, () -> rows(history, 1, "C1002") == 1)); // the auto-update view, ticked at login
		// getServerCalendar is called again for the second retrieve because add moved this
		// calendar back one day.
		Calendar day = dealer.getServerCalendar();
		day.add(Calendar.DATE, -1);
		assertEquals(0, retrieve(history, day));       // yesterday: nothing recorded
		assertEquals(1, retrieve(history, dealer.getServerCalendar()));
	}

	@Test
	public void lockedAccountCannotDeal() throws Exception
	{
		// Column 2 of the balance table holds the account number.
		AccountBalanceFrame balances = (AccountBalanceFrame) open("Account Balance");
		assertTrue(waitFor(5000, () -> rows(balances, 2, "C1002") == 1));
		popup(balances, "C1002", "Lock Account");
		assertTrue(waitFor(5000, () -> received.stream().anyMatch(m -> m.getMsgSubtype() == 74 && "1".equals(m.getField("lock")))));
		// While C1002 is locked, the deal must be answered with a type-12 message carrying remcode
		// 925. The unlock sits in finally because another test deals on C1002, and the tests may
		// run in any order.
		try
		{
			deal("C1002", "B", "EURUSD", 100000, -1);
			assertTrue(waitFor(5000, () -> received.stream().anyMatch(m -> m.getMsgType() == 12 && "925".equals(m.getField("remcode")))));
		}
		finally
		{
			popup(balances, "C1002", "Unlock Account");
			assertTrue(waitFor(5000, () -> received.stream().anyMatch(m -> m.getMsgSubtype() == 74 && "0".equals(m.getField("lock")))));
		}
	}

	@Test
	public void crossedOrderWithoutAutoDealIsAlertedUntilReset() throws Exception
	{
		WorkingOrderPanel orders = (WorkingOrderPanel) open("Working Orders");
		setting("AUDUSD", 6); // no auto deal
		placeLimit("B", "0.60000", "AUDUSD");
		assertTrue(waitFor(5000, () -> rows(orders, 4, "AUDUSD") == 1));
		try
		{
			server.moveBid("AUDUSD", -7000); // the market crosses the buy limit: alerted, not filled
			// A non-null value in column 21 means the order row is shown with an alert colour.
			assertTrue(waitFor(10000, () -> alertColor(orders) != null));
			Object first = alertColor(orders);
			assertTrue(waitFor(10000, () -> alertColor(orders) != null && !first.equals(alertColor(orders)))); // it blinks
			// Moving the bid by +7000 undoes the earlier -7000 move, so the market no longer
			// crosses the limit once the alert is reset.
			server.moveBid("AUDUSD", 7000);
			SwingUtilities.invokeAndWait(() -> {
				// The right-press (BUTTON3, popup trigger true) lands inside column 4 of the
				// AUDUSD row. The menu search then runs in a later event-thread task, after the
				// press handler has returned.
				java.awt.Rectangle cell = orders.dataTable.getCellRect(row(orders), 4, true);
				orders.mousePressed(new MouseEvent(orders.dataTable, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
						cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3));
			});
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) click(w, "Reset Alert Order");
			});
			// After the reset, the order must still be listed once but without an alert colour.
			assertTrue(waitFor(10000, () -> rows(orders, 4, "AUDUSD") == 1 && alertColor(orders) == null));
		}
		finally
		{
			// Cleanup cancels the order by the number in column 1, if it is still listed.
			if (row(orders) >= 0) cancelOrder(orders.tableModel.getValueAt(row(orders), 1));
			setting("AUDUSD", 5); // auto deal again, no lot limit
		}
	}

	@Test
	public void goodTillCancelledOrderShowsGtcWorkingAndCancelled() throws Exception
	{
		TradeTableFrame cancelled = open("Cancelled Orders");
		WorkingOrderPanel orders = (WorkingOrderPanel) open("Working Orders");
		placeLimit("B", "0.50000", "EURUSD"); // a buy limit far below the market
		assertTrue(waitFor(5000, () -> rows(orders, 4, "EURUSD") == 1));
		assertEquals(1, rows(orders, 15, "GTC")); // good till cancelled, column 15
		for (int r = 0; r < orders.tableModel.getRowCount(); r++)
			if ("EURUSD".equals(orders.tableModel.getValueAt(r, 4))) cancelOrder(orders.tableModel.getValueAt(r, 1));
		// In the cancelled list, column 8 holds the contract and column 14 the duration. Exactly
		// one EURUSD row must read GTC.
		assertTrue(waitFor(5000, () -> rows(cancelled, 8, "EURUSD") == 1));
		// A one-element array, because the lambda cannot assign to a local variable.
		int[] gtc = {0};
		SwingUtilities.invokeAndWait(() -> {
			for (int r = 0; r < cancelled.tableModel.getRowCount(); r++)
				if ("EURUSD".equals(cancelled.tableModel.getValueAt(r, 8)) && "GTC".equals(cancelled.tableModel.getValueAt(r, 14))) gtc[0]++;
		});
		assertEquals(1, gtc[0]);
	}

	// the dealer places a good-till-cancelled limit order of 100000 for C1001, and cancels one
	private static void placeLimit(String side, String price, String contract)
	{
		KeyValueMessage m = new KeyValueMessage(4, 1);
		// The pairs are key, value in turn, and they are added in this order. goodtil 1 is what
		// makes the order appear as GTC in column 15.
		String[] fields = {"order", "new", "gc", "", "ac", "C1001", "b/s", side, "price", price, "contract", contract, "amount", "100000",
				"otype", "0", "goodtil", "1", "liqmethod", "-1", "liqref", "", "ocoref", "-1", "trail", "-1"};
		for (int i = 0; i < fields.length; i += 2) m.addField(fields[i], fields[i + 1]);
		dealer.sendMessage(m.serialize());
	}

	private static void cancelOrder(Object orderNo)
	{
		// String.valueOf turns whatever object the table cell holds into the orderno text.
		KeyValueMessage cancel = new KeyValueMessage(2, 11);
		cancel.addField("type", "1");
		cancel.addField("order", "cancel");
		cancel.addField("ac", "C1001");
		cancel.addField("orderno", String.valueOf(orderNo));
		dealer.sendMessage(cancel.serialize());
	}

	private static void setting(String contract, int code)
	{
		// Sends a 6/5 message carrying the contract and the setting code. Value is -1 and all is 0
		// in every call.
		KeyValueMessage m = new KeyValueMessage(6, 5);
		m.addField("mkt", contract);
		m.addField("code", String.valueOf(code));
		m.addField("value", "-1");
		m.addField("all", "0");
		dealer.sendMessage(m.serialize());
	}

	// the AUDUSD order's row, and its colour cell (fColor, null = not alerted)
	private static int row(WorkingOrderPanel orders)
	{
		// Returns the first row whose column 4 is AUDUSD, or -1. Callers check for -1 before
		// reading the row.
		for (int r = 0; r < orders.tableModel.getRowCount(); r++)
			if ("AUDUSD".equals(orders.tableModel.getValueAt(r, 4))) return r;
		return -1;
	}

	private static Object alertColor(WorkingOrderPanel orders) throws Exception
	{
		Object[] color = {null};
		// The colour is read on the event thread. It also stays null when the order is not listed,
		// which is why the wait after the reset checks the row count as well.
		SwingUtilities.invokeAndWait(() -> { if (row(orders) >= 0) color[0] = orders.tableModel.getValueAt(row(orders), 21); });
		return color[0];
	}

	@Test
	public void balanceListViewsAndAccountTypes() throws Exception
	{
		AccountBalanceFrame balances = (AccountBalanceFrame) open("Account Balance");
		assertTrue(waitFor(5000, () -> accountRows(balances) == 3));
		// popup selects the C1002 row before the menu opens, so View Selected narrows the list to
		// that single row.
		popup(balances, "C1002", "View Selected");
		assertEquals(1, accountRows(balances));
		popup(balances, "C1002", "View All");
		assertEquals(3, accountRows(balances));
		// the stand-in's accounts are all client accounts (type 0)
		popup(balances, "C1002", "View CP Type");
		assertEquals(0, accountRows(balances));
		popup(balances, "C1002", "View Client Type");
		assertEquals(3, accountRows(balances));
		popup(balances, "C1002", "View CP Type");
		// View All Type must lift the CP filter that was set just before it.
		popup(balances, "C1002", "View All Type");
		assertEquals(3, accountRows(balances));
	}

	@Test
	public void typeFilterHoldsAfterANewLogin() throws Exception
	{
		AccountBalanceFrame balances = (AccountBalanceFrame) open("Account Balance");
		assertTrue(waitFor(5000, () -> accountRows(balances) == 3));
		popup(balances, "C1002", "View CP Type");
		try
		{
			// a new login: the stand-in sends the full account snapshot again
			dealer.requestAuthKey("dealer1", "dealer1pw", 1);
			assertTrue(waitFor(5000, () -> server.getAuthCode("dealer1") != null));
			assertEquals(0, dealer.login("dealer1", "dealer1pw", 1, server.getAuthCode("dealer1")));
			// A fixed sleep rather than a wait, because zero rows already hold before the new
			// snapshot arrives. The pause gives the snapshot time to re-add rows if the filter
			// were lost.
			Thread.sleep(1000);
			assertEquals(0, accountRows(balances));
		}
		finally
		{
			// Restoring the filter in finally keeps a failed login from leaving the shared balance
			// view filtered for other tests.
			popup(balances, "C1002", "View All Type");
		}
		assertTrue(waitFor(5000, () -> accountRows(balances) == 3));
	}

	private static int accountRows(AccountBalanceFrame balances) throws Exception
	{
		// Only the three known accounts are counted, each at most once per row by rows().
		return rows(balances, 2, "C1001") + rows(balances, 2, "C1002") + rows(balances, 2, "C1003");
	}

	// right click on the account's row and a click on the popup item
	private static void popup(AccountBalanceFrame balances, String account, String item) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			// setRowSelectionInterval replaces the selection, so the last matching row stays
			// selected.
			for (int r = 0; r < balances.tableModel.getRowCount(); r++)
				if (account.equals(balances.tableModel.getValueAt(r, 2))) balances.dataTable.setRowSelectionInterval(r, r);
			// A right-click (click count 1, popup trigger true, BUTTON3) is sent straight to the
			// frame's mouseClicked handler.
			balances.mouseClicked(new MouseEvent(balances.dataTable, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3));
		});
		SwingUtilities.invokeAndWait(() -> {
			// Every window is searched, so the item is found whether the popup sits inside the
			// frame's window or in a window of its own.
			for (Window w : Window.getWindows()) click(w, item);
		});
	}

	private static boolean click(Container c, String text)
	{
		for (Component k : c.getComponents())
		{
			// isShowing skips items of menus that are not open, so a hidden item with the same
			// text is not clicked.
			if (k instanceof JMenuItem && k.isShowing() && text.equals(((JMenuItem) k).getText()))
			{
				((JMenuItem) k).doClick();
				return true;
			}
			if (k instanceof Container && click((Container) k, text)) return true;
		}
		return false;
	}

	@Test
	public void marginCallBelowTheCallRatio() throws Exception
	{
		// C1003: 25000 USD, call at 120% of the margin; 24 lots EURUSD need 24000 margin, the spread costs ~480
		deal("C1003", "B", "EURUSD", 2400000, -1);
		// The call level is 120% of 24000 margin, which is 28800. Equity is about 25000 - 480 =
		// 24520, below that level, so the client must send a margin call for C1003.
		assertTrue(waitFor(8000, () -> sent.stream().anyMatch(s -> s.contains("ac\u0011C1003\u0012") && isMarginCall(s))));
		// the others stay above their call ratio
		assertFalse(sent.stream().anyMatch(s -> s.contains("ac\u0011C1001\u0012") && isMarginCall(s)));
	}

	@Test
	public void headerClickSortsNumbersAsNumbers() throws Exception
	{
		FilteredTableModel model = new FilteredTableModel();
		// The Ref column mixes numbers with the non-number x.
		model.setDataVector(new String[][] {{"10", "b"}, {"9", "a"}, {"100", "a"}, {"x", "c"}}, new String[] {"Ref", "Acc"});
		// Sorted ascending with no tie column (-1), the numbers come out by value, 9, 10, 100,
		// with x last. A plain text sort would give 10, 100, 9, x instead.
		model.sortRows(0, true, -1);
		assertEquals("9,10,100,x", column(model, 0));
		model.sortRows(1, false, 0); // equal accounts by Ref
		assertEquals("c,b,a,a", column(model, 1));
		// The two tied a rows are ordered by column 0, which puts 100 at row 2.
		assertEquals("100", model.getValueAt(2, 0));
	}

	// ---------------------------------------------------------------- helpers

	private static boolean isMarginCall(String serialized)
	{
		return serialized.contains("mal\u00112\u0012"); // 2/50 {mal 2 = call}
	}

	private static void deal(String account, String side, String contract, long amount, int liqMethod) throws Exception
	{
		KeyValueMessage m = new KeyValueMessage(5, 1);
		m.addField("gc", "");
		m.addField("ac", account);
		m.addField("b/s", side);
		// The liquidation test passes liqMethod 2 for its closing sell, and every other deal
		// passes -1.
		m.addField("price", "B".equals(side) ? "1000" : "0.0001"); // fills at the market: below 1000, above 0.0001
		m.addField("contract", contract);
		m.addField("amount", String.valueOf(amount));
		m.addField("slippage", "0");
		m.addField("liqmethod", String.valueOf(liqMethod));
		m.addField("liqref", "");
		dealer.sendMessage(m.serialize());
	}

	/** Opens the window from the Account menu, as a user does. */
	private static TradeTableFrame open(String item) throws Exception
	{
		// Every menu titled Account is searched. A matching item is clicked on the event thread,
		// which opens its window.
		for (int i = 0; i < dealer.getJMenuBar().getMenuCount(); i++)
		{
			JMenu menu = dealer.getJMenuBar().getMenu(i);
			for (int j = 0; menu != null && menu.getText().equals("Account") && j < menu.getItemCount(); j++)
			{
				JMenuItem it = menu.getItem(j);
				if (it != null && it.getText().equals(item)) SwingUtilities.invokeAndWait(() -> it.doClick());
			}
		}
		for (JInternalFrame f : dealer.desktopPane.getAllFrames())
			if (f instanceof TradeTableFrame && f.getTitle().startsWith(item) && f.isVisible()) return (TradeTableFrame) f;
		throw new AssertionError(item + " did not open");
	}

	// the history of one day, retrieved with the window's own criteria and Get button
	private static int retrieve(LiquidationView history, Calendar day) throws Exception
	{
		// The pattern and the English locale must match the entries of the window's date combos,
		// or setSelectedItem would pick nothing.
		String date = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH).format(day.getTime());
		SwingUtilities.invokeAndWait(() -> {
			// Auto update is switched off and Today is unticked, so the table shows only what Get
			// retrieves for the chosen from and to dates.
			if (history.autoUpdateBox.isSelected()) history.autoUpdateBox.doClick();
			history.todayCheckBox.setSelected(false);
			history.fromDateCombo.setSelectedItem(date);
			history.toDateCombo.setSelectedItem(date);
			history.getButton.doClick();
		});
		// The wait is for Get to be enabled again, followed by a short pause for the table to
		// fill.
		assertTrue(waitFor(5000, () -> history.getButton.isEnabled()));
		Thread.sleep(300);
		return rows(history, -1, "C1002");
	}

	// rows with the value in that column (-1: in any column)
	private static int rows(TradeTableFrame frame, int column, String value) throws Exception
	{
		int[] n = {0};
		SwingUtilities.invokeAndWait(() -> {
			for (int r = 0; r < frame.tableModel.getRowCount(); r++)
				for (int c = 0; c < frame.tableModel.getColumnCount(); c++)
					if ((column < 0 || c == column) && value.equals(frame.tableModel.getValueAt(r, c)))
					{
						n[0]++;
						break;
					}
		});
		return n[0];
	}

	private static String column(FilteredTableModel model, int column)
	{
		Vector values = new Vector();
		for (int r = 0; r < model.getRowCount(); r++) values.add(model.getValueAt(r, column));
		return String.join(",", values);
	}

	private static boolean waitFor(long millis, Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
		{
			if (condition.call()) return true;
			Thread.sleep(200);
		}
		// A last check after the deadline lets a condition that turns true at the very end still
		// pass. Callers assert the false result.
		return condition.call();
	}
}
