/*
 * Swing panel that lets the user pick an account and a date range, then opens a statement web page
 * for that choice. The constructor lays out labels, two combo boxes and two DateCombo fields at
 * fixed bounds, localizes their text through applyLanguage, and registers the panel as listener on
 * every control. actionPerformed routes events by source: a preset computes begin and end dates
 * from the shared static today, date edits refresh the cached strings, and OK encrypts a query and
 * hands the resulting URL to the system's default URL handler. Outside code supplies the current
 * date through setToday and the account list through setAccounts.
 */
package com.briveren.fxtrader.common.ui;

import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.Rc4Codec;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class StatementRangePanel
        extends JPanel
        implements ActionListener {
    protected JButton okButton = null;

    protected JLabel accountLabel = new JLabel("Account");
    protected JLabel datePresetLabel = new JLabel("Date Presets");
    protected JLabel beginDateLabel = new JLabel("Beginning date");
    protected JLabel endDateLabel = new JLabel("Ending date");

    protected JComboBox accountCombo = new JComboBox();
    protected JComboBox datePresetCombo = new JComboBox();

    protected DateCombo beginDateField = new DateCombo(Color.white, Color.lightGray);
    protected DateCombo endDateField = new DateCombo(Color.white, Color.lightGray);

    /**
     * Not read or written anywhere else in this class.
     */
    protected boolean pending = false;
    /**
     * Tracks the account combo's selection; it is null until accounts are added, because the combo
     * starts empty.
     */
    protected String selectedAccount = null;

    /**
     * Cached texts of the two date fields in dateFormat form, such as "2 Mar 5" style "yyyy MMM d"
     * strings; the OK handler reads these, not the fields, so they must be refreshed by
     * updateDates after every change.
     */
    protected String beginDate = null;
    protected String endDate = null;

    /**
     * Static, so every panel shares one reference date; setToday changes it for all of them, but
     * fields already filled keep their old dates until a preset is chosen again.
     */
    protected static Calendar today = Calendar.getInstance();
    /**
     * Both date fields display and parse in this pattern, and the presets format their computed
     * dates with it so the strings match what the fields show.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MMM d",
            Locale.ENGLISH);

    protected TraderFrame session = null;

    /**
     * Language code: 1, 2 and 3 select tw, cn and jp in the OK query, and any other value selects
     * en.
     */
    private int language = 0;

    public StatementRangePanel(TraderFrame session, int lang) {
        this.session = session;
        this.language = lang;
        okButton = new GradientButton("OK");

        accountCombo.setUI(new ComboBoxArrowUI(2));
        datePresetCombo.setUI(new ComboBoxArrowUI(2));

        beginDateField.setDateFormat(dateFormat);
        endDateField.setDateFormat(dateFormat);
        // The combo has no items yet at this point, so this stores null.
        selectedAccount = (String) accountCombo.getSelectedItem();

        Font dlgBold12 = new Font("Dialog", Font.PLAIN, 12);
        Font arial = new Font("Arial", Font.PLAIN, 12);

        okButton.setFont(dlgBold12);
        accountLabel.setFont(dlgBold12);
        datePresetLabel.setFont(dlgBold12);
        beginDateLabel.setFont(dlgBold12);
        endDateLabel.setFont(dlgBold12);

        datePresetCombo.setFont(dlgBold12);
        accountCombo.setFont(arial);
        beginDateField.setFont(arial);
        endDateField.setFont(arial);

        // Runs before any listener is attached, so filling the preset combo and selecting index 0
        // here triggers no action handling.
        applyLanguage(language);

        beginDateField.setDate(today);
        endDateField.setDate(today);

        okButton.setMargin(new Insets(0, 0, 0, 0));

        JPanel p = new JPanel(new DialogLayout());
        accountLabel.setBounds(110, 10, 120, 25);
        accountCombo.setBounds(225, 12, 120, 20);
        datePresetLabel.setBounds(110, 40, 120, 25);
        datePresetCombo.setBounds(225, 42, 120, 20);
        beginDateLabel.setBounds(110, 70, 120, 25);
        beginDateField.setBounds(225, 72, 120, 20);
        endDateLabel.setBounds(110, 100, 120, 25);
        endDateField.setBounds(225, 102, 120, 20);
        okButton.setBounds(200, 135, 80, 25);

        setLayout(new DialogLayout());
        add(accountLabel);
        add(accountCombo);
        add(datePresetLabel);
        add(datePresetCombo);
        add(beginDateLabel);
        add(beginDateField);
        add(endDateLabel);
        add(endDateField);
        add(okButton);

        okButton.addActionListener(this);
        accountCombo.addActionListener(this);
        datePresetCombo.addActionListener(this);
        beginDateField.addActionListener(this);
        endDateField.addActionListener(this);

        // Seeds beginDate and endDate from the fields, so the OK handler has non-null strings even
        // if the user never touches the dates.
        updateDates();

        this.setVisible(true);
    }

    /**
     * Does nothing for a null or empty Vector, leaving the previous items in place.
     * Collections.sort reorders the caller's Vector itself, and its elements must be mutually
     * comparable Strings for the sort and the casts to succeed.
     */
    public void setAccounts(Vector accounts) {
        if ((accounts != null) && (accounts.size() > 0)) {
            Collections.sort(accounts);

            accountCombo.removeAllItems();

            for (int i = 0; i < accounts.size(); i++) {
                String accNo = (String) accounts.elementAt(i);
                accountCombo.addItem(accNo);
            }
            // Explicitly selecting the first, lowest-sorted account makes it the default choice.
            accountCombo.setSelectedIndex(0);
            accountCombo.repaint();
        }
    }

    /**
     * Copies the time instead of keeping the caller's Calendar, so later changes to curr do not
     * reach the shared today.
     */
    public static void setToday(Calendar curr) {
        today.setTime(curr.getTime());
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == okButton) {
            String acc = (String) accountCombo.getSelectedItem();
            // Turns the display form into a URL-friendly one, for example "yyyy MMM d" text with
            // spaces becomes the same text joined by hyphens.
            String begDt = beginDate.replaceAll(" ", "-");
            String endDt = endDate.replaceAll(" ", "-");

            String newsBaseUrl = session.getNewsFallbackUrl();

            // If either the base URL or the selected account is missing or empty, OK does nothing
            // and shows no message.
            if ((newsBaseUrl != null) && (newsBaseUrl.length() > 0) &&
                    (acc != null) && (acc.length() > 0)) {
                StringBuffer content = new StringBuffer();

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.ENGLISH);
                // The query time is always sent as GMT+08:00 wall-clock time of the server
                // calendar, whatever the local time zone is.
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                String gmt8Time = dateFormat.format(session.getServerCalendar().getTime());

                // Builds the plain query of user id, account, range, query time and language; it
                // is encrypted as a whole rather than URL-encoded field by field.
                content.append("UserId=").append(session.getAccountCode()).append("&Acc=").append(acc).append("&begindate=")
                        .append(begDt).append("&enddate=").append(endDt).append("&querytime=").append(gmt8Time).append("&lang=");

                if (language == 1) {
                    content.append("tw");
                } else if (language == 2) {
                    content.append("cn");
                } else if (language == 3) {
                    content.append("jp");
                } else {
                    content.append("en");
                }

                Rc4Codec cipher = new Rc4Codec();
                cipher.setKey(NumberUtil.getCipherKey());
                // The encrypted text becomes the entire query string after "pgstatement.asp?", so
                // the page must decrypt it with the same key.
                String urlParamString = cipher.encrypt(content.toString());
                Process p = null;

                Runtime rt = null;

                StringBuffer url = new StringBuffer();
                url.append(newsBaseUrl).append("/pgstatement.asp?").append(urlParamString);

                // rundll32 with url.dll,FileProtocolHandler is the Windows command that opens a
                // URL in the default browser; on other systems exec fails and the IOException path
                // reports it.
                String[] array = {"rundll32", "url.dll,FileProtocolHandler", url.toString()};

                try {
                    p = Runtime.getRuntime().exec(array);
                } catch (IOException ioe) {
                    System.out.println("Fail to open web browser");
                    JOptionPane.showMessageDialog(this, "Fail to open web browser");
                }
                cipher = null;
            }
        } else if (event.getSource() == accountCombo) {
            selectedAccount = (String) accountCombo.getSelectedItem();
        } else if (event.getSource() == datePresetCombo) {
            Calendar calendar = new GregorianCalendar();
            Calendar endCal = new GregorianCalendar();
            int currMonth = 0;
            int currQtr = 0;
            int currYear = 0;
            int currDay = 0;

            // Each case writes both date fields and then calls updateDates, so the cached strings
            // used by OK match the preset.
            switch (datePresetCombo.getSelectedIndex()) {
                case 0: // Day
                    beginDateField.setSelectedItem(dateFormat.format(today.getTime()));
                    endDateField.setSelectedItem(dateFormat.format(today.getTime()));
                    updateDates();
                    break;
                case 1: // Week
                    // Steps back to the most recent Sunday; on a Wednesday the 10th, DAY_OF_WEEK
                    // is 4, so the day becomes 10 - 3 = 7. A result below 1 is normalized by the
                    // lenient calendar into the previous month.
                    calendar.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                            today.get(Calendar.DATE) -
                                    (today.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
                    beginDateField.setSelectedItem(dateFormat.format(calendar.getTime()));
                    endDateField.setSelectedItem(dateFormat.format(today.getTime()));
                    updateDates();
                    break;
                case 2: // Current Month
                    calendar.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
                    beginDateField.setSelectedItem(dateFormat.format(calendar.getTime()));
                    endDateField.setSelectedItem(dateFormat.format(today.getTime()));
                    updateDates();
                    break;
                case 3: // Previous Month
                    int year = today.get(Calendar.YEAR);
                    int month = today.get(Calendar.MONTH);
                    // roll changes only the month and never carries into the year, so for January
                    // the year is lowered first; rolling January back then gives December 1 of the
                    // previous year.
                    if (month == Calendar.JANUARY) {
                        year--;
                    }
                    calendar.set(year, month, 1);
                    endCal.set(year, month, 1);
                    calendar.roll(Calendar.MONTH, -1);
                    beginDateField.setSelectedItem(dateFormat.format(calendar.getTime()));
                    // Rolling the month back and then the day back by one wraps within that month,
                    // giving its last day: from March 1 the roll yields February 1, then
                    // February's final day.
                    endCal.roll(Calendar.MONTH, -1);
                    endCal.roll(Calendar.DATE, -1);
                    endDateField.setSelectedItem(dateFormat.format(endCal.getTime()));
                    updateDates();
                    break;
                case 4: // Quarter
                    year = today.get(Calendar.YEAR);
                    month = today.get(Calendar.MONTH);
                    // Rounds the month down to the quarter's first month; August is 7, and 7 - 7 %
                    // 3 = 6, which is July 1.
                    calendar.set(year, month - month % 3, 1);
                    beginDateField.setSelectedItem(dateFormat.format(calendar.getTime()));
                    endDateField.setSelectedItem(dateFormat.format(today.getTime()));
                    updateDates();
                    break;
                case 5: // Year
                    calendar.set(today.get(Calendar.YEAR), Calendar.JANUARY, 1);
                    beginDateField.setSelectedItem(dateFormat.format(calendar.getTime()));
                    endDateField.setSelectedItem(dateFormat.format(today.getTime()));
                    updateDates();
                    break;
            }
            calendar = endCal = null;
        } else if ((event.getSource() == beginDateField) ||
                (event.getSource() == endDateField)) {
            updateDates();
        }
    }

    private void updateDates() {
        beginDate = (String) beginDateField.getSelectedItem();
        endDate = (String) endDateField.getSelectedItem();
    }


    /**
     * A later call, once listeners are attached, refills the preset combo and selects index 0,
     * which can re-run the Day preset and reset both dates to today.
     */
    public void applyLanguage(int value) {
        language = value;
        // The label texts come from the CompLabel bundle for the locale that NumberUtil maps the
        // language code to.
        ResourceBundle bundle = ResourceBundle.getBundle("CompLabel", NumberUtil.getLocale(language));

        if (bundle != null) {
            String day = NumberUtil.getString(bundle, "Day");
            String week = NumberUtil.getString(bundle, "Week");
            String currMth = NumberUtil.getString(bundle, "CurrentMonth");
            String prevMth = NumberUtil.getString(bundle, "PreviousMonth");
            String quarter = NumberUtil.getString(bundle, "Quarter");
            String year = NumberUtil.getString(bundle, "Year");

            String okLbl = NumberUtil.getString(bundle, "Ok");
            String cancelLbl = NumberUtil.getString(bundle, "Cancel");

            String accLbl = NumberUtil.getString(bundle, "Account");
            String datePresetLbl = NumberUtil.getString(bundle, "DatePresets");
            String beginDateLbl = NumberUtil.getString(bundle, "BeginningDate");
            String endDateLbl = NumberUtil.getString(bundle, "EndingDate");

            okButton.setText(okLbl);

            accountLabel.setText(accLbl);
            datePresetLabel.setText(datePresetLbl);

            beginDateLabel.setText(beginDateLbl);
            endDateLabel.setText(endDateLbl);

            // Items are added in the same order that the preset switch cases use as indexes, so
            // the order here must match those cases.
            datePresetCombo.removeAllItems();
            datePresetCombo.addItem(day);
            datePresetCombo.addItem(week);
            datePresetCombo.addItem(currMth);
            datePresetCombo.addItem(prevMth);
            datePresetCombo.addItem(quarter);
            datePresetCombo.addItem(year);
            datePresetCombo.setSelectedIndex(0);
        }
    }
}
