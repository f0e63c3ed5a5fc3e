/*
 * Sends feedback by keys, which first makes the user register, then updates the profile that
 * registration made. Both tests share one app instance in name order, and the second relies on the
 * first having left the app registered so the Profile screen appears.
 */
package com.rennevan.autumn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.Phone;
import unnamed.FeedbackScreen;
import unnamed.MainMenuScreen;
import unnamed.RegistrationScreen;

/** Feedback (registration first, sent once) and the profile it makes, by keys from the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileJobsTest {

	private static AppController app;

	@BeforeClass
	public static void start() throws Exception {
		app = Start.toMainMenu();
	}

	@Test
	public void a_feedbackBackThenSignUpThenSentOnce() throws Exception {
		Start.menuItem(app, 2);
		Start.waitScreen(app, FeedbackScreen.class);
		// SOFT_RIGHT backs out of the feedback screen to the main menu without sending.
		Start.key(app, Phone.SOFT_RIGHT);
		Start.waitScreen(app, MainMenuScreen.class);
		Start.menuItem(app, 2);
		Start.waitScreen(app, FeedbackScreen.class);
		Start.key(app, Phone.FIRE);
		Start.type(app, "OK", "Scores");
		Start.key(app, Phone.DOWN);
		Start.key(app, Phone.FIRE);
		Start.type(app, "OK", "Faster please");
		Start.key(app, Phone.SOFT_LEFT);
		// Sending while unregistered raises dialog type 26; its SOFT_LEFT leads to the
		// registration screen.
		assertEquals(26, app.getCalendarForm().alertType);
		Start.key(app, Phone.SOFT_LEFT);
		Start.waitScreen(app, RegistrationScreen.class);
		Start.key(app, Phone.FIRE);
		// Eight rows are walked top to bottom. A null row gets only DOWN and keeps its value; the
		// others get FIRE, typed text, then DOWN.
		String[] fields = {"Ravi", null, null, "9800000001", "ravi@mail.example", "ravi", "secret", "secret"};
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] != null) {
				Start.key(app, Phone.FIRE);
				Start.type(app, "Ok", fields[i]);
			}
			Start.key(app, Phone.DOWN);
		}
		Start.key(app, Phone.SOFT_LEFT);
		Start.waitScreen(app, FeedbackScreen.class);
		assertEquals("ravi@mail.example", app.stringTable.getValue(1));
		// The registration request carries an empty uc; the code the server returns is then stored
		// as value 2.
		assertTrue(Start.asked("/user/user-reg.action").contains("&uc=&"));
		assertTrue(!app.stringTable.getValue(2).equals("") && "yes".equals(app.stringTable.getValue(23)));
		Start.key(app, Phone.SOFT_RIGHT);
		Start.key(app, Phone.SOFT_LEFT);
		Start.waitScreen(app, MainMenuScreen.class);
		assertEquals("Feedback", title());
		Start.settle(app);
		// After settle there must be exactly one suggestion request, so the feedback is sent once.
		// Spaces arrive as + in the form body.
		assertEquals(1, count("/user/user-suggestion.action"));
		assertTrue(Start.asked("/user/user-suggestion.action").startsWith("suggsub=Scores&suggdesc=Faster+please"));
		assertTrue(Start.asked("/user/user-suggestion.action").contains("&uc=" + app.stringTable.getValue(2) + "&"));
	}

	@Test
	public void b_updateProfileKeepsTheNewName() throws Exception {
		Start.menuItem(app, 3);
		Start.waitScreen(app, RegistrationScreen.class);
		assertEquals("Profile", app.dataSet.title);
		Start.key(app, Phone.FIRE);
		Start.type(app, "Ok", "Ravi Kumar");
		Start.key(app, Phone.SOFT_LEFT);
		Start.waitScreen(app, MainMenuScreen.class);
		// The stored name changes only once the update request is done, so it is polled for up to
		// five seconds.
		assertTrue(Phone.waitFor(() -> "Ravi Kumar".equals(app.stringTable.getValue(9)), 5000));
		assertTrue(Start.asked("/user/user-pro-update.action").contains("&name=Ravi Kumar&"));
	}

	private static String title() throws Exception {
		return (String) Phone.field(app.getCalendarForm(), "title");
	}

	/**
	 * Counts received requests whose path contains the given text.
	 */
	private static int count(String path) {
		int n = 0;
		for (stubs.ScoreServer.Request r : Phone.server.received()) {
			n += r.path.contains(path) ? 1 : 0;
		}
		return n;
	}
}
