/*
 * Moves a frame as the user drags the mouse inside it. mousePressed records where in the component
 * the press landed. Each drag then shifts the window by the pointer's movement from that point, so
 * the grabbed spot stays under the pointer. The object must be registered as both a mouse listener
 * and a motion listener, because the offset comes from press events and the moves come from drag
 * events.
 */
package com.briveren.fxtrader.ui;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class WindowDragger implements MouseListener, MouseMotionListener
{
    private final Point dragOffset = new Point();
    private JFrame frame = null ;
    private JDialog dialog = null ;

    public WindowDragger( JFrame frame ) { this.frame = frame ; }

    public void mouseClicked(   MouseEvent event ) {}
    public void mouseReleased(  MouseEvent event ) {}
    public void mouseEntered(   MouseEvent event ) {}
    public void mouseExited(    MouseEvent event ) {}
    public void mouseMoved(     MouseEvent event ) {}

    public void mousePressed( MouseEvent event )
    {
        dragOffset.x = event.getX();
        dragOffset.y = event.getY();
    }

    public void mouseDragged( MouseEvent event )
    {
        if( frame != null && frame.isVisible() )
        {
            Point p = frame.getLocationOnScreen() ;
            // Event coordinates are relative to the component: a press at (10, 5) followed by a
            // drag reading (14, 5) moves the frame 4 pixels right.
            frame.setLocation( p.x + event.getX() - dragOffset.x,
                p.y + event.getY() - dragOffset.y ) ;
        }
        else if( dialog != null && dialog.isVisible() )
        {
            Point p = dialog.getLocation() ;
            dialog.setLocation( p.x + event.getX() - dragOffset.x,
                p.y + event.getY() - dragOffset.y ) ;
        }
    }
}
