/*
 * A news article. readStream reads a status; on 1 it joins title, date and text with "^" into the
 * page and shows it at once. Other statuses go to showServerMessage, and exceptions to
 * showUnavailable. showBack cancels the request and clears the lines, so the next article is laid
 * out fresh, then returns to the chat screen.
 */
package unnamed;

import java.io.InputStream;

import com.rennevan.autumn.main.AppContext;

// A news article
public final class NewsDetailScreen extends TextPageScreen implements AdLoadListener {
    private ServerRequestThread request = null;

    protected final void showBack() {
        onDone();
        // Without this, the old article's lines could be shown before the next one is read.
        lines = null;
        AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getChatScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
    }

    // int status; 1: String title, String date, String text; else a message (int code, title, text)
    public final void readStream(InputStream stream) {
        try {
            StreamCodec codec = new StreamCodec();
            int status = codec.readInt(stream);
            AppContext.getInstance().getDialogScreen().hide();
            if (status == 1) {
                String title = codec.readString(stream);
                String date = codec.readString(stream);
                setText(title + "^" + date + "^" + codec.readString(stream));
                AppContext.getInstance().mainCanvas.showScreen(this, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
            } else {
                showServerMessage(this, codec, stream, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showUnavailable(this, "News");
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
