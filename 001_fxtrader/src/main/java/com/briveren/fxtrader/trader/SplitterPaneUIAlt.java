/*
 * Twin of SplitterPaneUI whose dividers are SplitterDividerAlt; it loads the same splitter.gif
 * resource once when constructed and passes itself as both divider arguments.
 */
package com.briveren.fxtrader.trader;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

class SplitterPaneUIAlt extends BasicSplitPaneUI
{
	Image splitterImage = null;
	final FxClient client;

	SplitterPaneUIAlt(FxClient client)
	{
		super();
		this.client = client;
		splitterImage = new ImageIcon(getClass().getResource("/splitter.gif")).getImage();
	}

  public BasicSplitPaneDivider createDefaultDivider() { return new SplitterDividerAlt(this, this); }
}
