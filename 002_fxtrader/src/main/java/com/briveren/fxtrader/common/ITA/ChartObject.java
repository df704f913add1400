package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Drawing tools base class.
 *
 */
public abstract class ChartObject {
    protected static final Dimension HANDLE_SIZE = new Dimension(4, 4);
    protected Color lineColor = Color.black;
    protected Color fillColor = Color.white;
    protected ChartHost chart;
    protected ChartObject self;
    protected int state = 0;

// 0 - idle
// 1 - dragging
// 3 - in handle 1
// 4 - in handle 2
// 5 - selected
// 6 - deselected

	protected boolean updating = false;
	protected Point startPoint = new Point(-1, -1);
	protected Point endPoint = new Point(-1, -1);
	protected Point pressPoint = new Point();
	protected Point dragPoint = new Point();
	protected Vector anchors = new Vector();
	protected Vector guides = new Vector();
	protected DrawingMouseListener mouseListener = new DrawingMouseListener(this);
	protected DrawingMotionListener mouseMotionListener = new DrawingMotionListener(this);

	protected int startIndex;
	protected long startValue;
	protected int endIndex;
	protected long endValue;
	protected byte [] scratchBytes = new byte[4];

	/**
	 * Constructor.
	 *
	 * @param chart Chart for drawings.
	 */
	public ChartObject(ChartHost chart) {
		self = this;
		setChart(chart);
		init();
	}

	/**
	 * Redraws the drawing.
	 */
	protected abstract void drawLine();

	/**
	 * Paints the drawing.
	 *
	 * @param g Graphics.
	 */
	protected abstract void paint(Graphics g);

	/**
	 * Resets the drawing.
	 */
	protected abstract void repaintBounds();

	/**
	 * Commits the drawing.
	 */
	protected abstract void drawEndpoints();

	/**
	 * Aborts the drawing.
	 */
	protected abstract void repaintEndpoints();

	/**
	 * Checks if the point hits the start handle.
	 *
	 * @param pt Mouse cursor position.
	 */
	protected abstract boolean contains(Point pt);

	/**
	 * Checks if the point hits the end handle.
	 *
	 * @param pt Mouse cursor position.
	 */
	protected abstract boolean isNear(Point pt);

	/**
	 * Checks if the area contains either the start or the end point.
	 */
	protected boolean intersectsRect(Rectangle hitArea) {
		boolean result = false;
		Point p1 = getStartPoint();
		Point p2 = getEndPoint();

		if (hitArea.contains(p1) | hitArea.contains(p2)) {
			result = true;
			drawEndpoints();
			setState(5);
			// a selected drawing listens again, so that its handles can be dragged
			removeListeners();
			addListeners();
		} else {
			if (getState() == 5) {
				result = false;
				repaintEndpoints();
				setState(6);
			}
		}

		return result;
	}

	/**
	 * Checks if point is in chart.
	 */
	protected boolean isInChart(Point p) {
		boolean result = false;

		if (getChart().getItemBounds(this).contains(p)) {
			result = true;
		}

		return result;
	}

	/**
	 * Handles mouse press. If not inside perimeter, no-op.
	 */
	protected synchronized void onMousePressed(MouseEvent e) {
		Point p = e.getPoint();

		if (!isInChart(p)) {
			return;
		}

		switch (getState()) {
		case 0: // idle
			setStartPoint(p);
			setEndPoint(p);
			setState(1); // dragging

			break;

		case 5: // selected

			if (contains(p)) {
				setPressPoint(p);
				setDragPoint(p);
				setState(3); // in handle1
			} else if (isNear(p)) {
				setPressPoint(p);
				setDragPoint(p);
				setState(4); // in handle2
			} else {
				removeListeners();
				repaintBounds();
				drawLine();
				setState(6); // deselected
			}

			break;
		}

		setUpdating(true);
	}

	/**
	 * Handles mouse release. If not inside perimeter, use end point.
	 */
	protected synchronized void onMouseReleased(MouseEvent e) {
		e.getPoint();

		Point p = e.getPoint();

		if (!isInChart(p)) {
			p = getEndPoint();
		}

		setUpdating(false);

		switch (getState()) {
		case 1: // dragging
			removeListeners();
			setEndPoint(p);
			drawLine();
			drawEndpoints();
			setState(6); // deselected

			break;

		case 3: // in handle1
		case 4: // in handle2
			setDragPoint(p);
			drawLine();
			drawEndpoints();
			setState(5); // selected

			break;
		}

		updateScreenPoints();
	}

	/**
	 * Handles mouse drag.
	 */
	protected synchronized void onMouseDragged(MouseEvent e) {
		Point p = e.getPoint();

		switch (getState()) {
		case 1: // dragging

			if ((getStartPoint().x != getEndPoint().x) ||
				(getStartPoint().y != getEndPoint().y)) {
				drawLine();
			}

			setEndPoint(p);
			drawLine();

			break;

		case 3: // in handle1
		case 4: // in handle2

			if ((getStartPoint().x != getEndPoint().x) ||
				(getStartPoint().y != getEndPoint().y)) {
				drawLine();
				drawEndpoints();
			}

			setDragPoint(p);
			drawLine();
			drawEndpoints();

			break;
		}
	}

	/**
	 * Handles mouse click. Null override.
	 *
	 * @param e Mouse event.
	 */
	protected synchronized void mouseClicked(MouseEvent e) {
	}

	/**
	 * Handles mouse entered. Null override.
	 *
	 * @param e Mouse event.
	 */
	protected synchronized void mouseEntered(MouseEvent e) {
	}

	/**
	 * Handles mouse exit. Null override.
	 *
	 * @param e Mouse event.
	 */
	protected synchronized void mouseExited(MouseEvent e) {
	}

	/**
     * Converts drawings from pixel space to data space.
	 */
	protected void updateScreenPoints() {
		ChartHost c = getChart();
		Rectangle r = c.getLabelBounds(this);
		int first = c.getFirstVisibleIndex();
		int last = c.getHeight2();
		long hi = c.getStartIndex(this);
		long lo = c.getEndIndex(this);

		if (hi == Long.MIN_VALUE) {
			 hi = (long) r.height;
		}

		if (lo == Long.MAX_VALUE) {
			 lo = 0L;
		}

		Point p1 = getStartPoint();
		Point p2 = getEndPoint();

        startIndex = pixelToIndex(p1.x, r, first, last);
        startValue = pixelToValue(p1.y, r, hi, lo);
        endIndex = pixelToIndex(p2.x, r, first, last);
        endValue = pixelToValue(p2.y, r, hi, lo);
	}

	/**
	 * Converts pixels to index.
	 *
	 * @param x X-coordinate in pixel space.
	 * @param r Rectangle bounds of chart.
	 * @param first first index.
	 * @param last last index.
	 */
	protected int pixelToIndex(int x, Rectangle r, int first, int last) {
		double step = (double) r.width / (double) (last - first + 1);

		return (int) ((r.x + r.width - (double) x) / step) + first;
	}

	/**
	 * Converts pixels to value.
	 *
	 * @param y Y-coordinate in pixel space.
	 * @param r Rectangle bounds of chart.
	 * @param hi High value.
	 * @param lo Low value.
	 */
	protected long pixelToValue(int y, Rectangle r, long hi, long lo) {
		return (long) ((double) hi -
				((double) (hi - lo) / (double) r.height *
					((double) y - r.y)));
	}

	/**
	 * Converts index to pixels.
	 *
	 * @param i Time index.
	 * @param r Rectangle bounds of chart.
	 * @param first first index.
	 * @param last last index.
	 */
	protected int indexToPixel(int i, Rectangle r, int first, int last) {
		int        x = 0;
		double     step = (double) r.width / (double) (last - first + 1);

		return r.x + (r.width - (int) (step * (i - first + 1)));
	}

	/**
	 * Converts value to pixels.
	 *
	 * @param v Value in data space.
	 * @param r Rectangle bounds of chart.
	 * @param hi High value.
	 * @param lo Low value.
	 */
	protected int valueToPixel(long v, Rectangle r, long hi, long lo) {
		int        y = 0;
		double     delta = hi - lo;

		if (delta != 0.0) {
			y = r.y +
				(int) ((double) (hi - v) / delta * r.height);
		}

		return y;
	}

	/**
	 * Sets the chart context that the drawing tool is associated with.
	 *
	 * @param c {@link ChartHost} instance that represents the chart context
	 *	for this drawing tool.
	 */
	protected void setChart(ChartHost c) {
		chart = c;
	}

	/**
	 * Returns the chart context that the drawing tool is associated with.
	 *
	 * @return A {@link ChartHost} instance that represents the chart
	 *	context that the drawing tool is associated with.
	 */
	protected ChartHost getChart() {
		return chart;
	}

	/**
	 * Set state.
	 */
	protected void setState(int n) {
		state = n;
	}

	/**
	 * Get state.
	 */
	protected int getState() {
		return state;
	}

	/**
	 * Is drawing tool updating or not.
	 */
	protected boolean isUpdating() {
		return updating;
	}

	/**
	 * Set updating state.
	 *
	 * @param b true or false.
	 */
	protected void setUpdating(boolean b) {
		updating = b;
	}

	/**
	 * Sets the color that should be used by the drawing tool.
	 *
	 * @param c {@link Color} instance that represents the line color.
	 */
	public void setLineColor(Color c) {
		lineColor = c;
	}

	/**
	 * Returns the color for the drawing tool.
	 *
	 * @return A {@link Color} instance representing the color for the drawing
	 *  tool.
	 */
	protected Color getLineColor() {
		return lineColor;
	}

	/**
	 * Returns the fill color for the drawing tool.
	 *
	 * @return A {@link Color} instance representing the fill color for the
	 *  drawing tool.
	 */
	protected Color getFillColor() {
		return fillColor;
	}

	/**
	 * Sets the fill color for the drawing tool.
	 *
	 * @param c {@link Color} instance that represents the fill color for the
	 *  tool.
	 */
	public void setFillColor(Color c) {
		fillColor = c;
	}

	/**
	 * Gets start point in user space.
	 */
	protected Point getStartPoint() {
		return startPoint;
	}

	/**
	 * Set drawing start point.
	 */
	protected void setStartPoint(Point p) {
		startPoint.x = p.x;
		startPoint.y = p.y;
	}

	/**
	 * Get drawing end point.
	 */
	protected Point getEndPoint() {
		return endPoint;
	}

	/**
	 * Set drawing end point.
	 */
	protected void setEndPoint(Point p) {
		endPoint.x = p.x;
		endPoint.y = p.y;
	}

	/**
	 * Set press point.
	 */
	protected void setPressPoint(Point p) {
		pressPoint.x = p.x;
		pressPoint.y = p.y;
	}

	/**
	 * Set drag point.
	 */
	protected void setDragPoint(Point p) {
		dragPoint.x = p.x;
		dragPoint.y = p.y;
		// the handle being dragged follows the mouse
		if (state == 3) {
			setStartPoint(p);
		} else if (state == 4) {
			setEndPoint(p);
		}
	}

	/**
	 * Converts the stored data coordinates back to pixel space. If str is
	 * empty and a point falls outside the plot area, the points are kept.
	 *
	 * @param str String data.
	 */
	protected void updateLabel(String str) {
		ChartHost c = getChart();
		Rectangle r = c.getLabelBounds(this);
		int first = c.getFirstVisibleIndex();
		int last = c.getHeight2();
		long hi = c.getStartIndex(this);
		long lo = c.getEndIndex(this);
		Point p1 = new Point();
		Point p2 = new Point();

		p1.x = indexToPixel(startIndex, r, first, last);
		p1.y = valueToPixel(startValue, r, hi, lo);
		p2.x = indexToPixel(endIndex, r, first, last);
		p2.y = valueToPixel(endValue, r, hi, lo);
		if (str.length() == 0) {
			if (!r.contains(p1) || !r.contains(p2)) {
				return;
			}
		}
		setStartPoint(p1);
		setEndPoint(p2);
	}

	/**
	 * Initialize drawing.
	 */
	protected void init() {
		addListeners();
	}

	/**
	 * Add mouse and motion listeners.
	 */
	protected void addListeners() {
		getChart().addMouseListener(mouseListener);
		getChart().addMouseMotionListener(mouseMotionListener);
	}

	/**
	 * Remove mouse and motion listeners.
	 */
	protected void removeListeners() {
		getChart().removeMouseListener(mouseListener);
		getChart().removeMouseMotionListener(mouseMotionListener);
	}
}
