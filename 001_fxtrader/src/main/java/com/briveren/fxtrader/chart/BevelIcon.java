package com.briveren.fxtrader.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;

/** This class let you create 3D image icon for use with your components */
public class BevelIcon extends JComponent
{
  public BevelIcon(int bevelthickness,int beveltype)
  {
    thickness=bevelthickness;
    bevelType=beveltype;
  }
  /** Convenience constructor with thickness of 2 pixels and no beveling */
  public BevelIcon()
  {
    this(2,0);
  }
  /** Draw a bevel area on the given graphics surface */
  public void drawBevel(Graphics g,Color coolest,Color warmest,
    int left,int top,int right,int bottom)
  {
    g.setColor(coolest);
    for(int lw=0;lw<(thickness/2);lw++)
    {
      g.drawLine(left,top+lw,right,top+lw); /* Top edge */
      g.drawLine(left+lw,top,left+lw,bottom); /* Left edge */
    }
    g.setColor(warmest);
    for(int lw=0;lw<(thickness/2);lw++)
    {
      g.drawLine(left,bottom+lw,right,bottom+lw); /* Bottom edge */
      g.drawLine(right+lw,top,right+lw,bottom); /* Right edge */
    }
  }
  /** Create a new image with the given settings for thickness, beveltype */
  public Image createBeveledImage(ImageIcon source,Color bgcolor,int bvltype)
  {
    int img_w=source.getIconWidth()+padLeft+padRight;
    int img_h=source.getIconHeight()+padTop+padBottom;
    JFrame f=new javax.swing.JFrame(); f.addNotify(); /* Needed to create image */
    Image result=f.createImage(img_w,img_h); f.removeNotify();
    bevelType=bvltype; /* Make the change effective for this bevel operation */
    Color defaultcolor=bgcolor;
    if(result!=null)
    {
      Graphics g=result.getGraphics();
      g.setColor(Color.lightGray); /* Always, always wipe out the canvas */
      g.fillRect(0,0,img_w,img_h);
      /* Then draw bevel arearound perimeter of image, as per state of 'bevelType' flag */
      if(bevelType==1) drawBevel(g,defaultcolor.darker(),defaultcolor.brighter(),
        0,0,img_w-thickness,img_h-thickness);
      if(bevelType==2) drawBevel(g,defaultcolor.brighter(),defaultcolor.darker(),
        0,0,img_w-thickness,img_h-thickness);
      if(bevelType==0) /* no beveling */;
      /* Now copy the given Image Bitmap onto the new image (with bevels?) */
      g.drawImage(source.getImage(),padLeft,padTop,
        source.getIconWidth(),source.getIconHeight(),
        source.getImageObserver());
    }
    return result;
  }
  protected int thickness=2;
  protected int padTop=2;
  protected int padBottom=2;
  protected int padLeft=2;
  protected int padRight=2;
  protected int bevelType=0; /* 0-none, 1-down 2-up */
}
