/*
 * A modal Swing dialog that collects one setting for a single contract from one of four tabs and,
 * on OK, turns the controls of the selected tab into an order type code, a price and an
 * apply-to-all flag. The constructor builds, localizes, positions and wires the controls, then
 * shows the dialog; because it is modal, the constructor returns only after the dialog is
 * disposed. actionPerformed keeps the dependent controls consistent while the dialog is open and
 * records the outcome on OK or Cancel. The caller then reads isConfirmed first, and getPrice,
 * getOrderType and isApplyToAll after that.
 */
package com.briveren.fxtrader.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

import com.briveren.fxtrader.model.Formatter;

public class ContractSettingDialog extends JDialog implements ActionListener
{
	private JLabel			contractLabel = new JLabel("");
	private NumericTextField 	bidField = new NumericTextField(4, 10);
	private JButton				okButton = null;
	private JButton				cancelButton = null;
	
	private JRadioButton		highBidRadio = new JRadioButton("High Bid");
	private JRadioButton		lowBidRadio = new JRadioButton("Low Bid");
	private JRadioButton		highSpreadRadio = new JRadioButton("High Spread");
	private JRadioButton		lowSpreadRadio = new JRadioButton("Low Spread");
	private JCheckBox			cancelOverrideCheck = new JCheckBox("Cancel Override");
	
	private JPanel				mainPanel = new JPanel(new PanelLayout());
	private JPanel				highLowPanel = new JPanel(new PanelLayout());
	private JPanel				tradablePanel = new JPanel(new PanelLayout());
	private JPanel				autoDealPanel = new JPanel(new PanelLayout());
	private JPanel				orderPanel = new JPanel(new PanelLayout());
	private JPanel				buttonPanel = new JPanel(new PanelLayout());
	private JCheckBox			tradableCheck = new JCheckBox("Tradable");
	private JCheckBox			applyTradableCheck = new JCheckBox("Apply to all contract");
	
	private JCheckBox			allowAutoDealCheck = new JCheckBox("Allow Auto Deal");
	private JCheckBox			applyAutoDealCheck = new JCheckBox("Apply to all contract");
	private JCheckBox			maxLotLimitCheck = new JCheckBox("Max. Lot Limit");
	private NumericTextField	maxLotField = new NumericTextField(1, 5);
	
	private JCheckBox			allowOpenOrderCheck = new JCheckBox("Allow Open Order");
	private JCheckBox			applyOrderCheck = new JCheckBox("Apply to all contract");

	protected JTabbedPane			tabs		 = new JTabbedPane();
	
	/**
	 * Becomes true only on a successful OK; Cancel, or closing the window, leaves it false.
	 */
	private boolean				confirmed = false;
	
	/**
	 * Holds -1 when the chosen setting carries no number; otherwise it holds the bid price or the
	 * lot limit.
	 */
	private double				price = -1;
	private int					orderType = 1;
	/**
	 * Set from the apply check box of the tradable, auto deal or order tab; the high/low tab
	 * always clears it.
	 */
	private boolean				applyToAll = false;
	
	/**
	 * The parent must be non-null because its location is read to place the dialog, and decimal
	 * sets how many decimal places the bid field uses.
	 */
	public ContractSettingDialog(JFrame parent, String contract, int decimal)
	{
		super(parent, "Contract Setting", true);
		
		setResizable(false);
		setSize(300, 210);
		mainPanel.setPreferredSize(new Dimension(300, 210));
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		getContentPane().add(mainPanel);
		
		setLocation(parent.getLocation().x + 100, parent.getLocation().y + 100);
		
		contract = "Contract : " + Formatter.formatContract(contract);
		contractLabel.setText(contract);
		
		okButton = new ColorButton("OK");
		cancelButton = new ColorButton("Cancel");
		
		bidField.setDecimalPlaces(decimal);
		
		highBidRadio.setSelected(true);
		tradableCheck.setSelected(true);
		allowAutoDealCheck.setSelected(true);
		allowOpenOrderCheck.setSelected(true);
		
		// Replaces the English default texts with strings looked up through Formatter.getString in
		// the ContractSetting bundle for the default locale.
		ResourceBundle res = ResourceBundle.getBundle("ContractSetting", Locale.getDefault());
		if (res != null)
		{
			setTitle(Formatter.getString(res, "Title"));
			highBidRadio.setText(Formatter.getString(res, "HighBid"));
			lowBidRadio.setText(Formatter.getString(res, "LowBid"));
			highSpreadRadio.setText(Formatter.getString(res, "HighSpread"));
			lowSpreadRadio.setText(Formatter.getString(res, "LowSpread"));
			tradableCheck.setText(Formatter.getString(res, "Tradable"));
			applyTradableCheck.setText(Formatter.getString(res, "ApplyToAllContract"));
			allowAutoDealCheck.setText(Formatter.getString(res, "AllowAutoDeal"));
			applyAutoDealCheck.setText(Formatter.getString(res, "ApplyToAllContract"));
			maxLotLimitCheck.setText(Formatter.getString(res, "MaxLotLimit"));
			allowOpenOrderCheck.setText(Formatter.getString(res, "AllowOpenOrder"));
			applyOrderCheck.setText(Formatter.getString(res, "ApplyToAllContract"));
			
			okButton.setText(Formatter.getString(res, "Ok"));
			cancelButton.setText(Formatter.getString(res, "Cancel"));
		}
		
		String[] tabList = {"High/Low Setting",
							"Tradable Setting", 
							"Auto Deal Setting",
							"Order Setting" };
        ImageIcon icon = null;
        
        tabs.addTab(tabList[0], icon, highLowPanel);
        tabs.addTab(tabList[1], icon, tradablePanel);
        tabs.addTab(tabList[2], icon, autoDealPanel);
        tabs.addTab(tabList[3], icon, orderPanel);
        tabs.setSelectedIndex(0); 
		
		// Only the two bid radios share a group, so selecting one clears the other.
		ButtonGroup group = new ButtonGroup();
		group.add(highBidRadio);
		group.add(lowBidRadio);
		
		// Every component gets explicit bounds in the coordinates of its parent panel.
		contractLabel.setBounds(10, 5, 200, 20);
		tabs.setBounds(5, 30, 280, 140);
		highLowPanel.setBounds(0, 0, 280, 80);
		tradablePanel.setBounds(0, 0, 280, 80);
		autoDealPanel.setBounds(0, 0, 280, 80);
		orderPanel.setBounds(0, 0, 280, 80);
		buttonPanel.setBounds(0, 170, 290, 30);;
		
		highBidRadio.setBounds(10, 5, 100, 20);
		lowBidRadio.setBounds(120, 5, 100, 20);
		highSpreadRadio.setBounds(10, 30, 100, 20);
		lowSpreadRadio.setBounds(120, 30, 100, 20);
		tradableCheck.setBounds(10, 10, 200, 20);
		applyTradableCheck.setBounds(10, 40, 200, 20);
		allowAutoDealCheck.setBounds(10, 10, 200, 20);
		maxLotLimitCheck.setBounds(10, 35, 130, 20);
		maxLotField.setBounds(140, 35, 50, 20);
		applyAutoDealCheck.setBounds(10, 60, 200, 20);
		allowOpenOrderCheck.setBounds(10, 10, 200, 20);
		applyOrderCheck.setBounds(10, 40, 200, 20);
		cancelOverrideCheck.setBounds(10, 30, 200, 20);
		bidField.setBounds(10, 55, 100, 20);
		
		okButton.setBounds(10, 5, 75, 25);
		cancelButton.setBounds(100, 5, 75, 25);
		
		highLowPanel.add(highBidRadio);
		highLowPanel.add(lowBidRadio);
		highLowPanel.add(cancelOverrideCheck);
		highLowPanel.add(bidField);
		
		tradablePanel.add(tradableCheck);
		tradablePanel.add(applyTradableCheck);
		
		autoDealPanel.add(allowAutoDealCheck);
		autoDealPanel.add(maxLotLimitCheck);
		autoDealPanel.add(maxLotField);
		autoDealPanel.add(applyAutoDealCheck);
		
		orderPanel.add(allowOpenOrderCheck);
		orderPanel.add(applyOrderCheck);
		
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
		mainPanel.add(contractLabel);
		mainPanel.add(tabs);
		mainPanel.add(buttonPanel);
		
		// Starts read-only because the lot limit box starts unchecked; the maxLotLimitCheck branch
		// of actionPerformed unlocks it.
		maxLotField.setEditable(false);
		
		contractLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		
		// The dialog listens to itself, and actionPerformed tells these five sources apart by
		// comparing event sources.
		cancelOverrideCheck.addActionListener(this);
		allowAutoDealCheck.addActionListener(this);
		maxLotLimitCheck.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		// Show comes last so that everything is wired before the modal call blocks.
		pack();
		show();
	}
	
	
	public boolean isConfirmed()
	{
		return confirmed;
	}
	
	public double getPrice()
	{
		return price;
	}
	
	public int getOrderType()
	{
		return orderType;
	}
	
	public boolean isApplyToAll()
	{
		return applyToAll;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// OK reads only the tab that is currently selected, so changes made on other tabs are
		// dropped.
		if (e.getSource() == okButton)
		{
			if (tabs.getSelectedIndex() == 0) // High/Low Tab
			{
				// This local shadows the field; -1 stands for a cancelled override and is copied
				// to the field only after validation passes.
				double price = -1;
				
				if (!cancelOverrideCheck.isSelected())
					price = Formatter.parseDouble(bidField.getText(), 0);
				
				// Any value other than -1 must be above zero. For example, "1.2345" is accepted,
				// while 0, a negative value or NaN shows a message and keeps the dialog open.
				if (price != -1 && !(price > 0))
					JOptionPane.showMessageDialog(this, "Invalid input", "Attention", JOptionPane.INFORMATION_MESSAGE);
				else
				{
					// The selected radio maps to a code: high bid 7, low bid 8, high spread 11,
					// and 12 when none of the first three is selected.
					if (highBidRadio.isSelected())
						orderType = 7;
					else if (lowBidRadio.isSelected())
						orderType = 8;
					else if (highSpreadRadio.isSelected())
						orderType = 11;
					else
						orderType = 12;
					
					this.price = price;
					applyToAll = false;
					confirmed = true;
					
					dispose();
				}
			}
			else if (tabs.getSelectedIndex() == 1) // Tradable Tab
			{
				// Tradable gives code 3 and not tradable gives code 4; this tab carries no price.
				if (tradableCheck.isSelected())
					orderType = 3;
				else
					orderType = 4;
				
				applyToAll = applyTradableCheck.isSelected();
				price = -1;
				confirmed = true;
				
				dispose();
			}
			else if (tabs.getSelectedIndex() == 2) // Auto Deal Tab
			{
				// Reset first so that a result without a lot limit carries -1.
				price = -1;
				
				if (allowAutoDealCheck.isSelected())
				{
					orderType = 5;
					
					// a missing or non-positive lot limit turns auto deal off
					if (maxLotLimitCheck.isSelected())
					{
						// The parsed limit is returned through price. For example, "50" gives
						// price 50 with code 5, while "0" gives price 0 with code 6.
						price = Formatter.parseDouble(maxLotField.getText(), -1);
						if (price <= 0)
							orderType = 6;
					}
				}
				else
					orderType = 6;
				
				applyToAll = applyAutoDealCheck.isSelected();
				confirmed = true;
				
				dispose();
			}
			else if (tabs.getSelectedIndex() == 3) // Order Tab
			{
				// Allowing open orders gives code 9 and blocking them gives code 10, with no
				// price.
				if (allowOpenOrderCheck.isSelected())
					orderType = 9;
				else
					orderType = 10;
				
				applyToAll = applyOrderCheck.isSelected();
				price = -1;
				confirmed = true;
				
				dispose();
			}
		}
		else if (e.getSource() == cancelButton)
		{
			// The other result fields keep their earlier values, so a caller must check
			// isConfirmed before using them.
			confirmed = false;
			dispose();
		}
		else if (e.getSource() == cancelOverrideCheck)
		{
			// A checked override empties and locks the bid field so OK sends -1; unchecking
			// unlocks the field but does not restore its text.
			if (cancelOverrideCheck.isSelected())
			{
				bidField.setText("");
				bidField.setEditable(false);
			}
			else
				bidField.setEditable(true);
		}
		else if (e.getSource() == allowAutoDealCheck)
		{
			// Turning auto deal back on makes the lot field editable only if the lot box is
			// checked, and turning auto deal off cleared that box, so the field stays locked until
			// the box is checked again.
			if (allowAutoDealCheck.isSelected())
			{
				maxLotLimitCheck.setEnabled(true);
				maxLotField.setEditable(maxLotLimitCheck.isSelected());
			}
			else
			{
				// Disabling auto deal clears the lot limit as well, so OK on this tab cannot carry
				// a stale limit.
				maxLotLimitCheck.setSelected(false);
				maxLotLimitCheck.setEnabled(false);
				maxLotField.setEditable(false);
				maxLotField.setText("");
			}
		}
		else if (e.getSource() == maxLotLimitCheck)
		{
			// Unchecking the lot limit empties the field as well as locking it, so a later check
			// starts from a blank value.
			if (maxLotLimitCheck.isSelected())
				maxLotField.setEditable(true);
			else
			{
				maxLotField.setEditable(false);
				maxLotField.setText("");
			}
		}
	}
}
