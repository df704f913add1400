/*
 * Holds one order or quote state as public fields, with type fixed by the constructor and 0 by
 * default. clone builds a new state of the same type and copies every declared field into it, so
 * the copy can be edited without changing the original.
 */
package com.briveren.fxtrader.common.util;

public class OrderState {
	public int type = 0;

	public String symbol = null;
	public String baseCurrency = null;
	public String quoteCurrency = null;
	
	public String account = null;
	public String orderId = null;
	
	public String status = null;
	public double price = 0;
	public double volume = 0;
	public String comment = null;
	
	public double open = 0;
	public double high = 0;
	public double low = 0;
	public double close = 0;
	
	public double bid = 0;
	public double ask = 0;
	public int digits = 0;
	public double spread = 0; 
	/**
	 * rate and exchangeRate start at 1.0, and rateText at "1.0000", rather than zero.
	 */
	public double rate = 1.0;
	
	public String time = null;
	public String date = null;
	public String rateText = "1.0000";
	public String note = null;
	public String sender = null;
	public String receiver = null;
	
	public String reference = null;
	/**
	 * errorCode starts at -1, as does lots.
	 */
	public int errorCode = -1;
	public String errorText = null;
	
	public int lots = -1;
	public double stopLoss = 0;
	public double takeProfit = 0;
	public double margin = 0;
	public String label = null;
	public String settleCurrency = null;
	public double exchangeRate = 1.0;
	public double otherMargin = 0;
	
	
	public OrderState() {
		this(0);
	}
	
	public OrderState(int type) {
		this.type = type;
	}

	@Override
	public Object clone() {
		// The constructor already sets type, so the next assignment repeats it.
		OrderState copy = new OrderState(this.type);
		
		copy.type = this.type;
		copy.symbol = this.symbol;
		copy.baseCurrency = this.baseCurrency;
		copy.quoteCurrency = this.quoteCurrency;
		copy.account = this.account;
		copy.orderId = this.orderId;
		
		copy.status = this.status;
		copy.price = this.price;
		copy.volume = this.volume;
		copy.comment = this.comment;
		
		copy.open = this.open;
		copy.high = this.high;
		copy.low = this.low;
		copy.close = this.close;
		
		copy.bid = this.bid;
		copy.ask = this.ask;
		copy.digits = this.digits;
		copy.spread = this.spread;
		copy.rate = this.rate;
		
		copy.time = this.time;
		copy.date = this.date;
		copy.rateText = this.rateText;
		copy.errorText = this.errorText;
		copy.note = this.note;
		copy.sender = this.sender;
		copy.receiver = this.receiver;
		
		copy.reference = this.reference;
		copy.lots = this.lots;
		copy.errorCode = this.errorCode;
		
		copy.stopLoss = this.stopLoss;
		copy.takeProfit = this.takeProfit;
		copy.margin = this.margin;
		copy.label = this.label;
		copy.settleCurrency = this.settleCurrency;
		copy.exchangeRate = this.exchangeRate;
		copy.otherMargin = this.otherMargin;

		// A plain new object, not made by super.clone, so no CloneNotSupportedException can arise.
		return copy;
	}
}
