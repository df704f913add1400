package com.briveren.fxtrader.common.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.briveren.fxtrader.common.ITA.Bar;
import com.briveren.fxtrader.common.ITA.ChartRenderer;
import com.briveren.fxtrader.common.ITA.IndicatorMath;
import com.briveren.fxtrader.common.ITA.RsiIndicator;
import com.briveren.fxtrader.common.ITA.SmaIndicator;
import com.briveren.fxtrader.common.ITA.XmlIndicator;
import com.briveren.fxtrader.common.util.Rc4Codec;
import com.briveren.fxtrader.stub.StandInServer;
import com.briveren.fxtrader.trader.FxClient;

/** Studies, their dialog, formula studies, saving them and the drawing tools, in FxClient's chart window. */
public class ChartStudiesTest
{
	private static StandInServer server;
	private static FxClient client;
	private static ChartPanel chart;
	private static final ResourceBundle menu = ResourceBundle.getBundle("MenuLabel");

	@BeforeClass
	public static void openChart() throws Exception
	{
		server = new StandInServer(0, false);
		int port = server.start();
		File ini = File.createTempFile("studies", ".ini");
		ini.deleteOnExit();
		FileWriter w = new FileWriter(ini);
		w.write("[Server]\nhost=127.0.0.1\nport=" + port + "\ndirectory=\n[Web]\nchartUrl=http://localhost:" + server.getWebPort() + "\n");
		w.close();
		client = new FxClient(ini.getPath());
		assertEquals(0, client.login("client1", "client1pw", 1));
		client.showMainWindow();
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < client.getJMenuBar().getMenuCount(); i++)
				for (Component c : client.getJMenuBar().getMenu(i).getMenuComponents())
					if (c instanceof AbstractButton && "Chart".equals(((AbstractButton) c).getText())) ((AbstractButton) c).doClick();
		});
		chart = find(client.getContentPane(), ChartPanel.class, null);
		assertNotNull(chart);
		assertTrue(waitFor(5000, () -> chart.instrumentSelector.getItemCount() > 0));
		SwingUtilities.invokeAndWait(() -> chart.selectInstrument("EURUSD"));
		assertTrue(waitFor(10000, () -> chart.getBarCount() > 60));
	}

	@AfterClass
	public static void stop()
	{
		client.shutdown();
		server.stop();
	}

	@Before
	public void clearAll() throws Exception
	{
		click(menu.getString("Clear_All"));
	}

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

	/** The showing component of that type (with that tool tip if one is given). */
	private static <T extends Component> T find(Component c, Class<T> type, String toolTip)
	{
		if (type.isInstance(c) && c.isShowing() && (toolTip == null || toolTip.equals(((JComponent) c).getToolTipText()))) return type.cast(c);
		for (Component child : c instanceof java.awt.Container ? ((java.awt.Container) c).getComponents() : new Component[0])
		{
			T found = find(child, type, toolTip);
			if (found != null) return found;
		}
		return null;
	}

	private static void click(String toolTip) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> find(chart, AbstractButton.class, toolTip).doClick());
	}

	/** Runs the action on the event thread and answers the modal dialog it opens: the fields get the texts given in order (null keeps one), then OK. */
	private static void answering(Runnable action, String... fields) throws Exception
	{
		SwingUtilities.invokeLater(action);
		assertTrue(waitFor(5000, () -> dialog() != null));
		final JDialog d = dialog();
		SwingUtilities.invokeAndWait(() -> {
			if (d instanceof ParameterDialog)
			{
				ParameterDialog p = (ParameterDialog) d;
				for (int i = 0; i < fields.length; i++)
					if (fields[i] != null) ((JTextField) p.fieldPanel.getComponent(i)).setText(fields[i]);
				p.okButton.doClick();
			}
			else
				d.dispose();
		});
		SwingUtilities.invokeAndWait(() -> { });
	}

	private static JDialog dialog()
	{
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
		return null;
	}

	/** Adds the study of that list name from the study combo. */
	private static void addStudy(String name, String... fields) throws Exception
	{
		int index = Arrays.asList(chart.indicatorNames).indexOf(name);
		assertTrue(name, index >= 0);
		answering(() -> chart.compareCombo.setSelectedIndex(index), fields);
	}

	private static Vector studies(int panel, Class type)
	{
		Vector found = new Vector();
		for (Object r : chart.chartPanel.getChartPanel(panel).getIndicators())
			if (type.isInstance(r)) found.add(r);
		return found;
	}

	/** The simple average of the newest n closes, as the chart shows it. */
	private static String average(int n)
	{
		double sum = 0;
		for (int i = 0; i < n; i++) sum += ((Bar) chart.chartPanel.getSeries().getRecord(i)).close;
		return IndicatorMath.formatScaled((long) (sum / n), chart.chartPanel.getSeries().getDecimals());
	}

	/** The study shows the average of the newest n closes; a tick between its paint and the check moves the newest close. */
	private static void assertShowsAverage(int n, Object study) throws Exception
	{
		assertTrue(waitFor(3000, () -> average(n).equals(newest(study))));
	}

	/** The newest value the study shows (studies compute when the chart paints). */
	private static String newest(Object study) throws Exception
	{
		final ChartRenderer r = (ChartRenderer) study;
		waitFor(3000, () -> r.formatValueAt(0).length() > 0);
		return r.formatValueAt(0);
	}

	@Test
	public void studyFromTheComboDrawsOverThePriceOrBelowAndIsRemoved() throws Exception
	{
		addStudy("SMA", "10", "0");
		assertEquals(1, studies(1, SmaIndicator.class).size());
		assertShowsAverage(10, studies(1, SmaIndicator.class).get(0));
		addStudy("RSI");
		assertEquals(1, studies(2, RsiIndicator.class).size());
		assertTrue(chart.chartPanel.getChartPanel(2).isVisible());
		click(menu.getString("Clear_All"));
		assertTrue(studies(1, SmaIndicator.class).isEmpty());
		assertTrue(studies(2, RsiIndicator.class).isEmpty());
	}

	@Test
	public void dialogParametersChangeTheValues() throws Exception
	{
		addStudy("SMA", "5", "0");
		addStudy("SMA", "20", "0");
		Vector smas = studies(1, SmaIndicator.class);
		assertEquals(2, smas.size());
		assertShowsAverage(5, smas.get(0));
		assertShowsAverage(20, smas.get(1));
		assertFalse(average(5).equals(average(20)));
	}

	@Test
	public void theStudyWhoseTitleWasClickedIsDeletedAndTheOtherStays() throws Exception
	{
		addStudy("SMA", "5", "0");
		addStudy("SMA", "20", "0");
		final ChartRenderer first = (ChartRenderer) studies(1, SmaIndicator.class).get(0);
		Object second = studies(1, SmaIndicator.class).get(1);
		// the titles show while the cross hair is on; a click on one selects that study, Delete removes it
		click(menu.getString("Cross_Hair"));
		assertTrue(waitFor(3000, () -> first.getBounds() != null));
		java.awt.Rectangle title = first.getBounds();
		mouse(MouseEvent.MOUSE_CLICKED, title.x + title.width / 2, title.y + title.height / 2);
		click(menu.getString("Delete"));
		click(menu.getString("Cross_Hair"));
		assertEquals(Arrays.asList(second), studies(1, SmaIndicator.class));
	}

	@Test
	public void xmlStudyComputesThroughTheFormulaEngine() throws Exception
	{
		addStudy("Stoch", "14");
		Vector xml = studies(2, XmlIndicator.class);
		assertEquals(1, xml.size());
		// %K = 100 * (close - lowest low) / (highest high - lowest low) over the newest 15 bars (the bar and the 14 before),
		// shown as the formula computes it: kept at the price scale of the series, as the prices are
		assertTrue(waitFor(3000, () -> stochasticK(14).equals(newest(xml.get(0)).substring(0, newest(xml.get(0)).indexOf(',')))));
	}

	private static String stochasticK(int periods)
	{
		long high = Long.MIN_VALUE, low = Long.MAX_VALUE;
		for (int i = 0; i <= periods; i++)
		{
			Bar b = (Bar) chart.chartPanel.getSeries().getRecord(i);
			high = Math.max(high, b.high);
			low = Math.min(low, b.low);
		}
		int decimals = chart.chartPanel.getSeries().getDecimals();
		long k = (long) (100.0 * (((Bar) chart.chartPanel.getSeries().getRecord(0)).close - low) / (high - low) * Math.pow(10, decimals));
		return IndicatorMath.formatScaled(k, decimals);
	}

	@Test
	public void savedStudiesLoadBack() throws Exception
	{
		File saved = new File("logs/" + client.getAccountCode() + ".tlt");
		saved.getParentFile().mkdirs();
		try
		{
			addStudy("SMA", "12", "0");
			addStudy("RSI", "9");
			// one study for each way the file is read back: a colour only, two periods, three colours, three periods, two values
			for (String name : new String[] { "OBV", "ACD", "VROC", "CHO", "VOSC", "BB", "MACD", "PF" }) addStudy(name);
			Vector before = new Vector(chart.chartPanel.getIndicatorSettings());
			answering(() -> find(chart, AbstractButton.class, menu.getString("SaveTA")).doClick());
			Rc4Codec codec = new Rc4Codec();
			codec.setKey(client.getAccountCode());
			String text = codec.decrypt(new String(Files.readAllBytes(saved.toPath())));
			assertTrue(text, text.contains("N=1|I=12|") && text.contains("N=4|I=9|"));
			click(menu.getString("Clear_All"));
			assertTrue(studies(1, SmaIndicator.class).isEmpty());
			click(menu.getString("LoadTA"));
			assertEquals(1, studies(1, SmaIndicator.class).size());
			assertShowsAverage(12, studies(1, SmaIndicator.class).get(0));
			assertEquals(1, studies(2, RsiIndicator.class).size());
			Vector after = chart.chartPanel.getIndicatorSettings();
			Collections.sort(before);
			Collections.sort(after);
			assertEquals(before, after);
		}
		finally
		{
			saved.delete();
		}
	}

	private static void mouse(int id, int x, int y) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> chart.chartPanel.dispatchEvent(new MouseEvent(chart.chartPanel, id, System.currentTimeMillis(),
				id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	private static void drag(int x1, int y1, int x2, int y2) throws Exception
	{
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1);
		mouse(MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2);
		mouse(MouseEvent.MOUSE_DRAGGED, x2, y2);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2);
	}

	private static int drawings() throws Exception
	{
		java.lang.reflect.Field f = com.briveren.fxtrader.common.ITA.ChartPanel.class.getDeclaredField("drawings");
		f.setAccessible(true);
		return ((Vector) f.get(chart.chartPanel.getChartPanel(1))).size();
	}

	@Test
	public void drawingToolsDrawAndTheSelectedOneIsDeleted() throws Exception
	{
		java.awt.Rectangle area = chart.chartPanel.getChartPanel(1).getBounds();
		int x = area.x + area.width / 4, y = area.y + area.height / 2;
		click(menu.getString("Trend_Line"));
		drag(x, y, x + 80, y - 40);
		click(menu.getString("Trend_Line"));
		click(menu.getString("Arcs"));
		drag(x + 150, y + 40, x + 230, y - 40);
		click(menu.getString("Arcs"));
		assertEquals(2, drawings());
		// the select tool picks the trend line by its start point, delete removes only it
		click(menu.getString("Select"));
		drag(x - 5, y - 5, x + 5, y + 5);
		click(menu.getString("Select"));
		// the selected line's end handle is dragged to another place, and the line keeps that end on the chart's bars
		drag(x + 80, y - 40, x + 100, y - 60);
		java.lang.reflect.Field drawingList = com.briveren.fxtrader.common.ITA.ChartPanel.class.getDeclaredField("drawings");
		java.lang.reflect.Field endPoint = com.briveren.fxtrader.common.ITA.ChartObject.class.getDeclaredField("endPoint");
		drawingList.setAccessible(true);
		endPoint.setAccessible(true);
		Object line = ((Vector) drawingList.get(chart.chartPanel.getChartPanel(1))).get(0);
		// a repaint may put the end back on its bar and price, a pixel or two away
		java.awt.Point end = (java.awt.Point) endPoint.get(line);
		assertTrue(end.toString(), Math.abs(end.x - (x + 100)) <= 2 && Math.abs(end.y - (y - 60)) <= 2);
		click(menu.getString("Zoom_In"));
		click(menu.getString("Zoom_Out"));
		end = (java.awt.Point) endPoint.get(line);
		assertTrue(end.toString(), Math.abs(end.x - (x + 100)) <= 2 && Math.abs(end.y - (y - 60)) <= 2);
		click(menu.getString("Delete"));
		assertEquals(1, drawings());
		click(menu.getString("Clear_All"));
		assertEquals(0, drawings());
	}

	/** Whether the chart paints the colour within two pixels of (x, y). */
	private static boolean painted(java.awt.Color color, int x, int y)
	{
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(chart.chartPanel.getWidth(), chart.chartPanel.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
		chart.chartPanel.paint(image.getGraphics());
		for (int i = -2; i <= 2; i++)
			for (int j = -2; j <= 2; j++)
				if (image.getRGB(x + i, y + j) == color.getRGB()) return true;
		return false;
	}

	@Test
	public void theParallelChannelDrawsBothLinesThatMoveWithTheirBars() throws Exception
	{
		java.awt.Rectangle area = chart.chartPanel.getChartPanel(1).getBounds();
		final int x = area.x + area.width * 3 / 4, y = area.y + area.height / 2;
		// the base line is dragged, the parallel one follows the mouse until the next click
		click(menu.getString("Parallel_Line"));
		drag(x, y, x + 40, y - 20);
		mouse(MouseEvent.MOUSE_MOVED, x + 20, y - 50);
		mouse(MouseEvent.MOUSE_PRESSED, x + 20, y - 50);
		mouse(MouseEvent.MOUSE_RELEASED, x + 20, y - 50);
		click(menu.getString("Parallel_Line"));
		java.lang.reflect.Field drawings = com.briveren.fxtrader.common.ITA.ChartPanel.class.getDeclaredField("drawings");
		java.lang.reflect.Field startPoint = com.briveren.fxtrader.common.ITA.ChartObject.class.getDeclaredField("startPoint");
		java.lang.reflect.Field lineColor = com.briveren.fxtrader.common.ITA.ChartObject.class.getDeclaredField("lineColor");
		drawings.setAccessible(true);
		startPoint.setAccessible(true);
		lineColor.setAccessible(true);
		Object channel = ((Vector) drawings.get(chart.chartPanel.getChartPanel(1))).get(0);
		final java.awt.Point start = (java.awt.Point) startPoint.get(channel);
		final java.awt.Point drawn = new java.awt.Point(start);
		assertTrue(drawn.toString(), Math.abs(drawn.x - x) < 5 && Math.abs(drawn.y - y) < 5);
		assertTrue("base line", painted((java.awt.Color) lineColor.get(channel), x + 20, y - 10));
		assertTrue("parallel line", painted((java.awt.Color) lineColor.get(channel), x + 20, y - 50));
		// zooming in shows the newer half of the bars twice as wide: the line's bar moves left, to about the middle
		click(menu.getString("Zoom_In"));
		assertTrue(start.toString(), waitFor(3000, () -> start.x < x - area.width / 8));
		click(menu.getString("Zoom_Out"));
		assertTrue(start.toString(), waitFor(3000, () -> Math.abs(start.x - drawn.x) <= 1));
	}
}
