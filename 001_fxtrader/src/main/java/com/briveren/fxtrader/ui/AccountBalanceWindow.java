/*
 * Shows one table row per account record, plus a totals row in most cases, and manages a summary
 * dialog for each account that is opened. setAccounts stores the account vector and calls
 * updateRows. updateRows rewrites existing rows by finding each row's record through the index
 * kept in column 20, appends rows for the requested indexes, and adds the sums to the last row.
 * Popup actions narrow the rows to a picked index set or to an account-type bitmask through
 * refreshRows, which clears the table and then calls updateRows. Summary dialogs are cached by
 * account number and refilled after each setAccounts; their shared size, location and restored
 * flag are captured by applyHeaderFont and buildLayout and reapplied by restoreWindows.
 */
package com.briveren.fxtrader.ui;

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

import com.briveren.fxtrader.cache.FieldCodec;
import com.briveren.fxtrader.model.AccountKeysListener;
import com.briveren.fxtrader.model.AccountRecord;
import com.briveren.fxtrader.model.ColumnDef;
import com.briveren.fxtrader.model.DataListener;
import com.briveren.fxtrader.model.Formatter;
import com.briveren.fxtrader.model.Messages;
import com.briveren.fxtrader.client.model.TradeConstants;

public class AccountBalanceWindow
        extends TradeTableFrame
        implements DataListener, ActionListener, MouseListener{
	/**
	 * Listeners that setKeys notifies; add and the snapshot clone both lock this vector's own
	 * monitor.
	 */
	private Vector accountKeysListeners = new Vector(5);
    /**
     * Key set that setKeys replaces in full; after that call it is never empty, and each listener
     * receives this same set rather than a copy.
     */
    private HashSet accountKeys = new HashSet();
    private String account = "";
    private String lastError = "";
    /**
     * Pinned to English month names and, in the constructor, to a fixed GMT+08:00 offset, so its
     * output does not depend on the machine's locale or time zone.
     */
    private SimpleDateFormat sdf2 = new SimpleDateFormat("MMM d, yyyy HH:mm:ss", Locale.ENGLISH);
    
    private JLabel label = new JLabel(" Account Balance");
    
    /**
     * Owner that receives the menu registrations and dialog registrations, shows the popup, sends
     * requests and answers the trading-hours and account-type queries this window makes.
     */
    TradingFrameBase ownerFrame;    

    //标识一个账户交易窗口
    private boolean isdeal = true;
    
    /**
     * Records from the last setAccounts call. Column 20 of each row stores a position in this
     * vector, so positions must mean the same record between calls. The field is null before the
     * first setAccounts and again after reset.
     */
    private Vector accounts = null;
    
    /**
     * Column positions in the same order as the ColumnDef list built in the constructor. The rest
     * of the class uses literal numbers with this same layout: 2 for account number, 20 for
     * account index, 27 for the row colour.
     */
    private final int colAe = 0;
    private final int colAeName = 1;
    private final int colAcc = 2;
    private final int colName = 3;
    private final int colSettleCurr = 4;
    private final int colLastBalance = 5;
    private final int colBalance = 6;
    private final int colCreditLimit = 7;
    private final int colNetEquity = 8;
    private final int colEquity = 9;
    private final int colExposure = 10;
    private final int colInitialMargin = 11;
    private final int colMaintenanceMargin = 12;
    private final int colFreeMargin = 13;
    private final int colCallMargin = 14;
    private final int colGrossPl = 15;
    private final int colNetPl = 16;
    private final int colPl = 17;
    private final int colFloatingInterest = 18;
    private final int colMarginRatio = 19;
    private final int colIndex = 20;
    private final int colEquityRatio = 21;
    private final int colTradeLimit = 22;
    private final int colAvailTradeLimit = 23;
    private final int colTradeLimitRatio = 24;
    private final int colBadList = 25;
    private final int colLocked = 26;
    private final int colForeground = 27;

    private JMenuItem accountSnapMenuItem = new JMenuItem("Account Snap");
    private JMenuItem statementMenuItem = new JMenuItem("View Statement");  
    private JMenuItem lockMenuItem = new JMenuItem("Lock Account");
    private JMenuItem unlockMenuItem = new JMenuItem("UnLock Account");    
    /**
     * Popup entries in display order; the null entries sit between groups and are passed unchanged
     * to showPopupMenu.
     */
    private Vector popupMenuItems = new Vector();
    /**
     * Open summary dialogs keyed by account number. Insertion order decides which visible dialog
     * supplies the saved geometry in applyHeaderFont and buildLayout.
     */
    private LinkedHashMap accountWindows = new LinkedHashMap(); 
    /**
     * Geometry given to each new dialog and to restored ones. It is overwritten from the first
     * visible dialog whenever dialogs are closed or the layout is saved.
     */
    private Point lastWindowLocation = new Point(0, 0);
    private Dimension lastWindowSize = new Dimension(300, 300); 
    /**
     * Records whether a dialog was visible at the last capture. buildLayout writes it as the final
     * field, and while it is true updateRows opens one account window automatically.
     */
    private boolean restored = false;    
    /**
     * Set after updateRows has done its automatic open; reset clears it so the next data load
     * opens a window again.
     */
    private boolean selectedOnce = false;
    /**
     * Account indexes picked for the selected view, stored as Integer objects in insertion order;
     * adding an index that is already present changes nothing.
     */
    private LinkedHashSet selectedAccountIds = new LinkedHashSet();
    private JMenuItem searchAccountItem = new JMenuItem("Search Account");
    private JCheckBoxMenuItem viewAllItem = new JCheckBoxMenuItem("View All", true);
    private JCheckBoxMenuItem viewSelectedItem = new JCheckBoxMenuItem("View Selected", false);
    private JMenuItem addAccountItem = new JMenuItem("Add Account");
    private JMenuItem removeAccountItem = new JMenuItem("Remove Account");
    private JCheckBoxMenuItem viewAllTypeItem = new JCheckBoxMenuItem("View All Type", false);
    private JCheckBoxMenuItem viewClientTypeItem = new JCheckBoxMenuItem("View Client Type", false);
    private JCheckBoxMenuItem viewCpTypeItem = new JCheckBoxMenuItem("View CP Type", false);
    private JCheckBoxMenuItem viewInstClientTypeItem = new JCheckBoxMenuItem("View Institutional Client Type", false);
    private JCheckBoxMenuItem viewInstCpTypeItem = new JCheckBoxMenuItem("View Institutional CP Type", false);
    /**
     * Bitmask tested against each record's accountType in refreshRows. A record passes only when
     * every bit of its type is also set in this mask.
     */
    private int viewType = TradeConstants.ACC_TYPE_ALL;
    /**
     * Indexes chosen by the latest refreshRows and handed to updateRows as its visible list.
     */
    private LinkedHashSet displayedAccountIds = new LinkedHashSet();
    /**
     * Indexes kept for the selected view when refreshRows runs without append; refreshRows
     * rebuilds this set from selectedAccountIds when append is true.
     */
    private LinkedHashSet filteredAccountIds = new LinkedHashSet();
    private JMenuItem printMenuItem5 = new JMenuItem("Print");
    /**
     * Pixel widths: column 0 gets preferredWidth and column 2 gets minimumWidth when
     * setSecondaryVisible or setPrimaryVisible shows them.
     */
    private static int minimumWidth = 95;
    private static int preferredWidth = 80;
    private static int maximumWidth = 95;
    private static int maximumBalanceWidth = 95;

    /**
     * Passed to each new AccountSummaryDialog when it is created, so later changes to these flags
     * do not reach dialogs that are already open.
     */
    private boolean pl = true;
    private boolean marginCall = true;  

    /**
     * Row colours ranked critical, warning, info; every threshold check tests them in that order,
     * so the most severe matching level wins.
     */
    private static final Color cAppInfo = TradeConstants.COLOR_INFO;
    private static final Color cAppWarning = TradeConstants.COLOR_WARNING;
    private static final Color cAppCritical = TradeConstants.COLOR_CRITICAL;
    private static final Color cHighlightRow = Color.orange;    
    
    /**
     * isHistory is kept in isdeal. It decides whether the snap item is hidden during trading hours
     * and whether new dialogs are registered with the owner while trading is open.
     */
    public AccountBalanceWindow(TradingFrameBase owner, boolean isHistory, String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable, ImageIcon icon)
    {   	

        super(300, 80, 440, 250, title, resizable, closable, maximizable, iconifiable, icon, true);
        this.ownerFrame = owner;
        this.isdeal = isHistory;
        setWindowKey("AccountBalance");
  
        // A width variable left at 0 gives its column zero width at start. Only AE, Acc,
        // SettleCurr, LastBalance, Balance, Equity, Initial Margin, Free Margin and Gross P/L
        // start with a nonzero width.
        int lastBalanceWidth = 120;
        int marginRatioWidth = 0;
        int exposurewidth = 0;
        int netPlWidth = 0;
        int interestwidth = 0;
        int iCallMargin = 0;
        int iEquityRatio = 0;
        int iBadList = 0;
        int creditLimitWidth = 0;
        int tradeLimitWidth = 0;
        int availTradeLimitWidth = 0;
        int plWidth = 0;
        int maintenanceMarginWidth = 0;
        int settleCurrencyWidth = 60;
        int lockedWidth = 0;
        int nameWidth = 0;
        int netEquityWidth = 0;
        int aeNameWidth = 0;
        int tradeLimitRatioWidth = 0;
        // Builds 28 definitions, one for each position in the col fields; the vector grows past
        // its initial capacity of 19. The order matters because every cell is written by position.
        Vector columns = new Vector(19);
        columns.add(new ColumnDef("AE", preferredWidth, 0, 2, -1));
        columns.add(new ColumnDef("AEName", aeNameWidth, 0, 2, -1));    	
        columns.add(new ColumnDef("Acc", minimumWidth, 0, 2, -1));    	
        columns.add(new ColumnDef("Name", nameWidth, 0, 2, -1));
        columns.add(new ColumnDef("SettleCurr", settleCurrencyWidth, 7, 0, -1));	
        columns.add(new ColumnDef("LastBalance", lastBalanceWidth, 2, 4, 0));
        columns.add(new ColumnDef("Balance", 120, 2, 4, 0));
        columns.add(new ColumnDef("CreditLimit", creditLimitWidth, 2, 4, 0));
        columns.add(new ColumnDef("NetEquity", netEquityWidth, 2, 4, 0));
        columns.add(new ColumnDef("Equity", 120, 2, 4, 0));
        columns.add(new ColumnDef("Exposure", exposurewidth, 0, 4, 0));
        columns.add(new ColumnDef("Initial Margin", 110, 2, 4, 0));
        columns.add(new ColumnDef("Maintenance Margin", maintenanceMarginWidth, 2, 4, 0));
        columns.add(new ColumnDef("Free Margin", 110, 2, 4, 0));
        columns.add(new ColumnDef("Call Margin", iCallMargin, 2, 4, 0));
        columns.add(new ColumnDef("Gross P/L", 110, 2, 4, 0));
        columns.add(new ColumnDef("Net P/L", netPlWidth, 2, 4, 0));
        columns.add(new ColumnDef("P/L", plWidth, 2, 4, 0));
        columns.add(new ColumnDef("FloatingInterest", interestwidth, 2, 4, 0));
        columns.add(new ColumnDef("MarginRatio", marginRatioWidth, 0, 4, -1));
        columns.add(new ColumnDef("Index", 0, 0, 2, -1));
        columns.add(new ColumnDef("EquityRatio", iEquityRatio, 2, 4, -1));
        columns.add(new ColumnDef("TradeLimit", tradeLimitWidth, 0, 4, 0));
        columns.add(new ColumnDef("AvailTradeLimit", availTradeLimitWidth, 2, 4, 0));
        columns.add(new ColumnDef("TradeLimitRatio", tradeLimitRatioWidth, 0, 4, 0));
        columns.add(new ColumnDef("Bad List", iBadList, 0, 0, -1));
        columns.add(new ColumnDef("Locked", lockedWidth, 0, 0, -1)); 
        // Column 27 holds a Color object for each row rather than text.
        columns.add(new ColumnDef("fColor", 0, 0, 2, -1));
        
        this.setRows(columns, true);
        this.toolBar.setVisible(false);
        
        super.setDatePanelVisible(false, false);
        
        this.sdf2.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        this.table.addMouseListener(this);
        this.scrollPane.addMouseListener(this);
        // 2 is ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, the same value setMultiSelect(true)
        // uses, so view-selected and remove can act on several rows.
        this.table.setSelectionMode(2);

        // Table clicks reach mouseClicked through the two mouse listeners above; selection changes
        // go to a RowSelectionListener bound to this window.
        this.table.getSelectionModel().addListSelectionListener(new RowSelectionListener(this));
        this.ownerFrame.addMenuItem(this.accountSnapMenuItem, "AccountSnap");
        this.popupMenuItems.add(this.accountSnapMenuItem); 
        this.accountSnapMenuItem.addActionListener(this);
        // The snap item is hidden only in a non-history window during trading hours; it stays in
        // the popup list and keeps its listener.
        if(this.ownerFrame.isTradingHours() && !isHistory){
        		this.accountSnapMenuItem.setVisible(false);
        }        
        this.ownerFrame.addMenuItem(this.statementMenuItem, "ViewStatement");        
        this.ownerFrame.addMenuItem(this.searchAccountItem, "SearchAccount");
        this.ownerFrame.addMenuItem(this.viewAllItem, "ViewAll");
        this.ownerFrame.addMenuItem(this.viewSelectedItem, "ViewSelected");
        this.ownerFrame.addMenuItem(this.addAccountItem, "AddAccount");
        this.ownerFrame.addMenuItem(this.removeAccountItem, "RemoveAccount");
        this.ownerFrame.addMenuItem(this.viewAllTypeItem, "ViewAccTypeAll");
        this.ownerFrame.addMenuItem(this.viewClientTypeItem, "ViewAccTypeNormal");
        this.ownerFrame.addMenuItem(this.viewCpTypeItem, "ViewAccTypeCP");
        this.ownerFrame.addMenuItem(this.printMenuItem5, "Print");
        this.printMenuItem5.addActionListener(this);
        this.ownerFrame.addMenuItem(this.detachMenuItem, "Detach");
        this.ownerFrame.addMenuItem(this.attachMenuItem, "Attach");        
        this.searchAccountItem.addActionListener(this);
        this.viewAllItem.addActionListener(this);
        this.viewSelectedItem.addActionListener(this);
        this.addAccountItem.addActionListener(this);
        this.removeAccountItem.addActionListener(this);
		this.viewAllTypeItem.addActionListener(this);
		this.viewClientTypeItem.addActionListener(this);
		this.viewCpTypeItem.addActionListener(this);       
        statementMenuItem.setVisible(true);
        this.popupMenuItems.add(this.statementMenuItem); 
        this.statementMenuItem.addActionListener(this);
        
        // The view-all and view-selected items, together with search, add and remove, enter the
        // popup only when the owner's shortName is "1". The ButtonGroup makes the two view items
        // exclusive.
        if ("1".equals(owner.shortName))
        {
            ButtonGroup bg = new ButtonGroup();
            bg.add(this.viewAllItem);
            bg.add(this.viewSelectedItem);
            this.popupMenuItems.add(this.searchAccountItem);
            this.popupMenuItems.add(null);
            this.popupMenuItems.add(this.viewAllItem);
            this.popupMenuItems.add(this.viewSelectedItem);
            this.popupMenuItems.add(this.addAccountItem);
            this.popupMenuItems.add(this.removeAccountItem);
        }
        this.popupMenuItems.add(null);
        this.popupMenuItems.add(printMenuItem5);
        
        // Detach and attach entries are offered in the popup only outside trading hours.
        if (!this.ownerFrame.isTradingHours()) 
        {
            this.popupMenuItems.add(null);
            this.popupMenuItems.add(detachMenuItem);
            this.popupMenuItems.add(attachMenuItem);            
        }
        
        useAlternateDetail = true;
        this.selectRow(2, true); 
        // Starting state is all accounts and all types, with both active choices disabled so they
        // cannot be picked again; reset returns to this same state.
        this.viewAllItem.setSelected(true);
        this.viewAllItem.setEnabled(false);
        this.viewAllTypeItem.setSelected(true);
        this.viewAllTypeItem.setEnabled(false);
    }    
    
    
    /**
     * Keeps the bare caption so that countResizableColumns can rebuild the suffix each time the
     * view mode changes.
     */
    @Override
    public void setTitle(String title)
    {
        this.caption = title;
        countResizableColumns();
    }
    
    /**
     * Builds the shown title from the caption plus a view suffix. For example, caption "Balance"
     * in the selected view becomes "Balance  (View Selected)", and in view all it stays "Balance".
     * Called after view switches and by reset.
     */
    public void countResizableColumns()
    {
        String t = this.caption;
        if (viewSelectedItem.getState()) {
            t = t + "  (" + this.viewSelectedItem.getText() + ")";
        }
        super.setTitle(t);
    }
    

    
    /**
     * Stores the flag handed to dialogs created later and sets column 0 (AE) to 80 pixels or to
     * zero width.
     */
    public void setSecondaryVisible(boolean visible)
    {
        this.marginCall = visible;
        if (visible) {
            setColumnWidth(0, preferredWidth);
        } else {
            setColumnWidth(0, 0);
        }
    }
    
    /**
     * Column 3 gets zero width in both cases; only column 2 switches between 95 pixels and zero.
     */
    public void setPrimaryVisible(boolean visible)
    {
        this.pl = visible;
        if(visible)
        {
            setColumnWidth(2, minimumWidth);
            setColumnWidth(3, 0);
        }
        else{
            setColumnWidth(2, 0);
            setColumnWidth(3, 0);
        }
    }
    
    /**
     * true restores the multiple-interval mode set in the constructor; false allows only one row
     * at a time.
     */
    public void setMultiSelect(boolean multi)
    { 
        if (multi)
        {
            this.table.setSelectionMode(2);
        }
        else
        {
            this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The superclass handles its own items first; the chain below reacts only to items created
        // in this class.
        super.actionPerformed(e);
        if (e.getSource() == accountSnapMenuItem)
        {
            // Uses the lead selected row; with no selection the row is -1, and openAccount then
            // returns without doing anything.
            openSelectedRow(this.table.getSelectedRow());
        }
        else if (e.getSource() == statementMenuItem)
        {
            this.ownerFrame.showStatement(null);             
        }          
        else if (e.getSource() == viewAllItem)
        {
            // Switching to view all drops both the picked set and the filtered set, so a later
            // switch to view selected starts from whatever rows are selected at that moment.
            viewAllItem.setEnabled(false);
            viewSelectedItem.setEnabled(true);
            this.selectedAccountIds.clear();
            this.filteredAccountIds.clear();
            refreshRows(false); 
            countResizableColumns();
        }
        else if (e.getSource() == viewSelectedItem)
        {
            viewAllItem.setEnabled(true);
            viewSelectedItem.setEnabled(false);
            this.selectedAccountIds.clear();
            Vector visibleIndexes = new Vector();
            // Reads account indexes from column 20 rather than using row positions, because
            // filtered rows do not follow vector order. A row whose column 20 does not give a
            // non-negative index is skipped.
            if (this.table.getSelectedRowCount() > 0)
            {
                int[] selectedRows = this.table.getSelectedRows();
                for (int i = 0; i < this.table.getSelectedRowCount(); i++)
                {
                    String id = (String)this.tableModel.getValueAt(selectedRows[i], 2);
                    int index = Formatter.parseInt((String)this.tableModel.getValueAt(selectedRows[i], 20), -1);
                    if (index >= 0)
                    {
                        Integer obj = new Integer(index);
                        this.selectedAccountIds.add(obj);
                        visibleIndexes.add(obj);
                    }
                }
            }
            // append=true makes refreshRows show exactly the picked indexes, sorted in ascending
            // order.
            refreshRows(true);
            countResizableColumns();
            visibleIndexes = null;
        }
        else if (e.getSource() == addAccountItem)
        {
            // Message type 1 is JOptionPane.INFORMATION_MESSAGE; a null result means the dialog
            // was cancelled.
            String acc = JOptionPane.showInputDialog(this, 
                    Messages.get("924"), Messages.get("101"), 1);
            if (acc != null)
            {
                if (acc.length() > 0)
                {
                    boolean target = false;
                    // Adds only the first record whose accountNo equals the input exactly. For
                    // example, if the input matches the record at index 3, then 3 joins the picked
                    // set and the table is rebuilt. With no match the view stays as it is.
                    for (int i = 0; i < this.accounts.size(); i++)
                    {
                        AccountRecord a = (AccountRecord)this.accounts.elementAt(i);
                        if ((a != null) && (acc.equals(a.accountNo)))
                        {
                            this.selectedAccountIds.add(new Integer(i));
                            target = true;
                            break;
                        }
                    }
                    if (target)
                    {
                        Vector visibleIndexes = new Vector(this.selectedAccountIds);
                        refreshRows(true);
                        visibleIndexes = null;
                    }
                }
            }
        }
        else if (e.getSource() == removeAccountItem)
        {
            // Removes the indexes of the selected rows from the picked set and then rebuilds. If
            // every picked index is removed, the rebuild adds no account rows, and only the totals
            // row remains, all zeros, when one is kept.
            if (this.table.getSelectedRowCount() > 0)
            {
                int[] selectedRows = this.table.getSelectedRows();
                for (int i = 0; i < this.table.getSelectedRowCount(); i++)
                {
                    
                    int index = Formatter.parseInt((String)this.tableModel.getValueAt(selectedRows[i], 20), -1);
                    if (index >= 0)
                    {
                        Integer obj = new Integer(index);
                        this.selectedAccountIds.remove(obj);
                     }
                }
                Vector visibleIndexes = new Vector(this.selectedAccountIds);
                refreshRows(true); 
                visibleIndexes = null;
            }
        }
        //账户类型
        else if (e.getSource() == this.viewAllTypeItem)
        {
        	this.viewAllTypeItem.setEnabled(false);
        	this.viewClientTypeItem.setEnabled(true);
        	this.viewCpTypeItem.setEnabled(true);	
        	this.viewInstClientTypeItem.setEnabled(true);
        	this.viewInstCpTypeItem.setEnabled(true);	        	
        	
        	this.viewClientTypeItem.setSelected(false);
        	this.viewCpTypeItem.setSelected(false);
        	this.viewInstClientTypeItem.setSelected(false);
        	this.viewInstCpTypeItem.setSelected(false);
        	// Only this branch updates the title as well; the other type branches just rebuild the
        	// rows.
        	this.viewType = TradeConstants.ACC_TYPE_ALL;
            refreshRows(false);
            countResizableColumns();
        }
        
        else if (e.getSource() == this.viewClientTypeItem)
        {
        	this.viewAllTypeItem.setEnabled(true);
        	this.viewClientTypeItem.setEnabled(false);
        	this.viewCpTypeItem.setEnabled(true);
        	this.viewInstClientTypeItem.setEnabled(true);
        	this.viewInstCpTypeItem.setEnabled(true);	
        	
        	this.viewAllTypeItem.setSelected(false);
        	this.viewCpTypeItem.setSelected(false);
        	this.viewInstClientTypeItem.setSelected(false);
        	this.viewInstCpTypeItem.setSelected(false);
        	// 2^6 + 2^0 = 64 + 1 = 65. Records of type 1, 64 or 65 pass because, for example, 65 &
        	// 65 = 65. A record of type 66 fails because 66 & 65 = 64.
        	this.viewType = (int)Math.pow(2.0D, 6.0D) + (int)Math.pow(2.0D, 0.0D);
        	this.refreshRows(false);
        }
    	
        else if (e.getSource() == this.viewCpTypeItem)
        {
        	this.viewAllTypeItem.setEnabled(true);
        	this.viewClientTypeItem.setEnabled(true);
        	this.viewCpTypeItem.setEnabled(false);        	
        	this.viewInstClientTypeItem.setEnabled(true);
        	this.viewInstCpTypeItem.setEnabled(true);	
        	
        	this.viewAllTypeItem.setSelected(false);
        	this.viewClientTypeItem.setSelected(false);
        	this.viewInstClientTypeItem.setSelected(false);
        	this.viewInstCpTypeItem.setSelected(false);
        	// 2^6 + 2^1 = 64 + 2 = 66. A record of type 2 passes (2 & 66 = 2); a record of type 65
        	// fails (65 & 66 = 64).
        	this.viewType = (int)Math.pow(2.0D, 6.0D) + (int)Math.pow(2.0D, 1.0D);
        	this.refreshRows(false);
        }
        
        else if (e.getSource() == this.viewInstClientTypeItem)
        {
        	this.viewAllTypeItem.setEnabled(true);
        	this.viewClientTypeItem.setEnabled(true);
        	this.viewCpTypeItem.setEnabled(true);
        	this.viewInstClientTypeItem.setEnabled(false);
        	this.viewInstCpTypeItem.setEnabled(true);	
        	
        	this.viewAllTypeItem.setSelected(false);
        	this.viewClientTypeItem.setSelected(false);
        	this.viewCpTypeItem.setSelected(false);
        	this.viewInstCpTypeItem.setSelected(false);
        	// 2^7 + 2^0 = 128 + 1 = 129.
        	this.viewType = (int)Math.pow(2.0D, 7.0D) + (int)Math.pow(2.0D, 0.0D);
        	this.refreshRows(false);
        }
        else if (e.getSource() == this.viewInstCpTypeItem)
        {
        	this.viewAllTypeItem.setEnabled(true);
        	this.viewClientTypeItem.setEnabled(true);
        	this.viewCpTypeItem.setEnabled(true);        	
        	this.viewInstClientTypeItem.setEnabled(true);
        	this.viewInstCpTypeItem.setEnabled(false);	
        	
        	this.viewAllTypeItem.setSelected(false);
        	this.viewClientTypeItem.setSelected(false);
        	this.viewCpTypeItem.setSelected(false);
        	this.viewInstClientTypeItem.setSelected(false);
        	// 2^7 + 2^1 = 128 + 2 = 130.
        	this.viewType = (int)Math.pow(2.0D, 7.0D) + (int)Math.pow(2.0D, 1.0D);
        	this.refreshRows(false);
        }        
        
        else if (e.getSource() == searchAccountItem)
        {
            String acc = JOptionPane.showInputDialog(this,
                    Messages.get("924"), Messages.get("101"),
                    1);
            if ((acc != null) && (acc.length() > 0))
            {
                // Checks only the rows currently in the table, unlike add, which searches the
                // whole vector. The first exact match in column 2 is selected and scrolled into
                // view; with no match nothing changes.
                for (int i = 0; i < this.tableModel.getRowCount(); i++)
                {
                    String id = (String)this.tableModel.getValueAt(i, 2);
                    if ((id != null) && (id.length() > 0) && 
                            (id.equals(acc)))
                    {
                        this.table.setRowSelectionInterval(i, i);
                        this.table.scrollRectToVisible(this.table
                                .getCellRect(i, 2, true));
                        break;
                    }
                }
            }
        }
        else if (e.getSource() == printMenuItem5)
        {
            printTable();
        }
        else if ((e.getSource() == lockMenuItem)
                || (e.getSource() == unlockMenuItem))
        {
            // "1" locks and "0" unlocks. Only the first selected row's account number goes into
            // the request, even when several rows are selected.
            String lock = null;
            if (e.getSource() == lockMenuItem) {
                lock = "1";
            } else {
                lock = "0";
            }
            if (this.table.getSelectedRowCount() > 0)
            {
                int[] selectedRows = this.table.getSelectedRows();
                String id = (String)this.tableModel.getValueAt(selectedRows[0], 2);
                
                FieldCodec fc = new FieldCodec(2, 74);
                fc.addField("ac", id);
                fc.addField("lock", lock);                
                // The serialized fields go to the owner's sendRequest; the table itself is not
                // changed by this action.
                this.ownerFrame.sendRequest(fc.serialize()); 
            }
        }
    }

    /**
     * With append, the shown set is exactly the picked indexes in ascending order (via TreeSet),
     * and the type mask is not applied. Without append, each record is tested against the type
     * mask and must also be either in view all or in filteredAccountIds. Both cases call
     * updateRows with append=true, which empties the table before filling it.
     */
    private void refreshRows(boolean append)
    {
        this.displayedAccountIds.clear();
        if (append)
        {
            this.filteredAccountIds.clear();
            for (Iterator i = new TreeSet(this.selectedAccountIds)
                    .iterator(); i.hasNext();)
            {
                Integer obj = (Integer)i.next();
                int index = obj.intValue();
                this.filteredAccountIds.add(index);
                this.displayedAccountIds.add(index);
            }
        }
        else
        {
            // When accounts is null the loop does not run, and the table is rebuilt empty.
            for (int index = 0; (this.accounts != null) && (index < this.accounts.size()); index++)
            {
                AccountRecord a = (AccountRecord)this.accounts
                        .elementAt(index); 
                
                if (((a.accountType & viewType) == a.accountType) &&
                		((viewAllItem.getState())
                        || (this.filteredAccountIds.contains(index))))
                {
                    this.displayedAccountIds.add(index);
                }
                
            }
        }
        // Copied into a Vector because updateRows reads the visible list by position with
        // elementAt.
        Vector visibleIndexes = new Vector(this.displayedAccountIds);
        updateRows(true, visibleIndexes); 
        visibleIndexes = null;
    }    

    /**
     * Reads the index while holding the tableModel lock, which updateRows also holds while
     * rewriting rows, so the read cannot interleave with a rewrite.
     */
    protected void openSelectedRow(int rowIndex)
    {
        int index = -1;
        synchronized (this.tableModel)
        {
            if ((rowIndex >= 0) && (rowIndex < this.tableModel.getRowCount()))
            {
                index = Formatter.parseInt((String)this.tableModel.getValueAt(rowIndex, 20), -1);
            }
        }
        openAccount((String)null, index);
    }
    
    public void openAccountByName(String acc)
    {
        openAccount(acc, -1);
    }
    
    /**
     * A valid index takes priority over the name. With only a name, records are scanned in order
     * for an equal accountNo. If neither finds a record, the method returns without opening
     * anything.
     */
    public void openAccount(String acc, int index)
    {
        AccountRecord a = null;
        if ((index >= 0) && (index < this.accounts.size()))
        {
            a = (AccountRecord)this.accounts.elementAt(index);
        }
        else if (acc != null)
        {
            for (index = 0; index < this.accounts.size(); index++)
            {
                if (acc.equals(((AccountRecord)this.accounts.elementAt(index)).accountNo))
                {
                    a = (AccountRecord)this.accounts.elementAt(index);
                    break;
                }
            }
        }
        if (a == null) {
            return;
        }
        AccountSummaryDialog aw = null;
        // Reuses the cached dialog for the account number, so opening the same account again
        // brings up the existing window instead of creating a second one.
        aw = (AccountSummaryDialog)this.accountWindows.get(a.accountNo);
        if (aw == null)
        {
            aw = new AccountSummaryDialog(this.ownerFrame, a.accountNo, 
                    true, true, true, true,
                    a.accountNo, this.ownerFrame.languageId,pl, marginCall);
            this.accountWindows.put(a.accountNo, aw);
            aw.setLocation(this.lastWindowLocation);
            aw.setSize(this.lastWindowSize);
            // The new dialog is registered with the owner outside trading hours, or at any time
            // when isdeal is true.
            if((!ownerFrame.isTradingHours() || isdeal ))
            {
                this.ownerFrame.addWindow(a.accountNo, aw);
            }
            // Stores the vector position so that refreshWindows can find this record again after
            // each setAccounts.
            aw.setSelectedIndex(index);            
            aw.setViewButtonVisible(true); 
        }

        if (aw != null)
        {
            // Every open refills the dialog from the current record before it is shown and brought
            // to the front.
            fillWindow(aw, a);
            aw.show();
            aw.toFront();
        }
    }
    
    /**
     * An index outside the vector, such as -1 or one past a vector that has shrunk, leaves the
     * dialog unchanged.
     */
    private void refreshWindow(AccountSummaryDialog aw, int index)
    {
        if ((index >= 0) && (index < this.accounts.size()))
        {
            AccountRecord a = (AccountRecord)this.accounts.elementAt(index);
            if (a != null) {
                fillWindow(aw, a);
            }
        }
    }
    
    /**
     * The colour compares equity with initialMargin times each level, and only when initialMargin
     * > 0; otherwise null is set. Example: cash 10000, grossPl -2000 and interest -100 give equity
     * 7900. With initialMargin 5000, critical 1.0 and warning 1.5, the thresholds are 5000 and
     * 7500, and 7900 is above both. With info 2.0 the threshold is 10000, so the info colour is
     * chosen.
     */
    private void fillWindow(AccountSummaryDialog aw, AccountRecord a)
    {
        if (aw != null)
        {
            // pl is grossPl plus floatingInterest. Equity adds cashBalance to that sum, while the
            // summary's balance argument receives a.balance.
            double pl = a.grossPl + a.floatingInterest;
            double equity = a.cashBalance + a.grossPl + a.floatingInterest;
            // The record's exposure is passed in the margin-call position of updateSummary.
            double marginCall = a.exposure;
            double margin = a.initialMargin;
            double freeMargin = a.freeMargin;
            double cRatio = a.marginRatio;
            Color color1 = null;
            if (a.initialMargin > 0.0D)
            {
                if ((cAppCritical != null) && (a.criticalLevel >= 0.0D) &&
                        (equity < a.initialMargin * a.criticalLevel)) {
                    color1 = cAppCritical;
                } else if ((a.warningLevel >= 0.0D) &&
                        (equity < a.initialMargin * a.warningLevel)) {
                    color1 = cAppWarning;
                } else if ((a.infoLevel >= 0.0D) &&
                        (equity < a.initialMargin * a.infoLevel)) {
                    color1 = cAppInfo;
                }
            }
            aw.setForcedForeground(color1);
            aw.updateSummary(a.aeCode, a.accountNo, a.accountName, a.balance, 
                    a.grossPl, pl, a.floatingInterest, equity, marginCall, margin,
                    freeMargin, cRatio, a.profitLoss, a.reserved);            
            aw.updateMarginValues(a.tradeLimit, a.availTradeLimit, a.lastBalance);
        }
    }
    /**
     * Disposes every summary dialog and clears the cache. Before that, it copies the normal bounds
     * of the first visible dialog (in insertion order) into the saved geometry. restored ends true
     * only if some dialog was visible. reset calls this method.
     */
    public void applyHeaderFont()
    {
        LinkedHashSet temp = null;
        AccountSummaryDialog aw = null;
        boolean visible = false;
        for (Iterator it = this.accountWindows.keySet().iterator(); it.hasNext();)
        {
            String key = (String)it.next();
            aw = (AccountSummaryDialog)this.accountWindows.get(key);
            if (aw != null)
            {
                if ((!visible) && (aw.isVisible()))
                {
                    Rectangle r = aw.getNormalBounds();
                    this.lastWindowLocation.x = r.x;
                    this.lastWindowLocation.y = r.y;
                    this.lastWindowSize.width = r.width;
                    this.lastWindowSize.height = r.height;
                    r = null;
                    visible = true;
                }
                aw.dispose();
                aw = null;
            }
        }
        temp = null;
        if (visible) {
            this.restored = true;
        } else {
            this.restored = false;
        }
        this.accountWindows.clear();
    }
    
    /**
     * Refills each cached dialog from the record at its stored index, so dialogs follow the new
     * vector after setAccounts.
     */
    private void refreshWindows()
    {
        LinkedHashSet temp = null;
        AccountSummaryDialog aw = null;
        for (Iterator it = this.accountWindows.values().iterator(); it.hasNext();)
        {
            aw = (AccountSummaryDialog)it.next();
            if (aw != null) {
                refreshWindow(aw, aw.getSelectedIndex());
            }
        }
        temp = null;
    }
    
    @Override
    public void setLanguage(int languageId)
    {
        // The window's own language is applied first, then each open dialog gets the same id.
        super.setLanguage(languageId);
        LinkedHashSet temp = null;
        AccountSummaryDialog aw = null;
        for (Iterator it = this.accountWindows.values().iterator(); it.hasNext();)
        {
            aw = (AccountSummaryDialog)it.next();
            if (aw != null) {
                aw.applyLanguage(languageId);
            }
        }
        temp = null;
    }
    
    @Override
    public void updateTheme()
    {
        // The theme is applied to the window first and then passed on to each open dialog.
        super.updateTheme();
        if (this.accountWindows != null)
        {
            LinkedHashSet temp = null;
            AccountSummaryDialog aw = null;
            for (Iterator it = this.accountWindows.values().iterator(); it.hasNext();)
            {
                aw = (AccountSummaryDialog)it.next();
                if (aw != null) {
                    aw.updateTheme();
                }
            }
            temp = null;
        }
    }
    
    /**
     * A null size or location keeps the current value. When restored is true, every cached dialog
     * is registered again under its title, moved to the one saved geometry and shown, so they all
     * appear at the same spot. Otherwise the cache is cleared.
     */
    public void restoreWindows(Dimension size, Point location, boolean restored)
    {
        if (location != null)
        {
            this.lastWindowLocation.x = location.x;
            this.lastWindowLocation.y = location.y;
        }
        if (size != null)
        {
            this.lastWindowSize.width = size.width;
            this.lastWindowSize.height = size.height;
        }
        this.restored = restored;
        if (this.accountWindows != null)
        {
            LinkedHashSet temp = null;
            AccountSummaryDialog aw = null;
            for (Iterator it = this.accountWindows.values().iterator(); it.hasNext();)
            {
                aw = (AccountSummaryDialog)it.next();
                if (aw != null) {
                    if (this.restored)
                    {
                        this.ownerFrame.addWindow(aw.getTitle(), aw);
                        aw.setLocation(this.lastWindowLocation);
                        aw.setSize(this.lastWindowSize);
                        aw.show();
                    }
                    else
                    {
                        aw = null;
                    }
                }
            }
            temp = null;
            if (!this.restored) {
                this.accountWindows.clear();
            }
        }
    }
    
    /**
     * isFirst becomes true on the first call, or when the new vector and the indexes have the same
     * size. true makes updateRows empty the table and rebuild it. false refreshes existing rows in
     * place and appends the given indexes. For example, a later call with 10 accounts and 2
     * indexes refreshes the current rows and appends 2 more.
     */
    @Override
    public void setAccounts(Vector accounts, Vector indexes)
    {
        boolean isFirst = false;
        if (this.accounts != null)
        {
        	this.accounts = null;
        }
        else
        {
            isFirst = true;
        }
     
        if ((accounts != null) && (indexes != null) && (accounts.size() == indexes.size()))
        {
            isFirst = true;
        }
        this.accounts = accounts; 
        applyHighlight(true, true);       
        updateRows(isFirst, indexes); 
        // Dialogs are refilled after the table so they reflect the vector that was just stored.
        refreshWindows();
    }
    
    /**
     * Returns false only when no accounts are set. With append, the table is emptied and rebuilt.
     * Without append, existing rows are refreshed through their column 20 index and new rows are
     * inserted before the totals row. Totals are summed only over rows refreshed or written in
     * this call.
     */
    public boolean updateRows(boolean append, Vector visibleIndexes)
    {
        if (this.accounts == null)
        {
            return false;
        }
        boolean isVisible = false;
         
        double totalLastBalance = 0.0D;
        double totalBalance = 0.0D;
        double totalEquity = 0.0D;
        double totalExposure = 0.0D;
        double totalInitialMargin = 0.0D;
        double totalMaintenanceMargin = 0.0D;
        double totalFreeMargin = 0.0D;
        double totalCallMargin = 0.0D;
        double totalGrossPl = 0.0D;
        double totalFloatingInterest = 0.0D;
        double totalReserved = 0.0D;
        double totalNetEquity = 0.0D;
        double totalProfitLoss = 0.0D;  
        // 1 when an existing totals row sits at the bottom of the table
        int totalRowCount = 0;
        boolean isRoot = false;
        // isRoot is true unless the owner is account-type-2 and there is at most one account; the
        // totals row is kept only when isRoot is true.
        if ((!this.ownerFrame.isAccountType2()) || (this.accounts.size() > 1)) {
            isRoot = true;
        }
        // With append there is no totals row to skip. Without append and with isRoot true, the
        // last row is taken to be the existing totals row and is left out of the per-row refresh
        // below.
        if (append) {
            this.tableModel.setRowCount(0); 
        }
        if (append) {
            this.tableModel.setRowCount(0); 
        } else if (isRoot) {
            totalRowCount = 1;
        }
                  
        try
        {
            synchronized (this.tableModel)
            {
                // Walks backwards so that removeRow at rowIdx does not shift rows not yet visited.
                // Each row finds its record through column 20; rows whose index is outside the
                // vector are left as they are.
                for (int rowIdx = this.tableModel.getRowCount() - 1 - totalRowCount; rowIdx >= 0; rowIdx--)
                {
                    int accIndex = Formatter.parseInt((String)this.tableModel.getCell(rowIdx, 20), -1);
                    if ((this.accounts != null) && (accIndex >= 0) && (accIndex < this.accounts.size()))
                    { 
                        AccountRecord a = (AccountRecord)this.accounts.elementAt(accIndex);
                        if (a != null)
                        {
                            // Example: cash 10000, grossPl -500 and interest -20 give equity 9480;
                            // with reserved 480, netEquity is 9000.
                            double equity = a.cashBalance + a.grossPl + a.floatingInterest;
                            double netEquity = a.cashBalance + a.grossPl + a.floatingInterest - a.reserved;
                            
                            this.tableModel.setCell(a.aeCode, rowIdx, 0);
                            this.tableModel.setCell(a.accountNo, rowIdx, 2);
                            this.tableModel.setCell(a.settleCurrency, rowIdx, 4);
                            this.tableModel.setCell(Formatter.format(a.lastBalance, 2, 2), rowIdx, 5);
                            this.tableModel.setCell(Formatter.format(a.balance, 2, 2), rowIdx, 6);
                            this.tableModel.setCell(Formatter.format(equity, 2, 2), rowIdx, 9);
                            this.tableModel.setCell(Formatter.format(a.exposure, 2, 2), rowIdx, 10);
                            this.tableModel.setCell(Formatter.format(a.initialMargin, 2, 2), rowIdx, 11);               
                            double freeMargin = a.freeMargin;
                            // Call margin is always written as 0.00 and adds zero to its total.
                            double callMargin = 0.0D;
                            this.tableModel.setCell(Formatter.format(freeMargin, 2, 2), rowIdx, 13);
                            this.tableModel.setCell(Formatter.format(callMargin, 2, 2), rowIdx, 14); 
                            this.tableModel.setCell(Formatter.format(a.grossPl, 2, 2), rowIdx, 15);
                            
                            this.tableModel.setCell(Formatter.format(a.grossPl + a.floatingInterest, 2, 2), rowIdx, 16);
                            
                            this.tableModel.setCell(Formatter.format(a.floatingInterest, 2, 2), rowIdx, 18);     
                            Color pclFgColor = null;
                            // Margin modes 0 and 1 colour by marginRatio against level × 100,
                            // rounded. For example, criticalLevel 0.3 gives 30.00, so a
                            // marginRatio of 25.5 is critical. Colouring applies only when
                            // exposure > 0, but the ratio is shown in modes 0–1 in every case;
                            // other modes show "-".
                            if ((a.marginMode >= 0) && (a.marginMode <= 1))
                            {
                                if (a.exposure > 0.0D)
                                {
                                    if ((cAppCritical != null) && (a.criticalLevel >= 0.0D) &&
                                            (a.marginRatio < Formatter.round(a.criticalLevel * 100.0D, 2, 2))) {
                                        pclFgColor = cAppCritical;
                                    } else if ((a.warningLevel >= 0.0D) &&
                                            (a.marginRatio < Formatter.round(a.warningLevel * 100.0D, 2, 2))) {
                                        pclFgColor = cAppWarning;
                                    } else if ((a.infoLevel >= 0.0D) &&
                                            (a.marginRatio < Formatter.round(a.infoLevel * 100.0D, 2, 2))) {
                                        pclFgColor = cAppInfo;
                                    }
                                }                               
                                this.tableModel.setCell(Formatter.format(a.marginRatio, 2, 2), rowIdx, 19);
                            }
                            else
                            {
                                this.tableModel.setCell("-", rowIdx, 19);
                            }
                            // Modes 2 and 3 colour by equity against initialMargin × level, as
                            // fillWindow does. The two mode ranges do not overlap, so at most one
                            // block sets the colour. The equity ratio is shown only here;
                            // initialMargin 0 or any other mode shows "-".
                            if ((a.marginMode >= 2) && (a.marginMode <= 3) && (a.initialMargin > 0.0D))
                            {
                                if ((cAppCritical != null) && (a.criticalLevel >= 0.0D) &&
                                        (equity < a.initialMargin * a.criticalLevel)) {
                                    pclFgColor = cAppCritical;
                                } else if ((a.warningLevel >= 0.0D) &&
                                        (equity < a.initialMargin * a.warningLevel)) {
                                    pclFgColor = cAppWarning;
                                } else if ((a.infoLevel >= 0.0D) &&
                                         (equity < a.initialMargin * a.infoLevel)) {
                                    pclFgColor = cAppInfo;
                                }
                                this.tableModel.setCell(Formatter.format(a.equityRatio, 2, 2), rowIdx, 21);
                            }
                            else
                            {
                                this.tableModel.setCell("-", rowIdx, 21);
                            }
                            // Stores null when no threshold matched, which also clears a highlight
                            // left from an earlier update.
                            this.tableModel.setCell(pclFgColor, rowIdx, 27);
                            if (isRoot)
                            {
                                totalLastBalance += a.lastBalance;
                                totalBalance += a.balance;
                                totalEquity += equity;
                                totalExposure += a.exposure;
                                totalInitialMargin += a.initialMargin;
                                totalMaintenanceMargin += a.maintenanceMargin;
                                totalFreeMargin += freeMargin;
                                totalCallMargin += callMargin;
                                totalGrossPl += a.grossPl;
                                totalProfitLoss += a.profitLoss;
                                totalFloatingInterest += a.floatingInterest;
                                totalReserved += a.reserved;
                                totalNetEquity += netEquity;
                            }
                        }
                        else
                        {
                            // A null record at a valid index removes its row and marks the table
                            // for a refresh at the end.
                            this.tableModel.removeRow(rowIdx);
                            isVisible = true;                            
                        }
                    }            	
                }
                // Chooses how many rows to append. View all with the all-type mask takes every
                // record; a non-append update in the selected view adds none; otherwise one row is
                // added per visible index.
                int count = 0;
                if ((append) && (this.viewAllItem.getState()) &&
                        (this.viewType == TradeConstants.ACC_TYPE_ALL))
                {
                    // Takes every record in vector order and ignores visibleIndexes.
                    count = this.accounts.size();
                }
                else if ((!append) &&
                        (this.viewSelectedItem.getState()))
                {
                    // Existing rows were already refreshed above, so a non-append update in the
                    // selected view adds nothing.
                    count = 0;
                }
                else if ((visibleIndexes != null)
                        && (visibleIndexes.size() > 0))
                {
                    count = visibleIndexes.size();
                }
                if (count > 0)
                {
                    int n = 0;
                    // Example, non-append: 3 rows (2 accounts and the totals row) with count 2.
                    // The model grows to 5 and targetRow starts at 2, overwriting the old totals
                    // slot. Rows 2 and 3 get accounts, targetRow ends at 4, and the model is set
                    // to 5 rows with the totals at row 4.
                    int row = this.tableModel.getRowCount();
                    this.tableModel.setRowCount(count + row);
                    int targetRow = row - totalRowCount;
                    for (n = 0; (n < count) && (this.accounts != null); n++) 
                    {
                        int accIndex = 0;
                        if ((append) && (this.viewAllItem.getState()) &&
                                (this.viewType == TradeConstants.ACC_TYPE_ALL))
                        {
                            accIndex = n;
                        }
                        else
                        {
                            // Here visibleIndexes must hold Integer objects, one per account
                            // position.
                            accIndex = ((Integer)visibleIndexes.elementAt(n)).intValue();
                         }
                         // An index outside the vector is skipped without advancing targetRow, and
                         // the setRowCount after the loop trims the unused slots.
                         if ((accIndex >= 0) && (accIndex < this.accounts.size()))
                        {
                            AccountRecord a = (AccountRecord)this.accounts.elementAt(accIndex);
                            if ((a != null) && (1 != 0))
                            {
                                double equity = a.cashBalance + a.grossPl + a.floatingInterest;
                                double netEquity = a.cashBalance + a.grossPl + a.floatingInterest - a.reserved;
                                this.tableModel.setCell(a.aeCode, targetRow, 0);
                                this.tableModel.setCell(a.accountNo, targetRow, 2);
                                this.tableModel.setCell(a.settleCurrency, targetRow, 4);
                                
                                this.tableModel.setCell(Formatter.format(a.lastBalance, 2, 2), targetRow, 5);
                                this.tableModel.setCell(Formatter.format(a.balance, 2, 2), targetRow, 6);
                                this.tableModel.setCell(Formatter.format(equity, 2, 2), targetRow, 9);
                                this.tableModel.setCell(Formatter.format(a.exposure, 2, 2), targetRow, 10);
                                this.tableModel.setCell(Formatter.format(a.initialMargin, 2, 2), targetRow, 11);
                                double freeMargin = a.freeMargin;
                                double callMargin = 0.0D;
                                this.tableModel.setCell(Formatter.format(freeMargin, 2, 2), targetRow, 13);
                                this.tableModel.setCell(Formatter.format(callMargin, 2, 2), targetRow, 14);
                                this.tableModel.setCell(Formatter.format(a.grossPl, 2, 2), targetRow, 15);
                                
                                this.tableModel.setCell(Formatter.format(a.grossPl + a.floatingInterest, 2, 2), targetRow, 16);
                                this.tableModel.setCell(Formatter.format(a.floatingInterest, 2, 2), targetRow, 18);
                                // Stores the index as text; openSelectedRow, the view actions and
                                // later updates all parse it back from here.
                                this.tableModel.setCell(String.valueOf(accIndex), targetRow, 20);
                                
                                Color pclFgColor = null;
                                
                             
                                if ((a.marginMode >= 0) && (a.marginMode <= 1))
                                {
                                    if (a.exposure > 0.0D)
                                    {
                                        if ((cAppCritical != null) && (a.criticalLevel >= 0.0D) &&
                                                (a.marginRatio < Formatter.round(a.criticalLevel * 100.0D, 2, 2))) {
                                            pclFgColor = cAppCritical;
                                        } else if ((a.warningLevel >= 0.0D) &&
                                                (a.marginRatio < Formatter.round(a.warningLevel * 100.0D, 2, 2))) {
                                            pclFgColor = cAppWarning;
                                        } else if ((a.infoLevel >= 0.0D) &&
                                                (a.marginRatio < Formatter.round(a.infoLevel * 100.0D, 2, 2))) {
                                            pclFgColor = cAppInfo;
                                        }
                                    }
                                    
                                    this.tableModel.setCell(Formatter.format(a.marginRatio, 2, 2), targetRow, 19);
                                }
                                else
                                {
                                    this.tableModel.setCell("-", targetRow, 19);
                                }
                                if ((a.marginMode >= 2) && (a.marginMode <= 3) && (a.initialMargin > 0.0D))
                                {
                                    if ((cAppCritical != null) && (a.criticalLevel >= 0.0D) &&
                                            (equity < a.initialMargin * a.criticalLevel)) {
                                        pclFgColor = cAppCritical;
                                    } else if ((a.warningLevel >= 0.0D) &&
                                            (equity < a.initialMargin * a.warningLevel)) {
                                        pclFgColor = cAppWarning;
                                    } else if ((a.infoLevel >= 0.0D) &&
                                            (equity < a.initialMargin * a.infoLevel)) {
                                        pclFgColor = cAppInfo;
                                    }
                                    this.tableModel.setCell(Formatter.format(a.equityRatio, 2, 2), targetRow, 21);
                                }
                                else
                                { 
                                    this.tableModel.setCell("-", targetRow, 21);
                                }
                                this.tableModel.setCell(pclFgColor, targetRow, 27);
                                if (isRoot)
                                {
                                    totalLastBalance += a.lastBalance;
                                    totalBalance += a.balance;
                                    totalEquity += equity;
                                    totalExposure += a.exposure;
                                    totalInitialMargin += a.initialMargin;
                                    totalMaintenanceMargin += a.maintenanceMargin;
                                    totalFreeMargin += freeMargin;
                                    totalCallMargin += callMargin;
                                    totalGrossPl += a.grossPl;
                                    totalProfitLoss += a.profitLoss;
                                    totalFloatingInterest += a.floatingInterest;
                                    totalReserved += a.reserved;
                                    totalNetEquity += netEquity;                                      
                                }
                                targetRow++;
                            }
                        }
                    }
                    // Trims the slots that were not filled and leaves one extra slot for the
                    // totals row when a totals row is kept.
                    this.tableModel.setRowCount(targetRow + totalRowCount);
                    isVisible = true;
                }  
                // The append path adds a fresh last row for the totals; the non-append path reuses
                // the last row. Column 16 totals gross plus interest, column 17 holds the summed
                // profitLoss, and column 12 the summed maintenance margin; account rows do not
                // write columns 12 or 17.
                if (isRoot)
                {
                    if (append) {
                        this.tableModel.setRowCount(this.tableModel.getRowCount() + 1);
                    }
                    int totalRow = this.tableModel.getRowCount() - 1;
                    // When the totals row is the only row, the model is refreshed before its cells
                    // are written.
                    if (totalRow == 0) {
                        this.tableModel.refresh();
                    }
                    this.tableModel.setCell(Formatter.format(totalLastBalance, 2, 2), totalRow, 5);
                    this.tableModel.setCell(Formatter.format(totalBalance, 2, 2), totalRow, 6);
                    this.tableModel.setCell(Formatter.format(totalEquity, 2, 2), totalRow, 9);
                    this.tableModel.setCell(Formatter.format(totalExposure, 2, 2), totalRow, 10);
                    this.tableModel.setCell(Formatter.format(totalInitialMargin, 2, 2), totalRow, 11);
                    this.tableModel.setCell(Formatter.format(totalMaintenanceMargin, 2, 2), totalRow, 12);
                    this.tableModel.setCell(Formatter.format(totalFreeMargin, 2, 2), totalRow, 13);    
                    this.tableModel.setCell(Formatter.format(totalCallMargin, 2, 2), totalRow, 14);    
                    this.tableModel.setCell(Formatter.format(totalGrossPl, 2, 2), totalRow, 15);
                    this.tableModel.setCell(Formatter.format(totalGrossPl + totalFloatingInterest, 2, 2), totalRow, 16);
                    this.tableModel.setCell(Formatter.format(totalFloatingInterest, 2, 2), totalRow, 18);
                    this.tableModel.setCell(Formatter.format(totalProfitLoss, 2, 2), totalRow, 17);
                }
                 // Refreshes and updates the detail only after a change, and only when at least
                 // one account row exists beyond the totals row.
                 if ((isVisible) &&
                        (((isRoot) && (this.tableModel.getRowCount() > 1)) || (
                        (!isRoot) && (this.tableModel.getRowCount() > 0)))) {
                    this.tableModel.refresh();
                    super.refreshDetail();
                }
            }
        }
        catch (Throwable t)
        {
            // Any Throwable during the rebuild is logged. reset(false) then drops the accounts and
            // dialogs and clears the rows.
            Formatter.log(t);
            reset(false); 
        }        
        // Keeps a selection: the first row is selected when rows exist and none is selected; an
        // empty table has its selection cleared and is repainted.
        if ((this.tableModel.getRowCount() > 0) &&
                (this.table.getSelectedRowCount() == 0))
        {
            this.table.setRowSelectionInterval(0, 0);
        }
        else if (this.tableModel.getRowCount() == 0)
        {
            this.table.clearSelection();
            this.table.repaint();
        }
        // Runs once per data load while restored is true. An account-type-2 owner opens its
        // display-name account; otherwise the account in row 0 is opened. During trading hours in
        // type-2 mode, that dialog's content panel also becomes the owner's detail panel.
        if ((this.restored) &&
                (!this.selectedOnce) && (this.tableModel.getRowCount() > 0))
        {
            if (this.ownerFrame.isAccountType2())
            {
                openAccountByName(this.ownerFrame.getDisplayName());
            }
            else {
                openSelectedRow(0);
            }
            this.selectedOnce = true;
            if ((this.ownerFrame.isTradingHours()) && (this.ownerFrame.isAccountType2()))
            {
                AccountSummaryDialog aw = (AccountSummaryDialog)this.accountWindows.get(this.ownerFrame.getDisplayName());
                if (aw != null)
                {
                    this.ownerFrame.setDetailPanel(aw.getContentPanel());
                }
            }
        }
        return true;
    }
    @Override
    public void mouseEntered(MouseEvent e) {}
    
    @Override
    public void mouseExited(MouseEvent e) {}
    
    @Override
    public void mousePressed(MouseEvent e) {}
    
    @Override
    public void mouseReleased(MouseEvent e) {}

    /**
     * Uses the current selection, which mousePressed does not change here; button 1 is
     * MouseEvent.BUTTON1 and 3 is BUTTON3.
     */
    @Override
    public void mouseClicked(MouseEvent e)
    {
        String id = null;
        int row = this.table.getSelectedRow();
        if ((row >= 0) && (row < this.tableModel.getRowCount())) {
            id = (String)this.tableModel.getValueAt(row, 2);
        }

        // A double left-click opens the summary dialog for the selected row.
        if ((e.getClickCount() == 2) && (e.getButton() == 1))
        {
        	openSelectedRow(row);            
        }
        else if ((e.getClickCount() == 1) && (e.getButton() == 3))
        {
            // Snap is enabled only when the selected row has an account number in column 2; the
            // totals row, for instance, has none there.
            if (id != null) {
                this.accountSnapMenuItem.setEnabled(true);
            } else {
            	this.accountSnapMenuItem.setEnabled(false);
            }
            // Add and remove apply only to the selected view, so they are disabled while view all
            // is active.
            if (this.viewAllItem.getState())
            {
                this.addAccountItem.setEnabled(false);
                this.removeAccountItem.setEnabled(false);
            }
            else
            {
                this.addAccountItem.setEnabled(true);
                this.removeAccountItem.setEnabled(true);
            }
            this.ownerFrame.showPopupMenu(this.table, e.getX(), e.getY(), null, null,
                    null, this.popupMenuItems, 0);
        }
    }
    
    @Override
    public void clearRows()
    {
        // Clearing rows also drops the accounts, dialogs and view settings through reset.
        reset(true);
    }
    
    /**
     * Sets accounts to null first, so updateRows returns false until the next setAccounts. Dialogs
     * are disposed after their geometry is captured, the menu items return to their constructor
     * state, the title is rebuilt, and the superclass clears the rows.
     */
    public void reset(boolean clearAll)
    {
        this.accounts = null; 
        this.selectedOnce = false; 
        applyHeaderFont();
        this.viewAllItem.setSelected(true);
        this.viewAllItem.setEnabled(false);
        this.viewSelectedItem.setEnabled(true);
        this.viewAllTypeItem.setSelected(true);
        this.viewAllTypeItem.setEnabled(false);
        this.viewClientTypeItem.setEnabled(true);
        this.viewCpTypeItem.setEnabled(true);
        this.viewInstClientTypeItem.setEnabled(true);
        this.viewInstCpTypeItem.setEnabled(true);
        countResizableColumns();
        super.clearRows();
    }
    
    /**
     * Listeners are kept in the order they were added and notified in that order; the same
     * listener can be added more than once.
     */
    public void addListener(AccountKeysListener l)
    {
        synchronized (this.accountKeysListeners)
        {
            this.accountKeysListeners.addElement(l);
        }
    }
    
    /**
     * AE entries are copied into the key set, and duplicates collapse. A null or empty array
     * leaves a single empty-string entry, so listeners never receive an empty set.
     */
    public void setKeys(String lastUpdate, String[] AE)
    {
        synchronized (this.accountKeys)
        {
            this.accountKeys.clear();
            if ((AE != null) && (AE.length > 0))
            {
                for (int i = 0; i < AE.length; i++) {
                    this.accountKeys.add(AE[i]);
                }
            }
            if (this.accountKeys.size() == 0) {
                this.accountKeys.add("");
            }
        }
        Vector listeners = null;
        synchronized (this.accountKeysListeners)
        {
            // Listeners are notified from a clone made under the lock but outside it, so a
            // callback that adds a listener neither blocks nor changes this iteration.
            listeners = (Vector)this.accountKeysListeners.clone();
        }
        Enumeration elements = listeners.elements();
        while (elements.hasMoreElements())
        {
            AccountKeysListener listener = (AccountKeysListener)elements.nextElement();
            if (listener != null) {
                listener.keysChanged(this.accountKeys);
            }
        }
        listeners = null;
    }
    
    /**
     * Returns the same layout string as buildLayout, with the window's current visibility passed
     * in.
     */
    public String applyContentFont()
    {
        return buildLayout(isVisible());
    }
    
    /**
     * Produces "width,height,x,y,restored"; the default state gives "300,300,0,0,0". When dialogs
     * exist, the flag is reset and then used to take geometry from the first visible dialog only.
     * restored is set true in that case and is never set false here.
     */
    public String buildLayout(boolean visible)
    {
        String s = "";
        if (this.accountWindows.size() > 0)
        {
            LinkedHashSet temp = null;
            AccountSummaryDialog aw = null;
            visible = false;
            for (Iterator it = this.accountWindows.keySet().iterator(); it.hasNext();)
            {
                String key = (String)it.next();
                aw = (AccountSummaryDialog)this.accountWindows.get(key);
                if ((aw != null) && (!visible) && (aw.isVisible()))
                {
                    Rectangle r = aw.getNormalBounds();
                    this.lastWindowLocation.x = r.x;
                    this.lastWindowLocation.y = r.y;
                    this.lastWindowSize.width = r.width;
                    this.lastWindowSize.height = r.height;
                    r = null;
                    visible = true;
                    this.restored = true;
                }
                aw = null;
            }
            temp = null;
        }
        s = s + String.valueOf(this.lastWindowSize.width) + "," + 
                String.valueOf(this.lastWindowSize.height);
        s = s + "," + String.valueOf(this.lastWindowLocation.x);
        s = s + "," + String.valueOf(this.lastWindowLocation.y);
        if (this.restored) {
            s = s + ",1";
        } else {
            s = s + ",0";
        }
        return s;
    }
    
    @Override
    public void setAutoFontSize(boolean changed, int fontSize)
    {
        // The class-wide font size is set first, then each open dialog reapplies its fonts.
        super.setAutoFontSize(changed, fontSize);
        AccountSummaryDialog.setFontSize(fontSize);
        if (this.accountWindows != null)
        {
            LinkedHashSet temp = null;
            AccountSummaryDialog aw = null;
            for (Iterator it = this.accountWindows.values().iterator(); it.hasNext();)
            {
                aw = (AccountSummaryDialog)it.next();
                if (aw != null) {
                    aw.applyFonts();
                }
            }
            temp = null;
        }
    }
    
    /**
     * Prints to fit the page width with no header. The footer is "- {0} -", where JTable puts the
     * page number in place of {0}. No print dialog is shown and printing is not interactive. A
     * false result shows an error message (type 0 is ERROR_MESSAGE), and a PrinterException is
     * written to standard error.
     */
    public void printTable()
    {
        MessageFormat h = null;
        MessageFormat f = new MessageFormat("- {0} -");
        try
        {
            if (!this.table.print(JTable.PrintMode.FIT_WIDTH, h, f, false, null, false)) {
                JOptionPane.showMessageDialog(this, "Print Failure", Messages.get("101"), 0);
            }
        }
        catch (PrinterException exc)
        {
            System.err.println("Error printing: " + exc.getMessage());
        }
        f = null;
        h = null;
    }
}
