/*
 * Mutable record of a person's details, from name parts and contact strings to address fields,
 * avatar, bio, token and mode, all public Strings that callers fill in directly.
 */
package com.rennevan.autumn.model;

public class Profile {

    public String tag;

    public String extra;
    public String email;

    public String name;
    public String last;
    public String first;

    public String phone;

    public String address;
    public String city;

    public String zip;

    public String title;
    public String code = null;

    public String url;
    public String avatar;

    public String label;
    public String nick;

    public String bio;

    public String note;
    public String details;
    public String token;
    public String mode;
    public String country;

    /**
     * Every field is null once this finishes: some by assignment here, code by its initializer and
     * the rest by Java's default for object fields.
     */
    public Profile() {
        bio = null;
        country = null;
        extra = null;
        phone = null;
        nick = null;
        note = null;
        token = null;
        last = null;
        first = null;
    }
}
