/*
 * A combo whose list holds only the selected date text. Its calendar holds today's date and feeds
 * the popup's today line. calendar and todayLabel are created by the popup during UI setup, and
 * setDate depends on both.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ComboBoxUI;

public class DateCombo
    extends JComboBox {
  protected SimpleDateFormat dateFormat;
  protected Calendar calendar;
  protected JLabel todayLabel;

  /**
   * Passing nulls makes getBackground fall back to the look and feel colours.
   */
  public DateCombo() {
    this(null, null);
  }

  public DateCombo(Color bgEnabled, Color bgDisabled) {
    // Set after the superclass constructor, which already installed the UI and popup.
    dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);
    enabledBackground = bgEnabled;
    disabledBackground = bgDisabled;
    setBorder(new LineBorder(Color.gray));
    setKeySelectionManager(null);
  }

  public void setDateFormat(SimpleDateFormat newDateFormat) {
    dateFormat = newDateFormat;
  }

  private Color enabledBackground = null;
  private Color disabledBackground = null;

  /**
   * Each selection replaces the whole item list with the one new item.
   */
  public void setSelectedItem(Object obj) {
    this.removeAllItems();
    this.addItem(obj);
    super.setSelectedItem(obj);
  }

  /**
   * Copies the date into calendar, updates the today line, and selects the formatted text. A null
   * date changes nothing and returns false.
   */
  public boolean setDate(Calendar cal) {
    if (cal != null) {
      calendar.setTime(cal.getTime());
      todayLabel.setText("  Today : " +
                         dateFormat.format(calendar.getTime()));

      setSelectedItem(dateFormat.format(calendar.getTime()));

      return true;
    }
    return false;
  }

  public void updateUI() {
     final ComboBoxUI newUI = (ComboBoxUI) UIManager.getUI(this);

    setUI(new DateComboBoxUI(this));
  }

  /**
   * Returns the colour set for the current enabled state, or the default when that colour is null.
   */
  public Color getBackground() {
    if (this.isEnabled() && this.enabledBackground != null) {
      return this.enabledBackground;
    }
    else if (!this.isEnabled() && this.disabledBackground != null) {
      return this.disabledBackground;

    }
    else {
      return super.getBackground();
    }
  }
}
