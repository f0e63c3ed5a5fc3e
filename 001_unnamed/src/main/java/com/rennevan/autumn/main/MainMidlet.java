/*
 * Runs the MIDlet's life cycle and the start-up flow around the shared AppContext singleton. On
 * first start, startApp fills that context with the display, the settings, the sport code and the
 * main canvas and menu. It then either shows the stats screen for the wizard or plays the splash
 * sequence. After the splashes it initialises the canvas, checks the time-zone setting and
 * schedules a wake-up alarm for a favourite match. On resume it only refreshes the canvas. The
 * static instance that startApp stores lets performPlateformRequest reach platformRequest from
 * static code.
 */
package com.rennevan.autumn.main;

import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AdManager;
import unnamed.NotificationHelper;
import unnamed.DisplayManager;
import unnamed.HomeScreen;
import unnamed.MainMenu;
import unnamed.NewsStore;
import unnamed.ResultScreen;
import unnamed.CommentaryScreen;
import unnamed.ErrorScreen;
import unnamed.Settings;
import unnamed.RmsUtil;

public class MainMidlet extends MIDlet {
    public static boolean DISPLAY_ADS = false;
    public static boolean ALERT_ADS = false;
    public static boolean isRegistered = false;
    
    /**
     * Set in startApp and read only by performPlateformRequest; until startApp has run it is null.
     */
    private static MainMidlet instance = null;
    
    public boolean isMenuLoaded = false;
    
    /**
     * Cleans up and ends the application. notifyDestroyed comes last because the MIDlet must not
     * be used after it; destroyApp does none of this cleanup.
     */
    public void exit(){
	     AdManager.getInstance().reloadCachedAds();
	     NewsStore.deleteStore("1");
	     AppContext.getInstance().isLoggedIn = false;
	     AppContext.getInstance().mainCanvas.popupVisible=false;
	     AppContext.getInstance().midlet.notifyDestroyed();
    }

    public void destroyApp(boolean b) {}

    protected void pauseApp() {}

    /**
     * Called on first launch and again on every resume, so a null mainCanvas is what marks the
     * first launch.
     */
    protected void startApp() {
    	instance = this;
        //Check if the main canvas was created previously
        if(AppContext.getInstance().mainCanvas == null){
            AppContext.getInstance().midlet = this;
            AppContext.getInstance().prefs = new Settings();
            RmsUtil store = new RmsUtil();
            // The sport code is the text of the first record in the "Brand" store, or "5" when
            // that store is empty.
            if(store.isEmpty("Brand"))
            {
            	AppContext.getInstance().sportCode = new String();
            	AppContext.getInstance().sportCode = "5";
            }else{
            	// Only the first record id is used, and its bytes are turned into text with the
            	// platform's default encoding.
            	int[] recordKey = store.getRecordIds("Brand");
            	byte[] tempByteArray = store.readRecord("Brand", recordKey[0]);
            	String sC = new String(tempByteArray);
            	AppContext.getInstance().sportCode = sC;
            }
            AppContext.getInstance().display = Display.getDisplay(this);
            AppContext.getInstance().mainCanvas = DisplayManager.getInstance();
            
            AppContext.getInstance().menuScreen = new MainMenu();
            AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().selectCommand,
                    AppContext.getInstance().exitCommand,true);
            // When the wizard is needed, the stats screen is shown straight away and the splashes,
            // canvas init, time-zone check and alarm set-up in drawSplashes are all skipped.
            if(!AppContext.getInstance().getStatsScreen().needsWizard){
            	this.drawSplashes();
            	
            }else{
            	 AppContext.getInstance().display.setCurrent(AppContext.getInstance().getStatsScreen());
            }
        }
        else{
            repaintScreen(); 
        }
    }

    /**
     * Blocks the calling thread while the splashes show. With the matching app id it runs three
     * 2000 ms pauses (stepIndex 0, 1, 2), 6000 ms in all; otherwise it runs one 2000 ms pause. Any
     * exception silently drops the remaining steps, including init and registry set-up.
     */
    public void drawSplashes(){
        try{
            //Show the first two splash screens only for this app id
            if(AppContext.getInstance().getAppId() != null && AppContext.getInstance().getAppId().equals("Coke"))
            {
            	AppContext.getInstance().getStatsScreen().stepIndex = 0;
            	AppContext.getInstance().display.setCurrent(AppContext.getInstance().getStatsScreen());
            	Thread.sleep(2000);
            	AppContext.getInstance().getStatsScreen().stepIndex = 1;
            	AppContext.getInstance().display.setCurrent(AppContext.getInstance().getStatsScreen());
            	AppContext.getInstance().getStatsScreen().repaint();
            	// serviceRepaints waits until the pending repaint has been painted, so the splash
            	// is on screen before the thread sleeps.
            	AppContext.getInstance().getStatsScreen().serviceRepaints();
            	Thread.sleep(2000);
            }
            AppContext.getInstance().getStatsScreen().stepIndex = 2;
            AppContext.getInstance().display.setCurrent(AppContext.getInstance().getStatsScreen());
            AppContext.getInstance().getStatsScreen().repaint();
        	AppContext.getInstance().getStatsScreen().serviceRepaints();
            Thread.sleep(2000);
            // The canvas must be initialised before validateRegistration, because the time-zone
            // check shows screens on mainCanvas.
            AppContext.getInstance().mainCanvas.init();
            validateRegistration();
            updateRegistry();
            // The brand background is dropped once the splashes are done, and collection is
            // requested to free its memory.
            AppContext.getInstance().getImageCache().brandBackgroundImage = null;
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            //Do nothing
        }
    }

    /**
     * Resume path: clears the key-repeat state, then does five refreshes 200 ms apart (about one
     * second) with isDebugMode on, and one final refresh with it off.
     */
    public void repaintScreen(){
        DisplayManager.keyRepeat = 0;
        DisplayManager.lastKey = 0;

        AppContext.isDebugMode = true;
        AppContext.getInstance().mainCanvas.setFullScreenMode(true);

        int i=0;
        while(i<5){
	        AppContext.getInstance().mainCanvas.refresh();
	        i++;
	        try
	        {
	        	Thread.sleep(200);
	        }catch(Exception e){
	        	//Do nothing..
	        }
        }
        
        AppContext.isDebugMode = false;
        AppContext.getInstance().mainCanvas.refresh();
    }

    /**
     * If favourites exist, goes through the "FavoriteMatches" store once per record counted at
     * entry. While the current time is at or past the favourite time, it deletes the first record.
     * If the store becomes empty, it deletes the store and does not schedule an alarm. Example:
     * three records, all in the past, are deleted in three passes and no alarm is set.
     */
    public void updateRegistry(){
        boolean doDeleteStore = false;
        AppContext context = AppContext.getInstance();
        String sf = context.getFavoriteMatches();
        if(!sf.equals("")){
            Date dd = new Date();
            long ctime = dd.getTime();
            int lt = 0;
            try{
            	// If opening the store fails, lt stays 0, the loop is skipped, and the alarm
            	// thread is still started.
            	lt = context.getRecordStoreHelper().openStore("FavoriteMatches").getNumRecords();
                context.getRecordStoreHelper();
                RmsUtil.closeStore(context.getRecordStoreHelper().openStore("FavoriteMatches"));
            }
            catch(Exception e){
                e.printStackTrace();
            }
            
            for(int i = 0; i < lt; i++){
                // getFavoriteMatches is read again on each pass, so after a deletion the
                // comparison uses whatever that call returns at that point.
                if(ctime >= Long.parseLong(context.getFavoriteMatches())){
                    int[] recordId = context.getRecordStoreHelper().getRecordIds("FavoriteMatches");
                    context.getRecordStoreHelper().deleteRecord("FavoriteMatches", recordId[0]);
                    if(context.getRecordStoreHelper().isEmpty("FavoriteMatches")){
                        context.getRecordStoreHelper().deleteStore("FavoriteMatches");
                        doDeleteStore = true;
                    }
                }
            }
            
            // AlarmThread registers a push alarm at the favourite time, so the application is
            // launched again when that time comes.
            if(doDeleteStore != true){
                AlarmThread ut = new AlarmThread(this);
                ut.start();
            }
        }
    }

    public void deleteRMS(){
        AppContext.getInstance().getRecordStoreHelper().deleteStore("AdsInfo");
    }

    /**
     * Runs the time-zone check first. It then releases the stats screen's image and drops the
     * context's reference to it.
     */
    public void validateRegistration(){
        checkTimeZoneSettings();
        AppContext.getInstance().getStatsScreen().releaseImage();
        AppContext.getInstance().statsScreen = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Setting 26 holds the time zone. When it is empty, a message screen shows for 2000 ms.
     * Setting 28 is then set to "1" the first time, so registration (which returns to the
     * time-zone screen) is shown only once; later runs go straight to the time-zone screen. Each
     * screen is placed below the header by using the header image height as the y offset.
     */
    public void checkTimeZoneSettings(){
        String timezone = null;
        timezone = AppContext.getInstance().prefs.getValue(26);
        if(timezone == null || timezone.equals("")){
            AppContext.getInstance().display.setCurrent(AppContext.getInstance().getMessageScreen());
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String tConfirm = null;
            tConfirm = AppContext.getInstance().prefs.getValue(28);
            if (tConfirm == null || tConfirm.equals("")) {
                AppContext.getInstance().prefs.setValue("1", 28);
                AppContext.getInstance().getRegistrationScreen().setSourceScreen(AppContext.getInstance().getTimeZoneScreen());
                AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getRegistrationScreen(),
		                                                    0,AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
                AppContext.getInstance().display.setCurrent(AppContext.getInstance().mainCanvas);
            }
            else {
                AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getTimeZoneScreen(),
			                                                    0,AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
                AppContext.getInstance().display.setCurrent(AppContext.getInstance().mainCanvas);
            }
        }
        else{
            AppContext.getInstance().showMenu();
        }
    }

    /**
     * Works only while isSearching is set, and clears it first, so a second call goes to the main
     * menu. Setting 1 (quiz) and setting 2 (poll) are read before routing. The type of the
     * previous screen chooses which screen gets a live-update request every 3000 ms and which
     * screen it returns to.
     */
    public void checkPendingQuizePoll(){
    	if(AppContext.getInstance().isSearching){
    	AppContext.getInstance().isSearching=false; 
    	String selectedQuiz=AppContext.getInstance().prefs.getValue(1);
    	String selectedPoll=AppContext.getInstance().prefs.getValue(2);
    	if(AppContext.getInstance().previousScreen instanceof HomeScreen){
    		AppContext.getInstance().getMetricsHelper().needsRedraw=true;
        	NotificationHelper.requestLiveUpdate(AppContext.getInstance().getMetricsHelper(), ErrorScreen.matchId, 3000L);
            AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getMetricsHelper(),0,AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
    	}else if(AppContext.getInstance().previousScreen instanceof ResultScreen){
			// On this branch the return screen and redraw flag are set, but no showScreen call is
			// made here.
			if(AppContext.getInstance().isInitialized){
				AppContext.getInstance().getLinkScreen().returnScreen = AppContext.getInstance().getInningsScreen();
				AppContext.getInstance().getMetricsHelper().needsRedraw=true;
	            NotificationHelper.requestLiveUpdate(AppContext.getInstance().getMetricsHelper(), ErrorScreen.matchId, 3000L);
			}else{
				AppContext.getInstance().currentPage = 1;
				AppContext.getInstance().getLinkScreen().returnScreen = AppContext.getInstance().getMetricsHelper();
	            NotificationHelper.requestLiveUpdate(AppContext.getInstance().getLinkScreen(), ErrorScreen.matchId, 3000L);
	            AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getLinkScreen(),0,AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
			}
    	}else if(AppContext.getInstance().previousScreen instanceof CommentaryScreen){
    		if(AppContext.getInstance().isInitialized){
    			AppContext.getInstance().currentPage = 0;
    			AppContext.getInstance().getMetricsHelper().needsRedraw=true;
    			AppContext.getInstance().getHelpScreen().returnScreen = AppContext.getInstance().getInningsScreen();//set the innings screen
    			NotificationHelper.requestLiveUpdate(AppContext.getInstance().getMetricsHelper(), ErrorScreen.matchId, 3000L);
    		}else{
    			AppContext.getInstance().getHelpScreen().returnScreen = AppContext.getInstance().getMetricsHelper();
    		NotificationHelper.requestLiveUpdate(AppContext.getInstance().getHelpScreen(), ErrorScreen.matchId, 3000);
    		AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getHelpScreen(),0,AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
    		} 	
    	}else{
    		// Any other previous screen leads to the ticket screen.
    		AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getTicketScreen(),0,AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
    	}
    	// after the screen's request: its new session would drop a reply sent before it
    	if(selectedQuiz!=null && !selectedQuiz.equals("") && selectedPoll!=null && !selectedPoll.equals("")){
    		// The pending action runs only when both the quiz and the poll settings are non-empty.
    		// Its message type is taken from currentState before handleAction is called.
    		AppContext.getInstance().getMenuCodes().messageType = AppContext.getInstance().currentState;
			AppContext.getInstance().handleAction();
    	}
    	}else{
    		AppContext.getInstance().showMainMenu();
    	}
    }

    /**
     * Returns platformRequest's answer, or false if any exception is thrown, including when
     * instance is still null before startApp.
     */
    public static boolean performPlateformRequest(String s) {
        boolean result = false;

        try {
            result = instance.platformRequest(s);
        }
        catch (Exception ex) {
            // ignore
        }

        return result;
    }
}
