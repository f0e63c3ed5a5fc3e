package unnamed;

import java.io.InputStream;

import com.rennevan.autumn.main.AppContext;

// Match info of the live match (live update with minfo=1): date and "Key=Value" lines
public final class ResultScreen extends TextPageScreen implements AdLoadListener {
    public BaseScreen returnScreen = null;
    private ServerRequestThread request = null;

    protected final void showBack() {
        onDone();
        // The app's current page is reset to 0 on leaving.
        AppContext.getInstance().currentPage = 0;
        // A null or HomeScreen return target goes back to the live score for ErrorScreen.matchId;
        // live updates restart after 3000 ms, with the screen reset to the top.
        if (returnScreen instanceof HomeScreen || returnScreen == null) {
            AppContext.getInstance().getMetricsHelper().needsRedraw = true;
            AppContext.getInstance().getMetricsHelper().scroller = null;
            NotificationHelper.requestLiveUpdate(AppContext.getInstance().getMetricsHelper(), ErrorScreen.matchId, 3000L);
            AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getMetricsHelper(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
        } else {
            AppContext.getInstance().mainCanvas.showScreen(returnScreen, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
        }
    }

    // nothing is drawn before the match info comes
    protected final boolean checkLines() {
        // Returning false before the first reply keeps the base class from laying out an empty
        // page.
        return lines != null;
    }

    protected final int lineSpacing() {
        return 3;
    }

    // the first line (the date) in the title font
    protected final void setLineFont(int line) {
        BitmapFont.current = line == 0 ? AppContext.getInstance().getTitleFont() : AppContext.getInstance().getSmallFont();
        // Row 0 of the font goes with the date and row 1 with every other line.
        BitmapFont.current.setRow(line == 0 ? 0 : 1);
    }

    // The match info after the live update's status 2: String dateTime, int n, n x "Key=Value"
    public final void parseResponse(StreamCodec codec, InputStream stream) {
        AdSource newLines = new AdSource();
        newLines.add(codec.readString(stream));
        int count = codec.readInt(stream);
        for (int i = 0; i < count; i++) {
            String pair = codec.readString(stream);
            // For example, "Venue=Ground" becomes "Venue: Ground"; a string without '=' is kept
            // whole. Only the first '=' is replaced.
            int eq = pair.indexOf('=');
            // The 12 pixels taken off the canvas width leave a margin on the sides.
            String[] wrapped = TextUtil.wrapText(eq < 0 ? pair : pair.substring(0, eq) + ": " + pair.substring(eq + 1),
                    AppContext.getInstance().getSmallFont(), getCanvas().getWidth() - 12);
            // The null check skips a pair that wrapText gave no lines for.
            for (int j = 0; wrapped != null && j < wrapped.length; j++) {
                newLines.add(wrapped[j]);
            }
        }
        // The list is assigned only after all pairs are read, and dropping the scroller restarts
        // the page at the top.
        lines = newLines;
        scroller = null;
        needsRedraw = true;
        AppContext.getInstance().getDialogScreen().hide();
        if (AppContext.getInstance().mainCanvas.getCurrentScreen() != this) {
            AppContext.getInstance().mainCanvas.showScreen(this, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
        } else {
            AppContext.getInstance().mainCanvas.refresh();
        }
    }

    // Live update reply: int status; 2: the match info; else a message (int code, title, text)
    public final void readStream(InputStream stream) {
        try {
            StreamCodec codec = new StreamCodec();
            int status = codec.readInt(stream);
            // For status 2 the dialog is hidden inside parseResponse, after the data is read.
            if (status == 2) {
                parseResponse(codec, stream);
            } else {
                AppContext.getInstance().getDialogScreen().hide();
                showServerMessage(this, codec, stream, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showUnavailable(this, "Match info");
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
