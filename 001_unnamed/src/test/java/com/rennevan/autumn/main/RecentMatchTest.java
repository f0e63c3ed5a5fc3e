/*
 * Drives the emulated app through Recent Matches and checks each screen change against the request
 * the app sent for it. The tests run in name order: a_ opens a finished match's scorecard,
 * highlights and match info. b_ first ends every stub match, then checks that a type-22 popup's
 * left soft key hands its link to the browser. watchBrowser and browsed are shared with other test
 * classes that record browser requests the same way.
 */
package com.rennevan.autumn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import stubs.Data;
import stubs.Phone;
import unnamed.AdSource;
import unnamed.HighlightsScreen;
import unnamed.MainMenu;
import unnamed.MatchListScreen;
import unnamed.ResultScreen;
import unnamed.ScorecardScreen;

/** Recent Matches with a finished match's scorecard, highlights and match info; a type-22 "Go To" link. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecentMatchTest {
	/**
	 * Thread-safe so the proxy handler can append from whichever thread calls platformRequest. It
	 * is never cleared, so the exact-list assertions count every request made since the class
	 * loaded.
	 */
	static final List<String> browsed = new CopyOnWriteArrayList<>();

	/** Keeps the URLs the app hands to the phone's browser (MIDlet.platformRequest). */
	static void watchBrowser() {
		// The real emulator is captured first so every call other than platformRequest can still
		// reach it.
		MicroEmulator emulator = MIDletBridge.getMicroEmulator();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
				new Class<?>[] {MicroEmulator.class}, (p, m, a) -> {
					// A second call wraps the earlier proxy, but the outer handler answers
					// platformRequest without passing it on, so each URL is recorded once.
					if (m.getName().equals("platformRequest")) {
						browsed.add((String) a[0]);
						// Stands in for the boolean result of the real call; nothing is opened.
						return true;
					}
					return m.invoke(emulator, a);
				}));
	}

	@Test
	public void a_recentMatchScorecardHighlightsAndInfo() throws Exception {
		AppContext app = Jobs.toMenu();
		Jobs.open(1);
		assertTrue(Jobs.screen(MatchListScreen.class, 8000));
		// The stub data offers two recent matches. FIRE then picks the first one, whose request
		// carries mi=4.
		assertEquals(2, ((MatchListScreen) Jobs.current()).items.size());
		Phone.press(Phone.FIRE);
		assertTrue(Jobs.screen(ScorecardScreen.class, 8000));
		assertTrue(Jobs.request("/recent-match-data.action", 100).text().startsWith("jc=9&mi=4&minfo=0"));
		Phone.press(Phone.SOFT_LEFT); // Menu: Highlights
		Phone.press(Phone.FIRE);
		assertTrue(Jobs.screen(HighlightsScreen.class, 8000));
		// si=-1 and ei=-1 ask for the highlights without a start or end index. The next check
		// expects five entries, because lastIndex - firstIndex is 4.
		assertTrue(Jobs.request("/match-high-light.action", 100).text().startsWith("&mi=4&si=-1&ei=-1"));
		HighlightsScreen h = Jobs.current();
		assertEquals(4, h.lastIndex - h.firstIndex);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Jobs.screen(ScorecardScreen.class, 8000));
		Phone.press(Phone.SOFT_LEFT); // Menu: Match Info
		// Match Info is the second row of the popup menu, one DOWN below Highlights.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue(Jobs.screen(ResultScreen.class, 8000));
		assertTrue(Jobs.request("/recent-match-data.action", 100).text().startsWith("jc=9&mi=4&minfo=1"));
		assertTrue(((AdSource) Phone.field(Jobs.current(), "lines")).count() > 3);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Jobs.screen(ScorecardScreen.class, 8000));
		assertTrue(app != null);
	}

	@Test
	public void b_goToLinkOpensTheBrowser() throws Exception {
		watchBrowser();
		// Advancing each match until it is no longer live leaves no live match, which is the case
		// where the server replies with the type-22 "Go To" message.
		for (Data.Match m : Data.get().matches) {
			while (m.live()) {
				m.advance();
			}
		}
		Jobs.open(0);
		assertTrue(Phone.waitFor(() -> Jobs.app.mainCanvas.popupVisible && Jobs.app.getMenuCodes().messageType == 22, 8000));
		assertTrue(Jobs.screen(MainMenu.class, 100));
		Phone.press(Phone.SOFT_LEFT); // GoTo
		assertEquals("[http://wap.livescores.example/schedule]", browsed.toString());
		assertTrue(!Jobs.app.mainCanvas.popupVisible);
	}
}
