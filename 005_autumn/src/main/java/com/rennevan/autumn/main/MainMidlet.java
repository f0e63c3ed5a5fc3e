/*
 * Starts the application by storing this MIDlet, a settings store, the game canvas and the display
 * in static AppResources fields, then showing the canvas; exitApp relies on those fields, so
 * startApp must have run first.
 */
package com.rennevan.autumn.main;

import com.rennevan.autumn.screens.GameCanvas;
import com.rennevan.autumn.storage.SettingsStore;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 程序入口
 */
public class MainMidlet extends MIDlet{

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		
	}

	// exit application
	/**
	 * 主要用于退出全局应用
	 */
	public void exitApp() {
		// Clears the busy and message-mode flags before the platform is told the MIDlet is
		// finished.
		AppResources.busy=false;
		AppResources.canvas.inMessageMode=false;
		AppResources.midlet.notifyDestroyed();
	}

	protected void pauseApp() {
		
	}

	//init the core resources
	/**
	 * 初始化应用程序
	 */
	protected void startApp() throws MIDletStateChangeException {
		//资源的初始化
		AppResources.midlet=this;
		AppResources.linkBuilder= new SettingsStore();
		AppResources.canvas=GameCanvas.getInstance();
		AppResources.display=Display.getDisplay(this);
		// The display must be assigned on the previous line, because it is read here.
		AppResources.display.setCurrent(AppResources.canvas);
	}

}
