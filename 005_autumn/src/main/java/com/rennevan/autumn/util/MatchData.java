package com.rennevan.autumn.util;

import java.util.Vector;

/**
 * The parts of a split reply (or any short list of values).
 */
public class MatchData {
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
