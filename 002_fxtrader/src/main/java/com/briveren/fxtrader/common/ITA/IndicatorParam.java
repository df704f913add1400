package com.briveren.fxtrader.common.ITA;

// A named input of a study, as the chart window passes it on: a whole
// number (e.g. a period) and a decimal value (e.g. a multiple).
public class IndicatorParam
{
  protected String name;
  protected int intValue;
  protected double doubleValue;

  public IndicatorParam(String name, int intValue, double doubleValue)
  {
    this.name = name;
    this.intValue = intValue;
    this.doubleValue = doubleValue;
  }

  public String getName()
  {
    return name;
  }

  public int getIntValue()
  {
    return intValue;
  }

  public double getDoubleValue()
  {
    return doubleValue;
  }
}
