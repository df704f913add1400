/*
 * Shows a non-modal table of live bid and ask prices for a chosen list of contracts and lets the
 * user start buy or sell orders from it. A quote map arrives through onMap, which stores it and
 * calls refreshRows. refreshRows reconciles selectedContracts with that map, resizes the table
 * model and the per-row trend flags in rowFlags, and writes symbol, bid and ask into each row. The
 * overridden prepareRenderer reads rowFlags to pick a colored renderer and arrow icon for each
 * price cell. Mouse presses select a row and either place an order at once or open a popup menu
 * whose items call back into the main window. The settings methods turn the contract list, window
 * bounds and column widths into delimited strings and back.
 */
package com.briveren.fxtrader.common.ui;

import com.briveren.fxtrader.common.util.MapListener;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.Quote;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SettingsDialog extends JDialog implements ActionListener, MouseListener, MapListener
{
    /**
     * Latest quote map passed to onMap, keyed by contract symbol with Quote values. It stays null
     * until the first onMap, and refreshRows and the List Setting action return early while it is
     * null.
     */
    private LinkedHashMap entries           = null;
    /**
     * Ordered set of symbols shown as rows; a symbol's position in iteration order is its row
     * index. It is null until setSelectedContracts or the first refreshRows fills it, and it is
     * locked while the List Setting action rewrites it.
     */
    private LinkedHashSet selectedContracts = null;

    private Hashtable      tableCache       = new Hashtable();
    private Hashtable      tableIndex       = new Hashtable();
    private Hashtable      tableLookup      = new Hashtable();
    private Vector         spareVector      = new Vector();

    /**
     * Created in the constructor as an anonymous JTable subclass that blocks editing and recolors
     * each cell in prepareRenderer.
     */
    private JTable priceTable;
    /**
     * Starts with four columns and no rows. Its row count is changed only under a lock on the
     * model itself, so autoFitFont, refreshRows and clearRows never see it change mid-calculation.
     */
    private DefaultTableModel tableModel  = new DefaultTableModel();
    private String settingsName           = "PopupPriceList";
    /**
     * Parent window cast to TraderFrame; the dialog reads its connected flag and sends it all
     * order and menu registration calls.
     */
    private TraderFrame mainWindow;
    private JScrollPane scrollPane;
    /**
     * One int[2] per table row holding the bid and ask trend codes from the quote. prepareRenderer
     * reads element column - 1, so the bid column (1) maps to slot 0 and the ask column (2) to
     * slot 1. refreshRows rebuilds it with contractCount zeroed entries whenever the row count
     * changes, which keeps its size equal to the number of rows.
     */
    private Vector rowFlags               = new Vector();

    /**
     * Default palette. applyColors replaces these fields, and prepareRenderer reads them on every
     * paint, so new values show on the next repaint.
     */
    protected Color evenRowBackground     = new Color( 241, 241, 253 );
    protected Color oddRowBackground      = new Color( 220, 220, 232 );
    protected Color tableBackground       = Color.white;
    protected Color selectionBackground   = new Color( 16, 150, 200 );
    protected Color selectionForeground   = new Color( 0, 0, 0 );
    protected Color evenRowForeground     = new Color( 255, 240, 110 );
    protected Color oddRowForeground      = new Color( 255, 240, 110 );

    protected Color greenColor            = Color.green.darker();
    protected Color blackColor            = Color.black;
    protected Color redColor              = Color.red.darker();

    protected Color lightGray             = new Color( 220, 220, 220 );
    protected Color gridColor             = new Color( 127, 127, 127 );
    protected Color whiteColor            = Color.white;
    protected Color dimGray               = new Color( 140, 140, 140 );
    protected Color greenFill             = new Color( 0, 160, 0 );
    protected Color redFill               = new Color( 255, 0, 0 );
    protected Color blueForeground        = Color.blue;
    protected Color blueBackground        = Color.blue;

    private boolean loaded                = false;
    private boolean dirty                 = false;

    /**
     * Reference size for automatic fitting; the initial fontSize is (int)(20 * 0.6667) =
     * (int)13.334 = 13.
     */
    private int baseFontSize              = 20;
    private int headerFontStyle           = Font.PLAIN;
    private String fontName               = "Dialog";
    private int fontSize                  = (int)( baseFontSize * 0.6667 );

    private Border selectedBorder;
    private Border plainBorder;

    private int entryCount                = 0;
    private int contractCount             = 0;

    /**
     * Fixed column indexes compared with the view column numbers from prepareRenderer and
     * columnAtPoint. They stay valid only because header reordering is switched off in the
     * constructor.
     */
    private int contractColumn            = 0;
    private int bidColumn                 = 1;
    private int askColumn                 = 2;
    /**
     * Columns that count as bid or ask for a press in mousePressed; they hold the same values as
     * bidColumn and askColumn.
     */
    private int bidClickColumn            = 1;
    private int askClickColumn            = 2;
    /**
     * Index of ProductName, which the constructor hides by shrinking it to zero width.
     */
    private int productColumn             = 3;
    private ImageIcon upIcon              = null;
    private ImageIcon downIcon            = null;
    private ImageIcon upIconHighlight     = null;
    private ImageIcon downIconHighlight   = null;
    /**
     * Renderers used for bid and ask cells whose trend code is 2 (up), 1 (down) or 3 (neutral).
     * setFontSize and setFontStyle keep their fonts in step with the table, and applyColors resets
     * their colors.
     */
    private TableCellLabel upRenderer     = new TableCellLabel( Color.white, greenFill, "", 3 );
    private TableCellLabel downRenderer   = new TableCellLabel( Color.white, redFill, "", 3 );
    private TableCellLabel neutralRenderer= new TableCellLabel( Color.white, blueBackground, "", 3 );
    private JPopupMenu popupMenu          = new JPopupMenu();
    private JPopupMenu.Separator topSeparator = new JPopupMenu.Separator();
    private JPopupMenu.Separator bottomSeparator = new JPopupMenu.Separator();
    private JMenuItem buyLimitItem        = new JMenuItem("Buy Limit Order");
    private JMenuItem sellLimitItem       = new JMenuItem("Sell Limit Order");
    private JMenuItem buyStopItem         = new JMenuItem("Buy Stop Order");
    private JMenuItem sellStopItem        = new JMenuItem("Sell Stop Order");
    private JMenuItem marketBuyItem       = new JMenuItem("Market Buy");
    private JMenuItem marketSellItem      = new JMenuItem("Market Sell");
    private JCheckBoxMenuItem alwaysOnTopItem = new JCheckBoxMenuItem( "AlwaysOnTop" );
    private JMenu fontMenu                = new JMenu( "Font" );
    private JCheckBoxMenuItem autoSizeItem = new JCheckBoxMenuItem( "AutoSize", true );
    private JCheckBoxMenuItem customSizeItem = new JCheckBoxMenuItem( "Custom", false );
    private JMenuItem listSettingItem     = new JMenuItem( "List Setting" );
    /**
     * Symbol of the row under the last qualifying table press while connected, or null if that
     * press missed every row. The order menu items send this value to the main window.
     */
    private String selectedContract       = null;

    /**
     * The dialog is owned by parent but positioned from, and wired to, parentWindow, which must be
     * a TraderFrame or the cast throws ClassCastException.
     */
    public SettingsDialog( JFrame parentWindow, String title, JFrame parent )
    {
        super( parent, false );
        this.mainWindow = (TraderFrame)parentWindow;

        setTitle( title );
        setSize( 400, 300 );
        // Closing only hides the dialog, so its table, menus and settings stay in memory for the
        // next showWindow.
        setDefaultCloseOperation( JDialog.HIDE_ON_CLOSE );
        addWindowListener( new WindowAdapter()
                           {
                               public void windowClosing( WindowEvent event )
                               {
                                   // On a close from the title bar, the main window's
                                   // onConnectionChanged is called with false.
                                   SettingsDialog.this.mainWindow.onConnectionChanged(false);
                               }
                           } );

        // Opens 100 pixels right of and below the main window's top-left corner.
        setLocation( parentWindow.getLocation().x + 100, parentWindow.getLocation().y + 100 );

        // The etched border marks the selected row, because prepareRenderer overwrites each cell's
        // background with the stripe or trend color.
        selectedBorder  = BorderFactory.createEtchedBorder( EtchedBorder.LOWERED, new Color( 12, 0, 255 ), new Color( 8, 250, 255 ) );
        plainBorder     = BorderFactory.createEmptyBorder( 0, 2, 0, 2 );
        fontMenu.add( autoSizeItem );
        fontMenu.add( customSizeItem );

        // The group makes AutoSize and Custom mutually exclusive, so exactly one font mode is
        // checked at a time.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add( autoSizeItem );
        buttonGroup.add( customSizeItem );

        // All four images are looked up at the root of the classpath; the down and up "highlight"
        // variants are the ones drawn on trend-colored price cells.
        upIcon  = new ImageIcon( getClass().getResource( "/upIcon.gif" ) );
        downIcon= new ImageIcon( getClass().getResource( "/downIcon.gif" ) );
        upIconHighlight   = new ImageIcon( getClass().getResource( "/upIcon2.gif" ) );
        downIconHighlight = new ImageIcon( getClass().getResource( "/downIcon2.gif" ) );

        // Creates the Contract, Bid, Ask and ProductName columns with no rows; refreshRows adds
        // rows later.
        tableModel.setDataVector( new String[][]{}, new String[]{ "Contract", "Bid", "Ask", "ProductName" } );
        priceTable = new JTable( tableModel )
                     {
                         // Every cell is read-only; the table is used only for display and
                         // selection.
                         public boolean isCellEditable( int row, int column )
                         {
                             return false;
                         }

                         // Chooses a renderer from the trend code for price cells, then applies
                         // zebra colors, the selection border, trend colors and icons, and
                         // alignment in that order. Each later step overrides the earlier ones for
                         // the same cell.
                         public Component prepareRenderer( TableCellRenderer renderer, int row, int column )
                         {
                             Component result = null;
                             Object value = null;
                             int alignment = 0;
                             int trend = 0;
                             // Guards against rows that exist in the model before rowFlags has
                             // been rebuilt; those rows render with no trend styling.
                             boolean hasFlags = ( rowFlags != null && rowFlags.size() > 0 && row < rowFlags.size() );

                             // trend codes per bid/ask cell: 1 = down, 2 = up, 3 = neutral highlight
                             if ( hasFlags && ( column == bidColumn || column == askColumn ) )
                             {
                                 // Example: for the ask column (2) this reads slot 1, the ask
                                 // trend of this row.
                                 trend = ((int[])rowFlags.elementAt(row))[ column - 1 ];
                             }

                             // Trend codes other than 1, 2 and 3, and every non-price column, use
                             // the renderer the table chose.
                             if ( ( hasFlags ) && ( column == bidColumn || column == askColumn ) && ( trend == 1 || trend == 2 || trend == 3 ) )
                             {
                                 if ( trend == 1 )
                                 {
                                     result = super.prepareRenderer( downRenderer, row, column );
                                 }
                                 else if ( trend == 2 )
                                 {
                                     result = super.prepareRenderer( upRenderer, row, column );
                                 }
                                 else if ( trend == 3 )
                                 {
                                     result = super.prepareRenderer( neutralRenderer, row, column );
                                 }
                             }
                             else
                             {
                                 result = super.prepareRenderer( renderer, row, column );
                             }

                             // Assumes every renderer returns a JLabel. The table's default cell
                             // renderer and TableCellLabel are both used here as labels.
                             JLabel labelComponent = (JLabel)result;

                             // Zebra striping: even rows take the even colors and odd rows the odd
                             // colors, before any trend color is applied.
                             if ( row % 2 == 0 )
                             {
                                 result.setBackground( evenRowBackground );
                                 result.setForeground( evenRowForeground );
                             }
                             else
                             {
                                 result.setBackground( oddRowBackground );
                                 result.setForeground( oddRowForeground );
                             }

                             // For components that are not GradientLabel, the row selection is
                             // shown by a border instead of a background color.
                             if ( ! ( result instanceof GradientLabel ) )
                             {
                                 if ( priceTable.isRowSelected( row ) )
                                 {
                                     labelComponent.setBorder( selectedBorder );
                                 }
                                 else
                                 {
                                     labelComponent.setBorder( plainBorder );
                                 }
                             }

                             // Trend 1 paints the cell red with the down highlight icon, trend 2
                             // green with the up highlight icon, and trend 3 blue with no icon.
                             // Any other code restores the stripe foreground.
                             if ( ( hasFlags ) && ( column == bidColumn || column == askColumn ) )
                             {
                                 if ( trend == 1 )
                                 {
                                     if ( column == bidColumn || column == askColumn )
                                     {
                                         if ( ! ( result instanceof GradientLabel ) )
                                         {
                                             result.setBackground( redFill );
                                         }
                                         labelComponent.setIcon( downIconHighlight );
                                     }
                                     else
                                     {
                                         result.setForeground( lightGray );
                                         labelComponent.setIcon( downIcon );
                                     }
                                 }
                                 else if ( trend == 2 )
                                 {
                                     if ( column == bidColumn || column == askColumn )
                                     {
                                         if ( ! ( result instanceof GradientLabel ) )
                                         {
                                             result.setBackground( greenFill );
                                         }
                                         labelComponent.setIcon( upIconHighlight );
                                     }
                                     else
                                     {
                                         result.setForeground( blackColor );
                                         labelComponent.setIcon( upIcon );
                                     }
                                 }
                                 else if ( trend == 3 )
                                 {
                                     if ( column == bidColumn || column == askColumn )
                                     {
                                         if ( ! ( result instanceof GradientLabel ) )
                                         {
                                             result.setBackground( blueBackground );
                                         }
                                     }
                                     else
                                     {
                                         result.setForeground( blueForeground );
                                     }
                                     // Icons are cleared explicitly because Swing reuses one
                                     // component for many cells, so an arrow set for one cell
                                     // would otherwise appear on the next cell painted with the
                                     // same renderer.
                                     labelComponent.setIcon( null );
                                 }
                                 else
                                 {
                                     if ( row % 2 == 0 )
                                     {
                                         result.setForeground( evenRowForeground );
                                     }
                                     else
                                     {
                                         result.setForeground( oddRowForeground );
                                     }
                                     // No icon is shown for a price cell whose trend code is not
                                     // 1, 2 or 3.
                                     labelComponent.setIcon( null );
                                 }
                             }
                             else
                             {
                                 if ( row % 2 == 0 )
                                 {
                                     result.setForeground( evenRowForeground );
                                 }
                                 else
                                 {
                                     result.setForeground( oddRowForeground );
                                 }
                                 // Cells without trend data get the stripe foreground and lose any
                                 // icon left by a previous cell.
                                 labelComponent.setIcon( null );
                             }

                             // The contract cell is left-aligned and its text is reformatted by
                             // NumberUtil.formatContract at paint time, so the model keeps the raw
                             // symbol. Price cells are right-aligned with a 10-pixel gap between
                             // arrow and number.
                             if ( column == contractColumn )
                             {
                                 labelComponent.setHorizontalAlignment( SwingConstants.LEFT );
                                 labelComponent.setText( NumberUtil.formatContract( labelComponent.getText() ) );
                             }
                             else if ( column == bidColumn || column == askColumn )
                             {
                                 labelComponent.setHorizontalAlignment( SwingConstants.RIGHT );
                                 labelComponent.setIconTextGap(10);
                             }

                             return result;
                         }
                     };

        priceTable.getTableHeader().setDefaultRenderer( new ButtonCellRenderer() );
        priceTable.setBackground( tableBackground );
        priceTable.setRowSelectionAllowed(true);
        // Only one row can be selected at a time, which keeps selectedContract and the highlighted
        // row in step.
        priceTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        priceTable.setShowGrid(true);
        priceTable.setEnabled(true);
        // Fixed column indexes in this class depend on view order matching model order; letting
        // columns be dragged would break that mapping.
        priceTable.getTableHeader().setReorderingAllowed( false );

        // A maximum width of 0 is the marker getVisibleColumnCount, getColumnWidths and
        // setColumnWidths use to skip a column, so ProductName never appears in saved widths.
        hideColumn( "ProductName" );
        scrollPane = new JScrollPane( priceTable );
        scrollPane.getViewport().setBackground( tableBackground );
        buildPopupMenu();

        JPanel panel = new JPanel();
        panel.setLayout( new BorderLayout() );
        panel.add( scrollPane, BorderLayout.CENTER );
        getContentPane().add( panel );
        // Applies the initial size of 13 and sets the row height to match.
        setFontSize( fontSize );

        addComponentListener( new ComponentAdapter()
                              {
                                  public void componentResized( ComponentEvent event )
                                  {
                                      // Refits the font to the new height; autoFitFont does
                                      // nothing unless the dialog is visible and AutoSize is
                                      // checked.
                                      autoFitFont();
                                  }

                                  // keeps the dialog inside the screen area
                                  public void componentMoved( ComponentEvent event )
                                  {
                                      JDialog dialog = (JDialog)event.getSource();
                                      Rectangle rectangle = dialog.getBounds();
                                      int screenWidth = (int)( Toolkit.getDefaultToolkit().getScreenSize().getWidth() );
                                      int screenHeight= (int)( Toolkit.getDefaultToolkit().getScreenSize().getHeight() );

                                      // Example: with a 1920-pixel-wide screen, a 400-pixel-wide
                                      // dialog moved to x 1700 ends at 2100, so it is moved back
                                      // to x 1520 with its y unchanged.
                                      if ( rectangle.width < screenWidth && rectangle.height < screenHeight )
                                      {
                                          if ( rectangle.x < 0 )
                                          {
                                              dialog.setLocation( 0, rectangle.y );
                                          }
                                          if ( ( rectangle.x + rectangle.width ) > screenWidth )
                                          {
                                              dialog.setLocation( ( screenWidth - rectangle.width ), rectangle.y );
                                          }
                                          if ( rectangle.y < 0 )
                                          {
                                              dialog.setLocation( rectangle.x, 0 );
                                          }
                                          if ( ( rectangle.y + rectangle.height ) > screenHeight )
                                          {
                                              dialog.setLocation( rectangle.x, ( screenHeight - rectangle.height ) );
                                          }
                                      }
                                      else
                                      {
                                          // A dialog as large as the screen in either direction is
                                          // pinned to the left and top edges instead.
                                          if ( rectangle.x != 0 )
                                          {
                                              dialog.setLocation( 0, rectangle.y );
                                          }
                                          if ( rectangle.y != 0 )
                                          {
                                              dialog.setLocation( rectangle.x, 0 );
                                          }
                                      }
                                      dialog.repaint();
                                  }
                              } );


        // Listening on the scroll pane as well catches presses on the empty area below the last
        // row, where the table itself receives no events.
        priceTable.addMouseListener( this );
        scrollPane.addMouseListener( this );
    }

    /**
     * Builds the popup menu, hands each item to the main window's addMenuItem under a key, and
     * routes every item's action to actionPerformed. It needs mainWindow to be set first, so the
     * constructor calls it after the cast.
     */
    private void buildPopupMenu()
    {
        popupMenu.add( marketBuyItem );
        popupMenu.add( marketSellItem );

        popupMenu.add( buyLimitItem );
        popupMenu.add( sellLimitItem );
        popupMenu.add( buyStopItem );
        popupMenu.add( sellStopItem );

        // Items after the separator (AlwaysOnTop, Font and List Setting) stay visible in every
        // popup; mousePressed shows or hides only the order items.
        popupMenu.addSeparator();
        popupMenu.add( alwaysOnTopItem );
        popupMenu.add( fontMenu );
        popupMenu.add( listSettingItem );

        mainWindow.addMenuItem( marketBuyItem, "BuyDeal" );
        mainWindow.addMenuItem( marketSellItem, "SellDeal" );

        mainWindow.addMenuItem( buyLimitItem, "BuyLimitOrder" );
        mainWindow.addMenuItem( sellLimitItem, "SellLimitOrder" );
        mainWindow.addMenuItem( buyStopItem, "BuyStopOrder" );
        mainWindow.addMenuItem( sellStopItem, "SellStopOrder" );

        mainWindow.addMenuItem( alwaysOnTopItem, "AOT" );
        mainWindow.addMenuItem( fontMenu, "Font" );
        mainWindow.addMenuItem( autoSizeItem, "AutoSize" );
        mainWindow.addMenuItem( customSizeItem, "CustomSize" );
        mainWindow.addMenuItem( listSettingItem, "ListSetting" );

        buyLimitItem.addActionListener( this );
        sellLimitItem.addActionListener( this );
        buyStopItem.addActionListener( this );
        sellStopItem.addActionListener( this );
        marketBuyItem.addActionListener( this );
        marketSellItem.addActionListener( this );
        alwaysOnTopItem.addActionListener( this );
        autoSizeItem.addActionListener( this );
        customSizeItem.addActionListener( this );
        listSettingItem.addActionListener( this );
    }

    /**
     * Replaces the whole palette and pushes it into the three trend renderers, the grid and
     * selection colors, and the viewport. The table background takes evenRowBackground, while the
     * viewport behind the rows takes tableBackground.
     */
    public void applyColors
    (
        Color evenRowBackground,
        Color oddRowBackground,
        Color evenRowForeground,
        Color oddRowForeground,
        Color selectionBackground,
        Color selectionForeground,
        Color blackColor,
        Color lightGray,
        Color gridColor,
        Color whiteColor,
        Color dimGray,
        Color greenFill,
        Color redFill,
        Color blueForeground,
        Color blueBackground,
        Color tableBackground
    )
    {
        this.evenRowBackground  = evenRowBackground;
        this.oddRowBackground   = oddRowBackground;
        this.evenRowForeground  = evenRowForeground;
        this.oddRowForeground   = oddRowForeground;
        this.selectionBackground= selectionBackground;
        this.selectionForeground= selectionForeground;

        this.blackColor         = blackColor;
        this.lightGray          = lightGray;
        this.greenColor         = null;
        this.redColor           = null;
        this.gridColor          = gridColor;
        this.whiteColor         = whiteColor;
        this.dimGray            = dimGray;
        this.greenFill          = greenFill;
        this.redFill            = redFill;
        this.blueForeground     = blueForeground;
        this.blueBackground     = blueBackground;
        this.tableBackground    = tableBackground;

        // Each trend renderer gets the even-row background together with its own fill color.
        upRenderer.setColors( this.evenRowBackground, this.greenFill );
        downRenderer.setColors( this.evenRowBackground, this.redFill );
        neutralRenderer.setColors( this.evenRowBackground, this.blueBackground );
        priceTable.setGridColor( gridColor );
        priceTable.setBackground( this.evenRowBackground );
        priceTable.setSelectionBackground( this.selectionBackground );
        priceTable.setSelectionForeground( this.selectionForeground );
        scrollPane.getViewport().setBackground( this.tableBackground );
    }

    /**
     * Sets the header text of the contract, bid and ask columns, then resets the header font to
     * the Dialog family with the current header style and cell font size.
     */
    public void setHeaderTitles( int columnIndex, String contractTitle, String bidTitle, String askTitle, String highTitle, String lowTitle, String timeTitle )
    {
        priceTable.getColumnModel().getColumn( contractColumn ).setHeaderValue( contractTitle );
        priceTable.getColumnModel().getColumn( bidColumn ).setHeaderValue( bidTitle );
        priceTable.getColumnModel().getColumn( askColumn ).setHeaderValue( askTitle );
        fontName = "Dialog";
        priceTable.getTableHeader().setFont( new Font( fontName, headerFontStyle, fontSize ) );
    }

    /**
     * Shrinks the named column to zero width. getColumn throws IllegalArgumentException if no
     * column has that header value.
     */
    protected void hideColumn( String columnName )
    {
        priceTable.getColumn( columnName ).setMinWidth( 0 );
        priceTable.getColumn( columnName ).setMaxWidth( 0 );
        priceTable.getColumn( columnName ).setPreferredWidth( 0 );
    }

    /**
     * Selecting a menu item in code fires no ActionEvent, so this method applies the chosen mode
     * itself: it fits the font to the window, or applies customSize, which setFontSize clamps to 8
     * through 36.
     */
    public void setAutoSize( boolean autoSize, int customSize )
    {
        if ( autoSize )
        {
            autoSizeItem.setSelected( true );
        }
        else
        {
            customSizeItem.setSelected( true );
        }

        if ( autoSize )
        {
            autoFitFont();
        }
        else
        {
            setFontSize( customSize );
        }
    }

    /**
     * Brings the dialog up and to the front, refreshes the rows only while the main window reports
     * a connection, then fits the font. The fit must come after show because autoFitFont does
     * nothing while the dialog is hidden.
     */
    public void showWindow()
    {
        show();
        this.toFront();

        if ( mainWindow.connected )
        {
            refreshRows();
        }

        autoFitFont();
    }

    /**
     * Picks a font size from the viewport height divided by the row count plus one. With no rows
     * it falls back to round(20 * 0.6667) = 13, and setFontSize clamps the result to 8 through 36.
     */
    private void autoFitFont()
    {
        if ( this.isVisible() )
        {
            if ( autoSizeItem.isSelected() )
            {
                int fontSize = (int)Math.round( baseFontSize * 0.6667 );
                // The header height is added back because the dialog's full height, not just the
                // viewport, is shared among the data rows and the header.
                double tableHeight = scrollPane.getViewport().getSize().getHeight() - 5 + priceTable.getTableHeader().getBounds().height;

                synchronized ( tableModel )
                {
                    if ( tableModel.getRowCount() > 0 && tableHeight > 0 )
                    {
                        // Example: a 300-pixel viewport with a 20-pixel header gives 315. With 9
                        // rows, (315 - 10) / 10 = 30 pixels per slot, and round(30 * 0.6667) = 20
                        // points.
                        int realRowCount = (int)( ( tableHeight - 10 ) / ( tableModel.getRowCount() + 1 ) );

                        // Keeps the size positive when the window is very short or holds many
                        // rows; setFontSize then raises the result to its minimum of 8.
                        if ( realRowCount < 1 )
                        {
                            realRowCount = 1;
                        }
                        fontSize = (int)Math.round( realRowCount * 0.6667 );
                    }
                }
                setFontSize( fontSize );
            }
        }
    }

    /**
     * Clamps the size to 8 through 36 (for example 40 becomes 36 and 5 becomes 8). It then derives
     * a font of that size from the table's current font, keeping family and style, and sets the
     * row height to that font's line height.
     */
    public void setFontSize( int fontSize )
    {
        if ( fontSize < 8 )
        {
            fontSize = 8;
        }
        else if ( fontSize > 36 )
        {
            fontSize = 36;
        }

        this.fontSize = fontSize;
        Font font = priceTable.getFont().deriveFont( (float)this.fontSize );
        priceTable.setFont( font );
        int rowHeight = getFontMetrics( font ).getHeight();
        priceTable.setRowHeight( rowHeight );
        // The trend renderers replace the table's renderer for colored price cells, so they must
        // carry the same font or those cells would draw at a different size.
        upRenderer.setFont( font );
        downRenderer.setFont( font );
        neutralRenderer.setFont( font );
    }

    /**
     * Applies a style such as Font.BOLD to the header and cells while keeping their current sizes.
     * The cast is valid because the constructor installs a ButtonCellRenderer as the header's
     * default renderer.
     */
    public void setFontStyle( int fontStyle )
    {
        headerFontStyle = fontStyle;
        Font headerFont = priceTable.getTableHeader().getFont().deriveFont( headerFontStyle );
        Font cellFont = null;
        cellFont = priceTable.getFont().deriveFont( headerFontStyle );
        ((ButtonCellRenderer)priceTable.getTableHeader().getDefaultRenderer()).setFont( headerFont );
        // Row height is left as it is; only setFontSize recomputes it.
        priceTable.setFont( cellFont );
        upRenderer.setFont( cellFont );
        downRenderer.setFont( cellFont );
        neutralRenderer.setFont( cellFont );
        // Re-lays out the header so the new header font takes effect at once.
        priceTable.getTableHeader().resizeAndRepaint();
    }

    public void mouseClicked( MouseEvent event )
    {
    }

    public void mouseEntered( MouseEvent event )
    {
    }

    public void mouseExited( MouseEvent event )
    {
    }


    /**
     * Reacts on press rather than click. A double left press or any right press on a row first
     * selects that row and stores its symbol, but only while the main window reports a connection.
     * The side is then chosen from the cell under the pointer, and the order is placed at once or
     * the popup menu opens.
     */
    public void mousePressed( MouseEvent event )
    {
        if ( event.getSource() == priceTable )
        {
            if ( ( event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 2 ) || event.getButton() == MouseEvent.BUTTON3 )
            {
                if ( mainWindow.connected )
                {
                    String contract = null;
                    int row = priceTable.rowAtPoint( event.getPoint() );
                    int col = priceTable.columnAtPoint( event.getPoint() );

                    if ( row >= 0 && row < tableModel.getRowCount() )
                    {
                        priceTable.setRowSelectionInterval( row, row );
                        // The symbol is read from model column 0, the raw contract value rather
                        // than the formatted text shown.
                        contract = (String)tableModel.getValueAt( row, 0 );
                    }
                    // Overwritten on every qualifying press, so a press below the last row leaves
                    // the order items with a null contract.
                    selectedContract = contract;

                    if ( col >= 0 && col < tableModel.getColumnCount() )
                    {
                        priceTable.setColumnSelectionInterval( col, col );
                    }

                    String buyOrSell = null;

                    if ( contract != null )
                    {
                        if ( col == bidClickColumn || col == askClickColumn )
                        {
                            Quote lastQuote = (Quote)entries.get( contract );

                            if ( lastQuote != null )
                            {
                                // Example: with time "0", a press on the ask column gives "B" and
                                // a press on the bid column gives "S". Any time value other than
                                // "1" or "0" always gives "S", and a press on the contract column
                                // leaves the side null.
                                if ( ( lastQuote.time.equals("1") && col == bidColumn ) || ( lastQuote.time.equals("0") && col == askColumn ) )
                                {
                                    buyOrSell = "B";
                                }
                                else
                                {
                                    buyOrSell = "S";
                                }
                            }
                        }
                    }

                    if ( event.getButton() == MouseEvent.BUTTON3 )
                    {
                        // Order items are enabled only when the main window's getItemCount is
                        // greater than zero.
                        boolean enableOptions = ( mainWindow.getItemCount() > 0 );
                        boolean showBuy = true;
                        boolean showSell= true;

                        // With a known side, only that side's market, limit and stop items are
                        // shown; with no side, both sides are offered.
                        if ( buyOrSell != null )
                        {
                            if ( buyOrSell.equals("B") )
                            {
                                showSell = false;
                            }
                            else
                            {
                                showBuy = false;
                            }
                        }

                        buyLimitItem.setEnabled( enableOptions );
                        sellLimitItem.setEnabled( enableOptions );
                        buyStopItem.setEnabled( enableOptions );
                        sellStopItem.setEnabled( enableOptions );

                        marketBuyItem.setEnabled( enableOptions );
                        marketSellItem.setEnabled( enableOptions );

                        // Visibility is set on every table popup because the scroll-pane branch
                        // hides these items, and they would otherwise stay hidden.
                        marketBuyItem.setVisible( showBuy );
                        marketSellItem.setVisible( showSell );

                        topSeparator.setVisible(true);
                        buyLimitItem.setVisible( showBuy );
                        sellLimitItem.setVisible( showSell );

                        bottomSeparator.setVisible(true);
                        buyStopItem.setVisible( showBuy );
                        sellStopItem.setVisible( showSell );

                        popupMenu.show( priceTable, event.getX(), event.getY() );
                    }
                    else if ( event.getButton() == MouseEvent.BUTTON1 )
                    {
                        if ( contract != null )
                        {
                            // A double left press places an order straight away; the side passed
                            // is null when the pointer was on the contract column.
                            mainWindow.placeOrderByType( null, contract, buyOrSell, -1.0, -1, null, 0 );
                        }
                    }
                }
            }
        }
        else if ( event.getSource() == scrollPane  )
        {
            // A single right press on the empty area opens the menu with every order item hidden,
            // leaving only AlwaysOnTop, Font and List Setting, since no contract is under the
            // pointer.
            if ( event.getClickCount() == 1 && event.getButton() == MouseEvent.BUTTON3 )
            {
                topSeparator.setVisible(false);
                bottomSeparator.setVisible(false);
                buyLimitItem.setVisible(false);
                sellLimitItem.setVisible(false);
                buyStopItem.setVisible(false);
                sellStopItem.setVisible(false);

                marketBuyItem.setVisible(false);
                marketSellItem.setVisible(false);

                popupMenu.show( scrollPane, event.getX(), event.getY() );
            }
        }
    }

    public void mouseReleased( MouseEvent event )
    {
    }

    public void actionPerformed( ActionEvent event )
    {
        // Opens the add/drop dialog with two lists: symbols not yet shown whose quote has
        // bidDigits equal to 1, and shown symbols still present in entries, in their display
        // order.
        if ( event.getSource() == listSettingItem )
        {
            if ( entries == null || selectedContracts == null )
            {
                return;
            }
            Vector symbols = new Vector( entries.size() );
            Vector selectedSymbols = new Vector( entries.size() );
            Iterator mainIterator = null;
            Quote lastQuote = null;

            for ( Iterator iterator = entries.keySet().iterator(); iterator.hasNext(); )
            {
                mainIterator = iterator;
                String symbol = (String)mainIterator.next();

                if ( ! selectedContracts.contains( symbol ) )
                {
                    lastQuote = (Quote)entries.get( symbol );

                    if ( lastQuote != null && lastQuote.bidDigits == 1 )
                    {
                        symbols.add( symbol );
                    }
                    mainIterator = null;
                }
            }
            mainIterator = null;

            for ( Iterator iterator = selectedContracts.iterator(); iterator.hasNext(); )
            {
                mainIterator = iterator;
                String symbol = (String)mainIterator.next();

                if ( entries.containsKey( symbol ) )
                {
                    selectedSymbols.add( symbol );
                }
            }
            mainIterator = null;

            // A null result leaves the selection and the table unchanged.
            Vector newSymbols = AddDropDialog.showDialog( this, symbols, selectedSymbols );

            if ( newSymbols != null )
            {
                // The set's contents are replaced in the order the dialog returned, and the table
                // follows that order after the rebuild.
                synchronized ( selectedContracts )
                {
                    selectedContracts.clear();
                    for ( int cnt = 0; cnt < newSymbols.size(); cnt++ )
                    {
                        selectedContracts.add( newSymbols.elementAt( cnt ) );
                    }
                }

                // Clearing first makes refreshRows see a nonzero row difference, which rebuilds
                // rowFlags and refits the font for the new list.
                clearRows();
                refreshRows();
            }

            symbols = null;
            selectedSymbols = null;
            newSymbols = null;
        }
        else if ( event.getSource() == alwaysOnTopItem )
        {
            setAlwaysOnTop( alwaysOnTopItem.isSelected() );
        }
        else if ( event.getSource() == autoSizeItem )
        {
            if ( autoSizeItem.getState() )
            {
                autoFitFont();
            }
        }
        else if ( event.getSource() == customSizeItem )
        {
            if ( customSizeItem.getState() )
            {
                // Asks for a new size starting from the current one, passing 10 and 35 as the
                // dialog's limits. The new size is applied only if it differs from the current
                // one.
                int newInt = InputDialog.showInputDialog( mainWindow, "InputFontSize", customSizeItem.getText(), fontSize, 10, 35 );

                if ( newInt != fontSize )
                {
                    setFontSize( newInt );
                }
            }
        }
        else if ( event.getSource() == buyLimitItem )
        {
            // The limit items pass true and the stop items pass false as placeOrder's sixth
            // argument, using the contract from the last table press.
            mainWindow.placeOrder( null, selectedContract, "B", -1.0, -1, true, 0 );
        }
        else if ( event.getSource() == sellLimitItem )
        {
            mainWindow.placeOrder( null, selectedContract, "S", -1.0, -1, true, 0 );
        }
        else if ( event.getSource() == buyStopItem )
        {
            mainWindow.placeOrder( null, selectedContract, "B", -1.0, -1, false, 0 );
        }
        else if ( event.getSource() == sellStopItem )
        {
            mainWindow.placeOrder( null, selectedContract, "S", -1.0, -1, false, 0 );
        }
        else if ( event.getSource() == marketBuyItem )
        {
            // Market items go through placeOrderByType with the side fixed by the item rather than
            // by the pressed column.
            mainWindow.placeOrderByType( null, selectedContract, "B", -1.0, -1, null, 0 );
        }
        else if ( event.getSource() == marketSellItem )
        {
            mainWindow.placeOrderByType( null, selectedContract, "S", -1.0, -1, null, 0 );
        }
    }

    /**
     * Receives a new quote map, keeps a reference to it in place of the previous one, and rebuilds
     * the rows from it at once.
     */
    public void onMap( LinkedHashMap newEntries )
    {
        if ( this.entries != null )
        {
            this.entries = null;
        }
        this.entries = newEntries;
        refreshRows();
    }

    /**
     * Syncs the table with entries under the model lock. The first call fills the selection with
     * every symbol whose quote has bidDigits equal to 1, in map order. Later calls drop selected
     * symbols that no longer have such a quote. The method then grows or shrinks the rows to
     * match, rebuilds rowFlags when the count changed, and writes symbol, bid, ask and trend codes
     * row by row.
     */
    public void refreshRows()
    {
        if ( entries == null )
        {
            return;
        }

        int tempInt = 0;
        int currentMode = 0;
        entryCount = 0;
        entryCount = entries.size();

        // the body runs at most once; it always returns at the end
        for ( int cnt = 0, total = entries.size(); cnt >= 0; cnt = total )
        {
            synchronized ( tableModel )
            {
                Iterator iterator = null;
                Object o = null;
                boolean isNewDataSet = false;
                contractCount = 0;
                // Starts as a copy of the selection; every symbol found below with a qualifying
                // quote is removed from it, so what remains are the selected symbols to drop.
                LinkedHashSet oldList = new LinkedHashSet();

                if ( selectedContracts == null )
                {
                    isNewDataSet = true;
                    selectedContracts = new LinkedHashSet( total );
                }
                else
                {
                    oldList.addAll( selectedContracts );
                }

                for ( iterator = entries.values().iterator(); iterator.hasNext(); )
                {
                    o = iterator.next();
                    Quote lastQuote = o == null ? null : (Quote)o;

                    if ( lastQuote != null && lastQuote.bidDigits == 1 )
                    {
                        String contract = lastQuote.symbol;

                        if ( isNewDataSet )
                        {
                            selectedContracts.add( contract );
                        }
                        else
                        {
                            oldList.remove( contract );
                        }
                    }
                    o = null;
                }
                iterator = null;
                contractCount = selectedContracts.size();
                // Example: selection {A, B, C} where only A and C still have qualifying quotes
                // leaves oldList {B}, so the selection becomes {A, C}.
                selectedContracts.removeAll( oldList );
                oldList = null;

                // When symbols were dropped, the rows are cleared so the count difference below is
                // nonzero and every row and flag is rebuilt in the new order.
                if ( contractCount != selectedContracts.size() )
                {
                    clearRows();
                }

                contractCount = selectedContracts.size();
                int currentRowCount = tableModel.getRowCount();
                int deltaRowCount = contractCount - currentRowCount;

                // Example: 3 contracts and 5 rows give a difference of -2, so two rows are removed
                // from the top. The loop below then rewrites every remaining row, so no stale
                // values stay visible.
                if ( deltaRowCount > 0 )
                {
                    for ( int cnt2 = 0; cnt2 < deltaRowCount; cnt2++ )
                    {
                        tableModel.addRow( new String[3] );
                    }
                }
                else if ( deltaRowCount < 0 )
                {
                    deltaRowCount = Math.abs( deltaRowCount );

                    for ( int cnt2 = 0; cnt2 < deltaRowCount; cnt2++ )
                    {
                        if ( tableModel.getRowCount() > 0 )
                        {
                            tableModel.removeRow( 0 );
                        }
                    }
                }

                // rowFlags must have one entry per row before the write loop indexes it by row; it
                // is rebuilt zeroed here and refilled from the quotes just below.
                if ( deltaRowCount != 0 )
                {
                    rowFlags.clear();

                    for ( int cnt2 = 0; cnt2 < contractCount; cnt2++ )
                    {
                        rowFlags.add( new int[]{ 0, 0 } );
                    }
                    autoFitFont();
                }

                int currentRow = 0;
                int lastBidValueCode = 0;
                int lastAskValueCode = 0;
                int currentBid = 1;
                int currentAsk = 2;
                int bidIndex = bidColumn;
                int askIndex = askColumn;
                iterator = selectedContracts.iterator();
                Quote lastQuote = null;
                String contract = null;

                // Row numbers follow the selection's iteration order. A symbol with no quote in
                // entries leaves its row's cells and flags as they were.
                for ( ; iterator.hasNext(); currentRow++ )
                {
                    contract = (String)iterator.next();
                    lastQuote = (Quote)entries.get( contract );

                    if ( lastQuote != null )
                    {
                        currentMode = NumberUtil.toInt( lastQuote.time, 0 );
                        bidIndex = bidColumn;
                        askIndex = askColumn;
                        ((int[])rowFlags.elementAt( currentRow ))[0] = lastQuote.bidTrend;
                        ((int[])rowFlags.elementAt( currentRow ))[1] = lastQuote.askTrend;
                        // The trend codes were copied into this row's rowFlags entry just above,
                        // so the next repaint colors the bid and ask cells from the current quote.
                        tableModel.setValueAt( lastQuote.symbol, currentRow, 0 );
                        tableModel.setValueAt( lastQuote.bid, currentRow, bidIndex );
                        tableModel.setValueAt( lastQuote.ask, currentRow, askIndex );
                    }
                }
                iterator = null;
            }
            return;
        }
    }

    /**
     * Removes every row from the top under the model lock and resets the dirty flag. rowFlags is
     * left as is, and refreshRows rebuilds it when rows are added again.
     */
    public void clearRows()
    {
        synchronized ( tableModel )
        {
            int rowCount = tableModel.getRowCount();

            for ( int cnt = 0; cnt < rowCount; cnt++ )
            {
                tableModel.removeRow(0);
            }
            dirty = false;
        }
    }

    /**
     * Reports which font mode is checked; getWindowSettings stores it as 1 or 0.
     */
    public boolean isAutoSize()
    {
        return autoSizeItem.isSelected();
    }

    /**
     * Returns the last size passed through setFontSize's clamping, not a value read from the
     * table.
     */
    public int getFontSize()
    {
        return fontSize;
    }

    /**
     * Sets the dialog's own font; the table keeps the font it was given explicitly by setFontSize.
     */
    public void applyFont( Font font )
    {
        setFont( font );
    }

    /**
     * Parses a pipe-separated list into a new selection set and keeps only the part of each token
     * before its first comma. Example: "AAA|BBB,5|" gives {AAA, BBB}. A comma in first position is
     * kept, because the cut needs an index above 0. Duplicates collapse, and a null or empty
     * string leaves the current selection as it is.
     */
    public void setSelectedContracts( String settingString )
    {
        if ( settingString != null && settingString.length() > 0 )
        {
            int index = 0;
            selectedContracts = new LinkedHashSet();
            StringTokenizer tokenizer = new StringTokenizer( settingString, "|" );

            while ( tokenizer.hasMoreElements() )
            {
                String token = tokenizer.nextToken();

                if ( token != null && token.length() > 0 )
                {
                    if ( ( index = token.indexOf(',') ) > 0 )
                    {
                        token = token.substring( 0, index );
                    }
                    selectedContracts.add( token );
                }
                token = null;
            }
            tokenizer = null;
        }
    }

    /**
     * Joins the selection with a pipe after each symbol, so {AAA, BBB} gives "AAA|BBB|". This
     * output parses back to the same set with setSelectedContracts, and a null selection gives an
     * empty string.
     */
    public String getSelectedContracts()
    {
        StringBuffer buffer = new StringBuffer();
        String symbol = null;
        Iterator iterator = null;

        if ( selectedContracts != null )
        {
            for ( iterator = selectedContracts.iterator(); iterator.hasNext(); )
            {
                symbol = (String)iterator.next();

                if ( symbol != null )
                {
                    buffer.append( symbol ).append("|");
                }
                symbol = null;
            }
            iterator = null;
        }
        String result = buffer.toString();
        buffer = null;
        return result;
    }

    /**
     * Builds "width,height,x,y,visible,autoSize,fontSize". Negative coordinates are stored as 0,
     * so a 400x300 dialog at (-5, 120) that is visible, auto-sized and at 13 points gives
     * "400,300,0,120,1,1,13". getBounds returns a copy, so the clamping does not move the dialog.
     */
    public String getWindowSettings( boolean isVisible )
    {
        String s = "";
        Rectangle rectangle = getBounds();
        if ( rectangle.x < 0 )
        {
            rectangle.x = 0;
        }
        if ( rectangle.y < 0 )
        {
            rectangle.y = 0;
        }
        s = s + String.valueOf( rectangle.width ) + "," + String.valueOf( rectangle.height );
        s = s + "," + String.valueOf( rectangle.x ) + "," + String.valueOf( rectangle.y );
        s = s + "," + ( isVisible ? "1" : "0" );
        s = s + "," + ( isAutoSize() ? "1" : "0" );
        s = s + "," + String.valueOf( getFontSize() );
        return s;
    }

    /**
     * Derives the key from settingsName, giving "popuppricelist_col".
     */
    public String getSettingsKey()
    {
        return settingsName.toLowerCase() + "_col";
    }

    /**
     * Lists the current width of each visible column followed by a pipe, for example "120|80|80|".
     * Zero-width hidden columns such as ProductName are skipped, and any exception yields an empty
     * string rather than a partial list.
     */
    public String getColumnWidths()
    {
        StringBuffer buffer = new StringBuffer();
        TableColumn tableColumn = null;

        try
        {
            int width = 0;
            int defaultWidth = 0;
            TableColumnModel columnModel = priceTable.getColumnModel();

            for ( int cnt = 0; cnt < priceTable.getColumnCount(); ++cnt )
            {
                width = -1;

                if ( ( tableColumn = columnModel.getColumn(cnt) ) != null )
                {
                    if ( tableColumn.getMaxWidth() > 0 )
                    {
                        width = tableColumn.getWidth();
                    }
                }

                if ( width >= 0 )
                {
                    buffer.append( width ).append("|");
                }
            }
        }
        catch ( Exception e )
        {
            buffer.setLength(0);
        }

        String result = buffer.toString();
        tableColumn = null;
        buffer = null;
        return result;
    }

    /**
     * Applies saved widths only when the number of tokens equals the number of visible columns, so
     * a list saved with a different column setup is ignored. Tokens are matched to visible columns
     * in order, skipping hidden ones. A width larger than a column's maximum is not applied.
     */
    public void setColumnWidths( String settings )
    {
        if ( settings != null && settings.length() > 0 )
        {
            int visibleColumns = this.getVisibleColumnCount();
            int sliceWidth = 0;
            StringTokenizer tokenizer = null;
            Vector widths = new Vector();
            tokenizer = new StringTokenizer( settings, "|" );

            while ( tokenizer.hasMoreElements() )
            {
                widths.add( tokenizer.nextToken() );
            }

            tokenizer = null;
            int slices = widths.size();

            if ( slices == visibleColumns && slices > 0 )
            {
                int width = 0;
                int sliceIndex = 0;
                TableColumnModel columnModel = priceTable.getColumnModel();
                TableColumn tableColumn = null;

                for ( int cnt = 0; cnt < priceTable.getColumnCount(); ++cnt )
                {
                    tableColumn = columnModel.getColumn(cnt);

                    if ( tableColumn != null )
                    {
                        if ( tableColumn.getMaxWidth() > 0 )
                        {
                            // The token is converted with NumberUtil.toInt, passing 0 as its
                            // second argument.
                            width = NumberUtil.toInt( (String)widths.elementAt(sliceIndex), 0 );

                            if ( tableColumn.getMaxWidth() >= width )
                            {
                                tableColumn.setPreferredWidth( width );
                            }
                            ++sliceIndex;
                        }
                    }
                    tableColumn = null;
                }
            }

            settings = null;
            widths = null;
        }
    }

    /**
     * Counts columns whose maximum width is above zero, which is 3 while ProductName is hidden. It
     * returns 0 on any exception, and then setColumnWidths ignores the saved widths.
     */
    private int getVisibleColumnCount()
    {
        int result = 0;

        try
        {
            int totalWidth = 0;
            TableColumnModel columnModel = priceTable.getColumnModel();
            TableColumn tableColumn = null;

            for ( int cnt = 0; cnt < priceTable.getColumnCount(); ++cnt )
            {
                tableColumn = columnModel.getColumn(cnt);

                if ( tableColumn != null )
                {
                    if ( tableColumn.getMaxWidth() > 0 )
                    {
                        ++result;
                    }
                }
                tableColumn = null;
            }
        }
        catch ( Exception e )
        {
            result = 0;
        }
        return result;
    }

}
