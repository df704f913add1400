package com.briveren.fxtrader.common.util;

public class Instrument 
{
    /** Represents an instrument used by the system. */
    public String name = null;
    /** Instrument id and related values. */
    public int id = 0; public int digits = 0; public int scale = 0; public int group = -1;
    /** History size and history of symbols. */
    public int historySize = 5; public String[] history = null;
    public Instrument( String symbol, int id, int digits, int scale, int group ) {
    	
        this.name =  symbol; 
        this.id = id;
        this.digits = digits;
        this.scale  = scale; 
        this.group = group;

        /** create array of strings. */
        history = new String[( historySize )];

        /** set all history to instrument name. */
        for( int i=0; i<historySize; i++ ) history[i] = this.name;
    }

    /**
     * Set the symbol back in history.
     */
    public void setHistoryAt( int idx, String symbol ) {

        /** check for valid index. */
        if(( idx >= 0 ) && ( idx < historySize )) history[idx] = symbol;
    }

    /**
     * Returns the symbol back in history.
     */
    public String historyAt( int idx ) { 

        /** check for valid number. */
        if(( idx >= 0 ) && ( idx < historySize )) return history[idx];
		
        /** otherwise return the instrument name. */
        else return this.name;
    }

    /** returns string representation of this class. */	
    @Override
    public String toString() { return this.name; }
}
