package com.briveren.fxtrader.ui;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

class DateComboBoxUI
    extends BasicComboBoxUI {
  final DateComboBox combo;

  DateComboBoxUI(DateComboBox combo) {
    this.combo = combo;
  }

  protected ComboPopup createPopup() {
    return new DatePopup(combo, comboBox);
  }

  protected JButton createArrowButton() {
    JButton b = null;
    b = new ColorButton(new Color(154, 154, 154), new Color(00, 100, 255), "",
                        2, 0.0, false,
                        new Color(154, 154, 154));
    ( (ColorButton) b).setIconType(2);
    return b;
  }
}
