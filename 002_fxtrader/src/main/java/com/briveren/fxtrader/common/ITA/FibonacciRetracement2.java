/*
 * Draws Fibonacci-style retracement lines between the two points of a trend line: horizontal lines
 * across the box spanned by the start and end points, at the fractions in levels of its height,
 * measured from the upper edge. drawLine draws on a fresh Graphics from the chart and disposes it.
 * paint draws on the caller's Graphics and restores its clip. Both use XOR mode while the shape is
 * updating, so drawing it a second time erases it.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

public class FibonacciRetracement2 extends TrendLine {
	protected final double ratio382 = 0.382;

	protected double[] levels = { 0, .236, .382, .5, .618, 1 };

	public FibonacciRetracement2(ChartHost chart) {
		super(chart);
	}

	/**
	 * Always false, so this shape never reports a hit through contains or isNear.
	 */
	@Override
	public boolean contains(Point point) {
		return false;
	}

	@Override
	public boolean isNear(Point point) {
		return false;
	}

	/**
	 * Box around both endpoints, widened by half a handle plus one pixel on each side. Start
	 * (10,50) and end (110,20) give x = 10 - HANDLE_SIZE.width/2 - 1 and width 100 +
	 * HANDLE_SIZE.width + 2.
	 */
	@Override
	public Rectangle computeBounds() {
		Rectangle result = new Rectangle();
		Point s = new Point();
		Point e = new Point();

		s.y = Math.min(getStartPoint().y, getEndPoint().y);
		s.x = Math.min(getStartPoint().x, getEndPoint().x);

		e.y = Math.max(getStartPoint().y, getEndPoint().y);
		e.x = Math.max(getStartPoint().x, getEndPoint().x);

		result.x = (s.x < e.x ? s.x : e.x) - HANDLE_SIZE.width / 2 - 1;
		result.y = (s.y < e.y ? s.y : e.y) - HANDLE_SIZE.height / 2 - 1;
		result.width = Math.abs(s.x - e.x) + HANDLE_SIZE.width + 2;
		result.height = Math.abs(s.y - e.y) + HANDLE_SIZE.height + 2;

		return result;
	}

	@Override
	public void repaintBounds() {
		ChartHost chart = getChart();
		Graphics graphics = chart.getGraphics();
		try {
			// Only the chart area under this shape is repainted, and the Graphics is disposed even
			// if painting throws.
			graphics.setClip(computeBounds());
			chart.paint(graphics);
		} finally {
			graphics.dispose();
		}
	}

	@Override
	public void drawLine() {
		
		super.drawLine();
		
		ChartHost chart = getChart();
		Graphics graphics = chart.getGraphics();
		try {
			graphics.setClip(chart.getItemBounds(this));

			Color savedColor = graphics.getColor();
			if (isUpdating()) {
				graphics.setXORMode(getFillColor());
			} else {
				graphics.setColor(getLineColor());
			}

			Point s = new Point();
			Point e = new Point();

			s.y = Math.min(getStartPoint().y, getEndPoint().y);
			s.x = Math.min(getStartPoint().x, getEndPoint().x);

			e.y = Math.max(getStartPoint().y, getEndPoint().y);
			e.x = Math.max(getStartPoint().x, getEndPoint().x);
			
			// Levels are applied top-down with truncation. With a top of 20 and an extent of 100,
			// lines fall at 20, 43, 58, 70, 81 and 120.
			int extent = e.y - s.y;
			
			int st = 0;
			for (int i = 0; i < levels.length; i++) {
				st = s.y + (int)(extent * levels[i]);
				graphics.drawLine(s.x, st, e.x, st);
			}

			graphics.setColor(savedColor);
			graphics.setPaintMode();
		} finally {
			graphics.dispose();
		}
	}

	@Override
	public void paint(Graphics graphics) {
		
		super.paint(graphics);
		
		try {
			Rectangle bounds = getChart().getItemBounds(this);
			Shape oldClip = graphics.getClip();
			graphics.setClip(bounds);
			
			Color savedColor = graphics.getColor();
			if (isUpdating()) {
				graphics.setXORMode(getFillColor());
			} else {
				graphics.setColor(getLineColor());
			}

			Point s = new Point();
			Point e = new Point();

			s.y = Math.min(getStartPoint().y, getEndPoint().y);
			s.x = Math.min(getStartPoint().x, getEndPoint().x);

			e.y = Math.max(getStartPoint().y, getEndPoint().y);
			e.x = Math.max(getStartPoint().x, getEndPoint().x);
			
			int extent = e.y - s.y;
			
			int st = 0;
			for (int i = 0; i < levels.length; i++) {
				st = s.y + (int)(extent * levels[i]);
				graphics.drawLine(s.x, st, e.x, st);
			}

			graphics.setColor(savedColor);
			// The caller's clip is put back, since this Graphics belongs to the caller and is not
			// disposed.
			graphics.setClip(oldClip);
			graphics.setPaintMode();
			
		} finally {
		}
	}
}
