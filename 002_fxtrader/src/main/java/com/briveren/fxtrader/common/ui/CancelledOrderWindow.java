/*
 * Shows orders from two insertion-ordered buffers, one for open orders (tab 0) and one for
 * cancelled orders (tab 1), and sends cancelled-order queries to the main server. Pressing the get
 * button clears the table, disables the button and sends a query built from the date criteria.
 * onUpdate merges the reply's numbered items into the buffer chosen by rettype, and refreshTable
 * copies the buffer of the selected tab into the table model, with a totals row at the bottom. The
 * pendingRequest flag links the two steps: it is set when a query goes out, and the next update
 * clears it and re-enables the button.
 */
package com.briveren.fxtrader.common.ui;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.util.DataRecord;
import com.briveren.fxtrader.common.util.Instrument;
import com.briveren.fxtrader.common.util.Log;
import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.UiConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;

/**
 * Cancelled order window.
 */
public class CancelledOrderWindow extends TradeTableFrame
                                  implements ActionListener, MouseListener {

    /**
     * True from sending a query until the next onUpdate arrives; while it is set, the get button
     * stays disabled.
     */
    private boolean pendingRequest = false;
    private JLabel cancelledLabel = new JLabel(" Cancelled Orders");
    private TraderFrame mainFrame;
    /**
     * Width that column 2 (Acc) gets from setAccountColumnVisible(true); it is static, so every
     * window of this class shares it.
     */
    private static int accountColumnWidth = 95;

    /**
     * Open-order buffer (tab 0), keyed by account + "_" + order number, for example "A1_57"; its
     * insertion order decides the row order in refreshTable.
     */
    protected LinkedHashMap orders = new LinkedHashMap();
    /**
     * Cancelled-order buffer (tab 1), keyed the same way as orders.
     */
    protected LinkedHashMap cancelledOrders = new LinkedHashMap();

    public CancelledOrderWindow(JFrame frame, String title, boolean closable,
        boolean resizable, boolean maximizable, boolean iconifiable,
        ImageIcon frameIcon, boolean isRealtime) {
        super(300, 150, 520, 250, title, closable, resizable, maximizable,
              iconifiable, frameIcon, false);
        mainFrame = (TraderFrame) frame;
        flagFlag = isRealtime;
        setTableName("CancelledOrder");

        int refWidth = 60;
        int groupWidth = 0;
        int dateWidth = 125;
        int accWidth = 0;
        int lotWidth = 0;
        int amountWidth = 90;
        int boughtSoldWidth = 80;
        int buySellWidth = 0;
        int ntWidth = 80;
        int ocoWidth = 95;
        int contractWidth = 70;
        int dealerWidth = 0;
        int rateWidth = 80;
        int remarksWidth = 0;
        int cdateWidth = 125;

        // This column order fixes the indexes that refreshTable writes to (0 Ref, 2 Acc, 4 Lot, 5
        // Bought Lot, 6 Sold Lot, 7 Amount, 9 S/L, 14 GT, 15 Liq. Method, 16 OCO Ref, 18 Remarks).
        // Inserting or moving a column means renumbering those calls and the index in
        // setAccountColumnVisible. Group, B/S, Lot, Dealer, Liq. Rate, Remarks and fColor start at
        // width zero.
        Vector columnModel = new Vector(20);

        columnModel.addElement(new Instrument("Ref", refWidth, 0,
                                              SwingConstants.LEFT, -1));
        columnModel.addElement(new Instrument("Group", groupWidth, 0,
                                              SwingConstants.LEFT, -1));
        columnModel.addElement(new Instrument("Acc", accountColumnWidth, 0,
                                              SwingConstants.LEFT, -1));
        columnModel.addElement(new Instrument("B/S", buySellWidth, 1,
                                              SwingConstants.CENTER, -1));
        columnModel.addElement(new Instrument("Lot", lotWidth, 0,
                                              SwingConstants.RIGHT, 1));
        columnModel.addElement(new Instrument("Bought Lot", boughtSoldWidth, 0,
                                              SwingConstants.RIGHT, 1));
        columnModel.addElement(new Instrument("Sold Lot", boughtSoldWidth, 0,
                                              SwingConstants.RIGHT, 1));
        columnModel.addElement(new Instrument("Amount", amountWidth, 0,
                                              SwingConstants.RIGHT, 2));
        columnModel.addElement(new Instrument("Contract", contractWidth, 7,
                                              SwingConstants.LEFT, -1));
        columnModel.addElement(new Instrument("S/L", ntWidth, 3,
                                              SwingConstants.CENTER, -1));
        columnModel.addElement(new Instrument("Request Rate", rateWidth, 0,
                                              SwingConstants.RIGHT, -1));
        columnModel.addElement(new Instrument("OrderDate", dateWidth, 0,
                                              SwingConstants.CENTER, -1));
        columnModel.addElement(new Instrument("Cancel Date", cdateWidth, 0,
                                              SwingConstants.CENTER, -1));
        columnModel.addElement(new Instrument("Dealer", dealerWidth, 0,
                                              SwingConstants.LEFT, -1));
        columnModel.addElement(new Instrument("GT", ntWidth, 4,
                                              SwingConstants.CENTER, -1));
        columnModel.addElement(new Instrument("Liq. Method", ntWidth, 5,
                                              SwingConstants.CENTER, -1));
        columnModel.addElement(new Instrument("OCO Ref", ocoWidth, 0,
                                              SwingConstants.LEFT, -1));
        columnModel.addElement(new Instrument("Liq. Rate", 0, 0,
                                              SwingConstants.RIGHT, -1));
        columnModel.addElement(new Instrument("Remarks", remarksWidth, 0,
                                              SwingConstants.LEFT, -1));

        // identify color column
        columnModel.addElement(new Instrument("fColor", 0, 0,
                                              SwingConstants.LEFT, -1));

        // initialize table model
        setColumns(columnModel, true);
        // Hides the query controls at start; stateChanged shows them again only when tab 1 is
        // selected.
        setButtonsVisible(false);

        groupedView = true;

        // var for panels
        JPanel buttonPanel = new JPanel();
        JPanel rightUpPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        getButton.setPreferredSize(new Dimension(100, 20));

        // add components
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        buttonPanel.add(getButton);

        rightUpPanel.setMinimumSize(new Dimension(400, 20));
        rightUpPanel.setPreferredSize(new Dimension(400, 20));
        rightUpPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED));
        cancelledLabel.setBounds(5, 0, 400, 20);
        rightUpPanel.add(cancelledLabel);

        westPanel.add(buttonPanel, BorderLayout.CENTER);

        // add event listeners
        getButton.addActionListener(this);

        setVisible(false);
        // The initial sort is on column 0, the Ref column.
        setSortColumn(0, false);

        // add listener to pop up menu to capture mouse event
        if (!mainFrame.isDebugMode()) {
            // The Detach/Attach menu and the mouse listeners that open it are installed only
            // outside debug mode; mouseClicked checks the same mode again before showing the menu.
            mainFrame.addMenuItem(detachItem, "Detach");
            mainFrame.addMenuItem(attachItem, "Attach");
            this.popupMenu.add(detachItem);
            this.popupMenu.add(attachItem);
            dataTable.addMouseListener(this);
            scrollPane.addMouseListener(this);
        }
    }

    /**
     * Shows or hides the Acc column by width alone: column 2 gets accountColumnWidth or zero, and
     * refreshTable still writes the account into it either way.
     */
    public void setAccountColumnVisible(boolean flag) {
        if (flag) {
            setColumnWidth(2, accountColumnWidth);
        } else {
            setColumnWidth(2, 0);
        }
    }

    /**
     * Sends the cancelled order query built from the selected criteria to the
     * main server, or reports that there is no connection.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // The connection test covers every action event, so any action while disconnected shows
        // the localized error dialog and sends nothing; super.actionPerformed still runs in both
        // cases.
        if (mainFrame.connected) {
            // process get button
            if ((evt.getSource() == getButton) && validateCriteria()) {
                // Passing false clears only the table rows and keeps both buffers; the reply's
                // status field decides whether the buffer itself is reset.
                clearOrders(false);
                getButton.setEnabled(false);
                // Stays set until onUpdate receives the next message, which clears it and
                // re-enables the button.
                pendingRequest = true;

                // generate message
                KeyValueMessage request = new KeyValueMessage(2, 11);
                request.addField("type", "2");
                // ga is "0" when the today box is ticked and "1" otherwise; fd and td below send
                // an empty string when their combo has no selection.
                request.addField("ga", todayCheckBox.isSelected() ? "0" : "1");
                request.addField("fd",
                                 (fromDateCombo.getSelectedItem() == null)
                                     ? ""
                                     : fromDateCombo.getSelectedItem()
                                                    .toString());
                request.addField("td",
                                 (toDateCombo.getSelectedItem() == null) ? ""
                                                                         : toDateCombo.getSelectedItem()
                                                                                      .toString());
                request.addField("gc", "");

                // Users whose level is "2" query their own account code; every other level sends
                // "-1" in ac.
                if (mainFrame.getUserLevel().equals("2")) {
                    request.addField("ac", mainFrame.accountCode);
                } else {
                    request.addField("ac", "-1");
                }

                // not filtering
                request.addField("contract", "");
                request.addField("b/s", "");

                // add role
                request.addField("role", mainFrame.profileType);

                mainFrame.sendMessage(request.serialize());
            }
        } else {
            JOptionPane.showMessageDialog(this,
                       MessageResolver.getLocalizedMessage("310"),
                       MessageResolver.getLocalizedMessage("101"),
                       JOptionPane.ERROR_MESSAGE);
        }

        super.actionPerformed(evt);
    }

    /* used to capture mouse click */
    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Opens the popup menu on a single right-button click, placed at the event's coordinates
     * relative to the data table. Other buttons and double clicks are ignored, and nothing happens
     * in debug mode.
     */
    public void mouseClicked(MouseEvent e) {
        if (!mainFrame.isDebugMode()) {
            if ((e.getButton() == MouseEvent.BUTTON3) &&
                    (e.getClickCount() == 1)) {
                popupMenu.show(dataTable, e.getX(), e.getY());
            }
        }
    }

    // refresh the table when the selected tab changes
    @Override
    public void stateChanged(ChangeEvent evt) {
        // Tab index 0 shows the open-order buffer and any other index shows the cancelled one,
        // matching the switch in refreshTable.
        JTabbedPane pane = (JTabbedPane) evt.getSource();

        int index = pane.getSelectedIndex();
        // Passing true rebuilds the row index before the fill and calls super.onUpdate(null)
        // afterwards.
        refreshTable(index, true);
        // Query controls are shown only on tab 1, the cancelled-order tab.
        setButtonsVisible(index == 1);

        super.stateChanged(evt);
    }

    /**
     * The get button, the toggle button and the inherited date controls all follow the same flag.
     */
    public void setButtonsVisible(boolean flag) {
        getButton.setVisible(flag);
        toggleButton.setVisible(flag);
        super.setDateControlsShown(flag, flag);
    }

    /**
     * this method handles FCM updating data messages capable of handling both
     * RT and HD by field rettype.
     */
    @Override
    public void onUpdate(KeyValueMessage data) {
        // rettype picks the buffer: any non-null value other than "5" goes to cancelledOrders
        // (type 1), while a missing rettype or "5" goes to orders (type 0).
        String rettype = data.getField("rettype");
        String status = data.getField("status");
        int orderType;
        LinkedHashMap currOrders;

        if ((rettype != null) && !rettype.equals("5")) {
            orderType = 1; // cancelled order
            currOrders = cancelledOrders;
        } else {
            orderType = 0; // open order
            currOrders = orders;
        }

        // status "4" empties the chosen buffer before the items are merged, so the message
        // replaces the buffer's contents instead of adding to them.
        if ((status != null) && status.equals("4")) {
            currOrders.clear();
        }

        // start updating records
        int noitem = NumberUtil.parseIntOrDefault(data.getField("noitem"), 0);
        DataRecord order = null;
        StringBuffer temp;

        // process message orders
        for (int i = noitem; i >= 1; i--) {
            String group;
            String orderKey;
            String orderStatus;
            int orderNo;

            // create order key based on Account and Order No
            group = data.getField("gc" + i);

            if (group == null) {
                group = "";
            }

            temp = new StringBuffer();
            // StringBuffer.append writes "null" for a null field, so an item without ac still gets
            // a key such as "null_57".
            temp.append(data.getField("ac" + i));
            temp.append("_");
            temp.append(data.getField("ono" + i));
            orderKey = temp.toString();
            orderStatus = data.getField("_is" + i);
            // An order number that is missing or fails to parse becomes -1, and the item is
            // skipped below.
            orderNo = NumberUtil.parseIntOrDefault(data.getField("ono" + i), -1);

            // skip records without a valid order number
            if (orderNo < 0) {
                continue;
            }

            // Status null, "1" or "2" inserts or updates the order, "3" removes it, and any other
            // status leaves the buffer untouched.
            if ((orderStatus == null) || orderStatus.equals("2") ||
                    orderStatus.equals("1")) {
                // An existing record with the same key is updated in place, so its position in the
                // buffer, and therefore its row, stays the same.
                order = (DataRecord) currOrders.get(orderKey);

                // a new order found
                if (order == null) {
                    order = new DataRecord(orderNo);

                    // put new order to the working buffer
                    currOrders.put(orderKey, order);
                }

                // Every field is overwritten from this item; numbers take the defaults given in
                // each call (price and rate 0, stopLoss and gtType 0, decimals 4, liqMethod,
                // ocoRef and liqRate -1).
                order.group = data.getField("gc" + i);
                order.account = data.getField("ac" + i);
                order.market = data.getField("mkt" + i);
                order.side = data.getField("b/s" + i);
                order.created = data.getField("created" + i);
                order.price = NumberUtil.parseDoubleOrDefault(data.getField("price" +
                                                                            i),
                                                              0);
                order.amount = NumberUtil.parseScaledOrDefault(data.getField("amount" +
                                                                             i),
                                                               0, 0);
                order.stopLoss = NumberUtil.parseIntOrDefault(data.getField("s/l" +
                                                                            i), 0);
                order.gtType = NumberUtil.parseIntOrDefault(data.getField("gt" +
                                                                          i),
                                                            0);

                // Only gtType 0 keeps a gttime value; every other type stores an empty string, and
                // refreshTable shows fixed text for types 1 and 2 instead.
                if (order.gtType == 0) {
                    order.gtTime = data.getField("gttime" + i);
                } else if (order.gtType == 1) {
                    order.gtTime = "";
                } else {
                    order.gtTime = "";
                }

                order.dealer = data.getField("dealer" + i);
                order.decimals = NumberUtil.parseIntOrDefault(data.getField("dp" +
                                                                            i),
                                                              4);
                order.rate = NumberUtil.parseDoubleOrDefault(data.getField("cs" +
                                                                           i),
                                                             0);

                order.type = 0;
                order.liqMethod = NumberUtil.parseIntOrDefault(data.getField("liqmethod" +
                                                                             i),
                                                               -1);
                order.ocoRef = NumberUtil.parseIntOrDefault(data.getField("ocoref" +
                                                                          i),
                                                            -1);
                order.liqRate = NumberUtil.parseDoubleOrDefault(data.getField("liqrate" +
                                                                              i),
                                                                -1);
                order.liqRef = data.getField("liqref" + i);
                order.executed = data.getField("executed" + i);
                order.comment = data.getField("comment" + i);
            } else if (orderStatus.equals("3")) { // cancelled order
                currOrders.remove(orderKey);
            }

            order = null;
        }

        // synchronizing the table
        int index = mainTabs.getSelectedIndex();

        // The table redraws only when the updated buffer belongs to the selected tab, since the
        // tab index and orderType share the same 0/1 meaning.
        if (orderType == index) {
            refreshTable(index, false);
        }

        // Any incoming update ends a pending query, whichever buffer it touched.
        if (pendingRequest) {
            pendingRequest = false;
            getButton.setEnabled(true);
        }
        super.onUpdate(data);
    }

    /**
     * Copies the buffered orders of the given tab into the table model and
     * appends a summary row with the lot totals.
     *
     * @param tab int
     * @param isRebuildIndex boolean
     */
    public void refreshTable(int tab, boolean isRebuildIndex) {
        DataRecord rec = null; // OrderRecord record
        String[] values = null; // row values
        LinkedHashMap currOrders = null; // order buffer
        int pos = 0; // current index
        double totalAmount = 0.0;
        double totalBought = 0.0;
        double totalSold = 0.0;

        // switch order buffer, 0 = open order, 1 = cancelled order
        if (tab == 0) {
            currOrders = orders;
        } else {
            currOrders = cancelledOrders;
        }

        try {
            // The row count and the cell values change while the table model's lock is held, so
            // other code that locks the same model sees the resize and the fill as one step.
            synchronized (tableModel) {
                if (isRebuildIndex) {
                    tableModel.buildRowIndex();
                }

                // determine if we add or remove rows
                int ncur = tableModel.getRowCount();
                // The current row count includes the totals row left by the previous refresh.
                // Example: 3 orders shown make 4 rows; refreshing 3 orders gives diff -1, row 0 is
                // removed, 3 rows are filled, and the new totals row brings the count back to 4.
                int nnew = currOrders.size();
                int diff = nnew - ncur;

                if (diff > 0) {
                    // add a number of rows
                    values = new String[tableModel.getColumnCount()];

                    for (int j = 0; j < diff; j++) {
                        tableModel.addRow(values);
                    }
                } else if (diff < 0) {
                    int limit = Math.abs(diff);

                    for (int k = 0; k < limit; k++) {
                        // Extra rows are dropped from the top; every remaining row is rewritten
                        // below, so it does not matter which rows are removed.
                        tableModel.removeRow(0);
                    }
                }

                tableModel.ensureRowIndex();

                // Filling starts at the last row and moves up while the iterator walks the buffer
                // from its oldest entry, so the first-inserted order ends up at the bottom.
                pos = tableModel.getRowCount() - 1;

                // fill current table with contents
                for (Iterator it = currOrders.values().iterator();
                        it.hasNext() && (pos >= 0); pos--) {
                    rec = (DataRecord) it.next();

                    // A null value is skipped, but pos still moves up, so that row keeps its
                    // previous contents.
                    if (rec == null) {
                        continue;
                    }

                    tableModel.setValueAt(String.valueOf(rec.orderNo), pos, 0);
                    tableModel.setValueAt(rec.group, pos, 1);
                    tableModel.setValueAt(rec.account, pos, 2);

                    // A side that starts with "B" is a buy and anything else counts as a sell. The
                    // lot is amount divided by rate in double arithmetic, so a zero rate gives an
                    // infinite or NaN value, not an exception. A null side throws, and the catch
                    // block below handles it.
                    if (rec.side.startsWith("B")) {
                        tableModel.setValueAt("Buy", pos, 3);
                        tableModel.setValueAt(NumberUtil.formatDecimal(rec.amount /
                                                                       rec.rate),
                                              pos, 5);
                        tableModel.setValueAt("", pos, 6);
                        totalBought += rec.amount / rec.rate;
                    } else {
                        tableModel.setValueAt("Sell", pos, 3);
                        tableModel.setValueAt("", pos, 5);
                        tableModel.setValueAt(NumberUtil.formatDecimal(rec.amount /
                                                                       rec.rate),
                                              pos, 6);
                        totalSold += rec.amount / rec.rate;
                    }

                    // totalAmount adds lots from both sides, so it is the sum of the bought and
                    // sold lots.
                    totalAmount += rec.amount / rec.rate;
                    tableModel.setValueAt(NumberUtil.formatDecimal(rec.amount /
                                                                   rec.rate),
                                          pos, 4);
                    tableModel.setValueAt(NumberUtil.formatAmount(rec.amount),
                                          pos, 7);
                    tableModel.setValueAt(rec.market, pos, 8);

                    // stopLoss 0 or 1 takes its label from UiConstants.ORDER_TYPES; any other
                    // value writes nothing to column 9.
                    if (rec.stopLoss == 0) {
                        tableModel.setValueAt(UiConstants.ORDER_TYPES[0], pos, 9);
                    } else if (rec.stopLoss == 1) {
                        tableModel.setValueAt(UiConstants.ORDER_TYPES[1], pos, 9);
                    }

                    // The price is formatted with the record's own decimals, which default to 4,
                    // passed for both digit arguments.
                    tableModel.setValueAt(NumberUtil.formatPrice(rec.price,
                                                                 rec.decimals,
                                                                 rec.decimals),
                                          pos, 10);
                    // Column 12, Cancel Date, shows the executed field.
                    tableModel.setValueAt(rec.created, pos, 11);
                    tableModel.setValueAt(rec.executed, pos, 12);
                    tableModel.setValueAt(rec.dealer, pos, 13);

                    // For the GT column, 1 shows "GTC", 2 shows "Day End" and 0 shows the stored
                    // gttime; any other value writes nothing.
                    if (rec.gtType == 1) {
                        tableModel.setValueAt("GTC", pos, 14);
                    } else if (rec.gtType == 2) {
                        tableModel.setValueAt("Day End", pos, 14);
                    } else if (rec.gtType == 0) {
                        tableModel.setValueAt(rec.gtTime, pos, 14);
                    }

                    // liqMethod 1, 2 and 3 map to LIFO, FIFO and MANUAL; anything else, including
                    // the -1 default, shows NEW.
                    if (rec.liqMethod == 1) {
                        tableModel.setValueAt("LIFO", pos, 15);
                    } else if (rec.liqMethod == 2) {
                        tableModel.setValueAt("FIFO", pos, 15);
                    } else if (rec.liqMethod == 3) {
                        tableModel.setValueAt("MANUAL", pos, 15);
                    } else {
                        tableModel.setValueAt("NEW", pos, 15);
                    }

                    // A negative ocoRef, which is the default when ocoref is absent, shows an
                    // empty cell.
                    if (rec.ocoRef >= 0) {
                        tableModel.setValueAt(String.valueOf(rec.ocoRef), pos,
                                              16);
                    } else {
                        tableModel.setValueAt("", pos, 16);
                    }

                    tableModel.setValueAt(rec.comment, pos, 18);
                }
                // add for the summary
                tableModel.setRowCount(tableModel.getRowCount() + 1);

                // set summary row
                int i = tableModel.getRowCount() - 1; //index of the last row

                // With no orders the totals row is the only row, and the row index is rebuilt so
                // that it covers that row.
                if (i == 0) {
                    tableModel.buildRowIndex();
                }

                // The totals go into the Lot, Bought Lot and Sold Lot columns of the last row,
                // written with setDataValueAt, not setValueAt.
                tableModel.setDataValueAt(NumberUtil.formatDecimal(totalAmount),
                                          i, 4);
                tableModel.setDataValueAt(NumberUtil.formatDecimal(totalBought),
                                          i, 5);
                tableModel.setDataValueAt(NumberUtil.formatDecimal(totalSold),
                                          i, 6);
            }// end synchronized
        } catch (Exception ee) {
            // Any exception during the fill is logged, the table rows are cleared while the
            // buffers are kept, and an info dialog is shown; the get button is re-enabled after
            // clearOrders has disabled it.
            Log.logException(1, 4, ee);
            clearOrders(false);
            showInfoDialog();
            getButton.setEnabled(true);
        }

        dataTable.repaint();

        // Only a tab switch (isRebuildIndex true) notifies the base class here, because onUpdate
        // calls super.onUpdate itself.
        if (isRebuildIndex) {
            super.onUpdate((KeyValueMessage) null);
        }
    }

    /** Clear order data and table. */
    @Override
    public void clearRows() {
        // Unlike clearOrders(false), this also empties both buffers, so a later refresh shows only
        // the totals row.
        clearOrders(true);
    }

    /**
     * Always clears the table, drops any pending request and disables the get button; status true
     * also empties both buffers.
     */
    public void clearOrders(boolean status) {
        super.clearRows();
        pendingRequest = false;
        getButton.setEnabled(false);

        if (status) {
            orders.clear();
            cancelledOrders.clear();
        }
    }

    /**
     * true re-enables querying and drops a pending request; false clears the table and both
     * buffers and leaves the get button disabled.
     */
    public void setQueryEnabled(boolean flag) {
        if (flag) {
            getButton.setEnabled(true);
            pendingRequest = false;
        } else {
            clearOrders(true);
        }
    }
}
