/*
 * Finished matches. readRows reads date, match id, both teams and the result for each row, then
 * discards a trailing int. It collects the ids in a Vector that replaces items only after the
 * loop. openRow sets ScorecardScreen.currentScreen to this screen, stores the row's id as the
 * teams screen's pendingIndex, and requests that match's data. showBack goes to previousScreen
 * when set, otherwise to the main menu.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import com.rennevan.autumn.main.AppContext;

// Recent matches: the list of finished matches; Select opens the match's scorecard
public final class MatchListScreen extends RowListScreen implements AdLoadListener {
    public ServerRequestThread activeRequest = null;
    public BaseScreen previousScreen = null;
    // Match ids of the rows
    public Vector items = null;

    protected final void showBack() {
        if (previousScreen != null) {
            AppContext.getInstance().mainCanvas.showScreen(previousScreen, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
        } else {
            AppContext.getInstance().showMainMenu();
        }
    }

    protected final void openRow(int index) {
        ScorecardScreen.currentScreen = this;
        // Ids are boxed as Integer in the Vector and are unboxed here.
        int id = ((Integer) items.elementAt(index)).intValue();
        AppContext.getInstance().getTeamsScreen().pendingIndex = id;
        NotificationHelper.requestRecentMatchData(AppContext.getInstance().getTeamsScreen(), id);
    }

    // n x {String date, int matchId, team1, team2, result, int test}
    protected final void readRows(StreamCodec codec, InputStream stream, int count) {
        Vector rows = new Vector();
        for (int i = 0; i < count; i++) {
            String date = codec.readString(stream);
            rows.addElement(new Integer(codec.readInt(stream)));
            // Java evaluates the operands left to right, so team1 is read before team2, matching
            // the stream order.
            captions[i] = codec.readString(stream) + " v " + codec.readString(stream) + " (" + date + ")";
            details[i] = codec.readString(stream);
            // The Test flag is read and discarded to keep the next row aligned.
            codec.readInt(stream);
        }
        items = rows;
    }

    public final void onDone() {
        if (activeRequest != null) {
            activeRequest.running = false;
            activeRequest = null;
        }
    }

    public final void onResponse(ServerRequestThread request) {
        activeRequest = request;
    }
}
