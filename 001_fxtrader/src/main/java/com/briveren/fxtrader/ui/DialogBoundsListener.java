/*
 * Keeps a popup price list dialog usable on the default toolkit's screen. Resizing the dialog
 * refits its rows through autoFitRows, and moving it pushes it back within the screen bounds.
 */
package com.briveren.fxtrader.ui;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JDialog;

class DialogBoundsListener extends ComponentAdapter {

    final PopupPriceListDialog owner;

    DialogBoundsListener(PopupPriceListDialog owner) {
        this.owner = owner;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        owner.autoFitRows();
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        JDialog jd = (JDialog) e.getSource();
        Rectangle r = jd.getBounds();
        int screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
        int screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
        // A dialog smaller than the screen has each edge that crosses the screen pulled back. For
        // example, on a 1920-wide screen, a 400-wide dialog at x 1700 moves to x 1520.
        if (r.width < screenWidth && r.height < screenHeight) {
            if (r.x < 0) {
                jd.setLocation(0, r.y);
            }
            if (r.x + r.width > screenWidth) {
                jd.setLocation(screenWidth - r.width, r.y);
            }
            if (r.y < 0) {
                jd.setLocation(r.x, 0);
            }
            if (r.y + r.height > screenHeight) {
                jd.setLocation(r.x, screenHeight - r.height);
            }
        } else {
            // A dialog at least as wide or as tall as the screen is instead pinned to the origin
            // on any axis where it is offset.
            if (r.x != 0) {
                jd.setLocation(0, r.y);
            }
            if (r.y != 0) {
                jd.setLocation(r.x, 0);
            }
        }
        jd.repaint();
    }
}
