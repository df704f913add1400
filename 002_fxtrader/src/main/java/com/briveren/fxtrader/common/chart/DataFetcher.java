/*
 * A worker thread loads chart bars from the server into the chart. The constructor maps the
 * periodicity code to a poll interval and name, builds today's date, and sets the codec key that
 * run needs. For intraday codes, run loops once a second and reloads when the interval has passed
 * or ChartPanel.forceReload is set. Each load happens under the panel's lock, then the latest
 * bar's state is applied and the layers are refreshed once. Other codes load once and end; cancel
 * stops the loop.
 */
package com.briveren.fxtrader.common.chart;

import com.briveren.fxtrader.common.ITA.Bar;
import com.briveren.fxtrader.common.ITA.ChartPanel2;
import com.briveren.fxtrader.common.util.Rc4Codec;

import java.util.Calendar;
import java.util.TimeZone;

class DataFetcher extends java.lang.Thread {

    private ChartPanel panel = null;
    /**
     * Created lazily in run and kept across polls, so its last time carries from one load to the
     * next.
     */
    protected ChartDataLoader loader = null;
    protected ChartPanel2 chart = null;
    protected String name;
    protected String category;
    protected String periodicityName;
    protected int periodicityCode;
    protected boolean running = false;
    protected long lastRunTime = 0;
    protected long intervalMillis = 0;
    protected Calendar calendar;
    protected String fromDate;
    /**
     * Reused for every query and emptied after each encryption.
     */
    StringBuffer queryBuffer = new StringBuffer();
    private Rc4Codec codec;
    /**
     * The outer panel, which supplies baseUrl and the chart whose series and layers are read after
     * a load.
     */
    final ChartPanel chartPanel;

    public DataFetcher(ChartPanel chartPanel, ChartPanel panel, ChartPanel2 chart,
            String name, String category, int periodicityCode) {
        super();
        this.chartPanel = chartPanel;
        codec = new Rc4Codec();
        this.panel = panel;
        this.chart = chart;
        this.name = name;
        this.category = category;
        this.periodicityCode = periodicityCode;

        // Codes 6, 5, 8 and 4 mean 1, 5, 30 and 60 minutes; for example, code 5 gives 300000 ms.
        // Any other code is daily, with periodicityName left null.
        if (periodicityCode == 6) {
            intervalMillis = 60000;
            periodicityName = "1min";
        } else if (periodicityCode == 5) {
            intervalMillis = 5 * 60000;
            periodicityName = "5min";
        } else if (periodicityCode == 8) {
            intervalMillis = 30 * 60000;
            periodicityName = "30min";
        } else if (periodicityCode == 4) {
            intervalMillis = 60 * 60000;
            periodicityName = "hourly";
        } else { //daily
            intervalMillis = 24 * 60 * 60000;
        }

        //from date
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        // MONTH_NAMES is indexed by the zero-based Calendar month. The day is zero-padded, so the
        // 7th becomes "07". The date is taken in GMT+08:00.
        String month = ChartPanel.MONTH_NAMES[calendar.get(Calendar.MONTH)];
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        if (day.length() == 1) {
            day = "0" + day;
        }
        fromDate = String.valueOf(calendar.get(Calendar.YEAR)) + "-" + month + "-" + day;
        ChartPanel.forceReload = true;
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("QUERY_KEY_PLACEHOLDER");
        // The key must be set before run encrypts its first query.
        codec.setKey(sBuffer.toString());
        sBuffer = null;
    }

    @Override
    public void run() {
        ChartPanel.forceReload = true;
        this.lastRunTime = Calendar.getInstance(
                TimeZone.getTimeZone("GMT+08:00")).getTimeInMillis();
        running = true;
        int xy = 0;
        long beginTime = 0;
        long endTime = 0;
        long temp = 0;
        long lasttime = 0;
        long time = 0;
        int i = 0;
        // k lets refreshLayers run only after the first completed pass.
        int k = 1;

        // intraday periodicities are polled repeatedly
        if ((this.periodicityCode == 6) ||
                (this.periodicityCode == 5) ||
                (this.periodicityCode == 8) ||
                (this.periodicityCode == 4)) {
        while (running) {


            if (loader == null) {
                loader = new ChartDataLoader(panel);
            }
            time = Calendar.getInstance(
                    TimeZone.getTimeZone("GMT+08:00")).getTimeInMillis();

            i = (int) Calendar.getInstance(
                    TimeZone.getTimeZone("GMT+08:00")).get(Calendar.HOUR_OF_DAY);
            xy = (int) Calendar.getInstance(
                    TimeZone.getTimeZone("GMT+08:00")).get(Calendar.MINUTE);


            // A forced reload sends id -1 and resets the chart's time axis and decimals. Otherwise
            // the loader's last time is sent as id.
            if (ChartPanel.forceReload == true) {
                temp = -1;
                chart.setPanelSize(periodicityCode, panel.getDecimalPlaces()); // time axis and decimals of the new load
            } else {
                temp = loader.getLastTime();
            }
            // The load runs when a full interval has passed; for hourly that is 3600000 ms. It
            // also runs at once on a forced reload.
            if (time - this.lastRunTime >= intervalMillis || ChartPanel.forceReload == true) {

                // build the query string
                queryBuffer.append("name=");
                queryBuffer.append(name);
                queryBuffer.append("&from=");
                queryBuffer.append(fromDate);
                queryBuffer.append("&periodicity=");
                queryBuffer.append(this.periodicityName);
                queryBuffer.append("&id=");
                queryBuffer.append(String.valueOf(temp));
                String query = codec.encrypt(queryBuffer.toString());
                // Without clearing, the next poll would append a second query onto this one.
                queryBuffer.setLength(0);
                // the chart window's price updates (onMap) wait until the new bars and their state are in
                synchronized (panel) {
                boolean succeeded = loader.loadSeries(chartPanel.baseUrl + "/getchartdata.asp?" +
                        query,
                        name, category, this.panel, chart, periodicityCode);
                // Both are updated even when the load fails, so a failed load waits a whole
                // interval before retrying.
                ChartPanel.forceReload = false;
                this.lastRunTime = time;
                if (succeeded) {

                    // Record 0 of the series is the bar whose state is pushed to the panel.
                    Bar lastBar = ((Bar) chartPanel.chartPanel.getSeries().getRecord(0));

                    panel.applyBarState(lastBar);
                    lastBar = null;

                }
                }

                if (k != 0) {
                    k = 0;
                    chartPanel.chartPanel.refreshLayers();

                }
            }
            try {
                // This sleep sets the polling rate. An interrupt from cancel ends the loop.
                sleep(1000);
            } catch (InterruptedException e) {
                running = false;
                this.lastRunTime = 0;
            }


        }
        } else {

            // other periodicities are loaded once
            if (loader == null) {
                loader = new ChartDataLoader(panel);
            }
            synchronized (panel) {
            // The one-time load sends no encrypted query string.
            boolean loaded = loader.loadSeries(chartPanel.baseUrl + "/getchartdata.asp?",
                    name, category, this.panel, chart, periodicityCode);

            running = false;
            this.lastRunTime = 0;
            if (loaded) {
                Bar lastBar = ((Bar) chartPanel.chartPanel.getSeries().getRecord(0));
                panel.applyBarState(lastBar);
                lastBar = null;

            }
            }

            if (k != 0) {
                k = 0;
                chartPanel.chartPanel.refreshLayers();
            }


        }
    }

    /**
     * Clearing running ends the loop after the current pass, and interrupt wakes it from sleep.
     */
    public void cancel() {
        running = false;
        lastRunTime = 0;
        interrupt();
    }

}
