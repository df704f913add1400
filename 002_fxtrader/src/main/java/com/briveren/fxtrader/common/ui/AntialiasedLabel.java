/*
 * Label that paints its text with antialiasing switched on, then puts back the antialiasing hint
 * the Graphics had before, so other components painted with the same Graphics are not affected.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

public class AntialiasedLabel extends JLabel {

    public AntialiasedLabel() {
        super();
    }

    public AntialiasedLabel(String param, int param1) {
        super(param, param1);
    }

    @Override
    public void paint(Graphics g1) {
        Graphics2D g = (Graphics2D) g1;
        Object hint = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        super.paint(g1);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);

    }
}
