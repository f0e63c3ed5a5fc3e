/*
 * Shows a scrollable list of downloadable entries read from a stream and sends the chosen entry to
 * the comment form as a download request. loadData parses either an entry list (status 1) or a
 * message to show in a dialog. paintImage draws the visible rows, moving the ListScroller window
 * so that selectedRow stays visible, and records the highlighted entry's kind and code in
 * selectedId and selectedValue. onKeyPressed and onCommand move the selection or act on it.
 * selectCurrent uses the values captured by the last paint, so the request always matches the row
 * that is on screen.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppController;

public final class DownloadsScreen extends BaseScreen implements
         ScheduleListener {
    private Record items = null;
    private ConnectionThread loader = null;
    private int selectedRow = 0;
    public int selectedId = -1;
    private int selectedValue = -1;
    private AlertData currentItem = null;
    private ListScroller listView = null;
    private int rowHeight = 0;

    public DownloadsScreen() {
        rowHeight = 15;
        title = "Downloads Section";
    }

    public final void showSoftKeys() {
        AppController.getInstance().canvas.setSoftKeys("Select", "Back", true);
    }

    public final void paint(Graphics g) {
    }

    /**
     * Keys are ignored while a dialog or the loading overlay is up, or while a repaint is still
     * pending. The last check keeps selectedId and selectedValue in step with the row drawn last.
     */
    protected final void onKeyPressed(int keyCode) {
        if (AppController.getInstance().canvas.dialogOpen) {
            return;
        }
        if (AppController.getInstance().getLoadingOverlay().busy) {
            return;
        }
        if (needsRepaint) {
            return;
        }
        switch (AppController.getInstance().canvas.getGameAction(keyCode)) {
            default:
                break;
            case Canvas.UP:
                if (selectedRow > 0) {
                    selectedRow--;
                    needsRepaint = true;
                    getOwner().refresh();
                    break;
                }
                break;

            case Canvas.DOWN:
                // DOWN stops at the last entry; this needs items to have been loaded.
                if (selectedRow < items.size() - 1) {
                    selectedRow++;
                    needsRepaint = true;
                    getOwner().refresh();
                    break;
                }
                break;

            case Canvas.FIRE:
                selectCurrent();
                break;
        }
    }  

    protected final void onCommand(String title) {
        if (title.equals("Back")) {
             // Back switches to the exit form and then drops this screen's data, including the
             // controller's downloadsForm reference, so a later visit starts with a new form.
             AppController.getInstance().canvas.setScreen(
                     AppController.getInstance().exitForm);
             clearForm();
        } else {
            if (title.equals("Cancel")) {
                // Cancel stops the running loader and resets the controller's lastSyncTime to 0
                // before clearing the overlay.
                clearState();
                AppController.getInstance().getLoadingOverlay().clearState();
                 
            } else if (title.equals("Select")) {
                selectCurrent();
            } else {
                AppController.getInstance().canvas.handleCommand(title);
            }
        }        
    }

    private void clearForm() {
        items = null;
        loader = null;
        currentItem = null;
        listView = null;
        AppController.getInstance().downloadsForm = null;
        System.gc();
        Runtime.getRuntime().gc();
    }
    
    protected final Image paintImage(Graphics g) {
        if (needsRepaint) {
            if (listView == null) {
                // The number of visible rows is the content height divided by 17 pixels per row;
                // for example, 170 / 17 gives 10 rows.
                listView = new ListScroller(items.size(), getContentHeight(),
                        getContentHeight() / (rowHeight + 2));
            }
            g.setColor(16777215);
            g.fillRect(0, 0, getContentWidth(), getContentHeight());
            g.setFont(AppController.getInstance().getBoldFont());
            g.setColor(0);
            int i;
            int lastY = 2;
            // The window slides just far enough to include selectedRow. For example, with rows 0
            // to 9 visible and selectedRow 10, the window becomes 1 to 10. With rows 3 to 12
            // visible and selectedRow 2, it becomes 2 to 11.
            if (selectedRow >= listView.endIndex) {
                listView.firstIndex += selectedRow - listView.endIndex + 1;
                listView.endIndex = selectedRow + 1;
            } else if (selectedRow < listView.firstIndex) {
                listView.endIndex -= listView.firstIndex - selectedRow;
                listView.firstIndex = selectedRow;
            }
            for (i = listView.firstIndex; i < listView.endIndex; i++) {
                currentItem = (AlertData) items.get(i);
                if (i == selectedRow) {
                    AppController.getInstance().drawHighlightRect(g, 1, lastY,
                            getContentWidth() - 1, rowHeight);
                    // The highlighted entry's kind and code are saved here for selectCurrent.
                    selectedId = currentItem.kind;
                    selectedValue = currentItem.code;
                } else {
                    AppController.getInstance().drawBackgroundRect(g, 1, lastY,
                            getContentWidth() - 1, rowHeight);
                }
                // The text is centred vertically in the row: with rowHeight 15 and a 13-pixel
                // font, it starts 1 pixel below the row's top.
                TextUtil
                        .drawText(
                                currentItem.text,
                                5,
                                lastY
                                        + (rowHeight - g.getFont().getHeight())
                                        / 2, g);
                lastY = lastY + rowHeight + 2;
            }
            // Clearing the flag lets onKeyPressed accept keys again.
            needsRepaint = false;
        }
        return AppController.getInstance().canvas.backBuffer;
    }

    /**
     * Setting m_bRunning to false stops loadData from switching to this screen when a late
     * response arrives.
     */
    public final void clearState() {
        if (loader != null) {
            loader.m_bRunning = false;
            loader = null;
        }
        AppController.getInstance().lastSyncTime = 0L;
    }

    /**
     * selectCurrent selects selectedValue in the comment form, looks up its item id, and sends the
     * download request with selectedId, the form id and the form's current comment.
     */
    private void selectCurrent() {
        AppController.getInstance().getCommentForm().select(selectedValue);
        int itemId = AppController.getInstance().getCommentForm().getItemId(
                selectedValue);
        String comment = AppController.getInstance().getCommentForm().getComment();
        RequestSender.requestDownloadItemList(AppController.getInstance().getCommentForm(),
                selectedId, AppController.getInstance().getCommentForm().formId, itemId,
                comment);
    }

    public final void loadData(InputStream is) {
        try {
            AppController.getInstance().releaseImages();
            StreamReader reader = new StreamReader();
            // Status 1 means an item list follows; otherwise a message is sent
            int isSingle = reader.readInt(is);
            int total = 1;
            if (isSingle == total) {
                items = null;
                items = new Record();
                items.clear();
                // A count is followed by that many (int kind, string text, int code) groups, and
                // they must be read in this order.
                int count = reader.readInt(is);
                for (int i = 0; i < count; i++) {
                    currentItem = new AlertData(this);
                    currentItem.kind = reader.readInt(is);
                    currentItem.text = reader.readString(is);
                    currentItem.code = reader.readInt(is);
                    items.add(currentItem);
                }
                // A new list resets the selection to the first row and rebuilds the scroller for
                // the new size.
                selectedRow = 0;
                listView = new ListScroller(items.size(), getContentHeight(),
                        getContentHeight() / (rowHeight + 2));

                needsRepaint = true;
                System.gc();
                Runtime.getRuntime().gc();
                // The screen is shown only while the loader is still running, so a load that was
                // cancelled does not bring it up.
                if (loader != null && loader.m_bRunning) {
                    AppController.getInstance().canvas.setScreen(this);
                }
            } else {
                // The message form carries a dialog type, a title and a text. Type 22 adds one
                // more string, which goes into the canvas status text.
                int dialogType = reader.readInt(is);
                String query = reader.readString(is);
                String value = reader.readString(is);
                if (dialogType == 22) {
                    AppController.getInstance().canvas.statusText = reader
                            .readString(is);
                }
                AppController.getInstance().getCalendarForm().show(dialogType, query, value, true);
                if (loader != null) {
                    loader.m_bRunning = false;
                    loader = null;
                }
                AppController.getInstance().canvas.setScreen(
                        AppController.getInstance().exitForm);

                System.gc();
                Runtime.getRuntime().gc();
            }
            // Alerts that are waiting are shown after either branch has finished.
            if (AppController.getInstance().hasAlerts) {
                AppController.getInstance().hasAlerts = false;
                AppController.getInstance().getAlertDialog().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppController.getInstance().getLoadingOverlay().clearState();
            // Any failure while reading clears the overlay, shows an info dialog of type 5 and
            // stops the loader.
            AppController.getInstance().getCalendarForm().show(5,
                    "Info", "Categories are not available.", true);

            if (loader != null) {
                loader.m_bRunning = false;
                loader = null;
            }
            System.gc();
            Runtime.getRuntime().gc();
        }
    }

    /**
     * loadData checks this thread's m_bRunning flag before it switches screens.
     */
    public final void setLoader(ConnectionThread l) {
        loader = l;
    }

}
