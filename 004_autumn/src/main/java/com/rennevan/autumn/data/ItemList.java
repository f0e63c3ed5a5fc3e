/*
 * Keeps objects in the order added and reads them back by zero-based index.
 */
package com.rennevan.autumn.data;

import java.util.Vector;

public class ItemList {
	private Vector items = new Vector();

	public void add(Object item) {
		items.addElement(item);
	}

	public Object get(int index) {
		return items.elementAt(index);
	}

	public int size() {
		return items.size();
	}

	public void clear() {
		items.removeAllElements();
	}
}
