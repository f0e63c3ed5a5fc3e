/*
 * Runs the first-start setup wizard, then changes the same choices through Settings, opens Help
 * and About, re-learns the soft keys and exits. The tests depend on each other in name order. a_
 * boots the phone and sets Jobs.app, which the later tests read through Jobs. d_ rebinds the soft
 * keys, which is why it presses raw key codes.
 */
package com.rennevan.autumn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.Phone;
import unnamed.DrawingHelper;
import unnamed.FavTeamsScreen;
import unnamed.Flags;
import unnamed.InfoScreen;
import unnamed.KeyWizardCanvas;
import unnamed.MainMenu;
import unnamed.RecordStorage;
import unnamed.NewsStore;
import unnamed.RulesScreen;
import unnamed.SettingsScreen;
import unnamed.TimeZoneScreen;
import unnamed.Strings;

/** First-run setup, Settings, Help and About, Key Setup and Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SetupTest {

	@Test
	public void a_firstRunSetupKeptInTheStore() throws Exception {
		Phone.boot();
		// The key wizard comes first. Its three presses teach the left soft key, the right soft
		// key and a confirmation.
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof KeyWizardCanvas, 10000));
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		// The instance exists only once the wizard is done, and the later Jobs helpers use it.
		AppContext app = Jobs.app = AppContext.getInstance();
		assertTrue("welcome", Jobs.screen(InfoScreen.class, 15000));
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue("time zone", Jobs.screen(TimeZoneScreen.class, 3000));
		// DOWN then FIRE picks the second time zone row, so pref 20 becomes "1". The UP in b_ sets
		// it back to "0".
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_LEFT); // Next
		Phone.press(Phone.SOFT_RIGHT); // Ok
		assertTrue("alert kinds", Jobs.screen(RulesScreen.class, 3000));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE); // Vibration
		Phone.press(Phone.SOFT_LEFT); // Next
		assertTrue("vibration note", Jobs.screen(InfoScreen.class, 3000));
		Phone.press(Phone.SOFT_LEFT); // Next
		assertTrue("schedule view and teams", Jobs.screen(FavTeamsScreen.class, 3000));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE); // Date wise view
		// Row 0 is the series-wise view and row 1 the date-wise view. Row 2 switches all matches
		// off, and five more DOWN presses reach row 7, India.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE); // All matches: off
		for (int i = 0; i < 5; i++) {
			Phone.press(Phone.DOWN); // to India
		}
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_LEFT); // Next
		Phone.press(Phone.SOFT_RIGHT); // Ok
		assertTrue("menu", Jobs.screen(MainMenu.class, 3000));
		// The reply is not checked. The call only gives the menu update time to finish before
		// prefs are read.
		Jobs.request("/application-menu-update.action", 5000);
		// 20 is the time zone row, 22 vibration, 25 the schedule view (date-wise) and 26 the
		// completed-setup flag.
		assertEquals("1", app.prefs.getValue(20));
		assertEquals("1", app.prefs.getValue(22));
		assertEquals("1", app.prefs.getValue(25));
		assertEquals("1", app.prefs.getValue(26));
		int[] ids = app.getRecordStoreHelper().getRecordIds("FavTeams");
		// Favourite teams are stored as one record, each name ending with "^".
		assertEquals("India^", new String(app.getRecordStoreHelper().readRecord("FavTeams", ids[0])));
	}

	@Test
	public void b_settingsTimeZoneAlertsAndSchedule() throws Exception {
		Jobs.option(1);
		assertTrue("settings", Jobs.screen(SettingsScreen.class, 3000));
		Phone.press(Phone.FIRE);
		assertTrue(Jobs.screen(TimeZoneScreen.class, 3000));
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_LEFT); // Save
		Phone.press(Phone.SOFT_RIGHT); // Ok
		assertEquals("0", Jobs.app.prefs.getValue(20));
		assertTrue(Jobs.screen(SettingsScreen.class, 3000));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue(Jobs.screen(RulesScreen.class, 3000));
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE); // Sound
		Phone.press(Phone.SOFT_LEFT); // Save
		assertEquals("1", Jobs.app.prefs.getValue(21));
		Phone.press(Phone.SOFT_RIGHT); // Ok of the vibration note
		assertTrue(Jobs.screen(SettingsScreen.class, 3000));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue(Jobs.screen(FavTeamsScreen.class, 3000));
		// India is on row 7, so ten UP presses reach row 0 (series-wise view) when the selection
		// stops at the top.
		for (int i = 0; i < 10; i++) {
			Phone.press(Phone.UP); // from India to the top
		}
		Phone.press(Phone.FIRE); // Series wise view
		Phone.press(Phone.SOFT_LEFT); // Save

		Phone.press(Phone.SOFT_RIGHT); // Ok
		assertEquals("0", Jobs.app.prefs.getValue(25));
		assertTrue(Jobs.screen(SettingsScreen.class, 3000));
	}

	@Test
	public void c_helpAndAbout() throws Exception {
		Jobs.open(Jobs.HELP);
		assertTrue("help", Jobs.screen(DrawingHelper.class, 3000));
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Jobs.screen(MainMenu.class, 3000));
		Jobs.option(4);
		assertTrue("about", Jobs.screen(Flags.class, 3000));
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Jobs.screen(MainMenu.class, 3000));
	}

	@Test
	public void d_keySetupThenExitNoStaysYesEnds() throws Exception {
		Jobs.open(Jobs.NEWS);
		// Opening News stores its items under "1". d_ later checks that exiting removes them.
		assertTrue("news kept", Jobs.screen(Strings.class, 8000) && NewsStore.hasRecords("1"));
		Jobs.option(5);
		assertTrue("key setup", Phone.waitFor(() -> Phone.current() instanceof KeyWizardCanvas, 3000));
		// The new left key is -21 and the new right key -22. From here on the Phone.SOFT_
		// constants no longer match the app's soft keys.
		Phone.press(-21); // this phone's left soft key
		Phone.press(-22); // and its right one
		Phone.press(-22);
		assertTrue(Jobs.screen(MainMenu.class, 5000));
		assertEquals("-21", Jobs.app.prefs.getValue(4));
		// Exit first shows a type 6 popup about GPRS use. No keeps the menu open; Exit followed by
		// Yes ends the app.
		Phone.press(-22); // Exit
		assertEquals("GPRS used", 6, Jobs.app.getMenuCodes().messageType);
		Phone.press(-22); // No
		assertTrue(Jobs.screen(MainMenu.class, 1000) && !Jobs.app.mainCanvas.popupVisible);
		Phone.press(-22);
		Phone.press(-21); // Yes
		// Once the app has ended, the display no longer shows its canvas.
		assertTrue("ended", Phone.waitFor(() -> Phone.current() != Jobs.app.mainCanvas, 5000));
		assertFalse("news store dropped", NewsStore.hasRecords("1"));
		assertTrue("cached ads kept", RecordStorage.getInstance().loadFull() != null);
	}
}
