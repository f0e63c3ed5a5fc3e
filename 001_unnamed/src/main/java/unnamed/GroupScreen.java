/*
 * Series list. readRows keeps each series id in ids, in parallel with captions, and skips the
 * hasTable flag. openRow stores the chosen id and caption on the navigation screen, then asks that
 * screen to load the series' result types. onDone clears the running flag of the request set by
 * onResponse.
 */
package unnamed;

import java.io.InputStream;

import com.rennevan.autumn.main.AppContext;

// Results: the list of series; Select shows the series' result types
public final class GroupScreen extends RowListScreen implements AdLoadListener {
    public ServerRequestThread activeRequest = null;
    public Pager pager = null;
    private int[] ids = null;

    protected final void showBack() {
        AppContext.getInstance().showMainMenu();
    }

    protected final void openRow(int index) {
        AppContext.getInstance().getNavigationCodes().seriesId = ids[index];
        AppContext.getInstance().getNavigationCodes().seriesName = captions[index];
        NotificationHelper.requestRecentSeriesTypes(AppContext.getInstance().getNavigationCodes(), ids[index]);
    }

    // n x {int seriesId, int hasTable, String name}
    protected final void readRows(StreamCodec codec, InputStream stream, int count) {
        ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = codec.readInt(stream);
            // The hasTable flag is read only to keep the stream aligned.
            codec.readInt(stream);
            captions[i] = codec.readString(stream);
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
