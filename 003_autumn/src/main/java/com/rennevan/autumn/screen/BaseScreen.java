package com.rennevan.autumn.screen;

import javax.microedition.lcdui.Image;

/**
 * A screen that GameCanvas shows under its header: it paints its body image,
 * sets the soft keys after painting and takes the commands and keys.
 */
public abstract class BaseScreen {
	private GameCanvas canvas;
	private int bodyX;
	private int headerBottom;

	/** A soft key (MenuCommand) was pressed. */
	protected abstract void handleCommand(MenuCommand command);

	/** Any other key was pressed. */
	protected abstract void onKeyPressed(int keyCode);

	/** A held key was released: stop repeating it. */
	protected void onKeyReleased(int keyCode) {
	}

	/** A key is held: repeat it (through a RefreshTask). */
	protected void onKeyRepeated(int keyCode) {
	}

	/** Called again and again by the RefreshTask while a key is held. */
	public void refresh() {
	}

	/** The body, painted below the header. */
	protected abstract Image getBody();

	/** Called after each paint of the body: sets the soft keys. */
	protected abstract void afterPaint();

	protected abstract String getTitle();

	public GameCanvas getCanvas() {
		return canvas;
	}

	public void setCanvas(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public int getOffsetX() {
		return bodyX;
	}

	public void setBodyX(int bodyX) {
		this.bodyX = bodyX;
	}


	public void setHeaderBottom(int headerBottom) {
		this.headerBottom = headerBottom;
	}
}
