/*
 * Drives one app instance through the main menu's jobs by simulated key presses and checks three
 * things: what the app draws, what it asks the test server and what it stores. The instance is
 * made once in start and shared by every test. JUnit runs the tests in name order, so each test
 * begins where the one before left the app, and z_, which ends the app, must sort last. One test
 * swaps the server's handling of the schedule path for a wrapper that splits the reply in two, and
 * restores it in a finally block.
 */
package com.rennevan.autumn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.Phone;
import stubs.ScoreServer;
import unnamed.CommentScreen;
import unnamed.DownloadsScreen;
import unnamed.InfoScreen;
import unnamed.KeyWizardCanvas;
import javax.microedition.lcdui.TextBox;

import unnamed.MainMenuScreen;
import unnamed.RegistrationScreen;
import unnamed.ResultsScreen;

/** The menu, account and app jobs, from the main menu by keys, against the stand-in server (one phone, in order). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest {

	/**
	 * Set once by start and never replaced, so screens and stored values carry over from each test
	 * to the next.
	 */
	private static AppController app;

	@BeforeClass
	public static void start() throws Exception {
		app = Start.toMainMenu();
	}

	@Test
	public void a_helpAndPrivacyPolicyOpenTheBrowser() throws Exception {
		// These items only hand links to the browser, so the check is on the URLs the app asked to
		// open, polled for up to three seconds each.
		Start.mainItem(app, 6);
		assertTrue(Phone.waitFor(() -> Start.browsed.contains("http://wap.product.example/help.php?ver=1.4&telco=tcm"), 3000));
		Start.menuItem(app, 5);
		assertTrue(Phone.waitFor(() -> Start.browsed.contains("http://www.vendor.example/privacy.php"), 3000));
	}

	@Test
	public void b_aboutShowsVersionAndBuildDateOnceEachTime() throws Exception {
		// Runs twice, so a second opening of About is checked for rows added again and not only
		// for a correct first view.
		for (int i = 0; i < 2; i++) {
			Start.menuItem(app, 4);
			Start.waitScreen(app, InfoScreen.class);
			assertEquals("About", app.getInfoForm().title);
			String rows = rows(app.getInfoForm());
			// split with limit -1 keeps trailing empty pieces, so the piece count is the number of
			// matches plus one. A text holding the build date once gives two pieces and twice
			// gives three, even when it ends the text.
			assertTrue(rows, rows.contains("Version 1.4") && rows.split("12-12-2012", -1).length == 2);
			Start.press(app, Phone.SOFT_RIGHT);
			Start.waitScreen(app, MainMenuScreen.class);
		}
	}

	@Test
	public void c_preferencesAreKeptAndUsed() throws Exception {
		Start.menuItem(app, 1);
		Start.waitScreen(app, InfoScreen.class);
		// These keys change rows on the preferences screen and SOFT_LEFT saves them; the two
		// stored values checked below show what the save wrote.
		Start.key(app, Phone.FIRE);
		Start.key(app, Phone.DOWN);
		Start.key(app, Phone.DOWN);
		Start.key(app, Phone.DOWN);
		Start.key(app, Phone.FIRE);
		Start.press(app, Phone.SOFT_LEFT);
		Start.waitScreen(app, MainMenuScreen.class);
		assertEquals("1", app.stringTable.getValue(19));
		assertEquals("n", app.stringTable.getValue(22));
	}

	@Test
	public void ca_scheduleReadWhileItPaintsDrawsEveryMatchAndTakesKeys() throws Exception {
		// the server's schedule: its first match and the rest each wait until the test lets them go
		CountDownLatch first = new CountDownLatch(1);
		CountDownLatch rest = new CountDownLatch(1);
		// The server's HttpServer is read from its private field so a context can be added beside
		// its own. The longer path wins, so only this request path is served by the wrapper.
		HttpServer http = (HttpServer) Phone.field(Phone.server, "http");
		// handle is private, so it is opened by reflection and called from the new context; the
		// server builds its usual reply and only the way its bytes go out changes.
		Method handle = ScoreServer.class.getDeclaredMethod("handle", HttpExchange.class);
		handle.setAccessible(true);
		http.createContext("/autumn//calendar.action", ex -> {
			OutputStream out = ex.getResponseBody();
			// A null input leaves the request stream as it is, while the filter replaces the
			// response body, so the handler's writes pass through write below.
			ex.setStreams(null, new FilterOutputStream(out) {
				public void write(byte[] b, int off, int len) throws IOException {
					// The cut point skips an 8-byte head, then seven fields, each a big-endian
					// 4-byte length followed by that many bytes. With off 0 and a first length of
					// 5, end goes from 8 to 17. The split rests on the whole reply reaching this
					// stream in one write call.
					int end = off + 8;
					for (int i = 0; i < 7; i++) {
						end += 4 + ByteBuffer.wrap(b).getInt(end);
					}
					// Bytes up to end go out, flushed, only after first opens, and the remainder
					// only after rest opens, so the app reads the reply in two parts with a gap
					// the test controls.
					await(first);
					out.write(b, off, end - off);
					out.flush();
					await(rest);
					out.write(b, end, off + len - end);
				}
			});
			// InvocationTargetException is a ReflectiveOperationException, so a failure inside
			// handle also leaves as an IOException, the only checked type this handler may throw.
			try {
				handle.invoke(Phone.server, ex);
			} catch (ReflectiveOperationException e) {
				throw new IOException(e);
			}
		});
		Start.Content content = Start.record(app);
		try {
			// a paint of the schedule waits before its match rows while the rest is read
			content.hold = text -> text.contains(" v ");
			Start.mainItem(app, 2);
			first.countDown();
			assertTrue(Phone.waitFor(() -> app.canvas.getCurrentScreen() == app.getScheduleForm(), 5000));
			// the paint waits at its first row (or, mended, for the reading to end)
			Phone.waitFor(() -> content.waiting, 2000);
			// Taken before rest opens, so the liveness check below follows the very thread that
			// reads this reply.
			Thread reading = app.getScheduleForm().loader;
			rest.countDown();
			assertTrue(Phone.waitFor(() -> !reading.isAlive(), 5000));
			// Cleared once reading has ended, so only paints made after it count for the row
			// check.
			content.drawn.clear();
		} finally {
			// Resets hold so no later paint is held, and opens both latches, a no-op if already
			// open, so no server thread stays blocked even when an assertion above failed.
			content.hold = text -> false;
			first.countDown();
			rest.countDown();
			http.removeContext("/autumn//calendar.action");
		}
		Start.waitScreen(app, unnamed.ScheduleScreen.class);
		// Also unasserted: this only gives the screen up to three seconds to finish repainting
		// before its drawn text is read.
		Phone.waitFor(() -> !app.getScheduleForm().needsRepaint && !content.waiting, 3000);
		assertEquals(unnamed.ScheduleScreen.DATE_TAB, app.getScheduleForm().viewMode);
		java.util.List<String> rows = new java.util.ArrayList<>();
		for (Object match : app.getScheduleForm().entries) {
			rows.add(((unnamed.ScheduleItem) match).versionLabel);
		}
		// At least two matches are needed, and every match's versionLabel must be among the drawn
		// texts; the message prints both lists on failure.
		assertTrue(content.drawn + " " + rows, rows.size() > 1 && content.drawn.containsAll(rows));
		// rows.size() minus one DOWN presses move the selection from the first row to the last,
		// for example four presses for five matches.
		for (int i = 1; i < rows.size(); i++) {
			Start.key(app, Phone.DOWN);
		}
		unnamed.ScheduleItem last = (unnamed.ScheduleItem) app.getScheduleForm().entries.lastElement();
		// A fresh recorder painted by the event queue alone must hold exactly one text: the last
		// match's title, venue and time in that form.
		Start.Content label = new Start.Content();
		app.eventQueue.paint(label.getGraphics());
		assertEquals(java.util.Arrays.asList(last.title + " - " + last.venue + ", " + last.time), label.drawn);
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, MainMenuScreen.class);
	}

	@Test
	public void cb_scheduleOpensInTheSavedViewEveryTimeAndTheTimeZoneStays() throws Exception {
		Start.Content content = Start.record(app);
		// The view is still by date on entry here; the preference keys below then switch it.
		assertTrue("by date again", scheduleByDate(content));
		Start.menuItem(app, 1);
		Start.waitScreen(app, InfoScreen.class);
		// These keys change the schedule and time-zone rows that the info text check below reads;
		// SOFT_LEFT saves them.
		for (int key : new int[] {Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE}) {
			Start.key(app, key);
		}
		Start.press(app, Phone.SOFT_LEFT);
		Start.waitScreen(app, MainMenuScreen.class);
		// Opened twice, so the series view is shown to last across openings and not just once.
		assertTrue("by series", !scheduleByDate(content) && !scheduleByDate(content));
		content.drawn.clear();
		Start.menuItem(app, 1);
		Start.waitScreen(app, InfoScreen.class);
		assertTrue(content.drawn.toString(), content.drawn.contains("Schedule: Series wise") && content.drawn.contains("Time zone: Phone"));
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, MainMenuScreen.class);
	}

	/** Opens the schedule from the main menu and back; true when it showed the matches by date (rows "A v B"). */
	private static boolean scheduleByDate(Start.Content content) throws Exception {
		content.drawn.clear();
		Start.mainItem(app, 2);
		Start.waitScreen(app, unnamed.ScheduleScreen.class);
		// Rows of the by-date view join two sides with " v ", so any such drawn text counts as by
		// date; the assertion then ties that result to viewMode.
		boolean byDate = content.drawn.stream().anyMatch(row -> row.contains(" v "));
		assertEquals(byDate ? unnamed.ScheduleScreen.DATE_TAB : unnamed.ScheduleScreen.SERIES_TAB, app.getScheduleForm().viewMode);
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, MainMenuScreen.class);
		return byDate;
	}

	@Test
	public void d_keySetupFromTheMenu() throws Exception {
		Start.menuItem(app, 6);
		// The key wizard is a separate displayable, so the check is on what the phone shows, not
		// on the canvas's current screen.
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof KeyWizardCanvas, 3000));
		// Stored value 3 is empty before the wizard and holds "-6" after the three soft keys, so
		// the wizard is what writes it.
		assertEquals("", app.stringTable.getValue(3));
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		// Allows up to ten seconds for the phone to show the app canvas again once the wizard is
		// done.
		assertTrue(Phone.waitFor(() -> Phone.current() == app.canvas, 10000));
		Start.waitScreen(app, MainMenuScreen.class);
		assertEquals("-6", app.stringTable.getValue(3));
	}

	@Test
	public void e_downloadsCategoriesItemsAndADownload() throws Exception {
		Start.mainItem(app, 5);
		Start.waitScreen(app, DownloadsScreen.class);
		Start.press(app, Phone.FIRE);
		Start.waitScreen(app, CommentScreen.class);
		Start.press(app, Phone.FIRE);
		// Only the URL's start is fixed; the file id after fid= is not checked.
		assertTrue(Phone.waitFor(() -> {
			// Holds the list's monitor while iterating, since the app may add URLs from another
			// thread during the wait.
			synchronized (Start.browsed) {
				for (String url : Start.browsed) {
					if (url.startsWith("http://int.portal.example/autumn//downloader.action?jc=41&fid=")) {
						return true;
					}
				}
			}
			return false;
		}, 3000));
		// Each SOFT_RIGHT steps back one screen, first to the downloads list and then to the main
		// menu.
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, DownloadsScreen.class);
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, MainMenuScreen.class);
	}

	@Test
	public void f_brandUpdateWhenTheServerSaysIvbN() throws Exception {
		// Waits for both the request and a non-empty Brand store, since the request alone does not
		// show that the reply was stored.
		assertTrue(Phone.waitFor(() -> Start.asked("/app-brand-update.action") != null && !app.getRecordStore().isEmpty("Brand"), 5000));
		assertTrue(Start.received("/app-brand-update.action").startsWith("jc=25&brandId=5&res="));
		// The first Brand record holds the brand id as text. It must equal app.brandId and differ
		// from the id the request sent.
		assertEquals(app.brandId, new String(app.getRecordStore().getRecord("Brand", app.getRecordStore().getRecordIds("Brand")[0])));
		assertTrue(!"5".equals(app.brandId));
		Start.mainItem(app, 2); // the schedule fetches the brand while the server says ivb: N
		Start.waitScreen(app, unnamed.ScheduleScreen.class);
		Start.toMainMenu(app);
		// Exactly one brand request has reached the server, so opening the schedule must not have
		// asked again.
		assertEquals("fetched once", 1, Phone.server.received().stream().filter(r -> r.path.endsWith("/app-brand-update.action")).count());
	}

	@Test
	public void g_analyticsPageHitsAndSessionReachTheStandIn() throws Exception {
		// length() >= 0 holds for any string, so the first half fails only by throwing when asked
		// returns null. The second half needs the session's start event.
		assertTrue(Start.asked("__utm.gif").length() >= 0 && Start.asked("/aap.do").contains("event=start"));
		assertTrue(Phone.waitFor(() -> {
			// Holds the server's monitor while walking its received requests.
			synchronized (Phone.server) {
				for (stubs.ScoreServer.Request r : Phone.server.received()) {
					if (r.path.contains("__utm.gif") && r.path.contains("utmp=/DownloadsSection")) {
						return true;
					}
				}
			}
			return false;
		}, 3000));
	}

	@Test
	public void h_geniusIntroBoardPointsSeasonsQuizAndRules() throws Exception {
		Start.mainItem(app, 4);
		Start.waitScreen(app, InfoScreen.class);
		Start.press(app, Phone.SOFT_LEFT);
		Start.waitScreen(app, ResultsScreen.class);
		Start.key(app, Phone.FIRE);
		assertTrue(Phone.waitFor(() -> Start.asked("/leader-board.action") != null, 3000));
		// the board's Menu offers the next page
		Start.waitScreen(app, ResultsScreen.class);
		// SOFT_LEFT opens the board's menu, whose soft keys are then checked, and FIRE on its
		// first entry asks for page 2.
		Start.key(app, Phone.SOFT_LEFT);
		assertEquals("Select Cancel", Start.softKeys(app));
		Start.key(app, Phone.FIRE);
		assertTrue(Phone.waitFor(() -> Start.asked("/leader-board.action").startsWith("pn=2&"), 3000));
		final Object board = app.canvas.getCurrentScreen();
		// Reads the board's private currentPage and pages by reflection. Page 2 counts as loaded
		// when the last page entry carries the expected name.
		assertTrue(Phone.waitFor(() -> Integer.valueOf(2).equals(Phone.field(board, "currentPage"))
				&& "Ravi V".equals(Phone.field(((java.util.Vector<?>) Phone.field(board, "pages")).lastElement(), "name")), 5000));
		// Each genius call re-enters from the main menu and picks item n. The requests awaited
		// show which job each item starts.
		genius(1);
		assertTrue(Phone.waitFor(() -> Start.asked("/my-points.action") != null, 3000));
		genius(3);
		assertTrue(Phone.waitFor(() -> Start.asked("/seasons-list.action") != null, 3000));
		// FIRE on a season asks for the board again, now with a season id.
		Start.press(app, Phone.FIRE);
		assertTrue(Phone.waitFor(() -> Start.asked("/leader-board.action").contains("&sid="), 3000));
		genius(4);
		assertTrue(Phone.waitFor(() -> Start.browsed.contains("http://wap.portal.example/genius-rules.php"), 3000));
		genius(2);
		assertTrue(Phone.waitFor(() -> Start.asked("/quiz/quiz.action") != null, 3000));
		Start.toMainMenu(app);
	}

	@Test
	public void i_signInAndForgotPasswordOfAnUnknownUser() throws Exception {
		Start.menuItem(app, 3);
		Start.waitScreen(app, RegistrationScreen.class);
		Start.key(app, Phone.DOWN);
		Start.key(app, Phone.FIRE);
		// The text is set directly on the screen's private boxes instead of being typed by keys.
		type("loginUserBox", "nobody");
		type("loginPasswordBox", "secret");
		Start.press(app, Phone.SOFT_LEFT);
		// String.valueOf turns a not-yet-seen null into "null", so the lambda keeps polling
		// instead of throwing.
		assertTrue(Phone.waitFor(() -> String.valueOf(Start.asked("/user/user-signin.action")).startsWith("jc=44&uname=nobody&pass=secret"), 3000));
		// An unknown user gets a dialog; settle lets it finish before the next keys reach it.
		assertTrue(Phone.waitFor(() -> app.canvas.dialogOpen, 3000));
		Start.settle(app);
		Start.key(app, Phone.DOWN);
		Start.key(app, Phone.DOWN);
		Start.key(app, Phone.FIRE);
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof javax.microedition.lcdui.Form, 3000));
		((javax.microedition.lcdui.TextField) ((javax.microedition.lcdui.Form) Phone.current()).get(1)).setString("nobody");
		Start.command(app, "Send");
		assertTrue(Phone.waitFor(() -> String.valueOf(Start.asked("/user/user-forgot-password.action")).startsWith("jc=44&stype=1&svalue=nobody"), 3000));
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof javax.microedition.lcdui.Alert, 3000));
		// the error alert is dismissed, then the form left
		final RegistrationScreen profile = (RegistrationScreen) app.canvas.getCurrentScreen();
		final javax.microedition.lcdui.Displayable alert = Phone.current();
		// The dismiss reaches the profile screen's commandAction with the shown alert as its
		// source, run through Start.serially.
		Start.serially(app, () -> profile.commandAction(javax.microedition.lcdui.Alert.DISMISS_COMMAND, alert));
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof javax.microedition.lcdui.Form, 3000));
		Start.command(app, "Back");
		Start.toMainMenu(app);
	}

	@Test
	public void j_mainMenuPopUpTakesSelectAndCancel() throws Exception {
		// SOFT_LEFT opens the main menu's pop-up; SOFT_RIGHT on it must close it without raising
		// the exit box and bring back Menu and Exit.
		Start.press(app, Phone.SOFT_LEFT);
		assertEquals("Select Cancel", Start.softKeys(app));
		Start.key(app, Phone.SOFT_RIGHT);
		assertTrue("no exit box", !app.canvas.dialogOpen && !app.menuOpen);
		assertEquals("Menu Exit", Start.softKeys(app));
	}

	@Test
	public void z_exitShowsDataUsedAndYesEndsTheApp() throws Exception {
		// SOFT_RIGHT on the main menu raises dialog type 6, and SOFT_RIGHT on that returns to
		// exitForm. The next SOFT_RIGHT raises a dialog again, and SOFT_LEFT there must stop the
		// canvas and send the session's end event.
		Start.press(app, Phone.SOFT_RIGHT);
		assertTrue(Phone.waitFor(() -> app.canvas.dialogOpen && app.getCalendarForm().alertType == 6, 3000));
		Start.key(app, Phone.SOFT_RIGHT);
		assertTrue(!app.canvas.dialogOpen && app.canvas.getCurrentScreen() == app.exitForm);
		Start.press(app, Phone.SOFT_RIGHT);
		assertTrue(Phone.waitFor(() -> app.canvas.dialogOpen, 3000));
		Start.key(app, Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor(() -> !app.canvas.active && Start.asked("/aap.do").contains("event=end"), 3000));
	}

	/** Back to the main menu, into Cricket Genius again (its intro is shown once) and item n of its list. */
	private static void genius(int n) throws Exception {
		// Always restarts from the main menu, so n counts down from the top of the list that main
		// item 4 shows.
		Start.toMainMenu(app);
		Start.mainItem(app, 4);
		Start.waitScreen(app, ResultsScreen.class);
		for (int i = 0; i < n; i++) {
			Start.key(app, Phone.DOWN);
		}
		Start.key(app, Phone.FIRE);
	}

	/** Types a text into one of the registration screen's text boxes, as the user does in it. */
	private static void type(String box, String text) throws Exception {
		// Reflection reaches the private box field, read from whichever RegistrationScreen is
		// current.
		java.lang.reflect.Field f = RegistrationScreen.class.getDeclaredField(box);
		f.setAccessible(true);
		((TextBox) f.get(app.canvas.getCurrentScreen())).setString(text);
	}

	/**
	 * Turns InterruptedException into IOException, the only checked exception the filter's write
	 * may throw. It waits with no time limit.
	 */
	private static void await(CountDownLatch latch) throws IOException {
		try {
			latch.await();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	/** The text an InfoScreen shows, its rows joined. */
	@SuppressWarnings("unchecked")
	private static String rows(InfoScreen screen) throws Exception {
		// Reads the private rows vector. Joining with no separator lets a text split over two rows
		// still match.
		return String.join("", (java.util.Vector<String>) Phone.field(screen, "rows"));
	}
}
