/*
 * Modal dialog holding four colours: background, trader, dealer and system. Each Choose button
 * opens a JColorChooser and, if a colour is picked, stores it and shows it as that button's
 * background. Default resets all four. OK marks the dialog confirmed and disposes it, while Cancel
 * or Escape only dispose it. showColorDialog builds the dialog, blocks in show() until it closes,
 * and then returns getColors, which is null unless OK was pressed.
 */
package com.briveren.fxtrader.common.ui;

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
 * A modal dialog for choosing the chat frame colors.
 */

public class ColorSettingsDialog extends JDialog implements ActionListener, KeyListener {

	protected JButton okButton = null;
	protected JButton cancelButton = null;
	protected JButton defaultButton = null;
	protected JButton backgroundButton = null;
	protected JButton traderButton = null;
	protected JButton dealerButton = null;
	protected JButton systemButton = null;
	protected JLabel backgroundLabel = new JLabel("Background Color :");
	protected JLabel traderLabel = new JLabel("Trader Font Color :");
	protected JLabel dealerLabel = new JLabel("Dealer Font Color :");
	protected JLabel systemLabel = new JLabel("System Font Color :");
	protected Color backgroundColor = Color.white;
	protected Color traderColor = Color.blue;
	protected Color dealerColor = Color.red;
	protected Color systemColor = Color.black;
	/**
	 * Only the OK button sets this flag, and getColors returns null while it is false.
	 */
	protected boolean confirmed = false;
	/**
	 * These sizes drive the window size, the centring and the positions of the OK, Cancel and
	 * Default buttons.
	 */
	protected int dialogWidth = 300;
	protected int dialogHeight = 250;

	public ColorSettingsDialog(Frame owner, Color b, Color t, Color d, Color s) {
		super(owner, "Chat Frame Color Settings", true);

		/* Window settings. */

		setResizable(false);
		setSize(dialogWidth, dialogHeight);
		Point location = owner.getLocation();
		// The dialog is centred over its owner: an owner 800 wide at x 100 gives x = 100 +
		// (800-300)/2 = 350.
		location.x += (owner.getWidth()-dialogWidth)/2;
		location.y += (owner.getHeight()-dialogHeight)/2;
		this.setLocation(location);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		/* Create components. */

		okButton = new GradientButton("OK");
		cancelButton = new GradientButton("Cancel");
		defaultButton = new GradientButton("Default");
		backgroundButton = new GradientButton("Choose");
		traderButton = new GradientButton("Choose");
		dealerButton = new GradientButton("Choose");
		systemButton = new GradientButton("Choose");

		Container c = getContentPane();

		/* Position components. */

		backgroundLabel.setBounds(40, 10, 120, 30);
		traderLabel.setBounds(40, 40, 120, 30);
		dealerLabel.setBounds(40, 70, 120, 30);
		systemLabel.setBounds(40, 100, 120, 30);
		backgroundButton.setBounds(170, 10, 80, 25);
		traderButton.setBounds(170, 40, 80, 25);
		dealerButton.setBounds(170, 70, 80, 25);
		systemButton.setBounds(170, 100, 80, 25);
		defaultButton.setBounds(dialogWidth - 100, 135, 80, 25);
		// With the 300 by 250 size, OK sits at x 60 and Cancel at x 160, both at y 190, leaving a
		// 20-pixel gap around the centre line.
		okButton.setBounds(dialogWidth/2 - 80 - 10, dialogHeight - 60, 80, 25);// x,y,w,h.
		cancelButton.setBounds(dialogWidth/2 + 10, dialogHeight - 60, 80, 25);

		/* Add components. */

		c.setLayout(new DialogLayout());
		c.add(backgroundLabel);
		c.add(traderLabel);
		c.add(dealerLabel);
		c.add(systemLabel);
		c.add(backgroundButton);
		c.add(traderButton);
		c.add(dealerButton);
		c.add(systemButton);
		c.add(defaultButton);
		c.add(okButton);
		c.add(cancelButton);

		/* Add listener. */

		backgroundButton.addActionListener(this);
		traderButton.addActionListener(this);
		dealerButton.addActionListener(this);
		systemButton.addActionListener(this);
		defaultButton.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		// The key listener is attached to every button so Escape closes the dialog whichever
		// button has focus.
		backgroundButton.addKeyListener(this);
		traderButton.addKeyListener(this);
		dealerButton.addKeyListener(this);
		systemButton.addKeyListener(this);
		defaultButton.addKeyListener(this);
		okButton.addKeyListener(this);
		cancelButton.addKeyListener(this);
		
		// Init with given colors.
		
		if (b != null) {
			backgroundColor = b;
		}
		if (t != null) {
			traderColor = t;
		}
		if (d != null) {
			dealerColor = d;
		}
		if (s != null) {
			systemColor = s;
		}
		// Each Choose button's background acts as a swatch of its current colour.
		backgroundButton.setBackground(backgroundColor);
		traderButton.setBackground(traderColor);
		dealerButton.setBackground(dealerColor);
		systemButton.setBackground(systemColor);
	}

	/**
	 * Close the dialog on Escape.
	 */
	
	public void keyPressed(KeyEvent evt) {
		// Escape disposes the dialog without setting confirmed, so it behaves like Cancel and
		// getColors returns null.
		if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
			dispose();
		}
	}

	public void keyReleased(KeyEvent evt) {
	}

	public void keyTyped(KeyEvent evt) {
	}

	/**
	 * Handle the button click action.
	 */
	
	public void actionPerformed(ActionEvent evt) {
		// The event is dispatched by comparing its source to each button by identity.
		if (evt.getSource() == backgroundButton) {
			Color c = JColorChooser.showDialog(this, "Choose Background Color", backgroundColor);
			// JColorChooser returns null when its own dialog is cancelled, and in that case the
			// previous colour is kept.
			if (c != null) {
				backgroundColor = c;
				backgroundButton.setBackground(backgroundColor);
			}
		} else if (evt.getSource() == traderButton) {
			Color c = JColorChooser.showDialog(this, "Choose Trader Font Color", traderColor);
			if (c != null) {
				traderColor = c;
				traderButton.setBackground(traderColor);
			}
		} else if (evt.getSource() == dealerButton) {
			Color c = JColorChooser.showDialog(this, "Choose Dealer Font Color", dealerColor);
			if (c != null) {
				dealerColor = c;
				dealerButton.setBackground(dealerColor);
			}
		} else if (evt.getSource() == systemButton) {
			Color c = JColorChooser.showDialog(this, "Choose System Font Color", systemColor);
			if (c != null) {
				systemColor = c;
				systemButton.setBackground(systemColor);
			}
		} else if (evt.getSource() == defaultButton) {
			// These reset values match the field initialisers.
			backgroundColor = Color.white;
			backgroundButton.setBackground(backgroundColor);
			traderColor = Color.blue;
			traderButton.setBackground(traderColor);
			dealerColor = Color.red;
			dealerButton.setBackground(dealerColor);
			systemColor = Color.black;
			systemButton.setBackground(systemColor);
		} else if (evt.getSource() == okButton) {
			// The flag is set before dispose so it is already true when the blocked show() call
			// returns.
			confirmed = true;
			dispose();
		} else if (evt.getSource() == cancelButton) {
			dispose();
		}
	}

	/**
	 * Obtain the colors selected in the dialog box.
	 * Return null if the user didn't hit OK.
	 */
	
	public Color[] getColors() {
		if (confirmed) {
			// A new array is returned in the order background, trader, dealer, system, which is
			// the same order as the constructor parameters.
			return new Color[] {backgroundColor, traderColor, dealerColor, systemColor};
		} else {
			return null;
		}
	}

	public static Color[] showColorDialog(Frame owner, Color b, Color t, Color d, Color s) {
		ColorSettingsDialog dlg = new ColorSettingsDialog(owner, b, t, d, s);
		// On a modal dialog, show() blocks until the dialog is disposed, so getColors reads the
		// final state.
		dlg.show();
		return dlg.getColors();
	}

}
