/*
 * Shows open trading positions in a sortable table with a totals row, and lets the user place,
 * liquidate, edit, execute and cancel orders against the selected position. A TableListener
 * callback hands in a Vector of OrderState objects. refreshTable writes their fields into the
 * table model: it either rebuilds every row, or updates existing rows and appends rows for the
 * indexes given, then writes sums into the last row. Each row's Index column points back into that
 * Vector, and loadSelectedOrder uses it to fill the order* fields that the popup menu, left clicks
 * and menu actions then read. Account and contract filters, set from menu items, selectContract
 * and onSetUpdate, decide which positions get rows.
 */
package com.briveren.fxtrader.common.ui;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.util.Instrument;
import com.briveren.fxtrader.common.util.Log;
import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.OrderState;
import com.briveren.fxtrader.common.util.SetListener;
import com.briveren.fxtrader.common.util.TableListener;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Registers itself as action listener for its menu items and as mouse listener on the table, the
 * scroll pane and the frame. The TableListener and SetListener callbacks feed it positions and the
 * selected account set.
 */
public class OpenPositionFrame extends TradeTableFrame implements ActionListener, MouseListener,
                                                                  TableListener, SetListener
{
    /**
     * Owner frame, cast from the constructor's parent. It supplies order placement, user level,
     * account code and the channel that outgoing messages are sent through.
     */
    private TraderFrame mainFrame;
    /**
     * OrderState objects, looked up through the Index column (26). It is null until the first
     * onTableUpdate and again after clearPositions, and refreshTable does nothing while it is
     * null.
     */
    private Vector positions = null;

    /**
     * Account symbols from onSetUpdate. When View Selected is checked and this set is non-empty,
     * only positions whose symbol is in it get rows.
     */
    private HashSet selectedAccounts = null;
    /**
     * Quote currency that positions must match when View Selected Contract is checked; null means
     * no contract filter.
     */
    private String contractFilter = null;
    private String reservedText = null;

    /**
     * The order* fields below describe the position found by the last loadSelectedOrder call. The
     * account is the position's symbol, the symbol is its quote currency, and the side is the
     * reverse of its B/S value.
     */
    private String orderAccount = null;
    private String orderSymbol = null;
    private String orderSide = null;
    private int orderId = -1;
    private double orderPrice = 0;
    private String orderPriceText = null;
    /**
     * Limit and stop order numbers parsed from the position's note and receiver, or -1 when they
     * do not parse. A value above 0 hides the matching new-order menu item.
     */
    private int limitOrderId = -1;
    private int stopOrderId = -1;
    /**
     * Limit or stop order number chosen by the clicked column (15 or 16), and -1 for any other
     * column; Edit, Execute and Cancel act on it.
     */
    private int selectedOrderNo = -1;

    /**
     * Each pair or triple of check items below is tied into a ButtonGroup in
     * countResizableColumns, so only one item of each group is checked at a time.
     */
    private JCheckBoxMenuItem viewAllItem = new JCheckBoxMenuItem("View All", true);
    private JCheckBoxMenuItem viewSelectedItem = new JCheckBoxMenuItem("View Selected", false);

    private JCheckBoxMenuItem viewAllContractItem = new JCheckBoxMenuItem("View All Contract", true);
    private JCheckBoxMenuItem viewSelectedContractItem = new JCheckBoxMenuItem("View Selected Contract", false);

    private JCheckBoxMenuItem viewAllAccountTypeItem = new JCheckBoxMenuItem("View All Account Type", true);
    private JCheckBoxMenuItem viewNormalClientItem = new JCheckBoxMenuItem("View Normal Client", false);
    private JCheckBoxMenuItem viewCounterPartiesItem = new JCheckBoxMenuItem("View Counter Parties", false);

    private JPopupMenu.Separator firstSeparator = new JPopupMenu.Separator();
    private JPopupMenu.Separator secondSeparator = new JPopupMenu.Separator();
    private JPopupMenu.Separator thirdSeparator = new JPopupMenu.Separator();

    private JMenuItem buyLimitItem = new JMenuItem("Buy Limit Order");
    private JMenuItem sellLimitItem = new JMenuItem("Sell Limit Order");
    private JMenuItem buyStopItem = new JMenuItem("Buy Stop Order");
    private JMenuItem sellStopItem = new JMenuItem("Sell Stop Order");
    private JMenuItem marketBuyItem = new JMenuItem("Market Buy");
    private JMenuItem marketSellItem = new JMenuItem("Market Sell");
    private JMenuItem liquidateItem = new JMenuItem("Liquidate");

    private JMenuItem printItem5 = new JMenuItem("Print");

    private JMenuItem editItem = new JMenuItem("Edit Order");
    private JMenuItem executeItem = new JMenuItem("Execute Order");
    private JMenuItem cancelItem = new JMenuItem("Cancel Order");

    /**
     * Passed to column 0's Instrument at construction, and used by setCompact(true) as the width
     * of that column.
     */
    private static int defaultColumnWidth = 95;
    private static int defaultHeight = 95;

    public OpenPositionFrame(JFrame parent, String title,
                      boolean resizable,
                      boolean closable,
                      boolean maximizable,
                      boolean iconifiable,
                      ImageIcon frameIcon,
                      boolean autoSize)
    {
        super(300, 100, 650, 250, title, resizable,
               closable, maximizable, iconifiable,
               frameIcon, true);
        // The parent must be a TraderFrame; any other JFrame fails here with a ClassCastException.
        mainFrame = (TraderFrame) parent;
        this.autoSize = autoSize;
        setTableName("OpenPosition");
        int waccount = 0;
        int wbase = 0;
        int wsettleCurr = 0;
        int wref = 60;
        int wopen = 85;
        int wcontract = 70;
        int wbaseCurr = 0;
        int wbs = 50;
        int wlot = 80;
        int wbought = 80;
        int wsold = 80;
        int wrevalue = 80;
        int wamount = 90;
        int woprice = 0;
        int wothersLot = 0;
        int wmyLot = 0;
        int wvalue = 0;
        int wconv = 0;
        int wgross = 0;
        int winterest = 0;
        int weps = 0;
        int wchange = 0;
        int limitOrder = 50;
        int stopOrder = 50;
        int wqty = 0;
        int wtime = 150;
        int wnotes = 0;
        int wregFee = 0;
        int wvol = 0;
        // setSize is needed because Vector.setElementAt only replaces existing slots and throws
        // for an index at or past the size; all 28 slots are filled below.
        Vector vecColumns = new Vector(28);
        vecColumns.setSize(28);
        // Column positions set here are used as literal indexes elsewhere: refreshTable writes by
        // number, mousePressed reacts to columns 14 to 16, and column 26 holds each row's index
        // into positions.
        vecColumns.setElementAt(new Instrument("Acc", defaultColumnWidth, 0, JLabel.LEFT, -1), 0);
        vecColumns.setElementAt(new Instrument("AE", waccount, 0, JLabel.LEFT, -1), 1);
        vecColumns.setElementAt(new Instrument("SettleCurr", wsettleCurr, 0, JLabel.CENTER, -1), 2);
        vecColumns.setElementAt(new Instrument("Ref", wref, 0, JLabel.LEFT, -1), 3);
        vecColumns.setElementAt(new Instrument("OpenDate", wopen, 0, JLabel.CENTER, -1), 4);
        vecColumns.setElementAt(new Instrument("Contract", wcontract, 7, JLabel.LEFT, -1), 5);
        vecColumns.setElementAt(new Instrument("BaseCurr", wbaseCurr, 7, JLabel.LEFT, -1), 6);
        vecColumns.setElementAt(new Instrument("B/S", wbs, 1, JLabel.CENTER, -1), 7);
        vecColumns.setElementAt(new Instrument("Lot", wlot, 0, JLabel.RIGHT, -1), 8);
        vecColumns.setElementAt(new Instrument("Bought Lot", wmyLot, 0, JLabel.RIGHT, -1), 9);
        vecColumns.setElementAt(new Instrument("Sold Lot", wothersLot, 0, JLabel.RIGHT, -1), 10);
        vecColumns.setElementAt(new Instrument("OpenPrice", woprice, 0, JLabel.RIGHT, -1), 11);
        vecColumns.setElementAt(new Instrument("Bought", wbought, 0, JLabel.RIGHT, -1), 12);
        vecColumns.setElementAt(new Instrument("Sold", wsold, 0, JLabel.RIGHT, -1), 13);
        vecColumns.setElementAt(new Instrument("Revalue Rate", wrevalue, 0, JLabel.RIGHT, -1), 14);
        vecColumns.setElementAt(new Instrument("Limit Order", limitOrder, 6, JLabel.CENTER, -1), 15);
        vecColumns.setElementAt(new Instrument("Stop Order", stopOrder, 6, JLabel.CENTER, -1), 16);
        vecColumns.setElementAt(new Instrument("Conv Rate", wvol, 0, JLabel.RIGHT, -1), 17);
        vecColumns.setElementAt(new Instrument("Net P/L", wvalue, 2, JLabel.RIGHT, 0), 18);
        vecColumns.setElementAt(new Instrument("Gross P/L", 90, 2, JLabel.RIGHT, 0), 19);
        vecColumns.setElementAt(new Instrument("Amount", wamount, 0, JLabel.RIGHT, 2), 20);
        vecColumns.setElementAt(new Instrument("FloatingInterest", winterest, 0, JLabel.RIGHT, 0), 21);
        vecColumns.setElementAt(new Instrument("Commission", 80, 0, JLabel.RIGHT, 0), 22);
        vecColumns.setElementAt(new Instrument("Reg Fee", wregFee, 0, JLabel.RIGHT, 0), 23);
        vecColumns.setElementAt(new Instrument("Value Date", wconv, 0, JLabel.CENTER, -1), 24);
        vecColumns.setElementAt(new Instrument("Time", wtime, 0, JLabel.LEFT, -1), 25);
        // The Index column is later read back as a string through NumberUtil.parseInt, so
        // refreshTable always stores it with String.valueOf.
        vecColumns.setElementAt(new Instrument("Index", 0, 0, JLabel.LEFT, -1), 26);
        vecColumns.setElementAt(new Instrument("fColor", 0, 0, JLabel.LEFT, -1), 27);
        setColumns(vecColumns, true);
        this.setColumnFormat(14, 3);
        super.setColumnFormat(15, 3);
        super.setColumnFormat(16, 3);
        toggleButton.setVisible(false);
        super.setDateControlsShown(false, false);
        groupedView = true;
        // Must come after the mainFrame assignment, because it checks debug mode and registers
        // menu items with the main frame.
        countResizableColumns();
        // Listening on the scroll pane and on the frame lets a right click outside the rows still
        // open the popup; those events leave row and column at -1 in mousePressed.
        scrollPane.addMouseListener(this);
        dataTable.addMouseListener(this);
        this.addMouseListener(this);
        resizeRows();
        this.setVisible(false);
        // The initial sort is on column 3, the Ref column.
        super.setSortColumn(3, false);

    }

    /**
     * Keeps the plain title so that updateTitle can rebuild the shown title from it each time a
     * filter changes.
     */
    @Override
    public void setTitle(String title)
    {
        this.title = title;
        updateTitle();
    }

    /**
     * Appends a suffix for each active selection filter. For example, the title "Positions" with
     * both filters on becomes "Positions  (View Selected)  (View Selected Contract)".
     */
    public void updateTitle()
    {
        String subTitle = title;
        if(viewSelectedItem.getState())
            subTitle += "  (" + viewSelectedItem.getText() + ")";
        if(viewSelectedContractItem.getState())
            subTitle += "  (" + viewSelectedContractItem.getText() + ")";
        super.setTitle(subTitle);
    }

    /**
     * Compact mode shows column 0 at defaultColumnWidth; otherwise that column is set to width 0.
     */
    public void setCompact(boolean compact)
    {
        if(compact)
            this.setColumnWidth(0, defaultColumnWidth);
        else
            this.setColumnWidth(0, 0);
    }

    /**
     * Builds the popup menu and wires up the menu items. It ties the view items into exclusive
     * groups, lays out the popup with separators, registers each item with the main frame under a
     * key string, and makes this frame the action listener.
     */
    private void countResizableColumns()
    {
        ButtonGroup viewGroup = new ButtonGroup();
        viewGroup.add(viewAllItem);
        viewGroup.add(viewSelectedItem);

        ButtonGroup contractGroup = new ButtonGroup();
        contractGroup.add(viewAllContractItem);
        contractGroup.add(viewSelectedContractItem);

        ButtonGroup accountTypeGroup = new ButtonGroup();
        accountTypeGroup.add(viewAllAccountTypeItem);
        accountTypeGroup.add(viewNormalClientItem);
        accountTypeGroup.add(viewCounterPartiesItem);

        popupMenu.add(viewAllItem);
        popupMenu.add(viewSelectedItem);
        popupMenu.addSeparator();
        popupMenu.add(viewAllContractItem);
        popupMenu.add(viewSelectedContractItem);
        popupMenu.addSeparator();
        popupMenu.add(liquidateItem);
        popupMenu.addSeparator();
        popupMenu.add(marketBuyItem);
        popupMenu.add(marketSellItem);
        popupMenu.add(buyLimitItem);
        popupMenu.add(sellLimitItem);
        popupMenu.add(buyStopItem);
        popupMenu.add(sellStopItem);
        popupMenu.add(editItem);
        popupMenu.add(executeItem);
        popupMenu.add(cancelItem);
        popupMenu.addSeparator();
        popupMenu.add(printItem5);
        // Detach and Attach appear in the popup only outside debug mode, though they are
        // registered with the main frame in both modes.
        if(!mainFrame.isDebugMode())
        {
            popupMenu.addSeparator();
            popupMenu.add(detachItem);
            popupMenu.add(attachItem);
        }

        mainFrame.addMenuItem(viewAllItem, "ViewAllPositions");
        mainFrame.addMenuItem(viewSelectedItem, "ViewSelectedPositions");
        mainFrame.addMenuItem(viewAllContractItem, "ViewAllContract");
        mainFrame.addMenuItem(viewSelectedContractItem, "ViewSelectedContract");
        mainFrame.addMenuItem(liquidateItem, "Liquidate");
        mainFrame.addMenuItem(marketBuyItem, "BuyDeal");
        mainFrame.addMenuItem(marketSellItem, "SellDeal");
        mainFrame.addMenuItem(buyLimitItem, "BuyLimitLiqOrder");
        mainFrame.addMenuItem(sellLimitItem, "SellLimitLiqOrder");
        mainFrame.addMenuItem(buyStopItem, "BuyStopLiqOrder");
        mainFrame.addMenuItem(sellStopItem, "SellStopLiqOrder");
        mainFrame.addMenuItem(editItem, "EditOrder");
        mainFrame.addMenuItem(executeItem, "ExecuteOrder");
        mainFrame.addMenuItem(cancelItem, "CancelOrder");

        mainFrame.addMenuItem(printItem5, "Print");
        printItem5.addActionListener(this);
        mainFrame.addMenuItem(detachItem, "Detach");
        mainFrame.addMenuItem(attachItem, "Attach");
        // Print and the items below route to actionPerformed here; detachItem and attachItem get
        // no listener from this method.
        viewAllItem.addActionListener(this);
        viewSelectedItem.addActionListener(this);
        viewAllContractItem.addActionListener(this);
        viewSelectedContractItem.addActionListener(this);
        buyLimitItem.addActionListener(this);
        sellLimitItem.addActionListener(this);
        buyStopItem.addActionListener(this);
        sellStopItem.addActionListener(this);
        marketBuyItem.addActionListener(this);
        marketSellItem.addActionListener(this);
        editItem.addActionListener(this);
        executeItem.addActionListener(this);
        cancelItem.addActionListener(this);
        liquidateItem.addActionListener(this);
    }

    /**
     * Dispatches on the event source. Filter items rebuild the table, order items forward the
     * order* fields that showPopup loaded to the main frame, and Cancel sends a cancel message
     * after confirmation. Order items therefore depend on showPopup having run loadSelectedOrder
     * for the current row first.
     */
    public void actionPerformed(ActionEvent event)
    {
        // The account filter is applied inside refreshTable from viewAllItem's state, so a full
        // rebuild with category 1 is all that is needed.
        if(event.getSource() == viewAllItem || event.getSource() == viewSelectedItem)
        {
            refreshTable(true, 1, null);
            updateTitle();
        }
        else if(event.getSource() == viewAllContractItem)
        {
            contractFilter = null;
            refreshTable(true, 1, null);
            updateTitle();
        }
        else if(event.getSource() == viewSelectedContractItem)
        {
            // Takes the contract from the selected row's position. If no valid row is selected,
            // contractFilter keeps whatever value it had before.
            int row = dataTable.getSelectedRow();
            if(row >= 0 && row < tableModel.getRowCount())
            {
                int idx = NumberUtil.parseInt((String) tableModel.getValueAt(row, 26), -1);
                if(idx >= 0 && idx < positions.size())
                {
                    OrderState position = (OrderState) positions.elementAt(idx);
                    if(position != null)
                    {
                        contractFilter = position.quoteCurrency;
                    }
                }
            }
            // With no filter at all, View All Contract is checked again so the menu matches the
            // unfiltered table. setSelected fires no action event, so this does not call this
            // method again.
            if(contractFilter != null)
            {
                refreshTable(true, 1, null);
            }
            else
                viewAllContractItem.setSelected(true);
            updateTitle();
        }
        else if(event.getSource() == buyLimitItem || event.getSource() == sellLimitItem)
        {
            // Buy and sell items both pass orderSide, the side that closes the position, and
            // showPopup shows only the item matching that side. The boolean selects a limit order
            // (true) or a stop order (false).
            mainFrame.placeOrder(orderAccount, orderSymbol, orderSide, orderPrice, orderId, true, 0);
        }
        else if(event.getSource() == buyStopItem || event.getSource() == sellStopItem)
        {
            mainFrame.placeOrder(orderAccount, orderSymbol, orderSide, orderPrice, orderId, false, 0);
        }
        else if(event.getSource() == marketBuyItem)
        {
            // Market deals use a fixed side and pass -1 instead of the position reference, with no
            // price text.
            mainFrame.placeOrderByType(orderAccount, orderSymbol, "B", orderPrice, -1, null, 0);
        }
        else if(event.getSource() == marketSellItem)
        {
            mainFrame.placeOrderByType(orderAccount, orderSymbol, "S", orderPrice, -1, null, 0);
        }
        else if(event.getSource() == liquidateItem)
        {
            // Liquidate passes the position reference and its volume text, the same call that a
            // left click on column 14 makes.
            mainFrame.placeOrderByType(orderAccount, orderSymbol, orderSide, orderPrice, orderId, orderPriceText, 0);
        }
        else if(event.getSource() == printItem5)
        {
            this.printTable();
        }
        else if(event.getSource() == editItem)
        {
            // Edit and Execute both hand the chosen order number to the main frame and differ only
            // in the flag.
            mainFrame.setTabVisible(selectedOrderNo, true);
        }
        else if(event.getSource() == executeItem)
        {
            mainFrame.setTabVisible(selectedOrderNo, false);
        }
        else if(event.getSource() == cancelItem)
        {
            // Only a limit or stop order number above 0 can be cancelled; it is chosen by
            // right-clicking column 15 or 16.
            if(selectedOrderNo > 0)
            {
                String clientId = orderAccount;
                String orderNo = String.valueOf(selectedOrderNo);
                // The order is only sent when the user answers Yes; No or closing the dialog
                // leaves it untouched.
                if(JOptionPane.showConfirmDialog(this, MessageResolver.getLocalizedMessage("619")
                    + " " + orderNo + "?", MessageResolver.getLocalizedMessage("108"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                {
                    // The cancel request is a flat key-value message. The order number and account
                    // come from the selected row, and the rest comes from the main frame's session
                    // fields.
                    KeyValueMessage msg = new KeyValueMessage(2, 11);
                    msg.addField("type", "1");
                    msg.addField("reply", "accept");
                    msg.addField("comment", "");
                    msg.addField("otype", "0");
                    msg.addField("order", "cancel");
                    msg.addField("gc", mainFrame.clientId);
                    msg.addField("ac", clientId);
                    msg.addField("orderno", orderNo);
                    msg.addField("override", "1");
                    msg.addField("orid", mainFrame.accountCode);
                    msg.addField("orpwd", mainFrame.currency);
                    // Profile type "1" sends direct=y with autodeal 0; every other profile sends
                    // direct=n with autodeal 1.
                    if(mainFrame.getProfileType().equals("1"))
                    {
                        msg.addField("direct", "y");
                        msg.addField("autodeal", "0");
                    }
                    else
                    {
                        msg.addField("direct", "n");
                        msg.addField("autodeal", "1");
                    }
                    msg.addField("role", mainFrame.profileType);
                    msg.addField("ocoref", "-1");
                    msg.addField("liqmethod", "-1");
                    msg.addField("liqref", "");
                    msg.addField("liqrate", "");
                    mainFrame.send(msg.serialize());
                    msg = null;
                }
                orderNo = null;
                clientId = null;
            }
        }
        // Every event, including the ones handled above, is also passed to the TradeTableFrame
        // handler.
        super.actionPerformed(event);
    }

    /**
     * Click, enter, exit and release are ignored; only mousePressed reacts to the mouse.
     */
    public void mouseClicked(MouseEvent me)
    {
    }

    public void mouseEntered(MouseEvent me)
    {
    }

    public void mouseExited(MouseEvent me)
    {
    }

    /**
     * Selects the row under the pointer. A single left click on the rate or order columns trades
     * directly, and a single right click opens the popup.
     */
    public void mousePressed(MouseEvent event)
    {
        int column = -1;
        int row = -1;
        if(event.getSource() == dataTable)
        {
            row = dataTable.rowAtPoint(event.getPoint());
            column = dataTable.columnAtPoint(event.getPoint());
            // Selecting on press makes the popup and loadSelectedOrder act on the row under the
            // pointer rather than on the previous selection.
            if(row >=0 && row < tableModel.getRowCount() && column >=0 && column < tableModel.getColumnCount())
                dataTable.setRowSelectionInterval(row, row);
        }
        if(event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 1)
        {
            if(column >= 0 && row >= 0)
            {
                // Column 14 is Revalue Rate, 15 Limit Order and 16 Stop Order; clicks on other
                // columns only select the row.
                if(column == 14 || column == 15 || column == 16)
                {
                    loadSelectedOrder(row, column);
                    // This is the same validity test as in showPopup: a position was found and its
                    // price is not zero.
                    if(orderAccount != null && orderSymbol != null && orderSide != null && orderId != -1 && orderPrice != 0)
                    {
                        if(column == 14)
                        {
                            // A click on the rate liquidates the position, like the Liquidate menu
                            // item.
                            mainFrame.placeOrderByType(orderAccount, orderSymbol, orderSide, orderPrice, orderId, orderPriceText, 0);
                        }
                        else if(column == 15 && limitOrderId == -1)
                        {
                            // A new limit or stop order is placed only when the position has none
                            // of that kind. Clicking an existing order does nothing here; it is
                            // edited through the popup instead.
                            mainFrame.placeOrder(orderAccount, orderSymbol, orderSide, orderPrice, orderId, true, 0);
                        }
                        else if(column == 16 && stopOrderId == -1)
                        {
                            mainFrame.placeOrder(orderAccount, orderSymbol, orderSide, orderPrice, orderId, false, 0);
                        }
                    }
                }
            }
        }
        else if(event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 2)
        {
        }
        else if(event.getButton() == MouseEvent.BUTTON3 && event.getClickCount() == 1)
        {
            // column is -1 when the press came from the scroll pane or the frame, which makes
            // loadSelectedOrder set selectedOrderNo to -1.
            this.showPopup((Component) dataTable, event.getX(), event.getY(), column);
        }
    }

    public void mouseReleased(MouseEvent me)
    {
    }

    /**
     * Replaces the selected account set with the new one.
     */
    public void onSetUpdate(HashSet accounts)
    {
        if(selectedAccounts != null)
        {
            selectedAccounts = null;
        }
        selectedAccounts = accounts;
        // The set only affects rows while View Selected is active, so the table is rebuilt only
        // then.
        if(!viewAllItem.getState())
            refreshTable(true, 1, null);
    }

    /**
     * Narrows the view to one contract and picks the account view from viewSelection. An empty or
     * null contract changes nothing, but the frame is still brought to the front.
     */
    public void selectContract(String quoteCurrency, boolean viewSelection)
    {
        if(quoteCurrency != null && quoteCurrency.length() > 0)
        {
            this.contractFilter = quoteCurrency;
            // setSelected fires no action event, and the ButtonGroup unchecks the partner item, so
            // the refresh and the title update are called directly.
            viewSelectedContractItem.setSelected(true);
            if(viewSelection)
                viewSelectedItem.setSelected(true);
            else
                viewAllItem.setSelected(true);
            refreshTable(true, 1, null);
            updateTitle();
        }
        this.bringToFront();
    }

    // implements TableListener
    public void onTableUpdate(Vector objects, Vector selectedAccounts, int category)
    {
        // The first batch after positions was null rebuilds every row. Later batches update
        // existing rows and append only the indexes listed in the second argument: a Vector of
        // Integer indexes into objects, separate from the selectedAccounts field.
        boolean fullRefresh = false;
        if(positions != null)
        {
            positions = null;
        }
        else
            fullRefresh = true;
        positions = objects;
        this.setRetrieving(true, true);
        refreshTable(fullRefresh, category, selectedAccounts);
    }

    /**
     * Returns false only when there are no positions; otherwise it returns true, even when an
     * exception cleared the table. Category 1 rewrites every position field. Category 2 rewrites
     * only label, rate, rate text and the P/L columns. Category 3 rewrites only the limit and stop
     * order columns, and adds no rows and no totals row.
     */
    public boolean refreshTable(boolean fullRefresh, int category, Vector accountsToRefresh)
    {
        if(positions == null)
            return false;
        boolean extraRow = false;
        double totalLot = 0;
        double myLot = 0;
        double othersLot = 0;
        double grossOpen = 0;
        double grossHigh = 0;
        double grossLow = 0;
        double grossClose = 0;
        String labelStatusText = null;
        boolean refreshIndexes = false;
        // optionalColumns stays 0, so the rate in column 14 is formatted with exactly
        // posObj.digits decimals.
        int optionalColumns = 0;
        int rows = 0;
        int startRow = 0;
        int i = 0;

        // a partial refresh keeps the existing totals row at the end
        if(fullRefresh)
            tableModel.setRowCount(0);
        else
            startRow = 1;

        // Other code that synchronizes on tableModel waits until the whole rewrite, totals
        // included, has finished.
        try
        {
            synchronized(tableModel)
            {
                // first, update existing rows
                int updated = 0;
                Object cellIndex = null;
                int rowIndex = -1;
                int rowsInView = -1;
                int numberOfRows = -1;
                // Walks from the last data row upward, skipping the totals row on a partial
                // refresh, so removing a row does not shift rows not yet visited. On a full
                // refresh the model was just emptied, so this loop does not run.
                for(rows = tableModel.getRowCount() - 1 - startRow; rows >= 0; rows--)
                {
                    // Reads the Index column at view position rows, which gives the position this
                    // row was built from.
                    rowIndex = NumberUtil.parseInt((String) tableModel.getValueAtView(rows, 26), -1);
                    if(rowIndex >= 0 && rowIndex < positions.size())
                    {
                        OrderState posObj = (OrderState) positions.elementAt(rowIndex);
                        if(posObj != null)
                        {
                            // Sets the number of decimals used for volumes: posObj.digits, or
                            // errorCode when lots is 1 and errorCode is 0 or more. For example,
                            // digits 5 with lots 1 and errorCode 2 shows volumes with 2 decimals.
                            numberOfRows = posObj.digits;
                            if(posObj.lots == 1 && posObj.errorCode >= 0)
                                numberOfRows = posObj.errorCode;
                            if(category == 1)
                            {
                                tableModel.setDataValueAt(posObj.account, rows, 4);
                                // The lot value is price divided by spread, for example 250000 /
                                // 100000 = 2.5. It is formatted as a rate when lots is 1 and as a
                                // price otherwise, and the same quotient feeds the lot totals.
                                String priceValue = null;
                                if(posObj.lots == 1)
                                    priceValue = NumberUtil.formatRate(posObj.price / posObj.spread);
                                else
                                    priceValue = NumberUtil.formatPrice(posObj.price / posObj.spread);
                                tableModel.setDataValueAt(posObj.quoteCurrency, rows, 5);
                                tableModel.setDataValueAt(posObj.label, rows, 6);
                                tableModel.setDataValueAt(posObj.status, rows, 7);
                                tableModel.setDataValueAt(priceValue, rows, 8);
                                tableModel.setDataValueAt(NumberUtil.formatNumber(posObj.volume, numberOfRows, numberOfRows), rows, 11);
                                // Buys fill Bought Lot (9) and Bought (12), and any other side
                                // fills Sold Lot (10) and Sold (13). The other side's columns are
                                // blanked so a side change leaves no stale values, and myLot and
                                // othersLot sum each side.
                                if(posObj.status.equals("B"))
                                {
                                    tableModel.setDataValueAt(priceValue, rows, 9);
                                    tableModel.setDataValueAt("", rows, 10);
                                    tableModel.setDataValueAt(NumberUtil.formatNumber(posObj.volume, numberOfRows, numberOfRows), rows, 12);
                                    tableModel.setDataValueAt("", rows, 13);
                                    myLot += (posObj.price / posObj.spread);
                                }
                                else
                                {
                                    tableModel.setDataValueAt("", rows, 9);
                                    tableModel.setDataValueAt(priceValue, rows, 10);
                                    tableModel.setDataValueAt("", rows, 12);
                                    tableModel.setDataValueAt(NumberUtil.formatNumber(posObj.volume, numberOfRows, numberOfRows), rows, 13);
                                    othersLot += (posObj.price / posObj.spread);
                                }
                                tableModel.setDataValueAt(NumberUtil.formatNumber(posObj.ask, posObj.digits + optionalColumns, posObj.digits + optionalColumns), rows, 14);
                                tableModel.setDataValueAt(posObj.rateText, rows, 17);
                                // Net P/L (18) is open plus high, which is the Gross P/L (19)
                                // value plus the FloatingInterest (21) value. For example, open
                                // 120.50 and high -3.25 show 117.25.
                                tableModel.setDataValueAt(NumberUtil.formatNumber(posObj.open + posObj.high, 2, 2), rows, 18);
                                tableModel.setDataValueAt(NumberUtil.formatNumber(posObj.open, 2, 2), rows, 19);
                                tableModel.setDataValueAt(NumberUtil.formatAmount(posObj.price), rows, 20);
                                tableModel.setDataValueAt(NumberUtil.formatNumber(posObj.high, 2, 2), rows, 21);
                                tableModel.setDataValueAt(NumberUtil.formatNumber(posObj.low, 2, 2), rows, 22);
                                tableModel.setDataValueAt(NumberUtil.formatNumber(posObj.close, 2, 2), rows, 23);
                                tableModel.setDataValueAt(posObj.date, rows, 24);
                                tableModel.setDataValueAt(posObj.time, rows, 25);
                                totalLot += (posObj.price / posObj.spread);
                                grossOpen += posObj.open;
                                grossHigh += posObj.high;
                                grossLow += posObj.low;
                                grossClose += posObj.close;
                            }
                            else if(category == 2)
                            {
                                // Category 2 accumulates only the P/L sums, so the lot sums stay
                                // at 0 on this path.
                                tableModel.setDataValueAt(posObj.label, rows, 6);
                                tableModel.setDataValueAt(NumberUtil.formatNumber(posObj.ask, posObj.digits + optionalColumns, posObj.digits + optionalColumns), rows, 14);
                                tableModel.setDataValueAt(posObj.rateText, rows, 17);
                                tableModel.setDataValueAt(NumberUtil.formatNumber(posObj.open + posObj.high, 2, 2), rows, 18);
                                tableModel.setDataValueAt(NumberUtil.formatNumber(posObj.open, 2, 2), rows, 19);
                                grossOpen += posObj.open;
                                grossHigh += posObj.high;
                                grossLow += posObj.low;
                                grossClose += posObj.close;
                            }
                            else if(category == 3)
                            {
                                // In level-two mode, rows of other accounts show --- in both order
                                // columns and skip the rest of the update.
                                if(mainFrame.isLevelTwo())
                                {
                                    if(!mainFrame.getAccountCode().equals(posObj.symbol))
                                    {
                                        tableModel.setDataValueAt("---", rows, 15);
                                        tableModel.setDataValueAt("---", rows, 16);
                                        continue;
                                    }
                                }
                                // A missing order text shows New in Limit Order, and a missing
                                // reference shows New in Stop Order. mousePressed only places a
                                // new order from these cells when the parsed order number is -1.
                                if(posObj.errorText != null)
                                    tableModel.setDataValueAt(posObj.errorText, rows, 15);
                                else
                                    tableModel.setDataValueAt("New", rows, 15);
                                if(posObj.reference != null)
                                    tableModel.setDataValueAt(posObj.reference, rows, 16);
                                else
                                    tableModel.setDataValueAt("New", rows, 16);
                            }
                        }
                        else
                        {
                            // A null entry means the position is gone, so its row is removed and
                            // the index is rebuilt afterwards.
                            tableModel.removeRow(rows);
                            refreshIndexes = true;
                        }
                    }
                }
                //
                // Then, append rows for new positions
                //
                int rowToAdd = 0;
                // Category 3 never appends rows. Otherwise a full refresh appends one row per
                // position, and a partial refresh appends one row per listed index.
                if(category != 3)
                {
                    if(fullRefresh)
                        rowToAdd = positions.size();
                    else if(accountsToRefresh != null && accountsToRefresh.size() > 0)
                        rowToAdd = accountsToRefresh.size();
                }
                if(rowToAdd > 0)
                {
                    updated = tableModel.getRowCount();
                    tableModel.setRowCount(updated + rowToAdd);
                    // On a partial refresh the first new row reuses the old totals slot (updated -
                    // 1). For example, with 4 positions plus totals and 2 new indexes, the count
                    // grows from 5 to 7, rows 4 and 5 are filled, the count is set to 7, and the
                    // totals go to row 6.
                    int index = updated - startRow;
                    boolean viewRefresh = true;
                    int seq = -1;
                    for(i = 0 ; i < rowToAdd; i++)
                    {
                        // A full refresh walks every position in order; a partial refresh takes
                        // the Integer indexes from accountsToRefresh.
                        if(fullRefresh)
                            seq = i;
                        else
                            seq = ((Integer) accountsToRefresh.elementAt(i)).intValue();
                        if(seq >= 0 && seq < positions.size())
                        {
                            OrderState posObj = (OrderState) positions.elementAt(seq);
                            if(posObj != null)
                            {
                                String priceValue = null;
                                // Filtered-out positions get no row and do not advance index, and
                                // the spare rows are trimmed after the loop. The account filter
                                // applies only when View Selected is checked and the set is
                                // non-empty. The contract filter applies only when View Selected
                                // Contract is checked and a contract is set.
                                if(!viewAllItem.getState() && (selectedAccounts != null && selectedAccounts.size() > 0)
                                 && !selectedAccounts.contains(posObj.symbol))
                                {
                                    viewRefresh = false;
                                    continue;
                                }
                                else if(!viewAllContractItem.getState() && (contractFilter != null && !contractFilter.equals(posObj.quoteCurrency)))
                                {
                                    viewRefresh = false;
                                    continue;
                                }
                                numberOfRows = posObj.digits;
                                if(posObj.lots == 1)
                                {
                                    if(posObj.errorCode >= 0)
                                        numberOfRows = posObj.errorCode;
                                    priceValue = NumberUtil.formatRate(posObj.price / posObj.spread);
                                }
                                else
                                    priceValue = NumberUtil.formatPrice(posObj.price / posObj.spread);
                                // Columns 0 to 3 are written only when the row is created; the
                                // update loop never rewrites them.
                                tableModel.setDataValueAt(posObj.symbol, index, 0);
                                tableModel.setDataValueAt(posObj.baseCurrency, index, 1);
                                tableModel.setDataValueAt(posObj.settleCurrency, index, 2);
                                tableModel.setDataValueAt(String.valueOf(posObj.type), index, 3);
                                tableModel.setDataValueAt(posObj.account, index, 4);
                                tableModel.setDataValueAt(posObj.quoteCurrency, index, 5);
                                tableModel.setDataValueAt(posObj.label, index, 6);
                                tableModel.setDataValueAt(posObj.status, index, 7);
                                tableModel.setDataValueAt(priceValue, index, 8);
                                tableModel.setDataValueAt(NumberUtil.formatNumber(posObj.volume, numberOfRows, numberOfRows), index, 11);
                                if(posObj.status.equals("B"))
                                {
                                    tableModel.setDataValueAt(priceValue, index, 9);
                                    tableModel.setDataValueAt("", index, 10);
                                    tableModel.setDataValueAt(NumberUtil.formatNumber(posObj.volume, numberOfRows, numberOfRows), index, 12);
                                    tableModel.setDataValueAt("", index, 13);
                                    myLot += (posObj.price / posObj.spread);
                                }
                                else
                                {
                                    tableModel.setDataValueAt("", index, 9);
                                    tableModel.setDataValueAt(priceValue, index, 10);
                                    tableModel.setDataValueAt("", index, 12);
                                    tableModel.setDataValueAt(NumberUtil.formatNumber(posObj.volume, numberOfRows, numberOfRows), index, 13);
                                    othersLot += (posObj.price / posObj.spread);
                                }
                                tableModel.setDataValueAt(NumberUtil.formatNumber(posObj.ask, posObj.digits + optionalColumns, posObj.digits + optionalColumns), index, 14);
                                tableModel.setDataValueAt(posObj.rateText, index, 17);
                                tableModel.setDataValueAt(NumberUtil.formatNumber(posObj.open + posObj.high, 2, 2), index, 18);
                                tableModel.setDataValueAt(NumberUtil.formatNumber(posObj.open, 2, 2), index, 19);
                                tableModel.setDataValueAt(NumberUtil.formatAmount(posObj.price), index, 20);
                                tableModel.setDataValueAt(NumberUtil.formatNumber(posObj.high, 2, 2), index, 21);
                                tableModel.setDataValueAt(NumberUtil.formatNumber(posObj.low, 2, 2), index, 22);
                                tableModel.setDataValueAt(NumberUtil.formatNumber(posObj.close, 2, 2), index, 23);
                                tableModel.setDataValueAt(posObj.date, index, 24);
                                // Uses the same order-column rule as the category 3 update, with
                                // --- for other accounts in level-two mode.
                                if(mainFrame.isLevelTwo())
                                {
                                    if(!mainFrame.getAccountCode().equals(posObj.symbol))
                                    {
                                        tableModel.setDataValueAt("---", index, 15);
                                        tableModel.setDataValueAt("---", index, 16);
                                    }
                                    else
                                    {
                                        if(posObj.errorText != null)
                                            tableModel.setDataValueAt(posObj.errorText, index, 15);
                                        else
                                            tableModel.setDataValueAt("New", index, 15);
                                        if(posObj.reference != null)
                                            tableModel.setDataValueAt(posObj.reference, index, 16);
                                        else
                                            tableModel.setDataValueAt("New", index, 16);
                                    }
                                }
                                else
                                {
                                    if(posObj.errorText != null)
                                        tableModel.setDataValueAt(posObj.errorText, index, 15);
                                    else
                                        tableModel.setDataValueAt("New", index, 15);
                                    if(posObj.reference != null)
                                        tableModel.setDataValueAt(posObj.reference, index, 16);
                                    else
                                        tableModel.setDataValueAt("New", index, 16);
                                }
                                tableModel.setDataValueAt(posObj.time, index, 25);
                                // Stores the position's index so later refreshes, clicks and the
                                // contract filter can find the OrderState for this row.
                                tableModel.setDataValueAt(String.valueOf(seq), index, 26);
                                totalLot += (posObj.price / posObj.spread);
                                grossOpen += posObj.open;
                                grossHigh += posObj.high;
                                grossLow += posObj.low;
                                grossClose += posObj.close;
                                ++index;
                            }
                        }
                    }
                    // Cuts off unused appended rows. With startRow 1, one row remains after the
                    // last position to hold the totals.
                    tableModel.setRowCount(index + startRow);
                    refreshIndexes = true;
                }
                //
                // Lastly, append a row for totals
                //
                if(category != 3)
                {
                    // A full refresh has no totals row yet, so one is added; a partial refresh
                    // reuses the trailing row left above.
                    if(fullRefresh)
                        tableModel.setRowCount(tableModel.getRowCount() + 1);
                    rows = tableModel.getRowCount() - 1;
                    // When the totals row is the only row, the row index is built here, since the
                    // rebuild below only runs for more than one row.
                    if(rows == 0)
                        tableModel.buildRowIndex();
                    // Category 2 does not sum lots, so its lot totals are not written and the
                    // values from the last category 1 refresh stay. The exception is when the
                    // totals row is the only row.
                    if(category != 2 || rows == 0)
                    {
                        tableModel.setDataValueAt(NumberUtil.formatPrice(totalLot), rows, 8);
                        tableModel.setDataValueAt(NumberUtil.formatPrice(myLot), rows, 9);
                        tableModel.setDataValueAt(NumberUtil.formatPrice(othersLot), rows, 10);
                    }
                    // The sums match the per-row columns. For example, rows with open 10 and 5 and
                    // high -2 and 1 give 15 in Gross P/L and 14 in Net P/L.
                    tableModel.setDataValueAt(NumberUtil.formatNumber(grossOpen + grossHigh, 2, 2), rows, 18);
                    tableModel.setDataValueAt(NumberUtil.formatNumber(grossOpen, 2, 2), rows, 19);
                    tableModel.setDataValueAt(NumberUtil.formatNumber(grossHigh, 2, 2), rows, 21);
                    tableModel.setDataValueAt(NumberUtil.formatNumber(grossLow, 2, 2), rows, 22);
                    tableModel.setDataValueAt(NumberUtil.formatNumber(grossClose, 2, 2), rows, 23);
                }
                // The index is rebuilt and the sort applied again only after rows were removed or
                // appended; pure value updates keep the current order.
                if(refreshIndexes && tableModel.getRowCount() > 1)
                {
                    tableModel.buildRowIndex();
                    super.applySort();
                }
            }
        }
        catch(Exception ex)
        {
            // Any failure during the rewrite drops the positions and clears the table, so the next
            // onTableUpdate starts with a full refresh.
            Log.logException(1, 4, ex);
            NumberUtil.printTrace(ex);
            this.clearPositions(false);
            showInfoDialog();
        }
        // Keeps one row selected whenever rows exist, so the popup and the menu actions have a row
        // to load.
        if(tableModel.getRowCount() > 0 && dataTable.getSelectedRowCount() == 0)
        {
            dataTable.setRowSelectionInterval(0, 0);
        }
        else if(tableModel.getRowCount() == 0)
        {
            dataTable.repaint();
        }
        return true;
    }

    /**
     * Routes through clearPositions, so positions are dropped as well. refreshTable then returns
     * false until the next onTableUpdate.
     */
    @Override
    public void clearRows()
    {
        clearPositions(true);
    }

    /**
     * Setting positions to null makes the next onTableUpdate do a full refresh.
     */
    public void clearPositions(boolean restore)
    {
        positions = null;
        super.clearRows();
    }

    /**
     * Loads the selected row, then sets which trading and order items are enabled and visible from
     * the position, the user's rights and the clicked column, before showing the menu.
     */
    public void showPopup(Component comp, int x, int y, int column)
    {
        boolean isBuy = true;
        boolean showOrder = false;
        boolean showStop = false;
        boolean enabled = true;
        // Reloads the order fields on every call, so menu actions use the row that was just
        // right-clicked.
        loadSelectedOrder(dataTable.getSelectedRow(), column);
        if(orderAccount == null || orderSymbol == null || orderSide == null
         || orderId == -1 || orderPrice == 0)
        {
            enabled = false;
        }
        // In level-two mode, only positions of the user's own account can be traded.
        if(mainFrame.isLevelTwo() && orderAccount != null)
        {
            if(!orderAccount.equals(mainFrame.getAccountCode()))
            {
                enabled = false;
            }
        }
        if(mainFrame.isReadOnly())
        {
            enabled = false;
        }
        // isBuy follows the closing side, so a long position shows the sell items and a short one
        // the buy items. With no position it stays true.
        if(orderSide != null)
        {
            if(orderSide.equals("B"))
                isBuy = true;
            else
                isBuy = false;
        }
        boolean isOrderSelected = false;
        int selectedRow = 0;
        // An order counts as selected only when the clicked column's order number matches an
        // existing limit or stop order.
        if(selectedOrderNo > 0)
        {
            if(limitOrderId > 0 && selectedOrderNo == limitOrderId)
                isOrderSelected = true;
            else if(stopOrderId > 0 && selectedOrderNo == stopOrderId)
                isOrderSelected = true;
        }
        // only one limit and one stop order per position
        if(limitOrderId > 0)
            showOrder = false;
        else
            showOrder = true;
        if(stopOrderId > 0)
            showStop = false;
        else
            showStop = true;
        // User level 1 maps to bit 1, level 3 to bit 2 and level 2 to bit 4, and any other level
        // gives 0. Only bit 1 shows Execute, so only user level 1 sees it.
        int viewLevel = 0;
        if(mainFrame.getUserLevel().equals("1"))
            viewLevel = 1;
        else if(mainFrame.getUserLevel().equals("3"))
            viewLevel = 2;
        else if(mainFrame.getUserLevel().equals("2"))
            viewLevel = 4;
        boolean viewUndo = false;
        if((viewLevel & 1) > 0)
            viewUndo = true;
        else
            viewUndo = false;
        // enabled only greys out the trading items; Edit, Execute and Cancel follow the order
        // selection alone.
        buyLimitItem.setEnabled(enabled);
        sellLimitItem.setEnabled(enabled);
        buyStopItem.setEnabled(enabled);
        sellStopItem.setEnabled(enabled);
        marketBuyItem.setEnabled(enabled);
        marketSellItem.setEnabled(enabled);
        liquidateItem.setEnabled(enabled);
        buyLimitItem.setVisible(isBuy && showOrder);
        sellLimitItem.setVisible(!isBuy && showOrder);
        buyStopItem.setVisible(isBuy && showStop);
        sellStopItem.setVisible(!isBuy && showStop);
        editItem.setVisible(isOrderSelected);
        executeItem.setVisible(isOrderSelected && viewUndo);
        cancelItem.setVisible(isOrderSelected);
        marketBuyItem.setVisible(true);
        marketSellItem.setVisible(true);
        popupMenu.show(comp, x, y);
    }

    /**
     * Resets the order fields, then fills them from the position behind the given row.
     * limitOrderId, stopOrderId and selectedOrderNo are only reassigned when a position is found,
     * so for an invalid row they keep their previous values.
     */
    private void loadSelectedOrder(int row, int column)
    {
        orderAccount = null;
        orderSymbol = null;
        orderSide = null;
        orderId = -1;
        orderPriceText = null;
        orderPrice = 0;
        if(row >= 0 && row < tableModel.getRowCount())
        {
            // Reads the Index column of the given row; a missing or unparsable value gives -1, so
            // no position is loaded.
            int idx = NumberUtil.parseInt((String) tableModel.getValueAt(row, 26), -1);
            if(idx >= 0 && idx < positions.size())
            {
                OrderState position = (OrderState) positions.elementAt(idx);
                if(position != null)
                {
                    // The Acc column shows posObj.symbol, so that value is the account used for
                    // orders, and the position's type, shown in the Ref column, is its reference.
                    orderAccount = position.symbol;
                    orderId = position.type;
                    int digits = position.digits;
                    // The volume is formatted with the position's digits and passed as the price
                    // text when liquidating.
                    orderPriceText = NumberUtil.formatNumber(position.volume, digits, digits);
                    orderSymbol = position.quoteCurrency;
                    // closing a position takes the opposite side
                    if(position.status.equals("B"))
                        orderSide = "S";
                    else
                        orderSide = "B";
                    orderPrice = position.price;
                    limitOrderId = NumberUtil.parseInt(position.note, -1);
                    stopOrderId = NumberUtil.parseInt(position.receiver, -1);
                    if(column == 15)
                    {
                        selectedOrderNo = limitOrderId;
                    }
                    else if(column == 16)
                    {
                        selectedOrderNo = stopOrderId;
                    }
                    else
                        selectedOrderNo = -1;
                }
                position = null;
            }
        }
    }

    /**
     * Prints the table at page width with a page-number footer, and reports an incomplete job or a
     * PrinterException with an error dialog.
     */
    public void printTable()
    {
        MessageFormat headerFormat = null;
        MessageFormat footerFormat = new MessageFormat("- {0} -");
        try
        {
            // No header, the page number fills {0} in the footer, and neither a print dialog nor
            // interactive mode is used. A false result means the job did not complete.
            boolean complete = dataTable.print(JTable.PrintMode.FIT_WIDTH,
                       headerFormat, footerFormat, false, null, false);
            if(!complete)
            {
               JOptionPane.showMessageDialog(this, "Print Failure", MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);
            }
        }
        catch (PrinterException pe)
        {
           System.err.println("Error printing: " + pe.getMessage());
           JOptionPane.showMessageDialog(this, "Print Failure", MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
           headerFormat = null;
           footerFormat = null;
        }
    }
}
