package com.rennevan.autumn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.Phone;
import unnamed.CommentScreen;
import unnamed.DownloadsScreen;
import unnamed.InfoScreen;
import unnamed.KeyWizardCanvas;
import javax.microedition.lcdui.TextBox;

import unnamed.MainMenuScreen;
import unnamed.RegistrationScreen;
import unnamed.ResultsScreen;

/** The menu, account and app jobs of issue 13, from the main menu by keys, against the stand-in server (one phone, in order). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest {

	private static AppController app;

	@BeforeClass
	public static void start() throws Exception {
		app = Start.toMainMenu();
	}

	@Test
	public void a_helpAndPrivacyPolicyOpenTheBrowser() throws Exception {
		Start.mainItem(app, 6);
		assertTrue(Phone.waitFor(() -> Start.browsed.contains("http://wap.product.example/help.php?ver=1.4&telco=tcm"), 3000));
		Start.menuItem(app, 5);
		assertTrue(Phone.waitFor(() -> Start.browsed.contains("http://www.vendor.example/privacy.php"), 3000));
	}

	@Test
	public void b_aboutShowsVersionAndBuildDate() throws Exception {
		Start.menuItem(app, 4);
		Start.waitScreen(app, InfoScreen.class);
		assertEquals("About", app.getInfoForm().title);
		String rows = rows(app.getInfoForm());
		assertTrue(rows, rows.contains("Version 1.4") && rows.contains("12-12-2012"));
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, MainMenuScreen.class);
	}

	@Test
	public void c_preferencesAreKeptAndUsed() throws Exception {
		Start.menuItem(app, 1);
		Start.waitScreen(app, InfoScreen.class);
		Start.key(app, Phone.FIRE);
		Start.key(app, Phone.DOWN);
		Start.key(app, Phone.DOWN);
		Start.key(app, Phone.DOWN);
		Start.key(app, Phone.FIRE);
		Start.press(app, Phone.SOFT_LEFT);
		Start.waitScreen(app, MainMenuScreen.class);
		assertEquals("1", app.stringTable.getValue(19));
		assertEquals("n", app.stringTable.getValue(22));
		Start.mainItem(app, 2);
		Start.waitScreen(app, unnamed.ScheduleScreen.class);
		assertEquals(unnamed.ScheduleScreen.DATE_TAB, app.getHelpForm().viewMode);
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, MainMenuScreen.class);
	}

	@Test
	public void d_keySetupFromTheMenu() throws Exception {
		Start.menuItem(app, 6);
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof KeyWizardCanvas, 3000));
		assertEquals("", app.stringTable.getValue(3));
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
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
		assertTrue(Phone.waitFor(() -> {
			synchronized (Start.browsed) {
				for (String url : Start.browsed) {
					if (url.startsWith("http://int.portal.example/autumn//downloader.action?jc=41&fid=")) {
						return true;
					}
				}
			}
			return false;
		}, 3000));
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, DownloadsScreen.class);
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, MainMenuScreen.class);
	}

	@Test
	public void f_brandUpdateWhenTheServerSaysIvbN() throws Exception {
		assertTrue(Phone.waitFor(() -> Start.asked("/app-brand-update.action") != null && !app.getRecordStore().isEmpty("Brand"), 5000));
		assertTrue(Start.received("/app-brand-update.action").startsWith("jc=25&brandId=5&res="));
		assertEquals(app.refreshMinutes, new String(app.getRecordStore().getRecord("Brand", app.getRecordStore().getRecordIds("Brand")[0])));
		assertTrue(!"5".equals(app.refreshMinutes));
		Start.mainItem(app, 2); // the schedule fetches the brand while the server says ivb: N
		Start.waitScreen(app, unnamed.ScheduleScreen.class);
		Start.toMainMenu(app);
		assertEquals("fetched once", 1, Phone.server.received().stream().filter(r -> r.path.endsWith("/app-brand-update.action")).count());
	}

	@Test
	public void g_analyticsPageHitsAndSessionReachTheStandIn() throws Exception {
		assertTrue(Start.asked("__utm.gif").length() >= 0 && Start.asked("/aap.do").contains("event=start"));
		assertTrue(Phone.waitFor(() -> {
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
		genius(1);
		assertTrue(Phone.waitFor(() -> Start.asked("/my-points.action") != null, 3000));
		genius(3);
		assertTrue(Phone.waitFor(() -> Start.asked("/seasons-list.action") != null, 3000));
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
		type("loginUserBox", "nobody");
		type("loginPasswordBox", "secret");
		Start.press(app, Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor(() -> String.valueOf(Start.asked("/user/user-signin.action")).startsWith("jc=44&uname=nobody&pass=secret"), 3000));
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
		Start.serially(app, () -> profile.commandAction(javax.microedition.lcdui.Alert.DISMISS_COMMAND, alert));
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof javax.microedition.lcdui.Form, 3000));
		Start.command(app, "Back");
		Start.toMainMenu(app);
	}

	@Test
	public void z_exitShowsDataUsedAndYesEndsTheApp() throws Exception {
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
		java.lang.reflect.Field f = RegistrationScreen.class.getDeclaredField(box);
		f.setAccessible(true);
		((TextBox) f.get(app.canvas.getCurrentScreen())).setString(text);
	}

	/** The text rows an InfoScreen shows. */
	private static String rows(InfoScreen screen) throws Exception {
		java.lang.reflect.Field f = InfoScreen.class.getDeclaredField("rows");
		f.setAccessible(true);
		return f.get(screen).toString();
	}
}
