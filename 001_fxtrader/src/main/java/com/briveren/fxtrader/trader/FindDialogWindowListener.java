/*
 * Resets the find dialog's search position when its window is being closed, so the next search
 * after reopening starts again from the top or bottom.
 */
package com.briveren.fxtrader.trader;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FindDialogWindowListener extends WindowAdapter {
    final ChatLogPanel.FindDialog findDialog;
    final ChatLogPanel chatPanel;
    FindDialogWindowListener(ChatLogPanel.FindDialog dialog, ChatLogPanel panel) {
        this.findDialog= dialog;
        this.chatPanel = panel;
    }

    public void windowClosing(WindowEvent e) {
        findDialog.resetSearch();
    }
}
