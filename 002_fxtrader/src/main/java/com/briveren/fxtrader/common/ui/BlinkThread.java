/*
 * Blinks alerted rows by flipping alertedRowColor between the alert and loss colours once a
 * second. It writes the colour into every non-null cell of model column 21 when the table has an
 * "fColor" column, then repaints. The loop ends once parentFrame.connecting is true. owner must be
 * set before start.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Color;

public class BlinkThread extends Thread {
	WorkingOrderPanel owner = null;
	
	@Override
	public void run() {
		while ( !owner.parentFrame.connecting ) {
			try {
				// toggle the blinking alert color
				if ( owner.alertedRowColor.getRGB() == owner.alertColor.getRGB() )
					owner.alertedRowColor = owner.lossColor;
				else
					owner.alertedRowColor = owner.alertColor;

					boolean turnOnOff = false;
					// The scan and the writes hold the table model's lock.
					synchronized (owner.tableModel) {
						for (int i=0; i < owner.tableModel.getRowCount(); i++) {
							if (hasFColorColumn() && (Color)owner.tableModel.getValueAtView(i, 21) != null) {
								owner.tableModel.setDataValueAt(owner.alertedRowColor, i, 21);  //turn on/off fcolor column cell color
								turnOnOff = true;
							}
						}
					}
				
				if ( turnOnOff )
				    owner.dataTable.repaint();
				try {
					sleep ( 1000 );
				} catch (InterruptedException e) {
				}
			} catch (Throwable t){
				System.out.println(t);
				try {
					sleep ( 1000 );
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * getColumn throws IllegalArgumentException when no column has that identifier, which is read
	 * as false.
	 */
	private boolean hasFColorColumn() {
		try {
			return owner.dataTable.getColumn("fColor") != null;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
