/*
 * Keeps a live picture of trading accounts and their open positions from incoming field-coded
 * messages, values them against a price map, and tells registered listeners about each change.
 * handleMessage sends each message by its sequence number to updateAccounts or updatePositions,
 * which fill accountList and positions, or to the cut-loss reset; accountSlots maps each account
 * id to its index in accountList. The constructor starts a worker thread whose loop calls
 * refreshAll once loaded and ready are both set and setAccounts has supplied a price map.
 * refreshAll copies that map, recalculates every account's profit, margin and alert level, fires
 * both listener lists and, in auto-cut mode, sends the queued cut and alert requests through the
 * session.
 */
package com.briveren.fxtrader.model;

import com.briveren.fxtrader.cache.FieldCodec;
import com.briveren.fxtrader.ui.TradingFrameBase;

import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

/**
 * Receives price maps through setAccounts, link updates through addPendingUpdates, and runs its
 * own refresh loop as the Runnable handed to the worker thread.
 */
public class AccountMonitor implements AccountDataListener, QuoteListener, Runnable
{
    /**
     * Listeners for account changes; every add and every copy before firing locks on this vector
     * itself.
     */
    private Vector positionListeners;
    private Vector orderListeners;
    /**
     * Latest price map given to setAccounts, holding PriceRecord values keyed by the same codes
     * that positions carry as instrumentCode; refreshAll copies it and does not change it.
     */
    private LinkedHashMap accountSource;
    /**
     * Holds PriceRecord values: a working copy of accountSource that is filled at the start of
     * refreshAll and cleared at its end, so fillRate and recalculateAccount only find prices
     * during a refresh.
     */
    private LinkedHashMap accounts;
    /**
     * Maps "BASE_QUOTE" currency pairs to the symbol of the matching price, rebuilt on each
     * refresh so fillRate can find a pair whose symbol is not just the two codes joined.
     */
    private LinkedHashMap accountIndex;
    /**
     * Account entity to hierarchy string, written by updateAccounts and cleared by reset.
     */
    private LinkedHashMap hierarchies;
    /**
     * Account id to AccountSlot, which holds that account's index in accountList; a removed
     * account keeps its key with a null value.
     */
    private LinkedHashMap accountSlots;
    /**
     * AccountRecord entries addressed by the indexes in accountSlots; removed accounts are set to
     * null rather than taken out, so no other stored index shifts.
     */
    private Vector accountList;
    /**
     * OrderState entries for open positions; closed ones are set to null in place for the same
     * reason as accountList.
     */
    private Vector positions;
    /**
     * Link updates waiting for their order to appear in positions, removed by id once applied.
     */
    private Hashtable pendingUpdates;
    /**
     * Selects the sequence number that carries positions (9 when set, 7 otherwise) and, with
     * autoCut, the shorter refresh interval.
     */
    private boolean live;
    /**
     * Starts at 2; any other value turns empty zero-credit accounts into removals and makes
     * recalculateAccount look up a USD rate.
     */
    private int mode;
    /**
     * Cleared while updateAccounts runs and set when it ends; refreshes need both this and ready.
     */
    private boolean loaded;
    /**
     * Set by updatePositions, so no refresh runs before the first position message.
     */
    private boolean ready;
    /**
     * Turns on cut-loss resets, queued alert and cut requests, and silences the console counts
     * printed by the update methods.
     */
    private boolean autoCut;
    /**
     * These three vectors run in parallel: one index is one cut request made of account id,
     * formatted balance and formatted open lots.
     */
    private Vector cutRequestAccounts;
    private Vector cutRequestBalances;
    private Vector cutRequestMargins;
    /**
     * Serialized alert messages queued by recalculateAccount and sent, then cleared, by
     * sendAlertRequests.
     */
    private Vector alertRequests;
    private Vector spareRequests;
    /**
     * Number of consecutive failing refreshes an account may have before its cut is triggered;
     * cutCount is reset to this value.
     */
    private int maxCutCount;
    /**
     * Seconds after a triggered cut before it may re-arm; it starts at -1 and nothing here assigns
     * it, so the time-based re-arm in recalculateAccount needs a positive value set elsewhere.
     */
    private long resetSeconds;
    /**
     * Supplies the shutdown flag that ends the worker loop and the sendRequest call used for alert
     * and cut messages.
     */
    private TradingFrameBase session;
    /**
     * Stored by setAccountFilter; the methods shown here do not read it.
     */
    private String accountFilter;
    /**
     * Refresh thread started by the constructor and set to null when run returns; after that,
     * setAccounts and updateAccounts refresh on the caller's thread.
     */
    private Thread worker;
    private int pollCount;
    private int idleCount;
    private boolean paused;
    private boolean closed;
    
    /**
     * Fields get their defaults first and are then overwritten from the arguments; the thread is
     * started last, so run sees the final session, live, autoCut and maxCutCount. mode is not an
     * argument and stays 2 until setMode is called.
     */
    public AccountMonitor(TradingFrameBase session, boolean live, boolean autoCut, int maxCutCount) {
        this.positionListeners = new Vector<DataListener>(5);
        this.orderListeners = new Vector<OrderListener>(5);
        this.accountSource = null;
        this.accounts = new LinkedHashMap<String, PriceRecord>();
        this.accountIndex = new LinkedHashMap<String, String>();
        this.hierarchies = new LinkedHashMap<String, String>(50);
        this.accountSlots = new LinkedHashMap<String, AccountSlot>(100);
        this.accountList = new Vector<AccountRecord>(100);
        this.positions = new Vector<OrderState>(100);
        this.pendingUpdates = new Hashtable<String, PendingUpdate>();
        this.live = false;
        this.mode = 2;
        this.loaded = false;
        this.ready = false;
        this.autoCut = false;
        this.cutRequestAccounts = new Vector<String>(10);
        this.cutRequestBalances = new Vector<String>(10);
        this.cutRequestMargins = new Vector<String>(10);
        this.alertRequests = new Vector<String>(10);
        this.spareRequests = new Vector<String>(10);
        this.maxCutCount = 3;
        this.resetSeconds = -1L;
        this.session = null;
        this.accountFilter = null;
        this.worker = null;
        this.pollCount = 0;
        this.idleCount = 0;
        this.paused = false;
        this.closed = false;
        this.session = session;
        this.live = live;
        this.autoCut = autoCut;
        this.maxCutCount = maxCutCount;
        (this.worker = new Thread(this)).start();
    }
    
    public void setMode(final int mode) {
        this.mode = mode;
    }
    
    public void setAccountFilter(final String accountFilter) {
        this.accountFilter = accountFilter;
    }
    
    public void addPositionListener(final DataListener dataListener) {
        synchronized (this.positionListeners) {
            this.positionListeners.addElement(dataListener);
        }
    }
    
    /**
     * Copies the listener vector under its lock and fires from the copy, so a callback may
     * register listeners without a ConcurrentModificationException and without the lock held; null
     * entries are skipped. The second argument holds the indexes of newly added accounts, or null.
     */
    public void firePositionListeners(final Vector vector, final Vector vector2) {
        Vector clone;
        synchronized (this.positionListeners) {
            clone = (Vector) this.positionListeners.clone();
        }
        final Enumeration enumeration = clone.elements();
        while (enumeration.hasMoreElements()) {
            final DataListener dataListener = (DataListener) enumeration.nextElement();
            if (dataListener != null) {
                dataListener.onPositionsChanged(vector, vector2);
            }
        }
    }
    
    public void addOrderListener(final OrderListener orderListener) {
        synchronized (this.orderListeners) {
            this.orderListeners.addElement(orderListener);
        }
    }
    
    /**
     * Same copy-then-fire scheme as firePositionListeners; the int tells listeners why they were
     * called: 1 after a position message changed something, 2 after a periodic refresh, 3 when
     * only pending link updates were applied.
     */
    public void fireOrderListeners(final Vector vector, final Vector vector2, final int n) {
        Vector clone;
        synchronized (this.orderListeners) {
            clone = (Vector) this.orderListeners.clone();
        }
        final Enumeration enumeration = clone.elements();
        while (enumeration.hasMoreElements()) {
            final OrderListener orderListener = (OrderListener) enumeration.nextElement();
            if (orderListener != null) {
                orderListener.onOrdersChanged(vector, vector2, n);
            }
        }
    }
    
    /**
     * Clearing loaded and ready stops the worker from refreshing until a new account message and a
     * new position message arrive; listeners, the price source and any queued requests are kept.
     */
    public void reset() {
        this.loaded = false;
        this.ready = false;
        this.hierarchies.clear();
        this.accountSlots.clear();
        this.accountList.clear();
        this.positions.clear();
        this.pendingUpdates.clear();
    }
    
    /**
     * Sequence 1 carries accounts in both modes, positions come as 9 when live and 7 otherwise,
     * and 2 is handled only with autoCut; any other sequence is ignored.
     */
    public void handleMessage(final FieldCodec fieldCodec) {
        final int sequence = fieldCodec.getSequence();
        if (this.live && sequence == 1) {
            this.updateAccounts(fieldCodec);
        }
        else if (!this.live && sequence == 1) {
            this.updateAccounts(fieldCodec);
        }
        else if (this.live && sequence == 9) {
            this.updatePositions(fieldCodec);
        }
        else if (!this.live && sequence == 7) {
            this.updatePositions(fieldCodec);
        }
        else if (this.autoCut && sequence == 2) {
            this.handleResetCutLoss(fieldCodec);
        }
    }
    
    /**
     * Only the reference is stored; refreshAll copies the map later. An immediate refresh happens
     * only once the worker thread has ended, otherwise the next poll picks the new map up.
     */
    @Override
    public void setAccounts(final LinkedHashMap accountSource) {
        if (this.accountSource != null) {
            this.accountSource = null;
        }
        this.accountSource = accountSource;
        if (this.loaded && this.ready && this.worker == null) {
            this.refreshAll();
        }
    }
    
    /**
     * Reads the account id from "acc" and puts its cut countdown back to maxCutCount with the
     * trigger cleared, so automatic cutting starts counting again; unknown accounts and negative
     * indexes are ignored.
     */
    private void handleResetCutLoss(final FieldCodec fieldCodec) {
        final String field = fieldCodec.getField("acc");
        System.out.println("Reset Cut Loss");
        if (field != null) {
            System.out.println("Reset Acc: " + field);
            final AccountSlot accountSlot = this.getAccountSlot(field);
            if (accountSlot != null) {
                final int index = accountSlot.getIndex();
                if (index >= 0) {
                    synchronized (this.accountList) {
                        final AccountRecord accountRecord2 = (AccountRecord) this.accountList.elementAt(index);
                        if (accountRecord2 != null) {
                            accountRecord2.cutCount = this.maxCutCount;
                            accountRecord2.cutTriggered = false;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Reads NOC records, each field name carrying the record number as suffix, for example "bl3"
     * for the third balance. A status "_is" of null, "1" or "2" adds or updates, "3" removes.
     * Counts of added, updated and removed accounts decide whether listeners fire, and only new
     * accounts have their indexes passed on.
     */
    public void updateAccounts(final FieldCodec fieldCodec) {
        Vector<Integer> list = null;
        fieldCodec.getField("status");
        // A missing or bad NOC gives 0, so the loop does nothing, loaded is still set and no
        // listener fires.
        final int int1 = Formatter.toInt(fieldCodec.getField("NOC"), 0);
        if (int1 > 0 && !this.autoCut) {
            System.out.println("B  : " + int1);
        }
        int n = 0;
        int n2 = 0;
        int n3 = 0;
        this.loaded = false;
        // Parsing the literal "2" gives 2, the mode value that keeps empty accounts alive.
        final int int2 = Formatter.toInt("2", 2);
        synchronized (this.accountList) {
            for (int i = 1; i <= int1; ++i) {
                String field = fieldCodec.getField("_is" + i);
                final String field2 = fieldCodec.getField("ac" + i);
                if (field2 != null) {
                    final AccountSlot accountSlot = this.getAccountSlot(field2);
                    // an empty account without credit is handled as a removed one
                    if (this.mode != int2 && !this.autoCut && Formatter.round(fieldCodec.getField("bl" + i), 2, 2) == 0.0 && Formatter.round(fieldCodec.getField("cl" + i), 2, 2) <= 0.0) {
                        field = "3";
                    }
                    // Any status other than null, "1", "2" or "3" leaves the account untouched.
                    if (field == null || "1".equals(field) || "2".equals(field)) {
                        AccountRecord accountRecord2;
                        if (accountSlot != null) {
                            // An existing account is updated in its current record, so indexes
                            // already given to listeners stay valid.
                            final int n4 = accountSlot.getIndex();
                            accountRecord2 = (AccountRecord) this.accountList.elementAt(n4);
                        }
                        else {
                            accountRecord2 = new AccountRecord(field2);
                            // A new account starts with the full cut countdown.
                            accountRecord2.cutCount = this.maxCutCount;
                        }
                        if (accountRecord2 != null) {
                            accountRecord2.hierarchy = fieldCodec.getField("hier" + i);
                            accountRecord2.accountEntity = fieldCodec.getField("ae" + i);
                            accountRecord2.currency = fieldCodec.getField("sc" + i);
                            accountRecord2.balance = Formatter.round(fieldCodec.getField("bl" + i), 2, 2);
                            accountRecord2.percentEquity = Formatter.round(fieldCodec.getField("pe" + i), 2, 2);
                            accountRecord2.netMode = Formatter.toInt(fieldCodec.getField("net" + i), 0);
                            accountRecord2.accountType = Formatter.toInt(fieldCodec.getField("type" + i), -1);
                            accountRecord2.marginCurrency = fieldCodec.getField("mcu" + i);
                            accountRecord2.netMargin = Formatter.round(fieldCodec.getField("npm" + i), 2, 2);
                            accountRecord2.hedgeMargin = Formatter.round(fieldCodec.getField("hpm" + i), 2, 2);
                            accountRecord2.alertRatio = Formatter.toDouble(fieldCodec.getField("famalert" + i), 0.0);
                            // The three ratios arrive as percentages and are stored as fractions,
                            // for example famcall 50 becomes 0.5; zero and negative values are
                            // kept as they are.
                            if (accountRecord2.alertRatio > 0.0) {
                                accountRecord2.alertRatio /= 100.0;
                            }
                            accountRecord2.callRatio = Formatter.toDouble(fieldCodec.getField("famcall" + i), 0.0);
                            if (accountRecord2.callRatio > 0.0) {
                                accountRecord2.callRatio /= 100.0;
                            }
                            accountRecord2.cutRatio = Formatter.toDouble(fieldCodec.getField("famcut" + i), 0.0);
                            if (accountRecord2.cutRatio > 0.0) {
                                accountRecord2.cutRatio /= 100.0;
                            }
                            accountRecord2.alertLevel = Formatter.toInt(fieldCodec.getField("alk" + i), 0);
                            accountRecord2.profitBalance = Formatter.toDouble(fieldCodec.getField("pbl" + i), 0.0);
                            accountRecord2.startBalance = Formatter.toDouble(fieldCodec.getField("sbl" + i), 0.0);
                            accountRecord2.lastBalance = Formatter.toDouble(fieldCodec.getField("lastbl" + i), 0.0);
                            accountRecord2.dayProfit = Formatter.toDouble(fieldCodec.getField("daypl" + i), 0.0);
                            accountRecord2.exchangeRate = Formatter.toDouble(fieldCodec.getField("fser" + i), 1.0);
                            accountRecord2.sourceRef = fieldCodec.getField("sref" + i);
                            // A missing "caa" field leaves cutAmount at -1.0.
                            if (fieldCodec.getField("caa" + i) != null) {
                                accountRecord2.cutAmount = Formatter.toDouble(fieldCodec.getField("caa" + i), -1.0);
                            }
                            else {
                                accountRecord2.cutAmount = -1.0;
                            }
                            accountRecord2.balanceCode = Formatter.toInt(fieldCodec.getField("blc" + i), 0);
                            accountRecord2.closeLimit = Formatter.toDouble(fieldCodec.getField("cl" + i), 0.0);
                            // One bit for accountType plus one bit at 6 + groupIndex; for type 1
                            // and groupIndex 0 this is 2 + 64 = 66, while the default type -1
                            // gives (int) 0.5 = 0 for the first part.
                            accountRecord2.flags = (int)Math.pow(2.0, accountRecord2.accountType) + (int)Math.pow(2.0, 6 + accountRecord2.groupIndex);
                            // Every account update clears a triggered cut.
                            accountRecord2.cutTriggered = false;
                            if (accountSlot == null) {
                                // addAccount returns the new index, or -1 when nothing was stored,
                                // in which case the account is counted but not reported as new.
                                final int addAccount = this.addAccount(field2, accountRecord2);
                                ++n;
                                if (addAccount >= 0) {
                                    if (list == null) {
                                        list = new Vector<Integer>();
                                    }
                                    list.add(new Integer(addAccount));
                                }
                            }
                            else {
                                ++n2;
                            }
                            this.hierarchies.put(fieldCodec.getField("ae" + i), fieldCodec.getField("hier" + i));
                        }
                    }
                    else if ("3".equals(field) && accountSlot != null) {
                        this.removeAccount(field2);
                        ++n3;
                    }
                }
            }
        }
        if (!this.autoCut) {
            if (n > 0) {
                System.out.println("B+ : " + n);
            }
            if (n2 > 0) {
                System.out.println("BU : " + n2);
            }
            if (n3 > 0) {
                System.out.println("B- : " + n3);
            }
        }
        // With no worker thread left, the refresh is done here so the new accounts get valued.
        if (this.ready && this.worker == null) {
            this.refreshAll();
        }
        // loaded is set only after the records and any refresh are done.
        this.loaded = true;
        // Updates and removals alone still fire, with a null index list.
        if (n > 0 || n2 > 0 || n3 > 0) {
            this.firePositionListeners(this.accountList, list);
        }
    }
    
    /**
     * Reads "noitem" position records with numbered fields. A record is only used when it has an
     * account id, an order number above 0 and an account known to accountSlots; status null, "1"
     * or "2" adds or updates, "3" removes. After the loop, ready is set, pending link updates are
     * tried, and order listeners fire with code 1 for position changes or 3 when only links
     * changed.
     */
    public void updatePositions(final FieldCodec fieldCodec) {
        final String field = fieldCodec.getField("status");
        Vector<Integer> list = null;
        final int int1 = Formatter.toInt(fieldCodec.getField("noitem"), 0);
        int n = 0;
        int n2 = 0;
        int n3 = 0;
        // Kept across records, so a record whose account entry is null takes the currency of the
        // previous record.
        String currency = "";
        if (!this.autoCut) {
            System.out.println("O  : " + int1);
        }
        synchronized (this.positions) {
            for (int i = 1; i <= int1; ++i) {
                final String field2 = fieldCodec.getField("_is" + i);
                final int int2 = Formatter.toInt(fieldCodec.getField("ono" + i), -1);
                final String field3 = fieldCodec.getField("ac" + i);
                if (field3 != null) {
                    if (int2 > 0) {
                        final AccountSlot accountSlot = this.getAccountSlot(field3);
                        if (accountSlot != null) {
                            final int index = accountSlot.getIndex();
                            final AccountRecord accountRecord = (AccountRecord) this.accountList.elementAt(index);
                            if (accountRecord != null) {
                                currency = accountRecord.currency;
                            }
                            // Linear search by order number, -1 when the order is not held yet.
                            final int positionIndex = this.findPositionIndex(int2);
                            if (field2 == null || field2.equals("1") || field2.equals("2")) {
                                if (field3 == null || field3.equals("")) {
                                    continue;
                                }
                                OrderState orderState;
                                if (positionIndex < 0) {
                                    orderState = new OrderState(int2);
                                    ++n;
                                    // A message status of "2" also logs each newly added order.
                                    if (field != null && field.equals("2")) {
                                        ErrorLog.log(2, 2, "O+ (" + int2 + ")");
                                    }
                                }
                                else {
                                    orderState = (OrderState)this.positions.elementAt(positionIndex);
                                    ++n2;
                                }
                                if (orderState != null) {
                                    orderState.accountId = field3;
                                    orderState.instrumentCode = fieldCodec.getField("ic" + i);
                                    orderState.side = fieldCodec.getField("b/s" + i);
                                    orderState.entryDate = fieldCodec.getField("ed" + i);
                                    orderState.decimals = Formatter.toInt(fieldCodec.getField("dp" + i), 4);
                                    orderState.entryPrice = Formatter.toDouble(fieldCodec.getField("ep" + i), 0.0);
                                    orderState.interestRate = Formatter.toDouble(fieldCodec.getField("ir" + i), 0.0);
                                    orderState.quantity = Formatter.round(fieldCodec.getField("qty" + i), 2, 2);
                                    orderState.valueDate = fieldCodec.getField("vd" + i);
                                    orderState.commission = Formatter.round(fieldCodec.getField("com" + i), 2, 2);
                                    orderState.interest = Formatter.round(fieldCodec.getField("in" + i), 2, 2);
                                    orderState.contractSize = Formatter.toDouble(fieldCodec.getField("cs" + i), 0.0);
                                    // The position takes its currency and account type from its
                                    // account, not from its own fields.
                                    orderState.currency = currency;
                                    orderState.tradeId = fieldCodec.getField("ti" + i);
                                    orderState.accountType = accountRecord.accountType;
                                    orderState.netMargin = Formatter.round(fieldCodec.getField("np" + i), 2, 2);
                                    orderState.hedgeMargin = Formatter.round(fieldCodec.getField("hp" + i), 2, 2);
                                    // A new position goes at the end of positions, and its index
                                    // is collected for the listeners.
                                    if (positionIndex < 0) {
                                        this.positions.add(orderState);
                                        final int n7 = this.positions.size() - 1;
                                        accountSlot.setIndex(n7);
                                        final Integer n8 = new Integer(n7);
                                        if (list == null) {
                                            list = new Vector<Integer>();
                                        }
                                        list.add(n8);
                                    }
                                }
                                else {
                                    System.out.println("Fail to update Open Position : " + int2);
                                }
                            }
                            else {
                                // Only status "3" for a position that exists removes it; anything
                                // else is skipped.
                                if (!field2.equals("3") || positionIndex <= -1) {
                                    continue;
                                }
                                accountSlot.removeIndex(positionIndex);
                                // Set to null rather than removed, so the indexes of other
                                // positions and those sent to listeners do not shift.
                                this.positions.setElementAt(null, positionIndex);
                                ++n3;
                            }
                        }
                    }
                }
            }
        }
        if (!this.autoCut) {
            if (n > 0) {
                System.out.println("O+ : " + n);
            }
            if (n2 > 0) {
                System.out.println("OU : " + n2);
            }
            if (n3 > 0) {
                System.out.println("O- : " + n3);
            }
        }
        if (this.live) {
            ErrorLog.log(2, 2, "O+:" + n + "; OU:" + n2 + "; O-:" + n3);
        }
        // Set even when the message held no records, which lets refreshes begin.
        this.ready = true;
        // Pending links are applied after the positions, so orders added by this message can
        // receive them.
        final boolean applyPendingUpdates = this.applyPendingUpdates();
        if (n > 0 || n2 > 0 || n3 > 0) {
            this.fireOrderListeners(this.positions, list, 1);
        }
        else if (applyPendingUpdates) {
            this.fireOrderListeners(this.positions, null, 3);
        }
    }
    
    /**
     * Merges new link updates over older ones with the same key; those whose order is not yet in
     * positions stay pending for a later position message.
     */
    @Override
    public void addPendingUpdates(final Hashtable hashtable) {
        this.pendingUpdates.putAll(hashtable);
        if (this.applyPendingUpdates()) {
            this.fireOrderListeners(this.positions, null, 3);
        }
    }
    
    /**
     * Returns true when at least one update was applied. Nothing happens while either the pending
     * map or positions is empty. A reference such as "123L" gives order 123 on the long side; a
     * non-null value sets that side's link, a null value clears the link only if its id matches.
     * Updates with a bad reference or no matching order stay pending.
     */
    private boolean applyPendingUpdates() {
        boolean b = false;
        if (this.pendingUpdates != null && this.pendingUpdates.size() > 0 && this.positions.size() > 0) {
            final Vector<String> list = new Vector<String>();
            int n = 0;
            synchronized (this.pendingUpdates) {
                final Iterator<PendingUpdate> iterator = (Iterator<PendingUpdate>)this.pendingUpdates.values().iterator();
                while (iterator.hasNext()) {
                    final PendingUpdate pendingUpdate = iterator.next();
                    if (pendingUpdate != null && pendingUpdate.id != null && pendingUpdate.orderRef != null) {
                        boolean b2 = true;
                        boolean b3 = false;
                        String orderNo = null;
                        // the reference is an order number followed by L (long) or S (short)
                        if (pendingUpdate.orderRef.endsWith("L")) {
                            b3 = true;
                            // replace takes out every "L" in the reference, not just the last.
                            orderNo = pendingUpdate.orderRef.replace("L", "");
                        }
                        else if (pendingUpdate.orderRef.endsWith("S")) {
                            b3 = false;
                            orderNo = pendingUpdate.orderRef.replace("S", "");
                        }
                        else {
                            b2 = false;
                        }
                        // An order number that does not parse, or is 0 or below, leaves the update
                        // pending.
                        if (Formatter.toInt(orderNo, -1) <= 0) {
                            b2 = false;
                        }
                        if (!b2) {
                            continue;
                        }
                        final int positionIndex = this.findPositionIndex(Formatter.toInt(orderNo, -1));
                        if (positionIndex < 0) {
                            continue;
                        }
                        final OrderState orderState = (OrderState)this.positions.elementAt(positionIndex);
                        if (orderState == null) {
                            continue;
                        }
                        if (pendingUpdate.value != null) {
                            if (b3) {
                                orderState.longLinkId = pendingUpdate.id;
                                orderState.longLinkValue = pendingUpdate.value;
                            }
                            else {
                                orderState.shortLinkId = pendingUpdate.id;
                                orderState.shortLinkValue = pendingUpdate.value;
                            }
                        }
                        else if (b3) {
                            if (orderState.longLinkId != null && orderState.longLinkId.equals(pendingUpdate.id)) {
                                orderState.longLinkId = null;
                                orderState.longLinkValue = null;
                            }
                        }
                        else if (orderState.shortLinkId != null && orderState.shortLinkId.equals(pendingUpdate.id)) {
                            orderState.shortLinkId = null;
                            orderState.shortLinkValue = null;
                        }
                        // Ids are collected and removed after the loop, because the map cannot be
                        // changed while its values are being iterated.
                        list.add(pendingUpdate.id);
                        b = true;
                        ++n;
                    }
                }
                for (int i = 0; i < list.size(); ++i) {
                    final String s = list.elementAt(i);
                    if (s != null) {
                        this.pendingUpdates.remove(s);
                    }
                }
            }
            list.clear();
        }
        return b;
    }
    
    /**
     * Returns the first non-null position with that order number, or -1; the cost grows with the
     * size of positions.
     */
    public int findPositionIndex(final int n) {
        for (int i = 0; i < this.positions.size(); ++i) {
            final OrderState orderState = (OrderState) this.positions.elementAt(i);
            if (orderState != null && n == orderState.orderNo) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Collects the positions of one account and instrument whose side differs from the given one,
     * so the result lists the positions an order on that side can close against; prices are
     * formatted with each position's own decimals.
     */
    public Vector findPositions(final String accountId, final String instrumentCode, final String side) {
        final Vector<DealRecord> list = new Vector<DealRecord>();
        for (int i = 0; i < this.positions.size(); ++i) {
            final OrderState orderState = (OrderState) this.positions.elementAt(i);
            if (orderState != null && accountId.equals(orderState.accountId) && instrumentCode.equals(orderState.instrumentCode) && !side.equals(orderState.side)) {
                list.add(new DealRecord(orderState.orderNo, orderState.accountId, orderState.instrumentCode, orderState.side, orderState.quantity, Formatter.formatDecimal(orderState.entryPrice, orderState.decimals, orderState.decimals)));
            }
        }
        return list;
    }
    
    /**
     * Returns null when there are no slots or when every account has been removed; because removed
     * accounts keep their key, the slot count can be above zero while the list comes back empty.
     */
    public Vector getAccountIds() {
        Vector vector;
        if (this.accountSlots.size() > 0) {
            vector = new Vector<String>(this.accountSlots.size());
            for (int i = 0; i < this.accountList.size(); ++i) {
                final AccountRecord accountRecord = (AccountRecord) this.accountList.elementAt(i);
                if (accountRecord != null) {
                    vector.add(accountRecord.accountId);
                }
            }
            if (vector.size() <= 0) {
                vector = null;
            }
        }
        else {
            vector = null;
        }
        return vector;
    }
    
    /**
     * Linear search for the first live record with that id; null for a null id or an unknown
     * account.
     */
    public String getAccountCurrency(final String str) {
        final String s = null;
        if (str != null) {
            for (int i = 0; i < this.accountList.size(); ++i) {
                final AccountRecord accountRecord = (AccountRecord) this.accountList.elementAt(i);
                if (accountRecord != null && accountRecord.accountId.equals(str)) {
                    return accountRecord.currency;
                }
            }
            return s;
        }
        return s;
    }
    
    /**
     * Returns 0 both for an unknown or null id and for an account whose type really is 0.
     */
    public int getAccountType(final String anObject) {
        final int n = 0;
        if (anObject != null) {
            for (int i = 0; i < this.accountList.size(); ++i) {
                final AccountRecord accountRecord = (AccountRecord) this.accountList.elementAt(i);
                if (accountRecord != null && accountRecord.accountId.equals(anObject)) {
                    return accountRecord.accountType;
                }
            }
            return n;
        }
        return n;
    }
    
    /**
     * Returns null for unknown ids and for removed accounts, whose key maps to null.
     */
    public AccountSlot getAccountSlot(final String key) {
        return (AccountSlot) this.accountSlots.get(key);
    }
    
    /**
     * Appends the record and points a new slot at its index; a null or empty key or a null record
     * stores nothing and returns -1. Adding a key that already exists points the key at the new
     * record and leaves the old one in the list.
     */
    public int addAccount(final String key, final AccountRecord accountRecord) {
        int size = -1;
        if (key != null && !key.equals("") && accountRecord != null) {
            this.accountList.add(accountRecord);
            size = this.accountList.size() - 1;
            this.accountSlots.put(key, new AccountSlot(this, size));
        }
        return size;
    }
    
    /**
     * The list entry is set to null and the slot cleared, but the key stays in accountSlots with a
     * null value, so later refreshes still visit it and recalculateAccount returns at once.
     */
    public void removeAccount(final String key) {
        if (key != null && !key.equals("")) {
            final AccountSlot accountSlot = this.getAccountSlot(key);
            if (accountSlot != null) {
                final int index = accountSlot.getIndex();
                if (index >= 0) {
                    this.accountList.setElementAt(null, index);
                }
                accountSlot.clearSlot();
            }
            this.accountSlots.put(key, null);
        }
    }
    
    /**
     * Polls every 500 ms when live with autoCut and every 1000 ms otherwise, until the session
     * reports shutdown. An exception in a refresh is printed and the loop goes on. On exit worker
     * becomes null, which makes setAccounts and updateAccounts refresh themselves.
     */
    @Override
    public void run() {
        int n = 1000;
        if (this.live) {
            if (this.autoCut) {
                n = 500;
            }
            else {
                n = 1000;
            }
        }
        else {
            n = 1000;
        }
        while (!this.session.shutdown) {
            try {
                if (this.loaded && this.ready && this.accountSource != null) {
                    this.refreshAll();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                Thread.sleep(n);
            }
            catch (InterruptedException ex2) {}
        }
        this.worker = null;
    }
    
    /**
     * Takes a snapshot of the price source and builds the pair index first, because
     * recalculateAccount and fillRate read only these copies. The account keys are copied under
     * the accountList lock so accounts added during the pass do not disturb it. Listeners fire
     * with code 2, queued cut and alert requests go out while prices are still loaded, and the
     * copies are then cleared.
     */
    public void refreshAll() {
        if (this.accountSource != null) {
            this.accounts.clear();
            this.accounts.putAll(this.accountSource);
            this.accountIndex.clear();
            for (final PriceRecord priceRecord : (Collection<PriceRecord>) this.accounts.values()) {
                if (priceRecord != null) {
                    this.accountIndex.put(priceRecord.baseCurrency + "_" + priceRecord.quoteCurrency, priceRecord.symbol);
                }
            }
            final Object[] keys;
            synchronized (this.accountList) {
                keys = this.accountSlots.keySet().toArray();
            }
            for (final Object key : keys) {
                this.recalculateAccount((String) key);
            }
            this.firePositionListeners(this.accountList, null);
            this.fireOrderListeners(this.positions, null, 2);
            if (this.autoCut && this.cutRequestAccounts.size() > 0) {
                this.sendCutRequests();
            }
            if (this.autoCut && this.alertRequests.size() > 0) {
                this.sendAlertRequests();
            }
            this.accounts.clear();
            this.accountIndex.clear();
        }
    }
    
    /**
     * Values one account: for each of its positions it sets profit, market price and conversion
     * rate and adds up profit, interest, open lots and margin according to netMode, then writes
     * totals, equity, ratios and alert level to the record. With autoCut it may also queue an
     * alert message or a cut request. Unknown and removed accounts are skipped.
     */
    public void recalculateAccount(final String s) {
        if (s != null && !s.equals("")) {
            final AccountSlot accountSlot = this.getAccountSlot(s);
            if (accountSlot == null) {
                return;
            }
            final AccountRecord accountRecord = (AccountRecord) this.accountList.elementAt(accountSlot.getIndex());
            if (accountRecord == null) {
                return;
            }
            int i = 0;
            final int netMode = accountRecord.netMode;
            final int accountType = accountRecord.accountType;
            final String currency = accountRecord.currency;
            // These values are read once so the loop works from a fixed copy of the account
            // settings.
            final int slotIndex = accountRecord.slotIndex;
            final double exchangeRate = accountRecord.exchangeRate;
            // accounts with a foreign exchange rate are valued in USD
            String settleCurrency;
            if (exchangeRate != 1.0) {
                settleCurrency = "USD";
            }
            else {
                settleCurrency = currency;
            }
            final String marginCurrency = accountRecord.marginCurrency;
            int firstPosition = -1;
            final LinkedHashMap<String, double[]> linkedHashMap2 = new LinkedHashMap<String, double[]>();
            double totalProfit = 0.0;
            double totalInterest = 0.0;
            double requiredMargin = 0.0;
            double margin = 0.0;
            double hedgeValue = 0.0;
            double openLots = 0.0;
            // Zero here, so balanceDiff equals balanceBase.
            final double balanceOffset = 0.0;
            final String formatDecimal = Formatter.formatDecimal(accountRecord.balance, 2, 2);
            final double[] rates = new double[4];
            double lastInterestRate = 0.0;
            double usdRate;
            // With the default mode 2 the USD rate stays 1.0; otherwise a direct pair gives its
            // bid, for example 1.25, and an inverted pair gives one over its ask.
            if (this.mode != 2 && !settleCurrency.equals("USD")) {
                fillRate(settleCurrency, "USD", slotIndex, rates);
                usdRate = rates[0] == 0.0 ? rates[1] : 1.0 / rates[2];
            }
            else {
                usdRate = 1.0;
            }
            // One time stamp for the whole pass, used to start and time a triggered cut.
            final long timeInMillis = Calendar.getInstance().getTimeInMillis();
            synchronized (this.positions) {
                for (; i < this.positions.size(); ++i) {
                    final OrderState orderState = (OrderState) this.positions.elementAt(i);
                    if (orderState != null && s.equals(orderState.accountId)) {
                        double profit = 0.0;
                        // The first matching index only records that the account holds at least
                        // one position.
                        if (firstPosition == -1) {
                            firstPosition = i;
                        }
                        // Without a price for the instrument, the position keeps profit 0 and adds
                        // only its interest.
                        final PriceRecord priceRecord2 = (PriceRecord) this.accounts.get(orderState.instrumentCode);
                        if (priceRecord2 != null) {
                            final double bid = Formatter.toDouble(priceRecord2.getPrevBid(), 0.0);
                            final double ask = Formatter.toDouble(priceRecord2.getPrevAsk(), 0.0);
                            final String baseCurrency = priceRecord2.baseCurrency;
                            final String quoteCurrency = priceRecord2.quoteCurrency;
                            final double entryPrice = orderState.entryPrice;
                            final double quantity = orderState.quantity;
                            final boolean isBuy = orderState.side.equals("B");
                            final double interestRate = orderState.interestRate;
                            lastInterestRate = interestRate;
                            Formatter.toInt(priceRecord2.quoteType, 0);
                            if (orderState.baseCurrency == null && priceRecord2.baseCurrency != null) {
                                orderState.baseCurrency = priceRecord2.baseCurrency;
                            }
                            if (orderState.contractSize > 0.0) {
                                openLots += Formatter.round(quantity / orderState.contractSize, 2, 2);
                            }
                            double closePrice;
                            // Buys on quote type 1 and sells on quote type 0 close at the ask, all
                            // others at the bid.
                            if ((isBuy && priceRecord2.quoteType.equals("1")) || (!isBuy && priceRecord2.quoteType.equals("0"))) {
                                closePrice = ask;
                            }
                            else {
                                closePrice = bid;
                            }
                            int inverted = 0;
                            double conversion = 1.0;
                            // The conversion is the mid price rounded to the pair's decimals: bid
                            // 1.2000 and ask 1.2002 with 4 decimals give 1.2001. An inverted pair
                            // divides by it instead of multiplying.
                            if (!settleCurrency.equals(quoteCurrency)) {
                                fillRate(priceRecord2.quoteCurrency, settleCurrency, slotIndex, rates);
                                inverted = (int)rates[0];
                                conversion = Formatter.round((rates[1] + rates[2]) / 2.0, (int)rates[3], (int)rates[3]);
                                orderState.conversionRate = Formatter.formatDecimal(conversion, (int)rates[3], (int)rates[3]);
                            }
                            else {
                                orderState.conversionRate = "1.0000";
                            }
                            // Quote type 0 gives quantity times the price move, others the
                            // difference of quantity divided by each price; the side sets the
                            // sign. A buy of 10000 from 1.1000 to 1.1050 with conversion and
                            // exchange rate 1 gives 50.00, the same sell gives -50.00.
                            profit = Formatter.round((isBuy ? 1 : -1)
                                    * (priceRecord2.quoteType.equals("0") ? quantity * (closePrice - entryPrice) : Formatter.round(quantity / closePrice, 2, 2) - Formatter.round(quantity / entryPrice, 2, 2))
                                    * (inverted == 0 ? conversion : 1.0 / conversion) * exchangeRate, 2, 2);
                            orderState.marketPrice = closePrice;
                            orderState.usdRate = usdRate;
                            // Net modes 1 and 3 charge each position on its own, converting the
                            // base currency amount at ask for buys and bid for sells; mode 1 also
                            // adds interestRate percent of it to the margin.
                            if (netMode == 1 || netMode == 3) {
                                fillRate(baseCurrency, settleCurrency, slotIndex, rates);
                                double positionMargin;
                                if (isBuy) {
                                    positionMargin = quantity * (rates[0] == 0.0 ? rates[2] : 1.0 / rates[2]) * exchangeRate;
                                }
                                else {
                                    positionMargin = quantity * (rates[0] == 0.0 ? rates[1] : 1.0 / rates[1]) * exchangeRate;
                                }
                                requiredMargin += positionMargin;
                                if (netMode == 1) {
                                    margin += positionMargin * (interestRate / 100.0);
                                }
                            }
                            // Modes 0, 2 and 3 add up buy and sell quantities per instrument;
                            // rates, interest and margin figures are taken from the first position
                            // seen for that instrument.
                            if (netMode == 0 || netMode == 2 || netMode == 3) {
                                double buyQuantity = 0.0;
                                double sellQuantity = 0.0;
                                if (isBuy) {
                                    buyQuantity = quantity;
                                }
                                else {
                                    sellQuantity = quantity;
                                }
                                // per instrument: buy qty, sell qty, contract size, ask rate, bid rate, interest rate, net margin, hedge margin, adjustment
                                final double[] array = linkedHashMap2.get(orderState.instrumentCode);
                                if (array == null) {
                                    fillRate(baseCurrency, settleCurrency, slotIndex, rates);
                                    linkedHashMap2.put(orderState.instrumentCode,
                                            new double[] { buyQuantity, sellQuantity, orderState.contractSize, rates[0] == 0.0 ? rates[2] : 1.0 / rates[2],
                                            rates[0] == 0.0 ? rates[1] : 1.0 / rates[1], interestRate, orderState.netMargin, orderState.hedgeMargin, orderState.marginAdjustment });
                                }
                                else {
                                    array[0] += buyQuantity;
                                    array[1] += sellQuantity;
                                }
                            }
                        }
                        orderState.profit = profit;
                        totalProfit += orderState.profit;
                        totalInterest += orderState.interest;
                    }
                }
            }
            // Mode 0 charges only the net quantity per instrument: buys of 30000 against sells of
            // 10000 at rate 1.1 need 22000.00, and an interest rate of 5 adds 1100.00 of margin.
            if (netMode == 0) {
                for (final String next : linkedHashMap2.keySet()) {
                    final double[] array2 = linkedHashMap2.get(next);
                    if (array2 != null) {
                        final double n38 = (array2[0] - array2[1]) * exchangeRate;
                        double n39;
                        if (n38 >= 0.0) {
                            n39 = Formatter.round(Math.abs(n38) * array2[3], 2, 2);
                        }
                        else {
                            n39 = Formatter.round(Math.abs(n38) * array2[4], 2, 2);
                        }
                        requiredMargin += n39;
                        margin += n39 * (array2[5] / 100.0);
                    }
                }
            }
            else if (netMode == 2 || netMode == 3) {
                for (final String next2 : linkedHashMap2.keySet()) {
                    final double[] array3 = linkedHashMap2.get(next2);
                    if (array3 != null) {
                        final double n38 = array3[6];
                        final double n39 = array3[7];
                        // Net lots pay the net margin and hedged lots the hedge margin: 300000
                        // bought and 100000 sold at contract size 100000 with 1000 and 500 give 2
                        // × 1000 + 1 × 500 = 2500. Instruments with no contract size add nothing.
                        if (array3[2] > 0.0) margin += Math.abs(array3[0] - array3[1]) / array3[2] * n38 + Math.min(array3[0], array3[1]) / array3[2] * n39;
                        // Mode 2 also adds required margin from the net quantity, like mode 0 but
                        // without the exchange rate.
                        if (netMode == 2) {
                            final double n42 = array3[0] - array3[1];
                            double n43;
                            if (n42 >= 0.0) {
                                n43 = Formatter.round(Math.abs(n42) * array3[3], 2, 2);
                            }
                            else {
                                n43 = Formatter.round(Math.abs(n42) * array3[4], 2, 2);
                            }
                            requiredMargin += n43;
                        }
                    }
                }
                // A margin currency different from the account currency is scaled by the exchange
                // rate and converted to the settle currency, multiplying by the bid for a direct
                // pair and dividing by the ask for an inverted one; the same currency uses the
                // identity rates set below.
                if (!marginCurrency.equals(currency)) {
                    margin *= exchangeRate;
                    hedgeValue *= exchangeRate;
                    fillRate(marginCurrency, settleCurrency, slotIndex, rates);
                }
                else {
                    rates[0] = 0.0;
                    rates[1] = 1.0;
                    rates[2] = 1.0;
                }
                if (rates != null) {
                    if (rates[0] == 0.0) {
                        margin *= rates[1];
                        hedgeValue *= rates[1];
                    }
                    else {
                        margin /= rates[2];
                        hedgeValue *= rates[1];
                    }
                }
            }
            // Results are written under the accountList lock, the same lock taken by
            // handleResetCutLoss and updateAccounts.
            synchronized (this.accountList) {
                accountRecord.openProfit = totalProfit;
                accountRecord.swapTotal = totalInterest;
                accountRecord.requiredMargin = Formatter.round(requiredMargin, 2, 2);
                accountRecord.marginValue = Formatter.round(margin, 2, 2);
                accountRecord.hedgeValue = Formatter.round(hedgeValue, 2, 2);
                // Equity is the base from percentEquity plus open profit and swaps, less margin
                // used.
                accountRecord.equity = accountRecord.percentEquity + accountRecord.openProfit + accountRecord.swapTotal - accountRecord.marginValue;
                accountRecord.balanceDiff = accountRecord.balanceBase - balanceOffset;
                // Equity before margin; the ratios, alert levels and cut checks below all compare
                // this amount.
                final double n45 = accountRecord.percentEquity + accountRecord.openProfit + accountRecord.swapTotal;
                if (accountRecord.marginValue > 0.0) {
                    // For example 12000 against a margin of 2500 gives 480.00; with no margin the
                    // ratio is 0.
                    accountRecord.marginRatio = Formatter.round(n45 / accountRecord.marginValue * 100.0, 2, 2);
                }
                else {
                    accountRecord.marginRatio = 0.0;
                }
                // The margin level needs required margin and a positive interest rate on the last
                // position valued.
                if (accountRecord.requiredMargin != 0.0 && !(lastInterestRate <= 0.0)) {
                    accountRecord.marginLevel = Formatter.round(100.0 * (n45 / accountRecord.requiredMargin), 2, 2);
                }
                else {
                    accountRecord.marginLevel = 0.0;
                }
                accountRecord.detailText = null;
                // 0 = normal, 1 = alert, 2 = margin call
                int n47 = 0;
                // Modes 0 and 1 compare against required margin, the others against margin used;
                // the call level is checked before the alert level. Required margin 10000, call
                // ratio 0.5 and 4000 of equity give level 2.
                if (netMode >= 0 && netMode <= 1) {
                    if (accountRecord.callRatio >= 0.0 && accountRecord.requiredMargin > 0.0 && n45 < accountRecord.requiredMargin * accountRecord.callRatio) {
                        n47 = 2;
                    }
                    else if (accountRecord.alertRatio >= 0.0 && accountRecord.requiredMargin > 0.0 && n45 < accountRecord.requiredMargin * accountRecord.alertRatio) {
                        n47 = 1;
                    }
                }
                else if (accountRecord.callRatio >= 0.0 && n45 < accountRecord.marginValue * accountRecord.callRatio) {
                    n47 = 2;
                }
                else if (accountRecord.alertRatio >= 0.0 && n45 < accountRecord.marginValue * accountRecord.alertRatio) {
                    n47 = 1;
                }
                // An alert is queued only when the level rises into 2, for type 0 accounts with
                // autoCut; storing the level just below keeps later refreshes at level 2 from
                // queuing it again.
                if (accountRecord.cutLevel < n47 && n47 == 2 && accountType == 0 && this.autoCut) {
                    final FieldCodec fieldCodec = new FieldCodec(2, 50);
                    fieldCodec.addField("type", "1");
                    fieldCodec.addField("gc", "");
                    fieldCodec.addField("ac", s);
                    fieldCodec.addField("mal", String.valueOf(n47));
                    fieldCodec.addField("eq", Formatter.formatDecimal(n45, 2, 2));
                    fieldCodec.addField("im", Formatter.formatDecimal(accountRecord.marginValue, 2, 2));
                    this.alertRequests.add(fieldCodec.serialize());
                }
                accountRecord.cutLevel = n47;
                // The countdown runs for type 0 accounts with autoCut, an alert level above 0 and
                // a non-negative cut ratio. Equity back at the cut threshold restores the
                // countdown; otherwise each refresh takes one off, so with maxCutCount 3 the third
                // failing refresh in a row triggers the cut.
                if (accountType == 0 && this.autoCut && accountRecord.alertLevel > 0 && accountRecord.cutRatio >= 0.0) {
                    if ((netMode >= 0 && netMode <= 1 && n45 >= accountRecord.requiredMargin * accountRecord.cutRatio) || (netMode == 2 && n45 >= accountRecord.marginValue * accountRecord.cutRatio)) {
                        accountRecord.cutCount = this.maxCutCount;
                        accountRecord.cutTriggered = false;
                        accountRecord.cutTime = 0L;
                    }
                    else if (!accountRecord.cutTriggered) {
                        if (accountRecord.cutCount > 0) {
                            --accountRecord.cutCount;
                        }
                        System.out.println("Account Auto Cut Count : " + accountRecord.cutCount);
                        if (accountRecord.cutCount <= 0) {
                            accountRecord.cutTriggered = true;
                            accountRecord.cutTime = timeInMillis;
                            // A request is queued only when the account holds a position;
                            // otherwise the cut is marked triggered with nothing sent.
                            if (firstPosition != -1) {
                                this.cutRequestAccounts.add(s);
                                this.cutRequestBalances.add(formatDecimal);
                                this.cutRequestMargins.add(Formatter.formatDecimal(openLots, 2, 2));
                                System.out.println("Send Auto Cut Account Request : " + s);
                                ErrorLog.log(2, 2, "Send Auto Cut Account Request : " + s + "(" + Formatter.formatDecimal(n45, 2, 2) + ", " + Formatter.formatDecimal(accountRecord.marginValue, 2, 2) + ")");
                            }
                        }
                    }
                    else if (this.resetSeconds > 0L && openLots > 0.0 && timeInMillis - accountRecord.cutTime >= this.resetSeconds * 1000L) {
                        accountRecord.cutTriggered = false;
                        accountRecord.cutTime = 0L;
                    }
                }
            }
            linkedHashMap2.clear();
        }
    }
    
    // fills rate[0] = inverted flag, rate[1] = bid, rate[2] = ask, rate[3] = decimals
    private void fillRate(final String fromCurrency, final String toCurrency, final int n, final double[] array) {
        if (array != null) {
            if (fromCurrency.equals(toCurrency)) {
                final double n2 = 0.0;
                array[2] = (array[1] = 1.0);
                array[0] = n2;
                array[3] = 1.0;
            }
            else {
                String s = null;
                int n2 = 0;
                final String string = fromCurrency + "_" + toCurrency;
                if (this.accountIndex != null) {
                    s = (String) this.accountIndex.get(string);
                }
                String s2;
                if (s == null) {
                    s2 = fromCurrency + toCurrency;
                }
                else {
                    s2 = s;
                }
                PriceRecord priceRecord = (PriceRecord) this.accounts.get(s2);
                if (priceRecord == null) {
                    n2 = 1;
                    final String string2 = toCurrency + "_" + fromCurrency;
                    if (this.accountIndex != null) {
                        s = (String) this.accountIndex.get(string2);
                    }
                    String s3;
                    if (s == null) {
                        s3 = toCurrency + fromCurrency;
                    }
                    else {
                        s3 = s;
                    }
                    priceRecord = (PriceRecord) this.accounts.get(s3);
                    if (priceRecord == null) {
                        for (final String next : (Set<String>) this.accounts.keySet()) {
                            priceRecord = (PriceRecord) this.accounts.get(next);
                            if (fromCurrency.equals(priceRecord.baseCurrency) && toCurrency.equals(priceRecord.quoteCurrency)) {
                                n2 = 0;
                                break;
                            }
                            if (toCurrency.equals(priceRecord.baseCurrency) && fromCurrency.equals(priceRecord.quoteCurrency)) {
                                n2 = 1;
                                break;
                            }
                            priceRecord = null;
                        }
                    }
                }
                if (priceRecord != null) {
                    // A reversed pair turns quote type 0 into 1 and any other value into 0.
                    int int1 = Formatter.toInt(priceRecord.quoteType, 0);
                    if (n2 != 0) {
                        if (int1 == 0) {
                            int1 = 1;
                        }
                        else {
                            int1 = 0;
                        }
                    }
                    array[0] = int1;
                    array[1] = Formatter.toDouble(priceRecord.getPrevBid(), 0.0);
                    array[2] = Formatter.toDouble(priceRecord.getPrevAsk(), 0.0);
                    array[3] = priceRecord.decimals;
                }
            }
        }
    }
    
    /**
     * Builds one message per queued account with its balance, open lots and, for each loaded
     * price, a "_buy" and "_sell" price; quote type 0 sends bid as buy and ask as sell, other
     * types the other way round. It reads the working price copy, so it only works inside
     * refreshAll, and it clears the three queues after sending.
     */
    private void sendCutRequests() {
        final Iterator<PriceRecord> iterator = (Iterator<PriceRecord>)this.accounts.values().iterator();
        final Vector<String> list = new Vector<String>();
        final Vector<String> list2 = new Vector<String>();
        final Vector<String> list3 = new Vector<String>();
        while (iterator.hasNext()) {
            final PriceRecord priceRecord = iterator.next();
            list.add(priceRecord.symbol);
            if (priceRecord.quoteType.equals("0")) {
                list2.add(Formatter.formatDecimal(priceRecord.getBidValue(0), priceRecord.decimals, priceRecord.decimals));
                list3.add(Formatter.formatDecimal(priceRecord.getAskValue(0), priceRecord.decimals, priceRecord.decimals));
            }
            else {
                list2.add(Formatter.formatDecimal(priceRecord.getAskValue(0), priceRecord.decimals, priceRecord.decimals));
                list3.add(Formatter.formatDecimal(priceRecord.getBidValue(0), priceRecord.decimals, priceRecord.decimals));
            }
        }
        for (int i = 0; i < this.cutRequestAccounts.size(); ++i) {
            final String str = (String) this.cutRequestAccounts.elementAt(i);
            if (str != null && str.length() > 0) {
                final FieldCodec fieldCodec4 = new FieldCodec(2, 49);
                fieldCodec4.addField("type", "1");
                fieldCodec4.addField("gc", "");
                fieldCodec4.addField("ac", str);
                final String field = (String) this.cutRequestBalances.elementAt(i);
                final String field2 = (String) this.cutRequestMargins.elementAt(i);
                fieldCodec4.addField("bl", field);
                fieldCodec4.addField("ol", field2);
                for (int j = 0; j < list.size(); ++j) {
                    final String str2 = list.elementAt(j);
                    fieldCodec4.addField(str2 + "_buy", list2.elementAt(j));
                    fieldCodec4.addField(str2 + "_sell", list3.elementAt(j));
                }
                this.session.sendRequest(fieldCodec4.serialize());
            }
        }
        this.cutRequestAccounts.clear();
        this.cutRequestBalances.clear();
        this.cutRequestMargins.clear();
        list.clear();
        list2.clear();
        list3.clear();
    }
    
    /**
     * Sends each queued alert that is not empty and then clears the queue, so each alert goes out
     * once.
     */
    private void sendAlertRequests() {
        for (int i = 0; i < this.alertRequests.size(); ++i) {
            final String data = (String) this.alertRequests.elementAt(i);
            if (data != null && data.length() > 0) {
                this.session.sendRequest(data);
            }
        }
        this.alertRequests.clear();
    }
}
