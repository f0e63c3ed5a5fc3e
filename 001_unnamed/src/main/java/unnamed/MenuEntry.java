package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Class to hold menu entry
 */
final class MenuEntry
{
    public int index; //index

    public String label;         //menu text

    public Image icon;            //icon
    
    MenuEntry(MenuSource menuSource)
    {
        index = -1;
        label = null;
        icon = null;
    }
}
