package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * This class implements the Fibonacci Arcs trend line
 */
public class FibonacciArcs extends TrendLine {
    /// Fibonacci arc ratios
    protected double fibRatioLow = 0.382;
    protected double fibRatioMid = 0.5;
    protected double fibRatioHigh = 0.618;

    /**
     * Constructor for FibonacciArcs objects
     *
     * @param parent The ChartHost containing this line
     */
    public FibonacciArcs(ChartHost parent) {
        super(parent);
    }

    /**
     * always returns false
     *
     * @param p The cursor position
     *
     * @return always false
     */
    @Override
    public boolean contains(Point p) {
        return false;
    }

    /**
     * always returns false
     *
     * @param p The cursor position
     *
     * @return always false
     */
    @Override
    public boolean isNear(Point p) {
        return false;
    }

    /**
     * Implementation of computeBounds - compute the bounds for the Fibonacci arc rectangle
     *
     * @return the bounds of the arcs.
     *
     */
    @Override
    public Rectangle computeBounds() {

        Rectangle baseRect = super.computeBounds();
        Point p0 = getStartPoint();
        Point p1 = getEndPoint();
        double dx = Math.abs((double) (p1.x - p0.x));
        double dy = Math.abs((double) (p1.y - p0.y));
        double r = Math.sqrt(dx*dx + dy*dy)*this.getFibRatioHigh();
        Rectangle arcRect = new Rectangle();
        arcRect.x = p1.x - (int) r;
        arcRect.y = p1.y - (int) r;
        arcRect.width = (int) (r*2.0) + 1;
        arcRect.height = (int) (r*2.0) + 1;
        return baseRect.union(arcRect);
    }

    /**
     * Implementation of repaintBounds -
     * set the graphics clip to the object bounds then
     * call the ChartHost::paint method to repaint them.
     */
    @Override
    public void repaintBounds() {
        ChartHost p = getChart();
        Graphics g = p.getGraphics();
        try {
            Rectangle clip = this.computeBounds();
            g.setClip(clip);
            p.paint(g);
        }
        finally {
            g.dispose();
        }
    }


    /**
     * Implementation of drawLine - draw the arcs
     */
    @Override
    public void drawLine() {
        super.drawLine();

        ChartHost parent = getChart();
        Graphics g = parent.getGraphics();
        try {
            // set clip to outerBounds
            Rectangle outerBounds = parent.getItemBounds(this);
            g.setClip(outerBounds);
            Color savedColor = g.getColor();
            if(isUpdating()) g.setXORMode(getFillColor());
            else g.setColor(getLineColor());
            Point p0 = getStartPoint();
            Point p1 = getEndPoint();
            double dx = Math.abs((double) (p1.x - p0.x));
            double dy = Math.abs((double) (p1.y - p0.y));
            double rp = Math.sqrt(dx*dx + dy*dy);
            double r0 = rp*this.getFibRatioLow();
            double r1 = rp*this.getFibRatioMid();
            double r2 = rp*this.getFibRatioHigh();

            if(p1.y <= p0.y)  {
                // draw the 3 concentric arcs
                g.drawArc(p1.x - (int) r0, p1.y - (int) r0, (int) (r0*2.0), (int) (r0*2.0), 0, -180);
                g.drawArc(p1.x - (int) r1, p1.y - (int) r1, (int) (r1*2.0), (int) (r1*2.0), 0, -180);
                g.drawArc(p1.x - (int) r2, p1.y - (int) r2, (int) (r2*2.0), (int) (r2*2.0), 0, -180);
            }
            else {
                // draw the 3 concentric arcs
                g.drawArc(p1.x - (int) r0, p1.y - (int) r0, (int) (r0*2.0), (int) (r0*2.0), 0, 180);
                g.drawArc(p1.x - (int) r1, p1.y - (int) r1, (int) (r1*2.0), (int) (r1*2.0), 0, 180);
                g.drawArc(p1.x - (int) r2, p1.y - (int) r2, (int) (r2*2.0), (int) (r2*2.0), 0, 180);
            }
            // reset graphics state
            g.setColor(savedColor);
            g.setPaintMode();
        }
        finally {
            g.dispose();
        }
    }

    /**
     * implementation of paint - draw the fibonacci arcs instead of the regular line
     *
     * @param g The Graphics context to use.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);

        try {
            Rectangle bounds = getChart().getItemBounds(this);
            Shape previousClip = g.getClip();
            g.setClip(bounds);
            Color savedColor = g.getColor();
            if(isUpdating()) g.setXORMode(getFillColor());
            else g.setColor(getLineColor());
            // draw the lines
            Point p0 = getStartPoint();
            Point p1 = getEndPoint();
            double dx = Math.abs((double) (p1.x - p0.x));
            double dy = Math.abs((double) (p1.y - p0.y));
            double rp = Math.sqrt(dx*dx + dy*dy);
            double r0 = rp*this.getFibRatioLow();
            double r1 = rp*this.getFibRatioMid();
            double r2 = rp*this.getFibRatioHigh();

            if(p1.y <= p0.y)  {
                // draw 3 concentric arcs
                g.drawArc(p1.x - (int) r0, p1.y - (int) r0, (int) (r0*2.0), (int) (r0*2.0), 0, -180);
                g.drawArc(p1.x - (int) r1, p1.y - (int) r1, (int) (r1*2.0), (int) (r1*2.0), 0, -180);
                g.drawArc(p1.x - (int) r2, p1.y - (int) r2, (int) (r2*2.0), (int) (r2*2.0), 0, -180);
            }
            else {
                // draw 3 concentric arcs
                g.drawArc(p1.x - (int) r0, p1.y - (int) r0, (int) (r0*2.0), (int) (r0*2.0), 0, 180);
                g.drawArc(p1.x - (int) r1, p1.y - (int) r1, (int) (r1*2.0), (int) (r1*2.0), 0, 180);
                g.drawArc(p1.x - (int) r2, p1.y - (int) r2, (int) (r2*2.0), (int) (r2*2.0), 0, 180);
            }
            g.setColor(savedColor);
            g.setClip(previousClip);
            g.setPaintMode();
        }
        finally {
        }
    }

    /**
     * get the low end Fibonacci ratio
     *
     * @return The low end ratio.
     */
    public double getFibRatioLow() { return fibRatioLow; }

    /**
     * get the middle Fibonacci ratio
     *
     * @return The middle value ratio.
     */
    public double getFibRatioMid() { return fibRatioMid; }

    /**
     * get the high end Fibonacci ratio
     *
     * @return The high end ratio
     */
    public double getFibRatioHigh() { return fibRatioHigh; }

}
