/*
 * Runs a once-a-second tick while the client is connected. Every 20 ticks it either sends a
 * heartbeat carrying the client's current time and counts it in pendingCount, or reports the
 * connection as lost once pendingCount reaches heartbeatFailTime. On that tick streaming is
 * switched on, and the next tick switches it off, so the status light blinks. Each tick also
 * counts down lockTimestamp, askPrice and highPrice, hiding panels when the last two run out.
 */
package com.briveren.fxtrader.trader;

import java.util.Calendar;

import com.briveren.fxtrader.common.message.KeyValueMessage;

public class HeartbeatThread
  extends Thread
{
  private int countdown = 20;
  final FxClient client;
  
  public HeartbeatThread(FxClient paramTrader)
  {
    this.client = paramTrader;
    start();
  }
  
  public void run()
  {
    while (!this.client.shuttingDown)
    {
      try
      {
        if (this.client.connected)
        {
          this.countdown -= 1;
          if (this.countdown <= 0)
          {
            this.client.streaming = true;
            this.client.statusLight.repaint();
            if (!this.client.reconnecting) {
              // Too many unanswered heartbeats: treat the connection as lost
              if (this.client.pendingCount >= this.client.heartbeatFailTime)
              {
                this.client.connectionLost();
                this.client.pendingCount = 0;
              }
              else
              {
                KeyValueMessage localCodec = new KeyValueMessage(8, 0);
                localCodec.addField("clienttime", String.valueOf(Calendar.getInstance().getTimeInMillis()));
                this.client.sendMessage(localCodec.serialize(true), true);
                this.client.pendingCount += 1;
              }
            }
            this.countdown = 20;
          }
          else if (this.client.streaming)
          {
            this.client.streaming = false;
            this.client.statusLight.repaint();
          }
          if (this.client.lockTimestamp >= 0L) {
            this.client.lockTimestamp -= 1L;
          }
          if (this.client.askPrice > 0L) {
            this.client.askPrice -= 1L;
          }
          if (this.client.highPrice > 0L) {
            this.client.highPrice -= 1L;
          }
          // A positive value counts whole ticks. For example, 3 becomes 2, then 1, then 0; on the
          // tick it reaches 0 it is parked at -1 and the orders and alert panels are hidden, so
          // they close after about three seconds. At -1 counting stops.
          if (this.client.askPrice == 0L)
          {
            this.client.askPrice = -1L;
            if (this.client.ordersPanel.isVisible()) {
              this.client.ordersPanel.hide();
            }
            if (this.client.alertPanel.isVisible()) {
              this.client.alertPanel.hide();
            }
          }
          if (this.client.highPrice == 0L)
          {
            this.client.highPrice = -1L;
            if (this.client.accountWindow.isVisible()) {
              this.client.accountWindow.hide();
            }
          }
        }
        else
        {
          // Resetting here means the first heartbeat after a reconnect comes a full 20 ticks
          // later.
          this.countdown = 20;
        }
        sleep(1000L);
      }
      catch (InterruptedException localInterruptedException) {}
    }
  }
}
