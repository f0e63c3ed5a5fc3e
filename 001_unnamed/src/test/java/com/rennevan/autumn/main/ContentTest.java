/*
 * Checks three content areas of the main menu on one shared boot: News, Cricket Genius, and the
 * menu entry the server adds. Each test starts with Jobs.open, which first returns to the main
 * menu. The news test checks that headlines are saved in NewsStore and that a second visit reads
 * them without a network request. The Genius test walks the hub's leader board, points and
 * seasons, and uses labels() to watch the scrolling labels held in the task queue. It finishes by
 * checking that the intro screen appears only once. The portal test opens each sub-menu from the
 * icon grid and comes back.
 */
package com.rennevan.autumn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Phone;
import unnamed.AboutScreen;
import unnamed.GalleryScreen;
import unnamed.DialogScreen;
import unnamed.FixtureScreen;
import unnamed.InfoScreen;
import unnamed.ItemListScreen;
import unnamed.IconListScreen;
import unnamed.PointsTableScreen;
import unnamed.LeaderboardScreen;
import unnamed.MainMenu;
import unnamed.NewsDetailScreen;
import unnamed.NewsStore;
import unnamed.ScoreScreen;
import unnamed.SeasonListScreen;
import unnamed.Strings;
import unnamed.TextLabel;

/** News, Cricket Genius and the server's own menu entry with its sub-menus. */
public class ContentTest {

	@BeforeClass
	public static void start() throws Exception {
		// Boots, answers the key wizard and waits for the server's menu entry, so the row
		// constants in Jobs are valid.
		Jobs.toMenu();
	}

	@Test
	public void newsHeadlinesKeptAndArticle() throws Exception {
		Jobs.open(Jobs.NEWS);
		assertTrue("headlines", Jobs.screen(Strings.class, 8000));
		// The headline screen's titles Vector must hold more than one entry.
		assertTrue(((Vector<?>) Phone.field(Jobs.current(), "titles")).size() > 1);
		// Record store "1" holds the saved headlines after the first fetch.
		assertTrue("kept in store 1", NewsStore.hasRecords("1"));
		Phone.press(Phone.FIRE);
		assertTrue("article", Jobs.screen(NewsDetailScreen.class, 8000));
		assertTrue(Jobs.request("/news/detail-news.action", 0).text().startsWith("jc=37&channelId=12&newsItemId="));
		// The first Back leaves the article and the second leaves the headlines.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Jobs.screen(MainMenu.class, 3000));
		// The number of requests before reopening; an equal count afterwards proves the headlines
		// came from the store with no network call.
		int asked = Phone.server.received().size();
		Jobs.open(Jobs.NEWS);
		assertTrue("headlines from the store", Jobs.screen(Strings.class, 3000));
		assertEquals(asked, Phone.server.received().size());
	}

	@Test
	public void geniusIntroBoardPagedPointsSeasons() throws Exception {
		Jobs.open(Jobs.GENIUS);
		assertTrue("intro", Jobs.screen(InfoScreen.class, 3000));
		Phone.press(Phone.SOFT_RIGHT);
		// The right soft key on the intro moves on to the hub.
		assertTrue("hub", Jobs.screen(ScoreScreen.class, 3000));
		Phone.press(Phone.FIRE);
		assertTrue("leader board", Jobs.screen(LeaderboardScreen.class, 8000));
		// The first SOFT_LEFT opens the Menu, whose selected entry is Next; the second selects it,
		// so page 2 is requested.
		Phone.press(Phone.SOFT_LEFT); // Menu: Next
		Phone.press(Phone.SOFT_LEFT); // Select
		assertTrue("page 2", Phone.waitFor(() -> Jobs.request("/leader-board.action", 0).text().startsWith("pn=2&"), 8000));
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Jobs.screen(ScoreScreen.class, 3000));
		// The second hub row, My Points, answers with a popup and not a screen.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue("my points", Phone.waitFor(() -> Jobs.app.mainCanvas.popupVisible, 8000));
		assertNotNull(Jobs.request("/my-points.action", 0));
		// Closes the points popup; the DOWN that follows reaches the third row, Seasons.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue("seasons", Jobs.screen(SeasonListScreen.class, 8000));
		assertTrue("its scrolling label", Phone.waitFor(() -> labels().contains("Season 2025"), 3000));
		Phone.press(Phone.FIRE);
		// Fire on the first season asks for that season's board with sid=1.
		assertTrue("a season's board", Phone.waitFor(() -> Jobs.request("/leader-board.action", 0).text().contains("&sid=1"), 8000));
		assertTrue(Jobs.screen(LeaderboardScreen.class, 3000));
		// The label belongs to the season list, so it is gone once the board is shown.
		assertFalse("no label of the seasons list", labels().contains("Season 2025"));
		Jobs.open(Jobs.GENIUS);
		// A second visit goes straight to the hub, skipping the intro.
		assertTrue("intro only once", Jobs.screen(ScoreScreen.class, 3000));
	}

	/** The texts of the scrolling labels the canvas draws over the current screen. */
	static List<String> labels() {
		List<String> texts = new ArrayList<>();
		try {
			// Reads the task queue's items Vector through Phone.field and casts each element to
			// TextLabel.
			for (Object label : (Vector<?>) Phone.field(Jobs.app.taskQueue, "items")) {
				texts.add(((TextLabel) label).text);
			}
		} catch (Exception e) {
			// Any failure, such as an element that is not a TextLabel, surfaces unchecked so
			// labels() fits in waitFor lambdas.
			throw new IllegalStateException(e);
		}
		return texts;
	}

	@Test
	public void serverMenuAndItsSubMenus() throws Exception {
		Jobs.open(Jobs.PORTAL);
		// The portal entry opens as an icon grid shown by DialogScreen.
		assertTrue("icon grid", Jobs.screen(DialogScreen.class, 8000));
		Phone.press(Phone.FIRE);
		assertTrue("icon list", Jobs.screen(IconListScreen.class, 8000));
		Phone.press(Phone.FIRE);
		assertTrue("fixtures", Jobs.screen(FixtureScreen.class, 8000));
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Jobs.screen(IconListScreen.class, 3000));
		// The second entry of the icon list is the points table.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue("points table", Jobs.screen(PointsTableScreen.class, 8000));
		// One Back to the icon list and a second to the grid.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Jobs.screen(DialogScreen.class, 3000));
		Class<?>[] types = {ItemListScreen.class, GalleryScreen.class, AboutScreen.class};
		// The grid must keep its selection across Back, so the single RIGHT in each pass moves one
		// icon further: the second, third and fourth icons open these types in turn.
		for (Class<?> type : types) {
			Phone.press(Phone.RIGHT);
			Phone.press(Phone.FIRE);
			assertTrue(type.getSimpleName(), Phone.waitFor(() -> type.isInstance(Jobs.current()), 8000));
			Phone.press(Phone.SOFT_RIGHT);
			assertTrue(Jobs.screen(DialogScreen.class, 3000));
		}
	}
}
