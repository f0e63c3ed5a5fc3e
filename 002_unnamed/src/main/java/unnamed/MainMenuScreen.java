/*
 * Draws the home list of seven sections on the shared canvas and routes key and soft-key input
 * either to that list or to an options menu drawn over it. AppController.menuOpen decides which:
 * while it is false, UP and DOWN move selectedRow and scroll through ListScroller; while it is
 * true, they move optionIndex. FIRE or Select runs the chosen entry. Each list row either starts a
 * request through RequestSender or switches the canvas to another screen. paintImage redraws the
 * rows into the canvas back buffer only when needsRepaint is set, and paint then draws the menu on
 * top.
 */
package unnamed;

import com.rennevan.autumn.main.AppController;
import com.rennevan.autumn.main.MainMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BaseScreen {
    /**
     * This indexes items, and runAction maps each index to a section.
     */
    private byte selectedRow = 0;
    /**
     * The array and the ListScroller are both sized from this count, so it must match the seven
     * captions filled in the constructor.
     */
    private byte itemCount = 7;
    /**
     * This indexes menuOptions and is reset to 0 each time the menu opens.
     */
    private byte optionIndex = 0;
    private Caption[] items = new Caption[itemCount];
    /**
     * This is created on the first repaint inside paintImage, because its size depends on the
     * content height.
     */
    public ListScroller scroller = null;
    private String[] menuOptions = null;

    /**
     * The row height is the bold font height plus 3 px padding above and below. For example, a 14
     * px font gives 20.
     */
    private int itemHeight = 0;

    public MainMenuScreen() {
        this.title = "Main Screen";

        // Device models containing "son" or "nok", in any case, get six options without Key Setup.
        // DOWN stops at menuOptions.length - 1, so case 6 in performSelectedAction cannot be
        // reached on them.
        if (AppController.getInstance().getDeviceModel().toLowerCase().indexOf("son") >= 0 || AppController.getInstance().getDeviceModel().toLowerCase().indexOf("nok") >= 0) {

            this.menuOptions = new String[]{"Open", "Setting", "FeedBack", "My Profile", "About", "Privacy Policy"};
        } else {
            this.menuOptions = new String[]{"Open", "Setting", "FeedBack", "My Profile", "About", "Privacy Policy", "Key Setup"};
        }

        Caption captionCurrentMatch = new Caption(this, "Current Matches", null);
        Caption captionRecentMatch = new Caption(this, "Recent Matches", null);
        Caption captionSchedule = new Caption(this, "Schedule", null);
        Caption captionResult = new Caption(this, "Results", null);
        Caption captionCricketGenius = new Caption(this, "Cricket Genius", null);
        Caption captionDownloads = new Caption(this, "Downloads", null);
        Caption captionHelp = new Caption(this, "Help", null);

        this.items[0] = captionCurrentMatch;
        this.items[1] = captionRecentMatch;
        this.items[2] = captionSchedule;
        this.items[3] = captionResult;
        this.items[4] = captionCricketGenius;
        this.items[5] = captionDownloads;
        this.items[6] = captionHelp;
        this.itemHeight = AppController.getInstance().getBoldFont().getHeight() + (3 * 2);
    }

    /**
     * These labels are the strings that onCommand later receives.
     */
    public final void showSoftKeys() {
        if (AppController.getInstance().menuOpen) {
            AppController.getInstance().canvas.setSoftKeys("Select", "Cancel", true);
        } else {
            AppController.getInstance().canvas.setSoftKeys("Menu", "Exit", true);
        }

    }

    protected final void onKeyPressed(int keyCode) {
        // Keys are ignored while a dialog is open, the loading overlay is busy, or a redraw is
        // still pending.
        if (AppController.getInstance().canvas.dialogOpen || AppController.getInstance().getLoadingOverlay().busy || this.needsRepaint) {
            return;
        }
        switch (AppController.getInstance().canvas.getGameAction(keyCode)) {
            case Canvas.UP:
                // With the menu closed, the row moves up. Otherwise, including at the top row with
                // the menu closed, optionIndex is stepped back if it is above 0.
                if (AppController.getInstance().menuOpen == false && this.selectedRow > 0) {
                    this.selectedRow = (byte) (this.selectedRow - 1);
                    // The list scrolls up once the selection moves above the first visible row.
                    if (this.selectedRow < this.scroller.firstIndex) {
                        this.scroller.scrollUp();
                    }
                } else if (this.optionIndex > 0) {
                    this.optionIndex = (byte) (optionIndex - 1);
                }
                break;
            case Canvas.DOWN:
                if (AppController.getInstance().menuOpen == false) {

                    if (this.selectedRow < this.items.length - 1) {
                        this.selectedRow = (byte) (this.selectedRow + 1);
                        // The list scrolls one step once the selection reaches endIndex, the first
                        // row past the visible window. For example, with rows 0 to 4 visible
                        // (endIndex 5), moving to row 5 scrolls.
                        if (this.selectedRow >= this.scroller.endIndex && this.scroller.scrollable) {
                            if (this.selectedRow >= this.scroller.endIndex - 1) {
                                this.scroller.scrollDown();
                            }
                        }
                    }
                } else {
                    if (this.optionIndex < this.menuOptions.length - 1) {
                        this.optionIndex = (byte) (this.optionIndex + 1);
                    }
                }
                break;
            case Canvas.FIRE:
                performSelectedAction();
                break;
        }
        // Every key that gets past the guard, mapped or not, marks the screen for redraw.
        requestRepaint();
    }

    private void requestRepaint() {
        this.needsRepaint = true;
        getOwner().refresh();
    }

    /**
     * With the menu open, the menu is closed and the soft keys reset before optionIndex picks an
     * action; "Open" runs the highlighted list row. With the menu closed, the highlighted row runs
     * directly.
     */
    private void performSelectedAction() {

        if (AppController.getInstance().menuOpen) {
            AppController.getInstance().menuOpen = false;
            showSoftKeys();
            switch (this.optionIndex) {
                case 0:
                    runAction(this.selectedRow);
                    break;
                case 1:
                    // A stored "no" in string 18 is cleared before the preferences screen opens.
                    if (AppController.getInstance().stringTable.getValue(18).equals("no")) {
                        AppController.getInstance().stringTable.setValue("", 18);
                    }
                    openPreferences();
                    return;
                case 2:
                    AppController.getInstance().menuOpen = false;
                    AppController.getInstance().canvas.setScreen(AppController.getInstance().getNetworkClient());
                    requestRepaint();
                    return;
                case 3:
                    // Clearing dataSet makes loadDataSet build a fresh screen. Its title is
                    // "Login" while string 12 is empty and "Profile" otherwise.
                    AppController.getInstance().dataSet = null;
                    AppController.getInstance().menuOpen = false;
                    this.needsRepaint = true;
                    this.selectedRow = 0;
                    getOwner().refresh();

                    if (AppController.getInstance().stringTable.getValue(12).equals("")) {
                        AppController.getInstance().loadDataSet().title = "Login";
                    } else {
                        AppController.getInstance().loadDataSet().title = "Profile";
                    }
                    AppController.getInstance().canvas.setScreen(AppController.getInstance().loadDataSet());


                    break;
                case 4:
                    AppController.getInstance().menuOpen = false;
                    AppController.getInstance().showAbout();
                    return;
                case 5:
                    AppController.getInstance().menuOpen = false;
                    this.requestRepaint();
                    try {
                        // On success the platform request leaves this method. If it throws, the
                        // midlet screen is repainted instead.
                        MainMidlet.performPlateformRequest("http://www.vendor.example/privacy.php");
                        return;
                    } catch (Exception ex) {
                    }
                    AppController.getInstance().midlet.repaintScreen();
                    return;
                case 6: {
                    // Strings 4 and 3 are cleared, and the cached settings form is dropped so that
                    // getSettingsForm builds a new one.
                    AppController.getInstance().stringTable.setValue("", 4);
                    AppController.getInstance().stringTable.setValue("", 3);
                    AppController.getInstance().settingsForm = null;
                    AppController.getInstance().display.setCurrent(AppController.getInstance().getSettingsForm());
                    AppController.getInstance().canvas.refresh();
                }
                return;
            }
        } else {
            runAction(this.selectedRow);
        }
    }

    /**
     * Rows are drawn only while needsRepaint is set, but the scroll bar is drawn on every call.
     * Any exception is swallowed, and the back buffer is returned either way.
     */
    protected final Image paintImage(Graphics graphics) {
        try {
            if (this.needsRepaint) {
                if (this.scroller == null) {
                    // The number of visible rows is the usable height divided by the row pitch.
                    // For example, a content height of 182 gives a main area of 180, and with
                    // itemHeight 20 that is 180 / 22 = 8 rows, so all seven fit and nothing
                    // scrolls.
                    int mainArea = getContentHeight() - 2;
                    this.scroller = new ListScroller(this.itemCount, mainArea, mainArea / (this.itemHeight + 2));
                }

                AppController.drawBackground(graphics);
                // Rows start 2 px from the top, and each one advances by itemHeight plus a 2 px
                // gap.
                int startY = 2;
                for (int i = this.scroller.firstIndex; i < this.scroller.endIndex; i++) {
                    graphics.setFont(AppController.getInstance().getBoldFont());
                    if (i == this.selectedRow) {
                        graphics.setFont(AppController.getInstance().getBoldFont());
                        AppController.getInstance().drawHighlightRect(graphics, 1, startY, getContentWidth() - (1), this.itemHeight);
                    } else {
                        AppController.getInstance().drawBackgroundRect(graphics, 1, startY, getContentWidth() - (1), this.itemHeight);
                    }
                    // Item Text
                    TextUtil.drawText(this.items[i].text, 3 + 2, startY + (this.itemHeight - graphics.getFont().getHeight()) / 2, graphics);
                    // The text is centred vertically in the row. With the bold font, this gives an
                    // offset of (itemHeight - fontHeight) / 2 = 3.
                    startY = startY + this.itemHeight + 2;
                }
                this.needsRepaint = false;
            }
            if (this.scroller.scrollable) {
                // The scroll bar sits 4 px in from the right edge, using the scroller's view
                // height, step and offset.
                AppController.getInstance().drawTiledScroll(graphics, getContentWidth() - (4), 0, this.scroller.viewHeight, this.scroller.step, this.scroller.scrollOffset);
            }
        } catch (Exception ex) {
        }
        return AppController.getInstance().canvas.backBuffer;

    }

    protected final void onCommand(String command) {
        if (command.equals("Exit")) {
            AppController.getInstance().isLocked = true;
            // Dialog 6 shows the data transfer statistics. isLocked marks that a following Yes or
            // No answers this exit question.
            AppController.getInstance().getCalendarForm().show(6, "GPRS used", new StringBuffer().append(AppController.getInstance().getTransferStats()).append("\n Are you sure you want to exit?").toString(), true);
            return;
        } else if (command.equals("Yes") && AppController.getInstance().isLocked) {
            MainMidlet.exit();
            return;
        } else if (command.equals("No") && AppController.getInstance().isLocked) {
            AppController.getInstance().canvas.dialogOpen = false;
            AppController.getInstance().isLocked = false;
            showSoftKeys();
            getOwner().refresh();
            return;
        } else if (command.equals("Menu")) {
            this.optionIndex = 0;
            AppController.getInstance().menuOpen = true;
            showSoftKeys();
            return;
        } else if (command.equals("Select")) {
            performSelectedAction();
            requestRepaint();
            return;
        } else if (command.equals("Cancel")) {
            // Cancel undoes the top-most state first: an open dialog, then an open menu. Only
            // after that does it stop the score, schedule, series and team loaders, record
            // lastSyncTime for each one stopped, and clear the loading overlay.
            if (AppController.getInstance().canvas.dialogOpen) {
                AppController.getInstance().canvas.dialogOpen = false;
                this.needsRepaint = true;
            } else if (AppController.getInstance().menuOpen) {
                AppController.getInstance().menuOpen = false;
                this.needsRepaint = true;
            } else {
                if (AppController.getInstance().getScoreForm().loader != null) {
                    AppController.getInstance().getScoreForm().loader.m_bRunning = false;
                    AppController.getInstance().getScoreForm().loader = null;
                    AppController.getInstance().lastSyncTime = System.currentTimeMillis();
                }
                if (AppController.getInstance().getScheduleForm().loader != null) {
                    AppController.getInstance().getScheduleForm().loader.m_bRunning = false;
                    AppController.getInstance().getScheduleForm().loader = null;
                    AppController.getInstance().lastSyncTime = System.currentTimeMillis();
                }
                if (AppController.getInstance().getSeriesForm().loader != null) {
                    AppController.getInstance().getSeriesForm().loader.m_bRunning = false;
                    AppController.getInstance().getSeriesForm().loader = null;
                    AppController.getInstance().lastSyncTime = System.currentTimeMillis();
                }
                if (AppController.getInstance().getTeamForm().loader != null) {
                    AppController.getInstance().getTeamForm().loader.m_bRunning = false;
                    AppController.getInstance().getTeamForm().loader = null;
                    AppController.getInstance().lastSyncTime = System.currentTimeMillis();
                }
                AppController.getInstance().getLoadingOverlay().clearState();
            }
            showSoftKeys();
            getOwner().refresh();
            return;
        } else if (command.equals("Detail")) {
            FeedbackForm feedbackForm = new FeedbackForm();
            AppController.getInstance().display.setCurrent(feedbackForm.buildForm());
            return;
        } else {
            // Any unrecognised command falls through to the canvas.
            AppController.getInstance().canvas.handleCommand(command);
            return;
        }
    }

    /**
     * This is static, so other screens can open the preferences screen with the menu closed.
     */
    public static void openPreferences() {
        AppController.getInstance().menuOpen = false;
        AppController.getInstance().getInfoForm().title = "my preferences";
        AppController.getInstance().canvas.setScreen(AppController.getInstance().getInfoForm());
    }

    private void runAction(byte index2) {
        switch (index2) {
            case 0:
                RequestSender.requestCurrentMatches(AppController.getInstance().getScoreForm(), 0L);
                return;
            case 1:
                AppController.getInstance().getTeamForm().returnScreen = this;
                RequestSender.requestRecentMatches(AppController.getInstance().getTeamForm());

                return;
            case 2:
                String userEmail = AppController.getInstance().stringTable.getValue(18);
                // When schedule entries and group keys are already cached, the schedule is shown
                // without a new request. String 29 picks the tab: empty, null or "0" gives the
                // series tab, and anything else the date tab.
                if (AppController.getInstance().getScheduleForm().entries != null && AppController.getInstance().getScheduleForm().groupKeys != null) {
                    String flag = AppController.getInstance().stringTable.getValue(29);
                    if (flag != null && !flag.equals("")) {
                        if (flag.equals("0")) {
                            AppController.getInstance().getScheduleForm().viewMode = ScheduleScreen.SERIES_TAB;
                        } else {
                            AppController.getInstance().getScheduleForm().viewMode = ScheduleScreen.DATE_TAB;
                        }
                    } else {
                        AppController.getInstance().getScheduleForm().viewMode = ScheduleScreen.SERIES_TAB;
                    }
                    AppController.getInstance().canvas.setScreen(AppController.getInstance().getScheduleForm());
                    return;
                }
                // Otherwise a fresh fixtures request is made. The series tab, with string 22 set
                // to "y", is used when string 18 is empty or "n" or string 29 is "0"; otherwise
                // the date tab is used.
                if (userEmail.equals("") || userEmail.equals("n") || AppController.getInstance().stringTable.getValue(29).equals("0")) {

                    AppController.getInstance().stringTable.setValue("y", 22);
                    AppController.getInstance().getScheduleForm().viewMode = ScheduleScreen.SERIES_TAB;
                    RequestSender.requestFixtures(AppController.getInstance().getScheduleForm());
                } else {
                    AppController.getInstance().getScheduleForm().viewMode = ScheduleScreen.DATE_TAB;
                    RequestSender.requestFixtures(AppController.getInstance().getScheduleForm());
                }
                return;
            case 3:
                RequestSender.requestResults(AppController.getInstance().getSeriesForm());

                return;
            case 4:
                // A non-empty string 27 opens the genius form directly. The first time, the info
                // screen shows the genius message and string 27 is set to "y", so later visits
                // skip it.
                if (!AppController.getInstance().stringTable.getValue(27).equals("") && AppController.getInstance().stringTable.getValue(27) != null) {
                    AppController.getInstance().canvas.setScreen(AppController.getInstance().getGeniusForm());
                } else {
                    AppController.getInstance().getInfoForm().setMessage(AppController.getInstance().geniusMessage);
                    AppController.getInstance().stringTable.setValue("y", 27);
                    AppController.getInstance().isFirstRun = true;
                    AppController.getInstance().canvas.setScreen(AppController.getInstance().getInfoForm());
                }
                return;
            case 5:
                RequestSender.requestDownloadCategories(AppController.getInstance().getDownloadsForm());
                return;
            case 6:
                AppController.getInstance().menuOpen = false;
                this.requestRepaint();
                try {
                    // The help address carries the app version and the vendor code as query
                    // parameters. If the platform request throws, the midlet screen is repainted.
                    StringBuffer buffer = (new StringBuffer()).append("http://wap.product.example/help.php?ver=");
                    buffer.append(AppController.getInstance().getAppVersion());
                    buffer.append("&telco=");
                    AppController appController = AppController.getInstance();
                    MainMidlet.performPlateformRequest(buffer.append(appController.getVendorCode()).toString());
                    return;
                } catch (Exception ex) {
                }
                AppController.getInstance().midlet.repaintScreen();
                return;
        }
    }

    /**
     * The options menu is drawn over the list only while menuOpen is set, with optionIndex as its
     * highlighted entry.
     */
    public final void paint(Graphics g) {

        if (AppController.getInstance().menuOpen) {
            AppController.getInstance().drawMenu(g, this.menuOptions, getSelectedIndex(), this.optionIndex);
        }
    }
}
