/*
 * An action bound in the title pane's action map. It opens the window menu by clicking it when
 * show is true, and hides the menu otherwise.
 */
package com.briveren.fxtrader.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class WindowMenuAction
    extends AbstractAction {
  private boolean show;
  final TitlePane tp;
  public WindowMenuAction(TitlePane tp, boolean show) {
    this.tp = tp;
    this.show = show;
  }

  public void actionPerformed(ActionEvent e) {
    if (show) {
      tp.getWindowMenu().doClick();
    }
    else {
      tp.getWindowMenu().setVisible(false);
    }
  }
}
