package com.rennevan.autumn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import stubs.Phone;
import unnamed.AboutScreen;
import unnamed.BallScreen;
import unnamed.CacheScreen;
import unnamed.CurrentMatchesScreen;
import unnamed.ErrorScreen;
import unnamed.GenericForm;
import unnamed.MainMenuScreen;
import unnamed.PlayerProfileScreen;
import unnamed.PlayerScreen;
import unnamed.RegistrationScreen;
import unnamed.ScheduleScreen;
import unnamed.SeriesScreen;
import unnamed.SquadScreen;
import unnamed.StatusScreen;
import unnamed.TeamScreen;

/** The match jobs, from the main menu by keys, against the stand-in server (one phone, in order). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchJobsTest {

	/**
	 * The app is shared in name order; a0_ sorts before a_ because '0' comes before '_'.
	 */
	private static AppController app;

	@BeforeClass
	public static void start() throws Exception {
		app = Start.toMainMenu();
		// a registered user (the account jobs register through the screens)
		app.stringTable.setValue("fan@example.com", 1);
	}

	@Test
	public void a0_geniusCurrentQuizIsShownAnsweredAndSkipped() throws Exception {
		Start.mainItem(app, 4);
		Start.waitScreen(app, unnamed.InfoScreen.class);
		Start.press(app, Phone.SOFT_LEFT);
		Start.waitScreen(app, unnamed.ResultsScreen.class);
		Start.key(app, Phone.DOWN);
		Start.key(app, Phone.DOWN);
		Start.key(app, Phone.FIRE);
		assertTrue(Phone.waitFor(() -> shows("How many players take the field for one side?"), 5000));
		// Reply sends the form as it stands. The server answers that it is wrong, and the request
		// carries ua=1 and qid=1.
		Start.command(app, "Reply");
		assertTrue(Phone.waitFor(() -> app.canvas.dialogOpen
				&& String.valueOf(Phone.field(app.getCalendarForm(), "message")).startsWith("Sorry, the right answer is 11"), 5000));
		assertTrue(Start.asked("/quiz/quiz-reply.action").startsWith("jc=29&res=") && Start.asked("/quiz/quiz-reply.action").contains("&ua=1&qid=1&"));
		Start.settle(app);
		Start.key(app, Phone.FIRE);
		assertTrue(Phone.waitFor(() -> shows("How many balls make an over?"), 5000));
		// skipped: the live match opened next still polls (b_) and stays after its poll is answered (g_)
		Start.command(app, "Skip");
		Start.toMainMenu(app);
	}

	@Test
	public void a_currentMatchesListIsPolled() throws Exception {
		Start.mainItem(app, 0);
		// The update offer may or may not come, so this short wait is not asserted.
		if (Phone.waitFor(() -> app.canvas.dialogOpen && app.getCalendarForm().alertType == 12, 2000)) {
			// the server's update offer comes first: Cancel (the pop-up handling), and ask again
			Start.press(app, Phone.FIRE);
		}
		Start.waitScreen(app, CurrentMatchesScreen.class);
		assertTrue(app.getScoreForm().matchesById.size() > 0);
		// Both the thread and its running flag are checked, so a loop that stopped but is still
		// alive fails.
		assertTrue("polls on", app.getScoreForm().loader.isAlive() && app.getScoreForm().loader.m_bRunning);
	}

	@Test
	public void b_openMatchShowsPolledLiveScorecardAndMatchInfo() throws Exception {
		// This uses the phone key because the list a_ left open is current.
		Phone.press(Phone.FIRE);
		Start.waitScreen(app, StatusScreen.class);
		assertTrue("polls on", app.getAlertForm().pendingItem.m_bRunning);
		Start.menuItem(app, 4);
		Start.waitScreen(app, CurrentMatchesScreen.class);
		assertEquals(1, app.state);
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, StatusScreen.class);
	}

	@Test
	public void ba_signUpFromAPollReplyLeavesNoLabelOnTheScorecard() throws Exception {
		// not registered yet: the server's fan poll comes again with the next score poll, its Reply asks to sign up
		app.stringTable.setValue("", 1);
		String uc = app.stringTable.getValue(2);
		// These alerts are unseen again, so the fan poll returns with the next score poll.
		stubs.Data.get().generalAlerts.forEach(g -> g.seenBy.remove(uc));
		stubs.Data.get().messages.forEach(m -> m.seenBy.add(uc)); // the match's message does not come first
		// The interrupt makes the score poll run now instead of after its pause.
		app.getAlertForm().pendingItem.interrupt();
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof Form, 10000));
		Start.command(app, "Reply");
		assertTrue(Phone.waitFor(() -> app.canvas.dialogOpen && app.getCalendarForm().alertType == 26, 3000));
		Start.key(app, Phone.SOFT_LEFT);
		Start.waitScreen(app, RegistrationScreen.class);
		Start.key(app, Phone.FIRE);
		// There is one entry per row. Null rows are passed over with DOWN only and keep their
		// content.
		String[] fields = {"Mina", null, null, "9800000003", "mina@mail.example", "mina", "secret", "secret"};
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] != null) {
				Start.key(app, Phone.FIRE);
				Start.type(app, "Ok", fields[i]);
			}
			// There is no DOWN after the last row, so the send starts from it.
			if (i < fields.length - 1) {
				Start.key(app, Phone.DOWN);
			}
		}
		// sent from the last field, whose label scrolls
		Start.key(app, Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof Form, 5000));
		Start.command(app, "Reply");
		Start.waitScreen(app, StatusScreen.class);
		assertEquals("mina@mail.example", app.stringTable.getValue(1));
		Start.Content labels = new Start.Content();
		// Only the event queue's own paint is recorded, and it must draw no leftover label.
		app.eventQueue.paint(labels.getGraphics());
		assertEquals("[]", labels.drawn.toString());
	}

	@Test
	public void c_commentaryIsPolled() throws Exception {
		Start.menuItem(app, 0);
		Start.waitScreen(app, ErrorScreen.class);
		assertTrue(Start.asked("/live/commentry.action").startsWith("jc=46&mi="));
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, StatusScreen.class);
	}

	@Test
	public void d_fullScorecardAndOversGraph() throws Exception {
		Start.menuItem(app, 1);
		Start.waitScreen(app, PlayerScreen.class);
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, StatusScreen.class);
		Start.menuItem(app, 2);
		Start.waitScreen(app, BallScreen.class);
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, StatusScreen.class);
	}

	@Test
	public void e_squadProfileAndWagonWheel() throws Exception {
		Start.menuItem(app, 3);
		Start.waitScreen(app, GenericForm.class);
		Start.press(app, Phone.FIRE);
		Start.waitScreen(app, SquadScreen.class);
		Start.press(app, Phone.FIRE);
		Start.waitScreen(app, PlayerProfileScreen.class);
		Start.press(app, Phone.SOFT_LEFT);
		Start.waitScreen(app, CacheScreen.class);
		assertTrue(Start.asked("/live/wagon-graph.action").startsWith("jc=4&mi="));
	}

	@Test
	public void f_sendMatchStatus() throws Exception {
		// This backs out of the four screens e_ opened.
		for (int i = 0; i < 4; i++) {
			Start.press(app, Phone.SOFT_RIGHT);
		}
		Start.waitScreen(app, StatusScreen.class);
		Start.menuItem(app, 5);
		assertTrue(Phone.waitFor(() -> app.canvas.dialogOpen && app.getCalendarForm().alertType == 5, 5000));
		assertTrue(Start.asked("/live/send-match-status.action").startsWith("jc=5&mi="));
	}

	@Test
	public void g_pollsAndQuizzesTheServerAnnouncesAreAnswered() throws Exception {
		// Alerts are closed on every check until a poll reply is sent. closeAlert's checked
		// exception is rethrown unchecked for the lambda.
		assertTrue(Phone.waitFor(() -> {
			try {
				Start.closeAlert(app);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return Start.asked("/pool/pool-reply.action") != null;
		}, 60000));
		// the live match stays, though a quiz of Cricket Genius was skipped before
		Start.waitScreen(app, StatusScreen.class);
	}

	@Test
	public void ga_anOpenQuizAfterThePollShowsNoneOfThePollsOptions() throws Exception {
		// the match's polls, quizzes and messages are seen: the open quiz comes alone
		String uc = app.stringTable.getValue(2);
		stubs.Data d = stubs.Data.get();
		d.polls.forEach(p -> p.votes.put(uc, 1));
		d.quizzes.forEach(q -> q.entries.put(uc, new String[0]));
		d.messages.forEach(m -> m.seenBy.add(uc));
		d.userMessages.forEach(m -> m.seenBy.add(uc));
		d.generalAlerts.forEach(g -> g.seenBy.add(uc));
		// One general alert is read from Data's text form and added after the others are marked
		// seen.
		d.generalAlerts.addAll(stubs.Data.parse(new java.io.ByteArrayInputStream(
				"galert|2|16|Open quiz|Who hit the first six of the Cup?||".getBytes("UTF-8"))).generalAlerts);
		// The interrupt makes the poll run now rather than after its pause.
		app.getAlertForm().pendingItem.interrupt();
		assertTrue(Phone.waitFor(() -> shows("Who hit the first six of the Cup?"), 10000));
		// Item 1 holds the options, and none may be left over from the poll before.
		assertEquals(0, ((javax.microedition.lcdui.ChoiceGroup) ((Form) Phone.current()).get(1)).size());
		Start.command(app, "Skip");
		Start.waitScreen(app, StatusScreen.class);
	}

	@Test
	public void h_recentMatchScorecardAndInfo() throws Exception {
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, CurrentMatchesScreen.class);
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, MainMenuScreen.class);
		Start.press(app, Phone.DOWN);
		Start.press(app, Phone.FIRE);
		Start.waitScreen(app, TeamScreen.class);
		Start.press(app, Phone.FIRE);
		Start.waitScreen(app, AboutScreen.class);
		Start.press(app, Phone.SOFT_LEFT);
		Start.waitScreen(app, CurrentMatchesScreen.class);
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, AboutScreen.class);
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, TeamScreen.class);
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, MainMenuScreen.class);
	}

	@Test
	public void i_seriesResultsAndPointsTable() throws Exception {
		Start.press(app, Phone.DOWN);
		Start.press(app, Phone.DOWN);
		Start.press(app, Phone.FIRE);
		Start.waitScreen(app, SeriesScreen.class);
		Start.press(app, Phone.FIRE);
		// This waits for both the request and the overlay to finish, so the backs below act on the
		// loaded screen.
		assertTrue(Phone.waitFor(() -> Start.asked("/recentmatches/recent-series-data.action") != null && !app.getLoadingOverlay().busy, 5000));
		Start.press(app, Phone.SOFT_RIGHT);
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, MainMenuScreen.class);
	}

	@Test
	public void j_scheduleByDateAsThePreferenceSays() throws Exception {
		Start.press(app, Phone.UP);
		Start.press(app, Phone.FIRE);
		Start.waitScreen(app, ScheduleScreen.class);
		assertEquals(1, app.getScheduleForm().viewMode);
	}

	@Test
	public void k_loadingOverlayShowsAnAdFromTheAdServer() throws Exception {
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, MainMenuScreen.class);
		Start.press(app, Phone.UP);
		Start.press(app, Phone.UP);
		Start.press(app, Phone.FIRE);
		Start.waitScreen(app, CurrentMatchesScreen.class);
		// The overlay reports the list beneath it as current.
		assertTrue(app.getLoadingOverlay().getCurrent() instanceof CurrentMatchesScreen);
		assertTrue(Start.asked("/adsServer/betaAdsReqAction") != null);
		assertTrue(unnamed.AdManager.getInstance().loadAds().getTitle().length() > 0);
	}

	/** True when the quiz form with this question shows. */
	private static boolean shows(String question) {
		// Item 0 of the quiz form is the question.
		return Phone.current() instanceof Form && question.equals(((StringItem) ((Form) Phone.current()).get(0)).getText());
	}
}
