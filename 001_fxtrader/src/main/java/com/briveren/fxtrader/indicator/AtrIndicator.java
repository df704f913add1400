/*
 * Computes an average true range series from the chart's bars and stores it in values as Long
 * entries. A first pass builds one true range for each adjacent pair of bars, and a second pass
 * averages avePeriod consecutive true ranges into each output slot. The period comes from element
 * 0 of the settings (an Integer) and the text color from element 1.
 */
package com.briveren.fxtrader.indicator;

import com.briveren.fxtrader.common.ITA.Bar;
import com.briveren.fxtrader.common.ITA.ChartContext;
import com.briveren.fxtrader.common.ITA.DataSeries;
import com.briveren.fxtrader.common.ITA.PriceIndicator;
import java.awt.Color;
import java.util.Vector;

public class AtrIndicator extends PriceIndicator {
  public AtrIndicator(ChartContext chartSettings, DataSeries barData,
                      Vector params, Vector styleSettings) {
    super(chartSettings, barData, params, styleSettings);
    setFixedScale(false);
      setTitle("ATR");
  }

  @Override
  public void computeColumns() {
    int i, j;
    Bar bar;
    DataSeries barData;
    Vector bars;
    long trueRange = 0, atrValue = 0;
    long high, low, highOfPreviousDay, lowOfPreviousDay;
    long highMinusLow, highMinusPreviousDay, lowMinusPreviousDay;
    long lowValue, highValue;

    barData = getDataSet();
    if (barData == null)
      return;
    bars = barData.getBars();
    if (bars.isEmpty())
      return;

    Vector trueRangeVector = new Vector();
    Vector params = getSettings();
    int avePeriod = 0;
    if (params != null) {
      setTextColor( (Color)params.elementAt(1));
      avePeriod = ( ( (Integer) params.elementAt(0)).intValue());
    }
    setNumberFormat(getTitle()+ " - " + new Integer(avePeriod).toString());

    values = new Vector();
    // There is one slot per full averaging window: 5 bars with a period of 3 give 2 slots, and a
    // period larger than the bar count gives none.
    values.setSize(Math.max(0, bars.size() - avePeriod));
    int cType = barData.getDataType();
    highValue = Long.MIN_VALUE;
    lowValue = Long.MAX_VALUE;
    trueRange = 0;
    atrValue = 0;

    switch (cType) {
      case 1:
      case 2:
      case 3:
      case 4:
        // Each true range compares bar i with the close of bar i + 1, so n bars give n - 1 ranges;
        // the range is the largest of high minus low and the distances from that close to the high
        // and to the low.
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

        for (i = 0; i < values.size(); i++) {
          double atr = 0;
          for (j = 0; j < avePeriod; j++)
            atr = atr + ( (Long) trueRangeVector.elementAt(i + j)).longValue();
          // The average is truncated toward zero, so ranges of 10, 11 and 13 average to 11.33 and
          // 11 is stored.
          atrValue = (long) (atr / avePeriod) ;
          values.setElementAt(new Long(atrValue), i);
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
