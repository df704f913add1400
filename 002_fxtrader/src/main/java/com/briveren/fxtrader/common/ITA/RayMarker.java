package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

public class RayMarker extends ChartObject
{
	// these angles define the slopes of the rays that will be drawn
	public static final double rayAngles[] = {
		82.5 * Math.PI / 180.0,
		75.0 * Math.PI / 180.0,
		71.25 * Math.PI / 180.0,
		63.75 * Math.PI / 180.0,
		45.0 * Math.PI / 180.0,
		26.25 * Math.PI / 180.0,
		18.75 * Math.PI / 180.0,
		15.0 * Math.PI / 180.0,
		7.5 * Math.PI / 180.0
	};

	// these define the style of the line marker
	// it can be either up or down
	protected int style = 1;

	public RayMarker(ChartHost parent, int style)
	{
		super(parent);
		setStyle(style);
	}

	// getBounds returns the smallest area that encloses
	// the entire line marker drawing. This would be the
	// bounding rectangle of the rays.
	public Rectangle getBounds()
	{
		Point p = new Point(getEndPoint());
		Rectangle surrounding = getChart().getItemBounds(this);
		Rectangle bounds = new Rectangle();
		switch(getStyle())
		{
			case 1: // up style
				bounds.x = p.x - HANDLE_SIZE.width / 2 - 1;
				bounds.y = surrounding.y;
				bounds.width = surrounding.x + surrounding.width - p.x + 1 + HANDLE_SIZE.width + 2;
				bounds.height = p.y - surrounding.y + 1 + HANDLE_SIZE.width + 2;
				break;
			case 2: // down style
				bounds.x = p.x - HANDLE_SIZE.width / 2 - 1;
				bounds.y = p.y - HANDLE_SIZE.height / 2 - 1;
				bounds.width = surrounding.x + surrounding.width - p.x + 1 + HANDLE_SIZE.width + 2;
				bounds.height = surrounding.y + surrounding.height - p.y + HANDLE_SIZE.width + 2;
		}
		return(bounds);
	}

	// a ray marker never contains anything because it's a
	// collection of lines, not an enclosed area
	@Override
	public boolean contains(Point point)
	{
		return(false);
	}

	// a ray marker never intersects anything because it's
	// just a series of lines that rarely collide exactly
	// with anything. it's just the geometry of it.
	@Override
	public boolean isNear(Point p1)
	{
		return(false);
	}

	// repaintArea is called to trigger a full recalc and
	// repaint of the entire line marker drawing area
	@Override
	public void repaintBounds()
	{
		ChartHost parent = getChart();
		Graphics g = parent.getGraphics();

		g.setClip(getBounds());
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

		Point point = new Point(getEndPoint().x - HANDLE_SIZE.width / 2 - 1, getEndPoint().y - HANDLE_SIZE.height / 2 - 1);
		g.setClip(new Rectangle(point.x, point.y, HANDLE_SIZE.width + 2, HANDLE_SIZE.height + 2));
		parent.paint(g);
		g.dispose();
	}

	// paintLines calculates and draws the rays at the current
	// graphics context
	@Override
	public void drawLine()
	{
		ChartHost parent = getChart();
		Graphics g = parent.getGraphics();

		// Set the clipping region to the smallest area
		// containing the area that needs to be drawn
		Rectangle rectangle = parent.getItemBounds(this);
		g.setClip(rectangle);

		// Find the color set in the line marker
		// and set the drawing color for the graphics
		// context to that color.
		Color oldcolor = g.getColor();
		if(isUpdating())
			g.setXORMode(getFillColor());
		else
			g.setColor(getLineColor());

		// Find the end y-coordinate of the ray drawing
		Point p = getEndPoint();
		int center_y = 0;
		switch(getStyle())
		{
			case 1:
				center_y = rectangle.y;	// top of clipping rectangle
				break;
			case 2:
				center_y = rectangle.y + rectangle.height; // bottom of clipping rectangle
				break;
		}			

		// Draw the rays
		int[] offsets = computeRays();
		for(int i = 0; i < offsets.length; i++)
		{
			g.drawLine(p.x, p.y, p.x + offsets[i], center_y);
		}

		g.setColor(oldcolor);
		g.setPaintMode();
		g.dispose();
	}

	// paint is called by the parent to redraw the area
	@Override
	public void paint(Graphics g1)
	{
		// Find the area that this marker completely owns.
		// It takes ownership of that area.
		Rectangle rectangle = getChart().getItemBounds(this);
		Shape clip = g1.getClip();
		g1.setClip(rectangle);

		// Find the color set in the line marker
		// and set the drawing color for the graphics
		// context to that color.
		Color oldcolor = g1.getColor();
		if(isUpdating())
			g1.setXORMode(getFillColor());
		else
			g1.setColor(getLineColor());

		// Find the end y-coordinate of the ray drawing
		Point p = getEndPoint();
		int center_y = 0;
		switch(getStyle())
		{
			case 1:
				center_y = rectangle.y;	// top of clipping rectangle
				break;
			case 2:
				center_y = rectangle.y + rectangle.height; // bottom of clipping rectangle
				break;
		}			

		// Draw the rays
		int[] offsets = computeRays();
		for(int i = 0; i < offsets.length; i++)
		{
			g1.drawLine(p.x, p.y, p.x + offsets[i], center_y);
		}

		g1.setColor(oldcolor);
		g1.setClip(clip);
		g1.setPaintMode();
	}

	@Override
	public void drawEndpoints()
	{
		ChartHost parent = getChart();
		Graphics g = parent.getGraphics();

		Point p = new Point(getEndPoint().x - HANDLE_SIZE.width / 2, getEndPoint().y - HANDLE_SIZE.height / 2);
		Color oldcolor = g.getColor();
		if(isUpdating())
			g.setXORMode(getFillColor());
		else
			g.setColor(getLineColor());

		g.drawRect(p.x, p.y, HANDLE_SIZE.width, HANDLE_SIZE.height);

		g.setColor(oldcolor);
		g.setPaintMode();
		g.dispose();
	}

	protected int getStyle()
	{
		return(style);
	}

	protected void setStyle(int style1)
	{
		style = style1;
	}

	// computeRays calculates, for each angle, the horizontal
	// distance a ray covers between the marker position and
	// the top or bottom edge of the area. It uses the
	// hypotenuse of a right triangle for this and returns
	// an array of horizontal offsets.
	protected int[] computeRays()
	{
		int[] offsets = new int[rayAngles.length];
		Rectangle rectangle = getChart().getItemBounds(this);
		Point p = new Point(getEndPoint());
		switch(getStyle())
		{
			case 1:
			{
				double height = p.y - rectangle.y;
				for(int i = 0; i < rayAngles.length; i++)
				{
					double hypotenuse = height / Math.sin(rayAngles[i]);
					offsets[i] = (int) (Math.sqrt(hypotenuse * hypotenuse - height * height));
				}
				break;
			}
			case 2:
			{
				double height = rectangle.y + rectangle.height - p.y;
				for(int i = 0; i < rayAngles.length; i++)
				{
					double hypotenuse = height / Math.sin(3 * Math.PI / 2 + rayAngles[i]);
					offsets[i] = (int) (Math.sqrt(hypotenuse * hypotenuse - height * height));
				}
			}
		}
		return offsets;
	}

}
