/*
 * Each timer tick moves every animated item of the layer one pixel left. Text that has fully left
 * the box is placed again according to the item's mode, and then the canvas is repainted.
 */
package com.rennevan.autumn.ui;

import com.rennevan.autumn.main.AppResources;

import java.util.TimerTask;

/** Scrolls the overflowing texts of a sprite layer to the left, one pixel a tick. */
public class ScrollTask extends TimerTask {

	private SpriteLayer layer;

	public ScrollTask(SpriteLayer layer) {
		this.layer = layer;
	}

	public void run() {
		if (layer.hidden || layer.paused || layer.items == null)
			return;
		DataList items = layer.items;
		for (int i = 0; i < items.size(); i++) {
			DrawItem d = (DrawItem) items.get(i);
			if (d.isAnimated()) {
				d.textX--;
				// The text has fully left the box once its right end reaches the box's left edge;
				// with x 10 and textWidth 50 that is when textX falls to -40.
				if (d.textX + d.textWidth <= d.x) {
					if (d.mode == DrawItem.MODE_ONE_SHOT) {
						d.textX = d.x + d.width;
					} else if (d.mode == DrawItem.MODE_LOOP) {
						d.textX = d.x - 3;
					}
				}
			}
		}
		if (!layer.hidden) {
			AppResources.screenCanvas.repaint();
		}
	}
}
