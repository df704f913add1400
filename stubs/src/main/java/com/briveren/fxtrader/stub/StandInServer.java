/*
 * Stand-in for the dealing (trading) server, its directory server and its web endpoints, which can't be had.
 * It runs on this machine only (loopback) and does the real work on what it receives: it checks logins
 * against stubs/users.txt, hands out login authentication codes, keeps changed passwords, answers
 * heartbeats and pushes the server time. Later issues add prices, orders, accounts, news, chat and the
 * HTTP endpoints (getchartdata.asp, getNewsUpdate.asp, ...), each as one more handler.
 *
 * Start:  java -cp target/classes com.briveren.fxtrader.stub.StandInServer
 *             [--port N (default 15000, or -Dstandin.port; 0 = any free port)] [--users FILE]
 *             [--log FILE] [--no-directory] [--no-heartbeat-reply]
 * In a test: new StandInServer(0, false).start() returns the port; stop() ends it.
 *
 * Message codes. The code fixes the framing, the codec and the directory protocol; the rest were agreed
 * with FxClient and are written down here.
 *
 * Framing and codec: common.message.KeyValueMessage (frame = 0x13, type char, subtype char, length padded
 * to 7, body `key 0x11 value 0x12`...), encrypted body = RC4+deflate hex via Rc4Codec with
 * NumberUtil.getCipherKey(..). One TCP connection, frames back to back; both sides use UTF-8 Reader/Writer
 * on the socket (as ServerSelector does): type/subtype chars are < 0x80, and the body length in the header
 * counts chars, so the reader reads the 10-char header, then exactly that many chars.
 *
 * Session (type 1):
 * - 1/1 login request {userid, pwd, ut (login type int from LoginDialog.getLoginType()), authcode (when
 *   given), lang}
 *   reply 1/1 {status (0 = ok, else a SystemMessage number to show: 303 wrong user id or password, 316
 *   wrong or missing authentication code), on ok: ac (account code), gc (group code), name (display
 *   name), level ("1" dealer, "2" client, "3" AE, as the windows read TraderFrame.getUserLevel()), role,
 *   ccy, tradedate (yyyy-MM-dd), servertime (ms)}
 * - 1/2 logout (client -> server; the server closes the connection)
 * - 1/3 change password {oldpwd, newpwd}; reply 1/3 {status 0, 403 wrong old password or 402 empty new one}
 * - 1/4 request a login authentication code {userid, pwd, ut}; reply 1/4 {status 0 or 303}. The stand-in
 *   prints the code on its console and in its log (the sign-in service is not rebuilt); a login of a
 *   user marked as needing it must carry that authcode (one code, one login).
 * Heartbeat / time (type 8):
 * - 8/0 heartbeat from the client (encrypted, {clienttime}); the server answers 8/0 {servertime} (plain).
 * - 8/1 server time push every 60 s and right after login {servertime (ms), tradedate (yyyy-MM-dd)}.
 * Directory server (port 15001, fixed by the code): 11/1 {userid, ut, role} encrypted -> reply encrypted
 *   {status=0, sip1 = nsip1 = the trading host (127.0.0.1)}; 11/2 accepted silently.
 * Everything else (prices, accounts, orders, news, chat): later issues; a reply repeats its request's
 * type/subtype, pushes use the subtypes the handlers test.
 */
package com.briveren.fxtrader.stub;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import com.briveren.fxtrader.common.message.KeyValueMessage;

/** The stand-in trading server: accepts trading connections and hands each message to its type's handler. */
public class StandInServer implements Runnable
{
	public static final int DEFAULT_PORT = 15000;

	private final int requestedPort;
	private final boolean withDirectory;
	private final UserStore users;
	private final TimeService timeService = new TimeService(this);
	private final Map<Integer, MessageHandler> handlers = new HashMap<Integer, MessageHandler>();
	private final Object engineLock = new Object();
	private final PriceFeed prices;
	private final AccountBook accounts;
	private final OrderBook orders;
	private final List<ClientSession> sessions = new CopyOnWriteArrayList<ClientSession>();
	private PrintWriter logFile;
	private ServerSocket serverSocket;
	private DirectoryServer directory;
	private Timer timer;

	/** A stand-in with the default users file. */
	public StandInServer(int port, boolean withDirectory) throws IOException
	{
		this(port, withDirectory, null);
	}

	/** @param usersFile the users file, or null for the default (stubs/users.txt) */
	public StandInServer(int port, boolean withDirectory, String usersFile) throws IOException
	{
		this(port, withDirectory, usersFile, null, null);
	}

	/** @param contractsFile, accountsFile the data files, or null for the defaults (stubs/contracts.txt, stubs/accounts.txt) */
	public StandInServer(int port, boolean withDirectory, String usersFile, String contractsFile, String accountsFile) throws IOException
	{
		this.requestedPort = port;
		this.withDirectory = withDirectory;
		this.users = UserStore.load(usersFile);
		handlers.put(1, new SessionHandler(this, users));
		handlers.put(8, timeService);
		prices = new PriceFeed(this, contractsFile);
		accounts = new AccountBook(this, prices, accountsFile);
		orders = new OrderBook(this, prices, accounts);
		handlers.put(2, orders);
		handlers.put(4, orders);
		handlers.put(5, orders);
		handlers.put(6, prices);
	}

	/** Opens the ports and starts serving; returns the trading port. */
	public int start() throws IOException
	{
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort));
		if (withDirectory)
		{
			directory = new DirectoryServer(this);
			try
			{
				directory.start();
			}
			catch (IOException e)
			{
				serverSocket.close();
				throw e;
			}
		}
		new Thread(this, "StandIn trading").start();
		timer = new Timer("StandIn server time", true);
		timer.scheduleAtFixedRate(new TimerTask()
		{
			public void run()
			{
				timeService.pushToAll();
			}
		}, TimeService.PUSH_INTERVAL_MS, TimeService.PUSH_INTERVAL_MS);
		timer.scheduleAtFixedRate(new TimerTask()
		{
			public void run()
			{
				synchronized (engineLock)
				{
					prices.tick();
					prices.pushChanges();
					orders.onTick();
				}
			}
		}, 1000, 1000);
		log("Trading server listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + getPort());
		return getPort();
	}

	/** Closes the ports and every connection. */
	public void stop()
	{
		if (timer != null)
		{
			timer.cancel();
		}
		if (directory != null)
		{
			directory.stop();
		}
		try
		{
			if (serverSocket != null)
			{
				serverSocket.close();
			}
		}
		catch (IOException e)
		{
		}
		for (ClientSession session : sessions)
		{
			session.close();
		}
		log("Stopped");
		if (logFile != null)
		{
			logFile.close();
		}
	}

	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	/** With false, heartbeats (8/0) go unanswered, as when the connection to the dealing server is lost. */
	public void setAnswerHeartbeats(boolean answer)
	{
		timeService.setAnswerHeartbeats(answer);
		log(answer ? "Heartbeats are answered" : "Heartbeats are left unanswered");
	}

	/** The login authentication code last handed out to the user and not yet used, or null. */
	public String getAuthCode(String userId)
	{
		return users.getAuthCode(userId);
	}

	/** Also writes the log to this file (appending). */
	public void setLogFile(String path) throws IOException
	{
		logFile = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path, true), "UTF-8"), true);
	}

	public void run()
	{
		while (!serverSocket.isClosed())
		{
			try
			{
				Socket socket = serverSocket.accept();
				ClientSession session = new ClientSession(this, socket);
				sessions.add(session);
				log(session + ": connected");
				Thread thread = new Thread(session, "StandIn session " + session);
				thread.setDaemon(true);
				thread.start();
			}
			catch (IOException e)
			{
				if (!serverSocket.isClosed())
				{
					log("Trading server: " + e);
				}
			}
		}
	}

	/** Hands the message to its type's handler; before login only types 1 and 8 are served. */
	void dispatch(ClientSession session, KeyValueMessage message)
	{
		int type = message.getMsgType();
		MessageHandler handler = handlers.get(type);
		if (handler == null)
		{
			log(session + ": no handler for " + type + "/" + message.getMsgSubtype());
		}
		else if (!session.isLoggedIn() && type != 1 && type != 8)
		{
			log(session + ": " + type + "/" + message.getMsgSubtype() + " before login ignored");
		}
		else
		{
			try
			{
				handler.handle(session, message);
			}
			catch (RuntimeException e)
			{
				log(session + ": " + type + "/" + message.getMsgSubtype() + " failed: " + e);
			}
		}
	}

	/** Sends a session that just logged in the prices, accounts, positions, working orders and today's records. */
	void onLogin(ClientSession session)
	{
		synchronized (engineLock)
		{
			prices.sendSnapshot(session);
			accounts.sendSnapshot(session);
			orders.sendSnapshot(session);
		}
	}

	/** Held by whatever reads or changes prices, accounts or orders. */
	Object getEngineLock()
	{
		return engineLock;
	}

	TimeService getTimeService()
	{
		return timeService;
	}

	List<ClientSession> getSessions()
	{
		return sessions;
	}

	void removeSession(ClientSession session)
	{
		sessions.remove(session);
	}

	/** Writes a line to the console and, when set, to the log file. */
	synchronized void log(String text)
	{
		String line = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + text;
		System.out.println(line);
		if (logFile != null)
		{
			logFile.println(line);
		}
	}

	public static void main(String[] args) throws IOException
	{
		int port = Integer.getInteger("standin.port", DEFAULT_PORT).intValue();
		String usersFile = null;
		String contractsFile = null;
		String accountsFile = null;
		String logPath = null;
		boolean withDirectory = true;
		boolean answerHeartbeats = true;
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equals("--port") && i + 1 < args.length)
			{
				port = Integer.parseInt(args[++i]);
			}
			else if (args[i].equals("--users") && i + 1 < args.length)
			{
				usersFile = args[++i];
			}
			else if (args[i].equals("--contracts") && i + 1 < args.length)
			{
				contractsFile = args[++i];
			}
			else if (args[i].equals("--accounts") && i + 1 < args.length)
			{
				accountsFile = args[++i];
			}
			else if (args[i].equals("--log") && i + 1 < args.length)
			{
				logPath = args[++i];
			}
			else if (args[i].equals("--no-directory"))
			{
				withDirectory = false;
			}
			else if (args[i].equals("--no-heartbeat-reply"))
			{
				answerHeartbeats = false;
			}
			else
			{
				System.err.println("usage: StandInServer [--port N] [--users FILE] [--contracts FILE] [--accounts FILE] [--log FILE] [--no-directory] [--no-heartbeat-reply]");
				System.exit(2);
			}
		}

		StandInServer server = new StandInServer(port, withDirectory, usersFile, contractsFile, accountsFile);
		if (logPath != null)
		{
			server.setLogFile(logPath);
		}
		if (!answerHeartbeats)
		{
			server.setAnswerHeartbeats(false);
		}
		server.start();
	}
}
