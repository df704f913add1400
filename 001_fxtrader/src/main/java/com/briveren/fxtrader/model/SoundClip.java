/*
 * Wraps one audio file as a Clip that is loaded lazily on a playback thread and can be released
 * and reloaded. loadClip opens the file, converts μ-law or A-law to signed big-endian PCM, and
 * records any failure in failed. play starts a PlaybackThread that loads when needed, and release
 * closes the clip and the stream so the next play reloads.
 */
package com.briveren.fxtrader.model;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

public class SoundClip
{
  Clip clip;
  private AudioInputStream stream;
  private String path = "";

  /**
   * Reset at each load attempt and set when the load throws.
   */
  boolean failed = false;

  /**
   * Once set by playAndRelease it stays set, so later play calls also release after playing.
   */
  boolean closeAfterPlay = false;

  public SoundClip(String sPath)
  {
    this.path = sPath;
  }

  public void release()
  {
    if ((this.clip != null) && (this.clip.isOpen())) {
      this.clip.close();
    }
    this.clip = null;
    if (this.stream != null) {
      try {
        this.stream.close();
      } catch (Exception ex) {
        System.out.println(ex);
      }
    }
    this.stream = null;
  }

  final void loadClip()
  {
    this.failed = false;
    try
    {
       
      AudioInputStream ais = AudioSystem.getAudioInputStream(new File(this.path));
      this.stream = ais;

      AudioFormat af = ais.getFormat();
      if ((af.getEncoding() == AudioFormat.Encoding.ULAW) || (af.getEncoding() == AudioFormat.Encoding.ALAW))
      {
        // Doubles the sample and frame size; e.g. 8-bit mono μ-law frames of 1 byte become 16-bit
        // PCM frames of 2 bytes.
        AudioFormat newFormat = new AudioFormat(
          AudioFormat.Encoding.PCM_SIGNED, 
          af.getSampleRate(), 
          af.getSampleSizeInBits() * 2, 
          af.getChannels(), 
          af.getFrameSize() * 2, 
          af.getFrameRate(), 
          true);

        ais = AudioSystem.getAudioInputStream(newFormat, ais);
        this.stream = ais;
        af = newFormat;
      }

      // The buffer size is frame count times frame size, e.g. 8000 frames of 2 bytes give 16000.
      DataLine.Info info = new DataLine.Info(Clip.class, 
        ais.getFormat(), 
        (int)ais.getFrameLength() * af.getFrameSize());

      if ((this.clip != null) && (this.clip.isOpen())) {
        System.out.println("Sound clip already opened");
      } else {
        this.clip = ((Clip)AudioSystem.getLine(info));
        this.clip.open(ais);
      }
    } catch (Exception e) {
      Formatter.logException(e);
      this.failed = true;
    }
  }

  public boolean playAndRelease() {
    this.closeAfterPlay = true;
    return play();
  }

  public boolean play()
  {
    new PlaybackThread(this).start();
    // Reports the result of the last load. The new thread may not have loaded yet, so a first call
    // can return true even for an unreadable file.
    return !this.failed;
  }

  public boolean hasError() {
    return this.failed;
  }

  public String getPath() {
    return this.path;
  }
}
