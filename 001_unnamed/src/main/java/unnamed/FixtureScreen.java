package unnamed;

import java.io.InputStream;

import com.rennevan.autumn.main.AppContext;

// Server content of type 6: a list of fixtures (in the calendar layout)
public final class FixtureScreen extends RowListScreen implements AdLoadListener {
    public ServerRequestThread request = null;

    // fixtures do not open: there is no Select
    protected final boolean opensRows() {
        return false;
    }

    protected final void openRow(int index) {
    }

    protected final void showBack() {
        AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().currentScreen, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
    }

    // the calendar layout: n x {int matchId, String startOffset, title, team1, team2, type, date, series}
    protected final void readRows(StreamCodec codec, InputStream stream, int count) {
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
    }

    public final void onDone() {
        if (request != null) {
            request.running = false;
            request = null;
        }
    }

    public final void onResponse(ServerRequestThread request) {
        this.request = request;
    }
}
