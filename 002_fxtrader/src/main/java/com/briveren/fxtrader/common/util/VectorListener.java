/*
 * Listener contract with one callback that receives an updated Vector.
 */
package com.briveren.fxtrader.common.util;

import java.util.EventListener;
import java.util.Vector;

public interface VectorListener extends EventListener { public abstract void onVectorUpdate( Vector data ); }
