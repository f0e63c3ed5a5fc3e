/*
 * Shows one titled picture, such as an innings graph, that the server renders for this screen's
 * size, and lets Back return to backScreen(). readStream reads a status int. When it is 1, it
 * stores the title and picture, sets needsRedraw and shows this screen. Any other status is handed
 * to showServerMessage. render repaints only when needsRedraw is set. onResponse keeps the request
 * thread so that Back, through onDone, can stop it by clearing its running flag.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

// Innings graph (runs per over, run rate...) drawn by the server for this screen's size
public class TournamentScreen extends BaseScreen implements AdLoadListener {
    /**
     * Set by onResponse and cleared by onDone; null whenever no request is tracked.
     */
    public ServerRequestThread pendingRequest = null;
    private String title = null;
    private Image picture = null;

    public final void initCommands() {
        // Passes no first command and Back as the second, so Back is this screen's only own
        // command.
        AppContext.getInstance().mainCanvas.setCommands(null, AppContext.getInstance().backCommand, true);
    }

    public final void paintOverlay(Graphics g) {
    }

    protected final void handleKey(int keyCode) {
    }

    protected final void onKeyReleased(int keyCode) {
    }

    protected final void handleCommand(SoftKeyCommand command) {
        if (command == AppContext.getInstance().backCommand) {
            // Any tracked request is stopped and the picture dropped before leaving, so render has
            // no picture to draw until readStream stores a new one; the title is kept.
            onDone();
            picture = null;
            AppContext.getInstance().mainCanvas.showScreen(backScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
        } else {
            // Every command other than Back goes to the canvas's shared handler.
            AppContext.getInstance().mainCanvas.handleCommand(command);
        }
    }

    // The screen Back goes to: the graph menu
    protected BaseScreen backScreen() {
        return AppContext.getInstance().getPollScreen();
    }

    protected final Image render(Graphics g) {
        // Nothing is drawn unless needsRedraw is set; the back buffer is returned as it stands
        // either way.
        if (needsRedraw) {
            g.setColor(0x460101);
            g.fillRect(0, 0, getWidth(), getHeight());
            int y = 2;
            if (title != null) {
                // BitmapFont.current is shared static state, so text drawn after this keeps the
                // title font until something sets it again.
                BitmapFont.current = AppContext.getInstance().getTitleFont();
                BitmapFont.current.setRow(0);
                // Centred: with a width of 176 and a title 100 wide, x = (176 - 100) / 2 = 38.
                TextUtil.drawText(title, (getWidth() - BitmapFont.current.stringWidth(title)) / 2, y, g);
                // The picture goes one character height plus 4 below the title: with a height of
                // 12, y = 2 + 12 + 4 = 18; with no title it stays at 2.
                y += BitmapFont.current.getCharHeight() + 4;
            }
            if (picture != null) {
                g.drawImage(picture, (getWidth() - picture.getWidth()) / 2, y, 0);
            }
            needsRedraw = false;
        }
        return AppContext.getInstance().mainCanvas.backBuffer;
    }

    // int status; 1: String title, image (int length + PNG); else a message (int code, title, text)
    public final void readStream(InputStream stream) {
        try {
            StreamCodec codec = new StreamCodec();
            int status = codec.readInt(stream);
            // The dialog screen is hidden once the status is read, before either branch runs.
            AppContext.getInstance().getDialogScreen().hide();
            if (status == 1) {
                title = codec.readString(stream);
                picture = codec.readImage(stream);
                needsRedraw = true;
                // The screen is shown only after the title, picture and needsRedraw are set, so
                // its first render draws them.
                AppContext.getInstance().mainCanvas.showScreen(this, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
            } else {
                showServerMessage(this, codec, stream, false);
            }
        } catch (Exception e) {
            // Any failure while reading, such as a short stream, ends in the "Graph" unavailable
            // message instead of a partly filled screen.
            e.printStackTrace();
            showUnavailable(this, "Graph");
        }
    }

    public final void onDone() {
        if (pendingRequest != null) {
            pendingRequest.running = false;
            pendingRequest = null;
        }
    }

    /**
     * Keeps the request so onDone can stop it when Back is pressed.
     */
    public final void onResponse(ServerRequestThread request) {
        pendingRequest = request;
    }
}
