/*
 * Modal dialog that collects a withdrawal amount and date for an account set by the caller, and
 * keeps at most one request message for the caller to fetch. OK stays disabled until setAccount
 * receives a non-empty account; pressing it with a positive amount builds the request and hides
 * the dialog. show clears any earlier request, and hide clears the fields but not the request. So
 * getRequests, called after the modal show returns, holds the result, or nothing if cancelled.
 */
package com.briveren.fxtrader.trader;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.ui.DateCombo;
import com.briveren.fxtrader.common.ui.AmountField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.briveren.fxtrader.common.ui.DialogLayout;
import com.briveren.fxtrader.common.ui.GradientButton;

/**
 * Dialog to request a withdrawal from an account
 */
class WithdrawDialog extends JDialog implements ActionListener
{
	private JTextField accountField;
	private JTextField nameField;
	private AmountField amountField;
	protected DateCombo currencyBox;
	private JButton okButton, cancelButton;				// Withdraw button, or cancel button
	private Vector requests;

	public WithdrawDialog(JFrame owner)
	{
		super(owner, true);
		setTitle("Withdrawal");
		setResizable(false);
		setSize(300, 200);
		// Only a dialog still at the origin is centred: half the 300x200 size is subtracted, so a
		// 1920x1080 screen gives location 810,440.
		if (getLocation().getX() == 0 && getLocation().getY() == 0)
		{
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			setLocation(screenSize.width / 2 - 150, screenSize.height / 2 - 100);
		}
		// Closing only hides the dialog, so the same instance can be shown again.
		setDefaultCloseOperation(HIDE_ON_CLOSE);

		requests = new Vector();
		accountField = new JTextField();
		nameField = new JTextField();
		amountField = new AmountField(2, 15);
		currencyBox = new DateCombo(Color.white, Color.lightGray);
		okButton = new GradientButton("Withdraw");
		cancelButton = new GradientButton("Cancel");

		accountField.setEditable(false);
		nameField.setEditable(false);
		okButton.setEnabled(false);

		JLabel accountLabel = new JLabel("Account");
		JLabel nameLabel = new JLabel("Name");
		JLabel amountLabel = new JLabel("Amount");
		JLabel dateLabel = new JLabel("Date");
		// Components are placed by absolute bounds: labels at x 10, fields at x 110, rows 25 px
		// apart from y 10.
		accountLabel.setBounds(10, 10, 100, 20);
		nameLabel.setBounds(10, 35, 100, 20);
		amountLabel.setBounds(10, 60, 100, 20);
		dateLabel.setBounds(10, 85, 100, 20);
		accountField.setBounds(110, 10, 170, 20);
		nameField.setBounds(110, 35, 170, 20);
		amountField.setBounds(110, 60, 120, 20);
		currencyBox.setBounds(110, 85, 120, 20);
		okButton.setBounds(50, 125, 90, 25);
		cancelButton.setBounds(160, 125, 90, 25);

		JPanel mainPanel = new JPanel(new DialogLayout());
		mainPanel.add(accountLabel);
		mainPanel.add(nameLabel);
		mainPanel.add(amountLabel);
		mainPanel.add(dateLabel);
		mainPanel.add(accountField);
		mainPanel.add(nameField);
		mainPanel.add(amountField);
		mainPanel.add(currencyBox);
		mainPanel.add(okButton);
		mainPanel.add(cancelButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		setVisible(false);
	}

	public void setAccount(String account, String name)
	{
		// An empty or null account leaves the fields and the OK button as they were.
		if (account != null && account.length() > 0)
		{
			accountField.setText(account);
			nameField.setText(name);
			okButton.setEnabled(true);
		}
	}

  public void show()
  {
  	// Clearing first means a request from an earlier showing never survives into this one; the
  	// date resets to now.
  	requests.clear();
  	// reset the date
  	currencyBox.setDate(Calendar.getInstance());
  	super.show();
  }

  private void clearFields()
  {
   	okButton.setEnabled(false);
		accountField.setText("");
		nameField.setText("");
	  amountField.setText("");
	}

	public void hide()
	{
		clearFields();
		super.hide();
	}

	public void dispose()
	{
		// dispose goes through hide, so the fields are cleared before the window is released.
		this.hide();
		super.dispose();
	}

	public void actionPerformed(ActionEvent e)
	{
		KeyValueMessage request;
		if (e.getSource() == okButton)
		{
			double amount = NumberUtil.parseDouble(amountField.getText(), 0);
			String account = accountField.getText().trim();
			// An empty account shows an error and returns with the dialog still open.
			if (account == null || account.length() <= 0)
			{
				// must specify the account to withdraw
				JOptionPane.showMessageDialog(this, MessageResolver.getLocalizedMessage("935"), MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Only a positive amount is accepted; unparsable text reads as 0 and shows the amount
			// error instead.
			if (amount > 0)
			{
				requests.clear();
				// The list is cleared first, so it holds only this message; amt is formatted with
				// formatFixed(amount, 2, 2), and wd is the date combo's selected item as text.
				request = new KeyValueMessage(2, 75);
				request.addField("ac" , account);
				request.addField("nm" , nameField.getText());
				request.addField("amt", NumberUtil.formatFixed(amount, 2, 2));
				request.addField("wd" , currencyBox.getSelectedItem().toString());
				requests.add(request);
				request = null;
				hide();
			}
			else // withdraw amount error
				JOptionPane.showMessageDialog(this, MessageResolver.getLocalizedMessage("616"), MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);
		}
		else if (e.getSource() == cancelButton)
			hide();
	}

  /**
   * Returns the live list, not a copy; it is cleared by the next show or successful OK.
   */
  public Vector getRequests() { return requests; }
}
