package com.briveren.fxtrader.common.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Sort arrow of a table header button: direction 1 points up, 0 points down.
 * A raised arrow gets a light left edge and a dark right edge, a pressed one
 * is drawn one pixel lower and to the right.
 */
public class ArrowIcon implements Icon {

    private static final int SIZE = 8;

    private int direction;
    private boolean raised;
    private boolean pressed;

    public ArrowIcon(int direction, boolean raised, boolean pressed) {
        this.direction = direction;
        this.raised = raised;
        this.pressed = pressed;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (pressed) {
            x++;
            y++;
        }
        int left = x;
        int right = x + SIZE - 1;
        int middle = x + SIZE / 2;
        int top = y + 1;
        int bottom = y + SIZE - 2;
        int[] xs = { left, right, middle };
        int[] ys = direction == 1 ? new int[] { bottom, bottom, top } : new int[] { top, top, bottom };

        Color old = g.getColor();
        g.setColor(c == null || c.getForeground() == null ? Color.black : c.getForeground());
        g.fillPolygon(xs, ys, 3);
        if (raised) {
            g.setColor(Color.white);
            g.drawLine(xs[0], ys[0], xs[2], ys[2]);
            g.setColor(Color.darkGray);
            g.drawLine(xs[1], ys[1], xs[2], ys[2]);
            g.drawLine(xs[0], ys[0], xs[1], ys[1]);
        }
        g.setColor(old);
    }

    public int getIconWidth() {
        return SIZE;
    }

    public int getIconHeight() {
        return SIZE;
    }
}
