/*
 * Static UI values for the trading client: bit-flag masks, order type labels, property keys for
 * configurable colors, four character arrays, a font, fixed Color instances and a list of currency
 * codes. There are no methods, so every value is read straight from a static field once class
 * initialization has run. Several Color and String fields hold null, so code that reads them must
 * check for null before use.
 */
package com.briveren.fxtrader.common.util;

import java.awt.Color;
import java.awt.Font;

public class UiConstants {
	public static final java.util.Locale LOCALE_VN = new java.util.Locale("us", "VN", "");

	// sums of single bit values
	public static final int FLAGS_ALL = (int) Math.pow(2, 7)
			+ (int) Math.pow(2, 6) + (int) Math.pow(2, 2)
			+ (int) Math.pow(2, 1) + (int) Math.pow(2, 0);
	/**
	 * Bit 7 is removed from the full mask, giving 64 + 4 + 2 + 1 = 71, against 128 + 64 + 4 + 2 +
	 * 1 = 199 for FLAGS_ALL. Math.pow returns a double, but powers of two this small convert to
	 * int exactly.
	 */
	public static final int FLAGS_NO_BIT7 = (int) Math.pow(2, 6)
			+ (int) Math.pow(2, 2) + (int) Math.pow(2, 1)
			+ (int) Math.pow(2, 0);
	/**
	 * Bit 6 is removed instead, giving 128 + 4 + 2 + 1 = 135, so FLAGS_NO_BIT7 | FLAGS_NO_BIT6
	 * gives back 199.
	 */
	public static final int FLAGS_NO_BIT6 = (int) Math.pow(2, 7)
			+ (int) Math.pow(2, 2) + (int) Math.pow(2, 1)
			+ (int) Math.pow(2, 0);
	/**
	 * Only bits 7, 6 and 0 are set here (128 + 64 + 1 = 193), and only bits 7, 6 and 1 in the next
	 * mask (194); both are subsets of FLAGS_ALL.
	 */
	public static final int FLAGS_BITS_7_6_0 = (int) Math.pow(2, 7)
			+ (int) Math.pow(2, 6) + (int) Math.pow(2, 0);
	public static final int FLAGS_BITS_7_6_1 = (int) Math.pow(2, 7)
			+ (int) Math.pow(2, 6) + (int) Math.pow(2, 1);

	public static final String[] ORDER_TYPES = { "Limit", "Stop" };

	/**
	 * Holds 34 distinct keys. The array reference is final but its elements are not, so a write
	 * through any caller changes the array for every user.
	 */
	public static final String[] COLOR_KEYS = {"BackGroundColor1",
			"BackGroundColor2", "ForeGroundColor1", "ForeGroundColor2",
			"SelectBackGroundColor", "SelectForeGroundColor",
			"UpPriceForeColor", "DownPriceForeColor",
			"MoveablePriceForeColor", "MoveableTitleForeColor",
			"GridLineColor", "PriceFrame_NormalPriceForeGroundColor",
			"PriceFrame_NormalPriceBackGroundColor",
			"PriceFrame_UpPriceBackGroundColor",
			"PriceFrame_DownPriceBackGroundColor",
			"MoveablePanel_ContractForegroundColor",
			"MoveablePanel_ContractBackgroundColor",
			"MoveablePriceBackGroundColor", "FlatPriceForeColor",
			"PriceFrame_FlatPriceBackGroundColor",
			"TableBackGroundColor",
			"ChartForegroundColor",
			"ChartBackgroundColor",
			"ChartDragColor",
			"ChartGridColor",
			"ChartActivePaneColor",
			"ChartInActivePaneColor",
			"ChartUpBorderColor",
			"ChartDownBorderColor",
			"ChartUpSolidColor",
			"ChartDownSolidColor",
			"ChartLineBarColor",
			"ChartRefLineFgColor",
			"ChartRefLineBgColor"
	};

	/**
	 * Four 20-character arrays that differ only in their last character, '1' to '4'. Unlike a
	 * String, a char array can be overwritten in place.
	 */
	public static final char[] FIRST_KEY_CHARS = { 'K', 'E', 'Y', '_', 'P', 'L',
		'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', '0', '0',
		'0', '1' };
	public static final char[] SECOND_KEY_CHARS = { 'K', 'E', 'Y', '_', 'P', 'L', 
			'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', '0', '0', 
			'0', '2' };
	public static final char[] THIRD_KEY_CHARS = { 'K', 'E', 'Y', '_', 'P', 'L', 
			'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', '0', '0', 
			'0', '3' };
	public static final char[] FOURTH_KEY_CHARS = { 'K', 'E', 'Y', '_', 'P', 'L', 
			'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', '0', '0', 
			'0', '4' };


	public static final String firstUnsetText = null;
	public static final String secondUnsetText = null;
	public static final String thirdUnsetText = null;
	public static final String fourthUnsetText = null;
	public static final String fifthUnsetText = null;
	public static final Color firstUnsetColor = null;
	/**
	 * Font and Color objects are immutable, so these single instances can be shared across
	 * components.
	 */
	public static final Font defaultFont = new Font("Arial", Font.PLAIN, 16);
	public static final Color secondUnsetColor = null;
	public static final Color thirdUnsetColor = null;
	/**
	 * colorLavender has the same RGB as colorLavender2, and colorLightPink the same as
	 * colorLightPink2. Color.equals compares RGB and alpha, so each pair is equal even though the
	 * objects differ.
	 */
	public static final Color colorLavender = new Color(191, 191, 255);
	public static final Color colorLightPink = new Color(255, 191, 191);
	public static final Color colorLavender2 = new Color(191, 191, 255);
	public static final Color colorLightPink2 = new Color(255, 191, 191);
	public static final Color fourthUnsetColor = null;
	public static final Color fifthUnsetColor = null;
	public static final Color colorBlack = Color.black;
	public static final Color colorBlack2 = Color.black;
	public static final Color sixthUnsetColor = null;
	public static final Color seventhUnsetColor = null;
	public static final Color colorNavy = new Color(0, 44, 89);
	public static final Color colorGray = new Color(220, 220, 220);
	public static final Color colorLightBlue = new Color(170, 200, 255);
	public static final Color colorBlue = new Color(0, 100, 255);
	public static final Color eighthUnsetColor = null;
	/**
	 * Each channel is 250, not the 255 of Color.white.
	 */
	public static final Color colorWhite = new Color(250, 250, 250);
	public static final Color colorLightGray = new Color(180, 180, 180);
	public static final Color ninthUnsetColor = null;
	public static final Color colorPale = new Color(160, 200, 255);
	public static final Color colorBlue2 = new Color(0, 100, 255);
	public static final Color colorOrange = Color.orange;
	public static final Color tenthUnsetColor = null;
	public static final Color eleventhUnsetColor = null;
	public static final Color twelfthUnsetColor = null;
	public static final Color colorPink = new Color(255, 1, 245);
	public static final Color colorYellow = new Color(248, 245, 16);
	public static final Color colorRed = new Color(255, 0, 0);
	public static final Color colorGreen = new Color(0, 168, 0);
	public static final Color colorRed2 = new Color(255, 0, 0);
	public static final Color colorGreen2 = new Color(0, 168, 0);
	public static final Color colorMagenta = Color.magenta;
	public static final Color colorRed3 = Color.red;
	public static final Color thirteenthUnsetColor = null;
	public static final Color fourteenthUnsetColor = null;
	public static final Color fifteenthUnsetColor = null;
	public static final Color colorBlue3 = new Color(30, 100, 250);
	public static final String sixthUnsetText = null;
	public static final String seventhUnsetText = null;

	/**
	 * Seven ISO 4217 codes; USD is not among them.
	 */
	public static final String[] CURRENCY_CODES = {"EUR","JPY","GBP","CHF","AUD","NZD","CAD"};

	public static final Color sixteenthUnsetColor = null;

	// login dialog background (LoginDialog); desktop gradient when /FXBackground.jpg is missing (BackgroundPane, null = none)
	public static final String loginBackgroundImage = "/LoginBackground.jpg";
	public static final Color startColor = null;
	public static final Color endColor = null;
	// deal dialog background by side (OrderDealDialog2, null = keep the default)
	public static final Color buyBackground = null;
	public static final Color sellBackground = null;
	// table-cell and header button colours (ButtonCellRenderer, Defaults)
	public static final Color buttonTopColor = new Color(154, 154, 154);
	public static final Color buttonBottomColor = new Color(0, 100, 255);
	public static final Color buttonEdgeColor = new Color(204, 204, 204);
	// title text of the selected and the other internal frames (GradientTitlePane)
	public static final Color activeTitleTextColor = Color.white;
	public static final Color inactiveTitleTextColor = Color.black;
	// optional (null = none): cut-level colour of the account window, highlighted cell text (TradeTableFrame),
	// text added to the symbol of a contract shown bold (QuoteCell) or last marked (PriceTable)
	public static final Color colorAB = null;
	public static final Color colorR = null;
	public static final String boldSymbolSuffix = null;
	public static final String markerText = null;
	// name cell background of a flat and of a falling contract (PriceTable)
	public static final Color flatColor = new Color(220, 220, 220);
	public static final Color downColor = new Color(255, 191, 191);

}
