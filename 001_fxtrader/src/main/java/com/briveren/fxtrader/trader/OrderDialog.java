/*
 * Runs a modal Swing dialog that collects a limit or stop order, checks it against the latest
 * quote for the contract, and turns each checked account row into a KeyValueMessage. A caller
 * passes in the account rows, contract, side and optional position through openDialog, which
 * configures the controls and then blocks in show(). Quotes arrive through onMap into a shared map
 * that refreshPrices reads. The first read for a contract fixes decimals, spreads, the default
 * price and the contract size, and enables Place Order; later reads only move the bound prices.
 * Place Order validates the input, fills the orders vector and hides the dialog; hide() resets the
 * controls but leaves orders for getOrders.
 */
package com.briveren.fxtrader.trader;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.Quote;
import com.briveren.fxtrader.common.util.MapListener;
import com.briveren.fxtrader.common.ui.CheckBoxCellRenderer;
import com.briveren.fxtrader.common.ui.GradientButton;
import com.briveren.fxtrader.common.ui.NumericComboBox;
import com.briveren.fxtrader.common.ui.DecimalSpinner;
import com.briveren.fxtrader.common.ui.AmountField;
import com.briveren.fxtrader.common.ui.DialogLayout;
import com.briveren.fxtrader.common.ui.ComboBoxArrowUI;
import com.briveren.fxtrader.common.ui.CaptionLabel;
import com.briveren.fxtrader.common.ui.TraderFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Acts as the listener for its own buttons, combos, spinners and checkbox editor, so every
 * dispatch in actionPerformed and stateChanged tells controls apart by comparing the event source
 * by identity.
 */
class OrderDialog
    extends JDialog
    implements MapListener, ActionListener, KeyListener, ChangeListener {

  /**
   * Selects both the MessageResolver texts for error dialogs and the locale of the resource
   * bundle; setLanguage sets it.
   */
  private int languageId = 0;
  /**
   * Holds the latest quote map passed to onMap, keyed by contract code; refreshPrices reads it and
   * returns at once while it is null.
   */
  private LinkedHashMap positions = null;
  private int rateMode = -1;

  /**
   * Together with side and isLimit, this is set by openDialog and read by refreshPrices and the
   * submit path; the order type combo can change side and isLimit while the dialog is open.
   */
  protected String contract = null;
  protected String side = null;
  protected boolean isLimit = false;
  protected double unitValue = 0;
  /**
   * Set from the quote's code field on the first price load; it converts between lots and amounts
   * (amount = lot × contractSize) in the table and the unit check.
   */
  protected double contractSize = 0;
  /**
   * A value of -1 marks a new order; a positive id marks an order that closes that position and is
   * sent with liquidation method 3.
   */
  protected int positionId = -1;
  protected Double lotAmount = null;
  /**
   * Upper bound on a row amount when closing a position; openDialog sets it to the amount it
   * places in the rows.
   */
  protected double maxAmount = 0;

  private JTextField contractField = new JTextField();
  private JTextField actionField = new JTextField();
  private JLabel upperPriceLabel = new JLabel();

  private CaptionLabel hedgeItem = new CaptionLabel("");
  private CaptionLabel lifoItem = new CaptionLabel("LIFO");
  private CaptionLabel fifoItem = new CaptionLabel("FIFO");
  private CaptionLabel manualItem = new CaptionLabel("MANUAL");
  private JComboBox liquidationCombo = new JComboBox();
  private JComboBox ocoRefCombo = new JComboBox();
  private JTextField autoSetField = new JTextField();
  /**
   * Its change events only re-run refreshLimitFields, so enabled take-profit and cut-loss hints
   * follow the current price.
   */
  private DecimalSpinner rateSpinner = new DecimalSpinner(1, 8);
  private AmountField priceField = new AmountField(1, 8);
  /**
   * The spinner and lotCombo share the same bounds; only the spinner is shown, and its changes
   * rewrite the lot and amount of the selected rows.
   */
  DecimalSpinner lotSpinner = new DecimalSpinner(1, 6);
  NumericComboBox lotCombo = new NumericComboBox(1, 6);

  private AmountField trailingField = new AmountField(0, 3);
  private JCheckBox trailingCheck = new JCheckBox();

  private JTextField totalLotField = new JTextField("");
  private JTextField totalAmountField = new JTextField("");

  private CaptionLabel fridayItem = new CaptionLabel("Friday");
  private CaptionLabel cancelItem = new CaptionLabel("Cancel");
  private CaptionLabel dayEndItem = new CaptionLabel("Day End");
  private JComboBox goodTillCombo = new JComboBox();

  /**
   * Holds the take-profit and cut-loss controls; it is shown only while the liquidation method is
   * the hedge item and OCO is off.
   */
  private JPanel limitPanel = new JPanel(new DialogLayout());
  private DecimalSpinner takeProfitSpinner = new DecimalSpinner(1, 8);
  private DecimalSpinner cutLossSpinner = new DecimalSpinner(1, 8);
  private AmountField takeProfitField = new AmountField(1, 8);
  private AmountField cutLossField = new AmountField(1, 8);
  private JCheckBox takeProfitCheck = new JCheckBox("Take Profit");
  private JCheckBox cutLossCheck = new JCheckBox("Cut Loss");
  private JLabel takeProfitHint = new JLabel("");
  private JLabel cutLossHint = new JLabel("");

  private JCheckBox ocoCheck = new JCheckBox("OCO Price");
  private DecimalSpinner ocoSpinner = new DecimalSpinner(1, 8);
  private AmountField ocoPriceField = new AmountField(1, 8);
  private JLabel lowerPriceLabel = new JLabel("");

  private JLabel orderTypeLabel = new JLabel("");
  private JComboBox orderTypeCombo = new JComboBox();
  private CaptionLabel buyLimitItem = new CaptionLabel("Buy Limit");
  private CaptionLabel sellLimitItem = new CaptionLabel("Sell Limit");
  private CaptionLabel buyStopItem = new CaptionLabel("Buy Stop");
  private CaptionLabel sellStopItem = new CaptionLabel("Sell Stop");

  private JButton addButton = null;
  private JButton closeButton = null;

  private JPanel inputPanel = new JPanel(new DialogLayout());
  private JPanel tablePanel = new JPanel(new BorderLayout());
  private JPanel totalsPanel = new JPanel(new DialogLayout());
  private JPanel mainPanel = new JPanel(new DialogLayout());
  private javax.swing.JPanel optionsPanel = new javax.swing.JPanel(new DialogLayout());

  private JLabel summaryLabel = new JLabel("");
  private JLabel contractLabel = new JLabel("Contract");
  private JLabel actionLabel = new JLabel("Action");
  private JLabel lotLabel = new JLabel("Lot");
  private JLabel priceLabel = new JLabel("Price");
  private JLabel goodTillLabel = new JLabel("Good Till");
  private JLabel totalLotLabel = new JLabel("Total Lot");
  private JLabel totalAmountLabel = new JLabel("Total Amount");
  private JLabel liquidationLabel = new JLabel("Liquidation");
  private JLabel ocoRefLabel = new JLabel("OCO Ref");

  private JLabel trailingStopLabel = new JLabel("Trailing Stop");
  JTable orderTable;
  /**
   * Columns: 0 checkbox for inclusion, 1 account, 2 lot, 3 amount (hidden), 4 open reference, 5
   * open rate (hidden), 6 open lot; the numeric cells are stored as formatted strings.
   */
  DefaultTableModel tableModel = new DefaultTableModel();

  private boolean ready = false;

  // current order
  private boolean isNewOrder = true;
  /**
   * Filled by Place Order with one KeyValueMessage per checked row; reset() does not clear it, so
   * the caller can still read it after the dialog hides.
   */
  private java.util.Vector orders = new java.util.Vector();

  /**
   * Guards the one-time setup in refreshPrices; clearing it makes the next refresh recompute
   * spreads and overwrite the price field.
   */
  private boolean priceLoaded = false;
  /**
   * Derived from side and the quote's time field in refreshPrices, not from side alone; the price
   * checks and the take-profit/cut-loss directions follow it.
   */
  private boolean isBuy = true;
  /**
   * upperPrice is marketPrice plus spreadUpper and is the bound the entered price must clear;
   * lowerPrice only feeds its label.
   */
  private double upperPrice = 0;
  private double marketPrice = 0;
  private double lowerPrice = 0;
  /**
   * Copied from the quote's bidIndex and askIndex; -1 means no bound, and only the trailing-stop
   * check reads them.
   */
  private int minQty = -1;
  private int maxQty = -1;
  /**
   * Prefixes ("> " or "< ") shown before the bound prices; they flip with the order direction.
   */
  private String upperPrefix = null;
  private String lowerPrefix = null;
  /**
   * Price offsets in quote units: spreadLower = |volume + priority level| × 10^-decimals and
   * spreadUpper uses one less step; both are negated when the order direction calls for prices
   * below the market.
   */
  private double spreadUpper = 0, spreadLower = 0;

  private String addLimitTitle = "";
  private String addStopTitle = "";

  private String forPositionText = "";
  private String buyText = "Buy";
  private String sellText = "Sell";
  private String limitText = "Limit";
  private String stopText = "Stop";
  private String ocoLimitText = "Limit";
  private String ocoStopText = "Stop";
  private String requestLimitText = "Price";
  private String requestStopText = "Price";
  private String bidText = "";
  private String askText = "";
  private String quoteText = "";

  private TraderFrame tradeWindow = null;

  private final int MODE_1 = 1;

  private final int MODE_2 = 2;

  private final int MODE_3 = 3;

  private final int MODE_4 = 4;

  private final int MODE_5 = 5;
  private final int MODE_6 = 6;

  /**
   * Base client size; the constructor adds the frame insets and the 50-pixel limit panel height to
   * it.
   */
  private final int DIALOG_WIDTH = 390;
  private final int DIALOG_HEIGHT = 445;

  /**
   * Used as the cell editor of column 0; its change events trigger updateTotals, so the totals
   * follow each toggled checkbox.
   */
  private javax.swing.JCheckBox selectAllCheck = new JCheckBox();

  /**
   * Static, so setUnitRange on any instance changes the unit check for every OrderDialog; a value
   * above 1 in either field turns on the per-row unit check in Place Order.
   */
  public static int minUnits = 1;
  public static int unitStep = 1;

  private int selectedRow = -1;
  /**
   * Number of decimal places of the current quote; prices are scaled by 10^decimals to compare
   * them as rounded integers.
   */
  private int decimals = 0;
  private int quantityStep = 1;
  /**
   * Minimum distance take-profit and cut-loss must keep from the entered price; it equals
   * |spreadLower| after the first price load.
   */
  private double spreadTolerance = 0;

  /**
   * Builds every control once and lays it out with fixed pixel bounds; openDialog and reset later
   * only change texts, selection, visibility and enabled state, so the same instance is reused for
   * each order.
   */
  public OrderDialog(TraderFrame tradePanel) {
    super(tradePanel, true);
    this.tradeWindow = tradePanel;
    setResizable(false);
    pack();

    // pack() has run, so the insets of the native frame are known; they widen and heighten the
    // fixed client size so the content area keeps its pixel layout.
    int width = getInsets().left - 3 + getInsets().right - 3;
    int height = getInsets().top - 20;
    int a, b, c;
    b = 0;
    a = 10;
    c = 50;

    setSize(DIALOG_WIDTH + width, DIALOG_HEIGHT + b + c + height);
    // A dialog that has not been placed yet sits at the origin; it is then moved 150 pixels up and
    // left of the screen center.
    if (getLocation().getX() == 0 && getLocation().getY() == 0) {

      Dimension windowSize = Toolkit.getDefaultToolkit().getScreenSize();
      setLocation(windowSize.width / 2 - 150, windowSize.height / 2 - 150);
    }

    addButton = new GradientButton("Place Order");
    closeButton = new GradientButton("Close");

    liquidationCombo.setUI(new ComboBoxArrowUI());
    ocoRefCombo.setUI(new ComboBoxArrowUI());
    goodTillCombo.setUI(new ComboBoxArrowUI());
    orderTypeCombo.setUI(new ComboBoxArrowUI());

    // Closing the window only hides it, so the instance and its layout survive for the next
    // openDialog.
    setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

    // The order of these items matters: Place Order treats index 0 (hedge) as liquidation method
    // -1, and compares the others by identity to choose 1 for LIFO or 2 for FIFO.
    liquidationCombo.addItem(hedgeItem);
    liquidationCombo.addItem(lifoItem);
    liquidationCombo.addItem(fifoItem);

    // Place Order maps dayEndItem to goodtil 2, cancelItem to 1 and anything else, including
    // fridayItem, to 0.
    goodTillCombo.addItem(fridayItem);
    goodTillCombo.addItem(dayEndItem);

    // The blank entry at index 0 stands for no OCO reference; Place Order sends "-1" for it, and
    // reset() re-adds it after clearing.
    ocoRefCombo.addItem("");

    // Item indices 0 to 3 mean buy limit, sell limit, buy stop and sell stop; openDialog selects
    // by these indices and actionPerformed decodes them back into side and isLimit.
    orderTypeCombo.addItem(buyLimitItem);
    orderTypeCombo.addItem(sellLimitItem);
    orderTypeCombo.addItem(buyStopItem);
    orderTypeCombo.addItem(sellStopItem);

    // Adds lot choices 0.1, 0.2, … 2.0 (z × i for i = 1..20), each formatted by formatLot.
    double z = 0.1;
    for (int i = 1; i <= 20; i++) {
      lotCombo.addItem(NumberUtil.formatLot(z * i));
    }
    lotCombo.setEditable(true);

    // Create an empty table
    tableModel.setDataVector(new String[][] {},
                             new String[] {
                             " ", "Account", "Lot", "Amount", "OpenRef", "OpenRate", "OpenLot"});
    // OrderTable and the selection listener receive this dialog, so they can call back into it;
    // MULTIPLE_INTERVAL_SELECTION lets setLotForSelected apply a lot to several rows at once.
    orderTable = new OrderTable(this, tableModel);
    orderTable.getSelectionModel().addListSelectionListener(new OrderSelectionListener(this));
    orderTable.getTableHeader().setReorderingAllowed(false);
    orderTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    JScrollPane tablePane = new JScrollPane(orderTable);
    tablePane.getViewport().setBackground(Color.white);

    // set editor for selected column
    TableColumn tc0 = orderTable.getColumnModel().getColumn(0);
    // Column 0 is fixed at 20 pixels, just wide enough for the checkbox that decides whether a row
    // becomes an order.
    tc0.setMinWidth(20);
    tc0.setMaxWidth(20);
    tc0.setCellEditor(new DefaultCellEditor(selectAllCheck));
    tc0.setCellRenderer(new CheckBoxCellRenderer());
    selectAllCheck.addChangeListener(this);

    // The amount column is collapsed to zero width but keeps its data; Place Order and
    // updateTotals still read the amounts from it.
    TableColumn tc3 = orderTable.getColumnModel().getColumn(3);
    tc3.setMinWidth(0);
    tc3.setMaxWidth(0);
    tc3.setPreferredWidth(0);

    upperPriceLabel.setOpaque(false);
    lowerPriceLabel.setOpaque(false);
    takeProfitCheck.setHorizontalTextPosition(SwingConstants.RIGHT);
    cutLossCheck.setHorizontalTextPosition(SwingConstants.RIGHT);

    takeProfitSpinner.setHideTextWhenDisabled(true);
    cutLossSpinner.setHideTextWhenDisabled(true);

    addButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
    closeButton.setMargin(new java.awt.Insets(0, 0, 0, 0));

    /* layout */
    int offset = 0;
    int y = 0;
    // No control has been hidden yet, so the combo is visible and offset is 25, which pushes the
    // OCO, trailing-stop and limit rows one row down below the liquidation row.
    if (liquidationCombo.isVisible()) {
      offset = 25;
    }
    // Rows are 25 pixels apart starting at the 10-pixel margin a; for example the lot row sits at
    // y = 10 + 4 × 25 = 110.
    int dy = 25;
    summaryLabel.setBounds(a, a, 180, 20);
    contractLabel.setBounds(a, a + dy, 80, 20);
    contractField.setBounds(120, a + dy, 80, 20);
    priceLabel.setBounds(a, a + dy + dy, 80, 20);
    priceField.setBounds(120, a + dy + dy, 80, 20);
    upperPriceLabel.setBounds(210, a + dy + dy, 80, 20);
    actionLabel.setBounds(a, a + 3 * dy, 80, 20);
    actionField.setBounds(120, a + 3 * dy, 80, 20);
    // The order-type label and combo share the bounds of the action label and field; openDialog
    // shows the combo for new orders and the read-only action field for closing orders.
    orderTypeLabel.setBounds(a, a + 3 * dy, 80, 20);
    orderTypeCombo.setBounds(120, a + 3 * dy, 80, 20);
    lotLabel.setBounds(a, a + 4 * dy, 80, 20);
    lotSpinner.setBounds(120, a + 4 * dy, 80, 20);
    // lotCombo overlaps lotSpinner exactly and is hidden below, so only the spinner is seen.
    lotCombo.setBounds(120, a + 4 * dy, 80, 20);
    goodTillLabel.setBounds(a, a + 5 * dy, 80, 20);
    goodTillCombo.setBounds(120, a + 5 * dy, 130, 20);
    liquidationLabel.setBounds(a, a + 6 * dy, 110, 20);
    liquidationCombo.setBounds(120, a + 6 * dy, 130, 20);
    // The OCO reference, automatic-setting text and OCO price controls all occupy the same slot;
    // visibility decides which one appears.
    ocoRefLabel.setBounds(a, a + 6 * dy + offset, 100, 20);

    ocoCheck.setBounds(a, a + 6 * dy + offset, 100, 20);

    ocoRefCombo.setBounds(120, a + 6 * dy + offset, 80, 20);
    autoSetField.setBounds(120, a + 6 * dy + offset, 80, 20);
    ocoPriceField.setBounds(120, a + 6 * dy + offset, 80, 20);
    lowerPriceLabel.setBounds(210, a + 6 * dy + offset, 80, 20);

    trailingStopLabel.setBounds(a, a + 7 * dy + offset, 100, 20);
    trailingField.setBounds(120, a + 7 * dy + offset, 80, 20);
    trailingCheck.setBounds(205, a + 7 * dy + offset, 20, 20);
    // limitPanel starts below the trailing-stop row; with offset 25 and b 0 its top is 10 + 7 × 25
    // + 25 = 210 and its height is c = 50.
    limitPanel.setBounds(0, a + 7 * dy + offset + b, 385, c);

    // These bounds are relative to limitPanel, so its two rows start at y = 0 and y = 25.
    takeProfitCheck.setBounds(a, 0, 110, 20);
    cutLossCheck.setBounds(a, dy, 110, 20);
    takeProfitSpinner.setBounds(120, 0, 80, 20);
    cutLossSpinner.setBounds(120, dy, 80, 20);
    takeProfitField.setBounds(120, 0, 80, 20);
    cutLossField.setBounds(120, dy, 80, 20);
    takeProfitHint.setBounds(210, 0, 100, 20);
    cutLossHint.setBounds(210, dy, 100, 20);

    // Total lot and total amount share one slot; only the lot total is made visible below.
    totalLotLabel.setBounds(a, a - 5, 80, 20);
    totalAmountLabel.setBounds(a, a - 5, 80, 20);
    totalLotField.setBounds(a + 90, a - 5, 120, 20);
    totalAmountField.setBounds(a + 90, a - 5, 120, 20);
    addButton.setBounds(a, a + 25, 80, 25);
    closeButton.setBounds(a + 100, a + 25, 80, 25);

    // inputPanel is 170 + 25 + 25 + 0 + 50 = 270 pixels high; the table and totals panels are
    // stacked directly beneath it using its height.
    inputPanel.setBounds(0, 0, 385, 170 + offset + dy + b + c);
    tablePanel.setBounds(a, inputPanel.getHeight(), 365, 120);
    totalsPanel.setBounds(0, inputPanel.getHeight() + tablePanel.getHeight(), 385, 60);

    summaryLabel.setForeground(Color.blue);

    // Trailing-stop controls start hidden and nothing in this class shows them again, so the
    // trailing branch in Place Order only runs if another caller selects trailingCheck.
    ocoRefLabel.setVisible(true);
    ocoRefCombo.setVisible(true);
    trailingStopLabel.setVisible(false);
    trailingField.setVisible(false);
    trailingCheck.setVisible(false);

    inputPanel.add(summaryLabel);
    inputPanel.add(contractLabel);
    inputPanel.add(contractField);
    inputPanel.add(actionLabel);
    inputPanel.add(actionField);
    inputPanel.add(orderTypeLabel);
    inputPanel.add(orderTypeCombo);
    inputPanel.add(priceLabel);
    inputPanel.add(priceField);
    inputPanel.add(upperPriceLabel);
    inputPanel.add(lotLabel);
    inputPanel.add(lotSpinner);
    inputPanel.add(lotCombo);
    inputPanel.add(goodTillLabel);
    inputPanel.add(autoSetField);
    inputPanel.add(goodTillCombo);
    inputPanel.add(liquidationLabel);
    inputPanel.add(liquidationCombo);
    inputPanel.add(ocoRefLabel);
    inputPanel.add(ocoRefCombo);
    inputPanel.add(trailingStopLabel);
    inputPanel.add(trailingField);
    inputPanel.add(trailingCheck);
    inputPanel.add(limitPanel);
    limitPanel.add(takeProfitHint);
    limitPanel.add(takeProfitField);
    limitPanel.add(cutLossHint);
    limitPanel.add(cutLossField);
    limitPanel.add(takeProfitCheck);
    limitPanel.add(cutLossCheck);

    tablePanel.add(tablePane, BorderLayout.CENTER);

    totalsPanel.add(totalLotLabel);
    totalsPanel.add(totalAmountLabel);
    totalsPanel.add(totalLotField);
    totalsPanel.add(totalAmountField);
    totalsPanel.add(addButton);
    totalsPanel.add(closeButton);

    mainPanel.add(inputPanel);
    mainPanel.add(tablePanel);
    mainPanel.add(totalsPanel);

    inputPanel.setOpaque(false);
    tablePanel.setOpaque(false);
    totalsPanel.setOpaque(false);
    mainPanel.setOpaque(false);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(mainPanel, BorderLayout.CENTER);

    /* initial state and listeners */
    contractField.setEditable(false);
    // The contract, action and totals fields are for display only; the entry controls are the
    // price field, lot spinner, combos and checkboxes.
    actionField.setEditable(false);
    autoSetField.setEditable(false);
    totalLotField.setEditable(false);
    totalAmountField.setEditable(false);
    // Stays disabled until refreshPrices has loaded a quote for the contract, so no order can be
    // built without a price, decimals and contract size.
    addButton.setEnabled(false);
    totalLotLabel.setVisible(true);
    totalLotField.setVisible(true);
    totalAmountLabel.setVisible(false);
    totalAmountField.setVisible(false);

    // Only the spinner stays on screen for lot entry.
    lotCombo.setVisible(false);

    // Registration here and in the lines that follow routes all control events into this object's
    // actionPerformed and stateChanged; price text edits also go to an OrderDocumentListener.
    lotSpinner.addChangeListener(this);
    addButton.addActionListener(this);
    closeButton.addActionListener(this);
    takeProfitCheck.addActionListener(this);
    cutLossCheck.addActionListener(this);
    priceField.getDocument().addDocumentListener(new OrderDocumentListener(this));
    liquidationCombo.addActionListener(this);
    rateSpinner.addChangeListener(this);
    priceField.setSelectOnFocus(true);
    takeProfitField.setSelectOnFocus(true);
    cutLossField.setSelectOnFocus(true);
    ocoPriceField.setSelectOnFocus(true);
    orderTypeCombo.addActionListener(this);

    // The dialog is built hidden; it only appears through openDialog.
    this.setVisible(false);
  }

  /**
   * Draws a one-pixel light gray border just inside the window edge after normal painting.
   */
  public void paint(Graphics g) {
    super.paint(g);
    g.setColor(Color.lightGray);
    g.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
  }

  /**
   * Prepares the dialog for one order and shows it. rows lists account names, one table row each;
   * value is the order amount (0 or less picks a default); refId above 0 turns this into a closing
   * order for that position; rateIndex is stored in rateMode. The dialog is modal, so the call
   * returns only after the dialog is hidden.
   */
  public void openDialog(Vector rows, String contract, String side, double value, int refId,
                         boolean isLimit, int rateIndex) {
    // Clears the previous result and forces a fresh price load, so a quote from the last contract
    // cannot leave Place Order enabled.
    this.ready = false;
    this.orders.clear();
    this.isLimit = isLimit;
    this.priceLoaded = false;
    this.rateMode = rateIndex;
    addButton.setEnabled(false);

    // Any refId of 0 or below is normalized to -1, which marks a new order.
    this.positionId = refId > 0 ? refId : -1;
    this.isNewOrder = (this.positionId < 0);
    this.contract = contract;
    this.side = side;

    contractField.setText(NumberUtil.toDisplayName(this.contract));

    // Any side other than "B" is shown as Sell; updateSummary later replaces this with the
    // localized text.
    if (side.equals("B")) {
      actionField.setText("Buy");
    }
    else {
      actionField.setText("Sell");
    }

    // New orders let the user change type and side through the order-type combo; closing orders
    // show the fixed action instead.
    if (this.isNewOrder) {
      orderTypeLabel.setVisible(true);
      orderTypeCombo.setVisible(true);
      actionLabel.setVisible(false);
      actionField.setVisible(false);

      // Selecting an index fires the combo's action event, which re-derives side and isLimit and
      // refreshes the prices for the chosen type.
      if (this.side.equals("B") && this.isLimit) {
        orderTypeCombo.setSelectedIndex(0);
      }
      else if (this.side.equals("S") && this.isLimit) {
        orderTypeCombo.setSelectedIndex(1);
      }
      else if (this.side.equals("B") && !this.isLimit) {
        orderTypeCombo.setSelectedIndex(2);
      }
      else if (this.side.equals("S") && !this.isLimit) {
        orderTypeCombo.setSelectedIndex(3);
      }
    }
    else {
      orderTypeLabel.setVisible(false);
      orderTypeCombo.setVisible(false);
      actionLabel.setVisible(true);
      actionField.setVisible(true);
    }

    // Runs before the rows are filled so that contractSize comes from the current contract's quote
    // when the map already holds one.
    refreshPrices();

    if (rows != null && rows.size() > 0) {
      tableModel.setRowCount(rows.size());
      for (int i = 0; i < rows.size(); i++) {
        // Every row starts checked, so every account becomes an order unless the user clears its
        // checkbox.
        tableModel.setValueAt(new Boolean(true), i, 0);
        tableModel.setValueAt( (String) rows.elementAt(i), i, 1);
        // Without a contract size the lot cannot be derived, so the row shows zero lot and amount
        // and Place Order will reject it.
        if (contractSize > 0) {
          if (value <= 0) {
            // The default amount is one contract scaled by the frame's scale factor; after the
            // first row value is positive, so every row gets the same amount.
            value = contractSize * tradeWindow.getScaleFactor();
          }

          // For example value 250000 with contractSize 100000 gives lot 2.5 in both the lot and
          // open-lot columns, and the amount 250000 in the hidden column.
          tableModel.setValueAt(NumberUtil.formatLot(value / contractSize), i, 2);
          tableModel.setValueAt(NumberUtil.formatAmount(value), i, 3);
          tableModel.setValueAt(NumberUtil.formatLot(value / contractSize), i, 6);
          // maxAmount and lotAmount end up holding the amount and lot written to the rows.
          maxAmount = value;
          lotAmount = new Double(value / contractSize);
        }
        else {
          tableModel.setValueAt(NumberUtil.formatLot(0), i, 2);
          tableModel.setValueAt(NumberUtil.formatAmount(0), i, 3);
          tableModel.setValueAt(NumberUtil.formatLot(0), i, 6);
          maxAmount = 0;
          lotAmount = new Double(0);
        }
      }

      // OCO references are offered only when one account is involved, because the frame's rows are
      // looked up per account and contract.
      if (rows.size() == 1) {
        Vector vec = tradeWindow.getRows( (String) rows.elementAt(0), contract);
        if (vec != null && vec.size() > 0) {
          for (int j = 0; j < vec.size(); j++) {
            ocoRefCombo.addItem( (String) vec.elementAt(j));
          }
        }
        vec = null;
      }
    }

    // Selecting the first row gives the lot spinner a target for setLotForSelected.
    if (tableModel.getRowCount() > 0) {
      orderTable.setRowSelectionInterval(0, 0);
    }

    String title = null;

    TableColumn tc4 = null;

    int f = 0;
    int n = 0;
    // The OCO price controls start hidden on every open.
    autoSetField.setVisible(false);
    ocoCheck.setVisible(false);
    ocoSpinner.setVisible(false);
    ocoPriceField.setVisible(false);

    // For a limit order the OCO checkbox offers the stop side, and for a stop order the limit
    // side.
    if (this.isLimit) {
      priceLabel.setText(this.requestLimitText);
      ocoCheck.setText(ocoStopText);
    }
    else {
      priceLabel.setText(this.requestStopText);
      ocoCheck.setText(ocoLimitText);
    }

    // A new order gets a free choice of liquidation method, defaulting to hedge, and a free lot
    // choice.
    if (this.isNewOrder) {
      liquidationCombo.setEnabled(true);
      liquidationCombo.setSelectedItem(hedgeItem);

      lotSpinner.setEnabled(true);
      lotCombo.setEnabled(true);

      ocoRefLabel.setVisible(true);
      ocoRefCombo.setVisible(true);

    }
    else { // closing order

      // A closing order puts its position id into the first row's open-reference column; this
      // assumes the caller passed at least one row.
      tableModel.setValueAt(String.valueOf(this.positionId), 0, 4);
      // The manual item is added only for closing orders; reset() rebuilds the list without it for
      // the next open.
      liquidationCombo.addItem(manualItem);
      liquidationCombo.setEnabled(false);
      liquidationCombo.setSelectedItem(manualItem);
      // For a closing order the open-reference and open-lot columns get an unlimited maximum and a
      // preferred width of 60; for a new order both stay at 0, which hides them.
      f = Integer.MAX_VALUE;
      n = 60;

      lotSpinner.setEnabled(false);
      lotCombo.setEnabled(false);

      ocoRefLabel.setVisible(false);
      ocoRefCombo.setVisible(false);

    }

    tc4 = orderTable.getColumnModel().getColumn(4);
    tc4.setMinWidth(0);
    tc4.setMaxWidth(f);
    tc4.setPreferredWidth(n);
    // The open-rate column is hidden in both cases.
    tc4 = orderTable.getColumnModel().getColumn(5);
    tc4.setMinWidth(0);
    tc4.setMaxWidth(0);
    tc4.setPreferredWidth(0);

    tc4 = orderTable.getColumnModel().getColumn(6);
    tc4.setMinWidth(0);
    tc4.setMaxWidth(f);
    tc4.setPreferredWidth(n);

    // Take-profit and cut-loss are offered only with the hedge method, so closing orders, which
    // select the manual item, never show them.
    if (hedgeItem == (JLabel) liquidationCombo.getSelectedItem()) {
      limitPanel.setVisible(true);
    }
    else {
      limitPanel.setVisible(false);
    }

    // show() on this modal dialog blocks until Place Order, Close or the window close hides it.
    updateTitle();
    show();
  }

  /**
   * Returns fields and controls to their empty state between orders. orders, contractSize,
   * spreads, isBuy and the price field text are left untouched; the next openDialog and its first
   * price load overwrite them.
   */
  private void reset() {
    contract = null;
    side = null;
    lotAmount = null;
    maxAmount = 0;
    upperPrefix = null;
    lowerPrefix = null;
    upperPrice = 0;
    marketPrice = 0;
    lowerPrice = 0;
    minQty = -1;
    maxQty = -1;
    decimals = 0;
    selectedRow = -1;
    quantityStep = 1;

    tableModel.setRowCount(0);
    contractField.setText("");
    upperPriceLabel.setText("");
    lowerPriceLabel.setText("");
    actionField.setText("");
    totalLotField.setText("");
    totalAmountField.setText("");
    takeProfitCheck.setSelected(false);
    cutLossCheck.setSelected(false);
    // Disabling both limit fields also hides their hints and clears their text.
    updateRateFields(true, false);
    updateRateFields(false, false);

    spreadTolerance = 0;

    lotSpinner.setTextValue(NumberUtil.formatLot(0));
    lotCombo.setSelectedItem(NumberUtil.formatLot(0));

    goodTillCombo.setSelectedIndex(0);
    // Rebuilding the list drops the manual item a closing order may have added.
    liquidationCombo.removeAllItems();
    liquidationCombo.addItem(hedgeItem);
    liquidationCombo.addItem(lifoItem);
    liquidationCombo.addItem(fifoItem);
    liquidationCombo.setSelectedIndex(0);
    trailingField.setText("");
    trailingCheck.setSelected(false);
    trailingField.setEditable(false);
    // Removes the OCO references of the last account and restores the blank entry.
    ocoRefCombo.removeAllItems();
    ocoRefCombo.addItem("");
    ocoRefCombo.setSelectedIndex(0);
    addButton.setEnabled(false);
  }

  /**
   * Every hide path, including Place Order and Close, resets the controls first, so no input
   * carries over to the next order.
   */
  public void hide() {
    reset();
    super.hide();
  }

  /**
   * Resets and hides before releasing the native window.
   */
  public void dispose() {
    hide();
    super.dispose();
  }

  /**
   * Only the hide direction is handled; showing happens through openDialog.
   */
  public void updateVisibility(boolean visible) {
    if (!visible) {
      hide();
    }
  }

  /**
   * Example: a limit order for position 42 is titled with the localized limit title, then " ", the
   * for-position text, " : 42". New orders get only the limit or stop title.
   */
  public void updateTitle() {
    String title = null;
    String old_input = null;
    if (this.isLimit) {
      title = addLimitTitle;
    }
    else {
      title = addStopTitle;
    }

    if (positionId > 0) {
      title += " " + forPositionText + " : " + String.valueOf(positionId);
    }
    setTitle(title);
  }

  /**
   * Accepts every value, so the take-profit and cut-loss checks go straight to their price range
   * tests.
   */
  private boolean isValidLot(int rate) {
    return true;
  }

  /**
   * Dispatches on the event source: Place Order validates and builds the orders, Close hides, the
   * limit checkboxes toggle their fields, and the liquidation and order-type combos reconfigure
   * the form.
   */
  public void actionPerformed(ActionEvent e) {

    // Sets the chosen drop-down lot on the selected rows just as the spinner does.
    if (e.getSource() == lotCombo) { // lot amount at drop down box
      setLotForSelected( (String) lotCombo.getSelectedItem());
    }
    else if (e.getSource() == trailingCheck && !isLimit) {
      if (trailingCheck.isSelected()) {
        trailingField.setEditable(true);
      }
      else {
        trailingField.setEditable(false);
        trailingField.setText("");
      }
    }
    else if (e.getSource() == addButton) { /* place order */
      // Starts from an empty result so that any validation failure below leaves orders empty while
      // the dialog stays open for correction.
      orders.clear();

      int size = 0;

      String take_profit_rate = null;
      String cut_loss_rate = null;
      String tmp1 = null;
      // The raw text is sent as the price field of each message, so the validated text and the
      // sent value are the same string.
      String priceStr = this.priceField.getText();
      double rate = NumberUtil.parseDouble(priceStr, 0.0);

      // Unparsable text parses to 0.0 and is rejected here with the same message as an
      // out-of-range price.
      if (rate <= 0) { /* invalid rate */
        JOptionPane.showMessageDialog(this, MessageResolver.getMessageByType(this.languageId, "615"),
                                      MessageResolver.getMessageByType(this.languageId, "101"),
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
      else {
        // For GOLD, a price with exactly two decimals must end in 0: "1850.25" is rejected, while
        // "1850.20" and "1850.5" pass.
        if (contract.equals("GOLD")) {
          int pos = priceStr.indexOf('.');
          int ln = priceStr.length();
          if (pos >= 0 && ln - pos - 1 == 2 &&
              !priceStr.substring(ln - 1).equals("0")) {
            JOptionPane.showMessageDialog(this,
                                          MessageResolver.getMessageByType(this.languageId, "615"),
                                          MessageResolver.getMessageByType(this.languageId, "101"),
                                          JOptionPane.ERROR_MESSAGE);

            return;
          }
        }
      }

      /* check if price is valid */
      if ( (isBuy && isLimit) || (!isBuy && !isLimit)) {
        // Buy limits and sell stops (as judged by isBuy) must be strictly above upperPrice; every
        // other combination must be strictly below it. A price equal to the bound fails both ways.
        if (rate <= upperPrice) { /* must be above upper line */
          JOptionPane.showMessageDialog(this, MessageResolver.getMessageByType(this.languageId, "615"),
                                        MessageResolver.getMessageByType(this.languageId, "101"),
                                        JOptionPane.ERROR_MESSAGE);
          return;
        }
      }
      else { /* must be below upper line */
        if (rate >= upperPrice) {
          JOptionPane.showMessageDialog(this, MessageResolver.getMessageByType(this.languageId, "615"),
                                        MessageResolver.getMessageByType(this.languageId, "101"),
                                        JOptionPane.ERROR_MESSAGE);
          return;
        }
      }

      /* check for trailing stop */
      if (! (isLimit) && trailingCheck.isSelected()) {
        // The distance must parse to a positive integer; unparsable text becomes -1 and fails. The
        // quote's minQty and maxQty are compared only when they are 0 or more.
        int ts;
        ts = NumberUtil.parseInt(trailingField.getText(), -1);
        if (ts <= 0 || (minQty >= 0 && minQty < ts) || (maxQty >= 0 && maxQty > ts)) {
          JOptionPane.showMessageDialog(this,
                                        MessageResolver.getMessageByType(this.languageId, "930"),
                                        MessageResolver.getMessageByType(this.languageId, "101"),
                                        JOptionPane.ERROR_MESSAGE);

          return;
        }
      }

      /* check if take profit and cut loss are valid */
      int n;
      n = 0;
      if (takeProfitCheck.isSelected()) {
        double d = 0;
        double a = NumberUtil.parseDouble(takeProfitField.getText(), 0.0);
        // Prices are compared as integers in the last quoted digit to avoid floating error; with 3
        // decimals, 110.245 becomes 110245.
        n = (int) Math.round(a * Math.pow(10.0, (double) decimals));
        if (!isValidLot(n)) {
          return;
        }

        /* check if price is valid */
        if (isBuy) { // must be below tolerance
          // For a buy, take-profit must be positive and at or below price minus tolerance.
          // Example: rate 110.250, tolerance 0.005 gives a limit of 110245, so 110.240 passes and
          // 110.248 fails.
          if (n <= (int) Math.round( (rate - spreadTolerance) * Math.pow(10.0, (double) decimals)) &&
              n > 0) {
            take_profit_rate = NumberUtil.formatDecimal(a, decimals, decimals);
          }
        }
        else {
          // For a sell, take-profit must be positive and at or above price plus tolerance.
          if (n >= (int) Math.round( (rate + spreadTolerance) * Math.pow(10.0, (double) decimals)) &&
              n > 0) {
            take_profit_rate = NumberUtil.formatDecimal(a, decimals, decimals);
          }
        }

        // A null rate here means the range test failed, because the checkbox is selected.
        if (take_profit_rate == null) {
          JOptionPane.showMessageDialog(this,
                                        MessageResolver.getMessageByType(this.languageId, "627"),
                                        MessageResolver.getMessageByType(this.languageId, "101"),
                                        JOptionPane.ERROR_MESSAGE);

          return;
        }
      }

      // Cut-loss mirrors take-profit: for a buy it must be at or above price plus tolerance, for a
      // sell at or below price minus tolerance.
      if (cutLossCheck.isSelected()) {
        double d = 0;
        double a = NumberUtil.parseDouble(cutLossField.getText(), 0.0);
        n = (int) Math.round(a * Math.pow(10.0, (double) decimals));

        if (!isValidLot(n)) {
          return;
        }

        /* check if price is valid */
        if (isBuy) { // must be above tolerance
          if (n >= (int) Math.round( (rate + spreadTolerance) * Math.pow(10.0, (double) decimals)) &&
              n > 0) {
            cut_loss_rate = NumberUtil.formatDecimal(a, decimals, decimals);
          }
        }
        else {
          if (n <= (int) Math.round( (rate - spreadTolerance) * Math.pow(10.0, (double) decimals)) &&
              n > 0) {
            cut_loss_rate = NumberUtil.formatDecimal(a, decimals, decimals);
          }
        }
        // As with take-profit, a selected checkbox with no accepted rate stops the submission.
        if (cut_loss_rate == null) {
          JOptionPane.showMessageDialog(this,
                                        MessageResolver.getMessageByType(this.languageId, "628"),
                                        MessageResolver.getMessageByType(this.languageId, "101"),
                                        JOptionPane.ERROR_MESSAGE);

          return;
        }
      }

      // Only checked rows become orders; any failing row aborts the whole submission, so no
      // partial set of orders is returned.
      for (int i = 0; i < tableModel.getRowCount(); i++) {
        if ( ( (Boolean) tableModel.getValueAt(i, 0)).booleanValue()) {

          KeyValueMessage content = null;

          String amount = null;
          String account = null;
          double amt;

          account = (String) tableModel.getValueAt(i, 1);

          amount = (String) tableModel.getValueAt(i, 3);
          // Amounts are stored with thousands separators for display; the commas are stripped
          // before parsing and before sending.
          amount = amount.replaceAll(",", "");
          amt = NumberUtil.parseDouble(amount, 0.0);
          // A zero, negative or unparsable amount rejects the submission.
          if (amt <= 0) {
            JOptionPane.showMessageDialog(this,
                                          MessageResolver.getMessageByType(this.languageId, "616"),
                                          MessageResolver.getMessageByType(this.languageId, "101"),
                                          JOptionPane.ERROR_MESSAGE);

            return;
          }
          else if ( (minUnits > 1 || unitStep > 1)) {

            if (contractSize > 0) {
              // The amount is turned into hundredths of a lot, rounded to a whole number. Example:
              // amt 150000 with contractSize 100000 gives v = 150.
              double v = NumberUtil.roundDecimal(amt / contractSize * 100, 0, 0);
              // With minUnits 20 and unitStep 10, v = 150 passes; v = 15 fails both tests and v =
              // 155 fails the step test.
              if (v < minUnits || (v % unitStep != 0)) {
                JOptionPane.showMessageDialog(this,
                    MessageResolver.getMessageByType(this.languageId, "616"),
                    MessageResolver.getMessageByType(this.languageId, "101"),
                    JOptionPane.ERROR_MESSAGE);

                return;

              }
            }
            else {
              JOptionPane.showMessageDialog(this,
                                            MessageResolver.getMessageByType(this.languageId, "616"),
                                            MessageResolver.getMessageByType(this.languageId, "101"),
                                            JOptionPane.ERROR_MESSAGE);

              return;
            }
          }

          // Always true at this point, since non-positive amounts returned above.
          if (amt > 0) {

            String con = contract;
            String action = side;
            // The position id as text; "-1" marks a new order in the liquidation fields below.
            String id = String.valueOf(positionId);

            // A closing order cannot exceed the amount it was opened with.
            if (positionId >= 0 && amt > maxAmount) { /* amount exceed maximum amount */
              JOptionPane.showMessageDialog(this,
                                            MessageResolver.getMessageByType(this.languageId, "616"),
                                            MessageResolver.getMessageByType(this.languageId, "101"),
                                            JOptionPane.ERROR_MESSAGE);

              return;

            }
            /* else create order */

            content = new KeyValueMessage(4, 1);
            // The message carries every field the order needs; optional features are sent as "-1"
            // or left out rather than omitted as a group.
            content.addField("gc", "");
            content.addField("ac", account);
            content.addField("order", "new");
            content.addField("b/s", action);
            content.addField("price", priceStr);
            content.addField("contract", con);
            content.addField("amount", amount);
            // Contract size is sent as a whole number with no decimals.
            content.addField("cs", NumberUtil.formatDecimal(contractSize, 0, 0));

            // Order type code: 0 for limit, 1 for stop.
            if (isLimit) {
              content.addField("otype", "0");
            }
            else {
              content.addField("otype", "1");
            }

            // The good-till choice is told apart by item identity, so it does not depend on the
            // localized captions.
            JLabel aItem = (JLabel) goodTillCombo.getSelectedItem();
            if (aItem == dayEndItem) {
              content.addField("goodtil", "2");
            }
            else if (aItem == cancelItem) {
              content.addField("goodtil", "1");
            }
            else {
              content.addField("goodtil", "0");
            }
            content.addField("gtdate", "");
            content.addField("gttime", "");
            // New orders send the chosen method (1 LIFO, 2 FIFO, -1 for hedge); closing orders
            // always use method 3 with a liquidation reference.
            if (id.equals("-1")) {
              if (liquidationCombo.getSelectedIndex() > 0) {

                if (lifoItem == (JLabel) liquidationCombo.getSelectedItem()) {
                  content.addField("liqmethod", "1");
                }
                else if (fifoItem == (JLabel) liquidationCombo.getSelectedItem()) {
                  content.addField("liqmethod", "2");
                }
                else {
                  content.addField("liqmethod", "-1");
                }
              }
              else {
                content.addField("liqmethod", "-1");
              }
            }
            else {
              // The reference pairs position and amount, for example position 42 and amount
              // "100000" give "42|100000,".
              String liqRef = id + "|" + amount + ",";
              content.addField("liqmethod", "3");
              content.addField("liqref", liqRef);
            }

            content.addField("comment", "");

            // Index 0 is the blank entry, which is sent as "-1".
            if (ocoRefCombo.getSelectedIndex() > 0) {
              content.addField("ocoref", (String) ocoRefCombo.getSelectedItem());
            }
            else {
              content.addField("ocoref", "-1");
            }

            content.addField("liqrate", "-1");
            // The trailing distance is sent as typed; it was validated above only for stop orders.
            if (trailingCheck.isSelected()) {
              content.addField("trail", trailingField.getText());
            }
            else {
              content.addField("trail", "-1");
            }

            // The market price at submission time goes along with six decimals, for example 110.25
            // becomes "110.250000".
            content.addField("refrate",
                             NumberUtil.formatDecimal(this.marketPrice, 6, 6));
            if (take_profit_rate != null) {
              content.addField("profitrate", take_profit_rate);
            }
            if (cut_loss_rate != null) {
              content.addField("cutrate", cut_loss_rate);
            }
            // Fields for take-profit and cut-loss appear only when they were accepted above.
            orders.add(content);
            content = null;

          }
        }
      }

      // Reached only when all checked rows passed; hiding returns control to the code blocked in
      // openDialog, which can then read getOrders.
      hide();
    } /* close order */
    else if (e.getSource() == closeButton) {
      // Closing leaves orders empty, because openDialog cleared it and Place Order never ran.
      hide();
    }
    else if (e.getSource() == takeProfitCheck) {
      // Checking the box fills in a default rate and a hint; clearing it empties the field.
      updateRateFields(true, takeProfitCheck.isSelected());
    }
    else if (e.getSource() == cutLossCheck) {
      updateRateFields(false, cutLossCheck.isSelected());
    }
    else if (e.getSource() == ocoCheck) {
      // OCO and take-profit/cut-loss are exclusive: choosing OCO hides the limit panel and clears
      // both limit fields, and clearing OCO brings the panel back empty.
      setOcoPriceEnabled(ocoCheck.isSelected());

      if (ocoCheck.isSelected()) {
        limitPanel.setVisible(false);
        takeProfitCheck.setSelected(false);
        cutLossCheck.setSelected(false);
        updateRateFields(true, false);
        updateRateFields(false, false);
      }
      else {

        limitPanel.setVisible(true);
      }
    }
    else if (e.getSource() == liquidationCombo) {
      // Any method other than hedge clears and hides take-profit and cut-loss, so they are never
      // sent with LIFO, FIFO or manual liquidation.
      if (hedgeItem == (JLabel) liquidationCombo.getSelectedItem()) {
        limitPanel.setVisible(true);
      }
      else {
        limitPanel.setVisible(false);
        takeProfitCheck.setSelected(false);
        cutLossCheck.setSelected(false);
        updateRateFields(true, false);
        updateRateFields(false, false);
      }
    }
    else if (e.getSource() == orderTypeCombo && this.isNewOrder) {

      // Decodes the combo index back into side and order kind; closing orders hide the combo and
      // ignore these events.
      int index = orderTypeCombo.getSelectedIndex();

      if (index == 0) {
        this.side = "B";
        this.isLimit = true;
        ocoCheck.setText(ocoStopText);
      }
      else if (index == 1) {
        this.side = "S";
        this.isLimit = true;
        ocoCheck.setText(ocoStopText);
      }
      else if (index == 2) {
        this.side = "B";
        this.isLimit = false;
        ocoCheck.setText(ocoLimitText);
      }
      else if (index == 3) {
        this.side = "S";
        this.isLimit = false;
        ocoCheck.setText(ocoLimitText);
      }

      priceLabel.setText(this.isLimit ? this.requestLimitText : this.requestStopText);
      // A new type changes isBuy, the spreads and the bound direction, so the next refresh
      // recomputes them and overwrites the price field with a new default.
      this.priceLoaded = false;
      this.refreshPrices();
      this.updateTitle();

    }
  }

  /**
   * Refreshes hints and defaults only for limit fields that are turned on, leaving disabled fields
   * empty.
   */
  final void refreshLimitFields() {
    if (takeProfitCheck.isSelected()) {
      updateRateFields(true, true);
    }
    if (cutLossCheck.isSelected()) {
      updateRateFields(false, true);
    }
  }

  /**
   * Enabling shows a hint with the bound (price ∓ |spreadUpper|) and, when the field is empty or
   * not positive, fills in a default of price ∓ |spreadTolerance|. Disabling clears the field,
   * resets its spinner to "0" and hides the hint.
   */
  public void updateRateFields(boolean isTakeProfit, boolean enable) {
    if (enable) {
      double limitRate = 0;
      boolean setDefault = false;
      double rate = NumberUtil.parseDouble(priceField.getText(), 0.0);

      if (isTakeProfit) {
        limitRate = NumberUtil.parseDouble(takeProfitField.getText(), 0.0);
        // Only an empty, unparsable or non-positive value is replaced, so a rate the user typed
        // survives a refresh.
        setDefault = limitRate <= 0;

        takeProfitSpinner.setEnabled(true);
        takeProfitField.setEditable(true);

        // Example for a buy with rate 110.250, spreadUpper ±0.004, tolerance 0.005 and 3 decimals:
        // the hint reads "< 110.246" and the default becomes 110.245. The absolute values make the
        // sign flip from refreshPrices irrelevant here.
        if (isBuy) {
          takeProfitHint.setText("< " +
                                 NumberUtil.formatDecimal(rate - Math.abs(spreadUpper),
              decimals, decimals));
          if (setDefault) {
            takeProfitField.setText(NumberUtil.formatDecimal(rate -
                Math.abs(spreadTolerance), decimals, decimals));
          }

        }
        else {
          takeProfitHint.setText("> " +
                                 NumberUtil.formatDecimal(rate + Math.abs(spreadUpper),
              decimals, decimals));
          if (setDefault) {
            takeProfitField.setText(NumberUtil.formatDecimal(rate +
                Math.abs(spreadTolerance), decimals, decimals));
          }
        }
        takeProfitHint.setVisible(true);
      }
      else {
        limitRate = NumberUtil.parseDouble(cutLossField.getText(), 0.0);
        setDefault = limitRate <= 0;

        cutLossSpinner.setEnabled(true);
        cutLossField.setEditable(true);

        if (isBuy) {
          cutLossHint.setText("> " +
                              NumberUtil.formatDecimal(rate + Math.abs(spreadUpper),
              decimals, decimals));
          if (setDefault) {
            cutLossField.setText(NumberUtil.formatDecimal(rate +
                Math.abs(spreadTolerance), decimals, decimals));
          }
        }
        else {
          cutLossHint.setText("< " +
                              NumberUtil.formatDecimal(rate - Math.abs(spreadUpper),
              decimals, decimals));

          if (setDefault) {
            cutLossField.setText(NumberUtil.formatDecimal(rate -
                Math.abs(spreadTolerance), decimals, decimals));
          }
        }
        cutLossHint.setVisible(true);
      }
    }
    else {
      // Resetting the spinner and text keeps a hidden rate from being read later.
      if (isTakeProfit) {
        takeProfitSpinner.setEnabled(false);
        takeProfitSpinner.setTextValue("0");
        takeProfitField.setEditable(false);
        takeProfitField.setText("");
        takeProfitHint.setVisible(false);

      }
      else {
        cutLossSpinner.setEnabled(false);
        cutLossSpinner.setTextValue("0");
        cutLossField.setEditable(false);
        cutLossField.setText("");
        cutLossHint.setVisible(false);

      }
    }
  }

  /**
   * Enabling fills the OCO price with marketPrice minus the signed spreadLower and shows the lower
   * bound label; disabling clears and locks the field.
   */
  public void setOcoPriceEnabled(boolean enable) {
    if (enable) {
      ocoPriceField.setEditable(true);

      ocoPriceField.setText(NumberUtil.formatDecimal(marketPrice - spreadLower, decimals,
          decimals));

    }
    else {
      ocoPriceField.setEditable(false);
      ocoPriceField.setText("");
    }
    lowerPriceLabel.setVisible(enable);
  }

  /**
   * Returns the live vector, not a copy; the next openDialog clears it.
   */
  public java.util.Vector getOrders() {
    return orders;
  }

  /**
   * Spinner changes apply the lot to selected rows, checkbox-editor changes recompute totals, and
   * rate-spinner changes refresh the limit fields.
   */
  public void stateChanged(ChangeEvent e) {
    if (e.getSource() == lotSpinner) { // lot Spinner
      setLotForSelected(lotSpinner.getFormattedValue());
    }
    else if (e.getSource() == selectAllCheck) {
      updateTotals();
    }
    else if (e.getSource() == rateSpinner) { // rate spinner
      refreshLimitFields();
    }
  }

  /**
   * Rows are chosen by table selection, not by the checkbox; totals, by contrast, count checked
   * rows only.
   */
  public void setLotForSelected(String lot) {
    /* apply the lot and its amount to every selected row */
    double l = NumberUtil.parseDouble(lot, 0.0);
    // Example: lot "1.5" with contractSize 100000 gives the amount 150000, formatted for display;
    // with no contract size loaded every amount becomes 0.
    String amount = NumberUtil.formatAmount(contractSize * l);
    int i;

    for (i = 0; i < tableModel.getRowCount(); i++) {
      if (orderTable.isRowSelected(i)) {

        tableModel.setValueAt(lot, i, 2);
        tableModel.setValueAt(amount, i, 3);
      }
    }
    l = 0;
    amount = null;
    amount = null;

    // Recomputed after every lot change so the totals match the table.
    updateTotals();
  }

  /**
   * Sums the lot and amount strings of checked rows; unparsable cells count as 0.
   */
  private void updateTotals() {
    String amount = null;
    String lot = null;

    double totalAmount = 0;
    double totalLot = 0;
    int i = 0;
    for (i = 0; i < tableModel.getRowCount(); i++) {
      // Column 0 must hold a Boolean; openDialog writes one into every row it creates.
      if ( ( (Boolean) tableModel.getValueAt(i, 0)).booleanValue()) {
        amount = (String) tableModel.getValueAt(i, 3);
        lot = (String) tableModel.getValueAt(i, 2);
        totalAmount += NumberUtil.parseDouble(amount, 0.0);
        totalLot += NumberUtil.parseDouble(lot, 0.0);
      }
    }

    totalAmountField.setText(NumberUtil.formatAmount(totalAmount));
    totalLotField.setText(NumberUtil.formatLot(totalLot));
  }

  /**
   * Consumes F4 pressed with exactly one of Ctrl or Alt and no Shift, so Ctrl+F4 and Alt+F4 do not
   * reach later handlers; Ctrl+Alt+F4 passes through.
   */
  public void keyPressed(KeyEvent e) {
    if ( (e.isControlDown() && !e.isAltDown() || !e.isControlDown() && e.isAltDown())
        && !e.isShiftDown() && (e.getKeyCode() == KeyEvent.VK_F4)) {
      e.consume();
    }
  }

  public void keyTyped(KeyEvent e) {
  }

  public void keyReleased(KeyEvent e) {
  }

  /**
   * Keeps the newest quote map and, while the dialog is shown, refreshes prices from it; a null
   * map is ignored and the previous one stays in use.
   */
  @Override
  public void onMap(LinkedHashMap positions) {
    if (positions == null) {
      return;
    }
    if (this.positions != null) {
      this.positions = null;
    }
    this.positions = positions;
    // A map that arrives while the dialog is open also performs the first price load when
    // openDialog found no quote yet.
    if (isVisible()) {
      refreshPrices();
    }

  }

  /**
   * Looks up the contract's Quote. The first time after an open or order-type change it sets
   * direction, decimals, spreads, the default price, contract size, labels and unit bounds and
   * enables Place Order. Every call then updates marketPrice and the upper and lower bounds.
   */
  public void refreshPrices() {
    if (positions == null) {
      return;
    }

    if (contract != null) {
      // A contract missing from the map leaves everything unchanged, including the disabled Place
      // Order button.
      Quote ws = (Quote) positions.get(contract);

      if (ws != null) {
        if (!priceLoaded) {

          // Example: side "B" with time "1" gives isBuy true, side "B" with time "0" gives false;
          // side "S" works the other way round.
          isBuy = (side.equals("B") && ws.time.equals("1")) ||
              (side.equals("S") && ws.time.equals("0"));
          spreadUpper = 0;
          spreadLower = 0;

          decimals = ws.decimals;
          priceField.setDecimals(ws.decimals);
          ocoPriceField.setDecimals(ws.decimals);

          // Example: volume 3, priority level 2 and 3 decimals give spreadLower = 5 × 0.001 =
          // 0.005 and spreadUpper = 4 × 0.001 = 0.004. A negative volume means no spread.
          if (ws.volume >= 0) {
            spreadLower = Math.abs( (ws.volume + tradeWindow.getPriorityLevel()) *
                                   Math.pow(10.0, 0 - ws.decimals));
            spreadUpper = Math.abs( (ws.volume + tradeWindow.getPriorityLevel() - 1) *
                                   Math.pow(10.0, 0 - ws.decimals));
          }
          else {
            spreadLower = spreadUpper = 0;
          }

          // These two combinations put the bound above the market; the others put it below, so
          // their spreads are negated and the prefixes reversed.
          if ( (isBuy && isLimit) || (!isBuy && !isLimit)) {
            upperPrefix = "> ";
            lowerPrefix = "< ";
          }
          else {
            upperPrefix = "< ";
            lowerPrefix = "> ";

            // After negation the same "market + spread" formulas yield prices below the market.
            spreadLower = -spreadLower;
            spreadUpper = -spreadUpper;
          }

          // The default price is the bid (when isBuy) or the ask, shifted by the signed
          // spreadLower. Example: bid 110.250 and spreadLower 0.005 give 110.255.
          if (isBuy) {
            priceField.setText(NumberUtil.formatDecimal(NumberUtil.parseDouble(ws.bid, 0) + spreadLower,
                ws.decimals, ws.decimals));
          }
          else {
            priceField.setText(NumberUtil.formatDecimal(NumberUtil.parseDouble(ws.ask, 0) + spreadLower,
                ws.decimals, ws.decimals));
          }
          takeProfitSpinner.applyDecimals(ws.decimals, true);
          cutLossSpinner.applyDecimals(ws.decimals, true);

          takeProfitField.setDecimals(ws.decimals);
          cutLossField.setDecimals(ws.decimals);

          // The tolerance is always non-negative, whichever direction the spreads point.
          spreadTolerance = Math.abs(spreadLower);
          // An unparsable code gives 0, which later makes every row amount 0 and blocks Place
          // Order.
          contractSize = NumberUtil.parseDouble(ws.code, 0.0);
          bidText = NumberUtil.toDisplayName(ws.comment);
          askText = NumberUtil.toDisplayName(ws.tag);
          quoteText = NumberUtil.toDisplayName(ws.comment + "~");
          // These bounds feed only the trailing-stop check.
          minQty = ws.bidIndex;
          maxQty = ws.askIndex;
          updateSummary();

          // Marks setup done; later calls skip the block above and keep the user's price text.
          priceLoaded = true;
          addButton.setEnabled(true);
        }

        // Refreshed on every call so the bound labels and refrate follow the live quote.
        if (isBuy) {
          marketPrice = NumberUtil.parseDouble(ws.bid, 0);
        }
        else {
          marketPrice = NumberUtil.parseDouble(ws.ask, 0);
        }

        // Example: market 110.250 with spreadUpper 0.004 gives upperPrice 110.254 and lowerPrice
        // 110.246; with negated spreads the two swap sides.
        upperPrice = marketPrice + spreadUpper;
        lowerPrice = marketPrice - spreadUpper;

        // Labels use the quote's decimals with the direction prefixes chosen at setup.
        upperPriceLabel.setText(upperPrefix +
                                NumberUtil.formatDecimal(upperPrice, ws.decimals, ws.decimals));
        lowerPriceLabel.setText(lowerPrefix +
                                NumberUtil.formatDecimal(lowerPrice, ws.decimals, ws.decimals));

        ws = null;
      }

      ws = null;
    }

  }

  /**
   * Writes the localized direction words and the quote's display names into the summary line, and
   * the localized Buy or Sell into the action field.
   */
  public void updateSummary() {
    if (side != null) {
      if (side.equals("B")) {
        summaryLabel.setText(buyText + " " + bidText + " " + sellText + " " + askText);
        actionField.setText(buyText);
      }
      else {

        summaryLabel.setText(sellText + " " + bidText + " " + buyText + " " + askText);
        actionField.setText(sellText);

      }
    }
  }

  /**
   * Loads the "OrderDealDialog" bundle for the language's locale and applies fonts and texts.
   * Stored texts such as titles, OCO and price captions take effect on the next openDialog or type
   * change, so this should run before opening for them to apply.
   */
  public void setLanguage(int id, Font defaultFont) {

    this.languageId = id;
    // ResourceBundle.getBundle throws MissingResourceException when no bundle is found, rather
    // than returning a value.
    java.util.ResourceBundle res = java.util.ResourceBundle.getBundle("OrderDealDialog",
        NumberUtil.getLocale(languageId));

    if (res != null) {
      // Labels and checkboxes use a plain version of the given font; combos and buttons use it as
      // passed.
      Font useFont = defaultFont.deriveFont(Font.PLAIN);
      contractLabel.setFont(useFont);
      actionLabel.setFont(useFont);
      lotLabel.setFont(useFont);
      priceLabel.setFont(useFont);
      goodTillLabel.setFont(useFont);
      totalLotLabel.setFont(useFont);
      totalAmountLabel.setFont(useFont);
      liquidationLabel.setFont(useFont);
      ocoRefLabel.setFont(useFont);
      summaryLabel.setFont(useFont.deriveFont(12.0f));

      trailingStopLabel.setFont(useFont);

      orderTypeLabel.setFont(useFont);
      takeProfitCheck.setFont(useFont);
      cutLossCheck.setFont(useFont);
      ocoCheck.setFont(useFont);

      liquidationCombo.setFont(defaultFont);
      goodTillCombo.setFont(defaultFont);
      autoSetField.setFont(defaultFont);
      orderTypeCombo.setFont(defaultFont);
      addButton.setFont(defaultFont);
      closeButton.setFont(defaultFont);

      // Price entry fields use a fixed bold 12-point font whatever the given font is.
      Font useFont2 = new Font("Dialog", Font.BOLD, 12);
      priceField.setFont(useFont2);
      takeProfitField.setFont(useFont2);
      cutLossField.setFont(useFont2);
      ocoPriceField.setFont(useFont2);

      // Every caption is looked up through NumberUtil.getText using the bundle keys shown.
      contractLabel.setText(NumberUtil.getText(res, "Contract"));
      actionLabel.setText(NumberUtil.getText(res, "Action"));
      lotLabel.setText(NumberUtil.getText(res, "Lot"));
      goodTillLabel.setText(NumberUtil.getText(res, "GT"));
      totalAmountLabel.setText(NumberUtil.getText(res, "TotalAmount"));
      totalLotLabel.setText(NumberUtil.getText(res, "TotalLot"));
      liquidationLabel.setText(NumberUtil.getText(res, "Liq.Method"));
      ocoRefLabel.setText(NumberUtil.getText(res, "OCORef"));
      trailingStopLabel.setText(NumberUtil.getText(res, "TrailingStop"));

      hedgeItem.setText(NumberUtil.getText(res, "Hedge"));
      lifoItem.setText(NumberUtil.getText(res, "LIFO"));
      fifoItem.setText(NumberUtil.getText(res, "FIFO"));
      manualItem.setText(NumberUtil.getText(res, "MANUAL"));

      fridayItem.setText(NumberUtil.getText(res, "Friday"));
      cancelItem.setText(NumberUtil.getText(res, "GTC"));
      dayEndItem.setText(NumberUtil.getText(res, "DayEnd"));

      autoSetField.setText(NumberUtil.getText(res, "AutoSet"));
      takeProfitCheck.setText(NumberUtil.getText(res, "LimitOnOrder"));
      cutLossCheck.setText(NumberUtil.getText(res, "StopOnOrder"));
      /* summary */

      buyText = NumberUtil.getText(res, "Buy");
      // The direction and kind words are kept in fields because the summary line and the
      // order-type items are built from them.
      sellText = NumberUtil.getText(res, "Sell");
      limitText = NumberUtil.getText(res, "Limit");
      stopText = NumberUtil.getText(res, "Stop");

      addButton.setText(NumberUtil.getText(res, "AddButton"));
      closeButton.setText(NumberUtil.getText(res, "CloseButton"));
      addLimitTitle = NumberUtil.getText(res, "AddLimitOrderTitle");
      addStopTitle = NumberUtil.getText(res, "AddStopOrderTitle");

      forPositionText = NumberUtil.getText(res, "ForPosition");
      ocoLimitText = NumberUtil.getText(res, "OCOLimit");
      ocoStopText = NumberUtil.getText(res, "OCOStop");
      requestLimitText = NumberUtil.getText(res, "RequestLimitPrice");
      requestStopText = NumberUtil.getText(res, "RequestStopPrice");
      orderTypeLabel.setText(NumberUtil.getText(res, "OrderType"));

      // Each order-type item combines a direction and a kind, for example "Buy" + " " + "Limit".
      buyLimitItem.setText(buyText + " " + limitText);
      sellLimitItem.setText(sellText + " " + limitText);
      buyStopItem.setText(buyText + " " + stopText);
      sellStopItem.setText(sellText + " " + stopText);

      String account = NumberUtil.getText(res, "Acc");
      String lot = NumberUtil.getText(res, "Lot");
      String amount = NumberUtil.getText(res, "Amount");
      String openref = NumberUtil.getText(res, "OpenRef");
      String openrate = NumberUtil.getText(res, "OpenRate");
      String openlot = NumberUtil.getText(res, "OpenLot");

      // Header texts are set on the column model because the table's columns already exist.
      orderTable.getColumnModel().getColumn(1).setHeaderValue(account);
      orderTable.getColumnModel().getColumn(2).setHeaderValue(lot);
      orderTable.getColumnModel().getColumn(3).setHeaderValue(amount);
      orderTable.getColumnModel().getColumn(4).setHeaderValue(openref);
      orderTable.getColumnModel().getColumn(5).setHeaderValue(openrate);
      orderTable.getColumnModel().getColumn(6).setHeaderValue(openlot);

      // Refreshes the summary only while an order is open, when contract is set.
      if (contract != null) {
        updateSummary();
      }
    }
    res = null;

  }

  /**
   * Sets the static unit rules shared by all dialogs; a minimum below the step is raised to the
   * step. Example: min 5 and step 10 give minUnits 10, while min 30 and step 10 keep 30.
   */
  public void setUnitRange(int min, int step) {
    this.unitStep = step;
    if (min < step) {
      this.minUnits = this.unitStep;
    }
    else {
      this.minUnits = min;
    }
  }

}
