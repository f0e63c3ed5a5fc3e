package unnamed;

import java.util.Vector;

// A growable list of items (split fields, wrapped lines, table rows)
public final class AdSource {
    private Vector items = new Vector();

    public final void add(Object item) {
        items.addElement(item);
    }

    public final Object get(int index) {
        return items.elementAt(index);
    }

    public final int size() {
        return items.size();
    }

    public final int count() {
        return items.size();
    }

    public final void reset() {
        items.removeAllElements();
    }
}
