package com.rennevan.autumn.ui;

import com.rennevan.autumn.main.AppResources;

import java.util.TimerTask;

/** Turns the progress gear, or fills the progress bar up to its target. */
public class GearTask extends TimerTask {

	private GearBar bar;

	public GearTask(GearBar bar) {
		this.bar = bar;
	}

	public void run() {
		bar.visible = true;
		if (bar.idle) {
			// step cycles through 0, 1, 2 as offset grows.
			bar.step = (bar.offset++ % 3);
		} else {
			// The bar rises 10 per tick, so it can pass target by up to 9.
			if (bar.speed < bar.target) {
				bar.speed += 10;
			}
			if (bar.target > 100) {
				bar.stop();
			}
		}
		if (bar.visible) {
			AppResources.screenCanvas.refresh();
		}
	}
}
