/*
 * Checks the exit question on Home. SOFT_RIGHT opens dialog 6, which reports GPRS used, and
 * SOFT_RIGHT again stays on Home. After asking again, SOFT_LEFT leaves the canvas and the app's
 * midlet is no longer the current one.
 */
package com.rennevan.autumn.ui;

import static stubs.Phone.field;
import static com.rennevan.autumn.ui.Part4.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennevan.autumn.main.UiResources;
import org.junit.Test;
import stubs.Phone;

public class ExitTest {

	@Test
	public void exitAsksWithGprsUsedNoStaysYesEnds() throws Exception {
		start();
		Phone.press(Phone.SOFT_RIGHT);
		waitDialog(6);
		assertTrue(((String) field(UiResources.gameCanvas, "messageText")).contains("GPRS Used"));
		Phone.press(Phone.SOFT_RIGHT);
		assertFalse(UiResources.gameCanvas.dialogOpen);
		assertTrue(screen() instanceof HomeScreen && Phone.current() == UiResources.gameCanvas);
		Phone.press(Phone.SOFT_RIGHT);
		waitDialog(6);
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor(() -> Phone.current() != UiResources.gameCanvas, 5000));
		assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof com.rennevan.autumn.main.MainMidlet);
	}
}
