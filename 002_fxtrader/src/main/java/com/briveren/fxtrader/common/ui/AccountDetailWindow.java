/*
 * Shows one trading account's summary as an internal window: a right-aligned statement button
 * above a two-column grid of localized names and formatted figures. The constructor picks which
 * name/value label pairs go into valueLabels, builds the grid from that list, then runs applyFonts
 * and applyStyles, which both walk the list in pairs, so the list must be complete before they
 * run. Callers push figures in through updateValues and updateFloatingValues, which format and
 * color each one through setAmount. Colors and font size are static and shared by every instance,
 * so setColorScheme and setFontSize reach an existing window only when applyStyles or applyFonts
 * runs on it again.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.MatteBorder;
import javax.swing.table.DefaultTableModel;

import com.briveren.fxtrader.common.util.NumberUtil;

public class AccountDetailWindow extends BaseInternalFrame implements ActionListener {
	
	protected JButton viewStatementButton = null;
	
	/**
	 * Fixed size used for the window's current, preferred and minimum size, and for centering it
	 * over the parent.
	 */
	protected int windowWidth = 200;
	protected int windowHeight= 200;
	
	protected TraderFrame parentWindow = null;
	
	private String accountRef = null;
	
	/**
	 * Groups thousands and always keeps two decimals, so 1234.5 is shown as 1,234.50 and -2500 as
	 * -2,500.00.
	 */
	private DecimalFormat amountFormat = new DecimalFormat("#,##0.00");
	
	private JPanel valuesPanel = null;
	
	private JPanel	contentPanel = null;
	
	// description sections
	private JLabel aeLabel            = new JLabel("AE");
	private JLabel accountLabel       = new JLabel("Account");
	private JLabel securityRefLabel   = new JLabel("SecurityRef");
	private JLabel primaryBalanceLabel = new JLabel("PrimaryBalance");
    private JLabel secondaryBalanceLabel = new JLabel("SecondaryBalance");
    private JLabel lastBalanceLabel	= new JLabel("LastBalance");
	private JLabel balanceLabel       = new JLabel("Balance");
	private JLabel grossPlLabel       = new JLabel("Gross PL");
	private JLabel netPlLabel	      = new JLabel("Net PL");
    private JLabel floatingInterestLabel	= new JLabel("FloatingInterest");
	private JLabel equityLabel        = new JLabel("Equity");
	private JLabel exposureLabel       = new JLabel("Exposure");
	private JLabel initialMarginLabel     = new JLabel("InitialMargin");
	private JLabel freeMarginLabel      = new JLabel("FreeMargin");
	private JLabel marginRatioLabel   = new JLabel("MarginRatio");
	private JLabel dayPlLabel   = new JLabel("DayPL");
	private JLabel callMarginLabel 	= new JLabel("CallMargin");
	private JLabel equityRatioLabel = new JLabel("EquityRatio");
	private JLabel creditLimitLabel = new JLabel("CreditLimit");
	
	
	// values
	private JLabel aeValue            = new JLabel("", JLabel.RIGHT);
	private JLabel accountValue       = new JLabel("", JLabel.RIGHT);
	private JLabel headerValue   = new JLabel("", JLabel.RIGHT);
	private JLabel floatingPlValue = new JLabel("", JLabel.RIGHT);
	private JLabel unrealizedValue = new JLabel("", JLabel.RIGHT);
	private JLabel lastBalanceValue = new JLabel("", JLabel.RIGHT);
	private JLabel balanceValue       = new JLabel("", JLabel.RIGHT);
	private JLabel grossPlValue      = new JLabel("", JLabel.RIGHT);
	private JLabel netPlValue         = new JLabel("", JLabel.RIGHT);
	private JLabel floatingInterestValue	  = new JLabel("", JLabel.RIGHT);
	private JLabel equityValue        = new JLabel("", JLabel.RIGHT);
	private JLabel exposureValue       = new JLabel("", JLabel.RIGHT);
	private JLabel initialMarginValue         = new JLabel("", JLabel.RIGHT);
	private JLabel freeMarginValue     = new JLabel("", JLabel.RIGHT);
	private JLabel marginRatioValue   = new JLabel("", JLabel.RIGHT);
    private JLabel dayPlValue	    = new JLabel("", JLabel.RIGHT);
	private JLabel callMarginValue	    = new JLabel("", JLabel.RIGHT);
	private JLabel equityRatioValue   = new JLabel("", JLabel.RIGHT);
	private JLabel creditLimitValue = new JLabel("", JLabel.RIGHT);
	
	
	// colors
    private static Color rowBackgrounds[]= { Color.lightGray, Color.white};
    /**
     * Like rowBackgrounds, indexed by row number modulo 2 in applyStyles, so even rows take entry
     * 0 and odd rows entry 1; setColorScheme replaces both arrays.
     */
    private static Color rowForegrounds[]= { Color.black, Color.black };
    
    /**
     * When non-null, setAmount paints every figure in this color; null switches to sign-based
     * coloring. It starts as black, so figures are colored by sign only after setValueColor(null).
     */
    private Color valueOverrideColor = Color.black;
    
    // default Colors
	private static Color rowColorLight      = new Color(249, 255, 255);
	private static Color rowColorDark       = new Color(192, 192, 192);
	private static Color textColorPrimary   = Color.black;
	private static Color textColorSecondary   = Color.black;
	private static Color borderColor 	      = new Color(127, 127, 127);
	private static Color headerBackground = Color.white;
	private static Color highlightColor   = new Color(197, 238, 254);
	private static Color blackColor       = new Color(0, 0, 0);
	private static Color positiveColor         = new Color(0, 160, 0);
	private static Color negativeColor        = Color.red;
	
	/**
	 * Only stored and returned through setSelectedRow and getSelectedRow; -1 is the value before
	 * any row is set.
	 */
	private int selectedRow = -1;
	
	private boolean showAccount = true;
	private boolean showAe = true;
	
	/**
	 * Holds labels in alternating order, name then value: even indexes are names, odd indexes
	 * their values. applyFonts and applyStyles read it in pairs (2*y, 2*y+1), and the grid is
	 * filled in this same order.
	 */
	private Vector valueLabels = new Vector();
	
	// font size for the summary labels, shared by all instances
	private static int fontSize = 12;
	
	/**
	 * Scroll pane holding the table.
	 */
	private JScrollPane scrollPane = null;

	/**
	 * The table of this window frame
	 */
	private JTable table = null;
	
	/**
	 * Data model to be shown in table
	 */
	private DefaultTableModel tableModel = null;
		// main constructor

		public AccountDetailWindow(TraderFrame parentWindow, String title,
				boolean resizable, boolean closable, boolean maximizable,
				boolean iconifiable, String accountRef, int langCode, boolean showAccount, boolean showAe) {
			super(title, resizable, closable, maximizable, iconifiable);
			// Hiding instead of disposing on close lets the same window be shown again with its
			// labels and values intact.
			setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
			
			this.parentWindow = parentWindow;
			
			// The button must exist before loadLabels runs, because loadLabels sets its translated
			// text and font.
			viewStatementButton = (new GradientButton("View Statement"));
			
			this.showAccount = showAccount;
			this.showAe = showAe;
            this.accountRef = accountRef;
			
			setSize(windowWidth, windowHeight);
	        
	        setPreferredSize(new Dimension(windowWidth, windowHeight));
	        setMinimumSize(new Dimension(windowWidth, windowHeight));
	        
	        // Centers over the parent: a parent at (100, 50) sized 800x600 places this 200x200
	        // window at (100 + 300, 50 + 200) = (400, 250).
	        Point pt = parentWindow.getLocation();
	        pt.x += (parentWindow.getWidth() - windowWidth) / 2;
	        pt.y += (parentWindow.getHeight() - windowHeight) / 2;
	        setLocation(pt);
            
            viewStatementButton.setMargin(new Insets(2, 5, 2, 5));

			
			// create labels using translated strings
	        loadLabels(langCode);
			Container contentPane = getContentPane();
			contentPane.setLayout(new BorderLayout());
			
			// create base content panel
			contentPanel = new JPanel(new BorderLayout());
			contentPane.add(contentPanel, BorderLayout.CENTER);
			
			// Right-aligned strip with no gaps that holds only the statement button and sits above
			// the grid.
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
			
			//  composite section values of labels and their respective values, into panel
			if (showAe) {
				// The optional rows are added first, so the fixed rows keep the same order below
				// them whether or not AE and account are shown.
				valueLabels.add(aeLabel);
				valueLabels.add(aeValue);
			}
			if (showAccount) {
				valueLabels.add(accountLabel);
				valueLabels.add(accountValue);
			}
			valueLabels.add(lastBalanceLabel);
			valueLabels.add(lastBalanceValue);
			valueLabels.add(balanceLabel);
			valueLabels.add(balanceValue);
			valueLabels.add(dayPlLabel);
			valueLabels.add(dayPlValue);
			valueLabels.add(grossPlLabel);
			valueLabels.add(grossPlValue);
			valueLabels.add(equityLabel);
			valueLabels.add(equityValue);
			valueLabels.add(initialMarginLabel);
			valueLabels.add(initialMarginValue);
			valueLabels.add(freeMarginLabel);
			valueLabels.add(freeMarginValue);
			
			// set components layout (section, colors, fonts, etc.)
			int numRows = valueLabels.size()/2;
			valuesPanel = new JPanel(new GridLayout(numRows, 2));
			
			contentPanel.add(panel, BorderLayout.NORTH);
			contentPanel.add(valuesPanel, BorderLayout.CENTER);


			panel.add(viewStatementButton);
			
			// Labels are added in list order, so the two-column GridLayout puts each name to the
			// left of its value. Making them opaque is what lets the row backgrounds set in
			// applyStyles be painted, since a JLabel is transparent by default.
			for (int lbl = 0; lbl < valueLabels.size(); lbl++) {
				JLabel currLabel = (JLabel) valueLabels.elementAt(lbl);
				valuesPanel.add(currLabel);
				currLabel.setOpaque(true);
			}
			
			// Both passes come after the list is filled; the applyFonts call inside loadLabels ran
			// while the list was still empty, so it styled only the button.
			applyFonts();
			applyStyles();
	        viewStatementButton.addActionListener(this);
		}

		/**
		 * Replaces the shared palette for all instances, including the two arrays applyStyles
		 * indexes by row; windows already built keep their old colors until applyStyles is called
		 * on them.
		 */
		public static void setColorScheme(Color rowColorLight, Color rowColorDark,
				Color textColorPrimary, Color textColorSecondary, Color highlightColor,
				Color blackColor, Color positiveColor, Color negativeColor,
				Color borderColor, Color headerBackground) {

			AccountDetailWindow.rowColorLight = rowColorLight;
			AccountDetailWindow.rowColorDark = rowColorDark;
			AccountDetailWindow.textColorPrimary = textColorPrimary;
			AccountDetailWindow.textColorSecondary = textColorSecondary;

			AccountDetailWindow.positiveColor = positiveColor;
			AccountDetailWindow.negativeColor = negativeColor;
			AccountDetailWindow.borderColor = borderColor;
			AccountDetailWindow.headerBackground = headerBackground;

			rowBackgrounds= new Color[] { rowColorLight, rowColorDark };
			rowForegrounds= new Color[] { textColorPrimary, textColorSecondary };
		}	 	

		/**
		 * Draws the grid as a table: the first row gets a top edge and every later row only a
		 * bottom edge, so neighbouring rows share one line, and only the value column draws a
		 * right edge. Rows alternate between the two background and name colors. Value text colors
		 * are left to setAmount, except the first two rows when the account row is shown.
		 */
		public void applyStyles() {

			MatteBorder leftEdge = BorderFactory.createMatteBorder(1, 1, 1, 0, borderColor);
			MatteBorder fullEdge = BorderFactory.createMatteBorder(1, 1, 1, 1, borderColor);
			MatteBorder leftNoEdge = BorderFactory.createMatteBorder(0, 1, 1, 0, borderColor);
			MatteBorder noEdge = BorderFactory.createMatteBorder(0, 1, 1, 1, borderColor);
			
			int numRows = 0;
			
			for (int y = 0; y < valueLabels.size()/2; y++) {
				JLabel currLabelName = (JLabel) valueLabels.elementAt(2*y);
				JLabel currLabelValue = (JLabel) valueLabels.elementAt(2*y+1);

				if (y == 0) {
					currLabelName.setBorder(leftEdge);
					currLabelValue.setBorder(fullEdge);
				}
				else {
					currLabelName.setBorder(leftNoEdge);
					currLabelValue.setBorder(noEdge);
				}
				
				currLabelName.setBackground(rowBackgrounds[y%2]);
				currLabelValue.setBackground(rowBackgrounds[y%2]);
				currLabelName.setForeground(rowForegrounds[y%2]);
				if (showAccount && (y < 2)) {
					currLabelValue.setForeground(rowForegrounds[y%2]);					
				}
				
				numRows++;
			}
			// Colors the panel behind the grid like the last row, so any space below the rows
			// blends in: with 9 rows the index is 8, which selects rowBackgrounds[0]. Math.abs
			// turns -1 for zero rows into 1.
			int backgroundIndex = Math.abs(numRows - 1);
			valuesPanel.setBackground(rowBackgrounds[backgroundIndex%2]);
		}	 	
		
		/**
		 * Only the statement button is registered with this listener; a click passes this window's
		 * account reference to the parent frame's showError.
		 */
		public void	actionPerformed(ActionEvent evt) {
			if (evt.getSource() == viewStatementButton)
				this.parentWindow.showError(this.accountRef);
		}
		
		/**
		 *	Updates the AE information (non-floating)
		 */
		public void updateValues(String tAe, String tAcc, String tHeader,
				double dBalance, double dGrossPL, double dNetPL,
				double dFloatingInterest, double dEquity, double dExposure,
				double dInitialMargin, double dFreeMargin, double dMarginRatio,
				double dayPl, double creditLimit) {
			
			// set static labels
			this.aeValue.setText(tAe);
			this.accountValue.setText(tAcc);
			this.headerValue.setText(tHeader);
			
			// Each figure goes through setAmount, which sets both its text and its color.
			setAmount(this.balanceValue, dBalance);
			setAmount(this.grossPlValue, dGrossPL);
			setAmount(this.netPlValue, dNetPL);
			setAmount(this.floatingInterestValue, dFloatingInterest);
			setAmount(this.equityValue, dEquity);
			setAmount(this.exposureValue, dExposure);
			setAmount(this.initialMarginValue, dInitialMargin);
			setAmount(this.freeMarginValue, dFreeMargin);
			setAmount(this.marginRatioValue, dMarginRatio);
			setAmount(this.dayPlValue, dayPl);
			setAmount(this.creditLimitValue, creditLimit);
			// The equity ratio is equity as a percentage of initial margin: equity 5000 and margin
			// 2000 give 250.00. A zero or negative margin shows "-" instead, which also avoids
			// dividing by zero.
			if (dInitialMargin > 0)
			{
				double dEquityRatio = (dEquity / dInitialMargin) * 100;
				setAmount(this.equityRatioValue, dEquityRatio);
			}
			else
			{
				this.equityRatioValue.setText("-");
			}
		} 
	
		/**
		 *	Updates Account Floating only information
		 */
		public void updateFloatingValues(double dFloatingPL, double dUnrealized, double dLastBalance) {
			// Can be called independently of updateValues and touches only these three labels.
			setAmount(this.floatingPlValue, dFloatingPL);
			setAmount(this.unrealizedValue, dUnrealized);
			setAmount(this.lastBalanceValue, dLastBalance);
		}
		
		/**
		 * Zero counts as positive, so 0 is shown in the positive color when sign coloring is on.
		 * The color is set first, then the text formatted through amountFormat.
		 */
		private void setAmount(JLabel valLabel, double amount)
		{
			if (valueOverrideColor == null)
			{
				if (amount >= 0.0)
					valLabel.setForeground(positiveColor);
				else
					valLabel.setForeground(negativeColor);
			}
			else
			{
				valLabel.setForeground(valueOverrideColor);
			}
			valLabel.setText(this.amountFormat.format(amount));
		}
		
		/**
		 * valueColor
		 * @param valueColor	if null, display colors based on value, else override default value color
		 */
		public void setValueColor(Color valueColor)
		{
			this.valueOverrideColor = valueColor;
			// The text-only rows (AE, account, header) never pass through setAmount, so they are
			// recolored here directly; with null they fall back to the row text colors.
			if (valueOverrideColor != null)
			{
				this.aeValue.setForeground(valueOverrideColor);
				this.accountValue.setForeground(valueOverrideColor);
				this.headerValue.setForeground(valueOverrideColor);
			}
			else
			{
				this.aeValue.setForeground(rowForegrounds[0]);
				this.accountValue.setForeground(rowForegrounds[1]);
				this.headerValue.setForeground(rowForegrounds[0]);
			}
		}
		
		public void setViewStatementVisible(boolean visible)
		{
			this.viewStatementButton.setVisible(visible);
		}
		
		/**
		 * Loads the "ColH" resource bundle for the locale NumberUtil maps langCode to and sets
		 * each name label and the button text from it; getBundle throws MissingResourceException
		 * when no such bundle is found. Fonts are reapplied afterwards so the new texts use the
		 * current font size.
		 */
		public void loadLabels(int langCode) 
		{
			ResourceBundle res = ResourceBundle.getBundle("ColH", NumberUtil.getLocale(langCode));
			
			String aeStr					= NumberUtil.getString(res, "AE");
			String accountStr				= NumberUtil.getString(res, "Acc");
			String balanceStr				= NumberUtil.getString(res, "Balance");
			String grossPlStr				= NumberUtil.getString(res, "GrossP/L");
			String netPlStr					= NumberUtil.getString(res, "NetP/L");
            String floatingInterestStr		= NumberUtil.getString(res, "FloatingInterest");
			String equityStr				= NumberUtil.getString(res, "Equity");
			String exposureStr				= NumberUtil.getString(res, "Exposure");
			String initialMarginStr			= NumberUtil.getString(res, "InitialMargin");
			String freeMarginStr			= NumberUtil.getString(res, "FreeMargin");
			String marginRatioStr			= NumberUtil.getString(res, "MarginRatio");
			String dayPlStr		            = NumberUtil.getString(res, "P/L");
			String callMarginStr			= NumberUtil.getString(res, "CallMargin");
			String securityRefStr			= NumberUtil.getString(res, "SecurityRef");
			String equityRatioStr			= NumberUtil.getString(res, "EquityRatio");
			String creditLimitStr			= NumberUtil.getString(res, "CreditLimit");
			String viewStatementStr			= NumberUtil.getString(res, "ViewStatement");
			String priBalanceStr			= NumberUtil.getString(res, "PriBalance");
			String secBalanceStr            = NumberUtil.getString(res, "SecBalance");
			String lastBalanceStr           = NumberUtil.getString(res, "LastBalance");

			
			aeLabel.setText(aeStr);
			accountLabel.setText(accountStr);
			balanceLabel.setText(balanceStr);
			grossPlLabel.setText(grossPlStr);
			netPlLabel.setText(netPlStr);
            floatingInterestLabel.setText(floatingInterestStr);
			equityLabel.setText(equityStr);
			exposureLabel.setText(exposureStr);
			initialMarginLabel.setText(initialMarginStr);
			freeMarginLabel.setText(freeMarginStr);
			marginRatioLabel.setText(marginRatioStr);
			dayPlLabel.setText(dayPlStr);
			callMarginLabel.setText(callMarginStr);
			securityRefLabel.setText(securityRefStr);
			equityRatioLabel.setText(equityRatioStr);
			creditLimitLabel.setText(creditLimitStr);
			primaryBalanceLabel.setText(priBalanceStr);
			secondaryBalanceLabel.setText(secBalanceStr);
            lastBalanceLabel.setText(lastBalanceStr);
			viewStatementButton.setText(viewStatementStr);
			// make sure all labels & values get their fonts
			applyFonts();
            Object lastLabel = null;
		}
		
		public void setSelectedRow(int row) {
			selectedRow = row;
		}
		
		public int getSelectedRow() {
			return selectedRow;
		}
		
		/**
		 * Static, so it affects every instance, but only labels styled by a later applyFonts call.
		 */
		public static void setFontSize(int fontSize) {
			AccountDetailWindow.fontSize = fontSize;
		}
		
		/**
		 * Names use Dialog and values use Arial, both at the shared fontSize; the button keeps a
		 * fixed 12-point font whatever fontSize is.
		 */
		public void applyFonts() {
			// set label fonts based on column content
			Font dialogFont = new Font( "Dialog", Font.PLAIN, fontSize);	
			Font arialFont = new Font( "Arial", Font.PLAIN, fontSize);	
			Font buttonFont = new Font( "Dialog", Font.PLAIN, 12);
			
			for (int y = 0; y < valueLabels.size()/2; y++) {
				JLabel currLabelName = (JLabel) valueLabels.elementAt(2*y);
				JLabel currLabelValue = (JLabel) valueLabels.elementAt(2*y+1);
				currLabelName.setFont(dialogFont);
				currLabelValue.setFont(arialFont);
			}
			
			viewStatementButton.setFont(buttonFont);
		}
		
		/**
		 * Exposes the panel holding the button strip and the grid, so callers can add or rearrange
		 * components in it.
		 */
		public JPanel getContentPanel()
		{
			return contentPanel;
		}
}
