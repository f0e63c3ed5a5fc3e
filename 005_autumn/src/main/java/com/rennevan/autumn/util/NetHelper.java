/*
 * Scrolls the ListBox texts that are wider than their boxes and draws every added box clipped to
 * its own area. add() collects boxes and builds one TimerTask. refresh() schedules that task once
 * any added box overflows. Each tick moves the overflowing boxes one pixel left and repaints the
 * canvas, which leads to drawStatus(). hideStatus() pauses both the ticking and the drawing.
 */
package com.rennevan.autumn.util;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.screens.BitmapFont;

/**
 * Scrolls the ListBox marquees on the canvas (AppResources.network).
 * Built before the canvas exists, so the constructor touches neither canvas nor midlet.
 */
public class NetHelper {
	boolean suspended;
	private boolean running;
	MatchData animations = null;
	private TimerTask timerTask = null;

	public NetHelper() {
		running = false;
		suspended = false;
	}

	public void add(ListBox anim) {
		if (animations == null) {
			animations = new MatchData();

			// The task is built only for the first box after construction or clear(). clear()
			// cancels and drops it, and a cancelled TimerTask cannot be scheduled again.
			timerTask = new TimerTask() {

				public void run() {
					MatchData boxes = animations;
					if (suspended || boxes == null)
						return;

					ListBox s = null;
					for (int i = 0; i < boxes.size(); i++) {
						s = (ListBox) boxes.get(i);
						if (s.isOverflow()) {
							s.scrollX--;
							// The text wraps once its right edge reaches the clip's left edge.
							// With clipX 10, viewWidth 100 and textWidth 150, the text starts at
							// 13. After 153 ticks scrollX is -140, and -140 + 150 = 10, so
							// MODE_ONE_SHOT moves it to 110.
							if (s.scrollX + s.textWidth <= s.clipX) {
								if (s.mode == ListBox.MODE_ONE_SHOT) {
									s.scrollX = s.clipX + s.viewWidth;
								} else if (s.mode == ListBox.MODE_LOOP) {
									s.scrollX = s.clipX - 3;
								}
							}
						}
					}
					AppResources.canvas.repaint();
				}
			};
		}
		if (!running)
			running = anim.isOverflow();

		animations.add(anim);
	}

	public void drawStatus(Graphics g) {
		ListBox s = null;
		MatchData boxes = animations;
		if (!suspended && boxes != null) {
			for (int i = 0; i < boxes.size(); i++) {
				s = (ListBox) boxes.get(i);
				g.setClip(s.clipX, s.clipY, s.viewWidth, s.viewHeight);
				BitmapFont.current = s.font;
				BitmapFont.current.setRow(s.styleId);
				TextUtil.drawString(s.text, s.scrollX, s.clipY, g);
			}
			g.setClip(0, 0, AppResources.canvas.getWidth(), AppResources.canvas.getHeight());
		}
	}

	public void hideStatus() {
		suspended = true;
	}

	public void showStatus() {
		suspended = false;
	}

	public void refresh() {
		suspended = false;
		if (running && timerTask != null) {
			try {
				// The first tick comes after one second, then one every 35 ms. Scheduling a task
				// that is already scheduled throws IllegalStateException, which is swallowed so
				// refresh() may be called again.
				AppResources.timer.schedule(timerTask, 1000L, 35L);
			} catch (IllegalStateException scheduledAlready) {
			}
		} else
			timerTask = null;
	}

	public void clear() {
		running = false;
		if (animations != null) {
			animations = null;
			if (timerTask != null)
				timerTask.cancel();
			timerTask = null;
		}
	}
}
