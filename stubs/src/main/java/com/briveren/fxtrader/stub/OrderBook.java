/*
 * Message types are dispatched under the server's engine lock, so the in-memory lists of working,
 * executed and cancelled orders, liquidations and pending re-quotes are only changed by one
 * handler or tick at a time. Deals, order executions and auto cuts all go through trade(), which
 * first plans the positions to close and checks margin on what remains, and only then records
 * liquidations and opens a position. onTick has to be called periodically: it rolls the trade date
 * and expires or trails working orders. It also executes or alerts crossed orders and times out or
 * re-prices re-quotes. Results reach the requesting session as 12/1 pending-row updates and reach
 * each logged-in session allowed to see the account as 9/1, 2/10, 2/11 and 2/32 pushes.
 */
package com.briveren.fxtrader.stub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.briveren.fxtrader.common.message.KeyValueMessage;

/**
 * Deals (type 5), orders (type 4) and the order commands and history queries of type 2: fills market deals
 * within the slippage asked or re-quotes them, keeps working orders and fills them when the price crosses,
 * liquidates positions by reference, FIFO or LIFO (else the deal opens a position, hedged when the other side
 * is open), and records every execution, cancellation and liquidation for the history queries.
 */
class OrderBook implements MessageHandler
{
	/** Remark codes (remcode) of the pending-request updates; status 0 pending, 1 done, -1 failed. */
	static final String PENDING = "920", DONE = "921", LOCKED = "925", NOT_TRADABLE = "926", NO_MARGIN = "927", REJECTED_INVALID = "928", NO_ORDERS = "931",
			TOO_CLOSE = "932", CANCELLED = "914", TIMED_OUT = "717";
	/** Seconds a re-quote waits for the client's answer. */
	static final int REQUOTE_SECONDS = 10;

	/** A working order, and once done its executed or cancelled record. */
	static class Order
	{
		int number;
		AccountBook.Account account;
		PriceFeed.Contract contract;
		String side, dealer, created, amended, goodTillTime = "", liqRef = "", comment = "";
		double price, amount, alertPrice, executedPrice, executedAmount;
		int type, goodTill, liqMethod = -1, ocoRef = -1, trail = -1;
		double profitRate, cutRate;
		long expiry = Long.MAX_VALUE;
		long doneTime;
		String executed = "";
	}

	/** A closed deal: the buy leg and the sell leg matched against each other. */
	static class Liquidation
	{
		int number;
		AccountBook.Account account;
		PriceFeed.Contract contract;
		double amount, profit, rate;
		long time;
		String date, valueDate;
		String sellDate, sellRef, sellPrice, sellClient, sellDealer;
		String buyDate, buyRef, buyPrice, buyClient, buyDealer;
		String side;
	}

	/** A deal or order request waiting for its end, as the client's pending-request row shows it. */
	static class Request
	{
		String pid;
		ClientSession session;
		KeyValueMessage message;
		AccountBook.Account account;
		PriceFeed.Contract contract;
		String side;
		double amount, price;
		long deadline;
	}

	private final StandInServer server;
	private final PriceFeed prices;
	private final AccountBook book;
	private final List<Order> working = new ArrayList<Order>();
	private final List<Order> executed = new ArrayList<Order>();
	private final List<Order> cancelled = new ArrayList<Order>();
	private final List<Liquidation> liquidations = new ArrayList<Liquidation>();
	private final Map<String, Request> requotes = new LinkedHashMap<String, Request>();
	private int nextTicket = 1001, nextOrder = 5001, nextLiquidation = 9001, nextPid = 1;
	private String tradeDate;

	OrderBook(StandInServer server, PriceFeed prices, AccountBook book)
	{
		this.server = server;
		this.prices = prices;
		this.book = book;
		this.tradeDate = day(System.currentTimeMillis());
	}

	public void handle(ClientSession session, KeyValueMessage m)
	{
		synchronized (server.getEngineLock())
		{
			int type = m.getMsgType(), sub = m.getMsgSubtype();
			if (type == 5 && sub == 1)
			{
				deal(session, m);
			}
			else if (type == 5 && sub == 2)
			{
				requoteAnswer(session, m);
			}
			else if ((type == 5 || type == 4) && sub == 8)
			{
				cancelRequest(session, m.getField("pid"));
			}
			else if (type == 4 && sub == 1)
			{
				order(session, m);
			}
			else if (type == 2 && (sub == 10 || sub == 11 || sub == 32) && "2".equals(m.getField("type")))
			{
				query(session, m);
			}
			else if (type == 2 && (sub == 10 || sub == 11 || sub == 61))
			{
				orderCommand(session, m);
			}
			else if (type == 2 && sub == 74)
			{
				lock(session, m);
			}
			else if (type == 2 && sub == 49)
			{
				autoCut(session, m);
			}
			else
			{
				server.log(session + ": unhandled message " + type + "/" + sub + " " + m.getField("ac"));
			}
		}
	}

	// ---------------------------------------------------------------- deals (5/1) and re-quotes

	private void deal(ClientSession session, KeyValueMessage m)
	{
		Request r = request(session, m, "contract");
		newRow(r, 0, "Deal");
		String error = check(r, true);
		if (error != null)
		{
			fail(r, error);
			return;
		}
		PriceFeed.Contract c = r.contract;
		double market = c.dealPrice(r.side);
		double slippage = PriceFeed.parseInt(m.getField("slippage"), 0) * c.point();
		boolean inRange = "B".equals(r.side) ? market <= r.price + slippage + c.point() / 2
				: market >= r.price - slippage - c.point() / 2;
		boolean auto = c.autoDeal && (c.maxAutoLot < 0 || r.amount / c.size <= c.maxAutoLot + 0.000001);
		if (inRange && auto)
		{
			fill(r, market, "AUTO");
			return;
		}
		r.price = market;
		r.deadline = System.currentTimeMillis() + REQUOTE_SECONDS * 1000L;
		requotes.put(r.pid, r);
		KeyValueMessage q = new KeyValueMessage(5, 2);
		q.addField("pid", r.pid);
		q.addField("ac", r.account.code);
		q.addField("contract", c.symbol);
		q.addField("b/s", r.side);
		q.addField("cs", String.valueOf((long) c.size));
		q.addField("amount", String.valueOf((long) r.amount));
		q.addField("price", c.format(market));
		q.addField("countdown", String.valueOf(REQUOTE_SECONDS));
		r.session.send(q);
		update(r, "0", PENDING, "Re-quoted at " + c.format(market) + (inRange ? " (dealer)" : " (price moved)"));
		server.log(r.session + ": deal " + r.pid + " re-quoted at " + c.format(market));
	}

	private void requoteAnswer(ClientSession session, KeyValueMessage m)
	{
		Request r = requotes.remove(m.getField("pid"));
		if (r == null)
		{
			server.log(session + ": answer to an unknown or expired re-quote " + m.getField("pid"));
			return;
		}
		if (!"accept".equals(m.getField("reply")))
		{
			update(r, "-1", CANCELLED, "Re-quote rejected");
			return;
		}
		if (System.currentTimeMillis() > r.deadline)
		{
			update(r, "-1", TIMED_OUT, "Re-quote timed out");
			return;
		}
		String error = check(r, true);
		if (error != null)
		{
			fail(r, error);
			return;
		}
		fill(r, r.price, r.session.getUser().userId);
	}

	private void cancelRequest(ClientSession session, String pid)
	{
		Request r = requotes.remove(pid);
		if (r != null)
		{
			update(r, "-1", CANCELLED, "Cancelled");
		}
	}

	/** Makes the deal at the price; the request is done, or failed with the reason. */
	private void fill(Request r, double price, String dealer)
	{
		KeyValueMessage m = r.message;
		Trade t = trade(r.account, r.contract, r.side, r.amount, price, PriceFeed.parseInt(m.getField("liqmethod"), -1),
				m.getField("liqref"), dealer, clientOf(r.session, r.account));
		if (t.error != null)
		{
			fail(r, t.error);
			return;
		}
		update(r, "1", DONE, "Deal " + t.ticket + " done at " + r.contract.format(price));
	}

	// ---------------------------------------------------------------- trades, positions, liquidations

	private static class Trade
	{
		int ticket;
		String error;
		AccountBook.Position opened;
	}

	/**
	 * One deal of the account: closes positions of the other side by reference (liqmethod 3, liqref
	 * "ticket|amount,..."), FIFO (2) or LIFO (1); what is left opens a position (a hedge when the other side
	 * stays open). Checks the margin for what it opens. Pushes the account, its positions and the liquidations.
	 */
	private Trade trade(AccountBook.Account a, PriceFeed.Contract c, String side, double amount, double price,
			int liqMethod, String liqRef, String dealer, String client)
	{
		Trade t = new Trade();
		String other = "B".equals(side) ? "S" : "B";
		Map<AccountBook.Position, Double> plan = new LinkedHashMap<AccountBook.Position, Double>();
		double left = amount;
		if (liqMethod == 3)
		{
			for (String item : (liqRef == null ? "" : liqRef).split(","))
			{
				String[] parts = item.split("\\|");
				if (item.trim().length() == 0)
				{
					continue;
				}
				AccountBook.Position p = book.findPosition(PriceFeed.parseInt(parts[0], -1));
				double part = parts.length > 1 ? PriceFeed.parseDouble(parts[1], -1) : (p == null ? -1 : p.amount);
				if (p == null || p.account != a || p.contract != c || !p.side.equals(other) || part <= 0
						|| part > p.amount + 0.000001 || part > left + 0.000001 || plan.containsKey(p))
				{
					t.error = REJECTED_INVALID;
					return t;
				}
				plan.put(p, part);
				left -= part;
			}
		}
		else if (liqMethod == 1 || liqMethod == 2)
		{
			List<AccountBook.Position> open = book.positions(a, c, other);
			for (int i = 0; i < open.size() && left > 0.000001; i++)
			{
				AccountBook.Position p = open.get(liqMethod == 2 ? i : open.size() - 1 - i);
				double part = Math.min(p.amount, left);
				plan.put(p, part);
				left -= part;
			}
		}
		if (left > 0.000001)
		{
			for (Map.Entry<AccountBook.Position, Double> e : plan.entrySet())
			{
				e.getKey().amount -= e.getValue();
			}
			double free = book.equity(a) - book.margin(a, c, side, left / c.size);
			for (Map.Entry<AccountBook.Position, Double> e : plan.entrySet())
			{
				e.getKey().amount += e.getValue();
			}
			if (free < 0)
			{
				t.error = NO_MARGIN;
				return t;
			}
		}

		long now = System.currentTimeMillis();
		String time = stamp(now);
		t.ticket = nextTicket++;
		List<AccountBook.Position> changed = new ArrayList<AccountBook.Position>();
		List<AccountBook.Position> closed = new ArrayList<AccountBook.Position>();
		List<Liquidation> done = new ArrayList<Liquidation>();
		for (Map.Entry<AccountBook.Position, Double> e : plan.entrySet())
		{
			AccountBook.Position p = e.getKey();
			Liquidation l = new Liquidation();
			l.number = nextLiquidation++;
			l.account = a;
			l.contract = c;
			l.amount = e.getValue();
			l.time = now;
			l.date = day(now);
			l.valueDate = day(now);
			l.side = side;
			l.rate = prices.convert(c.counter, a.currency);
			String[] openLeg = { p.openDate, String.valueOf(p.ticket), c.format(p.openPrice), a.code, p.dealer };
			String[] closeLeg = { time, String.valueOf(t.ticket), c.format(price), client, dealer };
			String[] buy = "B".equals(p.side) ? openLeg : closeLeg, sell = "B".equals(p.side) ? closeLeg : openLeg;
			l.buyDate = buy[0]; l.buyRef = buy[1]; l.buyPrice = buy[2]; l.buyClient = buy[3]; l.buyDealer = buy[4];
			l.sellDate = sell[0]; l.sellRef = sell[1]; l.sellPrice = sell[2]; l.sellClient = sell[3]; l.sellDealer = sell[4];
			l.profit = book.close(p, e.getValue(), price);
			liquidations.add(l);
			done.add(l);
			(book.findPosition(p.ticket) == null ? closed : changed).add(p);
		}
		if (left > 0.000001)
		{
			t.opened = book.open(t.ticket, a, c, side, Math.round(left), price, time, day(now), dealer);
			changed.add(t.opened);
		}
		server.log("Deal " + t.ticket + ": " + a.code + " " + side + " " + (long) amount + " " + c.symbol + " at "
				+ c.format(price) + " (" + dealer + "), " + done.size() + " liquidation(s), balance "
				+ AccountBook.money(a.balance));
		book.push(a, changed, closed);
		if (!done.isEmpty())
		{
			pushRecords(a, liquidationMessage(done, "3", "2"));
		}
		return t;
	}

	/** Closes every open position of the account at the current price (2/49 auto cut-loss); then 7/2 {acc}. */
	private void autoCut(ClientSession session, KeyValueMessage m)
	{
		AccountBook.Account a = book.get(m.getField("ac"));
		if (a == null || !AccountBook.canSee(session.getUser(), a.code))
		{
			server.log(session + ": auto cut of an unknown account " + m.getField("ac"));
			return;
		}
		for (AccountBook.Position p : new ArrayList<AccountBook.Position>(book.positions()))
		{
			if (p.account == a && book.findPosition(p.ticket) != null)
			{
				String side = "B".equals(p.side) ? "S" : "B";
				trade(a, p.contract, side, p.amount, p.contract.dealPrice(side), 3, p.ticket + "|" + p.amount + ",",
						"AUTOCUT", a.code);
			}
		}
		KeyValueMessage reset = new KeyValueMessage(7, 2);
		reset.addField("acc", a.code);
		sendToViewers(a, reset);
	}

	// ---------------------------------------------------------------- orders (4/1) and order commands (2/x)

	private void order(ClientSession session, KeyValueMessage m)
	{
		String what = m.getField("order");
		Request r = request(session, m, "contract");
		int rowType = "amend".equals(what) ? 2 : "execute".equals(what) ? 3 : 1;
		newRow(r, rowType, rowType == 1 ? "New Order" : rowType == 2 ? "Amend Order" : "Execute Order");
		if (rowType == 1)
		{
			String error = check(r, false);
			if (error == null)
			{
				Order o = new Order();
				o.account = r.account;
				o.contract = r.contract;
				o.side = r.side;
				o.created = stamp(System.currentTimeMillis());
				error = setOrder(o, m, session);
				if (error == null)
				{
					o.number = nextOrder++;
					working.add(o);
					pushWorking(o, false);
					update(r, "1", DONE, "Order " + o.number + " accepted");
					server.log(session + ": order " + o.number + " " + o.side + " " + (long) o.amount + " "
							+ o.contract.symbol + (o.type == 0 ? " limit " : " stop ") + o.contract.format(o.price));
					return;
				}
			}
			fail(r, error);
			return;
		}
		Order o = findWorking(PriceFeed.parseInt(m.getField("orderno"), -1));
		if (o == null || !AccountBook.canSee(session.getUser(), o.account.code))
		{
			fail(r, REJECTED_INVALID);
			return;
		}
		if (rowType == 2)
		{
			boolean alerted = o.alertPrice > 0;
			String error = o.account.locked ? LOCKED : setOrder(o, m, session);
			if (error != null)
			{
				fail(r, error);
				return;
			}
			if (alerted) pushAlert(o); else pushWorking(o, false);
			update(r, "1", DONE, "Order " + o.number + " amended");
			return;
		}
		String error = execute(o, executionPrice(session, o, m.getField("price")), session.getUser().userId);
		if (error != null)
		{
			fail(r, error);
		}
		else
		{
			update(r, "1", DONE, "Order " + o.number + " executed at " + o.contract.format(o.executedPrice));
		}
	}

	/** Reads an order's terms from a 4/1 new or amend message; null when they are acceptable, else the reason. */
	private String setOrder(Order o, KeyValueMessage m, ClientSession session)
	{
		PriceFeed.Contract c = o.contract;
		if (!c.tradable)
		{
			return NOT_TRADABLE;
		}
		if (!c.allowOrders)
		{
			return NO_ORDERS;
		}
		double price = PriceFeed.parseDouble(m.getField("price"), -1);
		double amount = PriceFeed.parseDouble(m.getField("amount"), -1);
		int type = PriceFeed.parseInt(m.getField("otype"), o.type);
		if (price <= 0 || amount <= 0)
		{
			return REJECTED_INVALID;
		}
		// a buy limit or a sell stop lies below the market, a buy stop or a sell limit above, by op points
		double market = c.dealPrice(o.side);
		double distance = c.minDistance * c.point() - c.point() / 2;
		boolean below = ("B".equals(o.side)) == (type == 0);
		if (below ? price > market - distance : price < market + distance)
		{
			return TOO_CLOSE;
		}
		int trail = PriceFeed.parseInt(m.getField("trail"), -1);
		if (type == 1 && trail > 0 && (trail < c.trailMin || trail > c.trailMax))
		{
			return REJECTED_INVALID;
		}
		o.price = c.round(price);
		o.amount = Math.round(amount);
		o.type = type;
		o.trail = type == 1 ? trail : -1;
		o.goodTill = PriceFeed.parseInt(m.getField("goodtil"), 1);
		o.expiry = expiry(o.goodTill, m.getField("gtdate"), m.getField("gttime"));
		o.goodTillTime = o.expiry == Long.MAX_VALUE ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.expiry));
		o.liqMethod = PriceFeed.parseInt(m.getField("liqmethod"), -1);
		o.liqRef = m.getField("liqref") == null ? "" : m.getField("liqref");
		o.ocoRef = PriceFeed.parseInt(m.getField("ocoref"), -1);
		o.profitRate = PriceFeed.parseDouble(m.getField("profitrate"), 0);
		o.cutRate = PriceFeed.parseDouble(m.getField("cutrate"), 0);
		o.comment = m.getField("comment") == null ? "" : m.getField("comment");
		o.dealer = session.getUser().userId;
		o.amended = stamp(System.currentTimeMillis());
		o.alertPrice = 0;
		return null;
	}

	/** End of the trade date (2), of this week's Friday (0), the date and time given, or never (1). */
	private long expiry(int goodTill, String gtDate, String gtTime)
	{
		if (gtDate != null && gtDate.trim().length() > 0)
		{
			try
			{
				String time = gtTime == null || gtTime.trim().length() == 0 ? "23:59" : gtTime.trim();
				return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(gtDate.trim() + " " + time).getTime();
			}
			catch (ParseException e)
			{
				// falls back to the good-till kind
			}
		}
		if (goodTill == 1)
		{
			return Long.MAX_VALUE;
		}
		Calendar cal = Calendar.getInstance();
		if (goodTill == 0)
		{
			while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY)
			{
				cal.add(Calendar.DATE, 1);
			}
		}
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		return cal.getTimeInMillis();
	}

	/** A dealer executes at the price given; anybody else at the market price. */
	private double executionPrice(ClientSession session, Order o, String price)
	{
		double p = PriceFeed.parseDouble(price, -1);
		return "1".equals(session.getUser().level) && p > 0 ? o.contract.round(p) : o.contract.dealPrice(o.side);
	}

	/**
	 * Fills the working order at the price into positions; on success it leaves the working orders for the
	 * executed ones, its OCO partner is cancelled and its profit and cut-loss rates become an OCO pair of
	 * orders that liquidate the new position. On failure the order stays and the reason is returned.
	 */
	private String execute(Order o, double price, String dealer)
	{
		if (o.account.locked)
		{
			return LOCKED;
		}
		if (!o.contract.tradable)
		{
			return NOT_TRADABLE;
		}
		Trade t = trade(o.account, o.contract, o.side, o.amount, price, o.liqMethod, o.liqRef, dealer, o.account.code);
		if (t.error != null)
		{
			return t.error;
		}
		working.remove(o);
		o.executedPrice = price;
		o.executedAmount = o.amount;
		o.doneTime = System.currentTimeMillis();
		o.executed = stamp(o.doneTime);
		o.dealer = dealer;
		executed.add(o);
		pushWorking(o, true);
		pushRecords(o.account, orderMessage(2, 10, one(o), "5", "2", false));
		for (Order partner : new ArrayList<Order>(working))
		{
			if (partner.number == o.ocoRef || partner.ocoRef == o.number)
			{
				cancel(partner, "OCO: order " + o.number + " executed", "AUTO");
			}
		}
		if (t.opened != null && (o.profitRate > 0 || o.cutRate > 0))
		{
			Order profit = o.profitRate > 0 ? attached(o, t.opened, o.profitRate, 0) : null;
			Order cut = o.cutRate > 0 ? attached(o, t.opened, o.cutRate, 1) : null;
			if (profit != null && cut != null)
			{
				profit.ocoRef = cut.number;
				cut.ocoRef = profit.number;
			}
			for (Order added : new Order[] { profit, cut })
			{
				if (added != null)
				{
					working.add(added);
					pushWorking(added, false);
				}
			}
		}
		return null;
	}

	/** A limit (type 0) or stop (1) order liquidating the position at the rate. */
	private Order attached(Order parent, AccountBook.Position p, double rate, int type)
	{
		Order o = new Order();
		o.number = nextOrder++;
		o.account = p.account;
		o.contract = p.contract;
		o.side = "B".equals(p.side) ? "S" : "B";
		o.price = p.contract.round(rate);
		o.amount = p.amount;
		o.type = type;
		o.goodTill = 1;
		o.liqMethod = 3;
		o.liqRef = p.ticket + "|" + (long) p.amount + ",";
		o.dealer = parent.dealer;
		o.created = o.amended = stamp(System.currentTimeMillis());
		o.comment = (type == 0 ? "Profit" : "Cut loss") + " of order " + parent.number;
		return o;
	}

	private void cancel(Order o, String comment, String dealer)
	{
		working.remove(o);
		o.comment = comment;
		o.dealer = dealer;
		o.doneTime = System.currentTimeMillis();
		o.executed = stamp(o.doneTime);
		cancelled.add(o);
		pushWorking(o, true);
		pushRecords(o.account, orderMessage(2, 11, one(o), "5", "2", true));
		server.log("Order " + o.number + " cancelled: " + comment);
	}

	/** 2/11 type=1 cancel, 2/61 reset an alerted order, 2/10 type=1 order=execute an alerted one. */
	private void orderCommand(ClientSession session, KeyValueMessage m)
	{
		KeyValueMessage reply = new KeyValueMessage(m.getMsgType(), m.getMsgSubtype());
		reply.addField("type", "1");
		reply.addField("orderno", m.getField("orderno"));
		Order o = findWorking(PriceFeed.parseInt(m.getField("orderno"), -1));
		String status;
		if (o == null || !AccountBook.canSee(session.getUser(), o.account.code))
		{
			status = REJECTED_INVALID;
		}
		else if (m.getMsgSubtype() == 11)
		{
			cancel(o, "Cancelled by " + session.getUser().userId, session.getUser().userId);
			status = "0";
		}
		else if (m.getMsgSubtype() == 61)
		{
			if (!"1".equals(session.getUser().level))
			{
				status = REJECTED_INVALID;
			}
			else
			{
				o.alertPrice = 0;
				pushAlert(o);
				status = "0";
			}
		}
		else
		{
			String error = execute(o, executionPrice(session, o, m.getField("price")), session.getUser().userId);
			status = error == null ? "0" : error;
		}
		reply.addField("status", status);
		server.log(session + ": " + m.getField("order") + " order " + m.getField("orderno") + ", status " + status);
		session.send(reply);
	}

	/** 2/74 {ac, lock 1/0} from an AE or dealer; reply 2/74 {status, ac, lock}; a locked account cannot trade. */
	private void lock(ClientSession session, KeyValueMessage m)
	{
		AccountBook.Account a = book.get(m.getField("ac"));
		KeyValueMessage reply = new KeyValueMessage(2, 74);
		reply.addField("ac", m.getField("ac"));
		reply.addField("lock", m.getField("lock"));
		if (a == null || "2".equals(session.getUser().level))
		{
			reply.addField("status", REJECTED_INVALID);
		}
		else
		{
			a.locked = "1".equals(m.getField("lock"));
			reply.addField("status", "0");
			book.push(a, new ArrayList<AccountBook.Position>(), new ArrayList<AccountBook.Position>());
			server.log(session + ": account " + a.code + (a.locked ? " locked" : " unlocked"));
		}
		session.send(reply);
	}

	// ---------------------------------------------------------------- every second

	/** After the prices moved: trailing stops follow, crossed orders fill (or alert), re-quotes expire. */
	void onTick()
	{
		long now = System.currentTimeMillis();
		String today = day(now);
		if (!today.equals(tradeDate))
		{
			tradeDate = today;
			book.newDay();
		}
		for (Order o : new ArrayList<Order>(working))
		{
			if (!working.contains(o))
			{
				continue;
			}
			PriceFeed.Contract c = o.contract;
			if (now > o.expiry)
			{
				cancel(o, "Expired", "AUTO");
				continue;
			}
			double market = c.dealPrice(o.side);
			if (o.type == 1 && o.trail > 0)
			{
				double trailed = "B".equals(o.side) ? Math.min(o.price, c.round(market + o.trail * c.point()))
						: Math.max(o.price, c.round(market - o.trail * c.point()));
				if (trailed != o.price)
				{
					o.price = trailed;
					pushWorking(o, false);
				}
			}
			boolean crossed = ("B".equals(o.side) == (o.type == 0)) ? market <= o.price + c.point() / 2
					: market >= o.price - c.point() / 2;
			if (!crossed || !c.tradable)
			{
				continue;
			}
			if (c.autoDeal && (c.maxAutoLot < 0 || o.amount / c.size <= c.maxAutoLot + 0.000001))
			{
				String error = execute(o, market, "AUTO");
				if (error != null)
				{
					cancel(o, "Not executed: " + text(error), "AUTO");
				}
			}
			else if (o.alertPrice <= 0)
			{
				o.alertPrice = market;
				pushAlert(o);
				server.log("Order " + o.number + " alerted at " + c.format(market));
			}
		}
		for (Iterator<Request> it = requotes.values().iterator(); it.hasNext();)
		{
			Request r = it.next();
			if (now > r.deadline)
			{
				it.remove();
				update(r, "-1", TIMED_OUT, "Re-quote timed out");
			}
			else if (r.contract.dealPrice(r.side) != r.price)
			{
				r.price = r.contract.dealPrice(r.side);
				KeyValueMessage p = new KeyValueMessage(5, 3);
				p.addField("pid", r.pid);
				p.addField("price", r.contract.format(r.price));
				r.session.send(p);
			}
		}
	}

	// ---------------------------------------------------------------- history queries and pushes

	/** 2/10, 2/11, 2/32 type=2 {ga (0 today, 1 fd..td), fd, td, ac (-1 all)}: reply rettype 2 (2/32: 1), status 4. */
	private void query(ClientSession session, KeyValueMessage m)
	{
		long[] range = range(m);
		String ac = m.getField("ac");
		List<Order> orders = new ArrayList<Order>();
		List<Liquidation> liqs = new ArrayList<Liquidation>();
		int sub = m.getMsgSubtype();
		for (Order o : sub == 10 ? executed : cancelled)
		{
			if (sub != 32 && wanted(session, o.account, ac, o.doneTime, range))
			{
				orders.add(o);
			}
		}
		if (sub == 32)
		{
			for (Liquidation l : liquidations)
			{
				if (wanted(session, l.account, ac, l.time, range))
				{
					liqs.add(l);
				}
			}
		}
		session.send(sub == 32 ? liquidationMessage(liqs, "1", "4") : orderMessage(2, sub, orders, "2", "4", sub == 11));
		server.log(session + ": query 2/" + sub + " ac " + ac + ": " + (sub == 32 ? liqs.size() : orders.size()) + " record(s)");
	}

	private static boolean wanted(ClientSession session, AccountBook.Account a, String ac, long time, long[] range)
	{
		return AccountBook.canSee(session.getUser(), a.code) && (ac == null || "-1".equals(ac) || ac.length() == 0
				|| ac.equals(a.code)) && time >= range[0] && time < range[1];
	}

	/** Today, or from the start of fd to the end of td (either may be missing). */
	private long[] range(KeyValueMessage m)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		if (!"1".equals(m.getField("ga")))
		{
			return new long[] { cal.getTimeInMillis(), cal.getTimeInMillis() + 86400000L };
		}
		Date from = parseDate(m.getField("fd")), to = parseDate(m.getField("td"));
		return new long[] { from == null ? 0 : from.getTime(), to == null ? Long.MAX_VALUE : to.getTime() + 86400000L };
	}

	private static Date parseDate(String text)
	{
		if (text == null || text.trim().length() == 0)
		{
			return null;
		}
		for (String pattern : new String[] { "MMM d, yyyy", "yyyy-MM-dd", "yyyy/MM/dd", "dd/MM/yyyy", "d MMM yyyy", "dd-MMM-yyyy" })
		{
			try
			{
				SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
				f.setLenient(false);
				return f.parse(text.trim());
			}
			catch (ParseException e)
			{
				// next pattern
			}
		}
		return null;
	}

	/** Today's executed, cancelled and liquidation records and the working orders the session may see. */
	void sendSnapshot(ClientSession session)
	{
		long[] today = range(new KeyValueMessage());
		List<Order> w = new ArrayList<Order>(), e = new ArrayList<Order>(), x = new ArrayList<Order>();
		List<Liquidation> l = new ArrayList<Liquidation>();
		for (Order o : working)
		{
			if (AccountBook.canSee(session.getUser(), o.account.code))
			{
				w.add(o);
			}
		}
		for (Order o : executed)
		{
			if (wanted(session, o.account, null, o.doneTime, today))
			{
				e.add(o);
			}
		}
		for (Order o : cancelled)
		{
			if (wanted(session, o.account, null, o.doneTime, today))
			{
				x.add(o);
			}
		}
		for (Liquidation q : liquidations)
		{
			if (wanted(session, q.account, null, q.time, today))
			{
				l.add(q);
			}
		}
		session.send(workingMessage(w, "4", false));
		session.send(orderMessage(2, 10, e, "5", "4", false));
		session.send(orderMessage(2, 11, x, "5", "4", true));
		session.send(liquidationMessage(l, "3", "4"));
	}

	private void pushWorking(Order o, boolean removed)
	{
		pushRecords(o.account, workingMessage(one(o), "2", removed));
	}

	/**
	 * A change of the alert (alerted, reset, amended): the order goes out as removed, then added again.
	 * WorkingOrderPanel takes an order's alert price (alert<i> -> pendingPrices) only as the order enters its list.
	 */
	private void pushAlert(Order o)
	{
		pushWorking(o, true);
		pushWorking(o, false);
	}

	private void pushRecords(AccountBook.Account a, KeyValueMessage m)
	{
		sendToViewers(a, m);
	}

	private void sendToViewers(AccountBook.Account a, KeyValueMessage m)
	{
		for (ClientSession s : server.getSessions())
		{
			if (s.isLoggedIn() && AccountBook.canSee(s.getUser(), a.code))
			{
				s.send(m);
			}
		}
	}

	/** 9/1 {status, noitem, per order the fields WorkingOrderPanel.onUpdate reads, plus alert}. */
	private KeyValueMessage workingMessage(Collection<Order> list, String status, boolean removed)
	{
		KeyValueMessage m = new KeyValueMessage(9, 1);
		m.addField("status", status);
		m.addField("noitem", String.valueOf(list.size()));
		int i = 0;
		for (Order o : list)
		{
			i++;
			m.addField("_is" + i, removed ? "3" : "2");
			orderFields(m, i, o);
			m.addField("amended" + i, o.amended);
			m.addField("trail" + i, String.valueOf(o.trail));
			m.addField("profitrate" + i, o.profitRate > 0 ? o.contract.format(o.profitRate) : "0");
			m.addField("cutrate" + i, o.cutRate > 0 ? o.contract.format(o.cutRate) : "0");
			m.addField("alert" + i, o.alertPrice > 0 ? o.contract.format(o.alertPrice) : "0");
		}
		return m;
	}

	/** 2/10 (executed) or 2/11 (cancelled) {rettype, status, noitem, per order ... executed, examount | comment}. */
	private KeyValueMessage orderMessage(int type, int sub, Collection<Order> list, String rettype, String status, boolean cancelledOnes)
	{
		KeyValueMessage m = new KeyValueMessage(type, sub);
		m.addField("rettype", rettype);
		m.addField("status", status);
		m.addField("noitem", String.valueOf(list.size()));
		int i = 0;
		for (Order o : list)
		{
			i++;
			m.addField("_is" + i, "1");
			orderFields(m, i, o);
			m.addField("created" + i, o.created);
			m.addField("executed" + i, o.executed);
			if (cancelledOnes)
			{
				m.addField("comment" + i, o.comment);
			}
			else
			{
				m.addField("examount" + i, String.valueOf((long) o.executedAmount));
				m.addField("exprice" + i, o.contract.format(o.executedPrice));
			}
		}
		return m;
	}

	private static void orderFields(KeyValueMessage m, int i, Order o)
	{
		m.addField("ono" + i, String.valueOf(o.number));
		m.addField("ac" + i, o.account.code);
		m.addField("gc" + i, o.account.group);
		m.addField("mkt" + i, o.contract.symbol);
		m.addField("b/s" + i, o.side);
		m.addField("price" + i, o.contract.format(o.price));
		m.addField("amount" + i, String.valueOf((long) o.amount));
		m.addField("s/l" + i, String.valueOf(o.type));
		m.addField("gt" + i, String.valueOf(o.goodTill));
		m.addField("gttime" + i, o.goodTillTime);
		m.addField("dealer" + i, o.dealer);
		m.addField("dp" + i, String.valueOf(o.contract.decimals));
		m.addField("cs" + i, String.valueOf((long) o.contract.size));
		m.addField("liqmethod" + i, String.valueOf(o.liqMethod));
		m.addField("ocoref" + i, String.valueOf(o.ocoRef));
		m.addField("liqrate" + i, "-1");
		m.addField("liqref" + i, o.liqRef);
	}

	/** 2/32 {rettype, status, noitem, per liquidation the fields LiquidationView.onUpdate reads}. */
	private KeyValueMessage liquidationMessage(Collection<Liquidation> list, String rettype, String status)
	{
		KeyValueMessage m = new KeyValueMessage(2, 32);
		m.addField("rettype", rettype);
		m.addField("status", status);
		m.addField("noitem", String.valueOf(list.size()));
		int i = 0;
		for (Liquidation l : list)
		{
			i++;
			PriceFeed.Contract c = l.contract;
			m.addField("_is" + i, "1");
			m.addField("ic" + i, c.symbol);
			m.addField("at" + i, "0");
			m.addField("st" + i, new SimpleDateFormat("HH:mm:ss").format(new Date(l.time)));
			m.addField("dp" + i, String.valueOf(c.decimals));
			m.addField("gc" + i, l.account.group);
			m.addField("ac" + i, l.account.code);
			m.addField("ed" + i, l.date);
			m.addField("ono" + i, String.valueOf(l.number));
			m.addField("qty" + i, String.valueOf((long) l.amount));
			m.addField("sed" + i, l.sellDate);
			m.addField("sno" + i, l.sellRef);
			m.addField("sep" + i, l.sellPrice);
			m.addField("sclient" + i, l.sellClient);
			m.addField("sdealer" + i, l.sellDealer);
			m.addField("bed" + i, l.buyDate);
			m.addField("bno" + i, l.buyRef);
			m.addField("bep" + i, l.buyPrice);
			m.addField("bclient" + i, l.buyClient);
			m.addField("bdealer" + i, l.buyDealer);
			m.addField("wil" + i, l.side);
			m.addField("com" + i, "0.00");
			m.addField("pl" + i, AccountBook.money(l.profit));
			m.addField("in" + i, "0.00");
			m.addField("vd" + i, l.valueDate);
			m.addField("cs" + i, String.valueOf((long) c.size));
			m.addField("crate" + i, String.format(Locale.US, "%.6f", l.rate));
			m.addField("trf" + i, "0.00");
		}
		return m;
	}

	// ---------------------------------------------------------------- pending-request rows

	private Request request(ClientSession session, KeyValueMessage m, String contractField)
	{
		Request r = new Request();
		r.session = session;
		r.message = m;
		r.pid = m.getField("pid") != null && m.getField("pid").length() > 0 ? m.getField("pid") : "S" + nextPid++;
		r.account = book.get(m.getField("ac"));
		r.contract = prices.get(m.getField(contractField));
		r.side = m.getField("b/s");
		r.amount = PriceFeed.parseDouble(m.getField("amount"), -1);
		r.price = PriceFeed.parseDouble(m.getField("price"), -1);
		if (r.contract == null || r.account == null)
		{
			Order o = findWorking(PriceFeed.parseInt(m.getField("orderno"), -1));
			if (o != null)
			{
				r.contract = r.contract == null ? o.contract : r.contract;
				r.account = r.account == null ? o.account : r.account;
			}
		}
		return r;
	}

	/** Null when the account may deal in the contract now, else the reason. */
	private String check(Request r, boolean deal)
	{
		if (r.account == null || r.contract == null || !AccountBook.canSee(r.session.getUser(), r.account.code)
				|| !("B".equals(r.side) || "S".equals(r.side)) || r.amount <= 0 || (deal && r.price <= 0))
		{
			return REJECTED_INVALID;
		}
		if (r.account.locked)
		{
			return LOCKED;
		}
		return r.contract.tradable ? null : NOT_TRADABLE;
	}

	/** The reply to a 5/1 or 4/1 request (same header): the fields of the client's new pending row. */
	private void newRow(Request r, int type, String action)
	{
		KeyValueMessage m = new KeyValueMessage(r.message.getMsgType(), r.message.getMsgSubtype());
		m.addField("pid", r.pid);
		m.addField("type", String.valueOf(type));
		m.addField("act", action);
		m.addField("ref", r.message.getField("orderno") == null ? "" : r.message.getField("orderno"));
		m.addField("ac", r.message.getField("ac"));
		m.addField("mkt", r.contract == null ? r.message.getField("contract") : r.contract.symbol);
		m.addField("b/s", r.side);
		m.addField("price", r.message.getField("price"));
		m.addField("amount", r.message.getField("amount"));
		m.addField("cs", r.contract == null ? "1" : String.valueOf((long) r.contract.size));
		m.addField("status", "0");
		m.addField("statusmsg", "Pending");
		m.addField("remcode", PENDING);
		m.addField("msg", text(PENDING));
		r.session.send(m);
	}

	/** 12/1 {pid, _is 2, status (0 pending, 1 done, -1 failed), statusmsg, remcode, msg}. */
	private void update(Request r, String status, String remcode, String msg)
	{
		KeyValueMessage m = new KeyValueMessage(12, 1);
		m.addField("pid", r.pid);
		m.addField("_is", "2");
		m.addField("status", status);
		m.addField("statusmsg", "1".equals(status) ? "Done" : "-1".equals(status) ? "Failed" : "Pending");
		m.addField("remcode", remcode);
		m.addField("msg", msg);
		r.session.send(m);
	}

	private void fail(Request r, String remcode)
	{
		update(r, "-1", remcode, text(remcode));
		server.log(r.session + ": request " + r.pid + " (" + r.message.getMsgType() + "/" + r.message.getMsgSubtype()
				+ ") failed: " + text(remcode));
	}

	static String text(String remcode)
	{
		if (PENDING.equals(remcode)) return "Request received";
		if (LOCKED.equals(remcode)) return "Account locked";
		if (NOT_TRADABLE.equals(remcode)) return "Contract not tradable";
		if (NO_MARGIN.equals(remcode)) return "Not enough margin";
		if (NO_ORDERS.equals(remcode)) return "Orders not allowed for this contract";
		if (TOO_CLOSE.equals(remcode)) return "Price too close to the market";
		return "Invalid request";
	}

	private Order findWorking(int number)
	{
		for (Order o : working)
		{
			if (o.number == number)
			{
				return o;
			}
		}
		return null;
	}

	/** The client user id when the session is the account's own client, else the account code. */
	private static String clientOf(ClientSession session, AccountBook.Account a)
	{
		return "2".equals(session.getUser().level) ? session.getUser().userId : a.code;
	}

	private static List<Order> one(Order o)
	{
		List<Order> list = new ArrayList<Order>();
		list.add(o);
		return list;
	}

	private static String stamp(long time)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	private static String day(long time)
	{
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/** The closed deals recorded so far (the statement page reads them). */
	List<Liquidation> liquidations()
	{
		return liquidations;
	}
}
