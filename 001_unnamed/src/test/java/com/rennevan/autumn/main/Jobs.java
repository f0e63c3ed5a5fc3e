package com.rennevan.autumn.main;

import javax.microedition.lcdui.TextBox;

import stubs.Phone;
import stubs.ScoreServer;
import unnamed.BaseScreen;
import unnamed.InfoScreen;
import unnamed.KeyWizardCanvas;
import unnamed.MainMenu;
import unnamed.TimeZoneScreen;

/** Keys shared by 001's job tests: start to the main menu, open a menu item, wait for a screen or a request. */
final class Jobs {
	/** Main menu rows once the server has added its entry ("Cup Zone", row 4). */
	static final int SCHEDULE = 2, RESULTS = 3, PORTAL = 4, NEWS = 5, GENIUS = 6, HELP = 7;

	/**
	 * Null until toMenu has run.
	 */
	static AppContext app;

	private Jobs() {
	}

	/** Boots, answers the key wizard, skips the first-run setup and waits for the server's menu entry. */
	static AppContext toMenu() throws Exception {
		Phone.boot();
		Phone.waitFor(() -> Phone.current() instanceof KeyWizardCanvas, 10000);
		// Answers the key wizard's three questions.
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		app = AppContext.getInstance();
		screen(InfoScreen.class, 15000);
		Phone.press(Phone.SOFT_RIGHT);
		screen(TimeZoneScreen.class, 5000);
		// The right soft key is TimeZoneScreen's Skip on first run. It writes pref 26, so later
		// visits there show Save/Back.
		Phone.press(Phone.SOFT_RIGHT);
		screen(MainMenu.class, 5000);
		// The row constants above only hold once this menu update has arrived.
		request("/application-menu-update.action", 5000);
		Phone.pause(500);
		return app;
	}

	/** Back on the main menu (as its Back keys lead), moves down to row and presses fire. */
	static void open(int row) {
		app.showMainMenu();
		for (int i = 0; i < row; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
	}

	/** Opens row of the main menu's options popup ("Menu" soft key). */
	static void option(int row) {
		app.showMainMenu();
		Phone.press(Phone.SOFT_LEFT);
		for (int i = 0; i < row; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.SOFT_LEFT);
	}

	/** Fire on the selected field opens its text box: types text and confirms. */
	static void type(String text) throws Exception {
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Phone.current() instanceof TextBox, 3000);
		((TextBox) Phone.current()).setString(text);
		Phone.command("OK");
	}

	static boolean screen(Class<? extends BaseScreen> type, long ms) {
		// mainCanvas must be on the display, not a TextBox, and it must show a screen of the given
		// type.
		return Phone.waitFor(() -> Phone.current() == app.mainCanvas && type.isInstance(app.mainCanvas.getCurrentScreen()), ms);
	}

	@SuppressWarnings("unchecked")
	static <T extends BaseScreen> T current() {
		return (T) app.mainCanvas.getCurrentScreen();
	}

	/** The last request whose path ends with path, waiting up to ms for it; null if none came. */
	static ScoreServer.Request request(String path, long ms) {
		ScoreServer.Request[] found = new ScoreServer.Request[1];
		Phone.waitFor(() -> {
			for (ScoreServer.Request r : Phone.server.received()) {
				// The query string is cut before comparing. The loop keeps overwriting, so the
				// last match wins.
				if (r.path.replaceFirst("\\?.*", "").endsWith(path)) {
					found[0] = r;
				}
			}
			return found[0] != null;
		}, Math.max(ms, 100));
		return found[0];
	}
}
