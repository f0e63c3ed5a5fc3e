package com.rennevan.autumn.ui;

import static org.junit.Assert.assertTrue;

import com.rennevan.autumn.data.ItemList;
import com.rennevan.autumn.main.UiResources;
import java.util.ArrayList;
import java.util.List;
import stubs.Phone;
import stubs.ScoreServer;

/** Test helpers for part 004: start past the key wizard, wait for screens, read screen state. */
final class Part4 {

	private Part4() {
	}

	/** Boots the MIDlet, answers the key wizard (left, right, right) and waits for Home. */
	static void start() throws Exception {
		Phone.boot();
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.waitFor(() -> Phone.current() == UiResources.gameCanvas, 5000));
	}

	static GraphScreenBase screen() {
		return UiResources.gameCanvas.currentScreen;
	}

	/** Waits until the canvas shows a screen of the class with no load running. */
	static void waitScreen(Class<?> type) {
		assertTrue("no " + type.getSimpleName() + ", got " + screen(), Phone.waitFor(
				() -> type.isInstance(screen()) && !UiResources.getInfoHolder().visible, 20000));
	}

	static void waitDialog(int type) {
		assertTrue("no dialog " + type, Phone.waitFor(
				() -> UiResources.gameCanvas.dialogOpen && UiResources.gameCanvas.messageType == type, 20000));
	}

	/**
	 * Copies the entries in index order, each turned into a string.
	 */
	static List<String> items(Object itemList) {
		ItemList l = (ItemList) itemList;
		List<String> r = new ArrayList<>();
		for (int i = 0; i < l.size(); i++) {
			r.add(String.valueOf(l.get(i)));
		}
		return r;
	}

	/** Bodies of the requests of kind jc the server got so far. */
	static List<String> sent(int jc) {
		List<String> r = new ArrayList<>();
		// Walks the received list under its own lock, so a request the server adds under the same
		// lock cannot land mid-loop.
		synchronized (Phone.server.received()) {
			for (ScoreServer.Request q : Phone.server.received()) {
				// The trailing "&" keeps kind 1 from matching jc=10 or jc=19.
				if (q.text().startsWith("jc=" + jc + "&")) {
					r.add(q.text());
				}
			}
		}
		return r;
	}

	/**
	 * Passes once at least count requests of the kind arrived within 20 s; more than count passes
	 * too.
	 */
	static void waitSent(int jc, int count) {
		assertTrue("jc=" + jc + " not sent " + count + " times", Phone.waitFor(() -> sent(jc).size() >= count, 20000));
	}

	/** The body of the last request of kind jc, waiting for the first one. */
	static String last(int jc) {
		waitSent(jc, 1);
		List<String> r = sent(jc);
		// Only the newest request of the kind is returned.
		return r.get(r.size() - 1);
	}

	/** Wakes a polling request thread from its 30-second pause, as if the time had passed. */
	static void wake(Object thread) {
		((Thread) thread).interrupt();
	}
}
