/*
 * Drives the FxClient chart window end to end against a local StandInServer: one setup logs in,
 * opens the chart through Window > Chart, and finds the ChartPanel in the component tree, and
 * every test reuses that shared panel. Tests pick a contract and timeframe through load, which
 * waits on the panel's data thread, then check bar counts, renderers, zoom, CSV export, popup
 * orders, the volume pane and drawn pixels. Order calls never leave the client; they are recorded
 * in tickets. The last tests build a separate ChartPanel through ruleChart and feed it bars, a
 * history file or quotes directly.
 */
package com.briveren.fxtrader.common.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.briveren.fxtrader.common.ITA.Bar;
import com.briveren.fxtrader.common.ITA.CandleChart;
import com.briveren.fxtrader.common.ITA.IndicatorMath;
import com.briveren.fxtrader.common.ITA.OhlcBarIndicator;
import com.briveren.fxtrader.common.ITA.PriceIndicator;
import com.briveren.fxtrader.common.ITA.VolumeChart;
import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.util.Quote;
import com.briveren.fxtrader.common.util.OrderState;
import com.briveren.fxtrader.common.util.UiConstants;
import com.briveren.fxtrader.stub.StandInServer;
import com.briveren.fxtrader.trader.FxClient;

/** The chart window of FxClient against the stand-in's getchartdata.asp (one stand-in and one login for the class). */
public class ChartWindowTest
{
	private static StandInServer server;
	private static FxClient client;
	private static ChartPanel chart;
	/**
	 * Filled by the overridden order methods in call order; a CopyOnWriteArrayList because the
	 * menu clicks that trigger them run on the event thread while the test thread reads the list.
	 */
	private static final List<String> tickets = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void openChart() throws Exception
	{
		server = new StandInServer(0, false);
		// Whatever port start returns is the one written into the ini, so the client reaches this
		// server and no fixed port is needed.
		int port = server.start();
		File ini = File.createTempFile("chart", ".ini");
		ini.deleteOnExit();
		FileWriter w = new FileWriter(ini);
		// The Server section points the client's connection at the returned port, and the Web
		// section's chartUrl points at the server's web port, which the chart's history loads go
		// to.
		w.write("[Server]\nhost=127.0.0.1\nport=" + port + "\ndirectory=\n[Web]\nchartUrl=http://localhost:" + server.getWebPort() + "\n");
		w.close();
		// The anonymous subclass swaps both order calls for a recording, so a popup order gives a
		// line such as "limit AUDUSD B" or "market AUDUSD S" instead of a message to the server.
		client = new FxClient(ini.getPath())
		{
			public void placeOrder(String account, String contract, String side, double value, int ref, boolean limit, int rateIndex)
			{
				tickets.add((limit ? "limit " : "stop ") + contract + " " + side);
			}

			public void placeOrderByType(String account, String contract, String side, double amount, int ref, String rate, int decimals)
			{
				tickets.add("market " + contract + " " + side);
			}
		};
		// Setup stops here unless login returns 0.
		assertEquals(0, client.login("client1", "client1pw", 1));
		client.showMainWindow();
		// Window > Chart
		for (int i = 0; i < client.getJMenuBar().getMenuCount(); i++)
		{
			JMenu menu = client.getJMenuBar().getMenu(i);
			// Only the menu titled Window is searched; other menus contribute an empty array.
			for (Component c : "Window".equals(menu.getText()) ? menu.getMenuComponents() : new Component[0])
			{
				if (c instanceof JMenuItem && "Chart".equals(((JMenuItem) c).getText())) ((JMenuItem) c).doClick();
			}
		}
		// The chart window lives inside the main window's content pane, so a depth-first search
		// finds it.
		chart = find(client.getContentPane());
		assertNotNull(chart);
		// The instrument list fills asynchronously after the chart opens; tests need it before
		// selecting a contract.
		assertTrue(waitFor(5000, () -> chart.instrumentSelector.getItemCount() > 0));
	}

	/**
	 * Depth-first search returning the first ChartPanel in the tree, or null when there is none.
	 */
	private static ChartPanel find(Component c)
	{
		if (c instanceof ChartPanel) return (ChartPanel) c;
		for (Component child : c instanceof java.awt.Container ? ((java.awt.Container) c).getComponents() : new Component[0])
		{
			ChartPanel found = find(child);
			if (found != null) return found;
		}
		return null;
	}

	@AfterClass
	public static void stop()
	{
		// The client shuts down first, while the server it is connected to is still running.
		client.shutdown();
		server.stop();
	}

	/**
	 * Polls every 100 ms until the deadline, then checks once more, so a condition that becomes
	 * true right at the deadline still passes; exceptions from the condition propagate to the
	 * test.
	 */
	private static boolean waitFor(long millis, Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
		{
			if (condition.call()) return true;
			Thread.sleep(100);
		}
		return condition.call();
	}

	/** Daily bars from one year back (GMT+8, as the loader asks): the weekdays before today, and today's bar. */
	private static int weekdaysSinceAYearAgo()
	{
		// The start date is taken in GMT+8 and then copied as a bare date into a cleared
		// default-zone calendar, so the loop compares days, not instants.
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		day.add(Calendar.YEAR, -1);
		Calendar from = Calendar.getInstance();
		from.clear();
		from.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		Calendar today = Calendar.getInstance();
		int count = 1;
		// The key year*400+dayOfYear orders dates correctly because a year has at most 366 days;
		// the loop stops before today, whose bar is already counted by the starting 1, so 260
		// weekdays give 261.
		for (; from.get(Calendar.YEAR) * 400 + from.get(Calendar.DAY_OF_YEAR) < today.get(Calendar.YEAR) * 400 + today.get(Calendar.DAY_OF_YEAR); from.add(Calendar.DATE, 1))
		{
			int weekday = from.get(Calendar.DAY_OF_WEEK);
			if (weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY) count++;
		}
		return count;
	}

	/** Selects the contract and the timeframe as a user does, one at a time, each time waiting for its load. */
	private static void load(final String contract, final int timeframe) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			// The contract is selected only when it differs, and the wait follows each step so the
			// timeframe change never overlaps the contract's load.
			if (!contract.equals(chart.instrumentSelector.getSelectedItem())) chart.selectInstrument(contract);
		});
		assertTrue(waitFor(5000, ChartWindowTest::loaded));
		SwingUtilities.invokeAndWait(() -> {
			if (chart.timeframeCombo.getSelectedIndex() != timeframe) chart.timeframeCombo.setSelectedIndex(timeframe);
		});
		assertTrue(waitFor(5000, ChartWindowTest::loaded));
	}

	/** Daily and longer loads end their thread; intraday ones keep polling after the first load. */
	private static boolean loaded()
	{
		// True once a data thread exists and has either finished or runs while the static
		// forceReload flag is false.
		return chart.dataThread != null && (!chart.dataThread.isAlive() || !ChartPanel.forceReload);
	}

	/**
	 * Looks one sub-menu deep under the menu with the given title and throws an AssertionError
	 * naming the path when the item is absent.
	 */
	private static JMenuItem menuItem(String menu, String item)
	{
		for (int i = 0; i < chart.getJMenuBar().getMenuCount(); i++)
		{
			JMenu m = chart.getJMenuBar().getMenu(i);
			for (Component c : menu.equals(m.getText()) ? m.getMenuComponents() : new Component[0])
			{
				// the View menu holds the chart types in a sub-menu
				for (Component d : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : new Component[] {c})
				{
					if (d instanceof JMenuItem && item.equals(((JMenuItem) d).getText())) return (JMenuItem) d;
				}
			}
		}
		throw new AssertionError(menu + " > " + item);
	}

	private static <T extends Component> T find(Component c, Class<T> type, String text)
	{
		// A null text matches any showing component of the type; otherwise the tooltip or a menu
		// item's text must equal it.
		if (type.isInstance(c) && c.isShowing() && (text == null || text.equals(((javax.swing.JComponent) c).getToolTipText())
				|| (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())))) return type.cast(c);
		for (Component child : c instanceof java.awt.Container ? ((java.awt.Container) c).getComponents() : new Component[0])
		{
			T found = find(child, type, text);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void dailyHistoryLoadsTheBarsOfTheQuery() throws Exception
	{
		// Timeframe index 4 is daily here, as the comparison with one year of weekday bars shows.
		load("EURUSD", 4);
		assertEquals(weekdaysSinceAYearAgo(), chart.getBarCount());
		// Record 0 is the newest bar, and the last record is the oldest.
		Bar newest = (Bar) chart.chartPanel.getSeries().getRecord(0);
		Bar oldest = (Bar) chart.chartPanel.getSeries().getRecord(chart.getBarCount() - 1);
		assertTrue(newest.date > oldest.date);
		assertEquals(5, chart.chartPanel.getSeries().getDecimals());
	}

	@Test
	public void chartTypeChangesTheRenderer() throws Exception
	{
		load("GBPUSD", 4);
		// The View menu's Line item and chart-type combo indices 1 and 2 each swap the series
		// renderer.
		SwingUtilities.invokeAndWait(() -> menuItem("View", "Line").doClick());
		assertTrue(chart.chartPanel.getSeries().getRenderer() instanceof PriceIndicator);
		SwingUtilities.invokeAndWait(() -> chart.chartTypeCombo.setSelectedIndex(1));
		assertTrue(chart.chartPanel.getSeries().getRenderer() instanceof OhlcBarIndicator);
		SwingUtilities.invokeAndWait(() -> chart.chartTypeCombo.setSelectedIndex(2));
		assertTrue(chart.chartPanel.getSeries().getRenderer() instanceof CandleChart);
	}

	@Test
	public void zoomChangesTheVisibleRange() throws Exception
	{
		load("EURUSD", 4);
		// The visible span is the distance from getFirstVisibleIndex to getHeight2; zooming in
		// must shrink it, and zooming out must restore it exactly.
		int shown = chart.chartPanel.getHeight2() - chart.chartPanel.getFirstVisibleIndex();
		SwingUtilities.invokeAndWait(() -> menuItem("Tools", "Zoom In").doClick());
		int zoomed = chart.chartPanel.getHeight2() - chart.chartPanel.getFirstVisibleIndex();
		assertTrue(zoomed + " < " + shown, zoomed < shown);
		SwingUtilities.invokeAndWait(() -> menuItem("Tools", "Zoom Out").doClick());
		assertEquals(shown, chart.chartPanel.getHeight2() - chart.chartPanel.getFirstVisibleIndex());
	}

	@Test
	public void csvHoldsTheBarsShown() throws Exception
	{
		load("USDJPY", 5);
		List<String> lines = exportCsv("usdjpy.csv");
		Bar oldest = (Bar) chart.chartPanel.getSeries().getRecord(lines.size() - 1);
		String[] first = lines.get(0).split(",\t");
		assertEquals(String.format("%d-%02d-%02d\t", oldest.year, oldest.month, oldest.day), first[0]);
		// The fifth field is the close; the Bar keeps it as an integer that this test divides by
		// 1000 to compare with the file.
		assertEquals(oldest.close / 1000.0, Double.parseDouble(first[4]), 1e-9);
	}

	@Test
	public void csvOfAnHourlyChartHoldsTheHourOfEachBar() throws Exception
	{
		load("EURUSD", 3);
		List<String> lines = exportCsv("hourly.csv");
		Bar oldest = (Bar) chart.chartPanel.getSeries().getRecord(lines.size() - 1);
		// The hourly export adds hour and minute, with seconds always written as 00.
		assertEquals(String.format("%d-%02d-%02d %02d:%02d:00\t", oldest.year, oldest.month, oldest.day, oldest.hour, oldest.minute),
				lines.get(0).split(",\t")[0]);
	}

	/** Exports the shown chart through its Export Data button and file chooser; returns the file's lines. */
	private List<String> exportCsv(String name) throws Exception
	{
		// A fresh temporary directory means the file does not exist before the export writes it.
		final File file = new File(Files.createTempDirectory("chart").toFile(), name);
		file.deleteOnExit();
		final javax.swing.JToggleButton export = find(chart, javax.swing.JToggleButton.class, "Export Data");
		// invokeLater, not invokeAndWait: the click opens the file chooser, and waiting on the
		// event thread here would block the test thread that has to find and approve it.
		SwingUtilities.invokeLater(() -> export.doClick());
		// A one-element array lets the polling lambda keep the chooser it finds.
		final JFileChooser[] chooser = new JFileChooser[1];
		assertTrue(waitFor(5000, () -> {
			// All open windows are searched, since the chooser opens in its own dialog.
			for (java.awt.Window w : java.awt.Window.getWindows()) if (chooser[0] == null) chooser[0] = find(w, JFileChooser.class, null);
			return chooser[0] != null;
		}));
		SwingUtilities.invokeAndWait(() -> {
			chooser[0].setSelectedFile(file);
			chooser[0].approveSelection();
		});
		// the export writes on the event thread after the chooser closes: wait until it has written every bar
		assertTrue(waitFor(5000, () -> file.length() > 0 && Files.readAllLines(file.toPath()).size() == chart.getBarCount()));
		return Files.readAllLines(file.toPath());
	}

	@Test
	public void orderFromTheChartPopupReachesTheTicket() throws Exception
	{
		load("AUDUSD", 4);
		// A synthetic right-button click at (100, 100) with the popup-trigger flag set goes
		// straight to mouseClicked; a second click reopens the popup for the next item.
		SwingUtilities.invokeAndWait(() -> chart.mouseClicked(new java.awt.event.MouseEvent(chart.chartPanel,
				java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 100, 100, 1, true, java.awt.event.MouseEvent.BUTTON3)));
		// The popup items are searched from the client's root pane.
		SwingUtilities.invokeAndWait(() -> find(client.getRootPane(), JMenuItem.class, "Buy Limit Order").doClick());
		SwingUtilities.invokeAndWait(() -> chart.mouseClicked(new java.awt.event.MouseEvent(chart.chartPanel,
				java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 100, 100, 1, true, java.awt.event.MouseEvent.BUTTON3)));
		SwingUtilities.invokeAndWait(() -> find(client.getRootPane(), JMenuItem.class, "Market Sell").doClick());
		// Both orders must arrive in click order with their contract and side.
		assertEquals("[limit AUDUSD B, market AUDUSD S]", tickets.toString());
	}

	@Test
	public void volumeWindowDrawsTheBarsVolumes() throws Exception
	{
		load("EURUSD", 4);
		SwingUtilities.invokeAndWait(() -> menuItem("View", "Volume").doClick());
		try
		{
			// The View > Volume item makes chart pane 5 visible.
			assertTrue(chart.chartPanel.getChartPanel(5).isVisible());
			final VolumeChart volume = (VolumeChart) chart.chartPanel.getChartPanel(5).getIndicators().get(0);
			// Columns are computed on the event thread before any value is read.
			SwingUtilities.invokeAndWait(() -> volume.computeColumns());
			int decimals = chart.chartPanel.getSeries().getDecimals();
			// For each bar, the volume scaled with the series decimals must equal the volume
			// chart's formatted value at the same index.
			for (int i = 0; i < chart.getBarCount(); i++)
				assertEquals(com.briveren.fxtrader.common.ITA.IndicatorMath.formatScaled(((Bar) chart.chartPanel.getSeries().getRecord(i)).volume, decimals), volume.formatValueAt(i));
		}
		finally
		{
			// The finally block hides the pane again through Window > Volume Window, so later
			// tests see the shared chart unchanged.
			SwingUtilities.invokeAndWait(() -> menuItem("Window", "Volume Window").doClick());
		}
		assertTrue(!chart.chartPanel.getChartPanel(5).isVisible());
	}

	@Test
	public void positionLineIsDrawnOnACandleChart() throws Exception
	{
		load("EURUSD", 4);
		final OrderState position = new OrderState();
		position.quoteCurrency = "EURUSD";
		position.status = "S";
		// The position's volume is the newest close divided by 100000.
		position.volume = ((Bar) chart.chartPanel.getSeries().getRecord(0)).close / 100000.0;
		// The image matches the panel's size so a paint covers the whole price area.
		final java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(chart.chartPanel.getWidth(), chart.chartPanel.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> {
			chart.chartTypeCombo.setSelectedIndex(2);
			// The table update hands the chart this single position.
			chart.onTableUpdate(new java.util.Vector(java.util.Arrays.asList(position)), null, 1);
			boolean shown = chart.chartPanel.getChartPanel(1).isShowOrders();
			// Open positions are switched on only if they were off and switched back after the
			// paint, leaving the shared chart as it was.
			if (!shown) chart.toggleOpenPositions();
			chart.chartPanel.paint(image.getGraphics());
			if (!shown) chart.toggleOpenPositions();
		});
		// the sell position's dashed line in its colour across the price area
		int pixels = pixels(image, UiConstants.colorGreen2);
		assertTrue(pixels + " pixels", pixels > 100);
	}

	@Test
	public void pendingOrderIsDrawnAtItsPrice() throws Exception
	{
		load("EURUSD", 4);
		// client1 places a sell order at the edge of the bars shown that lies away from the market
		long high = Long.MIN_VALUE, low = Long.MAX_VALUE;
		// Finds the high and low of the visible range, both ends included.
		for (int i = chart.chartPanel.getFirstVisibleIndex(); i <= chart.chartPanel.getHeight2(); i++)
		{
			high = Math.max(high, ((Bar) chart.chartPanel.getSeries().getRecord(i)).high);
			low = Math.min(low, ((Bar) chart.chartPanel.getSeries().getRecord(i)).low);
		}
		// If the newest close is below the range's midpoint the order goes at the high with otype
		// 0, otherwise at the low with otype 1; with high 110000 and low 108000, a close of 108500
		// is below 109000 and picks the high.
		boolean limit = ((Bar) chart.chartPanel.getSeries().getRecord(0)).close < (high + low) / 2;
		KeyValueMessage m = new KeyValueMessage(4, 1);
		String[] fields = {"order", "new", "gc", "", "ac", "C1001", "b/s", "S", "price", IndicatorMath.formatScaled(limit ? high : low, 5),
				"contract", "EURUSD", "amount", "100000", "otype", limit ? "0" : "1", "goodtil", "1", "liqmethod", "-1", "liqref", "", "ocoref", "-1", "trail", "-1"};
		// The fields array holds name and value pairs, so the loop steps by two.
		for (int i = 0; i < fields.length; i += 2) m.addField(fields[i], fields[i + 1]);
		client.sendMessage(m.serialize());
		// with the pending orders shown, the working order (WorkingOrderPanel) gets its label and line; no repaint fails
		final java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(chart.chartPanel.getWidth(), chart.chartPanel.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> chart.togglePendingOrders());
		try
		{
			// The order reaches the chart asynchronously through the server, so each poll repaints
			// before counting pixels.
			assertTrue(waitFor(5000, () -> {
				SwingUtilities.invokeAndWait(() -> chart.chartPanel.paint(image.getGraphics()));
				return pixels(image, new java.awt.Color(50, 50, 255)) > 300 && pixels(image, UiConstants.colorGreen2) > 100;
			}));
		}
		finally
		{
			// Pending orders are toggled back off in finally, restoring the shared chart.
			SwingUtilities.invokeAndWait(() -> chart.togglePendingOrders());
		}
	}

	/**
	 * Counts pixels whose RGB equals the colour exactly; antialiased or blended pixels are not
	 * counted.
	 */
	private static int pixels(java.awt.image.BufferedImage image, java.awt.Color color)
	{
		int pixels = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (image.getRGB(x, y) == color.getRGB()) pixels++;
		return pixels;
	}

	@Test
	public void gridLineItemDrawsAndRemovesTheGrid() throws Exception
	{
		load("EURUSD", 4);
		// Each click of Grid Line flips the renderer's grid flag, so two clicks restore it.
		SwingUtilities.invokeAndWait(() -> menuItem("View", "Grid Line").doClick());
		assertTrue(chart.chartPanel.getSeries().getRenderer().isGridVisible());
		SwingUtilities.invokeAndWait(() -> menuItem("View", "Grid Line").doClick());
		assertTrue(!chart.chartPanel.getSeries().getRenderer().isGridVisible());
	}

	/** The rules below run on a chart window of their own (not fed by the prices). */
	private static ChartPanel ruleChart() throws Exception
	{
		final ChartPanel[] c = new ChartPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			// The panel is created on the event thread, holds one instrument, and its chart type
			// is set to 5.
			c[0] = new ChartPanel(client, "rules", true, true, true, true);
			c[0].setVisible(true);
			c[0].instrumentSelector.addItem("EURUSD");
			c[0].setChartType(5);
		});
		return c[0];
	}

	@Test
	public void historyLineSkipsAnIncompleteBarAndFillsAnEmptyClose() throws Exception
	{
		ChartPanel c = ruleChart();
		File file = File.createTempFile("history", ".txt");
		file.deleteOnExit();
		// newest bar first; the last one lacks its volume
		Files.write(file.toPath(), ("series name=EURUSD|D=2026-12-18|I=605|O=1.2|H=1.5|L=1.2|C=|V=1"
				+ "|D=2026-12-18|I=600|O=1.1|H=1.4|L=1.0|C=1.2|V=3|D=2026-12-18|I=595|O=1.3|H=1.3|L=1.3|C=1.3\n").getBytes());
		// The loader reads the file through its URI as it would a web address.
		assertTrue(new ChartDataLoader(c).loadSeries(file.toURI().toString(), "EURUSD", "", c, c.chartPanel, 5));
		// Three bars in the line give two because the last one lacks V.
		assertEquals(2, c.getBarCount());
		Bar last = (Bar) c.chartPanel.getSeries().getRecord(0);
		assertEquals(10L, last.hour);
		assertEquals(5L, last.minute);
		// The empty close comes out as (15000 + 12000 + 12000) / 3 = 13000, with prices kept as
		// integers scaled by 10000 here (1.5 becomes 15000).
		assertEquals((15000L + 12000L + 12000L) / 3, last.close);
		assertEquals(12000L, ((Bar) c.chartPanel.getSeries().getRecord(1)).close);
	}

	private static LinkedHashMap quote(String bid, String time)
	{
		// The bid fills all four price slots, and 5 is the decimals, so "1.08470" becomes 108470.
		Quote q = new Quote("EURUSD", bid, bid, bid, bid, time, 0, null, null, null, null, null, null, null, null, null,
				null, null, null, 5, "EUR/USD", null, null, null, 0, 0);
		q.note = "1";
		LinkedHashMap map = new LinkedHashMap();
		// onMap takes a map keyed by contract.
		map.put("EURUSD", q);
		return map;
	}

	@Test
	public void risingCandlesAreDrawnInTheUpColour() throws Exception
	{
		final ChartPanel c = ruleChart();
		// Each bar closes 50 above its open and sits 50 above the previous one, so all four
		// candles rise.
		for (int i = 0; i < 4; i++)
			c.chartPanel.getSeries().addRecord(new Bar(0, com.briveren.fxtrader.common.ITA.IndicatorMath.packPair(10 + i, 0), 108400 + i * 50, 108500 + i * 50, 108350 + i * 50, 108450 + i * 50, 0, 0, 0));
		final java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> {
			c.chartTypeCombo.setSelectedIndex(2);
			// The panel gets a fixed size because this chart is never laid out on screen.
			c.chartPanel.setSize(400, 300);
			c.chartPanel.paint(image.getGraphics());
		});
		// up candles blue, down candles red (the chart's defaults); the red border of the price area is thin
		assertTrue(pixels(image, java.awt.Color.blue) + " blue, " + pixels(image, java.awt.Color.red) + " red",
				pixels(image, java.awt.Color.blue) > pixels(image, java.awt.Color.red));
	}

	@Test
	public void pricesExtendTheLastBarAndRollToTheNextPeriod() throws Exception
	{
		final ChartPanel c = ruleChart();
		Bar bar = new Bar(0, com.briveren.fxtrader.common.ITA.IndicatorMath.packPair(14, 35), 108400, 108450, 108350, 108420, 0, 0, 0);
		c.chartPanel.getSeries().addRecord(bar);
		// applyBarState makes this bar the one later quotes extend.
		c.applyBarState(bar);
		// 14:39:10 falls inside the bar that starts at 14:35, so the quote only raises the high
		// and close to 108470, and open and low stay.
		SwingUtilities.invokeAndWait(() -> c.onMap(quote("1.08470", "14:39:10")));
		assertEquals(1, c.getBarCount());
		Bar same = (Bar) c.chartPanel.getSeries().getRecord(0);
		assertEquals(108400, same.open);
		assertEquals(108470, same.high);
		assertEquals(108350, same.low);
		assertEquals(108470, same.close);
		// 14:42 is past that bar, so a new bar starts at 14:40, with open, low and close all at
		// the quote's 108300.
		SwingUtilities.invokeAndWait(() -> c.onMap(quote("1.08300", "14:42:00")));
		assertEquals(2, c.getBarCount());
		Bar next = (Bar) c.chartPanel.getSeries().getRecord(0);
		assertEquals(40L, next.minute);
		assertEquals(108300, next.open);
		assertEquals(108300, next.low);
		assertEquals(108300, next.close);
	}
}
