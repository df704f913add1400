package com.briveren.fxtrader.common.ITA;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

// ChartHost provides a way for a parent to support
// graphic-components such as text-markers, line-markers etc.
// They all share the basic characteristics supported here.

public interface ChartHost
{
	// get the width of the chart
	public int getChartWidth();

	// get the height of the chart
	public int getChartHeight();

	// get the first and the last index of the bars shown
	public int getFirstVisibleIndex();
	public int getHeight2();

	// get the starting index of the given ChartObject
	public long getStartIndex(ChartObject c);

	// get the ending index of the given chart object
	public long getEndIndex(ChartObject c);

	// get the graphics context for repainting
	public Graphics getGraphics();

	// paint the given area
	public void paint(Graphics g);

	// get the bounds of the given chart object
	public Rectangle getItemBounds(ChartObject c);

	// get the label bounds of the given chart object
	public Rectangle getLabelBounds(ChartObject c);

	// add a mouse listener to the parent
	public void addMouseListener(MouseListener listener);

	// remove a mouse listener from the parent
	public void removeMouseListener(MouseListener listener);

	// add a mouse motion listener to the parent
	public void addMouseMotionListener(MouseMotionListener listener);

	// remove a mouse motion listener from the parent
	public void removeMouseMotionListener(MouseMotionListener listener);
}
