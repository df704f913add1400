package com.briveren.fxtrader.common.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * The popup of the combo: a month calendar with year and month arrows, the
 * days of the month and a today line. Clicking a day or the today line puts
 * that date into the combo in its date format.
 */
class DatePopup
    extends BasicComboPopup {
  final DateCombo dateCombo;
  final JComboBox combo;
  // the month shown; the combo's own calendar holds today
  Calendar calendar = Calendar.getInstance();
  Color dayBackground = Color.white;
  Color hoverBackground = new Color(180, 210, 255);
  Color todayBackground = new Color(230, 230, 230);
  Border normalBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
  Border hoverBorder = BorderFactory.createLineBorder(Color.gray);
  SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
  JLabel monthLabel;
  JPanel dayPanel = new JPanel(new GridLayout(0, 7));

  DatePopup(DateCombo dateCombo, JComboBox combo) {
    super(combo);
    this.dateCombo = dateCombo;
    this.combo = combo;
    // runs while the combo is being built, before its own fields are set
    if (dateCombo.calendar == null) {
      dateCombo.calendar = Calendar.getInstance();
    }
    dateCombo.todayLabel = new AntialiasedLabel2(this, "", JLabel.LEFT);
    dateCombo.todayLabel.setOpaque(true);
    dateCombo.todayLabel.setBackground(todayBackground);
    dateCombo.todayLabel.addMouseListener(new TodayButtonListener(this));

    monthLabel = new AntialiasedLabel2(this, "", JLabel.CENTER);
    JPanel west = new JPanel(new GridLayout(1, 2));
    west.add(arrowLabel("<<", Calendar.YEAR, -1));
    west.add(arrowLabel("<", Calendar.MONTH, -1));
    JPanel east = new JPanel(new GridLayout(1, 2));
    east.add(arrowLabel(">", Calendar.MONTH, 1));
    east.add(arrowLabel(">>", Calendar.YEAR, 1));
    JPanel header = new JPanel(new BorderLayout());
    header.add(west, BorderLayout.WEST);
    header.add(monthLabel, BorderLayout.CENTER);
    header.add(east, BorderLayout.EAST);

    JPanel weekPanel = new JPanel(new GridLayout(1, 7));
    String[] weekdays = new DateFormatSymbols(Locale.ENGLISH).getShortWeekdays();
    for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
      weekPanel.add(new AntialiasedLabel2(this, weekdays[i], JLabel.CENTER));
    }
    dayPanel.setBackground(dayBackground);

    JPanel monthPanel = new JPanel(new BorderLayout());
    monthPanel.add(weekPanel, BorderLayout.NORTH);
    monthPanel.add(dayPanel, BorderLayout.CENTER);

    removeAll();
    setLayout(new BorderLayout());
    add(header, BorderLayout.NORTH);
    add(monthPanel, BorderLayout.CENTER);
    add(dateCombo.todayLabel, BorderLayout.SOUTH);
  }

  private JLabel arrowLabel(String text, int field, int amount) {
    JLabel label = new AntialiasedLabel2(this, text, JLabel.CENTER);
    label.setBorder(normalBorder);
    label.addMouseListener(new CellMouseHandler(this, field, amount));
    return label;
  }

  /** Shows the month of the selected date, or of today when none is selected. */
  public void show() {
    comboBox.firePopupMenuWillBecomeVisible();
    try {
      calendar.setTime(dateCombo.dateFormat.parse(String.valueOf(combo.getSelectedItem())));
    }
    catch (ParseException ex) {
      calendar.setTime(dateCombo.calendar.getTime());
    }
    dateCombo.todayLabel.setText("  Today : " +
                                 dateCombo.dateFormat.format(dateCombo.calendar.getTime()));
    refresh();
    show(combo, 0, combo.getHeight());
  }

  /** Fills the day cells for the month of calendar. */
  void refresh() {
    monthLabel.setText(monthFormat.format(calendar.getTime()));
    dayPanel.removeAll();
    Calendar first = (Calendar) calendar.clone();
    first.set(Calendar.DAY_OF_MONTH, 1);
    int cells = 0;
    for (int i = Calendar.SUNDAY; i < first.get(Calendar.DAY_OF_WEEK); i++, cells++) {
      dayPanel.add(new JLabel(""));
    }
    Calendar today = dateCombo.calendar;
    int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    for (int day = 1; day <= days; day++, cells++) {
      JLabel dayLabel = new AntialiasedLabel2(this, String.valueOf(day), JLabel.CENTER);
      dayLabel.setOpaque(true);
      dayLabel.setBackground(dayBackground);
      if (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
          && today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
          && today.get(Calendar.DAY_OF_MONTH) == day) {
        dayLabel.setForeground(Color.blue);
      }
      dayLabel.addMouseListener(new DayCellListener(this));
      dayPanel.add(dayLabel);
    }
    // always six weeks, so the popup keeps its size from month to month
    for (; cells < 42; cells++) {
      dayPanel.add(new JLabel(""));
    }
    dayPanel.revalidate();
    if (isVisible()) {
      pack();
    }
    repaint();
  }
}
