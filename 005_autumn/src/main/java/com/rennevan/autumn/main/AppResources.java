/*
 * Holds the application's shared state in static members: soft-key captions, fonts, status flags,
 * byte counters, a timer and one lazily created instance of each screen. Images are loaded from
 * /res on first request and cached in static fields. Several getters build screen-wide bars by
 * drawing a cap image and then repeating one of its edge columns across the remaining width, and
 * clearImageCache drops part of that cache. Drawing helpers paint labels, popups, bars and
 * separators onto a caller's Graphics. Many members read canvas or midlet, so both must be set
 * before the image builders, the menu or the platform calls are used.
 */
package com.rennevan.autumn.main;

import com.rennevan.autumn.util.DataHelper;
import com.rennevan.autumn.util.EventQueue;
import com.rennevan.autumn.util.NetHelper;
import com.rennevan.autumn.util.TextUtil;
import com.rennevan.autumn.network.RequestThread;
import com.rennevan.autumn.screens.AboutScreen;
import com.rennevan.autumn.screens.BitmapFont;
import com.rennevan.autumn.screens.Caption;
import com.rennevan.autumn.screens.CalendarScreen;
import com.rennevan.autumn.screens.GameCanvas;
import com.rennevan.autumn.screens.GraphScreen;
import com.rennevan.autumn.screens.HelpScreen;
import com.rennevan.autumn.screens.HomeMenu;
import com.rennevan.autumn.screens.InningsScreen;
import com.rennevan.autumn.screens.LiveMatchesScreen;
import com.rennevan.autumn.screens.MatchListScreen;
import com.rennevan.autumn.screens.PlayerListScreen;
import com.rennevan.autumn.screens.PlayerProfileScreen;
import com.rennevan.autumn.screens.ReplyForm;
import com.rennevan.autumn.screens.ResultsScreen;
import com.rennevan.autumn.screens.TournamentListScreen;
import com.rennevan.autumn.screens.ScoreCardScreen;
import com.rennevan.autumn.screens.UserInfoForm;
import com.rennevan.autumn.storage.SettingsStore;

import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Shared soft-key captions, fonts, lazily built images and screen singletons.
 * 
 * This class provides some very generic & low level stuff like drawing lines
 * and rectangles or helper classes like Timers.
 * 
 */
public class AppResources {
    /**
     * One Timer shared by the whole application and created when the class loads.
     */
    public static Timer timer = new Timer();
    /**
     * Captions are created once and shared, so every screen that uses "Back" gets this same
     * instance.
     */
    public static final Caption backCommand = new Caption("Back");
    public static final Caption cancelCommand = new Caption("Cancel");
    public static boolean busy;
    public static boolean menuOpen;
    public static boolean leftSoftHeld;
    public static boolean rightSoftHeld;
    /** A background request (ads, poll/quiz/message) starts without the progress gear. */
    public static boolean sending;
    /** Session token from the first reply's ivu header. */
    public static String ivuToken;
    public static final Caption exitCommand = new Caption("Exit");
    public static final Caption menuCommand = new Caption("Menu");
    public static final Caption openCommand = new Caption("Open");
    public static final Caption replyCommand = new Caption("Reply");
    public static final Caption okCommand = new Caption("Ok");
    public static final Caption updateCommand = new Caption("Update");
    public static boolean active;
    public static boolean muted;
    public static boolean locked;
    public static boolean paused;
    public static boolean loading;
    public static String upgradeUrl;
    public static final Caption yesCommand = new Caption("Yes");
    /**
     * A short cut to the Display object associated with this application.
     */
    public static Display display = null;
    /**
     * The running MIDlet.
     */
    public static MainMidlet midlet = null;
    /**
     * Each private screen or image field below starts null and is filled on the first call to its
     * getter. The instance is then kept until something assigns it again.
     */
    private static LiveMatchesScreen prefs;
    private static InningsScreen animator;
    private static Image spareImage;
    private static Image headingImage;
    private static Image tiledBar;
    private static Image tiledMenuBar;
    public static Image wideMenuBarImage;
    private static Image v1Image;
    private static Image header1Image;
    private static Image leftBottomImage;
    private static Image rightBottomImage;
    private static Image rightTopImage;
    private static PlayerProfileScreen statusPanel;
    private static Image flagsImage;
    private static Image logoBanner;
    public static Image logoImage;
    private static Image liveImage;
    private static Image batteryImage;
    private static Image ballImage;
    private static Image pointsTableImage;
    private static Image helpImage;
    private static Image aboutImage;
    private static Image pressedLeftButton;
    private static Image unpressedLeftButton;
    private static Image menuBackground0;
    private static Image menuBackground1;
    private static Image menuBackground2;
    private static Image commandBarImage;
    private static Image gradientImage;
    private static Image pressedLeftButtonWide;
    private static Image unpressedLeftButtonWide;
    private static Image fixtureImage;
    public final static Font boldFont = Font.getFont(Font.FACE_SYSTEM,
	    Font.STYLE_BOLD, Font.SIZE_SMALL);
    public final static Font plainFont = Font.getFont(Font.FACE_SYSTEM,
	    Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Byte counters shown by getTransferStatus().
     */
    public static int uploadBytes;
    /**
     * Downloaded byte count. getTransferStatus shows it in KB once it is over 1024.
     */
    public static int downloadBytes;
    public final static Caption noCommand = new Caption("No");
    public static AboutScreen aboutScreen = null;
    public static HomeMenu commandMenu = null;
    /**
     * Country-to-index table, built on the first call to indexOfCountry.
     */
    public static Hashtable countryCodes;
    private static HelpScreen helpScreen;
    private static ScoreCardScreen scoreCardScreen = null;
    public static ScoreCardScreen recordStore;
    public static UserInfoForm userInfoForm = null;
    public static DataHelper adCache = null;
    /**
     * Unlike the other helpers, this one is created eagerly when the class loads.
     */
    public static NetHelper network = new NetHelper();
    /**
     * The main screen object
     */
    public static TournamentListScreen mainScreen;
    /**
     * Supplies the value appended to the download page request.
     */
    public static SettingsStore linkBuilder = null;
    private static GraphScreen soundPlayer = null;
    public static EventQueue eventQueue;
    /**
     * A global slot for holding variables
     */
    public static int selectedIndex = 0;
    /**
     * Starts at -1 so that no tick has a recorded time yet.
     */
    public static long lastTickTime = -1;
    public static GameCanvas canvas = null;

    /**
     * Creates the ResultsScreen on first use and returns that same instance afterwards. The holder
     * field is declared further down the class.
     */
    public static ResultsScreen getResultsScreen() {

	if (dialogManager == null) {
	    dialogManager = new ResultsScreen();
	}
	return dialogManager;
    }

    public static LiveMatchesScreen getLiveMatchesScreen() {
	if (prefs == null) {
	    prefs = new LiveMatchesScreen();
	}
	return prefs;
    }

    /**
     * Lazily creates the queue. Code that reads the public eventQueue field directly may see null
     * until this method has run once.
     */
    public static EventQueue getEventQueue() {
	if (eventQueue == null) {
	    eventQueue = new EventQueue();
	}

	return eventQueue;
    }

    /**
     * Asks the platform to open the download URL, made from serverUrl, a fixed query prefix and
     * linkBuilder.getValue(0). Requires linkBuilder and midlet to be set.
     */
    public static void openDownloadPage() {
	try {
	    midlet.platformRequest(new StringBuffer().append(
		    RequestThread.serverUrl).append("?jc_uc=104_").append(
		    linkBuilder.getValue(0)).toString());
	} catch (ConnectionNotFoundException e) {
	    e.printStackTrace();
	} finally {
	    // Runs in finally, so the application exits whether platformRequest succeeded or threw.
	    midlet.exitApp();
	}
    }

    /**
     * Maps a short country name to a fixed index from 0 to 16. Any name not in the table gives 17;
     * for example "Sco" gives 16 and "Fra" gives 17.
     */
    public static int indexOfCountry(String country) {
	// The table is filled only on the first call and then reused. Lookups are case-sensitive, so
	// "pak" misses and gives 17.
	if (countryCodes == null) {
	    countryCodes = new Hashtable();
	    countryCodes.put("Pak", new Integer(0));
	    countryCodes.put("Aus", new Integer(1));
	    countryCodes.put("Eng", new Integer(2));
	    countryCodes.put("WI", new Integer(3));
	    countryCodes.put("Ind", new Integer(4));
	    countryCodes.put("RSA", new Integer(5));
	    countryCodes.put("Ban", new Integer(6));
	    countryCodes.put("NZ", new Integer(7));
	    countryCodes.put("Zim", new Integer(8));
	    countryCodes.put("SL", new Integer(9));
	    countryCodes.put("Ken", new Integer(10));
	    countryCodes.put("Ned", new Integer(11));
	    countryCodes.put("Ber", new Integer(12));
	    countryCodes.put("Ire", new Integer(13));
	    countryCodes.put("Can", new Integer(14));
	    countryCodes.put("USA", new Integer(15));
	    countryCodes.put("Sco", new Integer(16));
	}
	Object obj = countryCodes.get(country);
	int code = 17;
	if (obj != null) {
	    code = ((Integer) obj).intValue();

	}

	return code;
    }

    /**
     * Builds a bar as wide as the screen from menu_bg0: the image at x=5, its last column
     * repeated, then a mirrored copy ending 5 px from the right edge. For example, with a 240 px
     * screen and a 20 px image, the left cap covers 5 to 24, the stretch covers 25 to 214 and the
     * mirrored cap covers 215 to 234.
     */
    public static Image getTiledMenuBar() {
	if (tiledMenuBar == null) {
	    Image imgMenuBarHome = getMenuBackground0();
	    // A one-pixel-wide strip. Drawing the source at x = -(width-1) leaves only its last column
	    // inside the strip; the fillRect is clipped to this one pixel.
	    Image stretch = Image.createImage(1, imgMenuBarHome.getHeight());
	    Graphics buffer = stretch.getGraphics();
	    buffer.setColor(getBackgroundColor());
	    buffer.fillRect(0, 0, GameCanvas.screenWidth, imgMenuBarHome.getHeight());
	    // Anchor 0x14 is Graphics.TOP | Graphics.LEFT, so coordinates name the image's top-left
	    // corner.
	    buffer.drawImage(imgMenuBarHome,
		    -(imgMenuBarHome.getWidth() - 1), 0, 0x14);
	    int space = 5;
	    tiledMenuBar = Image.createImage(GameCanvas.screenWidth,
		    imgMenuBarHome.getHeight());
	    buffer = tiledMenuBar.getGraphics();
	    buffer.setColor(getBackgroundColor());
	    buffer.fillRect(0, 0, GameCanvas.screenWidth, imgMenuBarHome.getHeight());
	    buffer.drawImage(imgMenuBarHome, space, 0, 0x14);
	    // If the screen is narrower than two image widths plus 10, this loop never runs and the
	    // mirrored cap overlaps the left one.
	    for (int i = space + imgMenuBarHome.getWidth(); i < GameCanvas.screenWidth
		    - imgMenuBarHome.getWidth() - space; i++)
		buffer.drawImage(stretch, i, 0, 0x14);

	    buffer.drawRegion(imgMenuBarHome, 0, 0, imgMenuBarHome.getWidth(),
		    imgMenuBarHome.getHeight(), Sprite.TRANS_MIRROR,
		    GameCanvas.screenWidth - space - imgMenuBarHome.getWidth(), 0, 0x14);
	    imgMenuBarHome = null;
	    stretch = null;
	    buffer = null;
	}

	return tiledMenuBar;
    }

    /**
     * Puts the Menu/Exit soft keys up and shows commandMenu just below the logo banner, building
     * that banner if it is not cached yet. Needs canvas and commandMenu to be set.
     */
    public static void showMenu() {
	canvas.setSoftKeys(menuCommand, exitCommand, true);
	canvas.showScreen(commandMenu, 0, getLogoBanner().getHeight());
    }

    /**
     * Drops only the images listed here. Menu backgrounds, buttons, the tiled, wide, command and
     * gradient bars stay cached.
     */
    public static void clearImageCache() {
	v1Image = null;
	header1Image = null;
	leftBottomImage = null;
	rightBottomImage = null;
	rightTopImage = null;
	flagsImage = null;
	// With logoBanner cleared, getPixelColor and getAccentColor cannot be used until getLogoBanner
	// rebuilds it.
	logoBanner = null;
	logoImage = null;
	headingImage = null;
	liveImage = null;
	batteryImage = null;
	ballImage = null;
	fixtureImage = null;
	pointsTableImage = null;
	helpImage = null;
	aboutImage = null;
	// Only a hint; the images are freed once no other reference holds them.
	System.gc();
    }

    public static Image getMenuBackground2() {
	if (menuBackground2 == null) {
	    menuBackground2 = TextUtil.loadImage("/res/menu_bg2.png");
	}
	return menuBackground2;
    }

    public static Image getMenuBackground1() {
	if (menuBackground1 == null) {
	    menuBackground1 = TextUtil.loadImage("/res/menu_bg1.png");
	}
	return menuBackground1;
    }

    public static Image getMenuBackground0() {

	if (menuBackground0 == null) {
	    menuBackground0 = TextUtil.loadImage("/res/menu_bg0.png");
	}
	return menuBackground0;
    }

    /**
     * Takes the accent color from pixel (94, 14) of the logo banner, so getLogoBanner must already
     * have run.
     */
    public static int getAccentColor() {
	return getPixelColor(94, 14);
    }

    public static int getBackgroundColor() {
	return 0x363434;
    }

    /**
     * The gradient is built once and cached, so later calls return the first image whatever size
     * they ask for. Alpha is transparency percent scaled to 0–255; for example, 50 gives 127.
     */
    public static Image createGradientImage(int w, int h, int color,
	    int transparency) {
	if (gradientImage == null) {
	    int alpha = (transparency * 255) / 100;
	    int r = 0xff;
	    int g = 0xff;
	    int b = 0xff;
	    int x = 1;

	    int step = 2;

	    int argb = 0;
	    // Column 0 is never written (both fill loops start at x = 1). It keeps the array default
	    // of 0, which is fully transparent with alpha processing on.
	    int[] rgbData = new int[w * h];
	    // the shade changes every fourth row, starting with the first one
	    int c = 4;
	    // The top half darkens: each band of four rows is 2 lower per channel than the one above,
	    // starting at 0xfd. With h = 8, rows 0 to 3 get 0xfd and row 4 gets 0xfb.
	    for (int i = 0; i < h / 2 + 1; i++) {
		if (c > 3) {
		    c = 0;
		    argb = 0;

		    r -= step;
		    g -= step;
		    b -= step;
		    // Packs alpha into the top byte, then red, green and blue into the lower three.
		    argb |= alpha;
		    argb = (argb << 8) | (r & 0xff);
		    argb = (argb << 8) | (g & 0xff);

		    argb = (argb << 8) | (b & 0xff);
		}
		for (int j = x; j < w; j++) {
		    rgbData[i * w + j] = argb;
		}
		c++;

	    }
	    c = 4;
	    // The bottom half brightens by 2 every four rows, starting at row h/2. That row overwrites
	    // the last row of the first loop; with h = 8, rows 4 to 7 become 0xfd.
	    for (int i = h / 2; i < h; i++) {
		if (c > 3) {
		    c = 0;
		    argb = 0;

		    r += step;
		    g += step;
		    b += step;
		    argb |= alpha;
		    argb = (argb << 8) | (r & 0xff);
		    argb = (argb << 8) | (g & 0xff);

		    argb = (argb << 8) | (b & 0xff);

		}

		for (int j = x; j < w; j++) {
		    rgbData[i * w + j] = argb;
		}
		c++;

	    }
	    gradientImage = Image.createRGBImage(rgbData, w, h, true);
	    rgbData = null;

	}
	return gradientImage;
    }

    /**
     * Returns a new image of the given width: srcImg at x=0, its last column repeated, and a
     * mirrored copy flush with the right edge. If width is under twice the source width, the
     * middle is empty and the caps overlap. Nothing is cached here.
     */
    public static Image tileImageHorizontally(int width, Image srcImg) {
	Image stretch = Image
	.createImage(1, srcImg.getHeight());
	Graphics buffer = stretch.getGraphics();
	buffer.setColor(getBackgroundColor());
	buffer.fillRect(0, 0, width, srcImg.getHeight());
	buffer.drawImage(srcImg, -(srcImg.getWidth() - 1), 0, 0x14);

	Image img = Image.createImage(width, srcImg.getHeight());
	buffer = img.getGraphics();
	buffer.setColor(getBackgroundColor());
	buffer.fillRect(0, 0, width, srcImg.getHeight());
	buffer.drawImage(srcImg, 0, 0, 0x14);
	for (int i = srcImg.getWidth(); i < width - srcImg.getWidth(); i++)
	    buffer.drawImage(stretch, i, 0, 0x14);

	buffer.drawRegion(srcImg, 0, 0, srcImg.getWidth(), srcImg
		.getHeight(), Sprite.TRANS_MIRROR, width
		- srcImg.getWidth(), 0, 0x14);
	srcImg = null;
	stretch = null;
	buffer = null;

	return img;
    }

    /**
     * Loads the image if needed so that its height can be read. The two getters below do the same
     * for their images.
     */
    public static int getMenuBackground0Height() {
	if (menuBackground0 == null) {
	    getMenuBackground0();
	}
	return menuBackground0.getHeight();
    }

    public static int getMenuBackground1Height() {
	if (menuBackground1 == null) {
	    getMenuBackground1();
	}
	return menuBackground1.getHeight();
    }

    public static int getMenuBackground2Height() {
	if (menuBackground2 == null) {
	    getMenuBackground2();
	}
	return menuBackground2.getHeight();
    }

    /**
     * Draws up to three centered text lines with the current BitmapFont, plus optional images
     * inset 7 px from each side. The first sub-line sits one glyph height plus 5 px below the main
     * line. If sMain is null, sSub1 is drawn at y.
     */
    public static void drawThreeLineLabel(Graphics g, int x, int y, int w,
	    Image imgLeft, Image imgRight, String sMain, String sSub1, String sSub2, boolean selected) {
	int yOffset = y;

	if (null != imgLeft) {
	    g.drawImage(imgLeft, x + 7, y, 0);
	}

	if (null != imgRight) {
	    g.drawImage(imgRight, x + w - 7 - imgRight.getWidth(), y, 0);
	}
	if (null != sMain) {

	    TextUtil.drawString(sMain, x
		    + ((w - BitmapFont.current.measureWidth(sMain)) / 2),
		    y, g);

	    yOffset = y + BitmapFont.current.getGlyphHeight()+5;

	}

	if (null != sSub1) {
	    TextUtil.drawString(sSub1, x
		    + ((w - BitmapFont.current.measureWidth(sSub1)) / 2),
		    yOffset, g);
	    yOffset += BitmapFont.current.getGlyphHeight();

	}
	if (null != sSub2) {
	    TextUtil.drawString(sSub2, x
		    + ((w - BitmapFont.current.measureWidth(sSub2)) / 2),
		    yOffset, g);
	}
    }

    /**
     * Draws a popup whose bottom edge is at y: a frame 15 px per option plus 10 px tall and 20 px
     * wider than the widest option. With three options, the frame starts at y-55 and the text rows
     * start at y-50, y-35 and y-20.
     */
    public static void drawOptionsPopup(Graphics g, String[] options, int x,
	    int y, int selected) {
	int yOffset = 5;
	int width = 0;
	int height = 15;
	int offset = height * options.length + 10;
	for (int i = 0; i < options.length; i++) {
	    if (width < labelFont.measureWidth(options[i]))
		width = labelFont.measureWidth(options[i]);
	}
	// The clip is left set when the method returns, so later drawing with this Graphics is limited
	// to this area until the caller resets it.
	g.setClip(0, 0, width + 20, y);
	canvas.drawFrame(g, 5, y - offset, width + 20, offset,
		0xe9e9e4, true);
	// Switches the global current font to labelFont and leaves it switched after returning.
	BitmapFont.current = labelFont;
	for (int i = 0; i < options.length; i++) {
	    BitmapFont.current.setRow(0);
	    // The selected option uses glyph row 1 of the font and gets a background-colored highlight
	    // behind it. Every other option uses row 0.
	    if (i == selected) {
		BitmapFont.current.setRow(1);
		g.setColor(getBackgroundColor());
		g.fillRect(x + 8, y - offset + yOffset - 3, width + 5,
			height + 2);
	    }

	    TextUtil.drawString(options[i], x + 10, y - offset + yOffset, g);

	    yOffset += height;
	}
    }

    /**
     * Returns a horizontally mirrored copy of the pressed button, the same size as the original,
     * and caches it.
     */
    public static Image getPressedLeftButtonWide() {
	if (pressedLeftButtonWide == null) {
	    pressedLeftButtonWide = Image.createImage(getPressedLeftButton(), 0,
		    0, getPressedLeftButton().getWidth(),
		    getPressedLeftButton().getHeight(), Sprite.TRANS_MIRROR);
	}
	return pressedLeftButtonWide;
    }

    public static Image getUnpressedLeftButtonWide() {
	if (unpressedLeftButtonWide == null) {
	    unpressedLeftButtonWide = Image.createImage(
		    getUnpressedLeftButton(), 0, 0, getUnpressedLeftButton()
		    .getWidth(), getUnpressedLeftButton().getHeight(),
		    Sprite.TRANS_MIRROR);
	}
	return unpressedLeftButtonWide;
    }

    /**
     * Fills a 4 px wide column of height uH from yPos in emptyColor, then draws a rectangle of
     * height h from yPos - h + alpha. For example, with yPos 100, h 30 and alpha 10, the fill
     * spans 80 to 110.
     */
    public static void drawBar(Graphics g, int xPos, int yPos, int uH, int h,
	    int alpha, int emptyColor, int fillColor) {
	g.setColor(emptyColor);
	g.fillRect(xPos, yPos, 4, uH);
	g.setColor(fillColor);
	g.fillRect(xPos, yPos - h + alpha, 4, h);
    }

    /**
     * Draws a grey line one pixel above y and a white line at y to give an engraved look. The
     * color is restored afterwards so the caller's state is unchanged.
     */
    public static void drawSeparator(Graphics g, int x, int y, int width) {

	int oldColor = g.getColor();
	g.setColor(0x999999);
	g.drawLine(x + 1, y - 1, x + width - 1, y - 1);
	g.setColor(0xffffff);
	g.drawLine(x + 1, y, x + width - 1, y);
	g.setColor(oldColor);
    }

    public static Image getAboutImage() {
	if (aboutImage == null) {
	    aboutImage = TextUtil.loadImage("/res/about.png");
	}
	return aboutImage;
    }

    public static AboutScreen getAboutScreen() {
	if (aboutScreen == null) {
	    aboutScreen = new AboutScreen();
	}
	return aboutScreen;
    }

    public static DataHelper getAdCache() {
	if (adCache == null) {
	    adCache = new DataHelper();
	}
	return adCache;
    }

    public static UserInfoForm getUserInfoForm() {
	if (userInfoForm == null) {
	    userInfoForm = new UserInfoForm();
	}
	return userInfoForm;
    }

    public static Image getBatteryImage() {
	if (batteryImage == null) {
	    batteryImage = TextUtil.loadImage("/res/bat.png");
	}
	return batteryImage;
    }

    public static Image getBallImage() {
	if (ballImage == null) {
	    ballImage = TextUtil.loadImage("/res/ball.png");
	}
	return ballImage;
    }

    /**
     * Reads a pixel of the logo banner built by getLogoBanner().
     */
    public static int getPixelColor(int x, int y) {
	// Requires logoBanner to exist; it is set only by getLogoBanner and cleared by
	// clearImageCache. The mask drops the alpha byte.
	int[] pixels = new int[1];
	logoBanner.getRGB(pixels, 0, 1, x, y, 1, 1);
	return pixels[0] & 0xffffff;
    }

    /**
     * Draws the source at every x across the screen. Each later copy covers the previous one, so
     * column x ends up showing the source's first column, unless the source is transparent there.
     */
    public static Image getCommandBarImage() {
	if (commandBarImage == null) {
	    Image src = TextUtil.loadImage("/res/command_bar.png");
	    commandBarImage = Image.createImage(canvas.getScreenWidth(),
		    src.getHeight());
	    Graphics g = commandBarImage.getGraphics();
	    g.setColor(getBackgroundColor());
	    g.fillRect(0, 0, GameCanvas.screenWidth, src.getHeight());

	    for (int t = 0, w = canvas.getScreenWidth(); t < w; t++)
		g.drawImage(src, t, 0, 0x14);
	    src = null;
	    g = null;
	}

	return commandBarImage;
    }

    public static Image getFixtureImage() {
	if (fixtureImage == null) {
	    fixtureImage = TextUtil.loadImage("/res/fixture.png");
	}
	return fixtureImage;
    }

    public static CalendarScreen getCalendarScreen() {
	if (pixelReader == null) {
	    pixelReader = new CalendarScreen();
	}
	return pixelReader;
    }

    private static CalendarScreen pixelReader = null;
    private static ResultsScreen dialogManager;

    /**
     * Like getTiledMenuBar, but the bar spans from one canvas unit to nine units. It loads
     * menu_bg0 itself instead of using the cached copy. For example, with unit 24 and a 20 px
     * image, the caps sit at 24 and at 196, with the stretch between them.
     */
    public static Image getWideMenuBar() {
	if (wideMenuBarImage == null) {
	    int unit = canvas.getUnitSize();
	    Image imgMenuBarHome = TextUtil.loadImage("/res/menu_bg0.png");
	    Image stretch = Image
	    .createImage(1, imgMenuBarHome.getHeight());
	    Graphics buffer = stretch.getGraphics();
	    buffer.setColor(getBackgroundColor());
	    buffer.fillRect(0, 0, GameCanvas.screenWidth, imgMenuBarHome
		    .getHeight());
	    buffer.drawImage(imgMenuBarHome,
		    -(imgMenuBarHome.getWidth() - 1), 0, 0x14);

	    wideMenuBarImage = Image.createImage(GameCanvas.screenWidth,
		    imgMenuBarHome.getHeight());
	    buffer = wideMenuBarImage.getGraphics();
	    buffer.setColor(getBackgroundColor());
	    buffer.fillRect(0, 0, GameCanvas.screenWidth, imgMenuBarHome
		    .getHeight());
	    buffer.drawImage(imgMenuBarHome, unit, 0, 0x14);
	    for (int i = unit + imgMenuBarHome.getWidth(); i < unit * 9
	    - imgMenuBarHome.getWidth(); i++)
		buffer.drawImage(stretch, i, 0, 0x14);

	    buffer.drawRegion(imgMenuBarHome, 0, 0, imgMenuBarHome.getWidth(),
		    imgMenuBarHome.getHeight(), Sprite.TRANS_MIRROR, unit * 9
		    - imgMenuBarHome.getWidth(), 0, 0x14);
	    imgMenuBarHome = null;
	    stretch = null;

	    buffer = null;
	}

	return wideMenuBarImage;
    }

    /**
     * Upload is always shown in bytes. Download switches to KB only above 1024 bytes, so exactly
     * 1024 shows as "1024 Bytes".
     */
    public static String getTransferStatus() {
	String transferStatus = null;
	int kbs = 0;
	int bytes = 0;
	int r = 0;
	transferStatus = "Upload: " + Integer.toString(uploadBytes) + " Bytes";
	if (downloadBytes > 1024) {
	    // The digits after the point are the first two digits of the leftover byte count, not a
	    // decimal fraction. For example, 1536 bytes gives 1 and 512, which shows as "1.51 KB";
	    // 2048 gives "2. KB".
	    kbs = downloadBytes / 1024;
	    r = downloadBytes % 1024;
	    String x = "";
	    if (r != 0) {
		x = Integer.toString(r);
		if (x.length() > 2) {
		    x = x.substring(0, 2);
		}
	    }
	    transferStatus += "\nDownload: " + Integer.toString(kbs) + "." + x
	    + " KB";
	} else {
	    transferStatus += "\nDownload: " + Integer.toString(downloadBytes)
	    + " Bytes";
	}
	return transferStatus;
    }

    /**
     * Returns a new, uncached image filled with one ARGB value. For example, color 0x363434 at 40
     * percent gives alpha 102 and pixels 0x66363434.
     */
    public static Image createSolidImage(int w, int h, int color,
	    int transparency) {
	int alpha = (transparency * 255) / 100;

	int[] rgbData = new int[w * h];

	int argb = alpha;
	argb = (argb << 24) | (color & 0xffffff);
	for (int i = 0; i < rgbData.length; i++)
	    rgbData[i] = argb;
	return Image.createRGBImage(rgbData, w, h, true);
    }

    /**
     * These bitmap fonts are created when the class initializes, after the static fields declared
     * above them.
     */
    public static BitmapFont fontSet = BitmapFont.getLargeFont();
    public static BitmapFont labelFont = BitmapFont.getArialFont();
    public static BitmapFont titleFont = BitmapFont.getSmallFont();
    /**
     * Uses the "model" application property when it is present and non-empty. Otherwise it falls
     * back to the microedition.platform system property, which may itself be null.
     */
    public static String getDeviceModel() {
	String device_model = midlet.getAppProperty("model");
	if (device_model == null || device_model.length() < 1) {
	    // no null or empty string
	    device_model = System.getProperty("microedition.platform");
	}

	return device_model;
    }

    /**
     * Builds a 60 px button: the source right-aligned, and its first column repeated across the
     * space to its left. For example, with a 12 px source, the source covers 48 to 59 and columns
     * 0 to 47 repeat the first column.
     */
    public static Image getPressedLeftButton() {
	if (pressedLeftButton == null) {
	    Image src = TextUtil.loadImage("/res/pressedLeftButton.png");
	    int buttonWidth = 60;
	    Image stretch = Image
	    .createImage(1, src.getHeight());
	    Graphics buffer = stretch.getGraphics();
	    // Drawing at x = 0 into a one-pixel-wide image keeps only the source's first column.
	    buffer.drawImage(src, 0, 0, 0x14);

	    pressedLeftButton = Image.createImage(buttonWidth, src.getHeight());
	    buffer = pressedLeftButton.getGraphics();

	    buffer.drawImage(src, buttonWidth - src.getWidth(), 0, 0);
	    for (int i = 0; i < buttonWidth - src.getWidth(); i++)
		buffer.drawImage(stretch, i, 0, 0x14);

	    stretch = null;
	    buffer = null;
	    src = null;

	}
	return pressedLeftButton;
    }

    /**
     * Same construction as getPressedLeftButton, but for the unpressed artwork.
     */
    public static Image getUnpressedLeftButton() {
	if (unpressedLeftButton == null) {

	    Image src = TextUtil.loadImage("/res/unpressedLeftButton.png");
	    Image stretch = Image
	    .createImage(1, src.getHeight());
	    stretch.getGraphics().drawImage(src, 0, 0, 0x14);
	    int buttonWidth = 60;
	    unpressedLeftButton = Image.createImage(buttonWidth, src.getHeight());
	    Graphics buffer = unpressedLeftButton.getGraphics();
	    buffer.drawImage(src, buttonWidth - src.getWidth(), 0, 0);
	    for (int i = 0; i < buttonWidth - src.getWidth(); i++)
		buffer.drawImage(stretch, i, 0, 0x14);
	    stretch = null;
	    buffer = null;
	    src = null;
	}
	return unpressedLeftButton;
    }

    public static PlayerListScreen getPlayerListScreen() {
	if (screenManager == null) {
	    screenManager = new PlayerListScreen();
	}
	return screenManager;
    }

    public static PlayerProfileScreen getPlayerProfileScreen() {
	if (statusPanel == null) {
	    statusPanel = new PlayerProfileScreen();
	}
	return statusPanel;
    }

    private static PlayerListScreen screenManager;

    public static Image getHeader1Image() {
	if (header1Image == null) {
	    header1Image = TextUtil.loadImage("/res/h1.png");
	}
	return header1Image;

    }

    public static Image getLeftBottomImage() {
	if (leftBottomImage == null) {
	    leftBottomImage = TextUtil.loadImage("/res/lb.png");
	}
	return leftBottomImage;
    }

    public static Image getRightBottomImage() {
	if (rightBottomImage == null) {
	    rightBottomImage = TextUtil.loadImage("/res/rb.png");
	}
	return rightBottomImage;
    }

    public static Image getV1Image() {
	if (v1Image == null) {
	    v1Image = TextUtil.loadImage("/res/v1.png");
	}
	return v1Image;
    }

    public static Image getRightTopImage() {
	if (rightTopImage == null) {
	    rightTopImage = TextUtil.loadImage("/res/rt.png");
	}
	return rightTopImage;
    }

    /**
     * Loads and caches Flags.png in flagsImage, which clearImageCache releases.
     */
    public static Image getMenuBackground0Image() {
	if (flagsImage == null) {
	    flagsImage = TextUtil.loadImage("/res/Flags.png");
	}
	return flagsImage;
    }

    /**
     * Builds a screen-wide banner: the logo at x=0, then its last column repeated to the right
     * edge. It also sets the public logoImage as a side effect.
     */
    public static Image getLogoBanner() {
	if (logoBanner == null) {
	    logoImage = TextUtil.loadImage("/res/logo_main.png");
	    logoBanner = Image.createImage(GameCanvas.screenWidth,
		    logoImage.getHeight());

	    Image stretch = Image.createImage(1, logoImage
		    .getHeight());
	    Graphics g = stretch.getGraphics();
	    g.setColor(getBackgroundColor());
	    g.fillRect(0, 0, GameCanvas.screenWidth, logoImage.getHeight());
	    g.drawImage(logoImage, -(logoImage.getWidth() - 1), 0, 0x14);
	    g = logoBanner.getGraphics();
	    g.setColor(getBackgroundColor());
	    g.fillRect(0, 0, GameCanvas.screenWidth, logoImage.getHeight());
	    g.drawImage(logoImage, 0, 0, 0x14);
	    for (int z = logoImage.getWidth(); z < GameCanvas.screenWidth; z++)
		g.drawImage(stretch, z, 0, 0x14);

	    stretch = null;
	    g = null;

	}
	return logoBanner;
    }

    public static Image getLiveImage() {
	if (liveImage == null) {
	    liveImage = TextUtil.loadImage("/res/live.png");
	}
	return liveImage;
    }

    public static Image getPointsTableImage() {
	if (pointsTableImage == null) {
	    pointsTableImage = TextUtil.loadImage("/res/pointstable.png");
	}
	return pointsTableImage;
    }

    public static Image getHelpImage() {
	if (helpImage == null) {
	    helpImage = TextUtil.loadImage("/res/help.png");
	}
	return helpImage;
    }

    public static HelpScreen getHelpScreen() {
	if (helpScreen == null) {
	    helpScreen = new HelpScreen();
	}
	return helpScreen;
    }

    private static MatchListScreen loader;

    public static InningsScreen getInningsScreen() {
	if (animator == null) {
	    animator = new InningsScreen();
	}
	return animator;
    }

    public static MatchListScreen getMatchListScreen() {
	if (loader == null) {
	    loader = new MatchListScreen();
	}
	return loader;
    }

    public static GraphScreen getGraphScreen() {
	if (soundPlayer == null) {
	    soundPlayer = new GraphScreen();
	}

	return soundPlayer;
    }

    public static TournamentListScreen getTournamentListScreen() {
	if (mainScreen == null) {
	    mainScreen = new TournamentListScreen();
	}
	return mainScreen;
    }


    public static ReplyForm getReplyForm() {
	if (replyForm == null) {
	    replyForm = new ReplyForm();
	}
	return replyForm;
    }
    private static ReplyForm replyForm = null;

    public static ScoreCardScreen getScoreCardScreen() {

	if (scoreCardScreen == null) {
	    scoreCardScreen = new ScoreCardScreen();
	}
	return scoreCardScreen;
    }

    /**
     * Builds a screen-wide heading with its source placed three canvas units from the left. The
     * first source column fills the space before it and the last column fills the space after it.
     * For example, with unit 20 and a 100 px source, the source covers 60 to 159.
     */
    public static Image getHeadingImage() {

	if (headingImage == null) {
	    Image src = TextUtil.loadImage("/res/heading.png");
	    int w = canvas.getUnitSize()*3;

	    // first column of the source, repeated left of the heading
	    Image leftStretch = Image.createImage(1, src.getHeight());
	    Graphics g = leftStretch.getGraphics();

	    g.setColor(getBackgroundColor());
	    g.fillRect(0, 0, GameCanvas.screenWidth, src.getHeight());

	    g.drawImage(src, 0, 0, 0x14);
	    // last column of the source, repeated right of the heading
	    Image stretch = Image.createImage(1, src.getHeight());
	    g = stretch.getGraphics();

	    g.setColor(getBackgroundColor());
	    g.fillRect(0, 0, GameCanvas.screenWidth, src.getHeight());

	    g.drawImage(src, -(src.getWidth() - 1), 0, 0x14);
	    headingImage = Image.createImage(GameCanvas.screenWidth, src
		    .getHeight());
	    g = headingImage.getGraphics();
	    g.setColor(getBackgroundColor());
	    g.fillRect(0, 0, GameCanvas.screenWidth, src.getHeight());

	    for (int t = 0; t < w; t++)
		g.drawImage(leftStretch, t, 0, 0x14);

	    g.drawImage(src, w, 0, 0x14);
	    for (int t = w + src.getWidth(), x = GameCanvas.screenWidth; t < x; t++)
		g.drawImage(stretch, t, 0, 0x14);
	    src = null;
	    leftStretch = null;
	    stretch = null;
	    g = null;
	}

	return headingImage;

    }

    /**
     * Copies the last column of menu_bg0 and spreads it across the canvas width minus 30. Because
     * the source is one pixel wide, the caps and the stretch are all that same column.
     */
    public static Image getTiledBar() {

	if (tiledBar == null) {
	    Image stretch = Image.createImage(getMenuBackground0(), getMenuBackground0()
		    .getWidth() - 1, 0, 1, getMenuBackground0().getHeight(), 0);
	    tiledBar = tileImageHorizontally(canvas.getWidth() - 30, stretch);
	}

	return tiledBar;
    }

    public static String getAppVersion() {
	return midlet.getAppProperty("MIDlet-Version");
    }

    public static String modelName = null;

    /**
     * Returns the ID of the device's default time zone.
     */
    public static String getTimeZoneId() {
	final TimeZone id = java.util.TimeZone.getDefault();
	return id.getID();
    }

}
