package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

/**
 * This is interface definition for a "Indicator Function".
 * And any sub-class of Indicator Function must implement
 * this interface.
 */

public interface IndicatorFunction {
	public Vector apply(Vector params, int maxDataLength);
	public boolean accepts(int nParams);
}
