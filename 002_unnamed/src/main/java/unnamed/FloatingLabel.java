package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A one-line label painted over the screen by the TextOverlay; a text wider
 * than its box scrolls through it (marquee), moved by the RefreshTask.
 */
public final class FloatingLabel {
    public String text;
    public int x;
    public int y;
    public int clipX;
    public int clipWidth;
    public int clipHeight;
    public Font font;
    public int color;
    public int layer;

    public FloatingLabel(String text, int x, int y, int w, int h, Font font, int color, byte mode) {
        this.text = text == null ? "" : text;
        this.x = x;
        this.y = y;
        this.clipX = x;
        this.clipWidth = w;
        this.clipHeight = h;
        this.font = font;
        this.color = color;
        this.layer = mode;
    }

    /**
     * @return true when the text is wider than its box and has to scroll
     */
    public final boolean isAnimated() {
        return font.stringWidth(text) > clipWidth;
    }
}
