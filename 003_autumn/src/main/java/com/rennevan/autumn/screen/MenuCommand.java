/*
 * A soft key; screens match commands by reference, not by label.
 */
package com.rennevan.autumn.screen;

public class MenuCommand {

    public String label = null;

    public MenuCommand(String label) {
        this.label = label;
    }
}
