package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppController;

/**
 * Scorecard of a finished match picked from Recent Matches (jc 9); Info shows its match
 * info (jc 9 with minfo 1, on the current matches screen), Back returns to the list.
 */
public final class AboutScreen extends BaseScreen implements ScheduleListener {

    private ConnectionThread loader = null;
    private Vector rows = new Vector();
    private ListScroller scroller = null;

    public AboutScreen() {
        title = "Scorecard";
    }

    public final void loadData(InputStream in) {
        try {
            Vector lines = PlayerScreen.readScorecard(new StreamReader(), in);
            if (lines == null) {
                clearState();
                return;
            }
            rows = lines;
            scroller = null;
            needsRepaint = true;
            if (loader != null && loader.m_bRunning) {
                AppController.getInstance().canvas.setScreen(this);
            }
        } catch (Exception e) {
            AppController.getInstance().getCalendarForm().show(5, "Info", "Scorecard is not available. Please retry later.", true);
        }
        loader = null;
    }

    public final void setLoader(ConnectionThread loader) {
        this.loader = loader;
    }

    public final void clearState() {
        if (loader != null) {
            loader.m_bRunning = false;
            loader = null;
        }
        AppController.getInstance().lastSyncTime = System.currentTimeMillis();
    }

    public final void showSoftKeys() {
        AppController.getInstance().canvas.setSoftKeys("Info", "Back", true);
    }

    protected final void onKeyPressed(int keyCode) {
        if (AppController.getInstance().canvas.dialogOpen || scroller == null) {
            return;
        }
        InfoScreen.scroll(getOwner().getGameAction(keyCode), scroller);
        needsRepaint = true;
        getOwner().refresh();
    }

    protected final void onCommand(String cmd) {
        AppController app = AppController.getInstance();
        if (cmd.equals("Info")) {
            app.getScoreForm().lastScreen = this;
            app.state = 1;
            RequestSender.requestRecentFullScoreCard(app.getScoreForm(), CurrentMatchesScreen.matchId);
        } else if (cmd.equals("Back")) {
            clearState();
            rows = new Vector();
            scroller = null;
            app.canvas.setScreen(app.getTeamForm());
        } else {
            app.canvas.handleCommand(cmd);
        }
    }

    protected final Image paintImage(Graphics g) {
        if (needsRepaint) {
            if (scroller == null) {
                scroller = new ListScroller(rows.size(), getContentHeight(), getContentHeight() / InfoScreen.rowHeight());
            }
            InfoScreen.drawRows(g, rows, scroller, -1);
            needsRepaint = false;
        }
        return AppController.getInstance().canvas.backBuffer;
    }

    public final void paint(Graphics g) {
    }
}
