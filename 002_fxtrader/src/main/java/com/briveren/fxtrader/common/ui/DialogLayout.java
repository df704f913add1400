package com.briveren.fxtrader.common.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

/**
 * Layout of the dialogs and panels that place each child with setBounds: the
 * children keep the bounds given to them, and the container asks for the room
 * that reaches the right and bottom edges of its visible children.
 */
public class DialogLayout implements LayoutManager {

    public DialogLayout() {
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            int width = 0;
            int height = 0;
            for (int i = 0; i < parent.getComponentCount(); i++) {
                Component c = parent.getComponent(i);
                if (c.isVisible()) {
                    Rectangle r = c.getBounds();
                    width = Math.max(width, r.x + r.width);
                    height = Math.max(height, r.y + r.height);
                }
            }
            Insets insets = parent.getInsets();
            return new Dimension(width + insets.left + insets.right,
                                 height + insets.top + insets.bottom);
        }
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        // the children keep the bounds they were given
    }
}
