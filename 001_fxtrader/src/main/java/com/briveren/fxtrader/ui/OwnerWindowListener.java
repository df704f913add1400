/*
 * Handles the close box of a SoundSettingsDialog, which is set to do nothing on close: it nulls
 * both arrays, as Cancel does, and disposes the dialog.
 */
package com.briveren.fxtrader.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * WindowListener for SoundSettingsDialog
 * 
 */
class OwnerWindowListener extends WindowAdapter
{
	final SoundSettingsDialog owner;
	
	OwnerWindowListener(SoundSettingsDialog owner)
	{
		this.owner = owner;
	}
	public void windowClosing(WindowEvent e)
	{
		owner.eventNames = null;
		owner.soundFiles = null;
		owner.dispose();
	}
	
} // End of class OwnerWindowListener
