/*
 * Forwards mouse drag events to the owning tool through its self reference, which the tool's
 * constructor sets to itself.
 */
package com.briveren.fxtrader.indicator;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class DragMotionAdapter extends MouseMotionAdapter {
  final DragRectangleTool owner;
  DragMotionAdapter(DragRectangleTool owner) {
    this.owner = owner;
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    owner.self.onMouseDragged(e);
  }
}
