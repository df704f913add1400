/*
 * Shows one table of order records that fills from server update messages, with one tab for
 * executed orders and one for working orders. Pressing the get button sends a request built from
 * the date and account criteria, disables the button, and marks a request as pending. onUpdate
 * then merges each item of a reply into one of two ordered maps and re-enables the button.
 * refreshTable rewrites the table model from whichever map belongs to the chosen tab and adds a
 * totals row. Switching tabs rebuilds the table from the other map and shows the request controls
 * only on the second tab.
 */
package com.briveren.fxtrader.common.ui;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.util.DataRecord;
import com.briveren.fxtrader.common.util.Instrument;
import com.briveren.fxtrader.common.util.Log;
import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.UiConstants;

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
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;

public class ExecutedOrderPanel extends TradeTableFrame implements ActionListener, MouseListener {
    /**
     * Set when a request is sent and cleared by the next onUpdate or by resetState, so the get
     * button stays disabled while a reply is outstanding.
     */
    private boolean requestPending = false;

    private JLabel titleLabel = new JLabel(" Executed Orders");

    private TraderFrame mainFrame;

    /**
     * Shared by the constructor and setWideLayout, so the account column can be collapsed to zero
     * width and later given back this width.
     */
    private static int   accountColumnWidth = 95;

    /**
     * Both maps are keyed by "account_executed_orderNo" and keep insertion order, which
     * refreshTable uses to decide row order; tab 0 reads executedOrders and tab 1 reads
     * workingOrders.
     */
    protected LinkedHashMap executedOrders = new LinkedHashMap();
    protected LinkedHashMap workingOrders = new LinkedHashMap();


    public ExecutedOrderPanel(JFrame frame, String title, boolean isResizable,
                              boolean isClosable, boolean isMaximizable,
                              boolean isIconifiable, ImageIcon frameIcon,
                              boolean flagFlag) {
        super(300, 150, 570, 250, title, isResizable, isClosable,
              isMaximizable, isIconifiable, frameIcon, false);

        // The frame passed in must be a TraderFrame, or this cast throws a ClassCastException.
        mainFrame = (TraderFrame) frame;
        this.flagFlag = flagFlag;
        setTableName("ExecutedOrder");

        int refWidth = 60, idWidth = 0, contractWidth = 70, slWidth = 70, sideWidth = 0,
            lotWidth = 0, hiddenWidth = 0;
        int heldLotWidth = 0, heldAmountWidth = 90, lmtPriceWidth = 80,
            dateWidth = 125;
        int boughtLotWidth = 80, liqMethodWidth = 80, ocoRefWidth = 95;

        // The order in which columns are added fixes their model indices, and refreshTable writes
        // by these indices, for example 4 for Lot, 9 for Contract and 17 for OCO Ref, so any
        // reordering here must also change those writes.
        Vector columns = new Vector(19);

        columns.add(new Instrument("Ref", refWidth, 0, 2,
                                            -1));
        columns.add(new Instrument("Group", idWidth, 0, 2,
                                            -1));
        columns.add(new Instrument("Acc", accountColumnWidth, 0,
                                            2, -1));
        columns.add(new Instrument("B/S", sideWidth, 1,
                                            0, -1));
        columns.add(new Instrument("Lot", lotWidth, 0, 4,
                                            1));
        columns.add(new Instrument("Bought Lot", boughtLotWidth, 0,
                                            4, 1));
        columns.add(new Instrument("Sold Lot", boughtLotWidth, 0, 4,
                                            1));
        columns.add(new Instrument("Executed Lot", heldLotWidth,
                                            0, 4, 1));
        columns.add(new Instrument("Amount", heldAmountWidth, 0,
                                            4, 2));

        columns.add(new Instrument("Contract", contractWidth, 7,
                                            2, -1));
        columns.add(new Instrument("S/L", slWidth, 3, 0,
                                            -1));
        columns.add(new Instrument("Request Rate", lmtPriceWidth, 0, 4,
                                            -1));
        columns.add(new Instrument("Executed Price", hiddenWidth, 0, 4,
                                            -1));
        columns.add(new Instrument("OrderDate", dateWidth, 0, 0,
                                            -1));
        columns.add(new Instrument("Execute Date", dateWidth, 0, 0,
                                            -1));
        columns.add(new Instrument("Dealer", hiddenWidth, 0, 2,
                                            -1));

        columns.add(new Instrument("Liq. Method", liqMethodWidth, 5,
                                            0, -1));
        columns.add(new Instrument("OCO Ref", ocoRefWidth, 0, 2,
                                            -1));
        columns.add(new Instrument("Liq. Rate", hiddenWidth, 0, 4,
                                            -1));
        columns.add(new Instrument("fColor", hiddenWidth, 0, 2,
                                            -1));


        setColumns(columns, true);
        setControlsVisible(false);

        groupedView = true;

        JPanel p = new JPanel();
        JPanel pnlTbl = new JPanel(new FlowLayout(0, 0, 0));
        getButton.setPreferredSize(new Dimension(100, 20));

        p.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        p.add(getButton);

        pnlTbl.setMinimumSize(new Dimension(400, 20));
        pnlTbl.setPreferredSize(new Dimension(400, 20));
        pnlTbl.setBorder(new EtchedBorder(EtchedBorder.RAISED));
        titleLabel.setBounds(5, 0, 400, 20);
        pnlTbl.add(titleLabel);

        westPanel.add(p, "Center");

        getButton.addActionListener(this);

        setVisible(false);

        // Starts with column 0, the Ref column, as the sort column.
        setSortColumn(0, false);

        // In debug mode the attach and detach menu items are not added and no mouse listener is
        // registered, so no right-click popup appears.
        if (!mainFrame.isDebugMode()) {
            mainFrame.addMenuItem(detachItem, "Detach");
            mainFrame.addMenuItem(attachItem, "Attach");

            popupMenu.add(detachItem);
            popupMenu.add(attachItem);
            dataTable.addMouseListener(this);
            scrollPane.addMouseListener(this);
        }
    }

    /**
     * Passing true gives the Acc column (index 2) its saved width; passing false sets that width
     * to 0.
     */
    public void setWideLayout(boolean flag) {
        if (flag) {
            setColumnWidth(2, accountColumnWidth);
        } else {
            setColumnWidth(2, 0);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // When there is no connection, the request is skipped and an error dialog is shown
        // instead.
        if (mainFrame.connected) {
            if (e.getSource() == getButton) {
                if (validateCriteria()) {
                    // Passing false clears the table rows but keeps both maps, so replies merge
                    // into the records already held.
                    resetState(false);
                    getButton.setEnabled(false);
                    requestPending = true;

                    KeyValueMessage m = new KeyValueMessage(2, 10);
                    m.addField("type", "2");
                    m.addField("ga", todayCheckBox.isSelected() ? "0" : "1");
                    m.addField("fd",
                               fromDateCombo.getSelectedItem() == null ? "" :
                               fromDateCombo.getSelectedItem().toString());
                    m.addField("td",
                               toDateCombo.getSelectedItem() == null ? "" :
                               toDateCombo.getSelectedItem().toString());
                    m.addField("gc", "");
                    // Only a user level of "2" sends its own account code; every other level sends
                    // "-1" in the "ac" field.
                    if (mainFrame.getUserLevel().equals("2")) {
                        m.addField("ac", mainFrame.accountCode);
                    } else {
                        m.addField("ac", "-1");
                    }
                    m.addField("contract", "");
                    m.addField("b/s", "");
                    m.addField("role", mainFrame.profileType);

                    mainFrame.sendMessage(m.serialize());
                }
            }
        } else {
            JOptionPane.showMessageDialog(this, MessageResolver.getLocalizedMessage("310"),
                                          MessageResolver.getLocalizedMessage("101"), JOptionPane.
                                          ERROR_MESSAGE);
        }

        // The superclass handler always runs as well, whether or not this panel acted on the
        // event.
        super.actionPerformed(e);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
        if (!mainFrame.isDebugMode()) {
            // Only a single click of the right mouse button opens the popup, at the click point
            // relative to the table.
            if (e.getButton() == e.BUTTON3 && e.getClickCount() == 1) {
                popupMenu.show(dataTable, e.getX(), e.getY());
            }
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        int targetTab = ((JTabbedPane) e.getSource()).getSelectedIndex();
        refreshTable(targetTab, true);
        // The get, toggle and date controls are shown only when tab index 1 is selected.
        setControlsVisible(targetTab == 1);
        super.stateChanged(e);
    }

    public void setControlsVisible(boolean b) {
        getButton.setVisible(b);
        toggleButton.setVisible(b);
        super.setDateControlsShown(b, b);
    }

    /**
     * A "rettype" that is present and not "5" sends the items into workingOrders (tab 1); a
     * missing "rettype" or "5" sends them into executedOrders (tab 0). Items are read from index
     * "noitem" down to 1, and a "status" of "4" empties the chosen map before they are applied.
     */
    @Override
    public void onUpdate(KeyValueMessage m) {
        int rettype;
        LinkedHashMap source = null;

        String lszRetType = m.getField("rettype");
        String lszStatus = m.getField("status");
        if (lszRetType != null && !lszRetType.equals("5")) {
            rettype = 1;
            source = workingOrders;
        } else {
            rettype = 0;
            source = executedOrders;
        }
        if (lszStatus != null && lszStatus.equals("4")) {
            source.clear();
        }

        // A missing or unparseable "noitem" gives 0, so the loop does not run, but the refresh and
        // the button re-enable below still happen.
        int rowCount = NumberUtil.parseInt(m.getField("noitem"),0);
        int targetRow = -1;

        for (int i=rowCount;i>=1;i--) {
            String lszGc = m.getField("gc" + i);
            if (lszGc == null) {
                lszGc = "";
            }
            // entries are keyed by account, execution time and order number
            StringBuffer sb = new StringBuffer();
            sb.append(m.getField("ac" + i));
            sb.append("_");
            sb.append(m.getField("executed" + i));
            sb.append("_");
            sb.append(m.getField("ono" + i));
            // For example, ac "ACC1", executed "E" and ono "42" give the key "ACC1_E_42"; a
            // missing field is appended by StringBuffer as the text "null".
            String key = sb.toString();

            String lszLs = m.getField("_is" + i);
            // A missing or non-numeric "ono" parses to -1, so the item fails the check below and
            // is skipped.
            int orderNo = NumberUtil.parseInt(m.getField("ono" + i), -1);

            if (orderNo >= 0.0) {
                // An item with no "_is" value, or with "1" or "2", creates or updates the record
                // under its key; "3" deletes it; any other value is ignored.
                if (lszLs == null || lszLs.equals("2") ||
                    lszLs.equals("1")) {
                    DataRecord cd = (DataRecord) source.get(key);
                    if (cd == null) {
                        cd = new DataRecord(orderNo);
                        source.put(key, cd);
                    }

                    cd.groupCode = m.getField("gc" + i);
                    cd.account = m.getField("ac" + i);
                    cd.contract = m.getField("mkt" + i);
                    cd.buySell = m.getField("b/s" + i);
                    cd.createdTime = m.getField("created" + i);
                    cd.price = NumberUtil.parseDouble(m.getField("price" + i), 0.0);
                    cd.amount = NumberUtil.parseAmount(m.getField("amount" + i), 0, 0);
                    cd.slType = NumberUtil.parseInt(m.getField("s/l" + i), 0);
                    cd.goodTillType = NumberUtil.parseInt(m.getField("gt" + i), 0);
                    // A good-till time is kept only for good-till type 0; any other type stores an
                    // empty string.
                    if (cd.goodTillType == 0) {
                        cd.goodTillTime = m.getField("gttime" + i);
                    } else {
                        cd.goodTillTime = "";
                    }

                    cd.dealer = m.getField("dealer" + i);
                    cd.decimalPlaces = NumberUtil.parseInt(m.getField("dp" +i), 4);

                    cd.state = 0;

                    cd.contractSize = NumberUtil.parseDouble(m.getField("cs" + i), 0.0);

                    cd.liqMethod = NumberUtil.parseInt(m.getField("liqmethod" + i), -1);
                    cd.ocoRef = NumberUtil.parseInt(m.getField("ocoref" + i), -1);
                    cd.liqRate = NumberUtil.parseDouble(m.getField("liqrate" + i), -1.0);
                    cd.liqRef = m.getField("liqref" + i);
                    cd.executedTime = m.getField("executed" + i);
                    cd.executedAmount = NumberUtil.parseAmount(m.getField("examount" + i),0,0);
                } else if (lszLs.equals("3")) {
                    source.remove(key);
                }
            }

            DataRecord oc = null;


        }
        int selectedIndex = mainTabs.getSelectedIndex();

        // The table is redrawn only when the updated map belongs to the tab that is showing; the
        // other map is redrawn later, when its tab is selected in stateChanged.
        if (rettype == selectedIndex) {
            refreshTable(selectedIndex, false);
        }
        // Re-enables the get button once the reply to the pending request has arrived.
        if (requestPending) {
            requestPending = false;
            getButton.setEnabled(true);
        }
        super.onUpdate(m);
    }

    /**
     * targetTab 0 draws executedOrders and any other value draws workingOrders.
     * forceReloadRowIndex rebuilds the model's row index first and, after the repaint, calls
     * super.onUpdate(null).
     */
    public void refreshTable(int targetTab, boolean forceReloadRowIndex) {
        LinkedHashMap source = null;
        if (targetTab == 0) {
            source = executedOrders;
        } else {
            source = workingOrders;
        }

        int row = 0;
        DataRecord cd = null;

        double boughtLot = 0;
        double soldLot = 0;
        double heldLot = 0;

        try {
            synchronized (tableModel) {
                if (forceReloadRowIndex) {
                    tableModel.buildRowIndex();
                }
                final int size = tableModel.getRowCount();
                // Changes the row count to match the map size by adding blank rows or removing
                // rows from the top. A totals row left by the previous refresh is counted in size:
                // with 3 records and 4 rows, delta is -1, so one row is removed, three are filled,
                // and the totals row is added again.
                final int delta = source.size() - size;

                if (delta > 0) {
                    String[] addString = new String[tableModel.
                                                    getColumnCount()];
                    for (int i = 0; i < delta; i++) {
                        tableModel.addRow(addString);
                    }
                } else if (delta < 0) {
                    int absDelta = Math.abs(delta);
                    for (int i = 0; i < absDelta; i++) {
                        tableModel.removeRow(0);
                    }
                }

                tableModel.ensureRowIndex();
                // Filling starts at the last row, so with 3 records the first one in map order
                // lands in row 2 and the third in row 0; the loop stops when either the map or the
                // rows run out.
                row = tableModel.getRowCount() - 1;

                // rows are filled from the bottom up
                Iterator i = source.values().iterator();
                while (i.hasNext() && row >= 0) {
                    cd = (DataRecord) i.next();
                    if (cd != null) {
                        tableModel.setValueAt(String.valueOf(cd.orderNo), row,
                                              0);
                        tableModel.setValueAt(cd.groupCode, row, 1);
                        tableModel.setValueAt(cd.account, row, 2);
                        // The side text only needs to start with "B" to count as a buy, and each
                        // buy or sell fills only its own lot column and blanks the other one.
                        if (cd.buySell.startsWith("B")) {
                            tableModel.setValueAt("Buy", row, 3);
                            // Lots equal the amount divided by the contract size; for example, an
                            // amount of 100000 with a contract size of 100000 gives 1 lot.
                            tableModel.setValueAt(NumberUtil.formatLot(cd.amount/cd.contractSize), row, 5);
                            tableModel.setValueAt("", row, 6);
                            boughtLot += (cd.amount/cd.contractSize);
                        } else {
                            tableModel.setValueAt("Sell", row, 3);
                            tableModel.setValueAt("", row, 5);
                            tableModel.setValueAt(NumberUtil.formatLot(cd.amount/cd.contractSize), row, 6);
                            soldLot += (cd.amount/cd.contractSize);
                        }
                        // heldLot adds the lots of both buys and sells, so the totals row shows
                        // the overall lot count next to separate bought and sold totals.
                        heldLot += (cd.amount/cd.contractSize);

                        tableModel.setValueAt(NumberUtil.formatLot(cd.amount/cd.contractSize), row, 4);
                        tableModel.setValueAt(NumberUtil.formatLot(cd.executedAmount/cd.contractSize), row, 7);
                        tableModel.setValueAt(NumberUtil.formatAmount(cd.amount), row, 8);


                        tableModel.setValueAt(cd.contract, row, 9);
                        if (cd.slType == 0) {
                            tableModel.setValueAt(UiConstants.ORDER_TYPES[0], row, 10);
                        } else if (cd.slType == 1) {
                            tableModel.setValueAt(UiConstants.ORDER_TYPES[1], row, 10);
                        }

                        tableModel.setValueAt(NumberUtil.formatDecimal(cd.price, cd.decimalPlaces, cd.decimalPlaces), row, 11);
                        tableModel.setValueAt(cd.createdTime, row, 13);

                        tableModel.setValueAt(cd.executedTime, row, 14);
                        tableModel.setValueAt(cd.dealer, row, 15);

                        //Liq Method
                        if (cd.liqMethod == 1) {
                            tableModel.setValueAt("LIFO", row, 16);
                        } else if (cd.liqMethod == 2) {
                            tableModel.setValueAt("FIFO", row, 16);
                        } else if (cd.liqMethod == 3) {
                            tableModel.setValueAt("MANUAL", row, 16);
                        } else {
                            // Any liquidation method other than 1, 2 or 3 is shown as "NEW", and
                            // this includes the default -1 used when the field is missing.
                            tableModel.setValueAt("NEW", row, 16);
                        }
                        // The default -1 for a missing OCO reference leaves the cell blank.
                        if (cd.ocoRef >= 0) {
                            tableModel.setValueAt(String.valueOf(cd.ocoRef), row, 17);
                        } else {
                            tableModel.setValueAt("", row, 17);
                        }
                    }
                    row--;
                }

                // totals row
                tableModel.setRowCount(tableModel.getRowCount()+1);
                int t_row = tableModel.getRowCount()-1;
                // When t_row is 0 the map was empty, so the new totals row is the only row and the
                // row index is rebuilt for it.
                if(t_row == 0) {
                    tableModel.buildRowIndex();
                }

                // The totals row is written with setDataValueAt, not setValueAt as used for the
                // data rows above.
                tableModel.setDataValueAt(NumberUtil.formatLot(heldLot), t_row, 4);
                tableModel.setDataValueAt(NumberUtil.formatLot(boughtLot), t_row, 5);
                tableModel.setDataValueAt(NumberUtil.formatLot(soldLot), t_row, 6);

            }

        } catch (Exception e) {
            // If filling the table fails, the error is logged, the rows are cleared but the maps
            // are kept, an info dialog is shown, and the get button is enabled again.
            Log.logException(1, 4, e);
            resetState(false);
            showInfoDialog();
            getButton.setEnabled(true);
        }
        dataTable.repaint();
        if (forceReloadRowIndex) {
            super.onUpdate( (KeyValueMessage) null);
        }
    }



    /**
     * Unlike resetState(false), this also empties both order maps.
     */
    @Override
    public void clearRows() {
        resetState(true);
    }

    /**
     * Always clears the table rows, drops the pending flag and disables the get button; clearData
     * also empties both maps.
     */
    public void resetState(boolean clearData) {
        super.clearRows();
        requestPending = false;
        getButton.setEnabled(false);

        if (clearData) {
            executedOrders.clear();
            workingOrders.clear();
        }
    }

    /**
     * Enabling only turns the button back on and clears the pending flag; disabling does a full
     * reset that also empties both maps.
     */
    public void setRequestEnabled(boolean b) {
        if (b) {
            getButton.setEnabled(true);
            requestPending = false;
        } else {
            resetState(true);
        }
    }
}
