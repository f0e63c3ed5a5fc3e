/*
 * Walks the Home jobs other than live matches with key presses: recent matches and a scorecard,
 * tournament results, the calendar, the saved profile, and the short and long help. Requests are
 * checked by their jc code, and screen state by reflection. Tests run in name order, and each goes
 * back to Home, where open waits before pressing.
 */
package com.rennevan.autumn.ui;

import static stubs.Phone.field;
import static com.rennevan.autumn.ui.Part4.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rennevan.autumn.main.UiResources;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import stubs.Phone;

/** The jobs reached from Home besides live matches: recent, results, calendar, profile, help. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeTest {

	@BeforeClass
	public static void boot() throws Exception {
		start();
	}

	/** Opens entry i of the Home list, or of Home's Menu when menu is true. */
	private static void open(boolean menu, int i) {
		// Waiting for Home first keeps the presses from going to a screen still on its way out.
		// Three UP presses bring the list to its top, or SOFT_LEFT opens the Menu; then i DOWN
		// presses pick entry i counted from 0.
		waitScreen(HomeScreen.class);
		if (menu) {
			Phone.press(Phone.SOFT_LEFT);
		} else {
			for (int k = 0; k < 3; k++) {
				Phone.press(Phone.UP);
			}
		}
		for (int k = 0; k < i; k++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
	}

	@Test
	public void a_recentMatchThenScorecard() throws Exception {
		open(false, 1);
		waitScreen(MatchListScreen.class);
		assertEquals(2, items(field(screen(), "matchList")).size());
		Phone.press(Phone.FIRE);
		waitScreen(ScorecardScreen.class);
		// The jc=9 request carries the selected match id right after mi=; if match 4 is selected,
		// the text starts with jc=9&mi=4&.
		assertTrue(last(9).startsWith("jc=9&mi=" + MatchListScreen.selectedMatchId + "&"));
		assertEquals(2, items(field(screen(), "matchData")).size());
		Phone.press(Phone.SOFT_RIGHT);
		waitScreen(MatchListScreen.class);
		Phone.press(Phone.SOFT_RIGHT);
		waitScreen(HomeScreen.class);
	}

	@Test
	public void b_resultsTablesAndResultText() throws Exception {
		open(false, 2);
		waitScreen(TournamentListScreen.class);
		assertEquals(2, items(field(screen(), "items")).size());
		Phone.press(Phone.FIRE);
		waitScreen(ResultsScreen.class);
		// The first tournament sends jc=15 with tourid=1 and has table rows. RIGHT sets the static
		// detail mode, and the groups are then set.
		assertTrue(last(15).startsWith("jc=15&tourid=1&"));
		assertFalse(items(field(screen(), "rawRows")).isEmpty());
		Phone.press(Phone.RIGHT);
		assertTrue(ResultsScreen.detailMode);
		assertNotNull(field(screen(), "groups"));
		Phone.press(Phone.SOFT_RIGHT);
		waitScreen(TournamentListScreen.class);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// The second tournament sends tourid=2 and shows a result text.
		assertTrue(Phone.waitFor(() -> last(15).startsWith("jc=15&tourid=2&"), 5000));
		waitScreen(ResultsScreen.class);
		assertEquals("New Zealand won the series 2-1", field(screen(), "resultText"));
		Phone.press(Phone.SOFT_RIGHT);
		waitScreen(TournamentListScreen.class);
		Phone.press(Phone.SOFT_RIGHT);
	}

	@Test
	public void c_calendar() throws Exception {
		open(false, 3);
		waitScreen(CalendarScreen.class);
		// The calendar request carries a time zone, and the screen holds seven items.
		assertTrue(last(2).contains("&tz="));
		assertEquals(7, ((Vector) field(screen(), "items")).size()); // 4 fixtures and 3 live matches
		Phone.press(Phone.SOFT_RIGHT);
	}

	@Test
	public void d_profileSavedAndShownAgain() throws Exception {
		open(true, 1);
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof Form, 5000));
		ReplyForm form = UiResources.getReplyForm();
		((TextField) field(form, "nameField")).setString("Asha Rao");
		((TextField) field(form, "phoneField")).setString("5550100");
		((TextField) field(form, "emailField")).setString("asha@mail.example");
		form.commandAction((Command) field(form, "saveCommand"), (Form) Phone.current());
		assertTrue(Phone.waitFor(() -> Phone.current() == UiResources.gameCanvas, 5000));
		((TextField) field(form, "nameField")).setString("");
		open(true, 1);
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof Form, 5000));
		assertEquals("Asha Rao", ((TextField) field(form, "nameField")).getString());
		// The saved email is also kept in slot 2 of the query builder.
		assertEquals("asha@mail.example", UiResources.queryBuilder.getValue(2));
		form.commandAction((Command) field(form, "backCommand"), (Form) Phone.current());
		assertTrue(Phone.waitFor(() -> Phone.current() == UiResources.gameCanvas, 5000));
	}

	@Test
	public void e_helpAndAbout() throws Exception {
		// Menu entry 2 opens the help screen with the static short flag set, and entry 3 opens it
		// with the flag cleared.
		open(true, 2);
		waitScreen(HelpScreen.class);
		assertTrue(HelpScreen.useShortHelp);
		Phone.press(Phone.SOFT_RIGHT);
		open(true, 3);
		waitScreen(HelpScreen.class);
		assertFalse(HelpScreen.useShortHelp);
		Phone.press(Phone.SOFT_RIGHT);
		waitScreen(HomeScreen.class);
	}
}
