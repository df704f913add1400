package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ResourceBundle;

public interface ChartContext
{
    public int getWidth();
public int getHeight2();
    public Graphics getGraphics();
    public Color getAxisColor();
    public Color getGridColor();
    public Color getTextColor();

    public DataSeries getDataSet(String tag);

    public Rectangle getBounds(Indicator indicator);
    public Rectangle getInnerBounds(Indicator indicator);
    public Insets getInsets2(Indicator indicator);
    public Font getFont2(Indicator indicator);

    public void invalidate(Indicator indicator);

    public boolean isVisible(Indicator indicator);
    public boolean isSelected2(Indicator indicator);
    public boolean isHighlighted(Indicator indicator);

    public ResourceBundle getBundle();
    public ResourceBundle getLabelBundle();
}
