package unnamed;

// A line of text drawn in a clip rectangle; text wider than the clip scrolls (marquee) under TaskQueue
public final class TextLabel {
    public String text;
    public int startX;
    public int y;
    public int width;
    public int height;
    public BitmapFont font;
    public int row;
    // 0: re-enter from the right edge once scrolled out, 1: restart just left of the clip
    public byte mode;
    public int position;
    public int textWidth;

    public TextLabel(String text, int x, int y, int width, int height, BitmapFont font, int row, byte mode) {
        this.text = text;
        this.startX = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.font = font;
        this.row = row;
        this.mode = mode;
        textWidth = font.stringWidth(text);
        position = isScrolling() ? x + 3 : x;
    }

    public final boolean isScrolling() {
        return textWidth > width;
    }
}
