/*
 * Timer task that waits 300 ms, then calls onShown on the screen passed in, swallowing any
 * exception.
 */
package com.rennevan.autumn.data;

import com.rennevan.autumn.ui.GraphScreenBase;

import java.util.TimerTask;

public class RefreshTask extends TimerTask {

	GraphScreenBase target;

	public RefreshTask(GraphScreenBase s) {
		target = s;
	}

	public void run() {
		try {
			Thread.sleep(300);
			target.onShown();
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

}
