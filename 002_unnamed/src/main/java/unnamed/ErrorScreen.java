/*
 * Reads a count of commentary strings, wraps each one to the content width into the inherited row
 * list, and drops the scroller so the list is rebuilt for the new rows. Each reply goes through
 * loadData, which keeps the loader, so replies keep arriving until Back stops it with clearState.
 * showPolled, which other polled screens use too, then shows or repaints the screen and any alert
 * that ends the reply.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import com.rennevan.autumn.main.AppController;

/**
 * Ball-by-ball commentary of the selected match (jc 46), re-polled every 25 s;
 * Back returns to the live scorecard.
 */
public final class ErrorScreen extends ListScreen {

    public ErrorScreen() {
        super("Commentary is not available. Please retry later.");
        title = "Commentary";
    }

    /**
     * Shows a polled screen's new reply: brought up or repainted while its request runs, and
     * the alert the reply may end with (int 1, int type, str title, str text).
     */
    static void showPolled(BaseScreen screen, ConnectionThread loader, StreamReader reader, InputStream in) {
        AppController app = AppController.getInstance();
        app.currentScreen = screen;
        // A loader that is gone or no longer running has been stopped, for example by clearState,
        // so the screen is not brought up for its reply.
        if (loader != null && loader.m_bRunning) {
            if (app.canvas.getCurrentScreen() != screen) {
                app.canvas.setScreen(screen);
            } else {
                app.canvas.refresh();
            }
        }
        if (reader.readInt(in) == 1) {
            int type = reader.readInt(in);
            String t = reader.readString(in);
            app.getCalendarForm().show(type, t, reader.readString(in), true);
        }
    }

    /**
     * The request is polled: it is kept for the next reply.
     */
    public final void loadData(InputStream in) {
        StreamReader reader = new StreamReader();
        try {
            if (read(reader, in)) {
                needsRepaint = true;
                showPolled(this, loader, reader, in);
            }
        } catch (Exception e) {
            AppController.getInstance().getCalendarForm().show(5, "Info", failure, true);
        }
    }

    protected final boolean read(StreamReader reader, InputStream in) {
        AppController app = AppController.getInstance();
        int n = reader.readInt(in);
        // A count of zero or less means a server message follows instead; showMessage stops this
        // screen's request before showing it.
        if (n <= 0) {
            showMessage(this, reader, in, false);
            return false;
        }
        Vector lines = new Vector();
        for (int i = 0; i < n; i++) {
            // Ten pixels narrower than the content so wrapped lines keep a margin; a null result
            // adds no rows.
            String[] wrapped = TextUtil.wrapText(reader.readString(in), app.getPlainFont(), getContentWidth() - 10);
            for (int j = 0; wrapped != null && j < wrapped.length; j++) {
                lines.addElement(wrapped[j]);
            }
        }
        rows = lines;
        scroller = null;
        return true;
    }

    public final void showSoftKeys() {
        AppController.getInstance().canvas.setSoftKeys(null, "Back", true);
    }

    protected final void onCommand(String cmd) {
        AppController app = AppController.getInstance();
        if (cmd.equals("Back")) {
            clearState();
            app.showIntro = false;
            rows = new Vector();
            scroller = null;
            app.canvas.setScreen(app.getAlertForm());
            RequestSender.requestLiveUpdate(app.getAlertForm(), CurrentMatchesScreen.matchId, 0L);
        } else {
            app.canvas.handleCommand(cmd);
            // After an "Ok" that the canvas handles, if this screen is still current and no
            // request runs (a message stopped it), commentary is requested again so polling
            // resumes.
            if (cmd.equals("Ok") && loader == null && app.canvas.getCurrentScreen() == this) {
                RequestSender.requestCommentary(this, CurrentMatchesScreen.matchId, 0L);
            }
        }
    }
}
