/*
 * Callback interface that hands a listener a names Vector and a parameters Vector through onPairs.
 */
package com.briveren.fxtrader.common.util;

import java.util.EventListener;
import java.util.Vector;

public interface PairListener extends EventListener {
	public void onPairs(Vector names, Vector parameters);
}
