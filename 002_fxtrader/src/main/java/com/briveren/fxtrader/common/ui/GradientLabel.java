/*
 * Paints a label whose background is a vertical gradient between two colors in one of six styles,
 * with normal label painting on top. paint fills the shape for the current style, optionally
 * outlines it, then calls super.paint for text and border, and restores the antialiasing hint it
 * changed. setStyle and setColors keep style 3's etched border matched to the colors.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

public class GradientLabel extends JLabel {

    private Color gradientStart=null;
    private Color gradientEnd=null;
    private int style=0;
    private Color borderColor=null;
    private double splitRatio=0.5;

    /**
     * Defaults to white-to-white in style 2.
     */
    public GradientLabel() {
        this(Color.white,Color.white,"",2);
    }

    public GradientLabel(Color start,Color end,String text,int style) {
        super(text);
        gradientStart=start;
        gradientEnd=end;
        setStyle(style);
    }

    /**
     * Set two colors to create a GradientPaint
     * @param start	The start color for the paint
     * @param end	The end color for the paint
     */
    public void setColors(Color start,Color end) {
        gradientStart=start;
        gradientEnd=end;
        if(style==3) {
            setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED,gradientEnd,gradientStart));
        }
        repaint();
    }

    /**
     * Values outside 0 to 5 fall back to 0; style 3 gets a raised etched border with the end color
     * as highlight and the start color as shadow.
     */
    public void setStyle(int style) {
        if(style>=0&&style<=5)
            this.style=style;
        else
            this.style=0;

        if(this.style==3) {
            setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED,gradientEnd,gradientStart));
        }
    }

    /**
     * Reports the gradient end color whatever setBackground was given.
     */
    public Color getBackground() {
        return gradientEnd;
    }

    /**
     * JLabel is non-opaque by default, so super.paint adds the text without covering the gradient;
     * with either color null, nothing custom is drawn.
     */
    public void paint(Graphics g) {
        Graphics2D g2d=(Graphics2D)g;
        Object hint=g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

        if(gradientStart!=null&&gradientEnd!=null) {
            // Style 0 draws a rounded end-color body, then a rounded top part with a start-to-end
            // gradient over 40% of the height. The top part runs to splitRatio, so height 20 ends
            // the gradient at y 8 and fills 10 px.
            if(style==0) {
                g.setColor(gradientEnd);
                g.fillRoundRect(1,0,getWidth()-2,getHeight()-1,5,5);
                ((Graphics2D)g).setPaint(new GradientPaint(0,0,gradientStart,0,(int)(getHeight()*0.4),gradientEnd));
                g.fillRoundRect(1,0,getWidth()-2,(int)(getHeight()*splitRatio),10,10);
            }
            else
                if(style==1) {
                    ((Graphics2D)g).setPaint(new GradientPaint(0,0,gradientStart,0,(int)getSize().getHeight(),gradientEnd));
                    // Style 1 uses a full-height gradient in a rounded shape.
                    g.fillRoundRect(1,0,getWidth()-2,getHeight()-1,5,5);
                }
                else
                    if(style==2) {
                        ((Graphics2D)g).setPaint(new GradientPaint(0,0,gradientStart,0,(int)(getSize().getHeight()*splitRatio),gradientEnd));
                        // Style 2 applies the gradient over the top splitRatio of the height;
                        // GradientPaint holds the end color beyond that point.
                        g.fillRect(0,0,getWidth(),getHeight());
                    }
                    else
                        if(style==3) {
                            ((Graphics2D)g).setPaint(new GradientPaint(0,0,gradientStart,0,(int)getSize().getHeight(),gradientEnd));
                            g.fillRect(0,0,getWidth(),getHeight());
                        }
                        else
                            if(style==4) {
                                ((Graphics2D)g).setPaint(new GradientPaint(0,0,gradientStart,0,(int)getSize().getHeight()/2,gradientEnd));
                                // Styles 4 and 5 paint the same mirror: start-to-end down to the
                                // middle, then end-to-start to the bottom. The top fill runs 5 px
                                // past the middle and is overlapped by the bottom one, so height
                                // 30 fills 0 to 20, then 15 to 30.
                                g.fillRect(0,0,getWidth(),getHeight()/2+5);
                                ((Graphics2D)g).setPaint(new GradientPaint(0,(int)getSize().getHeight()/2,gradientEnd,0,(int)getSize().getHeight(),gradientStart));
                                g.fillRect(0,getHeight()/2,getWidth(),getHeight()/2);
                            }
                            else
                                if(style==5) {
                                    ((Graphics2D)g).setPaint(new GradientPaint(0,0,gradientStart,0,(int)getSize().getHeight()/2,gradientEnd));
                                    g.fillRect(0,0,getWidth(),getHeight()/2+5);
                                    ((Graphics2D)g).setPaint(new GradientPaint(0,(int)getSize().getHeight()/2,gradientEnd,0,(int)getSize().getHeight(),gradientStart));
                                    g.fillRect(0,getHeight()/2,getWidth(),getHeight()/2);
                                }
            // The outline is rounded for styles 0 and 1 to match their fill, and square otherwise.
            if(borderColor!=null) {
                g.setColor(borderColor);
                if(style==0||style==1) {
                    g.drawRoundRect(1,0,getWidth()-2,getHeight()-1,5,5);
                }else {
                    g.drawRect(1,0,getWidth()-2,getHeight()-1);
                }
            }
        }
        super.paint(g);
        // Restores the saved hint so later painting with this Graphics is unaffected.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,hint);
    }
}
