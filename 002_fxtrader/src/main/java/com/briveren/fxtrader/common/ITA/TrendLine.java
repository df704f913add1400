package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Straight chart line from startPoint to endPoint, with square handles at both ends. The draw and
 * repaint methods take a fresh Graphics from the host and dispose it in finally. paint draws on
 * the caller's Graphics and restores its clip, color and mode. During an update drawing uses XOR
 * mode, so drawing the same pixels twice restores them. The repaint methods clip to a region and
 * let the host repaint it.
 */
public class TrendLine extends ChartObject {
// The line is drawn from the startPoint/endPoint fields: ChannelTool redefines getStartPoint/getEndPoint
// for its parallel line and draws its base line through these methods (super.paint, super.drawLine...).


public TrendLine(ChartHost chart) {
	super(chart);
	
	}

// -------------------------------------------------------------------------

protected Rectangle  computeBounds(){
    Rectangle  bounds = new Rectangle();
    Point      p1 = new Point(startPoint);
    Point      p2 = new Point(endPoint);
    

	// The box around both ends is widened by half a handle plus 1 pixel: start (10,40), end
	// (50,20) and 6 by 6 handles give x 6, y 16, width 48 and height 28.
	bounds.x = (p1.x < p2.x ? p1.x : p2.x) - HANDLE_SIZE.width/2 - 1;
	bounds.y = (p1.y < p2.y ? p1.y : p2.y) - HANDLE_SIZE.height/2 - 1;
	bounds.width = Math.abs(p1.x - p2.x) + HANDLE_SIZE.width + 2;
	bounds.height = Math.abs(p1.y - p2.y) + HANDLE_SIZE.height + 2;

    return bounds;
	
	
}

// -------------------------------------------------------------------------

@Override
public boolean  contains(Point pt){

    // Hit test for the start handle only; isNear does the same for the end handle. Both use the
    // 1-pixel margin that is used when repainting.
    return new Rectangle(startPoint.x - HANDLE_SIZE.width/2 - 1, startPoint.y - HANDLE_SIZE.height/2 - 1, HANDLE_SIZE.width + 2, HANDLE_SIZE.height + 2).contains(pt);

}

@Override
public boolean  isNear(Point pt){
    
	return new Rectangle(endPoint.x - HANDLE_SIZE.width/2 - 1, endPoint.y - HANDLE_SIZE.height/2 - 1, HANDLE_SIZE.width + 2, HANDLE_SIZE.height + 2).contains(pt);

}

@Override
public void  repaintEndpoints(){

    ChartHost chart = getChart();
    Graphics           g;
	
    g = chart.getGraphics();

    try{
    
		Point p1 = new Point(startPoint.x - HANDLE_SIZE.width/2 - 1, startPoint.y - HANDLE_SIZE.height/2 - 1);
		Point p2 = new Point(endPoint.x - HANDLE_SIZE.width/2 - 1, endPoint.y - HANDLE_SIZE.height/2 - 1);
		Rectangle r1 = new Rectangle(p1.x, p1.y, HANDLE_SIZE.width + 2, HANDLE_SIZE.height + 2);
		Rectangle r2 = new Rectangle(p2.x, p2.y, HANDLE_SIZE.width + 2, HANDLE_SIZE.height + 2);
        // The host repaints each handle's area separately, so anything drawn there, such as an XOR
        // handle, is replaced by the host's own picture.
        g.setClip(r1);
        chart.paint(g);
        g.setClip(r2);
        chart.paint(g);
        
    }finally{
        g.dispose();
    }

}
//-------------------------------------------------------------------------

@Override
public void  drawEndpoints(){

    ChartHost             chart = getChart();
    Graphics        g;
	
    g = chart.getGraphics();


    try{

    	// Small squares at both ends of the line
    	Point p1 = new Point(startPoint.x - HANDLE_SIZE.width/2, startPoint.y - HANDLE_SIZE.height/2);
    	// Handles are drawn without the 1-pixel margin, and drawRect covers width+1 pixels. A
    	// 6-pixel handle at start x 20 spans 17 to 23, inside the 16 to 23 area that
    	// repaintEndpoints restores.
    	Point p2 = new Point(endPoint.x - HANDLE_SIZE.width/2, endPoint.y - HANDLE_SIZE.height/2); 
        Color oldColor = g.getColor();

        // While updating, handles use XOR with the line color; the line itself uses XOR with the
        // fill color.
        if (isUpdating()){
            g.setXORMode(getLineColor());
        }else{
            
            g.setColor(getLineColor());
        }
        g.setClip(chart.getItemBounds(this));
        
        g.drawRect(p1.x, p1.y, HANDLE_SIZE.width, HANDLE_SIZE.height);
        
        g.drawRect(p2.x, p2.y, HANDLE_SIZE.width, HANDLE_SIZE.height);
        
        g.setColor(oldColor);
        g.setPaintMode();
    }finally{
        g.dispose();
    }

}

@Override
public void repaintBounds(){

    ChartHost             chart = getChart();
    Graphics        g;
	
    g = chart.getGraphics();


    try{

    	// Clipping to computeBounds repaints the line and both handles in one pass.
    	g.setClip(computeBounds());
        chart.paint(g);
    }finally{
        g.dispose();
    }

}

@Override
public void  drawLine(){

	ChartHost             chart = getChart();
	Graphics        g;
	
    g = chart.getGraphics();


    try{
        g.setClip(chart.getItemBounds(this));
        g.setPaintMode();
        
        Point p1 = startPoint;
        Point p2 = endPoint;
        Color oldColor = g.getColor();
    	
        if (isUpdating()){
            g.setXORMode(getFillColor());
        }else{
            
            g.setColor(getLineColor());
        }

        g.drawLine(p1.x, p1.y, p2.x, p2.y);

        g.setColor(oldColor);
        g.setPaintMode();
    }finally{
        g.dispose();
    }
}

//-------------------------------------------------------------------------

@Override
public void  paint(Graphics g){

    // The caller's Graphics is not owned here and is not disposed, so its clip, color and mode are
    // saved or reset at the end.
    Rectangle bounds = getChart().getItemBounds(this);
    Shape oldClip = g.getClip();

    g.setClip(bounds);
    g.setPaintMode();

    Point p1 = startPoint;
    Point p2 = endPoint;
    Color oldColor = g.getColor();
    
    if (isUpdating()){
        g.setXORMode(getFillColor());
    }else{
        
        g.setColor(getLineColor());
    }

    g.drawLine(p1.x, p1.y, p2.x, p2.y);

    g.setColor(oldColor);
    g.setClip(oldClip);
    g.setPaintMode();

}

//-------------------------------------------------------------------------
}
