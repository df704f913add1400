/*
 * Paints a JButton with its own gradient background, an optional drop shadow, a rounded border and
 * an optional arrow, then lets the normal button painting draw the text on top. The constructor
 * chooses whether custom painting happens at all: style -1 or a missing colour leaves only the
 * standard painting. paint picks a fill style, swaps the two colours while the button is pressed,
 * and then calls drawBorder and drawArrow with the same computed size. The antialiasing hint is
 * turned on only for the custom part and restored afterwards.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JButton;

public class GradientButton extends JButton {
    private Color topColor = null;
    private Color bottomColor = null;
    private int style = 0; // -1 disables custom painting, 0..3 select the fill style
    private boolean raised = false;
    /**
     * Corner arcs are the shape height times this value, so with 1.0 the arc equals the full
     * height and the ends are fully rounded.
     */
    private double cornerScale = 0;
    private double gradientScale = 1;
    private Color borderColor = null;
    private int arrowDirection = 0;

    public static final Color DEFAULT_TOP = new Color(154, 154, 154);
    public static final Color DEFAULT_BOTTOM = new Color(0, 100, 255);
    public static final Color DEFAULT_BORDER = new Color(204, 204, 204);


    public GradientButton() {
        this(DEFAULT_TOP, DEFAULT_BOTTOM, "", 2, 1.0, false, DEFAULT_BORDER);
    }

    public GradientButton(String text) {
        this(DEFAULT_TOP, DEFAULT_BOTTOM, text, 2, 1.0, false, DEFAULT_BORDER);
    }

    /**
     * A style of -1 returns at once, so the colours stay null and paint falls back to the standard
     * drawing. Any other value outside 0..3 becomes 0.
     */
    public GradientButton(Color topColor, Color bottomColor,
                          String txt, int style, double cornerScale,
                          boolean raised, Color borderColor) {
        super(txt);

        if (style == -1) {
            this.style = style;
            return;
        }

        this.topColor = topColor;
        this.bottomColor = bottomColor;

        if (style < 0 || style > 3) {
            style = 0;
        }
        this.style = style;

        this.cornerScale = cornerScale;

        this.raised = raised;

        // The standard content fill is turned off only when both colours are set, because only
        // then does paint draw its own background.
        if (this.topColor != null && this.bottomColor != null) {
            setContentAreaFilled(false);
        }

        this.borderColor = borderColor;
        setOpaque(false);
        setFocusable(false);
        setBorderPainted(false);
    }

    /**
     * 1 to 4 draw one triangle, 5 draws a pair pointing up and down, and 0 or a negative value
     * draws nothing.
     */
    public void setArrowDirection(int direction) {
        arrowDirection = direction;
    }

    @Override
    public void paint(Graphics g) {
        if (style == -1) {

        } else if (topColor == null || bottomColor == null) {

        } else {
            java.awt.Graphics2D g2d = (Graphics2D)g;
            Object oldHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            boolean pressed = getModel().isPressed();

            // A raised button shrinks the face to 92% of its height and offsets the shadow by the
            // difference; for a height of 25 the face is (int)23, the drop is 2, and the face
            // width is the full width minus 2.
            int height = this.raised ? (int) (getHeight() * 0.92) : getHeight();
            int drop = getHeight() - height;
            int width = getWidth() - drop;
            int radius = (int) (height * cornerScale);
            int borderRadius = (int) ( (height - 3) * cornerScale);

            Color color1 = null, color2 = null;
            // Swapping the two colours while pressed reverses the gradient, which is the only
            // visual cue of pressing in styles 0 and 1.
            if (!pressed) {
                color1 = topColor;
                color2 = bottomColor;
            } else {
                color1 = bottomColor;
                color2 = topColor;
            }

            // The grey shadow is drawn first and shifted by drop, so the face painted over it
            // leaves a shadow edge at the bottom right; it is hidden while pressed.
            if (!pressed && this.raised) {
                g2d.setPaint(new GradientPaint(0, 0, Color.gray.darker(),
                        0, (int) getHeight(), Color.lightGray));
                g.fillRoundRect(drop, drop, width, height, radius, radius);
            }

            if (style == 0) {
                g2d.setPaint(new GradientPaint(0, 0, color1, 0, (int) (getHeight() * gradientScale), color2));
                g.fillRoundRect(0, 0, width, height, radius, radius);
            } else if (style == 1) {
                double midScale = 0.4;
                RoundRectangle2D.Double full = new RoundRectangle2D.Double(0, 0, width, height, radius, radius);
                Area top = new Area(full);
                Rectangle gap = new Rectangle(0, 0, width, height / 2);
                // Subtracting the upper half leaves only the lower half of the rounded shape,
                // which gets a reversed gradient over the full fill.
                top.subtract(new Area(gap));

                ( (Graphics2D) g).setPaint(new GradientPaint(0, 0, color1, 0, (int) (midScale * height), color2));
                g2d.fill(full);

                ( (Graphics2D) g).setPaint(new GradientPaint(0, (int) (height * 0.5), color2, 0, (int) (height * (1.5 - midScale)), color1));
                g2d.fill(top);
            } else if (style == 2 || style == 3) {
                // For example, a width of 100 with cornerScale 1.0 gives (100 - 12) / 100 = 0.88,
                // so the highlight is 88 wide and the translation below centres it by (100 - 88) /
                // 2 = 6.
                double bottomScale = (width - 12.0 * cornerScale) / (double) (width);

                Color topColor = null;
                if (!pressed) {
                    topColor = this.topColor;
                } else {
                    topColor = this.bottomColor;
                }
                g2d.setPaint(new GradientPaint(0, 0, topColor, 0, (int) (getHeight() * gradientScale), Color.white));
                RoundRectangle2D.Double full = new RoundRectangle2D.Double(0, 0, width, height, radius, radius);
                Rectangle top = new Rectangle(0, 0, width, (int) (height * 0.4));

                g2d.fill(full);
                // The highlight is the face shape squeezed to 40% of its height, moved sideways to
                // centre it, and lowered by 8% of the height for style 2 only.
                AffineTransform scale = AffineTransform.getScaleInstance(bottomScale, 0.4);

                double shift = 0.0;
                if (style == 2) {
                    shift = height * 0.08;
                }

                AffineTransform shifting = AffineTransform.getTranslateInstance( (width - width * bottomScale) / 2, shift);

                Shape shape = scale.createTransformedShape(full);
                Area bottom = new Area(shifting.createTransformedShape(shape));
                // Clipping to the top 40% band keeps the highlight inside the upper part of the
                // face.
                bottom.intersect(new Area(top));
                g2d.setPaint(new GradientPaint(0, - (getHeight() / 2), Color.white, 0, (int) (getHeight() * gradientScale), topColor));
                g2d.fill(bottom);

            } else {
                g2d.setPaint(new GradientPaint(0, 0, color1.darker(), 0, (int) (getHeight() * gradientScale), color2));
                g.fillRoundRect(0, 0, width, height, radius, radius);
            }
            // The border and arrow use the shrunken face size, so on a raised button they stay
            // clear of the shadow.
            drawBorder(g, width, height, borderRadius);
            drawArrow(g,width,height);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,oldHint);
        }

        // Runs in every case, so the text and icon are always painted, on top of any custom
        // background.
        super.paint(g);
    }

    private void drawBorder(Graphics g, int width, int height, int borderRadius) {
        if (borderColor == null) {
            return;
        }

        g.setColor(borderColor);
        // Drawing from 0 to width - 1 and height - 1 keeps the one-pixel outline inside the face,
        // and its arc uses height - 3 times cornerScale rather than the fill radius.
        g.drawRoundRect(0, 0, width - 1, height - 1, borderRadius, borderRadius);
    }

    /**
     * The horizontal points sit at a quarter, half and three quarters of the face width; for a
     * width of 40 these are 10, 20 and 30. The arrow is black when enabled and grey when disabled.
     */
    private void drawArrow(Graphics g, int width, int height) {
        if (arrowDirection <= 0) {
            return;
        }

        java.awt.Graphics2D g2d = (Graphics2D)g;

        int left = width/4;
        int middle = width/2;
        int right = width*3/4;

        if (isEnabled()) {
            g.setColor(Color.black);
        } else {
            g.setColor(Color.gray);
        }

        if (arrowDirection >= 1 && arrowDirection <= 4) {
            Polygon p = new Polygon();

            int upper = height * 3 / 10;
            int lower = height * 6 / 10;
            p.addPoint(middle, upper);
            p.addPoint(left, lower);
            p.addPoint(right, lower);

            // The base triangle points up. In the y-down coordinates of Java2D a positive angle
            // turns clockwise, so 2 points down, 4 (π/2) points right and 3 (3π/2) points left.
            double angle = 0;
            if (arrowDirection == 1) {
                angle = 0;
            } else if (arrowDirection == 2) {
                angle = Math.PI;
            } else if (arrowDirection == 3) {
                angle = 3 * Math.PI / 2;
            } else if (arrowDirection == 4) {
                angle = Math.PI / 2;
            }

            // The rotation is about the centre of the face, so every direction stays centred in
            // the same place.
            AffineTransform rotation = AffineTransform.getRotateInstance(angle, width / 2, height / 2);
            g2d.fill(rotation.createTransformedShape(p));

        } else if (arrowDirection == 5) {
            Polygon polyUpper = new Polygon();
            Polygon polyLower = new Polygon();

            int upper = height / 4;
            int wm = height / 2;
            int lower = height*3/4;

            polyUpper.addPoint(middle, upper);
            polyUpper.addPoint(left, wm-1);
            polyUpper.addPoint(right, wm-1);

            polyLower.addPoint(left, wm+1);
            polyLower.addPoint(right, wm+1);
            polyLower.addPoint(middle, lower);


            g2d.fill(polyUpper);
            g2d.fill(polyLower);

        }
    }
}
