/*
 * Pairs a menu array with a separate count that is set independently of the array's length.
 */
package com.rennevan.autumn.api;

public class MenuList
{
    public int count;
    public Menu[] items;
}
