/*
 * Home menu screen with four fixed entries, each with an icon, drawn into a shared off-screen
 * image. Key presses and soft-key commands either move a row highlight or drive an options popup.
 * State lives partly in instance fields (selectedRow, scrollOffset, popupIndex, dirty) and partly
 * in shared flags on AppResources (menuOpen, busy, canvas.inMessageMode), which decide the branch
 * a command or key takes. Handlers set dirty and call the owner's refresh; buildImage repaints the
 * rows only when dirty, then overlays the popup while menuOpen is true. Choosing an entry passes
 * the target screen to a ReportSender method.
 */
package com.rennevan.autumn.screens;

import com.rennevan.autumn.util.TextUtil;
import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.network.ReportSender;
import com.rennevan.autumn.storage.MenuItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Entries are addressed as scrollOffset + selectedRow. With four items and visibleItems of 4,
 * moving down stops at row 3 without scrolling, so scrollOffset stays 0.
 */
public class HomeMenu extends AbstractScreen {

    private final int TAB_3;
    private final int TAB_0;
    private final int TAB_1;
    private final int TAB_2;
    private final int SLOT_3;
    private final int SLOT_2;
    private final int SLOT_0;
    private final int SLOT_1;
    /**
     * Static, so the image outlives this instance; onExit drops it and buildImage recreates it at
     * content size when it is null.
     */
    public static Image backBuffer;
    private Graphics graphics;
    private int visibleItems;
    /**
     * Index into popupLabels, 0 to 3: 0 opens the selected entry, 1 the profile form, 2 help, 3
     * about.
     */
    private int popupIndex;
    private int scrollOffset;
    private int selectedRow;
    /**
     * Starts at 5, the top margin, so the highlight sits on row 0 before any key is pressed.
     */
    private int highlightY;
    private int itemWidth;
    /**
     * Assigned only in buildImage; the key handlers read it, so their highlightY values assume a
     * build has already run.
     */
    private int topMargin;
    /**
     * When false, buildImage reuses the previous drawing and only overlays the popup.
     */
    private boolean dirty;
    private String[] popupLabels;
    /**
     * -1 means not yet computed; getRowHeight fills it on first use.
     */
    int rowHeightCache;
    private MenuItem[] items;
    public static Image highlightImage;

    public void onShow(int direction) {}

    public HomeMenu()
    {
        TAB_3 = 3;
        TAB_0 = 0;
        TAB_1 = 1;
        TAB_2 = 2;
        SLOT_3 = 3;
        SLOT_2 = 2;
        SLOT_0 = 0;
        SLOT_1 = 1;
        highlightY = 5;
        items = new MenuItem[4];
        scrollOffset = 0;
        selectedRow = 0;
        visibleItems = 4;
        popupIndex = 0;
        itemWidth = 0;
        popupLabels = (new String[] {
            "Open", "My Profile", "Help", "About"
        });
        dirty = true;
        rowHeightCache = -1;
        MenuItem menuitem = new MenuItem("Live Matches", null, AppResources.getLiveImage());
        MenuItem menuitem1 = new MenuItem("Recent Matches", null, AppResources.getHelpImage());
        MenuItem menuitem2 = new MenuItem("Results", null, AppResources.getPointsTableImage());
        MenuItem menuitem3 = new MenuItem("Calendar", null, AppResources.getFixtureImage());
        int i = 0;
        items[i++] = menuitem;
        items[i++] = menuitem1;
        items[i++] = menuitem2;
        items[i++] = menuitem3;
        // highlight bar is as wide as the widest label plus a margin
        int j = scrollOffset;
        // Example: a 60 px label on a 176 px screen gives 60 + 3 * (176 / 10) = 60 + 51 = 111,
        // using integer division.
        for(; j < items.length; j++)
            if(itemWidth < AppResources.fontSet.measureWidth(items[j].getLabel()) + 3 * (GameCanvas.screenWidth / 10))
                itemWidth = AppResources.fontSet.measureWidth(items[j].getLabel()) + 3 * (GameCanvas.screenWidth / 10);

        // The shared highlight strip is the menu background tiled across itemWidth, so every row's
        // highlight has the same width.
        highlightImage = AppResources.tileImageHorizontally(itemWidth, AppResources.getMenuBackground1());
    }

    protected void onExit()
    {
        // Releasing the buffer and the image cache frees memory while another screen is shown;
        // setting dirty makes the next buildImage recreate and repaint everything.
        backBuffer = null;
        AppResources.clearImageCache();
        dirty = true;
        Runtime.getRuntime().gc();
        System.gc();
    }

    protected void onEvent(Caption command)
    {
        if(command == AppResources.exitCommand)
        {
            AppResources.busy = true;
            // The confirmation text includes the transfer status reported by AppResources; Yes or
            // No then resolves it.
            AppResources.canvas.setMessage(true, (new StringBuffer()).append("6% GPRS Used").append("%").append(AppResources.getTransferStatus()).append("\n").append(" Are you Sure You want to Exit?").append("%").toString());
            getOwner().refresh();
        } else
        if(command == AppResources.yesCommand)
            AppResources.midlet.exitApp();
        else
        if(command == AppResources.noCommand)
        {
            AppResources.canvas.inMessageMode = false;
            AppResources.busy = false;
            dirty = true;
            // Leaving message mode changes which soft keys apply, so openMenu recomputes them.
            openMenu();
            getOwner().refresh();
        } else
        if(command == AppResources.menuCommand)
        {
            popupIndex = 0;
            AppResources.menuOpen = true;
            getOwner().refresh();
        } else
        if(command == AppResources.openCommand)
        {
            AppResources.menuOpen = false;
            dirty = true;
            getOwner().refresh();
            // The Open entry launches the entry at scrollOffset + selectedRow, exactly as the fire
            // key does with the popup closed.
            if(popupIndex == 0)
            {
                switch(scrollOffset + selectedRow)
                {
                    case 0: // '\0'
                        openLiveMatches();
                        break;

                    case 1: // '\001'
                        // The match list screen is given this screen before the recent-matches
                        // request is sent.
                        MatchListScreen.activeScreen = this;
                        openRecentMatches();
                        break;

                    case 2: // '\002'
                        openResults();
                        break;

                    case 3: // '\003'
                        openCalendar();
                        break;
                }
            } else
            if(popupIndex == 1)
                AppResources.display.setCurrent(AppResources.getUserInfoForm().buildForm());
            else
            if(popupIndex == 2)
            {
                AppResources.getHelpScreen().setOwner(AppResources.canvas);
                AppResources.canvas.showScreen(AppResources.getHelpScreen(), 0, AppResources.getLogoBanner().getHeight());
            } else
            if(popupIndex == 3)
            {
                AppResources.getAboutScreen().setOwner(AppResources.canvas);
                AppResources.canvas.showScreen(AppResources.getAboutScreen(), 0, AppResources.getLogoBanner().getHeight());
            }
            dirty = true;
            getOwner().refresh();
        } else
        if(command == AppResources.cancelCommand)
        {
            // Cancel unwinds one layer: a message first, then the popup. Only when neither is
            // showing does it stop the live-match task and hide the event queue.
            if(AppResources.canvas.inMessageMode)
            {
                AppResources.canvas.inMessageMode = false;
                dirty = true;
            } else
            if(AppResources.menuOpen)
            {
                AppResources.menuOpen = false;
                dirty = true;
            } else
            {
                if(AppResources.getLiveMatchesScreen().task != null)
                {
                    // The task is stopped by clearing its running flag and dropping the reference,
                    // with the current time stored in lastTickTime.
                    AppResources.lastTickTime = System.currentTimeMillis();
                    AppResources.getLiveMatchesScreen().task.running = false;
                    AppResources.getLiveMatchesScreen().task = null;
                }
                AppResources.getEventQueue().hide();
            }
            // Soft keys are recomputed after every cancel path, because each path changes the
            // state openMenu reads.
            openMenu();
            getOwner().refresh();
        } else
        if(command == AppResources.replyCommand)
        {
            // A new reply form replaces the canvas as the current displayable.
            ReplyForm replyform = new ReplyForm();
            AppResources.display.setCurrent(replyform.createForm());
        } else
        if(command == AppResources.okCommand)
        {
            AppResources.canvas.inMessageMode = false;
            dirty = true;
            getOwner().refresh();
        } else
        if(command == AppResources.updateCommand)
        {
            AppResources.canvas.inMessageMode = false;
            // Message mode is cleared before leaving for the download page.
            AppResources.openDownloadPage();
        }
    }

    public int getContentHeight()
    {
        // Example: a 208 px owner with a 40 px banner and a 20 px command bar leaves 148 px for
        // the menu.
        return getOwner().getHeight() - AppResources.getLogoBanner().getHeight() - AppResources.getCommandBarImage().getHeight();
    }

    private int getRowHeight()
    {
        // Computed once from screen width: 176 * 3 / 20 = 26 with integer division. buildImage
        // uses it for the highlight's x offset, not for row spacing.
        if(rowHeightCache == -1)
            rowHeightCache = getOwner().getScreenWidth() * 3 / 20;
        return rowHeightCache;
    }

    private int getItemHeight()
    {
        // Rows are spaced by this height plus a 2 px gap, so each row steps 26 px.
        return 24;
    }

    protected String getTitle()
    {
        return "Home";
    }

    public int getContentWidth()
    {
        return getOwner().getScreenWidth();
    }

    protected void onKeyPressed(int keyCode)
    {
        // Keys are ignored while a message is shown or the event queue is busy.
        if(AppResources.canvas.inMessageMode || AppResources.getEventQueue().busy)
            return;
        // MIDP game actions: 1 is UP, 6 is DOWN, 8 is FIRE.
        switch(AppResources.canvas.getGameAction(keyCode))
        {
        case 1: // '\001'
            // With the popup closed, UP moves the row highlight. Otherwise UP moves the popup
            // selection, stopping at 0.
            if(!AppResources.menuOpen && selectedRow > 0)
            {
                selectedRow--;
                highlightY = topMargin + selectedRow * (getItemHeight() + 2);
                dirty = true;
                getOwner().refresh();
                break;
            }
            if(popupIndex > 0)
            {
                popupIndex--;
                getOwner().refresh();
            }
            break;

        case 6: // '\006'
            if(!AppResources.menuOpen)
            {
                // DOWN advances the row within the visible window. At the last visible row it
                // scrolls only if an item remains below.
                if(selectedRow < visibleItems - 1)
                {
                    selectedRow++;
                    getOwner().refresh();
                } else
                if(scrollOffset + selectedRow < items.length - 1)
                    scrollOffset++;
                // Example: selectedRow 2 gives highlightY = 5 + 2 * 26 = 57.
                highlightY = topMargin + selectedRow * (getItemHeight() + 2);
                dirty = true;
                getOwner().refresh();
            } else
            if(popupIndex < popupLabels.length - 1)
            {
                popupIndex++;
                getOwner().refresh();
            }
            break;

        case 8: // '\b'
            // With the popup open, FIRE acts on popupIndex and closes the popup before leaving.
            // With it closed, FIRE launches the selected entry directly.
            if(AppResources.menuOpen && popupIndex == 0)
            {
                AppResources.menuOpen = false;
                dirty = true;
                getOwner().refresh();
                switch(scrollOffset + selectedRow)
                {
                    case 0: // '\0'
                        openLiveMatches();
                        break;

                    case 1: // '\001'
                        MatchListScreen.activeScreen = this;
                        openRecentMatches();
                        break;

                    case 2: // '\002'
                        openResults();
                        break;

                    case 3: // '\003'
                        openCalendar();
                        break;
                }
            } else
            if(AppResources.menuOpen && popupIndex == 1)
            {
                AppResources.menuOpen = false;
                dirty = true;
                getOwner().refresh();
                AppResources.display.setCurrent(AppResources.getUserInfoForm().buildForm());
            } else
            if(AppResources.menuOpen && popupIndex == 2)
            {
                AppResources.menuOpen = false;
                dirty = true;
                getOwner().refresh();
                AppResources.getHelpScreen().setOwner(AppResources.canvas);
                AppResources.canvas.showScreen(AppResources.getHelpScreen(), 0, AppResources.getLogoBanner().getHeight());
            } else
            if(AppResources.menuOpen && popupIndex == 3)
            {
                AppResources.menuOpen = false;
                dirty = true;
                getOwner().refresh();
                AppResources.getAboutScreen().setOwner(AppResources.canvas);
                AppResources.canvas.showScreen(AppResources.getAboutScreen(), 0, AppResources.getLogoBanner().getHeight());
            } else
            if(!AppResources.menuOpen)
            {
                switch(scrollOffset + selectedRow)
                {
                    case 0: // '\0'
                        openLiveMatches();
                        break;

                    case 1: // '\001'
                        MatchListScreen.activeScreen = this;
                        openRecentMatches();
                        break;

                    case 2: // '\002'
                        openResults();
                        break;

                    case 3: // '\003'
                        openCalendar();
                        break;
                }
            }
            break;
        }
    }

    protected void onKeyReleased(int keyCode)
    {
    }
    protected void startScrolling(int direction) {}

    private void openCalendar()
    {
        // Each open method hands its target screen to ReportSender, which handles loading and
        // showing it.
        ReportSender.sendCalendar(AppResources.getCalendarScreen());
    }

    private void openLiveMatches()
    {
        ReportSender.sendLiveMatches(AppResources.getLiveMatchesScreen(), 0L);
    }

    private void openResults()
    {
        ReportSender.sendTourList(AppResources.getTournamentListScreen());
    }

    private void openRecentMatches()
    {
        ReportSender.sendRecentMatches(AppResources.getMatchListScreen());
    }

    /**
     * All drawing happens in buildImage; this screen paints nothing directly.
     */
    protected void paint(Graphics g) {
    }

    protected Image buildImage()
    {
        if(dirty)
        {
            dirty = false;
            BitmapFont.current = AppResources.fontSet;
            // The buffer is made only once, at content width and height, and reused until onExit
            // releases it.
            if(backBuffer == null)
                backBuffer = Image.createImage(getContentWidth(), getContentHeight());
            graphics = backBuffer.getGraphics();
            graphics.setColor(AppResources.getBackgroundColor());
            graphics.fillRect(0, 0, getContentWidth(), getContentHeight());
            topMargin = 5;
            int xRaised = 0;
            int yRaised = 0;
            int xOffset = 0;
            int yOffset = 0;
            int j = scrollOffset;
            // i counts visible slots and j counts items from scrollOffset, so at most visibleItems
            // rows are drawn.
            for(int i = 0; j < items.length && i < visibleItems; j++)
            {
                BitmapFont.current.setRow(1);
                // The selected row uses font row 0 instead of 1, with the highlight strip drawn
                // first so the text lands on top.
                if(j == selectedRow + scrollOffset)
                {
                    BitmapFont.current.setRow(0);
                    // The highlight x is the cached row height minus 2, about 24 px on a 176 px
                    // screen.
                    xRaised = getRowHeight() - 2;
                    graphics.drawImage(highlightImage, xRaised, highlightY, 0);
                }
                int rowVGap = 2;
                // Example: slot 1 gives yPos = 5 + 1 * 26 + 3 = 34.
                int yPos = topMargin + i * (getItemHeight() + rowVGap) + 3;
                // The icon is centred on a point two owner units right of getFlags().
                int iconX = getFlags() + (2 * getOwner().getUnitSize() - items[j].getIcon().getWidth() / 2);
                // The icon is centred in a 17 px band: a 16 px icon gives 17 - 33 / 2 = 1, so it
                // is drawn at yPos + 1.
                int iconY = yPos + (17 - (items[j].getIcon().getHeight() + 17) / 2);
                graphics.drawImage(items[j].getIcon(), iconX, iconY, 0);
                int xBold = 0;
                int yBold = 0;
                int labelX = getFlags() + 3 * getOwner().getUnitSize();
                int labelY = yPos + 2 + yBold;
                TextUtil.drawString(items[j].getLabel(),  labelX, labelY, graphics);
                xBold = 0;
                yBold = 0;
                i++;
            }

        }
        // The popup is drawn straight onto the buffer on every call, so closing it requires dirty
        // to be set to paint it out; every path that clears menuOpen does so.
        if(AppResources.menuOpen)
        {
            AppResources.drawOptionsPopup(graphics, popupLabels, getFlags(), getContentHeight(), popupIndex);
        }
        return backBuffer;
    }

    /**
     * Soft keys follow state: Open and Cancel with the popup open, only Cancel while the event
     * queue is busy, otherwise Menu and Exit.
     */
    public void openMenu()
    {
        if(AppResources.menuOpen)
            AppResources.canvas.setSoftKeys(AppResources.openCommand, AppResources.cancelCommand, true);
        else
            if(AppResources.getEventQueue().busy)
            AppResources.canvas.setSoftKeys(null, AppResources.cancelCommand, true);
        else
            AppResources.canvas.setSoftKeys(AppResources.menuCommand, AppResources.exitCommand, true);
    }

    public void onHide(int direction) {
    }

}
