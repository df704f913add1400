/*
 * Builds one order message with three fields, one of them empty, serializes it both plainly and
 * encrypted, and parses each body back to check that the same fields survive.
 */
package com.briveren.fxtrader.common.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyValueMessageTest
{
	private static KeyValueMessage order()
	{
		KeyValueMessage m = new KeyValueMessage(4, 1);
		m.addField("ac", "C1001");
		m.addField("contract", "EUR/USD");
		m.addField("comment", "");
		return m;
	}

	/**
	 * A frame is one marker char, then the type and the subtype as single chars, then the body
	 * length as padded decimal text in chars 3 to 9, then the body from offset 10. Only the body
	 * is handed to parse.
	 */
	private static void assertRoundTrip(String frame, boolean encrypted)
	{
		assertEquals(0x13, frame.charAt(0));
		assertEquals(4, frame.charAt(1));
		assertEquals(1, frame.charAt(2));
		String body = frame.substring(10);
		assertEquals(String.valueOf(body.length()), frame.substring(3, 10).trim());
		KeyValueMessage back = new KeyValueMessage();
		assertTrue(back.parse(body, false, encrypted));
		assertEquals("C1001", back.getField("ac"));
		assertEquals("EUR/USD", back.getField("contract"));
		assertEquals("", back.getField("comment"));
	}

	@Test
	public void plainFrameParsesBack()
	{
		String frame = order().serialize();
		assertTrue(frame.substring(10).contains("ac\u0011C1001\u0012"));
		assertRoundTrip(frame, false);
	}

	@Test
	public void encryptedFrameIsHexAndParsesBack()
	{
		String frame = order().serialize(true);
		assertTrue(frame.substring(10).matches("[0-9a-f]+"));
		assertRoundTrip(frame, true);
	}
}
