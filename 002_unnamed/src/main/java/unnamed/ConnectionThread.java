/*
 * Runs one HTTP POST exchange per loop pass and feeds the response into the application's shared
 * state and forms. Each pass builds a form-encoded body from the base parameters, registration and
 * device fields, and for request types 1 and 46 adds counters read from shared AppController and
 * CurrentMatchesScreen state. Response headers update that shared state, and the body stream goes
 * either to the calendar form or to the listener. Types 1, 10 and 46 repeat about every 25 seconds
 * while m_bRunning is true and the session id still equals AppController.lastSyncTime; other types
 * leave after one pass. The caller must set m_bRunning to true before starting, since the
 * constructor leaves it false.
 */
package unnamed;

import com.rennevan.autumn.main.AppController;
import com.rennevan.autumn.main.MainMidlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ConnectionThread
    extends Thread
{
    /**
     * Compared with AppController.lastSyncTime at the top of each pass and again before the
     * listener gets data, so a newer sync time makes this thread quit.
     */
    private long m_lSessionId;
    private String m_szBaseParams;
    /**
     * Selects polling (1 and 46 add counters and wait for the alert form, 10 also repeats),
     * special error screens (50) and routing to the calendar form (17 to 34 subset).
     */
    private int m_nReqType;
    /**
     * Status value sent as alc; -1 when the cached item's status does not parse, and it keeps the
     * previous pass's value when no item is found.
     */
    private int m_nLastCount=-1;

    /**
     * Connection and streams of the current pass are held in fields so the cleanup code after the
     * try can close whichever were opened.
     */
    private HttpConnection m_hcConnection;
    private OutputStream m_osOutStream;
    private InputStream m_isInStream;
    /**
     * Dereferenced without a null check when a response is routed to it, so it has to be set for
     * request types not sent to the calendar form.
     */
    private ScheduleListener m_slListener;
    /**
     * Cleared by the security and IO handlers for non-repeating types; also gates the body write,
     * so a stopped thread still reads the response.
     */
    public  boolean m_bRunning;
    /**
     * Milliseconds slept once before the first pass; run resets it to zero afterwards.
     */
    public  long    m_lStartDelay;

    /**
     * When null, the "url" application property is read on the first pass and kept for later
     * passes.
     */
    private String  m_szUrl;
    /**
     * Schedule item looked up by CurrentMatchesScreen.matchId; read before sending to get alc and
     * updated from the alertCount header afterwards.
     */
    private ScheduleItem m_sCachedItem;

    /**
     * The fields are first cleared and then set from the arguments; m_bRunning stays false, so run
     * returns at its first check unless the caller sets it.
     */
    public ConnectionThread( int nReqType,
                             String szBaseParams,
                             String szUrl,
                             long lSessionId )
    {
        m_bRunning = false;
        m_slListener = null;
        m_hcConnection = null;
        m_osOutStream = null;
        m_isInStream = null;
        m_lStartDelay = 0;
        m_szBaseParams = null;
        m_lSessionId = -1;
        m_sCachedItem = null;
        m_szBaseParams = szBaseParams;
        m_nReqType = nReqType;
        m_szUrl = szUrl;
        m_lSessionId = lSessionId;
    }

    /**
     * Shared by all instances: each polling send pre-decrements it, and the server's upc header
     * replaces it after the response.
     */
    public static int s_nPendingRequestCount;

    public final void setListener( ScheduleListener slListener )
    {
        m_slListener = slListener;
    }
 
    /**
     * Sleeps and swallows any exception, so an interrupt only cuts the wait short.
     */
    private static void pause( long lTimeout )
    {
        try
        {
            Thread.sleep( lTimeout );
        } 
        catch( Exception e ) 
        {
        }

    }

    /**
     * Loops until the session changes, m_bRunning is false, or a non-repeating request finishes
     * one pass.
     */
    public final void run()
    {        
        String szNewGroupAlert=null;
        String szNewRequest=null;
        String szNewMessage=null;
        ConnectionThread t=this;
        // The start delay applies only once per thread, not to later polling passes.
        if( t.m_lStartDelay != 0 )
        {
            pause( t.m_lStartDelay );
            m_lStartDelay=0;                 
        }
        while(true)
        {
            // polling requests wait until the alert form is enabled again
            if((m_nReqType == 1 || m_nReqType == 46)
               && !AppController.getInstance().getAlertForm().enabled)
            {
                // The continue skips the session and running check below, so a waiting poller
                // keeps sleeping in 30-second steps even after its session is replaced, until the
                // alert form is enabled.
                pause(1000 * 30);
                continue;
            }
            // Checked at the start of every pass, so a stale or stopped thread exits without
            // opening a connection.
            if(!(AppController.getInstance().lastSyncTime == m_lSessionId)
               || !m_bRunning)
            {
                  return;
            }
            try
            {
            try
            {
                // show the loading overlay for the listener only when idle and registered
                if(!AppController.getInstance().busy
                   && !AppController.getInstance().menuOpen
                   && !AppController.getInstance().canvas.dialogOpen
                   & !AppController.soundEnabled
                   & MainMidlet.isRegistered)
                {
                     // Otherwise the busy flag is cleared and the overlay keeps its current
                     // listener.
                     AppController.getInstance().getLoadingOverlay().setListener(m_slListener);
                }
                else
                    AppController.getInstance().busy = false;
                if( m_szUrl == null )
                {
                    m_szUrl = AppController.getInstance().midlet.getAppProperty( "url" );
                }
                // Opened with timeouts enabled; the Connection: close header means each pass uses
                // a new connection.
                m_hcConnection = (HttpConnection)Connector.open( m_szUrl, Connector.READ_WRITE, true );
                m_hcConnection.setRequestMethod( HttpConnection.POST );
                m_hcConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                m_hcConnection.setRequestProperty("Accept","application/octet-stream");
                m_hcConnection.setRequestProperty("Connection","close");
                m_osOutStream = m_hcConnection.openOutputStream();
                StringBuffer sbParams = new StringBuffer();                                            
                sbParams.append( m_szBaseParams );
                // The user code comes from string table slot 2, which the uc response header can
                // overwrite for later requests.
                sbParams.append( "&uc=" );
                sbParams.append( AppController.getInstance().stringTable.getValue( 2 ) );
                sbParams.append( "&ivu=" );
                // A registered app sends only ivu=Y, giving a body like "base&uc=X&ivu=Y". An
                // unregistered one sends ivu=N plus brand, telco, version, platform and model
                // fields.
                if(AppController.appId != null)
                {
                    sbParams.append( "Y" );
                }
                else
                {
                    sbParams.append( "N" );
                    sbParams.append("&brandId=");
                    sbParams.append(AppController.getInstance().brandId);
                    //append the telco value
                    sbParams.append("&telco=");
                    sbParams.append(AppController.getInstance().getVendorCode());
                    //append the version information
                    sbParams.append("&ver=");
                    sbParams.append(AppController.getInstance().getAppVersion());                 
                    //append the brand information
                    sbParams.append("&brand=");
                    sbParams.append(AppController.getInstance().getPlatformName());
                    // dist and phone are added only when non-null and non-empty, so the server
                    // sees them as absent rather than blank.
                    if(AppController.getInstance().getBuildDate() != null &&
                        !AppController.getInstance().getBuildDate().equals(""))
                    {
                        sbParams.append("&dist=");
                        sbParams.append(AppController.getInstance().getBuildDate());
                    }                   
                   // append phone information
                   if(AppController.getInstance().getPhone() != null  &&
                      !AppController.getInstance().getPhone().equals(""))
                   {
                       sbParams.append("&phone=");
                       sbParams.append(AppController.getInstance().getPhone());
                   }
                    //append the model information                
                    sbParams.append("&model=");
                    sbParams.append(AppController.getInstance().getDeviceModel());                 
                }
                // Polling requests report the pending count, retry count, last alert count and the
                // three last-read ids for the current match.
                if( m_nReqType == 1  
                    || m_nReqType == 46)
                {
                    sbParams.append("&upc=");
                    // Pre-decrement: with a count of 3 the body gets upc=2 and the field becomes 2
                    // until the server's upc header overwrites it.
                    sbParams.append(--s_nPendingRequestCount);
                    sbParams.append("&rqc=");
                    // Sends the current retry count, then increments it in the shared controller.
                    sbParams.append((AppController.getInstance().retryCount++));
                    //alert count
                    sbParams.append("&alc=");
                    AppController.getInstance().getScoreForm();
                    Hashtable match=AppController.getInstance().getScoreForm().matchesById;
                    m_sCachedItem = (ScheduleItem)match.get(Integer.toString(CurrentMatchesScreen.matchId));
                    // If the match has no cached item, the value from the previous pass is sent
                    // again.
                    if(m_sCachedItem != null)
                    {
                        try
                        {
                            m_nLastCount = Integer.parseInt(m_sCachedItem.status);
                        }
                        catch(Exception ex)
                        {
                            m_nLastCount=-1;
                        }
                    }
                    sbParams.append(m_nLastCount);
                    //alert id for the group messages
                    sbParams.append("&pid=");
                    // readAd is asked for kinds 1, 2 and 3 for the same match id to fill pid, qid
                    // and mid.
                    sbParams.append(AppController.getInstance().getMatchListForm().readAd(1,CurrentMatchesScreen.matchId));
                    //alert id for the group alerts
                    sbParams.append("&qid=");
                    sbParams.append(AppController.getInstance().getMatchListForm().readAd(2,CurrentMatchesScreen.matchId));
                    //alert id for the notifications
                    sbParams.append("&mid=");
                    sbParams.append(AppController.getInstance().getMatchListForm().readAd(3,CurrentMatchesScreen.matchId));
                }
                // Encoded with the platform default charset; its length is also added to
                // uploadBytes later.
                byte[] abData = sbParams.toString().getBytes( );
                if(m_bRunning)
                {
                      m_osOutStream.write( abData );
                }
                // Any status other than 200 becomes an IOException and is handled by the IO catch
                // below.
                int nResponseCode = m_hcConnection.getResponseCode();
                if (nResponseCode != HttpConnection.HTTP_OK) 
                {
                    AppController.getInstance().getLoadingOverlay().clearState();
                    throw new IOException("Connection not found. Reason : " + m_hcConnection.getResponseMessage());
                }
                // Read now but acted on only after the input stream is opened.
                String szIsError = m_hcConnection.getHeaderField("isError");
                //check the registered flag if is  not set
                if(AppController.appId == null)
                {
                     String szValue;
                     szValue = m_hcConnection.getHeaderField("ivu");
                     if(szValue != null && szValue.equals("Y"))
                     {
                          AppController.appId = szValue;
                     }
                     szValue = m_hcConnection.getHeaderField("india");
                     if(szValue != null && szValue.equals("y"))
                     {
                           // switch the home country to India on server request
                           AppController.getInstance().stringTable.setValue("India",14);
                     }
                }
                String szUserCode = m_hcConnection.getHeaderField( "uc" );
                if( (szUserCode != null) && (!szUserCode.equals("")) )
                    AppController.getInstance().stringTable.setValue(szUserCode,2);
                // "N" sets hasAlerts to true and any other value sets it to false; a missing
                // header leaves it unchanged.
                String szHasAlert = m_hcConnection.getHeaderField( "ivb" );
                if(szHasAlert != null)
                {
                    if(szHasAlert.equals("N"))
                        AppController.getInstance().hasAlerts=true;
                    else
                        AppController.getInstance().hasAlerts=false;
                }
                m_isInStream = m_hcConnection.openInputStream();
                // The stream is wrapped in ResponseStream unless issimpledata is present and not
                // "N". With no header or "N" it is wrapped; with "Y" it is used raw.
                if(!(m_hcConnection.getHeaderField("issimpledata") != null &&
                     !m_hcConnection.getHeaderField("issimpledata").equals("N")))
                {
                     m_isInStream = new ResponseStream ( m_isInStream );
                }                
                // Counts the body length even when the write was skipped because m_bRunning was
                // false.
                AppController.getInstance().uploadBytes+=abData.length;
                if( (szIsError != null ) && (szIsError.equals("Y")) )
                {                    
                     AppController.getInstance().getLoadingOverlay().clearState();
                     // The error message is shown, but the stream is still delivered below.
                     AppController.getInstance().getCalendarForm().show(5, "Info", "Error Message", true);  
                }
                if( (m_nReqType == 1)
                    || m_nReqType == 46)
                {
                    // A non-numeric upc header throws NumberFormatException, which the generic
                    // Exception handler catches.
                    szUserCode = m_hcConnection.getHeaderField( "upc" );
                    if( (szUserCode != null) && (!szUserCode.equals("")) )
                        s_nPendingRequestCount = Integer.parseInt(szUserCode);
                    //group message and alert notifications
                    Hashtable match=AppController.getInstance().getScoreForm().matchesById;
                    m_sCachedItem = (ScheduleItem)match.get(Integer.toString(CurrentMatchesScreen.matchId)); 
                    if(m_sCachedItem != null)
                    {
                         // The next pass parses this into m_nLastCount. A missing header stores
                         // null, which fails to parse and gives -1.
                         m_sCachedItem.status = m_hcConnection.getHeaderField("alertCount"); 
                    }
                    // Kept in locals so the cleanup after the request can pass any non-null ones
                    // to RequestSender.requestAlertMessage.
                    szNewMessage = m_hcConnection.getHeaderField("newUMessage");
                    szNewRequest = m_hcConnection.getHeaderField("newReq");
                    szNewGroupAlert = m_hcConnection.getHeaderField("newGAlert");
                    String szTickerId=m_hcConnection.getHeaderField("tckr");
                    if(szTickerId != null)
                    {
                         AppController.getInstance().getAlertForm();                  
                    }                   
                }
                // These types go to the calendar form and disable the alert form, which makes any
                // type 1 or 46 poller wait at the top of its loop.
                if((m_nReqType == 17)
                   || (m_nReqType == 18)
                   || (m_nReqType == 19)
                   || (m_nReqType == 22)
                   || (m_nReqType == 24)
                   || (m_nReqType == 29)
                   || (m_nReqType == 30)
                   || (m_nReqType == 34)
                   || (m_nReqType == 33)
                   || (m_nReqType == 31)
                   || (m_nReqType == 32))
                {
                     AppController.getInstance().getAlertForm().enabled = false;
                     AppController.getInstance().getCalendarForm().loadData(m_isInStream);   
                }
                else
                {
                    // Data is delivered only if this thread is still running and its session is
                    // current; otherwise the stream is simply closed during cleanup.
                    if( m_bRunning && (AppController.getInstance().lastSyncTime == m_lSessionId))
                    {   
                        //do stuff in the calling handler
                        m_slListener.loadData( m_isInStream );
                    }
                }    
            }
            catch ( java.lang.SecurityException sse)
            {  
                   AppController.getInstance().getLoadingOverlay().clearState();
                   sse.printStackTrace();
                   // Type 50 resets the genius form and returns to it; every other type gets the
                   // authorization message.
                   if(m_nReqType == 50) 
                   {
                       AppController.getInstance().getGeniusForm().reset();
                       AppController.getInstance().getCalendarForm().show(5, "Error", "GPRS connection not established. If problem persists please check your GPRS connectivity.", true);
                       AppController.getInstance().canvas.setScreen(AppController.getInstance().getGeniusForm());
                   }
                   else
                   {
                       AppController.getInstance().getCalendarForm().show(5, "Error", "Application not authorized to access internet", true);
                   }
                   // Repeating types wait 30 seconds here and another 25 in the cleanup, about 55
                   // seconds before the next attempt. Others stop running and leave the loop at
                   // the cleanup.
                   if(m_nReqType == 1 
                      || m_nReqType == 10
                      || m_nReqType == 46)
                   {  
                        pause(1000 * 30);
                   }
                   else
                   {
                        m_bRunning=false;
                   }           
            }
            catch ( java.io.IOException x )
            {
                 
                 AppController.getInstance().getLoadingOverlay().clearState();
                 x.printStackTrace();                 
                 if(m_nReqType == 50) 
                 {
                     AppController.getInstance().getGeniusForm().reset();
                     AppController.getInstance().getCalendarForm().show(5, "Error", "GPRS connection not established. If problem persists please check your GPRS connectivity.", true);
                     AppController.getInstance().canvas.setScreen(AppController.getInstance().getGeniusForm());
                 }
                 else
                 {
                      // For IO failures outside type 50, the controller's event queue is stopped
                      // before the message is shown.
                      AppController.getInstance().eventQueue.stop();
                      AppController.getInstance().getCalendarForm().show(5, "Error", "GPRS connection not established. If problem persists please check your GPRS connectivity.", true);                      
                 }
                 if(m_nReqType == 1 
                    || m_nReqType == 10
                    || m_nReqType == 46)
                 {
                       pause(1000 * 30);
                 }
                 else
                 {
                       m_bRunning=false;
                 }
            }
            catch( Exception e )
            {
                  // m_bRunning is not changed here, so repeating types keep polling after cleanup,
                  // while others still leave at the cleanup break.
                  AppController.getInstance().getLoadingOverlay().clearState();
                  AppController.getInstance().showExitDialog();
                  AppController.getInstance().getCalendarForm().show(5, "Problem", "The connection can not open at this moment.", true);
                   
            }
            }
            catch( Throwable th )
            {
                   // Reached only by throwables that escape the inner handlers, such as errors or
                   // exceptions thrown inside those handlers.
                   if(StatusScreen.refreshPending)
                   {
                      StatusScreen.refreshPending=false;
                      AppController.getInstance().display.setCurrent(AppController.getInstance().canvas);
                      RequestSender.requestLiveUpdate(AppController.getInstance().getAlertForm(),CurrentMatchesScreen.matchId,3000);
                   }     
                   Runtime.getRuntime().gc();
                   System.gc();
                   AppController.getInstance().getLoadingOverlay().clearState();
                   try
                   {
                       if(m_osOutStream != null)
                       {
                            m_osOutStream.close();
            
                       }
                       if(m_isInStream != null)
                       {
                            m_isInStream.close();
                       }
                       if(m_hcConnection != null)
                       {
                            m_hcConnection.close();   
                       }
                        // For non-repeating types this break leaves the loop before the rethrow,
                        // ending the thread quietly. Repeating types wait 25 seconds and then
                        // rethrow, which ends the thread.
                        if(!(m_nReqType == 1 || m_nReqType == 10|| m_nReqType == 46))
                            break;
                        if((m_nReqType == 1 || m_nReqType == 46) &&(szNewRequest!=null || szNewGroupAlert!=null || szNewMessage!=null))
                            RequestSender.requestAlertMessage(szNewRequest, szNewGroupAlert, szNewMessage);
                        pause(1000 * 25);
                    }
                    catch( Exception e )
                    {
                        AppController.getInstance().getLoadingOverlay().clearState();
                        e.printStackTrace();
                    }
                    throw th;
            }   
           // A pending status refresh returns the display to the canvas and schedules a live
           // update for the current match 3000 ms later.
           if(StatusScreen.refreshPending)
            {    
              StatusScreen.refreshPending=false;
              AppController.getInstance().display.setCurrent(AppController.getInstance().canvas);
              RequestSender.requestLiveUpdate(AppController.getInstance().getAlertForm(),CurrentMatchesScreen.matchId,3000);
            }
            Runtime.getRuntime().gc();
            System.gc();
            AppController.getInstance().getLoadingOverlay().clearState();
            try
            {
                // Closed in order: output, input, connection. An exception from any close skips
                // the later closes, the break and the pause, so the loop runs again whatever the
                // type.
                if(m_osOutStream != null)
                {
                     m_osOutStream.close();

                }
                if(m_isInStream != null)
                {
                     m_isInStream.close();
                }
                if(m_hcConnection != null)
                {
                     m_hcConnection.close();    
                }
                // Non-repeating types finish after this single pass.
                if(!(m_nReqType == 1  || m_nReqType == 10|| m_nReqType == 46))
                     break;
                // Any new message, request or group alert reported by the server triggers a
                // follow-up request before the next poll.
                if((m_nReqType == 1 || m_nReqType == 46)&&(szNewRequest!=null || szNewGroupAlert!=null || szNewMessage!=null))
                     RequestSender.requestAlertMessage(szNewRequest, szNewGroupAlert, szNewMessage);
                // Repeating types, type 10 included, start their next pass 25 seconds later.
                pause(1000 * 25);
            }
            catch( Exception e )
            {
                  AppController.getInstance().getLoadingOverlay().clearState();
                  e.printStackTrace();
            }                    
            
       } //end of while
    }    
}
