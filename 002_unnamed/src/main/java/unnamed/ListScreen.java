package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.rennevan.autumn.main.AppController;

/**
 * Base of the written list screens: the rows of a server reply in a scrolled list, one row
 * highlighted or none; the keys scroll it unless the screen handles them.
 */
public abstract class ListScreen extends LoadingScreen {

    protected Vector rows = new Vector();
    protected ListScroller scroller = null;

    ListScreen(String failure) {
        super(failure);
    }

    /**
     * @return the highlighted row, -1 for none
     */
    protected int selectedRow() {
        return -1;
    }

    /**
     * Handles a key's game action; by default scrolls the list.
     * @return false when the screen is not to be repainted
     */
    protected boolean onAction(int action) {
        InfoScreen.scroll(action, scroller);
        return true;
    }

    protected final void onKeyPressed(int keyCode) {
        if (AppController.getInstance().canvas.dialogOpen || scroller == null) {
            return;
        }
        if (onAction(getOwner().getGameAction(keyCode))) {
            needsRepaint = true;
            getOwner().refresh();
        }
    }

    protected void draw(Graphics g) {
        if (scroller == null) {
            scroller = new ListScroller(rows.size(), getContentHeight(), getContentHeight() / InfoScreen.rowHeight());
        }
        InfoScreen.drawRows(g, rows, scroller, selectedRow());
    }
}
