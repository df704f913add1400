/*
 * Shows a modal dialog for amending or executing one pending limit or stop order and turns the
 * result into outgoing order messages. displayOrder copies a DataRecord into the form and a
 * one-row account table, then calls show(), which blocks until the dialog is hidden. Quote maps
 * arrive through onMap and go to updateRates. The first quote for the contract fixes the
 * direction, decimals, price offsets, trailing bounds and contract size, and only then enables
 * Submit or Execute. That button validates the input, builds one KeyValueMessage per checked row
 * into orders, and hides the dialog; hiding runs resetFields, which leaves orders in place for
 * getOrders.
 */
package com.briveren.fxtrader.trader;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.Quote;
import com.briveren.fxtrader.common.util.MapListener;
import com.briveren.fxtrader.common.util.DataRecord;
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
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Listener roles: MapListener brings quote maps into onMap, ActionListener and ChangeListener
 * serve the dialog's own controls, and KeyListener filters Ctrl or Alt with F4.
 */
class OrderDealDialog extends JDialog implements MapListener, ActionListener, KeyListener, ChangeListener{
   /**
    * Language code set by setLanguage; it picks the bundle locale and the language of every error
    * message fetched from MessageResolver.
    */
   private int languageId = 0;
   /**
    * Latest quote map from onMap, keyed by contract name; updateRates looks up the Quote of the
    * shown contract in it.
    */
   private LinkedHashMap quoteMap = null;
   private int positionIndex = -1;

   /**
    * True for the edit form (Submit shown, price typed by the user), false for the execute form
    * (Execute shown, price follows the market); set by displayOrder and read throughout.
    */
   private boolean amendMode = true;

   /**
    * Order number taken from DataRecord.kind; shown in the title and sent as orderno.
    */
   protected int orderNo = -1;
   protected String contract = null;
   protected String buySell = null;
   /**
    * True when DataRecord.digits is 0; chooses the limit or stop price label and title, the
    * price-side rule in submit and otype 0 or 1.
    */
   protected boolean limitOrder = false;
   protected double priceStep = 0;
   /**
    * Contract size parsed from Quote.code on the first quote; it converts lots into amounts, is
    * the base of the percentage check and is sent as cs. resetFields does not clear it.
    */
   protected double lotSize = 0;
   /**
    * Position reference this order liquidates, parsed from DataRecord.title when slot is 3,
    * otherwise -1; it drives the MANUAL layout, the title suffix and liqmethod 3.
    */
   protected int liqRef = -1;
   protected double orderRate = 0;
   /**
    * Lots of the order, ratio divided by high; written back into priceSpinner when partial
    * liquidation is unchecked.
    */
   protected Double orderRateValue = null;

   private JTextField contractField = new JTextField();
   private JTextField actionField = new JTextField();
   private JLabel priceLabel = new JLabel();

   private CaptionLabel hedgeItem = new CaptionLabel("");
   private CaptionLabel lifoItem = new CaptionLabel("LIFO");
   private CaptionLabel fifoItem = new CaptionLabel("FIFO");
   private CaptionLabel manualItem = new CaptionLabel("MANUAL");
   private JComboBox liqMethodCombo = new JComboBox();

   private JCheckBox partialLiqCheck = new JCheckBox("Partial Liquidation");
   private JComboBox ocoCombo = new JComboBox();
   private JTextField autoSetField = new JTextField();

   private DecimalSpinner lotSpinner = new DecimalSpinner(1, 8);
   private DecimalSpinner limitSpinner = new DecimalSpinner(1, 8);
   private AmountField lotTrailSpinner = new AmountField(1, 8);
   private AmountField amountField = new AmountField(1, 8);
   private JCheckBox useAlertCheck = new JCheckBox("Use Alert");
   /**
    * Although named for price, this spinner sits on the Lot row; stateChanged passes its value to
    * updateLotAmounts, which rewrites the lots and amounts of the selected rows.
    */
   DecimalSpinner priceSpinner = new DecimalSpinner(1, 6);
   /**
    * Editable list of lot choices sharing priceSpinner's slot; it is kept hidden, and in
    * actionPerformed a selection from it feeds updateLotAmounts.
    */
   NumericComboBox lotStepCombo = new NumericComboBox(1, 6);
   private AmountField trailField = new AmountField(0, 3);
   private JCheckBox trailCheck =new JCheckBox();

   private JTextField extraField = new JTextField();
   private JTextField totalLotField = new JTextField("");
   private JTextField totalAmountField = new JTextField("");
   private CaptionLabel fridayItem = new CaptionLabel("Friday");
   private CaptionLabel gtcItem = new CaptionLabel("Cancel");
   private CaptionLabel dayEndItem = new CaptionLabel("Day End");
   private JComboBox goodTillCombo = new JComboBox();

   /**
    * Holds the take-profit and cut-loss controls; shown only while the Hedge liquidation method is
    * selected.
    */
   private JPanel tpslPanel = new JPanel(new DialogLayout());

   private DecimalSpinner takeProfitSpinner = new DecimalSpinner(1,8);
   private DecimalSpinner cutLossSpinner = new DecimalSpinner(1,8);
   private AmountField takeProfitField = new AmountField(1,8);
   private AmountField cutLossField = new AmountField(1,8);
   private JCheckBox takeProfitCheck = new JCheckBox("Take Profit");
   private JCheckBox cutLossCheck = new JCheckBox("Cut Loss");
   private JLabel takeProfitLimitLabel = new JLabel("");
   private JLabel cutLossLimitLabel = new JLabel("");
   private JTextField takeProfitReadOnly = new JTextField("");
   private JTextField cutLossReadOnly = new JTextField("");

   private JButton submitButton = null;
   private JButton executeButton = null;
   private JButton closeButton = null;

   private JPanel upperPanel = new JPanel(new DialogLayout());
   private JPanel centerPanel = new JPanel(new BorderLayout());
   private JPanel bottomPanel = new JPanel(new DialogLayout());
   private JPanel mainPanel = new JPanel(new DialogLayout());
   private JPanel extraPanel = new JPanel(new DialogLayout());

   private JLabel contractLabel = new JLabel("Contract");
   private JLabel actionLabel = new JLabel("Action");
   private JLabel lotLabel = new JLabel("Lot");
   private JLabel priceTitleLabel = new JLabel("Price");
   private JLabel goodTillLabel = new JLabel("Good Till");
   private JLabel liqRefLabel = new JLabel("Liq Ref");

   private JLabel totalLotLabel = new JLabel("Total Lot");
   private JLabel totalAmountLabel = new JLabel("Total Amount");

   private JLabel liquidationLabel = new JLabel("Liquidation");
   private JLabel ocoRefLabel = new JLabel("OCO Ref");
   private JLabel trailingStopLabel = new JLabel("Trailing Stop");
   JTable orderTable;

   /**
    * Seven columns: include flag, account, lots, amount, open reference, open rate, open lots.
    * Submit reads column 0 to pick rows and takes the amount from column 3 even though that column
    * is collapsed.
    */
   DefaultTableModel tableModel = new DefaultTableModel();

   /**
    * Messages built by the last successful Submit or Execute, one per checked row; cleared when an
    * order is displayed and when a submit starts, but not by resetFields, so the caller can read
    * them after the modal dialog closes.
    */
   private Vector orders = new Vector();

   /**
    * False until updateRates has taken the one-time settings from a quote for this contract;
    * displayOrder sets it back to false for each order.
    */
   private boolean quoteLoaded = false;

   /**
    * Direction used by every price rule, derived in updateRates from buySell together with
    * Quote.time, so it can differ from buySell; resetFields leaves it unchanged.
    */
   private boolean isBuyOrder = true;
   /**
    * Market rate plus rateOffset; in amend mode the typed price must lie strictly beyond it on the
    * side named by rateSign.
    */
   private double targetRate =0;
   /**
    * Bid when isBuyOrder, ask otherwise; sent as refrate.
    */
   private double currentRate =0;
   /**
    * Trailing-stop bounds from Quote.bidIndex and Quote.askIndex, -1 meaning no bound; submit
    * accepts a value t only when maxLimit <= t <= minLimit for each bound that is not negative.
    */
   private int minLimit =-1;
   private int maxLimit =-1;
   /**
    * Prefix '> ' or '< ' of the amend-mode price label, matching the direction submit enforces
    * against targetRate.
    */
   private String rateSign = null;
   /**
    * Signed distance from the market rate to the nearest allowed order price, set on the first
    * quote in amend mode; it stays 0 in execute mode.
    */
   private double rateOffset = 0;

   private String editLimitTitle = "";
   private String editStopTitle = "";
   private String forPositionText = "";
   private String executeTitle = "";

   private String buyText = "Buy";
   private String sellText = "Sell";
   private String limitPriceLabelText = "Price";
   private String stopPriceLabelText = "Price";

   private String liqText = "";
   private TraderFrame owner = null;

   /**
    * Column indexes used by setLanguage for header texts; the other methods use literal column
    * numbers that match these.
    */
   private final int columnAccount = 1;
   private final int columnLot = 2;
   private final int columnAmount = 3;
   private final int columnOpenRef = 4;
   private final int columnOpenRate = 5;
   private final int columnOpenLot = 6;

   /**
    * Base size: the constructor adds frame insets to it, and every panel's bounds are computed
    * from dialogWidth.
    */
   private final int dialogWidth = 390;
   private final int dialogHeight = 420;

   /**
    * Static, so every dialog instance shares them; set through setPercentRange. The percentage
    * check in submit runs only when either value is above 1.
    */
   public static int minPercent=1;
   public static int percentStep=1;
   /**
    * Decimal places of the contract from the first quote; used to scale take-profit and cut-loss
    * prices to whole ticks and to format them.
    */
   private int decimalPlaces = 0;
   private int pendingLevel = -1;
   private int quantityScale = 1;

   /**
    * Minimum distance a take-profit or cut-loss price must keep from the order price, and the
    * offset setLimitFields uses for defaults; when volume plus priority level is 1 or more it is
    * one tick larger than the absolute rateOffset.
    */
   private double maxOffset =0;

   private double orderAmountBase = 0;

   /**
    * Builds the whole layout once; displayOrder later changes only visibility, enablement and
    * values. The dialog is modal on the owner frame, so show() blocks until the dialog is hidden.
    */
   public OrderDealDialog(TraderFrame _owner) {
      super(_owner, true);
      owner = _owner;
      setResizable(false);
      pack();
      // Insets are known only after pack(). The width is 390 plus the side insets less 6, and the
      // height is 470 plus the top inset less 20; side insets of 4 and a top inset of 30 give 392
      // by 480.
      int w = getInsets().left-3 + getInsets().right-3;
      int h = getInsets().top-20;
      setSize(dialogWidth + w, dialogHeight+50 + h);

      // A dialog that was never placed is at 0,0; it is then moved so its top-left corner is 150
      // pixels up and left of the screen centre.
      if (getLocation().getX() == 0 && getLocation().getY() == 0) {
         Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
         setLocation((screenSize.width / 2) - 150, (screenSize.height / 2) -
            150);
      }

      // Closing the window hides instead of disposing; setVisible(false) reaches the overridden
      // hide(), so a window close also runs resetFields.
      setDefaultCloseOperation(HIDE_ON_CLOSE);

      submitButton = new GradientButton("Submit");
      executeButton = new GradientButton("Execute");
      closeButton = new GradientButton("Close");

      liqMethodCombo.setUI(new ComboBoxArrowUI());
      ocoCombo.setUI(new ComboBoxArrowUI());
      goodTillCombo.setUI(new ComboBoxArrowUI());
      liqMethodCombo.addItem(hedgeItem);
      liqMethodCombo.addItem(lifoItem);
      liqMethodCombo.addItem(fifoItem);
      goodTillCombo.addItem(fridayItem);
      goodTillCombo.addItem(gtcItem);
      goodTillCombo.addItem(dayEndItem);
      ocoCombo.addItem("");

      double lotStep = 0.1;

      // Twenty lot choices from 0.1 to 2.0 in steps of 0.1, formatted by NumberUtil.formatLot.
      for (int i=1;i<=20;i++)
         lotStepCombo.addItem(NumberUtil.formatLot(lotStep*i));
      lotStepCombo.setEditable(true);

      // The column order is relied on by the column indexes below and in displayOrder,
      // updateLotAmounts and submit: 0 include flag, 3 amount, 4 liquidation reference.
      tableModel.setDataVector(new String[][] {}, new String[] {" ", "Account", "Lot", "Amount", "OpenRef", "OpenRate", "OpenLot"});
      orderTable = new TransactionTable(this, tableModel);
      orderTable.getSelectionModel().addListSelectionListener(new
         TransactionSelectionListener(this));
      orderTable.getTableHeader().setReorderingAllowed(false);
      orderTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      JScrollPane scrollPane = new JScrollPane(orderTable);
      scrollPane.getViewport().setBackground(Color.white);

      // Columns 0, 3 and 5 are collapsed to zero width but still hold data; column 0 keeps a
      // checkbox editor and renderer for the include flag.
      TableColumn column = orderTable.getColumnModel().getColumn(0);
      column.setCellEditor(new DefaultCellEditor(new JCheckBox()));
      column.setCellRenderer(new CheckBoxCellRenderer());
      column.setMinWidth(0);
      column.setMaxWidth(0);
      column.setPreferredWidth(0);

      column = orderTable.getColumnModel().getColumn(5);
      column.setMinWidth(0);
      column.setMaxWidth(0);
      column.setPreferredWidth(0);

      column = orderTable.getColumnModel().getColumn(3);
      column.setMinWidth(0);
      column.setMaxWidth(0);
      column.setPreferredWidth(0);

      priceLabel.setOpaque(false);

      takeProfitCheck.setHorizontalTextPosition(SwingConstants.RIGHT);
      cutLossCheck.setHorizontalTextPosition(SwingConstants.RIGHT);

      takeProfitSpinner.setHideTextWhenDisabled(true);
      cutLossSpinner.setHideTextWhenDisabled(true);
      takeProfitReadOnly.setEditable(false);
      cutLossReadOnly.setEditable(false);

      submitButton.setMargin(new Insets(0,0,0,0));
      executeButton.setMargin(new Insets(0,0,0,0));
      closeButton.setMargin(new Insets(0,0,0,0));

      // A new combo box is visible by default, so oco1 is 25 here and the OCO and trailing rows
      // sit one row below Liquidation; liq1 stays 0.
      int oco1 = 0, liq1 = 0;
      if (liqMethodCombo.isVisible())
         oco1 = 25;
      int oco2 = 25;

      // Positions come from setBounds. Several pairs share one slot: amountField and
      // lotTrailSpinner, priceLabel and useAlertCheck, priceSpinner and lotStepCombo, the two
      // totals, and Submit and Execute. The code shows only one member of each pair at a time.
      contractLabel.setBounds(10, 10, 80, 20);
      priceTitleLabel.setBounds(10, 35, 80, 20);
      actionLabel.setBounds(10, 60, 80, 20);
      lotLabel.setBounds(10, 85, 80, 20);
      goodTillLabel.setBounds(10, 110, 80, 20);
      liquidationLabel.setBounds(10, 135, 110, 20);
      partialLiqCheck.setBounds(10, 135, 300, 20);
      ocoRefLabel.setBounds(10, 135+oco1, 100, 20);
      trailingStopLabel.setBounds(10, 135+oco1+oco2, 100, 20);

      contractField.setBounds(120, 10, 80, 20);
      amountField.setBounds(120, 35, 80, 20);
      lotTrailSpinner.setBounds(120, 35, 80, 20);
      priceLabel.setBounds(210, 35, 80, 20);
      useAlertCheck.setBounds(210, 35, 80, 20);
      actionField.setBounds(120, 60, 80, 20);
      priceSpinner.setBounds(120, 85, 80, 20);
      lotStepCombo.setBounds(120, 85, 80, 20);
      goodTillCombo.setBounds(120, 110, 130, 20);
      liqMethodCombo.setBounds(120, 135+liq1, 130, 20);
      ocoCombo.setBounds(120, 135+oco1, 80, 20);
      autoSetField.setBounds(120, 135+oco1, 80, 20);
      trailField.setBounds(120, 135+oco1+oco2, 80, 20);
      trailCheck.setBounds(205, 135+oco1+oco2, 20, 20);

      tpslPanel.setBounds(0, 135+oco1+oco2+liq1, dialogWidth-5, 50);

      takeProfitCheck.setBounds(10, 0, 110, 20);
      cutLossCheck.setBounds(10, 25, 110, 20);
      takeProfitSpinner.setBounds(120, 0, 80, 20);
      cutLossSpinner.setBounds(120, 25, 80, 20);
      takeProfitField.setBounds(120, 0, 80, 20);
      cutLossField.setBounds(120, 25, 80, 20);
      takeProfitReadOnly.setBounds(120, 0, 80, 20);
      cutLossReadOnly.setBounds(120, 25, 80, 20);
      takeProfitLimitLabel.setBounds(210, 0, 100, 20);
      cutLossLimitLabel.setBounds(210, 25, 100, 20);

      totalLotLabel.setBounds(10, 5, 80, 20);
      totalAmountLabel.setBounds(10, 5, 80, 20);
      totalLotField.setBounds(100, 5, 120, 20);
      totalAmountField.setBounds(100, 5, 120, 20);

      submitButton.setBounds(10, 35, 80, 25);
      executeButton.setBounds(10, 35, 80, 25);
      closeButton.setBounds(110, 35, 80, 25);

      // Panels stack vertically: with oco1 at 25 the upper panel is 245 high, the table panel
      // starts at 245 and is 120 high, and the button panel starts at 365.
      upperPanel.setBounds(0, 0, dialogWidth-5, 145+oco1+oco2+liq1+50);
      centerPanel.setBounds(10, upperPanel.getHeight(), dialogWidth-25, 120);
      bottomPanel.setBounds(0, upperPanel.getHeight()+centerPanel.getHeight(), dialogWidth-5, 60);

      ocoRefLabel.setVisible(true);
      ocoCombo.setVisible(true);
      trailingStopLabel.setVisible(false);
      trailField.setVisible(false);
      trailCheck.setVisible(false);

      upperPanel.add(contractLabel);
      upperPanel.add(actionLabel);
      upperPanel.add(priceTitleLabel);
      upperPanel.add(lotLabel);
      upperPanel.add(goodTillLabel);
      upperPanel.add(liqRefLabel);
      upperPanel.add(liquidationLabel);
      upperPanel.add(ocoRefLabel);
      upperPanel.add(trailingStopLabel);

      upperPanel.add(contractField);
      upperPanel.add(actionField);
      upperPanel.add(amountField);
      upperPanel.add(priceLabel);
      upperPanel.add(lotTrailSpinner);
      upperPanel.add(useAlertCheck);
      upperPanel.add(priceSpinner);
      upperPanel.add(lotStepCombo);
      upperPanel.add(goodTillCombo);
      upperPanel.add(extraField);
      upperPanel.add(liqMethodCombo);
      upperPanel.add(ocoCombo);
      upperPanel.add(autoSetField);
      upperPanel.add(trailField);
      upperPanel.add(trailCheck);

      upperPanel.add(tpslPanel);

      tpslPanel.add(takeProfitLimitLabel);
      tpslPanel.add(takeProfitField);
      tpslPanel.add(cutLossLimitLabel);
      tpslPanel.add(cutLossField);
      tpslPanel.add(takeProfitCheck);
      tpslPanel.add(cutLossCheck);
      tpslPanel.add(takeProfitReadOnly);
      tpslPanel.add(cutLossReadOnly);

      centerPanel.add(scrollPane, BorderLayout.CENTER);

      bottomPanel.add(totalLotLabel);
      bottomPanel.add(totalAmountLabel);
      bottomPanel.add(totalLotField);
      bottomPanel.add(totalAmountField);

      bottomPanel.add(submitButton);
      bottomPanel.add(executeButton);
      bottomPanel.add(closeButton);

      mainPanel.add(upperPanel);
      mainPanel.add(centerPanel);
      mainPanel.add(bottomPanel);

      upperPanel.setOpaque(false);
      centerPanel.setOpaque(false);
      bottomPanel.setOpaque(false);
      mainPanel.setOpaque(false);
      partialLiqCheck.setOpaque(false);

      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(mainPanel, BorderLayout.CENTER);

      // Read-only until displayOrder decides the mode; Submit and Execute also stay disabled until
      // updateRates has seen a first quote.
      contractField.setEditable(false);
      actionField.setEditable(false);
      lotSpinner.setEnabled(false);
      priceSpinner.setEnabled(false);
      lotStepCombo.setEnabled(false);
      autoSetField.setEditable(false);

      totalLotField.setEditable(false);
      totalAmountField.setEditable(false);

      submitButton.setEnabled(false);
      executeButton.setEnabled(false);

      totalLotLabel.setVisible(true);
      totalLotField.setVisible(true);
      totalAmountLabel.setVisible(false);
      totalAmountField.setVisible(false);

      lotStepCombo.setVisible(false);

      // The dialog listens to its own controls, and actionPerformed and stateChanged branch on the
      // event source.
      priceSpinner.addChangeListener(this);
      useAlertCheck.addActionListener(this);
      partialLiqCheck.addActionListener(this);
      submitButton.addActionListener(this);
      executeButton.addActionListener(this);
      closeButton.addActionListener(this);
      takeProfitCheck.addActionListener(this);
      cutLossCheck.addActionListener(this);

      // Edits of the price text are reported to TransactionDocumentListener, which receives this
      // dialog.
      amountField.getDocument().addDocumentListener(new TransactionDocumentListener(this));

      liqMethodCombo.addActionListener(this);
      limitSpinner.addChangeListener(this);

      amountField.setSelectOnFocus(true);
      takeProfitField.setSelectOnFocus(true);
      cutLossField.setSelectOnFocus(true);

      // This goes through the overridden hide(), so resetFields already runs once during
      // construction.
      setVisible(false);
   }
   /**
    * Loads one order and shows it: amend true gives the edit form, false the execute form, and
    * index is stored in positionIndex. show() at the end returns only after Submit, Execute, Close
    * or a window close hides the dialog.
    */
   public void displayOrder(DataRecord order, boolean amend, int index){
      quoteLoaded = false;
      amendMode = amend;
      this.positionIndex = index;

      // Drops messages from the previous session, so getOrders stays empty unless this session
      // submits.
      orders.clear();

      orderNo= order.kind;
      // A digits value of 0 marks a limit order; any other value is treated as a stop order.
      limitOrder =  (order.digits==0?true:false);
      if (limitOrder)
         priceTitleLabel.setText(limitPriceLabelText);
      else
         priceTitleLabel.setText(stopPriceLabelText);

      // Good-till and OCO can be changed only when amending.
      if (amendMode){
         submitButton.setVisible(true);
         executeButton.setVisible(false);

         goodTillCombo.setEnabled(true);
         ocoCombo.setEnabled(true);
      }
      else{
         submitButton.setVisible(false);
         executeButton.setVisible(true);

         goodTillCombo.setEnabled(false);
         ocoCombo.setEnabled(false);
      }
      // Reset before the title is parsed; it stays -1 unless the order is slot 3 with a readable
      // reference.
      liqRef = -1;
      contract = order.description;
      buySell = order.owner;
      contractField.setText(NumberUtil.toDisplayText(contract));

      // Literal text first; updateBuySellText replaces it with the localized word when the first
      // quote arrives.
      if (order.owner.equals("B"))
         actionField.setText("Buy");
      else
         actionField.setText("Sell");

      // Codes 0, 1 and 2 select Friday, GTC and Day End, the same codes submit sends back as
      // goodtil; any other value selects the first item.
      if (order.level>=0 && order.level<=2){
         if (order.level==0)
            goodTillCombo.setSelectedItem(fridayItem);
         else if (order.level==1)
            goodTillCombo.setSelectedItem(gtcItem);
         else if (order.level==2)
            goodTillCombo.setSelectedItem(dayEndItem);
      }
      else
         goodTillCombo.setSelectedIndex(0);

      // Both buttons stay disabled until updateRates has a quote for this contract.
      submitButton.setEnabled(false);
      executeButton.setEnabled(false);
      amountField.setDecimals(order.precision);
      lotTrailSpinner.setDecimals(order.precision);

      // The OCO list always starts with a blank entry at index 0, which submit sends as ocoref -1.
      ocoCombo.removeAllItems();
      ocoCombo.addItem("");

      int ocoRef =-1;
      int oid =order.ticket;
      // A non-negative ticket is the order's current OCO reference and is selected.
      if (oid>=0){
         ocoCombo.addItem(String.valueOf(oid));
         ocoCombo.setSelectedIndex(1);
      }

      // In amend mode the price is typed into amountField and starts as the order's price at its
      // own precision.
      if (amendMode) {
         useAlertCheck.setVisible(false);
         useAlertCheck.setSelected(false);
         amountField.setVisible(true);
         lotTrailSpinner.setVisible(false);

         amountField.setEnabled(true);
         amountField.setText(NumberUtil.formatDecimal(order.amount, order.precision, order.precision));

         // other orders of this account and contract can serve as OCO references
         Vector tmpOrders = owner.getRows(order.code,contract);
         if (tmpOrders!=null && tmpOrders.size()>0){

            for (int i=0;i<tmpOrders.size();i++){
               // Entries that do not parse to a non-negative number, and this order's own number,
               // are not offered.
               int compareI2 = NumberUtil.parseInt((String)tmpOrders.elementAt(i),-1);
               if (compareI2>=0){
                  if ((compareI2 !=order.kind) )
                       ocoCombo.addItem((String)tmpOrders.elementAt(i));
               }
            }
         }
      }
      else {
         // In execute mode the price is not typed; updateRates writes the live rate into
         // amountField.
         amountField.setEnabled(false);

         // A positive order.low switches to the alert view, with that value in lotTrailSpinner.
         if (order.low>0){
            useAlertCheck.setVisible(true);
            useAlertCheck.setSelected(true);
            amountField.setVisible(false);
            lotTrailSpinner.setVisible(true);
            lotTrailSpinner.setText(String.valueOf(order.low));
         }
         else{
            useAlertCheck.setVisible(false);

            useAlertCheck.setSelected(false);
            amountField.setVisible(true);
            lotTrailSpinner.setVisible(false);

         }
      }
      // Uses a quote already in quoteMap, if any, so isBuyOrder, decimals and offsets can be set
      // before setLimitFields runs below; without one they keep their reset or earlier values
      // until the next onMap.
      updateRates();

      // A single row for the order's account: ratio 50000 with high 100000 shows 0.5 lots, and the
      // amount column keeps 50000.
      tableModel.setRowCount(1);
      tableModel.setValueAt(new Boolean(true), 0, 0);
      tableModel.setValueAt(order.code, 0, 1);
      orderRate = order.ratio;
      orderRateValue = new Double(order.ratio /order.high);
      tableModel.setValueAt(NumberUtil.formatQuantity(order.ratio/order.high), 0, 2);
      tableModel.setValueAt(NumberUtil.formatAmount(order.ratio), 0, 3);

      // Selecting the row makes updateLotAmounts apply lot changes to it.
      if (tableModel.getRowCount()>0){
         orderTable.setRowSelectionInterval(0,0);
      }

      // For slot 3 the title carries the position reference before the first '|': '42|…' gives
      // liqRef 42, matching the 'ref|amount,' text that submit builds for liqmethod 3.
      if ((order.slot==3) && (order.title!=null)){
         String refOne =order.title;
         int pos = refOne.indexOf("|");
         if (pos>0) refOne = refOne.substring(0,pos);
         liqRef =NumberUtil.parseInt(refOne,-1);
         orderAmountBase = order.ratio;
         if (liqRef>0){
         }
      }
      else{
         liqRef = -1;
      }

      TableColumn tableColumn = orderTable.getColumnModel().getColumn(4);

      autoSetField.setVisible(false);
      int wid1 = 0, wid2 = 0;
      // A reference of 0 or more selects MANUAL, which only this method adds and resetFields
      // removes; the reference column widens to 60 and OCO is hidden.
      if (liqRef>=0){
         liqMethodCombo.setEnabled(false);
         liqMethodCombo.addItem(manualItem);
         liqMethodCombo.setSelectedItem(manualItem);

         tableModel.setValueAt(liqRef,0,4);

         tableColumn.setMinWidth(0);
         tableColumn.setMaxWidth(60);
         tableColumn.setPreferredWidth(60);

         ocoRefLabel.setVisible(false);
         ocoCombo.setVisible(false);
      }
      else{
         liqMethodCombo.setEnabled(true);

         // Slots 1 and 2 map to LIFO and FIFO and anything else to Hedge, the inverse of the
         // liqmethod codes submit sends.
         if (order.slot == 1) liqMethodCombo.setSelectedItem(lifoItem);
         else if (order.slot == 2) liqMethodCombo.setSelectedItem(fifoItem);
         else liqMethodCombo.setSelectedItem(hedgeItem);

         tableColumn.setMaxWidth(0);
         tableColumn.setMinWidth(0);
         tableColumn.setPreferredWidth(0);
         ocoRefLabel.setVisible(true);
         ocoCombo.setVisible(true);
      }

      // wid1 and wid2 are both 0, so the open-lot column stays collapsed.
      tableColumn = orderTable.getColumnModel().getColumn(6);
      tableColumn.setMinWidth(0);
      tableColumn.setMaxWidth(wid1);
      tableColumn.setPreferredWidth(wid2);

      // Lots can be changed only when amending an order that has no position reference.
      if (amendMode && liqRef<0){
         priceSpinner.setEnabled(true);
         lotStepCombo.setEnabled(true);
      }
      else{
         priceSpinner.setEnabled(false);
         lotStepCombo.setEnabled(false);
      }

      // The execute form never allows a change of liquidation method.
      if (!amendMode){
         liqMethodCombo.setEnabled(false);
      }

      // Take-profit and cut-loss apply only to the Hedge method.
      if (hedgeItem==(JLabel)liqMethodCombo.getSelectedItem())
         tpslPanel.setVisible(true);
      else
         tpslPanel.setVisible(false);

      // Stored take-profit and cut-loss prices as text; a value parsing above 0 turns the matching
      // option on.
      String hi=order.second;
      String lo=order.third;

      // The edit form shows editable controls, while the execute form disables the checkboxes and
      // shows read-only copies of the stored prices.
      if (hedgeItem==(JLabel)liqMethodCombo.getSelectedItem()){
         if (amendMode){
            takeProfitCheck.setEnabled(true);
            cutLossCheck.setEnabled(true);
            takeProfitSpinner.setVisible(true);
            cutLossSpinner.setVisible(true);
            takeProfitField.setVisible(true);
            cutLossField.setVisible(true);
            takeProfitLimitLabel.setVisible(true);
            cutLossLimitLabel.setVisible(true);
            takeProfitReadOnly.setVisible(false);
            cutLossReadOnly.setVisible(false);
         }
         else{
            takeProfitCheck.setEnabled(false);
            cutLossCheck.setEnabled(false);
            takeProfitSpinner.setVisible(false);
            cutLossSpinner.setVisible(false);
            takeProfitField.setVisible(false);
            cutLossField.setVisible(false);
            takeProfitLimitLabel.setVisible(false);
            cutLossLimitLabel.setVisible(false);
            takeProfitReadOnly.setVisible(true);
            cutLossReadOnly.setVisible(true);
         }

         if ((hi!=null) && (NumberUtil.parseDouble(hi,0.0)>0)){
            takeProfitCheck.setSelected(true);
            // setLimitFields may first fill a default from the offsets; the stored price then
            // overwrites it in the field, the spinner and the read-only copy.
            setLimitFields(true,true);

            takeProfitSpinner.setTextValue(hi);
            takeProfitField.setText(hi);
            takeProfitReadOnly.setText(hi);
         }
         else{
            setLimitFields(true,false);
         }

         if ((lo!=null) && (NumberUtil.parseDouble(lo,0.0)>0)){
            cutLossCheck.setSelected(true);
            setLimitFields(false,true);

            cutLossSpinner.setTextValue(lo);
            cutLossField.setText(lo);
            cutLossReadOnly.setText(lo);
         }
         else{
            setLimitFields(false,false);
         }
      }
      else{
         tpslPanel.setVisible(false);
      }

      updateTitle();

      show();
   }
   /**
    * Returns the displayed values and per-order settings to an empty state so the next order
    * starts clean; orders, isBuyOrder, lotSize, liqRef, limitOrder and rateOffset keep their
    * values.
    */
   private void resetFields(){
      contract= null;
      buySell= null;
      targetRate =0;
      currentRate =0;
      rateSign = null;
      orderRate = 0;
      orderRateValue = null;
      minLimit =-1;
      maxLimit =-1;

      decimalPlaces = 0;
      pendingLevel = -1;
      quantityScale = 1;
      orderAmountBase = 0;

      tableModel.setRowCount(0);
      contractField.setText("");
      priceLabel.setText("");
      actionField.setText("");
      totalLotField.setText("");
      totalAmountField.setText("");
      takeProfitCheck.setSelected(false);
      cutLossCheck.setSelected(false);

      // Runs with amendMode still set from the last order, so these calls also decide whether the
      // limit controls stay visible.
      setLimitFields(true,false);
      setLimitFields(false,false);
      takeProfitReadOnly.setText("");
      cutLossReadOnly.setText("");
      takeProfitField.setText("");
      cutLossField.setText("");

      maxOffset = 0;

      priceSpinner.setTextValue(NumberUtil.formatLot(0.0));
      lotStepCombo.setSelectedItem(NumberUtil.formatLot(0.0));

      goodTillCombo.setSelectedIndex(0);
      // Rebuilding the list removes the MANUAL item displayOrder may have added.
      liqMethodCombo.removeAllItems();
      liqMethodCombo.addItem(hedgeItem);
      liqMethodCombo.addItem(lifoItem);
      liqMethodCombo.addItem(fifoItem);
      liqMethodCombo.setSelectedIndex(0);

      trailField.setText("");
      trailCheck.setSelected(false);
      trailField.setEditable(false);
      trailCheck.setEnabled(false);
      trailingStopLabel.setVisible(false);
      trailField.setVisible(false);
      trailCheck.setVisible(false);

      ocoCombo.removeAllItems();
      ocoCombo.addItem("");
      ocoCombo.setSelectedIndex(0);

      submitButton.setEnabled(false);
      executeButton.setEnabled(false);
   }

   /**
    * Each hide clears the form through resetFields before the window goes away, whether it comes
    * from Submit, Execute, Close or a window close.
    */
   @Override
   public void hide(){
      resetFields();
      super.hide();
   }
   /**
    * Goes through hide, so the form is reset before disposal.
    */
   @Override
   public void dispose(){
      hide();
      super.dispose();
   }
   /**
    * Only false has an effect; showing is done by displayOrder.
    */
   public void setShown(boolean bshown){
      if (!bshown)
         hide();
   }
   /**
    * Builds the title from the mode title and the order number, and appends the position text and
    * liqRef when liqRef is above 0. With execute title E, order 1057, position text F and liqRef
    * 42 it reads 'E 1057 F : 42'.
    */
   public void updateTitle(){
      String titleOne = null;
      if (amendMode){
         if (limitOrder)
            titleOne = editLimitTitle+" "+String.valueOf(orderNo);
         else
            titleOne = editStopTitle+" "+String.valueOf(orderNo);
         if (liqRef>0){
            titleOne +=" "+forPositionText+" : "+String.valueOf(liqRef);
         }
      }
      else{
         titleOne = executeTitle+" "+String.valueOf(orderNo);
         if (liqRef>0){
            titleOne +=" "+forPositionText+" : "+String.valueOf(liqRef);
         }
      }
      setTitle(titleOne);
   }
   /**
    * Accepts every quantity, so the early returns after its calls are never taken.
    */
   private boolean isValidQuantity(int challengeQty){
      return true;
   }

   /**
    * Dispatches on the event source: alert and trailing toggles, partial liquidation, Submit or
    * Execute, Close, the two limit checkboxes and the liquidation method.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      if (e.getSource()==lotStepCombo){
         updateLotAmounts((String)lotStepCombo.getSelectedItem());
      }
      else if ((e.getSource()==useAlertCheck) && (!amendMode)){

         // In alert mode lotTrailSpinner replaces the price field, and submit reads the price text
         // from it.
         if (useAlertCheck.isSelected()){
            lotTrailSpinner.setVisible(true);
            amountField.setVisible(false);
         }
         else{
            lotTrailSpinner.setVisible(false);
            amountField.setVisible(true);
         }
      }
      else if (e.getSource()==partialLiqCheck){
         if (partialLiqCheck.isSelected()){

            priceSpinner.setEnabled(true);
            lotStepCombo.setEnabled(true);
         }
         else{
            priceSpinner.setEnabled(false);
            lotStepCombo.setEnabled(false);

            // Unchecking locks the lot controls again and restores the order's original lots.
            priceSpinner.setValue(orderRateValue);
         }
      }
      else if ((e.getSource()==trailCheck) && !limitOrder){
         // Trailing applies only to stop orders; unchecking also empties the value.
         if (trailCheck.isSelected()){
            trailField.setEditable(true);
         }
         else{
            trailField.setEditable(false);
            trailField.setText("");

         }
      }
      else if ((e.getSource() == submitButton) || (e.getSource() == executeButton)){
         // Submit and Execute share this path: validate, build one message per checked row, then
         // hide. Any failed check shows an error and returns with the dialog still open.
         String limitPrice = null, stopPrice = null;

         orders.clear();
         String errorMsg = null;
         String text;

         if (amendMode) {

            // amountField holds the requested price; a value that is not a positive number is
            // rejected.
            text = amountField.getText();

            double orderVal = NumberUtil.parseDouble(text , 0.0);

            if (orderVal<=0){
               errorMsg = MessageResolver.getMessageByType(languageId, "615");
               JOptionPane.showMessageDialog(this, errorMsg, MessageResolver.getMessageByType(languageId, "101"), JOptionPane.ERROR_MESSAGE);
               return;
            }

            // a GOLD price with two decimals must end in 0
            if (contract.equals("GOLD")){
               // Counts the digits after the point: '1234.55' has two and ends in 5, so it is
               // rejected, while '1234.50' and '1234.5' pass.
               int pos1 = text.indexOf('.');
               int pos2 =0;
               if (pos1>=0)
                  pos2 = text.length()-pos1-1;
               if ((pos2==2) && (!text.substring(text.length()-1).equals("0"))){
                  errorMsg = MessageResolver.getMessageByType(languageId, "615");
                  JOptionPane.showMessageDialog(this, errorMsg, MessageResolver.getMessageByType(languageId, "101"), JOptionPane.ERROR_MESSAGE);
                  return;
               }
            }
            // For a buy limit or sell stop, as judged by isBuyOrder, the price must be strictly
            // above targetRate, otherwise strictly below. With targetRate 1.2349 in the first
            // case, 1.2349 fails and 1.2350 passes.
            if (isBuyOrder && limitOrder || !isBuyOrder && !limitOrder){
               if (orderVal<=targetRate){
                  errorMsg = MessageResolver.getMessageByType(languageId, "615");
                  JOptionPane.showMessageDialog(this, errorMsg, MessageResolver.getMessageByType(languageId, "101"), JOptionPane.ERROR_MESSAGE);
                  return;
               }
            }
            else{
               if (orderVal>=targetRate){
                  errorMsg = MessageResolver.getMessageByType(languageId, "615");
                  JOptionPane.showMessageDialog(this, errorMsg, MessageResolver.getMessageByType(languageId, "101"), JOptionPane.ERROR_MESSAGE);
                  return;
               }
            }

            if (!limitOrder && trailCheck.isSelected()){
               int trailVal = NumberUtil.parseInt(trailField.getText(),-1);
               // A trailing value t must be positive, not above minLimit and not below maxLimit,
               // skipping any negative bound; with minLimit 50 and maxLimit 10, values 5 and 60
               // fail and 30 passes.
               if (trailVal<=0 || (minLimit >=0 && minLimit<trailVal) || (maxLimit>=0 && maxLimit>trailVal)){
                  errorMsg = MessageResolver.getMessageByType(languageId, "930");
                  JOptionPane.showMessageDialog(this, errorMsg, MessageResolver.getMessageByType(languageId, "101"), JOptionPane.ERROR_MESSAGE);
                  return;
               }
            }

            if (amendMode){
               int orderQty = 0;

               if (takeProfitCheck.isSelected()){
                  double hi =0;
                  double orderVal1 =NumberUtil.parseDouble(takeProfitField.getText(),0.0);
                  // Prices are compared as whole ticks, which avoids floating-point error. With 4
                  // decimals, price 1.2500 and maxOffset 0.0005 the bound is 12495, so for
                  // isBuyOrder a take-profit of 1.2490 passes and 1.2498 fails.
                  orderQty = (int)Math.round(orderVal1*Math.pow(10,decimalPlaces));
                  if (!isValidQuantity(orderQty)) return;
                  if (isBuyOrder){
                     if ((orderQty <=(int)Math.round((orderVal-maxOffset)*Math.pow(10,decimalPlaces)))&&(orderQty>0)){
                        hi = orderVal1;
                        limitPrice = NumberUtil.formatDecimal(hi, decimalPlaces, decimalPlaces);
                     }
                  }
                  else{
                     // Otherwise the take-profit must be at least one maxOffset above the price,
                     // 1.2505 or more for 1.2500.
                     if ((orderQty >=(int)Math.round((orderVal+maxOffset)*Math.pow(10,decimalPlaces)))&&(orderQty>0)){
                        hi = orderVal1;
                        limitPrice = NumberUtil.formatDecimal(hi, decimalPlaces, decimalPlaces);
                     }
                  }
                  // limitPrice stays null when the value is out of range or not positive, and the
                  // submit is rejected.
                  if (limitPrice==null){
                     errorMsg = MessageResolver.getMessageByType(languageId, "627");
                     JOptionPane.showMessageDialog(this, errorMsg, MessageResolver.getMessageByType(languageId, "101"), JOptionPane.ERROR_MESSAGE);
                     return;
                  }
               }
               // Cut loss mirrors take profit: for isBuyOrder at least price plus maxOffset,
               // otherwise at most price minus maxOffset, with message 628 on failure.
               if (cutLossCheck.isSelected()){
                  double lo =0;
                  double orderVal1 =NumberUtil.parseDouble(cutLossField.getText(),0.0);
                  orderQty = (int)Math.round(orderVal1*(Math.pow(10,decimalPlaces)));
                  if (!isValidQuantity(orderQty)) return;
                  if (isBuyOrder){
                     if ((orderQty >=(int)Math.round((orderVal+maxOffset)*(Math.pow(10,decimalPlaces)))) &&(orderQty>0)){
                        lo = orderVal1;
                        stopPrice = NumberUtil.formatDecimal(lo, decimalPlaces, decimalPlaces);
                     }
                  }
                  else{
                     if ((orderQty <=(int)Math.round((orderVal-maxOffset)*(Math.pow(10,decimalPlaces)))) &&(orderQty>0)){
                        lo = orderVal1;
                        stopPrice = NumberUtil.formatDecimal(lo, decimalPlaces, decimalPlaces);

                     }
                  }
                  if (stopPrice==null){
                     errorMsg = MessageResolver.getMessageByType(languageId, "628");
                     JOptionPane.showMessageDialog(this, errorMsg, MessageResolver.getMessageByType(languageId, "101"), JOptionPane.ERROR_MESSAGE);
                     return;
                  }
               }
            }

         }
         else{
            // Execute sends the live rate that updateRates put into amountField, or the alert
            // value when Use Alert is selected.
            if (useAlertCheck.isSelected())
               text = lotTrailSpinner.getText();
            else
               text = amountField.getText();
         }

         for (int i=0;i<tableModel.getRowCount();i++){
            // Only rows whose column 0 flag is true produce a message.
            if (((Boolean)tableModel.getValueAt(i,0)).booleanValue()){
               String account = ((String)tableModel.getValueAt(i,1));
               // Commas added by formatting are removed before parsing and sending, so '50,000'
               // becomes '50000'.
               String amount1 =((String)tableModel.getValueAt(i,3)).replaceAll(",","");
               double amtOne =NumberUtil.parseDouble(amount1, 0.0);
               if (amtOne<=0){
                  errorMsg = MessageResolver.getMessageByType(languageId, "616");
                  JOptionPane.showMessageDialog(this, errorMsg, MessageResolver.getMessageByType(languageId, "101"), JOptionPane.ERROR_MESSAGE);
                  return;
               }

               double percentage;

               // the amount as a percentage of the contract size must meet the minimum and step
               if (minPercent>1||percentStep>1){
                  if (lotSize>0){
                     // The amount becomes a whole percentage of the contract size, which must be
                     // at least minPercent and a multiple of percentStep. With lotSize 100000,
                     // minimum 10 and step 5, 25000 gives 25 and passes and 12000 gives 12 and
                     // fails; without a positive lotSize the row is rejected.
                     percentage = (amtOne/lotSize)*100;
                     percentage = NumberUtil.roundDecimal(percentage, 0,0);
                     if ((percentage<minPercent) || (percentage%percentStep!=0)){
                        errorMsg = MessageResolver.getMessageByType(languageId, "616");
                        JOptionPane.showMessageDialog(this, errorMsg, MessageResolver.getMessageByType(languageId, "101"), JOptionPane.ERROR_MESSAGE);
                        return;
                     }
                  }
                  else{
                     errorMsg = MessageResolver.getMessageByType(languageId, "616");
                     JOptionPane.showMessageDialog(this, errorMsg, MessageResolver.getMessageByType(languageId, "101"), JOptionPane.ERROR_MESSAGE);
                     return;
                  }
               }

               String hi = String.valueOf(orderNo);
               String contract1 =contract;
               String buySell1 = buySell;
               // liqRef as text; '-1' means the order has no position reference.
               String limited = liqRef+"";

               // Rows share price, side, good-till, OCO, trail and limit fields and differ only in
               // account and amount.
               KeyValueMessage order = new KeyValueMessage(4, 1);

               order.addField("orderno", hi);
               order.addField("gc", "");
               order.addField("ac", account);
               order.addField("price", text);
               order.addField("contract", contract1);
               order.addField("amount", amount1);
               order.addField("price", text);
               order.addField("b/s", buySell1);
               order.addField("cs", NumberUtil.formatDecimal(lotSize,0,0));

               if (amendMode){
                  order.addField("order", "amend");
               }
               else{
                  order.addField("order", "execute");

                  order.addField("autogen", "");
               }

               // otype is 0 for limit and 1 for stop.
               if (limitOrder){
                  order.addField("otype", "0");
               }
               else{
                  order.addField("otype", "1");
               }

               // Good-till codes mirror displayOrder's order.level mapping: Friday 0, GTC 1, Day
               // End 2.
               JLabel testLabel2 = (JLabel)goodTillCombo.getSelectedItem();
               if (testLabel2 == dayEndItem)
                  order.addField("goodtil", "2");
               else if (testLabel2 == gtcItem)
                  order.addField("goodtil", "1");
               else
                  order.addField("goodtil", "0");

               order.addField("gtdate", "");
               order.addField("gttime", "");

               // Without a position reference, LIFO sends 1 and FIFO 2, while Hedge at index 0 and
               // any other item send -1.
               if (limited.equals("-1")){
                  if (liqMethodCombo.getSelectedIndex()>0){
                     if (lifoItem == (JLabel)liqMethodCombo.getSelectedItem()){
                        order.addField("liqmethod", "1");
                     }
                     else if (fifoItem == (JLabel)liqMethodCombo.getSelectedItem()){
                        order.addField("liqmethod", "2");
                     }
                     else{
                        order.addField("liqmethod", "-1");
                     }
                  }
                  else {
                     order.addField("liqmethod", "-1");
                  }
                  order.addField("liqref", "");
               }
               else{
                  // With a reference, liqref becomes 'ref|amount,', for example '42|25000,', and
                  // liqmethod is 3.
                  limited +="|"+amount1+",";
                  order.addField("liqmethod", "3");
                  order.addField("liqref", limited);
               }

               order.addField("comment", "");

               // Index 0 is the blank entry and is sent as -1.
               if (ocoCombo.getSelectedIndex()>0)
                  order.addField("ocoref", (String)ocoCombo.getSelectedItem());
               else
                  order.addField("ocoref", "-1");
               order.addField("liqrate", "-1");
               if (trailCheck.isSelected())
                  order.addField("trail", trailField.getText());
               else
                  order.addField("trail", "-1");

               // Market rate seen by the last quote at submit time.
               order.addField("refrate", NumberUtil.formatDecimal(currentRate, 6, 6));

               // These two fields appear only when amend-mode validation produced them.
               if (limitPrice!=null)
                  order.addField("profitrate", limitPrice);

               if (stopPrice!=null)
                  order.addField("cutrate", stopPrice);

               orders.add(order);
               order = null;
            }
         }

         // hide resets the form but keeps orders, so the caller of the modal displayOrder can read
         // them through getOrders.
         hide();
      }

      else if (e.getSource() == closeButton){
         hide();
      }else if (e.getSource() == takeProfitCheck){
         setLimitFields(true,takeProfitCheck.isSelected());
      }
      else if (e.getSource() == cutLossCheck){
         setLimitFields(false,cutLossCheck.isSelected());
      }
      else if (e.getSource() == liqMethodCombo){
         // Any method other than Hedge clears take-profit and cut-loss, so submit cannot send
         // them.
         if (hedgeItem==(JLabel)liqMethodCombo.getSelectedItem()){
            tpslPanel.setVisible(true);
         }
         else{
            tpslPanel.setVisible(false);
            takeProfitCheck.setSelected(false);
            cutLossCheck.setSelected(false);
            setLimitFields(true,false);
            setLimitFields(false,false);
         }
      }
   }
   /**
    * Refreshes the bound labels of the limit options that are on, after limitSpinner changes;
    * typed values stay because defaults are written only into empty fields.
    */
   final void reapplyLimits(){
      if (takeProfitCheck.isSelected())
         setLimitFields(true, true);
      if (cutLossCheck.isSelected())
         setLimitFields(false, true);
   }
   /**
    * isLimit picks the take-profit (true) or cut-loss (false) row and isSelected switches it.
    * Switched on, the label shows the strict bound from the order price and rateOffset, and an
    * empty field gets a default one maxOffset away. For isBuyOrder, price 1.2500, rateOffset
    * 0.0004, maxOffset 0.0005 and 4 decimals: label '< 1.2496' and default 1.2495, the inclusive
    * bound submit checks.
    */
   public void setLimitFields(boolean isLimit, boolean isSelected){
      if (isSelected){
         double orderVal = NumberUtil.parseDouble(amountField.getText() , 0.0);
         boolean initFields = true;

         if (isLimit) {
            // A field that is empty or not positive counts as unset and receives the default.
            initFields =(NumberUtil.parseDouble(takeProfitField.getText(),0.0)<=0);
            takeProfitSpinner.setEnabled(true);
            takeProfitField.setEditable(true);
            if (isBuyOrder) {
               takeProfitLimitLabel.setText("< "+NumberUtil.formatDecimal(orderVal-Math.abs(rateOffset),decimalPlaces, decimalPlaces));
               if (initFields)
                  takeProfitField.setText(NumberUtil.formatDecimal(orderVal-Math.abs(maxOffset), decimalPlaces, decimalPlaces));
            }
            else{
               takeProfitLimitLabel.setText("> "+NumberUtil.formatDecimal(orderVal+Math.abs(rateOffset),decimalPlaces, decimalPlaces));
               if (initFields)
                  takeProfitField.setText(NumberUtil.formatDecimal(orderVal+Math.abs(maxOffset), decimalPlaces, decimalPlaces));
            }
            // In the execute form these editable controls stay hidden; displayOrder shows
            // read-only copies there.
            if (amendMode){
               takeProfitSpinner.setVisible(true);
               takeProfitField.setVisible(true);
               takeProfitLimitLabel.setVisible(true);
            }
            else{
               takeProfitSpinner.setVisible(false);
               takeProfitField.setVisible(false);
               takeProfitLimitLabel.setVisible(false);
            }
         }
         else{
            initFields =(NumberUtil.parseDouble(cutLossField.getText(),0.0)<=0);

            cutLossSpinner.setEnabled(true);
            cutLossField.setEditable(true);
            if (isBuyOrder) {
               cutLossLimitLabel.setText("> "+NumberUtil.formatDecimal(orderVal+Math.abs(rateOffset),decimalPlaces, decimalPlaces));
               if (initFields)
                  cutLossField.setText(NumberUtil.formatDecimal(orderVal+Math.abs(maxOffset), decimalPlaces, decimalPlaces));
            }
            else{
               cutLossLimitLabel.setText("< "+NumberUtil.formatDecimal(orderVal-Math.abs(rateOffset),decimalPlaces, decimalPlaces));
               if (initFields)
                  cutLossField.setText(NumberUtil.formatDecimal(orderVal-Math.abs(maxOffset), decimalPlaces, decimalPlaces));
            }
            if (amendMode){
               cutLossSpinner.setVisible(true);
               cutLossField.setVisible(true);
               cutLossLimitLabel.setVisible(true);
            }
            else{
               cutLossSpinner.setVisible(false);
               cutLossField.setVisible(false);
               cutLossLimitLabel.setVisible(false);
            }
         }
      }
      else{
         // Switched off, the value is cleared and the bound label hidden; in the edit form the
         // controls stay visible but disabled.
         if (isLimit) {
            takeProfitSpinner.setEnabled(false);
            takeProfitSpinner.setTextValue("0");
            takeProfitField.setEditable(false);
            takeProfitField.setText("");
            takeProfitLimitLabel.setVisible(false);
            if (amendMode){
               takeProfitSpinner.setVisible(true);
               takeProfitField.setVisible(true);
            }
            else{
               takeProfitSpinner.setVisible(false);
               takeProfitField.setVisible(false);
            }
         }
         else{
            cutLossSpinner.setEnabled(false);
            cutLossSpinner.setTextValue("0");
            cutLossField.setEditable(false);
            cutLossField.setText("");
            cutLossLimitLabel.setVisible(false);
            if (amendMode){
               cutLossSpinner.setVisible(true);
               cutLossField.setVisible(true);
            }
            else{
               cutLossSpinner.setVisible(false);
               cutLossField.setVisible(false);
            }
         }
      }
   }
   /**
    * Returns the dialog's own vector rather than a copy; the next displayOrder or submit replaces
    * its contents.
    */
   public Vector getOrders(){
      return orders;
   }
   /**
    * priceSpinner changes recompute lots and amounts, and limitSpinner changes refresh the limit
    * labels.
    */
   @Override
   public void stateChanged(ChangeEvent e) {
      if (e.getSource()==priceSpinner){
         updateLotAmounts(priceSpinner.getFormattedValue());
      }
      else if (e.getSource()==limitSpinner){
         reapplyLimits();
      }
   }
   /**
    * Writes lotsText and lots times lotSize into every selected row and totals all rows, taking
    * unselected rows from their current cells. With one selected row, lotSize 100000 and '0.5',
    * the row and the totals become 0.5 lots and 50000.
    */
   public void updateLotAmounts(String lotsText){
      double calcTotal = NumberUtil.parseDouble(lotsText, 0.0);
      double calcRate = calcTotal*lotSize;
      String amountOne = NumberUtil.formatAmount(calcRate);

      double totalMatic=0;
      double totalLots =0;

      for (int i=0;i<tableModel.getRowCount();i++){
         if (orderTable.isRowSelected(i)){
            tableModel.setValueAt(lotsText,i,2);
            tableModel.setValueAt(amountOne,i,3);
            totalMatic+=calcRate;
            totalLots+=calcTotal;
         }
         else{
            totalMatic+=NumberUtil.parseDouble((String)tableModel.getValueAt(i,3),0.0);
            totalLots+=NumberUtil.parseDouble((String)tableModel.getValueAt(i,2),0.0);
         }
      }

      totalAmountField.setText(NumberUtil.formatAmount(totalMatic));
      totalLotField.setText(NumberUtil.formatLot(totalLots));

      calcTotal = 0;
      calcRate = 0;
   }
   /**
    * Consumes F4 pressed with exactly one of Ctrl or Alt and no Shift; all other keys pass
    * through.
    */
   @Override
   public void keyPressed(KeyEvent evt) {
      if (((evt.isControlDown() && !evt.isAltDown())
           || (!evt.isControlDown() && evt.isAltDown()))
           && !evt.isShiftDown()
           && evt.getKeyCode() == KeyEvent.VK_F4)
         evt.consume();
   }
   @Override
   public void keyTyped(KeyEvent evt) {
   }
   @Override
   public void keyReleased(KeyEvent evt) {
      if (evt.getSource() == priceSpinner){
      }
   }
   /**
    * A null map is ignored and the previous one kept. Rates refresh at once only while visible;
    * otherwise the updateRates call in displayOrder uses the stored map.
    */
   @Override
   public void onMap(LinkedHashMap map){
      if (map==null) return;
      if (quoteMap!=null)
         quoteMap =null;

      quoteMap = map;
      if (isVisible())
         updateRates();
   }
   /**
    * Nothing happens without a map, a shown contract (null after resetFields) or a quote for it.
    * The first quote fixes the one-time settings and enables the action button; every quote then
    * recomputes currentRate and targetRate.
    */
   public void updateRates(){
      if ((quoteMap==null))
         return;

      if ((contract==null))
         return;

      Quote quote1 = (Quote)quoteMap.get(contract);

      if (quote1==null) return;

      // settings taken from the first quote after the dialog was opened
      if (!quoteLoaded){
         // True for 'B' with Quote.time '1' or for 'S' with '0'; any other combination gives
         // false.
         isBuyOrder = buySell.equals("B")&&(quote1.time.equals("1"))||(buySell.equals("S")&&(quote1.time.equals("0")));
         rateOffset = 0;
         decimalPlaces = quote1.decimals;

         if (amendMode){
            double testDot = 0;

            if (quote1.volume>=0){
               // Volume 3, priority level 2 and 4 decimals give testDot 0.0005 and rateOffset
               // 0.0004. A buy limit or sell stop keeps both positive with sign '>', the other
               // cases negate them with '<', and maxOffset is 0.0005 either way; a negative volume
               // leaves both at 0.
               testDot = Math.abs((quote1.volume+owner.getPriorityLevel()) * (Math.pow(10, -quote1.decimals)));
               rateOffset = Math.abs((quote1.volume+owner.getPriorityLevel()-1) * (Math.pow(10, -quote1.decimals)));
            }

            if ((isBuyOrder && limitOrder)||(!isBuyOrder&& !limitOrder)){
               rateSign = "> ";
            }
            else{
               rateOffset *=-1;
               testDot *=-1;
               rateSign = "< ";
            }
            maxOffset = Math.abs(testDot);
         }

         takeProfitSpinner.applyDecimals(quote1.decimals, true);
         cutLossSpinner.applyDecimals(quote1.decimals, true);
         takeProfitField.setDecimals(quote1.decimals);
         cutLossField.setDecimals(quote1.decimals);

         liqText = NumberUtil.toDisplayText(quote1.comment+"~");
         // Trailing bounds and the contract size come from the quote; if Quote.code does not
         // parse, lotSize is 0 and updateLotAmounts produces zero amounts.
         minLimit = quote1.bidIndex;
         maxLimit = quote1.askIndex;
         lotSize = NumberUtil.parseDouble(quote1.code, 0.0);

         updateBuySellText();

         // Later quotes skip this block until displayOrder resets the flag.
         quoteLoaded = true;

         // The button is enabled only here, so no submit runs before targetRate, decimals and
         // lotSize exist.
         if (amendMode)
            submitButton.setEnabled(true);
         else
            executeButton.setEnabled(true);

      }
      // Bid 1.2345 with rateOffset 0.0004 gives targetRate 1.2349, shown as '> 1.2349' in the edit
      // form.
      if (isBuyOrder){
         currentRate = NumberUtil.parseDouble(quote1.bid, 0);
         targetRate = currentRate+rateOffset;
      }
      else{
         currentRate = NumberUtil.parseDouble(quote1.ask, 0);
         targetRate = currentRate+rateOffset;
      }

      if (amendMode){
         priceLabel.setText(rateSign+NumberUtil.formatDecimal(targetRate, quote1.decimals, quote1.decimals));
      }
      else{
         // In the execute form each quote overwrites the price field, so Execute sends the latest
         // rate.
         amountField.setText(NumberUtil.formatDecimal(targetRate, quote1.decimals, quote1.decimals));
      }

      quote1 = null;
   }
   /**
    * Uses the localized words from setLanguage; does nothing while no order is shown.
    */
   public void updateBuySellText(){
      if (buySell!=null){
         if (buySell.equals("B"))
            actionField.setText(buyText);
         else
            actionField.setText(sellText);
      }
   }
   /**
    * Loads texts from the OrderDealDialog bundle for the language's locale. Labels get a plain
    * version of font, fields and buttons font itself, and the three price fields a bold 12-point
    * Dialog font; font must not be null.
    */
   public void setLanguage(int language, Font font){
      languageId = language;

      ResourceBundle res = ResourceBundle.getBundle("OrderDealDialog", NumberUtil.getLocale(languageId));

      if (res!=null){

         Font plainFont = font.deriveFont(Font.PLAIN);

         contractLabel.setFont(plainFont);
         actionLabel.setFont(plainFont);
         lotLabel.setFont(plainFont);
         priceTitleLabel.setFont(plainFont);
         goodTillLabel.setFont(plainFont);
         liqRefLabel.setFont(plainFont);
         totalLotLabel.setFont(plainFont);
         totalAmountLabel.setFont(plainFont);
         liquidationLabel.setFont(plainFont);
         ocoRefLabel.setFont(plainFont);
         trailingStopLabel.setFont(plainFont);
         takeProfitCheck.setFont(plainFont);
         cutLossCheck.setFont(plainFont);

         actionField.setFont(font);
         liqMethodCombo.setFont(font);
         goodTillCombo.setFont(font);
         autoSetField.setFont(font);
         takeProfitReadOnly.setFont(font);
         cutLossReadOnly.setFont(font);

         submitButton.setFont(font);
         executeButton.setFont(font);
         closeButton.setFont(font);

         Font titleFont = new Font("Dialog", Font.BOLD, 12);
         amountField.setFont(titleFont);
         takeProfitField.setFont(titleFont);
         cutLossField.setFont(titleFont);

         contractLabel.setText(NumberUtil.getString(res, "Contract"));
         actionLabel.setText(NumberUtil.getString(res,"Action"));
         lotLabel.setText(NumberUtil.getString(res,"Lot"));
         goodTillLabel.setText(NumberUtil.getString(res,"GT"));
         liqRefLabel.setText(NumberUtil.getString(res,"LiqRef"));

         totalAmountLabel.setText(NumberUtil.getString(res,"TotalAmount"));
         totalLotLabel.setText(NumberUtil.getString(res,"TotalLot"));

         liquidationLabel.setText(NumberUtil.getString(res, "Liq.Method"));
         ocoRefLabel.setText(NumberUtil.getString(res, "OCORef"));
         trailingStopLabel.setText(NumberUtil.getString(res, "TrailingStop"));

         hedgeItem.setText(NumberUtil.getString(res, "Hedge"));
         lifoItem.setText(NumberUtil.getString(res, "LIFO"));
         fifoItem.setText(NumberUtil.getString(res, "FIFO"));
         manualItem.setText(NumberUtil.getString(res, "MANUAL"));

         fridayItem.setText(NumberUtil.getString(res, "Friday"));
         gtcItem.setText(NumberUtil.getString(res, "GTC"));
         dayEndItem.setText(NumberUtil.getString(res, "DayEnd"));

         autoSetField.setText(NumberUtil.getString(res, "AutoSet"));
         takeProfitCheck.setText(NumberUtil.getString(res, "LimitOnOrder"));
         cutLossCheck.setText(NumberUtil.getString(res, "StopOnOrder"));

         // Stored for later use by updateBuySellText, displayOrder and updateTitle.
         buyText = NumberUtil.getString(res, "Buy");
         sellText = NumberUtil.getString(res, "Sell");
         limitPriceLabelText = NumberUtil.getString(res, "RequestLimitPrice");
         stopPriceLabelText = NumberUtil.getString(res, "RequestStopPrice");

         submitButton.setText(NumberUtil.getString(res, "SubmitButton"));
         executeButton.setText(NumberUtil.getString(res, "ExecuteButton"));
         closeButton.setText(NumberUtil.getString(res, "CloseButton"));

         editLimitTitle = NumberUtil.getString(res, "EditLimitOrderTitle");
         editStopTitle = NumberUtil.getString(res, "EditStopOrderTitle");
         forPositionText = NumberUtil.getString(res, "ForPosition");
         executeTitle = NumberUtil.getString(res, "ExecuteOrderTitle");

         String tableHeader1 = NumberUtil.getString(res,"Acc");
         String tableHeader2 = NumberUtil.getString(res,"Lot");
         String tableHeader3 = NumberUtil.getString(res,"Amount");
         String tableHeader4 = NumberUtil.getString(res,"OpenRef");
         String tableHeader5 = NumberUtil.getString(res,"OpenRate");
         String tableHeader6 = NumberUtil.getString(res,"OpenLot");

         // Column 5 gets no header text here; it is collapsed in any case.
         orderTable.getColumnModel().getColumn(columnAccount).setHeaderValue(tableHeader1);
         orderTable.getColumnModel().getColumn(columnLot).setHeaderValue(tableHeader2);
         orderTable.getColumnModel().getColumn(columnAmount).setHeaderValue(tableHeader3);
         orderTable.getColumnModel().getColumn(columnOpenRef).setHeaderValue(tableHeader4);
         orderTable.getColumnModel().getColumn(columnOpenLot).setHeaderValue(tableHeader6);

         // Refreshes the action text when an order is currently shown.
         if (contract != null){
            updateBuySellText();
         }

      }
      res = null;

   }
   /**
    * Sets the shared percentage rules used in submit, raising the minimum to stepValue when it is
    * smaller: 3 and 5 give minimum 5 and step 5, while 10 and 5 keep 10.
    */
   public void setPercentRange(int minValue, int stepValue){
      percentStep = stepValue;
      if (minValue<stepValue){
         minPercent=percentStep;
      }
      else{
         minPercent=minValue;
      }
   }
}
