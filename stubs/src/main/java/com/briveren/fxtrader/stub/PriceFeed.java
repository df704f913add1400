package com.briveren.fxtrader.stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.briveren.fxtrader.common.message.KeyValueMessage;

/**
 * The contracts of stubs/contracts.txt and their prices: a bounded random walk every second, the day's high
 * and low of the bid, pushed as 6/1 (PriceIndicator.updateContracts) to logged-in sessions. Type 6 also takes
 * the dealer's contract settings (6/5, ContractSettingDialog's result code and value).
 */
class PriceFeed implements MessageHandler
{
	static final String DEFAULT_FILE = "stubs/contracts.txt";

	/** ContractSettingDialog result codes. */
	static final int TRADABLE = 3, NOT_TRADABLE = 4, AUTO_DEAL = 5, NO_AUTO_DEAL = 6, HIGH_BID = 7, LOW_BID = 8,
			ALLOW_ORDERS = 9, NO_ORDERS = 10, HIGH_SPREAD = 11, LOW_SPREAD = 12;

	/** How far the bid may walk away from the start bid. */
	static final double BOUND = 0.02;

	static class Contract
	{
		final String symbol, name, base, counter;
		final int decimals, pipDecimals, minDistance, trailMin, trailMax, fileSpread;
		final double size, startBid, netMargin, hedgeMargin;
		int spread;
		double bid, high, low;
		/** The day's high or low bid as the dealer set it (-1: none); a bid beyond it ends it. */
		double highOverride = -1, lowOverride = -1;
		boolean tradable = true, autoDeal = true, allowOrders = true;
		double maxAutoLot = -1;
		long sequence;
		String time = "--:--"; // ti before the first tick: the placeholder the chart window skips
		boolean changed = true;

		Contract(String[] f)
		{
			symbol = f[0];
			name = f[1];
			base = f[2];
			counter = f[3];
			decimals = Integer.parseInt(f[4]);
			pipDecimals = Integer.parseInt(f[5]);
			size = Double.parseDouble(f[6]);
			fileSpread = spread = Integer.parseInt(f[7]);
			startBid = bid = high = low = Double.parseDouble(f[8]);
			netMargin = Double.parseDouble(f[9]);
			hedgeMargin = Double.parseDouble(f[10]);
			minDistance = Integer.parseInt(f[11]);
			trailMin = Integer.parseInt(f[12]);
			trailMax = Integer.parseInt(f[13]);
		}

		double point()
		{
			return Math.pow(10, -decimals);
		}

		double ask()
		{
			return round(bid + spread * point());
		}

		double round(double price)
		{
			return Math.round(price / point()) * point();
		}

		String format(double price)
		{
			return String.format(java.util.Locale.US, "%." + decimals + "f", price);
		}

		/** The price a deal on this side is made at: buy at the ask, sell at the bid. */
		double dealPrice(String side)
		{
			return "B".equals(side) ? ask() : bid;
		}

		/** The price a position on this side is closed at. */
		double closePrice(String side)
		{
			return "B".equals(side) ? bid : ask();
		}

		double mid()
		{
			return (bid + ask()) / 2;
		}

		String shownHigh()
		{
			return format(highOverride > 0 ? highOverride : high);
		}

		String shownLow()
		{
			return format(lowOverride > 0 ? lowOverride : low);
		}
	}

	private final StandInServer server;
	private final Map<String, Contract> contracts = new LinkedHashMap<String, Contract>();
	private final Random random = new Random();
	private String tradeDate;

	PriceFeed(StandInServer server, String path) throws IOException
	{
		this.server = server;
		BufferedReader reader = new BufferedReader(new InputStreamReader(open(path, DEFAULT_FILE, "contracts.txt"), "UTF-8"));
		try
		{
			for (String[] f : readLines(reader, 14, "contracts"))
			{
				contracts.put(f[0], new Contract(f));
			}
		}
		finally
		{
			reader.close();
		}
		tradeDate = server.getTimeService().tradeDate(System.currentTimeMillis());
	}

	/** The named data file, the repo's default one, or the one beside the classes. */
	static InputStream open(String path, String defaultPath, String resource) throws IOException
	{
		if (path != null)
		{
			return new FileInputStream(path);
		}
		if (new File(defaultPath).isFile())
		{
			return new FileInputStream(defaultPath);
		}
		InputStream in = PriceFeed.class.getResourceAsStream(resource);
		if (in == null)
		{
			throw new FileNotFoundException(defaultPath);
		}
		return in;
	}

	/** The '|'-separated, trimmed fields of each line that is not empty or a '#' comment. */
	static List<String[]> readLines(BufferedReader reader, int fieldCount, String what) throws IOException
	{
		List<String[]> lines = new ArrayList<String[]>();
		String line;
		while ((line = reader.readLine()) != null)
		{
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))
			{
				continue;
			}
			String[] fields = line.split("\\|");
			if (fields.length < fieldCount)
			{
				throw new IOException(what + " file: " + fieldCount + " fields expected in: " + line);
			}
			for (int i = 0; i < fields.length; i++)
			{
				fields[i] = fields[i].trim();
			}
			lines.add(fields);
		}
		return lines;
	}

	Contract get(String symbol)
	{
		return symbol == null ? null : contracts.get(symbol);
	}

	Collection<Contract> all()
	{
		return contracts.values();
	}

	/** Moves every price one step; a new trade date starts the day's high and low afresh. */
	void tick()
	{
		long now = System.currentTimeMillis();
		String date = server.getTimeService().tradeDate(now);
		boolean newDay = !date.equals(tradeDate);
		tradeDate = date;
		String time = new SimpleDateFormat("HH:mm:ss").format(new Date(now));
		for (Contract c : contracts.values())
		{
			if (newDay)
			{
				c.high = c.low = c.bid;
				c.highOverride = c.lowOverride = -1;
				c.changed = true;
			}
			if (random.nextInt(3) == 0)
			{
				continue;
			}
			int steps = random.nextInt(7) - 3;
			double bid = c.round(c.bid + steps * c.point());
			if (Math.abs(bid - c.startBid) > c.startBid * BOUND)
			{
				bid = c.round(c.bid - steps * c.point());
			}
			if (bid != c.bid)
			{
				c.bid = bid;
				c.high = Math.max(c.high, bid);
				c.low = Math.min(c.low, bid);
				if (c.highOverride > 0 && bid > c.highOverride)
				{
					c.highOverride = -1;
				}
				if (c.lowOverride > 0 && bid < c.lowOverride)
				{
					c.lowOverride = -1;
				}
				c.sequence++;
				c.time = time;
				c.changed = true;
			}
		}
	}

	/** Sends the changed contracts to every logged-in session and clears their changed marks. */
	void pushChanges()
	{
		List<Contract> changed = new ArrayList<Contract>();
		for (Contract c : contracts.values())
		{
			if (c.changed)
			{
				changed.add(c);
				c.changed = false;
			}
		}
		if (changed.isEmpty())
		{
			return;
		}
		KeyValueMessage message = prices(changed, "2");
		for (ClientSession session : server.getSessions())
		{
			if (session.isLoggedIn())
			{
				session.send(message);
			}
		}
	}

	/** The full price snapshot a session gets right after login (status 4: clear first). */
	void sendSnapshot(ClientSession session)
	{
		session.send(prices(contracts.values(), "4"));
	}

	/** 6/1 {status, noitem, per contract every field PriceIndicator.updateContracts reads}. */
	private KeyValueMessage prices(Collection<Contract> list, String status)
	{
		KeyValueMessage m = new KeyValueMessage(6, 1);
		m.addField("status", status);
		m.addField("noitem", String.valueOf(list.size()));
		int i = 0;
		for (Contract c : list)
		{
			i++;
			m.addField("mkt" + i, c.symbol);
			m.addField("_is" + i, "2");
			m.addField("dp" + i, String.valueOf(c.decimals));
			m.addField("adp" + i, String.valueOf(c.pipDecimals));
			m.addField("bid" + i, c.format(c.bid));
			m.addField("ask" + i, c.format(c.ask()));
			m.addField("hi" + i, c.shownHigh());
			m.addField("low" + i, c.shownLow());
			m.addField("ti" + i, c.time);
			m.addField("dq" + i, tradeDate);
			m.addField("bsd" + i, "0");                     // buy at the ask, sell at the bid
			m.addField("ratevari" + i, String.valueOf(c.spread));
			m.addField("sta" + i, c.tradable ? "1" : "0");
			m.addField("cat" + i, "FX");
			m.addField("name" + i, c.name);
			m.addField("cs" + i, String.valueOf((long) c.size));
			m.addField("op" + i, String.valueOf(c.minDistance));
			m.addField("bc" + i, c.base);
			m.addField("cc" + i, c.counter);
			m.addField("bint" + i, "0.0");
			m.addField("aint" + i, "0.0");
			m.addField("view" + i, "1");
			m.addField("trade" + i, c.tradable ? "1" : "0");
			m.addField("tsmax" + i, String.valueOf(c.trailMax));
			m.addField("tsmin" + i, String.valueOf(c.trailMin));
			m.addField("ename" + i, c.name);
			m.addField("tcname" + i, c.name);
			m.addField("scname" + i, c.name);
			m.addField("japname" + i, c.name);
			m.addField("ipl" + i, "0");
			m.addField("lsi" + i, "0");
			m.addField("eb" + i, c.symbol + ":" + c.sequence + ":B");
			m.addField("ea" + i, c.symbol + ":" + c.sequence + ":A");
			m.addField("sup" + i, "1");
			m.addField("ma" + i, "0");
			m.addField("hs" + i, "0");
			m.addField("ls" + i, "0");
			m.addField("tu" + i, "0");
			m.addField("bdq" + i, tradeDate);
			m.addField("bbid" + i, format(usdRate(c.base, false)));
			m.addField("bask" + i, format(usdRate(c.base, true)));
			m.addField("cdq" + i, tradeDate);
			m.addField("crate" + i, format(usdRate(c.counter, true)));
			m.addField("mrate" + i, String.valueOf((long) c.netMargin));
		}
		return m;
	}

	private static String format(double rate)
	{
		return String.format(java.util.Locale.US, "%.6f", rate);
	}

	/**
	 * USD per one unit of the currency, from the contract quoting it against USD (1 for USD itself, 0 when no
	 * contract quotes it); with ask, the rate at which the currency is bought, else sold.
	 */
	double usdRate(String currency, boolean ask)
	{
		if ("USD".equals(currency))
		{
			return 1;
		}
		Contract direct = contracts.get(currency + "USD");
		if (direct != null)
		{
			return ask ? direct.ask() : direct.bid;
		}
		Contract inverse = contracts.get("USD" + currency);
		if (inverse != null)
		{
			return 1 / (ask ? inverse.bid : inverse.ask());
		}
		return 0;
	}

	/** How many units of `to` one unit of `from` is worth, at mid rates. */
	double convert(String from, String to)
	{
		if (from.equals(to))
		{
			return 1;
		}
		double fromUsd = (usdRate(from, true) + usdRate(from, false)) / 2;
		double toUsd = (usdRate(to, true) + usdRate(to, false)) / 2;
		return toUsd == 0 ? 0 : fromUsd / toUsd;
	}

	/**
	 * 6/5 {mkt, code (ContractSettingDialog.getResultCode()), value (getLimitValue()), all (isApplyToAll() 1/0)},
	 * from dealers only; reply 6/5 {status 0 or 928, mkt, code}. Applies at once to what is quoted and accepted.
	 */
	public void handle(ClientSession session, KeyValueMessage message)
	{
		if (message.getMsgSubtype() != 5)
		{
			server.log(session + ": unknown message 6/" + message.getMsgSubtype());
			return;
		}
		KeyValueMessage reply = new KeyValueMessage(6, 5);
		reply.addField("mkt", message.getField("mkt"));
		reply.addField("code", message.getField("code"));
		synchronized (server.getEngineLock())
		{
			String status = applySetting(session, message);
			reply.addField("status", status);
			server.log(session + ": contract setting " + message.getField("mkt") + " code " + message.getField("code")
					+ " value " + message.getField("value") + " all " + message.getField("all") + ", status " + status);
			session.send(reply);
			pushChanges();
		}
	}

	private String applySetting(ClientSession session, KeyValueMessage message)
	{
		if (!"1".equals(session.getUser().level))
		{
			return OrderBook.REJECTED_INVALID;
		}
		int code = parseInt(message.getField("code"), -1);
		double value = parseDouble(message.getField("value"), -1);
		boolean all = "1".equals(message.getField("all"));
		Contract one = get(message.getField("mkt"));
		if (one == null && !all)
		{
			return OrderBook.REJECTED_INVALID;
		}
		List<Contract> targets = new ArrayList<Contract>();
		if (all && code >= TRADABLE && code <= NO_ORDERS && code != HIGH_BID && code != LOW_BID)
		{
			targets.addAll(contracts.values());
		}
		else if (one != null)
		{
			targets.add(one);
		}
		for (Contract c : targets)
		{
			switch (code)
			{
				case TRADABLE: c.tradable = true; break;
				case NOT_TRADABLE: c.tradable = false; break;
				case AUTO_DEAL: c.autoDeal = true; c.maxAutoLot = value > 0 ? value : -1; break;
				case NO_AUTO_DEAL: c.autoDeal = false; c.maxAutoLot = -1; break;
				case HIGH_BID: c.highOverride = value; break;
				case LOW_BID: c.lowOverride = value; break;
				case ALLOW_ORDERS: c.allowOrders = true; break;
				case NO_ORDERS: c.allowOrders = false; break;
				case HIGH_SPREAD: case LOW_SPREAD: c.spread = value > 0 ? (int) Math.round(value) : c.fileSpread; break;
				default: return OrderBook.REJECTED_INVALID;
			}
			c.changed = true;
		}
		return "0";
	}

	/** The browser page of a price box's chart button (TraderFrame.openWebChart). */
	void registerPages(WebServer web)
	{
		web.register("/webchart.asp", query -> webChart(query));
	}

	/**
	 * webchart.asp?width&height&posx&posy&lang&contract: a plain page naming the contract, the chart size and
	 * place asked for, and the contract's current prices.
	 */
	String webChart(String query)
	{
		Map<String, String> q = new LinkedHashMap<String, String>();
		for (String pair : query.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				q.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String symbol = q.containsKey("contract") ? q.get("contract") : "";
		StringBuilder page = new StringBuilder("<html><head><title>Chart " + symbol + "</title></head><body>\n");
		page.append("<h1>Chart of ").append(symbol).append("</h1>\n");
		page.append("<p>Size ").append(q.get("width")).append(" x ").append(q.get("height"))
				.append(", at ").append(q.get("posx")).append(",").append(q.get("posy"))
				.append(", language ").append(q.get("lang")).append("</p>\n");
		synchronized (server.getEngineLock())
		{
			Contract c = get(symbol);
			if (c == null)
			{
				page.append("<p>No such contract.</p>\n");
			}
			else
			{
				page.append("<p>").append(c.name).append(": bid ").append(c.format(c.bid)).append(", ask ")
						.append(c.format(c.ask())).append(", day high ").append(c.shownHigh()).append(", day low ")
						.append(c.shownLow()).append(" (").append(tradeDate).append(" ").append(c.time).append(")</p>\n");
			}
		}
		return page.append("</body></html>\n").toString();
	}

	static int parseInt(String s, int otherwise)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (RuntimeException e)
		{
			return otherwise;
		}
	}

	static double parseDouble(String s, double otherwise)
	{
		try
		{
			return Double.parseDouble(s.trim().replace(",", ""));
		}
		catch (RuntimeException e)
		{
			return otherwise;
		}
	}
}
