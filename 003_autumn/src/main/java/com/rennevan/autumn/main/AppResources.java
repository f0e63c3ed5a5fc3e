/*
 * Static registry shared by the whole app. It loads images from the resource path on first request
 * and caches them, and it builds screen-wide bars by repeating an edge column of a source image.
 * It also creates each screen object the first time it is asked for and keeps UI flags, soft-key
 * commands, fonts and transfer counters in static fields. Getters test a static field, build once
 * and return the cached object on every later call. Image builders read GameCanvas.screenWidth or
 * screenCanvas at build time, so these must be ready first, and the cached result keeps that
 * width.
 */
package com.rennevan.autumn.main;

import com.rennevan.autumn.model.RecordStorage;
import com.rennevan.autumn.net.ServerRequestThread;
import com.rennevan.autumn.ui.AdRecordStore;
import com.rennevan.autumn.ui.SpriteLayer;
import com.rennevan.autumn.ui.GearBar;
import com.rennevan.autumn.ui.TextUtil;
import com.rennevan.autumn.screen.CalendarScreen;
import com.rennevan.autumn.screen.TourScreen;
import com.rennevan.autumn.screen.HomeScreen;
import com.rennevan.autumn.screen.GraphScreen;
import com.rennevan.autumn.screen.BaseScreen;
import com.rennevan.autumn.screen.GameCanvas;
import com.rennevan.autumn.screen.PlayerProfilesList;
import com.rennevan.autumn.screen.PlayerProfileScreen;
import com.rennevan.autumn.screen.FontHolder;
import com.rennevan.autumn.screen.ResultsScreen;
import com.rennevan.autumn.screen.FeedbackForm;
import com.rennevan.autumn.screen.KeyWizardCanvas;
import com.rennevan.autumn.screen.ScoreCardScreen;
import com.rennevan.autumn.screen.MenuCommand;
import com.rennevan.autumn.screen.Storage;

import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class AppResources {
	public static GameCanvas screenCanvas = null;
	public static Display display = null;
	public static MainMidlet midlet = null;
	public static HomeScreen menuTiles = null;
	private static ScoreCardScreen scoreCard = null;
	private static com.rennevan.autumn.screen.LiveMatchesScreen liveMatches = null;
	private static com.rennevan.autumn.screen.RecentMatchesList recentMatches = null;
	private static TourScreen tourScreen = null;
	private static CalendarScreen calendar = null;
	private static Storage helpScreen = null;
	private static com.rennevan.autumn.screen.Counter fullScorecard = null;
	private static GraphScreen statsHolder = null;
	private static ResultsScreen fixturesHolder = null;
	public static BaseScreen dialog = null;
	private static PlayerProfileScreen playerProfile = null;
	private static PlayerProfilesList playerProfiles = null;
	public static FeedbackForm feedbackForm = null;
	public static AdRecordStore adStore = null;
	public static GearBar session = null;
	public static RecordStorage uploader = null;
	public static KeyWizardCanvas layout = null;
	private static Image commandBarImage = null;
	private static Image menuImage = null;
	private static Image v1Image = null;
	private static Image h1Image = null;
	private static Image lbImage = null;
	private static Image rbImage = null;
	private static Image rtImage = null;
	private static Image flagsImage = null;
	private static Image screenImage = null;
	public static Image logoImage = null;
	private static Image headingImage = null;
	private static Image liveImage = null;
	private static Image batImage = null;
	private static Image ballImage = null;
	private static Image fixtureImage = null;
	private static Image pointsTableImage = null;
	private static Image helpImage = null;
	private static Image aboutImage = null;
	private static Image unpressedButtonImage = null;
	private static Image pressedButtonImage = null;
	private static Image menuBg0Image = null;
	private static Image menuBg1Image = null;
	private static Image menuBg2Image = null;
	private static Image splashLogoImage = null;
	private static Image arrowImage = null;
	private static Image splashBgImage = null;
	private static Image splashBgTile = null;
	public static Image imageCache = null;
	/**
	 * Text measuring and drawing helpers; drawMenu sets FontHolder.current to this one and leaves
	 * it set after returning.
	 */
	public static FontHolder textMeasure = FontHolder.createTextFont();
	public static FontHolder textMeasureSmall = FontHolder.createSmallTextFont();
	public static FontHolder statsNav = FontHolder.createNavFont();
	/**
	 * Filled lazily by countryIndex on its first call; stays null until then.
	 */
	public static Hashtable countryCodes = null;
	public static int uploadCount = 0;
	public static int downloadBytes = 0;
	public static long startTime = -1;
	public static Timer timer = new Timer();
	public static boolean flagI = false;
	public static SpriteLayer screen = new SpriteLayer();
	/**
	 * Prefix for every resource path below, so "/menu_bg0.png" is loaded as "/res/menu_bg0.png".
	 */
	public static String resPath = "/res";
	public static boolean flagU = false;
	public static boolean loaded = false;
	public static boolean flagCase = false;
	public static boolean flagN = false;
	public static boolean flagA = false;
	public static boolean menuOpen = false;
	public static boolean leftKeyPressed = false;
	public static boolean rightKeyPressed = false;
	public static boolean refreshPaused = false;
	public static String lastText = null;
	public static String lastUpload = null;
	public static int uploadBytes = 0;
	public static final MenuCommand commandYes = new MenuCommand("Yes");
	public static final MenuCommand commandNo = new MenuCommand("No");
	public static final MenuCommand commandOpen = new MenuCommand("Open");
	public static final MenuCommand commandBack = new MenuCommand("Back");
	public static final MenuCommand commandExit = new MenuCommand("Exit");
	/**
	 * Labelled "Cancel" even though the field is named for removal; soft keys show the label.
	 */
	public static final MenuCommand commandRemove = new MenuCommand("Cancel");
	public static final MenuCommand commandReply = new MenuCommand("Reply");
	public static final MenuCommand commandMenu = new MenuCommand("Menu");
	public static final MenuCommand commandOk = new MenuCommand("Ok");
	public static final MenuCommand commandUpdate = new MenuCommand("Update");
	public static final Font headingFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
	/**
	 * Small system font in plain style, not bold.
	 */
	public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static Image charImage = null;
	private static Image bottomImage = null;
	private static Image gradientImage = null;

	/**
	 * Maps a case-sensitive team code to its index, building the 17-entry table on first use.
	 * Codes map to 0 through 16 in insertion order, and any unknown code falls back to 17, so "NZ"
	 * gives 7 and "Afg" gives 17. teamCode must not be null, because Hashtable.get rejects null
	 * keys.
	 */
	public static int countryIndex(String teamCode) {
		Object code = null;
		int countryCode = 17;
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
		code = countryCodes.get(teamCode);
		if (code != null) {
			countryCode = (Integer) code;
		}
		return countryCode;
	}

	/**
	 * Builds a screen-wide menu bar: the left edge, the stretched last column
	 * of the background, and the mirrored edge on the right.
	 */
	public static Image menuTileImage() {
		// The bar is cached, so a later change of screen width does not rebuild it.
		if (menuImage == null) {
			Image background = AppResources.menuBg0();
			// One pixel wide image that will hold only the background's last column.
			Image edgeColumn = Image.createImage(1, background.getHeight());
			Graphics g1 = edgeColumn.getGraphics();
			g1.setColor(AppResources.backgroundColor());
			g1.fillRect(0, 0, (GameCanvas.screenWidth), background.getHeight());
			// Shifting left by width-1 with anchor 20 (TOP|LEFT) lands exactly the source's last
			// column on x=0 of the 1-pixel image.
			g1.drawImage(background, -(background.getWidth() - 1), 0, 20);

			menuImage = Image.createImage(GameCanvas.screenWidth,
					background.getHeight());
			Graphics g2 = menuImage.getGraphics();
			g2.setColor(AppResources.backgroundColor());
			g2.fillRect(0, 0, GameCanvas.screenWidth, background.getHeight());
			g2.drawImage(background, 5, 0, 20);

			// Fills between the left piece and the mirrored right piece with 5 pixel margins; with
			// screenWidth 240 and a 40 wide background: left at 5..44, columns 45..194, mirror at
			// 195..234.
			for (int x = 5 + background.getWidth();
					x < (GameCanvas.screenWidth - background.getWidth() - 5); x++) {
				g2.drawImage(edgeColumn, x, 0, 20);
			}
			// Mirroring the same background gives the right edge, so one asset serves both ends.
			g2.drawRegion(background, 0, 0, background.getWidth(), background.getHeight(), Sprite.TRANS_MIRROR, (GameCanvas.screenWidth - 5 - background.getWidth()), 0, 20);

			background = null;
			edgeColumn = null;
		}
		return menuImage;
	}

	/**
	 * The menu is placed below the logo, and logoImage() builds the stretched logo here if it is
	 * not cached yet.
	 */
	public static void showMenu() {
		screenCanvas.setSoftKeys(commandMenu, commandExit, true);
		screenCanvas.switchScreen(menuTiles, 0, logoImage().getHeight());
	}

	public static Image menuBg2() {
		if (menuBg2Image == null) {
			menuBg2Image = TextUtil.loadImage(resPath + "/menu_bg2.png");
		}
		return menuBg2Image;
	}

	public static Image menuBg1() {
		if (menuBg1Image == null) {
			menuBg1Image = TextUtil.loadImage(resPath + "/menu_bg1.png");
		}
		return menuBg1Image;
	}

	public static Image menuBg0() {
		if (menuBg0Image == null) {
			menuBg0Image = TextUtil.loadImage(resPath + "/menu_bg0.png");
		}
		return menuBg0Image;
	}

	/**
	 * Draws a popup list whose bottom sits at y, growing upward. For 3 items menuHeight is 3*15+10
	 * = 55, so the frame spans y-55 to y. The frame always starts at x=5, while the highlight and
	 * text are offset from x.
	 */
	public static void drawMenu(Graphics g, String[] items, int x,
			int y, int selectedIndex) {
		int offset = 5;
		int maxWidth = 0;
		int lineHeight = 15;
		int menuHeight = items.length * lineHeight + 10;

		// Widest item sets the frame width: maxWidth plus 20 pixels of padding.
		for (int i = 0; i < items.length; ++i) {
			if (maxWidth < textMeasure.stringWidth(items[i])) {
				maxWidth = textMeasure.stringWidth(items[i]);
			}
		}

		AppResources.screenCanvas.drawFrame(g, 5, y - menuHeight, maxWidth + 20, menuHeight, 15329764, true);

		FontHolder.current = textMeasure;

		for (int i = 0; i < items.length; ++i) {
			// Style is reset every row so only the selected row is drawn with style 1.
			FontHolder.current.setStyle(0);
			if (i == selectedIndex) {
				FontHolder.current.setStyle(1);
				g.setColor(AppResources.backgroundColor());
				// The highlight starts 3 pixels above the text and is 2 pixels taller than a line
				// so it frames the text.
				g.fillRect(x + 8, y - menuHeight + offset - 3, maxWidth + 5,
						lineHeight + 2);
			}

			TextUtil.drawText(items[i], x + 10, y - menuHeight + offset, g);
			offset += lineHeight;
		}

	}

	/**
	 * Draws a 4 pixel wide track from y down by trackHeight, then the thumb ending at
	 * y+thumbOffset; thumbHeight 20 and thumbOffset 50 put the thumb at y+30..y+50.
	 */
	public static void drawScrollBar(Graphics g, int x, int y,
			int trackHeight, int thumbHeight, int thumbOffset, int trackColor, int thumbColor) {
		g.setColor(trackColor);
		g.fillRect(x, y, 4, trackHeight);
		g.setColor(thumbColor);
		g.fillRect(x, y - thumbHeight + thumbOffset, 4, thumbHeight);
	}

	/**
	 * Two one-pixel lines, a darker one just above y and a lighter one at y, inset by one pixel at
	 * each end; the caller's colour is restored afterwards.
	 */
	public static void drawSeparator(Graphics g, int x, int y, int width) {
		int oldColor = g.getColor();
		g.setColor(10066329);
		g.drawLine(x + 1, y - 1, x + width - 1, y - 1);
		g.setColor(16777215);
		g.drawLine(x + 1, y, x + width - 1, y);
		g.setColor(oldColor);
	}

	public static Image aboutImage() {
		if (aboutImage == null) {
			aboutImage = TextUtil.loadImage(resPath + "/about.png");
		}
		return aboutImage;
	}

	/**
	 * Created once and kept in the public adStore field, which other code may read directly.
	 */
	public static AdRecordStore getStorage() {
		if (adStore == null) {
			adStore = new AdRecordStore();
		}

		return adStore;
	}

	public static Image arrowImage() {
		if (arrowImage == null) {
			arrowImage = TextUtil.loadImage(resPath + "/arrow.png");
		}
		return arrowImage;
	}

	public static int backgroundColor() {
		return 3552308;
	}

	public static Image batImage() {
		if (batImage == null) {
			batImage = TextUtil.loadImage(resPath + "/bat.png");
		}

		return batImage;
	}

	public static Image ballImage() {
		if (ballImage == null) {
			ballImage = TextUtil.loadImage(resPath + "/ball.png");
		}

		return ballImage;
	}

	/**
	 * With the telco property equal to a particular value, this returns a fixed colour. Otherwise
	 * it samples the stretched logo held in screenImage, so logoImage() must have built it first;
	 * the mask keeps only the low 24 bits, dropping alpha.
	 */
	public static int pixelColor(int x, int y) {
		if (getTelco().equals("telenor")) {
			return 26551;
		} else {
			int[] rgb = new int[1];
			screenImage.getRGB(rgb, 0, 1, x, y, 1, 1);
			return 16777215 & rgb[0];
		}
	}

	/**
	 * Bar as wide as the screen, made from the command bar asset.
	 */
	public static Image commandBarImage() {
		Image commandBgLong = null;
		if (commandBarImage == null) {
			commandBgLong = TextUtil.loadImage(resPath + "/command_bar.png");
			commandBarImage = Image.createImage(GameCanvas.getInstance()
					.getScreenWidth(), commandBgLong.getHeight());
			Graphics g = commandBarImage.getGraphics();
			g.setColor(AppResources.backgroundColor());
			g.fillRect(0, 0, GameCanvas.screenWidth, commandBgLong.getHeight());
			int width = GameCanvas.getInstance().getScreenWidth();

			// Drawing the source at every x means each later copy covers all but the first column
			// of the one before it, so every column of the bar ends up as the source's first
			// column.
			for (int x = 0; x < width; ++x) {
				g.drawImage(commandBgLong, x, 0, 20);
			}

			commandBgLong = null;
		}
		return commandBarImage;
	}

	public static Image fixtureImage() {
		if (fixtureImage == null) {
			fixtureImage = TextUtil.loadImage(resPath + "/fixture.png");
		}
		return fixtureImage;
	}

	public static CalendarScreen getCalendar() {
		if (calendar == null) {
			calendar = new CalendarScreen();
		}
		return calendar;
	}

	/**
	 * Builds two lines of upload and download figures, each starting with a newline. Values over
	 * 1024 are shown in KB with the first two digits of the byte remainder as the fraction: 1500
	 * gives 1 KB and remainder 476, shown as "1.47 KB". Exactly 1024 stays "1024 Bytes". Upload
	 * uses uploadCount, not uploadBytes.
	 */
	public static String formatTransferStats() {
		String stats = "";
		String fraction;
		if (uploadCount > 1024) {
			int kiloBytes = uploadCount / 1024;
			int remainder = uploadCount % 1024;
			fraction = "";
			if (remainder != 0) {
				String digits = Integer.toString(remainder);
				fraction = digits.substring(0, Math.min(2, digits.length()));
			}

			stats = stats + "\nUpload: " + kiloBytes + "." + fraction + " KB";
		} else {
			stats = stats + "\nUpload: " + uploadCount + " Bytes";
		}

		if (downloadBytes > 1024) {
			int kiloBytes = downloadBytes / 1024;
			int remainder = downloadBytes % 1024;
			fraction = "";
			if (remainder != 0) {
				String digits = Integer.toString(remainder);
				fraction = digits.substring(0, Math.min(2, digits.length()));
			}

			stats = stats + "\nDownload: " + kiloBytes + "." + fraction + " KB";
		} else {
			stats = stats + "\nDownload: " + downloadBytes + " Bytes";
		}

		return stats.toString();
	}

	/**
	 * Loads menu_bg2 if needed so the height is available before anything is drawn.
	 */
	public static int menuBgHeight() {
		if (menuBg2Image == null) {
			menuBg2();
		}
		return menuBg2Image.getHeight();
	}

	/**
	 * Vertical gradient that darkens towards the middle and lightens again,
	 * changing every four rows. The first pixel column stays transparent.
	 */
	public static Image createGradient(int width, int height, int baseColor, int alphaPercent) {
		// The result is cached on first call, so later calls return the first gradient whatever
		// width, height or alpha they pass.
		if (gradientImage == null) {
			// Percent is scaled to 0..255, so 50 gives 127 as the alpha byte.
			int alpha = alphaPercent * 255 / 100;
			int red = 255;
			int green = 255;
			int blue = 255;
			int color = 0;
			int step = 2;
			int[] pixels = new int[width * height];
			int row = 0;
			// Starting the counter at 4 makes the first row already pick a colour, stepping every
			// fourth row after that.
			int rowCounter = 4;

			// Top half including the middle row: channels fall by 2 every four rows. With height
			// 16, rows 0-3 get 253, 4-7 get 251 and row 8 gets 249.
			while (row < height / 2 + 1) {
				if (rowCounter > 3) {
					rowCounter = 0;
					red -= step;
					green -= step;
					blue -= step;
					// Packs alpha, red, green and blue into one ARGB int, masking each channel to
					// 8 bits.
					color = ((alpha << 8 | red & 255) << 8
							| green & 255) << 8 | blue & 255;
				}

				for (int column = 1; column < width; ++column) {
					pixels[row * width + column] = color;
				}

				++row;
				++rowCounter;
			}

			// The bottom half restarts at the middle row and redraws it, climbing back by 2 every
			// four rows. With height 16, rows 8-11 get 251 and 12-15 get 253.
			row = height / 2;
			rowCounter = 4;

			while (row < height) {
				if (rowCounter > 3) {
					rowCounter = 0;
					red += step;
					green += step;
					blue += step;
					color = ((alpha << 8 | red & 255) << 8
							| green & 255) << 8 | blue & 255;
				}

				for (int column = 1; column < width; ++column) {
					pixels[row * width + column] = color;
				}

				++row;
				++rowCounter;
			}

			// processAlpha is true so the alpha byte in each pixel is honoured.
			gradientImage = Image.createRGBImage(pixels, width, height, true);
		}

		return gradientImage;
	}

	public static GraphScreen getGraph() {
		if (statsHolder == null) {
			statsHolder = new GraphScreen();
		}

		return statsHolder;
	}

	/**
	 * Sets the public logoImage field to the raw asset but returns screenImage, the logo widened
	 * to the screen by repeating its last column. screenImage being null is what triggers the
	 * build.
	 */
	public static Image logoImage() {
		Image edgeColumn = null;
		if (screenImage == null) {
			logoImage = TextUtil.loadImage(resPath + "/logo_main.png");
			screenImage = Image
					.createImage(GameCanvas.screenWidth, logoImage.getHeight());
			edgeColumn = Image.createImage(1, logoImage.getHeight());
			Graphics g1 = edgeColumn.getGraphics();
			g1.setColor(AppResources.backgroundColor());
			g1.fillRect(0, 0, GameCanvas.screenWidth, logoImage
					.getHeight());
			// Copies the logo's last column into the 1-pixel image, as in menuTileImage.
			g1.drawImage(logoImage, -(logoImage.getWidth() - 1), 0, 20);
			Graphics g2 = screenImage.getGraphics();
			g2.setColor(AppResources.backgroundColor());
			g2.fillRect(0, 0, GameCanvas.screenWidth, logoImage.getHeight());
			g2.drawImage(logoImage, 0, 0, 20);

			for (int x = logoImage.getWidth(); x < GameCanvas.screenWidth; ++x) {
				g2.drawImage(edgeColumn, x, 0, 20);
			}

			edgeColumn = null;
		}

		return screenImage;
	}

	public static Storage getHelpScreen() {
		if (helpScreen == null) {
			helpScreen = new Storage();
		}

		return helpScreen;
	}

	public static Image helpImage() {
		if (helpImage == null) {
			helpImage = TextUtil.loadImage(resPath + "/help.png");
		}

		return helpImage;
	}

	public static Image flagsImage() {
		if (flagsImage == null) {
			flagsImage = TextUtil.loadImage(resPath + "/Flags.png");
		}
		return flagsImage;
	}

	public static FeedbackForm getFeedbackForm() {
		if (feedbackForm == null) {
			feedbackForm = new FeedbackForm();
		}

		return feedbackForm;
	}

	public static Image liveImage() {
		if (liveImage == null) {
			liveImage = TextUtil.loadImage(resPath + "/live.png");
		}

		return liveImage;
	}

	public static com.rennevan.autumn.screen.LiveMatchesScreen getLiveMatches() {
		if (liveMatches == null) {
			liveMatches = new com.rennevan.autumn.screen.LiveMatchesScreen();
		}

		return liveMatches;
	}

	public static ScoreCardScreen getScoreCard() {
		if (scoreCard == null) {
			scoreCard = new ScoreCardScreen();
		}
		return scoreCard;
	}

	/**
	 * Builds a screen-wide heading: the first column of the heading repeated
	 * up to the indent, the heading itself, then its last column repeated.
	 */
	public static Image headingImage() {
		if (headingImage == null) {
			Image heading = TextUtil.loadImage(resPath + "/heading.png");
			// The left indent is three unit heights of the canvas, so screenCanvas must exist
			// before the first call.
			int unitWidth = AppResources.screenCanvas.getUnitHeight() * 3;
			Image g1 = Image.createImage(1, heading.getHeight());
			Graphics g01 = g1.getGraphics();
			g01.setColor(AppResources.backgroundColor());
			g01.fillRect(0, 0, (GameCanvas.screenWidth), heading.getHeight());
			// Drawn at 0 into a 1-pixel image, so only the heading's first column is kept.
			g01.drawImage(heading, 0, 0, 20);

			Image rightColumn = Image.createImage(1, heading.getHeight());
			Graphics g02 = rightColumn.getGraphics();
			g02.setColor(AppResources.backgroundColor());
			g02.fillRect(0, 0, (GameCanvas.screenWidth), heading.getHeight());
			// Shifted so only the heading's last column is kept.
			g02.drawImage(heading, -(heading.getWidth() - 1), 0, 20);

			headingImage = Image.createImage(GameCanvas.screenWidth, heading.getHeight());
			Graphics g2 = headingImage.getGraphics();
			g2.setColor(AppResources.backgroundColor());
			g2.fillRect(0, 0, GameCanvas.screenWidth, heading.getHeight());
			// With unitWidth 30 and a 100 wide heading: first column repeated on 0..29, heading on
			// 30..129, last column from 130 to the screen edge.
			for (int x = 0; x < unitWidth; x++) {
				g2.drawImage(g1, x, 0, 20);
			}
			g2.drawImage(heading, unitWidth, 0, 20);
			for (int x = unitWidth + heading.getWidth(); x < (GameCanvas.screenWidth); x++) {
				g2.drawImage(rightColumn, x, 0, 20);
			}

			heading = null;
			g1 = null;
			g01 = null;
			rightColumn = null;
			g02 = null;
			g2 = null;
		}

		return headingImage;
	}

	public static ResultsScreen getResults() {
		if (fixturesHolder == null) {
			fixturesHolder = new ResultsScreen();
		}

		return fixturesHolder;
	}

	/**
	 * Heading height is taken from menu_bg1, not from heading.png.
	 */
	public static int headingHeight() {
		if (menuBg1Image == null) {
			menuBg1();
		}
		return menuBg1Image.getHeight();
	}

	/**
	 * Uses the JAD or manifest "model" property when non-empty, else the platform system property,
	 * else "Unknown".
	 */
	public static String getModel() {
		String model = midlet.getAppProperty("model");
		if (model == null || model.length() < 1)
			model = System.getProperty("microedition.platform");
		if (model == null)
			model = "Unknown";
		return model;
	}

	public static Image pointsTableImage() {
		if (pointsTableImage == null) {
			pointsTableImage = TextUtil.loadImage(resPath + "/pointstable.png");
		}
		return pointsTableImage;
	}

	public static GearBar getSession() {
		if (session == null) {
			session = new GearBar();
		}

		return session;
	}

	public static com.rennevan.autumn.screen.RecentMatchesList getRecentMatches() {
		if (recentMatches == null) {
			recentMatches = new com.rennevan.autumn.screen.RecentMatchesList();
		}

		return recentMatches;
	}

	/**
	 * Transform 2 is Sprite.TRANS_MIRROR, so this is the pressed button flipped left to right,
	 * cached once.
	 */
	public static Image charImage() {
		if (charImage == null) {
			charImage = Image.createImage(pressedButtonImage(), 0, 0,
					pressedButtonImage().getWidth(), pressedButtonImage()
							.getHeight(), 2);
		}
		return charImage;
	}

	/**
	 * The unpressed button mirrored horizontally (transform 2), cached once.
	 */
	public static Image bottomImage() {
		if (bottomImage == null) {
			bottomImage = Image.createImage(unpressedButtonImage(), 0, 0,
					unpressedButtonImage().getWidth(), unpressedButtonImage()
							.getHeight(), 2);
		}
		return bottomImage;
	}

	/**
	 * Not cached: each call builds a new image. The source's left edge is drawn at 0, its last
	 * column repeated across the middle, and a mirrored copy placed at the right. With width 100
	 * and a 30 wide source: 0..29, columns 30..69, mirror 70..99.
	 */
	public static Image stretchImage(int width, Image source) {
		Image edgeColumn = Image.createImage(1, source.getHeight());
		Graphics g1 = edgeColumn.getGraphics();
		g1.setColor(AppResources.backgroundColor());
		g1.fillRect(0, 0, width, source.getHeight());
		g1.drawImage(source, -(source.getWidth() - 1), 0, 20);
		Image result = Image.createImage(width, source.getHeight());
		Graphics g2 = result.getGraphics();
		g2.setColor(AppResources.backgroundColor());
		g2.fillRect(0, 0, width, source.getHeight());
		g2.drawImage(source, 0, 0, 20);
		for (int x = source.getWidth(); x < width - source.getWidth(); ++x) {
			g2.drawImage(edgeColumn, x, 0, 20);
		}

		g2
				.drawRegion(source, 0, 0, source.getWidth(), source.getHeight(),
						Sprite.TRANS_MIRROR, width - source.getWidth(), 0, 20);
		edgeColumn = null;
		g1 = null;
		return result;
	}

	public static Image splashBgTile() {
		if (splashBgTile == null) {
			Image tile = splashBgImage();
			// Uses the canvas width rather than GameCanvas.screenWidth.
			splashBgTile = Image.createImage(GameCanvas.getInstance()
					.getWidth(), tile.getHeight());
			Graphics g = splashBgTile.getGraphics();
			g.setColor(AppResources.backgroundColor());
			g.fillRect(0, 0, GameCanvas.getInstance().getWidth(),
					tile.getHeight());
			int width = GameCanvas.getInstance().getWidth();

			// As in commandBarImage, overlapping draws at each x leave every column equal to the
			// tile's first column.
			for (int x = 0; x < width; ++x) {
				g.drawImage(tile, x, 0, 20);
			}

			tile = null;
		}

		return splashBgTile;
	}

	public static Image splashBgImage() {
		if (splashBgImage == null) {
			splashBgImage = TextUtil.loadImage(resPath + "/splashbg.png");
		}
		return splashBgImage;

	}

	public static Image splashLogoImage() {
		if (splashLogoImage == null) {
			splashLogoImage = TextUtil.loadImage(resPath + "/splashlogo.png");
		}
		return splashLogoImage;
	}

	public static KeyWizardCanvas getLayout() {
		if (layout == null) {
			layout = new KeyWizardCanvas();
		}
		return layout;
	}

	public static PlayerProfilesList getPlayerProfiles() {
		if (playerProfiles == null) {
			playerProfiles = new PlayerProfilesList();
		}

		return playerProfiles;
	}

	/**
	 * Raw "telco" application property; null if it is not defined.
	 */
	public static String getTelco() {
		return midlet.getAppProperty("telco");
	}

	public static int menuBg0Height() {
		if (menuBg0Image == null) {
			menuBg0();
		}
		return menuBg0Image.getHeight();
	}

	/**
	 * ID of the device's default time zone.
	 */
	public static String getTimeZoneId() {
		return TimeZone.getDefault().getID();
	}

	public static TourScreen getTourScreen() {
		if (tourScreen == null) {
			tourScreen = new TourScreen();
		}

		return tourScreen;
	}

	/**
	 * A 60 pixel wide button: the image right-aligned, its first column
	 * repeated to fill the left side.
	 */
	public static Image unpressedButtonImage() {
		Image button = null;
		if (unpressedButtonImage == null) {
			button = TextUtil
					.loadImage(resPath + "/unpressedLeftButton.png");
			Image edgeColumn = Image.createImage(1, button.getHeight());
			// Drawing at 0 into a 1-pixel image keeps only the button's first column.
			edgeColumn.getGraphics().drawImage(button, 0, 0, 20);
			int buttonWidth = 60;
			unpressedButtonImage = Image.createImage(buttonWidth, button.getHeight());
			Graphics g = unpressedButtonImage.getGraphics();
			// Anchor 0 counts as TOP|LEFT, so the button's right edge meets pixel 60; with a 20
			// wide asset the button covers 40..59 and columns 0..39 repeat its first column.
			g.drawImage(button, buttonWidth - button.getWidth(), 0, 0);
			for (int x = 0; x < buttonWidth - button.getWidth(); x++) {
				g.drawImage(edgeColumn, x, 0, 20);
			}
			button = null;
			edgeColumn = null;
		}
		return unpressedButtonImage;
	}

	public static com.rennevan.autumn.screen.Counter getFullScorecard() {
		if (fullScorecard == null) {
			fullScorecard = new com.rennevan.autumn.screen.Counter();
		}

		return fullScorecard;
	}

	public static PlayerProfileScreen getPlayerProfile() {
		if (playerProfile == null) {
			playerProfile = new PlayerProfileScreen();
		}

		return playerProfile;
	}

	public static Image h1Image() {
		if (h1Image == null) {
			h1Image = TextUtil.loadImage(resPath + "/h1.png");
		}

		return h1Image;
	}

	public static Image lbImage() {
		if (lbImage == null) {
			lbImage = TextUtil.loadImage(resPath + "/lb.png");
		}

		return lbImage;
	}

	public static Image rbImage() {
		if (rbImage == null) {
			rbImage = TextUtil.loadImage(resPath + "/rb.png");
		}

		return rbImage;
	}

	public static Image rtImage() {
		if (rtImage == null) {
			rtImage = TextUtil.loadImage(resPath + "/rt.png");
		}

		return rtImage;
	}

	public static Image v1Image() {
		if (v1Image == null) {
			v1Image = TextUtil.loadImage(resPath + "/v1.png");
		}

		return v1Image;
	}

	/**
	 * A 60 pixel wide pressed button: the image right-aligned, its first
	 * column repeated to fill the left side.
	 */
	public static Image pressedButtonImage() {
		if (pressedButtonImage == null) {
			// Same construction as unpressedButtonImage, from the pressed asset.
			Image button = TextUtil.loadImage(resPath + "/pressedLeftButton.png");
			int buttonWidth = 60;
			Image edgeColumn = Image.createImage(1, button.getHeight());
			edgeColumn.getGraphics().drawImage(button, 0, 0, 20);
			pressedButtonImage = Image.createImage(buttonWidth, button.getHeight());
			Graphics g1 = pressedButtonImage.getGraphics();
			g1.drawImage(button, buttonWidth - button.getWidth(), 0, 0);

			for (int x = 0; x < (buttonWidth - button.getWidth()); x++) {
				g1.drawImage(edgeColumn, x, 0, 20);
			}
			button = null;
			edgeColumn = null;
		}
		return pressedButtonImage;
	}


	/**
	 * Reads the MIDlet-Version attribute from the application descriptor or manifest.
	 */
	public static String getVersion() {
		return midlet.getAppProperty("MIDlet-Version");
	}

	/**
	 * Asks the platform to open the action URL with a fixed query prefix followed by
	 * uploader.get(0), so uploader must be set first.
	 */
	public static void openWebsite() {
		try {
			midlet.platformRequest(ServerRequestThread.actionUrl + "?jc_uc=104_"
					+ AppResources.uploader.get(0));
		} catch (ConnectionNotFoundException e) {
			// A missing handler for the URL is only printed; the user stays in the app.
			e.printStackTrace();
		} finally {
			// The end ad is shown whether or not the request succeeded.
			AppResources.midlet.showEndAd();
		}
	}
}
