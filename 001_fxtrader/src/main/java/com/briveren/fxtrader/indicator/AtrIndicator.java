package com.briveren.fxtrader.indicator;

import java.awt.Color;
import java.util.Vector;

public class AtrIndicator extends Indicator {
  public AtrIndicator(ChartSettings chartSettings, BarData barData,
                      Vector params, Vector styleSettings) {
    super(chartSettings, barData, params, styleSettings);
    setOverlay(false);
      setLabel("ATR");
  }

  @Override
  public void calculate() {
    int i, j;
    Bar bar;
    BarData barData;
    Vector bars;
    long trueRange = 0, atrValue = 0;
    long high, low, highOfPreviousDay, lowOfPreviousDay;
    long highMinusLow, highMinusPreviousDay, lowMinusPreviousDay;
    long lowValue, highValue;

    barData = getBarData();
    if (barData == null)
      return;
    bars = barData.getBars();
    if (bars.isEmpty())
      return;

    Vector trueRangeVector = new Vector();
    Vector params = getParams();
    int avePeriod = 0;
    if (params != null) {
      setLineColor( (Color)params.elementAt(1));
      avePeriod = ( ( (Integer) params.elementAt(0)).intValue());
    }
    setName(getName()+ " - " + new Integer(avePeriod).toString());

    results = new Vector();
    results.setSize(bars.size() - avePeriod);
    int cType = barData.getPriceType();
    highValue = Long.MIN_VALUE;
    lowValue = Long.MAX_VALUE;
    trueRange = 0;
    atrValue = 0;

    switch (cType) {
      case 1:
      case 2:
      case 3:
      case 4:
        for (i = 0; i < bars.size() - 1; i++) {
          highOfPreviousDay = ( (Bar) bars.elementAt(i + 1)).close;
          high = ( (Bar) bars.elementAt(i)).high;
          low = ( (Bar) bars.elementAt(i)).low;

          highMinusLow = Math.abs(high - low);
          highMinusPreviousDay = Math.abs(highOfPreviousDay - high);
          lowMinusPreviousDay = Math.abs(highOfPreviousDay - low);
          trueRange = Math.max(Math.max(highMinusLow, highMinusPreviousDay),
                               lowMinusPreviousDay);
          trueRangeVector.addElement(new Long(trueRange));
        }

        for (i = 0; i < results.size(); i++) {
          double atr = 0;
          for (j = 0; j < avePeriod; j++)
            atr = atr + ( (Long) trueRangeVector.elementAt(i + j)).longValue();
          atrValue = (long) (atr / avePeriod) ;
          results.setElementAt(new Long(atrValue), i);
          if (lowValue > atrValue)
             lowValue = atrValue;
          if (highValue < atrValue)
             highValue = atrValue;
        }
        break;
      default:
        new Error("ATR - Invalid data type for dataSet");
    }
  }
}
