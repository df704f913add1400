/*
 * Swing component that stacks chart panels keyed by an integer type, lays them out beside a bottom
 * strip and a right-axis strip, and paints them over an optional faint watermark. Two hashtables
 * map each registered renderer and each drawing object to the panel type it lives on, and bounds
 * lookups, color changes and removal all go through those maps. The visible bar window is held in
 * startIndex and endIndex, which paint, zoom and scroll adjust, while a vector of range selectors
 * serves as zoom history. Mouse events are forwarded to handlers that, depending on the
 * interaction mode, create drawing objects, start range or drag selection, or move the crosshair
 * and refresh the price labels. Several handlers draw straight onto getGraphics() instead of
 * waiting for paint, and repaint() is held back while a drawing drag is in progress.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

public class ChartPanel3 extends JComponent implements ChartContext, ChartHost {

  /**
   * The bar sizes in getBottomBarHeight and getRightBarWidth are measured from the component font
   * that initialize sets from this, so a different font also resizes the axis strips.
   */
  protected static final Font DEFAULT_FONT = new Font("Courier", Font.PLAIN, 12);
  protected static final Color WHITE_COLOR = Color.white;
  protected static final Color BLACK_COLOR = Color.black;

  protected static final Color DEFAULT_DRAWING_COLOR = Color.white;
  protected static final Color DEFAULT_AXIS_COLOR = Color.lightGray;
  protected static final Color DEFAULT_PRIMARY_COLOR = Color.red;
  protected static final Color DEFAULT_SECONDARY_COLOR = Color.black;
  protected static final Color DEFAULT_CANDLE_DOWN_COLOR = Color.red;
  protected static final Color DEFAULT_CANDLE_UP_COLOR = Color.blue;
  protected static final Color DEFAULT_LINE_COLOR = Color.white;

  /**
   * Copies of the Swing foreground and background kept in step by setForeground and setBackground;
   * addRenderer and applyColors hand them to renderers, and foregroundColor also becomes the line
   * color of chart objects.
   */
  protected Color foregroundColor = BLACK_COLOR;
  protected Color backgroundColor = WHITE_COLOR;
  protected Color drawingSecondaryColor = DEFAULT_DRAWING_COLOR;
  protected Color axisColor = DEFAULT_AXIS_COLOR;
  protected Color primaryColor = DEFAULT_PRIMARY_COLOR;
  protected Color secondaryColor = DEFAULT_SECONDARY_COLOR;
  /**
   * These four candle colors go to every CandleChart built in setChartType, setIndicatorType and
   * resetRenderers, and to existing ones through applyColors.
   */
  protected Color candleDownBorderColor = DEFAULT_CANDLE_DOWN_COLOR;
  protected Color candleUpBorderColor = DEFAULT_CANDLE_UP_COLOR;
  protected Color candleDownColor = DEFAULT_CANDLE_DOWN_COLOR;
  protected Color candleUpColor = DEFAULT_CANDLE_UP_COLOR;
  /**
   * Text color for renderers whose title starts with "Bar ", "Line " or "Close ", and for the
   * price and bar renderers built when the chart type changes.
   */
  protected Color lineColor = DEFAULT_LINE_COLOR;
  protected Color gridColor = Color.white;
  protected Color textColor = Color.gray;

  /**
   * Read by applyLocale, so a new name set through setBundleName only takes effect on the next
   * applyLocale call.
   */
  protected String bundleName = "PriceLabel";
  protected ResourceBundle bundle;
  protected Locale locale;
  protected int localeCode;
  /**
   * Recomputed by layoutPanels on every paint; before the first paint they are empty, so the mouse
   * handlers that test contentBounds find no point inside it.
   */
  protected Rectangle contentBounds = new Rectangle();
  protected Rectangle bottomBounds = new Rectangle();
  protected Rectangle rightBounds = new Rectangle();
  protected DataSeries dataSeries;
  /**
   * Named series whose renderers setIndicatorType swaps; its keys are what getDataSeriesNames
   * returns.
   */
  protected Hashtable dataSeriesByName;
  protected Vector dataSetNames = new Vector();

  protected boolean crosshairEnabled = true;
  protected boolean rightAxisVisible = true;
  protected boolean leftAxisVisible = true;

  /**
   * Panel type (as Integer) to ChartPanel; initPanels fills types 1 to 5 plus 255, and addPanel
   * replaces any panel already stored under a type.
   */
  protected Hashtable panels;
  /**
   * Renderer to the panel type it was added under; getPanelFor, getBounds, getInnerBounds and
   * isVisible all go through this map.
   */
  protected Hashtable rendererIndices;
  protected int activePanelIndex;

  /**
   * -1 in both marks a window that was never set, and paint then shows every bar; setStartIndex
   * ignores negative values, so only resetIndexRange puts -1 back into startIndex.
   */
  protected int startIndex = -1;
  protected int endIndex = -1;

  /**
   * Drawing object to the panel type it was placed on; getObjectPanel and the item bounds methods
   * read it, and applyColors recolors every key.
   */
  protected Hashtable chartObjectIndices;
  protected ChartRenderer selectedRenderer = null;
  /**
   * Chooses what a press does in onMousePressed; 0 creates nothing, and the value is also tested
   * by repaint, onMouseEntered, onMouseReleased and updateEndIndex.
   */
  protected int interactionMode = 0;

  /**
   * RangeSelector entries in push order; zoomOut pops from the end, resetZoom empties it, and
   * updateEndIndex treats a non-empty history as a fixed window.
   */
  protected Vector zoomHistory;
  protected Crosshair crosshair = null;
  protected DragSelector dragSelector = null;
  protected Cursor normalCursor = null;
  protected Cursor moveCursor = null;
  protected boolean readOnly = false;

  protected int chartType = 1;
  protected int indicatorType = 1;
  protected long panelWidthHint = 80;
  protected long panelHeightHint = 20;

  protected String resourcePath = "ChartAppImage.jar";
  protected ResourceLoader resourceLoader = null;
  /**
   * Monitor held for the whole of paint; only paint synchronizes on it, so two paint calls cannot
   * interleave.
   */
  protected byte[] paintLock = new byte[4];

  protected ResourceBundle labelBundle;
  protected String labelBundleName = "MenuLabel";
  protected JLabel dateLabel = null;
  protected JLabel openLabel = null;
  protected JLabel highLabel = null;
  protected JLabel lowLabel = null;
  protected JLabel closeLabel = null;
  /**
   * Remembers that the crosshair label should be shown, so a mouse exit can hide the label and a
   * later enter or move can bring it back.
   */
  protected boolean infoVisibleRequested = false;
  protected CrosshairLabel crosshairLabel = null;
  /**
   * Set by a handled press and cleared on release; while set, repaint() lets through only
   * requested repaints or those in mode 11.
   */
  protected boolean mouseDown = false;
  /**
   * One-shot override of the guard in repaint(), which clears it when it lets a repaint through.
   */
  protected boolean repaintRequested = false;
  protected Image watermark = null;
  Vector auxiliaryVector = new Vector();

  /**
   * Static, so one flag is shared by every ChartPanel3 instance; mode-9 presses toggle it and
   * every mouse exit clears it.
   */
  public static boolean channelToolActive = false;

  /**
   * Both start true to match the axis flags; the toggle methods flip them and copy the result into
   * the axis visibility.
   */
  boolean leftAxisToggle = true;
  boolean rightAxisToggle = true;
  boolean highlightToggle = false;

  boolean unusedFlag1 = false;
  boolean unusedFlag2 = false;
  boolean unusedFlag3 = false;
  boolean unusedFlag4 = false;

  public ChartPanel3() {
    super();

    // Runs first because the listeners added below and paint use the panels, maps and
    // crosshairLabel that initialize creates.
    initialize();

    try {
      // getResource returns null when the image is absent and ImageIO.read then throws
      // IllegalArgumentException, which the catch turns into a null watermark that paint skips.
      watermark = ImageIO.read(getClass().getResource("/watermark.png"));
    } catch (Exception e) {
      watermark = null;
    }

    addMouseListener(new MouseAdapter() {

      public void mouseClicked(MouseEvent e) {
        // Only events whose source is this component are forwarded to the handlers; any other
        // source is dropped here.
        if (e.getSource() == ChartPanel3.this) {
          onMouseClicked(e);
        }
      }

      public void mouseReleased(MouseEvent e) {
        if (e.getSource() == ChartPanel3.this) {
          onMouseReleased(e);
        }
      }

      public void mousePressed(MouseEvent e) {
        if (e.getSource() == ChartPanel3.this) {
          onMousePressed(e);
        }
      }

      public void mouseExited(MouseEvent e) {
        if (e.getSource() == ChartPanel3.this) {
          onMouseExited(e);
        }
      }

      public void mouseEntered(MouseEvent e) {
        if (e.getSource() == ChartPanel3.this) {
          onMouseEntered(e);
        }
      }
    });

    addMouseMotionListener(new MouseMotionAdapter() {

      public void mouseMoved(MouseEvent e) {
        if (e.getSource() == ChartPanel3.this) {
          onMouseMoved(e);
        }
      }

      public void mouseDragged(MouseEvent e) {
        if (e.getSource() == ChartPanel3.this) {
          onMouseDragged(e);
        }
      }
    });
  }

  protected Cursor loadCursor(String fileName) {
    // resourceLoader must exist already; initialize creates it before it loads the two cursors.
    return resourceLoader.getCursor(fileName);
  }

  protected void initialize() {
    setFont(DEFAULT_FONT);
    // Panels must exist before setChartType, addPanel and the layout run.
    initPanels();
    rendererIndices = new Hashtable();
    chartObjectIndices = new Hashtable();
    zoomHistory = new Vector();
    // dataSeries and dataSeriesByName are still null here, so setChartType and setIndicatorType
    // only store the type and return.
    setChartType(3);
    setIndicatorType(1);
    dataSeriesByName = new Hashtable();
    dataSetNames = new Vector();
    // Created before loadCursor below, which dereferences it.
    resourceLoader = new ResourceLoader(resourcePath);
    dragSelector = new DragSelector(this);
    normalCursor = loadCursor("H_norm.gif");
    moveCursor = loadCursor("H_move.gif");

    // The label is the only child, placed in the center of a BorderLayout and hidden; paint ends
    // with super.paint, which draws it over the panels when visible.
    crosshairLabel = new CrosshairLabel(this);
    setLayout(new BorderLayout());
    add(crosshairLabel, BorderLayout.CENTER);
    crosshairLabel.setVisible(false);
  }

  /**
   * Splits the component into a bottom strip, a right-axis strip and a content area, then places
   * the visible panels inside the content area and gives each its upper (bottom strip) and lower
   * (right-axis) rectangles. Does nothing when no panels exist.
   */
  protected void layoutPanels(Dimension paramDim) {
    if (panels.isEmpty()) {
      return;
    }

    // Strip sizes come from the current font, for example a font height of 15 gives an 18 px
    // bottom strip.
    int i = getBottomBarHeight();
    int j = getRightBarWidth();

    // The bottom strip is sized from the left-axis flag; with the flag off it becomes an empty
    // rectangle and the content area grows to the full height.
    if (isLeftAxisVisible()) {
      setBottomBounds(new Rectangle(0, paramDim.height - i, paramDim.width, i));
    } else {
      setBottomBounds(new Rectangle());
    }

    if (isRightAxisVisible()) {
      setRightBounds(new Rectangle(paramDim.width - j, 0, j, paramDim.height - i));
    } else {
      setRightBounds(new Rectangle());
    }

    // Content is what remains minus one pixel each way; an 800x600 component with an 18 px bottom
    // strip and an 80 px right strip gives 0,0,719,581.
    setContentBounds(new Rectangle(0, 0,
        paramDim.width - getRightBounds().width - 1,
        paramDim.height - getBottomBounds().height - 1));

    Rectangle localRectangle = getContentBounds();

    ChartPanel localChartPanel;
    int k, m, n, i2;
    m = 0;
    Object localObject;

    // When panel 255 is visible it takes the whole content area alone (the else branch below) and
    // the other panels get no new bounds.
    if (!getPanel(255).isVisible()) {

      Vector localVector = new Vector();

      Enumeration localEnumeration = panels.elements();
      while (localEnumeration.hasMoreElements()) {
        localChartPanel = (ChartPanel) localEnumeration.nextElement();
        if (localChartPanel.isVisible()) {
          m++;
          // Inserting at index 0 reverses the Hashtable enumeration order, and this reversed list
          // is the order in which the panels are placed below.
          localVector.insertElementAt(new Integer(localChartPanel.getType()), 0);
        }
      }

      k = localRectangle.height;
      n = m;

      // With a single visible panel, panel 1 gets the whole content area, whichever panel was
      // counted.
      if (m == 1) {
        localChartPanel = getPanel(1);
        localChartPanel.setBounds(new Rectangle(localRectangle));
        localChartPanel.setUpperBounds(new Rectangle(getBottomBounds()));
			 localChartPanel.setEnabled(true);
        if (isRightAxisVisible()) {
          localChartPanel.setLowerBounds(new Rectangle(getRightBounds()));
          localChartPanel.setActive(true);
        } else {
          localChartPanel.setLowerBounds(new Rectangle());
          localChartPanel.setActive(false);
        }

      } else {
        // the price panel takes the remaining height, the others share equal slices below it
        i2 = k / (m + 1);
        // Example: content height 400 with three visible panels gives a slice of 400/4 = 100;
        // panel 1 is 400 - 100*2 - 1 = 199 high at y 0, and another panel handled while n is 2
        // sits at y 400 - 200 - 1 = 199 with height 100.
        localObject = localVector.elements();
        while (((Enumeration)localObject).hasMoreElements()) {

          Integer localInteger = (Integer) ((Enumeration)localObject).nextElement();
          localChartPanel = (ChartPanel) panels.get(localInteger);
          // Panel 1 is the only panel enabled here; every other panel is disabled.
          if (localInteger.intValue() == 1) {
          		localChartPanel.setBounds(new Rectangle(0, 0, localRectangle.width,
        							 localRectangle.height - i2 * (m - 1) - 1));
			 		localChartPanel.setUpperBounds(new Rectangle(getBottomBounds()));
		    		localChartPanel.setEnabled(true);
          } else {
            localChartPanel.setBounds(new Rectangle(0, localRectangle.height - i2 * n - 1,
        							 localRectangle.width, i2));
			 		localChartPanel.setEnabled(false);
          }
          // Each panel's right-axis box sits just right of its width, at the same y and height, as
          // wide as the right bar.
          Rectangle localRectangle3 = localChartPanel.getBounds();
          if (isRightAxisVisible()) {
            localChartPanel.setLowerBounds(new Rectangle(
              localRectangle3.width, localRectangle3.y, j, localRectangle3.height));
				localChartPanel.setActive(true);
          } else {
            localChartPanel.setLowerBounds(new Rectangle());
            localChartPanel.setActive(false);
          }
          // n counts down once per panel handled, panel 1 included, so the y of each lower panel
          // depends on its place in localVector.
          n--;
        }
        getPanel(1).setEnabled(true);
      }

    } else {

      localChartPanel = getPanel(255);
      localChartPanel.setBounds(new Rectangle(localRectangle));
      localChartPanel.setUpperBounds(new Rectangle(getBottomBounds()));
		localChartPanel.setEnabled(true);
      if (isRightAxisVisible()) {
        localChartPanel.setLowerBounds(new Rectangle(getRightBounds()));
        localChartPanel.setActive(true);
      } else {
        localChartPanel.setLowerBounds(new Rectangle());
        localChartPanel.setActive(false);
      }

    }

  }

  public ResourceBundle getBundle() {
    return bundle;
  }

  public void setBundleName(String name) {
    bundleName = name;
  }

  public Locale getLocale() {
    return locale;
  }

  public void applyLocale(int paramInt, Locale paramLocale) {
    localeCode = paramInt;
    locale = paramLocale;
    // ResourceBundle.getBundle throws MissingResourceException instead of returning null when no
    // bundle matches the name and locale.
    bundle = ResourceBundle.getBundle(bundleName, locale);

    labelBundle = ResourceBundle.getBundle(labelBundleName, locale);

    if (bundle != null) {
      // The order must match the crosshairLabel slots that updateCrosshairLabel fills: 0 date, 1
      // high, 2 low, 3 open, 4 close. Each slot gets only the first character of the localized
      // word, so an empty localized string would throw StringIndexOutOfBoundsException.
      String[] arrayOfString = { "Date", "High", "Low", "Open", "Close" };
      for (int i = 0; i < arrayOfString.length; i++) {
        crosshairLabel.setLabel(i, IndicatorMath.getLocalizedString(bundle, arrayOfString[i]).substring(0, 1));
      }
    }
  }

  public ResourceBundle getLabelBundle() {
    return labelBundle;
  }

  public void setLabelBundleName(String name) {
    labelBundleName = name;
  }

  public DataSeries getDataSeries() {
    return dataSeries;
  }

  public void setDataSeries(DataSeries series) {
    dataSeries = series;
  }

  public String[] getDataSeriesNames() {
    // Names come in Hashtable key order, which is not fixed; an empty map gives an empty array.
    String[] arrayOfString = new String[dataSeriesByName.size()];
    int i = 0;
    Enumeration localEnumeration = dataSeriesByName.keys();
    while (localEnumeration.hasMoreElements()) {
      arrayOfString[i++] = (String) localEnumeration.nextElement();
    }
    return arrayOfString;
  }

  /**
   * Returns null both for an unknown name and while the map does not exist yet.
   */
  public DataSeries getDataSet(String name) {
    DataSeries data = null;
    if (dataSeriesByName != null) {
      data = (DataSeries) dataSeriesByName.get(name);
    }
    return data;
  }

  protected void setActivePanelIndex(int index) {
    activePanelIndex = index;
  }

  protected int getActivePanelIndex() {
    return activePanelIndex;
  }

  /**
   * Returns null for a type that was never added.
   */
  protected ChartPanel getPanel(int type) {
    return (ChartPanel) panels.get(new Integer(type));
  }

  /**
   * Replaces any panel already under the type and hands it the current primary and secondary
   * colors; later changes reach it through applyColors.
   */
  protected void addPanel(ChartPanel panel, int type) {
    removePanel(type);
    panels.put(new Integer(type), panel);
    panel.setPrimaryColor(primaryColor);
    panel.setSecondaryColor(secondaryColor);
  }

  protected ChartPanel getActivePanel() {
    return getPanel(getActivePanelIndex());
  }

  protected void removePanel(int type) {
    Integer localInteger = new Integer(type);
    if (panels.containsKey(localInteger)) {
      panels.remove(localInteger);
    }
  }

  /**
   * Records the renderer-to-type mapping, replacing an older entry, and picks its text color by
   * title: a title starting "Bar ", "Line " or "Close " (space included) gets lineColor, every
   * other title foregroundColor. The panel's own indicator list is changed by the callers, not
   * here.
   */
  protected void addRenderer(ChartRenderer renderer, int type) {
    unregisterRenderer(renderer);
    rendererIndices.put(renderer, new Integer(type));
	  
	  if(renderer.getTitle().startsWith("Bar ")||
	  		renderer.getTitle().startsWith("Line ")||
	  			renderer.getTitle().startsWith("Close ")) 
		renderer.setTextColor(lineColor);
	  else
		renderer.setTextColor(foregroundColor);

    renderer.setBackgroundColor(backgroundColor);
  }

  /**
   * Hashtable.remove throws NullPointerException on a null key; the catch turns that case into a
   * no-op.
   */
  protected void unregisterRenderer(ChartRenderer renderer) {
    try {
      rendererIndices.remove(renderer);
    } catch (Exception e) {
    }

  }

  /**
   * Re-registers the object under the type and gives it the current foreground as line color and
   * drawingSecondaryColor as fill.
   */
  protected void addChartObject(ChartObject object, int type) {
    removeChartObject(object);
    chartObjectIndices.put(object, new Integer(type));
    object.setLineColor(foregroundColor);
    object.setFillColor(drawingSecondaryColor);
  }

  public void removeChartObject(ChartObject object) {
    chartObjectIndices.remove(object);
  }

  /**
   * Returns null for a renderer that was never registered or whose panel type has no panel.
   */
  public ChartPanel getPanelFor(ChartRenderer renderer) {
    Integer localInteger = (Integer) rendererIndices.get(renderer);
    ChartPanel localObject = null;
    if (localInteger != null) {
      localObject = (ChartPanel) panels.get(localInteger);
    }
    return (ChartPanel)localObject;
  }

  /**
   * Creates and stores a panel for the type on demand, appends the renderer to it and registers
   * the mapping; for every type except 1 the renderer also becomes that panel's selected
   * indicator.
   */
  protected void addRendererToPanel(ChartRenderer renderer, int type) {
    ChartPanel localChartPanel = getPanel(type);
    if ((localChartPanel == null)) {
      localChartPanel = new ChartPanel(type);
      addPanel(localChartPanel, type);
    }
    localChartPanel.addIndicator(renderer);

    if (type != 1) {
      localChartPanel.setSelectedIndicator(renderer);
    }
    addRenderer(renderer, type);
  }

  /**
   * Same steps as addRendererToPanel, except that addIndicatorFirst puts the renderer at the front
   * of the panel's list; setIndicatorType and resetRenderers(true) use it for the main renderer.
   */
  protected void replaceRendererInPanel(ChartRenderer renderer, int type) {
    ChartPanel localChartPanel = getPanel(type);
    if ((localChartPanel == null)) {
      localChartPanel = new ChartPanel(type);
      addPanel(localChartPanel, type);
    }
    localChartPanel.addIndicatorFirst(renderer);

    if (type != 1) {
      localChartPanel.setSelectedIndicator(renderer);
    }
    addRenderer(renderer, type);
  }

  /**
   * The renderer must be registered: an unknown one yields a null Integer and the unboxing throws
   * NullPointerException. The mapping is dropped only when the panel for its type still exists.
   */
  protected void removeRendererFromPanel(ChartRenderer renderer) {
    ChartPanel localChartPanel = getPanel(
      ((Integer) rendererIndices.get(renderer)).intValue());
    if (localChartPanel != null) {
      localChartPanel.removeIndicator(renderer);
      unregisterRenderer(renderer);
    }
  }

  public ChartPanel getObjectPanel(ChartObject object) {
    Integer localInteger = (Integer) chartObjectIndices.get(object);
    ChartPanel localObject = null;
    if (localInteger != null) {
      localObject = (ChartPanel) panels.get(localInteger);
    }
    return localObject;
  }

  /**
   * Creates the panel on demand like addRendererToPanel, adds the object to the panel's drawings
   * and registers the object-to-type mapping.
   */
  protected void addObjectToPanel(ChartObject object, int type) {
    ChartPanel localChartPanel = getPanel(type);
    if ((localChartPanel == null)) {
      localChartPanel = new ChartPanel(type);
      addPanel(localChartPanel, type);
    }
    localChartPanel.addDrawing(object);
    addChartObject(object, type);
  }

  /**
   * Returns the first visible panel whose bounds contain the point, taken in Hashtable order, so
   * where bounds overlap the result depends on that order; null when no visible panel contains it.
   */
  protected ChartPanel findPanelAt(Point paramPoint) {
    ChartPanel localChartPanel = null;
    boolean bool = false;

    Enumeration localEnumeration = panels.elements();
    while (localEnumeration.hasMoreElements()) {
      localChartPanel = (ChartPanel) localEnumeration.nextElement();
      if ((localChartPanel.isVisible())
        && (localChartPanel.getBounds().contains(paramPoint))) {
        bool = true;
        break;
      }
    }
    if (!bool) {
      localChartPanel = null;
    }
    return localChartPanel;
  }

  public void setContentBounds(Rectangle r) {
    contentBounds = r;
  }

  public Rectangle getContentBounds() {
    return contentBounds;
  }

  /**
   * Returns null when panel 1 is missing or hidden, so callers must check before using the
   * rectangle.
   */
  public Rectangle getMainBounds() {
    Rectangle rectangle = null;
    ChartPanel localChartPanel = getPanel(1);
    if ((localChartPanel != null) && (localChartPanel.isVisible())) {
      rectangle = localChartPanel.getBounds();
    }
    return rectangle;
  }

  protected void setBottomBounds(Rectangle rectangle) {
    bottomBounds = rectangle;
  }

  protected Rectangle getBottomBounds() {
    return bottomBounds;
  }

  protected void setRightBounds(Rectangle r) {
    rightBounds = r;
  }

  protected Rectangle getRightBounds() {
    return rightBounds;
  }

  protected int getBottomBarHeight() {
    return getFontMetrics(getFont()).getHeight() + 3;
  }

  /**
   * Width of a ten-character price string in the current font plus 3 px of padding.
   */
  protected int getRightBarWidth() {
    return getFontMetrics(getFont()).stringWidth("000000.000") + 3;
  }

  public void repaint() {
    // getGraphics returns null while the component cannot be displayed, and repaint then does
    // nothing; the context is used only for this test and disposed at once.
    Graphics g = getGraphics();
    if (g == null) {
      return;
    }
    g.dispose();
    // Mode 11 passes the guard, so drags handled by the drag selector still repaint while the
    // mouse is held.
    int i = getInteractionMode();

    // skip repaints while a drawing is in progress, unless one was explicitly requested
    if (repaintRequested || !(mouseDown || channelToolActive) || i == 11) {
      repaintRequested = false;
      super.repaint();
    }

  }

  /**
   * Clears and fills the background, draws the watermark, lays the panels out for the current
   * size, fixes the bar window, paints each panel with its labels and values, and lets JComponent
   * paint the crosshair label child on top.
   */
  public void paint(Graphics g) {
    Dimension localDimension = getSize();
    g.setColor(getBackground());
    g.clearRect(0, 0, localDimension.width, localDimension.height);
    g.fillRect(0, 0, localDimension.width, localDimension.height);
    synchronized (paintLock) {

      if (watermark != null) {
        int x = 0;
        int y = 0;
        int i = watermark.getWidth(this);
        int j = watermark.getHeight(this);

        // Centering example: an 800x600 component and a 200x100 image give x 300 and y 250; an
        // image larger than the component stays at 0.
        if (localDimension.width > i) {
          x = (localDimension.width - i) / 2;
        }

        if (localDimension.height > j) {
          y = (localDimension.height - j) / 2;
        }

        // value is one minus the background's luma on a 0 to 1 scale: black gives 1.0 and alpha
        // 0.15, white gives 0 and alpha 0.05, so the mark is stronger on dark backgrounds.
        double value = 1.0 - (0.299 * getBackground().getRed() +
                              0.587 * getBackground().getGreen() +
                              0.114 * getBackground().getBlue()) / 255.0;

        float alpha = 0.05f;
        if (value >= 0.5)
          alpha = 0.15f;

        // Saving and restoring the composite keeps the watermark's alpha from carrying over into
        // the panel drawing that follows.
        Composite oldComposite = ((Graphics2D) g).getComposite();
        AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
        ((Graphics2D) g).setComposite(alphaComposite);
        g.drawImage(watermark, x, y, null);
        ((Graphics2D) g).setComposite(oldComposite);

      }

      g.setColor(getForeground());
      // Layout runs before the data check, so panel bounds are set even while no series exists.
      layoutPanels(getSize());

      if (getDataSeries() == null) {
        return; // we haven't been initialized yet
      }

      if (!getDataSeries().getBars().isEmpty()) {

        // Both ends still -1 means the window was never set, so every bar is shown; 500 bars give
        // 0 to 499.
        if (getFirstVisibleIndex() == getHeight2() && getFirstVisibleIndex() == -1) {
          if (getDataSeries().getBars() != null) {
            setStartIndex(0);
            setEndIndex(getDataSeries().getBars().size() - 1);
          }
        } else {
          // An end beyond the last bar, as after the series shrinks, resets to the full range: end
          // 600 with 500 bars becomes 0 to 499.
          if (getHeight2() > (getDataSeries().getBars().size() - 1)) {
            setStartIndex(0);
            setEndIndex(getDataSeries().getBars().size() - 1);
          }
        }

      }

      // With panel 1 hidden only panel 255 is painted, without labels, border or time labels.
      if (getPanel(1).isVisible()) {

        Enumeration localEnumeration = panels.elements();
        while (localEnumeration.hasMoreElements()) {
          ChartPanel localChartPanel = (ChartPanel) localEnumeration.nextElement();
          localChartPanel.paint(g);
          // With the crosshair enabled each panel also draws its labels and indicator values, at
          // the crosshair's bar while the label is shown and at the first visible bar otherwise.
          if (isCrosshairEnabled()) {
            localChartPanel.drawLabels(g);

            if (crosshairLabel.isVisible()) {
              localChartPanel.drawIndicators(g, crosshairLabel.getIndex());
            } else {
              localChartPanel.drawIndicators(g, getFirstVisibleIndex());
            }
          }
        }
        // The border goes on after every panel is painted so no panel covers it; selectPanel marks
        // the active panel through setUsePrimaryColor.
        getPanel(getCurrentPanelIndex()).drawBorder(g);
        if (isCrosshairEnabled() == true) {
          drawTimeLabels(g);
        }
      } else {
        getPanel(255).paint(g);
      }

      super.paint(g);
    }
  }

  public int getInteractionMode() {
    return interactionMode;
  }

  public void setInteractionMode(int mode) {
    interactionMode = mode;
  }

  public int getChartType() {
    return chartType;
  }

  /**
   * The type is stored even when nothing else changes; with no series, as during initialize, or
   * with a type equal to the series' data type, the renderers stay as they are, and a
   * RangeIndicator renderer is never replaced here.
   */
  public void setChartType(int type) {

    chartType = type;

    DataSeries localDataSeries = getDataSeries();
    if (localDataSeries == null) {
      return;
    }
    if (type != localDataSeries.getDataType()) {
      ChartRenderer localObject = localDataSeries.getRenderer();
      if (localObject instanceof RangeIndicator) {
        return;
      }

      // The current renderer must be registered. Types 4, 5 and 6 carry the old renderer's
      // settings into the new one, types 1, 2, 3 and 7 start from defaults, and an unlisted type
      // keeps the old renderer, which is then added back to panel 1.
      removeRendererFromPanel(localObject);
      switch (type) {
        case 3:
          localObject = new CandleChart(this, localDataSeries, null, null);
          ((CandleChart) localObject).setDownBorderColor(candleDownBorderColor);
          ((CandleChart) localObject).setUpBorderColor(candleUpBorderColor);
          ((CandleChart) localObject).setDownColor(candleDownColor);
          ((CandleChart) localObject).setUpColor(candleUpColor);
          break;
        case 2:
        case 7:
          localObject = new PriceIndicator(this, localDataSeries, null, null);
          localObject.setTextColor(lineColor);
          break;
        case 1:
          localObject = new OhlcBarIndicator(this, localDataSeries, null, null);
          localObject.setTextColor(lineColor);
          break;
        case 4:
          localObject = new OhlcIndicator(this, localDataSeries, localObject.getSettings(), null);
          break;
        case 5:
          localObject = new TickChart(this, localDataSeries, localObject.getSettings(), null);
          break;
        case 6:
          localObject = new BarIndicator(this, localDataSeries, localObject.getSettings(), null);
          break;
        default:
          break;
      }
      // The new renderer goes onto panel 1, is selected there and becomes the series' renderer;
      // repaintRequested pushes the repaint past the mouse-down guard.
      addRendererToPanel(localObject, 1);
      getPanel(1).setSelectedIndicator(localObject);
      localDataSeries.setRenderer(localObject);
      localDataSeries.setDataType(type);
      repaintRequested = true;
      repaint();
    }
  }

  /**
   * For each named series whose data type differs, builds a candle renderer for 3, a price
   * renderer for 2 and an OHLC bar renderer for any other type, swaps it in at the front of panel
   * 1 and records the type. Unlike setChartType it does not set repaintRequested, so the final
   * repaint can be held back while the mouse is down.
   */
  public void setIndicatorType(int type) {
    indicatorType = type;

    if (dataSeriesByName == null) {
      return;
    }
    Enumeration localEnumeration = dataSeriesByName.keys();
    DataSeries localDataSeries;
    ChartRenderer localChartRenderer1, localChartRenderer2;
    while (localEnumeration.hasMoreElements()) {
      localDataSeries = (DataSeries) dataSeriesByName.get(
          (String) localEnumeration.nextElement());
      if (localDataSeries != null) {
        if (type != localDataSeries.getDataType()) {
          localChartRenderer1 = localDataSeries.getRenderer();

          switch (type) {

            case 3:
              localChartRenderer2 = new CandleChart(this, localDataSeries, null, null);
              ((CandleChart) localChartRenderer2).setDownBorderColor(
                  candleDownBorderColor);
              ((CandleChart) localChartRenderer2).setUpBorderColor(
                  candleUpBorderColor);
              ((CandleChart) localChartRenderer2).setDownColor(candleDownColor);
              ((CandleChart) localChartRenderer2).setUpColor(candleUpColor);
              break;
            case 2:
              localChartRenderer2 = new PriceIndicator(this, localDataSeries, null,
                  null);
              localChartRenderer2.setTextColor(lineColor);
              break;
            default:
              localChartRenderer2 = new OhlcBarIndicator(this, localDataSeries, null,
                  null);
              localChartRenderer2.setTextColor(lineColor);
              break;
          }

          localChartRenderer2.setFixedScale(false);
          // The old renderer's text color replaces the lineColor just set. The old renderer is
          // removed before the new one is added, so panel 1 never holds both.
          localChartRenderer2.setTextColor(localChartRenderer1.getTextColor());
          removeRendererFromPanel(localChartRenderer1);
          replaceRendererInPanel(localChartRenderer2, 1);
          localDataSeries.setRenderer(localChartRenderer2);
          localDataSeries.setDataType(type);
        }
      }
    }
    repaint();
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public boolean isRightAxisVisible() {
    return rightAxisVisible;
  }

  public void setRightAxisVisible(boolean visible) {
    rightAxisVisible = visible;
  }

  public boolean isLeftAxisVisible() {
    return leftAxisVisible;
  }

  public void setLeftAxisVisible(boolean visible) {
    leftAxisVisible = visible;
  }

  /**
   * startIndex, unless the series' renderer keeps its own range: a TickChart supplies
   * computeEndIndex and a RangeIndicator getFirstIndex.
   */
  public int getFirstVisibleIndex() {
    int i = startIndex;
    if (getDataSeries() == null) {
      return i;
    }

    ChartRenderer localChartRenderer = getDataSeries().getRenderer();
    if (localChartRenderer == null) {
      return i;
    }
    if (localChartRenderer instanceof TickChart) {
      i = ((TickChart) localChartRenderer).computeEndIndex();
    }
    if (localChartRenderer instanceof RangeIndicator) {
      i = ((RangeIndicator) localChartRenderer).getFirstIndex();
    }

    return i;
  }

  /**
   * Negative values are ignored, so -1 cannot be set through this method.
   */
  public void setStartIndex(int value) {
    if (value > -1) {
      startIndex = value;
    }
  }

  /**
   * End-of-window counterpart of getFirstVisibleIndex: endIndex, unless a TickChart supplies
   * getEndIndex2 or a RangeIndicator getLastIndex.
   */
  public int getHeight2() {
    int i = endIndex;
    if (getDataSeries() == null) {
      return i;
    }

    ChartRenderer localChartRenderer = getDataSeries().getRenderer();
    if (localChartRenderer == null) {
      return i;
    }
    if (localChartRenderer instanceof TickChart) {
      i = ((TickChart) localChartRenderer).getEndIndex2();
    }
    if (localChartRenderer instanceof RangeIndicator) {
      i = ((RangeIndicator) localChartRenderer).getLastIndex();
    }

    return i;
  }

  public void resetIndexRange() {
    startIndex = -1;
    endIndex = -1;
  }

  /**
   * Outside mode 3 and with an empty zoom history, a window spanning fewer than 2000 bars is
   * stretched to end at the last bar, e.g. first 100, end 600 and 1000 bars give end 999; a span
   * of 2000 or more is left alone. With history, or in mode 3, endIndex takes getHeight2. Needs a
   * non-null series.
   */
  public void updateEndIndex() {
    int i = getFirstVisibleIndex();
    int j = getHeight2();
    if (interactionMode != 3) {
      if (zoomHistory.size() == 0 && zoomHistory.isEmpty()) {
        if ((j - i) < 2000) {
          endIndex = getDataSeries().getBars().size() - 1;
        }
      } else {
        endIndex = j;
      }
    } else
      endIndex = j;
  }

  /**
   * Values not below the bar count are ignored; there is no lower bound, so -1 is accepted. Needs
   * a non-null series.
   */
  public void setEndIndex(int value) {
    int i = getDataSeries().getBars().size();
    if (value < i) {
      endIndex = value;
    }
  }

  /**
   * The renderer must be registered under a type that has a panel, since the panel's bounds are
   * read without a null check.
   */
  public Rectangle getBounds(ChartRenderer renderer) {
    Integer localInteger = (Integer) rendererIndices.get(renderer);
    ChartPanel localObject = null;
    if (localInteger != null) {
      localObject = (ChartPanel) panels.get(localInteger);
    }
    return localObject.getBounds();
  }

  public void setPanelWidthHint(int value) {
    panelWidthHint = value;
  }

  public void setPanelHeightHint(int width) {
    panelHeightHint = width;
  }

  /**
   * Returns the panel's upper bounds, which layoutPanels sets to a copy of the bottom strip.
   */
  public Rectangle getInnerBounds(ChartRenderer renderer) {
    Integer localInteger = (Integer) rendererIndices.get(renderer);
    ChartPanel localObject = null;
    if (localInteger != null) {
      localObject = (ChartPanel) panels.get(localInteger);
    }
    return localObject.getUpperBounds();
  }

  public Font getFont2(ChartRenderer paramRenderer) {
    return getFont();
  }

  /**
   * Renderers that are on no panel get 5 px of margin at top and bottom and none at the sides.
   */
  public Insets getInsets2(ChartRenderer renderer) {
    Insets localInsets = new Insets(5, 0, 5, 0);
    ChartPanel panel = getPanelFor(renderer);
    if (panel != null) {
      localInsets = panel.getMargin();
    }
    return localInsets;
  }

  /**
   * Only records the renderer as selected; nothing is redrawn, and onMouseClicked clears it with
   * null before a panel handles a click.
   */
  public void invalidate(ChartRenderer renderer) {
    selectedRenderer = renderer;
  }

  public ChartRenderer getSelectedRenderer() {
    return selectedRenderer;
  }

  /**
   * Removes the selected renderer from its panel and redraws that panel at once; does nothing with
   * no selection or when the selection is the series' main renderer. The renderer must sit on a
   * panel, since the panel's type is read without a null check.
   */
  public void clearSelection() {
    ChartRenderer localChartRenderer = getSelectedRenderer();

    if (localChartRenderer == null)
      return;

    if (localChartRenderer == getDataSeries().getRenderer())
      return;

    ChartPanel localChartPanel = getPanelFor(localChartRenderer);

    // For panel 5 the renderer's data-set name is also taken out of dataSetNames.
    if (localChartPanel.getType() == 5) {
      dataSetNames.removeElement(localChartRenderer.getDataSet());
    }
    removeRendererFromPanel(localChartRenderer);
    invalidate((ChartRenderer)null);

    localChartPanel.fillBounds(getGraphics(), getBackground());

    localChartPanel.fillLowerBounds(getGraphics(), getBackground());

    // On panel 1 the main renderer becomes the selected indicator again and the whole panel is
    // cleared before repainting.
    if (localChartPanel.getType() == 1) {
      localChartPanel.setSelectedIndicator(getDataSeries().getRenderer());
      localChartPanel.fillAll(getGraphics(), getBackground());
    }

    localChartPanel.paint(getGraphics());

    if (isCrosshairEnabled()) {
      localChartPanel.drawLabels(getGraphics());
      localChartPanel.drawIndicators(getGraphics(), getFirstVisibleIndex());
    }
    drawTimeLabels(getGraphics());
  }

  /**
   * True only when the renderer is its panel's selected indicator and that panel is highlighted; a
   * renderer on no panel gives false.
   */
  public boolean isHighlighted(ChartRenderer renderer) {
    ChartPanel panel = getPanelFor(renderer);
    boolean flag = false;
    if ((panel != null) && ((panel.getSelectedIndicator() == renderer)
                            & panel.isHighlighted())) {
      flag = true;
    }
    return flag;
  }

  public boolean isCrosshairEnabled() {
    return crosshairEnabled;
  }

  /**
   * False whenever the left-axis flag is off; otherwise true for the series' main renderer and for
   * a VolumeProfile on panel 255. The renderer must sit on a panel, since its type is read without
   * a null check.
   */
  public boolean isSelected2(ChartRenderer renderer) {

    if (!isLeftAxisVisible()) {
      return false;
    }

    boolean flag = false;

    if (renderer == getDataSeries().getRenderer())
      flag = true;

    if ((getPanelFor(renderer).getType() == 255)
        & (renderer instanceof VolumeProfile)) {
      flag = true;
    }

    return flag;
  }

  /**
   * False whenever the right axis is hidden; otherwise true only for the selected indicator of an
   * active panel, and layoutPanels marks panels active only with the right axis shown.
   * Hashtable.get throws on a null key, so the renderer must be registered.
   */
  public boolean isVisible(ChartRenderer renderer) {

    if (!isRightAxisVisible()) {
      return false;
    }

    Integer localInteger = (Integer) rendererIndices.get(renderer);
    ChartPanel localChartPanel = (ChartPanel) panels.get(localInteger);
    boolean bool = false;

    if ((localChartPanel != null) &&
        ((localChartPanel.getSelectedIndicator() == renderer) &
         localChartPanel.isActive())) {
      bool = true;
    }

    return bool;
  }

  public Color getAxisColor() {
    return axisColor;
  }

  public void setAxisColor(Color paramColor) {
    axisColor = paramColor;
  }

  /**
   * Both bounds methods return an empty rectangle for an object that is on no panel.
   */
  public Rectangle getItemBounds(ChartObject object) {
    Rectangle localRectangle = new Rectangle();
    ChartPanel localChartPanel = getObjectPanel(object);
    if (localChartPanel != null) {
      localRectangle = localChartPanel.getBounds();
    }
    return localRectangle;
  }

  public Rectangle getLabelBounds(ChartObject object) {
    Rectangle localRectangle = new Rectangle();
    ChartPanel localChartPanel = getObjectPanel(object);
    if (localChartPanel != null) {
      localRectangle = localChartPanel.getInnerBounds();
    }
    return localRectangle;
  }

  /**
   * Returns the object's panel's max value, or Long.MIN_VALUE when the object is on no panel;
   * getEndIndex below returns the min value or Long.MAX_VALUE.
   */
  public long getStartIndex(ChartObject object) {
    ChartPanel localChartPanel = getObjectPanel(object);
    long l = Long.MIN_VALUE;
    if (localChartPanel != null) {
      l = localChartPanel.getMaxValue();
    }
    return l;
  }

  public long getEndIndex(ChartObject object) {
    ChartPanel localChartPanel = getObjectPanel(object);
    long l = Long.MAX_VALUE;
    if (localChartPanel != null) {
      l = localChartPanel.getMinValue();
    }
    return l;
  }

  public void useNormalCursor() {
    setCursor(normalCursor);
  }

  public void useMoveCursor() {
    setCursor(moveCursor);
  }

  /**
   * Ignored while an enclosing internal frame is not selected. Mode 11 gets the loaded normal
   * cursor, any other nonzero mode the crosshair cursor (type 1), and mode 0 leaves the cursor as
   * it is; a requested label is shown again.
   */
  void onMouseEntered(MouseEvent paramMouseEvent) {
    if (!isComponentActive()) {
      return;
    }


    if (getInteractionMode() == 11) {
      useNormalCursor();
    } else if (getInteractionMode() != 0) {
      setCursor(new Cursor(1));
    }
    if (infoVisibleRequested) {
      crosshairLabel.setVisible(true);
    }


  }

  void onMouseExited(MouseEvent paramMouseEvent) {
    // Cursor reset and channel-tool flag clearing happen on every exit, before any of the early
    // returns.
    setCursor(new Cursor(0));
    channelToolActive = false;
    if (getPanel(255).isVisible()) {
      return;
    }
    if (!isCrosshairEnabled()) {
      return;
    }
    if (!isComponentActive()) {
      return;
    }
    // Redraws the time labels and each panel's values at the first visible bar, replacing what the
    // crosshair last showed.
    drawTimeLabels(getGraphics());
    Enumeration localEnumeration = panels.elements();
    while (localEnumeration.hasMoreElements()) {
      ((ChartPanel) localEnumeration.nextElement()).drawIndicators(getGraphics(), getFirstVisibleIndex());
    }
    if (channelToolActive) {
      channelToolActive = false;
    }
    // The label is hidden, but infoVisibleRequested stays set so the next enter or move shows it
    // again.
    if (isInfoVisible()) {
      infoVisibleRequested = true;
      crosshairLabel.setVisible(false);
    }
  }

  /**
   * Synchronized on this, like the zoom and selection methods. Presses outside any visible panel,
   * or on a panel with no indicators, are ignored and leave mouseDown false.
   */
  synchronized void onMousePressed(MouseEvent event) {
    int i = getInteractionMode();
    ChartObject localChartObject = null;

    ChartPanel panel = findPanelAt(event.getPoint());

    if (panel == null) {
      return;
    }

    if (panel.getIndicators().isEmpty()) {
      return;
    }
  	
    // From here until release, repaint() skips ordinary repaints so the object being dragged out
    // is not wiped.
    mouseDown = true;
    switch (i) {
      case 1:
        localChartObject = new TrendLine(this);
        break;
      case 2:
        localChartObject = new FibonacciArcs(this);
        break;
      case 4:
        localChartObject = new RayMarker(this, 1);
        break;
      case 5:
        localChartObject = new FibonacciRetracement(this);
        break;
      case 6:
        localChartObject = new FibonacciTimeMarker(this);
        break;
      case 3:
        beginRangeSelection(event);
        break;
      case 8:
        localChartObject = new RayMarker(this, 2);
        break;
      case 7:
        localChartObject = new FibonacciRetracement2(this);
        break;
      case 9:
        // Mode 9 alternates: a press with the flag clear starts a new ChannelTool and sets the
        // shared flag, and the next press clears the flag without creating anything.
        if (channelToolActive == false) {
          localChartObject = new ChannelTool(this);
          channelToolActive = true;
        } else
          channelToolActive = false;
        break;
      case 10:
        // Mode 10 always replaces any earlier crosshair with a new one and passes it this press.
        if (crosshair != null)
          crosshair = null;
        crosshair = new Crosshair(this);
        crosshair.onMousePressed(event);
        break;
      case 11:
        handleDragPress(event);
        break;
    }

    // The object is placed on the panel under the mouse, registered in chartObjectIndices and
    // given this press as its starting event; modes 0, 3, 10 and 11 never reach this step.
    if (((i!=3)&(i!=0))
        &(localChartObject!=null)&(i!=10)&(i!=11)) {
      int type = panel.getType();
      addObjectToPanel(localChartObject, type);
      addChartObject(localChartObject, type);
      localChartObject.onMousePressed(event);
    }
  }

  /**
   * Calls zoomIn on every panel, visible or not, then repaints; zoomOut and resetZoom end the same
   * way after changing the window.
   */
  protected void refreshPanels() {
    Enumeration enumeration = panels.elements();
    while (enumeration.hasMoreElements()) {
      ((ChartPanel) enumeration.nextElement()).zoomIn();
    }
    repaint();
  }

  /**
   * Pushes a RangeSelector, with its listeners removed so it takes no mouse input, whose anchor is
   * the current window and whose selection runs from the first visible bar to the middle, at least
   * 9 bars past the start. Window 0 to 99 gives selection 0 to 49; window 0 to 10 gives a middle
   * of 5, raised to 9.
   */
  protected synchronized void addZoomSelection() {
    RangeSelector localRangeSelector = new RangeSelector(this);
    localRangeSelector.removeListeners();
    zoomHistory.addElement(localRangeSelector);

    int startIndex = getFirstVisibleIndex();
    int height = getHeight2();
    int m = (startIndex + height) / 2;

    if (m - startIndex <= 9) {
      m = startIndex + 9;
    }
    localRangeSelector.setSelection(startIndex, height,startIndex,m);
  }

  /**
   * The new selector takes this press; nothing here adds it to zoomHistory.
   */
  protected synchronized void beginRangeSelection(MouseEvent event) {
    new RangeSelector(this).onMousePressed(event);
  }

  protected void pushZoomSelection(RangeSelector selector) {
    zoomHistory.addElement(selector);
  }

  protected synchronized void setDragEnabled(boolean enabled) {
    dragSelector.setEnabled(enabled);
  }

  protected synchronized void handleDragPress(MouseEvent event) {
    dragSelector.onPress(event);
  }

  /**
   * Pops entries from the end of the history until one's anchor pair differs from its selection
   * start and end, then restores that anchor as the window; the loop always runs once, since all
   * four values start at 0. An entry anchored at 0 to 199 with selection 50 to 99 restores 0 to
   * 199. An empty history shows every bar.
   */
  protected synchronized void zoomOut() {
    int startIndex = 0;
    int height = 0;
    int o=0;
    int n=0;

    if (!zoomHistory.isEmpty()&&zoomHistory.size()>0) {
      while (startIndex==o&&height==n&&!zoomHistory.isEmpty()) {
        RangeSelector localRangeSelector = (RangeSelector) zoomHistory.lastElement();
        startIndex = localRangeSelector.getAnchorX();
        height = localRangeSelector.getAnchorY();
        o = localRangeSelector.getSelectionStartX();
        n = localRangeSelector.getSelectionEndX();

        zoomHistory.removeElementAt(zoomHistory.size() -1);
      }
    } else {
      startIndex = 0;
      height = getDataSeries().getBars().size()-1;
    }

    setStartIndex(startIndex);
    setEndIndex(height);

    Enumeration localEnumeration = panels.elements();
    while (localEnumeration.hasMoreElements()) {
      ((ChartPanel) localEnumeration.nextElement()).zoomIn();
    }
    repaint();
  }

  /**
   * Drops the whole zoom history and shows every bar, e.g. 300 bars give 0 to 299; needs a
   * non-null series.
   */
  protected synchronized void resetZoom() {
    int startIndex = 0;
    int height = 0;

    if (!zoomHistory.isEmpty()) {
      zoomHistory.removeAllElements();
    }

    startIndex = 0;
    height = getDataSeries().getBars().size() - 1;

    setStartIndex(startIndex);
    setEndIndex(height);

    Enumeration localEnumeration = panels.elements();
    while (localEnumeration.hasMoreElements()) {
      ((ChartPanel) localEnumeration.nextElement()).zoomIn();
    }
    repaint();
  }

  /**
   * Clears the drawings on every panel. With true each registered renderer is taken off its panel
   * and unregistered, with false the renderers stay but their values are cleared. The main
   * renderer, or a new one built from the chart type when the series has none, then goes onto
   * panel 1, at the front when true, and becomes the series renderer and panel 1's selected
   * indicator.
   */
  public void resetRenderers(boolean paramBoolean) {
    ChartRenderer localRenderer = getDataSeries().getRenderer();

    Enumeration localEnumeration = panels.elements();
    while (localEnumeration.hasMoreElements()) {
      ChartPanel localChartPanel = (ChartPanel) localEnumeration.nextElement();
      localChartPanel.clearDrawings();
    }

    if (paramBoolean) {
      localEnumeration = rendererIndices.keys();
      while (localEnumeration.hasMoreElements()) {
        ChartRenderer localChartRenderer = (ChartRenderer) localEnumeration.nextElement();
        removeRendererFromPanel(localChartRenderer);
      }
    } else {
      localEnumeration = rendererIndices.keys();
      while (localEnumeration.hasMoreElements()) {
        ChartRenderer localChartRenderer = (ChartRenderer) localEnumeration.nextElement();
        if (localChartRenderer != null) {
          localChartRenderer.clearValues();
        }
      }
    }

    // Only chart types 3 and 2 get their own renderer here; every other type gets an OHLC bar
    // renderer.
    if (localRenderer == null) {
      DataSeries localDataSeries = getDataSeries();
      switch (getChartType()) {
        case 3:
          localRenderer = new CandleChart(this, localDataSeries, null, null);
          ((CandleChart) localRenderer).setDownBorderColor(candleDownBorderColor);
          ((CandleChart) localRenderer).setUpBorderColor(candleUpBorderColor);
          ((CandleChart) localRenderer).setDownColor(candleDownColor);
          ((CandleChart) localRenderer).setUpColor(candleUpColor);
          break;
        case 2:
          localRenderer = new PriceIndicator(this, localDataSeries, null, null);
          localRenderer.setTextColor(lineColor);
          break;
        default:
          localRenderer = new OhlcBarIndicator(this, localDataSeries, null, null);
          localRenderer.setTextColor(lineColor);
          break;
      }
    }
    if (paramBoolean) {
      replaceRendererInPanel(localRenderer, 1);
    } else {
      addRendererToPanel(localRenderer, 1);
    }
    getDataSeries().setRenderer(localRenderer);
    getPanel(1).setSelectedIndicator(localRenderer);

    ChartRenderer localChartRenderer = null;
    ChartRenderer localChartRenderer2 = null;
  }

  /**
   * Both forwarders reach every panel, visible or not.
   */
  public void removeFinishedDrawings() {
    Enumeration localEnumeration = panels.elements();
    while (localEnumeration.hasMoreElements()) {
      ((ChartPanel) localEnumeration.nextElement()).removeFinishedDrawings();
    }
  }

  public void resizePanels(Rectangle rectangle) {
    Enumeration localEnumeration = panels.elements();
    while (localEnumeration.hasMoreElements()) {
      ((ChartPanel) localEnumeration.nextElement()).resizeDrawings(rectangle);
    }
  }

  /**
   * Sets both the label and the request flag, so later mouse exits and enters keep the choice.
   */
  public void setInfoVisible(boolean paramBoolean) {
    crosshairLabel.setVisible(paramBoolean);
    infoVisibleRequested = paramBoolean;
  }

  /**
   * The left-axis flag sizes the bottom strip in layoutPanels and gates isSelected2; the
   * right-axis flag in toggleRightAxis gates the right strip and isVisible.
   */
  public void toggleLeftAxis() {
    leftAxisToggle = !leftAxisToggle;
    setLeftAxisVisible(leftAxisToggle);
    repaint();
  }

  public boolean isLeftAxisToggled() {
    return leftAxisToggle;
  }

  public void toggleRightAxis() {
    rightAxisToggle = !rightAxisToggle;
    setRightAxisVisible(rightAxisToggle);
    repaint();
  }

  public boolean isRightAxisToggled() {
    return rightAxisToggle;
  }

  /**
   * Flips the flag and pushes it to every panel, so isHighlighted changes for all of them at once.
   */
  public void toggleHighlight() {
    highlightToggle = !highlightToggle;
    Enumeration enumeration = panels.elements();
    while (enumeration.hasMoreElements()) {
      ChartPanel panel = (ChartPanel) enumeration.nextElement();
      panel.setHighlighted(highlightToggle);
    }
    repaint();
  }

  public boolean isHighlightToggled() {
    return highlightToggle;
  }

  /**
   * Only panel 1 is touched, and a repaint is asked for only when the value actually changes;
   * setAlertsVisible works the same way.
   */
  public void setOrdersVisible(boolean visible) {
    ChartPanel panel = getPanel(1);
    if (panel != null) {
      boolean flag = panel.isShowOrders();
      panel.setShowOrders(visible);
      if (flag != visible)
        repaint();
    }
  }

  public void setAlertsVisible(boolean visible) {
    ChartPanel panel = getPanel(1);
    if (panel != null) {
      boolean flag = panel.isShowAlerts();
      panel.setShowAlerts(visible);
      if (flag != visible)
        repaint();
    }
  }

  /**
   * Reports the label's actual visibility, not infoVisibleRequested.
   */
  public boolean isInfoVisible() {

    return crosshairLabel.isVisible();
  }

  /**
   * Formats the bar at the index into date, high, low, open and close strings, writes them to any
   * attached JLabels and to the five crosshairLabel slots. Calls from drawTimeLabels pass false
   * and are skipped while the label is visible, so the left-edge values do not overwrite what the
   * mouse points at.
   */
  public void updateCrosshairLabel(Graphics g, Rectangle rectangle, int endIndex,
                                   boolean crosshair) {
    if (g == null) {
      return;
    }
    if (getDataSeries() == null) {
      return;
    }
    Vector bars = getDataSeries().getBars();
    if (bars == null) {
      return;
    }

    if (bars.isEmpty()) {
      return;
    }

    if (!crosshair && crosshairLabel.isVisible()) {
      return;
    }

    // A negative index is clamped to 0; the index must be below the bar count, since elementAt
    // throws otherwise.
    if (endIndex < 0) {
      endIndex = 0;
    }

    Bar bar = (Bar)bars.elementAt(endIndex);
    // The series' decimals value is the scale passed to every formatScaled call below.
    int dateFormat = getDataSeries().getDecimals();
    int timeFrame = getDataSeries().getPeriod();
    String sDate = null;
    String sRegDate = null;
    String sHigh = null;
    String sLow = null;
    String sOpen = null;
    String sClose = null;

    // Period 7 shows only the time with seconds, in both strings, and its open slot shows the
    // close price. Periods 4, 5, 6 and 8 show month-day-year with hour and minute, and the short
    // string drops the year.
    switch (timeFrame) {
      case 7:
        sDate = IndicatorMath.formatTimeWithSeconds((int) bar.hour, (int) bar.minute,
            (int) bar.second);
        sRegDate = sDate;
        break;
      case 4:
      case 5:
      case 6:
      case 8:
        sDate = String.valueOf(bar.month) + "-" + String.valueOf(bar.day) + "-" +
            String.valueOf(bar.year) + " " + IndicatorMath.formatTime((int) bar.hour,
                (int) bar.minute);
        sRegDate = String.valueOf(bar.month) + "-" + String.valueOf(bar.day) + " " +
                   IndicatorMath.formatTime((int) bar.hour, (int) bar.minute);
            break;
        // Other periods show the date only, each string with a trailing space; the short string
        // keeps year % 100, the last two digits.
        default:
            sDate = Long.toString(bar.month) + "-" + Long.toString(bar.day) + "-" +
                    Long.toString(bar.year) + " ";
            sRegDate = Long.toString(bar.month) + "-" + Long.toString(bar.day) + "-" +
                        Long.toString(bar.year % 100) + " ";
        }

        // high, low, open, and close
        if (timeFrame != 7)
            sOpen = IndicatorMath.formatScaled(bar.open, dateFormat);
        else
            sOpen = IndicatorMath.formatScaled(bar.close, dateFormat);

        sHigh = IndicatorMath.formatScaled(bar.high, dateFormat);
        sLow  = IndicatorMath.formatScaled(bar.low,  dateFormat);
        sClose = IndicatorMath.formatScaled(bar.close, dateFormat);

        // The external labels get the long date while the crosshair label below gets the short
        // one.
        if (dateLabel != null)
            dateLabel.setText(sDate);
        if (highLabel != null)
            highLabel.setText(sHigh);
        if (lowLabel != null)
            lowLabel.setText(sLow);
        if (openLabel != null)
            openLabel.setText(sOpen);
        if (closeLabel != null)
            closeLabel.setText(sClose);

    crosshairLabel.setValue(0,sRegDate);
    crosshairLabel.setValue(1,sHigh);
    crosshairLabel.setValue(2,sLow);
    crosshairLabel.setValue(3,sOpen);
    crosshairLabel.setValue(4,sClose);

  }

  /**
   * Any of the labels may be null; updateCrosshairLabel skips the null ones.
   */
  public void setInfoLabels(JLabel dateLabel, JLabel openLabel, JLabel highLabel,
                             JLabel lowLabel, JLabel closeLabel) {
    this.dateLabel = dateLabel;
    this.openLabel = openLabel;
    this.highLabel = highLabel;
    this.lowLabel = lowLabel;
    this.closeLabel = closeLabel;
  }

  public void drawTimeLabels(Graphics graphics) {

    if (getDataSeries() == null) {
      return;
    }

    Insets insets = getInsets();
    Rectangle r = new Rectangle(getContentBounds());

    // The rectangle shrinks by the insets plus one pixel per side: content 0,0,719,581 with zero
    // insets gives 1,1,717,579.
    r.x += insets.left+1;
    r.y += insets.top+1;
    r.width -= insets.left + insets.right+2;
    r.height -= insets.top + insets.bottom+2;
		
    Rectangle rectangle = new Rectangle(r.x+1, r.y, r.width, 10);

    int endIndex = getFirstVisibleIndex();
    ChartRenderer renderer = getDataSeries().getRenderer();
    if (renderer instanceof TickChart) {
      endIndex = ((TickChart) renderer).computeEndIndex();
    }
    if (renderer instanceof RangeIndicator) {
      endIndex = ((RangeIndicator) renderer).getFirstIndex();
    }

    // Passes false, so nothing is written while the crosshair label is visible.
    updateCrosshairLabel(graphics, rectangle, endIndex, false);
  }

  void onMouseReleased(MouseEvent paramMouseEvent) {
    // mouseDown is cleared first so the repaint below passes the guard; the channel tool and mode
    // 10 skip the repaint.
    mouseDown = false;
    int i = getInteractionMode();
    if ((channelToolActive)||(i == 10)) {
    	return;
    }	
    repaint();
  }

  /**
   * Drags move the crosshair only while the label is requested and currently visible; otherwise
   * they are ignored.
   */
  void onMouseDragged(MouseEvent event) {

    if (infoVisibleRequested) {
      if (crosshairLabel.isVisible()==true) {
        onMouseMoved(event);
      }
    }
  }

  /**
   * Acts only while the label is requested: outside the content area it hides the label; inside it
   * shows the label at the mouse with the price text and bar index, then updates the crosshair
   * values. getValueTextAt gives null outside panel 1, and that null is passed to show.
   */
  void onMouseMoved(MouseEvent event) {

    Point localPoint = event.getPoint();
    Rectangle r = new Rectangle(getContentBounds());

    if (!r.contains(localPoint) && infoVisibleRequested) {
      crosshairLabel.setVisible(false);
    } else if (infoVisibleRequested) {

      crosshairLabel.setVisible(true);

    int startIndex = getFirstVisibleIndex();
    int height = getHeight2();
    int iLast = IndicatorMath.indexToPixel(localPoint.x,r, startIndex, height);

    String sValue = getValueTextAt(localPoint);

      crosshairLabel.show(localPoint.x,localPoint.y,sValue,iLast);

      updateCrosshair(localPoint);
    }
  }

  public void updateCrosshair(Point paramPoint) {
      // Returns without drawing when the crosshair is off, panel 255 is shown or an enclosing
      // internal frame is not selected.
      if (!isCrosshairEnabled()) {
          return;
      }
      if (getPanel(255).isVisible()) {
          return;
      }
      if (!isComponentActive()) {
        return;
      }
      Insets insets = getInsets();
      Rectangle r = new Rectangle(getContentBounds());

      r.x += insets.left+1;
      r.y += insets.top+1;
      r.width -= insets.left + insets.right+2;
      r.height -= insets.top + insets.bottom+2;

      Rectangle rectangle = new Rectangle(r.x+1, r.y, r.width, 10);
      int i1 = getFirstVisibleIndex();
      int i2 = getHeight2();

      // The x position maps to a bar index between the first and last visible bar. A TickChart
      // converts x to seconds and then to a bar, and a RangeIndicator uses its own plot bounds and
      // range, passing the last index before the first; an index outside the range draws nothing.
      if (r.contains(paramPoint)) {
          int c;
          c = IndicatorMath.indexToPixel(
              paramPoint.x, r, i1, i2);
          ChartRenderer localRenderer = getDataSeries().getRenderer();
          if (localRenderer instanceof TickChart) {
              Rectangle localRectangle1 = ((TickChart) localRenderer).adjustBounds(r);
              long l1 = ((TickChart) localRenderer).getStartSeconds();
              long l2 = ((TickChart) localRenderer).getEndSeconds();
              long l3 = IndicatorMath.pixelToValue(
                  paramPoint.x, localRectangle1, l1, l2);
              c = ((TickChart) localRenderer).findIndexAt(l3);
          }
          if (localRenderer instanceof RangeIndicator) {
	      Rectangle localRectangle1 = ((RangeIndicator) localRenderer).getPlotBounds(r);
	      i1 = ((RangeIndicator) localRenderer).getFirstIndex();
	      i2 = ((RangeIndicator) localRenderer).getLastIndex();
              c = ((RangeIndicator)localRenderer).pixelToIndex(paramPoint.x,localRectangle1,i2,i1);
          }
          if ((c < i1)|(c > i2)) {
              return;
          }
          // Passing true writes the values even while the label is visible; every visible panel
          // then draws its values at that bar.
          updateCrosshairLabel(getGraphics(), rectangle,c, true);
          Enumeration localEnumeration = panels.elements();
          while (localEnumeration.hasMoreElements()) {
              ChartPanel panel = (ChartPanel) localEnumeration.nextElement();
              if (panel.isVisible()) {
                  panel.drawIndicators(getGraphics(), c);
              }
          }
      }
  }

  /**
   * Returns text from panel 1's price indicator when the point lies inside panel 1, and null
   * otherwise or when no price indicator is found.
   */
  public String getValueTextAt(Point localPoint) {
    String localObject = null;
    ChartPanel localChartPanel = getPanel(1);
    if (localChartPanel.isVisible()) {
      Rectangle localRectangle = localChartPanel.getBounds();
      if (localRectangle.contains(localPoint)) {
        ChartRenderer localChartRenderer = localChartPanel.findPriceIndicator();
        if (localChartRenderer != null) {
          localObject = localChartRenderer.getValueAtPoint(localPoint, localRectangle);
        }
      }
    }
    return localObject;
  }

  public void initPanels() {
    panels = new Hashtable();
    // activePanelIndex 0 matches no panel, so the first selectPanel finds no previous panel to
    // unmark.
    activePanelIndex = 0;

    for (int i = 1; i <= 5; i++) {
      ChartPanel panel = new ChartPanel(i);
      addPanel(panel, i);
      panel.setVisible(false);
    }

    selectPanel(1);
    setPanelVisible(1, true);
    getPanel(1).setMargin(DefaultInsets.LARGE_INSETS);
    getPanel(4).setMargin(DefaultInsets.SMALL_INSETS);
    // Panel 255 is added last and hidden; being outside 1 to 5, it can never be selected or shown
    // through selectPanel or setPanelVisible.
    ChartPanel localChartPanel = new ChartPanel(255);
    addPanel(localChartPanel, 255);
    localChartPanel.setMargin(DefaultInsets.COMPACT_INSETS);
    localChartPanel.setVisible(false);
  }

  public int getCurrentPanelIndex() {
    return getActivePanelIndex();
  }

  public void selectPanel(int type) {
    // Types outside 1 to 5 are ignored. The previous panel loses its primary-color border before
    // the new one gets it, and each border is drawn at once.
    if ((type < 1) | (type > 5)) {
      return;
    }
    ChartPanel panel = getPanel(getCurrentPanelIndex());
    if (panel != null) {
      panel.setUsePrimaryColor(false);
      panel.drawBorder(getGraphics());
    }
    panel = getPanel(type);
    panel.setUsePrimaryColor(true);
    setActivePanelIndex(type);
    panel.drawBorder(getGraphics());
  }

  public void setPanelVisible(int type, boolean visible) {
    if ((type < 1) | (type > 5)) {
      return;
    }
    getPanel(type).setVisible(visible);
    // Hiding a panel leaves the active index unchanged; showing one also selects it.
    if (visible) {
      selectPanel(type);

    }
  }

  void onMouseClicked(MouseEvent localMouseEvent) {
    Point localPoint = localMouseEvent.getPoint();
    ChartPanel chartPanel = findPanelAt(localPoint);
    if (chartPanel == null) {
      return;
    }
    selectPanel(chartPanel.getType());
    // The previous selection is un-highlighted and its header redrawn before the selection is
    // cleared.
    ChartRenderer localObject = getSelectedRenderer();
    if (localObject != null) {
      localObject.setHighlighted(false);
      localObject.drawHeader(getGraphics());
    }
    invalidate((ChartRenderer) null);
    // The selection is read back after the panel handles the click; if a renderer was chosen it is
    // selected and the panel repainted, otherwise the panel's first indicator is selected.
    chartPanel.handleClick(localPoint);

    localObject = getSelectedRenderer();
    if (localObject != null) {
      chartPanel.setSelectedIndicator(localObject);
      chartPanel.fillAll(getGraphics(), getBackground());
      chartPanel.paint(getGraphics());
      if (isCrosshairEnabled()) {
        chartPanel.drawLabels(getGraphics());
        chartPanel.drawIndicators(getGraphics(), getFirstVisibleIndex());
      }
    } else {
      chartPanel.selectFirstIndicator();
    }

    if ((chartPanel.getType() == 1) && isCrosshairEnabled()) {
      drawTimeLabels(getGraphics());
      // A double click on panel 1 with the crosshair enabled resets the zoom; a visible label is
      // hidden around the reset and shown again.
      if (localMouseEvent.getClickCount() == 2) {
        boolean bool = isInfoVisible();
        if (bool) {
          crosshairLabel.setVisible(false);
        }
        resetZoom();
        if (bool) {
          crosshairLabel.setVisible(true);
        }
      }
    }
  }

  /**
   * Walks up the parent chain and returns false as soon as an enclosing JInternalFrame is not
   * selected; outside internal frames it returns true. The loop also stops at a container that is
   * its own parent.
   */
  public boolean isComponentActive() {
    Container localContainer = getParent();
    while ((localContainer != null) && localContainer != localContainer.getParent()) {
      if ((localContainer instanceof JInternalFrame)) {
        if (((JInternalFrame) localContainer).isSelected() == false) {
          return false;
        }
      }
      localContainer = localContainer.getParent();
    }
    return true;
  }

  /**
   * Orders and alerts go to panel 1 only and do nothing when it is missing; no repaint is
   * requested here.
   */
  public void setOrders(Vector orders, Vector labels, int chartType) {
    ChartPanel panel = getPanel(1);
    if (panel != null) {
      panel.setOrders(orders, labels, chartType);
    }
  }

  public void setAlerts(Vector alerts) {
    ChartPanel panel = getPanel(1);
    if (panel != null) {
      panel.setAlerts(alerts);
    }
  }

  /**
   * The stored copy reaches renderers only through the next addRenderer or applyColors call.
   */
  public void setForeground(Color paramColor) {
    super.setForeground(paramColor);
    foregroundColor = paramColor;
  }

  public void setBackground(Color paramColor) {
    super.setBackground(paramColor);
    backgroundColor = paramColor;
  }

  public Color getGridColor() {
       return gridColor;
  }

  public Color getTextColor() {
      return textColor;

  }

  protected void setDrawingSecondaryColor(Color paramColor) {
    drawingSecondaryColor = paramColor;
  }

  /**
   * The thirteen colors are, in order: foreground, background, drawing fill, axis, primary,
   * secondary, candle down border, up border, down fill, up fill, line, grid and text. They go to
   * the crosshair label, every panel, every registered renderer and every chart object; no repaint
   * is requested here.
   */
  public void applyColors(Color paramColor1, Color paramColor2,
                          Color paramColor3, Color paramColor4,
                          Color paramColor5, Color paramColor6,
                          Color paramColor7, Color paramColor8,
                          Color paramColor9, Color paramColor10,
                          Color paramColor11, Color paramColor12,
                          Color paramColor13) {
    setForeground(paramColor1);
    setBackground(paramColor2);
    setDrawingSecondaryColor(paramColor3);
    setAxisColor(paramColor4);
    primaryColor = paramColor5;
    secondaryColor = paramColor6;
    candleDownBorderColor = paramColor7;
    candleUpBorderColor = paramColor8;
    candleDownColor = paramColor9;
    candleUpColor = paramColor10;
    lineColor = paramColor11;
    gridColor = paramColor12;
    textColor = paramColor13;

    crosshairLabel.setForeground(paramColor1);
    crosshairLabel.setBackground(paramColor2);

    Enumeration localEnumeration = panels.elements();
    while (localEnumeration.hasMoreElements()) {
      ChartPanel localChartPanel = (ChartPanel) localEnumeration.nextElement();
      if (localChartPanel != null) {
        localChartPanel.setPrimaryColor(primaryColor);
        localChartPanel.setSecondaryColor(secondaryColor);
      }
    }

    localEnumeration = rendererIndices.keys();
    while (localEnumeration.hasMoreElements()) {
      ChartRenderer localChartRenderer = (ChartRenderer) localEnumeration.nextElement();
      if (localChartRenderer != null) {
        localChartRenderer.setBackgroundColor(backgroundColor);
        // Titles starting "Candle " are cast to CandleChart, so only CandleChart renderers may
        // carry that prefix.
        if (localChartRenderer.getTitle().startsWith("Candle ")) {

          localChartRenderer.setTextColor(foregroundColor);
          ((CandleChart) localChartRenderer).setDownBorderColor(candleDownBorderColor);
          ((CandleChart) localChartRenderer).setUpBorderColor(candleUpBorderColor);

          ((CandleChart) localChartRenderer).setDownColor(candleDownColor);
          ((CandleChart) localChartRenderer).setUpColor(candleUpColor);
        } else if (localChartRenderer.getTitle().startsWith("Line ")||
                   localChartRenderer.getTitle().startsWith("Close ")||
                   localChartRenderer.getTitle().startsWith("Bar ")) {
          localChartRenderer.setTextColor(lineColor);
        } else {
          localChartRenderer.setTextColor(foregroundColor);
        }
      }
    }

    localEnumeration = chartObjectIndices.keys();
    while (localEnumeration.hasMoreElements()) {
      ChartObject localChartObject = (ChartObject) localEnumeration.nextElement();
      if (localChartObject != null) {
        localChartObject.setLineColor(foregroundColor);
        localChartObject.setFillColor(drawingSecondaryColor);
      }
    }

  }

  // Collects the parameter settings of the added indicators as "N=..|C=..|I=..|" strings
  public Vector getIndicatorSettings() {
    ChartRenderer localObject;
    Vector auxVector = new Vector();

    if (rendererIndices != null) {
      Enumeration e = rendererIndices.keys();

      while (e.hasMoreElements()) {
        localObject= (ChartRenderer)e.nextElement();

        if (localObject!= null) {
          localObject.getTitle().trim();
          // Renderers titled with Line, Close, Bar, Candle or Volume (no trailing space here) are
          // skipped.
          if (localObject.getTitle().startsWith("Line")||
                        localObject.getTitle().startsWith("Close")||
                        localObject.getTitle().startsWith("Bar")||
                        localObject.getTitle().startsWith("Candle")||
                        localObject.getTitle().startsWith("Volume")) {
          } else {
            int count = 0;
            Vector v = localObject.getSettings();
            StringBuffer s = new StringBuffer();

            if (v != null) {

              // Nothing is added for a renderer whose end index is negative or whose settings hold
              // neither Color nor Integer values.
              int queryProvider = localObject.getEndIndex();

              if (queryProvider>=0) {
                s.append("N=").append(queryProvider).append("|");

              	// Other setting types add only the separator. Example: end index 3 and settings
              	// [14, Color.red] give "N=3|I=14|C=-65536|".
              	for (int i = 0; i < v.size(); i++) {
              		if (v.elementAt(i) instanceof Color) {
                  		s.append("C=").append(((Color) v.elementAt(i)).getRGB());
                  		count++;
               		} else if (v.elementAt(i) instanceof Integer) {
                  		s.append("I=").append((Integer) v.elementAt(i));
                  		count++;
            		}
              		s.append("|");
              	}

           	// Only add to Vector if we have some values, otherwise discard
           		if (count > 0) {
              		auxVector.add(s.toString());
            	}
              }
              s.setLength(0);
            }

            v = null;
            localObject = null;
          }

        }
      }
    }

    return auxVector;
  }

  // ChartHost: the drawing area of the tools is the whole chart component
  public int getChartWidth() {
    return getWidth();
  }

  public int getChartHeight() {
    return getHeight();
  }

  // View settings of the chart window (ChartPanel2 passes them on).
  protected boolean autoScaling = true;
  protected boolean logarithmic = false;
  protected boolean autoScroll = true;
  protected String caption = "";

  // automatic scaling drops the fixed scale limits of every renderer
  public void setAutoScaling(boolean value) {
    autoScaling = value;
    if (value) {
      Enumeration e = rendererIndices.keys();
      while (e.hasMoreElements()) {
        ChartRenderer r = (ChartRenderer) e.nextElement();
        // Resets each registered renderer's manual max to Long.MIN_VALUE and min to
        // Long.MAX_VALUE; turning it off keeps the current limits, and both cases repaint.
        r.setManualMax(Long.MIN_VALUE);
        r.setManualMin(Long.MAX_VALUE);
      }
    }
    repaint();
  }

  // the grid is the highlight toggle: ChartRenderer.isGridVisible reads it from the panels
  public boolean isGridShown() {
    return highlightToggle;
  }

  public void toggleGrid() {
    toggleHighlight();
  }

  // moves the window of bars shown so that it starts at the given bar
  public void setScrollPosition(int value) {
    // Keeps the window width and clamps the start: window 10 to 59 (width 49) with 200 bars and a
    // request of 180 gives start min(180, 150) = 150 and end 199; a negative request gives 0.
    int width = endIndex - startIndex;
    int last = getDataSeries().getBars().size() - 1;
    value = Math.max(0, Math.min(value, last - width));
    setStartIndex(value);
    setEndIndex(Math.min(value + width, last));
    repaint();
  }

  // shows the given number of bars from the first one shown
  public void setZoom(int value) {
    // Example: start 10 and value 50 give end 59; an end at or past the bar count is ignored by
    // setEndIndex.
    if (value > 0) {
      setEndIndex(startIndex + value - 1);
      repaint();
    }
  }

  // stored for the chart window; the renderers draw linear scales only
  public boolean isLogarithmic() {
    return logarithmic;
  }

  public void toggleLogScale() {
    // Only flips the stored flag; no repaint is requested.
    logarithmic = !logarithmic;
  }

  // turning auto scroll on brings the latest bar (index 0) back into view
  public void setAutoScroll(boolean value) {
    autoScroll = value;
    if (value) {
      // setScrollPosition(0) moves the window to start at bar 0 and keeps its current width.
      setScrollPosition(0);
    }
  }

  // kept for the chart window; nothing draws a caption yet
  public void setCaption(String key) {
    caption = key;
  }

  // the crosshair and its price label follow the mouse only while it is enabled
  public void setCrossHair(boolean value) {
    // The label visibility and its request flag follow the crosshair flag, and the repaint redraws
    // the panels with or without labels.
    crosshairEnabled = value;
    setInfoVisible(value);
    repaint();
  }

  // set by the chart window while a drawing tool is chosen
  protected boolean drawingMode = false;

  public void setDrawingMode(boolean value) {
    drawingMode = value;
  }

  public boolean isDrawingMode() {
    return drawingMode;
  }

}
