/*
 * Mutable data holder for one contract, with all fields public and written directly by callers.
 * The first group holds quote and trading parameters for the contract, and the second holds the
 * totals of a position-summary row. The constructor sets only symbol and displayName; every other
 * field starts at its declared default. clone builds a separate object that holds the same values.
 */
package com.briveren.fxtrader.common.util;

public class ContractData
{
    public String symbol = null;
    public String displayName = null;

    /**
     * Prices start at 0.0, so a value that has not been filled in cannot be told apart from a real
     * zero price.
     */
    public double bidPrice = 0.0D;
    public double askPrice = 0.0D;
    public double highPrice = 0.0D;
    public double lowPrice = 0.0D;
    public double spread = 0.0D;

    public double pipValue = 0.0D;
    public double margin = 0.0D;
    public double minSize = 0.0D;
    public double maxSize = 0.0D;
    public double limit = 0.0D;

    public int decimalPlaces = 0;
    public double offset = 0.0D;
    /**
     * exchangeRate starts at 1.0, unlike the other numeric fields, so a rate that is never set
     * scales any amount it multiplies by one.
     */
    public double exchangeRate = 1.0D;
    public double swapBuy = 0.0D;
    public double swapSell = 0.0D;

    public String category = null;
    /**
     * precision starts at -1 rather than 0, so an unset precision can be told apart from zero
     * decimal places.
     */
    public int precision = -1;

    // One row of the position summary: a contract and side, its lots and values summed over the
    // positions, and the row key (contract and side, or contract with ^2/^3 for total rows).
    public String key = null;
    public String contract = null;
    public String side = null;
    public int decimals = 0;
    public double lotSize = 0.0D;
    public double revalueRate = 0.0D;
    public double buyRevalueRate = 0.0D;
    public double sellRevalueRate = 0.0D;
    public double quantity = 0.0D;
    public double buyQuantity = 0.0D;
    public double sellQuantity = 0.0D;
    public double buyValue = 0.0D;
    public double sellValue = 0.0D;
    public double netValue = 0.0D;
    public double profitLoss = 0.0D;
    public double interest = 0.0D;

    /**
     * Only the two identifying fields are taken here; a caller fills the quote or summary values
     * by direct assignment after construction.
     */
    public ContractData(String symbol, String displayName)
    {
        this.symbol = symbol;
        this.displayName = displayName;
    }

    /**
     * Builds the copy through the constructor and then copies each of the remaining fields in
     * turn, without calling Object.clone. Every field is a primitive or a String, so changing the
     * copy afterwards never affects the original. A field added to the class must also be added
     * here, or the copy will hold its default value.
     */
    @Override
    public Object clone()
    {
        ContractData o = new ContractData(symbol, displayName);
        o.bidPrice = bidPrice;
        o.askPrice = askPrice;
        o.highPrice = highPrice;
        o.lowPrice = lowPrice;
        o.spread = spread;

        o.pipValue = pipValue;
        o.margin = margin;
        o.minSize = minSize;
        o.maxSize = maxSize;
        o.limit = limit;
        o.decimalPlaces = decimalPlaces;
        o.offset = offset;
        o.exchangeRate = exchangeRate;
        o.swapBuy = swapBuy;
        o.swapSell = swapSell;
        o.category = category;
        o.precision = precision;

        o.key = key;
        o.contract = contract;
        o.side = side;
        o.decimals = decimals;
        o.lotSize = lotSize;
        o.revalueRate = revalueRate;
        o.buyRevalueRate = buyRevalueRate;
        o.sellRevalueRate = sellRevalueRate;
        o.quantity = quantity;
        o.buyQuantity = buyQuantity;
        o.sellQuantity = sellQuantity;
        o.buyValue = buyValue;
        o.sellValue = sellValue;
        o.netValue = netValue;
        o.profitLoss = profitLoss;
        o.interest = interest;

        return o;
    }
}
