/*
 * Shows one quote widget per symbol in a left-aligned flow of fixed-size tiles and keeps track of
 * which symbol is selected. Callers add widgets with addItem and refresh their prices with
 * updateItem, both keyed by symbol. A right click selects a tile and opens a menu whose orders go
 * to the handler for the selected symbol. Tiles can be dragged onto each other to swap places:
 * DragStartListener starts the drag, DragCursorListener sets the cursor and DropReorderListener
 * does the swap, all sharing the static drag image and offset.
 */
package com.briveren.fxtrader.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.border.BevelBorder;

public class DealPanel extends JPanel implements ActionListener, MouseListener {
    /**
     * Used by DragStartListener to start the drag, with the shared DragCursorListener as the
     * cursor listener.
     */
    public DragSource dragSource;
    public DropTarget dropTarget;

    /**
     * Shared with DragStartListener and DropReorderListener: a half-transparent picture of the
     * dragged widget and the grab point inside it, set again at each drag start.
     */
    static BufferedImage dragImage = null;
    static Point dragOffset = new Point();
    private TradingFrameBase handler;
    /**
     * Last column count computed by updateLayout; the panel is revalidated only when a new count
     * differs from it.
     */
    private int columns = 4;
    /**
     * Symbol to QuoteWidget, in insertion order; a repeated symbol replaces the entry, so lookups
     * find the newest widget.
     */
    private LinkedHashMap items = new LinkedHashMap();
    private JPopupMenu contextMenu = new JPopupMenu();
    private JMenuItem buyLimitItem = new JMenuItem("Buy Limit Order");
    private JMenuItem sellLimitItem = new JMenuItem("Sell Limit Order");
    private JMenuItem buyStopItem = new JMenuItem("Buy Stop Order");
    private JMenuItem sellStopItem = new JMenuItem("Sell Stop Order");
    private JMenuItem marketBuyItem = new JMenuItem("Market Buy");
    private JMenuItem marketSellItem = new JMenuItem("Market Sell");
    private JMenuItem floatingItem = new JMenuItem("Floating");
    /**
     * Symbol of the selected widget, or null; the menu actions order against this symbol.
     */
    private String selectedKey = null;

    public DealPanel(TradingFrameBase handler) {
        this.handler = handler;
        setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.gray));
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        // add a DragGestureListener
        DragCursorListener dragCursorListener = new DragCursorListener(this);
        dragSource = new DragSource();
        // The drop target below accepts only ACTION_MOVE, so a copy gesture shows the no-drop
        // cursor.
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE,
                                                      new DragStartListener(this, dragCursorListener));
        // add a DropTarget
        DropReorderListener dropReorderListener = new DropReorderListener(this);
        dropTarget = new DropTarget(this, DnDConstants.ACTION_MOVE, dropReorderListener);

        // context menu
        this.buildMenu();
    }

    /**
     * With no components left, updateLayout returns at once, so the preferred size keeps its last
     * value.
     */
    public void clear() {
        selectedKey = null;
        items.clear();
        removeAll();
        updateLayout((int) getSize().getWidth());
        selectedKey = null;
        repaint();
    }

    public void addItem(String symbol,
                        String quoteS,
                        String quoteD,
                        String quoteTime,
                        String bidPrice,
                        String askPrice,
                        boolean relayout,
                        int highlight,
                        int highlightSec,
                        int fontSize,
                        int priceDigit,
                        int positionState,
                        int orderState,
                        int selectedState,
                        int digitMode,
                        String label) {
        QuoteWidget panel = new QuoteWidget(handler, symbol, quoteS, quoteD, quoteTime, bidPrice, askPrice,
                                            true, false, digitMode);
        panel.setHighlight(positionState);
        panel.setPendingState(orderState);
        panel.setSelectedState(selectedState);
        panel.setValueStates(highlight, highlightSec, fontSize, priceDigit);
        panel.setMessage(label);
        items.put(symbol, panel);
        add(panel);
        // Clicks on the tile reach mouseClicked; passing relayout as false lets a caller add many
        // tiles and lay them out once.
        panel.addMouseListener(this);
        if (relayout)
            updateLayout((int) getSize().getWidth());
    }

    public boolean hasItem(String key) {
        if (items.get(key) != null)
            return true;
        else
            return false;
    }

    /**
     * Returns false if no widget is stored under the key or its symbol differs from the key;
     * otherwise the digit layout is set first, then states, the four highlighted values and the
     * label.
     */
    public boolean updateItem(String key,
                              String bidPrice,
                              int highlight1,
                              String askPrice,
                              int highlight2,
                              String bidPrice1,
                              int highlight3,
                              String askPrice2,
                              int highlight4,
                              int positionState,
                              int orderState,
                              int selectedState,
                              int digitMode,
                              String label) {
        boolean updated = false;
        QuoteWidget widget = (QuoteWidget) items.get(key);
        if (widget != null) {
            if (widget.getSymbol().equals(key)) {
                widget.setDigitLayout(digitMode);
                widget.setHighlight(positionState);
                widget.setPendingState(orderState);
                widget.setSelectedState(selectedState);
                widget.setBidPrice(bidPrice, highlight1);
                widget.setAskPrice(askPrice, highlight2);
                widget.setLeftValue(bidPrice1, highlight3);
                widget.setRightValue(askPrice2, highlight4);
                widget.setMessage(label);
                updated = true;
            }
        }
        return updated;
    }

    /**
     * Columns are the width divided by the first tile's width, so all tiles are taken to be that
     * size. Example: width 500, tile 120 by 40, 10 items gives 4 columns, 2 full rows plus 1 for
     * the remaining 2, height 120. Returns true only when the column count changed.
     */
    public boolean updateLayout(int width) {
        if (getComponentCount() > 0) {
            Component c = getComponent(0);
            if (c != null) {
                Dimension componentSize = c.getSize();
                // If the first tile has width 0, the division gives infinity and the cast gives
                // Integer.MAX_VALUE columns, which leads to 1 row.
                int columns = (int) (width / componentSize.getWidth());
                if (columns <= 0)
                    columns = 1;
                int rows = items.size() / columns;
                if (((getComponentCount()) % columns) > 0)
                    rows++;
                int height = rows * (int) (componentSize.getHeight());

                setPreferredSize(new Dimension(width, height));
                if (columns != this.columns) {
                    this.columns = columns;
                    revalidate();
                    repaint();
                    return true;
                }
            }
        }
        return false;
    }

    public void refresh() {
        int count = (int) getComponentCount();
        for (int i = 0; i < count; i++) {
            QuoteWidget widget = (QuoteWidget) getComponent(i);
            if (widget != null)
                widget.refreshColors();
        }
    }

    /**
     * The static side labels and colours are set first so that each widget's refreshLabels reads
     * the new values.
     */
    public void updateDisplay(int mode,
                              String bsTitle,
                              String buyBgcolor,
                              String buyFgcolor,
                              String sellBgcolor,
                              String sellFgcolor,
                              String flags) {
        QuoteWidget.setSideLabels(bsTitle, buyBgcolor, buyFgcolor, sellBgcolor, sellFgcolor, flags);
        for (int i = 0; i < getComponentCount(); i++) {
            QuoteWidget widget = (QuoteWidget) getComponent(i);
            if (widget != null)
                if (widget instanceof QuoteWidget)
                    widget.refreshLabels();
        }
    }

    public void setPriceScale(int index) {
        // fontStyle is static and shared by all QuoteWidget instances, so each tile then re-reads
        // it.
        QuoteWidget.fontStyle = index;
        for (int i = 0; i < getComponentCount(); i++) {
            QuoteWidget widget = (QuoteWidget) getComponent(i);
            if (widget != null)
                if (widget instanceof QuoteWidget)
                    widget.updateFontStyle();
        }
    }

    /**
     * Each item is also registered with the handler under a string key, and every item routes its
     * clicks to actionPerformed.
     */
    private void buildMenu() {
        // context menu
        contextMenu.add(marketBuyItem);
        contextMenu.add(marketSellItem);
        contextMenu.add(buyLimitItem);
        contextMenu.add(sellLimitItem);
        contextMenu.add(buyStopItem);
        contextMenu.add(sellStopItem);
        contextMenu.add(new JSeparator());
        contextMenu.add(floatingItem);
        handler.addMenuItem(marketBuyItem, "BuyDeal");
        handler.addMenuItem(marketSellItem, "SellDeal");
        handler.addMenuItem(buyLimitItem, "BuyLimitOrder");
        handler.addMenuItem(sellLimitItem, "SellLimitOrder");
        handler.addMenuItem(buyStopItem, "BuyStopOrder");
        handler.addMenuItem(sellStopItem, "SellStopOrder");
        handler.addMenuItem(floatingItem, "FloatingPriceBox");
        buyLimitItem.addActionListener(this);
        sellLimitItem.addActionListener(this);
        buyStopItem.addActionListener(this);
        sellStopItem.addActionListener(this);
        marketBuyItem.addActionListener(this);
        marketSellItem.addActionListener(this);
        floatingItem.addActionListener(this);
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // Limit and stop orders differ only in the boolean passed (true for limit, false for
        // stop), while market orders pass null. "B" or "S" gives the side, and selectedKey comes
        // from the right click that opened the menu.
        if (e.getSource() == buyLimitItem) {
            handler.placeOrder(null, selectedKey, "B", -1.0, -1, true, 0);
        }
        else if (e.getSource() == sellLimitItem) {
            handler.placeOrder(null, selectedKey, "S", -1.0, -1, true, 0);
        }
        else if (e.getSource() == buyStopItem) {
            handler.placeOrder(null, selectedKey, "B", -1.0, -1, false, 0);
        }
        else if (e.getSource() == sellStopItem) {
            handler.placeOrder(null, selectedKey, "S", -1.0, -1, false, 0);
        }
        else if (e.getSource() == marketBuyItem) {
            handler.placeOrder(null, selectedKey, "B", -1.0, -1, null, 0);
        }
        else if (e.getSource() == marketSellItem) {
            handler.placeOrder(null, selectedKey, "S", -1.0, -1, null, 0);
        }
        else if (e.getSource() == floatingItem) {
            handler.openWindow(selectedKey);
        }
    }

    // MouseListener
    @Override
    public void mouseReleased(MouseEvent e) {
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

    /**
     * Only single clicks count. Any button selects the tile, and button 3 also opens the menu,
     * with every order item disabled while the handler is busy. The floating item stays enabled.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 1) {
            QuoteWidget component = (QuoteWidget) e.getSource();
            if (component != null && component instanceof QuoteWidget) {
                select(component);
                if (e.getButton() == MouseEvent.BUTTON3) {
                    // show menu
                    if (selectedKey != null) {
                        if (selectedKey.length() > 0) {
                            boolean state = true;
                            if (handler.isBusy())
                                state = false;
                            buyLimitItem.setEnabled(state);
                            sellLimitItem.setEnabled(state);
                            buyStopItem.setEnabled(state);
                            sellStopItem.setEnabled(state);
                            marketBuyItem.setEnabled(state);
                            marketSellItem.setEnabled(state);
                            contextMenu.show((Component) component, e.getX(), e.getY());
                        }
                    }
                }
            }
            else {
                select((QuoteWidget) null);
            }
        }
    }

    /**
     * Deselects the previous widget by looking it up by key, then marks the new one. The handler
     * is told the new symbol every time, null included.
     */
    public void select(QuoteWidget component) {
        if (selectedKey != null) {
            QuoteWidget oldWidget = (QuoteWidget) items.get(selectedKey);
            if (oldWidget != null)
                oldWidget.setSelected(false);
        }
        if (component != null) {
            selectedKey = component.getSymbol();
            component.setSelected(true);
        }
        else
            selectedKey = null;
        handler.setSymbol(selectedKey);
    }

    /**
     * An unknown or null key finds no widget and so clears the selection.
     */
    public void selectByKey(String key) {
        QuoteWidget widget = null;
        if (key != null) {
            widget = (QuoteWidget) items.get(key);
        }
        select(widget);
    }

    /**
     * Uses component order, which drag reordering changes, not the map's insertion order.
     */
    public void selectFirst() {
        if (getComponentCount() > 0) {
            QuoteWidget widget = (QuoteWidget) getComponent(0);
            if (widget != null)
                select(widget);
        }
    }

    public String getSelectedKey() {
        return selectedKey;
    }


}
