/*
 * Declares no methods; implementing it only gives a class this type.
 */
package com.briveren.fxtrader.common.chart;

public interface ChartMarker {
}
