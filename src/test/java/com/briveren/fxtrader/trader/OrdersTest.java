/*
 * Drives the order and deal tickets of one FxClient, logged in as client1 against a StandInServer,
 * through the same calls its menus make, and checks the results in the account windows. Tickets
 * are modal, so open calls its opener with invokeLater and window polls Window.getWindows until
 * the dialog shows. press clicks through invokeLater for the same reason, and errorOf reads and
 * closes the JOptionPane that a refused entry raises. Private fields are read by name through get.
 * The tests share the account's positions and orders, so each one counts before it acts and checks
 * the change; server.moveBid shifts EURUSD to fill resting orders or to force a re-quote.
 */
package com.briveren.fxtrader.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.ui.DecimalSpinner;
import com.briveren.fxtrader.common.ui.FormDialog;
import com.briveren.fxtrader.common.util.DataRecord;
import com.briveren.fxtrader.common.util.PositionSummary;
import com.briveren.fxtrader.stub.StandInServer;

/** Orders and deals through the program's own tickets against the stand-in (client1, account C1001, EURUSD). */
public class OrdersTest
{
	private static StandInServer server;
	private static FxClient client;

	@BeforeClass
	public static void start() throws Exception
	{
		server = new StandInServer(0, false);
		// Port 0 makes the server bind any free port; start returns it for setServerInfo.
		int port = server.start();
		File ini = File.createTempFile("orders", ".ini");
		// Only the temporary name is kept, so the client starts without an ini file.
		ini.delete();
		ini.deleteOnExit();
		client = new FxClient(ini.getPath());
		client.setServerInfo("127.0.0.1", String.valueOf(port), "");
		client.directoryServers = null;
		assertEquals(0, client.login("client1", "client1pw", 1));
		client.showMainWindow();
		// The tests begin only once the order windows, the EURUSD row list and the account state
		// exist, because every helper reads them.
		assertTrue(waitFor(() -> client.orderWindows != null && client.getRows("C1001", "EURUSD") != null && client.accountWindows.getState() != null));
	}

	@AfterClass
	public static void stop()
	{
		client.shutdown();
		server.stop();
	}

	@Test
	public void dealCreatesPosition() throws Exception
	{
		// Counted first because earlier tests may already have left buy positions.
		int before = positions("B").size();
		OrderDealDialog2 ticket = open(OrderDealDialog2.class, () -> client.placeOrderByType("C1001", "EURUSD", "B", 100000, -1, null, 0));
		press(ticket, "addButton");
		assertTrue(waitFor(() -> positions("B").size() == before + 1));
		// Polled because the first row of the pending-request window changes as the server
		// answers; column 14 must end at 921.
		assertTrue(waitFor(() -> "921".equals(pendingValue(0, 14)))); // the request's row: done
	}

	@Test
	public void limitOrderRestsAndFillsWhenThePriceCrosses() throws Exception
	{
		int order = newBuyLimit();
		int before = positions("B").size();
		// After this move the order must leave the order list and one more buy position must
		// appear.
		server.moveBid("EURUSD", -80);
		assertTrue(waitFor(() -> client.accountWindows.orders.findOrder(order) == null));
		assertTrue(waitFor(() -> positions("B").size() == before + 1));
	}

	@Test
	public void amendChangesTheOrder() throws Exception
	{
		int order = newBuyLimit();
		DataRecord record = client.accountWindows.orders.findOrder(order);
		// The US locale keeps '.' as the decimal sign whatever the default locale; for example,
		// 1.08500 becomes 1.08300.
		String price = String.format(java.util.Locale.US, "%.5f", record.price - 0.0020);
		OrderDealDialog ticket = open(OrderDealDialog.class, () -> client.handleRecord(record, true));
		// The wait's result is not asserted: submit is pressed after at most 8 s either way.
		waitFor(() -> ((JButton) get(ticket, "submitButton")).isEnabled());
		// The amend ticket takes the new price in its field named amountField.
		SwingUtilities.invokeAndWait(() -> ((JTextComponent) get(ticket, "amountField")).setText(price));
		press(ticket, "submitButton");
		// Compared with a 1e-9 tolerance because the stored price and the parsed text are both
		// doubles.
		assertTrue(waitFor(() -> Math.abs(client.accountWindows.orders.findOrder(order).price - Double.parseDouble(price)) < 1e-9));
	}

	@Test
	public void amendKeepsGoodTillCancel() throws Exception
	{
		// a buy limit with take profit: once it fills, its profit order is good till cancel
		Vector ids = client.getRows("C1001", "EURUSD");
		OrderDialog ticket = open(OrderDialog.class, () -> client.placeOrder("C1001", "EURUSD", "B", -1, -1, true, 0));
		belowMarket(ticket);
		SwingUtilities.invokeAndWait(() -> ((javax.swing.AbstractButton) get(ticket, "takeProfitCheck")).doClick());
		press(ticket, "addButton");
		assertTrue(waitFor(() -> client.getRows("C1001", "EURUSD").size() == ids.size() + 1));
		// Fills the limit order, after which its take-profit order appears in the orders Vector.
		server.moveBid("EURUSD", -80);
		DataRecord[] profit = new DataRecord[1];
		Vector orders = (Vector) get(client.accountWindows.orders, "orders");
		assertTrue(waitFor(() -> {
			// Iterated while holding the Vector's monitor, which its synchronized methods also
			// take, so changes made through them wait until the loop ends.
			synchronized (orders)
			{
				for (Object o : orders)
					if (o != null && ((DataRecord) o).goodTill == 1 && ((DataRecord) o).liqMethod == 3) profit[0] = (DataRecord) o;
			}
			return profit[0] != null;
		}));
		int order = profit[0].orderNo;
		// 0.0200 above the profit order's price, for example 1.09000 to 1.11000.
		String price = String.format(java.util.Locale.US, "%.5f", profit[0].price + 0.0200);
		OrderDealDialog amend = open(OrderDealDialog.class, () -> client.handleRecord(profit[0], true));
		waitFor(() -> ((JButton) get(amend, "submitButton")).isEnabled());
		SwingUtilities.invokeAndWait(() -> ((JTextComponent) get(amend, "amountField")).setText(price));
		press(amend, "submitButton");
		assertTrue(waitFor(() -> Math.abs(client.accountWindows.orders.findOrder(order).price - Double.parseDouble(price)) < 1e-9));
		assertEquals(1, client.accountWindows.orders.findOrder(order).goodTill);
	}

	@Test
	public void liquidateAllClosesThePositions() throws Exception
	{
		press(closeTwoShorts(new Vector()), "addButton");
		assertTrue(waitFor(() -> positions("S").size() == 0));
	}

	@Test
	public void closeAfterARefusedRowSendsNothing() throws Exception
	{
		Vector amounts = new Vector();
		OrderDealDialog2 liq = closeTwoShorts(amounts);
		int shorts = positions("S").size();
		// the first row is taken, the second is more than its position: nothing may go out once Close is pressed
		SwingUtilities.invokeAndWait(() -> liq.tableModel.setValueAt(String.valueOf(Long.parseLong((String) amounts.get(1)) * 2), 1, 3));
		// errorOf with no field only presses Add and returns the error text shown.
		assertEquals("Invalid lot size.", errorOf(liq, null, null));
		press(liq, "closeButton");
		// A fixed wait, since the check is that nothing changes: the short count must stay as it
		// was.
		Thread.sleep(2000);
		assertEquals(shorts, positions("S").size());
	}

	@Test
	public void withdrawalNoticeSendsTheSwiftCodeItShows() throws Exception
	{
		// the notice as AccountWindows.cashMovement fills it from the server's bank list (2/47 type 2)
		CashMovementDialog notice = new CashMovementDialog(client);
		KeyValueMessage banks = new KeyValueMessage(2, 47);
		banks.addField("ba1", "001-234567-001");
		banks.addField("bn1", "Harbour Bank");
		banks.addField("bsc1", "HRBKHKHH");
		SwingUtilities.invokeAndWait(() -> {
			// loadBanks reads the bank fields from the message; the notice sent must then carry
			// bsc1's value.
			notice.loadBanks(banks);
			((JTextComponent) get(notice, "amountField")).setText("500");
			((JButton) get(notice, "addButton")).doClick();
		});
		KeyValueMessage sent = (KeyValueMessage) notice.getTransactions().elementAt(0);
		// The 500 typed goes out negative with two decimals, and chequeno holds the swift code.
		assertEquals("-500.00", sent.getField("amount"));
		assertEquals("HRBKHKHH", sent.getField("chequeno"));
		SwingUtilities.invokeAndWait(notice::dispose);
	}

	/** Opens two short EURUSD positions and the ticket that closes all short ones; amounts gets each row's amount. */
	private OrderDealDialog2 closeTwoShorts(Vector amounts) throws Exception
	{
		// Each sell is confirmed before the next, so every count check expects exactly one new
		// position.
		for (int i = 0; i < 2; i++)
		{
			int n = positions("S").size();
			press(open(OrderDealDialog2.class, () -> client.placeOrderByType("C1001", "EURUSD", "S", 100000, -1, null, 0)), "addButton");
			assertTrue(waitFor(() -> positions("S").size() == n + 1));
		}
		Vector accounts = new Vector(), tickets = new Vector(), rates = new Vector();
		for (Object o : positions("S"))
		{
			PositionSummary p = (PositionSummary) o;
			accounts.add(p.account);
			// Whole-number amounts, one per short position in positions("S") order, which
			// closeAfterARefusedRow uses as the ticket's row order.
			amounts.add(String.valueOf((long) p.amount));
			tickets.add(String.valueOf(p.ticket));
			rates.add(p.openRate);
		}
		// Side B buys back the shorts, with each position's account, amount, ticket and open rate.
		return open(OrderDealDialog2.class, () -> client.updateTable(accounts, "EURUSD", "B", true, 0.0, -1, null, amounts, tickets, rates));
	}

	@Test
	public void unlockHedgeClosesTheChosenLeg() throws Exception
	{
		int buys = positions("B").size(), sells = positions("S").size();
		press(open(OrderDealDialog2.class, () -> client.placeOrderByType("C1001", "EURUSD", "B", 100000, -1, null, 0)), "addButton");
		press(open(OrderDealDialog2.class, () -> client.placeOrderByType("C1001", "EURUSD", "S", 100000, -1, null, 0)), "addButton");
		assertTrue(waitFor(() -> positions("B").size() == buys + 1 && positions("S").size() == sells + 1));
		// "Unlock Hedge" on a buy position: its hedge legs are the sell positions of the same amount
		int ticket = ((PositionSummary) positions("B").lastElement()).ticket;
		String legs = client.accountWindows.positions.parse("C1001", "EURUSD", "B", 100000);
		// invokeLater because this call opens the modal UnlockHedgeDialog; legs comes from parse
		// on the positions window.
		SwingUtilities.invokeLater(() -> client.updatePrice("C1001", "EURUSD", "S", 100000, 1.0, String.valueOf(ticket), legs));
		press(window(com.briveren.fxtrader.ui.UnlockHedgeDialog.class), "okButton");
		// The sell leg closes and the buy stays: sells return to their earlier count and buys stay
		// one higher.
		assertTrue(waitFor(() -> positions("S").size() == sells && positions("B").size() == buys + 1));
	}

	@Test
	public void requoteIsAnswered() throws Exception
	{
		int before = positions("B").size();
		OrderDealDialog2 ticket = open(OrderDealDialog2.class, () -> client.placeOrderByType("C1001", "EURUSD", "B", 100000, -1, null, 0));
		server.moveBid("EURUSD", 200); // the market moves past the slippage from the ticket's price: the server re-quotes
		press(ticket, "addButton");
		// The re-quote shows as a FormDialog; after its OK the deal must still create a position.
		FormDialog quote = (FormDialog) window(FormDialog.class);
		assertNotNull(quote);
		press(quote, "okButton");
		assertTrue(waitFor(() -> positions("B").size() == before + 1));
	}

	@Test
	public void ticketRules() throws Exception
	{
		// order price: not a number, or on the wrong side of the market
		OrderDialog order = open(OrderDialog.class, () -> client.placeOrder("C1001", "EURUSD", "B", -1, -1, true, 0));
		// Both "0" and "1.50000" must be refused for this buy order.
		assertEquals("Invalid order price.", errorOf(order, "priceField", "0"));
		assertEquals("Invalid order price.", errorOf(order, "priceField", "1.50000"));
		press(order, "closeButton");
		// good till day end: the order expires at the end of the trade date
		order = open(OrderDialog.class, () -> client.placeOrder("C1001", "EURUSD", "B", -1, -1, true, 0));
		OrderDialog o2 = order;
		// dayEndItem is read from the ticket so the combo receives the very item object it holds.
		SwingUtilities.invokeAndWait(() -> ((javax.swing.JComboBox) get(o2, "goodTillCombo")).setSelectedItem(get(o2, "dayEndItem")));
		Vector ids = client.getRows("C1001", "EURUSD");
		belowMarket(order);
		press(order, "addButton");
		assertTrue(waitFor(() -> client.getRows("C1001", "EURUSD").size() == ids.size() + 1));
		Vector now = client.getRows("C1001", "EURUSD");
		// Removing the old ids leaves the new order's number, whose goodTill must be 2 for day
		// end.
		now.removeAll(ids);
		assertEquals(2, client.accountWindows.orders.findOrder(Integer.parseInt((String) now.get(0))).goodTill);
		// deal lot and slippage
		OrderDealDialog2 deal = open(OrderDealDialog2.class, () -> client.placeOrderByType("C1001", "EURUSD", "B", 100000, -1, null, 0));
		SwingUtilities.invokeAndWait(() -> deal.tableModel.setValueAt("0", 0, 3));
		assertEquals("Invalid lot size.", errorOf(deal, null, null));
		// A comma-grouped amount is accepted, so the next error comes from the slippage of 5
		// alone.
		SwingUtilities.invokeAndWait(() -> deal.tableModel.setValueAt("100,000", 0, 3));
		SwingUtilities.invokeAndWait(() -> ((com.briveren.fxtrader.common.ui.DecimalSpinner) get(deal, "slippageSpinner")).setTextValue("5"));
		assertEquals("The slippage must be a multiple of 10.", errorOf(deal, null, null));
		press(deal, "closeButton");
		// liquidation by reference: no more than the position's amount
		if (positions("B").size() == 0) dealCreatesPosition();
		PositionSummary p = (PositionSummary) positions("B").get(0);
		// Passing the position's ticket and open rate opens a liquidation of that position; twice
		// its amount must be refused.
		OrderDealDialog2 liq = open(OrderDealDialog2.class, () -> client.placeOrderByType("C1001", "EURUSD", "S", p.amount, p.ticket, p.openRate, 0));
		SwingUtilities.invokeAndWait(() -> liq.tableModel.setValueAt(String.valueOf((long) p.amount * 2), 0, 3));
		assertEquals("Invalid lot size.", errorOf(liq, null, null));
		press(liq, "closeButton");
	}

	// a buy limit order at the ticket's own price (the nearest allowed): its number once it works
	private static int newBuyLimit() throws Exception
	{
		Vector ids = client.getRows("C1001", "EURUSD");
		OrderDialog ticket = open(OrderDialog.class, () -> client.placeOrder("C1001", "EURUSD", "B", -1, -1, true, 0));
		belowMarket(ticket);
		press(ticket, "addButton");
		assertTrue(waitFor(() -> client.getRows("C1001", "EURUSD").size() == ids.size() + 1));
		// Removing the earlier ids leaves only the new order's number.
		Vector now = client.getRows("C1001", "EURUSD");
		now.removeAll(ids);
		return Integer.parseInt((String) now.get(0));
	}

	// the ticket offers the nearest allowed price, which the market may pass before Add: 30 points lower
	private static void belowMarket(OrderDialog ticket) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			JTextComponent price = (JTextComponent) get(ticket, "priceField");
			// 0.0003 lower, for example 1.08500 to 1.08470, written with five decimals in US
			// format.
			price.setText(String.format(java.util.Locale.US, "%.5f", Double.parseDouble(price.getText()) - 0.0003));
		});
	}

	//---------------------------------------------
	// driving the modal tickets
	//---------------------------------------------
	// the open positions of C1001 in EURUSD on that side
	private static Vector positions(String side)
	{
		// Queries the state with the opposite letter: positions("B") asks for "S" and
		// positions("S") asks for "B".
		return client.accountWindows.getState().getPositionSummaries("C1001", "EURUSD", "B".equals(side) ? "S" : "B");
	}

	private static String pendingValue(int row, int column)
	{
		// Returns null when no pending window exists or it has no such row; the model is the
		// window's private tableModel.
		RequestPendingDialog d = client.orderWindows.pending;
		javax.swing.table.TableModel model = d == null ? null : (javax.swing.table.TableModel) get(d, "tableModel");
		return model == null || model.getRowCount() <= row ? null : String.valueOf(model.getValueAt(row, column));
	}

	// opens a ticket the way its menu item does (on the event thread; the ticket is modal) and waits until it has its prices
	private static <T extends JDialog> T open(Class<T> type, Runnable opener) throws Exception
	{
		// invokeLater returns at once; invokeAndWait would block here until the modal ticket
		// closed.
		SwingUtilities.invokeLater(opener);
		T dialog = type.cast(window(type));
		// window gives null if the dialog does not show within about 8 s, and this assert then
		// names the class.
		assertNotNull(type.getSimpleName() + " did not open", dialog);
		Thread.sleep(1500); // the next price push loads the ticket's prices
		if (dialog instanceof OrderDealDialog2) // a deal may fill 10 pips off the ticket's price: the walk moves on
			SwingUtilities.invokeAndWait(() -> ((DecimalSpinner) get(dialog, "slippageSpinner")).setTextValue("100"));
		return dialog;
	}

	private static Window window(Class<?> type) throws Exception
	{
		Window[] found = new Window[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing()) found[0] = w;
			return found[0] != null;
		});
		return found[0];
	}

	private static void press(Object dialog, String button) throws Exception
	{
		JButton b = (JButton) get(dialog, button);
		// invokeLater so a click that opens a modal box does not block the test thread; the 300 ms
		// sleep lets the click run first.
		SwingUtilities.invokeLater(() -> b.doClick());
		Thread.sleep(300);
	}

	// types the value into the field (if any), presses Add and returns the error shown (and closes it)
	private static String errorOf(JDialog ticket, String field, String value) throws Exception
	{
		if (field != null) SwingUtilities.invokeAndWait(() -> ((JTextComponent) get(ticket, field)).setText(value));
		press(ticket, "addButton");
		String[] text = new String[1];
		// Takes the message of the first showing JOptionPane dialog and disposes that dialog later
		// on the event thread; the assert fails if none shows within 8 s.
		assertTrue(waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
				{
					text[0] = String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
					SwingUtilities.invokeLater(() -> w.dispose());
					return true;
				}
			return false;
		}));
		// Gives the disposed box time to close before the next step.
		Thread.sleep(300);
		return text[0];
	}

	private static Object get(Object target, String name)
	{
		try
		{
			// Walks from the object's class up through its superclasses, so inherited private
			// fields are found; the most derived declaration of a name wins.
			for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
			{
				try
				{
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(target);
				}
				catch (NoSuchFieldException e) {}
			}
			// No class in the chain declares the name.
			throw new IllegalArgumentException(name);
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static boolean waitFor(Callable<Boolean> condition) throws Exception
	{
		// A fixed 8 s limit polled every 200 ms, with a final check after the deadline: about 40
		// checks in all.
		long end = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < end)
		{
			if (condition.call()) return true;
			Thread.sleep(200);
		}
		return condition.call();
	}
}
