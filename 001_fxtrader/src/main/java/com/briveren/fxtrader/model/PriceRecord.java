package com.briveren.fxtrader.model;

/**
 * Price data of one symbol, tracking changes of bid, ask and their series.
 */
public class PriceRecord {
    private static int defaultIndex  = 0;   // index used when a negative index is given

    public String symbol;
    public int decimals;
    public String description;
    public String exchange;
    public String name;
    public String market;
    public String region;
    public String period;
    public String group;
    public String source;
    public int pipFactor = -1;
    public String currency;
    public String unit;

    // current prices
    private String bid;
    private String ask;
    // previous values
    private String prevBid;
    private String prevAsk;
    private String bidSeries;
    private String askSeries;
    public double bidRate;
    public double askRate;

    public int volume;

    public String high;
    public String low;
    public String open;
    public String close;

    public int bidTrend = 0;       // trend of the bid price
    public int askTrend = 0;       // trend of the ask price

    public int bidLimit = -1;       // bid limit
    public int askLimit = -1;       // ask limit

    public String note = null;
    public String tag  = null;
    public String memo = null;
    public String remark = null;

    public int bidChange = 0;    // 1 when the previous value was higher, 2 when lower, 0 for no change
    public int askChange = 0;
    public int bidSeriesChange = 0;
    public int askSeriesChange = 0;

    public int bidStep = 0;
    public int bidLevel = 1;
    public int askStep = 0;

    public int bidRank  = -1;
    public int askRank  = -1;

    public String bidStatus = null;
    public String askStatus = null;

    public int sequence = -1;
    public boolean highlighted = false;    // whether this entry is highlighted

    public String bidTime = null;
    public String askTime = null;
    private int bidHoldCount = 0;
    private int askHoldCount = 0;
    private static int bidHoldTicks = 0;
    private static int askHoldTicks = 0;

    public int bidTick = -1;
    public int askTick = -1;

    public String bidLabel = null;  // label for the bid price, null by default
    public String askLabel = null;  // label for the ask price, null by default

    // offsets added to bid and ask values for series index 1 to 10
    public String[] bidHistory = new String[10];
    public String[] askHistory = new String[10];


    // Constructors
    public PriceRecord(String symbol, String bid, String ask, String bidOffsets, String askOffsets,
                       String description, int decimals, String exchange, String name, String group, String market, 
                       String period, String source, String region, int volume, String high, String low, String open, 
                       String close, int bidTrend, int askTrend)
    {
        this(symbol, bid, ask, bidOffsets, askOffsets, description, decimals, exchange, name, group, market, period, source,
             region, volume, high, low, open, close, 0, 0, bidTrend, askTrend, null, null, null, null);
    }

    public PriceRecord(String symbol, String bid, String ask, String bidOffsets, String askOffsets,
                       String description, int decimals, String exchange, String name, String group, String market, 
                       String period, String source, String region, int volume, String high, String low, String open,
                       String close, double bidRate, double askRate, int bidTrend, int askTrend,
                       String note, String tag, String memo, String remark)
    {
        this.symbol = symbol;
        this.bid = bid;
        this.ask = ask;
        this.prevBid = bid;
        this.prevAsk = ask;
        this.bidSeries = bidOffsets;
        this.askSeries = askOffsets;
        this.description = description;
        this.decimals = decimals;
        this.exchange = exchange;
        this.name = name;
        this.group = group;
        this.market = market;
        this.period = period;
        this.source = source;
        this.region = region;
        this.volume = volume;
        this.high = high;
        this.low = low;
        this.open = open;
        this.close = close;
        this.bidRate = bidRate;
        this.askRate = askRate;
        this.bidTrend = bidTrend;
        this.askTrend = askTrend;
        this.note = note;
        this.tag = tag;
        this.memo = memo;
        this.remark = remark;
    }

    public static void setBidHoldTicks(int ticks)
    {
        bidHoldTicks = ticks;
    }

    public static void setAskHoldTicks(int ticks)
    {
        askHoldTicks = ticks;
    }


    /**
     * Clone method
     * @return  Clone of the object
     */
    public Object clone() {
        PriceRecord copy = new PriceRecord(symbol, bid, ask, bidSeries, askSeries, description, decimals,
                                           exchange, name, group, market, period, source, region, volume,
                                           high, low, open, close, bidRate, askRate, bidTrend, askTrend,
                                           note, tag, memo, remark);
        copy.prevBid = prevBid;
        copy.prevAsk = prevAsk;

        copy.bidLimit = bidLimit;
        copy.askLimit = askLimit;

        copy.bidChange = bidChange;
        copy.askChange = askChange;

        copy.bidSeriesChange = bidSeriesChange;
        copy.askSeriesChange = askSeriesChange;

        copy.bidStep = bidStep;
        copy.bidLevel = bidLevel;
        copy.askStep = askStep;

        copy.bidRank  = bidRank;
        copy.askRank  = askRank;

        copy.bidStatus = bidStatus;
        copy.askStatus = askStatus;

        copy.sequence = sequence;
        copy.highlighted = highlighted;

        copy.bidTime = bidTime;
        copy.askTime = askTime;

        copy.bidTick = bidTick;
        copy.askTick = askTick;

        copy.bidLabel = bidLabel;
        copy.askLabel = askLabel;

        copy.currency = currency;
        copy.unit = unit;
        copy.pipFactor = pipFactor;

        for (int i=0; i<10; i++) {
            copy.bidHistory[i] = bidHistory[i];
            copy.askHistory[i] = askHistory[i];
        }

        return copy;
    }


    /**
    * Compare two prices
    * @param number1 first price, "," delimiters are ignored
    * @param number2 second price, "," delimiters are ignored
    * @return 1 if number1 is greater, 2 if it is smaller, 0 if equal or not comparable
    */
    private int compareNumeric(String number1, String number2)
    {
        double d1, d2;
        int returnValue = 0;        //equal

        if (number1 != null && number1.length() > 0 && number2 != null && number2.length() > 0)
        {
            number1 = number1.replaceAll(",", "");
            number2 = number2.replaceAll(",", "");
            try
            {
                d1 = Double.parseDouble(number1);
                d2 = Double.parseDouble(number2);
                if (d1 > d2)
                    returnValue = 1;        //greater
                else if (d1 < d2)
                    returnValue = 2;        //smaller
            }
            catch (NumberFormatException nfe)
            {
                returnValue = 0;
            }
        }
        return returnValue;
    }


    /**
     * Set the bid price
     * @param newBid the new bid value
     */
    public void setBid(String newBid)
    {
        int compareResult = 0;
        if (newBid != null)
        {
            compareResult = compareNumeric(this.bid, newBid);

            if (compareResult != 0 && bidHoldTicks > 0)
            {
                bidChange = compareResult;
                bidHoldCount = bidHoldTicks;
            }
            else if (compareResult != 0)
                bidChange = compareResult;
            bid = newBid;
        }

        if (compareResult == 0)
        {
            if (bidHoldCount > 0)
                bidHoldCount--;
            else
                bidChange = 0;
        }
    }


    /**
     * Set the ask price
     * @param newAsk the new ask value
     */
    public void setAsk(String newAsk)
    {
        int compareResult = 0;
        if (newAsk != null)
        {
            compareResult = compareNumeric(this.ask, newAsk);

            if (compareResult != 0 && askHoldTicks > 0)
            {
                askChange = compareResult;
                askHoldCount = askHoldTicks;
            }
            else if (compareResult != 0)
                askChange = compareResult;
            ask = newAsk;
        }

        if (compareResult == 0)
        {
            if (askHoldCount > 0)
                askHoldCount--;
            else
                askChange = 0;
        }
    }


    /**
     * Format bid price with decimals
     * @param index the series data index
     * @return formatted string
     */
    public String formatBid(int index)
    {
        return Formatter.format(getBidValue(index), decimals, decimals);
    }

    /**
     * Format ask price with decimals
     * @param index the series data index
     * @return formatted string
     */
    public String formatAsk(int index)
    {
        return Formatter.format(getAskValue(index), decimals, decimals);
    }

    /**
     * Return the bid value at index
     * @param index if it is negative, the default index will be used
     * @return the double value
     */
    public double getBidValue(int index)
    {
        return valueAt(bid, index, true);
    }


    /**
     * Return the ask value at index
     * @param index if it is negative, the default index will be used
     * @return the double value
     */
    public double getAskValue(int index)
    {
        return valueAt(ask, index, false);
    }


    /**
     * Set whether the record is highlighted
     * @param value true for highlighted
     */
    public void setHighlighted(boolean value)
    {
        highlighted = value;
    }


    /**
     * Set bid series string
     * @param newSeries New bid series string
     */
    public void setBidSeries(String newSeries)
    {
        if (newSeries != null)
        {
            bidSeriesChange = compareNumeric(bidSeries, newSeries);
            bidSeries = newSeries;
        }
        else
        {
            bidSeriesChange = 0;
        }
    }


    /**
     * Get Bid series string
     * @param index the series data index
     * @return formatted bid string at index
     */
    public String getBidSeriesText(int index)
    {
        return formatBidSeries(index);
    }

    /**
     * Set ask series string
     * @param newSeries New ask series 
     */
    public void setAskSeries(String newSeries)
    {
        if (newSeries != null)
        {
            askSeriesChange = compareNumeric(askSeries, newSeries);
            askSeries = newSeries;
        }
        else
        {
            askSeriesChange = 0;
        }
    }


    /**
     * Get Ask series string
     * @param index  the series data index
     * @return formatted ask string at index
     */
    public String getAskSeriesText(int index)
    {
        return formatAskSeries(index);
    }


    /**
     * Format bid series with decimals
     * @param index the series data index
     * @return formatted string
     */
    public String formatBidSeries(int index)
    {
        return Formatter.format(valueAt(bidSeries, index, true), decimals, decimals);
    }

    /**
     * Format ask series with decimals
     * @param index the series data index
     * @return formatted string
     */
    public String formatAskSeries(int index)
    {
        return Formatter.format(valueAt(askSeries, index, false), decimals, decimals);
    }


    /**
     * Computes the default bid and ask values; the returned summary is always "0".
     */
    public String summarize()
    {
        int checkSpread = 0;
        String spread = null;

        getBidValue(-1);
        getAskValue(-1);

        if (spread != null ) 
            return spread;
        else
            return String.valueOf(checkSpread);
    }

    /**
     * Set the previous bid value before updating
     * @param value the value in string
     */
    public void setPrevBid(String value)
    {
        prevBid = value;
    }


    /**
     * Set the previous ask value before updating
     * @param value the value in string
     */
    public void setPrevAsk(String value)
    {
        prevAsk = value;
    }


    /**
     * Get the previous bid value 
     * @return the bid value in string
     */
    public String getPrevBid()
    {
        return prevBid;
    }


    /**
     * Get the previous ask value
     * @return the ask value in string
     */
    public String getPrevAsk()
    {
        return prevAsk;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Local usage

    private double valueAt(String offsets, int at, boolean isBid)
    {
        String flag = null;
        String str = null;
        double dRefer = 0;
        String baseStr = offsets;
        int index = 0;

        if (at < 0)
            index = defaultIndex;
        else
            index = at;

        if (index > 0 && index <= 10 && bidHistory != null && askHistory != null)
        {
            if (isBid)
            {
                if (bidHistory[index - 1] != null)
                    flag = bidHistory[index - 1];
            }
            else
            {
                if (askHistory[index - 1] != null)
                    flag = askHistory[index - 1];
            }

            if (flag != null)
            {
                str = flag;
            } 


            if (str == null)
                dRefer = 0;
            else {
                dRefer = Formatter.parseDouble(str, 0);
            }
        }
        return Formatter.parseDouble(baseStr, 0) + dRefer;

    }

}
