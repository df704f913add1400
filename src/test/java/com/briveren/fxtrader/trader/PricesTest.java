/*
 * These tests start one StandInServer and one logged-in RecordingClient with its main window
 * shown, and every test shares that pair. The tests drive the Swing UI on the event dispatch
 * thread through onEdt and poll with waitFor until prices, positions or windows catch up.
 * RecordingClient logs the two ticket calls instead of running them, and it keeps menu items by
 * key so a test can click Prices menu entries directly. Shared state carries over between tests,
 * so each test clears calls first and toggles One-Click Deal back off. The last test feeds
 * hand-built 6/1 messages through PriceWindows.updatePrices into a fresh PriceIndicator, without
 * the server.
 */
package com.briveren.fxtrader.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.ui.AddDropDialog;
import com.briveren.fxtrader.common.ui.AmountField;
import com.briveren.fxtrader.common.ui.ContractSettingDialog;
import com.briveren.fxtrader.common.ui.DetachableFrame;
import com.briveren.fxtrader.common.ui.GradientButton;
import com.briveren.fxtrader.common.ui.QuoteCell;
import com.briveren.fxtrader.common.ui.SettingsDialog;
import com.briveren.fxtrader.common.util.PriceIndicator;
import com.briveren.fxtrader.common.util.Quote;
import com.briveren.fxtrader.stub.StandInServer;

/** Prices and quick dealing: the price cache, the deal panel, its popup, the floating box, the price list, contract settings. */
public class PricesTest
{
	/** FxClient that records the ticket calls (the tickets themselves are the orders' windows) and the menu items by key. */
	static class RecordingClient extends FxClient
	{
		/**
		 * Synchronized because the event thread appends while the test thread clears, reads and
		 * prints the list.
		 */
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		Map<String, JMenuItem> items; // filled while the super constructor builds the windows

		RecordingClient(String ini)
		{
			super(ini);
		}

		public void addMenuItem(JMenuItem item, String key)
		{
			super.addMenuItem(item, key);
			// Created lazily here because the super constructor calls this method before this
			// class's field initializers run, and an initializer would then replace the map and
			// lose those items.
			if (this.items == null) this.items = new HashMap<String, JMenuItem>();
			// The first item added under a key wins, so a later item with the same key never
			// replaces it.
			if (!this.items.containsKey(key)) this.items.put(key, item);
		}

		public void placeOrder(String account, String contract, String side, double value, int ref, boolean limit, int rateIndex)
		{
			// super is not called, so no ticket opens; BuyLimitOrder, for example, records
			// "placeOrder EURUSD B limit".
			this.calls.add("placeOrder " + contract + " " + side + (limit ? " limit" : " stop"));
		}

		public void placeOrderByType(String account, String contract, String side, double amount, int ref, String rate, int decimals)
		{
			this.calls.add("placeOrderByType " + contract + " " + side);
		}
	}

	private static StandInServer server;
	private static RecordingClient client;
	private static int port;

	@BeforeClass
	public static void start() throws Exception
	{
		server = new StandInServer(0, false);
		// Every client, including the dealer in the contract-setting test, is pointed at the port
		// that start() returns.
		port = server.start();
		client = newClient(port);
		// login returns 0 when it succeeds.
		assertEquals(0, client.login("client1", "client1pw", 1));
		client.showMainWindow();
		// Prices reach the deal panel asynchronously after login, and the tests assume its six
		// children are already there.
		assertTrue(waitFor(5000, () -> client.prices.dealPanel.getComponentCount() == 6));
	}

	@AfterClass
	public static void stop()
	{
		if (client != null) client.shutdown();
		server.stop();
	}

	private static RecordingClient newClient(int port) throws Exception
	{
		// The temp file is deleted at once, so the client gets a unique path with no existing file
		// behind it, and deleteOnExit removes any file later written there.
		File ini = File.createTempFile("fxprices", ".ini");
		ini.delete();
		ini.deleteOnExit();
		RecordingClient c = new RecordingClient(ini.getPath());
		c.setServerInfo("127.0.0.1", String.valueOf(port), "");
		c.directoryServers = null;
		return c;
	}

	private static boolean waitFor(long millis, Callable<Boolean> condition) throws Exception
	{
		// The condition is checked every 100 ms until the deadline and once more after it, so a
		// condition that turns true at the very end still passes; an exception from the condition
		// ends the wait.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
		{
			if (onEdt(condition)) return true;
			Thread.sleep(100);
		}
		return onEdt(condition);
	}

	private static <T> T onEdt(final Callable<T> task) throws Exception
	{
		// These holders exist because the lambda can only capture effectively final variables; a
		// null result is stored as a null element, so Void tasks return null.
		final List<T> result = new ArrayList<T>();
		final Exception[] error = new Exception[1];
		// invokeAndWait throws an Error when it is called on the event thread, so neither onEdt
		// nor waitFor may be called from inside an onEdt task.
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result.add(task.call());
			}
			catch (Exception e)
			{
				error[0] = e;
			}
		});
		if (error[0] != null) throw error[0];
		return result.get(0);
	}

	/**
	 * The search is depth-first and pre-order, and matching containers are searched too; tests
	 * rely on this order when they take get(0) or get(1).
	 */
	private static <T extends Component> List<T> find(Container root, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c)) found.add(type.cast(c));
			if (c instanceof Container) found.addAll(find((Container) c, type));
		}
		return found;
	}

	/**
	 * Returns null when no box shows the contract, which the dealer test polls on.
	 */
	private static QuoteCell cell(RecordingClient c, String contract)
	{
		for (QuoteCell cell : find(c.prices.dealPanel, QuoteCell.class))
			if (cell.getSymbol().equals(contract)) return cell;
		return null;
	}

	/** What a box shows: the texts of its labels, in order. */
	private static String text(Container box)
	{
		// The separators are stripped again, so labels "Buy" and "1.08450" give "Buy1.08450", and
		// contains can match across label boundaries.
		StringBuilder b = new StringBuilder();
		for (JLabel label : find(box, JLabel.class)) b.append(label.getText()).append('|');
		return b.toString().replace("|", "");
	}

	private static String bid(RecordingClient c, String contract)
	{
		String[] price = new String[2];
		c.prices.cache.getSidePrices(contract, "S", price); // bsd 0: a sale is made at the bid
		return price[0];
	}

	private static <T extends Window> T window(Class<T> type) throws Exception
	{
		// Callers open the window with invokeLater and call this from the test thread, so the wait
		// does not hold up the event thread that has to show the window.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end)
		{
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing()) return type.cast(w);
			Thread.sleep(100);
		}
		return null;
	}

	private static void click(Component c, int button, int count)
	{
		// Only a MOUSE_CLICKED event is sent, at (5,5). popupTrigger is set for button 3, and a
		// count of 2 makes it a double click.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, count, button == 3,
				button == 3 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
	}

	@Test
	public void pricesArriveAndTheBoxesShowThem() throws Exception
	{
		String first = onEdt(() -> bid(client, "EURUSD"));
		assertNotNull(first);
		assertTrue(onEdt(() -> text(cell(client, "EURUSD")).contains(bid(client, "EURUSD"))));
		// the stand-in moves the prices every second, and the box follows
		assertTrue(waitFor(10000, () -> !bid(client, "EURUSD").equals(first) && text(cell(client, "EURUSD")).contains(bid(client, "EURUSD"))));
	}

	@Test
	public void popupItemsAndDoubleClickReachTheTicketCalls() throws Exception
	{
		// The client is shared, so calls from earlier tests must not count here.
		client.calls.clear();
		onEdt(() -> {
			// The right click on the EURUSD box opens its popup, so the menu items that follow act
			// on EURUSD.
			click(cell(client, "EURUSD"), 3, 1);
			client.items.get("BuyLimitOrder").doClick();
			client.items.get("SellStopOrder").doClick();
			client.items.get("BuyDeal").doClick();
			// This closes the popup so it does not stay open into later tests.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			// a double-click on the bid
			for (JLabel label : find(cell(client, "EURUSD"), JLabel.class))
				if ("Bid".equals(label.getToolTipText())) click(label, 1, 2);
			return null;
		});
		// The four entries come from BuyLimitOrder, SellStopOrder, BuyDeal and the double click on
		// the bid, in that order; the bid gives side S.
		assertEquals("[placeOrder EURUSD B limit, placeOrder EURUSD S stop, placeOrderByType EURUSD B, placeOrderByType EURUSD S]",
				client.calls.toString());
	}

	@Test
	public void oneClickDealWhenTheFlagIsOn() throws Exception
	{
		// the open buy positions of C1001 in EURUSD at the stand-in
		final Callable<Integer> buys = () -> client.accountWindows.getState() == null ? -1
				: client.accountWindows.getState().getPositionSummaries("C1001", "EURUSD", "S").size();
		// -1 means the account state has not arrived yet, so the count is read only once the state
		// exists.
		assertTrue(waitFor(5000, () -> buys.call() >= 0));
		final int before = onEdt(buys);
		final Callable<Void> clickBuy = () -> {
			for (JLabel label : find(cell(client, "EURUSD"), JLabel.class))
				if ("Buy".equals(label.getText())) click(label, 1, 2);
			return null;
		};
		// on (Prices > One-Click Deal): the Buy label deals the default lot at once, no ticket
		client.calls.clear();
		onEdt(() -> {
			// The first click turns One-Click Deal on, and the click at the second toggle turns it
			// back off for the other tests.
			client.items.get("OneClickDeal").doClick();
			return clickBuy.call();
		});
		assertTrue(waitFor(5000, () -> buys.call() == before + 1));
		assertEquals("[]", client.calls.toString());
		// off: the ticket call as before, and nothing reaches the stand-in
		onEdt(() -> {
			client.items.get("OneClickDeal").doClick();
			return clickBuy.call();
		});
		// Nothing should change here, so a fixed pause gives any stray deal time to arrive before
		// the count is checked.
		Thread.sleep(1000);
		assertEquals("[placeOrderByType EURUSD B]", client.calls.toString());
		assertEquals(before + 1, (int) onEdt(buys));
	}

	@Test
	public void floatingBoxOpensDetachesAndAttaches() throws Exception
	{
		onEdt(() -> {
			click(cell(client, "USDJPY"), 3, 1);
			client.items.get("FloatingPriceBox").doClick();
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return null;
		});
		// The box is looked up inside the client's content pane rather than among the top-level
		// windows.
		final DetachableFrame frame = onEdt(() -> find(client.getContentPane(), DetachableFrame.class).get(0));
		assertTrue(onEdt(() -> frame.isShowing() && frame.getTitle().contains("USDJPY")));
		assertTrue(waitFor(3000, () -> text(frame).contains(bid(client, "USDJPY"))));
		onEdt(() -> {
			// Detaching hides the inner frame and shows a top-level frame titled USDJPY; restore
			// reverses both, as the two asserts check.
			frame.detach(false);
			return null;
		});
		assertTrue(onEdt(() -> !frame.isVisible() && frameTitled("USDJPY") != null));
		onEdt(() -> {
			frame.restore();
			return null;
		});
		assertTrue(onEdt(() -> frame.isVisible() && frameTitled("USDJPY") == null));
	}

	private static Frame frameTitled(String title)
	{
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && title.equals(f.getTitle())) return f;
		return null;
	}

	@Test
	public void theListShowsTheChosenContracts() throws Exception
	{
		onEdt(() -> {
			client.items.get("PopupPriceList").doClick();
			return null;
		});
		final SettingsDialog list = client.prices.getPriceList();
		final JTable table = onEdt(() -> find(list.getContentPane(), JTable.class).get(0));
		// All six contracts are listed before any are dropped.
		assertTrue(waitFor(3000, () -> list.isShowing() && table.getRowCount() == 6));
		// List Setting: drop GBPUSD, AUDUSD and USDCHF
		SwingUtilities.invokeLater(() -> client.items.get("ListSetting").doClick());
		final AddDropDialog choice = window(AddDropDialog.class);
		assertNotNull(choice);
		onEdt(() -> {
			List<JTable> tables = find(choice.getContentPane(), JTable.class);
			// The second table in find order is the list of selected contracts.
			JTable selected = tables.get(1);
			selected.clearSelection();
			// Each row is matched by substring against the joined names, so "EURUSD" stays
			// unselected and GBPUSD, AUDUSD and USDCHF are selected.
			for (int row = 0; row < selected.getRowCount(); row++)
				if ("GBPUSD AUDUSD USDCHF".contains((String) selected.getValueAt(row, 0))) selected.addRowSelectionInterval(row, row);
			((AbstractButton) choice.getContentPane().getComponent(3)).doClick(); // move to "not selected"
			((AbstractButton) ((Container) choice.getContentPane().getComponent(6)).getComponent(0)).doClick(); // OK
			return null;
		});
		// The three remaining contracts keep their earlier order.
		assertTrue(waitFor(3000, () -> table.getRowCount() == 3 && "EURUSD".equals(table.getValueAt(0, 0))
				&& "USDJPY".equals(table.getValueAt(1, 0)) && "EURJPY".equals(table.getValueAt(2, 0))));
		// Each contract is followed by "|".
		assertEquals("EURUSD|USDJPY|EURJPY|", list.getSelectedContracts());
		// closing the list reaches onConnectionChanged(false): the menu item is unticked
		assertTrue(onEdt(() -> client.items.get("PopupPriceList").isSelected()));
		onEdt(() -> {
			// WINDOW_CLOSING is the same event a press of the close button sends.
			list.dispatchEvent(new java.awt.event.WindowEvent(list, java.awt.event.WindowEvent.WINDOW_CLOSING));
			return null;
		});
		assertTrue(waitFor(3000, () -> !list.isShowing() && !client.items.get("PopupPriceList").isSelected()));
	}

	@Test
	public void aDealersContractSettingChangesWhatTheStandInQuotes() throws Exception
	{
		// The second client shares the server, so a change the dealer makes reaches the main
		// client's boxes.
		RecordingClient dealer = newClient(port);
		try
		{
			dealer.requestAuthKey("dealer1", "dealer1pw", 1);
			assertTrue(waitFor(5000, () -> server.getAuthCode("dealer1") != null));
			// The four-argument login takes the code that the server issued after requestAuthKey.
			assertEquals(0, dealer.login("dealer1", "dealer1pw", 1, server.getAuthCode("dealer1")));
			// The dialog can be opened only after the dealer's GBPUSD box exists.
			assertTrue(waitFor(5000, () -> cell(dealer, "GBPUSD") != null));
			// the day's high bid of GBPUSD set to 1.40000
			SwingUtilities.invokeLater(() -> dealer.prices.contractSetting("GBPUSD"));
			final ContractSettingDialog dialog = window(ContractSettingDialog.class);
			assertNotNull(dialog);
			onEdt(() -> {
				find(dialog.getContentPane(), AmountField.class).get(0).setText("1.40000");
				find(dialog.getContentPane(), GradientButton.class).get(0).doClick(); // OK
				return null;
			});
			// every session now gets 1.40000 as the high
			assertTrue(waitFor(5000, () -> text(cell(client, "GBPUSD")).endsWith("1.40000")));
		}
		finally
		{
			// Shutting down in finally keeps the dealer's session from outliving a failed assert.
			dealer.shutdown();
		}
	}

	//---------------------------------------------
	// The price cache rules
	//---------------------------------------------
	private static KeyValueMessage prices(String status, String[]... items)
	{
		// Field names carry the 1-based item index, and noitem gives the count; an item with only
		// a contract and _is gets no price fields, which is how the delete case is built.
		KeyValueMessage m = new KeyValueMessage(6, 1);
		m.addField("status", status);
		m.addField("noitem", String.valueOf(items.length));
		for (int i = 1; i <= items.length; i++)
		{
			String[] it = items[i - 1];
			m.addField("mkt" + i, it[0]);
			m.addField("_is" + i, it[1]);
			if (it.length < 3) continue;
			// hi and low repeat the bid, and the other values are fixed for every item.
			String[][] fields = {{"dp", "5"}, {"bid", it[2]}, {"ask", it[3]}, {"hi", it[2]}, {"low", it[2]}, {"ti", "10:00:00"},
					{"dq", "2026-12-18"}, {"bsd", "0"}, {"ratevari", "20"}, {"sta", "1"}, {"cat", "FX"}, {"name", it[0]},
					{"cs", "100000"}, {"op", "10"}, {"bc", "EUR"}, {"cc", "USD"}, {"view", "1"}, {"trade", "1"},
					{"bdq", "2026-12-18"}, {"bbid", "1.0"}, {"bask", "1.0"}, {"cdq", "2026-12-18"}, {"crate", "1.0"}};
			for (String[] f : fields) m.addField(f[0] + i, f[1]);
		}
		return m;
	}

	@Test
	public void priceCacheUpsertsDeletesAndTakesFullSnapshots()
	{
		PriceIndicator cache = new PriceIndicator();
		// An array holds the map because the lambda must capture a final variable. A LinkedHashMap
		// keeps insertion order, so keySet prints in a predictable order.
		final LinkedHashMap[] seen = new LinkedHashMap[1];
		cache.addListener(map -> seen[0] = map);

		// Status 4 with two items fills the empty cache with EURUSD and USDJPY.
		PriceWindows.updatePrices(cache, prices("4", new String[] {"EURUSD", "2", "1.08450", "1.08470"},
				new String[] {"USDJPY", "2", "151.420", "151.440"}));
		assertEquals("[EURUSD, USDJPY]", seen[0].keySet().toString());

		// a change: the bid goes up
		PriceWindows.updatePrices(cache, prices("2", new String[] {"EURUSD", "2", "1.08460", "1.08480"}));
		// The second message has status 2 and raises the bid from 1.08450 to 1.08460; the
		// assertions read the new bid and a bidTrend of 2.
		Quote q = (Quote) seen[0].get("EURUSD");
		assertEquals("1.08460", q.bid);
		assertEquals(2, q.bidTrend);

		// _is 3 deletes
		PriceWindows.updatePrices(cache, prices("2", new String[] {"USDJPY", "3"}));
		// The status 2 message with _is 3 removes USDJPY from the map.
		assertNull(seen[0].get("USDJPY"));

		// a full snapshot replaces everything
		PriceWindows.updatePrices(cache, prices("4", new String[] {"GBPUSD", "2", "1.26710", "1.26735"}));
		// The final status 4 message drops EURUSD as well, leaving only GBPUSD.
		assertEquals("[GBPUSD]", seen[0].keySet().toString());
	}
}
