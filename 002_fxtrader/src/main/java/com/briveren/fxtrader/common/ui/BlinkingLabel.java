/*
 * A label shows its base text until startFlashing swaps in flash text and restarts a repeating
 * Swing timer whose ticks toggle the foreground between black and red. On the tenth tick
 * stopFlashing halts the timer, and resetLabel restores the base text and color and drops the
 * flash text. After that restartFlashing does nothing until startFlashing supplies new text. All
 * text is shown with a leading space.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.Timer;

public class BlinkingLabel extends JLabel implements ActionListener
{
	private Timer blinkTimer = null;
	private String baseText  = null;
	private String flashText = null;
	private boolean locked = false;
    
	private int maxFlashes   = 10;
	private int flashInterval= 600;
	private int flashCount   = 0;

	private Color baseColor   = Color.black;
	private Color flashColor  = Color.red;
	private Color currentColor= baseColor;	
    
	public BlinkingLabel(String baseText)
	{    
		this.baseText = baseText;
		// Swing timers repeat by default and fire on the event dispatch thread, so actionPerformed
		// runs there every 600 ms.
		this.blinkTimer = new Timer(this.flashInterval, this);
	}
	
	public void setBaseText(String baseText)
	{
		this.baseText = baseText; 
		// While unlocked this replaces whatever is on screen, including flash text mid-flash, and
		// the color toggling carries on.
		if(!this.locked)
		{
			this.setText(" " + baseText );
		}
	}	
	
	public void startFlashing(String flashText)
	{
		this.flashText = flashText;
		this.restartFlashing();
	}
	
	public void restartFlashing()
	{
		if (this.flashText != null && this.flashText.length() > 0) 
		{
			try
			{
				this.setText(" " + this.flashText);
				// Resetting the count makes each call start a fresh ten-tick cycle.
				this.flashCount = 0;				
				if(this.blinkTimer != null)
				{
					this.blinkTimer.restart();
				}
			} 
			catch (Exception ignored) 
			{
			}
		}
	}
	
	public void stopFlashing()
	{
		try
		{
			if (this.blinkTimer != null) 
			{
				this.blinkTimer.stop();
			}
			this.resetLabel();
		} 
		catch (Exception ignored) {}
	}

	public void resetLabel()
	{
		this.flashCount  = 0;
		this.currentColor = this.baseColor;
		this.flashText  = null;
		this.setForeground(this.currentColor);
		this.setText(" " + this.baseText);
	}
	
	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == this.blinkTimer) 
		{
			// Ticks 1 to 9 toggle the color, nine changes over about 5.4 s; tick 10 stops, and
			// resetLabel sets black whatever the current color.
			this.flashCount++;
            
			if (this.flashCount >= this.maxFlashes ) 
			{
				this.stopFlashing();
			}
			else 
			{
				if (this.currentColor == baseColor) 
				{
					this.currentColor = flashColor;
				} 
				else 
				{
					this.currentColor = baseColor;
				}
 
				this.setForeground(this.currentColor);
			}
		}
	}
}
