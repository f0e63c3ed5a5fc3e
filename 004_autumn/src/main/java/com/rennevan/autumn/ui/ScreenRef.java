/*
 * Pairs a screen with an index. NONE and FIRST are index values, and only code in this package can
 * create one.
 */
package com.rennevan.autumn.ui;

public class ScreenRef {
    public final static int NONE = -1;
    public final static int FIRST = 1;
    private GraphScreenBase screen;
    private int index;

    ScreenRef(GraphScreenBase screen, int index) {
        this.screen = screen;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public GraphScreenBase getScreen() {
        return screen;
    }


}
