package com.briveren.fxtrader.common.ITA;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

// The study rules checked against values worked out by hand for one short series.
// Closes, oldest to newest: 1000 1100 1200 1100 1300 1400; high = close + 50, low = close - 50.
// Series are newest first (element 0 is the latest bar), as the chart keeps them.
public class StudiesTest
{
  private static final long[] CLOSES = { 1400, 1300, 1100, 1200, 1100, 1000 };

  private static DataSeries series()
  {
    DataSeries ds = new DataSeries(1, 0);
    ds.setDataType(2);
    for (int i = 0; i < CLOSES.length; i++)
      ds.appendBar(new Bar(20260110 - i, 0, CLOSES[i], CLOSES[i] + 50, CLOSES[i] - 50, CLOSES[i], 100, 0, 0));
    return ds;
  }

  private static Vector settings(Object... items)
  {
    return new Vector(Arrays.asList(items));
  }

  private static void assertValues(long[] expected, Vector actual)
  {
    assertEquals(expected.length, actual.size());
    for (int i = 0; i < expected.length; i++)
      assertEquals("value " + i, expected[i], ((Number) actual.elementAt(i)).longValue());
  }

  @Test
  public void movingAverages()
  {
    // SMA(3): (1400+1300+1100)/3 = 1266.7, (1300+1100+1200)/3 = 1200, 1133.3, 1100
    ChartRenderer sma = new SmaIndicator(null, series(), settings(3, Color.red), null);
    sma.computeColumns();
    assertValues(new long[] { 1266, 1200, 1133, 1100 }, sma.getValues());
    // EMA(3), k = 2/(3+1) = 0.5, seeded with the oldest close: 1000, 1050, 1125, 1112.5, 1206.25, 1303.125
    ChartRenderer ema = new EmaStudy(null, series(), settings(3, Color.red), null);
    ema.computeColumns();
    assertValues(new long[] { 1303, 1206, 1112, 1125, 1050, 1000 }, ema.getValues());
    // WMA(3), weights 3,2,1 over 6: (3*1400+2*1300+1100)/6 = 1316.7, (3*1300+2*1100+1200)/6 = 1216.7, ...
    ChartRenderer wma = new WeightedMovingAverageIndicator(null, series(), settings(3, Color.red), null);
    wma.computeColumns();
    assertValues(new long[] { 1316, 1216, 1133, 1133 }, wma.getValues());
  }

  @Test
  public void rsiUsesWildersSmoothing()
  {
    // gains 100 200 0 100 100, losses 0 0 100 0 0; period 2 seeds with the mean of the oldest two
    // (gain 100, loss 0), then avg = (avg + x)/2: gains 50, 125, 112.5; losses 50, 25, 12.5.
    // RSI = 100*g/(g+l) in hundredths: 90.00, 83.33, 50.00, 100.00
    ChartRenderer rsi = new RsiIndicator(null, series(), settings(2, Color.red, 70, 30), null);
    rsi.computeColumns();
    assertValues(new long[] { 9000, 8333, 5000, 10000 }, rsi.getValues());
  }

  @Test
  public void bollingerBandsAreTwoDeviationsFromTheAverage()
  {
    // second window 1300 1100 1200: mean 1200, population deviation sqrt(20000/3) = 81.65
    BollingerBands bb = new BollingerBands(null, series(), settings(3, Color.red, Color.blue, Color.green), null);
    bb.computeColumns();
    assertEquals(1200, ((Long) bb.getValues().elementAt(1)).longValue());
    assertEquals(1363, ((Long) bb.getUpperBand().elementAt(1)).longValue());
    assertEquals(1036, ((Long) bb.getLowerBand().elementAt(1)).longValue());
  }

  @Test
  public void macdIsShortLessLongAverageWithSignal()
  {
    // long EMA(3) as above, short EMA(1) = the close: MACD 97 94 -12 75 50 0;
    // signal EMA(3) of the MACD: 0, 25, 50, 19, 56.5, 76.75
    AverageIndicator macd = new AverageIndicator(null, series(),
      settings(3, 1, 3, Color.blue, Color.red, Color.green), null);
    macd.computeColumns();
    assertValues(new long[] { 97, 94, -12, 75, 50, 0 }, macd.getValues());
    assertValues(new long[] { 76, 56, 19, 50, 25, 0 }, macd.getSignal());
    assertValues(new long[] { 21, 38, -31, 25, 25, 0 }, macd.getHistogram());
  }

  @Test
  public void fastAndSlowStochasticWithTheirAverages()
  {
    // %K(3) = (close - lowest low)/(highest high - lowest low): 350/400, 250/300, 50/200, 250/300
    StochasticIndicator kd = new StochasticIndicator(null, series(), settings(3, 2, Color.red, Color.blue), null);
    kd.computeColumns();
    assertValues(new long[] { 87, 83, 25, 83 }, kd.getValues());
    assertValues(new long[] { 85, 54, 54 }, kd.getSmoothedValues());
    // slow: its K line is that average, and its D line the 3-average of the K line: (85+54+54)/3
    SkdIndicator skd = new SkdIndicator(null, series(), settings(3, 2, Color.red, Color.blue), null);
    skd.computeColumns();
    assertValues(new long[] { 85, 54, 54 }, skd.getValues());
    assertValues(new long[] { 64 }, skd.getSmoothedValues());
  }

  private static Vector evaluate(String formula)
  {
    VariableStore store = new VariableStore(true);
    Vector closes = new Vector();
    Vector highs = new Vector();
    for (int i = 0; i < CLOSES.length; i++) {
      closes.addElement(new Double(CLOSES[i]));
      highs.addElement(new Double(CLOSES[i] + 50));
    }
    store.setVector("C", closes);
    store.setVector("H", highs);
    store.setVector("S", new Vector(Arrays.asList(new Double(0))));
    EvalContext context = new EvalContext(true);
    context.addFunction("Mov", new MovFunction());
    context.addFunction("Ref", new LagFunction());
    context.addFunction("HHV", new HhvFunction());
    context.addFunction("If", new IfFunction());
    context.addFunction("Abs", new AbsFunction());
    context.addFunction("HHVBars", new HighestHighBarsFunction());
    context.addFunction("LLVBars", new LlvBarsFunction());
    return FormulaParserFactory.parse(formula).evaluate(store, context);
  }

  private static void assertFormula(String formula, double... expected)
  {
    Vector v = evaluate(formula);
    assertEquals(formula, expected.length, v.size());
    for (int i = 0; i < expected.length; i++)
      assertEquals(formula, expected[i], ((Double) v.elementAt(i)).doubleValue(), 1e-9);
  }

  @Test
  public void formulaPrecedence()
  {
    assertFormula("2+3*4", 14);
    assertFormula("(2+3)*4", 20);
    assertFormula("10-4-3", 3);
    assertFormula("2^3^2", 512);
    assertFormula("1+1>1", 1);
    assertFormula("1<2 & 2<1", 0);
    assertFormula("1<2 | 2<1", 1);
    assertFormula("2<1 | 1<2 & 3<2", 0);
  }

  @Test
  public void formulaFunctions()
  {
    assertFormula("Mov(C,3,S)", 1266.0 + 2.0 / 3, 1200, 1133.0 + 1.0 / 3, 1100);
    assertFormula("C-Ref(C,1)", 100, 200, -100, 100, 100);
    // HHV(H,2) looks at the bar and the two before it
    assertFormula("HHV(H,2)", 1450, 1350, 1250, 1250);
    assertFormula("If(C>1150,C,0)", 1400, 1300, 0, 1200, 0, 0);
    assertFormula("Abs(1100-C)", 300, 200, 0, 100, 0, 100);
  }

  @Test
  public void williamsRGoesOnPastAFlatRange()
  {
    // the newest three bars are flat at 1000 (high = low = close), then 1100 and 1200 with high/low +-50;
    // %R(1) = -10000*(H-C)/(H-L): 0 where the range is flat, -10000*150/150, -10000*150/200
    DataSeries ds = new DataSeries(1, 0);
    ds.setDataType(2);
    long[] closes = { 1000, 1000, 1000, 1100, 1200 };
    for (int i = 0; i < closes.length; i++) {
      long spread = (i < 3) ? 0 : 50;
      ds.appendBar(new Bar(20260110 - i, 0, closes[i], closes[i] + spread, closes[i] - spread, closes[i], 100, 0, 0));
    }
    ChartRenderer wr = new WilliamsRIndicator(null, ds, settings(1, Color.red), null);
    wr.computeColumns();
    assertValues(new long[] { 0, 0, -10000, -7500 }, wr.getValues());
  }

  @Test
  public void aroonBarsCountToTheExtremeOfTheWindow()
  {
    // bars from each bar back to the lowest close (highest of 2000-C) of it and the two before it
    assertFormula("LLVBars(C,2)", 2, 1, 0, 2);
    assertFormula("HHVBars(2000-C,2)", 2, 1, 0, 2);
  }

  @Test
  public void xmlStudyComputesThroughTheFormulaEngine()
  {
    // xml/Stochastic Oscillator.xml: StK = 100*(C-LLV(L,pr))/(HHV(H,pr)-LLV(L,pr))*Scale; StD = Mov(StK,3,S),
    // kept at the price scale of the series (two decimals here) and shown as the formula computes it
    DataSeries ds = series();
    ds.setDecimals(2);
    XmlIndicator stoch = new XmlIndicator(null, ds, settings(59, 2, Color.blue, Color.red), null);
    stoch.computeColumns();
    assertValues(new long[] { 8750, 8333, 2500, 8333 }, ((NamedSeries) stoch.plotSeries.elementAt(0)).getValues());
    // (87.5+83.33+25)/3 = 65.28, (83.33+25+83.33)/3 = 63.89
    assertValues(new long[] { 6527, 6388 }, ((NamedSeries) stoch.plotSeries.elementAt(1)).getValues());
    assertEquals("87.50, 65.27", stoch.formatValueAt(0));
    // on a series of other decimals (the instrument changed) the value axis formats as the legend does
    ds.setDecimals(4);
    stoch.computeColumns();
    assertEquals("87.5000, 65.2777", stoch.formatValueAt(0));
    assertEquals("87.5000", IndicatorMath.formatScaled(875000, stoch.getScrollOffset()));
  }
}
