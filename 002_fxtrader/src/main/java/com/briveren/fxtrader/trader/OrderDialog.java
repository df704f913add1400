/*
 * Modal Swing dialog that builds limit and stop order requests for one contract across one or more
 * accounts. A caller prepares it with open(), which reads the latest quote map (delivered earlier
 * through onMap) to seed the price, the market bounds and the contract size, fills the account
 * table, and then blocks in show() until the dialog is hidden. Lot edits flow from lotSpinner into
 * the selected table rows and from there into the totals. Place checks the price and amounts,
 * turns each checked row into a KeyValueMessage in orders and hides the dialog, whose hide()
 * override resets the form. The caller reads the messages with getOrders() once open() returns.
 */
package com.briveren.fxtrader.trader;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.ui.CaptionLabel;
import com.briveren.fxtrader.common.ui.CheckBoxCellRenderer;
import com.briveren.fxtrader.common.ui.ComboBoxArrowUI;
import com.briveren.fxtrader.common.ui.DecimalSpinner;
import com.briveren.fxtrader.common.ui.DialogLayout;
import com.briveren.fxtrader.common.ui.AmountField;
import com.briveren.fxtrader.common.ui.GradientButton;
import com.briveren.fxtrader.common.ui.NumericComboBox;
import com.briveren.fxtrader.common.ui.TraderFrame;
import com.briveren.fxtrader.common.util.MapListener;
import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.Quote;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Acts as its own listener for the buttons, combos, spinners, the row checkbox editor and quote
 * map pushes, and dispatches in actionPerformed and stateChanged by comparing the event source
 * with each widget.
 */
class OrderDialog extends JDialog implements ActionListener, KeyListener, ChangeListener, MapListener {

    /**
     * Index handed to MessageResolver and NumberUtil.getLocale; it stays 0 until setLocale is
     * called.
     */
    private int languageIndex = 0;
    /**
     * Latest map from onMap, keyed by contract code with Quote values; refreshQuote returns at
     * once while it is null, so open() before any push leaves price and contract size unset.
     */
    private LinkedHashMap quotes = null;

    /**
     * Contract code and side ("B" or "S") of the order being built; open sets both, orderTypeCombo
     * can change side, and reset sets both to null.
     */
    protected String contract = null;
    protected String side = null;
    /**
     * True for a limit order, false for a stop; it picks the title, the price label, the otype
     * field and the direction of the price check on Place.
     */
    protected boolean isLimit = false;
    protected double rate = 0;
    /**
     * Units per lot, parsed from the quote's code field on the first refresh; lot times
     * contractSize gives an amount, e.g. 1.5 lots at 100000 is 150000. Zero makes open fill zero
     * lots.
     */
    protected double contractSize = 0;

    /**
     * Existing order id when open receives a positive id, otherwise -1; a non-negative value
     * selects the existing-order path (manual liquidation, fixed lot, amount cap).
     */
    protected int orderId = -1;
    /**
     * Lots per row as computed in open (amount divided by contractSize), or 0 when the contract
     * size is unknown.
     */
    protected Double unitRate = null;

    /**
     * Amount each row starts with in open; for an existing order, Place rejects any row whose
     * amount exceeds it.
     */
    protected double totalAmount = 0;

    private JTextField contractField = new JTextField();
    private JTextField sideField = new JTextField();
    private JLabel totalLabel = new JLabel();

    private CaptionLabel hedgeItem = new CaptionLabel("");
    private CaptionLabel lifoItem = new CaptionLabel("LIFO");
    private CaptionLabel fifoItem = new CaptionLabel("FIFO");
    private CaptionLabel manualItem = new CaptionLabel("MANUAL");
    private JComboBox liqMethodCombo = new JComboBox();
    private JComboBox ocoRefCombo = new JComboBox();
    private JTextField autoSetField = new JTextField();
    private DecimalSpinner priceSpinner = new DecimalSpinner(1, 8);
    private AmountField stopSpinner = new AmountField(1, 8);
    private DecimalSpinner lotSpinner = new DecimalSpinner(1, 6);
    private NumericComboBox lotCombo = new NumericComboBox(1, 6);
    private AmountField trailAmountField = new AmountField(0, 3);
    private JCheckBox trailEnabledBox = new JCheckBox();

    private JTextField totalLotField = new JTextField("");
    private JTextField totalAmountField = new JTextField("");

    private CaptionLabel fridayItem = new CaptionLabel("Friday");
    private CaptionLabel cancelItem = new CaptionLabel("Cancel");
    private CaptionLabel dayEndItem = new CaptionLabel("Day End");
    private JComboBox goodTillBox = new JComboBox();

    private JPanel hiddenPanel = new JPanel(new DialogLayout());
    private DecimalSpinner limitRateSpinner = new DecimalSpinner(1, 8);
    private DecimalSpinner stopRateSpinner = new DecimalSpinner(1, 8);
    private AmountField limitAmountField = new AmountField(1, 8);
    private AmountField stopAmountField = new AmountField(1, 8);

    private JCheckBox takeProfitBox = new JCheckBox("Take Profit");
    private JCheckBox cutLossBox = new JCheckBox("Cut Loss");
    private JLabel limitSignLabel = new JLabel("");
    private JLabel stopSignLabel = new JLabel("");

    private JCheckBox ocoCheckBox = new JCheckBox("OCO Price");
    private DecimalSpinner ocoRateSpinner = new DecimalSpinner(1, 8);
    private AmountField ocoAmountField = new AmountField(1, 8);
    private JLabel ocoAmountLabel = new JLabel("");

    private JLabel orderTypeLabel = new JLabel("");
    private JComboBox orderTypeCombo = new JComboBox();
    private CaptionLabel buyLimitItem = new CaptionLabel("Buy Limit");
    private CaptionLabel sellLimitItem = new CaptionLabel("Sell Limit");
    private CaptionLabel buyStopItem = new CaptionLabel("Buy Stop");
    private CaptionLabel sellStopItem = new CaptionLabel("Sell Stop");

    private JButton placeButton = null;
    private JButton closeButton = null;

    private JPanel fieldsPanel = new JPanel(new DialogLayout());
    private JPanel tablePanel = new JPanel(new BorderLayout());
    private JPanel totalsPanel = new JPanel(new DialogLayout());
    private JPanel mainPanel = new JPanel(new DialogLayout());
    private JPanel footerPanel = new JPanel(new DialogLayout());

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

    /**
     * Rows are accounts; columns are the include flag, account, lot, amount, order ref, rate and
     * lot of the existing order.
     */
    private JTable accountTable;
    private DefaultTableModel tableModel = new DefaultTableModel();

    private boolean loaded = false;

    /**
     * True when open got no positive id; only then the order type combo is shown and can change
     * side and type.
     */
    private boolean newOrder = true;
    /**
     * Messages built by Place, one per checked row; cleared at the start of open and of Place.
     */
    private Vector orders = new Vector();

    /**
     * Gates the one-time setup in refreshQuote; open and an order type change clear it so the next
     * refresh reseeds price, offsets, contract size and quantity bounds.
     */
    private boolean detailsLoaded = false;
    /**
     * Derived in refreshQuote from side and the quote's time field; decides bid or ask as the
     * current rate and the direction of the offsets.
     */
    private boolean isBuy = true;

    /**
     * Bounds around the current rate, recomputed on each refresh: upperRate is currentRate +
     * upperOffset and lowerRate is currentRate - upperOffset.
     */
    private double upperRate = 0;
    private double currentRate = 0;
    private double lowerRate = 0;

    /**
     * Bounds for the trailing amount, taken from the quote's bidIndex and askIndex; a negative
     * value turns the matching check off.
     */
    private int minQty = -1;
    private int maxQty = -1;

    /**
     * Comparison signs shown before the upper and lower bounds; swapped together with the offset
     * signs in refreshQuote.
     */
    private String upperPrefix = null;
    private String lowerPrefix = null;

    /**
     * Distances from the current rate in price units; both are negated for order types whose price
     * must lie below the market.
     */
    private double upperOffset = 0;
    private double tickOffset = 0;

    /**
     * Localized texts filled by setLocale and used for titles, labels and combo items.
     */
    private String addLimitTitle = "";
    private String addStopTitle = "";
    private String forPositionText = "";

    private String buyText = "Buy";
    private String sellText = "Sell";
    private String limitText = "Limit";
    private String stopText = "Stop";

    private String ocoLimitText = "Limit";
    private String ocoStopText = "Stop";
    private String limitPriceText = "Price";
    private String stopPriceText = "Price";

    private String commentText = "";
    private String tagText = "";
    private String commentTildeText = "";

    /**
     * Parent frame; also supplies the scale factor, the priority level and the order reference
     * rows.
     */
    private TraderFrame owner = null;

    /**
     * CODE_4 and CODE_1 are passed to the KeyValueMessage constructor for each order; CODE_1 is
     * also the value reset gives pendingMode.
     */
    private final int CODE_1 = 1;
    private final int CODE_2 = 2;
    private final int CODE_3 = 3;
    private final int CODE_4 = 4;
    private final int CODE_5 = 5;
    private final int CODE_6 = 6;

    /**
     * Fixed size of the non-resizable dialog; the constructor adds extraTop and extraBottom to the
     * height.
     */
    private final int DIALOG_WIDTH = 390;
    private final int DIALOG_HEIGHT = 445;

    /**
     * Serves as the cell editor of the include column, so editing a row's flag fires stateChanged
     * and the totals are summed again.
     */
    private JCheckBox selectAllCheckBox = new JCheckBox();

    /**
     * Static, so setLotRange on any instance changes the check for all; Place compares them with
     * lots times 100, and the default of 1 for both skips the check.
     */
    public static int minLot = 1;
    public static int lotStep = 1;

    private int pendingIndex = -1;

    private int decimals = 0;
    private int pendingMode = CODE_1;
    private double lowerOffset = 0;

    /**
     * Builds the whole layout once; open(), reset() and the listeners afterwards only change
     * contents, visibility and enablement of these widgets.
     */
    public OrderDialog(TraderFrame owner) {
        super(owner, true);
        this.owner = owner;

        setResizable(false);
        int extraTop = 0;
        int extraBottom = 0;
        // Both extras are 0 here, so the height stays 445.
        setSize(DIALOG_WIDTH, DIALOG_HEIGHT + (extraTop + extraBottom));

        // Only while the window has not been placed yet (still at the origin) it moves to 150 px
        // up and left of the screen centre.
        if (getLocation().getX() == 0 && getLocation().getY() == 0) {
            Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation(sd.width / 2 - 150, sd.height / 2 - 150);
        }

        placeButton = new GradientButton("Place Order");
        closeButton = new GradientButton("Close");
        liqMethodCombo.setUI(new ComboBoxArrowUI());
        ocoRefCombo.setUI(new ComboBoxArrowUI());
        goodTillBox.setUI(new ComboBoxArrowUI());
        orderTypeCombo.setUI(new ComboBoxArrowUI());

        // Closing the window only hides it, so the same instance is reused by the next open().
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);

        liquidationLabel.setVisible(true);
        liqMethodCombo.setVisible(true);
        // The same three liquidation items are added again by reset, which also drops MANUAL added
        // for existing orders.
        liqMethodCombo.addItem(hedgeItem);
        liqMethodCombo.addItem(lifoItem);
        liqMethodCombo.addItem(fifoItem);

        goodTillBox.addItem(fridayItem);
        goodTillBox.addItem(dayEndItem);

        ocoRefCombo.addItem("");
        orderTypeCombo.addItem(buyLimitItem);
        orderTypeCombo.addItem(sellLimitItem);
        orderTypeCombo.addItem(buyStopItem);
        orderTypeCombo.addItem(sellStopItem);

        // Fills the lot combo with 0.1 to 2.0 lots in steps of 0.1, twenty entries; setEditable
        // also lets the user type other values.
        final double LOT_LOWER = 0.1;
        double lv = LOT_LOWER;
        for (int i = 1; i <= 20; i++) {
            lv = LOT_LOWER * i;
            lotCombo.addItem(NumberUtil.formatLot(lv));
        }

        lotCombo.setEditable(true);

        tableModel.setDataVector(new String[][]{}, new String[]{" ", "Account", "Lot", "Amount", "OpenRef", "OpenRate", "OpenLot"});

        // Only the include checkbox column can be edited; lot and amount change through the lot
        // editors instead.
        accountTable = new JTable(tableModel) {
            public boolean isCellEditable(int row, int col) {
                if (col == 0) {
                    return true;
                }
                return false;
            }
        };

        accountTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Adjusting events are skipped so a mouse drag over rows acts once, when the
                // selection settles.
                if (!e.getValueIsAdjusting()) {
                    int[] selected = accountTable.getSelectedRows();
                    boolean match = selected != null & selected.length > 0;
                    if (match) {
                        // Copies the first selected row's lot into both lot editors; setting
                        // lotSpinner fires stateChanged, which writes that lot back into every
                        // selected row through updateAmounts.
                        String TEMP_AMOUNT = (String) tableModel.getValueAt(selected[0], 2);
                        lotSpinner.setTextValue(TEMP_AMOUNT);
                        lotCombo.setSelectedItem(TEMP_AMOUNT);
                    }
                    selected = null;
                }
            }
        });

        accountTable.getTableHeader().setReorderingAllowed(false);
        // Multiple rows can be selected so one lot edit can apply to several accounts at once.
        accountTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        JScrollPane accountPane = new JScrollPane(accountTable);
        accountPane.getViewport().setBackground(Color.white);

        // Narrow checkbox column whose Boolean decides whether the row counts in totals and
        // becomes an order.
        TableColumn selectorColumn = accountTable.getColumnModel().getColumn(0);
        selectorColumn.setMinWidth(20);
        selectorColumn.setMaxWidth(20);
        selectorColumn.setCellEditor(new DefaultCellEditor(selectAllCheckBox));
        selectorColumn.setCellRenderer(new CheckBoxCellRenderer());
        selectAllCheckBox.addChangeListener(this);

        // The amount column is hidden at zero width but still holds the amount that Place sends.
        TableColumn colHidden = accountTable.getColumnModel().getColumn(3);
        colHidden.setMinWidth(0);
        colHidden.setMaxWidth(0);
        colHidden.setPreferredWidth(0);

        totalLabel.setOpaque(false);
        ocoAmountLabel.setOpaque(false);

        placeButton.setMargin(new Insets(0, 0, 0, 0));
        closeButton.setMargin(new Insets(0, 0, 0, 0));

        // Fields sit on a grid of 25 px rows starting 10 px from the top, each 20 px tall; e.g.
        // the lot row (4) is at y = 10 + 4 * 25 = 110.
        final int SIDE = 10;
        final int Y_PIECE = 25;
        final int X_PIECE = 25;

        summaryLabel.setBounds(SIDE, SIDE, 180, Y_PIECE - 5);
        contractLabel.setBounds(SIDE, SIDE + Y_PIECE, 80, Y_PIECE - 5);
        contractField.setBounds(120, SIDE + Y_PIECE, 80, Y_PIECE - 5);
        priceLabel.setBounds(SIDE, SIDE + 2 * Y_PIECE, 80, Y_PIECE - 5);
        priceSpinner.setBounds(120, SIDE + 2 * Y_PIECE, 80, Y_PIECE - 5);
        totalLabel.setBounds(210, SIDE + 2 * Y_PIECE, 80, Y_PIECE - 5);
        actionLabel.setBounds(SIDE, SIDE + 3 * Y_PIECE, 80, Y_PIECE - 5);
        sideField.setBounds(120, SIDE + 3 * Y_PIECE, 80, Y_PIECE - 5);
        // Shares its slot with actionLabel and sideField; open shows one pair, the type combo for
        // new orders and the side field for existing ones.
        orderTypeLabel.setBounds(SIDE, SIDE + 3 * Y_PIECE, 80, Y_PIECE - 5);
        orderTypeCombo.setBounds(120, SIDE + 3 * Y_PIECE, 80, Y_PIECE - 5);
        lotLabel.setBounds(SIDE, SIDE + 4 * Y_PIECE, 80, Y_PIECE - 5);
        lotSpinner.setBounds(120, SIDE + 4 * Y_PIECE, 80, Y_PIECE - 5);
        // Shares the slot of lotSpinner and is hidden below, so the spinner is the lot editor the
        // user sees.
        lotCombo.setBounds(120, SIDE + 4 * Y_PIECE, 80, Y_PIECE - 5);
        goodTillLabel.setBounds(SIDE, SIDE + 5 * Y_PIECE, 80, Y_PIECE - 5);
        goodTillBox.setBounds(120, SIDE + 5 * Y_PIECE, 130, Y_PIECE - 5);
        liquidationLabel.setBounds(SIDE, SIDE + 6 * Y_PIECE, 110, Y_PIECE - 5);
        liqMethodCombo.setBounds(120, SIDE + 6 * Y_PIECE, 130, Y_PIECE - 5);
        ocoRefLabel.setBounds(SIDE, SIDE + 7 * Y_PIECE, 100, Y_PIECE - 5);
        // Several widgets share the OCO row slot; their visibility decides which one appears.
        ocoCheckBox.setBounds(SIDE, SIDE + 7 * Y_PIECE, 100, Y_PIECE - 5);
        ocoRefCombo.setBounds(120, SIDE + 7 * Y_PIECE, 80, Y_PIECE - 5);
        autoSetField.setBounds(120, SIDE + 7 * Y_PIECE, 80, Y_PIECE - 5);
        ocoRateSpinner.setBounds(120, SIDE + 7 * Y_PIECE, 80, Y_PIECE - 5);
        ocoAmountLabel.setBounds(210, SIDE + 7 * Y_PIECE, 80, Y_PIECE - 5);
        trailingStopLabel.setBounds(SIDE, SIDE + 8 * Y_PIECE, 100, Y_PIECE - 5);
        trailAmountField.setBounds(120, SIDE + 8 * Y_PIECE, 80, Y_PIECE - 5);
        trailEnabledBox.setBounds(205, SIDE + 8 * Y_PIECE, 20, Y_PIECE - 5);

        totalLotLabel.setBounds(10, 5, 80, Y_PIECE - 5);
        totalAmountLabel.setBounds(10, 5, 80, Y_PIECE - 5);
        totalLotField.setBounds(100, 5, 120, Y_PIECE - 5);
        totalAmountField.setBounds(100, 5, 120, Y_PIECE - 5);
        placeButton.setBounds(10, 35, 80, 25);
        closeButton.setBounds(110, 35, 80, 25);

        // Panels stack vertically: fields 0 to 220 px (170 + 25 + 25), table 220 to 340, totals
        // and buttons 340 to 400.
        fieldsPanel.setBounds(0, 0, 385, 170 + Y_PIECE + X_PIECE + extraTop + extraBottom);
        tablePanel.setBounds(10, fieldsPanel.getHeight(), 365, 120);
        totalsPanel.setBounds(0, fieldsPanel.getHeight() + tablePanel.getHeight(), 385, 60);

        summaryLabel.setForeground(Color.blue);

        ocoRefLabel.setVisible(true);
        ocoRefCombo.setVisible(true);
        // Trailing stop controls start hidden; nothing shown in this dialog makes them visible
        // again.
        trailingStopLabel.setVisible(false);
        trailAmountField.setVisible(false);
        trailEnabledBox.setVisible(false);

        fieldsPanel.add(summaryLabel);
        fieldsPanel.add(contractLabel);
        fieldsPanel.add(contractField);
        fieldsPanel.add(actionLabel);
        fieldsPanel.add(sideField);
        fieldsPanel.add(orderTypeLabel);
        fieldsPanel.add(orderTypeCombo);
        fieldsPanel.add(priceLabel);
        fieldsPanel.add(priceSpinner);
        fieldsPanel.add(totalLabel);
        fieldsPanel.add(lotLabel);
        fieldsPanel.add(lotSpinner);
        fieldsPanel.add(lotCombo);
        fieldsPanel.add(goodTillLabel);
        fieldsPanel.add(autoSetField);
        fieldsPanel.add(goodTillBox);
        fieldsPanel.add(liquidationLabel);
        fieldsPanel.add(liqMethodCombo);
        fieldsPanel.add(ocoRefLabel);
        fieldsPanel.add(ocoRefCombo);
        fieldsPanel.add(trailingStopLabel);
        fieldsPanel.add(trailAmountField);
        fieldsPanel.add(trailEnabledBox);

        tablePanel.add(accountPane, BorderLayout.CENTER);

        totalsPanel.add(totalLotLabel);
        totalsPanel.add(totalAmountLabel);
        totalsPanel.add(totalLotField);
        totalsPanel.add(totalAmountField);
        totalsPanel.add(placeButton);
        totalsPanel.add(closeButton);

        mainPanel.add(fieldsPanel);
        mainPanel.add(tablePanel);
        mainPanel.add(totalsPanel);

        fieldsPanel.setOpaque(false);
        tablePanel.setOpaque(false);
        totalsPanel.setOpaque(false);
        mainPanel.setOpaque(false);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        // Display-only fields; contract and side come from open and the totals from recalcTotals.
        contractField.setEditable(false);
        sideField.setEditable(false);
        autoSetField.setEditable(false);
        totalLotField.setEditable(false);
        totalAmountField.setEditable(false);
        // Place stays disabled until refreshQuote has loaded the quote details for the contract.
        placeButton.setEnabled(false);
        totalLotLabel.setVisible(true);
        totalLotField.setVisible(true);
        totalAmountLabel.setVisible(false);
        totalAmountField.setVisible(false);
        lotCombo.setVisible(false);

        lotSpinner.addChangeListener(this);

        placeButton.addActionListener(this);
        closeButton.addActionListener(this);
        liqMethodCombo.addActionListener(this);
        priceSpinner.addChangeListener(this);

        stopSpinner.setSelectOnFocus(true);
        limitAmountField.setSelectOnFocus(true);
        stopAmountField.setSelectOnFocus(true);
        ocoAmountField.setSelectOnFocus(true);
        orderTypeCombo.addActionListener(this);

        // setVisible(false) reaches the hide() override, so reset also runs once during
        // construction.
        setVisible(false);
    }

    /**
     * Draws a one pixel light gray frame around the window after the normal painting.
     */
    public void paint(Graphics g) {
        super.paint(g);
        g.setColor(Color.lightGray);
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    }

    /**
     * Prepares the dialog for one contract and side, then blocks in show() until hidden because
     * the dialog is modal. accounts holds account ids for the rows; price is the amount per
     * account, replaced by contractSize times the owner's scale factor when not positive; an id
     * above 0 opens an existing order, anything else a new one.
     */
    public void open(Vector accounts, String cp, String da, double price, int id, boolean isLimit) {
        loaded = false;
        // Clearing first means Close leaves getOrders() empty for this call.
        orders.clear();
        this.isLimit = isLimit;

        detailsLoaded = false;
        placeButton.setEnabled(false);
        orderId = ((id > 0) ? id : -1);
        newOrder = orderId < 0;

        contract = cp;
        side = da;
        contractField.setText(NumberUtil.toDisplayName(contract));

        // Any side other than "B" is shown as Sell.
        if (da.equals("B")) {
            sideField.setText("Buy");
        } else {
            sideField.setText("Sell");
        }

        if (newOrder) {
            orderTypeLabel.setVisible(true);
            orderTypeCombo.setVisible(true);
            actionLabel.setVisible(false);
            sideField.setVisible(false);

            // Maps side and type to combo index 0 Buy Limit, 1 Sell Limit, 2 Buy Stop, 3 Sell
            // Stop; setSelectedIndex also fires an action event, whose handler sets side and
            // isLimit from the same index and reloads the quote.
            if ((side.equals("B")) && (this.isLimit)) {
                orderTypeCombo.setSelectedIndex(0);
            } else if ((side.equals("S")) && (this.isLimit)) {
                orderTypeCombo.setSelectedIndex(1);
            } else if ((side.equals("B")) && (!this.isLimit)) {
                orderTypeCombo.setSelectedIndex(2);
            } else if ((side.equals("S")) && (!this.isLimit)) {
                orderTypeCombo.setSelectedIndex(3);
            }
        } else {
            orderTypeLabel.setVisible(false);
            orderTypeCombo.setVisible(false);
            actionLabel.setVisible(true);
            sideField.setVisible(true);
        }

        // Has to run before the rows are filled: on the first load it sets contractSize, which
        // turns the amount into lots below.
        refreshQuote();

        if (accounts != null && accounts.size() > 0) {
            tableModel.setRowCount(accounts.size());

            for (int i = 0; i < accounts.size(); i++) {
                tableModel.setValueAt(new Boolean(true), i, 0);
                tableModel.setValueAt((String) accounts.elementAt(i), i, 1);

                // Every row gets the same amount; e.g. price 0, contractSize 100000 and scale
                // factor 2 give an amount of 200000 and a lot of 2 per account.
                if (contractSize > 0) {
                    if (price <= 0) {
                        price = contractSize * owner.getScaleFactor();
                    }
                    tableModel.setValueAt(NumberUtil.formatLot(price / contractSize), i, 2);
                    tableModel.setValueAt(NumberUtil.formatAmount(price), i, 3);
                    tableModel.setValueAt(NumberUtil.formatLot(price / contractSize), i, 6);
                    totalAmount = price;
                    unitRate = new Double((double) price / contractSize);
                } else {
                    tableModel.setValueAt(NumberUtil.formatLot(0.0), i, 2);
                    tableModel.setValueAt(NumberUtil.formatAmount(0.0), i, 3);
                    tableModel.setValueAt(NumberUtil.formatLot(0.0), i, 6);
                    totalAmount = 0;
                    unitRate = new Double(0);
                }
            }

            // OCO references are offered only for a single account; they follow the blank entry at
            // index 0, which means no reference.
            if (accounts.size() == 1) {
                Vector vor = owner.getRows((String) accounts.elementAt(0), contract);

                if (vor != null && vor.size() > 0) {
                    for (int i = 0; i < vor.size(); i++) {
                        ocoRefCombo.addItem((String) vor.elementAt(i));
                    }
                }

                vor = null;
            }
        }

        // Selecting the first row fires the selection listener, which copies its lot into the
        // spinner and so fills the totals.
        if (tableModel.getRowCount() > 0) {
            accountTable.setRowSelectionInterval(0, 0);
        }

        accounts = null;

        int _orderPref = 0;
        int _posPref = 0;

        autoSetField.setVisible(false);
        ocoCheckBox.setVisible(false);
        ocoRateSpinner.setVisible(false);
        ocoAmountField.setVisible(false);

        // A limit order shows the limit price caption and offers the stop as its OCO partner, and
        // a stop the reverse.
        if (isLimit) {
            priceLabel.setText(limitPriceText);
            ocoCheckBox.setText(ocoStopText);
        } else {
            priceLabel.setText(stopPriceText);
            ocoCheckBox.setText(ocoLimitText);
        }

        if (newOrder) {
            liqMethodCombo.setEnabled(true);
            liqMethodCombo.setSelectedItem(hedgeItem);
            lotSpinner.setEnabled(true);
            lotCombo.setEnabled(true);
            ocoRefLabel.setVisible(true);
            ocoRefCombo.setVisible(true);
        } else {
            // Existing order: row 0 shows its id, liquidation is fixed to MANUAL and the lot
            // cannot be changed.
            tableModel.setValueAt(String.valueOf(orderId), 0, 4);
            liqMethodCombo.addItem(manualItem);
            liqMethodCombo.setEnabled(false);
            liqMethodCombo.setSelectedItem(manualItem);
            _orderPref = Integer.MAX_VALUE;
            _posPref = 60;
            lotSpinner.setEnabled(false);
            lotCombo.setEnabled(false);
            ocoRefLabel.setVisible(false);
            ocoRefCombo.setVisible(false);
        }

        // The order ref and order lot columns get width only for an existing order (max unlimited,
        // preferred 60); for a new order they collapse to zero, and the rate column is always
        // hidden.
        TableColumn colPosNo = accountTable.getColumnModel().getColumn(4);
        colPosNo.setMinWidth(0);
        colPosNo.setMaxWidth(_orderPref);
        colPosNo.setPreferredWidth(_posPref);

        TableColumn colRate = accountTable.getColumnModel().getColumn(5);
        colRate.setMinWidth(0);
        colRate.setMaxWidth(0);
        colRate.setPreferredWidth(0);

        TableColumn colLot = accountTable.getColumnModel().getColumn(6);
        colLot.setMinWidth(0);
        colLot.setMaxWidth(_orderPref);
        colLot.setPreferredWidth(_posPref);

        hiddenPanel.setVisible(false);
        // Title must be set before show(), which blocks until Place or Close hides the dialog.
        updateTitle();

        show();
    }

    /**
     * Returns fields and widgets to the empty state; hide() calls it, so every Place or Close ends
     * here. orders is left alone so the caller can read it after open() returns.
     */
    private void reset() {
        contract = null;
        side = null;
        unitRate = null;
        totalAmount = 0;
        upperPrefix = null;
        lowerPrefix = null;
        upperRate = 0;
        currentRate = 0;
        lowerRate = 0;
        minQty = -1;
        maxQty = -1;
        decimals = 0;
        pendingIndex = -1;
        pendingMode = CODE_1;

        tableModel.setRowCount(0);

        contractField.setText("");
        totalLabel.setText("");
        ocoAmountLabel.setText("");
        sideField.setText("");
        totalLotField.setText("");
        totalAmountField.setText("");
        lotSpinner.setTextValue(NumberUtil.formatLot(0.0));
        lotCombo.setSelectedItem(NumberUtil.formatLot(0.0));

        goodTillBox.setSelectedIndex(0);
        // Rebuilding the list drops the MANUAL item that open adds for an existing order.
        liqMethodCombo.removeAllItems();
        liqMethodCombo.addItem(hedgeItem);
        liqMethodCombo.addItem(lifoItem);
        liqMethodCombo.addItem(fifoItem);
        liqMethodCombo.setSelectedIndex(0);
        trailAmountField.setText("");
        trailEnabledBox.setSelected(false);
        trailAmountField.setEditable(false);

        // Drops references loaded for the last account and leaves only the blank entry, index 0.
        ocoRefCombo.removeAllItems();
        ocoRefCombo.addItem("");
        ocoRefCombo.setSelectedIndex(0);
        placeButton.setEnabled(false);
    }

    /**
     * Overrides the hide() that Swing's setVisible(false) goes through, so the form is reset
     * before the window disappears.
     */
    public void hide() {
        reset();
        super.hide();
    }

    /**
     * Resets through hide() before releasing the window resources.
     */
    public void dispose() {
        hide();
        super.dispose();
    }

    /**
     * Only false has an effect; showing is done through open().
     */
    public void setShown(boolean yes) {
        if (!yes) {
            hide();
        }
    }

    /**
     * Picks the limit or stop title and, for an existing order, appends the order id; e.g. id 42
     * gives title + " " + forPositionText + " : 42".
     */
    public void updateTitle() {
        String title = null;

        if (isLimit) {
            title = addLimitTitle;
        } else {
            title = addStopTitle;
        }

        if (orderId > 0) {
            title += " " + forPositionText + " : " + String.valueOf(orderId);
        }

        setTitle(title);
    }

    /**
     * Dispatches by event source; Place validates and builds messages, the other branches keep
     * related widgets in step.
     */
    public void actionPerformed(ActionEvent event) {
        // A chosen or typed lot from the combo goes the same way as a spinner change.
        if (event.getSource() == lotCombo) {
            updateAmounts((String) lotCombo.getSelectedItem());
        } else if ((event.getSource() == trailEnabledBox) && (!isLimit)) {
            if (trailEnabledBox.isSelected()) {
                trailAmountField.setEditable(true);
            } else {
                trailAmountField.setEditable(false);
                trailAmountField.setText("");
            }
        } else if (event.getSource() == placeButton) {
            orders.clear();
            String Akod = null;
            String countCol = null;
            String TEMP_MARKET = null;
            String TEMP_NO = null;

            String newOrderPrice = priceSpinner.getFormattedValue();
            // An unparsable price parses to the default 0 and is rejected like a non-positive one.
            double newPriceD = NumberUtil.parseDouble(newOrderPrice, 0);
            if (newPriceD <= 0) {
                JOptionPane.showMessageDialog(this, MessageResolver.getMessageByType(languageIndex, "615"), MessageResolver.getMessageByType(languageIndex, "101"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            // For GOLD a price with exactly two decimals must end in 0; e.g. "1234.56" has the dot
            // at 4 and length 7, 7 - 4 - 1 = 2 and last digit 6, so it is rejected, while
            // "1234.50" passes.
            if (contract.equals("GOLD")) {
                int separator = newOrderPrice.indexOf('.');
                int dotIndex = newOrderPrice.length();
                if ((separator >= 0) && (dotIndex - separator - 1 == 2) && (!newOrderPrice.substring(dotIndex - 1).equals("0"))) {
                    JOptionPane.showMessageDialog(this, MessageResolver.getMessageByType(languageIndex, "615"), MessageResolver.getMessageByType(languageIndex, "101"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            // When isBuy and isLimit are both true or both false the price must exceed upperRate,
            // otherwise stay below it; e.g. rate 1.10000 with offset 0.00004 needs above 1.10004
            // in the first case and, with the negated offset, below 1.09996 in the second.
            if (((isBuy) && (isLimit)) || ((!isBuy) && (!isLimit))) {
                if (newPriceD <= upperRate) {
                    JOptionPane.showMessageDialog(this, MessageResolver.getMessageByType(languageIndex, "615"), MessageResolver.getMessageByType(languageIndex, "101"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            } else {
                if (newPriceD >= upperRate) {
                    JOptionPane.showMessageDialog(this, MessageResolver.getMessageByType(languageIndex, "615"), MessageResolver.getMessageByType(languageIndex, "101"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            if (!isLimit) {
                if (trailEnabledBox.isSelected()) {
                    // An empty or unparsable amount parses to -1 and fails the positive check;
                    // each bound is compared only when it is not negative.
                    int xTrailAmount = NumberUtil.parseInt(trailAmountField.getText(), -1);
                    if (xTrailAmount <= 0 || (minQty >= 0 && minQty < xTrailAmount) || (maxQty >= 0 && maxQty > xTrailAmount)) {
                        JOptionPane.showMessageDialog(this, MessageResolver.getMessageByType(languageIndex, "930"), MessageResolver.getMessageByType(languageIndex, "101"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
            }

            // Only rows whose include flag is set become orders; the row selection plays no part
            // here.
            for (int row = 0; row < tableModel.getRowCount(); row++) {
                if (((Boolean) tableModel.getValueAt(row, 0)).booleanValue()) {
                    String TEMPL_1 = null;
                    TEMP_MARKET = null;
                    TEMP_NO = null;

                    String ac = (String) tableModel.getValueAt(row, 1);
                    // Amounts are stored formatted, so thousands separators are stripped before
                    // parsing and sending.
                    String amt = ((String) tableModel.getValueAt(row, 3)).replaceAll(",", "");
                    double valAmt = NumberUtil.parseDouble(amt, 0);
                    if (valAmt <= 0) {
                        JOptionPane.showMessageDialog(this, MessageResolver.getMessageByType(languageIndex, "616"), MessageResolver.getMessageByType(languageIndex, "101"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    // Lots are compared in hundredths; e.g. 150000 at contractSize 100000 is 1.5
                    // lots, x = 150, which passes minLot 10 and lotStep 5 since 150 % 5 is 0.
                    // Without a contract size every row fails while a range is set.
                    if (minLot > 1 || lotStep > 1) {
                        if (contractSize > 0) {
                            double x = NumberUtil.round((valAmt / contractSize) * 100, 0, 0);
                            if (x < minLot || (x % lotStep) != 0) {
                                JOptionPane.showMessageDialog(this, MessageResolver.getMessageByType(languageIndex, "616"), MessageResolver.getMessageByType(languageIndex, "101"), JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                        } else {
                            JOptionPane.showMessageDialog(this, MessageResolver.getMessageByType(languageIndex, "616"), MessageResolver.getMessageByType(languageIndex, "101"), JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    }

                    if (valAmt > 0) {
                        String oref = contract;
                        String ook = side;
                        String order_id = String.valueOf(orderId);

                        // An existing order may not be given more than the amount it was opened
                        // with.
                        if (orderId >= 0 && valAmt > totalAmount) {
                            JOptionPane.showMessageDialog(this, MessageResolver.getMessageByType(languageIndex, "616"), MessageResolver.getMessageByType(languageIndex, "101"), JOptionPane.ERROR_MESSAGE);
                            return;
                        }

                        KeyValueMessage submitOrder = new KeyValueMessage(CODE_4, CODE_1);

                        submitOrder.addField("gc", "");
                        submitOrder.addField("ac", ac);
                        submitOrder.addField("order", "new");
                        submitOrder.addField("b/s", ook);
                        submitOrder.addField("price", newOrderPrice);
                        submitOrder.addField("contract", oref);
                        submitOrder.addField("amount", amt);
                        // Contract size is sent as a whole number.
                        submitOrder.addField("cs", NumberUtil.format(contractSize, 0, 0));

                        // otype is 0 for limit and 1 for stop.
                        if (isLimit) {
                            submitOrder.addField("otype", "0");
                        } else {
                            submitOrder.addField("otype", "1");
                        }

                        // goodtil is 2 for day end, 1 for cancel and 0 otherwise, including
                        // Friday.
                        JLabel sel_f = (JLabel) goodTillBox.getSelectedItem();

                        if (sel_f == dayEndItem) {
                            submitOrder.addField("goodtil", "2");
                        } else if (sel_f == cancelItem) {
                            submitOrder.addField("goodtil", "1");
                        } else {
                            submitOrder.addField("goodtil", "0");
                        }

                        TEMPL_1 = "";
                        submitOrder.addField("gtdate", TEMPL_1);
                        submitOrder.addField("gttime", "");

                        // A new order sends liqmethod 1 for LIFO, 2 for FIFO and -1 for hedge at
                        // index 0 or any other item.
                        if (order_id.equals("-1")) {
                            if (liqMethodCombo.getSelectedIndex() > 0) {
                                if (lifoItem == (JLabel) liqMethodCombo.getSelectedItem()) {
                                    submitOrder.addField("liqmethod", "1");
                                } else if (fifoItem == (JLabel) liqMethodCombo.getSelectedItem()) {
                                    submitOrder.addField("liqmethod", "2");
                                } else {
                                    submitOrder.addField("liqmethod", "-1");
                                }
                            } else {
                                submitOrder.addField("liqmethod", "-1");
                            }
                        } else {
                            // An existing order is closed manually against itself: liqmethod 3 and
                            // liqref "id|amount,", e.g. "42|150000,".
                            String cc = order_id + "|" + amt + ",";
                            submitOrder.addField("liqmethod", "3");
                            submitOrder.addField("liqref", cc);
                        }

                        TEMPL_1 = "";
                        submitOrder.addField("comment", TEMPL_1);

                        // Index 0 is the blank entry, so only a chosen reference is sent and -1
                        // stands for none.
                        if (ocoRefCombo.getSelectedIndex() > 0) {
                            submitOrder.addField("ocoref", (String) ocoRefCombo.getSelectedItem());
                        } else {
                            submitOrder.addField("ocoref", "-1");
                        }

                        submitOrder.addField("liqrate", "-1");

                        if (trailEnabledBox.isSelected()) {
                            submitOrder.addField("trail", trailAmountField.getText());
                        } else {
                            submitOrder.addField("trail", "-1");
                        }

                        // Reference rate is the market rate from the last refresh, formatted with
                        // six decimals.
                        submitOrder.addField("refrate", NumberUtil.format(currentRate, 6, 6));
                        orders.add(submitOrder);
                        submitOrder = null;
                    }
                }
            }

            // Hiding resets the form and lets the blocked open() return, after which the caller
            // reads getOrders().
            hide();
        } else if (event.getSource() == closeButton) {
            hide();
        } else if (event.getSource() == takeProfitBox) {
            setOrderOffset(true, takeProfitBox.isSelected());
        } else if (event.getSource() == cutLossBox) {
            setOrderOffset(false, cutLossBox.isSelected());
        } else if (event.getSource() == ocoCheckBox) {
            // Choosing OCO turns off both take-profit and cut-loss and clears their fields, since
            // the two options are handled as exclusive.
            setOcoEnabled(ocoCheckBox.isSelected());

            if (ocoCheckBox.isSelected()) {
                hiddenPanel.setVisible(false);
                takeProfitBox.setSelected(false);
                cutLossBox.setSelected(false);
                setOrderOffset(true, false);
                setOrderOffset(false, false);
            } else {
                hiddenPanel.setVisible(true);
            }
        } else if (event.getSource() == liqMethodCombo) {
        } else if (event.getSource() == orderTypeCombo) {
            // Only new orders can change type; clearing detailsLoaded makes the refresh reseed
            // price and offsets for the new side and type.
            if (newOrder) {
                int orderIndex = orderTypeCombo.getSelectedIndex();

                if (orderIndex == 0) {
                    side = "B";
                    isLimit = true;
                } else if (orderIndex == 1) {
                    side = "S";
                    isLimit = true;
                } else if (orderIndex == 2) {
                    side = "B";
                    isLimit = false;
                } else if (orderIndex == 3) {
                    side = "S";
                    isLimit = false;
                }

                detailsLoaded = false;
                refreshQuote();
                updateTitle();
            }
        }
    }

    /**
     * Enables or clears the take-profit (isLimit true) or cut-loss (false) rate pair; the
     * parameter shadows the field. When enabled the sign label shows the bound upperOffset from
     * the current price field and the spinner starts lowerOffset from it; e.g. price 1.10000,
     * upperOffset 0.00004, 5 decimals, a buy take-profit shows "< 1.09996".
     */
    public void setOrderOffset(boolean isLimit, boolean enabled) {
        if (enabled) {
            double offset = 0;
            double currentPrice = NumberUtil.parseDouble(priceSpinner.getFormattedValue(), 0);

            if (isLimit) {
                limitRateSpinner.setEnabled(true);
                limitAmountField.setEditable(true);

                if (isBuy) {
                    limitSignLabel.setText("< " + NumberUtil.format(currentPrice - Math.abs(upperOffset), decimals, decimals));
                    limitRateSpinner.setTextValue(NumberUtil.format((currentPrice - Math.abs(lowerOffset)), decimals, decimals));
                } else {
                    limitSignLabel.setText("> " + NumberUtil.format(currentPrice + Math.abs(upperOffset), decimals, decimals));
                    limitRateSpinner.setTextValue(NumberUtil.format((currentPrice + Math.abs(lowerOffset)), decimals, decimals));
                }

                limitSignLabel.setVisible(true);
            } else {
                stopRateSpinner.setEnabled(true);
                stopAmountField.setEditable(true);

                if (isBuy) {
                    stopSignLabel.setText("> " + NumberUtil.format(currentPrice + Math.abs(upperOffset), decimals, decimals));
                    stopRateSpinner.setTextValue(NumberUtil.format((currentPrice + Math.abs(lowerOffset)), decimals, decimals));
                } else {
                    stopSignLabel.setText("< " + NumberUtil.format(currentPrice - Math.abs(upperOffset), decimals, decimals));
                    stopRateSpinner.setTextValue(NumberUtil.format((currentPrice - Math.abs(lowerOffset)), decimals, decimals));
                }

                stopSignLabel.setVisible(true);
            }
        } else {
            // Disabling puts the rate back to "0" and clears the amount so an off state never
            // carries values.
            if (isLimit) {
                limitRateSpinner.setEnabled(false);
                limitRateSpinner.setTextValue("0");
                limitAmountField.setEditable(false);
                limitAmountField.setText("");
                limitSignLabel.setVisible(false);
            } else {
                stopRateSpinner.setEnabled(false);
                stopRateSpinner.setTextValue("0");
                stopAmountField.setEditable(false);
                stopAmountField.setText("");
                stopSignLabel.setVisible(false);
            }
        }
    }

    /**
     * Seeds the OCO rate tickOffset away from the market; as tickOffset is negated for some order
     * types, e.g. rate 1.10000 with tickOffset 0.00005 gives 1.09995, or 1.10005 when negated.
     */
    public void setOcoEnabled(boolean enabled) {
        if (enabled) {
            ocoRateSpinner.setEnabled(true);
            ocoRateSpinner.setTextValue(NumberUtil.format((currentRate - tickOffset), decimals, decimals));
        } else {
            ocoRateSpinner.setEnabled(false);
            ocoRateSpinner.setTextValue("0");
        }

        ocoAmountLabel.setVisible(enabled);
    }

    /**
     * Returns the live vector, which the next open or Place clears.
     */
    public Vector getOrders() {
        return orders;
    }

    public void stateChanged(ChangeEvent event) {
        if (event.getSource() == lotSpinner) {
            // Each spinner change rewrites the lot and amount of the selected rows.
            updateAmounts(lotSpinner.getFormattedValue());
        } else if (event.getSource() == selectAllCheckBox) {
            recalcTotals();
        } else if (event.getSource() == priceSpinner) {
        }
    }

    /**
     * Writes the lot and its amount into each selected row; e.g. "1.5" at contractSize 100000
     * gives 150000. Rows are picked by table selection, not by the include flag, and totals are
     * summed again afterwards.
     */
    public void updateAmounts(String lotValue) {
        String calculatedAmt = NumberUtil.formatAmount((NumberUtil.parseDouble(lotValue, 0) * contractSize));

        for (int i = 0; i < tableModel.getRowCount(); i++) {
            if (accountTable.isRowSelected(i)) {
                tableModel.setValueAt(lotValue, i, 2);
                tableModel.setValueAt(calculatedAmt, i, 3);
            }
        }

        lotValue = null;
        calculatedAmt = null;
        recalcTotals();
    }

    /**
     * Sums lot and amount over rows whose include flag is set; the local totalAmount shadows the
     * field, so the cap used by Place is not changed here.
     */
    private void recalcTotals() {
        double totalAmount = 0;
        double totalLot = 0;

        for (int i = 0; i < tableModel.getRowCount(); i++) {
            if (((Boolean) tableModel.getValueAt(i, 0)).booleanValue()) {
                totalAmount += NumberUtil.parseDouble((String) tableModel.getValueAt(i, 3), 0);
                totalLot += NumberUtil.parseDouble((String) tableModel.getValueAt(i, 2), 0);
            }
        }

        totalAmountField.setText(NumberUtil.formatAmount(totalAmount));
        totalLotField.setText(NumberUtil.formatLot(totalLot));
    }

    public void keyPressed(KeyEvent e) {
        // Exactly one of Ctrl and Alt must be held, without Shift; then F4 is consumed, so Ctrl+F4
        // and Alt+F4 go no further.
        if ((e.isControlDown() && (!e.isAltDown())) || ((!e.isControlDown()) && (e.isAltDown()))) {
            if (!e.isShiftDown()) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_F4:
                        e.consume();
                        break;
                }
            }
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    /**
     * Receives each new quote map; a null map is ignored and the previous one kept.
     */
    public void onMap(LinkedHashMap map) {
        if (map == null) {
            return;
        }

        if (quotes != null) {
            quotes = null;
        }

        quotes = map;

        // A hidden dialog only stores the map; open() refreshes from it when it is next shown.
        if (isVisible()) {
            refreshQuote();
        }
    }

    /**
     * Applies the quote of the current contract. The first call after open or a type change sets
     * decimals, offsets, the seeded price, contract size, texts and bounds, and enables Place;
     * every call updates the current rate and the bound labels. A missing quote leaves everything
     * as it was.
     */
    public void refreshQuote() {
        if (quotes == null) {
            return;
        }

        if (contract != null) {
            Quote item = (Quote) quotes.get((String) contract);
            if (item != null) {
                if (!detailsLoaded) {
                    // Buy-side rate handling holds for "B" when the quote's time field is "1" and
                    // for "S" when it is "0"; any other pairing counts as sell side.
                    isBuy = (((side.equals("B")) && (item.time.equals("1"))) || ((side.equals("S")) && (item.time.equals("0"))));
                    upperOffset = 0;
                    tickOffset = 0;
                    decimals = item.decimals;
                    // Both rate spinners take the contract's decimal places so typed and seeded
                    // prices match the quote precision.
                    priceSpinner.applyDecimals(item.decimals, true);
                    ocoRateSpinner.applyDecimals(item.decimals, true);

                    // Minimum distance from the market rate, converted from points to price units
                    if (item.volume >= 0) {
                        // E.g. volume 3, priority level 2 and 5 decimals give tickOffset = 5 *
                        // 0.00001 = 0.00005 and upperOffset = 4 * 0.00001 = 0.00004, one point
                        // less.
                        tickOffset = Math.abs(((item.volume + owner.getPriorityLevel()) * Math.pow(10, -item.decimals)));
                        upperOffset = Math.abs(((item.volume + owner.getPriorityLevel() - 1) * Math.pow(10, -item.decimals)));
                    } else {
                        // A negative volume means no distance is kept, so price must only be on
                        // the right side of the rate itself.
                        tickOffset = 0;
                        upperOffset = 0;
                    }

                    // Buy limit and sell stop with isBuy as derived keep positive offsets and ">"
                    // before the upper bound; the other pairs flip signs so the bounds lie below
                    // the market.
                    if ((((isBuy) && (isLimit)) || ((!isBuy) && (!isLimit)))) {
                        upperPrefix = "> ";
                        lowerPrefix = "< ";
                    } else {
                        upperPrefix = "< ";
                        lowerPrefix = "> ";
                        upperOffset = -upperOffset;
                        tickOffset = -tickOffset;
                    }

                    if (isBuy) {
                        // Seeds the price one tick offset from the market; e.g. bid 1.10000 plus
                        // 0.00005 gives 1.10005 at 5 decimals.
                        priceSpinner.setTextValue(NumberUtil.format(NumberUtil.parseDouble(item.bid, 0) + tickOffset, item.decimals, item.decimals));
                    } else {
                        priceSpinner.setTextValue(NumberUtil.format(NumberUtil.parseDouble(item.ask, 0) + tickOffset, item.decimals, item.decimals));
                    }

                    // Quantity bounds are read here only, so they stay fixed until detailsLoaded
                    // is cleared again.
                    contractSize = NumberUtil.parseDouble(item.code, 0);
                    commentText = NumberUtil.toDisplayName(item.comment);
                    tagText = NumberUtil.toDisplayName(item.tag);
                    commentTildeText = NumberUtil.toDisplayName(item.comment + "~");
                    minQty = item.bidIndex;
                    maxQty = item.askIndex;
                    updateTitleLabel();
                    detailsLoaded = true;
                    // Place becomes usable only after the details above are loaded.
                    placeButton.setEnabled(true);
                }

                if (isBuy) {
                    // Buy side follows the bid, sell side the ask, on every refresh.
                    currentRate = NumberUtil.parseDouble(item.bid, 0);
                } else {
                    currentRate = NumberUtil.parseDouble(item.ask, 0);
                }

                // With a negated offset upperRate lies below the rate and lowerRate above it,
                // matching the swapped prefixes.
                upperRate = currentRate + upperOffset;
                lowerRate = currentRate - upperOffset;

                // The label beside the price shows the bound that Place enforces; the OCO label
                // shows the mirror bound.
                totalLabel.setText(upperPrefix + NumberUtil.format(upperRate, item.decimals, item.decimals));
                ocoAmountLabel.setText(lowerPrefix + NumberUtil.format(lowerRate, item.decimals, item.decimals));
            }

            item = null;
        }
    }

    /**
     * Rebuilds the summary as the localized side, comment text, opposite side and tag text, and
     * sets the side field to the localized side.
     */
    public void updateTitleLabel() {
        if (side != null) {
            if (side.equals("B")) {
                summaryLabel.setText(buyText + " " + commentText + " " + sellText + " " + tagText);
                sideField.setText(buyText);
            } else {
                summaryLabel.setText(sellText + " " + commentText + " " + buyText + " " + tagText);
                sideField.setText(sellText);
            }
        }
    }

    /**
     * Loads the "OrderDealDialog" bundle for the chosen language and relabels every caption, item,
     * column header and stored text; the summary line is rebuilt if a contract is open.
     */
    public void setLocale(int index, Font font) {
        languageIndex = index;
        ResourceBundle bundle = null;

        bundle = ResourceBundle.getBundle("OrderDealDialog", NumberUtil.getLocale(languageIndex));

        if (bundle != null) {
            // Captions use the plain version of the given font, while combos and buttons take it
            // unchanged.
            Font font2 = font.deriveFont(Font.PLAIN);
            contractLabel.setFont(font2);
            actionLabel.setFont(font2);
            lotLabel.setFont(font2);
            priceLabel.setFont(font2);
            goodTillLabel.setFont(font2);
            totalLotLabel.setFont(font2);
            totalAmountLabel.setFont(font2);
            liquidationLabel.setFont(font2);
            ocoRefLabel.setFont(font2);
            summaryLabel.setFont(font2.deriveFont(12f));
            trailingStopLabel.setFont(font2);
            orderTypeLabel.setFont(font2);
            takeProfitBox.setFont(font2);
            cutLossBox.setFont(font2);
            ocoCheckBox.setFont(font2);
            liqMethodCombo.setFont(font);
            goodTillBox.setFont(font);
            autoSetField.setFont(font);
            orderTypeCombo.setFont(font);
            placeButton.setFont(font);
            closeButton.setFont(font);

            // Amount and rate entry fields use a fixed bold 12 pt Dialog font whatever font is
            // passed.
            Font fbold11 = new Font("Dialog", Font.BOLD, 12);
            stopSpinner.setFont(fbold11);
            limitAmountField.setFont(fbold11);
            stopAmountField.setFont(fbold11);
            ocoAmountField.setFont(fbold11);

            contractLabel.setText(NumberUtil.getString(bundle, "Contract"));
            actionLabel.setText(NumberUtil.getString(bundle, "Action"));
            lotLabel.setText(NumberUtil.getString(bundle, "Lot"));
            goodTillLabel.setText(NumberUtil.getString(bundle, "GT"));
            totalAmountLabel.setText(NumberUtil.getString(bundle, "TotalAmount"));
            totalLotLabel.setText(NumberUtil.getString(bundle, "TotalLot"));
            liquidationLabel.setText(NumberUtil.getString(bundle, "Liq.Method"));
            ocoRefLabel.setText(NumberUtil.getString(bundle, "OCORef"));
            trailingStopLabel.setText(NumberUtil.getString(bundle, "TrailingStop"));
            hedgeItem.setText(NumberUtil.getString(bundle, "Hedge"));
            lifoItem.setText(NumberUtil.getString(bundle, "LIFO"));
            fifoItem.setText(NumberUtil.getString(bundle, "FIFO"));
            manualItem.setText(NumberUtil.getString(bundle, "MANUAL"));
            fridayItem.setText(NumberUtil.getString(bundle, "Friday"));
            cancelItem.setText(NumberUtil.getString(bundle, "GTC"));
            dayEndItem.setText(NumberUtil.getString(bundle, "DayEnd"));
            autoSetField.setText(NumberUtil.getString(bundle, "AutoSet"));
            takeProfitBox.setText(NumberUtil.getString(bundle, "LimitOnOrder"));
            cutLossBox.setText(NumberUtil.getString(bundle, "StopOnOrder"));

            buyText = NumberUtil.getString(bundle, "Buy");
            sellText = NumberUtil.getString(bundle, "Sell");
            limitText = NumberUtil.getString(bundle, "Limit");
            stopText = NumberUtil.getString(bundle, "Stop");

            placeButton.setText(NumberUtil.getString(bundle, "AddButton"));
            closeButton.setText(NumberUtil.getString(bundle, "CloseButton"));
            addLimitTitle = NumberUtil.getString(bundle, "AddLimitOrderTitle");
            addStopTitle = NumberUtil.getString(bundle, "AddStopOrderTitle");

            forPositionText = NumberUtil.getString(bundle, "ForPosition");
            ocoLimitText = NumberUtil.getString(bundle, "OCOLimit");
            ocoStopText = NumberUtil.getString(bundle, "OCOStop");

            limitPriceText = NumberUtil.getString(bundle, "RequestLimitPrice");
            stopPriceText = NumberUtil.getString(bundle, "RequestStopPrice");
            orderTypeLabel.setText(NumberUtil.getString(bundle, "OrderType"));
            // Order type items combine the localized side and type words, so they follow the same
            // bundle.
            buyLimitItem.setText(buyText + " " + limitText);
            sellLimitItem.setText(sellText + " " + limitText);
            buyStopItem.setText(buyText + " " + stopText);
            sellStopItem.setText(sellText + " " + stopText);

            String sAccount = NumberUtil.getString(bundle, "Acc");
            String sLot = NumberUtil.getString(bundle, "Lot");
            String sAmount = NumberUtil.getString(bundle, "Amount");
            String sOpenRef = NumberUtil.getString(bundle, "OpenRef");
            String sOpenRate = NumberUtil.getString(bundle, "OpenRate");
            String sOpenLot = NumberUtil.getString(bundle, "OpenLot");

            // Column 0 keeps its blank header; only the data columns are relabelled.
            accountTable.getColumnModel().getColumn(1).setHeaderValue(sAccount);
            accountTable.getColumnModel().getColumn(2).setHeaderValue(sLot);
            accountTable.getColumnModel().getColumn(3).setHeaderValue(sAmount);
            accountTable.getColumnModel().getColumn(4).setHeaderValue(sOpenRef);
            accountTable.getColumnModel().getColumn(5).setHeaderValue(sOpenRate);
            accountTable.getColumnModel().getColumn(6).setHeaderValue(sOpenLot);

            if (contract != null) {
                updateTitleLabel();
            }
        }

        bundle = null;
    }

    /**
     * Sets the shared lot range used on Place, both in hundredths of a lot; minLot is raised to at
     * least one step, e.g. lMin 1 with lStep 5 gives 5, and lMin 20 with lStep 5 keeps 20.
     */
    public void setLotRange(int lMin, int lStep) {
        lotStep = lStep;

        if (lMin < lotStep) {
            minLot = lotStep;
        } else {
            minLot = lMin;
        }
    }
}
