/*
 * Shows one table row per account record delivered through onPairs, plus a totals row at the
 * bottom when grouped, and opens per-account detail windows from those rows. onPairs stores the
 * record vector in accounts and calls refreshRows, which writes formatted cells, colours each row
 * by threshold tests and sums the totals. updateSelection and the menu handlers in actionPerformed
 * narrow which record positions are shown, then call refreshRows again. Each row keeps its record
 * position as text in column 20, which the snap, view-selected and remove actions read back.
 * Detail windows live in detailWindows keyed by the record's c field and are repopulated after
 * every update. They share one saved size and location with restoreLayout and buildLayout.
 */
package com.briveren.fxtrader.common.ui;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.util.Instrument;
import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.PairListener;
import com.briveren.fxtrader.common.util.SetListener;
import com.briveren.fxtrader.common.util.TradeRecord;
import com.briveren.fxtrader.common.util.UiConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Account table window that is also the menu action listener, the mouse listener on the table and
 * the PairListener that receives record updates; the COLUMN_n constants are positions in the
 * column list built in the constructor.
 */
public class AccountBalanceFrame extends TradeTableFrame implements ActionListener, MouseListener, PairListener
{

  /**
   * Listeners told about selection changes; guarded by synchronizing on this vector, and copied
   * before notifying so a listener can register during a callback.
   */
  private Vector selectionListeners = new Vector(5);
  /**
   * The set handed to every listener by notifySelectionChanged; the same instance is cleared and
   * refilled on each call, so listeners see later changes to it.
   */
  private HashSet selectedNames = new HashSet();
  
  private String filter = "";
  private String statusText = "";
  /**
   * Its time zone is set to a fixed GMT+08:00 offset in the constructor.
   */
  private SimpleDateFormat timestampFormat = new SimpleDateFormat("MMM d, yyyy HH:mm:ss", Locale.ENGLISH);
  private JLabel balanceLabel = new JLabel(" Account Balance");
  private TraderFrame mainWindow;
  /**
   * When false in debug mode, the snap menu item is hidden and new detail windows are not added to
   * the main window.
   */
  private boolean snapEnabled = true;
  /**
   * Record vector from the last onPairs call; row index cells and all stored positions refer into
   * it, and null means no data, which makes refreshRows return false.
   */
  private Vector accounts = null;

  /**
   * Indexes into the column list built in the constructor; they must match the order of the
   * columns.add calls, e.g. COLUMN_2 is Acc, COLUMN_20 is Index and COLUMN_27 is fColor.
   */
  private final int COLUMN_0  = 0;
  private final int COLUMN_1  = 1;
  private final int COLUMN_2  = 2;
  private final int COLUMN_3  = 3;
  private final int COLUMN_4  = 4;
  private final int COLUMN_5  = 5;
  private final int COLUMN_6  = 6;
  private final int COLUMN_7  = 7;
  private final int COLUMN_8  = 8;
  private final int COLUMN_9  = 9;
  private final int COLUMN_10  = 10;
  private final int COLUMN_11  = 11;
  private final int COLUMN_12  = 12;
  private final int COLUMN_13  = 13;
  private final int COLUMN_14  = 14;
  private final int COLUMN_15  = 15;
  private final int COLUMN_16  = 16;
  private final int COLUMN_17  = 17;
  private final int COLUMN_18  = 18;
  private final int COLUMN_19  = 19;
  private final int COLUMN_20  = 20;
  private final int COLUMN_21  = 21;
  private final int COLUMN_22  = 22;  
  private final int COLUMN_23  = 23;  
  private final int COLUMN_24  = 24;  
  private final int COLUMN_25  = 25;
  private final int COLUMN_26  = 26;  
  private final int COLUMN_27  = 27;
  
  private JMenuItem accountSnapItem = new JMenuItem("Account Snap");
  private JMenuItem viewStatementItem = new JMenuItem("View Statement");
  private JMenuItem lockAccountItem = new JMenuItem("Lock Account");
  private JMenuItem unlockAccountItem = new JMenuItem("UnLock Account");
  /**
   * Items for the right-click popup in display order; null entries sit between groups and are
   * passed to showPopup as they are.
   */
  private Vector popupItems = new Vector();
  /**
   * Open detail windows keyed by the record's c field; insertion order makes the first visible
   * window found by closeDetailWindows and buildLayout the earliest one opened.
   */
  private LinkedHashMap detailWindows = new LinkedHashMap();
  /**
   * Shared size and location for detail windows; closeDetailWindows and buildLayout copy bounds
   * into these same objects, restoreLayout overwrites them, and new windows are placed with them.
   */
  private Point detailLocation = new Point(0,0);
  private Dimension detailSize = new Dimension(300,300);
  /**
   * True when a detail window was visible at the last close or layout save, or as restored;
   * refreshRows uses it to reopen a window after the first load.
   */
  private boolean detailsOpen = false;
  /**
   * Set once refreshRows has reopened a detail window for the current data; cleared by
   * clearAccounts so the next load may reopen one.
   */
  private boolean rowsLoaded = false;

  
  /**
   * Positions in accounts chosen for View Selected, filled from row index cells or by Add Account;
   * they are positions, so they only match while accounts keeps the same order.
   */
  private LinkedHashSet selectedAccountIds = new LinkedHashSet();
  private JMenuItem searchItem = new JMenuItem("Search Account");
  private JCheckBoxMenuItem viewAllItem = new JCheckBoxMenuItem("View All", true);
  private JCheckBoxMenuItem viewSelectedItem = new JCheckBoxMenuItem("View Selected", false);
  private JMenuItem addAccountItem = new JMenuItem("Add Account");
  private JMenuItem removeAccountItem = new JMenuItem("Remove Account");  
  private JCheckBoxMenuItem viewAllTypeItem = new JCheckBoxMenuItem("View All Type", false);
  private JCheckBoxMenuItem viewClientTypeItem = new JCheckBoxMenuItem("View Client Type", false);
  private JCheckBoxMenuItem viewCpTypeItem = new JCheckBoxMenuItem("View CP Type", false);
  private JCheckBoxMenuItem viewInstitutionalClientItem = new JCheckBoxMenuItem("View Institutional Client Type", false);
  private JCheckBoxMenuItem viewInstitutionalCpItem = new JCheckBoxMenuItem("View Institutional CP Type", false);
  
  /**
   * Type bitmask; a record passes updateSelection when its U field has no bits outside the mask.
   * It starts at UiConstants.FLAGS_ALL, as View All Type, which starts checked, sets it.
   */
  private int typeFilterMask = UiConstants.FLAGS_ALL;

  /**
   * Positions last shown by updateSelection: in ascending order when built from
   * selectedAccountIds, and in accounts order otherwise.
   */
  private LinkedHashSet visibleIndexes = new LinkedHashSet();
  /**
   * Positions kept by View Selected; updateSelection(false) shows only these when View All is
   * unchecked.
   */
  private LinkedHashSet selectedIndexes = new LinkedHashSet();
  private JMenuItem printItem2 = new JMenuItem("Print");
  /**
   * Widths restored by setSummaryShown and setAccountDetailsShown when those columns are shown
   * again.
   */
  private static int accColumnWidth = 95;
  private static int aeColumnWidth = 80;
  private static int nameColumnWidth = 95;
  private static int balanceColumnWidth = 95;
  private boolean accountDetailsShown = true;
  private boolean summaryShown = true;
  
  /**
   * Row and detail value colours, tested in the order high, mid, low, so the first threshold the
   * value falls below wins.
   */
  private static final Color
      lowLevelColor = UiConstants.colorMagenta,
      midLevelColor = UiConstants.colorRed3,
      highLevelColor = UiConstants.colorAB,
      alertColor = Color.orange;
  
  /**
   * Builds 28 columns in a fixed order, hooks the table selection and mouse events, registers menu
   * items with the main window and builds the popup list. The popup entries for search, view
   * all/selected, add/remove and the account types are added only when mainWindow.profileType is "1", and only then
   * are the two view items put in one ButtonGroup.
   */
  public AccountBalanceFrame(TraderFrame aMainWindow, boolean aSnapEnabled,
    String title, boolean resizable, boolean closable, boolean maximizable, 
      boolean iconifiable, ImageIcon frameIcon)
  {
    super(300, 80, 440, 250, title, resizable, closable, maximizable, iconifiable, frameIcon, true);

    mainWindow = aMainWindow;
    snapEnabled = aSnapEnabled;
    
    setTableName("AccountBalance");

    // Initial capacity only; the Vector grows to the 28 entries added below.
    int size = 19;

    Vector columns = new Vector(size);

    int balanceWidth = 120;
    int settleCurrWidth = 60;
    int creditLimitWidth = 0;
    int netEquityWidth = 0;
    int callMarginWidth = 0;
    int plWidth = 0;

    int nameWidth = 0;
    int strategyColumnWidth = 0;
    int floatingInterestWidth = 0;
    int equityRatioWidth = 0;
    int tradeLimitWidth = 0;
    int availTradeLimitWidth = 0;
    int tradeLimitRatioWidth = 0;
    int badListWidth = 0;
    int lockedWidth = 0;
    
    // The order here fixes the column indexes used everywhere else; inserting or moving an entry
    // shifts every COLUMN_n use.
    columns.add(new Instrument("AE", aeColumnWidth, 0, 2, -1));        
    columns.add(new Instrument("AEName", strategyColumnWidth, 0, 2, -1));
    columns.add(new Instrument("Acc", accColumnWidth, 0, 2, -1));
    columns.add(new Instrument("Name", nameWidth, 0, 2, -1));
    columns.add(new Instrument("SettleCurr", settleCurrWidth, 7, 0, -1));
    columns.add(new Instrument("LastBalance", balanceWidth, 2, 4, 0));
    columns.add(new Instrument("Balance", 120, 2, 4, 0));
    columns.add(new Instrument("CreditLimit", creditLimitWidth, 2, 4, 0));
    
    columns.add(new Instrument("NetEquity", netEquityWidth, 2, 4, 0));
    columns.add(new Instrument("Equity", 120, 2, 4, 0));
    
    columns.add(new Instrument("Exposure", 0, 0, 4, 0));
    columns.add(new Instrument("Initial Margin", 110, 2, 4, 0));
    
    columns.add(new Instrument("Maintenance Margin", 0, 2, 4, 0));    
    columns.add(new Instrument("Free Margin", 110, 2, 4, 0));
    columns.add(new Instrument("Call Margin", callMarginWidth, 2, 4, 0));    
    columns.add(new Instrument("Gross P/L", 110, 2, 4, 0));
    columns.add(new Instrument("Net P/L", 0, 2, 4, 0));    
    columns.add(new Instrument("P/L", plWidth, 2, 4, 0));
    columns.add(new Instrument("FloatingInterest", floatingInterestWidth, 2, 4, 0));
    columns.add(new Instrument("MarginRatio", 0, 0, 4, -1));
    columns.add(new Instrument("Index", 0, 0, 2, -1));        
    columns.add(new Instrument("EquityRatio", equityRatioWidth, 2, 4, -1));
    columns.add(new Instrument("TradeLimit", tradeLimitWidth, 0, 4, 0));
    columns.add(new Instrument("AvailTradeLimit", availTradeLimitWidth, 2, 4, 0));
    columns.add(new Instrument("TradeLimitRatio", tradeLimitRatioWidth, 0, 4, 0));          
    columns.add(new Instrument("Bad List", badListWidth, 0, 0, -1));                            
    columns.add(new Instrument("Locked", lockedWidth, 0, 0, -1));                            
    // The last column holds the row colour that refreshRows writes, not text.
    columns.add(new Instrument("fColor", 0, 0, 2, -1));
    setColumns(columns, true);
    // The toggle button and date controls belong to the parent frame and are hidden for this
    // table.
    toggleButton.setVisible(false);
    super.setDateControlsShown(false, false);
    
    // Timestamps from this formatter use the fixed +08:00 offset whatever the machine's time zone
    // is.
    timestampFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

    dataTable.addMouseListener(this);
    scrollPane.addMouseListener(this);
    // Multi-row selection is the default; setMultiSelect can switch to single-row selection.
    dataTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // Forwards the accounts of the final selection to the main window and listeners; the
    // getValueIsAdjusting check skips the intermediate events fired while a drag is still changing
    // the selection.
    dataTable.getSelectionModel().addListSelectionListener(
      new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent e)
        {
          if (!e.getValueIsAdjusting())
          {
            boolean selectionAll = true;

            int[] rows = dataTable.getSelectedRows();

            String[] selectedAccounts = null;
            Vector v = new Vector();
            // Only non-empty Acc cells count, so selecting just the totals row, whose Acc cell
            // refreshRows never writes, behaves like no selection.
            if (rows != null & rows.length > 0)
            {
              for (int i = 0; i < rows.length; i++)
              {
                String val = (String)tableModel.getValueAt(rows[i], COLUMN_2 /* acc col */);
                if (val != null && val.length() > 0)
                {
                  v.add(val);
                }
              }
              
              if (v.size() > 0)
              {
                selectionAll = false;
                selectedAccounts = new String[v.size()];
                for (int i = 0; i < v.size(); i++)
                {
                  selectedAccounts[i] = (String)v.elementAt(i);
                }
              }
            }

            // With no account chosen, the main window gets a single empty string and listeners get
            // null, which notifySelectionChanged turns into a set holding only the empty string.
            if (selectionAll)
            {
              mainWindow.replaceItems(new String[]{""}, true);
              notifySelectionChanged((String)null, (String[])null);
            }
            else
            {
              mainWindow.replaceItems(selectedAccounts, true);
              notifySelectionChanged((String)null, selectedAccounts);
            }

            rows = null;
            
            selectedAccounts = null;
            v.clear();
            v = null;
            
          }
        }
      });


    // The snap item serves both the main window menu and the popup; in debug mode it is hidden
    // unless snapping is enabled.
    mainWindow.addMenuItem(accountSnapItem, "AccountSnap");
    popupItems.add(accountSnapItem);
    accountSnapItem.addActionListener(this);
    if (mainWindow.isDebugMode() && !snapEnabled)
      accountSnapItem.setVisible(false);

    mainWindow.addMenuItem(viewStatementItem, "ViewStatement");
    mainWindow.addMenuItem(searchItem, "SearchAccount");
    mainWindow.addMenuItem(viewAllItem, "ViewAll");
    mainWindow.addMenuItem(viewSelectedItem, "ViewSelected");
    mainWindow.addMenuItem(addAccountItem, "AddAccount");
    mainWindow.addMenuItem(removeAccountItem, "RemoveAccount");
    mainWindow.addMenuItem(viewAllTypeItem, "ViewAccTypeAll");
    mainWindow.addMenuItem(viewClientTypeItem, "ViewAccTypeNormal");
    mainWindow.addMenuItem(viewCpTypeItem, "ViewAccTypeCP");
    mainWindow.addMenuItem(printItem2, "Print");
    printItem2.addActionListener(this);
    
    mainWindow.addMenuItem(detachItem, "Detach");
    mainWindow.addMenuItem(attachItem, "Attach");    

    searchItem.addActionListener(this);
    viewAllItem.addActionListener(this);
    viewSelectedItem.addActionListener(this);
    addAccountItem.addActionListener(this);
    removeAccountItem.addActionListener(this);
    viewAllTypeItem.addActionListener(this);
    viewClientTypeItem.addActionListener(this);
    viewCpTypeItem.addActionListener(this);
    
    viewStatementItem.setVisible(true);
    popupItems.add(viewStatementItem);
    viewStatementItem.addActionListener(this);
        
    if ("1".equals(mainWindow.profileType))
    {
      ButtonGroup group = new ButtonGroup();
      group.add(viewAllItem);
      group.add(viewSelectedItem);
      popupItems.add(searchItem);
      popupItems.add(null);
      popupItems.add(viewAllItem);
      popupItems.add(viewSelectedItem);
      popupItems.add(addAccountItem);
      popupItems.add(removeAccountItem);
      popupItems.add(null);
      popupItems.add(viewAllTypeItem);
      popupItems.add(viewClientTypeItem);
      popupItems.add(viewCpTypeItem);
    }

    // AE and dealer users lock and unlock the selected account (2/74)
    if (!mainWindow.isLevelTwo())
    {
      popupItems.add(null);
      popupItems.add(lockAccountItem);
      popupItems.add(unlockAccountItem);
      mainWindow.addMenuItem(lockAccountItem, "LockAccount");
      mainWindow.addMenuItem(unlockAccountItem, "UnlockAccount");
      lockAccountItem.addActionListener(this);
      unlockAccountItem.addActionListener(this);
    }

    // Print always follows a separator entry; detach and attach are offered only outside debug
    // mode.
    popupItems.add(null);

    popupItems.add(printItem2);    

    if (!mainWindow.isDebugMode())
    {
      popupItems.add(null);
      popupItems.add(detachItem);
      popupItems.add(attachItem);      
    }

    groupedView = true;
    // Sorting starts on the Acc column, index 2, which matches COLUMN_2.
    setSortColumn(2, true);
    
    // Each view item is disabled while it is the active one; actionPerformed swaps which items are
    // enabled when another view is picked.
    viewAllItem.setSelected(true);
    viewAllItem.setEnabled(false);
    viewAllTypeItem.setSelected(true);
    viewAllTypeItem.setEnabled(false);
  }
 
  /**
   * Stores the base title and rebuilds the shown title, so the view suffix survives title changes.
   */
  public void setTitle(String title)
  {
    this.title = title;
    refreshTitle();
  }
  
  /**
   * Appends the View Selected label when that view is checked, e.g. base "Balances" becomes
   * "Balances  (View Selected)"; otherwise the base title is used as is.
   */
  public void refreshTitle()
  {
    String title_ = title;     
    if (viewSelectedItem.getState())
    {
      title_ = title_ + "  (" + viewSelectedItem.getText() + ")";
    }
    super.setTitle(title_);
  }
  
  /**
   * Shows or hides the AE column by setting its width to the saved aeColumnWidth or to zero.
   */
  public void setSummaryShown(boolean b)
  {
    summaryShown = b;
    if (summaryShown)
    {
      this.setColumnWidth(COLUMN_0, aeColumnWidth);
    }
    else
    {
      this.setColumnWidth(COLUMN_0, 0);
    }
  }
  
  /**
   * Shows or hides the Acc column; the Name column gets zero width in both cases. The flag is also
   * passed to detail windows created later.
   */
  public void setAccountDetailsShown(boolean b)
  {
    accountDetailsShown = b;
    if (accountDetailsShown)
    {
      this.setColumnWidth(COLUMN_2, accColumnWidth);
      this.setColumnWidth(COLUMN_3, 0);
    }
    else
    {
      this.setColumnWidth(COLUMN_2, 0);
      this.setColumnWidth(COLUMN_3, 0);
    }
  }

  /**
   * Switches between multi-row and single-row selection; the selection listener handles either.
   */
  public void setMultiSelect(boolean selectMode)
  {
    if (selectMode)
      dataTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    else
      dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }
  
  /**
   * Handles every menu item after letting the parent frame process the event; the branch is picked
   * by comparing the event source with each item.
   */
  public void actionPerformed(ActionEvent e)
  {
    super.actionPerformed(e);

    if (e.getSource() == accountSnapItem)
    {
      // Uses the first selected row; with nothing selected rowIdx is -1, and openAccountAtRow then
      // finds no record and opens nothing.
      int rowIdx = dataTable.getSelectedRow();
      openAccountAtRow(rowIdx);
    }
    else if (e.getSource() == viewStatementItem)
    {
      mainWindow.showError(null);
    }
    else if (e.getSource() == viewAllItem)
    {
        viewAllItem.setEnabled(false);
        viewSelectedItem.setEnabled(true);
        
        // Leaving View Selected drops the chosen positions, so updateSelection(false) shows every
        // record that passes the type mask.
        selectedAccountIds.clear();
        selectedIndexes.clear();
        
        updateSelection(false);
        refreshTitle();
    } 
    else if (e.getSource() == viewSelectedItem)
    {
      // Rebuilds selectedAccountIds from the index cells of the selected rows, skipping rows that
      // yield a negative index. updateSelection(true) then shows exactly those positions in
      // ascending order.
      viewAllItem.setEnabled(true);
      viewSelectedItem.setEnabled(false);

      selectedAccountIds.clear();
      Vector selectedAccounts = new Vector();
      if (dataTable.getSelectedRowCount() > 0)
      {
        int[] rows = dataTable.getSelectedRows();
        for (int i = 0; i < dataTable.getSelectedRowCount(); i++)
        {
          String selectedAc = (String)tableModel.getValueAt(rows[i], COLUMN_2 /* acc */);
          int index_ = com.briveren.fxtrader.common.util.NumberUtil.parseInt((String)tableModel.getValueAt(rows[i], COLUMN_20 /* idx */), -1);
          if (index_ >= 0)
          {
            Integer index = new Integer(index_);
            selectedAccountIds.add(index);
            selectedAccounts.add(index);
          }
        }
      }
     
      updateSelection(true);
      refreshTitle();
      
      selectedAccounts = null;
    }
    else if (e.getSource() == addAccountItem)
    {
      // Asks for an account and looks it up by exact, case-sensitive match on each record's c
      // field; only the first match is added.
      String selectedAccount = JOptionPane.showInputDialog(this, MessageResolver.getLocalizedMessage("924"),
        MessageResolver.getLocalizedMessage("101"), JOptionPane.INFORMATION_MESSAGE);
      
      if (selectedAccount != null && selectedAccount.length() > 0)
      {
        boolean matched = false;
        for (int i = 0; accounts != null && i < accounts.size(); i++)
        {
          TradeRecord aRecord = (TradeRecord)accounts.elementAt(i);
          if (aRecord != null && selectedAccount.equals(aRecord.c))
          {
            // account found, add to selected list
            selectedAccountIds.add(new Integer(i));
            matched = true;
            break;
          }
        }
  
        // Nothing is redrawn when no record matches the typed text.
        if (matched)
        {
          Vector selectedAccounts = new Vector(selectedAccountIds);
          updateSelection(true);
          selectedAccounts = null;
        }
      }
    }
    else if (e.getSource() == removeAccountItem)
    {
      // Removes the positions of the selected rows from the chosen set and redraws from what
      // remains; with no row selected nothing changes.
      if (dataTable.getSelectedRowCount() > 0)
      {
        int[] rows = dataTable.getSelectedRows();
        for (int i = 0; i < dataTable.getSelectedRowCount(); i++)
        {
          int index_ = com.briveren.fxtrader.common.util.NumberUtil.parseInt((String)tableModel.getValueAt(rows[i], COLUMN_20 /* idx */), -1);
          if (index_ >= 0)
          {
            Integer index = new Integer(index_);
            selectedAccountIds.remove(index);
          }
        }
        
        Vector selectedAccounts = new Vector(selectedAccountIds);
        updateSelection(true);
        selectedAccounts = null;
      }
    }
    else if (e.getSource() == viewAllTypeItem)
    {
      // Each type item disables itself, re-enables and unchecks the others, sets typeFilterMask
      // and rebuilds the visible positions; only View All Type also refreshes the title.
      viewAllTypeItem.setEnabled(false);
      viewClientTypeItem.setEnabled(true);
      viewCpTypeItem.setEnabled(true);
      viewInstitutionalClientItem.setEnabled(true);
      viewInstitutionalCpItem.setEnabled(true);
      
      viewClientTypeItem.setSelected(false);
      viewCpTypeItem.setSelected(false);
      viewInstitutionalClientItem.setSelected(false);
      viewInstitutionalCpItem.setSelected(false);
      
      typeFilterMask = UiConstants.FLAGS_ALL;
      updateSelection(false);
      refreshTitle();
    }
    else if (e.getSource() == viewClientTypeItem)
    {
      viewAllTypeItem.setEnabled(true);
      viewClientTypeItem.setEnabled(false);
      viewCpTypeItem.setEnabled(true);
      viewInstitutionalClientItem.setEnabled(true);
      viewInstitutionalCpItem.setEnabled(true);
      
      viewAllTypeItem.setSelected(false);
      viewCpTypeItem.setSelected(false);
      viewInstitutionalClientItem.setSelected(false);
      viewInstitutionalCpItem.setSelected(false);
      
      // Mask 2^6 + 2^0 = 65: a record passes when U is 0, 1, 64 or 65, because (U & 65) == U fails
      // for any other bit, e.g. U = 2 gives 0, which is not 2.
      typeFilterMask = (int)Math.pow(2, 6) + (int)Math.pow(2, 0);
      updateSelection(false);
    }
    else if (e.getSource() == viewCpTypeItem)
    {
      viewAllTypeItem.setEnabled(true);
      viewClientTypeItem.setEnabled(true);
      viewCpTypeItem.setEnabled(false);
      viewInstitutionalClientItem.setEnabled(true);
      viewInstitutionalCpItem.setEnabled(true);
      
      viewAllTypeItem.setSelected(false);
      viewClientTypeItem.setSelected(false);
      viewInstitutionalClientItem.setSelected(false);
      viewInstitutionalCpItem.setSelected(false);
      
      // Mask 64 + 2 = 66; U = 2 passes, while U = 1 fails because 1 & 66 is 0.
      typeFilterMask = (int)Math.pow(2, 6) + (int)Math.pow(2, 1);
      updateSelection(false);
    }
    else if (e.getSource() == viewInstitutionalClientItem)
    {
      viewAllTypeItem.setEnabled(true);
      viewClientTypeItem.setEnabled(true);
      viewCpTypeItem.setEnabled(true);
      viewInstitutionalClientItem.setEnabled(false);
      viewInstitutionalCpItem.setEnabled(true);
      
      viewAllTypeItem.setSelected(false);
      viewClientTypeItem.setSelected(false);
      viewCpTypeItem.setSelected(false);
      viewInstitutionalCpItem.setSelected(false);
      
      // Mask 128 + 1 = 129, so only U values made of those two bits pass.
      typeFilterMask = (int)Math.pow(2, 7) + (int)Math.pow(2, 0);
      updateSelection(false);
    }
    else if (e.getSource() == viewInstitutionalCpItem)
    {
      viewAllTypeItem.setEnabled(true);
      viewClientTypeItem.setEnabled(true);
      viewCpTypeItem.setEnabled(true);
      viewInstitutionalClientItem.setEnabled(true);
      viewInstitutionalCpItem.setEnabled(false);
      
      viewAllTypeItem.setSelected(false);
      viewClientTypeItem.setSelected(false);
      viewCpTypeItem.setSelected(false);
      viewInstitutionalClientItem.setSelected(false);
      
      // Mask 128 + 2 = 130, so only U values made of those two bits pass.
      typeFilterMask = (int)Math.pow(2, 7) + (int)Math.pow(2, 1);
      updateSelection(false);
    }
    else if (e.getSource() == searchItem)
    {
      // Selects and scrolls to the first model row whose Acc cell equals the keyword exactly;
      // nothing happens when no row matches.
      String keyword = JOptionPane.showInputDialog(this, MessageResolver.getLocalizedMessage("924"), 
          MessageResolver.getLocalizedMessage("101"), JOptionPane.INFORMATION_MESSAGE);
      
      if (keyword != null && keyword.length() > 0)
      {
        for (int i = 0; i < tableModel.getRowCount(); i++)
        {
          String val = (String)tableModel.getValueAt(i, COLUMN_2 /* acc */);
          if (val != null && val.length() > 0 && val.equals(keyword))
          {
            dataTable.setRowSelectionInterval(i, i);
            dataTable.scrollRectToVisible(dataTable.getCellRect(i, COLUMN_2, true));
            break;
          }
        }
      }
    }
    else if (e.getSource() == printItem2)
    {
      printAccounts();
    }
    else if (e.getSource() == lockAccountItem || e.getSource() == unlockAccountItem)
    {
      // Sends a request carrying the Acc of the first selected row, with "1" for lock or "0" for
      // unlock; no request is built when no row is selected.
      KeyValueMessage m = null;
      
      String lockStatus = null;
      
      if (e.getSource() == lockAccountItem)
      {
        lockStatus = "1";
      }
      else
      {
        lockStatus = "0";
      }
      
      if (dataTable.getSelectedRowCount() > 0)
      {
        int[] rows = dataTable.getSelectedRows();
        String accCode = (String)tableModel.getValueAt(rows[0], COLUMN_2 /* acc */);
        
        m = new KeyValueMessage(2, 74);
        m.addField("ac", accCode);
        m.addField("lock", lockStatus);
        mainWindow.sendMessage(m.serialize());
        m = null;
      }
    } 
  }

  /**
   * Rebuilds visibleIndexes and forces a full refresh with them. With initFromSelection, the
   * chosen positions are sorted through a TreeSet and copied into both selectedIndexes and
   * visibleIndexes without the type test. Otherwise every record is tested against typeFilterMask
   * and, unless View All is checked, must also be in selectedIndexes.
   */
  private void updateSelection(boolean initFromSelection)
  {
    if (!initFromSelection)
    {
      visibleIndexes.clear();
    }
    else
    {
      visibleIndexes.clear();
      selectedIndexes.clear();
      
      TreeSet ts = new TreeSet(selectedAccountIds);
      for(Iterator it = ts.iterator(); it.hasNext();)
      {
        int index = ((Integer)it.next()).intValue();
        selectedIndexes.add(index);
        visibleIndexes.add(index);
      }
    }
    
    if (!initFromSelection)
    {
      for (int i = 0; accounts != null && i < accounts.size(); i++)
      {
        TradeRecord aRecord = (TradeRecord)accounts.elementAt(i);
        // Example: with mask 65 and View All checked, a record with U = 64 is shown, but one with
        // U = 66 is not, because 66 & 65 = 64.
        if (aRecord != null && ((aRecord.U & typeFilterMask) == aRecord.U) && 
            (viewAllItem.getState() || selectedIndexes.contains(i)))
        {
          visibleIndexes.add(i);
        }
      }
    }
    
    // Copied into a Vector because refreshRows reads positions with elementAt.
    Vector v = new Vector(visibleIndexes);
    refreshRows(true, v);
    v = null;
  }

  /**
   * Reads the record position from the row's index cell under the model lock, then opens that
   * record; an out-of-range row gives -1 and no window.
   */
  protected void openAccountAtRow(int rowIdx)
  {
    int index = -1;
    
    synchronized (tableModel)
    {
      if (rowIdx >= 0 && rowIdx < tableModel.getRowCount())
      {
        index = com.briveren.fxtrader.common.util.NumberUtil.parseInt((String)tableModel.getValueAt(rowIdx, COLUMN_20 /* idx */), -1);
      }
    }
    
    showAccountWindow((String)null, index);
  }

  /**
   * Matches on field c only, since the -1 skips the position lookup.
   */
  public void openAccountByName(String selectedAC)
  {
    showAccountWindow(selectedAC, -1);
  }

  /**
   * Finds the record by position when that position is in range, otherwise by the first record
   * whose c equals selectedAC, and returns quietly when neither finds one. A window for that c is
   * created once, placed with the shared size and location, and reused afterwards; every call
   * repopulates the window and raises it.
   */
  public void showAccountWindow(String selectedAC, int index)
  {
    TradeRecord aRecord = null;

    if (index >= 0 && index < accounts.size())
    {
      aRecord = (TradeRecord)accounts.elementAt(index);
    }
    else if (selectedAC != null)
    {
      // the matching position becomes the selected row of a new detail window
      for (index = 0; index < accounts.size(); index++)
      {
        if (selectedAC.equals(((TradeRecord)accounts.elementAt(index)).c))
        {
          aRecord = (TradeRecord)accounts.elementAt(index);
          break;
        }
      }
    }

    if (aRecord == null) return;

    // refresh details
    AccountDetailWindow detailWindow = null;
    
    // Keying by c means one window per distinct c value, even when several records share it.
    detailWindow = (AccountDetailWindow)detailWindows.get(aRecord.c /* acc */);
    if (detailWindow == null)
    {
      // create detail window
      detailWindow = new AccountDetailWindow(mainWindow, aRecord.c /* acc */, true, true, true, true, aRecord.c /* acc */, mainWindow.languageIndex, accountDetailsShown, summaryShown);
      detailWindows.put(aRecord.c /* acc */, detailWindow);
      detailWindow.setLocation(detailLocation);
      detailWindow.setSize(detailSize);
      
      // Outside debug mode, or when snapping is enabled, the window is also added to the main
      // window; otherwise it is only created, sized and shown.
      if (!mainWindow.isDebugMode() || snapEnabled)
      {
        mainWindow.addWindow(aRecord.c /* acc */, detailWindow);
      }

      // The window keeps the record position so refreshDetailWindows can repopulate it after later
      // updates; the position is set here on creation and moved by refreshDetailWindows when the
      // record changes position.
      detailWindow.setSelectedRow(index);
      detailWindow.setViewStatementVisible(true);
    }

    if (detailWindow != null)
    {
      populateDetailWindow(detailWindow, aRecord);

      detailWindow.show();
      detailWindow.toFront();
    }
  }

  /**
   * Repopulates a window from the record at its stored position; the only check is that accounts
   * is non-empty, so the stored position has to be within accounts.
   */
  private void refreshDetailWindow(AccountDetailWindow detailWindow, int index)
  {
    if (accounts.size() > 0)
    {
      TradeRecord aRecord = (TradeRecord)accounts.elementAt(index);
      if (aRecord != null)
      {
        populateDetailWindow(detailWindow, aRecord);
      }
    }
  }

  /**
   * Derives credit as f + g and equity as h + f + g, chooses a value colour, then passes the
   * values to the window. A colour is set only when j > 0: e.g. j = 1000, v = 0.5, u = 1.0 and
   * equity 900 give 900 < 500 false and 900 < 1000 true, so midLevelColor. A negative threshold
   * skips that level, and no match leaves the colour null.
   */
  private void populateDetailWindow(AccountDetailWindow detailWindow, TradeRecord aRecord)
  {
    if (detailWindow != null)
    {
      double balance = aRecord.f;
      double deposit = aRecord.g;
      double credit = balance + deposit;
      double equity = aRecord.h + balance + deposit;
      double pl = aRecord.i;
      double maintenanceMargin = aRecord.j;
      double close = aRecord.l;
      double marginRatio = aRecord.m;
      
      Color valueColor = null;
      if (aRecord.j > 0)
      {
        if (highLevelColor != null && aRecord.v >= 0 && equity < (aRecord.j * aRecord.v))
        {
          valueColor = highLevelColor;
        }
        else if (aRecord.u >= 0 && equity < (aRecord.j * aRecord.u))
        {
          valueColor = midLevelColor;
        }
        else if (aRecord.t >= 0 && equity < (aRecord.j * aRecord.t))
        {
          valueColor = lowLevelColor;
        }
      }
      detailWindow.setValueColor(valueColor);

      detailWindow.updateValues(aRecord.b, aRecord.c, aRecord.G, aRecord.e, balance, 
        credit, deposit, equity, pl, maintenanceMargin, close, marginRatio, aRecord.F,
          aRecord.J);
      detailWindow.updateFloatingValues(aRecord.A, aRecord.B, aRecord.C);
    }
  }

  /**
   * Disposes every detail window, first copying the normal bounds of the first visible one into
   * the shared size and location; detailsOpen records whether any window was visible, so a later
   * load can reopen one.
   */
  public void closeDetailWindows()
  {
    AccountDetailWindow detailWindow = null;
    Iterator iter = null;
    boolean foundVisible = false;

    iter = detailWindows.keySet().iterator();
    while (iter.hasNext())
    {
      detailWindow = (AccountDetailWindow)detailWindows.get((String)iter.next());
      if (detailWindow != null)
      {
        if (!foundVisible && detailWindow.isVisible())
        {
          Rectangle rec = detailWindow.getNormalBounds();
          detailLocation.x = rec.x;
          detailLocation.y = rec.y;

          detailSize.width = rec.width;
          detailSize.height = rec.height;

          rec = null;

          foundVisible = true;
        }

        detailWindow.dispose();
        detailWindow = null;
      }
    }
    iter = null;
    detailWindow = null;

    if (foundVisible)
    {
      detailsOpen = true;
    }
    else
    {
      detailsOpen = false;
    }

    detailWindows.clear();
  }

  /**
   * Called after each onPairs so that open windows show the new record values.
   */
  private void refreshDetailWindows()
  {
    AccountDetailWindow detailWindow = null;
    Iterator iter = null;

    iter = detailWindows.keySet().iterator();
    while (iter.hasNext())
    {
      String acc = (String)iter.next();
      detailWindow = (AccountDetailWindow)detailWindows.get(acc);
      if (detailWindow != null)
      {
        int row = detailWindow.getSelectedRow();
        for (int i = 0; i < accounts.size() && !isAccountAt(acc, row); i++)
        {
          row = i;
        }
        if (isAccountAt(acc, row))
        {
          detailWindow.setSelectedRow(row);
          refreshDetailWindow(detailWindow, row);
        }
      }
    }
    iter = null;
    detailWindow = null;
  }

  private boolean isAccountAt(String acc, int row)
  {
    if (row < 0 || row >= accounts.size()) return false;
    TradeRecord r = (TradeRecord)accounts.elementAt(row);
    return r != null && (acc == null ? r.c == null : acc.equals(r.c));
  }

  /**
   * Updates the table labels, then has each open detail window reload its labels for the same
   * language index.
   */
  public void setLanguage(int index)
  {
    super.setLanguage(index);

    AccountDetailWindow detailWindow = null;
    Iterator iter = null;

    iter = detailWindows.values().iterator();
    while (iter.hasNext())
    {
      detailWindow = (AccountDetailWindow)iter.next();
      if (detailWindow != null)
      {
        detailWindow.loadLabels(index);
      }
    }
    iter = null;
    detailWindow = null;
  }

  /**
   * Applies the colours to the table, stores them class-wide on AccountDetailWindow, then asks
   * each open window to reapply its styles.
   */
  public void setColors(
    Color bgColor,
    Color borderColor,
    Color fgColor,
    Color bgHeaderColor,
    Color fgHeaderColor,
    Color bgSelectionColor,
    Color fgSelectionColor,
    Color bgAltColor,
    Color fgAltColor,
    Color fgTitleColor)
  {
    super.setColors(bgColor, borderColor, fgColor, bgHeaderColor, fgHeaderColor,
                bgSelectionColor, fgSelectionColor, bgAltColor, fgAltColor, fgTitleColor);

    AccountDetailWindow.setColorScheme(bgColor,
                                       borderColor,
                                       fgColor,
                                       bgHeaderColor,
                                       fgHeaderColor,
                                       bgSelectionColor,
                                       fgSelectionColor,
                                       bgAltColor,
                                       fgAltColor,
                                       fgTitleColor);

    AccountDetailWindow detailWindow = null;
    Iterator iter = detailWindows.values().iterator();
    while (iter.hasNext())
    {
      detailWindow = (AccountDetailWindow)iter.next();
      if (detailWindow != null)
        detailWindow.applyStyles();
    }
    iter = null;
    detailWindow = null;
  }

  /**
   * Copies saved values into the existing shared Point and Dimension, so windows placed earlier
   * and later use the same objects. When detailsOpen is true, each existing window is added to the
   * main window, placed and shown; when it is false, the windows are disposed and the map is
   * emptied.
   */
  public void restoreLayout(Dimension aDetailSize, Point aDetailLocation, boolean aDetailsOpen)
  {
    if (aDetailLocation != null)
    {
      detailLocation.x = aDetailLocation.x;
      detailLocation.y = aDetailLocation.y;
    }

    if (aDetailSize != null)
    {
      detailSize.width = aDetailSize.width;
      detailSize.height = aDetailSize.height;
    }

    this.detailsOpen = aDetailsOpen;
    if (detailWindows != null)
    {
      Iterator iter = detailWindows.values().iterator();
      AccountDetailWindow detailWindow = null;
      while (iter.hasNext())
      {
        detailWindow = (AccountDetailWindow)iter.next();
        if (detailWindow != null)
        {
          if (detailsOpen)
          {
            mainWindow.addWindow(detailWindow.getTitle(), detailWindow);
            detailWindow.setLocation(detailLocation);
            detailWindow.setSize(detailSize);
            detailWindow.show();
          }
          else
          {
            detailWindow.dispose();
          }

          detailWindow = null;
        }
      }
      iter = null;

      if (!detailsOpen)
        detailWindows.clear();
    }
  }

  /**
   * Receives a new record vector and redraws. A full refresh happens when there was no previous
   * vector or when objects and indexes have the same size; otherwise existing rows are updated in
   * place and only the given indexes are appended.
   */
  public void onPairs(Vector objects, Vector indexes)
  {
    boolean needFullRefresh = false;

    if (this.accounts != null)
    {
      this.accounts = null;
    }
    else
    {
      needFullRefresh = true;
    }
    
    if (objects != null && indexes != null && objects.size() == indexes.size())
    {
      needFullRefresh = true;
    }

    this.accounts = objects;

    this.setRetrieving(true, true);

    // A full refresh under View Selected or a type filter rebuilds the shown positions; otherwise
    // indexes supplies the positions to append.
    if (needFullRefresh && (!viewAllItem.getState() || typeFilterMask != UiConstants.FLAGS_ALL))
      updateSelection(false);
    else
      refreshRows(needFullRefresh, indexes);
    
    refreshDetailWindows();
  }
  
  /**
   * Writes table cells from accounts and returns false only when accounts is null. Without a full
   * refresh it first updates every existing data row from the position in its index cell, then
   * appends rows for new positions; with a full refresh the model is emptied first. When grouped,
   * the last model row holds the column sums of every row written in this call.
   */
  public boolean refreshRows(boolean needFullRefresh, Vector visibleIndexes)
  {
    if (accounts == null) return false;

    boolean updateNeeded = false;
    
    int n = 0;
    boolean grouped = true;
    
    double ccy_commission_sum = 0;
    double beginning_balance_sum = 0;
    double ending_balance_sum = 0;
    double high_sum = 0;
    double low_sum = 0;
    double open_sum = 0;
    double close_sum = 0;
    double asset_value_sum = 0;
    double balance_sum = 0;
    double tc_left_sum = 0;
    double option_exercise_value = 0;
    double last_withdraw_sum = 0;
    double equity_margin_sum = 0;

    int excludeCount = 0;
    TradeRecord aRecord = null;
    
    // show totals of all accounts
    if (mainWindow.isLevelTwo() && accounts.size() == 1)
    {
      // A level-two session with a single record shows no totals row.
      grouped = false;
    }

    if (needFullRefresh)
    {
      tableModel.setRowCount(0);
    }

    if (needFullRefresh)
    {
      tableModel.setRowCount(0);
    }
    else if (grouped)
    {
      // On an in-place update the existing last row is the totals row, so excludeCount keeps the
      // loop below from treating it as an account.
      excludeCount = 1;
    }

    try
    {
      synchronized (tableModel)
      {
        // refresh current values
        int visibleIndex = 0;
        double cashBalance = 0;
        double netBalance = 0;
        double equity = 0;
        double close = 0, intraday = 0;
        Color rowColor = null;
        // Walks from the bottom up so removeRow(i) cannot shift rows not yet visited; rows whose
        // index is missing or outside accounts are left as they are.
        for (int i = tableModel.getRowCount() - 1 - excludeCount; i >= 0; i--)
        {
          visibleIndex = com.briveren.fxtrader.common.util.NumberUtil.parseInt((String)tableModel.getValueAtView(i, COLUMN_20 /* idx */), -1);
          if (accounts == null || visibleIndex < 0 || visibleIndex >= accounts.size()) continue;

          aRecord = (TradeRecord)accounts.elementAt(visibleIndex);
          if (aRecord != null)
          {
            // Cash balance is h + f + g, and net balance subtracts J; e.g. h = 100, f = 5000, g =
            // 200 and J = 50 give 5300 and 5250.
            cashBalance = aRecord.h + aRecord.f + aRecord.g;
            netBalance = aRecord.h + aRecord.f + aRecord.g - aRecord.J;
            equity = cashBalance; 
            // update row data
            tableModel.setDataValueAt(aRecord.b, i, 0);
            tableModel.setDataValueAt(aRecord.c, i, 2);
            tableModel.setDataValueAt(aRecord.d, i, 4);
            tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(aRecord.C, 2, 2), i, 5);
            tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(aRecord.e, 2, 2), i, 6);
            tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(equity, 2, 2), i, 9);
            tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(aRecord.i, 2, 2), i, 10);
            tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(aRecord.j, 2, 2), i, 11);
            close = aRecord.l;
            intraday = 0;
            tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(close, 2, 2), i, 13);
            tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(intraday, 2, 2), i, 14);
            tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(aRecord.f, 2, 2), i, 15);
            tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(aRecord.f + aRecord.g, 2, 2), i, 16);
            tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(aRecord.g, 2, 2), i, 18);
            
            rowColor = null;
            // Margin test for o of 0 or 1 when i > 0: m is compared with each threshold times 100,
            // rounded, checking v first. E.g. v = 0.5, u = 1.0 and m = 80 give 80 < 50 false and
            // 80 < 100 true, so midLevelColor. Column 19 shows m, or "-" for other o values.
            if (aRecord.o >= 0 && aRecord.o <= 1)
            {
              if (aRecord.i > 0)
              {
                if (highLevelColor != null && aRecord.v >= 0 && aRecord.m < com.briveren.fxtrader.common.util.NumberUtil.roundValue(aRecord.v * 100, 2, 2))
                {
                  rowColor = highLevelColor;
                }
                else if (aRecord.u >= 0 && aRecord.m < com.briveren.fxtrader.common.util.NumberUtil.roundValue(aRecord.u * 100, 2, 2))
                {
                  rowColor = midLevelColor;
                }
                else if (aRecord.t >= 0 && aRecord.m < com.briveren.fxtrader.common.util.NumberUtil.roundValue(aRecord.t * 100, 2, 2))
                {
                  rowColor = lowLevelColor;
                }
              }
             
              tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(aRecord.m, 2, 2), i, COLUMN_19);
            }
            else
            {
              tableModel.setDataValueAt("-", i, COLUMN_19);
            }

            // For o of 2 or 3 with j > 0, the equity test replaces any colour set above and column
            // 21 shows n; other rows get "-".
            if (aRecord.o >= 2 && aRecord.o <= 3 && aRecord.j > 0)
            {
              if (highLevelColor != null && aRecord.v >= 0 && equity < aRecord.j * aRecord.v)
              {
                rowColor = highLevelColor;
              }
              else if (aRecord.u >= 0 && equity < aRecord.j * aRecord.u)
              {
                rowColor = midLevelColor;
              }
              else if (aRecord.t >= 0 && equity < aRecord.j * aRecord.t)
              {
                rowColor = lowLevelColor;
              }

              tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(aRecord.n, 2, 2), i, COLUMN_21);
            }
            else
            {
              tableModel.setDataValueAt("-", i, COLUMN_21);
            }
            
            // The colour goes into the last (fColor) column, with null meaning no highlight.
            tableModel.setDataValueAt(rowColor, i, COLUMN_27);
 
            // Sums cover only rows written in this call, so existing and appended rows both feed
            // the totals.
            if (grouped)
            {
              ccy_commission_sum += aRecord.C;
              beginning_balance_sum += aRecord.e;
              ending_balance_sum += equity;
              high_sum += aRecord.i;
              low_sum += aRecord.j;              
              open_sum += aRecord.k;
              close_sum += close;
              asset_value_sum += intraday;
              balance_sum += aRecord.f;
              equity_margin_sum += aRecord.F;
              tc_left_sum += aRecord.g;
              option_exercise_value += aRecord.J;
              last_withdraw_sum += netBalance;
            }
          }
          else // record no longer available
          {
            // A null record drops its row and forces the row index and sort to be rebuilt below.
            tableModel.removeRow(i);
            updateNeeded = true;
          }
        }

        int addCount = 0;
        // Number of rows to append: every record when a full refresh shows all accounts and all
        // types; none for an in-place update in View Selected; otherwise the given positions.
        if (needFullRefresh && viewAllItem.getState() && typeFilterMask == UiConstants.FLAGS_ALL)
        {
          addCount = accounts.size();
        }
        else if (!needFullRefresh && viewSelectedItem.getState())
        {
          addCount = 0;
        }
        else
        {
          if (visibleIndexes != null && visibleIndexes.size() > 0)
            addCount = visibleIndexes.size();
        }

        if (addCount > 0)
        {
          // expand table and insert recently fetch rows
          int orgCount = tableModel.getRowCount();
          int rowCount = orgCount + addCount;
          tableModel.setRowCount(rowCount);

          // Writing starts at the old totals row slot, so the totals row moves to the end. E.g.
          // with 5 rows including totals and 3 to add, the model grows to 8, data goes to rows 4
          // to 6, and setRowCount(7 + 1) leaves row 7 for the totals.
          int row = orgCount - excludeCount;
          for (int i = 0; i < addCount && accounts != null; i++)
          {
            visibleIndex = -1;
            if (needFullRefresh && viewAllItem.getState() && typeFilterMask == UiConstants.FLAGS_ALL)
            {
              visibleIndex = i;
            }
            else
            {
              // The parameter, not the field, supplies the positions here; its elements must be
              // Integer objects.
              visibleIndex = ((Integer)visibleIndexes.elementAt(i)).intValue();
            }
            
            if (visibleIndex >= 0 && visibleIndex < accounts.size())
            {
              aRecord = (TradeRecord)accounts.elementAt(visibleIndex);
              if (aRecord != null)
              {
                cashBalance = aRecord.h + aRecord.f + aRecord.g;
                netBalance = aRecord.h + aRecord.f + aRecord.g - aRecord.J;
                equity = cashBalance; 
                
                // Same cell layout as the update loop: columns 0, 2, 4, 5, 6, 9 to 11, 13 to 16
                // and 18.
                tableModel.setDataValueAt(aRecord.b, row, 0);
                tableModel.setDataValueAt(aRecord.c, row, 2);
                tableModel.setDataValueAt(aRecord.d, row, 4);
                tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(aRecord.C, 2, 2), row, 5);
                tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(aRecord.e, 2, 2), row, 6);
                tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(equity, 2, 2), row, 9);
                tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(aRecord.i, 2, 2), row, 10);
                tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(aRecord.j, 2, 2), row, 11);
                close = aRecord.l;
                intraday = 0;
                tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(close, 2, 2), row, 13);
                tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(intraday, 2, 2), row, 14);
                tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(aRecord.f, 2, 2), row, 15);
                tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(aRecord.f + aRecord.g, 2, 2), row, 16);
                tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(aRecord.g, 2, 2), row, 18);
                
                // Only appended rows get their index cell written; rows updated in place keep the
                // position written when they were added.
                tableModel.setDataValueAt(String.valueOf(visibleIndex), row, COLUMN_20 /* idx */);
                
                rowColor = null;
                // Same margin and equity tests as the update loop above; keep both copies in step
                // when changing a threshold rule.
                if (aRecord.o >= 0 && aRecord.o <= 1)
                {
                  if (aRecord.i> 0)
                  {
                    if (highLevelColor != null && aRecord.v >= 0 && aRecord.m < com.briveren.fxtrader.common.util.NumberUtil.roundValue(aRecord.v * 100, 2,2))
                    {
                      rowColor = highLevelColor;
                    }
                    else if (aRecord.u >= 0 && aRecord.m < com.briveren.fxtrader.common.util.NumberUtil.roundValue(aRecord.u * 100, 2, 2))
                    {
                      rowColor = midLevelColor;
                    }
                    else if (aRecord.t >= 0 && aRecord.m < com.briveren.fxtrader.common.util.NumberUtil.roundValue(aRecord.t * 100, 2,2))
                    {
                      rowColor = lowLevelColor;
                    }
                  }
                 
                  tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(aRecord.m, 2,2), row, COLUMN_19);
                }
                else
                {
                  tableModel.setDataValueAt("-", row, COLUMN_19);
                }

                if (aRecord.o >= 2 && aRecord.o <= 3 && aRecord.j > 0)
                {
                  // The same equity thresholds as above, tested on cashBalance, which equals
                  // equity.
                  if (highLevelColor != null && aRecord.v >= 0 && cashBalance < aRecord.j * aRecord.v)
                  {
                    rowColor = highLevelColor;
                  }
                  else if (aRecord.u >= 0 && cashBalance < aRecord.j * aRecord.u)
                  {
                    rowColor = midLevelColor;
                  }
                  else if (aRecord.t >= 0 && cashBalance < aRecord.j * aRecord.t)
                  {
                    rowColor = lowLevelColor;
                  }

                  tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(aRecord.n, 2, 2), row, COLUMN_21);
                }
                else
                {
                  tableModel.setDataValueAt("-", row, COLUMN_21);
                }
               
                tableModel.setDataValueAt(rowColor, row, COLUMN_27);
                
                if (grouped)
                {
                  ccy_commission_sum += aRecord.C;
                  beginning_balance_sum += aRecord.e;
                  ending_balance_sum += equity;
                  high_sum += aRecord.i;
                  low_sum += aRecord.j;              
                  open_sum += aRecord.k;
                  close_sum += close;
                  asset_value_sum += intraday;
                  balance_sum += aRecord.f;
                  equity_margin_sum += aRecord.F;                 
                  tc_left_sum += aRecord.g;
                  option_exercise_value += aRecord.J;
                  last_withdraw_sum += netBalance;
                }
                
                row++;
              }
            }
          }
  
          // Trims the slots left unused by skipped null or out-of-range positions, keeping
          // excludeCount rows after the data.
          tableModel.setRowCount(row + excludeCount);
          
          updateNeeded = true;
        }

        if (grouped)
        {
          // A full refresh emptied the table, so the totals row is appended here; on an in-place
          // update it already exists as the last row.
          if (needFullRefresh)
          {
            // add the totals row
            tableModel.setRowCount(tableModel.getRowCount() + 1);
          }

          n = tableModel.getRowCount() - 1;
          // When the totals row is the only row, the row index is built here, because the check
          // below needs more than one row when grouped.
          if (n == 0)
          {
            tableModel.buildRowIndex();
          }

          // Totals go into fixed columns: 5, 6, 9 to 16 and 18, plus 17 for the sum of F.
          tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(ccy_commission_sum, 2, 2), n, COLUMN_5);
          tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(beginning_balance_sum, 2, 2), n, COLUMN_6);
          tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(ending_balance_sum, 2, 2), n, COLUMN_9);
          tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(high_sum, 2, 2), n, COLUMN_10);              
          tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(low_sum, 2, 2), n, COLUMN_11);   
          tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(open_sum, 2, 2), n, COLUMN_12);             
          tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(close_sum, 2, 2), n, COLUMN_13);
          tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(asset_value_sum, 2, 2), n, COLUMN_14);
          tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(balance_sum, 2, 2), n, COLUMN_15);
          tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(balance_sum + tc_left_sum, 2, 2), n, COLUMN_16);
          tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(tc_left_sum, 2, 2), n, COLUMN_18);
          tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatNumber(equity_margin_sum, 2, 2), n, COLUMN_17);             
        }

        // The row index and sort are rebuilt only after rows were added or removed and at least
        // one data row exists (more than one row when grouped).
        if (updateNeeded && 
            ( (grouped && 
                tableModel.getRowCount() > 1) 
              || 
              (!grouped && tableModel.getRowCount() > 0) 
             ) 
           )
        {
          tableModel.buildRowIndex();
          super.applySort();
        }
      }
    }
    catch (Throwable e)
    {
      // Any failure while writing is logged, and the frame is reset to an empty state through
      // clearAccounts, which also closes the detail windows.
      com.briveren.fxtrader.common.util.NumberUtil.logException(e);

      clearAccounts(false);
    } 

    // Keeps a row selected whenever the table has rows, which also fires the selection listener;
    // an empty table has its selection cleared.
    if (tableModel.getRowCount() > 0 && dataTable.getSelectedRowCount() == 0)
    {
      dataTable.setRowSelectionInterval(0, 0);    
    } 
    else if (tableModel.getRowCount() == 0)
    {
      dataTable.clearSelection();
      dataTable.repaint();
    }

    // Reopens a detail window once per load when one was open before: by the main window's account
    // code for level two, otherwise for the first row.
    if (detailsOpen && !rowsLoaded && tableModel.getRowCount() > 0)
    {
      if (mainWindow.isLevelTwo())
      {
        openAccountByName(mainWindow.getAccountCode());
      }
      else
      {
        openAccountAtRow(0);
      }

      rowsLoaded = true;
      
      // In debug level-two mode, the detail window's content panel is also placed in the main
      // window's centre.
      if (mainWindow.isDebugMode() && mainWindow.isLevelTwo())
      {
        AccountDetailWindow detailWindow = (AccountDetailWindow)detailWindows.get(mainWindow.getAccountCode());
        if (detailWindow != null)
          mainWindow.addCenterPanel(detailWindow.getContentPanel());
      }
    }
    
    return true;
  }

  // mouse listener
  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  public void mousePressed(MouseEvent e)
  {
  }

  public void mouseReleased(MouseEvent e)
  {
  }

  /**
   * Both branches act on the selected row, not the row under the pointer. A double left click
   * opens that account. A single right click enables snap only when the row has an Acc value,
   * enables add and remove only outside View All, and shows the popup at the click point.
   */
  public void mouseClicked(MouseEvent e)
  {
    String selectedAccount = null;

    int rowIdx = dataTable.getSelectedRow();
    if (rowIdx >= 0 && rowIdx < tableModel.getRowCount())
    {
      selectedAccount = (String)tableModel.getValueAt(rowIdx, COLUMN_2 /* acc */);
    }

    if (e.getClickCount() == 2 && e.getButton() == 1)
    {
      openAccountAtRow(rowIdx);
    }
    else if (e.getClickCount() == 1 && e.getButton() == 3)
    {
      if (selectedAccount != null)
      {
        accountSnapItem.setEnabled(true);
      }
      else
      {
        accountSnapItem.setEnabled(false);
      }

      if (viewAllItem.getState())
      {
        addAccountItem.setEnabled(false);
        removeAccountItem.setEnabled(false);
      }
      else
      {
        addAccountItem.setEnabled(true);
        removeAccountItem.setEnabled(true);
      }
      
      mainWindow.showPopup(dataTable, e.getX(), e.getY(), null, null, null, popupItems, 0);
    }
  }

  /**
   * Routes the parent's no-argument clear through clearAccounts, so data, detail windows and view
   * menus are reset too.
   */
  public void clearRows()
  {
    clearAccounts(true);
  }

  /**
   * Drops the records, closes the detail windows (saving their bounds), resets both view menus to
   * their all-views items, resets typeFilterMask and the chosen positions, refreshes the title and
   * clears the table rows.
   */
  public void clearAccounts(boolean showEmpty)
  {
    this.accounts = null;

    rowsLoaded = false;
    closeDetailWindows();

    viewAllItem.setSelected(true);
    viewAllItem.setEnabled(false);
    viewSelectedItem.setEnabled(true);
    
    viewAllTypeItem.setSelected(true);
    viewAllTypeItem.setEnabled(false);
    viewClientTypeItem.setEnabled(true);
    viewCpTypeItem.setEnabled(true);
    viewInstitutionalClientItem.setEnabled(true);
    viewInstitutionalCpItem.setEnabled(true);
    
    typeFilterMask = UiConstants.FLAGS_ALL;
    selectedAccountIds.clear();
    selectedIndexes.clear();
    
    refreshTitle();

    super.clearRows();
  }
      
  public void addUpdateListener(SetListener l)
  {
    synchronized (selectionListeners)
    {
      selectionListeners.addElement(l);
    }
  }
  
  /**
   * Fills selectedNames from selections, or with a single empty string when there are none, then
   * calls each listener with that same set.
   */
  public void notifySelectionChanged(String setName, String[] selections)
  {
    synchronized (selectedNames)
    {
      selectedNames.clear();
      if (selections != null && selections.length > 0)
      {
        for (int i = 0; i < selections.length; i++)
        {
          selectedNames.add((String)selections[i]);
        }
      }
      if (selectedNames.size() == 0)
      {
        selectedNames.add("");
      }
    }
    
    Vector v = null;
    
    synchronized (selectionListeners)
    {
      // Cloning under the lock lets listeners be added while callbacks run without disturbing this
      // loop.
      v = (Vector)selectionListeners.clone();
    }
    
    Enumeration enu = v.elements();
    while (enu.hasMoreElements())
    {
      SetListener l = (SetListener)enu.nextElement();
      if (l != null)
        l.onSetUpdate(selectedNames);
      
      l = null;
    }
    
    enu = null;
    v = null;
  }

  /**
   * Returns the layout string built by buildLayout.
   */
  public String getDetailLayout()
  {
    return buildLayout(this.isVisible());
  }

  /**
   * Refreshes the shared size and location from the first visible detail window, then returns
   * "width,height,x,y,flag"; with the defaults and nothing open that is "300,300,0,0,0". A visible
   * window sets detailsOpen to true here, and nothing in this method sets it back to false.
   */
  public String buildLayout(boolean visible)
  {
    if (detailWindows.size() > 0)
    {
      Iterator iter = detailWindows.keySet().iterator();
      boolean foundVisible = false;
      AccountDetailWindow detailWindow = null;
      while (iter.hasNext())
      {
        detailWindow = (AccountDetailWindow)detailWindows.get((String)iter.next());
        if (detailWindow != null)
        {
          if (!foundVisible && detailWindow.isVisible())
          {
            Rectangle rec = detailWindow.getNormalBounds();
            detailLocation.x = rec.x;
            detailLocation.y = rec.y;

            detailSize.width = rec.width;
            detailSize.height = rec.height;

            rec = null;

            foundVisible = true;
            detailsOpen = true;
          }
        }
        detailWindow = null;
      }
      iter = null;
    }

    String s = String.valueOf(detailSize.width) + "," +
             String.valueOf(detailSize.height) + "," +
             String.valueOf(detailLocation.x) + "," +
             String.valueOf(detailLocation.y);
     
    if (detailsOpen)
    {
      s += "," + "1";
    }
    else
    {
      s += "," +"0";
    }

    return s;
  }

  /**
   * Applies the font size to the table, records it class-wide on AccountDetailWindow, then has
   * each open window reapply its fonts.
   */
  public void setAutoSize(boolean autoSize, int fontSize)
  {
    super.setAutoSize(autoSize, fontSize);

    AccountDetailWindow.setFontSize(fontSize);
    if (detailWindows != null)
    {
      Iterator iter = detailWindows.values().iterator();
      AccountDetailWindow detailWindow = null;
      while (iter.hasNext())
      {
        detailWindow = (AccountDetailWindow)iter.next();
        if (detailWindow != null)
          detailWindow.applyFonts();

        detailWindow = null;
      }
      iter = null;
    }
  }
  
  /**
   * Prints the table scaled to page width, with no print dialog and no interactive status dialog;
   * the footer shows the page number between dashes, e.g. "- 2 -". A false return shows an error
   * message, while a PrinterException is only written to standard error.
   */
  public void printAccounts()
  {
    MessageFormat headerFormat = null;
    MessageFormat footerFormat = new MessageFormat("- {0} -");
    try
    {
      boolean complete = this.dataTable.print(JTable.PrintMode.FIT_WIDTH, headerFormat, footerFormat, false, null, false);
      if (!complete)
      {
        JOptionPane.showMessageDialog(this, "Print Failure", MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);        
      }
    }
    catch (PrinterException e)
    {
      System.err.println("Error printing: " + e.getMessage());
    }
    finally
    {
      headerFormat = null;
      footerFormat = null;
    }
  }

}
