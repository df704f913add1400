/*
 * Shows a non-modal window listing contracts with their bid and ask prices, fed through
 * updateQuotes and letting the user start orders from the list. updateQuotes stores the latest
 * quote map and calls refreshRows. refreshRows matches the ordered pinned-contract set against the
 * records that are open, resizes the table model and writes one row per pinned contract.
 * autoFitRows and setRowFontSize size the fonts to the window; mousePressed records the clicked
 * contract and side, which the context menu and actionPerformed then pass to the owner frame's
 * order dialog. The remaining methods turn window bounds, size mode, pinned contracts and column
 * widths into strings for saved settings and back.
 */
package com.briveren.fxtrader.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import com.briveren.fxtrader.model.Formatter;
import com.briveren.fxtrader.model.PriceRecord;
import com.briveren.fxtrader.model.QuoteListener;
import com.briveren.fxtrader.model.Theme;

/**
 *  Secondary popup window to show price list for different contracts
 */
public class PopupPriceListDialog extends JDialog implements QuoteListener, ActionListener, MouseListener {
  /**
   * Latest quote map from updateQuotes, keyed by contract name with PriceRecord values; the map is
   * kept by reference, not copied. Null until the first update, and every reader checks for that.
   */
  private LinkedHashMap quotes = null;
  /**
   * Ordered set of contract names; its iteration order is the row order of the table. Null until
   * the first refreshRows or a non-empty setPinnedContracts.
   */
  private LinkedHashSet pinnedContracts = null;
  private Hashtable sortCache = new Hashtable();
  private Hashtable colorCache = new Hashtable();
  private Hashtable fontCache = new Hashtable();
  private Vector historyVector = new Vector();
  JTable table;
  private DefaultTableModel tableModel = new DefaultTableModel();
  private String settingsPrefix = "PopupPriceList";
  TradingFrameBase owner;
  private JScrollPane scrollPane;
  /**
   * One int pair per table row, holding the record's bidChange and askChange; refreshRows rebuilds
   * it whenever the row count changes.
   */
  Vector cellSizes = new Vector();
  protected Color backgroundColor = new Color(241, 241, 253);
  protected Color altBackgroundColor = new Color(220, 220, 232);
  protected Color tableBackground = Color.white;
  protected Color selectionBackground = new Color(16, 150, 200);
  protected Color selectionForeground = new Color(0, 0, 0);
  protected Color bidHighlight = new Color(255, 240, 110);
  protected Color askHighlight = new Color(255, 240, 110);
  protected Color headerForeground = Color.white;
  protected Color borderColor = new Color(140, 140, 140);
  protected Color upColor = Color.green.darker();
  protected Color textColor = Color.black;
  protected Color downColor = Color.red.darker();
  protected Color headerBackground = new Color(220, 220, 220);
  protected Color gridColor = new Color(127, 127, 127);
  protected Color bidColor = new Color(0, 160, 0);
  protected Color askColor = new Color(255, 0, 0);
  protected Color highlightColor = Color.blue;
  protected Color neutralColor = Color.blue;
  protected Color highlightBidColor = Theme.HEADER_START_COLOR;
  protected Color highlightAskColor = Theme.HEADER_END_COLOR;
  protected Color headerTextColor = Theme.HEADER_TEXT_COLOR;
  protected Color headerLineColor = Theme.HEADER_LINE_COLOR;
  private boolean initialized = false;
  private boolean rowsDirty = false;
  private int baseFontSize = 20;
  private int headerFontStyle = Font.PLAIN;
  private String fontName = "Dialog";
  /**
   * Starts at 13, because (int)(20 * 0.6667) = (int)13.334.
   */
  private int fontSize = (int)((double)baseFontSize * 0.6667D);
  Border etchedBorder;
  Border emptyBorder;
  private int priceCount = 0;
  private int totalRows = 0;

  // Column indexes
  int contractColumn = 0;
  int bidColumn = 1;
  int askColumn = 2;
  /**
   * Columns where a click can pick a trade side; they match the bid and ask columns.
   */
  private int bidButtonColumn = 1;
  private int askButtonColumn = 2;
  private int productNameColumn = 3;

  // Cell renderers
  ImageIcon upIcon = null;
  ImageIcon downIcon = null;
  ImageIcon upIcon2 = null;
  ImageIcon downIcon2 = null;
  LabelCellRenderer bidRenderer = new LabelCellRenderer(Color.white, bidColor, "", 3);
  LabelCellRenderer askRenderer = new LabelCellRenderer(Color.white, askColor, "", 3);
  LabelCellRenderer neutralRenderer = new LabelCellRenderer(Color.white, neutralColor, "", 3);

  private JPopupMenu contextMenu = new JPopupMenu();
  private JPopupMenu.Separator separatorTop = new JPopupMenu.Separator();
  private JPopupMenu.Separator separatorMiddle = new JPopupMenu.Separator();
  private JPopupMenu.Separator separatorBottom = new JPopupMenu.Separator();

  private JMenuItem buyLimitItem = new JMenuItem("Buy Limit Order");
  private JMenuItem sellLimitItem = new JMenuItem("Sell Limit Order");

  private JMenuItem buyStopItem = new JMenuItem("Buy Stop Order");
  private JMenuItem sellStopItem = new JMenuItem("Sell Stop Order");

  private JMenuItem marketBuyItem = new JMenuItem("Market Buy");
  private JMenuItem marketSellItem = new JMenuItem("Market Sell");

  private JCheckBoxMenuItem alwaysOnTopItem = new JCheckBoxMenuItem("AlwaysOnTop");
  private JMenu fontMenu = new JMenu("Font");
  private JCheckBoxMenuItem autoSizeItem = new JCheckBoxMenuItem("AutoSize", true);
  private JCheckBoxMenuItem customSizeItem = new JCheckBoxMenuItem("Custom", false);
  private JMenuItem listSettingItem = new JMenuItem("List Setting");
  private String selectedContract = null;

  private LabelCellRenderer2 headerRenderer = null;

  /**
   * Constructor
   */
  public PopupPriceListDialog(JFrame ownerFrame, String title, JFrame parent) {
    super(parent, false);
    owner = (TradingFrameBase)ownerFrame;
    setTitle(title);
    setSize(400,300);
    setDefaultCloseOperation(HIDE_ON_CLOSE);
    addWindowListener(new PopupCloseListener(this));
    setLocation(ownerFrame.getLocation().x + 100, ownerFrame.getLocation().y + 100);
    etchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, new Color(12, 0, 255), new Color(8, 250, 255));
    emptyBorder = BorderFactory.createEmptyBorder(0, 2, 0, 2);
    fontMenu.add(autoSizeItem);
    fontMenu.add(customSizeItem);
    ButtonGroup group = new ButtonGroup();
    group.add(autoSizeItem);
    group.add(customSizeItem);
    upIcon = new ImageIcon(this.getClass().getResource("/upIcon.gif"));
    downIcon = new ImageIcon(this.getClass().getResource("/downIcon.gif"));
    upIcon2 = new ImageIcon(this.getClass().getResource("/upIcon2.gif"));
    downIcon2 = new ImageIcon(this.getClass().getResource("/downIcon2.gif"));

    // The model has four columns, but new rows are added with three values; ProductName is kept in
    // the model and hidden from view.
    tableModel.setDataVector(new String[][]{}, new String[] {"Contract", "Bid", "Ask", "ProductName"});
    table = new QuoteTable(this, tableModel);
    // The header renderer is held in a field so that applyColors and setHeaderFontStyle can
    // restyle it later.
    headerRenderer = new LabelCellRenderer2(highlightBidColor, highlightAskColor, headerTextColor, headerLineColor, -1);
    table.getTableHeader().setDefaultRenderer(headerRenderer);
    table.setBackground(tableBackground);
    table.setRowSelectionAllowed(true);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setShowGrid(true);
    table.setEnabled(true);
    table.getTableHeader().setReorderingAllowed(false);
    hideColumn("ProductName");

    scrollPane = new JScrollPane(table);
    scrollPane.getViewport().setBackground(tableBackground);
    // Must run after owner is set, because setupMenu asks the owner for the localised menu texts.
    setupMenu();
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.add(scrollPane, BorderLayout.CENTER);
    getContentPane().add(panel);
    setRowFontSize(fontSize);
    addComponentListener(new DialogBoundsListener(this));
    // The same listener is added to the table and to the scroll pane; mousePressed tells them
    // apart by the event source.
    table.addMouseListener(this);
    scrollPane.addMouseListener(this);
  }

  /**
   * Initialize the context menu
   */
  private void setupMenu() {
    contextMenu.add(marketBuyItem);
    contextMenu.add(marketSellItem);
    contextMenu.add(buyLimitItem);
    contextMenu.add(sellLimitItem);
    contextMenu.add(buyStopItem);
    contextMenu.add(sellStopItem);
    contextMenu.add(separatorBottom);
    contextMenu.add(alwaysOnTopItem);
    contextMenu.add(fontMenu);
    contextMenu.add(listSettingItem);
    owner.setMenuText(marketBuyItem, "BuyDeal");
    owner.setMenuText(marketSellItem, "SellDeal");
    owner.setMenuText(buyLimitItem, "BuyLimitOrder");
    owner.setMenuText(sellLimitItem, "SellLimitOrder");
    owner.setMenuText(buyStopItem, "BuyStopOrder");
    owner.setMenuText(sellStopItem, "SellStopOrder");
    owner.setMenuText(alwaysOnTopItem, "AOT");
    owner.setMenuText(fontMenu, "Font");
    owner.setMenuText(autoSizeItem, "AutoSize");
    owner.setMenuText(customSizeItem, "CustomSize");
    owner.setMenuText(listSettingItem, "ListSetting");
    buyLimitItem.addActionListener(this);
    sellLimitItem.addActionListener(this);
    buyStopItem.addActionListener(this);
    sellStopItem.addActionListener(this);
    marketBuyItem.addActionListener(this);
    marketSellItem.addActionListener(this);
    alwaysOnTopItem.addActionListener(this);
    autoSizeItem.addActionListener(this);
    customSizeItem.addActionListener(this);
    listSettingItem.addActionListener(this);
  }

  /**
   * Reads fixed slots of the theme array, so it needs at least 25 entries (index 24), or it throws
   * ArrayIndexOutOfBoundsException. Slots 8, 9 and 15 to 17 are not read, and upColor and
   * downColor are set to null. The new colours are then pushed into the three cell renderers, the
   * table, the viewport and the header renderer.
   */
  public void applyColors(Color[] colors) {
    backgroundColor = colors[0];
    altBackgroundColor = colors[1];
    bidHighlight = colors[2];
    askHighlight = colors[3];
    selectionBackground = colors[4];
    selectionForeground = colors[5];
    textColor = colors[6];
    headerBackground = colors[7];
    upColor = null;
    downColor = null;
    gridColor = colors[10];
    headerForeground = colors[11];
    borderColor = colors[12];
    bidColor = colors[13];
    askColor = colors[14];
    highlightColor = colors[18];
    neutralColor = colors[19];
    tableBackground = colors[20];
    highlightBidColor = colors[21];
    highlightAskColor = colors[22];
    headerTextColor = colors[23];
    headerLineColor = colors[24];
    bidRenderer.setColors(backgroundColor, bidColor);
    askRenderer.setColors(backgroundColor, askColor);
    neutralRenderer.setColors(backgroundColor, neutralColor);
    table.setGridColor(gridColor);
    table.setBackground(backgroundColor);
    table.setSelectionBackground(selectionBackground);
    table.setSelectionForeground(selectionForeground);
    scrollPane.getViewport().setBackground(tableBackground);
    headerRenderer.setForeground(headerTextColor);
    headerRenderer.setLineColor(headerLineColor);
    headerRenderer.setHeaderColors(highlightBidColor, highlightAskColor);
  }

  /**
   * Relabels only the contract, bid and ask columns. It also resets the header font to Dialog at
   * the current row font size and the stored header style.
   */
  public void setHeaderLabels(int index, String text0, String text1, String text2, String text3, String text4, String text5) {
    table.getColumnModel().getColumn(contractColumn).setHeaderValue(text0);
    table.getColumnModel().getColumn(bidColumn).setHeaderValue(text1);
    table.getColumnModel().getColumn(askColumn).setHeaderValue(text2);
    fontName = "Dialog";
    table.getTableHeader().setFont(new Font(fontName, headerFontStyle, fontSize));
  }

  /**
   * Zero min, max and preferred widths hide a column without removing it from the model. A max
   * width of 0 is the mark that getColumnWidths, setColumnWidths and countVisibleColumns use to
   * skip a column.
   */
  protected void hideColumn(String name) {
    table.getColumn(name).setMinWidth(0);
    table.getColumn(name).setMaxWidth(0);
    table.getColumn(name).setPreferredWidth(0);
  }

  /**
   * The two size items share a ButtonGroup, so selecting one clears the other. In auto mode the
   * given value is ignored.
   */
  public void applySizeMode(boolean autoSize, int value) {
    if (autoSize) {
      autoSizeItem.setSelected(true);
    } else {
      customSizeItem.setSelected(true);
    }

    if (autoSize) {
      autoFitRows();
    } else {
      setRowFontSize(value);
    }
  }

  /**
   * The refresh needs an owner connection. autoFitRows comes after show() because it does nothing
   * while the dialog is hidden.
   */
  public void showDialog() {
    show();
    toFront();
    if (owner.connected) {
      refreshRows();
    }
    autoFitRows();
  }

  /**
   * Change row font size to fit current window size
   */
  final void autoFitRows() {
    if (!isVisible()) {
      return;
    }

    if (autoSizeItem.isSelected()) {
      int h = (int)Math.round((double)baseFontSize * 0.6667D);
      double totalHeight = scrollPane.getViewport().getSize().getHeight() - 5.0D + (double)table.getTableHeader().getBounds().height;

      // Takes the same lock as refreshRows, so the row count cannot change while it is read.
      // refreshRows calls this method while it already holds the lock, which Java monitors allow.
      synchronized (tableModel) {
        if (tableModel.getRowCount() > 0) {
          if (totalHeight > 0) {
            int rowHeight = (int)((totalHeight - 10.0D) / (tableModel.getRowCount() + 1));
            if (rowHeight < 1) {
              rowHeight = 1;
            }

            h = (int)Math.round((double)rowHeight * 0.6667D);
          }
        }
      }

      // setRowFontSize clamps the result, so a very small window still gets size 8.
      setRowFontSize(h);
    }
  }
  /**
   * Set row font size (limited to 8..36) and matching row height
   */
  public void setRowFontSize(int size) {
    if (size < 8) {
      size = 8;
    }

    if (size > 36) {
      size = 36;
    }

    fontSize = size;
    Font font = table.getFont().deriveFont((float)fontSize);
    table.setFont(font);
    int rowHeight = getFontMetrics(font).getHeight();
    table.setRowHeight(rowHeight);
    bidRenderer.setFont(font);
    askRenderer.setFont(font);
    neutralRenderer.setFont(font);
  }

  /**
   * deriveFont(int) changes only the style and keeps each font's size. The header renderer gets
   * the header-based font, while the table and the bid and ask renderers get the table-based one.
   */
  public void setHeaderFontStyle(int fontStyle) {
    headerFontStyle = fontStyle;
    Font font = table.getTableHeader().getFont().deriveFont(headerFontStyle);
    Font font1 = null;
    font1 = table.getFont().deriveFont(headerFontStyle);
    ((LabelCellRenderer2)table.getTableHeader().getDefaultRenderer()).setFont(font);
    table.setFont(font1);
    bidRenderer.setFont(font1);
    askRenderer.setFont(font1);
    table.getTableHeader().resizeAndRepaint();
  }

  public void mouseClicked(MouseEvent event) {}

  public void mouseEntered(MouseEvent event) {}

  public void mouseExited(MouseEvent event) {}

  /**
   * Acts on the table only for a double left-click or any right-click, and only while the owner is
   * connected. On the scroll pane's empty area, a single right-click opens a menu with only the
   * window options.
   */
  public void mousePressed(MouseEvent event) {

    if (event.getSource() == table) {

      if (((event.getButton() == MouseEvent.BUTTON1) && (event.getClickCount() == 2)
           || (event.getButton() == MouseEvent.BUTTON3)) && owner.connected) {
        String contract = null;
        int rowIndex = table.rowAtPoint(event.getPoint());
        int columnIndex = table.columnAtPoint(event.getPoint());

        // A click below the last row gives -1 or an out-of-range row, which leaves contract null.
        // selectedContract is then cleared, so the menu's order items open with no contract.
        if ((rowIndex >= 0) && (rowIndex < tableModel.getRowCount())) {
          table.setRowSelectionInterval(rowIndex, rowIndex);
          contract = (String)tableModel.getValueAt(rowIndex, 0);
        }

        // Saved for actionPerformed, which runs later when a menu item is chosen and no longer has
        // the click position.
        selectedContract = contract;

        if ((columnIndex >= 0) && (columnIndex < tableModel.getColumnCount())) {
          table.setColumnSelectionInterval(columnIndex, columnIndex);
        }


        String side = null;

        // The side depends on the record's name flag and the clicked column. Example: name "1"
        // with a click on column 1 gives "B", and the same record clicked on column 2 gives "S".
        // Name "0" with a click on column 2 gives "B". A click on the contract column leaves side
        // null.
        if ((contract != null)
            && ((columnIndex == bidButtonColumn) || (columnIndex == askButtonColumn))) {
          PriceRecord record = (PriceRecord)quotes.get(contract);

          if (record != null) {
            if ((record.name.equals("1") && (columnIndex == bidColumn))
                || (record.name.equals("0") && (columnIndex == askColumn))) {
              side = "B";
            } else {
              side = "S";
            }
          }
        }

        // Mouse right button
        if (event.getButton() == MouseEvent.BUTTON3) {
          // Order items are enabled only when the owner reports at least one item. A known side
          // hides the items for the opposite side; with no side, both sets stay visible.
          boolean enabled = owner.getItemCount() > 0;
          boolean bid = true;
          boolean ask = true;

          if (side != null) {
            if (side.equals("B")) {
              ask = false;
            } else {
              bid = false;
            }
          }

          // Update capabilities
          buyLimitItem.setEnabled(enabled);
          sellLimitItem.setEnabled(enabled);
          buyStopItem.setEnabled(enabled);
          sellStopItem.setEnabled(enabled);
          marketBuyItem.setEnabled(enabled);
          marketSellItem.setEnabled(enabled);
          marketBuyItem.setVisible(bid);
          marketSellItem.setVisible(ask);
          separatorTop.setVisible(true);
          buyLimitItem.setVisible(bid);
          sellLimitItem.setVisible(ask);
          separatorMiddle.setVisible(true);
          buyStopItem.setVisible(bid);
          sellStopItem.setVisible(ask);
          // At least one of bid and ask is always true here, so one stop item is visible and this
          // separator is always shown.
          separatorBottom.setVisible((buyStopItem.isVisible() || sellStopItem.isVisible()));
          contextMenu.show(table, event.getX(), event.getY());
        } else {
          if ((event.getButton() == MouseEvent.BUTTON1) && (contract != null)) {
            // A double left-click skips the menu and opens the order dialog directly with the side
            // found above, which may be null.
            owner.openOrderDialog(null, contract, side, -1.0D, -1, null, 0);
          }
        }
      }
    } else if (event.getSource() == scrollPane) {

      if ((event.getClickCount() == 1) && (event.getButton() == MouseEvent.BUTTON3)) {
        // Everything trade-related is hidden, leaving always-on-top, font and list setting. The
        // table branch makes the items visible again on its next right-click.
        separatorTop.setVisible(false);
        separatorMiddle.setVisible(false);
        separatorBottom.setVisible(false);
        buyLimitItem.setVisible(false);
        sellLimitItem.setVisible(false);
        buyStopItem.setVisible(false);
        sellStopItem.setVisible(false);
        marketBuyItem.setVisible(false);
        marketSellItem.setVisible(false);
        contextMenu.show(scrollPane, event.getX(), event.getY());
        return;
      }
    }
  }

  public void mouseReleased(MouseEvent event) {}

  public void actionPerformed(ActionEvent event) {
    // Offers open contracts that are not pinned as the include list and pinned contracts that
    // still have quotes as the exclude list. A null result leaves the list unchanged. Otherwise
    // the pinned set is replaced in the order returned, which becomes the new row order, and the
    // table is rebuilt from empty.
    if (event.getSource() == listSettingItem) {
      if (quotes == null || pinnedContracts == null) {
        return;
      }

      Vector includeList = new Vector(quotes.size());
      Vector excludeList = new Vector(quotes.size());

      for (Iterator it = quotes.keySet().iterator(); it.hasNext();) {
        String contract = (String)it.next();

        if (!pinnedContracts.contains(contract)) {
          PriceRecord record = (PriceRecord)quotes.get(contract);

          if (record != null && record.bidTrend == 1) {
            includeList.add(contract);
          }
        }
      }

      for (Iterator it = pinnedContracts.iterator(); it.hasNext();) {
        String contract = (String)it.next();

        if (quotes.containsKey(contract)) {
          excludeList.add(contract);
        }
      }

      Vector result = ContractMerger.selectContracts(this, includeList, excludeList);

      if (result != null) {
        synchronized (pinnedContracts) {
          pinnedContracts.clear();

          for (int index = 0; index < result.size(); index++) {
            pinnedContracts.add(result.elementAt(index));
          }
        }

        clearRows();
        refreshRows();
      }
    } else if (event.getSource() == alwaysOnTopItem) {
      setAlwaysOnTop(alwaysOnTopItem.isSelected());
    } else if ((event.getSource() == autoSizeItem) && autoSizeItem.getState()) {
      autoFitRows();
    } else if ((event.getSource() == customSizeItem) && customSizeItem.getState()) {
      // Asks for a size starting from the current one. The font is reapplied only when the answer
      // differs, and setRowFontSize still clamps it to 8..36.
      int n = IntegerInputDialog.showIntegerDialog(owner, "InputFontSize", customSizeItem.getText(), fontSize, 10, 35);

      if (n != fontSize) {
        setRowFontSize(n);
      }
    } else if (event.getSource() == buyLimitItem) {
      // Every order item uses the contract saved by the last table click. The Boolean argument is
      // TRUE for limit orders, FALSE for stop orders and null for market orders.
      owner.openOrderDialog(null, selectedContract, "B", -1.0D, -1, Boolean.TRUE, 0);
    } else if (event.getSource() == sellLimitItem) {
      owner.openOrderDialog(null,  selectedContract, "S", -1.0D, -1, Boolean.TRUE, 0);
    } else if (event.getSource() == buyStopItem) {
      owner.openOrderDialog(null,  selectedContract, "B", -1.0D, -1, Boolean.FALSE, 0);
    } else if (event.getSource() == sellStopItem) {
      owner.openOrderDialog(null,  selectedContract, "S", -1.0D, -1, Boolean.FALSE, 0);
    } else if (event.getSource() == marketBuyItem) {
      owner.openOrderDialog(null,  selectedContract, "B", -1.0D, -1, null, 0);
    } else if (event.getSource() == marketSellItem) {
      owner.openOrderDialog(null,  selectedContract, "S", -1.0D, -1, null, 0);
    }
  }

  /**
   * This is called when quotes are updated
   */
  @Override
  public void updateQuotes(LinkedHashMap newQuotes) {
    if (quotes != null) {
      quotes = null;
    }

    quotes = newQuotes;
    refreshRows();
  }

  /**
   * Refresh the ui grid with new data
   */
  public void refreshRows() {
    if (quotes == null) {
      return;
    }

    priceCount = quotes.size();

    if (quotes.size() >= 0) {
      synchronized (tableModel) {
        String contract = null;
        PriceRecord record = null;
        boolean emptyList = false;
        LinkedHashSet closedPrices = null;
        LinkedHashSet openedPrices = null;
        totalRows = 0;
        closedPrices = new LinkedHashSet();
        openedPrices = new LinkedHashSet();

        // Check whether pinned contract list is initialized
        if (pinnedContracts == null) {
          emptyList = true;
          pinnedContracts = new LinkedHashSet(quotes.size());
        } else {
          closedPrices.addAll(pinnedContracts);
        }

        for (Iterator it = quotes.values().iterator(); it.hasNext();) {
          record = (PriceRecord)it.next();

          if (record == null || record.bidTrend != 1) {
            continue;
          }

          contract = record.symbol;
          openedPrices.add(contract);

          if (emptyList) {
            pinnedContracts.add(contract);
          } else {
            closedPrices.remove(contract);
          }
        }

        // Holds the pinned count from before pruning, so a change caused by removeAll is detected
        // next and forces a full clear.
        totalRows = pinnedContracts.size();
        pinnedContracts.removeAll(closedPrices);

        if (pinnedContracts.size() == 0) {
          pinnedContracts.addAll(openedPrices);
        }

        if (totalRows != pinnedContracts.size()) {
          clearRows();
        }

        totalRows = pinnedContracts.size();
        int tableRowCount = tableModel.getRowCount();
        int difference = totalRows - tableRowCount;

        // Rows are added at the end or removed from the top until the row count equals the pinned
        // count; the fill loop below then rewrites every row by index.
        if (difference > 0) {
          for (int j = 0; j < difference; j++) {
            tableModel.addRow(new String[3]);
          }
        } else if (difference < 0) {
          difference = Math.abs(difference);

          for (int j = 0; j < difference; j++) {
            if (tableModel.getRowCount() > 0) {
              tableModel.removeRow(0);
            }
          }
        }

        // Any change in row count rebuilds the per-row pairs and refits the font to the new number
        // of rows.
        if (difference != 0) {
          cellSizes.clear();

          for (int j = 0; j < totalRows; j++) {
            cellSizes.add(new int[]{0, 0});
          }

          autoFitRows();
        }

        int r = 0;

        for (Iterator it = pinnedContracts.iterator(); it.hasNext();) {
          contract = (String)it.next();
          record = (PriceRecord)quotes.get(contract);

          // The row index still advances, so later contracts keep their positions and this row
          // keeps whatever it held before.
          if (record == null) {
            r++;
            continue;
          }

          Formatter.parseInt(record.name, 0);

          // The local bidColumn shadows the field: bids are written to column 1 and asks to column
          // 2.
          int offerColumn = bidColumn;
          int bidColumn = askColumn;

          ((int[])cellSizes.elementAt(r))[0] = record.bidChange;
          ((int[])cellSizes.elementAt(r))[1] = record.askChange;
          tableModel.setValueAt(record.symbol, r, 0);
          tableModel.setValueAt(record.formatBid( -1), r, offerColumn);
          tableModel.setValueAt(record.formatAsk( -1), r, bidColumn);
          r++;
        }
      }
    }
  }

  /**
   * Clean the grid table
   */
  public void clearRows() {
    synchronized (tableModel) {
      int count = tableModel.getRowCount();

      for (int n = 0; n < count; n++) {
        tableModel.removeRow(0);
      }

      rowsDirty = false;
    }
  }

  public boolean isAutoSize() {
    return autoSizeItem.isSelected();
  }

  public int getFontSize() {
    return fontSize;
  }

  public void applyFont(Font font) {
    setFont(font);
  }

  /**
   * Splits the saved list on "|" and keeps only the part of each token before character code 44
   * when it appears after the first position. Example: "A|B" gives {A, B}. Duplicates collapse and
   * the first order is kept. A null or empty list leaves the current set unchanged.
   */
  public void setPinnedContracts(String groupList) {

    if (groupList != null && groupList.length() > 0) {
      pinnedContracts = new LinkedHashSet();
      StringTokenizer token = new StringTokenizer(groupList, "|");

      while (token.hasMoreElements()) {
        String name = token.nextToken();

        if (name != null && name.length() > 0) {
          int pos = name.indexOf(44);

          if (pos > 0) {
            name = name.substring(0, pos);
          }

          pinnedContracts.add(name);
        }
      }
    }
  }

  /**
   * Every name is followed by "|", so {A, B} becomes "A|B|". StringTokenizer ignores the trailing
   * delimiter, so setPinnedContracts reads it back as the same list. A null set gives an empty
   * string.
   */
  public String getPinnedContracts() {
    StringBuffer buffer = new StringBuffer();
    String contract = null;

    if (pinnedContracts != null) {
      for (Iterator it = pinnedContracts.iterator(); it.hasNext();) {
        contract = (String)it.next();

        if (contract != null) {
          buffer.append(contract).append("|");
        }
      }
    }

    String list = buffer.toString();
    return list;
  }

  /**
   * Get window state for settings
   */
  public String getWindowState(boolean isVisible) {
    String result = "";
    Rectangle bounds = getBounds();

    if (bounds.x < 0) {
      bounds.x = 0;
    }

    if (bounds.y < 0) {
      bounds.y = 0;
    }

    result = result + String.valueOf(bounds.width);
    result = result + ",";
    result = result + String.valueOf(bounds.height);
    result = result + ",";
    result = result + String.valueOf(bounds.x);
    result = result + ",";
    result = result + String.valueOf(bounds.y);
    result = result + ",";
    result = result + (isVisible ? "1" : "0");
    result = result + ",";
    result = result + (isAutoSize() ? "1" : "0");
    result = result + ",";
    result = result + String.valueOf(getFontSize());
    return result;
  }

  public String getColumnSettingsKey() {
    // Always "popuppricelist_col" for this class.
    return settingsPrefix.toLowerCase() + "_col";
  }

  /**
   * Lists the current widths of visible columns only, each followed by "|", for example
   * "120|140|140|". Any exception empties the result, so a caller never gets a partial list.
   */
  public String getColumnWidths() {
    int currentWidth = -1;
    StringBuffer buffer = new StringBuffer();
    String result = null;

    try {
      TableColumn column = null;
      TableColumnModel columns = table.getColumnModel();

      for (int n = 0; n < table.getColumnCount(); n++) {
        column = columns.getColumn(n);
        currentWidth = -1;

        if ((column != null) && (column.getMaxWidth() > 0)) {
          currentWidth = column.getWidth();
        }

        if (currentWidth >= 0) {
          buffer.append(currentWidth).append("|");
        }
      }
    } catch (Exception exception) {
      buffer.setLength(0);
    }

    result = buffer.toString();
    return result;
  }

  /**
   * Applies saved widths only when the token count equals the visible column count. This guards
   * against a list saved with a different set of columns. Widths are assigned in column order, and
   * a width larger than a column's max is skipped for that column.
   */
  public void setColumnWidths(String widthValues) {

    if ((widthValues == null) || (widthValues.length() <= 0)) {
      return;
    }

    int numCols = countVisibleColumns();
    StringTokenizer items = new StringTokenizer(widthValues, "|");
    int valueLength = 0;
    Vector widths = new Vector();
    int columnWidth = -1;

    while (items.hasMoreElements()) {
      widths.add(items.nextToken());
    }

    valueLength = widths.size();

    if ((valueLength == numCols) && (valueLength > 0)) {
      int widthIndex = 0;
      TableColumn column = null;
      TableColumnModel columns = table.getColumnModel();

      for (int n = 0; n < table.getColumnCount(); n++) {
        column = columns.getColumn(n);

        if ((column != null) && (column.getMaxWidth() > 0)) {
          columnWidth = Formatter.parseInt((String)widths.elementAt(widthIndex), 0);

          if (column.getMaxWidth() >= columnWidth) {
            column.setPreferredWidth(columnWidth);
          }

          widthIndex++;
        }
      }
    }
  }

  /**
   * Counts columns whose max width is above zero, that is columns not hidden by hideColumn. An
   * exception gives 0, which makes setColumnWidths ignore any saved list.
   */
  private int countVisibleColumns() {
    int result = 0;

    try {
      TableColumn column = null;
      TableColumnModel columns = table.getColumnModel();

      for (int n = 0; n < table.getColumnCount(); n++) {
        column = columns.getColumn(n);

        if ((column != null) && (column.getMaxWidth() > 0)) {
          result++;
        }
      }
    } catch (Exception exception) {
      result = 0;
    }

    return result;
  }
}
