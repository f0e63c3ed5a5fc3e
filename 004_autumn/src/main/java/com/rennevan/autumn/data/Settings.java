/*
 * Drives a marquee for DetailPanel text that is wider than its view. A shared timer task, created
 * when the first panel is added, moves each overflowing panel one pixel left per tick and
 * repaints. paint draws each panel clipped to its box. start must follow the adds, because it
 * schedules the task only if some added panel overflows.
 */
package com.rennevan.autumn.data;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

import com.rennevan.autumn.main.UiResources;
import com.rennevan.autumn.ui.BitmapFont;

public class Settings {
	boolean suspended;
	public boolean paused;
	private boolean running;
	ItemList animations = null;
	int frame;
	private TimerTask timerTask = null;

	public Settings() {
		running = false;
		suspended = false;
		paused = false;
		frame = 0;
	}

	public void addItem(DetailPanel anim) {
		if (animations == null) {
			animations = new ItemList();

			timerTask = new TimerTask() {

				@Override
				public void run() {
					// paused halts only the scrolling; suspended also stops painting.
					if (suspended || paused)
						return;

					DetailPanel s = null;
					for (int i = 0; i < animations.size(); i++) {
						s = (DetailPanel) animations.get(i);
						if (s.isOverflow()) {
							s.scrollX--;
							// Wrap example: clipX 10 and textWidth 200 trip this at scrollX -190;
							// with viewWidth 100, one-shot then jumps to 110 and loop to 7.
							if (s.scrollX + s.textWidth <= s.clipX) {
								if (s.mode == DetailPanel.MODE_ONE_SHOT) {
									s.scrollX = s.clipX + s.viewWidth;
								} else if (s.mode == DetailPanel.MODE_LOOP) {
									s.scrollX = s.clipX - 3;
								}
							}
						}
					}
					if (!suspended) {
						UiResources.gameCanvas.repaint();
					}
				}
			};
		}
		if(!running)
			running = anim.isOverflow();
		
		animations.add(anim);
	}

	public void paint(Graphics g) {
		DetailPanel s = null;
		if (!suspended && animations != null) {
			for (int i = 0; i < animations.size(); i++) {
				s = (DetailPanel) animations.get(i);
				g.setClip(s.clipX, s.clipY, s.viewWidth, s.viewHeight);
				BitmapFont.current = s.font;
				BitmapFont.current.setRow(s.styleId);
				TextUtil.drawText(s.text, s.scrollX, s.clipY, g);
			}
		}
	}
	
	public void pause()
	{
		paused = true;
	}
	
	public void unpause()
	{
		paused = false;
	}
	
	public void suspend() {
		suspended = true;
	}

	public void resume() {
		suspended = false;
	}

	public void start() {
		suspended = false;
		// The first tick comes after one second, then one every 35 ms.
		if (running)
			UiResources.timer.schedule(timerTask, 1000L, 35L);
		else
			timerTask = null;
	}

	public void stop() {
		if (animations != null) {
			animations.clear();
			animations = null;
			if (timerTask != null)
				timerTask.cancel();
			timerTask = null;
		}
	}
}
