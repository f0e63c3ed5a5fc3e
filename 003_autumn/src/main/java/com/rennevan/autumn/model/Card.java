/*
 * Immutable holder for a card's name, description and image: the constructor stores the three
 * references as passed, nulls included, and the getters return them unchanged, since there are no
 * setters.
 */
package com.rennevan.autumn.model;

import javax.microedition.lcdui.Image;

public class Card {

    private String name = null;
    private String description = null;

    private Image image = null;

    public Card(String paramName, String paramDescription, Image paramImage) {
        image = paramImage;
        name = paramName;
        description = paramDescription;
    }

    public String getName() {
        return name;
    }

    public Image getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }
}
