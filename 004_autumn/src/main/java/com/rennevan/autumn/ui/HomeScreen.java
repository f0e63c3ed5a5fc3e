/*
 * Draws and drives the home menu: a list of four icon entries (live matches, recent matches,
 * results, calendar) plus a pop-up sub-menu. Key and soft-command handlers change the selection
 * state (selectedOffset, scrollOffset, subMenuIndex) and the global UiResources.ready flag, which
 * marks whether the pop-up is open. They then set needsRedraw and ask the display to refresh.
 * getImage repaints the list into a static off-screen image only when needsRedraw is set, and
 * draws the pop-up over it whenever ready is true. Choosing an entry hands the matching screen
 * from UiResources to a StatReporter call, and goBack picks the soft commands that fit the current
 * state.
 */
package com.rennevan.autumn.ui;

import com.rennevan.autumn.api.IconItem;
import com.rennevan.autumn.data.TextUtil;
import com.rennevan.autumn.main.UiResources;
import com.rennevan.autumn.net.StatReporter;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Home screen for the app.
 * Includes menu to navigate to different areas.
 */
public class HomeScreen extends GraphScreenBase
{
    /**
     * Positions in subMenuItems, compared against subMenuIndex.
     */
    private final int SUB_ABOUT_INDEX = 3;

    private final int SUB_OPEN_INDEX = 0;
    private final int SUB_PROFILE_INDEX=1;
    private final int SUB_HELP_INDEX = 2;

    /**
     * Positions in items; the selected entry's absolute index, selectedOffset + scrollOffset, is
     * switched on against these.
     */
    private final int CALENDAR_INDEX = 3;
    private final int RESULTS_INDEX = 2;
    /**
     * Compared against subMenuIndex, not against the item list: 4 is the position of "Key Setup"
     * in subMenuItems.
     */
    private final int KEY_SETUP_INDEX = 4;
    private final int LIVE_INDEX = 0;
    private final int RECENT_INDEX = 1;

    /**
     * Shared across instances; getImage builds it on first use and releaseImages drops it, so the
     * next paint makes a new one.
     */
    public static Image cachedScreenImage = null;
    private Graphics screenGraphics;
    private int visibleItemCount;
    /**
     * Highlighted row of the pop-up menu, from 0 to subMenuItems.length - 1; the menu command
     * resets it to 0 each time it opens the pop-up.
     */
    private int subMenuIndex;
    /**
     * Index of the first item drawn; selectedOffset is relative to it, so the chosen item is
     * items[scrollOffset + selectedOffset].
     */
    private int scrollOffset;
    private int selectedOffset;
    /**
     * Top y of the highlight bar, kept in step with selectedOffset as listTop + selectedOffset *
     * 26, which is row size 24 plus a 2 px gap.
     */
    private int highlightY;

    private int maxLabelWidth;
    private int listTop;
    /**
     * Starts true so the first getImage call paints the list; most state changes set it again.
     */
    private boolean needsRedraw = true;
    private String[] subMenuItems =
    {
        "Open",
        "My Profile",
        "Help",
        "About",
        "Key Setup"
    };

    /**
     * Sized for exactly the four entries added in the constructor; the drawing loop and the scroll
     * limit both use items.length.
     */
    private IconItem[] items = new IconItem[4];
    public static Image highlightImage = null;

    /**
     * Create a HomeScreen.
     */
    public HomeScreen()
    {
        // Equals listTop 5 with selectedOffset 0, so the bar starts on the first row.
        this.highlightY = 5;
        this.scrollOffset = 0;
        this.selectedOffset = 0;
        this.visibleItemCount = 4;
        this.maxLabelWidth = 0;

        IconItem item1 = new IconItem("Live Matches", null, UiResources.getLiveImage());
        IconItem item2 = new IconItem("Recent Matches", null, UiResources.getHelpImage());
        IconItem item3 = new IconItem("Results", null, UiResources.getPointsTableImage());
        IconItem item4 = new IconItem("Calendar", null, UiResources.getFixtureImage());

        int i = 0;
        items[i++] = item1;
        items[i++] = item2;
        items[i++] = item3;
        items[i++] = item4;

        // Width of the highlight bar: first item's label plus three tenths of the screen width
        for (int itNum = scrollOffset; itNum < items.length; itNum++)
        {
            // Only items[0] is measured, so the result is that label's width plus 3 * (screenWidth
            // / 10); on a 240 px screen that is the label width plus 72.
            if (this.maxLabelWidth < UiResources.textStyle.measureWidth(items[0].getName())
                + 3 * (GameCanvas.screenWidth / 10))
            {
                this.maxLabelWidth = UiResources.textStyle.measureWidth(items[0].getName())
                    + 3 * (GameCanvas.screenWidth / 10);
            }
        }

        // Tiled once here and held statically; the highlight for every row uses this same width.
        HomeScreen.highlightImage = UiResources.createTiledImage(maxLabelWidth, UiResources.getMenuBg1());

    }

    /** Drop the cached screen image and request a redraw. */
    protected void releaseImages()
    {
        HomeScreen.cachedScreenImage = null;
        this.needsRedraw = true;

        // Requests collection so the dropped image's memory can be reclaimed before the next paint
        // allocates a new one.
        Runtime.getRuntime().gc();
        System.gc();

    }

    /**
     * Dispatches soft commands by identity; each branch updates the dialog or pop-up state, and
     * most end by refreshing the display so getImage shows the change.
     */
    protected void handleCommand(MenuEntry c)
    {
        if (c == UiResources.exitCmd)
        {
            // connected stays true while the exit dialog is open, and the No command clears it
            // again.
            UiResources.connected = true;

            // The dialog text puts the transfer figures from formatTransferStats ahead of the
            // confirmation question.
            UiResources.gameCanvas.setDialog(true,
                "6% GPRS Used%" + UiResources.formatTransferStats() + "\n Are you Sure You want to Exit?%");
            getDisplay().refresh();
        }
        else if (c == UiResources.yesCmd)
        {
            UiResources.midlet.exitApp();
        }
        else if (c == UiResources.noCmd)
        {
            UiResources.gameCanvas.dialogOpen = false;
            UiResources.connected = false;
            this.needsRedraw = true;

            // goBack runs after the dialog is closed, so the soft commands match the list or
            // pop-up state again.
            this.goBack();
            getDisplay().refresh();
        }
        else if (c == UiResources.menuCmd)
        {
            // Opening the pop-up always starts at its first entry.
            subMenuIndex = 0;
            UiResources.ready = true;
            getDisplay().refresh();

        }
        else if (c == UiResources.openCmd)
        {
            // The pop-up is closed and a repaint queued before navigating, so this screen is in
            // its list state if the user returns.
            UiResources.ready = false;
            this.needsRedraw = true;
            getDisplay().refresh();

            // Open on the first pop-up entry does the same as FIRE on the list: it opens the
            // currently selected item.
            if (subMenuIndex == SUB_OPEN_INDEX)
            {
                switch (selectedOffset + scrollOffset)
                {
                    case LIVE_INDEX:
                        openLiveMatches();
                        break;
                    case RECENT_INDEX:
                        // Recorded so the match list can return to this screen.
                        MatchListScreen.previousScreen = this;

                        openRecentMatches();
                        break;
                    case RESULTS_INDEX:
                        openResults();
                        break;
                    case CALENDAR_INDEX:
                        openCalendar();
                        break;
                }
            }
            else if(subMenuIndex==SUB_PROFILE_INDEX)
            {
                UiResources.display.setCurrent(UiResources.getReplyForm().buildUserForm());
            }
            else if (subMenuIndex == SUB_HELP_INDEX)
            {
                showHelp();
            }
            else if (subMenuIndex == SUB_ABOUT_INDEX)
            {
                showAbout();
            }
            else if (subMenuIndex == KEY_SETUP_INDEX)
            {
                showKeySetup();
            }

            this.needsRedraw = true;
            getDisplay().refresh();

        }
        else if (c == UiResources.cancelCmd)
        {
            // Cancel unwinds one layer at a time: an open dialog first, then the pop-up, and only
            // from the bare list does it stop background work.
            if (UiResources.gameCanvas.dialogOpen)
            {
                UiResources.gameCanvas.dialogOpen = false;
                this.needsRedraw = true;
            }
            else if (UiResources.ready)
            {
                UiResources.ready = false;
                this.needsRedraw = true;
            }
            else
            {
                // Stops the live matches listener, drops the reference to it and records the
                // current time in startTime.
                if (UiResources.getLiveMatchesScreen().listener != null)
                {
                    UiResources.startTime = System.currentTimeMillis();
                    UiResources.getLiveMatchesScreen().listener.running = false;
                    UiResources.getLiveMatchesScreen().listener = null;
                }

                UiResources.getInfoHolder().stop();
            }
            // Runs in all three cases and resets the soft commands for whichever layer is now
            // showing.
            this.goBack();
            getDisplay().refresh();

        }
        else if (c == UiResources.replyCmd)
        {
            ReplyForm form = new ReplyForm();
            UiResources.display.setCurrent(form.buildReplyForm());
        }
        else if (c == UiResources.okCmd)
        {
            UiResources.gameCanvas.dialogOpen = false;
            this.needsRedraw = true;
            getDisplay().refresh();
        }
        else if (c == UiResources.updateCmd)
        {
            UiResources.gameCanvas.dialogOpen = false;
            // The dialog is closed before openBrowser is called.
            UiResources.openBrowser();

        }
    }

    /**
     * Height left for the list: the full display height minus the logo strip and the command bar.
     */
    public int getAreaHeight()
    {

        return getDisplay().getHeight()
            - UiResources.getLogoBackground().getHeight() - UiResources.getCommandBar().getHeight();
    }

    /**
     * -1 means not yet computed; getRowHeight fills it in on its first call.
     */
    int cachedRowHeight = -1;

    /**
     * Returns 3/20 of the screen width, e.g. 36 on a 240 px screen; getImage uses it, minus 2, as
     * the x offset of the highlight bar.
     */
    private int getRowHeight()
    {
        if (cachedRowHeight == -1)
        {

            cachedRowHeight = (getDisplay().getScreenWidth() * 3) / 20;
        }

        return cachedRowHeight;
    }

    /** Fixed height of a menu row. */
    private int getRowSize()
    {
        // With the 2 px gap, rows are 26 px apart; the third row (index 2) starts at 5 + 52 = 57,
        // before the +3 text offset.
        return 24;
    }

    protected String getTitle()
    {
        return "Home";
    }

    public int getAreaWidth()
    {

        return getDisplay().getScreenWidth();
    }

    /** Show the About screen. */
    private void showAbout()
    {
        UiResources.getHelpScreen();
        // false selects the About content of the shared help screen; showHelp sets the same flag
        // to true.
        HelpScreen.useShortHelp = false;
        UiResources.getHelpScreen().setDisplay(UiResources.gameCanvas);
        // Passing the logo strip's height as the y position places the screen just below that
        // strip.
        UiResources.gameCanvas.showScreen(UiResources.getHelpScreen(), 0, UiResources.getLogoBackground().getHeight());
    }

    /** Show the help screen. */
    private void showHelp()
    {
        UiResources.getHelpScreen();
        HelpScreen.useShortHelp = true;
        UiResources.getHelpScreen().setDisplay(UiResources.gameCanvas);
        UiResources.gameCanvas.showScreen(UiResources.getHelpScreen(), 0, UiResources.getLogoBackground().getHeight());
    }

    /** Show the key setup screen. */
    private void showKeySetup()
    {
        // Closes the pop-up and repaints before the display switches to the key setup canvas.
        UiResources.ready = false;
        this.needsRedraw = true;
        getDisplay().refresh();

        UiResources.getKeySetupCanvas().wizardActive = true;
        // wizardActive and a fixed starting key code are set on the canvas before it is shown.
        UiResources.getKeySetupCanvas().lastKeyCode = -65437;

        // Empties entries 7 and 8 of queryBuilder.
        UiResources.queryBuilder.setValue("", 7);
        UiResources.queryBuilder.setValue("", 8);
        UiResources.display.setCurrent(UiResources.getKeySetupCanvas());
    }

    /**
     * Arrow keys move through the list while the pop-up is closed (ready false) and through the
     * pop-up while it is open; FIRE opens the current selection.
     */
    protected void handleKey(int keyCode)
    {
        // Keys are ignored while a dialog or the info holder is on screen.
        if (UiResources.gameCanvas.dialogOpen || UiResources.getInfoHolder().visible)
        {
            return;
        }

        int act = UiResources.gameCanvas.getGameAction(keyCode);
        switch (act)
        {
            case Canvas.UP:
                // UP never changes scrollOffset; it only moves the highlight up through the
                // visible rows.
                if (!UiResources.ready && selectedOffset > 0) //  for up scrolling
                {
                    selectedOffset--;
                    this.highlightY = this.listTop
                        + (this.selectedOffset * (getRowSize()
                        + 2));
                    this.needsRedraw = true;
                    getDisplay().refresh();
                }
                else if (subMenuIndex > 0) //  for submenu
                {
                    subMenuIndex--;

                    getDisplay().refresh();
                }
                break;
            case Canvas.DOWN:
                if (!UiResources.ready)
                {
                    // With four items and four visible rows, selectedOffset stops at 3, where
                    // scrollOffset + selectedOffset already equals items.length - 1, so the list
                    // never scrolls.
                    if (selectedOffset < visibleItemCount - 1) //  for down scrolling
                    {
                        selectedOffset++;
                        getDisplay().refresh();
                    }
                    else
                    {
                        if ((scrollOffset + selectedOffset) < (items.length - 1))
                        {
                            scrollOffset++;
                        }
                    }
                    // E.g. selectedOffset 3 gives highlightY = 5 + 3 * 26 = 83.
                    this.highlightY = this.listTop
                        + (this.selectedOffset * (getRowSize()
                        + 2));
                    this.needsRedraw = true;
                    getDisplay().refresh();
                }
                else if (subMenuIndex < subMenuItems.length - 1) //  for submenu
                {
                    subMenuIndex++;
                    getDisplay().refresh();
                }

                break;
            case Canvas.FIRE:
                // Each pop-up branch closes the pop-up and repaints before opening its target; for
                // Key Setup, showKeySetup does both.
                if (UiResources.ready && subMenuIndex == SUB_OPEN_INDEX)
                {
                    UiResources.ready = false;
                    this.needsRedraw = true;
                    getDisplay().refresh();

                    switch (selectedOffset + scrollOffset)
                    {
                        case LIVE_INDEX:
                            openLiveMatches();
                            break;
                        case RECENT_INDEX:
                            MatchListScreen.previousScreen = this;
                            openRecentMatches();
                            break;
                        case RESULTS_INDEX:
                            openResults();
                            break;
                        case CALENDAR_INDEX:
                            openCalendar();
                            break;
                    }
                }
                else if (UiResources.ready &&  subMenuIndex == SUB_PROFILE_INDEX)
                {
                    UiResources.ready = false;
                    this.needsRedraw = true;
                    getDisplay().refresh();
                    UiResources.display.setCurrent(UiResources.getReplyForm().buildUserForm());
                }
                else if (UiResources.ready && subMenuIndex == SUB_HELP_INDEX)
                {
                    UiResources.ready = false;
                    this.needsRedraw = true;
                    getDisplay().refresh();

                    showHelp();
                }
                else if (UiResources.ready && subMenuIndex == SUB_ABOUT_INDEX)
                {
                    UiResources.ready = false;
                    this.needsRedraw = true;
                    getDisplay().refresh();

                    showAbout();
                }
                else if (UiResources.ready && subMenuIndex == KEY_SETUP_INDEX)
                {
                    showKeySetup();
                }
                else if (!UiResources.ready)
                {
                    // With the pop-up closed, FIRE opens the selected list entry directly.
                    switch (selectedOffset + scrollOffset)
                    {
                        case LIVE_INDEX:
                            openLiveMatches();
                            break;
                        case RECENT_INDEX:
                            MatchListScreen.previousScreen = this;
                            openRecentMatches();
                            break;
                        case RESULTS_INDEX:
                            openResults();
                            break;
                        case CALENDAR_INDEX:
                            openCalendar();
                            break;
                    }
                }
                break;

        }
    }

    protected void onKeyRepeated(int keyCode)
    {

    }

    protected void onKeyReleased(int keyCode)
    {

    }

    /** Navigate to the calendar screen. */
    private void openCalendar()
    {
        // The target screen is handed to a StatReporter call; each open method uses a different
        // StatReporter method, and the live matches one also passes 0L.
        StatReporter.sendTimezone(UiResources.getCalendarScreen());
    }

    /** Navigate to a screen listing live matches. */
    private void openLiveMatches()
    {
        StatReporter.sendLongValue(
            UiResources.getLiveMatchesScreen(), 0L);
    }

    /** Navigate to the results screen. */
    private void openResults()
    {
        StatReporter.sendPlainInfo(UiResources.getTournamentListScreen());
    }

    /** Navigate to the list of recently played matches. */
    private void openRecentMatches()
    {
        StatReporter.sendTimeInfo(
            UiResources.getMatchListScreen());
    }

    protected void paintContent(Graphics g)
    {

    }

    /** Render the home screen contents. */
    protected Image getImage()
    {
        // Repaints only when needsRedraw is set, then clears it; otherwise the frame already in
        // cachedScreenImage is reused.
        if (this.needsRedraw)
        {
            this.needsRedraw = false;
            BitmapFont.current = UiResources.textStyle;
            if (cachedScreenImage == null)
            {
                // Sized to the list area and kept until releaseImages drops it.
                cachedScreenImage = Image.createImage(getAreaWidth(),
                    getAreaHeight());

            }

            this.screenGraphics = cachedScreenImage.getGraphics();
            this.screenGraphics.setColor(UiResources.getBackgroundColor());

            this.screenGraphics.fillRect(0, 0, getAreaWidth(),
                getAreaHeight());

            this.listTop = 5;

            int ystrt = listTop;
            int ystrt2 = 0;
            int row = 0;
            int imgPnlSize = 0;
            int lineShiftY = 0;
            for (int itNum = scrollOffset; (itNum < items.length)
                && (row < visibleItemCount); row++, itNum++)
            {
                // Font row 1 is used for normal entries and row 0 for the selected one.
                BitmapFont.current.setRow(1);
                // Color change for text and background
                if (itNum == selectedOffset + scrollOffset)
                {
                    BitmapFont.current.setRow(0);
                    int x = getRowHeight() - 2;
                    int y = this.highlightY;
                    // The bar's y comes from highlightY, which the key handler sets, not from the
                    // current row.
                    this.screenGraphics.drawImage(HomeScreen.highlightImage, x, y, 0);
                }

                // E.g. row 1 gives 5 + 26 + 3 = 34.
                ystrt = listTop
                    + (row * (getRowSize()
                    + 2)) + 3; //  +2 Gap between two rows

                // Draw the item icon first
                int iconX = getBodyHeight() + (2 *
                    getDisplay().getCellWidth()
                    - items[itNum].getIcon().getWidth() / 2);
                // Centres the icon vertically in a 17 px band: an icon 16 px tall gives 17 - 33/2
                // = 17 - 16 = 1, so it sits 1 px below ystrt; iconX centres it on a point two
                // cells right of getBodyHeight().
                int iconY = ystrt
                    + (17 - (items[itNum].getIcon().getHeight() + 17) / 2);

                this.screenGraphics.drawImage(
                    items[itNum].getIcon(), iconX, iconY, 0);

                // Then, the item name
                int textX =
                    getBodyHeight()
                    + (3 * getDisplay().getCellWidth());

                // Text starts three cells right of getBodyHeight(), one cell past the icon's
                // centre, and 2 px below the row top.
                TextUtil.drawText(
                    items[itNum].getName(),
                    textX,
                    ystrt + 2 + lineShiftY,
                    this.screenGraphics);

                int valX = 0;
                lineShiftY = 0;
            }
        }
        // The pop-up is drawn on every call while ready is true, including calls that skip the
        // list repaint, so it lands on the last painted frame.
        if (UiResources.ready)
        {
            // Get Pop-up Menu
            UiResources.drawMenu(this.screenGraphics,
                this.subMenuItems, getBodyHeight(),
                getAreaHeight(),
                this.subMenuIndex);
        }
        return cachedScreenImage;
    }

    public void goBack()
    {
        // Soft commands follow the visible layer: Open and Cancel for the pop-up, Cancel alone for
        // the info holder, Menu and Exit for the plain list.
        if (UiResources.ready)
        {
            UiResources.gameCanvas.setCommands(
                UiResources.openCmd, UiResources.cancelCmd, true);
        }
        else if (UiResources.getInfoHolder().visible)
        {
            UiResources.gameCanvas.setCommands(null,
                UiResources.cancelCmd, true);
        }
        else
        {
            UiResources.gameCanvas.setCommands(
                UiResources.menuCmd, UiResources.exitCmd, true);
        }
    }

    public void onPointerPressed(int x){

    }
    public void onPointerReleased(int y){


    }
}
