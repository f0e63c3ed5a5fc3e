package com.rennevan.autumn.main;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.Phone;
import unnamed.InfoScreen;
import unnamed.KeyWizardCanvas;
import unnamed.MainMenu;
import unnamed.SettingsScreen2;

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
		assertTrue("time zone step", Phone.waitFor(() -> app.mainCanvas.getCurrentScreen() instanceof SettingsScreen2, 5000));
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue("main menu", Phone.waitFor(() -> app.mainCanvas.getCurrentScreen() instanceof MainMenu, 5000));
		assertTrue("setup done", "1".equals(app.prefs.getValue(26)));
	}
}
