package com.rennevan.autumn.screen;

import java.util.Timer;

import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.ui.RefreshTask;

/**
 * A screen that GameCanvas shows under its header: it paints its body image,
 * sets the soft keys after painting and takes the commands and keys.
 */
public abstract class BaseScreen {
	private GameCanvas canvas;
	private int bodyX;
	private int headerBottom;
	private int lastKeyCode;
	private boolean timerRunning;
	private RefreshTask refreshTask;
	private Timer timer;

	/** A soft key (MenuCommand) was pressed. */
	protected abstract void handleCommand(MenuCommand command);

	/** Any other key was pressed. */
	protected abstract void onKeyPressed(int keyCode);

	/** Keeps the key pressed, for refresh() to repeat while the key is held. */
	protected void keepKey(int keyCode) {
		lastKeyCode = keyCode;
		if (refreshTask == null) {
			refreshTask = new RefreshTask(this);
			timer = new Timer();
		}
	}

	/** A held key was released: stop repeating it. */
	protected void onKeyReleased(int keyCode) {
		if (timerRunning && timer != null) {
			timer.cancel();
			timer = null;
			refreshTask = null;
			timerRunning = false;
		}
	}

	/** A key is held: repeat it (through a RefreshTask). */
	protected void onKeyRepeated(int keyCode) {
		if (!timerRunning && timer != null) {
			timer.schedule(refreshTask, 200, 100);
			timerRunning = true;
		}
	}

	/** Called again and again by the RefreshTask while a key is held: the kept key again. */
	public void refresh() {
		onKeyPressed(lastKeyCode);
	}

	/** The height of the body: the canvas less the header and the command bar. */
	public int getContentHeight() {
		return AppResources.screenCanvas.getHeight() - AppResources.logoImage().getHeight()
				- AppResources.commandBarImage().getHeight();
	}

	public int getContentWidth() {
		return AppResources.screenCanvas.getWidth();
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
