/*
 * Walks one live match through the app in a fixed chain. boot opens the first live match's
 * scorecard. The tests a_ to i_ then run in name order, and each relies on the screen and server
 * state the one before it leaves, so renaming a test reorders the chain. The static card and alert
 * carry state from test to test. nextPoll brings the server's next pushed box early, closeBox
 * dismisses a box, and menu picks a row from the scorecard's left-soft-key menu.
 */
package com.rennevan.autumn.screens;

import static com.rennevan.autumn.screens.App.await;
import static com.rennevan.autumn.screens.App.box;
import static stubs.Phone.field;
import static com.rennevan.autumn.screens.App.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.storage.GraphData;
import com.rennevan.autumn.util.MatchData;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import stubs.Phone;

/**
 * The jobs of one live match (the first of the live list), in the order a user meets them: the scorecard,
 * the poll, quiz and message the server pushes, alerts with ads, then the scorecard's menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LiveMatchTest {

	/**
	 * The scorecard reached in boot; f_ and h_ check that Back returns to this same instance.
	 */
	static ScoreCardScreen card;
	/**
	 * Text of the alert box from e_, kept so f_ can check that it does not open again.
	 */
	static String alert;

	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot();
		// The assertion after declineUpdate expects this store to be gone, so it checks that
		// startup drops ad stores of other matches.
		RecordStore.openRecordStore("ads99", true).closeRecordStore(); // ads cached for a match no longer live
		App.declineUpdate();
		assertFalse(java.util.Arrays.asList(RecordStore.listRecordStores()).contains("ads99"));
		Phone.press(Phone.FIRE);
		card = await(ScoreCardScreen.class);
	}

	/** Lets the score poll run now instead of after its 30 s pause. */
	static void nextPoll() {
		// Relies on activeTask being the type-1 score poll that a_ checks.
		card.activeTask.interrupt();
	}

	/** Closes the box with its right soft key and waits until the scorecard shows again. */
	static void closeBox() {
		Phone.press(Phone.SOFT_RIGHT);
		assertFalse(AppResources.canvas.inMessageMode);
	}

	/**
	 * Counts rows from the top of the menu: 0 is the full scorecard, 1 the squad, 3 and 4 the
	 * graphs.
	 */
	static void menu(int row) {
		await(ScoreCardScreen.class);
		Phone.press(Phone.SOFT_LEFT);
		for (int i = 0; i < row; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
	}

	@Test
	public void a_liveScorecard() throws Exception {
		assertTrue(sent("jc=1&mi=" + LiveMatchesScreen.matchId));
		MatchData f = (MatchData) field(card, "matchData");
		assertTrue(f.size() >= 40);
		// Index 4 is the batting side's runs and index 8 the striker's name, in the order the
		// server's live score reply lists them.
		assertTrue(Integer.parseInt(f.get(4).toString()) >= 0 && f.get(8).toString().length() > 0);
		assertEquals(1, card.activeTask.getType()); // re-polled every 30 s
		assertNotNull(ScoreCardScreen.popupText); // the ticker
	}

	@Test
	public void b_pollReplyAndResult() throws Exception {
		// The first box pushed is the poll, type 9; its PNG arrives separately, hence the wait for
		// bodyImage.
		assertTrue(box().startsWith("9%"));
		assertTrue(Phone.waitFor(() -> AppResources.canvas.bodyImage != null, 5000));
		Phone.press(Phone.SOFT_LEFT); // Reply
		Form form = (Form) Phone.current();
		((TextField) form.get(1)).setString("1");
		Phone.command("Ok");
		assertTrue(Phone.waitFor(() -> sent("jc=19&res="), 5000));
		assertTrue(box().startsWith("10%"));
		closeBox();
	}

	@Test
	public void c_quizEntryAndResult() throws Exception {
		// The vote is recorded now, so the server's pending request moves from P to Q, since polls
		// are checked before quizzes.
		nextPoll();
		assertTrue(Phone.waitFor(() -> AppResources.canvas.inMessageMode, 15000));
		assertTrue(box().startsWith("11%"));
		Phone.press(Phone.SOFT_LEFT); // Reply
		Form form = (Form) Phone.current();
		((TextField) form.get(1)).setString("3");
		((TextField) form.get(2)).setString("Asha");
		((TextField) form.get(3)).setString("0301234567");
		Phone.command("Ok");
		assertTrue(Phone.waitFor(() -> sent("jc=29&res=") , 5000));
		// Waits for the quiz result box, type 14, after the entry is sent.
		assertTrue(Phone.waitFor(() -> AppResources.canvas.menuType == 14, 15000));
		closeBox();
	}

	@Test
	public void d_messageWithImage() throws Exception {
		// With the poll and quiz answered, the next pending request is M: a type-13 message with
		// an image.
		nextPoll();
		assertTrue(Phone.waitFor(() -> AppResources.canvas.inMessageMode, 15000));
		assertTrue(box().startsWith("13%"));
		assertNotNull(AppResources.canvas.bodyImage);
		closeBox();
	}

	@Test
	public void e_alertWithAdsCachedPerMatch() throws Exception {
		// With nothing pending, the poll reply carries an alert whose spec starts with its type
		// digit and '%'.
		nextPoll();
		alert = box();
		assertTrue(alert, "1234".indexOf(alert.charAt(0)) >= 0 && alert.charAt(1) == '%');
		String store = "ads" + LiveMatchesScreen.matchId;
		assertTrue(Phone.waitFor(() -> {
			try {
				RecordStore rs = RecordStore.openRecordStore(store, false);
				int n = rs.getNumRecords();
				rs.closeRecordStore();
				// Two records: the small ad from jc=11 and the large one from jc=12.
				return n == 2;
			} catch (Exception e) {
				return false;
			}
		}, 15000));
		assertTrue(sent("jc=11&mi=") && sent("jc=12&mi="));
		assertNotNull(field(AppResources.canvas, "titleImage"));
		closeBox();
	}

	@Test
	public void f_fullScorecardTabsRowsAndDetails() throws Exception {
		menu(0);
		InningsScreen innings = await(InningsScreen.class);
		assertTrue(sent("jc=7&mi="));
		int cursor = (Integer) field(innings, "cursor");
		Phone.press(Phone.DOWN);
		assertEquals(cursor + 1, field(innings, "cursor"));
		Phone.press(Phone.FIRE);
		assertTrue((Boolean) field(innings, "showDetails"));
		if (((MatchData) field(innings, "inningsList")).size() > 1) {
			Phone.press(Phone.RIGHT);
			assertEquals(1, field(innings, "inningsIndex"));
		}
		// Counts the score polls so far, so the wait below can spot a new one.
		long polls = Phone.server.received().stream().filter(r -> r.text().startsWith("jc=1&")).count();
		Phone.press(Phone.SOFT_RIGHT); // Back
		assertSame(card, await(ScoreCardScreen.class));
		// the new score poll sends alc=-1: the alert box closed in e_ does not come back
		assertTrue(Phone.waitFor(() -> Phone.server.received().stream().filter(r -> r.text().startsWith("jc=1&")).count() > polls, 15000));
		// The result is ignored: a box may or may not open, and the next assertion fails only if
		// it repeats the old alert.
		Phone.waitFor(() -> AppResources.canvas.inMessageMode, 3000);
		assertFalse(AppResources.canvas.inMessageMode && alert.equals(field(AppResources.canvas, "messageText")));
	}

	@Test
	public void g_squadThenPlayerProfile() throws Exception {
		menu(1);
		PlayerListScreen squad = await(PlayerListScreen.class);
		assertTrue(sent("jc=26&mi=" + LiveMatchesScreen.matchId + "&tn=" + ScoreCardScreen.selectedTeam));
		assertTrue(((MatchData) field(squad, "playerList")).size() > 10);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		PlayerProfileScreen profile = await(PlayerProfileScreen.class);
		assertTrue(((MatchData) field(profile, "playerStats")).size() >= 15);
		// The first press returns to the squad, the second to the scorecard.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		await(ScoreCardScreen.class);
	}

	@Test
	public void h_bowlingAndBattingGraphs() throws Exception {
		for (int row = 3; row <= 4; row++) {
			menu(row);
			GraphScreen graph = await(GraphScreen.class);
			assertEquals(row == 4, GraphScreen.batting);
			assertTrue(((GraphData) field(graph, "data")).series.length > 0);
			int start = (Integer) field(graph, "startIndex");
			Phone.press(Phone.RIGHT); // the next over comes in on the right
			assertEquals(start + 1, field(graph, "startIndex"));
			Phone.press(Phone.LEFT);
			assertEquals(start, field(graph, "startIndex"));
			// Closes the graph, so the next menu call finds the scorecard.
			Phone.press(Phone.SOFT_RIGHT);
		}
		assertSame(card, await(ScoreCardScreen.class));
	}

	@Test
	public void i_backToTheLiveList() {
		Phone.press(Phone.SOFT_RIGHT);
		await(LiveMatchesScreen.class);
		// Leaving the scorecard makes the list screen fetch jc=10 again.
		assertTrue(Phone.waitFor(() -> sent("jc=10&ivu="), 10000)); // the list is asked for again
	}
}
