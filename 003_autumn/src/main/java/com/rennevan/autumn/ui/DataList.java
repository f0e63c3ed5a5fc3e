package com.rennevan.autumn.ui;

import java.util.Vector;

/**
 * The list the text parsers hand round: a Vector with the get/add/clear
 * that CLDC's Vector lacks.
 */
public class DataList extends Vector {

	public Object get(int index) {
		return elementAt(index);
	}

	public boolean add(Object item) {
		addElement(item);
		return true;
	}

	public void clear() {
		removeAllElements();
	}
}
