/*
 * Shows a modal dialog for picking a date range, either by editing the begin and end date combos
 * or by choosing a preset (day, week, current month, previous month, quarter, year) worked out
 * from a shared static today. A preset choice writes formatted dates into both combos, and every
 * change copies the selected strings into beginValue and endValue. showDialog builds the dialog,
 * blocks in show() until OK or Cancel disposes it, and then copies the two strings into the
 * caller's array, or nulls when the dialog was not confirmed. today holds the time at which the
 * class was initialized until setToday replaces it.
 */
package com.briveren.fxtrader.common.ui;

import com.briveren.fxtrader.common.util.NumberUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class DatePresetDialog extends JDialog implements ActionListener {
    protected JButton okButton = null;
    protected JButton cancelButton = null;
    protected JLabel presetsLabel = new JLabel("Date Presets");
    protected JLabel beginLabel = new JLabel("Beginning date");
    protected JLabel endLabel = new JLabel("Ending date");
    protected JComboBox presetCombo = new JComboBox();
    protected DateCombo beginDate = new DateCombo(Color.white, Color.lightGray);
    protected DateCombo endDate = new DateCombo(Color.white, Color.lightGray);

    /**
     * Only OK sets it; Cancel or closing the window leaves it false, so showDialog returns nulls.
     */
    protected boolean confirmed = false;
    protected String beginValue = null;
    protected String endValue = null;

    protected int dialogWidth = 300;
    protected int dialogHeight = 170;
    /**
     * It is static, so every dialog shares it and every preset is computed from it; it changes
     * only through setToday.
     */
    protected static Calendar today = Calendar.getInstance();
    /**
     * The English locale keeps the month abbreviations in the date strings the same whatever the
     * user's language is.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MMM d",
                                                                 Locale.ENGLISH);

    public DatePresetDialog(Frame owner, String title, int languages) {
        super(owner, title, true);

        setResizable(false);
        setSize(dialogWidth, dialogHeight);

        // Centers the dialog over its owner: an owner 800 pixels wide gives an x offset of (800 -
        // 300) / 2 = 250.
        Point point = owner.getLocation();
        point.x += (owner.getWidth() - dialogWidth) / 2;
        point.y += (owner.getHeight() - dialogHeight) / 2;
        setLocation(point);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        this.okButton = new GradientButton("OK");
        this.cancelButton = new GradientButton("Cancel");
        this.presetCombo.setUI(new ComboBoxArrowUI(2));

        Container contentPane = getContentPane();

        this.beginDate.setDateFormat(this.dateFormat);
        this.endDate.setDateFormat(this.dateFormat);

        // string
        ResourceBundle bundle = ResourceBundle.getBundle("CompLabel",
                                                         NumberUtil.toLocale(languages));

        // All labels come from the CompLabel bundle, looked up in the locale derived from
        // languages.
        String s_day = NumberUtil.getBundleString(bundle, "Day");
        String s_week = NumberUtil.getBundleString(bundle, "Week");
        String s_currentmonth = NumberUtil.getBundleString(bundle,
                                                           "CurrentMonth");
        String s_previousmonth = NumberUtil.getBundleString(bundle,
                                                            "PreviousMonth");
        String s_quarter = NumberUtil.getBundleString(bundle, "Quarter");
        String s_year = NumberUtil.getBundleString(bundle, "Year");
        String s_ok = NumberUtil.getBundleString(bundle, "Ok");
        String s_cancel = NumberUtil.getBundleString(bundle, "Cancel");

        String s_op = NumberUtil.getBundleString(bundle, "DatePresets");
        String s_datePresets = s_op;

        s_op = NumberUtil.getBundleString(bundle, "BeginningDate");
        String s_beginningDate = s_op;

        s_op = NumberUtil.getBundleString(bundle, "EndingDate");
        String s_endingDate = s_op;

        // The title argument is used as a bundle key, and its lookup replaces it before setTitle.
        s_op = NumberUtil.getBundleString(bundle, title);
        title = s_op;

        // Set application default fonts
        Font dialogFont = new Font("Dialog", Font.PLAIN, 12);
        Font arialFont = new Font("Arial", Font.PLAIN, 12);

        this.okButton.setFont(dialogFont);

        this.cancelButton.setFont(dialogFont);
        this.presetsLabel.setFont(dialogFont);
        this.beginLabel.setFont(dialogFont);
        this.endLabel.setFont(dialogFont);

        this.presetCombo.setFont(dialogFont);

        this.beginDate.setFont(arialFont);
        this.endDate.setFont(arialFont);

        this.okButton.setText(s_ok);
        this.cancelButton.setText(s_cancel);
        this.presetsLabel.setText(s_datePresets);
        this.beginLabel.setText(s_beginningDate);
        this.endLabel.setText(s_endingDate);
        setTitle(title);

        // The item order must match the case numbers in actionPerformed, from 0 for day through 5
        // for year.
        this.presetCombo.addItem(s_day);
        this.presetCombo.addItem(s_week);
        this.presetCombo.addItem(s_currentmonth);
        this.presetCombo.addItem(s_previousmonth);
        this.presetCombo.addItem(s_quarter);
        this.presetCombo.addItem(s_year);
        // No listener is attached yet, so this selection runs no preset; the initial values come
        // from updateValues at the end of the constructor.
        this.presetCombo.setSelectedIndex(0);

        this.beginDate.setDate(this.today);
        this.endDate.setDate(this.today);

        this.okButton.setMargin(new Insets(0, 0, 0, 0));
        this.cancelButton.setMargin(new Insets(0, 0, 0, 0));
        this.presetsLabel.setBounds(10, 10, 120, 25);
        this.presetCombo.setBounds(125, 12, 120, 20);
        this.beginLabel.setBounds(10, 40, 120, 25);
        this.beginDate.setBounds(125, 42, 120, 20);
        this.endLabel.setBounds(10, 70, 120, 25);
        this.endDate.setBounds(125, 72, 120, 20);
        this.okButton.setBounds(50, 105, 80, 25);
        this.cancelButton.setBounds(150, 105, 80, 25);

        contentPane.setLayout(new DialogLayout());

        contentPane.add(this.presetsLabel);
        contentPane.add(this.presetCombo);
        contentPane.add(this.beginLabel);
        contentPane.add(this.beginDate);
        contentPane.add(this.endLabel);
        contentPane.add(this.endDate);
        contentPane.add(this.okButton);
        contentPane.add(this.cancelButton);

        this.okButton.addActionListener(this);
        this.cancelButton.addActionListener(this);
        this.presetCombo.addActionListener(this);
        this.beginDate.addActionListener(this);
        this.endDate.addActionListener(this);

        // Copies the combos' initial selections into beginValue and endValue, so pressing OK
        // without any change still returns values.
        updateValues();
    }

    /**
     * Copies only the time from the given calendar into the shared today, not its time zone or
     * other settings; dialogs built afterwards, and the next preset chosen in an open dialog, use
     * the new value.
     */
    public static void setToday(Calendar calendar) {
        today.setTime(calendar.getTime());
    }

    public void actionPerformed(ActionEvent e) {
        int i;

        if (e.getSource() == this.okButton) {
            this.confirmed = true;

            dispose();
        } else if (e.getSource() == this.cancelButton) {
            this.confirmed = false;

            dispose();
        } else if (e.getSource() == this.presetCombo) {
            int day = 0;
            int month = 0;
            int year = 0;
            int dayofweek = 0;
            int dayofmonth = 0;
            Calendar begin = new GregorianCalendar();
            Calendar end = new GregorianCalendar();

            switch (this.presetCombo.getSelectedIndex()) {
            case 0: // day

                this.beginDate.setSelectedItem(this.dateFormat.format(this.today.getTime()));
                this.endDate.setSelectedItem(this.dateFormat.format(this.today.getTime()));
                updateValues();
                break;

            case 1: // week

                // Steps back DAY_OF_WEEK - 1 days to the Sunday that starts the week, since Sunday
                // is 1. A day below 1 is normalized by the lenient calendar into the previous
                // month: a Tuesday the 2nd gives day 0, the last day of the previous month.
                begin.set(this.today.get(Calendar.YEAR),
                          this.today.get(Calendar.MONTH),
                          this.today.get(Calendar.DAY_OF_MONTH) -
                          (this.today.get(Calendar.DAY_OF_WEEK) - 1));
                this.beginDate.setSelectedItem(this.dateFormat.format(begin.getTime()));
                this.endDate.setSelectedItem(this.dateFormat.format(this.today.getTime()));
                updateValues();
                break;

            case 2: // current month

                begin.set(this.today.get(Calendar.YEAR),
                          this.today.get(Calendar.MONTH), 1);
                this.beginDate.setSelectedItem(this.dateFormat.format(begin.getTime()));
                this.endDate.setSelectedItem(this.dateFormat.format(this.today.getTime()));
                updateValues();
                break;

            case 3: // previous month

                i = this.today.get(Calendar.YEAR);
                month = this.today.get(Calendar.MONTH);

                // In January the year drops by one, because roll below changes only the month:
                // month 0 rolled back becomes month 11 of the decremented year.
                if (month == 0) {
                    i = i - 1;
                }

                begin.set(i, month, 1);
                end.set(i, month, 1);
                begin.roll(Calendar.MONTH, -1);
                this.beginDate.setSelectedItem(this.dateFormat.format(begin.getTime()));
                end.roll(Calendar.MONTH, -1);
                // Rolling day 1 back wraps within the month to its last day, so end becomes the
                // last day of the previous month.
                end.roll(Calendar.DAY_OF_MONTH, -1);
                this.endDate.setSelectedItem(this.dateFormat.format(end.getTime()));
                updateValues();
                break;

            case 4: // this quarter

                i = this.today.get(Calendar.YEAR);
                month = this.today.get(Calendar.MONTH);
                // month - month % 3 gives the first month of the quarter: month 7 (August) becomes
                // 6 (July).
                begin.set(i, (month - (month % 3)), 1);
                this.beginDate.setSelectedItem(this.dateFormat.format(begin.getTime()));
                this.endDate.setSelectedItem(this.dateFormat.format(this.today.getTime()));
                updateValues();
                break;

            case 5: // this year

                // Month 0, day 1 is the first day of today's year.
                begin.set(this.today.get(Calendar.YEAR), 0, 1);
                this.beginDate.setSelectedItem(this.dateFormat.format(begin.getTime()));
                this.endDate.setSelectedItem(this.dateFormat.format(this.today.getTime()));
                updateValues();
                break;

            default:
                break;
            }

            begin = null;
            end = null;
        } else if ((e.getSource() == this.beginDate) ||
                   (e.getSource() == this.endDate)) {
            // An edit in either date combo updates the stored strings directly, with no preset
            // applied.
            updateValues();
        }
    }

    public boolean isConfirmed() {
        return this.confirmed;
    }

    /**
     * values needs room for two entries: index 0 gets the begin string and index 1 the end string,
     * or both get null when the dialog was not confirmed.
     */
    public static void showDialog(Frame owner, String title, int languages,
                                  String[] values) {
        DatePresetDialog dialog = new DatePresetDialog(owner, title, languages);
        // The dialog is modal, so show() blocks until OK, Cancel or closing the window disposes
        // it.
        dialog.show();

        if (dialog.isConfirmed()) {
            values[0] = dialog.beginValue;
            values[1] = dialog.endValue;
        } else {
            values[0] = null;
            values[1] = null;
        }

        dialog = null;
    }

    /**
     * Reads the combos' selected items as strings; it runs after every preset or date-combo change
     * and once at construction.
     */
    private void updateValues() {
        this.beginValue = (String) this.beginDate.getSelectedItem();
        this.endValue = (String) this.endDate.getSelectedItem();
    }
}
