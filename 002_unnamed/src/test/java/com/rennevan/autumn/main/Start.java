package com.rennevan.autumn.main;

import static org.junit.Assert.assertTrue;

import stubs.Phone;
import stubs.ScoreServer.Request;

/** Boots 002 as a first-time user to the main menu, and presses keys as a user does between the server's pop-ups. */
final class Start {

	private Start() {
	}

	/** The URLs the app asked the phone's browser to open. */
	static final java.util.List<String> browsed = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());

	/** Key wizard, splash, first-run preferences (saved as they are) and welcome text, to the main menu. */
	static AppController toMainMenu() throws Exception {
		// Only text after a "URL:" found past the first character is kept, trimmed.
		org.microemu.app.ui.Message.addListener((level, title, text, t) -> {
			String m = title + " " + text;
			if (m.indexOf("URL:") > 0) {
				browsed.add(m.substring(m.indexOf("URL:") + 4).trim());
			}
		});
		Phone.boot();
		final AppController app = AppController.getInstance();
		assertTrue("key wizard", Phone.waitFor(() -> Phone.current() == app.settingsForm, 10000));
		// These three presses take the app through the key wizard and the splash to the
		// preferences.
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue("preferences", Phone.waitFor(() -> Phone.current() == app.canvas
				&& app.canvas.getCurrentScreen() == app.getInfoForm() && "my preferences".equals(app.getInfoForm().title), 15000));
		Phone.press(Phone.SOFT_LEFT);
		assertTrue("welcome text", Phone.waitFor(() -> "Info".equals(app.getInfoForm().title), 5000));
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue("main menu", Phone.waitFor(() -> app.canvas.getCurrentScreen() == app.exitForm, 5000));
		return app;
	}

	/** Puts under the canvas a content image that keeps the strings the screens draw into it. */
	static Content record(AppController app) {
		Content c = new Content();
		app.canvas.backBuffer = c;
		return c;
	}

	/** A content image that keeps the strings drawn into it; a paint waits before a string that hold takes. */
	static final class Content extends org.microemu.device.j2se.J2SEMutableImage {
		final java.util.List<String> drawn = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());
		volatile java.util.function.Predicate<String> hold = text -> false;
		volatile boolean waiting;

		Content() {
			super(unnamed.BaseScreen.getContentWidth(), unnamed.BaseScreen.getContentHeight());
		}

		public javax.microedition.lcdui.Graphics getGraphics() {
			java.awt.Graphics2D g = (java.awt.Graphics2D) getImage().getGraphics();
			g.setClip(0, 0, getWidth(), getHeight());
			return new org.microemu.device.j2se.J2SEDisplayGraphics(g, this) {
				public void drawString(String text, int x, int y, int anchor) {
					while (hold.test(text)) {
						waiting = true;
						Phone.pause(10);
					}
					waiting = false;
					drawn.add(text);
					super.drawString(text, x, y, anchor);
				}
			};
		}
	}

	/** Waits until the screen shows and the loading overlay is gone. */
	static void waitScreen(AppController app, Class<?> screen) {
		// The message shows the current screen and alert state, so a timeout says where the app
		// stopped.
		assertTrue("screen " + screen + " (on " + app.canvas.getCurrentScreen() + ", alert " + app.canvas.dialogOpen + " "
				+ app.getCalendarForm().alertType + ")",
				Phone.waitFor(() -> screen.isInstance(app.canvas.getCurrentScreen()) && !app.getLoadingOverlay().busy, 10000));
	}

	/** The body of the last request to a path holding this, or null. */
	static String asked(String pathEnd) {
		java.util.List<Request> r = Phone.server.received();
		// Walks from the newest request back, so a repeated path yields its latest body.
		for (int i = r.size() - 1; i >= 0; i--) {
			if (r.get(i).path.contains(pathEnd)) {
				return r.get(i).text();
			}
		}
		return null;
	}

	/** The body of the first request to a path holding this, or null. */
	static String received(String path) {
		for (Request r : Phone.server.received()) {
			if (r.path.contains(path)) {
				return r.text();
			}
		}
		return null;
	}

	/** Presses a key once the server's pop-ups are dealt with and all is quiet. */
	static void press(AppController app, int key) throws Exception {
		settle(app);
		serially(app, () -> Phone.press(key));
	}

	/** Picks item n of the main menu (from its top). */
	static void mainItem(AppController app, int n) throws Exception {
		settle(app);
		// Seven UPs first bring the cursor to the top item, so n counts from there whatever was
		// selected.
		for (int i = 0; i < 7; i++) {
			key(app, Phone.UP);
		}
		for (int i = 0; i < n; i++) {
			key(app, Phone.DOWN);
		}
		key(app, Phone.FIRE);
	}

	/** Goes back (right soft key) until the main menu shows. */
	static void toMainMenu(AppController app) throws Exception {
		// At most five backs, each given a second to reach the main menu.
		for (int i = 0; i < 5 && app.canvas.getCurrentScreen() != app.exitForm; i++) {
			press(app, Phone.SOFT_RIGHT);
			Phone.waitFor(() -> app.canvas.getCurrentScreen() == app.exitForm, 1000);
		}
		waitScreen(app, app.exitForm.getClass());
	}

	/** Opens the screen's Menu (left soft key) and picks item n. */
	static void menuItem(AppController app, int n) throws Exception {
		settle(app);
		key(app, Phone.SOFT_LEFT);
		for (int i = 0; i < n; i++) {
			key(app, Phone.DOWN);
		}
		key(app, Phone.FIRE);
	}

	/** Presses a key and waits for the screen to be painted again. */
	static void key(AppController app, int key) {
		// Waiting before keeps the press from landing on a half-painted screen; waiting after lets
		// the next step see the new paint.
		Phone.waitFor(() -> !app.canvas.getCurrentScreen().needsRepaint, 2000);
		serially(app, () -> Phone.press(key));
		Phone.waitFor(() -> !app.canvas.getCurrentScreen().needsRepaint, 2000);
	}

	/** Runs a user's action on the phone's event thread, where paints and key presses run. */
	static void serially(AppController app, Runnable action) {
		// Arrays let the lambda hand back its state; the failure is rethrown on the test thread so
		// it fails the test instead of dying on the event thread.
		final boolean[] done = {false};
		final RuntimeException[] failed = {null};
		app.display.callSerially(() -> {
			try {
				action.run();
			} catch (RuntimeException e) {
				failed[0] = e;
			} finally {
				done[0] = true;
			}
		});
		// On timeout this goes on regardless, and a missing screen shows up in a later assertion.
		Phone.waitFor(() -> done[0], 10000);
		// a key press only queues its events
		Phone.waitForEvents();
		if (failed[0] != null) {
			throw failed[0];
		}
	}

	/** Fires a command of the current LCDUI screen on the phone's event thread. */
	static void command(AppController app, String label) {
		serially(app, () -> {
			try {
				Phone.command(label);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Types text into the text box now shown and leaves it with its command ok. */
	static void type(AppController app, String ok, String text) {
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof javax.microedition.lcdui.TextBox, 3000));
		serially(app, () -> ((javax.microedition.lcdui.TextBox) Phone.current()).setString(text));
		command(app, ok);
		assertTrue(Phone.waitFor(() -> Phone.current() == app.canvas, 3000));
	}

	/** The soft-key labels the canvas shows, "left right". */
	static String softKeys(AppController app) {
		return Phone.field(app.canvas, "leftLabel") + " " + Phone.field(app.canvas, "rightLabel");
	}

	/** Deals with the server's pop-ups until none is up, no request is due and none has come for a second. */
	static void settle(AppController app) throws Exception {
		// Gives up after 20 seconds without failing; the caller's next wait then reports the stuck
		// screen.
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 20000;
		int seen = Phone.server.received().size();
		while (System.currentTimeMillis() < end) {
			int now = Phone.server.received().size();
			// Any pop-up, busy overlay, new request or delayed poll restarts the quiet second.
			if (Phone.current() != app.canvas || app.canvas.dialogOpen || app.getLoadingOverlay().busy || now != seen || delayedRequest()) {
				closeAlert(app);
				Phone.pause(100);
				seen = now;
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 1000) {
				return;
			} else {
				Phone.pause(50);
			}
		}
	}

	/** True while a request waits out its start delay (a poll restarted after a pop-up). */
	private static boolean delayedRequest() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof unnamed.ConnectionThread && t.isAlive() && ((unnamed.ConnectionThread) t).m_lStartDelay != 0) {
				return true;
			}
		}
		return false;
	}

	private static int replies() {
		int n = 0;
		for (Request r : Phone.server.received()) {
			n += r.path.endsWith("reply.action") ? 1 : 0;
		}
		return n;
	}

	/**
	 * Answers a poll or quiz form with its first option (a registered user; else, and a comment form, is
	 * skipped) and closes an alert box the server sent, if one is up.
	 */
	static void closeAlert(AppController app) throws Exception {
		if (Phone.current() != app.canvas) {
			boolean reply = app.getSplashForm().formType != 17 && !app.stringTable.getValue(1).equals("");
			// Counted before replying, so the wait below sees the reply's own request arrive.
			int replies = replies();
			serially(app, () -> {
				try {
					// Checked again on the event thread, since the form may have closed since the
					// check above.
					if (Phone.current() != app.canvas) {
						Phone.command(reply ? "Reply" : "Skip");
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			if (reply) {
				// the server's thanks come as an alert box
				Phone.waitFor(() -> replies() > replies && Phone.current() == app.canvas && app.canvas.dialogOpen, 5000);
			}
		}
		// The right soft key closes the alert box.
		if (Phone.current() == app.canvas && app.canvas.dialogOpen) {
			serially(app, () -> Phone.press(Phone.SOFT_RIGHT));
		}
	}
}
