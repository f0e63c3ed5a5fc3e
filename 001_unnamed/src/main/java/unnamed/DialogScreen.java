/*
 * Reads a server reply into a grid of cells, three per row, moves the selection with the arrow
 * keys and opens a cell with Fire or Select. onResponse records the request thread. readStream
 * shows the grid only while that thread is still running, so after Back has called onDone a late
 * reply fills cells without switching screens. Opening a cell sets AppContext.screenMode from the
 * cell and asks AppContext to show the cell's content, passing this screen.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

// Server content of type 1: a grid of icons, each opening server content of its own type
public final class DialogScreen extends BaseScreen implements AdLoadListener {
    /**
     * Cell i lies in row i / 3 and column i % 3.
     */
    private static final int COLUMNS = 3;
    /**
     * The request in flight; set by onResponse, stopped and cleared by onDone.
     */
    private ServerRequestThread request = null;
    private ListCell[] cells = null;
    private int selectedIndex = 0;

    public final void initCommands() {
        AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().selectCommand, AppContext.getInstance().backCommand, true);
    }

    public final void paintOverlay(Graphics g) {
    }

    protected final void handleKey(int keyCode) {
        if (AppContext.getInstance().mainCanvas.popupVisible || cells == null) {
            return;
        }
        switch (getCanvas().getGameAction(keyCode)) {
            // Left and Right step through the index in order, so Left on the first cell of a row
            // moves to the last cell of the row above.
            case Canvas.LEFT:
                if (selectedIndex > 0) {
                    selectedIndex--;
                }
                break;
            case Canvas.RIGHT:
                if (selectedIndex < cells.length - 1) {
                    selectedIndex++;
                }
                break;
            case Canvas.UP:
                // Up moves one row: from 4 to 1; in the first row (0 to 2) it stays.
                if (selectedIndex >= COLUMNS) {
                    selectedIndex -= COLUMNS;
                }
                break;
            case Canvas.DOWN:
                // Down only when that cell exists: with 7 cells, 4 moves to 7? No, 7 is not below
                // 7, so the selection stays at 4.
                if (selectedIndex + COLUMNS < cells.length) {
                    selectedIndex += COLUMNS;
                }
                break;
            case Canvas.FIRE:
                openCell();
                // No redraw is flagged because the cell opens another screen.
                return;
        }
        needsRedraw = true;
    }

    protected final void onKeyReleased(int keyCode) {
    }

    protected final void handleCommand(SoftKeyCommand command) {
        if (command == AppContext.getInstance().selectCommand) {
            openCell();
        } else if (command == AppContext.getInstance().backCommand) {
            // The request is stopped first so that a reply arriving afterwards does not bring this
            // screen back.
            onDone();
            AppContext.getInstance().popScreen();
        } else {
            AppContext.getInstance().mainCanvas.handleCommand(command);
        }
    }

    private void openCell() {
        if (cells == null || cells.length == 0) {
            return;
        }
        ListCell cell = cells[selectedIndex];
        // count holds the cell's screen type, slot its id and offset its sub type, as readStream
        // stores them.
        AppContext.screenMode = cell.count;
        AppContext.getInstance().showScreen(cell.slot, cell.offset, this);
    }

    protected final Image render(Graphics g) {
        if (needsRedraw && cells != null) {
            g.setColor(0x460101);
            g.fillRect(0, 0, getWidth(), getHeight());
            int cellWidth = getWidth() / COLUMNS;
            int cellHeight = 27 + AppContext.getInstance().getSmallFont().getCharHeight() + 8;
            // The first visible row is chosen so that the selected row is the last one that fits.
            // Example: height 200 and cell height 50 fit 4 rows; selection 13 is in row 4, so
            // firstRow = 4 - 3 = 1. Near the top this is negative and clamped to 0.
            int firstRow = selectedIndex / COLUMNS - (getHeight() / cellHeight - 1);
            if (firstRow < 0) {
                firstRow = 0;
            }
            // Rows below the area are still drawn but fall outside the back buffer.
            for (int i = firstRow * COLUMNS; i < cells.length; i++) {
                int x = (i % COLUMNS) * cellWidth;
                int y = (i / COLUMNS - firstRow) * cellHeight + 2;
                if (i == selectedIndex) {
                    g.setColor(0xF4A21A);
                    g.fillRect(x + 1, y, cellWidth - 2, cellHeight - 2);
                }
                if (cells[i].icon != null) {
                    // The icon is centred across the cell's width.
                    g.drawImage(cells[i].icon, x + (cellWidth - cells[i].icon.getWidth()) / 2, y + 2, 0);
                }
                BitmapFont.current = AppContext.getInstance().getSmallFont();
                // Row 0 of the small font is used for the selected cell, row 1 for the others.
                BitmapFont.current.setRow(i == selectedIndex ? 0 : 1);
                // Clipped to the cell so a long label is cut at its edges; the full clip is
                // restored for the next cell.
                g.setClip(x + 1, y, cellWidth - 2, cellHeight);
                TextUtil.drawText(cells[i].label, x + (cellWidth - BitmapFont.current.stringWidth(cells[i].label)) / 2, y + 31, g);
                g.setClip(0, 0, getWidth(), getHeight());
            }
            needsRedraw = false;
        }
        return AppContext.getInstance().mainCanvas.backBuffer;
    }

    // int status; 1: int n, n x {int id, String label, String hint, int hasIcon [+ image], int screenType, int subType};
    // else a message (int code, title, text)
    public final void readStream(InputStream stream) {
        try {
            StreamCodec codec = new StreamCodec();
            int status = codec.readInt(stream);
            // The loading dialog hides whatever the status is.
            AppContext.getInstance().getDialogScreen().hide();
            if (status == 1) {
                int count = codec.readInt(stream);
                ListCell[] newCells = new ListCell[count];
                for (int i = 0; i < count; i++) {
                    ListCell cell = new ListCell(this);
                    cell.slot = codec.readInt(stream);
                    cell.label = codec.readString(stream);
                    // The hint is read only to keep the stream in step.
                    codec.readString(stream);
                    // An image follows only when the flag is 1.
                    if (codec.readInt(stream) == 1) {
                        cell.icon = codec.readImage(stream);
                    }
                    cell.count = codec.readInt(stream);
                    cell.offset = codec.readInt(stream);
                    newCells[i] = cell;
                }
                // The new grid replaces the old one only after every cell has been read, so a read
                // that fails leaves the previous grid.
                cells = newCells;
                selectedIndex = 0;
                if (request != null && request.running) {
                    AppContext.getInstance().mainCanvas.showScreen(this, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
                    if (AppContext.getInstance().currentScreen != null) {
                        AppContext.getInstance().pushScreen();
                    }
                }
            } else {
                // Any status other than 1 carries a message; with linked set, code 22 also brings
                // a link.
                showServerMessage(this, codec, stream, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showUnavailable(this, "Information");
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
