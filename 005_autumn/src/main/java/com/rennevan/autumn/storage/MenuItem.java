/*
 * Holds the label and icon given at construction and returns them as they are; nothing here checks
 * them for null.
 */
package com.rennevan.autumn.storage;

import javax.microedition.lcdui.Image;

/**
 * A Home menu entry: its label and icon.
 */
public class MenuItem
{
    private Image icon = null;
    private String label = null;

    public MenuItem(String _label, String _unused, Image _icon)
    {
        icon = _icon;
        label = _label;
    }

    public String getLabel()
    {
        return label;
    }

    public Image getIcon()
    {
        return icon;
    }
}
