/*
 * Keeps one full ad and one brief ad cached in a table, and loads each from RecordStorage when the
 * table does not exist yet. Every get call advances the ad's flag. When the flag equals the ad's
 * priority, a background AdDownloader is started and the flag is reset. Results come back through
 * onDownloadStatus, which saves each ad and replaces the cached entry.
 */
package unnamed;

import com.rennevan.autumn.main.AppContext;
import com.rennevan.autumn.main.MainMidlet;

import java.util.Hashtable;

public final class AdManager implements AdListener{
	
	private AdDownloader loader=null;
	private AdData currentAd=null;
	private static AdManager instance=null;
	private static String TYPE_AD="2";
	private static String TYPE_BRIEF_AD="1";
	private Hashtable adsTable=null;
	private AdManager (){
		
	}
	
	private void storeAd(AdData ad,String key){
		if(adsTable==null)
			adsTable=new Hashtable();
		adsTable.put(key, ad);
	}
	
	public void reloadCachedAds(){
		if(adsTable != null){
			RecordStorage.getInstance().saveFull((AdData)adsTable.get(TYPE_AD));
			RecordStorage.getInstance().saveBrief((AdData)adsTable.get(TYPE_BRIEF_AD));
		}
	}
	public static AdManager getInstance(){
		if(instance==null)
			instance=new AdManager();
		return instance;
	}
	
	public AdData getAlertAd(){
		// Once the table exists, storage is no longer read, so a brief ad that was never stored
		// returns null here.
		if(adsTable!=null)
			currentAd=(AdData)adsTable.get(TYPE_BRIEF_AD);
		else
		{
			currentAd=RecordStorage.getInstance().loadBrief();
			if(currentAd != null)
				storeAd(currentAd,TYPE_BRIEF_AD);
			
		}
		
		
		// The MainMidlet flag allows only one request while no ad exists, and onDownloadStatus
		// clears it on failure.
		if(currentAd==null && !MainMidlet.ALERT_ADS){
			
			getInstance().loadAd("1",34);
			MainMidlet.ALERT_ADS =true;
		
		}
		else if( currentAd != null){
			// With flag 1 and priority 3, two calls raise the flag to 3; the third call downloads
			// and then leaves the flag at 1, so a refetch happens every third call.
			if(currentAd.getFlag() == currentAd.priority){
				getInstance().loadAd("1",34);
				currentAd.setFlag(0);
			}
			currentAd.setFlag(currentAd.getFlag()+1);
		}
		
		return currentAd;
	}
	
	

	public AdData getDisplayAd(){
		if(adsTable!=null)
			currentAd=(AdData)adsTable.get(TYPE_AD);
		else
		{
			currentAd=RecordStorage.getInstance().loadFull();
			if(currentAd != null)
				storeAd(currentAd,TYPE_AD);
		}
		if(currentAd==null && !MainMidlet.DISPLAY_ADS){
			getInstance().loadAd("2",33);
			MainMidlet.DISPLAY_ADS=true;
		}
		if(currentAd != null)
		{	if(currentAd.getFlag() == currentAd.priority){
				getInstance().loadAd("2",33);
				currentAd.setFlag(0);
			}
			currentAd.setFlag(currentAd.getFlag()+1);
		}
		return currentAd;
	}
	
	/**
	 * onDownloadStatus reads its results from the loader field set here.
	 */
	private  void loadAd(String download,int spId){
		try{
			 loader=new AdDownloader(download,spId,this,AppContext.getInstance().mainCanvas); 
	 
		    (new Thread(loader)).start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void onDownloadStatus(String status) {
		if(status != null  && status.startsWith("Download successfully")){
			// Every ad is saved, but each one replaces the same table key, so the last ad in the
			// array stays cached.
			if(loader.getAds() != null && loader.getAds().length > 0){
				if(loader.spId==33)
				{
					for(int i = 0; i < loader.getAds().length; i++){
						RecordStorage.getInstance().saveFull(loader.getAds()[i]);
						getInstance().storeAd(loader.getAds()[i],TYPE_AD);
					}
				}
				else
				{
					for(int i = 0; i < loader.getAds().length; i++){
						RecordStorage.getInstance().saveBrief(loader.getAds()[i]);
						getInstance().storeAd(loader.getAds()[i],TYPE_BRIEF_AD);
					}
				}
			}
		} 
		else
		{
			// Clearing the flag lets the next get call request a download again.
			if(loader.spId==33)
			{
				MainMidlet.DISPLAY_ADS=false;
			}	
			else
				MainMidlet.ALERT_ADS=false;
		}
	}
}
