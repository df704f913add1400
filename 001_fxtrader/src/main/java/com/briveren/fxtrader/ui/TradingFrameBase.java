/*
 * Abstract Swing main window that holds a trading session's connection, account and display state,
 * and gives shared services to subclasses that implement its abstract UI methods.
 * createStatusPanel builds a right-aligned strip with trade-date and server-time labels and a
 * PulseIndicatorCanvas that paints from the connected and dataActive flags. openWindow keeps one
 * DetachableFrame per type in openWindows, registers it with quoteCache and places it through
 * addFrameAt; refreshWindows then refreshes them all. Chart and news pages open in the browser
 * through rundll32 with a lang parameter taken from languageId. startTimer and countdownExpired
 * drive a one-second countdown on a Swing Timer.
 */
package com.briveren.fxtrader.ui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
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

import com.briveren.fxtrader.cache.FieldCodec;
import com.briveren.fxtrader.model.Bounds;
import com.briveren.fxtrader.model.Formatter;
import com.briveren.fxtrader.model.LayoutStore;
import com.briveren.fxtrader.app.model.PositionBook;
import com.briveren.fxtrader.model.QuoteCache;
import com.briveren.fxtrader.model.SoundRegistry;
import com.briveren.fxtrader.model.TradeRecord;
import com.briveren.fxtrader.app.model.TradingContext;

/**
 * TradingFrameBase - base frame class for FXTrader UI
 * Holds session state, language fonts, the status panel
 * and detachable window handling for the trading interface.
 */
public abstract class TradingFrameBase extends JFrame implements TradingContext
{
    // Constants
    protected final String copyright = "Copyright(C) 2004 Example Trading Co.";
    protected final String emptyText = "";

    // Data
    protected Vector items = new Vector(5);
    protected String symbol = null;
    protected String loginId = null;
    protected String password = null;
    protected String server = null;
    protected int statusCode = 0;
    public boolean connecting = false;

    // UI Components
    protected JMenuBar menuBar;
    protected JToolBar toolBar;
    protected JToolBar secondaryToolBar;
    protected JDesktopPane desktopPane;
    protected JScrollPane scrollPane;
    /**
     * Stays null until createStatusPanel creates it, as do the two time labels below.
     */
    public Canvas indicatorCanvas = null;
    protected JPanel statusPanel = null;
    protected JLabel messageLabel = null;
    public JLabel serverTimeLabel = null;
    public JLabel tradeDateLabel = null;
    protected JLabel infoLabel = null;

    // Timing
    public long serverTimeMillis = -1L;
    /**
     * Read by PulseIndicatorCanvas and updateTitle. When false, the lamp is red and the title ends
     * in "(DISCONNECTED)" whatever dataActive holds.
     */
    public boolean connected = false;
    /**
     * Only matters while connected: it picks full green over darker green for the lamp.
     */
    public boolean dataActive = false;
    protected String loginTime = null;
    protected int stateCode = 0;
    protected int timerInterval = 60000;

    // Connection info
    protected String accountNo = null;
    protected String languageCode = null;
    protected String lastError = null;
    protected String statusText = null;
    protected boolean closing = false;
    protected String accountServer = null;
    protected String quoteServer = null;
    protected String tradeServer = null;
    protected String dealerId = null;
    protected String contact = null;
    protected String appTitle = null;
    protected String appName = "";
    protected String versionText = null;

    // Display
    public String symbolText = "";
    public String displayName = "";
    public String tradeDate = "";
    public String productName = null;
    public String currencyCode = "";
    protected String shortName;
    protected String accountType = "";

    public String getAccountType() { return accountType; }
    public String getShortName() { return shortName; }

    protected String quoteStatus = null;
    public boolean autoRefresh = true;
    protected long timeoutSeconds = 90L;
    /**
     * Field initializers run in order, so this copies 90 once at construction; later changes to
     * timeoutSeconds do not reach it.
     */
    protected long timeoutLimit = timeoutSeconds;

    // Language/Font - Arial
    protected Font arialBold = new Font("Arial", 1, 12);
    /**
     * Style value 1 is Font.BOLD and 0 is Font.PLAIN, both at 12 points.
     */
    protected Font arialPlain = new Font("Arial", 0, 12);

    // Language/Font - Dialog
    protected Font dialogBold = new Font("Dialog", 1, 12);
    public Font dialogPlain = new Font("Dialog", 0, 12);

    // Multi-language fonts
    protected Font fontLang1;   // lang=1 plain
    protected Font fontLang2;   // lang=2 plain
    protected Font fontLang0;   // lang=0 plain
    protected Font fontLang3;   // lang=3 plain
    protected Font fontLang1Bold;
    protected Font fontLang2Bold;
    protected Font fontLang0Bold;
    protected Font fontLang3Bold;

    // Menu items
    protected Vector menuItems = new Vector(20);
    /**
     * Kept parallel to menuItems: addMenuItem appends to both, so an item and its text share an
     * index.
     */
    protected Vector menuItemTexts = new Vector(20);
    protected String viewEventsText = "View Event(s)";

    // Language settings
    protected int languageId = 0;

    public int displayMode = 0;

    // Images
    protected Image iconImage = null;
    protected LayoutStore layoutStore = null;
    protected ImageIcon icon = null;

    // Session
    protected String sessionName = "";
    protected String sessionTitle = null;
    protected String lastEvent = "";

    // Auto-refresh
    protected Timer refreshTimer = null;
    protected int refreshSeconds = 10;
    /**
     * Copies the initial 10 at construction. startTimer resets it from refreshSeconds on every
     * start.
     */
    protected int remainingSeconds = refreshSeconds;

    // Window management
    protected HashMap openWindows = null;

    // Quote data
    protected QuoteCache quoteCache = null;
    protected PositionBook positionBook = null;

    // Wait state
    protected int waitSeconds = 0;

    // Symbols
    protected String lastAccount = null;
    protected String lastSymbol = null;
    protected String lastContract = null;

    // URLs
    protected String defaultNewsUrl = "";
    protected String newsUrl = "";
    protected String webBaseUrl = "";
    protected String chartBaseUrl = "";

    protected double scaleFactor = 1.0;

    // Sound
    protected SoundRegistry soundRegistry;

    // State
    protected boolean autoStart = false;
    protected boolean busy = false;
    protected String pendingMessage = null;

    // Layouts
    protected LayoutStore mainLayout = null;
    protected LayoutStore chartLayout = null;
    protected LayoutStore gridLayout = null;
    protected JPanel centerPanel = null;

    // Date formatting
    protected SimpleDateFormat dateFormat = new SimpleDateFormat(
        "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    // Row selection
    protected int selectedIndex = -1;

    // Loading indicator
    protected ImageIcon loadingIcon = new ImageIcon(
        getClass().getResource("/load.gif"));

    // Colors
    public Color upColor = null;
    /**
     * Both stay null until assigned, so callers must handle a missing color.
     */
    public Color downColor = null;

    // Quote data flags
    protected String quoteSymbol = null;
    protected int language = 0;
    protected String dataVersion = null;
    protected boolean hasNews = false;
    protected String feedName = null;

    // Trading hours
    protected boolean tradingHours = false;
    protected boolean tradeOpen = false;
    protected boolean alertsEnabled = false;

    // Login dialog
    protected LoginDialog loginDialog = null;

    // Window management (detached windows)
    protected int windowIndex = -1;
    protected Vector pendingWindows = new Vector();
    /**
     * Maps a window type name to an Integer index in insertion order. getWindowIndexByName returns
     * -1 for a missing name.
     */
    protected LinkedHashMap windowIndexMap = new LinkedHashMap();

    /** Update status bar text; does nothing by default */
    public void setStatusText(String s) {}

    /**
     * Builds plain and bold 12-point fonts for language ids 0 to 3 from Formatter.fontName.
     * getLanguageFont picks among them later.
     */
    public TradingFrameBase(String title)
    {
        super(title);
        // Initialize language fonts
        fontLang1 = new Font(Formatter.fontName(1), 0, 12);
        fontLang2 = new Font(Formatter.fontName(2), 0, 12);
        fontLang0 = new Font(Formatter.fontName(0), 0, 12);
        fontLang3 = new Font(Formatter.fontName(3), 0, 12);
        fontLang1Bold = new Font(Formatter.fontName(1), 1, 12);
        fontLang2Bold = new Font(Formatter.fontName(2), 1, 12);
        fontLang0Bold = new Font(Formatter.fontName(0), 1, 12);
        fontLang3Bold = new Font(Formatter.fontName(3), 1, 12);
    }

    /**
     * Comparing against the literal keeps these false when accountType is null; it starts as the
     * empty string.
     */
    public boolean isAccountType1() { return "1".equals(accountType); }
    public boolean isAccountType3() { return "3".equals(accountType); }
    public boolean isAccountType2() { return "2".equals(accountType); }

    /** Get user display name */
    public String getDisplayName() { return displayName; }

    public void setScaleFactor(double factor) { scaleFactor = factor; }
    public double getScaleFactor() { return scaleFactor; }

    /** Register a menu item with its text */
    public void addMenuItem(JMenuItem item, String text)
    {
        menuItems.add(item);
        menuItemTexts.add(text);
    }

    /** Server time as a Calendar */
    public Calendar getServerCalendar()
    {
        // Returns a new Calendar in the default time zone on each call. Until serverTimeMillis is
        // set, the -1 default gives one millisecond before the epoch.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(serverTimeMillis);
        return cal;
    }

    public int getLanguageId() { return languageId; }

    /** Font for the current language; the bold flag currently always yields the plain font */
    public Font getLanguageFont(boolean bold)
    {
        int mode = displayMode;
        int style;
        if (bold) style = 0;
        else style = 0;

        // Any languageId other than 1, 2 or 3, including negatives, falls through to the
        // language-0 font.
        if (languageId == 1) return style == 0 ? fontLang1 : fontLang1Bold;
        if (languageId == 2) return style == 0 ? fontLang2 : fontLang1Bold;
        if (languageId == 3) return style == 0 ? fontLang3 : fontLang3Bold;
        return style == 0 ? fontLang0 : fontLang0Bold;
    }

    /** Set data items */
    public void setItems(String[] symbols, boolean clear)
    {
        // Appends under the items lock and skips empty strings. For example, {"EURUSD", "",
        // "USDJPY"} with clear false adds two entries. A null array adds nothing, though clear
        // still empties the list. A null element throws NullPointerException at length().
        synchronized (items)
        {
            if (clear) items.clear();
            if (symbols != null && symbols.length > 0)
            {
                for (int i = 0; i < symbols.length; i++)
                {
                    if (symbols[i].length() > 0)
                        items.add(symbols[i]);
                }
            }
        }
    }

    /** Get number of items */
    public int getItemCount()
    {
        return items != null ? items.size() : 0;
    }

    /** Set symbol */
    public void setSymbol(String sym) { symbol = sym; }

    /** Set login info */
    public void setLoginInfo(String loginId, String password, String server)
    {
        this.loginId = loginId;
        this.password = password;
        this.server = server;
    }

    /** Update window title with display name */
    protected void updateTitle()
    {
        // Concatenating null would print "null", so a null sessionName is turned into an empty
        // string first.
        if (sessionName == null)
            sessionName = "";
        // For example, appName "FX", sessionName "S1", appTitle "Desk" and displayName "Demo" give
        // "FX - S1 Desk : Demo (CONNECTED)".
        if (connected)
            setTitle(appName + " - " + sessionName + " " + appTitle + " : " + displayName + " (CONNECTED)");
        else
            setTitle(appName + " - " + sessionName + " " + appTitle + " (DISCONNECTED)");
    }

    /** Open web chart in browser */
    public void openChart(String width, String height, String posX, String posY, String symbol)
    {
        // Parameters are appended without URL encoding. For example, 800, 600, 0, 0 with
        // languageId 0 and contract X give webBaseUrl +
        // "/webchart.asp?width=800&height=600&posx=0&posy=0&lang=0&contract=X"; the contract part
        // is added only when the symbol is non-empty.
        StringBuffer urlBuf = new StringBuffer(webBaseUrl + "/webchart.asp?");
        urlBuf.append("width=").append(width).append("&height=").append(height);
        urlBuf.append("&posx=").append(posX).append("&posy=").append(posY);
        if (languageId == 1) urlBuf.append("&lang=1");
        else if (languageId == 2) urlBuf.append("&lang=2");
        else if (languageId == 3) urlBuf.append("&lang=3");
        else urlBuf.append("&lang=0");
        if (symbol != null && symbol.length() > 0)
            urlBuf.append("&contract=").append(symbol);

        // On Windows, rundll32 with url.dll,FileProtocolHandler hands the URL to the default
        // browser. If exec throws IOException, only a console line is printed and the caller is
        // not told.
        String[] cmd = {"rundll32", "url.dll,FileProtocolHandler", urlBuf.toString()};
        try { Runtime.getRuntime().exec(cmd); }
        catch (IOException ex) { System.out.println("Fail to open web browser"); }

        urlBuf = null;
        cmd = null;
    }

    /** Open news page in browser */
    public void openNews()
    {
        // Opens nothing when getNewsUrl returns null, that is, when both the custom and the
        // default URL are null or empty.
        String url = getNewsUrl();
        if (url != null)
        {
            StringBuffer urlBuf = new StringBuffer(url + "/getNews.asp?");
            if (languageId == 1) urlBuf.append("lang=1");
            else if (languageId == 2) urlBuf.append("lang=2");
            else if (languageId == 3) urlBuf.append("lang=3");
            else urlBuf.append("lang=0");

            String[] cmd = {"rundll32", "url.dll,FileProtocolHandler", urlBuf.toString()};
            try { Runtime.getRuntime().exec(cmd); }
            catch (IOException ex) { System.out.println("Fail to open web browser"); }

            urlBuf = null;
            cmd = null;
        }
    }

    /** Get news URL (custom or default) */
    public String getNewsUrl()
    {
        // The custom newsUrl wins over defaultNewsUrl, and an empty string counts as unset, so ""
        // never comes back from here.
        if (newsUrl != null && newsUrl.length() > 0)
            return newsUrl;
        if (defaultNewsUrl != null && defaultNewsUrl.length() > 0)
            return defaultNewsUrl;
        return null;
    }

    /** Get default news URL */
    public String getDefaultNewsUrl()
    {
        if (defaultNewsUrl != null && defaultNewsUrl.length() > 0)
            return defaultNewsUrl;
        return null;
    }

    /** Start a one-second timer counting down the given number of ticks */
    protected void startTimer(ActionListener listener, int seconds)
    {
        // Any earlier timer is stopped and discarded, so only one one-second Timer runs at a time.
        // The listener is invoked on the Swing event thread.
        if (refreshTimer == null)
            refreshTimer = new Timer(1000, listener);
        else
        {
            stopTimer();
            refreshTimer = new Timer(1000, listener);
        }

        // A non-positive count keeps the previous refreshSeconds. For example, startTimer(l, 0)
        // after an earlier 30 counts 30 ticks again.
        if (seconds > 0)
            refreshSeconds = seconds;
        remainingSeconds = refreshSeconds;
        refreshTimer.start();
    }

    /** Stop refresh timer */
    protected void stopTimer()
    {
        if (refreshTimer != null)
            refreshTimer.stop();
    }

    /** Decrement timer, returns true when countdown reaches zero */
    protected boolean countdownExpired()
    {
        // Meant to be called once per tick from the listener. With refreshSeconds 10, the first
        // nine calls return false and the tenth returns true and stops the timer.
        remainingSeconds--;
        if (remainingSeconds <= 0)
        {
            stopTimer();
            return true;
        }
        return false;
    }

    /** Open a detachable window */
    public void openWindow(String type)
    {
        // openWindows starts null and must be assigned before the first call. Each type has at
        // most one window: an existing one is reused, not recreated.
        if (openWindows.containsKey(type))
        {
            DetachableFrame existing = (DetachableFrame)openWindows.get(type);
            // During trading hours, windows open detached unless the account type is "1";
            // otherwise they are just made visible.
            if (isTradingHours() && !isAccountType1())
                existing.detach(false);
            else
                existing.setVisible(true);
        }
        else
        {
            // Without a quoteCache, the window setting defaults to "0".
            String pos = "0";
            if (quoteCache != null)
                pos = quoteCache.getWindowSetting(type);

            DetachableFrame newWindow = new DetachableFrame(this, null, type, false, pos);
            if (newWindow != null)
            {
                // Stored in openWindows before being placed, so any later openWindow call for this
                // type reuses it.
                openWindows.put(type, newWindow);
                if (quoteCache != null)
                    quoteCache.register(newWindow);

                // The default size is the QuoteWidget base size times its compact scale, truncated
                // to int. It is passed as the first two Bounds arguments with zero for the other
                // two.
                int defWidth = (int)(QuoteWidget.baseWidth * QuoteWidget.compactScale);
                int defHeight = (int)(QuoteWidget.baseHeight * QuoteWidget.compactScale);
                addFrameAt(newWindow, type, new Bounds(defWidth, defHeight, 0, 0));

                pos = null;

                if (isTradingHours() && !isAccountType1())
                    newWindow.detach(false);
                else
                    newWindow.setVisible(true);
            }
        }
    }

    /** Refresh all detached windows */
    public void refreshWindows()
    {
        // Null entries in the map are skipped rather than refreshed.
        if (openWindows != null && openWindows.size() > 0)
        {
            Iterator it = openWindows.values().iterator();
            while (it.hasNext())
            {
                DetachableFrame win = (DetachableFrame)it.next();
                if (win != null)
                    win.refreshView();
            }
            it = null;
        }
    }

    /** Add status label click listener */
    public void addStatusLabelListener(JLabel label)
    {
        // Resets the countdown that waitAndDecrement consumes to two seconds each time a label is
        // registered.
        waitSeconds = 2;
        label.addMouseListener(new StatusLabelClickListener(this));
    }

    /** Wait and decrement counter (call from background thread) */
    public void waitAndDecrement()
    {
        // Blocks the calling thread for about one second per remaining count, so it should not run
        // on the Swing event thread. An interrupt restores the flag and returns early with
        // waitSeconds left where it was.
        while (waitSeconds > 0)
        {
            try { Thread.sleep(1000L); }
            catch (InterruptedException ex) { Thread.currentThread().interrupt(); return; }
            waitSeconds--;
        }
    }

    /** Show "N/A" in the status text when not connected */
    public void showDisconnected()
    {
        // The base setStatusText does nothing, so this has no visible effect unless a subclass
        // overrides setStatusText.
        if (!connected)
        {
            setStatusText("N/A");
        }
    }

    /** Create status panel with server time, trade date, and connection indicator */
    public void createStatusPanel()
    {
        int panelWidth = 0;

        // Alignment 2 is FlowLayout.RIGHT with no gaps, and the 0 passed to the JLabel
        // constructors below is SwingConstants.CENTER.
        statusPanel = new JPanel(new FlowLayout(2, 0, 0));
        statusPanel.setBorder(BorderFactory.createCompoundBorder(
            statusPanel.getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
        statusPanel.setOpaque(false);

        tradeDateLabel = new JLabel("Trade Date: N/A", 0);
        tradeDateLabel.setMinimumSize(new Dimension(150, 15));
        tradeDateLabel.setPreferredSize(new Dimension(150, 15));
        tradeDateLabel.setOpaque(false);
        // The widths add up as 150 + 200 + 25 = 375 pixels, and the panel is fixed at 375 by 17.
        panelWidth += 150;
        statusPanel.add(tradeDateLabel);

        serverTimeLabel = new JLabel("S.Time: N/A", 0);
        serverTimeLabel.setToolTipText("Server Time");
        serverTimeLabel.setMinimumSize(new Dimension(200, 15));
        serverTimeLabel.setPreferredSize(new Dimension(200, 15));
        serverTimeLabel.setOpaque(false);
        panelWidth += 200;
        statusPanel.add(serverTimeLabel);

        // The canvas reads this frame's flags only when it paints, so a change to connected or
        // dataActive shows only after the canvas is repainted.
        indicatorCanvas = new PulseIndicatorCanvas(this);
        indicatorCanvas.setMinimumSize(new Dimension(20, 17));
        indicatorCanvas.setPreferredSize(new Dimension(20, 17));
        panelWidth += 25;
        statusPanel.add(indicatorCanvas);

        statusPanel.setSize(panelWidth, 17);
        statusPanel.setPreferredSize(new Dimension(panelWidth, 17));
        statusPanel.setMinimumSize(new Dimension(panelWidth, 17));
    }

    /** Set a session parameter by key name; does nothing by default */
    public void setSessionInfo(String key, String value)
    {
    }

    /** Add a center panel with specific layout constraint */
    public void addCenterPanel(JPanel panel)
    {
        // centerPanel starts null and must be assigned first. "Center" is the BorderLayout.CENTER
        // constraint, so its layout has to accept that string.
        centerPanel.add(panel, "Center");
    }

    // --- Platform-specific methods implemented by subclasses ---

    public abstract void applyLanguage(int langId);
    public abstract void setHeaderFont(String headerText, boolean firstColumn);
    public abstract void setPanelsVisible(boolean visible);
    public abstract void updateDisplay(int langId, String symbolText, String serverTime,
        String openTime, String closeTime, String tradeDate, String checkInterval);
    public abstract void selectItem(String symbol);
    public abstract void showPopup(Component parent, int x, int y, String symbol, String contract,
        String mod, Vector rows, int index);
    public abstract void addOrderRow(String symbol, String contract, String mod, double qty, int avgPrice,
        boolean isNewCopy, int rowIndex);
    public abstract void updateOrderRow(String symbol, String contract, String mod, double qty, int avgPrice,
        String mod2, int rowIndex);
    public abstract void refreshTable(Vector clientIds, String clientName, String orderType,
        boolean isBestBidAsk, double quantity, int price, String productCode,
        Vector tradeNumbers, Vector lots, Vector prices);
    public abstract void updatePrice(String symbol, String side, String code, double bid, double ask,
        String checked, String errorMsg);
    public abstract void setRecord(TradeRecord record, boolean active);
    public abstract void setRowSelected(int row, boolean selected);
    public abstract Vector fetchRows(String clientId, String side);
    public abstract Vector fetchRowsFiltered(String clientId, String side, String filter);
    public abstract void addFrame(String title, JInternalFrame frame);
    /**
     * openWindow calls this to place each new detachable window at its default size.
     */
    public abstract void addFrameAt(JInternalFrame frame, String title, Bounds bounds);

    /** Plays a sound by key (delegates to SoundRegistry) */
    public void playSound(String key) { if (soundRegistry != null) soundRegistry.playSound(key); }

    /** Check if currently busy */
    public boolean isBusy() { return busy; }

    /** Handle incoming message */
    public abstract void handleMessage(FieldCodec message);

    /** Get language code */
    public int getLanguage() { return language; }

    /** Check if news feed is available */
    public boolean hasNewsFeed() { return hasNews; }

    /** Hook for subclasses; does nothing by default */
    public void onReady() {}

    /** Check if within trading hours */
    public boolean isTradingHours() { return tradingHours; }

    /** Get/set window index for detached windows */
    protected int getWindowIndex() { return windowIndex; }
    protected void setWindowIndex(int idx) { windowIndex = idx; }

    /** Returns false by default */
    public boolean isOpenAllowed(String key, String symbolInfo, int openLevel) { return false; }

    /** Look up window index by type name */
    public int getWindowIndexByName(String type)
    {
        // Values in windowIndexMap must be Integer, or the cast throws ClassCastException. An
        // absent type returns -1, the same as the windowIndex default.
        return windowIndexMap.containsKey(type) ? ((Integer)windowIndexMap.get(type)).intValue() : -1;
    }
}
