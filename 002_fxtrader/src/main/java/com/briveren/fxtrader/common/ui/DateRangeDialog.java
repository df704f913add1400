/*
 * Base for a date-range dialog that turns action events from OK and Cancel buttons, two string
 * combos, a preset combo and two date fields into the protected fields firstValue, secondValue,
 * startDate, endDate and confirmed. The components and dateFormat are never assigned in this
 * class, so a subclass must create them, set dateFormat before a preset event arrives, and
 * register this object as their action listener. A preset choice computes dates from the static
 * currentDate, writes them into the date fields as formatted strings, then re-reads both fields
 * into startDate and endDate.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

public class DateRangeDialog extends JDialog implements ActionListener
{
    protected JButton okButton = null;
    protected JButton cancelButton = null;
    protected JComboBox firstCombo;
    
    protected JComboBox secondCombo;
    
    protected JComboBox presetCombo ;

    protected DateCombo startDateField;
    protected DateCombo endDateField;

    protected boolean confirmed = false;
    
    protected String firstValue, secondValue, startDate, endDate;
    
    /**
     * Static and shared by every instance, so one setCurrentDate call moves the reference date for
     * all of them.
     */
    protected static Calendar currentDate = Calendar.getInstance();
    protected SimpleDateFormat dateFormat;

    /**
     * Copies only the instant into the shared calendar, so later changes to newDate do not reach
     * it.
     */
    public static void setCurrentDate(Calendar newDate) {
    	currentDate.setTime(newDate.getTime());
    }

    public void actionPerformed(ActionEvent e) {
        // Both combos are read again here, so the stored values match what is showing even if no
        // combo event fired.
        if (e.getSource() == okButton) {
        	firstValue = (String)firstCombo.getSelectedItem();
        	secondValue = (String)secondCombo.getSelectedItem();
	        confirmed = true;
	        dispose();	                
        } else if (e.getSource() == cancelButton) {
            confirmed = false;
            dispose();
        } else if (e.getSource() == firstCombo) {
			firstValue = (String)firstCombo.getSelectedItem();        	
        } else if (e.getSource() == secondCombo) {
        	secondValue = (String)secondCombo.getSelectedItem();        	
        } else if (e.getSource() == presetCombo) {
    		Calendar startCalendar = new GregorianCalendar();
    		Calendar endCalendar = new GregorianCalendar();;
    		int year = 0;
    		int month = 0;
    		int day = 0;
    		int difference = 0;
    		
           	switch (presetCombo.getSelectedIndex()) {
        		//Day
	        	case 0:
	        		startDateField.setSelectedItem(dateFormat.format(currentDate.getTime()));
	        		endDateField.setSelectedItem(dateFormat.format(currentDate.getTime()));
	        		readDates();
	        		break;
        		//Week
        		case 1:
        			// DAY_OF_WEEK counts from Sunday as 1, so this backs up to Sunday: on
        			// Wednesday the 10th, 10 - (4 - 1) = 7; a day of zero or less is normalised
        			// into the previous month.
        			startCalendar.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH) - (currentDate.get(Calendar.DAY_OF_WEEK) - 1));
	        		startDateField.setSelectedItem(dateFormat.format(startCalendar.getTime()));
	        		endDateField.setSelectedItem(dateFormat.format(currentDate.getTime()));
	        		readDates();
	            	break;
        		//Current month
        		case 2:
        			startCalendar.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), 1);
	        		startDateField.setSelectedItem(dateFormat.format(startCalendar.getTime()));
	        		endDateField.setSelectedItem(dateFormat.format(currentDate.getTime()));
	        		readDates();
	            	break;
        		//Previous month
        		case 3:
					year = currentDate.get(Calendar.YEAR);
					month = currentDate.get(Calendar.MONTH);
					// roll never carries into YEAR, so the year is lowered first for January:
					// January 1 of last year rolls to December 1 of last year.
					if (month == 0) {
						--year;
					}
					startCalendar.set(year, month, 1);
					endCalendar.set(year, month, 1);
					startCalendar.roll(Calendar.MONTH, -1);
	        		startDateField.setSelectedItem(dateFormat.format(startCalendar.getTime()));
	        		endCalendar.roll(Calendar.MONTH, -1);
	        		// Rolling day 1 back by one wraps to the last day of that same month: from
	        		// February 1, 2024 it gives February 29.
	        		endCalendar.roll(Calendar.DAY_OF_MONTH, -1);
	        		endDateField.setSelectedItem(dateFormat.format(endCalendar.getTime()));
	        		readDates();
	            	break;
        		//Quarter
        		case 4:
        			year = currentDate.get(Calendar.YEAR);
        			month = currentDate.get(Calendar.MONTH);
        			// Drops to the first month of the calendar quarter: August is month 7, 7 % 3 =
        			// 1, giving month 6, July 1.
        			difference = month % 3;
        			month -= difference;
        			startCalendar.set(year, month, 1);
	        		startDateField.setSelectedItem(dateFormat.format(startCalendar.getTime()));
	        		endDateField.setSelectedItem(dateFormat.format(currentDate.getTime()));
	        		readDates();
	            	break;
        		//Year
        		case 5:
					startCalendar.set(currentDate.get(Calendar.YEAR), 0, 1);
	        		startDateField.setSelectedItem(dateFormat.format(startCalendar.getTime()));
	        		endDateField.setSelectedItem(dateFormat.format(currentDate.getTime()));
	        		readDates();
	            	break;
        	}
			startCalendar = null;
			endCalendar = null;	   
        } else if (e.getSource() == startDateField || e.getSource() == endDateField) {
        	readDates();
        }
    }

    /**
     * Keeps startDate and endDate equal to the text showing in the two date fields.
     */
    private void readDates() {
		startDate = (String)startDateField.getSelectedItem();
		endDate = (String)endDateField.getSelectedItem();
    }

}
