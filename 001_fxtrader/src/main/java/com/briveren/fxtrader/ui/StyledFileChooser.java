package com.briveren.fxtrader.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;

/**
 * A JFileChooser that applies a 12-point Dialog font to all its components
 and a styled UI to its combo boxes.
 */
public class StyledFileChooser extends JFileChooser {
    public StyledFileChooser() {
        super();
        initFont();
    }
    
    private void initFont() {
        Font f = new Font("Dialog", Font.PLAIN, 12);
        this.applyFont(this, f);
    }
    
    private void applyFont(Component c, Font f) {
        c.setFont(f);
        if (c instanceof JComboBox) {
            ((JComboBox) c).setUI(new StyledComboBoxUI(2)); 
        }
        if (c instanceof Container) {
            Container container = (Container) c;
            for (int i=0; i< container.getComponentCount(); i++) {
                applyFont(container.getComponent(i), f);    
            }
        }
    }
    
    
}
