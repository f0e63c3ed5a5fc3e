package com.rennevan.autumn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.lang.reflect.Proxy;
import java.net.URL;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.Implementation;
import org.microemu.microedition.io.PushRegistryDelegate;

import stubs.Data;
import stubs.Phone;
import unnamed.RegistrationScreen;
import unnamed.ScheduleScreen;

/**
 * The server's update prompt (12) and Go To link (22), forgot password and sign in with an account made on another
 * phone, a favourite match's alarm, by keys from the main menu (issue 13).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppJobsTest {

	private static AppController app;

	@BeforeClass
	public static void start() throws Exception {
		app = Start.toMainMenu();
	}

	@Test
	public void a_updatePromptCancelKeepsTheApp() throws Exception {
		Start.mainItem(app, 0);
		assertTrue(Phone.waitFor(() -> app.canvas.dialogOpen && app.getCalendarForm().alertType == 12, 10000));
		assertEquals("http://int.portal.example/autumn/download-app.action?ver=1.5", AppController.pendingUrl);
		Start.key(app, Phone.SOFT_RIGHT);
		assertTrue(!app.canvas.dialogOpen && app.canvas.getCurrentScreen() == app.exitForm && app.canvas.active);
	}

	@Test
	public void b_goToLinkOpensTheBrowser() throws Exception {
		for (Data.Match m : Data.get().matches) {
			while (m.live()) {
				m.advance();
			}
		}
		Start.mainItem(app, 0);
		assertTrue(Phone.waitFor(() -> app.canvas.dialogOpen && app.getCalendarForm().alertType == 22, 10000));
		for (String[] f : new String[][] {{"title", "No live match"},
				{"message", "No Cup match is live now. See the schedule of the Autumn T20 Cup on the web?"}}) { // portal.txt nolive
			java.lang.reflect.Field shown = unnamed.AlertPanel.class.getDeclaredField(f[0]);
			shown.setAccessible(true);
			assertEquals(f[1], shown.get(app.getCalendarForm()));
		}
		Start.key(app, Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor(() -> Start.browsed.contains("http://wap.livescores.example/schedule"), 3000));
	}

	@Test
	public void c_forgotPasswordThenSignInKeepsTheUserCode() throws Exception {
		String uc = register("jc=44&phone=9800000002&email=asha@mail.example&name=Asha&age=30&sex=Female&state=&uname=asha"
				+ "&pass=pw123&ma=Y&uc=&ivu=N&ver=1.4");
		Start.menuItem(app, 3);
		Start.waitScreen(app, RegistrationScreen.class);
		Start.key(app, Phone.DOWN);
		Start.key(app, Phone.FIRE);
		Start.key(app, Phone.DOWN);
		Start.key(app, Phone.DOWN);
		Start.key(app, Phone.FIRE);
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof Form, 3000));
		Start.serially(app, () -> ((TextField) ((Form) Phone.current()).get(1)).setString("asha"));
		Start.command(app, "Send");
		assertTrue(Phone.waitFor(() -> app.canvas.dialogOpen && Phone.current() == app.canvas, 5000));
		assertTrue(app.canvas.getCurrentScreen() == app.exitForm && Start.asked("/user/user-forgot-password.action").startsWith("jc=44&stype=1&svalue=asha"));
		Start.menuItem(app, 3);
		Start.waitScreen(app, RegistrationScreen.class);
		Start.key(app, Phone.FIRE);
		Start.type(app, "Ok", "asha");
		Start.key(app, Phone.DOWN);
		Start.key(app, Phone.FIRE);
		Start.type(app, "Ok", "pw123");
		Start.key(app, Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor(() -> "asha".equals(app.stringTable.getValue(12)), 5000));
		assertEquals(uc, app.stringTable.getValue(2));
		assertEquals("asha@mail.example", app.stringTable.getValue(1));
		assertEquals("Profile", app.dataSet.title);
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, unnamed.MainMenuScreen.class);
	}

	@Test
	public void d_favouriteMatchSetsTheAlarmThatStartsTheApp() throws Exception {
		final long[] alarm = {0};
		// MicroEmulator's PushRegistry has no alarms (it throws): the test stands in for the phone's alarm registry
		ImplFactory.register(PushRegistryDelegate.class, Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {PushRegistryDelegate.class, Implementation.class}, (p, m, a) -> {
					alarm[0] = "com.rennevan.autumn.main.MainMidlet".equals(a[0]) ? (Long) a[1] : -1;
					return 0L;
				}));
		Start.mainItem(app, 2);
		Start.waitScreen(app, ScheduleScreen.class);
		Start.press(app, Phone.SOFT_LEFT);
		Start.key(app, Phone.FIRE);
		assertTrue(Phone.waitFor(() -> alarm[0] != 0, 3000));
		String saved = new String(app.getRecordStore().getRecord("FavoriteMatches", app.getRecordStore().getRecordIds("FavoriteMatches")[0]));
		int id = Integer.parseInt(saved.substring(0, saved.indexOf('_')));
		assertEquals(id + "_" + alarm[0] + "_", saved);
		for (Data.Match m : Data.get().matches) {
			assertTrue(m.id != id || Math.abs(m.start - alarm[0]) < 5000);
		}
		Start.press(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, unnamed.MainMenuScreen.class);
	}

	@Test
	public void z_updateOpensTheBrowserAndEndsTheApp() throws Exception {
		Start.mainItem(app, 0);
		assertTrue(Phone.waitFor(() -> app.canvas.dialogOpen && app.getCalendarForm().alertType == 12, 10000));
		Start.key(app, Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor(() -> Start.browsed.contains(AppController.pendingUrl) && !app.canvas.active, 3000));
	}

	/** Registers a user as another phone would; returns the user code the server gave. */
	private static String register(String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Phone.server.port() + "/autumn/user/user-reg.action").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		DataInputStream in = new DataInputStream(c.getInputStream());
		assertEquals(1, in.readInt());
		byte[] uc = new byte[in.readInt()];
		in.readFully(uc);
		return new String(uc, "UTF-8");
	}
}
