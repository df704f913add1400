/*
 * Keeps the latest quote for each contract in an insertion-ordered map and applies incremental
 * contract messages to it. updateContracts walks the numbered items of a subtype-1 message. It
 * removes items marked for deletion, overwrites only the fields present on a known contract, and
 * creates an unknown contract only when every required field is present. In modes 2 and 3 the bid
 * and ask strings are shifted by a per-contract offset and a global offset before they are stored.
 * After each subtype-1 message every registered MapListener receives the contracts map. Access to
 * the map is locked on the map itself, and access to the listeners on their Vector.
 */
package com.briveren.fxtrader.common.util;

import com.briveren.fxtrader.common.message.KeyValueMessage;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.StringTokenizer;
import java.util.Vector;

public class PriceIndicator
{

    /**
     * Quotes keyed by contract name.
     */
    protected LinkedHashMap contracts = new LinkedHashMap();
    /**
     * Maps a contract name to a two-element double array: index 0 is the bid offset and index 1
     * the ask offset, both counted in units of the contract's last decimal place. Entries are
     * written only by setContractOffset and emptied by clearOffsets.
     */
    protected LinkedHashMap contractOffsets = new LinkedHashMap();
    protected LinkedHashMap cache = new LinkedHashMap();

    /**
     * Registered MapListener objects, locked on the Vector itself; notifyListeners works on a
     * clone so the lock is not held while listeners run.
     */
    private Vector listeners = new Vector(20);
    private boolean quoteMode2 = false;
    /**
     * Offsets are applied in updateContracts only when mode is 2 or 3; any other value stores
     * prices as received.
     */
    private int mode = 0;
    /**
     * Set to true when an existing contract's trade value drops from positive to 0, or when a new
     * contract is created whose askDigits is not positive; this class never sets it back to false.
     */
    private boolean tradeClosed = false;
    /**
     * Set to true when a contract's tick count goes from 0 to a positive value, or when a new
     * contract arrives with a positive tick count; this class never clears it.
     */
    private boolean supplyOpened = false;
    /**
     * Global offsets added to every contract's bid and ask in modes 2 and 3, scaled by 10 to the
     * power of minus the contract's rank.
     */
    private double bidOffset = 0;
    private double askOffset = 0;
    /**
     * While enabled, a contract whose name is not in filterNames has any positive view value
     * forced to 0 as it is read.
     */
    private boolean filterEnabled = false;
    private LinkedHashSet filterNames = new LinkedHashSet();

    /**
     * Updates the contracts with the items of a contract message and notifies the listeners.
     *
     * @param message the contract update message
     */
    public void updateContracts(KeyValueMessage message)
    {
        int noitem = 0, i;
        // A missing or unparsable item count gives 0, so for subtype 1 the loop does not run but
        // listeners are still notified.
        noitem = NumberUtil.parseInt(message.getField("noitem"), 0);
        // only subtype 1 carries contract items
        if (message.getMsgSubtype() == 1)
        {

            // These locals are reused for every item. Their names do not tell which message key
            // they read or which Quote field they feed; the assignments below decide that. For
            // example, margin is read from "name" and stored in q.source, and time is read from
            // "bsd" and stored in q.time.
            String contractName = null, bid = null, ask = null, high = null, low = null, open = null,
                    date = null, time = null, displayName = null, note = null, tradeTime = null,
                    decimalPlacesString = null,
                    tradeHour = null,
                    bidTime = null,
                    askTime = null,
                    tradeDate = null,
                    tradeDay = null,
                    tradeMonth = null,
                    tradeRange = null,
                    tradeYear = null,
                    bidSource = null,
                    askSource = null,
                    margin = null,
                    bidNote = null,
                    askNote = null,
                    bidTag = null,
                    askTag = null,
                    bidStamp = null, askStamp = null,
                    volumeString = null,
                    comment = null,
                    tag = null,
                    mrate = null;


            // -1 marks a missing or unparsable price; only values above 0 count as real prices in
            // the code below.
            double bidChange = -1, askChange = -1;
            int lotSize = 1, lotSizeR = 0, bidRank = -1, askRank = -1;
            boolean changed = false;
            // Most ints use -1 to mean absent. tsMax and tsMin use -2 instead, so that an explicit
            // -1 from the message can still be stored.
            int rank = -1, iDecimalPlaces = 0, tickCount = -1, view = -1, trade = -1, tsMax = -1, tsMin = -1;
            int askSide = -1, bidSide = -1;
            for (i = 1; i <= noitem; i++)
            {
                // Keys are a field name followed by the 1-based item index, so item 2 reads
                // "mkt2", "bid2", "ask2" and so on.
                contractName = message.getField("mkt" + i);
                String isField = message.getField("_is" + i);
                // An item whose "_is" field equals "3" is only removed; none of its other fields
                // are read.
                if (isField != null && isField.equals("3"))
                {
                    //delete the contract
                    synchronized (contracts)
                    {
                        contracts.remove(contractName);
                    }

                }
                else
                {
                    decimalPlacesString = message.getField("dp" + i);
                    bid = message.getField("bid" + i);
                    ask = message.getField("ask" + i);
                    high = message.getField("hi" + i);
                    low = message.getField("low" + i);
                    open = message.getField("ti" + i);
                    date = message.getField("dq" + i);
                    time = message.getField("bsd" + i);
                    displayName = message.getField("bdq" + i);
                    note = message.getField("bbid" + i);
                    tradeTime = message.getField("bask" + i);
                    tradeHour = message.getField("cdq" + i);
                    tradeDate = message.getField("crate" + i);
                    tradeDay = message.getField("ratevari" + i);
                    tradeYear = message.getField("sta" + i);
                    tradeMonth = message.getField("cat" + i);
                    margin = message.getField("name" + i);
                    tradeRange = message.getField("cs" + i);
                    volumeString = message.getField("op" + i);
                    comment = message.getField("bc" + i);
                    tag = message.getField("cc" + i);
                    bidTime = message.getField("bint" + i);
                    askTime = message.getField("aint" + i);
                    view = NumberUtil.parseInt(message.getField("view" + i), -1);
                    trade = NumberUtil.parseInt(message.getField("trade" + i), -1);

                    tsMax = NumberUtil.parseInt(message.getField("tsmax" + i), -2);
                    tsMin = NumberUtil.parseInt(message.getField("tsmin" + i), -2);

                    bidNote = message.getField("ename" + i);
                    askNote = message.getField("tcname" + i);

                    bidTag = message.getField("scname" + i);
                    askTag = message.getField("japname" + i);

                    mrate = message.getField("mrate" + i);

                    bidStamp = message.getField("ipl" + i);
                    askStamp = message.getField("lsi" + i);

                    bidChange = NumberUtil.parseDouble(bid, -1d);
                    askChange = NumberUtil.parseDouble(ask, -1d);

                    bidSource = message.getField("eb" + i);
                    askSource = message.getField("ea" + i);

                    NumberUtil.parseDouble(mrate, -1d);


                    tickCount = NumberUtil.parseInt(message.getField("sup" + i), -1);
                    // Only a positive view is forced to 0. A view of 0, or an absent view (-1),
                    // passes through unchanged, so an absent value still leaves the stored
                    // bidDigits alone.
                    if (filterEnabled && view > 0 && !filterNames.contains(contractName))
                    {
                        view = 0;
                    }

                    // the last digit holds the lot size, the rest the second lot value
                    int ma = NumberUtil.parseInt(message.getField("ma" + i), -1);
                    // Example: ma 37 gives lotSize 7 and lotSizeR 3, and ma 5 gives 5 and 0. If ma
                    // is missing, both become -1 and the quote keeps its current values.
                    if (ma >= 0)
                    {
                        lotSize = ma % 10;
                        lotSizeR = ma / 10;
                    }
                    else
                    {
                        lotSize = -1;
                        lotSizeR = -1;
                    }

                    bidRank = NumberUtil.parseInt(message.getField("hs" + i), -1);
                    askRank = NumberUtil.parseInt(message.getField("ls" + i), -1);

                    // changed is true only when tu equals 1. A missing tu gives false, which then
                    // clears the flag on an existing quote that had it set.
                    changed = NumberUtil.parseInt(message.getField("tu" + i), 0) == 1;

                    String adp = message.getField("adp" + i);

                    // An item with a null or empty name is skipped without an error message.
                    if (contractName != null && contractName.length() > 0)
                    {
                        synchronized (contracts)
                        {
                            // The lookup and every field write happen under the contracts lock, so
                            // readers that take the same lock see an item either fully applied or
                            // not at all.
                            Quote q = (Quote) contracts.get(contractName);
                            if (q != null)
                            {
                                // The map key and the quote's own symbol must match. On a
                                // mismatch, continue leaves the synchronized block and moves to
                                // the next item without changing anything.
                                if (!q.symbol.equals(contractName))
                                {
                                    System.out.println("Contract not consistent!");
                                    continue;
                                }

                                // Decimals are taken from this item before the offsets are
                                // computed, so the new decimal places apply to this item's
                                // scaling.
                                if (decimalPlacesString != null)
                                {
                                    q.decimals = NumberUtil.parseInt(decimalPlacesString, 0);
                                }

                                iDecimalPlaces = q.decimals;
                                // A missing adp keeps the quote's previous rank, which may be -1.
                                if (adp != null) q.rank = NumberUtil.parseInt(adp, -1);

                                rank = q.rank;
                                // Worked example: decimals 4, rank -1, contract offsets {2, -1},
                                // global bid offset 3. A bid of 1.2345 becomes 1.2345 + 0.0002 +
                                // 0.0003 = 1.2350 and is formatted as "1.2350", and an ask of
                                // 1.2350 becomes "1.2349". A price that is not positive is stored
                                // as received. q.bidChange and q.askChange keep the unadjusted
                                // parsed values.
                                if (mode == 2 || mode == 3)
                                {
                                    double bidTemp = bidChange;
                                    double askTemp = askChange;
                                    // per-contract offsets are counted in units of the last decimal place
                                    if (contractOffsets.size() > 0)
                                    {
                                        double[] offsets = (double[]) contractOffsets.get(contractName);
                                        if (offsets != null)
                                        {
                                            if (bidChange > 0)
                                                bidTemp += offsets[0] * Math.pow(10, -iDecimalPlaces);
                                            if (askChange > 0)
                                                askTemp += offsets[1] * Math.pow(10, -iDecimalPlaces);
                                        }
                                    }
                                    // global offsets are counted in units of the rank, or of the decimal places without one
                                    int iScaleRank = rank;
                                    if (iScaleRank < 0) iScaleRank = iDecimalPlaces;
                                    if (bidChange > 0)
                                        bidTemp += bidOffset * Math.pow(10, -iScaleRank);
                                    if (askChange > 0)
                                        askTemp += askOffset * Math.pow(10, -iScaleRank);
                                    if (bidChange > 0)
                                        bid = NumberUtil.format(bidTemp, iDecimalPlaces, iDecimalPlaces);
                                    if (askChange > 0)
                                        ask = NumberUtil.format(askTemp, iDecimalPlaces, iDecimalPlaces);
                                }
                                // These four setters receive the value even when it is null; every
                                // field after them is written only when present.
                                q.setBid(bid);
                                q.setAsk(ask);
                                q.setHigh(high);
                                q.setLow(low);
                                if (open != null)
                                    q.open = open;
                                if (decimalPlacesString != null)
                                    q.decimals = NumberUtil.parseInt(decimalPlacesString, 0);

                                if (date != null)
                                    q.date = date;
                                if (time != null) q.time = time;
                                if (displayName != null)
                                    q.name = displayName;
                                if (note != null)
                                    q.type = note;
                                if (tradeTime != null)
                                    q.market = tradeTime;
                                if (tradeHour != null)
                                    q.session = tradeHour;
                                if (tradeDate != null)
                                    q.currency = tradeDate;
                                if (tradeDay != null)
                                    q.exchange = tradeDay;
                                if (tradeYear != null)
                                    q.note = tradeYear;
                                if (tradeMonth != null)
                                    q.status = tradeMonth;
                                if (margin != null)
                                    q.source = margin;
                                if (tradeRange != null)
                                    q.code = tradeRange;

                                if (volumeString != null)
                                    q.volume = NumberUtil.parseInt(volumeString, 0);

                                if (comment != null)
                                    q.comment = comment;
                                if (tag != null)
                                    q.tag = tag;
                                if (bidTime != null || askTime != null)
                                {
                                    if (bidTime != null)
                                        q.label = bidTime;
                                    if (askTime != null)
                                        q.extra = askTime;
                                }
                                // The test is >= 0, so a view that the filter forced to 0 is
                                // stored as well.
                                if (view >= 0)
                                    q.bidDigits = view;
                                // The outer test excludes negative values, so trade <= 0 here
                                // means exactly 0; tradeClosed is set only on a change from
                                // positive to 0.
                                if (trade >= 0)
                                {
                                    if (q.askDigits > 0 && trade <= 0)
                                        tradeClosed = true;
                                    q.askDigits = trade;
                                }
                                // An explicit -1 is stored here, while the absent marker -2 leaves
                                // the field unchanged.
                                if (tsMax >= -1)
                                    q.bidIndex = tsMax;
                                if (tsMin >= -1)
                                    q.askIndex = tsMin;
                                if (bidChange > 0)
                                    q.bidChange = bidChange;
                                if (askChange > 0)
                                    q.askChange = askChange;
                                if (bidNote != null)
                                    q.bidNote = bidNote;
                                if (askNote != null)
                                    q.askNote = askNote;
                                if (bidTag != null)
                                    q.bidTag = bidTag;
                                if (askTag != null)
                                    q.askTag = askTag;
                                // A missing tick count (-1) leaves the stored count unchanged; a
                                // change from 0 to a positive count sets supplyOpened.
                                if (tickCount >= 0)
                                {
                                    if (q.tickCount == 0 && tickCount > 0)
                                        supplyOpened = true;
                                    q.tickCount = tickCount;
                                }
                                if (lotSize >= 0)
                                    q.lotSize = lotSize;
                                if (lotSizeR >= 0)
                                    q.boldState = lotSizeR;
                                if (bidRank >= 0)
                                    q.bidRank = bidRank;
                                if (askRank >= 0)
                                    q.askRank = askRank;
                                if (bidStamp != null)
                                    q.bidStamp = bidStamp;
                                if (askStamp != null)
                                    q.askStamp = askStamp;
                                // setChanged is called only when the flag actually differs from
                                // the stored one.
                                if (changed != q.changed)
                                    q.setChanged(changed);
                                if (bidSide >= 0)
                                    q.bidSide = bidSide;
                                if (askSide >= 0)
                                    q.askSide = askSide;
                                if (bidSource != null)
                                    q.bidSource = bidSource;
                                if (askSource != null)
                                    q.askSource = askSource;
                            }
                            else
                            {
                                // a new contract needs prices and all its required fields
                                if (bidChange <= 0 || askChange <= 0 ||
                                        ask == null || bid == null || high == null || low == null || open == null ||
                                        time == null || decimalPlacesString == null || tradeYear == null ||
                                        date == null || displayName == null || note == null || tradeTime == null ||
                                        tradeHour == null || tradeDate == null || tradeDay == null || margin == null ||
                                        tradeRange == null || volumeString == null)
                                {
                                    System.out.println("one of the fields of contract " + contractName + " is null!");
                                    continue;
                                }

                                // A new contract takes its decimals and rank from this item alone,
                                // and rank is -1 when adp is missing.
                                iDecimalPlaces = NumberUtil.parseInt(decimalPlacesString, 0);
                                rank = (adp != null) ? NumberUtil.parseInt(adp, -1) : -1;

                                // Same offset calculation as for an existing contract; a change to
                                // one branch must be made in the other too.
                                if (mode == 2 || mode == 3)
                                {
                                    double bidTemp = bidChange;
                                    double askTemp = askChange;
                                    if (contractOffsets.size() > 0)
                                    {
                                        double[] offsets = (double[]) contractOffsets.get(contractName);
                                        if (offsets != null)
                                        {
                                            if (bidChange > 0)
                                                bidTemp += offsets[0] * Math.pow(10, -iDecimalPlaces);
                                            if (askChange > 0)
                                                askTemp += offsets[1] * Math.pow(10, -iDecimalPlaces);
                                        }
                                    }
                                    int iScaleRank = rank;
                                    if (iScaleRank < 0) iScaleRank = iDecimalPlaces;
                                    if (bidChange > 0)
                                        bidTemp += bidOffset * Math.pow(10, -iScaleRank);
                                    if (askChange > 0)
                                        askTemp += askOffset * Math.pow(10, -iScaleRank);
                                    if (bidChange > 0)
                                        bid = NumberUtil.format(bidTemp, iDecimalPlaces, iDecimalPlaces);
                                    if (askChange > 0)
                                        ask = NumberUtil.format(askTemp, iDecimalPlaces, iDecimalPlaces);
                                }

                                // Missing values for these two fields default to "0.0" before they
                                // are passed to the Quote constructor.
                                if (bidTime == null)
                                    bidTime = "0.0";
                                if (askTime == null)
                                    askTime = "0.0";

                                // For a new quote an absent view or trade becomes 0; a view the
                                // filter forced to 0 is already 0.
                                if (view == -1)
                                    view = 0;
                                if (trade == -1)
                                    trade = 0;

                                int iDP = NumberUtil.parseInt(decimalPlacesString, 0);
                                int sv = NumberUtil.parseInt(volumeString, 0);

                                // The constructor arguments are positional, and the locals do not
                                // match the parameters by name; check the Quote constructor before
                                // reordering them.
                                Quote newQuote = new Quote(contractName, bid, ask, high, low, open, sv, tradeHour, margin, tradeTime, tradeDate,
                                        tradeDay, bidTime, tradeRange, tag, date, time, note, tradeMonth, iDP, displayName,
                                        askTime, null, null, view, trade
                                );
                                newQuote.comment = comment;
                                // The "sta" value goes into note after construction, the same
                                // field the update branch writes it to.
                                newQuote.note = tradeYear;

                                newQuote.bidChange = bidChange;
                                newQuote.askChange = askChange;

                                // Unlike the update branch, these are assigned unconditionally, so
                                // an absent value is stored as -2.
                                newQuote.bidIndex = tsMax;
                                newQuote.askIndex = tsMin;
                                newQuote.bidNote = bidNote;
                                newQuote.askNote = askNote;

                                newQuote.bidTag = bidTag;
                                newQuote.askTag = askTag;
                                newQuote.bidStamp = bidStamp;
                                newQuote.askStamp = askStamp;

                                if (tickCount >= 0)
                                {
                                    if (tickCount > 0)
                                        supplyOpened = true;
                                    newQuote.tickCount = tickCount;
                                }
                                if (lotSize >= 0)
                                    newQuote.lotSize = lotSize;
                                if (lotSizeR >= 0)
                                    newQuote.boldState = lotSizeR;

                                // A new quote whose askDigits is not positive sets tradeClosed.
                                if (newQuote.askDigits <= 0)
                                    tradeClosed = true;

                                if (bidRank >= 0)
                                    newQuote.bidRank = bidRank;
                                if (askRank >= 0)
                                    newQuote.askRank = askRank;

                                newQuote.rank = rank;

                                if (bidSide >= 0) newQuote.bidSide = bidSide;
                                if (askSide >= 0) newQuote.askSide = askSide;
                                if (bidSource != null) newQuote.bidSource = bidSource;
                                if (askSource != null) newQuote.askSource = askSource;

                                // The quote is added only after every field is set; a new name
                                // goes to the end of the insertion order.
                                contracts.put(contractName, newQuote);
                            }
                        }
                    }
                }
            }
            // Runs after the loop, outside the contracts lock, and passes the map itself rather
            // than a copy.
            notifyListeners(contracts);
        }
    }

    /**
     * Vector accepts duplicates, so a listener added twice is notified twice.
     */
    public void addListener(MapListener mhl)
    {
        synchronized (listeners)
        {
            listeners.addElement(mhl);
        }
    }

    /**
     * The listener Vector is cloned under its lock, and onMap is called on the clone after the
     * lock is released.
     */
    public void notifyListeners(LinkedHashMap map)
    {
        Vector evts = null;
        synchronized (listeners)
        {
            evts = (Vector) listeners.clone();
        }
        for (Enumeration e = evts.elements(); e.hasMoreElements();)
        {
            MapListener l = (MapListener) e.nextElement();
            l.onMap(map);
        }
    }

    /**
     * @param contract  the contract name
     * @param direction the side considered, "B" means buy, "S" means sell
     * @param ret       the String array of two elements, where ret[0] receives the price of the side,
     *                  ret[1] receives the source of the side.
     */
    public void getSidePrices(String contract, String direction, String[] ret)
    {
        // Invalid arguments return without touching ret. Otherwise both slots are cleared first,
        // so an unknown contract leaves them null.
        if (contract == null || ret == null || ret.length != 2 || direction == null) return;
        ret[0] = null;
        ret[1] = null;
        synchronized (contracts)
        {
        if (contract != null && contracts.size() > 0)
        {
            Quote q = (Quote) contracts.get(contract);
            if (q != null)
            {
                // The bid side is returned for "B" when the quote's time is "1" and for "S" when
                // it is "0"; every other pair gets the ask. For example, "B" with time "0" returns
                // ask and askSource.
                if ((direction.equals("B") && q.time.equals("1")) || (direction.equals("S") && q.time.equals("0")))
                {
                    ret[0] = q.bid;
                    ret[1] = q.bidSource;
                }
                else
                {
                    ret[0] = q.ask;
                    ret[1] = q.askSource;
                }
            }
        }
        }
    }

    /**
     * Returns the quote's code, which updateContracts fills from the "cs" field, or null when the
     * symbol is null or unknown.
     */
    public String getContractCode(String symbol)
    {
        synchronized (contracts)
        {
            if (symbol != null && contracts.size() > 0)
            {
                Quote q = (Quote) contracts.get(symbol);
                if (q != null)
                    return q.code;
            }
            return null;
        }
    }

    /**
     * Returns the same q.time value that getSidePrices compares with "1" and "0".
     */
    public String getDirection(String symbol)
    {
        if (symbol != null && contracts.size() > 0)
        {
            Quote q = (Quote) contracts.get(symbol);
            if (q != null)
                return q.time;
        }
        return null;
    }

    /**
     * Only mode 2 sets quoteMode2; offsets are applied in both mode 2 and mode 3.
     */
    public void setMode(int mode)
    {
        this.mode = mode;
        if (mode == 2)
            quoteMode2 = true;
        else quoteMode2 = false;
    }

    /**
     * Resets the per-contract and global offsets; prices already stored keep whatever adjustment
     * they received.
     */
    public void clearOffsets()
    {
        contractOffsets.clear();
        bidOffset = 0;
        askOffset = 0;
    }

    // bid and ask offsets are kept separately; both zero removes the entry
    public void setContractOffset(String symbol, double bid, double ask)
    {
        // Example: (EURUSD, 2, 0) stores {2, 0}, and a later (EURUSD, 0, 0) removes the entry.
        if (bid == 0 && ask == 0)
        {
            contractOffsets.remove(symbol);
        }
        else
        {
            double[] b = null;
            b = (double[]) contractOffsets.get(symbol);
            // An existing array is overwritten in place rather than replaced.
            if (b != null)
            {//update
                b[0] = bid;
                b[1] = ask;
            }
            else
            {
                contractOffsets.put(symbol, new double[]{bid, ask});
            }
        }
    }

    public void clearCache()
    {
        cache.clear();
    }

    // a full snapshot (status 4) replaces every contract
    public void clearContracts()
    {
        synchronized (contracts)
        {
            contracts.clear();
        }
    }

    /**
     * The new offsets apply from the next updateContracts call, in units of 10 to the power of
     * minus the rank, or minus the decimals when there is no rank.
     */
    public void setGlobalOffset(double bid, double ask)
    {
        bidOffset = bid;
        askOffset = ask;
    }

    /**
     * "ALL", null or an empty string turns filtering off. Any other text is split on '|'; for
     * example "EURUSD|USDJPY" enables the filter with two names. The filter affects only later
     * updates; view values already stored are not reset.
     */
    public void setFilter(String text)
    {
        if (text != null && text.length() > 0)
        {
            if (text.equals("ALL"))
            {
                filterEnabled = false;
                filterNames.clear();
            }
            else
            {
                filterEnabled = true;
                filterNames.clear();
                StringTokenizer st = new StringTokenizer(text, "|");
                String symbol = null;
                while (st.hasMoreElements())
                {
                    symbol = st.nextToken();
                    if (symbol != null && symbol.length() > 0)
                        filterNames.add(symbol);
                    symbol = null;
                }
            }
        }
        else
        {
            filterEnabled = false;
            filterNames.clear();
        }
    }
}
