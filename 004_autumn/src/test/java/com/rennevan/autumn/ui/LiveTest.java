/*
 * Plays one live match in order: the list, the score screen, server-pushed dialogs answered
 * through the reply form, ads, the scorecard, squad, graphs, and the return to the list. The
 * helpers from Part4 start the app, find screens and dialogs, wake sleeping threads and count the
 * requests the server has seen. Each test starts where the one before it stopped, so
 * NAME_ASCENDING is needed. The local helpers only press keys or read private fields.
 */
package com.rennevan.autumn.ui;

import static stubs.Phone.field;
import static com.rennevan.autumn.ui.Part4.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rennevan.autumn.main.UiResources;
import com.rennevan.autumn.storage.RecordStorage;
import java.util.Arrays;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import stubs.Phone;

/** Jobs of a live match, in the order a user meets them: list, score, pushed dialogs, ads, menus. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LiveTest {

	@BeforeClass
	public static void boot() throws Exception {
		start();
	}

	/**
	 * The left soft key opens the reply form. The three fields are filled by reflection and the OK
	 * command is sent straight to the form's handler, skipping key presses on the form. The helper
	 * returns once the game canvas is shown again.
	 */
	private static void reply(String option, String name, String phone) throws Exception {
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof Form, 5000));
		ReplyForm form = UiResources.getReplyForm();
		((TextField) field(form, "optionField")).setString(option);
		((TextField) field(form, "nameField")).setString(name);
		((TextField) field(form, "phoneField")).setString(phone);
		form.commandAction((Command) field(form, "okCommand"), (Form) Phone.current());
		assertTrue(Phone.waitFor(() -> Phone.current() == UiResources.gameCanvas, 5000));
	}

	/**
	 * Opens the score screen's menu and picks the entry that many rows down; 0 is the first entry.
	 */
	private static void menu(int downs) {
		waitScreen(LiveScoreScreen.class);
		Phone.press(Phone.SOFT_LEFT);
		for (int i = 0; i < downs; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
	}

	@Test
	public void a_liveListRefreshesAndScrollsStatus() throws Exception {
		Phone.press(Phone.FIRE);
		waitScreen(LiveMatchesScreen.class);
		// Dialog 12 comes once, so only this first test must dismiss it.
		waitDialog(12); // the stand-in offers a newer version once: Cancel
		Phone.press(Phone.SOFT_RIGHT);
		Vector rows = (Vector) field(screen(), "items");
		assertEquals(3, rows.size());
		assertEquals("India v Australia", ((com.rennevan.autumn.api.SessionState) rows.get(0)).hintText);
		assertNotNull(field(UiResources.settings, "animations"));
		// Waits until animations are neither paused nor suspended; suspended reads as true until
		// its field can be read.
		assertTrue(Phone.waitFor(() -> !UiResources.settings.paused && !suspended(), 5000));
		// Waking the list's listener starts its next poll without waiting out its pause.
		wake(UiResources.getLiveMatchesScreen().listener);
		waitSent(10, 2);
	}

	@Test
	public void b_liveScoreWithTicker() throws Exception {
		Phone.press(Phone.FIRE);
		// field0 is null until matchData can be read, so the wait covers both the screen change
		// and the data load.
		assertTrue(Phone.waitFor(() -> screen() instanceof LiveScoreScreen && field0() != null, 20000));
		assertTrue("the title is painted", Phone.waitFor(() -> "India VS Australia".equals(screen().getTitle()), 5000));
		assertEquals(40, items(field(screen(), "matchData")).size());
		assertTrue(last(1).contains("mi=1&"));
		assertNotNull(LiveScoreScreen.infoMessage);
	}

	private static boolean suspended() {
		try {
			// Any reflection failure counts as suspended, so the wait in a_ keeps polling instead
			// of throwing.
			return (Boolean) field(UiResources.settings, "suspended");
		} catch (Exception e) {
			return true;
		}
	}

	private static Object field0() {
		try {
			return field(screen(), "matchData");
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void c_pollQuizMessageAndAlert() throws Exception {
		waitDialog(9);
		// Answering option 1 with no name or phone; the request logged by last(19) must carry
		// ua=1.
		reply("1", "", "");
		waitDialog(10);
		assertTrue(last(19).contains("&ua=1&"));
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(UiResources.getLiveScoreScreen().menuEnabled);
		// Waking the score screen's popup thread makes it fetch the next pushed dialog at once.
		wake(field(UiResources.getLiveScoreScreen(), "popup"));
		waitDialog(11);
		// The reply form sends name and phone as given, spaces included, in the un and no
		// parameters.
		reply("3", "Asha Rao", "5550100");
		waitDialog(14);
		assertTrue(last(29).contains("&un=Asha Rao&no=5550100&"));
		Phone.press(Phone.SOFT_RIGHT);
		wake(field(UiResources.getLiveScoreScreen(), "popup"));
		waitDialog(13);
		Phone.press(Phone.SOFT_RIGHT);
		wake(field(UiResources.getLiveScoreScreen(), "popup"));
		// The last pushed message may be any of types 1 to 4, so the range is checked instead of
		// one value.
		assertTrue(Phone.waitFor(() -> UiResources.gameCanvas.dialogOpen
				&& UiResources.gameCanvas.messageType >= 1 && UiResources.gameCanvas.messageType <= 4, 20000));
		Phone.press(Phone.SOFT_RIGHT);
	}

	@Test
	public void d_adsFetchedAndCached() throws Exception {
		waitSent(11, 1);
		waitSent(12, 1);
		// Ads for match 1 are cached in a record store named ads1.
		assertTrue(Phone.waitFor(() -> Arrays.asList(RecordStorage.listStores()).contains("ads1"), 5000));
		assertNotNull(field(UiResources.gameCanvas, "contentImage"));
		// Captures the count before the wake, so the wait needs one new request of that kind.
		int before = sent(1).size();
		wake(field(UiResources.getLiveScoreScreen(), "popup"));
		waitSent(1, before + 1);
		// The pause gives a second ad fetch time to show up; the count staying 1 proves the cache
		// is used.
		Phone.pause(1000);
		assertEquals(1, sent(11).size());
	}

	@Test
	public void e_fullScorecardTabsAndRows() throws Exception {
		menu(0);
		waitScreen(ScorecardScreen.class);
		assertEquals("1st Inning", screen().getTitle());
		Phone.press(Phone.RIGHT);
		// RIGHT moves to the second innings, index 1.
		assertEquals(1, field(screen(), "inningsIndex"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue((Boolean) field(screen(), "expanded"));
		Phone.press(Phone.SOFT_RIGHT);
		waitScreen(LiveScoreScreen.class);
	}

	@Test
	public void f_squadThenProfile() throws Exception {
		menu(1);
		waitScreen(PlayerListScreen.class);
		assertTrue(last(26).contains("&tn=India"));
		assertEquals(11, items(field(screen(), "playerData")).size());
		Phone.press(Phone.FIRE);
		waitScreen(PlayerDetailScreen.class);
		// The profile request carries the id picked on the squad list and the match id.
		assertTrue(last(21).contains("&pid=" + PlayerListScreen.selectedPlayerId + "&mi=1&res="));
		assertEquals("Arjun Mehta", items(field(screen(), "playerStats")).get(0));
		Phone.press(Phone.SOFT_RIGHT);
		waitScreen(PlayerListScreen.class);
		Phone.press(Phone.SOFT_RIGHT);
		waitScreen(LiveScoreScreen.class);
	}

	@Test
	public void g_bowlingAndBattingGraphs() throws Exception {
		menu(3);
		waitScreen(GraphScreen.class);
		assertFalse(GraphScreen.battingMode);
		assertNotNull(field(screen(), "graphData"));
		// the bars end with the last over that fits the screen: past it the first innings' plot stays blank
		GraphScreen graph = (GraphScreen) screen();
		// The bars start at x 18 and take 8 pixels per over. With an area width of 240: from = 18
		// + (205/8 + 1)*8 + 1 = 227 and width = 240 - 3 - 227 = 10. With an area height of 300,
		// height = 280/2 - 10 = 130, the first innings' half. The strip starts at y 10.
		int from = 18 + ((graph.getAreaWidth() - 35) / 8 + 1) * 8 + 1, width = graph.getAreaWidth() - 3 - from;
		int height = (graph.getAreaHeight() - 20) / 2 - 10;
		int[] strip = new int[width * height];
		((Image) field(graph, "cachedImage")).getRGB(strip, 0, width, from, 10, width, height);
		for (int p : strip) {
			// Only the two colours 0xd3d3d3 and 0 may appear, so any bar drawn past the last over
			// fails, and the hex value is shown.
			assertTrue(Integer.toHexString(p), (p & 0xffffff) == 0xd3d3d3 || (p & 0xffffff) == 0);
		}
		Phone.press(Phone.RIGHT);
		// RIGHT scrolls the graph by one over.
		assertEquals(1, field(screen(), "scrollOffset"));
		Phone.press(Phone.SOFT_RIGHT);
		menu(4);
		waitScreen(GraphScreen.class);
		assertTrue(GraphScreen.battingMode);
		Phone.press(Phone.SOFT_RIGHT);
		waitScreen(LiveScoreScreen.class);
	}

	@Test
	public void h_backToListPrunesAdsOfEndedMatches() throws Exception {
		// Opening with create and closing at once leaves an empty store for a match the server
		// does not list.
		RecordStorage.openStore("ads99").closeRecordStore(); // ads kept for a match no longer listed
		Phone.press(Phone.SOFT_RIGHT);
		waitScreen(LiveMatchesScreen.class);
		// The third list request is the one after returning; pruning follows it.
		waitSent(10, 3);
		assertTrue(Phone.waitFor(() -> !Arrays.asList(RecordStorage.listStores()).contains("ads99"), 5000));
		// Match 1 is still listed, so its ads store must survive the pruning.
		assertTrue(Arrays.asList(RecordStorage.listStores()).contains("ads1"));
	}
}
