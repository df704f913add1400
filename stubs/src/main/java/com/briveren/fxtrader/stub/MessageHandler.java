package com.briveren.fxtrader.stub;

import com.briveren.fxtrader.common.message.KeyValueMessage;

/** Handles the messages of one message type that come in on a trading connection. */
interface MessageHandler
{
	void handle(ClientSession session, KeyValueMessage message);
}
