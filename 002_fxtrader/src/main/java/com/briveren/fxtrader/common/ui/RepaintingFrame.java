package com.briveren.fxtrader.common.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.Timer;

import java.awt.Canvas;

/**
 * Subclass of JFrame that uses a one-shot timer to force its canvas to repaint.
 */
public class RepaintingFrame extends JFrame implements ActionListener {

    /** Canvas repainted when the timer fires. */
    private Canvas canvas;
	
	/** Timer for repainting the canvas. */
	private Timer repaintTimer;
	
	/**
	 * Cleans up the timer before disposing this frame. 
	 */
	public void dispose() {
		super.dispose();
		if(repaintTimer != null) {
			repaintTimer.stop();
		}
	}
	
	/**
	 * Responds to repaint timer by asking the canvas to repaint.
	 * @param event event that must be a timer event
	 */
	public void actionPerformed(ActionEvent event) {
		// respond if the timer wakes up
		if(event.getSource() == repaintTimer) {
			// first turn off the timer, like one shot
			repaintTimer.stop();

			if(canvas != null) {
	        	int w = canvas.getWidth();
	        	int h = canvas.getHeight();
	
	        	// change the size to force a repainting
				canvas.setSize(w+1, h+1);
				canvas.setSize(w, h);
				canvas.repaint();
				
			}
		}
	}
}
