/*
 * Paints the connection lamp in a TradingFrameBase status panel by reading the owner's connected
 * and dataActive flags on each paint: red when disconnected, green when connected and active,
 * darker green when connected but idle.
 */
package com.briveren.fxtrader.ui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Canvas that draws a circle indicating connection status.
 */
class PulseIndicatorCanvas extends Canvas
{
    final TradingFrameBase owner;

    PulseIndicatorCanvas(TradingFrameBase w)
    {
        owner = w;
    }

    @Override
    public void paint(Graphics g)
    {
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Color c;
        if (!owner.connected)       // not connected
            c = Color.red;
        else if (owner.dataActive)  // connected and active
            c = Color.green;
        else                        // connected, not active
            c = Color.green.darker();

        g.setColor(c);
        // The 15-pixel disc sits one pixel inside the light-gray ring, which fits the 20 by 17
        // size that createStatusPanel gives this canvas.
        g.fillOval(1, 1, 15, 15);
        g.setColor(new Color(230, 230, 230));
        g.drawOval(0, 0, 17, 17);
    }
}
