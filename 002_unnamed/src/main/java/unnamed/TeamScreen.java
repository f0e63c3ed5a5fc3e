package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppController;

/**
 * Recent matches (jc 8: int n, n x {str date, int id, str team1, str team2, str result, int test}):
 * "team1 v team2" with the date and result;
 * Select opens the match's scorecard (jc 9), Back returns to the menu.
 */
public final class TeamScreen extends BaseScreen implements ScheduleListener {

    public ConnectionThread loader = null;
    public BaseScreen returnScreen = null;
    private Vector rows = new Vector();
    private int[] matchIds = new int[0];
    private ListScroller scroller = null;
    private int selected = 0;

    public TeamScreen() {
        title = "Recent Matches";
    }

    public final void loadData(InputStream in) {
        AppController app = AppController.getInstance();
        StreamReader reader = new StreamReader();
        try {
            int count = reader.readInt(in);
            if (count <= 0) {
                int type = reader.readInt(in);
                String t = reader.readString(in);
                String text = reader.readString(in);
                if (type == 22) {
                    app.canvas.statusText = reader.readString(in);
                }
                clearState();
                app.getCalendarForm().show(type, t, text, true);
                return;
            }
            Vector lines = new Vector();
            matchIds = new int[count];
            for (int i = 0; i < count; i++) {
                String date = reader.readString(in);
                matchIds[i] = reader.readInt(in);
                String team1 = reader.readString(in);
                String team2 = reader.readString(in);
                String result = reader.readString(in);
                reader.readInt(in);
                lines.addElement("00" + team1 + " v " + team2);
                lines.addElement(date + ": " + result);
            }
            rows = lines;
            selected = 0;
            scroller = null;
            needsRepaint = true;
            if (loader != null && loader.m_bRunning) {
                app.canvas.setScreen(this);
            }
        } catch (Exception e) {
            app.getCalendarForm().show(5, "Info", "Recent matches are not available. Please retry later.", true);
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
        AppController.getInstance().canvas.setSoftKeys("Select", "Back", true);
    }

    protected final void onKeyPressed(int keyCode) {
        if (AppController.getInstance().canvas.dialogOpen || scroller == null) {
            return;
        }
        int action = getOwner().getGameAction(keyCode);
        if (action == Canvas.FIRE) {
            onCommand("Select");
            return;
        }
        // a match takes two rows: move by two
        selected = InfoScreen.moveSelection(action, InfoScreen.moveSelection(action, selected, scroller), scroller) / 2 * 2;
        needsRepaint = true;
        getOwner().refresh();
    }

    protected final void onCommand(String cmd) {
        AppController app = AppController.getInstance();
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

    protected final Image paintImage(Graphics g) {
        if (needsRepaint) {
            if (scroller == null) {
                scroller = new ListScroller(rows.size(), getContentHeight(), getContentHeight() / InfoScreen.rowHeight());
            }
            InfoScreen.drawRows(g, rows, scroller, selected);
            needsRepaint = false;
        }
        return AppController.getInstance().canvas.backBuffer;
    }

    public final void paint(Graphics g) {
    }
}
