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
  protected String symbol = "";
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

  // adds a record behind the ones already there (an older bar)
  public void addRecord(PackedRecord record)
  {
    bars.addElement(record);
  }

  public void addBar(long date, long time, long open, long high, long low, long close, long volume)
  {
    addRecord(new Bar(date, time, open, high, low, close, volume, 0, 0));
  }

  // a new bar becomes the latest one
  public void appendBar(Bar bar)
  {
    bars.insertElementAt(bar, 0);
  }

  // a loaded bar: one of the latest bar's period replaces it, a newer one becomes the latest one,
  // an older one is already there
  public void mergeBar(Bar bar)
  {
    if (!bars.isEmpty())
    {
      Bar last = (Bar) bars.elementAt(0);
      if ((bar.date < last.date) || ((bar.date == last.date) && (bar.time < last.time)))
        return;
      if ((bar.date == last.date) && (bar.time == last.time))
      {
        bars.setElementAt(bar, 0);
        return;
      }
    }
    bars.insertElementAt(bar, 0);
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
    if (bars.size() > 0) new Throwable("DBG clear " + bars.size()).printStackTrace();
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

  public int getDataType()
  {
    return dataType;
  }

  public void setDataType(int dataType)
  {
    this.dataType = dataType;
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
