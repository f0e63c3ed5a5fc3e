/*
 * Walks each job reached from Home through the App helpers. open moves down the rows and fires,
 * await waits for a screen class with no request in flight, and box returns the message text. All
 * tests share one app booted once, so each starts by returning Home. Private state is read by
 * reflection through field.
 */
package com.rennevan.autumn.screens;

import static com.rennevan.autumn.screens.App.await;
import static com.rennevan.autumn.screens.App.box;
import static stubs.Phone.field;
import static com.rennevan.autumn.screens.App.open;
import static com.rennevan.autumn.screens.App.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.storage.MatchItem;
import com.rennevan.autumn.storage.ResultGroup;
import com.rennevan.autumn.util.ListBox;
import java.util.Vector;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.Phone;

/** The jobs reached from 005's Home menu, each from Home, by the keys a user presses. */
public class HomeJobsTest {

	/**
	 * Declining the update offer once lets later opens of the live list show the list directly
	 * instead of the type-12 box.
	 */
	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot();
		App.declineUpdate();
	}

	@Test
	public void liveMatchesListAndItsScrollingStatus() throws Exception {
		open(0);
		LiveMatchesScreen live = await(LiveMatchesScreen.class);
		Vector matches = (Vector) field(live, "matches");
		assertTrue(matches.size() >= 2);
		MatchItem first = (MatchItem) matches.elementAt(0);
		assertEquals(first.homeTeam + " v " + first.awayTeam, first.label);
		// The static matchId follows the selected row, which starts on the first match.
		assertEquals(Integer.parseInt(first.matchId), LiveMatchesScreen.matchId);
		// Counting jc=10 requests before the interrupt lets the wait tell a new request from
		// earlier ones.
		long asked = Phone.server.received().stream().filter(r -> r.text().startsWith("jc=10&")).count();
		live.task.interrupt(); // the 30 s pause before the list is asked for again ends now
		assertTrue(Phone.waitFor(() -> Phone.server.received().stream()
				.filter(r -> r.text().startsWith("jc=10&")).count() > asked, 10000));
		await(LiveMatchesScreen.class);
		// Moving to the second row puts its elapsedText into the first scrolling ListBox held by
		// the network object.
		Phone.press(Phone.DOWN);
		MatchItem second = (MatchItem) matches.elementAt(1);
		assertTrue(Phone.waitFor(() -> LiveMatchesScreen.matchId == Integer.parseInt(second.matchId), 5000));
		ListBox status = (ListBox) ((com.rennevan.autumn.util.MatchData) field(AppResources.network, "animations")).get(0);
		assertEquals(second.elapsedText, status.text);
	}

	@Test
	public void recentMatchThenItsScorecardAndBack() throws Exception {
		open(1);
		MatchListScreen recent = await(MatchListScreen.class);
		assertTrue(((Vector) field(recent, "items")).size() > 0);
		Phone.press(Phone.FIRE);
		InningsScreen card = await(InningsScreen.class);
		// The scorecard request carries the id of the match chosen in the list.
		assertTrue(sent("jc=9&mi=" + MatchListScreen.selectedMatchId));
		ResultGroup innings = (ResultGroup) ((com.rennevan.autumn.util.MatchData) field(card, "inningsList")).get(0);
		assertTrue(innings.batters.size() > 0 && innings.bowlers.size() > 0);
		Phone.press(Phone.SOFT_RIGHT); // Back
		// Back must return the same list instance, not a freshly loaded one.
		assertSame(recent, await(MatchListScreen.class));
	}

	@Test
	public void resultsTournamentMatchesAndTable() throws Exception {
		open(2);
		TournamentListScreen tours = await(TournamentListScreen.class);
		Phone.press(Phone.SOFT_LEFT); // Open asks for the tournament, as fire does
		ResultsScreen tour = await(ResultsScreen.class);
		assertTrue(sent("jc=15&tourid=" + TournamentListScreen.selectedCode));
		assertTrue(((Vector) field(tour, "rows")).size() > 0);
		// What the detail view fills depends on the selected tournament: value 0 gives resultText,
		// any other gives detailRows.
		Phone.press(Phone.RIGHT);
		assertTrue(ResultsScreen.showDetail);
		assertTrue(TournamentListScreen.selectedValue == 0 ? ((String) field(tour, "resultText")).length() > 0
				: ((Vector) field(tour, "detailRows")).size() > 0);
	}

	@Test
	public void calendarFixtures() throws Exception {
		open(3);
		CalendarScreen calendar = await(CalendarScreen.class);
		Vector items = (Vector) field(calendar, "items");
		assertTrue(items.size() > 0);
		assertNotNull(((MatchItem) items.elementAt(0)).competition);
	}

	@Test
	public void myProfileIsSavedAndShownAgain() throws Exception {
		App.home();
		Phone.press(Phone.SOFT_LEFT); // Menu
		Phone.press(Phone.DOWN); // My Profile
		Phone.press(Phone.FIRE);
		// The form's first three items are text fields. Save returns to the canvas, and reopening
		// it must show the first and third values again.
		Form form = (Form) Phone.current();
		((TextField) form.get(0)).setString("Asha");
		((TextField) form.get(1)).setString("0301234567");
		((TextField) form.get(2)).setString("asha@mail.example");
		Phone.command("Save");
		assertSame(AppResources.canvas, Phone.current());
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		form = (Form) Phone.current();
		assertEquals("Asha", ((TextField) form.get(0)).getString());
		assertEquals("asha@mail.example", ((TextField) form.get(2)).getString());
		Phone.command("Back");
	}

	@Test
	public void helpAndAboutThenBackHome() throws Exception {
		// Menu item 2 opens Help and item 3 About; Back from each must show the same Home
		// instance.
		for (int item = 2; item <= 3; item++) {
			HomeMenu home = App.home();
			Phone.press(Phone.SOFT_LEFT);
			for (int i = 0; i < item; i++) {
				Phone.press(Phone.DOWN);
			}
			Phone.press(Phone.FIRE);
			AbstractScreen page = App.screen();
			assertTrue(item == 2 ? page instanceof HelpScreen : page instanceof AboutScreen);
			Phone.press(Phone.SOFT_RIGHT); // Back
			assertSame(home, App.screen());
		}
	}

	@Test
	public void cancelALoadAndAnUnreachableServer() throws Exception {
		open(0);
		// Waiting until the load is in flight makes Cancel act on the request rather than on Home.
		assertTrue(Phone.waitFor(() -> AppResources.getEventQueue().busy, 5000));
		Phone.press(Phone.SOFT_RIGHT); // Cancel while the gear shows
		assertFalse(AppResources.getEventQueue().busy);
		// The pause gives any late reply time to arrive; Home staying shown proves the cancelled
		// load was dropped.
		Phone.pause(3000);
		assertSame(AppResources.commandMenu, App.screen()); // the live list never comes
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1"); // nothing listens there
		try {
			open(0);
			assertEquals("5%Error%Server Not Accessible%", box());
		} finally {
			// The proxy port is restored in finally so later requests reach the stub server even
			// if the box check fails.
			System.setProperty("http.proxyPort", port);
		}
		Phone.press(Phone.SOFT_RIGHT); // Ok
		assertFalse(AppResources.canvas.inMessageMode);
	}
}
