/*
 * Keeps the sound combo box in step with the event table: when a row is selected, the combo shows
 * that row's entry in the owner's soundFiles array, with rows and array indexes aligned.
 */
package com.briveren.fxtrader.ui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Event table row selection listener
 * 
 */
public class SoundRowSelectionListener implements ListSelectionListener
{
	final SoundSettingsDialog owner;
	
	protected SoundRowSelectionListener(SoundSettingsDialog owner)
	{
		this.owner = owner;
	}
	
	public void valueChanged(ListSelectionEvent e)
	{
		int row = owner.eventTable.getSelectedRow();
		
		if (row != -1)
		{	
			owner.soundCombo.setSelectedItem(owner.soundFiles[row]);			
		}
		
	} // end of valueChanged
}
