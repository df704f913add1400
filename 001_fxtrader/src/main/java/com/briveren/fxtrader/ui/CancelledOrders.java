/*
 * Keeps two lists of cancelled orders, one per tab, and shows the selected one in a table with
 * buy, sell and total lot sums. The retrieve button sends a query through the main frame and marks
 * a request as pending. The reply arrives in onDataChanged, which picks a map from the reply type
 * and adds, updates or removes records keyed by account and order number. It then redraws the
 * table if that map's tab is showing and re-enables the button. refreshTable resizes the table
 * model to the map, fills rows from the bottom up and adds a totals row; reset and
 * setCancelEnabled clear the pending flag and the maps.
 */
package com.briveren.fxtrader.ui;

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

import com.briveren.fxtrader.cache.FieldCodec;
import com.briveren.fxtrader.model.ColumnDef;
import com.briveren.fxtrader.model.ErrorLog;
import com.briveren.fxtrader.model.Formatter;
import com.briveren.fxtrader.model.Messages;
import com.briveren.fxtrader.model.Theme;
import com.briveren.fxtrader.model.TradeRecord;

public class CancelledOrders extends TradeTableFrame implements ActionListener, MouseListener {
  /**
   * Set when a retrieve request is sent and cleared when a reply is handled or on reset; while it
   * is set the retrieve button stays disabled.
   */
  private boolean requestPending = false;
  private JLabel cancelledOrdersLabel = new JLabel(" Cancelled Orders");
  private TradingFrameBase mainFrame;
  /**
   * Shared by all instances; setAccountColumnWidth restores the account column to this width when
   * it is shown again.
   */
  private static int accountColumnWidth = 95;
  /**
   * Records for tab 0, keyed by "account_orderNo" and kept in insertion order, which sets the row
   * order in refreshTable.
   */
  protected LinkedHashMap orders = new LinkedHashMap();
  /**
   * Records for tab 1, filled from replies whose rettype is present and not "5".
   */
  protected LinkedHashMap otherOrders = new LinkedHashMap();

  public CancelledOrders(JFrame frame, String title, boolean resizable, boolean closable,
                     boolean maximizable, boolean iconifiable, ImageIcon icon, boolean visible) {
    // The superclass is always built hidden; the caller's visible flag is only kept in
    // initialized.
    super(300, 150, 520, 250, title, resizable, closable, maximizable, iconifiable, icon, false);
    this.mainFrame = (TradingFrameBase)frame;
    this.initialized = visible;
    this.setTableName("CancelledOrder");
    int columnHide = 0;
    int columnZero = 0;
    int columnDefault = 80;
    int columnTextHide = 0;
    int columnZeroLeft = 0;
    int columnWideLeft = 95;
    int columnMinimum = 0;
    int columnRight = 90;
    int columnTextLeft = 0;
    // The order of these definitions fixes the column indexes that refreshTable and
    // setAccountColumnWidth use, e.g. Acc is 2, Lot 4, Bought Lot 5, Sold Lot 6 and Remarks 18.
    Vector rows = new Vector(20);
    rows.add(new ColumnDef("Ref", 60, 0, 2, -1));
    rows.add(new ColumnDef("Group", 0, 0, 2, -1));
    rows.add(new ColumnDef("Acc", accountColumnWidth, 0, 2, -1));
    rows.add(new ColumnDef("B/S", columnTextHide, 1, 0, -1));
    rows.add(new ColumnDef("Lot", columnHide, 0, 4, 1));
    rows.add(new ColumnDef("Bought Lot", columnDefault, 0, 4, 1));
    rows.add(new ColumnDef("Sold Lot", columnDefault, 0, 4, 1));
    rows.add(new ColumnDef("Amount", columnRight, 0, 4, 2));
    rows.add(new ColumnDef("Contract", 70, 7, 0, -1));
    rows.add(new ColumnDef("S/L", 70, 3, 0, -1));
    rows.add(new ColumnDef("Request Rate", 80, 0, 4, -1));
    rows.add(new ColumnDef("OrderDate", 125, 0, 0, -1));
    rows.add(new ColumnDef("Cancel Date", 125, 0, 0, -1));
    rows.add(new ColumnDef("Dealer", columnMinimum, 0, 2, -1));
    rows.add(new ColumnDef("GT", 80, 4, 0, -1));
    rows.add(new ColumnDef("Liq. Method", 80, 5, 0, -1));
    rows.add(new ColumnDef("OCO Ref", columnWideLeft, 0, 2, -1));
    rows.add(new ColumnDef("Liq. Rate", columnZeroLeft, 0, 4, -1));
    rows.add(new ColumnDef("Remarks", columnTextLeft, 0, 2, -1));
    rows.add(new ColumnDef("fColor", columnZero, 0, 2, -1));
    super.setRows(rows, true);
    // Retrieve and filter controls start hidden and appear only when tab 1 is selected, through
    // stateChanged.
    this.setControlsVisible(false);
    this.useAlternateDetail = true;
    JPanel topPanel = new JPanel();
    JPanel cancelOrdersPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    this.retrieveButton.setPreferredSize(new Dimension(100, 20));
    topPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    topPanel.add(this.retrieveButton);
    cancelOrdersPanel.setMinimumSize(new Dimension(400, 20));
    cancelOrdersPanel.setPreferredSize(new Dimension(400, 20));
    cancelOrdersPanel.setBorder(new EtchedBorder(0));
    this.cancelledOrdersLabel.setBounds(5, 0, 400, 20);
    cancelOrdersPanel.add(this.cancelledOrdersLabel);
    this.toggleBar.add(topPanel, "Center");
    this.retrieveButton.addActionListener(this);
    this.setVisible(false);
    this.selectRow(0, false);
    // The detach and attach items and the right-click listeners are added only when the main frame
    // allows detaching; mouseClicked checks the same flag again.
    if (!mainFrame.isDetachDisabled()) {
      mainFrame.addMenuItem(detachItem, "Detach");
      mainFrame.addMenuItem(attachItem, "Attach");
      this.popupMenu.add(detachItem);
      this.popupMenu.add(attachItem);
      table.addMouseListener(this);
      scrollPane.addMouseListener(this);
    }
  }

  /**
   * Column 2 is the account column; a width of 0 collapses it and true restores the shared
   * accountColumnWidth.
   */
  public void setAccountColumnWidth(boolean visible) {
    if (visible) {
        this.setColumnWidth(2, accountColumnWidth);
    }
    else {
        this.setColumnWidth(2, 0);
    }
  }

  public void actionPerformed(ActionEvent evt) {
    if (mainFrame.connected) {
      Object source = evt.getSource();

      if (source == retrieveButton) {
          // Outside trading hours the click is ignored without a message; inside, the old rows are
          // cleared, but not the maps, and the button stays disabled until onDataChanged or reset
          // handles the reply.
          if (this.isTradingHours()) {
              this.reset(false);
              this.retrieveButton.setEnabled(false);
              this.requestPending = true;
              FieldCodec serviceCodec = new FieldCodec(2, 11);
              serviceCodec.addField("type", "2");
              // ga is "0" when the all box is ticked and "1" otherwise; a date is sent as an empty
              // string when its combo box has no selection.
              serviceCodec.addField("ga", allCheckBox.isSelected() ? "0" : "1");
              serviceCodec.addField("fd", fromDateBox.getSelectedItem() == null ? "" : fromDateBox.getSelectedItem().toString());
              serviceCodec.addField("td", toDateBox.getSelectedItem() == null ? "" : toDateBox.getSelectedItem().toString());
              serviceCodec.addField("gc", "");
              // For account type "2" the query is limited to this user's displayName; for any
              // other type "-1" is sent as the account.
              if (mainFrame.getAccountType().equals("2"))
                serviceCodec.addField("ac", mainFrame.displayName);
              else
                serviceCodec.addField("ac", "-1");
              serviceCodec.addField("contract", "");
              serviceCodec.addField("b/s", "");
              serviceCodec.addField("role", mainFrame.shortName);
              mainFrame.sendRequest(serviceCodec.serialize());
          }
      }
    }
    else
      JOptionPane.showMessageDialog(this, Messages.getMessage("310"), Messages.getMessage("101"), JOptionPane.ERROR_MESSAGE);

    // Runs on every event, including when not connected, so the superclass still handles its own
    // buttons.
    super.actionPerformed(evt);
  }

  public void mouseEntered(MouseEvent evt) {}

  public void mouseExited(MouseEvent evt) {}

  public void mousePressed(MouseEvent evt) {}

  public void mouseReleased(MouseEvent evt) {}

  /**
   * Only a single right-click opens the popup, placed at the click point relative to the table.
   */
  public void mouseClicked(MouseEvent evt) {
    if (!mainFrame.isDetachDisabled()) {
      int mouseButton = evt.getButton();

      if (mouseButton == MouseEvent.BUTTON3) {  // Right mouse button
        if (evt.getClickCount() == 1) {
          popupMenu.show(table, evt.getX(), evt.getY());
        }
      }
    }
  }

  /**
   * Tab 0 shows orders and tab 1 shows otherOrders; the table is rebuilt from scratch with
   * activate set, and the controls are shown only on tab 1.
   */
  public void stateChanged(ChangeEvent evt) {
    int selectedIndex = ((JTabbedPane)evt.getSource()).getSelectedIndex();

    this.refreshTable(selectedIndex, true);
    this.setControlsVisible(selectedIndex == 1);
    super.stateChanged(evt);
  }

  public void setControlsVisible(boolean visible) {
    retrieveButton.setVisible(visible);
    filterPanel.setVisible(visible);
    super.setDatePanelVisible(visible, visible);
  }

  public void onDataChanged(FieldCodec codec) {
    String retType = codec.getField("rettype");
    String status = codec.getField("status");
    int tableIndex;
    LinkedHashMap table;

    // A missing rettype or "5" goes to orders on tab 0; any other value goes to otherOrders on tab
    // 1.
    if ((retType != null) && (!retType.equals("5"))) {
        tableIndex = 1;
        table = otherOrders;
    }
    else {
        tableIndex = 0;
        table = orders;
    }

    // Status "4" empties the target map first, so this reply replaces its contents instead of
    // merging with them.
    if ((status != null) && (status.equals("4"))) {
        table.clear();
    }

    int itemCount = Formatter.parseInt(codec.getField("noitem"), 0);
    int activeRow = -1;
    TradeRecord item;

    // Items are numbered 1 to noitem in the reply fields and are read from the last to the first;
    // a missing or bad noitem parses to 0 and skips the loop.
    for (int i = itemCount; i >= 1; i--) {
      String key = "";
      String group = codec.getField("gc" + i);

      if (group == null) {
          key = "";
      }

      StringBuffer strBuff = new StringBuffer();
      strBuff.append(codec.getField("ac" + i));
      strBuff.append("_");
      strBuff.append(codec.getField("ono" + i));
      // The map key joins account and order number, e.g. account "A1" and ono "1001" give
      // "A1_1001", so the same order number under two accounts stays as two records.
      key = strBuff.toString();

      String _is = codec.getField("_is" + i);
      int ticket = Formatter.parseInt(codec.getField("ono" + i), -1);

      // An item without a valid order number is skipped entirely, so it can neither add nor delete
      // a record.
      if (ticket < 0) {
          item = null;
          continue;
      }

      // A missing _is is handled like new or modify: the record is found by key, or created and
      // appended, and then every field is overwritten from the reply.
      if (_is == null || _is.equals("2") || _is.equals("1")) {// new or modify
         item = (TradeRecord)table.get(key);
         if (item == null) {
             item = new TradeRecord(ticket);
             table.put(key, item);
         }
         item.source = codec.getField("gc" + i);
         item.code = codec.getField("ac" + i);
         item.description = codec.getField("mkt" + i);
         item.owner = codec.getField("b/s" + i);
         item.account = codec.getField("created" + i);
         item.amount = Formatter.parseDouble(codec.getField("price" + i), 0.0);
         item.ratio = Formatter.parseAmount(codec.getField("amount" + i), 0, 0);
         item.digits = Formatter.parseInt(codec.getField("s/l" + i), 0);
         // For gt 0 the good-till text comes from gttime, which refreshTable shows in column 14;
         // for 1 and higher the text is cleared and refreshTable shows its own label.
         item.level = Formatter.parseInt(codec.getField("gt" + i), 0);

         if (item.level == 0) {
             item.type = codec.getField("gttime" + i);
         }
         else if (item.level == 1) {
             item.type = "";
         }
         else {
             item.type = "";
         }

         item.reference = codec.getField("dealer" + i);
         // Decimal places default to 4 when dp is missing; refreshTable uses this value for the
         // request rate.
         item.precision = Formatter.parseInt(codec.getField("dp" + i), 4);
         // cs is the divisor that turns amount into lots in refreshTable, e.g. amount 200000 with
         // cs 100000 shows 2 lots.
         item.high = Formatter.parseDouble(codec.getField("cs" + i), 0.0);
         item.state = 0;
         item.slot = Formatter.parseInt(codec.getField("liqmethod" + i), -1);
         // OCO No, liqref, Liq Rate, Remarks
         item.ticket = Formatter.parseInt(codec.getField("ocoref" + i), -1);
         item.price = Formatter.parseDouble(codec.getField("liqrate" + i), -1.0);
         item.title = codec.getField("liqref" + i);
         item.bank = codec.getField("executed" + i);
         item.first = codec.getField("comment" + i);
        }
        else if (_is.equals("3")) { // delete
          table.remove(key);
        }
      }
      item = null;

    // The table is redrawn only when the map just changed belongs to the tab on screen; the other
    // tab is rebuilt when stateChanged selects it.
    activeRow = tabbedPane.getSelectedIndex();
    if (tableIndex == activeRow) {
        this.refreshTable(activeRow, false);
    }

    // Any reply, even an empty one, ends a pending retrieve and re-enables the button.
    if (requestPending) {
      requestPending = false;
      retrieveButton.setEnabled(true);
    }

    super.onDataChanged(codec);
  }

  public void refreshTable(int index, boolean activate) {
    Object dialog = null;
    LinkedHashMap records;

    if (index == 0) {
      records = orders;
    }
    else {
        records = otherOrders;
    }

    int rowCount = 0;
    double bsubTotal = 0;
    double esubTotal = 0;
    double totalAmount = 0;

    try {
      // Resizing and filling happen while holding the model's lock so other code that also locks
      // the model never sees a half-built table.
      synchronized (tableModel) {
          if (activate)
             tableModel.clearData();

         rowCount = tableModel.getRowCount();
         // The row count is matched to the map size first, e.g. 5 rows and 3 records remove two
         // rows from the top, and 2 rows and 4 records append two empty rows.
         int difference = records.size() - rowCount;
         if (difference > 0) {
             String[] row = new String[tableModel.getColumnCount()];

             for (int i = 0; i < difference; i++)
                 tableModel.addRow(row);
         }
         else if (difference < 0) {
             difference = Math.abs(difference);

             for (int i = 0; i < difference; i++)
                 tableModel.removeRow(0);
         }
         tableModel.refreshData();

         Iterator iterator = records.values().iterator();
         TradeRecord item;
         // Rows are filled from the last one upward, so the first record in map order lands at the
         // bottom, e.g. three records go to rows 2, 1 and 0.
         int row = tableModel.getRowCount() - 1;

         while (iterator.hasNext() && (row >= 0)) {
             item = (TradeRecord)iterator.next();
             if (item != null) {
                 tableModel.setValueAt(String.valueOf(item.kind), row, 0);
                 tableModel.setValueAt(item.source, row, 1);
                 tableModel.setValueAt(item.code, row, 2);

                 // An owner starting with "B" is a buy and puts its lots in column 5; anything
                 // else is a sell in column 6. Both add to the total in column 4.
                 if (item.owner.startsWith("B")) {
                 tableModel.setValueAt("Buy", row, 3);
                 tableModel.setValueAt(Formatter.formatLot(item.ratio / item.high), row, 5);
                 tableModel.setValueAt("", row, 6);
                 bsubTotal += (item.ratio / item.high);
             }
             else {
                 tableModel.setValueAt("Sell", row, 3);
                 tableModel.setValueAt("", row, 5);
                 tableModel.setValueAt(Formatter.formatLot(item.ratio / item.high), row, 6);
                 esubTotal += (item.ratio / item.high);
             }
             totalAmount += (item.ratio / item.high);
             tableModel.setValueAt(Formatter.formatLot(item.ratio / item.high), row,  4);

             tableModel.setValueAt(Formatter.formatAmount(item.ratio), row,  7);
             tableModel.setValueAt(item.description, row,  8);

             // Stop/limit values other than 0 and 1 leave column 9 as it was.
             if (item.digits == 0)
               tableModel.setValueAt(Theme.stopLimitLabels[0], row, 9);
             else if (item.digits == 1)
               tableModel.setValueAt(Theme.stopLimitLabels[1], row, 9);

             tableModel.setValueAt(Formatter.formatRate(item.amount, item.precision, item.precision), row, 10);
             tableModel.setValueAt(item.account, row, 11);
             tableModel.setValueAt(item.bank, row, 12);
             tableModel.setValueAt(item.reference, row, 13);

             if (item.level == 1) {
               tableModel.setValueAt("GTC", row, 14);
             }
             else if (item.level == 2) {
               tableModel.setValueAt("Day End", row, 14);
             }
             else if (item.level == 0) {
               tableModel.setValueAt(item.type, row, 14);
             }

             // liqmethod 1, 2 and 3 map to LIFO, FIFO and MANUAL; any other value, including the
             // default -1, shows NEW.
             if (item.slot == 1) {
               tableModel.setValueAt("LIFO", row, 15);
             }
             else if (item.slot == 2) {
               tableModel.setValueAt("FIFO", row, 15);
             }
             else if (item.slot == 3) {
               tableModel.setValueAt("MANUAL", row, 15);
             }
             else {
               tableModel.setValueAt("NEW", row, 15);
             }

             if (item.ticket >= 0) {
               tableModel.setValueAt(String.valueOf(item.ticket), row, 16);
             }
             else {
               tableModel.setValueAt("", row, 16);
             }

             tableModel.setValueAt(item.first, row, 18);
         }

             row--;
         }

         // Append the totals row
         tableModel.setRowCount(tableModel.getRowCount() + 1);
         row = tableModel.getRowCount() - 1;
         // With no records the totals row is the only row, so the model data is cleared before the
         // zero totals are written.
         if (row == 0) {
                tableModel.clearData();
         }
         tableModel.setTotalAt(Formatter.formatLot(totalAmount), row, 4);
         tableModel.setTotalAt(Formatter.formatLot(bsubTotal), row, 5);
         tableModel.setTotalAt(Formatter.formatLot(esubTotal), row, 6);
      }
    }
    catch (Exception ex) {
      // Any failure while filling the table clears the rows but keeps the maps, shows a message
      // and re-enables retrieve so the user can try again.
      ErrorLog.log(1, 4, ex);
      this.reset(false);
      showMessage();
      retrieveButton.setEnabled(true);
    }

    table.repaint();

    // Only a full rebuild, as from a tab switch, notifies the superclass, and it passes null
    // because no reply codec is involved.
    if (activate) {
       super.onDataChanged(null);
    }
  }

  @Override
  public void clearRows() {
     this.reset(true);
  }

  public void reset(boolean resetTable) {
    super.clearRows();
    requestPending = false;
    // Retrieve is left disabled after a reset; setCancelEnabled(true) is what enables it again.
    retrieveButton.setEnabled(false);

    if (resetTable) {
       orders.clear();
       otherOrders.clear();
    }
  }

  /**
   * Enabling makes retrieve available and drops any pending state; disabling clears the table and
   * both maps.
   */
  public void setCancelEnabled(boolean enabled) {
    if (enabled) {
      retrieveButton.setEnabled(true);
      requestPending = false;
    }
    else {
        this.reset(true);
    }
  }
}
