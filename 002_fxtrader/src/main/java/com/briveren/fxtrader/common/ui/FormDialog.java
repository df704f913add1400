/*
 * Builds a dialog of label and value rows placed by absolute coordinates, with OK and Cancel
 * buttons set below the last row. A caller constructs it, calls addRow once per row, may call
 * setTimeout, then calls display, and reads isAccepted and isTimedOut once the dialog has closed.
 * Each addRow bumps rowCount, which fixes the vertical position of the next row and of the
 * buttons. Button clicks, key presses and the timer all reach actionPerformed or keyPressed, which
 * set the accepted or timedOut flag and dispose the dialog. Text is looked up in the
 * "OrderDealDialog" bundle, which display drops, so rows are added before display.
 */
package com.briveren.fxtrader.common.ui;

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
import javax.swing.SwingConstants;
import javax.swing.Timer;

import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.ui.SelectOnFocusTextField;

// Order Entry Dialog
public class FormDialog extends JDialog implements ActionListener, KeyListener {

	/**
	 * Both buttons are created in the constructor; this dialog listens to them and tells them
	 * apart by event source.
	 */
	protected JButton okButton=null;
 	protected JButton cancelButton=null;
	/**
	 * Stays false on Cancel, Escape and timeout; only OK or Enter set it, and only if the masked
	 * field is not empty.
	 */
	protected boolean accepted=false;

	protected int width=300;
	protected int height=270;
	private int fieldWidth=100;
	private int valueWidth=100;
	private int rowHeight=20;

	/**
	 * Number of rows added so far; a row's top is topMargin + rowCount*(rowHeight+rowSpacing), so
	 * with the defaults the third row (rowCount 2) sits at 10 + 2*30 = 70.
	 */
	private int rowCount=0;

	private int topMargin=10;
	private int fieldGap=10;
	private int leftMargin=20;
	private int rowSpacing=10;

	private Container contentPane;

	/**
	 * One entry per addRow call, in call order, so index n in setFieldText means the n-th row
	 * added.
	 */
	private Vector inputs; 
	private Font labelFont= new Font("Dialog", Font.BOLD, 12);

	private ResourceBundle bundle = null;

	private Timer timer = null;
	private boolean timedOut = false;

	/**
	 * Refers to the most recent masked row only; OK and Enter refuse to close while it is empty.
	 */
	private MaskedPasswordField passwordField=null;

	public FormDialog (Frame parent, String title, int width, int height, int fieldWidth, int valueWidth,  int rowHeight,
				boolean modal) {

		this (parent, title, width, height, fieldWidth, valueWidth,  rowHeight, modal, null, null);

	}
	public FormDialog (Frame parent, String formTitle, int width, int height, int fieldWidth, int valueWidth,  int rowHeight,
				boolean modal, String okLabel, String cancelLabel) {

		super (parent, formTitle, modal);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		setResizable(false);

		this.height=height;
		this.width=width;


		//Set Form Size;
		setSize(this.width, this.height);

		// Centres on the parent: a 300-wide dialog over an 800-wide parent moves 250 right of the
		// parent's left edge; a dialog wider than the parent gets a negative offset.
		Point loc = parent.getLocation();
		loc.x += (parent.getWidth() - this.width) / 2;
		loc.y += (parent.getHeight() - this.height) / 2;
		setLocation(loc);

		okButton = new GradientButton ("OK");
		cancelButton = new GradientButton ("Cancel");

		this.fieldWidth=fieldWidth;
		this.valueWidth=valueWidth;
		this.rowHeight = rowHeight;

		contentPane=getContentPane();
		contentPane.setLayout (new DialogLayout());

		inputs = new Vector();

		bundle = ResourceBundle.getBundle ("OrderDealDialog", Locale.getDefault());

		// A null label falls back to the bundle keys "AcceptButton" and "Cancel".
		if (okLabel==null)
			okLabel="AcceptButton";
		if (cancelLabel==null)
			cancelLabel="Cancel";
		okButton.setText(NumberUtil.getString(bundle, okLabel ));
		cancelButton.setText(NumberUtil.getString(bundle, cancelLabel ));

		contentPane.add (okButton);
		contentPane.add (cancelButton);

		okButton.addActionListener (this);
		cancelButton.addActionListener (this);

		//Assign Hot Keys
		okButton.addKeyListener (this);
		cancelButton.addKeyListener (this);

	}

	public void addRow (String labelText, String valueText, Color color) {

		addRow (labelText, valueText,color, false, false, false);

	}

	/**
	 * The label sits at leftMargin and the value field starts fieldGap past the label column, so
	 * with leftMargin 20, fieldWidth 100 and fieldGap 10 values start at x = 130.
	 */
	public void addRow (String labelText, String valueText, Color color, boolean showUp, boolean showDown, boolean unMask) {

		String label = NumberUtil.getString(bundle, labelText);

		JLabel fieldLabel = new JLabel (label);
		fieldLabel.setFont(labelFont);

		fieldLabel.setBounds (leftMargin , topMargin + rowCount*(rowHeight+rowSpacing), fieldWidth, rowHeight);

		contentPane.add (fieldLabel);

        if ( !unMask) {

            String text = valueText;
            // Only the values "Buy" and "Sell" are translated through the bundle; any other value
            // is shown as given.
            if (valueText != null && ( valueText.equals("Buy")||  valueText.equals("Sell"))) {
                 text = NumberUtil.getString(bundle, valueText);
            }

            SelectOnFocusTextField valueField = new SelectOnFocusTextField
                                (text, leftMargin+fieldWidth + fieldGap,
				                    topMargin + rowCount*(rowHeight+rowSpacing), valueWidth, rowHeight, SwingConstants.RIGHT, showUp, showDown);

            valueField.setFont(labelFont);

            contentPane.add (valueField);
            inputs.add (valueField);

            // Custom disabled text color
            if (color != null)
                valueField.setDisabledTextColor(color);

            valueField.addKeyListener (this);

            valueField = null;

        }
        else {

			// unMask selects a MaskedPasswordField in a fixed-width font instead of a plain text
			// field; it is also stored in inputs so row indexes stay aligned.
			passwordField = new MaskedPasswordField(valueText, leftMargin+fieldWidth + fieldGap,
				  	                      topMargin + rowCount*(rowHeight+rowSpacing), valueWidth, rowHeight, SwingConstants.RIGHT, showUp, showDown);

			passwordField.setFont(new Font ("Courier New", Font.PLAIN, 12));
			contentPane.add (passwordField);
			inputs.add (passwordField);


			if (color != null)
				passwordField.setDisabledTextColor(color);

			passwordField.addKeyListener (this);
		}

		fieldLabel = null;

		// Incremented last so every position computed above uses this row's index.
		rowCount++;
	}

	public void setFieldText(int row, String value)
	{
		// An index past the last row does nothing, and so does a masked row, because only
		// SelectAllTextField entries are updated.
		if(row >= inputs.size())
			return;

		Object raw = inputs.elementAt(row);

		if(!(raw instanceof SelectOnFocusTextField))
			return;

		SelectOnFocusTextField valueField = (SelectOnFocusTextField) raw;
		if(valueField != null)
		{
			valueField.setText(value);
			valueField.repaint();
		}
	}

	/**
	 * Passing false keeps whatever bounds the buttons already have. With fieldWidth and valueWidth
	 * both 100, OK lands at x = 60 and Cancel at x = 150, so Cancel's right edge at 230 lines up
	 * with the value column's right edge.
	 */
	public void display (boolean booleanValue) {

		if (booleanValue) {

			int offset = 0;
			okButton.setBounds (leftMargin+fieldWidth + fieldGap + valueWidth-170,
									topMargin + rowCount*(rowHeight+rowSpacing) + offset, 80, 25);
			cancelButton.setBounds (leftMargin+fieldWidth + fieldGap + valueWidth-80,
									topMargin + rowCount*(rowHeight+rowSpacing) + offset, 80, 25);
		}

		bundle = null;

		// Start the timeout timer
		if (timer != null)
			timer.start();

		show();
	}

	public void keyTyped(KeyEvent keyEvent) {

	}

	public void keyReleased(KeyEvent keyEvent) {

	}

	public void keyPressed (KeyEvent keyEvent) {

		int keyCode = keyEvent.getKeyCode();

		if (keyCode == KeyEvent.VK_ESCAPE) {

			accepted = false;
			if (timer != null)
				timer.stop();
			dispose();
		}
		else if (keyCode == KeyEvent.VK_ENTER) {

			// Enter acts like OK and Escape like Cancel, whether pressed on a button or on a value
			// field.
			if (passwordField != null && passwordField.getText().length() <= 0) {
					JOptionPane.showMessageDialog(null,	"Invalid Password!", "Attention", JOptionPane.ERROR_MESSAGE);
					return;
            }

            accepted = true;

			if (timer != null)
				timer.stop();

			dispose();
		}
	}

	public void actionPerformed (ActionEvent actionEvent) {

		if(actionEvent.getSource() == okButton) {

			if (passwordField != null && passwordField.getText().length() <= 0) {
					JOptionPane.showMessageDialog(null,	"Invalid Password!", "Attention", JOptionPane.ERROR_MESSAGE);
					return;
            }

            accepted = true;

			if (timer != null)
				timer.stop();

			dispose();
		}
		else if(actionEvent.getSource() == cancelButton) {

			accepted = false;

			if (timer != null)
				timer.stop();

			dispose();
		}
		else if (actionEvent.getSource() == timer) {

			timedOut = true;

			if (timer != null)
				timer.stop();

			dispose();

		}

	}

	public boolean isAccepted() {
		return accepted;
	}

	public void setTimeout (int timeoutInSecond) {

		// Seconds are turned into milliseconds: 30 gives 30000. The dialog itself is the listener,
		// and the timer is stopped after its first firing, so it fires only once.
		timer = new Timer (timeoutInSecond*1000, this);
	}

	public boolean isTimedOut () {
		return timedOut;
	}
}
