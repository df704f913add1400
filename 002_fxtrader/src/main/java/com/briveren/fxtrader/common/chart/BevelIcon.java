package com.briveren.fxtrader.common.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;

public class BevelIcon extends JComponent{
  
  public BevelIcon(int strength, int type){
    bevelWidth = strength;
    style = type;
  }
  
  public BevelIcon(){
    this(2, 0);
  }
  
  /**
  * Draws a sample bevel based on an x, y origin and the passed in geometry
  */
  public void drawBevel(Graphics g, Color brighter, Color darker, int x, int y, int w, int h){
    // draw the top and left side bevel
    g.setColor(brighter);
    for(int i = 0; i< bevelWidth/2; i++){
      g.drawLine(x, y+i, w,y+i);
      g.drawLine(x+i, y, x+i, h);
    }
    
    // draw the bottom and right side bevel
    g.setColor(darker);
    for(int i = 0; i< bevelWidth/2; i++){
      g.drawLine(x, h+i, w, h+i);
      g.drawLine(w+i,y, w+i,h);
    }
  }
  
  /**
  * Renders a new icon which is based on the old one, but may be a different size. Allows for a bevel and insets
  * to be put inside the new icon
  */
  public Image renderIcon(ImageIcon icon, Color color, int style /* 0 none, 1 lowered, 2 raised */){
    int width = icon.getIconWidth()+left+right;
    int height = icon.getIconHeight()+top+bottom;
    JFrame frame = new JFrame();
    frame.addNotify();
    Image img = frame.createImage(width,height);
    frame.removeNotify();
    this.style = style;
    Color bgColor = color;
    if(img != null){
      Graphics g = img.getGraphics();
      g.setColor(Color.lightGray);
      g.fillRect(0,0,width,height);
      if(this.style == 1){
        drawBevel(g,bgColor.darker(),bgColor.brighter(),0,0,width-bevelWidth,height-bevelWidth);
      }
      if(this.style == 2){
        drawBevel(g,bgColor.brighter(),bgColor.darker(),0,0,width-bevelWidth,height-bevelWidth);
      }
      if(this.style == 0){
        // do nothing
      }
      g.drawImage(icon.getImage(),left,top,icon.getIconWidth(),icon.getIconHeight(),icon.getImageObserver());
    }
    return img;
  }
  
  protected int bevelWidth;
  protected int top = 2;
  protected int bottom = 2;
  protected int left =2;
  protected int right =2;
  protected int style = 0;
}
