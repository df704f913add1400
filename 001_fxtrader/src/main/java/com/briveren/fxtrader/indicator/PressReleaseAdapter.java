/*
 * Forwards mouse press and release events to the owning tool's onMousePressed and onMouseReleased
 * through its self reference.
 */
package com.briveren.fxtrader.indicator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PressReleaseAdapter extends MouseAdapter {
  final DragRectangleTool owner;
  PressReleaseAdapter(DragRectangleTool owner) {
    this.owner = owner;
  }

  @Override
  public void mousePressed(MouseEvent e) {
    owner.self.onMousePressed(e);
  }
  @Override
  public void mouseReleased(MouseEvent e) {
    owner.self.onMouseReleased(e);
  }
}
