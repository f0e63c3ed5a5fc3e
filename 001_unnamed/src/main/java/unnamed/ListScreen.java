/*
 * Result types of one series. readRows fills ids in parallel with captions. openRow puts the
 * caption in ResultsScreen's static pendingTitle, turns off customMode on the notify screen, and
 * requests that series' data with seriesId and the chosen type id. showRows cancels the pending
 * request first.
 */
package unnamed;

import java.io.InputStream;

import com.rennevan.autumn.main.AppContext;

// Result types of a series (jc=46); Select shows the series' results and points table
public final class ListScreen extends RowListScreen implements AdLoadListener {
    public ServerRequestThread pendingRequest = null;
    public int seriesId = 0;
    public String seriesName = null;
    private int[] ids = null;

    protected final void showBack() {
        AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getTableScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
    }

    protected final void openRow(int index) {
        ResultsScreen.pendingTitle = captions[index];
        AppContext.getInstance().getNotifyScreen().customMode = false;
        NotificationHelper.requestRecentSeriesData(AppContext.getInstance().getNotifyScreen(), seriesId, ids[index]);
    }

    // n x {int typeId, String name}
    protected final void readRows(StreamCodec codec, InputStream stream, int count) {
        ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = codec.readInt(stream);
            captions[i] = codec.readString(stream);
        }
    }

    // the reply may come again while the list is shown
    protected final void showRows() {
        // The request is cancelled before showing, so a later repeat of the reply does not start
        // another display.
        onDone();
        // If the list is already on screen, a repeated reply does not call showRows again.
        if (AppContext.getInstance().mainCanvas.getCurrentScreen() != this) super.showRows();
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
