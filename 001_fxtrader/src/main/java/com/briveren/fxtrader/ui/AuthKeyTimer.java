/*
 * Counts down the wait for an auth key on its own thread, which starts as soon as the object is
 * built, then hands the login dialog back to the user. Each second it reads the trade frame's
 * window index. A value of 1 or 2 keeps the countdown going and shows the seconds left on the
 * get-key button. Any other value unlocks the fields, shows an error for that index and ends the
 * loop. The thread writes directly into the dialog's package-level fields, and the final reset
 * always sets the window index back to 0.
 */
package com.briveren.fxtrader.ui;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.MessageResolver;

public class AuthKeyTimer extends Thread{
    final LoginDialog dialog ;
    
    private boolean timed = false;
    private int secondsLeft = 0;
 
    public AuthKeyTimer(LoginDialog dialog, int seconds)
    {
        super();
        this.dialog = dialog ;
        
        secondsLeft = seconds;
        // Only a positive count makes run loop; with zero or less it goes straight to the reset at
        // the end.
        if(secondsLeft > 0)
            timed = true;
                        
        // The thread starts inside the constructor, so the dialog and the count must be assigned
        // before this call.
        start() ;      
    }
   
    public void run()
    {
        int result = 0;
        ResourceBundle r = ResourceBundle.getBundle( "CompLabel", Locale.getDefault() );                                
        if(timed)
        {
            // The decrement is postfix: with 60 seconds the loop runs 60 times and the first label
            // shows "59s ...".
            while(secondsLeft-- > 0)
            {
                try
                {
                    result = dialog.tradeFrame.getWindowIndex();                
                    if(result > 0 && result <= 2)
                    {
                        dialog.getAuthKeyButton.setEnabled(false);
                        dialog.authCodeField.setEnabled(true);                                                        
                        dialog.getAuthKeyButton.setText(Integer.toString(secondsLeft)+"s ...");
                        sleep(1000);                                 
                        continue;
                    }

                    dialog.userIdField.setEnabled(true);
                    dialog.passwordField.setEnabled(true);
                    dialog.authCodeField.setEnabled(false);
                    dialog.loginAsCombo.setEnabled(true);
                    dialog.getAuthKeyButton.setEnabled(true);
                    dialog.getAuthKeyButton.setText(NumberUtil.getString( r, "LoginGetAuthKey" ) ) ;

                    // Index 0 shows message 317; any other value outside 1 to 2 is itself used as
                    // the message key.
                    if(result == 0)
                    {
                        JOptionPane.showMessageDialog( null, MessageResolver.getLocalizedMessage( "317" ),
                                                             MessageResolver.getLocalizedMessage( "101" ), JOptionPane.ERROR_MESSAGE ) ;
                        break;
                    }
                    JOptionPane.showMessageDialog( null, MessageResolver.getLocalizedMessage( Integer.toString(result) ),
                                                         MessageResolver.getLocalizedMessage( "101" ), JOptionPane.ERROR_MESSAGE ) ;
                    break;
                }
                catch(InterruptedException ie){
                    // stopAuthKeyTimer interrupts the sleep, which lands here and falls through to
                    // the reset below.
                    break;                                    
                }                                         
            }
        }        
        // Runs after every exit from the loop, so the next Enter in the dialog sees index 0 and
        // asks for a new key.
        dialog.tradeFrame.setWindowIndex(0);
        dialog.userIdField.setEnabled(true);
        dialog.passwordField.setEnabled(true);
        dialog.authCodeField.setEnabled(false);
        dialog.loginAsCombo.setEnabled(true); 
        dialog.getAuthKeyButton.setEnabled(true);
        dialog.getAuthKeyButton.setText(NumberUtil.getString( r, "LoginGetAuthKey" ) ) ;        
    }      
    
}
