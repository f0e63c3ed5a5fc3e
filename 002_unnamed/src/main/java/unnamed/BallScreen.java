package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppController;

/**
 * Overs graph (runs per over) of the live match (jc 3), an image drawn by the server at the
 * screen's size. Back returns to the live scorecard.
 */
public final class BallScreen extends BaseScreen implements ScheduleListener {

    private ConnectionThread loader = null;
    private Image graph = null;

    public BallScreen() {
        title = "Overs Graph";
    }

    public final void loadData(InputStream in) {
        try {
            Image image = CacheScreen.readGraph(this, new StreamReader(), in);
            if (image != null) {
                graph = image;
                needsRepaint = true;
                if (loader != null && loader.m_bRunning) {
                    AppController.getInstance().canvas.setScreen(this);
                }
            }
        } catch (Exception e) {
            AppController.getInstance().getCalendarForm().show(5, "Info", "Graph is not available. Please retry later.", true);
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
    }

    protected final void onCommand(String cmd) {
        AppController app = AppController.getInstance();
        if (cmd.equals("Back")) {
            graph = null;
            app.canvas.setScreen(app.getAlertForm());
            RequestSender.requestLiveUpdate(app.getAlertForm(), CurrentMatchesScreen.matchId, 0L);
        } else {
            app.canvas.handleCommand(cmd);
        }
    }

    protected final Image paintImage(Graphics g) {
        if (needsRepaint) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, getContentWidth(), getContentHeight());
            if (graph != null) {
                g.drawImage(graph, getContentWidth() / 2, getContentHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            needsRepaint = false;
        }
        return AppController.getInstance().canvas.backBuffer;
    }

    public final void paint(Graphics g) {
    }
}
