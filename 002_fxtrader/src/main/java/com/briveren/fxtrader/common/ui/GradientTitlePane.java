/*
 * Builds the title bar for internal frames under the Metal look and feel and paints its own
 * background and title. installTitlePane runs the setup steps in a fixed order: defaults,
 * listeners and actions first, then the action map and layout, then the system menu, and the
 * buttons last so that addSubComponents can add them. paintComponent fills a vertical gradient
 * whose colors depend on whether the frame is selected. It then draws the frame icon at the left
 * and the title, shortened to end before the leftmost button.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.geom.Area;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSeparator;
import javax.swing.plaf.ActionMapUIResource;
import javax.swing.plaf.basic.BasicInternalFrameTitlePane;
import javax.swing.plaf.metal.MetalInternalFrameTitlePane;

import com.briveren.fxtrader.common.util.UiConstants;

public class GradientTitlePane extends MetalInternalFrameTitlePane
{
	public GradientTitlePane(JInternalFrame jif)
	{
		super(jif);
	}

	protected void installTitlePane()
	{
		this.installDefaults();
		this.installListeners();
		this.createActions();
		this.enableActions();
		this.createActionMap();
		this.setLayout(createLayout());
		// Must run before addSubComponents, which adds menuBar; assembleSystemMenu also calls
		// enableActions again after the menu items are added.
		this.assembleSystemMenu();
		this.createButtons();
		this.addSubComponents();
	}

	protected void addSubComponents()
	{
		add(menuBar);
		add(iconButton);
		add(maxButton);
		add(closeButton);
	}

	protected void assembleSystemMenu()
	{
		// createSystemMenuBar already stores the bar in menuBar, so this assignment stores the
		// same object again.
		this.menuBar = createSystemMenuBar();
		this.windowMenu = createSystemMenu();
		this.menuBar.add(this.windowMenu);
		this.addSystemMenuItems(this.windowMenu);
		this.enableActions();
	}

	protected void addSystemMenuItems(JMenu menu)
	{
		menu.add(this.restoreAction).setMnemonic('R');
		menu.add(this.moveAction).setMnemonic('M');
		menu.add(this.sizeAction).setMnemonic('S');			
		menu.add(this.iconifyAction).setMnemonic('n');
		menu.add(this.maximizeAction).setMnemonic('x');
		menu.add(new JSeparator());		
		menu.add(this.closeAction).setMnemonic('C');
	}

	protected JMenu createSystemMenu()
	{
		// The menu shows no visible label, only three spaces of width.
		return new JMenu("   ");
	}

	protected JMenuBar createSystemMenuBar()
	{
		this.menuBar = new BasicInternalFrameTitlePane.SystemMenuBar();
		this.menuBar.setBorderPainted(false);
		return this.menuBar;
	}

	protected void showSystemMenu()
	{
		this.windowMenu.setPopupMenuVisible(true);
		this.windowMenu.setVisible(true);
		this.windowMenu.doClick();
	}

	protected ActionMap createActionMap()
	{
		// Each entry's behaviour depends on a flag set in an instance initializer:
		// "showSystemMenu" always clicks windowMenu to open it and "hideSystemMenu" always hides
		// it.
		ActionMap map = new ActionMapUIResource();

		map.put("showSystemMenu", new AbstractAction()
		{
			private boolean opensMenu;
			{
				opensMenu = true;
			}
			public void actionPerformed(ActionEvent evt)
			{
				if (opensMenu)
				{
					windowMenu.doClick();
				}
				else 
				{
					windowMenu.setVisible(false);
				}
			}
		});

		map.put("hideSystemMenu", new AbstractAction()
		{
			private boolean opensMenu;
			{
				opensMenu = false;
			}
			public void actionPerformed(ActionEvent evt)
			{
				if (opensMenu)
				{
					windowMenu.doClick();
				}
				else
				{
					windowMenu.setVisible(false);
				}
			}
		});

		return map;
	}

	public void paintComponent(Graphics g)
	{
		Color leftColor, rightColor, titleColor;

		int titleLength = 0;
		int xOffset     = 0;
		int leftOffset  = 5;

		int width  = this.getWidth();
		int height = this.getHeight();

		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Rectangle paintRect = new Rectangle(0, 0, width, height);
		new Area(paintRect);
		
		if (this.frame.isSelected())
		{
			leftColor  = UiConstants.colorLightBlue;
			rightColor = UiConstants.colorBlue;
			titleColor = UiConstants.activeTitleTextColor;
		}
		else 
		{
			leftColor  = UiConstants.colorWhite;
			rightColor = UiConstants.colorLightGray;
			titleColor = UiConstants.inactiveTitleTextColor;
		}
 
		// The gradient runs from leftColor at the top to rightColor at two thirds of the height
		// and is cyclic, so it reverses below that point; a height of 24 reaches rightColor at y
		// 16.
		GradientPaint gradient = new GradientPaint(0, 0, leftColor, 0, (int)(height * .67), rightColor, true);
		
		g2d.setPaint(gradient);
		g2d.fill(paintRect);
		// The border uses a darker shade of the gradient's end color.
		g.setColor(rightColor.darker());
		g2d.draw(paintRect);
		
		int titleWidth = 0;
		String theTitle = this.frame.getTitle();

		Icon theIcon = this.frame.getFrameIcon();
		if (theIcon != null) 
		{
			int iconY = ((height / 2) - (theIcon.getIconHeight() / 2));
			theIcon.paintIcon(this.frame, g, leftOffset, iconY);
			// A 16-pixel-wide icon moves the title start from x 5 to x 26.
			leftOffset += theIcon.getIconWidth() + 5;
		}

		if (theTitle != null)
		{
			// The text is drawn without antialiasing; only the background fill had it on.
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			if (titleColor != null)
			{
				g.setColor(titleColor);
			}
			else
			{
				// pick black or white text depending on the brightness of the background
				float [] hsb = Color.RGBtoHSB(rightColor.getRed(), rightColor.getGreen(), rightColor.getBlue(), null);
				// HSB brightness is the largest of R, G and B over 255; a rightColor of
				// (100,150,200) gives 200/255, about 0.78, so the text is black.
				if (hsb[2] >= 0.5) 
				{
					g.setColor(Color.black);
				}
				else
				{
					g.setColor(Color.white);
				}
			}

			Font titleFont = this.getFont();
			g.setFont(titleFont);
			
			FontMetrics fm = getFontMetrics(titleFont);
			int fHeight = fm.getHeight();

			// The baseline centres the font's full height: a height of 24, font height 16 and
			// ascent 12 give y 16.
			int yOffset = ((this.getHeight() - fm.getHeight()) /2) + fm.getAscent();
			Rectangle titleBounds = new Rectangle(0, 0, 0, 0);

			// The title must end before the leftmost shown button, checked in the order iconify,
			// maximize, close.
			if (frame.isIconifiable())
			{
				titleBounds = iconButton.getBounds();
			}
			else if (frame.isMaximizable())
			{
				titleBounds = maxButton.getBounds();
			}
			else if (frame.isClosable())
			{
				titleBounds = closeButton.getBounds();
			}

			// x stays 0 when no button applies or the button has no bounds yet, so the right edge
			// falls back to the frame width minus its right inset minus 2.
			if (titleBounds.x == 0)
			{
				titleBounds.x = frame.getWidth() - frame.getInsets().right - 2;
			}

			int titleW;
 
			xOffset += leftOffset;
			titleW  = titleBounds.x - xOffset - 4;
			// The inherited getTitle shortens the text to fit titleW pixels; a button at x 200 and
			// a title start of 26 leave 170.
			theTitle = getTitle(theTitle, fm, titleW);
			titleLength = fm.stringWidth(theTitle);
			g.drawString(theTitle, xOffset, yOffset);

			xOffset += titleLength + 5;
		}
	}
}
