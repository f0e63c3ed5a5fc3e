/*
 * Holds a list of text items and paints each one clipped to its own box, after setting the shared
 * FontHolder font and colour. The first addItem creates the list and a ScrollTask. start schedules
 * that task on the shared AppResources timer only if an added item is animated, and clear cancels
 * it and drops the list.
 */
package com.rennevan.autumn.ui;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.screen.FontHolder;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public class SpriteLayer {
	private boolean started = false;
	public boolean hidden = false;
	public boolean paused = false;
	DataList items = null;
	private TimerTask ticker = null;
	int counter = 0;

	public void addItem(DrawItem d) {
		if (items == null) {
			items = new DataList();
			ticker = new ScrollTask(this);
		}
		if (!started) {
			started = d.isAnimated();
		}
		items.add(d);
	}

	public void paint(Graphics g) {
		if (hidden || (items == null))
			return;
		for (int i1 = 0; i1 < items.size(); i1++) {
			DrawItem d = (DrawItem) items.get(i1);
			g.setClip(d.x, d.y, d.width, d.height);

			FontHolder.current = d.font;
			FontHolder.current.setStyle(d.color);
			TextUtil.drawText(d.text, d.textX, d.y, g);
		}
	}

	public void pause() {
		paused = true;
	}

	public void clear() {
		if (items == null) {
			return;
		}
		items.clear();
		items = null;
		if (ticker != null) {
			ticker.cancel();
		}
		ticker = null;
	}

	public void show() {
		if (items == null) {
			return;
		}
		hidden = false;
	}

	public void resume() {
		paused = false;
	}

	public void start() {
		hidden = false;
		if (started) {
			// A TimerTask can be scheduled only once, so calling start again needs a clear and a
			// new addItem in between.
			AppResources.timer.schedule(ticker, 1000, 35);
		} else {
			ticker = null;
		}
	}

	public void hide() {
		hidden = true;
	}
}
