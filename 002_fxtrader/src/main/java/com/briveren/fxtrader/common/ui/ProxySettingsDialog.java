/*
 * A modal dialog edits proxy settings and reports the outcome as three strings. The checkbox
 * enables or disables the host and port fields. OK, or Enter in a field, runs onOk, which checks
 * the input and closes; Cancel clears the values and closes; Escape in a field closes without
 * touching the stored values. showProxyDialog builds the dialog, blocks in show until it closes,
 * and returns the result, host and port read after that.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.NumberUtil;

public class ProxySettingsDialog extends JDialog implements ActionListener, KeyListener
{
	protected JButton okButton     = new JButton("OK");
	protected JButton cancelButton = new JButton("Cancel");
	protected JTextField hostField = new JTextField();
	protected JTextField portField = new JTextField();
	protected JCheckBox proxyCheckBox = new JCheckBox("Use Proxy");
	protected int dialogWidth  = 270;
	protected int dialogHeight = 180;
	
	/**
	 * "-1" means closed without accepting, "0" means accepted with the proxy off and empty host
	 * and port, "1" means accepted with a non-empty host and a numeric port.
	 */
	protected String result = "-1";	
	protected String host   = "";
	protected String port   = "";
	
	public ProxySettingsDialog(Frame parentFrame, boolean useProxy, String proxyHost, int proxyPort)
	{
		super(parentFrame, "Proxy Settings", true);
		this.setResizable(false);
		this.setSize(this.dialogWidth, this.dialogHeight);

		Point loc = parentFrame.getLocation();
		// Centres on the parent: a parent at (0,0) sized 800x600 puts the dialog at (265,210).
		loc.x += (parentFrame.getWidth() - this.dialogWidth) / 2;		
		loc.y += (parentFrame.getHeight() - this.dialogHeight) / 2;
		this.setLocation(loc);
		
		Container dialogPane = getContentPane();
		JLabel hostLabel = new JLabel("Proxy Host:");
		JLabel portLabel = new JLabel("Proxy Port:");
		Font comFont = new Font("Dialog", Font.PLAIN, 12);
 
		hostLabel.setFont(comFont);
		portLabel.setFont(comFont);
		this.proxyCheckBox.setFont(comFont);
		this.okButton.setFont(comFont);
		this.cancelButton.setFont(comFont);
		this.okButton.setMargin(new Insets(0,0,0,0));
		this.cancelButton.setMargin(new Insets(0,0,0,0));

		this.proxyCheckBox.setBounds(10, 15, 120, 15);
		hostLabel.setBounds(10, 40, this.dialogWidth - 80, 25);
		this.hostField.setBounds(this.dialogWidth - 160, 40, 120, 25);
		portLabel.setBounds(10, 70, this.dialogWidth - 80, 25);
		
		this.portField.setBounds(this.dialogWidth - 160, 70, 120, 25);
		// With the 270x180 size, OK sits at x 45 and Cancel at x 145, both at y 120, 20 px apart
		// around the centre line.
		this.okButton.setBounds(this.dialogWidth /2 - 80 - 10, this.dialogHeight - 60, 80, 25);
		this.cancelButton.setBounds(this.dialogWidth /2 + 10, this.dialogHeight -60, 80, 25);

		dialogPane.setLayout(new DialogLayout());
		dialogPane.add(this.proxyCheckBox);

		dialogPane.add(hostLabel);
		dialogPane.add(this.hostField);
		dialogPane.add(portLabel);
		dialogPane.add(this.portField);
		dialogPane.add(this.okButton);
		dialogPane.add(this.cancelButton);
		
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		proxyCheckBox.addActionListener(this);

		// String.valueOf turns a null host into the text "null"; the port is shown as its decimal
		// digits.
		hostField.setText(String.valueOf(proxyHost));
		// Both fields start fully selected, so typing replaces the current value.
		hostField.selectAll();
		hostField.addKeyListener(this);
		portField.setText(String.valueOf(proxyPort));
		portField.selectAll();
		portField.addKeyListener(this);
		proxyCheckBox.setSelected(useProxy);

		// The "CompLabel" bundle for the default locale supplies the labels, each read by key
		// through NumberUtil.getBundleString.
		ResourceBundle languageBundle = ResourceBundle.getBundle("CompLabel", Locale.getDefault());

		if(languageBundle != null)
		{
			hostLabel.setText(NumberUtil.getBundleString(languageBundle, "ProxyHost"));
			portLabel.setText(NumberUtil.getBundleString(languageBundle, "ProxyPort"));
			this.proxyCheckBox.setText(NumberUtil.getBundleString(languageBundle, "UseProxy"));
			okButton.setText(NumberUtil.getBundleString(languageBundle, "Ok"));
			cancelButton.setText(NumberUtil.getBundleString(languageBundle, "Cancel"));
		}
	
		// The fields start enabled only when the proxy was already on; the checkbox branch of
		// actionPerformed keeps them in step after that.
		this.setFieldsEnabled(useProxy);
	}

	protected void setFieldsEnabled(boolean eb)
	{
		this.hostField.setEnabled(eb);
		this.portField.setEnabled(eb);
	}

	public void keyPressed(KeyEvent evt)
	{
		if (evt.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			// result is still "-1" here, because every path that changes it also closes the
			// dialog; host and port may still hold text from a rejected OK.
			this.dispose();
		}
	}
	
	public void keyTyped(KeyEvent evt)
	{
		// Enter typed in either field acts like OK; these key listeners sit only on the two text
		// fields.
		if (evt.getKeyChar() == KeyEvent.VK_ENTER)
		{
			this.onOk();
		}
	}
	
	public void keyReleased(KeyEvent evt){}

	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource() == this.okButton)
		{
			this.onOk();
		}
		else if (evt.getSource() == this.cancelButton)
		{
			this.host   = "";
			this.port   = "";
			this.result = "-1";
			this.dispose();
		}
		else if (evt.getSource() == this.proxyCheckBox)
		{
			this.setFieldsEnabled(this.proxyCheckBox.isSelected());
		}
	}

	public void onOk()
	{
		if (this.proxyCheckBox.isSelected())
		{
			// Host and port are stored before they are checked, so a rejected attempt leaves them
			// set while result is unchanged; host "h" with port "80a" fails parseInt, shows
			// message "903" and focuses the port field.
			this.host   = this.hostField.getText();
			this.port   = this.portField.getText();

			if (this.host.length() > 0)
			{
				try
				{
					// only validates that the port is numeric
					Integer.parseInt(this.port);
					this.result = "1";
					this.dispose();
				}
				catch (NumberFormatException ex)
				{
					javax.swing.JOptionPane.showMessageDialog(this, MessageResolver.getLocalizedMessage("903"), MessageResolver.getLocalizedMessage("101"), javax.swing.JOptionPane.ERROR_MESSAGE);
					this.portField.requestFocus();
				}
			}
			else
			{
				// An empty host shows message "904" and keeps the dialog open, with focus on the
				// host field.
				javax.swing.JOptionPane.showMessageDialog(this, MessageResolver.getLocalizedMessage("904"), MessageResolver.getLocalizedMessage("101"), javax.swing.JOptionPane.ERROR_MESSAGE);
				this.hostField.requestFocus();
			}
		}
		else
		{
			this.result = "0";
			this.host    = "";
			this.port    = "";
			this.dispose();
		}
	}

	public String getHost() 
	{
		String h = "";
		h = this.host;
		return h;
	}

	public String getPort() 
	{
		String p = "";
		p = this.port;
		return p;
	}

	public String getResult() 
	{
		String r = "";
		r = this.result;
		return r; 
	}

	public static String[] showProxyDialog(Frame parentFrame, boolean useProxy, String proxyHost, int proxyPort)
	{
		ProxySettingsDialog dlg = new ProxySettingsDialog(parentFrame, useProxy, proxyHost, proxyPort);
		// show blocks here because the dialog is modal, so the getters read the final values.
		dlg.show();
		return new String [] 
		{
			dlg.getResult(), dlg.getHost(), dlg.getPort()
		};
	}
}
