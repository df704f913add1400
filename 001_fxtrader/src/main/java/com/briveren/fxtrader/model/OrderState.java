/*
 * Holds one order's attributes as public mutable fields that callers read and write directly, with
 * no validation or accessors. Both constructors set only kind, and every other field starts from
 * its initializer. clone builds a new instance through the kind constructor and then copies each
 * field across, so String fields end up referring to the same instances in the original and the
 * copy.
 */
package com.briveren.fxtrader.model;

/**
 * Mutable order record with public fields and a field-for-field copy.
 */
public class OrderState
{
    public int kind = 0;
    public String symbol = null;
    public String currency = null;
    public String account = null;
    public String bank = null;
    public String status = null;
    public String comment = null;
    public double price = 0.0;
    public double stopPrice = 0.0;
    public String timeInForce = null;
    public double lotSize = 0.0;
    public double limitPrice = 0.0;
    public double takeProfit = 0.0;
    public double stopLoss = 0.0;
    public double commission = 0.0;
    public double swap = 0.0;
    public int leverage = 0;
    public double margin = 0.0;
    /**
     * rate starts at 1.0 rather than zero, unlike the other numeric fields.
     */
    public double rate = 1.0;
    public String openTime = null;
    public String closeTime = null;
    /**
     * version starts as "1.0000" rather than null, so a fresh state always carries it.
     */
    public String version = "1.0000";
    public String label = null;
    public String note = null;
    public String tag = null;
    public String source = null;
    /**
     * ticketNo and slot default to -1 rather than 0.
     */
    public int ticketNo = -1;
    public String key = null;
    public int slot = -1;
    public double profit = 0.0;
    public double balance = 0.0;
    public double equity = 0.0;
    public String title = null;
    public double volume = 0.0;
    public double spread = 0.0;

    /**
     * Delegates so that a state made without arguments has kind 0.
     */
    public OrderState()
    {
        this(0);
    }

    public OrderState(int kind)
    {
        this.kind = kind;
    }

    /** Returns a field-for-field copy of this state. */
    public Object clone()
    {
        // The constructor already sets kind. Every other field needs its own assignment below, so
        // a field added to the class keeps only its initializer in copies until a line is added
        // here.
        OrderState copy = new OrderState(kind);
        copy.kind = kind;
        copy.symbol = symbol;
        copy.currency = currency;
        copy.account = account;
        copy.bank = bank;
        copy.status = status;
        copy.comment = comment;
        copy.price = price;
        copy.stopPrice = stopPrice;
        copy.timeInForce = timeInForce;
        copy.lotSize = lotSize;
        copy.limitPrice = limitPrice;
        copy.takeProfit = takeProfit;
        copy.stopLoss = stopLoss;
        copy.commission = commission;
        copy.swap = swap;
        copy.leverage = leverage;
        copy.margin = margin;
        copy.rate = rate;
        copy.openTime = openTime;
        copy.closeTime = closeTime;
        copy.version = version;
        copy.key = key;
        copy.label = label;
        copy.note = note;
        copy.tag = tag;
        copy.source = source;
        copy.slot = slot;
        copy.ticketNo = ticketNo;
        copy.profit = profit;
        copy.balance = balance;
        copy.equity = equity;
        copy.title = title;
        copy.volume = volume;
        copy.spread = spread;
        return copy;
    }
}
