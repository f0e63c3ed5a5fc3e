package com.rennevan.autumn.screens;

import static com.rennevan.autumn.screens.App.box;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.storage.SettingsStore;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.microemu.app.ui.Message;
import stubs.Phone;

/** The server offers a newer version (a type-12 box): Update opens the download page and ends the app. */
public class UpdateTest {

	@Test
	public void updateOpensTheDownloadPageAndEnds() throws Exception {
		List<String> asked = new ArrayList<>();
		// Registered before boot, so asked.get(0) is the first message of the run, which must be
		// the URL request.
		Message.addListener((level, title, text, t) -> asked.add(text));
		Phone.boot();
		App.open(0); // the live list: the server's reply carries the update offer
		assertTrue(box().startsWith("12%"));
		Phone.press(Phone.SOFT_LEFT); // Update
		// Both waits are needed: the display must leave the canvas, and the URL message may arrive
		// separately.
		assertTrue(Phone.waitFor(() -> Phone.current() != AppResources.canvas, 5000));
		assertTrue(Phone.waitFor(() -> !asked.isEmpty(), 5000));
		assertEquals("MIDlet requests that the device handle the following URL: http://server.example/app/action?jc_uc=104_"
				+ AppResources.linkBuilder.getValue(SettingsStore.USER_KEY), asked.get(0));
	}
}
