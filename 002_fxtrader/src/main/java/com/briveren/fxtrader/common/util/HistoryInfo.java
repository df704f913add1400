/*
 * One liquidation of the liquidation history: the closing sell and buy deals, the amounts charged
 * and the dates, as texts from the server. Commission, profit/loss, interest and contract size are
 * kept with two decimals.
 */
package com.briveren.fxtrader.common.util;

public class HistoryInfo {
	/**
	 * Every field but accountType is text as received; only the four amounts reformatted below are
	 * changed on the way in.
	 */
	public String groupCode, account, contract, tranDate, liqRef, amount;
	public String sellDate, sellRef, sellPrice, sellClient, sellDealer;
	public String buyDate, buyRef, buyPrice, buyClient, buyDealer;
	public String wil, commission, liqPL, interest, valueDate, contractSize, convRate, time, regFee;
	/**
	 * The constructor does not set it, so it stays -1 until a caller assigns it.
	 */
	public int accountType = -1;

	public HistoryInfo(String groupCode, String account, String contract, String tranDate, String liqRef, String amount,
			String sellDate, String sellRef, String sellPrice, String sellClient, String sellDealer,
			String buyDate, String buyRef, String buyPrice, String buyClient, String buyDealer,
			String wil, String commission, String liqPL, String interest, String valueDate, String decimals,
			String contractSize, String convRate, String time, String regFee) {
		this.groupCode = groupCode;
		this.account = account;
		this.contract = contract;
		this.tranDate = tranDate;
		this.liqRef = liqRef;
		this.amount = amount;
		this.sellDate = sellDate;
		this.sellRef = sellRef;
		this.sellPrice = sellPrice;
		this.sellClient = sellClient;
		this.sellDealer = sellDealer;
		this.buyDate = buyDate;
		this.buyRef = buyRef;
		this.buyPrice = buyPrice;
		this.buyClient = buyClient;
		this.buyDealer = buyDealer;
		this.wil = wil;
		// formatDecimal drops commas and blanks, rounds half-up and keeps exactly two decimals
		// without grouping, e.g. "1,234.5" gives "1234.50" and "12.345" gives "12.35"; null or
		// text that is no number becomes "0.00", so these four fields are never null.
		this.commission = NumberUtil.formatDecimal(commission, 2, 2);
		this.liqPL = NumberUtil.formatDecimal(liqPL, 2, 2);
		this.interest = NumberUtil.formatDecimal(interest, 2, 2);
		this.valueDate = valueDate;
		this.contractSize = NumberUtil.formatDecimal(contractSize, 2, 2);
		this.convRate = convRate;
		this.time = time;
		this.regFee = regFee;
	}
}
