/*
 * Shows recent matches as pairs of rows, "team1 v team2" then "date: result", so matchIds[k]
 * belongs to rows 2k and 2k+1 and the selection is kept on the first row of a pair. Select stores
 * the match id in CurrentMatchesScreen.matchId and requests its full scorecard for the about form;
 * Back shows returnScreen, or the exit form when none was set.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import com.rennevan.autumn.main.AppController;

/**
 * Recent matches (jc 8: int n, n x {str date, int id, str team1, str team2, str result, int test}):
 * "team1 v team2" with the date and result;
 * Select opens the match's scorecard (jc 9), Back returns to the menu.
 */
public final class TeamScreen extends ListScreen {

    /**
     * Set by whoever opens this screen; when it stays null, Back falls back to the exit form.
     */
    public BaseScreen returnScreen = null;
    private int[] matchIds = new int[0];
    private int selected = 0;

    public TeamScreen() {
        super("Recent matches are not available. Please retry later.");
        title = "Recent Matches";
    }

    protected final boolean read(StreamReader reader, InputStream in) {
        int count = reader.readInt(in);
        // No matches: the rest of the reply goes to showMessage and false is returned, leaving the
        // old rows in place.
        if (count <= 0) {
            showMessage(this, reader, in, true);
            return false;
        }
        Vector lines = new Vector();
        matchIds = new int[count];
        for (int i = 0; i < count; i++) {
            String date = reader.readString(in);
            matchIds[i] = reader.readInt(in);
            String team1 = reader.readString(in);
            String team2 = reader.readString(in);
            String result = reader.readString(in);
            // The final int of each match is read only to keep the stream in step.
            reader.readInt(in);
            lines.addElement("00" + team1 + " v " + team2);
            lines.addElement(date + ": " + result);
        }
        rows = lines;
        selected = 0;
        scroller = null;
        return true;
    }

    public final void showSoftKeys() {
        AppController.getInstance().canvas.setSoftKeys("Select", "Back", true);
    }

    protected final int selectedRow() {
        return selected;
    }

    protected final boolean onAction(int action) {
        if (action == Canvas.FIRE) {
            onCommand("Select");
            return false;
        }
        // a match takes two rows: move by two
        selected = InfoScreen.moveSelection(action, InfoScreen.moveSelection(action, selected, scroller), scroller) / 2 * 2;
        return true;
    }

    protected final void onCommand(String cmd) {
        AppController app = AppController.getInstance();
        // Halving the row index gives the match index; the bound check keeps it inside matchIds.
        if (cmd.equals("Select") && selected / 2 < matchIds.length) {
            CurrentMatchesScreen.matchId = matchIds[selected / 2];
            app.state = 0;
            RequestSender.requestRecentFullScoreCard(app.getAboutForm(), matchIds[selected / 2]);
        } else if (cmd.equals("Back")) {
            clearState();
            app.canvas.setScreen(returnScreen != null ? returnScreen : app.exitForm);
        } else {
            app.canvas.handleCommand(cmd);
        }
    }
}
