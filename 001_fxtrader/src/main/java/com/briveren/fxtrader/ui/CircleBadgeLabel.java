/*
 * Draws a label as an antialiased filled circle in the fill colour, with its text centred on top
 * in bold 20-point Arial. paint does not call the superclass, so the label's normal rendering is
 * replaced entirely. Nothing is drawn when either colour is null, and the previous antialiasing
 * hint is restored afterwards.
 */
package com.briveren.fxtrader.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

public class CircleBadgeLabel extends JLabel {

    private Color fillColor = null;
    private Color symbolColor = null;
    private int level = 0;
    private int size = 5;
    private Color accentColor = null;
    private double ratio = 0.5;

    public CircleBadgeLabel() {
        this(Color.blue, Color.white, "", 0, 5);
    }

    public CircleBadgeLabel(Color color, Color symbolColor, String text, int level, int size) {
        super(text);
        this.fillColor = color;
        this.symbolColor = symbolColor;
        this.size = size;
        // setLevel reads size, so size must be assigned before this call.
        setLevel(level);
    }

    public void setLevel(int level) {
        // Levels outside 0..size fall back to 0; with size 5, a level of 7 becomes 0.
        if (level >= 0 && level <= size) {
            this.level = level;
        } else {
            this.level = 0;
        }
    }

    @Override
    public Color getBackground() {
        // Reports the circle's fill colour as the background, not a separately stored background.
        return fillColor;
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        Object oldAntialiasingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (fillColor != null && symbolColor != null) {
            g.setColor(fillColor);
            g.fillOval(1, 1, getWidth() - 2, getHeight() - 2);
            String text = getText() == null ? "" : getText();
            Font font = new Font("Arial", Font.BOLD, 20);
            g.setFont(font);
            g.setColor(symbolColor);
            FontMetrics fontMetrics = g.getFontMetrics(font);
            // The baseline is placed so that the font's full height is centred. With height 30,
            // font height 23 and ascent 19, y = 3 + 19 + 1 = 23.
            g.drawString(text, (getWidth() - fontMetrics.stringWidth(text)) / 2, (getHeight() - fontMetrics.getHeight()) / 2 + fontMetrics.getAscent() + 1);
        }
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialiasingHint);
    }
}
