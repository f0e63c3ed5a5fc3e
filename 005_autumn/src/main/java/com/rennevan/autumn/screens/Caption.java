/*
 * Holds one caption string, set at construction and publicly reassignable.
 */
package com.rennevan.autumn.screens;

public class Caption {
    public String text = null;
    
    
    public Caption(String text) {
        super();
        this.text = text;
    }
}
