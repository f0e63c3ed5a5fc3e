/*
 * Keeps three parallel vectors (ids, images, captions) indexed alike, one entry per tab, and the
 * index of the selected tab, which selectNext and selectPrevious move only within the added tabs.
 * paint splits the strip's width evenly among the tabs and sizes every tab to the taller of the
 * caption or the tallest image. It then draws each tab as a filled box with its image and caption
 * centred in it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A row of tabs (a flag or a caption each) with one selected, moved by left/right
public final class ThumbnailStrip {
    private final int x;
    private final int y;
    private final int width;
    private final BitmapFont font;
    private final Vector ids = new Vector();
    private final Vector images = new Vector();
    private final Vector captions = new Vector();
    private int selected = 0;

    public ThumbnailStrip(int x, int y, int width, int height, BitmapFont font) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.font = font;
    }

    public final void addItem(int id, Image image, String caption) {
        ids.addElement(new Integer(id));
        // A null image is stored as an empty string so the three vectors stay the same length;
        // paint skips any entry that is not an Image.
        images.addElement(image == null ? (Object) "" : image);
        captions.addElement(caption);
    }

    public final void selectNext() {
        if (selected < ids.size() - 1) {
            selected++;
        }
    }

    public final void selectPrevious() {
        if (selected > 0) {
            selected--;
        }
    }

    public final void paint(Graphics g) {
        int count = ids.size();
        if (count == 0) {
            return;
        }
        // Integer division: a width of 100 with 3 tabs gives 33 each, and the 1 pixel left over on
        // the right is not drawn.
        int tabWidth = width / count;
        int tabHeight = font.getCharHeight() + 6;
        for (int i = 0; i < count; i++) {
            Object image = images.elementAt(i);
            if (image instanceof Image && ((Image) image).getHeight() + 4 > tabHeight) {
                tabHeight = ((Image) image).getHeight() + 4;
            }
        }
        for (int i = 0; i < count; i++) {
            int tx = x + i * tabWidth;
            g.setColor(i == selected ? 0xF4A21A : 0x460101);
            // One pixel narrower than the tab, leaving a gap between neighbouring tabs.
            g.fillRect(tx, y, tabWidth - 1, tabHeight);
            Object image = images.elementAt(i);
            if (image instanceof Image) {
                Image img = (Image) image;
                g.drawImage(img, tx + (tabWidth - img.getWidth()) / 2, y + (tabHeight - img.getHeight()) / 2, 0);
            }
            String caption = (String) captions.elementAt(i);
            if (caption.length() > 0) {
                BitmapFont.current = font;
                TextUtil.drawText(caption, tx + (tabWidth - font.stringWidth(caption)) / 2, y + 3, g);
            }
        }
    }
}
