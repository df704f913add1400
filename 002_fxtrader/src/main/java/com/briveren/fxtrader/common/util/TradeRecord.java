/*
 * A mutable record of public fields for one trade or quote row, read and written directly with no
 * validation. Numeric fields start at zero except these: status, takeProfit, stopLoss,
 * trailingStop, pips, rank, group and index start at -1, rate at 1 and precision at 3.
 */
package com.briveren.fxtrader.common.util;

public class TradeRecord {
	public String symbol = null;
	public String side = null;
	public String key = null;
	public String account = null;
	public double bid = 0;
	public double ask = 0;
	public double limitPrice = 0;
	public double stopPrice = 0;
	public double high = 0;
	public double low = 0;
	public double open = 0;
	public double close = 0;
	public double volume = 0;
	public double amount = 0;
	public int status = -1;
	public int kind = 0;
	public String comment = null;
	public double openTime = 0;
	public double closeTime = 0;
	public double takeProfit = -1;
	public double stopLoss = -1;
	public double trailingStop = -1;
	public int sequence = 0;
	public int precision = 3;
	public boolean active = false;
	public String text = null;
	public double profit = 0;
	public double swap = 0;
	public double commission = 0;
	public int digits = 0;
	public double rate = 1;
	public double margin = 0;
	public String reference = null;
	public double pips = -1;
	public int count = 0;
	public double balance = 0;
	public long timestamp = 0;
	public double high2 = 0;
	public double low2 = 0;
	public double average = 0;
	public double deviation = 0;
	public String remark = null;
	public String label = null;
	public String footer = null;
	public String note = null;
	public int level = 0;
	public int slot = 0;
	public String tag = null;
	public double weight = 0;
	public int rank = -1;
	public int group = -1;
	public int index = -1;

	/**
	 * Chains to the key constructor with null, which leaves key at the same value as its field
	 * initializer.
	 */
	public TradeRecord() {
		this(null);
	}

	public TradeRecord(String key) {
		this.key = key;
	}
}
