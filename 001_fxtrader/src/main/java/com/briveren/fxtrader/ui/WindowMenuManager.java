/*
 * Keeps a desktop pane's internal frames in step with a Window menu of check-box items, and
 * applies edge clamping and optional magnetic alignment when frames move. addFrame puts a frame on
 * the desktop, maps a new item to it in frameItems, and registers this object as the item's action
 * listener and as the frame's internal-frame and component listener. Items of frames that close or
 * hide move from the menu into hiddenItems and return when the frame is activated or deiconified;
 * internalFrameClosed drops the mapping for good. When the desktop sits in a scroll pane, moves,
 * resizes and visibility changes recompute its preferred size.
 */
package com.briveren.fxtrader.ui;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class WindowMenuManager implements java.awt.event.ActionListener, java.awt.event.ComponentListener, javax.swing.event.InternalFrameListener {
	private javax.swing.JMenu windowMenu;
	private javax.swing.JDesktopPane desktop;
	/**
	 * Maps each check-box item to the frame it activates; lookups by frame scan every key, and the
	 * lock on this table is taken before the one on hiddenItems.
	 */
	private Hashtable frameItems;
	/**
	 * Items that are off the menu but still mapped, so activation or deiconifying can add them
	 * back.
	 */
	private Vector hiddenItems;
	private boolean snapLeft = false;
	private boolean snapRight = false;
	private boolean snapTop = false;
	private boolean snapBottom = false;
	private boolean inScrollPane = false;
	private boolean magnetic = false;
	private boolean highlightEnabled = false;
	
	public WindowMenuManager(javax.swing.JDesktopPane desktopPane, javax.swing.JMenu menu, boolean snapTop, boolean snapLeft, boolean snapBottom, boolean snapRight) {
		super();
		desktop = desktopPane;
		windowMenu = menu;
		setSnapEdges(snapTop, snapLeft, snapBottom, snapRight);
		frameItems = new Hashtable();
		hiddenItems = new Vector();
		// Checked once here, so the desktop must already be inside a scroll pane's viewport or
		// resizeDesktop will never act.
		inScrollPane = desktop.getParent() instanceof javax.swing.JViewport && (desktop.getParent().getParent() instanceof javax.swing.JScrollPane);
	}
	
	@Override
	public void actionPerformed(java.awt.event.ActionEvent e) {
		synchronized(this.frameItems) {
			JCheckBoxMenuItem windowChoice = (JCheckBoxMenuItem) e.getSource();
			// Items no longer in the table, such as ones removed by internalFrameClosed, are
			// ignored.
			if(frameItems.containsKey(windowChoice)) {
				JInternalFrame frame = (JInternalFrame) frameItems.get(windowChoice);
				activateFrame(frame);
				// Clicking an already checked item unchecks it, so the state is forced back to
				// true.
				windowChoice.setState(true);
			}
		}
	}
	
	@Override
	public void internalFrameDeiconified( javax.swing.event.InternalFrameEvent e ) {
		JInternalFrame frame = (JInternalFrame) e.getSource();
		synchronized(this.frameItems) {
			if(frameItems.containsValue(frame)) {
				for(Iterator i = frameItems.keySet().iterator(); i.hasNext();) {
					JCheckBoxMenuItem windowChoice = (JCheckBoxMenuItem) i.next();
					if(frameItems.get(windowChoice) == frame) {
						synchronized(hiddenItems) {
							// Re-adding appends the item at the end, so a frame that was hidden
							// moves to the bottom of the menu.
							if(hiddenItems.contains(windowChoice)) {
								windowMenu.add(windowChoice);
								hiddenItems.remove(windowChoice);
							}
						}
						windowChoice.setState(true);
						break;
					}
				}
			}
		}
	}

	@Override
	public void internalFrameIconified( javax.swing.event.InternalFrameEvent e ) {
	}
	
	@Override
	public void internalFrameOpened( javax.swing.event.InternalFrameEvent e ) {
	}
	
	@Override
	public void internalFrameClosing( javax.swing.event.InternalFrameEvent e ) {
		JInternalFrame frame = (JInternalFrame) e.getSource();
		synchronized(this.frameItems) {
			if(frameItems.containsValue(frame)) {
				// Closing only hides the item: it stays in frameItems so the frame can be restored
				// from it later.
				for(Object _windowChoice : frameItems.keySet()) {
					JCheckBoxMenuItem windowChoice = (JCheckBoxMenuItem) _windowChoice;
					if(frameItems.get(windowChoice) == frame) {
						windowChoice.setState(false);
						windowMenu.remove(windowChoice);
						synchronized(hiddenItems) {
							hiddenItems.add(windowChoice);
						}
						break;
					}
				}
				// Activates the first other visible frame in desktop order; if none is found and
				// the last frame in that order is hidden, the desktop itself takes focus.
				JInternalFrame[] frames = desktop.getAllFrames();
				for(int i = 0; i < frames.length; i++) {
					if((frame != frames[i]) && frames[i].isVisible()) {
						activateFrame(frames[i]);
						break;
					} else {
						if(i == frames.length-1) {
							if(frames[i].isVisible() == false) {
								desktop.requestFocus();
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public void internalFrameDeactivated( javax.swing.event.InternalFrameEvent e ) {
		JInternalFrame frame = (JInternalFrame) e.getSource();
		synchronized(this.frameItems) {
			if(frameItems.containsValue(frame)) {
				for(Iterator i = frameItems.keySet().iterator(); i.hasNext();) {
					JCheckBoxMenuItem windowChoice = (JCheckBoxMenuItem) i.next();
					if(frameItems.get(windowChoice) == frame) {
						windowChoice.setState(false);
						// Deactivating a frame that is no longer visible counts as hiding it, so
						// its item leaves the menu.
						if(!frame.isVisible()) {
							windowMenu.remove(windowChoice);
							synchronized(hiddenItems) {
								hiddenItems.add(windowChoice);
							}
						}
						break;
					}
				}
			}
		}
	}
	
	@Override
	public void internalFrameActivated( javax.swing.event.InternalFrameEvent e ) {
		JInternalFrame frame = (JInternalFrame) e.getSource();
		// An activation of an iconified frame leaves the menu unchanged; deiconifying it restores
		// the item instead.
		if(!frame.isIcon()) {
			synchronized(this.frameItems) {
				if(frameItems.containsValue(frame)) {
					for(Iterator i = frameItems.keySet().iterator(); i.hasNext();) {
						JCheckBoxMenuItem windowChoice = (JCheckBoxMenuItem) i.next();
						if(frameItems.get(windowChoice) == frame) {
							synchronized(hiddenItems) {
								if(hiddenItems.contains(windowChoice)) {
									windowMenu.add(windowChoice);
									hiddenItems.remove(windowChoice);
								}
							}
							windowChoice.setState(true);
							break;
						}
					}
				}
			}
		}
	}
	
	@Override
	public void internalFrameClosed( javax.swing.event.InternalFrameEvent e ) {
		JInternalFrame frame = (JInternalFrame) e.getSource();
		synchronized(this.frameItems) {
			if(frameItems.containsValue(frame)) {
				for(Object _windowChoice : frameItems.keySet()) {
					JCheckBoxMenuItem windowChoice = (JCheckBoxMenuItem) _windowChoice;
					if(frameItems.get(windowChoice) == frame) {
						// Removing from the table inside the for-each is followed at once by
						// break, because advancing the Hashtable key iterator after the change
						// would throw ConcurrentModificationException.
						frameItems.remove(windowChoice);
						windowMenu.remove(windowChoice);
						synchronized(hiddenItems) {
							if(hiddenItems.contains(windowChoice)) {
								hiddenItems.remove(windowChoice);
							}
						}
						break;
					}
				}
				JInternalFrame[] frames = desktop.getAllFrames();
				for(int i = 0; i < frames.length; i++) {
					if((frame != frames[i]) && frames[i].isVisible()) {
						activateFrame(frames[i]);
						break;
					} else {
						if(i == frames.length-1) {
							if(frames[i].isVisible() == false) {
								desktop.requestFocus();
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public void componentHidden( java.awt.event.ComponentEvent e ) {
		resizeDesktop();
	}
	
	@Override
	public void componentMoved( java.awt.event.ComponentEvent e ) {
		JInternalFrame frame = (JInternalFrame) e.getSource();
		Rectangle bounds = frame.getBounds();
		
		if(this.magnetic) {
			// A frame with a hidden title bar returns here and also skips edge clamping and the
			// desktop resize.
			if(frame instanceof ThemedInternalFrame) {
				if(!((ThemedInternalFrame) frame).isTitleVisible()) {
					return;
				}
			}
			// Snap the moved frame to nearby frame edges and to the desktop origin.
			
			int hdist = 100;
			// Both start at 100, which means nothing in range; only values below 100 lead to a
			// move.
			int vdist = 100;
			int snapHdist = 0;
			int snapVdist = 0;
			int myX = bounds.x;
			int myY = bounds.y;
			
			JInternalFrame[] frames = desktop.getAllFrames();
			for(int i = 1; i < frames.length; i++) {
				JInternalFrame thisFrame = frames[i];
				if(thisFrame.isVisible()) {
					Rectangle rect = thisFrame.getBounds();
					// Gap from this frame's left edge to the other's right edge, and vsep likewise
					// for top and bottom; e.g. myX=305 against a frame spanning x 0 to 300 gives
					// hsep=5.
					int hsep = myX - (rect.x + rect.width);
					int vsep = myY - (rect.y + rect.height);
					
					if(Math.abs(hsep) < 100) {
						if((hdist == -1000) || (Math.abs(hsep) < Math.abs(hdist))) {
							// Only a frame that overlaps vertically can pull horizontally; the
							// vertical test below likewise needs horizontal overlap.
							if(((myY >= rect.y) && (myY <= rect.y + rect.height)) || ((rect.y >= myY) && (rect.y <= myY + bounds.height))) { 
								hdist = hsep;
							}
						}
					}
					if(Math.abs(vsep) < 100) {
						if((vdist == -1000) || (Math.abs(vsep) < Math.abs(vdist))) {
							if(((myX >= rect.x) && (myX <= rect.x + rect.width)) || ((rect.x >= myX) && (rect.x <= myX + bounds.width))) { 
								vdist = vsep;
							}
						}
					}				
				}
			}
			
			// The desktop's left or top edge wins when it is nearer than any frame gap, e.g. myX=8
			// with hdist=20 gives hdist=8 and x becomes 0.
			if((myX < 100) && (myX < Math.abs(hdist))) {
				hdist = myX;
			}
			if((myY < 100) && (myY < Math.abs(vdist))) {
				vdist = myY;
			}
			// A negative distance moves the frame right, e.g. myX=295 next to an edge at 300 gives
			// hdist=-5 and x=300; a negative x passes the desktop test above and lands at 0.
			if(hdist < 100)	{
				myX -= hdist;
			}
			if(vdist < 100) {
				myY -= vdist;
			}
			
			frame.setLocation(myX, myY);
		}
		
		// Bounds are read again because the magnetic step may already have moved the frame.
		bounds = frame.getBounds();
		Rectangle desktopBounds = desktop.getBounds();
		if(snapLeft) {
			if(bounds.x < 0) {
				frame.setLocation(0, bounds.y);
			}
		}
		
		if(snapRight) {
			// The right clamp applies only to frames starting right of x=0, e.g. on a desktop 1000
			// wide a frame at x=900 with width 200 moves to x=800.
			if((bounds.x + bounds.width > desktopBounds.width) && (bounds.x > 0)) {
				frame.setLocation(desktopBounds.width - bounds.width, bounds.y);
			}
		}
		
		if(snapTop) {
			if(bounds.y < 0) {
				frame.setLocation(bounds.x, 0);
			}
		}
		
		if(snapBottom) {
			if((bounds.y + bounds.height > desktopBounds.height) && (bounds.y > 0)) {
				frame.setLocation(bounds.x, desktopBounds.height - bounds.height);
			}
		}
		
		resizeDesktop();
	}
	
	@Override
	public void componentResized( java.awt.event.ComponentEvent e ) {
		resizeDesktop();
	}
	
	@Override
	public void componentShown( java.awt.event.ComponentEvent e ) {
		resizeDesktop();
	}
	
	public void resizeDesktop() {
		if(this.inScrollPane) {
			final JScrollPane scrollPane = (JScrollPane) desktop.getParent().getParent();
			// Resizing happens only when both scroll bar policies allow scrolling.
			if(scrollPane.getVerticalScrollBarPolicy() != JScrollPane.VERTICAL_SCROLLBAR_NEVER && scrollPane.getHorizontalScrollBarPolicy() != JScrollPane.HORIZONTAL_SCROLLBAR_NEVER) {
				try {
					JInternalFrame[] frames = desktop.getAllFrames();
					// The union starts from a zero-sized rectangle at the origin, so visible
					// frames ending at x 900 and y 600 give a preferred size of 900 by 600.
					Rectangle bounds = new Rectangle(0, 0, 0, 0);
					for(int i = 0; i < frames.length; i++) {
						if(frames[i].isVisible()) {
							bounds = bounds.union(new Rectangle(frames[i].getBounds()));
						}
					}
					desktop.setPreferredSize(bounds.getSize());
					((JViewport) desktop.getParent()).setPreferredSize(bounds.getSize());
					scrollPane.invalidate();
					scrollPane.validate();
					desktop.repaint();
				} catch(Throwable t) {
				}
			}
		}
	}
	
	public void addFrame(Font font, String frameName, JInternalFrame frame) {
		addFrame(font, frameName, frame, true);
	}
	
	public void addFrame(Font font, String frameName, JInternalFrame frame, boolean addToMenu) {
		if(frame != null) {
			synchronized(this.frameItems) {
				// The frame always goes on the desktop; when addToMenu is false its item starts in
				// hiddenItems, and activating the frame moves it onto the menu.
				desktop.add(frame, JLayeredPane.DEFAULT_LAYER);
				JCheckBoxMenuItem windowChoice = new JCheckBoxMenuItem(frameName);
				if(font != null) {
					windowChoice.setFont(font);
				}
				if(addToMenu) {
					windowMenu.add(windowChoice);
				} else {
					synchronized(hiddenItems) {
						hiddenItems.add(windowChoice);
					}
				}
				frameItems.put(windowChoice, frame);
				windowChoice.addActionListener(this);
				frame.addInternalFrameListener(this);
				frame.addComponentListener(this);
				// New detachable frames take on the current highlightEnabled setting.
				if(frame instanceof DetachableFrame) {
					((DetachableFrame) frame).setKeepOnTop(highlightEnabled);
				}
			}
		}
	}
	
	public void refreshItems(Font font) {
		synchronized(this.frameItems) {
			for(Object _windowChoice : frameItems.keySet()) {
				JCheckBoxMenuItem windowChoice = (JCheckBoxMenuItem) _windowChoice;
				
				JInternalFrame frame = (JInternalFrame) frameItems.get(windowChoice);
				if(frame != null) {
					String frameName = frame.getTitle();
					
					// Drops the text from two spaces and an opening parenthesis onward, e.g. a
					// title "Orders  (3)" becomes "Orders".
					int index = frameName.indexOf("  (");
					if(index >= 0) {
						frameName = frameName.substring(0, index);
					}
					
					windowChoice.setText(frameName);
				}
				
				if(font != null) {
					windowChoice.setFont(font);
				}
			}
		}
	}
	
	/**
	 * Detaches this listener from every frame and every menu item, removes all tracked items from
	 * the menu, and empties the desktop and both collections; the menu's other items stay but lose
	 * this listener.
	 */
	public void clearItems() {
		JInternalFrame[] frames = desktop.getAllFrames();
		for(int i = 0; i < frames.length; i++) {
			frames[i].removeInternalFrameListener(this);
			frames[i].removeComponentListener(this);
		}
		for(int i = 0; i < windowMenu.getItemCount(); i++) {
			if(windowMenu.getItem(i) != null) {
				windowMenu.getItem(i).removeActionListener(this);
			}
		}
		for(Object _windowChoice : frameItems.keySet()) {
			JCheckBoxMenuItem windowChoice = (JCheckBoxMenuItem) _windowChoice;
			windowMenu.remove(windowChoice);
		}
		for(Enumeration e = hiddenItems.elements(); e.hasMoreElements();) {
			JCheckBoxMenuItem windowChoice = (JCheckBoxMenuItem) e.nextElement();
			windowMenu.remove(windowChoice);
		}
		frameItems.clear();
		hiddenItems.clear();
		desktop.removeAll();
	}
	
	public void setHighlightEnabled(boolean highlightEnabled) {
		this.highlightEnabled = highlightEnabled;
		JInternalFrame[] frames = desktop.getAllFrames();
		for(int i = 0; i < frames.length; i++) {
			// TradeTableFrame is tested before DetachableFrame, so a frame of both types gets only
			// setAlwaysOnTop.
			if(frames[i] instanceof TradeTableFrame) {
				((TradeTableFrame) frames[i]).setAlwaysOnTop(highlightEnabled);
			} else if(frames[i] instanceof DetachableFrame) {
				((DetachableFrame) frames[i]).setKeepOnTop(highlightEnabled);
			}
		}
	}
	
	protected void activateFrame(JInternalFrame f) {
		if(f != null) {
			// The frame is shown before it is deiconified and selected, and a veto of either
			// change is ignored.
			f.show();
			try
			{
				if(f.isIcon())
					f.setIcon(false);
				f.setSelected( true );
			}
			catch ( java.beans.PropertyVetoException pve )
			{
			}
		}
	}
	
	/**
	 * Takes effect on the next move; frames already past an edge stay there until they are moved.
	 */
	public void setSnapEdges(boolean snapTop, boolean snapLeft, boolean snapBottom, boolean snapRight) {
		this.snapTop = snapTop;
		this.snapLeft = snapLeft;
		this.snapBottom = snapBottom;
		this.snapRight = snapRight;
	}
	
	/**
	 * Turns on alignment with nearby frames in componentMoved; it is off by default.
	 */
	public void setMagnetic(boolean magnetic) {
		this.magnetic = magnetic;
	}
}
