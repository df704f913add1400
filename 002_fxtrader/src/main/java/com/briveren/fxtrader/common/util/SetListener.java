/*
 * Listener contract with one callback that receives an updated HashSet.
 */
package com.briveren.fxtrader.common.util;

import java.util.EventListener;
import java.util.HashSet;

public interface SetListener extends EventListener { public abstract void onSetUpdate( HashSet data ); }
