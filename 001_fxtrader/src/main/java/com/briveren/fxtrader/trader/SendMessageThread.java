/*
 * Runs a writer thread that sends queued strings to the client's writer in order, flushing after
 * each one. enqueue appends under the object's lock and wakes the thread, while the write happens
 * outside the lock. An IOException clears the queue and reports the connection as lost. Other
 * errors are only logged, and the loop continues.
 */
package com.briveren.fxtrader.trader;

import java.io.IOException;
import java.util.Vector;

import com.briveren.fxtrader.common.util.Log;

class SendMessageThread
  extends Thread
{
  final FxClient client;
  private Vector queue = new Vector();
  private boolean stopped = false;
  
  public SendMessageThread(FxClient paramTrader)
  {
    this.client = paramTrader;
    
    start();
  }
  
  public synchronized void enqueue(String paramString)
  {
    if (paramString != null)
    {
      this.queue.add(paramString);
      notify();
    }
  }
  
  public void run()
  {
    String str = null;
    while (!this.stopped) {
      try
      {
        synchronized (this)
        {
          while ((!this.stopped) && (this.queue.size() == 0)) {
            try
            {
              // The timeout lets the loop see stopped within about a second even without a notify.
              wait(1000L);
            }
            catch (InterruptedException localInterruptedException) {}
          }
          if (!this.stopped) {
            str = (String)this.queue.remove(0);
          }
        }
        if ((!this.stopped) && (this.client.writer != null) && (str != null))
        {
          this.client.writer.write(str);
          this.client.writer.flush();
        }
        else if (this.queue != null)
        {
          // When the writer is null, the string just taken is dropped along with everything still
          // queued.
          this.queue.clear();
        }
      }
      catch (IOException localIOException)
      {
        Log.logException(1, 4, localIOException);
        if (this.queue != null) {
          this.queue.clear();
        }
        this.client.connectionLost();
      }
      catch (Throwable localThrowable)
      {
        if (this.client.reportErrors) {
          FxClient.logError(this.client, "FxClient.SendMessageThread", localThrowable);
        }
        Log.logException(1, 4, localThrowable);
      }
    }
  }
  
  public void destroy()
  {
    this.stopped = true;
    if (this.queue != null)
    {
      this.queue.clear();
      this.queue = null;
    }
  }
}
