/*
 * Pairs an icon image with a name and a label, all fixed at construction because the class offers
 * only getters.
 */
package com.rennevan.autumn.api;

import javax.microedition.lcdui.Image;

public class IconItem
{
    private Image icon = null;
    private String name = null;
    private String label = null;

    /**
     * Parameters come in the order name, label, icon, and each is stored as given, so nulls pass
     * straight through to the getters.
     */
    public IconItem(String _name, String _label, Image _icon)
    {
        icon = _icon;
        name = _name;
        label = _label;
    }

    public String getName()
    {
        return name;
    }

    public Image getIcon()
    {
        return icon;
    }

    public String getLabel()
    {
        return label;
    }
}
