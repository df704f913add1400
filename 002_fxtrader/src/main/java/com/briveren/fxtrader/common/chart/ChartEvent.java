/*
 * Event object that pairs its source with an integer event type code.
 */
package com.briveren.fxtrader.common.chart;

import java.util.EventObject;

public class ChartEvent extends EventObject{
  public ChartEvent(Object obj, int type){
    super(obj);
    eventType = type;
  }
  protected int eventType;
}
