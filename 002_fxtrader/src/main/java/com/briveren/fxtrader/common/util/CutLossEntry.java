/*
 * A working order that closes an open position: the order number (id), the position's ticket with
 * L or S for the side it closes (ticketCode), and the order's rate text, null once the order is gone.
 */
package com.briveren.fxtrader.common.util;

public class CutLossEntry {
	public String id = null;
	public String ticketCode = null;
	public String rate = null;

	public CutLossEntry(String id, String ticketCode, String rate) {
		this.id = id;
		this.ticketCode = ticketCode;
		this.rate = rate;
	}
}
