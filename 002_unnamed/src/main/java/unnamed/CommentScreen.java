package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import com.rennevan.autumn.main.AppController;

/**
 * Items of a download category, a page at a time (jc 40: int 1, int pages, int n,
 * n x {int itemId, str name, str detail, int hasImage, [image]}); Select downloads the item in
 * the browser, Next asks for the next page, Back returns to the categories.
 */
public final class CommentScreen extends ListScreen {

    /** the page asked for (from 1) */
    public int formId = 1;
    private int categoryCode = -1;
    private int categoryId = -1;
    private int[] itemIds = new int[0];
    private int pages = 1;
    private int selected = 0;

    public CommentScreen() {
        super("Items are not available. Please retry later.");
        title = "Downloads";
    }

    /**
     * Starts on the first page of the category with this code.
     */
    public final void select(int code) {
        categoryCode = code;
        categoryId = AppController.getInstance().getDownloadsForm().selectedId;
        formId = 1;
    }

    /**
     * @return the number of items one page holds
     */
    public final int getItemId(int code) {
        // One page is as many rows as fit. For example, 200 px of content with 17 px rows gives
        // 11.
        return getContentHeight() / InfoScreen.rowHeight();
    }

    /**
     * @return the thumbnail size the items may carry
     */
    public final String getComment() {
        return "32_32";
    }

    protected final boolean read(StreamReader reader, InputStream in) {
        // Anything but status 1 shows the server's message and leaves the current page as it was.
        if (reader.readInt(in) != 1) {
            showMessage(this, reader, in, true);
            return false;
        }
        pages = reader.readInt(in);
        int n = reader.readInt(in);
        Vector lines = new Vector();
        itemIds = new int[n];
        for (int i = 0; i < n; i++) {
            itemIds[i] = reader.readInt(in);
            lines.addElement(reader.readString(in) + " - " + reader.readString(in));
            // Thumbnails are read only so the next item starts at the right place in the stream;
            // they are then dropped.
            if (reader.readInt(in) == 1) {
                reader.readImage(in);
            }
        }
        // Shows the page as, for example, "Downloads 2/5".
        title = "Downloads " + formId + "/" + pages;
        rows = lines;
        selected = 0;
        // A null scroller is rebuilt on the next paint for the new number of rows.
        scroller = null;
        return true;
    }

    public final void showSoftKeys() {
        AppController.getInstance().canvas.setSoftKeys("Next", "Back", true);
    }

    protected final int selectedRow() {
        return selected;
    }

    protected final boolean onAction(int action) {
        if (action == Canvas.FIRE) {
            // On an empty page Fire does nothing.
            if (selected < itemIds.length) {
                RequestSender.openDownloader(itemIds[selected]);
            }
            return false;
        }
        selected = InfoScreen.moveSelection(action, selected, scroller);
        return true;
    }

    protected final void onCommand(String cmd) {
        AppController app = AppController.getInstance();
        if (cmd.equals("Next")) {
            // Next wraps around: from page 5 of 5 it asks for page 1, and with 0 pages it always
            // asks for page 1.
            formId = formId >= pages ? 1 : formId + 1;
            RequestSender.requestDownloadItemList(this, categoryId, formId, getItemId(categoryCode), getComment());
        } else if (cmd.equals("Back")) {
            clearState();
            app.canvas.setScreen(app.getDownloadsForm());
        } else {
            app.canvas.handleCommand(cmd);
        }
    }
}
