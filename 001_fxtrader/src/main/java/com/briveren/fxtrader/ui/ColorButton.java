/*
 * A Swing button that paints its own rounded, gradient-filled face in one of six styles and then
 * lets JButton draw the label on top. The constructor fixes style, corner ratio, shadow and
 * colors, and setColors can swap the colors later. paint picks the pressed or released colors,
 * draws an optional shadow, the styled face and the border, then calls drawIcon to overlay an
 * arrow or chevron. Style -1, or a null fill or press color, makes paint defer entirely to the
 * normal JButton painting.
 */
package com.briveren.fxtrader.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JButton;

/**
 * A Button that has a customized paint method
 * 
 */
public class ColorButton extends JButton
{
	/**
	 * The two gradient end colors; paint swaps their roles while the button is pressed.
	 */
	private Color fillColor      = null;
	private Color pressColor     = null;
	/**
	 * Kept in 0..5, or -1 to turn the custom painting off.
	 */
	private int style            = 0;
	/**
	 * When set, the face uses 92% of the height and the rest is the shadow offset.
	 */
	private boolean shadowed     = false;
	
	// 조절 가능한 모서리 비율 (0.0 직각, 0.5 부드러움(arch), 1.0 거의 타원)
	private double arcRatio         = 0.0;
	
	// 조절 가능한 그라디언트 비율
	private double gradientScale    = 1.0;
	
	private Color borderColor       = null;
	
	// 버튼 위에 그릴 아이콘 종류 (0: 없음)
	private int iconType            = 0;
	
	public static final Color defaultFillColor   = com.briveren.fxtrader.model.Theme.BUTTON_FILL_COLOR;
	public static final Color defaultPressColor  = com.briveren.fxtrader.model.Theme.BUTTON_PRESS_COLOR;
	public static final Color defaultBorderColor = com.briveren.fxtrader.model.Theme.BUTTON_BORDER_COLOR;
	
	public ColorButton()
	{
		// With no colors given: default theme colors, style 2, arcRatio 1.0, no shadow, default
		// border.
		this(defaultFillColor, defaultPressColor, "", 2, 1.0, false, defaultBorderColor);
		
	} // end of ColorButton
	
	public ColorButton(String label)
	{
		this(defaultFillColor, defaultPressColor, label, 2, 1.0, false, defaultBorderColor);
		
	} // end of ColorButton
	
	public ColorButton(Color fillColor, Color pressColor, String label, int style, double arcRatio, boolean shadowed, Color borderColor)
	{
		super(label);
		
		// Style -1 stores only the style; the colors stay null, so paint always falls back to
		// JButton.
		if (style == -1)
		{
			this.style = style;
		}
		else
		{
			this.fillColor  = fillColor;
			this.pressColor = pressColor;
			
			// An out-of-range style such as 7 becomes 0.
			if ((style < 0) || (style > 5)) {
				this.style = 0;
			} else {
				this.style = style;
			}
			
			this.arcRatio  = arcRatio;
			this.shadowed  = shadowed;
			
			// Stops the look and feel from filling a rectangle under the custom face.
			if ((this.fillColor != null) && (this.pressColor != null))
			{
				setContentAreaFilled(false);
			}
			
			this.borderColor = borderColor;
			
			// Non-opaque so the parent shows through the rounded corners; focus and the
			// look-and-feel border are off so neither is drawn over the face.
			setOpaque(false);
			
			setFocusable(false);
			setBorderPainted(false);
			
			// Style 5는 30% 지점부터 그라디언트 적용
			if (style == 5) {
				this.gradientScale = 0.3;
			}
		}
		
	} // end of ColorButton
	
	public void setColors(Color fillColor, Color pressColor)
	{
		this.fillColor = fillColor;
		this.pressColor = pressColor;
		
		// A null color restores the look-and-feel fill, matching paint's fallback when either
		// color is null.
		if ((this.fillColor != null) && (this.pressColor != null)) {
			setContentAreaFilled(false);
		} else {
			setContentAreaFilled(true);
		}
  	
  	repaint();
  	
	} // end of setColors
	
	public void setBorderColor(Color color)
	{
		// Takes effect on the next repaint; this setter does not call repaint.
		this.borderColor = color;
		
	} // end of setBorderColor
	
	public void setIconType(int type)
	{
		this.iconType = type;
		
	} // end of setIconType
	
	public void paint(Graphics g)
	{
		if ((style == -1) || (fillColor == null) || (pressColor == null))
		{
			super.paint(g);
			return;
		}
		
		// Get the Graphics2D and set High Qualty for antialiasing
		Graphics2D g2 = (Graphics2D)g;
		
		// Saved so the antialiasing hint can be restored before super.paint draws the label.
		Object bfRenderingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
			                  RenderingHints.VALUE_ANTIALIAS_ON);
		
		boolean pressed = getModel().isPressed();
		
		// Example: height 25 with a shadow gives a face 23 high, a 2-pixel shadow offset and a
		// face 2 pixels narrower than the component.
		int buttonHeight = shadowed ? (int)(getHeight()*0.92) : getHeight();
		int buttonShadow = getHeight() - buttonHeight;
		int buttonWidth  = getWidth() - buttonShadow;
		
		// With height 25 and arcRatio 1.0, arcW is 25 and the border arc topArcW is 22.
		int arcW = (int)(buttonHeight*arcRatio);
		int topArcW = (int)((buttonHeight - 3)*arcRatio);
		
		Area blAreaTemp = null;
		Area trAreaTemp = null;
		
		Color blColor = null;
	  Color trColor = null;
	  
	  // Swapping the ends reverses the gradient, so a pressed face looks inverted.
	  if (pressed)
	  {
	  	trColor = pressColor;
    	blColor = fillColor;
	  }
	  else
	  {
	  	trColor = fillColor;
	  	blColor = pressColor;
	  }
	  
	  // Draw Shadow if the button is not pressed
	  if (!pressed && shadowed)
	  {
	  	g2.setPaint(new GradientPaint(0, 0, Color.gray.darker(), 0, getHeight(), Color.lightGray));
	  	// The shadow is the face shape shifted right and down by the offset; it is skipped while
	  	// pressed.
	  	g.fillRoundRect(buttonShadow, buttonShadow, buttonWidth, buttonHeight, arcW, arcW);
	  }
	  
		if (style == 0)
		{
			// Draw Top Panel
	  	g2.setPaint(new GradientPaint(0, 0, trColor, 0, (int)(getHeight()*gradientScale), blColor));
	  	
	    g.fillRoundRect(0, 0, buttonWidth, buttonHeight, arcW, arcW);
		}
		else if (style == 1)
		{
			// The whole face is filled with the top gradient first, then tmpArea (the face minus
			// its upper half) is repainted with a reversed gradient that runs from half height to
			// 1.1 times the height.
			double newGrad = 0.4;
			
			// Top Panel
			RoundRectangle2D.Double tmpRect = new RoundRectangle2D.Double(0, 0, buttonWidth, buttonHeight, arcW, arcW);
			Area tmpArea = new Area(tmpRect);
			Rectangle tmpRect2 = new Rectangle(0, 0, buttonWidth, buttonHeight/2);
			tmpArea.subtract(new Area(tmpRect2));
			
			((Graphics2D)g).setPaint(new GradientPaint(0, 0, trColor, 0, (int)(buttonHeight*newGrad), blColor));
			g2.fill(tmpRect);
			
			// Bottom Panel
			((Graphics2D)g).setPaint(new GradientPaint(0, (int)(buttonHeight*0.5), blColor,
			                                         0, (int)(buttonHeight*(1.5-newGrad)), trColor));
	    g2.fill(tmpArea);
		}
		
		else if ((style == 2) || (style == 3))
		{
			// Example: width 80 and arcRatio 1.0 give (80-12)/80 = 0.85, so the highlight is 68
			// wide and shifted 6 pixels in to stay centered.
			double newWidthRatio = (double)(buttonWidth-12*arcRatio) / buttonWidth;
			Color newColor = null;
			
			if (pressed) {
				newColor = pressColor;
			} else {
				newColor = fillColor;
			}
			
			g2.setPaint(new GradientPaint(0, 0, newColor, 0, (int)(getHeight()*gradientScale), Color.white));
			
			RoundRectangle2D.Double newRect  = new RoundRectangle2D.Double(0, 0, buttonWidth, buttonHeight, arcW, arcW);
			Rectangle newRectTmp = new Rectangle(0, 0, buttonWidth, (int)(buttonHeight*0.4));
			
			g2.fill(newRect);
			
			// The highlight is the face shape scaled to 40% height; style 2 also moves it down by
			// 8% of the height, so 2 pixels at height 25.
			AffineTransform newAf = AffineTransform.getScaleInstance(newWidthRatio, 0.4);
			double newGap = 0;
			
			if (style == 2) {
				newGap = buttonHeight*0.08;
			}
			
			AffineTransform newAf2 = AffineTransform.getTranslateInstance((buttonWidth - buttonWidth*newWidthRatio) / 2.0, newGap);
			Shape newShapeTmp  = newAf.createTransformedShape(newRect);
			Shape newShapeTmp2 = newAf2.createTransformedShape(newShapeTmp);
			Area  newArea      = new Area(newShapeTmp2);
			
			// The highlight is clipped to the top 40% of the face, which is 10 rows at height 25.
			newArea.intersect(new Area(newRectTmp));
			
			// The gradient starts above the top edge, so the highlight fades from near white to
			// the face color.
			g2.setPaint(new GradientPaint(0, -(getHeight()/2), Color.white, 0, (int)(getHeight()*gradientScale), newColor));
			g2.fill(newArea);
		}
		else if (style == 4)
			{
				g.setColor(trColor);
				g2.fill(new Rectangle(0, 0, buttonWidth, buttonHeight));
			}
	    else if (style == 5)
		    {
		    	// 5번만 특수하게 꼭대기보다 아래에서 칠한다.
		    	g2.setPaint(new GradientPaint(0, (int)(getHeight()*gradientScale), Color.white, 0, getHeight(), trColor, false));
		    	g2.fill(new RoundRectangle2D.Double(0, 0, buttonWidth, buttonHeight, arcW, arcW));
	    	}
	    else
		    {
		    	g2.setPaint(new GradientPaint(0, 0, trColor.darker(), 0, (int)(getHeight()*gradientScale), blColor));
	  	    g.fillRoundRect(0, 0, buttonWidth, buttonHeight, arcW, arcW);
    	}
		
		// Draw Border
		if (borderColor != null)
		{
		  g.setColor(borderColor);
		  // Width-1 and height-1 keep the stroke inside the face; the smaller topArcW makes the
		  // border arc match the face corners.
		  g.drawRoundRect(0, 0, buttonWidth-1, buttonHeight-1, topArcW, topArcW);
		}
		
		// The icon is drawn before super.paint, so the label text lands on top of it.
		drawIcon(g, buttonWidth, buttonHeight);
		
		// Restore RenderingHint
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, bfRenderingHint);
		
		super.paint(g);
		
	} // end of paint
	
	private void drawIcon(Graphics g, int bW, int bH)
	{
		if (iconType > 0)
		{
			Graphics2D g2 = (Graphics2D)g;
			
			// Example: width 80 gives quarter 20, half 40 and quarter3 60, the x positions of the
			// icon points.
			int quarter = bW/4;
			int half    = bW/2;
			int quarter3 = bW*3/4;
			
			// Disabled buttons get a gray icon; types 7 and 8 replace this with the foreground
			// color.
			if (isEnabled()) {
				g.setColor(Color.black);
			} else {
				g.setColor(Color.gray);
			}
			
			if ((iconType >= 1) && (iconType <= 4))
			{
				Polygon poly = new Polygon();
				// An upward triangle: apex at 30% of the height, base at 60%, spanning the middle
				// half of the width.
				int top = (int)(bH * 3 / 10);
				int btm = (int)(bH * 6 / 10);
				poly.addPoint(half, top);
				poly.addPoint(quarter, btm);
				poly.addPoint(quarter3, btm);
				
				double angle = 0;
				
				// 1, 2, 3, 4는 회전 각을 바꿔 그림
				if (iconType == 1) {
					angle = 0;
				} else if (iconType == 2) {
					angle = Math.PI;
				} else if (iconType == 3) {
					angle = Math.PI * 3 / 2;
				} else if (iconType == 4) {
					angle = Math.PI / 2;
				}
				
				// Rotation is about the center and clockwise on screen, so 1 points up, 2 down, 3
				// left and 4 right.
				AffineTransform af = AffineTransform.getRotateInstance(angle, bW/2, bH/2);
				g2.fill(af.createTransformedShape(poly));
				poly = null;
				af = null;
			}
			else if (iconType == 5) // up/down arrow icon
			{
				Polygon poly1 = new Polygon();
				Polygon poly2 = new Polygon();
				
				// Type 5 is two triangles, up and down, with a 2-pixel gap across the vertical
				// center.
				int top = (int)(bH/4);
				int center = (int)(bH/2);
				int btm = (int)(bH * 3 / 4);
				
				poly1.addPoint(half, top);
				
				poly1.addPoint(quarter, center - 1);
				poly1.addPoint(quarter3, center - 1);
				
				poly2.addPoint(quarter, center + 1);
				poly2.addPoint(quarter3, center + 1);
				
				poly2.addPoint(half, btm);
				
				g2.fill(poly1);
				g2.fill(poly2);
				
				poly1 = null;
				poly2 = null;
				
			}
			// 7, 8: 위/아래 꺾쇠 모양 아이콘
			else
			{
				// The chevron scales with the font, e.g. a 12-point font gives iconSize 3 and a
				// 6-pixel-wide chevron near the top edge; other icon types above 5 draw nothing.
				int fontSize = this.getFont().getSize();
				int iconSize  = 0;
				iconSize = fontSize / 4;

				int leftWidth = iconSize * 2;

				if (iconType == 7)
				{
					g.setColor(getForeground());

					g.drawLine((bW - leftWidth) / 2, iconSize, bW / 2, 1);
					g.drawLine(bW/2, 1, (bW + leftWidth) / 2, iconSize);
				}
				else if (iconType == 8)
				{
					g.setColor(getForeground());

					g.drawLine((bW - leftWidth) / 2, 1, bW / 2, iconSize);
					g.drawLine(bW/2, iconSize, (bW + leftWidth) / 2, 1);
				}

			}

		} // end of if
		
	} // end of drawIcon
	
} // End of ColorButton
