/*
 * Colours of the sortable table headers (TableButtonRenderer): the button colours of UiConstants.
 */
package com.briveren.fxtrader.common.util;

import java.awt.Color;

public class Defaults {
	public static final Color HEADER_START = UiConstants.buttonTopColor;
	public static final Color HEADER_END = UiConstants.buttonBottomColor;
	public static final Color HEADER_STYLE = UiConstants.buttonEdgeColor;
}
