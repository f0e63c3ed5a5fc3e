/*
 * Checks the panels that come over the canvas while a live score is watched, and the requests
 * their replies send. Setup wraps the app's three fonts so every drawn string is logged, which
 * lets a test see that a panel was painted without repainting anything itself. panel waits for a
 * panel mode and returns its title. Tests run in name order and wait for panels one after another,
 * so each depends on the panels the previous test closed.
 */
package com.rennevan.autumn.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.ui.DataList;

import stubs.Phone;

/** The panels that come while a live score is watched, and the replies to them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PanelTest {

	/** The strings the app's fonts draw, in order. */
	static final List<String> drawn = Collections.synchronizedList(new ArrayList<>());

	/** The same font, logging what it draws. */
	static FontHolder logged(FontHolder f) {
		// Builds a FontHolder from the same sheet, charset, advances and height, read by
		// reflection. Only drawString is overridden, to log the text before drawing it as before.
		return new FontHolder((Image) Phone.field(f, "sheet"), (String) Phone.field(f, "charset"),
				(byte[]) Phone.field(f, "advances"), f.getHeight()) {
			public void drawString(String text, int x, int y, Graphics g) {
				drawn.add(text);
				super.drawString(text, x, y, g);
			}
		};
	}

	@BeforeClass
	public static void start() throws Exception {
		LiveTest.start();
		// The wrapped fonts replace the app's own before the live list opens, so every later draw
		// goes through the log.
		AppResources.textMeasure = logged(AppResources.textMeasure);
		AppResources.textMeasureSmall = logged(AppResources.textMeasureSmall);
		AppResources.statsNav = logged(AppResources.statsNav);
		// Makes an empty store for match 99, which the live list does not hold, so c_ can check
		// that leaving the score deletes it.
		RecordStore.openRecordStore("ads99", true).closeRecordStore();
		LiveTest.open(Phone.FIRE, LiveMatchesScreen.class);
		// FIRE on the first match opens its live score, where the panels then arrive.
		Phone.press(Phone.FIRE);
	}

	static String panel(int mode) throws Exception {
		// Waits up to 60 s for an open panel of the given mode. The second entry of the message
		// data is returned, and the tests use it as the panel's title.
		assertTrue("panel " + mode, Phone.waitFor(() -> AppResources.screenCanvas.active
				&& AppResources.screenCanvas.panelMode == mode, 60000));
		return ((DataList) LiveTest.get(AppResources.screenCanvas, "messageData")).get(1).toString();
	}

	static int requests(String prefix) {
		// Counts received requests whose text starts with the prefix; for example, after one poll
		// reply, jc=19& gives 1.
		int n = 0;
		for (stubs.ScoreServer.Request r : Phone.server.received()) {
			n += r.text().startsWith(prefix) ? 1 : 0;
		}
		return n;
	}

	/** Presses Reply, fills the reply form and sends it. */
	static void reply(String answer, boolean contact) throws Exception {
		// SOFT_LEFT on a poll or quiz panel opens the reply form. The answer is set by reflection
		// and OK is fired directly on the shown form.
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof Form, 3000));
		FeedbackForm f = AppResources.getFeedbackForm();
		((TextField) LiveTest.get(f, "answerField")).setString(answer);
		if (contact) {
			((TextField) LiveTest.get(f, "nameField")).setString("Asha Rao");
			((TextField) LiveTest.get(f, "phoneField")).setString("0044123456789");
		}
		f.commandAction((Command) LiveTest.get(f, "okCommand"), (Form) Phone.current());
	}

	@Test
	public void a_pollThenQuiz() throws Exception {
		assertEquals("Poll", panel(9));
		// Panel 9's strings must show up in the draw log within 3 s.
		assertTrue("the poll box is painted when it comes, with no repaint from the test", Phone.waitFor(
				() -> drawn.containsAll(Arrays.asList("Poll", "Who will win the match?", "1. India", "2. Australia")), 3000));
		assertNotNull(AppResources.screenCanvas.panelImage);
		// Answering 1 gives panel 10 and one jc=19 request.
		reply("1", false);
		panel(10);
		assertEquals(1, requests("jc=19&"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals("Quiz", panel(11));
		// The quiz, panel 11, is answered with contact details. That gives panel 14, one jc=29
		// request and the name saved in uploader slot 3.
		reply("3", true);
		panel(14);
		assertTrue(requests("jc=29&") == 1 && AppResources.uploader.get(3).equals("Asha Rao"));
		Phone.press(Phone.SOFT_RIGHT);
	}

	@Test
	public void b_messageAlertsAndUserMessage() throws Exception {
		// A message panel, mode 13, comes with one jc=22 request.
		assertEquals("Message", panel(13));
		assertEquals(1, requests("jc=22&"));
		Phone.press(Phone.SOFT_RIGHT);
		// The fan poll, mode 8, finds match 1 with its name filled in the live list's map. Its
		// reply gives panel 21 and one jc=31 request.
		assertEquals("Fan poll", panel(8));
		assertNotNull(((com.rennevan.autumn.model.Profile) AppResources.getLiveMatches().matchesById.get("1")).name);
		reply("2", false);
		panel(21);
		assertEquals(1, requests("jc=31&"));
		Phone.press(Phone.SOFT_RIGHT);
		// The welcome panel, mode 5, comes with one jc=17 request.
		assertEquals("Welcome", panel(5));
		assertEquals(1, requests("jc=17&"));
		Phone.press(Phone.SOFT_RIGHT);
	}

	@Test
	public void c_adsCachedPerMatchAndPruned() throws Exception {
		// Waits for one request each of jc=11 and jc=12 for match 1, then for the alert image to
		// be the 150-pixel-wide one.
		assertTrue(Phone.waitFor(() -> requests("jc=11&mi=1") == 1 && requests("jc=12&mi=1") == 1, 60000));
		assertTrue(Phone.waitFor(() -> ((Image) LiveTest.get(AppResources.screenCanvas, "alertImage")).getWidth() == 150, 5000));
		// Match 1's ads are kept in store ads1 with five records: record 4 is 120 px wide and
		// record 5 is 150 px.
		RecordStore ads = RecordStore.openRecordStore("ads1", false);
		assertEquals(5, ads.getNumRecords());
		assertEquals(120, Image.createImage(ads.getRecord(4), 0, ads.getRecord(4).length).getWidth());
		assertEquals(150, Image.createImage(ads.getRecord(5), 0, ads.getRecord(5).length).getWidth());
		ads.closeRecordStore();
		// Going back to the list deletes ads99 within 8 s and keeps ads1, since match 1 is still
		// listed.
		LiveTest.open(Phone.SOFT_RIGHT, LiveMatchesScreen.class);
		assertTrue(Phone.waitFor(() -> !java.util.Arrays.asList(RecordStore.listRecordStores()).contains("ads99"), 8000));
		assertTrue(java.util.Arrays.asList(RecordStore.listRecordStores()).contains("ads1"));
	}
}
