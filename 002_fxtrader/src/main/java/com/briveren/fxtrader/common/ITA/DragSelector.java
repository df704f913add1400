/*
 * Turns mouse drags on a ChartPanel3 into horizontal scrolling of its visible index window. The
 * constructor registers two anonymous listeners on the chart that forward press, release and drag
 * events through owner to onPress, onRelease and onDrag, so a subclass that overrides those
 * methods still receives them. Nothing happens until setEnabled(true) is called, since the
 * constructor leaves enabled false. startPoint and endPoint are shared points updated in place;
 * onDrag turns their horizontal distance into a bar displacement, shifts the chart's start and end
 * indexes, and re-anchors once the shift is at least one bar.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

//drag on a chart to scroll its visible index range
public class DragSelector {

	//self reference to help derived class
	protected DragSelector owner = this;

	/**
	 * Chart whose content bounds, cursor and index range the drag reads and changes; listeners are
	 * attached to it once, from the constructor.
	 */
	protected ChartPanel3 chart;

	//setting
	protected Color selectionColor = Color.white;

	protected boolean dragging = false;
	/**
	 * Anchor of the current drag; onDrag moves it to the cursor after each whole-bar shift, so
	 * every displacement is measured from the last applied shift.
	 */
	protected Point startPoint = new Point();
	protected Point endPoint = new Point();
	
	//listeners
	protected MouseAdapter pressListener = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent me) {
			// Goes through owner, so the call reaches whichever DragSelector owner refers to.
			owner.onPress(me);
		}
		@Override
		public void mouseReleased(MouseEvent me) {
			owner.onRelease(me);
		}
	};
	
	protected MouseMotionAdapter dragListener = new MouseMotionAdapter() {
		@Override
		public void mouseDragged(MouseEvent me) {
			owner.onDrag(me);
		}
	};
	
	//indexes of the scrolled range
	protected int selectStart;
	/**
	 * Recomputed on every drag step, and passed to the chart unchanged only when both selectStart
	 * and selectEnd lie within 0..total.
	 */
	protected int selectEnd;
	
	//constructor
	public DragSelector(ChartPanel3 cp) {
		// The chart must be set before registerListeners runs, because that method adds the
		// listeners to getChart().
		setChart(cp);
		registerListeners();
		// Presses and drags are ignored until setEnabled(true) is called.
		enabled = false;
	}
	
	protected boolean enabled;
	
	public void setEnabled(boolean e) {
		enabled = e;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	//test for cursor over panel	
	protected boolean isInside(Point p) {
		boolean b = false;
		if (getChart().getContentBounds().contains(p)) b = true;
		return b;
	}
	
	//mouse events
	protected synchronized void onPress(MouseEvent me) {
		if (isEnabled()) {
			getChart().useMoveCursor();
			Point p = me.getPoint();

			// A press outside the content bounds still switches to the move cursor but starts no
			// drag.
			if (!isInside(p)) return;

			setStartPoint(p);
			setEndPoint(p);
			setDragging(true);
		}
	}
	
	protected synchronized void onRelease(MouseEvent me) {
		if (isEnabled()) {
			getChart().useNormalCursor();
			Point p = me.getPoint();
			// A release outside the content falls back to the last in-bounds drag point.
			if (!isInside(p)) p = getEndPoint();
			
			setDragging(false);
			setEndPoint(p);

			Point s = getStartPoint();
		}
	}
	
	protected synchronized void onDrag(MouseEvent me) {
		if (isEnabled()) {
			Point p = me.getPoint();

			if (!isInside(p)) return;

			boolean b1 = getStartPoint().x == getEndPoint().x;
			boolean b2 = getStartPoint().y == getEndPoint().y;

			// notifyChange fires once for the old selection when the points differ, and again
			// after endPoint moves.
			if (!(b1 & b2)) notifyChange();

			setEndPoint(p);
			notifyChange();
			int startIndex = getChart().getFirstVisibleIndex();
			int endIndex = getChart().getHeight2();
			Rectangle gp = getChart().getContentBounds();
			Insets in = getChart().getPanel(1).getMargin();

			Rectangle gr = new Rectangle();
			gr.x = gp.x + in.left + 1;
			gr.y = gp.y + in.top + 1;
			gr.width = gp.width - in.left - in.right - 2;
			gr.height = gp.height - in.top - in.bottom - 2;

			// r is the count of visible bars, e.g. indexes 100 to 149 give r = 50; getHeight2()
			// supplies the end index.
			double r = endIndex - startIndex + 1;

			double d = gr.width / r;

			Point pStart = new Point(getStartPoint());
			Point pEnd = me.getPoint();

			Rectangle selected = getSelectionRect();

			int direction = pStart.x < pEnd.x ? 1 : -1;

			double pt = (double)(pEnd.x - pStart.x);
			// Bars moved = visible bars × drag pixels / inner width; e.g. r = 50, gr.width = 500
			// and a 30 px drag right give round(50*30/500) = 3, shifting both indexes by 3.
			int displace = (int)Math.round(r * pt / (double)gr.width);

			// Last valid bar index, the upper bound for selectEnd.
			int total = getChart().getDataSeries().getBars().size() - 1;

			selectStart = startIndex + displace;
			selectEnd = endIndex + displace;

			// The whole shifted window fits inside the data, so it is applied as is.
			if (selectStart >= 0 && selectEnd <= total) {

				getChart().setStartIndex(selectStart);
				getChart().setEndIndex(selectEnd);

				//repaint window
				getChart().repaint();
			} else {
				// Past the left edge: pins the start at 0, unless the window already starts at 0.
				if (startIndex != 0 && selectStart < 0) {

					getChart().setStartIndex(0);
					getChart().setEndIndex((int)r);

					//repaint window
					getChart().repaint();
				} else 	if (endIndex != total && selectEnd > total) {

						// Past the right edge: pins the end at total and sets the start r bars
						// before it, unless the window already ends at total.
						getChart().setStartIndex(total - (int)(r));
						getChart().setEndIndex(total);

						//repaint window
						getChart().repaint();
				}
			}

			// Re-anchors only after a whole-bar shift, so small moves add up until they round to
			// at least one bar.
			if (displace != 0) setStartPoint(p);
		}
	}
	
	//rectangle that describes the selection areas
	public Rectangle getSelectionRect() {
		// Normalizes the two points into a rectangle with non-negative size whatever the drag
		// direction; e.g. start (40,10) and end (20,30) give x 20, y 10, width 20, height 20.
		Rectangle r = new Rectangle();

		Point s = new Point(getStartPoint());
		Point e = new Point(getEndPoint());

		r.x = s.x < e.x ? s.x : e.x;
		r.y = s.y < e.y ? s.y : e.y;
		r.width = Math.abs(s.x - e.x);
		r.height = Math.abs(s.y - e.y);

		return r;
	}
	
	//descendents should override this
	public void notifyChange() {
	}

	//properties
	protected void setChart(ChartPanel3 cp) {
		chart = cp;
	}
	protected ChartPanel3 getChart() {
		return chart;
	}

	protected void setDragging(boolean d) {
		dragging = d;
	}

	protected Point getStartPoint() {
		return startPoint;
	}
	protected void setStartPoint(Point p) {
		// Copies the coordinates into the existing Point, so callers holding the returned
		// reference see later updates.
		startPoint.x = p.x;
		startPoint.y = p.y;
	}

	protected Point getEndPoint() {
		return endPoint;
	}
	protected void setEndPoint(Point p) {
		endPoint.x = p.x;
		endPoint.y = p.y;
	}

	protected void registerListeners() {
		getChart().addMouseListener(pressListener);
		getChart().addMouseMotionListener(dragListener);
	}
}//end class
