/*
 * Holds one trade or order record as public fields that callers read and write directly, with kind
 * marking which shape the record has. The int constructor stores its argument in both kind and
 * orderNo, and the no-argument one passes 0. clone makes a new record of the same kind and copies
 * every declared field into it, so the copy can be changed without touching the original; strings
 * are shared, which is harmless because Java strings cannot change.
 */
package com.briveren.fxtrader.common.util;

/**
 * Mutable trade record whose shape is marked by {@link #kind}, with a
 * field-for-field copy.
 */
public class DataRecord
{
    public int kind = 0;
    public int state = 0;
    public String code = null;
    public String description = null;
    public String account = null;
    public String owner = null;
    public double ratio = 0.0;
    public int level = 0;
    public int type = 0;
    public String currency = null;
    public String bank = null;
    public double amount = 0.0;
    public String reference = null;
    /**
     * Starts at -1 rather than 0, as do ticket, index, trailing, liqMethod, ocoRef, liqRate and
     * low.
     */
    public int slot = -1;
    public String title = null;
    public String remark = null;
    public String note = null;
    public int ticket = -1;
    public double price = 0.0;
    public int digits = 0;
    /**
     * The one field that starts above zero; a record that never sets it keeps 4.
     */
    public int precision = 4;
    public double high = 0.0;
    public double low = -1.0;
    public String source = null;
    public int index = -1;
    public double ratio2 = 0.0;
    public String first = null;
    public String second = null;
    public String third = null;

    // Order fields under the names the order windows write and read. orderNo is the kind given to
    // the constructor (the order number).
    public int orderNo = 0;
    public String side = null, buySell = null, contract = null, market = null, dealer = null, comment = null;
    public String group = null, groupCode = null, created = null, createdTime = null, executed = null, executedTime = null;
    public String amendedTime = null, systemTime = null, gtTime = null, goodTillTime = null;
    public String liqRef = null, liqRefText = null, firstLiqRef = null;
    public int decimals = 0, decimalPlaces = 0, gtType = 0, goodTillType = 0, goodTill = 0, slType = 0, stopLoss = 0;
    public int stopLimit = 0, trailing = -1, liqMethod = -1, ocoRef = -1;
    public double rate = 0.0, contractSize = 0.0, liqRate = -1.0, executedAmount = 0.0, alertPrice = 0.0;

    public DataRecord()
    {
        this(0);
    }

    public DataRecord(int kind)
    {
        this.kind = kind;
        // Both fields start equal, e.g. new DataRecord(7) gives kind 7 and orderNo 7, but they can
        // be changed apart afterwards.
        this.orderNo = kind;
    }

    /** Returns a field-for-field copy of this record. */
    public Object clone()
    {
        // The constructor sets orderNo to kind here; the copy at orderNo below overwrites that, so
        // a record whose orderNo was changed after construction keeps its own value in the copy.
        DataRecord copy = new DataRecord(kind);
        copy.state = state;
        copy.code = code;
        copy.description = description;
        copy.account = account;
        copy.owner = owner;
        copy.ratio = ratio;
        copy.level = level;
        copy.type = type;
        copy.currency = currency;
        copy.bank = bank;
        copy.amount = amount;
        copy.reference = reference;
        copy.slot = slot;
        copy.title = title;
        copy.remark = remark;
        copy.note = note;
        copy.ticket = ticket;
        copy.price = price;
        copy.digits = digits;
        copy.precision = precision;
        copy.high = high;
        copy.low = low;
        copy.source = source;
        copy.index = index;
        copy.ratio2 = ratio2;
        copy.first = first;
        copy.second = second;
        copy.third = third;
        copy.orderNo = orderNo;
        copy.side = side; copy.buySell = buySell; copy.contract = contract; copy.market = market; copy.dealer = dealer; copy.comment = comment;
        copy.group = group; copy.groupCode = groupCode; copy.created = created; copy.createdTime = createdTime; copy.executed = executed; copy.executedTime = executedTime;
        copy.amendedTime = amendedTime; copy.systemTime = systemTime; copy.gtTime = gtTime; copy.goodTillTime = goodTillTime;
        copy.liqRef = liqRef; copy.liqRefText = liqRefText; copy.firstLiqRef = firstLiqRef;
        copy.decimals = decimals; copy.decimalPlaces = decimalPlaces; copy.gtType = gtType; copy.goodTillType = goodTillType; copy.goodTill = goodTill; copy.slType = slType; copy.stopLoss = stopLoss;
        copy.stopLimit = stopLimit; copy.trailing = trailing; copy.liqMethod = liqMethod; copy.ocoRef = ocoRef;
        copy.rate = rate; copy.contractSize = contractSize; copy.liqRate = liqRate; copy.executedAmount = executedAmount; copy.alertPrice = alertPrice;
        // A plain new object, not made by super.clone, so no CloneNotSupportedException can arise.
        return copy;
    }
}
