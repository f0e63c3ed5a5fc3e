package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppController;

/**
 * Base of the written screens that show a server reply: the request loading it, the reply's
 * reading (a server message may come in its place) and the painting of what was read.
 */
public abstract class LoadingScreen extends BaseScreen implements ScheduleListener {

    public ConnectionThread loader = null;
    /** shown when the reply cannot be read */
    final String failure;

    LoadingScreen(String failure) {
        this.failure = failure;
    }

    /**
     * Reads and shows the server's message sent in place of the data (int type, str title,
     * str text and, with status, for type 22 the status text); the screen given (or none) stops
     * loading before it shows.
     */
    static void showMessage(ScheduleListener screen, StreamReader reader, InputStream in, boolean status) {
        AppController app = AppController.getInstance();
        int type = reader.readInt(in);
        String t = reader.readString(in);
        String text = reader.readString(in);
        if (status && type == 22) {
            app.canvas.statusText = reader.readString(in);
        }
        if (screen != null) {
            screen.clearState();
        }
        app.getCalendarForm().show(type, t, text, true);
    }

    public void loadData(InputStream in) {
        try {
            if (read(new StreamReader(), in)) {
                needsRepaint = true;
                if (loader != null && loader.m_bRunning) {
                    showLoaded();
                }
            }
        } catch (Exception e) {
            AppController.getInstance().getCalendarForm().show(5, "Info", failure, true);
        }
        loader = null;
    }

    /**
     * Reads the reply into the screen.
     * @return false when a message came in its place
     */
    protected abstract boolean read(StreamReader reader, InputStream in);

    /**
     * Brings the screen up once its reply is read.
     */
    protected void showLoaded() {
        AppController.getInstance().canvas.setScreen(this);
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

    protected final Image paintImage(Graphics g) {
        if (needsRepaint) {
            draw(g);
            needsRepaint = false;
        }
        return AppController.getInstance().canvas.backBuffer;
    }

    /**
     * Paints what was read into the content image.
     */
    protected abstract void draw(Graphics g);

    public final void paint(Graphics g) {
    }
}
