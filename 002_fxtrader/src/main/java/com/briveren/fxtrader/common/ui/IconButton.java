/*
 * Flat button showing an icon and a centred label, with no filled background, border or margin,
 * and a separate icon while pressed.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Button with icon, no background color or border.
 */

public class IconButton extends JButton {
    /**
     * Uses black text when no colour is given.
     */
    public IconButton(String text, ImageIcon icon, ImageIcon pressedIcon) {
        this(text, icon, pressedIcon, Color.black);
    }

    public IconButton(String text, ImageIcon icon, ImageIcon pressedIcon, Color c) {
        super(text, icon);
        setContentAreaFilled(false);
        setBorderPainted(false);
        setPressedIcon(pressedIcon);
        setMargin(new Insets(0,0,0,0));
        setHorizontalTextPosition(SwingConstants.CENTER);
        setForeground(c);
    }
}
