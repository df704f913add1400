/*
 * Stops the login dialog's auth-key countdown when the user closes the dialog window, ending the
 * timer thread.
 */
package com.briveren.fxtrader.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LoginWindowListener extends WindowAdapter{ 
    final LoginDialog dialog;
    LoginWindowListener(LoginDialog dialog){
        this.dialog = dialog;
    }
    public void windowClosing(WindowEvent we) { 
        dialog.stopAuthKeyTimer();               
    } 
}
