/*
 * Shows liquidation records, each with a sell side and a buy side, in a table window with a totals
 * row at the bottom. The Get button sends a request built from the date criteria. onUpdate merges
 * the numbered records of each reply into one of two keyed maps, chosen by the reply's "rettype".
 * refreshTable then copies the map for the current viewMode into the table model and appends
 * totals. The AutoUpdate box switches viewMode between 1 (normalEntries) and 3 (counterEntries).
 * requestPending and the Get button's enabled state move together: both change when a request is
 * sent, and both are restored by the next update or by resetState.
 */
package com.briveren.fxtrader.common.ui;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.util.Log;
import com.briveren.fxtrader.common.util.HistoryInfo;
import com.briveren.fxtrader.common.util.Instrument;
import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.NumberUtil;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;

/**
 * Acts as its own listener for the Get button, the AutoUpdate box, the print menu item and mouse
 * clicks on the table.
 */
public class LiquidationView extends TradeTableFrame implements ActionListener, MouseListener {
  private TraderFrame traderFrame;
  
  //SECTION : FIELDS
  protected LinkedHashMap normalEntries = new LinkedHashMap();
  /**
   * Both maps are keyed by account_buyDate_buyRef_sellDate_sellRef. onUpdate puts replies whose
   * rettype is 3 into counterEntries and all others into normalEntries. The LinkedHashMap
   * insertion order becomes the row order in refreshTable.
   */
  protected LinkedHashMap counterEntries = new LinkedHashMap();
  
  /**
   * Set when a Get request is sent; onUpdate re-enables the Get button only while this is true,
   * and resetState clears it.
   */
  private boolean requestPending = false;
  
  private javax.swing.JLabel titleLabel = new JLabel("Liquidation");
  
  /**
   * Static, so one width is shared by every instance; used when the Acc column is built and again
   * when setAccountColumnVisible(true) restores it.
   */
  private static int accountWidth = 95;
  
  /**
   * Either 1 or 3; chooses which map refreshTable shows and which replies cause onUpdate to
   * redraw.
   */
  private int viewMode = 1;
  
  /**
   * These three items are put into one ButtonGroup in initMenus, so selecting one deselects the
   * others.
   */
  private JCheckBoxMenuItem viewAllItem = new JCheckBoxMenuItem(
      "View All Account Type", true);
  private JCheckBoxMenuItem viewNormalItem = new JCheckBoxMenuItem(
      "View Normal Client", false);
  private JCheckBoxMenuItem viewCounterItem = new JCheckBoxMenuItem(
      "View Counter Parties", false);
  
  //SECTION : CONSTRUCTOR
  public LiquidationView(JFrame ffxTrader, String s, boolean flag, boolean flag1,
      boolean flag2, boolean flag3, ImageIcon imageicon, boolean flag4) {
    super(300, 150, 560, 250, s, flag, flag1, flag2, flag3, imageicon, true);
    traderFrame = (TraderFrame) ffxTrader;
    // The last constructor flag decides whether the AutoUpdate box is placed on the panel and
    // whether setAutoUpdate(true) can switch into live mode.
    flagFlag = flag4;
    // The widths left at 0 (fColor, Value Date, Interest, Conv Rate, Reg Fee) make those columns
    // start hidden while keeping their indices.
    int i = 0;
    int j = 80;
    int k = 0;
    int l = 0;
    int i1 = 90;
    int j1 = 0;
    int k1 = 0;
    int l1 = 0;
    int i2 = 150;
    int j2 = 0;
    setTableName("Liquidation");
    // The order of these columns fixes the indices refreshTable writes to: 0 Liq.Ref through 18
    // Time. The last column, fColor, is never written there.
    Vector vector = new Vector(20);
    vector.add(new Instrument("Liq.Ref", j, 0, 2, -1));
    vector.add(new Instrument("Acc", accountWidth, 0, 2, -1));
    vector.add(new Instrument("Tran. Date", 85, 0, 0, -1));
    vector.add(new Instrument("Contract", 70, 7, 2, -1));
    vector.add(new Instrument("Lot", 50, 0, 4, -1));
    vector.add(new Instrument("Amount", i1, 0, 4, 2));
    vector.add(new Instrument("Sell Date", 85, 0, 0, -1));
    vector.add(new Instrument("Sell Ref", 80, 0, 2, -1));
    vector.add(new Instrument("Sell Price", 80, 0, 4, -1));
    vector.add(new Instrument("Buy Date", 85, 0, 0, -1));
    vector.add(new Instrument("Buy Ref", 80, 0, 2, -1));
    vector.add(new Instrument("Buy Price", 80, 0, 4, -1));
    vector.add(new Instrument("Commission", 80, 0, 4, 0));
    vector.add(new Instrument("Reg Fee", l1, 0, 4, 0));
    vector.add(new Instrument("Conv Rate", k1, 0, 4, -1));
    vector.add(new Instrument("LiqPL", 90, 2, 4, 0));
    vector.add(new Instrument("Interest", j1, 2, 4, 0));
    vector.add(new Instrument("Value Date", k, 0, 0, -1));
    vector.add(new Instrument("Time", i2, 0, 2, -1));
    vector.add(new Instrument("fColor", i, 0, 2, -1));
    this.setColumns(vector, true);
    javax.swing.JPanel jpanel = new JPanel();
    javax.swing.JPanel jpanel1 = new JPanel();
    setControlsVisible(true);
    
    // The box gets a listener in every case, but it is added to the panel only when flagFlag is
    // set.
    autoUpdateBox = new JCheckBox("AutoUpdate");
    
    getButton.setPreferredSize(new Dimension(100, 20));
    jpanel.setLayout(new FlowLayout(0, 5, 0));
    jpanel.add(getButton);
    if (flagFlag) {
      jpanel.add(autoUpdateBox);
    }
    jpanel1.setMinimumSize(new Dimension(400, 20));
    jpanel1.setPreferredSize(new Dimension(400, 20));
    jpanel1.setLayout(new DialogLayout());
    jpanel1.setBorder(new EtchedBorder(0));
    titleLabel.setBounds(10, 0, 400, 20);
    jpanel1.add(titleLabel);
    
    westPanel.add(jpanel, "Center");
    
    getButton.addActionListener(this);
    autoUpdateBox.addActionListener(this);
    // initMenus must run after traderFrame is assigned above, because it registers menu items with
    // that frame.
    groupedView = true;
    resizeRows();
    this.setVisible(false);
    initMenus();
    setSortColumn(0, false);
    
  }
  
  /**
   * The print item is always registered. Detach, attach and the mouse listeners that open the
   * popup are added only outside debug mode.
   */
  private void initMenus() {
    ButtonGroup buttongroup = new ButtonGroup();
    buttongroup.add(viewAllItem);
    buttongroup.add(viewNormalItem);
    buttongroup.add(viewCounterItem);
    traderFrame.addMenuItem(printItem, "Print");
    popupMenu.add(printItem);
    popupMenu.addSeparator();
    printItem.addActionListener(this);
    if (!traderFrame.isDebugMode()) {
      traderFrame.addMenuItem(detachItem, "Detach");
      traderFrame.addMenuItem(attachItem, "Attach");
      popupMenu.add(detachItem);
      popupMenu.add(attachItem);
      dataTable.addMouseListener(this);
      scrollPane.addMouseListener(this);
    }
  }
  
  /**
   * Hides the account column by giving it zero width rather than removing it, so the fixed column
   * indices used by refreshTable stay valid.
   */
  public void setAccountColumnVisible(boolean visible) {
    if (visible) {
      setColumnWidth(1, accountWidth);
    } else {
      setColumnWidth(1, 0);
    }
  }
  
  /**
   * Stores the title and shows it through applyTitle, whose super.setTitle call skips this
   * override, so the two methods do not call each other in a loop.
   */
  @Override
  public void setTitle(String newTitle) {
    title = newTitle;
    applyTitle();
  }
  
  public void applyTitle() {
    super.setTitle(title);
  }
  
  /**
   * When the trader frame is not connected, every action only shows an error dialog. In both
   * branches, super.actionPerformed runs last so the base frame also sees the event.
   */
  @Override
  public void actionPerformed(ActionEvent actionevent) {
    if (traderFrame.connected) {
      // A Get request goes out only if the criteria validate. resetState(false) empties the table
      // but keeps both maps, and it disables the button until the reply arrives.
      if (actionevent.getSource() == getButton && this.validateCriteria()) {
        resetState(false);
        getButton.setEnabled(false);
        requestPending = true;
        KeyValueMessage fxmessage = new KeyValueMessage(2, 32);
        fxmessage.addField("type", "2");
        // "ga" is "0" when the today box is ticked and "1" otherwise; an empty date combo is sent
        // as an empty string.
        fxmessage.addField("ga", todayCheckBox.isSelected() ? "0" : "1");
        fxmessage.addField("fd", fromDateCombo.getSelectedItem() == null ? ""
            : fromDateCombo.getSelectedItem().toString());
        fxmessage.addField("td", toDateCombo.getSelectedItem() == null ? ""
            : toDateCombo.getSelectedItem().toString());
        fxmessage.addField("contract", "");
        
        // User level "2" sends its own account code; every other level sends "-1" in that field.
        if (traderFrame.getUserLevel().equals("2"))
          fxmessage.addField("ac", traderFrame.accountCode);
        else {
          fxmessage.addField("ac", "-1");
        }
        fxmessage.addField("role", traderFrame.profileType);
        fxmessage.addField("gc", "");
        // onUpdate later clears requestPending and re-enables the Get button.
        traderFrame.sendMessage(fxmessage.serialize());
      }else if (actionevent.getSource() == printItem) {
        printTable();
      } else if (actionevent.getSource() == autoUpdateBox) {
        // Toggling only empties the table rows; both maps are kept, so refreshTable can redraw at
        // once from the map for the new mode (3 when ticked, 1 when not).
        tableModel.setRowCount(0);
        if (autoUpdateBox.isSelected()) {
          getButton.setEnabled(false);
          this.setCriteriaVisible(false);
          viewMode = 3;
          refreshTable(3);
        } else {
          getButton.setEnabled(true);
          viewMode = 1;
          refreshTable(1);
        }
      }
    } else {
      JOptionPane.showMessageDialog(this, MessageResolver
          .getLocalizedMessage("310"), MessageResolver
          .getLocalizedMessage("101"), 0);
    }
    super.actionPerformed(actionevent);
  }
  
  /**
   * The followings are methods implementing {@code MouseListener}'s
   */
  public void mouseEntered(MouseEvent e) {
  }
  
  public void mouseExited(MouseEvent e) {
  }
  
  public void mousePressed(MouseEvent e) {
  }
  
  public void mouseReleased(MouseEvent e) {
  }
  
  /**
   * Only a single right-button click opens the popup, positioned at the click point on the data
   * table; the debug check repeats the one in initMenus.
   */
  public void mouseClicked(MouseEvent e) {
    if (!traderFrame.isDebugMode() && e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1) {
      popupMenu.show(dataTable, e.getX(), e.getY());
    }
  }
  
  @Override
  public void stateChanged(ChangeEvent changeevent) {
    super.stateChanged(changeevent);
  }
  
  // Show/hide the request controls
  public void setControlsVisible(boolean flag) {
    getButton.setVisible(flag);
    toggleButton.setVisible(flag);
    super.setDateControlsShown(flag, flag);
  }
  
  public void onMessage(KeyValueMessage fxmessage) {    
  }
  
  @Override
  public void onUpdate(KeyValueMessage fxmessage){
    String s = fxmessage.getField("rettype");
    String s1 = fxmessage.getField("status");
    
    int ialltype = NumberUtil.parseInt(s, 1); // the view the records are for: 1 the Get answers, 3 the auto-update (live) view
    // Any rettype other than 3, including the default 1, goes to normalEntries.
    LinkedHashMap linkedhashmap = ialltype == 3 ? counterEntries : normalEntries;
    // Status "4" empties the chosen map before merging, so that reply replaces the old set instead
    // of adding to it.
    if (s1 != null && s1.equals("4"))
      linkedhashmap.clear();
    // Record fields carry suffixes 1..noitem, and the loop walks from the highest down. With
    // noitem=3, new keys enter the map in the order 3, 2, 1, while keys already present keep their
    // old position.
    int i = NumberUtil.parseInt(fxmessage.getField("noitem"), 0);
    HistoryInfo historyinfo=null;
    for (int j = i; j >= 1; j--) {
      String contract = fxmessage.getField("gc" + j);
      if (contract == null)
        contract = "";
      // entry key: account_buyDate_buyRef_sellDate_sellRef
      StringBuffer stringbuffer = new StringBuffer();
      stringbuffer.append(fxmessage.getField("ac" + j));
      stringbuffer.append("_");
      stringbuffer.append(fxmessage.getField("bed" + j));
      stringbuffer.append("_");
      stringbuffer.append(fxmessage.getField("bno" + j));
      stringbuffer.append("_");
      stringbuffer.append(fxmessage.getField("sed" + j));
      stringbuffer.append("_");
      stringbuffer.append(fxmessage.getField("sno" + j));
      String s4 = stringbuffer.toString();
      // "1", "2" or missing adds/updates the entry, "3" removes it
      String isflag = fxmessage.getField("_is" + j);
      // Values of "_is" other than null, "1", "2" and "3" are ignored, so the record is neither
      // added nor removed.
      if (isflag == null || isflag.equals("2") || isflag.equals("1")) {
        historyinfo = (HistoryInfo) linkedhashmap.get(s4);
        String ic = fxmessage.getField("ic" + j);
        String s8 = null;
        String st = fxmessage.getField("st" + j);
        // The account type is copied onto new and existing records alike, so an update without
        // "at" sets it to the fallback -1.
        int accountType=NumberUtil.parseInt(fxmessage.getField("at" + j), -1);
        if (historyinfo == null) {
          // "dp" (fallback 4) is the digit count for both prices. The amount is formatted with 0
          // digits. Unlike the update branch, commission, P/L, interest and contract size go in
          // here unformatted.
          int k1 = NumberUtil.parseInt(fxmessage.getField("dp" + j), 4);

          historyinfo = new HistoryInfo(fxmessage.getField(
              "gc" + j), fxmessage.getField("ac" + j), ic, fxmessage.getField(
              "ed" + j), fxmessage.getField("ono" + j), NumberUtil.formatDecimal(fxmessage
              .getField("qty" + j), 0, 0), fxmessage.getField("sed" + j),
              fxmessage.getField("sno" + j), NumberUtil.formatDecimal(fxmessage.getField("sep" + j),
              k1, k1), fxmessage.getField("sclient" + j), fxmessage
              .getField("sdealer" + j), fxmessage.getField("bed" + j),
              fxmessage.getField("bno" + j), NumberUtil.formatDecimal(fxmessage.getField("bep" + j),
              k1, k1), fxmessage.getField("bclient" + j), fxmessage
              .getField("bdealer" + j), fxmessage.getField("wil" + j), fxmessage
              .getField("com" + j), fxmessage.getField("pl" + j), fxmessage
              .getField("in" + j), fxmessage.getField("vd" + j), fxmessage
              .getField("dp" + j), fxmessage.getField("cs" + j), fxmessage
              .getField("crate" + j), st, fxmessage.getField("trf" + j));
        } else {
          // Partial update: only fields present in the message overwrite the stored record, so a
          // reply may carry only what changed.
          if (fxmessage.getField("gc" + j) != null)
            historyinfo.groupCode = fxmessage.getField("gc" + j);
          if (fxmessage.getField("ac" + j) != null)
            historyinfo.account = fxmessage.getField("ac" + j);
          if (ic != null)
            historyinfo.contract = ic;
          if (fxmessage.getField("ed" + j) != null)
            historyinfo.tranDate = fxmessage.getField("ed" + j);
          if (fxmessage.getField("ono" + j) != null)
            historyinfo.liqRef = fxmessage.getField("ono" + j);
          if (fxmessage.getField("qty" + j) != null)
            historyinfo.amount = NumberUtil.formatDecimal(fxmessage.getField("qty" + j), 0, 0);
          if (fxmessage.getField("sed" + j) != null)
            historyinfo.sellDate = fxmessage.getField("sed" + j);
          if (fxmessage.getField("sno" + j) != null)
            historyinfo.sellRef = fxmessage.getField("sno" + j);
          if (fxmessage.getField("sep" + j) != null) {
            // The digit count is read again here because this branch does not share k1 from the
            // new-record path.
            int l1 = NumberUtil.parseInt(fxmessage.getField("dp" + j), 4);
            historyinfo.sellPrice = NumberUtil.formatDecimal(fxmessage.getField("sep" + j), l1, l1);
          }
          if (fxmessage.getField("sclient" + j) != null)
            historyinfo.sellClient = fxmessage.getField("sclient" + j);
          if (fxmessage.getField("sdealer" + j) != null)
            historyinfo.sellDealer = fxmessage.getField("sdealer" + j);
          if (fxmessage.getField("bed" + j) != null)
            historyinfo.buyDate = fxmessage.getField("bed" + j);
          if (fxmessage.getField("bno" + j) != null)
            historyinfo.buyRef = fxmessage.getField("bno" + j);
          if (fxmessage.getField("bep" + j) != null) {
            int i2 = NumberUtil.parseInt(fxmessage.getField("dp" + j), 4);
            historyinfo.buyPrice = NumberUtil.formatDecimal(fxmessage.getField("bep" + j), i2, i2);            
          }
          if (fxmessage.getField("bclient" + j) != null)
            historyinfo.buyClient = fxmessage.getField("bclient" + j);
          if (fxmessage.getField("bdealer" + j) != null)
            historyinfo.buyDealer = fxmessage.getField("bdealer" + j);
          if (fxmessage.getField("wil" + j) != null)
            historyinfo.wil = fxmessage.getField("wil" + j);
          if (fxmessage.getField("com" + j) != null)
            historyinfo.commission = NumberUtil.formatDecimal(fxmessage.getField("com" + j), 2, 2);
          if (fxmessage.getField("pl" + j) != null)
            historyinfo.liqPL = NumberUtil.formatDecimal(fxmessage.getField("pl" + j), 2, 2);
          if (fxmessage.getField("in" + j) != null)
            historyinfo.interest = NumberUtil.formatDecimal(fxmessage.getField("in" + j), 2, 2);
          if (fxmessage.getField("vd" + j) != null)
            historyinfo.valueDate = fxmessage.getField("vd" + j);
          if (fxmessage.getField("cs" + j) != null)
            historyinfo.contractSize = NumberUtil.formatDecimal(fxmessage.getField("cs" + j), 2, 2);
          if (fxmessage.getField("crate" + j) != null)
            historyinfo.convRate = fxmessage.getField("crate" + j);
          if (st != null)
            historyinfo.time = st;
          if (fxmessage.getField("trf" + j) != null)
            historyinfo.regFee = fxmessage.getField("trf" + j);
        }
        historyinfo.accountType = accountType;
        // Re-putting an existing key keeps its original place in the map, so the row order does
        // not change.
        linkedhashmap.put(s4, historyinfo);
      } else if (isflag.equals("3")) {
        linkedhashmap.remove(s4);
      }
      
    }

    // Replies for the other mode are stored without a redraw and appear when the AutoUpdate box
    // switches to that map.
    if (ialltype == viewMode) refreshTable(viewMode);
    
    // Only the reply to our own Get request re-enables the button, so updates that arrive while
    // idle leave it as it is.
    if (requestPending) {
      requestPending = false;
      getButton.setEnabled(true);
    }
    
    super.onUpdate(fxmessage);
    
  }
  
  // Synchronized removal of entries
  public void removeAccountEntries(KeyValueMessage fxmessage) {
    
    // Removes every record whose account equals "ac" from both maps. Keys are collected first and
    // removed afterwards, because removing directly from the map during keySet iteration throws
    // ConcurrentModificationException. The table is redrawn even when "ac" is missing.
    String s1 = fxmessage.getField("ac");
    if (s1 != null) {
      // List for keys to remove, populated below
      Vector vector = new Vector();
      
      // Remove all items with the specified account code
      synchronized (normalEntries) {
        Iterator iter = normalEntries.keySet().iterator();
        
        while (iter.hasNext()) {
          String s = (String) iter.next();
          String s3 = ((HistoryInfo) normalEntries.get(s)).account;
          if (s3.equals(s1))
            vector.add(s);
        }
        
        for (int j = 0; j < vector.size(); j++)
          normalEntries.remove((String) vector.elementAt(j));
        
        // The same key list is emptied so it can be reused for counterEntries.
        vector.clear();
      }
      synchronized (counterEntries) {
        Iterator iter = counterEntries.keySet().iterator();
        
        while (iter.hasNext()) {
          String s = (String) iter.next();
          String s4 = ((HistoryInfo) counterEntries.get(s)).account;
          if (s4.equals(s1))
            vector.add(s);
        }
        
        for (int j = 0; j < vector.size(); j++)
          counterEntries.remove((String) vector.elementAt(j));
        
        vector.clear();
        vector = null;
      }
    }
    refreshTable(viewMode);
    s1 = null;
  }
  // Synchronized addition/updating of entries to the tableModel
  public void refreshTable(int type) {
    // get related item
    Vector vector = new Vector();
    // Type 3 reads counterEntries and any other value reads normalEntries. Values are copied in
    // map order into a list before the table model is locked.
    LinkedHashMap linkedhashmap = type == 3 ? counterEntries : normalEntries;
    
    Iterator iterator = linkedhashmap.values().iterator();
    while (iterator.hasNext() ) {
      HistoryInfo historyinfo = (HistoryInfo) iterator.next();
      boolean flag = true;
      if (historyinfo != null && flag)
        vector.add(historyinfo);
    }    
    iterator = null;
    
    HistoryInfo historyinfo = null;
    double d27 = 0.0D;
    try {
      synchronized (tableModel) {
        int row_cnt = tableModel.getRowCount();
        // one extra row holds the totals
        int iDiff = vector.size() + 1 - row_cnt;
        if (iDiff > 0) {
          String[] sTemp = new String[tableModel.getColumnCount()];
          for (int j1 = 0; j1 < iDiff; j1++) {
            tableModel.addRow(sTemp);
          }
        } else if (iDiff < 0) {
          iDiff = Math.abs(iDiff);
          for (int j1 = 0; j1 < iDiff; j1++) {
            tableModel.removeRow(0);
          }
        }
        tableModel.ensureRowIndex();
        double dTotLs=0D, dTotPrice=1D, dTotTurn=0D, dTotComm=0D, dTotPl=0D, dTotIntS=0D, dTotReg=0D;
        for (int j1 = 0; j1 < vector.size(); j1++) {
          
          historyinfo = (HistoryInfo) vector.elementAt(j1);
          if (historyinfo != null) {
            // The Lot column is amount divided by contract size, with 1 used when the size is
            // missing, unparsable or zero. For example, amount 250000 with size 100000 gives 2.5.
            // Account type 1 uses formatRoundedAmount and other types use formatAmount.
            double dLs=NumberUtil.parseDouble(historyinfo.amount, 0.0D);
            double dPrice=NumberUtil.parseDouble(historyinfo.contractSize, 1.0D);
            if(dPrice==0)dPrice= 1D;
            d27=dLs/dPrice;            
            String d28 = null;
            if(historyinfo.accountType==1) d28 =NumberUtil.formatRoundedAmount(d27);
            else d28 = NumberUtil.formatAmount(d27);

            // Writes columns 0 to 18 in constructor order; column 19 (fColor) is left untouched.
            tableModel.setValueAt(historyinfo.liqRef, j1, 0);
            tableModel.setValueAt(historyinfo.account, j1, 1);
            tableModel.setValueAt(historyinfo.tranDate, j1, 2);
            tableModel.setValueAt(historyinfo.contract, j1, 3);            
            tableModel.setValueAt(d28, j1, 4);
            tableModel.setValueAt(historyinfo.amount, j1, 5);
            tableModel.setValueAt(historyinfo.sellDate, j1, 6);
            tableModel.setValueAt(historyinfo.sellRef, j1, 7);
            tableModel.setValueAt(historyinfo.sellPrice, j1, 8);            
            tableModel.setValueAt(historyinfo.buyDate, j1, 9);
            tableModel.setValueAt(historyinfo.buyRef, j1, 10);
            tableModel.setValueAt(historyinfo.buyPrice, j1, 11);
            tableModel.setValueAt(historyinfo.commission, j1, 12);
            tableModel.setValueAt(historyinfo.regFee, j1, 13);
            tableModel.setValueAt(historyinfo.convRate, j1, 14);
            tableModel.setValueAt(historyinfo.liqPL, j1, 15);
            tableModel.setValueAt(historyinfo.interest, j1, 16);
            tableModel.setValueAt(historyinfo.valueDate, j1, 17);
            tableModel.setValueAt(historyinfo.time, j1, 18);
            
            // Totals add the unformatted lot value and the parsed fee, P/L and interest strings;
            // unparsable strings count as 0.
            dTotLs+=d27;
            dTotComm+=NumberUtil.parseDouble(historyinfo.commission, 0.0D);
            dTotPl+=NumberUtil.parseDouble(historyinfo.liqPL, 0.0D);
            dTotIntS+=NumberUtil.parseDouble(historyinfo.interest, 0.0D);
            dTotReg+=NumberUtil.parseDouble(historyinfo.regFee, 0.0D);
          }
        }
        // The last row is the totals row. Text columns are blanked, and the lot, commission, reg
        // fee, P/L and interest totals are written. With lots 2.5 and 1.0 the Lot total is 3.5,
        // formatted with formatAmount whatever the account type.
        int i = tableModel.getRowCount() - 1;
        if (i >= 0) {
          tableModel.setDataValueAt(null, i, 0);
          tableModel.setDataValueAt(null, i, 1);
          tableModel.setDataValueAt(null, i, 2);
          tableModel.setDataValueAt(null, i, 3);
          tableModel.setDataValueAt(null, i, 5);
          tableModel.setDataValueAt(null, i, 6);
          tableModel.setDataValueAt(null, i, 7);
          tableModel.setDataValueAt(null, i, 8);
          tableModel.setDataValueAt(null, i, 9);
          tableModel.setDataValueAt(null, i, 10);
          tableModel.setDataValueAt(null, i, 11);
          tableModel.setDataValueAt(null, i, 14);
          tableModel.setDataValueAt(null, i, 17);
          tableModel.setDataValueAt(null, i, 18);
          tableModel.setDataValueAt(NumberUtil.formatAmount(dTotLs), i, 4);
          tableModel.setDataValueAt(NumberUtil.formatDouble(dTotComm, 2, 2), i, 12);
          tableModel.setDataValueAt(NumberUtil.formatDouble(dTotPl, 2, 2), i, 15);
          tableModel.setDataValueAt(NumberUtil.formatDouble(dTotIntS, 2, 2), i, 16);
          tableModel.setDataValueAt(NumberUtil.formatDouble(dTotReg, 2, 2), i, 13);
          
        }
      }
    } catch (Exception e) {
      Log.logException(1, 4, e);
      resetState(false);
      showInfoDialog();
      getButton.setEnabled(true);
    } finally {
      d27 = 0.0D;
      if(vector!=null)vector.clear();
      vector = null;
      linkedhashmap = null;
      historyinfo = null;
    }
    // Notifies the base frame with a null message after every redraw.
    dataTable.repaint();
    super.onUpdate((KeyValueMessage) null);
    
  }
  
  /**
   * A full clear also empties both maps. resetState calls super.clearRows, so it does not loop
   * back into this override.
   */
  @Override
  public void clearRows() {
    resetState(true);
  }
  
  /**
   * Always clears the rows, drops any pending request and disables Get; true additionally discards
   * all stored records.
   */
  public void resetState(boolean flag) {
    super.clearRows();
    requestPending = false;
    getButton.setEnabled(false);
    if (flag) {
      normalEntries.clear();
      counterEntries.clear();
    }
  }
  
  /**
   * Turning auto-update on with flagFlag ticks the box and sets mode 3 without redrawing or hiding
   * the criteria. Without flagFlag it only enables Get. Turning it off does a full reset and
   * leaves viewMode unchanged.
   */
  public void setAutoUpdate(boolean flag) {
    if (flag) {
      if (flagFlag) {
        autoUpdateBox.setSelected(true);
        getButton.setEnabled(false);
        viewMode = 3;
      } else {
        getButton.setEnabled(true);
      }
      requestPending = false;
    } else {
      resetState(true);
    }
  }
  
  public void printTable() {
    MessageFormat messageformat = null;
    MessageFormat messageformat1 = new MessageFormat("- {0} -");
    try {
      // Prints scaled to page width with no header and a "- {0} -" footer, where JTable fills in
      // the page number. A false return or a PrinterException shows a "Print Failure" dialog.
      if (!dataTable.print(JTable.PrintMode.FIT_WIDTH, null, messageformat1,
          false, null, false)) {
        JOptionPane.showMessageDialog(this, "Print Failure",
            MessageResolver.getLocalizedMessage("101"), 0);
      }
    } catch (PrinterException printerexception) {
      System.err.println("Error printing: " + printerexception.getMessage());
      JOptionPane.showMessageDialog(this, "Print Failure",
          MessageResolver.getLocalizedMessage("101"), 0);
    }
    messageformat = null;
    messageformat1 = null;
  }
  
}
