/*
 * Checks news and dealer chat with two FxClient sessions, client1 and dealer1. Both log in once
 * for the class against one StandInServer and are used by every test but
 * aChatWaitsForADealerUntilAborted, which runs its own server and sessions. Each session gets an
 * ini that newClient writes with the server's port and a news URL. Windows are driven by calling
 * Swing methods on the event thread through onEdt, and waitFor evaluates its conditions there too,
 * so component reads see a settled state. Because the sessions are shared, a test can find what
 * another left behind, such as a dealer chat window still showing an ended chat.
 */
package com.briveren.fxtrader.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.briveren.fxtrader.common.util.NewsPoller;
import com.briveren.fxtrader.stub.StandInServer;

/** News and dealer chat between a client and a dealer session of the program, against the stand-in. */
public class NewsChatTest
{
	private static StandInServer server;
	private static FxClient client;
	private static FxClient dealer;

	@BeforeClass
	public static void start() throws Exception
	{
		// Port 0: the server picks a free port, which newClient reads back through getPort.
		server = new StandInServer(0, false);
		server.start();
		// no web news for the two sessions: what they show came from the trading server
		client = newClient("");
		assertEquals(0, client.login("client1", "client1pw", 1));
		dealer = newClient("");
		// requestAuthKey makes the server record a code for dealer1, read back with getAuthCode
		// once it exists and passed to login.
		dealer.requestAuthKey("dealer1", "dealer1pw", 1);
		assertTrue(waitFor(5000, () -> server.getAuthCode("dealer1") != null));
		assertEquals(0, dealer.login("dealer1", "dealer1pw", 1, server.getAuthCode("dealer1")));
	}

	@AfterClass
	public static void stop()
	{
		// Both sessions are shut down before the server they talk to stops.
		client.shutdown();
		dealer.shutdown();
		server.stop();
	}

	private static FxClient newClient(String newsUrl) throws Exception
	{
		return newClient(server, newsUrl);
	}

	private static FxClient newClient(StandInServer server, String newsUrl) throws Exception
	{
		File ini = File.createTempFile("newschat", ".ini");
		ini.deleteOnExit();
		FileWriter out = new FileWriter(ini);
		// Host and port come from the written [Server] section instead of setServerInfo; start
		// passes an empty newsUrl, and storyPosted passes the server's web port for its reader.
		out.write("[Server]\nhost=127.0.0.1\nport=" + server.getPort() + "\n\n[Web]\nnewsUrl=" + newsUrl + "\n\n[Settings]\nlanguage=0\n");
		out.close();
		FxClient c = new FxClient(ini.getPath());
		c.directoryServers = null;
		return c;
	}

	/**
	 * Each check runs on the event thread through invokeAndWait; an exception from the condition
	 * counts as false and polling goes on every 100 ms. Past the deadline it returns false without
	 * a final check.
	 */
	private static boolean waitFor(long millis, Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
		{
			final boolean[] ok = new boolean[1];
			SwingUtilities.invokeAndWait(() -> { try { ok[0] = condition.call(); } catch (Exception e) { ok[0] = false; } });
			if (ok[0]) return true;
			Thread.sleep(100);
		}
		return false;
	}

	private static Component find(Container parent, Class<?> type, String text)
	{
		for (Component c : parent.getComponents())
		{
			// With text null any instance matches; with text given, the match is cast to
			// AbstractButton and compared by label, so text is only given for button types. The
			// first depth-first match wins.
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return c;
			if (c instanceof Container)
			{
				Component found = find((Container) c, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The row of the news list whose message is text, or -1. */
	private static int newsRow(FxClient c, String text)
	{
		// Returns -1 until the news frame exists; the message is compared with column 2 of the
		// first JTable found in it.
		if (c.newsChat.newsFrame == null) return -1;
		JTable table = (JTable) find(c.newsChat.newsFrame, JTable.class, null);
		for (int i = 0; table != null && i < table.getModel().getRowCount(); i++)
		{
			if (text.equals(table.getModel().getValueAt(i, 2))) return i;
		}
		return -1;
	}

	private static void onEdt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	private static void type(ChatWindow w, String text) throws Exception
	{
		for (char ch : text.toCharArray())
		{
			// Each character goes straight to keyTyped as its own KEY_TYPED event, so the window
			// handles it as typing; the chat test relies on this to see typed text on the other
			// side before Send.
			onEdt(() -> w.keyTyped(new KeyEvent(w.chatPane, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch)));
		}
	}

	@Test
	public void storyPostedByTheDealerReachesTheClientsList() throws Exception
	{
		assertTrue(waitFor(5000, () -> dealer.newsChat.newsFrame != null && client.newsChat.newsFrame != null));
		// nanoTime makes the story unique, so newsRow cannot match a row left by an earlier run.
		final String story = "Rates unchanged " + System.nanoTime();
		// Add, the text and Send run in one event-thread task, so Send sees the text just set.
		onEdt(() -> {
			((AbstractButton) find(dealer.newsChat.newsFrame, AbstractButton.class, "Add")).doClick();
			((JTextArea) find(dealer.newsChat.newsFrame, JTextArea.class, null)).setText(story);
			((AbstractButton) find(dealer.newsChat.newsFrame, AbstractButton.class, "Send")).doClick();
		});
		assertTrue(waitFor(5000, () -> newsRow(client, story) >= 0));
		// the dealer's answer (2/42 done) shows in a message box
		assertTrue(waitFor(5000, () -> {
			// Disposes the first showing JDialog found; the wait only proves that one appeared.
			for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) { w.dispose(); return true; }
			return false;
		}));

		// the web news the poller reads has it too
		FxClient reader = newClient("http://127.0.0.1:" + server.getWebPort());
		// The reader never logs in, so a story in its list came through the poller from the
		// server's web port; setEnabled is called before start.
		NewsPoller poller = new NewsPoller(reader, 1);
		poller.setEnabled(true);
		poller.start();
		assertTrue(waitFor(5000, () -> newsRow(reader, story) >= 0));
		// Stopped here, because the reader is not part of the class-level cleanup.
		poller.setEnabled(false);
		reader.shutdown();
	}

	@Test
	public void chatGoesToTheDealerAndIntoTheLogOfTheDay() throws Exception
	{
		onEdt(() -> client.newsChat.openChat());
		final ChatWindow cw = client.newsChat.chatWindow;
		assertEquals(1, cw.state);
		type(cw, "price of eurusd?");
		onEdt(() -> cw.sendButton.doClick());

		// a dealer is logged in: the chat opens in the dealer's window, whose turn it is
		assertTrue(waitFor(5000, () -> cw.isState(4) && dealer.newsChat.chatWindow != null && dealer.newsChat.chatWindow.isState(6)));
		final ChatWindow dw = dealer.newsChat.chatWindow;
		// The dealer sees client1's text upper-cased after Trader_client1>, the same form the log
		// checks below expect.
		assertTrue(dw.chatPane.getText().contains("Trader_client1>PRICE OF EURUSD?"));
		type(dw, "1.0850");
		onEdt(() -> dw.sendButton.doClick());
		assertTrue(waitFor(5000, () -> cw.isState(6) && dw.isState(4)));
		assertTrue(cw.chatPane.getText().contains("Dealer_dealer1>1.0850"));

		// the client types; the dealer interrupts and gets the turn back
		type(cw, "thanks");
		// Only typed, not sent: the dealer must already show THANKS while the client holds the
		// turn.
		assertTrue(waitFor(5000, () -> dw.isState(5) && dw.chatPane.getText().contains("THANKS")));
		onEdt(() -> dw.interruptButton.doClick());
		assertTrue(waitFor(5000, () -> dw.isState(6) && cw.isState(4)));
		assertTrue(cw.chatPane.getText().contains("<<INTERRUPTED>>"));

		// the client ends it: the dealer's window shows the end
		onEdt(() -> cw.endButton.doClick());
		assertTrue(waitFor(5000, () -> dw.isState(7) && dw.chatPane.getText().contains("TERMINATED BY CLIENT")));

		// both logs of the day hold the chat
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (final FxClient c : new FxClient[] {client, dealer})
		{
			onEdt(() -> {
				ChatLogPanel log = c.newsChat.getChatLogPanel();
				log.setVisible(true);
				assertEquals(today, log.dateList.elementAt(0));
				// The wait below then requires dateCombo to be enabled and all three chat lines to
				// be in the panel's pane.
				log.dateCombo.setSelectedIndex(1);
			});
			assertTrue(waitFor(5000, () -> c.newsChat.chatLogPanel.dateCombo.isEnabled()
					&& c.newsChat.chatLogPanel.chatPane.getText().contains("Trader_client1>PRICE OF EURUSD?")
					&& c.newsChat.chatLogPanel.chatPane.getText().contains("Dealer_dealer1>1.0850")
					&& c.newsChat.chatLogPanel.chatPane.getText().contains("THANKS <<INTERRUPTED>>")));
		}

		// Find selects the next match of a word, whatever its case
		onEdt(() -> {
			ChatLogPanel log = client.newsChat.chatLogPanel;
			log.findButton.doClick();
			// Lower-case search text must select the upper-cased EURUSD in the log.
			log.findDialog.searchField.setText("eurusd");
			log.findDialog.findButton.doClick();
			assertEquals("EURUSD", log.chatPane.getSelectedText());
			log.findDialog.dispose();
		});
	}

	@Test
	public void aChatWaitsForADealerUntilAborted() throws Exception
	{
		// A server of its own, where no dealer is logged in when the chat is sent.
		StandInServer noDealer = new StandInServer(0, false);
		noDealer.start();
		FxClient c = newClient(noDealer, "");
		FxClient d = newClient(noDealer, "");
		try
		{
			assertEquals(0, c.login("client1", "client1pw", 1));
			onEdt(() -> c.newsChat.openChat());
			ChatWindow cw = c.newsChat.chatWindow;
			type(cw, "hello");
			onEdt(() -> cw.sendButton.doClick());
			assertTrue(waitFor(5000, () -> cw.isState(3)));
			// in state 3 the Send button aborts
			onEdt(() -> cw.sendButton.doClick());
			// Checked at once after the click's event-thread task returns, with no wait.
			assertTrue(cw.isState(7));
			// a dealer who logs in now gets no chat
			d.requestAuthKey("dealer1", "dealer1pw", 1);
			assertTrue(waitFor(5000, () -> noDealer.getAuthCode("dealer1") != null));
			assertEquals(0, d.login("dealer1", "dealer1pw", 1, noDealer.getAuthCode("dealer1")));
			// The half second gives the server time to hand over the chat if it still would; the
			// check after it requires that the dealer has no chat window.
			Thread.sleep(500);
			assertTrue(waitFor(1000, () -> d.newsChat.chatWindow == null));
		}
		finally
		{
			c.shutdown();
			d.shutdown();
			noDealer.stop();
		}
	}

	@Test
	public void dealersAnswerChatsButCannotStartOne() throws Exception
	{
		assertTrue(client.isChatEnabled());
		onEdt(() -> dealer.newsChat.openChat());
		ChatWindow dw = dealer.newsChat.chatWindow;
		// a window still showing the last chat keeps it until cleared
		assertTrue(dw.isState(11) || dw.isState(7));
		// Send on an ended window clears it, after which the dealer's window must be in state 11.
		if (dw.isState(7)) onEdt(() -> dw.sendButton.doClick());
		assertTrue(dw.isState(11));
	}
}
