/*
 * Mutable record of a picture with caption, hint, badge and color strings; every field is null
 * after construction, whether set by an initializer or by the constructor.
 */
package com.rennevan.autumn.model;

import javax.microedition.lcdui.Image;

public class Thumbnail {

    public String caption;
    public String hint = null;
    public String badge = null;
    public Image picture = null;
    public String color;

    public Thumbnail() {
        color = null;
        caption = null;
    }

}
