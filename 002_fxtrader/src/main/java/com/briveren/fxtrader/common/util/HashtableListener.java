package com.briveren.fxtrader.common.util;

import java.util.EventListener;
import java.util.Hashtable;

/**
 * The listener interface for receiving hashtable updates.
 */
public interface HashtableListener extends EventListener
{
    public void onUpdate(Hashtable ht);
}
