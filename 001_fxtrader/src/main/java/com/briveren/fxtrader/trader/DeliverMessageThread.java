/*
 * Runs a worker thread that hands KeyValueMessage objects to FxClient.handleMessage one at a time,
 * in the order enqueue received them. enqueue appends under the object's lock and wakes the
 * waiting worker. The worker takes the head under the same lock but calls the handler outside it,
 * so enqueue is not blocked while a message is being handled. destroy stops the loop and drops the
 * queue.
 */
package com.briveren.fxtrader.trader;

import java.util.Vector;

import javax.swing.JOptionPane;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.util.Log;
import com.briveren.fxtrader.common.util.MessageResolver;

class DeliverMessageThread
  extends Thread
{
  final FxClient client;
  private Vector queue = new Vector();
  private boolean stopped = false;
  
  public DeliverMessageThread(FxClient paramTrader)
  {
    this.client = paramTrader;
    
    // The thread starts inside the constructor, so it is already waiting for messages when the
    // caller gets the object back.
    start();
  }
  
  public synchronized void enqueue(KeyValueMessage paramCodec)
  {
    if (paramCodec != null)
    {
      this.queue.add(paramCodec);
      notify();
    }
  }
  
  public void run()
  {
    KeyValueMessage localCodec = null;
    while (!this.stopped) {
      try
      {
        synchronized (this)
        {
          while ((!this.stopped) && (this.queue != null) && (this.queue.size() == 0)) {
            try
            {
              // The one-second timeout lets the loop notice stopped even when no notify arrives.
              wait(1000L);
            }
            catch (InterruptedException localInterruptedException) {}
          }
          if ((!this.stopped) && (this.queue != null)) {
            localCodec = (KeyValueMessage)this.queue.remove(0);
          }
        }
        if ((!this.stopped) && (localCodec != null)) {
          FxClient.handleMessage(this.client, localCodec);
        }
      }
      catch (Throwable localThrowable)
      {
        System.out.println(localThrowable);
        if (this.client.reportErrors) {
          FxClient.logError(this.client, "FxClient.DeliverMessageThread", localThrowable);
        }
        Log.logException(1, 4, localThrowable);
        
        // The error dialog is modal, so delivery pauses until the user dismisses it, and then the
        // loop carries on with the next message.
        JOptionPane.showMessageDialog(null, MessageResolver.getLocalizedMessage("949"), MessageResolver.getLocalizedMessage("101"), 0);
      }
    }
  }
  
  public synchronized void destroy()
  {
    this.stopped = true;
    if (this.queue != null)
    {
      this.queue.clear();
      this.queue = null;
    }
  }
  
  public synchronized void clearQueue()
  {
    try
    {
      if (this.queue != null) {
        this.queue.clear();
      }
    }
    catch (Throwable localThrowable) {}
  }
}
