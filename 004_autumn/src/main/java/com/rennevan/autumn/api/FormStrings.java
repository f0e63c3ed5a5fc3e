/*
 * Groups eight public, mutable text fields for one form, each null until assigned.
 */
package com.rennevan.autumn.api;

public class FormStrings
{
    public String title;
    public String header;
    public String label;
    public String caption;
    public String text;
    public String hint;
    public String error;
    public String footer;
}
