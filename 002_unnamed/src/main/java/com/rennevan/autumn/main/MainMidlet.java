/*
 * Runs the application's MIDlet lifecycle and its launch sequence. On each startApp call, the app
 * either goes straight to the main app start, once VservManager.startMainApp is true, or first
 * shows a start ad built from a configuration Hashtable. startMainApp fills the shared
 * AppController singleton with the display, canvas, menu, string table and brand id, and then
 * shows either the intro settings form or the timed splashes. The splashes then route to a screen
 * through valideteRegistration, prune favorite matches in updateRegistry and start a
 * RegistryThread. Exit and platform requests end the analytics session and show an end ad.
 */
package com.rennevan.autumn.main;

import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AnalyticsAgent;
import unnamed.CanvasHolder;
import unnamed.ConfigStore;
import unnamed.Hit;
import unnamed.RequestSender;
import unnamed.MainMenuScreen;
import unnamed.RecordStoreHelper;
import unnamed.ScheduleScreen;
import unnamed.Tracker;

public class MainMidlet extends MIDlet {

    public static boolean DISPLAY_ADS = false;
    /**
     * Set to true by valideteRegistration during launch; other code can read it through this
     * public static field.
     */
    public static boolean isRegistered = false;
    /**
     * The singleton instance of the MainMidlet class.
     */
    private static MainMidlet instance = null;

    /**
     * The Flurry agent key.
     */
    public static String FLURRY_AGENT_KEY = "YOUR_FLURRY_AGENT_KEY";

    /**
     * Unlocks the controller and marks the canvas inactive before it ends the analytics session,
     * so the end ad is shown only after the app has stopped drawing.
     */
    public static void exit() {

        AppController.getInstance().isLocked = false;
        AppController.getInstance().canvas.active = false;
        AnalyticsAgent.endSession();

        /* Loading the ad config */
        configHashTable = new Hashtable();

        // Every value is stored as a String, and screen sizes are joined with "|". This map is the
        // same one performPlateformRequest builds, so a change here should be made there too.
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("zoneId", "YOUR_ZONE_ID");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("staticAdTemplate", "staticAd_end.txt");
        configHashTable.put("showAds", "true");

        new VservManager(AppController.getInstance().midlet, configHashTable).showAtEnd();

    }

    /**
     * Signals the MIDlet to stop and enter the Destroyed state.
     * 
     * @param unconditional
     *            the flag that indicates if the MIDlet must be
     *            destroyed.
     */
    public void destroyApp(boolean unconditional) {
        // Only ends the analytics session; it does not clear AppController state.
        AnalyticsAgent.endSession();
    }

    /**
     * Pauses the application.
     */
    protected void pauseMainApp() {

        /* Pause the analytics session */
        AnalyticsAgent.pauseSession();
    }

    /**
     * Initializes instance members and draws splash.
     */
    protected void startMainApp() {

        /* Save the instance for later access */
        instance = this;

        // A non-null canvas means initialisation has already run, so a second call to startApp,
        // for example when resuming after pauseApp, skips setup and does not redraw the splashes.
        if (AppController.getInstance().canvas != null) {
            return;
        }


        /* Save a reference to the midlet */
        AppController.getInstance().midlet = this;

        /* Initialize the configuration */
        AppController.getInstance().stringTable = new ConfigStore();

        /* Create a reference for the brand store */
        RecordStoreHelper dbContainer = null;

        /* Initialize it */
        dbContainer = new RecordStoreHelper();

        // An empty "Brand" store gives the default brand id "5". Otherwise the first record's
        // bytes become the id through the platform default charset, so a stored value of "12"
        // yields brandId "12".
        if (dbContainer.isEmpty("Brand")) {
            AppController.getInstance().brandId = new String();
            AppController.getInstance().brandId = "5";
        } else {
            // Only ids[0] is read; any later records in "Brand" are ignored.
            int[] ids = dbContainer.getRecordIds("Brand");

            byte[] data = dbContainer.getRecord("Brand", ids[0]);

            String storedBrandId = new String(data);

            AppController.getInstance().brandId = storedBrandId;
        }

        /* Set the display to this midlet */
        AppController.getInstance().display = Display.getDisplay(this);

        AppController.getInstance().canvas = CanvasHolder.getInstance();

        AppController.getInstance().exitForm = new MainMenuScreen();

        AppController.getInstance().canvas.setSoftKeys("Select", "Exit", true);

        // With showIntro set, the settings form is shown and the splashes, registration routing
        // and registry update in drawSplashes are not run from here.
        if (AppController.getInstance().getSettingsForm().showIntro
                == true) {

            AppController.getInstance().display.setCurrent(AppController.getInstance().getSettingsForm());

        } else {

            drawSplashes();
        }

        try {
            // Tracking errors are caught and printed, so a failed network hit never stops launch
            // before the analytics session starts.
            Tracker tracker = Tracker.getInstance("UA-00000000-0");
            Hit question = new Hit("/New-Session-Request");

            tracker.track(question);
        } catch (Exception exception1) {
            exception1.printStackTrace();
        }

        /* Start the Flurry session */
        AnalyticsAgent.startSession(MainMidlet.instance, MainMidlet.FLURRY_AGENT_KEY);

        // 180000 ms is a three-minute session timeout.
        AnalyticsAgent.setSessionTimeout(180000);

        repaintScreen();

    }

    /**
     * Draws the splashes.
     */
    public void drawSplashes() {

        // Both sleeps block the calling thread, so on a first run startMainApp waits about 4
        // seconds and on later runs about 2 seconds before routing. Any exception skips the
        // remaining steps.
        try {


            /* First splash */
            AppController.getInstance().getSettingsForm().step = 2;

            AppController.getInstance().display.setCurrent(AppController.getInstance().getSettingsForm());
            AppController.getInstance().getSettingsForm().repaint();
            AppController.getInstance().getSettingsForm().serviceRepaints();
            Thread.sleep(2000);


            // An empty string-table slot 25 marks the first launch. Writing "y" into it makes sure
            // the second splash (step 3) is shown only once.
            if (AppController.getInstance().stringTable.getValue(25).equals("")) {

                /* Second splash, shown only once */
                AppController.getInstance().getSettingsForm().step = 3;

                AppController.getInstance().stringTable.setValue("y", 25);

                AppController.getInstance().display.setCurrent(AppController.getInstance().getSettingsForm());
                AppController.getInstance().getSettingsForm().repaint();
                AppController.getInstance().getSettingsForm().serviceRepaints();
                Thread.sleep(2000);
            }

            // The canvas is initialised only after the splashes, before valideteRegistration picks
            // which screen it shows.
            AppController.getInstance().canvas.init();

            /* Validate registration */
            valideteRegistration();

            /* Update the RMS */
            updateRegistry();

            /* Finally, remove the background image from memory */
            AppController.getInstance().backgroundImage = null;

            // The background image reference is dropped just before this, so the collection can
            // reclaim it.
            System.gc();
            Runtime.getRuntime().gc();

        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public void repaintScreen() {
        // isRestarting stays true across five refreshes spaced 200 ms apart, about one second, and
        // then one last refresh runs with it false.
        AppController.isRestarting = true;

        AppController.getInstance().canvas.setFullScreenMode(true);

        for (int index = 0; index < 5; index++) {
            AppController.getInstance().canvas.refresh();
            try {
                Thread.sleep(200);
            } catch (Exception exception) {
            }

        }

        AppController.isRestarting = false;
        AppController.getInstance().canvas.refresh();


    }

    /**
     * Removes expired favorite matches and starts the registry thread.
     */
    public void updateRegistry() {

        // The favorite match id is parsed as a millisecond time. When it is empty, no pruning is
        // done and no RegistryThread is started.
        if (!AppController.getInstance().getFavoriteMatchId().equals("")) {
            /* Create a reference for the current date */
            Date currentDate;

            /* Initialize it */
            currentDate = new Date();

            /* Get the date in milliseconds */
            long currentDateInMilli = currentDate.getTime();

            int numMatches = 0;

            try {

                // The record count is read once before the loop. If opening the store throws,
                // numMatches stays 0 and nothing is deleted.
                numMatches = AppController.getInstance().getRecordStore().openStore("FavoriteMatches").getNumRecords();

                AppController.getInstance().getRecordStore().closeStore(AppController.getInstance().getRecordStore().openStore("FavoriteMatches"));

            } catch (Exception error) {
            }

            // Each pass compares the current time with the same favorite id and, when that time
            // has passed, deletes the first record. With 3 records and a past id, up to 3 records
            // are removed, and the store itself is deleted once it is empty.
            for (int i = 0; i < numMatches; i++) {
                if (currentDateInMilli >= Long.parseLong(AppController.getInstance().getFavoriteMatchId())) {
                    int[] ids = AppController.getInstance().getRecordStore().getRecordIds("FavoriteMatches");

                    AppController.getInstance().getRecordStore().deleteRecord("FavoriteMatches", ids[0]);

                    if (AppController.getInstance().getRecordStore().isEmpty("FavoriteMatches")) {
                        AppController.getInstance().getRecordStore().deleteStore("FavoriteMatches");
                    }
                }
            }

            // The thread runs scheduleCalendarAlarm in the background, so launch does not wait for
            // the alarm to be set.
            RegistryThread registryThread =
                    new RegistryThread(this);

            registryThread.start();
        }
    }

    /**
     * Deletes the ads info RecordStore.
     */
    public void deleteRMS() {
        // Removes the whole "AdsInfo" store, not a single record.
        AppController.getInstance().getRecordStore().deleteStore("AdsInfo");
    }

    /**
     * Validates the registration.
     *
     * Gets called only once at launch.
     */
    public void valideteRegistration() {
        isRegistered = true;

        if (isRegistered == false) {
            AppController.getInstance().canvas.setScreen(AppController.getInstance().loadDataSet());

        } else {
            isRegistered = true;

            // From here on the canvas is the current displayable, and the branches below only
            // change which screen it holds.
            AppController.getInstance().display.setCurrent(AppController.getInstance().canvas);

            // An empty slot 17 means the first-time flow. Writing "no" to it later sends each
            // following launch straight to the menu.
            if (AppController.getInstance().stringTable.getValue(17).equals("")) {
                AppController.getInstance().isDirty = true;

                MainMenuScreen mainForm = AppController.getInstance().exitForm;

                // A slot 18 value other than "" or "no" opens the schedule. Fixtures are requested
                // only if the schedule lacks a title or entries; otherwise the cached schedule is
                // shown.
                if (!AppController.getInstance().stringTable.getValue(18).equals("") && !AppController.getInstance().stringTable.getValue(18).equals("no")) {
                    if (AppController.getInstance().getScheduleForm().title == null || AppController.getInstance().getScheduleForm().entries
                            == null) {
                        // Slot 22 picks the tab: "y" gives SERIES_TAB and "n" gives DATE_TAB, and
                        // any other value keeps the current viewMode.
                        if (AppController.getInstance().stringTable.getValue(22).equals("y")) {
                            AppController.getInstance().getScheduleForm().viewMode = ScheduleScreen.SERIES_TAB;
                        } else if (AppController.getInstance().stringTable.getValue(22).equals("n")) {
                            AppController.getInstance().getScheduleForm().viewMode = ScheduleScreen.DATE_TAB;
                        }

                        RequestSender.requestFixtures(AppController.getInstance().getScheduleForm());

                    } else {
                        AppController.getInstance().canvas.setScreen(AppController.getInstance().getScheduleForm());
                    }
                } else {
                    // With no saved tab choice, "y" is stored so that SERIES_TAB becomes the
                    // default for the fixtures request at the next launch.
                    if (AppController.getInstance().stringTable.getValue(22).equals("")) {
                        AppController.getInstance().stringTable.setValue("y", 22);

                        AppController.getInstance().getScheduleForm().viewMode = ScheduleScreen.SERIES_TAB;
                    }

                    AppController.getInstance().stringTable.setValue("no", 17);

                    AppController.getInstance().getInfoForm().show();

                    MainMenuScreen.openPreferences();
                }
            } else {
                /* Show menu */
                AppController.getInstance().canvas.setScreen(AppController.getInstance().exitForm);
            }

        }

        // The settings form is used only by the splashes and the intro, so its image and its
        // reference are dropped once routing is done.
        AppController.getInstance().getSettingsForm().clearImage();
        AppController.getInstance().settingsForm = null;

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Returns the result of platformRequest. When it is true, the app is torn down and the end ad
     * is shown. Any exception is swallowed and false is returned, unless it happens after the
     * request succeeded.
     */
    public static boolean performPlateformRequest(String download) {
        boolean result = false;
        try {
            result = instance.platformRequest(download);
            if (result) {
                AppController.getInstance().midlet.destroyApp(true);

                /* Loading the ad config */
                configHashTable = new Hashtable();

                configHashTable.put("staticAdOnlyOnFailure", "false");
                configHashTable.put("zoneId", "YOUR_ZONE_ID");
                configHashTable.put("viewMandatory", "true");
                configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                configHashTable.put("staticAdPosition", "0");
                configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                configHashTable.put("showAds", "true");

                new VservManager(AppController.getInstance().midlet, configHashTable).showAtEnd();


            }
        } catch (Exception exception) {
        }

        return result;
    }

    /**
     * Pauses the main app once it has been started through the Vserv ad flow.
     */
    protected void pauseApp() {

        // The analytics session is paused only once the main app has actually started, not while
        // the start ad is showing.
        if (VservManager.startMainApp == true) {
            pauseMainApp();
        }

    }

    public void constructorMainApp() {
    }

    /**
     * Rebuilt from scratch before each ad, so start and end ads never share entries.
     */
    static Hashtable configHashTable;
    /**
     * Stops repeated startApp calls from creating a second start ad while the first one is
     * pending; nothing here sets it back to false.
     */
    static boolean isStartInstanceRunning = false;

    /**
     * Starts the main app, or shows the Vserv start ad first.
     */
    protected void startApp() {
        // Once the ad flow has set startMainApp, later lifecycle calls go directly to
        // startMainApp, which returns early if setup has already been done.
        if (VservManager.startMainApp == true) {
            startMainApp();
            return;
        }

        if (isStartInstanceRunning) {
            return;
        }

        isStartInstanceRunning = true;

        /* Loading the ad config */
        configHashTable = new Hashtable();

        configHashTable.put("staticAdOnlyOnFailure", "false");
        // The start ad uses the template "staticAd_start.txt", while the end ad in exit uses
        // "staticAd_end.txt"; the other keys match.
        configHashTable.put("staticAdTemplate", "staticAd_start.txt");
        configHashTable.put("zoneId", "YOUR_ZONE_ID");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("showAds", "true");

        new VservManager(MainMidlet.this, configHashTable).showAtStart();
    }
}
