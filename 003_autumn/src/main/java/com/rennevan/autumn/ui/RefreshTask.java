package com.rennevan.autumn.ui;

import com.rennevan.autumn.screen.BaseScreen;

import java.util.TimerTask;

/** Repeats the screen's last key while the key is held. */
public class RefreshTask extends TimerTask {

	BaseScreen target;

	public RefreshTask(BaseScreen s) {
		target = s;
	}

	public void run() {
		try {
			Thread.sleep(300);
			target.refresh();
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

}
