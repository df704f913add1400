/*
 * Shows a trading chart for one instrument in an internal frame, keeps its newest bar current from
 * live quotes, and lets the user overlay indicators, drawing tools and order shortcuts. Quote maps
 * arrive through onMap, which rebuilds the instrument selector, merges the selected instrument's
 * price into the last bar through updateLastBar, and records tick history through updateQuotes;
 * full histories are fetched by a DataThread started from startDataThread. Every toolbar button,
 * combo box and popup item reports to the single actionPerformed dispatcher, which calls the
 * select, toggle and add methods below. Indicator settings come from modal ParameterDialog
 * prompts, some seeded from XML definition files, and can be saved to and restored from a
 * per-account file. The constructor's steps run in a fixed order because later steps read fonts,
 * bundles, icons and buttons made by earlier ones.
 */
package com.briveren.fxtrader.common.chart;

import com.briveren.fxtrader.common.ITA.Bar;
import com.briveren.fxtrader.common.ITA.DataSeries;
import com.briveren.fxtrader.common.ITA.IndicatorListener;
import com.briveren.fxtrader.common.ITA.IndicatorMath;
import com.briveren.fxtrader.common.ITA.IndicatorParam;
import com.briveren.fxtrader.common.ITA.PackedRecord;
import com.briveren.fxtrader.common.ITA.ResourceLoader;
import com.briveren.fxtrader.common.ITA.ChartPanel2;
import com.briveren.fxtrader.common.ui.BaseInternalFrame;
import com.briveren.fxtrader.common.ui.ComboBoxArrowUI;
import com.briveren.fxtrader.common.ui.DialogLayout;
import com.briveren.fxtrader.common.ui.ExtensionFileFilter;
import com.briveren.fxtrader.common.ui.FontFileChooser;
import com.briveren.fxtrader.common.ui.LocalizedComboBox;
import com.briveren.fxtrader.common.ui.TraderFrame;
import com.briveren.fxtrader.common.util.MapListener;
import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.Quote;
import com.briveren.fxtrader.common.util.Rc4Codec;
import com.briveren.fxtrader.common.util.TableListener;
import com.briveren.fxtrader.common.util.VectorListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ChartPanel extends BaseInternalFrame implements ActionListener, MapListener, TableListener, MouseListener, VectorListener {

  /* Settings */
  protected String lookAndFeelName = "Metal";
  /**
   * Name used only as a gate: startDataThread returns without loading while this is null or empty,
   * so setInstrument must receive a non-empty value before any chart history can be fetched.
   */
  protected String instrumentName = "";
  /**
   * Instrument waiting to be charted once the selector has been filled and the frame is visible;
   * onMap starts its load and clears it, and resetChart also clears it, so a pending request is
   * used at most once.
   */
  protected String pendingInstrument = null;
  /**
   * Current data period code sent to chartPanel by setChartType. The select methods set 1 daily, 2
   * weekly, 3 monthly, 4 hourly, 5 five minutes, 6 one minute, 8 thirty minutes and 7 tick;
   * updateLastBar and exportData branch on these values.
   */
  protected int chartType = 1;
  
  /* Global objects */
  protected TraderFrame orderHandler;
  /**
   * Same object as this, assigned in the constructor; setLanguage sets the frame font through it
   * and startDataThread passes it to DataThread alongside this.
   */
  protected ChartPanel self;
  protected ChartDataLoader dataLoader;

  /**
   * Root of the content pane: the constructor places the toolbars north, the drawing-tool bar
   * west, the chart in the center and the price info bar south.
   */
  private JPanel mainPanel = new JPanel(new BorderLayout());

  /* Detached frame */
  private JFrame detachedFrame = null;

  /* Frame handling */
  protected static String APP_TITLE = "Sample Charting Application";
  protected static int DEFAULT_WIDTH = 640;
  protected static int DEFAULT_HEIGHT = 420;
  protected ChartMarker marker = null;

  /* Main menubar objects */
  protected JMenuBar menuBar = new JMenuBar();
  
  /**
   * Menu components are kept for their text and check state; rebuildMenuText refreshes their
   * labels from menuBundle whenever the language changes.
   */
  private JMenu serviceMenu = new JMenu();
  private JMenuItem connectItem = new JMenuItem();
  private JMenuItem changePasswordItem = new JMenuItem();
  
  /**
   * The period radio items only receive localized text in rebuildMenuText; period changes
   * themselves come from timeframeCombo.
   */
  private ButtonGroup periodGroup = new ButtonGroup();
  private JRadioButtonMenuItem dailyChartItem = new JRadioButtonMenuItem();
  private JRadioButtonMenuItem weeklyChartItem = new JRadioButtonMenuItem();
  private JRadioButtonMenuItem hourlyChartItem = new JRadioButtonMenuItem();
  private JRadioButtonMenuItem oneMinChartItem = new JRadioButtonMenuItem();
  private JRadioButtonMenuItem fiveMinChartItem = new JRadioButtonMenuItem();
  private JRadioButtonMenuItem tickChartItem = new JRadioButtonMenuItem();
  private JMenuItem printItem = new JMenuItem();
  private JMenuItem exitItem  = new JMenuItem();

  /**
   * View menu items; barItem, lineItem and candleItem double as the record of the current chart
   * style, which the select*Type methods test before changing anything.
   */
  private JMenu viewMenu = new JMenu();
  private JMenu chartTypeMenu = new JMenu();
  private JCheckBoxMenuItem xAxisItem = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem yAxisItem = new JCheckBoxMenuItem();
  /**
   * Exactly one of the three style items is kept selected by selectBarType, selectLineType and
   * selectCandleType, which makes repeated requests for the current style a no-op.
   */
  private ButtonGroup chartStyleGroup = new ButtonGroup();
  private JRadioButtonMenuItem barItem = new JRadioButtonMenuItem();
  private JRadioButtonMenuItem lineItem = new JRadioButtonMenuItem();
  private JRadioButtonMenuItem candleItem = new JRadioButtonMenuItem();
  private JMenu compareChartTypeMenu = new JMenu();
  private ButtonGroup compareGroup = new ButtonGroup();
  private JRadioButtonMenuItem compareBarItem = new JRadioButtonMenuItem();
  private JRadioButtonMenuItem compareLineItem = new JRadioButtonMenuItem();
  private JRadioButtonMenuItem compareCandleItem = new JRadioButtonMenuItem();
  private JCheckBoxMenuItem volumeItem = new JCheckBoxMenuItem();
  private JMenu languageMenu = new JMenu();
  private ButtonGroup languageGroup = new ButtonGroup();
  private JRadioButtonMenuItem englishItem = new JRadioButtonMenuItem();
  private JRadioButtonMenuItem chineseItem = new JRadioButtonMenuItem();

  /**
   * The tool check items hold the on and off state that the toggle methods test; the matching
   * toolbar buttons flip themselves when clicked and are kept in line through selectOnlyTool and
   * disableTradingControls.
   */
  private JMenu toolsMenu = new JMenu();
  private JCheckBoxMenuItem selectItem = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem crossHairItem = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem compareItem = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem trendLineItem = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem parallelLineItem = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem arcsItem = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem upwardGannItem = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem downwardGannItem = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem retracementsItem = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem fansItem = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem timeZonesItem = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem handToolItem = new JCheckBoxMenuItem();
  
  /**
   * Zoom, shift, delete and clear items carry only localized text; the actual actions are driven
   * by the toolbar buttons.
   */
  private JMenuItem zoomInItem = new JMenuItem();
  private JMenuItem zoomOutItem = new JMenuItem();
  private JMenuItem shiftLeftItem = new JMenuItem();
  private JMenuItem shiftRightItem = new JMenuItem();
  private JCheckBoxMenuItem zoomRectItem = new JCheckBoxMenuItem();
  private JMenuItem deleteItem = new JMenuItem();
  private JMenuItem clearAllItem = new JMenuItem();
  private JCheckBoxMenuItem gridLineItem = new JCheckBoxMenuItem();

  /**
   * Window items mirror the area buttons: syncVolumeWindow and syncTA2Window copy the button state
   * into taWindowItem and ta2WindowItem and read the item back to decide whether to reset the
   * active area.
   */
  private JMenu windowMenu = new JMenu("Window");
  private JCheckBoxMenuItem taWindowItem = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem ta2WindowItem = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem volWindowItem = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem specialWindowItem = new JCheckBoxMenuItem();

  /* Resource references */
  protected String chartImageJarName = "ChartAppImage.jar";
  /**
   * Created in loadResourceBundles; loadIcon reads from it, so buildToolbars can only run after
   * the bundles have been loaded once.
   */
  protected ResourceLoader imageIconLoader;

  /* Toolbar buttons */
  private JToggleButton printButton;
  /**
   * Buttons built by buildToolbars through createToolButton with this as their listener;
   * actionPerformed recognises each by object identity, so replacing a field after construction
   * would orphan the old button's clicks.
   */
  private JToggleButton xAxisButton;
  private JToggleButton yAxisButton;
  private JToggleButton taWindowButton;
  private JToggleButton ta2WindowButton;
  private JToggleButton gridButton;
  private JToggleButton selectButton;
  private JToggleButton crossButton;
  private JToggleButton zoomInButton;
  private JToggleButton zoomOutButton;
  private JToggleButton zoomRectButton;
  private JToggleButton handButton;
  private JToggleButton shiftLeftButton;
  private JToggleButton shiftRightButton;
  /**
   * Open-position and pending-order buttons start hidden; setOpenPositionsVisible and
   * setPendingOrdersVisible decide whether the user can reach them.
   */
  private JToggleButton showOpenPosButton;
  private JToggleButton showPendingButton;
  private JToggleButton exportButton;
  private JToggleButton saveTaButton;
  private JToggleButton loadTaButton;

  /**
   * Drawing-tool buttons live on the left toolbar and are disabled together by
   * disableTradingControls while a tick chart is shown.
   */
  private JToggleButton trendButton;
  private JToggleButton parallelButton;
  private JToggleButton arcsButton;
  private JToggleButton gupButton;
  private JToggleButton gdownButton;
  private JToggleButton retraceButton;
  private JToggleButton fansButton;
  private JToggleButton cycleButton;
  private JToggleButton deleteButton;
  private JToggleButton clearAllButton;

  /**
   * Display flags toggled by the two buttons and pushed to chartPanel; hiding a button through the
   * set*Visible methods also forces its flag back to false.
   */
  private boolean showOpenPositions  = false;
  private boolean showPendingOrders  = false;
  
  /* Indicator XML definitions */
  protected Vector xmlDocuments;
  /**
   * Parsed XML definition nodes, rebuilt on every loadIndicatorXml call; readColorFromXml,
   * readIntFromXml and readDoubleFromXml scan them, so each reader reflects only the file loaded
   * most recently.
   */
  protected Vector outputVariableNodes;
  protected Vector inputVariableNodes;
  
  /* Thread for loading chart data */
  protected DataFetcher dataThread;
  
  public static boolean antialiasing = true;

  /* History download state shared with DataFetcher and ChartDataLoader: forceReload makes the
     running thread load at once, historyMode hands loaded bars to showPopupAt instead of the
     series, baseUrl is the web server of getchartdata.asp (the chartUrl setting). */
  public static boolean forceReload = false;
  public static boolean historyMode = false;
  public String baseUrl = null;

  /* Toolbar components */
  protected JComboBox timeframeCombo = new JComboBox();
  /**
   * Selected position in timeframeCombo, -1 until rebuildTimeframeCombo first fills the combo and
   * sets it to 4; actionPerformed refuses instrument changes while it is negative.
   */
  protected int timeframeIndex = -1;
  /**
   * Selector position last accepted by actionPerformed; the select period methods load data only
   * when it is zero or more, so a period change before any instrument choice just records the new
   * type.
   */
  protected int instrumentIndex = -1;
  /**
   * Chart style combo with items in the order line, bar, candle, matching onChartTypeChanged's
   * cases 0, 1 and 2.
   */
  protected JComboBox chartTypeCombo = new JComboBox();
  protected int chartTypeIndex = -1;

  /**
   * Three-letter lower-case month abbreviations, January at index 0 through December at index 11.
   */
  public final static String[] MONTH_NAMES = new String[] {
    "jan",
    "feb",
    "mar",
    "apr",
    "may",
    "jun",
    "jul",
    "aug",
    "sep",
    "oct",
    "nov",
    "dec"
  };

  protected Vector pendingVectors = new Vector();
  
  /**
   * Top toolbar with fixed 3 and 2 pixel insets and a custom paint that adds edge lines after the
   * normal toolbar painting.
   */
  private JToolBar topToolBar = new JToolBar() {
    
    @Override
    public Insets getInsets() {
      // A fresh Insets object is returned on each call so callers cannot change the toolbar's
      // padding by mutating a shared instance.
      return new Insets(3, 2, 3, 2);
    }

    @Override
    public void paint(java.awt.Graphics g) {
      // The normal toolbar is painted first so the lines land on top: a gray line two pixels from
      // the bottom, then a lighter line on the bottom row and another on the top row, together
      // giving an etched edge.
      super.paint(g);
      g.setColor(java.awt.Color.gray);
      g.drawLine(0, (int)this.getSize().height - 2, 
          (int)this.getSize().width - 1, (int)this.getSize().height - 2);
      g.setColor(java.awt.Color.lightGray.brighter());
      g.drawLine(0, (int)this.getSize().height - 1, 
        (int)this.getSize().width - 1, (int)this.getSize().height - 1);
      g.drawLine(0, 0, (int)this.getSize().width - 1, 0);
    }
    
  };

  /**
   * Strip under the top toolbar: instrument selector panel on the west, instrumentLabel in the
   * center showing the status text, and the indicator combo on the east.
   */
  private JPanel compareBar = new JPanel();
  
  /**
   * Left toolbar holding the drawing tools; its width is pinned to 30 pixels in the constructor so
   * the icons stack vertically.
   */
  private JToolBar leftToolBar = new JToolBar() {
    
    @Override
    public Insets getInsets() {
      // Insets leave no left padding and three pixels elsewhere so the icons sit against the frame
      // edge.
      return new Insets(3, 0, 3, 3);
    }
    
  };

  /**
   * Holds topToolBar on top and compareBar below it; setStatusText repaints this panel after
   * changing the label.
   */
  protected JPanel northPanel = new JPanel();
  protected JPanel comparePanel = new JPanel();
  /**
   * Entering text and pressing Enter starts a data load using the typed text as both instrument
   * and symbol.
   */
  protected JTextField symbolField = new JTextField(4);
  /**
   * Lists localized indicator names in the same order as indicatorNames, so the selected index can
   * be passed straight to addIndicator.
   */
  protected JComboBox compareCombo = new JComboBox();

  /**
   * Maps each short indicator name to the case number that addIndicator switches on; every line of
   * IndicatorList.properties must be a key here because addIndicator unboxes the looked-up value
   * directly.
   */
  protected Hashtable indicatorCodes = new Hashtable();
  /**
   * Non-empty lines of IndicatorList.properties in file order; both compareCombo's item order and
   * addIndicator's index lookup depend on this ordering.
   */
  protected String[] indicatorNames;

  /**
   * Center label of compareBar; setStatusText writes the instrument or title text into it.
   */
  protected JLabel instrumentLabel = new JLabel();

  /**
   * primaryTitle is shown when languageIndex is 0 and compareTitle for indexes 1 to 3; each suffix
   * is appended after a comma only when chartPanel reports a compare series.
   */
  protected String primaryTitle;
  protected String compareTitle;
  protected String primarySuffix;
  protected String compareSuffix;

  /* Chart component */
  protected ChartPanel2 chartPanel = null;
  /**
   * Target of showStatus; messages such as print failures and unsupported indicators are written
   * here.
   */
  protected JLabel statusLabel = new JLabel();
  
  /* Internationalization */
  protected int languageIndex = 0;
  
  /**
   * Per-language fonts keyed by the code passed to IndicatorMath.fontNameForCode: 12-point plain
   * for text and 16-point bold for the instrument label. No bold font is built for code 2, so
   * setLanguage uses the code 1 bold font in that case.
   */
  protected Font fontLang1Plain = null;
  protected Font fontLang2Plain = null;
  protected Font fontLang0Plain = null;
  protected Font fontLang3Plain = null;
  
  /**
   * Font applied to combo boxes and the SMA dialog, and the small font applied to the info bar
   * labels; both are switched by setLanguage.
   */
  protected Font currentFont = null;
  protected Font fontLang1Bold = null;
  protected Font fontLang0Bold = null;
  protected Font fontLang3Bold = null;
  protected Font smallFontLang1 = null;
  protected Font smallFontLang2 = null;
  protected Font smallFontLang0 = null;
  protected Font smallFontLang3 = null;
  protected Font currentSmallFont = null;
  
  /**
   * Bundles for the current languageIndex, loaded together by loadResourceBundles; menu text,
   * tooltips, dialog prompts, indicator names and price labels are all read from these.
   */
  protected ResourceBundle priceBundle;
  protected ResourceBundle menuBundle;
  protected ResourceBundle dialogBundle;
  protected ResourceBundle indicatorBundle;
  protected ResourceBundle currencyBundle;
  
  /**
   * Listener registered on chartPanel by showPopupAt; kept so the next call can remove it before
   * adding a new one.
   */
  protected IndicatorListener chartListener;
  
  /* Info bar components */
  protected JPanel spacerPanel = new JPanel();
  /**
   * Bottom bar of five bordered cells for date, open, high, low and close, laid out with absolute
   * bounds by buildInfoPanel.
   */
  protected JPanel infoBar = new JPanel();
  
  private GridBagLayout gridLayout = new GridBagLayout();
  private GridBagConstraints gridConstraints = new GridBagConstraints();
  
  /**
   * Label and value pairs of the info bar; created lazily by buildInfoLabels so a later language
   * change updates text on the same components, and the value labels are filled by chartPanel
   * through setInfoLabels.
   */
  protected JLabel dateLabel = null;
  protected JLabel dateValue = null;
  
  protected JLabel openLabel = null;
  protected JLabel openValue = null;
  
  protected JLabel highLabel = null;
  protected JLabel highValue = null;
  
  protected JLabel lowLabel = null;
  protected JLabel lowValue = null;
  
  protected JLabel closeLabel = null;
  protected JLabel closeValue = null;
  
  /**
   * Cells grouping each label with its value; onTimeframeChanged hides the high, low and close
   * cells on the tick chart, leaving one price cell.
   */
  private JPanel dateCell = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
  private JPanel openCell = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
  private JPanel highCell = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
  private JPanel lowCell = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
  private JPanel closeCell = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

  /* Last bar */
  protected LinkedHashMap quoteMap = null;
  
  /**
   * Working copy of the newest bar's fields: applyBarState seeds them from a bar, and
   * updateLastBar reads and rewrites them as quotes arrive before building a replacement or new
   * bar.
   */
  protected long barKey = 0;
  protected long barSeq = 0;
  protected long barHour = 0;
  protected long barMinute = 0;
  protected long barSecond = 0;
  protected long barOpen = 0;
  protected long barHigh = 0;
  /**
   * Starts at -1, unlike the other fields; a rolled bar or applyBarState replaces it with a real
   * price.
   */
  protected long barLow = -1;
  protected long barClose = 0;
  protected long barVolume = 0;
  
  /* Instrument data */
  protected int decimalPlaces = 4;
  
  /**
   * Drop-down of tradable instruments filled by onMap; this frame is its action listener, so every
   * user selection reaches actionPerformed.
   */
  protected LocalizedComboBox instrumentSelector = new LocalizedComboBox();
  /**
   * Instrument captured when the popup menu opens; the order items pass it to
   * orderHandler.placeOrder.
   */
  protected String selectedInstrument = null;
  /**
   * Kept the same length as the selector by onMap so actionPerformed and the select period methods
   * can index it with a selector position.
   */
  protected Vector instrumentCodes = new Vector();
  
  /* Popup menu */
  private JPopupMenu chartPopupMenu = new JPopupMenu();
  /**
   * Order shortcuts shown by right-clicking the chart; setupPopupMenu registers them with the
   * order handler and with this frame.
   */
  private JMenuItem buyLimitItem = new JMenuItem("Buy Limit Order");
  private JMenuItem sellLimitItem = new JMenuItem("Sell Limit Order");
  private JMenuItem buyStopItem = new JMenuItem("Buy Stop Order");
  private JMenuItem sellStopItem = new JMenuItem("Sell Stop Order");
  private JMenuItem marketBuyItem = new JMenuItem("Market Buy");
  private JMenuItem marketSellItem = new JMenuItem("Market Sell");

  /* Price history */
  private LinkedHashMap priceHistory = new LinkedHashMap();
  /**
   * priceHistory maps an instrument to a Vector of long[2] entries {scaled bid, packed hour and
   * minute}, newest at index 0. lastPrices maps it to a one-element Vector holding the last
   * recorded bid so repeated bids are not stored twice.
   */
  private LinkedHashMap lastPrices = new LinkedHashMap();
  
  /**
   * Set by updateLastBar's period logic when the current quote falls into a new intraday period,
   * telling its later switches to start a fresh bar instead of updating the current one.
   */
  protected boolean barRolled = false;
  /**
   * Scaled close last merged by updateLastBar; a quote equal to it is ignored. applyBarState
   * resets it to 0 so the first quote after a rebuild always applies.
   */
  protected long lastPrice = 0;

  /**
   * Listeners notified by fireEvent whenever setChartType runs; entries are cast to ParamListener
   * when called.
   */
  private Vector chartListeners = new Vector();
  
  /**
   * Constructor
   */
  public ChartPanel(TraderFrame handler, String title, boolean resizeable, boolean closeable, boolean maximizable, boolean minimizable) {
    
    // Passes the window decorations straight to the internal frame base class before any
    // components are configured.
    super(title, resizeable, closeable, maximizable, minimizable);
    
    // Fonts must exist before setLanguage, configureChartModel and the info labels run, because
    // all of them read these fields.
    fontLang1Plain = new Font(IndicatorMath.fontNameForCode(1), 0, 12);
    fontLang2Plain = new Font(IndicatorMath.fontNameForCode(2), 0, 12);
    fontLang0Plain = new Font(IndicatorMath.fontNameForCode(0), 0, 12);
    fontLang3Plain = new Font(IndicatorMath.fontNameForCode(3), 0, 12);
    fontLang1Bold = new Font(IndicatorMath.fontNameForCode(1), 1, 16);
    fontLang0Bold = new Font(IndicatorMath.fontNameForCode(0), 1, 16);
    fontLang3Bold = new Font(IndicatorMath.fontNameForCode(3), 1, 16);
    // Language code 0 fonts are the starting defaults, matching languageIndex's initial value.
    currentFont = fontLang0Plain;
    smallFontLang1 = new Font(IndicatorMath.fontNameForCode(1), 0, 12);
    smallFontLang2 = new Font(IndicatorMath.fontNameForCode(2), 0, 12);
    smallFontLang0 = new Font(IndicatorMath.fontNameForCode(0), 0, 12);
    smallFontLang3 = new Font(IndicatorMath.fontNameForCode(3), 0, 12);
    currentSmallFont = smallFontLang0;

    // Closing only hides the frame, so its chart, selector and histories survive and it can be
    // shown again.
    this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    this.setLocation(50, 3);
    this.setPreferredSize(new Dimension(400, 300));
    this.setMinimumSize(new Dimension(400, 300));
    
    /* Make reference available for inner classes */
    self = this;
    // Order handler used for placing orders, dialog ownership, account code lookup and the popup
    // menu registration.
    orderHandler = handler;
    
    dataLoader = null;
    marker = null;

    // All three combos share the custom arrow UI so they look alike in the toolbar.
    timeframeCombo.setUI(new ComboBoxArrowUI());
    chartTypeCombo.setUI(new ComboBoxArrowUI());
    compareCombo.setUI(new ComboBoxArrowUI());

    // The chart component is created before setLanguage runs, because setLanguage calls
    // chartPanel.hasCompare and passes the locale and font to it.
    chartPanel = new ChartPanel2();
    chartPanel.setBundleName("PriceLabel");
    chartPanel.setLabelBundleName("MenuLabel");

    // Codes first, then the name list; rebuildCompareCombo and addIndicator both need
    // indicatorNames and indicatorCodes filled.
    initIndicatorCodes();
    loadIndicatorList();
    
    /* Update localizable strings */
    setLanguage(languageIndex);
    // Loads bundles and the icon loader; rebuildTimeframeCombo, buildCompareBar and buildToolbars
    // below all read from them, so this call must come first.
    loadResourceBundles();

    /* Initialize dynamic menu items */
    rebuildTimeframeCombo();
    // Builds the compare panel and fills compareCombo with localized indicator names, which needs
    // indicatorBundle from the previous step.
    buildCompareBar();
    // Creates every toggle button and adds it to a toolbar; this must precede
    // rebuildChartTypeCombo and the later button setSelected calls.
    buildToolbars();
    rebuildChartTypeCombo();
    
    /* Toolbars */
    topToolBar.setLayout(new BoxLayout(topToolBar, BoxLayout.X_AXIS));
    // The top toolbar lays out its buttons and combos left to right and cannot be dragged off.
    topToolBar.setFloatable(false);
    topToolBar.setBackground(Color.lightGray);

    compareCombo.setOpaque(true);
    
    // Fixed 30 by 330 size keeps the drawing tools in a single narrow column.
    leftToolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    leftToolBar.setPreferredSize(new Dimension(30, 330));
    leftToolBar.setMaximumSize(new Dimension(30, 330));
    leftToolBar.setMinimumSize(new Dimension(30, 330));
    leftToolBar.setFloatable(false);
    leftToolBar.setBackground(Color.lightGray);

    /* Info bar */
    buildInfoLabels();
    infoBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

    // Places the label and value pairs into cells; it needs the labels that buildInfoLabels
    // created just above.
    buildInfoPanel();
    // The info bar is pinned to 600 by 20 pixels, matching the cell bounds set in buildInfoPanel,
    // whose last cell ends at 585.
    infoBar.setPreferredSize(new Dimension(600, 20));
    infoBar.setMaximumSize(new Dimension(600, 20));
    infoBar.setBackground(Color.lightGray);
    infoBar.setBorder(new EtchedBorder(EtchedBorder.RAISED));
    
    /* Wire information panel to chart */
    chartPanel.setInfoLabels(dateValue, openValue, highValue, lowValue, closeValue);
    
    /* Instrument label */
    initInfoLabel();
    
    // Strip layout: selector panel west, status label center, indicator combo east.
    compareBar.setLayout(new BorderLayout());
    compareBar.setPreferredSize(new Dimension(300, 20));
    compareBar.setMaximumSize(new Dimension(300, 20));
    compareBar.add(instrumentLabel, BorderLayout.CENTER);
    compareBar.add(compareCombo, BorderLayout.EAST);
    
    // Wrapper that fixes the instrument selector at 180 by 15 pixels so it does not stretch with
    // the strip.
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.setPreferredSize(new Dimension(180, 15));
    panel.setMaximumSize(new Dimension(180, 15));
    panel.add(instrumentSelector);

    compareBar.add(panel, BorderLayout.WEST);
    
    // Enter in the symbol field loads history for the typed text, used as both instrument and
    // symbol.
    symbolField.addActionListener(new ActionListener() {
      
      @Override
      public void actionPerformed(ActionEvent arg0) {

        startDataThread(symbolField.getText(), symbolField.getText());
      }
      
    });
    
    // Stacks the top toolbar over the compare strip.
    northPanel.setLayout(new BorderLayout());
    northPanel.setBackground(Color.lightGray);
    northPanel.add(topToolBar, BorderLayout.NORTH);
    northPanel.add(compareBar, BorderLayout.SOUTH);
    
    /* Create default chart model */
    configureChartModel();
    
    /* Layout the console components */
    super.getContentPane().setLayout(new BorderLayout());
    // mainPanel becomes the only child of the content pane.
    super.getContentPane().add(mainPanel);
    
    // Final layout: toolbars north and west, chart center, info bar south.
    mainPanel.add(northPanel, BorderLayout.NORTH);
    mainPanel.add(leftToolBar, BorderLayout.WEST);
    mainPanel.add(chartPanel, BorderLayout.CENTER);
    mainPanel.add(infoBar, BorderLayout.SOUTH);

    // Language is forced to index 0 here, then bundles, menu text, tooltips and indicator names
    // are rebuilt so every visible string comes from the same locale.
    chineseItem.setSelected(false);
    setLanguage(0);
    loadResourceBundles();
    rebuildMenuText();
    rebuildToolTips();
    rebuildCompareCombo();
    // The label shows primaryTitle alone, or with primarySuffix when a compare series exists.
    if (!(chartPanel.getDataSeriesNames().length > 0)) {
      
      setStatusText(primaryTitle);
    } else {
      
      setStatusText(primaryTitle + ", " + primarySuffix);
    }

    /* Toolbar settings */
    selectCandleType();

    // Deselecting the button and calling syncVolumeWindow hides area 2 if chartPanel showed it;
    // setSelected does not fire an action event, so the sync call is needed.
    taWindowButton.setSelected(false);
    syncVolumeWindow();

    // Same pattern for area 3 through syncTA2Window.
    ta2WindowButton.setSelected(false);
    syncTA2Window();

    // Popup items are built and registered before the chart's mouse listener is added, so a
    // right-click never finds an empty menu.
    setupPopupMenu();
    chartPanel.addMouseListener(this);

    /* Prepare window */
    pack();
  }

  /*
   * Applies to both live and saved chart data
   */
  public void onMap(LinkedHashMap map) {
    
    // A null map leaves the previous quoteMap and the selector unchanged.
    if (map == null) {
      
      return;
    }
    
    if (this.quoteMap != null) {
      
      this.quoteMap = null;
    }
    
    // The new map replaces the old reference; updateLastBar, updateQuotes and startDataThread all
    // read quoteMap afterwards.
    this.quoteMap = map;
    if ((map != null) && (map.size() > 0)) {
    
      /* Update instrument list */
      Vector instruments = new Vector();

      // Only quotes whose status is 1 become selector entries; null values are skipped.
      for (Quote o : (Collection<Quote>) map.values()) {
        
        if (o == null) {
          
          continue;
        }
        
        if ("1".equals(o.note)) {

          instruments.add(o.symbol);
        }
      }
      
      /* Populate combo box only when there is a change in size */
      if ((instruments.size() > 0) && (instrumentSelector.getItemCount() != instruments.size())) {
        
        // The selector is rebuilt only when the number of eligible instruments differs from its
        // item count, so a map with the same count but different names leaves the list as it is.
        String s = "";
        
        /* Get previous instrument selection */
        int selectedIndex = -1;
        // Selection to restore afterwards: the current item, replaced by pendingInstrument when
        // one is waiting.
        String selected = (String)instrumentSelector.getSelectedItem();
        if ((pendingInstrument != null) && (pendingInstrument.length() > 0)) {
          
          selected = pendingInstrument;
        }

        /* Purge existing items */
        if (instrumentSelector.getItemCount() > 0) {
          
          // Removing this frame as listener first stops removeAllItems and the refill from firing
          // actionPerformed, which would start data loads for intermediate selections.
          instrumentSelector.removeActionListener(this);
          instrumentSelector.removeAllItems();
        }
        
        /* Repopulate instrument selector and retain previous selected instrument, or empty if no previous selection is made */
        instrumentCodes.clear();
        // Empty names are skipped; selectedIndex records where the item to restore was found, and
        // stays -1 if it is absent.
        for (int i = 0; i < instruments.size(); i++) {
          
          String item = (String)instruments.elementAt(i);
          if ((item != null) && (item.length() > 0)) {
            
            instrumentSelector.addItem(item);

            if (item.equals(selected)) {
              
              selectedIndex = i;
            }
          }
        }

        if (instrumentSelector.getItemCount() > 0) {

          // One entry is added per selector item, keeping instrumentCodes as long as the selector
          // so index checks elsewhere line up.
          StringBuffer sb = new StringBuffer();
          int length = instrumentSelector.getItemCount();
          for (int i = 0; i < length; i++) {
            
            sb.setLength(0);
            s = (String)instrumentSelector.getItemAt(i);
            instrumentCodes.add(sb.toString());
          }
          
          /* Retain previous selection and notify listeners */
          instrumentSelector.setSelectedIndex(selectedIndex);
          instrumentSelector.addActionListener(this);
        }
      }

      instruments.clear();
      instruments = null;
    }
    
    // The newest bar is only updated while the frame or its detached window is showing.
    if (isVisible()){
    
      updateLastBar();
    }

    // Tick history is recorded on every map, visible or not, so a later tick chart has data to
    // rebuild from.
    updateQuotes(quoteMap);
    
    /* Load chart data only after instrument list has been populated and view is visible */
    if ((pendingInstrument != null) && (pendingInstrument.length() > 0) && isVisible()) {
      
      // The waiting instrument loads once the selector is populated and the view is visible;
      // clearing it afterwards prevents a second load on the next map.
      startDataThread(pendingInstrument, pendingInstrument);
      pendingInstrument = null;
    }
  }
  
  /**
   * Records one tick per instrument whose bid changed. Each bid is scaled to a long by its
   * decimals and stored with its packed hour and minute at the front of that instrument's history;
   * for a tick chart of the selected instrument the tick is also appended to the chart series.
   */
  public void updateQuotes(LinkedHashMap map) {
    
    if (map == null) {
      
      return;
    }
    
    // getItemAt with index -1 yields null, so nothing is recorded until some instrument is
    // selected in the selector.
    String instrument = (String)instrumentSelector.getItemAt(instrumentSelector.getSelectedIndex());
    if ((instrument == null) || (instrument.length() == 0)) {
      
      return;
    }
    
    for (String key : (Set<String>) map.keySet()) {

      Vector prices = (Vector)priceHistory.get(key);
      if (prices == null) {
        
        prices = new Vector();
        // A history vector is created the first time an instrument is seen and kept for the life
        // of the frame.
        priceHistory.put(key, prices);
      }

      Vector stamps = (Vector)lastPrices.get(key);
      if (stamps == null) {
        
        stamps = new Vector();
        lastPrices.put(key, stamps);
        // The stamp starts at 0 so the first non-zero bid always counts as a change.
        stamps.add(new Long(0));
      }

      Quote o = (Quote)map.get(key);
      if (o == null) {

        continue;
      }

      // Example: bid "1.2345" with 4 decimals gives 1.2345 × 10^4 = 12345 after rounding; an
      // unparsable bid becomes 0 and is then ignored.
      long bid = Math.round(IndicatorMath.parseDoubleOr(o.bid, 0.0) * Math.pow(10, o.decimals));
      // A tick is kept only if the bid is non-zero, the time is not the "--:--" placeholder, and
      // the bid differs from the last stored one or the history is still empty.
      if ((bid != 0) && (!o.open.equals("--:--")) && (((Long)stamps.get(0)).longValue() != bid || prices.size() == 0)) {

        long[] price = new long[]{0, 0};
        price[0] = bid;
        // Characters 0-1 of the time are taken as the hour and 3-4 as the minute, so "14:37" packs
        // hour 14 and minute 37.
        price[1] = IndicatorMath.packPair(Long.parseLong(o.open.substring(0, 2)), Long.parseLong(o.open.substring(3, 5)));

        // Once the history holds more than 2000 entries, one old entry at index 1999 is dropped
        // before each insert, holding the size near that limit.
        if (prices.size() > 2000) {

          prices.removeElementAt(1999);
        }

        // Newest tick goes to index 0 and becomes the new stamp to compare against.
        prices.add(0, price);
        stamps.set(0, new Long(bid));

        /* Tick chart of the selected instrument */
        if ((chartType == 7) && instrument.equals(key)) {

          // The tick becomes a bar whose close is the scaled bid and whose stamp is the packed
          // time; the other price fields stay 0.
          Bar bar = new Bar(0, price[1], 0, 0, 0, price[0], 0, 0, 0);
          chartPanel.getSeries().addRecord((PackedRecord)bar);
          // Layers are refreshed only while the history is below 2000 entries.
          if (prices.size() < 2000) {
            
            chartPanel.refreshLayers();
          }
          
          bar = null;
          price = null;
        }
      }

      o = null;
    }
  }
  
  /**
   * Only table updates with id 1 reach the chart; others are ignored.
   */
  public void onTableUpdate(Vector keys, Vector data, int id) {
    
    if ((chartPanel != null) && (id == 1)) {

      chartPanel.setOrders(keys, data, id);
      
      /* Update UI */
      chartPanel.repaint();
    }
  }

  /**
   * Price vectors are handed to the chart unchanged and a repaint follows; nothing happens until
   * chartPanel exists.
   */
  public void onVectorUpdate(Vector price) {
    
    if (chartPanel == null) {
      
      return;
    }

    chartPanel.setAlerts(price);
    
    /* Update UI */
    chartPanel.repaint();
  }

  /**
   * Rebuilds the chart series from the selected instrument's tick history, used by selectTick to
   * show ticks already collected.
   */
  public void refreshChart() {

    // The series is cleared before the early return, so an instrument without history shows an
    // empty chart rather than the previous one.
    chartPanel.getSeries().clear();

    String instrument = (String)instrumentSelector.getItemAt(instrumentSelector.getSelectedIndex());
    Vector prices = (Vector)priceHistory.get(instrument);
    if ((prices == null) || (prices.isEmpty())) {
      
      return;
    }

    long bidOpen = 0;
    long bidHigh = 0;
    long bidLow = 0;
    long bidClose = 0;
    String date = "0";
    String time = "0";
    
    String hour = "";
    String minute = "";
    
    long edge = 0;
    // Entries are appended from index 0, the newest tick, to the oldest.
    for (int i = 0; i < prices.size(); i++) {

      bidOpen = 0;
      bidHigh = 0;
      bidLow = 0;
      bidClose = 0;
      date = "0";
      time = "0";
      hour = "";
      minute = "";
      edge = 0;
      
      long[] price = (long[])prices.get(i);
      // Entries that are not two-element arrays are skipped instead of stopping the rebuild.
      if ((price == null) || (price.length != 2)) {
        
        continue;
      }
      
      Bar bar = new Bar(0, price[1], 0, 0, 0, price[0], 0, 0, 0);
      chartPanel.getSeries().appendBar(bar);

      price = null;
      bar = null;
    }
    prices = null;
    
    // Layers are recomputed once after all bars are in, then both the chart and any detached
    // window repaint.
    chartPanel.refreshLayers();
    
    chartPanel.repaint();
    if (detachedFrame != null) {

      detachedFrame.repaint();
    }
  }

  /**
   * Merges the selected instrument's latest quote into the newest bar. For daily, weekly and
   * monthly types the bar is replaced with a new high, low and close; for intraday types the quote
   * time is rounded down to its period start and compared with the bar's time to choose between
   * updating the bar and appending a new one.
   */
  public void updateLastBar() {

    /* Make sure that the instrument selector is initially populated */
    if (instrumentSelector.getItemCount() <= 0) {
      
      return;
    }
    String instrument = (String)instrumentSelector.getItemAt(instrumentSelector.getSelectedIndex());
    Quote quote = (Quote)quoteMap.get(instrument);

    if (quote == null) return;
    // Same scaling as updateQuotes: a bid of "1.2345" with 4 decimals becomes 12345.
    long currentClose = Math.round(IndicatorMath.parseDoubleOr(quote.bid, 0.0) * Math.pow(10, quote.decimals));
    long currentBarOpen = 0;
    long currentBarHigh = 0;
    long currentBarLow = 0;
    // Either part parses to -1 on failure. A failed hour makes the total negative for any minute
    // up to 59, which the next test rejects; example: 14:37 gives 14 × 60 + 37 = 877.
    long currentHour = IndicatorMath.parseLongOr(quote.open.substring(0, 2), -1L);
    long currentMinute = IndicatorMath.parseLongOr(quote.open.substring(3, 5), -1L);
    long currentBarTime = currentHour * 60L + currentMinute;
    quote = null;

    // Work is done only when the price moved, is positive, and the time parsed.
    if ((lastPrice != currentClose) && (currentClose > 0) && (currentBarTime >= 0)) {

      // The series record at index 0 supplies the reference bar; with no record there is nothing
      // to update.
      Bar bar = (Bar)chartPanel.getSeries().getRecord(0);
      if (bar == null) {

        return;
      }

      // Stored before the period logic so the same price is not merged twice on the next quote.
      lastPrice = currentClose;
      
      /* Chart types: 1 daily, 2 weekly, 3 monthly, 4 hourly, 5 five minutes, 6 one minute, 8 thirty minutes */
      switch (chartType) {

        case 4:
        case 5:
        case 6:
        case 8:
  
          // Intraday types copy the reference bar's stamp, time and open into the working fields
          // before comparing periods.
          barSeq = bar.time;
          barHour = bar.hour;
          barMinute = bar.minute;
          barSecond = bar.second;
          barOpen = bar.open;
          
          // One-minute charts use the quote minute as it is; the other intraday types round it
          // down to their period start.
          if (chartType != 6) {

            if (chartType == 5) {
              
              /* Round the minute down to a multiple of 5 */
              if (currentMinute % 5 != 0) {
                
                // Steps the minute down until it is a multiple of 5; example: 37 becomes 36, then
                // 35, and the loop stops.
                for (int i = 0; i < 5; i++) {

                  currentMinute--;
                  if (currentMinute % 5 == 0) {
                    
                    break;
                  }
                }
              }
            } else if (chartType == 8) {
              
              /* Round the minute down to a multiple of 30 */
              if (currentMinute % 30 != 0) {
                
                // Same rounding to a multiple of 30; example: 37 steps down 7 times to 30.
                for (int i = 0; i < 30; i++) {

                  currentMinute--;
                  if (currentMinute % 30 == 0) {
                    
                    break;
                  }
                }
              }
            } else if (chartType == 4) {
              
              // Hourly periods always start at minute 0.
              currentMinute = 0;
            }
          }
          
          // Quote falls in the bar's own period, so the bar is updated in place and any earlier
          // roll flag is cleared.
          if ((barHour == currentHour) && (barMinute == currentMinute)) {
            
            /* Within same time period, update only */
            barRolled = false;
            break;
          }

          // Same hour but a different period start. The inner test keeps the current bar when its
          // minute is at or past the quote's, or a roll was already flagged; otherwise a new
          // period begins. Example on a 5-minute chart: bar at 14:35, quote at 14:42 rounded to
          // 14:40, 35 < 40 and no flag, so barRolled becomes true.
          if ((barHour == currentHour) && ((barMinute == currentMinute) || (currentMinute != 0) || barRolled)) {

            if ((barHour == currentHour) && ((barMinute == currentMinute) || (barMinute >= currentMinute) || barRolled)) {

              barRolled = false;
              break;
            }

            barRolled = true;
            break;
          }

          /* New time period, roll over to new bar */
          barRolled = true;
          break;

        default:
          break;
      }
      
      /* Update bar */
      switch (chartType) {
        
        // Daily, weekly and monthly bars keep the reference bar's open and widen high or low only
        // when the new price lies beyond the reference bar's range; otherwise the working values
        // from earlier quotes or applyBarState stay.
        case 1:
        case 2:
        case 3:

          /* Price update */
          barOpen = bar.open;
          if (bar.high < lastPrice) {
            
            barHigh = lastPrice;
          }
          
          if (lastPrice < bar.low) {
            
            barLow = lastPrice;
          }

          break;

        case 4:
        case 5:
        case 6:
        case 8:

          // A new intraday bar opens, peaks and bottoms at the current price.
          if (barRolled) {

            barHigh = currentClose;
            barLow = currentClose;
            barOpen = currentClose;
            break;
          }

          /* Price update */
          if (barHigh < currentClose) {
            
            // In the same period the running high and low only widen, so a price inside the range
            // leaves both unchanged.
            barHigh = currentClose;
          }
          
          if (barLow > currentClose) {
            
            barLow = currentClose;
          }

          break;

        default:
          break;
      }

      // Builds the bar from the working fields; the close is always the current price.
      switch (chartType) {
        
        case 1:
        case 2:
        case 3: {

          /* Update bar directly */
          Bar newBar = new Bar(barKey, barSeq, barOpen, barHigh, barLow, currentClose, barVolume, 0, 0);
          // Replacing the last bar keeps barKey and barSeq, so the bar keeps its place and stamp
          // while its prices change.
          chartPanel.getSeries().replaceLastBar(newBar);
          newBar = null;
          break;
        }

        case 4:
        case 5:
        case 6:
        case 8: {

          /* Depends on whether a new bar has been rolled */
          if (barRolled) {
            
            // A new bar is stamped with the packed period start, for example hour 14 and minute 40
            // for a 14:42 quote on a 5-minute chart, and added as a new record.
            long uniqueBarKey = IndicatorMath.packPair(currentHour, currentMinute);
            Bar newBar = new Bar(barKey, uniqueBarKey, barOpen, barHigh, barLow, currentClose, barVolume, 0, 0);
            chartPanel.getSeries().addRecord((PackedRecord)newBar);
            newBar = null;
            break;
          }
            
          /* Update bar directly */
          Bar newBar = new Bar(barKey, barSeq, barOpen, barHigh, barLow, currentClose, barVolume, 0, 0);
          chartPanel.getSeries().replaceLastBar(newBar);
          newBar = null;
          break;
        }

        default:
          break;
      }
      
      // Repaint happens only when a price change was merged.
      chartPanel.repaint();
    }
  }
  
  /**
   * Get instrument decimal places
   * @return
   */
  public int getDecimalPlaces() {

    return this.decimalPlaces;
  }
  
  /**
   * Single action handler for the selector, combos, popup items and every toolbar button; sources
   * are compared by identity and the first match wins, so each component must be registered once
   * with this frame.
   */
  public void actionPerformed(ActionEvent event) {

    /* Instruments list */
    if (event.getSource() == instrumentSelector) {

      int index = instrumentSelector.getSelectedIndex();
      String instrument = (String)instrumentSelector.getSelectedItem();
      // An instrument change is acted on only when the index is valid for both the selector and
      // instrumentCodes and both combos have a selection.
      if ((index >= 0) && (index < instrumentCodes.size()) && (instrument != null) && (timeframeIndex >= 0) && (chartTypeIndex >= 0)) {

        instrumentIndex = index;
        String symbol = (String)instrumentCodes.elementAt(index);
        
        /* Avoid reloading data for tick chart */
        if (chartType != 7) {
          
          // Non-tick charts reload history on a background thread; the tick chart is rebuilt from
          // collected ticks by selectTick instead.
          startDataThread(instrument, symbol);
        } else {
          
          selectTick();
        }
      }
    } else if (event.getSource() == timeframeCombo) {

      // A cleared timeframe selection (-1) is recorded but triggers no change.
      timeframeIndex = timeframeCombo.getSelectedIndex();
      if (timeframeIndex >= 0) {

        onTimeframeChanged();
      }
    } else if (event.getSource() == chartTypeCombo) {

      // The same rule holds for the chart style combo.
      chartTypeIndex = chartTypeCombo.getSelectedIndex();
      if (chartTypeIndex >= 0) {
        
        onChartTypeChanged();
      }
    } else if (event.getSource() == compareCombo) {

      // The combo index goes straight to addIndicator, which maps it through indicatorNames and
      // indicatorCodes.
      addIndicator(((JComboBox)event.getSource()).getSelectedIndex());
    } else if (event.getSource() == buyLimitItem) {
      
      // All six order items pass the instrument captured when the popup opened plus side "B" or
      // "S"; limit items pass true, stop items false and market items null as the sixth argument,
      // with the other arguments identical.
      orderHandler.placeOrder(null, selectedInstrument, "B", -1.0, -1, true, 0);
    } else if (event.getSource() == sellLimitItem) {
      
      orderHandler.placeOrder(null, selectedInstrument, "S", -1.0, -1, true, 0);
    } else if (event.getSource() == buyStopItem) {
      
      orderHandler.placeOrder(null, selectedInstrument, "B", -1.0, -1, false, 0);
    } else if (event.getSource() == sellStopItem) {
      
      orderHandler.placeOrder(null, selectedInstrument, "S", -1.0, -1, false, 0);
    } else if (event.getSource() == marketBuyItem) {
      
      orderHandler.placeOrderByType(null, selectedInstrument, "B", -1.0, -1, null, 0);
    } else if (event.getSource() == marketSellItem) {
      
      orderHandler.placeOrderByType(null, selectedInstrument, "S", -1.0, -1, null, 0);
    } else if (event.getSource() == printButton) {
      
      printChart();
    } else if (event.getSource() == xAxisButton) {
      
      toggleXAxis();
    } else if (event.getSource() == yAxisButton) {
      
      toggleYAxis();
    } else if (event.getSource() == taWindowButton) {
      
      syncVolumeWindow();
    } else if (event.getSource() == ta2WindowButton) {
      
      syncTA2Window();
    } else if (event.getSource() == crossButton) {

      toggleCrossHair();
    } else if (event.getSource() == gridButton) {
      
      toggleGridLines();
    } else if (event.getSource() == zoomInButton) {

      zoomIn();
    } else if (event.getSource() == zoomOutButton) {
      
      zoomOut();
    } else if (event.getSource() == zoomRectButton) {
      
      toggleZoomRect();
    } else if (event.getSource() == handButton) {
      
      toggleHandTool();
    } else if (event.getSource() == shiftLeftButton) {
      
      scrollLeft();
    } else if (event.getSource() == shiftRightButton) {

      scrollRight();
    } else if ((showOpenPosButton != null) && (event.getSource() == showOpenPosButton)) {

      toggleOpenPositions();
    } else if ((showPendingButton != null) && (event.getSource() == showPendingButton)) {

      togglePendingOrders();
    } else if ((exportButton != null) && (event.getSource() == exportButton)) {
      
      exportData();
    } else if ((saveTaButton != null) && (event.getSource() == saveTaButton)) {
      
      saveIndicators();
    } else if ((loadTaButton != null) && (event.getSource() == loadTaButton)) {

      loadIndicators();
    } else if (event.getSource() == selectButton) {

      toggleSelectTool();
    } else if (event.getSource() == trendButton) {
      
      toggleTrendLine();
    } else if (event.getSource() == parallelButton) {
      
      toggleParallelLine();
    } else if (event.getSource() == arcsButton) {
      
      toggleArcs();
    } else if (event.getSource() == gupButton) {
      
      toggleGannUp();
    } else if (event.getSource() == gdownButton) {

      toggleGannDown();
    } else if (event.getSource() == retraceButton) {
      
      toggleRetracements();
    } else if (event.getSource() == fansButton) {

      toggleFans();
    } else if (event.getSource() == cycleButton) {

      toggleTimeZones();
    } else if (event.getSource() == deleteButton) {

      deleteDrawings();
    } else if (event.getSource() == clearAllButton) {

      // The clear-all button resets the chart with refresh set to true.
      resetScale(true);
    }
  }

  /**
   * Set instrument
   * @param instrument
   */
  public void setInstrument(String instrument) {

    // A non-empty value here is what lets startDataThread proceed.
    this.instrumentName = instrument;
  }

  /**
   * Set pending instrument
   * @param instrument
   */
  public void setPendingInstrument(String instrument) {

    this.pendingInstrument = instrument;
  }

  /**
   * Showing the button restores its pressed look from the stored flag without changing the chart;
   * hiding it also switches the chart's open-position display off.
   */
  public void setOpenPositionsVisible(boolean visible) {

    if (visible) {

      showOpenPosButton.setVisible(true);
      showOpenPosButton.setSelected(showOpenPositions);
    } else {

      showOpenPosButton.setVisible(false);

      /* Auto hide open positions */
      showOpenPositions = false;
      chartPanel.setOrdersVisible(false);
    }
  }

  /**
   * Same rule for pending orders: hiding the button forces the display off.
   */
  public void setPendingOrdersVisible(boolean visible) {

    if (visible) {

      showPendingButton.setVisible(true);
      showPendingButton.setSelected(showPendingOrders);
    } else {

      showPendingButton.setVisible(false);

      /* Auto hide pending orders */
      showPendingOrders = false;
      chartPanel.setAlertsVisible(false);
    }
  }

  protected void onTimeframeChanged() {
    
    /* Index 7 is the tick chart */
    if (timeframeIndex != 7) {
      
      // Non-tick periods re-enable the controls that selectTick disables and show all four price
      // cells under their normal labels.
      enableTradingControls();
      openLabel.setText(IndicatorMath.getLocalizedString(priceBundle, "Open"));

      highCell.setVisible(true);
      lowCell.setVisible(true);
      closeCell.setVisible(true);
    } else {
      
      // The tick view relabels the open cell as the single price and hides high, low and close.
      openLabel.setText(IndicatorMath.getLocalizedString(priceBundle, "Price"));

      highCell.setVisible(false);
      lowCell.setVisible(false);
      closeCell.setVisible(false);
    }

    // Combo index to chart type: 0 gives type 6, 1 gives 5, 2 gives 8, 3 gives 4, 4 gives 1, 5
    // gives 2, 6 gives 3 and 7 gives the tick type 7.
    switch (timeframeIndex) {
      
    case 0:
      
      selectOneMinute();
      break;
    case 1:
      
      selectFiveMinute();
      break;
    case 2:
      
      selectThirtyMinute();
      break;
    case 3:
      
      selectHourly();
      break;
    case 4:
      
      selectDaily();
      break;
    case 5:

      selectWeekly();
      break;
    case 6:
      
      selectMonthly();
      break;
    case 7:
      
      selectTick();
      break;
    default:
      break;
    }
  }

  protected void onChartTypeChanged() {

    // Combo index to style: 0 line (chart style 2), 1 bar (style 1), 2 candle (style 3).
    switch (chartTypeIndex) {
      
      case 0:

        selectLineType();
        break;
      case 1:
        
        selectBarType();
        break;
      case 2:
        
        selectCandleType();
        break;
      default:
        break;
      }
  }

  /**
   * Moves the visible bar range [scaleLeft, scaleRight] one bar toward older data. At the left
   * edge only the right bound moves in, and only while more than 10 bars stay visible; example:
   * 0..50 becomes 0..49, but 0..10 is left unchanged.
   */
  public void scrollLeft() {

    int scaleLeft = chartPanel.getFirstVisibleIndex();
    int scaleRight = chartPanel.getHeight2();
    
    /* Left edge reached, shrink the visible range from the right while enough bars remain */
    if (scaleLeft == 0) {

      if (scaleLeft < scaleRight - 10) {
        
        chartPanel.setStartIndex(scaleLeft);
        chartPanel.setEndIndex(--scaleRight);
        
        /* Update UI */
        chartPanel.repaint();
        // Deselecting right after the action makes the toggle button behave like a push button.
        shiftLeftButton.setSelected(false);
      }
    } else {

      chartPanel.setStartIndex(--scaleLeft);
      chartPanel.setEndIndex(--scaleRight);
      
      /* Update UI */
      chartPanel.repaint();
      shiftLeftButton.setSelected(false);
    }
  }

  /**
   * Moves the visible range one bar toward newer data. At the last bar only the left bound moves
   * in while more than 10 bars remain; example with 100 bars: 40..99 becomes 41..99.
   */
  public void scrollRight() {

    int scaleLeft = chartPanel.getFirstVisibleIndex();
    int scaleRight = chartPanel.getHeight2();
    
    /* Right edge reached, shrink the visible range from the left while enough bars remain */
    if (scaleRight == chartPanel.getDataSeries().getBars().size() - 1) {

      if (scaleLeft < scaleRight - 10) {
        
        chartPanel.setStartIndex(++scaleLeft);
        chartPanel.setEndIndex(scaleRight);
        
        /* Update UI */
        chartPanel.repaint();
        shiftRightButton.setSelected(false);
      }
    } else {

      chartPanel.setStartIndex(++scaleLeft);
      chartPanel.setEndIndex(++scaleRight);
      
      /* Update UI */
      chartPanel.repaint();
      shiftRightButton.setSelected(false);
    }

    scaleLeft = 0;
    scaleRight = 0;
  }

  protected void toggleOpenPositions() {
    
    // Flag, button look and chart display are flipped together so they stay in agreement.
    showOpenPositions = !showOpenPositions;
    if (showOpenPosButton != null) {
      
      showOpenPosButton.setSelected(showOpenPositions);
    }
    
    chartPanel.setOrdersVisible(showOpenPositions);
  }

  protected void togglePendingOrders() {
    
    showPendingOrders = !showPendingOrders;
    if (showPendingButton != null) {
      
      showPendingButton.setSelected(showPendingOrders);
    }
    
    chartPanel.setAlertsVisible(showPendingOrders);
  }

  /**
   * Writes every bar of the chart series to a text file chosen by the user, one line per bar: the
   * date as year-MM-DD with zero padding, an optional hh:mm:00 time, then open, high, low and
   * close formatted with the series decimals, separated by a comma and tab.
   */
  protected void exportData() {

    /* Show file chooser box */
    FontFileChooser chooser = new FontFileChooser();
    chooser.setCurrentDirectory(new File("C:\\"));
    chooser.setSelectedFile(new File("C:\\chartdata.csv"));
    // Only the text filter below is offered, so the dialog lists .txt and .csv files.
    chooser.setAcceptAllFileFilterUsed(false);

    /* Set filter */
    ExtensionFileFilter ff = new ExtensionFileFilter();
    ff.addExtension("txt");
    ff.addExtension("csv");
    chooser.setFileFilter(ff);
    ff.setDescription("Text");
    if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {

      String filename = chooser.getSelectedFile().getAbsolutePath();

      // A name without .txt or .csv gets .csv appended; example: "prices" becomes "prices.csv".
      if (!((filename.endsWith(".txt")) || (filename.endsWith(".csv")))) {

        filename += ".csv";
      }

      if ((chartPanel != null) && (filename != null) && (filename.length() > 0)) {

        /* Get data */
        DataSeries ds = chartPanel.getDataSeries();
        int decimals = ds.getDecimals();

        /* Daily, weekly and monthly data are exported without the time of day */
        boolean useDate = true;
        // Every other type, including hourly and the minute charts, also writes the time of day.
        if ((chartType == 1) || (chartType == 2) || (chartType == 3)) {

          useDate = false;
        }
        
        if (ds != null) {
          
          Vector dataSet = ds.getBars();
          
          if (dataSet != null) {
            
            FileOutputStream fos = null;
            try {

              File file = new File(filename);
              // An existing file is replaced only after the user confirms and the delete succeeds;
              // a refusal or a failed delete leaves file null, so nothing is written.
              if (file.exists()) {

                int result = JOptionPane.showConfirmDialog(this, MessageResolver.getLocalizedMessage("111"), MessageResolver.getLocalizedMessage("100"), JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {

                  try {
                    
                    if (!file.delete()) {

                      file = null;
                    }
                  } catch (SecurityException se) {

                    file = null;
                  }

                  if (file == null) {

                    JOptionPane.showMessageDialog(this, MessageResolver.getLocalizedMessage("112"), MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);
                  }
                } else {

                  file = null;
                }
              }
              
              if (file != null) {

                fos = new FileOutputStream(file);
              }

              if (fos != null) {

                StringBuffer sb = new StringBuffer();
                String sep = ",\t";
                // Bars are written from the last index of the series down to index 0.
                for (int i = dataSet.size() - 1; i >= 0; i--) {

                  Bar bar = (Bar)dataSet.elementAt(i);

                  sb.append(bar.year).append("-");
                  
                  // Month and day are padded to two digits; example: month 3 writes "03".
                  if (bar.month < 10) sb.append("0");
                  sb.append(bar.month).append("-");
                  
                  if (bar.day < 10) sb.append("0");
                  sb.append(bar.day);

                  if (useDate) {

                    sb.append(" ");
                    if (bar.hour < 10) sb.append("0");
                    sb.append(bar.hour).append(":");
                    if (bar.minute < 10) sb.append("0");
                    sb.append(bar.minute).append(":00");
                  }
                  
                  sb.append("\t");
                  
                  sb.append(sep).append(IndicatorMath.formatScaled(bar.open, decimals));
                  sb.append(sep).append(IndicatorMath.formatScaled(bar.high, decimals)); 
                  sb.append(sep).append(IndicatorMath.formatScaled(bar.low, decimals));
                  sb.append(sep).append(IndicatorMath.formatScaled(bar.close, decimals));
                  sb.append("\r\n");
                  
                  // Each line is written and flushed separately, encoded with the platform default
                  // charset.
                  fos.write(sb.toString().getBytes());
                  fos.flush();
                  sb.setLength(0);
                }
                fos.close();
              }
              fos = null;
            } catch (IOException ioe) {

              JOptionPane.showMessageDialog(this, MessageResolver.getLocalizedMessage("113"), MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);
            }
          }
        }
      }
    }
    
    chooser = null;
    ff = null;
  }

  /**
   * Saves the chart's indicator settings to a per-account file: entries are joined with "~", the
   * whole string is encrypted with Rc4Codec keyed by the account code, and the bytes go to
   * <log.path>\<account>.tlt, or logs/<account>.tlt when log.path is unset. loadIndicators reads
   * the same path with the same key.
   */
  protected void saveIndicators() {
    
    Vector settings = chartPanel.getIndicatorSettings();
    // With no indicators on the chart an error is shown and no file is touched.
    if ((settings == null) || (settings.size() <= 0)) {
      
      JOptionPane.showMessageDialog(this, MessageResolver.getLocalizedMessage("115"), MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    FileOutputStream fos = null;
    String user = orderHandler.getAccountCode();
    try {

      String path = System.getProperty("log.path");
      File file = null;
      if ((path != null) && (path.length() > 0)) {

        file = new File(path + "\\" + user + ".tlt");
      } else {
        
        file = new File("logs/" + user + ".tlt");
      }

      // An existing file is deleted first; if the delete fails, file becomes null and nothing is
      // written.
      if (file.exists()) {

        try {
          
          if (!file.delete()) {

            file = null;
          }
        } catch (SecurityException se) {

          file = null;
          System.out.println(se);
        }
      }
      
      if (file != null) {

        fos = new FileOutputStream(file);
      }

      if (fos != null) {

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < settings.size(); i++) {

          // Every entry, including the last, is followed by "~"; the split in loadIndicators drops
          // the trailing empty piece.
          sb.append((String)settings.elementAt(i)).append("~");
        }
        
        Rc4Codec codec = new Rc4Codec();
        // The account code is both the file name and the key, so the file can only be read back
        // under the same account.
        codec.setKey(user);
        String s = codec.encrypt(sb.toString());
        codec = null;
        
        // Default-charset bytes are written, matching the default-charset String that
        // loadIndicators builds when reading.
        fos.write(s.getBytes());
        fos.flush();
        sb.setLength(0);
        s = null;

        JOptionPane.showMessageDialog(this, MessageResolver.getLocalizedMessage("114"), MessageResolver.getLocalizedMessage("101"), JOptionPane.INFORMATION_MESSAGE);
        fos.close();
      } else {

        JOptionPane.showMessageDialog(this, MessageResolver.getLocalizedMessage("112"), MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);
      }
    } catch (IOException ioe) {

      System.out.println(ioe);
    } catch (Exception e) {

      System.out.println(e);
    } finally {

      if (fos != null) {

        try {

          fos.close();
        } catch (IOException ioe) {

        }
      }
      fos = null;
    }
  }

  /**
   * Restores indicators saved by saveIndicators: reads and decrypts the account's file, splits it
   * on "~" into entries and each entry on "|" into name=value pairs, then adds each indicator to
   * the chart according to its code. A failure dialog appears if nothing was restored or any
   * exception occurred.
   */
  protected void loadIndicators() {
    
    /* Initial indicator states */
    boolean restored = false;
    FileInputStream fis = null;
    String user = orderHandler.getAccountCode();
    try {

      String path = System.getProperty("log.path");
      File file = null;
      if ((path != null) && (path.length() > 0)) {

        file = new File(path + "\\" + user + ".tlt");
      } else {

        file = new File("logs/" + user + ".tlt");
      }
      if (file.exists()) {

        fis = new FileInputStream(file);

        // The buffer is sized from available() and filled with a single read before the stream is
        // closed.
        byte[] contents = new byte[fis.available()];
        fis.read(contents);
        fis.close();

        String content = new String(contents);
        contents = null;
        
        Rc4Codec codec = new Rc4Codec();
        codec.setKey(user);
        // Decryption uses the account code as key, mirroring saveIndicators.
        String s = codec.decrypt(content);
        codec = null;
        
        content = null;

        if ((s != null) && (s.length() > 0)) {

          String[] indicators = s.split("~");
          s = null;
          
          // The bar count is taken once; every period in the file is checked against it before the
          // indicator is added.
          int barCount = getBarCount();
          for (int i = 0; i < indicators.length; i++) {

            if (indicators[i].trim().length() > 0) {

              String[] parameters = indicators[i].split("\\|");

              // Values are stored by position and only the text after "=" is read; example:
              // "t=25|p=14|c=255" gives values {25, 14, 255, 0, 0, 0, 0}. An unparsable value
              // becomes 0; a pair without "=" or more than seven pairs throws and ends the restore
              // as a failure.
              int[] values = new int[7];
              for (int j = 0; j < parameters.length; j++) {

                if (parameters[j].trim().length() > 0) {

                  values[j] = IndicatorMath.parseIntOr(parameters[j].split("=")[1], 0);
                }
              }
              parameters = null;

              // values[0] is the indicator code; entries with a code of 0 or less are skipped.
              if (values[0] > 0) {

                /* Indicators drawn on the price area */
                switch (values[0]) {

                  case 1:
                  case 2:
                  case 3:
                  case 14:
                  case 15:
                  case 16:
                  case 19:
                  case 37:

                    applyChartLimit(true);
                    break;
                    
                  default:
                    
                    // Every other code moves the active area off area 1, to area 2 or 3 depending
                    // on which is shown.
                    applyChartLimit(false);
                    break;
                }
                
                switch (values[0]) {

                  case 1:
                  case 2:
                  case 3:
                  case 9:
                  case 11:
                  case 13:
                  case 14:
                  case 17:
                  case 19:
                  case 21:
                  case 22:
                  case 24:
                  case 25:
                  case 27:
                  case 28:
                  case 31:
                  case 35:

                    /* Range check */
                    if ((values[1] > 0) && (values[1] < barCount)) {
                      
                      // For these codes values[1] is the period and values[2] the color as an RGB
                      // integer.
                      chartPanel.addIndicator(values[0], values[1], new Color(values[2]));
                    }
                    break;

                  case 4:

                    if ((values[1] > 0) && (values[1] < barCount)) {

                      // Code 4 adds two more plain integers from values[3] and values[4] after the
                      // color.
                      chartPanel.addIndicator(values[0], values[1], new Color(values[2]), values[3], values[4]);
                    }
                    break;

                  case 5:
                  case 6:
                  case 10:
                  case 18:
                  case 26:
                  case 34:
                    
                    if ((values[1] > 0) && (values[1] < barCount) && (values[2] > 0) && (values[2] < barCount)) {
                      
                      // Two periods in values[1] and values[2], both range-checked, with their
                      // colors in values[3] and values[4].
                      chartPanel.addIndicator(values[0], values[1], new Color(values[3]), values[2], new Color(values[4]));
                    }
                    break;

                  case 7:
                  case 16:
                    
                    if ((values[1] > 0) && (values[1] < barCount)) {
                      
                      // One period followed by three colors.
                      chartPanel.addIndicator(values[0], values[1], new Color(values[2]), new Color(values[3]), new Color(values[4]));
                    }
                    break;

                  case 8:

                    if ((values[1] > 0) && (values[1] < barCount) && (values[2] > 0) && (values[2] < barCount) && (values[3] > 0)
                        && (values[3] < barCount)) {
                      
                      // Three periods in values[1..3], all range-checked, each paired with a color
                      // from values[4..6].
                      chartPanel.addIndicator(values[0], values[1], new Color(values[4]), values[2], new Color(values[5]), values[3], new Color(values[6]));
                    }
                    break;

                  case 15:
                  case 23:
                  case 33:

                    // These codes carry only a color and have no period to check.
                    chartPanel.addIndicator(values[0], new Color(values[1]));
                    break;
                    
                  case 37:

                    if ((values[1] > 0) && (values[1] < barCount) && (values[2] > 0) && (values[2] < barCount)) {

                      // Two range-checked integers and then two colors.
                      chartPanel.addIndicator(values[0], values[1], values[2], new Color(values[3]), new Color(values[4]));
                    }
                    break;

                  default:

                    // Unknown codes add nothing, but the entry still counts as restored below.
                    break;
                }
                
                // If the indicator went to area 2 while that area is hidden, the area is revealed
                // the same way addIndicator does it; setSelected alone fires no action, so the
                // sync call is explicit.
                if ((chartPanel.getCurrentPanelIndex() == 2) && !chartPanel.getChartPanel(2).isVisible()) {
                  
                  taWindowButton.setSelected(true);
                  this.syncVolumeWindow();
                }
                
                restored = true;
              }
            }
          }
          indicators = null;

          chartPanel.repaint();
        }
      }
      
      file = null;
    } catch (IOException ioe) {

      // Any exception marks the whole restore as failed, even if earlier entries were already
      // added to the chart.
      restored = false;
    } catch (Exception e) {

      restored = false;
    } finally {

      if (fis != null) {

        try {

          fis.close();
        } catch (IOException ioe) {

        }
      }
      fis = null;
    }

    // The failure dialog also appears when the file is missing or decrypts to nothing.
    if (!restored) {
      
      JOptionPane.showMessageDialog(this, MessageResolver.getLocalizedMessage("116"), MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);
    }
  }

  protected void initIndicatorCodes() {
    
    // Keys must match the names in IndicatorList.properties; values pick addIndicator's cases.
    // Codes without a case there, such as 38 to 44, 49 and 71, fall to its default branch and
    // report the indicator as unsupported.
    indicatorCodes.put("ACD", new Integer(0));
    indicatorCodes.put("ALF", new Integer(1));
    indicatorCodes.put("ATR", new Integer(2));
    indicatorCodes.put("BB", new Integer(3));
    indicatorCodes.put("BIAS", new Integer(4));
    indicatorCodes.put("CC", new Integer(5));
    indicatorCodes.put("CCI", new Integer(6));
    indicatorCodes.put("CHO", new Integer(7));
    indicatorCodes.put("DMI", new Integer(8));
    indicatorCodes.put("DPO", new Integer(9));
    indicatorCodes.put("EMA", new Integer(10));
    indicatorCodes.put("ENV", new Integer(11));
    indicatorCodes.put("EOM", new Integer(12));
    indicatorCodes.put("FKD", new Integer(13));
    indicatorCodes.put("KRI", new Integer(14));
    indicatorCodes.put("MACD", new Integer(15));
    indicatorCodes.put("MEMA", new Integer(16));
    indicatorCodes.put("MFL", new Integer(17));
    indicatorCodes.put("MI", new Integer(18));
    indicatorCodes.put("MOM", new Integer(19));
    indicatorCodes.put("OBV", new Integer(20));
    indicatorCodes.put("PF", new Integer(21));
    indicatorCodes.put("POSC", new Integer(22));
    indicatorCodes.put("PROC", new Integer(23));
    indicatorCodes.put("RMI", new Integer(24));
    indicatorCodes.put("RSI", new Integer(25));
    indicatorCodes.put("SAR", new Integer(26));
    indicatorCodes.put("SD", new Integer(27));
    indicatorCodes.put("SKD", new Integer(28));
    indicatorCodes.put("SMA", new Integer(29));
    indicatorCodes.put("SPREAD", new Integer(30));
    indicatorCodes.put("VC", new Integer(31));
    indicatorCodes.put("VOSC", new Integer(32));
    indicatorCodes.put("VROC", new Integer(33));
    indicatorCodes.put("WAD", new Integer(34));
    indicatorCodes.put("WC", new Integer(35));
    indicatorCodes.put("WMA", new Integer(36));
    indicatorCodes.put("WR", new Integer(37));
    indicatorCodes.put("MLB", new Integer(38));
    indicatorCodes.put("MSB", new Integer(39));
    indicatorCodes.put("MR", new Integer(40));
    indicatorCodes.put("MLBTM", new Integer(41));
    indicatorCodes.put("MSBTM", new Integer(42));
    indicatorCodes.put("FIHB", new Integer(43));
    indicatorCodes.put("FIHR", new Integer(44));
    indicatorCodes.put("Yield", new Integer(49));
    indicatorCodes.put("Aroon", new Integer(50));
    indicatorCodes.put("AroonOsc", new Integer(51));
    indicatorCodes.put("BBandsFibo", new Integer(52));
    indicatorCodes.put("ChaosAC", new Integer(53));
    indicatorCodes.put("Alligator", new Integer(54));
    indicatorCodes.put("ChaosAO", new Integer(55));
    indicatorCodes.put("GatorOsc", new Integer(56));
    indicatorCodes.put("DMSystem", new Integer(57));
    indicatorCodes.put("ElliotOsc", new Integer(58));
    indicatorCodes.put("Ichimoku", new Integer(59));
    indicatorCodes.put("KeltnerATR", new Integer(60));
    indicatorCodes.put("KeltnerCh", new Integer(61));
    indicatorCodes.put("MACDHist", new Integer(62));
    indicatorCodes.put("MACDLine", new Integer(63));
    indicatorCodes.put("McClellan", new Integer(64));
    indicatorCodes.put("McClellanOsc", new Integer(65));
    indicatorCodes.put("RainCh", new Integer(66));
    indicatorCodes.put("RainOsc", new Integer(67));
    indicatorCodes.put("SchaffTC", new Integer(68));
    indicatorCodes.put("Stoch", new Integer(69));
    indicatorCodes.put("STARC", new Integer(70));
    indicatorCodes.put("VolatilityCh", new Integer(71));
    indicatorCodes.put("SlowStoch", new Integer(72));
    indicatorCodes.put("DMADX", new Integer(73));
    // "XML" maps to 999, the case that calls addXml.
    indicatorCodes.put("XML", new Integer(999));
  }

  /**
   * Reads IndicatorList.properties from the class path one line at a time, keeps the non-empty
   * lines in order and copies them into indicatorNames. If no class loader is available or reading
   * fails before the copy, indicatorNames keeps its previous value.
   */
  protected void loadIndicatorList() {
    
    String indicatorListName = "IndicatorList.properties";
    BufferedReader inputStream = null;
    Vector indicatorList = new Vector();
    
    String line;

    ClassLoader loader = this.getClass().getClassLoader();
    if (loader != null) {

      inputStream = new BufferedReader(new InputStreamReader(loader.getResourceAsStream(indicatorListName)));
    }
    if (inputStream != null) {
      
      try {
        
        int x = 0;
        while ((line = inputStream.readLine()) != null) {
          
          // Blank lines are dropped so they do not become combo entries.
          if (line.length() != 0) {
          
            indicatorList.addElement(line);
            x++;
          }
        }

        indicatorNames = new String[indicatorList.size()];
        for (int i = 0; i < indicatorList.size(); i++) {
          
          indicatorNames[i] = (String)indicatorList.elementAt(i);
        }
      } catch(IOException e) {
        
        System.out.println("Failed to read from input file");
      } finally {
        
        try {
          
          // The reader is closed in every case once it was opened.
          inputStream.close();
        } catch (IOException ioe) {

        }
        line = null;
        inputStream = null;
      }
    }
  }
  
  /**
   * Loads the menu, price, dialog, indicator and currency bundles for the locale of languageIndex
   * and rebuilds the icon loader. A missing bundle stops at that point, so the bundles before it
   * are already switched and those after keep their old values.
   */
  protected void loadResourceBundles() {
    
    try {
      
      menuBundle = ResourceBundle.getBundle("MenuLabel", IndicatorMath.localeForCode(languageIndex));
      priceBundle = ResourceBundle.getBundle("PriceLabel", IndicatorMath.localeForCode(languageIndex));
      dialogBundle = ResourceBundle.getBundle("DialogBox", IndicatorMath.localeForCode(languageIndex));
      indicatorBundle = ResourceBundle.getBundle("Indicator", IndicatorMath.localeForCode(languageIndex));

      imageIconLoader = new ResourceLoader(chartImageJarName);

      currencyBundle = ResourceBundle.getBundle("CurrencyName", IndicatorMath.localeForCode(languageIndex));
      // The currency bundle is handed to LocalizedComboBox through a static setter, so it affects
      // that class as a whole rather than this selector alone.
      LocalizedComboBox.setBundle(currencyBundle);
    } catch (MissingResourceException mre) {

      String message = "Missing resource - " + mre.getClassName() + " " + mre.getKey();
      // The message goes to the status label when visible, otherwise to standard output.
      if (isVisible()) {

        showStatus(message);
      } else {

        System.out.println(message);
      }
    }
  }

  /**
   * 
   * @param type
   */
  public void setChartType(int type) {
    
    // The type is stored, sent to chartPanel as a byte, and then broadcast to listeners through
    // fireEvent.
    chartType = type;
    chartPanel.setDataType((byte)chartType);
    
    fireEvent(chartType);
  }

  /**
   * 
   * @param index
   */
  protected void setLanguage(int index) {
    
    // Indexes 1, 2 and 3 switch fonts and show compareTitle; any other value falls back to index 0
    // with primaryTitle. Index 2 sets the frame font and bold label font from the code 1 set while
    // its plain combo and chart fonts come from code 2.
    if (index  == 1) {
      
      languageIndex = 1;
      self.setFont(fontLang1Plain);
      currentFont = fontLang1Plain;
      currentSmallFont = smallFontLang1;
      instrumentLabel.setFont(fontLang1Bold);
      // The suffix is appended only when chartPanel reports a compare series.
      if (!(chartPanel.getDataSeriesNames().length > 0)){

        setStatusText(compareTitle);
      } else {

        setStatusText(compareTitle + ", " + compareSuffix);
      }
      // The chart gets the same language index and its locale so its own labels follow the frame.
      chartPanel.applyLocale(languageIndex, IndicatorMath.localeForCode(languageIndex));
      chartPanel.setLabelFont(fontLang1Plain);
      instrumentSelector.setFont(fontLang1Plain);
    } else if (index == 2) {
      
      languageIndex = 2;
      self.setFont(fontLang1Plain);
      currentFont = fontLang2Plain;
      currentSmallFont = smallFontLang2;
      instrumentLabel.setFont(fontLang1Bold);
      if (!(chartPanel.getDataSeriesNames().length > 0)){

        setStatusText(compareTitle);
      } else {

        setStatusText(compareTitle + ", " + compareSuffix);
      }
      chartPanel.applyLocale(languageIndex, IndicatorMath.localeForCode(languageIndex));
      chartPanel.setLabelFont(fontLang2Plain);
      instrumentSelector.setFont(fontLang2Plain);
    } else if (index == 3) {
      
      languageIndex = 3;
      self.setFont(fontLang3Plain);
      currentFont = fontLang3Plain;
      currentSmallFont = smallFontLang3;
      instrumentLabel.setFont(fontLang3Bold);
      if (!(chartPanel.getDataSeriesNames().length > 0)){

        setStatusText(compareTitle);
      } else {

        setStatusText(compareTitle + ", " + compareSuffix);
      }
      chartPanel.applyLocale(languageIndex, IndicatorMath.localeForCode(languageIndex));
      chartPanel.setLabelFont(fontLang3Plain);
      instrumentSelector.setFont(fontLang3Plain);
    } else {
      
      languageIndex = 0;
      self.setFont(fontLang0Plain);
      currentFont = fontLang0Plain;
      currentSmallFont = smallFontLang0;
      instrumentLabel.setFont(fontLang0Bold);
      if (!(chartPanel.getDataSeriesNames().length > 0)){

        setStatusText(primaryTitle);
      } else {

        setStatusText(primaryTitle + ", " + primarySuffix);
      }
      chartPanel.applyLocale(languageIndex, IndicatorMath.localeForCode(languageIndex));
      chartPanel.setLabelFont(fontLang0Plain);
      instrumentSelector.setFont(fontLang0Plain);
    }
  }
  
  /**
   * 
   * @param toolTip
   * @param bevel
   * @param hasSelectedIcon
   * @param showInTopBar
   * @param isSelected
   * @param hasSeparator
   * @return
   */
  private JToggleButton createToolButton(String toolTip, BevelIcon bevel, boolean hasSelectedIcon, boolean showInTopBar, boolean isSelected, boolean hasSeparator) {
    
    // Builds a toggle button whose icon is looked up under the first argument. Normal, rollover
    // and pressed images are rendered from one icon by BevelIcon modes 0, 2 and 1. hasSelectedIcon
    // reuses the pressed image for the selected state so an active toggle looks pressed;
    // showInTopBar picks the toolbar and hasSeparator adds a separator after the button.
    ImageIcon icon0 = new ImageIcon();
    ImageIcon icon1 = new ImageIcon();
    ImageIcon icon2 = new ImageIcon();
    ImageIcon icon = loadIcon(toolTip);

    /* Normal, rollover and pressed renderings of the same icon */
    icon0.setImage(bevel.renderIcon(icon, this.getBackground(), 0));
    JToggleButton button = new JToggleButton(icon0);
    icon0 = null;
    // This frame listens to every tool button, so actionPerformed must have a branch comparing
    // against the returned button.
    button.addActionListener(this);
    button.setRolloverEnabled(true);
    button.setMargin(new Insets(0, 0, 0, 0));
    button.setBorder(BorderFactory.createEmptyBorder());

    icon1.setImage(bevel.renderIcon(icon, this.getBackground(), 2));
    button.setRolloverIcon(icon1);
    icon1 = null;
    
    icon2.setImage(bevel.renderIcon(icon, this.getBackground(), 1));
    button.setPressedIcon(icon2);

    if (hasSelectedIcon) {
      
      button.setSelectedIcon(icon2);
    }

    if (showInTopBar) {
      
      topToolBar.add(button);
      if (hasSeparator) {
        
        topToolBar.addSeparator();
      }
    } else {
      
      leftToolBar.add(button);
      if (hasSeparator) {
        
        leftToolBar.addSeparator();
      }
    }

    // setSelected on a toggle button fires no action event, so an initially selected button does
    // not run its handler.
    if (isSelected) {
      
      button.setSelected(true);
    }
    
    icon1 = null;
    icon2 = null;
    
    return button;
  }
  
  protected void buildToolbars() {

    // One BevelIcon renders every button image.
    BevelIcon bi = new BevelIcon();
    
    // Buttons and combos appear in the order they are added: print and export, the period and
    // style combos, view toggles, zoom and scroll, the position and order toggles, then indicator
    // save and load.
    printButton = createToolButton("PrintGIF", bi, false, true, false, false);
    exportButton = createToolButton("ExportGIF", bi, false, true, false, false);

    topToolBar.addSeparator();
    
    topToolBar.add(timeframeCombo);
    
    topToolBar.addSeparator();
    
    topToolBar.add(chartTypeCombo);
    
    topToolBar.addSeparator();
    
    // Axis buttons start selected because toggleXAxis and toggleYAxis treat the button state as
    // the wanted axis visibility.
    xAxisButton = createToolButton("XAxisGIF", bi, true, true, true, false);
    yAxisButton = createToolButton("YAxisGIF", bi, true, true, true, true);
    taWindowButton = createToolButton("TAWindowGIF", bi, true, true, false, false);
    ta2WindowButton = createToolButton("TA2WindowGIF", bi, true, true, false, false);
    crossButton = createToolButton("CrossGIF", bi, true, true, false, false);
    gridButton = createToolButton("GridGIF", bi, true, true, false, true);
    zoomInButton = createToolButton("ZoominGIF", bi, false, true, false, false);
    zoomOutButton = createToolButton("ZoomoutGIF", bi, false, true, false, false);
    zoomRectButton = createToolButton("ZoominRectGIF", bi, true, true, false, true);
    handButton = createToolButton("HandtoolGIF", bi, true, true, false, false);
    shiftLeftButton = createToolButton("left", bi, false, true, false, false);
    shiftRightButton = createToolButton("right", bi, false, true, false, true);

    topToolBar.addSeparator();
    
    showOpenPosButton = createToolButton("ShowOpenPos", bi, true, true, false, false);
    showPendingButton = createToolButton("ShowPendingOrder", bi, true, true, false, false);

    topToolBar.addSeparator();
    
    saveTaButton = createToolButton("SaveTA", bi, false, true, false, false);
    loadTaButton = createToolButton("LoadTA", bi, false, true, false, false);

    // Remaining buttons go to the left toolbar as drawing tools; delete and clear-all are plain
    // actions without a selected look.
    selectButton = createToolButton("Select2GIF", bi, true, false, false, false);
    trendButton = createToolButton("TrendGIF", bi, true, false, false, false);
    parallelButton = createToolButton("ParallelGIF", bi, true, false, false, false);
    arcsButton = createToolButton("ArcsGIF", bi, true, false, false, false);
    gupButton = createToolButton("GupGIF", bi, true, false, false, false);
    gdownButton = createToolButton("GdownGIF", bi, true, false, false, false);
    retraceButton = createToolButton("RetraceGIF", bi, true, false, false, false);
    fansButton = createToolButton("FansGIF", bi, true, false, false, false);
    cycleButton = createToolButton("CycleGIF", bi, true, false, false, false);
    deleteButton = createToolButton("DeleteGIF", bi, false, false, false, false);
    clearAllButton = createToolButton("Clear-allGIF", bi, false, false, false, false);

    // Tooltips can be set only once every button exists.
    rebuildToolTips();

    if (showOpenPosButton != null) {
      
      // The open-position and pending-order buttons stay hidden until the set*Visible methods show
      // them.
      showOpenPosButton.setVisible(false);
    }
    if (showPendingButton != null) {
      
      showPendingButton.setVisible(false);
    }
    
    bi = null;
  }

  /**
   * Load toolbar button icons.
   * @param name
   * @return
   */
  protected ImageIcon loadIcon(String name) {
    
    // Requires imageIconLoader from loadResourceBundles.
    return imageIconLoader.getIcon(name);
  }

  protected void buildCompareBar() {
    
    comparePanel.setLayout(new BorderLayout());
    // The compare panel wraps the indicator combo.
    comparePanel.add(compareCombo, BorderLayout.CENTER);
    symbolField.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {

        startDataThread(symbolField.getText(), symbolField.getText());
      }
      
    });

    // Fills the indicator combo; needs indicatorNames and indicatorBundle.
    rebuildCompareCombo();
  }

  protected void initInfoLabel() {

    instrumentLabel.setBackground(Color.lightGray);
    instrumentLabel.setForeground(Color.black);
    instrumentLabel.setHorizontalAlignment(SwingConstants.CENTER);
    // Placeholder text until a status or instrument title is set.
    instrumentLabel.setText("No Instrument");
  }

  protected void configureChartModel() {

    // Initial chart model with the same arguments resetChart uses when clearing.
    chartPanel.setPanelSize(2, 3);
    
    /* Chart component margins */
    chartPanel.setPanelWidthHint(70);
    // Chart margins of 70 pixels horizontally and 30 vertically.
    chartPanel.setPanelHeightHint(30);
    
    chartPanel.setBundleName("PriceLabel");
    chartPanel.applyLocale(languageIndex, IndicatorMath.localeForCode(languageIndex));
    // The chart label font starts from the code 1 plain font; setLanguage replaces it later.
    chartPanel.setLabelFont(fontLang1Plain);
    chartPanel.setDataType((byte)this.chartType);
  }

  /**
   * Loads a supplied bar list into the chart under the given instrument and title, replaces the
   * indicator listener, and makes area 1 active when the frame is visible.
   */
  public void showPopupAt(int chartType, int decimals, String instrument, String pair, Vector priceBars) {

    // Drawings and scale are cleared without a refresh before new bars go in.
    resetScale(false);
    setInstrumentLabel(instrument);
    setCompareLabel(pair);
    
    if (decimals < 0) decimals = decimalPlaces;
    
    /* Setup chart appearance */
    chartPanel.setPanelSize(chartType, decimals);
    chartPanel.getSeries().setSymbol(instrument);
    
    /* Load data */
    if (!priceBars.isEmpty()) {

      // Bars are added from the last element of priceBars down to the first.
      for (int i = priceBars.size() - 1; i >= 0; i--) {
        
        chartPanel.getSeries().addBar(((Bar)priceBars.elementAt(i)).date, 
          ((Bar)priceBars.elementAt(i)).time, ((Bar)priceBars.elementAt(i)).open, 
          ((Bar)priceBars.elementAt(i)).high, ((Bar)priceBars.elementAt(i)).low, 
          ((Bar)priceBars.elementAt(i)).close, ((Bar)priceBars.elementAt(i)).volume);
      }
    }

    /* Get rid of previous listener */
    if (chartListener != null) {

      chartPanel.removeListener(chartListener);
      chartListener = null;
    }

    // Each call registers a new listener that holds a reference to this frame.
    chartListener = new IndicatorListener() {

      private ChartPanel owner;
      
      { 
        
        owner = ChartPanel.this;
      }
    };

    chartPanel.addListener(chartListener);
    
    /* Refresh display */
    if (isVisible()) {

      // Area 1 becomes active so indicators added next go onto the price area.
      chartPanel.selectPanel(1);
      chartPanel.repaint();
    }
  } 

  protected void setStatusText(String text) {

    // The text passes through NumberUtil.toDisplayText before display, and the north panel is
    // repainted to show it.
    instrumentLabel.setText(NumberUtil.toDisplayText(text));
    northPanel.repaint();
  }

  /**
   * 
   * @param text
   */
  protected void setInstrumentLabel(String text) {
    
    // The title is always stored but shown only when language index 0 is active.
    primaryTitle = text;
    if (languageIndex == 0) {

      setStatusText(text);
    }
  }
  
  /**
   * 
   * @param text
   */
  protected void setCompareLabel(String text) {

    // Counterpart of setInstrumentLabel: stored always, shown only for language indexes 1 to 3.
    compareTitle = text;
    if ((languageIndex == 1) || (languageIndex == 2) || (languageIndex == 3)) {

      setStatusText(text);
    }
  }

  /**
   * 
   * @param instrument
   * @param symbol
   */
  protected void startDataThread(String instrument, String symbol) {

    // Loads history on a background thread. It requires a non-empty instrumentName, resets the
    // chart (stopping any running thread), and starts a DataThread only when quoteMap has a quote
    // for the instrument, whose decimals become decimalPlaces; otherwise the chart stays reset and
    // empty.
    if (instrumentName == null) {
      
      return;
    }

    if (instrumentName.equals("")) return;

    /* Reset chart contents */
    resetChart(false);

    if (quoteMap != null) {
      
      Quote quote = (Quote)quoteMap.get(instrument);
      if (quote != null) {

        decimalPlaces = quote.decimals;
        // the title as showPopupAt sets it, which intraday loads (merged into the series) never call
        setInstrumentLabel(instrument.toUpperCase());
        setCompareLabel(instrument);
        
        // The thread receives the chart type current at start, so a later type change needs a new
        // call.
        dataThread = new DataFetcher(this, self, chartPanel, instrument, symbol, chartType);
        dataThread.start();
      }
      quote = null;
    }
  }

  /**
   * true makes area 1 active. false moves off area 1 only when it is active: to area 2 if shown,
   * else area 3 if shown, else area 2, which addIndicator then reveals.
   */
  protected void applyChartLimit(boolean ilineOnly) {
    
    if (ilineOnly) {
      
      if (chartPanel.getCurrentPanelIndex() != 1) {
        
        chartPanel.selectPanel(1);
      }
    } else {
      
      if (chartPanel.getCurrentPanelIndex() == 1) {
        
        if (chartPanel.getChartPanel(2).isVisible()) {
          
          chartPanel.selectPanel(2);
        } else if (chartPanel.getChartPanel(3).isVisible()) {
          
          chartPanel.selectPanel(3);
        } else {
          
          chartPanel.selectPanel(2);
        }
      }
    }
  }
  
  /**
   * 
   * @param index
   */
  protected void addIndicator(int index) {
    
    // Nothing is added without a data series, with no bars, or with index -1 from a cleared combo.
    if (chartPanel.getDataSeries() == null) {
      
      return;
    }
    
    Vector bars = chartPanel.getDataSeries().getBars();
    if (bars.isEmpty()) {
      
      return;
    }
    
    if (index < 0) {
      
      return;
    }
    
    // Active area before the change, restored if the dialog is cancelled or its values are
    // rejected.
    int taMargin = chartPanel.getCurrentPanelIndex();
    
    boolean added = false;
    // Combo index becomes a name through indicatorNames and then a case number through
    // indicatorCodes.
    switch (((Integer)indicatorCodes.get(indicatorNames[index])).intValue()) {
      
      case 0:
        
        // Cases that set no area leave the current active area in place.
        added = addAcd();
        break;
        
      case 1:

        applyChartLimit(false);
        added = addAlf();
        break;
        
      case 2:

        applyChartLimit(false);
        added = addAtr();
        break;
        
      case 3:

        applyChartLimit(true);
        added = addBollinger();
        break;
        
      case 4:
        
        applyChartLimit(false);
        added = addBias();
        break;
        
      case 5:
        
        // These cases force area 1 directly, bypassing applyChartLimit.
        chartPanel.selectPanel(1);
        added = addCc();
        break;
        
      case 6:
        
        applyChartLimit(false);
        added = addCci();
        break;
        
      case 7:
        
        added = addCho();
        break;
        
      case 8:
        
        applyChartLimit(false);
        added = addDmi();
        break;
        
      case 9:

        applyChartLimit(false);
        added = addDpo();
        break;
        
      case 10:

        applyChartLimit(true);
        added = addEma();
        break;
        
      case 11:
        
        chartPanel.selectPanel(1);
        added = addEnv();
        break;
        
      case 12:
        
        added = addEom();
        break;
        
      case 13:
        
        applyChartLimit(false);
        added = addFkd();
        break;
        
      case 14:

        applyChartLimit(false);
        added = addKri();
        break;
        
      case 15:

        applyChartLimit(false);
        added = addMacd();
        break;
        
      case 16:
        
        applyChartLimit(true);
        added = addMema();
        break;
        
      case 17:

        added = addMfl();
        break;
        
      case 18:
        
        added = addMi();
        break;
        
      case 19:
        
        applyChartLimit(false);
        added = addMom();
        break;
        
      case 20:
        
        added = addObv();
        break;
        
      case 21:

        applyChartLimit(true);
        added = addPf();
        break;
        
      case 22:
        
        applyChartLimit(false);
        added = addPosc();
        break;
        
      case 23:
        
        applyChartLimit(false);
        added = addProc();
        break;
        
      case 24:
        
        applyChartLimit(false);
        added = addRmi();
        break;
        
      case 25:
        
        applyChartLimit(false);
        added = addRsi();
        break;
        
      case 26:

        applyChartLimit(true);
        added = addSar();
        break;
        
      case 27:
        
        applyChartLimit(false);
        added = addSd();
        break;
        
      case 28:
        
        applyChartLimit(false);
        added = addSkd();
        break;
        
      case 29:
        
        applyChartLimit(true);
        added = addSma();
        break;
        
      case 30:
        
        added = addSpread();
        break;
        
      case 31:
        
        applyChartLimit(false);
        added = addVc();
        break;
        
      case 32:
        
        added = addVosc();
        break;
        
      case 33:
        
        added = addVroc();
        break;
        
      case 34:

        added = addWad();
        break;
        
      case 35:
        
        applyChartLimit(true);
        added = addWc();
        break;
        
      case 36:
        
        applyChartLimit(true);
        added = addWma();
        break;
        
      case 37:
        
        applyChartLimit(false);
        added = addWr();
        break;
        
      case 50:
        
        // These cases force area 2 directly even if it is hidden; the check after the switch
        // reveals it.
        chartPanel.selectPanel(2);
        added = addAroon();
        break;
        
      case 51:
        
        chartPanel.selectPanel(2);
        added = addAroonOsc();
        break;
        
      case 52:
        
        added = addBollingerFibo();
        break;
        
      case 53:
        
        chartPanel.selectPanel(2);
        added = addChaosAc();
        break;
        
      case 54:
        
        added = addAlligator();
        break;
        
      case 55:
        
        chartPanel.selectPanel(2);
        added = addChaosAo();
        break;
        
      case 56:
        
        chartPanel.selectPanel(2);
        added = addGatorOsc();
        break;
        
      case 57:
        
        chartPanel.selectPanel(2);
        added = addDmSystem();
        break;
        
      case 58:
        
        chartPanel.selectPanel(2);
        added = addElliotOsc();
        break;
        
      case 59:

        added = addIchimoku();
        break;
        
      case 60:
        
        added = addKeltnerAtr();
        break;
        
      case 61:
        
        chartPanel.selectPanel(2);
        added = addKeltnerCh();
        break;
        
      case 62:
        
        chartPanel.selectPanel(2);
        added = addMacdHist();
        break;
        
      case 63:
        
        chartPanel.selectPanel(2);
        added = addMacdLine();
        break;
        
      case 64:
        
        chartPanel.selectPanel(2);
        added = addMcClellan();
        break;
        
      case 65:
        
        chartPanel.selectPanel(2);
        added = addMcClellanOsc();
        break;
        
      case 66:
        
        added = addRainbowCh();
        break;
        
      case 67:
        
        chartPanel.selectPanel(2);
        added = addRainbowOsc();
        break;
        
      case 68:
        
        chartPanel.selectPanel(2);
        added = addSchaffTc();
        break;
        
      case 69:
        
        chartPanel.selectPanel(2);
        added = addStoch();
        break;
        
      case 70:
        
        added = addStarc();
        break;
        
      case 72:
        
        chartPanel.selectPanel(2);
        added = addSlowStoch();
        break;
        
      case 73:
        
        chartPanel.selectPanel(2);
        added = addDmadx();
        break;
        
      case 999:
        
        added = addXml();
        break;
        
      default:
        
        // Unmapped codes only report to the status label; added stays false so the area is
        // restored.
        showStatus("Indicator not supported");
        break;
    }

    if (added) {
    
      // A new indicator in a hidden area 2 reveals that area through the button and
      // syncVolumeWindow.
      if ((chartPanel.getCurrentPanelIndex() == 2) && !chartPanel.getChartPanel(2).isVisible()) {
        
        taWindowButton.setSelected(true);
        this.syncVolumeWindow();
      }
    } else {
      
      // Cancel or rejection puts back the area that was active before.
      chartPanel.selectPanel(taMargin);
    }
  }
  
  /**
   * Common pattern of the add methods: a modal ParameterDialog collects fields in the order added,
   * getResult() == 1 means OK, getIntValues returns one int per field with colors used as indexes
   * into ColorTable.colors, and periods are accepted only from 1 to one less than the bar count.
   */
  protected boolean addAcd() {

    boolean added = false;
  
    int[] par = new int[1];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "ACD"), true);
    settings.setParamCount(par.length);
    settings.addColorParam(dialogBundle.getString("SelectACDColor"), java.awt.Color.red);
    settings.setVisible(true);
    
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();
      if ((par[0] >= 0) && (par[0] < ColorTable.colors.length)) {

        chartPanel.addIndicator(23, ColorTable.colors[par[0]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * One period and one color; chart code 25.
   */
  protected boolean addAlf() {

    boolean added = false;
    
    int[] par = new int[2];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "ALF"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterALFInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectALFColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      if ((par[0] > 0) && (par[0] < getBarCount())) {
      
        chartPanel.addIndicator(25, par[0], ColorTable.colors[par[1]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Loads the Alligator definition so the dialog's three colors default to the file's Lip, Teeth
   * and Jaw values; no period is asked, so nothing is range-checked.
   */
  protected boolean addAlligator() {
    
    boolean added = false;
    
    this.loadIndicatorXml("Chaos Alligator Indicator.xml");
    
    int[] par = new int[3];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "Alligator"), true);
    settings.setParamCount(par.length);
    settings.addColorParam(dialogBundle.getString("SelectLipColor"), this.readColorFromXml("Lip"));
    settings.addColorParam(dialogBundle.getString("SelectTeethColor"), this.readColorFromXml("Teeth"));
    settings.addColorParam(dialogBundle.getString("SelectJawColor"), this.readColorFromXml("Jaw"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();
      
      chartPanel.addIndicator(44, ColorTable.colors[par[0]], ColorTable.colors[par[1]], ColorTable.colors[par[2]]);
      added = true;
    }
    settings = null;
    par = null;
    
    return added;
  }
  
  /**
   * Period and up and down colors, defaults from the Aroon definition file; chart code 40.
   */
  protected boolean addAroon() {

    boolean added = false;
    
    this.loadIndicatorXml("Aroon Indicator.xml");

    int[] par = new int[3];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "Aroon"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterAroonInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectAroonUpIndicatorColor"), this.readColorFromXml("AUp"));
    settings.addColorParam(dialogBundle.getString("SelectAroonDownIndicatorColor"), this.readColorFromXml("ADwn"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();
      if ((par[0] > 0) && (par[0] < getBarCount())) {

        chartPanel.addIndicator(40, par[0], ColorTable.colors[par[1]], ColorTable.colors[par[2]]);
        added = true;
      }
    }
    settings = null;
    par = null;

    return added;
  }
  
  /**
   * Same shape as addAroon with colors from the oscillator definition; chart code 41.
   */
  protected boolean addAroonOsc() {
    
    boolean added = false;
    
    this.loadIndicatorXml("Aroon Oscillator.xml");
    
    int[] par = new int[3];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "AroonOsc"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterAroonOscInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectAroonOscColor"), this.readColorFromXml("ArOs"));
    settings.addColorParam(dialogBundle.getString("SelectAroonOscHistColor"), this.readColorFromXml("ArOsc"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      if ((par[0] > 0) && (par[0] < getBarCount())) {

        chartPanel.addIndicator(41, par[0], ColorTable.colors[par[1]], ColorTable.colors[par[2]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }
  
  /**
   * One period and one color; chart code 24.
   */
  protected boolean addAtr() {
    
    boolean added = false;
    
    int[] par = new int[2];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "ATR"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterATRInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectATRColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();
      if ((par[0] > 0) && (par[0] < getBarCount())) {

        chartPanel.addIndicator(24, par[0], ColorTable.colors[par[1]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Period plus upper, middle and lower colors; the chart call receives them in the order middle,
   * upper, lower.
   */
  protected boolean addBollinger() {

    boolean added = false;
    
    int[] par = new int[4];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "BB"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterBBInterval"), 20);
    settings.addColorParam(dialogBundle.getString("SelectUBColor"), java.awt.Color.red);
    settings.addColorParam(dialogBundle.getString("SelectMBColor"), java.awt.Color.blue);
    settings.addColorParam(dialogBundle.getString("SelectLBColor"), java.awt.Color.green);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();
      if ((par[0] > 0) && (par[0] < getBarCount())) {

        chartPanel.addIndicator(16, par[0], ColorTable.colors[par[2]], ColorTable.colors[par[1]], ColorTable.colors[par[3]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Period plus seven band colors, defaults from the Fibonacci band definition file, passed to
   * chart code 42 in dialog order.
   */
  protected boolean addBollingerFibo() {
    
    boolean added = false;
    
    this.loadIndicatorXml("Bollinger Bands - Fibo.xml");
    
    int[] par = new int[8];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "BBandsFibo"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterBBandsFiboInterval"), 20);
    settings.addColorParam(dialogBundle.getString("SelectBBandsFiboUpperBand3Color"), this.readColorFromXml("UpperBand3"));
    settings.addColorParam(dialogBundle.getString("SelectBBandsFiboUpperBand2Color"), this.readColorFromXml("UpperBand2"));
    settings.addColorParam(dialogBundle.getString("SelectBBandsFiboUpperBand1Color"), this.readColorFromXml("UpperBand1"));
    settings.addColorParam(dialogBundle.getString("SelectBBandsFiboMidPointColor"), this.readColorFromXml("MidPoint"));
    settings.addColorParam(dialogBundle.getString("SelectBBandsFiboLowerBand3Color"), this.readColorFromXml("LowerBand1"));
    settings.addColorParam(dialogBundle.getString("SelectBBandsFiboLowerBand2Color"), this.readColorFromXml("LowerBand2"));
    settings.addColorParam(dialogBundle.getString("SelectBBandsFiboLowerBand1Color"), this.readColorFromXml("LowerBand3"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();
      if ((par[0] > 0) && (par[0] < getBarCount())) {

        chartPanel.addIndicator(42, par[0], ColorTable.colors[par[1]], ColorTable.colors[par[2]], ColorTable.colors[par[3]], 
          ColorTable.colors[par[4]], ColorTable.colors[par[5]], ColorTable.colors[par[6]], ColorTable.colors[par[7]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * One period and one color; chart code 35.
   */
  protected boolean addBias() {

    boolean added = false;
    
    int[] par = new int[2];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "BIAS"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterBIASInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectBIASColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      if ((par[0] > 0) && (par[0] < getBarCount())) {

        chartPanel.addIndicator(35, par[0], ColorTable.colors[par[1]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Color only; no range check applies. Chart code 36.
   */
  protected boolean addCc() {
    
    boolean added = false;
    
    int[] par = new int[1];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "CC"), true);
    settings.setParamCount(par.length);
    settings.addColorParam(dialogBundle.getString("SelectCCColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      chartPanel.addIndicator(36, ColorTable.colors[par[0]]);
      added = true;
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * One period and one color; chart code 27.
   */
  protected boolean addCci() {

    boolean added = false;
    
    int[] par = new int[2];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "CCI"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterCCIInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectCCIColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      if ((par[0] > 0) && (par[0] < getBarCount())) {

        chartPanel.addIndicator(27, par[0], ColorTable.colors[par[1]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Two colors with defaults from the accelerator definition file; chart code 43.
   */
  protected boolean addChaosAc() {
    
    boolean added = false;
    
    this.loadIndicatorXml("Chaos Accelerator Oscillator.xml");
    
    int[] par = new int[2];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "ChaosAC"), true);
    settings.setParamCount(par.length);
    settings.addColorParam(dialogBundle.getString("SelectACGreenColor"), this.readColorFromXml("ACGreen"));
    settings.addColorParam(dialogBundle.getString("SelectACRedColor"), this.readColorFromXml("ACRed"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {

      par = (int[])settings.getIntValues();
      
      chartPanel.addIndicator(43, ColorTable.colors[par[0]], ColorTable.colors[par[1]]);
      added = true;
    }
    settings = null;
    par = null;
    
    return added;
  }
  
  /**
   * Period plus three colors from the awesome oscillator definition; chart code 45.
   */
  protected boolean addChaosAo() {
    
    boolean added = false;
    
    this.loadIndicatorXml("Chaos Awsome Oscillator.xml");
    
    int[] par = new int[4];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "ChaosAO"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterChaosAOInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectAOGreenColor"), this.readColorFromXml("AOGreen"));
    settings.addColorParam(dialogBundle.getString("SelectAORedColor"), this.readColorFromXml("AORed"));
    settings.addColorParam(dialogBundle.getString("SelectSignalLineColor"), this.readColorFromXml("SL"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {

      par = (int[])settings.getIntValues();
      if ((par[0] > 0) && (par[0] < getBarCount())) {
        
        chartPanel.addIndicator(45, par[0], ColorTable.colors[par[1]], ColorTable.colors[par[2]], ColorTable.colors[par[3]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }
  
  /**
   * Long and short periods, both checked, with one color passed for both lines; chart code 26.
   */
  protected boolean addCho() {

    boolean added = false;
    
    int[] par = new int[3];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "CHO"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterCHOLongInterval"), 14);
    settings.addIntParam(dialogBundle.getString("EnterCHOShortInterval"), 9);
    settings.addColorParam(dialogBundle.getString("SelectCHOColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      int limit = getBarCount();
      if ((par[0] > 0) && (par[0] < limit) && (par[1] > 0) && (par[1] < limit)){

        chartPanel.addIndicator(26, par[0], ColorTable.colors[par[2]], par[1], ColorTable.colors[par[2]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Period default read from the "Pr" input of the ADX definition; the period is also passed as an
   * IndicatorParam named "Pr" with a count of 1.
   */
  protected boolean addDmadx() {

    boolean added = false;
    
    this.loadIndicatorXml("Directional Movement ADX(R).xml");
    
    int[] par = new int[2];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "DMSystem"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterDMADXInterval"), this.readIntFromXml("Pr"));
    settings.addColorParam(dialogBundle.getString("SelectDMADXColor"), this.readColorFromXml("ADX"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {

      par = (int[])settings.getIntValues();
      if ((par[0] > 0) && (par[0] < getBarCount())) {

        IndicatorParam pr = new IndicatorParam("Pr", par[0], 0.0);
        chartPanel.addIndicator(63, par[0], ColorTable.colors[par[1]], pr, 1);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Period plus three line colors; chart code 7.
   */
  protected boolean addDmi() {

    boolean added = false;
    
    int[] par = new int[4];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "DMI"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterDMIInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectPDMColor"), java.awt.Color.red);
    settings.addColorParam(dialogBundle.getString("SelectMDMColor"), java.awt.Color.blue);
    settings.addColorParam(dialogBundle.getString("SelectADXColor"), java.awt.Color.green);
    settings.setVisible(true);
    if (settings.getResult() == 1) {

      par = (int[])settings.getIntValues();
      if ((par[0] > 0) && (par[0] < getBarCount())) {

        chartPanel.addIndicator(7, par[0], ColorTable.colors[par[1]], ColorTable.colors[par[2]], ColorTable.colors[par[3]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Period plus plus, minus and ADX colors from the movement system definition; chart code 47.
   */
  protected boolean addDmSystem() {

    boolean added = false;
    
    this.loadIndicatorXml("Directional Movement System.xml");
    
    int[] par = new int[4];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "DMSystem"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterDMSystemInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectPlusDIColor"), this.readColorFromXml("PlusDI"));
    settings.addColorParam(dialogBundle.getString("SelectMinusDIColor"), this.readColorFromXml("MinusDI"));
    settings.addColorParam(dialogBundle.getString("SelectADXColor"), this.readColorFromXml("ADX"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      if ((par[0] > 0) && (par[0] < getBarCount())) {

        chartPanel.addIndicator(47, par[0], ColorTable.colors[par[1]], ColorTable.colors[par[2]], ColorTable.colors[par[3]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * One period and one color; chart code 28.
   */
  protected boolean addDpo() {

    boolean added = false;
    
    int[] par = new int[2];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "DPO"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterDPOInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectDPOColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      if ((par[0] > 0) && (par[0] < getBarCount())) {

        chartPanel.addIndicator(28, par[0], ColorTable.colors[par[1]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Short and long periods, both checked and both defaulted from the definition file, go to
   * addOscillatorIndicator as two IndicatorParams with a count of 2.
   */
  protected boolean addElliotOsc() {
    
    boolean added = false;
    
    this.loadIndicatorXml("Elliot Oscillator.xml");
    
    int[] par = new int[3];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "ElliotOsc"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterElliotOscShortMAInterval"), this.readIntFromXml("ShortMA"));
    settings.addIntParam(dialogBundle.getString("EnterElliotOscLongMAInterval"), this.readIntFromXml("LongMA"));
    settings.addColorParam(dialogBundle.getString("SelectElliotOscColor"), this.readColorFromXml("EllOsc"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      int limit = getBarCount();
      if ((par[0] > 0) && (par[0] < limit) && (par[1] > 0) && (par[1] < limit)){

        IndicatorParam sma = new IndicatorParam("ShortMA", par[0], 0.0);
        IndicatorParam lma = new IndicatorParam("LongMA", par[1], 0.0);
        chartPanel.addXmlIndicator(48, par[0], ColorTable.colors[par[2]], sma, lma, 2);
        sma = null;
        lma = null;
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * One period and one color; chart code 2.
   */
  protected boolean addEma() {

    boolean added = false;
    
    int[] par = new int[2];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "EMA"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterEMAInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectEMAColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();
      if ((par[0] > 0) && (par[0] < getBarCount())) {

        chartPanel.addIndicator(2, par[0], ColorTable.colors[par[1]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Period, percent and one color used for both lines; chart code 12.
   */
  protected boolean addEnv() {

    boolean added = false;
    
    int[] par = new int[3];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "ENV"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterENVInterval"), 14);
    settings.addIntParam(dialogBundle.getString("EnterENVPercent"), 6);
    settings.addColorParam(dialogBundle.getString("SelectENVColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      chartPanel.addIndicator(12, par[0], ColorTable.colors[par[2]], par[1], ColorTable.colors[par[2]]);
      added = true;
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Period and color; chart code 30.
   */
  protected boolean addEom() {

    boolean added = false;
    
    int[] par = new int[2];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "EOM"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterEOMInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectEOMColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      chartPanel.addIndicator(30, par[0], ColorTable.colors[par[1]]);
      added = true;
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * K and D periods, both checked, with separate colors; chart code 5.
   */
  protected boolean addFkd() {

    boolean added = false;
    
    int[] par = new int[4];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "FKD"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterKInterval"), 14);
    settings.addIntParam(dialogBundle.getString("EnterDInterval"), 9);
    settings.addColorParam(dialogBundle.getString("SelectKColor"), java.awt.Color.red);
    settings.addColorParam(dialogBundle.getString("SelectDColor"), java.awt.Color.blue);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      int limit = getBarCount();
      if ((par[0] > 0) && (par[0] < limit) && (par[1] > 0) && (par[1] < limit)){

        chartPanel.addIndicator(5, par[0], ColorTable.colors[par[2]], par[1], ColorTable.colors[par[3]]);
        added = true;
      }
    }
    settings = null;
    par = null;

    return added;
  }

  /**
   * Four colors from the gator definition; no period is asked.
   */
  protected boolean addGatorOsc() {
    
    boolean added = false;
    
    this.loadIndicatorXml("Chaos Gator Oscillator.xml");
    
    int[] par = new int[4];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "GatorOsc"), true);
    settings.setParamCount(par.length);
    settings.addColorParam(dialogBundle.getString("SelectGatorUpGrColor"), this.readColorFromXml("GatorUpGr"));
    settings.addColorParam(dialogBundle.getString("SelectGatorUpRedColor"), this.readColorFromXml("GatorUpRed"));
    settings.addColorParam(dialogBundle.getString("SelectGatorDnGrColor"), this.readColorFromXml("GatorDnGr"));
    settings.addColorParam(dialogBundle.getString("SelectGatorDnRedColor"), this.readColorFromXml("GatorDnRed"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {

      par = (int[])settings.getIntValues();
      
      chartPanel.addIndicator(46, ColorTable.colors[par[0]], ColorTable.colors[par[1]], ColorTable.colors[par[2]], ColorTable.colors[par[3]]);
      added = true;
    }
    settings = null;
    par = null;
    
    return added;
  }
  
  /**
   * Three periods from the definition file, all checked, then five line colors; the periods also
   * travel as IndicatorParams named after their XML inputs, with a count of 3.
   */
  protected boolean addIchimoku() {

    boolean added = false;
    
    this.loadIndicatorXml("Ichimoku Kinko Huo.xml");
    
    int[] par = new int[8];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "Ichimoku"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterIchimokuTenkan-senInterval"), this.readIntFromXml("TSpr"));
    settings.addIntParam(dialogBundle.getString("EnterIchimokuKijun-senInterval"), this.readIntFromXml("KSPr"));
    settings.addIntParam(dialogBundle.getString("EnterIchimokuSenkouSpanBInterval"), this.readIntFromXml("SSBPr"));
    settings.addColorParam(dialogBundle.getString("SelectSenkouSpanAColor"), this.readColorFromXml("SSA"));
    settings.addColorParam(dialogBundle.getString("SelectSenkouSpanBColor"), this.readColorFromXml("SSB"));
    settings.addColorParam(dialogBundle.getString("SelectTenkan-senColor"), this.readColorFromXml("TS"));
    settings.addColorParam(dialogBundle.getString("SelectKijun-senColor"), this.readColorFromXml("KS"));
    settings.addColorParam(dialogBundle.getString("SelectChinkouSpanColor"), this.readColorFromXml("CS"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      int limit = getBarCount();
      if ((par[0] > 0) && (par[0] < limit) && (par[1] > 0) && (par[1] < limit) && (par[2] > 0) && (par[2] < limit)){

        IndicatorParam tenkanSen = new IndicatorParam("TSpr", par[0], 0.0);
        IndicatorParam kijunSen = new IndicatorParam("KSPr", par[1], 0.0);
        IndicatorParam senkouSpanB = new IndicatorParam("SSBPr", par[2], 0.0);
        
        chartPanel.addIndicator(49, par[0], ColorTable.colors[par[3]], ColorTable.colors[par[4]], 
          ColorTable.colors[par[5]], ColorTable.colors[par[6]], ColorTable.colors[par[7]], tenkanSen, kijunSen, senkouSpanB, 
          3);
        tenkanSen = null;
        kijunSen = null;
        senkouSpanB = null;
        added = true;
      }
    }
    settings = null;
    par = null;

    return added;
  }
  
  /**
   * EMA and ATR periods plus a multiplier, all defaulted from the definition file. The periods are
   * range-checked; the multiplier is read with getDouble(2) and the colors come from positions 3
   * to 5.
   */
  protected boolean addKeltnerAtr() {
    
    boolean added = false;
    
    this.loadIndicatorXml("Keltner Bands - ATR.xml");
    
    int[] par = new int[6];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "KeltnerATR"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterKeltnerATREMAPeriodInterval"), this.readIntFromXml("Pds1"));
    settings.addIntParam(dialogBundle.getString("EnterKeltnerATRATRPeriodInterval"), this.readIntFromXml("Pds2"));
    settings.addDoubleParam(dialogBundle.getString("EnterKeltnerATRMultiple"), this.readDoubleFromXml("Mult"));
    settings.addColorParam(dialogBundle.getString("SelectATREmaColor"), this.readColorFromXml("Ema"));
    settings.addColorParam(dialogBundle.getString("SelectATRUBandColor"), this.readColorFromXml("Uband"));
    settings.addColorParam(dialogBundle.getString("SelectATRLBandColor"), this.readColorFromXml("Lband"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {

      par = (int[])settings.getIntValues();

      int limit = getBarCount();
      if ((par[0] > 0) && (par[0] < limit) && (par[1] > 0) && (par[1] < limit)){

        IndicatorParam movingAvg = new IndicatorParam("Pds1", par[0], 0.0);
        IndicatorParam averageTrueRange = new IndicatorParam("Pds2", par[1], 0.0);
        IndicatorParam multiple = new IndicatorParam("Mult", 0, settings.getDoubleParam(2));
        chartPanel.addIndicator(50, par[0], ColorTable.colors[par[3]], ColorTable.colors[par[4]], ColorTable.colors[par[5]], 
          movingAvg, averageTrueRange, multiple, 3);
        movingAvg = null;
        averageTrueRange = null;
        multiple = null;
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }
  
  /**
   * Period plus three colors from the channel definition; chart code 51.
   */
  protected boolean addKeltnerCh() {
    
    boolean added = false;
    
    this.loadIndicatorXml("Keltner Channels.xml");
    
    int[] par = new int[4];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "KeltnerCh"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterKeltnerChInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectDMAColor"), this.readColorFromXml("DMA"));
    settings.addColorParam(dialogBundle.getString("SelectUKbandColor"), this.readColorFromXml("UKband"));
    settings.addColorParam(dialogBundle.getString("SelectLKBandColor"), this.readColorFromXml("LKBand"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {

      par = (int[])settings.getIntValues();
      if ((par[0] > 0) && (par[0] < getBarCount())) {
        
        chartPanel.addIndicator(51, par[0], ColorTable.colors[par[1]], ColorTable.colors[par[2]], ColorTable.colors[par[3]]);
        added = true;
      }
    }
    settings = null;
    par = null;

    return added;
  }

  /**
   * One period and one color; chart code 31.
   */
  protected boolean addKri() {

    boolean added = false;
    
    int[] par = new int[2];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "KRI"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterKRIInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectKRIColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      if ((par[0] > 0) && (par[0] < getBarCount())) {

        chartPanel.addIndicator(31, par[0], ColorTable.colors[par[1]]);
        added = true;
      }
    }
    settings = null;
    par = null;

    return added;
  }

  /**
   * Long, short and signal periods, all checked, paired with histogram, MACD and signal colors;
   * chart code 8.
   */
  protected boolean addMacd() {

    boolean added = false;
    
    int[] par = new int[6];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "MACD"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterMACDLongInterval"), 26);
    settings.addIntParam(dialogBundle.getString("EnterMACDShortInterval"), 12);
    settings.addIntParam(dialogBundle.getString("EnterMACDInterval"), 9);
    settings.addColorParam(dialogBundle.getString("SelectHistogramColor"), java.awt.Color.blue);
    settings.addColorParam(dialogBundle.getString("SelectMACDColor"), java.awt.Color.red);
    settings.addColorParam(dialogBundle.getString("SelectSignalColor"), java.awt.Color.green);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      int limit = getBarCount();
      if ((par[0] > 0) && (par[0] < limit) && (par[1] > 0) && (par[1] < limit) && (par[2] > 0) && (par[2] < limit)){

        chartPanel.addIndicator(8, par[0], ColorTable.colors[par[3]], par[1], ColorTable.colors[par[4]], par[2], ColorTable.colors[par[5]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }
  
  /**
   * Period and color from the histogram definition; chart code 52.
   */
  protected boolean addMacdHist() {
    
    boolean added = false;
    
    this.loadIndicatorXml("MACD-Histogramm.xml");
    
    int[] par = new int[2];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "MACDHist"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterMACDHistInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectOsMAColor"), this.readColorFromXml("OsMA"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {

      par = (int[])settings.getIntValues();
      if ((par[0] > 0) && (par[0] < getBarCount())) {
        
        chartPanel.addIndicator(52, par[0], ColorTable.colors[par[1]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }
  
  /**
   * Signal, short and long periods from the definition file, all checked; the short and long ones
   * are passed as IndicatorParams with a count of 2.
   */
  protected boolean addMacdLine() {
    
    boolean added = false;
    
    this.loadIndicatorXml("MACD-Line.xml");
    
    int[] par = new int[5];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "MACDLine"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterMACDLineSignalMAInterval"), this.readIntFromXml("sig"));
    settings.addIntParam(dialogBundle.getString("EnterMACDLineShortMAInterval"), this.readIntFromXml("Sh"));
    settings.addIntParam(dialogBundle.getString("EnterMACDLineLongMAInterval"), this.readIntFromXml("Lg"));
    settings.addColorParam(dialogBundle.getString("SelectFastLineColor"), this.readColorFromXml("FL"));
    settings.addColorParam(dialogBundle.getString("SelectSignalLineColor"), this.readColorFromXml("SL"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {

      par = (int[])settings.getIntValues();
      
      int limit = getBarCount();
      if ((par[0] > 0) && (par[0] < limit) && (par[1] > 0) && (par[1] < limit) && (par[2] > 0) && (par[2] < limit)) {

        IndicatorParam sig = new IndicatorParam("sig", par[0], 0.0);
        IndicatorParam sh = new IndicatorParam("Sh", par[1], 0.0);
        IndicatorParam lg = new IndicatorParam("Lg", par[2], 0.0);
        chartPanel.addIndicator(53, par[0], ColorTable.colors[par[3]], ColorTable.colors[par[4]], 
          sh, lg, 2);
        sig = null;
        sh = null;
        lg = null;
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Color only, from the histogram definition; chart code 54.
   */
  protected boolean addMcClellan() {
    
    boolean added = false;
    
    this.loadIndicatorXml("McClellan  Histogram.xml");
    
    int[] par = new int[1];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "McClellan"), true);
    settings.setParamCount(par.length);
    settings.addColorParam(dialogBundle.getString("SelectMcClHistColor"), this.readColorFromXml("McClHist"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();
      chartPanel.addIndicator(54, ColorTable.colors[par[0]]);
      added = true;
    }
    settings = null;
    par = null;

    return added;
  }

  /**
   * Color only, from the oscillator definition; chart code 55.
   */
  protected boolean addMcClellanOsc() {

    boolean added = false;
    
    this.loadIndicatorXml("McClellan Oscillator.xml");

    int[] par = new int[1];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "McClellanOsc"), true);
    settings.setParamCount(par.length);
    settings.addColorParam(dialogBundle.getString("SelectMcClColor"), this.readColorFromXml("McCl"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      chartPanel.addIndicator(55, ColorTable.colors[par[0]]);
      added = true;
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * One period and one color; chart code 14.
   */
  protected boolean addMema() {

    boolean added = false;
    
    int[] par = new int[2];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "MEMA"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterMEMAInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectMEMAColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      if ((par[0] > 0) && (par[0] < getBarCount())) {

        chartPanel.addIndicator(14, par[0], ColorTable.colors[par[1]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Period and color; chart code 32.
   */
  protected boolean addMfl() {

    boolean added = false;
    
    int[] par = new int[2];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "MFL"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterMFLInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectMFLColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      chartPanel.addIndicator(32, par[0], ColorTable.colors[par[1]]);
      added = true;
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Period and color, default period 25; chart code 29.
   */
  protected boolean addMi() {

    boolean added = false;
    
    int[] par = new int[2];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "MI"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterMIInterval"), 25);
    settings.addColorParam(dialogBundle.getString("SelectMIColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      chartPanel.addIndicator(29, par[0], ColorTable.colors[par[1]]);
      added = true;
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * One period and one color; chart code 11.
   */
  protected boolean addMom() {

    boolean added = false;
    
    int[] par = new int[2];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "MOM"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterMOMInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectMOMColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      if ((par[0] > 0) && (par[0] < getBarCount())) {

        chartPanel.addIndicator(11, par[0], ColorTable.colors[par[1]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Color only; chart code 33.
   */
  protected boolean addObv() {

    boolean added = false;
    
    int[] par = new int[1];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "OBV"), true);
    settings.setParamCount(par.length);
    settings.addColorParam(dialogBundle.getString("SelectOBVColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      chartPanel.addIndicator(33, ColorTable.colors[par[0]]);
      added = true;
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Box value and reversal must both be positive; they are read with getInt rather than from par
   * and are not compared with the bar count.
   */
  protected boolean addPf() {

    boolean added = false;
    
    int[] par = new int[4];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "PF"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterBoxValue"), 1);
    settings.addIntParam(dialogBundle.getString("EnterReversal"), 3);
    settings.addColorParam(dialogBundle.getString("SelectUpColor"), java.awt.Color.blue);
    settings.addColorParam(dialogBundle.getString("SelectDownColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();
      if ((settings.getIntParam(0) > 0) && (settings.getIntParam(1) > 0)) {

        chartPanel.addIndicator(37, settings.getIntParam(0), settings.getIntParam(1), ColorTable.colors[par[2]], ColorTable.colors[par[3]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Long and short periods, both checked, one color for both; chart code 10.
   */
  protected boolean addPosc() {

    boolean added = false;
    
    int[] par = new int[3];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "POSC"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterPOSCLongInterval"), 14);
    settings.addIntParam(dialogBundle.getString("EnterPOSCShortInterval"), 9);
    settings.addColorParam(dialogBundle.getString("SelectPOSCColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      int limit = getBarCount();
      if ((par[0] > 0) && (par[0] < limit) && (par[1] > 0) && (par[1] < limit)){

        chartPanel.addIndicator(10, par[0], ColorTable.colors[par[2]], par[1], ColorTable.colors[par[2]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * One period and one color; chart code 9.
   */
  protected boolean addProc() {

    boolean added = false;
    
    int[] par = new int[2];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "PROC"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterPROCInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectPROCColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      if ((par[0] > 0) && (par[0] < getBarCount())) {

        chartPanel.addIndicator(9, par[0], ColorTable.colors[par[1]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Ten colors from the rainbow definition, passed in dialog order to chart code 56.
   */
  protected boolean addRainbowCh() {
    
    boolean added = false;
    
    this.loadIndicatorXml("Rainbow Charts.xml");
    
    int[] par = new int[10];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "RainCh"), true);
    settings.setParamCount(par.length);
    settings.addColorParam(dialogBundle.getString("SelectR1Color"), this.readColorFromXml("R1"));
    settings.addColorParam(dialogBundle.getString("SelectR2Color"), this.readColorFromXml("R2"));
    settings.addColorParam(dialogBundle.getString("SelectR3Color"), this.readColorFromXml("R3"));
    settings.addColorParam(dialogBundle.getString("SelectR4Color"), this.readColorFromXml("R4"));
    settings.addColorParam(dialogBundle.getString("SelectR5Color"), this.readColorFromXml("R5"));
    settings.addColorParam(dialogBundle.getString("SelectR6Color"), this.readColorFromXml("R6"));
    settings.addColorParam(dialogBundle.getString("SelectR7Color"), this.readColorFromXml("R7"));
    settings.addColorParam(dialogBundle.getString("SelectR8Color"), this.readColorFromXml("R8"));
    settings.addColorParam(dialogBundle.getString("SelectR9Color"), this.readColorFromXml("R9"));
    settings.addColorParam(dialogBundle.getString("SelectR10Color"), this.readColorFromXml("R10"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {

      par = (int[])settings.getIntValues();
      chartPanel.addIndicator(56, ColorTable.colors[par[0]], ColorTable.colors[par[1]], ColorTable.colors[par[2]], ColorTable.colors[par[3]], 
        ColorTable.colors[par[4]], ColorTable.colors[par[5]], ColorTable.colors[par[6]], ColorTable.colors[par[7]], ColorTable.colors[par[8]], ColorTable.colors[par[9]]);
      added = true;
    }
    settings = null;
    par = null;
    
    return added;
  }
  
  /**
   * Three colors from the oscillator definition; chart code 57.
   */
  protected boolean addRainbowOsc() {
    
    boolean added = false;
    
    this.loadIndicatorXml("Rainbow Oscillator.xml");
    
    int[] par = new int[3];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "RainOsc"), true);
    settings.setParamCount(par.length);
    settings.addColorParam(dialogBundle.getString("SelectROscColor"), this.readColorFromXml("ROsc"));
    settings.addColorParam(dialogBundle.getString("SelectRBLowColor"), this.readColorFromXml("RBLow"));
    settings.addColorParam(dialogBundle.getString("SelectRBUpColor"), this.readColorFromXml("RBUp"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {

      par = (int[])settings.getIntValues();
      chartPanel.addIndicator(57, ColorTable.colors[par[0]], ColorTable.colors[par[1]], ColorTable.colors[par[2]]);
      added = true;
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Field order is period, color, then two levels defaulting to 70 and 30, so the color is par[1]
   * and the levels are par[2] and par[3].
   */
  protected boolean addRsi() {

    boolean added = false;
    
    int[] par = new int[4];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "RSI"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterRSIInterval"), 14);
    settings.addColorParam(dialogBundle.getString("SelectRSIColor"), java.awt.Color.red);
    settings.addIntParam(dialogBundle.getString("EnterRSILevel1"), 70);
    settings.addIntParam(dialogBundle.getString("EnterRSILevel2"), 30);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      if ((par[0] > 0) && (par[0] < getBarCount())) {

        chartPanel.addIndicator(4, par[0], ColorTable.colors[par[1]], par[2], par[3]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Two checked periods with one color for both lines; chart code 34.
   */
  protected boolean addRmi() {

    boolean added = false;
    
    int[] par = new int[3];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "RMI"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterRSIInterval"), 14);
    settings.addIntParam(dialogBundle.getString("EnterMIInterval"), 4);
    settings.addColorParam(dialogBundle.getString("SelectRMIColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      int limit = getBarCount();
      if ((par[0] > 0) && (par[0] < limit) && (par[1] > 0) && (par[1] < limit)){

        chartPanel.addIndicator(34, par[0], ColorTable.colors[par[2]], par[1], ColorTable.colors[par[2]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Color only; chart code 15.
   */
  protected boolean addSar() {
    
    boolean added = false;
    
    int[] par = new int[1];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "SAR"), true);
    settings.setParamCount(par.length);
    settings.addColorParam(dialogBundle.getString("SelectSARColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      chartPanel.addIndicator(15, ColorTable.colors[par[0]]);
      added = true;
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * One period and one color; chart code 22.
   */
  protected boolean addSd() {

    boolean added = false;
    
    int[] par = new int[2];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "SD"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterSDInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectSDColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      if ((par[0] > 0) && (par[0] < getBarCount())) {

        chartPanel.addIndicator(22, par[0], ColorTable.colors[par[1]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * K and D periods, both checked, with separate colors; chart code 6.
   */
  protected boolean addSkd() {

    boolean added = false;
    
    int[] par = new int[4];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "SKD"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterKInterval"), 14);
    settings.addIntParam(dialogBundle.getString("EnterDInterval"), 9);
    settings.addColorParam(dialogBundle.getString("SelectKColor"), java.awt.Color.red);
    settings.addColorParam(dialogBundle.getString("SelectDColor"), java.awt.Color.blue);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      int limit = getBarCount();
      if ((par[0] > 0) && (par[0] < limit) && (par[1] > 0) && (par[1] < limit)){

        chartPanel.addIndicator(6, par[0], ColorTable.colors[par[2]], par[1], ColorTable.colors[par[3]]);
        added = true;
      }
    }
    settings = null;
    par = null;

    return added;
  }

  /**
   * Two independent averages: each interval is checked and added on its own, so one line can be
   * drawn while the other is out of range. This dialog also gets currentFont explicitly.
   */
  protected boolean addSma() {

    boolean added = false;
    
    int[] par = new int[4];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "SMA"), true);
    settings.setFont(currentFont);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterFirstInterval"), 10);
    settings.addIntParam(dialogBundle.getString("EnterSecondInterval"), 50);
    settings.addColorParam(dialogBundle.getString("SelectFSMAColor"), java.awt.Color.red);
    settings.addColorParam(dialogBundle.getString("SelectSSMAColor"), java.awt.Color.blue);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      if ((par[0] > 0) && (par[0] < getBarCount())) {
        
        chartPanel.addIndicator(1, par[0], ColorTable.colors[par[2]]);
      }
      
      if ((par[1] > 0) && (par[1] < getBarCount())) {

        chartPanel.addIndicator(1, par[1], ColorTable.colors[par[3]]);
      }
      added = true;
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Short, long and cycle periods from the definition file, all checked, passed with a count of 3.
   */
  protected boolean addSchaffTc() {
    
    boolean added = false;
    
    this.loadIndicatorXml("Schaff Trend Cycle.xml");
    
    int[] par = new int[4];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "SchaffTC"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterSchaffTCShortPeriodInterval"), this.readIntFromXml("Sh"));
    settings.addIntParam(dialogBundle.getString("EnterSchaffTCLongPeriodInterval"), this.readIntFromXml("Lg"));
    settings.addIntParam(dialogBundle.getString("EnterSchaffTCSchaffCycleInterval"), this.readIntFromXml("Cycle"));
    settings.addColorParam(dialogBundle.getString("SelectSTCycleColor"), this.readColorFromXml("STC"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {

      par = (int[])settings.getIntValues();

      int limit = getBarCount();
      if ((par[0] > 0) && (par[0] < limit) && (par[1] > 0) && (par[1] < limit) && (par[2] > 0) && (par[2] < limit)){

        IndicatorParam shortTrend = new IndicatorParam("Sh", par[0], 0.0);
        IndicatorParam longTrend = new IndicatorParam("Lg", par[1], 0.0);
        IndicatorParam schaffCycle = new IndicatorParam("Cycle", par[2], 0.0);
        chartPanel.addIndicator(58, par[0], ColorTable.colors[par[3]], shortTrend, longTrend, schaffCycle, 3);
        shortTrend = null;
        longTrend = null;
        schaffCycle = null;
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }
  
  /**
   * Period and two colors from the slow stochastic definition; chart code 62.
   */
  protected boolean addSlowStoch() {
    
    boolean added = false;
    
    this.loadIndicatorXml("Slow Stochastic %D.xml");

    int[] par = new int[3];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "SlowStoch"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterSlowStochInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectStDKColor"), this.readColorFromXml("StDK"));
    settings.addColorParam(dialogBundle.getString("SelectStDDColor"), this.readColorFromXml("StDD"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();
      chartPanel.addIndicator(62, par[0], ColorTable.colors[par[1]], ColorTable.colors[par[2]]);
      added = true;
    }
    settings = null;
    par = null;

    return added;
  }
  
  /**
   * Period plus middle, upper and lower colors; chart code 60.
   */
  protected boolean addStarc() {
    
    boolean added = false;
    
    this.loadIndicatorXml("SToller Average Range Channels.xml");

    int[] par = new int[4];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "STARC"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterSTARCInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectMIDColor"), this.readColorFromXml("MID"));
    settings.addColorParam(dialogBundle.getString("SelectUPPColor"), this.readColorFromXml("UPP"));
    settings.addColorParam(dialogBundle.getString("SelectLOColor"), this.readColorFromXml("LO"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {

      par = (int[])settings.getIntValues();
      if ((par[0] > 0) && (par[0] < getBarCount())) {
        
        chartPanel.addIndicator(60, par[0], ColorTable.colors[par[1]], ColorTable.colors[par[2]], ColorTable.colors[par[3]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }
  
  /**
   * Period plus %K and %D colors; chart code 59.
   */
  protected boolean addStoch() {
    
    boolean added = false;
    
    this.loadIndicatorXml("Stochastic Oscillator.xml");
    
    int[] par = new int[3];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "Stoch"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterStochInterval"), 10);
    settings.addColorParam(dialogBundle.getString("Select%KColor"), this.readColorFromXml("StK"));
    settings.addColorParam(dialogBundle.getString("Select%DColor"), this.readColorFromXml("StD"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {

      par = (int[])settings.getIntValues();
      if ((par[0] > 0) && (par[0] < getBarCount())) {
        
        chartPanel.addIndicator(59, par[0], ColorTable.colors[par[1]], ColorTable.colors[par[2]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Lets the user pick one of the chart's compare instruments; with none, returns false before any
   * dialog. The color is taken straight from the dialog with getColor(1) rather than through
   * ColorTable.
   */
  protected boolean addSpread() {

    boolean added = false;
    
    String[] instruments = chartPanel.getDataSeriesNames();
    if (instruments.length == 0) {
      
      return added;
    }
    
    int[] par = new int[2];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "SPREAD"), true);
    settings.setParamCount(par.length);
    settings.addChoiceParam(dialogBundle.getString("SelectInstrument"), instruments);
    settings.addColorParam(dialogBundle.getString("SelectSPREADColor"), java.awt.Color.white);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      chartPanel.addIndicator(38, instruments[settings.getChoiceIndex(0)], settings.getColorParam(1));
      added = true;
    }
    settings = null;
    par = null;
    instruments = null;
    
    return added;
  }

  protected boolean addVc() {

    boolean added = false;
    
    int[] par = new int[2];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "VC"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterVCInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectVCColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      if ((par[0] > 0) && (par[0] < getBarCount())) {

        chartPanel.addIndicator(21, par[0], ColorTable.colors[par[1]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  protected boolean addVosc() {

    boolean added = false;
    
    int[] par = new int[3];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "VOSC"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterVOSCLongInterval"), 14);
    settings.addIntParam(dialogBundle.getString("EnterVOSCShortInterval"), 9);
    settings.addColorParam(dialogBundle.getString("SelectVOSCColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      int limit = getBarCount();
      if ((par[0] > 0) && (par[0] < limit) && (par[1] > 0) && (par[1] < limit)){

        chartPanel.addIndicator(18, par[0], ColorTable.colors[par[2]], par[1], ColorTable.colors[par[2]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  protected boolean addVroc() {
    
    boolean added = false;
    
    int[] par = new int[2];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "VROC"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterVROCInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectVROCColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      if ((par[0] > 0) && (par[0] < getBarCount())) {

        chartPanel.addIndicator(17, par[0], ColorTable.colors[par[1]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }

  protected boolean addWad() {

    boolean added = false;
    
    int[] par = new int[1];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "WAD"), true);
    settings.setParamCount(par.length);
    settings.addColorParam(dialogBundle.getString("SelectWADColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {

      par = (int[])settings.getIntValues();

      chartPanel.addIndicator(20, ColorTable.colors[par[0]]);
      added = true;
    }
    settings = null;
    par = null;

    return added;
  }

  protected boolean addWc() {

    boolean added = false;
    
    int[] par = new int[2];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "WC"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterWCWeight"), 2);
    settings.addColorParam(dialogBundle.getString("SelectWCColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      if ((par[0] > 0) && (par[0] < getBarCount())) {

        chartPanel.addIndicator(19, par[0], ColorTable.colors[par[1]]);
        added = true;
      }
    }
    settings = null;
    par = null;

    return added;
  }

  protected boolean addWma() {

    boolean added = false;
    
    int[] par = new int[2];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "WMA"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterWMAInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectWMAColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      if ((par[0] > 0) && (par[0] < getBarCount())) {

        chartPanel.addIndicator(3, par[0], ColorTable.colors[par[1]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }
  
  protected boolean addWr() {

    boolean added = false;
    
    int[] par = new int[2];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "WR"), true);
    settings.setParamCount(par.length);
    settings.addIntParam(dialogBundle.getString("EnterWRInterval"), 10);
    settings.addColorParam(dialogBundle.getString("SelectWRColor"), java.awt.Color.red);
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      if ((par[0] > 0) && (par[0] < getBarCount())) {
    
        chartPanel.addIndicator(13, par[0], ColorTable.colors[par[1]]);
        added = true;
      }
    }
    settings = null;
    par = null;
    
    return added;
  }
  
  /**
   * Loads a fixed definition file and adds chart code 999 with two IndicatorParams named "tPr" and
   * "tP", a count of 2.
   */
  protected boolean addXml() {
    
    boolean added = false;
    
    this.loadIndicatorXml("Volatility (Chaikin's).xml");
    
    int[] par = new int[3];
    ParameterDialog settings = new ParameterDialog(orderHandler, dialogBundle, IndicatorMath.getLocalizedString(indicatorBundle, "XML"), true);
    settings.setParamCount(par.length);
    settings.addIntParam("XML interval", 10);
    settings.addIntParam("XML interval", 10);
    settings.addColorParam("Select Color", this.readColorFromXml("RS"));
    settings.setVisible(true);
    if (settings.getResult() == 1) {
      
      par = (int[])settings.getIntValues();

      IndicatorParam tPr = new IndicatorParam("tPr", par[0], 0.0);
      IndicatorParam tP = new IndicatorParam("tP", par[1], 0.0);

      chartPanel.addIndicator(999, par[0], ColorTable.colors[par[2]], tPr, tP, 2);
      tPr = null;
      tP = null;
      added = true;
    }
    settings = null;
    par = null;
    
    return added;
  }

  /**
   * Prints the chart through an AWT print job: the chart is drawn into an off-screen image the
   * size of chartPanel, created from the visible frame, and the image is drawn at offset 20,20 on
   * the print page.
   */
  protected void printChart() {

    if (chartPanel.getSeries() == null) {
      
      showStatus("No data to print.");
      return;
    }
    
    // A null job means the user cancelled or no printer was available; the status label reports
    // it.
    PrintJob pjob = Toolkit.getDefaultToolkit().getPrintJob(orderHandler, getTitle(), null);
    if (pjob != null) {

      Graphics pg = pjob.getGraphics();
      Image image = null;

      if ((detachedFrame != null) && detachedFrame.isVisible()) {

        image = detachedFrame.createImage(chartPanel.getSize().width, chartPanel.getSize().height);
      } else if (isVisible()) {

        image = createImage(chartPanel.getSize().width, chartPanel.getSize().height);
      }

      if (image != null) {

        Graphics ig = image.getGraphics();
        chartPanel.drawPanel(ig);
        ig = null;
      }

      pg.drawImage(image, 20, 20, this);
      pg.dispose();
      pjob.end();
      
      pjob = null;
      pg = null;
    } else {
      
      showStatus("Cannot get a print job");
    }
    // The print button is released after every attempt so it acts as a push button.
    printButton.setSelected(false);
  }

  /**
   * Type 1; like the other period methods below, it sets the type first, then reloads history for
   * the selected instrument when one has been chosen.
   */
  protected void selectDaily() {

    /* Clear and reload data for instrument and chart type */
    setChartType(1);
    String instrument = (String)instrumentSelector.getSelectedItem();
    
    if (instrumentIndex >= 0) {

      String symbol = (String)instrumentCodes.elementAt(instrumentIndex);
      startDataThread(instrument, symbol);
    }
  }
  
  /**
   * Type 2.
   */
  protected void selectWeekly() {
    
    /* Clear and reload data for instrument and chart type */
    setChartType(2);
    String instrument = (String)instrumentSelector.getSelectedItem();
    
    if (instrumentIndex >= 0) {

      String symbol = (String)instrumentCodes.elementAt(instrumentIndex);
      startDataThread(instrument, symbol);
    }
  }

  /**
   * Type 3.
   */
  protected void selectMonthly() {
    
    /* Clear and reload data for instrument and chart type */
    setChartType(3);
    String instrument = (String)instrumentSelector.getSelectedItem();
    
    if (instrumentIndex >= 0) {

      String symbol = (String)instrumentCodes.elementAt(instrumentIndex);
      startDataThread(instrument, symbol);
    }
  }

  /**
   * Switches to the tick chart: the style combo is set to line, which fires its action event
   * through actionPerformed, drawing tools are disabled, style and type 7 are applied, then the
   * chart is rebuilt from collected ticks using the instrument's decimals.
   */
  protected void selectTick() {

    String instrument;
    
    /* Tick chart is always drawn as a line */
    chartTypeCombo.setSelectedIndex(0);
    disableTradingControls();
    chartPanel.setChartType(7);
    setChartType(7);
    instrument = (String)instrumentSelector.getSelectedItem();
    
    // Without a chosen instrument only the type and controls change.
    if (instrumentIndex >= 0) {

      resetChart(false);

      chartPanel.resetRenderers(true);
      chartPanel.setVolumeVisible(volWindowItem.isSelected());
      
      if (quoteMap != null) {

        Quote quote = (Quote)quoteMap.get(instrument);
        if (quote != null) {

          decimalPlaces = quote.decimals;
        }
        quote = null;
      }

      chartPanel.setPanelSize(7, decimalPlaces);
      chartPanel.resetView();
      setStatusText(instrument);

      /* Rebuild from the collected tick history */
      refreshChart();
    }
  }

  /**
   * Type 4.
   */
  protected void selectHourly() {
    
    /* Clear and reload data for instrument and chart type */
    setChartType(4);
    String instrument = (String)instrumentSelector.getSelectedItem();
    
    if (instrumentIndex >= 0) {

      String symbol = (String)instrumentCodes.elementAt(instrumentIndex);
      startDataThread(instrument, symbol);
    }
  }

  /**
   * Type 6.
   */
  protected void selectOneMinute() {

    /* Clear and reload data for instrument and chart type */
    setChartType(6);
    String instrument = (String)instrumentSelector.getSelectedItem();
    
    if (instrumentIndex >= 0) {

      String symbol = (String)instrumentCodes.elementAt(instrumentIndex);
      startDataThread(instrument, symbol);
    }
  }

  /**
   * Type 5.
   */
  protected void selectFiveMinute() {
    
    /* Clear and reload data for instrument and chart type */
    setChartType(5);
    String instrument = (String)instrumentSelector.getSelectedItem();
    
    if (instrumentIndex >= 0) {

      String symbol = (String)instrumentCodes.elementAt(instrumentIndex);
      startDataThread(instrument, symbol);
    }
  }

  /**
   * Type 8.
   */
  protected void selectThirtyMinute() {

    /* Clear and reload data for instrument and chart type */
    setChartType(8);
    String instrument = (String)instrumentSelector.getSelectedItem();
    
    if (instrumentIndex >= 0) {

      String symbol = (String)instrumentCodes.elementAt(instrumentIndex);
      startDataThread(instrument, symbol);
    }
  }

  /**
   * Disables the style combo, indicator combo and drawing tools, resets the tool mode to 0, and
   * clears their button and menu states so no drawing tool stays active on the tick chart.
   * Crosshair, hand and zoom rectangle are left as they are.
   */
  protected void disableTradingControls() {

    chartTypeCombo.setEnabled(false);

    chartPanel.setInteractionMode(0);

    compareCombo.setEnabled(false);
    selectButton.setEnabled(false);
    trendButton.setEnabled(false);
    parallelButton.setEnabled(false);
    arcsButton.setEnabled(false);
    gupButton.setEnabled(false);
    gdownButton.setEnabled(false);
    retraceButton.setEnabled(false);
    fansButton.setEnabled(false);
    cycleButton.setEnabled(false);
    deleteButton.setEnabled(false);
    clearAllButton.setEnabled(false);
    
    selectButton.setSelected(false);
    trendButton.setSelected(false);
    parallelButton.setSelected(false);
    arcsButton.setSelected(false);
    gupButton.setSelected(false);
    gdownButton.setSelected(false);
    retraceButton.setSelected(false);
    fansButton.setSelected(false);
    cycleButton.setSelected(false);
    deleteButton.setSelected(false);
    clearAllButton.setSelected(false);
    
    selectItem.setState(false);
    trendLineItem.setState(false);
    parallelLineItem.setState(false);
    arcsItem.setState(false);
    upwardGannItem.setState(false);
    downwardGannItem.setState(false);
    retracementsItem.setState(false);
    fansItem.setState(false);
    timeZonesItem.setState(false);
  }

  /**
   * Re-enables the same controls without restoring any previous tool selection.
   */
  protected void enableTradingControls() {
    
    chartTypeCombo.setEnabled(true);
    
    compareCombo.setEnabled(true);
    selectButton.setEnabled(true);
    trendButton.setEnabled(true);
    parallelButton.setEnabled(true);
    arcsButton.setEnabled(true);
    gupButton.setEnabled(true);
    gdownButton.setEnabled(true);
    retraceButton.setEnabled(true);
    fansButton.setEnabled(true);
    cycleButton.setEnabled(true);
    deleteButton.setEnabled(true);
    clearAllButton.setEnabled(true);
  }
  
  /**
   * Styles are 1 bar, 2 line and 3 candle; the check on the menu item skips work when the style is
   * already current.
   */
  protected void selectBarType() {

    if (!barItem.isSelected()) {
      
      chartPanel.setChartType(1);

      lineItem.setSelected(false);
      barItem.setSelected(true);
      candleItem.setSelected(false);
    }
  }
  
  protected void selectLineType() {
    
    if (!lineItem.isSelected()) {
      
      chartPanel.setChartType(2);

      lineItem.setSelected(true);
      barItem.setSelected(false);
      candleItem.setSelected(false);
    }
  }

  /**
   * The constructor calls this while candleItem is unselected, so the chart starts with style 3.
   */
  protected void selectCandleType() {
    
    if (!candleItem.isSelected()) {
      
      chartPanel.setChartType(3);

      lineItem.setSelected(false);
      barItem.setSelected(false);
      candleItem.setSelected(true);
    }
  }

  /**
   * The button state is the wanted visibility; the chart toggles only when it differs, then the
   * menu item copies the button.
   */
  protected void toggleXAxis() {
    
    if (chartPanel.isLeftAxisToggled() != xAxisButton.isSelected()) {

      chartPanel.toggleLeftAxis();
      xAxisItem.setSelected(xAxisButton.isSelected());
    }
  }

  /**
   * Same rule for the Y axis.
   */
  protected void toggleYAxis() {
    
    if (chartPanel.isRightAxisToggled() != yAxisButton.isSelected()) {

      chartPanel.toggleRightAxis();
      yAxisItem.setSelected(yAxisButton.isSelected());
    }
  }

  /**
   * 
   * @param index
   */
  public void applyLanguage(int index) {
    
    // Unknown indexes fall back to 0. setLanguage runs first because loadResourceBundles reads
    // languageIndex, and every rebuild after it reads the new bundles.
    switch (index) {

      case 0:
        
        setLanguage(0);
        break;
      
      case 1:
        
        setLanguage(1);
        break;
      
      case 2:
        
        setLanguage(2);
        break;
      
      case 3:
        
        setLanguage(3);
        break;
      
      default:
        
        setLanguage(0);
        break;
    }

    loadResourceBundles();

    rebuildMenuText();
    rebuildToolTips();
    rebuildTimeframeCombo();
    rebuildChartTypeCombo();
    rebuildCompareCombo();
    // Info labels get new text and fonts; their values are kept.
    buildInfoLabels();
    
    // Status text is rebuilt from primaryTitle regardless of the language chosen above.
    if (!(chartPanel.getDataSeriesNames().length > 0)){

      setStatusText(primaryTitle);
    } else {

      setStatusText(primaryTitle + ", " + primarySuffix);
    }
  }

  /**
   * 
   * @param colBack
   * @param colUp
   * @param colDown
   * @param colNeutral
   * @param colName
   * @param colBand
   * @param colLine
   * @param colVolUp
   * @param colVolDown
   * @param colComparePrice1
   * @param colComparePrice2
   * @param colCompareBid
   * @param colCompareAsk
   */
  public void setColors(Color colBack,
                        Color colUp,
                        Color colDown,
                        Color colNeutral,
                        Color colName,
                        Color colBand,
                        Color colLine,
                        Color colVolUp,
                        Color colVolDown,
                        Color colComparePrice1,
                        Color colComparePrice2,
                        Color colCompareBid,
                        Color colCompareAsk) {
    
    // All thirteen colors are passed straight through to chartPanel in the same order.
    if (chartPanel != null) {
      
      /* Set colors */
      chartPanel.applyColors(colBack, 
                   colUp, 
                   colDown, 
                   colNeutral, 
                   colName, 
                   colBand, 
                   colLine, 
                   colVolUp, 
                   colVolDown, 
                   colComparePrice1, 
                   colComparePrice2, 
                   colCompareBid, 
                   colCompareAsk);

      /* Repaint to reflect new colors */
      chartPanel.repaint();
    }
  }

  @Override
  public void setTitle(String title) {
    
    // The detached window, when present, carries the same title.
    super.setTitle(title);
    
    if (detachedFrame != null) {
      
      detachedFrame.setTitle(title);
    }
  }

  @Override
  public void setVisible(boolean value) {
    
    // Showing or hiding this frame also shows or hides the detached window.
    super.setVisible(value);
  
    if (detachedFrame != null) {
      
      detachedFrame.setVisible(value);
    }
  }

  protected void toggleSelectTool() {
    
    /* Turn on the select tool */
    if (!selectItem.getState()) {
    
      /* Select only the select tool */
      selectOnlyTool(selectItem);
      // The menu item is the record of tool state; the toolbar button already flipped itself on
      // the click. Tool mode 10 belongs to the select tool.
      selectItem.setState(true);
      
      /* Set the tool mode */
      chartPanel.setInteractionMode(10);
    } else {
      
      /* Turn off the select tool */
      selectItem.setState(false);
      chartPanel.setInteractionMode(0);
    }
  }
  
  protected void toggleCrossHair() {
    
    /* Turn on the crosshair tool */
    if (!crossHairItem.getState()) {
      
      /* Select only the crosshair tool */
      selectOnlyTool(crossHairItem);
      // The crosshair is a separate flag on the chart and leaves the tool mode at 0.
      crossHairItem.setState(true);
      
      /* Display crosshair */
      chartPanel.setCrossHair(true);
      chartPanel.setInteractionMode(0);
    } else {
      
      /* Turn off the crosshair tool */
      chartPanel.setCrossHair(false);
      crossHairItem.setState(false);
    }
    
    if (chartPanel != null) {
      
      chartPanel.repaint();
    }
  }
  
  protected void toggleHandTool() {
    
    /* Turn on the hand tool */
    if (!handToolItem.getState()) {
      
      /* Select only the hand tool */
      selectOnlyTool(handToolItem);
      // The hand tool sets both the chart's hand flag and tool mode 11.
      chartPanel.setDrawingEnabled(true);
      handToolItem.setState(true);
      chartPanel.setInteractionMode(11);
    } else {
      
      /* Turn off the hand tool */
      chartPanel.setDrawingEnabled(false);
      chartPanel.setInteractionMode(0);
      handToolItem.setState(false);
    }
  }
  
  protected void toggleZoomRect() {
    
    /* Turn on the zoom rectangle */
    if (!zoomRectItem.getState()) {
    
      /* Select only the zoom rectangle */
      selectOnlyTool(zoomRectItem);
      // Zoom rectangle uses tool mode 3 and clears the hand flag.
      zoomRectItem.setState(true);
      
      /* Set the tool mode */
      chartPanel.setInteractionMode(3);
      chartPanel.setDrawingEnabled(false);
    } else {
      
      /* Turn off the zoom rectangle */
      chartPanel.setInteractionMode(0);
      zoomRectItem.setState(false);
    }
  }
  
  protected void toggleTrendLine() {
    
    /* Turn on the trendline tool */
    if (!trendLineItem.getState()) {

      /* Select only the trendline tool */
      selectOnlyTool(trendLineItem);
      trendLineItem.setState(true);
      
      /* Set the tool mode */
      chartPanel.setDrawingMode(true);
      chartPanel.setInteractionMode(1);
    } else {
      
      /* Turn off the trendline tool */
      chartPanel.setDrawingMode(false);
      chartPanel.setInteractionMode(0);
      trendLineItem.setState(false);
    }
  }
  
  protected void toggleParallelLine() {
    
    /* Turn on the parallel line tool */
    if (!parallelLineItem.getState()) {
        
      /* Select only the parallel line tool */
      selectOnlyTool(parallelLineItem);
      parallelLineItem.setState(true);
      
      /* Set the tool mode */
      chartPanel.setDrawingMode(true);
      chartPanel.setInteractionMode(9);
    } else {
      
      /* Turn off the parallel line tool */
      chartPanel.setDrawingMode(false);
      chartPanel.setInteractionMode(0);
      parallelLineItem.setState(false);
    }
  }
  
  protected void toggleArcs() {
    
    /* Turn on the arcs tool */
    if (!arcsItem.getState()) {

      /* Select only the arcs tool */
      selectOnlyTool(arcsItem);
      arcsItem.setState(true);
      
      /* Set the tool mode */
      chartPanel.setDrawingMode(true);
      chartPanel.setInteractionMode(2);
    } else {
      
      /* Turn off the arcs tool */
      chartPanel.setDrawingMode(false);
      chartPanel.setInteractionMode(0);
      arcsItem.setState(false);
    }
  }
  
  protected void toggleGannUp() {
    
    /* Turn on the upward Gann angles tool */
    if (!upwardGannItem.getState()) {

      /* Select only the upward Gann angles tool */
      selectOnlyTool(upwardGannItem);
      upwardGannItem.setState(true);
      
      /* Set the tool mode */
      chartPanel.setDrawingMode(true);
      chartPanel.setInteractionMode(4);
    } else {
      
      /* Turn off the upward Gann angles tool */
      chartPanel.setDrawingMode(false);
      chartPanel.setInteractionMode(0);
      upwardGannItem.setState(false);
    }
  }
  
  protected void toggleGannDown() {
    
    /* Turn on the downward Gann angles tool */
    if (!downwardGannItem.getState()) {

      /* Select only the downward Gann angles tool */
      selectOnlyTool(downwardGannItem);
      downwardGannItem.setState(true);
      
      /* Set the tool mode */
      chartPanel.setDrawingMode(true);
      chartPanel.setInteractionMode(8);
    } else {
      
      /* Turn off the downward Gann angles tool */
      chartPanel.setDrawingMode(false);
      chartPanel.setInteractionMode(0);
      downwardGannItem.setState(false);
    }
  }
  
  protected void toggleRetracements() {
    
    /* Turn on the retracement tool */
    if (!retracementsItem.getState()) {

      /* Select only the retracement tool */
      selectOnlyTool(retracementsItem);
      retracementsItem.setState(true);
      
      /* Set the tool mode */
      chartPanel.setDrawingMode(true);
      chartPanel.setInteractionMode(5);
    } else {
      
      /* Turn off the retracement tool */
      chartPanel.setDrawingMode(false);
      chartPanel.setInteractionMode(0);
      retracementsItem.setState(false);
    }
  }
  
  protected void toggleFans() {
    
    /* Turn on the fans tool */
    if (!fansItem.getState()) {

      /* Select only the fans tool */
      selectOnlyTool(fansItem);
      fansItem.setState(true);
      
      /* Set the tool mode */
      chartPanel.setDrawingMode(true);
      chartPanel.setInteractionMode(6);
    } else {
      
      /* Turn off the fans tool */
      chartPanel.setDrawingMode(false);
      chartPanel.setInteractionMode(0);
      fansItem.setState(false);
    }
  }
  
  protected void toggleTimeZones() {
    
    /* Turn on the time zones tool */
    if (!timeZonesItem.getState()) {

      // State is set before selectOnlyTool, which skips the item passed in, so the order here does
      // not matter.
      timeZonesItem.setState(true);

      /* Select only the time zones tool */
      selectOnlyTool(timeZonesItem);
      
      /* Set the tool mode */
      chartPanel.setDrawingMode(true);
      chartPanel.setInteractionMode(7);
    } else {
      
      /* Turn off the time zones tool */
      chartPanel.setDrawingMode(false);
      chartPanel.setInteractionMode(0);
      timeZonesItem.setState(false);
    }
  }
  
  protected void zoomIn() {
    
    chartPanel.zoomIn();
    // The zoom buttons are released after acting so they behave like push buttons.
    zoomInButton.setSelected(false);
  }
  
  protected void zoomOut() {
    
    chartPanel.zoomOut();
    zoomOutButton.setSelected(false);
  }
  
  protected void deleteDrawings() {
    
    // Deletes the selected drawings and releases the button.
    chartPanel.removeFinishedDrawings();
    deleteButton.setSelected(false);
    // A study whose title was clicked (selected by ChartPanel3.onMouseClicked) goes too; the price stays.
    chartPanel.clearSelection();
    chartPanel.repaint();
  }
  
  protected void resetScale(boolean refresh) {
    
    // refresh is true from the clear-all button and false from showPopupAt.
    chartPanel.resetRenderers(refresh);
    // no study stays selected for deleteDrawings once the studies are gone
    chartPanel.invalidate(null);
    // a cleared chart keeps its volume window (Window > VolWindow) as it was
    chartPanel.setVolumeVisible(volWindowItem.isSelected());
    clearAllButton.setSelected(false);
    chartPanel.repaint();
  }

  protected void toggleGridLines() {
    
    // Same rule as the axis toggles: the button state is the wanted grid visibility.
    if (chartPanel.isGridVisible() != gridButton.isSelected()) {

      chartPanel.toggleGrid();
      gridLineItem.setSelected(gridButton.isSelected());
    }
  }

  /**
   * Makes area 2 match taWindowButton. When the area is hidden the active area returns to 1 so new
   * indicators are not sent to a hidden area.
   */
  protected void syncVolumeWindow() {
    
    if (chartPanel.getChartPanel(2).isVisible() != taWindowButton.isSelected()) {

      chartPanel.setPanelVisible(2, taWindowButton.isSelected());
      
      taWindowItem.setSelected(taWindowButton.isSelected());
      
      /* When removing the section, reset margin */
      if (!taWindowItem.isSelected()) {
        
        chartPanel.selectPanel(1);
      }
      
      chartPanel.repaint();
    }
  }

  protected void syncTA2Window() {
    
    // Same for area 3 and ta2WindowButton.
    if (chartPanel.getChartPanel(3).isVisible() != ta2WindowButton.isSelected()) {

      chartPanel.setPanelVisible(3, ta2WindowButton.isSelected());
      
      ta2WindowItem.setSelected(ta2WindowButton.isSelected());

      /* When removing this section, reset margin */
      if (!ta2WindowItem.isSelected()) {
        
        chartPanel.selectPanel(1);
      }

      chartPanel.repaint();
    }
  }
  
  /**
   * 
   * @param status
   */
  public void showStatus(String status) {
    
    statusLabel.setText(status);
  }
  
  /**
   * 
   * @param item
   */
  protected void selectOnlyTool(JCheckBoxMenuItem item) {
    
    /* Unselect all the other tools except the specified one */
    if (item != crossHairItem) {
      
      // Every tool other than the one passed has its menu state and button cleared; the crosshair
      // and hand tool also clear their chart flags. The tool mode itself is left to the caller.
      crossHairItem.setState(false);
      crossButton.setSelected(false);
      chartPanel.setCrossHair(false);
    }
    if (item != selectItem) {
      
      selectItem.setState(false);
      selectButton.setSelected(false);
    }
    if (item != zoomRectItem) {
      
      zoomRectItem.setState(false);
      zoomRectButton.setSelected(false);
    }
    if (item != handToolItem) {
      
      handToolItem.setState(false);
      handButton.setSelected(false);
      chartPanel.setDrawingEnabled(false);
    }
    if (item != trendLineItem) {
              
      trendLineItem.setState(false);
      trendButton.setSelected(false);
    }
    if (item != parallelLineItem) {
              
      parallelLineItem.setState(false);
      parallelButton.setSelected(false);
    }
    if (item != arcsItem) {
      
      arcsItem.setState(false);
      arcsButton.setSelected(false);
    }
    if (item != upwardGannItem) {
              
      upwardGannItem.setState(false);
      gupButton.setSelected(false);
    }
    if (item != downwardGannItem) {
              
      downwardGannItem.setState(false);
      gdownButton.setSelected(false);
    }
    if (item != retracementsItem) {
              
      retracementsItem.setState(false);
      retraceButton.setSelected(false);
    }
    if (item != fansItem) {
              
      fansItem.setState(false);
      fansButton.setSelected(false);
    }
    if (item != timeZonesItem) {
              
      timeZonesItem.setState(false);
      cycleButton.setSelected(false);
    }
  }
  
  /**
   * Reapplies localized text to every menu component; a missing key stops the remaining updates
   * and is printed to standard output.
   */
  protected void rebuildMenuText() {

    try {
      
      serviceMenu.setText(IndicatorMath.getLocalizedString(menuBundle, "Service"));
      connectItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Connect"));
      changePasswordItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Change_Password"));

      dailyChartItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Daily_Chart"));
      weeklyChartItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Weekly_Chart"));
      hourlyChartItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Hourly_Chart"));
      oneMinChartItem.setText(IndicatorMath.getLocalizedString(menuBundle, "One_Min_Chart"));
      fiveMinChartItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Five_Min_Chart"));
      tickChartItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Tick_Chart"));
      printItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Print"));
      exitItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Exit"));

      viewMenu.setText(IndicatorMath.getLocalizedString(menuBundle, "View"));
      chartTypeMenu.setText(IndicatorMath.getLocalizedString(menuBundle, "Chart_Type"));
      barItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Bar"));
      lineItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Line"));
      candleItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Candle"));
      compareChartTypeMenu.setText(IndicatorMath.getLocalizedString(menuBundle, "Compare_Chart_Type"));
      compareBarItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Bar"));
      compareLineItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Line"));
      compareCandleItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Candle"));
      xAxisItem.setText(IndicatorMath.getLocalizedString(menuBundle, "X_Axis"));
      yAxisItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Y_Axis"));
      volumeItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Volume"));
      languageMenu.setText(IndicatorMath.getLocalizedString(menuBundle, "Language"));
      englishItem.setText(IndicatorMath.getLocalizedString(menuBundle, "English"));
      chineseItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Chinese"));

      toolsMenu.setText(IndicatorMath.getLocalizedString(menuBundle, "Tools"));
      selectItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Select"));
      crossHairItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Cross_Hair"));
      compareItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Compare"));
      handToolItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Hand_Tool"));
      trendLineItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Trend_Line"));
      parallelLineItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Parallel_Line"));
      arcsItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Arcs"));
      upwardGannItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Upward_Gann_Angles"));
      downwardGannItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Doward_Gann_Angles"));
      retracementsItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Retracements"));
      fansItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Fans"));
      timeZonesItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Time_Zones"));

      zoomInItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Zoom_In"));
      zoomOutItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Zoom_Out"));
      shiftLeftItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Shift_Left"));
      shiftRightItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Shift_Right"));
      deleteItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Delete"));
      clearAllItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Clear_All"));
      gridLineItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Grid_Line"));
      zoomRectItem.setText(IndicatorMath.getLocalizedString(menuBundle, "Zoomin_Rect"));

      /* Windows menu */
      windowMenu.setText(IndicatorMath.getLocalizedString(menuBundle, "Window"));
      taWindowItem.setText(IndicatorMath.getLocalizedString(menuBundle, "TAWindow"));
      ta2WindowItem.setText(IndicatorMath.getLocalizedString(menuBundle, "TA2Window"));
      volWindowItem.setText(IndicatorMath.getLocalizedString(menuBundle, "VolWindow"));
      specialWindowItem.setText(IndicatorMath.getLocalizedString(menuBundle, "SpecialWindow"));
    } catch (MissingResourceException mre) {

      System.out.println("Missing resource - " + mre.getClassName() + " " + mre.getKey());
    }
  }

  protected void rebuildToolTips() {
    
    try {

      // Optional buttons are checked for null; the others are assumed to exist once buildToolbars
      // has run.
      printButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "Print"));
      
      if (exportButton != null) {

        exportButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "ExportData"));
      }
      
      xAxisButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "X_Axis"));
      yAxisButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "Y_Axis"));
      taWindowButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "TAWindow"));
      ta2WindowButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "TA2Window"));
      gridButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "Grid_Line"));
      selectButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "Select"));
      crossButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "Cross_Hair"));
      zoomInButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "Zoom_In"));
      zoomOutButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "Zoom_Out"));
      handButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "Hand_Tool"));
      shiftLeftButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "Shift_Left"));
      shiftRightButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "Shift_Right"));
      trendButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "Trend_Line"));
      parallelButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "Parallel_Line"));
      arcsButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "Arcs"));
      gupButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "Upward_Gann_Angles"));
      gdownButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "Doward_Gann_Angles"));
      retraceButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "Retracements"));
      fansButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "Fans"));
      cycleButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "Time_Zones"));
      deleteButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "Delete"));
      clearAllButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "Clear_All"));
      zoomRectButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "Zoomin_Rect"));

      if (showOpenPosButton != null) {

        showOpenPosButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "ShowOpenPos"));
      }

      if (showPendingButton != null) {

        showPendingButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "ShowPendingOrder"));
      }

      if (saveTaButton != null) {

        saveTaButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "SaveTA"));
      }

      if (loadTaButton != null) {

        loadTaButton.setToolTipText(IndicatorMath.getLocalizedString(menuBundle, "LoadTA"));
      }
    } catch (MissingResourceException mre) {

      System.out.println("Missing resource - " + mre.getClassName() + " " + mre.getKey());
    }
  }
  
  /**
   * Refills the indicator combo with localized names. The listener is removed first so clearing
   * and the selection of item 0 do not call addIndicator; indicatorNames must hold at least one
   * name for setSelectedIndex(0) to succeed.
   */
  protected void rebuildCompareCombo() {
    
    try {
      
      compareCombo.removeActionListener(this);
      compareCombo.setFont(currentFont);
      
      if (compareCombo.getItemCount() > 0) {

        compareCombo.removeAllItems();
      }

      for (int i = 0; i < indicatorNames.length; i++) {
        
        compareCombo.addItem(IndicatorMath.getLocalizedString(indicatorBundle, indicatorNames[i]));
      }

      compareCombo.setSelectedIndex(0);
      compareCombo.addActionListener(this);
    } catch (MissingResourceException mre) {

      System.out.println("Missing resource - " + mre.getClassName() + " " + mre.getKey());
    }
  }

  protected void fireEvent(int chartType) {
    
    // Each call sends one ChartEvent carrying the new chart type.
    ChartEvent cp = new ChartEvent(this, chartType);
    
    Vector listeners;
    
    synchronized(this) {
      // The listener list is copied under the lock and notified outside it, so listeners may
      // register or unregister during notification.
      listeners = (Vector)chartListeners.clone();
    }
    
    for (int i = 0; i < listeners.size(); i++) {
      
      ParamListener listener = (ParamListener)listeners.elementAt(i);
      listener.onParamChanged(cp);
    }
  }
  
  /**
   * 
   * @param name
   */
  public void loadIndicatorXml(String name) {

    // The definition is read from the xml folder under the working directory; example: name
    // "MACD-Line.xml" resolves to <user.dir>/xml/MACD-Line.xml.
    String user = System.getProperty("user.dir");
    String path = user + System.getProperty("file.separator") + "xml" + System.getProperty("file.separator") + name;
    File inputFile = new File(path);
    Node node = null;

    // All three vectors are replaced before parsing, so a missing or broken file leaves them empty
    // and the read*FromXml methods fall back to their defaults.
    xmlDocuments = new Vector();
    inputVariableNodes = new Vector();
    outputVariableNodes = new Vector();

    /* Load document structure */
    try {

      DocumentBuilderFactory doc = DocumentBuilderFactory.newInstance();

      /* Do not resolve external entities or DTDs */
      doc.setFeature("http://xml.org/sax/features/external-general-entities", false);
      doc.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      doc.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      doc.setExpandEntityReferences(false);

      DocumentBuilder db = doc.newDocumentBuilder();
      Document document = db.parse(inputFile); /* Document */
      Element e = document.getDocumentElement(); /* Root node */
      xmlDocuments.add(e);

      for (Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {

        // Only input_variables with non-empty text are scanned; their variable children become
        // input nodes. output_variables children named variable become output nodes.
        if ((child.getNodeName().equals("input_variables")) && (child.hasChildNodes()) && 
          !(child.getTextContent().equals(""))) {

          // Children are taken from a deep clone of the section, not from the parsed tree itself.
          node = child.cloneNode(true);

          for (Node grandChild = node.getFirstChild(); grandChild != null; grandChild = grandChild.getNextSibling()) {
            
            if (grandChild.getNodeName().equals("variable")) {

              inputVariableNodes.add(grandChild);
            }
          }

        } else if ((child.getNodeName().equals("output_variables")) && (child.hasChildNodes())) {

          node = child.cloneNode(true);
          for (Node grandChild = node.getFirstChild(); grandChild != null; grandChild = grandChild.getNextSibling()) {

            if (grandChild.getNodeName().equals("variable")) {
              
              outputVariableNodes.add(grandChild);
            }
          }
        }
      }
      
      /* Release */
      inputFile = null;
      doc = null;
      db = null;
      e = null;
      node = null;
      document = null;
    } catch (Exception ex) {

      // Any parse or I/O problem prints a message; callers still run with whatever the vectors
      // hold.
      System.out.println("Problem parsing the file.");
    }
  }
  
  /**
   * 
   * @param name
   * @return
   */
  protected Color readColorFromXml(String name) {
    
    // Black (RGB 0) is returned when no output variable matches.
    Color output = new Color(0);
    Node child;
    Node grandChild;
    String colorCode;
    Boolean activeOutputName = false;

    for (int i = 0; i < outputVariableNodes.size(); i++) {

      activeOutputName = false;
      
      child = ((Node) outputVariableNodes.elementAt(i));
      
      if (child != null) {

        grandChild = child.getFirstChild();

        while (grandChild != null) {

          // Within one variable, a name child matching case-insensitively arms the search, and the
          // first line_color sibling after it supplies the color; a line_color placed before the
          // name is not seen.
          if (grandChild.getNodeName().equals("name") && (grandChild.getTextContent().equalsIgnoreCase(name))) {

            activeOutputName = true;
          }

          if (activeOutputName) {

            if (grandChild.getNodeName().equals("line_color")) {

              colorCode = grandChild.getTextContent();

              // The text is parsed as a decimal integer and used as packed RGB; example: "255"
              // gives pure blue. Non-numeric text throws NumberFormatException to the caller.
              output = new Color(Integer.parseInt(colorCode));

              return output;
            }
          }

          grandChild = grandChild.getNextSibling();
        }
      }

      child = null;
      grandChild = null;
      colorCode = null;
    }

    return output;
  }

  /**
   * Read input variable int data from xml file.
   * 
   * @param name
   * @return
   */
  protected int readIntFromXml(String name) {

    // Returns 0 when no input variable matches.
    int output = 0;
    int parameter = 0;
    
    Node child;
    Node grandChild;
    String read;
    Boolean activeInputName;

    for (int i = 0; i < inputVariableNodes.size(); i++) {

      activeInputName = false;
      
      child = ((Node)inputVariableNodes.elementAt(i));

      if (child != null) {

        grandChild = child.getFirstChild();
      
        while (grandChild != null) {
          
          if (grandChild.getNodeName().equals("name") && (grandChild.getTextContent().equalsIgnoreCase(name))) {
            
            activeInputName = true;
          }
          
          if (activeInputName) {
            
            // The first default_value sibling after the matching name is parsed as an int;
            // non-numeric text throws NumberFormatException.
            if (grandChild.getNodeName().equals("default_value")) {
              
              read = grandChild.getTextContent();
              parameter = Integer.parseInt(read);

              output = parameter;
              
              return output;
            }
          }

          grandChild = grandChild.getNextSibling();
        }
      }

      child = null;
      grandChild = null;
      read = null;
    }

    return output;
  }
  
  /**
   * Read input double from xml file.
   * 
   * @param name
   */
  protected double readDoubleFromXml(String name) {
    
    // Same search as readIntFromXml, parsing a double and returning 0.0 when nothing matches.
    double output = 0.0;
    double parameter = 0.0;
    
    Node child;
    Node grandChild;
    String read;
    Boolean activeInputName;
    
    for (int i = 0; i < inputVariableNodes.size(); i++) {

      activeInputName = false;
      
      child = ((Node)inputVariableNodes.elementAt(i));

      if (child != null) {

        grandChild = child.getFirstChild();
      
        while (grandChild != null) {
          
          if (grandChild.getNodeName().equals("name") && (grandChild.getTextContent().equalsIgnoreCase(name))) {
            
            activeInputName = true;
          }
          
          if (activeInputName) {
            
            if (grandChild.getNodeName().equals("default_value")) {
              
              read = grandChild.getTextContent();
              parameter = Double.parseDouble(read);

              output = parameter;
              
              return output;
            }
          }

          grandChild = grandChild.getNextSibling();
        }
      }

      child = null;
      grandChild = null;
      read = null;
    }
    
    return output;
  }
  
  /**
   * On the first call the combo has fewer than 7 items and is built from scratch with JLabel
   * items; later calls reuse the same items and only change their text.
   */
  protected void rebuildTimeframeCombo() {
    
    JLabel one = null;
    JLabel five = null;
    JLabel thirty = null;
    JLabel hour = null;
    JLabel day = null;
    JLabel week = null;
    JLabel month = null;
    JLabel tick = null;
    
    if (timeframeCombo.getItemCount() < 7) {

      timeframeCombo.removeActionListener(this);
      timeframeCombo.removeAllItems();

      timeframeCombo.setPreferredSize(new Dimension(70, 25));
      timeframeCombo.setMaximumSize(new Dimension(70, 25));
      timeframeCombo.setMinimumSize(new Dimension(70, 25));

      // Each item is a JLabel whose toString returns its text, so the combo displays the current
      // localized label.
      one = new JLabel("1 Min") {

        @Override
        public String toString() {

          return getText();
        }
      };

      five = new JLabel("5 Min") {

        @Override
        public String toString() {

          return getText();
        }
      };

      thirty = new JLabel("30 Min") {

        @Override
        public String toString() {

          return getText();
        }
      };

      hour = new JLabel("Hourly") {
        
        @Override
        public String toString() {

          return getText();
        }
      };

      day = new JLabel("Daily") {

        @Override
        public String toString() {

          return getText();
        }
      };

      week = new JLabel("Weekly") {

        @Override
        public String toString() {

          return getText();
        }
      };

      month = new JLabel("Monthly") {

        @Override
        public String toString() {

          return getText();
        }
      };

      tick = new JLabel("Tick") {

        @Override
        public String toString() {

          return getText();
        }
      };

      timeframeCombo.addItem(one);
      timeframeCombo.addItem(five);
      timeframeCombo.addItem(thirty);
      timeframeCombo.addItem(hour);
      timeframeCombo.addItem(day);
      timeframeCombo.addItem(week);
      timeframeCombo.addItem(month);
      timeframeCombo.addItem(tick);
      
      // Daily (index 4) starts selected; timeframeIndex is set directly because the listener is
      // not yet attached and no event reaches actionPerformed.
      timeframeCombo.setSelectedIndex(4);
      timeframeIndex = 4;

      timeframeCombo.addActionListener(this);
    } else {

      // Reused items are read back by position, so their order must stay one minute, five, thirty,
      // hourly, daily, weekly, monthly, tick.
      one = (JLabel)timeframeCombo.getItemAt(0);
      five = (JLabel)timeframeCombo.getItemAt(1);
      thirty = (JLabel)timeframeCombo.getItemAt(2);
      hour = (JLabel)timeframeCombo.getItemAt(3);
      day = (JLabel)timeframeCombo.getItemAt(4);
      week = (JLabel)timeframeCombo.getItemAt(5);
      month = (JLabel)timeframeCombo.getItemAt(6);
      tick = (JLabel)timeframeCombo.getItemAt(7);
    }

    timeframeCombo.setFont(currentFont);

    one.setText(IndicatorMath.getLocalizedString(menuBundle, "One_Min_Chart"));
    five.setText(IndicatorMath.getLocalizedString(menuBundle, "Five_Min_Chart"));
    thirty.setText(IndicatorMath.getLocalizedString(menuBundle, "Thirty_Min_Chart"));
    hour.setText(IndicatorMath.getLocalizedString(menuBundle, "Hourly_Chart"));
    day.setText(IndicatorMath.getLocalizedString(menuBundle, "Daily_Chart"));
    week.setText(IndicatorMath.getLocalizedString(menuBundle, "Weekly_Chart"));
    month.setText(IndicatorMath.getLocalizedString(menuBundle, "Monthly_Chart"));
    tick.setText(IndicatorMath.getLocalizedString(menuBundle, "Tick_Chart"));
  }

  protected void rebuildChartTypeCombo() {

    JLabel line = null;
    JLabel bar = null;
    JLabel candle = null;
    
    // Built once with line, bar and candle, after which only their text changes.
    if (chartTypeCombo.getItemCount() < 3) {
      
      chartTypeCombo.removeActionListener(this);
      chartTypeCombo.removeAllItems();

      chartTypeCombo.setPreferredSize(new Dimension(110, 25));
      chartTypeCombo.setMaximumSize(new Dimension(110, 25));
      chartTypeCombo.setMinimumSize(new Dimension(110, 25));
      line = new JLabel("Line") {

        @Override
        public String toString() {
          
          return getText();
        }
      };
      
      bar = new JLabel("Bar") {

        @Override
        public String toString() {
          
          return getText();
        }
      };
      
      candle = new JLabel("Candle") {

        @Override
        public String toString() {
          
          return getText();
        }
      };
      
      chartTypeCombo.addItem(line);
      chartTypeCombo.addItem(bar);
      chartTypeCombo.addItem(candle);
      
      // Candle (index 2) starts selected, matching the style chosen in the constructor.
      chartTypeCombo.setSelectedIndex(2);
      chartTypeIndex = 2;
      
      chartTypeCombo.addActionListener(this);
    } else {

      line = (JLabel)chartTypeCombo.getItemAt(0);
      bar = (JLabel)chartTypeCombo.getItemAt(1);
      candle = (JLabel)chartTypeCombo.getItemAt(2);
    }

    chartTypeCombo.setFont(currentFont);
    
    line.setText(IndicatorMath.getLocalizedString(menuBundle, "Line"));
    bar.setText(IndicatorMath.getLocalizedString(menuBundle, "Bar"));
    candle.setText(IndicatorMath.getLocalizedString(menuBundle, "Candle"));
  }
  
  public void buildInfoLabels() {

    if (dateLabel == null) {
      
      // Labels are created on the first call and only have their text replaced later, so
      // components already placed in the info bar stay valid.
      dateLabel = new JLabel(IndicatorMath.getLocalizedString(priceBundle, "Date")) {
          
        @Override
        public String toString() {
          
          return " " + getText() + " : ";
        }
      };
    } else {
      
      dateLabel.setText(IndicatorMath.getLocalizedString(priceBundle, "Date"));
    }

    if (dateValue == null) {
      
      dateValue = new JLabel("") {
        
        @Override
        public String toString() {
          
          return " " + getText() + " : ";
        }
      };
    }
    
    if (openLabel == null) {
      
      openLabel = new JLabel(IndicatorMath.getLocalizedString(priceBundle, "Open")) {
        
        @Override
        public String toString() {
          
          return " " + getText();
        }
      };
    } else {

      openLabel.setText(IndicatorMath.getLocalizedString(priceBundle, "Open"));
    }
    
    if (openValue == null) {
      
      openValue = new JLabel("") {
        
        @Override
        public String toString() {
          
          return " " + getText() + " : ";
        }
      };
    }
    
    if (highLabel == null) {
      
      highLabel = new JLabel(IndicatorMath.getLocalizedString(priceBundle, "High")) {
        
        @Override
        public String toString() {
          
          return " " + getText() + " : ";
        }
      };
    } else {

      highLabel.setText(IndicatorMath.getLocalizedString(priceBundle, "High"));
    }
    
    if (highValue == null) {
      
      highValue = new JLabel("") {
        
        @Override
        public String toString() {
          
          return " " + getText() + " : ";
        }
      };
    
    }

    if (lowLabel == null) {
      
      lowLabel = new JLabel(IndicatorMath.getLocalizedString(priceBundle, "Low")) {
        
        @Override
        public String toString() {
          
          return " " + getText() + " : ";
        }
      };
    } else {

      lowLabel.setText(IndicatorMath.getLocalizedString(priceBundle, "Low"));
    }
    
    if (lowValue == null) {
      
      lowValue = new JLabel("") {
        
        @Override
        public String toString() {
          
          return " " + getText() + " : ";
        }
      };
    }
    
    if (closeLabel == null) {
      
      closeLabel = new JLabel(IndicatorMath.getLocalizedString(priceBundle, "Close")) {
        
        @Override
        public String toString() {
          
          return " " + getText() + " : ";
        }
      };
    } else {

      closeLabel.setText(IndicatorMath.getLocalizedString(priceBundle, "Close"));
    }

    if (closeValue == null) {
      
      closeValue = new JLabel("") {
        
        @Override
        public String toString() {
          
          return " " + getText() + " : ";
        }
      };
    }

    // Fonts are set on every call so a language change also changes the info bar font.
    dateLabel.setFont(currentSmallFont);
    dateValue.setFont(currentSmallFont);
    
    openLabel.setFont(currentSmallFont);
    openValue.setFont(currentSmallFont);
    
    highLabel.setFont(currentSmallFont);
    highValue.setFont(currentSmallFont);

    lowLabel.setFont(currentSmallFont);
    lowValue.setFont(currentSmallFont);

    closeLabel.setFont(currentSmallFont);
    closeValue.setFont(currentSmallFont);
  }
  
  protected void buildInfoPanel() {

    // Lays out the info bar with DialogLayout and absolute cell bounds: each cell starts where the
    // previous one ends, 30 + 135 = 165, 165 + 105 = 270, 375 and 480, the last ending at 585.
    Insets outerInsets = new Insets(0, 0, 0, 0);
    Insets cellInsets = new Insets(0, 0, 0, 2);
    EtchedBorder infoBorder = new EtchedBorder(EtchedBorder.RAISED);
    
    JLabel spacer = new JLabel("");

    /* Formatting info panel */
    infoBar.setLayout(new DialogLayout());

    /* Cell sizes */
    dateLabel.setPreferredSize(new Dimension(30, 18));
    // Label and value widths add up to the cell width minus its border; example: 30 + 100 for the
    // 135-pixel date cell.
    dateValue.setPreferredSize(new Dimension(100, 18));

    openLabel.setPreferredSize(new Dimension(40, 18));
    openValue.setPreferredSize(new Dimension(60, 18));
    
    highLabel.setPreferredSize(new Dimension(40, 18));
    highValue.setPreferredSize(new Dimension(60, 18));
    
    lowLabel.setPreferredSize(new Dimension(40, 18));
    lowValue.setPreferredSize(new Dimension(60, 18));

    closeLabel.setPreferredSize(new Dimension(40, 18));
    closeValue.setPreferredSize(new Dimension(60, 18));

    /* Cell spacing */
    dateCell.setBounds(30, 0, 135, 20);
    openCell.setBounds(165, 0, 105, 20);
    highCell.setBounds(270, 0, 105, 20);
    lowCell.setBounds(375, 0, 105, 20);
    closeCell.setBounds(480, 0, 105, 20);

    dateCell.setBackground(Color.lightGray);
    openCell.setBackground(Color.lightGray);
    highCell.setBackground(Color.lightGray);
    lowCell.setBackground(Color.lightGray);
    closeCell.setBackground(Color.lightGray);

    dateCell.setBorder(infoBorder);
    openCell.setBorder(infoBorder);
    highCell.setBorder(infoBorder);
    lowCell.setBorder(infoBorder);
    closeCell.setBorder(infoBorder);

    /* Cell formatting */
    dateLabel.setHorizontalAlignment(SwingConstants.LEFT);
    // Labels sit left and values right inside each cell.
    dateValue.setHorizontalAlignment(SwingConstants.RIGHT);
    
    openLabel.setHorizontalAlignment(SwingConstants.LEFT);
    openValue.setHorizontalAlignment(SwingConstants.RIGHT);
    
    highLabel.setHorizontalAlignment(SwingConstants.LEFT);
    highValue.setHorizontalAlignment(SwingConstants.RIGHT);
    
    lowLabel.setHorizontalAlignment(SwingConstants.LEFT);
    lowValue.setHorizontalAlignment(SwingConstants.RIGHT);
    
    closeLabel.setHorizontalAlignment(SwingConstants.LEFT);
    closeValue.setHorizontalAlignment(SwingConstants.RIGHT);
    
    dateCell.add(dateLabel);
    dateCell.add(dateValue);
    
    openCell.add(openLabel);
    openCell.add(openValue);

    highCell.add(highLabel);
    highCell.add(highValue);

    lowCell.add(lowLabel);
    lowCell.add(lowValue);

    closeCell.add(closeLabel);
    closeCell.add(closeValue);
    
    // An empty spacer label goes first, ahead of the five cells.
    infoBar.add(spacer);
    infoBar.add(dateCell);
    infoBar.add(openCell);
    infoBar.add(highCell);
    infoBar.add(lowCell);
    infoBar.add(closeCell);
  }

  public void bringToFront() {
    
    // show and toFront together make a hidden or covered frame visible and on top.
    this.show();
    this.toFront();
  }
  
  /**
   * Fixed values written into the layout string by getLayoutString.
   */
  public boolean isLayoutEnabled() {

    return true;
  }
  
  public int getInfoHeight() {

    return 12;
  }
  
  /**
   * Clears everything tied to the current data: status text, the pending instrument, the running
   * data thread, the popup's instrument, the info values and the chart model. With clearMenu it
   * also empties the selector and the tick histories.
   */
  public void resetChart(boolean clearMenu) {
    
    /* Reset all data related components */
    setStatusText("");
    pendingInstrument = null;

    if (dataThread != null) {

      try {
        
        // The thread is interrupted, given 100 ms, then cancelled, which ends its loop; an interrupt of this thread
        // during the wait is ignored.
        dataThread.interrupt();
        Thread.sleep(100L);
      } catch (InterruptedException ie) {}
      dataThread.cancel();
      dataThread = null;
    }

    selectedInstrument = null;

    if (clearMenu) {
      
      /* Reset combo box */
      instrumentSelector.removeActionListener(this);
      // The selector's listener stays removed; onMap adds it back when it next fills the list.
      instrumentSelector.removeAllItems();
      
      /* Reset state */
      clearQuoteHistory();
    }
    
    dateValue.setText("");
    openValue.setText("");
    highValue.setText("");
    lowValue.setText("");
    closeValue.setText("");
    
    if (chartPanel != null) {
      
      // Chart model goes back to the same defaults as configureChartModel.
      chartPanel.setPanelSize(2, 3);
      chartPanel.repaint();
    }
  }
  
  @Override
  public boolean isVisible() {

    // The frame counts as visible when either it or its detached window is showing, which gates
    // the quote and popup handling above.
    return (super.isVisible() || ((detachedFrame != null) && (detachedFrame.isVisible())));
  }
  
  /**
   * Empties the stored tick history of every instrument in quoteMap, keeping the vectors
   * themselves so updateQuotes refills the same objects.
   */
  protected void clearQuoteHistory() {
    
    if (quoteMap == null) {
      
      return;
    }
    
    Vector prices = null;
    Vector stamps = null;

    for (String key : (Set<String>) quoteMap.keySet()) {

      prices = (Vector)priceHistory.get(key);
      if ((prices != null) && (prices.size() > 0)) {
        
        prices.removeAllElements();
      }

      stamps = (Vector)lastPrices.get(key);
      if ((stamps != null) && (prices.size() > 0)) {
        
        stamps.removeAllElements();
      }
      stamps = null;
    }
    prices = null;
    stamps = null;
  }

  /**
   * Builds "width,height,x,y,flag,layout,infoHeight" from the normal bounds; a maximized frame
   * writes "-1, -1" for the size. Example: 640 by 420 at (10, 20), flag false:
   * "640,420,10,20,0,1,12".
   */
  public String getLayoutString(boolean codeFusionChart) {

    String finalString = "";
    
    Rectangle r = getNormalBounds();

    // Negative positions are clamped to 0 so a partly off-screen frame is stored at the edge.
    if (r.x < 0) r.x = 0;
    if (r.y < 0) r.y = 0;
    
    /* Size or maximized */
    String width = null;
    String height = null;
    if (isMaximum()){

      width = "-1, -1";
    } else {

      width = String.valueOf(r.width) + "," + String.valueOf(r.height);
    }

    /* Window position */
    String xPos = String.valueOf(r.x);
    String yPos = String.valueOf(r.y);
    
    finalString = width + "," + xPos + "," + yPos;

    finalString += "," + (codeFusionChart ? "1" : "0");
    
    finalString += "," + (isLayoutEnabled() ? "1" : "0");
    
    finalString += "," + String.valueOf(getInfoHeight());
    
    xPos = null;
    yPos = null;
    width = null;
    height = null;
    r = null;
    
    return finalString;
  }

  private void setupPopupMenu() {

    /* Create popup menu and register with order handler */
    chartPopupMenu.add(marketBuyItem);
    chartPopupMenu.add(marketSellItem);
    chartPopupMenu.add(buyLimitItem);
    chartPopupMenu.add(sellLimitItem);
    chartPopupMenu.add(buyStopItem);
    chartPopupMenu.add(sellStopItem);
    
    orderHandler.addMenuItem(marketBuyItem , "BuyDeal");
    orderHandler.addMenuItem(marketSellItem, "SellDeal");
    orderHandler.addMenuItem(buyLimitItem, "BuyLimitOrder");
    orderHandler.addMenuItem(sellLimitItem, "SellLimitOrder");
    orderHandler.addMenuItem(buyStopItem, "BuyStopOrder");
    orderHandler.addMenuItem(sellStopItem, "SellStopOrder");

    buyLimitItem.addActionListener(this);
    sellLimitItem.addActionListener(this);
    buyStopItem.addActionListener(this);
    sellStopItem.addActionListener(this);
    marketBuyItem.addActionListener(this);
    marketSellItem.addActionListener(this);
  }
  
  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mouseClicked(MouseEvent e) {

    // Only a single right-click opens the menu; the order items are enabled or disabled according
    // to whether the handler reports trading disabled.
    if ((e.getClickCount() == 1) && (e.getButton() == MouseEvent.BUTTON3)) {
        
      boolean enabled = true;
      if (orderHandler.isTradingDisabled()) {
        
        enabled = false;
      }

      buyLimitItem.setEnabled(enabled);
      sellLimitItem.setEnabled(enabled);
      buyStopItem.setEnabled(enabled);
      sellStopItem.setEnabled(enabled);
      marketBuyItem.setEnabled(enabled);
      marketSellItem.setEnabled(enabled);
      this.showPopup(e.getComponent(), e.getX(), e.getY());
    }
  }
  
  public void showPopup(Component component, int x, int y) {
    
    // Nothing is shown while neither frame is visible.
    if (!isVisible()) {
      
      return;
    }
    
    /* Show only when a currency pair is selected from the toolbar */
    selectedInstrument = (String)instrumentSelector.getSelectedItem();
    if ((selectedInstrument != null) && (selectedInstrument.length() > 0)) {
      
      chartPopupMenu.show(component, x, y);
    }
  }
  
  /**
   * Apply current bar state when rebuilding bars.
   * 
   * @param bar
   */
  public void applyBarState(Bar bar) {
    
    // Seeds the working bar fields from a rebuilt bar; resetting lastPrice to 0 makes
    // updateLastBar apply the next quote even if its price equals the old one.
    barKey = bar.date;
    barSeq = bar.time;
    barHour = bar.hour;
    barMinute = bar.minute;
    barSecond = bar.second;
    barOpen = bar.open;
    barHigh = bar.high;
    barLow = bar.low;
    barClose = bar.close;
    lastPrice = 0;
  }

  /**
   * Get number of bars on chart.
   * 
   * @return
   */
  public int getBarCount() {
    
    // Returns -1 without a chart; the add and load methods accept periods only below this count,
    // so a period must be smaller than the number of bars loaded.
    int count = -1;
    if (chartPanel != null) {
      
      count = chartPanel.getSeries().getBars().size();
    }
    
    return count;
  }

  /**
   * Selects the instrument in the selector, which loads its history through actionPerformed.
   */
  public void selectInstrument(String instrument) {

    instrumentSelector.setSelectedItem(instrument);
  }

  /**
   * Puts the labelled menu objects into the window's menu bar. Each period, style, view, tool and
   * window item does what its toolbar control does; connect, change password, exit and the
   * languages are the main window's actions.
   */
  public void buildMenuBar(final ActionListener connect, final ActionListener changePassword, final ActionListener exit) {

    final JMenuItem[] items = {printItem, xAxisItem, yAxisItem, taWindowItem, ta2WindowItem, crossHairItem, gridLineItem, zoomInItem, zoomOutItem, zoomRectItem, handToolItem, shiftLeftItem, shiftRightItem, selectItem, trendLineItem, parallelLineItem, arcsItem, upwardGannItem, downwardGannItem, retracementsItem, fansItem, timeZonesItem, deleteItem, clearAllItem};
    final JToggleButton[] buttons = {printButton, xAxisButton, yAxisButton, taWindowButton, ta2WindowButton, crossButton, gridButton, zoomInButton, zoomOutButton, zoomRectButton, handButton, shiftLeftButton, shiftRightButton, selectButton, trendButton, parallelButton, arcsButton, gupButton, gdownButton, retraceButton, fansButton, cycleButton, deleteButton, clearAllButton};
    final JMenuItem[] periods = {oneMinChartItem, fiveMinChartItem, null, hourlyChartItem, dailyChartItem, weeklyChartItem, null, tickChartItem};
    final JMenuItem[] styles = {lineItem, barItem, candleItem};
    JMenuItem[][] menus = {
      {serviceMenu, connectItem, changePasswordItem, null, oneMinChartItem, fiveMinChartItem, hourlyChartItem, dailyChartItem, weeklyChartItem, tickChartItem, null, printItem, null, exitItem},
      {viewMenu, chartTypeMenu, null, xAxisItem, yAxisItem, gridLineItem, volumeItem},
      {chartTypeMenu, lineItem, barItem, candleItem},
      {toolsMenu, selectItem, crossHairItem, zoomInItem, zoomOutItem, zoomRectItem, handToolItem, shiftLeftItem, shiftRightItem, null, trendLineItem, parallelLineItem, arcsItem, upwardGannItem, downwardGannItem, retracementsItem, fansItem, timeZonesItem, deleteItem, clearAllItem},
      {windowMenu, taWindowItem, ta2WindowItem, volWindowItem},
      {languageMenu, englishItem, chineseItem}};
    ActionListener listener = new ActionListener() {

      public void actionPerformed(ActionEvent e) {

        Object source = e.getSource();
        for (int i = 0; i < items.length; i++) {

          if (source == items[i]) {

            // a check item has flipped itself; the toggle methods flip it from its old state
            if (items[i] instanceof JCheckBoxMenuItem) items[i].setSelected(!items[i].isSelected());
            buttons[i].doClick();
          }
        }
        for (int i = 0; i < periods.length; i++) {

          if ((periods[i] != null) && (source == periods[i])) timeframeCombo.setSelectedIndex(i);
        }
        for (int i = 0; i < styles.length; i++) {

          if (source == styles[i]) {

            // the select*Type methods test the item's old state too
            styles[i].setSelected(!styles[i].isSelected());
            chartTypeCombo.setSelectedIndex(i);
          }
        }
        if ((source == volWindowItem) || (source == volumeItem)) {

          // one volume window for both items: the clicked item's new state shows or hides it
          boolean shown = ((JMenuItem)source).isSelected();
          volWindowItem.setSelected(shown);
          volumeItem.setSelected(shown);
          chartPanel.setVolumeVisible(shown);
        }
        if (source == connectItem) connect.actionPerformed(e);
        if (source == changePasswordItem) changePassword.actionPerformed(e);
        if (source == exitItem) exit.actionPerformed(e);
        if ((source == englishItem) || (source == chineseItem)) orderHandler.setLanguage(source == englishItem ? 0 : 1);
      }
    };
    for (int m = 0; m < menus.length; m++) {

      for (int i = 1; i < menus[m].length; i++) {

        if (menus[m][i] == null) {

          ((JMenu)menus[m][0]).addSeparator();
        } else {

          ((JMenu)menus[m][0]).add(menus[m][i]);
          if (!(menus[m][i] instanceof JMenu)) menus[m][i].addActionListener(listener);
        }
      }
      if (m != 2) menuBar.add(menus[m][0]);
    }
    for (int i = 0; i < periods.length; i++) {

      if (periods[i] != null) periodGroup.add(periods[i]);
    }
    languageGroup.add(englishItem);
    languageGroup.add(chineseItem);
    xAxisItem.setSelected(xAxisButton.isSelected());
    yAxisItem.setSelected(yAxisButton.isSelected());
    setJMenuBar(menuBar);
  }
}
