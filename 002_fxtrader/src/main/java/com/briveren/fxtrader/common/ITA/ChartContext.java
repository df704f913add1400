/*
 * Declares what a chart renderer asks of its hosting panel. This covers overall size and first
 * visible index, shared colours, and data series looked up by tag. It also covers per-renderer
 * bounds, insets and font, redraw requests, visibility, selection and highlight state, and two
 * resource bundles.
 */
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
    public int getFirstVisibleIndex();
    public Graphics getGraphics();
    public Color getAxisColor();
    public Color getGridColor();
    public Color getTextColor();

    public DataSeries getDataSet(String tag);

    public Rectangle getBounds(ChartRenderer indicator);
    public Rectangle getInnerBounds(ChartRenderer indicator);
    public Insets getInsets2(ChartRenderer indicator);
    public Font getFont2(ChartRenderer indicator);

    public void invalidate(ChartRenderer indicator);

    public boolean isVisible(ChartRenderer indicator);
    public boolean isSelected2(ChartRenderer indicator);
    public boolean isHighlighted(ChartRenderer indicator);

    public ResourceBundle getBundle();
    public ResourceBundle getLabelBundle();
}
