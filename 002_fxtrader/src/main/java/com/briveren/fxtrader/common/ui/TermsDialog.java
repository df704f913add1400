/*
 * Shows a modal disclaimer whose title, body and button labels come from the resource bundle named
 * by the caller, and records whether the user accepted. The Accept button stays disabled until the
 * check box is ticked; actionPerformed toggles it and also handles both buttons. showDialog builds
 * the dialog, blocks in the modal show until it is disposed, then returns 0 for accepted or 1 for
 * any other way of closing.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.briveren.fxtrader.common.util.NumberUtil;

public	class TermsDialog extends JDialog implements	ActionListener {

	protected JButton acceptButton=null;
 	protected JButton cancelButton=null;
	protected JCheckBox acceptCheckBox= new JCheckBox();

	// 0 when the terms are accepted, 1 otherwise
	private int result=1;

	/**
	 * A width or height of zero or less falls back to 500 by 200, and that size is also used to
	 * centre the dialog on the parent.
	 */
	public TermsDialog (Frame parent, String bundle, int  width, int height) {

		super(parent, "", true);

		setResizable(false);


		if(width<=0)
			width=500;

		if(height<=0)
			height=200;

		// Set Size
		setSize(width, height);

		// Set Location
		Point loc = parent.getLocation();
		loc.x += (parent.getWidth() - width) / 2;
		loc.y += (parent.getHeight() - height) / 2;
		setLocation(loc);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE	);

		String acceptText="Accept";
		String cancelText = "Cancel";
		String titleText="Disclaimer";
		String contentText = "";
		String checkText="I Accept these Terms and Conditions";

		// If the bundle or a key is missing, the exception is swallowed, and every text not yet
		// read keeps its English default.
		try {
			ResourceBundle rb = ResourceBundle.getBundle (bundle, Locale.getDefault());

			if (rb != null) {
				titleText = NumberUtil.getString (rb, "Title");
		 		contentText = NumberUtil.getString (rb,"Content");
				// Each "~" in the bundle's content becomes a CRLF line break, so the bundle text
				// can hold several paragraphs on one line.
				contentText = contentText.replaceAll("~", "\r\n");
				checkText = NumberUtil.getString (rb,"AcceptConditions");

				acceptText = NumberUtil.getString (rb,"AcceptButton");
				cancelText = NumberUtil.getString (rb,"CancelButton");
			}

			rb = null;
		}
		catch (	NullPointerException npe  ) {}
		catch (MissingResourceException mre) {}

		// Set Font and Color
		Font labelFont= new Font("Dialog", Font.PLAIN, 12);

		JTextArea contentArea = new JTextArea("");
		contentArea.setText(contentText);
		// Keeps the scroll pane at the start of the text instead of the end.
		contentArea.setCaretPosition(0);

		contentArea.setForeground(Color.black);
		contentArea.setBackground(Color.white);
		contentArea.setFont(labelFont);
		contentArea.setMargin(new Insets(3,3,3,3));
		contentArea.setLineWrap(true);
		contentArea.setWrapStyleWord(true);
		contentArea.setEditable(false);

		acceptCheckBox.setText(checkText);
		acceptCheckBox.setSize(100, 30);


		acceptButton = new GradientButton (acceptText);
		cancelButton = new GradientButton (cancelText);

		acceptCheckBox.setFont(labelFont);
		acceptButton.setFont(labelFont);
		cancelButton.setFont(labelFont);

		setTitle(titleText);

		JScrollPane scrollPane  = new JScrollPane(contentArea);
		JPanel bottomPanel =  new JPanel (new BorderLayout());
		JPanel buttonPanel =	 new JPanel(new FlowLayout(FlowLayout.CENTER, 20,10));

		Container container = getContentPane ();

		container.setLayout(new BorderLayout());

		container.add (scrollPane,   BorderLayout.CENTER);
		container.add (bottomPanel, BorderLayout.SOUTH);

		bottomPanel.add (acceptCheckBox, BorderLayout.NORTH);
		bottomPanel.add (buttonPanel,  BorderLayout.SOUTH );

		buttonPanel.add (acceptButton);
		buttonPanel.add (cancelButton);

		acceptCheckBox.addActionListener (this);

		acceptButton.addActionListener (this);
		cancelButton.addActionListener (this);

		// Accept starts disabled, so the check box has to be ticked first.
		acceptButton.setEnabled(false);
	}

	public  void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == acceptCheckBox) {
				if (acceptCheckBox.isSelected())
						acceptButton.setEnabled(true);
				else
						acceptButton.setEnabled(false);
		}
		else if (ae.getSource() == acceptButton) {
			result=0;
			dispose();
		}
		else if (ae.getSource() == cancelButton) {

			// Cancel, and closing the window, leave result at 1.
			dispose();
		}
	}

	public int getResult() {
		return result;
	}

	/**
	 * Blocks until the modal dialog is disposed, so the result it returns is already final.
	 */
	public static int showDialog(Frame frame, String bundle, int    width, int    height) {

		TermsDialog  td= new TermsDialog(frame, bundle, width, height) ;
		td.show();
		return td.getResult();
    }

}
