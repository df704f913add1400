/*
 * Paints a desktop pane's background: an image resource loaded once on first paint and drawn at
 * its natural size from the top-left corner. When no image is available, it paints a top-to-bottom
 * gradient between the client's up and down colours, falling back to the shared UiConstants
 * colours.
 */
package com.briveren.fxtrader.trader;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.imageio.ImageIO;
import javax.swing.JDesktopPane;

import com.briveren.fxtrader.common.util.UiConstants;

class BackgroundPane extends JDesktopPane
{
	private Image background = null;
	private boolean backgroundLoaded = false;
	final FxClient client;

	BackgroundPane(FxClient client)
	{
		super();
		this.client = client;
	}

	// draw the background image, or a gradient if the image is missing
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		// The flag is set before the load, so a missing or unreadable image is tried only once and
		// every later paint takes the gradient path.
		if (!backgroundLoaded) {
			backgroundLoaded = true;
			try {
				background = ImageIO.read(getClass().getResource("/FXBackground.jpg"));
			} catch(Exception e) {
			}
		}

		if (background != null) {
			((Graphics2D)g).drawImage(background, 0, 0, background.getWidth(this), background.getHeight(this), this);
		} else {
			if (client.upColor != null && client.downColor != null && client.upColor != client.downColor) {
				((Graphics2D)g).setPaint(new GradientPaint(0, 0, client.upColor, 0, (int) this.getSize().getHeight(), client.downColor));
				g.fillRect(0, 0, getWidth(), getHeight());
			} else {
				if (UiConstants.startColor != null && UiConstants.endColor != null && UiConstants.startColor != UiConstants.endColor) {
					((Graphics2D)g).setPaint(new GradientPaint(0, 0, UiConstants.startColor, 0, (int) this.getSize().getHeight(), UiConstants.endColor));
					g.fillRect(0, 0, getWidth(), getHeight());
				}
			}
		}
	}
}
