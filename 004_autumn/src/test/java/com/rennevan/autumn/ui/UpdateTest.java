/*
 * From Home, fire brings up dialog type 12, and the left soft key then leaves the game canvas.
 * Captured standard output must hold the download address that ends with query value 0.
 */
package com.rennevan.autumn.ui;

import static com.rennevan.autumn.ui.Part4.*;
import static org.junit.Assert.assertTrue;

import com.rennevan.autumn.main.UiResources;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;
import stubs.Phone;

public class UpdateTest {

	@Test
	public void updateOpensDownloadPageAndEnds() throws Exception {
		start();
		Phone.press(Phone.FIRE);
		waitDialog(12);
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		// Output is redirected only around the press and restored in finally.
		System.setOut(new PrintStream(seen, true));
		try {
			Phone.press(Phone.SOFT_LEFT);
			assertTrue(Phone.waitFor(() -> Phone.current() != UiResources.gameCanvas, 5000));
		} finally {
			System.setOut(out);
		}
		assertTrue(seen.toString().contains("http://server.example/app/action?jc_uc=104_" + UiResources.queryBuilder.getValue(0)));
	}
}
