/*
 * Public record of a key and eight string cells, cell1 to cell8, each null until a caller assigns
 * it.
 */
package com.rennevan.autumn.model;

public class Row {

    public String cell8;

    public String cell4;
    public String cell1;
    public String cell3;

    public String cell2;
    public String cell5;
    public String key;

    public String cell6;
    public String cell7;

}
