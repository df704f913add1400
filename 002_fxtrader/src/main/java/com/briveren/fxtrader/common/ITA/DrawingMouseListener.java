/*
 * Each button event goes to the matching ChartObject handler; ChartObject adds and removes this
 * listener in addListeners and removeListeners, so a tool sees events only while registered.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Passes the chart's mouse button events on to a drawing tool.
class DrawingMouseListener extends MouseAdapter
{
  protected ChartObject tool;

  DrawingMouseListener(ChartObject tool)
  {
    this.tool = tool;
  }

  @Override
  public void mousePressed(MouseEvent e)
  {
    tool.onMousePressed(e);
  }

  @Override
  public void mouseReleased(MouseEvent e)
  {
    tool.onMouseReleased(e);
  }

  /**
   * Clicks, enters and exits reach handlers that ChartObject leaves empty.
   */
  @Override
  public void mouseClicked(MouseEvent e)
  {
    tool.mouseClicked(e);
  }

  @Override
  public void mouseEntered(MouseEvent e)
  {
    tool.mouseEntered(e);
  }

  @Override
  public void mouseExited(MouseEvent e)
  {
    tool.mouseExited(e);
  }
}
