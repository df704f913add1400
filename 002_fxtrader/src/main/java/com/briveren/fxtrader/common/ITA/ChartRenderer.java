/*
 * Abstract base for indicators that paint one series of values into a chart panel. Subclasses fill
 * the shared `values` vector in computeColumns() and draw it in drawData() and the axis methods.
 * Each element of `values` is a Long or a Double; a Double is cut to a whole number by
 * longValue(). The min and max scans read the window from the panel's first visible index to
 * computeEndIndex(). getScaleMax/getScaleMin pick either that window or the manual limits, and
 * valueToY maps values into pixel rows from them. paintChart() runs the drawing steps in a set
 * order, while drawHeader() and drawValueLabel() paint text at the indicator's `bounds`.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JLabel;

/*
 * ChartRenderer
 *
 * Base class for indicators drawn in a chart panel
 *
 */

public abstract class ChartRenderer 
{
    protected ChartRenderer self;	
    protected ChartContext panel;

    /**
     * Checked first by paintChart(); when false nothing is painted.
     */
    protected boolean visible        = true;
    /**
     * Overwritten by every call to isGridVisible() with the panel's isHighlighted answer, so a
     * value stored by setGridVisible does not last past that call.
     */
    protected boolean gridVisible      = false;
    protected boolean showRightAxis    = true;
    protected boolean highlighted     = false;
    protected boolean fixedScale      = false;

    protected Color textColor       = Color.black;
    protected Color backgroundColor = Color.white;

    protected String title          = new String();
    /**
     * Despite its name, this holds the header text that drawHeader() passes through
     * IndicatorMath.getLocalizedString.
     */
    protected String numberFormat   = new String();

    /**
     * Header area used by drawHeader, drawValueLabel and updateHighlight; when it is null, the
     * drawing methods use an empty rectangle at the origin and updateHighlight does nothing.
     */
    protected Rectangle bounds           = null;

    protected int labelPadding        = 3;
    protected int labelSpacing        = 2;
    protected int valuePadding        = 3;
    protected int valueSpacing        = 2;

    protected String sampleText       = "00";
    /**
     * Keeps the text drawValueLabel drew last, so the next call can measure and blank exactly that
     * width.
     */
    protected JLabel measureLabel     = new JLabel();

    protected DataSeries dataSet;

    /**
     * One entry per bar index, each a Long or a Double; entries of any other type are skipped by
     * the scans and read as 0 by formatValueAt.
     */
    protected Vector values;
    protected int scrollOffset;

    protected Vector settings;
    protected Vector extraData;

    protected long lastMax         = Long.MIN_VALUE;
    protected long lastMin         = Long.MAX_VALUE;

    /**
     * Used only while fixedScale is on; until the setters are called the maximum is Long.MIN_VALUE
     * and the minimum Long.MAX_VALUE.
     */
    protected long manualMax       = Long.MIN_VALUE;
    protected long manualMin       = Long.MAX_VALUE;

    protected int defaultWidth    = 80;
    protected int defaultHeight   = 20;

    protected long baseValue       = 0;
    
    /**
     * Read and written only through getEndIndex/setEndIndex; computeEndIndex declares its own
     * local of the same name and does not use this field.
     */
    protected int endIndex    = -1;

    //--------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------

    public ChartRenderer()
    {
    	
    }
    /**
     * The setters run in this order so that panel, data set, settings and extra data are all in
     * place before any subclass code reads them; the no-argument constructor sets none of them.
     */
    public ChartRenderer(ChartContext argPanel, DataSeries argDataSet, Vector argSettings, Vector argExtra) 
    {
    	self = this;
        setPanel(argPanel);
        setDataSet(argDataSet);
        setSettings(argSettings);
        setExtraData(argExtra);
        setVisible(true);
    }

    //--------------------------------------------------
    //
    // Calculation and retrieval methods
    //
    //--------------------------------------------------

    protected abstract void computeColumns();
    
    /**
     * Inclusive scan from the panel's first visible index to computeEndIndex(). It returns
     * Long.MIN_VALUE for null or empty values, a negative start, or an end below the start.
     */
    protected long getVisibleMax() 
    {
        // compute the highest value within the current window
        long result = Long.MIN_VALUE;
        Vector vals = getValues();

        if (vals == null) {
            return result;
        }

        if (vals.isEmpty()) {
            return result;
        }

        int start = getPanel().getFirstVisibleIndex();
        int end = computeEndIndex();

        if (start < 0) {
            return result;
        }
        for (int i = start; i <= end; i++) {
        	if(vals.elementAt(i) instanceof Long)
        		result = Math.max(result, ((Long) vals.elementAt(i)).longValue());
        	else if(vals.elementAt(i) instanceof Double)
            	result = Math.max(result, ((Double) vals.elementAt(i)).longValue());
        }

        return result;
    }

    /**
     * Same window scan as getVisibleMax, starting from Long.MAX_VALUE.
     */
    protected long getVisibleMin() 
    {
        // compute the lowest value within the current window
        long result = Long.MAX_VALUE;
        Vector vals = getValues();

        if (vals == null) {
            return result;
        }

        if (vals.isEmpty()) {
            return result;
        }

        int start = getPanel().getFirstVisibleIndex();
        int end = computeEndIndex();
        if (start < 0) {
            return result;
        }
        for (int i = start; i <= end; i++) {
        	if(vals.elementAt(i) instanceof Long)
        		result = Math.min(result, ((Long) vals.elementAt(i)).longValue());
        	else if(vals.elementAt(i) instanceof Double)
            	result = Math.min(result, ((Double) vals.elementAt(i)).longValue());
        }

        // When every visible value is equal, the minimum is replaced by 0. For example, all values
        // at 150 give a minimum of 0, so valueToY gets a range of 150 instead of 0.
        if (result == getVisibleMax()) {
            result = 0;
        }

        return result;
    }

    /**
     * Scans every element regardless of the visible window.
     */
    protected long getMax() 
    {
        // compute the highest value across all computed values
        long result = Long.MIN_VALUE;
        Vector vals = getValues();

        if (vals == null) {
            return result;
        }

        if (vals.isEmpty()) {
            return result;
        }

        int start = 0;
        int end = vals.size() - 1;

        for (int i = start; i <= end; i++) {
        	if(vals.elementAt(i) instanceof Long)
        		result = Math.max(result, ((Long) vals.elementAt(i)).longValue());
        	else if(vals.elementAt(i) instanceof Double)
            	result = Math.max(result, ((Double) vals.elementAt(i)).longValue());
        }

        return result;
    }

    protected long getMin() 
    {
        // compute the lowest value across all computed values
        long result = Long.MAX_VALUE;
        Vector vals = getValues();

        if (vals == null) {
            return result;
        }

        if (vals.isEmpty()) {
            return result;
        }

        int start = 0;
        int end = vals.size() - 1;

        for (int i = start; i <= end; i++) {
        	if(vals.elementAt(i) instanceof Long)
        		result = Math.min(result, ((Long) vals.elementAt(i)).longValue());
        	else if(vals.elementAt(i) instanceof Double)
            	result = Math.min(result, ((Double) vals.elementAt(i)).longValue());
        }

        // The zero substitution here compares the overall minimum with getVisibleMax(), the same
        // test getVisibleMin uses.
        if (result == getVisibleMax()) {
            result = 0;
        }

        return result;
    }

    /**
     * All coordinate mapping in valueToY and getValueAtPoint goes through this method and
     * getScaleMin, so switching fixedScale changes every y position at once.
     */
    protected long getScaleMax() 
    {
        // the fixed maximum when fixed scaling is on, otherwise the visible maximum
        if (isFixedScale()) {
            return getManualMax();
        } 
        else {
            return getVisibleMax();
        }
    }

    protected long getScaleMin() 
    {
        // the fixed minimum when fixed scaling is on, otherwise the visible minimum
        if (isFixedScale()) {
            return getManualMin();
        } 
        else {
            return getVisibleMin();
        }
    }

    protected boolean isFixedScale() 
    {
        return fixedScale;
    }

    protected void setFixedScale(boolean flag) 
    {
        fixedScale = flag;
    }

    public long getManualMax() 
    {
        return manualMax;
    }

    public void setManualMax(long value) 
    {
        manualMax = value;
    }

    public long getManualMin() 
    {
        return manualMin;
    }

    public void setManualMin(long value) 
    {
        manualMin = value;
    }
    
    

    protected void setDataSet(DataSeries dataSet) 
    {
        this.dataSet = dataSet;
    }

    protected DataSeries getDataSet() 
    {
        return dataSet;
    }

    public Vector getSettings() 
    {
        return settings;
    }

    public void setSettings(Vector settings) 
    {
        this.settings = settings;
    }

    protected Vector getExtraData() 
    {
        return extraData;
    }

    protected void setExtraData(Vector extraData) 
    {
        this.extraData = extraData;
    }

    protected Vector getValues() 
    {
        return values;
    }

    protected int getScrollOffset() 
    {
        return scrollOffset;
    }

    protected void setScrollOffset(int scrollOffset) 
    {
        this.scrollOffset = scrollOffset;
    }

    /**
     * Size used for the header and value-label fonts; only the family comes from getFont().
     */
    protected static int getFontSize() 
    {
        return 12;
    }

    //--------------------------------------------------
    //
    // Drawing methods
    //
    //--------------------------------------------------

    protected abstract void drawData(Graphics g);
    protected abstract void drawLeftAxis(Graphics g);
    protected abstract void drawRightAxis(Graphics g);
    protected abstract void drawGridLines(Graphics g);

    /**
     * Draws " - " plus the formatted value at startIndex just to the right of `bounds`. It draws
     * nothing for a null Graphics, empty values, or a position that formats to an empty string.
     */
    protected void drawValueLabel(Graphics g, int startIndex) 
    {
        if (g == null) {
            return;
        }

        Vector vals = getValues();

        if (vals == null) {
            return;
        }

        if (vals.isEmpty()) {
            return;
        }

        String valueDesc = formatValueAt(startIndex);

        if ((valueDesc == null) || (valueDesc.length() == 0)) {
            return;
        }

        try {
            Color currentColor = g.getColor();
            Font myFont = getFont();
            Font newFont = new Font(myFont.getName(), Font.PLAIN, getFontSize());
            Font oldFont = g.getFont();
            g.setFont(newFont);

            FontMetrics fm = g.getFontMetrics();

            Rectangle bounds = getBounds();

            if (bounds == null) {
                bounds = new Rectangle();
            }

            // Width is measured from the text stored by the previous call, before measureLabel is
            // updated at the next step, so the background fill covers the label drawn last time.
            int width = fm.stringWidth(" - " + getMeasureLabel().getText());

            g.setColor(getBackgroundColor());
            g.fillRect(bounds.x + bounds.width, bounds.y, width, bounds.height);
            g.setColor(getTextColor());

            String showString = " - " + valueDesc;
            measureLabel.setText(showString);
            // Baseline is one pixel below the top of bounds plus the ascent, so the text sits at
            // the top edge of the header row.
            g.drawString(showString, bounds.x + bounds.width, bounds.y + 1 + fm.getAscent());
            g.setColor(currentColor);
            g.setFont(oldFont);
            g.setPaintMode();
        } finally {
        }
    }

    /**
     * Fills the header rectangle and writes the localized header text in it. Font, colour and
     * paint mode are restored afterwards so the caller's Graphics state is unchanged.
     */
    protected void drawHeader(Graphics g) {
        if (g == null) {
            return;
        }

        Vector vals = getValues();

        if (vals == null) {
            return;
        }

        if (vals.isEmpty()) {
            return;
        }

        try {
            Rectangle bounds = getBounds();

            if (bounds == null) {
                bounds = new Rectangle(0, 0, 0, 0);
            }

            Font myFont = getFont();
            Font newFont = new Font(myFont.getName(), Font.PLAIN, getFontSize());
            Font oldFont = g.getFont();
            g.setFont(newFont);

            FontMetrics fm = g.getFontMetrics();

            Color currentColor = g.getColor();

            // Highlighting swaps the two colours: text colour becomes the fill and background
            // colour the text.
            if (isHighlighted()) {
                g.setColor(getTextColor());
                g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
                g.setColor(getBackgroundColor());
            } else {
                g.setColor(getBackgroundColor());
                g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
                g.setColor(getTextColor());
            }

            g.drawString(IndicatorMath.getLocalizedString(getPanel().getLabelBundle(), getNumberFormat()),
                    bounds.x + 1, bounds.y + 1 + fm.getAscent());
            g.setColor(currentColor);
            g.setFont(oldFont);
            g.setPaintMode();
        } finally {
        }
    }

    /**
     * Grid lines are painted before the data so the data stays on top. Each axis is drawn with the
     * indicator's font, and the caller's font is put back after each axis.
     */
    protected void paintChart(Graphics g) 
    {
        if (!isVisible()) {
            return;
        }

        if (g == null) {
            return;
        }

        Vector vals = getValues();

        if (vals == null) {
            return;
        }

        if (vals.isEmpty()) {
            return;
        }

        try {
            Color currentColor = g.getColor();

            if (isGridVisible()) {
                drawGridLines(g);
            }

            g.setColor(getTextColor());
            drawData(g);

            // The left axis depends on the panel's isSelected2 answer and the right axis on its
            // isVisible answer for this indicator, not on showRightAxis.
            if (getPanel().isSelected2(this)) {
                Font currentFont = g.getFont();
                g.setFont(getFont());
                drawLeftAxis(g);
                g.setFont(currentFont);
            }

            if (getPanel().isVisible(this)) {
                Font currentFont = g.getFont();
                g.setFont(getFont());
                drawRightAxis(g);
                g.setFont(currentFont);
            }

            g.setColor(currentColor);
        } finally {
        }
    }

	public void setPanel(ChartContext panel) 
	{
		this.panel = panel;
	}

	public ChartContext getPanel() 
	{
		return panel;
	}

    /**
     * Sets the title.
     *
     * @param title The value that should be assigned to title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gets the title attribute of the indicator.
     *
     * @return The title value.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the textColor.
     *
     * @param textColor The value that should be assigned to textColor.
     */
    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    /**
     * Gets the text color attribute of the indicator.
     *
     * @return The textColor value.
     */
    public Color getTextColor() {
        return textColor;
    }

    /**
     * Sets the backgroundColor.
     *
     * @param backgroundColor The value that should be assigned to backgroundColor.
     */
    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Gets the background color attribute of the indicator.
     *
     * @return The backgroundColor value.
     */
    public Color getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Gets the font attribute of the indicator.
     *
     * @return The font the panel uses for this indicator.
     */
    public Font getFont() {
        // Comes from the panel on every call, so changes made in the panel take effect at the next
        // paint.
        return getPanel().getFont2(this);
    }

    /**
     * Gets the labelPadding attribute of the indicator.
     *
     * @return The labelPadding value.
     */
    public int getLabelPadding() {
        return labelPadding;
    }

    /**
     * Gets the labelSpacing attribute of the indicator.
     *
     * @return The labelSpacing value.
     */
    public int getLabelSpacing() {
        return labelSpacing;
    }

    /**
     * Gets the sampleText attribute of the indicator.
     *
     * @return The sampleText value.
     */
    public String getSampleText() {
        return sampleText;
    }

    /**
     * Gets the valuePadding attribute of the indicator.
     *
     * @return The valuePadding value.
     */
    public int getValuePadding() {
        return valuePadding;
    }

    /**
     * Gets the valueSpacing attribute of the indicator.
     *
     * @return The valueSpacing value.
     */
    public int getValueSpacing() {
        return valueSpacing;
    }

    public void setVisible(boolean argFlag) 
    {
        if (this.visible == argFlag) {
            return;
        }

        this.visible = argFlag;
    }

    public boolean isVisible() 
    {
        return visible;
    }

    /**
     * Sets the gridVisible.
     *
     * @param gridVisible The value that should be assigned to gridVisible.
     */
    public void setGridVisible(boolean gridVisible) {
        this.gridVisible = gridVisible;
    }

    /**
     * Gets the gridVisible attribute of the indicator, as reported by the panel.
     *
     * @return The gridVisible value.
     */
    public boolean isGridVisible() {
        // Assigns before returning; see the gridVisible field.
        gridVisible = getPanel().isHighlighted(this);

        return gridVisible;
    }

    /**
     * Gets the panelBackground attribute of the indicator.
     *
     * @return The panelBackground value.
     */
    public Color getPanelBackground() {
        return getPanel().getAxisColor();
    }

    /**
     * Gets the measureLabel attribute of the indicator.
     *
     * @return The measureLabel value.
     */
    public JLabel getMeasureLabel() {
        return measureLabel;
    }

    /**
     * Gets the numberFormat attribute of the indicator.
     *
     * @return The numberFormat value.
     */
    public String getNumberFormat() {
        return numberFormat;
    }

    /**
     * Sets the numberFormat.
     *
     * @param format The number format.
     */
    public void setNumberFormat(String format) {
        numberFormat = format;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle bounds) {
        this.bounds = bounds;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Repaints header and value label straight onto the panel's Graphics at once rather than
     * waiting for a paint cycle. The panel is invalidated only when the flag turns on.
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;

        drawHeader(getPanel().getGraphics());
        drawValueLabel(getPanel().getGraphics(), getPanel().getFirstVisibleIndex());
        if (this.highlighted)
        	getPanel().invalidate(this);
    }

    /**
     * Calls setHighlighted on every move, so the header is redrawn even when the state does not
     * change.
     */
    public void updateHighlight(Point point) {
        Rectangle range = getBounds();

        if (range == null) {
            return;
        }

        if (!range.contains(point)) {
            setHighlighted(false);
        } else {
            setHighlighted(true);
        }
    }
    
    /**
     * Function formatValueAt
     *
     * Description
     *   Returns the formated representation of the value located at the argument position.
     *   The returned value should be suitable for displaying as-is to the user, like placed in a label
     *   or displayed in a tooltip.
     *
     * @param position The requested position
     *
     * @return A string with the formatted value.
     */
    public String formatValueAt(int position) 
    {
        String result = new String();
        Vector vals = getValues();

        if (vals == null) {
            return result;
        }

        if (vals.isEmpty()) {
            return result;
        }

        // The non-short-circuit `|` still evaluates both tests; either one returns the empty
        // string for indices outside 0..size-1.
        if ((position < 0) | (position >= vals.size())) {
            return result;
        }

        long value = 0;
        
    	// An element that is neither Long nor Double formats as 0.
    	if(vals.elementAt(position) instanceof Long)
    		value = ((Long) vals.elementAt(position)).longValue();
    	else if(vals.elementAt(position) instanceof Double)
    		value = ((Double) vals.elementAt(position)).longValue();

        // Scaling uses the data set's decimal count, so the stored long is read as a fixed-point
        // number.
        result = IndicatorMath.formatScaled(value, getDataSet().getDecimals());
        
        return result;
    }

    //--------------------------------------------------
    //
    // Helper methods
    //
    //--------------------------------------------------

    protected Rectangle getInnerBounds(Rectangle bounds) 
    {
        // Shrinks the rectangle by the panel's insets for this indicator plus a one-pixel border
        // on every side; for example, zero insets turn 100 by 50 into 98 by 48 at (x+1, y+1).
        Insets insets = getPanel().getInsets2(this);
        Rectangle result = new Rectangle();

        result.x = bounds.x + insets.left + 1;
        result.y = bounds.y + insets.top + 1;
        result.width = bounds.width - insets.left - insets.right - 2;
        result.height = bounds.height - insets.top - insets.bottom - 2;

        return result;
    }

    /**
     * Slot width is the chart width divided by the count of indices from the first visible index
     * to getHeight2() inclusive; for example, 200 pixels over indices 0..49 gives 4.0.
     */
    protected double getBarWidth(Rectangle chartBounds) 
    {
        int startIndex = getPanel().getFirstVisibleIndex();
        int endIndex = getPanel().getHeight2();
        double valuesInWindow = endIndex - startIndex + 1;

        return ((double) chartBounds.width / valuesInWindow);
    }

    /**
     * Clamps getHeight2() to the last valid index of values. If getValues() is null, the exception
     * is caught and the unclamped number already read is returned; if the panel call itself
     * throws, 0 is returned.
     */
    protected int computeEndIndex() 
    {
    	int endIndex = 0; 
    	try{
    		endIndex = getPanel().getHeight2();
    		int size = getValues().size();
        	if(endIndex > size - 1)
        		endIndex = size - 1;
    	}catch(Exception e){
    		
    	}
    	return endIndex;
    }

    /**
     * Maps indices right to left: startIndex lands one slot in from the right edge. With x 0,
     * width 100 and indices 0..9, each slot is 10, so index 0 gives 90 and index 9 gives 0.
     */
    protected int indexToX(int index, Rectangle bounds, int startIndex, int endIndex) 
    {
        int result = 0;
        double valuesInWindow = endIndex - startIndex + 1;
        double slotWidth = bounds.width / valuesInWindow;

        return bounds.x + bounds.width - (int) (slotWidth * (index + 1 - startIndex));
    }

    /**
     * Maps left to right, with firstPosition at bounds.x; the same 0..9 window over width 100 puts
     * position 3 at x 30.
     */
    protected int positionToX(int position, Rectangle bounds, long firstPosition, long lastPosition) 
    {
        int result = 0;
        double valuesInWindow = lastPosition - firstPosition + 1;
        double slotWidth = bounds.width / valuesInWindow;

        return bounds.x + (int) (slotWidth * (position - firstPosition));
    }

    /**
     * Linear map in which the scale maximum is the top row. With y 10, height 100, range 100..200
     * and value 150, the result is 10 + 0.5 * 100 = 60. A zero range returns 0, not bounds.y.
     */
    protected int valueToY(Rectangle bounds, long value) 
    {
        int result = 0;
        long scaleMax = getScaleMax();
        double scaleRange = scaleMax - getScaleMin();
        double value2 = (scaleMax - value);

        if (scaleRange != 0) {
            result = bounds.y + (int) ((value2 / scaleRange) * bounds.height);
        }

        return result;
    }

    /**
     * Like valueToY but with caller-supplied limits. A zero range puts the point at the vertical
     * middle, using integer division of the height.
     */
    protected int scaledValueToY(Rectangle bounds, long value, long max, long min) 
    {
        int result = 0;
        double scaleRange = max - min;
        double value2 = (max - value);

        if (scaleRange != 0) {
            result = bounds.y + (int) ((value2 / scaleRange) * bounds.height);
        } else {
            result = bounds.y + (int) ((double) (bounds.height / 2));
        }

        return result;
    }

    /**
     * Empties the existing vector in place rather than replacing it, so anything holding the same
     * reference sees the change.
     */
    protected void clearValues() 
    {
        if ((values != null) && (values.size() > 0)) {
            values.removeAllElements();
        }
    }

    /*
     * getValueAtPoint
     *
     * @param point
     */
    public String getValueAtPoint(Point point, Rectangle bounds) 
    {
        String result = null;

        if (bounds.contains(point)) {
            Rectangle range = getInnerBounds(bounds);

            // Compute the offset value that correspond to the specified y position

            DataSeries dataSet = getDataSet();

            if ((dataSet == null) || (dataSet.getBars() == null) || (dataSet.getBars().size() == 0)) {
                return null;
            }

            int decimals = dataSet.getDecimals();

            // Inverts valueToY over the inner bounds. With scale 100..200, range.y 10, height 100
            // and point.y 35, the value is 200 - 100 * 25 / 100 = 175. Results of zero or less,
            // and points outside bounds, return null.
            double scaleValue = getScaleMax();
            long dataValue = (long) (scaleValue - ((scaleValue - getScaleMin()) * (point.y - range.y)) / range.height);

            // Format the result

            if (dataValue > 0) {
                result = IndicatorMath.formatScaled(dataValue, decimals);
            }
        }

        return result;
    }
    
    /*
     * drawCurrentValueLabel
     */
    public void drawCurrentValueLabel(Graphics g) 
    {
        // Draws a horizontal marker at getFirstValue() from the right edge of the chart to the x
        // of the end index, plus a value box in the right margin.
        DataSeries dataSet = getDataSet();
        if (dataSet == null)
            return;

        Vector barSeries = dataSet.getBars();
        if ((barSeries == null) || (barSeries.size() == 0)) {
            return; 
        }

        Color currentColor = g.getColor();

        Rectangle bounds = getPanel().getBounds(this);
        Rectangle range = getInnerBounds(bounds);
        Color lineColor = getPanel().getGridColor();
        Color labelColor = getPanel().getTextColor();

        int iInit = getPanel().getFirstVisibleIndex();
        int iEnd = getPanel().getHeight2();

        int index = computeEndIndex();

        // A first visible index beyond the bar count draws nothing; the end index is clamped to
        // the last bar.
        if(iInit > barSeries.size())
        	return;
        
        if(index >=  barSeries.size())
        	index = barSeries.size() - 1;

        long close = 0;
        // A value of 0 means no bar is available, so nothing is drawn.
        long value = getFirstValue();
        if(value == 0)
        	return;

        long min = getScaleMin();

        // Draw the value line

        int x1 = bounds.x + bounds.width;
        int yC = valueToY(range, value);
        int x2 = indexToX(index, range, iInit, iEnd);

        // The line and box are drawn only when the row lies strictly between 10 and the chart
        // height, which keeps the box off the top edge.
        if ((yC < bounds.height) && (yC > 10)) {
            // Draw the line
            g.setColor(labelColor);
            g.drawLine(x1, yC, x2, yC);

            // Draw the label box at the right-hand position

            FontMetrics fm = g.getFontMetrics(getFont());

            int decimals = getDataSet().getDecimals();

            // The box width is based on the wider of the formatted scale limits, so the boxes line
            // up with the axis labels.
            int offset = Math.max(
                fm.stringWidth(IndicatorMath.formatScaled(getScaleMax(), decimals)),
                fm.stringWidth(IndicatorMath.formatScaled(getScaleMin(), decimals))
            );

            int dy = (fm.getAscent() - fm.getDescent()) / 2;
            String buff = IndicatorMath.formatScaled(value, decimals);
            // Right-aligns the text so that it ends at the right edge plus spacing, offset and
            // padding.
            int x3 = bounds.x + bounds.width + getLabelSpacing() + offset - fm.stringWidth(buff) + getLabelPadding();
            int x4 = bounds.x + bounds.width + 1;
            // The two stringWidth(buff) terms cancel, so the width is labelSpacing + offset +
            // labelPadding.
            int width = fm.stringWidth(buff) + getLabelSpacing() + offset - fm.stringWidth(buff) + getLabelPadding();
            int halfHeight = fm.getAscent();

            g.setColor(labelColor);
            // dy moves the baseline so the text is centred on the line. The box is filled with the
            // panel's text colour and the text is drawn in its grid colour.
            g.fillRect(x4, yC + dy - halfHeight, width, halfHeight + 2);
            g.setColor(lineColor);
            g.drawString(buff, x3, yC + dy);
            g.setColor(currentColor);
        }
    }
    
    /**
     * Returns the close of the bar at index 0, or 0 when there is no data set or no bars.
     */
    protected long getFirstValue()
    {
        long result = 0;
    
        DataSeries dataSet = getDataSet();
                
        if (dataSet != null){
        
            Vector barSeries = dataSet.getBars();
                    
            if ((barSeries != null) && (barSeries.size() > 0)) {
                return ((Bar) barSeries.elementAt(0)).close;
            }
        }
        return result;
    }
    
    public void setEndIndex(int index){
    	endIndex = index;
    }
    
    public int getEndIndex(){
    	return endIndex;
    }
    
}
