/*
 * Holds one pane of a chart: its ordered list of indicator renderers, its chart drawings, its
 * outer and inner rectangles and the shared value range, and paints them onto a Graphics. A paint
 * pass runs in a fixed order: each indicator computes its columns, syncIndicatorRanges merges
 * fixed-scale ranges, each indicator paints, and only price-style indicators (number format
 * starting with Bar, Line, Candle or Close) add the current value, order lines and alert lines.
 * Drawings come next and the border comes last. Orders and alerts are vectors handed in through
 * setOrders and setAlerts. They are plotted against the price indicator's scale within the inner
 * bounds.
 */
package com.briveren.fxtrader.common.ITA;

import com.briveren.fxtrader.common.util.DataRecord;
import com.briveren.fxtrader.common.util.OrderState;
import com.briveren.fxtrader.common.util.UiConstants;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.Enumeration;
import java.util.Vector;

public class ChartPanel  {

	protected static final Color RED_COLOR = Color.red;

	protected static final Color WHITE_COLOR = Color.white;

	/**
	 * Plain code the caller passes in; drawLabels treats 1 and 255 differently when placing header
	 * text.
	 */
	protected int type;
	protected Color primaryColor;
	protected Color secondaryColor;
	/**
	 * Indicator whose visible range seeds syncIndicatorRanges and whose grid follows
	 * setHighlighted; it may stay null until chosen.
	 */
	protected ChartRenderer selectedIndicator;

	protected Vector indicators;
	protected Vector drawings;

	protected Insets margin;
	protected Rectangle upperBounds;
	protected Rectangle lowerBounds;
	protected Rectangle bounds;
	protected Rectangle innerBounds;

	protected boolean enabled;
	protected boolean active;
	protected boolean highlighted;
	protected boolean visible;
	protected boolean usePrimaryColor;
	protected boolean showOrders;
	protected boolean showAlerts;

	/**
	 * Starts as Long.MIN_VALUE and stays there when no indicator is selected, so with minValue at
	 * Long.MAX_VALUE it marks an empty range.
	 */
	protected long maxValue;
	protected long minValue;

	private Vector orders;
	private Vector alerts;

	public ChartPanel(int type) {
		this.primaryColor = RED_COLOR;
		this.secondaryColor = WHITE_COLOR;
		this.margin = new Insets(10, 0, 10, 0);
		this.upperBounds = new Rectangle();
		this.lowerBounds = new Rectangle();
		this.bounds = new Rectangle();
		this.innerBounds = new Rectangle();
		this.enabled = true;
		this.active = true;
		this.highlighted = false;
		this.usePrimaryColor = false;
		this.showOrders = false;
		this.showAlerts = false;

		this.maxValue = Long.MIN_VALUE;
		this.minValue = Long.MAX_VALUE;
		this.orders = null;
		this.alerts = null;

		setType(type);

		this.indicators = new Vector();
		this.drawings = new Vector();
		setVisible(true);
	}

	public int getType() {
		return (this.type);
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isUsePrimaryColor() {
		return this.usePrimaryColor;
	}

	public void setUsePrimaryColor(boolean usePrimaryColor) {
		this.usePrimaryColor = usePrimaryColor;
	}

	public Color getPrimaryColor() {
		return this.primaryColor;
	}

	public void setPrimaryColor(Color color) {
		this.primaryColor = color;
	}

	public Color getSecondaryColor() {
		return this.secondaryColor;
	}

	public void setSecondaryColor(Color secondaryColor) {
		this.secondaryColor = secondaryColor;
	}

	public Vector getIndicators() {
		return this.indicators;
	}

	public void setSelectedIndicator(ChartRenderer renderer) {
		this.selectedIndicator = renderer;
	}

	public void selectFirstIndicator() {
		if (!this.indicators.isEmpty()) {
			setSelectedIndicator((ChartRenderer) this.indicators.elementAt(0));
		}
	}

	public ChartRenderer getSelectedIndicator() {
		return this.selectedIndicator;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isHighlighted() {
		return this.highlighted;
	}

	/**
	 * Also toggles the grid of the selected indicator, so highlighting shows or hides that
	 * indicator's grid.
	 */
	public void setHighlighted(boolean therm) {
		this.highlighted = therm;

		ChartRenderer indicator = getSelectedIndicator();
		if (indicator != null) {
			indicator.setGridVisible(therm);
		}
	}

	public boolean isShowOrders() {
		return this.showOrders;
	}

	public void setShowOrders(boolean thsn) {
		this.showOrders = thsn;
	}

	public boolean isShowAlerts() {
		return this.showAlerts;
	}

	public void setShowAlerts(boolean thsn) {
		this.showAlerts = thsn;
	}

	public void setMargin(Insets margin) {
		this.margin = margin;
	}

	public Insets getMargin() {
		return this.margin;
	}

	/**
	 * Keeps the given rectangle itself and derives the inner area by taking off the margin plus
	 * one pixel on each side. With the default margin (10,0,10,0) and bounds (0,0,300,200), the
	 * inner bounds are (1,11,298,178). Set the margin first, because the inner bounds are only
	 * worked out here.
	 */
	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;

		Insets margin = getMargin();
		Rectangle innerBounds = new Rectangle();

		innerBounds.x = bounds.x + margin.left + 1;
		innerBounds.y = bounds.y + margin.top + 1;
		innerBounds.width = bounds.width - margin.left - margin.right - 2;
		innerBounds.height = bounds.height - margin.top - margin.bottom - 2;

		setInnerBounds(innerBounds);
	}

	public Rectangle getBounds() {
		return this.bounds;
	}

	public void setInnerBounds(Rectangle innerBounds) {
		// Stores a copy, so later changes to the caller's rectangle do not move the inner area.
		this.innerBounds = new Rectangle(innerBounds);
	}

	public Rectangle getInnerBounds() {
		return this.innerBounds;
	}

	public void setUpperBounds(Rectangle upperBounds) {
		this.upperBounds = upperBounds;
	}

	public Rectangle getUpperBounds() {
		return this.upperBounds;
	}

	public void setLowerBounds(Rectangle lowerBounds) {
		this.lowerBounds = lowerBounds;
	}

	public Rectangle getLowerBounds() {
		return this.lowerBounds;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public void setVisible(boolean property) {
		this.visible = property;
	}

	public long getMaxValue() {
		return this.maxValue;
	}

	public void setMaxValue(long maxValue) {
		this.maxValue = maxValue;
	}

	public long getMinValue() {
		return this.minValue;
	}

	public void setMinValue(long minValue) {
		this.minValue = minValue;
	}

	/**
	 * Removing first means an existing renderer moves to the front rather than appearing twice.
	 */
	public void addIndicatorFirst(ChartRenderer renderer) {
		removeIndicator(renderer);
		this.indicators.insertElementAt(renderer, 0);
	}

	/**
	 * Removing first moves a present renderer to the end. That removal can shift the selection:
	 * with [A,B] and A selected, addIndicator(A) gives [B,A] with B selected.
	 */
	public void addIndicator(ChartRenderer renderer) {
		removeIndicator(renderer);
		this.indicators.addElement(renderer);
	}

	/**
	 * When the removed renderer was selected, selection falls to the first remaining one. If the
	 * list is now empty, the old selection is kept.
	 */
	public void removeIndicator(ChartRenderer renderer) {
		this.indicators.removeElement(renderer);

		if ((renderer == getSelectedIndicator()) && (!indicators.isEmpty())) {
			setSelectedIndicator((ChartRenderer) indicators.elementAt(0));
		}
	}

	public void addDrawing(ChartObject drawing) {
		removeDrawing(drawing);
		this.drawings.addElement(drawing);
	}

	public void removeDrawing(ChartObject drawing) {
		this.drawings.removeElement(drawing);
	}

	/**
	 * Passes the point to every indicator in list order so each can update its own highlight.
	 */
	public void handleClick(Point position) {
		Enumeration indicatorEnum = this.indicators.elements();

		ChartRenderer indicator = null;
		while (indicatorEnum.hasMoreElements()) {
			indicator = (ChartRenderer) indicatorEnum.nextElement();
			indicator.updateHighlight(position);
		}
	}

	public void resizeDrawings(Rectangle rectangle) {
		Enumeration drawingEnum = this.drawings.elements();

		ChartObject drawing = null;
		while (drawingEnum.hasMoreElements()) {
			drawing = (ChartObject) drawingEnum.nextElement();
			drawing.intersectsRect(rectangle);
		}
	}

	/**
	 * Returns the first indicator in list order whose number format starts with Bar, Line, Candle
	 * or Close, or null. Null entries are skipped. drawOrders and drawAlerts take their scale and
	 * data series from this indicator.
	 */
	public ChartRenderer findPriceIndicator() {
		Enumeration indicatorEnum = this.indicators.elements();

		ChartRenderer result = null;
		ChartRenderer indicator = null;
		while (indicatorEnum.hasMoreElements()) {
			indicator = (ChartRenderer) indicatorEnum.nextElement();
			if (indicator == null)
				continue;

			if (indicator.getNumberFormat().matches("Bar.*")
					|| indicator.getNumberFormat().matches("Line.*")
					|| indicator.getNumberFormat().matches("Candle.*")
					|| indicator.getNumberFormat().matches("Close.*")) {
				result = indicator;
				break;
			}
		}

		return result;
	}

	/**
	 * Drawings in state 5 are gathered first and removed in a second pass, so the drawings vector
	 * is not changed while it is being enumerated. Each removed drawing also has its listeners
	 * removed.
	 */
	public void removeFinishedDrawings() {
		Vector toDelete = new Vector();
		Enumeration drawingEnum = this.drawings.elements();
		ChartObject drawing = null;
		while (drawingEnum.hasMoreElements()) {
			drawing = (ChartObject) drawingEnum.nextElement();
			if (drawing.getState() == 5) {
				toDelete.addElement(drawing);
			}
		}

		drawingEnum = toDelete.elements();
		while (drawingEnum.hasMoreElements()) {
			drawing = (ChartObject) drawingEnum.nextElement();
			removeDrawing(drawing);
			drawing.removeListeners();
		}

		drawingEnum = null;
		drawing = null;
	}

	public void clearDrawings() {
		// Enumerates a clone because removeDrawing shrinks the vector being walked.
		Enumeration drawingEnum = ((Vector) this.drawings.clone()).elements();
		ChartObject drawing = null;
		while (drawingEnum.hasMoreElements()) {
			drawing = (ChartObject) drawingEnum.nextElement();
			removeDrawing(drawing);
			drawing.removeListeners();
		}

		drawingEnum = null;
		drawing = null;
	}

	// SHOULD BE CALLED AFTER ALL computeColumns ARE CALLED!
	public void syncIndicatorRanges() {
		// Sentinels that are stored unchanged when nothing is selected.
		long max = Long.MIN_VALUE;
		long min = Long.MAX_VALUE;

		ChartRenderer sel = getSelectedIndicator();
		if (sel != null) {
			max = sel.getVisibleMax();
			min = sel.getVisibleMin();
		}

		try {
			// Only when the selected indicator uses a fixed scale does the range widen. It becomes
			// the union of the visible ranges of every fixed-scale indicator with values, and a
			// second loop writes that union back as each one's manual max and min. Indicators with
			// null or empty values are left out of both loops.
			if ((sel != null) && (sel.isFixedScale())) {
				// compute global max, min
				Enumeration indicatorEnum = this.indicators.elements();
				ChartRenderer indicator = null;
				while (indicatorEnum.hasMoreElements()) {
					indicator = (ChartRenderer) indicatorEnum.nextElement();
					if ((indicator != null) && (indicator.isFixedScale())) {
						if (indicator.getValues() == null)
							continue;
						if (indicator.getValues().size() > 0) {
							max = Math.max(max, indicator.getVisibleMax());
							min = Math.min(min, indicator.getVisibleMin());
						}
					}
				}
				indicatorEnum = this.indicators.elements();
				while (indicatorEnum.hasMoreElements()) {
					indicator = (ChartRenderer) indicatorEnum.nextElement();
					if ((indicator != null) && (indicator.isFixedScale())) {
						if (indicator.getValues() == null)
							continue;
						if (indicator.getValues().size() > 0) {
							indicator.setManualMax(max);
							indicator.setManualMin(min);
						}
					}
				}
			}
		} catch (Exception e) {
		}

		setMaxValue(max);
		setMinValue(min);
	}

	public void zoomIn() {
		Enumeration drawingEnum = this.drawings.elements();
		while (drawingEnum.hasMoreElements()) {
			((ChartObject) drawingEnum.nextElement()).updateLabel("Zoom in");
		}
	}

	public void drawLabels(Graphics graphics) {
		if (graphics == null)
			return;
		if (!isVisible())
			return;

		Rectangle rectangle = new Rectangle();
		rectangle = getBounds();

		Font oldFont = graphics.getFont();
		Font smallFont = new Font(oldFont.getName(), oldFont.getStyle(),
				ChartRenderer.getFontSize());
		Font saveFont = graphics.getFont();
		graphics.setFont(smallFont);
		FontMetrics fontMetrics = graphics.getFontMetrics();
		int fontHeight = fontMetrics.getHeight();

		int width = 0;
		int height = 0;
		int x = rectangle.x + 1;
		int y = 0;
		// Types 1 and 255 start the first header one font height lower than other types.
		if (getType() == 1
				| getType() == 255) {
			y = rectangle.y + 1 + fontHeight;
		} else
			y = rectangle.y + 1;
		Rectangle r = new Rectangle();
		r.x = x;
		height = fontHeight;
		r.height = height;
		Color saveColor = graphics.getColor();

		Enumeration indicatorEnum = this.indicators.elements();
		ChartRenderer indicator = null;
		while (indicatorEnum.hasMoreElements()) {
			indicator = (ChartRenderer) indicatorEnum.nextElement();
			// Price-style indicators get no header and raise y by one line. With type 1 and a
			// price indicator listed first, y goes from top+1+fontHeight back to top+1, so the
			// next header takes the top line.
			if ((indicator.getNumberFormat().matches("Bar.*"))
					|| (indicator.getNumberFormat().matches("Line.*"))
					|| (indicator.getNumberFormat().matches("Candle.*"))
					|| (indicator.getNumberFormat().matches("Close.*"))) {
				y -= height;
				continue;
			}
			// Each header's bounds are one text line tall and as wide as its number format string
			// in the small font; these bounds are set before drawHeader is called.
			r.y = y;
			width = fontMetrics.stringWidth(indicator.getNumberFormat());
			r.width = width;
			indicator.setBounds(new Rectangle(r));
			indicator.drawHeader(graphics);
			y += height;
		}

		graphics.setFont(saveFont);
		graphics.setColor(saveColor);
	}

	public void drawIndicators(Graphics graphics, int curPos) {
		if (graphics == null)
			return;
		if (!isVisible())
			return;

		Enumeration indicatorEnum = this.indicators.elements();
		ChartRenderer indicator = null;
		while (indicatorEnum.hasMoreElements()) {
			indicator = (ChartRenderer) indicatorEnum.nextElement();
			// Every indicator, including null-free price ones, draws its value label at the same
			// cursor position.
			indicator.drawValueLabel(graphics, curPos);
		}
	}

	public void drawBorder(Graphics graphics) {
		if (graphics == null)
			return;
		if (!isVisible())
			return;

		Color oldColor = graphics.getColor();
		// The border uses the primary colour (red by default) when usePrimaryColor is set,
		// otherwise the secondary colour (white by default).
		if (isUsePrimaryColor()) {
			graphics.setColor(getPrimaryColor());
		} else {
			graphics.setColor(getSecondaryColor());
		}

		Rectangle r = new Rectangle();
		r = getBounds();
		graphics.drawRect(r.x, r.y, r.width, r.height);
		graphics.setColor(oldColor);
	}

	/**
	 * Restores the previous colour afterward, so callers' colour state is unchanged.
	 */
	public void fillArea(Graphics graphics, Color color, Rectangle rectangle) {
		Color oldColor = graphics.getColor();
		graphics.setColor(color);
		graphics.fillRect(rectangle.x, rectangle.y, rectangle.width,
				rectangle.height);
		graphics.setColor(oldColor);
	}

	public void fillBounds(Graphics graphics, Color color) {
		fillArea(graphics, color, getBounds());
	}

	public void fillUpperBounds(Graphics graphics, Color color) {
		fillArea(graphics, color, getUpperBounds());
	}

	public void fillLowerBounds(Graphics graphics, Color color) {
		fillArea(graphics, color, getLowerBounds());
	}

	/**
	 * Fills the outer, upper and lower rectangles in that order with one colour.
	 */
	public void fillAll(Graphics graphics, Color color) {
		fillBounds(graphics, color);
		fillUpperBounds(graphics, color);
		fillLowerBounds(graphics, color);
	}

	public void paint(Graphics graphics) {
		if (!isVisible())
			return;
		if (graphics == null)
			return;

		ChartRenderer indicator = null;
		Enumeration indicatorEnum = this.indicators.elements();
		while (indicatorEnum.hasMoreElements()) {
			indicator = (ChartRenderer) indicatorEnum.nextElement();
			if (indicator != null) {
				indicator.computeColumns();
			}
		}
		
		// Runs after every computeColumns and before any paintChart, so every fixed-scale
		// indicator paints with the merged range.
		syncIndicatorRanges();
		
		indicatorEnum = this.indicators.elements();
		while (indicatorEnum.hasMoreElements()) {
			indicator = (ChartRenderer) indicatorEnum.nextElement();
			if (indicator == null)
				continue;

			if ((indicator.getValues() != null)
					&& (indicator.getValues().size() > 0)) {
				indicator.paintChart(graphics);
				String numberFormat = indicator.getNumberFormat();
				if ((numberFormat.matches("Bar.*"))
						|| (numberFormat.matches("Line.*"))
						|| (numberFormat.matches("Candle.*"))
						|| (numberFormat.matches("Close.*"))) {
					indicator.drawCurrentValueLabel(graphics);
					if (showOrders) {
						// Orders and alerts are drawn once for each price-style indicator that has
						// values.
						drawOrders(graphics);
					}
					if (showAlerts) {
						drawAlerts(graphics);
					}
				}
			}
		}

		// Drawings are painted only when the pane has at least one indicator. Each one gets its
		// label cleared before painting, and those in state 5 also draw their endpoints.
		if (!this.indicators.isEmpty()) {
			ChartObject drawing = null;
			Enumeration drawingEnum = this.drawings.elements();
			while (drawingEnum.hasMoreElements()) {
				drawing = (ChartObject) drawingEnum.nextElement();
				if (drawing != null) {
					drawing.updateLabel("");
					drawing.paint(graphics);
					if (drawing.getState() == 5) {
						drawing.drawEndpoints();
					}
				}
			}
		}

		// Painted last so the border sits on top of charts and drawings.
		drawBorder(graphics);
	}

  /**
   * Only the orders vector is kept; the vector is stored as given, not copied.
   */
  public void setOrders(Vector orders, Vector tp, int select) {
	  if (this.orders != null) this.orders = null;
	  this.orders = orders;
  }

  public void setAlerts(Vector alerts) {
    if (this.alerts != null) this.alerts = null;
    this.alerts = alerts;
  }

	public void drawOrders(Graphics graphics) {
		long orderPrice = 0;
		int width = 0;
		int x = 0;
		long y = 0;

		// Nothing is drawn without orders, a price indicator with bars, or a positive scale span;
		// the last check also prevents division by zero below.
		if (orders == null || orders.size() <= 0) return;

		ChartRenderer pi = findPriceIndicator();
		if (pi == null) return;
		DataSeries ser = pi.getDataSet();

		if (ser == null || ser.getBars() == null || ser.getBars().size() == 0)
			return;

		long max = pi.getScaleMax();
		long min = pi.getScaleMin();
		if (max - min <= 0) return;

		Rectangle bounds = getInnerBounds();
		String symbol = ser.getSymbol();
		int digits = ser.getDecimals();

		x = 0;

		Graphics2D g2d = (Graphics2D)graphics;
		Color oldColor = graphics.getColor();
		Stroke oldStroke = g2d.getStroke();
		float[] dash;
		dash = new float[]{2.0f, 5.0f};
		BasicStroke strokeB = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, dash, 0.0f);
		BasicStroke strokeS = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, dash, 0.0f);
		Object oldRenderingHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Font oldFont = graphics.getFont();
		Font font = new Font("Arial", Font.BOLD, 12);
		graphics.setFont(font);

		OrderState order = null;
		for (int i = 0; i < orders.size(); i++) {
		  order = (OrderState) orders.elementAt(i);
		  if (order == null) continue;
		  if (order.quoteCurrency.equals(symbol) == false) continue;
		  // The order's volume field is scaled to the integer price units of the scale. With 5
		  // decimals, 1.23456 becomes 123456. With max 124000, min 122000 and inner height 200,
		  // price 123000 maps to y = bounds.y + 1000*200/2000 = bounds.y + 100. Lines that fall
		  // outside the inner area are skipped.
		  orderPrice = Math.round(order.volume * Math.pow(10.0, digits));
		  y = (max - orderPrice) * bounds.height / ((max - min)) + bounds.y;
		  if (y < bounds.y || y > bounds.y + bounds.height) continue;

		  x = 0;
		  // Status B moves the label box 60 pixels right, so buy and other labels at the same
		  // price sit side by side. The box x is absolute, while the text is offset by bounds.x.
		  if (order.status.equals("B")) x = 60;
		  graphics.setColor(Color.lightGray);
		  graphics.fillRoundRect(x , (int)(y - 15), 55, 13, 13, 13);

		  if (order.status.equals("B")) {
		  	graphics.setColor(UiConstants.colorRed2);
		    g2d.setStroke(strokeB);
		  }
		  else {
		    graphics.setColor(UiConstants.colorGreen2);
		    g2d.setStroke(strokeS);
		  }
		  graphics.drawLine(bounds.x, (int)y, bounds.x + bounds.width, (int)y);
		  graphics.drawString(IndicatorMath.formatScaled(orderPrice, digits), 5 + x + bounds.x, (int)y - 4);
		}
		// Restores antialiasing, stroke, colour and font so later painting is unaffected.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldRenderingHint);
		g2d.setStroke(oldStroke);
		graphics.setColor(oldColor);
		graphics.setFont(oldFont);
	}

	public void drawAlerts(Graphics graphics) {
		long alertPrice = 0;
		int width = 0;
		int x = 0;
		long y = 0;

		if (alerts == null || alerts.size() <= 0) return;

		ChartRenderer pi = findPriceIndicator();
		if (pi == null) return;
		DataSeries ser = pi.getDataSet();

		if (ser == null || ser.getBars() == null || ser.getBars().size() == 0)
			return;

		long max = pi.getScaleMax();
		long min = pi.getScaleMin();
		if (max - min <= 0) return;

		Rectangle bounds = getInnerBounds();
		String symbol = ser.getSymbol();
		int digits = ser.getDecimals();

		x = 0;

		Graphics2D g2d = (Graphics2D)graphics;
		Color oldColor = graphics.getColor();

		Stroke oldStroke = g2d.getStroke();
		float[] dash;
		dash = new float[]{2.0f, 5.0f};
		BasicStroke strokeB = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, dash, 0.0f);
		BasicStroke strokeS = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, dash, 0.0f);

		Object oldRenderingHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Font oldFont = graphics.getFont();
		Font font = new Font("Arial", Font.BOLD, 12);
		graphics.setFont(font);

		DataRecord alert = null;
		for (int i = 0; i < alerts.size(); i++) {
		  alert = (DataRecord) alerts.elementAt(i);
		  if (alert == null) continue;
		  if (alert.currency.equals(symbol) == false) continue;
		  // Same price-to-pixel mapping as drawOrders, using the alert's price field and currency.
		  alertPrice = Math.round(alert.price * Math.pow(10.0, digits));
		  y = (max - alertPrice) * bounds.height / ((max - min))  + bounds.y;
		  if (y < bounds.y || y > bounds.y + bounds.height) continue;

		  x = 0;
		  if (alert.side.equals("B")) x = 60;
		  // Type "0" gets a black label box; any other type gets blue (50,50,255). Side B decides
		  // the offset and line colour as status does for orders.
		  if ("0".equals(alert.type)) graphics.setColor(Color.black);
		  else graphics.setColor(new Color(50, 50, 255));
		  graphics.fillRoundRect(x , (int)(y - 15), 55, 13, 13, 13);

		  if (alert.side.equals("B")) {
		  	graphics.setColor(UiConstants.colorRed2);
		    g2d.setStroke(strokeB);
		  }
		  else {
		    graphics.setColor(UiConstants.colorGreen2);
		    g2d.setStroke(strokeS);
		  }
		  graphics.drawLine(bounds.x, (int)y, bounds.x + bounds.width, (int)y);
		  graphics.drawString(IndicatorMath.formatScaled(alertPrice, digits), 5 + bounds.x + x, (int)y - 4);
		}
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldRenderingHint);
		g2d.setStroke(oldStroke);
		graphics.setColor(oldColor);
		graphics.setFont(oldFont);
	}
}
