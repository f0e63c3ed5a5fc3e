/*
 * Reads a server reply into text rows for the list screen in one of two modes chosen by `results`:
 * the series list, where each series gives one row and its id and table flag sit in parallel
 * arrays at the same index, or one series' results, where each match gives two rows and a points
 * table may follow. Select saves the list position, switches to results mode and requests that
 * series; Back in results mode puts the saved series rows and position back without a new request,
 * and Back on the list opens the exit dialog. Setting `scroller` to null makes draw build a fresh
 * scroller for the new rows.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.rennevan.autumn.main.AppController;

/**
 * Results: the series (jc 16: int n, n x {int id, int table, str name}); Select shows the series'
 * match results (int n, n x {str match, int id, str result}) and, when one follows, its points
 * table (int 1, int highlighted, int groups, each {str group, int n, n x 7 str}) (jc 15).
 * Back goes up one level.
 */
public final class SeriesScreen extends ListScreen {

    /**
     * The series rows are kept apart from `rows` so Back from the results can show them again
     * without reading the reply anew.
     */
    private Vector series = new Vector();
    /**
     * Row i of the series list belongs to tourIds[i] and tables[i], since read adds exactly one
     * row per series.
     */
    private int[] tourIds = new int[0];
    private int[] tables = new int[0];
    /**
     * Set to -1 in results mode, where the keys only scroll and no row is picked.
     */
    private int selected = 0;
    /**
     * Position in the series list saved on Select and put back on Back.
     */
    private int listSelected = 0;
    private boolean results = false;

    public SeriesScreen() {
        super("Results info is not available. Please retry later.");
        title = "Results";
    }

    protected final boolean read(StreamReader reader, InputStream in) {
        int count = reader.readInt(in);
        // A count of zero or less means there is no data: the rest of the reply goes to
        // showMessage, false is returned, and rows stay as they were.
        if (count <= 0) {
            showMessage(this, reader, in, false);
            return false;
        }
        Vector lines = new Vector();
        if (!results) {
            // The arrays are sized to this reply so their indexes match the new rows exactly.
            tourIds = new int[count];
            tables = new int[count];
            for (int i = 0; i < count; i++) {
                tourIds[i] = reader.readInt(in);
                tables[i] = reader.readInt(in);
                lines.addElement(reader.readString(in));
            }
            series = lines;
            selected = 0;
        } else {
            for (int i = 0; i < count; i++) {
                String name = reader.readString(in);
                // The match id is read only to keep the stream in step; it is not kept.
                reader.readInt(in);
                lines.addElement("00" + name);
                lines.addElement(reader.readString(in));
            }
            // A value of 1 means a points table follows; the int after it is read and dropped.
            if (reader.readInt(in) == 1) {
                reader.readInt(in);
                int groups = reader.readInt(in);
                for (int i = 0; i < groups; i++) {
                    lines.addElement("00" + reader.readString(in));
                    lines.addElement("00Team  P  W  L  T  Pts  NR");
                    int n = reader.readInt(in);
                    for (int j = 0; j < n; j++) {
                        // Each team row joins seven strings with two spaces, e.g. name, P, W, L,
                        // T, Pts, NR, to line up under the header added just above.
                        StringBuffer row = new StringBuffer(reader.readString(in));
                        for (int k = 0; k < 6; k++) {
                            row.append("  ").append(reader.readString(in));
                        }
                        lines.addElement(row.toString());
                    }
                }
            }
            selected = -1;
        }
        rows = lines;
        scroller = null;
        return true;
    }

    public final void showSoftKeys() {
        AppController.getInstance().canvas.setSoftKeys(results ? null : "Select", "Back", true);
    }

    protected final int selectedRow() {
        return selected;
    }

    protected final boolean onAction(int action) {
        if (results) {
            InfoScreen.scroll(action, scroller);
        } else if (action == Canvas.FIRE) {
            onCommand("Select");
            return false;
        } else {
            selected = InfoScreen.moveSelection(action, selected, scroller);
        }
        return true;
    }

    protected final void onCommand(String cmd) {
        AppController app = AppController.getInstance();
        // The bound check keeps the array index valid, e.g. when tourIds is still empty.
        if (cmd.equals("Select") && !results && selected < tourIds.length) {
            listSelected = selected;
            results = true;
            app.state = 0;
            RequestSender.requestTournamentResult(this, tourIds[selected], 0, tables[selected]);
        } else if (cmd.equals("Back") && results) {
            clearState();
            results = false;
            rows = series;
            selected = listSelected;
            scroller = null;
            showSoftKeys();
            needsRepaint = true;
            getOwner().refresh();
        } else if (cmd.equals("Back")) {
            clearState();
            app.showExitDialog();
        } else {
            app.canvas.handleCommand(cmd);
            if (results && loader == null && rows == series) {
                // the series' results did not come: stay on the list
                results = false;
            }
        }
    }

    protected final void draw(Graphics g) {
        if (scroller == null) {
            // After the scroller is rebuilt, it is scrolled down until the selected row is in
            // view, so a position restored by Back is visible; with selected -1 the loop does
            // nothing.
            scroller = new ListScroller(rows.size(), getContentHeight(), getContentHeight() / InfoScreen.rowHeight());
            for (int i = 0; i < selected; i++) {
                if (i >= scroller.endIndex - 1) {
                    scroller.scrollDown();
                }
            }
        }
        super.draw(g);
    }
}
