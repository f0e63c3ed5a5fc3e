/*
 * Public holder of a ListData array and a count that is assigned separately, not derived from the
 * array's length.
 */
package com.rennevan.autumn.model;

public class Group {

    public ListData[] members;
    public int count;

}
