/*
 * Turns the main window's closing event into a shutdown request on the client; other window events
 * keep WindowAdapter's empty handlers.
 */
package com.briveren.fxtrader.trader;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Handler for application close window event
 */
class ClientWindowListener extends WindowAdapter
{
	final FxClient client;

	ClientWindowListener(FxClient client)
	{
		super();
		this.client = client;
	}

	public void windowClosing(WindowEvent e)
	{
		client.requestShutdown();
	}
}
