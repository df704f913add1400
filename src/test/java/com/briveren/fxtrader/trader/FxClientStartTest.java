package com.briveren.fxtrader.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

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
		server.setAnswerHeartbeats(true);
	}

	private FxClient newClient() throws Exception
	{
		File ini = File.createTempFile("fxclient", ".ini");
		ini.delete();
		ini.deleteOnExit();
		FxClient c = new FxClient(ini.getPath());
		c.setServerInfo("127.0.0.1", String.valueOf(port), "");
		c.directoryServers = null;
		return c;
	}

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
		client.heartbeatFailTime = 1;
		assertEquals(0, client.login("client1", "client1pw", 1));
		server.setAnswerHeartbeats(false);
		// one heartbeat every 20 s: the second one finds the first unanswered
		assertTrue(waitFor(50000, () -> client.reconnecting && !client.connected));
		server.setAnswerHeartbeats(true);
		assertTrue(waitFor(30000, () -> client.connected && !client.reconnecting));
	}
}
