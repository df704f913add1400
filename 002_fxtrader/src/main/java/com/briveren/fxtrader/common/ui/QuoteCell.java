/*
 * Draws one symbol's live quote as a fixed-size Swing tile: a symbol row with a chart button, a
 * buy/sell header, the bid and ask prices split into a small leading part, a large middle part and
 * an optional pip part, then low/high captions and two value labels. Colours, caption texts, scale
 * and font style are static and shared by every cell; the static setters only store them, and each
 * cell picks them up when refreshColors, refreshLabels or refreshFont is called on it. Price feeds
 * call setBid/setAsk/setTopValue/setBottomValue with a status code (1 down, 2 up, 3 flat,
 * otherwise neutral) that picks the colours. Double-clicks on price or side labels turn into order
 * calls on the owning TraderFrame, a double-click on the symbol opens its detail view, and presses
 * and drags on the cell are passed up to the parent container.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Color;
import java.awt.Container;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.MouseInputAdapter;

import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.UiConstants;

public class QuoteCell extends JPanel implements MouseListener,ActionListener
{
	/**
	 * Normal frame of the cell; setHighlighted switches between this and the thicker red
	 * selectedBorder.
	 */
	private static final Border frameBorder = new CompoundBorder(BorderFactory.createLineBorder(UiConstants.colorOrange, 1), new EmptyBorder(1, 1, 1, 1));
	private static final Border selectedBorder = BorderFactory.createLineBorder(Color.red, 2);
	/**
	 * Loaded once per class from the classpath root and rescaled per cell in the constructor to
	 * 18x16 times the scaling.
	 */
	private static Image chartIcon = new ImageIcon(QuoteCell.class.getResource("/chart.gif")).getImage();
	private static Image chartPressedIcon = new ImageIcon(QuoteCell.class.getResource("/chartPressed.gif")).getImage();

	private IconButton chartButton = null;
	private JPanel buttonPanel = null;

	/**
	 * Per-instance matte borders draw the light grey grid lines: bottom separates rows, right
	 * separates the left and right halves.
	 */
	private Border plainBorder = BorderFactory.createMatteBorder(0, 0, 0, 0, Color.lightGray);
	private Border bottomBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray);
	private Border rightBorder = BorderFactory.createMatteBorder(0, 0, 0, 1, Color.lightGray);
	private Border bottomRightBorder = BorderFactory.createMatteBorder(0, 0, 1, 1, Color.lightGray);
	private Border topSpacingBorder = null;

	/**
	 * Unscaled tile size; the constructor multiplies it by normalScale or chartScale and fixes the
	 * cell to that size.
	 */
	public static int baseWidth = 120;
	public static int baseHeight = 110;
	public static double normalScale = 1.0d;
	public static double chartScale = 1.0d;
	/**
	 * Style used for the caption labels; refreshFont reapplies it after it changes.
	 */
	public static int fontStyle = Font.PLAIN;

	/**
	 * Caption texts shared by all cells and replaced through setLabels; a cell shows new texts
	 * only after refreshLabels.
	 */
	private static String buyText = "Buy";
	private static String sellText = "Sell";
	private static String highText = "High";
	private static String lowText = "Low";
	private static String bidText = "Bid";
	private static String askText = "Ask";

	private TraderFrame parentWindow = null;
	private String symbol = "";
	private String noteText = "";
	private String prefixText = "";
	private String suffixText = "";
	private String bidPrice = "";
	private String askPrice = "";
	private String topValue = "";
	private String bottomValue = "";

	/**
	 * Shared palette replaced by setColors; existing cells repaint with it only through
	 * refreshColors.
	 */
	private static Color textColor = new Color(0, 64, 128);
	private static Color backgroundColor = new Color(249, 255, 255);
	private static Color priceColor = Color.blue;
	private static Color neutralColor = new Color(140, 140, 140);
	private static Color upColor = Color.green.darker();
	private static Color upHighlightColor = new Color(0, 160, 0);
	private static Color downColor = Color.red.darker();
	private static Color downHighlightColor = new Color(255, 0, 0);
	private static Color flatColor = new Color(0, 1, 245);
	private static Color flatHighlightColor = new Color(0, 1, 245);

	private static Color labelColor = null;
	private static Color chartBackground = null;
	/**
	 * Background of the caption labels and first colour passed to the price boxes on a move; black
	 * until setColors derives it from the background colour.
	 */
	private static Color textBackground = Color.black;
	/**
	 * Per-cell background set by setHighlight; when non-null it replaces the shared backgrounds of
	 * the symbol, caption and value labels.
	 */
	private Color overrideBackground = null;

	private Font symbolFont = null;
	private Font bigPriceFont = null;
	private Font smallPriceFont = null;
	private Font labelFont = null;
	private Font valueFont = null;
	private Font tinyFont = null;
	private Font subFont = null;

	private boolean enabledFlag = true;
	private boolean activeFlag = true;

	private JLabel symbolLabel = null;
	private JLabel bidMainLabel = null;
	private JLabel askMainLabel = null;
	private JLabel bidDecimalLabel = null;
	private JLabel askDecimalLabel = null;
	private JLabel bidPipLabel = null;
	private JLabel askPipLabel = null;

	/**
	 * Boxes drawn under the bid and ask price labels; their colours mark the last price move.
	 */
	private GradientLabel bidBox = new GradientLabel(Color.white, Color.white, "", 2);
	private GradientLabel askBox = new GradientLabel(Color.white, Color.white, "", 2);
	private JLabel buyLabel = null;
	private JLabel sellLabel = null;
	private JLabel lowLabel = null;
	private JLabel highLabel = null;

	private JLabel topValueLabel = new AntialiasedLabel("", JLabel.CENTER);
	private JLabel bottomValueLabel = new AntialiasedLabel("", JLabel.CENTER);
	/**
	 * Optional middle element of the buy/sell header row; added only when non-null at construction
	 * time.
	 */
	private DecimalSpinner centerComponent = null;

	/**
	 * Parsed from priceOrder: 1 keeps Buy on the bid side and Sell on the ask side, other values
	 * swap the captions and the order side chosen by a double-click.
	 */
	private int sideOrder = 0;
	private int viewMode = 0;
	/**
	 * Both start at -1 so the first call to setBoldState or setModified with 0 or 1 always counts
	 * as a change.
	 */
	private int boldState = -1;
	private int modifiedState = -1;
	private Cursor handCursor = null;

	private boolean chartMode = false;

	/**
	 * Number of characters shown in the large middle price label and in the small pip label; set
	 * together from one two-digit code.
	 */
	private int priceDigits = 2;
	private int pipDigits = 0;

	/**
	 * Same as the full constructor with price digits -1, which keeps the defaults of two large
	 * digits and no pip digits.
	 */
	public QuoteCell(TraderFrame parent, String quoteSymbol, String quoteBid, String quoteAsk, String quoteTopValue, String quoteBottomValue, String priceOrder, boolean labelVisibility, boolean chartFlag)
	{
		this(parent, quoteSymbol, quoteBid, quoteAsk, quoteTopValue, quoteBottomValue, priceOrder, labelVisibility, chartFlag, -1);
	}

	/**
	 * Builds and lays out all child labels, then fills them with the initial quote. parent must be
	 * non-null, since isLevelOne is called on it here. quotePriceDigits packs two values: the tens
	 * give the large-digit count and the units the pip count, so 21 gives 2 and 1; negative values
	 * keep the defaults.
	 */
	public QuoteCell(TraderFrame parent, String quoteSymbol, String quoteBid, String quoteAsk, String quoteTopValue, String quoteBottomValue, String priceOrder, boolean labelVisibility, boolean chartFlag, int quotePriceDigits)
	{
		this.parentWindow = parent;
		double scaling = 1.0d;

		this.chartMode = chartFlag;
		if (quotePriceDigits >= 0)
		{
			this.priceDigits = quotePriceDigits / 10;
			this.pipDigits = quotePriceDigits % 10;
		}

		// Chart cells and normal cells scale independently; every font, icon, spacing and the
		// final size below is multiplied by this factor.
		if (chartMode)
		{
			scaling = QuoteCell.chartScale;
		}
		else
		{
			scaling = QuoteCell.normalScale;
		}

		Toolkit tk = Toolkit.getDefaultToolkit();
		// Custom move cursor with its hot spot at the top-left corner, shown on the symbol row in
		// view mode 2.
		this.handCursor = tk.createCustomCursor(tk.getImage(this.getClass().getResource("/handMove.gif")), new Point(0, 0), "handMove");

		this.chartButton = new IconButton("",
				new ImageIcon(QuoteCell.chartIcon.getScaledInstance((int) (18 * scaling), (int) (16 * scaling), Image.SCALE_DEFAULT)),
				new ImageIcon(QuoteCell.chartPressedIcon.getScaledInstance((int) (18 * scaling), (int) (16 * scaling), Image.SCALE_DEFAULT)));
		this.buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, (int) scaling));

		// antialiased labels only for large scalings
		if (scaling < 1.5)
		{
			symbolLabel = new JLabel(NumberUtil.formatSymbol(this.symbol), SwingConstants.CENTER);
			buyLabel = new JLabel(QuoteCell.buyText, SwingConstants.CENTER);
			sellLabel = new JLabel(QuoteCell.sellText, SwingConstants.CENTER);
			highLabel = new JLabel(QuoteCell.highText, SwingConstants.CENTER);
			lowLabel = new JLabel(QuoteCell.lowText, SwingConstants.CENTER);
		}
		else
		{
			symbolLabel = new AntialiasedLabel(NumberUtil.formatSymbol(this.symbol), SwingConstants.CENTER);
			buyLabel = new AntialiasedLabel(QuoteCell.buyText, SwingConstants.CENTER);
			sellLabel = new AntialiasedLabel(QuoteCell.sellText, SwingConstants.CENTER);
			highLabel = new AntialiasedLabel(QuoteCell.highText, SwingConstants.CENTER);
			lowLabel = new AntialiasedLabel(QuoteCell.lowText, SwingConstants.CENTER);
		}

		this.bidMainLabel = new AntialiasedLabel();
		this.askMainLabel = new AntialiasedLabel();
		this.bidDecimalLabel = new AntialiasedLabel();
		this.askDecimalLabel = new AntialiasedLabel();
		this.bidPipLabel = new AntialiasedLabel();
		this.askPipLabel = new AntialiasedLabel();

		this.bidMainLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		this.askMainLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		this.bidDecimalLabel.setHorizontalAlignment(SwingConstants.LEFT);
		this.askDecimalLabel.setHorizontalAlignment(SwingConstants.LEFT);
		this.bidPipLabel.setHorizontalAlignment(SwingConstants.LEFT);
		this.askPipLabel.setHorizontalAlignment(SwingConstants.LEFT);
		this.bidPipLabel.setVerticalAlignment(SwingConstants.TOP);
		this.askPipLabel.setVerticalAlignment(SwingConstants.TOP);

		AffineTransform symbolTransform = new AffineTransform();
		AffineTransform smallTransform = new AffineTransform();
		// Narrows the price fonts horizontally to 98.5% and 95.5% so long prices fit; the height
		// stays unchanged.
		symbolTransform.scale(0.985d, 1.0d);
		smallTransform.scale(0.955d, 1.0d);

		// Despite its name this holds a font style: the price fonts are bold when the parent
		// reports level one, plain otherwise.
		int symbolFontFamily = Font.PLAIN;
		if (parent.isLevelOne()) symbolFontFamily = Font.BOLD;

		// Point sizes are truncated after scaling, e.g. 26 * 1.5 gives a 39-point middle price
		// font.
		this.symbolFont = new Font("Dialog", Font.BOLD, (int) (12 * scaling));
		this.bigPriceFont = new Font("Arial", symbolFontFamily, (int) (26 * scaling)).deriveFont(symbolTransform);
		this.smallPriceFont = new Font("Arial", symbolFontFamily, (int) (12 * scaling)).deriveFont(smallTransform);
		this.labelFont = new Font("Dialog", QuoteCell.fontStyle, (int) (12 * scaling));
		this.tinyFont = new Font("Arial", Font.BOLD, (int) (8 * scaling)).deriveFont(smallTransform);
		this.valueFont = new Font("Arial", Font.BOLD, (int) (12 * scaling));
		this.subFont = new Font("Arial", Font.BOLD, (int) (12 * scaling));
		this.topSpacingBorder = BorderFactory.createEmptyBorder((int) (5 * scaling), 0, 0, 0);

		// A missing or unparsable priceOrder parses as 0, which swaps the captions so the first
		// column reads Sell.
		this.sideOrder = NumberUtil.parseInt(priceOrder, 0);
		if (this.sideOrder == 0)
		{
			buyLabel.setText(sellText);
			sellLabel.setText(buyText);
		}
		else
		{
			buyLabel.setText(buyText);
			sellLabel.setText(sellText);
		}

		bidPrice = quoteBid;
		askPrice = quoteAsk;

		symbolLabel.setVisible(labelVisibility);
		buttonPanel.setVisible(labelVisibility);
		buttonPanel.setOpaque(false);

		chartButton.setPreferredSize(new Dimension((int) (18 * scaling), (int) (16 * scaling)));
		chartButton.setMinimumSize(new Dimension((int) (18 * scaling), (int) (16 * scaling)));
		buttonPanel.add(chartButton);
		// the web chart button sits at the right end of the symbol row
		symbolLabel.setLayout(new java.awt.BorderLayout());
		symbolLabel.add(buttonPanel, java.awt.BorderLayout.EAST);
		chartButton.addActionListener(this);

		// The grid has 12 columns so each half of the tile spans 6; row 0 is the symbol, 1 the
		// buy/sell header, 2 the prices, 3 low/high and 4 the two values.
		GridBagConstraints c = new GridBagConstraints();
		setLayout(new GridBagLayout());

		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;

		c.weightx = 1;
		c.weighty = 1;

		c.ipadx = 0;
		c.ipady = 0;
		c.insets = new Insets(0, 0, 0, 0);

		c.gridheight = 1;
		c.gridy = 0;
		c.gridx = 0;
		c.gridwidth = 12;
		add(symbolLabel, c);

		// Within a half the leading price part spans columns 0-2 and the large part starts at
		// column 3; with pipColumnCount 0 the pip labels stay hidden and are not placed in the
		// grid.
		int innerColumnCount = 3;
		int pipColumnCount = 0;

		bidPipLabel.setVisible(false);
		askPipLabel.setVisible(false);

		int swapComponents = 0;
		JLabel firstComponent;
		JLabel secondComponent;
		if (swapComponents != 0)
		{
			firstComponent = this.sellLabel;
			secondComponent = this.buyLabel;
		}
		else
		{
			firstComponent = this.buyLabel;
			secondComponent = this.sellLabel;
		}

		GridLayout topLabelLayout = new GridLayout(1, 2, 0, 0);
		JPanel topButtonPanel = new JPanel(topLabelLayout);
		topButtonPanel.add(firstComponent);
		if (this.centerComponent != null)
		{
			topButtonPanel.add(this.centerComponent);
		}
		topButtonPanel.add(secondComponent);

		c.gridwidth = 12;
		c.gridy = 1;
		c.gridx = 0;
		add(topButtonPanel, c);

		c.gridy = 2;
		c.gridwidth = 3;
		if (swapComponents != 0)
		{
			c.gridx = 0;
			add(askMainLabel, c);
			c.gridx = 3;
			c.gridwidth = innerColumnCount;
			add(this.askDecimalLabel, c);
			c.gridx = 5;
			c.gridwidth = pipColumnCount;
			add(this.askPipLabel, c);
			c.gridx = 6;
			add(this.bidMainLabel, c);
			c.gridx = 9;
			c.gridwidth = innerColumnCount;
			add(this.bidDecimalLabel, c);
			c.gridx = 11;
			c.gridwidth = pipColumnCount;
			add(this.bidPipLabel, c);

			c.gridwidth = 6;
			c.gridx = 0;
			add(askBox, c);
			c.gridx = 6;
			add(bidBox, c);
		}
		else
		{
			c.gridx = 0;
			add(this.bidMainLabel, c);
			c.gridx = 3;
			c.gridwidth = innerColumnCount;
			add(this.bidDecimalLabel, c);
			if (pipColumnCount > 0)
			{
				c.gridx = 5;
				c.gridwidth = pipColumnCount;
				add(this.bidPipLabel, c);
			}
			c.gridx = 6;
			add(askMainLabel, c);
			c.gridx = 9;
			c.gridwidth = innerColumnCount;
			add(this.askDecimalLabel, c);
			if (pipColumnCount > 0)
			{
				c.gridx = 11;
				c.gridwidth = pipColumnCount;
				add(this.askPipLabel, c);
			}
			// The boxes are added after the price labels into the same grid cells; later-added
			// components sit lower in Swing's z-order, so the boxes paint behind the price digits.
			c.gridwidth = 6;
			c.gridx = 0;
			add(bidBox, c);
			c.gridx = 6;
			add(askBox, c);
		}

		c.gridwidth = 6;
		c.gridy = 3;
		c.gridx = 0;
		add(lowLabel, c);
		c.gridx = 6;
		add(highLabel, c);

		c.gridy = 4;
		c.gridx = 0;
		add(topValueLabel, c);
		c.gridx = 6;
		add(bottomValueLabel, c);

		// Fills the labels only after they are in the layout; the status 0 passed here paints both
		// price boxes neutral.
		symbol = quoteSymbol;
		refreshSymbolText();
		setBid(quoteBid, 0);
		setAsk(quoteAsk, 0);
		topValueLabel.setText(quoteTopValue);
		bottomValueLabel.setText(quoteBottomValue);

		symbolLabel.setHorizontalAlignment(SwingConstants.CENTER);
		chartButton.setHorizontalAlignment(SwingConstants.RIGHT);

		topValueLabel.setHorizontalAlignment(SwingConstants.CENTER);
		bottomValueLabel.setHorizontalAlignment(SwingConstants.CENTER);

		bidDecimalLabel.setFont(bigPriceFont);
		askDecimalLabel.setFont(bigPriceFont);

		bidMainLabel.setFont(smallPriceFont);
		askMainLabel.setFont(smallPriceFont);
		bidPipLabel.setFont(tinyFont);
		askPipLabel.setFont(tinyFont);

		topValueLabel.setFont(valueFont);
		bottomValueLabel.setFont(valueFont);

		buyLabel.setFont(labelFont);
		sellLabel.setFont(labelFont);
		highLabel.setFont(labelFont);
		lowLabel.setFont(labelFont);
		symbolLabel.setFont(symbolFont);

		symbolLabel.setBorder(bottomBorder);
		this.bidMainLabel.setBorder(bottomBorder);
		this.askMainLabel.setBorder(bottomBorder);

		if (swapComponents != 0)
		{
			this.bidDecimalLabel.setBorder(bottomBorder);
			this.askDecimalLabel.setBorder(bottomRightBorder);
			this.buyLabel.setBorder(bottomBorder);
			this.sellLabel.setBorder(bottomRightBorder);
		}
		else
		{
			// The left price and caption labels get a right edge as well, which draws the vertical
			// divider between the bid and ask halves.
			this.bidDecimalLabel.setBorder(bottomRightBorder);
			this.askDecimalLabel.setBorder(bottomBorder);
			this.buyLabel.setBorder(bottomRightBorder);
			this.sellLabel.setBorder(bottomBorder);
		}

		this.lowLabel.setBorder(bottomRightBorder);
		this.highLabel.setBorder(bottomBorder);
		this.topValueLabel.setBorder(rightBorder);
		this.bottomValueLabel.setBorder(plainBorder);

		rightBorder.getBorderInsets(this.bidDecimalLabel).left = 0;
		rightBorder.getBorderInsets(this.askDecimalLabel).left = 0;
		rightBorder.getBorderInsets(this.bidPipLabel).left = 0;
		rightBorder.getBorderInsets(this.askPipLabel).left = 0;

		this.bidDecimalLabel.setToolTipText("Bid");
		this.askDecimalLabel.setToolTipText("Ask");
		// The cell listens to its own labels to switch cursors and to turn double-clicks into
		// order, chart or detail actions.
		this.bidDecimalLabel.addMouseListener(this);
		this.askDecimalLabel.addMouseListener(this);
		this.bidMainLabel.addMouseListener(this);
		this.askMainLabel.addMouseListener(this);
		this.bidPipLabel.addMouseListener(this);
		this.askPipLabel.addMouseListener(this);

		this.buyLabel.addMouseListener(this);
		this.sellLabel.addMouseListener(this);
		this.symbolLabel.addMouseListener(this);

		// passes presses and drags on to the parent container
		MouseInputAdapter listener = new MouseInputAdapter()
		{
			private void forwardEvent(MouseEvent me)
			{
				Container parent = getParent();

				// A cell not yet added to a container has no parent, so the event is dropped.
				if (parent != null)
				{
					Point point = SwingUtilities.convertPoint(QuoteCell.this, me.getPoint(), parent);

					me.translatePoint(point.x - me.getX(), point.y - me.getY());
					me.setSource(parent);
					parent.dispatchEvent(me);
				}
			}

			public void mousePressed(MouseEvent me)
			{
				forwardEvent(me);
			}

			public void mouseReleased(MouseEvent me)
			{
				forwardEvent(me);
			}

			public void mouseDragged(MouseEvent me)
			{
				forwardEvent(me);
			}
		};

		this.addMouseListener(listener);
		this.addMouseMotionListener(listener);
		this.symbolLabel.addMouseListener(listener);
		this.symbolLabel.addMouseMotionListener(listener);

		setBorder(QuoteCell.frameBorder);
		setOpaque(true);
		symbolLabel.setOpaque(true);
		this.buyLabel.setOpaque(true);
		this.sellLabel.setOpaque(true);
		lowLabel.setOpaque(true);
		highLabel.setOpaque(true);
		topValueLabel.setOpaque(true);
		bottomValueLabel.setOpaque(true);

		refreshColors();
		updateVisibility();

		//Set the exact sizes
		int preferredWidth = (int) (baseWidth * scaling);
		int preferredHeight = (int) (baseHeight * scaling);
		setBounds(0, 0, preferredWidth, preferredHeight);
		setPreferredSize(new Dimension(preferredWidth, preferredHeight));
		setMinimumSize(new Dimension(preferredWidth, preferredHeight));
		setMaximumSize(new Dimension(preferredWidth, preferredHeight));
	}

	/**
	 * Recolours only the two value labels, from the eighth and ninth status codes; the other
	 * arguments are not read.
	 */
	public void updateValues(int sixth, int seventh, int eighth, int ninth)
	{
		colorLabel(topValueLabel, eighth, false);
		colorLabel(bottomValueLabel, ninth, false);
	}

	/**
	 * Maps a status code to a foreground colour: 1 down, 2 up, 3 flat; any other code uses the
	 * price colour when globalCenterColor is set, otherwise the text colour.
	 */
	private void colorLabel(JLabel colorLabel, int intStatus, boolean globalCenterColor)
	{

		if (intStatus == 1)
		{
			colorLabel.setForeground(downColor);
		}
		else if (intStatus == 2)
		{
			colorLabel.setForeground(QuoteCell.upColor);
		}
		else if (intStatus == 3)
		{
			colorLabel.setForeground(flatColor);
		}
		else if (globalCenterColor)
		{
			colorLabel.setForeground(QuoteCell.priceColor);
		}
		else
		{
			colorLabel.setForeground(QuoteCell.textColor);
		}
		colorLabel.repaint();
	}

	/**
	 * Splits the bid text from the right into three labels: leading part, priceDigits large
	 * characters, then pipDigits pip characters. With 2 and 1, "1.23456" shows "1.23", "45" and
	 * "6". value must be non-null; it is stored even when too short to split.
	 */
	public void setBid(String value, int status)
	{
		bidPrice = value;
		int bidLength = value.length();
		int decimalPointPosition = value.indexOf('.');
		int priceDecimals = this.priceDigits;
		int pipDecimals = this.pipDigits;
		// When the text has fewer decimals than both parts need, the large part falls back to one
		// character, e.g. "1.2" with 2 and 0 digits gives "1." and "2". Without a decimal point
		// indexOf gives -1 and the whole length counts as decimals.
		if ((bidLength - decimalPointPosition - 1) < priceDecimals + pipDecimals)
		{
			priceDecimals = 1;
		}
		// Text no longer than both parts together, including the empty string, leaves the labels
		// and box colours untouched.
		if (bidLength > (priceDecimals + pipDecimals))
		{
			String firstDisplay = value.substring(0, bidLength - (priceDecimals + pipDecimals));
			bidMainLabel.setText(firstDisplay);
			String secondDisplay = value.substring(bidLength - (priceDecimals + pipDecimals), bidLength - pipDecimals);
			bidDecimalLabel.setText(secondDisplay);
			if (pipDecimals > 0)
			{
				String thirdDisplay = value.substring(bidLength - pipDecimals);
				bidPipLabel.setText(thirdDisplay);
			}

			// The status code chooses the box colours: 2 up, 1 down, 3 flat, anything else a plain
			// neutral box.
			if (status == 2)
			{
				bidBox.setColors(QuoteCell.textBackground, QuoteCell.upHighlightColor);
			}
			else if (status == 1)
			{
				bidBox.setColors(QuoteCell.textBackground, QuoteCell.downHighlightColor);
			}
			else if (status == 3)
			{
				bidBox.setColors(QuoteCell.textBackground, QuoteCell.flatHighlightColor);
			}
			else
			{
				bidBox.setColors(QuoteCell.neutralColor, QuoteCell.neutralColor);
			}
			repaint();
		}
	}

	/**
	 * Same split and colouring as setBid, applied to the ask labels and box.
	 */
	public void setAsk(String value, int status)
	{
		askPrice = value;
		int askLength = value.length();
		int decimalPointPosition = value.indexOf('.');
		int priceDecimals = this.priceDigits;
		int pipDecimals = this.pipDigits;
		if ((askLength - decimalPointPosition - 1) < priceDecimals + pipDecimals)
		{
			priceDecimals = 1;
		}
		if (askLength > (priceDecimals + pipDecimals))
		{
			String firstDisplay = value.substring(0, askLength - (priceDecimals + pipDecimals));
			askMainLabel.setText(firstDisplay);
			String secondDisplay = value.substring(askLength - (priceDecimals + pipDecimals), askLength - pipDecimals);
			askDecimalLabel.setText(secondDisplay);
			if (pipDecimals > 0)
			{
				String thirdDisplay = value.substring(askLength - pipDecimals);
				askPipLabel.setText(thirdDisplay);
			}

			if (status == 2)
			{
				askBox.setColors(QuoteCell.textBackground, QuoteCell.upHighlightColor);
			}
			else if (status == 1)
			{
				askBox.setColors(QuoteCell.textBackground, QuoteCell.downHighlightColor);
			}
			else if (status == 3)
			{
				askBox.setColors(QuoteCell.textBackground, QuoteCell.flatHighlightColor);
			}
			else
			{
				askBox.setColors(QuoteCell.neutralColor, QuoteCell.neutralColor);
			}
			repaint();
		}
	}

	/**
	 * Shows the text unchanged and colours it by status, using the text colour for codes other
	 * than 1, 2 and 3.
	 */
	public void setTopValue(String value, int status)
	{
		topValue = value;
		topValueLabel.setText(value);
		colorLabel(topValueLabel, status, false);
	}

	public void setBottomValue(String value, int status)
	{
		bottomValue = value;
		bottomValueLabel.setText(value);
		colorLabel(bottomValueLabel, status, false);
	}

	/**
	 * Lowers each RGB channel by 16 and clamps at 0, e.g. (249, 255, 255) becomes (233, 239, 239);
	 * alpha is not kept.
	 */
	private static Color darken(Color sourceColor)
	{
		int sub = 16;
		int red = sourceColor.getRed() - sub;
		if (red < 0)
		{
			red = 0;
		}
		int green = sourceColor.getGreen() - sub;
		if (green < 0)
		{
			green = 0;
		}
		int blue = sourceColor.getBlue() - sub;
		if (blue < 0)
		{
			blue = 0;
		}

		return new Color(red, green, blue);
	}

	/**
	 * Replaces the whole shared palette; first is the symbol row background and zeroth the flat
	 * highlight. The caption background is always derived by darkening the new background, so it
	 * is not passed in. Call refreshColors on each cell afterwards.
	 */
	public static void setColors(Color newTextColor, Color newBackgroundColor, Color newLabelColor,
			Color first, Color second, Color third, Color fourth,
			Color fifth, Color sixth, Color seventh, Color eighth, Color zeroth)
	{
		textColor = newTextColor;
		backgroundColor = newBackgroundColor;
		labelColor = newLabelColor;
		chartBackground = first;
		priceColor = second;
		neutralColor = third;
		upColor = fourth;
		upHighlightColor = fifth;
		downColor = sixth;
		downHighlightColor = seventh;
		flatColor = eighth;
		flatHighlightColor = zeroth;
		textBackground = QuoteCell.darken(QuoteCell.backgroundColor);
	}

	/**
	 * Positive order clears the override background, 0 sets yellow and negative values set pink;
	 * colours are only reapplied when the override actually changes, compared by RGB.
	 */
	public void setHighlight(int highlightOrder)
	{
		if (highlightOrder > 0)
		{
			if (overrideBackground != null)
			{
				overrideBackground = null;
				refreshColors();
			}
		}
		else if (highlightOrder <= 0)
		{
			Color newColor = null;
			if (highlightOrder == 0)
			{
				newColor = UiConstants.colorYellow;
			}
			else
			{
				newColor = UiConstants.colorPink;
			}
			if (overrideBackground == null || overrideBackground.getRGB() != newColor.getRGB())
			{
				overrideBackground = newColor;
				refreshColors();
			}
		}
	}

	/**
	 * Stores the state and rebuilds the symbol text on change; state 1 appends " *" to the symbol.
	 */
	public void setModified(int modifiedState)
	{
		if (this.modifiedState != modifiedState)
		{
			this.modifiedState = modifiedState;
			if (" *" != null)
			{
				refreshSymbolText();
			}
		}
	}

	/**
	 * State 1 shows the symbol in bold italic and appends the configured suffix when one is set;
	 * any other state restores the plain symbol font.
	 */
	public void setBoldState(int boldState)
	{
		if (this.boldState != boldState)
		{
			this.boldState = boldState;
			if (boldState == 1)
			{
				symbolLabel.setFont(symbolFont.deriveFont(Font.ITALIC | Font.BOLD));
			}
			else
			{
				symbolLabel.setFont(symbolFont);
			}
			if (UiConstants.boldSymbolSuffix != null)
			{
				refreshSymbolText();
			}
			symbolLabel.repaint();
			buttonPanel.repaint();
		}
	}

	/**
	 * Builds the symbol text from the formatted symbol plus the marker for modified state 1 and
	 * the suffix for bold state 1, in that order.
	 */
	private void refreshSymbolText()
	{
		String updatedSymbolText = NumberUtil.formatSymbol(symbol);
		if (modifiedState == 1 && " *" != null)
		{
			updatedSymbolText += " *";
		}
		if (boldState == 1 && UiConstants.boldSymbolSuffix != null)
		{
			updatedSymbolText += UiConstants.boldSymbolSuffix;
		}
		symbolLabel.setText(updatedSymbolText);
	}

	public void setHighlighted(boolean highlightState)
	{
		if (highlightState)
		{
			setBorder(QuoteCell.selectedBorder);
		}
		else
		{
			setBorder(QuoteCell.frameBorder);
		}
	}

	/**
	 * Reapplies the shared palette and any override background to every label. It resets both
	 * price boxes to neutral, so the last up/down marking is lost until the next price update.
	 */
	public void refreshColors()
	{
		setForeground(QuoteCell.textColor);
		setBackground(QuoteCell.backgroundColor);
		symbolLabel.setForeground(QuoteCell.labelColor);
		if (overrideBackground != null)
		{
			symbolLabel.setBackground(overrideBackground);
			this.buyLabel.setBackground(overrideBackground);
			this.sellLabel.setBackground(overrideBackground);
			lowLabel.setBackground(overrideBackground);
			highLabel.setBackground(overrideBackground);
			topValueLabel.setBackground(overrideBackground);
			bottomValueLabel.setBackground(overrideBackground);
		}
		else
		{
			// Without a configured chart background the symbol row uses the plain background
			// colour.
			if (QuoteCell.chartBackground != null)
			{
				symbolLabel.setBackground(QuoteCell.chartBackground);
			}
			else
			{
				symbolLabel.setBackground(QuoteCell.backgroundColor);
			}
			this.buyLabel.setBackground(QuoteCell.textBackground);
			this.sellLabel.setBackground(QuoteCell.textBackground);
			lowLabel.setBackground(QuoteCell.textBackground);
			highLabel.setBackground(QuoteCell.textBackground);
			topValueLabel.setBackground(QuoteCell.backgroundColor);
			bottomValueLabel.setBackground(QuoteCell.backgroundColor);
		}
		this.bidBox.setColors(QuoteCell.neutralColor, QuoteCell.neutralColor);
		this.askBox.setColors(QuoteCell.neutralColor, QuoteCell.neutralColor);
		this.bidMainLabel.setForeground(QuoteCell.priceColor);
		this.askMainLabel.setForeground(QuoteCell.priceColor);
		this.bidDecimalLabel.setForeground(QuoteCell.priceColor);
		this.askDecimalLabel.setForeground(QuoteCell.priceColor);
		this.bidPipLabel.setForeground(QuoteCell.priceColor);
		this.askPipLabel.setForeground(QuoteCell.priceColor);
		this.buyLabel.setForeground(QuoteCell.textColor);
		this.sellLabel.setForeground(QuoteCell.textColor);
		lowLabel.setForeground(QuoteCell.textColor);
		highLabel.setForeground(QuoteCell.textColor);
		topValueLabel.setForeground(QuoteCell.textColor);
		bottomValueLabel.setForeground(QuoteCell.textColor);
	}

	public String getSymbol()
	{
		return symbol;
	}

	/**
	 * Registers the listener for clicks and motion on all thirteen labels, but not on the cell
	 * itself or its chart button.
	 */
	public void addQuoteListener(WindowDragListener listener)
	{
		this.symbolLabel.addMouseListener(listener);
		this.bidMainLabel.addMouseListener(listener);
		this.askMainLabel.addMouseListener(listener);
		this.bidDecimalLabel.addMouseListener(listener);
		this.askDecimalLabel.addMouseListener(listener);
		this.bidPipLabel.addMouseListener(listener);
		this.askPipLabel.addMouseListener(listener);
		this.buyLabel.addMouseListener(listener);
		this.sellLabel.addMouseListener(listener);
		this.lowLabel.addMouseListener(listener);
		this.highLabel.addMouseListener(listener);
		this.topValueLabel.addMouseListener(listener);
		this.bottomValueLabel.addMouseListener(listener);

		this.symbolLabel.addMouseMotionListener(listener);
		this.bidMainLabel.addMouseMotionListener(listener);
		this.askMainLabel.addMouseMotionListener(listener);
		this.bidDecimalLabel.addMouseMotionListener(listener);
		this.askDecimalLabel.addMouseMotionListener(listener);
		this.bidPipLabel.addMouseMotionListener(listener);
		this.askPipLabel.addMouseMotionListener(listener);
		this.buyLabel.addMouseMotionListener(listener);
		this.sellLabel.addMouseMotionListener(listener);
		this.lowLabel.addMouseMotionListener(listener);
		this.highLabel.addMouseMotionListener(listener);
		this.topValueLabel.addMouseMotionListener(listener);
		this.bottomValueLabel.addMouseMotionListener(listener);
	}

	/**
	 * Sets the view mode of the cell.
	 *
	 * Mode 1 hides the symbol label and the chart button panel, any other
	 * mode shows them. In mode 2 the symbol label shows the move cursor.
	 *
	 * @param mode
	 */
	public void setViewMode(int mode)
	{
		this.viewMode = mode;
		updateVisibility();
	}

	/**
	 * Only mode 1 hides the symbol row and chart button; modes 2 and others show both, and mode 2
	 * differs only in the cursor chosen by mouseEntered.
	 */
	private void updateVisibility()
	{
		if (viewMode == 1)
		{
			symbolLabel.setVisible(false);
			buttonPanel.setVisible(false);
		}
		else if (viewMode == 2)
		{
			symbolLabel.setVisible(true);
			buttonPanel.setVisible(true);
		}
		else
		{ //default
			symbolLabel.setVisible(true);
			buttonPanel.setVisible(true);
		}
	}

	/**
	 * Uses the same two-digit code as the constructor, e.g. 31 gives three large digits and one
	 * pip digit; negative values are ignored. The new split shows with the next setBid or setAsk.
	 */
	public void setPriceDigits(int precision)
	{
		if (precision >= 0)
		{
			this.priceDigits = precision / 10;
			this.pipDigits = precision % 10;
		}
	}

	/**
	 * Only stores the texts for all cells; newMyText and newMktText become the bid and ask texts.
	 * Existing cells change after refreshLabels.
	 */
	public static void setLabels(String newBuyFlag, String newSellFlag, String newHighText, String newLowText, String newMyText, String newMktText)
	{
		QuoteCell.buyText = newBuyFlag;
		QuoteCell.sellText = newSellFlag;
		QuoteCell.highText = newHighText;
		QuoteCell.lowText = newLowText;
		QuoteCell.bidText = newMyText;
		QuoteCell.askText = newMktText;
	}

	/**
	 * With sideOrder 1 the first column reads Buy; any other value swaps the two captions.
	 */
	public void refreshLabels()
	{
		if (sideOrder == 1)
		{
			buyLabel.setText(QuoteCell.buyText);
			sellLabel.setText(QuoteCell.sellText);
		}
		else
		{
			buyLabel.setText(QuoteCell.sellText);
			sellLabel.setText(QuoteCell.buyText);
		}

		highLabel.setText(QuoteCell.highText);
		lowLabel.setText(QuoteCell.lowText);
		refreshSymbolText();
	}

	/**
	 * Keeps the label font's size and transform and changes only its style to the shared
	 * fontStyle.
	 */
	public void refreshFont()
	{
		labelFont = labelFont.deriveFont(QuoteCell.fontStyle);
		buyLabel.setFont(labelFont);
		sellLabel.setFont(labelFont);
		highLabel.setFont(labelFont);
		lowLabel.setFont(labelFont);
	}

	public void applyBorder(Border border)
	{
		setBorder(border);
	}

	/**
	 * The chart button asks the parent window to open the web chart for this symbol with fixed
	 * string arguments.
	 */
	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == chartButton)
		{
			parentWindow.openWebChart("1024", "768", "0", "0", getSymbol());
		}
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	/**
	 * The cursor is set on the whole cell: a hand over price and buy/sell labels, and the custom
	 * move cursor over the symbol only in view mode 2.
	 */
	public void mouseEntered(MouseEvent event)
	{
		if (event.getSource() == buyLabel || event.getSource() == sellLabel
				|| event.getSource() == bidMainLabel || event.getSource() == askMainLabel
				|| event.getSource() == bidDecimalLabel || event.getSource() == askDecimalLabel
				|| event.getSource() == bidPipLabel || event.getSource() == askPipLabel)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		else if (event.getSource() == symbolLabel && viewMode == 2)
		{
			setCursor(this.handCursor);
		}
	}

	public void mouseExited(MouseEvent event)
	{
		if (event.getSource() == buyLabel || event.getSource() == sellLabel
				|| event.getSource() == bidMainLabel || event.getSource() == askMainLabel
				|| event.getSource() == bidDecimalLabel || event.getSource() == askDecimalLabel
				|| event.getSource() == symbolLabel
				|| event.getSource() == bidPipLabel || event.getSource() == askPipLabel)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public void mousePressed(MouseEvent e)
	{
	}

	/**
	 * Only a left-button double-click acts. Bid-side labels and the first caption give "B" when
	 * sideOrder is 1 and "S" otherwise, and ask-side labels the reverse; e.g. with sideOrder 0,
	 * double-clicking the bid price gives "S".
	 */
	public void mouseClicked(MouseEvent e)
	{
		String symbol = getSymbol();
		if (symbol != null)
		{
			if (e.getSource() == buyLabel || e.getSource() == sellLabel
					|| e.getSource() == bidMainLabel || e.getSource() == askMainLabel
					|| e.getSource() == bidDecimalLabel || e.getSource() == askDecimalLabel
					|| e.getSource() == bidPipLabel || e.getSource() == askPipLabel)
			{
				String direction = null;
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
				{
					if (e.getSource() == bidDecimalLabel || e.getSource() == bidMainLabel
							|| e.getSource() == buyLabel || e.getSource() == bidPipLabel)
					{
						if (sideOrder == 1)
						{
							direction = "B";
						}
						else
						{
							direction = "S";
						}
					}
					else if (e.getSource() == askDecimalLabel || e.getSource() == askMainLabel
							|| e.getSource() == sellLabel || e.getSource() == askPipLabel)
					{
						if (sideOrder == 1)
						{
							direction = "S";
						}
						else
						{
							direction = "B";
						}
					}
					if (direction != null && direction.length() > 0)
					{
						// With a pinned parent window, double-clicks on the buy/sell captions go
						// to onMessage; price labels, and captions on an unpinned window, place an
						// order through placeOrderByType.
						if (parentWindow.isPinned()
								&& (e.getSource() == buyLabel || e.getSource() == sellLabel))
						{
							parentWindow.onMessage(symbol, direction);
						}
						else
						{
							parentWindow.placeOrderByType(null, symbol, direction, -1.0, -1, null, 0);
						}
					}
				}
			}
			else if (e.getSource() == symbolLabel)
			{
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
				{
					parentWindow.openDetailView(symbol);
				}
			}
		}
		// Every click, acted on or not, is passed on to this cell's own listeners.
		forwardEvent(e);// re-dispatch the click as an event of this cell
	}

	/**
	 * Converts the point from the source label into this cell's coordinates, makes the cell the
	 * source and dispatches the same event object on the cell. The source must be a JComponent or
	 * the cast fails.
	 */
	private void forwardEvent(MouseEvent me)
	{
		Point point = SwingUtilities.convertPoint((JComponent) me.getSource(), me.getPoint(), this);

		me.translatePoint(point.x - me.getX(), point.y - me.getY());
		me.setSource(this);
		dispatchEvent(me);
	}

}
