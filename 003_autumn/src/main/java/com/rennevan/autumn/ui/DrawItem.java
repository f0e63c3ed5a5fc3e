package com.rennevan.autumn.ui;

import com.rennevan.autumn.screen.FontHolder;

/** A text clipped to a box; text wider than the box scrolls (see ScrollTask). */
public class DrawItem
{
	public int textX = 0;
	public byte mode = MODE_ONE_SHOT; // once scrolled out on the left: MODE_ONE_SHOT
										// re-enters from the right edge, MODE_LOOP
										// restarts just left of the box
	public FontHolder font;
	public String text = null;
	public int x = 0, y = 0, width = 0, height = 0;
	public static final byte MODE_ONE_SHOT = 0;
	public static final byte MODE_LOOP = 1;
	public int color;
	public int textWidth = 0;
	private boolean animated = false;

	/**
	 * textWidth and animated are fixed here from the given text and font; assigning text later
	 * does not update them.
	 */
	public DrawItem(String text, int x, int y, int width,
			int height, FontHolder font, int color, byte mode)
	{
		this.text = text;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.font = font;
		this.color = color;
		this.mode = mode;
		textWidth = font.stringWidth(text);
		animated = textWidth > width;
		// Scrolling text starts 3 px inside the box, e.g. x = 10 gives textX = 13.
		if (animated)
			textX = x + 3;
		else
			textX = x;
	}

	public boolean isAnimated()
	{
		return animated;
	}
}
