/*
 * Parses a full scorecard reply into text rows. Each innings gives a title, a batting header and
 * two rows per batsman, then extras, the total, a bowling header, one row per bowler and the
 * wrapped fall of wickets. read puts the rows into the inherited list and drops the scroller so it
 * is rebuilt, and Back clears them and calls back(), which subclasses override to return
 * elsewhere. Many fields of the reply are read only to keep the stream in step and are never
 * shown.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import com.rennevan.autumn.main.AppController;

/**
 * Full scorecard of the live match (jc 7): each innings' batting, extras, total and bowling.
 * Back returns to the live scorecard. The recent match's scorecard is one too.
 */
public class PlayerScreen extends ListScreen {

    public PlayerScreen() {
        super("Scorecard is not available. Please retry later.");
        title = "Full Scorecard";
    }

    /**
     * Reads a full scorecard into display rows; with no innings it reads and shows the
     * server's message instead and returns null.
     */
    static Vector readScorecard(StreamReader reader, InputStream in) {
        AppController app = AppController.getInstance();
        int innings = reader.readInt(in);
        // With no innings the rest of the reply is a server message; passing null as the screen
        // means no request is stopped here, so read calls clearState itself.
        if (innings <= 0) {
            showMessage(null, reader, in, true);
            return null;
        }
        Vector lines = new Vector();
        for (int i = 0; i < innings; i++) {
            lines.addElement("00" + reader.readString(in));
            lines.addElement("00Batsman  R  B  4s  6s  SR");
            int n = reader.readInt(in);
            for (int j = 0; j < n; j++) {
                String name = reader.readString(in);
                String dismissal = reader.readString(in);
                // Two ints are skipped here; the next four ints and the string fill the R, B, 4s,
                // 6s and SR columns, read left to right as Java evaluates the concatenation, e.g.
                // "Name  45  30  5  1  150.00".
                reader.readInt(in);
                reader.readInt(in);
                lines.addElement(name + "  " + reader.readInt(in) + "  " + reader.readInt(in) + "  " + reader.readInt(in) + "  " + reader.readInt(in) + "  " + reader.readString(in));
                lines.addElement("   " + dismissal);
            }
            String extras = "W:" + reader.readString(in) + " NB:" + reader.readString(in) + " LB:" + reader.readString(in) + " B:" + reader.readString(in);
            // Read and discarded, as are the string after the total and the last three strings of
            // each bowler.
            reader.readString(in);
            lines.addElement(extras);
            lines.addElement("Total: " + reader.readString(in) + "/" + reader.readString(in) + " Ovs: " + reader.readString(in));
            reader.readString(in);
            lines.addElement("00Bowler  O  M  R  W");
            n = reader.readInt(in);
            for (int j = 0; j < n; j++) {
                String name = reader.readString(in);
                reader.readInt(in);
                lines.addElement(name + "  " + reader.readString(in) + "  " + reader.readString(in) + "  " + reader.readString(in) + "  " + reader.readString(in));
                reader.readString(in);
                reader.readString(in);
                reader.readString(in);
            }
            // Wrapped ten pixels narrower than the content; a null result adds no rows.
            String[] fow = TextUtil.wrapText("FoW: " + reader.readString(in), app.getPlainFont(), getContentWidth() - 10);
            for (int j = 0; fow != null && j < fow.length; j++) {
                lines.addElement(fow[j]);
            }
        }
        return lines;
    }

    protected final boolean read(StreamReader reader, InputStream in) {
        Vector lines = readScorecard(reader, in);
        if (lines == null) {
            clearState();
            return false;
        }
        rows = lines;
        scroller = null;
        return true;
    }

    public void showSoftKeys() {
        AppController.getInstance().canvas.setSoftKeys(null, "Back", true);
    }

    protected void onCommand(String cmd) {
        AppController app = AppController.getInstance();
        if (cmd.equals("Back")) {
            clearState();
            // Emptied so that a later visit does not show this scorecard before a new reply is
            // read.
            rows = new Vector();
            scroller = null;
            back();
        } else {
            app.canvas.handleCommand(cmd);
        }
    }

    /**
     * Leaves the scorecard for the live scorecard.
     */
    protected void back() {
        AppController app = AppController.getInstance();
        app.canvas.setScreen(app.getAlertForm());
        RequestSender.requestLiveUpdate(app.getAlertForm(), CurrentMatchesScreen.matchId, 0L);
    }
}
