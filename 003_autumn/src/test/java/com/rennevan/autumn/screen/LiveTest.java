/*
 * Walks the live match path with key presses: the live list, one match's score, and from the
 * score's menu the full scorecard, squad and player profile, and graphs. App state is checked
 * through reflection. Tests run in name order, and each leaves the app on the screen the next one
 * presses from. The static helpers start, screen, get and open are shared with HomeTest and
 * PanelTest.
 */
package com.rennevan.autumn.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.model.Profile;
import com.rennevan.autumn.ui.DataList;
import com.rennevan.autumn.ui.DrawItem;

import stubs.Phone;

/** Live matches, one match's live score and what its menu opens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LiveTest {

	@BeforeClass
	public static void start() throws Exception {
		// Boots the phone, answers the key setup wizard with the soft keys, and waits up to 5 s
		// for the main canvas.
		Phone.boot();
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.waitFor(() -> Phone.current() == AppResources.screenCanvas, 5000));
	}

	static BaseScreen screen() {
		return AppResources.screenCanvas.currentScreen;
	}

	/** A field of the app's own state, private ones too. */
	static Object get(Object o, String name) {
		// Climbs from the object's class through its superclasses, because getDeclaredField finds
		// only fields declared on that exact class. The first class that declares the name wins,
		// so a subclass field hides a parent's field of the same name.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (ReflectiveOperationException e) {
				// look in the superclass
			}
		}
		// Reached only when no class in the chain declares the name.
		throw new IllegalArgumentException(name);
	}

	/** Presses a key, then waits for the screen and closes the panels (polls, alerts) that pop up over it. */
	static void open(int key, Class<?> screen) {
		Phone.press(key);
		// Waits up to 10 s for the wanted screen with the loading box gone, then 1.5 s more for
		// panels to arrive. Each SOFT_RIGHT closes one panel, repeated while the canvas reports
		// one as active.
		assertTrue(Phone.waitFor(() -> screen.isInstance(screen()) && !AppResources.getSession().visible, 10000));
		Phone.pause(1500);
		while (AppResources.screenCanvas.active) {
			Phone.press(Phone.SOFT_RIGHT);
			Phone.pause(1000);
		}
	}

	/** Opens entry n of the live score's menu. */
	static void menu(int n, Class<?> screen) {
		// Entries count from 0 after SOFT_LEFT opens the menu: 0 is the full scorecard, 1 the
		// squad, and 3 and 4 the two graphs, as the tests use them.
		Phone.press(Phone.SOFT_LEFT);
		for (int i = 0; i < n; i++) {
			Phone.press(Phone.DOWN);
		}
		open(Phone.FIRE, screen);
	}

	@Test
	public void a_liveMatchesList() throws Exception {
		open(Phone.FIRE, LiveMatchesScreen.class);
		Vector matches = (Vector) get(screen(), "matches");
		// There are three live matches. The first is selected with id 1, and the layer's first
		// item draws its details.
		assertEquals(3, matches.size());
		assertEquals("India v Australia", ((Profile) matches.elementAt(0)).title);
		assertEquals(1, LiveMatchesScreen.selectedMatchId);
		DrawItem detail = (DrawItem) ((DataList) get(AppResources.screen, "items")).get(0);
		assertEquals(((Profile) matches.elementAt(0)).details, detail.text);
		// DOWN and UP move the selection and the static selected id with it, from 1 to 2 and back.
		Phone.press(Phone.DOWN);
		assertEquals(2, LiveMatchesScreen.selectedMatchId);
		Phone.press(Phone.UP);
		assertEquals(1, LiveMatchesScreen.selectedMatchId);
		// The list's listener thread runs with request type 10 and is still alive.
		assertEquals(10, AppResources.getLiveMatches().listener.getRequestType());
		assertTrue(AppResources.getLiveMatches().listener.isAlive());
	}

	@Test
	public void b_liveScore() throws Exception {
		open(Phone.FIRE, ScoreCardScreen.class);
		ScoreCardScreen s = (ScoreCardScreen) screen();
		// The title joins the team names with VS, the score data has 40 entries, and a request
		// thread of type 1 stays alive.
		assertEquals("India VS Australia", s.getTitle());
		assertEquals(40, ((DataList) get(s, "scoreData")).size());
		assertNotNull(ScoreCardScreen.pendingText);
		assertEquals(1, s.requestThread.getRequestType());
		assertTrue(s.requestThread.isAlive());
	}

	@Test
	public void c_fullScoreCard() throws Exception {
		menu(0, Counter.class);
		Counter c = (Counter) screen();
		// The scorecard opens on 1st Inning, where the first cell of row 2 is a player name; RIGHT
		// moves to innings index 1.
		assertEquals("1st Inning", c.getTitle());
		assertEquals("Arjun Mehta", ((DataList) c.rows.elementAt(2)).get(0));
		Phone.press(Phone.RIGHT);
		assertEquals(1, c.inningsIndex);
		open(Phone.SOFT_RIGHT, ScoreCardScreen.class);
	}

	@Test
	public void d_squadAndProfile() throws Exception {
		menu(1, PlayerProfilesList.class);
		// The squad lists eleven players, and FIRE opens the first one's profile, whose first
		// entry is the name.
		assertEquals(11, ((DataList) get(screen(), "players")).size());
		open(Phone.FIRE, PlayerProfileScreen.class);
		assertEquals("Arjun Mehta", ((DataList) get(screen(), "profileData")).get(0));
		open(Phone.SOFT_RIGHT, PlayerProfilesList.class);
		open(Phone.SOFT_RIGHT, ScoreCardScreen.class);
	}

	@Test
	public void e_graphs() throws Exception {
		menu(3, GraphScreen.class);
		// Menu entry 3 opens the graph with the static batting flag false and entry 4 with it
		// true.
		assertTrue(!GraphScreen.batting);
		assertNotNull(get(screen(), "graphData"));
		open(Phone.SOFT_RIGHT, ScoreCardScreen.class);
		menu(4, GraphScreen.class);
		assertTrue(GraphScreen.batting);
		open(Phone.SOFT_RIGHT, ScoreCardScreen.class);
	}

	@Test
	public void f_backToList() throws Exception {
		open(Phone.SOFT_RIGHT, LiveMatchesScreen.class);
		// Back from the score to the list, the list must set a listener again within 8 s.
		assertTrue(Phone.waitFor(() -> AppResources.getLiveMatches().listener != null, 8000));
	}
}
