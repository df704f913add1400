/*
 * Enables a button only while the watched document holds exactly the dialog's authCodeLength
 * characters. The check runs again on every insert, every removal and every attribute change.
 */
package com.briveren.fxtrader.ui;

import javax.swing.JButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class AuthCodeWatcher implements DocumentListener { 

    JButton button;
    final LoginDialog dialog;
    AuthCodeWatcher(LoginDialog dialog, JButton button){
        this.dialog = dialog;
        this.button = button;
    }

    public void changedUpdate(DocumentEvent de){ 
        updateButton(de);
    }

    public void insertUpdate(DocumentEvent de){     
        updateButton(de);
    }

    public void removeUpdate(DocumentEvent de){ 
        updateButton(de);
    }        
    
    public void updateButton(DocumentEvent de){
        // With authCodeLength 6, typing the sixth character enables OK, and deleting one disables
        // it again.
        button.setEnabled(de.getDocument().getLength() == dialog.authCodeLength ? true:false);
    }
        
}
