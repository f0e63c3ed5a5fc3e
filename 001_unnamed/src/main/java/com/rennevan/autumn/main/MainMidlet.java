package com.rennevan.autumn.main;

import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AdManager;
import unnamed.ApiRequests;
import unnamed.DisplayManager;
import unnamed.Durations;
import unnamed.LiveScorecardScreen;
import unnamed.MainMenu;
import unnamed.RecordStorage2;
import unnamed.ResultScreen;
import unnamed.CommentaryScreen;
import unnamed.Settings;
import unnamed.SettingsStore;

public class MainMidlet extends MIDlet {
    public static boolean DISPLAY_ADS = false;
    public static boolean ALERT_ADS = false;
    public static boolean isRegistered = false;
    
    private static MainMidlet instance = null;
    
    public boolean isMenuLoaded = false;
    
    public void exit(){
	     AdManager.getInstance().reloadCachedAds();
	     RecordStorage2.deleteStore("1");
	     AppContext.getInstance().isLoggedIn = false;
	     AppContext.getInstance().mainCanvas.active=false;
	     AppContext.getInstance().midlet.notifyDestroyed();
    }

    public void destroyApp(boolean b) {}

    protected void pauseApp() {}

    protected void startApp() {
    	instance = this;
        //Check if the main canvas was created previously
        if(AppContext.getInstance().mainCanvas == null){
            AppContext.getInstance().midlet = this;
            AppContext.getInstance().prefs = new Settings();
            SettingsStore store = new SettingsStore();
            if(store.isEmpty("Brand"))
            {
            	AppContext.getInstance().sportCode = new String();
            	AppContext.getInstance().sportCode = "5";
            }else{
            	int[] recordKey = store.listRecordIds("Brand");
            	byte[] tempByteArray = store.getValue("Brand", recordKey[0]);
            	String sC = new String(tempByteArray);
            	AppContext.getInstance().sportCode = sC;
            }
            AppContext.getInstance().display = Display.getDisplay(this);
            AppContext.getInstance().mainCanvas = DisplayManager.getInstance();
            
            AppContext.getInstance().menuScreen = new MainMenu();
            AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().selectCommand,
                    AppContext.getInstance().exitCommand,true);
            if(!AppContext.getInstance().getStatsScreen().loaded){
            	this.drawSplashes();
            	
            }else{
            	 AppContext.getInstance().display.setCurrent(AppContext.getInstance().getStatsScreen());
            }
        }
        else{
            repaintScreen(); 
        }
    }

    public void drawSplashes(){
        try{
            //Show the first two splash screens only for this app id
            if(AppContext.getInstance().getAppId() != null && AppContext.getInstance().getAppId().equals("Coke"))
            {
            	AppContext.getInstance().getStatsScreen().splashIndex = 0;
            	AppContext.getInstance().display.setCurrent(AppContext.getInstance().getStatsScreen());
            	Thread.sleep(2000);
            	AppContext.getInstance().getStatsScreen().splashIndex = 1;
            	AppContext.getInstance().display.setCurrent(AppContext.getInstance().getStatsScreen());
            	AppContext.getInstance().getStatsScreen().repaint();
            	AppContext.getInstance().getStatsScreen().serviceRepaints();
            	Thread.sleep(2000);
            }
            AppContext.getInstance().getStatsScreen().splashIndex = 2;
            AppContext.getInstance().display.setCurrent(AppContext.getInstance().getStatsScreen());
            AppContext.getInstance().getStatsScreen().repaint();
        	AppContext.getInstance().getStatsScreen().serviceRepaints();
            Thread.sleep(2000);
            AppContext.getInstance().mainCanvas.init();
            validateRegistration();
            updateRegistry();
            AppContext.getInstance().getImageCache().cache = null;
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            //Do nothing
        }
    }

    public void repaintScreen(){
        DisplayManager.keyRepeat = 0;
        DisplayManager.lastKey = 0;

        AppContext.isDebugMode = true;
        AppContext.getInstance().mainCanvas.setFullScreenMode(true);

        int i=0;
        while(i<5){
	        AppContext.getInstance().mainCanvas.redraw();
	        i++;
	        try
	        {
	        	Thread.sleep(200);
	        }catch(Exception e){
	        	//Do nothing..
	        }
        }
        
        AppContext.isDebugMode = false;
        AppContext.getInstance().mainCanvas.redraw();
    }

    public void updateRegistry(){
        boolean doDeleteStore = false;
        AppContext context = AppContext.getInstance();
        String sf = context.getFavoriteMatches();
        if(!sf.equals("")){
            Date dd = new Date();
            long ctime = dd.getTime();
            int lt = 0;
            try{
            	lt = context.getRecordStoreHelper().openStore("FavoriteMatches").getNumRecords();
                context.getRecordStoreHelper();
                SettingsStore.clearRecords(context.getRecordStoreHelper().openStore("FavoriteMatches"));
            }
            catch(Exception e){
                e.printStackTrace();
            }
            
            for(int i = 0; i < lt; i++){
                if(ctime >= Long.parseLong(context.getFavoriteMatches())){
                    int[] recordId = context.getRecordStoreHelper().listRecordIds("FavoriteMatches");
                    context.getRecordStoreHelper().readRecord("FavoriteMatches", recordId[0]);
                    if(context.getRecordStoreHelper().isEmpty("FavoriteMatches")){
                        context.getRecordStoreHelper().deleteStore("FavoriteMatches");
                        doDeleteStore = true;
                    }
                }
            }
            
            if(doDeleteStore != true){
                UpdateThread2 ut = new UpdateThread2(this);
                ut.start();
            }
        }
    }

    public void deleteRMS(){
        AppContext.getInstance().getRecordStoreHelper().deleteStore("AdsInfo");
    }

    public void validateRegistration(){
        checkTimeZoneSettings();
        AppContext.getInstance().getStatsScreen().load();
        AppContext.getInstance().statsScreen = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

    public void checkTimeZoneSettings(){
        String timezone = null;
        timezone = AppContext.getInstance().prefs.get(26);
        if(timezone == null || timezone.equals("")){
            AppContext.getInstance().display.setCurrent(AppContext.getInstance().getMessageScreen());
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String tConfirm = null;
            tConfirm = AppContext.getInstance().prefs.get(28);
            if (tConfirm == null || tConfirm.equals("")) {
                AppContext.getInstance().prefs.set("1", 28);
                AppContext.getInstance().getRegistrationScreen().init(AppContext.getInstance().getSummaryScreen());
                AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getRegistrationScreen(),
		                                                    0,AppContext.getInstance().getImageCache().getBanner().getHeight());
                AppContext.getInstance().display.setCurrent(AppContext.getInstance().mainCanvas);
            }
            else {
                AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getSummaryScreen(),
			                                                    0,AppContext.getInstance().getImageCache().getBanner().getHeight());
                AppContext.getInstance().display.setCurrent(AppContext.getInstance().mainCanvas);
            }
        }
        else{
            AppContext.getInstance().showMenu();
        }
    }

    public void checkPendingQuizePoll(){
    	if(AppContext.getInstance().isSearching){
    	AppContext.getInstance().isSearching=false; 
    	String selectedQuiz=AppContext.getInstance().prefs.get(1);
    	String selectedPoll=AppContext.getInstance().prefs.get(2);
    	if(selectedQuiz!=null && !selectedQuiz.equals("") && selectedPoll!=null && !selectedPoll.equals("")){
    		AppContext.getInstance().getMenuCodes().code = AppContext.getInstance().currentState;
			AppContext.getInstance().handleAction();
    	}
    	
    	if(AppContext.getInstance().previousScreen instanceof LiveScorecardScreen){
    		AppContext.getInstance().getMetricsHelper().refreshPending=true;
        	ApiRequests.requestLiveUpdate(AppContext.getInstance().getMetricsHelper(), Durations.refreshInterval, 3000L);
            AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getMetricsHelper(),0,AppContext.getInstance().getImageCache().getBanner().getHeight());
    	}else if(AppContext.getInstance().previousScreen instanceof ResultScreen){
			if(AppContext.getInstance().isInitialized){
				AppContext.getInstance().getLinkScreen().nextScreen = AppContext.getInstance().getInningsScreen();
				AppContext.getInstance().getMetricsHelper().refreshPending=true;
	            ApiRequests.requestLiveUpdate(AppContext.getInstance().getMetricsHelper(), Durations.refreshInterval, 3000L);
			}else{
				AppContext.getInstance().currentPage = 1;
				AppContext.getInstance().getLinkScreen().nextScreen = AppContext.getInstance().getMetricsHelper();
	            ApiRequests.requestLiveUpdate(AppContext.getInstance().getLinkScreen(), Durations.refreshInterval, 3000L);
	            AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getLinkScreen(),0,AppContext.getInstance().getImageCache().getBanner().getHeight());
			}
    	}else if(AppContext.getInstance().previousScreen instanceof CommentaryScreen){
    		if(AppContext.getInstance().isInitialized){
    			AppContext.getInstance().currentPage = 0;
    			AppContext.getInstance().getMetricsHelper().refreshPending=true;
    			AppContext.getInstance().getHelpScreen().returnScreen = AppContext.getInstance().getInningsScreen();//set the innings screen
    			ApiRequests.requestLiveUpdate(AppContext.getInstance().getMetricsHelper(), Durations.refreshInterval, 3000L);
    		}else{
    			AppContext.getInstance().getLinkScreen().nextScreen = AppContext.getInstance().getMetricsHelper();
    		ApiRequests.requestLiveUpdate(AppContext.getInstance().getHelpScreen(), Durations.refreshInterval, 3000);
    		AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getHelpScreen(),0,AppContext.getInstance().getImageCache().getBanner().getHeight());
    		} 	
    	}else{
    		AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getTicketScreen(),0,AppContext.getInstance().getImageCache().getBanner().getHeight());
    	}
    	}else{
    		AppContext.getInstance().showMainMenu();
    	}
    }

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
