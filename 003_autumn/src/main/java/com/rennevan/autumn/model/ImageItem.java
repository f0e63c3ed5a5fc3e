/*
 * Mutable record pairing an Image icon with int width and height and with caption, link and text
 * strings; the ints start at 0 and the rest at null.
 */
package com.rennevan.autumn.model;

import javax.microedition.lcdui.Image;

public class ImageItem {

    public int width;

    public Image icon = null;

    public String caption;

    public String link;

    public String text;

    public int height;

}
