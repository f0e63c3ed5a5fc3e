package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

// Server content of type 6: a list of fixtures (in the calendar layout)
public final class FixtureScreen extends BaseScreen implements AdLoadListener {
    public ServerRequestThread request = null;
    private String[] captions = null;
    private String[] details = null;
    public int selectedIndex = 0;

    public final void initCommands() {
        AppContext.getInstance().mainCanvas.setCommands(null, AppContext.getInstance().backCommand, true);
    }

    public final void paintOverlay(Graphics g) {
    }

    protected final void handleKey(int keyCode) {
        if (AppContext.getInstance().mainCanvas.popupVisible || captions == null) {
            return;
        }
        switch (getCanvas().getGameAction(keyCode)) {
            case Canvas.UP:
                if (selectedIndex > 0) {
                    selectedIndex--;
                }
                break;
            case Canvas.DOWN:
                if (selectedIndex < captions.length - 1) {
                    selectedIndex++;
                }
                break;
        }
        needsRedraw = true;
    }

    protected final void onKeyReleased(int keyCode) {
    }

    protected final void handleCommand(Command2 command) {
        if (command == AppContext.getInstance().backCommand) {
            onDone();
            AppContext.getInstance().taskQueue.clear();
            AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().currentScreen, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
        } else {
            AppContext.getInstance().mainCanvas.handleCommand(command);
        }
    }

    protected final Image render(Graphics g) {
        if (needsRedraw && captions != null) {
            TextUtil.drawRows(g, captions, details, selectedIndex, getWidth(), getHeight());
            needsRedraw = false;
        }
        return AppContext.getInstance().mainCanvas.backBuffer;
    }

    // the calendar layout: int n; n > 0: n x {int matchId, String startOffset, title, team1, team2, type, date, series};
    // else a message (int code, title, text)
    public final void readStream(InputStream stream) {
        try {
            StreamCodec codec = new StreamCodec();
            int count = codec.readInt(stream);
            AppContext.getInstance().getDialogScreen().hide();
            if (count > 0) {
                captions = new String[count];
                details = new String[count];
                for (int i = 0; i < count; i++) {
                    codec.readInt(stream);
                    codec.readString(stream);
                    String title = codec.readString(stream);
                    String team1 = codec.readString(stream);
                    String team2 = codec.readString(stream);
                    String type = codec.readString(stream);
                    String date = codec.readString(stream);
                    captions[i] = "[" + title + "] - " + team1 + " v " + team2 + " (" + type + ")";
                    details[i] = codec.readString(stream) + " - " + date;
                }
                selectedIndex = 0;
                needsRedraw = true;
                AppContext.getInstance().mainCanvas.showScreen(this, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
            } else {
                int code = codec.readInt(stream);
                String title = codec.readString(stream);
                String text = codec.readString(stream);
                if (code == 22) {
                    AppContext.getInstance().mainCanvas.pendingLink = codec.readString(stream);
                }
                onDone();
                AppContext.getInstance().getMenuCodes().show(code, title, text, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onDone();
            AppContext.getInstance().getDialogScreen().hide();
            AppContext.getInstance().getMenuCodes().show(5, "Info", "Information is not available. Please retry later.", true);
        }
    }

    public final void onDone() {
        if (request != null) {
            request.running = false;
            request = null;
        }
    }

    public final void onResponse(ServerRequestThread request) {
        request = request;
    }
}
