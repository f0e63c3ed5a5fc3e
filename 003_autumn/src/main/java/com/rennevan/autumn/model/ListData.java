/*
 * Mutable bag of display data for one list: strings for titles, captions, hints and labels, a
 * two-dimensional String table, and three Vectors of items, groups and rows that callers fill in.
 */
package com.rennevan.autumn.model;

import java.util.Vector;

public class ListData {

    public String title;
    public String subtitle2;
    public String prefix;
    public String suffix;

    public Vector items = null;

    public String[][] table;

    public String subtitle;
    public String footer;
    public String sortKey;
    public String kind;
    public String summary;

    public String hint;
    public String caption;
    public String label;

    public Vector groups = null;

    public Vector rows = null;
    public String headerText = null;

    /**
     * Field initializers run before this body, so items, groups and rows end up as new empty
     * Vectors rather than null, and callers can add to them at once; table, headerText and the
     * other strings stay null.
     */
    public ListData() {
        summary = null;
        footer = null;
        items = new Vector();
        groups = new Vector();
        rows = new Vector();
    }

}
