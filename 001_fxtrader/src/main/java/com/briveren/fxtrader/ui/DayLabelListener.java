/*
 * A mouse listener for a DatePopup's navigation labels. A release moves the popup's calendar by a
 * fixed amount of one field and redraws it, and hovering swaps the label's border.
 */
package com.briveren.fxtrader.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

class DayLabelListener
    extends MouseAdapter {
  final int calendarField;
  final int amount;
  final DatePopup dp;

  DayLabelListener(DatePopup dp,int calendarField, int amount) {
    this.dp = dp;
    this.calendarField = calendarField;
    this.amount = amount;
  }

  public void mouseReleased(MouseEvent me) {

    // With Calendar.MONTH and -1, this steps back one month before refreshCalendar redraws the
    // grid.
    dp.calendar.add(calendarField, amount);
    dp.refreshCalendar();

  }

  /**
   * The source is cast to JLabel, so this listener must only be attached to labels.
   */
  public void mouseEntered(MouseEvent me) {
    ( (JLabel) me.getSource()).setBorder(dp.hoverBorder);
  }

  public void mouseExited(MouseEvent me) {
    ( (JLabel) me.getSource()).setBorder(dp.normalBorder);
  }

}
