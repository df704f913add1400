/*
 * Draws a channel: a base trend line kept by the parent class, plus a second line parallel to it
 * held in this class's own start and end points. Mouse presses, releases and drags move an integer
 * state forward. A press in the chart starts the base line (state 1), and the release fixes it
 * (state 2). Dragging then moves the parallel line through the cursor, and the next release or
 * press finishes the drawing (state 6). Both lines are kept as pixels and as index and value
 * pairs, which updateScreenPoints and updateLabel convert between.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

public class ChannelTool extends TrendLine {

	/**
	 * True while the parallel line is being dragged. drawLine and paint then draw in XOR mode, so
	 * drawing the same line twice erases it.
	 */
	protected boolean selected = false;

	/**
	 * Endpoints of the parallel line; the base line's endpoints are read through
	 * super.getStartPoint and super.getEndPoint. The setters copy coordinates into these objects
	 * rather than keeping the caller's Point.
	 */
	protected Point startPoint = new Point();
	protected Point endPoint = new Point();
	/**
	 * Last point the parallel line was placed through; a release outside the chart falls back to
	 * it.
	 */
	protected Point anchorPoint = new Point();

	/**
	 * Chart coordinates of the parallel line. They hide the parent's fields of the same names,
	 * which hold the base line and are reached as super.startIndex and so on.
	 */
	protected int startIndex;
	protected long startValue;
	protected int endIndex;
	protected long endValue;

	public ChannelTool(ChartHost chart) {
		super(chart);
	}

	/**
	 * In state 0 both base endpoints start at the press point, and a press outside the chart is
	 * ignored. A press in state 2 ends placement with the line as last drawn and records its chart
	 * coordinates.
	 */
	@Override
	protected synchronized void onMousePressed(MouseEvent e) {
		Point point = e.getPoint();
		switch (getState()) {

		case 0 : 
			if (!isInChart(point)) {
				return;
			}
			super.setStartPoint(point);
			super.setEndPoint(point);
			setState(1);
			setUpdating(true);
			break;

		case 2:
			setSelected(false);
			removeListeners();
			drawLine();
			setState(6);
			updateScreenPoints();
			break;

		// In state 5 a press on or near the line starts a move (state 3 or 4); anywhere else it
		// drops the listeners and leaves the drawing finished.
		case 5:
			if (contains(point)) {
				setPressPoint(point);
				setDragPoint(point);
				setState(3);
			}
			else if (isNear(point)) {
				setPressPoint(point);
				setDragPoint(point);
				setState(4);
			}
			else { 
				removeListeners();
				repaintBounds();
				drawLine();
				setState(6);
			}
			setUpdating(true);
			break;

		default: 
		}
	}

	/**
	 * A release outside the chart keeps the previous point instead of the cursor position.
	 */
	@Override
	protected synchronized void onMouseReleased(MouseEvent e) {
		Point point = e.getPoint();
		switch (getState()) {

		case 1:
			setUpdating(false);
			if (!isInChart(point)) {
				point = super.getEndPoint();
			}
			super.setEndPoint(point);
			drawLine();
			setState(2);
			break;

		case 2:
			if (!isInChart(point)) {
				point = getAnchorPoint();
			}
			setAnchorPoint(point);
			drawLine();
			setState(6);
			break;

		// Ending a move stores the final drag point and returns to state 5 with the handles shown.
		case 3:
		case 4:
			setUpdating(false);
			setDragPoint(point);
			drawLine();
			drawEndpoints();
			setState(5);
			break;

		default: 
		}
	}

	/**
	 * selected is set first so that drawLine uses XOR. The first call erases the line at its old
	 * position and the second draws it at the new anchor.
	 */
	@Override
	public void onMouseDragged(MouseEvent e) {
		Point point = e.getPoint();
		switch (getState()) {

		case 2:
			setSelected(true);
			drawLine();
			setAnchorPoint(point);
			drawLine();
			break;

		default: 
		}
	}

	/**
	 * Converts both lines from pixels into index and value pairs with the same bounds and range,
	 * so they can be rebuilt after the view changes.
	 */
	@Override
	protected void updateScreenPoints() {
		ChartHost chart = getChart();
		Rectangle bounds = chart.getLabelBounds(this);
		int size = chart.getFirstVisibleIndex();
		int width = chart.getHeight2();
		long begin = chart.getStartIndex(this);
		long end = chart.getEndIndex(this);
		Point point1 = super.getStartPoint();
		Point point2 = super.getEndPoint();
		super.startIndex = pixelToIndex(point1.x, bounds, size, width);
		super.startValue = pixelToValue(point1.y, bounds, begin, end);
		super.endIndex = pixelToIndex(point2.x, bounds, size, width);
		super.endValue = pixelToValue(point2.y, bounds, begin, end);
                
		point1 = getStartPoint();
		point2 = getEndPoint();
		startIndex = pixelToIndex(point1.x, bounds, size, width);
		startValue = pixelToValue(point1.y, bounds, begin, end);
		endIndex = pixelToIndex(point2.x, bounds, size, width);
		endValue = pixelToValue(point2.y, bounds, begin, end);
	}

	/**
	 * Reverse of updateScreenPoints: rebuilds the pixel points of both lines from the stored
	 * pairs. With an empty label, nothing changes when the base start falls outside the chart.
	 */
	@Override
	protected void updateLabel(String label) {
		ChartHost chart = getChart();
		Rectangle bounds = chart.getLabelBounds(this);
		int size = chart.getFirstVisibleIndex();
		int width = chart.getHeight2();
		long begin = chart.getStartIndex(this);
		long end = chart.getEndIndex(this);
		Point a = new Point();
		Point b = new Point();
		a.x = indexToPixel(super.startIndex, bounds, size, width);
		a.y = valueToPixel(super.startValue, bounds, begin, end);
		b.x = indexToPixel(super.endIndex, bounds, size, width);
		b.y = valueToPixel(super.endValue, bounds, begin, end);

		if (label.length() == 0) {
			if (!isInChart(a)) {
				return;
			}
		}
		super.setStartPoint(a);
		super.setEndPoint(b);

		Point point1 = new Point();
		Point point2 = new Point();
		point1.x = indexToPixel(startIndex, bounds, size, width);
		point1.y = valueToPixel(startValue, bounds, begin, end);
		point2.x = indexToPixel(endIndex, bounds, size, width);
		point2.y = valueToPixel(endValue, bounds, begin, end);
		setStartPoint(point1);
		setEndPoint(point2);
	}

	/**
	 * An endpoint of either line inside the rectangle selects the drawing: handles are drawn, the
	 * state becomes 5 and listeners are added again. Otherwise a drawing in state 5 loses its
	 * handles and goes to state 6.
	 */
	@Override
	protected boolean intersectsRect(Rectangle bounds) {
		boolean intersects = false;
		Point a = super.getStartPoint();
		Point b = super.getEndPoint();
		Point c = getStartPoint();
		Point d = getEndPoint();
		if (bounds.contains(a) | bounds.contains(b) 
            | bounds.contains(c) | bounds.contains(d)) {
			intersects = true;
			drawEndpoints();
			setState(5);
			// a selected drawing listens again, so that its handles can be dragged
			removeListeners();
			addListeners();
		}
		else if (getState() == 5) {
			intersects = false;
			repaintEndpoints();
			setState(6);
		}
		return intersects;
	}

	@Override
	public boolean contains(Point point) {
		return false;
	}

	@Override
	public boolean isNear(Point point) {
		return false;
	}

	/**
	 * Adds the parallel line's box, padded by half a handle plus one pixel, to the parent's
	 * bounds. With a handle width of 6 and x values 10 and 40, the box spans x 6 to 44.
	 */
	@Override
	public Rectangle computeBounds() {
		Rectangle itemBounds = super.computeBounds();

		Point a = new Point(getStartPoint());
		Point b = new Point(getEndPoint());
		Rectangle bounds = new Rectangle();
		bounds.x = (a.x < b.x ? a.x : b.x) - HANDLE_SIZE.width / 2 - 1;
		bounds.y = (a.y < b.y ? a.y : b.y) - HANDLE_SIZE.height / 2 - 1;
		bounds.width = Math.abs(a.x - b.x) + HANDLE_SIZE.width + 2;
		bounds.height = Math.abs(a.y - b.y) + HANDLE_SIZE.height + 2;
		return itemBounds.union(bounds);
	}

	@Override
	public void repaintBounds() {
		super.repaintBounds();
		ChartHost chart = getChart();
		Graphics g = chart.getGraphics();
		
		g.setClip(computeBounds());
		chart.paint(g);
	}

	/**
	 * Repaints the chart under each handle of the parallel line. Each rectangle is one pixel
	 * larger on every side than the square drawEndpoints draws, so no trace of the outline is
	 * left.
	 */
	@Override
	public void repaintEndpoints() {
		super.repaintEndpoints();
		ChartHost chart = getChart();
		Graphics g = chart.getGraphics();
		
		Point p1 = new Point(getStartPoint().x - HANDLE_SIZE.width / 2 - 1, 
							getStartPoint().y - HANDLE_SIZE.height / 2 - 1);
		Point p2 = new Point(getEndPoint().x - HANDLE_SIZE.width / 2 - 1, 
							getEndPoint().y - HANDLE_SIZE.height / 2 - 1);
		Rectangle r1 = new Rectangle(p1.x, p1.y, 
							HANDLE_SIZE.width + 2, HANDLE_SIZE.height + 2);
		Rectangle r2 = new Rectangle(p2.x, p2.y, 
							HANDLE_SIZE.width + 2, HANDLE_SIZE.height + 2);
		g.setClip(r1);
		chart.paint(g);
		g.setClip(r2);
		chart.paint(g);
	}

	/**
	 * Works on a fresh Graphics from the chart, clipped to this item's area, and disposes of it
	 * afterwards.
	 */
	@Override
	public void drawLine() {
		super.drawLine();
		ChartHost chart = getChart();
		Graphics g = chart.getGraphics();
        
		g.setClip(chart.getItemBounds(this));
		Point point1 = getStartPoint();
		Point point2 = getEndPoint();
		Color old = g.getColor();
		if (isSelected()) {
			g.setXORMode(getFillColor());
		}
		else {
			g.setColor(getLineColor());
		}
		g.drawLine(point1.x, point1.y, point2.x, point2.y);
		g.setColor(old);
		g.setPaintMode();
		g.dispose();
	}

	/**
	 * Unlike drawLine, this paints onto the caller's Graphics and restores its clip, colour and
	 * paint mode.
	 */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
        
		Rectangle bounds = getChart().getItemBounds(this);
		Shape old = g.getClip();
		g.setClip(bounds);
		Point point1 = getStartPoint();
		Point point2 = getEndPoint();
		Color color = g.getColor();
		if (isSelected()) {
			g.setXORMode(getFillColor());
		}
		else {
			g.setColor(getLineColor());
		}
		g.drawLine(point1.x, point1.y, point2.x, point2.y);
		g.setColor(color);
		g.setClip(old);
		g.setPaintMode();
	}

	/**
	 * Each handle is a square centred on an endpoint; while updating, it is drawn in XOR mode.
	 */
	@Override
	public void drawEndpoints() {
		super.drawEndpoints();
		ChartHost chart = getChart();
		Graphics g = chart.getGraphics();
        
		Point p1 = new Point(getStartPoint().x - HANDLE_SIZE.width / 2, 
									getStartPoint().y - HANDLE_SIZE.height / 2);
		Point p2 = new Point(getEndPoint().x - HANDLE_SIZE.width / 2, 
									getEndPoint().y - HANDLE_SIZE.height / 2);
		Color color = g.getColor();
		if (isUpdating()) {
			g.setXORMode(getFillColor());
		}
		else {
			g.setColor(getLineColor());
		}
		g.setClip(chart.getItemBounds(this));
		g.drawRect(p1.x, p1.y, HANDLE_SIZE.width, HANDLE_SIZE.height);
		g.drawRect(p2.x, p2.y, HANDLE_SIZE.width, HANDLE_SIZE.height);
		g.setColor(color);
		g.setPaintMode();
	}

	protected boolean isSelected() {
		return selected;
	}

	protected void setSelected(boolean choice) {
		selected = choice;
	}

	protected Point getStartPoint() {
		return startPoint;
	}

	protected void setStartPoint(Point point) {
		startPoint.x = point.x;
		startPoint.y = point.y;
	}

	protected Point getEndPoint() {
		return endPoint;
	}

	protected void setEndPoint(Point point) {
		endPoint.x = point.x;
		endPoint.y = point.y;
	}

	protected Point getAnchorPoint() {
		return anchorPoint;
	}

	// Places the parallel line through the anchor point, using the slope of the base line.
	protected void setAnchorPoint(Point point) {
		anchorPoint.x = point.x;
		anchorPoint.y = point.y;
		Point a = super.getStartPoint();
		Point b = super.getEndPoint();
		// Slope of the base line. With a=(0,100) and b=(10,80), m is -2; an anchor at (5,50) then
		// gives endpoints (0,60) and (10,40).
		double m = (double) (b.y - a.y) / (b.x - a.x);
		Point point1 = new Point();
		point1.x = a.x;
		point1.y = (int) (point.y - (point.x - point1.x) * m);
		Point point2 = new Point();
		point2.x = b.x;
		point2.y = (int) (point.y - (point.x - point2.x) * m);
		// When the base line is vertical, the double division gives an infinite or undefined slope
		// instead of throwing. Both points are then replaced by a vertical line at the anchor's x
		// that keeps the base line's y values.
		if (b.x == a.x) {
			point1.setLocation(point.x, a.y);
			point2.setLocation(point.x, b.y);
		}

		setStartPoint(point1);
		setEndPoint(point2);
	}
}
