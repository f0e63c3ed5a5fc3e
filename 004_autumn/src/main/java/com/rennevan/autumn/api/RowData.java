/*
 * Plain record of contact and address strings for one row, each null until assigned.
 */
package com.rennevan.autumn.api;

public class RowData
{
    public String id;
    public String name;
    public String address;
    public String city;
    public String zip;
    public String phone;
    public String email;
    public String country;
}
