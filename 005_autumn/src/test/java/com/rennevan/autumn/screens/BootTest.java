package com.rennevan.autumn.screens;

import static stubs.Phone.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.storage.MenuItem;
import org.junit.Test;
import stubs.Phone;

/** 005 boots headless on its Home menu; the arrow keys move the selection and fire opens the selected item. */
public class BootTest {

	@Test
	public void bootsOnHomeMenuAndArrowsMoveThroughIt() throws Exception {
		Phone.boot();
		assertSame(AppResources.canvas, Phone.current());
		HomeMenu home = AppResources.commandMenu;
		assertSame(home, AppResources.canvas.currentScreen);
		assertEquals("Home", home.getTitle());
		MenuItem[] items = (MenuItem[]) field(home, "items");
		String[] labels = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			labels[i] = items[i].getLabel();
		}
		// The menu rows in order; App.open counts DOWN presses against this order.
		assertEquals("[Live Matches, Recent Matches, Results, Calendar]", java.util.Arrays.toString(labels));

		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		// Three downs and one up leave row 0 + 3 − 1 = 2, Results, selected.
		Phone.press(Phone.UP);
		assertEquals(2, field(home, "selectedRow"));
		Phone.press(Phone.FIRE); // Results asks the server for the tournaments (jc=16)
		assertTrue(Phone.waitFor(() -> Phone.server.received().stream()
				.anyMatch(r -> r.text().startsWith("jc=16")), 10000));
	}
}
