/*
 * Starts a background ad download and hands out one downloaded ad at a time. loadAds creates an
 * AdClient with the arguments "2" and 33 and this manager as its listener, then runs it on a new
 * thread. onStatus stores the next ad in round-robin order when a download succeeds. Callers share
 * one instance through getInstance.
 */
package unnamed;

import com.rennevan.autumn.main.MainMidlet;

public final class AdManager implements AdListener{
    private AdClient adLoader = null;
    private ServerMessage adResponse = null;

    private static AdManager instance = null;
    private int requestCount = 0;

    private AdManager(){  }

    public static AdManager getInstance() {
        if(instance == null){
            instance = new AdManager();
        }

        return instance;
    }

    public final ServerMessage loadAds(){

        MainMidlet.DISPLAY_ADS = false;
        if(MainMidlet.DISPLAY_ADS == false){
            AdManager manager = AdManager.getInstance();
            try {
                manager.adLoader =
                        new AdClient("2",
                        33, manager);
                new Thread(manager.adLoader).start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            MainMidlet.DISPLAY_ADS = true;
        }
        MainMidlet.DISPLAY_ADS = false;
        // adResponse is set only in onStatus, so this returns whatever it last stored, or null if
        // nothing has been stored yet.
        return adResponse;
    }

    public final void onStatus(String msg) {

        if (msg != null) {
            if (msg.startsWith("Download successfully") &&
                    adLoader.getAds() != null && adLoader.getAds().length > 0) {
                    if(adLoader.spId == 33){
                      MainMidlet.DISPLAY_ADS = false;
                    }
                    // Round-robin pick: with three ads and requestCount at 4, index 4 % 3 = 1 is
                    // stored and the count moves to 5.
                    adResponse = adLoader.getAds()[requestCount++ % adLoader.getAds().length];

            }
        }
    }
}
