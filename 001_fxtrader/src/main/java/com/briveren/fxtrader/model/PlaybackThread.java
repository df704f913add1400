/*
 * Plays a SoundClip on its own thread. It loads the clip if it is absent or closed, rewinds and
 * starts it, and polls every 50 ms until it stops. It then sleeps for the clip's length and
 * releases the clip if closeAfterPlay is set.
 */
package com.briveren.fxtrader.model;

class PlaybackThread extends Thread
{
  final SoundClip sound;

  PlaybackThread(SoundClip sClip)
  {
    this.sound = sClip;
  }

  @Override
  public void run()
  {
    if ((this.sound.clip == null) || (!this.sound.clip.isOpen())) {
      this.sound.loadClip();
    }
    if (!this.sound.failed)
      try {
        this.sound.clip.setFramePosition(0); 
		this.sound.clip.start();
        
        while (this.sound.clip.isActive()) {
          try {
            Thread.sleep(50);
          }
          catch (Exception e)
          {
          }
        }
        try {
          // Converts microseconds to milliseconds: a clip of 2,500,000 µs adds a 2500 ms wait.
          Thread.sleep(this.sound.clip
            .getMicrosecondLength() / 1000L);
        }
        catch (Exception e)
        {
        }

        if (this.sound.closeAfterPlay)
          this.sound.release();
      }
      catch (Exception ex) {
        System.out.println(ex);
      }
    else
      System.out.println("sound clip has error");
  }
}
