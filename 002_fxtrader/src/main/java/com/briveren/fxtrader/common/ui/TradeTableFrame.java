package com.briveren.fxtrader.common.ui;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.util.Instrument;
import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.UiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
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
import javax.swing.JInternalFrame;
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
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Base internal frame showing a data table with an optional date criteria panel.<p>
 * The frame can be detached into a separate window and attached again, and the
 * panels of other frames can be added to it as tabs.
 */
public class TradeTableFrame extends BaseInternalFrame implements ActionListener, ChangeListener{
  private String tableName = "";

  protected String title = null;

  /** List of Instruments that keeps track of the columns defined */
  protected Vector columns = null;

  /** Localized labels per language id */
  protected HashMap localizedHeaders = new HashMap();

  private int langId = 0;

  private boolean fancyHeader = true;

  /** When set, the summary row is the first row instead of the last */
  protected boolean reverseRows = false;

  /** Header renderer used with fancy headers */
  private TableButtonRenderer sortHeaderRenderer = null;

  /** Header renderer used with plain headers */
  private ButtonCellRenderer plainHeaderRenderer = null;

  /** Highlighting (i.e. selection view) of rows can be flagged here */
  protected boolean highlightSelection = true;

  /** Store base font size for 'auto-resizing' use */
  protected int baseSize = 20;
  protected double preferredWidth;
  protected double fixedWidth;

  protected String headerFontName = "Dialog";
  protected String cellFontName = "Dialog";
  protected int headerFontStyle = Font.PLAIN;
  protected int fontSize = (int)((double)baseSize * 0.7);

  /** Flag to indicate default auto-resize rows based on jtable size */
  protected boolean autoSize = false;

  protected JTable dataTable;
  protected FilteredTableModel tableModel;
  protected JScrollPane scrollPane;
  protected JTabbedPane mainTabs;
  protected JTabbedPane detachedTabs;

  protected Color comboBackground = Color.white;
  protected Color comboBorderColor = Color.lightGray;

  // Color of table grids
  protected Color gridColor = new Color(127,127,127);

  /** Main Color for even-numbered rows */
  protected Color rowEvenBackground = new Color(249,255,255);
  /** Main Color for odd-numbered rows */
  protected Color rowOddBackground = new Color(229,238,243);
  protected Color headerBackground = Color.white;

  protected Color rowEvenForeground = Color.black;
  protected Color rowOddForeground = Color.black;

  protected Color selectionBackground = new Color(197,238,254);
  protected Color selectionForeground = new Color(0,0,0);// Black

  protected Color buyColor = Color.green.darker();
  protected Color sellColor = Color.red;

  protected JPanel mainPanel = new JPanel();
  protected JPanel southPanel = new JPanel();
  protected JPanel westPanel = new JPanel();
  protected JPanel criteriaPanel = new JPanel();


  // Flag whether data is being retrieved
  private boolean retrieving = false;

  // Flag to show message or not
  private boolean showRetrieving = false;

  protected JCheckBox allCheckBox = new JCheckBox(" All", false);

  protected JCheckBox todayCheckBox = new JCheckBox(" Today", true);

  protected DateCombo toDateCombo = new DateCombo(comboBackground, comboBorderColor);
  protected DateCombo fromDateCombo = new DateCombo(comboBackground, comboBorderColor);

  protected JLabel fromLabel = new JLabel("From");
  protected JLabel toLabel = new JLabel("To");

  // Date used when 'Today' is selected
  protected Calendar calendar = Calendar.getInstance();
  protected SimpleDateFormat dateFormat =  new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);

  // Attributes tracking the sort per frame
  protected int selectedRow = -1;
  protected int sortIndex = -1;
  protected int selectAction = 0;

  /**
   * When set, summary rows use the default renderer and sorting uses
   * the model's filtered sort.
   */
  protected boolean groupedView = false;

  protected boolean flagFlag = false;

  // Values for selectAction
  protected final int actionNone = 0;

  protected final int actionAscending = 1;

  protected final int actionDescending = 2;

  protected final int actionMixed = 3;

  private String showLabel = "Show Criteria";
  private String hideLabel = "Hide Criteria";

  // Criteria toggle and 'Get' buttons
  protected JButton toggleButton = null;
  protected JButton getButton = null;

  /** Optional auto-update checkbox, created by subclasses */
  protected JCheckBox autoUpdateBox = null;

  protected Border focusBorder = null;
  private Border reverseBorder = null; // for summary rows when rows are reversed
  private Border normalBorder = null; // for summary rows otherwise

  private StringBuffer buyText = new StringBuffer("Buy");
  private StringBuffer sellText = new StringBuffer("Sell");
  private StringBuffer limitText = new StringBuffer("Limit");
  private StringBuffer stopText = new StringBuffer("Stop");
  private StringBuffer blankText = new StringBuffer("");
  private StringBuffer lifoText = new StringBuffer("LIFO");
  private StringBuffer fifoText = new StringBuffer("FIFO");
  private StringBuffer manualText = new StringBuffer("Manual");
  private StringBuffer gtcText = new StringBuffer("GTC");
  private StringBuffer dayEndText = new StringBuffer("DayEnd");
  private StringBuffer newText = new StringBuffer("New");
  private StringBuffer retrievingText = new StringBuffer("Retrieving Data");


  private JFrame detachedFrame = null;

  // Popup menu items
  public JMenuItem detachItem = new JMenuItem("Detach");
  public JMenuItem attachItem = new JMenuItem("Attach");
  public JMenuItem printItem = new JMenuItem("Print");
  protected JPopupMenu popupMenu = new JPopupMenu();

  private static Image iconImage = null;

  private boolean tabbedDetached = false;
  private boolean panelTaken = false;
  private Vector tabTitles = new Vector();

  private Vector criteriaRenderers = new Vector();

  protected JDialog dialog = null;

  /** Max number of days allowed in the date range */
  protected int maxDays = 5;

  //
  // Model indexes of the optional "fColor" and "bColor" columns,
  // set when the columns are assigned
  //
  private int fColorIndex = -1;
  private int bColorIndex = -1;

  /**
   * Standard constructor for many subclasses, below is typical content
   * @param w Preferred and minimum width
   * @param h Preferred and minimum height
   * @param mW Initial width
   * @param mH Initial height
   * @param tName Title for the internal frame
   * @param closable
   * @param resizable
   * @param maximizable
   * @param iconifiable
   * @param anImage Optional image to set
   * @param listOnly If this TradeTableFrame is just plain JTable; use no tabs
   */
  public TradeTableFrame(int w,
                         int h,
                         int mW,
                         int mH,
                         String tName,
                         boolean closable,
                         boolean resizable,
                         boolean maximizable,
                         boolean iconifiable,
                         ImageIcon anImage,
                         boolean listOnly){

    super(tName, closable, resizable, maximizable, iconifiable);

    // Explicitly set to hide!!
    setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
    setLocation(50, 3);

    setPreferredSize(new Dimension(w,h));
    setMinimumSize(new Dimension(w,h));

    if(anImage != null){
      setFrameIcon(anImage);
    }

    fixedWidth = mW;
    preferredWidth = mW;
    title = tName;

    toggleButton = new GradientButton("Show Criteria");
    getButton = new GradientButton("Get");

    focusBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, new Color(12,0,255), new Color(8,250,255));

    // Top level window used when the frame is detached
    detachedFrame = new JFrame(tName);
    detachedFrame.setVisible(false);
    detachedFrame.setLayout(new BorderLayout());
    detachedFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    detachedFrame.setIconImage(iconImage.getScaledInstance(16, 16, 0));
    WindowListener listener = new WindowAdapter(){
      public void windowClosing(WindowEvent e){
        attachWindow();
      }
    };
    detachedFrame.addWindowListener(listener);

    // Initialize our model
    tableModel = new FilteredTableModel();
    tableModel.setDataVector(new String[][]{},new String[]{});

    createTable();

    TransferHandler handler = dataTable.getTransferHandler();
    Action copyAction = TransferHandler.getCopyAction();
    copyAction.setEnabled(false);

    InternalFrameAdapter ifAdpater = new InternalFrameAdapter(){
      public void internalFrameActivated(InternalFrameEvent e){
        dataTable.requestFocus();
      }
    };
    addInternalFrameListener(ifAdpater);

    dataTable.setShowGrid(true);
    dataTable.setEnabled(true);
    dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    dataTable.getTableHeader().setReorderingAllowed(false);
    dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    if(highlightSelection == false){
      dataTable.setSelectionForeground(selectionForeground);
      dataTable.setSelectionBackground(selectionBackground);
    }

    scrollPane = new JScrollPane(dataTable,
                                 JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                 JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED){
      public void paint(Graphics g){
        super.paint(g);
        if(showRetrieving){
          if(retrievingText != null){
            g.drawString(retrievingText.toString(), 300, 60);
          }
        }
      }
    };

    scrollPane.setPreferredSize(new Dimension(w,h));
    scrollPane.setMinimumSize(new Dimension(w,h));
    scrollPane.getViewport().setOpaque(false);
    setFontSize(fontSize, true);

    ComponentAdapter cAdapter = new ComponentAdapter(){
      public void componentResized(ComponentEvent e){
        resizeRows();
      }
    };
    scrollPane.addComponentListener(cAdapter);

    fromLabel.setPreferredSize(new Dimension(35, 20));
    fromDateCombo.setPreferredSize(new Dimension(110, 18));

    toLabel.setPreferredSize(new Dimension(35, 20));
    toDateCombo.setPreferredSize(new Dimension(110,18));

    toggleButton.setMargin(new Insets(0,0,0,0));
    toggleButton.setPreferredSize(new Dimension(100,20));

    allCheckBox.setMargin(new Insets(0,0,0,0));
    todayCheckBox.setMargin(new Insets(0,0,0,0));

    allCheckBox.setSelected(false);
    setAllCheckVisible(false);
    fromDateCombo.setSelectedItem(dateFormat.format(calendar.getTime()));

    toDateCombo.setSelectedItem(dateFormat.format(calendar.getTime()));
    todayCheckBox.setSelected(true);
    fromDateCombo.setEnabled(false);
    toDateCombo.setEnabled(false);

    criteriaPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
    criteriaPanel.add(allCheckBox);
    criteriaPanel.add(todayCheckBox);
    criteriaPanel.add(fromLabel);
    criteriaPanel.add(fromDateCombo);
    criteriaPanel.add(toLabel);
    criteriaPanel.add(toDateCombo);
    criteriaPanel.setVisible(false);

    JPanel toToggle = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
    toToggle.add(toggleButton);

    westPanel.setLayout(new BorderLayout());
    westPanel.add(toToggle, BorderLayout.WEST);

    southPanel.setLayout(new BorderLayout());
    southPanel.add(westPanel, BorderLayout.WEST);
    southPanel.add(criteriaPanel, BorderLayout.EAST);

    mainPanel.setLayout(new BorderLayout());

    // Add tabs for data display
    mainTabs = new JTabbedPane();
    mainTabs.setUI(new GradientTabUI());
    mainTabs.setFont(new Font("Dialog", Font.PLAIN, 12)); // Default init font to use

    if(listOnly == false){
      String[] tabTitles = new String[]{"Recent","Enquiry"};
      mainTabs.addTab(tabTitles[0], scrollPane);
      mainTabs.addTab(tabTitles[1], null);

      mainTabs.setSelectedIndex(0);
      mainTabs.addChangeListener(this);
    }
    if(listOnly){
      mainPanel.add(scrollPane, BorderLayout.CENTER);
    }
    else{
      mainPanel.add(mainTabs, BorderLayout.CENTER);
    }

    mainPanel.add(southPanel,BorderLayout.SOUTH);
    getContentPane().add(mainPanel, BorderLayout.CENTER);

    setSize(mW, mH);

    updateColors();

    allCheckBox.addActionListener(this);
    todayCheckBox.addActionListener(this);
    toggleButton.addActionListener(this);

    detachItem.addActionListener(this);
    attachItem.addActionListener(this);
    attachItem.setVisible(false);

    pack();
  }

  protected void createTable(){
    //
    // Table on the frame's model; the inner class reads the frame's settings
    //
    dataTable = new JTable(tableModel){
      public boolean isCellEditable(int row, int column){
        return false;
      }

      public boolean isSummaryRow(int row){
        boolean isSummary = false;
        if(reverseRows) isSummary = (row == 0);
        else isSummary = (row == getRowCount() - 1);

        return isSummary;
      }

      // Formats and colours cells according to the column settings.
      // Optional "fColor" and "bColor" columns supply the row colours.
      //
      public Component prepareRenderer(TableCellRenderer renderer, int row, int column){
        Component c = null;
        int colIndex = dataTable.convertColumnIndexToModel(column);
        boolean grouped = false;

        if(colIndex >= 0 && colIndex < columns.size()){
          Instrument instr = (Instrument)columns.elementAt(colIndex);
          if(instr != null){

            // Summary rows of grouped views use the default label renderer
            if((groupedView == true && isSummaryRow(row))){
              c = super.prepareRenderer(dataTable.getDefaultRenderer(JLabel.class), row, colIndex);
              grouped = true;
            }
            else{
              c = super.prepareRenderer(renderer, row, colIndex);
              grouped = false;
            }

            if(instr.id > 0 && c != null){
              String valStr = null;
              JLabel jl = (JLabel)c;
              double valNum = 0;
              Color fColor = null;
              Color bColor = null;

              //
              // Read the value and the optional row colours
              // under the model lock
              //
              synchronized(tableModel){
                try{
                  valStr = (String)tableModel.getValueAt(row, colIndex);
                }
                catch(Exception e){
                  valStr = "";
                }

                if(fColorIndex >= 0){
                  fColor = (Color)tableModel.getValueAt(row, fColorIndex);
                }

                if(bColorIndex >= 0){
                  bColor = (Color)tableModel.getValueAt(row, bColorIndex);
                }
              }

              if(highlightSelection == true || (dataTable.isRowSelected(row) == false)){
                if(row % 2 == 0){
                  jl.setBackground(rowEvenBackground);
                  jl.setForeground(rowEvenForeground);
                }
                else{
                  jl.setBackground(rowOddBackground);
                  jl.setForeground(rowOddForeground);
                }
              }

              // Border for summary rows
              if(grouped){
                if(reverseRows){
                  jl.setBorder(reverseBorder);
                }
                else{
                  jl.setBorder(normalBorder);
                }
              }

              if(highlightSelection == true){
                if(dataTable.isRowSelected(row) == true && (c instanceof GradientLabel) == false){
                  jl.setBorder(focusBorder);
                }
              }

              //
              // Numeric formatting depending on the column group
              //
              if(instr.group >= 0){
                valNum = NumberUtil.parseDouble(valStr, 0);
                try{
                  String text = null;
                  if(valStr != null && valStr.length() > 0){
                    if(instr.group == 1){
                      text = NumberUtil.formatPlain(valNum);
                    }
                    else if(instr.group == 2){
                      text = NumberUtil.formatGrouped(valNum);
                    }
                    else if(instr.group == 0){
                      text = NumberUtil.formatSigned(valNum);
                    }
                    else if(instr.group == 3){
                      text = NumberUtil.formatPercent(valNum);
                    }
                  }
                  else{
                    text = "";
                  }

                  jl.setText(text);
                }
                catch(IllegalArgumentException err){
                  // Keep the renderer's text
                }
              }

              if(fColor == null){
                if(UiConstants.colorR != null && (c instanceof TableCellLabel)){
                  c.setForeground(UiConstants.colorR);
                }
                else if((row % 2) == 0){
                  jl.setForeground(rowEvenForeground);
                }
                else{
                  jl.setForeground(rowOddForeground);
                }
              }
              else{
                jl.setForeground(fColor);
              }

              if(instr.digits == 1){
                // Buy/Sell text and colour
                if(valStr != null){
                  if(valStr.startsWith("B")){
                    jl.setForeground(buyColor);
                    jl.setText(buyText.toString());
                    fColor = buyColor;
                  }
                  else if(valStr.startsWith("S")){
                    jl.setForeground(sellColor);
                    jl.setText(sellText.toString());
                    fColor = sellColor;
                  }
                }
              }
              else if(instr.digits == 2){
                // Colour by sign of the value
                valNum = NumberUtil.parseDouble(valStr, 0);
                if(valNum >= 0){
                  jl.setForeground(buyColor);
                }
                else{
                  jl.setForeground(sellColor);
                }
              }
              else if(instr.digits == 3){
                // Orders: Limit/Stop text Alias..
                if(valStr != null){
                  if(valStr.startsWith("L")){
                    jl.setText(limitText.toString());
                  }
                  else{
                    jl.setText(stopText.toString());
                  }
                }
              }
              else if(instr.digits == 4){
                // Orders: GTC/DayEnd text Alias ..
                if(valStr != null){
                  if(valStr.startsWith("GTC")){
                    jl.setText(gtcText.toString());
                  }
                  else if(valStr.startsWith("Day")){
                    jl.setText(dayEndText.toString());
                  }
                  else{ // If as is, with defaults
                    jl.setText(valStr);
                  }
                }
              }
              else if(instr.digits == 5){
                // Orders: FIFO/LIFO/MANUAL text Alias.. Also 'None' to be 'Blank'
                // FIFO => F ; LIFO => L ; Manual => M ; none => N
                if(valStr != null){
                  if(valStr.startsWith("L")){
                    jl.setText(lifoText.toString());
                  }
                  else if(valStr.startsWith("F")){
                    jl.setText(fifoText.toString());
                  }
                  else if(valStr.startsWith("M")){
                    jl.setText(manualText.toString());
                  }
                  else if(valStr.startsWith("N")){
                    jl.setText(blankText.toString());
                  }
                  else{ // If as is, with defaults
                    jl.setText(valStr);
                  }
                }
              }
              else if(instr.digits == 6){
                // Orders: localized 'New' text
                if(valStr != null && valStr.equals("New")){
                  jl.setText(newText.toString());
                }
                else{
                  jl.setText(valStr);
                }
              }
              else if(instr.digits == 7){
                // Formatted value text
                if(valStr != null){
                  jl.setText(NumberUtil.formatValue(valStr));
                }
              }

              // Row colours take precedence
              if(fColor != null){
                jl.setForeground(fColor);
              }

              if(bColor != null){
                jl.setBackground(bColor);
              }

              // Set justification for the column by updating jlabel alignment
              jl.setHorizontalAlignment(instr.scale);
              valStr = null;
              jl = null;
            }
          }
          instr = null;
        }

        // Default rendering if nothing was prepared above
        if(c == null){
          c = super.prepareRenderer(renderer, row, colIndex);
        }

        return c;
      }
    };
  }

  /**
   * Changes the colors used for the tables.
   * @param rowEvenB BG Color for Even-numbered rows
   * @param rowOddB BG Color for Odd-numbered rows.
   * @param rowEvenF FG Color for Even-numbered rows.
   * @param rowOddF FG Color for Odd-numbered rows.
   * @param colBack Not used
   * @param colFore Not used
   * @param colB Color for Buy-indicators
   * @param colS Color for Sell-indicators
   * @param colGrid Color for table grids, kept if null
   * @param colHeader Color for the table header
   */
  public void setColors(Color rowEvenB, Color rowOddB, Color rowEvenF, Color rowOddF,
                        Color colBack,
                        Color colFore,
                        Color colB, Color colS, Color colGrid, Color colHeader){

    rowEvenBackground = rowEvenB;
    rowOddBackground = rowOddB;

    rowEvenForeground = rowEvenF;
    rowOddForeground = rowOddF;

    buyColor = colB;
    sellColor = colS;

    if(colGrid != null){
      gridColor = colGrid;
    }

    headerBackground = colHeader;

    updateColors();
  }

  public void updateColors(){
    dataTable.setGridColor(gridColor);
    dataTable.getTableHeader().setBackground(headerBackground);

    scrollPane.setBackground(headerBackground);
    scrollPane.setForeground(headerBackground);

    reverseBorder = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0,0,1,0),
                                                       BorderFactory.createMatteBorder(0,0,1,0,gridColor));

    normalBorder = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1,0,0,0),
                                                      BorderFactory.createMatteBorder(1,0,0,0,gridColor));
  }

  public static void setIconImage(Image anImage){
    iconImage = anImage;
  }

  public void setAlwaysOnTop(boolean toTop){
    if(detachedFrame != null){
      detachedFrame.setAlwaysOnTop(toTop);
    }
  }

  /**
   * Sets the current date used by the date criteria controls. If 'Today' is
   * selected and 'All' is not, both date combos are updated.
   * @param aCal The new current date
   * @return True if the date was accepted
   */
  public boolean setDateRange(Calendar aCal){
    boolean done = false;
    if(aCal != null && toDateCombo.setDate(aCal) && fromDateCombo.setDate(aCal)){
      calendar.setTime(aCal.getTime());
      if(todayCheckBox.isSelected()){
        if(allCheckBox.isSelected() == false){
          fromDateCombo.setSelectedItem(dateFormat.format(calendar.getTime()));
          toDateCombo.setSelectedItem(dateFormat.format(calendar.getTime()));
        }
      }
      done = true;
    }
    return done;
  }

  /**
   * Validates the selected date range: the from date must not be after the
   * to date and the range may cover at most <code>maxDays</code> days.
   * @return True if 'Today' is selected or the range is valid.
   */
  public boolean validateCriteria(){
    boolean isValid = false;
    if(todayCheckBox.isSelected()){
      isValid = true;
    }
    else{
      try{
        Calendar toDate = Calendar.getInstance();
        toDate.setTime(dateFormat.parse(toDateCombo.getSelectedItem().toString()));

        Calendar fromDate = Calendar.getInstance();
        fromDate.setTime(dateFormat.parse(fromDateCombo.getSelectedItem().toString()));

        // we prevent selection of from-date AFTER to-date
        if(fromDate.after(toDate)){
          JOptionPane.showMessageDialog(this,
                                        MessageResolver.getMessageByType(langId, "905"),
                                        MessageResolver.getMessageByType(langId, "101"),
                                        JOptionPane.ERROR_MESSAGE);
          fromDateCombo.requestFocus();
        }
        else{
          // The from date must not be earlier than (maxDays - 1) days before the to date
          int maxSelect = maxDays;
          toDate.add(Calendar.DATE, ((-maxSelect) + 1));

          if(fromDate.before(toDate)){
            JOptionPane.showMessageDialog(this,
                                          MessageResolver.getMessageByType(langId, "906").replaceFirst("#s", String.valueOf(maxSelect)),
                                          MessageResolver.getMessageByType(langId, "101"),
                                          JOptionPane.ERROR_MESSAGE);
            fromDateCombo.requestFocus();
          }
          else{
            isValid = true;
          }
        }
      }
      catch(Exception e){
        JOptionPane.showMessageDialog(this,
                                      MessageResolver.getMessageByType(langId, "907"),
                                      MessageResolver.getMessageByType(langId, "101"),
                                      JOptionPane.ERROR_MESSAGE);
        fromDateCombo.requestFocus();
      }
    }
    return isValid;
  }

  public void setTableName(String aName){
    this.tableName = aName;
  }

  /**
   * Set columns available to be displayed as headers.
   * @param c Vector of columns
   * @param fancyHeader If fancy buttons on column headers is used
   */
  protected void setColumns(Vector c, boolean fancyHeader){
    if(fancyHeader){
      setColumnsAndModel(c,fancyHeader,true);
    }
    else{
      setColumnsAndModel(c,fancyHeader,false);
    }
  }

  /**
   * Same as above with control over the header mouse listener
   * @param cols New columns
   * @param fancyHeader If fancy buttons on column headers is used
   * @param createModel Also adds the mouse listener to a fancy header
   */
  protected void setColumnsAndModel(Vector cols, boolean fancyHeader, boolean createModel){
    int count;
    this.fancyHeader = fancyHeader;
    columns = cols;
    count = columns.size();

    // Load the labels of all languages so switching later on is quick
    loadHeaders(0, "UTF-8");
    loadHeaders(1, "UTF-8");
    loadHeaders(2, "UTF-8");
    loadHeaders(3, "UTF-8");
    loadHeaders(4, "UTF-8");

    synchronized(tableModel){
      // Create an empty data & column array; rows are added afterwards
      tableModel.setDataVector(new String[][]{}, columns.toArray());

      for(int i = 0; i < count; i++){
        setColumnWidth(i, -1);
      }
    }
    tableModel.setMapRows(this.fancyHeader);

    if(fancyHeader){
      // Reassign header renderer
      sortHeaderRenderer  = new TableButtonRenderer();
      JTableHeader header = dataTable.getTableHeader();
      header.setDefaultRenderer(sortHeaderRenderer);

      if(createModel){
        header.addMouseListener(new HeaderClickHandler(this, header, sortHeaderRenderer, this));
      }
    }
    else{
      // PlainHeader default is much simpler
      plainHeaderRenderer = new ButtonCellRenderer();
      dataTable.getTableHeader().setDefaultRenderer(plainHeaderRenderer);
    }

    TableColumn col = null;
    try{
      col = dataTable.getColumn("fColor");
    }
    catch(IllegalArgumentException e){
    }
    if(col != null){
      fColorIndex = col.getModelIndex();
    }

    // Get color index for backgroundColor if any as well
    col = null;
    try{
      col = dataTable.getColumn("bColor");
    }
    catch(IllegalArgumentException e){
    }
    if(col != null){
      bColorIndex = col.getModelIndex();
    }
    col = null;
  }

  /**
   * Installs a cell renderer with the given alignment on a column.
   */
  public void setColumnFormat(int col, int alignment){
    Font unselectFont = new Font(cellFontName, Font.PLAIN, fontSize);
    TableCellLabel renderer = new TableCellLabel(UiConstants.colorPale, UiConstants.colorBlue2, "", alignment);
    renderer.setFont(unselectFont);
    dataTable.getColumnModel().getColumn(col).setCellRenderer(renderer);
    criteriaRenderers.add(renderer);
  }

  /**
   * Sets new width for a specific column
   * @param column Column index
   * @param newId New width to store for the column, ignored if negative
   */
  protected void setColumnWidth(int column, int newId){
    if(column >= 0 && column < columns.size()){
      Instrument instr = (Instrument)columns.elementAt(column);
      if(instr != null){
        if(newId >= 0){
          instr.id = newId;
        }

        TableColumn tc = dataTable.getColumnModel().getColumn(column);
        if(tc != null){
          tc.setMinWidth(0);

          if(instr.id <= 0){
            tc.setMaxWidth(0);
            tc.setResizable(false);
          }
          else{
            tc.setMinWidth(10);
            tc.setMaxWidth(Integer.MAX_VALUE);
            tc.setResizable(true);
          }
          tc.setPreferredWidth(instr.id);
        }
        tc = null;
      }
      instr = null;
    }
  }

  /**
   * Loads the column headers and labels of one language.
   * @param ln Language id
   * @param codepage Encoding used to decode the bundle strings
   */
  private void loadHeaders(int ln, String codepage){
    Instrument instr = null;
    try{
      ResourceBundle reader = ResourceBundle.getBundle("ColH", NumberUtil.localeFor(ln));
      if(reader != null){
        String label;
        for(int i = 0; i < columns.size(); i++){
          instr = (Instrument)columns.elementAt(i);
          if(instr != null){
            try{
              label = reader.getString(instr.name.replaceAll(" ", ""));
              if(label != null && label.equals("") == false){
                // Decode next in-case we need to re-present unicode chars
                label = new String(label.getBytes("iso-8859-1"), codepage);
                if(label != null && label.length() > 0){
                  instr.setHistoryAt(ln, label);
                }
              }
              else{
                instr.setHistoryAt(ln, instr.name);
              }
            }
            catch(Exception e){
              instr.setHistoryAt(ln, instr.name);
            }
          }
        }
        instr = null;

        Integer lang = new Integer(ln);

        Vector myTitles = new Vector(21);

        String from = NumberUtil.getBundleString(reader, "From");
        String to = NumberUtil.getBundleString(reader, "To");
        String today = NumberUtil.getBundleString(reader, "Today");

        String hide = NumberUtil.getBundleString(reader, "HideCriteria");
        String show = NumberUtil.getBundleString(reader, "ShowCriteria");
        String get = NumberUtil.getBundleString(reader, "Get");
        String recent = NumberUtil.getBundleString(reader, "Recent");
        String enquiry = NumberUtil.getBundleString(reader, "Enquiry");

        String buy = NumberUtil.getBundleString(reader, "Buy");
        String sell = NumberUtil.getBundleString(reader, "Sell");
        String limit = NumberUtil.getBundleString(reader, "Limit");
        String stop = NumberUtil.getBundleString(reader, "Stop");
        String lifo = NumberUtil.getBundleString(reader, "LIFO");
        String fifo = NumberUtil.getBundleString(reader, "FIFO");
        String manual = NumberUtil.getBundleString(reader, "MANUAL");
        String gtc = NumberUtil.getBundleString(reader, "GTC");
        String dayEnd = NumberUtil.getBundleString(reader, "DayEnd");
        String hedge = NumberUtil.getBundleString(reader, "Hedge");
        String newOrder = NumberUtil.getBundleString(reader, "NewOrderButton");

        String auto = NumberUtil.getBundleString(reader, "AutoUpdate");
        String updateM = NumberUtil.getBundleString(reader, "RetrievingData");

        myTitles.add(from); //0
        myTitles.add(to); //1
        myTitles.add(today);//2

        myTitles.add(hide);//3
        myTitles.add(show);//4
        myTitles.add(get);//5
        myTitles.add(recent);//6
        myTitles.add(enquiry);//7
        myTitles.add(buy); //8
        myTitles.add(sell);//9
        myTitles.add(limit);//10
        myTitles.add(stop);//11
        myTitles.add(lifo);//12
        myTitles.add(fifo);//13
        myTitles.add(manual);//14

        myTitles.add(gtc);//15
        myTitles.add(dayEnd);//16
        myTitles.add(hedge);//17
        myTitles.add(newOrder);//18 <- CAUTION! Update the index if need to change!!!
        myTitles.add(auto);//19
        myTitles.add(updateM);//20

        localizedHeaders.put(lang, myTitles);
      }
    }
    catch(MissingResourceException mre){
    }
  }

  /**
   * Applies all headers and labels of the language <code>lang</code>
   * @param lang Language id
   */
  public void setLanguage(int lang){
    langId = lang;

    Instrument instr = null;
    setHeaderFontName(NumberUtil.fontNameFor(lang), true);

    for(int i = 0; i < columns.size(); i++){
      instr = (Instrument)columns.elementAt(i);
      if(instr != null){
        dataTable.getColumnModel().getColumn(i).setHeaderValue(instr.historyAt(lang));
      }
      instr = null;
    }

    Integer logicalId = new Integer(lang);
    Vector myTitles = (Vector)localizedHeaders.get(logicalId);
    if(myTitles != null){
      fromLabel.setText((String)myTitles.elementAt(0));
      toLabel.setText((String)myTitles.elementAt(1));
      todayCheckBox.setText((String)myTitles.elementAt(2));
      hideLabel = (String)myTitles.elementAt(3);
      showLabel = (String)myTitles.elementAt(4);

      // Set to button with one of the 'xCriteriaLabel' depending
      // on the right 'button' -> 1) Hide 2) Show
      //
      if(criteriaPanel.isVisible()){
        toggleButton.setText(hideLabel);
      }
      else{
        toggleButton.setText(showLabel);
      }

      getButton.setText((String)myTitles.elementAt(5));

      // If available, also set labels that appears on the JTabbedPane
      if(mainTabs.getTabCount() == 2){
        mainTabs.setTitleAt(0, (String)myTitles.elementAt(6));
        mainTabs.setTitleAt(1, (String)myTitles.elementAt(7));
      }

      buyText.setLength(0);
      sellText.setLength(0);
      limitText.setLength(0);
      stopText.setLength(0);

      lifoText.setLength(0);
      fifoText.setLength(0);
      manualText.setLength(0);

      gtcText.setLength(0);
      dayEndText.setLength(0);

      blankText.setLength(0);
      newText.setLength(0);

      retrievingText.setLength(0);

      buyText.append((String)myTitles.elementAt(8));
      sellText.append((String)myTitles.elementAt(9));

      limitText.append((String)myTitles.elementAt(10));
      stopText.append((String)myTitles.elementAt(11));

      lifoText.append((String)myTitles.elementAt(12));
      fifoText.append((String)myTitles.elementAt(13));
      manualText.append((String)myTitles.elementAt(14));

      gtcText.append((String)myTitles.elementAt(15));
      dayEndText.append((String)myTitles.elementAt(16));
      blankText.append((String)myTitles.elementAt(17));
      newText.append((String)myTitles.elementAt(18)); // 'New' label for orders table
      if(autoUpdateBox != null){
        autoUpdateBox.setText((String)myTitles.elementAt(19));
      }

      retrievingText.append((String)myTitles.elementAt(20));

      // Set the font of the criteria controls for the language
      String fontName = NumberUtil.fontNameFor(lang);
      Font labelFont = new Font(fontName, Font.PLAIN, 12);
      fromLabel.setFont(labelFont);
      toLabel.setFont(labelFont);
      todayCheckBox.setFont(labelFont);
      toggleButton.setFont(labelFont);
      getButton.setFont(labelFont);

      if(autoUpdateBox != null){
        autoUpdateBox.setFont(labelFont);
      }
    }

    myTitles = null;
    logicalId = null;
    instr = null;
  }

  /**
   * @return Key for column widths
   */
  public String getColumnsKey(){
    String tmpTableName = tableName.toLowerCase();
    return tmpTableName + "_col";
  }

  /**
   * @return All column widths in a pre-determined format (0|100|200.. etc)
   */
  public String getColumnWidths(){
    StringBuffer buffer = new StringBuffer();

    TableColumn column = null;
    int colWidth = -1;
    try{
      int resizable = 0;
      int totalWidth = 0;

      TableColumnModel tm = dataTable.getColumnModel();
      column = null;

      for(int count = 0; count < dataTable.getColumnCount(); count++){
        colWidth = -1;
        column = tm.getColumn(count);

        // Only resizable columns are stored
        if(column != null && column.getMaxWidth() >= 0 && column.getResizable()){
          colWidth = column.getWidth();
        }
        column = null;

        if(colWidth >= 0){
          buffer.append(colWidth).append("|");
        }
      }
      tm = null;
    }
    catch(Exception e){
      buffer.setLength(0);
    }
    String result = buffer.toString();
    column = null;
    buffer = null;

    return result;
  }

  /**
   * Updates the columnwidth of the table according to the size
   * @param widthStr String of width settings
   */
  public void setColumnWidths(String widthStr){
    if(widthStr != null && widthStr.length() > 0){
      int resizable = countResizableColumns();
      StringTokenizer st = new StringTokenizer(widthStr, "|");

      int size = 0;
      String temp = null;

      // Store them already
      Vector collWidths = new Vector();
      while(st.hasMoreElements()){
        collWidths.add(st.nextToken());
      }
      st = null;

      // Only apply if the count matches the resizable columns
      size = collWidths.size();
      if(size == resizable && size > 0){
        TableColumn column = null;
        TableColumnModel tm = null;
        int newWidth = 0;

        int xIndex = 0;

        tm = dataTable.getColumnModel();
        column = null;

        for(int count = 0; count < dataTable.getColumnCount(); count++){
          column = tm.getColumn(count);

          // Only resizable columns take a stored width
          if(column != null && column.getMaxWidth() >= 0 && column.getResizable()){
            temp = (String)collWidths.elementAt(xIndex);
            newWidth = NumberUtil.parseInt(temp, 0);

            if(column.getMaxWidth() >= newWidth){
              column.setPreferredWidth(newWidth);
            }
            xIndex++;
          }
          column = null;
          temp = null;
        }
        tm = null;
      }
      collWidths = null;
    }
  }

  private int countResizableColumns(){
    int resizable = 0;
    try{
      TableColumn column = null;
      TableColumnModel tm = dataTable.getColumnModel();
      column = null;

      for(int count = 0; count < dataTable.getColumnCount(); count++){
        column = tm.getColumn(count);

        if(column != null && column.getMaxWidth() >= 0 && column.getResizable()){
          resizable++;
        }
        column = null;
      }
    }
    catch(Exception e){
      resizable = 0;
    }
    return resizable;
  }

  /**
   * Shows the frame, restores it if iconified and selects it
   */
  public void bringToFront(){
    show();
    toFront();
    try{
      if(this.isIcon()){
        setIcon(false);
      }
      setSelected(true);
    }
    catch(PropertyVetoException pv){
      // Not selected
    }
    resizeRows();
  }

  /**
   * Sets automatic row sizing.
   * @param autosize Enables automatic sizing
   * @param baseFontSize Font size to use if automatic sizing is off
   */
  public void setAutoSize(boolean autosize, int baseFontSize){
    autoSize = autosize;
    if(autoSize){
      resizeRows();
    }
    else{
      setFontSize(baseFontSize, true);
    }
  }

  /**
   * Adjust the font size according to the scroll pane's viewport height
   */
  protected void resizeRows(){
    if(isVisible() && autoSize){
      int fontSize = (int)Math.round((double)baseSize * 0.7);
      double heightDouble = scrollPane.getViewport().getSize().getHeight() - 5 + dataTable.getTableHeader().getBounds().height;
      synchronized(tableModel){
        if(tableModel.getRowCount() > 0 && heightDouble > 0){
          int tmpSize = (int)((heightDouble - 10) / (tableModel.getRowCount() + 1));
          if(tmpSize < 1) tmpSize = 1;
          fontSize = (int)Math.round((double)tmpSize * 0.7);
        }
      }
      setFontSize(fontSize, true);
    }
  }

  /**
   * Changes the font style of the entire table
   * @param style Font style as specified in the Java Font class
   */
  public void setFontStyleNow(int style){
    setFontStyle(style, true);
  }

  public void setFontStyle(int style, boolean reset){
    headerFontStyle = style;
    if(reset){
      applyHeaderFont();
      applyCellFont();
    }
  }

  /**
   * Changes the font size of the entire table.
   * @param theSize Font size to use for the entire table (limited to 10 - 36)
   * @param reset Flag to indicate recalculation has to be done
   */
  public void setFontSize(int theSize, boolean reset){
    if(theSize < 10) theSize = 10;
    if(theSize > 36) theSize = 36;

    // Scale the width of the columns with the font size
    double factor = 1;
    if(fontSize != theSize){
      factor = (double)theSize / (double)fontSize;
      TableColumn col = null;
      for(int count = 0; count < dataTable.getColumnCount(); count++){
        col = dataTable.getColumnModel().getColumn(count);
        col.setPreferredWidth((int)((double)col.getPreferredWidth() * factor));
        col = null;
      }
    }
    fontSize = theSize;
    if(reset){
      applyHeaderFont();
      applyCellFont();
    }
  }

  /**
   * Sets the header font name of the table
   */
  public void setHeaderFontName(String name, boolean reset){
    headerFontName = name;
    if(reset){
      applyHeaderFont();
    }
  }

  /**
   * Sets default cell font for all cellular data in the entire table
   */
  public void setCellFontName(String name, boolean reset){
    cellFontName = name;
    if(reset){
      applyCellFont();
    }
  }

  private void applyHeaderFont(){
    // Fall back to Arial for an empty font name
    if(headerFontName != null && headerFontName.length() == 0){
      headerFontName = "Arial";
    }
    Font font = new Font(headerFontName, headerFontStyle, fontSize);
    if(sortHeaderRenderer != null){
      sortHeaderRenderer.setFont(font);
    }
    else if(plainHeaderRenderer != null){
      plainHeaderRenderer.setFont(font);
    }
    else{
      dataTable.getTableHeader().setFont(font);
    }
    dataTable.getTableHeader().resizeAndRepaint();
  }

  private void applyCellFont(){
    if(cellFontName == null || cellFontName.length() == 0){
      cellFontName = "Arial";
    }
    Font cellFont = new Font(cellFontName, headerFontStyle, fontSize);
    Font miscFont = new Font(cellFontName, Font.PLAIN, fontSize);
    dataTable.setFont(cellFont);

    scrollPane.setFont(cellFont);

    TableCellLabel label = null;
    for(int count = 0; count < criteriaRenderers.size(); count++){
      label = (TableCellLabel)criteriaRenderers.elementAt(count);
      label.setFont(miscFont);
      label = null;
    }

    // Row height follows the font height
    int rowHeight = getFontMetrics(cellFont).getHeight();
    dataTable.setRowHeight(rowHeight);
  }

  /**
   * Flag to indicate default auto-resize rows based on jtable size.
   * @return True if the font size follows the table's height
   */
  public boolean isAutoSize(){
    return autoSize;
  }

  public int getFontSize(){
    return fontSize;
  }

  /**
   * Invoked when an action occurs.
   */
  public void actionPerformed(ActionEvent evt){
    if(evt.getSource() == todayCheckBox){
      fromDateCombo.setSelectedItem(dateFormat.format(calendar.getTime()));
      toDateCombo.setSelectedItem(dateFormat.format(calendar.getTime()));

      fromDateCombo.setEnabled(todayCheckBox.isSelected() == false);
      toDateCombo.setEnabled(todayCheckBox.isSelected() == false);
    }
    else if(evt.getSource() == allCheckBox){
      // it's not set as INVISIBLE so just prevent changes by user
      todayCheckBox.setEnabled(allCheckBox.isSelected() == false);
      if(allCheckBox.isSelected()){
        todayCheckBox.setSelected(true);
      }
      fromDateCombo.setEnabled((todayCheckBox.isSelected() == false && allCheckBox.isSelected() == false));
      toDateCombo.setEnabled((todayCheckBox.isSelected() == false && allCheckBox.isSelected() == false));

      if(todayCheckBox.isSelected() && (allCheckBox.isSelected() == false)){
        fromDateCombo.setSelectedItem(dateFormat.format(calendar.getTime()));
        toDateCombo.setSelectedItem(dateFormat.format(calendar.getTime()));
      }
      else{
        fromDateCombo.setSelectedItem("");
        toDateCombo.setSelectedItem("");
      }
    }
    else if(evt.getSource() == toggleButton){
      if(criteriaPanel.isVisible()){
        setCriteriaVisible(false);
      }
      else{
        setCriteriaVisible(true);
      }
    }
    // Popup menu detach/attach buttons
    else if(evt.getSource() == detachItem){
      attachItem.setVisible(true);
      detachItem.setVisible(false);

      if(isVisible()){
        showDetached(true);
      }
    }
    else if(evt.getSource() == attachItem){
      attachWindow();
    }
  }

  public void setCriteriaVisible(boolean visible){
    if(visible){
      toggleButton.setText(hideLabel);
      criteriaPanel.setVisible(true);
    }
    else{
      toggleButton.setText(showLabel);
      criteriaPanel.setVisible(false);
    }
  }

  /**
   * Returns the layout String for this frame
   * <ul>
   * <li> Width
   * <li> Height
   * <li> X Pos
   * <li> Y Pos
   * <li> Detached
   * <li> Autosize
   * <li> textSize
   * </ul>
   */
  public String getLayoutString(boolean detached){
    String str = "";
    Rectangle bounds = getNormalBounds();

    if(bounds.x < 0){
      bounds.x = 0;
    }
    if(bounds.y < 0){
      bounds.y = 0;
    }

    // Frame dimension, position, etc
    if(isMaximum()){
      // Maxim. has (-1,-1)
      str = "-1, -1";
    }
    else{
      str = String.valueOf(bounds.width) + "," +
            String.valueOf(bounds.height);
    }

    str += "," + String.valueOf(bounds.x) + "," + String.valueOf(bounds.y);

    // Detached or not
    str += "," + (detached ? "1" : "0");

    // Autosize
    str += "," + (isAutoSize() ? "1" : "0");

    // Font size
    str += "," + String.valueOf(getFontSize());

    return str;
  }

  /**
   * Invoked when the target of the listener has changed its state.
   *
   * @param e  a ChangeEvent object
   */
  public void stateChanged(ChangeEvent e){
  }

  /**
   * Sorts by a column index of the table model
   * @param id Column index
   * @param ascending True for ascending sort
   */
  public void setSortColumn(int id, boolean ascending){
    setSort(id, -1, ascending);
  }

  /**
   * Stores the sort settings and applies them
   */
  public void setSort(int selectedIndex, int sortOrderIndex, boolean ascending){
    selectedRow = selectedIndex;
    if(ascending){
      selectAction = actionDescending;
    }
    else{
      selectAction = actionAscending;
    }
    sortIndex = sortOrderIndex;
    applySort();
  }

  public void onUpdate(KeyValueMessage message){
    // Reapply the current sort after an update
    applySort();
  }

  public void applySort(){
    if(selectAction == actionNone || selectedRow == -1){
      tableModel.ensureRowIndex();
    }
    else{
      if(groupedView){
        ((FilteredTableModel)dataTable.getModel()).filterRows(selectedRow, (selectAction == actionDescending), sortIndex);
      }
      else{
        ((FilteredTableModel)dataTable.getModel()).sortRows(selectedRow, (selectAction == actionDescending), sortIndex);
      }
    }
  }

  public void clearRows(){
    synchronized(tableModel){
      tableModel.setRowCount(0);
    }
    setRetrieving(false, false);// Remove all message
  }

  protected void showInfoDialog(){
    if(dialog == null || dialog.isVisible() == false){
      JOptionPane info = new JOptionPane(MessageResolver.getLocalizedMessage("908"),
                                         JOptionPane.INFORMATION_MESSAGE,
                                         JOptionPane.DEFAULT_OPTION);
      if(dialog != null){
        dialog.dispose();
        dialog = null;
      }

      dialog = info.createDialog(this, MessageResolver.getLocalizedMessage("101"));
      info = null;
      dialog.setModal(false);
      dialog.show();
    }
  }

  public void setCriteriaControlsVisible(boolean visible){
    todayCheckBox.setVisible(visible);
    fromLabel.setVisible(visible);
    fromDateCombo.setVisible(visible);
    toLabel.setVisible(visible);
    toDateCombo.setVisible(visible);

    if(visible){
      if(todayCheckBox.isSelected() && (allCheckBox.isSelected() == false)){
        fromDateCombo.setSelectedItem(dateFormat.format(calendar.getTime()));
        toDateCombo.setSelectedItem(dateFormat.format(calendar.getTime()));
      }
    }
  }

  public void setAllCheckVisible(boolean visible){
    allCheckBox.setVisible(visible);
    allCheckBox.setEnabled(visible);
  }

  /**
   * Shows or hides the date criteria controls.
   * @param visible Flag to set visible or not
   * @param toggle Not used
   */
  public void setDateControlsShown(boolean visible, boolean toggle){
    setCriteriaControlsVisible(visible);
  }

  /**
   * Shows the frame internally, or in its detached window if that is showing.
   * Never shows the frame once its panel was taken by another frame.
   */
  public void setVisible(boolean call){
    if(call){
      if(panelTaken) call = false;
    }

    if(call){
      if(detachedFrame.isVisible() == false){
        if(tabbedDetached){
          add(detachedTabs);
        }
        else{
          add(mainPanel);
        }

        detachedFrame.setVisible(false);
        toFront();
        try{
          if(this.isIcon()){
            setIcon(false);
          }
          setSelected(true);
        }
        catch(PropertyVetoException pv){
          //
        }
        super.setVisible(true);
      }
      else{
        showDetached(false);
      }
    }
    else{
      super.setVisible(false);
    }
  }

  public void setTitle(String title){
    super.setTitle(title);
    if(detachedFrame != null){
      detachedFrame.setTitle(title);
    }
  }

  public void showDetached(boolean showAtPosition){
    if(isVisible()){
      setVisible(false);// to prevent dup. title and showing at internal frame
    }

    if(tabbedDetached){
      detachedFrame.add(detachedTabs);
    }
    else{
      detachedFrame.add(mainPanel);
    }

    if(showAtPosition){
      Point p = getLocation();
      SwingUtilities.convertPointToScreen(p, (JComponent)getParent());
      detachedFrame.setLocation(p);
      p = null;
    }
    detachedFrame.setSize(getSize());
    detachedFrame.setVisible(true);
    detachedFrame.toFront();
  }

  public void attachWindow(){
    attachItem.setVisible(false);
    detachItem.setVisible(true);
    detachedFrame.setVisible(false);
    setVisible(true);
  }

  public String getBaseTitle(){
    return title;
  }

  public JPanel detachPanel(){
    panelTaken = true;
    return mainPanel;
  }

  /**
   * Add the panel of another frame into this frame as a separate tab.
   * @param table The {@link TradeTableFrame} providing the panel
   */
  public void addDetachedTab(TradeTableFrame table){
    // Create table of tabs
    if(detachedTabs == null){
      detachedTabs = new JTabbedPane();
      detachedTabs.setUI(new GradientTabUI());
      detachedTabs.setOpaque(false);
      detachedTabs.setFont(new Font("Dialog", Font.PLAIN, 12)); // Default init font for the tabs
      detachedTabs.addTab(title, mainPanel);
      detachedTabs.setSelectedIndex(0);
      detachedTabs.addChangeListener(this);

      getContentPane().add(detachedTabs, BorderLayout.CENTER);

      tabbedDetached = true;
      tabTitles.add(title);
    }

    if(detachedTabs != null && tabbedDetached == true){
      String title = table.getBaseTitle();

      tabTitles.add(title);
      detachedTabs.addTab(title, table.detachPanel());
    }
  }

  public void localizeTabs(ResourceBundle bundle){
    if(detachedTabs != null && tabbedDetached == true){
      String raw = null;
      for(int count = 0; count < detachedTabs.getTabCount(); count++){
        raw = NumberUtil.getBundleString(bundle, ((String)tabTitles.elementAt(count)).replaceAll(" ", ""));
        detachedTabs.setTitleAt(count, raw);
      }
    }
  }

  /**
   * Overriden so a frame whose panel was taken never counts as visible
   */
  public boolean isVisible(){
    if(panelTaken) return false;
    return super.isVisible();
  }

  /**
   * Pass flag to indicate if TradeTableFrame in question is still retrieving data
   * from the server.
   * @param inProgress If retrieving is in progress
   * @param showText If to indicate in GUI on screen (using <code>showRetrieving</code>)
   * @see #showRetrieving
   */
  public void setRetrieving(boolean inProgress, boolean showText){
    retrieving = inProgress;
    boolean nowRetrieving = false;
    if(showText && retrieving == false){
      nowRetrieving = true;
    }
    if(nowRetrieving != showRetrieving){
      showRetrieving = nowRetrieving;
      scrollPane.repaint();
    }
  }
}
