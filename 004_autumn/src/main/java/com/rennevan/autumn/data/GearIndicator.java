/*
 * Shows a busy indicator at the bottom centre of the game canvas: a spinning gear while idle, then
 * a segmented progress bar once a target is set. start() schedules a timer task that runs every 30
 * ms, changing the shared fields and asking the canvas to refresh. paint() reads those same fields
 * to draw. The canvas must exist before construction; call start() before setTarget(), and stop()
 * hides the indicator.
 */
package com.rennevan.autumn.data;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.UiResources;

public class GearIndicator {

	int frame = 0;

	private Image gearImage = null;

	boolean idle;

	public boolean visible;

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

	public GearIndicator() {
		visible = false;

		idle = true;

		timer = null;
		timerTask = null;

		target = 0;
		speed = 0;

		gearX = 0;
		gearY = 0;
		tick = 0;

		barX = 0;
		barY = 0;
		barWidth = 25 * 2 + 1;
		barHeight = 9;

		gearX = UiResources.gameCanvas.getWidth() / 2 - 12;
		// The bar is 51 px wide, so on a 240 px canvas barX is 95 and the bar is centred.
		barX = UiResources.gameCanvas.getWidth() / 2 - 25;

		gearY = UiResources.gameCanvas.getHeight() - 16;
		barY = UiResources.gameCanvas.getHeight() - 14;

		gearImage = TextUtil.loadImage(UiResources.resPath + "/gear.png");
	}

	public void paint(Graphics graphics) {
		if (visible) {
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

				int steps;

				// Starting at -1 draws one segment at speed 0 and four at speed 30.
				steps = -1;

				// one segment per 10 units of progress, plus one leading segment
				while (steps < speed / 10) {
					graphics.setColor(0xF2F2F2);
					graphics.drawLine(x, y, x + 3, y);

					graphics.setColor(0xBEB6AE);
					graphics.drawLine(x, y + 1, x + 3, y + 1);

					graphics.setColor(0x756550);
					graphics.drawLine(x, y + 2, x + 3, y + 2);

					x += 5;
					steps++;
				}

				return;
			} else {
				// gear.png is a strip of 28 pixel wide animation frames
				graphics.setClip(gearX, gearY, 28, gearImage.getHeight());
				// Shifting the strip left by frame*28 brings that frame into the clip, so frame 2
				// shifts it 56 px.
				graphics.drawImage(gearImage, gearX - frame * 28, gearY, 0);
			}
		}
	}

	public void setTarget(int p) {
		target = p;
		// Clearing idle makes paint draw the bar instead of the gear.
		idle = false;
	}

	public void start() {
		idle = true;
		target = 0;
		speed = 0;
		tick = 0;

		timer = new Timer();
		timerTask = new TimerTask() {
			public void run() {
				// Set on every tick, so the indicator first appears about 10 ms after start().
				visible = true;

				if (idle) {
					frame = (tick++ % 3);
				} else {
					if (speed < target) {
						// Speed rises in steps of 10 until it reaches or passes the target, so a
						// target of 45 ends at 50.
						speed += 10;
					}

					// Only a target above 100 stops the timer from here.
					if (target > 100) {
						stop();
					}

				}

				if (visible) {
					UiResources.gameCanvas.refresh();
				}
			}

		};

		timer.schedule(timerTask, 10, 30);
	}

	public void stop() {
		visible = false;

		if (timer != null) {
			timerTask.cancel();
			timer.cancel();

			// Nulling the timer makes a repeated stop() skip the cancel calls.
			timer = null;
		}

		timerTask = null;
	}
}
