/*
 * Computes a linearly weighted moving average of a bar price, chosen by price type, and stores it
 * in results as Long values. Slot i weights bar i by avePeriod, bar i + 1 by avePeriod - 1, and so
 * on down to 1, then divides by the sum of the weights.
 */
package com.briveren.fxtrader.indicator;

import java.awt.Color;
import java.util.Vector;

public class WmaIndicator extends Indicator {
  public WmaIndicator(ChartSettings chartSettings, BarData barData,
      Vector params, Vector styleSettings) {
    super(chartSettings, barData, params, styleSettings);
    setOverlay(true);
    setLabel("WMA");
  }

  @Override
  public void calculate() {
    int i, j, k;
    double dtmpSum, dWeightFactor, dWeightedMA;
    Bar bar;
    long lowValue, highValue;
    double perMA;
    int avePeriod = 0;

    BarData barData = getBarData();
    if (barData == null)
      return;
    Vector bars = barData.getBars();
    if (bars.isEmpty())
      return;

    Vector params = getParams();
    if (params != null) {
      avePeriod = ( ((Integer)params.elementAt(0)).intValue() );
      setLineColor( (Color)params.elementAt(1));
    }

    setName(getName()+ " - " + new Integer(avePeriod).toString());

    // With too few bars the method returns before results is replaced, so results from any earlier
    // call stay in place.
    if (bars.size() < avePeriod) return;

    results = new Vector();
    // There is one slot per full window, so 10 bars with a period of 3 give 8 slots.
    results.setSize(bars.size() - avePeriod + 1);
    int cType =  barData.getPriceType();
    highValue = Long.MIN_VALUE;
    lowValue = Long.MAX_VALUE;

    dtmpSum = 0.0;
    // This sums 0 through avePeriod, which equals avePeriod × (avePeriod + 1) / 2 since the k = 0
    // term adds nothing; a period of 3 gives 6.
    for (k = 0; k <= avePeriod; k++)
        dtmpSum += (double)k;

    // Type 7 averages medianPrice, type 8 typicalPrice and type 255 the value of DataPoint
    // elements; every other type averages the close.
    switch (cType) {
      case 7:
        for (i = 0; i < results.size(); i++) {
          dWeightedMA = 0.0;
          for (j = 0; j < avePeriod; j++) {
             bar = (Bar)bars.elementAt(i + j);
             dWeightFactor = (double)(avePeriod - j);
             dWeightedMA += (double)bar.medianPrice * dWeightFactor;
          }
          // With a period of 3 and prices 30, 20 and 10 at bars i, i + 1 and i + 2, the weighted
          // sum is 90 + 40 + 10 = 140, and 140 / 6 = 23.33 is stored as 23.
          perMA = (dWeightedMA / dtmpSum);
          results.setElementAt( new Long( (long)perMA ), i);
          if (lowValue > (long) perMA )
             lowValue = (long) perMA;
          if (highValue < (long) perMA )
             highValue = (long) perMA;
        }
        break;
      case 8:
        for (i = 0; i < results.size(); i++) {
          dWeightedMA = 0.0;
          for (j = 0; j < avePeriod; j++) {
             bar = (Bar)bars.elementAt(i + j);
             dWeightFactor = (double)(avePeriod - j);
             dWeightedMA += (double)bar.typicalPrice * dWeightFactor;
          }
          perMA = (dWeightedMA / dtmpSum);
          results.setElementAt( new Long( (long)perMA ), i);
          if (lowValue > (long) perMA )
             lowValue = (long) perMA;
          if (highValue < (long) perMA )
             highValue = (long) perMA;
        }
        break;
      case 255:
        // The series holds single values instead of bars
        for (i = 0; i < results.size(); i++) {
          dWeightedMA = 0.0;
          for (j = 0; j < avePeriod; j++) {
             dWeightFactor = (double)(avePeriod - j);
             dWeightedMA += (double)((DataPoint)bars.elementAt(i + j)).value * dWeightFactor;
          }
          perMA = (dWeightedMA / dtmpSum);
          results.setElementAt( new Long( (long)perMA ), i);
          if (lowValue > (long) perMA )
             lowValue = (long) perMA;
          if (highValue < (long) perMA )
             highValue = (long) perMA;
        }
        break;
      default:
        for (i = 0; i < results.size(); i++) {
          dWeightedMA = 0.0;
          for (j = 0; j < avePeriod; j++) {
             bar = (Bar)bars.elementAt(i+j);
             dWeightFactor = (double)(avePeriod - j);
             dWeightedMA += ( (double) bar.close * dWeightFactor );
          }
          perMA = (dWeightedMA / dtmpSum);
          results.setElementAt( new Long( (long)perMA ), i);
          if (lowValue > (long) perMA )
             lowValue = (long) perMA;
          if (highValue < (long) perMA )
             highValue = (long) perMA;
        }
        break;
    }

  }
}
