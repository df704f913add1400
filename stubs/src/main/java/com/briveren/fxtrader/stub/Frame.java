package com.briveren.fxtrader.stub;

import java.io.IOException;
import java.io.Reader;

import com.briveren.fxtrader.common.message.KeyValueMessage;

/**
 * One frame as KeyValueMessage writes it: 0x13, type char, subtype char, the body length in chars padded
 * with spaces to 7, then the body.
 */
final class Frame
{
	final int type;
	final int subtype;
	final String body;

	private Frame(int type, int subtype, String body)
	{
		this.type = type;
		this.subtype = subtype;
		this.body = body;
	}

	/** Reads the next frame; null at the end of the stream. */
	static Frame read(Reader in) throws IOException
	{
		int c;
		do
		{
			c = in.read();
			if (c < 0)
			{
				return null;
			}
		}
		while (c != 0x13);

		char[] header = readChars(in, 9);
		if (header == null)
		{
			return null;
		}
		int length = Integer.parseInt(new String(header, 2, 7).trim());
		char[] body = readChars(in, length);
		if (body == null)
		{
			return null;
		}
		return new Frame(header[0], header[1], new String(body));
	}

	private static char[] readChars(Reader in, int count) throws IOException
	{
		char[] buf = new char[count];
		int done = 0;
		while (done < count)
		{
			int n = in.read(buf, done, count - done);
			if (n < 0)
			{
				return null;
			}
			done += n;
		}
		return buf;
	}

	/** Bodies the client encrypts: the heartbeat 8/0 and the directory messages 11/x. */
	static boolean isEncrypted(int type, int subtype)
	{
		return (type == 8 && subtype == 0) || type == 11;
	}

	/** The frame as a message, its body decrypted where the client encrypts it. */
	KeyValueMessage toMessage()
	{
		KeyValueMessage message = new KeyValueMessage(type, subtype);
		if (body.length() > 0)
		{
			message.parse(body, false, isEncrypted(type, subtype));
		}
		return message;
	}
}
