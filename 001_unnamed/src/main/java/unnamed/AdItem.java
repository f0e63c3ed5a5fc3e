package unnamed;

import javax.microedition.lcdui.Image;

// An entry of the server gallery
final class AdItem {
    public String text;
    public Image image;
}
