package com.briveren.fxtrader.stub;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import com.briveren.fxtrader.common.message.KeyValueMessage;

/**
 * The directory server common/util/ServerSelector asks for the trading server's address, on the port it
 * fixes (15001): 11/1 {userid, ut, role} gets 11/1 {status=0, sip1, nsip1} back, both this machine's
 * loopback address, encrypted like the request; the 11/2 pings it times are read and dropped.
 */
class DirectoryServer implements Runnable
{
	static final int PORT = 15001;

	private final StandInServer server;
	private ServerSocket serverSocket;

	DirectoryServer(StandInServer server)
	{
		this.server = server;
	}

	void start() throws IOException
	{
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
		Thread thread = new Thread(this, "StandIn directory");
		thread.setDaemon(true);
		thread.start();
		server.log("Directory server listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + PORT);
	}

	void stop()
	{
		try
		{
			serverSocket.close();
		}
		catch (IOException e)
		{
		}
	}

	public void run()
	{
		while (!serverSocket.isClosed())
		{
			try
			{
				final Socket socket = serverSocket.accept();
				Thread thread = new Thread(new Runnable()
				{
					public void run()
					{
						serve(socket);
					}
				}, "StandIn directory client");
				thread.setDaemon(true);
				thread.start();
			}
			catch (IOException e)
			{
				if (!serverSocket.isClosed())
				{
					server.log("Directory server: " + e);
				}
			}
		}
	}

	private void serve(Socket socket)
	{
		try
		{
			Reader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			Writer out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			Frame frame;
			while ((frame = Frame.read(in)) != null)
			{
				KeyValueMessage request = frame.toMessage();
				if (frame.type == 11 && frame.subtype == 1)
				{
					String host = InetAddress.getLoopbackAddress().getHostAddress();
					KeyValueMessage reply = new KeyValueMessage(11, 1);
					reply.addField("status", "0");
					reply.addField("sip1", host);
					reply.addField("nsip1", host);
					out.write(reply.serialize(true));
					out.flush();
					server.log("Directory server: trading server " + host + " given to " + request.getField("userid"));
				}
				else if (frame.type != 11 || frame.subtype != 2)
				{
					server.log("Directory server: unknown message " + frame.type + "/" + frame.subtype);
				}
			}
		}
		catch (IOException e)
		{
		}
		catch (RuntimeException e)
		{
			server.log("Directory server: " + e);
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
