package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

// A screen drawn by the DisplayManager canvas below the header and above the soft key bar
public abstract class BaseScreen {
    // Set when the screen must be drawn again into the canvas back buffer
    public boolean needsRedraw = true;

    protected final DisplayManager getCanvas() {
        return DisplayManager.getInstance();
    }

    // Size of the screen's area: the canvas right of its x, between its y and the soft key bar
    protected final int getWidth() {
        // For example, a 240-pixel-wide canvas with the screen at x 0 gives a width of 240.
        return getCanvas().getWidth() - getCanvas().screenX;
    }

    protected final int getHeight() {
        // For example, a 320-pixel canvas with the screen at y 40 and a 20-pixel bar gives a
        // height of 260.
        return getCanvas().getHeight() - getCanvas().screenY - AppContext.getInstance().getImageCache().getBottomBar().getHeight();
    }

    // Left margin of the screen's area
    protected final int getContentX() {
        return getCanvas().screenX;
    }

    // Sets the soft key commands when the screen is shown
    protected abstract void initCommands();

    // Draws on the canvas over the screen's image
    protected abstract void paintOverlay(Graphics g);

    /**
     * A key press that neither the soft keys nor a pop-up took.
     */
    protected abstract void handleKey(int keyCode);

    // A key held down (DisplayManager.keyRepeated)
    protected abstract void onKeyReleased(int keyCode);

    // A soft key command (the screen hands on the ones it does not handle to DisplayManager.handleCommand)
    protected abstract void handleCommand(SoftKeyCommand command);

    // Draws the screen into the back buffer's Graphics when needed and returns the back buffer
    protected abstract Image render(Graphics g);

    // The server's message sent in place of a reply's data (int code, title, text; with linked, code 22 adds the link): the listener's request stops and the message shows
    protected static void showServerMessage(AdLoadListener listener, StreamCodec codec, InputStream stream, boolean linked) {
        // These reads follow the message layout, so the order must not change.
        int code = codec.readInt(stream);
        String title = codec.readString(stream);
        String text = codec.readString(stream);
        // The link is read only for code 22 when linked is set; otherwise it is left unread in the
        // stream.
        if (linked && code == 22) {
            AppContext.getInstance().mainCanvas.pendingLink = codec.readString(stream);
        }
        // The request is stopped before the message shows, so that a reply arriving later is not
        // put on screen.
        listener.onDone();
        AppContext.getInstance().getMenuCodes().show(code, title, text, true);
    }

    // A reply that could not be read: the listener's request stops, the loading dialog hides and the user is told what is not available
    protected static void showUnavailable(AdLoadListener listener, String what) {
        listener.onDone();
        AppContext.getInstance().getDialogScreen().hide();
        // For example, what = "Information" gives "Information is not available. Please retry
        // later."
        AppContext.getInstance().getMenuCodes().show(5, "Info", what + " is not available. Please retry later.", true);
    }
}
