package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

// A list of rows drawn by TextUtil.drawRows: Up and Down move the selection, Select and Fire open the selected row, Back leaves
public abstract class RowListScreen extends BaseScreen implements AdLoadListener {
    protected String[] captions = null;
    protected String[] details = null;
    public int selectedIndex = 0;

    public final void initCommands() {
        AppContext.getInstance().mainCanvas.setCommands(opensRows() ? AppContext.getInstance().selectCommand : null, AppContext.getInstance().backCommand, true);
    }

    public final void paintOverlay(Graphics g) {
    }

    protected final void handleKey(int keyCode) {
        // While a popup is up, or before any rows have arrived, keys are ignored and nothing is
        // redrawn.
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
                if (opensRows()) {
                    openSelected();
                    // Returning here skips the redraw flag, because opening a row hands the
                    // display to what the row asks for.
                    return;
                }
                break;
        }
        needsRedraw = true;
    }

    protected final void onKeyReleased(int keyCode) {
    }

    protected final void handleCommand(SoftKeyCommand command) {
        if (opensRows() && command == AppContext.getInstance().selectCommand) {
            openSelected();
        } else if (command == AppContext.getInstance().backCommand) {
            onDone();
            // The request is stopped and the queue cleared before showBack, as showBack's contract
            // states.
            AppContext.getInstance().taskQueue.clear();
            showBack();
        } else {
            AppContext.getInstance().mainCanvas.handleCommand(command);
        }
    }

    private void openSelected() {
        // An empty list has nothing to open, and selectedIndex 0 would be out of range.
        if (captions == null || captions.length == 0) {
            return;
        }
        onDone();
        AppContext.getInstance().taskQueue.clear();
        openRow(selectedIndex);
    }

    protected final Image render(Graphics g) {
        // Drawing happens only when flagged and rows exist. Otherwise the back buffer is returned
        // as last drawn.
        if (needsRedraw && captions != null) {
            TextUtil.drawRows(g, captions, details, selectedIndex, getWidth(), getHeight());
            needsRedraw = false;
        }
        return AppContext.getInstance().mainCanvas.backBuffer;
    }

    // int n; n > 0: n rows (readRows); else a message (int code, title, text)
    public void readStream(InputStream stream) {
        try {
            StreamCodec codec = new StreamCodec();
            int count = codec.readInt(stream);
            // The dialog is hidden on both branches, so either the rows or the message replace it.
            AppContext.getInstance().getDialogScreen().hide();
            if (count > 0) {
                captions = new String[count];
                details = new String[count];
                readRows(codec, stream, count);
                // The selection is kept across reloads while it stays in range. For example, row 5
                // selected and a new reply of 3 rows resets it to 0.
                if (selectedIndex >= count) {
                    selectedIndex = 0;
                }
                needsRedraw = true;
                showRows();
            } else {
                showServerMessage(this, codec, stream, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any read failure, a short stream included, shows the unavailable notice for
            // "Information".
            showUnavailable(this, "Information");
        }
    }

    // Reads the count rows of a reply into captions and details (made count long) and the screen's own arrays
    protected abstract void readRows(StreamCodec codec, InputStream stream, int count);

    // Shows the list once its rows are read
    protected void showRows() {
        AppContext.getInstance().mainCanvas.showScreen(this, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
    }

    // Whether Select and Fire open the selected row
    protected boolean opensRows() {
        return true;
    }

    // Asks for what the row opens (the request is stopped and the task queue cleared)
    protected abstract void openRow(int index);

    // Shows the screen Back goes to (the request is stopped and the task queue cleared)
    protected abstract void showBack();
}
