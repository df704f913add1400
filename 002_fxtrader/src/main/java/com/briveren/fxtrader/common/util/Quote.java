package com.briveren.fxtrader.common.util;

/**
 * Price quote class.
 */
public class Quote 
{
    /** Instrument symbol. */
    public String symbol = null; 
    /** Instrument bid price. */
    public String bid = null;
    /** Instrument ask price. */
    public String ask = null;
    /** Instrument bid rate. */
    public double bidRate = 0.0;
    /** Instrument ask rate. */
    public double askRate = 0.0;
    /** Open value of quote. */
    public String open = null;
    /** High value of quote. */
    public String high = null;
    /** Low value of quote. */
    public String low = null;
    /** Number of decimal points. */
    public int decimals = 0;
    /** Instrument status. */
    public String status = null;
    /** Instrument label. */
    public String label = null;
    /** Instrument name. */
    public String name = null;
    /** Instrument or list type. */
    public String type = null;
    /** Instrument source. */
    public String source = null;
    /** Instrument currency. */
    public String currency = null;
    /** Instrument exchange. */
    public String exchange = null;
    /** Instrument code. */
    public String code = null;
    /** Instrument market. */
    public String market = null;
    /** Latest date of quote. */
    public String date = null;
    /** Number of bid digits. */
    public int bidDigits = 0;
    /** Number of ask digits. */
    public int askDigits = 0;
    /** index for bids in list. */
    public int bidIndex = -1;
    /** index for asks in list. */
    public int askIndex = -1;
    /** Change in bid-price. */
    public double bidChange = 0.0;
    /** Change in ask-price. */
    public double askChange = 0.0;
    /** Volume of trades. */
    public int volume = 0;
    /** Trading session. */
    public String session = null;
    /** Latest time of quote. */
    public String time = null;
    /** Rank. */
    public int rank = -1;
    /** Secondary code. */
    public String code2 = null;
    /** Third code. */
    public String code3 = null;
    /** Bid note. */
    public String bidNote = null;
    /** Ask note. */
    public String askNote = null;
    /** Bid tag. */
    public String bidTag = null;
    /** Ask tag. */
    public String askTag = null;
    /** Order tag. */
    public String tag = null;
    /** Bid trend: 1-dn, 0-nc, 2-up. */
    public int bidTrend = 0;
    /** Ask trend: 1-dn, 0-nc, 2-up. */
    public int askTrend = 0;
    /** High level: 1-lower, 0-nc, 2-higher. */
    public int bidLevel = 0;
    /** Low level: 1-lower, 0-nc, 2-higher. */
    public int askLevel = 0;
    /** Tick count. */
    public int tickCount = 0;
    /** Size. */
    public int lotSize = 1;
    /** Pending flag. */
    public int pending = 0;
    /** Bid rank. */
    public int bidRank = -1;
    /** Ask rank. */
    public int askRank = -1;
    /** Bid stamp text. */
    public String bidStamp = null;
    /** Ask stamp text. */
    public String askStamp = null;
    /** Sequence number. */
    public int sequence = -1;
    /** Flags modification of quote data. */
    public boolean changed = false;
    /** Bid tooltip text. */
    public String bidText = null;
    /** Ask tooltip text. */
    public String askText = null;
    /** Extra status field. */
    public String extra = null;
    /** Bid side indicator. */
    public int bidSide = -1;
    /** Ask side indicator. */
    public int askSide = -1;
    /** Bid source. */
    public String bidSource = null;
    /** Ask source. */
    public String askSource = null;
    /** Base currency code of the pair. */
    public String comment = null;
    /** Status note of the contract. */
    public String note = null;
    /** Second lot level, the tens of the packed lot field; 1 shows the symbol bold. */
    public int boldState = 0;
    /** Private - used to mantain bid trend. */
    private int bidStale = 0;
    /** Private - used to mantain ask trend. */
    private int askStale = 0;
    /** bid trend holding pattern.  */
    private static int bidHold = 0;
    /** ask trend holding pattern. */
    private static int askHold = 0;

    /**
     * Constructor.
     */
    public Quote( String transId, String bid, String ask, String price, String price2, String open, int quantity, 
                  String session, String source, String market, String currency, String exchange, String label, 
                  String code, String tag, String date, String time, String type, String status, int decimals, 
                  String name, String extra, String code2, String code3, int bidDigits, int askDigits ) {

        this( transId, bid, ask, price, price2, open, quantity, session, source, market, currency, exchange, label, 
              code, tag, date, time, type, status, decimals, name, extra, code2, code3, 0.0, 0.0, bidDigits, askDigits, 
              null, null, null, null );
    }
    
    /**
     * Constructor.
     */
    public Quote( String transId, String bid, String ask, String price, String price2, String open, int quantity, 
                  String session, String source, String market, String currency, String exchange, String label, 
                  String code, String tag, String date, String time, String type, String status, int decimals, 
                  String name, String extra, String code2, String code3, double bidRate, double askRate, 
                  int bidDigits, int askDigits, String bidNote, String askNote, String bidTag, String askTag ) {

        this.symbol   = transId;
        this.bid      = bid;
        this.ask      = ask;
        this.high     = price;
        this.low      = price2;
        this.open     = open;
        this.decimals = decimals;
        this.date     = date;
        this.time     = time;
        this.name     = name;
        this.type     = type;
        this.market   = market;
        this.session  = session;
        this.currency = currency;
        this.exchange = exchange;
        this.tag      = tag;
        this.status   = status;
        this.source   = source;
        this.code     = code;
        this.code2    = code2;
        this.code3    = code3;

        this.volume   = quantity;

        this.bidRate  = bidRate;
        this.askRate  = askRate;

        this.label    = label;
        this.extra    = extra;

        this.bidDigits = bidDigits;
        this.askDigits = askDigits;

        this.bidNote = bidNote;
        this.askNote = askNote;

        this.bidTag = bidTag;
        this.askTag = askTag;
    }

    /**
     * Sets hold flag for bid trend indicator.
     * @param holdFlag Hold value for bid.
     */
    public static void setBidHold( int holdFlag ) {
        /** save the hold flag. */
        bidHold = holdFlag;
    }

    /**
     * Sets hold flag for ask trend indicator.
     * @param holdFlag Hold value for ask.
     */
    public static void setAskHold( int holdFlag ) {
        /** save the hold flag. */
        askHold = holdFlag;
    }

    /**
     * Clone quote object.
     */
    @Override
    public Object clone() 
    {
        /** clone the existing obect - every single element of this. */
        Quote copy = new Quote( this.symbol, this.bid, this.ask, this.high, this.low, this.open, this.volume,  
                                this.session, this.source, this.market, this.currency, this.exchange, this.label, 
                                this.code, this.tag, this.date, this.time, this.type, this.status, this.decimals, 
                                this.name, this.extra, this.code2, this.code3, this.bidRate, this.askRate, 
                                this.bidDigits, this.askDigits, this.bidNote, this.askNote, this.bidTag, this.askTag );

        /** initialise the bid and ask changes. */
        copy.bidChange = this.bidChange;
        copy.askChange = this.askChange;

        /** set bid and ask index. */
        copy.bidIndex = this.bidIndex;
        copy.askIndex = this.askIndex;

        /** set bid and ask trend. */
        copy.bidTrend = this.bidTrend;
        copy.askTrend = this.askTrend;

        /** set bid and ask trade levels. */
        copy.bidLevel = this.bidLevel;
        copy.askLevel = this.askLevel;

        /** set pending flag, lot size and tick count. */
        copy.tickCount = this.tickCount;
        copy.lotSize   = this.lotSize;
        copy.pending   = this.pending;

        /** set bid and ask rank. */
        copy.bidRank  = this.bidRank;
        copy.askRank  = this.askRank;
        copy.rank     = this.rank;

        copy.bidStamp = this.bidStamp;
        copy.askStamp = this.askStamp;

        /** change the sequence number. */
        copy.sequence = this.sequence;

        /** set changed flag. */
        copy.changed = this.changed;

        /** copy across any tool tip text. */
        copy.bidText = this.bidText;
        copy.askText = this.askText;

        /** copy the side indicators. */
        copy.bidSide = this.bidSide;
        copy.askSide = this.askSide;

        /** set source characters. */
        copy.bidSource = this.bidSource;
        copy.askSource = this.askSource;

        copy.comment = this.comment;
        copy.note = this.note;
        copy.boldState = this.boldState;

        /** return the copy. */
        return copy; 
    }

    /**
     * Compare the values of the first (current) with the second (new).
     * If the first is greater than the second the result is 1.
     * If the first is less than the second the result is 2.
     * Otherwise (same value or not comparable) the result is 0.
     */
    private int compareValues( String value, String value2 )
    {
        /** initialise trend value. */
        int trend = 0;

        /** make sure values are valid. */
        if(( value != null ) && ( value.length() > 0 ) && ( value2 != null ) && ( value2.length() > 0 ))
        {
            /** remove commas from both values that we are comparing. */
            String valueA = value.replaceAll( ",", "" ); String valueB = value2.replaceAll( ",", "" );

            /** simple compare of the values. */
            try 
            {
                /** convert strings to double values. */
                double valueC = Double.parseDouble( valueA ); double valueD = Double.parseDouble( valueB );

                /** compare current value with new. */
                if( valueC > valueD ) trend = 1;

                /** compare current value with new. */
                else if( valueC < valueD ) trend = 2;

            } catch( NumberFormatException nfe1 ) { trend = 0; }
        }

        /** return the trend. */
        return trend;
    }

    /**
     * Sets the bid price for this quote.
     * @param value Price value.
     */
    public void setBid( String value ) 
    {
	/** initialise trend value. */
        int trend = 0;
 
        /** make sure value is valid. */
        if( value != null ) 
        {
            /** compare the current/new values to get the trend. */
	    trend = compareValues( this.bid, value );
            
            /** check if the trend has changed and holding pattern in effect. */
            if(( trend != 0 ) && ( bidHold > 0 )) { 

                /** set the correct trend. */
                bidTrend = trend;

                /** keep the trend intact for a few ticks. */
                bidStale = bidHold; 

            } else {

                /** set trend without a stable hold. */
                if( trend != 0 ) bidTrend = trend;
            }

            /** set new value. */
            this.bid = value; 
        }

        /** do trend holding proceedure.. */
        if( trend == 0 ) { if( bidStale > 0 ) bidStale--; else bidTrend = 0; }
    }

    /**
     * Sets the ask price for this quote.
     * @param value Price value.
     */
    public void setAsk( String value ) 
    {
	/** initialise trend value. */
        int trend = 0;
 
        /** make sure value is valid. */
        if( value != null ) {

            /** compare the current/new values to get the trend. */
	    trend = compareValues( this.ask, value );        

            /** check if the trend has changed and holding pattern in effect. */
            if(( trend != 0 ) && ( askHold > 0 )) { 

                /** set the correct trend. */
                askTrend = trend;

                /** keep the trend intact for a few ticks. */
                askStale = askHold; 

            } else {

                /** set trend without a stable hold. */
                if( trend != 0 ) askTrend = trend;
            }

            /** set new value. */
            this.ask = value; 
        }

        /** do trend holding proceedure.. */
        if( trend == 0 ) { if( askStale > 0 ) askStale--; else askTrend = 0; }
    }

    /**
     * Sets the changed flag for this quote.
     */
    public void setChanged( boolean flag ) { this.changed = flag; }

    /**
     * Sets the day high price.
     */
    public void setHigh( String value ) 
    {
	/** make sure value is valid. */
        if( value != null ) 
        {
            /** compare the current/new values to get the trade level. */
	    this.bidLevel = compareValues( this.high, value );

            /** set the new value. */
            this.high = value; 

        } else /** no change in the level. */ this.bidLevel = 0;
    }

    /**
     * Sets the day low price.
     */
    public void setLow( String value ) {

	/** make sure value is valid. */
        if( value != null ) {

            /** compare the current/new values to get the trade level. */
	    this.askLevel = compareValues( this.low, value );

            /** set the new value. */
            this.low = value; 

        } else /** no change in the level. */ this.askLevel = 0;
    }
}
