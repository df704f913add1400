/*
 * A mouse listener for a DatePopup's day cells. A release picks the clicked day, closes the popup,
 * writes the formatted date into the combo and gives it focus. Hovering swaps the cell background.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;

import javax.swing.JLabel;

import com.briveren.fxtrader.common.util.NumberUtil;

class DayCellListener
    implements MouseListener {
  final DatePopup dp;
  DayCellListener(DatePopup dp) {
    this.dp = dp;
  }

  public void mousePressed(MouseEvent me) {
  }

  public void mouseClicked(MouseEvent me) {
  }

  public void mouseReleased(MouseEvent me) {
       Object obj = null;
       try {
         JLabel dayLabel = ( (JLabel) me.getSource());
         if (dayLabel != null) {
          dayLabel.setBackground(dp.dayBackground);
           // the cell text is the day of the month
           int day = NumberUtil.parseInt(dayLabel.getText(),1);
          dp.calendar.set(Calendar.DAY_OF_MONTH,
                      day);
           dp.hide();
          // The selected item is the date string made with dateFormat, not a Date object.
          dp.combo.setSelectedItem(dp.dateCombo.dateFormat.format(dp.calendar.getTime()));

           dp.combo.requestFocus();

         }
       }
       catch (Exception ex) {}

  }

  public void mouseEntered(MouseEvent me) {
    ( (JLabel) me.getSource()).setBackground(dp.hoverBackground);
  }

  public void mouseExited(MouseEvent me) {
    ( (JLabel) me.getSource()).setBackground(dp.dayBackground);
  }
}
