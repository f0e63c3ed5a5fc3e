/*
 * Shows grouped standings tables from a server response as a scrollable list. readStream parses
 * the response into groups plus a per-row highlight array, or shows the server's alert instead.
 * render flattens the groups into one list of group headers and entries, builds a pager over it
 * and paints the visible page. handleKey moves the selection over entries, skipping headers and
 * scrolling the pager. onResponse stores the request thread so back, cancel and onDone can stop
 * it, and the back command discards all parsed data.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

public final class PointsTableScreen extends BaseScreen implements AdLoadListener {
    /**
     * Y position of the next row during render; starts at 2 and grows by one row height plus 1 for
     * each drawn row.
     */
    private int drawY;
    /**
     * Index into rows of the highlighted line; it starts at 0, the first group header, until a key
     * moves it.
     */
    private int selectedIndex;
    /**
     * Pager over rows; offset and endIndex bound the visible page, with endIndex exclusive as
     * render's loop shows. When it is null, render rebuilds it from the current row count and
     * height.
     */
    private Pager scroller;
    /**
     * Request thread handed in by onResponse; clearing its running flag is how this screen stops
     * it, and readStream switches to this screen only while that flag is set.
     */
    private ServerRequestThread loadTask;
    /**
     * Scratch references reused while parsing or painting rows; they carry nothing between calls.
     */
    private AdInfo currentItem;
    /**
     * Groups from the last complete parse; render reads them only while rows is null.
     */
    private AdSource groups;
    /**
     * Flattened display list: header strings and AdInfo entries in group order, so each group's
     * header sits directly before its entries.
     */
    private Vector rows;
    /**
     * Groups being parsed; they become groups only after the whole stream was read, so a failed
     * parse leaves the previous groups in place.
     */
    private AdSource pendingGroups;
    private SquadData currentGroup;
    /**
     * One flag per row index: 1 for entries drawn with the normal row image, 0 for entries filled
     * black; header slots stay 0.
     */
    private int[] highlightFlags;

    public PointsTableScreen() {
        this.drawY = 0;
        this.selectedIndex = 0;
        this.scroller = null;
        this.loadTask = null;
        this.currentItem = null;
        this.groups = null;
        this.rows = null;
        this.pendingGroups = null;
        this.currentGroup = null;
    }

    /**
     * Keys are ignored while a popup or the dialog is up or a repaint is pending, so the selection
     * moves at most once between paints.
     */
    protected final void handleKey(int keyCode) {
        if (!AppContext.getInstance().mainCanvas.popupVisible
                && !AppContext.getInstance().getDialogScreen().running && !this.needsRedraw) {
            switch (AppContext.getInstance().mainCanvas.getGameAction(keyCode)) {
                // Up steps back one row, and one more if it lands on a group header: with
                // selection 5 and row 4 a header, the selection becomes 3.
                case 1:
                    if (this.selectedIndex > 1) {
                        --this.selectedIndex;
                        if (this.rows.elementAt(this.selectedIndex).toString().startsWith("1")
                                && this.selectedIndex > 0) {
                            --this.selectedIndex;
                        }
                    }
                    // Reaching row 1 scrolls up once more so the header in row 0 comes into view;
                    // the loop then scrolls until the selection is on the page.
                    if (this.selectedIndex == 1 && this.scroller.offset > 0) {
                        this.scroller.scrollUp();
                    }
                    while (this.selectedIndex < this.scroller.offset) {
                        this.scroller.scrollUp();
                    }
                    this.needsRedraw = true;
                    AppContext.getInstance().mainCanvas.refresh();
                case 2:
                case 3:
                case 4:
                case 5:
                default:
                    break;
                // Down skips a header the same way and then scrolls until the selection lies
                // before endIndex; the guard compares with the pager's item count, which render
                // set to rows.size().
                case 6:
                    if (this.selectedIndex < this.scroller.itemCount - 1) {
                        ++this.selectedIndex;
                        if (this.rows.elementAt(this.selectedIndex).toString().startsWith("1")) {
                            ++this.selectedIndex;
                        }
                        while (this.selectedIndex >= this.scroller.endIndex) {
                            this.scroller.scrollDown();
                        }
                        this.needsRedraw = true;
                        AppContext.getInstance().mainCanvas.refresh();
                        break;
                    }
                    break;
            }
        }
    }

    protected final void onKeyReleased(int keyCode) {
    }

    protected final void handleCommand(SoftKeyCommand command) {
        // Back stops the pending request, empties the task queue, returns to the remembered screen
        // or the main menu and unregisters this screen from AppContext, then nulls the data fields
        // so no parsed data is kept.
        if (command == AppContext.getInstance().backCommand) {
            if (AppContext.getInstance().taskQueue != null) {
                AppContext.getInstance().taskQueue.clear();
            }
            this.scroller = null;
            this.selectedIndex = 0;
            if (this.loadTask != null) {
                this.loadTask.running = false;
                this.loadTask = null;
            }
            if (AppContext.getInstance().taskQueue != null) {
                AppContext.getInstance().taskQueue.clear();
            }
            if (AppContext.getInstance().currentScreen != null) {
                AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().currentScreen, 0,
                        AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
            } else {
                AppContext.getInstance().showMainMenu();
            }
            System.gc();
            Runtime.getRuntime().gc();
            AppContext.getInstance().pointsTableScreen = null;
            PointsTableScreen self = this;
            self.scroller = null;
            self.loadTask = null;
            self.groups = null;
            self.rows = null;
            self.pendingGroups = null;
            self.currentGroup = null;
            System.gc();
            Runtime.getRuntime().gc();
        } else if (command == AppContext.getInstance().cancelCommand) {
            AppContext.getInstance().getDialogScreen().continueToNext();
            System.gc();
            Runtime.getRuntime().gc();
            if (this.loadTask != null) {
                this.loadTask.running = false;
                this.loadTask = null;
            }
        } else {
            // All other commands go to the canvas's shared handling.
            AppContext.getInstance().mainCanvas.handleCommand(command);
        }
    }

    /**
     * Repaints into the canvas back buffer only when needsRedraw is set, and returns that buffer
     * in every case. Because rows are built here from groups, a successful parse must have set
     * groups before the first repaint.
     */
    protected final Image render(Graphics g) {
        if (this.needsRedraw) {
            g.setColor(4587777);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            this.getWidth();
            Graphics g2 = g;
            PointsTableScreen self = this;
            // rows is built only while it is null and then reused by later repaints, so new groups
            // appear only once rows is null again.
            if (self.rows == null) {
                PointsTableScreen target = self;
                target.rows = new Vector<>();
                target.rows.removeAllElements();
                // group header rows are stored as strings prefixed with "1"
                for (int i = 0; i < target.groups.size(); ++i) {
                    target.currentGroup = (SquadData) target.groups.get(i);
                    target.rows.addElement(new StringBuffer().append("1").append(target.currentGroup.extra).toString());
                    for (int j = 0; j < target.currentGroup.matches.size(); ++j) {
                        target.currentItem = (AdInfo) target.currentGroup.matches.elementAt(j);
                        target.rows.addElement(target.currentItem);
                    }
                }
            }
            // Rows per page is the height divided by one row height plus its 1-pixel gap: a
            // 260-pixel screen with 25-pixel rows gives 10.
            if (self.scroller == null) {
                self.scroller = new Pager(self.rows.size(), this.getHeight(),
                        this.getHeight()
                                / (AppContext.getInstance().getImageCache().getMainMenuSelected().getHeight() + 1));
                AppContext.getInstance().mainCanvas.refresh();
            }
            // Every header and entry advances drawY by the same step the pager's page size was
            // computed from.
            self.drawY = 2;
            Image rowImage = AppContext.getInstance().getImageCache().getMainMenuNormal();
            for (int i = self.scroller.offset; i < self.scroller.endIndex; ++i) {
                if (self.rows.elementAt(i) instanceof AdInfo) {
                    self.currentItem = (AdInfo) self.rows.elementAt(i);
                    // The selected entry uses the selected row image and title font row 0. Columns
                    // sit at 3 to 8 cell widths plus 4, for example 64, 84, 104, 124, 144 and 164
                    // with 20-pixel cells.
                    if (i == self.selectedIndex) {
                        g2.drawImage(AppContext.getInstance().getImageCache().getMainMenuSelected(), 0, self.drawY,
                                0);
                        BitmapFont.current = AppContext.getInstance().getTitleFont();
                        BitmapFont.current.setRow(0);
                        TextUtil.drawText(self.currentItem.subtitle, 2, self.drawY + 5, g2);
                        try {
                            // The image sits at x 30, centered vertically in the row; any
                            // exception while drawing it is ignored so the rest of the row still
                            // paints.
                            if (self.currentItem.image != null) {
                                g2.drawImage(
                                        self.currentItem.image, 30, 1 + self.drawY
                                                + (AppContext.getInstance().getImageCache().getMainMenuSelected()
                                                .getHeight()
                                                - self.currentItem.image.getHeight())
                                                / 2,
                                        0);
                            }
                        } catch (Exception e) {
                            ;
                        }
                        TextUtil.drawText(self.currentItem.body,
                                AppContext.getInstance().mainCanvas.getCellWidth() * 3 + 4,
                                self.drawY + 5, g2);
                        TextUtil.drawText(self.currentItem.footer,
                                4 + (AppContext.getInstance().mainCanvas.getCellWidth() << 2),
                                self.drawY + 5, g2);
                        TextUtil.drawText(self.currentItem.link,
                                AppContext.getInstance().mainCanvas.getCellWidth() * 5 + 4,
                                self.drawY + 5, g2);
                        TextUtil.drawText(self.currentItem.headline,
                                AppContext.getInstance().mainCanvas.getCellWidth() * 6 + 4,
                                self.drawY + 5, g2);
                        TextUtil.drawText(self.currentItem.extra,
                                AppContext.getInstance().mainCanvas.getCellWidth() * 7 + 4,
                                self.drawY + 5, g2);
                        TextUtil.drawText(self.currentItem.sender,
                                4 + (AppContext.getInstance().mainCanvas.getCellWidth() << 3),
                                self.drawY + 5, g2);
                        self.drawY = self.drawY
                                + AppContext.getInstance().getImageCache().getMainMenuSelected().getHeight() + 1;
                    } else {
                        // Other entries get the normal row image if flagged in highlightFlags and
                        // a black fill otherwise, then the small font row 1.
                        if (self.highlightFlags[i] == 1) {
                            g2.drawImage(rowImage, 0, self.drawY, 0);
                        } else {
                            g2.setColor(0);
                            g2.fillRect(0, self.drawY, self.getWidth(),
                                    self.drawY + rowImage.getHeight() + 1);
                        }
                        BitmapFont.current = AppContext.getInstance().getSmallFont();
                        BitmapFont.current.setRow(1);
                        TextUtil.drawText(self.currentItem.subtitle, 2, self.drawY + 5, g2);
                        // An entry without an image throws inside this try and is left without
                        // one.
                        try {
                            g2.drawImage(
                                    self.currentItem.image, 30, 1 + self.drawY
                                            + (AppContext.getInstance().getImageCache().getMainMenuSelected().getHeight()
                                            - self.currentItem.image.getHeight())
                                            / 2,
                                    0);
                        } catch (Exception e) {
                            ;
                        }
                        TextUtil.drawText(self.currentItem.body,
                                AppContext.getInstance().mainCanvas.getCellWidth() * 3 + 4,
                                self.drawY + 5, g2);
                        TextUtil.drawText(self.currentItem.footer,
                                4 + (AppContext.getInstance().mainCanvas.getCellWidth() << 2),
                                self.drawY + 5, g2);
                        TextUtil.drawText(self.currentItem.link,
                                AppContext.getInstance().mainCanvas.getCellWidth() * 5 + 4,
                                self.drawY + 5, g2);
                        TextUtil.drawText(self.currentItem.headline,
                                AppContext.getInstance().mainCanvas.getCellWidth() * 6 + 4,
                                self.drawY + 5, g2);
                        TextUtil.drawText(self.currentItem.extra,
                                AppContext.getInstance().mainCanvas.getCellWidth() * 7 + 4,
                                self.drawY + 5, g2);
                        TextUtil.drawText(self.currentItem.sender,
                                4 + (AppContext.getInstance().mainCanvas.getCellWidth() << 3),
                                self.drawY + 5, g2);
                        self.drawY = self.drawY
                                + AppContext.getInstance().getImageCache().getMainMenuSelected().getHeight() + 1;
                    }
                } else if (self.rows.elementAt(i).toString().startsWith("1")) {
                    // A header shows the group name after its leading marker and the column labels
                    // at the same x positions as the entry columns, 10 pixels down instead of 5.
                    String header = self.rows.elementAt(i).toString();
                    g2.setColor(6908265);
                    g2.fillRect(0, self.drawY, self.getWidth(),
                            self.drawY + rowImage.getHeight() + 1);
                    BitmapFont.current = AppContext.getInstance().getPrimaryFont();
                    BitmapFont.current.setRow(1);
                    TextUtil.drawText(header.substring(1, header.length()), 5, self.drawY + 10, g2);
                    BitmapFont.current = AppContext.getInstance().getPrimaryFont();
                    BitmapFont.current.setRow(1);
                    TextUtil.drawText("P", AppContext.getInstance().mainCanvas.getCellWidth() * 3 + 4,
                            self.drawY + 10, g2);
                    TextUtil.drawText("W", 4 + (AppContext.getInstance().mainCanvas.getCellWidth() << 2),
                            self.drawY + 10, g2);
                    TextUtil.drawText("L", AppContext.getInstance().mainCanvas.getCellWidth() * 5 + 4,
                            self.drawY + 10, g2);
                    TextUtil.drawText("T", AppContext.getInstance().mainCanvas.getCellWidth() * 6 + 4,
                            self.drawY + 10, g2);
                    TextUtil.drawText("Pt", AppContext.getInstance().mainCanvas.getCellWidth() * 7 + 4,
                            self.drawY + 10, g2);
                    TextUtil.drawText("NR",
                            4 + (AppContext.getInstance().mainCanvas.getCellWidth() << 3), self.drawY + 10, g2);
                    self.drawY = self.drawY
                            + AppContext.getInstance().getImageCache().getMainMenuSelected().getHeight() + 1;
                } else {
                    // Rows that are neither entries nor headers draw nothing and do not advance
                    // drawY.
                    self.rows.elementAt(i).toString().startsWith("2");
                }
            }
            // Clearing the flag lets handleKey act on keys again.
            this.needsRedraw = false;
        }
        return AppContext.getInstance().mainCanvas.backBuffer;
    }

    /**
     * Status 1 is followed by the highlight count, the group count and, for each group, its name,
     * its entry count and its entries; any other status carries an alert instead.
     */
    public final void readStream(InputStream inputStream) {
        if (AppContext.getInstance().taskQueue != null) {
            AppContext.getInstance().taskQueue.clear();
        }
        AppContext.getInstance().getImageCache().clearCache();
        StreamCodec streamCodec = new StreamCodec();
        this.pendingGroups = new AdSource();
        try {
            int status = streamCodec.readInt(inputStream);
            if (status == 1) {
                int highlightCount = streamCodec.readInt(inputStream);
                int groupCount = streamCodec.readInt(inputStream);
                // For each group, flags grow by one header slot plus one slot per entry, so their
                // indexes match the flattened rows, and the first highlightCount entries of every
                // group get 1. With highlightCount 2 and groups of 3 and 2 entries, flags has
                // length 7 with indexes 1, 2, 5 and 6 set.
                int[] flags = new int[0];
                for (int g = 0; g < groupCount; ++g) {
                    SquadData squad = new SquadData();
                    squad.extra = streamCodec.readString(inputStream);
                    int matchCount = streamCodec.readInt(inputStream);
                    int base = flags.length;
                    int[] grown = new int[base + matchCount + 1];
                    System.arraycopy(flags, 0, grown, 0, base);
                    for (int j = 1; j <= matchCount && j <= highlightCount; ++j) {
                        grown[base + j] = 1;
                    }
                    flags = grown;
                    for (int j = 0; j < matchCount; ++j) {
                        AdInfo item = new AdInfo();
                        // Each entry is an image flag, the image only when the flag is 1, then
                        // seven strings in fixed order; an image that fails to decode is skipped
                        // and reading goes on with the strings.
                        int hasImage = streamCodec.readInt(inputStream);
                        if (hasImage == 1) {
                            try {
                                item.image = streamCodec.readImage(inputStream);
                                new StringBuffer().append(item.image.getWidth()).append("_")
                                        .append(item.image.getHeight()).toString();
                            } catch (Exception e) {
                                ;
                            }
                        }
                        item.subtitle = streamCodec.readString(inputStream);
                        item.body = streamCodec.readString(inputStream);
                        item.footer = streamCodec.readString(inputStream);
                        item.link = streamCodec.readString(inputStream);
                        item.headline = streamCodec.readString(inputStream);
                        item.extra = streamCodec.readString(inputStream);
                        item.sender = streamCodec.readString(inputStream);
                        squad.matches.addElement(item);
                    }
                    this.pendingGroups.add(squad);
                }
                // Results are published only after the whole stream is parsed, and the screen is
                // shown only while the request is still running, so a cancelled load just stores
                // the data.
                this.highlightFlags = flags;
                this.groups = this.pendingGroups;
                if (this.loadTask != null && this.loadTask.running) {
                    AppContext.getInstance().mainCanvas.showScreen(this, 0,
                            AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
                }
            } else {
                // An alert has a type, a title and a text, plus one more string for types 12 and
                // 22 that is kept in AppContext or the canvas. The request is stopped, the alert
                // is shown and the previous screen or main menu is restored.
                int alertType = streamCodec.readInt(inputStream);
                String alertTitle = streamCodec.readString(inputStream);
                String alertText = streamCodec.readString(inputStream);
                if (alertType == 12) {
                    AppContext.pendingUrl = streamCodec.readString(inputStream);
                } else if (alertType == 22) {
                    AppContext.getInstance().mainCanvas.pendingLink = streamCodec.readString(inputStream);
                }
                if (this.loadTask != null) {
                    this.loadTask.running = false;
                    AppContext.getInstance().startTime = 0L;
                    this.loadTask = null;
                }
                AppContext.getInstance().getMenuCodes().show(alertType, alertTitle, alertText, true);
                if (AppContext.getInstance().currentScreen != null) {
                    AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().currentScreen, 0,
                            AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
                } else {
                    AppContext.getInstance().showMainMenu();
                }
            }
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            // A read failure stops the request, hides the progress dialog and shows a generic
            // notice; groups and highlightFlags keep their earlier values.
            AppContext.isExiting = false;
            if (this.loadTask != null) {
                this.loadTask.running = false;
                this.loadTask = null;
            }
            System.gc();
            Runtime.getRuntime().gc();
            AppContext.getInstance().getDialogScreen().hide();
            AppContext.getInstance().getMenuCodes().show(5, "Info",
                    "Data is not available. Please retry later.", true);
            if (AppContext.getInstance().currentScreen != null) {
                AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().currentScreen, 0,
                        AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
            } else {
                AppContext.getInstance().showMainMenu();
            }
        }
    }

    /**
     * Keeping the request thread lets back, cancel, onDone and readStream check or clear its
     * running flag.
     */
    public final void onResponse(ServerRequestThread task) {
        this.loadTask = task;
    }

    public final void initCommands() {
        AppContext.getInstance().mainCanvas.setCommands(null, AppContext.getInstance().backCommand, true);
    }

    public final void paintOverlay(Graphics graphics) {
    }

    /**
     * Stops the request and drops the pager so the next paint rebuilds it; rows and groups are
     * kept.
     */
    public final void onDone() {
        if (this.loadTask != null) {
            this.loadTask.running = false;
            this.loadTask = null;
        }
        this.scroller = null;
        AppContext.getInstance().startTime = 0L;
        System.gc();
        Runtime.getRuntime().gc();
    }
}
