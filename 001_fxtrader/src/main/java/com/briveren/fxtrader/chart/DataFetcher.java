/*
 * Runs a background thread that loads quote bars for one symbol into a chart model. The
 * constructor maps the periodicity code to a period name and a refresh interval, builds today's
 * date from a GMT+08:00 calendar, and raises the shared ChartBase.forceRefresh flag. For the four
 * intraday codes, run checks once a second and, when the interval has passed or the flag is set,
 * encodes a query and hands the URL to a QuoteLoader; any other code gets a single load. After a
 * successful load the first bar of the chart's data view goes to the owner chart, and cancel stops
 * the loop from another thread.
 */
package com.briveren.fxtrader.chart;

import com.briveren.fxtrader.indicator.Bar;
import com.briveren.fxtrader.charting.indicator.ChartModel;
import com.briveren.fxtrader.model.RequestBuilder;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Asynchronous data fetching engine.
 *
 */
class DataFetcher extends Thread {
	final ChartBase chart;
	private ChartBase owner = null;
	protected QuoteLoader downloader = null;
	protected ChartModel series = null;
	protected String symbol;
	protected String pair;
	protected String periodName;
	protected int periodicity;
	protected boolean running = false;
	protected long lastFetchTime = 0L;
	protected long refreshInterval = 0L;
	protected Calendar gmtCalendar;
	protected String fromDate;
	StringBuffer query = new StringBuffer();
	private RequestBuilder encoder;

	/**
	 * Constructor.
	 *
	 * @param owner Root chart.
	 * @param series Data model of chart.
	 * @param periodicity Data frequency.
	 */
    public DataFetcher(ChartBase chart, ChartBase owner, ChartModel series, String symbol, String pair, int periodicity) {
		this.chart = chart;
		this.owner = owner;
		encoder = new RequestBuilder();
		this.series = series;
		this.symbol = symbol;
		this.pair = pair;
		this.periodicity = periodicity;

		// Codes 6, 5, 8 and 4 map to 1min, 5min, 30min and hourly; for example 60*5*6*1000 gives
		// 1,800,000 ms for 30min. Any other code leaves periodName null.
		if (periodicity == 6) {
			refreshInterval = 60 * 1000L;
			periodName = "1min";
		} else if (periodicity == 5) {
			refreshInterval = 60 * 5 * 1000L;
			periodName = "5min";
		} else if (periodicity == 8) {
			refreshInterval = 60 * 5 * 6 * 1000L;
			periodName = "30min";
		} else if (periodicity == 4) {
			refreshInterval = 60 * 5 * 6 * 2 * 1000L;
			periodName = "hourly";
		} else {
			// This comes to 86,400,000 ms, one day, but run makes a single load for these codes
			// and never reads it.
			refreshInterval = 60 * 5 * 6 * 2 * 24 * 1000L;
		}

		gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));

		String month = ChartBase.MONTHS[gmtCalendar.get(Calendar.MONTH)];
		String day = String.valueOf(gmtCalendar.get(Calendar.DAY_OF_MONTH));

		// Pads single-digit days, so the 7th becomes "07" in fromDate.
		if (day.length() == 1) {
			day = "0" + day;
		}

		fromDate = String.valueOf(gmtCalendar.get(Calendar.YEAR)) + "-" +
			month + "-" + day;
		ChartBase.forceRefresh = true;

		StringBuffer buf = new StringBuffer();

		buf.append('e').
		append('x').
		append('a').
		append('m').
		append('p').
		append('l').
		append('e');
		// Sets the encoder's source before run encodes any query.
		this.encoder.setSource(buf.toString());
		buf = null;
	}

	@Override
	public void run() {
		ChartBase.forceRefresh = true;
		lastFetchTime =
			Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00")).getTimeInMillis();
		running = true;

		long now = 0;
		long newId = 0;
		long lh = 0;
		long lm = 0;
		int serialCounter = 0;
		boolean firstDownload = true;

		if ((periodicity == 6) ||
			(periodicity == 5) ||
			(periodicity == 8) ||
			(periodicity == 4)) {
			while (running) {
				if (downloader == null) {
					downloader = new QuoteLoader(owner);
				}

				now = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00")).
					getTimeInMillis();

				// Stays -1 while forceRefresh is set; otherwise the loader's getFirstTime result
				// is sent as the id.
				long lastId = -1L;

				lh = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00")).
					get(Calendar.HOUR_OF_DAY);

				lm = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00")).
					get(Calendar.MINUTE);

				if (!ChartBase.forceRefresh) {
					lastId = downloader.getFirstTime();
				}

				// Because run raises forceRefresh at its start, the first pass fetches at once;
				// later passes wait until refreshInterval ms have elapsed, for example 300,000 ms
				// for 5min.
				if (((now - lastFetchTime) >= refreshInterval) ||
					ChartBase.forceRefresh) {
					query.append("name=");
					query.append(symbol);
					query.append("&");
					query.append("from=");
					query.append(fromDate);
					query.append("&");
					query.append("periodicity=");
					query.append(periodName);
					query.append("&");
					query.append("id=");
					query.append(String.valueOf(lastId));

					String code = encoder.encode(query.toString());

					// Empties the reused buffer so the next query does not append to this one.
					query.setLength(0);

					boolean good = downloader.loadSeries(chart.baseUrl +
														 "/getchartdata.asp?" +
														 code, symbol, pair,
														 owner, series,
														 periodicity);

					ChartBase.forceRefresh = false;
					lastFetchTime = now;

					if (good) {
						// Passes element 0 of the chart's data view series to the owner chart as a
						// Bar; a failed load skips this step.
						Bar bar = (Bar) chart.dataView.getSeries().get(0);
						owner.addBar(bar);
						bar = null;
					}

					// Refreshes the data view only after the first fetch of this run.
					if (firstDownload) {
						firstDownload = false;
						chart.dataView.refresh();
					}
				}

				try {
					sleep(1000);
				} catch (InterruptedException ie) {
					// An interrupt, such as the one from cancel, ends the loop after this pass.
					running = false;
					lastFetchTime = 0L;
				}
			} // end while
		} else {
			if (downloader == null) {
				downloader = new QuoteLoader(owner);
			}

			// Non-intraday codes get one load with no query string, then run ends.
			boolean good = downloader.loadSeries(chart.baseUrl +
												 "/getchartdata.asp?", symbol,
												 pair, owner, series,
												 periodicity);

			running = false;
			lastFetchTime = 0L;

			if (good) {
				Bar bar = (Bar) chart.dataView.getSeries().get(0);
				owner.addBar(bar);
				bar = null;
			}

			if (firstDownload) {
				firstDownload = false;
				chart.dataView.refresh();
			}
		}
	}

	/**
	 * End the thread from another thread: its loop stops and a sleep is interrupted.
	 */
	public void cancel() {
		running = false;
		lastFetchTime = 0L;
		interrupt();
	}
}
