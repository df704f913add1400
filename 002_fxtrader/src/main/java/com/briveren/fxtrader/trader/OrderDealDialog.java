/*
 * Shows a modal Swing dialog that either amends a loaded limit or stop order or executes it, and
 * turns the confirmed form into KeyValueMessage objects for the caller. loadOrder fills the form
 * from a DataRecord, adds OCO candidates from the owner frame in amend mode, runs refreshRates and
 * then shows the dialog, which blocks because the dialog is modal. Quote maps arriving through
 * onMap are cached in contracts; refreshRates does one-time setup from the first quote for the
 * order's contract, then recomputes the current and trigger rates on each quote. Submit or Execute
 * validates the price and each flagged account row, adds one message per row to orders and hides
 * the dialog. hide resets the form but keeps orders, so the caller reads getOrders after show
 * returns, and the static percent rules set by setLotRules are shared by every instance.
 */
package com.briveren.fxtrader.trader;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.ui.CaptionLabel;
import com.briveren.fxtrader.common.ui.NumericComboBox;
import com.briveren.fxtrader.common.ui.DecimalSpinner;
import com.briveren.fxtrader.common.ui.AmountField;
import com.briveren.fxtrader.common.util.Quote;
import com.briveren.fxtrader.common.util.MapListener;
import com.briveren.fxtrader.common.util.NumberUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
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
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Implements four listener interfaces; the action and change handlers tell widgets apart by
 * comparing the event source with fields, so a new control needs its own branch there.
 */
class OrderDealDialog
    extends JDialog implements ActionListener, KeyListener, ChangeListener, MapListener {

  /**
   * Locale index passed to MessageResolver for error texts and to NumberUtil.getLocale for the
   * resource bundle; 0 until applyLocale runs.
   */
  private int locale = 0;
  /**
   * Latest quote map keyed by contract code, replaced as a whole by onMap and read by
   * refreshRates; while it is null no quote-driven setup happens and the buttons stay disabled.
   */
  private LinkedHashMap contracts = null;
  /**
   * True for amend mode (Submit shown, price typed into lotField, trigger rate shown in
   * priceValue); false for execute mode (Execute shown, lotField disabled and filled with the
   * market rate).
   */
  private boolean editing = true;
  /**
   * Number of the loaded order, -1 before any load; goes into the title and the "orderno" message
   * field.
   */
  protected int orderNo = -1;
  protected String contract = null;
  protected String side = null;
  /**
   * True when the record's orderType is 0; picks the price label, the title, the direction of the
   * price check and the "otype" value (0 or 1).
   */
  protected boolean limitOrder = false;
  protected double baseRate = 0;
  /**
   * Parsed from the quote's code field on the first quote of a load and 0 until then. applyLot
   * multiplies a lot by it and the percent rule divides by it, so with 0 every amount becomes 0
   * and an active percent rule rejects every row.
   */
  protected double contractSize = 0;
  /**
   * Number before the first '|' of the record's liqRef when liqMethod is 3, otherwise -1; any
   * value other than -1 switches the form to manual liquidation and makes submit send liqmethod 3.
   */
  protected int positionRef = -1;
  /**
   * Set from the record on load and cleared by resetForm; the submit loop reads its amounts from
   * the table instead.
   */
  protected double amount = 0;
  /**
   * Record amount divided by lot size, e.g. amount 50000 over lot size 100000 gives 0.5; written
   * back into limitRateField when partial liquidation is unchecked.
   */
  protected Double openRate = null;

  private JTextField contractField = new JTextField();
  private JTextField sideField = new JTextField();
  private JLabel priceValue = new JLabel();
  private CaptionLabel hedgeItem = new CaptionLabel("");
  private CaptionLabel lifoItem = new CaptionLabel("LIFO");
  private CaptionLabel fifoItem = new CaptionLabel("FIFO");
  private CaptionLabel manualItem = new CaptionLabel("MANUAL");
  private JComboBox liquidMethodBox = new JComboBox();
  private JCheckBox partialLiqBox = new JCheckBox("Partial Liquidation");
  private JComboBox ocoRefBox = new JComboBox();
  private JTextField autoSetField = new JTextField();
  /**
   * alertField and lotField get identical bounds, so only one is made visible at a time; the alert
   * checkbox and loadOrder switch between them.
   */
  private DecimalSpinner alertField = new DecimalSpinner(1, 8);
  private DecimalSpinner lotField = new DecimalSpinner(1, 8);
  private AmountField amountFieldA = new AmountField(1, 8);
  private AmountField amountFieldB = new AmountField(1, 8);
  private JCheckBox useAlertBox = new JCheckBox("Use Alert");

  /**
   * limitRateField and stopRateField share one position as well; stopRateField stays hidden after
   * construction.
   */
  private DecimalSpinner limitRateField = new DecimalSpinner(1, 6);
  private NumericComboBox stopRateField = new NumericComboBox(1, 6);
  private AmountField trailField = new AmountField(0, 3);
  private JCheckBox trailBox = new JCheckBox();

  private JTextField spareField = new JTextField();
  private JTextField totalLotField = new JTextField("");
  private JTextField totalAmountField = new JTextField("");
  private CaptionLabel fridayItem = new CaptionLabel("Friday");
  private CaptionLabel cancelItem = new CaptionLabel("Cancel");
  private CaptionLabel dayEndItem = new CaptionLabel("Day End");
  private JComboBox goodTillBox = new JComboBox();
  private JPanel hiddenPanel = new JPanel(new com.briveren.fxtrader.common.ui.DialogLayout());
  /**
   * Alert, offset, sign and hint widgets for the take-profit and cut-loss rows; setRateRow sets
   * their values, editability and visibility.
   */
  private DecimalSpinner limitAlertField = new DecimalSpinner(1, 8);
  private DecimalSpinner stopAlertField = new DecimalSpinner(1, 8);
  private AmountField limitOffsetField = new AmountField(1, 8);
  private AmountField stopOffsetField = new AmountField(1, 8);
  private JCheckBox takeProfitBox = new JCheckBox("Take Profit");
  private JCheckBox cutLossBox = new JCheckBox("Cut Loss");

  private JLabel limitSignLabel = new JLabel("");
  private JLabel stopSignLabel = new JLabel("");
  private JTextField limitHintField = new JTextField("");
  private JTextField stopHintField = new JTextField("");

  private JButton submitButton = null;
  private JButton executeButton = null;
  private JButton closeButton = null;
  private JPanel fieldsPanel = new JPanel(new com.briveren.fxtrader.common.ui.DialogLayout());
  private JPanel tablePanel = new JPanel(new BorderLayout());
  private JPanel totalsPanel = new JPanel(new com.briveren.fxtrader.common.ui.DialogLayout());
  private JPanel mainPanel = new JPanel(new com.briveren.fxtrader.common.ui.DialogLayout());
  private JPanel footerPanel = new JPanel(new com.briveren.fxtrader.common.ui.DialogLayout());
  private JLabel contractLabel = new JLabel("Contract");
  private JLabel actionLabel = new JLabel("Action");
  private JLabel lotLabel = new JLabel("Lot");
  private JLabel priceLabel = new JLabel("Price");
  private JLabel goodTillLabel = new JLabel("Good Till");
  private JLabel liqRefLabel = new JLabel("Liq Ref");
  private JLabel totalLotLabel = new JLabel("Total Lot");
  private JLabel totalAmountLabel = new JLabel("Total Amount");
  private JLabel liquidationLabel = new JLabel("Liquidation");
  private JLabel ocoRefLabel = new JLabel("OCO Ref");
  private JLabel trailingStopLabel = new JLabel("Trailing Stop");
  private JTable accountTable;
  private DefaultTableModel tableModel = new DefaultTableModel();
  /**
   * KeyValueMessage objects built by the last Submit or Execute press; cleared on every load and
   * at the start of every press, so a press rejected by validation leaves it empty or holding only
   * the rows built before the failing one.
   */
  private Vector orders = new Vector();
  /**
   * Cleared by loadOrder so refreshRates repeats its one-time setup for the new order; set once
   * the first quote for the contract has been applied.
   */
  private boolean contractLoaded = false;
  /**
   * Derived in refreshRates from the order side and the quote's time field; chooses bid or ask as
   * currentRate and, together with limitOrder, the side on which an amended price must lie.
   */
  private boolean isBuy = true;
  /**
   * currentRate plus spreadOffset; an amended price must be strictly above it for a buy limit or
   * sell stop and strictly below it otherwise.
   */
  private double triggerRate = 0;
  /**
   * Bid when isBuy, otherwise ask, refreshed on every quote; sent as "refrate" with six decimals.
   */
  private double currentRate = 0;
  /**
   * Bounds for the trailing amount check, taken from the quote's bidIndex and askIndex; -1
   * disables the matching test.
   */
  private int minQty = -1;
  private int maxQty = -1;
  /**
   * "> " or "< " prefix for the trigger rate in amend mode; set only on the first quote of an
   * amend load.
   */
  private String rateSign = null;
  /**
   * Distance between currentRate and triggerRate, fixed on the first quote of a load; positive for
   * buy limit and sell stop, negative for the other two cases, and 0 in execute mode.
   */
  private double spreadOffset = 0;

  // localized strings
  private String editLimitTitle = "";
  private String editStopTitle = "";
  private String forPositionText = "";
  private String executeTitle = "";
  private String buyText = "Buy";
  private String sellText = "Sell";
  private String limitPriceText = "Price";
  private String stopPriceText = "Price";
  private String tickNote = "";
  private com.briveren.fxtrader.common.ui.TraderFrame owner = null;
  /**
   * CODE_1 is the second constructor argument of each message built on submit.
   */
  private final int CODE_1 = 1;
  private final int CODE_2 = 2;
  private final int CODE_3 = 3;
  private final int CODE_4 = 4;
  private final int CODE_5 = 5;
  private final int CODE_6 = 6;

  /**
   * Fixed dialog size; both extra heights in the constructor are 0, so the dialog opens at 390 by
   * 420.
   */
  private final int DIALOG_WIDTH = 390;
  private final int DIALOG_HEIGHT = 420;
  /**
   * Static, so setLotRules on any instance changes the rule for all of them; while both stay at 1
   * the percent check in the submit loop is skipped entirely.
   */
  public static int minPercent = 1, percentStep = 1;
  /**
   * Quote decimals kept for formatting the take-profit and cut-loss values in setRateRow.
   */
  private int decimals = 0;
  private int savedRow = -1;
  private int spareMode = 1;
  private double alertOffset = 0, amountBase = 0;

  /**
   * Builds every widget once with absolute bounds; the same dialog is reused for every order
   * through loadOrder and hide.
   */
  public OrderDealDialog(com.briveren.fxtrader.common.ui.TraderFrame owner) {
    super(owner, true);
    this.owner = owner;
    int extraHeight1 = 0;
    int extraHeight2 = 0;

    setResizable(false);
    setSize(DIALOG_WIDTH, DIALOG_HEIGHT + (extraHeight1 + extraHeight2));
    // Places the dialog near the screen centre only while it is still at the origin: on a 1920 by
    // 1080 screen the top-left corner lands at 810, 390.
    if (getLocation().getX() == 0 && getLocation().getY() == 0) {
      Dimension scrDimension = Toolkit.getDefaultToolkit().getScreenSize();
      setLocation(scrDimension.width / 2 - 150, scrDimension.height / 2 - 150);

    }

    // Closing the window hides it instead of disposing it, which goes through the overridden hide
    // and resets the form.
    setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    submitButton = new com.briveren.fxtrader.common.ui.GradientButton("Submit");
    executeButton = new com.briveren.fxtrader.common.ui.GradientButton("Execute");
    closeButton = new com.briveren.fxtrader.common.ui.GradientButton("Close");

    liquidMethodBox.setUI(new com.briveren.fxtrader.common.ui.ComboBoxArrowUI());
    ocoRefBox.setUI(new com.briveren.fxtrader.common.ui.ComboBoxArrowUI());
    goodTillBox.setUI(new com.briveren.fxtrader.common.ui.ComboBoxArrowUI());

    liquidationLabel.setVisible(true);
    liquidMethodBox.setVisible(true);

    liquidMethodBox.addItem(hedgeItem);
    liquidMethodBox.addItem(lifoItem);
    liquidMethodBox.addItem(fifoItem);

    goodTillBox.addItem(fridayItem);
    goodTillBox.addItem(cancelItem);
    goodTillBox.addItem(dayEndItem);

    // The blank first entry means no OCO reference; submit sends -1 while index 0 is selected.
    ocoRefBox.addItem("");
    double step = 0.1;
    // Twenty preset lots from 0.1 to 2.0 in steps of 0.1, formatted by formatLot; the box is made
    // editable for other values.
    for (int i=1; i<=20; i++) {
        stopRateField.addItem(com.briveren.fxtrader.common.util.NumberUtil.formatLot(step*i));
    }
    stopRateField.setEditable(true);
    // Column indexes used throughout: 0 row flag, 1 account, 2 lot, 3 amount, 4 OpenRef, 5
    // OpenRate, 6 OpenLot; columns 0, 3 and 5 are squeezed to zero width below, while 4 and 6 are
    // sized per order in loadOrder.
    tableModel.setDataVector(
        new String[][]{},
        new String[]{" ", "Account", "Lot", "Amount", "OpenRef","OpenRate","OpenLot"});
    // No cell is editable, so the checkbox editor on column 0 never opens and the row flags change
    // only through code.
    accountTable = new JTable(tableModel) {
      public boolean isCellEditable(int row, int column) {
        return false;
      }
    };
    // Copies the lot of the first selected row into both rate fields so the user edits that row's
    // value; skipping adjusting events avoids repeating this on every step of a drag selection.
    accountTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
          int[] sel = accountTable.getSelectedRows();
          if ((sel != null) & (sel.length > 0)) {
            String str = (String) tableModel.getValueAt(sel[0], 2);
            limitRateField.setTextValue(str);
            stopRateField.setSelectedItem(str);
          }
          sel = null;
        }
      }
    });
    accountTable.getTableHeader().setReorderingAllowed(false);
    accountTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    JScrollPane p = new JScrollPane(accountTable);
    p.getViewport().setBackground(Color.white);
    TableColumn hlColumn = accountTable.getColumnModel().getColumn(0);
    hlColumn.setCellEditor(new DefaultCellEditor(new JCheckBox()));
    hlColumn.setCellRenderer(new com.briveren.fxtrader.common.ui.CheckBoxCellRenderer());
    hlColumn.setMinWidth(0);
    hlColumn.setMaxWidth(0);
    hlColumn.setPreferredWidth(0);
    hlColumn = accountTable.getColumnModel().getColumn(5);
    hlColumn.setMinWidth(0);
    hlColumn.setMaxWidth(0);
    hlColumn.setPreferredWidth(0);
    hlColumn = accountTable.getColumnModel().getColumn(3);
    hlColumn.setMinWidth(0);
    hlColumn.setMaxWidth(0);
    hlColumn.setPreferredWidth(0);
    priceValue.setOpaque(false);
    submitButton.setMargin(new Insets(0, 0, 0, 0));
    executeButton.setMargin(new Insets(0, 0, 0, 0));
    closeButton.setMargin(new Insets(0, 0, 0, 0));

    // Rows sit 25 pixels apart starting at y 10; with p1 at 0 the liquidation row is at 135, OCO
    // at 160 and trailing stop at 185.
    int left = 0, top = 0;
    int extra1 = 0, extra2 = 0; // 추가단위
    int rowGap1 = 25, rowGap2 = 25; // 로우간격
    int p1=0;
    contractLabel.setBounds(10 + left, 10 + top, 80, 20);
    priceLabel.setBounds(10 + left, 35 + top, 80, 20);
    actionLabel.setBounds(10 + left, 60 + top, 80, 20);
    lotLabel.setBounds(10 + left, 85 + top, 80, 20);
    goodTillLabel.setBounds(10 + left, 110 + top, 80, 20);
    liquidationLabel.setBounds(10 + left, 135 +p1 + top, 110, 20);
    partialLiqBox.setBounds(10 + left, 135 +p1 + top, 300, 20);
    ocoRefLabel.setBounds(10 + left, 135 +p1 + rowGap1 + top, 100, 20);
    trailingStopLabel.setBounds(10 + left, 135 +p1 + rowGap1 + rowGap2 + top, 100, 20);

    contractField.setBounds(120 + left, 10 + top, 80, 20);
    lotField.setBounds(120 + left, 35 + top, 80, 20);
    alertField.setBounds(120 + left, 35 + top, 80, 20);
    priceValue.setBounds(210 + left, 35 + top, 80, 20);
    useAlertBox.setBounds(210 + left, 35 + top, 80, 20);
    sideField.setBounds(120 + left, 60 + top, 80, 20);
    limitRateField.setBounds(120 + left, 85 + top, 80, 20);
    stopRateField.setBounds(120 + left, 85 + top, 80, 20);
    goodTillBox.setBounds(120 + left, 110 + top, 130, 20);
    liquidMethodBox.setBounds(120 + left, 135 +p1 + top, 130, 20);
    ocoRefBox.setBounds(120 + left, 135 +p1 + rowGap1 + top, 80, 20);
    autoSetField.setBounds(120 + left, 135 +p1 + rowGap1 + top, 80, 20);
    trailField.setBounds(120 + left, 135 +p1 + rowGap1 + rowGap2 + top, 80, 20);
    trailBox.setBounds(205 + left, 135 +p1 + rowGap1 + rowGap2 + top, 20, 20);

    totalLotLabel.setBounds(10 + left, 5, 80, 20);
    totalAmountLabel.setBounds(10 + left, 5, 80, 20);
    totalLotField.setBounds(100 + left, 5, 120, 20);
    totalAmountField.setBounds(100 + left, 5, 120, 20);
    // Submit and Execute share one position; loadOrder makes exactly one of them visible.
    submitButton.setBounds(10 + left, 35, 80, 25);
    executeButton.setBounds(10 + left, 35, 80, 25);
    closeButton.setBounds(110 + left, 35, 80, 25);
    // Panels are stacked by hand: the fields panel is 145 + 25 + 25 = 195 high, the table panel
    // runs from 195 to 315 and the totals panel from 315 to 375.
    fieldsPanel.setBounds(0, 0, 385, 145 +p1 + rowGap1 + rowGap2 + top + extra1 + extra2);
    tablePanel.setBounds(10 + left, fieldsPanel.getHeight(), 365, 120);
    totalsPanel.setBounds(0, fieldsPanel.getHeight() + tablePanel.getHeight(), 385, 60);

    ocoRefLabel.setVisible(true);
    ocoRefBox.setVisible(true);
    trailingStopLabel.setVisible(false);
    trailField.setVisible(false);
    trailBox.setVisible(false);

    fieldsPanel.add(contractLabel);
    fieldsPanel.add(actionLabel);
    fieldsPanel.add(priceLabel);
    fieldsPanel.add(lotLabel);
    fieldsPanel.add(goodTillLabel);
    fieldsPanel.add(liqRefLabel);
    fieldsPanel.add(liquidationLabel);
    fieldsPanel.add(ocoRefLabel);
    fieldsPanel.add(trailingStopLabel);

    fieldsPanel.add(contractField);
    fieldsPanel.add(sideField);
    fieldsPanel.add(lotField);
    fieldsPanel.add(priceValue);
    fieldsPanel.add(alertField);
    fieldsPanel.add(useAlertBox);
    fieldsPanel.add(limitRateField);
    fieldsPanel.add(stopRateField);
    fieldsPanel.add(goodTillBox);
    fieldsPanel.add(spareField);
    fieldsPanel.add(liquidMethodBox);
    fieldsPanel.add(ocoRefBox);
    fieldsPanel.add(autoSetField);
    fieldsPanel.add(trailField);
    fieldsPanel.add(trailBox);
    tablePanel.add( p, BorderLayout.CENTER);
    totalsPanel.add(totalLotLabel);
    totalsPanel.add(totalAmountLabel);
    totalsPanel.add(totalLotField);
    totalsPanel.add(totalAmountField);
    totalsPanel.add(submitButton);
    totalsPanel.add(executeButton);
    totalsPanel.add(closeButton);
    mainPanel.add( fieldsPanel);
    mainPanel.add( tablePanel);
    mainPanel.add( totalsPanel);
    fieldsPanel.setOpaque(false);
    tablePanel.setOpaque(false);
    totalsPanel.setOpaque(false);
    mainPanel.setOpaque(false);
    partialLiqBox.setOpaque(false);

    getContentPane().setLayout( new BorderLayout());
    getContentPane().add( mainPanel, BorderLayout.CENTER);
    contractField.setEditable(false);
    sideField.setEditable(false);
    // Rate fields and both action buttons start disabled; loadOrder and the first quote in
    // refreshRates enable them.
    alertField.setEnabled(false);
    limitRateField.setEnabled(false);
    stopRateField.setEnabled(false);
    autoSetField.setEditable(false);
    totalLotField.setEditable(false);
    totalAmountField.setEditable(false);
    submitButton.setEnabled(false);
    executeButton.setEnabled(false);
    totalLotLabel.setVisible(true);
    totalLotField.setVisible(true);
    totalAmountLabel.setVisible(false);
    totalAmountField.setVisible(false);
    stopRateField.setVisible(false);
    // Edits in limitRateField reach applyLot through stateChanged; the buttons, the checkboxes and
    // the liquidation combo go to actionPerformed.
    limitRateField.addChangeListener(this);
    useAlertBox.addActionListener(this);
    partialLiqBox.addActionListener(this);
    submitButton.addActionListener(this);
    executeButton.addActionListener(this);
    closeButton.addActionListener( this);
    liquidMethodBox.addActionListener( this);
    lotField.addChangeListener(this);
    amountFieldB.setSelectOnFocus(true);
    limitOffsetField.setSelectOnFocus(true);
    stopOffsetField.setSelectOnFocus(true);
    setVisible(false);
  }

  /**
   * Fills the form for one order and shows the dialog; because the dialog is modal the call
   * returns only after it is hidden. order.side must not be null, since it is compared with "B"
   * directly.
   */
  public void loadOrder(com.briveren.fxtrader.common.util.DataRecord order, boolean isEdit) {
    // Resetting the per-load state first makes refreshRates treat the next quote as the first one
    // for this order.
    contractLoaded = false;
    editing = isEdit;
    orders.clear();
    orderNo = order.orderNo;
    // orderType 0 is a limit order; every other value is treated as a stop order.
    limitOrder = (order.orderType == 0);
    if (limitOrder) {
      priceLabel.setText(limitPriceText);
    } else {
      priceLabel.setText(stopPriceText);
    }
    if (editing) {
      submitButton.setVisible(true);
      executeButton.setVisible(false);
      goodTillBox.setEnabled(true);
      ocoRefBox.setEnabled(true);
    } else {
      submitButton.setVisible(false);
      executeButton.setVisible(true);
      goodTillBox.setEnabled(false);
      ocoRefBox.setEnabled(false);
    }
    positionRef = -1;

    contract = order.contract;
    side = order.side; // "B"(buy), "S"(sell)
    contractField.setText(com.briveren.fxtrader.common.util.NumberUtil.toDisplayText(contract));
    if (order.side.equals("B")) {
      sideField.setText("Buy");
    } else {
      sideField.setText("Sell");
    }
    // goodTill 0, 1 and 2 select Friday, Cancel and Day End; any other value falls back to the
    // first entry, Friday.
    if (order.goodTill >= 0 && order.goodTill <= 2) {
      if (order.goodTill == 0) { //Friday
        goodTillBox.setSelectedItem(fridayItem);
      } else if (order.goodTill == 1) { //Cancel
        goodTillBox.setSelectedItem(cancelItem);
      } else if (order.goodTill == 2) { //DayEnd
        goodTillBox.setSelectedItem(dayEndItem);
      }
    } else {
      goodTillBox.setSelectedIndex(0);
    }

    // Buttons stay disabled until refreshRates has seen a quote for the contract, so without one
    // the order cannot be submitted or executed.
    submitButton.setEnabled(false);
    executeButton.setEnabled(false);
    lotField.applyDecimals(order.decimals, true);
    alertField.applyDecimals(order.decimals, true);

    // The OCO list is rebuilt on each load: the blank entry, then the record's own ocoRef
    // (selected) when it is 0 or more, then in amend mode the owner's rows for this account and
    // contract.
    ocoRefBox.removeAllItems();
    ocoRefBox.addItem("");
    int comboIndex = -1;

    int ocoRef = order.ocoRef;
    if (ocoRef >= 0) {
      ocoRefBox.addItem(String.valueOf(ocoRef));
      ocoRefBox.setSelectedIndex(1);
    }
    if (editing) {
      useAlertBox.setVisible(false);
      useAlertBox.setSelected(false);
      lotField.setVisible(true);
      alertField.setVisible(false);
      lotField.setEnabled(true);
      // In amend mode lotField carries the order price, starting from the record's rate, and the
      // user edits it directly.
      lotField.setTextValue(String.valueOf(order.rate));
      // Rows that do not parse to a number of 0 or more are skipped, and so is this order's own
      // number, so an order is never offered as its own OCO partner.
      Vector ocos = owner.getRows(order.account, contract);
      if (ocos != null && ocos.size() > 0) {
        for (int i = 0; i < ocos.size(); i++) {
          int ordNo = com.briveren.fxtrader.common.util.NumberUtil.parseInt((String) ocos.elementAt(i), -1);
          if (ordNo >= 0 && ordNo != order.orderNo) { // 자신을 excepting
            ocoRefBox.addItem((String) ocos.elementAt(i));
          }
        }
      }
      ocos = null;
    } else {
      lotField.setEnabled(false);
      // In execute mode a positive alertRate swaps lotField for alertField and shows the alert
      // checkbox to switch back; with no alert rate the disabled lotField stays, filled by
      // refreshRates with the market rate.
      if (order.alertRate > 0) {
        useAlertBox.setVisible(true);
        useAlertBox.setSelected(true);
        lotField.setVisible(false);
        alertField.setVisible(true);
        alertField.setTextValue(String.valueOf(order.alertRate));
      } else {
        useAlertBox.setVisible(false);
        useAlertBox.setSelected(false);
        lotField.setVisible(true);
        alertField.setVisible(false);
      }
    }
    // Runs before the table is filled so the first-quote setup (side flag, offsets, contract size,
    // button state) is in place when the row and selection below are applied.
    refreshRates();

    // Always exactly one row, already flagged for submission, holding the account, the lot as
    // amount over lot size and the formatted amount; e.g. amount 250000 with lot size 100000 gives
    // a lot of 2.5.
    tableModel.setRowCount(1);
    tableModel.setValueAt(new Boolean(true), 0, 0);
    tableModel.setValueAt(order.account, 0, 1);
    amount = order.amount;
    openRate = new Double(order.amount/order.lotSize);
    tableModel.setValueAt(NumberUtil.formatDecimal(order.amount/order.lotSize), 0, 2);
    tableModel.setValueAt(NumberUtil.formatAmount(order.amount), 0, 3);

    // Selecting row 0 triggers the selection listener, which copies that row's lot into both rate
    // fields.
    if (tableModel.getRowCount() > 0) {
      accountTable.setRowSelectionInterval(0,0);
    }
    // Only liqMethod 3 with a non-null liqRef yields a position reference: "1234|5000," becomes
    // 1234, and when '|' is absent or first the whole string goes to parseInt with -1 as its
    // default argument.
    if (order .liqMethod == 3 && order .liqRef != null) {
      String id = order .liqRef;
      int k = id.indexOf( "|");
      if (k > 0) {
        id = id.substring( 0, k);
      }

      positionRef = com.briveren.fxtrader.common.util.NumberUtil.parseInt(id, -1);
      amountBase = order.amount;
      if (positionRef > 0) {
      }
    } else {
      positionRef = -1;
    }

    // Column 4 shows the position reference only when one exists; otherwise it is hidden.
    TableColumn hlColumn = accountTable.getColumnModel().getColumn(4); //OpenRef
    TableColumn hlColumn2;
    autoSetField.setVisible(false);
    int lotWidth = 0;

    // [P]osition RefNo
    if (positionRef >= 0) {
      liquidMethodBox.setEnabled(false);
      liquidMethodBox.addItem(manualItem);
      liquidMethodBox.setSelectedItem(manualItem);
      lotWidth = 60;

      tableModel.setValueAt(positionRef, 0, 4);
      hlColumn.setMinWidth(0);
      hlColumn.setMaxWidth(lotWidth);
      hlColumn.setPreferredWidth(lotWidth);
      ocoRefLabel.setVisible(false);
      ocoRefBox.setVisible(false);
    } else {
      liquidMethodBox.setEnabled(true);
      // [F]IFO, [L]IFO, [H]edge, [M]anual
      if (order.liqMethod == 1) { // LIFO
        liquidMethodBox.setSelectedItem(lifoItem);
      } else if (order.liqMethod == 2) { //FIFO
        liquidMethodBox.setSelectedItem(fifoItem);
      } else { //Hedge
        liquidMethodBox.setSelectedItem(hedgeItem);
      }

      hlColumn.setMinWidth(0);
      hlColumn.setMaxWidth(0);
      hlColumn.setPreferredWidth(0);
      ocoRefLabel.setVisible(true);
      ocoRefBox.setVisible(true);
    }

    // The OpenLot column is hidden for every order.
    lotWidth = 0;
    hlColumn2 = accountTable.getColumnModel().getColumn(6); // OpenLot
    hlColumn2.setMinWidth(0);
    hlColumn2.setMaxWidth(lotWidth);
    hlColumn2.setPreferredWidth(lotWidth);

    // Rates are editable only when amending an order not tied to a position; ticking partial
    // liquidation can enable them later.
    if (editing && positionRef < 0) {
      limitRateField.setEnabled(true);
      stopRateField.setEnabled(true);
    } else {
      limitRateField.setEnabled(false);
      stopRateField.setEnabled(false);
    }

    // updateTitle needs editing and positionRef as set above; show then blocks until hide is
    // called.
    hiddenPanel.setVisible(false);
    updateTitle();
    show();
  }

  /**
   * Clears per-order values and widgets so the reused dialog starts empty; it leaves orders
   * untouched for getOrders, while contractLoaded is reset by loadOrder instead.
   */
  private void resetForm() {
    contract = null;
    side = null;
    triggerRate = 0;
    currentRate = 0;
    rateSign = null;
    amount = 0;
    openRate = null;
    minQty = -1;
    maxQty = -1;
    decimals = 0;
    savedRow = -1;
    spareMode = 1;
    amountBase=0;
    tableModel.setRowCount( 0);

    contractField.setText("");
    priceValue.setText("");
    sideField.setText("");
    totalLotField.setText("");
    totalAmountField.setText("");
    limitRateField.setTextValue(com.briveren.fxtrader.common.util.NumberUtil.formatLot(0));
    stopRateField.setSelectedItem(com.briveren.fxtrader.common.util.NumberUtil.formatLot(0));
    goodTillBox.setSelectedIndex(0);
    // Rebuilding the combo removes the MANUAL item that a position-bound order added.
    liquidMethodBox.removeAllItems();
    liquidMethodBox.addItem(hedgeItem);
    liquidMethodBox.addItem(lifoItem);
    liquidMethodBox.addItem(fifoItem);
    liquidMethodBox.setSelectedIndex(0);
    trailField.setText("");
    trailBox.setSelected(false);
    trailField.setEditable( false);
    trailBox.setEnabled( false);
    trailingStopLabel.setVisible(false);
    trailField.setVisible(false);
    trailBox.setVisible(false);
    ocoRefBox.removeAllItems();
    ocoRefBox.addItem("");
    ocoRefBox.setSelectedIndex(0);
    submitButton.setEnabled(false);
    executeButton.setEnabled(false);
  }

  /**
   * Close, Submit, Execute, the window close box, dispose and setShown(false) all end here; the
   * form is reset before the dialog is hidden, and hiding releases the blocked show in loadOrder.
   */
  public void hide() {
    resetForm();
    super.hide();
  }

  public void dispose() {
    hide();
    super.dispose();
  }

  /**
   * Only hiding is supported; passing true does nothing.
   */
  public void setShown( boolean visible) {
    if (!visible) {
      hide();
    }
  }

  /**
   * For amended limit order 42 tied to position 1234 this builds editLimitTitle + " 42 " +
   * forPositionText + " : 1234"; the position part is added only for references above 0, and all
   * texts stay empty until applyLocale runs.
   */
  public void updateTitle() {
    String str = null;
    if (editing) { // 오더수정
      if (limitOrder) {
        str = editLimitTitle +" "+ String.valueOf( orderNo);
      } else {
        str = editStopTitle +" "+ String.valueOf( orderNo);
      }
      if (positionRef > 0) {
        str += " "+ forPositionText +" : "+ String.valueOf( positionRef);
      }
    } else { // 오더실행
      str = executeTitle +" "+ String.valueOf( orderNo);
      if (positionRef > 0) {
        str += " "+ forPositionText +" : "+ String.valueOf( positionRef);
      }
    }
    setTitle( str);
  }

  /**
   * Dispatches by event source; the submit branch validates, builds messages and hides, and every
   * failed check shows a message and returns with the dialog still open.
   */
  public void actionPerformed(ActionEvent e) {
    // A picked preset lot is written to the selected table rows.
    if (e.getSource() == stopRateField) {
      applyLot((String)stopRateField.getSelectedItem());
    } else if (e.getSource() == useAlertBox && !editing) {
      if (useAlertBox.isSelected()) {
        alertField.setVisible(true);
        lotField.setVisible(false);
      } else {
        alertField.setVisible(false);
        lotField.setVisible(true);
      }
    } else if (e.getSource() == partialLiqBox) {
      if (partialLiqBox.isSelected()) {
        limitRateField.setEnabled(true);
        stopRateField.setEnabled(true);
      } else {
        limitRateField.setEnabled(false);
        stopRateField.setEnabled(false);
        // Unchecking partial liquidation locks the rates again and restores the full open rate
        // computed in loadOrder.
        limitRateField.setValue(openRate);
      }
    } else if (e.getSource() == trailBox && !limitOrder) {
      if (trailBox.isSelected()) {
        trailField.setEditable(true);
      } else {
        trailField.setEditable(false);
        trailField.setText("");
      }
    } else if ((e.getSource() == submitButton) || (e.getSource() == executeButton)) {
      // Cleared before validation so a rejected press never leaves messages from an earlier press.
      orders.clear();
      String price = null;
      // Amend mode validates the typed price; execute mode skips all price checks and takes the
      // rate shown in the dialog.
      if (editing) {
        price = lotField.getFormattedValue();
        double rate = com.briveren.fxtrader.common.util.NumberUtil.parseDouble(price, 0.0);
        String msg = "";
        // Non-positive prices are rejected with message 615 under title 101.
        if (rate <= 0) {
          msg = com.briveren.fxtrader.common.util.MessageResolver.getMessageByType(locale, "615");
          JOptionPane.showMessageDialog( this, msg, com.briveren.fxtrader.common.util.MessageResolver.getMessageByType(locale, "101"), JOptionPane.OK_OPTION);
          return;
        }
        // 트레이딩 티켓을 지정해야 하는 상품에 대한 가격 체크 rule
        if (contract.equals("GOLD")) {
          int i = price.indexOf('.');
          int length = price.length();
          if (i >= 0 && (length - i - 1 == 2) && !(price.substring(length - 1).equals("0"))) {
            msg = com.briveren.fxtrader.common.util.MessageResolver.getMessageByType(locale, "615");
            JOptionPane.showMessageDialog( this, msg, com.briveren.fxtrader.common.util.MessageResolver.getMessageByType(locale, "101"), JOptionPane.OK_OPTION);
            return;
          }
        }

        // Buy limit and sell stop must be strictly above triggerRate, the other two cases strictly
        // below; with triggerRate 1.2004 a buy limit of 1.2004 fails and 1.2005 passes.
        if ((isBuy && limitOrder) || (!isBuy && !limitOrder)) {
          if (rate <= triggerRate) {
            msg = com.briveren.fxtrader.common.util.MessageResolver.getMessageByType(locale, "615");
            JOptionPane.showMessageDialog( this, msg, com.briveren.fxtrader.common.util.MessageResolver.getMessageByType(locale, "101"), JOptionPane.OK_OPTION);
            return;
          }
        } else {
          if (rate >= triggerRate) {
            msg = com.briveren.fxtrader.common.util.MessageResolver.getMessageByType(locale, "615");
            JOptionPane.showMessageDialog( this, msg, com.briveren.fxtrader.common.util.MessageResolver.getMessageByType(locale, "101"), JOptionPane.OK_OPTION);
            return;
          }
        }
        if (!limitOrder) {
          if (trailBox .isSelected()) {
            // The trailing amount must be a positive whole number between maxQty and minQty: with
            // minQty 50 and maxQty 5, 30 passes while 60 and 3 fail, and a bound of -1 skips its
            // test.
            int t = com.briveren.fxtrader.common.util.NumberUtil.parseInt(trailField.getText(), -1);
            if (t <= 0 || (minQty >= 0 && minQty < t) || (maxQty >= 0 && maxQty > t)) {
              msg = com.briveren.fxtrader.common.util.MessageResolver.getMessageByType(locale, "930");
              JOptionPane.showMessageDialog( this, msg, com.briveren.fxtrader.common.util.MessageResolver.getMessageByType(locale, "101"), JOptionPane.OK_OPTION);
              return;
            }
          }
        }
      } else {
        // With the alert checkbox ticked the alert rate is sent as price; otherwise the rate that
        // refreshRates wrote into the disabled lotField.
        if (useAlertBox .isSelected()) {
          price = alertField .getFormattedValue();
        } else {
          price = lotField .getFormattedValue();
        }
      }

      // One message per row whose column 0 flag is true; the amount comes from column 3 with
      // commas stripped and must be positive, else message 616 is shown.
      for (int i = 0; i < tableModel.getRowCount(); i++) {
        if (((Boolean) tableModel.getValueAt(i, 0)).booleanValue()) {
          String acc = (String) tableModel.getValueAt(i, 1);
          // This local amount shadows the field and is the value sent as "amount" and inside
          // liqref.
          String amount = ((String)(tableModel.getValueAt(i, 3))).replaceAll(",", "");
          double tmpLot = com.briveren.fxtrader.common.util.NumberUtil.parseDouble(amount, 0.0);
          if (tmpLot <= 0) {
            JOptionPane.showMessageDialog( this, com.briveren.fxtrader.common.util.MessageResolver.getMessageByType(locale, "616"), com.briveren.fxtrader.common.util.MessageResolver.getMessageByType(locale, "101"), JOptionPane.OK_OPTION);
            return;
          }

          // amount must be at least minPercent of the contract size and a multiple of percentStep
          if (minPercent > 1 || percentStep > 1) {
            if ((contractSize) > 0) {
              double percent = com.briveren.fxtrader.common.util.NumberUtil.round( (tmpLot/contractSize)*100, 0, 0);
              if ((percent < minPercent) || (percent % percentStep != 0)) {
                JOptionPane.showMessageDialog( this, com.briveren .fxtrader.common.util.MessageResolver .getMessageByType( locale, "616"), com.briveren .fxtrader.common.util.MessageResolver.getMessageByType(locale, "101"), JOptionPane.OK_OPTION);
                return;
              }
            } else {
              JOptionPane.showMessageDialog( this, com.briveren .fxtrader.common.util.MessageResolver .getMessageByType( locale, "616"), com.briveren .fxtrader.common.util.MessageResolver.getMessageByType(locale, "101"), JOptionPane.OK_OPTION);
              return;
            }
          }

          String gc = String.valueOf(orderNo);
          String ac = acc;
          String contract1 = contract;
          String rate0 = price;
          String amt1 = amount;
          String side1 = side;
          String refNo = String.valueOf(positionRef);

          // Each message carries the shared order fields for one account; every value is added as
          // a string.
          KeyValueMessage msg2 = new KeyValueMessage( 4, CODE_1);
          msg2 .addField( "orderno", gc); //Order No
          msg2 .addField( "gc", ""); //Family Account
          msg2 .addField( "ac", ac); //Account
          msg2 .addField( "price", rate0); //Price
          msg2 .addField( "contract", contract1); // Contract
          msg2 .addField( "amount", amt1); // Lot
          msg2 .addField( "price", rate0); //Price
          msg2 .addField( "b/s", side1); // Buy or Sell
          msg2 .addField( "cs", com.briveren.fxtrader.common.util.NumberUtil.format(contractSize, 0, 0));
          // Amend sends "amend"; execute sends "execute" plus an empty autogen field.
          if (editing)
            msg2 .addField( "order", "amend");
          else {
            msg2 .addField( "order", "execute");
            msg2 .addField( "autogen", ""); // Order Reference
          }
          if (limitOrder)
            msg2 .addField( "otype", "0");
          else
            msg2 .addField( "otype", "1");
          // Good-till is chosen by identity of the selected label: Day End sends 2, Cancel 1 and
          // anything else 0.
          JLabel civ = (JLabel) goodTillBox.getSelectedItem();
          if (civ == dayEndItem)
            msg2 .addField( "goodtil", "2");
          else if (civ == cancelItem)
            msg2 .addField( "goodtil", "1");
          else
            msg2 .addField( "goodtil", "0"); // Friday
          msg2 .addField( "gtdate", "");
          msg2 .addField( "gttime", "");

          // Without a position reference, Hedge at index 0 and any other item send -1, LIFO 1 and
          // FIFO 2; with one, liqmethod is 3 and liqref is "ref|amount," such as "1234|100000,".
          if (refNo.equals("-1")) {
            if (liquidMethodBox.getSelectedIndex() > 0) {
              if (lifoItem == (JLabel) liquidMethodBox.getSelectedItem())
                msg2 .addField( "liqmethod", "1");
              else if (fifoItem == (JLabel) liquidMethodBox.getSelectedItem())
                msg2 .addField( "liqmethod", "2");
              else
                msg2 .addField( "liqmethod", "-1");
            } else {
                msg2 .addField( "liqmethod", "-1");
            }
            msg2 .addField( "liqref", "");
          } else {
            String liqRef = refNo + "|" + amount + ",";
            msg2 .addField( "liqmethod", "3");
            msg2 .addField( "liqref", liqRef);
          }
          msg2 .addField( "comment", ""); // Comment
          // The blank OCO entry at index 0 is sent as -1.
          if (ocoRefBox .getSelectedIndex() > 0) {
            msg2 .addField( "ocoref", (String)ocoRefBox .getSelectedItem());
          } else {
            msg2 .addField( "ocoref", "-1");
          }
          msg2 .addField( "liqrate", "-1"); //불사용;
          // Trail is the raw field text when the trailing box is ticked, otherwise -1.
          if (trailBox .isSelected()) {
            msg2 .addField( "trail", trailField .getText()); //Trailing Amount
          } else {
            msg2 .addField( "trail", "-1"); //Trailing Amount
          }
          msg2 .addField( "refrate", com.briveren.fxtrader.common.util.NumberUtil.format(currentRate, 6, 6));

          orders.add(msg2);
          msg2 = null;
        } // end of if account result
      } // end of for
      // Hides only after every flagged row has been built; the caller then reads the messages
      // through getOrders.
      hide();
    } else if (e.getSource() == closeButton) {
      hide();
    } else if (e.getSource() == takeProfitBox) {
      setRateRow(true, takeProfitBox.isSelected());
    } else if (e.getSource() == cutLossBox) {
      setRateRow(false, cutLossBox.isSelected());
    } else if (e.getSource() == liquidMethodBox) {
    }
  }

  /**
   * Shows or clears the take-profit (limitFlag true) or cut-loss row around the price in lotField;
   * the local baseRate shadows the field. For a buy at 1.2000 with spreadOffset 0.0004 and 4
   * decimals the limit sign reads "< 1.1996" and the stop sign "> 1.2004", and sells mirror this.
   * Math.abs makes the direction depend only on isBuy, not on the sign refreshRates gave
   * spreadOffset; the alert field uses alertOffset the same way, and the row is visible only in
   * amend mode.
   */
  public void setRateRow(boolean limitFlag, boolean visible) {
    double alertRate = 0;
    double baseRate = com.briveren.fxtrader.common.util.NumberUtil.parseDouble(lotField.getFormattedValue(), 0.0);
    if (visible) {
      if (limitFlag) {
        limitAlertField.setEnabled(true);
        limitOffsetField.setEditable(true);

        if (isBuy) {
          limitSignLabel.setText("< "+com.briveren.fxtrader.common.util.NumberUtil.format(baseRate-Math.abs(spreadOffset), decimals, decimals));
          limitAlertField.setTextValue(com.briveren.fxtrader.common.util.NumberUtil.format(baseRate-Math.abs(alertOffset), decimals, decimals));
        } else {
          limitSignLabel.setText("> "+com.briveren.fxtrader.common.util.NumberUtil.format(baseRate+Math.abs(spreadOffset), decimals, decimals));
          limitAlertField.setTextValue(com.briveren.fxtrader.common.util.NumberUtil.format(baseRate+Math.abs(alertOffset), decimals, decimals));
        }

        if (editing) {
          limitAlertField.setVisible(true);
          limitOffsetField.setVisible(true);
          limitSignLabel.setVisible(true);
        } else {
          limitAlertField.setVisible(false);
          limitOffsetField.setVisible(false);
          limitSignLabel.setVisible(false);
        }
      } else {
        stopAlertField.setEnabled(true);
        stopOffsetField.setEditable(true);

        if (isBuy) {
          stopSignLabel.setText("> "+com.briveren.fxtrader.common.util.NumberUtil.format(baseRate+Math.abs(spreadOffset), decimals, decimals));
          stopAlertField.setTextValue(com.briveren.fxtrader.common.util.NumberUtil.format(baseRate+Math.abs(alertOffset), decimals, decimals));
        } else {
          stopSignLabel.setText("< "+com.briveren.fxtrader.common.util.NumberUtil.format(baseRate-Math.abs(spreadOffset), decimals, decimals));
          stopAlertField.setTextValue(com.briveren.fxtrader.common.util.NumberUtil.format(baseRate-Math.abs(alertOffset), decimals, decimals));
        }

        if (editing) {
          stopAlertField.setVisible(true);
          stopOffsetField.setVisible(true);
          stopSignLabel.setVisible(true);
        } else {
          stopAlertField.setVisible(false);
          stopOffsetField.setVisible(false);
          stopSignLabel.setVisible(false);
        }
      }
    } else {
      // Unticked: the alert value resets to "0", the offset is cleared and the sign hidden, while
      // the fields stay visible in amend mode.
      if (limitFlag) {
        limitAlertField.setEnabled(false);
        limitAlertField.setTextValue("0");
        limitOffsetField.setEditable(false);
        limitOffsetField.setText("");
        limitSignLabel.setVisible(false);
        if (editing) {
          limitAlertField.setVisible(true);
          limitOffsetField.setVisible(true);
        } else {
          limitAlertField.setVisible(false);
          limitOffsetField.setVisible(false);
        }
      } else {
        stopAlertField.setEnabled(false);
        stopAlertField.setTextValue("0");
        stopOffsetField.setEditable(false);
        stopOffsetField.setText("");
        stopSignLabel.setVisible(false);
        if (editing) {
          stopAlertField.setVisible(true);
          stopOffsetField.setVisible(true);
        } else {
          stopAlertField.setVisible(false);
          stopOffsetField.setVisible(false);
        }
      }
    }
  }

  /**
   * Returns the live vector rather than a copy; the next loadOrder or button press clears it, so
   * it should be read right after the dialog closes.
   */
  public Vector getOrders() {
    return orders;
  }

  /**
   * Only changes to limitRateField have an effect; they recompute the selected rows through
   * applyLot.
   */
  public void stateChanged( javax.swing.event.ChangeEvent ev)
  {
    if (ev .getSource() == limitRateField) {
      applyLot((String)limitRateField.getFormattedValue());
    } else if (ev .getSource() == lotField) {
    }
  }

  /**
   * Writes lot ev and amount ev times contractSize into every selected row, then totals all rows
   * using the new values for selected rows and the cell text for the rest. With contractSize
   * 100000, ev "0.5" on a selected row and an unselected row holding lot 1.0 and amount 100000,
   * the totals become 1.5 and 150000.
   */
  public void applyLot( String ev) {
    double closeRate = com.briveren.fxtrader.common.util.NumberUtil.parseDouble(ev, 0.0);
    double lotValue = closeRate*contractSize;
    String value = NumberUtil.formatAmount(lotValue);
    double totlot = 0, totamt = 0;

    for (int i=0; i < tableModel.getRowCount(); i++) {
      if (accountTable.isRowSelected( i)) {
        tableModel.setValueAt( ev, i, 2);
        tableModel.setValueAt( value, i, 3);
        totamt += lotValue;
        totlot += closeRate;
      } else {
        totamt += com.briveren .fxtrader.common.util.NumberUtil .parseDouble((String)tableModel .getValueAt( i, 3), 0.0);
        totlot += com.briveren .fxtrader.common.util.NumberUtil .parseDouble((String)tableModel .getValueAt( i, 2), 0.0);
      }
    }
    totalAmountField .setText( NumberUtil .formatAmount(totamt));
    totalLotField .setText( com.briveren .fxtrader.common.util.NumberUtil .formatLot(totlot));
  }

  /**
   * Consumes F4 pressed with exactly one of Ctrl or Alt and without Shift; Ctrl+Alt+F4 and any
   * Shift combination pass through.
   */
  public void keyPressed( KeyEvent e) {
    if (((e .isControlDown() && !e .isAltDown()) || (!e .isControlDown() && e .isAltDown())) && !e .isShiftDown()) {
      if (e .getKeyCode() == KeyEvent .VK_F4) {
        e .consume();
      }
    }
  }

  public void keyReleased(KeyEvent e) {
    if (e.getSource() == limitRateField) {
    }
  }

  public void keyTyped(KeyEvent e) {
  }

/**
    시세변동을 처리합니다.
    @param map 변경되는 시세
*/
  public void onMap( LinkedHashMap map)
  {
    // A null map keeps the previous quotes.
    if (map == null) {
      return;
    }
    if (contracts != null)
      contracts = null;
    // The map is kept by reference and read on later refreshes; only a visible dialog refreshes at
    // once, since loadOrder calls refreshRates itself before showing.
    contracts = map;

    if (isVisible())
      refreshRates();
  }

/**
    현재 컨트랙의 시세를 UI에 반영합니다.
*/
  public void refreshRates()
  {
    if (contracts == null)
      return;

    // Nothing happens until both a quote map and a contract are present and the map holds a quote
    // for that contract.
    if (contract != null)
    {
      Quote quote = (Quote) contracts .get(contract);

      if (quote != null) {
        // One-time setup per load: side flag, offsets, contract limits and button state; later
        // quotes only update the rates.
        if (!contractLoaded) {
          // Buy when side "B" meets quote time "1" or side "S" meets time "0"; every other pairing
          // counts as sell.
          isBuy = (side.equals("B") && quote.time.equals("1")) || (side.equals("S") && quote.time.equals("0"));
          spreadOffset = 0;
          decimals = quote.decimals;
          // Offsets apply only in amend mode: volume 3, priority level 2 and 4 decimals give
          // spreadOffset (3 + 2 - 1) x 0.0001 = 0.0004; a negative volume leaves both offsets at
          // 0.
          if (editing) {
            double decimalOffset = 0;
            if (quote .volume >= 0) {
              decimalOffset = Math.abs((quote .volume+owner .getPriorityLevel()) *Math.pow(10, -quote .decimals));
              spreadOffset = Math.abs((quote .volume+owner .getPriorityLevel()-1) *Math.pow(10, -quote .decimals));
            } else {
              decimalOffset = 0;
              spreadOffset = 0;
            }
            // Buy limit and sell stop keep the offset positive and show "> "; the other cases
            // negate it and show "< ", so their trigger sits below the market.
            if ((isBuy && limitOrder) || (!isBuy && !limitOrder)) {
              rateSign = "> ";
            } else {
              rateSign = "< ";
              spreadOffset = -spreadOffset;
              decimalOffset = -decimalOffset;
            }
          }

          tickNote = com.briveren.fxtrader.common.util.NumberUtil.toDisplayText(quote.comment + "~");
          // minQty and maxQty bound the trailing amount and contractSize drives lot-to-amount
          // conversion and the percent rule.
          minQty = quote.bidIndex;
          maxQty = quote.askIndex;
          contractSize = com .briveren .fxtrader.common.util.NumberUtil.parseDouble(quote.code, 0.0);

          // Replaces the literal Buy or Sell set in loadOrder with the localized text.
          updateSideLabel();
          contractLoaded = true;
          if (editing) {
            submitButton.setEnabled(true);
          } else {
            executeButton.setEnabled(true);
          }
        }
        // Both sides add spreadOffset: amending a buy limit with isBuy true, bid 1.2000 and offset
        // 0.0004 gives "> 1.2004", while a sell limit with isBuy false, ask 1.2003 and offset
        // -0.0004 gives "< 1.1999".
        if (isBuy) {
          currentRate = com .briveren .fxtrader.common.util.NumberUtil .parseDouble(quote.bid, 0.0);
          triggerRate = currentRate+spreadOffset;
        } else {
          currentRate = com.briveren .fxtrader.common.util.NumberUtil .parseDouble(quote.ask, 0.0);
          triggerRate = currentRate+spreadOffset;
        }

        // Execute mode has spreadOffset 0, so lotField shows the live bid or ask on every quote.
        if (editing) {
          priceValue.setText(rateSign+com.briveren.fxtrader.common.util.NumberUtil.format(triggerRate, quote.decimals, quote.decimals));
        } else {
          lotField.setTextValue(com.briveren.fxtrader.common.util.NumberUtil.format(triggerRate, quote.decimals, quote.decimals));
        }
      }

      quote = null;
    }
  }

/**
    Side 라벨을 재설정합니다.
*/
  public void updateSideLabel() {
    // Uses the localized texts set by applyLocale; does nothing before an order is loaded.
    if (side != null)
    {
      if (side.equals("B"))
        sideField .setText(buyText);
      else
        sideField .setText(sellText);
    }
  }
  /**
   * Loads the "OrderDealDialog" bundle for the locale and applies texts and fonts: labels get the
   * plain variant of f, value widgets f itself and three amount fields a fixed bold 12-point
   * Dialog font. Strings kept in fields (titles, Buy and Sell, price labels) take effect only at
   * the next updateTitle, loadOrder or updateSideLabel.
   */
  public void applyLocale(int localeId, java.awt.Font f) {
    locale = localeId;
    java.util.ResourceBundle res = java.util.ResourceBundle.getBundle("OrderDealDialog", com.briveren.fxtrader.common.util.NumberUtil.getLocale(locale));
    if (res != null) {
      java.awt.Font nf = f.deriveFont( java.awt.Font.PLAIN);
      contractLabel .setFont(nf);
      actionLabel .setFont(nf);
      lotLabel .setFont(nf);
      priceLabel .setFont(nf);
      goodTillLabel .setFont(nf);
      liqRefLabel .setFont(nf);
      totalLotLabel .setFont(nf);
      totalAmountLabel .setFont(nf);
      liquidationLabel .setFont(nf);
      ocoRefLabel .setFont(nf);
      trailingStopLabel .setFont(nf);
      takeProfitBox .setFont(nf);
      cutLossBox .setFont(nf);

      sideField .setFont(f);
      liquidMethodBox .setFont(f);
      goodTillBox .setFont(f);
      autoSetField .setFont(f);
      limitHintField .setFont(f);
      stopHintField.setFont( f);
      submitButton .setFont(f);
      executeButton .setFont(f);
      closeButton .setFont(f);

      nf = new java.awt.Font("Dialog", java.awt.Font.BOLD, 12);
      amountFieldB .setFont(nf);
      limitOffsetField .setFont(nf);
      stopOffsetField .setFont(nf);

      contractLabel .setText( com.briveren.fxtrader.common.util.NumberUtil.getString(res, "Contract"));
      actionLabel .setText( com.briveren.fxtrader.common.util.NumberUtil.getString(res, "Action"));
      lotLabel .setText( com.briveren.fxtrader.common.util.NumberUtil.getString(res, "Lot"));
      goodTillLabel .setText( com.briveren.fxtrader.common.util.NumberUtil.getString(res, "GT"));
      liqRefLabel .setText( com.briveren.fxtrader.common.util.NumberUtil.getString(res, "LiqRef"));
      totalAmountLabel .setText( com.briveren.fxtrader.common.util.NumberUtil.getString(res, "TotalAmount"));
      totalLotLabel .setText( com.briveren.fxtrader.common.util.NumberUtil.getString(res, "TotalLot"));
      liquidationLabel .setText( com.briveren.fxtrader.common.util.NumberUtil.getString(res, "Liq.Method"));
      ocoRefLabel .setText( com.briveren.fxtrader.common.util.NumberUtil.getString(res, "OCORef"));
      trailingStopLabel .setText( com.briveren.fxtrader.common.util.NumberUtil.getString(res, "TrailingStop"));
      hedgeItem .setText( com.briveren.fxtrader.common.util.NumberUtil.getString(res, "Hedge"));
      lifoItem .setText( com.briveren.fxtrader.common.util.NumberUtil.getString(res, "LIFO"));
      fifoItem .setText( com.briveren.fxtrader.common.util.NumberUtil.getString(res, "FIFO"));
      manualItem .setText( com.briveren.fxtrader.common.util.NumberUtil.getString(res, "MANUAL"));
      fridayItem .setText( com.briveren.fxtrader.common.util.NumberUtil.getString(res, "Friday"));
      cancelItem .setText( com.briveren.fxtrader.common.util.NumberUtil.getString(res, "GTC"));
      dayEndItem .setText( com.briveren.fxtrader.common.util.NumberUtil.getString(res, "DayEnd"));
      autoSetField .setText( com.briveren.fxtrader.common.util.NumberUtil.getString(res, "AutoSet"));
      takeProfitBox .setText( com.briveren.fxtrader.common.util.NumberUtil.getString(res, "LimitOnOrder"));
      cutLossBox .setText( com.briveren.fxtrader.common.util.NumberUtil.getString(res, "StopOnOrder"));

      buyText = com.briveren.fxtrader.common.util.NumberUtil.getString(res, "Buy");
      sellText = com.briveren.fxtrader.common.util.NumberUtil.getString(res, "Sell");
      limitPriceText = com.briveren.fxtrader.common.util.NumberUtil.getString(res, "RequestLimitPrice");
      stopPriceText = com.briveren.fxtrader.common.util.NumberUtil.getString(res, "RequestStopPrice");
      submitButton .setText(com.briveren.fxtrader.common.util.NumberUtil.getString(res, "SubmitButton"));// Submit
      executeButton .setText(com.briveren.fxtrader.common.util.NumberUtil.getString(res, "ExecuteButton")); // submit order
      closeButton .setText( com.briveren.fxtrader.common.util.NumberUtil.getString(res, "CloseButton"));
      editLimitTitle = com.briveren.fxtrader.common.util.NumberUtil.getString(res, "EditLimitOrderTitle");
      editStopTitle = com.briveren.fxtrader.common.util.NumberUtil.getString(res, "EditStopOrderTitle");
      forPositionText = com.briveren.fxtrader.common.util.NumberUtil.getString(res, "ForPosition");
      executeTitle = com.briveren.fxtrader.common.util.NumberUtil.getString(res, "ExecuteOrderTitle");

      String str1 = com.briveren .fxtrader.common.util.NumberUtil .getString( res, "Acc");
      String str2 = com.briveren .fxtrader.common.util.NumberUtil .getString( res, "Lot");
      String str3 = com.briveren .fxtrader.common.util.NumberUtil .getString( res, "Amount");
      String str4 = com.briveren .fxtrader.common.util.NumberUtil .getString( res, "OpenRef");
      com.briveren .fxtrader.common.util.NumberUtil .getString( res, "OpenRate");
      String str6 = com.briveren .fxtrader.common.util.NumberUtil .getString( res, "OpenLot");

      // Headers of columns 0 and 5 keep the values set in the constructor.
      accountTable .getColumnModel() .getColumn( 1) .setHeaderValue( str1);
      accountTable .getColumnModel() .getColumn( 2) .setHeaderValue( str2);
      accountTable .getColumnModel() .getColumn( 3) .setHeaderValue( str3);
      accountTable .getColumnModel() .getColumn( 4) .setHeaderValue( str4);
      accountTable .getColumnModel() .getColumn( 6) .setHeaderValue( str6);

      // Re-labels the side of an already loaded order in the new language.
      if (contract != null)
        updateSideLabel();
    }

    res = null;
  }

  /**
   * To set minimum and step percentage
   * @param minPrcn int
   * @param prcnStep int
   */
  public void setLotRules(int minPrcn, int prcnStep){
    // The step is stored as given and the minimum raised to at least the step: (5, 10) gives
    // minimum 10 and step 10, while (20, 5) keeps 20 and 5; both values are static, so every
    // dialog shares the rule.
    percentStep = prcnStep;
    if(minPrcn<prcnStep )
      minPercent = percentStep;
    else
      minPercent = minPrcn;
  }
}
