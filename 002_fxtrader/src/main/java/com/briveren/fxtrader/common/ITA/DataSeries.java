package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

// The bars of one chart, newest bar first (element 0), with the
// periodicity they were loaded with, the number of decimals of their
// prices, the data type the studies read and the renderer that draws them.
public class DataSeries
{
  protected Vector bars = new Vector();
  protected int period;
  protected int decimals;
  protected int dataType;
  protected int source;
  protected String symbol = "";
  // the name the bars are drawn under: OhlcBarIndicator and CandleChart take
  // it as their title, and the chart tells its price renderer by a title
  // starting with Bar/Line/Candle/Close (the symbol is the contract's code)
  protected String name = "Bar ";
  protected ChartRenderer renderer;

  public DataSeries()
  {
  }

  public DataSeries(int period, int decimals)
  {
    this.period = period;
    this.decimals = decimals;
  }

  public Vector getBars()
  {
    return bars;
  }

  // null when there is no such bar (the callers test for it)
  public PackedRecord getRecord(int index)
  {
    if ((index < 0) || (index >= bars.size()))
      return null;
    return (PackedRecord) bars.elementAt(index);
  }

  // a new bar becomes the latest one (a history comes newest first: the
  // chart window adds its bars from the oldest one on)
  public void addRecord(PackedRecord record)
  {
    bars.insertElementAt(record, 0);
  }

  public void addBar(long date, long time, long open, long high, long low, long close, long volume)
  {
    addRecord(new Bar(date, time, open, high, low, close, volume, 0, 0));
  }

  // adds a bar behind the ones already there (an older bar)
  public void appendBar(Bar bar)
  {
    bars.addElement(bar);
  }

  // a loaded bar: a newer one than the latest becomes the latest one, one of
  // the latest bar's period replaces it, an older one than the oldest goes
  // behind it, one in between is already there
  public void mergeBar(Bar bar)
  {
    if (bars.isEmpty() || later(bar, (Bar) bars.firstElement()))
      bars.insertElementAt(bar, 0);
    else if (!later((Bar) bars.firstElement(), bar))
      bars.setElementAt(bar, 0);
    else if (later((Bar) bars.lastElement(), bar))
      bars.addElement(bar);
  }

  private static boolean later(Bar a, Bar b)
  {
    return (a.date > b.date) || ((a.date == b.date) && (a.time > b.time));
  }

  public void replaceLastBar(Bar bar)
  {
    if (bars.isEmpty())
      bars.addElement(bar);
    else
      bars.setElementAt(bar, 0);
  }

  public void clear()
  {
    bars.removeAllElements();
  }

  public int getPeriod()
  {
    return period;
  }

  public void setPeriod(int period)
  {
    this.period = period;
  }

  public int getDecimals()
  {
    return decimals;
  }

  public void setDecimals(int decimals)
  {
    this.decimals = decimals;
  }

  // the price the price line shows (PriceIndicator): 7 the high, 8 the low,
  // 255 the tick value, else the close; no caller picks another one than
  // the close
  public int getSource()
  {
    return source;
  }

  public int getDataType()
  {
    return dataType;
  }

  public void setDataType(int dataType)
  {
    this.dataType = dataType;
  }

  public String getName()
  {
    return name;
  }

  public String getSymbol()
  {
    return symbol;
  }

  public void setSymbol(String symbol)
  {
    this.symbol = symbol;
  }

  public ChartRenderer getRenderer()
  {
    return renderer;
  }

  public void setRenderer(ChartRenderer renderer)
  {
    this.renderer = renderer;
  }
}
