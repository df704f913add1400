package com.briveren.fxtrader.common.ui;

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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.NumberUtil;

/**
 * A modal dialog for entering a double within a range.
 * The OK button must be hit to post the double value to the caller through
 * getValue().
 */

public class NumberInputDialog extends JDialog implements ActionListener, KeyListener {

	protected JButton okButton = null;
	protected JButton cancelButton = null;
	protected AmountField input = null;
	protected int dialogWidth = 250;
	protected int dialogHeight = 180;
	protected double value = -1;
	protected double minValue = 0.1;
	protected double maxValue = 10000;
	protected int decimals = 1;

	/**
	 * Create a dialog for the user to enter a number between min and max
	 * with decimals digits after the decimal point.
	 */
	
	public NumberInputDialog(Frame owner, String label, String title, double defaultValue, double min, double max, int decimals) {
		super(owner, title, true);
		
		/* Window settings. */

		setResizable(false);
		setSize(dialogWidth, dialogHeight);
		Point location = owner.getLocation();
		location.x += (owner.getWidth()-dialogWidth)/2;
		location.y += (owner.getHeight()-dialogHeight)/2;
		this.setLocation(location);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		Container c = getContentPane();

		/* Create components. */

		JLabel comp1 = new JLabel(label);
		input = new AmountField(decimals);
		okButton = new GradientButton("OK");
		cancelButton = new GradientButton("Cancel");

		/* Position components. */

		comp1.setBounds(20, 40, dialogWidth-40, 25);
		input.setBounds(dialogWidth-80, 40, 55, 25);
		okButton.setBounds(dialogWidth/2 - 80 - 10, dialogHeight - 80, 80, 25);// x,y,w,h.
		cancelButton.setBounds(dialogWidth/2 + 10, dialogHeight - 80, 80, 25);

		/* Add components. */

		c.setLayout(new DialogLayout());
		c.add(comp1);
		c.add(input);
		c.add(okButton);
		c.add(cancelButton);

		/* Add listener. */

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		input.setText("" + defaultValue);
		input.selectAll();
		input.addKeyListener(this);

		value = defaultValue;
		this.minValue = min;
		this.maxValue = max;
		this.decimals = decimals;
		
		// Set font.
		
		Font f = new Font("Dialog", Font.PLAIN, 12);

		comp1.setFont(f);
		okButton.setFont(f);
		cancelButton.setFont(f);

		// Set label.
		
		ResourceBundle bundle = ResourceBundle.getBundle("CompLabel", Locale.getDefault());
		if (bundle != null) {
			comp1.setText(NumberUtil.getString(bundle, label));
			okButton.setText(NumberUtil.getString(bundle, "Ok"));
			cancelButton.setText(NumberUtil.getString(bundle, "Cancel"));
		}

		c = null;
	}

	/**
	 * Close the dialog on Escape.
	 */
	
	public void keyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
			dispose();
		}
	}

	public void keyReleased(KeyEvent evt) {
	}

	/**
	 * Confirm the input on Enter.
	 */
	
	public void keyTyped(KeyEvent evt) {
		if (evt.getKeyChar() == KeyEvent.VK_ENTER) {
			confirm();
		}
	}

	/**
	 * Handle the button click action.
	 */
	
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == okButton) {
			confirm();
		} else if (evt.getSource() == cancelButton) {
			dispose();
		}
	}

	/**
	 * Check that the input is a number within range and, if so, post it and close.
	 */
	
	public void confirm() {
		double v = 0;
		
		try {
			v = Double.parseDouble(input.getText());
			if (v >= minValue && v <= maxValue) {
				// Posts the result for further usage.
				value = v;
				dispose();
			} else {
				// Input value is invalid.
				JOptionPane.showMessageDialog(this, "Please enter an number between " + minValue + " and " + maxValue + " !", "Invalid input", JOptionPane.ERROR_MESSAGE);
			}
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, MessageResolver.getLocalizedMessage("901"), MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);
		}
		
		input.requestFocus();
		input.selectAll();
	}

	/**
	 * Obtain the double value entered in the dialog box.
	 * Return the default value if no value was confirmed.
	 */
	
	public double getValue() {
		double v = -1;
		v = value;
		return v;
	}

	public static double showInputDialog(Frame owner, String label, String title, double defaultValue, double min, double max, int decimals) {
		NumberInputDialog dlg = new NumberInputDialog(owner, label, title, defaultValue, min, max, decimals);
		dlg.show();
		return dlg.getValue();
	}

}
