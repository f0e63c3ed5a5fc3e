package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppController;

/**
 * Ball-by-ball commentary of the selected match (jc 46), re-polled every 25 s;
 * Back returns to the live scorecard.
 */
public final class ErrorScreen extends BaseScreen implements ScheduleListener {

    private ConnectionThread loader = null;
    private Vector rows = new Vector();
    private ListScroller scroller = null;

    public ErrorScreen() {
        title = "Commentary";
    }

    public final void loadData(InputStream in) {
        AppController app = AppController.getInstance();
        StreamReader reader = new StreamReader();
        try {
            int n = reader.readInt(in);
            if (n <= 0) {
                int type = reader.readInt(in);
                String t = reader.readString(in);
                String text = reader.readString(in);
                clearState();
                app.getCalendarForm().show(type, t, text, true);
                return;
            }
            Vector lines = new Vector();
            for (int i = 0; i < n; i++) {
                String[] wrapped = TextUtil.wrapText(reader.readString(in), app.getPlainFont(), getContentWidth() - 10);
                for (int j = 0; wrapped != null && j < wrapped.length; j++) {
                    lines.addElement(wrapped[j]);
                }
            }
            rows = lines;
            scroller = null;
            needsRepaint = true;
            app.currentScreen = this;
            if (loader != null && loader.m_bRunning) {
                if (app.canvas.getCurrentScreen() != this) {
                    app.canvas.setScreen(this);
                } else {
                    app.canvas.refresh();
                }
            }
            if (reader.readInt(in) == 1) {
                int type = reader.readInt(in);
                String t = reader.readString(in);
                app.getCalendarForm().show(type, t, reader.readString(in), true);
            }
        } catch (Exception e) {
            app.getCalendarForm().show(5, "Info", "Commentary is not available. Please retry later.", true);
        }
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
            app.showIntro = false;
            rows = new Vector();
            scroller = null;
            app.canvas.setScreen(app.getAlertForm());
            RequestSender.requestLiveUpdate(app.getAlertForm(), CurrentMatchesScreen.matchId, 0L);
        } else {
            app.canvas.handleCommand(cmd);
            if (cmd.equals("Ok") && loader == null && app.canvas.getCurrentScreen() == this) {
                RequestSender.requestCommentary(this, CurrentMatchesScreen.matchId, 0L);
            }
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
