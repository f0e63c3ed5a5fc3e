package com.rennevan.autumn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.Data;
import stubs.Phone;

/** Update: the server offers a newer version in a type-12 message; Update opens its page and ends the app. */
public class UpdateTest {

	@Test
	public void updateOpensTheDownloadPageThenExits() throws Exception {
		// Set before the app reaches the menu so that its first server reply offers the update.
		Data.get().updateVersion = "9.9.9";
		AppContext app = Jobs.toMenu();
		assertTrue(Phone.waitFor(() -> app.mainCanvas.popupVisible && app.getMenuCodes().messageType == 12, 5000));
		RecentMatchTest.watchBrowser();
		Phone.press(Phone.SOFT_LEFT); // Update
		// The download page URL carries the offered version as ver.
		assertEquals("[http://server.example/autumn/download-app.action?ver=9.9.9]", RecentMatchTest.browsed.toString());
		assertTrue("ended", Phone.waitFor(() -> Phone.current() != app.mainCanvas, 5000));
	}
}
