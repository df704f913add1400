package com.briveren.fxtrader.common.ITA;

import java.awt.Insets;

public class DefaultInsets {
    /**
     * DefaultInsets are used to stray from uniform inset
     * for any component type.
     *
     */

    public static final Insets LARGE_INSETS = new Insets (30, 0, 10, 0);
    public static final Insets SMALL_INSETS = new Insets (10, 0, 0, 0);
    public static final Insets COMPACT_INSETS = new Insets (10, 0, 0, 0);

}
