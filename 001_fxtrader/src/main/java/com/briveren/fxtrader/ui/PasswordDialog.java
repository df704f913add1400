/*
 * Modal dialog that asks for the old password, a new one and a confirmation, centred on its
 * parent. showDialog lays out the fields and blocks until the dialog is closed. Key listeners on
 * the new and confirm fields enable OK only while the trimmed new value is not empty and equals
 * the confirmation. submit checks the old value and the optional minimum length, and the caller
 * then reads isValid and getNewPassword.
 */
package com.briveren.fxtrader.ui;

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

import com.briveren.fxtrader.model.Formatter;
import com.briveren.fxtrader.model.Messages;

public class PasswordDialog extends JDialog implements ActionListener, KeyListener {
  /**
   * Becomes true only after every check in submit passes; cancel or Escape leaves it false.
   */
  protected boolean accepted = false;
  protected JPasswordField oldPasswordField = new JPasswordField(10);
  protected JPasswordField newPasswordField = new JPasswordField(10);
  protected JPasswordField confirmPasswordField = new JPasswordField(10);
  protected JButton okButton = null;
  protected JButton cancelButton = null;
  protected String currentPassword = "";
  protected String newPassword = "";
  /**
   * A value of -1 or any other value not above zero turns off the length check in submit.
   */
  protected int minLength = -1;

  public PasswordDialog(JFrame parent, String title) {
    super(parent, title, true);
    setSize(300, 200);
    setResizable(false);
    // Centring example: a parent at (100,100) sized 700x600 places the 300x200 dialog at
    // (300,300).
    Point origin = parent.getLocation();
    origin.x += (parent.getWidth() - 300) / 2;
    origin.y += (parent.getHeight() - 200) / 2;
    setLocation(origin);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setVisible(false);
    okButton = new ColorButton("OK");
    cancelButton = new ColorButton("Cancel");
  }

  public void setMinLength(int length) {
    this.minLength = length;
  }

  /**
   * The stored password is what submit compares the old field with; since the dialog is modal,
   * show returns only after the dialog is disposed.
   */
  public void showDialog(String currentPassword) {
    this.currentPassword = currentPassword;
    Container contentPane = getContentPane();
    JLabel lbOldPass = new JLabel("Old Password :");
    JLabel lbNewPass = new JLabel("New Password :");;
    JLabel lbConPass = new JLabel("Confirm Password :");;
    Font font = new Font("Dialog", Font.PLAIN, 12);

    lbOldPass.setFont(font);
    lbNewPass.setFont(font);
    lbConPass.setFont(font);

    okButton.setFont(font);
    cancelButton.setFont(font);
    okButton.setMargin(new Insets(0, 0, 0, 0));
    cancelButton.setMargin(new Insets(0, 0, 0, 0));

    // Set component size and locations
    lbOldPass.setBounds(20, 25, 130, 20);
    lbNewPass.setBounds(20, 50, 130, 20);
    lbConPass.setBounds(20, 75, 130, 20);

    oldPasswordField.setBounds(150, 25, 80, 20);
    newPasswordField.setBounds(150, 50, 80, 20);
    confirmPasswordField.setBounds(150, 75, 80, 20);
    okButton.setBounds(50, 120, 80, 25);
    cancelButton.setBounds(160, 120, 80, 25);

    // Set components to content pane
    contentPane.setLayout(new PanelLayout());
    contentPane.add(lbOldPass);
    contentPane.add(lbNewPass);
    contentPane.add(lbConPass);
    contentPane.add(oldPasswordField);
    contentPane.add(newPasswordField);
    contentPane.add(confirmPasswordField);
    contentPane.add(okButton);
    contentPane.add(cancelButton);

    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    newPasswordField.addKeyListener(this);
    confirmPasswordField.addKeyListener(this);
    okButton.setEnabled(false);
    // Labels from the CompLabel bundle replace the default English texts.
    ResourceBundle res = ResourceBundle.getBundle("CompLabel", Locale.getDefault());

    if (res != null) {
      lbOldPass.setText(Formatter.getString(res, "OldPassword"));
      lbNewPass.setText(Formatter.getString(res, "NewPassword"));
      lbConPass.setText(Formatter.getString(res, "ConfirmPassword"));
      okButton.setText(Formatter.getString(res, "Ok"));
      cancelButton.setText(Formatter.getString(res, "Cancel"));
      res = null;
    }

    oldPasswordField.requestFocus();
    show();
  }

  /**
   * Escape cancels only while focus is in the new or confirm field, because only those fields have
   * this listener.
   */
  public void keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
      submit(false);
    }
  }

  public void keyTyped(KeyEvent e) {}

  public void keyReleased(KeyEvent e) {
    // Only the new value is trimmed, so "abc " in the new field and "abc " in the confirm field
    // stay unequal and OK stays disabled.
    String nPass = newPasswordField.getText().trim();
    String cPass = confirmPasswordField.getText();

    if (nPass.equals("") || (!nPass.equals(cPass))) {
      if (okButton.isEnabled()) {
        okButton.setEnabled(false);
      }
    }
    else {
      okButton.setEnabled(true);
    }
  }

  /**
   * Handles the OK and Cancel buttons.
   *
   * @param e Event
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == okButton) {
      submit(true);
    }
    else if (e.getSource() == cancelButton) {
      submit(false);
    }
  }

  public void submit(boolean valid) {
    if (valid) {   // OK button is pressed
      // The old field must exactly match the stored password, untrimmed; on a mismatch an error is
      // shown and the dialog stays open for another try.
      if (currentPassword.equals(oldPasswordField.getText())) {
        if (!newPasswordField.getText().trim().equals("")) {
          this.newPassword = newPasswordField.getText().trim();

          // A new password shorter than minLength is cleared from the result and the dialog stays
          // open, e.g. with minLength 6 "abc" is refused.
          if ((minLength > 0) && (newPassword.length() < minLength)) {
            newPassword = "";
            JOptionPane.showMessageDialog(this, Messages.getMessage("402"), Messages.getMessage("101"), JOptionPane.ERROR_MESSAGE);

            return;
          }
          accepted = true;
          dispose();
        }
        else {
          JOptionPane.showMessageDialog(this, Messages.getMessage("402"), Messages.getMessage("101"), JOptionPane.ERROR_MESSAGE);
        }
      }
      else {
        JOptionPane.showMessageDialog(this, Messages.getMessage("403"), Messages.getMessage("101"), JOptionPane.ERROR_MESSAGE);
      }
    }
    else {  // Cancel button is pressed
      accepted = false;
      dispose();
    }
  }

  /**
   * Returns New Password entered by the user.
   */
  public String getNewPassword() {
    return this.newPassword;
  }

  /**
   * Returns whether the dialog was confirmed with an accepted new password.
   */
  public boolean isValid() {
    return accepted;
  }
}
