/*
 * Rearranges the internal frames of a JDesktopPane: tiling them into a grid, stacking them
 * full-width above a row of desktop icons, cascading them at a fixed step, iconifying them all or
 * closing them all. The tiling, stacking and cascading routines first un-maximize each frame they
 * move, ignoring vetoes, so that explicit bounds take effect. stackFramesVertically relies on
 * arrangeIcons to lay icons along the bottom edge and report how much height is left above them.
 * The cascade position lives in static offsets shared by all desktops; cascadeFrames resets them
 * and cascadeFrame advances them.
 */
package com.briveren.fxtrader.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyVetoException;

import javax.swing.DesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import com.briveren.fxtrader.model.Formatter;

public class DesktopArranger 
{

	/**
	 * Next cascade position in pixels, and the step added after each cascaded frame.
	 */
	protected static int offsetX, offsetY,
	                     stepX=24, stepY=24;			

	
	public static void tileFrames(JDesktopPane desktop) {
		
		// Placement goes through the desktop manager; without one nothing is tiled.
		DesktopManager 	dm = desktop.getDesktopManager();
		if ( dm == null ) {
		  System.out.println("No desktop manager");
		  return;
		}	
	
		// Only visible internal frames among the desktop's direct components are counted and
		// placed.
		Component[]  comps = desktop.getComponents();
		int count = 0;
		for ( int j = 0; j < comps.length; j ++ ) {
		  Component c = comps[j];
		  if ( c instanceof JInternalFrame && c.isVisible() )
			count++;
		}

		if ( count == 0 ) return;

		// Examine first N (frames) cal. optimal rows and cols
		
		int rows = (int) Math.sqrt(count);
		// Grid shape: rows is the floor of the square root and extra the leftover frames, e.g. 7
		// frames give rows=2, cols=3, extra=1. Since extra < rows <= cols, at least one column
		// keeps the normal row count.
		int cols = count / rows;
		int extra = count - (rows * cols);
		
		// number of columns with an extra row

		Dimension  size = desktop.getSize();
		int each_w = size.width/cols;
		// Columns that take an extra frame use the height divided by rows+1, e.g. a third of the
		// height when rows is 2.
		int each_h = size.height/rows,
			extra_h = size.height/(rows + 1);

		int w = each_h;
		int x=0, y=0;
		int rowsLeft = rows;
		// cols now counts columns filled with the normal row count; once it hits zero every later
		// column gets rows+1 frames, so 7 frames fill columns of 2, 2 and 3.
		cols = cols - extra;

		// Walks the array from the end, so the last component is placed top-left.
		for( int j = comps.length - 1; j >= 0; j -- ) {
		  Component  c =  comps[j];
		  if ( c instanceof JInternalFrame  && c.isVisible() ) {
		  	if(((JInternalFrame)c).isMaximum()) {
				try {
					((JInternalFrame)c).setMaximum(false);
				}
				catch(PropertyVetoException exc) { }
			}
			
			dm.setBoundsForFrame((JComponent) c, x, y,
				 each_w, w);
				 
			y += w;
			// A full column moves placement right, switching to rows+1 shorter frames once the
			// normal columns are used up.
			if (--rowsLeft == 0) {
			  y = 0;
			  x += each_w;
			  if(--cols <= 0) {
				 // last cols will have extra_rows
				 rowsLeft = rows + 1 ;
				 w = extra_h;
			  }
			  else rowsLeft = rows;
			}
	    }
	  }
	}

	public static final void stackFramesVertically(JDesktopPane desktop) {
	  int frameCount = 0;
	  JInternalFrame allframes[]=desktop.getAllFrames();
	  int yLength=allframes.length;

	  for (int j = 0; j < yLength; j ++) {
	    JInternalFrame  frame=allframes[j];
	    if ( frame.isVisible() &&  ! frame.isIcon() ) {
		 	if(frame.isMaximum()) {
		 		try {
		 			frame.setMaximum(false);
				}
				catch(Exception exc) {
				}
			}
			 
			// Only resizable frames share the height; non-resizable ones are un-maximized but not
			// moved.
			if(frame.isResizable()) frameCount++; 
	    }
	  }

	  int width = desktop.getBounds().width;
	  // Icons are placed first; the returned y is the top of the icon area, or the full height
	  // when no frame is iconified.
	  int height = arrangeIcons(desktop);

	  if ( frameCount != 0 ) {
		// Integer division: 570 pixels over 3 frames gives 190 each, at y 0, 190 and 380, all at
		// full desktop width.
		int each_h = height / frameCount;
		int x = 0, y = 0;
		
		for(int j = 0; j < yLength; j ++) {
		  JInternalFrame frame = allframes[j];
		  if ( frame.isVisible() && frame.isResizable() && !frame.isIcon() ) {
			frame.setSize(width, each_h);
			frame.setLocation(x, y);
			 y += each_h;
		  }
	    }
	  }

    }

	/**  Arrange icons, return the height they were arranged in */
	public static final int arrangeIcons(JDesktopPane desktop) {
	
		JInternalFrame allframes[]=desktop.getAllFrames();
		int yLength=allframes.length;
		
		int iconCount = 0;
		for(int j = 0; j < yLength; j ++) {
		 	if ( allframes[j].isVisible() && allframes[j].isIcon() ) iconCount++;
		}
	
		// y starting at height marks that no icon row has been begun yet.
		int height = desktop.getBounds().height, 
			y = height;

		if ( iconCount != 0 ) 
		{
		 int width = desktop.getBounds().width;
		 int x = 0; 
		 for(int j = 0; j < yLength; j ++)
		 {
		 	JInternalFrame frame = allframes[j];
		 	if ( frame.isVisible() && frame.isIcon() ) {
			  Dimension size = frame.getDesktopIcon().getSize();
			  int w = size.width, h = size.height;
			  // The first icon starts a row flush with the bottom edge.
			  if ( y == height )
			 	y = height - h;
			  // Wraps to a new row above when an icon would pass the right edge, unless it is
			  // first in its row, so an icon wider than the desktop is still placed; rows step up
			  // by the current icon's height.
			  if ( (x + w) > width && x != 0 )
			  {
				x = 0;
				y -= h;
			  }				
			  frame.getDesktopIcon().setLocation(x, y);
			  x += w;
		    }
	      }
	    }
	  
	    return y;
    }


    public static void cascadeFrames(JDesktopPane desktop) 
    {
      Component[] comps = desktop.getComponents();
      int count = comps.length;
	  // Resetting makes each call start the cascade at the top-left corner.
	  offsetX=0;
	  offsetY=0;
			
	  for(int j = count - 1; j >= 0; j --) 
	  {
	    Component  c =  comps[j];
	    if (c instanceof JInternalFrame  && c.isVisible() ) 
	    {
		 if(((JInternalFrame)c).isMaximum()) {
			try {
			  ((JInternalFrame)c).setMaximum(false);
			}
			catch(PropertyVetoException exc) { }
		 }
		
		 cascadeFrame(c,desktop);
	    }
	  }
    }

    public static void iconifyAll(JDesktopPane desktop) {
		Component[] comps=desktop.getComponents();
		int nComponents=comps.length;
		int j=nComponents-1;
				
		for( ; j>=0; j--) {
			Component c=comps[j];

			if ((c instanceof JInternalFrame) && c.isVisible()) {	 	
			  JInternalFrame frame=(JInternalFrame)c;
			  // Only frames that allow iconifying are changed; a veto is logged and the loop
			  // continues.
			  if(frame.isIconifiable()) {
			  	try {
			  		frame.setIcon(true);
				}  
				catch(PropertyVetoException exc) {
					Formatter.logException(exc);
				}	
			  }  	
			}
		} 

   }

	
	public static void closeAllFrames(JDesktopPane desktop) {
		// getAllFrames includes iconified frames, and the array is a snapshot, so frames leaving
		// the desktop while closing don't disturb the loop.
		JInternalFrame allframes[]=desktop.getAllFrames();
		int yLength=allframes.length;
		
		for(int j = 0; j < yLength; j ++) {
		 	if ( allframes[j].isVisible() && allframes[j].isClosable() ) {
		 		
		 		// Iconified frames are restored first, then each frame's default close action runs
		 		// according to its own close setting.
		 		if(allframes[j].isIcon()) {
		 			try {
				 		allframes[j].setIcon(false);
				 	}
				 	catch(PropertyVetoException exc) {
				 		Formatter.logException(exc);
		     		}
				}
				
				allframes[j].doDefaultCloseAction();
			}
	  }
  }	

 
  protected static void cascadeFrame(Component c, JDesktopPane desktop)
  {
    Dimension  size = desktop.getSize();
	
	// Each cascaded frame is three quarters of the desktop in each direction.
	int width = 3 * size.width/4,
	    height = 3 * size.height/4;
	    		

	DesktopManager  dm = desktop.getDesktopManager();
	// Without a desktop manager the frame goes to the origin and the offsets stay untouched.
	if ( dm == null )
	{
	  c.setBounds(0, 0, width, height);
	  return;
	}	

	// Starts over at the origin when the frame would overflow: on an 800x600 desktop frames are
	// 600x450, offsets 0 to 144 fit, and the eighth frame at 168 would reach 618, so it goes back
	// to 0.
	if ( ( offsetX + width > size.width )
	   ||
	   ( offsetY + height > size.height )
	 )
	{
	  offsetX = 0;
	  offsetY = 0;
	}

	dm.setBoundsForFrame((JComponent) c, offsetX, offsetY, width, height);

	offsetX += stepX;
	offsetY += stepY;

  }
}
