package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppController;

/**
 * Items of a download category, a page at a time (jc 40: int 1, int pages, int n,
 * n x {int itemId, str name, str detail, int hasImage, [image]}); Select downloads the item in
 * the browser, Next asks for the next page, Back returns to the categories.
 */
public final class CommentScreen extends BaseScreen implements ScheduleListener {

    /** the page asked for (from 1) */
    public int formId = 1;
    private int categoryCode = -1;
    private int categoryId = -1;
    private ConnectionThread loader = null;
    private Vector rows = new Vector();
    private int[] itemIds = new int[0];
    private int pages = 1;
    private ListScroller scroller = null;
    private int selected = 0;

    public CommentScreen() {
        title = "Downloads";
    }

    /**
     * Starts on the first page of the category with this code.
     */
    public final void select(int code) {
        categoryCode = code;
        categoryId = AppController.getInstance().getPredictionForm().selectedId;
        formId = 1;
    }

    /**
     * @return the number of items one page holds
     */
    public final int getItemId(int code) {
        return getContentHeight() / InfoScreen.rowHeight();
    }

    /**
     * @return the thumbnail size the items may carry
     */
    public final String getComment() {
        return "32_32";
    }

    public final void loadData(InputStream in) {
        AppController app = AppController.getInstance();
        StreamReader reader = new StreamReader();
        try {
            if (reader.readInt(in) != 1) {
                int type = reader.readInt(in);
                String t = reader.readString(in);
                String text = reader.readString(in);
                if (type == 22) {
                    app.canvas.statusText = reader.readString(in);
                }
                clearState();
                app.getCalendarForm().show(type, t, text, true);
                return;
            }
            pages = reader.readInt(in);
            int n = reader.readInt(in);
            Vector lines = new Vector();
            itemIds = new int[n];
            for (int i = 0; i < n; i++) {
                itemIds[i] = reader.readInt(in);
                lines.addElement(reader.readString(in) + " - " + reader.readString(in));
                if (reader.readInt(in) == 1) {
                    reader.readImage(in);
                }
            }
            title = "Downloads " + formId + "/" + pages;
            rows = lines;
            selected = 0;
            scroller = null;
            needsRepaint = true;
            if (loader != null && loader.m_bRunning) {
                app.canvas.setScreen(this);
            }
        } catch (Exception e) {
            app.getCalendarForm().show(5, "Info", "Items are not available. Please retry later.", true);
        }
        loader = null;
    }

    public final void setLoader(ConnectionThread loader) {
        this.loader = loader;
    }

    public final void clearState() {
        if (loader != null) {
            loader.m_bRunning = false;
            loader = null;
        }
        AppController.getInstance().lastSyncTime = System.currentTimeMillis();
    }

    public final void showSoftKeys() {
        AppController.getInstance().canvas.setSoftKeys("Next", "Back", true);
    }

    protected final void onKeyPressed(int keyCode) {
        if (AppController.getInstance().canvas.dialogOpen || scroller == null) {
            return;
        }
        int action = getOwner().getGameAction(keyCode);
        if (action == Canvas.FIRE) {
            if (selected < itemIds.length) {
                RequestSender.openDownloader(itemIds[selected]);
            }
            return;
        }
        selected = InfoScreen.moveSelection(action, selected, scroller);
        needsRepaint = true;
        getOwner().refresh();
    }

    protected final void onCommand(String cmd) {
        AppController app = AppController.getInstance();
        if (cmd.equals("Next")) {
            formId = formId >= pages ? 1 : formId + 1;
            RequestSender.requestDownloadItemList(this, categoryId, formId, getItemId(categoryCode), getComment());
        } else if (cmd.equals("Back")) {
            clearState();
            app.canvas.setScreen(app.getPredictionForm());
        } else {
            app.canvas.handleCommand(cmd);
        }
    }

    protected final Image paintImage(Graphics g) {
        if (needsRepaint) {
            if (scroller == null) {
                scroller = new ListScroller(rows.size(), getContentHeight(), getContentHeight() / InfoScreen.rowHeight());
            }
            InfoScreen.drawRows(g, rows, scroller, selected);
            needsRepaint = false;
        }
        return AppController.getInstance().canvas.backBuffer;
    }

    public final void paint(Graphics g) {
    }
}
