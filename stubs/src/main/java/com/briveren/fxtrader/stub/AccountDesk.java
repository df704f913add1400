/*
 * Routes type-2 messages: subtype 50 is only logged, subtypes 47 and 75 are handled under the
 * server's engine lock, and every other subtype is passed to the next handler. A 47 with type 2 is
 * answered with at most three banks. Any other 47, and every 75, becomes an Entry that is kept in
 * memory when the account exists, the user may see it, the amount is nonzero and, for a 75,
 * positive; the reply carries status 0 or the order book's rejection code. The statement page
 * decrypts its query and needs both dates and a logged-in session with the given user account
 * code. It adds one day to the end date so that day is included, then lists liquidations, open
 * positions by opening time, and entries within that range.
 */
package com.briveren.fxtrader.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.Rc4Codec;

/**
 * The account desk: the bank list (2/47 type=2), deposit/withdrawal notices (2/47), withdrawal requests (2/75),
 * margin alerts and calls (2/50, logged) and the account statement page pgstatement.asp. Every other type-2 message goes on to the next handler.
 * The banks the clients pay into and are paid from are read from stubs/banks.txt.
 */
class AccountDesk implements MessageHandler
{
	static final String BANKS_FILE = "stubs/banks.txt";

	/** A deposit (+) / withdrawal (-) notice or a withdrawal request, as the client sent it. */
	static class Entry
	{
		String account, kind, bankAccount, reference, remarks, date;
		double amount;
		long time;
	}

	private final StandInServer server;
	private final AccountBook book;
	private final OrderBook orders;
	private final MessageHandler next;
	private final List<String[]> banks;
	private final List<Entry> entries = new ArrayList<Entry>();

	AccountDesk(StandInServer server, AccountBook book, OrderBook orders, MessageHandler next) throws IOException
	{
		this.server = server;
		this.book = book;
		this.orders = orders;
		this.next = next;
		BufferedReader reader = new BufferedReader(new InputStreamReader(PriceFeed.open(null, BANKS_FILE, "banks.txt"), "UTF-8"));
		try
		{
			banks = PriceFeed.readLines(reader, 5, "banks");
		}
		finally
		{
			reader.close();
		}
		server.web().register("/pgstatement.asp", query -> statement(query));
	}

	public void handle(ClientSession session, KeyValueMessage m)
	{
		int sub = m.getMsgSubtype();
		if (sub == 50)
		{
			// a margin monitor's alert (mal 1) or call (mal 2) of an account: the back office is told
			server.log(session + ": margin " + ("2".equals(m.getField("mal")) ? "call" : "alert") + " " + m.getField("ac")
					+ " equity " + m.getField("eq") + " margin " + m.getField("im"));
			return;
		}
		if (sub != 47 && sub != 75)
		{
			next.handle(session, m);
			return;
		}
		synchronized (server.getEngineLock())
		{
			if (sub == 47 && "2".equals(m.getField("type")))
			{
				session.send(bankList());
				return;
			}
			Entry e = new Entry();
			e.time = System.currentTimeMillis();
			e.account = sub == 75 ? m.getField("ac") : session.getUser().accountCode;
			e.kind = sub == 75 ? "Withdrawal request" : PriceFeed.parseDouble(m.getField("amount"), 0) >= 0 ? "Deposit notice" : "Withdrawal notice";
			e.amount = PriceFeed.parseDouble(sub == 75 ? m.getField("amt") : m.getField("amount"), 0);
			e.bankAccount = sub == 75 ? "" : value(m, "bankacc");
			e.reference = sub == 75 ? "" : (value(m, "chequeno") + " " + value(m, "transref")).trim();
			e.remarks = sub == 75 ? value(m, "nm") : value(m, "remarks");
			e.date = sub == 75 ? value(m, "wd") : "";
			AccountBook.Account a = book.get(e.account);
			boolean ok = a != null && AccountBook.canSee(session.getUser(), a.code) && e.amount != 0 && (sub == 47 || e.amount > 0);
			if (ok)
			{
				entries.add(e);
			}
			KeyValueMessage reply = new KeyValueMessage(2, sub);
			reply.addField("type", "1");
			reply.addField("status", ok ? "0" : OrderBook.REJECTED_INVALID);
			reply.addField("ac", e.account == null ? "" : e.account);
			session.send(reply);
			server.log(session + ": " + e.kind + " " + e.account + " " + AccountBook.money(e.amount) + (ok ? " recorded" : " refused"));
		}
	}

	/** 2/47 type=2 {ba, bn, bah, bad, bsc 1..3}: account no., bank name, holder, address, SWIFT code. */
	private KeyValueMessage bankList()
	{
		KeyValueMessage m = new KeyValueMessage(2, 47);
		m.addField("type", "2");
		m.addField("status", "0");
		for (int i = 0; i < banks.size() && i < 3; i++)
		{
			String[] b = banks.get(i);
			m.addField("ba" + (i + 1), b[0]);
			m.addField("bn" + (i + 1), b[1]);
			m.addField("bah" + (i + 1), b[2]);
			m.addField("bad" + (i + 1), b[3]);
			m.addField("bsc" + (i + 1), b[4]);
		}
		return m;
	}

	/**
	 * pgstatement.asp?(RC4 hex, NumberUtil.getCipherKey(), of UserId=(account code of the user)&Acc=..&begindate=
	 * yyyy-MMM-d&enddate=..&querytime=..&lang=..): the account's closed deals, open positions and cash notices in
	 * the range, from the records of this run. The user must be logged in and allowed to see the account.
	 */
	String statement(String query)
	{
		Rc4Codec codec = new Rc4Codec();
		codec.setKey(NumberUtil.getCipherKey());
		String plain = query == null ? null : codec.decrypt(query);
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : (plain == null ? "" : plain).split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				q.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		long from = parse(q.get("begindate")), to = parse(q.get("enddate"));
		synchronized (server.getEngineLock())
		{
			AccountBook.Account a = book.get(q.get("Acc"));
			if (a == null || from < 0 || to < 0 || !allowed(q.get("UserId"), a.code))
			{
				return "<html><body><p>No statement: unknown account, date range or user.</p></body></html>";
			}
			to += 86400000L;
			StringBuilder page = new StringBuilder();
			page.append("<html><head><title>Statement ").append(a.code).append("</title></head><body>\n");
			page.append("<h2>Statement of account ").append(a.code).append(" (").append(a.currency).append(")</h2>\n");
			page.append("<p>From ").append(q.get("begindate")).append(" to ").append(q.get("enddate")).append(", balance ")
					.append(AccountBook.money(a.balance)).append("</p>\n");
			page.append("<h3>Closed deals</h3>\n<table border=1><tr><th>Ref</th><th>Date</th><th>Contract</th><th>Amount</th>")
					.append("<th>Buy ref</th><th>Buy price</th><th>Sell ref</th><th>Sell price</th><th>P/L</th></tr>\n");
			for (OrderBook.Liquidation l : orders.liquidations())
			{
				if (l.account == a && l.time >= from && l.time < to)
				{
					page.append("<tr><td>").append(l.number).append("</td><td>").append(l.date).append("</td><td>").append(l.contract.symbol)
							.append("</td><td>").append((long) l.amount).append("</td><td>").append(l.buyRef).append("</td><td>").append(l.buyPrice)
							.append("</td><td>").append(l.sellRef).append("</td><td>").append(l.sellPrice).append("</td><td>")
							.append(AccountBook.money(l.profit)).append("</td></tr>\n");
				}
			}
			page.append("</table>\n<h3>Open positions</h3>\n<table border=1><tr><th>Ref</th><th>Opened</th><th>Contract</th>")
					.append("<th>B/S</th><th>Amount</th><th>Price</th></tr>\n");
			for (AccountBook.Position p : book.positions())
			{
				long opened = time(p.openDate);
				if (p.account == a && opened >= from && opened < to)
				{
					page.append("<tr><td>").append(p.ticket).append("</td><td>").append(p.openDate).append("</td><td>").append(p.contract.symbol)
							.append("</td><td>").append(p.side).append("</td><td>").append((long) p.amount).append("</td><td>")
							.append(p.contract.format(p.openPrice)).append("</td></tr>\n");
				}
			}
			page.append("</table>\n<h3>Deposits and withdrawals</h3>\n<table border=1><tr><th>Time</th><th>Kind</th><th>Amount</th>")
					.append("<th>Bank account</th><th>Reference</th><th>Remarks</th></tr>\n");
			for (Entry e : entries)
			{
				if (e.account.equals(a.code) && e.time >= from && e.time < to)
				{
					page.append("<tr><td>").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(e.time))).append("</td><td>")
							.append(e.kind).append("</td><td>").append(AccountBook.money(e.amount)).append("</td><td>").append(e.bankAccount)
							.append("</td><td>").append(e.reference).append("</td><td>").append(e.remarks).append("</td></tr>\n");
				}
			}
			page.append("</table>\n</body></html>\n");
			return page.toString();
		}
	}

	// the statement's user: a logged-in user with that account code who may see the account
	private boolean allowed(String userAccount, String account)
	{
		for (ClientSession s : server.getSessions())
		{
			if (s.isLoggedIn() && s.getUser().accountCode.equals(userAccount) && AccountBook.canSee(s.getUser(), account))
			{
				return true;
			}
		}
		return false;
	}

	// begindate/enddate: the statement dialog's "yyyy MMM d" with '-' for the spaces
	private static long parse(String date)
	{
		try
		{
			return new SimpleDateFormat("yyyy-MMM-d", Locale.ENGLISH).parse(date).getTime();
		}
		catch (ParseException | NullPointerException e)
		{
			return -1;
		}
	}

	private static long time(String stamp)
	{
		try
		{
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(stamp).getTime();
		}
		catch (ParseException e)
		{
			return -1;
		}
	}

	private static String value(KeyValueMessage m, String key)
	{
		return m.getField(key) == null ? "" : m.getField(key);
	}
}
