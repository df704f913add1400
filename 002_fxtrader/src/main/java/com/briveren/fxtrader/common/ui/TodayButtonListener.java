/*
 * A mouse listener for the today label. Hovering changes its background, and a release closes the
 * popup and puts the formatted date into the combo.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class TodayButtonListener
    implements MouseListener {
  final DatePopup dp;

  TodayButtonListener(DatePopup dp ) {
    this.dp = dp;
  }

  public void mousePressed(MouseEvent me) {
  }

  public void mouseClicked(MouseEvent me) {
  }

  public void mouseReleased(MouseEvent me) {
    dp.dateCombo.todayLabel.setBackground(dp.todayBackground);
    dp.hide();
    // Uses the DateCombo's own calendar rather than the popup's calendar that day-cell clicks
    // change.
    dp.combo.setSelectedItem(dp.dateCombo.dateFormat.format(dp.dateCombo.calendar.getTime()));
    dp.combo.requestFocus();
  }

  public void mouseEntered(MouseEvent me) {
    dp.dateCombo.todayLabel.setBackground(dp.hoverBackground);
  }

  public void mouseExited(MouseEvent me) {
    dp.dateCombo.todayLabel.setBackground(dp.todayBackground);
  }
}
