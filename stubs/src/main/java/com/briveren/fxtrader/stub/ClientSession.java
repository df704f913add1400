package com.briveren.fxtrader.stub;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;

import com.briveren.fxtrader.common.message.KeyValueMessage;

/** One trading connection: reads its frames, hands each message to the server, and sends the replies. */
class ClientSession implements Runnable
{
	private final StandInServer server;
	private final Socket socket;
	private final Reader in;
	private final Writer out;
	private final String name;
	private volatile UserStore.User user;
	private volatile boolean closed;

	ClientSession(StandInServer server, Socket socket) throws IOException
	{
		this.server = server;
		this.socket = socket;
		this.in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		this.out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
		this.name = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
	}

	public void run()
	{
		try
		{
			Frame frame;
			while (!closed && (frame = Frame.read(in)) != null)
			{
				KeyValueMessage message;
				try
				{
					message = frame.toMessage();
				}
				catch (RuntimeException e)
				{
					server.log(this + ": cannot read " + frame.type + "/" + frame.subtype + ": " + e);
					continue;
				}
				server.dispatch(this, message);
			}
		}
		catch (IOException e)
		{
			if (!closed)
			{
				server.log(this + ": " + e);
			}
		}
		finally
		{
			close();
		}
	}

	/** Sends the message with a plain body. */
	void send(KeyValueMessage message)
	{
		String frame = message.serialize();
		synchronized (out)
		{
			try
			{
				out.write(frame);
				out.flush();
			}
			catch (IOException e)
			{
				server.log(this + ": send failed: " + e);
				close();
			}
		}
	}

	UserStore.User getUser()
	{
		return user;
	}

	void setUser(UserStore.User user)
	{
		this.user = user;
	}

	boolean isLoggedIn()
	{
		return user != null;
	}

	synchronized void close()
	{
		if (closed)
		{
			return;
		}
		closed = true;
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
		}
		server.removeSession(this);
		server.log(this + ": closed");
	}

	public String toString()
	{
		return user == null ? name : name + " (" + user.userId + ")";
	}
}
