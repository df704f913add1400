/*
 * A JButton that listens to its own mouse events to show a hover look: entering an enabled button
 * saves its colors, then switches to white text on dark blue with a hand cursor, and leaving
 * restores the saved colors. The saved colors are static and shared by every HoverButton, so they
 * hold the colors of whichever button was entered last.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;

public class HoverButton extends JButton implements MouseListener {
	
	private static Color tHoverForeground = new Color(255, 255, 255);
	private static Color tHoverBackground = new Color(0,64,128).darker();

	private static Color tForeground;
	private static Color tBackground;
	
	/**
	 * Registers itself as its own mouse listener, so callers need no extra wiring.
	 */
	public HoverButton() {
		super();
		addMouseListener(this);
		Font f = this.getFont();
		f.deriveFont(Font.BOLD);
	}
	
	public HoverButton(String labelText) {
		super(labelText);
		addMouseListener(this);
		Font f = this.getFont();
		f.deriveFont(Font.BOLD);
	}

	/**
	 * required by MouseListener
	 */
	public void mouseClicked(MouseEvent m) {	
	}
	
	/**
	 * required by MouseListener
	 */
	public void mousePressed(MouseEvent m) {	
	}
	
	/**
	 * required by MouseListener
	 */
	public void mouseReleased(MouseEvent m) {	
	}
	
	/**
	 * required by MouseListener
	 */
	public void mouseEntered(MouseEvent m) {
		JButton btn = (JButton) m.getSource();

		// Disabled buttons keep their look; nothing is saved in that case, so mouseExited must not
		// restore anything.
		if (btn.isEnabled()) {
			tForeground = btn.getForeground();
			tBackground = btn.getBackground();
			btn.setForeground(tHoverForeground);
			btn.setBackground(tHoverBackground);
			btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
	}
	
	/**
	 * required by MouseListener
	 */
	public void mouseExited(MouseEvent m) {
		JButton btn = (JButton) m.getSource();
		// This is a reference check: colors are restored only while the background is still the
		// hover object set in mouseEntered, so an exit without a matching enter, such as on a
		// disabled button, changes nothing.
		if (btn.getBackground() != tHoverBackground) {
			return;
		}
		((JButton) m.getSource()).setForeground(tForeground);
		((JButton) m.getSource()).setBackground(tBackground);
		btn.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
