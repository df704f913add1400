package com.briveren.fxtrader.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * WindowAdapter that tells the owner frame the popup window is closing
 */
class PopupCloseListener extends WindowAdapter {
   final PopupPriceListDialog dialog;

   PopupCloseListener(PopupPriceListDialog popupDialog) {
      super();
      dialog = popupDialog;
   }

   public void windowClosing(WindowEvent event) {
      dialog.owner.setPriceListVisible(false);
   }
}
