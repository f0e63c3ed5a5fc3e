/*
 * Entry point that fills the shared static fields of UiResources on first start, shows the key
 * setup canvas, and, unless its wizard is active, swaps to the game canvas on a background thread.
 * exitApp clears the connection and dialog flags before telling the platform the MIDlet is
 * finished.
 */
package com.rennevan.autumn.main;

import com.rennevan.autumn.api.ConfigStore;
import com.rennevan.autumn.ui.GameCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet {

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    public void exitApp() {
	    UiResources.connected = false;
	    UiResources.gameCanvas.dialogOpen = false;
	    UiResources.midlet.notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void startApp() throws MIDletStateChangeException {
        // A resume after a pause keeps the screen it left
        if (UiResources.midlet == this) {
            return;
        }
        // Stored before anything else so that any later startApp call on this instance returns
        // early.
        UiResources.midlet = this;
        UiResources.queryBuilder = new ConfigStore();
        UiResources.display = Display.getDisplay(this);
        UiResources.display.setCurrent(UiResources.getKeySetupCanvas());
        // Show the splash screen for a while, then switch to the game canvas, on a thread of its own
        if (!UiResources.getKeySetupCanvas().wizardActive) {
            new Thread() {
                public void run() {
                    try {
                        // 3000 ms, so the first screen stays up for three seconds.
                        Thread.sleep(3000);
                        UiResources.gameCanvas = GameCanvas.getInstance();
                        // Key codes are loaded before the canvas becomes current.
                        UiResources.gameCanvas.loadKeyCodes();
                        UiResources.display.setCurrent(UiResources.gameCanvas);
                    } catch (InterruptedException ex) {
                    }
                }
            }.start();
        }
    }

}
