package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

public class FibonacciTimeMarker extends ChartObject
{
	public FibonacciTimeMarker(ChartHost parent)
	{
		super(parent);
	}

	// a time marker never contains anything because it's a
	// collection of lines, not an enclosed area
	@Override
	public boolean contains(Point point)
	{
		return(false);
	}

	// a time marker never intersects anything because it's
	// just a series of lines that rarely collide exactly
	// with anything. it's just the geometry of it.
	@Override
	public boolean isNear(Point p1)
	{
		return(false);
	}

	@Override
	protected boolean intersectsRect(Rectangle clip)
	{
		boolean flag = false;
		Point p = getEndPoint();
		boolean state = ((clip.x < p.x) & (clip.x + clip.width > p.x));
		if(state)
		{
			flag = true;
			drawEndpoints();
			setState(5);
		}
		else if(getState() == 5)
		{
			flag = false;
			repaintEndpoints();
			setState(6);
		}
		return(flag);
	}

	// repaintArea is called to trigger a full recalc and
	// repaint of the entire line marker drawing area
	@Override
	public void repaintBounds()
	{
		ChartHost parent = getChart();
		Graphics g = parent.getGraphics();

		Rectangle area = new Rectangle(parent.getItemBounds(this));
		g.setClip(area);
		parent.paint(g);
		g.dispose();
	}

	// repaintMarker is called to redraw the center
	// marker labeling the line
	@Override
	public void repaintEndpoints()
	{
		ChartHost parent = getChart();
		Graphics g = parent.getGraphics();

		Point origin = new Point(getEndPoint());
		Rectangle rectangle = parent.getItemBounds(this);
		origin.x -= HANDLE_SIZE.width / 2;
		origin.y = rectangle.y + rectangle.height / 2 - HANDLE_SIZE.height / 2;
		g.setClip(new Rectangle(origin.x, origin.y, HANDLE_SIZE.width + 2, HANDLE_SIZE.height + 2));
		parent.paint(g);
		g.dispose();
	}

	// paintLines calculates and draws the lines at the current
	// graphics context
	@Override
	public void drawLine()
	{
		ChartHost parent = getChart();
		Graphics g = parent.getGraphics();

		Rectangle rectangle = parent.getItemBounds(this);
		g.setClip(rectangle);

		Color oldcolor = g.getColor();
		if(isUpdating())
			g.setXORMode(getFillColor());
		else
			g.setColor(getLineColor());

		Point origin = new Point(getEndPoint());
		Point top = new Point();
		Point bottom = new Point();
		int a = 0;
		int b = 1;
		top.x = bottom.x = origin.x + a + b;
		top.y = rectangle.y;
		bottom.y = rectangle.y + rectangle.height;
		while(top.x <= rectangle.x + rectangle.width)
		{
			g.drawLine(top.x, top.y, bottom.x, bottom.y);
			if(a < b)
				a += b;
			else
				b += a;
			top.x = bottom.x = origin.x + a + b;
		}

		g.setColor(oldcolor);
		g.setPaintMode();
		g.dispose();
	}

	// paint is called by the parent to redraw the area
	@Override
	public void paint(Graphics g)
	{
		// Find the area that this marker completely owns.
		// It takes ownership of that area.
		Rectangle rectangle = getChart().getItemBounds(this);
		Shape clip = g.getClip();
		g.setClip(rectangle);

		// Find the color set in the time marker
		// and set the drawing color for the parent
		// to that color.
		Color oldcolor = g.getColor();
		if(isUpdating())
			g.setXORMode(getFillColor());
		else
			g.setColor(getLineColor());

		// Draw the lines
		Point origin = new Point(getEndPoint());
		Point top = new Point();
		Point bottom = new Point();
		int a = 0;
		int b = 1;
		top.x = bottom.x = origin.x + a + b;
		top.y = rectangle.y;
		bottom.y = rectangle.y + rectangle.height;
		while(top.x <= rectangle.x + rectangle.width)
		{
			g.drawLine(top.x, top.y, bottom.x, bottom.y);
			if(a < b)
				a += b;
			else
				b += a;
			top.x = bottom.x = origin.x + a + b;
		}

		g.setColor(oldcolor);
		g.setClip(clip);
		g.setPaintMode();
	}

	// paintFrame draws a small box around the time marker
	// that might be embedded within it.
	@Override
	public void drawEndpoints()
	{
		ChartHost parent = getChart();
		Graphics g = parent.getGraphics();

		Color oldcolor = g.getColor();
		g.setColor(getLineColor());

		Point origin = new Point(getEndPoint());
		Rectangle rectangle = parent.getItemBounds(this);
		origin.x -= HANDLE_SIZE.width / 2;
		origin.y = rectangle.y + rectangle.height / 2 - HANDLE_SIZE.height / 2;
		Rectangle boxrect = new Rectangle(origin, HANDLE_SIZE);
		g.drawRect(boxrect.x, boxrect.y, boxrect.width, boxrect.height);

		g.setColor(oldcolor);
		g.dispose();
	}

}
