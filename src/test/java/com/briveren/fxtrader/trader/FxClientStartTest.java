/*
 * Checks how FxClient starts up against a StandInServer that the class starts on port 0 and that
 * most tests share. The checks cover login and the main window, a refused password, reconnecting
 * after unanswered heartbeats, a refused re-login, and proxy settings kept in the ini file. Each
 * test builds its client through newClient, which gives it a fresh ini path and points it at the
 * shared server's port; stopClient shuts that client down afterwards. Conditions are polled with
 * waitFor because the clock, heartbeats and reconnects run on the client's own threads. Modal
 * dialogs are opened from a second thread or through invokeLater so they never block the test
 * thread.
 */
package com.briveren.fxtrader.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.briveren.fxtrader.common.ui.ProxySettingsDialog;
import com.briveren.fxtrader.common.util.IniFile;
import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.stub.StandInServer;

/** The start: FxClient against the stand-in server on a free loopback port. */
public class FxClientStartTest
{
	private static StandInServer server;
	private static int port;
	private FxClient client;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Port 0 lets the server bind any free port; start returns the one it bound, which
		// newClient hands to every client.
		server = new StandInServer(0, false);
		port = server.start();
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop();
	}

	@After
	public void stopClient()
	{
		if (client != null) client.shutdown();
		// Restored after every test, because unansweredHeartbeatsLeadToReconnect turns answering
		// off and the server is shared with the tests that follow.
		server.setAnswerHeartbeats(true);
	}

	private static String newIni() throws Exception
	{
		File ini = File.createTempFile("fxclient", ".ini");
		// Only the unique name is kept: deleting the empty file makes each client start with no
		// ini of its own, and deleteOnExit removes whatever the client writes there when the JVM
		// ends.
		ini.delete();
		ini.deleteOnExit();
		return ini.getPath();
	}

	private FxClient newClient() throws Exception
	{
		return newClient(newIni());
	}

	private FxClient newClient(String ini) throws Exception
	{
		FxClient c = new FxClient(ini);
		c.setServerInfo("127.0.0.1", String.valueOf(port), "");
		c.directoryServers = null;
		return c;
	}

	/**
	 * Polls every 200 ms until millis have passed, then checks once more so a condition that turns
	 * true at the deadline still counts; waitFor(3000, ...) makes about 15 checks plus that last
	 * one.
	 */
	private static boolean waitFor(long millis, java.util.concurrent.Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
		{
			if (condition.call()) return true;
			Thread.sleep(200);
		}
		return condition.call();
	}

	@Test
	public void loginShowsMainWindowWithServerTime() throws Exception
	{
		client = newClient();
		assertEquals(0, client.login("client1", "client1pw", 1));
		client.showMainWindow();
		assertTrue(client.isVisible());
		assertTrue(client.connected);
		assertEquals("C1001", client.getAccountCode());
		assertTrue(waitFor(3000, () -> client.serverTimeLabel.getText().startsWith("S.Time: ")
				&& !client.serverTimeLabel.getText().contains("N/A")));
		// One filled time label proves only one update; taking lastUpdateTime now and waiting for
		// a larger value shows that updates keep arriving.
		long time = client.lastUpdateTime;
		assertTrue(waitFor(3000, () -> client.lastUpdateTime > time));
		assertFalse(client.tradeDateLabel.getText().contains("N/A"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception
	{
		client = newClient();
		assertEquals(303, client.login("client1", "wrong", 1));
		assertFalse(client.connected);
	}

	@Test
	public void unansweredHeartbeatsLeadToReconnect() throws Exception
	{
		client = newClient();
		// Set before login so the session that login opens already uses it.
		client.heartbeatFailTime = 1;
		assertEquals(0, client.login("client1", "client1pw", 1));
		server.setAnswerHeartbeats(false);
		// one heartbeat every 20 s: the second one finds the first unanswered
		assertTrue(waitFor(50000, () -> client.reconnecting && !client.connected));
		server.setAnswerHeartbeats(true);
		// Once answers come again, the same client must reconnect on its own, with no new login
		// call.
		assertTrue(waitFor(30000, () -> client.connected && !client.reconnecting));
	}

	@Test
	public void refusedReloginShowsItsMessageAndStopsTheRetries() throws Exception
	{
		// dealer1 logs in with a one-time code; the restarted stand-in knows no code, so the re-login is refused
		StandInServer first = new StandInServer(0, false);
		// A server of its own, so stopping it leaves the shared one running for the other tests.
		int firstPort = first.start();
		client = newClient();
		client.setServerInfo("127.0.0.1", String.valueOf(firstPort), "");
		// requestAuthKey makes the server record a code for dealer1; the test reads it back with
		// getAuthCode and hands it to login.
		client.requestAuthKey("dealer1", "dealer1pw", 1);
		assertTrue(waitFor(5000, () -> first.getAuthCode("dealer1") != null));
		assertEquals(0, client.login("dealer1", "dealer1pw", 1, first.getAuthCode("dealer1")));
		first.stop();
		System.setProperty("standin.webport", "0");
		// Bound to the same port, so the client's reconnect attempts reach this new server, which
		// holds no code for dealer1.
		StandInServer restarted = new StandInServer(firstPort, false);
		try
		{
			restarted.start();
			String text = MessageResolver.getLocalizedMessage("316");
			assertTrue(waitFor(40000, () -> client.reconnectAborted && messageShown(text)));
			// The refusal must also stop the watchdog and the reconnect loop, and leave the title
			// marked disconnected.
			assertTrue(waitFor(30000, () -> !client.watchdogRunning && !client.reconnecting));
			assertFalse(client.connected);
			assertTrue(client.getTitle().endsWith("(DISCONNECTED)"));
		}
		finally
		{
			restarted.stop();
			// Cleared in finally so the property does not reach servers started later in the same
			// JVM.
			System.clearProperty("standin.webport");
		}
	}

	/**
	 * Looks for a showing JDialog whose first content component is a JOptionPane with exactly this
	 * message, the layout JOptionPane uses for its own message dialogs.
	 */
	private static boolean messageShown(String text)
	{
		for (Window w : Window.getWindows())
		{
			if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0)
			{
				Component c = ((JDialog) w).getContentPane().getComponent(0);
				if (c instanceof JOptionPane && text.equals(((JOptionPane) c).getMessage())) return true;
			}
		}
		return false;
	}

	@Test
	public void proxySettingsAreKeptAndUsedFromTheFirstConnection() throws Exception
	{
		int deadPort;
		// Binding port 0 and closing the socket at once gives a local port where nothing listens
		// for the rest of the test.
		try (ServerSocket s = new ServerSocket(0))
		{
			deadPort = s.getLocalPort();
		}
		String ini = newIni();
		client = newClient(ini);
		// Service > Proxy Settings: a port that is not a number is refused, and Escape then leaves the settings as they were
		Thread opener = new Thread(() -> client.proxySettings());
		opener.start();
		ProxySettingsDialog refused = proxyDialog();
		Container refusedPane = refused.getContentPane();
		SwingUtilities.invokeAndWait(() -> {
			components(refusedPane, JCheckBox.class).get(0).doClick();
			components(refusedPane, JTextField.class).get(0).setText("127.0.0.1");
			components(refusedPane, JTextField.class).get(1).setText("x");
		});
		// invokeLater rather than invokeAndWait, because onOk opens a modal error box that would
		// keep invokeAndWait from returning.
		SwingUtilities.invokeLater(() -> refused.onOk());
		String text = MessageResolver.getLocalizedMessage("903");
		assertTrue(waitFor(5000, () -> messageShown(text)));
		// The error box is closed first; Escape on the proxy dialog must then close it without
		// saving the refused values.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w != refused && w instanceof JDialog && w.isShowing()) w.dispose();
			refused.keyPressed(new KeyEvent(refused, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
		});
		opener.join(10000);
		assertEquals("0", new IniFile().getValue("Proxy", "useProxy", "", ini));

		// a proxy on this machine where nothing listens
		opener = new Thread(() -> client.proxySettings());
		opener.start();
		ProxySettingsDialog shown = proxyDialog();
		Container pane = shown.getContentPane();
		SwingUtilities.invokeAndWait(() -> {
			components(pane, JCheckBox.class).get(0).doClick();
			components(pane, JTextField.class).get(0).setText("127.0.0.1");
			components(pane, JTextField.class).get(1).setText(String.valueOf(deadPort));
			// A numeric port raises no box, so onOk can run inside invokeAndWait.
			shown.onOk();
		});
		opener.join(10000);
		assertEquals("1", new IniFile().getValue("Proxy", "useProxy", "", ini));
		assertEquals(String.valueOf(deadPort), new IniFile().getValue("Proxy", "port", "", ini));

		// the next start reads them: its first connection goes through the proxy, where nothing answers
		client.shutdown();
		// A new client on the same ini reads the saved proxy; login returns -1 because its first
		// connection goes to the dead port.
		client = newClient(ini);
		assertEquals(-1, client.login("client1", "client1pw", 1));
	}

	private static ProxySettingsDialog proxyDialog() throws Exception
	{
		// Up to 50 polls 200 ms apart, about 10 s; returns null if no ProxySettingsDialog shows by
		// then.
		for (int i = 0; i < 50; i++)
		{
			Thread.sleep(200);
			for (Window w : Window.getWindows())
				if (w instanceof ProxySettingsDialog && w.isShowing()) return (ProxySettingsDialog) w;
		}
		return null;
	}

	/**
	 * Collects matches depth first in getComponents order, so get(0) and get(1) on the text fields
	 * follow the dialog's layout order: host first, then port, as the test uses them.
	 */
	private static <T> List<T> components(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(components((Container) child, type));
		}
		return found;
	}
}
