/*
 * Boots the emulated phone and walks the first start through the key wizard, the welcome text and
 * the time-zone step into the main menu. Before that last step, the device is wrapped in a proxy
 * that stalls the first font lookup made while MainMenu is rendering. The server's extra menu
 * entry is read during that stall. The test then expects eight rows with that entry at index 4,
 * the render to be finished, and no stack trace from MainMenu.render on stderr.
 */
package com.rennevan.autumn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import stubs.Phone;
import unnamed.InfoScreen;
import unnamed.KeyWizardCanvas;
import unnamed.MainMenu;
import unnamed.TimeZoneScreen;

/** Start: key wizard, splash, first-run welcome text and time zone step (Skip), main menu. */
public class StartTest {

	@Test
	public void startsThroughTheWizardToTheMainMenu() throws Exception {
		Phone.boot();
		assertTrue("key wizard", Phone.waitFor(() -> Phone.current() instanceof KeyWizardCanvas, 10000));
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		AppContext app = AppContext.getInstance();
		assertTrue("welcome text", Phone.waitFor(() -> Phone.current() == app.mainCanvas
				&& app.mainCanvas.getCurrentScreen() instanceof InfoScreen, 15000));
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue("time zone step", Phone.waitFor(() -> app.mainCanvas.getCurrentScreen() instanceof TimeZoneScreen, 5000));
		// the phone is slow drawing the menu's first row: the server's menu entry comes meanwhile
		Device device = DeviceFactory.getDevice();
		// Held in an array so the proxy's lambda can set it; it ensures only the first matching
		// call stalls.
		boolean[] held = {false};
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] {Device.class}, (p, m, a) -> {
			// The stack trace shows whether this font lookup comes from MainMenu.render, the
			// moment when the menu is being drawn.
			if (m.getName().equals("getFontManager") && !held[0] && Arrays.toString(new Throwable().getStackTrace()).contains("MainMenu.render")) {
				held[0] = true;
				// The stall ends, within five seconds at most, when the pager is cleared or some
				// thread is blocked inside MainMenu.readStream, i.e. the server's entry is waiting
				// to be merged.
				Phone.waitFor(() -> app.menuScreen.pager == null || Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey()
						.getState() == Thread.State.BLOCKED && Arrays.toString(e.getValue()).contains("MainMenu.readStream")), 5000);
			}
			return m.invoke(device, a);
		}));
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		// Any exception trace printed during the menu render is collected here so the last
		// assertion can look for MainMenu.render in it.
		System.setErr(new PrintStream(err, true));
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue("main menu", Phone.waitFor(() -> app.mainCanvas.getCurrentScreen() instanceof MainMenu, 5000));
		assertTrue("setup done", "1".equals(app.prefs.getValue(26)));
		Vector<?> rows = (Vector<?>) Phone.field(app.menuScreen, "items");
		// Eight rows means the server's entry was added. needsRedraw false means the menu drew
		// again after the entry arrived.
		assertTrue("drawn with the server's entry", Phone.waitFor(() -> rows.size() == 8 && !app.menuScreen.needsRedraw, 5000));
		System.setErr(stderr);
		// Proves the stall actually ran, so the race really happened.
		assertTrue(held[0]);
		assertEquals("Cup Zone", Phone.field(rows.elementAt(4), "label"));
		assertFalse(err.toString(), err.toString().contains("MainMenu.render"));
	}
}
