/*
 * Walks the current-matches list and the jobs of a live match on one boot, in name order, since
 * later tests rely on earlier state. b_ registers the user that the quiz and poll replies in d_
 * use, and e0_ clears MainMidlet.ALERT_ADS before e_. boot wraps the emulator's Device in a proxy
 * that records vibrate durations. option() returns to the live score, waits for its next update
 * and opens a row of its Menu. backTo() presses the right soft key until a screen type shows.
 * Pop-ups are told apart by popup().messageType, and screen fields are read through field().
 */
package com.rennevan.autumn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import stubs.Data;
import stubs.Phone;
import unnamed.BaseScreen;
import unnamed.CommentaryScreen;
import unnamed.ErrorScreen;
import unnamed.GraphMenu;
import unnamed.HighlightsScreen;
import unnamed.HomeScreen;
import unnamed.InfoScreen;
import unnamed.LiveBallScreen;
import unnamed.LiveScreen;
import unnamed.MatchDetailScreen;
import unnamed.MessagePanel;
import unnamed.NumberInputScreen;
import unnamed.PlayerProfileScreen;
import unnamed.RecordStorage;
import unnamed.RegistrationForm;
import unnamed.ResultScreen;
import unnamed.RulesScreen;
import unnamed.ScorecardScreen;
import unnamed.TournamentScreen;

/** Current matches and the jobs of a live match, one boot, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LiveMatchTest {
	/**
	 * Set once by boot and shared by every test and helper.
	 */
	static AppContext app;
	/**
	 * A copy-on-write list, since the proxy adds to it on the app's threads while tests read it.
	 */
	static final List<Integer> vibrations = new CopyOnWriteArrayList<>();

	@BeforeClass
	public static void boot() throws Exception {
		app = Jobs.toMenu();
		MainMidlet.ALERT_ADS = true; // no alert ad until e_ asks for it: the event pop-ups before show their own pictures
		// Each Device call goes through a dynamic proxy to the original device, so the emulator
		// still vibrates; vibrate calls first record their int argument.
		Device device = DeviceFactory.getDevice();
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] {Device.class},
				(p, m, a) -> {
					if (m.getName().equals("vibrate")) {
						vibrations.add((Integer) a[0]);
					}
					return m.invoke(device, a);
				}));
	}

	static MessagePanel popup() {
		// The MessagePanel behind the canvas pop-up, whose messageType and fields the tests check.
		return app.getMenuCodes();
	}

	static long updates() {
		// Counts every request so far whose path ends with /live-update.action; the count rises as
		// the live score polls.
		return Phone.server.received().stream().filter(r -> r.path.endsWith("/live-update.action")).count();
	}

	/** Back to the live score, waits for its next update, closes a pop-up on it, opens option row of its Menu. */
	static void option(int row) {
		// Taken before backTo, so only an update that arrives after returning ends the wait; the
		// 700 ms pause lets a pop-up from that update appear and be closed before the Menu key.
		long before = updates();
		backTo(HomeScreen.class);
		Phone.waitFor(() -> updates() > before, 5000);
		Phone.pause(700);
		if (app.mainCanvas.popupVisible) {
			Phone.press(Phone.SOFT_RIGHT);
		}
		Phone.press(Phone.SOFT_LEFT);
		for (int i = 0; i < row; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
	}

	/** Presses the right soft key (Back, or Ok/Cancel/No of a pop-up) until a screen of type shows. */
	static void backTo(Class<? extends BaseScreen> type) {
		// At most 6 presses, each after a wait of up to 1.5 s for the screen, so about 9 s at
		// worst; the last check fails with the type's name.
		for (int i = 0; i < 6 && !Jobs.screen(type, 1500); i++) {
			Phone.press(Phone.SOFT_RIGHT);
		}
		assertTrue(type.getSimpleName(), Jobs.screen(type, 100));
	}

	@Test
	public void a_currentMatchesPolled() throws Exception {
		int before = Phone.server.received().size();
		Jobs.open(0);
		assertTrue(Jobs.screen(ErrorScreen.class, 8000));
		// The server's data holds three current matches.
		assertTrue(Phone.waitFor(() -> ((String[]) field("captions")).length == 3, 5000));
		// Counts only requests made after `before`; two list requests within 32 s show that the
		// list polls repeatedly.
		assertTrue("polled", Phone.waitFor(() -> Phone.server.received().subList(before, Phone.server.received().size()).stream()
				.filter(r -> r.path.endsWith("/live-matches.action")).count() >= 2, 32000));
	}

	@Test
	public void b_liveScoreAndPollRepliedAfterRegistering() throws Exception {
		assertTrue(Jobs.screen(ErrorScreen.class, 8000)); // the list again once its poll's loading overlay is gone
		Phone.press(Phone.FIRE);
		assertTrue(Jobs.screen(HomeScreen.class, 8000));
		// Fire on the first row opens match 1.
		assertEquals(1, ErrorScreen.matchId);
		assertTrue(Phone.waitFor(() -> field("matchData") != null, 5000));
		Object data = field("matchData");
		assertEquals("Aus", Phone.field(data, "battingTeamName"));
		assertTrue(((Object[]) Phone.field(data, "batsmen")).length > 0);
		assertNotNull("ticker", field("message"));
		// Type 9 is the poll pop-up.
		assertTrue("poll", Phone.waitFor(() -> app.mainCanvas.popupVisible && popup().messageType == 9, 8000));
		Phone.press(Phone.SOFT_LEFT); // Reply
		// Replying while unregistered brings up the same registration prompt, type 26, as feedback
		// does.
		assertEquals("registration first", 26, popup().messageType);
		Phone.press(Phone.SOFT_LEFT); // Yes: the form, then the phone check by SMS
		assertTrue(Jobs.screen(RegistrationForm.class, 3000));
		Phone.press(Phone.DOWN);
		Jobs.type("5550188");
		Phone.press(Phone.DOWN);
		Jobs.type("fan@example.com");
		Set<String> shown = ConcurrentHashMap.newKeySet(); // the pop-up texts of the frames the phone shows from now on
		// Records, for each repainted frame, the pop-up text or "" when no pop-up is up, so a
		// short-lived pop-up can be checked afterwards.
		DisplayRepaintListener frames = image -> shown.add(app.mainCanvas.popupVisible ? String.valueOf(Phone.field(popup(), "message")) : "");
		DisplayComponent screen = ((EmulatorContext) Phone.field(DeviceFactory.getDevice().getDeviceDisplay(), "context")).getDisplayComponent();
		screen.addDisplayRepaintListener(frames);
		String thanks = "Thank you for registering with CricketCompanion.";
		// The server's own received list, which the thread below locks.
		List<?> requests = (List<?>) Phone.field(Phone.server, "received");
		new Thread(() -> { // once registered, the network is slow: the vote's answer comes after a frame or more
			for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Phone.pause(1)) {
				synchronized (requests) {
					// Polls every millisecond for up to 30 s until a registration request shows
					// up. It then holds the list's lock until the thanks frame is drawn or 5 s
					// pass, so anything else that synchronizes on that list waits as well.
					if (requests.toString().contains("/user/user-reg.action")) {
						Phone.waitFor(() -> shown.contains(thanks), 5000);
						return;
					}
				}
			}
		}).start();
		Phone.press(Phone.SOFT_LEFT); // Register
		// Votes are keyed by the user id kept in slot 0 of prefs.
		assertTrue("vote sent", Phone.waitFor(() -> Data.get().poll(1).votes.containsKey(app.prefs.getValue(0)), 15000));
		assertTrue(Phone.waitFor(() -> shown.stream().anyMatch(t -> t.startsWith("Thank you for voting")), 5000));
		screen.removeDisplayRepaintListener(frames);
		// The registration thanks must have been drawn as well as the vote thanks.
		assertTrue(shown.contains(thanks));
		Phone.press(Phone.SOFT_RIGHT); // Ok
	}

	@Test
	public void c_starOpensAlertPreferences() {
		assertTrue(Jobs.screen(HomeScreen.class, 8000));
		// Key code 42 is the MIDP star key.
		Phone.press(42);
		assertTrue(Jobs.screen(RulesScreen.class, 5000));
		// Three FIRE and DOWN pairs switch on the first three options, which later read "1" in
		// prefs slots 21 to 23.
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.FIRE);
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.SOFT_LEFT); // Save; vibration chosen: its explanation first
		assertTrue(Jobs.screen(InfoScreen.class, 5000));
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Jobs.screen(HomeScreen.class, 8000));
		assertEquals("1", app.prefs.getValue(21));
		assertEquals("1", app.prefs.getValue(22));
		assertEquals("1", app.prefs.getValue(23));
	}

	@Test
	public void d_quizAndPollRepliesAndMessage() throws Exception {
		backTo(ErrorScreen.class); // open the match again
		Phone.press(Phone.FIRE);
		// Type 11 is the quiz pop-up; DOWN and FIRE pick an answer before Reply.
		assertTrue("quiz", Phone.waitFor(() -> app.mainCanvas.popupVisible && popup().messageType == 11, 8000));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_LEFT); // Reply
		assertTrue(Phone.waitFor(() -> Data.get().quiz(1).entries.containsKey(app.prefs.getValue(0)), 5000));
		// Type 5 is the result pop-up shown after a reply.
		assertTrue("result", Phone.waitFor(() -> app.mainCanvas.popupVisible && popup().messageType == 5, 5000));
		option(3); // the commentary polls for the match's pop-ups too: the message pops up there
		assertTrue(Jobs.screen(CommentaryScreen.class, 8000));
		// Type 13 is the match message; its text must match message 1 in the server's data.
		assertTrue("message", Phone.waitFor(() -> app.mainCanvas.popupVisible && popup().messageType == 13
				&& Data.get().message(1).text.equals(Phone.field(popup(), "message")), 8000));
		backTo(ErrorScreen.class);
		Phone.press(Phone.FIRE); // the match again: the next pop-up is not the message
		assertTrue(Phone.waitFor(() -> app.mainCanvas.popupVisible, 8000));
		// After the message, reopening shows type 8, and the message with mi=1 has been requested
		// exactly once.
		assertEquals(8, popup().messageType);
		assertEquals(1, Phone.server.received().stream().filter(r -> r.path.endsWith("/message.action") && r.text().contains("&mi=1&")).count());
		backTo(ErrorScreen.class);
		Phone.press(Phone.DOWN); // the second match: its poll
		Phone.press(Phone.FIRE);
		assertTrue("poll", Phone.waitFor(() -> app.mainCanvas.popupVisible && popup().messageType == 9, 8000));
		Phone.press(Phone.SOFT_LEFT); // Reply
		assertTrue(Phone.waitFor(() -> Data.get().poll(2).votes.containsKey(app.prefs.getValue(0)), 5000));
		assertTrue("result", Phone.waitFor(() -> app.mainCanvas.popupVisible && popup().messageType == 5, 5000));
		backTo(ErrorScreen.class);
		// Back to the first match, so the tests that follow work on match 1.
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertTrue(Jobs.screen(HomeScreen.class, 8000));
	}

	@Test
	public void e0_fourAndSixPopUpWithTheirOwnPictures() throws Exception {
		java.util.Map<Integer, String> shown = new java.util.HashMap<>();
		// Up to 40 reopenings, stopping once types 2 and 4 have both been seen with a picture.
		// Each picture is told apart by identity with the cached four and six images.
		for (int i = 0; i < 40 && shown.size() < 2; i++) {
			backTo(ErrorScreen.class); // open the match again: the score moves on a ball
			Phone.press(Phone.FIRE);
			if (Phone.waitFor(() -> app.mainCanvas.popupVisible && (popup().messageType == 2 || popup().messageType == 4) && Phone.field(popup(), "image") != null, 2500)) {
				Object image = Phone.field(popup(), "image");
				shown.put(popup().messageType, Phone.field(popup(), "title") + ", " + (image == app.getImageCache().getFour() ? "four"
						: image == app.getImageCache().getSix() ? "six" : "other") + " picture");
			}
		}
		Phone.press(Phone.SOFT_RIGHT);
		// Cleared before the asserts, so e_ runs with alert ads on even if this test fails.
		MainMidlet.ALERT_ADS = false;
		// Type 4 is the four and type 2 the six.
		assertEquals("Four, four picture", shown.get(4));
		assertEquals("Six, six picture", shown.get(2));
	}

	@Test
	public void e_eventAlertWithAdAndVibration() throws Exception {
		// the first event alert asks the ad server for the pop-up ad (sp_id=34) and keeps it; the alerts after it show it
		for (int i = 0; i < 20 && !(eventAlert() && Phone.field(popup(), "image") != null); i++) {
			backTo(ErrorScreen.class); // open the match again
			Phone.press(Phone.FIRE);
			Phone.waitFor(() -> app.mainCanvas.popupVisible, 2500);
		}
		assertTrue("event alert", eventAlert());
		// 800 is the duration the proxy recorded for the alert's vibration.
		assertTrue("vibration", vibrations.contains(800));
		assertNotNull("pop-up ad", Phone.field(popup(), "image"));
		// sp_id=34 is the pop-up ad's request; loadBrief then finds it saved.
		assertTrue(Phone.server.received().stream().anyMatch(r -> r.path.contains("/adds/ad-request.action?jc=45&sp_id=34&")));
		assertNotNull("kept", RecordStorage.getInstance().loadBrief());
		Phone.press(Phone.SOFT_RIGHT);
	}

	static boolean eventAlert() {
		// Message types 1 to 4 inclusive count as event alerts.
		return app.mainCanvas.popupVisible && popup().messageType >= 1 && popup().messageType <= 4;
	}

	@Test
	public void f_fullScorecard() throws Exception {
		option(0);
		assertTrue(Jobs.screen(ScorecardScreen.class, 8000));
		// jc=7&mi=1 asks for match 1's full scorecard.
		assertTrue(Jobs.request("/live/full-score-card.action", 100).text().startsWith("jc=7&mi=1"));
		assertTrue(((unnamed.AdSource) field("inningsList")).size() >= 1);
		backTo(HomeScreen.class);
	}

	@Test
	public void g_squadPlayerProfileAndWagonWheel() throws Exception {
		option(1);
		assertTrue(Jobs.screen(MatchDetailScreen.class, 5000));
		Phone.press(Phone.FIRE);
		assertTrue(Jobs.screen(LiveScreen.class, 8000));
		// The squad list has 11 captions.
		assertEquals(11, ((String[]) field("captions")).length);
		Phone.press(Phone.FIRE);
		assertTrue(Jobs.screen(PlayerProfileScreen.class, 8000));
		assertTrue(Phone.waitFor(() -> field("profile") != null, 3000));
		assertEquals("Arjun Mehta", Phone.field(field("profile"), "name"));
		Phone.press(Phone.SOFT_LEFT); // Wagon Wheels
		assertTrue(Jobs.screen(LiveBallScreen.class, 8000));
		// The wagon wheel is asked for the first player's pid, 101.
		assertTrue(Jobs.request("/live/wagon-graph.action", 100).text().startsWith("jc=4&mi=1&pid=101&"));
		assertTrue(Phone.waitFor(() -> field("picture") != null, 3000));
		backTo(HomeScreen.class);
	}

	@Test
	public void h_graphsAndTeamWagonWheel() throws Exception {
		option(2);
		assertTrue(Jobs.screen(GraphMenu.class, 5000));
		Phone.press(Phone.FIRE); // 1st innings
		assertTrue(Jobs.screen(TournamentScreen.class, 8000));
		assertTrue(Phone.waitFor(() -> field("picture") != null, 3000));
		backTo(GraphMenu.class);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		// The third graph menu row sends gc=5.
		Phone.press(Phone.FIRE); // run rate
		assertTrue(Jobs.request("/overs-graph-data.action", 5000).text().contains("gc=5"));
		backTo(GraphMenu.class);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE); // wagon wheels: a team
		assertTrue(Jobs.screen(MatchDetailScreen.class, 5000));
		Phone.press(Phone.FIRE);
		assertTrue(Jobs.screen(LiveBallScreen.class, 8000));
		assertTrue(Phone.waitFor(() -> field("picture") != null, 3000));
		backTo(HomeScreen.class);
	}

	@Test
	public void i_commentaryPolled() throws Exception {
		option(3);
		assertTrue(Jobs.screen(CommentaryScreen.class, 8000));
		assertTrue(Phone.waitFor(() -> ((unnamed.AdSource) field("lines")).count() > 0, 5000));
		int before = Phone.server.received().size();
		// A fresh commentary request within 30 s shows that the screen polls.
		assertTrue("polled", Phone.waitFor(() -> Phone.server.received().subList(before, Phone.server.received().size()).stream()
				.anyMatch(r -> r.path.endsWith("/live/commentry.action")), 30000));
		backTo(HomeScreen.class);
	}

	@Test
	public void j_matchInfo() throws Exception {
		option(4);
		assertTrue(Jobs.screen(ResultScreen.class, 8000));
		// Match info reuses the live-update request with minfo=1.
		assertTrue(Jobs.request("/live/live-update.action", 100).text().contains("minfo=1"));
		assertTrue(((unnamed.AdSource) field("lines")).count() > 3);
		backTo(HomeScreen.class);
	}

	@Test
	public void k_highlightsPagedByFive() throws Exception {
		option(5);
		assertTrue(Jobs.screen(HighlightsScreen.class, 8000));
		HighlightsScreen h = Jobs.current();
		// firstIndex and lastIndex are inclusive, so a difference of 4 is a page of five.
		assertEquals(4, h.lastIndex - h.firstIndex);
		int first = h.firstIndex;
		Phone.pause(500);
		Phone.press(Phone.SOFT_LEFT); // Menu
		Phone.press(Phone.FIRE); // Previous
		assertTrue(Phone.waitFor(() -> h.firstIndex == first - 5, 5000));
		// With first = 10, Previous asks for si=5&ei=9.
		assertTrue(Jobs.request("/match-high-light.action", 5000).text().contains("&si=" + (first - 5) + "&ei=" + (first - 1)));
		backTo(HomeScreen.class);
	}

	@Test
	public void l_sendMatchStatusBySms() throws Exception {
		option(6);
		// Both conditions are needed: the number screen is current and its TextBox is on display.
		assertTrue(Phone.waitFor(() -> app.mainCanvas.getCurrentScreen() instanceof NumberInputScreen
				&& Phone.current() instanceof TextBox, 5000));
		((TextBox) Phone.current()).setString("5550100");
		Phone.command("Send");
		assertTrue(Phone.waitFor(() -> app.mainCanvas.popupVisible && "Message Sent Successfully.".equals(Phone.field(popup(), "message")), 5000));
	}

	static Object field(String name) {
		// Reads a named field of whichever screen the canvas shows now.
		return Phone.field(app.mainCanvas.getCurrentScreen(), name);
	}
}
