/*
 * Background loop that runs until the owner's main frame reports closed, switching the owner's
 * highlight colour between pink and red about once a second. It writes the new colour into each
 * row whose column 21 already holds a colour, and repaints the table only when at least one row
 * was updated.
 */
package com.briveren.fxtrader.ui;

import java.awt.Color;

public class BlinkThread extends Thread {
	WorkingOrderFrame owner;

	@Override
	public void run() {
		while(!owner.mainFrame.closed) {
			try {
				// Alternate the flash colour of every row that has one in column 21.
				if(owner.highlightColor.getRGB() == owner.pinkColor.getRGB()) {
					owner.highlightColor = owner.redColor;
				} else {
					owner.highlightColor = owner.pinkColor;
				}
				boolean changed = false;
				synchronized(owner.tableModel) {
					for(int row = 0; row < owner.tableModel.getRowCount(); row++) {
						if((owner.table.getColumn("fColor") != null) && ((Color) owner.tableModel.getCellValue(row, 21) != null)) {
							owner.tableModel.setCellValue(owner.highlightColor, row, 21);
							changed = true;
						}
					}
				}
				if(changed) {
					owner.table.repaint();
				}
				try {
					sleep(1000);
				} catch(InterruptedException e) {
				}
				
			} catch(Throwable t) {
				System.out.println(t);
			}
		}
	}
}
