package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppController;

/**
 * Wagon wheel of a player in the live match (jc 4): the server draws it as an image at the
 * screen's size (reply: int 1, image; else a message). Back returns to the screen it was asked from.
 * The overs graph is one too.
 */
public class CacheScreen extends LoadingScreen {

    private Image graph = null;
    private BaseScreen returnScreen = null;

    public CacheScreen() {
        this("Wagon wheel is not available. Please retry later.");
        title = "Wagon Wheel";
    }

    CacheScreen(String failure) {
        super(failure);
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
        showMessage(null, reader, in, true);
        return null;
    }

    protected final boolean read(StreamReader reader, InputStream in) {
        Image image = readGraph(this, reader, in);
        if (image == null) {
            return false;
        }
        graph = image;
        return true;
    }

    protected void showLoaded() {
        AppController app = AppController.getInstance();
        if (app.canvas.getCurrentScreen() != this) {
            returnScreen = app.canvas.getCurrentScreen();
            app.canvas.setScreen(this);
        }
    }

    public final void showSoftKeys() {
        AppController.getInstance().canvas.setSoftKeys(null, "Back", true);
    }

    protected final void onKeyPressed(int keyCode) {
    }

    protected final void onCommand(String cmd) {
        if (cmd.equals("Back")) {
            graph = null;
            back();
        } else {
            AppController.getInstance().canvas.handleCommand(cmd);
        }
    }

    /**
     * Leaves the graph for the screen it was asked from.
     */
    protected void back() {
        AppController.getInstance().canvas.setScreen(returnScreen);
    }

    protected final void draw(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getContentWidth(), getContentHeight());
        if (graph != null) {
            g.drawImage(graph, getContentWidth() / 2, getContentHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
