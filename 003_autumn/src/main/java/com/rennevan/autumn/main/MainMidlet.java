/*
 * Runs the app behind an ad manager. The first startApp call passes a table of ad settings to
 * VservManager and shows the start ad. Once VservManager.startMainApp is true, startApp calls
 * startMainApp instead, which fills the shared AppResources fields and sets the display. showEndAd
 * stops the game canvas and asks the manager for the end ad. Static flags stop each ad request
 * from being made twice.
 */
package com.rennevan.autumn.main;

import com.rennevan.autumn.model.RecordStorage;
import com.rennevan.autumn.screen.GameCanvas;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet {
    /**
     * Ad settings for the VservManager constructor; each ad request replaces it with a new table.
     */
    static Hashtable configHashTable;
    static MIDlet vservMidlet;
    /**
     * These flags are set when a request is made and never cleared in this class, so startApp and
     * showEndAd each start at most one ad request.
     */
    static boolean isStartInstanceRunning = false;
    static boolean isEndInstanceRunning = false;

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {

    }

    public void showEndAd() {
        // These lines run before the guard, so every call marks the resources unloaded and the
        // canvas inactive, even if an end ad is already running.
        AppResources.loaded = false;
        AppResources.screenCanvas.active = false;
        // The end ad uses the midlet that startMainApp stored, not necessarily this instance.
        vservMidlet = AppResources.midlet;

        if (isEndInstanceRunning) {
            return;
        }
        isEndInstanceRunning = true;

        configHashTable = new Hashtable();
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("zoneId", "YOUR_ZONE_ID");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("staticAdTemplate", "staticAd_end.txt");
        configHashTable.put("showAds", "true");

        VservManager manager = new VservManager(vservMidlet, configHashTable);
        manager.showAtEnd();
    }

    protected void pauseMainApp() {

    }

    /**
     * Sets up the shared resources, shows the layout screen and, unless the
     * splash has already been shown, switches to the game canvas after a delay
     * on a thread of its own. A resume after a pause keeps the screen it left.
     */
    protected void startMainApp() throws MIDletStateChangeException {
        // AppResources.midlet is assigned just below, so a match means setup already ran.
        // Returning keeps the existing RecordStorage and the current screen.
        if (AppResources.midlet == this) {
            return;
        }
        AppResources.midlet = this;
        AppResources.uploader = new RecordStorage();
        AppResources.display = Display.getDisplay(this);
        AppResources.display.setCurrent(AppResources.getLayout());
        // While wizardActive is set, no thread is started and the layout screen stays current.
        if (!AppResources.getLayout().wizardActive) {
            new Thread() {
                public void run() {
                    try {
                        // The layout stays on screen for 3000 ms. If the sleep is interrupted, the
                        // catch ignores it and the canvas is never shown.
                        Thread.sleep(3000);
                        AppResources.screenCanvas = GameCanvas.getInstance();
                        AppResources.screenCanvas.loadSoftKeyCodes();
                        AppResources.display.setCurrent(AppResources.screenCanvas);
                    } catch (InterruptedException e) {
                    }
                }
            }.start();
        }
    }

    protected void pauseApp() {

        /* Pausing is only passed on once the main app has been started. */
        if (VservManager.startMainApp == false) {
            return;
        }
        pauseMainApp();
    }

    public void constructorMainApp() {
        /* No code in midlet constructor */
    }

    protected void startApp() throws MIDletStateChangeException {
        // Before the manager sets this flag, a resume would skip straight to the guard below.
        if (VservManager.startMainApp == true) {
            startMainApp();
            return;
        }

        if (isStartInstanceRunning) {
            return;
        }
        isStartInstanceRunning = true;

        configHashTable = new Hashtable();
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("staticAdTemplate", "staticAd_start.txt");
        configHashTable.put("zoneId", "YOUR_ZONE_ID");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("showAds", "true");

        VservManager manager = new VservManager(this, configHashTable);
        manager.showAtStart();
    }

}
