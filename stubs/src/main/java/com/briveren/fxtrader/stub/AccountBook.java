package com.briveren.fxtrader.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.briveren.fxtrader.common.message.KeyValueMessage;

/**
 * The accounts of stubs/accounts.txt, their balances and open positions; margin and equity from live prices.
 * Pushes 7/1 (accounts) and 7/9 (positions) as TradingStateManager.dispatchMessage reads them, each to the
 * sessions that may see the account.
 */
class AccountBook
{
	static final String DEFAULT_FILE = "stubs/accounts.txt";

	static class Account
	{
		final String code, group, ae, hierarchy, currency;
		final double alert, call, cut;
		double balance, startBalance, dayProfit, totalProfit;
		boolean locked;

		Account(String[] f)
		{
			code = f[0];
			group = f[1];
			ae = f[2];
			hierarchy = f[3];
			currency = f[4];
			balance = startBalance = Double.parseDouble(f[5]);
			alert = Double.parseDouble(f[6]);
			call = Double.parseDouble(f[7]);
			cut = Double.parseDouble(f[8]);
		}
	}

	static class Position
	{
		final int ticket;
		final Account account;
		final PriceFeed.Contract contract;
		final String side, openDate, valueDate, dealer;
		final double openPrice;
		double amount;

		Position(int ticket, Account account, PriceFeed.Contract contract, String side, double amount, double openPrice,
				String openDate, String valueDate, String dealer)
		{
			this.ticket = ticket;
			this.account = account;
			this.contract = contract;
			this.side = side;
			this.amount = amount;
			this.openPrice = openPrice;
			this.openDate = openDate;
			this.valueDate = valueDate;
			this.dealer = dealer;
		}
	}

	private final StandInServer server;
	private final PriceFeed prices;
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** Open positions in the order they were opened (FIFO order). */
	private final List<Position> positions = new ArrayList<Position>();

	AccountBook(StandInServer server, PriceFeed prices, String path) throws IOException
	{
		this.server = server;
		this.prices = prices;
		BufferedReader reader = new BufferedReader(new InputStreamReader(PriceFeed.open(path, DEFAULT_FILE, "accounts.txt"), "UTF-8"));
		try
		{
			for (String[] f : PriceFeed.readLines(reader, 9, "accounts"))
			{
				accounts.put(f[0], new Account(f));
			}
		}
		finally
		{
			reader.close();
		}
	}

	Account get(String code)
	{
		return code == null ? null : accounts.get(code);
	}

	Collection<Account> all()
	{
		return accounts.values();
	}

	/** A client sees its own account only; AE and dealer users see all. */
	static boolean canSee(UserStore.User user, String accountCode)
	{
		return user != null && ("1".equals(user.level) || "3".equals(user.level) || user.accountCode.equals(accountCode));
	}

	List<Position> positions()
	{
		return positions;
	}

	Position findPosition(int ticket)
	{
		for (Position p : positions)
		{
			if (p.ticket == ticket)
			{
				return p;
			}
		}
		return null;
	}

	/** The account's open positions in the contract on that side, oldest first. */
	List<Position> positions(Account account, PriceFeed.Contract contract, String side)
	{
		List<Position> list = new ArrayList<Position>();
		for (Position p : positions)
		{
			if (p.account == account && p.contract == contract && p.side.equals(side))
			{
				list.add(p);
			}
		}
		return list;
	}

	/** Profit or loss of closing that amount of the position at the price, in the account currency. */
	double profit(Position p, double amount, double closePrice)
	{
		double inCounter = ("B".equals(p.side) ? 1 : -1) * (closePrice - p.openPrice) * amount;
		return Math.round(inCounter * prices.convert(p.contract.counter, p.account.currency) * 100) / 100.0;
	}

	/** Balance plus the open positions' profit or loss at the current prices. */
	double equity(Account account)
	{
		double equity = account.balance;
		for (Position p : positions)
		{
			if (p.account == account)
			{
				equity += profit(p, p.amount, p.contract.closePrice(p.side));
			}
		}
		return equity;
	}

	/**
	 * Margin needed by the account's positions, with `extraLots` more lots on `side` of `contract` (net margin
	 * mode 2: per contract, net lots at the net margin and hedged lots at the hedged margin).
	 */
	double margin(Account account, PriceFeed.Contract extraContract, String extraSide, double extraLots)
	{
		double margin = 0;
		for (PriceFeed.Contract c : prices.all())
		{
			double buy = 0, sell = 0;
			for (Position p : positions)
			{
				if (p.account == account && p.contract == c)
				{
					if ("B".equals(p.side))
					{
						buy += p.amount / c.size;
					}
					else
					{
						sell += p.amount / c.size;
					}
				}
			}
			if (c == extraContract)
			{
				if ("B".equals(extraSide))
				{
					buy += extraLots;
				}
				else
				{
					sell += extraLots;
				}
			}
			margin += (Math.abs(buy - sell) * c.netMargin + Math.min(buy, sell) * c.hedgeMargin)
					* prices.convert("USD", account.currency);
		}
		return margin;
	}

	Position open(int ticket, Account account, PriceFeed.Contract contract, String side, double amount, double price,
			String date, String valueDate, String dealer)
	{
		Position p = new Position(ticket, account, contract, side, amount, price, date, valueDate, dealer);
		positions.add(p);
		return p;
	}

	/** Closes that amount of the position at the price; returns the realised profit, booked to the balance. */
	double close(Position p, double amount, double price)
	{
		double profit = profit(p, amount, price);
		p.amount -= amount;
		if (p.amount <= 0.000001)
		{
			positions.remove(p);
		}
		p.account.balance += profit;
		p.account.dayProfit += profit;
		p.account.totalProfit += profit;
		return profit;
	}

	/** A new trade date: today's balance becomes the start balance, the day's profit starts at 0. */
	void newDay()
	{
		for (Account a : accounts.values())
		{
			a.startBalance = a.balance;
			a.dayProfit = 0;
		}
	}

	/** 7/1 {status, NOC, per account: _is, ac, gc, hier, ae, sc, bl, pe, net, type, mcu, npm, hpm, fam*, ...}. */
	KeyValueMessage accountMessage(Collection<Account> list, String status)
	{
		KeyValueMessage m = new KeyValueMessage(7, 1);
		m.addField("status", status);
		m.addField("NOC", String.valueOf(list.size()));
		int i = 0;
		for (Account a : list)
		{
			i++;
			m.addField("_is" + i, "2");
			m.addField("ac" + i, a.code);
			m.addField("gc" + i, a.group);
			m.addField("hier" + i, a.hierarchy);
			m.addField("ae" + i, a.ae);
			m.addField("sc" + i, a.currency);
			m.addField("bl" + i, money(a.balance));
			m.addField("pe" + i, money(a.balance));
			m.addField("cl" + i, "0.00");
			m.addField("net" + i, "2");
			m.addField("type" + i, "0");
			m.addField("mcu" + i, a.currency);
			m.addField("npm" + i, money(averageMargin(true)));
			m.addField("hpm" + i, money(averageMargin(false)));
			m.addField("famalert" + i, String.valueOf(a.alert));
			m.addField("famcall" + i, String.valueOf(a.call));
			m.addField("famcut" + i, String.valueOf(a.cut));
			m.addField("alk" + i, a.cut > 0 ? "1" : "0"); // auto cut-loss below famcut (a dealer's margin monitor sends 2/49)
			m.addField("pbl" + i, money(a.totalProfit));
			m.addField("sbl" + i, money(a.startBalance));
			m.addField("lastbl" + i, money(a.startBalance));
			m.addField("daypl" + i, money(a.dayProfit));
			m.addField("fser" + i, "1.0");
			m.addField("sref" + i, a.code);
			m.addField("blc" + i, "0");
			m.addField("lock" + i, a.locked ? "1" : "0");
			// what the stand-in itself reckons from the current prices
			m.addField("eq" + i, money(equity(a)));
			m.addField("im" + i, money(margin(a, null, null, 0)));
		}
		return m;
	}

	/** The contracts' mean net (or hedged) margin per lot, as the account-level default. */
	private double averageMargin(boolean net)
	{
		double sum = 0;
		for (PriceFeed.Contract c : prices.all())
		{
			sum += net ? c.netMargin : c.hedgeMargin;
		}
		return prices.all().isEmpty() ? 0 : sum / prices.all().size();
	}

	/** 7/9 {status, noitem, per position: _is (1/2, 3 = closed), ono, ac, gc, ic, b/s, ed, dp, ep, ir, qty, ...}. */
	KeyValueMessage positionMessage(Collection<Position> list, String status, boolean closed)
	{
		KeyValueMessage m = new KeyValueMessage(7, 9);
		m.addField("status", status);
		m.addField("noitem", String.valueOf(list.size()));
		int i = 0;
		for (Position p : list)
		{
			i++;
			PriceFeed.Contract c = p.contract;
			m.addField("_is" + i, closed ? "3" : "2");
			m.addField("ono" + i, String.valueOf(p.ticket));
			m.addField("ac" + i, p.account.code);
			m.addField("gc" + i, p.account.group);
			m.addField("ic" + i, c.symbol);
			m.addField("b/s" + i, p.side);
			m.addField("ed" + i, p.openDate);
			m.addField("dp" + i, String.valueOf(c.decimals));
			m.addField("ep" + i, c.format(p.openPrice));
			m.addField("ir" + i, "0");
			m.addField("qty" + i, String.valueOf((long) Math.round(p.amount)));
			m.addField("vd" + i, p.valueDate);
			m.addField("com" + i, "0.00");
			m.addField("in" + i, "0.00");
			m.addField("cs" + i, String.valueOf((long) c.size));
			m.addField("ti" + i, p.dealer);
			m.addField("np" + i, money(c.netMargin));
			m.addField("hp" + i, money(c.hedgeMargin));
		}
		return m;
	}

	/** Sends the accounts and positions the session may see, as full snapshots (status 4). */
	void sendSnapshot(ClientSession session)
	{
		List<Account> visible = new ArrayList<Account>();
		for (Account a : accounts.values())
		{
			if (canSee(session.getUser(), a.code))
			{
				visible.add(a);
			}
		}
		List<Position> open = new ArrayList<Position>();
		for (Position p : positions)
		{
			if (canSee(session.getUser(), p.account.code))
			{
				open.add(p);
			}
		}
		session.send(accountMessage(visible, "4"));
		session.send(positionMessage(open, "4", false));
	}

	/** Sends the account, then its changed and closed positions, to every session that may see it. */
	void push(Account account, Collection<Position> changed, Collection<Position> closed)
	{
		List<Account> one = new ArrayList<Account>();
		one.add(account);
		KeyValueMessage accountMessage = accountMessage(one, "2");
		for (ClientSession session : server.getSessions())
		{
			if (session.isLoggedIn() && canSee(session.getUser(), account.code))
			{
				session.send(accountMessage);
				if (!changed.isEmpty())
				{
					session.send(positionMessage(changed, "2", false));
				}
				if (!closed.isEmpty())
				{
					session.send(positionMessage(closed, "2", true));
				}
			}
		}
	}

	static String money(double value)
	{
		return String.format(java.util.Locale.US, "%.2f", value);
	}
}
