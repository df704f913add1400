/*
 * Base for the application's internal frames: each instance installs MetalFrameUI and a lowered
 * etched border when constructed, and can later collapse its title bar or set the title font
 * through the BasicInternalFrameUI north pane. The palette lives in protected static fields shared
 * by every subclass. setColors fills null slots of an array of at least 25 colors with defaults
 * and copies them into those fields. Subclasses implement updateTheme.
 */
package com.briveren.fxtrader.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import com.briveren.fxtrader.model.Theme;

public abstract class ThemedInternalFrame extends JInternalFrame
{
    /**
     * Set to true by the constructor and cleared only by hideTitleBar; nothing shown here sets it
     * back to true.
     */
    private boolean titleVisible;
    /**
     * These statics are class-wide, so setColors changes them for all subclasses at once. The
     * initial values hold only until it first runs, and some differ from its defaults: lightColor
     * starts at (249,255,255), but a null slot 0 becomes white.
     */
    protected static Color grayColor = new Color(127,127,127);
    protected static Color lightColor = new Color(249,255,255);
    protected static Color paleBlueColor = new Color(229,238,243);
    protected static Color backgroundColor = Color.white;
    protected static Color textColor = Color.black;
    protected static Color secondaryTextColor = Color.black;
    protected static Color selectionColor = new Color(197,238,254);
    protected static Color shadowColor = new Color(0,0,0);
    protected static Color positiveColor = Color.green.darker();                 // up Color
    protected static Color negativeColor = Color.red;                   // down Color

    /**
     * The four theme shades start from the Theme constants and are later replaced by colors[21] to
     * colors[24] with no default, so setColors can leave them null.
     */
    protected static Color themeColorA = Theme.PRIMARY_SHADE;
    protected static Color themeColorB = Theme.SECONDARY_SHADE;
    protected static Color themeColorC = Theme.TERTIARY_SHADE;
    protected static Color themeColorD = Theme.QUATERNARY_SHADE;

    protected static Color activeTextColor = Color.black;
    protected static Color activeBorderColor = Color.black;

    protected static Color lightTextColor = Color.white;
    protected static Color linkColor = Color.blue;
    protected static Color frameColor = Color.black;
    protected static Color frameBackground = new Color(229,238,243);
    protected static Color disabledColor = new Color(140,140,140);
    protected static Color upColorTheme = new Color(0, 160, 0);
    protected static Color downColorTheme = new Color(255, 0, 0);
    protected static Color accentColor = Color.blue;
    protected static Color greenAccentColor = Color.blue;
    protected static Color titleColor = Color.black;
    /**
     * Starts null, and setColors copies colors[16] into it as given, because slot 16 gets no
     * default.
     */
    protected static Color extraColor = null;

    public ThemedInternalFrame(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable)
    {
        super(title, resizable, closable, maximizable, iconifiable);

        this.titleVisible = true;

        // initUi is public and is called from this constructor, so a subclass override runs before
        // that subclass's own field initializers have run.
        initUi();
    }

    public void initUi()
    {
        // Passes this frame as both arguments. hideTitleBar and setTitleFont cast getUI() to
        // BasicInternalFrameUI, so any UI installed here or later must be one, or those calls
        // throw ClassCastException.
        setUI(new MetalFrameUI(this, this));

        setOpaque(false);

        Color theme0 = Color.lightGray;
        Color theme1 = Color.gray;
        setBorder(new EtchedBorder(EtchedBorder.LOWERED));
    }

    public void hideTitleBar()
    {
        BasicInternalFrameUI ui = (BasicInternalFrameUI) getUI();
        JComponent northPane = (JComponent) ui.getNorthPane();
        // A preferred height of zero collapses the title pane but keeps its width. The border is
        // removed as well, so the frame shows no edge.
        northPane.setPreferredSize(new Dimension(getWidth(), 0));

        setBorder(null);
        this.titleVisible = false;
    }

    public void setTitleFont(Font font)
    {
        BasicInternalFrameUI ui = (BasicInternalFrameUI) getUI();
        JComponent northPane = (JComponent) ui.getNorthPane();
        northPane.setFont(font);
    }

    public boolean isTitleVisible()
    {
        return this.titleVisible;
    }

    /** Applies a color palette; null entries up to index 20 get defaults */
    public static void setColors(Color[] colors)
    {
        // Defaults are written back into the caller's array, so the caller sees the filled-in
        // values after the call.
        if (colors[0] == null)
            colors[0] = Color.white;

        if (colors[1] == null)
            colors[1] = new Color(192,192,192);

        if (colors[2] == null)
            colors[2] = Color.black;

        if (colors[3] == null)
            colors[3] = Color.black;

        if (colors[4] == null)
            colors[4] = new Color(197,238,254);

        if (colors[5] == null)
            colors[5] = Color.black;

        if (colors[6] == null)
            colors[6] = new Color(0, 160, 0);

        if (colors[7] == null)
            colors[7] = Color.red;

        if (colors[8] == null)
            colors[8] = Color.blue;

        if (colors[9] == null)
            colors[9] = Color.black;

        if (colors[10] == null)
            colors[10] = new Color(127,127,127);

        if (colors[11] == null)
            colors[11] = Color.white;

        if (colors[12] == null)
            colors[12] = new Color(140,140,140);

        if (colors[13] == null)
            colors[13] = new Color(0, 160, 0);          // up

        if (colors[14] == null)
            colors[14] = new Color(255, 0, 0);          // down

        if (colors[15] == null)
            colors[15] = Color.black;

        // Slots 17 to 20 copy slots 1, 6, 13 and 0 only after those have been defaulted. For
        // example, nulls at both 1 and 17 give frameBackground the value (192,192,192) and not
        // null.
        if (colors[17] == null)
            colors[17] = colors[1];

        if (colors[18] == null)
            colors[18] = colors[6];

        if (colors[19] == null)
            colors[19] = colors[13];

        if (colors[20] == null)
            colors[20] = colors[0];

        // The trailing number on each line is the array slot that the field is taken from.
        lightColor = colors[0];                    // 0
        paleBlueColor = colors[1];                 // 1
        textColor = colors[2];                     // 2
        secondaryTextColor = colors[3];            // 3
        selectionColor = colors[4];                // 4
        shadowColor = colors[5];                   // 5
        positiveColor = colors[6];                 // 6
        negativeColor = colors[7];                 // 7
        linkColor = colors[8];                     // 8

        frameColor = colors[9];                    // 9
        titleColor = colors[15];                   // 15

        grayColor = colors[10];                    // 10
        lightTextColor = colors[11];               // 11
        disabledColor = colors[12];                // 12
        upColorTheme = colors[13];                 // 13 up
        downColorTheme = colors[14];               // 14 down

        extraColor = colors[16];                   // 16
        frameBackground = colors[17];              // 17

        // The active border and text colors have no slots of their own; they follow slots 3 and 2.
        activeBorderColor = secondaryTextColor;
        activeTextColor = textColor;

        accentColor = colors[18];                  // 18
        greenAccentColor = colors[19];             // 19
        backgroundColor = colors[20];              // 20

        // Slots 21 to 24 are read without a null check. An array shorter than 25 throws
        // ArrayIndexOutOfBoundsException here, after the fields above have already been
        // reassigned.
        themeColorA = colors[21];
        themeColorB = colors[22];
        themeColorC = colors[23];
        themeColorD = colors[24];
    }

    /**
     * setColors only assigns the static fields and never calls this, so existing frames pick up
     * new colors only when updateTheme is called on them.
     */
    public abstract void updateTheme();
}
