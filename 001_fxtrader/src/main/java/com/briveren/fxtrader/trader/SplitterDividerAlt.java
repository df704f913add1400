/*
 * Same painting as the plain divider, but bound to SplitterPaneUIAlt, whose image it draws over
 * the default divider.
 */
package com.briveren.fxtrader.trader;

import java.awt.Graphics;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

class SplitterDividerAlt extends BasicSplitPaneDivider
{
	final SplitterPaneUIAlt splitterUI;

	SplitterDividerAlt(SplitterPaneUIAlt spui, BasicSplitPaneUI ui)
	{
		super(ui);
		splitterUI = spui;
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		// Drawn 10 px left of and 1 px above the divider's centre, after the default painting.
		g.drawImage(splitterUI.splitterImage, getWidth()/2-10, getHeight()/2-1, this);
	}
}
