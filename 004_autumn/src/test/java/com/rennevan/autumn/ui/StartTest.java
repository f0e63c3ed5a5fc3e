/*
 * Covers the first start of the app: the key wizard, Home, and a quick resume. It then reruns the
 * wizard from the Home menu and checks that the config store still reads and writes when it holds
 * an extra record. a_ boots the phone, and b_ relies on Home being shown, so the tests run in name
 * order.
 */
package com.rennevan.autumn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennevan.autumn.api.ConfigStore;
import com.rennevan.autumn.main.UiResources;
import javax.microedition.rms.RecordStore;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import stubs.Phone;

/**
 * Name order is needed because only a_ boots the phone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@Test
	public void a_wizardThenHome() throws Exception {
		Phone.boot();
		assertTrue(Phone.current() instanceof KeySetupCanvas);
		// The wizard is active at boot, before any key is pressed.
		assertTrue(UiResources.getKeySetupCanvas().wizardActive);
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.waitFor(() -> Phone.current() == UiResources.gameCanvas, 5000));
		// The query builder keeps the recorded soft-key codes at values 7 and 8.
		assertEquals("-6", UiResources.queryBuilder.getValue(7));
		assertEquals("-7", UiResources.queryBuilder.getValue(8));
		assertTrue(UiResources.gameCanvas.currentScreen instanceof HomeScreen);
		assertEquals("Home", UiResources.gameCanvas.currentScreen.getTitle());
		// a pause and a resume keep Home, and the resume returns at once
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		access.pauseApp();
		long began = System.currentTimeMillis();
		access.startApp();
		// The resume must return within two seconds and leave the game canvas current.
		assertTrue(System.currentTimeMillis() - began < 2000);
		assertTrue(Phone.current() == UiResources.gameCanvas);
	}

	@Test
	public void b_keySetupAgainFromHomeMenu() throws Exception {
		// The menu's fifth entry, four rows down, reruns the key setup.
		Phone.press(Phone.SOFT_LEFT);
		for (int i = 0; i < 4; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof KeySetupCanvas, 5000));
		// Value 7 is empty until the rerun wizard records a key.
		assertEquals("", UiResources.queryBuilder.getValue(7));
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.waitFor(() -> Phone.current() == UiResources.gameCanvas, 5000));
		assertEquals("-7", UiResources.queryBuilder.getValue(8));
	}

	@Test
	public void c_settingsLoadFromStoreOfAnotherRecordCount() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("config", true);
		rs.addRecord(new byte[0], 0, 0); // a tenth record, as an older version may have left
		rs.closeRecordStore();
		// A second, separate instance reads the value back, so the value written at index 7 must
		// come from the store and not from the writing object.
		new ConfigStore().setValue("-6", 7);
		assertEquals("-6", new ConfigStore().getValue(7));
	}
}
