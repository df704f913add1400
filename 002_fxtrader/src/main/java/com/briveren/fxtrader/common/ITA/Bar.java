package com.briveren.fxtrader.common.ITA;

// One price bar of a DataSeries. The date and time keys are packed as
// PackedRecord unpacks them (year/month/day, hour/minute/second); the
// prices are scaled longs. type7Value and type8Value are the values
// the studies use when the series has data type 7 or 8; value is the
// tick value (data type 255), the close of the bar.
public class Bar extends ExtendedBar
{
  public long date, time;
  public long year, month, day, hour, minute, second;
  public long open, high, low, close, volume;
  public long type7Value, type8Value;

  public Bar()
  {
    super(0, 0);
  }

  public Bar(long date, long time, long open, long high, long low, long close,
             long volume, long type7Value, long type8Value)
  {
    super(date, time);
    this.date = date;
    this.time = time;
    year = firstUpperWord;
    month = firstByte1;
    day = firstByte0;
    hour = secondByte2;
    minute = secondByte1;
    second = secondByte0;
    this.open = open;
    this.high = high;
    this.low = low;
    this.close = close;
    this.volume = volume;
    this.type7Value = type7Value;
    this.type8Value = type8Value;
    value = close;
  }
}
