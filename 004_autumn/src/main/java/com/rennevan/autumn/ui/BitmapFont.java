/*
 * Draws text from one sprite-sheet image in which glyphs sit side by side, with each glyph's width
 * given by a byte array that runs parallel to a character string. The constructor turns the widths
 * into running x offsets. drawText looks up each character, clips the Graphics to one glyph-sized
 * cell, draws the whole sheet shifted so that glyph lands in the cell, and restores the caller's
 * clip after each glyph. Three static getters lazily build shared fonts from bundled images, and
 * each successful build also makes that font the shared current one.
 */
package com.rennevan.autumn.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {
    /**
     * Advance width of each glyph, indexed like charset; it is also the width of the glyph's cell
     * in the sheet.
     */
    private byte[] advances;
    public static final int STYLE_ITALIC = 2;
    public int lineHeight;
    private static BitmapFont largeFont;
    /**
     * Left edge of each glyph in the sheet; for example, widths {4, 6, 5} give offsets {0, 4, 10}.
     */
    private short[] offsets;
    private static BitmapFont smallFont;
    public static final int STYLE_BOLD_ITALIC = 3;
    private static BitmapFont arialFont = null;
    private String charset;
    private Image sheet;
    private int textLength;
    public static final int STYLE_PLAIN = 0;
    /**
     * Holds whichever font a getter most recently built, so it changes as fonts load.
     */
    public static BitmapFont current = null;
    /**
     * Selects which lineHeight-tall band of the sheet is drawn, where 0 is the top band.
     */
    private int row = 0;
    public static final int STYLE_BOLD = 1;

    /**
     * widths needs at least charset.length() entries or the loop throws; offsets accumulate in a
     * short, so the combined glyph width must stay within short range.
     */
    public BitmapFont(Image sheet, String charset, byte[] widths, int lineHeight) {
        this.sheet = sheet;
        this.charset = charset;
        this.advances = widths;
        this.lineHeight = lineHeight;
        int length = charset.length();
        offsets = new short[length];
        short sum = 0;
        int unused = 0;
        // Each glyph's x position in the sheet is the sum of the widths before it
        for (int idx = 0; idx < length; idx++) {
            byte advance = advances[idx];
            offsets[idx] = sum;
            sum += advance;
        }
    }

    public int getLineHeight() {
        return this.lineHeight;
    }

    /**
     * Returns the first position of c in charset, or -1 when the font has no glyph for it.
     */
    private int charIndex(char c) {
        return charset.indexOf(c);
    }

    /**
     * The font is built on the first successful call; if loading throws, the trace is printed,
     * null is returned and the next call tries again.
     */
    public static BitmapFont getLargeFont() {
        if (largeFont == null) {
            try {
                Image image = Image.createImage("/res/large_bold.png");
                String chars = "@\u00a9\u00ae?\u00a3$&_+-'\"(),./\\:;?!<>\u00e0\u00e1\u00e2\u00e7\u00e8\u00ea\u00e9\u00fb 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
                byte[] widths = {13, 10, 11, 8, 8, 8, 8, 9, 7, 5, 3, 7, 3, 4, 5, 3, 4, 5, 3, 5, 8, 4, 8, 8, 8, 8, 8, 7, 8,
                        8, 8, 8, 4, 8, 8, 8, 8, 8, 8, 8, 8, 8, 7, 9, 10, 9, 10, 9, 8, 10, 10, 3, 8, 9, 8, 12, 10, 10, 9,
                        10, 10, 8, 9, 9, 8, 14, 9, 10, 10, 8, 8, 7, 8, 7, 5, 8, 8, 3, 5, 7, 4, 12, 8, 8, 8, 8, 5, 7, 5,
                        7, 8, 10, 8, 9, 7};
                largeFont = new BitmapFont(image, chars, widths, 14);
                current = largeFont;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return largeFont;
    }

    /**
     * Loads and retries the same way as getLargeFont, with its own sheet, widths and an 8-pixel
     * line height.
     */
    public static BitmapFont getSmallFont() {
        if (smallFont == null) {
            try {
                Image image = Image.createImage("/res/small_bold.png");
                String chars = "@\u00a9\u00ae?\u00a3$&_+-'\"(),./\\:;?!<>\u00e0\u00e1\u00e2\u00e7\u00e8\u00ea\u00e9\u00fb 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
                byte[] widths = {8, 11, 10, 6, 6, 6, 7, 6, 6, 5, 2, 4, 4, 4, 3, 3, 4, 4, 3, 3, 6, 3, 5, 5, 6, 6, 6, 5, 6, 6,
                        6, 6, 3, 6, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 3, 5, 7, 5, 8, 7, 7, 6, 7, 6, 5,
                        7, 6, 7, 8, 7, 7, 6, 6, 6, 5, 6, 6, 4, 6, 6, 3, 4, 6, 3, 9, 6, 6, 6, 6, 5, 5, 4, 6, 6, 8, 6, 6,
                        6};
                smallFont = new BitmapFont(image, chars, widths, 8);
                current = smallFont;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return smallFont;
    }

    /**
     * Loads and retries the same way as the other getters, with a 10-pixel line height.
     */
    public static BitmapFont getArialFont() {
        if (arialFont == null) {
            try {
                Image image = Image.createImage("/res/arial_small.png");
                String chars = "@\u00a9\u00ae?\u00a3$&_+-'\"(),./\\:;?!<>\u00e0\u00e1\u00e2\u00e7\u00e8\u00ea\u00e9\u00fb 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz%*";
                byte[] widths = {11, 8, 8, 6, 7, 6, 6, 7, 6, 3, 2, 4, 3, 3, 2, 2, 4, 4, 2, 2, 6, 2, 6, 6, 6, 6, 6, 6, 6, 6,
                        6, 6, 2, 6, 4, 6, 6, 6, 6, 6, 6, 6, 6, 8, 6, 6, 6, 6, 5, 7, 6, 2, 5, 6, 5, 8, 6, 7, 6, 7, 6, 6,
                        6, 6, 8, 10, 6, 6, 5, 6, 6, 6, 6, 6, 4, 6, 6, 2, 4, 5, 2, 8, 6, 6, 6, 6, 4, 6, 4, 6, 7, 10, 6,
                        6, 5, 10, 4};
                arialFont = new BitmapFont(image, chars, widths, 10);
                current = arialFont;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arialFont;
    }

    /**
     * Unknown characters add nothing, so an empty string, or one with no known characters,
     * measures 0.
     */
    public int measureWidth(String text) {
        this.textLength = text.length();
        int width = 0;
        for (int idx = this.textLength - 1; idx >= 0; idx--) {
            char ch = text.charAt(idx);
            int index = this.charset.indexOf(ch);
            if (index != -1) {
                width += this.advances[index];
            }
        }
        return width;
    }

    /**
     * x and y give the top-left of the first glyph, and each glyph advances x by its width.
     */
    public void drawText(String text, int x, int y, Graphics graphics) {
        short total = 0;
        Object unused = null;
        int length = text.length();
        int[] indices = new int[length];
        for (int idx = length - 1; idx >= 0; idx--) {
            indices[idx] = charIndex(text.charAt(idx));
        }
        short[] starts = new short[indices.length];
        byte[] widths = new byte[indices.length];
        for (int idx = 0; idx < indices.length; idx++) {
            int index = indices[idx];
            // A character not in charset keeps start 0 and width 0, so its cell is empty and x
            // does not move.
            if (index != -1) {
                starts[idx] = this.offsets[index];
                widths[idx] = this.advances[index];
                total = (short) (total + this.advances[index]);
            }
        }
        // The clip is saved so it can be restored after each glyph, because clipRect can only
        // narrow it.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Each glyph is drawn by clipping to its cell and shifting the whole sheet under it
        for (int idx = 0; idx < widths.length; idx++) {
            byte w = widths[idx];
            // This intersects with the current clip, so any part of a glyph outside the caller's
            // clip is not drawn.
            graphics.clipRect(x, y, w, this.lineHeight);
            // Shifting the sheet left by the glyph's offset puts that glyph at x; for example,
            // offset 10 with x 50 draws the sheet from 40.
            int drawX = x - starts[idx];
            // Lifting the sheet by row * lineHeight brings the chosen band into the cell; for
            // example, row 2 with lineHeight 8 lifts it 16 pixels.
            int drawY = y - (this.row * this.lineHeight);
            // 20 is Graphics.TOP | Graphics.LEFT, so drawX and drawY place the sheet's top-left
            // corner.
            graphics.drawImage(this.sheet, drawX, drawY, 20);
            x += w;
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * The new row takes effect on the next drawText call and is not range-checked.
     */
    public void setRow(int row) {
        this.row = row;
    }
}
