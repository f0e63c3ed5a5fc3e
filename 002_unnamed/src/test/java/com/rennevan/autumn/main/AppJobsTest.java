/*
 * Drives the app through key presses and checks what it asks a local test server and how its
 * screens and dialogs react. The cases are the update prompt, the Go To link box, a cut-short list
 * reply, forgot password and sign-in, and a favourite match's alarm. One app, started once at the
 * main menu, is shared by every test, and NAME_ASCENDING runs them in name order, so "aa" and "ab"
 * run between "a" and "b". Most tests go back to the main menu so the next one starts from there.
 * The z test ends the app, so it must sort last.
 */
package com.rennevan.autumn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Map;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import stubs.AlarmRegistry;
import stubs.Data;
import stubs.Phone;
import stubs.PortalProtocol;
import unnamed.CurrentMatchesScreen;
import unnamed.RegistrationScreen;
import unnamed.ScheduleScreen;

/**
 * The server's update prompt (12) and Go To link (22), forgot password and sign in with an account made on another
 * phone, a favourite match's alarm, by keys from the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppJobsTest {

	/**
	 * Shared by every test; built once in start and never rebuilt, so a test that leaves the app
	 * elsewhere changes where the next one begins.
	 */
	private static AppController app;

	@BeforeClass
	public static void start() throws Exception {
		app = Start.toMainMenu();
	}

	@Test
	public void a_updatePromptCancelKeepsTheApp() throws Exception {
		Start.mainItem(app, 0);
		// Type 12 is the server's update prompt; the wait allows up to ten seconds for the server
		// round trip.
		assertTrue(Phone.waitFor(() -> app.canvas.dialogOpen && app.getCalendarForm().alertType == 12, 10000));
		assertEquals("http://int.portal.example/autumn/download-app.action?ver=1.5", AppController.pendingUrl);
		// The right soft key cancels, so the app must stay active on its exit form with no dialog
		// left open.
		Start.key(app, Phone.SOFT_RIGHT);
		assertTrue(!app.canvas.dialogOpen && app.canvas.getCurrentScreen() == app.exitForm && app.canvas.active);
	}

	@Test
	public void aa_goToOrCancelOnAMatchLinkBoxLetsLivePollingGoOn() throws Exception {
		// the match's polls, quizzes and messages are seen: the server's link message comes alone
		String uc = app.stringTable.getValue(2);
		// String-table value 2 is the user code; c_ checks it against the code the server hands
		// out. Marking everything as seen by that code makes the link message the only thing the
		// poll can push.
		Data d = Data.get();
		d.polls.forEach(p -> p.votes.put(uc, 1));
		d.quizzes.forEach(q -> q.entries.put(uc, new String[0]));
		d.messages.forEach(m -> m.seenBy.add(uc));
		d.generalAlerts.forEach(g -> g.seenBy.add(uc));
		d.userMessages.forEach(m -> m.seenBy.add(uc));
		Start.mainItem(app, 0);
		Start.waitScreen(app, CurrentMatchesScreen.class);
		Start.press(app, Phone.FIRE);
		for (int key : new int[] {Phone.SOFT_LEFT, Phone.SOFT_RIGHT}) {
			assertTrue(Phone.waitFor(() -> app.canvas.dialogOpen && app.getCalendarForm().alertType == 22, 10000));
			// Counted before the key press, so the later wait needs at least one new live-update
			// request.
			long polls = polls();
			Start.key(app, key);
			// the link comes again with the next poll; the poll's pause is cut short
			Method get = PortalProtocol.class.getDeclaredMethod("get");
			Field links = PortalProtocol.class.getDeclaredField("links");
			get.setAccessible(true);
			links.setAccessible(true);
			((Map<?, ?>) links.get(get.invoke(null))).keySet().forEach(m -> ((Data.Message) m).seenBy.clear());
			// Interrupting the waiting poller cuts its sleep short, so the next poll comes within
			// the five-second wait.
			app.getAlertForm().pendingItem.interrupt();
			assertTrue("polls after " + key, Phone.waitFor(() -> polls() > polls, 5000));
		}
		// Only the left soft key, Go To, opens the browser; the right one cancels. Both still keep
		// polling alive.
		assertTrue(Start.browsed.contains("http://tickets.example/final"));
		Start.toMainMenu(app);
	}

	private static long polls() {
		// Counts the requests the server has logged for the live-update path; the count only
		// grows.
		return Phone.server.received().stream().filter(r -> r.path.contains("/live/live-update.action")).count();
	}

	@Test
	public void ab_aListReplyCutShortLeavesTheListTakingKeys() throws Exception {
		Start.mainItem(app, 0);
		Start.waitScreen(app, CurrentMatchesScreen.class);
		// the next poll's reply ends inside its first string
		HttpServer http = (HttpServer) Phone.field(Phone.server, "http");
		// The handler is registered for exactly this path, so only the list poll gets the cut
		// reply.
		http.createContext("/autumn//live/live-matches.action", ex -> {
			byte[] cut = {0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 10, 'L', 'o', 'r'};
			// Marks the reply with the same issimpledata header the server's normal replies carry,
			// so the app reads the body in its usual way.
			ex.getResponseHeaders().add("issimpledata", "Y");
			ex.sendResponseHeaders(200, cut.length);
			ex.getResponseBody().write(cut);
			ex.close();
		});
		try {
			// Interrupting the loader starts the next poll at once instead of after its pause.
			app.getScoreForm().loader.interrupt();
			assertTrue(Phone.waitFor(() -> app.canvas.dialogOpen, 10000));
		} finally {
			// Removed in finally so later tests get full replies even if the wait fails.
			http.removeContext("/autumn//live/live-matches.action");
		}
		Start.closeAlert(app);
		Start.key(app, Phone.DOWN);
		// A one-element array lets the lambda set a flag that the test thread can read.
		final boolean[] free = {false};
		// callSerially runs after the event thread has handled the DOWN key; if that key press
		// never ends, the flag stays false.
		app.display.callSerially(() -> free[0] = true);
		assertTrue("the key press ends", Phone.waitFor(() -> free[0], 3000));
		Start.toMainMenu(app);
	}

	@Test
	public void b_goToLinkOpensTheBrowser() throws Exception {
		// Advancing every match until it is no longer live leaves the server with no live match,
		// so it answers with the Go To prompt.
		for (Data.Match m : Data.get().matches) {
			while (m.live()) {
				m.advance();
			}
		}
		Start.mainItem(app, 0);
		assertTrue(Phone.waitFor(() -> app.canvas.dialogOpen && app.getCalendarForm().alertType == 22, 10000));
		// portal.txt nolive
		assertEquals("No live match", Phone.field(app.getCalendarForm(), "title"));
		assertEquals("No Cup match is live now. See the schedule of the Autumn T20 Cup on the web?", Phone.field(app.getCalendarForm(), "message"));
		Start.key(app, Phone.SOFT_LEFT);
		// The left soft key takes the link, so the schedule URL must reach the browser within
		// three seconds.
		assertTrue(Phone.waitFor(() -> Start.browsed.contains("http://wap.livescores.example/schedule"), 3000));
	}

	@Test
	public void c_forgotPasswordThenSignInKeepsTheUserCode() throws Exception {
		// The account is made straight at the server, so the app has never stored this user.
		String uc = register("jc=44&phone=9800000002&email=asha@mail.example&name=Asha&age=30&sex=Female&state=&uname=asha"
				+ "&pass=pw123&ma=Y&uc=&ivu=N&ver=1.4");
		// Menu item 3 opens the registration screen; the DOWN and FIRE presses that follow reach
		// the forgot-password form.
		Start.menuItem(app, 3);
		Start.waitScreen(app, RegistrationScreen.class);
		Start.key(app, Phone.DOWN);
		Start.key(app, Phone.FIRE);
		Start.key(app, Phone.DOWN);
		Start.key(app, Phone.DOWN);
		Start.key(app, Phone.FIRE);
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof Form, 3000));
		// setString runs on the event thread; field 1 of the form takes the user name.
		Start.serially(app, () -> ((TextField) ((Form) Phone.current()).get(1)).setString("asha"));
		Start.command(app, "Send");
		assertTrue(Phone.waitFor(() -> app.canvas.dialogOpen && Phone.current() == app.canvas, 5000));
		// The request body must begin with jc=44&stype=1&svalue=asha, the user name typed above.
		assertTrue(app.canvas.getCurrentScreen() == app.exitForm && Start.asked("/user/user-forgot-password.action").startsWith("jc=44&stype=1&svalue=asha"));
		Start.menuItem(app, 3);
		Start.waitScreen(app, RegistrationScreen.class);
		// Sign in: the first entry takes the user name, two entries down the password, and the
		// left soft key sends both.
		Start.key(app, Phone.FIRE);
		Start.type(app, "Ok", "asha");
		Start.key(app, Phone.DOWN);
		Start.key(app, Phone.FIRE);
		Start.type(app, "Ok", "pw123");
		Start.key(app, Phone.SOFT_LEFT);
		// String-table value 12 becomes the signed-in user name once the sign-in reply is handled.
		assertTrue(Phone.waitFor(() -> "asha".equals(app.stringTable.getValue(12)), 5000));
		assertTrue(Phone.waitFor(() -> app.canvas.dialogOpen && "Success".equals(Phone.field(app.getCalendarForm(), "title")), 3000));
		// The user code must be the one the server gave at registration, and value 1 the e-mail
		// from that registration.
		assertEquals(uc, app.stringTable.getValue(2));
		assertEquals("asha@mail.example", app.stringTable.getValue(1));
		assertEquals("Profile", app.dataSet.title);
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, unnamed.MainMenuScreen.class);
	}

	@Test
	public void d_favouriteMatchSetsTheAlarmThatStartsTheApp() throws Exception {
		final long[] alarm = {0};
		// a favourite whose match has begun is dropped; with none left no alarm is set, and the user is told
		app.getRecordStore().addRecord("7_1000_".getBytes(), "FavoriteMatches");
		// Rebuilding the alarm drops the started favourite; with no record left it reports the
		// cancellation.
		app.midlet.updateRegistry();
		assertTrue(Phone.waitFor(() -> app.canvas.dialogOpen && "Calendar scheduling cancelled!".equals(Phone.field(app.getCalendarForm(), "message")), 3000));
		assertTrue(app.getRecordStore().isEmpty("FavoriteMatches"));
		Start.closeAlert(app);
		Start.mainItem(app, 2);
		Start.waitScreen(app, ScheduleScreen.class);
		Start.press(app, Phone.SOFT_LEFT);
		// marked some seconds after the list came: the alarm keeps the match's start time
		Phone.pause(4000);
		Start.key(app, Phone.FIRE);
		// The alarm is read from the registry under the MIDlet's class name; the assignment inside
		// the lambda keeps the value for the later checks.
		assertTrue(Phone.waitFor(() -> (alarm[0] = AlarmRegistry.alarms.getOrDefault("com.rennevan.autumn.main.MainMidlet", 0L)) != 0, 3000));
		String saved = new String(app.getRecordStore().getRecord("FavoriteMatches", app.getRecordStore().getRecordIds("FavoriteMatches")[0]));
		// The match id is the text before the first underscore of the saved record.
		int id = Integer.parseInt(saved.substring(0, saved.indexOf('_')));
		assertEquals(id + "_" + alarm[0] + "_", saved);
		for (Data.Match m : Data.get().matches) {
			// Only the favourite match is checked; its start must lie within 2000 ms of the alarm.
			assertTrue(m.id != id || Math.abs(m.start - alarm[0]) < 2000);
		}
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, unnamed.MainMenuScreen.class);
	}

	@Test
	public void z_updateOpensTheBrowserAndEndsTheApp() throws Exception {
		// Runs last, after b_ has ended every live match, and leaves no running app for any later
		// test.
		Start.mainItem(app, 0);
		assertTrue(Phone.waitFor(() -> app.canvas.dialogOpen && app.getCalendarForm().alertType == 12, 10000));
		Start.key(app, Phone.SOFT_LEFT);
		// Taking the update must open the pending URL and stop the canvas.
		assertTrue(Phone.waitFor(() -> Start.browsed.contains(AppController.pendingUrl) && !app.canvas.active, 3000));
	}

	/** Registers a user as another phone would; returns the user code the server gave. */
	private static String register(String body) throws Exception {
		// Uses the test server's own port and the same /autumn path prefix as the app.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Phone.server.port() + "/autumn/user/user-reg.action").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		DataInputStream in = new DataInputStream(c.getInputStream());
		// The reply starts with a status int that must be 1, then a length-prefixed UTF-8 user
		// code.
		assertEquals(1, in.readInt());
		byte[] uc = new byte[in.readInt()];
		in.readFully(uc);
		return new String(uc, "UTF-8");
	}
}
