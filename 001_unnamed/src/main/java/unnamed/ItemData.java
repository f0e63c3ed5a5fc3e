/*
 * Holds an icon, a summary and a title for one item.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ItemData {
    public Image icon;
    public String summary;
    public String title;
}
