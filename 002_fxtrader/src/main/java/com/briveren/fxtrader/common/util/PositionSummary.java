/*
 * One open deal as offered for liquidation: its ticket, account, contract, side, amount and open
 * rate text. text joins them with commas, one deal per entry of a '|'-separated list.
 */
package com.briveren.fxtrader.common.util;

public class PositionSummary {
	public int ticket = 0;
	public String account = null;
	public String contract = null;
	public String side = null;
	public double amount = 0;
	public String openRate = null;
	public String text = null;

	public PositionSummary(int ticket, String account, String contract, String side, double amount, String openRate) {
		this.ticket = ticket;
		this.account = account;
		this.contract = contract;
		this.side = side;
		this.amount = amount;
		this.openRate = openRate;
		this.text = ticket + "," + account + "," + contract + "," + side + "," + amount + "," + openRate;
	}
}
