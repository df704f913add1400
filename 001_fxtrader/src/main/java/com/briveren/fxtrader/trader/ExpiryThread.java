/*
 * Holds messages until the time in their expirytime field has passed, then passes them to
 * FxClient.processReply, polling about every 500 ms until the client shuts down. enqueue and the
 * scan both run under the object's lock. Handled entries are set to null rather than removed,
 * which keeps indexes stable during the scan. The list is emptied once a pass finds only nulls, or
 * when the client is disconnected or has no display name.
 */
package com.briveren.fxtrader.trader;

import java.util.Calendar;
import java.util.Vector;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.util.NumberUtil;

class ExpiryThread
  extends Thread
{
  FxClient client;
  private Vector messages;
  
  public void run()
  {
    KeyValueMessage localFieldCodec = null;
    while (!this.client.shuttingDown)
    {
      try
      {
        try
        {
          sleep(500L);
        }
        catch (InterruptedException localInterruptedException) {}
        if ((this.client.displayName != null) && (this.client.displayName.length() > 0) && (this.client.connected) && (!this.client.shuttingDown) && (this.messages != null) && (this.messages.size() > 0)) {
          synchronized (this)
          {
            // Expiry times are compared against this wall-clock time in milliseconds; a fallback
            // of -1 from toLong is below any current time, so a message where the fallback applies
            // is handed over on the first pass.
            long l = Calendar.getInstance().getTimeInMillis();
            int i = 0;
            for (int j = 0; j < this.messages.size(); j++)
            {
              localFieldCodec = (KeyValueMessage)this.messages.elementAt(j);
              if (localFieldCodec != null)
              {
                // Hand over messages whose expiry time has passed
                if (NumberUtil.toLong(localFieldCodec.getField("expirytime"), -1L) <= l)
                {
                  localFieldCodec.removeField("expirytime");
                  FxClient.processReply(this.client, localFieldCodec);
                  this.messages.setElementAt(null, j);
                  localFieldCodec = null;
                }
                // i counts the slots that were non-null at the start of this pass, including the
                // ones just handed over. For example, with two pending entries that both expire
                // now, i is 2, so the list is only cleared on the next pass, when it finds nothing
                // but nulls.
                i++;
              }
            }
            if ((this.messages.size() > 0) && (i == 0)) {
              this.messages.clear();
            }
          }
        } else if ((this.messages != null) && (this.messages.size() > 0)) {
          this.messages.clear();
        }
      }
      catch (Exception localException)
      {
        System.out.println(localException);
      }
    }
    if (this.messages != null) {
      this.messages.clear();
    }
    this.messages = null;
  }
  
  // Queue a message to be handed to processReply once its expirytime has passed
  synchronized void enqueue(KeyValueMessage paramMessage)
  {
    if (this.messages == null) {
      this.messages = new Vector();
    }
    this.messages.add(paramMessage);
  }
  
  ExpiryThread() {}
}
