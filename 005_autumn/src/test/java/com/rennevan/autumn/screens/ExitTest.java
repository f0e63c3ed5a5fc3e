/*
 * Checks that Exit on Home opens a type-6 message box first. The right soft key closes the box and
 * keeps the canvas shown. Exit again and the left soft key replace the canvas.
 */
package com.rennevan.autumn.screens;

import static com.rennevan.autumn.screens.App.box;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rennevan.autumn.main.AppResources;
import org.junit.Test;
import stubs.Phone;

/** Exit from Home: the "GPRS Used" prompt; No stays, Yes ends the app. */
public class ExitTest {

	@Test
	public void exitAsksFirstThenEnds() throws Exception {
		Phone.boot();
		Phone.press(Phone.SOFT_RIGHT); // Exit
		assertTrue(box().startsWith("6% GPRS Used%Upload: "));
		Phone.press(Phone.SOFT_RIGHT); // No
		assertFalse(AppResources.canvas.inMessageMode);
		assertSame(AppResources.canvas, Phone.current());
		Phone.press(Phone.SOFT_RIGHT); // Exit
		// This second box is only waited for; its text is not checked.
		box();
		Phone.press(Phone.SOFT_LEFT); // Yes
		assertTrue(Phone.waitFor(() -> Phone.current() != AppResources.canvas, 5000));
		assertNotSame(AppResources.canvas, Phone.current());
	}
}
