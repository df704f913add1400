package com.briveren.fxtrader.common.ITA;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

// Passes the chart's mouse drags on to a drawing tool.
class DrawingMotionListener extends MouseMotionAdapter
{
  protected ChartObject tool;

  DrawingMotionListener(ChartObject tool)
  {
    this.tool = tool;
  }

  @Override
  public void mouseDragged(MouseEvent e)
  {
    tool.onMouseDragged(e);
  }

  // between its two clicks the channel tool's parallel line follows the mouse (state 2); the other
  // states that handle drags only occur while the button is down
  @Override
  public void mouseMoved(MouseEvent e)
  {
    tool.onMouseDragged(e);
  }
}
