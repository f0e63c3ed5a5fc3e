package com.rennevan.autumn.util;

import com.rennevan.autumn.screens.AbstractScreen;

import java.util.TimerTask;

/**
 * Repeats a held arrow key: calls the screen's onTick() on each run.
 */
public class RefreshTask extends TimerTask {

	AbstractScreen target;

	public RefreshTask(AbstractScreen s) {
		target = s;
	}

	public void run() {
		try {
			target.onTick();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
