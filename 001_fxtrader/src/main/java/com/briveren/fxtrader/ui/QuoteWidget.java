/*
 * Renders one quote tile: a fixed-size Swing panel with a symbol title row, a Buy/Sell caption
 * row, split bid and ask prices over coloured GradientLabel boxes, High/Low captions and two value
 * fields. The constructor builds a 12-column GridBagLayout plus fonts and borders sized by a scale
 * factor. setBidPrice and setAskPrice then cut each price string into a small leading part, large
 * digits and optional pip digits, and colour the box behind it by trend. Colours and caption texts
 * are static and shared by every tile, so after setColorScheme or setSideLabels each widget must
 * call refreshColors or refreshLabels. Double-clicks on price or side labels become Buy/Sell
 * requests on the owning TradingFrameBase, and every click is then redispatched to the panel.
 */
package com.briveren.fxtrader.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import com.briveren.fxtrader.model.Formatter;
import com.briveren.fxtrader.model.Theme;

public class QuoteWidget extends JPanel implements ActionListener, MouseListener {

  /**
   * Shared by all instances; setSelected swaps the panel border between these two.
   */
  private static final Border normalBorder;
  private static final Border selectedBorder;
  /**
   * Loaded once from the classpath root; each widget scales its own copy to the icon size in the
   * constructor.
   */
  private static Image chartImage;
  private static Image chartPressedImage;

  static {
    normalBorder = new CompoundBorder(BorderFactory.createLineBorder(Theme.widgetBorderColor, 1), new EmptyBorder(1, 1, 1, 1));
    selectedBorder = BorderFactory.createLineBorder(Color.red, 2);
    chartImage = (new ImageIcon(QuoteWidget.class.getResource("/chart.gif"))).getImage();
    chartPressedImage = (new ImageIcon(QuoteWidget.class.getResource("/chartPressed.gif"))).getImage();
  }

  private IconButton chartButton = null;
  private JPanel buttonPanel = null;
  /**
   * Light-gray matte borders draw the grid lines between cells: a bottom edge separates rows and a
   * right edge separates the left column from the right.
   */
  private Border blankBorder = BorderFactory.createMatteBorder(0, 0, 0, 0, Color.lightGray);
  private Border bottomLineBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray);
  private Border rightLineBorder = BorderFactory.createMatteBorder(0, 0, 0, 1, Color.lightGray);
  private Border bottomRightLineBorder = BorderFactory.createMatteBorder(0, 0, 1, 1, Color.lightGray);
  private Border allSidesBorder = BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray);
  private Border topAndSidesBorder = BorderFactory.createMatteBorder(1, 1, 0, 1, Color.lightGray);
  private Border marginBorder = null;
  /**
   * Unscaled tile size in pixels; the constructor multiplies it by compactScale or normalScale and
   * fixes preferred, minimum and maximum size to the result.
   */
  public static int baseWidth = 120;
  public static int baseHeight = 110;
  public static double normalScale = 1D;
  public static double compactScale = 1D;
  public static int fontStyle = 0;
  /**
   * Caption texts shared by all widgets; setSideLabels replaces them, and existing widgets only
   * show the new texts after refreshLabels.
   */
  private static String buyText = "Buy";
  private static String sellText = "Sell";
  private static String highText = "High";
  private static String lowText = "Low";
  private static String bidText = "Bid";
  private static String askText = "Ask";
  private TradingFrameBase owner;
  private String symbol = "";
  private String bidValue = "";
  private String askValue = "";
  private String leftValue = "";
  private String rightValue = "";
  private String summaryText = "";
  private String detailText = "";
  private String noteText = "";
  /**
   * Static palette shared by every widget and replaced as a whole by setColorScheme; existing
   * widgets pick it up only through refreshColors.
   */
  private static Color foregroundColor = new Color(0, 64, 128);
  private static Color backgroundColor = new Color(249, 255, 255);
  private static Color valueColor = Color.blue;
  private static Color neutralColor = new Color(140, 140, 140);
  private static Color greenDarkColor = Color.green.darker();
  private static Color greenColor = new Color(0, 160, 0);
  private static Color redDarkColor = Color.red.darker();
  private static Color redColor = new Color(255, 0, 0);
  private static Color blueColor = new Color(0, 1, 245);
  private static Color blueAltColor = new Color(0, 1, 245);
  private static Color mainForeground = null;
  private static Color fieldBackground = null;
  /**
   * Derived from backgroundColor by setColorScheme; it is the caption background and the first
   * gradient colour of a trending price box.
   */
  private static Color labelBackground = Color.black;
  /**
   * Non-null while setHighlight has a zero or negative state active; it then overrides the caption
   * and value backgrounds in refreshColors.
   */
  private Color highlightBackground;
  private Font titleFont;
  private Font priceFont;
  private Font subPriceFont;
  private Font labelFont;
  private Font tickerFont;
  private Font smallBoldFont;
  private Font smallFont;
  private Font captionFont;
  private boolean bidVisible;
  private boolean askVisible;
  private JLabel symbolLabel;
  private JLabel bidMainLabel;
  private JLabel askMainLabel;
  private JLabel bidDecimalLabel;
  private JLabel askDecimalLabel;
  private JLabel bidPipLabel;
  private JLabel askPipLabel;
  private GradientLabel bidBox;
  private GradientLabel askBox;
  private JLabel leftSideLabel;
  private JLabel rightSideLabel;
  private JLabel messageLabel;
  private JLabel lowLabel;
  private JLabel highLabel;
  private JLabel leftValueLabel;
  private JLabel rightValueLabel;
  /**
   * 1 means the bid-side labels trade as Buy; any other value means they trade as Sell.
   */
  private int sideFlag;
  private int viewMode;
  /**
   * Both start at -1 so the first setter call with 0 or 1 always counts as a change and refreshes
   * the title.
   */
  private int selectedState;
  private int pendingState;
  private Cursor handCursor;
  private boolean compact;
  /**
   * Number of large trailing digits and of pip digits after them, used by setBidPrice and
   * setAskPrice; set from a two-digit layout code.
   */
  private int integerDigits;
  private int pipDigits;

  public QuoteWidget
    (
      TradingFrameBase tradingFrameBase, String symbolName, String bid, String ask, String leftText,
      String rightText, String side, boolean showTitle, boolean compactMode
    ) {
    // A layout of -1 keeps the defaults of two large digits and no pip digits.
    this(tradingFrameBase, symbolName, bid, ask, leftText, rightText, side, showTitle, compactMode, -1);
  }

  public QuoteWidget
    (
      TradingFrameBase tradingFrameBase, String symbolName, String bid, String ask,
      String leftText, String rightText, String side, boolean showTitle,
      boolean compactMode, int digitLayout
    ) {
    // Fields are reset here one by one before the layout is built; the labels created below depend
    // on these starting values.
    highlightBackground = null;
    titleFont = null;
    priceFont = null;
    subPriceFont = null;
    labelFont = null;
    tickerFont = null;
    smallBoldFont = null;
    smallFont = null;
    captionFont = null;
    bidVisible = true;
    askVisible = true;
    symbolLabel = null;
    bidMainLabel = null;
    askMainLabel = null;
    bidDecimalLabel = null;
    askDecimalLabel = null;
    bidPipLabel = null;
    askPipLabel = null;
    bidBox = new GradientLabel(Color.white, Color.white, "", 2);
    askBox = new GradientLabel(Color.white, Color.white, "", 2);
    leftSideLabel = null;
    rightSideLabel = null;
    messageLabel = null;
    lowLabel = null;
    highLabel = null;
    leftValueLabel = new PriceLabel("", 0);
    rightValueLabel = new PriceLabel("", 0);
    sideFlag = 0;
    viewMode = 0;
    selectedState = -1;
    pendingState = -1;
    handCursor = null;
    compact = false;
    integerDigits = 2;
    pipDigits = 0;
    owner = tradingFrameBase;
    double scale = 1D;
    compact = compactMode;
    // tens digit: number of large price digits, ones digit: number of trailing pip digits
    if (digitLayout >= 0) {
      integerDigits = digitLayout / 10;
      pipDigits = digitLayout % 10;
    }
    // Both scale factors default to 1, so without outside changes the tile is 120 by 110 pixels.
    if (compact) {
      scale = compactScale;
    } else {
      scale = normalScale;
    }
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    handCursor = toolkit.createCustomCursor(toolkit.getImage(getClass().getResource("/handMove.gif")), new Point(0, 0), "handMove");
    // Cast truncates: at scale 1.25 the icon becomes 22 by 20 pixels.
    int iconWidth = (int) (18D * scale);
    int iconHeight = (int)(16D * scale);

    chartButton = new IconButton("", new ImageIcon(chartImage.getScaledInstance(iconWidth, iconHeight, 1)),
            new ImageIcon(chartPressedImage.getScaledInstance(iconWidth, iconHeight, 1)));
    // FlowLayout alignment 2 is right-aligned, with a vertical gap equal to the truncated scale.
    buttonPanel = new JPanel(new FlowLayout(2, 0, (int)scale));
    // At scale 1.5 or more the captions use PriceLabel instead of a plain JLabel.
    if (scale < 1.5D) {
      symbolLabel = new JLabel(Formatter.formatSymbol(symbol), 0);
      leftSideLabel = new JLabel(buyText, 0);
      rightSideLabel = new JLabel(sellText, 0);
      messageLabel = new JLabel("", 0);
      highLabel = new JLabel(highText, 0);
      lowLabel = new JLabel(lowText, 0);
    } else {
      symbolLabel = new PriceLabel(Formatter.formatSymbol(symbol), 0);
      leftSideLabel = new PriceLabel(buyText, 0);
      rightSideLabel = new PriceLabel(sellText, 0);
      messageLabel = new PriceLabel("", 0);
      highLabel = new PriceLabel(highText, 0);
      lowLabel = new PriceLabel(lowText, 0);
    }
    bidMainLabel = new PriceLabel();
    askMainLabel = new PriceLabel();
    bidDecimalLabel = new PriceLabel();
    askDecimalLabel = new PriceLabel();
    bidPipLabel = new PriceLabel();
    askPipLabel = new PriceLabel();
    // Alignment 4 (right) pushes the leading part against the large digits, which are left-aligned
    // (2) so both halves meet in the middle; pip labels are top-aligned (1) to sit like a
    // superscript.
    bidMainLabel.setHorizontalAlignment(4);
    askMainLabel.setHorizontalAlignment(4);
    bidDecimalLabel.setHorizontalAlignment(2);
    askDecimalLabel.setHorizontalAlignment(2);
    bidPipLabel.setHorizontalAlignment(2);
    askPipLabel.setHorizontalAlignment(2);
    bidPipLabel.setVerticalAlignment(1);
    askPipLabel.setVerticalAlignment(1);
    AffineTransform affinetransform = new AffineTransform();
    AffineTransform affinetransform1 = new AffineTransform();
    // Horizontal-only scale transforms squeeze the glyphs: 98.5% width for the large price font
    // and 95.5% for the smaller price fonts.
    affinetransform.scale(0.98499999999999999D, 1.0D);
    affinetransform1.scale(0.95499999999999996D, 1.0D);
    int offset = 0;
    boolean swapSides = false;
    // Prices are bold when the owner reports isAccountType1, plain otherwise.
    boolean boldPrices = tradingFrameBase.isAccountType1();
    int priceStyle = 0;
    if (boldPrices) {
      priceStyle = Font.BOLD;
    } else {
      priceStyle = Font.PLAIN;
    }
    titleFont = new Font("Dialog", Font.BOLD, (int)(12D * scale));
    // The 26-point font goes on the decimal labels, which hold the last digits, so the trailing
    // digits render largest; the 12-point subPriceFont goes on the leading part.
    priceFont = (new Font("Arial", priceStyle, (int)(26D * scale))).deriveFont(affinetransform);
    subPriceFont = (new Font("Arial", priceStyle, (int)(12D * scale))).deriveFont(affinetransform1);
    labelFont = new Font("Dialog", fontStyle, (int)(12D * scale));
    smallBoldFont = (new Font("Arial", Font.BOLD, (int)(8D * scale))).deriveFont(affinetransform1);
    smallFont = new Font("Arial", Font.PLAIN, (int)(8D * scale));
    tickerFont = new Font("Arial", Font.BOLD, (int)(12D * scale));
    captionFont = new Font("Arial", Font.BOLD, (int)(12D * scale));
    marginBorder = BorderFactory.createEmptyBorder((int)(5D * scale), 0, 0, 0);
    // With sideFlag 0 the left caption reads Sell and the right reads Buy, matching which price a
    // double-click trades.
    sideFlag = Formatter.parseInt(side, 0);
    if (sideFlag == 0) {
      leftSideLabel.setText(sellText);
      rightSideLabel.setText(buyText);
    } else {
      leftSideLabel.setText(buyText);
      rightSideLabel.setText(sellText);
    }
    bidValue = bid;
    askValue = ask;
    symbolLabel.setVisible(showTitle);
    buttonPanel.setVisible(showTitle);
    buttonPanel.setOpaque(false);
    chartButton.setPreferredSize(new Dimension(iconWidth, iconHeight));
    chartButton.setMinimumSize(new Dimension(iconWidth, iconHeight));
    buttonPanel.add(chartButton);
    chartButton.addActionListener(this);
    int rowHeight = 1;
    GridBagConstraints gridbagconstraints = new GridBagConstraints();
    setLayout(new GridBagLayout());
    // fill 1 is BOTH and anchor 10 is CENTER; equal weights let every cell stretch evenly across
    // the fixed tile size.
    gridbagconstraints.fill = 1;
    gridbagconstraints.anchor = 10;
    gridbagconstraints.weightx = 1.0D;
    gridbagconstraints.weighty = 1.0D;
    gridbagconstraints.ipadx = 0;
    gridbagconstraints.ipady = 0;
    gridbagconstraints.insets = new Insets(0, 0, 0, 0);
    gridbagconstraints.gridheight = rowHeight;
    gridbagconstraints.gridy = 0 * rowHeight;
    gridbagconstraints.gridx = 0;
    // Row 0 holds the symbol title across all 12 columns.
    gridbagconstraints.gridwidth = 12;
    add(buttonPanel, gridbagconstraints);
    add(symbolLabel, gridbagconstraints);
    int decimalWidth = 3;
    int pipWidth = 0;
    if (pipDigits > 0) {
      decimalWidth = 2;
      pipWidth = 1;
    }
    askPipLabel.setVisible(pipWidth > 0);
    bidPipLabel.setVisible(pipWidth > 0);

    JLabel firstSideLabel;
    JLabel secondSideLabel;
    // swapSides is false here, so the else branches below decide where the bid and ask cells go.
    if (swapSides) {
      firstSideLabel = rightSideLabel;
      secondSideLabel = leftSideLabel;
    } else {
      firstSideLabel = leftSideLabel;
      secondSideLabel = rightSideLabel;
    }
    // Row 1: the two side captions share a two-cell grid so each gets exactly half the width.
    JPanel sidePanel = new JPanel(new GridLayout(1, 2, 0, 0));
    sidePanel.setOpaque(false);
    sidePanel.add(firstSideLabel);
    sidePanel.add(secondSideLabel);
    gridbagconstraints.gridwidth = 12;
    gridbagconstraints.gridheight = rowHeight;
    gridbagconstraints.gridy = 1 * rowHeight;
    gridbagconstraints.gridx = 0;
    add(sidePanel, gridbagconstraints);
    // Row 2 splits each half of the 12 columns into three columns for the leading part and three
    // for the large digits.
    gridbagconstraints.gridy = 2 * rowHeight;
    gridbagconstraints.gridwidth = 3;
    if (swapSides) {
      gridbagconstraints.gridx = 0;
      add(askMainLabel, gridbagconstraints);
      gridbagconstraints.gridx = 3;
      gridbagconstraints.gridwidth = decimalWidth;
      add(askDecimalLabel, gridbagconstraints);
      gridbagconstraints.gridx = 5;
      gridbagconstraints.gridwidth = pipWidth;
      add(askPipLabel, gridbagconstraints);
      gridbagconstraints.gridx = 6;
      add(bidMainLabel, gridbagconstraints);
      gridbagconstraints.gridx = 9;
      gridbagconstraints.gridwidth = decimalWidth;
      add(bidDecimalLabel, gridbagconstraints);
      gridbagconstraints.gridx = 11;
      gridbagconstraints.gridwidth = pipWidth;
      add(bidPipLabel, gridbagconstraints);
      gridbagconstraints.gridwidth = 6;
      gridbagconstraints.gridx = 0;
      add(askBox, gridbagconstraints);
      gridbagconstraints.gridx = 6;
      add(bidBox, gridbagconstraints);
    } else {
      gridbagconstraints.gridx = 0;
      add(bidMainLabel, gridbagconstraints);
      gridbagconstraints.gridx = 3;
      gridbagconstraints.gridwidth = decimalWidth;
      add(bidDecimalLabel, gridbagconstraints);
      if (pipWidth > 0) {
        gridbagconstraints.gridx = 5;
        gridbagconstraints.gridwidth = pipWidth;
        add(bidPipLabel, gridbagconstraints);
      }
      gridbagconstraints.gridx = 6;
      add(askMainLabel, gridbagconstraints);
      gridbagconstraints.gridx = 9;
      gridbagconstraints.gridwidth = decimalWidth;
      add(askDecimalLabel, gridbagconstraints);
      if (pipWidth > 0) {
        gridbagconstraints.gridx = 11;
        gridbagconstraints.gridwidth = pipWidth;
        add(askPipLabel, gridbagconstraints);
      }
      gridbagconstraints.gridwidth = 6;
      gridbagconstraints.gridx = 0;
      // The boxes are added after the price labels in the same cells; Swing paints later-added
      // children underneath, so each gradient box shows as the background behind its price.
      add(bidBox, gridbagconstraints);
      gridbagconstraints.gridx = 6;
      add(askBox, gridbagconstraints);
    }
    // Row 3 holds the Low and High captions, row 4 the left and right values, each taking six
    // columns.
    gridbagconstraints.gridwidth = 6;
    gridbagconstraints.gridy = 3 * rowHeight;
    gridbagconstraints.gridx = 0;
    add(lowLabel, gridbagconstraints);
    gridbagconstraints.gridx = 6;
    add(highLabel, gridbagconstraints);
    gridbagconstraints.gridy = 4 * rowHeight;
    gridbagconstraints.gridx = 0;
    add(leftValueLabel, gridbagconstraints);
    gridbagconstraints.gridx = 6;
    add(rightValueLabel, gridbagconstraints);
    symbol = symbolName;
    updateSymbolText();
    // Runs after symbol is set and the labels exist, so the price text is split with the digit
    // layout chosen above; trend 0 paints the boxes neutral.
    setBidPrice(bid, 0);
    setAskPrice(ask, 0);
    leftValueLabel.setText(leftText);
    rightValueLabel.setText(rightText);
    symbolLabel.setHorizontalAlignment(0);
    chartButton.setHorizontalAlignment(4);
    leftValueLabel.setHorizontalAlignment(0);
    rightValueLabel.setHorizontalAlignment(0);
    bidDecimalLabel.setFont(priceFont);
    askDecimalLabel.setFont(priceFont);
    bidMainLabel.setFont(subPriceFont);
    askMainLabel.setFont(subPriceFont);
    bidPipLabel.setFont(smallBoldFont);
    askPipLabel.setFont(smallBoldFont);
    leftValueLabel.setFont(tickerFont);
    rightValueLabel.setFont(tickerFont);
    leftSideLabel.setFont(labelFont);
    rightSideLabel.setFont(labelFont);
    messageLabel.setFont(smallFont);
    highLabel.setFont(labelFont);
    lowLabel.setFont(labelFont);
    symbolLabel.setFont(titleFont);
    symbolLabel.setBorder(bottomLineBorder);
    bidMainLabel.setBorder(bottomLineBorder);
    askMainLabel.setBorder(bottomLineBorder);
    if (swapSides) {
      bidDecimalLabel.setBorder(bottomLineBorder);
      askDecimalLabel.setBorder(bottomRightLineBorder);
      leftSideLabel.setBorder(bottomLineBorder);
      rightSideLabel.setBorder(bottomRightLineBorder);
    } else {
      bidDecimalLabel.setBorder(bottomRightLineBorder);
      askDecimalLabel.setBorder(bottomLineBorder);
      leftSideLabel.setBorder(bottomRightLineBorder);
      rightSideLabel.setBorder(bottomLineBorder);
    }
    messageLabel.setBorder(topAndSidesBorder);
    lowLabel.setBorder(bottomRightLineBorder);
    highLabel.setBorder(bottomLineBorder);
    leftValueLabel.setBorder(rightLineBorder);
    rightValueLabel.setBorder(blankBorder);
    rightLineBorder.getBorderInsets(bidDecimalLabel).left = 0;
    rightLineBorder.getBorderInsets(askDecimalLabel).left = 0;
    rightLineBorder.getBorderInsets(bidPipLabel).left = 0;
    rightLineBorder.getBorderInsets(askPipLabel).left = 0;
    bidDecimalLabel.setToolTipText("Bid");
    askDecimalLabel.setToolTipText("Ask");
    // This widget handles clicks and cursor changes for the price and caption labels; because
    // those labels now have mouse listeners, their events no longer reach the panel by themselves,
    // which is why mouseClicked redispatches them.
    bidDecimalLabel.addMouseListener(this);
    askDecimalLabel.addMouseListener(this);
    bidMainLabel.addMouseListener(this);
    askMainLabel.addMouseListener(this);
    bidPipLabel.addMouseListener(this);
    askPipLabel.addMouseListener(this);
    leftSideLabel.addMouseListener(this);
    rightSideLabel.addMouseListener(this);
    symbolLabel.addMouseListener(this);
    // The forwarding listener sits on the panel and the title, so redispatched clicks and direct
    // presses or drags on empty areas reach it.
    ForwardingMouseListener forwardingmouselistener = new ForwardingMouseListener(this);
    addMouseListener(forwardingmouselistener);
    addMouseMotionListener(forwardingmouselistener);
    symbolLabel.addMouseListener(forwardingmouselistener);
    symbolLabel.addMouseMotionListener(forwardingmouselistener);
    setBorder(normalBorder);
    setOpaque(true);
    symbolLabel.setOpaque(true);
    leftSideLabel.setOpaque(true);
    rightSideLabel.setOpaque(true);
    messageLabel.setOpaque(true);
    lowLabel.setOpaque(true);
    highLabel.setOpaque(true);
    leftValueLabel.setOpaque(true);
    rightValueLabel.setOpaque(true);
    // Applies the static palette and the view mode before the size is fixed.
    refreshColors();
    updateVisibility();
    // Cast truncates: at scale 1.25 the tile becomes 150 by 137 pixels, and equal preferred,
    // minimum and maximum sizes keep layouts from resizing it.
    int width = (int)((double)baseWidth * scale);
    int height = (int)((double)baseHeight * scale);
    setBounds(0, 0, width, height);
    setPreferredSize(new Dimension(width, height));
    setMinimumSize(new Dimension(width, height));
    setMaximumSize(new Dimension(width, height));
  }

  /**
   * Only the left and right value states change colour here; bidState and askState are accepted
   * but not read.
   */
  public void setValueStates
    (
      int bidState, int askState, int leftState, int rightState
    ) {
    colorLabel(leftValueLabel, leftState, false);
    colorLabel(rightValueLabel, rightState, false);
  }

  private void colorLabel
    (
      JLabel jlabel, int state,
      boolean emphasized
    ) {
    // States 1, 2 and 3 map to dark red, dark green and blue; any other state falls back to
    // valueColor when emphasized, else to the normal foreground.
    if (state == 1) {
      jlabel.setForeground(redDarkColor);
    } else if (state == 2) {
      jlabel.setForeground(greenDarkColor);
    } else if (state == 3) {
      jlabel.setForeground(blueColor);
    } else if (emphasized) {
      jlabel.setForeground(valueColor);
    } else {
      jlabel.setForeground(foregroundColor);
    }
    jlabel.repaint();
  }

  /**
   * Stores the raw string, then splits it from the right using the digit layout. Example with
   * layout 21 and "1.23456": length 7, dot at 1, five fraction digits are enough, so the leading
   * part is "1.23", the large digits "45" and the pip "6".
   */
  public void setBidPrice
    (
      String price, int trend
    ) {
    bidValue = price;
    // price must not be null; length() is called without a check.
    int length = price.length();
    int dotIndex = price.indexOf('.');
    int bigDigits = integerDigits;
    int pipCount = pipDigits;
    // Counts digits after the point; with no point indexOf gives -1, so every character counts.
    // Example with layout 20 and "110.5": only one fraction digit, so one large digit is used,
    // giving "110." and "5".
    if (length - dotIndex - 1 < bigDigits + pipCount) {
      bigDigits = 1;
    }
    // If the string is not longer than the digits to show, the labels, box colours and repaint are
    // all skipped and only bidValue changes.
    if (length > bigDigits + pipCount) {
      String part = price.substring(0, length - (bigDigits + pipCount));
      bidMainLabel.setText(part);
      part = price.substring(length - (bigDigits + pipCount), length - pipCount);
      bidDecimalLabel.setText(part);
      if (pipCount > 0) {
        part = price.substring(length - pipCount);
        bidPipLabel.setText(part);
      }
      // Trend 2 is a rise (green), 1 a fall (red), 3 blue, and anything else paints the box flat
      // neutral gray.
      if (trend == 2) {
        bidBox.setColors(labelBackground, greenColor);
      } else if (trend == 1) {
        bidBox.setColors(labelBackground, redColor);
      } else if (trend == 3) {
        bidBox.setColors(labelBackground, blueAltColor);
      } else {
        bidBox.setColors(neutralColor, neutralColor);
      }
      repaint();
    }
  }

  /**
   * Mirror of setBidPrice for the ask labels and ask box, with the same splitting rules and edge
   * cases.
   */
  public void setAskPrice
    (
      String price, int trend
    ) {
    askValue = price;
    int length = price.length();
    int dotIndex = price.indexOf('.');
    int bigDigits = integerDigits;
    int pipCount = pipDigits;
    if (length - dotIndex - 1 < bigDigits + pipCount) {
      bigDigits = 1;
    }
    if (length > bigDigits + pipCount) {
      String part = price.substring(0, length - (bigDigits + pipCount));
      askMainLabel.setText(part);
      part = price.substring(length - (bigDigits + pipCount), length - pipCount);
      askDecimalLabel.setText(part);
      if (pipCount > 0) {
        part = price.substring(length - pipCount);
        askPipLabel.setText(part);
      }
      if (trend == 2) {
        askBox.setColors(labelBackground, greenColor);
      } else if (trend == 1) {
        askBox.setColors(labelBackground, redColor);
      } else if (trend == 3) {
        askBox.setColors(labelBackground, blueAltColor);
      } else {
        askBox.setColors(neutralColor, neutralColor);
      }
      repaint();
    }
  }

  /**
   * Stores the text and recolours it by state, with the same state meanings as colorLabel and
   * without emphasis.
   */
  public void setLeftValue
    (
      String text, int state
    ) {
    leftValue = text;
    leftValueLabel.setText(text);
    colorLabel(leftValueLabel, state, false);
  }

  public void setRightValue
    (
      String text, int state
    ) {
    rightValue = text;
    rightValueLabel.setText(text);
    colorLabel(rightValueLabel, state, false);
  }

  /**
   * messageLabel gets a font and border in the constructor, but no grid cell.
   */
  public void setMessage(String text) {
    messageLabel.setText(text);
  }

  /**
   * Subtracts 16 from each channel and clamps at 0; the result is opaque. Example: (249,255,255)
   * becomes (233,239,239), and (10,200,5) becomes (0,184,0).
   */
  private static Color darkenColor(Color color) {
    int red = color.getRed() - 16;
    if (red < 0) {
      red = 0;
    }
    int green = color.getGreen() - 16;
    if (green < 0) {
      green = 0;
    }
    int blue = color.getBlue() - 16;
    if (blue < 0) {
      blue = 0;
    }
    Color darker = new Color(red, green, blue);
    return darker;
  }

  /**
   * Parameters are positional: foreground, background, title foreground, title background, price
   * colour, neutral, dark green, green, dark red, red, blue and alternate blue. The caption
   * background is then derived from the new background.
   */
  public static void setColorScheme
    (
      Color color, Color color1, Color color2, Color color3, Color color4,
      Color color5, Color color6, Color color7, Color color8, Color color9,
      Color color10, Color color11
    ) {
    foregroundColor = color;
    backgroundColor = color1;
    mainForeground = color2;
    fieldBackground = color3;
    valueColor = color4;
    neutralColor = color5;
    greenDarkColor = color6;
    greenColor = color7;
    redDarkColor = color8;
    redColor = color9;
    blueColor = color10;
    blueAltColor = color11;
    labelBackground = darkenColor(backgroundColor);
  }

  /**
   * A positive state clears any highlight; 0 picks Theme.zeroStateBackground and a negative state
   * picks Theme.negativeStateBackground.
   */
  public void setHighlight(int state) {
    if (state > 0) {
      if (highlightBackground != null) {
        highlightBackground = null;
        refreshColors();
      }
      return;
    }
    if (state <= 0) {
      Color color = null;
      if (state == 0) {
        color = Theme.zeroStateBackground;
      } else {
        color = Theme.negativeStateBackground;
      }
      // Compares by RGB so repeated calls with the same colour skip refreshColors and the repaint
      // it causes.
      if (highlightBackground == null ||
          highlightBackground.getRGB() != color.getRGB()) {
        highlightBackground = color;
        refreshColors();
        return;
      }
    }
  }

  /**
   * A pending state of 1 makes the title end in " *"; the title is rebuilt only when the state
   * actually changes.
   */
  public void setPendingState(int state) {
    if (pendingState != state) {
      pendingState = state;
      if (" *" != null) {
        updateSymbolText();
      }
    }
  }


  /**
   * State 1 shows the title in bold italic (style 3) and, when Theme.selectedSuffix is set,
   * appends that suffix.
   */
  public void setSelectedState(int state) {
    if (selectedState != state) {
      selectedState = state;
      if (state == 1) {
        symbolLabel.setFont(titleFont.deriveFont(3));
      } else {
        symbolLabel.setFont(titleFont);
      }
      if (Theme.selectedSuffix != null) {
        updateSymbolText();
      }
      symbolLabel.repaint();
      buttonPanel.repaint();
    }
  }

  /**
   * Rebuilds the title from the formatted symbol every time, so suffixes never pile up across
   * repeated state changes; the pending marker always comes before the selected suffix.
   */
  private void updateSymbolText() {
    String text = Formatter.formatSymbol(symbol);
    if (pendingState == 1 && " *" != null) {
      text += " *";
    }
    if (selectedState == 1 && Theme.selectedSuffix != null) {
      text += Theme.selectedSuffix;
    }
    symbolLabel.setText(text);
  }

  public void setSelected(boolean selected) {
    if (selected) {
      setBorder(selectedBorder);
    } else {
      setBorder(normalBorder);
    }
  }

  /**
   * Also resets both price boxes to neutral, so trend colours disappear until the next price
   * update; the highlight, if set, takes precedence over fieldBackground and labelBackground.
   */
  public void refreshColors() {
    setForeground(foregroundColor);
    setBackground(backgroundColor);
    symbolLabel.setForeground(mainForeground);
    if (highlightBackground != null) {
      symbolLabel.setBackground(highlightBackground);
      leftSideLabel.setBackground(highlightBackground);
      rightSideLabel.setBackground(highlightBackground);
      lowLabel.setBackground(highlightBackground);
      highLabel.setBackground(highlightBackground);
      leftValueLabel.setBackground(highlightBackground);
      rightValueLabel.setBackground(highlightBackground);
    } else {
      // A null fieldBackground makes the title share the tile background.
      if (fieldBackground != null) {
        symbolLabel.setBackground(fieldBackground);
      } else {
        symbolLabel.setBackground(backgroundColor);
      }
      leftSideLabel.setBackground(labelBackground);
      rightSideLabel.setBackground(labelBackground);
      lowLabel.setBackground(labelBackground);
      highLabel.setBackground(labelBackground);
      leftValueLabel.setBackground(backgroundColor);
      rightValueLabel.setBackground(backgroundColor);
    }
    bidBox.setColors(neutralColor, neutralColor);
    askBox.setColors(neutralColor, neutralColor);
    bidMainLabel.setForeground(valueColor);
    askMainLabel.setForeground(valueColor);
    bidDecimalLabel.setForeground(valueColor);
    askDecimalLabel.setForeground(valueColor);
    bidPipLabel.setForeground(valueColor);
    askPipLabel.setForeground(valueColor);
    leftSideLabel.setForeground(foregroundColor);
    rightSideLabel.setForeground(foregroundColor);
    lowLabel.setForeground(foregroundColor);
    highLabel.setForeground(foregroundColor);
    leftValueLabel.setForeground(foregroundColor);
    rightValueLabel.setForeground(foregroundColor);
  }

  public String getSymbol() {
    return symbol;
  }

  /**
   * Added to every label because labels with listeners keep mouse events from reaching the panel,
   * so a dragger on the panel alone would not see presses or drags over the labels.
   */
  public void addQuoteListener(WindowDragger windowdragger) {
    symbolLabel.addMouseListener(windowdragger);
    bidMainLabel.addMouseListener(windowdragger);
    askMainLabel.addMouseListener(windowdragger);
    bidDecimalLabel.addMouseListener(windowdragger);
    askDecimalLabel.addMouseListener(windowdragger);
    bidPipLabel.addMouseListener(windowdragger);
    askPipLabel.addMouseListener(windowdragger);
    leftSideLabel.addMouseListener(windowdragger);
    rightSideLabel.addMouseListener(windowdragger);
    lowLabel.addMouseListener(windowdragger);
    highLabel.addMouseListener(windowdragger);
    leftValueLabel.addMouseListener(windowdragger);
    rightValueLabel.addMouseListener(windowdragger);
    symbolLabel.addMouseMotionListener(windowdragger);
    bidMainLabel.addMouseMotionListener(windowdragger);
    askMainLabel.addMouseMotionListener(windowdragger);
    bidDecimalLabel.addMouseMotionListener(windowdragger);
    askDecimalLabel.addMouseMotionListener(windowdragger);
    bidPipLabel.addMouseMotionListener(windowdragger);
    askPipLabel.addMouseMotionListener(windowdragger);
    leftSideLabel.addMouseMotionListener(windowdragger);
    rightSideLabel.addMouseMotionListener(windowdragger);
    lowLabel.addMouseMotionListener(windowdragger);
    highLabel.addMouseMotionListener(windowdragger);
    leftValueLabel.addMouseMotionListener(windowdragger);
    rightValueLabel.addMouseMotionListener(windowdragger);
  }

  /**
   * Mode 1 hides the title row and the chart button; every other mode shows them.
   */
  public void setViewMode(int mode) {
    viewMode = mode;
    updateVisibility();
  }

  private void updateVisibility() {
    if (viewMode == 1) {
      symbolLabel.setVisible(false);
      buttonPanel.setVisible(false);
    } else if (viewMode == 2) {
      symbolLabel.setVisible(true);
      buttonPanel.setVisible(true);
    } else {
      symbolLabel.setVisible(true);
      buttonPanel.setVisible(true);
    }
  }

  /**
   * Takes the same two-digit code as the constructor and only affects later price updates;
   * negative values are ignored. Example: 31 gives three large digits and one pip digit.
   */
  public void setDigitLayout(int layout) {
    if (layout >= 0) {
      integerDigits = layout / 10;
      pipDigits = layout % 10;
    }
  }

  /**
   * Static: changes captions for all widgets, but each existing widget shows them only after
   * refreshLabels.
   */
  public static void setSideLabels
    (
      String buy, String sell, String high, String low, String bid, String ask
    ) {
    buyText = buy;
    sellText = sell;
    highText = high;
    lowText = low;
    bidText = bid;
    askText = ask;
  }

  /**
   * sideFlag 1 puts Buy on the left; other values put Sell on the left. The title is rebuilt so
   * pending and selected suffixes stay in place.
   */
  public void refreshLabels() {
    if (sideFlag == 1) {
      leftSideLabel.setText(buyText);
      rightSideLabel.setText(sellText);
    } else {
      leftSideLabel.setText(sellText);
      rightSideLabel.setText(buyText);
    }
    highLabel.setText(highText);
    lowLabel.setText(lowText);
    updateSymbolText();
  }

  /**
   * Reads the static fontStyle, so set that field first; only the caption labels are updated.
   */
  public void updateFontStyle() {
    labelFont = labelFont.deriveFont(fontStyle);
    leftSideLabel.setFont(labelFont);
    rightSideLabel.setFont(labelFont);
    highLabel.setFont(labelFont);
    lowLabel.setFont(labelFont);
  }

  public void setFrameBorder(Border border) {
    setBorder(border);
  }

  @Override
  public void actionPerformed(ActionEvent actionevent) {
    // Opens a chart for this tile's symbol with fixed string arguments.
    if (actionevent.getSource() == chartButton) {
      owner.openChart("1024", "768", "0", "0", getSymbol());
    }
  }

  @Override
  public void mouseReleased(MouseEvent mouseevent) {
  }

  @Override
  public void mouseEntered(MouseEvent mouseevent) {
    // Hovering any price part or side caption shows the hand cursor (12); the title shows the
    // custom drag cursor only in view mode 2.
    if (mouseevent.getSource() == leftSideLabel ||
        mouseevent.getSource() == rightSideLabel ||
        mouseevent.getSource() == bidMainLabel ||
        mouseevent.getSource() == askMainLabel ||
        mouseevent.getSource() == bidDecimalLabel ||
        mouseevent.getSource() == askDecimalLabel ||
            mouseevent.getSource() == bidPipLabel ||
        mouseevent.getSource() == askPipLabel) {
      setCursor(Cursor.getPredefinedCursor(12));
    } else if (mouseevent.getSource() == symbolLabel && viewMode == 2) {
      setCursor(handCursor);
    }
  }

  @Override
  public void mouseExited(MouseEvent mouseevent) {
    // Leaving any of these labels, the title included, restores the default cursor (0).
    if (mouseevent.getSource() == leftSideLabel ||
        mouseevent.getSource() == rightSideLabel ||
        mouseevent.getSource() == bidMainLabel ||
        mouseevent.getSource() == askMainLabel ||
        mouseevent.getSource() == bidDecimalLabel ||
        mouseevent.getSource() == askDecimalLabel ||
            mouseevent.getSource() == symbolLabel ||
        mouseevent.getSource() == bidPipLabel ||
        mouseevent.getSource() == askPipLabel) {
      setCursor(Cursor.getPredefinedCursor(0));
    }
  }

  @Override
  public void mousePressed(MouseEvent mouseevent) {
  }

  /**
   * Only a double-click with the first button trades. Bid-side labels give "B" when sideFlag is 1
   * and "S" otherwise, and the ask side gives the reverse. A side caption opens quick trade when
   * the owner has a news feed; anything else opens full order entry with -1 and null defaults.
   * Double-clicking the title shows the symbol.
   */
  @Override
  public void mouseClicked(MouseEvent mouseevent) {
    String currentSymbol = getSymbol();
    if (currentSymbol != null) {
      if (mouseevent.getSource() == leftSideLabel ||
          mouseevent.getSource() == rightSideLabel ||
          mouseevent.getSource() == bidMainLabel ||
          mouseevent.getSource() == askMainLabel ||
          mouseevent.getSource() == bidDecimalLabel ||
          mouseevent.getSource() == askDecimalLabel ||
              mouseevent.getSource() == bidPipLabel ||
          mouseevent.getSource() == askPipLabel) {
        String side = null;
        if (mouseevent.getButton() == 1 && mouseevent.getClickCount() == 2) {
          if (mouseevent.getSource() == bidDecimalLabel ||
              mouseevent.getSource() == bidMainLabel || mouseevent.getSource() == leftSideLabel ||
              mouseevent.getSource() == bidPipLabel) {
            if (sideFlag == 1) {
              side = "B";
            } else {
              side = "S";
            }
          } else if (mouseevent.getSource() == askDecimalLabel ||
                     mouseevent.getSource() == askMainLabel || mouseevent.getSource() == rightSideLabel ||
                         mouseevent.getSource() == askPipLabel) {
            if (sideFlag == 1) {
              side = "S";
            } else {
              side = "B";
            }
          }
          if (side != null && side.length() > 0) {
            if (owner.hasNewsFeed() &&
                (mouseevent.getSource() == leftSideLabel || mouseevent.getSource() == rightSideLabel)) {
              owner.openQuickTrade(currentSymbol, side);
            } else {
              owner.openOrderEntry(null, currentSymbol, side, -1D, -1, null, 0);
            }
          }
        }
      } else if (mouseevent.getSource() == symbolLabel &&
                 mouseevent.getButton() == 1 && mouseevent.getClickCount() == 2) {
        owner.showSymbol(currentSymbol);
      }
    }
    // Always runs, traded or not, so panel-level listeners still see every label click.
    redispatchEvent(mouseevent);
  }

  /**
   * The source must be a JComponent child of this panel. Example: a click at (5,5) in a label
   * placed at (10,30) becomes (15,35) in panel space, via translatePoint(10,25).
   */
  private void redispatchEvent(MouseEvent mouseevent) {
    Point point = SwingUtilities.convertPoint((JComponent)mouseevent.getSource(), mouseevent.getPoint(), this);
    mouseevent.translatePoint(point.x - mouseevent.getX(), point.y - mouseevent.getY());
    // The panel's own listeners do not include this widget, so dispatching to itself does not call
    // mouseClicked again.
    mouseevent.setSource(this);
    dispatchEvent(mouseevent);
  }


}
