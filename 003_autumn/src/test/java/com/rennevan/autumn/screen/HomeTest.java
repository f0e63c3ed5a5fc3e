/*
 * Drives the app from its Home screen with key presses against a server that records each request.
 * It checks recent matches and a scorecard, results and tour pages, the calendar, the profile
 * form, Help and About, a cancelled load, a failed connection and the exit panel. The tests run in
 * name order, and each one leaves the app where the next expects it, mostly back on Home, so they
 * are not independent. Setup boots the app once through LiveTest's start.
 */
package com.rennevan.autumn.screen;

import static com.rennevan.autumn.screen.LiveTest.get;
import static com.rennevan.autumn.screen.LiveTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.model.Profile;
import com.rennevan.autumn.ui.DataList;

import stubs.Phone;

/** The Home menu's other entries, its Menu and Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeTest {

	@BeforeClass
	public static void start() throws Exception {
		// Reuses LiveTest's boot and key wizard answers, so both classes start from the same Home
		// canvas.
		LiveTest.start();
	}

	/** Opens Home entry n. */
	static void home(int n, Class<?> screen) {
		// Returning to the top first makes n DOWN presses select entry n counted from 0; for
		// example home(2, ...) opens the third entry, Results.
		top();
		for (int i = 0; i < n; i++) {
			Phone.press(Phone.DOWN);
		}
		LiveTest.open(Phone.FIRE, screen);
	}

	static void top() {
		// Three UP presses are what the tests rely on to get from any Home entry back to the first
		// one.
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.UP);
		}
	}

	/** Opens entry n of Home's Menu. */
	static void menu(int n) {
		// Entries count from 0 once SOFT_LEFT opens the menu: menu(1) is the profile form, menu(2)
		// Help and menu(3) About, as the tests below use them.
		Phone.press(Phone.SOFT_LEFT);
		for (int i = 0; i < n; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
	}

	static String lastRequest() {
		// Gives the text of the newest request the server received; callers check its prefix for
		// the jc value and the ids.
		return Phone.server.received().get(Phone.server.received().size() - 1).text();
	}

	@Test
	public void a_recentMatchesAndScorecard() throws Exception {
		// The server's data gives two recent matches, and the selection starts on match id 4.
		home(1, RecentMatchesList.class);
		Vector matches = (Vector) get(screen(), "matches");
		assertEquals(2, matches.size());
		assertEquals(4, RecentMatchesList.selectedMatchId);
		LiveTest.open(Phone.FIRE, Counter.class);
		// Opening the scorecard sends a jc=9 request that names the selected match 4.
		assertTrue(lastRequest().startsWith("jc=9&mi=4"));
		assertEquals(2, ((DataList) get(screen(), "innings")).size());
		// Two SOFT_RIGHT backs lead through the list to Home, where the next test starts.
		LiveTest.open(Phone.SOFT_RIGHT, RecentMatchesList.class);
		LiveTest.open(Phone.SOFT_RIGHT, HomeScreen.class);
	}

	@Test
	public void b_resultsAndTour() throws Exception {
		home(2, ResultsScreen.class);
		assertEquals(2, ((DataList) get(screen(), "items")).size());
		LiveTest.open(Phone.FIRE, TourScreen.class);
		TourScreen tour = (TourScreen) screen();
		assertEquals(1, ResultsScreen.selectedId);
		// RIGHT turns the tour screen to its Points Table page. There, the line after a group name
		// is the header, and the line three after it is that group's second team row.
		Phone.press(Phone.RIGHT);
		assertEquals("Points Table", tour.getTitle());
		int group = tour.details.indexOf("Group B");
		assertEquals("Team P W L T Pts NR", tour.details.get(group + 1));
		assertEquals("WI 3 1 1 0 3 1", tour.details.get(group + 3));
		LiveTest.open(Phone.SOFT_RIGHT, ResultsScreen.class);
		// The second entry, opened the same way, shows a Result page with the series result in
		// place of a table.
		Phone.press(Phone.DOWN);
		LiveTest.open(Phone.FIRE, TourScreen.class);
		Phone.press(Phone.RIGHT);
		assertEquals("Result", tour.getTitle());
		assertEquals("New Zealand won the series 2-1", tour.details.get(0));
		LiveTest.open(Phone.SOFT_RIGHT, ResultsScreen.class);
		LiveTest.open(Phone.SOFT_RIGHT, HomeScreen.class);
	}

	@Test
	public void c_calendar() throws Exception {
		home(3, CalendarScreen.class);
		// The calendar request carries the device's default time zone id.
		assertTrue(lastRequest().startsWith("jc=2&tz=" + java.util.TimeZone.getDefault().getID()));
		Vector entries = (Vector) get(screen(), "entries");
		assertEquals(7, entries.size());
		assertTrue(((Profile) entries.elementAt(0)).title.endsWith("Ind v Aus"));
		LiveTest.open(Phone.SOFT_RIGHT, HomeScreen.class);
	}

	@Test
	public void d_myProfile() throws Exception {
		menu(1);
		// The profile form is a Form shown in place of the canvas. Its fields are filled by
		// reflection, and Save is fired by calling commandAction with the shown form.
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof Form, 3000));
		FeedbackForm f = AppResources.getFeedbackForm();
		((TextField) get(f, "nameField")).setString("Asha Rao");
		((TextField) get(f, "phoneField")).setString("0044123456789");
		((TextField) get(f, "emailField")).setString("asha@mail.example");
		f.commandAction((Command) get(f, "saveCommand"), (Form) Phone.current());
		assertTrue(Phone.waitFor(() -> Phone.current() == AppResources.screenCanvas, 3000));
		// Saving puts the name in the uploader's slot 3, and opening the form again shows the
		// saved phone number.
		assertEquals("Asha Rao", AppResources.uploader.get(3));
		menu(1);
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof Form, 3000));
		assertEquals("0044123456789", ((TextField) get(f, "phoneField")).getString());
		// Back closes the form and returns to the canvas.
		f.commandAction((Command) get(f, "backCommand"), (Form) Phone.current());
		assertTrue(Phone.waitFor(() -> Phone.current() == AppResources.screenCanvas, 3000));
	}

	@Test
	public void e_helpAndAbout() throws Exception {
		menu(2);
		assertTrue(screen() instanceof Storage);
		assertEquals("Help", screen().getTitle());
		LiveTest.open(Phone.SOFT_RIGHT, HomeScreen.class);
		menu(3);
		assertEquals("About", screen().getTitle());
		LiveTest.open(Phone.SOFT_RIGHT, HomeScreen.class);
	}

	@Test
	public void f_cancelAndNoServer() throws Exception {
		// Counts the requests so far, so the last line can check that the cancel and the failed
		// connection together add at most one request.
		int before = Phone.server.received().size();
		top();
		// FIRE on the first entry starts loading live matches, and SOFT_RIGHT while the session
		// box is up cancels the load. The app then stays on Home with the live matches listener
		// cleared.
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitFor(() -> AppResources.getSession().visible, 3000));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.pause(3000);
		assertTrue(screen() instanceof HomeScreen);
		assertEquals(null, AppResources.getLiveMatches().listener);
		String port = System.getProperty("http.proxyPort");
		// Port 1 as the HTTP proxy makes the next request fail to connect. The finally block puts
		// the old port back so later tests reach the server again.
		System.setProperty("http.proxyPort", "1");
		try {
			Phone.press(Phone.DOWN);
			Phone.press(Phone.FIRE);
			assertTrue(Phone.waitFor(() -> AppResources.screenCanvas.active, 8000));
			// The failure opens a panel on the canvas whose message data has Error as its second
			// entry.
			assertEquals("Error", ((DataList) get(AppResources.screenCanvas, "messageData")).get(1));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.server.received().size() <= before + 1);
	}

	@Test
	public void g_exit() throws Exception {
		// SOFT_RIGHT on Home opens panel mode 6, whose third line reports the upload.
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(6, AppResources.screenCanvas.panelMode);
		assertTrue(((DataList) get(AppResources.screenCanvas, "messageData")).get(2).toString().startsWith("Upload:"));
		// A second SOFT_RIGHT closes the panel without leaving. Asking again and answering
		// SOFT_LEFT leaves the canvas.
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(!AppResources.screenCanvas.active);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor(() -> Phone.current() != AppResources.screenCanvas, 5000));
	}
}
