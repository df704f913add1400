/*
 * Builds a modal Swing dialog that turns a contract, a side and one or more account rows into
 * order records, either opening new deals or liquidating open positions. Callers open it with
 * showOrderDeal, for one opening or liquidating deal, or showMultipleLiquidation, for several
 * positions at once; both fill a table of account rows, and the modal show call blocks until the
 * dialog is hidden. Quote maps arriving through onMap feed refreshDealDetails, which loads
 * contract size, price direction and slippage step once per showing and then keeps the displayed
 * price and slippage range current. Lot edits rewrite the selected rows and the totals of the
 * checked rows. Add validates each checked row and builds one KeyValueMessage per account in
 * dealEntries, unless a check fails; hide then stops the hold timer and resets the form, and the
 * caller reads the result through getDealEntries.
 */
package com.briveren.fxtrader.trader;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.util.PositionSummary;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.Quote;
import com.briveren.fxtrader.common.util.MapListener;
import com.briveren.fxtrader.common.util.UiConstants;
import com.briveren.fxtrader.common.ui.CheckBoxCellRenderer;
import com.briveren.fxtrader.common.ui.GradientButton;
import com.briveren.fxtrader.common.ui.NumericComboBox;
import com.briveren.fxtrader.common.ui.DecimalSpinner;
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
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Registers itself as the listener for the method combo, the Add and Close buttons, the lot and
 * slippage spinners, the shared check box and the hold timer, so each handler branches on the
 * event source.
 */
class OrderDealDialog2 extends JDialog implements MapListener, ActionListener, KeyListener, ChangeListener {
    private int localeId = 0;
    /**
     * Latest quote map received through onMap, keyed by contract code; refreshDealDetails reads
     * the current contract's Quote from it and does nothing while it is null.
     */
    private LinkedHashMap dealMap = null;
    private int dealIndex = -1;

    private Color whiteColor = Color.white;
    private Color grayColor = Color.lightGray;

    /**
     * Account of the single row passed to showOrderDeal; kept only when the owner returns history
     * for it, and it gates the table rebuilds done by the method combo handler.
     */
    protected String dealRef = null;
    protected String contractCode = null;
    /**
     * Side code; "B" shows as buy and any other value as sell, and refreshDealDetails combines it
     * with the quote to choose bid or ask.
     */
    protected String side = null;
    /**
     * Current formatted quote price, refreshed on each quote map and copied into every new deal
     * record.
     */
    protected String price = null;
    protected String enterPrice = null;
    protected Double lotValue = null;
    /**
     * Volume in contract units for the single-deal case; Add uses it as the liquidation limit when
     * rows are not taken from the manual method.
     */
    protected double amount = 0;
    protected Vector hedgeDeals = null;
    protected double pendingAmount = 0;
    /**
     * Units per lot taken from the quote; zero until the first quote arrives, and while it is zero
     * every lot and amount conversion falls back to zero.
     */
    protected double contractSize = 0;
    /**
     * Ticket being liquidated, or -1 when opening a new deal, which puts the dialog in add mode.
     */
    protected int openTicket = -1;

    private JTextField accountField = new JTextField();
    private JTextField sideField = new JTextField();
    private JTextField priceField = new JTextField();

    /**
     * The spinner drives updateSelectedRowLot through stateChanged; the combo is the alternative
     * entry and is hidden by the constructor.
     */
    DecimalSpinner lotSpinner = new DecimalSpinner(1, 6);
    NumericComboBox lotCombo = new NumericComboBox(1, 6);
    private DecimalSpinner liqLotSpinner = new DecimalSpinner(1, 6);
    private NumericComboBox liqLotCombo = new NumericComboBox(1, 6);
    private JTextField lotTotalField = new JTextField("");
    private JTextField amountTotalField = new JTextField("");

    private CaptionLabel hedgeItem = new CaptionLabel("");
    private CaptionLabel lifoItem = new CaptionLabel("LIFO");
    private CaptionLabel fifoItem = new CaptionLabel("FIFO");
    private CaptionLabel manualItem = new CaptionLabel("MANUAL");

    /**
     * Client slippage in points; its formatted text, with the decimal point removed, becomes the
     * integer sent with each deal.
     */
    private DecimalSpinner slippageSpinner = new DecimalSpinner(0, 4);
    private JLabel slippageLabel = new JLabel("Slippage");
    private JLabel rangeLabel = new JLabel("Range");
    /**
     * Slippage used for the last range calculation, so stateChanged refreshes only when the
     * spinner value actually changes.
     */
    private int lastSlippage = 0;
    /**
     * Step that slippage must be a multiple of, computed from the quote's decimals and rank on the
     * first quote load; stays 1 until then.
     */
    private int lotStep = 1;


    private JComboBox liqMethodCombo = new JComboBox();

    private JButton addButton = null;
    private JButton closeButton = null;

    private JPanel contractPanel = new JPanel(new DialogLayout());
    private JPanel liqPanel = new JPanel(new DialogLayout());
    private JPanel tablePanel = new JPanel(new BorderLayout());
    private JPanel totalPanel = new JPanel(new DialogLayout());
    private JPanel mainPanel = new JPanel(new DialogLayout());
    private JPanel sparePanel = new JPanel(new DialogLayout());

    private JLabel summaryLabel = new JLabel("");
    private JLabel contractLabel = new JLabel("Contract");
    private JLabel actionLabel = new JLabel("Action");
    private JLabel lotLabel = new JLabel("Lot");
    private JLabel liqLotLabel = new JLabel("Liquidate Lot");
    private JLabel priceLabel = new JLabel("Price");
    private JLabel liqMethodLabel = new JLabel("Liquidation");
    private JLabel totalLotLabel = new JLabel("Total Lot");
    private JLabel totalAmountLabel = new JLabel("Total Amount");
    private JLabel holdCountLabel = new JLabel("");

    private JButton holdButton = new JButton("Hold");
    /**
     * The countdown starts at 3 * holdStep = 15 and drops by holdStep each one-second tick, so the
     * label shows 3, 2, 1, 0 and the held price is released after three ticks.
     */
    private int holdStep = 5;
    private int holdStart = 3 * holdStep;
    private int holdCountdown = holdStart;
    private Timer holdTimer = null;

    JTable table;
    DefaultTableModel tableModel = new DefaultTableModel();
    /**
     * multiMode is set by showMultipleLiquidation and blocks lot edits; addMode is true when
     * showOrderDeal gets ticket -1.
     */
    private boolean multiMode = false;
    private boolean addMode = true;
    /**
     * Records built by Add, one per distinct account, and a map from account to that record's
     * position in the vector, so a repeated account merges into its record instead of adding a
     * second one.
     */
    private Vector dealEntries = new Vector();
    private LinkedHashMap entryIndex = new LinkedHashMap();


    /**
     * False at the start of each showing so the next quote reloads contract size, direction, bid
     * and ask text and slippage step exactly once.
     */
    private boolean ratesLoaded = false;
    /**
     * Whether the quote's bid is used as the price; derived from side and the quote's time flag in
     * refreshDealDetails.
     */
    private boolean isBuy = true;

    private String addTitle = "";
    private String liquidateTitle = "";
    private String multiLiquidateTitle = "";
    private String buyText = "Buy";
    private String sellText = "Sell";
    private String bidText = "";
    private String askText = "";

    private TraderFrame owner = null;

    /**
     * Table model column indices; column 0 holds the Boolean check flag that picks which rows are
     * totalled and sent.
     */
    private final int accountColumn = 1;
    private final int lotColumn = 2;
    private final int amountColumn = 3;
    private final int openRefColumn = 4;
    private final int openRateColumn = 5;
    private final int openLotColumn = 6;

    private final int dialogWidth = 390;
    private final int dialogHeight = 400;

    private JCheckBox selectAllCheckBox = new JCheckBox();

    /**
     * Lot limits in hundredths of a lot, shared by every instance because they are static; set
     * through setLotRange and applied by Add only when either exceeds 1.
     */
    public static int minLot = 0;
    public static int lotMultiple = 1;
    private int decimalScale = 1;

    /**
     * Builds the whole form once; the dialog is modal, so each later show call blocks until hide.
     */
    public OrderDealDialog2(TraderFrame owner) {
        super(owner, true);
        this.owner = owner;

        setResizable(false);

        // Packs first so the frame insets are known, then widens the fixed 390 by 400 content size
        // by the decoration beyond a 3-pixel side border and a 20-pixel title bar.
        pack();
        setSize(dialogWidth + (getInsets().left - 3) + (getInsets().right - 3),
                dialogHeight + (getInsets().top - 20));
        // Positions the dialog only when it is still at the origin; the offset puts the top-left
        // corner 150 pixels up and left of screen centre.
        if ((getLocation().getX() == 0) && (getLocation().getY() == 0)) {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation((screenSize.width / 2) - 150, (screenSize.height / 2) - 150);
        }

        addButton = new GradientButton("Add");
        closeButton = new GradientButton("Close");

        liqMethodCombo.setUI(new ComboBoxArrowUI());

        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

        liqMethodLabel.setVisible(true);
        liqMethodCombo.setVisible(true);

        // The three base methods in fixed order; hedge at index 0 matters to Add, which treats
        // selected index 0 as sending no LIFO or FIFO method.
        liqMethodCombo.addItem(hedgeItem);
        liqMethodCombo.addItem(lifoItem);
        liqMethodCombo.addItem(fifoItem);
        // Presets 0.1 to 2.0 lots in 0.1 steps; both combos stay editable for other values.
        double value = 0.1;
        for (int i = 1; i <= 20; i++) {
            lotCombo.addItem(NumberUtil.formatNumber(value * i));
            liqLotCombo.addItem(NumberUtil.formatNumber(value * i));
        }
        lotCombo.setEditable(true);
        liqLotCombo.setEditable(true);

        tableModel.setDataVector(new String[][]{},
                new String[]{" ", "Account", "Lot", "Amount", "OpenRef", "OpenRate", "OpenLot"});

        table = new FirstColumnEditableTable(this, tableModel);

        table.getSelectionModel().addListSelectionListener(new SelectionSyncListener(this));

        table.getTableHeader().setReorderingAllowed(false);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setBackground(Color.white);

        TableColumn column = table.getColumnModel().getColumn(0);
        column.setMinWidth(20);
        column.setMaxWidth(20);
        // The first column edits through one shared check box whose changes reach stateChanged, so
        // ticking or unticking a row refreshes the totals.
        column.setCellEditor(new DefaultCellEditor(selectAllCheckBox));
        column.setCellRenderer(new CheckBoxCellRenderer());

        selectAllCheckBox.addChangeListener(this);

        // the amount column is kept but hidden
        TableColumn column2 = table.getColumnModel().getColumn(amountColumn);
        // Add and updateTotals still read amounts from this column, so it must stay in the model
        // even at zero width.
        column2.setMinWidth(0);
        column2.setMaxWidth(0);
        column2.setPreferredWidth(0);

        slippageLabel.setOpaque(false);
        rangeLabel.setOpaque(false);
        addButton.setMargin(new Insets(0, 0, 0, 0));
        closeButton.setMargin(new Insets(0, 0, 0, 0));

        // Components are placed by absolute bounds; interval shifts the action row and every panel
        // below the contract panel down by 25 pixels.
        int y = 0;
        int interval = 25;

        summaryLabel.setBounds(10, 10, 180, 20);
        contractLabel.setBounds(10, 35, 80, 20);
        priceLabel.setBounds(10, 60, 80, 20);
        slippageLabel.setBounds(10, 85, 80, 20);
        rangeLabel.setBounds(205, 60, 120, 20);
        slippageSpinner.setBounds(120, 85, 80, 20);
        actionLabel.setBounds(10, 85 + interval, 80, 20);
        lotLabel.setBounds(10, 0, 80, 20);
        liqMethodLabel.setBounds(10, 25, 110, 20);
        accountField.setBounds(120, 35, 80, 20);
        priceField.setBounds(120, 60, 80, 20);
        holdButton.setBounds(210, 60, 80, 20);
        holdCountLabel.setBounds(210, 50, 50, 40);
        sideField.setBounds(120, 85 + interval, 80, 20);
        lotSpinner.setBounds(120, 0, 80, 20);
        lotCombo.setBounds(120, 0, 80, 20);
        liqMethodCombo.setBounds(120, 25, 130, 20);
        liqLotLabel.setBounds(10, 0 + 50, 80, 20);
        liqLotSpinner.setBounds(120, 0 + 50, 80, 20);
        liqLotCombo.setBounds(120, 0 + 50, 80, 20);
        totalLotLabel.setBounds(10, 5, 80, 20);
        totalAmountLabel.setBounds(10, 5, 80, 20);
        lotTotalField.setBounds(100, 5, 120, 20);
        amountTotalField.setBounds(100, 5, 120, 20);
        addButton.setBounds(10, 35, 80, 25);
        closeButton.setBounds(110, 35, 80, 25);

        contractPanel.setBounds(0, 0, 385, 110+interval);
        // With extHeight at 0 the table and total panels sit at fixed offsets below the lot panel.
        int extHeight = 0;
        liqPanel.setBounds(0, 110 + interval, 385, 50 + extHeight);
        tablePanel.setBounds(10, 160 + interval + extHeight, 365, 120);
        totalPanel.setBounds(0, 280 + interval + extHeight, 385, 60);

        summaryLabel.setForeground(Color.blue);

        contractPanel.add(summaryLabel);
        contractPanel.add(contractLabel);
        contractPanel.add(priceLabel);
        contractPanel.add(actionLabel);
        contractPanel.add(accountField);
        contractPanel.add(priceField);
        contractPanel.add(holdButton);
        contractPanel.add(holdCountLabel);
        contractPanel.add(sideField);

        liqPanel.add(lotLabel);
        liqPanel.add(liqMethodLabel);
        liqPanel.add(lotSpinner);
        liqPanel.add(lotCombo);
        liqPanel.add(liqMethodCombo);
        liqPanel.add(liqLotLabel);
        liqPanel.add(liqLotSpinner);
        liqPanel.add(liqLotCombo);

        contractPanel.add(slippageLabel);
        contractPanel.add(slippageSpinner);
        contractPanel.add(rangeLabel);

        tablePanel.add(scrollPane, BorderLayout.CENTER);
        totalPanel.add(totalLotLabel);
        totalPanel.add(totalAmountLabel);
        totalPanel.add(lotTotalField);
        totalPanel.add(amountTotalField);
        totalPanel.add(addButton);
        totalPanel.add(closeButton);

        mainPanel.add(contractPanel);
        mainPanel.add(liqPanel);
        mainPanel.add(tablePanel);
        mainPanel.add(totalPanel);


        contractPanel.setOpaque(false);
        liqPanel.setOpaque(false);
        tablePanel.setOpaque(false);
        totalPanel.setOpaque(false);
        mainPanel.setOpaque(false);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        holdCountLabel.setFont(new Font("Arial", Font.BOLD, 36));
        holdCountLabel.setForeground(Color.red);
        holdCountLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        accountField.setEditable(false);
        priceField.setEditable(false);

        sideField.setEditable(false);

        lotTotalField.setEditable(false);
        amountTotalField.setEditable(false);

        // Add stays disabled until refreshDealDetails has read the first quote for the contract.
        addButton.setEnabled(false);

        totalLotLabel.setVisible(true);
        lotTotalField.setVisible(true);
        totalAmountLabel.setVisible(false);
        amountTotalField.setVisible(false);


        // The hold control starts hidden; the timer fires once per second with this dialog as its
        // listener.
        holdButton.setVisible(false);
        holdCountLabel.setVisible(false);
        holdTimer = new Timer(1000, this);

        priceField.setFont(priceField.getFont().deriveFont(Font.BOLD));

        // Lot entry uses the spinner; the combo is kept hidden.
        lotCombo.setVisible(false);
        lotSpinner.addChangeListener(this);
        liqLotSpinner.addChangeListener(this);

        slippageLabel.setVisible(true);
        rangeLabel.setVisible(true);
        slippageSpinner.setVisible(true);
        slippageSpinner.addChangeListener(this);

        rangeLabel.setFont(priceField.getFont().deriveFont(Font.BOLD));

        liqLotLabel.setVisible(false);
        liqLotSpinner.setVisible(false);
        liqLotCombo.setVisible(false);


        liqMethodCombo.addActionListener(this);

        addButton.addActionListener(this);
        closeButton.addActionListener(this);

        setVisible(false);
    }


    /**
     * Prepares the dialog for one opening or liquidating deal and blocks until it is hidden.
     * Ticket -1 means add mode with the detail columns hidden; any other ticket means liquidation
     * with them shown.
     */
    public void showOrderDeal(Vector rows, String contractCode, String side, double volume, int ticketNumber, String price, int decimals) {
        multiMode = false;
        ratesLoaded = false;
        this.dealEntries.clear();
        this.contractCode = contractCode;
        this.openTicket = ticketNumber;
        this.side = side;
        contractSize = 0;
        this.dealIndex = decimals;
        if (this.openTicket != -1) {
            addMode = false;
            setDetailColumnsVisible(true);
        } else {
            addMode = true;
            setDetailColumnsVisible(false);
        }

        updateTitle();

        accountField.setText(NumberUtil.contractName(this.contractCode));

        if (side.equals("B")) {
            sideField.setText("Buy");
        } else {
            sideField.setText("Sell");
        }

        // Runs before the rows are filled so that, when a quote is already in the map,
        // contractSize is known and row lots can be derived from volume.
        refreshDealDetails();

        if (rows != null && rows.size() > 0) {
            table.clearSelection();
            tableModel.setRowCount(rows.size());
            for (int i = 0; i < rows.size(); i++) {
                tableModel.setValueAt(new Boolean(true), i, 0);
                tableModel.setValueAt((String) rows.elementAt(i), i, accountColumn);
                if (contractSize > 0) {
                    // In add mode a missing volume defaults to contract size times the owner's
                    // scale factor, e.g. size 100000 and factor 1 give 100000, shown as lot 1; the
                    // default is written back into volume, so later rows reuse it.
                    if (addMode && volume <= 0) {
                        volume = (contractSize * this.owner.getScaleFactor());
                    }
                    // Every row gets the same volume; the lot is volume / contractSize, e.g. 50000
                    // / 100000 = 0.5.
                    tableModel.setValueAt(NumberUtil.formatNumber(volume / contractSize), i, lotColumn);
                    tableModel.setValueAt(NumberUtil.formatAmount(volume), i, amountColumn);
                    tableModel.setValueAt(NumberUtil.formatNumber(volume / contractSize), i, openLotColumn);
                    // amount and lotValue are overwritten on each row with the same numbers, so
                    // they end holding the shared volume.
                    this.amount = volume;
                    lotValue = new Double(amount / contractSize);
                } else {
                    tableModel.setValueAt(NumberUtil.formatNumber(0.0), i, lotColumn);
                    tableModel.setValueAt(NumberUtil.formatAmount(0.0), i, amountColumn);
                    tableModel.setValueAt(NumberUtil.formatNumber(0.0), i, openLotColumn);
                    this.amount = 0;
                    lotValue = new Double(0);
                }

            }
            // History is looked up only when exactly one account row is given.
            if (rows.size() == 1) {
                dealRef = (String) rows.elementAt(0);
            }
        }
        // The owner's history for that account, contract and side becomes the source of manual
        // rows; with no history, dealRef is cleared so the combo handler will not rebuild the
        // table.
        if (dealRef != null) {
            hedgeDeals = this.owner.getHistory(dealRef, this.contractCode, this.side);
            if (hedgeDeals != null && hedgeDeals.size() > 0) {
                liqMethodCombo.addItem(manualItem);
            } else {
                dealRef = null;
            }
        }

        // price here is the argument, not the quote field: liquidating a known ticket fills row
        // 0's reference and rate and fixes the method to manual.
        if (openTicket > 0 && price != null) {
            tableModel.setValueAt(String.valueOf(openTicket), 0, openRefColumn);
            tableModel.setValueAt(price, 0, openRateColumn);
            liqMethodCombo.setSelectedItem(manualItem);
            liqMethodCombo.setEnabled(false);
        } else if (addMode) {
            liqMethodCombo.setEnabled(true);
            liqMethodCombo.setSelectedItem(hedgeItem);
        }

        // Selecting row 0 gives spinner edits a target, since updateSelectedRowLot changes only
        // selected rows.
        if (tableModel.getRowCount() > 0) {
            table.setRowSelectionInterval(0, 0);
        }

        // Re-enables lot entry, which showMultipleLiquidation disables.
        lotSpinner.setEnabled(true);
        lotCombo.setEnabled(true);
        liqLotSpinner.setEnabled(true);
        liqLotCombo.setEnabled(true);
        slippageSpinner.setEnabled(true);

        show();

    }

    /**
     * Prepares the dialog to liquidate several open positions at once. rows, vector1, vector2 and
     * vector3 are read at the same index, giving each row's account, amount, open reference and
     * open rate; lot entry is disabled, so these amounts are used as given.
     */
    public void showMultipleLiquidation(Vector rows, String contractCode, String side, Vector vector1, Vector vector2, Vector vector3, int decimals) {
        multiMode = true;
        ratesLoaded = false;

        this.dealEntries.clear();
        addMode = false;
        this.contractCode = contractCode;
        this.side = side;
        contractSize = 0;
        this.openTicket = -1;
        contractSize = 0;
        this.dealIndex = decimals;

        lotSpinner.setEnabled(false);
        lotCombo.setEnabled(false);
        liqLotSpinner.setEnabled(false);
        liqLotCombo.setEnabled(false);

        accountField.setText(NumberUtil.contractName(this.contractCode));

        // The content background follows the side when UiConstants provides a colour for it.
        if (this.side.equals("B")) {
            sideField.setText("Buy");
            if (UiConstants.buyBackground != null) {
                getContentPane().setBackground(UiConstants.buyBackground);
            }
        } else {
            sideField.setText("Sell");
            if (UiConstants.sellBackground != null) {
                getContentPane().setBackground(UiConstants.sellBackground);
            }
        }
        updateTitle();

        setDetailColumnsVisible(true);
        refreshDealDetails();

        // All four vectors must be present, and the loop reads vector1 to vector3 at every index
        // of rows, so each needs at least as many elements as rows.
        if (rows != null && rows.size() > 0 && vector1 != null && vector2 != null && vector3 != null) {
            Object obj = null;
            double d = 0;

            double total = 0;
            double total1 = 0;
            double amount = 0;
            double lot = 0;

            table.clearSelection();
            tableModel.setRowCount(rows.size());

            for (int i = 0; i < rows.size(); i++) {

                tableModel.setValueAt(new Boolean(true), i, 0);
                tableModel.setValueAt((String) rows.elementAt(i), i, accountColumn);

                String amt = (String) vector1.elementAt(i);
                // Amounts are used only once the contract size is known; otherwise the row shows
                // zero and Add rejects it.
                if (contractSize > 0) {
                    amount = NumberUtil.parseDouble(amt, 0);
                    lot = amount / contractSize;
                } else {
                    amount = 0;
                    lot = 0;
                }
                total += amount;
                total1 += lot;

                tableModel.setValueAt(NumberUtil.formatNumber(lot), i, lotColumn);
                tableModel.setValueAt(NumberUtil.formatValue(amount), i, amountColumn);
                tableModel.setValueAt(NumberUtil.formatNumber(lot), i, openLotColumn);

                tableModel.setValueAt((String) vector2.elementAt(i), i, openRefColumn);
                tableModel.setValueAt((String) vector3.elementAt(i), i, openRateColumn);

            }

            // These totals cover every row, since all rows start checked.
            amountTotalField.setText(NumberUtil.formatAmount(total));
            lotTotalField.setText(NumberUtil.formatNumber(total1));
        }

        if (tableModel.getRowCount() > 0) {
            table.setRowSelectionInterval(0, 0);
        }

        // Manual is forced because each row already names the position it closes.
        liqMethodCombo.addItem(manualItem);
        liqMethodCombo.setSelectedItem(manualItem);
        liqMethodCombo.setEnabled(false);

        slippageSpinner.setEnabled(true);

        show();

    }

    /**
     * Shows or collapses the open reference, rate and lot columns, index 4 to the last, by giving
     * them a width of 100 or 0.
     */
    private void setDetailColumnsVisible(boolean visible) {
        int width = 0;
        if (visible) {
            width = 100;
        }
        for (int i = openRefColumn; i < tableModel.getColumnCount(); i++) {
            TableColumn col = table.getColumnModel().getColumn(i);
            col.setMaxWidth(width);
            col.setMinWidth(0);
            col.setPreferredWidth(width);
        }
    }

    /**
     * Returns the form to its empty state after each showing; dealEntries is left untouched so the
     * caller can still read the result.
     */
    private void reset() {

        if (hedgeDeals != null) {
            hedgeDeals.clear();
            hedgeDeals = null;
        }

        lotValue = null;
        amount = 0;
        decimalScale = 1;

        dealRef = null;
        contractCode = null;
        side = null;
        price = null;
        enterPrice = null;

        tableModel.setRowCount(0);
        accountField.setText("");
        priceField.setText("");
        sideField.setText("");
        lotTotalField.setText("");
        amountTotalField.setText("");

        lotSpinner.setTextValue(NumberUtil.formatNumber(0.0));
        lotCombo.setSelectedItem(NumberUtil.formatNumber(0.0));
        liqLotSpinner.setTextValue(NumberUtil.formatNumber(0.0));
        liqLotCombo.setSelectedItem(NumberUtil.formatNumber(0.0));

        slippageSpinner.setTextValue("0");

        // Rebuilds the method combo with only the three base items, removing the manual item that
        // a showing may have added.
        liqMethodCombo.removeAllItems();
        liqMethodCombo.addItem(hedgeItem);
        liqMethodCombo.addItem(lifoItem);
        liqMethodCombo.addItem(fifoItem);
        liqMethodCombo.setSelectedIndex(0);

        liqLotLabel.setVisible(false);
        liqLotSpinner.setVisible(false);

        // Add is disabled again until the next showing's first quote load.
        addButton.setEnabled(false);

    }

    /**
     * Closing through Add, Close or dispose runs through here, stopping the hold and resetting the
     * form before the blocking show call returns.
     */
    @Override
    public void hide() {
        stopHoldTimer();
        reset();
        super.hide();
    }

    /**
     * Hides first so the timer is stopped and the state reset before the window resources are
     * released.
     */
    @Override
    public void dispose() {
        hide();
        super.dispose();
    }

    /**
     * Stopping the timer lets refreshDealDetails update the price again, and the price text goes
     * back from the hold colour to black.
     */
    public void stopHoldTimer() {
        holdTimer.stop();
        priceField.setForeground(Color.black);
    }

    /**
     * Only hiding is handled; passing true does nothing.
     */
    public void setDialogVisible(boolean isVisible) {
        if (!isVisible) {
            hide();
        }
    }

    /**
     * Picks the localized add title, the multiple-liquidation title, or the liquidation title
     * followed by the ticket, e.g. " : 12345".
     */
    public void updateTitle() {
        if (addMode) {
            setTitle(addTitle);
        } else {
            if (multiMode) {
                setTitle(multiLiquidateTitle);
            } else {
                setTitle(liquidateTitle + " : " + String.valueOf(openTicket));
            }
        }
    }

    /**
     * Dispatches on the event source: method combo, lot combo, Add, Close, Hold button, and hold
     * timer ticks.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == liqMethodCombo) {
            // Compares item labels by identity; a non-manual choice collapses the table and manual
            // expands it from history, both only in add mode with a history account.
            if (manualItem != (JLabel) liqMethodCombo.getSelectedItem()) {
                if (addMode && dealRef != null) {
                    table.clearSelection();
                    setDetailColumnsVisible(false);

                    // Keeps only row 0 and clears its open details; the totals then become that
                    // row's lot and amount.
                    tableModel.setRowCount(1);
                    tableModel.setValueAt(new Boolean(true), 0, 0);

                    String lotTotalAmount = (String) tableModel.getValueAt(0, lotColumn);
                    String totalAmount = (String) tableModel.getValueAt(0, amountColumn);
                    tableModel.setValueAt("", 0, openRefColumn);
                    tableModel.setValueAt("", 0, openRateColumn);
                    tableModel.setValueAt("", 0, openLotColumn);
                    amountTotalField.setText(totalAmount);
                    lotTotalField.setText(lotTotalAmount);
                    table.setRowSelectionInterval(0, 0);
                }
            } else {
                if (addMode && dealRef != null) {
                    setDetailColumnsVisible(true);
                    if (hedgeDeals != null && hedgeDeals.size() > 0) {
                        Object obj = null;
                        double d = 0;

                        double total1 = 0;
                        double total2 = 0;
                        double amount = 0;
                        double lot = 0;

                        table.clearSelection();
                        // One checked row per history entry; null entries are skipped.
                        tableModel.setRowCount(hedgeDeals.size());
                        for (int i = 0; i < hedgeDeals.size(); i++) {
                            PositionSummary deal = (PositionSummary) hedgeDeals.elementAt(i);
                            if (deal != null) {
                                tableModel.setValueAt(deal.account, i, accountColumn);
                                if (contractSize > 0) {
                                    amount = deal.amount;
                                    lot = amount / contractSize;
                                } else {
                                    amount = 0;
                                    lot = 0;
                                }

                                tableModel.setValueAt(new Boolean(true), i, 0);

                                // Totals accumulate the amount and lot of every non-null entry.
                                total1 += amount;
                                total2 += lot;

                                tableModel.setValueAt(NumberUtil.formatNumber(lot), i, lotColumn);
                                tableModel.setValueAt(NumberUtil.formatAmount(amount), i, amountColumn);
                                tableModel.setValueAt(NumberUtil.formatNumber(lot), i, openLotColumn);
                                tableModel.setValueAt(String.valueOf(deal.ticket), i, openRefColumn);
                                tableModel.setValueAt(deal.openRate, i, openRateColumn);
                            }
                        }
                        amountTotalField.setText(NumberUtil.formatAmount(total1));
                        lotTotalField.setText(NumberUtil.formatNumber(total2));

                        table.setRowSelectionInterval(0, 0);
                    }
                }
            }
        } else if (e.getSource() == lotCombo) {
            // Typed or chosen lot text applies to every selected row.
            String lotValue = (String) lotCombo.getSelectedItem();
            updateSelectedRowLot(lotValue);
        } else if (e.getSource() == addButton) {

            // Add: stops any price hold, drops records from an earlier attempt, then builds
            // records from the checked rows. A failed check shows an error and returns with the
            // dialog still open.
            stopHoldTimer();
            this.dealEntries.clear();
            this.entryIndex.clear();

            sumSelectedLots();

            for (int i = 0; i < tableModel.getRowCount(); i++) {
                if (((Boolean) tableModel.getValueAt(i, 0)).booleanValue()) {
                    double dealRate = -1.0;

                    String contractCode = this.contractCode;
                    String side = this.side;
                    String price = this.price;
                    String enterPrice = this.enterPrice;
                    String liquidateMethod = null;

                    String account = (String) tableModel.getValueAt(i, accountColumn);
                    // Amount text without thousands separators; this same text is sent as the
                    // record's amount.
                    String valuestr = ((String) tableModel.getValueAt(i, amountColumn)).replaceAll(",", "");
                    double value = NumberUtil.parseDouble(valuestr, 0);

                    String liquidateRate = null;
                    // Spinner text with the decimal point dropped, e.g. "1.5" becomes 15; text
                    // that does not parse counts as 0.
                    liquidateRate = slippageSpinner.getFormattedValue().replace(".", "");
                    int clientSlippage = NumberUtil.parseInt(liquidateRate, 0);

                    // Slippage must be non-negative and, unless the owner reports -1 for the
                    // contract, not above the owner's limit.
                    int maxLot = this.owner.getMaxLot(this.contractCode);
                    if ((maxLot != -1 && clientSlippage > maxLot)
                            || clientSlippage < 0) {
                        JOptionPane.showMessageDialog(this, MessageResolver.getMessageByType(localeId, "735").replace("#s", Integer.toString(maxLot)), MessageResolver.getMessageByType(localeId, "101"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    // Slippage must be a whole multiple of lotStep, e.g. with step 10, 30 passes
                    // and 35 fails.
                    if ((clientSlippage % lotStep != 0)) {
                        JOptionPane.showMessageDialog(this, MessageResolver.getMessageByType(localeId, "736").replace("#s", Integer.toString(lotStep)), MessageResolver.getMessageByType(localeId, "101"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    if (value <= 0) {
                        JOptionPane.showMessageDialog(this, MessageResolver.getMessageByType(localeId, "711"), MessageResolver.getMessageByType(localeId, "101"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    // Lot rules apply only when configured beyond 1: the lot is scaled by 100,
                    // e.g. 55000 / 100000 = 0.55 gives 55, which fails with minLot 10 and multiple
                    // 10 since 55 % 10 = 5, while 50 passes.
                    if (minLot > 1 || lotMultiple > 1) {
                        if (contractSize > 0) {
                            double value1 = value / contractSize;
                            double percentage = NumberUtil.roundValue(value1 * 100, 0, 0);
                            if (percentage < minLot || (percentage % lotMultiple) != 0) {
                                JOptionPane.showMessageDialog(this, MessageResolver.getMessageByType(localeId, "711"), MessageResolver.getMessageByType(localeId, "101"), JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                        } else {
                            JOptionPane.showMessageDialog(this, MessageResolver.getMessageByType(localeId, "711"), MessageResolver.getMessageByType(localeId, "101"), JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    }

                    double amount = 0;

                    String liqref = null;
                    String liqlot = null;
                    // Picks what the row closes: in multiple or manual mode the row's open
                    // reference, with a limit of open lot times contract size; otherwise the open
                    // ticket, with the dialog's volume as the limit.
                    if (multiMode) {
                        liqref = (String) tableModel.getValueAt(i, openRefColumn);
                        liqlot = (String) tableModel.getValueAt(i, openLotColumn);
                        amount = NumberUtil.parseDouble(liqlot, 0) * contractSize;
                    } else {
                        if (liqMethodCombo.getSelectedItem() != null
                                && manualItem == (JLabel) liqMethodCombo.getSelectedItem()) {
                            liqref = (String) tableModel.getValueAt(i, openRefColumn);
                            liqlot = (String) tableModel.getValueAt(i, openLotColumn);
                            amount = NumberUtil.parseDouble(liqlot, 0) * contractSize;
                        } else {
                            liqref = String.valueOf(openTicket);
                            amount = this.amount;
                        }

                    }

                    amount = NumberUtil.roundValue(amount, 2, 2);
                    // A row may not exceed what it closes. Only references that parse to a
                    // non-negative number are checked, so add mode, whose ticket -1 gives "-1",
                    // skips it; e.g. 150000 against an open 100000 is rejected.
                    if (NumberUtil.parseLong(liqref, -1L) >= 0
                            && amount >= 0
                            && value > amount) {
                        JOptionPane.showMessageDialog(this, MessageResolver.getMessageByType(localeId, "711"), MessageResolver.getMessageByType(localeId, "101"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    KeyValueMessage dealRecord = null;
                    dealRecord = null;
                    // A second checked row for the same account merges into that account's
                    // existing record.
                    Integer index = (Integer) this.entryIndex.get(account);

                    if (index != null) {
                        dealRecord = (KeyValueMessage) this.dealEntries.elementAt(index.intValue());
                        if (dealRecord != null) {
                            // Amounts are summed and written back through formatFixed at zero
                            // decimals, e.g. 50000 + 30000 gives 80000, and the row's reference
                            // and amount are appended to liqref as "ref|amount,".
                            double oldValue = NumberUtil.parseDouble(dealRecord.getField("amount"), 0);
                            String totalAmount = NumberUtil.formatFixed(oldValue + value, 0, 0);
                            dealRecord.setField("amount", totalAmount);
                            if (!liqref.equals("-1")) {
                                String strval = dealRecord.getField("liqref");
                                strval = strval + liqref + "|" + valuestr + ",";
                                dealRecord.setField("liqref", strval);
                            }

                        }
                        dealRecord.addField("slippage", Integer.toString(clientSlippage));
                    } else {
                        // New record for the account, holding the order fields in a fixed order;
                        // its position in dealEntries is stored in entryIndex.
                        dealRecord = new KeyValueMessage(5, 1);
                        dealRecord.addField("gc", "");
                        dealRecord.addField("ac", account);
                        dealRecord.addField("b/s", side);
                        dealRecord.addField("price", price);
                        if (enterPrice != null) {
                            dealRecord.addField("enprice", enterPrice);
                        }
                        dealRecord.addField("contract", contractCode);
                        dealRecord.addField("amount", valuestr);
                        dealRecord.addField("cs", NumberUtil.formatFixed(contractSize, 0, 0));
                        // Without a position reference the method code comes from the combo: 1 for
                        // LIFO, 2 for FIFO, and -1 for hedge, for any other item, or in multiple
                        // mode. With a reference the code is 3 and liqref lists "ref|amount,"
                        // pairs.
                        if (liqref.equals("-1")) {
                            if (!multiMode
                                    && liqMethodCombo.getSelectedIndex() > 0) {
                                if (lifoItem == (JLabel) liqMethodCombo.getSelectedItem()) {
                                    dealRecord.addField("liqmethod", "1");
                                } else if (fifoItem == (JLabel) liqMethodCombo.getSelectedItem()) {
                                    dealRecord.addField("liqmethod", "2");
                                } else {
                                    dealRecord.addField("liqmethod", "-1");
                                }
                            } else {
                                dealRecord.addField("liqmethod", "-1");
                            }
                        } else {
                            String strval = "";
                            strval = liqref + "|" + valuestr + ",";
                            dealRecord.addField("liqmethod", "3");
                            dealRecord.addField("liqref", strval);

                        }
                        dealRecord.addField("comment", "");
                        dealRecord.addField("autogen", "");
                        dealRecord.addField("slippage", Integer.toString(clientSlippage));

                        // The index is recorded before adding, so it equals the new element's
                        // position.
                        this.entryIndex.put(account, new Integer(this.dealEntries.size()));
                        this.dealEntries.add(dealRecord);
                    }

                    dealRecord = null;
                }
            }

            // Hides only after every checked row has passed; dealEntries then holds the result for
            // getDealEntries.
            hide();
        } else if (e.getSource() == closeButton) {
            // Close empties the records so the caller sees no deal.
            this.dealEntries.clear();
            hide();
        } else if (e.getSource() == holdButton) {
            // Hold: shows the countdown from 3 and freezes the price, shown in blue, until the
            // timer runs out.
            holdCountdown = holdStart;
            holdButton.setVisible(false);
            holdCountLabel.setVisible(true);
            priceField.setForeground(Color.blue);
            holdCountLabel.setText(String.valueOf(holdCountdown / holdStep));
            holdTimer.start();
        } else if (e.getSource() == holdTimer) {
            // Each tick lowers the shown count by one; at zero the hold ends and the price
            // refreshes at once.
            holdCountdown -= holdStep;
            holdCountLabel.setText(String.valueOf(holdCountdown / holdStep));
            if (holdCountdown <= 0) {
                stopHoldTimer();
                refreshDealDetails();
            }
        } else if (e.getSource() == selectAllCheckBox) {

        }
    }

    /**
     * Returns the live vector, not a copy; it is cleared at the start of the next Add or by Close.
     */
    public Vector getDealEntries() {
        return this.dealEntries;
    }

    /**
     * Lot spinner changes rewrite the selected rows, check box edits refresh the totals, and
     * slippage changes refresh the price range when the value differs from the last one used.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == lotSpinner) {
            String lotValue = lotSpinner.getFormattedValue();
            updateSelectedRowLot(lotValue);
        } else if (e.getSource() == selectAllCheckBox) {
            updateTotals();
        } else if (e.getSource() == slippageSpinner) {
            int newNum = NumberUtil.parseInt(slippageSpinner.getFormattedValue(), 0);
            if (newNum != lastSlippage) {
                refreshDealDetails();
            }
        }
    }


    /**
     * Sets lot and amount of each selected row from a lot string, e.g. 0.5 with contract size
     * 100000 gives 50000; ignored in multiple mode, whose amounts come from the caller.
     */
    public void updateSelectedRowLot(String value) {
        double total = 0;
        if (!multiMode) {
            total = NumberUtil.parseDouble(value, 0) * contractSize;
            String totalStr = NumberUtil.formatAmount(total);
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                if (table.isRowSelected(i)) {
                    tableModel.setValueAt(value, i, lotColumn);
                    tableModel.setValueAt(totalStr, i, amountColumn);
                }
            }

            String totalAmount = null;
            String totalLot = null;

            updateTotals();
        }
    }

    /**
     * Sums amount and lot over the checked rows into the two total fields; cells that do not parse
     * add 0.
     */
    private void updateTotals() {
        String totalAmount = null;
        String totalLot = null;
        double total = 0;
        double total1 = 0;
        int selectedCount = 0;
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            if (((Boolean) tableModel.getValueAt(i, 0)).booleanValue()) {
                totalAmount = (String) tableModel.getValueAt(i, amountColumn);
                total += NumberUtil.parseDouble(totalAmount, 0);
                totalLot = (String) tableModel.getValueAt(i, lotColumn);
                total1 += NumberUtil.parseDouble(totalLot, 0);
            }
        }
        amountTotalField.setText(NumberUtil.formatAmount(total));
        lotTotalField.setText(NumberUtil.formatNumber(total1));
    }

    /**
     * Sum of the lot column over the checked rows.
     */
    private double sumSelectedLots() {
        double total = 0;
        String totalLot = null;
        int selectedCount = 0;
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            if (((Boolean) tableModel.getValueAt(i, 0)).booleanValue()) {
                totalLot = (String) tableModel.getValueAt(i, lotColumn);
                total += NumberUtil.parseDouble(totalLot, 0);
            }
        }
        return total;
    }

    /**
     * Marks F4 consumed when pressed with exactly one of Ctrl or Alt and no Shift.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        if (((e.isControlDown()) && !e.isAltDown() || !e.isControlDown()
                && e.isAltDown()) && !e.isShiftDown()) {
            if (e.getKeyCode() == KeyEvent.VK_F4) {
                e.consume();

            }
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {

    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getSource() == lotSpinner) {

        }
    }

    /**
     * Replaces the stored quote map with the newest one; a null map is ignored so the last known
     * quotes stay. The price refreshes only while the dialog is visible.
     */
    @Override
    public void onMap(LinkedHashMap dealMap) {
        if (dealMap == null) {
            return;
        }
        if (this.dealMap != null) {
            this.dealMap = null;
        }
        this.dealMap = dealMap;
        if (isVisible()) {
            refreshDealDetails();
        }
    }

    /**
     * Reads the current contract's quote. Returns without change when there is no map, no contract
     * or a hold in progress, so a held price stays on screen.
     */
    public void refreshDealDetails() {
        if (dealMap == null) {
            return;
        }
        if (contractCode == null || holdTimer.isRunning()) {
            return;
        }

        Quote priceRecord = (Quote) dealMap.get(contractCode);

        if (priceRecord != null) {
            // Once per showing: contract size comes from the quote's code field, the direction
            // from side and the time flag, and the bid and ask texts for the summary.
            if (!ratesLoaded) {
                contractSize = NumberUtil.parseDouble(priceRecord.code, 0);
                // isBuy is true for side B with flag "1" or side S with flag "0"; any other
                // pairing uses the ask.
                isBuy = (side.equals("B") && priceRecord.time.equals("1")) || (side.equals("S") && priceRecord.time.equals("0"));
                bidText = NumberUtil.formatValue(priceRecord.comment);
                askText = NumberUtil.formatValue(priceRecord.tag);
                updateSummary();
                addButton.setEnabled(true);
                // lotStep is 10 to the power decimals - rank when 0 <= rank < decimals, e.g.
                // decimals 5 and rank 3 give 100; otherwise it is 1.
                if (priceRecord.rank >= 0 && priceRecord.rank < priceRecord.decimals) {
                    lotStep = (int) Math.pow(10, (priceRecord.decimals - priceRecord.rank));
                } else {
                    lotStep = 1;
                }

                slippageSpinner.setWholeStep((double) lotStep);
                ratesLoaded = true;
            }

            // The bid or ask is formatted to the quote's decimals; the matching source value is
            // sent as enprice.
            if (isBuy) {
                price = NumberUtil.formatDecimal(priceRecord.bid, priceRecord.decimals, priceRecord.decimals);
                enterPrice = priceRecord.bidSource;
            } else {
                price = NumberUtil.formatDecimal(priceRecord.ask, priceRecord.decimals, priceRecord.decimals);
                enterPrice = priceRecord.askSource;
            }
            priceField.setText(price);

            // Stores the slippage used so stateChanged can skip unchanged values.
            lastSlippage = NumberUtil.parseInt(slippageSpinner.getFormattedValue(), 0);
            // The range label shows the price moved by slippage units of 10^-decimals, down on the
            // bid side and up on the ask, e.g. 1.23450 with 5 decimals and slippage 20 gives ~
            // 1.23430 or ~ 1.23470.
            if (lastSlippage > 0 && NumberUtil.parseDouble(price, 0) > 0) {
                double d = NumberUtil.parseDouble(price, 0);
                if (isBuy) {
                    d = d - (lastSlippage * Math.pow(10, -priceRecord.decimals));
                } else {
                    d = d + (lastSlippage * Math.pow(10, -priceRecord.decimals));
                }
                String text = NumberUtil.formatFixed(d, priceRecord.decimals, priceRecord.decimals);
                rangeLabel.setText("~ " + text);
            } else {
                rangeLabel.setText("");
            }


        }
        priceRecord = null;
    }

    /**
     * For side B shows localized Buy, bid, Sell, ask; any other side swaps the two words but keeps
     * bid before ask.
     */
    public void updateSummary() {
        if (side != null) {
            if (side.equals("B")) {
                summaryLabel.setText(buyText + " " + bidText + " " + sellText + " " + askText);
                sideField.setText(buyText);

            } else {
                summaryLabel.setText(sellText + " " + bidText + " " + buyText + " " + askText);
                sideField.setText(sellText);
            }
        }
    }

    /**
     * Loads the OrderDealDialog bundle for the locale, applies plain and given fonts, and replaces
     * every label, item, button, title and column header text. The stored locale id also selects
     * the error messages that Add shows.
     */
    public void applyLocalization(int localeId, Font font) {
        this.localeId = localeId;

        ResourceBundle bundle = ResourceBundle.getBundle("OrderDealDialog", NumberUtil.toLocale(this.localeId));
        if (bundle != null) {
            Font plainFont = font.deriveFont(Font.PLAIN);
            contractLabel.setFont(plainFont);
            actionLabel.setFont(plainFont);
            lotLabel.setFont(plainFont);
            liqLotLabel.setFont(plainFont);
            priceLabel.setFont(plainFont);
            liqMethodLabel.setFont(plainFont);
            totalLotLabel.setFont(plainFont);
            totalAmountLabel.setFont(plainFont);
            summaryLabel.setFont(plainFont.deriveFont(12f));

            slippageLabel.setFont(plainFont);
            rangeLabel.setFont(priceField.getFont().deriveFont(Font.BOLD));
            liqMethodCombo.setFont(font);

            holdButton.setFont(font);
            addButton.setFont(font);
            closeButton.setFont(font);

            contractLabel.setText(NumberUtil.getMessage(bundle, "Contract"));
            actionLabel.setText(NumberUtil.getMessage(bundle, "Action"));
            lotLabel.setText(NumberUtil.getMessage(bundle, "Lot"));
            liqLotLabel.setText(NumberUtil.getMessage(bundle, "LiqLot"));
            priceLabel.setText(NumberUtil.getMessage(bundle, "Price"));
            liqMethodLabel.setText(NumberUtil.getMessage(bundle, "Liq.Method"));
            slippageLabel.setText(NumberUtil.getMessage(bundle, "ClientSlippage"));

            totalAmountLabel.setText(NumberUtil.getMessage(bundle, "TotalAmount"));
            totalLotLabel.setText(NumberUtil.getMessage(bundle, "TotalLot"));

            hedgeItem.setText(NumberUtil.getMessage(bundle, "Hedge"));
            lifoItem.setText(NumberUtil.getMessage(bundle, "LIFO"));
            fifoItem.setText(NumberUtil.getMessage(bundle, "FIFO"));
            manualItem.setText(NumberUtil.getMessage(bundle, "MANUAL"));

            buyText = NumberUtil.getMessage(bundle, "Buy");
            sellText = NumberUtil.getMessage(bundle, "Sell");

            holdButton.setText(NumberUtil.getMessage(bundle, "HoldPriceButton"));
            addButton.setText(NumberUtil.getMessage(bundle, "AddButton"));
            closeButton.setText(NumberUtil.getMessage(bundle, "CloseButton"));

            addTitle = NumberUtil.getMessage(bundle, "AddOpenDealTitle");
            liquidateTitle = NumberUtil.getMessage(bundle, "LiquidatePositionTitle");
            multiLiquidateTitle = NumberUtil.getMessage(bundle, "MultipleLiquidationTitle");

            // table header
            String acc = NumberUtil.getMessage(bundle, "Acc");
            String lot = NumberUtil.getMessage(bundle, "Lot");
            String amt = NumberUtil.getMessage(bundle, "Amount");
            String openRef = NumberUtil.getMessage(bundle, "OpenRef");
            String openRate = NumberUtil.getMessage(bundle, "OpenRate");
            String openLot = NumberUtil.getMessage(bundle, "OpenLot");
            table.getColumnModel().getColumn(accountColumn).setHeaderValue(acc);
            table.getColumnModel().getColumn(lotColumn).setHeaderValue(lot);
            table.getColumnModel().getColumn(amountColumn).setHeaderValue(amt);
            table.getColumnModel().getColumn(openRefColumn).setHeaderValue(openRef);
            table.getColumnModel().getColumn(openRateColumn).setHeaderValue(openRate);
            table.getColumnModel().getColumn(openLotColumn).setHeaderValue(openLot);

            // Refreshes the summary while a contract is loaded, so the new Buy and Sell words
            // appear at once.
            if (contractCode != null) {
                updateSummary();
            }
        }
        bundle = null;

    }

    /**
     * Stores the lot rules in hundredths and raises the minimum to at least the multiple, e.g. (5,
     * 10) gives minLot 10 while (30, 10) keeps 30.
     */
    public void setLotRange(int minValue, int multipleValue) {
        lotMultiple = multipleValue;
        if (minValue < multipleValue) {
            minLot = lotMultiple;
        } else {
            minLot = minValue;
        }
    }
}
