/*
 * Mutable menu node holding item, child and option vectors, many text fields and a two-dimensional
 * string grid.
 */
package com.rennevan.autumn.api;

import java.util.Vector;

public class Menu
{
    public Vector items = null;
    public Vector children = null;
    public Vector options = null;

    public String iconKey = null;
    public String subtitle, note = null;

    public String name, caption, url, symbol, extra, index, keyName, longName, tryText;
    public String icon;
    public String[][] grid;

    /**
     * All three vectors start empty, so they are never null after construction, while the string
     * fields and grid stay null until assigned.
     */
    public Menu()
    {
        items = new Vector();
        children = new Vector();
        options = new Vector();
    }
}
