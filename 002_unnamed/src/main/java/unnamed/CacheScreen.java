package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppController;

/**
 * Wagon wheel of a player in the live match (jc 4): the server draws it as an image at the
 * screen's size (reply: int 1, image; else a message). Back returns to the screen it was asked from.
 */
public final class CacheScreen extends BaseScreen implements ScheduleListener {

    private ConnectionThread loader = null;
    private Image graph = null;
    private BaseScreen returnScreen = null;

    public CacheScreen() {
        title = "Wagon Wheel";
    }

    /**
     * Reads a graph reply: int 1, its title (onto the screen) and the image, or a server
     * message (shown; null returned).
     */
    static Image readGraph(BaseScreen screen, StreamReader reader, InputStream in) {
        if (reader.readInt(in) == 1) {
            screen.title = reader.readString(in);
            return reader.readImage(in);
        }
        int type = reader.readInt(in);
        String t = reader.readString(in);
        String text = reader.readString(in);
        if (type == 22) {
            AppController.getInstance().canvas.statusText = reader.readString(in);
        }
        AppController.getInstance().getCalendarForm().show(type, t, text, true);
        return null;
    }

    public final void loadData(InputStream in) {
        AppController app = AppController.getInstance();
        try {
            Image image = readGraph(this, new StreamReader(), in);
            if (image != null) {
                graph = image;
                needsRepaint = true;
                if (loader != null && loader.m_bRunning && app.canvas.getCurrentScreen() != this) {
                    returnScreen = app.canvas.getCurrentScreen();
                    app.canvas.setScreen(this);
                }
            }
        } catch (Exception e) {
            app.getCalendarForm().show(5, "Info", "Wagon wheel is not available. Please retry later.", true);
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
        if (cmd.equals("Back")) {
            graph = null;
            AppController.getInstance().canvas.setScreen(returnScreen);
        } else {
            AppController.getInstance().canvas.handleCommand(cmd);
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
