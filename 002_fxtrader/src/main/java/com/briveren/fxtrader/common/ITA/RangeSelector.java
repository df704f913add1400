/*
 * Lets the user drag out a horizontal range on a chart and turns it into a zoom selection. The
 * constructor registers listeners that forward to the onMouse methods. A press inside the content
 * bounds anchors the start point, and drags redraw an XOR band as tall as the panel. The release
 * removes the listeners, so an instance handles one gesture. A release away from the start maps
 * the pixel span to chart indices and pushes this selector to the chart. A release at the start
 * point resets the anchor instead.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

public class RangeSelector {

	/**
	 * Set to this in the constructor before the listeners are added; the anonymous listeners
	 * dispatch every event through it.
	 */
	protected RangeSelector parentSelector;
	protected ChartPanel3 chart;
	protected Color selectionColor = Color.white;
	protected boolean xorMode = false;

	protected Point startPoint = new Point();
	protected Point endPoint = new Point();

	protected MouseAdapter pressListener = new MouseAdapter() { 

		@Override
		public void mousePressed(MouseEvent e) { 
			parentSelector.onMousePressed(e); 
		} 
		@Override
		public void mouseReleased(MouseEvent e) { 
			parentSelector.onMouseReleased(e); 
		} 
	};

	protected MouseMotionAdapter dragListener = new MouseMotionAdapter() { 

		@Override
		public void mouseDragged(MouseEvent e) { 
			parentSelector.onMouseDragged(e); 
		} 
	};


	public RangeSelector(ChartPanel3 chart) {
		parentSelector = this;
		setChart(chart);
		addListeners();
	}


	protected boolean isInside(Point p) { 


		boolean b = false;
		Rectangle r = getChart().getContentBounds();

		if (r.contains(p))
			b = true;

		return b;
	}

	protected synchronized void onMousePressed(MouseEvent e) {

		Point p = e.getPoint();
		if (!isInside(p))
			return;

		setStartPoint(p);
		setEndPoint(p);
		setXorMode(true);

	}
	protected synchronized void onMouseReleased(MouseEvent e) {

		Point p = e.getPoint();
		if (!isInside(p))
			p = getEndPoint();

		setXorMode(false);
		// Listeners are removed on every release, so after one gesture this selector reacts to no
		// further mouse events.
		removeListeners();

		setEndPoint(p);
		Point start = getStartPoint();
		if (p.x == start.x && p.y == start.y) {
			resetAnchor();
		} else {
			// XOR mode is already off here, so this last call paints the band in the plain
			// selection color.
			eraseRectangle();
			updateSelection(e);
			getChart().pushZoomSelection(parentSelector);
		}
	} 

	protected synchronized void onMouseDragged(MouseEvent e) {

		Point p = e.getPoint();
		if (!isInside(p))
			return;

		Point currentStart = getStartPoint();
		Point currentEnd = getEndPoint();

		// Before the first drag, start equals end and no band is on screen, so the erase is
		// skipped. Otherwise, drawing the old band again in XOR mode removes it, and the second
		// call then draws the new band.
		boolean eraseNeeded = true;

		eraseNeeded &= (currentStart.x == currentEnd.x);
		eraseNeeded &= (currentStart.y == currentEnd.y);

		if (!eraseNeeded) 
			eraseRectangle();

		setEndPoint(p);
		eraseRectangle();

	}

	protected void resetAnchor() {
		int x = getChart().getFirstVisibleIndex();
		int y = getChart().getHeight2();
		setAnchorX(x);
		setAnchorY(y);
		setSelectionStartX(x);
		setSelectionEndX(y);
	}

	protected void updateSelection(MouseEvent e) {

		Point p = e.getPoint();
		Insets insets = chart.getActivePanel().getMargin(); 
		Rectangle bounds = getChart().getContentBounds();

		// The content bounds shrink by the active panel's margin plus one pixel on each side
		// before the index mapping.
		bounds.x = bounds.x + insets.left + 1; 
		bounds.y = bounds.y + insets.top + 1; 
		bounds.width = bounds.width - (insets.left + insets.right + 2); 
		bounds.height = bounds.height - (insets.top + insets.bottom + 2); 

		int x = getChart().getFirstVisibleIndex();
		setAnchorX(x);

		int y = getChart().getHeight2();
		setAnchorY(y);

		int rpad = 0;
		int lpad = 0;
		int pad = 0;
		// Both drag x positions go through IndicatorMath.indexToPixel with the first visible index
		// and getHeight2, then get ordered so that i is the smaller.
		int i = IndicatorMath.indexToPixel(endPoint.x, bounds, x, y);
		int j = IndicatorMath.indexToPixel(startPoint.x, bounds, x, y);

		if (i > j) {
			int t = i;
			i = j;
			j = t;
		}

		// Index pairs that differ by 1 or less leave the chart range unchanged: 10 and 11 are
		// dropped, while 10 and 12 are applied. The panels are refreshed either way.
		if (j - i > 1) {
			selectionStartX = i;
			selectionEndX = j;
			getChart().setStartIndex(i);
			getChart().setEndIndex(j);
		}

		getChart().refreshPanels();

	}

	public void setSelection(int anchorx, int anchory, int startx, int endx) {
		setAnchorX(anchorx);
		setAnchorY(anchory);
		selectionStartX = startx;
		selectionEndX = endx;
		getChart().setStartIndex(selectionStartX);
		getChart().setEndIndex(selectionEndX);
		getChart().refreshPanels();
	}

	public Rectangle getRectangle() {

		Rectangle r = new Rectangle();
		Point p1 = new Point(getStartPoint());
		Point p2 = new Point(getEndPoint());

		// Normalizes the corners so width and height are never negative: start (50,80) and end
		// (20,30) give x 20, y 30, width 30, height 50.
		r.x = ((p1.x < p2.x) ? p1.x : p2.x);
		r.y = ((p1.y < p2.y) ? p1.y : p2.y);
		r.width = Math.abs(p1.x - p2.x);
		r.height = Math.abs(p1.y - p2.y);

		return r;

	} 

	public void drawRectangle() {

		Graphics g = getChart().getGraphics();

		try {

			Color prev = g.getColor();

			if (isXorMode())
				g.setXORMode(getSelectionColor()); 
			else
				g.setColor(getSelectionColor());

			Rectangle r = getRectangle();
			g.drawRect(r.x, r.y, r.width, r.height);

			g.setColor(prev);

		} finally {
			// The context from getGraphics is disposed in finally even when drawing throws.
			g.dispose();
		}
	}
	public void eraseRectangle() {

		Graphics g = getChart().getGraphics();

		try {

			Color prev = g.getColor();

			if (isXorMode())
				g.setXORMode(getSelectionColor()); 
			else
				g.setColor(getSelectionColor());

			Rectangle r = getRectangle();
			Rectangle bounds = getChart().getContentBounds();

			// The vertical extent comes from panel 1's bounds rather than the drag y values, so
			// the band covers the full panel height between the two x positions.
			ChartPanel p = chart.getPanel(1);
			bounds = p.getBounds();

			// highlight the full height of the panel over the selected range
			if (r.width > 0) { 
				g.drawRect(r.x, bounds.y, r.width, bounds.height);   
			}

			g.setColor(prev);
			g.setPaintMode();

		} finally {
			g.dispose();
		}
	}

	protected void setChart(ChartPanel3 chart) { 
		this.chart = chart;
	}

	protected ChartPanel3 getChart() { 
		return chart;
	}

	protected boolean isXorMode() { 
		return xorMode;
	}

	protected void setXorMode(boolean xorMode) { 
		this.xorMode = xorMode;
	}

	protected Color getSelectionColor() { 
		return selectionColor;
	}

	protected Point getStartPoint() { 
		return startPoint;
	}

	protected void setStartPoint(Point p) { 
		// Coordinates are copied into the existing Point, so the field object stays the same, and
		// getStartPoint returns a live reference that later presses overwrite.
		startPoint.x = p.x;
		startPoint.y = p.y;
		int x = getChart().getFirstVisibleIndex();
		int y = getChart().getHeight2();
	}

	protected Point getEndPoint() { 
		return endPoint;
	}

	protected void setEndPoint(Point p) { 
		endPoint.x = p.x;
		endPoint.y = p.y;
	}

	protected int anchorX;

	protected int getAnchorX() { 
		return anchorX;
	}

	protected void setAnchorX(int anchorX) { 
		this.anchorX = anchorX;
	}

	protected int anchorY;

	protected int getAnchorY() { 
		return anchorY;
	}

	protected void setAnchorY(int anchorY) { 
		this.anchorY = anchorY;
	}

	protected int selectionStartX;

	protected int getSelectionStartX() { 
		return selectionStartX;
	}

	protected void setSelectionStartX(int selectionStartX) { 
		this.selectionStartX = selectionStartX;
	}

	protected int selectionEndX;

	protected int getSelectionEndX() { 
		return selectionEndX;
	}

	protected void setSelectionEndX(int selectionEndX) { 
		this.selectionEndX = selectionEndX;
	}

	protected void addListeners() {
		getChart().addMouseListener(pressListener);
		getChart().addMouseMotionListener(dragListener);
	}

	protected void removeListeners() {
		getChart().removeMouseListener(pressListener);
		getChart().removeMouseMotionListener(dragListener);
	}


};
