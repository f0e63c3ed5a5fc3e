package unnamed;

import java.io.InputStream;

import com.rennevan.autumn.main.AppContext;

// Squad of a team; Select shows the player's profile
public final class LiveScreen extends RowListScreen implements AdLoadListener {
    public ServerRequestThread popup = null;
    public String teamName = null;
    private String[] playerIds = null;

    protected final void showBack() {
        AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getMatchDetailScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
    }

    protected final void openRow(int index) {
        // the profile's "Wagon Wheels" key asks for this player's wagon wheel (menuIndex = player id)
        AppContext.getInstance().getPlayerScreen().menuIndex = Integer.parseInt(playerIds[index].trim());
        NotificationHelper.requestPlayerProfile(AppContext.getInstance().getPlayerScreen(), AppContext.getInstance().getPlayerScreen().menuIndex, ErrorScreen.matchId, teamName);
    }

    // n x {String playerId, String name}
    protected final void readRows(StreamCodec codec, InputStream stream, int count) {
        playerIds = new String[count];
        for (int i = 0; i < count; i++) {
            playerIds[i] = codec.readString(stream);
            captions[i] = codec.readString(stream);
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
