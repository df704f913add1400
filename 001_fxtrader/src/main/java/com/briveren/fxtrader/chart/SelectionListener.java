/*
 * Listener interface with a single callback that receives a SelectionEvent.
 */
package com.briveren.fxtrader.chart;

import java.util.EventListener;

/** A custom listener */
public interface SelectionListener extends EventListener
{
  public void onValueChanged(SelectionEvent e);
}
