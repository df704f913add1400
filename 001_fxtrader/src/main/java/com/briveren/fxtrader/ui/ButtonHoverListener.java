/*
 * A mouse listener for the title pane's buttons. While the pointer is over a button, it fills the
 * button's content area, red for the close button and light gray for the others. It clears the
 * fill again on exit or release.
 */
package com.briveren.fxtrader.ui;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

class ButtonHoverListener
    extends MouseAdapter {
  final TitlePane tp;
  ButtonHoverListener(TitlePane tp) {
    this.tp = tp;
  }

  public void mouseEntered(MouseEvent evt) {
    if (evt.getSource() instanceof JButton) {
      JButton but = (JButton) evt.getSource();
      but.setContentAreaFilled(true);
      if (but == tp.getCloseButton()) {
        but.setBackground(Color.red);
      }
      else {
        but.setBackground(Color.lightGray);
      }
      but.repaint();
    }
  }

  public void mouseExited(MouseEvent evt) {
    if (evt.getSource() instanceof JButton) {
      JButton but = (JButton) evt.getSource();
      but.setContentAreaFilled(false);
      // A null background makes the button take its parent's background again.
      but.setBackground(null);
      but.repaint();
    }
  }

  public void mouseReleased(MouseEvent evt) {
    if (evt.getSource() instanceof JButton) {
      JButton but = (JButton) evt.getSource();
      // Release also clears the fill, so a clicked button does not stay highlighted under the
      // pointer.
      but.setContentAreaFilled(false);
      but.setBackground(null);
      but.repaint();
    }
  }
}
