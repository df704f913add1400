/*
 * Declares an empty interface with no methods or constants.
 */
package com.briveren.fxtrader.chart;

public interface DataCallback {
}
