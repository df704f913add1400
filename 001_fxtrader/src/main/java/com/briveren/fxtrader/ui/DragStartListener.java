package com.briveren.fxtrader.ui;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

// A DragGestureListener that starts dragging a quote widget of the panel
final class DragStartListener implements DragGestureListener {
    DragCursorListener dragSourceListener;
    final DealPanel panel;

    public DragStartListener(DealPanel container, DragCursorListener dragSourceListener) {
        this.panel = container;
        this.dragSourceListener = dragSourceListener;
    }

    // Drag gesture initialized
    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {
        // Get the selected component
        Component component = panel.getComponentAt(dge.getDragOrigin());
        if (component != null && component != panel) {
            // Create a translucent image of the selected component.
            // The component is made non-opaque temporarily while it is painted into the image.
            Point pt = dge.getDragOrigin();
            DealPanel.dragOffset.setLocation(SwingUtilities.convertPoint(panel, pt, component));
            DealPanel.dragImage = new BufferedImage(component.getWidth(), component.getHeight(),
                                                    BufferedImage.TYPE_INT_ARGB_PRE);
            Graphics2D g = DealPanel.dragImage.createGraphics();
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            boolean dbOff = ((JComponent) component).isOpaque();
            if (dbOff) {
                ((JComponent) component).setOpaque(false);
            }
            component.paint(g);
            if (dbOff) {
                ((JComponent) component).setOpaque(true);
            }
            g.dispose();

            // Start the dragging process
            panel.dragSource.startDrag(dge, DragSource.DefaultLinkDrop, DealPanel.dragImage, DealPanel.dragOffset,
                                       new ItemTransferable(component),
                                       dragSourceListener);
            panel.revalidate();
            panel.repaint();
        }
    }
}
