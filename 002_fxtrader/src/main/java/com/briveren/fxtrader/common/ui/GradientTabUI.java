/*
 * Paints Swing tab headers as gradient-filled shapes with rounded tops and square bottoms, using
 * white-to-blue colours for the selected tab and white-to-light-gray for the others. The tab
 * border step draws nothing, so the gray outline drawn in paintTabBackground is the only edge a
 * tab gets.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Custom tab UI with rounded corners and gradient coloring.
 * Renders selected tabs with a white-to-blue vertical gradient fill
 * and rounded-top borders, while unselected tabs use a plain
 * white-to-gray gradient. Suppresses the default tab border.
 */
public class GradientTabUI extends BasicTabbedPaneUI {	
    private Color topColor = Color.white;
    private Color bottomColor = Color.lightGray;      
    
    private Color activeTopColor = Color.white;
    private Color activeBottomColor  = new Color(0, 100, 255);
    
    public GradientTabUI() {
		super();
	}


	/**
	 * Returns without drawing anything, so the base class paints no tab border.
	 */
	protected void paintTabBorder (Graphics g, int tabPlacement,
		       int tabIndex, int x, int y, int w, int h, boolean isSelected){
		 
		 return;
    } //paintTabBorder()

 	protected void paintTabBackground (Graphics g, int tabPlacement,
		       int tabIndex, int x, int y, int w, int h, boolean isSelected) {
 		
         int width = w;
         int height = h;
         int sx = x;
         int sy = y;
         Color t = activeTopColor;
         Color b = activeBottomColor;
         Graphics2D g2 = (Graphics2D)g;         

         
         // Unselected tabs in scroll layout move down 1 pixel and lose 1 pixel of height; the
         // clamp keeps a height of 0 from going to -1.
         if (isSelected == false) {       	 
             if (tabPane.getTabLayoutPolicy() == JTabbedPane.SCROLL_TAB_LAYOUT) {
                 sy++;
                 height--;
                 if (height < 0) {
                     height = 0; //check if height < 0
                 }
             }
             t = topColor;
             b = bottomColor;
         }

         int curveRadius = 8;         

         // The rounded rectangle covers the top two thirds of the tab; for h = 24 it spans sy to
         // sy + 16.
         RoundRectangle2D.Double roundRect = new RoundRectangle2D.Double(sx, sy, 
                 width,
                 height * 2/3,
                 curveRadius,
                 curveRadius);

         Area area = new Area(roundRect);

         // For h = 24 this square spans sy + 12 to sy + 24 and overlaps the rounded part, so the
         // union keeps rounded top corners and square bottom corners.
         Rectangle square = new Rectangle(sx,
                 sy + height/2, width, height/2);
         
         area.add(new Area(square));                  
         
         // The gradient runs over the full tab height, from t at the top edge to b at the bottom
         // edge.
         g2.setPaint(new GradientPaint(sx, sy, t, sx, sy + height, b));
         g2.fill(area);
         g.setColor(Color.gray);  
         g2.draw(area);        
         
     } // paintTabBackground()  
     
	
}		//class
