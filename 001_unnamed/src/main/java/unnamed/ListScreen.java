package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

// Result types of a series (jc=46); Select shows the series' results and points table
public final class ListScreen extends BaseScreen implements AdLoadListener {
    public ServerRequestThread pendingRequest = null;
    public int seriesId = 0;
    public String seriesName = null;
    private int[] ids = null;
    private String[] captions = null;
    private String[] details = null;
    public int selectedIndex = 0;

    public final void initCommands() {
        AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().selectCommand, AppContext.getInstance().backCommand, true);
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
            case Canvas.FIRE:
                openSelected();
                return;
        }
        needsRedraw = true;
    }

    protected final void onKeyReleased(int keyCode) {
    }

    protected final void handleCommand(Command2 command) {
        if (command == AppContext.getInstance().selectCommand) {
            openSelected();
        } else if (command == AppContext.getInstance().backCommand) {
            onDone();
            AppContext.getInstance().taskQueue.clear();
            AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getTableScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
        } else {
            AppContext.getInstance().mainCanvas.handleCommand(command);
        }
    }

    private void openSelected() {
        if (captions == null || captions.length == 0) {
            return;
        }
        onDone();
        AppContext.getInstance().taskQueue.clear();
        ResultsScreen.pendingTitle = captions[selectedIndex];
        AppContext.getInstance().getNotifyScreen().customMode = false;
        NotificationHelper.requestRecentSeriesData(AppContext.getInstance().getNotifyScreen(), seriesId, ids[selectedIndex]);
    }

    protected final Image render(Graphics g) {
        if (needsRedraw && captions != null) {
            TextUtil.drawRows(g, captions, details, selectedIndex, getWidth(), getHeight());
            needsRedraw = false;
        }
        return AppContext.getInstance().mainCanvas.backBuffer;
    }

    // int n; n > 0: n x {int typeId, String name}; else a message (int code, title, text)
    public final void readStream(InputStream stream) {
        try {
            StreamCodec codec = new StreamCodec();
            int count = codec.readInt(stream);
            AppContext.getInstance().getDialogScreen().hide();
            if (count > 0) {
                Vector rows = new Vector();
                captions = new String[count];
                details = new String[count];
                ids = new int[count];
                for (int i = 0; i < count; i++) {
                    ids[i] = codec.readInt(stream);
                    captions[i] = codec.readString(stream);
                }
                if (selectedIndex >= count) {
                    selectedIndex = 0;
                }
                needsRedraw = true;
                onDone();
                if (AppContext.getInstance().mainCanvas.getCurrentScreen() != this) AppContext.getInstance().mainCanvas.showScreen(this, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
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
        if (pendingRequest != null) {
            pendingRequest.running = false;
            pendingRequest = null;
        }
    }

    public final void onResponse(ServerRequestThread request) {
        pendingRequest = request;
    }
}
