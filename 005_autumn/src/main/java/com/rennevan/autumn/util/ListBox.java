package com.rennevan.autumn.util;

import com.rennevan.autumn.screens.BitmapFont;

/**
 * One line of text in a box on the canvas; NetHelper scrolls it when it is wider than the box.
 */
public class ListBox {
	public int scrollX = 0;
	public byte mode = MODE_ONE_SHOT; // once scrolled out on the left: MODE_ONE_SHOT re-enters
										// from the right edge, MODE_LOOP restarts just left of the clip
	public BitmapFont font;
	public String text = null;
	public int clipX = 0, clipY = 0, viewWidth = 0, viewHeight = 0;
	public static final byte MODE_ONE_SHOT = 0;
	public static final byte MODE_LOOP = 1;
	public int styleId;
	public int textWidth = 0;
	private boolean overflow = false;

	public ListBox(String text, int clipX, int clipY, int viewWidth,
			int viewHeight, BitmapFont font, int styleId, byte mode) {
		this.text = text;
		this.clipX = clipX;
		this.clipY = clipY;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.font = font;
		this.styleId = styleId;
		this.mode = mode;
		textWidth = font.measureWidth(text);
		overflow = textWidth > viewWidth;
		if (overflow)
			scrollX = clipX + 3;
		else
			scrollX = clipX;
	}

	public boolean isOverflow() {
		return overflow;
	}
}
