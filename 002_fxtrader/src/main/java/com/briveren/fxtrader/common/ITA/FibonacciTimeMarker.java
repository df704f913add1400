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
	public boolean intersects(Point p1)
	{
		return(false);
	}

	@Override
	protected boolean updateHitState(Rectangle clip)
	{
		boolean flag = false;
		Point p = getPosition();
		boolean state = ((clip.x < p.x) & (clip.x + clip.width > p.x));
		if(state)
		{
			flag = true;
			paintFrame();
			setState(5);
		}
		else if(getState() == 5)
		{
			flag = false;
			repaintMarker();
			setState(6);
		}
		return(flag);
	}

	// repaintArea is called to trigger a full recalc and
	// repaint of the entire line marker drawing area
	@Override
	public void repaintArea()
	{
		ChartHost parent = getHost();
		Graphics g = parent.getGraphics();

		Rectangle area = new Rectangle(parent.getItemBounds(this));
		g.setClip(area);
		parent.paint(g);
	}

	// repaintMarker is called to redraw the center
	// marker labeling the line
	@Override
	public void repaintMarker()
	{
		ChartHost parent = getHost();
		Graphics g = parent.getGraphics();

		Point origin = new Point(getPosition());
		Rectangle rectangle = parent.getItemBounds(this);
		origin.x -= markerSize.width / 2;
		origin.y = (rectangle.y + rectangle.height) / 2 - markerSize.height / 2;
		g.setClip(new Rectangle(origin.x, origin.y, markerSize.width + 2, markerSize.height + 2));
		parent.paint(g);
	}

	// paintLines calculates and draws the lines at the current
	// graphics context
	@Override
	public void paintLines()
	{
		ChartHost parent = getHost();
		Graphics g = parent.getGraphics();

		Rectangle rectangle = parent.getItemBounds(this);
		g.setClip(rectangle);

		Color oldcolor = g.getColor();
		if(isXorMode())
			g.setXORMode(getXorColor());
		else
			g.setColor(getColor());

		Point origin = new Point(getPosition());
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
	}

	// paint is called by the parent to redraw the area
	@Override
	public void paint(Graphics g)
	{
		// Find the area that this marker completely owns.
		// It takes ownership of that area.
		Rectangle rectangle = getHost().getItemBounds(this);
		Shape clip = g.getClip();
		g.setClip(rectangle);

		// Find the color set in the time marker
		// and set the drawing color for the parent
		// to that color.
		Color oldcolor = g.getColor();
		if(isXorMode())
			g.setXORMode(getXorColor());
		else
			g.setColor(getColor());

		// Draw the lines
		Point origin = new Point(getPosition());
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
	public void paintFrame()
	{
		ChartHost parent = getHost();
		Graphics g = parent.getGraphics();

		Color oldcolor = g.getColor();
		g.setColor(getColor());

		Point origin = new Point(getPosition());
		Rectangle rectangle = parent.getItemBounds(this);
		origin.x -= markerSize.width / 2;
		origin.y = (rectangle.y + rectangle.height) / 2 - markerSize.height / 2;
		Rectangle boxrect = new Rectangle(origin, markerSize);
		g.drawRect(boxrect.x, boxrect.y, boxrect.width, boxrect.height);

		g.setColor(oldcolor);
	}

}
