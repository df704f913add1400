/*
 * Moves a window by dragging one of its components, with one instance registered on that component
 * as both mouse and motion listener. mousePressed stores the press point in component coordinates,
 * and each drag moves the window by the offset from that point.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class WindowDragListener implements MouseListener,MouseMotionListener {
    private final Point lastPressPoint=new Point();
    private JFrame frame=null;
    private JDialog dialog=null;

    public WindowDragListener(JFrame frame) {
        this.frame=frame;
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        lastPressPoint.x=e.getX();
        lastPressPoint.y=e.getY();
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Pressing at (10,5) and dragging to (14,5) moves the window 4 px right. The visibility check
     * matters because getLocationOnScreen requires a showing component.
     */
    public void mouseDragged(MouseEvent e) {
        if(frame!=null&&frame.isVisible()) {
            Point point=frame.getLocationOnScreen();
            frame.setLocation(point.x+e.getX()-lastPressPoint.x,point.y+e.getY()-lastPressPoint.y);

        }
        else
            if(dialog!=null&&dialog.isVisible()) {
                Point point=dialog.getLocation();
                dialog.setLocation(point.x+e.getX()-lastPressPoint.x,point.y+e.getY()-lastPressPoint.y);
            }
    }

    public void mouseMoved(MouseEvent e) {
    }
}
