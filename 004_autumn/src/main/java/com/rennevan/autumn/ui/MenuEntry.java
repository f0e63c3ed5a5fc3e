/*
 * Wraps one menu label string, set at construction and publicly changeable.
 */
package com.rennevan.autumn.ui;

public class MenuEntry {

    public String label = null;

    public MenuEntry(String label) {
        // Stored as given, so a null label is kept.
        this.label = label;
    }
}
