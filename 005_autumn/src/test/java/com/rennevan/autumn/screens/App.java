package com.rennevan.autumn.screens;

import static stubs.Phone.field;
import static org.junit.Assert.assertTrue;

import com.rennevan.autumn.main.AppResources;
import stubs.Phone;

/** Reads 005's own state for the tests and brings it back to its Home menu between jobs. */
final class App {

	private App() {
	}

	static AbstractScreen screen() {
		return AppResources.canvas.currentScreen;
	}

	/** Waits until the screen shown is of the given class (and no request is in flight). */
	static <T extends AbstractScreen> T await(Class<T> type) {
		// The queue must also be idle, so a screen still waiting for its reply does not count.
		assertTrue("no " + type.getSimpleName() + " but " + screen(), Phone.waitFor(() -> type.isInstance(screen())
				&& !AppResources.getEventQueue().busy, 15000));
		return type.cast(screen());
	}

	/** Waits for the message box and returns its text (type%title%...%). */
	static String box() throws Exception {
		assertTrue("no message box", Phone.waitFor(() -> AppResources.canvas.inMessageMode, 15000));
		return (String) field(AppResources.canvas, "messageText");
	}

	/** Ends every request in flight and shows Home with its first row selected (setup between jobs). */
	static HomeMenu home() {
		AppResources.lastTickTime = System.currentTimeMillis();
		AppResources.getEventQueue().hide();
		AppResources.canvas.inMessageMode = false;
		AppResources.menuOpen = false;
		AppResources.canvas.showScreen(AppResources.commandMenu, 0, AppResources.getLogoBanner().getHeight());
		// Four UP presses cover Home's four rows, so the first row is selected whichever row was
		// before.
		for (int i = 0; i < 4; i++) {
			Phone.press(Phone.UP);
		}
		return AppResources.commandMenu;
	}

	/** Moves down rows times on Home and opens that row with fire. */
	static void open(int rows) {
		home();
		for (int i = 0; i < rows; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
	}

	/** Opens the live list, whose first reply offers a newer version (a type-12 box), and declines it. */
	static void declineUpdate() throws Exception {
		open(0);
		String offer = box();
		assertTrue(offer, offer.startsWith("12%"));
		Phone.press(Phone.SOFT_RIGHT); // Cancel
		await(LiveMatchesScreen.class);
	}

	static boolean sent(String bodyStart) {
		// Matches on the start of the body only; callers add "&" or a field so kind 1 does not
		// match kind 10.
		return Phone.server.received().stream().anyMatch(r -> r.text().startsWith(bodyStart));
	}
}
