package com.briveren.fxtrader.common.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyVetoException;

import javax.swing.DesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import com.briveren.fxtrader.common.util.NumberUtil;

/**
* Utility methods for arranging internal frames.
*/

public class DesktopLayout {
 
    protected static int cascadeX = 0;
    protected static int cascadeY = 0;
    protected static int cascadeOffsetX = 24;
    protected static int cascadeOffsetY = 24;

    /**
     * Tiles all visible child frames on the given desktop in a grid.
     * Columns that cannot be filled evenly take one extra row.
     * <p>
     * Prints a message and does nothing if the desktop's manager is
     * <code>null</code>.
     *
     * @param desktop the desktop on which to tile child windows
     *
     * @see #cascadeFrames
     */
    public static void tileFrames(JDesktopPane desktop) {

	DesktopManager    manager   = desktop.getDesktopManager();
	if (manager == null) {
	    System.out.println("No desktop manager");
	    return;
	}
	Component[]       allFrames = desktop.getComponents();
	int               count     = 0;

	// Figure out how many children to tile
	for (int i = 0; i < allFrames.length; i++) {
	    if (allFrames[i] instanceof JInternalFrame) {
		if (!allFrames[i].isVisible())
		    continue;
		++count;
	    }
	}
	if (count == 0) return; // no frames to layout
	// calculate how many rows & columns we will need
	int Rows, Columns;
	Rows = (int)Math.sqrt(count);
	Columns = (int)count / Rows;
	int spares = count - Rows * Columns;

	Dimension desktopSize = desktop.getSize();
	int W = desktopSize.width / Columns;
	int H = desktopSize.height / Rows;
	int H2 = desktopSize.height / (Rows + 1);
	int w = H;
	int x = 0;
	int y = 0;
	int r = Rows;
	Columns -= spares;

	// Go backwards to layout Windows Z ordering
	for (int i = allFrames.length-1; i >= 0; i--) {
	    if (allFrames[i] instanceof JInternalFrame) {
		JInternalFrame frame = (JInternalFrame)allFrames[i];
		if (!frame.isVisible()) continue;

		if(frame.isMaximum())
		    try { frame.setMaximum(false); } catch (PropertyVetoException pve) { }

		manager.setBoundsForFrame((JComponent)frame, x, y, W, w);
		y = y + w;
		if (--r == 0) {
		    y = 0;
		    x = x + W;
		    if (--Columns <= 0) {
			// Remaining columns hold one more row
			r = Rows + 1;
			w = H2;
		    } else {
			r = Rows;
		    }
		}
	    }
	}
    }

    public static final void tileVertically(JDesktopPane desktopPane) {
	JInternalFrame[] frames = desktopPane.getAllFrames();

	int resizables = 0;

	for (int i=0; i<frames.length; i++) {
	    if (frames[i].isVisible() && !frames[i].isIcon()) {
		if (frames[i].isMaximum()) {
		    try {
			frames[i].setMaximum(false);
		    } catch (Exception e) {}
		}

		if (frames[i].isResizable()) {
		    resizables++;
		}
	    }
	}

	int width = desktopPane.getBounds().width;
	int currentY = 0;
	int areaHeight = arrangeIcons(desktopPane);

	if (resizables == 0) return;

	int height = areaHeight / resizables;

	for (int i=0; i<frames.length; i++) {
	    if (frames[i].isVisible() && frames[i].isResizable() && !frames[i].isIcon()) {
		frames[i].setSize(width, height);
		frames[i].setLocation(0, currentY);
		currentY += height;
	    }
	}
    }

    public static final int arrangeIcons(JDesktopPane desktopPane) {
      JInternalFrame[] frames = desktopPane.getAllFrames();

      int numFrames = 0;

      for (int i=0; i<frames.length; i++) {
	if (frames[i].isVisible() && frames[i].isIcon()) {
	  numFrames++;
	}
      }

      int currentY = desktopPane.getBounds().height;

      if (numFrames == 0) {
	return currentY;
      }

      int areaWidth = desktopPane.getBounds().width;
      int currentX = 0;

      for (int i=0; i<frames.length; i++) {
	if (frames[i].isVisible() && frames[i].isIcon()) {
	  Dimension dim = frames[i].getDesktopIcon().getSize();
	  int iconWidth = dim.width;
	  int iconHeight = dim.height;

	  if (currentY == desktopPane.getBounds().height) {
	    currentY -= iconHeight;
	  }

	  if (((currentX+iconWidth) > areaWidth) && (currentX != 0)) {
	    currentX = 0;
	    currentY -= iconHeight;
	  }

	  frames[i].getDesktopIcon().setLocation(currentX, currentY);

	  currentX += iconWidth;
	}
      }

      return currentY;
    }
    
    /**
     * Cascade all internal frames
     */

    public static void cascadeFrames(JDesktopPane desktop) {
	Component[] allFrames = desktop.getComponents();
	int maxx = allFrames.length - 1;
	cascadeX = 0;
	cascadeY = 0;
	for(int i = maxx; i >= 0; i--) {
	    if (allFrames[i] instanceof JInternalFrame) {
		JInternalFrame frame = (JInternalFrame)allFrames[i];
		if (!frame.isVisible()) continue;
		if(frame.isMaximum())
		    try { frame.setMaximum(false); } catch (PropertyVetoException pve) { }
		cascadeFrame(allFrames[i], desktop);
	    }
	}
    }

    /**
     * Iconify all windows
     */
    public static void iconifyAll(JDesktopPane desktop) {
	Component[] allFrames = desktop.getComponents();
	int maxx = allFrames.length - 1;
	for(int i = maxx; i >= 0; i--)
	    if (allFrames[i] instanceof JInternalFrame) {
		JInternalFrame frame = (JInternalFrame)allFrames[i];
		if(frame.isVisible() && frame.isIconifiable())
		    try { frame.setIcon(true); }
		    catch(PropertyVetoException pve) { NumberUtil.debug(pve); }
	    }
    }

    /**
     * Close all internal frames.
     */
    public static void closeAll(JDesktopPane desktop) {
	JInternalFrame[] allFrames=desktop.getAllFrames();
	for(int i=0; i<allFrames.length; i++)
	    if(allFrames[i].isVisible() && allFrames[i].isClosable()) {
		if(allFrames[i].isIcon())
		    try { allFrames[i].setIcon(false); }
		    catch(PropertyVetoException pve) { NumberUtil.debug(pve); }
		allFrames[i].doDefaultCloseAction();
	    }
    }

    protected static void cascadeFrame(Component f, JDesktopPane desktop){
	Dimension desktopSize = desktop.getSize();
	int frameWidth = ((desktopSize.width)*3)/4;
	int frameHeight = ((desktopSize.height)*3)/4;
	DesktopManager manager = desktop.getDesktopManager();

	if (manager == null) {
	    // Desktop is not set yet
	    f.setBounds(0, 0, frameWidth, frameHeight);
	    return;
	}

	if ((cascadeX + frameWidth <= desktopSize.width) &&
	    (cascadeY + frameHeight <= desktopSize.height)) {
	    // No wrapping will happen
	}
	else { // Wrap off the edge of the desktop
	    cascadeX = 0;
	    cascadeY = 0;
	}

	manager.setBoundsForFrame((JComponent)f,
				  // Top corner of frame
				  cascadeX, cascadeY,
				  // Width and height of frame
				  frameWidth, frameHeight);

	// Update to the next cascade position
	cascadeX += cascadeOffsetX;
	cascadeY += cascadeOffsetY;
    }  
}
