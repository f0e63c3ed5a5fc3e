package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

// Results: the list of series; Select shows the series' result types
public final class GroupScreen extends BaseScreen implements AdLoadListener {
    public ServerRequestThread activeRequest = null;
    public Pager pager = null;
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
            AppContext.getInstance().showMainMenu();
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
        AppContext.getInstance().getNavigationCodes().seriesId = ids[selectedIndex];
        AppContext.getInstance().getNavigationCodes().seriesName = captions[selectedIndex];
        NotificationHelper.requestRecentSeriesTypes(AppContext.getInstance().getNavigationCodes(), ids[selectedIndex]);
    }

    protected final Image render(Graphics g) {
        if (needsRedraw && captions != null) {
            TextUtil.drawRows(g, captions, details, selectedIndex, getWidth(), getHeight());
            needsRedraw = false;
        }
        return AppContext.getInstance().mainCanvas.backBuffer;
    }

    // int n; n > 0: n x {int seriesId, int hasTable, String name}; else a message (int code, title, text)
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
                    codec.readInt(stream);
                    captions[i] = codec.readString(stream);
                }
                if (selectedIndex >= count) {
                    selectedIndex = 0;
                }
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
        if (activeRequest != null) {
            activeRequest.running = false;
            activeRequest = null;
        }
    }

    public final void onResponse(ServerRequestThread request) {
        activeRequest = request;
    }
}
