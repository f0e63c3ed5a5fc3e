/*
 * Covers the Schedule and Results menus against the stub server. The first test moves between the
 * series and date views of the calendar and checks that favourite matches are kept and an alarm is
 * registered. The second walks from a series through its result types and results table down to a
 * scorecard. The third checks that a brand update is stored and that the new header and splash are
 * shown. No method order is fixed, so each test opens its menu entry itself.
 */
package com.rennevan.autumn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.AlarmRegistry;
import stubs.Phone;
import unnamed.FavoriteMatchesScreen;
import unnamed.GroupScreen;
import unnamed.ListScreen;
import unnamed.MainMenu;
import unnamed.ResultsScreen;
import unnamed.ScorecardScreen;
import unnamed.TipScreen;

/** Schedule (series / date views, a series' matches, favourites and their alarm) and Results. */
public class ScheduleResultsTest {
	@BeforeClass
	public static void start() throws Exception {
		Jobs.toMenu();
	}

	@Test
	public void scheduleBySeriesAndDateWithFavouritesAndAlarm() throws Exception {
		Jobs.open(Jobs.SCHEDULE);
		assertTrue("calendar", Jobs.screen(FavoriteMatchesScreen.class, 8000));
		// The calendar request sends jc=2 followed by the time zone.
		assertTrue(Jobs.request("/calendar.action", 0).text().startsWith("jc=2&tz="));
		Phone.press(Phone.FIRE);
		assertTrue("a series' matches", Jobs.screen(TipScreen.class, 3000));
		String[] rows = (String[]) Phone.field(Jobs.current(), "captions");
		assertTrue(rows[0], rows[0].startsWith("* [")); // every match is a favourite until teams are chosen
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Jobs.screen(FavoriteMatchesScreen.class, 3000));
		// The left soft key toggles the view; mode 0 is the date-wise view.
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("date view", 0, Phone.field(Jobs.current(), "mode"));
		assertTrue("favourites kept", Phone.waitFor(() -> !Jobs.app.getFavoriteMatches().equals(""), 3000));
		// The favourite-matches value must parse as a number, and it must equal the time the alarm
		// registry holds for the MIDlet class.
		assertTrue("alarm", Phone.waitFor(() -> Long.valueOf(Jobs.app.getFavoriteMatches()).equals(AlarmRegistry.alarms.get(MainMidlet.class.getName())), 3000));
		// Sixteen DOWN presses from the first row land on the last row whenever the list has at
		// most 17 matches and the selection does not wrap.
		for (int i = 0; i < 16; i++) {
			Phone.press(Phone.DOWN);
		}
		assertEquals("last match selected", ((Vector) Phone.field(Jobs.current(), "matches")).size() - 1, Phone.field(Jobs.current(), "selectedIndex"));
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Jobs.screen(MainMenu.class, 3000));
	}

	@Test
	public void resultsSeriesTypesTableAndScorecard() throws Exception {
		Jobs.open(Jobs.RESULTS);
		assertTrue("series", Jobs.screen(GroupScreen.class, 8000));
		Phone.press(Phone.FIRE);
		assertTrue("result types", Jobs.screen(ListScreen.class, 8000));
		assertTrue(Jobs.request("/recent-series-types.action", 0).text().startsWith("jc=46&tid="));
		Phone.press(Phone.FIRE);
		assertTrue("results", Jobs.screen(ResultsScreen.class, 8000));
		assertTrue(Jobs.request("/recent-series-data.action", 0).text().startsWith("jc=15&tid="));
		// RIGHT then LEFT leaves the selection where it started, so FIRE opens the scorecard of
		// the first result.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		assertTrue("a result's scorecard", Jobs.screen(ScorecardScreen.class, 8000));
		assertNotNull(Jobs.request("/recent-match-data.action", 0));
	}

	@Test
	public void brandUpdateKeepsAndShowsNewHeaderAndSplash() throws Exception {
		// The brand update is not a menu action. It is sent because replies to the schedule
		// request say "ivb: N".
		Jobs.open(Jobs.SCHEDULE); // replies say "ivb: N" while the app's brand is not the server's
		assertTrue(Jobs.screen(FavoriteMatchesScreen.class, 8000));
		assertTrue(Jobs.request("/app-brand-update.action", 8000).text().startsWith("jc=25&brandId=5&"));
		// The first record of the "Brand" store must hold "7". The getRecordIds null check keeps
		// the poll from failing before the store exists.
		assertTrue("kept", Phone.waitFor(() -> Jobs.app.getRecordStoreHelper().getRecordIds("Brand") != null
				&& "7".equals(new String(Jobs.app.getRecordStoreHelper().readRecord("Brand", Jobs.app.getRecordStoreHelper().getRecordIds("Brand")[0]))), 8000));
		// The new header is 24 px high, and the canvas starts screen content at that same y.
		assertEquals("new header shown", 24, Jobs.app.getImageCache().getHeaderImage().getHeight());
		assertEquals(24, Jobs.app.mainCanvas.screenY);
		assertEquals("new splash", Jobs.app.mainCanvas.getHeight(), Jobs.app.getImageCache().getBrandBackground().getHeight());
		Phone.press(Phone.SOFT_RIGHT);
	}
}
