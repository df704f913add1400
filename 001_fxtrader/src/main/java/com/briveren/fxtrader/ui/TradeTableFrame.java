/*
 * Internal frame that shows a table of trade data whose columns come from a vector of ColumnDef
 * entries, with a footer of date-range criteria and an option to move its contents into a separate
 * window. setRows and loadRows build the model's columns, cache header and footer labels for each
 * language, and install header renderers; setLanguage later reads the labels cached for the chosen
 * language. Font size drives both column widths and row height through setFontSize, which
 * autoSizeFont feeds from the visible height. The content panel can live in this frame, in a
 * separate JFrame, or in a tab of another frame, and setVisible, detach, attach and embedPanel
 * track where it currently is.
 */
package com.briveren.fxtrader.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import com.briveren.fxtrader.cache.FieldCodec;
import com.briveren.fxtrader.model.ColumnDef;
import com.briveren.fxtrader.model.Formatter;
import com.briveren.fxtrader.model.Messages;
import com.briveren.fxtrader.model.Theme;

public class TradeTableFrame extends ThemedInternalFrame implements ActionListener, ChangeListener
{
    private String tableName = "";

    /**
     * Title given to the constructor; addFrameTab uses it as the caption of the first tab.
     */
    protected String caption = null;
    /**
     * One ColumnDef per table column, in column order; loadRows stores it and uses it as the
     * model's column identifiers, and later methods index it by column position, so they need
     * loadRows to have run first.
     */
    protected Vector rows = null;
    /**
     * Maps a language id (Integer) to a Vector of 22 UI label strings built by loadColumnHeaders;
     * setLanguage reads them by fixed position, so the add order there and the index reads there
     * must stay in step.
     */
    protected HashMap labelCache = new HashMap();
    private int languageId = 0;
    private boolean sortable = true;
    protected boolean autoSize = false;

    private SortButtonRenderer sortHeaderRenderer = null;
    private LabelCellRenderer2 headerRenderer = null;

    protected boolean useSelectionColors = true;

    /**
     * Reference row height; the starting font size is 70 percent of it, 20 * 0.7 = 14.
     */
    protected int baseHeight = 20;

    protected double defaultWidth;
    protected double width;

    protected String headerFont = "Dialog";
    protected String contentFont = "Dialog";

    protected int fontStyle = Font.PLAIN;
    protected int fontSize = (int) (baseHeight * 0.7);
    protected boolean autoFontSize = false;

    protected JTable table;
    protected SortedTableModel tableModel;
    protected JScrollPane scrollPane;
    protected JTabbedPane tabbedPane;
    protected JTabbedPane floatingTabs;

    protected Color primaryColor = Color.white;
    protected Color secondaryColor = Color.lightGray;

    protected JPanel contentPanel = new JPanel();
    protected JPanel footerPanel = new JPanel();
    protected JPanel toggleBar = new JPanel();
    protected JPanel criteriaPanel = new JPanel();

    private boolean focused = false;
    boolean highlighted = false;

    protected JCheckBox allCheckBox = new JCheckBox(" All", false);
    protected JCheckBox todayCheckBox = new JCheckBox(" Today", true);

    protected DateComboBox toDateBox = new DateComboBox(primaryColor, secondaryColor);
    protected DateComboBox fromDateBox = new DateComboBox(primaryColor, secondaryColor);

    protected JLabel fromLabel = new JLabel("From");
    protected JLabel toLabel = new JLabel("To");

    protected Calendar calendar = Calendar.getInstance();
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);

    /**
     * Row and column passed to setSelection, with -1 meaning none; refreshDetail only acts on a
     * row when detailRow is not -1 and detailMode is not MODE_NONE.
     */
    protected int detailRow = -1;
    protected int detailColumn = -1;
    protected int detailMode = 0;
    /**
     * Chooses between the model's sortByRow (true) and sortByColumn (false) in refreshDetail.
     */
    protected boolean useAlternateDetail = false;

    protected boolean initialized = false;

    /**
     * Detail modes: setSelection only ever sets MODE_ONE or MODE_TWO, and refreshDetail tells the
     * model whether MODE_TWO is active.
     */
    protected final int MODE_NONE = 0;
    protected final int MODE_ONE = 1;
    protected final int MODE_TWO = 2;
    protected final int MODE_THREE = 3;

    private String showCriteriaLabel = "Show Criteria";
    private String hideCriteriaLabel = "Hide Criteria";

    protected JButton criteriaButton = null;
    protected JButton retrieveButton = null;
    protected JCheckBox autoUpdateCheckBox = null;

    protected Border etchedBorder = null;
    protected Border paddingBorder = null;
    protected Border marginBorder = new EmptyBorder(0, 5, 0, 5);

    Border topBorder = null;
    Border bottomBorder = null;

    /**
     * These buffers are cleared and refilled in place by setLanguage, so any code holding the same
     * StringBuffer object sees the new language's text without being handed a new reference.
     */
    StringBuffer buyLabel = new StringBuffer("Buy");
    StringBuffer sellLabel = new StringBuffer("Sell");

    StringBuffer limitLabel = new StringBuffer("Limit");
    StringBuffer stopLabel = new StringBuffer("Stop");
    StringBuffer hedgeLabel = new StringBuffer("");

    StringBuffer lifoLabel = new StringBuffer("LIFO");
    StringBuffer fifoLabel = new StringBuffer("FIFO");
    StringBuffer manualLabel = new StringBuffer("Manual");

    StringBuffer gtcLabel = new StringBuffer("GTC");
    StringBuffer dayEndLabel = new StringBuffer("DayEnd");

    StringBuffer newOrderLabel = new StringBuffer("New");
    StringBuffer retrievingDataLabel = new StringBuffer("Retrieving Data");
    StringBuffer newLiqLabel = new StringBuffer("New Liq");

    /**
     * Top-level window that the content moves into when the frame is detached; it is created
     * hidden in the constructor and only shown by detach.
     */
    private JFrame detachedFrame = null;

    public JMenuItem detachItem = new JMenuItem("Detach");
    public JMenuItem attachItem = new JMenuItem("Attach");
    public JMenuItem printItem = new JMenuItem("Print");

    protected JPopupMenu popupMenu = new JPopupMenu();

    private static Image defaultIcon = null;

    /**
     * True once addFrameTab has wrapped this frame's content in floatingTabs; from then on detach
     * and setVisible move floatingTabs instead of contentPanel.
     */
    private boolean tabbedMode = false;

    /**
     * Set by embedPanel when another frame takes this one's content panel as a tab; isVisible then
     * reports false and setVisible never shows this frame.
     */
    private boolean embedded = false;
    /**
     * Captions of the floatingTabs tabs, kept in tab order so setTabTitles can look each one up
     * again.
     */
    private Vector tabTitles = new Vector();

    /**
     * Renderers made by setColumnRenderer, kept so applyContentFont can push later font changes
     * into them.
     */
    private Vector cellRenderers = new Vector();

    protected JDialog messageDialog = null;

    /**
     * Maximum number of days, counted inclusively, that validateDateRange accepts between From and
     * To.
     */
    protected int dateRange = 5;

    /**
     * Model indexes of the columns named fColor and bColor, found by loadRows; -1 until a load
     * finds them, and left unchanged by a load that does not find them.
     */
    int foregroundColumn = -1;
    int backgroundColumn = -1;

    protected boolean showGrid = true;

    public TradeTableFrame(int width, int height, int defaultWidth, int sizeHeight, String title, boolean closable, boolean resizable,
                           boolean iconifiable, boolean maximizable, ImageIcon icon, boolean plainMode)
    {
        // width and height set the preferred and minimum size of both the frame and the scroll
        // pane, while defaultWidth becomes the starting value of both width fields and, with
        // sizeHeight, is passed to setSize.
        super(title, closable, resizable, iconifiable, maximizable);

        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setLocation(50, 3);
        setPreferredSize(new Dimension(width, height));
        setMinimumSize(new Dimension(width, height));

        if (icon != null)
        {
            setFrameIcon(icon);
        }

        this.width = defaultWidth;
        this.defaultWidth = defaultWidth;
        this.caption = title;

        criteriaButton = new ColorButton("Show Criteria");        

        retrieveButton = new ColorButton("Get");       
        
        etchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, new Color(12, 0, 255), new Color(8, 250, 255));
        paddingBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);

        detachedFrame = new JFrame(title);
        detachedFrame.setVisible(false);
        detachedFrame.setLayout(new BorderLayout());
        detachedFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        // setDefaultIcon must have been called before the first frame is built, because the shared
        // icon is scaled to 16 by 16 here for the detached window.
        detachedFrame.setIconImage(defaultIcon.getScaledInstance(16, 16, 0));
        detachedFrame.addWindowListener(new WindowCloseListener(this));

        tableModel = new SortedTableModel();

        // The model starts with no rows and no columns; loadRows later supplies the columns.
        tableModel.setDataVector(new String[][]
                {
                },
                new String[]
                {
                });

        createTable();

        // copying table contents to the clipboard is disabled
        table.getTransferHandler();
        Action action = TransferHandler.getCopyAction();
        action.setEnabled(false);
        
        this.addInternalFrameListener(new FrameFocusListener(this));

        table.setShowGrid(showGrid);

        if (!showGrid)
        {
            table.setIntercellSpacing(new Dimension(0, 0));
        }

        table.setEnabled(true);
        // Automatic resize is off so the per-column widths from setColumnWidth, setColumnWidths
        // and setFontSize are kept as given instead of being stretched to fit the viewport.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getTableHeader().setReorderingAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        if (!useSelectionColors)
        {
            table.setSelectionForeground(selectionTextColor);
            table.setSelectionBackground(selectionColor);
        }

        scrollPane = new OverlayScrollPane(this, table, 20, 30);
        scrollPane.setPreferredSize(new Dimension(width, height));
        scrollPane.setMinimumSize(new Dimension(width, height));
        scrollPane.getViewport().setOpaque(false);

        // fontSize already equals 14 here, so this call causes no width rescale; it only clamps
        // the size to 10..36 and applies the header and content fonts, which also sets the row
        // height.
        setFontSize(fontSize, true);
        scrollPane.addComponentListener(new ResizeListener(this));

        fromLabel.setPreferredSize(new Dimension(35, 20));
        fromDateBox.setPreferredSize(new Dimension(110, 18));
        toLabel.setPreferredSize(new Dimension(35, 20));
        toDateBox.setPreferredSize(new Dimension(110, 18));

        criteriaButton.setMargin(new Insets(0, 0, 0, 0));
        criteriaButton.setPreferredSize(new Dimension(100, 20));

        allCheckBox.setMargin(new Insets(0, 0, 0, 0));
        todayCheckBox.setMargin(new Insets(0, 0, 0, 0));
        allCheckBox.setSelected(false);
        // The All option starts hidden and disabled; a caller has to call
        // setAllOptionVisible(true) to offer it.
        setAllOptionVisible(false);

        // The criteria start in Today mode: both date boxes show the current calendar date and
        // stay disabled until Today is unchecked.
        fromDateBox.setSelectedItem(dateFormat.format(calendar.getTime()));
        toDateBox.setSelectedItem(dateFormat.format(calendar.getTime()));

        todayCheckBox.setSelected(true);
        fromDateBox.setEnabled(false);
        toDateBox.setEnabled(false);

        criteriaPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        criteriaPanel.add(allCheckBox);
        criteriaPanel.add(todayCheckBox);
        criteriaPanel.add(fromLabel);
        criteriaPanel.add(fromDateBox);
        criteriaPanel.add(toLabel);
        criteriaPanel.add(toDateBox);
        criteriaPanel.setVisible(false);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        
        buttonPanel.add(criteriaButton);
    	toggleBar.setLayout(new BorderLayout());
    	toggleBar.add(buttonPanel, BorderLayout.WEST);

        footerPanel.setLayout(new BorderLayout());
        footerPanel.add(toggleBar, BorderLayout.WEST);
        footerPanel.add(criteriaPanel, BorderLayout.EAST);

        contentPanel.setLayout(new BorderLayout());
        
        tabbedPane = new JTabbedPane();
        tabbedPane.setUI(new GradientTabUI());
        tabbedPane.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));

        // In tabbed mode the Recent tab holds the scroll pane and the Enquiry tab has no
        // component; in plain mode the scroll pane goes straight into the content panel.
        if (!plainMode)
        {
            String[] titles =
                {
                    "Recent", "Enquiry"
                };

            tabbedPane.addTab(titles[0], scrollPane);
            tabbedPane.addTab(titles[1], null);
            tabbedPane.setSelectedIndex(0);
            tabbedPane.addChangeListener(this);
        }

        if (plainMode)
        {
            contentPanel.add(scrollPane, BorderLayout.CENTER);
        }
        else
        {
            contentPanel.add(tabbedPane, BorderLayout.CENTER);
        }

        contentPanel.add(footerPanel, BorderLayout.SOUTH);

        getContentPane().add(contentPanel, BorderLayout.CENTER);

        setSize(defaultWidth, sizeHeight);

        // actionPerformed tells these controls and the two menu items apart by comparing the event
        // source with each field.
        allCheckBox.addActionListener(this);
        todayCheckBox.addActionListener(this);
        criteriaButton.addActionListener(this);

        detachItem.addActionListener(this);
        attachItem.addActionListener(this);
        // Attach stays hidden until Detach is chosen; actionPerformed and attach swap the two
        // items so only one of them is visible at a time.
        attachItem.setVisible(false);
        pack();
    }

    /**
     * Kept separate from the constructor so a subclass can supply a different table; it must
     * assign the table field, since the constructor configures that table right after this call.
     */
    protected void createTable()
    {

        table = new OrderTable(this, tableModel);
    }

    @Override
    public void updateTheme()
    {
        table.setGridColor(grayColor);
        table.getTableHeader().setBackground(panelBackground);
        scrollPane.setBackground(panelBackground);
        scrollPane.setForeground(panelBackground);

        if (!useSelectionColors)
        {
            table.setSelectionForeground(selectionTextColor);
            table.setSelectionBackground(selectionColor);
        }

        if (sortHeaderRenderer != null)
        {
            sortHeaderRenderer.setForeground(sortForeground);
            sortHeaderRenderer.setSortBackground(sortBackground);
            sortHeaderRenderer.setColors(headerForeground, headerBackground);
        }
        else if (headerRenderer != null)
        {
            headerRenderer.setForeground(sortForeground);
            headerRenderer.setSortBackground(sortBackground);
            headerRenderer.setColors(headerForeground, headerBackground);
        }

        // With a grid shown, builds borders that draw a one-pixel gray line under (top) or above
        // (bottom) a cell, each padded by one empty pixel on the same side.
        if (showGrid)
        {
            topBorder = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0),
                    BorderFactory.createMatteBorder(0, 0, 1, 0, grayColor));

            bottomBorder = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0),
                    BorderFactory.createMatteBorder(1, 0, 0, 0, grayColor));
        }
    }

    /**
     * Shared by every frame; the constructor reads it, so set it before creating any frame.
     */
    public static void setDefaultIcon(Image icon)
    {
        defaultIcon = icon;
    }

    /**
     * Only the detached window is affected; the internal frame itself is left as it is.
     */
    public void setAlwaysOnTop(boolean alwaysOnTop)
    {
        if (detachedFrame != null)
        {
            detachedFrame.setAlwaysOnTop(alwaysOnTop);
        }
    }

    /**
     * Pushes a new date into both boxes and the stored calendar. Because of the short-circuit &&,
     * fromDateBox is only updated when toDateBox accepts the date, and the result is true only
     * when both accept it; a null calendar returns false and changes nothing.
     */
    public boolean setDateRange(Calendar calendar)
    {
        boolean changed = false;

        if (calendar != null)
        {
            if (toDateBox.updateDate(calendar) && fromDateBox.updateDate(calendar))
            {

                this.calendar.setTime(calendar.getTime());

                // Only in Today mode are the visible selections moved to the new date; a range the
                // user chose is left as it is.
                if (todayCheckBox.isSelected() && !allCheckBox.isSelected())
                {
                    fromDateBox.setSelectedItem(dateFormat.format(this.calendar.getTime()));
                    toDateBox.setSelectedItem(dateFormat.format(this.calendar.getTime()));
                }

                changed = true;
            }
        }

        return changed;
    }

    /**
     * Returns true without parsing when Today is checked, which also covers All, since choosing
     * All forces Today on. Otherwise both boxes are parsed with dateFormat, and on each failure
     * the user sees an error and focus moves to the From box.
     */
    public boolean validateDateRange()
    {
        boolean valid = false;

        if (todayCheckBox.isSelected())
        {
            valid = true;
        }
        else
        {
            try
            {
                Calendar toCalendar = Calendar.getInstance();
                toCalendar.setTime(dateFormat.parse(toDateBox.getSelectedItem().toString()));
                Calendar fromCalendar = Calendar.getInstance();
                fromCalendar.setTime(dateFormat.parse(fromDateBox.getSelectedItem().toString()));

                if (fromCalendar.after(toCalendar))
                {
                    JOptionPane.showMessageDialog(this, Messages.getMessage(languageId, "905"),
                            Messages.getMessage(languageId, "101"), JOptionPane.ERROR_MESSAGE);
                    fromDateBox.requestFocus();
                }
                else
                {
                    // The earliest accepted From date is To minus (dateRange - 1) days. With
                    // dateRange 5 and To = Mar 10 the bound is Mar 6: From = Mar 6 passes and From
                    // = Mar 5 is rejected, so the range spans at most five calendar days.
                    int dateRangeLimit = dateRange;
                    toCalendar.add(Calendar.DATE, -dateRangeLimit + 1);

                    if (fromCalendar.before(toCalendar))
                    {
                        // Message 906 carries a #s placeholder that is replaced with the day
                        // limit.
                        JOptionPane.showMessageDialog(this, Messages.getMessage(languageId, "906").replaceFirst("#s", String.valueOf(dateRangeLimit)),
                                Messages.getMessage(languageId, "101"), JOptionPane.ERROR_MESSAGE);
                        fromDateBox.requestFocus();
                    }
                    else
                    {
                        valid = true;
                    }
                }
            }
            catch (Exception ex)
            {
                // Any parse failure, such as an empty or badly formatted box, lands here and shows
                // message 907.
                JOptionPane.showMessageDialog(this, Messages.getMessage(languageId, "907"),
                        Messages.getMessage(languageId, "101"), JOptionPane.ERROR_MESSAGE);
                fromDateBox.requestFocus();
            }
        }

        return valid;
    }

    /**
     * The name feeds getColumnPrefix.
     */
    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    /**
     * Sortable tables also get a header click handler; non-sortable tables get a plain header
     * renderer and no click handler.
     */
    protected void setRows(Vector rows, boolean sortable)
    {
        if (sortable)
        {
            loadRows(rows, sortable, true);
        }
        else
        {
            loadRows(rows, sortable, false);
        }
    }

    /**
     * Replaces the column set: it caches header and UI labels for languages 0 to 4, rebuilds the
     * model with no rows and one column per ColumnDef, sizes each column from its stored width,
     * and then installs a header renderer that matches sortable.
     */
    protected void loadRows(Vector rows, boolean sortable, boolean headerClick)
    {
        this.sortable = sortable;
        this.rows = rows;
        int N = this.rows.size();

        // Labels are loaded before setDataVector so the cache is ready for setLanguage; a language
        // whose bundle is missing is skipped without any message.
        loadColumnHeaders(0, "UTF-8");
        loadColumnHeaders(1, "UTF-8");
        loadColumnHeaders(2, "UTF-8");
        loadColumnHeaders(3, "UTF-8");
        loadColumnHeaders(4, "UTF-8");

        // The model is locked while its columns are swapped, as the other methods here lock it
        // around model changes.
        synchronized (tableModel)
        {
            tableModel.setDataVector(new String[][]
                    {
                    }, this.rows.toArray());
            
            // Width -1 keeps each ColumnDef's own width and only applies it, which hides columns
            // whose stored width is zero or less.
            for (int i = 0; i < N; i++)
            {
                setColumnWidth(i, -1);
            }
        }

        tableModel.setSortable(this.sortable);

        if (this.sortable == true)
        {
            sortHeaderRenderer =
                    new SortButtonRenderer(headerForeground, headerBackground,
                    sortForeground, sortBackground, -1);


            JTableHeader tableHeader = table.getTableHeader();
            tableHeader.setDefaultRenderer(sortHeaderRenderer);

            // With headerClick true, a HeaderClickHandler is attached to the header on this load.
            if (headerClick)
            {
                tableHeader.addMouseListener(new HeaderClickHandler(this, tableHeader, sortHeaderRenderer, this));
            }
        }
        else
        {
            headerRenderer =
                    new LabelCellRenderer2(headerForeground, headerBackground,
                    sortForeground, sortBackground, -1);
            table.getTableHeader().setDefaultRenderer(headerRenderer);
        }

        // JTable.getColumn throws IllegalArgumentException when no column has the identifier, so a
        // missing fColor or bColor column is simply ignored.
        TableColumn column = null;
        try
        {
            column = table.getColumn("fColor");
        }
        catch (IllegalArgumentException iae)
        {
        }

        if (column != null)
        {
            foregroundColumn = column.getModelIndex();
        }

        column = null;
        try
        {
            column = table.getColumn("bColor");
        }
        catch (IllegalArgumentException iae)
        {
        }

        if (column != null)
        {
            backgroundColumn = column.getModelIndex();
        }
    }

    /**
     * Installs a new cell renderer with the given alignment for one column, using contentFont at
     * the current size but always plain style; it is kept in cellRenderers so applyContentFont
     * keeps it in step with later font changes.
     */
    public void setColumnRenderer(int columnIndex, int alignment)
    {
        LabelCellRenderer renderer = new LabelCellRenderer(Theme.cellForeground,
                Theme.cellBackground, "", alignment);
        renderer.setFont(new Font(contentFont, Font.PLAIN, fontSize));
        renderer.setAlternateBackground(Theme.altRowBackground);
        renderer.setBackground(paleBlueColor);

        table.getColumnModel().getColumn(columnIndex).setCellRenderer(renderer);
        cellRenderers.add(renderer);
    }

    /**
     * Indexes outside rows are ignored. A width of 0 or more is stored in the ColumnDef first; a
     * negative width reapplies the stored one.
     */
    protected void setColumnWidth(int columnIndex, int width)
    {
        if (columnIndex < 0 || columnIndex >= rows.size())
        {
            return;
        }

        ColumnDef col = (ColumnDef) rows.elementAt(columnIndex);

        if (col != null)
        {
            if (width >= 0)
            {
                col.width = width;
            }

            TableColumn column = table.getColumnModel().getColumn(columnIndex);

            if (column != null)
            {
                column.setMinWidth(0);

                // A stored width of zero or less hides the column (maximum width 0, not
                // resizable); otherwise the column gets a 10-pixel minimum and no maximum.
                // Example: width 80 gives minimum 10, an unbounded maximum and preferred width 80.
                if (col.width <= 0)
                {
                    column.setMaxWidth(0);
                    column.setResizable(false);
                }
                else
                {
                    column.setMinWidth(10);
                    column.setMaxWidth(Integer.MAX_VALUE);
                    column.setResizable(true);
                }

                column.setPreferredWidth(col.width);
            }

            column = null;
        }
    }

    /**
     * Loads the ColH bundle for one language, records a label for that language in each ColumnDef,
     * and then caches the 22 UI strings for that language in labelCache.
     */
    private void loadColumnHeaders(int language, String encoding)
    {
        ResourceBundle rb = null;

        try
        {
            rb = ResourceBundle.getBundle("ColH", Formatter.getLocale(language));

            if (rb != null)
            {
                for (int i = 0; i < rows.size(); i++)
                {
                    ColumnDef col = (ColumnDef) rows.elementAt(i);

                    if (col != null)
                    {
                        try
                        {
                            // Bundle keys are the column name with spaces removed, so a column
                            // named Open Rate is looked up as OpenRate; an empty value or any
                            // lookup or decoding error falls back to the raw column name.
                            String col1 = rb.getString(col.name.replaceAll(" ", ""));

                            if (col1 != null && !col1.equals(""))
                            {
                                // bundle text is read as ISO-8859-1; re-decode it with the given encoding
                                col1 = new String(col1.getBytes("iso-8859-1"), encoding);

                                if (col1 != null && col1.length() > 0)
                                {
                                    col.setLabel(language, col1);
                                }
                            }
                            else
                            {
                                col.setLabel(language, col.name);
                            }
                        }
                        catch (Exception ex)
                        {
                            col.setLabel(language, col.name);
                        }

                        col = null;
                    }
                }

                // Labels are stored by position 0 to 21, from From to NewLiq in the order fetched
                // below; setLanguage reads them with the same numbering.
                Integer id = new Integer(language);
                Vector labels = new Vector(21);
                String label = Formatter.getString(rb, "From");
                String label1 = Formatter.getString(rb, "To");
                String label2 = Formatter.getString(rb, "Today");
                String label3 = Formatter.getString(rb, "HideCriteria");
                String label4 = Formatter.getString(rb, "ShowCriteria");
                String label5 = Formatter.getString(rb, "Get");
                String label6 = Formatter.getString(rb, "Recent");
                String label7 = Formatter.getString(rb, "Enquiry");
                String label8 = Formatter.getString(rb, "Buy");
                String label9 = Formatter.getString(rb, "Sell");
                String label10 = Formatter.getString(rb, "Limit");
                String label11 = Formatter.getString(rb, "Stop");
                String label12 = Formatter.getString(rb, "LIFO");
                String label13 = Formatter.getString(rb, "FIFO");
                String label14 = Formatter.getString(rb, "MANUAL");
                String label15 = Formatter.getString(rb, "GTC");
                String label16 = Formatter.getString(rb, "DayEnd");
                String label17 = Formatter.getString(rb, "Hedge");
                String label18 = Formatter.getString(rb, "NewOrderButton");
                String label19 = Formatter.getString(rb, "AutoUpdate");
                String label20 = Formatter.getString(rb, "RetrievingData");
                String label21 = Formatter.getString(rb, "NewLiq");

                labels.add(label);
                labels.add(label1);
                labels.add(label2);
                labels.add(label3);
                labels.add(label4);
                labels.add(label5);
                labels.add(label6);
                labels.add(label7);
                labels.add(label8);
                labels.add(label9);
                labels.add(label10);
                labels.add(label11);
                labels.add(label12);
                labels.add(label13);
                labels.add(label14);
                labels.add(label15);
                labels.add(label16);
                labels.add(label17);
                labels.add(label18);
                labels.add(label19);
                labels.add(label20);
                labels.add(label21);
                labelCache.put(id, labels);

                id = null;
                labels = null;
                label = label1 = label2 = label3 = label4 = label5 = label6 = label7 = label8 = label9 = label10 = label11 = label12 = label13 = label14 = label15 = label16 = label17 = 
                        label18 = label19 = label20 = label21 = null;
            }
        }
        catch (MissingResourceException mre)
        {
        }
    }

    /**
     * Switches the headers and footer texts to one of the cached languages. Header labels come
     * from each ColumnDef, so loadRows must have run first; if labelCache has no entry for langId
     * because its bundle was missing, only the header font and column headers change.
     */
    public void setLanguage(int langId)
    {
        languageId = langId;

        setHeaderFont(Formatter.getFontName(langId), true);

        for (int i = 0; i < rows.size(); i++)
        {
            ColumnDef col = (ColumnDef) rows.elementAt(i);

            if (col != null)
            {
                table.getColumnModel().getColumn(i).setHeaderValue(col.getLabel(langId));
            }
        }

        Integer id = new Integer(langId);
        Vector labels = (Vector) labelCache.get(id);

        if (labels != null)
        {
            fromLabel.setText((String) labels.elementAt(0));
            toLabel.setText((String) labels.elementAt(1));
            todayCheckBox.setText((String) labels.elementAt(2));
            hideCriteriaLabel = (String) labels.elementAt(3);
            showCriteriaLabel = (String) labels.elementAt(4);

            // The criteria button text follows the panel's current state, so switching language
            // does not flip its meaning.
            if (criteriaPanel.isVisible())
            {
                criteriaButton.setText(hideCriteriaLabel);
            }
            else
            {
                criteriaButton.setText(showCriteriaLabel);
            }

            retrieveButton.setText((String) labels.elementAt(5));

            // Only the non-plain layout has the two Recent and Enquiry tabs to retitle.
            if (tabbedPane.getTabCount() == 2)
            {
                tabbedPane.setTitleAt(0, (String) labels.elementAt(6));
                tabbedPane.setTitleAt(1, (String) labels.elementAt(7));
            }

            buyLabel.setLength(0);
            sellLabel.setLength(0);
            limitLabel.setLength(0);
            stopLabel.setLength(0);
            lifoLabel.setLength(0);
            fifoLabel.setLength(0);
            manualLabel.setLength(0);
            gtcLabel.setLength(0);
            dayEndLabel.setLength(0);
            hedgeLabel.setLength(0);
            newOrderLabel.setLength(0);
            retrievingDataLabel.setLength(0);
            newLiqLabel.setLength(0);

            buyLabel.append((String) labels.elementAt(8));
            sellLabel.append((String) labels.elementAt(9));
            limitLabel.append((String) labels.elementAt(10));
            stopLabel.append((String) labels.elementAt(11));
            lifoLabel.append((String) labels.elementAt(12));
            fifoLabel.append((String) labels.elementAt(13));
            manualLabel.append((String) labels.elementAt(14));
            gtcLabel.append((String) labels.elementAt(15));
            dayEndLabel.append((String) labels.elementAt(16));
            hedgeLabel.append((String) labels.elementAt(17));
            newOrderLabel.append((String) labels.elementAt(18));

            // autoUpdateCheckBox is not created in this class; the null check lets frames without
            // one use this method.
            if (autoUpdateCheckBox != null)
            {
                autoUpdateCheckBox.setText((String) labels.elementAt(19));
            }

            retrievingDataLabel.append((String) labels.elementAt(20));
            newLiqLabel.append((String) labels.elementAt(21));

            // Footer controls use the language's font at a fixed 12 points, independent of the
            // table font size.
            String fontName = Formatter.getFontName(langId);

            Font font = new Font(fontName, Font.PLAIN, 12);
            fromLabel.setFont(font);
            toLabel.setFont(font);
            todayCheckBox.setFont(font);
            criteriaButton.setFont(font);
            retrieveButton.setFont(font);

            if (autoUpdateCheckBox != null)
            {
                autoUpdateCheckBox.setFont(font);
            }
        }

        labels = null;
        id = null;
    }

    /**
     * Example: tableName Orders gives orders_col.
     */
    public String getColumnPrefix()
    {
        return tableName.toLowerCase() + "_col";
    }

    /**
     * Serializes the widths of resizable columns in view order as a list in which each width is
     * followed by a pipe, skipping hidden columns. Example: visible widths 80 and 120 give
     * 80|120|. Any exception yields an empty string.
     */
    public String getColumnWidths()
    {
        StringBuffer buf = new StringBuffer();

        try
        {
            int width;
            TableColumn column;

            width = 0;
            column = null;
            TableColumnModel tableColumnModel = table.getColumnModel();

            int visibleOffset = 0;

            for (int i = 0; i < table.getColumnCount(); i++)
            {
                column = tableColumnModel.getColumn(i);

                if (column != null && column.getMaxWidth() >= 0 && column.getResizable() == true)
                {
                    width = column.getWidth();
                }
                else
                {
                    width = -1;
                }

                if (width >= 0)
                {
                    buf.append(width).append("|");
                }
            }
        }
        catch (Exception ex)
        {
            buf.setLength(0);
        }

        String temp = buf.toString();
        buf = null;

        return temp;
    }

    /**
     * Restores widths saved by getColumnWidths. StringTokenizer drops the trailing empty piece, so
     * 80|120| yields two tokens. The list is applied only when the token count equals the number
     * of resizable columns, matched in order; a width larger than a column's maximum is skipped,
     * and an unparseable token becomes 0 through Formatter.parseInt.
     */
    public void setColumnWidths(String widthList)
    {
        if (widthList != null && widthList.length() > 0)
        {
            int countColumns = countResizableColumns();
            int countWidths = 0;

            StringTokenizer st = new StringTokenizer(widthList, "|");
            Vector v = new Vector();

            while (st.hasMoreElements())
            {
                v.add(st.nextToken());
            }

            st = null;
            countWidths = v.size();

            if (countWidths == countColumns && countWidths > 0)
            {
                int width;
                int widthIndex = 0;
                TableColumn column;

                width = 0;
                column = null;
                TableColumnModel tableColumnModel = table.getColumnModel();

                int visibleOffset = 0;

                for (int i = 0; i < table.getColumnCount(); i++)
                {
                    column = tableColumnModel.getColumn(i);

                    if (column != null && column.getMaxWidth() >= 0 && column.getResizable() == true)
                    {
                        width = Formatter.parseInt((String) v.elementAt(widthIndex), 0);

                        if (column.getMaxWidth() >= width)
                        {
                            column.setPreferredWidth(width);
                        }

                        widthIndex++;
                    }
                }
            }

            v = null;
        }
    }

    /**
     * Counts the columns that getColumnWidths would save; an exception gives 0, which makes
     * setColumnWidths apply nothing.
     */
    private int countResizableColumns()
    {
        int countColumns = 0;

        try
        {
            TableColumn column;

            column = null;
            TableColumnModel tableColumnModel = table.getColumnModel();

            for (int i = 0; i < table.getColumnCount(); i++)
            {
                column = tableColumnModel.getColumn(i);

                if (column != null && column.getMaxWidth() >= 0 && column.getResizable() == true)
                {
                    countColumns++;
                }
            }
        }
        catch (Exception ex)
        {
            countColumns = 0;
        }

        return countColumns;
    }

    /**
     * Brings the table forward wherever it lives. If the detached window is showing, it is
     * de-iconified and raised; otherwise the internal frame is shown, de-iconified and selected,
     * and its font is resized. A vetoed selection or de-iconify is ignored.
     */
    public void showWindow()
    {
        if (detachedFrame != null && detachedFrame.isVisible())
        {
            if (detachedFrame.getState() == Frame.ICONIFIED)
            {
                detachedFrame.setState(Frame.NORMAL);
            }

            detachedFrame.show();
            detachedFrame.toFront();
        }
        else
        {
            show();
            toFront();

            try
            {
                if (isIcon())
                {
                    setIcon(false);
                }

                setSelected(true);
            }
            catch (PropertyVetoException pvex)
            {
            }

            autoSizeFont();
        }
    }

    /**
     * Turning auto sizing on derives the size from the visible area; turning it off applies the
     * given height, clamped by setFontSize.
     */
    public void setAutoFontSize(boolean enabled, int height)
    {
        autoFontSize = enabled;

        if (autoFontSize == true)
        {
            autoSizeFont();
        }
        else
        {
            setFontSize(height, true);
        }
    }

    /**
     * Runs only while the frame is visible and auto sizing is on. The usable height is the
     * viewport height minus 5 plus the header height, split among the rows plus one for the
     * header, then scaled by 0.7. Example: a viewport of 300 and a header of 20 give 315; with 20
     * rows, 315 / 21 = 15, times 0.7 = 10.5, rounded to 11. With no rows or no height it falls
     * back to round(20 * 0.7) = 14.
     */
    protected void autoSizeFont()
    {
        if (isVisible() && autoFontSize)
        {
            // This local shadows the baseHeight field and starts as the fallback size.
            int baseHeight = (int) Math.round(this.baseHeight * 0.7);
            int rowCount = 1;

            double scrollPaneHeight = scrollPane.getViewport().getSize().getHeight() - 5
                    + table.getTableHeader().getBounds().height;

            synchronized (tableModel)
            {
                if (tableModel.getRowCount() > 0 && scrollPaneHeight > 0)
                {
                    rowCount = tableModel.getRowCount() + 1;

                    if (rowCount < 1)
                    {
                        rowCount = 1;
                    }

                    baseHeight = (int) Math.round(scrollPaneHeight / rowCount * 0.7);
                }
            }

            setFontSize(baseHeight, true);
        }
    }

    public void applyFontStyle(int style)
    {
        setFontStyle(style, true);
    }

    public void setFontStyle(int style, boolean restore)
    {
        fontStyle = style;

        if (restore == true)
        {
            applyHeaderFont();
            applyContentFont();
        }
    }

    /**
     * Clamps the height to 10..36, so 8 becomes 10 and 40 becomes 36.
     */
    public void setFontSize(int height, boolean restore)
    {
        if (height < 10)
        {
            height = 10;
        }

        if (height > 36)
        {
            height = 36;
        }

        // When the size changes, every column's preferred width is scaled by new / old so the text
        // still fits. Example: going from 14 to 21 gives a ratio of 1.5, which turns 80 pixels
        // into 120; hidden columns stay at 0.
        if (fontSize != height)
        {
            double ratio = (double) height / (double) fontSize;

            for (int i = 0; i < table.getColumnCount(); i++)
            {
                TableColumn column = (TableColumn) table.getColumnModel().getColumn(i);
                column.setPreferredWidth((int) (column.getPreferredWidth() * ratio));
            }
        }

        fontSize = height;

        if (restore == true)
        {
            applyHeaderFont();
            applyContentFont();
        }
    }

    public void setHeaderFont(String font, boolean restore)
    {
        headerFont = font;

        if (restore == true)
        {
            applyHeaderFont();
        }
    }

    public void setContentFont(String font, boolean restore)
    {
        contentFont = font;

        if (restore == true)
        {
            applyContentFont();
        }
    }

    /**
     * An empty header font name falls back to Arial. The font goes to the installed header
     * renderer (the sort renderer first), or to the header itself when loadRows has not installed
     * one yet, and then the header is laid out again.
     */
    private void applyHeaderFont()
    {
        if (headerFont != null && headerFont.length() == 0)
        {
            headerFont = "Arial";
        }

        Font font = new Font(headerFont, fontStyle, fontSize);

        if (sortHeaderRenderer != null)
        {
            sortHeaderRenderer.setFont(font);
        }
        else if (headerRenderer != null)
        {
            headerRenderer.setFont(font);
        }
        else
        {
            table.getTableHeader().setFont(font);
        }

        table.getTableHeader().resizeAndRepaint();
    }

    /**
     * The table font uses fontStyle, while the per-column renderers always get plain text at the
     * same size. Row height is 1.2 times the font's line height, so a metrics height of 17 gives
     * 20 pixels.
     */
    private void applyContentFont()
    {
        if (contentFont == null || contentFont.length() == 0)
        {
            contentFont = "Arial";
        }

        Font font = new Font(contentFont, fontStyle, fontSize);
        Font font2 = new Font(contentFont, Font.PLAIN, fontSize);
        table.setFont(font);

        scrollPane.setFont(font);

        for (int i = 0; i < cellRenderers.size(); i++)
        {
            ((LabelCellRenderer) cellRenderers.elementAt(i)).setFont(font2);
        }

        FontMetrics fm = getFontMetrics(font);
        int height = (int) (fm.getHeight() * 1.2);
        table.setRowHeight(height);
    }

    public boolean isAutoFontSize()
    {
        return autoFontSize;
    }

    public int getFontSize()
    {
        return fontSize;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Toggling Today resets both boxes to the stored calendar date; they can be edited only
        // while Today is unchecked.
        if (e.getSource() == todayCheckBox)
        {
            fromDateBox.setSelectedItem(dateFormat.format(calendar.getTime()));
            toDateBox.setSelectedItem(dateFormat.format(calendar.getTime()));

            fromDateBox.setEnabled(!todayCheckBox.isSelected());
            toDateBox.setEnabled(!todayCheckBox.isSelected());
        }
        else if (e.getSource() == allCheckBox)
        {
            // Choosing All forces Today on and locks it, so both date boxes end up disabled and
            // cleared to empty text. Unchecking All enables Today again, which is still checked,
            // so the boxes show the stored date again.
            todayCheckBox.setEnabled(!allCheckBox.isSelected());

            if (allCheckBox.isSelected())
            {
                todayCheckBox.setSelected(true);
            }

            fromDateBox.setEnabled(!todayCheckBox.isSelected() && !allCheckBox.isSelected());
            toDateBox.setEnabled(!todayCheckBox.isSelected() && !allCheckBox.isSelected());

            if (todayCheckBox.isSelected() && !allCheckBox.isSelected())
            {
                fromDateBox.setSelectedItem(dateFormat.format(calendar.getTime()));
                toDateBox.setSelectedItem(dateFormat.format(calendar.getTime()));
            }
            else
            {
                fromDateBox.setSelectedItem("");
                toDateBox.setSelectedItem("");
            }
        }
        else if (e.getSource() == criteriaButton)
        {
            if (criteriaPanel.isVisible())
            {
                setCriteriaVisible(false);
            }
            else
            {
                setCriteriaVisible(true);
            }
        }
        else if (e.getSource() == detachItem)
        {
            attachItem.setVisible(true);
            detachItem.setVisible(false);

            // The menu items swap even when the frame is hidden, but the content only moves into
            // the window when the frame is visible.
            if (isVisible())
            {
                detach(true);
            }
        }
        else if (e.getSource() == attachItem)
        {
            attach();
        }
    }

    public void setCriteriaVisible(boolean visible)
    {
        if (visible)
        {
            criteriaButton.setText(hideCriteriaLabel);
            criteriaPanel.setVisible(true);
        }
        else
        {
            criteriaButton.setText(showCriteriaLabel);
            criteriaPanel.setVisible(false);
        }
    }

    /**
     * Produces width,height,x,y,saved,autoFont,fontSize from the normal (unmaximized) bounds, with
     * negative positions raised to 0 and a maximized frame writing -1, -1 for its size. Example: a
     * 400 by 300 frame at (-5, 20), saved, with auto sizing off and font 14, gives
     * 400,300,0,20,1,0,14.
     */
    public String getBoundsString(boolean saved)
    {
        String bounds = "";

        Rectangle normal = getNormalBounds();

        if (normal.x < 0)
        {
            normal.x = 0;
        }

        if (normal.y < 0)
        {
            normal.y = 0;
        }

        if (isMaximum())
        {
            bounds = "-1, -1";
        }
        else
        {
            bounds = String.valueOf(normal.width) + "," + String.valueOf(normal.height);
        }

        bounds += "," + String.valueOf(normal.x);
        bounds += "," + String.valueOf(normal.y);
        bounds += "," + ((saved) ? "1" : "0");
        bounds += "," + ((isAutoFontSize()) ? "1" : "0");
        bounds += "," + String.valueOf(getFontSize());

        return bounds;
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
    }

    public void selectRow(int row, boolean detail)
    {
        setSelection(row, -1, detail);
    }

    /**
     * Records the target row and column, sets MODE_TWO when detail is wanted and MODE_ONE
     * otherwise, and then applies the selection at once.
     */
    public void setSelection(int row, int col, boolean detail)
    {
        detailRow = row;

        if (detail)
        {
            detailMode = MODE_TWO;
        }
        else
        {
            detailMode = MODE_ONE;
        }

        detailColumn = col;
        refreshDetail();
    }

    /**
     * Any data change reapplies the current detail selection so that it survives model updates.
     */
    public void onDataChanged(FieldCodec codec)
    {
        refreshDetail();
    }

    /**
     * With a recorded row and mode, the model is asked to order by row or by column (chosen by
     * useAlternateDetail) and is told whether MODE_TWO is active; otherwise the model only
     * rebuilds its row map.
     */
    public void refreshDetail()
    {
        if (detailMode != MODE_NONE && detailRow != -1)
        {
            if (useAlternateDetail)
            {
                ((SortedTableModel) table.getModel()).sortByRow(
                        detailRow, detailMode == MODE_TWO, detailColumn);
            }
            else
            {
                ((SortedTableModel) table.getModel()).sortByColumn(
                        detailRow, detailMode == MODE_TWO, detailColumn);
            }
        }
        else
        {
            tableModel.ensureRowMap();
        }
    }

    /**
     * Drops all rows under the model lock, then clears the focus and highlight state, repainting
     * if a highlight was showing.
     */
    public void clearRows()
    {
        synchronized (tableModel)
        {
            tableModel.setRowCount(0);
        }

        updateHighlight(false, false);
    }

    /**
     * Shows message 908 in a non-modal dialog, at most one at a time: while one is visible nothing
     * happens, and a hidden earlier dialog is disposed before a new one is built.
     */
    protected void showMessage()
    {
        if (messageDialog == null || !messageDialog.isVisible())
        {
            JOptionPane optionPane = new JOptionPane(Messages.getDefaultMessage("908"),
                    JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);

            if (messageDialog != null)
            {
                messageDialog.dispose();
                messageDialog = null;
            }

            messageDialog = optionPane.createDialog(this, Messages.getDefaultMessage("101"));
            optionPane = null;
            messageDialog.setModal(false);
            messageDialog.show();
        }
    }

    /**
     * Hides or shows the Today box and both date pickers with their labels; when showing them in
     * Today mode, the pickers are reset to the stored date.
     */
    public void setDateControlsVisible(boolean visible)
    {
        todayCheckBox.setVisible(visible);

        fromLabel.setVisible(visible);
        fromDateBox.setVisible(visible);
        toLabel.setVisible(visible);
        toDateBox.setVisible(visible);

        if (visible && todayCheckBox.isSelected() && !allCheckBox.isSelected())
        {
            fromDateBox.setSelectedItem(dateFormat.format(calendar.getTime()));
            toDateBox.setSelectedItem(dateFormat.format(calendar.getTime()));
        }
    }

    /**
     * Visibility and enablement change together, so a hidden All box cannot stay selectable.
     */
    public void setAllOptionVisible(boolean visible)
    {
        allCheckBox.setVisible(visible);
        allCheckBox.setEnabled(visible);
    }

    public void setDatePanelVisible(boolean show, boolean autoRetrieve)
    {
        setDateControlsVisible(show);
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Showing a standalone frame puts its content (floatingTabs or contentPanel) back into
        // this frame, because a Swing component has only one parent and detach may have moved it
        // into the window. If the detached window is already showing, the request goes to
        // detach(false) instead, which keeps the window's position. Hiding, and any request while
        // embedded, only hides this frame.
        if (visible && !embedded)
        {
            if (!detachedFrame.isVisible())
            {
                if (tabbedMode)
                {
                    add(floatingTabs);
                }
                else
                {
                    add(contentPanel);
                }

                detachedFrame.setVisible(false);
                toFront();

                try
                {
                    if (isIcon())
                    {
                        setIcon(false);
                    }

                    setSelected(true);
                }
                catch (PropertyVetoException pvex)
                {
                }

                super.setVisible(true);
            }
            else
            {
                detach(false);
            }
        }
        else
        {
            super.setVisible(false);
        }
    }

    @Override
    public void setTitle(String title)
    {
        // Keeps the detached window's title in step with this frame.
        super.setTitle(title);

        if (detachedFrame != null)
        {
            detachedFrame.setTitle(title);
        }
    }

    /**
     * Hides the internal frame through its default close action (hide, set in the constructor),
     * then moves the current content into the detached window. With reposition, the frame's
     * location is converted from its parent's coordinates to screen coordinates so the window
     * opens over the same spot; the window always takes the frame's size.
     */
    public void detach(boolean reposition)
    {
        if (isVisible())
        {
            doDefaultCloseAction();
        }

        if (tabbedMode)
        {
            detachedFrame.add(floatingTabs);
        }
        else
        {
            detachedFrame.add(contentPanel);
        }

        if (reposition)
        {
            Point curLoc = getLocation();

            SwingUtilities.convertPointToScreen(curLoc, (JComponent) getParent());
            detachedFrame.setLocation(curLoc);
        }

        detachedFrame.setSize(getSize());
        detachedFrame.setVisible(true);
        detachedFrame.toFront();
    }

    /**
     * The window is hidden before setVisible(true) so that setVisible takes the branch that moves
     * the content back into this frame.
     */
    public void attach()
    {
        attachItem.setVisible(false);
        detachItem.setVisible(true);
        detachedFrame.setVisible(false);
        setVisible(true);
    }

    public String getCaption()
    {
        return caption;
    }

    /**
     * Hands the content panel to a host frame; after this call isVisible reports false and
     * setVisible(true) no longer shows this frame.
     */
    public JPanel embedPanel()
    {
        embedded = true;
        return contentPanel;
    }

    /**
     * The first call wraps this frame's own content in a new tab strip as tab 0 under its caption
     * and switches to tabbed mode; each call then adds the given frame's content panel as another
     * tab and marks that frame embedded. tabTitles grows in the same order as the tabs.
     */
    public void addFrameTab(TradeTableFrame frame)
    {
        if (floatingTabs == null)
        {
            floatingTabs = new JTabbedPane();
            floatingTabs.setUI(new GradientTabUI());
            floatingTabs.setOpaque(false);
            floatingTabs.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
            floatingTabs.addTab(caption, contentPanel);
            floatingTabs.setSelectedIndex(0);
            floatingTabs.addChangeListener(this);
            getContentPane().add(floatingTabs, BorderLayout.CENTER);
            tabbedMode = true;
            tabTitles.add(caption);
        }

        if (floatingTabs != null && tabbedMode)
        {
            String title = frame.getCaption();
            tabTitles.add(title);
            floatingTabs.addTab(title, frame.embedPanel());
        }
    }

    /**
     * Retitles each tab from the bundle, using its stored caption with spaces removed as the key,
     * so Open Orders is looked up as OpenOrders.
     */
    public void setTabTitles(ResourceBundle rb)
    {
        if (floatingTabs != null && tabbedMode)
        {
            for (int i = 0; i < floatingTabs.getTabCount(); i++)
            {
                String title = Formatter.getString(rb, ((String) tabTitles.elementAt(i)).replaceAll(" ", ""));

                floatingTabs.setTitleAt(i, title);
            }
        }
    }

    /**
     * Embedded frames always report hidden, which also stops autoSizeFont and the Detach menu
     * action from acting on them.
     */
    @Override
    public boolean isVisible()
    {
        if (embedded)
        {
            return false;
        }
        else
        {
            return super.isVisible();
        }
    }

    /**
     * A highlight is shown only when it is requested and the frame is not focused; the scroll pane
     * repaints only when that result changes.
     */
    public void updateHighlight(boolean newFocus, boolean highlight)
    {
        focused = newFocus;

        boolean newHighlight = false;

        if (highlight && !focused)
        {
            newHighlight = true;
        }

        if (newHighlight != highlighted)
        {
            highlighted = newHighlight;
            scrollPane.repaint();
        }
    }

}
