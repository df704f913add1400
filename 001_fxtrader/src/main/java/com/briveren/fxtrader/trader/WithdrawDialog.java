package com.briveren.fxtrader.trader;

import com.briveren.fxtrader.cache.FieldCodec;
import com.briveren.fxtrader.model.Formatter;
import com.briveren.fxtrader.model.Messages;
import com.briveren.fxtrader.ui.DateComboBox;
import com.briveren.fxtrader.ui.NumericTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Dialog to request a withdrawal from an account
 */
class WithdrawDialog extends JDialog implements ActionListener
{
	private JTextField accountField;
	private JTextField nameField;
	private NumericTextField amountField;
	protected DateComboBox currencyBox;
	private JButton okButton, cancelButton;				// Withdraw button, or cancel button
	private Vector requests;

	public void setAccount(String account, String name)
	{
		if (account != null && account.length() > 0)
		{
			accountField.setText(account);
			nameField.setText(name);
			okButton.setEnabled(true);
		}
	}

  public void show()
  {
  	requests.clear();
  	// reset the date
  	currencyBox.setCalendar(Calendar.getInstance());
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
		this.hide();
		super.dispose();
	}

	public void actionPerformed(ActionEvent e)
	{
		FieldCodec request;
		if (e.getSource() == okButton)
		{
			double amount = Formatter.parseDouble(amountField.getText(), 0);
			String account = accountField.getText().trim();
			if (account == null || account.length() <= 0)
			{
				// must specify the account to withdraw
				JOptionPane.showMessageDialog(this, Messages.get("935"), Messages.get("101"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (amount > 0)
			{
				requests.clear();
				request = new FieldCodec(2, 75);
				request.addField("ac" , account);
				request.addField("nm" , nameField.getText());
				request.addField("amt", Formatter.formatFixed(amount, 2, 2));
				request.addField("wd" , currencyBox.getSelectedItem().toString());
				requests.add(request);
				request = null;
				hide();
			}
			else // withdraw amount error
				JOptionPane.showMessageDialog(this, Messages.get("616"), Messages.get("101"), JOptionPane.ERROR_MESSAGE);
		}
		else if (e.getSource() == cancelButton)
			hide();
	}

  public Vector getRequests() { return requests; }
}
