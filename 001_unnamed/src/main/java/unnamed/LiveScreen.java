package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

// Squad of a team; Select shows the player's profile
public final class LiveScreen extends BaseScreen implements AdLoadListener {
    public ServerRequestThread popup = null;
    public String teamName = null;
    private String[] playerIds = null;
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
            AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getMatchDetailScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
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
        // the profile's "Wagon Wheels" key asks for this player's wagon wheel (menuIndex = player id)
        AppContext.getInstance().getPlayerScreen().menuIndex = Integer.parseInt(playerIds[selectedIndex].trim());
        NotificationHelper.requestPlayerProfile(AppContext.getInstance().getPlayerScreen(), AppContext.getInstance().getPlayerScreen().menuIndex, ErrorScreen.matchId, teamName);
    }

    protected final Image render(Graphics g) {
        if (needsRedraw && captions != null) {
            TextUtil.drawRows(g, captions, details, selectedIndex, getWidth(), getHeight());
            needsRedraw = false;
        }
        return AppContext.getInstance().mainCanvas.backBuffer;
    }

    // int n; n > 0: n x {String playerId, String name}; else a message (int code, title, text)
    public final void readStream(InputStream stream) {
        try {
            StreamCodec codec = new StreamCodec();
            int count = codec.readInt(stream);
            AppContext.getInstance().getDialogScreen().hide();
            if (count > 0) {
                Vector rows = new Vector();
                captions = new String[count];
                details = new String[count];
                playerIds = new String[count];
                for (int i = 0; i < count; i++) {
                    playerIds[i] = codec.readString(stream);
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
        if (popup != null) {
            popup.running = false;
            popup = null;
        }
    }

    public final void onResponse(ServerRequestThread request) {
        popup = request;
    }
}
