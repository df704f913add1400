package com.briveren.fxtrader.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import com.briveren.fxtrader.common.util.Rc4Codec;

/**
 * getchartdata.asp, the chart history (common.chart.DataFetcher / ChartDataLoader). The query is the hex RC4 (no
 * deflate) of "name=SYM&from=yyyy-mon-dd&periodicity=1min|5min|30min|hourly|daily|weekly|monthly[&id=n]",
 * encrypted with the loader's key constant (the intraday key of DataFetcher or the daily key of ChartDataLoader, as
 * the code spells them). The answer is one line, newest bar first (the loader takes the first bar's I as the last
 * time, the chart window adds the bars from the oldest one on):
 * "series name=SYM|D=y-m-d|I=minutes since midnight|O=|H=|L=|C=|V=|D=..." ("error ..." on a bad query).
 * Intraday bars come from the bids the stand-in recorded today (V = number of ticks); with id >= 0 only the bars
 * from minute id on. Daily bars: a seeded random walk over the last 11 years made once at start, ending at the
 * contract's start bid yesterday, plus today's bar from the recorded bids; weekly (from Monday) and monthly bars
 * roll the daily ones up.
 */
class ChartData
{
	/** The key constants as DataFetcher (intraday) and ChartDataLoader (daily, weekly, monthly) pass them. */
	private static final String[] KEYS = {"QUERY_KEY_PLACEHOLDER", "KEY_PLACEHOLDER"};
	private static final String[] MONTHS = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct",
			"nov", "dec"};

	static class Bar
	{
		final String date;
		final int minute;
		double open, high, low, close;
		long volume;

		Bar(String date, int minute, double price, long volume)
		{
			this.date = date;
			this.minute = minute;
			open = high = low = close = price;
			this.volume = volume;
		}

		void add(double price, long ticks)
		{
			high = Math.max(high, price);
			low = Math.min(low, price);
			close = price;
			volume += ticks;
		}
	}

	private final StandInServer server;
	private final PriceFeed prices;
	/** Per contract: the daily history (oldest first, up to yesterday), and today's ticks {minute, bid}. */
	private final Map<String, List<Bar>> daily = new HashMap<String, List<Bar>>();
	private final Map<String, List<double[]>> ticks = new HashMap<String, List<double[]>>();
	private String today;

	ChartData(StandInServer server, PriceFeed prices)
	{
		this.server = server;
		this.prices = prices;
		today = day(Calendar.getInstance());
		Random random = new Random(9);
		for (PriceFeed.Contract c : prices.all())
		{
			daily.put(c.symbol, history(c, random));
			ticks.put(c.symbol, new ArrayList<double[]>());
		}
		server.web().register("/getchartdata.asp", query -> answer(query));
		// the start prices open today's bars
		record();
	}

	/** Weekdays of the last 11 years up to yesterday, walking back from the start bid. */
	private static List<Bar> history(PriceFeed.Contract c, Random random)
	{
		List<Bar> bars = new ArrayList<Bar>();
		Calendar day = Calendar.getInstance();
		Calendar first = Calendar.getInstance();
		first.add(Calendar.YEAR, -11);
		double close = c.startBid;
		while (true)
		{
			day.add(Calendar.DATE, -1);
			if (day.before(first))
			{
				break;
			}
			int weekday = day.get(Calendar.DAY_OF_WEEK);
			if (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY)
			{
				continue;
			}
			double open = c.round(close * (1 + random.nextGaussian() * 0.005));
			Bar bar = new Bar(day(day), 0, open, 0);
			bar.add(c.round(Math.max(open, close) * (1 + Math.abs(random.nextGaussian()) * 0.002)), 0);
			bar.add(c.round(Math.min(open, close) * (1 - Math.abs(random.nextGaussian()) * 0.002)), 0);
			bar.add(close, 1000 + random.nextInt(9000));
			bars.add(0, bar);
			close = open;
		}
		return bars;
	}

	/** Records the current bids (called every second with the engine lock held, after the prices moved). */
	synchronized void record()
	{
		Calendar now = Calendar.getInstance();
		String date = day(now);
		if (!date.equals(today))
		{
			for (PriceFeed.Contract c : prices.all())
			{
				Bar bar = todayBar(c.symbol);
				if (bar != null)
				{
					daily.get(c.symbol).add(bar);
				}
				ticks.get(c.symbol).clear();
			}
			today = date;
		}
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		for (PriceFeed.Contract c : prices.all())
		{
			ticks.get(c.symbol).add(new double[] {minute, c.bid});
		}
	}

	/** Today's bars of the given length (minutes) from the recorded bids, oldest first. */
	private List<Bar> intraday(String symbol, int length)
	{
		List<Bar> bars = new ArrayList<Bar>();
		Bar bar = null;
		for (double[] tick : ticks.get(symbol))
		{
			int start = (int) tick[0] / length * length;
			if (bar == null || bar.minute != start)
			{
				bar = new Bar(today, start, tick[1], 0);
				bars.add(bar);
			}
			bar.add(tick[1], 1);
		}
		return bars;
	}

	private Bar todayBar(String symbol)
	{
		List<Bar> bars = intraday(symbol, 24 * 60);
		return bars.isEmpty() ? null : bars.get(0);
	}

	synchronized String answer(String query)
	{
		Map<String, String> q = null;
		for (String key : KEYS)
		{
			Rc4Codec codec = new Rc4Codec();
			codec.setKey(key);
			String plain = query.length() > 0 && query.length() % 2 == 0 ? codec.decrypt(query) : null;
			if (plain != null && plain.startsWith("name="))
			{
				q = new HashMap<String, String>();
				for (String pair : plain.split("&"))
				{
					int eq = pair.indexOf('=');
					q.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
				}
				break;
			}
		}
		if (q == null)
		{
			return "error query";
		}
		String symbol = q.get("name");
		String from = fromDate(q.get("from"));
		String period = q.get("periodicity");
		if (!daily.containsKey(symbol) || from == null || period == null)
		{
			return "error " + (from == null ? "from" : "name");
		}
		int length = "1min".equals(period) ? 1 : "5min".equals(period) ? 5 : "30min".equals(period) ? 30
				: "hourly".equals(period) ? 60 : 0;
		List<Bar> bars;
		if (length > 0)
		{
			int id = -1;
			try
			{
				id = q.containsKey("id") ? (int) Double.parseDouble(q.get("id")) : -1;
			}
			catch (NumberFormatException e)
			{
				return "error id";
			}
			bars = new ArrayList<Bar>();
			for (Bar bar : intraday(symbol, length))
			{
				if (bar.minute >= id)
				{
					bars.add(bar);
				}
			}
		}
		else if ("daily".equals(period) || "weekly".equals(period) || "monthly".equals(period))
		{
			List<Bar> days = new ArrayList<Bar>();
			for (Bar bar : daily.get(symbol))
			{
				if (bar.date.compareTo(from) >= 0)
				{
					days.add(bar);
				}
			}
			Bar last = todayBar(symbol);
			if (last != null)
			{
				days.add(last);
			}
			bars = "daily".equals(period) ? days : rollUp(days, "weekly".equals(period));
		}
		else
		{
			return "error periodicity";
		}
		PriceFeed.Contract c = prices.get(symbol);
		StringBuilder line = new StringBuilder("series name=").append(symbol);
		for (int i = bars.size() - 1; i >= 0; i--)
		{
			Bar bar = bars.get(i);
			line.append("|D=").append(bar.date).append("|I=").append(bar.minute)
					.append("|O=").append(c.format(bar.open)).append("|H=").append(c.format(bar.high))
					.append("|L=").append(c.format(bar.low)).append("|C=").append(c.format(bar.close))
					.append("|V=").append(bar.volume);
		}
		server.log("Chart " + symbol + " " + period + " from " + from + ": " + bars.size() + " bars");
		return line.toString();
	}

	/** Weekly (weeks from Monday) or monthly bars of the daily ones, dated by their first day. */
	static List<Bar> rollUp(List<Bar> days, boolean weekly)
	{
		List<Bar> bars = new ArrayList<Bar>();
		Bar bar = null;
		String key = null;
		for (Bar day : days)
		{
			String k = day.date.substring(0, 7);
			if (weekly)
			{
				Calendar cal = Calendar.getInstance();
				try
				{
					cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(day.date));
				}
				catch (java.text.ParseException e)
				{
					throw new IllegalStateException(e);
				}
				cal.add(Calendar.DATE, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
				k = day(cal);
			}
			if (bar == null || !k.equals(key))
			{
				bar = new Bar(day.date, 0, day.open, 0);
				bars.add(bar);
				key = k;
			}
			bar.add(day.high, 0);
			bar.add(day.low, 0);
			bar.add(day.close, day.volume);
		}
		return bars;
	}

	/** "2025-dec-18" (MONTH_NAMES of the chart) -> "2025-12-18", null when it is not such a date. */
	private static String fromDate(String text)
	{
		String[] f = text == null ? new String[0] : text.split("-");
		if (f.length != 3)
		{
			return null;
		}
		int month = java.util.Arrays.asList(MONTHS).indexOf(f[1].toLowerCase(Locale.ENGLISH));
		try
		{
			int year = Integer.parseInt(f[0]);
			int day = Integer.parseInt(f[2]);
			return month < 0 ? null : String.format("%04d-%02d-%02d", year, month + 1, day);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	private static String day(Calendar cal)
	{
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}
}
