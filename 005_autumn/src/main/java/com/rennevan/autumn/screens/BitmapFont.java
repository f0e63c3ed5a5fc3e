/*
 * Draws text from an image sheet in which the glyphs sit side by side in charset order. The
 * constructor turns the per-glyph advance widths into running x offsets. drawText clips to one
 * glyph cell at a time and draws the whole sheet shifted so that the wanted glyph lands at the
 * pen. The row field picks which glyphHeight-tall band of the sheet is used. Three static
 * factories each load a font lazily and make it the shared current font, but only when they first
 * create it.
 */
package com.rennevan.autumn.screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {

	public static final int MODE_NONE  = 0;
	public static final int MODE_BYTE  = 1;
	public static final int MODE_SHORT = 2;
	public static final int MODE_INT   = 3;
	
	/**
	 * The shared selected font, set by the factories on first load and by callers such as
	 * AboutScreen.buildImage.
	 */
	public static BitmapFont current = null;
	private Image sheet;
	private String charset;
	/**
	 * Width in pixels of each glyph, indexed in the same order as charset.
	 */
	private byte[] advances;
	/**
	 * The x position of each glyph's left edge in the sheet, computed as a running sum of
	 * advances.
	 */
	private short[] offsets;
	
	public int glyphHeight;
	/**
	 * Selects the band of the sheet to draw from; it defaults to 0, the top band.
	 */
	private int row = 0;
	private static BitmapFont smallFont = null;
	private static BitmapFont largeFont = null;
	
	// counts the number of characters in the string whose width is being measured
	private int lastLength;
	private static BitmapFont arialFont = null;
	
	public BitmapFont(Image sheet,String charset,byte[] advances,int glyphHeight) {
		
		this.sheet = sheet;
		this.charset = charset;
		this.advances = advances;
		this.glyphHeight = glyphHeight;
		
		// advances must hold at least one entry per charset character; otherwise the loop throws
		// ArrayIndexOutOfBoundsException.
		int charCount = charset.length();
		this.offsets = new short[charCount];
		
		// This is a running sum. For example, advances 4, 6, 5 give offsets 0, 4, 10, and the
		// total must fit in a short.
		short offset = 0;
		int xOffset = 0;
		for (int i = 0; i < charCount; i++) {
			byte advance = advances[i];			
			this.offsets[i] = offset;
			offset += advance;			
		}
		
	}
	
	public int getGlyphHeight() {
		return glyphHeight;
	}
	
	private int charIndex(char ch) {
		// Returns the first match, or -1 when the character is not in the charset.
		return charset.indexOf(ch);
	}
	
	public static BitmapFont getLargeFont() {
		// If loading fails, the stack trace is printed and null is returned, and the next call
		// tries to load again.
		if (largeFont == null) {
			try {
				Image largeSheet = Image.createImage("/res/large_bold.png");
				String largeCharset = "@©®?£$&_+-'\"(),./\\:;?!<>àáâçèêéû " +
						"0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
				byte[] largeAdvances = new byte[] {13, 10, 11, 8, 8, 8, 8, 9, 7, 5,
												   3, 7, 3, 4, 5, 3, 4, 5, 3, 5,
												   8, 4, 8, 8, 8, 8, 8, 7, 8, 8,
												   8, 8, 4, 8, 8, 8, 8, 8, 8, 8,
												   8, 8, 7, 9, 10, 9, 10, 9, 8, 10,
												   10, 3, 8, 9, 8, 12, 10, 10, 9, 10,
												   10, 8, 9, 9, 8, 14, 9, 10, 10, 8,
												   8, 7, 8, 7, 5, 8, 8, 3, 5, 7,
												   4, 12, 8, 8, 8, 8, 5, 7, 5, 7,
												   8, 10, 8, 9, 7};
				largeFont = new BitmapFont(largeSheet, largeCharset, largeAdvances, 14);
				
				// The current font is replaced only when this font is created, not on later calls
				// that return the cached font.
				current = largeFont;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return largeFont;
	}
	
	public static BitmapFont getSmallFont() {
		if (smallFont == null) {
			try {
				Image smallSheet = Image.createImage("/res/small_bold.png");
				
				String smallCharset = "@©®?£$&_+-'\"(),./\\:;?!<>àáâçèêéû " +
				"0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
				byte[] smallAdvances = new byte[] {8, 11, 10, 6, 6, 6, 7, 6, 6, 5,
												   2, 4, 4, 4, 3, 3, 4, 4, 3, 3,
												   6, 3, 5, 5, 6, 6, 6, 5, 6, 6,
												   6, 6, 3, 6, 4, 6, 6, 6, 6, 6,
												   6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
												   6, 3, 5, 7, 5, 8, 7, 7, 6, 7,
												   6, 5, 7, 6, 7, 8, 7, 7, 6, 6,
												   6, 5, 6, 6, 4, 6, 6, 3, 4, 6,
												   3, 9, 6, 6, 6, 6, 5, 5, 4, 6,
												   6, 8, 6, 6, 6};
				
				smallFont = new BitmapFont(smallSheet, smallCharset, smallAdvances, 8);
				
				current = smallFont;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return smallFont;
	}
	
	public static BitmapFont getArialFont() {
		if (arialFont == null) {
			try {
				Image smallSheet = Image.createImage("/res/arial_small.png");
				
				String smallCharset = "@©®?£$&_+-'\"(),./\\:;?!<>àáâçèêéû " +
				"0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz%";
				byte[] smallAdvances = new byte[] {11, 8, 8, 6, 7, 6, 6, 7, 6, 3,
												   2, 4, 3, 3, 2, 2, 4, 4, 2, 2,
												   6, 2, 6, 6, 6, 6, 6, 6, 6, 6,
												   6, 6, 2, 6, 4, 6, 6, 6, 6, 6,
												   6, 6, 6, 8, 6, 6, 6, 6, 5, 7,
												   6, 2, 5, 6, 5, 8, 6, 7, 6, 7,
												   6, 6, 6, 6, 8, 10, 6, 6, 5, 6,
												   6, 6, 6, 6, 4, 6, 6, 2, 4, 5,
												   2, 8, 6, 6, 6, 6, 4, 6, 4, 6,
												   7, 10, 6, 6, 5, 10};
				
				arialFont = new BitmapFont(smallSheet, smallCharset, smallAdvances, 10);
				
				current = arialFont;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return arialFont;
	}
	
	public int measureWidth(String text) {
		// lastLength is overwritten on each call with the length of the measured string.
		int len = lastLength = text.length();
		int width = 0;
		
		// The order of the loop does not matter, because only the sum of the advances is kept.
		for (int i = len - 1; i >= 0; i--) {
			char ch = text.charAt(i);
			int index = charset.indexOf(ch);
			// characters missing from the charset have no width
			if (index == -1) {
				continue;
			}
			
			width += advances[index];
		}
		
		return width;
	}
	
	public void drawText(String text, int x, int y, Graphics g){
		int runeCount = text.length();
		short dx=0;
		int currRune = 0;
		int destX = x;
		int destY = y;
		int[] runes = new int[runeCount];
		// Each character becomes its index in the charset, or -1 when it is not found.
		for (int i = runeCount - 1; i >= 0; i--) {
			runes[i] = charIndex(text.charAt(i));
			
		}
		
		
		short[] sourcesX = new short[runes.length];
		byte[] widths = new byte[runes.length];
	
		// Unknown characters leave sourcesX and widths at 0, so they draw nothing and do not move
		// the pen.
		for (int i = 0; i < runes.length; i++) {
			int rune = runes[i];
			if (rune == -1) {
				continue;
		    }
		    	
			sourcesX[i] = offsets[rune];			
			widths[i] = advances[rune];			
			dx+=advances[rune];
		}
		// The clip is saved because clipRect only intersects with the current clip, and each glyph
		// narrows it.
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();
		
		for (int i = 0; i < widths.length; i++) {
			int advance = widths[i];
			g.clipRect(destX, destY, advance, glyphHeight);
			// Shifting the sheet left by the glyph's offset puts that glyph at destX. The y shift
			// selects the row; for example, with row 1 and a glyph height of 8, the sheet is drawn
			// 8 pixels above destY.
			int x2 = destX - sourcesX[i];
			int y2 = destY - row * glyphHeight;
			g.drawImage(sheet, x2, y2, Graphics.LEFT | Graphics.TOP);
			
			destX += advance;
			// The saved clip is restored after each glyph so that the next clipRect starts from
			// the caller's clip again.
			g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
		}
	}
	
	public void setRow(int row) {
		// There is no range check, so the row must lie within the sheet's height divided by
		// glyphHeight.
		this.row = row;
	}
}
