package com.rennevan.autumn.main;

import org.junit.Test;

/** Start: Vserv start ad, key wizard, splash, first-run preferences and welcome text, main menu. */
public class StartTest {

	@Test
	public void startsThroughTheWizardAndPreferencesToTheMainMenu() throws Exception {
		// Each step to the main menu is asserted inside toMainMenu.
		Start.toMainMenu();
	}
}
