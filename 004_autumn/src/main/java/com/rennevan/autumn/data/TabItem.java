/*
 * Pairs an image with an integer index in one holder.
 */
package com.rennevan.autumn.data;

import javax.microedition.lcdui.Image;

class TabItem {
	public Image image;
	public int index;

	TabItem(Image image, int index) {
		this.image = image;
		this.index = index;
	}
}
