package com.briveren.fxtrader.common.util;

public interface MessageListener2 {
	public void onMessage(final String message);
}
