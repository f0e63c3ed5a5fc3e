/*
 * Holds the application's shared state as a single instance created lazily through getInstance,
 * with one field or lazy getter for each screen, font, cache and helper. Callers must assign
 * midlet, mainCanvas, display and menuScreen from outside before navigating, because they start
 * null and are dereferenced without checks. pushScreen and popScreen keep a back stack of screens,
 * and showScreen uses the static screenMode to build one of seven list screens and ask
 * NotificationHelper for its sub-menus with a "W_H" size string. The remaining methods draw tiled
 * text-field bars, menu popups and scroll stripes from ImageCache images, send quiz and poll
 * replies by currentState, map team abbreviations to numbers, and format the transfer byte
 * counters.
 */
package com.rennevan.autumn.main;

import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.PlayerProfileScreen;
import unnamed.ItemListScreen;
import unnamed.FavTeamsScreen;
import unnamed.LeaderboardScreen;
import unnamed.FixtureScreen;
import unnamed.DisplayManager;
import unnamed.GraphMenu;
import unnamed.MessagePanel;
import unnamed.RegistrationForm;
import unnamed.Settings;
import unnamed.AccountScreen;
import unnamed.AboutScreen;
import unnamed.FeedScreen;
import unnamed.BaseScreen;
import unnamed.ListScreen;
import unnamed.DialogScreen;
import unnamed.ErrorScreen;
import unnamed.TaskQueue;
import unnamed.LiveBallScreen;
import unnamed.ResultScreen;
import unnamed.MatchDetailScreen;
import unnamed.Strings;
import unnamed.SoftKeyCommand;
import unnamed.ResultsScreen;
import unnamed.AdScreen;
import unnamed.CommentaryScreen;
import unnamed.HighlightsScreen;
import unnamed.InfoScreen;
import unnamed.ScoreScreen;
import unnamed.RulesScreen;
import unnamed.GroupScreen;
import unnamed.Attributes;
import unnamed.GalleryScreen;
import unnamed.SettingsCache;
import unnamed.MatchListScreen;
import unnamed.ImageCache;
import unnamed.BrandUpdater;
import unnamed.SplashCanvas;
import unnamed.NumberInputScreen;
import unnamed.SettingsScreen;
import unnamed.NewsDetailScreen;
import unnamed.RmsUtil;
import unnamed.DrawingHelper;
import unnamed.NetworkTask;
import unnamed.TournamentScreen;
import unnamed.Flags;
import unnamed.DeviceInfo;
import unnamed.TipScreen;
import unnamed.KeyWizardCanvas;
import unnamed.AdSource;
import unnamed.SuggestionScreen;
import unnamed.FavoriteMatchesScreen;
import unnamed.IconListScreen;
import unnamed.BitmapFont;
import unnamed.SeasonListScreen;
import unnamed.PointsTableScreen;
import unnamed.TimeZoneScreen;
import unnamed.ScorecardScreen;
import unnamed.HomeScreen;
import unnamed.LiveScreen;
import unnamed.NotificationHelper;
import unnamed.TextUtil;
import unnamed.MainMenu;

/**
 * Most fields are public, so any caller can read or replace them directly. The private ones are
 * reached only through getters that build the object on the first call and return that same object
 * afterwards.
 */
public final class AppContext {
    /**
     * Assigned by showScreen and popScreen. pushScreen saves it onto the back stack.
     */
    public BaseScreen currentScreen = null;
    public int lastScreenId = -1;
    /**
     * Chooses which branch showScreen runs. At -1, or any value outside 1 to 7, no case matches
     * and showScreen only changes currentScreen.
     */
    public static int screenMode = -1;
    
    public IconListScreen listScreen = null;
    private ItemListScreen textListScreen = null;
    public AboutScreen aboutScreen = null;
    private DialogScreen progressScreen = null;
    private GalleryScreen galleryScreen = null;
    private FixtureScreen fixtureScreen = null;
    public PointsTableScreen pointsTableScreen = null;
    private SeasonListScreen dialog = null;


    /**
     * The back stack used by pushScreen and popScreen, with the last element as the top. It is
     * static but gets a new empty Vector in the constructor.
     */
    private static Vector screenStack;
    public DisplayManager mainCanvas = null;
    public Display display = null;
    public MainMidlet midlet = null;
    public MainMenu menuScreen = null;
    private ImageCache imageCache = null;
    public Settings prefs = null;
    private NetworkTask networkTask = null;
    public AdScreen dialogScreen = null;
    public KeyWizardCanvas statsScreen = null;
    public HomeScreen metricsHelper = null;
    public ErrorScreen inningsScreen = null;
    public MatchListScreen matchListScreen = null;
    public ResultsScreen notifyScreen = null;
    public FavoriteMatchesScreen rankingScreen = null;
    public Flags newsScreen = null;
    public DrawingHelper drawingHelper = null;
    public ScorecardScreen teamsScreen = null;
    public TournamentScreen tournamentScreen = null;
    public GroupScreen tableScreen = null;
    public PlayerProfileScreen playerScreen = null;
    public LiveScreen liveScreen = null;
    public MatchDetailScreen matchDetailScreen = null;
    private MessagePanel menuCodes = null;
    public GraphMenu pollScreen = null;
    public Attributes alertScreen = null;
    public DeviceInfo venueScreen = null;
    public RegistrationForm scheduleScreen = null;
    private RmsUtil recordStoreHelper = null;
    public NumberInputScreen cardScreen = null;
    public CommentaryScreen helpScreen = null;
    private Strings chatScreen = null;
    public LiveBallScreen liveBallScreen = null;
    public SuggestionScreen photoScreen = null;
    public SettingsScreen videoScreen = null;
    public FavTeamsScreen gamesScreen = null;

    public TipScreen tipScreen = null;
    public TimeZoneScreen timeZoneScreen = null;
    public HighlightsScreen highlightsScreen = null;
    private ListScreen navigationCodes = null;
    public ScoreScreen ticketScreen = null;
    private SplashCanvas messageScreen = null;
    private ResultScreen linkScreen = null;
    public AccountScreen accountScreen = null;
    public LeaderboardScreen searchScreen = null;
    public RulesScreen rulesScreen = null;
    private InfoScreen registrationScreen = null;
    public NewsDetailScreen profileScreen = null;
    public FeedScreen feedScreen = null;
    private BitmapFont primaryFont = null;
    private BitmapFont secondaryFont = null;
    private BitmapFont titleFont = null;
    private BitmapFont smallFont = null;
    private BitmapFont captionFont = null;
    private Hashtable teamCodes = null;
    public Timer timer = new Timer();
    /**
     * popScreen clears this queue at the start of every call, before it looks at the stack.
     */
    public TaskQueue taskQueue = new TaskQueue();
    /**
     * These byte counters are read by getTransferSummary, which prints values above 1024 in KB and
     * smaller values in bytes.
     */
    public int uploadBytes = 0;
    public int downloadBytes = 0;
    public long startTime = -1L;
    public boolean hasPendingUpdate = false;
    public boolean isNetworkBusy = false;
    public boolean isLoggedIn = false;
    public static boolean isExiting = false;
    public static boolean isDebugMode = false;
    public String pathSeparator = "/";
    public int retryCount = 0;
    private static AppContext instance = null;
    public SettingsCache settingsCache = null;
    public static String platformName = null;
    public boolean isFullScreen = false;
    /**
     * Default screen size of 176 by 220, kept in static fields.
     */
    public static int screenWidth = 176;
    public static int screenHeight = 220;
    public static boolean isSoundOn = false;
    public static boolean isTouchEnabled = false;
    /**
     * The address handed to the platform request in launchAndExit just before the application
     * exits.
     */
    public static String pendingUrl = "";
    public String sportCode = "5";
    public boolean isRefreshing = false;
    private BrandUpdater reportScreen = null;
    public boolean isConnected = false;
    public String themeKey = "theme";
    private Font boldFont = null;
    private Font plainFont = null;
    public int currentPage = 0;
    public boolean isVibrateEnabled = true;
    public boolean isBusy = false;
    public boolean isVisible = true;
    public boolean isSearching = false;
    /**
     * handleAction reads this value to choose a reply path: 17, 9 and 8 send a reply, 16, 11 and
     * 15 send a quiz reply, and any other value sends nothing.
     */
    public int currentState = 0;
    public BaseScreen previousScreen = null;
    public boolean isInitialized = false;
    /**
     * These commands are created once with the single instance and are final, so every screen that
     * uses them shares the same objects.
     */
    public final SoftKeyCommand yesCommand = new SoftKeyCommand("Yes");
    public final SoftKeyCommand noCommand = new SoftKeyCommand("No");
    public final SoftKeyCommand selectCommand = new SoftKeyCommand("Select");
    public final SoftKeyCommand backCommand = new SoftKeyCommand("Back");
    public final SoftKeyCommand exitCommand = new SoftKeyCommand("Exit");
    public final SoftKeyCommand cancelCommand = new SoftKeyCommand("Cancel");
    public final SoftKeyCommand replyCommand = new SoftKeyCommand("Reply");
    public final SoftKeyCommand menuCommand = new SoftKeyCommand("Menu");
    public final SoftKeyCommand okCommand = new SoftKeyCommand("Ok");
    public final SoftKeyCommand updateCommand = new SoftKeyCommand("Update");
    /**
     * A separate object with the same "Update" label as updateCommand, so the two can be told
     * apart only as objects, not by their label.
     */
    public final SoftKeyCommand updateAllCommand = new SoftKeyCommand("Update");
    public final SoftKeyCommand saveCommand = new SoftKeyCommand("Save");
    public final SoftKeyCommand downloadCommand = new SoftKeyCommand("Download");
    public final SoftKeyCommand nextCommand = new SoftKeyCommand("Next");
    public final SoftKeyCommand goToCommand = new SoftKeyCommand("GoTo");
    public final SoftKeyCommand sendCommand = new SoftKeyCommand("Send");
    /**
     * These final commands have no initializer and are assigned in the constructor.
     */
    public final SoftKeyCommand wagonWheelsCommand;
    public final SoftKeyCommand registerCommand;
    public final SoftKeyCommand highlightsCommand;
    public final SoftKeyCommand dateWiseCommand;
    public final SoftKeyCommand seriesWiseCommand;
    public final SoftKeyCommand squadsCommand;
    public final SoftKeyCommand skipCommand;
    public final SoftKeyCommand restoreCommand;
    /**
     * Vertically tiled images cached by drawStripeBackground. They are rebuilt only after
     * clearStripeCache sets them back to null.
     */
    private Image stripeRight = null;
    private Image stripeLeft = null;

    /**
     * Private, so getInstance is the only way to build the object. It creates the remaining
     * commands and starts an empty back stack.
     */
    private AppContext() {
        // the "View", "Refresh", "Login" and second "Cancel" commands are created but not kept
        new SoftKeyCommand("View");
        wagonWheelsCommand = new SoftKeyCommand("Wagon Wheels");
        new SoftKeyCommand("Refresh");
        registerCommand = new SoftKeyCommand("Register");
        new SoftKeyCommand("Login");
        highlightsCommand = new SoftKeyCommand("Highlights");
        dateWiseCommand = new SoftKeyCommand("Date Wise");
        seriesWiseCommand = new SoftKeyCommand("Series Wise");
        squadsCommand = new SoftKeyCommand("Squads");
        skipCommand = new SoftKeyCommand("Skip");
        restoreCommand = new SoftKeyCommand("Restore");
        new SoftKeyCommand("Cancel");
        // screenStack is static but replaced here, so any screens saved before this point would be
        // dropped. getInstance builds the object only once, which keeps this from happening after
        // startup.
        screenStack = new Vector();
    }

    /**
     * With force false, the existing progress screen is reused once it has been created. With
     * force true, a fresh one always replaces it. showScreen's case 1 passes true.
     */
    public final DialogScreen getProgressScreen(boolean force) {
        if (progressScreen == null || force) {
            progressScreen = new DialogScreen();
        }
        return progressScreen;
    }

    /**
     * Saves currentScreen, which can be null, as the new top of the stack. A later popScreen shows
     * it again.
     */
    public final void pushScreen() {
        screenStack.addElement(currentScreen);
    }

    /**
     * Goes back one screen. On an empty stack it falls back to the main menu. Otherwise it shows
     * the top screen below the header image and then takes it off the stack.
     */
    public final void popScreen() {
        // Pending tasks are dropped on every pop, whether or not the stack has entries.
        AppContext.getInstance().taskQueue.clear();
        if (screenStack.isEmpty() || screenStack.size() <= 0) {
            // On an empty stack, currentScreen is cleared and the menu is shown. progressScreen is
            // set to null so that the next getProgressScreen call builds a new one even with force
            // false.
            screenStack.removeAllElements();
            currentScreen = null;
            showMainMenu();
            AppContext.getInstance().progressScreen = null;
            return;
        }
        // The top screen is shown at y equal to the header image height before it is removed, so
        // the shown screen is no longer on the stack and the next pop goes one level deeper.
        currentScreen = (BaseScreen) screenStack.lastElement();
        mainCanvas.showScreen(currentScreen, 0, getImageCache().getHeaderImage().getHeight());
        screenStack.removeElement(screenStack.lastElement());
    }

    /**
     * Records the screen, then, by screenMode, builds a new list screen and asks
     * NotificationHelper for its sub-menus. width and height are passed through unchanged, and the
     * last argument is a "W_H" size string.
     */
    public final void showScreen(int width, int height, BaseScreen screen) {
        currentScreen = screen;
        switch (screenMode) {
            case 1:
                // Case 1 asks the runtime to collect garbage twice, then forces a new progress
                // screen rather than reusing the cached one.
                System.gc();
                Runtime.getRuntime().gc();
                NotificationHelper.requestApplicationSubMenus(getProgressScreen(true), width, height, "31_27");
                break;
            case 2:
                textListScreen = new ItemListScreen();
                NotificationHelper.requestApplicationSubMenus(textListScreen, width, height, "");
                break;
            case 3:
                listScreen = new IconListScreen();
                NotificationHelper.requestApplicationSubMenus(listScreen, width, height, "32_32");
                break;
            case 4:
                aboutScreen = new AboutScreen();
                NotificationHelper.requestApplicationSubMenus(aboutScreen, width, height, "170_150");
                break;
            case 5: {
                // The size comes from the font heights. For example, a bold height of 14 and a
                // normal height of 12 give a height of 14+12+20=46 and a width of 28+12=40. On a
                // canvas shorter than 92 (half below 46), these become 15 and 20.
                int tempHeight = BitmapFont.getTahomaBoldFont().getCharHeight() + BitmapFont.getTahomaNormalFont().getCharHeight() + 20;
                int tempWidth = (BitmapFont.getTahomaBoldFont().getCharHeight() * 2) + BitmapFont.getTahomaNormalFont().getCharHeight();
                if (AppContext.getInstance().mainCanvas.getHeight() / 2 < tempHeight) {
                    tempHeight /= 3;
                    tempWidth /= 2;
                }
                // Swaps the two values by addition and subtraction, with no temporary variable, so
                // the first number in the string is never smaller than the second. For example, 40
                // and 46 become "46_40".
                if (tempWidth < tempHeight) {
                    tempHeight += tempWidth;
                    tempWidth = tempHeight - tempWidth;
                    tempHeight -= tempWidth;
                }
                galleryScreen = new GalleryScreen();
                NotificationHelper.requestApplicationSubMenus(galleryScreen, width, height, new StringBuffer().append(tempWidth).append("_").append(tempHeight).toString());
                break;
            }
            case 6: {
                // The size is half the canvas width and a third of its height. On 176 by 220 these
                // are 88 and 73; 88 is not below 73, so no swap happens and the string is "88_73".
                int tempHeight2 = AppContext.getInstance().mainCanvas.getWidth() / 2;
                int tempWidth2 = AppContext.getInstance().mainCanvas.getHeight() / 3;
                // Same swap as in case 5, so the larger value always comes first.
                if (tempHeight2 < tempWidth2) {
                    tempHeight2 += tempWidth2;
                    tempWidth2 = tempHeight2 - tempWidth2;
                    tempHeight2 -= tempWidth2;
                }
                fixtureScreen = new FixtureScreen();
                NotificationHelper.requestApplicationSubMenus(fixtureScreen, width, height, new StringBuffer().append(tempHeight2).append("_").append(tempWidth2).toString());
                break;
            }
            case 7:
                pointsTableScreen = new PointsTableScreen();
                NotificationHelper.requestApplicationSubMenus(pointsTableScreen, width, height, "28_17");
                break;
        }
    }

    /**
     * Built on the first call and kept in the public gamesScreen field, where other code can also
     * replace it.
     */
    public final FavTeamsScreen getGamesScreen() {
        if (gamesScreen == null) {
            gamesScreen = new FavTeamsScreen();
        }
        return gamesScreen;
    }

    public final SeasonListScreen getDialog() {
        if (dialog == null) {
            dialog = new SeasonListScreen();
        }
        return dialog;
    }

    /**
     * Draws a text-field bar from three parts: the left cap image at x 55, a middle strip tiled
     * from the cap's last pixel column, and a mirrored copy of the cap on the right. The row whose
     * itemIndex equals selectedIndex uses the selected image and spareImageThree; other rows use
     * the normal image and spareImageTwo.
     */
    public final void drawHighlightBar(Graphics g, int availableWidth, int x, int y, int itemIndex, int selectedIndex) {
        // The middle strip's width is the space left after one cap. For example, availableWidth
        // 120 with an 8-pixel cap gives 112.
        int realWidth = availableWidth - getImageCache().getTextFieldLeftSelected().getWidth();
        if (itemIndex == selectedIndex) {
            g.drawImage(getImageCache().getTextFieldLeftSelected(), 55, y, 0);
            g.setClip(55 + getImageCache().getTextFieldLeftSelected().getWidth(), y, realWidth, getImageCache().getTextFieldLeftSelected().getHeight());
            ImageCache cache = getImageCache();
            // the middle strip is built once by repeating the last column of the image
            if (cache.spareImageThree == null) {
                // Cuts a 1-pixel-wide column from the cap's right edge; repeating it realWidth
                // times forms the strip.
                Image column = Image.createImage(cache.getTextFieldLeftSelected(), cache.getTextFieldLeftSelected().getWidth() - 1, 0, 1, cache.getTextFieldLeftSelected().getHeight(), 0);
                // The strip is built only while the cache field is null, so the realWidth of the
                // first call sets its width for every later call.
                cache.spareImageThree = Image.createImage(realWidth, column.getHeight());
                Graphics tileG = cache.spareImageThree.getGraphics();
                for (int i = 0; i < realWidth; i++) {
                    tileG.drawImage(column, i, 0, 0);
                }
            }
            g.drawImage(cache.spareImageThree, 55 + getImageCache().getTextFieldLeftSelected().getWidth(), y, 0);
            // The clip is reset to the whole canvas because the right cap lies outside the strip's
            // clip rectangle.
            g.setClip(0, 0, mainCanvas.getWidth(), mainCanvas.getHeight());
            // Transform 2 is the MIDP horizontal mirror. It places the flipped cap at 55 + cap
            // width + realWidth, directly after the strip.
            g.drawRegion(getImageCache().getTextFieldLeftSelected(), 0, 0, getImageCache().getTextFieldLeftSelected().getWidth(), getImageCache().getTextFieldLeftSelected().getHeight(), 2, realWidth + 55 + getImageCache().getTextFieldLeftSelected().getWidth(), y, 0);
        } else {
            g.drawImage(getImageCache().getTextFieldLeftNew(), 55, y, 0);
            g.setClip(55 + getImageCache().getTextFieldLeftNew().getWidth(), y, realWidth, getImageCache().getTextFieldLeftNew().getHeight());
            ImageCache cache = getImageCache();
            // The same tiling as the selected branch, but cached in spareImageTwo, so selected and
            // unselected rows each keep their own strip.
            if (cache.spareImageTwo == null) {
                Image column = Image.createImage(cache.getTextFieldLeftNew(), cache.getTextFieldLeftNew().getWidth() - 1, 0, 1, cache.getTxtFieldLeft().getHeight(), 0);
                cache.spareImageTwo = Image.createImage(realWidth, column.getHeight());
                Graphics tileG = cache.spareImageTwo.getGraphics();
                for (int i = 0; i < realWidth; i++) {
                    tileG.drawImage(column, i, 0, 0);
                }
            }
            g.drawImage(cache.spareImageTwo, 55 + getImageCache().getTextFieldLeftNew().getWidth(), y, 0);
            g.setClip(0, 0, mainCanvas.getWidth(), mainCanvas.getHeight());
            g.drawRegion(getImageCache().getTextFieldLeftNew(), 0, 0, getImageCache().getTextFieldLeftNew().getWidth(), getImageCache().getTextFieldLeftNew().getHeight(), 2, realWidth + 55 + getImageCache().getTextFieldLeftNew().getWidth(), y, 0);
        }
    }

    /**
     * Draws a popup list above the bottom bar, sized to the widest item in the small font, with a
     * filled bar behind the entry at itemIndex. x shifts the text and the highlight bar but not
     * the panel.
     */
    public final void drawMenuPopup(Graphics g, String[] items, int x, int itemIndex) {
        // Despite its name, this is the running vertical offset of each row inside the box. It
        // starts at 5 and grows by 15 after each item.
        int boxWidth = 5;
        int maxWidth = 0;
        // Each item takes 15 pixels plus 10 of padding. For example, 3 items give a box 55 pixels
        // high.
        int boxHeight = (items.length * 15) + 10;
        for (int i = 0; i < items.length; i++) {
            if (maxWidth < getSmallFont().stringWidth(items[i])) {
                maxWidth = getSmallFont().stringWidth(items[i]);
            }
        }
        // The panel always starts at x 5 and its bottom edge sits on the top of the bottom bar.
        // Its width is the widest item plus 20.
        DisplayManager.drawPanel(g, 5, (mainCanvas.getHeight() - getImageCache().getBottomBar().getHeight()) - boxHeight, maxWidth + 20, boxHeight, 15329764, true);
        // Sets the shared static BitmapFont.current, which stays set to the small font after this
        // method returns.
        BitmapFont.current = getSmallFont();
        BitmapFont.current.setRow(1);
        for (int i2 = 0; i2 < items.length; i2++) {
            if (i2 == itemIndex) {
                g.setColor(4587777);
                // The highlight starts 3 pixels above the row's text and is 17 pixels tall, so it
                // covers the 15-pixel row step with a margin.
                g.fillRect(8 + x, ((mainCanvas.getHeight() - getImageCache().getBottomBar().getHeight()) - boxHeight) + boxWidth + -3, 5 + maxWidth, 17);
                BitmapFont.current.setRow(1);
            } else {
                BitmapFont.current.setRow(0);
            }
            TextUtil.drawText(items[i2], 10 + x, ((mainCanvas.getHeight() - getImageCache().getBottomBar().getHeight()) - boxHeight) + boxWidth, g);
            boxWidth += 15;
        }
    }

    /**
     * Draws a left cap, a strip tiled from the cap's last column, and a mirrored right cap,
     * spanning availableWidth from x.
     */
    public final void drawScrollBar(Graphics g, int availableWidth, int x, int y) {
        g.drawImage(getImageCache().getTxtFieldLeft(), x, y, 0);
        g.setClip(getImageCache().getTxtFieldLeft().getWidth() + x, y, availableWidth, getImageCache().getTxtFieldLeft().getHeight());
        ImageCache cache = getImageCache();
        // The strip width leaves room for one cap.
        int tileWidth = availableWidth - getImageCache().getTxtFieldLeft().getWidth();
        // the middle strip is built once by repeating the last column of the image
        if (cache.spareImageOne == null) {
            Image column = Image.createImage(cache.getTxtFieldLeft(), cache.getTxtFieldLeft().getWidth() - 1, 0, 1, cache.getTxtFieldLeft().getHeight(), 0);
            cache.spareImageOne = Image.createImage(tileWidth, column.getHeight());
            Graphics tileG = cache.spareImageOne.getGraphics();
            for (int i = 0; i < tileWidth; i++) {
                tileG.drawImage(column, i, 0, 0);
            }
        }
        // The strip is drawn from x, but the clip begins after the cap. For example, with x 10,
        // availableWidth 100 and an 8-pixel cap, the strip spans 10 to 102, the visible part 18 to
        // 102, and the right cap covers 102 to 110.
        g.drawImage(cache.spareImageOne, x, y, 0);
        g.setClip(0, 0, mainCanvas.getWidth(), mainCanvas.getHeight());
        // The right cap is mirrored (transform 2) and placed so that it ends exactly at x +
        // availableWidth.
        g.drawRegion(getImageCache().getTxtFieldLeft(), 0, 0, getImageCache().getTxtFieldLeft().getWidth(), getImageCache().getTxtFieldLeft().getHeight(), 2, (availableWidth + x) - getImageCache().getTxtFieldLeft().getWidth(), y, 0);
    }

    /**
     * Draws two vertical stripes, each made by repeating a 1-row source image once per pixel row
     * and cached after the first call. The heights passed on later calls are ignored until
     * clearStripeCache runs.
     */
    public final void drawStripeBackground(Graphics g, int baseX, int baseY, int leftHeight, int rightHeight, int topOffset) {
        if (stripeLeft == null) {
            stripeLeft = Image.createImage(getImageCache().getScrollTrack().getWidth(), leftHeight);
            Graphics tempG = stripeLeft.getGraphics();
            for (int i = 0; i < leftHeight; i++) {
                tempG.drawImage(getImageCache().getScrollTrack(), 0, i, 0);
            }
        }
        g.drawImage(stripeLeft, baseX, baseY, 0);
        if (stripeRight == null) {
            stripeRight = Image.createImage(getImageCache().getScrollButton().getWidth(), rightHeight);
            Graphics tempG2 = stripeRight.getGraphics();
            for (int i2 = 0; i2 < rightHeight; i2++) {
                tempG2.drawImage(getImageCache().getScrollButton(), 0, i2, 0);
            }
        }
        // The right stripe is placed so that its bottom sits at baseY + topOffset. For example,
        // with baseY 200, rightHeight 30 and topOffset 5, it is drawn from y 175.
        g.drawImage(stripeRight, baseX, (baseY - rightHeight) + topOffset, 0);
    }

    /**
     * Call this before drawing stripes of a different height, because the stripe images are
     * rebuilt only while they are null.
     */
    public final void clearStripeCache() {
        stripeRight = null;
        stripeLeft = null;
    }

    /**
     * Requires menuScreen to be set. Clearing its pager before showing it makes the menu rebuild
     * its paging.
     */
    public final void showMainMenu() {
        mainCanvas.setCommands(selectCommand, exitCommand, true);
        AppContext.getInstance().menuScreen.pager = null;
        mainCanvas.showScreen(menuScreen, 0, getImageCache().getHeaderImage().getHeight());
    }

    /**
     * Hands pendingUrl to the platform and then always exits, because exit sits in finally. If the
     * request throws, the screen is repainted before the exit runs.
     */
    public final void launchAndExit() {
        try {
            MainMidlet.performPlateformRequest(pendingUrl);
        } catch (Exception e) {
            AppContext.getInstance().midlet.repaintScreen();
        } finally {
            midlet.exit();
        }
    }

    /**
     * Always returns the fixed string "generic".
     */
    public static String getPlatformType() {
        return "generic";
    }

    /**
     * Prefers the "model" application property. If that is missing or empty, it uses the
     * microedition.platform system property, and if both are null it returns "Unknown".
     */
    public final String getDeviceModel() {
        String model = midlet.getAppProperty("model");
        if (model == null || model.length() <= 0) {
            model = System.getProperty("microedition.platform");
        }
        if (model == null) {
            model = "Unknown";
        }
        return model;
    }

    /**
     * The ID of the device's default time zone, as reported by java.util.TimeZone.
     */
    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Reads the first record of the "FavoriteMatches" store, splits its text on "_" and returns
     * the second part; a record "a_b" gives "b". If the store is empty, it returns an empty
     * string.
     */
    public final String getFavoriteMatches() {
        String str = new String();
        if (!getRecordStoreHelper().isEmpty("FavoriteMatches")) {
            int records = getRecordStoreHelper().getRecordIds("FavoriteMatches")[0];
            byte[] data = getRecordStoreHelper().readRecord("FavoriteMatches", records);
            AdSource vec = TextUtil.split(new String(data, 0, data.length), "_", false);
            return vec.get(1).toString();
        }
        return str;
    }

    public final RegistrationForm getRegistrationForm() {
        if (scheduleScreen == null) {
            scheduleScreen = new RegistrationForm();
        }
        return scheduleScreen;
    }

    /**
     * Any exception from the platform request is swallowed, so a failed request leaves no trace.
     */
    public static void openPlatformRequest(String str) {
        try {
            MainMidlet.performPlateformRequest(str);
        } catch (Exception e) {
        }
    }

    /**
     * MIDP constants: 64 is the proportional face, 0 the plain style and 8 the small size. The
     * font is fetched once and cached.
     */
    public final Font getPlainFont() {
        if (plainFont == null) {
            plainFont = Font.getFont(64, 0, 8);
        }
        return plainFont;
    }

    /**
     * The same as getPlainFont, but with style 1, which is bold.
     */
    public final Font getBoldFont() {
        if (boldFont == null) {
            boldFont = Font.getFont(64, 1, 8);
        }
        return boldFont;
    }

    /**
     * Sends the answer for the current item of getMenuCodes, using prefs value 2 as the last
     * argument. It also hides the canvas popup and marks getMetricsHelper for refresh.
     * needsRefresh is set at the start, so even states that send nothing still request a refresh.
     */
    public final void handleAction() {
        getMetricsHelper().needsRefresh = true;
        // states 17, 9 and 8 are answered with sendReply, states 16, 11 and 15 with sendQuizReply
        if (currentState == 17 || currentState == 9 || currentState == 8) {
            mainCanvas.popupVisible = false;
            // In state 9, the answer is the panel's selectedValue. In states 17 and 8, prefs value
            // 6 is parsed as an int, and Integer.parseInt throws NumberFormatException if it is
            // not a number.
            int reply = currentState == 9 ? getMenuCodes().selectedValue : Integer.parseInt(prefs.getValue(6));
            getMetricsHelper().needsRefresh = true;
            NotificationHelper.sendReply(getMenuCodes().getCurrentItem().type, reply, prefs.getValue(2));
            return;
        }
        // Any state other than the six handled ones returns here without sending anything.
        if (currentState != 16 && AppContext.getInstance().currentState != 11 && AppContext.getInstance().currentState != 15) {
            return;
        }
        // In state 11, the panel's lastValue is sent; in states 16 and 15, the parsed prefs value
        // 6 is sent.
        int reply = AppContext.getInstance().currentState == 11 ? getMenuCodes().lastValue : Integer.parseInt(prefs.getValue(6));
        NotificationHelper.sendQuizReply(getMenuCodes().getCurrentItem().type, reply, prefs.getValue(2));
        getMetricsHelper().needsRefresh = true;
        mainCanvas.popupVisible = false;
    }

    /**
     * Creates the main menu if needed, shows it below the header image, and makes mainCanvas the
     * current displayable. midlet.isMenuLoaded ensures the menu update request is made only once
     * while that flag stays true.
     */
    public final void showMenu() {
        if (AppContext.getInstance().menuScreen == null) {
            AppContext.getInstance().menuScreen = new MainMenu();
        }
        AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().menuScreen, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
        if (!midlet.isMenuLoaded) {
            midlet.isMenuLoaded = true;
            NotificationHelper.requestApplicationMenuUpdate(AppContext.getInstance().menuScreen);
        }
        AppContext.getInstance().display.setCurrent(AppContext.getInstance().mainCanvas);
    }

    /**
     * Maps a team abbreviation to its number using a table built on the first call. Lookup is
     * case-sensitive: "Ind" gives 4, while "ind" or any unlisted name gives 26. No entry uses 26,
     * and a null name makes Hashtable.get throw.
     */
    public final int getTeamCode(String name) {
        if (teamCodes == null) {
            teamCodes = new Hashtable();
            teamCodes.put("Pak", new Integer(0));
            teamCodes.put("Aus", new Integer(1));
            teamCodes.put("Eng", new Integer(2));
            teamCodes.put("WI", new Integer(3));
            teamCodes.put("Ind", new Integer(4));
            teamCodes.put("RSA", new Integer(5));
            teamCodes.put("Ban", new Integer(6));
            teamCodes.put("NZ", new Integer(7));
            teamCodes.put("Zim", new Integer(8));
            teamCodes.put("SL", new Integer(9));
            teamCodes.put("Ken", new Integer(10));
            teamCodes.put("Ned", new Integer(11));
            teamCodes.put("Ber", new Integer(12));
            teamCodes.put("Ire", new Integer(13));
            teamCodes.put("Can", new Integer(14));
            teamCodes.put("HK", new Integer(15));
            teamCodes.put("Sco", new Integer(16));
            teamCodes.put("UAE", new Integer(17));
            teamCodes.put("RCB", new Integer(18));
            teamCodes.put("CSK", new Integer(19));
            teamCodes.put("DD", new Integer(20));
            teamCodes.put("DC", new Integer(21));
            teamCodes.put("KXIP", new Integer(22));
            teamCodes.put("KKR", new Integer(23));
            teamCodes.put("MI", new Integer(24));
            teamCodes.put("RR", new Integer(25));
            teamCodes.put("TT", new Integer(27));
            teamCodes.put("HYD", new Integer(28));
            teamCodes.put("VIC", new Integer(29));
            teamCodes.put("COB", new Integer(30));
            teamCodes.put("WYB", new Integer(31));
            teamCodes.put("SOM", new Integer(32));
            teamCodes.put("NSW", new Integer(33));
            teamCodes.put("OTG", new Integer(34));
            teamCodes.put("EAG", new Integer(35));
            teamCodes.put("SUS", new Integer(36));
            teamCodes.put("AFG", new Integer(37));
        }
        Object obj = teamCodes.get(name);
        return obj != null ? ((Integer) obj).intValue() : 26;
    }

    /**
     * Builds two lines, one for upload and one for download. A count of 1024 or less prints as
     * bytes. A larger count prints as whole KB, then a dot, then at most the first two digits of
     * the leftover bytes. For example, 1500 gives "1.47 KB" (1500/1024=1, 1500%1024=476, shortened
     * to "47"), and 1024 gives "1024 Bytes".
     */
    public final String getTransferSummary() {
        String str = "";
        if (uploadBytes > 1024) {
            String str2 = "";
            if (uploadBytes % 1024 != 0) {
                str2 = Integer.toString(uploadBytes % 1024);
                if (str2.length() > 2) {
                    str2 = str2.substring(0, 2);
                }
            }
            str = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(str).append("\nUpload: ").toString()).append(uploadBytes / 1024).toString()).append(".").toString()).append(str2).append(" KB").toString();
        } else {
            str = new StringBuffer().append(new StringBuffer().append(str).append("\nUpload: ").toString()).append(uploadBytes).append(" Bytes").toString();
        }
        if (downloadBytes > 1024) {
            String str3 = "";
            if (downloadBytes % 1024 != 0) {
                str3 = Integer.toString(downloadBytes % 1024);
                if (str3.length() > 2) {
                    str3 = str3.substring(0, 2);
                }
            }
            str = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(str).append("\nDownload: ").toString()).append(downloadBytes / 1024).toString()).append(".").toString()).append(str3).append(" KB").toString();
        } else {
            str = new StringBuffer().append(new StringBuffer().append(str).append("\nDownload: ").toString()).append(downloadBytes).append(" Bytes").toString();
        }
        return str.toString();
    }

    public static String getSecretKey() {
        return "YOUR_SECRET_KEY";
    }

    /**
     * Returns a fixed string literal.
     */
    public static String getAppId() {
        return "YOUR_APP_ID";
    }

    /**
     * Creates the single AppContext on the first call and returns that same object on every later
     * call.
     */
    public static AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    /**
     * Every drawing method here goes through this getter, so the first draw creates the image
     * cache.
     */
    public final ImageCache getImageCache() {
        if (imageCache == null) {
            imageCache = new ImageCache();
        }
        return imageCache;
    }

    /**
     * Returns whatever the midlet gives for the "phone" application property, with no fallback
     * value.
     */
    public final String getPhoneNumber() {
        return midlet.getAppProperty("phone");
    }

    /**
     * The small and title fonts wrap BitmapFont's normal and bold Tahoma fonts. drawMenuPopup uses
     * the small one.
     */
    public final BitmapFont getSmallFont() {
        if (smallFont == null) {
            smallFont = BitmapFont.getTahomaNormalFont();
        }
        return smallFont;
    }

    public final BitmapFont getTitleFont() {
        if (titleFont == null) {
            titleFont = BitmapFont.getTahomaBoldFont();
        }
        return titleFont;
    }

    public final BitmapFont getCaptionFont() {
        if (captionFont == null) {
            captionFont = BitmapFont.getTahomaBoldOrangeFont();
        }
        return captionFont;
    }

    /**
     * Cached after the first call, as with the other font getters.
     */
    public final BitmapFont getPrimaryFont() {
        if (primaryFont == null) {
            primaryFont = BitmapFont.getNokiaFont();
        }
        return primaryFont;
    }

    public final BitmapFont getSecondaryFont() {
        if (secondaryFont == null) {
            secondaryFont = BitmapFont.getImpactFont();
        }
        return secondaryFont;
    }

    /**
     * Each getter from here to the end builds its object on the first call and then returns the
     * same field. For public fields, anything assigned from outside is returned instead.
     */
    public final CommentaryScreen getHelpScreen() {
        if (helpScreen == null) {
            helpScreen = new CommentaryScreen();
        }
        return helpScreen;
    }

    public final NumberInputScreen getCardScreen() {
        if (cardScreen == null) {
            cardScreen = new NumberInputScreen();
        }
        return cardScreen;
    }

    public final SettingsCache getSettingsCache() {
        if (settingsCache == null) {
            settingsCache = new SettingsCache();
        }
        return settingsCache;
    }

    /**
     * Reads the "MIDlet-Version" application property.
     */
    public final String getMidletVersion() {
        return midlet.getAppProperty("MIDlet-Version");
    }

    public final DeviceInfo getVenueScreen() {
        if (venueScreen == null) {
            venueScreen = new DeviceInfo();
        }
        return venueScreen;
    }

    public final KeyWizardCanvas getStatsScreen() {
        if (statsScreen == null) {
            statsScreen = new KeyWizardCanvas();
        }
        return statsScreen;
    }

    public final MatchDetailScreen getMatchDetailScreen() {
        if (matchDetailScreen == null) {
            matchDetailScreen = new MatchDetailScreen();
        }
        return matchDetailScreen;
    }

    public final GraphMenu getPollScreen() {
        if (pollScreen == null) {
            pollScreen = new GraphMenu();
        }
        return pollScreen;
    }

    /**
     * Provides the record store helper used by getFavoriteMatches.
     */
    public final RmsUtil getRecordStoreHelper() {
        if (recordStoreHelper == null) {
            recordStoreHelper = new RmsUtil();
        }
        return recordStoreHelper;
    }

    public final BrandUpdater getReportScreen() {
        if (reportScreen == null) {
            reportScreen = new BrandUpdater();
        }
        return reportScreen;
    }

    public final FavoriteMatchesScreen getRankingScreen() {
        if (rankingScreen == null) {
            rankingScreen = new FavoriteMatchesScreen();
        }
        return rankingScreen;
    }

    public final TournamentScreen getTournamentScreen() {
        if (tournamentScreen == null) {
            tournamentScreen = new TournamentScreen();
        }
        return tournamentScreen;
    }

    public final AdScreen getDialogScreen() {
        if (dialogScreen == null) {
            dialogScreen = new AdScreen();
        }
        return dialogScreen;
    }

    public final GroupScreen getTableScreen() {
        if (tableScreen == null) {
            tableScreen = new GroupScreen();
        }
        return tableScreen;
    }

    /**
     * handleAction calls this getter to set needsRefresh, so the object is created the first time
     * an answer is sent.
     */
    public final HomeScreen getMetricsHelper() {
        if (metricsHelper == null) {
            metricsHelper = new HomeScreen();
        }
        return metricsHelper;
    }

    public final NetworkTask getNetworkTask() {
        if (networkTask == null) {
            networkTask = new NetworkTask();
        }
        return networkTask;
    }

    public final ErrorScreen getInningsScreen() {
        if (inningsScreen == null) {
            inningsScreen = new ErrorScreen();
        }
        return inningsScreen;
    }

    public final MatchListScreen getMatchListScreen() {
        if (matchListScreen == null) {
            matchListScreen = new MatchListScreen();
        }
        return matchListScreen;
    }

    public final TipScreen getTipScreen() {
        if (tipScreen == null) {
            tipScreen = new TipScreen();
        }
        return tipScreen;
    }

    public final ResultsScreen getNotifyScreen() {
        if (notifyScreen == null) {
            notifyScreen = new ResultsScreen();
        }
        return notifyScreen;
    }

    public final Flags getNewsScreen() {
        if (newsScreen == null) {
            newsScreen = new Flags();
        }
        return newsScreen;
    }

    public final DrawingHelper getDrawingHelper() {
        if (drawingHelper == null) {
            drawingHelper = new DrawingHelper();
        }
        return drawingHelper;
    }

    public final ScorecardScreen getTeamsScreen() {
        if (teamsScreen == null) {
            teamsScreen = new ScorecardScreen();
        }
        return teamsScreen;
    }

    public final PlayerProfileScreen getPlayerScreen() {
        if (playerScreen == null) {
            playerScreen = new PlayerProfileScreen();
        }
        return playerScreen;
    }

    public final LiveBallScreen getLiveBallScreen() {
        if (liveBallScreen == null) {
            liveBallScreen = new LiveBallScreen();
        }
        return liveBallScreen;
    }

    public final LiveScreen getLiveScreen() {
        if (liveScreen == null) {
            liveScreen = new LiveScreen();
        }
        return liveScreen;
    }

    /**
     * handleAction reads the current item's type, selectedValue and lastValue from this panel.
     */
    public final MessagePanel getMenuCodes() {
        if (menuCodes == null) {
            menuCodes = new MessagePanel();
        }
        return menuCodes;
    }

    public final ResultScreen getLinkScreen() {
        if (linkScreen == null) {
            linkScreen = new ResultScreen();
        }
        return linkScreen;
    }

    public final SplashCanvas getMessageScreen() {
        if (messageScreen == null) {
            messageScreen = new SplashCanvas();
        }
        return messageScreen;
    }

    public final HighlightsScreen getHighlightsScreen() {
        if (highlightsScreen == null) {
            highlightsScreen = new HighlightsScreen();
        }
        return highlightsScreen;
    }

    public final RulesScreen getRulesScreen() {
        if (rulesScreen == null) {
            rulesScreen = new RulesScreen();
        }
        return rulesScreen;
    }

    public final TimeZoneScreen getTimeZoneScreen() {
        if (timeZoneScreen == null) {
            timeZoneScreen = new TimeZoneScreen();
        }
        return timeZoneScreen;
    }

    public final NewsDetailScreen getProfileScreen() {
        if (profileScreen == null) {
            profileScreen = new NewsDetailScreen();
        }
        return profileScreen;
    }

    public final SettingsScreen getVideoScreen() {
        if (videoScreen == null) {
            videoScreen = new SettingsScreen();
        }
        return videoScreen;
    }

    public final SuggestionScreen getPhotoScreen() {
        if (photoScreen == null) {
            photoScreen = new SuggestionScreen();
        }
        return photoScreen;
    }

    public final Strings getChatScreen() {
        if (chatScreen == null) {
            chatScreen = new Strings();
        }
        return chatScreen;
    }

    public final AccountScreen getAccountScreen() {
        if (accountScreen == null) {
            accountScreen = new AccountScreen();
        }
        return accountScreen;
    }

    public final Attributes getAlertScreen() {
        if (alertScreen == null) {
            alertScreen = new Attributes();
        }
        return alertScreen;
    }

    public final FeedScreen getFeedScreen() {
        if (feedScreen == null) {
            feedScreen = new FeedScreen();
        }
        return feedScreen;
    }

    public final LeaderboardScreen getSearchScreen() {
        if (searchScreen == null) {
            searchScreen = new LeaderboardScreen();
        }
        return searchScreen;
    }

    public final InfoScreen getRegistrationScreen() {
        if (registrationScreen == null) {
            registrationScreen = new InfoScreen();
        }
        return registrationScreen;
    }

    public final ScoreScreen getTicketScreen() {
        if (ticketScreen == null) {
            ticketScreen = new ScoreScreen();
        }
        return ticketScreen;
    }

    /**
     * The last lazy getter, following the same build-once pattern as the getters above.
     */
    public final ListScreen getNavigationCodes() {
        if (navigationCodes == null) {
            navigationCodes = new ListScreen();
        }
        return navigationCodes;
    }
}
