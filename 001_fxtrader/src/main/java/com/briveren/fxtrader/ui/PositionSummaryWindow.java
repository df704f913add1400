/*
 * Shows open positions as a summary table that groups the active orders it receives and recomputes
 * lots, average prices and profit/loss on every update. The constructor picks one of two layouts
 * from its last flag: one row per contract and side with a trailing total row, or a net-lot view
 * with Client, Broker and Total rows per contract. updateOrders and setSelectedAccounts both end
 * in refreshRows, which rebuilds the table and the rowIndexesByKey map. showPopup stores the
 * selected row's symbol, side and price, and the order actions read those fields, so a right-click
 * must come before any order action.
 */
package com.briveren.fxtrader.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import com.briveren.fxtrader.model.AccountKeysListener;
import com.briveren.fxtrader.model.ColumnDef;
import com.briveren.fxtrader.model.ErrorLog;
import com.briveren.fxtrader.model.Formatter;
import com.briveren.fxtrader.model.Messages;
import com.briveren.fxtrader.model.OrderListener;
import com.briveren.fxtrader.model.OrderState;
import com.briveren.fxtrader.model.RateQuote;

/**
 * Acts as its own listener for orders, account selection, menu actions and mouse events, so all of
 * them lead back into refreshRows or the popup state fields.
 */
public class PositionSummaryWindow extends TradeTableFrame implements OrderListener, AccountKeysListener, ActionListener, MouseListener {
    private TradingFrameBase mainWindow;
    /**
     * Vector of OrderState last passed to updateOrders. It is null before the first update and
     * after clear, and while it is null refreshRows returns false without touching the table.
     */
    private Vector  rows2                   = null;
    /**
     * Filter set, applied only while View Selected is on; each order's symbol field is looked up
     * in it, and a null or empty set lets every order through.
     */
    private HashSet selectedAccounts        = null;
    /**
     * Maps each group key built in refreshRows to a Vector of Integer positions in rows2 for the
     * orders summed into that row. It is rebuilt on every refresh and read by Liquidate All to
     * find the orders behind the chosen row.
     */
    private LinkedHashMap rowIndexesByKey   = new LinkedHashMap();
    /**
     * symbol, side and price are written only by showPopup and read by actionPerformed; side holds
     * the side opposite to the selected row's.
     */
    private String  symbol                  = null;
    private String  side                    = null;
    private double  price                   = 0d;
    /**
     * Column indexes; they must stay in step with the order of the ColumnDef adds in the
     * constructor, where fColor is the eighteenth and last column.
     */
    private final int columnAccountType     = 0;
    private final int columnContract        = 1;
    private final int columnBuySell         = 2;
    private final int columnLot             = 3;
    private final int columnAvgPrice        = 4;
    private final int columnBoughtLot       = 5;
    private final int columnBuyAvgPrice     = 6;
    private final int columnSoldLot         = 7;
    private final int columnSellAvgPrice    = 8;
    private final int columnOpenPrice       = 9;
    private final int columnSummaryRevalueRate  = 10;
    private final int columnBuyRevalueRate  = 11;
    private final int columnSellRevalueRate = 12;
    private final int columnNetProfitLoss   = 13;
    private final int columnGrossProfitLoss = 14;
    private final int columnFloatingInterest= 15;
    private final int columnAmount          = 16;
    private final int columnFColor          = 17;
    /**
     * The two View items become mutually exclusive through a ButtonGroup built in
     * applyContentFont; View All starts selected, so no account filter applies at first.
     */
    private JCheckBoxMenuItem viewAllCheckBox               = new JCheckBoxMenuItem("View All", true);
    private JCheckBoxMenuItem viewSelectedCheckBox          = new JCheckBoxMenuItem("View Selected", false);
    private JCheckBoxMenuItem viewAllAccountTypeCheckBox    = new JCheckBoxMenuItem("View All Account Type", true);
    private JCheckBoxMenuItem viewNormalClientCheckBox      = new JCheckBoxMenuItem("View Normal Client", false);
    private JCheckBoxMenuItem viewCounterPartiesCheckBox    = new JCheckBoxMenuItem("View Counter Parties", false);
    private JMenuItem buyLimitOrderItem     = new JMenuItem("Buy Limit Order");
    private JMenuItem sellLimitOrderItem    = new JMenuItem("Sell Limit Order");
    private JMenuItem buyStopOrderItem      = new JMenuItem("Buy Stop Order");
    private JMenuItem sellStopOrderItem     = new JMenuItem("Sell Stop Order");
    private JMenuItem marketBuyItem         = new JMenuItem("Market Buy");
    private JMenuItem marketSellItem        = new JMenuItem("Market Sell");
    private JMenuItem liquidateAllItem      = new JMenuItem("Liquidate All");
    private JPopupMenu.Separator menuSeparator = new JPopupMenu.Separator();
    private JMenuItem printItem2            = new JMenuItem("Print");
    /**
     * Both flags are set in the constructor from the same argument: netLotMode picks the broker
     * layout, and showTotals picks per-contract Total rows over one trailing total row.
     */
    private boolean netLotMode              = false;
    private boolean showTotals              = false;

    public PositionSummaryWindow(JFrame pa_owner, String pa_caption, boolean pa_resizable, boolean pa_closable, boolean pa_maximizable, boolean pa_iconifiable, ImageIcon pa_frameIcon, boolean pa_netlot) {
        super(300, 100, 650, 250, pa_caption, pa_resizable, pa_closable, pa_maximizable, pa_iconifiable, pa_frameIcon, true);
        mainWindow      = (TradingFrameBase)pa_owner;
        // initialized takes the net-lot flag before applyContentFont runs, because that method
        // branches on netLotMode, which is derived from it just below.
        initialized     = pa_netlot;
        super.setTableName("OpenSummary");

        int accountTypeWidth  = 0;
        int contractWidth     = 70;
        int grossProfitLossWidth  = 90;
        int netProfitLossWidth    = 0;
        int floatingInterestWidth = 0;
        String lotTitle = "Lot";
        int avgPriceWidth     = 80;
        int openPriceWidth    = 80;
        boolean replaceRows   = true;
        // initialized = false, normal clients, initialized = true, broker
        this.showTotals = false;
        // The client layout gives AvgPrice zero width and keeps OpenPrice at 80. The broker layout
        // renames the Lot column to NetLot, gives OpenPrice zero width, turns totals on and passes
        // false as replaceRows to setRows.
        if (!initialized) {
            // normal client
            netLotMode    = false;
            avgPriceWidth = 0;
        } else {
            // broker
            netLotMode    = true;
            lotTitle      = "NetLot";
            openPriceWidth= 0;
            showTotals    = true;
            replaceRows   = false;
        }

        int lotWidth          = 0;
        int quantityWidth     = 80;
        if (netLotMode) {
            lotWidth = 80;
        }
        int bsWidth           = 0;
        if (!netLotMode) {
            bsWidth = 50;
        }

        int amountWidth;
        if (netLotMode) {
            // broker
            amountWidth          = 0;
        } else {
            // normal client
            amountWidth          = 90;
        }
        // The revalue-rate columns get zero width in both layouts, though refreshRows still writes
        // values into them.
        int summaryRevalueWidth   = 0;
        int revalueRateWidth      = 0;

        int avgPriceSideWidth = 0;
        if (netLotMode) {
            accountTypeWidth  = 80;
            avgPriceSideWidth = 100;
        }

        // The order of the adds fixes each column's index, which the column constants and the
        // hard-coded reads (1 for Contract, 2 for B/S, 16 for Amount) rely on; reordering them
        // breaks those reads.
        Vector columns = new Vector(17);
        columns.add(new ColumnDef("AccountType", accountTypeWidth, 0, 2, -1));
        columns.add(new ColumnDef("Contract",    contractWidth,    7, 2, -1));
        columns.add(new ColumnDef("B/S",         bsWidth,          1, 0, -1));
        columns.add(new ColumnDef(lotTitle,      lotWidth,         0, 4, 1));
        columns.add(new ColumnDef("AvgPrice",    avgPriceWidth,    0, 4, -1));
        columns.add(new ColumnDef("Bought Lot",  quantityWidth,    0, 4, 1));
        columns.add(new ColumnDef("BuyAvgPrice", avgPriceSideWidth, 0, 4, -1));
        columns.add(new ColumnDef("Sold Lot",    quantityWidth,    0, 4, 1));
        columns.add(new ColumnDef("SellAvgPrice",avgPriceSideWidth, 0, 4, -1));
        columns.add(new ColumnDef("OpenPrice",   openPriceWidth,   0, 4, -1));
        columns.add(new ColumnDef("SummaryRevalueRate",summaryRevalueWidth,    0, 4, -1));
        columns.add(new ColumnDef("Buy Revalue Rate",  revalueRateWidth,       0, 4, -1));
        columns.add(new ColumnDef("Sell Revalue Rate", revalueRateWidth,       0, 4, -1));
        columns.add(new ColumnDef("Net P/L",        netProfitLossWidth,       2, 4, 0));
        columns.add(new ColumnDef("Gross P/L",      grossProfitLossWidth,     2, 4, 0));
        columns.add(new ColumnDef("FloatingInterest", floatingInterestWidth,  2, 4, 0));
        columns.add(new ColumnDef("Amount",         amountWidth,              0, 4, 2));
        columns.add(new ColumnDef("fColor",         0,                        0, 2, -1));

        super.setRows(columns, replaceRows);

        // The alternate detail mode is enabled only for the client layout.
        if (!this.showTotals) {
            super.useAlternateDetail = true;
        }
        super.detailPanel.setVisible(false);
        super.setDatePanelVisible(false, false);

        // Builds the popup and the menu registrations; it needs mainWindow and netLotMode, so it
        // must stay after both are set.
        this.applyContentFont();

        // This one listener is attached to the scroll pane, the table and the frame; mousePressed
        // and mouseClicked test the event source where the table matters.
        super.scrollPane.addMouseListener(this);
        super.table.addMouseListener(this);
        super.addMouseListener(this);

        this.autoSizeFont();

        // The frame starts hidden after construction.
        this.setVisible(false);
    }

    @Override
    public void setTitle(String pa_caption) {
        // Stores the caption before rebuilding the shown title, so that the View Selected suffix
        // is added to the stored caption and not to a title that already carries it.
        super.caption     = pa_caption;
        countResizableColumns();
    }

    /**
     * Rebuilds the shown title from the stored caption, e.g. "Positions" becomes "Positions  (View
     * Selected)" while View Selected is on. It is called after a View toggle and from setTitle.
     */
    public void countResizableColumns() {
        String caption  = super.caption;

        if (viewSelectedCheckBox.getState()) {
            caption = caption + "  (" + viewSelectedCheckBox.getText() + ")";
        }
        // Goes to the superclass directly; calling this class's setTitle here would call back into
        // this method without end.
        super.setTitle(caption);
    }

    /**
     * Builds the popup menu and wires its items. The order is: the View pair; then, in the client
     * layout only, Liquidate All, the market, limit and stop items; then Print; then Detach and
     * Attach when outside trading hours. Every item is also registered with mainWindow under a
     * string key.
     */
    private void applyContentFont() {
        ButtonGroup buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(viewAllCheckBox);
        buttonGroup1.add(viewSelectedCheckBox);
        super.popupMenu.add(viewAllCheckBox);
        super.popupMenu.add(viewSelectedCheckBox);

        // The account-type items are grouped so that only one can be on, but this method adds them
        // to neither menu.
        ButtonGroup buttonGroup2 = new ButtonGroup();
        buttonGroup2.add(viewAllAccountTypeCheckBox);
        buttonGroup2.add(viewNormalClientCheckBox);
        buttonGroup2.add(viewCounterPartiesCheckBox);

        // Order and liquidate items go only into the client layout, because showPopup leaves side
        // null for broker rows and these actions need a side.
        if (!netLotMode) {
            // normal client
            if (true || initialized) {
                super.popupMenu.add(menuSeparator);
                super.popupMenu.add(liquidateAllItem);
            }
            super.popupMenu.addSeparator();
            super.popupMenu.add(marketBuyItem);
            super.popupMenu.add(marketSellItem);
            super.popupMenu.add(buyLimitOrderItem);
            super.popupMenu.add(sellLimitOrderItem);
            super.popupMenu.add(buyStopOrderItem);
            super.popupMenu.add(sellStopOrderItem);
        }
        super.popupMenu.addSeparator();
        super.popupMenu.add(printItem2);
        // Detach and Attach come from the superclass and are offered only when mainWindow reports
        // that it is outside trading hours.
        if (!mainWindow.isTradingHours()) {
            super.popupMenu.addSeparator();
            super.popupMenu.add(detachItem);
            super.popupMenu.add(attachItem);
        }

        // Registration with mainWindow happens in both layouts, including for items that are not
        // in this popup.
        mainWindow.addMenuItem(viewAllCheckBox,     "ViewAllPositions");
        mainWindow.addMenuItem(viewSelectedCheckBox, "ViewSelectedPositions");
        mainWindow.addMenuItem(liquidateAllItem,    "LiquidateAll");
        mainWindow.addMenuItem(marketBuyItem,       "BuyDeal");
        mainWindow.addMenuItem(marketSellItem,      "SellDeal");
        mainWindow.addMenuItem(buyLimitOrderItem,   "BuyLimitOrder");
        mainWindow.addMenuItem(sellLimitOrderItem,  "SellLimitOrder");
        mainWindow.addMenuItem(buyStopOrderItem,    "BuyStopOrder");
        mainWindow.addMenuItem(sellStopOrderItem,   "SellStopOrder");
        mainWindow.addMenuItem(printItem2, "Print");
        mainWindow.addMenuItem(detachItem, "Detach");
        mainWindow.addMenuItem(attachItem, "Attach");

        buyLimitOrderItem.addActionListener(this);
        sellLimitOrderItem.addActionListener(this);
        buyStopOrderItem.addActionListener(this);
        sellStopOrderItem.addActionListener(this);
        marketBuyItem.addActionListener(this);
        marketSellItem.addActionListener(this);
        liquidateAllItem.addActionListener(this);

        viewAllCheckBox.addActionListener(this);
        viewSelectedCheckBox.addActionListener(this);
        printItem2.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Dispatches on the event source; every event, handled here or not, is then passed on to
        // super.actionPerformed.
        if (ae.getSource() == viewAllCheckBox || ae.getSource() == viewSelectedCheckBox) {
            // Switching the filter rebuilds with init true, so rows kept from the previous filter
            // are dropped before refilling. The title is then updated for the new mode.
            refreshRows(true, 1);
            countResizableColumns();
        } else if (ae.getSource() == this.buyLimitOrderItem || ae.getSource() == this.sellLimitOrderItem) {
            // Limit and stop calls differ only in the true/false argument, and both pass the
            // reversed side from showPopup. The market calls pass null there and fix the side to B
            // or S.
            this.mainWindow.openOrderDialog(null, this.symbol, this.side, this.price, -1, true, 0);
        } else if (ae.getSource() == this.buyStopOrderItem || ae.getSource() == this.sellStopOrderItem) {
            this.mainWindow.openOrderDialog(null, this.symbol, this.side, this.price, -1, false, 0);
        } else if (ae.getSource() == this.marketBuyItem) {
            this.mainWindow.openOrderDialog(null, this.symbol, "B", this.price, -1, null, 0);
        } else if (ae.getSource() == this.marketSellItem) {
            this.mainWindow.openOrderDialog(null, this.symbol, "S", this.price, -1, null, 0);
        } else if (ae.getSource() == this.liquidateAllItem) {
            // the popup already reversed the side, so reverse it back to find the open positions
            StringBuffer buffer  = new StringBuffer();
            // Example: symbol "AAA" with side "S" (the row was a buy) gives "AAA_B". This matches
            // the client-layout group key of the form account_comment, so the lookup finds the
            // row's orders.
            buffer.append(this.symbol).append("_");
            if (this.side.equals("B")) {
                buffer.append("S");
            } else {
                buffer.append("B");
            }
            Vector rowIndexes = (Vector)rowIndexesByKey.get(buffer.toString());
            buffer = null;

            if (rowIndexes != null && rowIndexes.size() > 0) {
                Vector orderIDs   = new Vector(rowIndexes.size());
                Vector priceList  = new Vector(rowIndexes.size());
                Vector kinds      = new Vector(rowIndexes.size());
                Vector stopPrices = new Vector(rowIndexes.size());
                // Each stored index is bounds-checked against the current rows2 before it is read.
                // The four lists are filled together, so entry n of each belongs to the same
                // order.
                for (int i=0; i<rowIndexes.size(); i++) {
                    int rowIndex = ((Integer)rowIndexes.elementAt(i)).intValue();
                    if (rowIndex >= 0 && rowIndex < rows2.size()) {
                        OrderState orderState = (OrderState)rows2.elementAt(rowIndex);
                        if (orderState != null) {
                            orderIDs.add(orderState.symbol);
                            // The price field is formatted with no decimals; stopPrice uses the
                            // order's leverage value as the digit count, the same field that
                            // refreshRows uses for decimals.
                            priceList.add(Formatter.formatDecimal(orderState.price, 0, 0));
                            kinds.add(String.valueOf(orderState.kind));
                            stopPrices.add(Formatter.formatDecimal(orderState.stopPrice, orderState.leverage, orderState.leverage));
                            orderState = null;
                        }
                    }
                }
                // Liquidation is requested only when at least one order was collected; it passes
                // the opposite side held in this.side.
                if (orderIDs.size() > 0) {
                    mainWindow.liquidateOrders(orderIDs, this.symbol, this.side, true, 0d, -1, null, priceList, kinds, stopPrices);
                }
                orderIDs.clear();
                priceList.clear();
                kinds.clear();
                orderIDs      = null;
                priceList     = null;
                kinds         = null;
                stopPrices    = null;
            }
        } else if (ae.getSource() == printItem2) {
            // Print runs applyHeaderFont, which prints the table.
            applyHeaderFont();
        }
        super.actionPerformed(ae);
    }

    // ------------------- MouseListener methods -----------------------------//
        @Override
        public void mouseClicked(MouseEvent e) {
            // A double left-click on the table reads the Contract column of the selected row.
            // mousePressed has already moved the selection to the clicked row, and the contract is
            // handed to mainWindow together with the View Selected state.
            if (e.getSource() == super.table && e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
                int selectedRow = super.table.getSelectedRow();
                if (selectedRow >= 0 && selectedRow < this.tableModel.getRowCount()) {
                    String value = (String)super.tableModel.getValueAt(selectedRow, 1);
                    if (value != null && value.length() > 0) {
                        mainWindow.selectContract(value, viewSelectedCheckBox.getState());
                    }
                    value = null;
                }
            }
        } // mouseClicked
        @Override
        public void mouseEntered(MouseEvent e) { } // mouseEntered
        @Override
        public void mouseExited(MouseEvent e) { } // mouseExited

        @Override
        public void mousePressed(MouseEvent e) {
            if (e.getSource() == super.table) {
                // Moves the selection to the row under the pointer before any popup, because
                // showPopup reads the selected row and not the click position.
                int rowIndex  = super.table.rowAtPoint(e.getPoint());
                int colIndex  = super.table.columnAtPoint(e.getPoint());
                if (rowIndex >= 0 && rowIndex < super.tableModel.getRowCount() && colIndex >= 0 && colIndex < super.tableModel.getColumnCount()) {
                    super.table.setRowSelectionInterval(rowIndex, rowIndex);
                }
            }
            if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
            } else if (e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1) {
                // A single right-press opens the popup anchored to the table, whichever of the
                // three registered components raised the event.
                showPopup(super.table, e.getX(), e.getY());
            }
        } // mousePressed
        @Override
        public void mouseReleased(MouseEvent e) { } // mouseReleased
    // end of MouseListener methods

    @Override
    public void setSelectedAccounts(HashSet pa_selectedAccounts) {
        // Replaces the filter set. The table is rebuilt only when View Selected is on; with View
        // All the new set just waits for the next toggle.
        if (selectedAccounts != null) {
            selectedAccounts = null;
        }
        selectedAccounts = pa_selectedAccounts;
        if (!viewAllCheckBox.getState()) {
            refreshRows(true, 1);
        }
    }

    @Override
    public void updateOrders(Vector pa_activeOrders, Vector pa_delayedOrders, int pa_orderSize) {
        // The first update (rows2 still null) passes init true, which empties the table before
        // filling it. Later updates overwrite rows in place and resize the table to fit.
        boolean initSize = false;
        if (rows2 != null) {
            rows2 = null;
        } else {
            // first set of orders: rebuild the table from scratch
            initSize = true;
        }
        rows2 = pa_activeOrders;
        // Highlight state is updated before the rows are rewritten.
        super.updateHighlight(true, true);
        refreshRows(initSize, pa_orderSize);
    }

    /**
     * Rebuilds the table in two passes: it first groups the orders of rows2 into RateQuote entries
     * by key, then writes one table row per entry in key order. It returns false only when rows2
     * is null, and true otherwise, even after an exception.
     */
    public boolean refreshRows(boolean pa_init, int pa_orderSize) {
        if (rows2 == null) {
            return false;
        }

        int          prevRowCount  = 0;
        OrderState   orderState= null;

        double      grossProfitLoss  = 0d;
        double      totalSellingCell = 0d;
        double      totalBuyingCell  = 0d;
        double      totalAmount      = 0d;
        double      totalNetLot      = 0d;

        // The row count is taken before any reset so that the final comparison can detect a change
        // in the number of rows.
        prevRowCount  = tableModel.getRowCount();

        // normal clients get one row per contract and side plus a total row;
        // brokers get a client row, a broker row and a total row per contract
        if (pa_init) {
            tableModel.setRowCount(0);
        }

        RateQuote    accountVO    = null;
        RateQuote    totalAccountVO    = null;
        int     rowIndex    = 0;
        Vector  rowIndexes  = null;
        boolean isSelected;
        String  key         = null;
        String  value       = null;
        int     updateCount = 0;
        boolean isBuy       = false;
        HashSet prevKeys    = null;
        try {
            // Snapshot of the previous group keys, taken before the map is cleared; any key found
            // again that is not in the snapshot counts as new and forces a full reload.
            prevKeys    = new HashSet();
            prevKeys.addAll(rowIndexesByKey.keySet());
            rowIndexesByKey.clear();
            // A TreeMap returns the groups sorted by key, so for account "AAA" the rows come out
            // as AAA^1 (Client), AAA^2 (Broker), AAA^3 (Total), and in the client layout AAA_B
            // comes before AAA_S.
            TreeMap accounts = new TreeMap();

            for (int i=0; i<rows2.size(); i++) {
                orderState = (OrderState)rows2.elementAt(i);
                accountVO  = null;
                totalAccountVO = null;
                if (orderState != null) {
                    isSelected = true;
                    // The filter applies only while View Selected is on and the set is non-empty;
                    // otherwise every non-null order is counted.
                    if (!viewAllCheckBox.getState()) {
                        // show only selected accounts
                        if (selectedAccounts != null && selectedAccounts.size() > 0) {
                            if (!selectedAccounts.contains(orderState.symbol)) {
                                isSelected = false;
                            }
                        }
                    }
                    if (isSelected) {
                        if (netLotMode) {
                            // broker
                            value = orderState.account;
                            // In the broker layout, a symbol starting with b or B puts the order
                            // in the ^2 (Broker) group and anything else in ^1 (Client). Here
                            // isBuy marks a Broker-group order, not a buy side.
                            if (orderState.symbol.toLowerCase().startsWith("b")) {
                                isBuy = true;
                                key   = value + "^" + "2";
                            } else {
                                isBuy = false;
                                key   = value + "^" + "1";
                            }
                            value = null;
                            // One Total entry is made per account; its key ends in ^3, which the
                            // writing pass uses to recognise it.
                            if (this.showTotals) {
                                // total
                                value = orderState.account + "^" + "3";
                                totalAccountVO = (RateQuote)accounts.get(value);
                                if (totalAccountVO == null) {
                                    totalAccountVO           = new RateQuote(orderState.account, "");
                                    totalAccountVO.key = value;
                                    totalAccountVO.contract      = orderState.account;
                                    totalAccountVO.contractSize     = orderState.margin;
                                    totalAccountVO.decimals    = orderState.leverage;
                                    accounts.put(value, totalAccountVO);
                                }
                            }
                        } else {
                            // Client groups are keyed by account and comment, e.g. "AAA_B"; the
                            // comment becomes the B/S column.
                            key = orderState.account + "_" + orderState.comment;
                        }
                        accountVO = (RateQuote)accounts.get(key);
                        rowIndexes= (Vector)rowIndexesByKey.get(key);
                        // The first order of a group creates the entry, copying margin as
                        // contractSize, swap as revalueRate and leverage as decimals. Later orders
                        // in the same group do not change these values.
                        if (accountVO == null) {
                            accountVO           = new RateQuote(orderState.account, orderState.comment);
                            accountVO.contract      = orderState.account;
                            accountVO.side   = orderState.comment;
                            accountVO.contractSize = orderState.margin;
                            accountVO.revalueRate     = orderState.swap;
                            accountVO.decimals   = orderState.leverage;
                            accountVO.key = key;
                            accounts.put(key, accountVO);
                        }
                        if (netLotMode) {
                            // broker
                            if (orderState.comment.equals("B")) {
                                accountVO.totalAmount  += orderState.price;
                                accountVO.boughtAmount   += orderState.price;
                                accountVO.sellRevalueRate = orderState.swap;
                                accountVO.buyPriceAmount += (orderState.stopPrice * orderState.price);
                                accountVO.netPriceAmount += (orderState.stopPrice * orderState.price);
                            } else {
                                accountVO.totalAmount  += orderState.price;
                                accountVO.soldAmount  += orderState.price;
                                accountVO.buyRevalueRate= orderState.swap;
                                accountVO.sellPriceAmount += (orderState.stopPrice * orderState.price);
                                accountVO.netPriceAmount -= (orderState.stopPrice * orderState.price);
                            }

                            // Client-group orders add to the Total's amount on the same side,
                            // while Broker-group orders subtract from the opposite side. Example:
                            // a client buy of 100000 and a broker buy of 40000 give boughtAmount
                            // 100000 and soldAmount -40000, so the net lot is 140000 /
                            // contractSize.
                            if (this.showTotals && totalAccountVO != null) {
                                if (isBuy) {
                                    if (orderState.comment.equals("B")) {
                                        totalAccountVO.soldAmount  -= orderState.price;
                                        totalAccountVO.netPriceAmount  += (orderState.stopPrice * orderState.price);
                                    } else {
                                        totalAccountVO.boughtAmount  -= orderState.price;
                                        totalAccountVO.netPriceAmount  -= (orderState.stopPrice * orderState.price);
                                    }
                                } else {
                                    if (orderState.comment.equals("B")) {
                                        totalAccountVO.boughtAmount   += orderState.price;
                                        totalAccountVO.netPriceAmount  += (orderState.stopPrice * orderState.price);
                                    } else {
                                        totalAccountVO.soldAmount  += orderState.price;
                                        totalAccountVO.netPriceAmount  -= (orderState.stopPrice * orderState.price);
                                    }
                                }
                                // The Total's gross P/L is added up here only; the per-group sums
                                // below never reach the Total entry.
                                totalAccountVO.grossProfitLoss += (orderState.lotSize * orderState.rate);
                            }
                        } else {
                            // normal client
                            accountVO.totalAmount += orderState.price;
                            // Client groups are already split by side, so every order adds to
                            // totalAmount and boughtAmount, and netPriceAmount only grows.
                            accountVO.boughtAmount  += orderState.price;
                            accountVO.netPriceAmount += (orderState.stopPrice * orderState.price);
                        }
                        // Gross P/L sums lotSize times rate and floating interest sums limitPrice
                        // times rate; Net P/L is later written as their sum.
                        accountVO.grossProfitLoss       += ((orderState.lotSize * orderState.rate));
                        accountVO.floatingInterest      += ((orderState.limitPrice * orderState.rate));
                        // The stored index is the order's position in rows2, counting skipped null
                        // and filtered entries, so Liquidate All can read the order back with
                        // elementAt.
                        if (rowIndexes == null) {
                            rowIndexes = new Vector();
                            rowIndexesByKey.put(key, rowIndexes);
                        }
                        rowIndexes.add(new Integer(i));
                        // Counted once per order, not once per key, so any order that falls in a
                        // key from outside the previous snapshot makes updateCount positive.
                        if (!prevKeys.contains(key)) {
                            updateCount ++;
                        }
                    }
                }
            }
            // Holds the model's monitor while rows are rewritten, so other code that synchronises
            // on the same model waits until all cells are written.
            synchronized(tableModel) {
                if (accounts.size() > 0) {
                    // Sizes the table to the number of groups. Without init the existing rows are
                    // overwritten in place and any surplus rows are cut off.
                    tableModel.setRowCount(accounts.size());
                    Iterator orderIter  = accounts.values().iterator();
                    rowIndex            = 0;

                    while (orderIter.hasNext()) {
                        isBuy       = false;
                        accountVO   = (RateQuote)orderIter.next();
                        if (accountVO != null) {
                            if (netLotMode) {
                                // broker
                                if (this.showTotals && accountVO.key.endsWith("^3")) {
                                    tableModel.setCell("Total", rowIndex, columnAccountType);
                                    isBuy = true;
                                } else {
                                    if (accountVO.key.endsWith("^2")) {
                                        tableModel.setCell("Broker", rowIndex, columnAccountType);
                                    } else {
                                        tableModel.setCell("Client", rowIndex, columnAccountType);
                                    }
                                }
                            }
                            tableModel.setCell(accountVO.contract, rowIndex, columnContract);
                            tableModel.setCell(accountVO.side, rowIndex, columnBuySell);
                            if (netLotMode) {
                                // broker
                                totalBuyingCell    += ((accountVO.boughtAmount/accountVO.contractSize));
                                totalSellingCell   += ((accountVO.soldAmount/accountVO.contractSize));
                                tableModel.setCell(Formatter.formatLot((accountVO.boughtAmount/accountVO.contractSize)), rowIndex, columnBoughtLot);
                                tableModel.setCell(Formatter.formatLot((accountVO.soldAmount/accountVO.contractSize)), rowIndex, columnSoldLot);
                                tableModel.setCell(Formatter.formatLot(((accountVO.boughtAmount - accountVO.soldAmount)/accountVO.contractSize)), rowIndex, columnLot);

                                // Each side's average is its weighted sum divided by its amount,
                                // e.g. 100000 at 1.20 plus 50000 at 1.23 gives 181500 / 150000 =
                                // 1.21. A side with no amount shows "---".
                                if (!isBuy) {
                                    if (accountVO.boughtAmount > 0) {
                                        tableModel.setCell(Formatter.formatDecimal((accountVO.buyPriceAmount / java.lang.Math.abs(accountVO.boughtAmount)), accountVO.decimals, accountVO.decimals), rowIndex, columnBuyAvgPrice);
                                    } else {
                                        tableModel.setCell("---", rowIndex, columnBuyAvgPrice);
                                    }
                                    if (accountVO.soldAmount > 0) {
                                        tableModel.setCell(Formatter.formatDecimal((accountVO.sellPriceAmount / java.lang.Math.abs(accountVO.soldAmount)), accountVO.decimals, accountVO.decimals), rowIndex, columnSellAvgPrice);
                                    } else {
                                        tableModel.setCell("---", rowIndex, columnSellAvgPrice);
                                    }
                                } else {
                                    tableModel.setCell("", rowIndex, columnBuyAvgPrice);
                                    tableModel.setCell("", rowIndex, columnSellAvgPrice);
                                }

                            } else {
                                // A client row shows its lots under Bought or Sold according to
                                // its side, leaves the other cell blank, and repeats the value in
                                // Lot.
                                if (accountVO.side.equals("B")) {
                                    totalBuyingCell    += ((accountVO.totalAmount/accountVO.contractSize));
                                    tableModel.setCell(Formatter.formatLot((accountVO.totalAmount/accountVO.contractSize)), rowIndex, columnBoughtLot);
                                    tableModel.setCell("", rowIndex, columnSoldLot);
                                } else {
                                    totalSellingCell    += ((accountVO.totalAmount/accountVO.contractSize));
                                    tableModel.setCell("", rowIndex, columnBoughtLot);
                                    tableModel.setCell(Formatter.formatLot((accountVO.totalAmount/accountVO.contractSize)), rowIndex, columnSoldLot);
                                }
                                tableModel.setCell(Formatter.formatLot(((accountVO.totalAmount)/accountVO.contractSize)), rowIndex, columnLot);
                            }

                            double netLot = (accountVO.boughtAmount - accountVO.soldAmount);

                            if (isBuy) {
                                if (netLotMode) {
                                    // The net average is |netPriceAmount / netLot|, e.g. bought
                                    // 100000 at 1.20 and sold 40000 at 1.21 gives (120000 - 48400)
                                    // / 60000 = 1.19333. A flat position shows "---" and so avoids
                                    // dividing by zero.
                                    if (netLot != 0 ) {
                                        tableModel.setCell(Formatter.formatDecimal(java.lang.Math.abs(accountVO.netPriceAmount / netLot), accountVO.decimals, accountVO.decimals), rowIndex, columnAvgPrice);
                                    } else {
                                        tableModel.setCell("---", rowIndex, columnAvgPrice);
                                    }
                                }
                            } else {
                                if (netLotMode) {
                                    if (netLot != 0 ) {
                                        tableModel.setCell(Formatter.formatDecimal(java.lang.Math.abs(accountVO.netPriceAmount / netLot), accountVO.decimals, accountVO.decimals), rowIndex, columnAvgPrice);
                                    } else {
                                        tableModel.setCell("---", rowIndex, columnAvgPrice);
                                    }
                                } else {
                                    // normal client
                                    tableModel.setCell(Formatter.formatDecimal(accountVO.netPriceAmount / java.lang.Math.abs(accountVO.totalAmount), accountVO.decimals, accountVO.decimals), rowIndex, columnAvgPrice);
                                }
                                tableModel.setCell(Formatter.formatDecimal(accountVO.netPriceAmount / java.lang.Math.abs(accountVO.totalAmount), accountVO.decimals, accountVO.decimals), rowIndex, columnOpenPrice);
                                if (netLotMode) {
                                    // broker
                                    if (accountVO.buyRevalueRate > 0) {
                                        tableModel.setCell(Formatter.formatDecimal(accountVO.buyRevalueRate, accountVO.decimals, accountVO.decimals), rowIndex, columnBuyRevalueRate);
                                    } else {
                                        tableModel.setCell("---", rowIndex, columnBuyRevalueRate);
                                    }
                                    if (accountVO.sellRevalueRate > 0) {
                                        tableModel.setCell(Formatter.formatDecimal(accountVO.sellRevalueRate, accountVO.decimals, accountVO.decimals), rowIndex, columnSellRevalueRate);
                                    } else {
                                        tableModel.setCell("---", rowIndex, columnSellRevalueRate);
                                    }
                                } else {
                                    // normal client
                                    tableModel.setCell(Formatter.formatDecimal(accountVO.revalueRate, accountVO.decimals, accountVO.decimals), rowIndex, columnSummaryRevalueRate);
                                }
                            }
                            // P/L cells always use two decimals, whatever the contract's decimals
                            // value.
                            tableModel.setCell(Formatter.formatDecimal(accountVO.grossProfitLoss + accountVO.floatingInterest, 2, 2), rowIndex, columnNetProfitLoss);
                            tableModel.setCell(Formatter.formatDecimal(accountVO.grossProfitLoss, 2, 2), rowIndex, columnGrossProfitLoss);
                            tableModel.setCell(Formatter.formatDecimal(accountVO.floatingInterest, 2, 2), rowIndex, columnFloatingInterest);
                            tableModel.setCell(Formatter.formatNumber(accountVO.totalAmount), rowIndex, columnAmount);

                            // broker
                            if (netLotMode) {
                                // Running sums for the total row: the broker layout adds (bought -
                                // sold) / contractSize and bought + sold for every written row,
                                // and the client layout adds each row's full amount whatever its
                                // side.
                                totalNetLot += ((accountVO.boughtAmount - accountVO.soldAmount)/accountVO.contractSize);
                                totalAmount += (accountVO.boughtAmount + accountVO.soldAmount);
                            } else {
                                // client
                                totalNetLot      += ((accountVO.totalAmount)/accountVO.contractSize);
                                totalAmount      += (accountVO.totalAmount);
                            }
                            grossProfitLoss += ((accountVO.grossProfitLoss));
                            rowIndex        ++;
                            accountVO       = null;
                        }
                    }
                    orderIter = null;
                }
                // When no order passed the filter, the table is emptied.
                if (rowIndexesByKey.size() == 0) {
                    tableModel.setRowCount(0);
                }

                if (!showTotals) {
                    // total row for normal clients
                    tableModel.setRowCount(tableModel.getRowCount() + 1);
                    rowIndex = tableModel.getRowCount() - 1;
                    if (rowIndex == 0) {
                        tableModel.reloadTable();
                    }

                    tableModel.setCell(Formatter.formatLot(totalNetLot),       rowIndex, columnLot);
                    tableModel.setCell(Formatter.formatLot(totalBuyingCell),   rowIndex, columnBoughtLot);
                    tableModel.setCell(Formatter.formatLot(totalSellingCell),  rowIndex, columnSoldLot);
                    tableModel.setCell(Formatter.formatDecimal(grossProfitLoss, 2, 2), rowIndex, columnGrossProfitLoss);
                    tableModel.setCell(Formatter.formatDecimal(totalAmount, 2, 2),rowIndex, columnAmount);
                }

                // A full reload and detail refresh happen only when the row count changed or a new
                // group key appeared; otherwise cells are updated in place and only the repaint
                // below runs.
                if (tableModel.getRowCount() != prevRowCount || updateCount > 0) {
                    tableModel.reloadTable();
                    super.refreshDetail();
                }
            }
            accountVO = null;
            accounts.clear();

            rowIndexes= null;
            key       = null;
            prevKeys.clear();
        } catch (Exception e) {
            // On any exception the error is logged and printed, rows2 and the key map are dropped
            // through clear, and a message is shown; the method still returns true.
            ErrorLog.log(1, 4, e);
            Formatter.printError(e);
            clear(false);
            showMessage();
        }

        table.repaint();
        return true;
    }

    @Override
    public void clearRows() {
        // Delegates to clear(true), which also drops rows2.
        clear(true);
    }

    /**
     * Drops the key map and rows2, so refreshRows returns false until the next updateOrders, which
     * will then treat its orders as the first set and start from an empty table.
     */
    public void clear(boolean clearData) {
        rowIndexesByKey.clear();
        rows2     = null;
        super.clearRows();
    }

    /**
     * Fills symbol, side and price from the selected row, enables or hides the popup items to
     * match, and then shows the popup at the given point.
     */
    public void showPopup(Component component, int xOffset, int yOffset) {
        int     selectedRow  = -1;
        boolean isBuying     = true;
        boolean isEnabled    = true;

        // The fields are reset on every call, so a stale row from an earlier popup never reaches
        // an order action.
        this.symbol        = null;
        this.side          = null;
        this.price       = 0d;

        selectedRow    = super.table.getSelectedRow();
        // Nothing is read when no row is selected or mainWindow reports busy; every order item
        // then ends up disabled.
        if (selectedRow >= 0 && selectedRow < this.tableModel.getRowCount() && !this.mainWindow.isBusy()) {
            this.symbol      = (String)this.tableModel.getValueAt(selectedRow, 1);
            // Broker rows carry no side here, so Liquidate All and all order items stay disabled
            // in the broker layout.
            if (this.netLotMode) {
                this.side       = null;
            } else {
                this.side       = (String)this.tableModel.getValueAt(selectedRow, 2);
            }
            // The price comes from the Amount column (index 16), made positive and parsed with 0
            // as the default. A result of 0 disables the order items below.
            this.price    = Math.abs(Formatter.parseDouble((String)this.tableModel.getValueAt(selectedRow, 16), 0d));
            if (this.symbol != null && this.side != null) {
                // offer the opposite side of the open position
                if (this.side.equals("B")) {
                    isBuying   = false;
                    this.side     = "S";
                } else {
                    isBuying   = true;
                    this.side     = "B";
                }
                this.liquidateAllItem.setEnabled(true);
            } else {
                this.liquidateAllItem.setEnabled(false);
            }
        } else {
            this.liquidateAllItem.setEnabled(false);
        }
        // All three of symbol, side and a non-zero price are needed before any order item is
        // enabled.
        if (this.symbol == null || this.side == null || this.price == 0) {
            isEnabled  = false;
        }
        this.buyLimitOrderItem.setEnabled(isEnabled);
        this.sellLimitOrderItem.setEnabled(isEnabled);
        this.buyStopOrderItem.setEnabled(isEnabled);
        this.sellStopOrderItem.setEnabled(isEnabled);
        this.marketBuyItem.setEnabled(isEnabled);
        this.marketSellItem.setEnabled(isEnabled);

        this.buyLimitOrderItem.setVisible(isBuying);
        this.sellLimitOrderItem.setVisible(!isBuying);
        this.buyStopOrderItem.setVisible(isBuying);
        this.sellStopOrderItem.setVisible(!isBuying);

        // The market items stay visible in every case; only their enabled state changes.
        this.marketBuyItem.setVisible(true);
        this.marketSellItem.setVisible(true);

        super.popupMenu.show(component, xOffset, yOffset);
    }

    /**
     * Prints the table scaled to page width, with no header and a footer carrying the page number,
     * e.g. "- 1 -". It shows no print dialog and does not run interactively. A false result from
     * print shows an error dialog, while a PrinterException only writes to standard error.
     */
    public void applyHeaderFont() {
        MessageFormat headerFormat  = null;
        MessageFormat footerFormat  = new MessageFormat("- {0} -");
        try {
            // Print the table
            boolean complete = super.table.print(JTable.PrintMode.FIT_WIDTH,
                                           headerFormat, footerFormat,
                                           false, null, false);
            if (!complete) {
                JOptionPane.showMessageDialog(this,
                                              "Print Failure",
                                              Messages.getString("101"),
                                              JOptionPane.ERROR_MESSAGE);
            }
        } catch (PrinterException e) {
            // Notify the user if printing fails
            System.err.println("Error printing: "+e.getMessage());
        } finally {
            headerFormat  = null;
            footerFormat  = null;
        }
    }
}
