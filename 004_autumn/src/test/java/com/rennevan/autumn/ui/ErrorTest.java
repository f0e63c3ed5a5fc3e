/*
 * Checks two failures on the way to the live list. Cancelling while the list loads leaves the app
 * on Home with no listener, and a stopped server gives an error box of type 5. Tests run in name
 * order.
 */
package com.rennevan.autumn.ui;

import static stubs.Phone.field;
import static com.rennevan.autumn.ui.Part4.*;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rennevan.autumn.main.UiResources;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import stubs.Phone;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ErrorTest {

	@Test
	public void a_cancelWhileLoadingStaysHome() throws Exception {
		start();
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitFor(() -> UiResources.getInfoHolder().visible && rightKey() == UiResources.cancelCmd, 5000));
		Phone.press(Phone.SOFT_RIGHT);
		assertNull(UiResources.getLiveMatchesScreen().listener);
		Phone.pause(3000);
		assertTrue(screen() instanceof HomeScreen);
	}

	/**
	 * Reads the canvas's right soft command by reflection and returns null when it cannot be read,
	 * so it can sit inside a waitFor condition without throwing.
	 */
	private static Object rightKey() {
		try {
			return field(UiResources.gameCanvas, "activeRightCommand");
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void b_unreachableServerGivesErrorBox() throws Exception {
		Phone.server.stop();
		Phone.press(Phone.FIRE);
		waitDialog(5);
		// The message text starts with the type, the title and the reason, separated by percent
		// signs.
		assertTrue(((String) field(UiResources.gameCanvas, "messageText")).startsWith("5%Error%GPRS connection not established"));
	}
}
