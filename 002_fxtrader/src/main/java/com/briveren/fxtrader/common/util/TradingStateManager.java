/*
 * Keeps in-memory tables of account records and open positions built from key-value messages, and
 * periodically revalues them against a snapshot of currency-pair quotes. dispatchMessage sends
 * balance messages to handleAccountUpdate and position messages to handlePositionUpdate; both
 * parse numbered fields into TradeRecord or OrderState objects held in the accounts and positions
 * Vectors. AccountHandle entries in accountHandles link an account code to its record index and
 * its position indexes. A worker thread started by the constructor calls recalculateAll once
 * ready, snapshotReceived and a snapshot from onMap are all present; recalculateAll revalues every
 * account through recalculateAccount and lookupExchangeRate, notifies PairListener and
 * TableListener subscribers and, in quiet mode, sends queued cut and alert messages through the
 * view. Cut-loss entries from onUpdate are merged into positions by applyCutLossUpdates.
 */
package com.briveren.fxtrader.common.util;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.ui.TraderFrame;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * TradingStateManager manages the state of accounts and open positions and updates user interface components
 * accordingly.
 */

public class TradingStateManager implements MapListener, HashtableListener, Runnable {
    
    /**
     * Handle linking an account code to the index of its record and to the indexes of its positions.
     */
    public interface AccountHandle {
        /**
         * The implementation built in registerAccount sets its index list to null here;
         * removeAccount calls this after nulling the account's slot.
         */
        void clearPositions();
        
        /**
         * Index of the account's TradeRecord in the accounts Vector, fixed when registerAccount
         * creates the handle.
         */
        int getHandleIndex();
        
        /**
         * Receives an index into the positions Vector; handlePositionUpdate calls this only when a
         * new position is appended, not when an existing one is updated.
         */
        void addPosition(int position);
        
        /**
         * In registerAccount's implementation only the first matching index is dropped, and a
         * negative argument empties the whole list.
         */
        void removePosition(int position);
    }
    
    // data listeners
    private Vector dataListeners = new Vector(5);
    /**
     * TableListener subscribers receive the positions Vector with a code: 1 after a position batch
     * that added, updated or removed rows, 2 after each recalculation pass, and 3 when only
     * cut-loss fields changed.
     */
    private Vector orderListeners = new Vector(5);
    
    // snapshot of currency pairs, with key is the currency pair name and value is the currency pair
    private LinkedHashMap snapshot = null;
    /**
     * Working copy of the snapshot that recalculateAll fills at the start of a pass and clears at
     * the end, so lookupExchangeRate and sendCutLossRequests only find quotes while a pass is
     * running.
     */
    private LinkedHashMap currencyPairs = new LinkedHashMap();
    /**
     * Maps "comment_tag" of each quote to its symbol, letting lookupExchangeRate turn a from/to
     * currency pair into a key of currencyPairs; rebuilt and cleared together with currencyPairs.
     */
    private LinkedHashMap pairKeys = new LinkedHashMap();
    /**
     * Maps each account's ae field to its hier field, written for every new or updated account row
     * and emptied by reset.
     */
    private LinkedHashMap hierarchies = new LinkedHashMap(50);
    
    /**
     * A removed account keeps its key but maps to null, so findAccountHandle answers null for it
     * just as for an unknown code, while the key still appears in the key set recalculateAll
     * walks.
     */
    private LinkedHashMap accountHandles = new LinkedHashMap(100);      // Maps account codes to their corresponding handles.
    /**
     * Slots are set to null on deletion rather than removed, because each AccountHandle stores a
     * fixed index into this Vector; only reset empties it.
     */
    private Vector accounts = new Vector(100);                          // Holds account records.
    /**
     * Deleted positions leave a null slot so the indexes stored in account handles and sent to
     * listeners keep pointing at the same entries; new positions are always appended.
     */
    private Vector positions = new Vector(100);                         // Positions that belong to this entity.
    /**
     * Keyed by the cut-loss entry id; an entry stays here until applyCutLossUpdates finds its
     * position, so entries that arrive before their ticket are applied on a later position batch
     * or update.
     */
    private Hashtable cutLossRequests = new Hashtable();                // cutLoss requests
    
    /**
     * Selects which message subtype carries position updates (9 when set, 7 otherwise), shortens
     * the worker delay in quiet mode and adds a log line per position batch.
     */
    private boolean simulated = false;
    /**
     * Only compared with 2: any other value turns a zero balance into a deletion and makes
     * recalculateAccount look up a rate from the account's currency to USD.
     */
    private int mode = 2;
    private boolean ready = false;          // indicating whether accounts have been updated and ready for updating queued positions
    private boolean snapshotReceived = false;   // indicating whether positions have been received
    /**
     * When set, enables cut-loss reset messages, the auto-cut countdown and the sending of cut and
     * alert messages, and silences the console counts and the zero-balance deletion.
     */
    private boolean quiet = false;
    /**
     * Parallel queue with cutBalances and cutValues: entry i of all three belongs to the same
     * account; recalculateAccount appends to them and sendCutLossRequests drains them.
     */
    private Vector cutAccountCodes = new Vector(10);
    private Vector cutBalances = new Vector(10);
    private Vector cutValues = new Vector(10);
    /**
     * Serialized alert messages queued by recalculateAccount; recalculateAll sends them through
     * sendAlerts only when quiet is set.
     */
    private Vector alertMessages = new Vector(10);
    private Vector queuedRequests = new Vector(10);
    /**
     * Copied into a record's precision when the record is created, when a reset message arrives
     * and whenever its equity is back above the cut level.
     */
    private int resetCount = 3;
                                        // Determines how many times an account must test TRUE on the equity-below-cut-level test before the cut request is actually sent out.
    private long autoCutDelaySeconds = -1L;
                                        // Amount of time in seconds after which an account that was cut may be cut again.
    
    private TraderFrame view = null;
    private String selectedAccount = null;
    /**
     * Cleared by run when its loop ends; from then on onMap and handleAccountUpdate trigger
     * recalculateAll themselves instead of leaving it to this thread.
     */
    private Thread worker = null;
    private int spareCounter = 0;
    private int spareIndex = 0;
    private boolean spareFlag = false;
    private boolean spareFlag2 = false;
    
    /**
     * The worker starts before the constructor returns and immediately reads view.connecting, so
     * view must be non-null.
     */
    public TradingStateManager(TraderFrame view, boolean simulated, boolean quiet, int resetCount) {
        this.view = view;
        this.simulated = simulated;
        this.quiet = quiet;
        this.resetCount = resetCount;
        
        this.worker = new Thread(this);
        this.worker.start();
    }
    
    /**
     * Any value other than 2 enables the zero-balance deletion in handleAccountUpdate and the USD
     * rate lookup in recalculateAccount.
     */
    public void setMode(int value) {
        this.mode = value;
    }
    
    public void setSelectedAccount(String acc) {
        this.selectedAccount = acc;
    }
    
    public void addDataListener(PairListener listener) {
        // Locking the Vector here pairs with the clone under the same lock in notifyDataListeners,
        // so a listener added during a notification is picked up by the next one.
        synchronized (dataListeners) {
            dataListeners.addElement(listener);
        }
    }
    
    /**
     * Listeners are called on a copy taken under the lock, so callbacks run without holding it and
     * may register further listeners; the second Vector carries indexes of newly registered
     * accounts, or null after a recalculation pass.
     */
    public void notifyDataListeners(Vector vector, Vector vector0) {
        Vector clone = null;
        synchronized(dataListeners) {
            clone = (Vector) dataListeners.clone();
        }
        
        PairListener listener = null;
        
        Enumeration elements = clone.elements();
        while (elements.hasMoreElements()) {
            listener = (PairListener) elements.nextElement();
            if (listener != null) {
                listener.onPairs(vector, vector0);
            }
        }
        
        listener = null;
        clone = null;
    }
    
    public void addOrderListener(TableListener listener) {
        synchronized(orderListeners) {
            orderListeners.addElement(listener);
        }
    }
    
    /**
     * Same copy-then-call pattern as notifyDataListeners; the int argument tells listeners why the
     * positions changed (1, 2 or 3 as used in this class).
     */
    public void notifyOrderListeners(Vector vector, Vector vector0, int i) {
        Vector clone = null;
        synchronized(orderListeners) {
            clone = (Vector) orderListeners.clone();
        }
        
        TableListener listener = null;
        
        Enumeration elements = clone.elements();
        while (elements.hasMoreElements()) {
            listener = (TableListener) elements.nextElement();
            if (listener != null) {
                listener.onTableUpdate(vector, vector0, i);
            }
        }
        
        listener = null;
        clone = null;
    }
    
    /**
     * Dropping ready and snapshotReceived stops the worker from recalculating until both an
     * account batch and a position batch arrive again; the quote snapshot, listeners and the cut
     * and alert queues are kept.
     */
    public void reset() {
        this.ready = false;
        this.snapshotReceived = false;
        
        this.hierarchies.clear();
        this.accountHandles.clear();
        this.accounts.clear();
        this.positions.clear();
        this.cutLossRequests.clear();
    }
    
    /**
     * Subtypes not matched by any branch are ignored, and a subtype 2 message is only acted on in
     * quiet mode.
     */
    public void dispatchMessage(KeyValueMessage message) {
        int subtype = message.getMsgSubtype();
        
        // Both halves of this test reduce to subtype 1, so balance updates are handled whatever
        // simulated is.
        if ((this.simulated && subtype == 1)
                ||  (!this.simulated && subtype == 1)) {
            // Handle balance update.
            this.handleAccountUpdate(message);
        }
        else if ((this.simulated && subtype == 9)
                ||  (!this.simulated && subtype == 7)) {
            // Handle open position update.
            this.handlePositionUpdate(message);
        }
        else if (this.quiet && subtype == 2) {
            // Re-arms the auto-cut countdown of the account named in the message.
            this.resetCutLoss(message);
        }
    }
    
    /**
     * The map is kept by reference; recalculateAll copies it into currencyPairs at the start of
     * each pass, so a later onMap only affects the next pass.
     */
    public void onMap(LinkedHashMap map) {
        if (this.snapshot != null) this.snapshot = null;
        this.snapshot = map;
        
        // Recalculates directly only after the worker has stopped; while it runs, the worker picks
        // up the new snapshot on its next loop.
        if (this.ready && this.snapshotReceived && this.worker == null) {
            // recalculate balances if accounts were updated before position update
            this.recalculateAll();
        }
    }
    
    /**
     * Sets precision back to resetCount and clears active so that the account must again fail the
     * cut-level test resetCount times before another cut request is queued.
     */
    private void resetCutLoss(KeyValueMessage message) {
        String accountCode = message.getField("acc");
        System.out.println("Reset Cut Loss");
        if (accountCode != null) {
            System.out.println("Reset Acc: " + accountCode);
            AccountHandle h = this.findAccountHandle(accountCode);
            if (h != null) {
                int idx = h.getHandleIndex();
                // The index comes from the handle; a removed account has no handle and is skipped
                // before this point.
                if (idx >= 0) {
                    synchronized (this.accounts) {
                        TradeRecord record = (TradeRecord) this.accounts.elementAt(idx);
                        if (record != null) {
                            record.precision = this.resetCount;
                            record.active = false;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Reads NOC rows whose fields end in the row number 1..N, creates, updates or deletes
     * TradeRecords under the accounts lock, then flags the table ready and notifies data listeners
     * with the indexes of accounts added in this batch.
     */
    public void handleAccountUpdate(KeyValueMessage message) {
        Vector indexes = null;
        int numHandles = this.accountHandles.size();
        int numGroups = this.hierarchies.size();
        String status = message.getField("status");
        // A missing or unparsable NOC gives 0, so no rows are read but ready is still set true at
        // the end.
        int numRecords = NumberUtil.parseInt(message.getField("NOC"), 0);
        if (numRecords > 0 && !this.quiet) System.out.println("B  : " + numRecords);
        
        int added = 0, updated = 0, removed = 0;
        
        // Cleared while rows are applied so the worker does not start a pass that mixes old and
        // new account data; set again once the batch is done.
        this.ready = false; // restart
        
        // Evaluates to 2, so the check below runs whenever mode is not 2.
        int nc = NumberUtil.parseInt("2", 2);
        
        // recalculateAll takes the same lock to copy the account codes, so it never walks
        // accountHandles while rows are being registered.
        synchronized (this.accounts) {
            // loop account records
            for (int i = 1; i <= numRecords; i++) {
                String changeStatus = message.getField("_is" + i);  // change status key
                String accountCode = message.getField("ac" + i);    // account code
                String group = message.getField("gc" + i);          // group code
                int handle = -1;
                if (group == null) group = "";
                if (accountCode != null) {  // valid account
                    AccountHandle h = this.findAccountHandle(accountCode);
                    
                    if (this.mode != nc) {  // a zero balance marks the account as deleted
                        // Overrides the row's own status: outside quiet mode and with mode not 2,
                        // a balance that rounds to 0.0 turns even a new or updated row into a
                        // deletion.
                        if (!this.quiet && NumberUtil.parseRounded(message.getField("bl" + i), 2, 2) == 0.0) changeStatus = "3";
                    }
                    
                    // depending on the account status
                    if (changeStatus == null || changeStatus.equals("1") || changeStatus.equals("2")) {    // new or updated record
                        TradeRecord r = null;
                        
                        if (h != null) {
                            // The existing record is changed in place, so listeners that hold the
                            // accounts Vector see the new values without a new index; a previously
                            // removed code has a null handle and gets a new record at a new index.
                            handle = h.getHandleIndex();
                            r = (TradeRecord) this.accounts.elementAt(handle);
                        }
                        else {
                            r = new TradeRecord(accountCode);  // creates new account record
                            // Starts the auto-cut countdown of a new account at resetCount.
                            r.precision = this.resetCount;
                        }
                        
                        if (r != null) {
                            // retrieve fields
                            r.symbol = message.getField("hier" + i);
                            r.b = message.getField("ae" + i);
                            r.d = message.getField("sc" + i);
                            
                            r.e = NumberUtil.parseRounded(message.getField("bl" + i), 2, 2);   // balance
                            r.h = NumberUtil.parseRounded(message.getField("pe" + i), 2, 2);
                            r.o = NumberUtil.parseInt(message.getField("net" + i), 0);
                            r.kind = NumberUtil.parseInt(message.getField("type" + i), -1);
                            
                            r.marginCurrency = message.getField("mcu" + i);
                            r.amount = NumberUtil.parseRounded(message.getField("npm" + i), 2, 2);
                            r.hedgeMargin = NumberUtil.parseRounded(message.getField("hpm" + i), 2, 2);
                            
                            // alert, call and cut levels are given in percent
                            r.t = NumberUtil.parseDouble(message.getField("famalert" + i), 0.0);
                            if (r.t > 0) r.t = r.t / 100.0;
                            
                            r.u = NumberUtil.parseDouble(message.getField("famcall" + i), 0.0);
                            if (r.u > 0) r.u = r.u / 100.0;
                            
                            r.v = NumberUtil.parseDouble(message.getField("famcut" + i), 0.0);
                            if (r.v > 0) r.v = r.v / 100.0;
                            
                            r.openTime = NumberUtil.parseInt(message.getField("alk" + i), 0);
                            r.A = NumberUtil.parseDouble(message.getField("pbl" + i), 0.0);
                            r.B = NumberUtil.parseDouble(message.getField("sbl" + i), 0.0);
                            r.C = NumberUtil.parseDouble(message.getField("lastbl" + i), 0.0);
                            r.F = NumberUtil.parseDouble(message.getField("daypl" + i), 0.0);
                            
                            // A missing field gives 1.0, which keeps recalculateAccount working in
                            // the account's own currency; any other value switches it to USD.
                            r.rate = NumberUtil.parseDouble(message.getField("fser" + i), 1.0);
                            
                            r.G = message.getField("sref" + i);
                            
                            // -1.0 marks that the caa field was absent.
                            if (message.getField("caa" + i) != null) r.pips = NumberUtil.parseDouble(message.getField("caa" + i), -1.0);
                            else r.pips = -1.0;
                            
                            r.count = NumberUtil.parseInt(message.getField("blc" + i), 0);
                            
                            // Sets one bit for kind and another at 6 + level, e.g. kind 1 and
                            // level 0 give 2 + 64 = 66; a missing type (kind -1) adds (int) 0.5 =
                            // 0.
                            r.U = ((int) Math.pow(2.0, r.kind)) + ((int) Math.pow(2.0, 6 + r.level));
                            // Clears the auto-cut latch on every account update; precision is left
                            // as it was for an existing record, so one that had counted down to 0
                            // triggers on the next below-cut pass.
                            r.active = false;
                            
                            if (h == null) {
                                // register new account
                                handle = this.registerAccount(accountCode, r);
                                added++;
                                if (handle >= 0) {
                                    if (indexes == null) indexes = new Vector();
                                    indexes.add(new Integer(handle));
                                }
                            }
                            else updated++;
                            
                            // Refreshed for every new or updated row, keyed by the raw ae field
                            // rather than the account code.
                            this.hierarchies.put(message.getField("ae" + i), message.getField("hier" + i));
                        }
                    }
                    else if (changeStatus.equals("3")) { // deleted record
                        // Deletion of an unknown account is ignored and not counted.
                        if (h != null) {    // remove the account from handle
                            this.removeAccount(accountCode);
                            removed++;
                        }
                    }
                }
            }
        }
        
        if (!this.quiet) {
            if (added > 0) System.out.println("B+ : " + added);
            if (updated > 0) System.out.println("BU : " + updated);
            if (removed > 0) System.out.println("B- : " + removed);
        }
        
        // Covers the case where positions arrived first and the worker has stopped: balances are
        // recalculated right away.
        if (this.snapshotReceived && this.worker == null) this.recalculateAll();
        
        this.ready = true;
        
        // indexes holds only accounts registered in this batch, so it is null when the batch only
        // updated or removed accounts.
        if (added > 0 || updated > 0 || removed > 0) notifyDataListeners(this.accounts, indexes);
    }
            
    /**
     * Reads noitem position rows, creating, updating or deleting OrderStates under the positions
     * lock, applies pending cut-loss entries, then notifies order listeners with code 1 for row
     * changes or 3 when only cut-loss fields changed.
     */
    public void handlePositionUpdate(KeyValueMessage message) {
        String status = message.getField("status");
        Vector indexes = null;
        
        int numRecords = NumberUtil.parseInt(message.getField("noitem"), 0);
        
        int added = 0, updated = 0, removed = 0;
        
        OrderState q = null;
        int positionIndex = -1;
        String baseCurrency = "";
        TradeRecord r = null;
        
        if (!this.quiet) System.out.println("O  : " + numRecords);
        
        // Set before any row is read, so even an empty batch lets recalculation start once
        // accounts are ready.
        this.snapshotReceived = true;
        // recalculateAccount loops the positions under this lock, so a pass never sees a
        // half-applied batch.
        synchronized (this.positions) {
            // loop order records
            for (int i = 1; i <= numRecords; i++) {
                String changeStatus = message.getField("_is" + i);      // status - update status
                int ticket = NumberUtil.parseInt(message.getField("ono" + i), -1);  // ticket
                String accountCode = message.getField("ac" + i);
                String group = message.getField("gc" + i);
                
                if (group == null) group = "";
                
                // Rows without an account code, with a ticket of 0 or less, or for an account
                // without a handle are dropped, so positions must follow the account batch that
                // registers their account.
                if (accountCode == null) continue;  // defense, prevents null pointer exception
                
                int handle = -1;
                
                if (ticket <= 0) continue;  // not meaningful
                
                AccountHandle h = this.findAccountHandle(accountCode);
                if (h == null) continue;
                
                handle = h.getHandleIndex();
                
                r = (TradeRecord) this.accounts.elementAt(handle);
                if (r != null) baseCurrency = r.d;
                
                // find index
                positionIndex = this.findPositionIndex(ticket);
                
                // depending on the position status
                if (changeStatus == null || (changeStatus.equals("1") || changeStatus.equals("2"))) {    // new or updated record
                    if (accountCode == null || accountCode.equals("")) continue;
                    
                    q = null;
                    
                    if (positionIndex < 0) {
                        q = new OrderState(ticket); // create new position
                        added++;
                        
                        // A single log line per new ticket is written only when the batch status
                        // is "2".
                        if (status != null && status.equals("2")) Log.log(2, 2, "O+ (" + ticket + ")");
                    }
                    else {
                        q = (OrderState) this.positions.elementAt(positionIndex);
                        updated++;
                    }
                    
                    if (q != null) {
                        // retrieve fields
                        q.symbol = accountCode;
                        q.quoteCurrency = message.getField("ic" + i);
                        // recalculateAccount treats "B" as a buy and any other value as a sell.
                        q.status = message.getField("b/s" + i);                             // buy/sell direction
                        q.account = message.getField("ed" + i);
                        q.digits = NumberUtil.parseInt(message.getField("dp" + i), 4);      // decimal digits
                        // recalculateAccount uses volume as the open price and price as the
                        // position size.
                        q.volume = NumberUtil.parseDouble(message.getField("ep" + i), 0.0);
                        // Used as the margin rate in percent: recalculateAccount multiplies credit
                        // by bid / 100.
                        q.bid = NumberUtil.parseDouble(message.getField("ir" + i), 0.0);
                        q.price = NumberUtil.parseRounded(message.getField("qty" + i), 2, 2);
                        q.date = message.getField("vd" + i);
                        q.low = NumberUtil.parseRounded(message.getField("com" + i), 2, 2);
                        q.high = NumberUtil.parseRounded(message.getField("in" + i), 2, 2);
                        // Divides the size into lots and contracts in recalculateAccount; a value
                        // of 0 or less leaves the position out of the lot count.
                        q.spread = NumberUtil.parseDouble(message.getField("cs" + i), 0.0);
                        q.settleCurrency = baseCurrency;
                        q.baseCurrency = r.b;                  // AE code of the account
                        q.time = message.getField("ti" + i);
                        // Copies the account's kind onto the position.
                        q.lots = r.kind;
                        // recalculateAccount reads stopLoss and takeProfit as the per-contract net
                        // and hedged margin of the instrument.
                        q.stopLoss = NumberUtil.parseRounded(message.getField("np" + i), 2, 2);
                        q.takeProfit = NumberUtil.parseRounded(message.getField("hp" + i), 2, 2);
                        
                        // add new
                        if (positionIndex < 0) {
                            // Only new positions are appended and registered with the account
                            // handle; an update keeps the existing slot and registration.
                            this.positions.add(q);
                            positionIndex = this.positions.size() - 1;
                            
                            // register to account
                            h.addPosition(positionIndex);
                            
                            Integer integer = new Integer(positionIndex);
                            if (indexes == null) indexes = new Vector();
                            indexes.add(integer);
                        }
                    }
                    else System.out.println("Fail to update Open Position : " + ticket);
                }
                else if (changeStatus.equals("3")) {  // deleted record
                    // Deleting an unknown ticket is ignored; a known one is unregistered from the
                    // row's account handle and its slot nulled so other indexes stay valid.
                    if (positionIndex > -1) {
                        // deregister from account
                        h.removePosition(positionIndex);
                        this.positions.setElementAt(null, positionIndex);
                        
                        removed++;
                    }
                }
                
                h = null;
            }
        }
        
        if (!this.quiet) {
            if (added > 0) System.out.println("O+ : " + added);
            if (updated > 0) System.out.println("OU : " + updated);
            if (removed > 0) System.out.println("O- : " + removed);
        }
        
        if(this.simulated) Log.log(2, 2, "O+:" + added + "; OU:" + updated + "; O-:" + removed);
        
        int cutStatus = 0;
        boolean updateCutLoss = false;
        // Run after every batch so that cut-loss entries received before their position are
        // attached as soon as the ticket appears.
        updateCutLoss = this.applyCutLossUpdates();
        
        // Row changes take priority: code 1 with the new indexes; otherwise code 3 if cut-loss
        // fields alone were changed.
        if (added > 0 || updated > 0 || removed > 0) this.notifyOrderListeners(this.positions, indexes, 1);
        else if (updateCutLoss) this.notifyOrderListeners(this.positions, null, 3);
    }
    
    /**
     * Entries with an id already queued replace the older entry before the merge is applied.
     */
    public void onUpdate(Hashtable map) {
        this.cutLossRequests.putAll(map);
        
        boolean updateCutLoss = false;
        updateCutLoss = this.applyCutLossUpdates();
        
        if (updateCutLoss) this.notifyOrderListeners(this.positions, null, 3);
    }
            
    /**
     * Parses each entry's ticketCode, e.g. "123L" as the long side of ticket 123 or "45S" as the
     * short side of ticket 45, and copies id and rate onto the matching position's long or short
     * fields, or clears them when rate is null; returns whether any position changed.
     */
    private boolean applyCutLossUpdates() {
        boolean updated = false;
        
        // apply cutLoss updates to position if necessary
        if (this.cutLossRequests != null && this.cutLossRequests.size() > 0) {
            // With no positions nothing is applied and all entries stay queued.
            if (this.positions.size() > 0) {
                int isLong = 0;
                int ticket = 0;
                Vector processed = new Vector();
                int positionIndex = 0;
                int count = 0;
                
                // Hashtable methods lock the table itself, so onUpdate's putAll waits until this
                // pass and the removals below are finished.
                synchronized(this.cutLossRequests) {
                    CutLossEntry cutLossEntry = null;
                    
                    // apply cutLoss updates to position if necessary
                    for(Iterator it = this.cutLossRequests.values().iterator(); it.hasNext(); cutLossEntry = null) {
                        cutLossEntry = (CutLossEntry) it.next();
                        if (cutLossEntry != null && cutLossEntry.id != null && cutLossEntry.ticketCode != null) {
                            boolean valid = true;
                            isLong = 0;
                            String ticketText = null;
                            
                            // replace strips every "L" from the code, not just the trailing one;
                            // codes ending in neither letter are skipped and stay queued.
                            if (cutLossEntry.ticketCode.endsWith("L")) {
                                isLong = 1;
                                ticketText = cutLossEntry.ticketCode.replace("L", "");
                            }
                            else if (cutLossEntry.ticketCode.endsWith("S")) {
                                isLong = 0;
                                ticketText = cutLossEntry.ticketCode.replace("S", "");
                            }
                            else valid = false; // invalid format for ticket
                            // An invalid code also fails the ticket check, since no usable number
                            // is parsed from it.
                            ticket = NumberUtil.parseInt(ticketText, -1); // the ticket number
                            if (ticket <= 0) valid = false;  // invalid ticket
                            
                            if (valid) {    // valid
                                positionIndex = this.findPositionIndex(ticket);
                                if (positionIndex >= 0) {
                                    OrderState q = (OrderState) this.positions.elementAt(positionIndex);
                                    if (q != null) {
                                        if (cutLossEntry.rate != null) {
                                            if (isLong != 0) { // long side
                                                q.note = cutLossEntry.id;
                                                q.errorText = cutLossEntry.rate;
                                            }
                                            else {   // short side
                                                q.receiver = cutLossEntry.id;
                                                q.reference = cutLossEntry.rate;
                                            }
                                        }
                                        else {
                                            if (isLong != 0) {    // long side
                                                q.note = null;
                                                q.errorText = null;
                                            }
                                            else {   // short side
                                                q.receiver = null;
                                                q.reference = null;
                                            }
                                        }
                                        
                                        // Removal below uses the entry's id as the key, so only
                                        // entries stored under their own id leave the table once
                                        // applied.
                                        processed.add(cutLossEntry.id);
                                        updated = true;
                                        
                                        count++;
                                    }
                                }
                            }
                        }
                    }
                    
                    // remove processed entry
                    String key = null;
                    // Removal happens after the loop because changing the Hashtable while
                    // iterating its values would make the iterator throw
                    // ConcurrentModificationException.
                    for (int k = 0; k < processed.size(); k++) {
                        key = (String) processed.elementAt(k);
                        if (key != null) this.cutLossRequests.remove(key);
                    }
                    
                    key = null;
                }
                
                processed.clear();
                processed = null;
            }
        }
        
        return updated;
    }
    
    /**
     * Returns the first non-null position whose type equals the ticket, or -1; null slots from
     * deletions are skipped.
     */
    public int findPositionIndex(int ticket) {
        int c = -1;
        
        // find index
        for (int i = 0; i < this.positions.size(); i++) {
            OrderState q = (OrderState) this.positions.elementAt(i);
            
            if (q != null && ticket == q.type) {    // find the position
                c = i;
                break;
            }
        }
        
        return c;
    }
    
    /**
     * The first argument is compared with q.symbol, which handlePositionUpdate fills from the
     * row's account code, and the second with q.quoteCurrency, filled from the ic field; positions
     * whose status equals the third argument are left out, and none of the arguments may be null.
     */
    public Vector getPositionSummaries(String currencyPair, String accountCode, String mode) {
        Vector positionList = new Vector();
        
        // find index
        for (int i = 0; i < this.positions.size(); i++) {
            OrderState q = (OrderState) this.positions.elementAt(i);
            
            if (q != null && currencyPair.equals(q.symbol) && accountCode.equals(q.quoteCurrency) && !mode.equals(q.status)) {    // find the position
                // The volume is formatted with the position's own number of decimal digits.
                positionList.add(new PositionSummary(q.type, q.symbol, q.quoteCurrency, q.status, q.price, NumberUtil.formatValue(q.volume, q.digits,  q.digits)));
            }
        }
        
        return positionList;
    }
    
    /**
     * Returns null both when no code was ever registered and when every record slot is null;
     * removed accounts still count toward accountHandles.size() because their keys stay mapped to
     * null.
     */
    public Vector getAccountCodes() {
        Vector list = null;
        if (this.accountHandles.size() > 0) {
            list = new Vector(this.accountHandles.size());
            
            for (int i = 0; i < this.accounts.size(); i++) {
                TradeRecord r = (TradeRecord) this.accounts.elementAt(i);
                
                if (r != null) list.add(r.c);
            }
            
            if (list.size() <= 0) list = null;
        }
        
        return list;
    }
    
    /**
     * Scans the records in order and returns the sref value of the first whose c equals the code,
     * or null if none does.
     */
    public String getAccountName(String accountCode) {
        String name = null;
        
        if (accountCode != null) {
            TradeRecord r = null;
            for (int i = 0; i < this.accounts.size(); i++) {
                r = (TradeRecord) this.accounts.elementAt(i);
                
                if (r != null && r.c.equals(accountCode)) {
                    name = r.G;
                    break;
                }
                
                r = null;
            }
        }
        
        return name;
    }
    
    /**
     * Null for an unknown code and for one removed by removeAccount, whose key maps to null.
     */
    public AccountHandle findAccountHandle(String accountCode) {
        AccountHandle handle = (AccountHandle) this.accountHandles.get(accountCode);
        return handle;
    }
    
    /**
     * Appends the record and maps the code to a new handle holding its index; registering a code
     * again replaces the handle while the older record stays in the Vector.
     */
    public int registerAccount(String accountCode, TradeRecord account) {
        int idx = -1;
        if (accountCode == null || accountCode.equals("") || account == null) return idx;
        
        this.accounts.add(account);
        idx = this.accounts.size() - 1;
        
        // The anonymous class can only capture a final local, hence the copy of idx.
        final int index = idx;
        AccountHandle handle = new AccountHandle() {
            private int handleIndex = -1;
            private Vector positionIndexes = null;
            
            {
                positionIndexes = new Vector();
                handleIndex = index;
            }
            
            public void clearPositions() {
                positionIndexes = null;
            }
            
            public int getHandleIndex() {
                return handleIndex;
            }
            
            public void addPosition(int position) {
                Integer integer = new Integer(position);
                positionIndexes.add(integer);
            }
            
            // Matches by Integer value, not by list position, and stops at the first match.
            public void removePosition(int i) {
                if (i >= 0) {
                    Integer integer = null;
                    for(int i0 = 0; i0 < positionIndexes.size(); i0++) {
                        integer = (Integer) positionIndexes.elementAt(i0);
                        if (integer != null && integer.intValue() == i) {
                            positionIndexes.remove(i0);
                            break;
                        }
                    }
                }
                else positionIndexes.clear();
            }
        };

        this.accountHandles.put(accountCode, handle);
        
        handle = null;
        
        return idx;
    }
    
    /**
     * The record slot is nulled and the code mapped to null instead of being removed, so
     * recalculateAccount skips it; the account's positions remain in the positions Vector.
     */
    public void removeAccount(String accountCode) {
        if (accountCode == null || accountCode.equals("")) return;
        
        AccountHandle handle = this.findAccountHandle(accountCode);
        int idx = -1;
        
        if (handle != null) {
            idx = handle.getHandleIndex();
            
            if (idx >= 0) this.accounts.setElementAt(null, idx);    // marks as deleted
            
            handle.clearPositions();
        }
        
        this.accountHandles.put(accountCode, null);
        
        handle = null;
    }
    
    /**
     * Worker loop: periodically recalculates all accounts until the view's connecting flag is set.
     */
    public void run() {
        int delay = 1000;
        if (this.simulated) {
            if (this.quiet) delay = 500;
            else delay = 1000;
        }
        else delay = 1000;
        
        // The loop ends only when the view sets connecting, after which worker is cleared so the
        // message handlers recalculate on their own.
        while (!this.view.connecting) {
            try {
                if (this.ready && this.snapshotReceived && this.snapshot != null) this.recalculateAll();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            
            try {
                Thread.sleep(delay);
            }
            catch (InterruptedException e) {
            }
        }
        this.worker = null;
    }
    
    /**
     * Does nothing until a snapshot exists; otherwise revalues every registered account against a
     * fixed copy of the quotes, notifies both listener groups and in quiet mode flushes queued cut
     * requests and alerts before dropping the quote copy.
     */
    public void recalculateAll() {
        if (this.snapshot != null) {
            this.currencyPairs.clear();
            this.currencyPairs.putAll(this.snapshot);
            
            pairKeys.clear();
            
            for(Iterator it = this.currencyPairs.values().iterator(); it.hasNext();) {
                Quote q = (Quote) it.next();
                // Key example: a quote with comment "EUR" and tag "USD" is stored as "EUR_USD"
                // mapping to its symbol.
                if (q != null) this.pairKeys.put(q.comment + "_" + q.tag, q.symbol);
            }
            
            Object[] codes;
            synchronized (this.accounts) {
                // The codes are copied under the accounts lock so that handleAccountUpdate cannot
                // register new ones while they are walked; removed codes are included and return
                // early in recalculateAccount.
                codes = this.accountHandles.keySet().toArray();
            }
            for (int k = 0; k < codes.length; k++) {
                this.recalculateAccount((String) codes[k]);
            }
            
            // Data listeners get null indexes and order listeners code 2, marking a revaluation
            // rather than a data change.
            notifyDataListeners(this.accounts, null);
            notifyOrderListeners(this.positions, null, 2);
            
            // send alerts if necessary
            if (this.quiet && this.cutAccountCodes.size() > 0) this.sendCutLossRequests();
            if (this.quiet && this.alertMessages.size() > 0) this.sendAlerts();
            
            this.currencyPairs.clear();
            this.pairKeys.clear();
        }
    }
    
    /**
     * Sums profit, lots, credit and margin over the account's positions according to record.o (0:
     * credit and margin from each instrument's net size; 1: both per position; 2: margin per
     * contract and credit from net size; 3: credit per position and margin per contract), then
     * stores the totals on the record and runs the alert and auto-cut tests.
     */
    public void recalculateAccount(String accountCode) {
        if (accountCode == null || accountCode.equals("")) return;
        AccountHandle handle = this.findAccountHandle(accountCode);
        if (handle == null) return;
        
        TradeRecord record = (TradeRecord) this.accounts.elementAt(handle.getHandleIndex());
        if (record == null) return;
        
        int index = 0;
        
        int marginMode = record.o;
        int accountType = record.kind;
        String accountCurrency = record.d;
        double rateFactor = record.rate;
        
        // a rate factor other than 1 means the values are calculated in USD
        String currency;
        if (rateFactor != 1.0) currency = "USD";
        else currency = accountCurrency;
        
        String marginCurrency = record.marginCurrency;
        double netMargin = record.amount;
        double hedgeMargin = record.hedgeMargin;
        int firstIndex = -1;
        
        LinkedHashMap orderValuesMap = new LinkedHashMap();    // per instrument: buy, sell, contract size, ask rate, bid rate, margin rate, net margin, hedged margin, other margin
        
        double totalProfit = 0;
        double totalHigh = 0;
        double totalCredit = 0;
        double totalMargin = 0;
        double totalFreeMargin = 0;
        double totalLots = 0;
        double baselineOffset = 0;
        String balanceText = NumberUtil.formatValue(record.e, 2, 2);
        // Filled by lookupExchangeRate as direction flag, bid, ask and decimals; a lookup that
        // finds no quote leaves the previous contents in place.
        double[] rates = new double[4];
        double lastBid = 0;
        
        // rate from the calculation currency to USD
        double usdRate;
        if (this.mode != 2 && !currency.equals("USD")) {
            this.lookupExchangeRate(currency, "USD", rates);
            // With direction 0 the bid is used as is, otherwise the ask is inverted, e.g.
            // direction 1 and ask 110 give 1/110; if no pair is found the zero-filled array gives
            // 0.
            usdRate = rates[0] == 0.0 ? rates[1] : 1.0 / rates[2];
        }
        else usdRate = 1.0;
        
        // Taken once per call and stored as cutTime when an auto-cut triggers.
        long now = Calendar.getInstance().getTimeInMillis();
        
        synchronized (this.positions) {
            for (; index < this.positions.size(); index++) {
                OrderState q = (OrderState) this.positions.elementAt(index);
                
                if (q != null && accountCode.equals(q.symbol)) {
                    double profit = 0;
                    
                    // Records that the account has at least one position; a cut request is only
                    // queued when it does.
                    if (firstIndex == -1) firstIndex = index;
                    
                    // Without a quote for the instrument the position's profit stays 0, though its
                    // high value is still added to the total.
                    Quote quote = (Quote) this.currencyPairs.get(q.quoteCurrency);
                    // combine profit and loss
                    if (quote != null) {
                        double bidRate = quote.bidChange;
                        double askRate = quote.askChange;
                        String baseSymbol = quote.comment;
                        String quoteSymbol = quote.tag;
                        double openPrice = q.volume;
                        double size = q.price;
                        boolean isBuy = q.status.equals("B");
                        double marginRate = q.bid;
                        lastBid = marginRate;
                        NumberUtil.parseInt(quote.time, 0);
                        
                        if (q.label == null && quote.comment != null) q.label = quote.comment;
                        
                        // Example: size 200000 with spread 100000 adds 2.00 lots.
                        if (q.spread > 0.0) totalLots += NumberUtil.roundValue(size / q.spread, 2, 2);
                        
                        double closePrice;
                        // && binds before ||, so a buy on a quote with time "1" or a sell on one
                        // with time "0" closes at the ask; every other case closes at the bid.
                        if (isBuy && quote.time.equals("1") || !isBuy && quote.time.equals("0")) closePrice = askRate;
                        else closePrice = bidRate;
                        
                        int direction = 0;
                        double conversion = 1.0;
                        
                        if (!currency.equals(quoteSymbol)) {
                            this.lookupExchangeRate(quote.tag, currency, rates);
                            
                            direction = (int) rates[0];
                            // The conversion rate is the mid of bid and ask, rounded to the pair's
                            // decimals, with direction telling whether to multiply or divide by
                            // it.
                            conversion = NumberUtil.roundValue((rates[1] + rates[2]) / 2.0, (int) rates[3], (int) rates[3]);
                            
                            q.rateText = NumberUtil.formatValue(conversion, (int) rates[3], (int) rates[3]);
                        }
                        else q.rateText = "1.0000";
                        
                        // calculate profit
                        profit = NumberUtil.roundValue((isBuy ? 1 : -1)
                                * (quote.time.equals("0") ? size * (closePrice - openPrice) : NumberUtil.roundValue(size / closePrice, 2, 2) - NumberUtil.roundValue(size / openPrice, 2, 2))
                                * (direction == 0 ? conversion : 1.0 / conversion) * rateFactor, 2, 2);
                        
                        q.ask = closePrice;
                        q.exchangeRate = usdRate;
                        
                        // Values each position on its own: buys at the ask and sells at the bid of
                        // the base-currency pair, inverted when the direction flag is set; e.g. a
                        // buy of 1000 at ask 1.2 adds 1200 credit, and with margin rate 2 adds 24
                        // margin in mode 1.
                        if (marginMode == 1 || marginMode == 3) {   // credit for volume accumulated mode
                            this.lookupExchangeRate(baseSymbol, currency, rates);
                            double amount;
                            if (isBuy) amount = size * (rates[0] == 0.0 ? rates[2] : 1.0 / rates[2]) * rateFactor;
                            else amount = size * (rates[0] == 0.0 ? rates[1] : 1.0 / rates[1]) * rateFactor;
                            
                            totalCredit += amount;
                            
                            if (marginMode == 1) totalMargin += amount * (marginRate / 100.0);
                        }
                        
                        // Only the first position of an instrument creates its array, so contract
                        // size, converted rates, margin rate and per-contract margins come from
                        // that position; later positions only add to the buy and sell sizes.
                        if (marginMode == 0 || marginMode == 2 || marginMode == 3) {  // accumulate per instrument
                            double buySize = 0.0;
                            double sellSize = 0.0;
                            
                            if (isBuy) buySize = size;
                            else sellSize = size;
                            
                            double[] orderValues = (double[]) orderValuesMap.get(q.quoteCurrency);
                            if (orderValues == null) {
                                this.lookupExchangeRate(baseSymbol, currency, rates);
                                
                                orderValuesMap.put(q.quoteCurrency, new double[] {buySize, sellSize, q.spread, rates[0] == 0.0 ? rates[2] : 1.0 / rates[2], rates[0] == 0.0 ? rates[1] : 1.0 / rates[1], marginRate, q.stopLoss, q.takeProfit, q.otherMargin});
                            }
                            else {
                                orderValues[0] += buySize;  // buy
                                orderValues[1] += sellSize;  // sell
                            }
                        }
                    }
                    
                    // Set even without a quote, so a position whose instrument is missing shows a
                    // profit of 0.
                    q.open = profit;
                    totalProfit += q.open;
                    totalHigh += q.high;
                }
            }
        }
        
        // Example: buys 3000, sells 1000, rateFactor 1, ask 1.2 give a net of 2000 valued at 2400
        // credit, and with margin rate 5 add 120 margin; a net short uses the bid instead.
        if (marginMode == 0) {  // normal mode
            for(Iterator it = orderValuesMap.keySet().iterator(); it.hasNext();) {
                double[] orderValues = (double[]) orderValuesMap.get(it.next());
                if (orderValues != null) {
                    double net = (orderValues[0] - orderValues[1]) * rateFactor;
                    double value;
                    if (net >= 0.0) value = NumberUtil.roundValue(Math.abs(net) * orderValues[3], 2, 2);
                    else value = NumberUtil.roundValue(Math.abs(net) * orderValues[4], 2, 2);
                    
                    totalCredit += value;
                    totalMargin += value * (orderValues[5] / 100.0);
                }
            }
        }
        else if (marginMode == 2 || marginMode == 3) {
            for(Iterator it = orderValuesMap.keySet().iterator(); it.hasNext();) {
                String key = (String) it.next();
                
                double netRate = -1.0;
                double hedgeRate = -1.0;
                if (netMargin >= 0.0 && hedgeMargin >= 0.0) {
                    netRate = netMargin;
                    hedgeRate = hedgeMargin;
                }
                
                double[] orderValues = (double[]) orderValuesMap.get(key);
                if (orderValues != null) {
                    double netPerContract = orderValues[6];
                    double hedgedPerContract = orderValues[7];
                    // Margin is the net contracts times the net per-contract amount plus the
                    // hedged contracts times the hedged amount; e.g. buys 300000, sells 100000,
                    // contract 100000, net 1000, hedged 500 give 2 × 1000 + 1 × 500 = 2500. A
                    // contract size of 0 or less adds nothing.
                    if (orderValues[2] > 0.0) totalMargin += Math.abs(orderValues[0] - orderValues[1]) / orderValues[2] * netPerContract + Math.min(orderValues[0], orderValues[1]) / orderValues[2] * hedgedPerContract;
                    
                    // Only mode 2 also takes credit from the net size here, without applying
                    // rateFactor; mode 3 already took its credit per position.
                    if (marginMode == 2) { // portfolio mode
                        double net = orderValues[0] - orderValues[1];
                        double value;
                        if (net >= 0.0) value = NumberUtil.roundValue(Math.abs(net) * orderValues[3], 2, 2);
                        else value = NumberUtil.roundValue(Math.abs(net) * orderValues[4], 2, 2);
                        
                        totalCredit += value;
                    }
                }
            }
            
            // convert the margin from the margin currency
            if (!marginCurrency.equals(accountCurrency)) {
                totalMargin *= rateFactor;
                totalFreeMargin *= rateFactor;
                this.lookupExchangeRate(marginCurrency, currency, rates);
            }
            else {
                rates[0] = 0.0;
                rates[1] = 1.0;
                rates[2] = 1.0;
            }
            
            if (rates != null) {
                // Direction 0 multiplies the margin by the bid; otherwise it is divided by the
                // ask.
                if (rates[0] == 0.0) {
                    totalMargin *= rates[1];
                    totalFreeMargin *= rates[1];
                }
                else {
                    totalMargin /= rates[2];
                    totalFreeMargin *= rates[1];
                }
            }
        }
        
        // update the account record
        synchronized (this.accounts) {
            record.f = totalProfit;
            record.g = totalHigh;
            record.i = NumberUtil.roundValue(totalCredit, 2, 2);
            record.j = NumberUtil.roundValue(totalMargin, 2, 2);
            record.k = NumberUtil.roundValue(totalFreeMargin, 2, 2);
            
            record.l = record.h + record.f + record.g - record.j;
            record.baselineDelta = record.baseline - baselineOffset;
            
            double equity = record.h + record.f + record.g;
            // Equity as a percent of record.j, e.g. equity 1500 against 1000 gives 150.00; 0.0
            // when record.j is not positive.
            if (record.j > 0.0) record.n = NumberUtil.roundValue(equity / record.j * 100.0, 2, 2);
            else record.n = 0.0;
            
            // Requires non-zero credit and a positive margin rate on the last valued position;
            // otherwise the ratio is 0.0.
            if (record.i != 0.0 && !(lastBid <= 0.0)) record.m = NumberUtil.roundValue(100.0 * (equity / record.i), 2, 2);
            else record.m = 0.0;
            record.remark = null;
            
            int alertStatus = 0;

            // With record.j 1000, u 0.5 and t 0.8, equity 700 gives status 1 and equity 400 gives
            // status 2; a level of 0 only triggers on negative equity.
            if (record.u >= 0.0 && equity < record.j * record.u) alertStatus = 2;    // to be cut
            else if (record.t >= 0.0 && equity < record.j * record.t) alertStatus = 1; // to be alerted
            
            // add the alert message
            if (record.alertLevel < alertStatus && alertStatus == 2 && accountType == 0) {  // to be cut
                KeyValueMessage message = new KeyValueMessage(2, 50);
                message.addField("type", "1");
                message.addField("gc", "");
                message.addField("ac", accountCode);
                message.addField("mal", String.valueOf(alertStatus));
                message.addField("eq", NumberUtil.formatValue(equity, 2, 2));
                message.addField("im", NumberUtil.formatValue(record.j, 2, 2));
                
                this.alertMessages.add(message.serialize());
                
                message = null;
            }
            
            record.alertLevel = alertStatus;
            
            // The auto-cut countdown runs only for type 0 accounts in quiet mode with openTime
            // above 0 and a non-negative cut level.
            if (accountType == 0 && this.quiet && record.openTime > 0 && record.v >= 0.0) {
                if (equity >= record.j * record.v) {   // above the cut level
                    record.precision = this.resetCount;
                    record.active = false;
                    record.cutTime = 0L;
                }
                else if (!record.active) { // below the cut level
                    // With resetCount 3, three consecutive passes below the cut level count 3 to 0
                    // and the third one latches active; any pass above the level restarts the
                    // count.
                    if (record.precision > 0) record.precision--;
                    
                    if (record.precision <= 0) {
                        record.active = true;
                        record.cutTime = now;
                        
                        // Accounts without any position are latched but get no cut request.
                        if (firstIndex != -1) {
                            this.cutAccountCodes.add(accountCode);
                            this.cutBalances.add(balanceText);
                            this.cutValues.add(NumberUtil.formatValue(totalLots, 2, 2));
                            
                            // Log
                            System.out.println("Send Auto Cut Account Request : " + accountCode);
                            Log.log(2, 2, "Send Auto Cut Account Request : " + accountCode + "(" + NumberUtil.formatValue(equity, 2, 2) + ", " + NumberUtil.formatValue(record.j, 2, 2) + ")");
                        }
                    }
                }
                else if (this.autoCutDelaySeconds > 0L && totalLots > 0.0 && (now - record.cutTime) >= (this.autoCutDelaySeconds * 1000L)) {
                    record.active = false;
                    record.cutTime = 0L;
                }
            }
        }
        
        orderValuesMap.clear();
    }

    /**
     * Fills rates with direction flag, bid, ask and decimals for the from/to pair, trying the
     * "from_to" pair key or from+to, then the reversed pair, then a scan of all quotes by comment
     * and tag; identical currencies give 0, 1, 1, 1 and no match leaves rates unchanged.
     */
    private void lookupExchangeRate(String from, String to, double[] rates) {
        if (rates == null) return;
        
        if (from.equals(to)) {
            rates[0] = 0;
            rates[1] = 1;
            rates[2] = 1;
            rates[3] = 1;
        }
        else {
            Quote quote = null;
            String key = null;
            boolean flag = false;
            String pairKey = from + "_" + to;
            
            if (this.pairKeys != null) key = (String) this.pairKeys.get(pairKey);
            
            if (key == null) key = from + to;
            
            quote = (Quote) this.currencyPairs.get(key);
            if (quote == null) {
                // Marks that the quote found is for to/from, which flips the direction flag below.
                flag = true;    // reverse
                pairKey = to + "_" + from;
                
                if (this.pairKeys != null) key = (String) this.pairKeys.get(pairKey);
                if (key == null) key = to + from;
                
                quote = (Quote) this.currencyPairs.get(key);
                
                if (quote == null) {
                    Quote quote0 = null;
                    
                    for(Iterator it = this.currencyPairs.keySet().iterator(); it.hasNext();) {
                        pairKey = (String) it.next();
                        quote0 = (Quote) this.currencyPairs.get(pairKey);
                        if (from.equals(quote0.comment) && to.equals(quote0.tag)) {
                            quote = quote0;
                            flag = false;
                            break;
                        }
                        else if (to.equals(quote0.comment) && from.equals(quote0.tag)) {
                            quote = quote0;
                            flag = true;
                            break;
                        }
                        
                        quote0 = null;
                    }
                }
            }
            
            if (quote != null) {
                int direction = NumberUtil.parseInt(quote.time, 0);
                // A reversed pair turns 0 into 1 and any other value into 0, e.g. time "1" found
                // reversed gives direction 0.
                if (flag) direction = (direction == 0 ? 1 : 0);
                
                rates[0] = direction;
                rates[1] = quote.bidChange;
                rates[2] = quote.askChange;
                rates[3] = quote.decimals;
            }
        }
    }
    
    /**
     * Builds one message per queued account with its balance, lot total and a buy and sell price
     * for every quote, sends each through the view and then empties all three queues, including
     * entries skipped for an empty code.
     */
    private void sendCutLossRequests() {
        Quote quote = null;
        Iterator iterator = this.currencyPairs.values().iterator();
        String s = null;
        Vector symbols = new Vector();
        Vector buyPrices = new Vector();
        Vector sellPrices = new Vector();
        
        while (iterator.hasNext()) { // iterate
            quote = (Quote) iterator.next();
            
            symbols.add(quote.symbol);
            // Quotes with time "0" send ask as the buy price and bid as the sell price; all others
            // send them swapped.
            if (quote.time.equals("0")) {
                buyPrices.add(NumberUtil.formatValue(quote.askChange, quote.decimals, quote.decimals));
                sellPrices.add(NumberUtil.formatValue(quote.bidChange, quote.decimals, quote.decimals));
                continue;
            }
            buyPrices.add(NumberUtil.formatValue(quote.bidChange, quote.decimals, quote.decimals));
            sellPrices.add(NumberUtil.formatValue(quote.askChange, quote.decimals, quote.decimals));
        }
        
        quote = null;
        iterator = null;
        
        if (this.view != null) {
        }
        for (int i = 0; i < this.cutAccountCodes.size(); i++) {
            String code = (String) this.cutAccountCodes.elementAt(i);
            if (code != null && code.length() > 0) {
                KeyValueMessage message = new KeyValueMessage(2, 49);
                message.addField("type", "1");
                message.addField("gc", "");
                message.addField("ac", code);
                
                // account information
                String balance = (String) this.cutBalances.elementAt(i);
                // Same index i as the account code, since recalculateAccount appends to the three
                // queues together.
                String value = (String) this.cutValues.elementAt(i);
                message.addField("bl", balance);
                message.addField("ol", value);
                
                for (int j = 0; j < symbols.size(); j++) {
                    s = (String) symbols.elementAt(j);
                    
                    // add record
                    message.addField(s + "_buy", (String) buyPrices.elementAt(j));
                    message.addField(s + "_sell", (String) sellPrices.elementAt(j));
                }
                
                // send the cut request
                view.sendMessage(message.serialize());
                
                message = null;
            }
            
            code = null;
        }
        
        // remove all the request entries for automatic cutoff
        this.cutAccountCodes.clear();
        this.cutBalances.clear();
        this.cutValues.clear();
        
        symbols.clear();
        symbols = null;
        buyPrices.clear();
        buyPrices = null;
        sellPrices.clear();
        sellPrices = null;
    }
    
    /**
     * Sends every non-empty queued alert through the view, then empties the queue so each alert
     * goes out once.
     */
    private void sendAlerts() {
        String m = null;
        if (this.view != null) {
        }
        for (int i = 0; i < this.alertMessages.size(); i++) {
            m = (String) this.alertMessages.elementAt(i);
            if (m != null && m.length() > 0) view.sendMessage(m);
            
            m = null;
        }
        
        this.alertMessages.clear();
    }
}
