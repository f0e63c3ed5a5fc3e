/*
 * Fetches ad records from the server's ad-request endpoint under NotificationHelper.baseUrl and
 * reports the outcome to an AdListener as a status string. run() builds a GET query from the spot
 * id, the canvas size, the ad type, a stored preference value and the app id, then opens the
 * connection through openConnection. It parses the binary reply with parseAds and keeps the result
 * in adSpots, which getAds returns. A static running flag is shared by all instances, so only one
 * download proceeds at a time.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import com.rennevan.autumn.main.AppContext;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Displayable;

public final class AdDownloader implements Runnable {

	public  int spId = 33;
		
	/**
	 * Static, so while any instance is inside run(), a second call on any instance returns at once
	 * and its listener is not notified.
	 */
	private static boolean running = false;
	private AdListener listener;
	/**
	 * Static, so each constructor overwrites it for every instance, and run() sends the type given
	 * to the most recently built downloader.
	 */
	private static  String adType;

	private HttpConnection connection = null;

	private AdData[] adSpots = null;
	
	private static String adRequestUrl = NotificationHelper.baseUrl+"/adds/ad-request.action";
	/**
	 * constructor
	 * @param type ad type sent with the request
	 * @param spId spot id sent with the request
	 * @param listener receives the download result
	 */

	public AdDownloader(String type,int spId, AdListener listener, Displayable displayable) {
		
		StringBuffer sb = new StringBuffer();
		
		this.spId = spId;
		adType = type;
		this.listener = listener;
	
	}
	
	public final AdData[] getAds() {
		return adSpots;
	}

	/**
	 * Reads a big-endian int status and reads records only when it is 1. Any other status leaves
	 * adSpots as it was (null before the first successful download) and returns it. A count of 0
	 * yields an empty array, not null.
	 */
	private AdData[] parseAds(InputStream in) throws IOException {

		DataInputStream d = new DataInputStream(in);

		int errorCode = d.readInt();
		if(errorCode == 1) {
			int adCount = d.readInt();
			if (adCount < 0) throw new IOException("Invalid ad count");
			Vector ads = new Vector();
			// Each AdData consumes its own record through readFrom, and a stream that ends early
			// throws, which run() reports as a failure.
			for(int i=0;i<adCount;i++) {
				AdData ad = new AdData();
				ad.readFrom(d);
				ads.addElement(ad);
				
			}
			adSpots = new AdData[ads.size()];
			ads.copyInto(adSpots);
		}
		return adSpots;

	}

	/**
	 * On success the listener gets "Download successfully", even when the status was not 1 and no
	 * ads were read.
	 */
	public final void run() {
		if (running) return;
		running = true;
		InputStream in = null;
		
		// With spId 33 and a 240x320 canvas this gives "sp_id=33&res=240_320". The values are
		// concatenated without URL encoding.
		String adComand = "jc=45&sp_id="+spId+"&res="+AppContext.getInstance().mainCanvas.getWidth()+"_"+AppContext.getInstance().mainCanvas.getHeight()+
		"&type="+adType+"&uc="+ AppContext.getInstance().prefs.getValue(0)+"&telco="+AppContext.getAppId()+"&adid=9&ivu=y"; 
		
		new StringBuffer().append("adComand is: ").append(adComand).toString();
		
		try	{	
			in = openConnection(adComand);

			if (in == null) throw new IOException("InputStream is NULL");

			adSpots = parseAds(in);
			
		} catch(Exception e) {
			e.printStackTrace();
			// The flag is cleared before returning so that later downloads can run, and the
			// finally block still closes the stream.
			running = false;
			listener.onDownloadStatus(new StringBuffer().append("Download failed Exception:").append(e.getMessage()).toString());
			return;
		} finally {
			// Runs on both outcomes, and errors raised while closing are ignored.
			try {
				if (in != null) in.close();
				if (connection != null) connection.close();
			} catch (Exception e) {}
		}

		
		running = false;
		listener.onDownloadStatus("Download successfully");
	}

	/**
	 * The connection is kept in a field so that run()'s finally block can close it. A non-200
	 * reply becomes an IOException carrying the server's response message. Caught exceptions are
	 * rethrown with only their message, so the original stack trace is lost.
	 */
	private InputStream openConnection(String command) throws Exception	{
		InputStream retval = null;
		try	{
			connection = (HttpConnection) Connector.open(new StringBuffer().append(AdDownloader.adRequestUrl).append("?").append(command).toString()
					,Connector.READ_WRITE,true);			 
		new StringBuffer().append("request for ads.").append(AdDownloader.adRequestUrl).append("?").append(command).toString();

			connection.setRequestMethod(HttpConnection.GET);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("User-Agent","Profile/MIDP-2.0 Configuration/CLDC-1.0");
			connection.openOutputStream();

			// Reading the response code sends the request.
			if (connection.getResponseCode() == HttpConnection.HTTP_OK)	{
				retval = connection.openInputStream();
			} else {
				String responseMessage = new String(connection.getResponseMessage());
		        throw new IOException(responseMessage);
			}	
		}	catch (IOException ioe)	{
			throw new IOException(ioe.getMessage());
		}	catch (Exception e)	{
			throw new Exception(e.getMessage());
		}
		 return retval;
	}

}
