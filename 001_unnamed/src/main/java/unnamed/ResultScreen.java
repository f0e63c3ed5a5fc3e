package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

// Match info of the live match (live update with minfo=1): date and "Key=Value" lines
public final class ResultScreen extends BaseScreen implements AdLoadListener {
    public BaseScreen returnScreen = null;
    private ServerRequestThread request = null;
    private AdSource lines = null;
    private Pager scroller = null;

    public final void initCommands() {
        AppContext.getInstance().mainCanvas.setCommands(null, AppContext.getInstance().backCommand, true);
    }

    public final void paintOverlay(Graphics g) {
    }

    protected final void handleKey(int keyCode) {
        if (scroller == null) {
            return;
        }
        switch (getCanvas().getGameAction(keyCode)) {
            case Canvas.UP:
                if (scroller.offset > 0) {
                    scroller.scrollUp();
                    needsRedraw = true;
                }
                break;
            case Canvas.DOWN:
                if (scroller.endIndex < scroller.itemCount) {
                    scroller.scrollDown();
                    needsRedraw = true;
                }
                break;
        }
    }

    protected final void onKeyReleased(int keyCode) {
    }

    protected final void handleCommand(Command2 command) {
        if (command == AppContext.getInstance().backCommand) {
            onDone();
            AppContext.getInstance().currentPage = 0;
            AppContext.getInstance().taskQueue.clear();
            if (returnScreen instanceof HomeScreen || returnScreen == null) {
                AppContext.getInstance().getMetricsHelper().needsRedraw = true;
                AppContext.getInstance().getMetricsHelper().scroller = null;
                NotificationHelper.requestLiveUpdate(AppContext.getInstance().getMetricsHelper(), ErrorScreen.matchId, 3000L);
                AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getMetricsHelper(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
            } else {
                AppContext.getInstance().mainCanvas.showScreen(returnScreen, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
            }
        } else {
            AppContext.getInstance().mainCanvas.handleCommand(command);
        }
    }

    protected final Image render(Graphics g) {
        if (needsRedraw && lines != null) {
            int lineHeight = AppContext.getInstance().getSmallFont().getCharHeight() + 3;
            if (scroller == null) {
                scroller = new Pager(lines.size(), getHeight(), getHeight() / lineHeight);
            }
            g.setColor(0x460101);
            g.fillRect(0, 0, getWidth(), getHeight());
            int y = 3;
            for (int i = scroller.offset; i < scroller.endIndex && i < lines.size(); i++) {
                BitmapFont.current = i == 0 ? AppContext.getInstance().getTitleFont() : AppContext.getInstance().getSmallFont();
                BitmapFont.current.setRow(i == 0 ? 0 : 1);
                TextUtil.drawText((String) lines.get(i), 5, y, g);
                y += lineHeight;
            }
            if (scroller.scrollable) {
                AppContext.getInstance().drawStripeBackground(g, getWidth() - 4, 0, scroller.viewHeight, scroller.step, scroller.scrollOffset);
            }
            needsRedraw = false;
        }
        return AppContext.getInstance().mainCanvas.backBuffer;
    }

    // The match info after the live update's status 2: String dateTime, int n, n x "Key=Value"
    public final void parseResponse(StreamCodec codec, InputStream stream) {
        AdSource newLines = new AdSource();
        newLines.add(codec.readString(stream));
        int count = codec.readInt(stream);
        for (int i = 0; i < count; i++) {
            String pair = codec.readString(stream);
            int eq = pair.indexOf('=');
            String[] wrapped = TextUtil.wrapText(eq < 0 ? pair : pair.substring(0, eq) + ": " + pair.substring(eq + 1),
                    AppContext.getInstance().getSmallFont(), getCanvas().getWidth() - 12);
            for (int j = 0; wrapped != null && j < wrapped.length; j++) {
                newLines.add(wrapped[j]);
            }
        }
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
            if (status == 2) {
                parseResponse(codec, stream);
            } else {
                AppContext.getInstance().getDialogScreen().hide();
                int code = codec.readInt(stream);
                String title = codec.readString(stream);
                String text = codec.readString(stream);
                onDone();
                AppContext.getInstance().getMenuCodes().show(code, title, text, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onDone();
            AppContext.getInstance().getDialogScreen().hide();
            AppContext.getInstance().getMenuCodes().show(5, "Info", "Match info is not available. Please retry later.", true);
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
