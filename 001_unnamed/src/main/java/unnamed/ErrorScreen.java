/*
 * Live match list. readStream reads a row count and, for a positive count, builds ids, types,
 * captions and details in local arrays. It assigns them only after every row is read, so a failure
 * midway leaves the old rows shown. It makes sure each match has an AlertRecord and shows the
 * screen on the first reply or refreshes it on later ones. A count of 0 or less carries a server
 * message, and an exception gives a fixed message. Both cancel the request and go to the main
 * menu. openRow publishes the chosen match through static fields that other live screens read.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import com.rennevan.autumn.main.AppContext;

// Current matches: the live matches list, polled every 25 s; Select opens the live scorecard of a match
public final class ErrorScreen extends RowListScreen implements AdLoadListener {
    // The match the live screens show and its type (0 one-day, 1 Test)
    public static int matchId = -1;
    public static int displayMode = 0;
    public ServerRequestThread activeRequest = null;
    // AlertRecord of each live match by match id
    public Hashtable records = new Hashtable();
    public String pendingMessage = null;
    private int[] ids = null;
    private int[] types = null;

    protected final void showBack() {
        AppContext.getInstance().showMainMenu();
    }

    protected final void openRow(int index) {
        // matchId and displayMode are static and are read by other screens, such as ResultScreen's
        // live update, so opening a row changes the match they request.
        matchId = ids[index];
        displayMode = types[index];
        // The record store name becomes "ads" plus the id, for example "ads512" for match 512.
        // This is the same name RmsUtil.getValue opens.
        RecordKeys.keyWord = "ads" + matchId;
        // Records are keyed by the id as a decimal string, so lookups must use Integer.toString as
        // well.
        if (records.get(Integer.toString(matchId)) == null) {
            records.put(Integer.toString(matchId), new AlertRecord());
        }
        // The live score screen is marked for redraw and its scroller is dropped, so it starts at
        // the top for the new match.
        AppContext.getInstance().getMetricsHelper().needsRedraw = true;
        AppContext.getInstance().getMetricsHelper().scroller = null;
        // A delay of 0 asks at once, while ResultScreen's return path uses 3000 ms.
        NotificationHelper.requestLiveUpdate(AppContext.getInstance().getMetricsHelper(), matchId, 0L);
    }

    // not used: readStream keeps the rows shown until the new ones are all read
    protected final void readRows(StreamCodec codec, InputStream stream, int count) {
    }

    // int n; n > 0: n x {int matchId, int type (1 Test, else 0), venue, title, start, series, team1, score, team2, status};
    // else a message (int code, title, text)
    public final void readStream(InputStream stream) {
        try {
            StreamCodec codec = new StreamCodec();
            int count = codec.readInt(stream);
            AppContext.getInstance().getDialogScreen().hide();
            if (count > 0) {
                int[] newIds = new int[count];
                int[] newTypes = new int[count];
                String[] newCaptions = new String[count];
                String[] newDetails = new String[count];
                for (int i = 0; i < count; i++) {
                    newIds[i] = codec.readInt(stream);
                    newTypes[i] = codec.readInt(stream);
                    String venue = codec.readString(stream);
                    String title = codec.readString(stream);
                    String start = codec.readString(stream);
                    // The series field is read and discarded to keep the stream position.
                    codec.readString(stream);
                    String team1 = codec.readString(stream);
                    String score = codec.readString(stream);
                    String team2 = codec.readString(stream);
                    // The status field is read and discarded for the same reason.
                    codec.readString(stream);
                    // For example, team1 "A", team2 "B" and title "1st Test" give "A v B (1st
                    // Test)".
                    newCaptions[i] = team1 + " v " + team2 + " (" + title + ")";
                    // An empty score means the match has not started, so the start time and venue
                    // are shown instead, as in "10:00, Venue".
                    newDetails[i] = score.length() > 0 ? score : start + ", " + venue;
                    if (records.get(Integer.toString(newIds[i])) == null) {
                        records.put(Integer.toString(newIds[i]), new AlertRecord());
                    }
                }
                ids = newIds;
                types = newTypes;
                captions = newCaptions;
                details = newDetails;
                // A poll may return fewer rows; for example, with index 4 selected and 3 new rows,
                // the selection goes back to 0.
                if (selectedIndex >= count) {
                    selectedIndex = 0;
                }
                needsRedraw = true;
                // The first reply brings the screen up; later polls only repaint it.
                if (AppContext.getInstance().mainCanvas.getCurrentScreen() != this) {
                    AppContext.getInstance().mainCanvas.showScreen(this, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
                } else {
                    AppContext.getInstance().mainCanvas.refresh();
                }
            } else {
                int code = codec.readInt(stream);
                String title = codec.readString(stream);
                String text = codec.readString(stream);
                // Only code 22 carries a fourth string, which must be read here before the stream
                // is left.
                if (code == 22) {
                    AppContext.getInstance().mainCanvas.pendingLink = codec.readString(stream);
                }
                onDone();
                AppContext.getInstance().showMainMenu();
                AppContext.getInstance().getMenuCodes().show(code, title, text, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onDone();
            AppContext.getInstance().getDialogScreen().hide();
            AppContext.getInstance().showMainMenu();
            // Code 5 is used for the fixed fallback message.
            AppContext.getInstance().getMenuCodes().show(5, "Info", "Live matches are not available. Please retry later.", true);
        }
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
