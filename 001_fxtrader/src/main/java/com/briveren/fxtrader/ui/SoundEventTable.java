/*
 * The sound dialog's event list: a JTable whose cells can never be edited, so rows can only be
 * selected.
 */
package com.briveren.fxtrader.ui;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Read-only events table
 * 
 */
class SoundEventTable extends JTable
{
	final SoundSettingsDialog owner;
	SoundEventTable(SoundSettingsDialog owner, TableModel model)
	{
		super(model);
		this.owner = owner;
	}
  public boolean isCellEditable(int row, int column)
  {
    return false;
  }
  
} // End of SoundEventTable
