package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Image with a text label; the tag argument is not stored.
 */
class ImageLabel
{
     public Image icon;

     public String text;

     ImageLabel( Image icon,int tag,String text)
     {
        this.icon = icon;

        this.text = text;
     }
}
