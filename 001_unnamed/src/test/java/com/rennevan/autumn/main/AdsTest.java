package com.rennevan.autumn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Phone;
import unnamed.AdScreen;
import unnamed.GroupScreen;
import unnamed.RecordStorage;

/** The loading overlay's ad: fetched from the ad stand-in, kept in the record store, shown scrolling, Go To. */
public class AdsTest {
	/**
	 * A local relay that forwards to the stub server after a 3 s delay.
	 */
	static ServerSocket slow;

	@BeforeClass
	public static void start() throws Exception {
		Jobs.toMenu();
		// a slow network (3 s a request), so that the loading overlay stays up long enough to look at
		slow = new ServerSocket(0);
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket a = slow.accept();
					new Thread(() -> relay(a)).start();
				} catch (Exception e) {
					return;
				}
			}
		});
		// A daemon thread, so the accept loop does not keep the JVM alive; it ends when accept
		// fails.
		t.setDaemon(true);
		t.start();
	}

	static void relay(Socket a) {
		// Each connection waits 3 s, then copies both directions until both ends finish.
		try (Socket b = new Socket("127.0.0.1", Phone.server.port())) {
			Phone.pause(3000);
			Thread up = new Thread(() -> copy(a, b));
			up.start();
			copy(b, a);
			up.join();
			a.close();
		} catch (Exception e) {
			// connection closed
		}
	}

	static void copy(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at end of stream, which ends the copy.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			// Passes end of stream on, so the other side's read finishes.
			to.shutdownOutput();
		} catch (Exception e) {
			// connection closed
		}
	}

	/** Opens Results and goes back to the menu; on a slow network the overlay is left open for the caller. */
	static AdScreen results(boolean slowNetwork) {
		// Every later request goes through the slow relay or straight to the server, until the
		// next call changes it.
		System.setProperty("http.proxyPort", String.valueOf(slowNetwork ? slow.getLocalPort() : Phone.server.port()));
		Jobs.open(Jobs.RESULTS);
		if (slowNetwork) {
			assertTrue("overlay", Jobs.screen(AdScreen.class, 3000));
			return Jobs.current();
		}
		assertTrue(Jobs.screen(GroupScreen.class, 8000));
		Phone.press(Phone.SOFT_RIGHT);
		return null;
	}

	@Test
	public void overlayAdsKeptShownScrollingWithGoToAndSmsAd() throws Exception {
		results(false); // the first overlay asks the ad server
		// sp_id=33 asks for the loading overlay's ad; the pop-up ad in LiveMatchTest uses 34.
		assertTrue(Jobs.request("/adds/ad-request.action", 8000).path.contains("jc=45&sp_id=33&"));
		assertTrue("kept", Phone.waitFor(() -> RecordStorage.getInstance().loadFull() != null, 8000));
		AdScreen overlay = results(true);
		assertEquals("Cricket bats sale", Phone.field(overlay, "adTitle"));
		// scrollY is sampled 300 ms apart; the value must change.
		Object y = Phone.field(overlay, "scrollY");
		Phone.pause(300);
		assertNotEquals("text scrolls", y, Phone.field(overlay, "scrollY"));
		Phone.press(Phone.SOFT_LEFT); // Go To: the browser
		assertTrue(Jobs.screen(GroupScreen.class, 8000));
		Phone.press(Phone.SOFT_RIGHT);
		for (int i = 0; i < 3; i++) {
			results(false); // shown `priority` times, the ad is fetched again: the next one
		}
		overlay = results(true);
		assertEquals("Score alerts by SMS", Phone.field(overlay, "adTitle"));
		Phone.press(Phone.SOFT_LEFT); // Go To
		// Pop-up type 6 is the confirmation shown before the SMS ad sends.
		assertEquals("the SMS ad asks first", 6, Jobs.app.getMenuCodes().messageType);
		assertTrue(Jobs.app.mainCanvas.popupVisible);
		Phone.press(Phone.SOFT_LEFT); // Yes: sends the ad's text to its number
		assertFalse(Jobs.app.mainCanvas.popupVisible);
		// Restores the direct port for any test that follows.
		System.setProperty("http.proxyPort", String.valueOf(Phone.server.port()));
	}
}
