/*
 * Shows one instrument's live quote in a QuoteWidget that lives either inside this internal frame
 * or in a separate undecorated window. Quote maps arrive through onQuotesUpdated, which stores the
 * map and pushes the instrument's PriceRecord values into the widget. Double-clicking the title
 * bar detaches the widget into the window (view mode 2). The window's close button or a close
 * request reattaches it (view mode 1). The overridden setVisible picks the host that shows the
 * widget according to whether the window is currently visible.
 */
package com.briveren.fxtrader.ui;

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
import java.beans.PropertyVetoException;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import com.briveren.fxtrader.model.Formatter;
import com.briveren.fxtrader.model.PriceRecord;
import com.briveren.fxtrader.model.QuoteListener;

public class DetachableFrame extends ThemedInternalFrame implements QuoteListener, ActionListener, KeyListener, MouseListener {

    private TradingFrameBase mainFrame;
    /**
     * Latest quote map keyed by instrument name; it is null until the first update, and until then
     * refreshContent does nothing.
     */
    private LinkedHashMap entries = null;
    /**
     * Instrument name, used both as the lookup key into entries and, once formatted, as the title.
     */
    private String key = null;
    /**
     * When false, refreshContent forces highlight mode 1 and sets both marker states to 0.
     */
    private boolean detailed = false;
    private QuoteWidget quoteWidget = null;
    private static Color bgColor = new Color(229, 238, 243);
    /**
     * Undecorated top-level window that hosts the widget while it is detached; it stays hidden
     * until detach shows it.
     */
    private JFrame windowFrame = null;
    private IconButton closeButton = null;
    private JComponent titleBar = null;
    /**
     * Shared by every instance. setFrameIcon2 must be called before the first constructor runs,
     * because the constructor scales this image for the window icon.
     */
    private static Image frameIcon = null;

    public DetachableFrame(JFrame mainFrame, ImageIcon priceIcon, String underlying, boolean detailed, String note) {
        super(underlying, false, true, false, false);
        this.mainFrame = (TradingFrameBase) mainFrame;
        key = underlying;
        this.detailed = detailed;
        setTitle(Formatter.format(key));
        setTitleFont(new Font("Dialog", Font.PLAIN, 12));

        // Frame size is the widget's base size times its compact scale; detach gives the detached
        // window the same size.
        Dimension d = new Dimension((int) (QuoteWidget.baseWidth * QuoteWidget.compactScale), (int) (QuoteWidget.baseHeight * QuoteWidget.compactScale));
        setPreferredSize(d);
        setMinimumSize(d);
        pack();
        setSize((Dimension) d);
        setFrameIcon(null);

        windowFrame = new JFrame(underlying);
        windowFrame.setVisible(false);
        windowFrame.setResizable(false);
        windowFrame.setLayout(new PanelLayout());
        windowFrame.setIconImage(frameIcon.getScaledInstance(16, 16, 0));
        windowFrame.setUndecorated(true);

        closeButton = new IconButton("", new ImageIcon(getClass().getResource("/close.gif")), new ImageIcon(getClass().getResource("/closePressed.gif")));
        closeButton.setContentAreaFilled(false);
        closeButton.setBorderPainted(false);
        // Places the 18-pixel close button in the top-right corner of the detached window.
        closeButton.setBounds((int) (QuoteWidget.baseWidth * QuoteWidget.compactScale) - 18, 0, 18, 18);
        closeButton.setMargin(new Insets(0, 0, 0, 0));
        closeButton.setFont(new Font("Arial", Font.PLAIN, 8));
        windowFrame.add(closeButton);

        // The north pane is the internal frame's title bar, and its mouse listener handles the
        // detaching double-click. This cast requires a BasicInternalFrameUI.
        titleBar = ((BasicInternalFrameUI) this.getUI()).getNorthPane();
        titleBar.setPreferredSize(new Dimension(getWidth(), 20));
        setBorder(new BevelBorder(BevelBorder.RAISED, Color.lightGray, Color.gray));
        // Both hosts only hide on close, so the same frame and window are reused on every detach
        // and reattach.
        setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
        windowFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        windowFrame.addWindowListener(new DetachableFrameCloseListener(this));

        quoteWidget = new QuoteWidget(this.mainFrame, key, " ", " ", " ", " ", note, false, true);
        quoteWidget.setLocation(0, 0);
        quoteWidget.setFrameBorder(new CompoundBorder(BorderFactory.createLineBorder(Color.gray, 1), new EmptyBorder(1, 1, 1, 1)));
        add(quoteWidget);

        WindowDragger wd = new WindowDragger(windowFrame);
        quoteWidget.addQuoteListener(wd);
        titleBar.addMouseListener(this);
        closeButton.addActionListener(this);

        // Starts attached: view mode 1 is the in-frame layout and mode 2 the detached one.
        quoteWidget.setViewMode(1);
        pack();
    }

    public static void setFrameIcon2(Image img) {
        frameIcon = img;
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == titleBar) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                // Only a left double-click on the title bar of a visible frame detaches, and it
                // keeps the frame's screen position.
                if (e.getClickCount() == 2) {
                    if (isVisible()) {
                        detach(true);
                    }
                }
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == closeButton) {
            reattach();
        }
    }

    public void reattach() {
        // The window is hidden first so that the setVisible override takes its attach branch;
        // while the window is still visible, setVisible(true) would detach again instead.
        windowFrame.setVisible(false);
        setVisible(true);
    }

    public void hideAll() {
        // Hides both hosts, unlike setVisible(false), which hides only the internal frame.
        windowFrame.setVisible(false);
        setVisible(false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onQuotesUpdated(LinkedHashMap entries) {
        this.entries = null;
        this.entries = entries;
        refreshContent();
    }

    @SuppressWarnings("unchecked")
    public void refreshContent() {
        if (entries == null) {
            return;
        }

        // An instrument that is missing from the map leaves the widget unchanged.
        PriceRecord securityDefinition = (PriceRecord) entries.get(key);
        if (securityDefinition != null) {
            Formatter.prepare(securityDefinition.name, 0);

            // Highlight mode is 1 when the frame is not detailed or askTrend is positive.
            // Otherwise it is 0 when bidStep is 0 and -1 when it is not; for example, detailed
            // with askTrend 0 and bidStep 2 gives -1.
            int leftRightRenderMode = 1;
            if (!this.detailed) {
            } else if (securityDefinition.askTrend > 0) {
            } else if (securityDefinition.bidStep == 0) {
                leftRightRenderMode = 0;
            } else {
                leftRightRenderMode = -1;
            }
            if (leftRightRenderMode > 0) {
                leftRightRenderMode = 1;
            }

            // Marker states come from bidLevel and askStep only in detailed mode; otherwise both
            // are 0.
            int bidMarkerMode = 0;
            if (this.detailed) {
                bidMarkerMode = securityDefinition.bidLevel;
            }
            int askMarkerMode = 0;
            if (this.detailed) {
                askMarkerMode = securityDefinition.askStep;
            }

            if (quoteWidget != null) {
                quoteWidget.setDigitLayout(securityDefinition.digitLayout);
                quoteWidget.setBidPrice(securityDefinition.formatBid(-1), securityDefinition.bidChange);
                quoteWidget.setAskPrice(securityDefinition.formatAsk(-1), securityDefinition.askChange);

                // The ask series text fills the left value and the bid series text the right, each
                // shown with its own change value.
                String depthLeft = securityDefinition.getAskSeriesText(-1);
                String depthRight = securityDefinition.getBidSeriesText(-1);
                quoteWidget.setLeftValue(depthLeft, securityDefinition.askSeriesChange);
                quoteWidget.setRightValue(depthRight, securityDefinition.bidSeriesChange);

                quoteWidget.setHighlight(leftRightRenderMode);
                quoteWidget.setPendingState(bidMarkerMode);
                quoteWidget.setSelectedState(askMarkerMode);

                quoteWidget.setMessage(securityDefinition.summarize());
            }
        }
        securityDefinition = null;
    }

    public void refresh() {
        // Reapplies formatting to the widget's labels and to the frame title.
        quoteWidget.refreshLabels();
        setTitle(Formatter.format(key));
    }

    @Override
    public void updateTheme() {
        // paleBlueColor is inherited; the widget recolours itself through its own call.
        setBackground(paleBlueColor);
        quoteWidget.refreshColors();
    }

    @Override
    public void setVisible(boolean v) {
        if (v) {
            // Showing while the window is hidden moves the widget back into this frame. Showing
            // while detached goes through detach(false), which refreshes the detached window and
            // leaves this frame hidden.
            if (!windowFrame.isVisible()) {
                quoteWidget.setViewMode(1);
                // Adding the widget here takes it out of the window, since a Swing component has a
                // single parent.
                add(quoteWidget);
                windowFrame.setVisible(false);
                toFront();
                // Deiconifies and selects the frame before showing it; a vetoed change is ignored
                // and the frame is shown anyway.
                try {
                    if (this.isIcon()) {
                        setIcon(false);
                    }
                    this.setSelected(true);
                } catch (PropertyVetoException e) {
                }
                super.setVisible(true);
            } else {
                detach(false);
            }
        } else {
            // Hiding leaves the detached window as it is; hideAll hides both hosts.
            super.setVisible(false);
        }
    }

    public void detach(boolean keepLocation) {
        if (isVisible()) {
            // With HIDE_ON_CLOSE set, the default close action hides the internal frame.
            doDefaultCloseAction();
        }
        quoteWidget.setViewMode(2);
        // Adding the widget to the window removes it from this frame.
        windowFrame.add(quoteWidget);
        if (keepLocation) {
            // The frame's location is relative to its parent, so it is converted to screen
            // coordinates for the window; the parent must be a JComponent.
            Point loc = getLocation();
            SwingUtilities.convertPointToScreen(loc, (JComponent) getParent());
            windowFrame.setLocation(loc);
        }
        // Without keepLocation the window keeps its last position; the widget and the window both
        // get the compact size.
        quoteWidget.setSize((int) (QuoteWidget.baseWidth * QuoteWidget.compactScale), (int) (QuoteWidget.baseHeight * QuoteWidget.compactScale));
        windowFrame.setSize((int) (QuoteWidget.baseWidth * QuoteWidget.compactScale), (int) (QuoteWidget.baseHeight * QuoteWidget.compactScale));
        windowFrame.setVisible(true);
        windowFrame.toFront();
    }

    public void setKeepOnTop(boolean v) {
        // Affects only the detached window; the internal frame is untouched.
        windowFrame.setAlwaysOnTop(v);
    }
}
