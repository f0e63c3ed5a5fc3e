/*
 * Holds one menu icon's label, normal and highlighted images, screen offsets and index; only the
 * longer constructor sets the offsets and index.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class IconEntry
{ 
    public int index;
    public int offsetY;
    public int offsetX;
    public Image image = null;
    public Image highlightImage = null;
    public String label = null;

    public IconEntry(MainMenu menu, String s, Image normalImage, Image selectedImage)
    {      
        image = normalImage;
        highlightImage = selectedImage;
        label = s;
    }

    public IconEntry(MainMenu menu, String s, Image normalImage, Image selectedImage, int offsetX, int offsetY, int index)
    {
    	// Delegates the images and label to the shorter constructor, so both constructors share
    	// that assignment.
    	this(menu, s, normalImage, selectedImage);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.index = index;
    }
}
