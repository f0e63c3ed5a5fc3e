/*
 * Fills three parallel vectors of news ids, titles and dates and draws them as rows. They come
 * either from a server reply read by readStream(InputStream), or one cached record at a time
 * through readStream(ByteArrayInputStream). Each headline from the server is also appended to
 * store "1" in the same int, string, string layout that the one-record reader expects. Select or
 * Fire asks NotificationHelper for the chosen item's detail; Back stops the request, empties the
 * list and shows the main menu. onResponse keeps the running request so that onDone can stop it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

// News headlines; each headline is also kept as a record of store "1" (dropped at exit) and read back from there
public final class Strings extends BaseScreen implements AdLoadListener {
    // Last news item id sent with the request (0: all)
    public static int newsCategory = 0;
    /**
     * The thread passed to onResponse; onDone sets its running flag to false and forgets it.
     */
    private ServerRequestThread request = null;
    private Vector ids = new Vector();
    private Vector titles = new Vector();
    private Vector dates = new Vector();
    private int selectedIndex = 0;

    public final void initCommands() {
        AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().selectCommand, AppContext.getInstance().backCommand, true);
    }

    public final void paintOverlay(Graphics g) {
    }

    protected final void handleKey(int keyCode) {
        // Keys are ignored while a popup shows or the list is empty, which keeps selectedIndex
        // within ids.
        if (AppContext.getInstance().mainCanvas.popupVisible || ids.size() == 0) {
            return;
        }
        switch (getCanvas().getGameAction(keyCode)) {
            case Canvas.UP:
                if (selectedIndex > 0) {
                    selectedIndex--;
                }
                break;
            case Canvas.DOWN:
                if (selectedIndex < ids.size() - 1) {
                    selectedIndex++;
                }
                break;
            case Canvas.FIRE:
                openItem();
                return;
        }
        needsRedraw = true;
    }

    protected final void onKeyReleased(int keyCode) {
    }

    protected final void handleCommand(SoftKeyCommand command) {
        if (command == AppContext.getInstance().selectCommand) {
            openItem();
        } else if (command == AppContext.getInstance().backCommand) {
            onDone();
            // The vectors are emptied and the index reset, so a later showing starts from an empty
            // list.
            ids.removeAllElements();
            titles.removeAllElements();
            dates.removeAllElements();
            selectedIndex = 0;
            AppContext.getInstance().showMainMenu();
        } else {
            AppContext.getInstance().mainCanvas.handleCommand(command);
        }
    }

    private void openItem() {
        if (ids.size() == 0) {
            return;
        }
        // Index i of ids matches index i of titles and dates, so the id of the highlighted row is
        // taken directly; it goes out with the screen width and the profile screen.
        NotificationHelper.requestNewsDetail(AppContext.getInstance().getProfileScreen(), ((Integer) ids.elementAt(selectedIndex)).intValue(), getWidth());
    }

    protected final Image render(Graphics g) {
        if (needsRedraw) {
            // The vectors are copied into fresh arrays on each repaint because drawRows takes
            // arrays.
            String[] captions = new String[titles.size()];
            String[] details = new String[dates.size()];
            titles.copyInto(captions);
            dates.copyInto(details);
            TextUtil.drawRows(g, captions, details, selectedIndex, getWidth(), getHeight());
            needsRedraw = false;
        }
        return AppContext.getInstance().mainCanvas.backBuffer;
    }

    // One cached headline: int newsId, String title, String date
    public final void readStream(ByteArrayInputStream stream) {
        StreamCodec codec = new StreamCodec();
        // Java picks this overload for a ByteArrayInputStream argument. Each call appends one row
        // and neither resets the list nor repaints; showStoredItems does that afterwards.
        ids.addElement(new Integer(codec.readInt(stream)));
        titles.addElement(codec.readString(stream));
        dates.addElement(codec.readString(stream));
    }

    // Shows the headlines read back from the store
    public final void showStoredItems() {
        selectedIndex = 0;
        needsRedraw = true;
        AppContext.getInstance().mainCanvas.showScreen(this, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
    }

    // int n; n > 0: n x {int newsId, String title, String date, int hasImage [+ image]}; else a message (int code, title, text)
    public final void readStream(InputStream stream) {
        try {
            StreamCodec codec = new StreamCodec();
            // A count of zero or less means the reply carries a message instead of rows, and the
            // old list is kept.
            int count = codec.readInt(stream);
            AppContext.getInstance().getDialogScreen().hide();
            if (count > 0) {
                ids.removeAllElements();
                titles.removeAllElements();
                dates.removeAllElements();
                for (int i = 0; i < count; i++) {
                    int id = codec.readInt(stream);
                    String title = codec.readString(stream);
                    String date = codec.readString(stream);
                    // An image flag of 1 is followed by an image block that is skipped, so the
                    // next headline is read from the right place.
                    if (codec.readInt(stream) == 1) {
                        codec.skipBlock(stream);
                    }
                    ids.addElement(new Integer(id));
                    titles.addElement(title);
                    dates.addElement(date);
                    ByteArrayOutputStream record = new ByteArrayOutputStream();
                    codec.writeInt(record, id);
                    codec.writeString(record, title);
                    codec.writeString(record, date);
                    NewsStore.addRecord2(record.toByteArray(), "1");
                }
                showStoredItems();
            } else {
                showServerMessage(this, codec, stream, false);
            }
        } catch (Exception e) {
            // Any read error, even after some rows were taken, leads to the "News" unavailable
            // screen.
            e.printStackTrace();
            showUnavailable(this, "News");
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
