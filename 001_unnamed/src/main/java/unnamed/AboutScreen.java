/*
 * Shows a server page made of an optional picture and text. readStream reads a status int; on 1 it
 * reads the title, the text and, only when the following flag is 1, an image, then joins title and
 * text with "^" for setText. The screen is shown only while the request thread handed over by
 * onResponse still has its running flag set. Other statuses go to showServerMessage and any
 * exception to showUnavailable. onDone clears that flag and drops the thread, and showBack calls
 * it before returning to the app's current screen.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

// Server content of type 4: a page of pictures and text
public final class AboutScreen extends TextPageScreen implements AdLoadListener {
    private ServerRequestThread request = null;
    private Image picture = null;

    protected final void showBack() {
        onDone();
        AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().currentScreen, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
    }

    // the picture above the text, at the top of the page
    protected final int paintHead(Graphics g, int y) {
        // Drawn only while the scroller offset is 0, so the picture sits above the first line of
        // text.
        if (picture != null && scroller.offset == 0) {
            g.drawImage(picture, (getWidth() - picture.getWidth()) / 2, y, 0);
            // The 3 pixel gap keeps the text off the picture's bottom edge.
            y += picture.getHeight() + 3;
        }
        return y;
    }

    // int status; 1: String title, String text, int hasImage [+ image]; else a message (int code, title, text)
    public final void readStream(InputStream stream) {
        try {
            StreamCodec codec = new StreamCodec();
            int status = codec.readInt(stream);
            AppContext.getInstance().getDialogScreen().hide();
            if (status == 1) {
                String title = codec.readString(stream);
                String text = codec.readString(stream);
                // The image is read only when the flag is 1, which keeps the stream position right
                // for both cases.
                picture = codec.readInt(stream) == 1 ? codec.readImage(stream) : null;
                setText(title + "^" + text);
                // If onDone already ran, the text is set but the screen is not shown.
                if (request != null && request.running) {
                    AppContext.getInstance().mainCanvas.showScreen(this, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
                }
            } else {
                showServerMessage(this, codec, stream, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showUnavailable(this, "Information");
        }
    }

    public final void onDone() {
        if (request != null) {
            request.running = false;
            request = null;
        }
    }

    public final void onResponse(ServerRequestThread thread) {
        request = thread;
    }
}
