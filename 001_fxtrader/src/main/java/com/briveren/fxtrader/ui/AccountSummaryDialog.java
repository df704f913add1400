/*
 * Shows an account's balances and margin figures as a two-column grid of label/value pairs inside
 * an internal frame, with a button that asks the owning frame to show the account statement. The
 * constructor builds the grid from the cells vector, and updateTheme and applyFonts both walk that
 * same vector two entries at a time, so row i is cells[2i] and cells[2i+1]. Callers push new
 * figures through updateSummary and updateMarginValues, which format each amount and colour it
 * through setAmount. Row colours, the forced foreground and the font size are static, so setting
 * them from one dialog affects every instance.
 */
package com.briveren.fxtrader.ui;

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

import com.briveren.fxtrader.model.Formatter;

/**
 * Closing hides the frame instead of disposing it, so the same dialog can be shown again with its
 * labels and listeners intact.
 */
public class AccountSummaryDialog extends ThemedInternalFrame implements ActionListener{

  protected JButton viewButton = null;
  /**
   * Used both for the fixed size and for centering on the owner, so changing it moves the dialog
   * as well as resizing it.
   */
  protected int width = 200;
  protected int height = 200;
  protected TradingFrameBase owner;

  /**
   * Handed unchanged to the owner's showStatement when the view button is pressed.
   */
  private String accountId = null;

  /**
   * Adds grouping and keeps two decimals, so -1234.5 is shown as "-1,234.50".
   */
  private DecimalFormat amountFormat = new DecimalFormat("#,##0.00");

  private JPanel balancePanel = null;
  private JPanel contentPanel = null;

  private JLabel aeLabel = new JLabel("AE");
  private JLabel accountLabel = new JLabel("Account");
  private JLabel securityRefLabel = new JLabel("SecurityRef");
  private JLabel primaryBalanceLabel = new JLabel("PrimaryBalance");
  private JLabel secondaryBalanceLabel = new JLabel("SecondaryBalance");
  private JLabel lastBalanceLabel = new JLabel("LastBalance");
  private JLabel balanceLabel = new JLabel("Balance");
  private JLabel grossPlLabel = new JLabel("Gross PL");
  private JLabel netPlLabel = new JLabel("Net PL");
  private JLabel floatingInterestLabel = new JLabel("FloatingInterest");
  private JLabel equityLabel = new JLabel("Equity");
  private JLabel exposureLabel = new JLabel("Exposure");
  private JLabel initialMarginLabel = new JLabel("InitialMargin");
  private JLabel freeMarginLabel = new JLabel("FreeMargin");
  private JLabel marginRatioLabel = new JLabel("MarginRatio");
  private JLabel dayPlLabel = new JLabel("DayPL");
  private JLabel callMarginLabel = new JLabel("CallMargin");
  private JLabel equityRatioLabel = new JLabel("EquityRatio");
  private JLabel creditLimitLabel = new JLabel("CreditLimit");

  private JLabel aeValue = new JLabel("", JLabel.RIGHT);
  private JLabel accountValue = new JLabel("", JLabel.RIGHT);
  private JLabel securityRefValue = new JLabel("", JLabel.RIGHT);
  private JLabel primaryBalanceValue = new JLabel("", JLabel.RIGHT);
  private JLabel secondaryBalanceValue = new JLabel("", JLabel.RIGHT);
  private JLabel lastBalanceValue = new JLabel("", JLabel.RIGHT);
  private JLabel balanceValue = new JLabel("", JLabel.RIGHT);
  private JLabel grossPlValue = new JLabel("", JLabel.RIGHT);
  private JLabel netPlValue = new JLabel("", JLabel.RIGHT);
  private JLabel exposureValue = new JLabel("", JLabel.RIGHT);
  private JLabel equityValue = new JLabel("", JLabel.RIGHT);
  private JLabel callMarginValue = new JLabel("", JLabel.RIGHT);
  private JLabel initialMarginValue = new JLabel("", JLabel.RIGHT);
  private JLabel freeMarginValue = new JLabel("", JLabel.RIGHT);
  private JLabel floatingInterestValue = new JLabel("", JLabel.RIGHT);
  private JLabel dayPlValue = new JLabel("", JLabel.RIGHT);
  private JLabel spareValue = new JLabel("", JLabel.RIGHT);
  private JLabel marginRatioValue = new JLabel("", JLabel.RIGHT);
  private JLabel equityRatioValue = new JLabel("", JLabel.RIGHT);

  /**
   * Replaced by updateTheme with theme colours; row i uses index i % 2, so even rows take entry 0
   * and odd rows entry 1.
   */
  private static Color[] rowBackgrounds = new Color[]{Color.lightGray, Color.white};

  private static Color[] rowForegrounds = new Color[]{Color.black, Color.black};
  /**
   * While this is non-null, setAmount uses it instead of sign colouring; it starts black, so
   * amounts are not coloured by sign until setForcedForeground(null) is called.
   */
  private static Color forcedForeground = Color.black;
  /**
   * Only stored and returned by the accessors below; nothing in this class reads it.
   */
  private int selectedIndex = -1;

  private boolean highlightValues = true;
  private boolean showHeaderRow = true;

  // label/value pairs shown in the grid, in display order
  private Vector cells = new Vector();

  private static int fontSize = 12;

  private JScrollPane scrollPane = null;
  private JTable table = null;
  private DefaultTableModel tableModel = null;


  // Constructor
  public AccountSummaryDialog(TradingFrameBase o, String inTitle, boolean inResizable, boolean inClosable,
                              boolean inMaximiazble, boolean inIconifiable,
                              String inAccountId, int languageId,
                              boolean highlightVal, boolean showHeaderRow) {
    super(inTitle, inResizable, inClosable, inMaximiazble, inIconifiable);
    this.setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
    owner = o;
    viewButton = new ColorButton("View Statement");
    highlightValues = highlightVal;
    this.showHeaderRow = showHeaderRow;

    accountId = inAccountId;

    setSize(width, height);
    setPreferredSize(new Dimension(width, height));
    setMinimumSize(new Dimension(width, height));
    Point ownerLocation = o.getLocation();
    // Centers the dialog relative to the owner's position: an owner at x=100 that is 800 wide
    // gives x = 100 + (800 - 200) / 2 = 400.
    ownerLocation.x += (o.getWidth() - width) / 2;
    ownerLocation.y += (o.getHeight() - height) / 2;
    setLocation(ownerLocation);

    viewButton.setMargin(new Insets(2, 5, 2, 5));

    // Runs before the cells are added, so its applyFonts call only sets the button font at this
    // point; the grid fonts are set by the second applyFonts below.
    applyLanguage(languageId);

    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    contentPanel = new JPanel(new BorderLayout());
    contentPane.add(contentPanel, BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));

    if (showHeaderRow) {
      cells.add(aeLabel);
      cells.add(aeValue);
    }
    // The account row depends on highlightVal, not on the header flag, so the grid has 7, 8 or 9
    // rows.
    if (highlightVal) {
      cells.add(accountLabel);
      cells.add(accountValue);
    }

    cells.add(lastBalanceLabel);
    cells.add(lastBalanceValue);
    cells.add(balanceLabel);
    cells.add(balanceValue);
    cells.add(dayPlLabel);
    cells.add(dayPlValue);
    cells.add(grossPlLabel);
    cells.add(grossPlValue);
    cells.add(equityLabel);
    cells.add(equityValue);
    cells.add(initialMarginLabel);
    cells.add(initialMarginValue);
    cells.add(freeMarginLabel);
    cells.add(freeMarginValue);

    // Each row is a label followed by its value, so the vector always holds an even count; for
    // example 18 cells give a 9-by-2 grid.
    int rows = cells.size() / 2;
    balancePanel = new JPanel(new GridLayout(rows, 2));

    contentPanel.add(buttonPanel, BorderLayout.NORTH);
    contentPanel.add(balancePanel, BorderLayout.CENTER);

    buttonPanel.add(viewButton);

    for (int i = 0; i < cells.size(); i++) {
      JLabel label = (JLabel) (cells.elementAt(i));
      balancePanel.add(label);
      // Opaque labels are required for the row backgrounds that updateTheme sets to actually
      // paint.
      label.setOpaque(true);
    }

    applyFonts();
    updateTheme();

    viewButton.addActionListener(this);
  }


  @Override
  public void updateTheme() {
    // Writes the shared static arrays, so other open dialogs pick up these colours the next time
    // they call updateTheme.
    rowBackgrounds = new Color[]{lightColor, paleBlueColor};
    rowForegrounds = new Color[]{primaryTextColor, secondaryTextColor};

    // Only the first row has a top edge and only the right cell has a right edge, so rows and
    // columns that meet share one 1-pixel line instead of drawing two.
    MatteBorder firstLabelLeftBorder = BorderFactory.createMatteBorder(1, 1, 1, 0, grayColor);
    MatteBorder firstLabelRightBorder = BorderFactory.createMatteBorder(1, 1, 1, 1, grayColor);
    MatteBorder otherLabelLeftBorder = BorderFactory.createMatteBorder(0, 1, 1, 0, grayColor);
    MatteBorder otherLabelRightBorder = BorderFactory.createMatteBorder(0, 1, 1, 1, grayColor);

    for (int i = 0; i < cells.size() / 2; i++) {
      JLabel labelLeft = (JLabel) (cells.elementAt(i * 2));
      JLabel labelRight = (JLabel) (cells.elementAt(i * 2 + 1));

      if (i == 0) {
        labelLeft.setBorder(firstLabelLeftBorder);
        labelRight.setBorder(firstLabelRightBorder);
      }
      else {
        labelLeft.setBorder(otherLabelLeftBorder);
        labelRight.setBorder(otherLabelRightBorder);
      }

      labelLeft.setBackground(rowBackgrounds[i % 2]);
      labelRight.setBackground(rowBackgrounds[i % 2]);
      labelLeft.setForeground(rowForegrounds[i % 2]);
      // Only the first two value labels get the row foreground here; the others keep the sign or
      // forced colour that setAmount gave them.
      if (highlightValues && (i < 2))
        labelRight.setForeground(rowForegrounds[i % 2]);
    }

    // panel background matches the last row
    int index = Math.abs(cells.size() / 2 - 1);

    // The grid may not fill the panel exactly, so any leftover area is painted in the last row's
    // colour. With 9 rows the index is 8, which gives rowBackgrounds[0]. Math.abs keeps the index
    // non-negative.
    balancePanel.setBackground(rowBackgrounds[index % 2]);
  }


  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == viewButton)
      owner.showStatement(accountId);
  }


  public void updateSummary(String inAe, String inAcc, String inSRef, double inBal, double inGPL,
                            double inNetPL, double inExp, double inEquity,
                            double inCallMargin, double inInitMargin, double inFreeMargin,
                            double inIAccruedInt, double inDayPl, double inEquityRatio) {

    // Update Indicators
    aeValue.setText(inAe);
    accountValue.setText(inAcc);
    securityRefValue.setText(inSRef);

    setAmount(balanceValue, inBal);
    setAmount(grossPlValue, inGPL);
    setAmount(netPlValue, inNetPL);
    setAmount(exposureValue, inExp);
    setAmount(equityValue, inEquity);
    setAmount(callMarginValue, inCallMargin);
    setAmount(initialMarginValue, inInitMargin);
    setAmount(freeMarginValue, inFreeMargin);
    setAmount(floatingInterestValue, inIAccruedInt);
    setAmount(dayPlValue, inDayPl);

    setAmount(equityRatioValue, inEquityRatio);
    // A non-positive initial margin shows "-" instead of dividing by zero; otherwise, for example,
    // equity 5,000 over margin 2,000 gives 250.00.
    if (inInitMargin > 0) {
      double ratio = 0;
      ratio = (inEquity / inInitMargin) * 100.0;
      setAmount(marginRatioValue, ratio);
    }
    else
      marginRatioValue.setText("-");
  }


  /**
   * Only the last balance of these three is in the grid; the primary and secondary values are
   * formatted without being shown there.
   */
  public void updateMarginValues(double inPrimaryBalance, double inSecondaryBalance, double inLastBalance) {
    setAmount(primaryBalanceValue, inPrimaryBalance);
    setAmount(secondaryBalanceValue, inSecondaryBalance);
    setAmount(lastBalanceValue, inLastBalance);
  }


  private void setAmount(JLabel field, double inAmount) {
    // Zero counts as positive. A forced colour overrides the sign regardless of the value.
    if (forcedForeground == null) {
      if (inAmount >= 0.0)
        field.setForeground(positiveColor);
      else
        field.setForeground(negativeColor);
    }
    else
      field.setForeground(forcedForeground);
    field.setText(amountFormat.format(inAmount));
  }


  public void setForcedForeground(Color c) {
    // Applies at once only to the three text values; amount colours change on the next setAmount
    // call. Being static, this affects every dialog.
    forcedForeground = c;

    if (forcedForeground != null) {
      aeValue.setForeground(forcedForeground);
      accountValue.setForeground(forcedForeground);
      securityRefValue.setForeground(forcedForeground);
    }
    else {
      // Restores the row colours those labels take in the grid when both header rows are shown: AE
      // on row 0 and account on row 1.
      aeValue.setForeground(rowForegrounds[0]);
      accountValue.setForeground(rowForegrounds[1]);
      securityRefValue.setForeground(rowForegrounds[0]);
    }
  }


  public void setViewButtonVisible(boolean visible) {
    viewButton.setVisible(visible);
  }


  public void applyLanguage(int languageId) {
    // ResourceBundle.getBundle throws MissingResourceException if no "ColH" bundle is found for
    // the locale or its fallbacks.
    ResourceBundle rb = ResourceBundle.getBundle("ColH", Formatter.getLocale(languageId));

    String sAE = Formatter.getString(rb, "AE");
    String sAcc = Formatter.getString(rb, "Acc");
    String sBalance = Formatter.getString(rb, "Balance");
    String sGrossPl = Formatter.getString(rb, "GrossP/L");
    String sNetPL = Formatter.getString(rb, "NetP/L");
    String sFloatingInterest = Formatter.getString(rb, "FloatingInterest");
    String sEquity = Formatter.getString(rb, "Equity");
    String sExposure = Formatter.getString(rb, "Exposure");
    String sInitialMargin = Formatter.getString(rb, "InitialMargin");
    String sFreeMargin = Formatter.getString(rb, "FreeMargin");
    String sMarginRatio = Formatter.getString(rb, "MarginRatio");
    String sDayPL = Formatter.getString(rb, "P/L");
    String sCallMargin = Formatter.getString(rb, "CallMargin");
    String sSecurityRef = Formatter.getString(rb, "SecurityRef");
    String sEquityRatio = Formatter.getString(rb, "EquityRatio");
    String sCreditLimit = Formatter.getString(rb, "CreditLimit");

    String sViewStatement = Formatter.getString(rb, "ViewStatement");
    String sPriBalance = Formatter.getString(rb, "PriBalance");

    String sSecBalance = Formatter.getString(rb, "SecBalance");
    String sLastBalance = Formatter.getString(rb, "LastBalance");


    aeLabel.setText(sAE);
    accountLabel.setText(sAcc);
    balanceLabel.setText(sBalance);
    grossPlLabel.setText(sGrossPl);
    netPlLabel.setText(sNetPL);
    floatingInterestLabel.setText(sFloatingInterest);
    equityLabel.setText(sEquity);
    exposureLabel.setText(sExposure);
    initialMarginLabel.setText(sInitialMargin);
    freeMarginLabel.setText(sFreeMargin);
    marginRatioLabel.setText(sMarginRatio);
    dayPlLabel.setText(sDayPL);
    callMarginLabel.setText(sCallMargin);
    securityRefLabel.setText(sSecurityRef);
    equityRatioLabel.setText(sEquityRatio);
    creditLimitLabel.setText(sCreditLimit);
    primaryBalanceLabel.setText(sPriBalance);
    secondaryBalanceLabel.setText(sSecBalance);
    lastBalanceLabel.setText(sLastBalance);

    viewButton.setText(sViewStatement);

    // Called after the texts change so the grid fonts are set again.
    applyFonts();

    String sHeaders[] = null;
  }


  public void setSelectedIndex(int inSelectedIndex) {
    selectedIndex = inSelectedIndex;
  }


  public int getSelectedIndex() {
    return selectedIndex;
  }


  /**
   * Changes the size for every dialog, but it takes effect only on the next applyFonts call.
   */
  public static void setFontSize(int inFontSize) {
    fontSize = inFontSize;
  }


  public void applyFonts() {
    // Both grid columns follow the shared fontSize, but the button caption stays at 12 points.
    Font indicatorFont = new Font("Dialog", Font.PLAIN, fontSize);
    Font indicatorFont2 = new Font("Arial", Font.PLAIN, fontSize);
    Font captionFont = new Font("Dialog", Font.PLAIN, 12);

    for (int i = 0; i < cells.size() / 2; i++) {
      JLabel labelLeft = (JLabel) (cells.elementAt(i * 2));
      JLabel labelRight = (JLabel) (cells.elementAt(i * 2 + 1));

      labelLeft.setFont(indicatorFont);
      labelRight.setFont(indicatorFont2);
    }

    viewButton.setFont(captionFont);
  }


  /**
   * Holds the button bar at the top and the grid in the center.
   */
  public JPanel getContentPanel() {
    return contentPanel;
  }
}
