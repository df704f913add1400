/*
 * Listener contract with one callback that receives a message string.
 */
package com.briveren.fxtrader.common.util;

import java.util.EventListener;

public interface MessageListener extends EventListener { public abstract void onMessage( String message ); }
