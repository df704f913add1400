/*
 * File chooser that, once at construction, sets a plain 12-point Dialog font on itself and every
 * nested component and gives each combo box a ComboBoxArrowUI.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;

public class FontFileChooser extends JFileChooser {
    public FontFileChooser() {
        super();

        applyDialogFont();
    }

    private void applyDialogFont() {
        applyFontRecursively(this, new Font("Dialog", Font.PLAIN, 12));
    }

    private void applyFontRecursively(Component c, Font f) {

        c.setFont(f);
        if (c instanceof JComboBox) {
            JComboBox combo = (JComboBox) c;
            combo.setUI(new ComboBoxArrowUI(2));
        }
        // The walk is depth-first over the children present at construction time, so components
        // nested at any depth get the font.
        if (c instanceof Container) {
            Container container = (Container) c;
            for (int i = 0; i < container.getComponentCount(); i++) {
                applyFontRecursively(container.getComponent(i), f);
            }
        }
    }
}
