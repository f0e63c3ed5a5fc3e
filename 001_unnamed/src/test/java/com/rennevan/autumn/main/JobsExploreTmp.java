package com.rennevan.autumn.main;

import org.junit.Test;
import stubs.Phone;

public class JobsExploreTmp {
	static String f(Object o, String name) {
		try { java.lang.reflect.Field fl = o.getClass().getDeclaredField(name); fl.setAccessible(true); return String.valueOf(fl.get(o)); } catch (Exception e) { return "?"; }
	}
	static void st(String s) {
		AppContext app = AppContext.getInstance();
		Object p = app.getMenuCodes();
		System.out.println("STATE " + s + ": " + Phone.current() + " / " + app.mainCanvas.getCurrentScreen() + " popup=" + app.mainCanvas.popupVisible + " msg=" + app.getMenuCodes().messageType + " " + f(p, "title") + " | " + f(p, "message") + " busy=" + app.isNetworkBusy);
	}
	@Test
	public void explore() throws Exception {
		Phone.boot();
		Phone.waitFor(() -> Phone.current() instanceof unnamed.KeyWizardCanvas, 10000);
		Phone.press(Phone.SOFT_LEFT); Phone.press(Phone.SOFT_RIGHT); Phone.press(Phone.SOFT_RIGHT);
		AppContext app = AppContext.getInstance();
		Phone.waitFor(() -> app.mainCanvas.getCurrentScreen() instanceof unnamed.InfoScreen, 15000);
		Phone.press(Phone.SOFT_RIGHT); Phone.pause(500);
		if (System.getProperty("setup") == null) Phone.press(Phone.SOFT_RIGHT); Phone.pause(3000); st("menu");
		String[] seq = System.getProperty("seq", "0:F,F,F").split(";");
		for (String s : seq) {
			String[] p = s.split(":");
			if (p[0].equals("M")) { app.showMainMenu(); Phone.pause(500); st("M"); continue; }
			for (String key : p[1].split(",")) {
				int code = key.equals("F") ? Phone.FIRE : key.equals("L") ? Phone.SOFT_LEFT : key.equals("R") ? Phone.SOFT_RIGHT : key.equals("D") ? Phone.DOWN : key.equals("U") ? Phone.UP : key.equals("RI") ? Phone.RIGHT : key.equals("LE") ? Phone.LEFT : Integer.parseInt(key);
				Phone.press(code); Phone.pause(Integer.parseInt(p[0])); st(key);
			}
		}
	}
}
