/*
 * Lets the user pick a begin and end date in a modal dialog, either by editing two date combo
 * boxes or by choosing a preset: today, week to date, month to date, previous month, quarter to
 * date or year to date. Presets are computed from one static reference date shared by every
 * instance; setReferenceDate copies a time into it, and the constructor also hands it to both date
 * fields. The OK and Cancel buttons, the preset combo and both date fields all report to
 * actionPerformed, which keeps beginDate and endDate in step with the field text through
 * updateDates. showDialog builds the dialog and blocks on show until OK, Cancel or the close box
 * disposes it. It then copies the two strings into the caller's array, or nulls them when the
 * dialog was not accepted.
 */
package com.briveren.fxtrader.ui;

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

import com.briveren.fxtrader.model.Formatter;

public class DateRangeDialog2 extends JDialog implements ActionListener {
	
	protected JButton okButton=null,
	                  cancelButton=null;
					  
	protected JLabel  presetsLabel=new JLabel("Date Presets"),
	                  beginLabel=new JLabel("Beginning date"),
					  endLabel=new JLabel("Ending date");
					  
	protected JComboBox presetCombo=new JComboBox();
	
	protected DateComboBox beginField=new DateComboBox(Color.white,Color.lightGray),
	                         endField=new DateComboBox(Color.white,Color.lightGray);
	
	/**
	 * Set true only by the OK button; Cancel or closing the window leaves it false, which
	 * showDialog turns into two null dates.
	 */
	protected boolean accepted=false;
	
	/**
	 * Formatted text of the two fields, refreshed by updateDates; these strings, not date objects,
	 * are what the caller receives.
	 */
	protected String beginDate=null,
	                 endDate=null;
	
	protected int dialogWidth=300,
	              dialogHeight=170;
          
	/**
	 * Static, so one reference date is shared by all dialogs; setReferenceDate overwrites its time
	 * rather than replacing the object, keeping the same instance that each constructor hands to
	 * the date fields.
	 */
	protected static Calendar calendar=Calendar.getInstance();
	
	/**
	 * The same pattern formats the preset dates and is installed in both fields, so preset strings
	 * match the fields' text; the English locale keeps month abbreviations fixed whatever locale
	 * the labels use.
	 */
	protected SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy MMM d", Locale.ENGLISH);
	
	public DateRangeDialog2(Frame parentFrame, String title, int localeId) {
		super(parentFrame,title, true);
		
		this.setResizable(false);
		this.setSize(dialogWidth,dialogHeight);

		// Centres the dialog over its parent, which must be non-null: a 800x600 parent at (100,50)
		// puts the 300x170 dialog at (350,265).
		Point p=parentFrame.getLocation();
	 	p.x+=(parentFrame.getWidth()-dialogWidth)/2;
	 	p.y+=(parentFrame.getHeight()-dialogHeight)/2;
    
		this.setLocation(p);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

	 	okButton=new ColorButton("OK");
	 	cancelButton=new ColorButton("Cancel");
	 	presetCombo.setUI(new StyledComboBoxUI(2));
	 	Container cont=this.getContentPane();

		beginField.setDateFormat(dateFormat);
   	endField.setDateFormat(dateFormat);



		// set labels
		ResourceBundle bundle=ResourceBundle.getBundle("CompLabel", Formatter.getLocale(localeId));
		
		// All captions come from the CompLabel bundle for the given locale id; the title argument
		// is itself looked up as a key, so callers pass a bundle key rather than display text.
		String dayPreset=Formatter.getString(bundle,"Day"), 
		       weekPreset=Formatter.getString(bundle,"Week"),
		       currentMonthPreset=Formatter.getString(bundle,"CurrentMonth"),
		       prevMonthPreset=Formatter.getString(bundle,"PreviousMonth"), 
		       quarterPreset=Formatter.getString(bundle,"Quarter"),
		       yearPreset=Formatter.getString(bundle,"Year"), 
		       okLabel=Formatter.getString(bundle,"Ok"), 
		       cancelLabel=Formatter.getString(bundle,"Cancel"), 
		       presetsLabelStr=Formatter.getString(bundle,"DatePresets"), 
		       beginLabelStr=Formatter.getString(bundle,"BeginningDate"), 
		       endLabelStr=Formatter.getString(bundle,"EndingDate"),
		       titleStr=Formatter.getString(bundle,title);
		bundle=null;    
		
	
		Font f=new Font("Dialog",Font.PLAIN,12),
             dateFont=new Font("Arial",Font.PLAIN,12);
		
		okButton.setFont(f);
		cancelButton.setFont(f);
		presetsLabel.setFont(f);
		beginLabel.setFont(f);
		endLabel.setFont(f);
		presetCombo.setFont(f);
		beginField.setFont(dateFont);
		endField.setFont(dateFont);
		
		okButton.setText(okLabel);
		cancelButton.setText(cancelLabel);
		presetsLabel.setText(presetsLabelStr);
		beginLabel.setText(beginLabelStr);
		endLabel.setText(endLabelStr);
		this.setTitle(titleStr);
		// The order of these six items fixes the indices that the switch in actionPerformed maps
		// to presets.
		presetCombo.addItem(dayPreset);
		presetCombo.addItem(weekPreset);
		presetCombo.addItem(currentMonthPreset);
		presetCombo.addItem(prevMonthPreset);
		presetCombo.addItem(quarterPreset);
	    presetCombo.addItem(yearPreset);
	    // Listeners are attached only further down, so filling and selecting the preset combo here
	    // triggers no preset handling.
	    presetCombo.setSelectedIndex(0);
	    beginField.setReferenceDate(calendar);
	    endField.setReferenceDate(calendar);

		okButton.setMargin(new Insets(0,0,0,0));
		cancelButton.setMargin(new Insets(0,0,0,0));
	
	    // Absolute pixel bounds sized for the fixed 300x170 dialog, which cannot be resized.
	    presetsLabel.setBounds(10,10,120,25);
	    presetCombo.setBounds(125,12,120,20);
	  
	    beginLabel.setBounds(10, 40, 120,25);
	    beginField.setBounds(125,42,120,20);
	    endLabel.setBounds(10,70,120,25);
	    endField.setBounds(125,72,120,20);
	    okButton.setBounds(50,105,80,25);
	    cancelButton.setBounds(150,105,80,25);

		cont.setLayout(new PanelLayout());
	    cont.add(presetsLabel);
	    cont.add(presetCombo);
	    
	    cont.add(beginLabel);
	    cont.add(beginField);
	    cont.add(endLabel);
	    cont.add(endField);
	    cont.add(okButton);
	    cont.add(cancelButton);
	 	   
	    okButton.addActionListener(this);
	    cancelButton.addActionListener(this);
	    presetCombo.addActionListener(this);
	    beginField.addActionListener(this);
	    endField.addActionListener(this);
	    
	    // Captures whatever the fields hold at start, so pressing OK without touching anything
	    // still returns their text.
	    updateDates(); 
	}
    
	/**
	 * Affects presets chosen afterwards in any open or later dialog, since the calendar is shared.
	 */
	public static void setReferenceDate(Calendar refDate) {
		calendar.setTime(refDate.getTime());
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Both buttons dispose the dialog, which releases the blocking show call in showDialog.
		if(e.getSource()==okButton) {
			accepted=true;
			dispose();
			return;
		}
        
        if(e.getSource()==cancelButton) {
        	accepted=false;
        	dispose();
        	return;
        }

		if(e.getSource()==presetCombo) {
		    
		    // Fresh calendars per event; set replaces only year, month and day and keeps the
		    // current time of day, which the date-only format hides.
		    Calendar past=new GregorianCalendar(),
		             end=new GregorianCalendar();
			int y=0,m=0,d=0, q=0;
            
            switch(presetCombo.getSelectedIndex()) {
            	// Today: both ends are the reference date.
            	case 0:
            		beginField.setSelectedItem(dateFormat.format(calendar.getTime()));
	          		endField.setSelectedItem(dateFormat.format(calendar.getTime()));
	            	updateDates();		            	
            	break;
            	case 1:
            	    // Week to date from Sunday: d counts days since Sunday, e.g. a Wednesday (4)
            	    // gives d=3. A day of month driven below 1, such as day 2 minus 3, is accepted
            	    // by the lenient calendar and lands in the previous month.
            	    d=calendar.get(Calendar.DAY_OF_WEEK)-1; // sunday is 1 in JDK calendar
            		past.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)-d);
            		beginField.setSelectedItem(dateFormat.format(past.getTime()));
            		endField.setSelectedItem(dateFormat.format(calendar.getTime()));
            		updateDates();		            	
            	break;    
            	// Month to date, from the first of the reference month.
            	case 2:
	        	    past.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
            		beginField.setSelectedItem(dateFormat.format(past.getTime()));
            		endField.setSelectedItem(dateFormat.format(calendar.getTime()));
            		updateDates();		            	
            	break;    
            	case 3:
            		  // Previous month. Rolling MONTH wraps within the year without carrying, so
            		  // January needs the year lowered first: January of year Y becomes January of
            		  // Y-1 and then rolls to December of Y-1.
            		  y=calendar.get(Calendar.YEAR);
	        	      m=calendar.get(Calendar.MONTH);
	        	      if(m==Calendar.JANUARY)
	        	      	y=y-1;
		       		  past.set(y, m,1);
		       		  end.set(y,m,1);
	        	      past.roll(Calendar.MONTH,-1);
            		  beginField.setSelectedItem(dateFormat.format(past.getTime()));
            		  // end moves from the first of the reference month to the first of the
            		  // previous month; rolling DAY_OF_MONTH back from 1 wraps to that month's
            		  // last day, e.g. the 28th or 29th for February.
            		  end.roll(Calendar.MONTH,-1); // previous month
            		  end.roll(Calendar.DAY_OF_MONTH,-1); // last month's last day
            		  endField.setSelectedItem(dateFormat.format(end.getTime()));
            		  updateDates();		            	
            	break;    
            	case 4:
	        	      y=calendar.get(Calendar.YEAR);
	        	      m=calendar.get(Calendar.MONTH);
		       		  // Months are zero-based: May is 4, and 4 - 4%3 = 3, April, the first month
		       		  // of its quarter.
		       		  past.set(y, m-m%3,1); // begin month of current quarter
            		  beginField.setSelectedItem(dateFormat.format(past.getTime()));
            		  endField.setSelectedItem(dateFormat.format(calendar.getTime()));
            		  updateDates();		            	
            	break;    
            	case 5:
	        	      // Year to date, from January 1 of the reference year.
	        	      past.set(calendar.get(Calendar.YEAR), Calendar.JANUARY,1);
            		  beginField.setSelectedItem(dateFormat.format(past.getTime()));
            		  endField.setSelectedItem(dateFormat.format(calendar.getTime()));
                      updateDates();
            	break;
             }   
             
             past=null;
             end=null;        
      	}
      	
      	else
      	if(e.getSource()==beginField || e.getSource()==endField) {
     		// Editing either field directly refreshes the stored strings.
     		updateDates();
      	}
    
	}

	public boolean isAccepted() {
		return accepted;
	}

	/**
	 * dates needs at least two slots; it receives the begin and end text, or two nulls when the
	 * dialog was not accepted.
	 */
	public static void showDialog(Frame parentFrame, String title, int localeId, String[] dates) {
		DateRangeDialog2 dlg=new DateRangeDialog2(parentFrame, title, localeId);
		dlg.show();
		if(dlg.isAccepted()) {
			dates[0]=dlg.beginDate;
			dates[1]=dlg.endDate; 
		}
		else {
			dates[0]=null;
			dates[1]=null; 
		}
		
		dlg=null;
	}

	private void updateDates() {
		beginDate=(String)beginField.getSelectedItem();
		endDate=(String)endField.getSelectedItem();
	}
}
