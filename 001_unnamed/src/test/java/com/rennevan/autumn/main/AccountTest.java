/*
 * Drives the app through the phone stub with key presses, in name order, because the profile
 * update in b_ needs the account that a_ registers. a_ sends feedback while unregistered, accepts
 * the registration prompt, fills the form and waits until registration is stored in prefs. It then
 * checks the form-encoded registration request, sends the feedback once and checks its request
 * body. b_ opens the profile from the options popup, edits the name field, and checks both the
 * update request and the stored value.
 */
package com.rennevan.autumn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.Phone;
import unnamed.MainMenu;
import unnamed.RegistrationForm;
import unnamed.SuggestionScreen;

/** Feedback behind registration, registration with the phone check by SMS, then a profile update. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {

	@BeforeClass
	public static void start() throws Exception {
		// One boot to the main menu is shared by both tests.
		Jobs.toMenu();
	}

	@Test
	public void a_feedbackAsksToRegisterThenRegistersByPhoneCheckAndSendsOnce() throws Exception {
		// Row 2 of the main menu's options popup.
		Jobs.option(2);
		assertTrue("feedback", Jobs.screen(SuggestionScreen.class, 3000));
		Phone.press(Phone.SOFT_LEFT); // Send
		// Message type 26 is the popup that asks for registration before feedback.
		assertEquals("register first", 26, Jobs.app.getMenuCodes().messageType);
		Phone.press(Phone.SOFT_LEFT); // Yes
		assertTrue(Jobs.screen(RegistrationForm.class, 3000));
		Jobs.type("Asha Rao");
		// The three DOWN presses move past fields that are left as they are, on the way from the
		// name to the phone field.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Jobs.type("5550123");
		Phone.press(Phone.DOWN);
		Jobs.type("asha@example.com");
		Phone.press(Phone.SOFT_LEFT); // Register: the phone check by SMS first
		// Slot 0 of prefs is empty until registration completes, and slot 2 then holds the e-mail;
		// up to 15 s is allowed.
		assertTrue("registered", Phone.waitFor(() -> !Jobs.app.prefs.getValue(0).equals("") && Jobs.app.prefs.getValue(2).equals("asha@example.com"), 15000));
		// The body is form-encoded: "@" becomes %40 and a space %20.
		assertTrue(Jobs.request("/user/user-reg.action", 0).text().startsWith("jc=44&phone=5550123&email=asha%40example.com&name=Asha%20Rao"));
		assertTrue("back to feedback", Jobs.screen(SuggestionScreen.class, 3000));
		Phone.press(Phone.SOFT_RIGHT); // Ok
		Jobs.type("Scores");
		Phone.press(Phone.DOWN);
		Jobs.type("Faster updates please");
		Phone.press(Phone.SOFT_LEFT); // Send
		// Waits up to 8 s for the feedback request to reach the server.
		assertTrue("sent", Phone.waitFor(() -> Jobs.request("/user/user-suggestion.action", 0) != null, 8000));
		assertTrue(Jobs.request("/user/user-suggestion.action", 0).text().startsWith("suggsub=Scores&suggdesc=Faster%20updates%20please&"));
		assertTrue(Jobs.screen(MainMenu.class, 3000));
		Phone.press(Phone.SOFT_RIGHT); // Ok
	}

	@Test
	public void b_updateProfile() throws Exception {
		// Row 3 of the options popup opens the same form as the profile.
		Jobs.option(3);
		assertTrue("my profile", Jobs.screen(RegistrationForm.class, 3000));
		for (int i = 0; i < 4; i++) {
			// Four UP presses take the focus from the e-mail field to the name field, the same
			// distance a_ moved down.
			Phone.press(Phone.UP); // from the e-mail field to the name
		}
		Jobs.type("Asha R");
		Phone.press(Phone.SOFT_LEFT); // Update
		assertTrue(Phone.waitFor(() -> Jobs.request("/user/user-pro-update.action", 0) != null, 8000));
		assertTrue(Jobs.request("/user/user-pro-update.action", 0).text().startsWith("jc=47&email=asha%40example.com&name=Asha%20R&"));
		// Slot 10 of prefs holds the saved name once the update is answered.
		assertTrue("saved", Phone.waitFor(() -> Jobs.app.prefs.getValue(10).equals("Asha R"), 8000));
	}
}
