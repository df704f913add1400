/*
 * Collects an old password, a new password and a confirmation in a modal dialog, and accepts the
 * change only if the old one matches the value passed to prompt. The constructor only sizes and
 * centres the dialog; prompt lays out the fields, fills labels from the "CompLabel" bundle and
 * blocks in show. While the user types in the new and confirm fields, keyReleased keeps OK enabled
 * only when the two agree. confirm then checks the old password and the minimum length, and either
 * disposes or shows an error and leaves the dialog open. Afterwards the caller reads isValid and
 * getNewPassword.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Container;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.NumberUtil;

/** The Dialog for user to change his/her password.
 *
 */
public class ChangePasswordDialog extends JDialog implements ActionListener, KeyListener {

	protected boolean confirmed = false;

	protected JPasswordField oldPasswordField = new JPasswordField(10);
	protected JPasswordField newPasswordField = new JPasswordField(10);
	protected JPasswordField confirmPasswordField = new JPasswordField(10);

 	protected JButton okButton=null;
 	protected JButton cancelButton=null;

 	protected String currentPassword = "";
 	protected String newPassword = "";

 	/**
 	 * The default of -1 turns the length check off, because confirm tests it only when it is above
 	 * zero.
 	 */
 	protected int minLength = -1;

	/**
	 * ChangePasswordDialog constructor.
	 *
	 */
	public ChangePasswordDialog(JFrame parent, String title) {

		super (parent, title, true);

		//Set Form Size;
		setSize(300, 200);
		setResizable(false);

		Point loc = parent.getLocation();
		// Centres the fixed 300 by 200 size on the parent; a parent smaller than that gives
		// negative offsets.
		loc.x += (parent.getWidth() - 300) / 2;
		loc.y += (parent.getHeight() - 200) / 2;
		setLocation(loc);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setVisible(false);

		okButton = new GradientButton ("OK");
		cancelButton = new GradientButton ("Cancel");
	}

	/** Set the minimum length of the new password.
	 *  @param minLength	The minimum length of the new password.
	 */
	public void setMinLength (int minLength) {

		this.minLength = minLength;
	}

	/**  Prompt for password change.
	 *	 @param password Current password to be verified against with what user input.
	 */
	public void prompt (String password) {

		currentPassword = password;

        Container contentPane=getContentPane();

		// Set Components Label
		JLabel oldPasswordText = new JLabel ("Old Password :");
		JLabel newPasswordText = new JLabel ("New Password :");
		JLabel confirmPasswordText = new JLabel ("Confirm Password :");

		Font fnt = new Font("Dialog", Font.PLAIN, 12);
		oldPasswordText.setFont(fnt);
		newPasswordText.setFont(fnt);
		confirmPasswordText.setFont(fnt);

		okButton.setFont(fnt);
		cancelButton.setFont(fnt);

		okButton.setMargin(new Insets (0,0,0,0));
		cancelButton.setMargin(new Insets (0,0,0,0));

		oldPasswordText.setBounds(20, 25, 130, 20);
		newPasswordText.setBounds(20, 50, 130, 20);
		confirmPasswordText.setBounds(20, 75, 130, 20);

		oldPasswordField.setBounds(150, 25, 80, 20);
		newPasswordField.setBounds(150, 50, 80, 20);
		confirmPasswordField.setBounds(150, 75, 80, 20);

        okButton.setBounds(50 , 120, 80, 25);
		cancelButton.setBounds(160 , 120, 80, 25);


		contentPane.setLayout(new DialogLayout());
        contentPane.add(oldPasswordText);
        contentPane.add(newPasswordText);
        contentPane.add(confirmPasswordText);

		contentPane.add(oldPasswordField);
		contentPane.add(newPasswordField);
		contentPane.add(confirmPasswordField);

		contentPane.add (okButton);
		contentPane.add (cancelButton);

		okButton.addActionListener (this);
		cancelButton.addActionListener (this);

		// Only the new and confirm fields are listened to, so Escape and the OK enabling react to
		// typing there only.
		newPasswordField.addKeyListener (this);
		confirmPasswordField.addKeyListener (this);

		// OK stays disabled until keyReleased sees matching, non-empty new and confirm text.
		okButton.setEnabled(false);

		ResourceBundle rb = ResourceBundle.getBundle ("CompLabel", Locale.getDefault());

		if (rb != null) {

			oldPasswordText.setText( NumberUtil.getString(rb, "OldPassword"));
			newPasswordText.setText( NumberUtil.getString(rb, "NewPassword"));
			confirmPasswordText.setText( NumberUtil.getString(rb, "ConfirmPassword"));

			okButton.setText(NumberUtil.getString(rb, "Ok" ));
			cancelButton.setText(NumberUtil.getString(rb, "Cancel" ));
		}

		rb= null;

		oldPasswordField.requestFocus();
		// Modal show blocks until confirm disposes the dialog.
		show();
	}

	/** Handle the Key Pressed event.
	 *
	 */
	public void keyPressed (KeyEvent evt) {

		int keyCode = evt.getKeyCode();

		if (keyCode == KeyEvent.VK_ESCAPE)	confirm(false);
	}

	/** Handle the Key Released event.
	 *
	 */
	public void keyReleased (KeyEvent evt) {

		// The new and confirm texts are both trimmed, so "abc " against "abc " compares
		// "abc" with "abc" and enables OK.
		String s= newPasswordField.getText().trim();

		if (s.equals(""))
		{
			if (okButton.isEnabled())
				okButton.setEnabled(false);

		}
		else {

			if (! s.equals(confirmPasswordField.getText().trim()))
			{
				if (okButton.isEnabled())
					okButton.setEnabled(false);
			}
			else
				okButton.setEnabled(true);
			}
	}

 	/** Handle the Key Typed event.
	 *
	 */
	public void keyTyped (KeyEvent evt)
	{
	}

	/** Handle the OK and Cancel buttons.
	 *
	 */
	public void actionPerformed (ActionEvent evt) {


        Object source = evt.getSource();

		if (source == okButton)
			confirm(true);
		else if (source == cancelButton)
			confirm(false);

    }

	/** Confirm the password change.
	 *  @param ok Confirm.
	 */
	public void confirm (boolean ok ) {

		if( ok) {

				// A wrong old password shows message "403" and keeps the dialog open with
				// confirmed unchanged.
				if( currentPassword.equals( oldPasswordField.getText()) ) {

					if (newPasswordField.getText().trim().equals("")) {
						JOptionPane.showMessageDialog(this,
		                                MessageResolver.getLocalizedMessage ("402"),
							 	        MessageResolver.getLocalizedMessage ("101"),
							 	        JOptionPane.ERROR_MESSAGE);
						return;
					}
			 		else
			 			newPassword = newPasswordField.getText().trim();

			 		// With minLength 6, "abc12" has length 5, so it is rejected with message "402"
			 		// and newPassword becomes empty again.
			 		if (minLength>0 && newPassword.length() < minLength) {
			 			newPassword = "";

			 			JOptionPane.showMessageDialog(this,
		                                MessageResolver.getLocalizedMessage ("402"),
							 	        MessageResolver.getLocalizedMessage ("101"),
							 	        JOptionPane.ERROR_MESSAGE);
						return;
			 		}

			 		// Only this path sets confirmed to true; every error path returns without
			 		// disposing.
			 		confirmed = true;
			 		dispose();
				}
		     	else  { // mismatch

					JOptionPane.showMessageDialog(this,
                                    MessageResolver.getLocalizedMessage ("403"),
						 	        MessageResolver.getLocalizedMessage ("101"),
						 	        JOptionPane.ERROR_MESSAGE);
				}
			}
			else
			{
				confirmed = false;
				dispose();
			}
	}

	/** Get the new password.
	 *
	 *  @return The new password. An empty string will be returned if the change password dialog is cancelled.
	 */
	public String getNewPassword () {
		// Holds the trimmed new password after a successful confirm; it stays "" while no change
		// has been accepted.
		return newPassword;
	}

	/** Return the result of the change password dialog.
	 *  @return <CODE>True</CODE>, if user confirm the new password. <CODE>False</CODE>, otherwise.
	 */
	@Override
	public boolean isValid () {
		// This overrides Component.isValid, so any caller asking whether the dialog is valid gets
		// the confirmation flag, not the layout state.
		return confirmed;
	}
}
