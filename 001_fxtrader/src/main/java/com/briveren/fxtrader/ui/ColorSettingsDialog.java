/*
 * A modal dialog for picking the chat frame's background and its trader, dealer and system font
 * colors. showDialog builds it centered over the owner and blocks on show until it is disposed,
 * then getColors returns the four colors only if OK was pressed, otherwise null. Each Choose
 * button opens a JColorChooser and sets its pick as that button's background. Default resets all
 * four; Cancel, the close box or Escape in a button dispose without confirming.
 */
package com.briveren.fxtrader.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * ColorSettings dialog
 * 
 */
public class ColorSettingsDialog extends JDialog implements ActionListener, KeyListener
{
	protected JButton okButton     = null;
	protected JButton cancelButton = null;
	protected JButton defaultButton   = null;
	
	protected JButton backgroundButton  = null;
	protected JButton traderButton      = null;
	protected JButton dealerButton      = null;
	protected JButton systemButton      = null;
	
	protected JLabel backgroundLabel = new JLabel("Background Color :");
	protected JLabel traderLabel      = new JLabel("Trader Font Color :");
	protected JLabel dealerLabel      = new JLabel("Dealer Font Color :");
	protected JLabel systemLabel      = new JLabel("System Font Color :");
	
	/**
	 * These initial colors are also what the Default button restores.
	 */
	protected Color backgroundColor = Color.white;
	protected Color traderColor  = Color.blue;
	protected Color dealerColor  = Color.red;
	protected Color systemColor  = Color.black;
	
	/**
	 * Set only by the OK button; getColors returns null while it is false.
	 */
	protected boolean confirmed = false;
	
	protected int dialogWidth  = 300;
	protected int dialogHeight = 250;
	
	public ColorSettingsDialog(Frame owner, Color background, Color trader, Color dealer, Color system)
	{
		super(owner, "Chat Frame Color Settings", true);
		
		setResizable(false);
		setSize(dialogWidth, dialogHeight);
  	
		// Centers over the owner, e.g. an owner at (100,100) sized 800x600 puts the dialog at
		// (350,275).
		Point pt = owner.getLocation();
		pt.x = pt.x + (owner.getWidth() - dialogWidth)/2;
		pt.y = pt.y + (owner.getHeight() - dialogHeight)/2;
		setLocation(pt);
		
		// Closing the window disposes it with confirmed still false, the same as Cancel.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		okButton     = new ColorButton("OK");
		cancelButton = new ColorButton("Cancel");
		defaultButton   = new ColorButton("Default");
		
		backgroundButton = new ColorButton("Choose");
		traderButton     = new ColorButton("Choose");
		dealerButton     = new ColorButton("Choose");
		systemButton     = new ColorButton("Choose");
		
		Container content = getContentPane();
		
		backgroundLabel.setBounds(40, 10, 120, 30);
		traderLabel.setBounds(40, 40, 120, 30);
		dealerLabel.setBounds(40, 70, 120, 30);
		systemLabel.setBounds(40, 100, 120, 30);
		
		backgroundButton.setBounds(170, 10, 80, 25);
		traderButton.setBounds(170, 40, 80, 25);
		dealerButton.setBounds(170, 70, 80, 25);
		systemButton.setBounds(170, 100, 80, 25);
		
		// The positions are given as absolute bounds; OK and Cancel sit 10 pixels either side of
		// the center line, 60 pixels above the bottom.
		defaultButton.setBounds(dialogWidth - 100, 135, 80, 25);
		
		okButton.setBounds(dialogWidth/2 - 80 - 10, dialogHeight-60, 80, 25);
		cancelButton.setBounds(dialogWidth/2 + 10, dialogHeight-60, 80, 25);
		
		content.setLayout(new PanelLayout());
		
		content.add(backgroundLabel);
		content.add(traderLabel);
		content.add(dealerLabel);
		content.add(systemLabel);
		
		content.add(backgroundButton);
		content.add(traderButton);
		content.add(dealerButton);
		content.add(systemButton);
		
		content.add(defaultButton);
		
		content.add(okButton);
		content.add(cancelButton);
		
		backgroundButton.addActionListener(this);
		traderButton.addActionListener(this);
		dealerButton.addActionListener(this);
		systemButton.addActionListener(this);
		defaultButton.addActionListener(this);
		
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		backgroundButton.addKeyListener(this);
		traderButton.addKeyListener(this);
		dealerButton.addKeyListener(this);
		systemButton.addKeyListener(this);
		defaultButton.addKeyListener(this);
		okButton.addKeyListener(this);
		cancelButton.addKeyListener(this);
		
		// A null argument keeps the field's default color.
		if (background != null) {
			backgroundColor = background;
		}
		
		if (trader != null) {
			traderColor = trader;
		}
		
		if (dealer != null) {
			dealerColor = dealer;
		}
		
		if (system != null) {
			systemColor = system;
		}
		
		// Each Choose button's background is set to the color it edits.
		backgroundButton.setBackground(backgroundColor);
		traderButton.setBackground(traderColor);
		dealerButton.setBackground(dealerColor);
		systemButton.setBackground(systemColor);
		
	} // end of ColorSettingsDialog
	
	public void keyPressed(KeyEvent e)
	{
		// Only Escape is handled; it closes without confirming.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			this.dispose();
		}
		
	} // end of keyPressed
 
	public void keyTyped(KeyEvent e)
	{
	} // end of keyTyped

	public void keyReleased(KeyEvent e)
	{
	} // end of keyReleased

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == backgroundButton) {
			
			// JColorChooser returns null on cancel, which leaves the current color unchanged.
			Color color = JColorChooser.showDialog(this, "Choose Background Color", backgroundColor);
			if (color != null)
			{
				backgroundColor = color;
				backgroundButton.setBackground(backgroundColor);
			}
			
		} else if (e.getSource() == traderButton) {
			
			Color color = JColorChooser.showDialog(this, "Choose Trader Font Color", traderColor);
			if (color != null)
			{
				traderColor = color;
				traderButton.setBackground(traderColor);
			}
			
		} else if (e.getSource() == dealerButton) {
			
			Color color = JColorChooser.showDialog(this, "Choose Dealer Font Color", dealerColor);
			if (color != null)
			{
				dealerColor = color;
				dealerButton.setBackground(dealerColor);
			}
			
		} else if (e.getSource() == systemButton) {
			
			Color color = JColorChooser.showDialog(this, "Choose System Font Color", systemColor);
			if (color != null)
			{
				systemColor = color;
				systemButton.setBackground(systemColor);
			}
			
		} else if (e.getSource() == defaultButton) {
			
			// Resets the colors and their buttons only; the dialog stays open and unconfirmed.
			backgroundColor = Color.white;
			backgroundButton.setBackground(backgroundColor);
			
			traderColor  = Color.blue;
			traderButton.setBackground(traderColor);
			
			dealerColor  = Color.red;
			dealerButton.setBackground(dealerColor);
			
			systemColor  = Color.black;
			systemButton.setBackground(systemColor);
			
		} else if (e.getSource() == okButton) {
			
			// confirmed must be set before dispose, because showDialog reads getColors right after
			// the modal show returns.
			confirmed = true;
			this.dispose();
			
		} else if (e.getSource() == cancelButton) {
			
			this.dispose();
			
		}
		
	} // end of actionPerformed
	
	/**
	 * Returns a new array in the order background, trader, dealer, system, or null if OK was never
	 * pressed.
	 */
	public Color[] getColors()
	{
		if (confirmed)
		{
			return new Color[] {backgroundColor, traderColor, dealerColor, systemColor};
		}
		else
		{
			return null;
		}
		
	} // end of getColors
	
	public static Color[] showDialog(Frame owner, Color background, Color trader, Color dealer, Color system)
	{
		ColorSettingsDialog dialog = new ColorSettingsDialog(owner, background, trader, dealer, system);
		// For a modal dialog show blocks until dispose, so getColors sees the final state.
		dialog.show();
		return dialog.getColors();
		
	} // end of showDialog
	
}
