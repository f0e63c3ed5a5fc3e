package unnamed;

import com.rennevan.autumn.main.MainMidlet;

public final class AdManager implements AdListener{
    private AdLoader adLoader = null;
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
                        new AdLoader("2",
                        33, manager);
                new Thread(manager.adLoader).start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            MainMidlet.DISPLAY_ADS = true;
        }
        MainMidlet.DISPLAY_ADS = false;
        return null;
    }

    public final void onDownloadMessage(String msg) {

        if (msg != null) {
            if (msg.startsWith("Download successfully") &&
                    adLoader.getData() != null && adLoader.getData().length > 0) {
                    if(adLoader.adType == 33){
                      MainMidlet.DISPLAY_ADS = false;
                    }

            }
        }
    }
}
