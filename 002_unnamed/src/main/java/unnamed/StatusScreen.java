/*
 * Reads the live score reply in loadData from the request registered through setLoader, turns it
 * into rows ("00" rows are headings) and paints them with InfoScreen.drawRows. When the sending
 * flag is set, the next reply is read as the match status answer and shown in a dialog instead.
 * The menu is drawn by paint over the content image and moved with the keys; Select stops the
 * pending request with clearState before it issues a new one. Back returns to the current matches
 * and asks them for fresh data.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import com.rennevan.autumn.main.AppController;

/**
 * Live scorecard of the selected match (jc 1, minfo 0), re-polled every 25 s: score lines,
 * notes, batsmen and bowlers, and a server alert when one comes with it. Its menu opens the
 * commentary, the full scorecard, the overs graph, the squads, the match info and sends the
 * match status.
 */
public final class StatusScreen extends BaseScreen implements ScheduleListener {

    /** Set when a poll, quiz or message form was left: polling comes back to this screen. */
    public static boolean refreshPending = false;

    /** Polling (jc 1 and 46) waits while false, e.g. while an alert's form is open. */
    public boolean enabled = true;
    /**
     * paintImage clears this flag and refreshNeeded and sets enabled back to true.
     */
    public boolean needsUpdate = false;
    public boolean refreshNeeded = false;
    public boolean exitRequested = false;
    /**
     * The running request: set by setLoader and stopped by clearState.
     */
    public ConnectionThread pendingItem = null;
    public TextBox inputBox = new TextBox("Comment", "", 140, TextField.ANY);

    private static final String[] MENU = {"Commentary", "Full Scorecard", "Graph", "Squads", "Match Info", "Send Status"};

    private Vector rows = new Vector();
    private ListScroller scroller = null;
    private boolean menuOpen = false;
    /** the match status was asked for: its reply (int 1, str text) is shown, not read as a scorecard */
    private boolean sending = false;
    private int menuIndex = 0;

    public StatusScreen() {
        title = "Live Score";
    }

    /**
     * Sends one comment on the current match (the comment reply, jc 34) to the url.
     */
    public static void submit(String text, String url) {
        // The request carries the last sync time and is marked running before its thread starts.
        ConnectionThread thread = new ConnectionThread(34, "jc=34&ua=" + text + "&mi=" + CurrentMatchesScreen.matchId, url,
                AppController.getInstance().lastSyncTime);
        thread.m_bRunning = true;
        thread.start();
    }

    public final void loadData(InputStream in) {
        AppController app = AppController.getInstance();
        StreamReader reader = new StreamReader();
        try {
            // The status int comes first in both the scorecard reply and the match status reply.
            int status = reader.readInt(in);
            // The flag is cleared at once, so only one reply is read as the status answer.
            if (sending) {
                sending = false;
                clearState();
                // Status 1 carries the status text, shown as a type 5 "Match Status" dialog;
                // otherwise the type, title and text of a server message are read here, without
                // the status text showMessage would read.
                if (status == 1) {
                    app.getCalendarForm().show(5, "Match Status", reader.readString(in), true);
                } else {
                    int type = reader.readInt(in);
                    String t = reader.readString(in);
                    app.getCalendarForm().show(type, t, reader.readString(in), true);
                }
                return;
            }
            // Any other status means a server message came in place of the scorecard; showMessage
            // also stops the pending request.
            if (status != 1) {
                LoadingScreen.showMessage(this, reader, in, true);
                return;
            }
            Vector lines = new Vector();
            // Eleven header strings: [0] the title, [1] a heading, [4]/[6] and [5]/[7] the two
            // score lines, [8] overs, [9] run rate and [10] required rate; [2] and [3] are read
            // but not shown.
            String[] head = new String[11];
            for (int i = 0; i < head.length; i++) {
                head[i] = reader.readString(in);
            }
            title = head[0];
            lines.addElement("00" + head[1]);
            lines.addElement(head[4] + ": " + head[6]);
            // An empty head[7] drops the second score line, and an empty head[10] drops the
            // required rate line.
            if (head[7].length() > 0) {
                lines.addElement(head[5] + ": " + head[7]);
            }
            lines.addElement("OVER: " + head[8] + "  RR: " + head[9]);
            if (head[10].length() > 0) {
                lines.addElement("Req. RR: " + head[10]);
            }
            int n = reader.readInt(in);
            for (int i = 0; i < n; i++) {
                lines.addElement(reader.readString(in));
            }
            lines.addElement("00Batsman  R  B  4s  6s");
            n = reader.readInt(in);
            for (int i = 0; i < n; i++) {
                // Each batsman holds a name, a string and two ints that are skipped, then R, B, 4s
                // and 6s, then a dismissal. The skipped fields must still be read so that the
                // stream stays in step.
                String name = reader.readString(in);
                reader.readString(in);
                reader.readInt(in);
                reader.readInt(in);
                lines.addElement(name + "  " + reader.readInt(in) + "  " + reader.readInt(in) + "  " + reader.readInt(in) + "  " + reader.readInt(in));
                String dismissal = reader.readString(in);
                if (dismissal.length() > 0) {
                    // A dismissal is indented on its own row under the batsman; an empty one adds
                    // no row.
                    lines.addElement("   " + dismissal);
                }
            }
            lines.addElement("00Bowler  O  M  R  W");
            n = reader.readInt(in);
            for (int i = 0; i < n; i++) {
                // Each bowler holds a name, a skipped int, O, M, R and W as strings, then three
                // strings that are skipped.
                String name = reader.readString(in);
                reader.readInt(in);
                String line = name + "  " + reader.readString(in) + "  " + reader.readString(in) + "  " + reader.readString(in) + "  " + reader.readString(in);
                reader.readString(in);
                reader.readString(in);
                reader.readString(in);
                lines.addElement(line);
            }
            rows = lines;
            // A null scroller makes paintImage size a new window for the new row count.
            scroller = null;
            needsRepaint = true;
            // The rest of the stream is passed on together with the pending request.
            ErrorScreen.showPolled(this, pendingItem, reader, in);
        } catch (Exception e) {
            // Any exception while reading, such as a short stream, ends in the same generic
            // dialog.
            app.getCalendarForm().show(5, "Info", "Live score is not available. Please retry later.", true);
        }
    }

    public final void setLoader(ConnectionThread loader) {
        pendingItem = loader;
    }

    public final void clearState() {
        if (pendingItem != null) {
            pendingItem.m_bRunning = false;
            pendingItem = null;
        }
        AppController.getInstance().lastSyncTime = System.currentTimeMillis();
    }

    public final void showSoftKeys() {
        if (menuOpen) {
            AppController.getInstance().canvas.setSoftKeys("Select", "Cancel", true);
        } else {
            AppController.getInstance().canvas.setSoftKeys("Menu", "Back", true);
        }
    }

    protected final void onKeyPressed(int keyCode) {
        if (AppController.getInstance().canvas.dialogOpen || scroller == null) {
            return;
        }
        int action = getOwner().getGameAction(keyCode);
        // With the menu open, UP and DOWN move menuIndex within 0..5 and FIRE selects; the content
        // scrolls only while the menu is closed.
        if (menuOpen) {
            if (action == Canvas.UP && menuIndex > 0) {
                menuIndex--;
            } else if (action == Canvas.DOWN && menuIndex < MENU.length - 1) {
                menuIndex++;
            } else if (action == Canvas.FIRE) {
                onCommand("Select");
                return;
            }
        } else {
            InfoScreen.scroll(action, scroller);
        }
        needsRepaint = true;
        getOwner().refresh();
    }

    protected final void onCommand(String cmd) {
        AppController app = AppController.getInstance();
        int matchId = CurrentMatchesScreen.matchId;
        if (cmd.equals("Menu")) {
            menuOpen = true;
            menuIndex = 0;
            showSoftKeys();
        } else if (cmd.equals("Cancel") && menuOpen) {
            menuOpen = false;
            showSoftKeys();
        } else if (cmd.equals("Select") && menuOpen) {
            menuOpen = false;
            // The running poll is stopped before the chosen request is sent.
            clearState();
            // The cases follow MENU's order; default is index 5, Send Status.
            switch (menuIndex) {
                case 0:
                    app.showIntro = true;
                    RequestSender.requestCommentary(app.getCommentaryForm(), matchId, 0L);
                    break;
                case 1:
                    RequestSender.requestLiveFullScoreCard(app.getPlayerForm(), matchId);
                    break;
                case 2:
                    RequestSender.requestMatchGraph(app.getBallForm(), matchId, 1);
                    break;
                case 3:
                    app.canvas.setScreen(app.getGenericForm());
                    break;
                case 4:
                    // Match Info uses the score form with this screen as lastScreen and app state
                    // 1.
                    app.getScoreForm().lastScreen = this;
                    app.state = 1;
                    RequestSender.requestLiveUpdate(app.getScoreForm(), matchId, 0L);
                    break;
                default:
                    // sending is set before the request goes out, so its reply takes the status
                    // branch in loadData.
                    sending = true;
                    RequestSender.sendMatchStatus(this);
                    break;
            }
            showSoftKeys();
        } else if (cmd.equals("Back")) {
            clearState();
            app.showIntro = false;
            // Clearing the rows keeps the old match from showing when the screen opens again.
            rows = new Vector();
            scroller = null;
            app.canvas.setScreen(app.getScoreForm());
            RequestSender.requestCurrentMatches(app.getScoreForm(), 0L);
        } else {
            app.canvas.handleCommand(cmd);
            // Polling is restarted after "Ok" only when no request is pending and this screen is
            // still the current one.
            if (cmd.equals("Ok") && pendingItem == null && app.canvas.getCurrentScreen() == this) {
                // polling resumes once the alert is read
                RequestSender.requestLiveUpdate(this, matchId, 0L);
            }
        }
        // Every command ends in a repaint, including the soft key changes above.
        needsRepaint = true;
        getOwner().refresh();
    }

    protected final Image paintImage(Graphics g) {
        if (refreshNeeded || needsUpdate) {
            // back from an alert's form or box: polling goes on
            refreshNeeded = false;
            needsUpdate = false;
            enabled = true;
        }
        if (needsRepaint) {
            if (scroller == null) {
                scroller = new ListScroller(rows.size(), getContentHeight(), getContentHeight() / InfoScreen.rowHeight());
            }
            // -1: the scorecard has no selected row.
            InfoScreen.drawRows(g, rows, scroller, -1);
            needsRepaint = false;
        }
        return AppController.getInstance().canvas.backBuffer;
    }

    public final void paint(Graphics g) {
        // The menu is drawn straight onto the screen over the content image, so opening it needs
        // no content repaint.
        if (menuOpen) {
            AppController.getInstance().drawMenu(g, MENU, 0, menuIndex);
        }
    }
}
