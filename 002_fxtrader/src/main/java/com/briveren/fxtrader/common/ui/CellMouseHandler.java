/*
 * Mouse listener for one cell label of a DatePopup. On release it passes its fixed row and column
 * to the popup's calendar and then refreshes the popup. Entering and leaving swap the label's
 * border between the popup's hover and normal borders.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

class CellMouseHandler extends MouseAdapter {

  final int row;
  final int column;
  final DatePopup panel;

  CellMouseHandler(DatePopup panel, int row, int column) {
    this.panel = panel;
    this.row = row;
    this.column = column;
  }

  @Override
  public void mouseReleased(MouseEvent evt) {
    panel.calendar.add(row, column);
    panel.refresh();
  }

  @Override
  public void mouseEntered(MouseEvent evt) {
    ((JLabel)evt.getSource()).setBorder(panel.hoverBorder);
  }

  @Override
  public void mouseExited(MouseEvent evt) {
    ((JLabel)evt.getSource()).setBorder(panel.normalBorder);
  }

}
