/*
 * Draws a request's progress near the bottom of the screen: show starts a task every 30 ms that,
 * while idle, cycles the gear frame, and after setProgress raises speed by 10 per tick toward
 * target, hiding once speed is at least both target and 100. Each tick asks the canvas to refresh,
 * and drawEvents paints the gear or the bar depending on idle. While target stays below 100, the
 * bar remains up and keeps refreshing.
 */
package com.rennevan.autumn.util;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.screens.GameCanvas;

/**
 * The progress indicator of a request: a turning gear until the reply starts, then a
 * progress bar; it hides itself once the progress reaches 100. busy = a request is in flight.
 */
public class EventQueue {

	/**
	 * Gear animation frame, 0 to 2.
	 */
	int frame = 0;

	private Image gearImage = null;

	/**
	 * True from show until the first setProgress; picks the gear over the bar.
	 */
	boolean idle;

	public boolean busy;

	/**
	 * Last progress reported; speed is the shown value, catching up in steps of 10.
	 */
	int target;

	int speed;

	private int gearX;

	private int gearY;

	int tick;

	private int barX;

	private int barY;

	private int barWidth;

	private int barHeight;

	private Timer timer;

	private TimerTask timerTask;

	public EventQueue() {
		busy = false;
		idle = true;
		timer = null;
		timerTask = null;
		target = 0;
		speed = 0;
		tick = 0;
		barWidth = 25 * 2 + 1;
		barHeight = 9;

		gearX = GameCanvas.screenWidth / 2 - 12;
		barX = GameCanvas.screenWidth / 2 - 25;

		gearY = GameCanvas.screenHeight - 16;
		barY = GameCanvas.screenHeight - 14;

		gearImage = TextUtil.loadImage("/res/gear.png");
	}

	public void drawEvents(Graphics graphics) {
		if (busy) {
			if (!idle) {
				graphics.setClip(barX, barY, barWidth, barHeight + 3);

				graphics.setColor(0x8A591E);
				graphics.drawLine(barX, barY, barX + barWidth, barY);

				graphics.setColor(0x363434);
				graphics.fillRect(barX, barY + 1, barWidth, barHeight);

				graphics.setColor(0xFFB06E);
				graphics.drawLine(barX, barY + barHeight + 1, barX + barWidth, barY + barHeight + 1);

				graphics.setColor(0xFF943F);
				graphics.drawLine(barX, barY + barHeight + 2, barX + barWidth, barY + barHeight + 2);

				int x = barX + 1;
				int y = barY + 4;

				// one segment per 10 units of progress, plus one leading segment
				for (int steps = -1; steps < speed / 10; steps++) {
					graphics.setColor(0xF2F2F2);
					graphics.drawLine(x, y, x + 3, y);

					graphics.setColor(0xBEB6AE);
					graphics.drawLine(x, y + 1, x + 3, y + 1);

					graphics.setColor(0x756550);
					graphics.drawLine(x, y + 2, x + 3, y + 2);

					x += 5;
				}
			} else {
				// gear.png is a strip of 28 pixel wide animation frames
				graphics.setClip(gearX, gearY, 28, gearImage.getHeight());
				graphics.drawImage(gearImage, gearX - frame * 28, gearY, 0);
			}
		}
	}

	public void setProgress(int p) {
		target = p;
		// The first progress report switches from gear to bar for the rest of the request.
		idle = false;
	}

	public void show() {
		// Any earlier timer is cancelled first, so two tasks never drive the indicator together.
		hide();
		idle = true;
		target = 0;
		speed = 0;
		tick = 0;
		busy = true;

		timer = new Timer();
		timerTask = new TimerTask() {
			public void run() {
				if (idle) {
					frame = (tick++ % 3);
				} else if (speed < target) {
					speed += 10;
				} else if (speed >= 100) {
					// The task ends the indicator from the timer thread, cancelling its own timer.
					hide();
					return;
				}
				AppResources.canvas.refresh();
			}
		};

		timer.schedule(timerTask, 10, 30);
	}

	public void hide() {
		// Repaint only when something was shown, so the hide inside show does not repaint an idle
		// screen.
		boolean wasBusy = busy;
		busy = false;

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timerTask = null;
		if (wasBusy)
			AppResources.canvas.repaint();
	}
}
