/*
 * Paints a label over a black fill and one of seven gradient backgrounds picked by style, then
 * draws the text on top. Colors, style and border color sit in fields that paint reads each time.
 * setStyle clamps the style and, for styles 3 and 6, sets an etched border or the height ratio and
 * corner scale that paint then uses.
 */
package com.briveren.fxtrader.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

/**
 * Label painted over a gradient background in one of several styles.
 **/
public class GradientLabel extends JLabel {
    private Color topColor = null;
    private Color bottomColor = null;
    private int style = 0;
    private Color borderColor = null;
    /**
     * Fraction of the height where the style 0 fill and the style 2 gradient end; style 6 uses it
     * as the gradient start. Only setStyle(6) changes it, so after that call it stays 0.3 for
     * whatever style is set next.
     */
    private double heightRatio = 0.5;
    /**
     * Multiplier from height to corner size, read only by style 6.
     */
    private double scale = 0;

    public GradientLabel() {
        this(Color.white, Color.white, "", 2);
    }

    /**
     * Colors are stored before setStyle runs so that a style 3 etched border is built from them.
     */
    public GradientLabel(Color topColor, Color bottomColor, String text, int style) {
        super(text);
        this.topColor = topColor;
        this.bottomColor = bottomColor;
        setStyle(style);
    }

    public void setColors(Color topColor, Color bottomColor) {
        this.topColor = topColor;
        this.bottomColor = bottomColor;
        // The etched border keeps the colors it was created with, so style 3 needs a new border
        // whenever the colors change.
        if (style == 3) {
            this.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, this.bottomColor, this.topColor));
        }
        repaint();
    }

    public void setStyle(int style) {
        // Any style outside 0 to 6 falls back to 0.
        if (style < 0 || style > 6) {
            this.style = 0;
        } else {
            this.style = style;
        }
        if (this.style == 3) {
            setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, this.bottomColor, this.topColor));
        } else if (this.style == 6) {
            heightRatio = 0.3;
            scale = 1.0;
        }
    }

    /**
     * Reports the bottom color as the background, which can be null.
     */
    public Color getBackground() {
        return bottomColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    /**
     * Paints the background for the current style, the optional border and then the label itself.
     */
    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        // Kept so the hint can be put back at the end, leaving the shared Graphics as it was.
        Object oldRendering = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int xIndent = 0;
        int yIndent = 0;
        int arcLen = 0;

        // Paint the background
        g.setColor(Color.black);
        // Black shows through wherever a style leaves rounded corners unfilled, and is the whole
        // background when either color is null.
        g.fillRect(0, 0, getWidth(), getHeight());

        if (topColor != null && bottomColor != null) {
            if (style == 0) {
                // Paint the background color
                g.setColor(bottomColor);
                // Style 0: solid bottom color, then a gradient over the top heightRatio share; for
                // height 20 the gradient ends at y 8 and the gradient fill is 10 high.
                g.fillRoundRect(1, 0, getWidth() - 2, getHeight() - 1, 5, 5);

                // Paint the foreground gradient
                ((Graphics2D) g).setPaint(new GradientPaint(0, 0,
                        topColor, 0, (int) (getHeight() * 0.4), bottomColor));

                g.fillRoundRect(1, 0, getWidth() - 2, (int) (getHeight() * heightRatio), 10, 10);
                arcLen = 5;
            } else if (style == 1
                    ) {
                // Paint a gradient from top to bottom
                ((Graphics2D) g).setPaint(new GradientPaint(0, 0, topColor, 0, (int) getSize().getHeight(),
                        bottomColor));
                // Style 1: one gradient over the full height with corners rounded by 5, so black
                // shows at the corners.
                g.fillRoundRect(1, 0, getWidth() - 2, getHeight() - 1, 5, 5);
                arcLen = 5;
            } else if (style == 2
                    ) {
                // Paint a gradient from top to bottom
                ((Graphics2D) g).setPaint(new GradientPaint(0, 0, topColor, 0, (int) (getSize().getHeight() * heightRatio),
                        bottomColor));
                // Past the gradient end the non-cyclic paint stays bottomColor; height 30 with
                // ratio 0.5 ends the gradient at y 15.
                g.fillRect(0, 0, getWidth(), getHeight());
            } else if (style == 3
                    ) {
                // Paint a gradient from top to bottom
                ((Graphics2D) g).setPaint(new GradientPaint(0, 0, topColor, 0, (int) getSize().getHeight(),
                        bottomColor));
                g.fillRect(0, 0, getWidth(), getHeight());
            } else if (style == 4
                    ) {
                // Paint a gradient from top to middle and a mirrored one from middle to bottom
                ((Graphics2D) g).setPaint(new GradientPaint(0, 0, topColor, 0, (int) getSize().getHeight() / 2,
                        bottomColor));
                // Styles 4 and 5 paint alike: the top half fades to the bottom color with 5 extra
                // pixels, then the lower half fades back and, drawn second, covers that overlap.
                g.fillRect(0, 0, getWidth(), getHeight() / 2 + 5);
                ((Graphics2D) g).setPaint(new GradientPaint(0, (int) getSize().getHeight() / 2, bottomColor, 0, (int) getSize().getHeight(),
                        topColor));
                g.fillRect(0, getHeight() / 2, getWidth(), getHeight() / 2);
            } else if (style == 5
                    ) {
                // Paint a gradient from top to middle and a mirrored one from middle to bottom
                ((Graphics2D) g).setPaint(new GradientPaint(0, 0, topColor, 0, (int) getSize().getHeight() / 2,
                        bottomColor));
                g.fillRect(0, 0, getWidth(), getHeight() / 2 + 5);
                ((Graphics2D) g).setPaint(new GradientPaint(0, (int) getSize().getHeight() / 2, bottomColor, 0, (int) getSize().getHeight(),
                        topColor));
                g.fillRect(0, getHeight() / 2, getWidth(), getHeight() / 2);
            } else if (style == 6
                    ) {
                int size1 = (int) ((getHeight() - 2 * yIndent) * scale);
                // With yIndent 0 and scale 1.0, height 20 gives corner size 20 and border arc 17;
                // the fill is white down to y 6, then fades to topColor at the bottom.
                arcLen = (int) ((getHeight() - 2 * yIndent - 3) * scale);

                // Paint the foreground gradient
                g2.setPaint(new GradientPaint(0, (int) (getHeight() * heightRatio / 1),
                        java.awt.Color.white, 0, (int) getHeight(), topColor, false));

                g.fillRoundRect(xIndent, yIndent, getWidth() - 2 * xIndent, getHeight() - 2 * yIndent, size1, size1);
            }

            // Paint the border if any
            if (borderColor != null) {
                g.setColor(borderColor);
                // Only the rounded styles get a rounded outline, using the arc their branch set;
                // subtracting one keeps the stroke inside the bounds.
                if (style == 0 || style == 1 || style == 6) {
                    g.drawRoundRect(xIndent, yIndent, getWidth() - 2 * xIndent - 1, getHeight() - 2 * yIndent - 1,
                            arcLen, arcLen);

                } else {
                    g.drawRect(xIndent, yIndent, getWidth() - 2 * xIndent - 1, getHeight() - 2 * yIndent - 1);
                }
            }
        }

        // Drawn last so the text and icon appear over the painted background.
        super.paint(g);

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldRendering);
    }
}
