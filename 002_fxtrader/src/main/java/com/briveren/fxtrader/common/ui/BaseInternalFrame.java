/*
 * Abstract base for internal frames: construction installs a Metal UI whose title pane is a
 * GradientTitlePane, makes the frame non-opaque and gives it a lowered etched border.
 * hideNorthPane later collapses that title pane to zero height, removes the border and clears the
 * flag that isActive reports. The public static colors form one palette shared by every frame and
 * by any class that reads them.
 */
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

    /**
     * Calling this again installs a fresh title pane and border, but it does not reset the active
     * flag.
     */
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
        // The cast holds while the installed UI is the Metal one from initLookAndFeel, which
        // extends BasicInternalFrameUI. A zero preferred height hides the title bar while keeping
        // the frame's current width.
        BasicInternalFrameUI ui = (BasicInternalFrameUI)getUI();
        ui.getNorthPane().setPreferredSize(new Dimension(getWidth(), 0));
        setBorder(null);
        active = false;
    }

    public void setNorthPaneFont(Font font) {
        ((BasicInternalFrameUI)getUI()).getNorthPane().setFont(font);
    }

    /**
     * True until hideNorthPane runs; nothing in this class sets it back.
     */
    public boolean isActive() {
        return active;
    }

    // row, selection and price-change colours of the 001 price tables (ui/PriceTable), as in 001 ThemedInternalFrame
    public static Color lightColor = new Color(249,255,255);
    /**
     * Public, mutable and static, so a change here is seen by every user of these colors.
     */
    public static Color paleBlueColor = new Color(229,238,243);
    public static Color selectionColor = new Color(197,238,254);
    public static Color positiveColor = Color.green.darker();                 // up Color
    public static Color negativeColor = Color.red;                   // down Color
    public static Color upColorTheme = new Color(0, 160, 0);
    public static Color downColorTheme = new Color(255, 0, 0);
    public static Color evenRowForeground = Color.black;
    public static Color oddRowForeground = Color.black;
    public static Color neutralBackground = Color.blue;
    public static Color neutralForeground = Color.blue;
}
