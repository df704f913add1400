/*
 * The size and place a window opens with.
 */
package com.briveren.fxtrader.common.util;

public class WindowBounds {
	public int width = 0;
	public int height = 0;
	public int x = 0;
	public int y = 0;

	public WindowBounds(int width, int height, int x, int y) {
		this.width = width;
		this.height = height;
		this.x = x;
		this.y = y;
	}
}
