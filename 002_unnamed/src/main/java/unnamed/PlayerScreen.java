package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppController;

/**
 * Full scorecard of the live match (jc 7): each innings' batting, extras, total and bowling.
 * Back returns to the live scorecard. Also reads the scorecard layout for the recent match screen.
 */
public final class PlayerScreen extends BaseScreen implements ScheduleListener {

    private ConnectionThread loader = null;
    private Vector rows = new Vector();
    private ListScroller scroller = null;

    public PlayerScreen() {
        title = "Full Scorecard";
    }

    /**
     * Reads a full scorecard into display rows; with no innings it reads and shows the
     * server's message instead and returns null.
     */
    static Vector readScorecard(StreamReader reader, InputStream in) {
        AppController app = AppController.getInstance();
        int innings = reader.readInt(in);
        if (innings <= 0) {
            int type = reader.readInt(in);
            String t = reader.readString(in);
            String text = reader.readString(in);
            if (type == 22) {
                app.canvas.statusText = reader.readString(in);
            }
            app.getCalendarForm().show(type, t, text, true);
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
                reader.readInt(in);
                reader.readInt(in);
                lines.addElement(name + "  " + reader.readInt(in) + "  " + reader.readInt(in) + "  " + reader.readInt(in) + "  " + reader.readInt(in) + "  " + reader.readString(in));
                lines.addElement("   " + dismissal);
            }
            String extras = "W:" + reader.readString(in) + " NB:" + reader.readString(in) + " LB:" + reader.readString(in) + " B:" + reader.readString(in);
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
            String[] fow = TextUtil.wrapText("FoW: " + reader.readString(in), app.getPlainFont(), getContentWidth() - 10);
            for (int j = 0; fow != null && j < fow.length; j++) {
                lines.addElement(fow[j]);
            }
        }
        return lines;
    }

    public final void loadData(InputStream in) {
        try {
            Vector lines = readScorecard(new StreamReader(), in);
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
        AppController.getInstance().canvas.setSoftKeys(null, "Back", true);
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
        if (cmd.equals("Back")) {
            clearState();
            rows = new Vector();
            scroller = null;
            app.canvas.setScreen(app.getAlertForm());
            RequestSender.requestLiveUpdate(app.getAlertForm(), CurrentMatchesScreen.matchId, 0L);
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
