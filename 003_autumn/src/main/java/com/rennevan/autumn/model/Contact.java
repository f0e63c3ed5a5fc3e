/*
 * Mutable contact record whose eight public String fields are assigned directly by callers and
 * stay null until then.
 */
package com.rennevan.autumn.model;

public class Contact {

    public String mobile;

    public String email;

    public String last;
    public String middle;

    public String phone;
    public String first;

    public String fax;

    public String website;

}
