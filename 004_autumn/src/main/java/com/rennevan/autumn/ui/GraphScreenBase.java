/*
 * Abstract base for a screen drawn on a GameCanvas: subclasses supply the title, area size, image
 * and key and command handling, while this class keeps the canvas link, body height, layer number
 * and one boolean flag.
 */
package com.rennevan.autumn.ui;

import javax.microedition.lcdui.Image;

public abstract class GraphScreenBase {
	private int widthValue;
	private boolean flagEnabled = false;
	private GameCanvas display;

	public int defaultLayer = 1;
	private int bodyHeight;
	private int timeoutValue;
	private int heightValue;

	final GameCanvas getDisplay() {
		return display;
	}

	protected abstract String getTitle();

	public abstract int getAreaWidth();

	public abstract int getAreaHeight();

	public final int getBodyHeight() {
		return bodyHeight;
	}

	public final int getLayer() {
		// The layer is stored in timeoutValue, which setLayer writes; defaultLayer is a separate
		// field that neither method touches.
		return timeoutValue;
	}

	public boolean isFlagEnabled() {
		return flagEnabled;
	}

	protected abstract void handleCommand(MenuEntry command);

	protected abstract void handleKey(int keyCode);

	protected abstract void onKeyReleased(int keyCode);

	protected abstract void onKeyRepeated(int keyCode);

	protected abstract Image getImage();

	protected void readFlags(ScreenRef screenRef) {
		// True only when the index is exactly 1; any other index clears the flag.
		flagEnabled = screenRef.getIndex() == 1;
	}

	protected void refreshCanvas() {
		// Does nothing until setDisplay attaches a canvas.
		if (display != null) {
			display.refresh();
		}
	}

	public void onShown() {
	}

	public abstract void goBack();

	/*
	 * Package helpers
	 */
	final void setDisplay(GameCanvas display) {
		this.display = display;
	}

	void setFlagEnabled(boolean enabled) {
		this.flagEnabled = enabled;
	}

	public final void setBodyHeight(int bodyHeight) {
		this.bodyHeight = bodyHeight;
	}

	public final void setLayer(int layer) {
		this.timeoutValue = layer;
	}

}
