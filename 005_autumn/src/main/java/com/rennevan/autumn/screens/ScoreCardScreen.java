/*
 * Shows the live score card for one match and the menu of follow-up views for it. A text response
 * arrives through onResponse and is split on "@" into a MatchData. buildImage draws that data into
 * an off-screen image, reading each field at a fixed position, and needsRedraw decides whether the
 * image is rebuilt or reused. The soft-key handler onEvent and the fire key in onKeyPressed both
 * send the chosen menu item to the innings, squad or graph screens, or go home. Much of the state
 * is shared through AppResources and static fields of other screens, such as the menu-open flag,
 * the event queue and the last tick time, which is reset whenever a running task is stopped.
 */
package com.rennevan.autumn.screens;

import com.rennevan.autumn.util.ListBox;
import com.rennevan.autumn.util.MatchData;
import com.rennevan.autumn.util.TextUtil;
import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.network.ReportSender;
import com.rennevan.autumn.network.RequestThread;
import com.rennevan.autumn.storage.MessageListener;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as both the screen and the listener for its own score-card request, since the cancel branch
 * passes this to sendScoreCard.
 */
public class ScoreCardScreen extends AbstractScreen implements MessageListener {

    /**
     * Menu positions used by both dispatch switches. When the match state is non-zero the menu has
     * four items, and positions 3 and up are shifted by two before the switch so that Home still
     * reaches INDEX_FIVE.
     */
    private final int INDEX_THREE = 3;
    private final int INDEX_FOUR = 4;
    private final int INDEX_ZERO = 0;
    private final int INDEX_FIVE = 5;
    private final int INDEX_TWO = 2;
    private final int INDEX_ONE = 1;

    private String venue;
    private String headline;

    /**
     * Off-screen image that buildImage draws into and returns; it is created lazily at content
     * size and dropped in onExit.
     */
    private Image buffer;
    private Graphics graphics;

    /**
     * Built only when popupText is set, then handed to AppResources.network for display.
     */
    private ListBox popup;

    /**
     * Task registered through register(); the back, open and fire paths set its running flag to
     * false and clear it before starting anything new.
     */
    public RequestThread activeTask;

    private int selectedIndex = 0;

    /**
     * When true, the next buildImage rebuilds the whole buffer; when false it returns the previous
     * image with only the menu drawn over it.
     */
    public boolean needsRedraw = true;

    /**
     * Number of menu entries, set each time the menu is drawn (six or four); it bounds the DOWN
     * key in onKeyPressed.
     */
    private int itemCount;

    private String secondTeam;
    private String firstTeam;

    private MatchData matchData;

    /**
     * Text for the ListBox popup, set through setPopupText; it is shown on the next full redraw
     * whenever it is non-null.
     */
    public static String popupText;

    /**
     * Title text built in buildImage as "<field 0> VS <field 1>"; getTitle turns a null back into
     * "".
     */
    public String summary = "";

    /**
     * Set when a response arrives and cleared when a menu item is opened; while it is false and
     * the event queue is busy, openMenu offers only the cancel key.
     */
    public boolean waitingForTask;
    public boolean refreshPending = true;

    /**
     * Name of the team whose squad was last requested, taken from firstTeam or secondTeam.
     */
    public static String selectedTeam;

    public boolean contentChanged;

    /**
     * Picks the soft-key pair in priority order. An open menu gets open and cancel. A busy event
     * queue with no response yet gets only cancel. Otherwise the keys are menu and back.
     */
    public void openMenu() {
        if (AppResources.menuOpen) {
            AppResources.canvas.setSoftKeys(AppResources.openCommand, AppResources.cancelCommand, true);
        } else if (AppResources.getEventQueue().busy && !waitingForTask) {
            AppResources.canvas.setSoftKeys(null, AppResources.cancelCommand, true);
        } else {
            AppResources.canvas.setSoftKeys(AppResources.menuCommand, AppResources.backCommand, true);
        }
    }

    static {
        popupText = null;
        selectedTeam = null;
        currentScreen = null;
    }

    public static AbstractScreen currentScreen;

    /**
     * Stops any listener still running on the innings, graph or player-list screen by clearing its
     * running flag and dropping the reference. Each stop also resets lastTickTime to now, so a
     * timed refresh does not count the paused time.
     */
    private void clearTransientDialogs() {
        // stops the tasks still running on the other screens
        if (AppResources.getInningsScreen().listener != null) {
            AppResources.getInningsScreen().listener.running = false;
            AppResources.getInningsScreen().listener = null;
            //resume time
            AppResources.lastTickTime = System.currentTimeMillis();
        }

        if (AppResources.getGraphScreen().listener != null) {
            AppResources.getGraphScreen().listener.running = false;
            AppResources.getGraphScreen().listener = null;
            //resume time
            AppResources.lastTickTime = System.currentTimeMillis();
        }

        if (AppResources.getPlayerListScreen().callback != null) {
            AppResources.getPlayerListScreen().callback.running = false;
            AppResources.getPlayerListScreen().callback = null;
            //resume time
            AppResources.lastTickTime = System.currentTimeMillis();
        }
    }

    /**
     * Releasing the buffer makes the next buildImage create it again at the current content size,
     * and needsRedraw makes sure it is then fully repainted.
     */
    protected void onExit() {
        buffer = null;
        AppResources.clearImageCache();
        needsRedraw = true;
        Runtime.getRuntime().gc();
        System.gc();
    }

    protected void onEvent(Caption command) {
        // Back leaves for the live-matches list. It clears the overlays, images and match data,
        // stops this screen's task, and asks for a fresh list before showing that screen below the
        // logo banner.
        if (command == AppResources.backCommand) {
            AppResources.network.clear();

            AppResources.canvas.clearImages();
            matchData.clear();

            if (activeTask != null) {
                //resume the timer
                AppResources.lastTickTime = System.currentTimeMillis();
                activeTask.running = false;
                activeTask = null;

                // Tells the live-matches screen not to resume because of the task stopped here.
                AppResources.getLiveMatchesScreen().resumeOnExit = false;
            }

            ReportSender.sendLiveMatches(AppResources.getLiveMatchesScreen(), 3000);

            AppResources.getLiveMatchesScreen().dirty = true;

            AppResources.canvas.showScreen(AppResources.getLiveMatchesScreen(), 0, AppResources.getLogoBanner().getHeight());
        } else if (command == AppResources.openCommand) {
            // Opening a menu item closes the menu and forces a redraw, since the menu was painted
            // into the buffer itself.
            waitingForTask = false;

            AppResources.menuOpen = false;
            needsRedraw = true;
            getOwner().refresh();
            contentChanged = true;

            if (activeTask != null) {
                //resume the timer
                AppResources.lastTickTime = System.currentTimeMillis();
                activeTask.running = false;
                activeTask = null;
            }

            // Worked case: with the four-item menu, selecting Home gives index 3, which becomes 5
            // here (INDEX_FIVE). Indices 0 to 2 map the same way in both menus.
            if (LiveMatchesScreen.matchState != 0) {
                if (selectedIndex > 2) {
                    selectedIndex += 2;
                }
            }

            switch (selectedIndex) {
                case INDEX_ZERO:
                    InningsScreen.activeScreen = this;
                    ReportSender.sendFullScoreCard(AppResources.getInningsScreen(), LiveMatchesScreen.matchId);
                    break;
                case INDEX_ONE:
                    selectedTeam = firstTeam;
                    ReportSender.sendSquad(AppResources.getPlayerListScreen(), selectedTeam, LiveMatchesScreen.matchId);
                    break;
                case INDEX_TWO:
                    selectedTeam = secondTeam;
                    ReportSender.sendSquad(AppResources.getPlayerListScreen(), selectedTeam, LiveMatchesScreen.matchId);
                    break;
                case INDEX_THREE:
                    GraphScreen.batting = false;
                    ReportSender.sendGraph(AppResources.getGraphScreen(), LiveMatchesScreen.matchId);
                    break;
                case INDEX_FOUR:
                    GraphScreen.batting = true;
                    ReportSender.sendGraph(AppResources.getGraphScreen(), LiveMatchesScreen.matchId);
                    break;
                case INDEX_FIVE:
                    AppResources.canvas.clearImages();
                    AppResources.network.clear();
                    AppResources.canvas.showScreen(AppResources.commandMenu, 0, AppResources.getLogoBanner().getHeight());
                    break;
            }

            // Restores the on-screen index so that reopening the menu highlights the same row.
            if (LiveMatchesScreen.matchState != 0) {
                if (selectedIndex > 2) {
                    selectedIndex -= 2;
                }
            }

        } else if (command == AppResources.cancelCommand) {
            // Cancel has three cases: close an open menu; if no message is showing, request the
            // score card again (only when no task is active) and stop the other screens'
            // listeners; otherwise dismiss the message and mark the screen for refresh.
            if (AppResources.menuOpen) {
                AppResources.menuOpen = false;
                needsRedraw = true;
            } else if (!AppResources.canvas.inMessageMode) {
                if (activeTask == null) {
                    ReportSender.sendScoreCard(this, LiveMatchesScreen.matchId, 3000);
                }

                clearTransientDialogs();
                AppResources.getEventQueue().hide();
            } else {
                if (AppResources.canvas.inMessageMode) {
                    AppResources.canvas.inMessageMode = false;

                    refreshPending = true;
                    needsRedraw = true;
                }
            }

            getOwner().refresh();

        } else if (command == AppResources.menuCommand) {
            // Each time the menu opens, the highlight starts on the first item.
            selectedIndex = 0;
            AppResources.menuOpen = true;

            getOwner().refresh();
        } else if (command == AppResources.okCommand) {
            //the popup is closed.
            getOwner().inMessageMode = false;
            needsRedraw = true;
            refreshPending = true;
            getOwner().refresh();
        } else if (command == AppResources.yesCommand) {
            // The yes answer exits the application.
            AppResources.midlet.exitApp();
        } else if (command == AppResources.noCommand) {
            AppResources.canvas.inMessageMode = false;
            // Dismissing with no also clears the global busy flag so that input is accepted again.
            AppResources.busy = false;
            needsRedraw = true;
            getOwner().refresh();
        } else if (command == AppResources.replyCommand) {
            AppResources.network.clear();
            // The reply form replaces this canvas on the display, so pending refreshes are turned
            // off here.
            refreshPending = false;
            AppResources.display.setCurrent(AppResources.getReplyForm().createForm());
        }

    }

    /**
     * Handles a raw text reply. A reply equal to "n" (ignoring case), or one of 40 characters or
     * fewer, is only acknowledged. Any other reply is split on "@" into the shared score-card
     * screen's data, and that screen is shown with a forced redraw.
     */
    public void onResponse(String string) {
        waitingForTask = true;
        AppResources.network.clear();
        if (!string.equalsIgnoreCase("n") && string.length() > 40) {
            needsRedraw = true;
            AppResources.getScoreCardScreen().setOwner(AppResources.canvas);
            AppResources.getScoreCardScreen().setMatchData(TextUtil.split(string, "@", false));
            AppResources.canvas.showScreen(AppResources.getScoreCardScreen(), 0, AppResources.getLogoBanner().getHeight());
        }
    }

    public int getContentHeight() {
        // The usable area is the owner's height minus the logo banner and the command bar images.
        return getOwner().getHeight() - AppResources.getLogoBanner().getHeight() - AppResources.getCommandBarImage().getHeight();
    }

    protected String getTitle() {
        if (summary == null) {
            summary = "";
        }
        return summary;
    }

    public int getContentWidth() {
        return getOwner().getWidth();
    }

    /**
     * Keys are ignored while a message is up or the event queue is busy. UP and DOWN move the
     * highlight within 0 to itemCount-1, and only while the menu is open.
     */
    protected void onKeyPressed(int currentKey) {
        if (!AppResources.canvas.inMessageMode && !AppResources.getEventQueue().busy) {
            switch (getOwner().getGameAction(currentKey)) {
                case Canvas.UP:
                    if (AppResources.menuOpen && selectedIndex > 0) {
                        --selectedIndex;
                        getOwner().refresh();
                    }
                    break;
                case Canvas.DOWN:
                    if (AppResources.menuOpen && selectedIndex < itemCount - 1) {
                        ++selectedIndex;
                        getOwner().refresh();
                    }
                    break;
                // Fire runs the same dispatch as the open command, including the index shift.
                // Unlike that branch, it leaves waitingForTask as it is and sets contentChanged
                // only when a task was stopped.
                case Canvas.FIRE:
                    if (AppResources.menuOpen) {
                        AppResources.menuOpen = false;
                        needsRedraw = true;
                        getOwner().refresh();

                        if (activeTask != null) {
                            AppResources.lastTickTime = System.currentTimeMillis();
                            activeTask.running = false;
                            activeTask = null;

                            contentChanged = true;
                        }

                        if (LiveMatchesScreen.matchState != 0) {
                            if (selectedIndex > 2) {
                                selectedIndex += 2;
                            }
                        }

                        switch (selectedIndex) {
                            case INDEX_ZERO:
                                InningsScreen.activeScreen = this;
                                ReportSender.sendFullScoreCard(AppResources.getInningsScreen(), LiveMatchesScreen.matchId);
                                break;
                            case INDEX_ONE:
                                selectedTeam = firstTeam;
                                ReportSender.sendSquad(AppResources.getPlayerListScreen(), selectedTeam, LiveMatchesScreen.matchId);
                                break;
                            case INDEX_TWO:
                                selectedTeam = secondTeam;
                                ReportSender.sendSquad(AppResources.getPlayerListScreen(), selectedTeam, LiveMatchesScreen.matchId);
                                break;
                            case INDEX_THREE:
                                GraphScreen.batting = false;
                                ReportSender.sendGraph(AppResources.getGraphScreen(), LiveMatchesScreen.matchId);
                                break;
                            case INDEX_FOUR:
                                GraphScreen.batting = true;
                                ReportSender.sendGraph(AppResources.getGraphScreen(), LiveMatchesScreen.matchId);
                                break;
                            case INDEX_FIVE:
                                AppResources.canvas.clearImages();
                                AppResources.network.clear();
                                AppResources.canvas.showScreen(AppResources.commandMenu, 0, AppResources.getLogoBanner().getHeight());
                                break;
                        }
                        if (LiveMatchesScreen.matchState != 0) {
                            if (selectedIndex > 2) {
                                selectedIndex -= 2;
                            }
                        }
                    }
                    break;
            }
        }
    }

    protected void onKeyReleased(int currentKey) {
    }

    protected void startScrolling(int frame) {
    }

    protected void paint(Graphics screenGraphics) {
    }

    /**
     * Rebuilds the buffer only when needsRedraw is set. The menu popup is drawn onto the buffer on
     * every call while the menu is open, which is why closing the menu must force a redraw.
     */
    protected Image buildImage() {
        if (needsRedraw) {
            needsRedraw = false;

            int contentLength = 0;
            BitmapFont.current.setRow(1);
            if (buffer == null) {
                // The image is sized once. After a size change it is only rebuilt if onExit has
                // cleared it.
                buffer = Image.createImage(getContentWidth(), getContentHeight());
            }

            graphics = buffer.getGraphics();

            graphics.setColor(AppResources.getBackgroundColor());
            Object borderFilter = null;

            graphics.fillRect(getFlags(), 0, getContentWidth(), getContentHeight());
            graphics.drawImage(AppResources.getHeadingImage(), 0, 0, 0);
            // Left edge of the stats columns. Example: with a unit size of 20 this is 20*4+3+4 =
            // 87.
            final int x = AppResources.canvas.getUnitSize() * 4 + 3 + 4;
            // The fields are read at fixed positions: 0 and 1 form the title, 2 is the headline, 4
            // and 5 are joined with "/", 6 is overs and 7 is RR. Index 3 is read directly as venue
            // and skipped by the counter.
            if (matchData.size() > 1) {
                summary = matchData.get(contentLength++).toString() + " " + "VS" + " " + matchData.get(contentLength++).toString();
                headline = matchData.get(contentLength++).toString();
                venue = matchData.get(3).toString();
                BitmapFont.current = AppResources.titleFont;
                BitmapFont.current.setRow(0);
                TextUtil.drawString(headline, 2, 5, graphics);
                contentLength++;
                TextUtil.drawString(matchData.get(contentLength++).toString() + "/" + matchData.get(contentLength++).toString(), AppResources.canvas.getUnitSize() + 10, 5, graphics);

                BitmapFont.current.setRow(1);
                TextUtil.drawString("Ovs:" + matchData.get(contentLength++).toString(), x, 4, graphics);
                TextUtil.drawString("RR:" + matchData.get(contentLength++).toString(), AppResources.canvas.getUnitSize() * 7 + 10, 4, graphics);
                graphics.drawImage(AppResources.getHeadingImage(), getFlags(), AppResources.getHeadingImage().getHeight()+AppResources.getTiledMenuBar().getHeight(), 0);
                int iconUnit = 20;
                // country flag
                graphics.drawRegion(AppResources.getMenuBackground0Image(), AppResources.indexOfCountry(matchData.get(2).toString())*iconUnit, 0, iconUnit, AppResources.getMenuBackground0Image().getHeight(), 0, getFlags(), AppResources.getHeadingImage().getHeight()+AppResources.getTiledMenuBar().getHeight()+5, 0);

                graphics.drawImage(AppResources.getBatteryImage(), iconUnit + 10, AppResources.getHeadingImage().getHeight()+AppResources.getTiledMenuBar().getHeight()+5, 0);

                if (!matchData.get(32).toString().equals("null")) {
                }

                // Spacing between the four stats columns. Example: screen width 240 and unit size
                // 20 give (240-80)/4 = 40, so the columns start at 87, 127, 167 and 207.
                final int deltaX = (GameCanvas.screenWidth - AppResources.canvas.getUnitSize() * 4) / 4;
                TextUtil.drawString("S", x, AppResources.getHeadingImage().getHeight()+AppResources.getTiledMenuBar().getHeight() + 3, graphics);
                TextUtil.drawString("B", x + deltaX, AppResources.getHeadingImage().getHeight()+AppResources.getTiledMenuBar().getHeight() + 3, graphics);
                TextUtil.drawString("4", x + 2 * deltaX, AppResources.getHeadingImage().getHeight()+AppResources.getTiledMenuBar().getHeight() + 3, graphics);
                TextUtil.drawString("6", x + 3 * deltaX, AppResources.getHeadingImage().getHeight()+AppResources.getTiledMenuBar().getHeight() + 3, graphics);

                BitmapFont.current = AppResources.labelFont;
                BitmapFont.current.setRow(1);

                // First batting row at y 62 uses field 8 for the name and fields 10 to 13 for the
                // four columns. Field 9 is skipped and field 14 is read but not drawn, which
                // leaves the counter at 15.
                TextUtil.drawString(matchData.get(contentLength++).toString(), getFlags() + 2, 62, graphics);
                contentLength++;
                TextUtil.drawString(matchData.get(contentLength++).toString(), x, 62, graphics);
                TextUtil.drawString(matchData.get(contentLength++).toString(), x + deltaX, 62, graphics);
                TextUtil.drawString(matchData.get(contentLength++).toString(), x + 2 * deltaX, 62, graphics);
                TextUtil.drawString(matchData.get(contentLength++).toString(), x + 3 * deltaX, 62, graphics);
                matchData.get(contentLength++).toString();

                // Second batting row at y 74 follows the same pattern: field 15 is the name, 16 is
                // skipped, 17 to 20 fill the columns and 21 is read but not drawn. The counter
                // ends at 22.
                TextUtil.drawString(matchData.get(contentLength++).toString(), getFlags() + 2, 74, graphics);
                contentLength++;
                TextUtil.drawString(matchData.get(contentLength++).toString(), x, 74, graphics);
                TextUtil.drawString(matchData.get(contentLength++).toString(), x + deltaX, 74, graphics);
                TextUtil.drawString(matchData.get(contentLength++).toString(), x + 2 * deltaX, 74, graphics);
                TextUtil.drawString(matchData.get(contentLength++).toString(), x + 3 * deltaX, 74, graphics);
                matchData.get(contentLength++).toString();
                // bowlers
                graphics.drawImage(AppResources.getHeadingImage(), getFlags(), 86, 0);
                // draw left bar
                graphics.drawRegion(AppResources.getMenuBackground0Image(), AppResources.indexOfCountry(matchData.get(3).toString())*iconUnit, 0, iconUnit, AppResources.getMenuBackground0Image().getHeight(), 0, getFlags(), 91, 0);
                // draw ball
                graphics.drawImage(AppResources.getBallImage(), 30, 91, 0);

                BitmapFont.current = AppResources.titleFont;
                BitmapFont.current.setRow(1);
                // draw O, M, R, W
                TextUtil.drawString("O", x, 89, graphics);
                TextUtil.drawString("M", x + deltaX, 89, graphics);
                TextUtil.drawString("R", x + 2 * deltaX, 89, graphics);
                TextUtil.drawString("W", x + 3 * deltaX, 89, graphics);

                BitmapFont.current = AppResources.labelFont;
                BitmapFont.current.setRow(1);

                // Tests field 22. In the drawn branch, rows at y 109 and 121 use fields 22 to 26
                // and 30 to 34, and each row skips or discards three more fields. That reaches
                // index 38 as well.
                if (matchData.get(contentLength).toString().length() > 5) {
                    // if length is greater than 5 means there is a player on crease !
                    // draw the first players statistics
                    TextUtil.drawString(matchData.get(contentLength++).toString(), getFlags() + 2, 109, graphics);
                    TextUtil.drawString(matchData.get(contentLength++).toString(), x, 109, graphics);
                    TextUtil.drawString(matchData.get(contentLength++).toString(), x + deltaX, 109, graphics);
                    TextUtil.drawString(matchData.get(contentLength++).toString(), x + 2 * deltaX, 109, graphics);
                    TextUtil.drawString(matchData.get(contentLength++).toString(), x + 3 * deltaX, 109, graphics);
                    contentLength++;
                    matchData.get(contentLength++).toString();
                    matchData.get(contentLength++).toString();

                    // draw the second players statistics

                    TextUtil.drawString(matchData.get(contentLength++).toString(), getFlags() + 2, 121, graphics);
                    TextUtil.drawString(matchData.get(contentLength++).toString(), x, 121, graphics);
                    TextUtil.drawString(matchData.get(contentLength++).toString(), x + deltaX, 121, graphics);
                    TextUtil.drawString(matchData.get(contentLength++).toString(), x + 2 * deltaX, 121, graphics);
                    TextUtil.drawString(matchData.get(contentLength++).toString(), x + 3 * deltaX, 121, graphics);
                    contentLength++;
                    matchData.get(contentLength++).toString();
                    matchData.get(contentLength++).toString();
                    
                    // Both branches leave the team names at fields 38 and 39, so a full record
                    // needs at least 40 fields.
                    firstTeam = matchData.get(contentLength++).toString();
                    secondTeam = matchData.get(contentLength++).toString();
                } else {
                    // no player on crease !
                    contentLength++;
                    contentLength++;
                    contentLength++;
                    contentLength++;
                    contentLength++;
                    contentLength++;
                    contentLength++;
                    contentLength++;
                    contentLength++;
                    contentLength++;
                    contentLength++;
                    contentLength++;
                    contentLength++;
                    contentLength++;
                    contentLength++;
                    contentLength++;

                    firstTeam = matchData.get(contentLength++).toString();
                    secondTeam = matchData.get(contentLength++).toString();
                    TextUtil.drawString("Match Ended.", 10, 110, graphics);
                }
            }

            // Drawn after the stats so that the tiled bar sits on top of anything that overlaps
            // its band.
            graphics.drawImage(AppResources.getTiledMenuBar(), getFlags(), AppResources.getHeadingImage().getHeight(), 0);

            // Removes the previous overlay before an optional new popup is added, so popups do not
            // stack across redraws.
            AppResources.network.clear();

            if (popupText != null) {
                popup = new ListBox(popupText, getFlags() + 10, AppResources.getHeadingImage().getHeight() + AppResources.getLogoBanner().getHeight() + 2, GameCanvas.screenWidth - 20, AppResources.getMenuBackground0Height(), AppResources.labelFont, 0, (byte) 0);

                AppResources.network.add(popup);
                AppResources.network.refresh();
            }
        }
        if (AppResources.menuOpen) {
            // A zero match state gets the six-item menu with both graphs; any other state gets
            // four items, which the dispatch shift maps back onto the six indices.
            if (LiveMatchesScreen.matchState == 0) {
                final String[] menuOptions = {"Full ScoreCard", firstTeam + " Squad", secondTeam + " Squad", "Bowling Graph", "Batting Graph", "Home"};
                itemCount = menuOptions.length;
                // The team names shown here come from the last full redraw, so they stay null
                // until match data has been drawn once.
                AppResources.drawOptionsPopup(graphics, menuOptions, getFlags(), getContentHeight(), selectedIndex);
            } else {
                final String[] menuOptions = {"Full ScoreCard", firstTeam + " Squad", secondTeam + " Squad", "Home"};
                itemCount = menuOptions.length;
                AppResources.drawOptionsPopup(graphics, menuOptions, getFlags(), getContentHeight(), selectedIndex);
            }
        }
        return buffer;
    }

    public void setMatchData(MatchData matchData) {
        this.matchData = matchData;
    }

    /**
     * Keeps the task so that later navigation can stop it before starting a new request.
     */
    public void register(RequestThread task) {
        this.activeTask = task;
    }

    public void onShow(int direction) {
    }

    /**
     * Static, so it can be set before this screen exists; it takes effect on the next full redraw.
     */
    public static void setPopupText(String match) {
        ScoreCardScreen.popupText = match;
    }

    public void onHide(int direction) {
    }
}
