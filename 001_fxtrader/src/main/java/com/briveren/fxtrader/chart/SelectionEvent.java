/*
 * Event that carries an integer index along with its source object, for delivery to a
 * SelectionListener.
 */
package com.briveren.fxtrader.chart;

import java.util.EventObject;

/** a custom event */
public class SelectionEvent extends EventObject
{
  public SelectionEvent(Object source,int index)
  {
    super(source);
    this.index=index;
  }
  protected int index;
}
