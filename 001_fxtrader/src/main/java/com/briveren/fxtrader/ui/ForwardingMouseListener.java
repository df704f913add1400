package com.briveren.fxtrader.ui;

import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

final class ForwardingMouseListener extends MouseInputAdapter
{
  final QuoteWidget host;

  ForwardingMouseListener(QuoteWidget host)
  {
    this.host = host;
  }

  /**
   * Translates the event into the parent's coordinates and dispatches it to the parent container of the host
   *
   * @param event the mouse event to be forwarded
   */
  private void forwardEvent(MouseEvent event)
  {
    Container parent = host.getParent();
    if (parent != null)
    {
      Point parentPoint = SwingUtilities.convertPoint(host, event.getPoint(), parent);
      event.translatePoint(parentPoint.x - event.getX(), parentPoint.y - event.getY());
      event.setSource(parent);
      parent.dispatchEvent(event);
    }
  }

  // forward these events to the parent component
  @Override
  public void mousePressed(MouseEvent e)
  {
    forwardEvent(e);
  }

  @Override
  public void mouseReleased(MouseEvent e)
  {
    forwardEvent(e);
  }

  @Override
  public void mouseDragged(MouseEvent e)
  {
    forwardEvent(e);
  }
}
