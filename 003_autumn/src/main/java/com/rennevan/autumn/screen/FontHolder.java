/*
 * Draws text from a bitmap sheet: the constructor turns the per-glyph widths into each glyph's x
 * offset on the sheet, stringWidth adds up widths, and drawString clips to one glyph cell at a
 * time and draws the whole sheet shifted so that glyph lands in the cell. Each create method loads
 * a sheet from /res and makes it `current`, so the font loaded last is the one TextUtil draws with
 * until something reassigns it. Characters not in the set are skipped both when measuring and when
 * drawing.
 */
package com.rennevan.autumn.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font: one sheet per font, glyph i at x = sum of the widths before it,
 * row n (style) at y = n * height. Style 0 is the highlighted row, 1 the normal one.
 */
public class FontHolder {
    /**
     * A character's index in this string is its glyph index, used for both the width table and the
     * offsets.
     */
    private static final String CHARS = "@\u00a9\u00ae?\u00a3$&_+-'\"(),./\\:;?!<>\u00e0\u00e1\u00e2\u00e7\u00e8\u00ea\u00e9\u00fb 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    /** The font TextUtil draws with. */
    public static FontHolder current = null;

    /**
     * Indexed like the charset; it needs at least one entry per character, since the constructor
     * reads one for each.
     */
    private byte[] advances;
    private short[] offsets;
    private String charset;
    private Image sheet;
    private int lineHeight;
    private int row = 0;

    public FontHolder(Image sheet, String charset, byte[] widths, int lineHeight) {
        this.sheet = sheet;
        this.charset = charset;
        this.advances = widths;
        this.lineHeight = lineHeight;
        offsets = new short[charset.length()];
        // Running sum of widths: widths 11, 8, 8 give offsets 0, 11 and 19.
        short sum = 0;
        for (int idx = 0; idx < offsets.length; idx++) {
            offsets[idx] = sum;
            sum += advances[idx];
        }
    }

    /**
     * On any failure the stack trace is printed, null is returned and `current` keeps its previous
     * font.
     */
    private static FontHolder load(String name, String chars, byte[] widths, int lineHeight) {
        FontHolder font = null;
        try {
            font = new FontHolder(Image.createImage("/res/" + name), chars, widths, lineHeight);
            current = font;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return font;
    }

    /** arial_small: body text, 10 px. */
    public static FontHolder createTextFont() {
        // This font's set has two more characters than CHARS, so its width table is two entries
        // longer than the other two.
        return load("arial_small.png", CHARS + "%*", new byte[] {11, 8, 8, 6, 7, 6, 6, 7, 6, 3, 2, 4, 3, 3, 2, 2, 4, 4, 2, 2, 6, 2, 6, 6, 6, 6, 6, 6, 6, 6,
                6, 6, 2, 6, 4, 6, 6, 6, 6, 6, 6, 6, 6, 8, 6, 6, 6, 6, 5, 7, 6, 2, 5, 6, 5, 8, 6, 7, 6, 7, 6, 6,
                6, 6, 8, 10, 6, 6, 5, 6, 6, 6, 6, 6, 4, 6, 6, 2, 4, 5, 2, 8, 6, 6, 6, 6, 4, 6, 4, 6, 7, 10, 6,
                6, 5, 10, 4}, 10);
    }

    /** small_bold: titles and small labels, 8 px. */
    public static FontHolder createSmallTextFont() {
        return load("small_bold.png", CHARS, new byte[] {8, 11, 10, 6, 6, 6, 7, 6, 6, 5, 2, 4, 4, 4, 3, 3, 4, 4, 3, 3, 6, 3, 5, 5, 6, 6, 6, 5, 6, 6,
                6, 6, 3, 6, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 3, 5, 7, 5, 8, 7, 7, 6, 7, 6, 5,
                7, 6, 7, 8, 7, 7, 6, 6, 6, 5, 6, 6, 4, 6, 6, 3, 4, 6, 3, 9, 6, 6, 6, 6, 5, 5, 4, 6, 6, 8, 6, 6,
                6}, 8);
    }

    /** large_bold: menus and soft keys, 14 px. */
    public static FontHolder createNavFont() {
        return load("large_bold.png", CHARS, new byte[] {13, 10, 11, 8, 8, 8, 8, 9, 7, 5, 3, 7, 3, 4, 5, 3, 4, 5, 3, 5, 8, 4, 8, 8, 8, 8, 8, 7, 8,
                8, 8, 8, 4, 8, 8, 8, 8, 8, 8, 8, 8, 8, 7, 9, 10, 9, 10, 9, 8, 10, 10, 3, 8, 9, 8, 12, 10, 10, 9,
                10, 10, 8, 9, 9, 8, 14, 9, 10, 10, 8, 8, 7, 8, 7, 5, 8, 8, 3, 5, 7, 4, 12, 8, 8, 8, 8, 5, 7, 5,
                7, 8, 10, 8, 9, 7}, 14);
    }

    public int getHeight() {
        return lineHeight;
    }

    public int stringWidth(String text) {
        int width = 0;
        for (int idx = text.length() - 1; idx >= 0; idx--) {
            int index = charset.indexOf(text.charAt(idx));
            if (index != -1) {
                width += advances[index];
            }
        }
        return width;
    }

    /** Draws each glyph by clipping to its cell and shifting the sheet under it. */
    public void drawString(String text, int x, int y, Graphics g) {
        // The caller's clip is saved because clipRect only narrows the clip; it is restored after
        // each glyph so the next cell starts from the full area.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        for (int idx = 0; idx < text.length(); idx++) {
            int index = charset.indexOf(text.charAt(idx));
            if (index == -1) {
                continue;
            }
            byte w = advances[index];
            g.clipRect(x, y, w, lineHeight);
            // Shifting by the glyph's offset puts its column at x; shifting up by row times the
            // height picks the style row, e.g. row 1 of a 10 px font draws the sheet 10 px higher.
            g.drawImage(sheet, x - offsets[index], y - row * lineHeight, Graphics.TOP | Graphics.LEFT);
            x += w;
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * The row stays set for every later draw with this font, including by other screens, since
     * `current` is shared.
     */
    public void setStyle(int row) {
        this.row = row;
    }
}
