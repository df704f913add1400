/*
 * Holds the shared state and helpers for the trader's main window, while subclasses implement the
 * abstract protocol, order and table methods. It keeps connection and login fields, user-level
 * checks, per-language fonts and URL parameters, and a one-second Swing countdown that
 * startCountdown and countDown drive through retryDelay and remainingSeconds. It also keeps a
 * registry of detail frames keyed by name, a blocking wait that a label click can cut short, and
 * the status bar with its connection light. openDetailView calls back into the subclass's
 * addInternalFrame, and openWindows and centerPanel start as null, so a subclass must assign them
 * before the helpers that use them run.
 */
package com.briveren.fxtrader.common.ui;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.util.PriceIndicator;
import com.briveren.fxtrader.common.util.DataRecord;
import com.briveren.fxtrader.common.util.IniFile;
import com.briveren.fxtrader.common.util.TradingContext;
import com.briveren.fxtrader.common.util.NewsPoller;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.ValueStore;
import com.briveren.fxtrader.common.util.WindowBounds;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.Timer;

/**
 * Base frame for the trader application windows.
 * Holds the common menu bar, tool bars, desktop pane, status bar
 * and connection state; subclasses supply the protocol-specific
 * behaviour.
 */
public abstract class TraderFrame extends JFrame implements TradingContext {
	
	//Copyright Information
	protected final String copyright = "Copyright(C) 2004 Example Trading Co.";
	/**
	 * updateTitle puts this in place of a null statusText.
	 */
	protected final String blankText = "";
	
	//Selected Items
	 protected Vector items = new Vector(5);
	 protected String symbol = null;
	 
	//Server Information
	 protected String serverHost = null;
	 protected String serverPort = null;
	 protected String serverPath = null;
	 
	//Server Status
	 protected int reconnectCount = 0;
	 public boolean connecting = false;
	 
	//Menu Bar, Tool Bar, Desktop Pane, Scroll Pane
	 protected JMenuBar menuBar;
	 protected JToolBar mainToolBar;
	 protected JToolBar secondaryToolBar;
	 protected JDesktopPane desktopPane;
	 protected JScrollPane scrollPane;	 
	 
	//Status on Status Bar
	 protected Canvas statusLight = null;
	 protected JPanel statusPanel = null;
	 protected JLabel statusLabel = null;
	 protected JLabel serverTimeLabel = null;
	 protected JLabel tradeDateLabel = null;
	 protected JLabel messageLabel = null;
	 /**
	  * Stays -1 until a subclass stores a server time, so getServerCalendar returns one
	  * millisecond before the epoch before then.
	  */
	 protected long clockMillis = -1;
	 
	//Connection Status
	 public boolean connected = false;	
	 protected boolean ready = false;
	 protected String userName = null;
	 protected int errorCode = 0;
	 protected int timeoutMillis = 60000;
	 protected String sessionId = null;
	 protected String accountNo = null;
	 protected String loginToken = null;
	 protected String brokerId = null; 
	 protected boolean autoRefresh = false;
	 
	 protected String appTitle = null;
	 protected String locale = null;
	 protected String tradeUrl = null;
	 protected String homeUrl = null;
	 protected String priceUrl = null;
	 protected String versionTag = null;
	 protected String appName = "";
	 protected String serverName = null;
	 public String clientId = "";
	 public String accountCode = "";
	 public String currency = "";
	 public String pairName = null;
	 
	 protected String profileType;
	 protected String userLevel = "";
	 protected String theme = null;
	 protected boolean autoSave = true;
	 /**
	  * Because field initializers run in order, defaultRefreshSeconds below captures 90 at
	  * construction, even if refreshSeconds is changed later.
	  */
	 protected long refreshSeconds = 90;  
	 protected long defaultRefreshSeconds = refreshSeconds;  
	//language font
	 protected Font boldArialFont = new Font("Arial", Font.BOLD, 12);
	 protected Font plainArialFont = new Font("Arial", Font.PLAIN, 12);
	 protected Font boldDialogFont = new Font("Dialog", Font.BOLD, 12);
	 protected Font plainDialogFont = new Font("Dialog", Font.PLAIN, 12);
	 /**
	  * The index passed to getFontName matches the languageIndex values 1, 2, 0 and 3 that
	  * getLanguageFont tests.
	  */
	 protected Font fontLang1Plain = new Font(NumberUtil.getFontName(1), Font.PLAIN, 12);
	 protected Font fontLang2Plain = new Font(NumberUtil.getFontName(2), Font.PLAIN, 12);
	 protected Font fontLang0Plain = new Font(NumberUtil.getFontName(0), Font.PLAIN, 12);
	 protected Font fontLang3Plain = new Font(NumberUtil.getFontName(3), Font.PLAIN, 12);
	 protected Font fontLang1Bold = new Font(NumberUtil.getFontName(1), Font.BOLD, 12);
	 protected Font fontLang2Bold = new Font(NumberUtil.getFontName(2), Font.BOLD, 12);
	 protected Font fontLang0Bold = new Font(NumberUtil.getFontName(0), Font.BOLD, 12);
	 protected Font fontLang3Bold = new Font(NumberUtil.getFontName(3), Font.BOLD, 12);
	 /**
	  * menuItems and menuItemKeys are parallel lists: addMenuItem appends to both, so the item at
	  * index i goes with the key at index i.
	  */
	 protected Vector menuItems = new Vector(20);
	 protected Vector menuItemKeys = new Vector(20);
	 protected String eventsLabel = "View Event(s)";
	 protected int languageIndex = 0;
	 public int displayMode = 0;
	 
	 protected RepaintingFrame leftPanel = null;
	 protected RepaintingFrame rightPanel = null;
	 
	//Others
	 protected Image logoImage = null;
	 protected IniFile dataCache = null;
	 protected ImageIcon iconImage = null;
	 protected String statusText = "";
	 protected String pendingMessage = null;
	 protected String footerText = "";
	 protected Timer refreshTimer = null;				//timer for countdown
	 protected int retryDelay = 10;
	 /**
	  * Starts at the default retryDelay of 10 and is reset by each startCountdown.
	  */
	 protected int remainingSeconds = retryDelay;
	 /**
	  * Stays null until a subclass assigns a map; openDetailView reads it without a null check.
	  */
	 protected HashMap openWindows = null;			//opened detail frames by key
	 protected PriceIndicator contractManager = null;
	 protected NewsPoller newsPoller = null;
	 /**
	  * Marked volatile because waitWhilePending reads it in its loop test without holding the
	  * lock, while the click handler writes it.
	  */
	 protected volatile int waitSeconds = 0;
	 protected String urlPrefix = null;
	 protected String helpUrl = null;
	 protected String supportUrl = null;
	 protected String newsFallbackUrl = "";		//used when newsHostUrl is empty
	 protected String newsHostUrl = "";
	 protected String chartBaseUrl = "";	//for webchart.asp
	 protected String quoteBaseUrl = "";
	 protected double scaleFactor = 1;
	 protected ValueStore messageLogger;
	 protected boolean hasError = false;
	 protected boolean initialized = false;
	 
	 protected String windowTitle = null;
	 
	 protected IniFile priceTable = null;	
	 protected IniFile orderTable = null;
	 protected IniFile historyTable = null;
	 
	 protected JPanel centerPanel = null;
	 
	//Date Format
	 protected SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);	
	 
	 protected int selectedTab = -1; 
	 
	 protected ImageIcon loadingIcon = new ImageIcon(this.getClass().getResource("/load.gif"));
	 
	 protected Color positiveColor = null;
	 protected Color negativeColor = null;
	 
	 protected String pendingTitle = null;
	 protected int priorityLevel = 0;
	 protected String lastUpdateText = null; 
	 protected boolean pinned = false;
	 protected String selectedSymbol = null;
	 protected boolean debugMode = false;
	 
	 /**
	  * Only sets the window title; the status bar and other components come from later calls such
	  * as buildStatusBar.
	  */
	 public TraderFrame(String title) {
		 super(title);
	 }
	 
	 public String getUserLevel() {
		 return this.userLevel;
	 }

	 public String getProfileType() {
		 return this.profileType;
	 }
	 
	 /**
	  * Comparing the constant against userLevel gives false, not an exception, when userLevel is
	  * null.
	  */
	 public boolean isLevelOne() {
		 return "1".equals(this.userLevel);
	 }
	 
	 public boolean isLevelThree() {
		 return "3".equals(this.userLevel);		 
	 }
	 
	 public boolean isLevelTwo() {
		 return "2".equals(this.userLevel);
	 }
	 
	 public String getAccountCode() {
		 return this.accountCode;
	 }
	 
	 public void setScaleFactor(double factor) {
		 this.scaleFactor = factor;
	 }
	 
	 public double getScaleFactor() {
		 return this.scaleFactor;
	 }
	 
	 public void addMenuItem(JMenuItem item, String key) {
		 this.menuItems.add(item);
		 this.menuItemKeys.add(key);
	 }
	 
	 /**
	  * Builds a new Calendar in the default time zone on each call and sets it from the last
	  * stored server time.
	  */
	 public Calendar getServerCalendar() {
		 Calendar cal = Calendar.getInstance();
		 cal.setTimeInMillis(this.clockMillis);
		 return cal;
	 }
	 
	 public int getLanguageIndex() {
		 return this.languageIndex;
	 }
	 
	 public Font getLanguageFont(boolean bold) {
		 //both branches select the plain style
		 int style;
		 if (bold) style = 0;
		 else style = 0;
		 // languageIndex values 1, 2 and 3 pick their own fonts; any other value, including 0 or a
		 // negative number, falls through to the index-0 fonts.
		 if (this.languageIndex == 1) {
			 if (style == 0) return this.fontLang1Plain;
			 else return this.fontLang1Bold;
		 } else if (this.languageIndex == 2) {
			 if (style == 0) return this.fontLang2Plain;
			 else return this.fontLang1Bold;
		 } else if (this.languageIndex == 3) {
			 if (style == 0) return this.fontLang3Plain;
			 else return this.fontLang3Bold;
		 } else {
			 if (style == 0) return this.fontLang0Plain;
			 else return this.fontLang0Bold;
		 }		 
	 }
	 
	 public void replaceItems(String[] newItems, boolean clear) {
		 // Locking the vector keeps the clear and the adds of one call from interleaving with
		 // another call on the same vector.
		 synchronized (this.items) {
			 if (clear) this.items.clear();
			if (newItems != null && newItems.length > 0) {
				for (int i=0; i<newItems.length; i++) {		 
				// Empty strings are skipped: with clear set, {"EURUSD", "", "USDJPY"} leaves
				// exactly two items. A null array with clear set just empties the list.
				if (newItems[i].length() > 0) this.items.add(newItems[i]);				
			 }		//for i
			}			//if newitems
		 }		//synchronized this.items
	 }
	 
	 public int getItemCount() {
		 // Reads the size without taking the lock that replaceItems holds.
		 if (this.items != null) return this.items.size();
		 else return 0;
	 }
	 
	 public void setSymbol(String symbol) {
		 this.symbol = symbol;
	 }
	 
	 public void setServerInfo(String host, String port, String path) {		 
		 this.serverHost = host;
		 this.serverPort = port;
		 this.serverPath = path;			
	 }
		
	 
	//===========================================
	//Update Frame Title from Connection State
	//===========================================
	 protected void updateTitle() {
		 if (this.statusText == null) this.statusText = blankText;
		 // For example, a connected frame with appName "Trader", statusText "Live", versionTag
		 // "v2" and account "A1" gets the title "Trader - Live v2 : A1 (CONNECTED)"; the
		 // disconnected form leaves out the account.
		 if (this.connected) {
			 setTitle(this.appName + " - " + this.statusText + " " + this.versionTag + " : " + this.accountCode + " (CONNECTED)");			 
		 } else {
			 setTitle(this.appName + " - " + this.statusText + " " + this.versionTag + " (DISCONNECTED)");
		 }
	 }	
	 
	 public void openWebChart(String width, String height, String posX, String posY, String contract) {
		 // With width 400, height 300, position 0,0, languageIndex 2 and contract "EURUSD", the
		 // URL ends in "/webchart.asp?width=400&height=300&posx=0&posy=0&lang=2&contract=EURUSD";
		 // an empty or null contract leaves out the contract parameter.
		 StringBuffer url = new StringBuffer(this.chartBaseUrl + "/webchart.asp?");
		 url.append("width=").append(width).append("&height=").append(height);
		 url.append("&posx=").append(posX).append("&posy=").append(posY);
		 if (this.languageIndex == 1) url.append("&lang=1");
		 else if (this.languageIndex == 2) url.append("&lang=2");
		 else if (this.languageIndex == 3) url.append("&lang=3");
		 else url.append("&lang=0");
		 if (contract != null && contract.length() > 0) url.append("&contract=").append(contract);
		 //open the url with the system's default browser
		 String[] command = {"rundll32", "url.dll,FileProtocolHandler", url.toString()};
		 try {
			 // exec starts the process and returns without waiting for it; a failure to start it
			 // is only printed to standard output.
			 Runtime.getRuntime().exec(command);
		 } catch (IOException e) {
			 System.out.println("Fail to open web browser");
		 }
	 }
	 
	 public void openNews() {
		 String newsUrl = getNewsUrl();
		 // Does nothing when getNewsUrl finds neither a host URL nor a fallback URL.
		 if (newsUrl != null) {
			 StringBuffer url = new StringBuffer(newsUrl + "/getNews.asp?");
			 if (this.languageIndex == 1) url.append("lang=1");
			 else if (this.languageIndex == 2) url.append("lang=2");
			 else if (this.languageIndex == 3) url.append("lang=3");
			 else url.append("lang=0");
			 String[] command = {"rundll32", "url.dll,FileProtocolHandler", url.toString()};
			 try {
				 Runtime.getRuntime().exec(command);
			 } catch (IOException e) {
				 System.out.println("Fail to open web browser");
			 }
		 }
	 }
	 
	 public String getNewsUrl() {
		 // The news host URL takes priority; the fallback is used only when the host URL is null
		 // or empty, and null means neither is set.
		 if (this.newsHostUrl != null && this.newsHostUrl.length() > 0) return this.newsHostUrl;
		 if (this.newsFallbackUrl != null && this.newsFallbackUrl.length() > 0) return this.newsFallbackUrl;
		 return null;
	 }
	 
	 public String getNewsFallbackUrl() {
		 if (this.newsFallbackUrl != null && this.newsFallbackUrl.length() > 0) return this.newsFallbackUrl;
		 return null;
	 }
	 
	 //starts a one-second timer counting down from the given number of seconds
	 protected void startCountdown(ActionListener listener, int seconds) {
		 // Any earlier timer is stopped before it is replaced, so only one countdown timer ticks
		 // at a time. The timer only calls the listener every 1000 ms; remainingSeconds changes
		 // only when countDown is called.
		 if (this.refreshTimer == null) this.refreshTimer = new Timer(1000, listener);
		 else { stopCountdown(); this.refreshTimer = new Timer(1000, listener); }
		 // A value of zero or less keeps the previous retryDelay: after startCountdown(l, 30), a
		 // later startCountdown(l, 0) counts down from 30 again.
		 if (seconds > 0) this.retryDelay = seconds;
		 this.remainingSeconds = this.retryDelay;
		 this.refreshTimer.start();
	 }
	 
	 protected void stopCountdown() {
		 if (this.refreshTimer != null) this.refreshTimer.stop();
	 }
	 
	 //returns true once the countdown has run out
	 protected boolean countDown() {
		 // With remainingSeconds at 10, the first nine calls return false and the tenth returns
		 // true and stops the timer.
		 this.remainingSeconds--;
		 if (this.remainingSeconds <= 0) {
			 stopCountdown();
			 return true;
		 }
		 return false;
	 }
	 
	 public void openDetailView(String key) {
		 // Each key maps to one frame, so a repeated request reuses the stored frame instead of
		 // building a new one.
		 if (this.openWindows.containsKey(key)) {
			 DetachableFrame frame = (DetachableFrame) this.openWindows.get(key);
			 // In debug mode, users who are not level one get the frame detached; everyone else
			 // sees it shown in place.
			 if (isDebugMode() && !isLevelOne()) frame.detach(false);
			 else frame.setVisible(true);
		 } else {
			 String code = "0";
			 // Without a contract manager, the frame gets the contract code "0".
			 if (this.contractManager != null) code = this.contractManager.getContractCode(key);
			 DetachableFrame frame = new DetachableFrame(this, null, key, false, code);
			 if (frame != null) {
				 this.openWindows.put(key, frame);
				 // Registering the frame with the contract manager lets it receive updates for its
				 // contract.
				 if (this.contractManager != null) this.contractManager.addListener(frame);
				 // The cast to int truncates the scaled size toward zero, so a base of 300 with a
				 // scale of 1.5 gives 450, and a base of 301 gives 451.
				 int width = (int) (QuoteCell.baseWidth * QuoteCell.chartScale);
				 int height = (int) (QuoteCell.baseHeight * QuoteCell.chartScale);
				 addInternalFrame(frame, key, new WindowBounds(width, height, 0, 0));
				 if (isDebugMode() && !isLevelOne()) frame.detach(false);
				 else frame.setVisible(true);
			 }
		 }
	 }
	 
	 public void refreshOpenWindows() {
		 if (this.openWindows != null && this.openWindows.size() > 0) {
			 for (DetachableFrame frame : (Collection<DetachableFrame>) this.openWindows.values()) {
				 // Null values in the map are skipped.
				 if (frame != null) frame.refresh();
			 }
		 }
	 }
	 
	 //clicking the label ends the wait early
	 public void setSkipWaitLabel(JLabel label) {
		 // Each call resets the wait to 2 seconds and adds another listener to the label.
		 this.waitSeconds = 2;
		 label.addMouseListener(new MouseListener() {
			 public void mouseEntered(MouseEvent e) {}
			 public void mouseExited(MouseEvent e) {}
			 public void mousePressed(MouseEvent e) {}
			 public void mouseReleased(MouseEvent e) {}
			 public void mouseClicked(MouseEvent e) {
				 // Locks the frame, the same monitor waitWhilePending takes around its decrement,
				 // so a click cannot race with the countdown.
				 synchronized (TraderFrame.this) {
					 TraderFrame.this.waitSeconds = 0;
				 }
			 }
		 });
	 }
	 
	 public void waitWhilePending() {
		 // Blocks the calling thread in one-second steps: with waitSeconds at 2 it returns after
		 // about 2 seconds, or within about 1 second of a click. On the event dispatch thread, the
		 // sleep would hold up the click that is meant to end it.
		 while (this.waitSeconds > 0) {
			 try {
				 Thread.sleep(1000);
			 } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
			 synchronized (this) {
				 if (this.waitSeconds > 0) this.waitSeconds--;
			 }
		 }
	 }
		
	 abstract public void setLanguage(int languageIndex);
	 abstract public void showMessageBox(String message, boolean fatal);
	 abstract public void onConnectionChanged(boolean connected);
	 abstract public void showPrices(int level, String symbol, String ask, String bid, String limit, String type, String currency);	
	 abstract public void showError(String message);
	 abstract public void showPopup(Component parent, int x, int y, String item, String defaultPrice, String defaultQty, Vector limitPrices, int orderCount);
	 abstract public void placeOrder(String symbol, String buySell, String qty, double price, int orderType, boolean useAutoCalc, int quoteLevel);
	 abstract public void placeOrderByType(String symbol, String buySell, String qty, double price, int orderType, String currency, int orderCount);		

	 abstract public void updateTable(Vector header, String symbol, String qty, boolean bid, double rate, int iLevel, 
			 String currency, Vector keys, Vector types, Vector labels);
	 abstract public void handleRecord(DataRecord dr, boolean foreign);
	 abstract public void setTabVisible(int tabIndex, boolean visible);
	 
	 /**
	  * The default ignores incoming messages; subclasses override it to handle them.
	  */
	 public void onMessage(String body, String messageId) {
	 }
	 
	 abstract public Vector getRows(String type, String value);
	 abstract public Vector getHistory(String filter, String fromDate, String toDate);
	 abstract public void addWindow(String type, JInternalFrame iFrame);
	 
	 abstract public void addInternalFrame(JInternalFrame iFrame, String symbol, WindowBounds bounds);
	 
	 public void logMessage(String message) {
		 // Messages are dropped when no logger has been set.
		 if (this.messageLogger != null) this.messageLogger.touch(message);
	 }
	 
	 public boolean isPinned() {
		 return this.initialized;
	 }
	 
	 abstract public void handleMessage(KeyValueMessage kvm);
	 
	 /**
	  * The base version shows nothing, so showUnavailableIfDisconnected has a visible effect only
	  * where a subclass overrides this.
	  */
	 public void showStatus(String statusText) {
	 }
	 
	 public void showUnavailableIfDisconnected() {
		 if (!this.connected) this.showStatus("N/A");
	 }
		 
	 public int getPriorityLevel() {
		 return this.priorityLevel;	 
	 }
	 
	
	//---------------------------------------------
	// Build Status Bar
	//---------------------------------------------
	 public void buildStatusBar() {
		//Label for Connection Status
		 int sw = 0;
		 // Builds the status panel but does not add it to any container; the caller places
		 // statusPanel. The three widths add up in sw: 150 + 200 + 25 = 375, so the panel is sized
		 // 375 by 17.
		 this.statusPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		 // The extra empty border adds a 5-pixel gap on the right, after the connection light.
		 this.statusPanel.setBorder(BorderFactory.createCompoundBorder(this.statusPanel.getBorder(), 
				 BorderFactory.createEmptyBorder(0,0,0,5)));
		 this.statusPanel.setOpaque(false);
		 
		 this.tradeDateLabel = new JLabel("Trade Date: N/A", JLabel.CENTER);
		 this.tradeDateLabel.setMinimumSize(new Dimension(150, 15));
		 this.tradeDateLabel.setPreferredSize(new Dimension(150,15));
		 this.tradeDateLabel.setOpaque(false);
		 sw += 150;
		 this.statusPanel.add(this.tradeDateLabel);
		 
		 this.serverTimeLabel = new JLabel("S.Time: N/A", JLabel.CENTER);
		 this.serverTimeLabel.setToolTipText("Server Time");
		 this.serverTimeLabel.setMinimumSize(new Dimension(200, 15));
		 this.serverTimeLabel.setPreferredSize(new Dimension(200,15));
		 this.serverTimeLabel.setOpaque(false);
		 sw += 200;
		 this.statusPanel.add(this.serverTimeLabel);
		
		 
		 //Connection indicator 
		 this.statusLight = new Canvas() {
				 public void paint(Graphics g) {		 
					 Graphics2D g2d = (Graphics2D)g;
					 g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					 // Red means not connected, bright green means connected and ready, and darker
					 // green means connected but not ready. The fields are read on each paint, so
					 // the light changes only after a repaint.
					 g.setColor(!connected ? Color.red : ready ? Color.green : Color.green.darker());		 
					 // The 15-pixel disc sits 1 pixel inside the 17-pixel light-gray ring.
					 g.fillOval(1,1,15,15);					 
					 g.setColor(new Color(230,230,230));					 
					 g.drawOval(0,0,17,17);
				}		//paint()
		 };
		 this.statusLight.setMinimumSize(new Dimension(20,17));
		 this.statusLight.setPreferredSize(new Dimension(20,17));
		 sw += 25;		 
		 this.statusPanel.add(this.statusLight);
		 
		 //Resize panel
		 this.statusPanel.setSize(sw,17);
		 this.statusPanel.setPreferredSize(new Dimension(sw,17));
		 this.statusPanel.setMinimumSize(new Dimension(sw,17));		 
	}	//setup StatusBar 
	 
	 public void addCenterPanel(JPanel panel) {
		 // centerPanel is null until a subclass creates it, and the CENTER constraint only has
		 // effect if that panel uses a BorderLayout.
		 this.centerPanel.add(panel, BorderLayout.CENTER);
	 }
	 
	 public boolean isDebugMode() {
		 return this.debugMode;
	 }
	 
	 /**
	  * Empty hook that subclasses may override to run start-up work.
	  */
	 public void onStart() {
		return;
	 }
	 
	 public boolean isPinnedState() {
		 return this.pinned;
	 }
	 
	 //login authentication code state (LoginDialog, AuthKeyTimer): 1..2 waiting, 0 failed, other = message code
	 protected int windowIndex = -1;
	 public int getWindowIndex() { return this.windowIndex; }
	 public void setWindowIndex(int idx) { this.windowIndex = idx; }
	 abstract public void requestAuthKey(String userId, String password, int loginType);
	 
	 public abstract void sendMessage(String msg);
	 public abstract void updatePrice(String account, String contract, String side, double lot, double rate, String oid, String refs);
	 protected boolean busy = false;
	 public boolean isBusy() { return busy; }
	 public abstract int getMaxLot(String contract);
	 // trading switched off (001 TradingFrameBase.tradingHours); the chart window's order menu reads it
	 protected boolean tradingDisabled = false;
	 public boolean isTradingDisabled() { return tradingDisabled; }
}
