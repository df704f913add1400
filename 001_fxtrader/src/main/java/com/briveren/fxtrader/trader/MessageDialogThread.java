/*
 * Shows a notification dialog on its own thread so the caller is not held up. The constructor
 * stores the text, dialog type, delay, optional icon and auto-close time, then starts the thread.
 * run waits out the delay and builds one of four dialog kinds. It then nudges delayed dialogs
 * aside, brings the dialog to the front and, if a close time was given, disposes of it after that
 * many seconds. closeDialog can also be called by other code, but it leaves type 0 dialogs open.
 */
package com.briveren.fxtrader.trader;

import java.awt.BorderLayout;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import com.briveren.fxtrader.common.util.MessageResolver;

public class MessageDialogThread
  extends Thread
{
  private JDialog dialog = null;
  private int delay = 0;
  private String text;
  private ImageIcon icon = null;
  private int type = 0;
  private boolean autoClose = false;
  private int closeAfter = 0;
  final FxClient client;
  
  public MessageDialogThread(FxClient paramTrader, String paramString, int paramInt)
  {
    this(paramTrader, paramString, paramInt, 0, null);
  }
  
  public MessageDialogThread(FxClient paramTrader, String paramString, int paramInt1, int paramInt2)
  {
    this(paramTrader, paramString, paramInt1, paramInt2, null);
  }
  
  public MessageDialogThread(FxClient paramTrader, String paramString, int paramInt1, int paramInt2, ImageIcon paramImageIcon)
  {
    this(paramTrader, paramString, paramInt1, paramInt2, paramImageIcon, 0);
  }
  
  public MessageDialogThread(FxClient paramTrader, String paramString, int paramInt1, int paramInt2, ImageIcon paramImageIcon, int paramInt3)
  {
    this.client = paramTrader;
    this.type = paramInt1;
    this.text = paramString;
    this.delay = paramInt2;
    this.icon = paramImageIcon;
    this.closeAfter = paramInt3;
    // Any positive close time turns auto-close on; zero or a negative value leaves the dialog to
    // be closed some other way.
    if (paramInt3 > 0) {
      this.autoClose = true;
    }
    start();
  }
  
  public void run()
  {
    JOptionPane localOptionPane = null;
    JLabel localJLabel = null;
    // Delay is given in tenths of a second
    if (this.delay > 0) {
      try
      {
        sleep(this.delay * 100);
      }
      catch (InterruptedException localInterruptedException) {}
    }
    switch (this.type)
    {
    case 0: 
      // Type 0 is an information message with the default option set, shown non-modal so this
      // thread keeps running.
      localOptionPane = new JOptionPane(this.text, 1, -1);
      this.dialog = localOptionPane.createDialog(this.client, MessageResolver.getLocalizedMessage("101"));
      this.dialog.setModal(false);
      this.dialog.show();
      
      break;
    case 1: 
      // Type 1 ignores the given text and shows a fixed localized message.
      localOptionPane = new JOptionPane(MessageResolver.getLocalizedMessage("307"), 1, -1);
      this.dialog = localOptionPane.createDialog(this.client, MessageResolver.getLocalizedMessage("101"));
      this.dialog.setModal(false);
      this.dialog.show();
      
      break;
    case 2: 
      localJLabel = new JLabel(this.text);
      localJLabel.setFont(this.client.labelFont);
      localOptionPane = new JOptionPane(localJLabel, 1, -1, this.icon);
      this.dialog = localOptionPane.createDialog(this.client, MessageResolver.getLocalizedMessage("101"));
      this.dialog.setModal(false);
      this.dialog.show();
      
      break;
    case 3: 
      localJLabel = new JLabel(this.text);
      localJLabel.setFont(this.client.labelFont);
      // Type 3 is modal and ignores the window close button. Its show call therefore blocks this
      // thread until the dialog is disposed, for example by closeDialog from another thread, and
      // the code after the switch runs only then.
      this.dialog = new JDialog(this.client, MessageResolver.getLocalizedMessage("101"), true);
      this.dialog.setDefaultCloseOperation(0);
      this.dialog.setLayout(new BorderLayout());
      localJLabel.setHorizontalAlignment(0);
      if (this.icon != null) {
        localJLabel.setIcon(this.icon);
      }
      this.dialog.getContentPane().add(localJLabel, "Center");
      
      this.dialog.setSize(300, 200);
      this.dialog.setLocation((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 2 - 200, (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight() / 2 - 150);
      
      this.dialog.show();
    }
    // Offset delayed dialogs so that several of them do not overlap exactly
    if ((this.delay > 0) && (this.dialog != null)) {
      // The offset is delay % 10 * 15: a delay of 23 moves the dialog 45 pixels right and down,
      // while any multiple of 10 leaves it in place.
      this.dialog.setLocation(this.dialog.getX() + this.delay % 10 * 15, this.dialog.getY() + this.delay % 10 * 15);
    }
    if (this.dialog != null) {
      this.dialog.toFront();
    }
    if (this.autoClose)
    {
      // The post-decrement loops closeAfter times at one second each, so 5 gives about five
      // seconds, ending early if the client starts shutting down.
      while ((!this.client.shuttingDown) && (this.closeAfter-- > 0)) {
        try
        {
          sleep(1000L);
        }
        catch (InterruptedException localInterruptedException1) {}
      }
      closeDialog();
    }
  }
  
  public boolean closeDialog()
  {
    boolean bool = false;
    if ((this.dialog != null) && (this.type != 0))
    {
      this.dialog.dispose();
      this.dialog = null;
      bool = true;
    }
    return bool;
  }
}
