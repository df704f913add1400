package com.briveren.fxtrader.common.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicInternalFrameUI;
import javax.swing.plaf.metal.MetalInternalFrameUI;

/**
 * Base class for internal frames with a custom title pane.
 *
 */
public abstract class BaseInternalFrame extends JInternalFrame {

    private boolean active = true;

    public BaseInternalFrame(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
        super(title, resizable, closable, maximizable, iconifiable);

        initLookAndFeel();
    }

    public void initLookAndFeel() {
        // replace default title pane with custom one.
        setUI(new MetalInternalFrameUI(this) {
            @Override
            protected JComponent createNorthPane(JInternalFrame w) {
                return new GradientTitlePane(w);
            }
        });
        
        // make background transparent
        setOpaque(false);
        
        Color lightGray = Color.lightGray;
		Color gray = Color.gray;
        setBorder(new EtchedBorder(EtchedBorder.LOWERED));
    }

    public void hideNorthPane() {
        BasicInternalFrameUI ui = (BasicInternalFrameUI)getUI();
        ui.getNorthPane().setPreferredSize(new Dimension(getWidth(), 0));
        setBorder(null);
    }

    public void setNorthPaneFont(Font font) {
        ((BasicInternalFrameUI)getUI()).getNorthPane().setFont(font);
    }

    public boolean isActive() {
        return active;
    }
}
