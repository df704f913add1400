/*
 * Background thread that tries to restore a lost server connection by reading and writing flags on
 * the shared client object. Constructing it marks the watchdog as running and starts the thread at
 * once; run clears that flag when it ends. After a random start delay it makes up to ten reconnect
 * attempts, each followed by a fixed wait. It leaves its loop at the next check once the client is
 * connected, suspended, out of retries or closing, or when interrupted.
 */
package com.briveren.fxtrader.trader;

import com.briveren.fxtrader.common.util.MessageResolver;

/**
 * This thread deals with reconnection to the server
 */
public class ConnectionWatchdog extends Thread
{
	final FxClient client;
	private int retries; // number of retries before giving up

	public ConnectionWatchdog(FxClient client)
	{
		super();
		this.client = client;
		client.watchdogRunning = true;
		retries = 10;
		start();
	}

	public void run()
	{
		int waitSecs;
		int secs;
		MessageDialogThread messageDialogThread;
		boolean reconnectFailed;

		// wait a random 1 to 15 seconds first
		try
		{
			waitSecs = 1 + (int) (Math.random() * 15);
			while (!client.closing && !client.connected && !client.reconnectSuspended && waitSecs > 0)
			{
				Thread.sleep(1000);
				waitSecs--;
			}
		}
		catch (InterruptedException ex)
		{}

		// connection watch dog loop
		while (!client.closing)
		{
			try
			{
				// An abort zeroes the retry budget, so the next check leaves the loop and clears
				// the reconnecting state.
				if (client.reconnectAborted)
					retries = 0;

				if (!client.connected && !client.reconnectSuspended && retries > 0)
				{
					reconnectFailed = false;
					sleep(500);

					if (!client.connected && !client.reconnectSuspended && !client.reconnectAborted)
					{
						client.logMessage(MessageResolver.getLocalizedMessage("206") + "...", true);

						if (client.delayReconnect)
						{
							messageDialogThread = new MessageDialogThread(client, MessageResolver.getLocalizedMessage("212"), 3); // message dialog
							waitSecs = 1 + (int) (Math.random() * 45);
							while (!client.closing && waitSecs > 0)
							{
								try
								{
									Thread.sleep(1000);
								}
								catch (InterruptedException ex)
								{}
								waitSecs--;
							}
							messageDialogThread.closeDialog();
							messageDialogThread = null;
						}

						// reconnect to server
						if (!client.reconnect())
						{
							reconnectFailed = true;
							client.closeConnection();
							client.logMessage(MessageResolver.getLocalizedMessage("207") + "...", true);
						}
						retries--;

						// wait up to 20 seconds for the connection
						secs = 20;
						// Each attempt costs at least 0.5 + 20 seconds, so ten failures take about
						// 205 seconds before giving up; this wait ends early only on closing.
						while (secs > 0 && !client.closing)
						{
							secs--;
							sleep(1000);
						}

						if (!client.closing && !client.connected && !reconnectFailed)
						{
							client.closeConnection();
							client.logMessage(MessageResolver.getLocalizedMessage("207") + "...", true);
						}
					}
				}
				else
				{
					if (retries <= 0)
						client.setReconnecting(false);
					break;
				}
			}
			catch (InterruptedException ex1)
			{
				break;
			}
		}
		client.watchdogRunning = false;
	}
}
