/*
 * Modal dialog that shows an account, a formatted contract, a lot and a reference, and lets the
 * user pick a second reference from a pipe-separated list. The constructor places labels, fields
 * and two buttons at fixed positions, fills the combo box and then applies localized texts, but
 * leaves the dialog hidden. The caller shows it and, once it is disposed, reads getSelectedValue.
 * OK stores the chosen combo item and marks the dialog confirmed before disposing; Cancel, Escape
 * or the window's close button only dispose it.
 */
package com.briveren.fxtrader.ui;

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

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

import com.briveren.fxtrader.common.ui.ComboBoxArrowUI;
import com.briveren.fxtrader.common.ui.DialogLayout;
import com.briveren.fxtrader.common.ui.GradientButton;
import com.briveren.fxtrader.common.util.NumberUtil;

public class UnlockHedgeDialog extends JDialog implements ActionListener, KeyListener {
	protected javax.swing.JButton okButton = null;
	protected javax.swing.JButton cancelButton = null;
	protected JLabel accountLabel = new JLabel("Account");
	protected JLabel contractLabel = new JLabel("Contract");
	protected JLabel lotLabel = new JLabel("Lot");
	protected JLabel amountLabel = new JLabel("Amount");
	protected JLabel ref1Label = new JLabel("Ref 1");
	protected JLabel ref2Label = new JLabel("Ref 2");
	protected SelectOnFocusTextField accountField, contractField, lotField, amountField, refField;
	protected JComboBox refCombo = new JComboBox();
	protected boolean confirmed = false;
	/**
	 * Set only by the OK button; stays null after Cancel, Escape or closing the window.
	 */
	protected String selectedValue = null;
	/**
	 * Drive setSize, the centring over the owner and the button positions, so changing them moves
	 * all three.
	 */
	protected int width = 300;
	protected int height = 250;

	public UnlockHedgeDialog(Frame owner, String acc, String contract, String lot, String amount, String ref, String refs) {
		super(owner, true);
		setResizable(false);
		setSize(width, height);
		// Centres the dialog over the owner, e.g. an owner at x=100 with width 800 gives 100 +
		// (800 - 300) / 2 = 350.
		Point pt = owner.getLocation();
		pt.x += (owner.getWidth() - width) / 2;
		pt.y += (owner.getHeight() - height) / 2;
		setLocation(pt);

		okButton = new GradientButton("OK");
		cancelButton = new GradientButton("Cancel");
		refCombo.setUI(new ComboBoxArrowUI());

		setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
		Container container = getContentPane();

		accountLabel.setBounds(20, 10, 120, 30);
		contractLabel.setBounds(20, 40, 120, 30);
		lotLabel.setBounds(20, 70, 120, 30);
		// Amount shares the Lot row's position; it is hidden further down, so only the lot row
		// shows.
		amountLabel.setBounds(20, 70, 120, 30);
		ref1Label.setBounds(20, 100, 120, 30);
		ref2Label.setBounds(20, 130, 120, 30);

		// Buttons sit 10 pixels either side of the centre: with width 300, OK spans x 60 to 140
		// and Cancel spans x 160 to 240.
		okButton.setBounds(width / 2 - 10 - 80, 180, 80, 25);
		cancelButton.setBounds(width / 2 + 10, 180, 80, 25);

		accountField = new SelectOnFocusTextField(acc, 130, 10, 140, 25, 4, false, false);
		contractField = new SelectOnFocusTextField(NumberUtil.formatContract(contract), 130, 40, 140, 25, 4, false, false);
		lotField = new SelectOnFocusTextField(lot, 130, 70, 140, 25, 4, false, false);
		amountField = new SelectOnFocusTextField(amount, 130, 70, 140, 25, 4, false, false);
		refField = new SelectOnFocusTextField(ref, 130, 100, 140, 25, 2, false, false);
		refCombo.setBounds(130, 130, 140, 25);

		Font f1 = new Font("Dialog", Font.PLAIN, 12);
		Font f2 = new Font("Arial", Font.PLAIN, 12);
		accountLabel.setFont(f1);
		contractLabel.setFont(f1);
		contractField.setFont(f1);
		lotLabel.setFont(f1);
		amountLabel.setFont(f1);
		ref1Label.setFont(f1);
		ref2Label.setFont(f1);

		accountField.setFont(f2);
		lotField.setFont(f2);
		amountField.setFont(f2);
		refField.setFont(f2);
		refCombo.setFont(f2);

		amountLabel.setVisible(false);
		amountField.setVisible(false);

		// split takes a regular expression, so the pipe is escaped to split on a literal bar; an
		// empty refs string yields one empty combo item.
		String[] refarray = refs.split("\\|");
		for(int i = 0; i < refarray.length; i++) {
			refCombo.addItem(refarray[i]);
		}
		refarray = null;

		container.setLayout(new DialogLayout());
		container.add(accountLabel);
		container.add(contractLabel);
		container.add(lotLabel);
		container.add(amountLabel);
		container.add(ref1Label);
		container.add(ref2Label);
		container.add(accountField);
		container.add(contractField);
		container.add(lotField);
		container.add(amountField);
		container.add(refField);
		container.add(refCombo);
		container.add(okButton);
		container.add(cancelButton);

		okButton.addActionListener(this);
		// The key listeners sit on the buttons, so Escape closes the dialog only while one of them
		// has focus.
		okButton.addKeyListener(this);
		cancelButton.addActionListener(this);
		cancelButton.addKeyListener(this);

		loadTexts();
		// Construction leaves the dialog hidden; because it is modal, the caller's show or
		// setVisible(true) blocks until it is disposed.
		setVisible(false);
	}

	@Override
	public void show() {
		super.show();
	}

	private void loadTexts() {
		ResourceBundle bundle = null;
		// Texts come from the OrderDealDialog bundle for the default locale and replace the
		// English defaults set on the fields.
		bundle = ResourceBundle.getBundle("OrderDealDialog", Locale.getDefault());

		if(bundle != null) {
			setTitle(NumberUtil.getString(bundle, "UnlockHedgeTitle"));
			accountLabel.setText(NumberUtil.getString(bundle, "Acc"));
			contractLabel.setText(NumberUtil.getString(bundle, "Contract"));
			lotLabel.setText(NumberUtil.getString(bundle, "Lot"));
			amountLabel.setText(NumberUtil.getString(bundle, "Amount"));
			// Both reference labels use the same key and differ only in the appended number.
			ref1Label.setText(NumberUtil.getString(bundle, "Ref") + " 1");
			ref2Label.setText(NumberUtil.getString(bundle, "Ref") + " 2");
			okButton.setText(NumberUtil.getString(bundle, "Ok"));
			cancelButton.setText(NumberUtil.getString(bundle, "Cancel"));
		}

		bundle = null;
	}

	@Override
	public void keyPressed(KeyEvent evt) {
		int keyCode = evt.getKeyCode();
		if(keyCode == KeyEvent.VK_ESCAPE) {
			dispose();
		}
	}

	@Override
	public void keyTyped(KeyEvent evt) {
	}

	@Override
	public void keyReleased(KeyEvent evt) {
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// The buttons are told apart by the identity of the event source.
		if(evt.getSource() == okButton) {
			confirmed = true;
			selectedValue = (String) refCombo.getSelectedItem();
			dispose();
		} else if(evt.getSource() == cancelButton) {
			dispose();
		}
	}

	/**
	 * Returns the combo item chosen with OK, or null if the dialog was cancelled or closed.
	 */
	public String getSelectedValue() {
		return selectedValue;
	}
}
