/*
 * Keeps named SoundClips in a Hashtable, plus a Vector that holds each name once in first-added
 * order for indexed access. Adding under an existing name replaces the clip and releases the old
 * one without moving the name. playSound looks a clip up under the table lock, plays it outside
 * the lock, and records the outcome in playing.
 */
package com.briveren.fxtrader.model;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

public class SoundRegistry
{
  protected JFrame frame;
  protected Hashtable sounds = new Hashtable();
  protected Vector soundNames = new Vector(); protected boolean playing = true;

  /**
   * Arrays of different lengths register nothing, and no error is raised.
   */
  public SoundRegistry(JFrame frame, String[] sValueNames, String[] sPaths)
  {
    this.frame = frame;

    if (sValueNames.length != sPaths.length) {
      return;
    }

    for (int i = 0; i < sValueNames.length; i++)
      addSound(sValueNames[i], sPaths[i]);
  }

  public void addSound(String sValueName, String sPath)
  {
    synchronized (this.sounds) {
      // put returns the clip being replaced, which is released so that its clip and stream are
      // closed.
      SoundClip old = (SoundClip)this.sounds.put(sValueName, new SoundClip(sPath));
      if (!this.soundNames.contains(sValueName))
        this.soundNames.add(sValueName);
      if (old != null)
        old.release();
    }
  }

  /**
   * Returns false and adds nothing when the lengths differ; otherwise it registers all pairs under
   * one lock.
   */
  public boolean addSounds(String[] sValueNames, String[] sPaths)
  {
    if (sValueNames.length != sPaths.length) {
      return false;
    }

    SoundClip sc = null;
    synchronized (this.sounds) {
      for (int i = 0; i < sValueNames.length; i++) {
        sc = (SoundClip)this.sounds.put(sValueNames[i], 
          new SoundClip(sPaths[i]));
        if (!this.soundNames.contains(sValueNames[i])) {
          this.soundNames.add(sValueNames[i]);
        }
        if (sc != null)
          sc.release();
      }
    }
    return true;
  }

  public boolean playSound(String sValueName)
  {
    Object oClip = null;
    boolean bPlayed = false;
    synchronized (this.sounds) {
      oClip = this.sounds.get(sValueName);
    }

    if (oClip != null) {
      SoundClip sc = (SoundClip)oClip;
      // A clip with a null or empty path is not played, and the call returns false.
      if ((sc.getPath() != null) && (sc.getPath().length() > 0))
        if (sc.play())
        {
          this.playing = true;
          bPlayed = true;
        }
        else
        {
          if (this.playing)
          {
          }

          this.playing = false;
        }
    }
    return bPlayed;
  }

  public String[] getSoundNames()
  {
    String[] sNames = (String[])null;
    synchronized (this.sounds) {
      // The array is sized by the table but filled from the name list; the two hold the same names
      // because every add updates both.
      sNames = new String[this.sounds.size()];
      for (int i = 0; i < this.soundNames.size(); i++) {
        Object o = this.soundNames.elementAt(i);
        sNames[i] = (o == null ? "" : (String)o);
      }
    }

    return sNames;
  }

  public String getSoundName(int idx)
  {
    // An index out of range gives an empty string.
    if ((idx >= 0) && (idx < this.soundNames.size())) {
      return (String)this.soundNames.elementAt(idx);
    }
    return "";
  }

  public int getSoundCount()
  {
    if (this.soundNames != null) {
      return this.soundNames.size();
    }
    return 0;
  }

  public String[] getSoundPaths()
  {
    String[] paths = (String[])null;
    synchronized (this.sounds) {
      paths = new String[this.sounds.size()];
      for (int i = 0; i < this.soundNames.size(); i++) {
        Object oClip = this.sounds.get(this.soundNames.elementAt(i));
        paths[i] = (oClip == null ? "" : 
          ((SoundClip)oClip).getPath() == null ? "" : 
          ((SoundClip)oClip).getPath());
      }
    }

    return paths;
  }

  /**
   * An unknown name and a null path both give an empty string.
   */
  public String getSoundPath(String sValueName)
  {
    String sPath = "";
    Object oClip = null;
    synchronized (this.sounds) {
      oClip = this.sounds.get(sValueName);
    }

    if (oClip != null) {
      SoundClip sc = (SoundClip)oClip;
      sPath = 
        (sc.getPath() == null ? sPath : sc.getPath());
    }
    return sPath;
  }
}
