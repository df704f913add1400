/*
 * Event listener contract with a single callback, onParamChanged, taking a ChartEvent.
 */
package com.briveren.fxtrader.common.chart;

import java.util.EventListener;

public interface ParamListener extends EventListener {
    public void onParamChanged(ChartEvent event);
}
