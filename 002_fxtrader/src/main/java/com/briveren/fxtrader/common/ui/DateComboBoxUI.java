/*
 * A combo box UI for a DateCombo that replaces the list popup with a DatePopup and the arrow
 * button with a GradientButton.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

class DateComboBoxUI
    extends BasicComboBoxUI {
  final DateCombo combo;

  DateComboBoxUI(DateCombo combo) {
    this.combo = combo;
  }

  protected ComboPopup createPopup() {
    // comboBox is the inherited field holding the installed combo box; it is passed along with the
    // DateCombo.
    return new DatePopup(combo, comboBox);
  }

  protected JButton createArrowButton() {
    JButton b = null;
    b = new GradientButton(new Color(154, 154, 154), new Color(00, 100, 255), "",
                        2, 0.0, false,
                        new Color(154, 154, 154));
    ( (GradientButton) b).setArrowDirection(2);
    return b;
  }
}
