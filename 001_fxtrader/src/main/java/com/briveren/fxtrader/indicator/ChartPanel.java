/*
 * Lays out and paints a stack of plot layers for one set of bar price data: main layer 1, optional
 * layers 2 to 5, and a full-area overlay layer 255. Series and drawing tools are tied to layers
 * through two hashtables that map each object to an Integer layer index. Mouse handlers turn
 * clicks into annotation tools, zoom boxes or measurements according to mode. Zoom changes set
 * firstIndex and lastIndex, reset each layer's scale and repaint; paint then runs layoutPanes and
 * asks every layer to draw itself. Colors are copied into layers, series and overlays when they
 * are registered, and pushed again by applyColors.
 */
package com.briveren.fxtrader.indicator;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

/**
 * Series and drawing tools receive this panel and call back through the ChartSettings interfaces
 * to get their bounds, insets, font, selection state and colors.
 */
public class ChartPanel extends javax.swing.JComponent implements ChartSettings2, ChartSettings {

    protected final static Font DEFAULT_FONT =
	     new Font("Courier", Font.PLAIN, 12);

    protected final static Color WHITE_COLOR = Color.white;
    protected final static Color BLACK_COLOR = Color.black;
    
    protected final static Color PANEL_WHITE = Color.white;
    protected final static Color GRAY_LIGHT = Color.lightGray;
    protected final static Color RED_COLOR = Color.red;
    protected final static Color BLACK_TEXT = Color.black;

    protected final static Color RED_ALERT = Color.red;
    protected final static Color BLUE_COLOR = Color.blue;
    protected final static Color WHITE_BACK = Color.white;
    
    /**
     * These fields are copied into layers, series and overlays when those are registered, so
     * changing one here does not recolor objects that already exist; applyColors is the method
     * that pushes new values into them.
     */
    protected Color foregroundColor = BLACK_COLOR;
    protected Color backgroundColor = WHITE_COLOR;
    protected Color candleColor = PANEL_WHITE;
    protected Color axisColor = GRAY_LIGHT;
    protected Color selectedColor = RED_COLOR;
    protected Color selectedTextColor = BLACK_TEXT;
    
    protected Color upColor = RED_ALERT;
    protected Color downColor = BLUE_COLOR;
    protected Color volumeUpColor = RED_ALERT;
    protected Color volumeDownColor = BLUE_COLOR;
    
    protected Color lineColor = WHITE_BACK;
    protected Color textColor = Color.white;
    protected Color gridLineColor = Color.gray;
    
    /**
     * Both keys are used as ResourceBundle base names by applyLocale, so set them before calling
     * it.
     */
    protected String priceLabelKey = "PriceLabel";
    protected ResourceBundle labelBundle;
    protected Locale locale;
    protected int localeStyle;
    /**
     * All three are rebuilt by every layoutPanes call. Because of how setBottomBand and setTopBand
     * store their argument, topBand ends up holding the time-axis strip along the bottom and
     * bottomBand holds the value-axis column on the right.
     */
    protected Rectangle chartArea = new Rectangle();
    protected Rectangle topBand = new Rectangle();
    protected Rectangle bottomBand = new Rectangle();
    /**
     * model drives the main layer. modelsByName holds further models keyed by name;
     * setSecondaryType and findModel read them.
     */
    protected BarData model;
    protected Hashtable modelsByName;
    /**
     * dropCurrentSeries removes elements from this vector by series key when the series sits in
     * layer 5.
     */
    protected Vector drawings = new Vector();
    protected boolean gridVisible = true;
    protected boolean valueAxisVisible = true;
    protected boolean timeAxisVisible = true;
    /**
     * Maps an Integer index (1 to 5, or 255) to its PlotPanel. Every layer lookup in this class
     * goes through this table, and enumeration order follows the Hashtable, not the index.
     */
    protected Hashtable layers;
    /**
     * Maps each registered series to the Integer index of its layer; getSeriesLayer, removeSeries
     * and the ChartSettings callbacks depend on the entry being present.
     */
    protected Hashtable seriesLayers;

    protected int activeLayerIndex;

    /**
     * A value of -1 means no range is chosen yet, and paint then fills in the full bar range.
     * getFirstIndex and getLastIndex may return the range owned by the model's series instead of
     * these fields.
     */
    protected int firstIndex = -1;
    protected int lastIndex = -1;
    protected Hashtable overlayLayers;
    protected ChartSeries currentSeries = null;
    /**
     * Chooses what a click does in onMouseClicked: 0 does nothing, 3 starts a measure drag, 9
     * toggles measuring, 10 starts a zoom tool, 11 hands the event to mouseTool, and the others
     * create drawing tools. It also affects cursor choice and repaint gating.
     */
    protected int mode = 0;
    /**
     * Holds DragRectangleTool zoom boxes in the order they were added; the last element is the
     * most recent zoom, which undoDrawing pops.
     */
    protected java.util.Vector drawingList;

    protected DrawingTool2 zoomTool = null;
    protected InteractionHandler mouseTool = null;
    protected Cursor normalCursor = null;
    protected Cursor moveCursor = null;

    protected boolean drawingEnabled = false;
    protected int chartType = 1;
    protected int secondaryType = 1;

    protected long candleWidth = 80;
    protected long candleGap = 20;
    
    protected String imageName = "ChartAppImage.jar";
    protected ResourceLoader imageLoader = null;
    /**
     * Used only as the monitor that paint synchronizes on.
     */
    protected byte[] paintLock = new byte[4];

    protected ResourceBundle menuBundle;
    protected String menuLabelKey = "MenuLabel";
    
    protected JLabel infoLabel1 = null;
    protected JLabel infoLabel2 = null;
    protected JLabel infoLabel3 = null;
    protected JLabel infoLabel4 = null;
    protected JLabel infoLabel5 = null;
    
    protected boolean popupVisible = false;
    protected TooltipWindow tooltip = null;
    
    /**
     * onMouseClicked sets mousePressedFlag and onMouseDragged clears it; while it is set, repaint
     * does nothing unless repaintPending is true or mode is 11. repaintPending lets exactly one
     * forced repaint through and is cleared when it is used.
     */
    protected boolean mousePressedFlag = false;
    protected boolean repaintPending = false;
    
    protected Image watermark = null;

    Vector extraItems = new Vector();
    /**
     * Static, so one measuring state is shared by every ChartPanel instance; mode-9 clicks toggle
     * it, mouse exit clears it, and while it is set repaints are suppressed.
     */
    public static boolean measuring = false;

    /**
     * The two axis toggles mirror axis visibility for the toggle methods. outlineToggle is pushed
     * to every layer by toggleLayerOutline.
     */
    boolean timeAxisToggle = true;
    boolean valueAxisToggle = true;
    boolean outlineToggle = false;
    boolean auxiliaryToggle = false;
    boolean spareToggle = false;
    boolean reservedToggle = false;
    boolean extraToggle = false;

    
  
    public ChartPanel() {
        super();
        initComponents();
		// If the resource is missing, getResource gives null and ImageIO.read throws; any failure
		// leaves watermark null, and paint then skips the watermark.
		try {
			watermark = ImageIO.read(  getClass().getResource("/watermark.png") );
		} catch (Exception e){
			watermark = null;
		}
        
        addMouseListener(new ChartMouseListener(this));
        addMouseMotionListener(new ChartMouseMotionListener(this));
    }

    /**
     * Depends on imageLoader already being set, which is why initComponents creates the loader
     * before it loads the cursors.
     */
    protected Cursor loadCursor(String name) {
        return imageLoader.getCursor(name);
    }

    protected void initComponents() {
        setFont(DEFAULT_FONT);
        // Layers must exist before the chart type is set. At this point model is still null, so
        // setChartType only stores the type. modelsByName is not yet assigned, so setSecondaryType
        // also returns early; neither call builds a series here.
        initLayers();
        seriesLayers = new Hashtable();
        overlayLayers = new Hashtable();
        drawingList = new Vector();
        setChartType(3);
        setSecondaryType(1);
        modelsByName = new Hashtable();

        drawings = new Vector();
        imageLoader = new ResourceLoader(imageName);
        mouseTool = new InteractionHandler(this);
        normalCursor = loadCursor("H_norm.gif");
        moveCursor = loadCursor("H_move.gif");

        // The tooltip is the only child component, added in the center and hidden at first; it is
        // drawn by the super.paint call at the end of paint.
        tooltip = new TooltipWindow(this);
        setLayout(new java.awt.BorderLayout());
        add(tooltip,java.awt.BorderLayout.CENTER);
        tooltip.setVisible(false);
    }

    protected void layoutPanes(Dimension size) {
        // Before initLayers has run there is nothing to size, so the bands and chart area keep
        // their previous values.
        if (layers.isEmpty()) {
            return;
        }
        int rowHeight = getRowHeight();
        int axisWidth = getAxisWidth();
        // Example: for an 800x600 panel with rowHeight 18 and axisWidth 73, the time-axis strip is
        // (0,582,800,18), stored in topBand, and the value-axis column is (727,0,73,582), stored
        // in bottomBand.
        if (isTimeAxisVisible()) {
            setBottomBand(new Rectangle(0, size.height - rowHeight, size.width, rowHeight));
        }
        else {
            setBottomBand(new Rectangle());
        }
        if (isValueAxisVisible()) {
            setTopBand(new Rectangle(size.width - axisWidth, 0, axisWidth, size.height - rowHeight));
        }
        else {
            setTopBand(new Rectangle());
        }
        // Continuing the example: width 800-73-1 = 726 and height 600-18-1 = 581, so chartArea is
        // (0,0,726,581). A hidden axis contributes a zero-size rectangle and the chart area grows
        // by that much.
        setChartArea(new Rectangle(0, 0, size.width - getBottomBand().width - 1, size.height - getTopBand().height - 1));
        Rectangle rect = getChartArea();
        // When the overlay layer is hidden, the visible layers among 1 to 5 share the chart area
        // vertically.
        if (!getLayer(255).isLayerVisible()) {
            int visibleCount = 0;
            Vector indexes = new Vector();
            Enumeration enumeration = layers.elements();
            while (enumeration.hasMoreElements()) {
                PlotPanel layer = (PlotPanel) enumeration.nextElement();
                if (layer.isLayerVisible()) {
                    visibleCount++;
                    // Inserting at position 0 reverses the Hashtable enumeration order, and this
                    // reversed order decides how remaining counts down in the loop below.
                    indexes.insertElementAt(new Integer(layer.getIndex()), 0);
                }
            }
            int height = rect.height;
            int remaining = visibleCount;
            // The height is cut into visibleCount+1 slices. Example: height 581 with three visible
            // layers gives slice 145; each extra layer is one slice high, and the main layer keeps
            // the rest. With no visible layers, slice is the whole height and the loop does
            // nothing.
            if (visibleCount != 1) {
                int slice = height / (visibleCount + 1);
                Enumeration enumeration1 = indexes.elements();
                while (enumeration1.hasMoreElements()) {
                    Integer index = (Integer) enumeration1.nextElement();
                    PlotPanel layer = (PlotPanel) layers.get(index);
                    if (index.intValue() != 1) {
                        // The y offset depends on remaining. Example: remaining 2 gives 581-290-1
                        // = 290, and remaining 1 gives 435. Only the main layer keeps its time
                        // axis.
                        layer.setPlotBounds(new Rectangle(0, rect.height - slice * remaining - 1, rect.width, slice));
                        layer.setTimeAxisVisible(false);
                    }
                    else {
                        // The main layer starts at the top and takes every pixel not given to the
                        // other layers. Example: 581-145*2-1 = 290 pixels high. It is also the
                        // layer that receives the time-axis strip.
                        layer.setPlotBounds(new Rectangle(0, 0, rect.width, rect.height - slice * (visibleCount - 1) - 1));
                        layer.setTimeAxisBounds(new Rectangle(getTopBand()));
                        layer.setTimeAxisVisible(true);
                    }
                    Rectangle layerBounds = layer.getPlotBounds();
                    if (isValueAxisVisible()) {
                        // Plots start at x 0, so a layer's plot width is also the x position where
                        // its value axis begins, on the right.
                        layer.setValueAxisBounds(new Rectangle(layerBounds.width, layerBounds.y, axisWidth, layerBounds.height));
                        layer.setValueAxisVisible(true);
                    }
                    else {
                        layer.setValueAxisBounds(new Rectangle());
                        layer.setValueAxisVisible(false);
                    }
                    remaining--;
                }
                // The main layer's time axis is set visible again after the loop, whatever order
                // the layers came in.
                getLayer(1).setTimeAxisVisible(true);
            }
            else {
                // With exactly one visible layer, layer 1 always gets the whole area, whichever
                // layer is the visible one.
                PlotPanel layer = getLayer(1);
                layer.setPlotBounds(new Rectangle(rect));
                layer.setTimeAxisBounds(new java.awt.Rectangle(getTopBand()));
                layer.setTimeAxisVisible(true);
                if (isValueAxisVisible()) {
                    layer.setValueAxisBounds(new java.awt.Rectangle(getBottomBand()));
                    layer.setValueAxisVisible(true);
                }
                else {
                    layer.setValueAxisBounds(new Rectangle());
                    layer.setValueAxisVisible(false);
                }
            }
        }
        else {
            // The overlay layer replaces the stack and gets the full chart area together with both
            // axis strips.
            PlotPanel layer = getLayer(255);
            layer.setPlotBounds(new Rectangle(rect));
            layer.setTimeAxisBounds(new java.awt.Rectangle(getTopBand()));
            layer.setTimeAxisVisible(true);
            if (isValueAxisVisible()) {
                layer.setValueAxisBounds(new java.awt.Rectangle(getBottomBand()));
                layer.setValueAxisVisible(true);
            }
            else {
                layer.setValueAxisBounds(new java.awt.Rectangle());
                layer.setValueAxisVisible(false);
            }
        }
    }

    @Override
    public ResourceBundle getLabelBundle() {
        return labelBundle;
    }

    public void setPriceLabelKey(String key) {
        priceLabelKey = key;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    public void applyLocale(int localeStyle, Locale locale) {
        this.localeStyle = localeStyle;
        this.locale = locale;
        // ResourceBundle.getBundle throws MissingResourceException when no bundle matches, so both
        // keys must resolve for the current locale.
        labelBundle = ResourceBundle.getBundle(priceLabelKey, this.locale);
        menuBundle = ResourceBundle.getBundle(menuLabelKey, this.locale);
        if (labelBundle != null) {
            String[] names = {"Date", "High", "Low", "Open", "Close"};
            for (int i = 0; i < names.length; i++) {
                // Only the first letter of each localized name is shown. Tooltip slots 0 to 4
                // follow the same order drawTooltip uses for its values.
                tooltip.setLabel(i, ChartUtil.getString(labelBundle, names[i]).substring(0, 1));
            }
        }
    }

    @Override
    public ResourceBundle getMenuBundle() {
        return menuBundle;
    }

    public void setMenuLabelKey(String key) {
        menuLabelKey = key;
    }

    public BarData getModel() {
        return model;
    }

    public void setModel(BarData data) {
        model = data;
    }

    public String[] getSeriesNames() {
        // Names come out in Hashtable key order, not in the order the models were added.
        String[] names = new String[modelsByName.size()];
        int index = 0;
        java.util.Enumeration enumeration = modelsByName.keys();
        while (enumeration.hasMoreElements()) {
            names[index++] = (String) enumeration.nextElement();
        }
        return names;
    }

    @Override
    public BarData findModel(String name) {
        BarData data = null;
        if (modelsByName != null) {
            data = (BarData) modelsByName.get(name);
        }
        return data;
    }

    protected void setActiveIndex(int index) {
        activeLayerIndex = index;
    }

    protected int getActiveIndex() {
        return activeLayerIndex;
    }

    /**
     * Returns null for any index that has no layer; callers that chain on the result, such as
     * paint and layoutPanes with indexes 1 and 255, rely on initLayers having created those.
     */
    protected PlotPanel getLayer(int index) {
        return (PlotPanel) layers.get(new Integer(index));
    }

    protected void addLayer(PlotPanel layer, int index) {
        // Any earlier layer at this index is dropped first, so each index holds one layer. The new
        // layer takes the selection colors current at insertion time.
        removeLayer(index);
        layers.put(new Integer(index), layer);
        layer.setSelectedColor(selectedColor);
        layer.setSelectedTextColor(selectedTextColor);
    }

    protected PlotPanel getActiveLayer() {
        return getLayer(getActiveIndex());
    }

    protected void removeLayer(int index) {
        Integer key = new Integer(index);
        if (layers.containsKey(key)) {
            layers.remove(key);
        }
    }

    protected void registerSeries(ChartSeries series, int index) {
        // Re-registering a series moves it to the new index. Default price series, named with a
        // "Bar ", "Line " or "Close " prefix, take lineColor; all other series take
        // foregroundColor.
        unregisterSeries(series);
        seriesLayers.put(series, new Integer(index));
        if (series.getName().startsWith("Bar ") ||
            series.getName().startsWith("Line ") ||
            series.getName().startsWith("Close ")) {
            series.setColor(lineColor);
        }
        else {
            series.setColor(foregroundColor);
        }
        series.setBackgroundColor(backgroundColor);
    }

    protected void unregisterSeries(ChartSeries series) {
        try {
            // Hashtable.remove throws NullPointerException for a null key; the catch ignores that
            // and any other exception.
            seriesLayers.remove(series);
        }
        catch (Exception e) {}
    }

    protected void addOverlay(DrawingTool overlay, int index) {
        // Reinserting replaces the overlay's index. Overlays are stroked in foregroundColor and
        // filled in candleColor.
        removeOverlay(overlay);
        overlayLayers.put(overlay, new Integer(index));
        overlay.setColor(foregroundColor);
        overlay.setFillColor(candleColor);
    }

    public void removeOverlay(DrawingTool overlay) {
        overlayLayers.remove(overlay);
    }

    public PlotPanel getSeriesLayer(ChartSeries series) {
        Integer index = (Integer) seriesLayers.get(series);
        PlotPanel layer = null;
        if (index != null) {
            layer = (PlotPanel) layers.get(index);
        }
        return layer;
    }

    protected void addSeriesToLayer(ChartSeries series, int index) {
        // The layer is created on demand. Outside layer 1 the new series becomes the layer's
        // current series; in layer 1 the main selection is left alone, so setChartType sets it
        // explicitly.
        PlotPanel layer = getLayer(index);
        if (layer == null) {
            layer = new PlotPanel(index);
            addLayer(layer, index);
        }
        layer.addSeries(series);
        if (index != 1) {
            layer.setCurrentSeries(series);
        }
        registerSeries(series, index);
    }

    protected void addSeriesToLayerAsCandle(ChartSeries series, int index) {
        PlotPanel layer = getLayer(index);
        if (layer == null) {
            layer = new PlotPanel(index);
            addLayer(layer, index);
        }
        // Same as addSeriesToLayer but puts the series into the layer's secondary list;
        // setSecondaryType and manual mode in switchSeriesMode use this path.
        layer.addSecondarySeries(series);
        if (index != 1) {
            layer.setCurrentSeries(series);
        }
        registerSeries(series, index);
    }

    protected void removeSeries(ChartSeries series) {
        // The series must be registered, because unboxing a missing index throws
        // NullPointerException. If its layer no longer exists, the mapping is kept.
        PlotPanel layer = getLayer(((Integer) seriesLayers.get(series)).intValue());
        if (layer != null) {
            layer.removeSeries(series);
            unregisterSeries(series);
        }
    }

    public PlotPanel getOverlayLayer(DrawingTool overlay) {
        Integer index = (Integer) overlayLayers.get(overlay);
        PlotPanel layer = null;
        if (index != null) {
            layer = (PlotPanel) layers.get(index);
        }
        return layer;
    }

    protected void addOverlayToLayer(DrawingTool overlay, int index) {
        PlotPanel layer = getLayer(index);
        if (layer == null) {
            layer = new PlotPanel(index);
            addLayer(layer, index);
        }
        layer.addOverlay(overlay);
        addOverlay(overlay, index);
    }

    /**
     * Returns the first visible layer whose plot contains the point, in Hashtable order; the
     * overlay layer is included when it is visible. A point outside every visible layer gives
     * null.
     */
    protected PlotPanel layerAt(Point point) {
        PlotPanel layer = null;
        boolean found = false;
        Enumeration enumeration = layers.elements();
        while (enumeration.hasMoreElements()) {
            layer = (PlotPanel) enumeration.nextElement();
            if (layer.isLayerVisible() && layer.getPlotBounds().contains(point)) {
                found = true;
                break;
            }
        }
        if (!found) {
            layer = null;
        }
        return layer;
    }

    public void setChartArea(Rectangle rectangle) {
        chartArea = rectangle;
    }

    public Rectangle getChartArea() {
        return chartArea;
    }

    public java.awt.Rectangle getMainLayerBounds() {
        PlotPanel layer = getLayer(1);
        // Gives null when layer 1 is missing or hidden, so callers must check for it.
        if (layer != null && layer.isLayerVisible()) {
            return layer.getPlotBounds();
        }
        return null;
    }

    protected void setBottomBand(Rectangle rectangle) {
        // Stores into topBand, not bottomBand; layoutPanes uses this pairing, so getTopBand
        // returns the time-axis strip it passed here.
        topBand = rectangle;
    }

    protected Rectangle getTopBand() {
        return topBand;
    }

    protected void setTopBand(Rectangle rectangle) {
        // Stores into bottomBand; layoutPanes puts the value-axis column here and later reads it
        // back through getBottomBand.
        bottomBand = rectangle;
    }

    protected Rectangle getBottomBand() {
        return bottomBand;
    }

    protected  int getRowHeight() {
        // One text row plus 3 pixels of padding; for example a font height of 15 gives a row of
        // 18.
        return getFontMetrics(getFont()).getHeight() + 3;
    }

    protected int getAxisWidth() {
        // Sized to fit a ten-character price such as "000000.000" in the current font, plus 3
        // pixels.
        return getFontMetrics(getFont()).stringWidth("000000.000") + 3; 
    }
    
    @Override
    public void repaint() {
        // Component.getGraphics returns null while the panel is not displayable, so no repaint is
        // queued before it is shown.
        Graphics g = getGraphics();
        if (g != null) {
            g.dispose();
            int mode = getMode();
            // Repaints are held back while a click is active or a measurement is running, so tool
            // drawing is not erased; a pending forced repaint or mode 11 always passes.
            if (repaintPending ||
                ( !mousePressedFlag && !measuring) ||
            	mode == 11
                )
            {
                repaintPending = false;
                super.repaint();
            }
        }
    }

    @Override
    public void paint(Graphics graphics) {
    	Dimension size = getSize();
    	graphics.setColor(getBackground());
    	graphics.clearRect(0, 0, size.width, size.height);
    	// The background is cleared outside the lock, so even a panel without a model shows a
    	// plain background.
    	graphics.fillRect(0, 0, size.width, size.height);
    	
        // The whole layout and draw runs under paintLock so that overlapping paint calls do not
        // interleave their layer drawing.
        synchronized(paintLock) {
                
            if (watermark != null){
            	int x = 0;
            	int y = 0;
            	int width = watermark.getWidth(this);
            	int height = watermark.getHeight(this);
            	// Centers the image when the panel is larger. Example: panel width 800 and image
            	// width 200 give x = 300; an image larger than the panel stays at 0.
            	if (size.width > width)
            		x = (size.width - width)/2;
            	if (size.height > height)
            		y = (size.height - height)/2;
            	
            	// select transparency based on luminance of background color
            	double luminance = 1.0 - ( 0.299*getBackground().getRed() 
            			+ 0.587*getBackground().getGreen() + 0.114*getBackground().getBlue())/255.0;
            	// A white background gives luminance 0 and keeps alpha at 0.05; a black background
            	// gives 1.0 and raises alpha to 0.15, so the watermark shows more on dark
            	// backgrounds.
            	float alpha = 0.05F;
            	if (luminance >= 0.5)
            		alpha = 0.15F;
            	// The previous composite is restored so that the layers drawn afterwards are
            	// opaque.
            	Composite saveComposite = ((Graphics2D)graphics).getComposite();
            	AlphaComposite alphaComp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
            	((Graphics2D)graphics).setComposite(alphaComp);
            	graphics.drawImage(watermark, x, y, null);
            	((Graphics2D)graphics).setComposite(saveComposite);
            }
            
            graphics.setColor(getForeground());
            // Layout runs on every paint, so size changes and axis toggles take effect without any
            // other call.
            layoutPanes(getSize());
            // Returning here also skips super.paint, so the tooltip child is not painted while
            // there is no model.
            if (getModel() == null) {
                return;
            }
            if (!getModel().getBars().isEmpty()) {
                // When no range has been chosen, the full data is shown. Example: 500 bars give 0
                // to 499. If the bars shrink below lastIndex, the view resets to the full new
                // range.
                if ((getFirstIndex() == getLastIndex()) && (getFirstIndex() == -1)) {
                    if (getModel().getBars() != null) {
                        setFirstIndex(0);
                        setLastIndex(getModel().getBars().size() - 1);
                    }
                }
                else if (getLastIndex() > getModel().getBars().size() - 1) {
                    setFirstIndex(0);
                    setLastIndex(getModel().getBars().size() - 1);
                }
            }

            // With the main layer visible, every layer is drawn, including hidden ones, which
            // decide for themselves whether to draw. Otherwise only the overlay layer is drawn.
            if (getLayer(1).isLayerVisible()) {
                Enumeration enumeration = layers.elements();
                while (enumeration.hasMoreElements()) {
                    PlotPanel layer = (PlotPanel) enumeration.nextElement();
                    layer.draw(graphics);
                    if (isGridVisible()) {
                        layer.drawGrid(graphics);
                        if (tooltip.isVisible()) {
                            // Value readouts follow the bar under the tooltip while it is shown,
                            // and otherwise the first visible bar.
                            layer.drawValuesAt(graphics, tooltip.getIndex());
                        }
                        else {
                            layer.drawValuesAt(graphics, getFirstIndex());
                        }
                    }
                }
                // The active frame is drawn after all layers so no layer paints over it.
                getLayer(getActiveLayerIndex()).drawFrame(graphics);
                if (isGridVisible()) {
                    drawLegend(graphics);
                }
        	}
        	else {
            	getLayer(255).draw(graphics);
        	}

			// Paints the child tooltip on top of the chart.
			super.paint(graphics);
		}
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getChartType() {
        return chartType;
    }

    public void setChartType(int chartType) {
        // The type is stored even when there is no model yet, so a later model can be built with
        // it through switchSeriesMode.
        this.chartType = chartType;
        BarData data = getModel();
        if (data == null) {
            return;
        }
        // A type equal to the model's current one does nothing. A study series in the main slot is
        // never replaced.
        if (chartType != data.getChartType()) {
            ChartSeries series = data.getSeries();
            if (series instanceof StudySeries) {
                return;
            }
            // The current series must be registered in seriesLayers, because removeSeries unboxes
            // its layer index.
            removeSeries(series);
            switch (chartType) {
                case 1:
                    series = new CandlestickSeries(this, data, null, null);
                    series.setColor(lineColor);
                    break;
                case 2:
                case 7:  
                    series = new Indicator(this, data, null, null);
                    series.setColor(lineColor);
                    break;
                case 3:
                    series = new HollowCandleSeries(this, data, null, null);
                    ((HollowCandleSeries)series).setUpColor(upColor);
                    ((HollowCandleSeries)series).setDownColor(downColor);
                    ((HollowCandleSeries)series).setVolumeUpColor(volumeUpColor);
                    ((HollowCandleSeries)series).setVolumeDownColor(volumeDownColor);
                    break;
                case 4:
                    // Bar, price and close series reuse the parameters of the series they replace;
                    // the other types start with null parameters.
                    series = new BarSeries(this, data, series.getParameters(), null);
                    break;
                case 5:
                    series = new PriceSeries(this, data, series.getParameters(), null);
                    break;
                case 6:
                    series = new CloseSeries(this, data, series.getParameters(), null);
                    break;
                // For an unknown type, series still refers to the one just removed, so it is
                // registered again unchanged while the model's chart type is updated.
                default:
                    break;
            }
            // addSeriesToLayer does not change layer 1's current series, hence the explicit
            // setCurrentSeries next.
            addSeriesToLayer(series, 1);
            getLayer(1).setCurrentSeries(series);
            data.setSeries(series);
            data.setChartType(chartType);
            // Forces this repaint through even when a click or measurement would otherwise block
            // it.
            repaintPending = true;
            repaint();
        }
    }

    public void setSecondaryType(int secondaryType) {
        this.secondaryType = secondaryType;
        // Null only during construction, before initComponents assigns the table.
        if (modelsByName == null) {    
            return;
        }
        java.util.Enumeration enumeration = modelsByName.keys();
        while (enumeration.hasMoreElements()) {
            BarData data = (BarData) modelsByName.get((String) enumeration.nextElement());
            // Models whose chart type already matches, or missing entries, are left alone.
            if (data != null && secondaryType != data.getChartType()) {
                ChartSeries oldSeries = data.getSeries();
                ChartSeries newSeries;
                switch (secondaryType) {
                    case 2:
                        newSeries = new Indicator(this, data, null, null);
                        newSeries.setColor(lineColor);
                        break;
                    case 3:
                        newSeries = new HollowCandleSeries(this, data, null, null);
                        ((HollowCandleSeries)newSeries).setUpColor(upColor);
                        ((HollowCandleSeries)newSeries).setDownColor(downColor);
                        ((HollowCandleSeries)newSeries).setVolumeUpColor(volumeUpColor);
                        ((HollowCandleSeries)newSeries).setVolumeDownColor(volumeDownColor);
                        break;
                    default:
                        newSeries = new CandlestickSeries(this, data, null, null);
                        newSeries.setColor(lineColor);
                        break;
                }
                newSeries.setPrimary(false);
                // The old series' color overrides the lineColor set in the switch, so a secondary
                // model keeps its own color across type changes.
                newSeries.setColor(oldSeries.getColor());
                removeSeries(oldSeries);
                // Every secondary model is drawn in the main layer as a non-primary,
                // secondary-list series.
                addSeriesToLayerAsCandle(newSeries, 1);
                data.setSeries(newSeries);
                data.setChartType(secondaryType);
            }
        }
        // Goes through the gated repaint, so it may be held back while the mouse is pressed or
        // measuring.
        repaint();
    }

    public boolean isDrawingEnabled() {
        return drawingEnabled;
    }

    public boolean isValueAxisVisible() {
        return valueAxisVisible;
    }

    public void setValueAxisVisible(boolean visible) {
        valueAxisVisible = visible;
    }

    public boolean isTimeAxisVisible() {
        return timeAxisVisible;
    }

    public void setTimeAxisVisible(boolean visible) {
        timeAxisVisible = visible;
    }

    @Override
    public int getFirstIndex() {
        // The stored field is returned when there is no model or series. Price and study series
        // keep their own range, which takes precedence; the study check runs last, so it wins if
        // both apply.
        int index = firstIndex;
        if (getModel() == null) {
            return index;
        }
        ChartSeries series = getModel().getSeries();
        if (series == null) {
            return index;
        }
        if (series instanceof PriceSeries) {
            index = ((PriceSeries) series).getFirstIndex();
        }
        if (series instanceof StudySeries) {
            index = ((StudySeries) series).getFirstIndex();
        }
        return index;
    }

    public void setFirstIndex(int index) {
        // Negative values are ignored, so only resetRange can bring the field back to -1.
        if (index >= 0) {
            firstIndex = index;
        }
    }

    @Override
    public int getLastIndex() {
        // Same lookup as getFirstIndex, for the end of the range.
        int index = lastIndex;
        if (getModel() == null) {
            return index;
        }
        ChartSeries series = getModel().getSeries();
        if (series == null) {
            return index;
        }
        if (series instanceof PriceSeries) {
            index = ((PriceSeries) series).getLastIndex();
        }
        if (series instanceof StudySeries) {
            index = ((StudySeries) series).getLastIndex();
        }
        return index;
    }

    public void resetRange() {
        firstIndex = -1;
        lastIndex = -1;
    }

    public void updateRange() {
        int first = getFirstIndex();
        int last = getLastIndex();
        // Outside measure mode and with no zoom boxes, a span under 2000 bars is stretched to the
        // latest bar. Example: first 0, last 1500, 1600 bars gives lastIndex 1599. Otherwise
        // lastIndex takes the effective last index, which may come from the series.
        if ( mode != 3 ) {
            if (drawingList.size() == 0 && drawingList.isEmpty()) {
                if (last - first < 2000) {
                    lastIndex = getModel().getBars().size() - 1;
                }
            }
            else {
                lastIndex = last;
            }
        }
        else {
            lastIndex = last;
        }
    }

    public void setLastIndex(int index) {
        // Needs a model. Indexes at or beyond the bar count are ignored; negative values are
        // stored.
        if (index < getModel().getBars().size()) {
            lastIndex = index;
        }
    }

    @Override
    public java.awt.Rectangle getSeriesBounds(ChartSeries series) {
        // The series must be registered in a layer; otherwise layer stays null and the return line
        // throws.
        Integer index = (Integer) seriesLayers.get(series);
        PlotPanel layer = null;
        if (index != null) {
            layer = (PlotPanel) layers.get(index);
        }
        return layer.getPlotBounds();
    }

    public void setCandleWidth(int width) {
        candleWidth = width;
    }

    public void setCandleGap(int gap) {
        candleGap = gap;
    }

    @Override
    public Rectangle getSeriesLegendArea(ChartSeries series) {
        // Same precondition as getSeriesBounds: the series must map to an existing layer.
        Integer index = (Integer) seriesLayers.get(series);
        PlotPanel layer = null;
        if (index != null) {
            layer = (PlotPanel) layers.get(index);
        }
        return layer.getLegendArea();
    }

    @Override
    public Font getSeriesFont(ChartSeries series) {
        return getFont();
    }

    @Override
    public Insets getSeriesInsets(ChartSeries series) {
        // A series with no layer gets 5 pixels above and below.
        Insets insets = new Insets(5, 0, 5, 0);
        PlotPanel layer = getSeriesLayer(series);
        if (layer != null) {
            insets = layer.getPlotInsets();
        }
        return insets;
    }

    @Override
    public void setCurrentSeries(ChartSeries series) {
        currentSeries = series;
    }

    public ChartSeries getCurrentSeries() {
        return currentSeries;
    }

    public void dropCurrentSeries() {
        // Neither the absence of a selection nor the model's own main series can be dropped.
        ChartSeries series = getCurrentSeries();
        if (series == null) {
            return;
        }
        if (series == getModel().getSeries()) {
            return;
        }
        PlotPanel layer = getSeriesLayer(series);
        // Layer 5 series also have an entry in drawings that must go; it is read before removal,
        // while the layer mapping still exists.
        if (layer.getIndex() == 5) {
            drawings.removeElement(series.getKey());
        }
        removeSeries(series);
        setCurrentSeries((ChartSeries) null);
        // Redraws the affected layer at once with getGraphics instead of repaint, so the gating in
        // repaint does not delay it.
        layer.eraseGrid(getGraphics(), getBackground());
        layer.erasePlot(getGraphics(), getBackground());
        // When a main-layer series is dropped, the model's series becomes the layer's selection
        // again.
        if (layer.getIndex() == 1) {
            layer.setCurrentSeries(getModel().getSeries());
            layer.redrawSeries(getGraphics(), getBackground());
        }
        layer.draw(getGraphics());
        if (isGridVisible()) {
            layer.drawGrid(getGraphics());
            layer.drawValuesAt(getGraphics(), getFirstIndex());
        }
        drawLegend(getGraphics());
    }

    @Override
    public boolean isSeriesSelected(ChartSeries series) {
        PlotPanel layer = getSeriesLayer(series);
        boolean result = false;
        // & binds tighter than &&, so the null check guards both comparisons; selection also
        // requires the layer's time axis to be shown.
        if (layer != null && layer.getCurrentSeries() == series & layer.isTimeAxisVisible()) {
            result = true;
        }
        return result;
    }

    public boolean isGridVisible() {
        return gridVisible;
    }

    @Override
    public boolean isSeriesActive(ChartSeries series) {
        // Active means the model's main series, or an OverlaySeries in layer 255. The series must
        // be registered, because getSeriesLayer can return null.
        if (!isTimeAxisVisible()) {
            return false;
        }
        boolean result = false;
        if (series == getModel().getSeries()) {
            result = true;
        }
        if (getSeriesLayer(series).getIndex() == 255 & series instanceof OverlaySeries) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean isSeriesHighlighted(ChartSeries series) {
        if (!isValueAxisVisible()) {
            return false;
        }
        // The series must be registered, because Hashtable.get throws on the null index an unknown
        // series produces.
        Integer index = (Integer) seriesLayers.get(series);
        PlotPanel layer = (PlotPanel) layers.get(index);
        boolean result = false;
        if (layer != null && layer.getCurrentSeries() == series & layer.isValueAxisVisible()) {
            result = true;
        }
        return result;
    }

    @Override
    public Color getAxisColor() {
        return axisColor;
    }

    public void setAxisColor(Color color) {
        axisColor = color;
    }

    @Override
    public Rectangle getOverlayBounds(DrawingTool overlay) {
        // Overlays without a layer get an empty rectangle rather than null.
        Rectangle rectangle = new Rectangle();
        PlotPanel layer = getOverlayLayer(overlay);
        if (layer != null) {
            rectangle = layer.getPlotBounds();
        }
        return rectangle;
    }

    @Override
    public Rectangle getOverlayPlotArea(DrawingTool overlay) {
        Rectangle rectangle = new Rectangle();
        PlotPanel layer = getOverlayLayer(overlay);
        if (layer != null) {
            rectangle = layer.getPlotArea();
        }
        return rectangle;
    }

    @Override
    public long getOverlayMin(DrawingTool overlay) {
        PlotPanel layer = getOverlayLayer(overlay);
        // Without a layer the widest possible long range is reported.
        long min = Long.MIN_VALUE;
        if (layer != null) {
            min = layer.getMinValue();
        }
        return min;
    }

    @Override
    public long getOverlayMax(DrawingTool overlay) {
        PlotPanel layer = getOverlayLayer(overlay);
        long max = Long.MAX_VALUE;
        if (layer != null) {
            max = layer.getMaxValue();
        }
        return max;
    }

    public void setNormalCursor() {
        setCursor(normalCursor);
    }

    public void setMoveCursor() {
        setCursor(moveCursor);
    }

    void onMouseEntered(MouseEvent event) {
        // Nothing happens while an enclosing internal frame is not selected. Mode 11 uses the hand
        // cursor, other nonzero modes the crosshair, and mode 0 keeps the current cursor.
        if (!isParentActive()) {
            return;
        }
        if (getMode() == 11) {
            setNormalCursor();
        }
        else if (getMode() != 0) {
            setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
        }

        // Brings back a tooltip that onMouseExited hid while leaving popupVisible set.
        if (popupVisible) {
            tooltip.setVisible(true);
        }
        
    }

    void onMouseExited(MouseEvent event) {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        measuring = false;
        // The legend and values are restored only in normal stacked view with the grid on and the
        // frame active.
        if (getLayer(255).isLayerVisible()) {
            return;
        }
        if (!isGridVisible()) {
            return;
        }
        if (!isParentActive()) {
            return;
        }
        drawLegend(getGraphics());
        Enumeration enumeration = layers.elements();
        while (enumeration.hasMoreElements()) {
            ((PlotPanel) enumeration.nextElement()).drawValuesAt(getGraphics(), getFirstIndex());
        }
        // Leaving the panel always ends a volume measurement.
        if (measuring) {
            measuring = false;
        }
        
        // The tooltip is hidden but popupVisible stays true, so the next mouse entry shows it
        // again.
        if (isPopupVisible()) {
	        popupVisible = true;
	        tooltip.setVisible(false);
        }

        
    }

    synchronized void onMouseClicked(MouseEvent event) {
        int mode = getMode();
        DrawingTool tool = null;
        PlotPanel layer = layerAt(event.getPoint());
        // Clicks outside every visible layer, or on a layer with no series, are ignored and do not
        // set mousePressedFlag.
        if (layer == null) {
            return;
        }
        if (layer.getSeriesList().isEmpty()) {
            return;
        }
        // Blocks ordinary repaints until the next drag clears the flag, so the new tool is not
        // wiped immediately.
        mousePressedFlag = true;
        switch (mode) {
            case 1:
                tool = new CrosshairTool(this);
                break;
            case 2:
                tool = new RulerTool(this);
                break;
            case 3:
                beginMeasure(event);
                break;
            case 4:
                tool = new LineAnnotationTool(this, 1);
                break;
            case 5:
                tool = new EllipseTool(this);
                break;
            case 6:
                tool = new FibonacciTool(this);
                break;
            case 7:
                tool = new TextAnnotationTool(this);
                break;
            case 8:
                tool = new LineAnnotationTool(this, 2);
                break;
            case 9:
                // Alternate clicks start and end a volume measurement; the ending click creates no
                // tool.
                if (!measuring) {
                    tool = new VolumeTool(this);
                    measuring = true;
                }
                else {
                    measuring = false;
                }
                break;
            case 10:
                // Only one zoom tool exists at a time; a new click discards the previous one.
                if (zoomTool != null) {
                    zoomTool = null;
                }
                zoomTool = new DrawingTool2(this);
                zoomTool.begin(event);
                break;
            case 11:
                handleMouse(event);
                break;
            default:
                break;
        }
        // Only modes that built a tool reach this point (1, 2, 4 to 8, and the first click of 9).
        // The tool is attached to the clicked layer and given the event to start drawing.
        if ((mode != 3) & (mode != 0) & (tool != null) & (mode != 10) & (mode != 11)) {
            int index = layer.getIndex();
            addOverlayToLayer(tool, index);
            // addOverlayToLayer has already registered the tool, so this only replaces the same
            // map entry and reapplies its colors.
            addOverlay(tool, index);
            tool.start(event);
        }
    }

    protected void refreshLayers() {
        // Each layer recomputes its value scale for the current range before the gated repaint.
        Enumeration enumeration = layers.elements();
        while (enumeration.hasMoreElements()) {
            ((PlotPanel) enumeration.nextElement()).resetScale();
        }
        repaint();
    }

    /**
     * Adds a zoom box covering the first half of the visible range
     * (at least ten bars)
     */
    protected synchronized void addNewDrawing() {
        // Example: first 100 and last 180 give middle 140. First 100 and last 110 give middle 105,
        // and since 105-100 is at most 9 it becomes 109.
        DragRectangleTool tool = new DragRectangleTool(this);
        tool.initialize();
        drawingList.addElement(tool);
        int first = getFirstIndex();
        int last = getLastIndex();
        int middle = (last + first) / 2;
        if (middle - first <= 9) {
            middle = first + 9;
        }
        tool.setRanges(first, last, first, middle);
    }

    /**
     * Creates a fresh DragRectangleTool for each measure click and passes it the press event; this
     * method keeps no reference to the tool.
     */
    protected synchronized void beginMeasure(MouseEvent event) {
        (new DragRectangleTool(this)).beginDrag(event);
    }

    /**
     * Adds zoom box to the list
     */
    protected void addDrawingObject(DragRectangleTool tool) {
        // Pushes the box on top of the undo stack that undoDrawing pops.
        drawingList.addElement(tool);
    }

    protected synchronized void setCrossEnabled(boolean enabled) {
        // Forwards to the InteractionHandler that also handles mode-11 clicks.
        mouseTool.setCrossEnabled(enabled);
    }

    protected synchronized void handleMouse(MouseEvent event) {
        // Mode-11 clicks go straight to the InteractionHandler created in initComponents.
        mouseTool.handleMouse(event);
    }

    /**
     * Method to undo last zoom action
     * Boxes whose previous range equals their zoomed range
     * are removed from the list until one that changed the range is found
     */
    protected synchronized void undoDrawing() {
    	
        // All four values start at zero, so the loop always pops at least one box. Example: box A
        // (previous 0-499, zoom 100-300) and then box B (previous 100-300, zoom 100-300); undo
        // pops B since its ranges match, then pops A and restores 0-499.
        int first = 0, last = 0, firstB = 0, lastB = 0;
        if ( !drawingList.isEmpty() &&
             drawingList.size() > 0 ) {
            while (first == firstB && last == lastB && !drawingList.isEmpty()) {
                DragRectangleTool tool = (DragRectangleTool) drawingList.lastElement();
                first = tool.getPreviousFirst();
                last = tool.getPreviousLast();
                firstB = tool.getZoomFirst();
                lastB = tool.getZoomLast();
                drawingList.removeElementAt(drawingList.size() - 1);
            }
        }
        else {
            // With no zoom boxes left, the view returns to all bars; this needs a model.
            first = 0;
            last = getModel().getBars().size()-1;
        }
        // The setters drop invalid values, so a popped negative first index or an out-of-range
        // last index leaves the old bound in place.
        setFirstIndex(first);
        setLastIndex(last);

        Enumeration enumeration = layers.elements();
        while (enumeration.hasMoreElements()) {
        ((PlotPanel) enumeration.nextElement()).resetScale();
        }
        repaint();
     }

    /**
     * Removes all zoom boxes.
     * Resets zoom to full view
     */ 
    protected synchronized void resetZoom() {
    	// Clears the whole undo stack, so a later undoDrawing falls back to the full range.
    	int first = 0, last = 0;
    	
    	if (!drawingList.isEmpty()){
    		drawingList.removeAllElements();
    	}
    	first = 0;
    	// An empty model gives last -1, which setLastIndex stores because it is below the bar
    	// count of 0.
    	last = getModel().getBars().size()-1;
    	setFirstIndex(first);
    	setLastIndex(last);

    	Enumeration enumeration = layers.elements();
    	while (enumeration.hasMoreElements()) {
        	((PlotPanel) enumeration.nextElement()).resetScale();
    	}
     	repaint();
    }

    /**
     * If manualChartMode is on, all added series are removed,
     * else all added series are recalculated.
     * The main series is then added to the main layer again.
     */
    public void switchSeriesMode(boolean manualChartMode) {
        // The main series is captured before the layers are cleared so it can be put back
        // afterwards.
        ChartSeries series = getModel().getSeries();
        Enumeration enumeration = layers.elements();
        while (enumeration.hasMoreElements()) {
            ((PlotPanel) enumeration.nextElement()).clearSeries();
        }
        if (manualChartMode) {
            // Manual mode removes every registered series, including the main one, from its layer
            // and from seriesLayers.
            enumeration = seriesLayers.keys();
            while (enumeration.hasMoreElements()) {
                removeSeries((ChartSeries) enumeration.nextElement());
            }
        }
        else {
            // Automatic mode keeps the series and has each one recompute its values.
            enumeration = seriesLayers.keys();
            while (enumeration.hasMoreElements()) {
                ChartSeries cs = (ChartSeries) enumeration.nextElement();
                if (cs != null) {
                    cs.recalculate();
                }
            }
        }
        // Without a main series, one is built from the stored chart type: 2 gives an indicator, 3
        // hollow candles, and anything else plain candlesticks.
        if (series == null) {
            BarData data = getModel();
            switch (getChartType()) {
                case 2:
                    series = new Indicator(this, data, null, null);
                    series.setColor(lineColor);
                    break;
                case 3:
                    series = new HollowCandleSeries(this, data, null, null);
                    ((HollowCandleSeries)series).setUpColor(upColor);
                    ((HollowCandleSeries)series).setDownColor(downColor);
                    ((HollowCandleSeries)series).setVolumeUpColor(volumeUpColor);
                    ((HollowCandleSeries)series).setVolumeDownColor(volumeDownColor);
                    break;
                default:
                    series = new CandlestickSeries(this, data, null, null);
                    series.setColor(lineColor);
                    break;
            }
        }

        if (manualChartMode) {
            // In manual mode the main series goes into the secondary list; otherwise it goes into
            // the primary list.
            addSeriesToLayerAsCandle(series, 1);
        }
        else {
            addSeriesToLayer(series, 1);
        }
        getModel().setSeries(series);
        getLayer(1).setCurrentSeries(series);
        series = null;
        enumeration = null;
    }

    public void reloadLayers() {
        // Each layer reloads through its own reload method; nothing is repainted here.
        Enumeration enumeration = layers.elements();
        while (enumeration.hasMoreElements()) {
            ((PlotPanel) enumeration.nextElement()).reload();
        }
    }

    public void setDrawingArea(Rectangle rectangle) {
        // The same rectangle is passed to every layer.
        Enumeration enumeration = layers.elements();
        while (enumeration.hasMoreElements()) {
            ((PlotPanel) enumeration.nextElement()).setDrawingArea(rectangle);
        }
    }

    public void setPopupVisible(boolean visible) {
        // Sets both the live visibility and the flag that mouse entry and exit use to restore it.
        tooltip.setVisible(visible);
        popupVisible = visible;
    }
    
    public void toggleTimeAxis() {
    	// Flips the toggle and copies it into the axis flag; layout picks this up on the next
    	// paint.
    	timeAxisToggle = !timeAxisToggle;
    	setTimeAxisVisible(timeAxisToggle);
    	repaint();
    }
    
    public boolean isTimeAxisToggled() {
    	return timeAxisToggle; 
    }
    
    public void toggleValueAxis() {
    	valueAxisToggle = !valueAxisToggle;
    	setValueAxisVisible(valueAxisToggle);
    	repaint();
    	
    }
    
    public boolean isValueAxisToggled() {
    	return valueAxisToggle;
    }

    public void toggleLayerOutline() {
    	outlineToggle = !outlineToggle;
    	// All layers share one outline setting.
    	Enumeration enumeration = layers.elements();
    	while (enumeration.hasMoreElements()) {
    		((PlotPanel) enumeration.nextElement()).setOutlined(outlineToggle);
    	}
    	repaint();
    }
    
    public boolean isLayerOutlined() {
    	return outlineToggle;
    }

    public void setPrimaryLabelVisible(boolean visible) {
    	PlotPanel layer = getLayer(1);
    	if (layer != null) {
    		// Repaints only when the label state really changes.
    		boolean previous = layer.isPrimaryLabelVisible();
    		layer.setPrimaryLabelVisible(visible);
    		if (previous != visible) {
    			repaint();
    		}
    	}
    	
    }
    
    public void setSecondaryLabelVisible(boolean visible) {
    	PlotPanel layer = getLayer(1);
    	if (layer != null) {
    		boolean previous = layer.isSecondaryLabelVisible();
    		layer.setSecondaryLabelVisible(visible);
    		if (previous != visible) {
    			repaint();
    		}
    	}
    	
    }
    
    public boolean isPopupVisible() {
        // Reports the tooltip's current visibility, which can differ from popupVisible after the
        // mouse leaves.
        return tooltip.isVisible();
    }

    public void drawTooltip(Graphics graphics, Rectangle rectangle, int index, boolean force) {
        if (graphics == null) {
            return;
        }
        if (getModel() == null) {
            return;
        }
        Vector vector = getModel().getBars();
        if (vector == null) {
            return;
        }
        if (vector.isEmpty()) {
            return;
        }
        // Unforced calls, such as from drawLegend, do nothing while the tooltip is showing, so
        // hover values are not overwritten by the first-bar values.
        if (!force && tooltip.isVisible()) {
            return;
        }
        // A negative index is treated as the first bar.
        if (index < 0) {
            index = 0;
        }
        Bar bar = (Bar) vector.elementAt(index);
        int digits = getModel().getDigits();
        int dataType = getModel().getPeriod();

	    String single_date =null;
		String date = null;
		
		String open = null;
		String high = null;
        String low =null ;
        String close = null;      

        // Periods 4, 5, 6 and 8 show day-month-year with time. Period 7 shows only time with
        // seconds and leaves single_date null. Any other period shows the date alone, and the
        // tooltip gets a two-digit year from year % 100.
        switch (dataType) {
            case 4:
            case 5:
            case 6:
            case 8:
                date = String.valueOf(bar.day) + "-" + String.valueOf(bar.month) + "-" + String.valueOf(bar.year) + " "
                        + ChartUtil.formatTime((int)bar.hour,(int)bar.minute);
                single_date = String.valueOf(bar.day) + "-" + String.valueOf(bar.month) + " " + ChartUtil.formatTime((int)bar.hour,(int)bar.minute);
                break;
            case 7:
                date = ChartUtil.formatTimeWithSeconds((int)bar.hour,(int)bar.minute,(int)bar.second);
                break;
            default:
                date = Long.toString(bar.day) + "-" + Long.toString(bar.month) + "-" + Long.toString(bar.year) + " ";
                single_date = Long.toString(bar.day) + "-" + Long.toString(bar.month) + "-" + Long.toString(bar.year % 100) + " ";
                break;
        }
        // For period 7 the open field shows the close price.
        if (dataType != 7) {
            open = ChartUtil.formatPrice(bar.open, digits);
        }
        else {
            open = ChartUtil.formatPrice(bar.close, digits);
        }

    	high = ChartUtil.formatPrice(bar.high, digits);
        low =ChartUtil.formatPrice(bar.low, digits) ;
        
        close = ChartUtil.formatPrice(bar.close, digits);

        // Label order follows setInfoLabels: 1 date, 2 open, 3 high, 4 low, 5 close. Labels that
        // were not supplied are skipped.
        if (infoLabel1 != null) {
            infoLabel1.setText(date);
        }
        if (infoLabel3 != null) {
            infoLabel3.setText(high);
        }
		if (infoLabel4 != null) {
			infoLabel4.setText(low);
		}
        if (infoLabel2 != null) {
            infoLabel2.setText(open);
        }
        if (infoLabel5 != null) {
            infoLabel5.setText(close);
        }
        // Slots 0 to 4 match the label letters set in applyLocale.
        tooltip.setValue(0, single_date);
        tooltip.setValue(1, high);
        tooltip.setValue(2, low);
        tooltip.setValue(3, open);
        tooltip.setValue(4, close);
    }

    public void setInfoLabels(JLabel label1, JLabel label2, JLabel label3, JLabel label4, JLabel label5) {
        infoLabel1 = label1;
        infoLabel2 = label2;
        infoLabel3 = label3;
        infoLabel4 = label4;
        infoLabel5 = label5;
    }

    public void drawLegend(Graphics graphics) {
        // Nothing is drawn without a model.
        if (getModel() == null) {
            return;
        }
        Insets insets = getInsets();
        Rectangle rectangle = new Rectangle(getChartArea());
        // Shrinks the chart area by the insets plus one pixel on each side. Example: area
        // (0,0,726,581) with no insets gives (1,1,724,579) and a 10-pixel strip at (2,1,724,10).
        rectangle.x = rectangle.x + insets.left + 1;
        rectangle.y = rectangle.y + insets.top + 1;
        rectangle.width = rectangle.width - insets.left - insets.right - 2;
        rectangle.height = rectangle.height - insets.top - insets.bottom - 2;
        Rectangle rectangle2 = new Rectangle(rectangle.x + 1, rectangle.y, rectangle.width, 10);
        int first = getFirstIndex();

        ChartSeries series = getModel().getSeries();
        if (series instanceof PriceSeries) {
            first = ((PriceSeries) series).getFirstIndex();
        }
        if (series instanceof StudySeries) {
            first = ((StudySeries) series).getFirstIndex();
        }

        // Unforced, so the first-bar legend does not replace values shown under the tooltip.
        drawTooltip(graphics, rectangle2, first, false);
    }

    void onMouseDragged(MouseEvent event) {
        // Any drag ends the click hold, so repaints are allowed again. They are skipped during
        // measurements and zoom drags, where the tool draws on its own.
        mousePressedFlag = false;
        int mode = getMode();
        if (!measuring && mode != 10) {
            repaint();
        }
    }

    void updateCrosshair(MouseEvent event) {
        // Updates only while the popup feature is on and the tooltip is showing.
        if (popupVisible && tooltip.isVisible()) {
            updateTooltip(event);
        }
    }

    void updateTooltip(MouseEvent event) {
        Point point = event.getPoint();
        Rectangle rectangle = new Rectangle(getChartArea());
        // The tooltip hides when the pointer leaves the chart area and shows again when it comes
        // back; it shows the bar under the pointer and the main series' text there.
        if (!rectangle.contains(point) && popupVisible) {
            tooltip.setVisible(false);
        }else if (popupVisible) {
            tooltip.setVisible(true);
            int first = getFirstIndex();
            int last = getLastIndex();
            int index = ChartUtil.indexAt(point.x, rectangle, first, last);
            String text = getTooltipText(point);
            tooltip.showAt(point.x, point.y, text, index);
            showValuesAt(point);
        }
    }

    public void showValuesAt(Point point) {
        // Live values appear only in stacked view, with the grid on and the enclosing frame
        // active.
        if (!isGridVisible()) {
            return;
        }
        if (getLayer(255).isLayerVisible()) {
            return;
        }
        if (!isParentActive()) {
            return;
        }
        Insets insets = getInsets();
        Rectangle rectangle = new Rectangle(getChartArea());
        rectangle.x = rectangle.x + insets.left + 1;
        rectangle.y = rectangle.y + insets.top + 1;
        rectangle.width = rectangle.width - insets.left - insets.right - 2;
        rectangle.height = rectangle.height - insets.top - insets.bottom - 2;
        Rectangle rectangle3 = new Rectangle(rectangle.x + 1, rectangle.y, rectangle.width, 10);
        int first = getFirstIndex();
        int last = getLastIndex();
        if (rectangle.contains(point)) {
            // Starts from a linear x-to-index mapping over the visible range; price and study
            // series replace that with their own mapping.
            int index = ChartUtil.indexAt(point.x, rectangle, first, last);
            ChartSeries series = getModel().getSeries();
            if (series instanceof PriceSeries) {
                // Price series map x to a time between their first and last times, then look up
                // the bar at that time.
                java.awt.Rectangle rectangle2 = ((PriceSeries) series).getPlotRect(rectangle);
                long low = ((PriceSeries) series).getFirstTime();
                long high = ((PriceSeries) series).getLastTime();
                long value = ChartUtil.valueAt(point.x, rectangle2, low, high);
                index = ((PriceSeries) series).indexAtTime(value);
            }
            if (series instanceof StudySeries) {
                java.awt.Rectangle rectangle2 = ((StudySeries) series).getPlotRect(rectangle);
                first = ((StudySeries) series).getFirstIndex();
                last = ((StudySeries) series).getLastIndex();
                // Study series use their own range and hit test; the last and first bounds are
                // passed in that order.
                index = ((StudySeries) series).indexAt(point.x, rectangle2, last, first);
            }
            // Pointer positions that map outside the visible range draw nothing.
            if (index < first | index > last) {
                return;
            }
            // Forced, so it updates even while the tooltip is visible.
            drawTooltip(getGraphics(), rectangle3, index, true);
            Enumeration enumeration = layers.elements();
            while (enumeration.hasMoreElements()) {
                PlotPanel layer = (PlotPanel) enumeration.nextElement();
                if (layer.isLayerVisible()) {
                    layer.drawValuesAt(getGraphics(), index);
                }
            }
        }
    }

    public String getTooltipText(Point point) {
        String text = null;
        // Only the main layer's main series supplies tooltip text; the result is null elsewhere or
        // when that layer is hidden.
        PlotPanel layer = getLayer(1);
        if (layer.isLayerVisible()) {
            Rectangle rectangle = layer.getPlotBounds();
            if (rectangle.contains(point)) {
                ChartSeries series = layer.getMainSeries();
                if (series != null) {
                    text = series.getTooltipText(point, rectangle);
                }
            }
        }
        return text;
    }

    public void initLayers() {
        layers = new Hashtable();
        // activeLayerIndex starts at 0, which has no layer, so the first setActiveLayer call has
        // nothing to deactivate.
        activeLayerIndex = 0;
        for (int i = 1; i <= 5; i++) {
            PlotPanel layer = new PlotPanel(i);
            addLayer(layer, i);
            layer.setLayerVisible(false);
        }
        // Layer 1 ends up as the only visible and active stacked layer. Layer 4 gets the secondary
        // defaults but stays hidden.
        setActiveLayer(1);
        setLayerVisible(1, true);
        getLayer(1).applyDefaults(ChartDefaults.MAIN);
        getLayer(4).applyDefaults(ChartDefaults.SECONDARY);
        // The overlay layer is created hidden; making it visible switches layout and painting to
        // the full-area overlay view.
        PlotPanel layer = new PlotPanel(255);
        addLayer(layer, 255);
        layer.applyDefaults(ChartDefaults.OVERLAY);
        layer.setLayerVisible(false);
    }

    public int getActiveLayerIndex() {
        return getActiveIndex();
    }
    
    public void setActiveLayer(int index) {
        // Only layers 1 to 5 can be active, so 255 is never framed as active.
        if (index < 1 | index > 5) {
            return;
        }
        // The old frame is redrawn unhighlighted before the new one, so only one layer shows as
        // active.
        PlotPanel layer = getLayer(getActiveLayerIndex());
        if (layer != null) {
            layer.setActive(false);
            layer.drawFrame(getGraphics()); 
        }
        layer = getLayer(index);
        layer.setActive(true);
        setActiveIndex(index);
        layer.drawFrame(getGraphics());
    }

    public void setLayerVisible(int index, boolean visible) {
        // Out-of-range indexes, including 255, are ignored. Showing a layer also makes it active;
        // hiding one leaves the active index as it was.
        if (index < 1 | index > 5) {
            return;
        }
        getLayer(index).setLayerVisible(visible);
        if (visible) {
            setActiveLayer(index);
        }
    }

    /**
     * Activates the layer under the clicked point and selects the series there
     */
    void onMouseSelect(MouseEvent event) {
        // Clicks outside every visible layer change nothing.
        Point point = event.getPoint();
        PlotPanel layer = layerAt(point);
        if (layer == null) {
            return;
        }
        setActiveLayer(layer.getIndex());
        ChartSeries oldTool = getCurrentSeries();
        // The old selection is deselected and redrawn first, so its highlight disappears before
        // hit-testing.
        if (oldTool != null) {
            oldTool.setSelected(false);
            oldTool.draw(getGraphics());
        }
        setCurrentSeries((ChartSeries) null);
        layer.selectAt(point);
        // Read back after selectAt, so any series chosen through setCurrentSeries during the hit
        // test becomes the layer's selection.
        ChartSeries newTool = getCurrentSeries();
        if (newTool != null) {
            layer.setCurrentSeries(newTool);
            layer.redrawSeries(getGraphics(), getBackground());
            layer.draw(getGraphics());
            if (isGridVisible()) {
                layer.drawGrid(getGraphics());
                layer.drawValuesAt(getGraphics(), getFirstIndex());
            }
        }
        else {
            // A click on empty space clears the layer's selection.
            layer.clearSelection();
        }
        if (layer.getIndex() == 1 && isGridVisible()) {
            drawLegend(getGraphics());
            // if the mouse is double clicked then reset to full view
            if(event.getClickCount() == 2) {
            	// The tooltip is hidden during the reset and shown again afterwards, so it is not
            	// painted over by the full-range redraw.
            	boolean popupShown = isPopupVisible();
            	if (popupShown){
            		tooltip.setVisible(false);
            	}
            	 resetZoom();
            	 if (popupShown) {
            		 tooltip.setVisible(true);
            	 }
            }
        }
    }

    /**
     * Returns false if any enclosing internal frame is not selected
     * @return boolean
     */
    public boolean isParentActive() {
        java.awt.Container container = getParent();
        while (container != null) {
            // A container that is its own parent would loop forever, so the walk stops there.
            if (container == container.getParent()) {
                break;
            }
            if (container instanceof JInternalFrame) {
                // Any unselected internal frame among the ancestors makes the panel inactive; with
                // no internal frame the result is always true.
                if (!((JInternalFrame) container).isSelected()) {
                    return false;
                }
            }
            container = ((java.awt.Container) container).getParent();
        }
        return true;
    }

    public void setMarkers(Vector components, Vector markers, int defaultMarker) {
        // Markers go to the main layer only, and nothing happens if it is missing.
        PlotPanel layer = getLayer(1);
        if (layer != null) {
            layer.setMarkers(components, markers, defaultMarker);
        }
    }

    public void setMarkerList(Vector markers) {
        PlotPanel layer = getLayer(1);
        if (layer != null) {
            layer.setMarkerList(markers);
        }
    }

    @Override
    public void setForeground(Color color) {
        // The field is kept in step so that later registrations and applyColors use the same
        // foreground.
        super.setForeground(color);
        foregroundColor = color;
    }

    @Override
    public void setBackground(Color color) {
        // The field is kept in step so that registerSeries and applyColors hand the same
        // background to series.
        super.setBackground(color);
        backgroundColor = color;
    }

    @Override
    public Color getTextColor() {
        return textColor;
    }

    @Override
    public Color getGridLineColor() {
        return gridLineColor;
    }
    
    protected void setCandleColor(Color color) {
    	candleColor = color;
    }
    
    public void applyColors(Color foregroundColor, Color backgroundColor, Color candleColor, Color axisColor, Color selectedColor, Color selectedTextColor, Color upColor, Color downColor, Color volumeUpColor, Color volumeDownColor, Color lineColor, Color textColor, Color gridLineColor) {
        // Stores every color, then pushes the new values into the tooltip, the layers, each
        // registered series and each overlay, since those copied the old values when registered.
        setForeground(foregroundColor);
        setBackground(backgroundColor);
        setCandleColor(candleColor);
        setAxisColor(axisColor);
        this.selectedColor = selectedColor;
        this.selectedTextColor = selectedTextColor;        
        this.upColor = upColor;
        this.downColor = downColor;
        this.volumeUpColor = volumeUpColor;
        this.volumeDownColor = volumeDownColor;
        this.lineColor = lineColor;
        this.textColor = textColor;
        this.gridLineColor = gridLineColor;
        tooltip.setForeground(foregroundColor);
        tooltip.setBackground(backgroundColor);
        
        
        Enumeration enumeration = layers.elements();
	    while(enumeration.hasMoreElements()) {
	    	PlotPanel layer = (PlotPanel) enumeration.nextElement();
	    	if (layer != null){
	    		layer.setSelectedColor(this.selectedColor);
	    		layer.setSelectedTextColor(this.selectedTextColor);
	    	}
	    }
	    
	    enumeration = seriesLayers.keys();
	    while(enumeration.hasMoreElements()) {
	    	ChartSeries series = (ChartSeries) enumeration.nextElement();
	    	if (series != null) {
	    		series.setBackgroundColor(this.backgroundColor);
	    		// Any series named with a "Candle " prefix must be a HollowCandleSeries, because
	    		// it is cast to one to receive the up, down and volume colors.
	    		if (series.getName().startsWith("Candle ")) {
	    			series.setColor(this.foregroundColor);
	              	((HollowCandleSeries)series).setUpColor(this.upColor);
	              	((HollowCandleSeries)series).setDownColor(this.downColor);
	              	((HollowCandleSeries)series).setVolumeUpColor(this.volumeUpColor);
	              	((HollowCandleSeries)series).setVolumeDownColor(this.volumeDownColor);
	    		}
	    		else if (series.getName().startsWith("Line ") ||
	    			series.getName().startsWith("Close ") ||
	    			series.getName().startsWith("Bar ") ) {
	    			series.setColor(this.lineColor);
	    		}
	    		else {
	    			series.setColor(this.foregroundColor);
	    		}
	    	}
	    }

	    // Overlays get the same stroke and fill rule that addOverlay uses.
	    enumeration = overlayLayers.keys();
	    while(enumeration.hasMoreElements()) {
	    	DrawingTool overlay = (DrawingTool) enumeration.nextElement();
	    	if (overlay != null){
	    		overlay.setColor(this.foregroundColor);
	    		overlay.setFillColor(this.candleColor);
	    	}
	    }
        	    	    
    }
    public Vector serializeSettings() {
    	// Builds one string per user-added study; default price and volume series are skipped by
    	// name prefix, without the trailing space used elsewhere.
    	StringBuffer stringBuffer = new StringBuffer();
    	Vector seriesVector = new Vector();
    	int seriesIndex = -1;
    	Vector settingList = null;
    	
    	if (seriesLayers != null) {
    		Enumeration enumeration = seriesLayers.keys();
    		while(enumeration.hasMoreElements()) {
    			ChartSeries series = (ChartSeries) enumeration.nextElement();
    			if (series == null)
    				continue;
    			String str = series.getName().trim();
        		// exclude default series
        		if (series.getName().startsWith("Line") ||
        			series.getName().startsWith("Close") ||
        			series.getName().startsWith("Bar") ||
        			series.getName().startsWith("Candle") ||
        			series.getName().startsWith("Volume") ) {
        			continue;
        		}
				// count tracks how many Color or Integer parameters were written; a study with
				// none of these produces no entry.
				int count =0;
    			settingList = series.getParameters();
    			stringBuffer.setLength(0);
    			if (settingList != null) {
    				
    				seriesIndex = series.getStudyIndex();
    				if (seriesIndex >= 0) {
        				// Example: study index 3 with parameters [Color.red, Integer 14] gives
        				// "N=3|C=-65536|I=14|". A parameter of any other type adds only a "|"
        				// separator.
        				stringBuffer.append("N=").append(seriesIndex).append("|");
	    				for (int i=0; i< settingList.size(); i++) {
	    					
	    					if (settingList.elementAt(i) instanceof Color) {
	    						stringBuffer.append("C=").append(((Color)settingList.elementAt(i)).getRGB());
	    						count++;
	    					}
	    					else if (settingList.elementAt(i) instanceof Integer) {
			    				stringBuffer.append("I=").append(((Integer)settingList.elementAt(i)).intValue());
			    				count++;
			    			}
	    					stringBuffer.append("|");
        				}
        				if (count > 0) {
        					seriesVector.add(stringBuffer.toString());
        				}
    				}
    				stringBuffer.setLength(0);
    				str = null;
    			}
    		}
    		enumeration = null;
    	}
    	
   		// Order follows seriesLayers key enumeration; the vector is empty when no study qualifies.
   		return seriesVector;
    }

}
