package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

// A news article
public final class NewsDetailScreen extends BaseScreen implements AdLoadListener {
    private ServerRequestThread request = null;
    private AdSource lines = null;
    private Pager scroller = null;

    // Wraps the text ('^' separates paragraphs) to the screen width
    private void setText(String text) {
        lines = new AdSource();
        String[] paragraphs = TextUtil.split(text + "^", "^");
        for (int i = 0; i < paragraphs.length; i++) {
            String[] wrapped = TextUtil.wrapText(paragraphs[i], AppContext.getInstance().getSmallFont(), getCanvas().getWidth() - 15);
            for (int j = 0; wrapped != null && j < wrapped.length; j++) {
                lines.add(wrapped[j]);
            }
            lines.add("");
        }
        scroller = null;
        needsRedraw = true;
    }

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
            AppContext.getInstance().taskQueue.clear();
            onDone();
            lines = null;
            AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getChatScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
        } else {
            AppContext.getInstance().mainCanvas.handleCommand(command);
        }
    }

    protected final Image render(Graphics g) {
        if (needsRedraw) {
            if (lines == null) {
                setText("");
            }
            int lineHeight = AppContext.getInstance().getSmallFont().getCharHeight() + 2;
            if (scroller == null) {
                scroller = new Pager(lines.size(), getHeight(), getHeight() / lineHeight);
            }
            g.setColor(0x460101);
            g.fillRect(0, 0, getWidth(), getHeight());
            BitmapFont.current = AppContext.getInstance().getSmallFont();
            BitmapFont.current.setRow(1);
            int y = 3;
            for (int i = scroller.offset; i < scroller.endIndex && i < lines.size(); i++) {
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
            AppContext.getInstance().getMenuCodes().show(5, "Info", "News is not available. Please retry later.", true);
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
