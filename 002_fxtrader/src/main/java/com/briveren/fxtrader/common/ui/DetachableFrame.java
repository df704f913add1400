/*
 * Shows one quote, chosen by key from the latest quote map, in an internal frame that can be torn
 * off into its own undecorated top-level window and docked back again. The constructor builds both
 * containers around a single QuoteCell. detach moves that cell into the window in view mode 2, and
 * the docking branch of setVisible(true) moves it back in view mode 1. onMap stores each new map,
 * and refresh copies the keyed quote's prices, levels and flags into the cell. A left double-click
 * on the title bar detaches the frame; the close button or closing the window docks it again
 * through restore.
 */
package com.briveren.fxtrader.common.ui;

import com.briveren.fxtrader.common.util.MapListener;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.Quote;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class DetachableFrame extends BaseInternalFrame
        implements ActionListener, KeyListener, MouseListener, MapListener {
    private TraderFrame mainWindow;
    /**
     * Kept by reference and read again on every refresh, looked up by frameKey; until onMap first
     * runs it is null and refresh does nothing.
     */
    private LinkedHashMap data = null;  // holds latest updates
    private String frameKey = null;        // key into the quote map
    private boolean showDetails = false;
    private QuoteCell contentPanel = null; // the quote panel

    /**
     * Shared by all instances; setDefaultBackground changes it, and each frame only picks up the
     * new colour when applyBackground is called on it.
     */
    private static Color background = new Color(229, 238, 243);
    private JFrame hiddenWindow = null;    // the detached frame window
    private IconButton closeButton = null; // closes the detached window
    private JComponent titleBar = null;

    /**
     * Must be set through setIconImage before any frame is built, because the constructor scales
     * it to 16x16 without checking for null.
     */
    private static Image iconImage = null;

    public DetachableFrame(JFrame parent, ImageIcon icon, String key,
            boolean details, String scaling) {
        super(key, false, true, false, false);
        mainWindow = (TraderFrame) parent;
        frameKey = key;
        showDetails = details;

        setTitle(NumberUtil.formatTitle(frameKey));
        setNorthPaneFont(new Font("Dialog", Font.PLAIN, 12));

        // The frame size is the cell's base size times the shared chartScale, so a base of 200x100
        // at scale 1.5 gives 300x150; detach reuses the same formula for the detached window.
        Dimension d = new Dimension((int) (QuoteCell.baseWidth * QuoteCell.chartScale),
                (int) (QuoteCell.baseHeight * QuoteCell.chartScale));
        setPreferredSize(d);
        setMinimumSize(d);

        this.pack();
        this.setSize(d);

        setFrameIcon(null);

        // Created once per frame and kept hidden until detach. Because it is undecorated, the
        // close button and the drag listener on the cell take the place of window chrome.
        hiddenWindow = new JFrame(key);
        hiddenWindow.setVisible(false);
        hiddenWindow.setResizable(false);
        hiddenWindow.setLayout(new DialogLayout());
        hiddenWindow.setIconImage(iconImage.getScaledInstance(16, 16, 0));
        hiddenWindow.setUndecorated(true);

        closeButton = new IconButton("",
                                     new ImageIcon(getClass().getResource("/close.gif")),
                                     new ImageIcon(getClass().getResource("/closePressed.gif")));
        closeButton.setContentAreaFilled(false);
        closeButton.setBorderPainted(false);
        // Places the button in the top-right 18x18 pixels, working from the same scaled base width
        // that sizes the detached window.
        closeButton.setBounds((int) (QuoteCell.baseWidth * QuoteCell.chartScale) - 18, 0, 18, 18);
        closeButton.setMargin(new Insets(0, 0, 0, 0));
        closeButton.setFont(new Font("Arial", Font.PLAIN, 8));
        hiddenWindow.add(closeButton);

        // The title bar is taken from the Basic look-and-feel UI so that mouseClicked can catch
        // double-clicks on it; the cast assumes that UI is installed.
        titleBar = ((BasicInternalFrameUI) getUI()).getNorthPane();
        titleBar.setPreferredSize(new Dimension(getWidth(), 20));
        this.setBorder(new BevelBorder(BevelBorder.RAISED, Color.lightGray, Color.gray));

        setDefaultCloseOperation(HIDE_ON_CLOSE);
        hiddenWindow.setDefaultCloseOperation(HIDE_ON_CLOSE);
        // Closing the detached window from the platform docks the cell back, just as the close
        // button does.
        hiddenWindow.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                restore();
            }
        });

        contentPanel = new QuoteCell(mainWindow, frameKey, " ", " ", " ", " ", scaling,
                             false, true);
        contentPanel.setLocation(0, 0);
        contentPanel.applyBorder(new CompoundBorder(
                                     BorderFactory.createLineBorder(Color.gray, 1),
                                     new EmptyBorder(1, 1, 1, 1)));
        add(contentPanel);

        // The listener is bound to the detached window and is registered on the cell, so it
        // follows the cell after it moves into that window.
        WindowDragListener dragListener = new WindowDragListener(hiddenWindow);
        contentPanel.addQuoteListener(dragListener);
        titleBar.addMouseListener(this);
        closeButton.addActionListener(this);
        contentPanel.setViewMode(1);

        pack();
    }

    public static void setIconImage(Image image) {
        iconImage = image;
    }

    // KEYBOARD CONTROL
    public void keyPressed(KeyEvent e) {
    }
    
    public void keyTyped(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }
    
    // MOUSE CONTROL
    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
        // Only a left-button double-click on the title bar counts, and only while the internal
        // frame is showing.
        if (e.getSource() == titleBar && (e.getButton() == MouseEvent.BUTTON1)
                && e.getClickCount() == 2) {
            if (isVisible() == true) {
                // Passing true places the detached window at the internal frame's current screen
                // position.
                detach(true);
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == closeButton) {
            restore();
        }
    }

    /**
     * The window must be hidden first, because setVisible(true) checks hiddenWindow.isVisible()
     * and would otherwise call detach(false) instead of docking the cell.
     */
    public void restore() {
        hiddenWindow.setVisible(false);
        setVisible(true);
    }

    /**
     * Hides both containers. A plain setVisible(false) hides only the internal frame and leaves a
     * detached window showing.
     */
    public void hideFrames() {
        hiddenWindow.setVisible(false);
        setVisible(false);
    }

    public void onMap(LinkedHashMap map) {
        if (data != null) {
            data = null;
        }
        data = map;
        refresh();
    }

    public void refresh() {
        if (data == null) {
            return;
        }

        Quote quote = (Quote) data.get(frameKey);

        if (quote != null) {
            NumberUtil.formatTime(quote.time, 0);
            // hovered becomes the cell's highlight. It is 1 normally; when details are shown and
            // askDigits is at or below 0, it is 0 if tickCount is 0 and -1 otherwise, so askDigits
            // 0 with tickCount 5 gives -1.
            int hovered = 1;
            if (showDetails && quote.askDigits <= 0) {
                if (quote.tickCount == 0) {
                    hovered = 0;
                } else {
                    hovered = -1;
                }
            }
            if (hovered > 0) {
                hovered = 1;
            }
            // lotSize and boldState reach the cell only when details are shown; otherwise both are
            // sent as 0.
            int modified = 0;
            if (showDetails) {
                modified = quote.lotSize;
            }
            int boldState = 0;
            if (showDetails) {
                boldState = quote.boldState;
            }
            if (contentPanel != null) {
                String top = null;
                String bottom = null;
                contentPanel.setPriceDigits(quote.bidSide);
                contentPanel.setBid(quote.bid, quote.bidTrend);
                contentPanel.setAsk(quote.ask, quote.askTrend);
                top = quote.low;
                bottom = quote.high;
                contentPanel.setTopValue(top, quote.askLevel);
                contentPanel.setBottomValue(bottom, quote.bidLevel);
                contentPanel.setHighlight(hovered);
                contentPanel.setModified(modified);
                contentPanel.setBoldState(boldState);
            }
        }
    }

    public void refreshTitle() {
        contentPanel.refreshLabels();
        setTitle(NumberUtil.formatTitle(frameKey));
    }

    public static void setDefaultBackground(Color color) {
        background = color;
    }

    public void applyBackground() {
        setBackground(background);
        contentPanel.refreshColors();
    }
    
    @Override
    public void setVisible(boolean b) {
        if (b == true) {
            if (hiddenWindow.isVisible() == false) {
                // Docking path: the cell goes back into this frame in view mode 1 before the frame
                // is shown. The frame is deiconified and selected, and a vetoed change is ignored,
                // so the frame is shown regardless.
                contentPanel.setViewMode(1);
                add(contentPanel);
                hiddenWindow.setVisible(false);
                toFront();
                try {
                    if (isIcon()) {
                        setIcon(false);
                    }
                    setSelected(true);
                } catch (PropertyVetoException ev2) {
                }
                super.setVisible(true);
            } else {
                // already floating on another screen, bring to front
                detach(false); // will bring to front, don't move
            }
        } else {
            super.setVisible(false);
        }
    }

    public void detach(boolean move) {
        // This calls the overridden setVisible(false), which only hides the internal frame.
        if (isVisible()) {
            setVisible(false);
        }
        contentPanel.setViewMode(2);
        // Adding the cell to the window takes it out of the internal frame, because a Swing
        // component has only one parent.
        hiddenWindow.add(contentPanel);
        if (move) {
            Point loc = getLocation();
            // getLocation is relative to the parent desktop, so it is converted to screen
            // coordinates. With move false the window keeps its last position, which is how
            // setVisible brings an already detached window forward.
            SwingUtilities.convertPointToScreen(loc, (JComponent) getParent());
            hiddenWindow.setLocation(loc);
        }
        // The cell and the window use the same scaled size as the constructor, so a chartScale
        // change takes effect on each detach.
        contentPanel.setSize((int) (QuoteCell.baseWidth * QuoteCell.chartScale),
                             (int) (QuoteCell.baseHeight * QuoteCell.chartScale));
        hiddenWindow.setSize(
            new Dimension(
                    (int) (QuoteCell.baseWidth * QuoteCell.chartScale),
                    (int) (QuoteCell.baseHeight * QuoteCell.chartScale)));
        hiddenWindow.setVisible(true);
        hiddenWindow.toFront();
    }
    
    /**
     * Affects only the detached window; the docked internal frame keeps its desktop layer.
     */
    public void setAlwaysOnTop(boolean set) {
        hiddenWindow.setAlwaysOnTop(set);
    }
}
