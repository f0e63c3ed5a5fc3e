/*
 * Mutable holder of session input, status and display strings with no methods, so callers read and
 * write the fields directly.
 */
package com.rennevan.autumn.api;

public class SessionState
{
    /**
     * The explicit null initializers match the language default for the uninitialized fields
     * below, so every field starts null.
     */
    public String input = null;
    public String extra = null;
    public String status = null;
    public String warning = null;

    public String caption = null;
    public String message = null;
    public String detail = null;

    public String labelText;
    public String titleText;
    public String hintText;
    public String errorText;
    public String footerText;
    public String tip;
    public String output;
    public String subtitle;
    public String header;
    public String note;
    public String summary;
    public String prompt;

}
