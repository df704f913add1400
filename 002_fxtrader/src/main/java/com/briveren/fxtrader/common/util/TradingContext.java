/*
 * Callback that takes one message text from its caller.
 */
package com.briveren.fxtrader.common.util;

public interface TradingContext {
	public void onMessage(final String message);
}
