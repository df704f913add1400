/*
 * Modal dialog that asks for an account and a date range and returns them through
 * showStatementDialog as account, start date and end date strings. The constructor sorts and loads
 * the accounts, loads localized labels, fills a six-entry preset combo, positions each component,
 * and only then registers this object as action listener. actionPerformed keeps account, startDate
 * and endDate current as the user edits, and a preset choice writes computed dates into both date
 * fields. After the modal show returns, showStatementDialog copies those fields into the caller's
 * array, or nulls when not confirmed. The reference date for presets is the static currentDate,
 * which setCurrentDate moves for all instances.
 */
package com.briveren.fxtrader.common.ui;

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
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

import com.briveren.fxtrader.common.util.NumberUtil;

public class StatementDialog extends JDialog implements ActionListener
{
    protected JButton okButton = null;
    protected JButton cancelButton = null;
    protected JLabel accountLabel = new JLabel("Account");
    protected JLabel presetsLabel = new JLabel("Date Presets");
    protected JLabel beginLabel = new JLabel("Beginning date");
    protected JLabel endLabel = new JLabel("Ending date");
    protected JComboBox accountCombo = new JComboBox();
    protected JComboBox presetCombo = new JComboBox();

    protected DateCombo startDateField = new DateCombo(Color.white, Color.lightGray);
    protected DateCombo endDateField = new DateCombo(Color.white, Color.lightGray);

    protected boolean confirmed = false;
    protected String account = null;
    protected String startDate = null;
    protected String endDate = null;

    protected int dialogWidth = 300;
    protected int dialogHeight = 200;
    
    /**
     * Shared by every instance; it starts as the time of class loading unless setCurrentDate moves
     * it.
     */
    protected static Calendar currentDate = Calendar.getInstance();
    /**
     * Dates travel as strings in this pattern with English month names, such as "2024 Mar 5",
     * whatever the label locale.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MMM d", Locale.ENGLISH);

    public StatementDialog(Frame parent, Vector accounts, String defaultAccount,
            int compID, String title) {
        // Modal, so show() in showStatementDialog blocks until the dialog is disposed.
        super(parent, "Statement", true);
        setResizable(false);
        setSize(dialogWidth, dialogHeight);

        //Center the dialog and set default close operation   
        Point location = parent.getLocation();
        // Centres the dialog over parent, which must not be null: a parent of 800x600 at (100, 50)
        // puts it at (350, 250).
        location.x += (parent.getWidth()-dialogWidth)/2;
        location.y += (parent.getHeight()-dialogHeight)/2;
        setLocation(location);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        okButton = new GradientButton("OK");
        cancelButton = new GradientButton("Cancel");
        accountCombo.setUI(new ComboBoxArrowUI(2));
        presetCombo.setUI(new ComboBoxArrowUI(2));
               
        Container container = getContentPane();
        int selectedIndex = 0;
        // Sorts the caller's vector in place, so its elements must be mutually comparable strings;
        // the default is matched after sorting, and index 0 is used when it is null or absent.
        Collections.sort(accounts);
        for (int i = 0; i < accounts.size(); i++) {
	        accountCombo.addItem((String)accounts.elementAt(i));
	        if (defaultAccount != null && defaultAccount.equals((String)accounts.elementAt(i))) {
	        	selectedIndex = i;
	        }
        }
        // An empty list would make this call throw, so showStatementDialog refuses empty lists
        // before building the dialog.
        accountCombo.setSelectedIndex(selectedIndex);
        
        startDateField.setDateFormat(dateFormat);
        endDateField.setDateFormat(dateFormat);
        account = (String)accountCombo.getSelectedItem();

        // Labels come from the CompLabel bundle in the locale NumberUtil picks for compID.
        ResourceBundle msgs = ResourceBundle.getBundle("CompLabel",NumberUtil.getLocale(compID));
        String msgDay = NumberUtil.getString(msgs, "Day");;
        String msgWeek = NumberUtil.getString(msgs, "Week");
        String msgMonth = NumberUtil.getString(msgs, "CurrentMonth");
        String msgQuarter = NumberUtil.getString(msgs, "PreviousMonth");
        String msgTrimester = NumberUtil.getString(msgs, "Quarter");
        String msgYear = NumberUtil.getString(msgs, "Year");
        String msgOK = NumberUtil.getString(msgs, "Ok");
        String msgCancel = NumberUtil.getString(msgs, "Cancel");
        String msgAccount = NumberUtil.getString(msgs, "Account");
        String msgDates = NumberUtil.getString(msgs, "DatePresets");
        String msgBeg = NumberUtil.getString(msgs, "BeginningDate");;
        String msgEnd = NumberUtil.getString(msgs, "EndingDate");;
        String msgTitle = null;
        // A non-empty title argument overrides the localized default title.
        if (title != null && title.length() > 0) {
        	msgTitle = title;
        } else {
        	msgTitle = NumberUtil.getString(msgs, "Statement");
        }

        Font font = new Font("Dialog", Font.PLAIN, 12);
        Font compFont = new Font("Arial", Font.PLAIN, 12);
		okButton.setFont(font);
		cancelButton.setFont(font);
		accountLabel.setFont(font);
		presetsLabel.setFont(font);
		beginLabel.setFont(font);
		endLabel.setFont(font);
		presetCombo.setFont(font);
		// The combos showing account and date values use Arial; labels, buttons and presets use
		// Dialog.
		accountCombo.setFont(compFont);
		startDateField.setFont(compFont);
		endDateField.setFont(compFont);
    
    	okButton.setText(msgOK);
    	cancelButton.setText(msgCancel);
    	accountLabel.setText(msgAccount);
    	presetsLabel.setText(msgDates);
    	beginLabel.setText(msgBeg);
    	endLabel.setText(msgEnd);
    	setTitle(msgTitle);
    	msgOK = msgCancel = msgAccount = msgDates = msgBeg = msgEnd = msgTitle = null;
    	
    	// The items are added in the order of the indices handled by the switch in
    	// actionPerformed; reordering them would change which dates each entry produces.
    	presetCombo.addItem(msgDay);
    	presetCombo.addItem(msgWeek);
    	presetCombo.addItem(msgMonth);
    	presetCombo.addItem(msgQuarter);
    	presetCombo.addItem(msgTrimester);
    	presetCombo.addItem(msgYear);
    	// No listener is registered yet, so this selection fires no preset event; the date fields
    	// are set directly from currentDate instead.
    	presetCombo.setSelectedIndex(0);
        startDateField.setDate(currentDate);
        endDateField.setDate(currentDate);

        okButton.setMargin(new Insets(0, 0, 0, 0));
        cancelButton.setMargin(new Insets(0, 0, 0, 0));

        // Fixed pixel positions in the 300x200 dialog: labels at x 10, inputs at x 125, rows 30
        // pixels apart, and the buttons side by side at y 135.
        accountLabel.setBounds(10, 10, 120, 25);
        accountCombo.setBounds(125, 12, 120, 20);
        presetsLabel.setBounds(10, 40, 120, 25);
        presetCombo.setBounds(125, 42, 120, 20);
        beginLabel.setBounds(10, 70, 120, 25);
        startDateField.setBounds(125, 72, 120, 20);
        endLabel.setBounds(10, 100, 120, 25);
        endDateField.setBounds(125, 102, 120, 20);
        okButton.setBounds(50, 135, 80, 25);
        cancelButton.setBounds(150, 135, 80, 25);

        container.setLayout(new DialogLayout());
        container.add(accountLabel);
        container.add(accountCombo);
        container.add(presetsLabel);
        container.add(presetCombo);
        container.add(beginLabel);
        container.add(startDateField);
        container.add(endLabel);
        container.add(endDateField);
        container.add(okButton);
        container.add(cancelButton);

        // Listeners are added after all items and dates are set, so filling the components
        // triggers no action handling.
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        accountCombo.addActionListener(this);
        presetCombo.addActionListener(this);
        startDateField.addActionListener(this);
        endDateField.addActionListener(this);

        // No events have fired yet, so this captures the initial start and end dates, both
        // currentDate.
        readDates();
    }

    public static void setCurrentDate(Calendar newDate) {
    	currentDate.setTime(newDate.getTime());
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
			// Read again on OK, so the returned account matches what is showing.
			account = (String)accountCombo.getSelectedItem();
	        confirmed = true;
	        dispose();	                
        } else if (e.getSource() == cancelButton) {
            confirmed = false;
            dispose();
        } else if (e.getSource() == accountCombo) {
			account = (String)accountCombo.getSelectedItem();        	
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
        			// Sets the start to the Sunday of the current week; on Tuesday the 2nd, 2 - (3
        			// - 1) = 0, which lenient GregorianCalendar turns into the last day of the
        			// previous month.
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
					// Lowers the year for January because roll leaves YEAR alone: in January 2024
					// the start becomes December 1, 2023 and the end December 31, 2023.
					if (month == 0) {
						--year;
					}
					startCalendar.set(year, month, 1);
					endCalendar.set(year, month, 1);
					startCalendar.roll(Calendar.MONTH, -1);
	        		startDateField.setSelectedItem(dateFormat.format(startCalendar.getTime()));
	        		endCalendar.roll(Calendar.MONTH, -1);
	        		// Rolling back from the 1st wraps within the month, giving that month's last
	        		// day, such as April 30 from April 1.
	        		endCalendar.roll(Calendar.DAY_OF_MONTH, -1);
	        		endDateField.setSelectedItem(dateFormat.format(endCalendar.getTime()));
	        		readDates();
	            	break;
        		//Quarter
        		case 4:
        			year = currentDate.get(Calendar.YEAR);
        			month = currentDate.get(Calendar.MONTH);
        			// Aligns to the first month of the quarter: November is month 10, 10 % 3 = 1,
        			// so the start is October 1.
        			difference = month % 3;
        			month -= difference;
        			startCalendar.set(year, month, 1);
	        		startDateField.setSelectedItem(dateFormat.format(startCalendar.getTime()));
	        		endDateField.setSelectedItem(dateFormat.format(currentDate.getTime()));
	        		readDates();
	            	break;
        		//Year
        		case 5:
					// Month 0 is January, so the range runs from January 1 of the current year to
					// today.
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

    public boolean isConfirmed() {
        return confirmed;
    }

    public static void showStatementDialog(Frame frame, Vector accountList, String defaultAccount,
    		int compID, String[] results) {
    	showStatementDialog(frame, accountList, defaultAccount, compID, results, null);
    }

    public static void showStatementDialog(Frame frame, Vector accountList, String defaultAccount,
			int compID, String[] results, String title) {
    	// For a null or empty list the method returns without showing anything and leaves results
    	// untouched, so callers keep whatever it held.
    	if (accountList == null || accountList.size() <= 0) {
    		return;
    	} else {
        	// results must hold at least three slots: account, start date and end date, in that
        	// order.
        	StatementDialog dialog = new StatementDialog(frame, accountList, defaultAccount, compID, title);
			dialog.show();
	    	if (dialog.isConfirmed()) {
	    		results[0] = dialog.account;
    			results[1] = dialog.startDate;
    			results[2] = dialog.endDate;
	    	} else {
	    		// Cancel, and closing the window, which leaves confirmed false, both give three
	    		// nulls.
	    		results[0] = null;
	    		results[1] = null;
	    		results[2] = null;
	    	}
			dialog = null;    		
    	}
    }

    /**
     * startDate and endDate hold the field text exactly as shown, in dateFormat's pattern.
     */
    private void readDates() {
		startDate = (String)startDateField.getSelectedItem();
		endDate = (String)endDateField.getSelectedItem();
    }

}
