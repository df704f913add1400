/*
 * Shows open trading positions in a table, one row per contract and side, or, in net mode, one
 * client row, one broker row and one total row per contract. Position vectors arrive through
 * onTableUpdate and account selections through onSetUpdate. Both call refreshTable, which groups
 * the positions into ContractData rows and records which position indexes feed each row. A
 * right-click stores the selected row's symbol, opposite side and amount in fields, and the popup
 * menu actions then use those fields to place orders or liquidate every position behind the row.
 */
package com.briveren.fxtrader.common.ui;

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

import com.briveren.fxtrader.common.util.ContractData;
import com.briveren.fxtrader.common.util.Instrument;
import com.briveren.fxtrader.common.util.Log;
import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.OrderState;
import com.briveren.fxtrader.common.util.SetListener;
import com.briveren.fxtrader.common.util.TableListener;

/**
 * Besides the table, the frame listens to its own popup menu items, to mouse events on the table
 * and scroll pane, and to account-set and data updates from the trading window.
 */
public class PositionSummaryFrame extends TradeTableFrame
                                 implements ActionListener, MouseListener, TableListener, SetListener {

  /**
   * The owning window; the constructor casts the root frame to it, so the root passed in must be a
   * TraderFrame.
   */
  private TraderFrame tradingWindow;
  
  /**
   * Last OrderState vector received; null until the first update and again after resetData, which
   * makes refreshTable return false.
   */
  private Vector positions = null;
  /**
   * Accounts chosen elsewhere; only consulted while View Selected is checked, and a null or empty
   * set lets every position through.
   */
  private HashSet selectedAccounts = null;
  /**
   * Maps each row key to a Vector of Integer indexes into positions, rebuilt on every refresh;
   * Liquidate All looks up the positions behind a row here.
   */
  private LinkedHashMap rowIndexByKey = new LinkedHashMap();
  
  /**
   * symbol, side and quantity are filled by showPopupMenu from the selected row and read by
   * actionPerformed, so the popup must be shown before any order item fires.
   */
  private String symbol = null;
  private String side = null;
  private double quantity = 0;
  
  /**
   * These indexes must follow the order in which the constructor adds columns, from AccountType at
   * 0 to fColor at 17.
   */
  private final int columnIndex0 = 0;
  private final int columnIndex1 = 1;
  private final int columnIndex2 = 2;
  private final int columnIndex3 = 3;
  private final int columnIndex4 = 4;
  private final int columnIndex5 = 5;
  private final int columnIndex6 = 6;
  private final int columnIndex7 = 7;
  private final int columnIndex8 = 8;  //average sell price
  private final int columnIndex9 = 9;  //open price
  private final int columnIndex10 = 10;   //revalue rate
  private final int columnIndex11 = 11;
  private final int columnIndex12 = 12;
  private final int columnIndex13 = 13;  //Net P/L
  private final int columnIndex14 = 14;
  private final int columnIndex15 = 15;
  private final int columnIndex16 = 16;
  private final int columnIndex17 = 17;
  
  private JCheckBoxMenuItem viewAllItem = new JCheckBoxMenuItem("View All", true);
  private JCheckBoxMenuItem viewSelectedItem = new JCheckBoxMenuItem("View Selected", false);
  
  private JCheckBoxMenuItem viewAllAccountTypeItem = new JCheckBoxMenuItem("View All Account Type", true);
  private JCheckBoxMenuItem viewNormalClientItem = new JCheckBoxMenuItem("View Normal Client", false);
  private JCheckBoxMenuItem viewCounterPartiesItem = new JCheckBoxMenuItem("View Counter Parties", false);
  
  private JMenuItem buyLimitItem = new JMenuItem("Buy Limit Order");
  private JMenuItem sellLimitItem = new JMenuItem("Sell Limit Order");
  private JMenuItem buyStopItem = new JMenuItem("Buy Stop Order");
  private JMenuItem sellStopItem = new JMenuItem("Sell Stop Order");
  private JMenuItem marketBuyItem = new JMenuItem("Market Buy");
  private JMenuItem marketSellItem = new JMenuItem("Market Sell");
  private JMenuItem liquidateAllItem = new JMenuItem("Liquidate All");
  private JPopupMenu.Separator menuSeparator = new JPopupMenu.Separator();

  private JMenuItem printItem3 = new JMenuItem("Print");
  
  private boolean netMode = false;
  private boolean showTotals = false;
    
  /**
   * viewOnly decides the layout: true gives net mode with per-contract client, broker and total
   * rows, false gives one row per contract and side plus a final sum row.
   */
  public PositionSummaryFrame(JFrame root, String title, boolean resize, boolean closeable,
                              boolean max, boolean min, ImageIcon icon, boolean viewOnly) {
    super(300, 100, 650, 250, title, resize, closeable, max, min, icon, true);
    tradingWindow = (TraderFrame)root;
    
    // flagFlag is inherited and is also read by initMenus, so it must be set before initMenus
    // runs.
    flagFlag = viewOnly;
    setTableName("OpenSummary");
    
    int netWidth = 0;
    int interestFWidth = 0;
    String lotLabel = "Lot";
    
    // The width variables feed the second Instrument argument, so each mode chooses which columns
    // get a non-zero width.
    int avgSideWidth = 80;    
    int openWidth = 80;    
    int clientTypeWidth = 0;    
    boolean resizeAll = true;
    
    showTotals = false;
    
    // Non-net mode has no net average column; net mode relabels the lot column, drops the open
    // price width, adds total rows and keeps column widths fixed.
    if (flagFlag == false) {
      netMode = false; 
      avgSideWidth = 0;
    }
    else {
      netMode = true;
      lotLabel = "NetLot";
      openWidth = 0;
      
      showTotals = true;
      
      resizeAll = false;
    }
    
    int netLotWidth = 0;    
    int amountWidth = 0;
    
    int buyLotWidth = 80;
    
    // Net lot column gets width only in net mode, while B/S gets width only outside it, because
    // net rows mix both sides.
    if (netMode)
      netLotWidth = 80;
    
    int normalWidth = 0;
    
    if (netMode == false)
      normalWidth = 50;
    
    int marketWidth5 = 0;
    int marketWidth6 = 0;
    int marketWidth7 = 0;
    
    // Amount gets width only outside net mode; the market width is the same in both modes.
    if (netMode) {
      marketWidth5 = 80;
    }
    else {
      marketWidth5 = 80;
      amountWidth = 90;
    }
      
    int revalueSumWidth = 0;
    int revalueSideWidth = 0;
    
    int avgPriceWidth2 = 0;
    
    if (netMode)
      avgPriceWidth2 = 100;
      
    if (netMode)
      clientTypeWidth = 80;
        
    // Column order here fixes the meaning of columnIndex0 to columnIndex17; inserting or moving a
    // column means shifting those indexes too.
    Vector summaryColumns = new Vector(17);
    summaryColumns.add(new Instrument("AccountType", clientTypeWidth, 0, 2, -1));
    summaryColumns.add(new Instrument("Contract", 70, 7, 2, -1));
    summaryColumns.add(new Instrument("B/S", normalWidth, 1, 0, -1));
    summaryColumns.add(new Instrument(lotLabel, netLotWidth, 0, 4, 1));
    
    summaryColumns.add(new Instrument("AvgPrice", avgSideWidth, 0, 4, -1));
     
    summaryColumns.add(new Instrument("Bought Lot", buyLotWidth, 0, 4, 1));
    summaryColumns.add(new Instrument("BuyAvgPrice", avgPriceWidth2, 0, 4, -1));
    summaryColumns.add(new Instrument("Sold Lot", buyLotWidth, 0, 4, 1));
    summaryColumns.add(new Instrument("SellAvgPrice", avgPriceWidth2, 0, 4, -1));
    summaryColumns.add(new Instrument("OpenPrice", openWidth, 0, 4, -1));

    summaryColumns.add(new Instrument("SummaryRevalueRate", revalueSumWidth, 0, 4, -1));
    summaryColumns.add(new Instrument("Buy Revalue Rate", revalueSideWidth, 0, 4, -1));
    summaryColumns.add(new Instrument("Sell Revalue Rate", revalueSideWidth, 0, 4, -1));
        
    summaryColumns.add(new Instrument("Net P/L", netWidth, 2, 4, 0));

    summaryColumns.add(new Instrument("Gross P/L", 90, 2, 4, 0));
    
    summaryColumns.add(new Instrument("FloatingInterest", interestFWidth, 2, 4, 0));
    summaryColumns.add(new Instrument("Amount", amountWidth, 0, 4, 2));
    summaryColumns.add(new Instrument("fColor", 0, 0, 2, -1));   //field storing color flag
    // With resizeAll false in net mode, columns keep their set widths.
    setColumns(summaryColumns, resizeAll);  //no resize of columns in net mode
    
    // Grouped view is turned on only in non-net mode, where a sum row is added instead of
    // per-contract totals.
    if (showTotals == false)
      groupedView = true;
     
    toggleButton.setVisible(false);
    
    super.setDateControlsShown(false, false);    
    
    // initMenus reads netMode and flagFlag, so it runs after they are set above.
    initMenus();
    
    // The same listener is attached to the scroll pane, the table and the frame, and mousePressed
    // filters by source.
    scrollPane.addMouseListener(this);
    dataTable.addMouseListener(this);
    addMouseListener(this);
    
    resizeRows();
    
    this.setVisible(false);           //default screen visibility to false    
  }
  
  @Override
  public void setTitle(String title) {
    this.title = title;
    updateTitle();
  }
  
  public void updateTitle() {
    // Example: base title "Positions" with View Selected checked becomes "Positions  (View
    // Selected)"; with View All checked the base title is used unchanged.
    String theTitle = title;
    
    if(viewSelectedItem.getState())
      theTitle += "  (" + viewSelectedItem.getText() + ")";
    
    super.setTitle(theTitle);
  }  
  
  private void initMenus() {
    // Each ButtonGroup makes its check items mutually exclusive, so exactly one view choice stays
    // checked.
    ButtonGroup bg = new ButtonGroup();
    bg.add(viewAllItem);
    bg.add(viewSelectedItem);
    
    popupMenu.add(viewAllItem);
    popupMenu.add(viewSelectedItem);
    
    ButtonGroup bg2 = new ButtonGroup();
    bg2.add(viewAllAccountTypeItem);
    bg2.add(viewNormalClientItem);
    bg2.add(viewCounterPartiesItem);
    
    // Order and liquidation items are only added outside net mode, because net rows carry no
    // single side to close.
    if (netMode == false) {
      if (flagFlag) {
        popupMenu.add(menuSeparator);
        popupMenu.add(liquidateAllItem);
      }
      else {
        popupMenu.add(menuSeparator);
        popupMenu.add(liquidateAllItem);
      }
      
      popupMenu.addSeparator();
      popupMenu.add(marketBuyItem);
      popupMenu.add(marketSellItem);
      popupMenu.add(buyLimitItem);
      popupMenu.add(sellLimitItem);
      popupMenu.add(buyStopItem);
      popupMenu.add(sellStopItem);
    }    
    
    popupMenu.addSeparator();
        
    popupMenu.add(printItem3);
    
    // Detach and attach items appear in the popup only when the trading window is not in debug
    // mode, but they are still registered below in both cases.
    if (tradingWindow.isDebugMode() == false) {
      popupMenu.addSeparator();  
      popupMenu.add(detachItem);
      popupMenu.add(attachItem);
    }
    
    // Each item is registered with the trading window under a key string; only the order,
    // liquidate, view and print items get this frame as their listener.
    tradingWindow.addMenuItem(viewAllItem, "ViewAllPositions");
    tradingWindow.addMenuItem(viewSelectedItem, "ViewSelectedPositions");
    
    tradingWindow.addMenuItem(liquidateAllItem, "LiquidateAll");
    
    tradingWindow.addMenuItem(marketBuyItem, "BuyDeal");
    tradingWindow.addMenuItem(marketSellItem, "SellDeal");
    
    tradingWindow.addMenuItem(buyLimitItem, "BuyLimitOrder");
    tradingWindow.addMenuItem(sellLimitItem, "SellLimitOrder");
    tradingWindow.addMenuItem(buyStopItem, "BuyStopOrder");
    tradingWindow.addMenuItem(sellStopItem, "SellStopOrder");
    
    tradingWindow.addMenuItem(printItem3, "Print");
    
    tradingWindow.addMenuItem(detachItem, "Detach");
    tradingWindow.addMenuItem(attachItem, "Attach");
          
    buyLimitItem.addActionListener(this);
    sellLimitItem.addActionListener(this);
    buyStopItem.addActionListener(this);
    sellStopItem.addActionListener(this);
    marketBuyItem.addActionListener(this);
    marketSellItem.addActionListener(this);
    liquidateAllItem.addActionListener(this);
    
    viewAllItem.addActionListener(this);
    viewSelectedItem.addActionListener(this);
    
    printItem3.addActionListener(this);
  }    
    
  @Override
  public void actionPerformed(ActionEvent e) {    
    // Switching between View All and View Selected rebuilds the table with the current position
    // vector and refreshes the title suffix.
    if((e.getSource() == viewAllItem) || (e.getSource() == viewSelectedItem)) {
      refreshTable(true, 1);
      updateTitle();
    }
    else if (e.getSource() == buyLimitItem || e.getSource() == sellLimitItem) {
      // Limit and stop orders differ only in the boolean argument, true for limit and false for
      // stop; side is the already reversed side stored by showPopupMenu.
      tradingWindow.placeOrder(null, symbol, side, quantity, -1, true, 0);
    }
    else if (e.getSource() == buyStopItem || e.getSource() == sellStopItem) {
      tradingWindow.placeOrder(null, symbol, side, quantity, -1, false, 0);
    }
    else if (e.getSource() == marketBuyItem) {
      // Market items pass a fixed side, so Market Buy buys even when the row is itself a buy.
      tradingWindow.placeOrderByType(null, symbol, "B", quantity, -1, null, 0);
    }
    else if (e.getSource() == marketSellItem) {
      tradingWindow.placeOrderByType(null, symbol, "S", quantity, -1, null, 0);
    }
    else if (e.getSource() == liquidateAllItem) {      
      // Side holds the reverse of the row's side, so reversing it again rebuilds the row's own
      // key; a row "EURUSD" with side "B" stores side "S" and looks up "EURUSD_B".
      StringBuffer buf = new StringBuffer();
      
      buf.append(symbol);
      buf.append("_");
      
      if (side.equals("B"))
        buf .append("S");
      else
        buf .append("B");
      
      // Null when no row with that key exists after the last refresh, in which case nothing is
      // sent.
      Vector vector = (Vector)rowIndexByKey.get(buf.toString());
      
      if (vector != null && vector.size() > 0) {
        OrderState posInfo = null;
        
        Vector ccyPairs = new Vector(vector.size());
        Vector rates = new Vector(vector.size());
        Vector sides = new Vector(vector.size());
        Vector qtys = new Vector(vector.size());
        
        for (int i = 0; i < vector.size(); i++) {
          int idx = ((Integer)vector.elementAt(i)).intValue();
          
          // Indexes come from the last refresh, so each is bounds-checked against the current
          // positions vector before use.
          if (idx >= 0 && idx < positions.size()) {
            posInfo = (OrderState)positions.elementAt(idx);
            
            if (posInfo != null) {
              // For each position the four parallel vectors get its account, its quantity
              // formatted with no decimals, its id and its price at the contract's decimals, all
              // in the same order.
              ccyPairs.add(posInfo.symbol);
              rates.add(NumberUtil.formatDecimal(posInfo.price, 0, 0));
              sides.add(String.valueOf(posInfo.type));
              qtys.add(NumberUtil.formatDecimal(posInfo.volume, posInfo.digits, posInfo.digits));
            }
          }
        }
        
        if (ccyPairs.size() > 0) {
          // A single call closes all collected positions for the symbol on the stored side.
          tradingWindow.updateTable(ccyPairs, symbol, side, true, 0.0, -1, null, rates, sides, qtys);  
        }
        
        ccyPairs.clear();
        rates.clear();
        sides.clear();
        
        ccyPairs = null;
        rates = null;
        sides = null;
        qtys = null;
      }            
    } 
    else if(e.getSource() == printItem3)
      printTable();
    
    // Every event also goes to the superclass handler after the local branches, including events
    // for items not handled here.
    super.actionPerformed(e);
  }  
  
  public void mouseClicked(MouseEvent e) {    
    if(e.getSource() == dataTable) {
      // A left double-click on a row passes that row's contract to the trading window, together
      // with whether View Selected is on.
      if(e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {        
        int rowIndex = dataTable.getSelectedRow();
      
        if(rowIndex >= 0 && rowIndex < tableModel.getRowCount()) {
          String id = null;
          // Column 1 holds the contract, both in normal rows and in the sum row, where it stays
          // empty and so is ignored.
          id = (String)tableModel.getValueAt(rowIndex, columnIndex1);
      
          if(id != null && id.length() > 0)
            tradingWindow.showMessageBox(id, viewSelectedItem.getState());
        }
      }
    }
  }
  
  public void mouseEntered(MouseEvent e) {
  }
  
  public void mouseExited(MouseEvent e) {
  }
  
  
  public void mousePressed(MouseEvent e) {    
    if(e.getSource() == dataTable) {
      //select table row according to click location
      
      int rowIndex = dataTable.rowAtPoint(e.getPoint());
      int colIndex = dataTable.columnAtPoint(e.getPoint());
      
      if(rowIndex >= 0 && rowIndex < tableModel.getRowCount() && colIndex >= 0 && colIndex < tableModel.getColumnCount()) {
        dataTable.setRowSelectionInterval(rowIndex, rowIndex);
      }
    }
    
    if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
      //double-click is handled in mouseClicked
    }
    else if(e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1) {
      showPopupMenu(dataTable, e.getX(), e.getY());
    }
  }
  
  public void mouseReleased(MouseEvent e) {
  }
  
  /**
   * The set is swapped even in View All mode, so a later switch to View Selected already filters
   * by the latest accounts.
   */
  public void onSetUpdate(HashSet accounts) {
    if(selectedAccounts != null)
      selectedAccounts = null;
    
    selectedAccounts = accounts;
    
    if(viewAllItem.getState() == false)    
      refreshTable(true, 1);
  }
  
  /**
   * The first update, when positions is still null, clears the table first; later updates reuse
   * the existing rows and overwrite them in place.
   */
  public void onTableUpdate(Vector dataVector, Vector dummy, int filterType) {
    boolean initialUpdate = false;
    
    if(positions != null)
      positions = null;
    else
      initialUpdate = true;      
    
    positions = dataVector;
    
    setRetrieving(true, true);
    refreshTable(initialUpdate, filterType);
  }
  
  /**
   * Returns false only when no positions are loaded; otherwise it returns true, even after an
   * exception has been handled and the data reset.
   */
  public boolean refreshTable(boolean clear, int filterType) {
    if(positions == null) {
      return false;
    }
    
    OrderState posInfo = null;
    
    int accumSellLot=0;
    
    String account = null;
    double sideValue = 0;
    double sellLotSum = 0;
    double buyLotSum = 0;    
    double dayProfitSum = 0;
    double interestFSum = 0;
    
    double posPerCcyAvg = 0;
            
    int recordCount = 0;
    int cc = 1;
    
    int rowCount = tableModel.getRowCount();
    int newRowCount = 0;
    
    // Clearing is asked for on the first update and on view changes, so stale rows from a
    // different filter are not kept.
    if(clear) {
      tableModel.setRowCount(0);
    }
    
    String key = null;
        
    ContractData recData = null;
    Vector rowIndexes = null;
    
    ContractData ccyData = null;
    ContractData accumData = null;
    boolean isSellSideSum = false;

    try {
      //keep copy of old keys for later determination of added rows
      HashSet oldKeys = new HashSet();
      // Keys from the last refresh are saved before the index is rebuilt, so keys that are new
      // this time can be counted.
      oldKeys.addAll(rowIndexByKey.keySet());
      
      //rebuild vector index of position updates
      rowIndexByKey.clear();
      
      // A TreeMap orders rows by key, so rows appear sorted by contract, and in net mode "^1",
      // "^2" and "^3" keep client, broker and total rows together per contract.
      TreeMap sortedContracts = new TreeMap();
      
      for(int i = 0; i < positions.size(); i++) {    
        posInfo = (OrderState)positions.elementAt(i);
      
        // Null entries in the position vector are skipped, and their indexes are never recorded.
        if(posInfo == null)
          continue;
              
        String theKey = null;
        int qualified = 1;        
        
        ccyData = null;
        accumData = null;
        
        //filter by selected accounts
        if (viewAllItem.getState() == false && selectedAccounts != null && selectedAccounts.size() > 0 && selectedAccounts.contains(posInfo.symbol) == false)
          qualified = 0;
      
        if(qualified == 0)
          continue;      
        
        if (netMode) {
          account = posInfo.quoteCurrency;
          
          // An account whose name starts with "b" in any case counts as broker and goes to the
          // "^2" row; every other account goes to the "^1" client row.
          if (posInfo.symbol.toLowerCase().startsWith("b")) {
            isSellSideSum = true;
            
            theKey = account + "^2";
          }
          else {
            isSellSideSum = false;
            
            theKey = account + "^1";
          }
          
          // One total row per contract, keyed "^3", is created on its first position and then
          // accumulates every client and broker position of that contract.
          if (showTotals) {
            String posKey = posInfo.quoteCurrency + "^3";
            
            accumData = (ContractData)sortedContracts.get(posKey);
            
            if (accumData == null) {
              accumData = new ContractData(posInfo.quoteCurrency, "");
              accumData.key = posKey;
              accumData.contract = posInfo.quoteCurrency;
              accumData.lotSize = posInfo.spread;
              accumData.decimals = posInfo.digits;
              
              sortedContracts.put(posKey, accumData);
            }
          }            
        }
        else {
          // In normal mode each contract and side pair gets its own row, such as "EURUSD_B" and
          // "EURUSD_S".
          theKey = posInfo.quoteCurrency + "_" + posInfo.status;
        }
        
        //create new row if first time occurrence
        
        ccyData = (ContractData)sortedContracts.get(theKey);
        rowIndexes = (Vector)rowIndexByKey.get(theKey);
                
        if(ccyData == null) {
          ccyData = new ContractData(posInfo.quoteCurrency, posInfo.status);
          
          ccyData.contract = posInfo.quoteCurrency;
          ccyData.side = posInfo.status;
                
          ccyData.lotSize = posInfo.spread;
          ccyData.revalueRate = posInfo.ask;
            
          ccyData.decimals = posInfo.digits;
          ccyData.key = theKey;
            
          sortedContracts.put(theKey, ccyData);            
        }
          
        //aggregate lot size per Ccy pair  -------------------------------------------------------------------------------------------------------------
                  
        if (netMode) {
          if (posInfo.status.equals("B")) {
            // Net mode keeps buy and sell sums apart; netValue adds buy price times quantity and
            // subtracts sell price times quantity, and the last position seen sets each side's
            // revalue rate.
            ccyData.quantity += posInfo.price;
            ccyData.buyQuantity += posInfo.price;
            ccyData.buyRevalueRate = posInfo.ask;            
            ccyData.buyValue = (ccyData.buyValue + (posInfo.volume * posInfo.price));
            ccyData.netValue = (ccyData.netValue + (posInfo.volume * posInfo.price));
          }
          else {  
            ccyData.quantity += posInfo.price;
            ccyData.sellQuantity += posInfo.price;
            ccyData.sellRevalueRate = posInfo.ask;
            ccyData.sellValue = (ccyData.sellValue + (posInfo.volume * posInfo.price));
            ccyData.netValue = (ccyData.netValue - (posInfo.volume * posInfo.price));
          }
                   
          if (showTotals && accumData != null) {            
            // For broker positions the total row reduces the opposite side's quantity: a broker
            // buy lowers sellQuantity and a broker sell lowers buyQuantity, while netValue moves
            // as it does for clients.
            if (isSellSideSum) {
              if (posInfo.status.equals("B")) {
                accumData.sellQuantity -= posInfo.price;
                accumData.netValue += (posInfo.volume * posInfo.price);
              }
              else {
                accumData.buyQuantity -= posInfo.price;
                accumData.netValue -= (posInfo.volume * posInfo.price);
              }
            }
            else {
              if (posInfo.status.equals("B")) {
                accumData.buyQuantity += posInfo.price;
                accumData.netValue += (posInfo.volume * posInfo.price);
              }
              else {
                accumData.sellQuantity += posInfo.price;
                accumData.netValue -= (posInfo.volume * posInfo.price);
              }
            }
            
            // Profit is converted with the position's exchange rate before it is added to the
            // total; interest is not added to the total row.
            accumData.profitLoss += (posInfo.open * posInfo.exchangeRate);                  
          }
        }
        else {  
          // In normal mode every row holds one side only, so quantity and buyQuantity get the same
          // sum; netValue here is the plain total of price times quantity.
          ccyData.quantity = (ccyData.quantity + posInfo.price);
          
          ccyData.buyQuantity = (ccyData.buyQuantity + posInfo.price);
          ccyData.netValue += (posInfo.volume * posInfo.price);
        }
                
        //aggregate sum P/L, used for open summary
        ccyData.profitLoss = (ccyData.profitLoss + (posInfo.open * posInfo.exchangeRate));
        ccyData.interest = (ccyData.interest + (posInfo.high * posInfo.exchangeRate));            
            
        if(rowIndexes == null) {
          rowIndexes = new Vector();
          rowIndexByKey.put(theKey, rowIndexes);              
        }
        
        // The stored index points into positions as it is now; Liquidate All relies on these
        // indexes until the next refresh replaces them.
        rowIndexes.add(new Integer(i));  //position indexes used by the popup menu
        
        // Counts keys not shown in the last refresh; any such key later forces the row index to be
        // rebuilt and the sort to be applied again.
        if(oldKeys.contains(theKey) == false)  //new rows added in this update
          newRowCount++;                  
      }
      
      synchronized(tableModel) {
        
        if(sortedContracts.size() > 0) {          
          // The model is resized to exactly one row per aggregated key, before the sum row is
          // added, reusing existing rows when not cleared.
          tableModel.setRowCount(sortedContracts.size());          
        
          Iterator itr = sortedContracts.values().iterator();
          
          int ccyCount = 0;
          int rowIndex = 0;
          
          while(itr.hasNext()) {
            ccyData = (ContractData)itr.next();
            
            isSellSideSum = false;
            
            if (ccyData != null) { 
              if (netMode) {
                // The total row skips the per-side average prices and revalue rates below and only
                // gets the net average, lots and P/L.
                if (showTotals && ccyData.key.endsWith("^3")) {
                  tableModel.setDataValueAt("Total", rowIndex, columnIndex0);
                  isSellSideSum = true;
                }
                else if (ccyData.key.endsWith("^2")) {
                  tableModel.setDataValueAt("Broker", rowIndex, columnIndex0);
                }
                else {
                  tableModel.setDataValueAt("Client", rowIndex, columnIndex0);
                }
              }
              
              tableModel.setDataValueAt(ccyData.contract, rowIndex, columnIndex1);
              
              tableModel.setDataValueAt(ccyData.side, rowIndex, columnIndex2);
              
              if (netMode) {
                // Lots are quantity divided by lotSize; with a lotSize of 100000, a buy of 250000
                // and a sell of 50000 show 2.5 bought, 0.5 sold and 2 net lots.
                buyLotSum += (ccyData.buyQuantity / ccyData.lotSize);
                sellLotSum += (ccyData.sellQuantity / ccyData.lotSize);
                
                tableModel.setDataValueAt(NumberUtil.formatLots(ccyData.buyQuantity / ccyData.lotSize), rowIndex, columnIndex5);
                
                tableModel.setDataValueAt(NumberUtil.formatLots(ccyData.sellQuantity / ccyData.lotSize), rowIndex, columnIndex7);
                
                tableModel.setDataValueAt(NumberUtil.formatLots((ccyData.buyQuantity - ccyData.sellQuantity) / ccyData.lotSize), rowIndex, columnIndex3);
                
                if (isSellSideSum == false) {
                  // Average buy and sell prices are value divided by quantity; a side with no
                  // quantity shows "---" rather than dividing by zero.
                  if (ccyData.buyQuantity > 0)
                    tableModel.setDataValueAt(NumberUtil.formatDecimal(ccyData.buyValue / Math.abs(ccyData.buyQuantity), ccyData.decimals, ccyData.decimals), rowIndex, columnIndex6);
                  else
                    tableModel.setDataValueAt("---", rowIndex, columnIndex6);
                  
                  if (ccyData.sellQuantity > 0)
                    tableModel.setDataValueAt(NumberUtil.formatDecimal(ccyData.sellValue / Math.abs(ccyData.sellQuantity), ccyData.decimals, ccyData.decimals), rowIndex, columnIndex8);
                  else
                    tableModel.setDataValueAt("---", rowIndex, columnIndex8);
                }
                else {
                  tableModel.setDataValueAt("", rowIndex, columnIndex6);
                  tableModel.setDataValueAt("", rowIndex, columnIndex8);
                }
              }
              else {                              
                // Normal rows fill either the bought or the sold lot column by side and blank the
                // other, so the columns can be summed per side.
                if (ccyData.side.equals("B")) {
                  buyLotSum += (ccyData.quantity / ccyData.lotSize);
                  
                  tableModel.setDataValueAt(NumberUtil.formatLots(ccyData.quantity / ccyData.lotSize), rowIndex, columnIndex5);
                  
                  tableModel.setDataValueAt("", rowIndex, columnIndex7);
                }
                else {              
                  sellLotSum += (ccyData.quantity / ccyData.lotSize);
                  
                  tableModel.setDataValueAt("", rowIndex, columnIndex5);
                  
                  tableModel.setDataValueAt(NumberUtil.formatLots(ccyData.quantity / ccyData.lotSize), rowIndex, columnIndex7);
                }
                  
                tableModel.setDataValueAt(NumberUtil.formatLots(ccyData.quantity / ccyData.lotSize), rowIndex, columnIndex3);
              }
                            
              // In normal mode sellQuantity stays zero, so netLot equals the row quantity.
              double netLot = ccyData.buyQuantity - ccyData.sellQuantity;
              
              if (isSellSideSum) {                
                if (netLot != 0) {
                  // Net average price is the absolute net value over net lots; buying 300000 at
                  // 1.10 and selling 100000 at 1.20 gives 210000 / 200000 = 1.05, and a flat
                  // position shows "---".
                  tableModel.setDataValueAt(NumberUtil.formatDecimal(Math.abs(ccyData.netValue / netLot), ccyData.decimals, ccyData.decimals), rowIndex, columnIndex4);
                }
                else {
                  tableModel.setDataValueAt("---", rowIndex, columnIndex4);
                }
              }
              else {
                if (netMode) {
                  if (netLot != 0) {
                    tableModel.setDataValueAt(NumberUtil.formatDecimal(Math.abs(ccyData.netValue / netLot), ccyData.decimals, ccyData.decimals), rowIndex, columnIndex4);
                  }
                  else {
                    tableModel.setDataValueAt("---", rowIndex, columnIndex4);
                  }
                }
                else { 
                  // Normal rows use the plain weighted average; 100000 at 1.10 and 100000 at 1.20
                  // give 230000 / 200000 = 1.15.
                  tableModel.setDataValueAt(NumberUtil.formatDecimal(ccyData.netValue / Math.abs(ccyData.quantity), ccyData.decimals, ccyData.decimals), rowIndex, columnIndex4);
                }
                
                // Column 9 always gets net value over the absolute total quantity, in either mode.
                tableModel.setDataValueAt(NumberUtil.formatDecimal(ccyData.netValue / Math.abs(ccyData.quantity), ccyData.decimals, ccyData.decimals), rowIndex, columnIndex9);
                
                if (netMode) {
                  // A rate of zero or below shows "---", meaning no position of that side set one.
                  if (ccyData.sellRevalueRate > 0) {
                    tableModel.setDataValueAt(NumberUtil.formatDecimal(ccyData.sellRevalueRate, ccyData.decimals, ccyData.decimals), rowIndex, columnIndex11);
                  }
                  else {
                    tableModel.setDataValueAt("---", rowIndex, columnIndex11);
                  }
                    
                  if (ccyData.buyRevalueRate > 0)
                    tableModel.setDataValueAt(NumberUtil.formatDecimal(ccyData.buyRevalueRate, ccyData.decimals, ccyData.decimals), rowIndex, columnIndex12);
                  else
                    tableModel.setDataValueAt("---", rowIndex, columnIndex12);
                }
                else {  
                  tableModel.setDataValueAt(NumberUtil.formatDecimal(ccyData.revalueRate, ccyData.decimals, ccyData.decimals), rowIndex, columnIndex10);
                }                
              }
              
              // Net P/L is gross profit plus floating interest, both already converted and shown
              // with two decimals.
              tableModel.setDataValueAt(NumberUtil.formatDecimal(ccyData.profitLoss + ccyData.interest, 2, 2), rowIndex, columnIndex13);
              
              tableModel.setDataValueAt(NumberUtil.formatDecimal(ccyData.profitLoss, 2, 2), rowIndex, columnIndex14);
              
              tableModel.setDataValueAt(NumberUtil.formatDecimal(ccyData.interest, 2, 2), rowIndex, columnIndex15);
              
              tableModel.setDataValueAt(NumberUtil.formatAmount(ccyData.quantity), rowIndex, columnIndex16);
              
              if (netMode) {
                // These running sums go into the sum row, which is only written outside net mode.
                posPerCcyAvg += ((ccyData.buyQuantity - ccyData.sellQuantity) / ccyData.lotSize);
                sideValue += (ccyData.buyQuantity + ccyData.sellQuantity);
              }
              else {
                posPerCcyAvg += (ccyData.quantity / ccyData.lotSize);
                sideValue += (ccyData.quantity);
              }
              
              dayProfitSum += ccyData.profitLoss;
                            
              rowIndex++;
            }
          }
          
          ccyData = null;
        }
                
        //clear table if nothing is returned for current account selection and filter
        if(rowIndexByKey.size() == 0)
          tableModel.setRowCount(0);
        
        if (showTotals == false) {        
          //add a sum row
          tableModel.setRowCount(tableModel.getRowCount() + 1);
          posInfo = null;
                  
          cc = (tableModel.getRowCount() - 1);  //sum row
          
          // A sum row at index 0 means no contract rows exist, so the row index is rebuilt here,
          // since the row-count check below may not trigger.
          if(cc == 0)
            tableModel.buildRowIndex();            //refresh row index
          
          //sum row values
          tableModel.setDataValueAt(NumberUtil.formatLots(posPerCcyAvg), cc, columnIndex3);
          tableModel.setDataValueAt(NumberUtil.formatLots(buyLotSum), cc, columnIndex5);
          tableModel.setDataValueAt(NumberUtil.formatLots(sellLotSum), cc, columnIndex7);
                    
          tableModel.setDataValueAt(NumberUtil.formatDecimal(dayProfitSum, 2, 2), cc, columnIndex14);
          tableModel.setDataValueAt(NumberUtil.formatDecimal(sideValue, 2, 2), cc, columnIndex16);
        }
        
        // Row index rebuild and sort run only when the row count changed or a new key appeared, so
        // plain value updates keep the current order without resorting.
        if(tableModel.getRowCount() != rowCount || newRowCount > 0) {          
          tableModel.buildRowIndex();            //refresh row index when new records are shown
          super.applySort();
        }
      }
      
      sortedContracts.clear();      
      sortedContracts = null;
      
      oldKeys.clear();
      oldKeys = null;
      
      rowIndexes = null;
    }
    catch (Exception e) {
      // On any failure the data is logged and reported, the positions and index are dropped and an
      // info dialog is shown, so the next update starts as an initial one.
      Log.logException(1, 4, e);
      NumberUtil.reportException(e);
      
      resetData(false);
      
      showInfoDialog();
    }
    
    dataTable.repaint();
    
    return true;
  }
  
  @Override
  public void clearRows() {
    resetData(true);
  }
  
  /**
   * The clear argument is not read here; both paths reset the index and positions the same way.
   */
  public void resetData(boolean clear) {
    rowIndexByKey.clear();    
    positions = null;
    
    super.clearRows();
  }  
  
  public void showPopupMenu(Component comp, int x, int y) {
    int row = dataTable.getSelectedRow();  
    
    boolean showBuy = true;
    
    // The previous selection is cleared first, so with no valid row or with trading disabled every
    // order item ends up disabled.
    symbol = null;
    side = null;
    quantity = 0;    
    
    if (row >= 0 && row < tableModel.getRowCount() && tradingWindow.isBusy() == false) {
      symbol = (String)tableModel.getValueAt(row, columnIndex1);
    
      if (netMode) {
        // Net rows have no side, so side stays null and all order and liquidate items get
        // disabled.
        side = null;
      }
      else {
        side = (String)tableModel.getValueAt(row, columnIndex2);
      }
    
      // The amount is read back from the formatted Amount text and made positive; text that cannot
      // be parsed gives 0, which also disables the order items.
      quantity = Math.abs(NumberUtil.parseDouble((String)tableModel.getValueAt(row, columnIndex16), 0.0));

      if (symbol != null && side != null) {
        // The side is reversed so orders close the row: a buy row offers sell limit and sell stop
        // items, and a sell row offers the buy ones.
        if (side.equals("B")) {
          side = "S";
          showBuy = false;
        }                       
        else {
          side = "B";
          showBuy = true;
        }  

        liquidateAllItem.setEnabled(true);        
      }
      else {
        liquidateAllItem.setEnabled(false);
      }
    }
    else {
      liquidateAllItem.setEnabled(false);
    }
    
    // Order items are enabled only with a symbol, a side and a non-zero amount all present.
    boolean enabled = ((symbol == null || side == null || quantity == 0) == false);
    
    buyLimitItem.setEnabled(enabled);
    sellLimitItem.setEnabled(enabled);
    buyStopItem.setEnabled(enabled);
    sellStopItem.setEnabled(enabled);
    marketBuyItem.setEnabled(enabled);
    marketSellItem.setEnabled(enabled);
    
    // Only the limit and stop items on the closing side are visible, while both market items
    // always stay visible.
    buyLimitItem.setVisible(showBuy);
    sellLimitItem.setVisible(!showBuy);
    buyStopItem.setVisible(showBuy);
    sellStopItem.setVisible(!showBuy);
    marketBuyItem.setVisible(true);
    marketSellItem.setVisible(true);
    
    popupMenu.show(comp, x, y);
  }  
  
  public void printTable() {
    MessageFormat headerFormat = null;
    // The footer prints the page number between dashes; no header is printed.
    MessageFormat footerFormat = new MessageFormat("- {0} -");
  
    try {
      // Prints the table scaled to page width without a print dialog; a false result shows an
      // error dialog.
      if(dataTable.print(JTable.PrintMode.FIT_WIDTH, headerFormat, footerFormat, false, null, false) == false)
        JOptionPane.showMessageDialog(this, "Print Failure", MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);                                      
    }
    catch (PrinterException ex) {
      // Printer exceptions are only written to standard error and no dialog is shown.
      System.err.println("Error printing: " + ex.getMessage());
    }
    finally {
      headerFormat = null;
      footerFormat = null;
    }
  }
  
}
