package com.rennevan.autumn.main;

import java.io.ByteArrayInputStream;
import java.util.TimeZone;
import java.util.Timer;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.AboutScreen;
import unnamed.AdStore;
import unnamed.AlertPanel;
import unnamed.BallScreen;
import unnamed.BaseScreen;
import unnamed.CacheScreen;
import unnamed.CalendarDialog;
import unnamed.CanvasHolder;
import unnamed.CommentScreen;
import unnamed.ConfigStore;
import unnamed.CurrentMatchesScreen;
import unnamed.DialogScreen;
import unnamed.DownloadsScreen;
import unnamed.ErrorScreen;
import unnamed.FavoritesScreen;
import unnamed.FeedbackForm;
import unnamed.FeedbackScreen;
import unnamed.GenericForm;
import unnamed.InfoScreen;
import unnamed.Launcher;
import unnamed.MainMenuScreen;
import unnamed.PlayerProfileScreen;
import unnamed.PlayerScreen;
import unnamed.Record;
import unnamed.RecordStoreHelper;
import unnamed.RegistrationScreen;
import unnamed.RequestSender;
import unnamed.ResultsScreen;
import unnamed.ScheduleScreen;
import unnamed.SeriesScreen;
import unnamed.KeyWizardCanvas;
import unnamed.StatusScreen;
import unnamed.StreamReader;
import unnamed.TeamScreen;
import unnamed.TextOverlay;
import unnamed.TextUtil;
import unnamed.SquadScreen;

public final class AppController {

    public static BaseScreen rootScreen; //root menu screen
    //<menu items>
    public MainMenuScreen exitForm = null; //main menu screen
    public GenericForm genericForm = null;
    public KeyWizardCanvas settingsForm = null;
    public DownloadsScreen downloadsForm = null;
    public StatusScreen alertForm = null;
    private ScheduleScreen scheduleForm = null;
    //</menu item>

    public CanvasHolder canvas = null; //main canvas for the app

    public Display display = null;
    public MainMidlet midlet = null; //the running midlet

    public BaseScreen currentScreen = null; //holds the current screen shown

    public ConfigStore stringTable = null; //stores indexed strings used by the app

    public FeedbackForm splashForm = null;

    private AdStore matchListForm = null;
    public FavoritesScreen loadingOverlay = null;

    public CurrentMatchesScreen scoreForm = null;
    public TeamScreen teamForm = null;
    public PlayerScreen playerForm = null;
    public CommentScreen commentForm = null;
    public AboutScreen aboutForm = null;
    public SeriesScreen seriesForm = null;
    public PlayerProfileScreen liveForm = null;
    private SquadScreen squadForm = null;
    private InfoScreen infoForm = null;
    private AlertPanel calendarForm = null;
    public BallScreen ballForm = null;
    private CacheScreen cacheForm = null;

    private FeedbackScreen networkClient = null;
    public RegistrationScreen dataSet = null; //holds the user reg information

    private DialogScreen alertDialog = null;
    private CalendarDialog calendarDialog = null;
    private RecordStoreHelper recordStore = null; //wrappers over the native recordstore

    private ResultsScreen geniusForm = null; //Cricket Genius screen

    private Font titleFont = null; //title font
    private Font boldFont = null;
    private Font plainFont = null;
    public Timer timer = new Timer(); //main timer used for scheduling
    public TextOverlay eventQueue = new TextOverlay();
    public int uploadBytes = 0; //tracks total bytes uploaded
    public int downloadBytes = 0; //tracks total bytes downloaded
    public long lastSyncTime = -1;
    public boolean busy = false;
    public boolean menuOpen = false; //a screen's popup menu is shown
    public boolean isLocked = false;

    public static boolean soundEnabled = false;
    public static boolean isRestarting = false;

    public String resourcePath = "/"; //points to the resource folder inside the jar
    public int retryCount = 0;

    private static AppController instance = null; //static instance

    public static String appId = null;
    public static int screenWidth = 176; //stores screen width
    public static int screenHeight = 220; //stores screen height
    public static boolean isLoading = false; 
    public static boolean forceRefresh = false; //forces a new registration screen
    public static String pendingUrl = ""; //pending url string to be opened
    private ErrorScreen commentaryForm = null; //ball-by-ball commentary
    //settings component
    public String brandId = "5"; // brand id, sent as brandId with requests
    public boolean hasAlerts = false;
    public int state = 0; //stores various states of the app during runtime
    public boolean showIntro = false;
    public boolean isIntro = false; //hides the wagon wheel key on the player profile
    public boolean isConnected = false; 
    public boolean isPaused = false; 
    public boolean isSoundOn = false;
    public boolean isFavorite = false; 
    public boolean hasCachedData = false;
    public boolean isDirty = false; 
    public String emptyText = "";
    public boolean isFirstRun = false;

    public String welcomeMessage =
            "111Welcome cricket lover^222Thank you for downloading Cricket Companion 1.4. This is a major release that adds more excitement and fun to the cricket viewing experience on your mobile phone." + "^"
            + "111New features added in this release:^"
            + "111Refresh Settings:^222You can now customize the time duration to refresh the score card screen during the live matches, ranging from ten seconds to one minute." + "^"
            + "111Comments (Beta) : ^222Share a thought , write a quip or participate in a discussion. See what others are saying about the match. A feature our users wanted for long to communicate with each other on cricket companion." + "^"
            + "222Thanks again, and we would always welcome your feedback.";

    public String vibrationMessage = "111Dear User^"
            + "222You have selected Vibration Alert from your Alert preferences. This means the set will vibrate on each match alert e.g. boundaries and wickets. The vibration feature is recommended for those users who place their mobiles on their desks while working so that the set can vibrate on important events of the match. If you are habitual of using Cricket Companion while keeping the mobile in your hand, it is recommended that you switch off vibration settings. "
            + "^Thank you for using Cricket Companion and we always welcome your feedback.";

    public String geniusMessage = "111Dear User" + "^"
            + "222Welcome to Cricket Genius. Cricket Genius is a prediction competition that awards you points on predicting outcomes of matches and the best performing players during each innings. The top ten users are shown in the Cricket Companion application and on our website. Please note that we need to authenticate your phone number to allow you to participate in the competition. This is important because we identify users on basis of unique phone numbers. Cricket Companion assumes total responsibility for your privacy and the numbers are not provided to any third party. However, if you still don’t want to register with your phone number please just press ‘skip’ on all Cricket Genius alerts."
            + "^Thank you for using Cricket Companion and we always welcome your feedback.";

    public boolean aboutShown = false;
    private String aboutText = "Cricket Companion ® ^Version 1.4 \nCopyright © 2011 \n  'Example Software Ltd.' \nAll rights reserved.\n\nwww.app.example";
    public boolean isInitialized = false;
    public boolean isSubscribed = false;
    private boolean isBusyFlag = false;
    public boolean isWaiting = false;
        
    /** flyweight images smaller storage and loading cost*/
    private Image scrollButtonTiled = null; //vertically tiled scroll button
    private Image scrollTrackTiled = null; //vertically tiled scroll track
    public Image backgroundImage = null; //stores background Image
    private Image batIcon = null; //image of a bat
    private Image ballIcon = null; //image of a ball
    private Image buttonOverImage = null; //icon used on button components
    private Image buttonTemp = null; //temporary image used for button rendering
    private Image scrollButtonImage = null; //scroll button tile
    private Image scrollTrackImage = null; //scroll track tile
    private Image arrowImage = null;
    private Image[] buttonImages = null; //image array instance used by button instance

    /**
     * Show the about text with version info
     */
    public final void showAbout() {
        this.isFirstRun = true;
        this.aboutShown = true;
        String build = getDateProperty();
        String text = aboutText;

        if (build != null) {
            text = aboutText + getDateProperty();
        }

        getInfoForm().setText(text);
        AppController.getInstance().canvas.setScreen(AppController.getInstance().getInfoForm());
    }

    /**
     * Navigate back from the current screen
     */
    public final void goBack() {

        BaseScreen current =
                this.currentScreen;

        if (current instanceof ResultsScreen) {
            getInstance().isSubscribed = false;
            getInstance().canvas.setScreen(getInstance().getGeniusForm());
        } else if (current instanceof StatusScreen) {
            if (this.showIntro) {
                RequestSender.requestLiveUpdate(getInstance().getAlertForm(), CurrentMatchesScreen.matchId, 3000);
                getInstance().canvas.setScreen(getInstance().getCommentaryForm());
            } else {
                RequestSender.requestLiveUpdate(getInstance().getAlertForm(), CurrentMatchesScreen.matchId, 3000);
                getInstance().canvas.setScreen(getInstance().getAlertForm());
            }
        } else if (current instanceof ErrorScreen) {
            RequestSender.requestCommentary(getInstance().getCommentaryForm(), CurrentMatchesScreen.matchId, 3000);
            getInstance().canvas.setScreen(getInstance().getCommentaryForm());
        } else if (this.state == 1) {
            RequestSender.requestLiveUpdate(getInstance().getAlertForm(), CurrentMatchesScreen.matchId, 3000);
            getInstance().canvas.setScreen(getInstance().getScoreForm());
        }
    }

    public final void drawBackgroundRect(Graphics gfx, int x, int y, int w, int h) {
        int color = 0xeaedf5;
        gfx.setColor(color);
        gfx.fillRect(x, y, w, h);

        gfx.setColor(0);
    }

    public final void drawHighlightRect(Graphics gfx, int x, int y, int w, int h) {

        int color = 0x3b5998;
        gfx.setColor(color);
        gfx.fillRect(x, y, w, h);

        gfx.setColor(0xffffff);
        gfx.setFont(getBoldFont());
    }

    /**
     * Get a lazily created standard plain font
     * @return the default plain font
     */
    public final Font getPlainFont() {
        if (plainFont == null) {
            int style = Font.STYLE_PLAIN;
            int face = Font.FACE_PROPORTIONAL;
            int size = Font.SIZE_SMALL;
            plainFont = Font.getFont(face, style, size);
        }
        return plainFont;
    }

    /**
     * Get a lazily created standard bold font
     * @return the default bold font
     */
    public final Font getBoldFont() {
        if (boldFont == null) {
            int style = Font.STYLE_BOLD;
            int size = Font.SIZE_SMALL;
            int face = Font.FACE_PROPORTIONAL;
            boldFont = Font.getFont(face, style, size);

        }
        return boldFont;
    }

    /**
     * Get a lazily created standard bold font
     * @return the default title font
     */
    public final Font getTitleFont() {
        if (titleFont == null) {
            titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

        }
        return titleFont;
    }

    /**
     * Read the phone property from the jad
     * @return phone property value
     */
    public final String getPhone() {
        String phone = midlet.getAppProperty("phone");

        return phone;
    }

    /**
     * Get the fixed build date
     * @return string build date
     */
    public static String getBuildDate() {
        String date = "12-12-2012";
        return date;
    }

    /**
     * Get the target platform name
     * @return pretty platform name
     */
    public static String getPlatformName() {
        String platform =  "series40";
        return platform;
    }

    /**
     * read the build date property from the jad
     * @return string build date
     */
    private String getDateProperty() {
        String date = midlet.getAppProperty("date");

        return date;
    }

    /**
     * Get the info form
     * @return info form
     */
    public final InfoScreen getInfoForm() {
        if (infoForm == null) {
            infoForm = new InfoScreen();
        }

        return infoForm;
    }

    /**
     * Get the welcome error screen
     */
    public final ErrorScreen getCommentaryForm() {

        if (this.commentaryForm == null) {
            commentaryForm = new ErrorScreen();
        }
        return commentaryForm;
    }

    public final FeedbackScreen getNetworkClient() {
        if (this.networkClient == null) {
            this.networkClient = new FeedbackScreen();
        }
        return this.networkClient;
    }

    /**
     * Get the vendor code
     * @return pretty vendor name
     */
    public static String getVendorCode() {
        String vendor = "tcm";

        return vendor;
    }

    /**
     * Get the singleton instance of the App
     * @return singleton instance
     */
    public static AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    /**
     * Get the downloads screen instance
     * @return downloads screen instance
     */
    public final DownloadsScreen getDownloadsForm() {
        if (downloadsForm == null) {
            downloadsForm = new DownloadsScreen();
        }
        return downloadsForm;
    }

    /**
     * Get the commentscreen screen instance
     * @return comment screen instance
     */
    public final CommentScreen getCommentForm() {
        if (commentForm == null) {
            commentForm = new CommentScreen();
        }
        return commentForm;
    }

    /**
     * Get the prefs screen instance
     * @return prefs screen instance
     */
    public final KeyWizardCanvas getSettingsForm() {
        if (settingsForm == null) {
            settingsForm = new KeyWizardCanvas();
        }
        return settingsForm;

    }

    /**
     * Get the generic form instance
     * @return generic form instance
     */
    public final GenericForm getGenericForm() {
        if (genericForm == null) {
            genericForm = new GenericForm();
        }
        return genericForm;

    }

    /**
     * Get the alert dialog instance
     * @return alert dialog instance
     */
    public final DialogScreen getAlertDialog() {
        if (alertDialog == null) {
            alertDialog = new DialogScreen();
        }
        return alertDialog;

    }

    /**
     * Get the calendar dialog taking a live match list without live matches
     * @return calendar dialog instance
     */
    public final CalendarDialog getCalendarDialog() {
        if (calendarDialog == null) {
            calendarDialog = new CalendarDialog();
        }
        return calendarDialog;
    }

    /**
     * Get the loading screen instance
     * @return loading screen instance
     */
    public final ResultsScreen getGeniusForm() {
        if (geniusForm == null) {
            geniusForm = new ResultsScreen();
        }
        return geniusForm;
    }

    /**
     * Get the ball form instance
     * @return ball form instance
     */
    public final BallScreen getBallForm() {

        if (ballForm == null) {
            ballForm = new BallScreen();
        }
        return ballForm;
    }

    public final CacheScreen getCacheForm() {
        if (cacheForm == null) {
            cacheForm = new CacheScreen();
        }
        return cacheForm;
    }

    /**
     * Get the recordstore wrapper instance
     * @return record store wrapper instance
     */
    public final RecordStoreHelper getRecordStore() {
        if (recordStore == null) {
            recordStore = new RecordStoreHelper();
        }
        return recordStore;
    }

    /**
     * Get the help form instance
     * @return help form instance
     */
    public final ScheduleScreen getScheduleForm() {
        if (scheduleForm == null) {
            scheduleForm = new ScheduleScreen();
        }
        return scheduleForm;
    }

    /**
     * Get the favourites form instance
     * @return favourites form instance
     */
    public final FavoritesScreen getLoadingOverlay() {
        if (this.loadingOverlay == null) {
            this.loadingOverlay = new FavoritesScreen();
        }
        return this.loadingOverlay;
    }

    /**
     * Get the application version based on the jar manifest
     * @return the application version
     */
    public final String getAppVersion() {
        String version = midlet.getAppProperty("MIDlet-Version");
       
        return version;
    }

    /**
     * Get the series form instance
     * @return series form instance
     */
    public final SeriesScreen getSeriesForm() {
        if (this.seriesForm == null) {
            this.seriesForm = new SeriesScreen();
        }
        return this.seriesForm;
    }

    /**
     * Get the splash form
     * @return splash form instance
     */
    public final FeedbackForm getSplashForm() {
        if (this.splashForm == null) {
            this.splashForm = new FeedbackForm();
        }
        return this.splashForm;
    }

    public final StatusScreen getAlertForm() {
        if (this.alertForm == null) {
            this.alertForm = new StatusScreen();
        }
        return this.alertForm;
    }

    /**
     * Get the match list form instance
     * @return Match list screen
     */
    public final AdStore getMatchListForm() {
        if (this.matchListForm == null) {
            this.matchListForm = new AdStore();
        }
        return this.matchListForm;
    }

    /**
     * Get the scoreForm instance
     * @return ScoreForm instance
     */
    public final CurrentMatchesScreen getScoreForm() {
        if (this.scoreForm == null) {
            this.scoreForm = new CurrentMatchesScreen();
        }
        return this.scoreForm;
    }

    /**
     * Get the team form instance
     * @return team form instance
     */
    public final TeamScreen getTeamForm() {
        if (this.teamForm == null) {
            this.teamForm = new TeamScreen();
        }
        return this.teamForm;
    }

    /**
     * Get the player form instance
     * @return player form instance
     */
    public final PlayerScreen getPlayerForm() {
        if (this.playerForm == null) {
            this.playerForm = new PlayerScreen();
        }
        return this.playerForm;
    }

    /**
     * Get the about form
     * @return about form
     */
    public final AboutScreen getAboutForm() {
        if (this.aboutForm == null) {
            this.aboutForm = new AboutScreen();
        }
        return this.aboutForm;
    }

    /**
     * Get the live form instance
     * @return player profile screen
     */
    public final PlayerProfileScreen getLiveForm() {

        if (this.liveForm == null) {
            this.liveForm = new PlayerProfileScreen();
        }
        return this.liveForm;
    }

    /**
     * Get the instance of the vibration form
     */
    public final SquadScreen getSquadForm() {

        if (this.squadForm == null) {
            this.squadForm = new SquadScreen();
        }
        return this.squadForm;
    }

    /**
     * Get the calendar form instance
     * @return calendar form
     */
    public final AlertPanel getCalendarForm() {

        if (this.calendarForm == null) {
            this.calendarForm = new AlertPanel();
        }
        return this.calendarForm;
    }

    /**
     * use the native midp api to register the calendar alert
     * @return true for successful operation, false on cancellation
     */
    public final boolean scheduleCalendarAlarm() {

        boolean success = true;

        try {
            long time = Long.parseLong(getFavoriteMatchId());
            PushRegistry.registerAlarm("com.rennevan.autumn.main.MainMidlet", time);
        } catch (Exception e) {
            getCalendarForm().show(6,
                    "Info",
                    "Calendar scheduling cancelled!", true);
            success = false;
        }

        return success;
    }

    /**
     * Get the dedicated regform instance
     * @return regform instance
     */
    public final RegistrationScreen loadDataSet() {

        if (this.forceRefresh == true) {
            this.forceRefresh = false;
            this.dataSet = new RegistrationScreen();
        } else {
            getInstance();
            if (this.dataSet == null) {
                String fields = "";

                if ((fields = getInstance().stringTable.getValue(23).trim()).equals("")) {
                    this.dataSet = new RegistrationScreen();
                } else {
                    this.dataSet = new RegistrationScreen();
                    this.dataSet.loadFields();
                }
            } else {
                if (this.dataSet.registering) {
                    dataSet = new RegistrationScreen();
                }
                dataSet.loadFields();
            }
        }
        return this.dataSet;
    }

    //<editor-fold defaultstate="collapsed" desc="Image load support">
    /**
     * Load the image containing the arrow for navigation hints
     * @return image instance holding an arrow
     */
    public final Image getArrowImage() {
        if (arrowImage == null) {
            arrowImage = TextUtil.loadImage(getInstance().resourcePath + "arrow.png");
        }

        return arrowImage;

    }

    /**
     * Load and get the image representing the scroll track
     */
    private Image getScrollTrackImage() {
        //only lazily load this image if required
        if (this.scrollTrackImage == null) {
            scrollTrackImage = TextUtil.loadImage(getInstance().resourcePath + "scroll_Track.png");
        }

        return scrollTrackImage;
    }

    /**
     * Load and get the image representing the scroll button
     */
    private Image getScrollButtonImage() {
        //only lazily load this image if required
        if (this.scrollButtonImage == null) {
            scrollButtonImage = TextUtil.loadImage(getInstance().resourcePath + "scroll_button.png");
        }

        return scrollButtonImage;
    }

    /**
     * Load and get the ball graphic used in the application
     * @return ball image
     */
    public final Image getBallIcon() {
        //only lazily load this image if required
        if (this.ballIcon == null) {
            ballIcon = TextUtil.loadImage(getInstance().resourcePath + "ball_icon.png");
        }

        return ballIcon;
    }

    /**
     * Load and get the bat icon used in the application
     * @return bat image
     */
    public final Image getBatIcon() {
        //only lazily load this image if required
        if (this.batIcon == null) {
            batIcon = TextUtil.loadImage(getInstance().resourcePath + "bat_icon.png");
        }

        return this.batIcon;
    }

    /**
     * Load and get the main background Image, from the brand store if present
     * @return background image
     */
    public final Image loadBackgroundImage(int index) {

        RecordStoreHelper store = new RecordStoreHelper();

        if (!store.isEmpty("Brand")) {

            int[] records = store.getRecordIds("Brand");
            byte[] data = store.getRecord("Brand", records[2]);

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            StreamReader streamReader = new StreamReader();

            try {
                this.backgroundImage = streamReader.readImage(bais);
            } catch (Exception e) {
            }
        } else {
            this.backgroundImage = TextUtil.loadImage(getInstance().resourcePath + "background" + index + ".jpg");
        }

        return backgroundImage;
    }

    /**
     * Lazily load the button over image
     * @return button over image
     */
    public final Image getButtonOverImage() {

        //only load if its null
        if (this.buttonOverImage == null) {
            buttonOverImage = TextUtil.loadImage(getInstance().resourcePath + "button_over.png");
        }
        return buttonOverImage;
    }

    /**
     * Get a button frame built from the button over image
     * @return the wide frame if big, else the narrow one
     */
    public final Image getButtonFrame(boolean big) {

        //one time build button image instances
        if (this.buttonImages == null) {
            buttonImages = new Image[2];

            Image left = Image.createImage(getButtonOverImage(), getButtonOverImage().getWidth() - 1, 0, 1, getButtonOverImage().getHeight(), Sprite.TRANS_NONE);
            buttonTemp = Image.createImage(35 - getButtonOverImage().getWidth(), left.getHeight());
            Graphics gfx = buttonTemp.getGraphics();
            //tile the last column horizontally
            for (int i = 0; i < buttonTemp.getWidth(); i++) {
                gfx.drawImage(left, i, 0, 0);
            }

            buttonImages[0] = Image.createImage(35 + getButtonOverImage().getWidth(), getButtonOverImage().getHeight());

            Graphics buttonFrameGfx = buttonImages[0].getGraphics();

            //draw the original image into the frame
            buttonFrameGfx.drawImage(getButtonOverImage(), 0, 0, 0);
            buttonFrameGfx.drawImage(buttonTemp, getButtonOverImage().getWidth(), 0, 0);
            //draw flip of the original at the end of the frame
            buttonFrameGfx.drawRegion(getButtonOverImage(), 0, 0, getButtonOverImage().getWidth(), getButtonOverImage().getHeight(), Sprite.TRANS_MIRROR, 35, 0, 0);

            Image LeftBig = Image.createImage(getButtonOverImage(), getButtonOverImage().getWidth() - 1, 0, 1, getButtonOverImage().getHeight(), Sprite.TRANS_NONE);
            buttonTemp = Image.createImage(60 - getButtonOverImage().getWidth(), LeftBig.getHeight());
            Graphics gfx1 = buttonTemp.getGraphics();
            //tile the last column horizontally
            for (int i = 0; i < buttonTemp.getWidth(); i++) {
                gfx1.drawImage(LeftBig, i, 0, 0);
            }

            buttonImages[1] = Image.createImage(60 + getButtonOverImage().getWidth(), getButtonOverImage().getHeight());

            Graphics buttonFrameGfx1 = buttonImages[1].getGraphics();

            //draw the original image into the frame
            buttonFrameGfx1.drawImage(getButtonOverImage(), 0, 0, 0);

            //draw the tiled middle
            buttonFrameGfx1.drawImage(buttonTemp, getButtonOverImage().getWidth(), 0, 0);
            //draw flip of the original at the end of the frame
            buttonFrameGfx1.drawRegion(getButtonOverImage(), 0, 0, getButtonOverImage().getWidth(), getButtonOverImage().getHeight(), Sprite.TRANS_MIRROR, 60, 0, 0);

        }
        if (big) {
            return buttonImages[1];
        } else {
            return buttonImages[0];
        }
    }

    /**
     * Unload images and trigger GC to force release these images
     */
    public final void releaseImages() {

        this.backgroundImage = null;
        this.batIcon = null;
        this.ballIcon = null;
        this.buttonOverImage = null;
        this.buttonTemp = null;
        this.scrollButtonImage = null;
        this.scrollTrackImage = null;
        System.gc();

        Runtime.getRuntime().gc();
    }
    //</editor-fold>

    /**
     * Use the native midp api to launch a platform request
     */
    public static void performRequest(String url) {
        try {
            MainMidlet.performPlateformRequest(url);
        } catch (Exception e) {
            //ignore platform request failures
        }
    }

    /**
     * Text field frame
     * @param gfx graphics is used for drawing
     * @param x xpos of the component
     * @param y ypos of the component
     * @param text item text
     * @param masked true to show the text as asterisks
     * @param width width of the field
     */
    public final void drawTextField(Graphics gfx, int x, int y, String text, boolean masked, int width) {

        if (masked) {
            StringBuffer buf = new StringBuffer();

            for (int i = 0; i < text.length(); i++) {
                buf.append("*");
            }
            text = buf.toString();
        }
        int height = getPlainFont().getHeight() + 5;
        gfx.setFont(getPlainFont());
        //set on the canvas a viewport
        gfx.setClip(x, y, width, height);
        TextUtil.drawText(text, x + 3, y + 1, gfx);
        //set canvas back to full
        gfx.setFont(getBoldFont());
        gfx.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    /**
     * Get a pretty name of the hardware family
     * @return family name e.g series40
     */
    public static String getDeviceFamily() {
        String family = "series40";

        return family;
    }

    /**
     * Use a light grey background for the app
     * @param gfx draw to fill the screen
     */
    public static void drawBackground(Graphics gfx) {
        getInstance();
        //draw the text frame background 
        int color = 0xeaedf5;
        gfx.setColor(color);
        gfx.fillRect(0, 0, screenWidth, screenHeight);
    }

    public static void openLink(String url) {
        Launcher.launch(url);
    }

    /**
     * Get the device model
     * @return device model name
     */
    public final String getDeviceModel() {
        String model = "";

        if ((model = midlet.getAppProperty("model")) == null || model.length() <= 0) {
            model = System.getProperty("microedition.platform");
        }

        if (model == null) {
            model = "Unknown";
        }

        return model;
    }

    /**
     * Obtain the time zone info
     * @return String time zone id for e.g Australia/Sydney
     */
    public static String getTimeZoneId() {
        // Determine the time zone of the MIDlet
        TimeZone timeZone = TimeZone.getDefault();
        String timeZoneId = timeZone.getID();

        return timeZoneId;
    }

    /**
     * Returns the current tracked data statistics
     * @return String data upload and download statistics
     */
    public final String getTransferStats() {

        StringBuffer buf = new StringBuffer();
        int quant = 1024;

        String upload = "", download = "";
        int quotient = 0, rembytes = 0;
        String extract = "";

        upload += "\nUpload: ";

        if (this.uploadBytes > quant) {
            quotient = this.uploadBytes / quant;
            rembytes = this.uploadBytes % quant;
            extract = "";

            if (rembytes != 0) {
                extract = Integer.toString(rembytes);
                if (extract.length() > 2) {
                    extract = extract.substring(0, 2);
                }
            }
            upload += (quotient + "." + extract) + " KB";
        } else {
            upload += this.uploadBytes + " Bytes";
        }

        download += "\nDownload: ";

        if (this.downloadBytes > quant) {
            quotient = this.downloadBytes / quant;
            rembytes = this.downloadBytes % quant;
            extract = "";

            if (rembytes != 0) {
                extract = Integer.toString(rembytes);
                if (extract.length() > 2) {
                    extract = extract.substring(0, 2);
                }
            }
            download += (quotient + "." + extract) + " KB";
        } else {
            download += this.downloadBytes + " Bytes";
        }

        buf.append(upload).append(download);
        return buf.toString();
    }

    /**
     * Read the id of the first favourite match
     * @return match id, or an empty string if there are no favourites
     */
    public final String getFavoriteMatchId() {
        String id = new String();
        if (!getRecordStore().isEmpty("FavoriteMatches")) {
            int[] records = getRecordStore().getRecordIds("FavoriteMatches");
            byte[] data = getRecordStore().getRecord("FavoriteMatches", records[0]);

            String text = new String(data, 0, data.length);
            
            Record fields = TextUtil.splitTrimmed(text, "_", false);
         
           id = fields.get(1).toString();
        }

        return id;
    }   

    /**
     * Draw a popup menu above the soft key bar with the item at index highlighted
     */
    public final void drawMenu(Graphics gfx, String[] list, int x, int index) {

        int graph_height = 10;
        int width = 0;
       
        int height = this.getBoldFont().getHeight() + 2;
        int ypos = 5;
        int graph_length = list.length * height;
        graph_height += graph_length;
       
        //find the maximum width taken by the list items
        for (int i = 0; i < list.length; i++) {

          if(width < this.getPlainFont().stringWidth(list[i])){
              width = this.getPlainFont().stringWidth(list[i]);
          }
        }

         CanvasHolder.drawBackgroundRect(gfx, 5, canvas.getHeight() - this.getButtonFrame(false).getHeight() - graph_height, width + 20, graph_height, 0xe9e9e4);

        gfx.setFont(this.getPlainFont());
        for (int i = 0; i < list.length; i++) {

            if (i == index) {
                //draw the highlighting rectangle
                //this is round the selected portion
                gfx.setColor(0x3b5998);
                gfx.fillRect(x + 8, canvas.getHeight() - this.getButtonFrame(false).getHeight() - graph_height + ypos - 3 + 1, width + 5, (height + 2) - 2);
                                
                gfx.setColor(0xffffff);                
            } else {
                gfx.setColor(0);                
            }

            TextUtil.drawText(list[i], x + 10, canvas.getHeight() - this.getButtonFrame(false).getHeight() - graph_height + ypos - 1 , gfx);            
            ypos += height;
        }
    }

    /**
     * Draw scroll track and vertically tiled scroll button
     * @param gfx graphics used for drawing
     * @param x x-position for tiling
     * @param y y-position for tiling
     * @param height height for the vertical tiling
     * @param insetHeight height of the button, used as an inset
     * @param index offset of the button along the track
     */
    public final void drawTiledScroll(Graphics gfx, int x, int y, int height, int insetHeight, int index) {

        //may be null or have been cleared related to cache policies
        if (this.scrollTrackTiled == null) {
            //recreate if null
            scrollTrackTiled = Image.createImage(getScrollTrackImage().getWidth(), height);

            Graphics buttonFrameGfx = scrollTrackTiled.getGraphics();

            for (int i = 0; i < height; i++) {
                buttonFrameGfx.drawImage(getScrollTrackImage(), 0, i, 0);
            }
        }

        //draw to the canvas provided
        gfx.drawImage(scrollTrackTiled, x, y, 0);

        //may be null or have been cleared related to cache policies
        if (this.scrollButtonTiled == null) {
            //recreate if null
            scrollButtonTiled = Image.createImage(getScrollButtonImage().getWidth(), insetHeight);
            Graphics buttonFrameGfx = scrollButtonTiled.getGraphics();

            for (int i = 0; i < insetHeight; i++) {

                buttonFrameGfx.drawImage(getScrollButtonImage(), 0, i, 0);
            }
        }
        //draw to the canvas provided
        gfx.drawImage(scrollButtonTiled, x, (y - insetHeight) + index, 0);
    }

    /**
     * Unload used flyweight images
     */
    public final void clearImageCache() {
        this.scrollButtonTiled = null;
        this.scrollTrackTiled = null;
    }

    /**
     * Show the exit dialog
     */
    public final void showExitDialog() {
        this.clearImageCache();
        //override soft keys
         this.canvas.setSoftKeys("Select", "Exit", true);
         this.canvas.setScreen(this.exitForm);
    }

    /**
     * Open up the platform browser and exit
     */
    public final void openPlatformAndExit() {
        try {
            //ask the platform to open the pending url
            MainMidlet.performPlateformRequest(AppController.pendingUrl);
        } catch (Exception ex1) {
            //go back to the app
            getInstance().midlet.repaintScreen();
        } finally {
            MainMidlet.exit(); //close the midlet
        }
    }


}//end of class
