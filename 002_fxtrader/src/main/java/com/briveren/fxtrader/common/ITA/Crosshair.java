package com.briveren.fxtrader.common.ITA;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

// Mouse mode 10: while the button is held down the crosshair and its
// labels follow the mouse.
public class Crosshair
{
	protected ChartPanel3 chart;

	protected MouseMotionAdapter motionListener = new MouseMotionAdapter() {
		@Override
		public void mouseDragged(MouseEvent e) {
			chart.updateCrosshair(e.getPoint());
		}
	};

	protected MouseAdapter releaseListener = new MouseAdapter() {
		@Override
		public void mouseReleased(MouseEvent e) {
			chart.removeMouseMotionListener(motionListener);
			chart.removeMouseListener(releaseListener);
		}
	};

	public Crosshair(ChartPanel3 chart)
	{
		this.chart = chart;
	}

	public void onMousePressed(MouseEvent e)
	{
		chart.updateCrosshair(e.getPoint());
		chart.addMouseMotionListener(motionListener);
		chart.addMouseListener(releaseListener);
	}
}
