/*
 * Lets the user drag across a chart panel's chart area to pick a range of bar indexes, then zooms
 * the chart to that range. A press inside the area stores the start point, and each drag moves the
 * current point and redraws an XOR band. The release removes both listeners, so each instance
 * handles a single drag. On release the two x positions are converted to indexes and set as the
 * chart's first and last index, and the tool adds itself to the chart's drawing objects.
 */
package com.briveren.fxtrader.indicator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class DragRectangleTool {
  /**
   * The adapters read this field only when an event arrives, because they are built in field
   * initializers before the constructor body assigns it.
   */
  protected DragRectangleTool self;

  protected ChartPanel chart;
  protected Color selectionColor = Color.white;
  protected boolean dragging = false;
  protected Point startPoint = new Point();
  protected Point currentPoint = new Point();
  protected PressReleaseAdapter pressListener = new PressReleaseAdapter(this);
  protected DragMotionAdapter dragListener = new DragMotionAdapter(this);

  /**
   * originX and originY hold chart first and last index values, not pixel coordinates.
   */
  protected int originX;
  protected int originY;
  protected int minIndex;
  protected int maxIndex;

  public DragRectangleTool(ChartPanel chart) {
    self = this;
    setChart(chart);
    addListeners();
  }

  /**
   * Is point in bounds
   * @param point Point
   * @return boolean - true if yes
   */
  protected boolean containsPoint(Point point) {

    boolean found = false;
    Rectangle rect = getChart().getChartArea();
    if (rect.contains(point)) {
      found = true;
    }
    return found;
  }

  protected synchronized void onMousePressed(MouseEvent e) {
    Point pt = e.getPoint();
    // A press outside the chart area starts no drag and leaves the stored points unchanged.
    if (!containsPoint(pt)) {
      return;
    }
        // Saved the start point
    setStartPoint(pt);

    // The start point is also the current point
    setCurrentPoint(pt);

    // Flag that we are dragging
    setDragging(true);
  }

  protected synchronized void onMouseReleased(MouseEvent e) {
    Point pt = e.getPoint();
    // A release outside the chart area falls back to the last point recorded inside it.
    if (!containsPoint(pt)) {
      pt = getCurrentPoint();
    }
    // Reset the dragging flag
    setDragging(false);
    // Listeners are removed on every release, so later mouse events on the chart no longer reach
    // this tool.
    removeListeners();

    // Save the end point
    setCurrentPoint(pt);

    Point sPt = getStartPoint();
    // A click without movement only records the chart's current index range; any movement zooms
    // the chart and registers the tool as a drawing object.
    if ( (pt.x == sPt.x) && (pt.y == sPt.y)) {
      clearSelection();
    }
    else {
      // Dragging is already false at this point, so the band is drawn in the solid selection color
      // rather than in XOR mode.
      eraseSelection();

      updateSelection(e);

      getChart().addDrawingObject(self);
    }
  }

  protected synchronized void onMouseDragged(MouseEvent e) {
    // Ignore points outside the chart area
    Point pt = e.getPoint();
    if (!containsPoint(pt)) {
      return;
    }
    // While dragging, eraseSelection draws in XOR mode. Calling it at the old position removes the
    // previous band, and calling it at the new position draws the next one. The removal is skipped
    // while start equals current, because nothing has been drawn yet.
    if (!( (getStartPoint().x == getCurrentPoint().x) &
           (getStartPoint().y == getCurrentPoint().y))) {
      // Erase the last drawn position
      eraseSelection();
    }
    // Set the current position as the drag point
    setCurrentPoint(pt);

    // Draw the new selection
    eraseSelection();
  }

  protected void clearSelection() {
    int firstIndex = getChart().getFirstIndex();
    int lastIndex = getChart().getLastIndex();

    setOriginX(firstIndex);
    setOriginY(lastIndex);
    setMinIndex(firstIndex);
    setMaxIndex(lastIndex);
  }

  protected void updateSelection(MouseEvent e) {
    Point pt = e.getPoint();

    // Shrinks the chart area by the active layer's insets plus one pixel on each side, so
    // pixel-to-index conversion works over the inner plotting region.
    Insets insets1 = chart.getActiveLayer().getInsets();
    Rectangle chartArea = getChart().getChartArea();
    chartArea.x += (insets1.left + 1);
    chartArea.y += (insets1.top + 1);
    chartArea.width -= (insets1.left + insets1.right + 2);
    chartArea.height -= (insets1.top + insets1.bottom + 2);

    int firstIdx = getChart().getFirstIndex();
    setOriginX(firstIdx);

    int lastIdx = getChart().getLastIndex();
    setOriginY(lastIdx);

    int a, b, newIndex;
    a = b = newIndex = 0;
    a = ChartUtil.pixelToIndex(currentPoint.x, chartArea, firstIdx, lastIdx);
    b = ChartUtil.pixelToIndex(startPoint.x, chartArea, firstIdx, lastIdx);

    if (a > b) {
      newIndex = a;
      a = b;
      b = newIndex;
    }
    // Ranges of equal or adjacent indexes are ignored: indexes 10 and 11 leave the chart as it
    // was, while 10 and 12 zoom to 10..12. The layers are refreshed in both cases.
    if ( (b - a) > 1) {
      minIndex = a;
      maxIndex = b;
      getChart().setFirstIndex(a);
      getChart().setLastIndex(b);
    }

    // Refresh the data window so selection is zoomed
    getChart().refreshLayers();
  }

  public void setSelection(int originX, int originY, int minIndex, int maxIndex) {
    setOriginX(originX);
    setOriginY(originY);
    this.minIndex = minIndex;
    this.maxIndex = maxIndex;

    getChart().setFirstIndex(this.minIndex);
    getChart().setLastIndex(this.maxIndex);

    getChart().refreshLayers();
  }

  public Rectangle getSelectionBounds() {
    // Normalizes the two corners: start (50, 80) and current (20, 30) give x 20, y 30, width 30
    // and height 50.
    Rectangle rect = new Rectangle();
    Point sp = new Point(getStartPoint());
    Point ep = new Point(getCurrentPoint());

    // Work out the starting and ending points of the drag
    rect.x = (sp.x < ep.x) ? sp.x : ep.x;
    rect.y = (sp.y < ep.y) ? sp.y : ep.y;
    rect.width = Math.abs(sp.x - ep.x);
    rect.height = Math.abs(sp.y - ep.y);
    return rect;
  }

  public void drawSelection() {
    Graphics g = getChart().getGraphics();
    Color sc;

    sc = g.getColor();

    // In XOR mode, drawing the same rectangle twice restores the pixels beneath it; outside a drag
    // the outline is solid.
    if (isDragging()) {
      g.setXORMode(getSelectionColor());
    }
    else {
      // Draw a solid line
      g.setColor(getSelectionColor());
    }

    Rectangle rect = getSelectionBounds();
    g.drawRect(rect.x, rect.y, rect.width, rect.height);

    g.setColor(sc);
    g.dispose();
  }

  public void eraseSelection() {
    Graphics g = getChart().getGraphics();
    Color sc;

    sc = g.getColor();

    // If we are dragging the selection then use graphics XOR mode
    if (isDragging()) {
      // Set the drawing mode to XOR (crude method to make the line appear)
      g.setXORMode(getSelectionColor());
    }
    else {
      // Draw a solid line
      g.setColor(getSelectionColor());
    }

    Rectangle rect = getSelectionBounds();
    Rectangle bounds = getChart().getChartArea();
    // Only the selection's x and width are used; the band spans the full height of layer 1 of the
    // chart.
    bounds = chart.getLayer(1).getBounds();

    // Only draw for wide enough rectangles
    if (rect.width > 0) {
      g.drawRect(rect.x,
                 bounds.y,
                 rect.width,
                 bounds.height);
    }
    g.setColor(sc);
    g.setPaintMode();
    g.dispose();

  }

  protected void setChart(ChartPanel cp) {
    chart = cp;
  }

  protected ChartPanel getChart() {
    return chart;
  }

  protected boolean isDragging() {
    return dragging;
  }

  protected void setDragging(boolean drag) {
    dragging = drag;
  }

  protected Color getSelectionColor() {
    return selectionColor;
  }

  protected Point getStartPoint() {
    return startPoint;
  }

  protected void setStartPoint(Point pt) {
    startPoint.x = pt.x;
    startPoint.y = pt.y;
    int firstIdx = getChart().getFirstIndex();
    int lastIdx = getChart().getLastIndex();

  }

  protected Point getCurrentPoint() {
    return currentPoint;
  }

  protected void setCurrentPoint(Point pt) {
    currentPoint.x = pt.x;
    currentPoint.y = pt.y;
  }

  protected int getOriginX() {
    return originX;
  }

  protected void setOriginX(int originX) {
    this.originX = originX;
  }

  protected int getOriginY() {
    return originY;
  }

  protected void setOriginY(int originY) {
    this.originY = originY;
  }

  protected int getMinIndex() {
    return minIndex;
  }

  protected void setMinIndex(int minIndex) {
    this.minIndex = minIndex;
  }

  protected int getMaxIndex() {
    return maxIndex;
  }

  protected void setMaxIndex(int maxIndex) {
    this.maxIndex = maxIndex;
  }

  protected void addListeners() {
    getChart().addMouseListener(pressListener);
    getChart().addMouseMotionListener(dragListener);
  }

  protected void removeListeners() {
    getChart().removeMouseListener(pressListener);
    getChart().removeMouseMotionListener(dragListener);
  }
}
