/*
 * Keeps an ordered map from command strings to SoundPlayer objects built from file names, so a
 * command can later be played by name. table holds the players, and order keeps each command once
 * in first-insertion order. put and putAll update both under the table lock and close any player
 * they replace. touch plays a command's sound, and the getters read keys and file names back in
 * that order, with "" for gaps.
 */
package com.briveren.fxtrader.common.util;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

public class ValueStore {
    protected JFrame frame = null;
    /**
     * Maps each command to its SoundPlayer and serves as the lock for both collections.
     */
    protected Hashtable table = new Hashtable();
    /**
     * Commands in first-insertion order, each once; getKeys and getValues rely on its size
     * matching the table's.
     */
    protected Vector order = new Vector();
    /**
     * Set true after a successful play and false after a failed one.
     */
    protected boolean dirty = true;
    
    public ValueStore(JFrame frame, String[] cmds, String[] files) {
        this.frame = frame;
        // Mismatched arrays leave the store empty rather than pairing up a prefix.
        if(cmds.length != files.length) {
            return;
        }
        
        for(int i = 0; i < cmds.length; i++) {
            this.put(cmds[i], files[i]);
        }
    }
    
    public void put(String cmd, String file) {
        synchronized(this.table) {
            // Hashtable.put returns the previous player for cmd, which is closed once the new one
            // is in place; re-putting a key keeps its original position in order.
            SoundPlayer player = (SoundPlayer)this.table.put(cmd, new SoundPlayer(file));
            if(this.order.contains(cmd) == false) {
                this.order.add(cmd);
            }
            
            if(player != null) {
                player.close();
            }
        }
    }
    
    /**
     * Same as calling put for each pair but under one lock; returns false without changes if the
     * arrays differ in length.
     */
    public boolean putAll(String[] cmds, String[] files) {
        SoundPlayer player = null;
        if(cmds.length != files.length) {
            return false;
        }
        
        synchronized(this.table) {
            for(int i = 0; i < cmds.length; i++) {
                player = (SoundPlayer)this.table.put(cmds[i], new SoundPlayer(files[i]));
                if(this.order.contains(cmds[i]) == false) {
                    this.order.add(cmds[i]);
                }
                
                if(player != null) {
                    player.close();
                }
            }
        }
        
        return true;
    }
    
    /**
     * Looks the player up under the lock but plays it outside, so a slow play does not block put.
     * Returns true only if the command exists, has a non-empty file name and play reports success.
     */
    public boolean touch(String cmd) {
        SoundPlayer player = null;
        Object obj = null;
        boolean flag = false;
        
        synchronized(this.table) {
            obj = this.table.get(cmd);
        }
        
        if(obj != null) {
            player = (SoundPlayer)obj;
            if((player.getFileName() != null) && (player.getFileName().length() > 0)) {
                if(player.play() == true) {
                    dirty = true;
                    flag = true;
                } else {
                    if(dirty == true) {                        
                    }
                    dirty = false;
                }
            }
        }
        
        return flag;
    }
    
    public String[] getKeys() {
        Object obj = null;
        String[] rtn = null;
        
        synchronized(this.table) {
            // Sized from the table and filled from order; the two stay the same size because every
            // put adds to both.
            rtn = new String[this.table.size()];
            for(int i = 0; i < this.order.size(); i++) {
                obj = this.order.elementAt(i);
                rtn[i] = ((String)(obj == null ? "" : obj));
            }
        }

        return rtn;
    }
	
    /**
     * An out-of-range index returns "" instead of throwing.
     */
    public String getKey(int i) {
        if(i >= 0 && i < this.order.size()) {
			return((String)this.order.elementAt(i));
		}
        
        return "";
	}

	public int getCount() {
		if(this.order != null) {
			return this.order.size();
		}
		
		return 0;
	}

	/**
	 * File names in the same order as getKeys, with "" where a player has no name.
	 */
	public String[] getValues() {
        Object obj = null;
        String[] rtn = null;
        
        synchronized(this.table) {
            rtn = new String[this.table.size()];
            for(int i = 0; i < this.order.size(); i++) {
                obj = this.table.get(this.order.elementAt(i));
                rtn[i] = ((obj == null) ? "" : (((SoundPlayer)obj).getFileName() == null ? "" : ((SoundPlayer)obj).getFileName()));
            }
        }

        return rtn;
    }
    
    /**
     * Returns "" for an unknown command or for a player without a file name.
     */
    public String getValue(String cmd) {
        Object obj = null;
        String rtn = "";
        
        synchronized(this.table) {
            obj = this.table.get(cmd);
        }
        
        if(obj != null) {
            rtn = ((SoundPlayer)obj).getFileName() != null ? ((SoundPlayer)obj).getFileName() : "";
        }
        
        return rtn;
    }
}
