package com.briveren.fxtrader.trader;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FindDialogWindowListener extends WindowAdapter {
    final FindDialog findDialog;
    final ChatPanel chatPanel;
    FindDialogWindowListener(FindDialog dialog, ChatPanel panel) {
        this.findDialog= dialog;
        this.chatPanel = panel;
    }

    public void windowClosing(WindowEvent e) {
        findDialog.resetSearch();
    }
}
