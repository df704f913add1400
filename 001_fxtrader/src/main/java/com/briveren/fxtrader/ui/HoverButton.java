package com.briveren.fxtrader.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;

/**
 * A button that, when enabled, switches to white text on a dark blue background with a hand cursor
 * as the mouse enters. On exit it restores the colors it saved. The saved colors are static
 * fields, so all instances share them, and they always hold the colors from the most recent entry
 * on any enabled button.
 */
public class HoverButton extends JButton implements MouseListener
{
	private static Color hoverForeground = new Color( 255, 255, 255);
	private static Color hoverBackground = new Color( 0, 64, 128).darker();

	private static Color savedBackground;
	private static Color savedForeground;

	public HoverButton()
	{
		super();
		addMouseListener( this);
		getFont().deriveFont( Font.BOLD);
	}

	public HoverButton( String text)
	{
		super( text);
		addMouseListener( this);
		getFont().deriveFont( Font.BOLD);
	}

	@Override
	public void mouseClicked(MouseEvent e){}
	@Override
	public void mousePressed(MouseEvent e){}
	@Override
	public void mouseReleased(MouseEvent e){}

	@Override
	public void mouseEntered( MouseEvent e)
	{
		JButton button = (JButton) e.getSource();

		if ( button.isEnabled()) {
			savedForeground = button.getForeground();
			savedBackground = button.getBackground();

			button.setForeground( hoverForeground);
			button.setBackground( hoverBackground);
			button.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR));
		}
	}

	@Override
	public void mouseExited( MouseEvent e)
	{
		JButton button = (JButton) e.getSource();

		// The reference comparison means colors are restored only when the hover background is
		// still set. A button that was disabled on entry therefore keeps its own colors.
		if ( button.getBackground() != hoverBackground) return;

		((JButton)e.getSource()).setForeground(savedForeground);
		((JButton)e.getSource()).setBackground(savedBackground);
		button.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR));
	}
 }
