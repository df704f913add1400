package com.briveren.fxtrader.trader;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.ui.ChangePasswordDialog;
import com.briveren.fxtrader.common.ui.DesktopLayout;
import com.briveren.fxtrader.common.ui.ProxySettingsDialog;
import com.briveren.fxtrader.common.ui.TermsDialog;
import com.briveren.fxtrader.common.ui.TraderFrame;
import com.briveren.fxtrader.common.ui.WindowMenuManager;
import com.briveren.fxtrader.common.util.DataRecord;
import com.briveren.fxtrader.common.util.IniFile;
import com.briveren.fxtrader.common.util.Log;
import com.briveren.fxtrader.common.util.MessageListener;
import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.ServerSelector;
import com.briveren.fxtrader.common.util.WindowBounds;
import com.briveren.fxtrader.ui.LoginDialog;

/**
 * The FX trading client: the concrete main frame with main().
 * Reads Default.ini, shows the terms and login dialogs, connects to the trading server,
 * runs the trader threads and routes every inbound message.
 *
 * Session messages (agreed with the stand-in server, see its header comment):
 * 1/1 login, 1/2 logout, 1/3 change password, 1/4 login authentication code,
 * 8/0 heartbeat (answered by the server), 8/1 server time push.
 */
public class FxClient extends TraderFrame implements MessageListener
{
	// settings file and the keys read from it
	String iniPath;
	IniFile settings = new IniFile();
	String[] directoryServers = null;
	int loginType = 1;
	boolean hasAuthKey = false;

	// state shared with the trader threads (HeartbeatThread, ServerTimeThread, ConnectionWatchdog ...)
	public boolean shuttingDown = false;
	boolean closing = false;
	boolean streaming = false;
	boolean reconnecting = false;
	boolean watchdogRunning = false;
	boolean reconnectSuspended = false;
	boolean reconnectAborted = false;
	boolean delayReconnect = false;
	boolean reportErrors = false;
	int pendingCount = 0;
	int heartbeatFailTime = 3;
	long lockTimestamp = -1L;
	long askPrice = -1L;
	long highPrice = -1L;
	Component ordersPanel = null;
	Component alertPanel = null;
	Component accountWindow = null;
	String displayName = "";
	long lastUpdateTime = -1L;
	SimpleDateFormat dateFormat4 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	Font labelFont = new Font("Dialog", Font.PLAIN, 12);
	Color upColor = null;
	Color downColor = null;

	// TraderFrame keeps these protected; the trader/ threads reach them through FxClient
	Canvas statusLight = null;
	JLabel serverTimeLabel = null;
	JLabel tradeDateLabel = null;

	// connection
	Writer writer = null;
	private Socket socket = null;
	private SendMessageThread sendThread = null;
	private DeliverMessageThread deliverThread = null;
	private ExpiryThread expiryThread = null;
	private boolean useProxy = false;
	private String proxyHost = "";
	private int proxyPort = 0;
	private String selectedServer = null;
	private final Object selectLock = new Object();

	// session
	private String userId = "";
	private String password = "";
	private String authCode = "";
	private int userType = 1;
	private String newPassword = null;
	private final Object loginLock = new Object();
	private int loginStatus = -1;
	private boolean loginAnswered = false;

	// main window
	private WindowMenuManager windowMenuManager = null;
	private JLabel statusMessageLabel = new JLabel(" ");
	PriceWindows prices = null; // deal panel, popup price list, floating price boxes, contract settings
	NewsChatWindows newsChat = null; // news list, news site, dealer chat, chat log, chat colours
	AccountWindows accountWindows = null; // positions, working orders, reports, balances, margin monitor, statement, cash
	ChartWindows charts = null; // the chart window (Window menu, Chart)
	OrderWindows orderWindows = null; // order tickets, market deals, liquidation, unlock hedge, pending requests
	boolean remoteEcho = false; // the server does not echo chat characters: the chat window shows them itself
	private final Object connectionLock = new Object();

	public FxClient(String iniPath)
	{
		super("FX Trader");
		this.appName = "FX Trader";
		this.versionTag = "";
		readSettings(iniPath);
		loadSounds();
		this.contractManager = new com.briveren.fxtrader.common.util.PriceIndicator();
		this.openWindows = new java.util.HashMap();
		buildMainWindow();
		this.sendThread = new SendMessageThread(this);
		this.deliverThread = new DeliverMessageThread(this);
		this.expiryThread = new ExpiryThread();
		this.expiryThread.client = this;
		this.expiryThread.start();
		new HeartbeatThread(this);
		new ServerTimeThread(this);
		// web news: polled once logged in; a double-click on a story opens newsFallbackUrl's page
		this.newsFallbackUrl = this.settings.getValue("Web", "newsFallbackUrl", this.newsHostUrl, this.iniPath);
		this.newsPoller = new com.briveren.fxtrader.common.util.NewsPoller(this, NumberUtil.parseInt(this.settings.getValue("Web", "newsInterval", "60", this.iniPath), 60));
		this.newsPoller.start();
	}

	//---------------------------------------------
	// Settings (Default.ini)
	//---------------------------------------------
	private void readSettings(String path)
	{
		File file = new File(path);
		if (!file.exists()) copyDefaultSettings(file);
		this.iniPath = file.getPath();
		this.settings.setFileName(this.iniPath);
		setServerInfo(this.settings.getValue("Server", "host", "localhost", this.iniPath),
				this.settings.getValue("Server", "port", "", this.iniPath),
				this.settings.getValue("Server", "path", "", this.iniPath));
		String dir = this.settings.getValue("Server", "directory", "", this.iniPath).trim();
		if (dir.length() > 0) this.directoryServers = dir.split("\\s*,\\s*");
		this.chartBaseUrl = this.settings.getValue("Web", "chartUrl", "", this.iniPath);
		this.quoteBaseUrl = this.chartBaseUrl;
		this.newsHostUrl = this.settings.getValue("Web", "newsUrl", "", this.iniPath);
		this.homeUrl = this.settings.getValue("Web", "webUrl", "", this.iniPath);
		this.loginType = NumberUtil.parseInt(this.settings.getValue("Settings", "loginType", "1", this.iniPath), 1);
		this.hasAuthKey = "1".equals(this.settings.getValue("Settings", "authKey", "0", this.iniPath));
		this.languageIndex = NumberUtil.parseInt(this.settings.getValue("Settings", "language", "0", this.iniPath), 0);
		this.useProxy = "1".equals(this.settings.getValue("Proxy", "useProxy", "0", this.iniPath));
		this.proxyHost = this.settings.getValue("Proxy", "host", "", this.iniPath);
		this.proxyPort = NumberUtil.parseInt(this.settings.getValue("Proxy", "port", "0", this.iniPath), 0);
		Locale.setDefault(NumberUtil.getLocale(this.languageIndex));
		// the program's Windows launchers (*client.exe) beside the settings go into the system log
		String[] launchers = file.getAbsoluteFile().getParentFile().list(new ClientExeFilter(this));
		for (int i = 0; launchers != null && i < launchers.length; i++) Log.log(Log.SYSTEM, 1, "client program: " + launchers[i]);
	}

	// the shipped Default.ini is copied next to the program the first time
	private static void copyDefaultSettings(File file)
	{
		InputStream in = FxClient.class.getResourceAsStream("/Default.ini");
		if (in == null) return;
		OutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		}
		catch (IOException e)
		{
			Log.logException(Log.SYSTEM, 4, e);
		}
		finally
		{
			try
			{
				if (out != null) out.close();
			}
			catch (IOException e) {}
			try
			{
				in.close();
			}
			catch (IOException e) {}
		}
	}

	//---------------------------------------------
	// Main window
	//---------------------------------------------
	private void buildMainWindow()
	{
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new ClientWindowListener(this));
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new FunctionKeyDispatcher(this));

		this.desktopPane = new BackgroundPane(this);
		this.scrollPane = new JScrollPane(this.desktopPane);
		this.menuBar = new JMenuBar();

		// Service menu
		JMenu serviceMenu = new JMenu("Service");
		addMenuItem(serviceMenu, "Service");
		serviceMenu.add(menuItem("Change Password", "Change_Password", new ActionListener() {
			public void actionPerformed(ActionEvent e) { changePassword(); }
		}));
		serviceMenu.add(menuItem("Proxy Settings", "ProxySettings", new ActionListener() {
			public void actionPerformed(ActionEvent e) { proxySettings(); }
		}));
		serviceMenu.add(menuItem("Event Sounds", "EventSound", new ActionListener() {
			public void actionPerformed(ActionEvent e) { soundSettings(); }
		}));
		serviceMenu.addSeparator();
		serviceMenu.add(menuItem("Exit", "Exit", new ActionListener() {
			public void actionPerformed(ActionEvent e) { requestShutdown(); }
		}));
		this.menuBar.add(serviceMenu);
		this.prices = new PriceWindows(this, this.contractManager);
		this.menuBar.add(this.prices.getMenu());
		this.newsChat = new NewsChatWindows(this);
		this.menuBar.add(this.newsChat.menu);
		this.accountWindows = new AccountWindows(this, this.contractManager);
		this.menuBar.add(this.accountWindows.buildMenu());
		this.orderWindows = new OrderWindows(this, this.contractManager);
		this.menuBar.add(this.orderWindows.buildMenu());

		// Window menu; the WindowMenuManager lists the open windows below the separator
		JMenu windowMenu = new JMenu("Window");
		addMenuItem(windowMenu, "Window");
		this.charts = new ChartWindows(this, this.contractManager);
		windowMenu.add(this.charts.chartItem);
		windowMenu.addSeparator();
		windowMenu.add(menuItem("Tile", "Tile", new ActionListener() {
			public void actionPerformed(ActionEvent e) { DesktopLayout.tileFrames(desktopPane); }
		}));
		windowMenu.add(menuItem("Tile Vertically", "TileVertically", new ActionListener() {
			public void actionPerformed(ActionEvent e) { DesktopLayout.tileVertically(desktopPane); }
		}));
		windowMenu.add(menuItem("Cascade", "Cascade", new ActionListener() {
			public void actionPerformed(ActionEvent e) { DesktopLayout.cascadeFrames(desktopPane); }
		}));
		windowMenu.add(menuItem("Arrange Icons", "ArrangeIcons", new ActionListener() {
			public void actionPerformed(ActionEvent e) { DesktopLayout.arrangeIcons(desktopPane); }
		}));
		windowMenu.add(menuItem("Minimize All", "MinimizeAll", new ActionListener() {
			public void actionPerformed(ActionEvent e) { DesktopLayout.iconifyAll(desktopPane); }
		}));
		windowMenu.add(menuItem("Close All", "CloseAll", new ActionListener() {
			public void actionPerformed(ActionEvent e) { DesktopLayout.closeAll(desktopPane); }
		}));
		windowMenu.addSeparator();
		this.menuBar.add(windowMenu);

		// Language menu: each item carries its language's own name
		JMenu languageMenu = new JMenu("Language");
		addMenuItem(languageMenu, "Language");
		String[] languages = {"English", "\u7e41\u9ad4\u4e2d\u6587", "\u7b80\u4f53\u4e2d\u6587", "\u65e5\u672c\u8a9e", "Ti\u1ebfng Vi\u1ec7t"};
		for (int i = 0; i < languages.length; i++)
		{
			final int index = i;
			JMenuItem item = new JMenuItem(languages[i]);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) { setLanguage(index); }
			});
			languageMenu.add(item);
		}
		this.menuBar.add(languageMenu);
		setJMenuBar(this.menuBar);

		// desktop beside the side panel that holds the price list
		JPanel sidePanel = new JPanel(new BorderLayout());
		sidePanel.setMinimumSize(new Dimension(0, 0));
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sidePanel, this.scrollPane);
		split.setUI(new SplitterPaneUI(this));
		sidePanel.add(this.prices.dealScroll, BorderLayout.CENTER);
		split.setDividerLocation(this.prices.getPanelWidth());
		split.setContinuousLayout(true);
		this.windowMenuManager = new WindowMenuManager(this.desktopPane, windowMenu, false, false, false, false);

		// status bar
		buildStatusBar();
		this.statusLight = super.statusLight;
		this.serverTimeLabel = super.serverTimeLabel;
		this.tradeDateLabel = super.tradeDateLabel;
		JPanel statusBar = new JPanel(new BorderLayout());
		statusBar.add(this.statusMessageLabel, BorderLayout.CENTER);
		statusBar.add(this.statusPanel, BorderLayout.EAST);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(statusBar, BorderLayout.SOUTH);

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		setSize(Math.min(1024, screen.width), Math.min(768, screen.height));
		setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
		setLanguage(this.languageIndex);
		updateTitle();
	}

	private JMenuItem menuItem(String text, String key, ActionListener listener)
	{
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(listener);
		addMenuItem(item, key);
		return item;
	}

	//---------------------------------------------
	// Start: terms, login dialog, main window
	//---------------------------------------------
	public static void main(String[] args)
	{
		FxClient client = new FxClient(System.getProperty("fxtrader.ini", "Default.ini"));
		String host = args.length > 0 ? args[0] : System.getProperty("fxtrader.host");
		String port = args.length > 1 ? args[1] : System.getProperty("fxtrader.port");
		if (host != null) client.setServerInfo(host, port != null ? port : client.serverPort, client.serverPath);
		if (host != null) client.directoryServers = null;
		client.start();
	}

	public void start()
	{
		if (TermsDialog.showDialog(this, "Terms", 500, 400) != 0)
		{
			requestShutdown();
			return;
		}
		String savedUser = this.settings.getValue("Login", "userid", "", this.iniPath);
		boolean savePassword = "1".equals(this.settings.getValue("Login", "savepwd", "0", this.iniPath));
		String savedPassword = savePassword ? this.settings.getValue("Login", "password", "", this.iniPath) : "";
		while (true)
		{
			// the dialog is modal and shows itself from its constructor
			LoginDialog dialog = new LoginDialog(this, "Login", 360, 330, savedUser, "", savedPassword,
					savePassword, 1, this.loginType, false, false, this.hasAuthKey, false);
			if (!dialog.isConfirmed())
			{
				requestShutdown();
				return;
			}
			int status = login(dialog.getUserId(), dialog.getPassword(), dialog.getLoginType(), this.hasAuthKey ? dialog.getAuthCode() : "");
			if (status == 0)
			{
				this.settings.setValue("Login", "userid", dialog.getUserId(), this.iniPath);
				if (savePassword) this.settings.setValue("Login", "password", dialog.getPassword(), this.iniPath);
				break;
			}
			savedUser = dialog.getUserId();
			// -1: no connection or no answer (310: not connected to the server)
			String key = status > 0 ? String.valueOf(status) : "310";
			JOptionPane.showMessageDialog(this, MessageResolver.getLocalizedMessage(key),
					MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);
		}
		showMainWindow();
	}

	public void showMainWindow()
	{
		updateTitle();
		setVisible(true);
	}

	/**
	 * Connects (if not connected yet) and logs in; used by the login dialog path and by tests.
	 * @return 0 when logged in, the SystemMessage number the server gave, or -1 without an answer
	 */
	public int login(String user, String pwd, int type)
	{
		return login(user, pwd, type, "");
	}

	/** The same with the login authentication code (1/4) that users marked for it must give. */
	public int login(String user, String pwd, int type, String code)
	{
		this.authCode = code;
		this.userId = user;
		this.password = pwd;
		this.userType = type;
		synchronized (this.loginLock)
		{
			this.loginAnswered = false;
			this.loginStatus = -1;
		}
		if (this.socket == null && !(selectServer() && openConnection())) return -1;
		sendLogin();
		synchronized (this.loginLock)
		{
			long end = System.currentTimeMillis() + 30000L;
			while (!this.loginAnswered && System.currentTimeMillis() < end)
			{
				try
				{
					this.loginLock.wait(500L);
				}
				catch (InterruptedException e) {}
				// the server closed the connection: what it sent before is delivered within a second
				if (this.socket == null) end = Math.min(end, System.currentTimeMillis() + 1000L);
			}
		}
		// a refused login starts again on a new connection
		if (this.loginStatus != 0) closeConnection();
		return this.loginStatus;
	}

	private void sendLogin()
	{
		KeyValueMessage msg = new KeyValueMessage(1, 1);
		msg.addField("userid", this.userId);
		msg.addField("pwd", this.password);
		msg.addField("ut", String.valueOf(this.userType));
		if (this.authCode != null && this.authCode.length() > 0) msg.addField("authcode", this.authCode);
		msg.addField("lang", String.valueOf(this.languageIndex));
		sendMessage(msg.serialize(), true);
	}

	// asks the server for a login authentication code (Get-Auth-Key in the login dialog)
	public void requestAuthKey(String user, String pwd, int type)
	{
		setWindowIndex(1);
		if (this.socket == null)
		{
			this.userId = user;
			this.userType = type;
			if (!(selectServer() && openConnection()))
			{
				setWindowIndex(0);
				return;
			}
		}
		KeyValueMessage msg = new KeyValueMessage(1, 4);
		msg.addField("userid", user);
		msg.addField("pwd", pwd);
		msg.addField("ut", String.valueOf(type));
		sendMessage(msg.serialize(), true);
	}

	// picks the trading host through the directory servers when the settings name them
	private boolean selectServer()
	{
		if (this.directoryServers == null) return true;
		synchronized (this.selectLock)
		{
			this.selectedServer = null;
			new ServerSelector().launch(this, this.directoryServers, this.userId, this.userType, 0);
			try
			{
				this.selectLock.wait(60000L);
			}
			catch (InterruptedException e) {}
			if (this.selectedServer != null && this.selectedServer.length() > 0) this.serverHost = this.selectedServer;
		}
		return true;
	}

	// ServerSelector callback: the fastest server's address, or null
	public void onMessage(String server)
	{
		synchronized (this.selectLock)
		{
			this.selectedServer = server;
			this.selectLock.notifyAll();
		}
	}

	//---------------------------------------------
	// Connection
	//---------------------------------------------
	boolean openConnection()
	{
		synchronized (this.connectionLock)
		{
			closeConnection();
			try
			{
				final Socket s = this.useProxy ? new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(this.proxyHost, this.proxyPort))) : new Socket();
				s.connect(new InetSocketAddress(this.serverHost, Integer.parseInt(this.serverPort.trim())), 5000);
				final Reader in = new InputStreamReader(s.getInputStream(), "UTF-8");
				this.writer = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
				this.socket = s;
				Thread reader = new Thread("FxClient.ReaderThread") {
					public void run() { readMessages(s, in); }
				};
				reader.setDaemon(true);
				reader.start();
				return true;
			}
			catch (Exception e)
			{
				Log.logException(Log.SYSTEM, 4, e);
				logMessage("Cannot connect to " + this.serverHost + ":" + this.serverPort, true);
				return false;
			}
		}
	}

	// reads frames: 0x13, type, subtype, body length padded to 7 chars, body
	private void readMessages(Socket s, Reader in)
	{
		char[] header = new char[10];
		try
		{
			while (true)
			{
				if (!readFully(in, header)) break;
				if (header[0] != 0x13) throw new IOException("bad frame start " + (int) header[0]);
				int length = Integer.parseInt(new String(header, 3, 7).trim());
				char[] body = new char[length];
				if (!readFully(in, body)) break;
				KeyValueMessage msg = new KeyValueMessage(header[1], header[2]);
				msg.parse(new String(body));
				this.deliverThread.enqueue(msg);
			}
		}
		catch (Exception e)
		{
			if (s == this.socket) Log.logException(Log.SYSTEM, 4, e);
		}
		if (s == this.socket) connectionLost();
	}

	private static boolean readFully(Reader in, char[] buf) throws IOException
	{
		int off = 0;
		while (off < buf.length)
		{
			int n = in.read(buf, off, buf.length - off);
			if (n < 0) return false;
			off += n;
		}
		return true;
	}

	void closeConnection()
	{
		Socket s = this.socket;
		this.socket = null;
		this.writer = null;
		this.connected = false;
		if (s != null)
		{
			try
			{
				s.close();
			}
			catch (IOException e) {}
		}
		if (this.statusLight != null) this.statusLight.repaint();
	}

	// the connection broke (read/write error or unanswered heartbeats): reconnect in the background
	void connectionLost()
	{
		synchronized (this.connectionLock)
		{
			boolean wasLoggedIn = this.connected || this.reconnecting;
			if (this.connected && !this.shuttingDown && !this.closing) logMessage("Disconnect");
			closeConnection();
			if (this.shuttingDown || this.closing || !wasLoggedIn) return;
			this.newsChat.onConnectionLost();
			updateTitle();
			setReconnecting(true);
			if (!this.watchdogRunning) new ConnectionWatchdog(this);
		}
	}

	boolean reconnect()
	{
		if (!openConnection()) return false;
		sendLogin();
		return true;
	}

	void setReconnecting(boolean reconnecting)
	{
		this.reconnecting = reconnecting;
		if (!reconnecting && !this.connected) logMessage(MessageResolver.getLocalizedMessage("207"), true);
	}

	void sendMessage(String msg, boolean always)
	{
		// always: send even when not logged in (login, heartbeat, authentication code)
		if (msg != null && !this.shuttingDown && (always || this.connected)) this.sendThread.enqueue(msg);
	}

	public void sendMessage(String msg)
	{
		sendMessage(msg, false);
	}

	void logMessage(String msg, boolean toLog)
	{
		showStatus(msg);
		if (toLog) Log.log(Log.SYSTEM, 2, msg);
	}

	public void showStatus(String text)
	{
		this.statusMessageLabel.setText(text);
	}

	public Calendar getCalendar()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(this.lastUpdateTime);
		return cal;
	}

	public Calendar getServerCalendar()
	{
		return getCalendar();
	}

	//---------------------------------------------
	// Inbound messages
	//---------------------------------------------
	static void handleMessage(FxClient client, KeyValueMessage msg)
	{
		client.handleMessage(msg);
	}

	static void processReply(FxClient client, KeyValueMessage msg)
	{
		client.processReply(msg);
	}

	static void logError(FxClient client, String where, Throwable t)
	{
		client.logError(where, t);
	}

	private void logError(String where, Throwable t)
	{
		Log.log(Log.SYSTEM, 4, where + ": " + t);
	}

	public void handleMessage(KeyValueMessage msg)
	{
		// messages carrying expirytime wait in the ExpiryThread until that time
		if (msg.getField("expirytime") != null)
		{
			this.expiryThread.enqueue(msg);
			return;
		}
		processReply(msg);
	}

	private void processReply(KeyValueMessage msg)
	{
		switch (msg.getMsgType())
		{
		case 1: // session
			switch (msg.getMsgSubtype())
			{
			case 1: onLoginReply(msg); break;
			case 2: closeConnection(); break; // logged out by the server
			case 3: onChangePasswordReply(msg); break;
			case 4: onAuthKeyReply(msg); break;
			}
			break;
		case 6: // prices (6/1) and contract settings (6/5)
			this.prices.handleMessage(msg);
			break;
		case 3: // dealer chat and the chat log (3/20)
			this.newsChat.onChat(msg);
			break;
		case 11: // news lists (also from NewsPoller) and the answer to 2/42
			this.newsChat.onNews(msg);
			break;
		case 7: // accounts (7/1), open positions (7/9), reset of the cut-loss count (7/2)
			this.accountWindows.onAccountMessage(msg);
			break;
		case 4: // order requests (4/1): their pending-request rows
		case 5: // deals (5/1 rows, 5/2 re-quotes, 5/3 re-quote prices)
		case 12: // pending-request updates (12/1)
			this.orderWindows.onMessage(msg);
			break;
		case 9: // working orders (9/1)
			this.accountWindows.onWorkingOrders(msg);
			break;
		case 2: // history answers and pushes (2/10, 2/11, 2/32), command replies, bank list (2/47)
			this.accountWindows.onReport(msg);
			break;
		case 8: // heartbeat answer (0) and server time push (1)
			if (msg.getMsgSubtype() == 0) this.pendingCount = 0;
			setServerTime(msg.getField("servertime"), msg.getField("tradedate"));
			break;
		default:
			// a message type that no window takes is only logged
			Log.log(Log.TRACE, 2, "unhandled message " + msg.getMsgType() + "/" + msg.getMsgSubtype());
			break;
		}
	}

	private void onLoginReply(KeyValueMessage msg)
	{
		int status = NumberUtil.parseInt(msg.getField("status"), -1);
		if (status == 0)
		{
			this.accountCode = field(msg, "ac");
			this.clientId = field(msg, "gc");
			this.displayName = field(msg, "name").length() > 0 ? field(msg, "name") : this.accountCode;
			this.userLevel = field(msg, "level");
			this.profileType = field(msg, "role");
			this.currency = field(msg, "ccy");
			this.userName = this.userId;
			this.pendingCount = 0;
			setServerTime(msg.getField("servertime"), msg.getField("tradedate"));
			this.connected = true;
			this.reconnecting = false;
			updateTitle();
			this.statusLight.repaint();
			logMessage("", false);
			logMessage("Login");
			this.accountWindows.start();
			this.charts.onLogin(this.accountWindows.orders, this.accountWindows.getState());
			this.newsPoller.setEnabled(true);
			this.newsChat.onLogin(this.userId);
		}
		else if (this.reconnecting && !this.reconnectAborted)
		{
			// a refused re-login (a one-time code used up, a password the server no longer knows): say why, stop retrying
			this.reconnectAborted = true;
			new MessageDialogThread(this, MessageResolver.getLocalizedMessage(String.valueOf(status)), 0);
		}
		synchronized (this.loginLock)
		{
			this.loginStatus = status;
			this.loginAnswered = true;
			this.loginLock.notifyAll();
		}
	}

	private void onAuthKeyReply(KeyValueMessage msg)
	{
		int status = NumberUtil.parseInt(msg.getField("status"), 0);
		// 2: the code is on its way, the dialog keeps waiting; else the message to show (0 = 317)
		setWindowIndex(status == 0 ? 2 : status);
	}

	private void onChangePasswordReply(KeyValueMessage msg)
	{
		int status = NumberUtil.parseInt(msg.getField("status"), -1);
		if (status == 0 && this.newPassword != null) this.password = this.newPassword;
		this.newPassword = null;
		if (status != 0)
			JOptionPane.showMessageDialog(this, MessageResolver.getLocalizedMessage(String.valueOf(status)),
					MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);
	}

	private void setServerTime(String time, String tradeDate)
	{
		long t = NumberUtil.parseLong(time, -1L);
		if (t > 0)
		{
			this.lastUpdateTime = t;
			this.clockMillis = t;
		}
		if (tradeDate != null && tradeDate.length() > 0) this.tradeDateLabel.setText("Trade Date: " + tradeDate);
	}

	private static String field(KeyValueMessage msg, String key)
	{
		String value = msg.getField(key);
		return value != null ? value : "";
	}

	//---------------------------------------------
	// Menu actions
	//---------------------------------------------
	void changePassword()
	{
		if (!this.connected) return;
		ChangePasswordDialog dialog = new ChangePasswordDialog(this, "Change Password");
		dialog.prompt(this.password);
		if (dialog.isValid())
		{
			this.newPassword = dialog.getNewPassword();
			KeyValueMessage msg = new KeyValueMessage(1, 3);
			msg.addField("oldpwd", this.password);
			msg.addField("newpwd", this.newPassword);
			sendMessage(msg.serialize());
		}
	}

	// applied to the next connection; kept in [Proxy] of the settings
	void proxySettings()
	{
		String[] result = ProxySettingsDialog.showProxyDialog(this, this.useProxy, this.proxyHost, this.proxyPort);
		if ("1".equals(result[0]))
		{
			this.useProxy = true;
			this.proxyHost = result[1];
			this.proxyPort = NumberUtil.parseInt(result[2], 0);
		}
		else if ("0".equals(result[0]))
		{
			this.useProxy = false;
		}
		this.settings.setValue("Proxy", "useProxy", this.useProxy ? "1" : "0", this.iniPath);
		this.settings.setValue("Proxy", "host", this.proxyHost, this.iniPath);
		this.settings.setValue("Proxy", "port", String.valueOf(this.proxyPort), this.iniPath);
	}

	// events that play a sound through logMessage(event); labels are "<event without spaces>Sound" in
	// OrderDealDialog.properties, the chosen WAV files are kept in [Sound] of the settings
	static final String[] SOUND_EVENTS = {"Login", "Disconnect"};

	void loadSounds()
	{
		String[] files = new String[SOUND_EVENTS.length];
		for (int i = 0; i < files.length; i++)
			files[i] = this.settings.getValue("Sound", SOUND_EVENTS[i].replaceAll(" ", ""), "", this.iniPath);
		this.messageLogger = new com.briveren.fxtrader.common.util.ValueStore(this, SOUND_EVENTS, files);
	}

	// Event Sounds item: the dialog is modal and shows itself from its constructor; Cancel leaves null
	void soundSettings()
	{
		com.briveren.fxtrader.ui.SoundSettingsDialog dialog = new com.briveren.fxtrader.ui.SoundSettingsDialog(this,
				this.messageLogger.getKeys(), this.messageLogger.getValues());
		String[] events = dialog.getEventNames();
		String[] files = dialog.getSoundFiles();
		if (events == null || files == null) return;
		this.messageLogger.putAll(events, files);
		for (int i = 0; i < events.length; i++)
			this.settings.setValue("Sound", events[i].replaceAll(" ", ""), files[i], this.iniPath);
	}

	public void requestShutdown()
	{
		shutdown();
		System.exit(0);
	}

	// logs out, stops the threads, closes the connection and the window
	public void shutdown()
	{
		this.closing = true;
		this.accountWindows.stop();
		this.shuttingDown = true;
		Writer w = this.writer;
		if (w != null && this.connected)
		{
			try
			{
				w.write(new KeyValueMessage(1, 2).serialize());
				w.flush();
			}
			catch (IOException e) {}
		}
		this.newsPoller.setEnabled(false);
		this.displayName = "";
		this.sendThread.destroy();
		this.deliverThread.destroy();
		closeConnection();
		dispose();
	}

	// F1-F12 (FunctionKeyDispatcher): the open chat window's F11 (interrupt) and F12 (send) from any other window
	void keyPressed(KeyEvent e)
	{
		ChatWindow chat = this.newsChat.chatWindow;
		if (chat != null && chat.isVisible() && !SwingUtilities.isDescendingFrom(e.getComponent(), chat)) chat.keyPressed(e);
	}

	//---------------------------------------------
	// TraderFrame
	//---------------------------------------------
	public void setLanguage(int index)
	{
		this.languageIndex = index;
		Locale.setDefault(NumberUtil.getLocale(index));
		ResourceBundle labels = null;
		try
		{
			labels = ResourceBundle.getBundle("MenuLabel", NumberUtil.getLocale(index));
		}
		catch (MissingResourceException e) {}
		for (int i = 0; labels != null && i < this.menuItems.size(); i++)
		{
			try
			{
				((JMenuItem) this.menuItems.get(i)).setText(labels.getString((String) this.menuItemKeys.get(i)));
			}
			catch (MissingResourceException e) {}
		}
		if (this.prices != null) this.prices.setLanguage(index);
		if (this.newsChat != null) this.newsChat.setLanguage(index);
		if (this.charts != null) this.charts.setLanguage(index);
		if (this.accountWindows != null) this.accountWindows.setLanguage(index);
		if (this.orderWindows != null) this.orderWindows.setLanguage(index);
	}

	public void showMessageBox(String contract, boolean viewSelected)
	{
		this.selectedSymbol = viewSelected ? contract : null;
		this.accountWindows.selectContract(contract, viewSelected);
	}

	// the popup price list reports that it was closed
	public void onConnectionChanged(boolean visible)
	{
		this.prices.onPriceListShown(visible);
	}

	// the side labels (buy, sell, high, low, bid, ask) of the price boxes, the floating boxes and the price list
	public void showPrices(int mode, String title, String buyBg, String buyFg, String sellBg, String sellFg, String flags)
	{
		this.prices.showLabels(mode, title, buyBg, buyFg, sellBg, sellFg, flags);
		for (Object frame : this.openWindows.values()) ((com.briveren.fxtrader.common.ui.DetachableFrame) frame).refreshTitle();
	}

	// the floating price box; a new box is labelled by the side order rule of the others (QuoteCell.refreshLabels)
	public void openDetailView(String key)
	{
		super.openDetailView(key);
		Object frame = this.openWindows.get(key);
		if (frame != null) ((com.briveren.fxtrader.common.ui.DetachableFrame) frame).refreshTitle();
	}

	// one-click deal from a price box side label (when isPinned(): the Prices menu's "One-Click Deal" box)
	public void onMessage(String contract, String side)
	{
		Log.log(Log.TRACE, 2, "one-click deal " + contract + " " + side);
		this.orderWindows.quickDeal(contract, side);
	}

	void setOneClickDeal(boolean on)
	{
		this.initialized = on;
	}

	public void showError(String account)
	{
		this.accountWindows.showStatement(account);
	}

	public void showPopup(Component parent, int x, int y, String item, String defaultPrice, String defaultQty, Vector items, int count)
	{
		this.accountWindows.showPopup(parent, x, y, items);
	}

	public void placeOrder(String account, String contract, String side, double value, int ref, boolean limit, int rateIndex)
	{
		this.orderWindows.placeOrder(account, contract, side, value, ref, limit, rateIndex);
	}

	public void placeOrderByType(String account, String contract, String side, double amount, int ref, String rate, int decimals)
	{
		this.orderWindows.placeOrderByType(account, contract, side, amount, ref, rate, decimals);
	}

	public void updateTable(Vector accounts, String contract, String side, boolean multiple, double amount, int decimals,
			String rate, Vector v1, Vector v2, Vector v3)
	{
		this.orderWindows.liquidateAll(accounts, contract, side, decimals, v1, v2, v3);
	}

	public void updatePrice(String account, String contract, String side, double lot, double rate, String oid, String refs)
	{
		this.orderWindows.unlockHedge(account, contract, side, lot, oid, refs);
	}

	public void handleRecord(DataRecord record, boolean amend)
	{
		this.orderWindows.openOrder(record, amend);
	}

	public void setTabVisible(int orderNo, boolean amend)
	{
		this.orderWindows.openOrder(orderNo, amend);
	}

	public Vector getRows(String account, String contract)
	{
		return this.orderWindows.getOrderNumbers(account, contract);
	}

	public Vector getHistory(String ref, String contract, String side)
	{
		// ref: the account of the deal ticket
		return this.orderWindows.getOpenDeals(ref, contract, side);
	}

	public int getMaxLot(String contract)
	{
		// the largest slippage (points) a deal may allow: the price list carries no such limit; -1 = no limit
		return -1;
	}

	public void addWindow(String key, JInternalFrame frame)
	{
		this.windowMenuManager.addFrame(this.labelFont, key, frame);
	}

	public void addInternalFrame(JInternalFrame frame, String key, WindowBounds bounds)
	{
		frame.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
		this.windowMenuManager.addFrame(this.labelFont, key, frame);
	}

	// the dealer chat: clients start chats, dealers answer them
	public boolean isChatEnabled()
	{
		return this.connected && !isLevelOne();
	}

	// the chat log window asks for one day's log
	void requestChatLog(String date)
	{
		this.newsChat.requestChatLog(date);
	}

	// forgot password: the web site's page
	public void onStart()
	{
		if (this.homeUrl == null || this.homeUrl.length() == 0) return;
		try
		{
			Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", this.homeUrl});
		}
		catch (IOException e)
		{
			System.out.println("Fail to open web browser");
		}
	}

	// the web server of getchartdata.asp ([Web] chartUrl)
	String getChartBaseUrl()
	{
		return this.chartBaseUrl;
	}
}
