/*
 * A JLabel whose toString returns its text, not the component description.
 */
package com.briveren.fxtrader.ui;

import javax.swing.JLabel;

public class TextLabel extends JLabel
{
	public TextLabel( String text)
	{
		super( text);
	}

	@Override
	public String toString()
	{
		return getText();
	}
}
