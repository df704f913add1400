/*
 * Sets the drag cursor while a quote widget is dragged. When the current drop action is a move,
 * the move-drop cursor is shown on enter, over and action change; for any other action the no-drop
 * cursor is shown. Leaving the panel always shows no-drop. These calls replace the link cursor
 * that DragStartListener passes to startDrag.
 */
package com.briveren.fxtrader.ui;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

// A DragSourceListener describes the Drag&Drop Cursor
final class DragCursorListener implements DragSourceListener {
    final DealPanel panel;

    DragCursorListener(DealPanel panel) {
        this.panel = panel;
    }

    @Override
    public void dragDropEnd(DragSourceDropEvent dsde) {
    }

    @Override
    public void dragEnter(DragSourceDragEvent dsde) {
        // A move is the only action the panel's DropTarget accepts, so a copy gesture, such as one
        // chosen with modifier keys, gets the no-drop cursor.
        if (dsde.getDropAction() == DnDConstants.ACTION_MOVE) {
            dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
        }
        else {
            dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
        }
    }

    @Override
    public void dragOver(DragSourceDragEvent dsde) {
        if (dsde.getDropAction() == DnDConstants.ACTION_MOVE) {
            dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
        }
        else {
            dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
        }
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent dsde) {
        if (dsde.getDropAction() == DnDConstants.ACTION_MOVE) {
            dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
        }
        else {
            dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
        }
    }

    @Override
    public void dragExit(DragSourceEvent dse) {
        // Off the panel no drop is possible, whatever the action.
        dse.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
    }
}
