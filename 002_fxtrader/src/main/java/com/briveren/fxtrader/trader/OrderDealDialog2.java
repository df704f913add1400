/*
 * Modal dialog that turns a contract, a side and a list of accounts into order messages, either to
 * add to a position or to liquidate open deals. showDeal or showLiquidation sets the mode, fills a
 * table with one row per account or open deal, and then shows the dialog, which blocks its caller
 * because it is modal. Lot size and the live price come from the contract map delivered through
 * onMap and read by loadContractDetails. Lot edits flow through applyLot and updateTotals. Add
 * checks each checked row and builds one KeyValueMessage per account into orderMessages, which the
 * caller reads with getOrderMessages after the dialog hides, and hide always stops the price hold
 * and resets the form for the next showing.
 */
package com.briveren.fxtrader.trader;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.ui.CaptionLabel;
import com.briveren.fxtrader.common.ui.CheckBoxCellRenderer;
import com.briveren.fxtrader.common.ui.ComboBoxArrowUI;
import com.briveren.fxtrader.common.ui.DecimalSpinner;
import com.briveren.fxtrader.common.ui.DialogLayout;
import com.briveren.fxtrader.common.ui.GradientButton;
import com.briveren.fxtrader.common.ui.NumericComboBox;
import com.briveren.fxtrader.common.ui.TraderFrame;
import com.briveren.fxtrader.common.util.MapListener;
import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.PositionSummary;
import com.briveren.fxtrader.common.util.Quote;
import com.briveren.fxtrader.common.util.UiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;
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
import javax.swing.Timer;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * The dialog is its own listener: one actionPerformed serves the method combo, the buttons and the
 * hold timer by comparing event sources, and stateChanged serves the lot spinner and the checkbox
 * editor.
 */
class OrderDealDialog2 extends JDialog implements ActionListener, KeyListener, ChangeListener,
                                                   MapListener {
  /**
   * Passed to MessageResolver for error texts and, through NumberUtil.getLocale, used to pick the
   * resource bundle locale.
   */
  private int languageId = 0;
  /**
   * Latest map from onMap, keyed by contract with Quote values; it is null until the first
   * non-null map arrives, and loadContractDetails does nothing while it is null.
   */
  private LinkedHashMap orders = null;
  private Color whiteColor = Color.white;
  private Color lightGrayColor = Color.lightGray;

  // parameters
  protected String singleRef = null;
  protected String contract = null;
  protected String side = null;
  /**
   * Dealing price and its companion enPrice, taken from the bid or ask side of the quote by
   * loadContractDetails and copied into each order message on Add.
   */
  protected String price = null;
  protected String enPrice = null;
  /**
   * Set by showDeal to amount / lotSize, which is the lot written into each row.
   */
  protected Double averageRate = null;
  /**
   * In showDeal, the single amount given to every row; on Add it is the upper limit for orders
   * tied to dealNumber.
   */
  protected double totalAmount = 0.0D;
  /**
   * PositionSummary entries for singleRef, used to fill one row per open deal when manual
   * liquidation is chosen.
   */
  protected Vector openDeals = null;
  protected double minimumAmount = 0.0D;
  /**
   * Units per lot parsed from the quote. It stays 0 until a quote for the contract is read, and
   * while it is 0 every lot and amount conversion gives 0.
   */
  protected double lotSize = 0.0D;
  /**
   * -1 means add mode in showDeal; any other value is the deal being liquidated and appears in the
   * title.
   */
  protected int dealNumber = -1;

  // dialog components
  private JTextField contractField = new JTextField();
  private JTextField actionField = new JTextField();
  private JTextField priceField = new JTextField();
  /**
   * Visible lot editor; its change events drive applyLot for the highlighted rows.
   */
  private DecimalSpinner lotField = new DecimalSpinner(1, 6);
  /**
   * Preset lot choices, kept hidden at the same bounds as lotField.
   */
  private NumericComboBox liquidateLotCombo = new NumericComboBox(1, 6);
  private DecimalSpinner liquidateLotInput = new DecimalSpinner(1, 6);
  private NumericComboBox liquidateAmountCombo = new NumericComboBox(1, 6);
  private JTextField totalLotField = new JTextField("");
  private JTextField totalAmountField = new JTextField("");

  private CaptionLabel hedgeItem = new CaptionLabel("");
  private CaptionLabel lifoItem = new CaptionLabel("LIFO");
  private CaptionLabel fifoItem = new CaptionLabel("FIFO");
  private CaptionLabel manualItem = new CaptionLabel("MANUAL");
  private JComboBox liquidationMethodCombo = new JComboBox();

  private JButton addButton = null;
  private JButton closeButton = null;

  private JPanel headerPanel = new JPanel(new DialogLayout());
  private JPanel lotPanel = new JPanel(new DialogLayout());
  private JPanel tablePanel = new JPanel(new BorderLayout());
  private JPanel totalPanel = new JPanel(new DialogLayout());
  private JPanel mainPanel = new JPanel(new DialogLayout());
  private JPanel footerPanel = new JPanel(new DialogLayout());

  private JLabel summaryLabel = new JLabel("");
  private JLabel contractLabel = new JLabel("Contract");
  private JLabel actionLabel = new JLabel("Action");
  private JLabel lotLabel = new JLabel("Lot");
  private JLabel liquidateLotLabel = new JLabel("Liquidate Lot");
  private JLabel priceLabel = new JLabel("Price");
  private JLabel liquidationLabel = new JLabel("Liquidation");
  private JLabel totalLotLabel = new JLabel("Total Lot");
  private JLabel totalAmountLabel = new JLabel("Total Amount");
  private JLabel countdownLabel = new JLabel("");

  private JButton holdButton = new JButton("Hold");

  /**
   * Each 1000 ms timer tick subtracts tickSeconds from holdCounter and shows holdCounter /
   * tickSeconds, so 15 is shown as 3, 2, 1, 0 and the hold ends after three ticks.
   */
  private int tickSeconds = 5;
  private int holdDuration = 3 * tickSeconds;
  private int holdCounter = holdDuration;
  private Timer holdTimer = null;
  private JTable dealTable;
  /**
   * Columns are 0 include checkbox, 1 account, 2 lot, 3 amount, 4 open reference, 5 open rate and
   * 6 open lot; the code addresses them by these indexes.
   */
  private DefaultTableModel tableModel = new DefaultTableModel();

  /**
   * True only from showLiquidation until the next showDeal; it keeps lot edits from applying and
   * makes Add take each row's reference from column 4.
   */
  private boolean multipleLiquidation = false;
  /**
   * False whenever a deal or a set of positions is being liquidated; it controls the title, the
   * column widths and the method combo handling.
   */
  private boolean addMode = true;

  /**
   * Built on Add with one message per distinct account. hide does not clear it, so callers read it
   * through getOrderMessages after the modal show returns; Close empties it first.
   */
  private Vector orderMessages = new Vector();
  /**
   * Maps an account to its index in orderMessages so that a second checked row for the same
   * account merges into the existing message.
   */
  private LinkedHashMap accountIndex = new LinkedHashMap();

  /**
   * Makes loadContractDetails take the lot size, the rate side and the summary prices, and enable
   * Add, only once per showing; both show methods clear it.
   */
  private boolean detailsLoaded = false;
  /**
   * Chooses whether price follows the bid fields or the ask fields of the quote; it is decided
   * from side and the quote's time field.
   */
  private boolean useBidRate = true;

  /**
   * Replaced by setLanguage; the titles stay empty until it runs.
   */
  private String addTitle = "";
  private String liquidateTitle = "";
  private String multipleTitle = "";
  private String buyLabel = "Buy";
  private String sellLabel = "Sell";
  private String bidPrice = "";
  private String askPrice = "";

  private TraderFrame owner = null;

  private final int codeOne = 1;
  private final int codeTwo = 2;
  private final int codeThree = 3;
  private final int codeFour = 4;
  private final int codeFive = 5;
  private final int codeSix = 6;

  private final int dialogWidth = 390;
  private final int dialogHeight = 400;

  private JCheckBox selectAllCheckBox = new JCheckBox();
  /**
   * Static, so limits set by setLotLimits on one instance apply to all; Add checks them in
   * hundredths of a lot.
   */
  public static int minLot = 0;
  public static int lotMultiple = 1 * 1;

  private int sequence = 1;

  /**
   * Builds the layout once; each showing reuses these components, with the show methods setting
   * the content and hide resetting it.
   */
  public OrderDealDialog2(TraderFrame owner) {
    super(owner, true);
    this.owner = owner;
    setResizable(false);
    setSize(dialogWidth, dialogHeight);
    // A new dialog sits at (0,0), so this places its top-left corner 150 pixels left of and above
    // the screen centre.
    if (this.getLocation().getX() == 0 && this.getLocation().getY() == 0) {
      Dimension dimension = ((Toolkit.getDefaultToolkit().getScreenSize()));
      this.setLocation((dimension.width / 2 - 150), (dimension.height / 2 - 150));
    }

    addButton = new GradientButton("Add");
    closeButton = new GradientButton("Close");
    liquidationMethodCombo.setUI(new ComboBoxArrowUI());

    this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    liquidationLabel.setVisible(true);
    liquidationMethodCombo.setVisible(true);

    liquidationMethodCombo.addItem(hedgeItem);
    liquidationMethodCombo.addItem(lifoItem);
    liquidationMethodCombo.addItem(fifoItem);
    // Fills both preset combos with twenty entries, 0.1 to 2.0 in steps of 0.1, each formatted by
    // NumberUtil.formatLot.
    double step = 0.1D;
    for (int i = 1; i <= 20; i++) {
      liquidateLotCombo.addItem(NumberUtil.formatLot(step * i));
      liquidateAmountCombo.addItem(NumberUtil.formatLot(step * i));
    }

    liquidateLotCombo.setEditable(true);
    liquidateAmountCombo.setEditable(true);

    tableModel.setDataVector(new String[0][], new String[] {" ", "Account", "Lot", "Amount",
                                                            "OpenRef", "OpenRate", "OpenLot"});
    // Only the checkbox column is editable; lot and amount change through lotField and applyLot
    // instead of direct cell edits.
    dealTable = new JTable(tableModel) {
      public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == 0)
          return true;
        return false;
      }
    };
    dealTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent event) {
        // Waits for the final selection event, then copies the lot of the first highlighted row
        // into the lot editors so they show the row being edited.
        if (!event.getValueIsAdjusting()) {
          int[] rows = dealTable.getSelectedRows();
          if (rows != null & rows.length > 0) {
            String temp = ((String) tableModel.getValueAt(rows[0], 2));
            lotField.setTextValue(temp);
            liquidateLotCombo.setSelectedItem(temp);
          }
        }
      }
    });
    dealTable.getTableHeader().setReorderingAllowed(false);
    dealTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    JScrollPane jsp = new JScrollPane(dealTable);
    jsp.getViewport().setBackground(Color.white);
    TableColumn column = dealTable.getColumnModel().getColumn(0);
    column.setMinWidth(20);
    column.setMaxWidth(20);
    // One checkbox is the editor for every row of column 0; its change events reach stateChanged,
    // which recomputes the totals as rows are checked or unchecked.
    column.setCellEditor(new DefaultCellEditor(selectAllCheckBox));
    column.setCellRenderer(new CheckBoxCellRenderer());
    selectAllCheckBox.addChangeListener(this);
    // The amount column has zero width but stays in the model, where Add and updateTotals read it.
    column = dealTable.getColumnModel().getColumn(3);
    column.setMinWidth(0);
    column.setMaxWidth(0);
    column.setPreferredWidth(0);

    addButton.setMargin(new Insets(0, 0, 0, 0));
    closeButton.setMargin(new Insets(0, 0, 0, 0));

    summaryLabel.setBounds(10, 10, 180, 20);

    contractLabel.setBounds(10, 35, 80, 20);
    priceLabel.setBounds(10, 60, 80, 20);
    actionLabel.setBounds(10, 85, 80, 20);

    lotLabel.setBounds(10, 0, 80, 20);
    liquidationLabel.setBounds(10, 25, 110, 20);
    int gap = 0;

    contractField.setBounds(120, 35, 80, 20);
    priceField.setBounds(120, 60, 80, 20);
    holdButton.setBounds(210, 60, 80, 20);
    countdownLabel.setBounds(210, 50, 50, 40);
    actionField.setBounds(120, 85, 80, 20);

    lotField.setBounds(120, 0, 80, 20);
    liquidateLotCombo.setBounds(120, 0, 80, 20);

    liquidationMethodCombo.setBounds(120, 25, 130, 20);

    liquidateLotLabel.setBounds(10, 50, 80, 20);
    liquidateLotInput.setBounds(120, 50, 80, 20);
    liquidateAmountCombo.setBounds(120, 50, 80, 20);

    totalLotLabel.setBounds(10, 5, 80, 20);
    totalAmountLabel.setBounds(10, 5, 80, 20);
    totalLotField.setBounds(100, 5, 120, 20);
    totalAmountField.setBounds(100, 5, 120, 20);

    addButton.setBounds(10, 35, 80, 25);
    closeButton.setBounds(110, 35, 80, 25);

    headerPanel.setBounds(0, 0, 385, 110);
    lotPanel.setBounds(0, 110, 385, 50 + gap);
    tablePanel.setBounds(10, 160 + gap, 365, 120);
    totalPanel.setBounds(0, 280 + gap, 385, 60);

    summaryLabel.setForeground(Color.blue);

    headerPanel.add(summaryLabel);
    headerPanel.add(contractLabel);
    headerPanel.add(priceLabel);
    headerPanel.add(actionLabel);

    headerPanel.add(contractField);
    headerPanel.add(priceField);
    headerPanel.add(holdButton);
    headerPanel.add(countdownLabel);
    headerPanel.add(actionField);

    lotPanel.add(lotLabel);
    lotPanel.add(liquidationLabel);
    lotPanel.add(lotField);
    lotPanel.add(liquidateLotCombo);
    lotPanel.add(liquidationMethodCombo);

    lotPanel.add(liquidateLotLabel);
    lotPanel.add(liquidateLotInput);
    lotPanel.add(liquidateAmountCombo);

    tablePanel.add(jsp, BorderLayout.CENTER);

    totalPanel.add(totalLotLabel);
    totalPanel.add(totalAmountLabel);
    totalPanel.add(totalLotField);
    totalPanel.add(totalAmountField);
    totalPanel.add(addButton);
    totalPanel.add(closeButton);

    mainPanel.add(headerPanel);
    mainPanel.add(lotPanel);
    mainPanel.add(tablePanel);
    mainPanel.add(totalPanel);

    headerPanel.setOpaque(false);
    lotPanel.setOpaque(false);
    tablePanel.setOpaque(false);
    totalPanel.setOpaque(false);
    mainPanel.setOpaque(false);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(mainPanel, BorderLayout.CENTER);

    countdownLabel.setFont(new Font("Arial", Font.BOLD, 36));
    countdownLabel.setForeground(Color.red);
    countdownLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    contractField.setEditable(false);
    actionField.setEditable(false);
    priceField.setEditable(false);

    totalLotField.setEditable(false);
    totalAmountField.setEditable(false);
    // Add stays disabled until loadContractDetails finds a quote for the contract.
    addButton.setEnabled(false);

    totalLotLabel.setVisible(true);
    totalLotField.setVisible(true);
    totalAmountLabel.setVisible(false);
    totalAmountField.setVisible(false);

    holdButton.setVisible(false);
    countdownLabel.setVisible(false);
    // The timer reports to actionPerformed, which tells it apart by its source; only the hold
    // branch starts it.
    holdTimer = new Timer(1000, this);
    priceField.setFont(priceField.getFont().deriveFont(Font.BOLD));

    // liquidateLotCombo, liquidateLotInput and liquidateAmountCombo start hidden, which leaves
    // lotField as the visible lot editor.
    liquidateLotCombo.setVisible(false);

    lotField.addChangeListener(this);
    liquidateLotInput.addChangeListener(this);

    liquidateLotLabel.setVisible(false);
    liquidateLotInput.setVisible(false);
    liquidateAmountCombo.setVisible(false);

    liquidationMethodCombo.addActionListener(this);
    addButton.addActionListener(this);
    closeButton.addActionListener(this);

    this.setVisible(false);
  }

  /**
   * Opens the dialog for one or more accounts, in add mode when dealTicket is -1 or else to
   * liquidate one deal. loadContractDetails runs before the rows are filled so that lotSize is
   * known; with lotSize 0 every row shows zero. Every row gets the same amount: for example,
   * 250000 with lotSize 100000 gives lot 2.5 in columns 2 and 6. In add mode an amount of 0 or
   * less becomes lotSize times the owner's scale factor.
   */
  public void showDeal(Vector list, String contract, String side, double amount, int dealTicket,
                       String rate) {
    multipleLiquidation = false;
    detailsLoaded = false;
    orderMessages.clear();

    this.contract = contract;
    this.side = side;
    this.dealNumber = dealTicket;
    lotSize = 0;

    // The open-reference columns are shown only when a specific deal is being liquidated.
    if (this.dealNumber != -1) {
      this.addMode = false;
      setAmountColumnsVisible(true);
    } else {
      this.addMode = true;
      setAmountColumnsVisible(false);
    }

    updateTitle();
    contractField.setText(NumberUtil.formatText(this.contract));
    if (side.equals("B")) {
      actionField.setText("Buy");
    } else {
      actionField.setText("Sell");
    }

    loadContractDetails();
    if (list != null && list.size() > 0) {
      dealTable.clearSelection();
      tableModel.setRowCount(list.size());

      for (int i = 0; i < list.size(); i++) {
        tableModel.setValueAt(new Boolean(true), i, 0);
        tableModel.setValueAt(((String) list.elementAt(i)), i, 1);

        if (lotSize > 0) {
          if (addMode && amount <= 0) {
            amount = lotSize * owner.getScaleFactor();
          }

          tableModel.setValueAt(NumberUtil.formatLot(amount / lotSize), i, 2);
          tableModel.setValueAt(NumberUtil.formatAmount(amount), i, 3);

          tableModel.setValueAt(NumberUtil.formatLot(amount / lotSize), i, 6);
          totalAmount = amount;
          averageRate = new Double(amount / lotSize);
        } else {
          tableModel.setValueAt(NumberUtil.formatLot(0), i, 2);
          tableModel.setValueAt(NumberUtil.formatAmount(0), i, 3);

          tableModel.setValueAt(NumberUtil.formatLot(0), i, 6);

          totalAmount = 0;
          averageRate = new Double(0);
        }
      }

      // Set only for a single account; otherwise singleRef keeps its value, which reset sets to
      // null on each hide.
      if (list.size() == 1) {
        singleRef = (String) list.elementAt(0);
      }
    }

    // offer manual liquidation when the account has open positions
    if (singleRef != null) {
      openDeals = owner.getHistory(singleRef, contract, side);
      if (openDeals != null && openDeals.size() > 0) {
        liquidationMethodCombo.addItem(manualItem);
      } else {
        singleRef = null;
      }
    }

    // For a known deal with a rate, this fills row 0's reference and rate and tries to select and
    // lock the manual method.
    if (dealNumber > 0 && rate != null) {
      tableModel.setValueAt(String.valueOf(dealNumber), 0, 4);
      tableModel.setValueAt(rate, 0, 5);
      liquidationMethodCombo.setSelectedItem(manualItem);
      liquidationMethodCombo.setEnabled(false);
    } else {
      // In add mode the method defaults to hedge and can be changed.
      if (addMode) {
        liquidationMethodCombo.setEnabled(true);
        liquidationMethodCombo.setSelectedItem(hedgeItem);
      }
    }

    // Selecting row 0 fires the selection listener, which loads that row's lot into the editors.
    if (tableModel.getRowCount() > 0) {
      dealTable.setRowSelectionInterval(0, 0);
    }

    lotField.setEnabled(true);
    liquidateLotCombo.setEnabled(true);
    liquidateLotInput.setEnabled(true);
    liquidateAmountCombo.setEnabled(true);
    show();
  }

  /**
   * Opens a multiple liquidation. list, openAmounts, openRefs and openRates are read in parallel
   * by index, and rows are filled only when all four are non-null. Each row's lot is its amount
   * divided by lotSize: amounts "100000" and "50000" with lotSize 100000 give lots 1.0 and 0.5, a
   * total amount of 150000 and total lots of 1.5. The method is fixed to manual and applyLot
   * ignores lot edits, so each row is sent with its open amount.
   */
  public void showLiquidation(Vector list, String contract, String side, Vector openAmounts,
                              Vector openRefs, Vector openRates) {
    multipleLiquidation = true;
    detailsLoaded = false;
    orderMessages.clear();
    addMode = false;

    this.contract = contract;
    this.side = side;
    lotSize = 0;
    dealNumber = -1;
    lotSize = 0;

    lotField.setEnabled(false);
    liquidateLotCombo.setEnabled(false);
    liquidateLotInput.setEnabled(false);
    liquidateAmountCombo.setEnabled(false);

    contractField.setText(NumberUtil.formatText(this.contract));
    if (this.side.equals("B")) {
      actionField.setText("Buy");
      // The background follows the side only if UiConstants provides a colour.
      if (UiConstants.buyBackground != null) {
        this.getContentPane().setBackground(UiConstants.buyBackground);
      }
    } else {
      actionField.setText("Sell");
      if (UiConstants.sellBackground != null) {
        this.getContentPane().setBackground(UiConstants.sellBackground);
      }
    }
    updateTitle();

    setAmountColumnsVisible(true);

    loadContractDetails();
    if (list != null && list.size() > 0 && openAmounts != null && openRefs != null
        && openRates != null) {
      String temp = null;
      double quantity = 0;
      double tempRate = 0;
      double totalAmount = 0;
      double totalQty = 0;

      dealTable.clearSelection();
      tableModel.setRowCount(list.size());

      for (int i = 0; i < list.size(); i++) {
        tableModel.setValueAt(new Boolean(true), i, 0);
        tableModel.setValueAt(((String) list.elementAt(i)), i, 1);

        temp = (String) openAmounts.elementAt(i);
        double amount;
        if (lotSize > 0) {
          amount = NumberUtil.parseDouble(temp, 0.0D);
          quantity = amount / lotSize;
        } else {
          amount = 0;
          quantity = 0;
        }
        totalAmount += amount;
        totalQty += quantity;
        tableModel.setValueAt(NumberUtil.formatLot(quantity), i, 2);
        tableModel.setValueAt(NumberUtil.formatDecimal(amount), i, 3);

        tableModel.setValueAt(NumberUtil.formatLot(quantity), i, 6);
        tableModel.setValueAt((String) openRefs.elementAt(i), i, 4);
        tableModel.setValueAt((String) openRates.elementAt(i), i, 5);
      }

      totalAmountField.setText(NumberUtil.formatAmount(totalAmount));
      totalLotField.setText(NumberUtil.formatLot(totalQty));
    }

    if (tableModel.getRowCount() > 0) {
      dealTable.setRowSelectionInterval(0, 0);
    }

    // manualItem is appended after the three base items; reset removes it again on hide.
    liquidationMethodCombo.addItem(manualItem);
    liquidationMethodCombo.setSelectedItem(manualItem);
    liquidationMethodCombo.setEnabled(false);
    show();
  }

  /**
   * Sets columns 4 to the last (open reference, rate and lot) to width 100, or hides them with
   * width 0; the amount column keeps its own zero width.
   */
  private void setAmountColumnsVisible(boolean visible) {
    int len = 0;
    if (visible) {
      len = 100;
    }
    for (int i = 4; i < tableModel.getColumnCount(); i++) {
      TableColumn column = null;
      column = dealTable.getColumnModel().getColumn(i);
      column.setMaxWidth(len);
      column.setMinWidth(0);
      column.setPreferredWidth(len);
    }
  }

  /**
   * Returns the dialog to its empty state on every hide. It leaves orderMessages, lotSize,
   * detailsLoaded and the mode flags alone; the show methods set those again.
   */
  private void reset() {
    if (this.openDeals != null) {
      this.openDeals.clear();
      this.openDeals = null;
    }
    this.averageRate = null;
    this.totalAmount = 0.0D;
    this.sequence = 1;
    this.singleRef = null;
    this.contract = null;
    this.side = null;
    this.price = null;
    this.enPrice = null;
    tableModel.setRowCount(0);

    contractField.setText("");
    priceField.setText("");
    actionField.setText("");

    totalLotField.setText("");
    totalAmountField.setText("");

    lotField.setTextValue(NumberUtil.formatLot(0.0D));
    liquidateLotCombo.setSelectedItem(NumberUtil.formatLot(0.0D));
    liquidateLotInput.setTextValue(NumberUtil.formatLot(0.0D));
    liquidateAmountCombo.setSelectedItem(NumberUtil.formatLot(0.0D));

    // Rebuilds the method list without manualItem, so each showing starts with hedge, LIFO and
    // FIFO only.
    liquidationMethodCombo.removeAllItems();
    liquidationMethodCombo.addItem(hedgeItem);
    liquidationMethodCombo.addItem(lifoItem);
    liquidationMethodCombo.addItem(fifoItem);
    liquidationMethodCombo.setSelectedIndex(0);

    liquidateLotLabel.setVisible(false);
    liquidateLotInput.setVisible(false);

    addButton.setEnabled(false);
  }

  /**
   * Every path that hides the dialog through this method, including Close, Add and dispose, stops
   * any price hold and clears the form.
   */
  public void hide() {
    stopHold();
    reset();
    super.hide();
  }

  /**
   * Calls hide first so the timer stops and the state clears before the window is released.
   */
  public void dispose() {
    hide();
    super.dispose();
  }

  /**
   * Stops the countdown and restores the price colour; once the timer is not running,
   * loadContractDetails resumes price updates.
   */
  public void stopHold() {
    holdTimer.stop();
    priceField.setForeground(Color.black);
  }

  public void setShown(boolean shown) {
    if (!shown) {
      hide();
    }
  }

  /**
   * Example: outside add mode, for the single deal 1234, the title is liquidateTitle followed by "
   * : 1234".
   */
  public void updateTitle() {
    if (addMode) {
      this.setTitle(addTitle);
    } else {
      if (multipleLiquidation) {
        this.setTitle(multipleTitle);
      } else {
        this.setTitle(liquidateTitle + " : " + String.valueOf(dealNumber));
      }
    }
  }

  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == liquidationMethodCombo) {
      // Choosing a non-manual method in add mode collapses the table to row 0, keeping its lot and
      // amount and blanking the open-reference cells, so the account gets one plain order.
      if (manualItem != (JLabel) liquidationMethodCombo.getSelectedItem()) {
        if (addMode && singleRef != null) {
          dealTable.clearSelection();
          setAmountColumnsVisible(false);
          tableModel.setRowCount(1);

          tableModel.setValueAt(new Boolean(true), 0, 0);
          String lot = (String) tableModel.getValueAt(0, 2);
          String amount = (String) tableModel.getValueAt(0, 3);
          tableModel.setValueAt("", 0, 4);
          tableModel.setValueAt("", 0, 5);
          tableModel.setValueAt("", 0, 6);
          totalAmountField.setText(amount);
          totalLotField.setText(lot);
          dealTable.setRowSelectionInterval(0, 0);
        }
      } else {
        // Choosing manual in add mode replaces the rows with one per open deal, each checked and
        // carrying its open amount, reference and rate. Example: deals of 100000 and 30000 with
        // lotSize 100000 give lots 1.0 and 0.3, a total amount of 130000 and total lots of 1.3.
        if (addMode && singleRef != null) {
          setAmountColumnsVisible(true);
          if (openDeals != null && openDeals.size() > 0) {
            PositionSummary pos = null;
            double quantity = 0;
            double tempRate = 0;
            double totalAmount = 0;
            double totalQty = 0;

            dealTable.clearSelection();
            tableModel.setRowCount(openDeals.size());

            for (int i = 0; i < openDeals.size(); i++) {
              pos = (PositionSummary) openDeals.elementAt(i);
              if (pos != null) {
                tableModel.setValueAt(pos.account, i, 1);

                if (lotSize > 0) {
                  tempRate = pos.amount;
                  quantity = tempRate / lotSize;
                } else {
                  tempRate = 0;
                  quantity = 0;
                }

                tableModel.setValueAt(new Boolean(true), i, 0);
                totalAmount += tempRate;

                totalQty += quantity;
                tableModel.setValueAt(NumberUtil.formatLot(quantity), i, 2);
                tableModel.setValueAt(NumberUtil.formatAmount(tempRate), i, 3);

                tableModel.setValueAt(NumberUtil.formatLot(quantity), i, 6);
                tableModel.setValueAt(String.valueOf(pos.orderNo), i, 4);
                tableModel.setValueAt(pos.openRate, i, 5);
              }
            }

            totalAmountField.setText(NumberUtil.formatAmount(totalAmount));
            totalLotField.setText(NumberUtil.formatLot(totalQty));
            dealTable.setRowSelectionInterval(0, 0);
          }
        }
      }
    } else if (event.getSource() == liquidateLotCombo) {
      applyLot((String) liquidateLotCombo.getSelectedItem());
    } else if (event.getSource() == addButton) {
      // The hold ends before the orders are built; price still holds the value that was shown.
      stopHold();
      this.orderMessages.clear();
      this.accountIndex.clear();

      double totalLots = sumSelectedLots();

      // check for minimum and multiple lot constraints here
      for (int row = 0; row < tableModel.getRowCount(); row++) {
        if (((Boolean) tableModel.getValueAt(row, 0)).booleanValue()) {
          String orderRef = String.valueOf(-1);
          String symbol = contract;
          String dealSide = side;
          String dealPrice = price;
          String dealPriceEx = enPrice;
          String dealAmount = null;
          String account = null;
          double lotAmount = -1;
          double limit = -1;
          account = (String) tableModel.getValueAt(row, 1);
          // Commas are stripped because amounts are stored formatted; dealAmount is then reused as
          // is in the amount and liqref fields.
          dealAmount = ((String) tableModel.getValueAt(row, 3)).replaceAll(",", "");
          lotAmount = NumberUtil.parseDouble(dealAmount, 0.0D);
          if (lotAmount <= 0) {
            JOptionPane.showMessageDialog(this, MessageResolver.getMessageByType(languageId, "711"),
                                          MessageResolver.getMessageByType(languageId, "101"),
                                          JOptionPane.ERROR_MESSAGE);
            return;
          }
          // Lot rules apply only when minLot or lotMultiple exceeds 1, and amounts are converted
          // to hundredths of a lot. Example: with lotSize 100000, minLot 10 and lotMultiple 10, an
          // amount of 150000 gives 150 and passes, while 155000 gives 155 and fails the multiple.
          if (minLot > 1 || lotMultiple > 1) {
            double tempLots = 0;
            if (lotSize > 0) {
              tempLots = lotAmount / lotSize * 100;
              tempLots = NumberUtil.round(tempLots, 0, 0);
            } else {
              JOptionPane.showMessageDialog(this, MessageResolver.getMessageByType(languageId,
                                                                                   "711"),
                                            MessageResolver.getMessageByType(languageId, "101"),
                                            JOptionPane.ERROR_MESSAGE);
              return;
            }
            if (tempLots >= minLot && tempLots % lotMultiple == 0.0) {

            } else {
              JOptionPane.showMessageDialog(this, MessageResolver.getMessageByType(languageId,
                                                                                   "711"),
                                            MessageResolver.getMessageByType(languageId, "101"),
                                            JOptionPane.ERROR_MESSAGE);
              return;
            }
          }

          // For positions, the reference comes from the row and the limit is its open lot times
          // lotSize; otherwise the reference is dealNumber and the limit is totalAmount.
          if (multipleLiquidation) {
            orderRef = (String) tableModel.getValueAt(row, 4);
            limit = NumberUtil.parseDouble((String) tableModel.getValueAt(row, 6), 0.0D)
                    * lotSize;
          } else if (liquidationMethodCombo.getSelectedItem() != null
                     && manualItem == (JLabel) liquidationMethodCombo.getSelectedItem()) {
            orderRef = (String) tableModel.getValueAt(row, 4);
            limit = NumberUtil.parseDouble((String) tableModel.getValueAt(row, 6), 0.0D)
                    * lotSize;
          } else {
            orderRef = String.valueOf(dealNumber);
            limit = totalAmount;
          }

          limit = NumberUtil.round(limit, 2, 2);
          // The cap applies only when the reference parses to a non-negative number, so add mode
          // with dealNumber -1 skips it. Example: open lot "1.5" with lotSize 100000 gives a limit
          // of 150000, so a row amount of 200000 is refused.
          if (NumberUtil.parseLong(orderRef, -1L) >= 0L && limit >= 0) {
            if (lotAmount > limit) {
              JOptionPane.showMessageDialog(this, MessageResolver.getMessageByType(languageId,
                                                                                   "711"),
                                            MessageResolver.getMessageByType(languageId, "101"),
                                            JOptionPane.ERROR_MESSAGE);
              return;
            }
          }

          String lastOrderRef = null;
          String liquidationMethod = null;
          String lastOrderInfo = null;

          // A second checked row for an account adds its amount to that account's message and
          // appends "ref|amount," to liqref. Example: rows 101 with 50000 and 102 with 30000 end
          // as amount 80000 and liqref "101|50000,102|30000,".
          Integer temp = (Integer) (accountIndex.get(account));
          if (temp != null) {
            KeyValueMessage prevOrder = (KeyValueMessage) orderMessages.elementAt(temp.intValue());
            if (prevOrder != null) {
              prevOrder.setField("amount",
                                 NumberUtil.formatNumber(NumberUtil.parseDouble(prevOrder.getField("amount"), 0.0D)
                                                         + lotAmount, 0, 0));
              if (!orderRef.equals("-1")) {
                lastOrderInfo = prevOrder.getField("liqref");
                prevOrder.setField("liqref", lastOrderInfo + orderRef + "|" + dealAmount + ",");
              }
            }
          } else {
            KeyValueMessage trade = new KeyValueMessage(5, 1);

            trade.addField("gc", "");
            trade.addField("ac", account);
            trade.addField("b/s", dealSide);
            trade.addField("price", dealPrice);
            if (dealPriceEx != null) {
              trade.addField("enprice", dealPriceEx);
            }
            trade.addField("contract", symbol);
            trade.addField("amount", dealAmount);
            trade.addField("cs",
                           NumberUtil.formatNumber(lotSize, 0, 0));
            // Without a reference the method comes from the combo: a multiple liquidation, no
            // selection or hedge at index 0 sends "-1", LIFO sends "1" and FIFO sends "2". With a
            // reference it sends "3" plus liqref.
            if (orderRef.equals("-1")) {
              if (multipleLiquidation || liquidationMethodCombo.getSelectedIndex() <= 0) {
                liquidationMethod = "-1";

                trade.addField("liqmethod", liquidationMethod);
              } else {
                if (lifoItem == (JLabel) liquidationMethodCombo.getSelectedItem()) {
                  liquidationMethod = "1";
                } else if (fifoItem == (JLabel) liquidationMethodCombo.getSelectedItem()) {
                  liquidationMethod = "2";
                } else {
                  liquidationMethod = "-1";
                }
                trade.addField("liqmethod", liquidationMethod);
              }
            } else {
              lastOrderInfo = orderRef + "|" + dealAmount + ",";
              liquidationMethod = "3";
              trade.addField("liqmethod", liquidationMethod);
              trade.addField("liqref", lastOrderInfo);
            }
            trade.addField("comment", "");
            trade.addField("autogen", "");
            // The index is recorded before the add, so it points at the message appended next.
            accountIndex.put(account, new Integer(orderMessages.size()));
            orderMessages.add(trade);
          }
        }
      }

      // hide leaves orderMessages filled for the caller.
      hide();
    } else if (event.getSource() == closeButton) {
      this.orderMessages.clear();
      hide();
    } else if (event.getSource() == holdButton) {
      // Starts a price hold: while the timer runs, loadContractDetails stops updating the price,
      // which turns blue.
      holdCounter = holdDuration;
      holdButton.setVisible(false);
      countdownLabel.setVisible(true);
      priceField.setForeground(Color.blue);
      countdownLabel.setText(String.valueOf(holdCounter / tickSeconds));
      holdTimer.start();
    } else if (event.getSource() == holdTimer) {
      // After three ticks the counter reaches 0, the hold stops and the current quote is loaded
      // again.
      holdCounter -= tickSeconds;

      countdownLabel.setText(String.valueOf(holdCounter / tickSeconds));
      if (holdCounter <= 0) {
        stopHold();
        loadContractDetails();
      }
    } else if (event.getSource() == selectAllCheckBox) {
    }
  }

  /**
   * Returns the live vector, not a copy; it holds the orders from the last Add, or nothing after
   * Close or a new showing.
   */
  public Vector getOrderMessages() {
    return orderMessages;
  }

  /**
   * Changes from lotField apply its formatted value to the highlighted rows; checkbox edits only
   * recompute the totals.
   */
  public void stateChanged(javax.swing.event.ChangeEvent e) {
    if (e.getSource() == lotField) {
      applyLot(lotField.getFormattedValue());
    } else if (e.getSource() == selectAllCheckBox) {
      updateTotals();
    }
  }

  /**
   * Writes the lot and lot times lotSize into columns 2 and 3 of each highlighted row, not each
   * checked row, then recomputes the totals from the checked rows. Example: "0.5" with lotSize
   * 100000 sets the amount to 50000. It does nothing during a multiple liquidation, where rows
   * keep their open amounts.
   */
  public void applyLot(String lot) {
    if (!multipleLiquidation) {
      String amount = NumberUtil.formatAmount(NumberUtil.parseDouble(lot, 0.0D) * lotSize);

      for (int row = 0; row < tableModel.getRowCount(); row++) {
        if (dealTable.isRowSelected(row)) {
          tableModel.setValueAt(lot, row, 2);
          tableModel.setValueAt(amount, row, 3);
        }
      }
      lot = null;
      amount = null;
      updateTotals();
    }
  }

  /**
   * Totals cover checked rows only; unchecked rows keep their values but are left out. Commas are
   * removed from the amount text before parsing, and text that cannot be parsed counts as 0.
   */
  private void updateTotals() {
    double sumAmount = 0;
    double sumLots = 0;
    int val = 0;

    for (int row = 0; row < tableModel.getRowCount(); row++) {
      if (((Boolean) tableModel.getValueAt(row, 0)).booleanValue()) {
        sumAmount += NumberUtil.parseDouble(((String) tableModel.getValueAt(row, 3)).replaceAll(",", ""),
                                            0.0D);
        sumLots += NumberUtil.parseDouble((String) tableModel.getValueAt(row, 2),
                                          0.0D);
      }
    }

    totalAmountField.setText(NumberUtil.formatAmount(sumAmount));
    totalLotField.setText(NumberUtil.formatLot(sumLots));
  }

  /**
   * The same checked-row lot sum as updateTotals, returned instead of displayed.
   */
  private double sumSelectedLots() {
    double totalLots = 0;
    int val = 0;

    for (int row = 0; row < tableModel.getRowCount(); row++) {
      if (((Boolean) tableModel.getValueAt(row, 0)).booleanValue()) {
        totalLots += NumberUtil.parseDouble((String) tableModel.getValueAt(row, 2),
                                            0.0D);
      }
    }

    return totalLots;
  }

  /**
   * Consumes F4 when exactly one of Ctrl and Alt is down and Shift is not, which swallows Ctrl+F4
   * and Alt+F4.
   */
  public void keyPressed(java.awt.event.KeyEvent e) {
    if ((e.isControlDown() && !e.isAltDown()) || !(e.isControlDown()) && e.isAltDown()) {
      if (!e.isShiftDown() && (e.getKeyCode() == e.VK_F4)) {
        e.consume();
        return;
      }
    }
  }

  public void keyTyped(java.awt.event.KeyEvent e) {
  }

  public void keyReleased(java.awt.event.KeyEvent e) {
    if (e.getSource() == lotField) {
    }
  }

  /**
   * A null map is ignored and the previous one kept. A new map replaces the old reference, and
   * while the dialog is visible the price is refreshed from it, subject to the hold check.
   */
  public void onMap(LinkedHashMap orders) {
    if (orders == null) {
      return;
    }
    if (this.orders != null) {
      this.orders = null;
    }
    this.orders = orders;
    if (this.isVisible()) {
      loadContractDetails();
    }
  }

  /**
   * Reads the quote for the current contract and returns without change while there is no map, no
   * contract or a running hold. The first successful read per showing takes lotSize from the
   * quote's code field, fixes the rate side and the summary prices, and enables Add; later reads
   * only refresh price and enPrice. If the contract is missing from the map, nothing changes and
   * Add stays disabled.
   */
  public void loadContractDetails() {
    if (this.orders == null) {
      return;
    }
    if (contract == null || holdTimer.isRunning()) {
      return;
    }
    Quote pair = null;
    pair = (Quote) this.orders.get(contract);
    if (pair != null) {
      if (!detailsLoaded) {
        lotSize = NumberUtil.parseDouble(pair.code, 0.0D);
        // Example: side "B" with time "1", or side "S" with time "0", uses the bid fields; side
        // "S" with time "1" uses the ask fields.
        useBidRate =
            (side.equals("B") && pair.time.equals("1")) || (side.equals("S") && pair.time.equals("0"));
        bidPrice = NumberUtil.formatText(pair.comment);
        askPrice = NumberUtil.formatText(pair.tag);
        updateSummary();
        addButton.setEnabled(true);
        detailsLoaded = true;
      }

      if (useBidRate) {
        price = pair.bid;
        enPrice = pair.bidSource;
      } else {
        price = pair.ask;
        enPrice = pair.askSource;
      }
      priceField.setText(price);
    }
    pair = null;
  }

  /**
   * For a buy the summary joins the localized "Buy" label, bidPrice, the "Sell" label and askPrice
   * with spaces; a sell swaps the two labels. The action field is also replaced with the localized
   * side label.
   */
  public void updateSummary() {
    if (side == null) {
      return;
    } else if (side.equals("B")) {
      summaryLabel.setText(buyLabel + " " + bidPrice + " " + sellLabel + " " + askPrice);
      actionField.setText(buyLabel);
    } else {
      summaryLabel.setText(sellLabel + " " + bidPrice + " " + buyLabel + " " + askPrice);
      actionField.setText(sellLabel);
    }
  }

  /**
   * Loads the "OrderDealDialog" bundle for the language's locale and applies fonts, labels, method
   * item texts, titles and table headers. The titles take effect at the next updateTitle call,
   * which both show methods make; the summary is redrawn at once if a contract is set.
   */
  public void setLanguage(int lang, Font font) {
    this.languageId = lang;

    ResourceBundle res =
        ResourceBundle.getBundle("OrderDealDialog", NumberUtil.getLocale(languageId));

    if (res != null) {
      Font temp = font.deriveFont(Font.PLAIN);
      contractLabel.setFont(temp);
      actionLabel.setFont(temp);
      lotLabel.setFont(temp);
      liquidateLotLabel.setFont(temp);
      priceLabel.setFont(temp);
      liquidationLabel.setFont(temp);
      totalLotLabel.setFont(temp);
      totalAmountLabel.setFont(temp);
      summaryLabel.setFont(temp.deriveFont(12.0F));

      liquidationMethodCombo.setFont(font);

      holdButton.setFont(font);
      addButton.setFont(font);
      closeButton.setFont(font);

      contractLabel.setText(NumberUtil.getString(res, "Contract"));
      actionLabel.setText(NumberUtil.getString(res, "Action"));
      lotLabel.setText(NumberUtil.getString(res, "Lot"));
      liquidateLotLabel.setText(NumberUtil.getString(res, "LiqLot"));
      priceLabel.setText(NumberUtil.getString(res, "Price"));
      liquidationLabel.setText(NumberUtil.getString(res, "Liq.Method"));
      totalAmountLabel.setText(NumberUtil.getString(res, "TotalAmount"));
      totalLotLabel.setText(NumberUtil.getString(res, "TotalLot"));

      hedgeItem.setText(NumberUtil.getString(res, "Hedge"));
      lifoItem.setText(NumberUtil.getString(res, "LIFO"));
      fifoItem.setText(NumberUtil.getString(res, "FIFO"));
      manualItem.setText(NumberUtil.getString(res, "MANUAL"));

      buyLabel = NumberUtil.getString(res, "Buy");
      sellLabel = NumberUtil.getString(res, "Sell");

      holdButton.setText(NumberUtil.getString(res, "HoldPriceButton"));
      addButton.setText(NumberUtil.getString(res, "AddButton"));
      closeButton.setText(NumberUtil.getString(res, "CloseButton"));

      addTitle = NumberUtil.getString(res, "AddOpenDealTitle");
      liquidateTitle = NumberUtil.getString(res, "LiquidatePositionTitle");
      multipleTitle = NumberUtil.getString(res, "MultipleLiquidationTitle");

      String acc = NumberUtil.getString(res, "Acc");
      String lot = NumberUtil.getString(res, "Lot");
      String amount = NumberUtil.getString(res, "Amount");
      String openRef = NumberUtil.getString(res, "OpenRef");
      String openRate = NumberUtil.getString(res, "OpenRate");
      String openLot = NumberUtil.getString(res, "OpenLot");

      dealTable.getColumnModel().getColumn(1).setHeaderValue(acc);
      dealTable.getColumnModel().getColumn(2).setHeaderValue(lot);
      dealTable.getColumnModel().getColumn(3).setHeaderValue(amount);
      dealTable.getColumnModel().getColumn(4).setHeaderValue(openRef);
      dealTable.getColumnModel().getColumn(5).setHeaderValue(openRate);
      dealTable.getColumnModel().getColumn(6).setHeaderValue(openLot);
      acc = null;
      lot = null;
      amount = null;
      openRef = null;
      openRate = null;
      openLot = null;

      if (contract != null) {
        updateSummary();
      }
    }
    res = null;
  }

  /**
   * Sets the shared lot rules used on Add, in hundredths of a lot. The minimum is raised to the
   * multiple when it is not larger: (5, 10) gives minLot 10, while (30, 10) gives 30.
   */
  public void setLotLimits(int minimum, int multiple) {
    this.lotMultiple = multiple;
    if (minimum <= multiple) {
      this.minLot = this.lotMultiple;
    } else {
      this.minLot = minimum;
    }
  }
}
