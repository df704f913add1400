/*
 * Keeps a Window menu in step with the internal frames of a desktop, and adjusts frame positions
 * as they are moved. Each frame added through addFrameItem gets a check box item mapped to it in
 * frameItems. The item of a frame that is closing, or that is deactivated while invisible, leaves
 * the menu and waits in hiddenItems until the frame is activated or deiconified again. Selecting
 * an item shows, deiconifies and selects its frame. As a component listener, the class snaps moved
 * frames to nearby frames and desktop edges, and after each move, resize, show or hide it resizes
 * the desktop so an enclosing scroll pane can reach every visible frame. Handlers lock frameItems
 * before hiddenItems.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyVetoException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class WindowMenuManager implements ItemListener, InternalFrameListener, ComponentListener {
    private JMenu windowMenu;
    private JDesktopPane desktop;
    /**
     * Maps each menu item to its frame. Finding a frame's item means scanning the keys and
     * comparing the mapped frame by identity.
     */
    private Hashtable frameItems;
    /**
     * Holds items that are out of the menu but still keyed in frameItems; they stay there until
     * the frame is shown again or closed for good.
     */
    private Vector hiddenItems;
    private boolean snapLeft = false;
    private boolean snapRight = false;
    private boolean snapTop = false;
    private boolean snapBottom = false;
    /**
     * Set once in the constructor, so it reflects where the desktop sat at construction time.
     */
    private boolean inScrollPane = false;
    private boolean snapEnabled = false;
    /**
     * Kept so that frames added later through addFrameItem get the same setting.
     */
    private boolean framesAlwaysOnTop = false;

    public WindowMenuManager(JDesktopPane desktop, JMenu windowMenu,
                             boolean snapTop, boolean snapLeft, boolean snapBottom, boolean snapRight) {
        this.desktop = desktop;
        this.windowMenu = windowMenu;
        setSnapEdges(snapTop, snapLeft, snapBottom, snapRight);
        frameItems = new Hashtable();
        hiddenItems = new Vector();
        // The desktop is in a scroll pane so we want to expand the scrollable region
        // appropriately as the frame moves around
        inScrollPane = ((desktop.getParent() instanceof JViewport) &&
                (desktop.getParent().getParent() instanceof JScrollPane));
    }

    /**
     * Only SELECTED events act; unchecking an item leaves its frame alone. setState(true) keeps
     * the item checked after the frame is shown.
     */
    public void itemStateChanged(ItemEvent event) {
        if (event.getStateChange() == ItemEvent.SELECTED) {
            synchronized (frameItems) {
                JCheckBoxMenuItem item =
                        (JCheckBoxMenuItem) event.getSource();
                if (frameItems.containsKey(item)) {
                    JInternalFrame frame =
                            (JInternalFrame) frameItems.get(item);
                    showFrame(frame);
                    item.setState(true);
                }
            }
        }
    }

    ///////////////////////////////////////////////
    // InternalFramelistener implementation methods

    public void internalFrameDeiconified(InternalFrameEvent event) {
        // A parked item is added back at the end of the menu, so its position can change, and it
        // is checked again.
        JInternalFrame frame = (JInternalFrame) event.getSource();
        synchronized (frameItems) {
            if (frameItems.containsValue(frame)) {
                for (Iterator iter = frameItems.keySet().iterator();
                     iter.hasNext(); ) {
                    JCheckBoxMenuItem item =
                            (JCheckBoxMenuItem) iter.next();
                    if (frameItems.get(item) == frame) {
                        synchronized (hiddenItems) {
                            if (hiddenItems.contains(item)) {
                                windowMenu.add(item);
                                hiddenItems.remove(item);
                            }
                        }
                        item.setState(true);
                        break;
                    }
                }
            }
        }
    }

    public void internalFrameActivated(InternalFrameEvent event) {
        JInternalFrame frame = (JInternalFrame) event.getSource();
        // Iconified frames are skipped here; their items come back through
        // internalFrameDeiconified.
        if (!frame.isIcon()) {
            synchronized (frameItems) {
                if (frameItems.containsValue(frame)) {
                    for (Iterator iter = frameItems.keySet().iterator();
                         iter.hasNext(); ) {
                        JCheckBoxMenuItem item =
                                (JCheckBoxMenuItem) iter.next();
                        if (frameItems.get(item) == frame) {
                            synchronized (hiddenItems) {
                                if (hiddenItems.contains(item)) {
                                    windowMenu.add(item);
                                    hiddenItems.remove(item);
                                }
                            }
                            item.setState(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    public void internalFrameIconified(InternalFrameEvent event) {
    }

    public void internalFrameOpened(InternalFrameEvent event) {
    }

    public void internalFrameClosing(InternalFrameEvent event) {
        JInternalFrame frame = (JInternalFrame) event.getSource();
        synchronized (frameItems) {
            if (frameItems.containsValue(frame)) {
                for (Iterator iter = frameItems.keySet().iterator();
                     iter.hasNext(); ) {
                    JCheckBoxMenuItem item =
                            (JCheckBoxMenuItem) iter.next();
                    if (frameItems.get(item) == frame) {
                        // The item stays in frameItems, so showing the frame again can put it back
                        // in the menu.
                        item.setState(false);
                        windowMenu.remove(item);
                        synchronized (hiddenItems) {
                            hiddenItems.add(item);
                        }
                        break;
                    }
                }
                // Find the next visible frame to have focus
                JInternalFrame[] frameArray = desktop.getAllFrames();
                for (int i = 0; i < frameArray.length; i++) {
                    if ((frame != frameArray[i]) &&
                            frameArray[i].isVisible()) {
                        showFrame(frameArray[i]);
                        break;
                    } else if ((i == frameArray.length - 1) &&
                            ((frame == frameArray[i]) || !frameArray[i].isVisible())) {
                        desktop.requestFocus();
                    }
                }
            }
        }
    }

    public void internalFrameClosed(InternalFrameEvent event) {
        JInternalFrame frame = (JInternalFrame) event.getSource();
        synchronized (frameItems) {
            if (frameItems.containsValue(frame)) {
                // Remove the associated menu item
                for (Iterator iter = frameItems.keySet().iterator();
                     iter.hasNext(); ) {
                    JCheckBoxMenuItem item =
                            (JCheckBoxMenuItem) iter.next();
                    if (frameItems.get(item) == frame) {
                        // Removing during the keySet iteration is safe only because the loop
                        // breaks straight away, so the iterator never advances again.
                        frameItems.remove(item);
                        windowMenu.remove(item);
                        synchronized (hiddenItems) {
                            if (hiddenItems.contains(item)) {
                                hiddenItems.remove(item);
                            }
                        }
                        break;
                    }
                }
                // Find the next visible frame to have focus
                JInternalFrame[] frameArray = desktop.getAllFrames();
                // Same hand-off as in internalFrameClosing, except that the desktop fallback only
                // checks that the last frame is invisible.
                for (int i = 0; i < frameArray.length; i++) {
                    if ((frame != frameArray[i]) &&
                            frameArray[i].isVisible()) {
                        showFrame(frameArray[i]);
                        break;
                    } else if ((i == frameArray.length - 1) &&
                            !frameArray[i].isVisible()) {
                        desktop.requestFocus();
                    }
                }
            }
        }
    } // internalFrameClosed

    public void internalFrameDeactivated(InternalFrameEvent event) {
        JInternalFrame frame = (JInternalFrame) event.getSource();
        synchronized (frameItems) {
            if (frameItems.containsValue(frame)) {
                for (Iterator iter = frameItems.keySet().iterator();
                     iter.hasNext(); ) {
                    JCheckBoxMenuItem item =
                            (JCheckBoxMenuItem) iter.next();
                    if (frameItems.get(item) == frame) {
                        item.setState(false);

                        // A frame that just lost focus but is still visible keeps its item in the
                        // menu; only an invisible one is parked.
                        if (!frame.isVisible()) {
                            windowMenu.remove(item);
                            synchronized (hiddenItems) {
                                hiddenItems.add(item);
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    ///////////////////////////////////////////////
    // ComponentListener implementation methods

    public void componentHidden(ComponentEvent e) {
        updateScrollSize();
    }

    public void componentMoved(ComponentEvent e) {
        JInternalFrame frame = (JInternalFrame) e.getSource();
        Rectangle bounds = frame.getBounds();

        if (snapEnabled) {
            // Frames may opt out of snapping
            if (frame instanceof BaseInternalFrame) {
                // Returning here also skips the edge clamping and updateScrollSize below.
                if (!((BaseInternalFrame) frame).isActive()) {
                    return;
                }
            }

            // Both gaps start at minGap, which means no target; a neighbour or edge closer than
            // 100 pixels replaces it.
            int minGap = 100;
            int xGap = minGap;
            int yGap = minGap;
            int newX = 0;
            int newY = 0;
            int x = bounds.x;
            int y = bounds.y;

            JInternalFrame[] fArray = desktop.getAllFrames();
            // The first frame in the list is skipped
            for (int i = 1; i < fArray.length; i++) {
                JInternalFrame f = fArray[i];

                if (f.isVisible()) {
                    Rectangle r = f.getBounds();
                    // x1 runs from this frame's left edge to the other frame's right edge, and y1
                    // from this top edge to the other's bottom edge. Among frames that overlap on
                    // the other axis, the one with the smallest absolute gap wins.
                    int x1 = x - (r.x + r.width);
                    int y1 = y - (r.y + r.height);

                    // For example, a frame at x=230 beside a frame spanning 0 to 200 with
                    // overlapping rows gives x1 = 30, so xGap = 30 and newX = 230 - 30 = 200, and
                    // the two edges touch.
                    if ((Math.abs(x1) < minGap) &&
                            ((xGap == (-1 * 10 * minGap)) ||
                            (Math.abs(x1) < Math.abs(xGap))) &&
                            (((y >= r.y) && (y <= r.y + r.height)) ||
                            ((r.y >= y) && (r.y <= y + bounds.height)))) {
                        xGap = x1;
                    }
                    if ((Math.abs(y1) < minGap) &&
                            ((yGap == (-1 * 10 * minGap)) ||
                            (Math.abs(y1) < Math.abs(yGap))) &&
                            (((x >= r.x) && (x <= r.x + r.width)) ||
                            ((r.x >= x) && (r.x <= x + bounds.width)))) {
                        yGap = y1;
                    }
                }
            }

            // The desktop's left and top edges compete as targets: x=40 with no closer neighbour
            // gives xGap 40 and newX 0, and x=-20 also ends at 0.
            if ((x < minGap) && (x < Math.abs(xGap))) {
                xGap = x;
            }
            if ((y < minGap) && (y < Math.abs(yGap))) {
                yGap = y;
            }
            // If xGap is still minGap, nothing was in range and x is kept.
            if (xGap < minGap) {
                newX = x - xGap;
            } else {
                newX = x;
            }
            if (yGap < minGap) {
                newY = y - yGap;
            } else {
                newY = y;
            }

            frame.setLocation(newX, newY);
        }

        // The bounds are read once after snapping, and every clamp below uses these values for the
        // coordinate it does not change.
        Rectangle fBounds = frame.getBounds();
        Rectangle dBounds = desktop.getBounds();
        if (snapLeft && (fBounds.x < 0)) {
            frame.setLocation(0, fBounds.y);
        }
        // A frame at or left of 0 is not moved by this rule, even if it overflows the right edge;
        // the bottom rule below works the same way with y.
        if (snapRight &&
                (((fBounds.x + fBounds.width) > dBounds.width) &&
                (fBounds.x > 0))) {
            frame.setLocation(dBounds.width - fBounds.width, fBounds.y);
        }
        if (snapTop && (fBounds.y < 0)) {
            frame.setLocation(fBounds.x, 0);
        }
        if (snapBottom &&
                (((fBounds.y + fBounds.height) > dBounds.height) &&
                (fBounds.y > 0))) {
            frame.setLocation(fBounds.x, dBounds.height - fBounds.height);
        }

        updateScrollSize();
    }

    public void componentResized(ComponentEvent e) {
        updateScrollSize();
    }

    public void componentShown(ComponentEvent e) {
        updateScrollSize();
    }

    /////////////////////////////////////////////////////////
    // WindowMenuManager implementation specific methods   //

    public void updateScrollSize() {
        // Only resize the scrollable area when the desktop sits in a scroll pane
        if (inScrollPane) {
            JScrollPane pane = (JScrollPane)
                    desktop.getParent().getParent();
            // Skipped when either scroll bar policy is NEVER, since a larger area could not be
            // scrolled in that direction.
            if (!((pane.getVerticalScrollBarPolicy() ==
                    ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER) ||
                    (pane.getHorizontalScrollBarPolicy() ==
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER))) {
                try {
                    JInternalFrame[] fArray = desktop.getAllFrames();
                    // The union starts from an empty rectangle at the origin, so the size runs
                    // from (0,0) to the far corner of the furthest visible frame; a single frame
                    // at (100,50,200,100) gives 300x150.
                    Rectangle totalBounds = new Rectangle(0, 0, 0, 0);
                    for (int i = 0; i < fArray.length; i++) {
                        if (fArray[i].isVisible()) {
                            totalBounds = totalBounds.union(
                                    new Rectangle(fArray[i].getBounds()));
                        }
                    }
                    // The desktop and the viewport both get the size before the pane is
                    // revalidated, so the scroll bars follow frames that grow, move away or
                    // disappear.
                    desktop.setPreferredSize(totalBounds.getSize());
                    ((JViewport) desktop.getParent()).setPreferredSize(
                            totalBounds.getSize());
                    pane.invalidate();
                    pane.validate();
                    desktop.repaint();
                } catch (Throwable e) {
                    // Ignore this  - just means we can't change the scrollable part of the scroll pane
                }
            }
        }
    }

    public void addFrame(Font menuFont, String menuText,
                         JInternalFrame frame) {
        // Same as addFrameItem, with the item shown in the menu straight away.
        addFrameItem(menuFont, menuText, frame, true);
    }

    public void addFrameItem(Font menuFont, String menuText,
                             JInternalFrame frame, boolean showItem) {
        if (frame != null) {
            synchronized (frameItems) {
                // The frame joins the desktop's default layer in the same locked step that maps
                // its item, so a managed frame is both on the desktop and in frameItems.
                desktop.add(frame, JLayeredPane.DEFAULT_LAYER);
                JCheckBoxMenuItem newItem = new JCheckBoxMenuItem(menuText);
                if (menuFont != null) {
                    newItem.setFont(menuFont);
                }
                // A hidden item is registered like a shown one; activating or deiconifying its
                // frame later moves it into the menu.
                if (showItem) {
                    windowMenu.add(newItem);
                } else {
                    synchronized (hiddenItems) {
                        hiddenItems.add(newItem);
                    }
                }
                frameItems.put(newItem, frame);
                newItem.addItemListener(this);
                frame.addInternalFrameListener(this);
                frame.addComponentListener(this);

                // New frames that are DetachableFrame instances take the current always-on-top
                // flag.
                if (frame instanceof DetachableFrame) {
                    ((DetachableFrame) frame).setAlwaysOnTop(framesAlwaysOnTop);
                }
            }
        }
    }

    public void setMenuFont(Font newFont) {
        synchronized (frameItems) {
            for (Iterator iter = frameItems.keySet().iterator(); iter.hasNext();) {
                JCheckBoxMenuItem item = (JCheckBoxMenuItem) iter.next();
                JInternalFrame frame = (JInternalFrame) frameItems.get(item);
                if (frame != null) {
                    String title = frame.getTitle();
                    // The menu text is the frame title cut at the first "  (" (two spaces and a
                    // parenthesis), so "ABC  (x)" becomes "ABC". Titles are read again on every
                    // call, so this also refreshes changed titles.
                    int open = title.indexOf("  (");
                    if (open >= 0) {
                        title = title.substring(0, open);
                    }
                    item.setText(title);
                }
                // With a null font only the item text is updated.
                if (newFont != null) {
                    item.setFont(newFont);
                }
            }
        }
    }

    public void clearFrames() {
        // Remove the frame listeners
        JInternalFrame[] frameArray = desktop.getAllFrames();
        // Listeners are removed first, so events from the frames and items being torn down no
        // longer reach this manager.
        for (int i = 0; i < frameArray.length; i++) {
            frameArray[i].removeInternalFrameListener(this);
            frameArray[i].removeComponentListener(this);
        }
        // Remove the item listeners
        for (int i = 0; i < windowMenu.getItemCount(); i++) {
            if (windowMenu.getItem(i) != null) {
                windowMenu.getItem(i).removeItemListener(this);
            }
        }
        // Remove the menu items
        for (Iterator iter = frameItems.keySet().iterator(); iter.hasNext();) {
            JCheckBoxMenuItem item = (JCheckBoxMenuItem) iter.next();
            windowMenu.remove(item);
        }
        Enumeration e = hiddenItems.elements();
        while (e.hasMoreElements()) {
            JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.nextElement();
            windowMenu.remove(item);
        }
        // We don't need the hashtable any more
        frameItems.clear();
        hiddenItems.clear();

        // Clearly we need to undo all the desktop internal frames
        desktop.removeAll();
    }

    public void setFramesAlwaysOnTop(boolean alwaysOnTop) {
        // The flag is kept for frames added later. Existing TradeTableFrame and DetachableFrame
        // instances are updated now, and other frame types ignore it.
        framesAlwaysOnTop = alwaysOnTop;
        JInternalFrame[] fArray = desktop.getAllFrames();
        for (int i = 0; i < fArray.length; i++) {
            if (fArray[i] instanceof TradeTableFrame) {
                ((TradeTableFrame) fArray[i]).setAlwaysOnTop(alwaysOnTop);
            } else if (fArray[i] instanceof DetachableFrame) {
                ((DetachableFrame) fArray[i]).setAlwaysOnTop(alwaysOnTop);
            }
        }
    }
    
    /**
     * Used both for menu selection and for the focus hand-off. A vetoed deiconify or selection is
     * ignored, leaving the frame shown in whatever state it reached.
     */
    protected void showFrame(JInternalFrame frame) {
        if (frame != null) {
            frame.show();
            try {
                if (frame.isIcon()) {
                    frame.setIcon(false);
                }
                frame.setSelected(true);
            } catch (PropertyVetoException ev2) {
            }
        }
    }
    
    /**
     * The edge rules apply in componentMoved whether or not snapEnabled is set. snapEnabled only
     * controls snapping to other frames and the pull toward edges that are close by.
     */
    public void setSnapEdges(boolean top, boolean left,
                             boolean bottom, boolean right) {
        snapTop = top;
        snapLeft = left;
        snapBottom = bottom;
        snapRight = right;
    }

    public void setSnapEnabled(boolean snapEnabled) {
        this.snapEnabled = snapEnabled;
    }
}
