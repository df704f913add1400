/*
 * Builds a dialog of label and value rows stacked one under another, with OK and Cancel buttons
 * and an optional countdown that closes it. Callers construct it, call addRow once per row,
 * optionally call setTimeoutSeconds, then call layoutAndShow, which places the buttons under the
 * last row, starts the timer and shows the dialog. Button presses, Enter or Escape in a field, and
 * timer expiry each end in dispose, after which isConfirmed and isTimedOut tell how it closed.
 * When a password row exists, OK and Enter refuse to confirm while it is empty. Labels and button
 * captions are looked up in the OrderDealDialog bundle for the default locale.
 */
package com.briveren.fxtrader.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import com.briveren.fxtrader.model.Formatter;

public class TimedInputDialog extends JDialog implements ActionListener, KeyListener {
	
	protected JButton okButton=null,
	                  cancelButton=null;
					  
	/**
	 * True only after OK or Enter passes the password check; Cancel, Escape and timeout leave it
	 * false.
	 */
	protected boolean confirmed=false;
	
	protected int  dialogWidth=300,
	               dialogHeight=270;

	/**
	 * Row geometry; labelWidth, fieldWidth and rowHeight are replaced by constructor arguments,
	 * and rowIndex counts rows added so far to place the next one.
	 */
	private int    labelWidth=100,
	               fieldWidth=100,
	               rowHeight=20,
	               rowIndex=0,
	               topMargin=10,
	               gap=10,
	               leftMargin=20,
	               rowSpacing=10;
	               
	private Container contentPane;
	/**
	 * Value components in row order, password fields included; setFieldText indexes into it.
	 */
	private Vector fieldList;
	private Font labelFont=new Font("Dialog",Font.BOLD,12);
	private ResourceBundle bundle=null;
	private Timer timer=null;
	private boolean timedOut=false;
	/**
	 * Most recent password row; OK and Enter check it for empty text.
	 */
	private BoundedPasswordField passwordField=null;
	
	public TimedInputDialog(Frame parentFrame, String title, int width, int height, int labW, int fieldW, int fieldH, boolean modal) {
        this(parentFrame,  title, width, height, labW, fieldW, fieldH, modal,null, null);
    } 
    

	/**
	 * ok and cancel are bundle keys; null selects the AcceptButton and Cancel keys.
	 */
	public TimedInputDialog(Frame parentFrame, String title, int width, int height, int labW, int fieldW, int fieldH, boolean modal, String ok, String cancel) {
		super(parentFrame,title,modal);
	 	this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	 	
	 	this.setResizable(false);
		this.dialogHeight=height;
		this.dialogWidth=width;
		this.setSize(dialogWidth,dialogHeight);

		// parentFrame must be non-null; the dialog is centred on it.
		Point p=parentFrame.getLocation();
	 	p.x+=(parentFrame.getWidth()-dialogWidth)/2;
	 	p.y+=(parentFrame.getHeight()-dialogHeight)/2;
    
		this.setLocation(p);
	 	okButton=new ColorButton("OK");
	 	cancelButton=new ColorButton("Cancel");
	 	
	 	labelWidth=labW;
	 	fieldWidth=fieldW;
	 	rowHeight=fieldH;

	    contentPane=getContentPane();
	    contentPane.setLayout(new PanelLayout());
	    fieldList=new Vector();
	    // Kept until layoutAndShow, since addRow resolves its label keys through it.
	    bundle=ResourceBundle.getBundle("OrderDealDialog",Locale.getDefault());
	    if(ok==null) ok="AcceptButton";
	    if(cancel==null) cancel="Cancel";
		okButton.setText(Formatter.getString(bundle,ok));
		cancelButton.setText(Formatter.getString(bundle,cancel));
	 	contentPane.add(okButton);
	    contentPane.add(cancelButton);
	    okButton.addActionListener(this);
	    cancelButton.addActionListener(this);
	    okButton.addKeyListener(this);
	    cancelButton.addKeyListener(this);
	    
	    okButton.addKeyListener(this);
	    cancelButton.addKeyListener(this);
 	}
 	
 	public void addRow(String labelKey, String fieldVal, Color valColor) {
 		addRow(labelKey,fieldVal, valColor,false,false, false);
 	}
 	
 	public void addRow(String labelKey, String fieldVal, Color valColor, boolean focusable, boolean textEditable, boolean isPassword) {
 		
 		// label ...
 		String	labelStr=Formatter.getString(bundle,labelKey);
 		JLabel label=new JLabel(labelStr);
 		label.setFont(labelFont);
 		// Row y = topMargin + (rowHeight+rowSpacing)*rowIndex; with rowHeight 20, rows land at 10,
 		// 40 and 70.
 		label.setBounds(leftMargin, topMargin+(rowHeight+rowSpacing)*rowIndex, labelWidth, rowHeight);
 		contentPane.add(label); // label complete
 		if(!isPassword) {
	    	// field ...	
	    	String value=fieldVal;
	    	// Only the values Buy and Sell are translated; other text, and null, goes in as given.
	    	if(fieldVal!=null)
	    		if(value.equals("Buy") || value.equals("Sell")) {
	    			value=Formatter.getString(bundle,fieldVal);
	    		}

 			// The value column starts at leftMargin+labelWidth+gap, e.g. 130 with 100-pixel
 			// labels.
 			SelectOnFocusTextField field=new SelectOnFocusTextField(value,leftMargin+labelWidth+gap, topMargin+(rowHeight+rowSpacing)*rowIndex, fieldWidth, rowHeight, 4, focusable, textEditable);
 			field.setFont(labelFont);
 			contentPane.add(field); // field complete
 			fieldList.add(field);
 			// The colour applies to text shown while the field is disabled.
 			if(valColor!=null) 
	 			field.setDisabledTextColor(valColor);
			// Lets Enter and Escape typed in a field close the dialog.
			field.addKeyListener(this);
 			field=null;
 		}
 		else {  // password field
 			BoundedPasswordField passwordField=new BoundedPasswordField(fieldVal,leftMargin+labelWidth+gap, topMargin+(rowHeight+rowSpacing)*rowIndex, fieldWidth, rowHeight, 4, focusable, textEditable);
 			passwordField.setFont(new Font("Courier New", Font.PLAIN, 12));
	 		contentPane.add(passwordField);
 			fieldList.add(passwordField);
 			if(valColor!=null) 
	 			passwordField.setDisabledTextColor(valColor);
	 		passwordField.addKeyListener(this);
	 		// Only the last password field added is remembered for the empty check.
	 		this.passwordField=passwordField;
 		}
 		
 		label=null;
 		rowIndex++;
 	}
 	
 	public void setFieldText(int index, String text) {
 		// index counts all rows in order; an index at or past the size, or a row holding another
 		// component type, is ignored, but a negative index throws from elementAt.
 		if(index<fieldList.size() && fieldList.elementAt(index) instanceof SelectOnFocusTextField) {
 			SelectOnFocusTextField f=(SelectOnFocusTextField)fieldList.elementAt(index);
 			if(f!=null) {
 				f.setText(text);
 				f.repaint();
 				f=null;
 			}   
 		}
 	}
 	
 	public void layoutAndShow(boolean arrangeButtons) {
 	    if(arrangeButtons) {
 	    	int buttonRow=0;
	 	    // Buttons sit one row step below the last row, right-aligned to the value column: with
	 	    // 100-pixel labels and fields, OK spans x 60 to 140 and Cancel 150 to 230, ending at
	 	    // the field's right edge.
	 	    okButton.setBounds(leftMargin+labelWidth+gap+fieldWidth-170, topMargin+(rowHeight+rowSpacing)*rowIndex+buttonRow,80,25);
	 	    cancelButton.setBounds(leftMargin+labelWidth+gap+fieldWidth-80, topMargin+(rowHeight+rowSpacing)*rowIndex+buttonRow,80,25);
	 	}  
	 	
	 	// Drops the bundle, so all rows must be added before this call.
	 	bundle=null;
	 	// The timer starts only here, so setTimeoutSeconds must come first; for a modal dialog
	 	// show then blocks until dispose.
	 	if(timer!=null)
	 		timer.start();
	 	this.show();
	}
 	
	@Override
	public void keyPressed( KeyEvent e ) {
		int keyCode = e.getKeyCode();
		if (keyCode == KeyEvent.VK_ESCAPE) {
			confirmed=false;
			dispose();
		}
		else if(keyCode==KeyEvent.VK_ENTER) {
			// Enter with an empty password shows an error and leaves the dialog open.
			if(passwordField!=null && passwordField.getText().length()<=0) {
				JOptionPane.showMessageDialog(null,"Invalid Password!","Attention", JOptionPane.ERROR_MESSAGE);
				return;
			}
			confirmed=true;
			dispose();
		}
	}
	
	@Override
	public void keyTyped( KeyEvent e ){
    
    }
	
	@Override
	public void keyReleased( KeyEvent e ){
		
    }
	
	@Override
	public void actionPerformed(ActionEvent e) {

		if(e.getSource()==okButton) {
			if(passwordField!=null && passwordField.getText().length()<=0) {
				JOptionPane.showMessageDialog(null,"Invalid Password!","Attention", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			confirmed=true;
			if(timer!=null)
	 			timer.stop();
			dispose();
			return;
		}
        
        if(e.getSource()==cancelButton) {
        	confirmed=false;
        	if(timer!=null)
	 			timer.stop();
        	dispose();
        	return;
        }
        
        // Expiry marks timedOut and closes without confirming; stopping prevents a repeat firing.
        if(e.getSource()==timer) {
        	timedOut=true;
        	if(timer!=null)
	 			timer.stop();
        	dispose();
        	return;
        }
    }

	public boolean isConfirmed() {
		return confirmed;
	}
	
	public void setTimeoutSeconds(int nSeconds) {
		// Fires actionPerformed on this dialog after nSeconds; calling again replaces the timer,
		// and nSeconds above 2147483 overflows the millisecond product.
		timer=new Timer(nSeconds*1000, this);
	}
	
	public boolean isTimedOut() {
		return timedOut;
	}
}
