/*
 * Draws a trend line plus three fan lines that run from its start point to points on the vertical
 * through its end point. Each fan point lies at one of the ratios of the vertical distance,
 * measured from the end point toward the start point's height. drawLine paints directly on a
 * Graphics taken from the host, while paint draws on the Graphics a caller passes in. While
 * isUpdating is true, both use XOR mode with the fill colour.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

public class FibonacciRetracement extends TrendLine {
	/**
	 * Example: start y 100 and end y 300 give diffY 200, so the fan ends at y 224, 200 and 177,
	 * with each product truncated.
	 */
	protected double ratios[] = { 0.38200000000000001D, 0.5D,
			0.61799999999999999D };

	public FibonacciRetracement(ChartHost host) {
		super(host);
	}

	@Override
	public boolean contains(Point p) {
		// Always false, so this shape never reports a point inside it.
		return false;
	}

	@Override
	public boolean isNear(Point p) {
		return false;
	}

	@Override
	public Rectangle computeBounds() {
		return super.computeBounds();
	}

	@Override
	public void repaintBounds() {
		ChartHost host = getChart();
		Graphics graphics = host.getGraphics();
		try {
			graphics.setClip(computeBounds());
			host.paint(graphics);
		} finally {
			// The Graphics comes from getGraphics, so it is disposed here even if painting throws.
			graphics.dispose();
		}
	}

	@Override
	public void drawLine() {
		super.drawLine();
		ChartHost host = getChart();
		Graphics graphics = host.getGraphics();
		try {
			graphics.setClip(host.getItemBounds(this));
			Color oldColor = graphics.getColor();
			if (isUpdating()) {
				// In XOR mode, drawing the same lines a second time restores the pixels beneath
				// them.
				graphics.setXORMode(getFillColor());
			} else {
				graphics.setColor(getLineColor());
			}
			Point p1 = new Point(getStartPoint());
			Point p2 = new Point(getEndPoint());
			int diffY = Math.abs(p2.y - p1.y);
			Point ptHV = new Point();
			ptHV.x = p2.x;
			for (int i = 0; i < ratios.length; i++) {
				// Fan points move from the end point back toward the start point's height,
				// whichever of the two lies higher on screen.
				if (p1.y > p2.y) {
					ptHV.y = p2.y + (int) ((double) diffY * ratios[i]);
				} else {
					ptHV.y = p2.y - (int) ((double) diffY * ratios[i]);
				}
				graphics.drawLine(p1.x, p1.y, ptHV.x, ptHV.y);
			}

			graphics.setColor(oldColor);
			graphics.setPaintMode();
		} finally {
			graphics.dispose();
		}
	}

	@Override
	public void paint(Graphics g) {
		// The caller owns g, so unlike in drawLine, its clip is restored instead of disposing it.
		super.paint(g);
		try {
			Rectangle r = getChart().getItemBounds(this);
			Shape oldClip = g.getClip();
			g.setClip(r);
			Color oldColor = g.getColor();
			if (isUpdating()) {
				g.setXORMode(getFillColor());
			} else {
				g.setColor(getLineColor());
			}
			Point p1 = new Point(getStartPoint());
			Point p2 = new Point(getEndPoint());
			int diffY = Math.abs(p2.y - p1.y);
			Point ptHV = new Point();
			ptHV.x = p2.x;
			for (int i = 0; i < ratios.length; i++) {
				if (p1.y > p2.y) {
					ptHV.y = p2.y + (int) ((double) diffY * ratios[i]);
				} else {
					ptHV.y = p2.y - (int) ((double) diffY * ratios[i]);
				}
				g.drawLine(p1.x, p1.y, ptHV.x, ptHV.y);
			}

			g.setColor(oldColor);
			g.setClip(oldClip);
			g.setPaintMode();
		} finally {
		}
	}
}
