/*
 * Once a second, advances lastUpdateTime by 1000 ms and shows the client calendar's time in the
 * server time label, while the client is connected and has a display name.
 */
package com.briveren.fxtrader.trader;

class ServerTimeThread
  extends Thread
{
  final FxClient client;
  
  public ServerTimeThread(FxClient paramTrader)
  {
    this.client = paramTrader;
    start();
  }
  
  public void run()
  {
    while (!this.client.shuttingDown)
    {
      if ((this.client.displayName == null) || (this.client.displayName.length() == 0) || (!this.client.connected) || (this.client.lastUpdateTime == -1L))
      {
        // -1 marks the time as unknown; once it is set, the label stays N/A until other code
        // stores a real time.
        this.client.lastUpdateTime = -1L;
        this.client.serverTimeLabel.setText("S.Time: N/A");
        this.client.tradeDateLabel.setText("Trade Date: N/A");
      }
      else
      {
        this.client.lastUpdateTime += 1000L;
        this.client.serverTimeLabel.setText("S.Time: " + this.client.dateFormat4.format(this.client.getCalendar().getTime()));
      }
      this.client.serverTimeLabel.repaint();
      try
      {
        sleep(1000L);
      }
      catch (InterruptedException localInterruptedException) {}
    }
  }
}
