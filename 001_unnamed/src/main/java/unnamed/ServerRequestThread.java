/*
 * Sends one form-encoded HTTP POST to the server on a background thread, building the body from
 * device, preference and match values held in the shared AppContext singleton. It applies the
 * response headers back to that shared state and passes the body to a reader. Request types 1, 10
 * and 46 loop, pausing between rounds, while every other type makes at most one attempt and then
 * ends. Callers construct it, set a response handler and set running to true before start(). The
 * loop stops when running is false or AppContext.startTime no longer equals the session id it was
 * given.
 */
package unnamed;

import com.rennevan.autumn.main.AppContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ServerRequestThread extends Thread
{
    /**
     * Sent as alc; stays -1 until an alert record for the current match parses, and otherwise
     * keeps its last value across rounds, even when no record is found.
     */
    private int alertCount = -1;
    /**
     * Milliseconds to sleep once before the first round; reset to zero after that wait.
     */
    public long startDelay = 0;
    private int requestType = -1;
    /**
     * Shared by every instance: decremented before each polling request and overwritten by the
     * server's upc header, so a reply of "12" makes the next poll send 11.
     */
    public static int uploadCounter = 0;
    /**
     * Compared with AppContext.startTime each round; once a new session changes startTime, this
     * thread ends on its next pass.
     */
    private long sessionId = -1;
    private AlertRecord alertRecord = null;
    /**
     * Must be true before start(), or run returns at the first check; error handlers clear it for
     * non-polling types.
     */
    public boolean running = false;
    private AdLoadListener responseHandler = null;
    private HttpConnection connection = null;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;
    private String extraParams = null;
    private String newUserMessage = null;
    private String newRequest = null;
    private String newGAlert = null;
    /**
     * When null, the URL comes from the MIDlet's "url" application property.
     */
    private String urlOverride = null;
    /**
     * Static, so every thread overwrites it on each round.
     */
    private static String serverUrl;

    /**
     * Only stores the arguments; no connection is opened until run.
     */
    public ServerRequestThread(int requestType, String extraParams, String urlOverride, long sessionId)
    {
        this.sessionId = sessionId;
        this.extraParams = extraParams;
        this.requestType = requestType;
        this.urlOverride = urlOverride;
    }

    public final void setResponseHandler(AdLoadListener navigationListener)
    {
        this.responseHandler = navigationListener;
    }

    /**
     * Any exception during the sleep, including an interrupt, is swallowed, so the wait may end
     * early without notice.
     */
    private static void pause(long sleepTime)
    {
        try
        {
            Thread.sleep(sleepTime);
        }
        catch (Exception ex)
        {
        }
    }

    public final void run()
    {
        if (startDelay != 0L)
        {
            pause(startDelay);
            startDelay = 0L;
        }
        ServerRequestThread localSR = this;
        while (true)
        {
            // Type 1 waits for the metrics helper to flag a refresh, checking every 30 seconds
            // without reaching the session and running check below.
            if ((localSR.requestType == 1) && (!AppContext.getInstance().getMetricsHelper().needsRefresh))
            {
                pause(30000L);
                continue;
            }

            // Stop condition checked once per round, before any network work.
            if ((AppContext.getInstance().startTime != localSR.sessionId) || (!localSR.running))
                return;

            try
            {
                // The progress dialog is shown only when no update is pending, the network is
                // idle, no popup is visible, the app is not exiting and the type is not 100;
                // otherwise the pending-update flag is cleared instead.
                if ((!AppContext.getInstance().hasPendingUpdate) && (!AppContext.getInstance().isNetworkBusy) &&
                        (!AppContext.getInstance().mainCanvas.popupVisible) &&
                        (!AppContext.isExiting) && (localSR.requestType != 100))
                {
                    AppContext.getInstance().getDialogScreen().show(localSR.responseHandler);
                }
                else
                {
                    AppContext.getInstance().hasPendingUpdate = false;
                }
                if ((serverUrl = localSR.urlOverride) == null)
                    serverUrl = AppContext.getInstance().midlet.getAppProperty("url");

                StringBuffer buffer = new StringBuffer();
                String uc1 = null;
                if (localSR.extraParams != null)
                    buffer.append(localSR.extraParams);

                // uc is always sent; a null preference value is appended as the text "null" by
                // StringBuffer.
                buffer.append("&uc=");

                uc1 = AppContext.getInstance().prefs.getValue(0);

                buffer.append(uc1);
                buffer.append("&ivu=");

                // Y means platformName was already learned from an earlier ivu header, so the
                // device fields are sent only until the server has answered once with ivu.
                if (AppContext.platformName != null)
                    buffer.append("Y");
                else
                {
                    buffer.append("N");
                    buffer.append("&brandId=");
                    buffer.append(AppContext.getInstance().sportCode);

                    buffer.append("&telco=");
                    buffer.append(AppContext.getInstance().getAppId());

                    buffer.append("&ver=");
                    buffer.append(AppContext.getInstance().getMidletVersion());
                    buffer.append("&brand=");

                    buffer.append(AppContext.getInstance().getPlatformType());

                    if ((AppContext.getInstance().getPhoneNumber() != null) && (!AppContext.getInstance().getPhoneNumber().equals("")))
                    {
                        buffer.append("&phone=");

                        buffer.append(AppContext.getInstance().getPhoneNumber());
                    }

                    if ((AppContext.getInstance().getSecretKey() != null) && (!AppContext.getInstance().getSecretKey().equals("")))
                    {
                        buffer.append("&dist=");

                        buffer.append(AppContext.getInstance().getSecretKey());
                    }

                    buffer.append("&model=");

                    buffer.append(AppContext.getInstance().getDeviceModel());
                }

                // Polling types add counters: with uploadCounter at 0 the first poll sends upc=-1,
                // and rqc sends retryCount before incrementing it.
                if ((localSR.requestType == 1) || (localSR.requestType == 46))
                {
                    buffer.append("&upc=");
                    buffer.append(--uploadCounter);

                    buffer.append("&rqc=");
                    buffer.append(AppContext.getInstance().retryCount++);

                    buffer.append("&alc=");

                    // Records are keyed by the match id as a string, so match 7 looks up "7".
                    localSR.alertRecord = ((AlertRecord) AppContext.getInstance().getInningsScreen().records.get(Integer.toString(ErrorScreen.matchId)));

                    if (localSR.alertRecord != null)
                    {
                        try
                        {
                            localSR.alertCount = Integer.parseInt(localSR.alertRecord.alertCount);
                        }
                        catch (Exception parseEx)
                        {
                            localSR.alertCount = -1;
                        }
                    }
                    buffer.append(localSR.alertCount);

                    buffer.append("&pid=");

                    // The pid, qid and mid values come from record-store slots 1, 2 and 3 for the
                    // same match.
                    buffer.append(AppContext.getInstance().getRecordStoreHelper().getValue(1, ErrorScreen.matchId));

                    buffer.append("&qid=");

                    buffer.append(AppContext.getInstance().getRecordStoreHelper().getValue(2, ErrorScreen.matchId));

                    buffer.append("&mid=");

                    buffer.append(AppContext.getInstance().getRecordStoreHelper().getValue(3, ErrorScreen.matchId));
                }

                // Content-Length below is the byte count of this array, not the character count of
                // the buffer.
                byte[] data = buffer.toString().getBytes();
                // Mode 3 is Connector.READ_WRITE, and the true argument asks for timeout
                // exceptions.
                localSR.connection = ((HttpConnection) Connector.open(serverUrl, 3, true));
                
                localSR.connection.setRequestMethod("POST");
                localSR.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                localSR.connection.setRequestProperty("Accept", "application/octet-stream");
                localSR.connection.setRequestProperty("Content-Length", Integer.toString(data.length));
                localSR.connection.setRequestProperty("Connection", "close");
                localSR.connection.setRequestProperty("brand", "ipl");

                // A failed write is swallowed, so the round still goes on to ask for the response
                // code.
                try
                {
                    localSR.outputStream = localSR.connection.openOutputStream();
                    localSR.outputStream.write(data);
                }
                catch (Exception writeEx)
                {
                }
                StringBuffer debug = new StringBuffer();
                debug.append("Request::");
                debug.append(serverUrl);
                debug.append(buffer.toString());
                debug.toString();

                // Requesting the response code is what completes the request and reads the status
                // line.
                int res = localSR.connection.getResponseCode();

                if (localSR.connection.getHeaderField("parm") != null)
                    localSR.connection.getHeaderField("parm");

                localSR.connection.getLength();

                // A non-200 status is turned into an IOException, so it is handled by the
                // connection-error branch below.
                if (res != HttpConnection.HTTP_OK)
                {
                    AppContext.getInstance().getDialogScreen().hide();
                    throw new IOException("Connection not found. Reason : " + localSR.connection.getResponseMessage());
                }

                String isErrorHeader = localSR.connection.getHeaderField("isError");
                String imageVersionHeader;
                String inIndia;

                // The ivu and inida headers are read only until platformName is set; after that
                // they are ignored.
                if (AppContext.platformName == null)
                {
                    imageVersionHeader = localSR.connection.getHeaderField("ivu");

                    if (imageVersionHeader != null)
                        AppContext.platformName = imageVersionHeader;

                    inIndia = localSR.connection.getHeaderField("inida");

                    if ((inIndia != null) && (inIndia.equals("y")))
                        AppContext.getInstance().prefs.setValue("India", 11);
                }

                // The variable is reused for the uc header; a non-empty value replaces preference
                // slot 0 and is sent back as uc on the next round.
                imageVersionHeader = localSR.connection.getHeaderField("uc");

                if ((imageVersionHeader != null) && (!imageVersionHeader.equals("")))
                    AppContext.getInstance().prefs.setValue(imageVersionHeader, 0);

                // ivb "N" sets isRefreshing, any other value clears it, and an absent header
                // leaves it unchanged.
                inIndia = localSR.connection.getHeaderField("ivb");

                if (inIndia != null)
                {
                    if (inIndia.equals("N"))
                        AppContext.getInstance().isRefreshing = true;
                    else
                        AppContext.getInstance().isRefreshing = false;
                }
                localSR.inputStream = localSR.connection.openInputStream();

                // The body is wrapped in the decoder when issimpledata is missing or "N"; any
                // other value is read raw.
                if ((localSR.connection.getHeaderField("issimpledata") == null) || (localSR.connection.getHeaderField("issimpledata").equals("N")))
                    localSR.inputStream = new DecodingInputStream(localSR.inputStream);

                // Counted only after a 200 reply, and only the request body bytes.
                AppContext.getInstance().uploadBytes += data.length;

                // An error header shows a message, but the body is still handed to a reader below.
                if ((isErrorHeader != null) && (isErrorHeader.equals("Y")))
                {
                    AppContext.getInstance().getDialogScreen().hide();
                    AppContext.getInstance().getMenuCodes().show(5, "Info", "Error Message", true);
                }

                if ((localSR.requestType == 1) || (localSR.requestType == 46))
                {
                    String upc = localSR.connection.getHeaderField("upc");

                    // A non-numeric upc throws here, is caught by the generic handler and skips
                    // the rest of the reading for this round.
                    if ((upc != null) && (!upc.equals("")))
                        uploadCounter = Integer.parseInt(upc);

                    localSR.alertRecord = ((AlertRecord) AppContext.getInstance().getInningsScreen().records.get(Integer.toString(ErrorScreen.matchId)));

                    // Stores the header as given, so an absent alertCount header sets the record's
                    // count to null.
                    if (localSR.alertRecord != null)
                        localSR.alertRecord.alertCount = localSR.connection.getHeaderField("alertCount");

                    // These values are kept in fields and passed on in the finally block once the
                    // connection is closed.
                    localSR.newUserMessage = localSR.connection.getHeaderField("newUMessage");
                    localSR.newRequest = localSR.connection.getHeaderField("newReq");
                    localSR.newGAlert = localSR.connection.getHeaderField("newGAlert");

                    String tickerMessage = localSR.connection.getHeaderField("tckr");

                    if (tickerMessage != null)
                        HomeScreen.setMessage(tickerMessage);
                }

                // The listed types clear needsRefresh and send the body to the menu-code reader
                // instead of the handler.
                if ((localSR.requestType == 17) || (localSR.requestType == 18) || (localSR.requestType == 19) || (localSR.requestType == 22) ||
                        (localSR.requestType == 24) || (localSR.requestType == 29) || (localSR.requestType == 30) || (localSR.requestType == 34) ||
                        (localSR.requestType == 33) || (localSR.requestType == 31) || (localSR.requestType == 32) || (localSR.requestType == 64))
                {
                    AppContext.getInstance().getMetricsHelper().needsRefresh = false;
                    AppContext.getInstance().getMenuCodes().readStream(localSR.inputStream);
                }
                else if ((localSR.running && (AppContext.getInstance().startTime == localSR.sessionId)) ||
                        (localSR.responseHandler instanceof StreamHandler))
                {
                    // Reached when the thread is still running in the same session, or for a
                    // StreamHandler even after it was stopped.
                    localSR.responseHandler.readStream(localSR.inputStream);
                }
            }
            catch (SecurityException ex)
            {
                // Polling types wait 30 seconds and try again; other types clear running, and the
                // finally block then ends them.
                AppContext.getInstance().getDialogScreen().hide();
                ex.printStackTrace();
                AppContext.getInstance().getMenuCodes().show(5, "Error", "Application not authorized to access internet", true);

                if ((localSR.requestType == 1) || (localSR.requestType == 10) || (localSR.requestType == 46))
                    pause(30000L);
                else
                    localSR.running = false;
            }
            catch (IOException ex)
            {
                // Same recovery as the security case; the round also sets isConnected to true.
                AppContext.getInstance().getDialogScreen().hide();
                ex.printStackTrace();
                AppContext.getInstance().isConnected = true;
                AppContext.getInstance().getMenuCodes().show(5, "Error", "Internet connection is not available. Your internet settings for Java applications must be activated. If problem presists then please check your GPRS/Internet connectivity.", true);

                if ((localSR.requestType == 1) || (localSR.requestType == 10) || (localSR.requestType == 46))
                    pause(30000L);
                else
                    localSR.running = false;
            }
            catch (Exception ex)
            {
                // Any other failure only hides the dialog; whether the thread repeats is decided
                // in the finally block.
                AppContext.getInstance().getDialogScreen().hide(); }
            finally
            {
                // Runs after every attempt, so streams and the connection are closed even when
                // reading failed.
                Runtime.getRuntime().gc();
                System.gc();
                AppContext.getInstance().getDialogScreen().hide();
                try
                {
                    if (localSR.outputStream != null)
                        localSR.outputStream.close();

                    if (localSR.inputStream != null)
                        localSR.inputStream.close();

                    if (localSR.connection != null)
                        localSR.connection.close();

                    // only polling request types repeat; all others end the thread here
                    if ((localSR.requestType == 1) || (localSR.requestType == 10) || (localSR.requestType == 46))
                    {
                        // A notification is raised only when at least one of the three headers was
                        // present; with the 30-second error wait, a failed poll is followed by a
                        // 55-second gap.
                        if (((localSR.requestType == 1) || (localSR.requestType == 46)) && ((localSR.newRequest != null) || (localSR.newGAlert != null) || (localSR.newUserMessage != null)))
                            NotificationHelper.requestPoolOrMessage(localSR.newRequest, localSR.newGAlert, localSR.newUserMessage);
                        pause(25000L);
                    }
                    else
                    {
                        return;
                    }
                }
                catch (Exception closeEx)
                {
                    AppContext.getInstance().getDialogScreen().hide();
                    closeEx.printStackTrace();
                }
            }
        }
    }
}
