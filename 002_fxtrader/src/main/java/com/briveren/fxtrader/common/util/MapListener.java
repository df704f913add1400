/*
 * Callback interface through which a listener receives a LinkedHashMap via onMap.
 */
package com.briveren.fxtrader.common.util;

import java.util.EventListener;
import java.util.LinkedHashMap;

public interface MapListener extends EventListener {
	public void onMap(LinkedHashMap map);
}
