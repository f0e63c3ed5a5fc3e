/*
 * Keeps one tracker per tracking code in a shared table, each with a timer that calls flush
 * through a FlushTask. flush goes through the pending hit list, sending each with track and
 * dropping it on success or leaving it queued on failure. track opens an HTTP connection to the
 * hit's URL and counts any status but 200 as a failure.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class Tracker
{
    private static Hashtable instances = null;
    private FlushTask flushTask;
    private Timer timer;
    private String trackingCode;
    private Vector pendingHits;         
    public static synchronized Tracker getInstance( String trackingCode )
    {
        return getInstance(trackingCode, 90L);
    }

    private static synchronized Tracker getInstance(String trackingCode, long dispatchInterval)
    {
        // A blank code is rejected before the table is touched; a repeat code returns the stored
        // tracker.
        if (TextUtil.isBlank(trackingCode))
        {
            throw new IllegalArgumentException("Tracking code must not be empty.");
        }

       if (instances == null)
           instances = new Hashtable();
         
        Tracker tracker = (Tracker) instances.get(trackingCode);
            
        if (tracker == null)
        {
            tracker = new Tracker(trackingCode, dispatchInterval);
            instances.put(trackingCode, tracker);
        }
        return tracker;
    }

    private Tracker(String trackingCode, long dispatchInterval)
    {
        // dispatchInterval is passed in seconds
        dispatchInterval *= 1000L;
        this.trackingCode = trackingCode;
        pendingHits = new Vector(5);
        timer = new Timer();
        flushTask = new FlushTask(this);
        if (dispatchInterval > 0L)
            timer.schedule(flushTask, dispatchInterval, dispatchInterval);
    }
     
    final synchronized void flush()
    {
        // With hits A, B, C where B fails: A is removed at 0, B fails and i becomes 1, C is
        // removed at 1, leaving B.
        int i = 0;
        int currentHit = pendingHits.size();
        while (currentHit-- > 0 ) 
        {
            try
            {
                track((Hit) pendingHits.elementAt(i));
                synchronized (pendingHits)
                {
                   pendingHits.removeElementAt(i);
                }
            }
           catch (IOException e)
           {
              i++;
           }
       }
   }

    public final synchronized void track(Hit hit) throws IOException
    {
        String url = hit.getUrl(trackingCode);
        System.out.println("connection created");
        HttpConnection con = null;
        try
        {
              con = (HttpConnection) Connector.open(url);
             con.setRequestProperty("User-Agent","Google Analytics ME/1.1 (compatible; Profile/MIDP-2.0 Configuration/CLDC-1.1)");
             // A non-200 status becomes an IOException, so flush keeps that hit.
             if (con.getResponseCode() != 200)
                throw new IOException();
           System.out.println("connection created");
        }
        catch(IOException e)
        {
              throw e;
        }
        finally
        {
             if(con!=null)
             con.close();           
        }
    }
}
