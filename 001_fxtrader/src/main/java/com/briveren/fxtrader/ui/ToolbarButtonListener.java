/*
 * Routes toolbar clicks to the prices panel by passing the clicked button's label text to
 * processAction.
 */
package com.briveren.fxtrader.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

class ToolbarButtonListener implements ActionListener {

    final LivePricesPanel owner;

    ToolbarButtonListener(LivePricesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event source must be a JButton, since its visible text is the command name.
        JButton b = (JButton) e.getSource();
        owner.processAction(b.getText());
    }
}
