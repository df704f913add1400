/*
 * Swaps two quote widgets in the panel when one is dropped onto the other. While the drag is over
 * the panel, checkDrop accepts it only above a QuoteWidget. On drop, the dragged widget is read
 * from the transferable, both widgets are found by their component index, and they are reinserted
 * at each other's index. Only the panel's component order changes; the symbol map keeps its order.
 */
package com.briveren.fxtrader.ui;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

// A DropTargetListener that reorders quote widgets dropped onto one another
final class DropReorderListener implements DropTargetListener {
    /**
     * Its components are reordered on drop.
     */
    final DealPanel panel;

    // Area repainted to clear drag feedback
    private Rectangle dirtyRect;

    DropReorderListener(DealPanel panel) {
        this.panel = panel;
        dirtyRect = new Rectangle();
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        checkDrop(dtde);
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
        panel.paintImmediately(dirtyRect.getBounds());
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        checkDrop(dtde);
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
        checkDrop(dtde);
    }

    // Accept the drag only while it is over a quote widget
    public void checkDrop(DropTargetDragEvent dtde) {
        Point p = dtde.getLocation();

        panel.paintImmediately(dirtyRect.getBounds());
        int x = (int) (p.getX() - DealPanel.dragOffset.getX());
        int y = (int) (p.getY() - DealPanel.dragOffset.getY());

        Component viewComponent = panel.getComponentAt(p);

        if (viewComponent != null && viewComponent instanceof QuoteWidget) {
            dtde.acceptDrag(dtde.getDropAction());
        }
        else {
            dtde.rejectDrag();
        }
    }

    @Override
    public void drop(DropTargetDropEvent event) {
        try {
            panel.paintImmediately(dirtyRect.getBounds());
            int dropAction = event.getDropAction();
            Transferable tr = event.getTransferable();

            // flavor not supported, reject drop
            if (!tr.isDataFlavorSupported(ItemTransferable.dataFlavor)) {
                event.rejectDrop();
                event.dropComplete(false);

                return;
            }

            event.acceptDrop(dropAction);

            // Get the dragged widget
            QuoteWidget dragbox = (QuoteWidget) tr.getTransferData(ItemTransferable.dataFlavor);

            Point p = event.getLocation();

            if (dragbox == null || !(dragbox instanceof QuoteWidget)) {
                event.rejectDrop();
                event.dropComplete(false);
                return;
            }

            // get the widget under the drop point
            QuoteWidget widget = (QuoteWidget) panel.getComponentAt(p);
            if (widget == null || !(widget instanceof QuoteWidget)) {
                return;
            }

            // which items will exchange places
            int from = -1, to = -1;
            // The loop stops once both indices are found. "from" is the index of the widget under
            // the drop point and "to" is the index of the dragged one.
            for (int i = 0; i < panel.getComponentCount() && (from == -1 || to == -1); ++i) {
                QuoteWidget c = (QuoteWidget) panel.getComponent(i);
                if (c instanceof QuoteWidget) {
                    if (c == widget) {
                        from = i;
                    }
                    else if (c == dragbox) {
                        to = i;
                    }
                }
            }

            // Both items must have been found
            if (from == -1 || to == -1) {
                event.dropComplete(false);
                return;
            }

            // Swap component order
            if (from > to) {
                panel.add(widget, to);
                panel.add(dragbox, from);
            }
            else {
                panel.add(dragbox, from);
                panel.add(widget, to);
            }

            // update
            event.dropComplete(true);

            // Lays the panel out again in its new order.
            panel.revalidate();
            panel.repaint();
        }
        catch (Exception e) {
            System.out.println(e);
            // Any failure while reading the transfer data or reordering ends the drop as failed.
            event.rejectDrop();
            event.dropComplete(false);
        }
    }
}
