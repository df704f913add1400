/*
 * Lets the user pick a symbol, a side and a start and end date, with a range combo that fills both
 * date pickers from a shared static calendar. actionPerformed routes each event by its source: OK
 * stores the chosen symbol and side and sets confirmed before disposing, Cancel clears confirmed,
 * and the combos and pickers refresh the stored values as they change. Each range case writes both
 * pickers and then calls updateDateTexts, so startDateText and endDateText match what is shown.
 * The static calendar serves as today for all instances, so setCalendar moves the reference date
 * for every dialog.
 */
package com.briveren.fxtrader.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

/**
 * Dialog for choosing a symbol, a side and a date range
 */
public class DateRangeDialog extends JDialog implements ActionListener {
    /**
     * handles the specified action
     */
    public void actionPerformed(ActionEvent e) {
        // The symbol and side are read again here, so the result holds even if the combos never
        // fired their own events.
        if (e.getSource() == okButton) {
            selectedSymbol = (String)symbolCombo.getSelectedItem();
            selectedSide = (String)sideCombo.getSelectedItem();
            
            // confirmed is set before dispose, so it already holds true once the dialog closes.
            confirmed = true;
            this.dispose();
        }
        else if (e.getSource() == cancelButton) {
            confirmed = false;
            this.dispose();
        }
        else if (e.getSource() == symbolCombo) 
            selectedSymbol = (String)symbolCombo.getSelectedItem();
        else if (e.getSource() == sideCombo)
            selectedSide   = (String)sideCombo.getSelectedItem();
        else if (e.getSource() == rangeCombo) {
            // Fresh calendars start at the system time; each case overwrites the date fields it
            // needs, and only Last Month uses endCal.
            GregorianCalendar startCal = new GregorianCalendar();
            GregorianCalendar endCal   = new GregorianCalendar();
            int year  = 0;
            int month = 0;
            int day   = 0;
            
            // Index order of rangeCombo: Today, This Week, This Month, Last Month, Quarter to
            // Date, Year To Date; any other index changes nothing.
            switch (rangeCombo.getSelectedIndex()) {
                case 0 :        // Today
                    startDatePicker.setSelectedItem(dateFormat.format(calendar.getTime()));
                    endDatePicker.setSelectedItem(dateFormat.format(calendar.getTime()));
                    updateDateTexts();
                    break;
                case 1 :        // This Week
                    // set startCal to the previous sunday
                    startCal.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),(calendar.get(Calendar.DAY_OF_MONTH) - (calendar.get(Calendar.DAY_OF_WEEK) - 1)));
                    
                    // The start is day of month minus (DAY_OF_WEEK - 1), with Sunday as 1: on
                    // Wednesday the 10th, 10 - 3 gives Sunday the 7th; a result of zero or below
                    // is carried into the previous month by the lenient calendar.
                    startDatePicker.setSelectedItem(dateFormat.format(startCal.getTime()));
                    endDatePicker.setSelectedItem(dateFormat.format(calendar.getTime()));
                    updateDateTexts();
                    break;
                case 2 :        // This Month
                    startCal.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),1);
                    startDatePicker.setSelectedItem(dateFormat.format(startCal.getTime()));
                    endDatePicker.setSelectedItem(dateFormat.format(calendar.getTime()));
                    updateDateTexts();
                    break;
                case 3 :        // Last Month
                    year = calendar.get(Calendar.YEAR);          // get the current year
                    month = calendar.get(Calendar.MONTH);        // get the current month of year
                    
                    // roll never changes the year, so January must step the year back here:
                    // January 1 rolled by -1 month becomes December 1 of the same year.
                    if (month == Calendar.JANUARY)                // check to see if the current month is January
                        year--;                                  // roll back to the previous year if in January    
                    
                    startCal.set(year, month, 1);               // initialize cal to the begin of the month
                    endCal.set(year, month, 1); 
                    // For March this turns March 1 into February 1.
                    startCal.roll(Calendar.MONTH,-1);           // roll back one month
                    
                    startDatePicker.setSelectedItem(dateFormat.format(startCal.getTime()));
                    
                    // rollover to the last day of the previous month
                    endCal.roll(Calendar.MONTH, -1);
                    // Rolling the day back from the 1st wraps within the month instead of crossing
                    // into the one before, giving its last day: February 1 becomes the last day of
                    // February.
                    endCal.roll(Calendar.DATE, -1);
                    
                    endDatePicker.setSelectedItem(dateFormat.format(endCal.getTime()));
                    updateDateTexts();
                    break;
                case 4:         // Quarter to Date
                    year  = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    // Months are zero based, so subtracting month % 3 lands on the quarter's first
                    // month: May is 4, and 4 - 1 gives 3, April.
                    month = month - (month % 3);
                    day   = 1;
                    startCal.set(year, month, day);
                    
                    startDatePicker.setSelectedItem(dateFormat.format(startCal.getTime()));
                    endDatePicker.setSelectedItem(dateFormat.format(calendar.getTime()));
                    updateDateTexts();
                    break;
                case 5 :        // Year To Date
                    startCal.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1);
                    startDatePicker.setSelectedItem(dateFormat.format(startCal.getTime()));
                    endDatePicker.setSelectedItem(dateFormat.format(calendar.getTime()));
                    updateDateTexts();
                    break;
                default :
            }
            startCal = null;
            endCal   = null;
        }
        else if (e.getSource() == startDatePicker || e.getSource() == endDatePicker)
            updateDateTexts();
    }
    
    // store the texts of the selected start and end dates
    private void updateDateTexts() {
        // Reads both pickers, so a change in either one refreshes both texts.
        startDateText = (String)startDatePicker.getSelectedItem();
        endDateText   = (String)endDatePicker.getSelectedItem();
    }
    
    
    /**
    * Sets the calendar to the specified calendar 
    * @param cal the calendar to set to the internal calendar
    */
    public static void setCalendar(Calendar cal) {
        // Copies only the time, so the static calendar keeps its own instance and later changes to
        // cal do not reach it.
        calendar.setTime(cal.getTime());
    }
    
    protected JButton okButton;
    protected JButton cancelButton;
    protected JComboBox symbolCombo;
    protected JComboBox sideCombo;
    protected JComboBox rangeCombo;
    protected DateComboBox startDatePicker;
    protected DateComboBox endDatePicker;
    /**
     * True only after OK; Cancel sets it false.
     */
    protected boolean confirmed;
    protected String selectedSymbol;
    protected String selectedSide;
    protected String startDateText;
    protected String endDateText;
    
    /**
     * Created once when the class is initialized and shared by all dialogs; until setCalendar is
     * called it holds that moment's time.
     */
    protected static Calendar calendar = Calendar.getInstance();
    protected SimpleDateFormat dateFormat;
}
