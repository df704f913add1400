/*
 * Stand-in for the dealing (trading) server, its directory server and its web endpoints, which can't be had.
 * It runs on this machine only (loopback) and does the real work on what it receives: it checks logins
 * against stubs/users.txt, hands out login authentication codes, keeps changed passwords, answers
 * heartbeats and pushes the server time; it moves the prices of stubs/contracts.txt, fills deals and orders
 * into the positions, working orders and balances of stubs/accounts.txt and answers the history queries from
 * what it recorded; it stores news, relays dealer chat and keeps its logs, and serves the web endpoints
 * (getchartdata.asp, getNewsUpdate.asp, getNews.asp, webchart.asp, pgstatement.asp) from the same data.
 *
 * Start:  java -cp target/classes com.briveren.fxtrader.stub.StandInServer
 *             [--port N (default 15000, or -Dstandin.port; 0 = any free port)] [--users FILE]
 *             [--contracts FILE (default stubs/contracts.txt)] [--accounts FILE (default stubs/accounts.txt)]
 *             [--log FILE] [--no-directory] [--no-heartbeat-reply]
 * In a test: new StandInServer(0, false).start() returns the port; stop() ends it. The web endpoints listen on
 * port 15080 (-Dstandin.webport), on a free port when the trading port is 0 (getWebPort()).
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
 * Prices, accounts, orders and deals (H8). Pushes go only to logged-in sessions; account data only to the
 * sessions that may see the account (a client user: its own account; AE and dealer users: all accounts).
 * Item fields carry the item index i = 1..noitem (NOC for accounts); _is 2 = add/update, 3 = delete; status 4 =
 * full snapshot (clear first), 2 = changes. Right after the login reply (1/1) and 8/1 the server sends, in this
 * order: 6/1, 7/1, 7/9 (status 4), 9/1 (status 4), 2/10, 2/11 (rettype 5), 2/32 (rettype 3) (status 4: today's records).
 * Prices (type 6):
 * - 6/1 push every second with the contracts that changed {status, noitem; mkt, _is, dp, adp (pip decimals),
 *   bid, ask, hi, low (the day's bid high/low), ti (time of the last tick), dq (trade date), bsd=0 (buy at the
 *   ask, sell at the bid), ratevari (spread in points), sta (1 tradable/0), cat=FX, name (display name), cs
 *   (contract size), op (min. order distance, points), bc/cc (base/counter currency), bint=aint=0.0, view=1,
 *   trade (1 tradable/0), tsmax/tsmin (trailing stop max/min points), ename/tcname/scname/japname (name), ipl=lsi=0,
 *   eb/ea (quote id SYM:seq:B|A), sup=1, ma=hs=ls=tu=0, bdq/cdq (trade date), bbid/bask (USD per base ccy, bid/ask),
 *   crate (USD per counter ccy), mrate (net margin per lot)} - PriceIndicator.updateContracts. Every item carries
 *   all fields (a new contract needs them all).
 * - 6/5 contract setting, dealer (level 1) -> server {mkt, code = ContractSettingDialog.getResultCode() (3/4
 *   tradable yes/no, 5 auto deal [value = max lot, -1 none], 6 no auto deal, 7/8 set the day's high/low bid to
 *   value, 9/10 allow/refuse new orders, 11/12 spread in points, -1 = back to the file's), value =
 *   getLimitValue(), all = isApplyToAll() 1/0}; reply 6/5 {status 0 or 928, mkt, code}; the change is pushed in
 *   6/1 at once. Not tradable: deals, orders, executions refused (926), working orders do not fill. No auto deal
 *   (or more lots than the max lot): market deals are re-quoted, crossed working orders are alerted, not filled.
 * Accounts and positions (type 7, TradingStateManager.dispatchMessage):
 * - 7/1 accounts {status, NOC; _is, ac, gc, hier, ae, sc (currency), bl (balance), pe (= bl), cl=0, net=2
 *   (margin mode: per contract net lots x np + hedged lots x hp), type=0, mcu (margin ccy), npm/hpm (mean
 *   per-lot margins), famalert/famcall/famcut (%), alk (1: auto cut-loss below famcut), pbl (realised P/L since start), sbl/lastbl (start
 *   of day balance), daypl (today's realised P/L), fser=1.0, sref, blc=0, lock (1 locked), eq/im (the
 *   server's equity and margin at the time)}; pushed on every change of the account.
 * - 7/9 open positions {status, noitem; _is (2, 3 = closed), ono (deal number), ac, gc, ic (contract), b/s,
 *   ed (opened yyyy-MM-dd HH:mm:ss), dp, ep (open price), ir=0, qty (amount), vd (value date), com=in=0.00, cs,
 *   ti (who dealt: user id or AUTO), np/hp (net/hedged margin per lot)}.
 * - 7/2 reset cut-loss count {acc}: after the server carried out an auto cut-loss 2/49.
 * Deals and orders (types 4, 5) and their pending-request rows (trader/RequestPendingDialog):
 * - 5/1 market deal {ac, b/s, price, contract, amount, slippage (points, default 0), liqmethod (-1 new
 *   position - a hedge if the other side is open -, 1 LIFO, 2 FIFO, 3 by liqref "ticket|amount,..."), liqref,
 *   pid (optional: the client's row id from addPendingRow; else the server makes one, S<n>)}.
 * - 4/1 order {order=new|amend|execute, orderno (amend/execute), ac, b/s, price, contract, amount, otype (0
 *   limit, 1 stop), goodtil (2 day end, 0 Friday end, 1 until cancelled; gtdate yyyy-MM-dd + gttime HH:mm win),
 *   liqmethod, liqref, ocoref, trail (points, stop orders), profitrate, cutrate, comment, pid}.
 *   A limit buy/stop sell must lie op points below the market, a stop buy/limit sell op points above (else 932).
 * - Each 5/1 and 4/1 is answered at once with the same header {pid, type (0 deal, 1 new order, 2 amend,
 *   3 execute), act, ref (orderno), ac, mkt, b/s, price, amount, cs, status=0, statusmsg, remcode=920, msg} =
 *   addPendingRow's fields, then
 * - 12/1 request update {pid, _is=2, status (0 pending, 1 done, -1 failed), statusmsg, remcode, msg} =
 *   updateRequest's fields. remcode: 920 pending, 921 done, 914 cancelled/rejected by the client, 717 re-quote
 *   timed out, 925 account locked, 926 contract not tradable, 927 not enough margin, 928 invalid request,
 *   931 orders not allowed, 932 price too close to the market; msg = English text.
 * - A deal fills at the market (buy at the ask, sell at the bid) when that is within slippage points of the
 *   price asked and the contract is on auto deal; else 5/2 re-quote {pid, ac, contract, b/s, cs, amount, price,
 *   countdown=10} (enqueue's fields); the client sends that 5/2 back with reply=accept|reject; accept within the
 *   countdown fills at the last re-quoted price. While it waits, 5/3 {pid, price} (updatePrice) follows the
 *   market. 5/8 or 4/8 {pid} cancels a waiting request (-> 12/1 status -1, 914).
 * - Execute (4/1 order=execute, 2/10 type=1 order=execute): a dealer's price is used, else the market price.
 *   A filled order with profitrate/cutrate leaves an OCO pair (limit at profitrate, stop at cutrate) that
 *   liquidates the new position (liqmethod 3); a filled order cancels its OCO partner (ocoref).
 * - Working orders fill when the price crosses (buy limit ask<=price, buy stop ask>=price, sell limit
 *   bid>=price, sell stop bid<=price) at the market price; trailing stops follow the market at trail points;
 *   expired orders are cancelled ("Expired"); on a contract without auto deal a crossed order is alerted.
 * - 9/1 working orders {status, noitem; _is, ono, ac, gc, mkt, b/s, amended, price, amount, s/l (otype), gt
 *   (goodtil), gttime (expiry yyyy-MM-dd HH:mm, "" until cancelled), dealer, dp, cs, liqmethod, ocoref,
 *   liqrate=-1, liqref, trail, profitrate, cutrate, alert (alert price, 0 = none)} - WorkingOrderPanel.onUpdate.
 *   The panel takes the alert price only as an order enters its list, so a change of the alert (alerted,
 *   reset, amended) sends the order as removed (_is 3) and then added again.
 * Order commands and history (type 2; a command reply has type=1, a query answer rettype=2):
 * - 2/11 type=1 order=cancel {ac, orderno} -> reply 2/11 {type=1, status 0|928, orderno}.
 * - 2/61 type=1 order=reset {ac, orderno}, dealers only: clears the alert -> reply 2/61 {type=1, status, orderno}.
 * - 2/10 type=1 order=execute {ac, orderno, price} -> reply 2/10 {type=1, status 0|reason, orderno}.
 * - 2/74 {ac, lock 1|0} from an AE or dealer -> reply 2/74 {status 0|928, ac, lock}; a locked account cannot
 *   deal, order, amend or have orders executed (925).
 * - 2/49 auto cut-loss {ac}: closes every open position of the account at the market; then 7/2 {acc}.
 * - 2/10, 2/11, 2/32 type=2 queries {ga ("0" today, "1" fd..td), fd, td (MMM d, yyyy / yyyy-MM-dd / ...), ac
 *   (-1 all the user may see)} -> same header {rettype=2 (2/32: 1), status=4, noitem, items}.
 * - Real-time records, pushed as they happen with rettype=5 (2/32: 3, LiquidationView's auto-update view), status=2:
 *   2/10 executed orders {_is, ono, ac, gc, mkt, b/s, created, price, amount, s/l, gt, gttime, dealer, dp, cs,
 *   liqmethod, ocoref, liqrate, liqref, executed (time), examount, exprice} - ExecutedOrderPanel.onUpdate;
 *   2/11 cancelled orders {same, with comment instead of examount/exprice} - CancelledOrderWindow.onUpdate;
 *   2/32 liquidations {_is, ic, at=0, st (time), dp, gc, ac, ed (date), ono (liq. ref), qty, sed, sno, sep,
 *   sclient, sdealer (sell leg), bed, bno, bep, bclient, bdealer (buy leg), wil (side of the closing deal),
 *   com=0.00, pl (account ccy), in=0.00, vd, cs, crate (counter ccy -> account ccy), trf=0.00} - LiquidationView.
 * Data files: stubs/contracts.txt (PriceFeed), stubs/accounts.txt (AccountBook), in memory only afterwards.
 * Cash and statements (R7; AccountDesk, which hands every other type-2 message on):
 * - 2/47 type=2 bank list request -> 2/47 {type=2, status 0, ba, bn, bah, bad, bsc 1..3 (bank account no., bank
 *   name, holder, address, SWIFT code; stubs/banks.txt)} - CashMovementDialog.loadBanks.
 * - 2/47 deposit (+) / withdrawal (-) notice {amount, bankacc, chequeno, transref, remarks} of the user's account and
 *   2/75 withdrawal request {ac, nm, amt, wd}: recorded -> reply {type=1, status 0|928, ac}.
 * - 2/50 margin alert/call {type=1, ac, mal (1 alert, 2 call), eq, im} from a dealer's margin monitor: logged.
 * - Web: pgstatement.asp?<hex RC4 of "UserId=<account code of the user>&Acc=..&begindate=yyyy-MMM-d&enddate=..
 *   &querytime=..&lang=.." with NumberUtil.getCipherKey(), no deflate> -> HTML page of the account's closed deals,
 *   positions opened and cash notices in the range (the user must be logged in and see the account).
 * News (H9; NewsService). News lists go out as type 11, as NewsFrame.handleResponse and NewsPoller read them:
 * 11/1 to client and AE users, 11/2 to dealers (for a dealer 11/1 is the answer to 2/42) {src (dealer | web
 * from NewsPoller), status (4 = all stored stories, after the login snapshots; 2 = a change), noitem; nid,
 * _is (1 new, 3 removed), ntime (yyyy-MM-dd HH:mm:ss), news, news_tc, news_sc (the same text)}, items oldest
 * first (the list puts the last one on top).
 * - 2/42 {type=2, nid (-1 new), msg (<= 500 chars; "" with nid = remove)} from a dealer (level 1): the change
 *   is pushed to every logged-in session, then the answer 11/1 {status 0 | -1 (not a dealer, no such story),
 *   msg=""} goes to the poster.
 * - Web: getNewsUpdate.asp[?LastNewsId=n] -> one line "status=0~id|time|text~..." with the stories after n,
 *   newest first (NewsPoller); getNews.asp?lang=n -> HTML page of all stories; getNews.asp?<hex RC4 of
 *   "NewsId=..&lang=.." with NumberUtil.getNewsKey(), no deflate> -> HTML page of that story.
 * Chat (H9; ChatService, type 3): a client's chat goes to a free logged-in dealer user (level 1), who answers
 *   in the same chat window. One side types at a time (its "turn").
 * - client -> server: 3/1 first message {toid, msg} (clients only); 3/2 one typed character {toid, msg};
 *   3/7 end of reply {toid}; 3/8 interrupt the other side {toid}; 3/11 end {toid}; 3/15 abort while waiting.
 * - server -> client: 3/1 {status 0 = waiting for a dealer, -1 = refused}; 3/3 chat open {fromid (the other
 *   side's user id); to the dealer also msg = the first message} (the dealer has the turn); 3/2 {msg} a
 *   character of the other side; 3/7 {status 0} answer to 3/7 (the turn went over); 3/6 your turn (the other
 *   side sent 3/7, or you interrupted it); 3/8 you were interrupted; 3/11 the other side ended the chat
 *   (or lost its connection).
 * - 3/20 chat log {date yyyy-MM-dd} -> 3/20 {date, status 0, log (text of the user's chats that day, "" none)}.
 * Charts (R9; ChartData): web getchartdata.asp?<hex RC4 of name=SYM&from=yyyy-mon-dd&periodicity=..[&id=n]> -> one
 *   line "series name=SYM|D=y-m-d|I=minute|O=|H=|L=|C=|V=|D=...", newest bar first, or "error ..." (see ChartData).
 * Web chart (R5; PriceFeed): webchart.asp?width&height&posx&posy&lang&contract (a price box's chart button,
 *   TraderFrame.openWebChart, through rundll32) -> HTML page naming the contract, the size and place asked for,
 *   and the contract's bid, ask and day high/low.
 * Everything else: a reply repeats its request's type/subtype, pushes use
 * the subtypes the handlers test.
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
	/** The web endpoints' port ([Web] in Default.ini); a stand-in on a free trading port (0) takes a free one too. */
	public static final int DEFAULT_WEB_PORT = 15080;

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
	private final WebServer web;
	private final NewsService news;
	private final ChatService chat;
	private final ChartData charts;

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
		web = new WebServer(this, port == 0 ? 0 : Integer.getInteger("standin.webport", DEFAULT_WEB_PORT).intValue());
		news = new NewsService(this);
		charts = new ChartData(this, prices);
		prices.registerPages(web);
		chat = new ChatService(this);
		handlers.put(3, chat);
		handlers.put(2, new AccountDesk(this, accounts, orders, handlers.get(2)));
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
		web.start();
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
					charts.record();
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
		web.stop();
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

	/** The port of the web endpoints (getNewsUpdate.asp, getchartdata.asp, the browser pages). */
	public int getWebPort()
	{
		return web.getPort();
	}

	WebServer web()
	{
		return web;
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
		MessageHandler handler = type == 2 && message.getMsgSubtype() == 42 ? news : handlers.get(type);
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
		news.sendSnapshot(session);
		chat.onLogin(session);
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
		// not under the session's lock (close() holds it): a chat that sends to this session may hold the chat's lock
		new Thread(() -> chat.onClose(session), "StandIn chat close").start();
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

	/** Moves a contract's bid by the given points (tests and demonstrations): pushed in 6/1, and the working
	 * orders it crosses fill, at the next tick. */
	public void moveBid(String symbol, int points)
	{
		synchronized (engineLock)
		{
			PriceFeed.Contract c = prices.get(symbol);
			c.bid = c.round(c.bid + points * c.point());
			c.high = Math.max(c.high, c.bid);
			c.low = Math.min(c.low, c.bid);
			c.sequence++;
			c.changed = true;
		}
	}
}
