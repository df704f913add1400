/*
 * Carries one quote's prices and statistics as public mutable fields, keyed by the code and label
 * given to the sole constructor. With no no-argument constructor, both must be supplied up front.
 * clone rebuilds the quote from code and label, then copies the remaining fields one by one.
 */
package com.briveren.fxtrader.model;

/**
 * Mutable quote record identified by a code and label, with a
 * field-for-field copy.
 */
public class RateQuote
{
    public String code = null;
    public String label = null;
    public double bid = 0.0;
    public double ask = 0.0;
    public double high = 0.0;
    public double low = 0.0;
    public double open = 0.0;
    public double close = 0.0;
    public double volume = 0.0;
    public double change = 0.0;
    public double pips = 0.0;
    public double margin = 0.0;
    public int count = 0;
    public double amount = 0.0;
    /**
     * rate defaults to 1.0 and slot to -1; the other numbers start at zero.
     */
    public double rate = 1.0;
    public double value = 0.0;
    public double total = 0.0;
    public String comment = null;
    public int slot = -1;

    public RateQuote(String code, String label)
    {
        this.code = code;
        this.label = label;
    }

    /** Returns a field-for-field copy of this quote. */
    public Object clone()
    {
        // code and label travel through the constructor, so only the other fields are listed
        // below. A new field needs its own line here or copies lose it.
        RateQuote copy = new RateQuote(code, label);
        copy.bid = bid;
        copy.ask = ask;
        copy.high = high;
        copy.low = low;
        copy.open = open;
        copy.close = close;
        copy.volume = volume;
        copy.change = change;
        copy.pips = pips;
        copy.margin = margin;
        copy.count = count;
        copy.amount = amount;
        copy.rate = rate;
        copy.value = value;
        copy.total = total;
        copy.comment = comment;
        copy.slot = slot;
        return copy;
    }
}
