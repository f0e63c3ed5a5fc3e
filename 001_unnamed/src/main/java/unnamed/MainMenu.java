/*
 * Draws and drives a scrolling main menu of icon rows and an options popup of text labels. Each
 * choice is sent to another screen or a server request through AppContext and NotificationHelper.
 * The constructor builds seven fixed IconEntry rows, and readStream can insert extra rows sent by
 * the server, recording the last one in lastItem so openItem can remap row indexes. render
 * repaints the rows only when needsRedraw is set, and it rebuilds the Pager whenever that has been
 * reset to null. Key and soft-key input share the AppContext flag isNetworkBusy: while it is set,
 * paintOverlay shows the labels popup, and up, down and select act on subIndex instead of
 * selectedIndex.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

/**
 * onResponse keeps the server request thread, and readStream, which parses the server reply, stops
 * that thread once the reply is handled.
 */
public final class MainMenu extends BaseScreen implements AdLoadListener {
    /**
     * Index into items of the highlighted row. It is reset to 0 after each choice, so the menu
     * reopens at the top.
     */
    public byte selectedIndex = 0;
    /**
     * Passed to Pager as the page size. It starts at 7, the number of built-in rows, and becomes 8
     * once readStream has read a server reply or failed.
     */
    private byte pageSize = 7;
    /**
     * Position within labels of the highlighted popup option. It is zeroed each time menuCommand
     * opens the popup.
     */
    private byte subIndex = 0;
    /**
     * IconEntry rows in display order. Server rows are inserted among them, so the index of a
     * built-in row can shift.
     */
    private Vector items = new Vector();
    /**
     * Built lazily by render. It is set to null wherever the row count or selection is reset, so
     * the next render computes paging afresh.
     */
    public Pager pager = null;
    /**
     * Popup options, whose positions match the subIndex cases handled on select. Case 5,
     * clearSession, can only be reached on the six-label branch.
     */
    private String[] labels = null;
    /**
     * Height of the selected-row background image. It serves as the row pitch, plus 2 pixels, and
     * centers icons and text within a row.
     */
    private int rowHeight = 0;
    /**
     * Vertical inset that centers an icon inside a row; for example, a 30-pixel row with a
     * 20-pixel icon gives (30-20)/2 = 5.
     */
    private int topOffset = 0;
    /**
     * Width of the first row's icon, used to place every label to the right of the icon column.
     */
    private int iconWidth = 0;
    /**
     * Most recent row read from the server. Its offsetY is the 1-based row position, and its
     * offsetX and index are passed on when that row is opened.
     */
    private IconEntry lastItem;
    /**
     * Request thread handed to onResponse. readStream clears its running flag and drops it once
     * the reply is handled.
     */
    private ServerRequestThread callback;

    public MainMenu() {
        // The device model test is a case-insensitive substring match on "son" or "nok". Matching
        // devices get five labels, without the sixth option.
        if (AppContext.getInstance().getDeviceModel().toLowerCase().indexOf("son") >= 0 || AppContext.getInstance().getDeviceModel().toLowerCase().indexOf("nok") >= 0) {
            this.labels = new String[]{"Open", "Settings", "Feedback", "My Profile", "About"};
        } else {
            this.labels = new String[]{"Open", "Settings", "Feedback", "My Profile", "About", "Key Setup"};
        }
        // Each entry is built from a label and two images loaded from paths prefixed with
        // AppContext.pathSeparator.
        IconEntry currentMatches = new IconEntry(this, "Current Matches", TextUtil.loadImage(new StringBuffer().append(AppContext.getInstance().pathSeparator).append("live_over.png").toString()), TextUtil.loadImage(new StringBuffer().append(AppContext.getInstance().pathSeparator).append("live.jpg").toString()));
        IconEntry recentMatches = new IconEntry(this, "Recent Matches", TextUtil.loadImage(new StringBuffer().append(AppContext.getInstance().pathSeparator).append("recent_match_over.png").toString()), TextUtil.loadImage(new StringBuffer().append(AppContext.getInstance().pathSeparator).append("recent_sel_ico.jpg").toString()));
        IconEntry schedule = new IconEntry(this, "Schedule", TextUtil.loadImage(new StringBuffer().append(AppContext.getInstance().pathSeparator).append("schdule_over.png").toString()), TextUtil.loadImage(new StringBuffer().append(AppContext.getInstance().pathSeparator).append("calendar_sel_ico.jpg").toString()));
        IconEntry results = new IconEntry(this, "Results", TextUtil.loadImage(new StringBuffer().append(AppContext.getInstance().pathSeparator).append("results_over.png").toString()), TextUtil.loadImage(new StringBuffer().append(AppContext.getInstance().pathSeparator).append("results.jpg").toString()));
        IconEntry news = new IconEntry(this, "News", TextUtil.loadImage(new StringBuffer().append(AppContext.getInstance().pathSeparator).append("news_over.png").toString()), TextUtil.loadImage(new StringBuffer().append(AppContext.getInstance().pathSeparator).append("news_sel_ico.jpg").toString()));
        IconEntry help = new IconEntry(this, "Help", TextUtil.loadImage(new StringBuffer().append(AppContext.getInstance().pathSeparator).append("help_over.png").toString()), TextUtil.loadImage(new StringBuffer().append(AppContext.getInstance().pathSeparator).append("help_sel_ico.jpg").toString()));
        IconEntry genius = new IconEntry(this, "Cricket Genius", TextUtil.loadImage(new StringBuffer().append(AppContext.getInstance().pathSeparator).append("genius_over.png").toString()), TextUtil.loadImage(new StringBuffer().append(AppContext.getInstance().pathSeparator).append("genius.png").toString()));
        // Insertion order fixes the row indexes that openItem switches on: 0 is current matches
        // through 4 news, then the genius row at 5 and Help at 6.
        this.items.addElement(currentMatches);
        this.items.addElement(recentMatches);
        this.items.addElement(schedule);
        this.items.addElement(results);
        this.items.addElement(news);
        this.items.addElement(genius);
        this.items.addElement(help);
        // Row metrics are taken once here, from the selected-row background and the first row's
        // icon. Rows inserted later by readStream reuse them.
        this.rowHeight = AppContext.getInstance().getImageCache().getMainMenuSelected().getHeight();
        this.topOffset = (this.rowHeight - ((IconEntry) this.items.elementAt(0)).image.getHeight()) / 2;
        this.iconWidth = ((IconEntry) this.items.elementAt(0)).image.getWidth();
    }

    /**
     * Picks the soft keys for the current state: select and cancel while the popup flag is set,
     * only cancel while the dialog screen runs, otherwise menu and exit. The popup flag is checked
     * first, so it wins if both hold.
     */
    public final void initCommands() {
        if (AppContext.getInstance().isNetworkBusy) {
            AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().selectCommand, AppContext.getInstance().cancelCommand, true);
        } else if (AppContext.getInstance().getDialogScreen().running) {
            AppContext.getInstance().mainCanvas.setCommands(null, AppContext.getInstance().cancelCommand, true);
        } else {
            AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().menuCommand, AppContext.getInstance().exitCommand, true);
        }
    }

    protected final void handleKey(int keyCode) {
        // Keys are ignored while a canvas popup or the dialog is showing, and also while
        // needsRedraw is still pending. A second press therefore cannot act before the previous
        // move has been painted.
        if (!AppContext.getInstance().mainCanvas.popupVisible && !AppContext.getInstance().getDialogScreen().running && !this.needsRedraw) {
            // Game actions follow the MIDP Canvas constants: 1 is UP, 6 is DOWN and 8 is FIRE. Any
            // other action falls to default and does nothing.
            switch (AppContext.getInstance().mainCanvas.getGameAction(keyCode)) {
                case 1:
                    // Up moves the popup highlight when the popup flag is set, and also when the
                    // menu selection is already at row 0. subIndex stops at 0.
                    if (AppContext.getInstance().isNetworkBusy || this.selectedIndex <= 0) {
                        if (this.subIndex > 0) {
                            this.subIndex--;
                            getCanvas().refresh();
                            return;
                        }
                        return;
                    }
                    this.selectedIndex--;
                    // Scrolling up happens only once the selection moves above the first visible
                    // row, pager.offset.
                    if (this.selectedIndex < this.pager.offset) {
                        this.pager.scrollUp();
                    }
                    this.needsRedraw = true;
                    getCanvas().refresh();
                    return;
                case 6:
                    if (!AppContext.getInstance().isNetworkBusy) {
                        if (this.selectedIndex < this.items.size() - 1) {
                            this.selectedIndex++;
                            // Down scrolls only when the new selection reaches pager.endIndex and
                            // the pager reports it can scroll. The selection stops at the last
                            // item.
                            if (this.selectedIndex >= this.pager.endIndex && this.pager.scrollable && this.selectedIndex >= this.pager.endIndex - 1) {
                                this.pager.scrollDown();
                            }
                            this.needsRedraw = true;
                            getCanvas().refresh();
                            return;
                        }
                        return;
                    } else if (this.subIndex < this.labels.length - 1) {
                        this.subIndex++;
                        getCanvas().refresh();
                        return;
                    } else {
                        return;
                    }
                case 8:
                    // Fire in popup mode clears the flag before dispatching, so the popup is gone
                    // once the chosen action runs. Cases follow label order: open the row, video
                    // screen, photo screen, profile form, about, clearSession.
                    if (AppContext.getInstance().isNetworkBusy) {
                        AppContext.getInstance().isNetworkBusy = false;
                        switch (this.subIndex) {
                            case 0:
                                openItem(this.selectedIndex);
                                break;
                            case 1:
                                AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getVideoScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
                                break;
                            case 2:
                                AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getPhotoScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
                                break;
                            case 3:
                                // The profile form opens with profileUpdate true only when
                                // preference slots 1 and 2 both hold a non-empty value. A null or
                                // empty value in either slot sets it false.
                                String alertsOn1 = AppContext.getInstance().prefs.getValue(1);
                                String alertsOn2 = AppContext.getInstance().prefs.getValue(2);
                                if (alertsOn1 == null || alertsOn1.equals("") || alertsOn2 == null || alertsOn2.equals("")) {
                                    AppContext.getInstance().getRegistrationForm().profileUpdate = false;
                                } else {
                                    AppContext.getInstance().getRegistrationForm().profileUpdate = true;
                                }
                                AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getRegistrationForm(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
                                break;
                            case 4:
                                showAbout();
                                break;
                            case 5:
                                clearSession();
                                break;
                        }
                    } else {
                        openItem(this.selectedIndex);
                    }
                    // After any fire, paging and selection are reset and a redraw is requested.
                    // Returning to this menu then shows row 0 with a freshly built Pager.
                    this.pager = null;
                    this.needsRedraw = true;
                    this.selectedIndex = 0;
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Blanks preference slots 5 and 4 and nulls statsScreen on AppContext before getStatsScreen()
     * is made the current displayable. It then refreshes the main canvas.
     */
    private static void clearSession() {
        AppContext.getInstance().prefs.setValue("", 5);
        AppContext.getInstance().prefs.setValue("", 4);
        AppContext.getInstance().statsScreen = null;
        AppContext.getInstance().display.setCurrent(AppContext.getInstance().getStatsScreen());
        AppContext.getInstance().mainCanvas.refresh();
    }

    /**
     * Synchronized with readStream, so rows are not drawn while the items vector changes. Rows are
     * drawn only when needsRedraw is set, which this clears. The scroll indicator is drawn on
     * every call while the pager can scroll, and the main canvas back buffer is returned either
     * way.
     */
    protected final synchronized Image render(Graphics g) {
        if (this.needsRedraw) {
            if (this.pager == null) {
                // The Pager gets the page size, the height minus the 2-pixel top margin, and how
                // many rows fit at rowHeight+1 pixels each; for example, height 200 with 30-pixel
                // rows gives 200/31 = 6.
                this.pager = new Pager(this.pageSize, getHeight() - 2, getHeight() / (this.rowHeight + 1));
            }
            // The whole area is filled first and the brand image drawn centered, so rows paint
            // over a cleared background.
            g.setColor(4587777);
            g.fillRect(0, 0, getWidth(), getHeight());
            Image logo = AppContext.getInstance().getImageCache().getBrandBackground();
            g.drawImage(logo, (getWidth() - logo.getWidth()) / 2, (getHeight() - logo.getHeight()) / 2, 0);
            int rowY = 2;
            for (int i = this.pager.offset; i < this.pager.endIndex; i++) {
                g.setFont(AppContext.getInstance().getBoldFont());
                // The selected row gets black text on the selected background with its highlight
                // image. Other rows get white text (16777215) on the normal background with the
                // plain image. A null image is skipped.
                if (i == this.selectedIndex) {
                    g.setColor(0);
                    g.drawImage(AppContext.getInstance().getImageCache().getMainMenuSelected(), 1, rowY, 0);
                    if (((IconEntry) this.items.elementAt(i)).highlightImage != null) {
                        g.drawImage(((IconEntry) this.items.elementAt(i)).highlightImage, 15, this.topOffset + rowY, 0);
                    }
                } else {
                    g.setColor(16777215);
                    g.drawImage(AppContext.getInstance().getImageCache().getMainMenuNormal(), 1, rowY, 0);
                    if (((IconEntry) this.items.elementAt(i)).image != null) {
                        g.drawImage(((IconEntry) this.items.elementAt(i)).image, 15, this.topOffset + rowY, 0);
                    }
                }
                // Label x leaves 10 pixels, plus the icon width, plus 15; for example, a 20-pixel
                // icon puts the text at 45. The text is centered vertically by half the gap
                // between rowHeight and the font height.
                g.drawString(((IconEntry) this.items.elementAt(i)).label, 10 + this.iconWidth + 15, ((this.rowHeight - g.getFont().getHeight()) / 2) + rowY, 0);
                // Rows are stacked rowHeight+2 pixels apart, starting at y=2.
                rowY += this.rowHeight + 2;
            }
            this.needsRedraw = false;
        }
        // With no pager, or when every row fits, no scroll indicator is drawn.
        if (this.pager == null || !this.pager.scrollable) return AppContext.getInstance().mainCanvas.backBuffer;
        AppContext instance = AppContext.getInstance();
        // The scroll indicator uses a strip 4 pixels from the right edge, starting at y=2, with
        // the pager's view height, step and scroll offset.
        int barX = getWidth() - 4;
        int viewHeight = this.pager.viewHeight;
        int step = this.pager.step;
        int scrollOffset = this.pager.scrollOffset;
        AppContext.getInstance();
        instance.drawStripeBackground(g, barX, 2, viewHeight, step, scrollOffset);
        return AppContext.getInstance().mainCanvas.backBuffer;
    }

    /**
     * Exit, yes and no form an exit confirmation. Exit sets isLoggedIn and shows a prompt with the
     * transfer summary; a following yes quits the midlet and no dismisses the prompt. A yes
     * without that flag instead hides the popup, sets isExiting and requests the recent matches
     * list.
     */
    protected final void handleCommand(SoftKeyCommand command) {
        if (command == AppContext.getInstance().exitCommand) {
            AppContext.getInstance().isLoggedIn = true;
            MessagePanel menuCodes = AppContext.getInstance().getMenuCodes();
            String transferSummary = AppContext.getInstance().getTransferSummary();
            menuCodes.show(6, "GPRS used", new StringBuffer().append(transferSummary).append("\n Are you sure you want to exit?").toString(), true);
        } else if (command == AppContext.getInstance().yesCommand && AppContext.getInstance().isLoggedIn) {
            AppContext.getInstance().midlet.exit();
        } else if (command == AppContext.getInstance().yesCommand) {
            AppContext.getInstance().mainCanvas.popupVisible = false;
            AppContext.isExiting = true;
            NotificationHelper.requestRecentMatchesList(AppContext.getInstance().getMatchListScreen());
        } else if (command == AppContext.getInstance().noCommand && AppContext.getInstance().isLoggedIn) {
            AppContext.getInstance().mainCanvas.popupVisible = false;
            AppContext.getInstance().isLoggedIn = false;
            initCommands();
            getCanvas().refresh();
        } else if (command == AppContext.getInstance().menuCommand) {
            this.subIndex = 0;
            AppContext.getInstance().isNetworkBusy = true;
            getCanvas().refresh();
        } else if (command == AppContext.getInstance().selectCommand) {
            if (AppContext.getInstance().isNetworkBusy) {
                AppContext.getInstance().isNetworkBusy = false;
                switch (this.subIndex) {
                    case 0:
                        openItem(this.selectedIndex);
                        break;
                    case 1:
                        AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getVideoScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
                        break;
                    case 2:
                        AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getPhotoScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
                        break;
                    case 3:
                        String alertsOn1 = AppContext.getInstance().prefs.getValue(1);
                        String alertsOn2 = AppContext.getInstance().prefs.getValue(2);
                        if (alertsOn1 == null || alertsOn1.equals("") || alertsOn2 == null || alertsOn2.equals("")) {
                            AppContext.getInstance().getRegistrationForm().profileUpdate = false;
                        } else {
                            AppContext.getInstance().getRegistrationForm().profileUpdate = true;
                        }
                        AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getRegistrationForm(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
                        break;
                    case 4:
                        showAbout();
                        break;
                    case 5:
                        clearSession();
                        break;
                }
            } else {
                openItem(this.selectedIndex);
            }
            this.pager = null;
            this.selectedIndex = 0;
        } else if (command == AppContext.getInstance().cancelCommand) {
            if (AppContext.getInstance().mainCanvas.popupVisible) {
                AppContext.getInstance().mainCanvas.popupVisible = false;
                this.needsRedraw = true;
            } else if (AppContext.getInstance().isNetworkBusy) {
                AppContext.getInstance().isNetworkBusy = false;
                this.needsRedraw = true;
            } else {
                clearSelections();
                AppContext.getInstance().getDialogScreen().continueToNext();
            }
            initCommands();
            getCanvas().refresh();
        } else if (command == AppContext.getInstance().updateCommand) {
            AppContext.getInstance().mainCanvas.popupVisible = false;
            AppContext.getInstance().launchAndExit();
        } else if (command != AppContext.getInstance().restoreCommand) {
            AppContext.getInstance().mainCanvas.handleCommand(command);
        }
    }

    /**
     * Key releases have no effect on this screen.
     */
    protected final void onKeyReleased(int keyCode) {
    }

    /**
     * The About option clears the popup flag, repaints this menu and resets Flags.initialized
     * before showing the news screen.
     */
    private void showAbout() {
        AppContext.getInstance().isNetworkBusy = false;
        this.needsRedraw = true;
        getCanvas().refresh();
        Flags.initialized = false;
        AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getNewsScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
    }

    /**
     * Maps a row index to its action. A row read from the server is recognised by its 1-based
     * offsetY and opened as a submenu request with its index and offsetX, after lastScreenId and
     * screenMode 1 are set.
     */
    private void openItem(byte index) {
        if (this.lastItem != null && this.lastItem.offsetY - 1 == index) {
            AppContext.getInstance().lastScreenId = this.lastItem.offsetX;
            AppContext.screenMode = 1;
            NotificationHelper.requestApplicationSubMenus(AppContext.getInstance().getProgressScreen(true), -1, this.lastItem.index, "31_27");
            this.needsRedraw = true;
            this.pager = null;
            return;
        }
        // Items after the server-supplied entry are shifted by one position
        if (this.lastItem != null && index > this.lastItem.offsetY - 1) {
            index--;
        }
        // For example, a server row at offsetY 3 sits at index 2, so selecting index 5 is shifted
        // to 4 and opens News.
        switch (index) {
            case 0:
                NotificationHelper.requestLiveMatches(AppContext.getInstance().getInningsScreen(), 0L);
                return;
            case 1:
                AppContext.getInstance().getMatchListScreen().previousScreen = this;
                NotificationHelper.requestRecentMatchesList(AppContext.getInstance().getMatchListScreen());
                return;
            case 2:
                // When slot 20 equals "0", the time zone id is sent with the calendar request; any
                // other value sends null.
                String alterRows = AppContext.getInstance().prefs.getValue(20);
                if (alterRows.equals("0")) {
                    FavoriteMatchesScreen rankingScreen = AppContext.getInstance().getRankingScreen();
                    AppContext.getInstance();
                    NotificationHelper.requestCalendar(rankingScreen, AppContext.getTimeZoneId());
                    return;
                }
                NotificationHelper.requestCalendar(AppContext.getInstance().getRankingScreen(), null);
                return;
            case 3:
                NotificationHelper.requestRecentSeriesList(AppContext.getInstance().getTableScreen());
                return;
            case 4:
                // News is shown from store "1" when it holds records. Otherwise the store is
                // deleted and 12 items of Strings.newsCategory are requested.
                if (!NewsStore.hasRecords(Integer.toString(1))) {
                    NewsStore.deleteStore("1");
                    NotificationHelper.requestNewsItem(AppContext.getInstance().getChatScreen(), 12, Strings.newsCategory);
                    return;
                }
                NewsStore.loadAllRecords(Integer.toString(1));
                AppContext.getInstance().getChatScreen().showStoredItems();
                return;
            case 5:
                // When slot 31 is empty, it is set to "1" and the registration screen is shown
                // with the ticket screen as its source. Later visits go straight to the ticket
                // screen.
                String mobileNumber = AppContext.getInstance().prefs.getValue(31);
                if (mobileNumber == null || mobileNumber.equals("")) {
                    AppContext.getInstance().prefs.setValue("1", 31);
                    AppContext.getInstance().getRegistrationScreen().setSourceScreen(AppContext.getInstance().getTicketScreen());
                    AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getRegistrationScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
                    AppContext.getInstance().display.setCurrent(AppContext.getInstance().mainCanvas);
                    return;
                }
                AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getTicketScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
                return;
            case 6:
                // The help row hands this menu to the drawing helper as its parent, calls its
                // onDone and shows it. It then resets this menu's paging and selection.
                AppContext.getInstance().isNetworkBusy = false;
                AppContext.getInstance().getDrawingHelper().parentScreen = this;
                AppContext.getInstance().getDrawingHelper().onDone();
                AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getDrawingHelper(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
                this.selectedIndex = 0;
                this.pager = null;
                this.needsRedraw = true;
                getCanvas().refresh();
                ((MainMenu) AppContext.getInstance().menuScreen).needsRedraw = false;
                return;
            default:
                return;
        }
    }

    /**
     * For each of the four list screens with an outstanding request, clears the request's running
     * flag, drops it and restarts AppContext.startTime from the current clock. Screens with no
     * request are left alone.
     */
    private static void clearSelections() {
        if (AppContext.getInstance().getInningsScreen().activeRequest != null) {
            AppContext.getInstance().getInningsScreen().activeRequest.running = false;
            AppContext.getInstance().getInningsScreen().activeRequest = null;
            AppContext.getInstance().startTime = System.currentTimeMillis();
        }
        if (AppContext.getInstance().getRankingScreen().pendingRequest != null) {
            AppContext.getInstance().getRankingScreen().pendingRequest.running = false;
            AppContext.getInstance().getRankingScreen().pendingRequest = null;
            AppContext.getInstance().startTime = System.currentTimeMillis();
        }
        if (AppContext.getInstance().getTableScreen().activeRequest != null) {
            AppContext.getInstance().getTableScreen().activeRequest.running = false;
            AppContext.getInstance().getTableScreen().activeRequest = null;
            AppContext.getInstance().startTime = System.currentTimeMillis();
        }
        if (AppContext.getInstance().getMatchListScreen().activeRequest != null) {
            AppContext.getInstance().getMatchListScreen().activeRequest.running = false;
            AppContext.getInstance().getMatchListScreen().activeRequest = null;
            AppContext.getInstance().startTime = System.currentTimeMillis();
        }
    }

    /**
     * Draws the labels popup at the content x position with subIndex highlighted, only while the
     * popup flag is set.
     */
    public final void paintOverlay(Graphics g) {
        if (AppContext.getInstance().isNetworkBusy) {
            AppContext.getInstance().drawMenuPopup(g, this.labels, getContentX(), this.subIndex);
        }
    }

    /**
     * Stops any outstanding requests held by the four list screens.
     */
    public final void onDone() {
        clearSelections();
    }

    // synchronized with render: the canvas does not paint the menu while the server's entries are put in
    public final synchronized void readStream(InputStream stream) {
        // The reply starts with an int code. Code 1 carries a count, then for each row an int
        // index, a label, int offsetX, int offsetY and two flagged images, each read only when its
        // flag is 1. Code 0 carries an alert type, title and message, plus one extra string for
        // types 12 and 22.
        try {
            StreamCodec scoreStream = new StreamCodec();
            int code = scoreStream.readInt(stream);
            if (code == 1) {
                int count = scoreStream.readInt(stream);
                this.pageSize = 8;
                for (int i = 0; i < count; i++) {
                    int dataLabel = scoreStream.readInt(stream);
                    String subLabel = scoreStream.readString(stream);
                    int offsetX = scoreStream.readInt(stream);
                    int offsetY = scoreStream.readInt(stream);
                    Image itemIcon = null;
                    Image iconHigh = null;
                    int iconFlag = scoreStream.readInt(stream);
                    if (iconFlag == 1) {
                        // A failed image read leaves the image null, and render then draws the row
                        // without it.
                        try {
                            itemIcon = scoreStream.readImage(stream);
                        } catch (Exception e) {
                        }
                    }
                    int highlightFlag = scoreStream.readInt(stream);
                    if (highlightFlag == 1) {
                        try {
                            iconHigh = scoreStream.readImage(stream);
                        } catch (Exception e) {
                        }
                    }
                    // Each row goes to position offsetY-1, so offsetY is 1-based. A position past
                    // the end of items throws ArrayIndexOutOfBoundsException, which the outer
                    // catch handles. Only the last row read stays in lastItem.
                    this.lastItem = new IconEntry(this, subLabel, itemIcon, iconHigh, dataLabel, offsetY, offsetX);
                    this.items.insertElementAt(this.lastItem, offsetY - 1);
                }
                // The pager is dropped so the next render pages over the new row count. A repaint
                // is requested only when a MainMenu is the current screen.
                this.pager = null;
                if (!(AppContext.getInstance().mainCanvas == null || AppContext.getInstance().mainCanvas.currentScreen == null || !(AppContext.getInstance().mainCanvas.currentScreen instanceof MainMenu))) {
                    this.needsRedraw = true;
                    getCanvas().refresh();
                }
            } else if (code == 0) {
                int alertType = scoreStream.readInt(stream);
                String title = scoreStream.readString(stream);
                String message = scoreStream.readString(stream);
                // Type 12 stores its extra string in AppContext.pendingUrl and type 22 in
                // mainCanvas.pendingLink.
                if (alertType == 12) {
                    AppContext.pendingUrl = scoreStream.readString(stream);
                } else if (alertType == 22) {
                    AppContext.getInstance().mainCanvas.pendingLink = scoreStream.readString(stream);
                }
                // For an alert, the request thread is stopped here and startTime set to 0. The
                // menu screen is then shown with the alert on top.
                if (this.callback != null) {
                    this.callback.running = false;
                    AppContext.getInstance().startTime = 0;
                    this.callback = null;
                }
                AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().menuScreen, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
                AppContext.getInstance().getMenuCodes().show(alertType, title, message, true);
            }
        } catch (Exception e) {
            // Any read failure falls back to the larger page size, drops the pager, runs garbage
            // collection and shows this menu again.
            this.pageSize = 8;
            this.pager = null;
            System.gc();
            Runtime.getRuntime().gc();
            AppContext.getInstance().mainCanvas.showScreen(this, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
        }
        // Whatever the outcome, a request thread still held is stopped and released afterwards.
        if (this.callback != null) {
            this.callback.running = false;
            this.callback = null;
        }
    }

    /**
     * Keeps the request thread so readStream can stop it once the reply is read.
     */
    public final void onResponse(ServerRequestThread callback) {
        this.callback = callback;
    }
}
