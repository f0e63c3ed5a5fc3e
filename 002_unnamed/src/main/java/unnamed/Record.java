package unnamed;

import java.util.Vector;

/**
 * Ordered list of objects: the rows split out of a text, the squad members,
 * the download items and the marquee labels.
 */
public final class Record {
    private final Vector elements = new Vector();

    public final void add(Object o) {
        elements.addElement(o);
    }

    public final Object get(int index) {
        return elements.elementAt(index);
    }

    public final int size() {
        return elements.size();
    }

    public final void clear() {
        elements.removeAllElements();
    }
}
