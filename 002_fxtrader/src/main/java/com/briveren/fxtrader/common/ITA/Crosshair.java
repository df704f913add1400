package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

// Mouse mode 10, the select tool: the mouse drags a rectangle (drawn in XOR);
// on release the drawings with an end point inside it become selected
// (ChartPanel3.resizePanels -> ChartObject.intersectsRect), the others are
// deselected, so that the delete button removes the selected ones. A click
// without a drag selects around the point clicked.
public class Crosshair
{
	protected ChartPanel3 chart;
	protected int startX, startY;
	protected Rectangle shown = null;

	protected MouseMotionAdapter motionListener = new MouseMotionAdapter() {
		@Override
		public void mouseDragged(MouseEvent e) {
			showRectangle(null);
			showRectangle(area(e.getX(), e.getY()));
		}
	};

	protected MouseAdapter releaseListener = new MouseAdapter() {
		@Override
		public void mouseReleased(MouseEvent e) {
			chart.removeMouseMotionListener(motionListener);
			chart.removeMouseListener(releaseListener);
			showRectangle(null);
			chart.resizePanels(area(e.getX(), e.getY()));
			chart.repaint();
		}
	};

	public Crosshair(ChartPanel3 chart)
	{
		this.chart = chart;
	}

	public void onMousePressed(MouseEvent e)
	{
		startX = e.getX();
		startY = e.getY();
		chart.addMouseMotionListener(motionListener);
		chart.addMouseListener(releaseListener);
	}

	// the rectangle from the press point to (x, y); at least 8 x 8 pixels round the press point
	protected Rectangle area(int x, int y)
	{
		Rectangle r = new Rectangle(Math.min(startX, x), Math.min(startY, y), Math.abs(x - startX), Math.abs(y - startY));
		if (r.width < 8 && r.height < 8)
			r = new Rectangle(startX - 4, startY - 4, 8, 8);
		return r;
	}

	// erases the rectangle shown (null) or shows r, painting in XOR over the chart
	protected void showRectangle(Rectangle r)
	{
		Graphics g = chart.getGraphics();
		if (g == null) return;
		g.setXORMode(Color.white);
		if (r == null && shown != null)
			g.drawRect(shown.x, shown.y, shown.width, shown.height);
		else if (r != null)
			g.drawRect(r.x, r.y, r.width, r.height);
		shown = r;
		g.dispose();
	}
}
