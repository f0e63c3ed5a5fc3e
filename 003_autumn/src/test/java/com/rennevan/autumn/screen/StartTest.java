/*
 * Boots the phone and checks the first start: the start-up gate lets the main app run, the
 * three-key wizard records the soft keys, and Home shows four tiles. It then runs the wizard again
 * from the menu and pauses and resumes the app. b_ depends on a_ leaving Home on screen, so name
 * order matters; it takes the update offer and checks that the app starts to end.
 */
package com.rennevan.autumn.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.main.VservManager;
import com.rennevan.autumn.model.Card;

import stubs.Phone;

/** Start: through the Vserv start stand-in and the soft-key wizard to the Home menu; Update. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@Test
	public void a_wizardLeadsToHomeMenu() throws Exception {
		Phone.boot();
		assertTrue(VservManager.startMainApp);
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof KeyWizardCanvas, 5000));
		// The wizard flag is checked on the shared layout before any key is pressed.
		assertTrue(AppResources.getLayout().wizardActive);
		// The wizard takes one left and two right soft-key presses before it gives way to the
		// screen canvas.
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.waitFor(() -> Phone.current() == AppResources.screenCanvas, 5000));
		// Uploader entries 4 and 5 hold the recorded key codes as strings.
		assertEquals("-6", AppResources.uploader.get(4));
		assertEquals("-7", AppResources.uploader.get(5));
		assertTrue(AppResources.screenCanvas.currentScreen == AppResources.menuTiles);
		assertEquals("Home", AppResources.menuTiles.getTitle());
		// The tile list is a private field, so it is read by reflection.
		Field f = HomeScreen.class.getDeclaredField("menuItems");
		f.setAccessible(true);
		Card[] items = (Card[]) f.get(AppResources.menuTiles);
		String[] names = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			names[i] = items[i].getName();
		}
		assertArrayEquals(new String[] {"Live Matches", "Recent Matches", "Results", "Calendar"}, names);

		// Menu > Key Setup runs the wizard again; it keeps the keys pressed now
		HomeTest.menu(4);
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof KeyWizardCanvas, 3000));
		// Running the wizard again clears entry 4 until a key is pressed, so the code it then
		// holds comes from this run.
		assertEquals("", AppResources.uploader.get(4));
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.waitFor(() -> Phone.current() == AppResources.screenCanvas, 3000));
		assertEquals("-6", AppResources.uploader.get(4));

		// a pause and a resume keep Home, and the resume returns at once
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		access.pauseApp();
		long began = System.currentTimeMillis();
		access.startApp();
		// The two-second limit shows that resume does not wait on a network round trip or a new
		// wizard.
		assertTrue(System.currentTimeMillis() - began < 2000);
		assertTrue(Phone.current() == AppResources.screenCanvas);
	}

	@Test
	public void b_updateOpensBrowserAndEnds() throws Exception {
		// FIRE opens the first Home tile; the server's reply shows panel 12, the update offer.
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitFor(() -> AppResources.screenCanvas.active && AppResources.screenCanvas.panelMode == 12, 10000));
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor(() -> Phone.current() != AppResources.screenCanvas, 5000));
		// After the left soft key takes the update, the MIDlet's end flag is read by reflection to
		// show the app is shutting down.
		assertTrue((Boolean) LiveTest.get(AppResources.midlet, "isEndInstanceRunning"));
	}
}
