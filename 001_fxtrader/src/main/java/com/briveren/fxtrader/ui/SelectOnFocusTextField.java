/*
 * Text field that is positioned and configured in its constructor and selects its whole content
 * when it gains focus, provided it is editable and enabled, so typing replaces the old value.
 * setEnabled also switches the background between white and a pale blue-grey.
 */
package com.briveren.fxtrader.ui;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/** A text field that automatically selects all content when it gets user focus. */
public class SelectOnFocusTextField extends JTextField implements FocusListener {
  private boolean selectOnFocus=true;
  
  /** Constructor also sets bounds, editability and horizontal alignment */
  public SelectOnFocusTextField(String text, int px, int py, int width, int height, int style, boolean editable, boolean enable)
  {
    super(text);
    setBounds(px, py, width, height);
    setEditable(editable);
    setEnabled(enable);
    setDisabledTextColor(Color.black);
    setHorizontalAlignment(style);
    addFocusListener(this);
  }
   
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (enabled) {
      this.setBackground(Color.white);
    }
    else {
      this.setBackground(new Color(229, 238, 243));
    }
  }
   
  
    public void focusGained(FocusEvent e) {
      // Read-only or disabled fields keep focus without a selection.
      if(selectOnFocus && isEditable() && isEnabled())
          selectAll();
    }
    public void focusLost(FocusEvent e) {}
}
