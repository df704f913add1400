/*
 * Listener contract with one callback receiving column and row vectors plus an int control value.
 */
package com.briveren.fxtrader.common.util;

import java.util.EventListener;
import java.util.Vector;

public interface TableListener extends EventListener { public abstract void onTableUpdate( Vector columns, Vector data, int control ); }
