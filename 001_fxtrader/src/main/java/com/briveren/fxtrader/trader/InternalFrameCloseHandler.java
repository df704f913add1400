/*
 * Handles activation and closing of a chat frame: activation moves focus to its input, and what
 * closing does depends on the frame's numeric state. In states 0, 1, 7 and 8, closing just hides
 * the frame. In any other state the user must confirm first; the state then becomes 7, a message
 * code is sent, a notice is appended and the frame is hidden.
 */
package com.briveren.fxtrader.trader;

import com.briveren.fxtrader.model.Messages;

import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class InternalFrameCloseHandler extends InternalFrameAdapter {
    final ChatFrame  trader;
    InternalFrameCloseHandler(ChatFrame mtp) {
        trader=mtp;
    }

    public void internalFrameActivated(InternalFrameEvent evt) {
        trader.focusInput(true);
    }

    public void internalFrameClosing(InternalFrameEvent evt) {
        if (trader.state == 0 || trader.state == 1 || trader.state == 7 || trader.state == 8) {
            trader.setVisible(false);
        }
        else if (trader.state == 3) {
            // State 3 asks with its own message and sends code 15 with an abort notice; if the
            // user declines, the frame is shown and activated again.
            if ( JOptionPane.showConfirmDialog(trader, Messages.get("802"), Messages.get("102"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                trader.setState(7);
                trader.sendMessage(15);
                trader.appendText("\r\n<<SESSION ABORTED BY CLIENT>>",0);
                trader.setVisible(false);
            }
            else
                trader.showAndActivate();
        }
        else {
            // Any other state also calls cancelPending before sending code 11 with a termination
            // notice.
            if (JOptionPane.showConfirmDialog(trader, Messages.get("801"), Messages.get("103"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                trader.cancelPending();
                trader.setState(7);
                trader.sendMessage(11);
                trader.appendText("\r\n<<SESSION TERMINATED BY CLIENT>>",0);
                trader.setVisible(false);
            }
            else
                trader.showAndActivate();
        }
    }
}
