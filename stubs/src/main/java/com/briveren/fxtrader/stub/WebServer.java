package com.briveren.fxtrader.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.function.Function;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The stand-in's web endpoints (the program's [Web] URLs, http://localhost:15080 in the shipped Default.ini),
 * on the loopback address only. Each service registers its pages: server.web().register("/x.asp", query -> text).
 */
class WebServer
{
	private final StandInServer server;
	private final HttpServer http;

	WebServer(StandInServer server, int port) throws IOException
	{
		this.server = server;
		this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
	}

	/**
	 * Serves path (e.g. "/getNewsUpdate.asp"): the page gets the raw (undecoded) query string, "" when there is
	 * none, and returns the body, sent as text/html when it starts with "<", else as text/plain (UTF-8).
	 */
	void register(String path, final Function<String, String> page)
	{
		http.createContext(path, new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				URI uri = exchange.getRequestURI();
				String query = uri.getRawQuery();
				String text;
				int status = 200;
				try
				{
					text = page.apply(query == null ? "" : query);
				}
				catch (RuntimeException e)
				{
					text = "error " + e;
					status = 500;
				}
				server.log("Web " + exchange.getRequestMethod() + " " + uri + " -> " + status);
				byte[] body = text.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type",
						(text.startsWith("<") ? "text/html" : "text/plain") + "; charset=UTF-8");
				exchange.sendResponseHeaders(status, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
	}

	void start()
	{
		http.start();
		server.log("Web server listening on http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + getPort());
	}

	void stop()
	{
		http.stop(0);
	}

	int getPort()
	{
		return http.getAddress().getPort();
	}
}
