/*
 * A mutable record of public fields for one trade or quote row, read and written directly with no
 * validation. Numeric fields start at zero except these: o, t, u,
 * v, pips, rank, group and index start at -1, rate at 1 and precision at 3.
 */
package com.briveren.fxtrader.common.util;

public class TradeRecord {
	public String symbol = null;
	public String b = null;
	public String c = null;
	public String d = null;
	public double e = 0;
	public double f = 0;
	public double g = 0;
	public double h = 0;
	public double i = 0;
	public double j = 0;
	public double k = 0;
	public double l = 0;
	public double m = 0;
	public double amount = 0;
	public int o = -1;
	public int kind = 0;
	public String comment = null;
	public double openTime = 0;
	public double closeTime = 0;
	public double t = -1;
	public double u = -1;
	public double v = -1;
	public int sequence = 0;
	public int precision = 3;
	public boolean active = false;
	public String text = null;
	public double A = 0;
	public double B = 0;
	public double C = 0;
	public int digits = 0;
	public double rate = 1;
	public double F = 0;
	public String G = null;
	public double pips = -1;
	public int count = 0;
	public double J = 0;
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
	public int U = 0;
	public String tag = null;
	public double weight = 0;
	public int rank = -1;
	public int group = -1;
	public int index = -1;

	// Account values under the one-letter names the account window reads: b AE code, c account
	// code, d account currency, e balance, f profit/loss of the open positions, g their floating
	// interest, h cash balance, i exposure, j required margin, k free margin carried in the margin
	// currency, l equity less required margin, m margin level (equity / exposure, %), n margin
	// percentage (equity / required margin), o margin mode 0-3, t/u/v alert, call and cut ratios,
	// A/B/C profit, start and last balance, F day profit, G account header, J credit limit and
	// U the account-type and group flags.
	public double n = 0;
	public String marginCurrency = null;
	public double hedgeMargin = 0;
	public int alertLevel = 0;
	public long cutTime = 0;
	public double baseline = 0;
	public double baselineDelta = 0;

	/**
	 * Chains to the key constructor with null, which leaves key at the same value as its field
	 * initializer.
	 */
	public TradeRecord() {
		this(null);
	}

	public TradeRecord(String key) {
		this.c = key;
	}
}
