/*
 * Replaces the tab look with a vertical gradient whose colors depend on selection, filled into an
 * outline rounded only at the top corners and traced in gray. Tab border painting is left empty,
 * so that gray outline is the only edge.
 */
package com.briveren.fxtrader.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabbed pane UI painting tabs with a gradient and rounded top corners.
 **/
public class GradientTabUI extends BasicTabbedPaneUI {
    private Color unselectedTop = java.awt.Color.white;
    private Color unselectedBottom = java.awt.Color.lightGray;
    private Color selectedTop = java.awt.Color.white;
    private Color selectedBottom = new Color(0, 100, 255);

    protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean selected) {
    }

    protected void paintTabBackground(java.awt.Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean selected) {
        Color start = selectedTop, end = selectedBottom;
        Graphics2D g2d = (Graphics2D) g;

        if (!selected) {
            // In scroll tab layout an unselected tab starts one pixel lower and is one pixel
            // shorter, never below zero height.
            if (tabPane.getTabLayoutPolicy() == JTabbedPane.SCROLL_TAB_LAYOUT) {
                y++;
                h--;
                if (h < 0) {
                    h = 0;
                }
            }
            start = unselectedTop;
            end = unselectedBottom;
        }

        RoundRectangle2D.Double rect = new RoundRectangle2D.Double(x, y, w, h * 2 / 3, 8, 8);

        // A rounded rectangle two thirds high joined with a square lower half rounds only the top
        // corners; for h 30 the first is 20 high and the second covers y+15 to y+30.
        Area outline = new Area(rect);
        outline.add(new Area(new Rectangle(x, y + h / 2, w, h / 2)));

        g2d.setPaint(new GradientPaint(x, y, start, x, y + h, end));

        g2d.fill(outline);

        g.setColor(java.awt.Color.gray);
        g2d.draw(outline);
    }
}
