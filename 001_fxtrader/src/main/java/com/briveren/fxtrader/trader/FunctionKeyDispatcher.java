package com.briveren.fxtrader.trader;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

/**
 * Dispatcher of key-down event for function key support
 */
class FunctionKeyDispatcher implements KeyEventDispatcher
{
	final FxClient client;

	FunctionKeyDispatcher(FxClient client)
	{
		this.client = client;
	}

	public boolean dispatchKeyEvent(KeyEvent e)
	{
		if (e.getID() == KeyEvent.KEY_PRESSED)
		{
			// Capture the function key, and pass to FX client
			KeyEvent fx = e;
			int keyCode = fx.getKeyCode();
			if (keyCode >= KeyEvent.VK_F1 && keyCode <= KeyEvent.VK_F12)
				client.keyPressed(fx);
		}
	  return false;
  }
}
