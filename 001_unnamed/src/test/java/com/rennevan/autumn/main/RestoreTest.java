/*
 * Checks profile registration when the app does not know the phone's number. A profile for this
 * phone is first registered directly on the stub server, and its user code is kept in heldCode. a_
 * then enters another number and expects the SMS check to time out without registering. b_ enters
 * this phone's number, picks the held profile and expects its values in prefs. The tests share the
 * open registration form, so they must run in name order.
 */
package com.rennevan.autumn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.Phone;
import unnamed.Attributes;
import unnamed.RegistrationForm;

/** With no phone number known: the SMS phone check times out for another's number, then restores a profile. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RestoreTest {
	static String heldCode;

	@BeforeClass
	public static void start() throws Exception {
		// The SMS check compares the entered number with this property, so 5550999 cannot pass and
		// 5550777 can.
		System.setProperty("sms.phone", "5550777"); // this phone's number on the SMS stand-in
		Jobs.toMenu();
		// a profile registered earlier (from this phone, before the app was installed again)
		HttpURLConnection c = (HttpURLConnection) new URL("http://server.example/autumn/user/user-reg.action").openConnection(
				new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Phone.server.port())));
		// The request goes through an HTTP proxy on the stub server's port, so the host in the URL
		// never has to resolve.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write("jc=44&phone=5550777&email=ravi@example.com&name=Ravi&age=30&sex=Male&state=&ma=Y&uc=&ivu=N".getBytes("UTF-8"));
		}
		// The stub server returns the new profile's user code in the "uc" header. b_ expects the
		// restored profile to carry it.
		heldCode = c.getHeaderField("uc");
		c.getInputStream().close();
		Jobs.option(3);
		assertTrue("my profile", Jobs.screen(RegistrationForm.class, 3000));
		// Three DOWN presses move the cursor from the top of the form to the phone-number field.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
	}

	@Test
	public void a_phoneCheckTimesOutAfter45Seconds() throws Exception {
		Jobs.type("5550999");
		Phone.press(Phone.DOWN);
		Jobs.type("ravi@example.com");
		Phone.press(Phone.SOFT_LEFT); // Register
		assertEquals("checking", 28, Jobs.app.getMenuCodes().messageType);
		// Message type 28 is the "checking" popup. Forty seconds later it is still up, and the
		// next check waits up to ten more seconds for type 6, so the time-out falls between 40 and
		// 50 seconds.
		Phone.pause(40000);
		assertEquals("still checking", 28, Jobs.app.getMenuCodes().messageType);
		assertTrue("time-out", Phone.waitFor(() -> Jobs.app.getMenuCodes().messageType == 6, 10000));
		// Passes when no registration was sent at all, or when the one sent does not carry the
		// wrong number.
		assertTrue(Jobs.request("/user/user-reg.action", 0) == null || !Jobs.request("/user/user-reg.action", 0).text().contains("5550999"));
		Phone.press(Phone.SOFT_RIGHT); // Ok
	}

	@Test
	public void b_registrationFindsTheHeldProfileAndRestoresIt() throws Exception {
		// a_ left the cursor on the e-mail field, so one UP returns it to the phone number.
		Phone.press(Phone.UP);
		Jobs.type("5550777");
		Phone.press(Phone.SOFT_LEFT); // Register
		assertTrue("held profiles", Phone.waitFor(() -> Jobs.current() instanceof Attributes, 15000));
		Phone.press(Phone.SOFT_LEFT); // Restore
		// prefs index 0 holds the user code, 1 the phone number and 10 the name, all taken from
		// the held profile.
		assertTrue(Phone.waitFor(() -> Jobs.app.prefs.getValue(0).equals(heldCode), 8000));
		assertEquals("Ravi", Jobs.app.prefs.getValue(10));
		assertEquals("5550777", Jobs.app.prefs.getValue(1));
		assertTrue(Jobs.request("/user/load-user-profile.action", 0).text().startsWith("uid=" + heldCode));
	}
}
