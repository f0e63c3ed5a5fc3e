/*
 * Fetches ads over HTTP as a Runnable. run builds a query string from screen size and values held
 * by AppController. openConnection sends it as a GET to the ads server and returns the response
 * body stream. parseAds decodes that body into ServerMessage records, which getAds later returns,
 * and the listener gets a status string either way. The static inProgress flag makes an
 * overlapping run return at once, and adType is static, so every run uses the type from the most
 * recent constructor call.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.rennevan.autumn.main.AppController;

public final class AdClient
  implements Runnable
{
  /**
   * The default 33 is always overwritten by the constructor; the value is sent as the sp_id
   * parameter.
   */
  public int                  spId             = 33;
  // only one ad request may run at a time
  private static boolean      inProgress       = false;
  private static String       adType;
  /**
   * Sent as the adid parameter; nothing in this class assigns it, so requests always carry -1.
   */
  private static String       adId             = "-1";
  /**
   * Assigned inside run just before openConnection is called, and openConnection reads it, so that
   * order must be kept.
   */
  private static String       adsServerUrl     = null;
  private static String       eventsAdRequestsUrl = (new StringBuffer()).append(RequestSender.baseUrl).append("/adds/events-ad-request.action").toString();
  private AdListener          listener;
  private String              responseText     = null;
  /**
   * Stays null until a parse succeeds, and is also null when the server's status int is not 1.
   */
  private ServerMessage[]     ads              = null;
  private HttpConnection      connection       = null;

  public AdClient(String type, int spId, AdListener listener)
  {
    new StringBuffer();
    this.spId = spId;
    adType = type;
    this.listener = listener;
  }

  public final ServerMessage[] getAds()
  {
    return this.ads;
  }

  /**
   * The body starts with a status int; only 1 yields an array, and any other value returns null.
   * Next comes a count: with 2, two ServerMessage records are read in turn; with 0, the result is
   * an empty array; a negative count throws.
   */
  private static ServerMessage[] parseAds(InputStream stream)
    throws IOException
  {
    ServerMessage[] newMessages = null;
    DataInputStream dataStream = new DataInputStream(stream);
    int i = dataStream.readInt();
    if (i == 1)
    {
      i = dataStream.readInt();
      if (i < 0) {
        throw new IOException("Invalid ad count");
      }
      Vector messages = new Vector();
      for (int j = 0; j < i; j++)
      {
        ServerMessage serverMessage;
        (serverMessage = new ServerMessage()).read(dataStream);
        messages.addElement(serverMessage);
      }
      newMessages = new ServerMessage[messages.size()];
      messages.copyInto(newMessages);
    }
    return newMessages;
  }

  public final void run()
  {
      InputStream inputStream;
      // A second call while a fetch is running returns without notifying the listener.
      if (inProgress)
          return;
      inProgress = true;
      inputStream = null;
      StringBuffer params = new StringBuffer();
      // The res value joins width and height with an underscore, e.g. 240_320.
      params.append("res=").append(AppController.getInstance().canvas.getWidth()).append("_").append(AppController.getInstance().canvas.getHeight());
      params.append("&type=").append(adType);
      params.append("&uc=").append(AppController.getInstance().stringTable.getValue(2));
      params.append("&telco=");

      AppController.getInstance();

      params.append(AppController.getVendorCode());
      params.append("&adid=").append(adId);
      params.append("&ivu=").append(AppController.appId);
      params.append("&v=").append(AppController.getInstance().getAppVersion());
      params.append("&dist=");

      AppController.getInstance();

      params.append(AppController.getBuildDate());
      params.append("&brand=");

      AppController.getInstance();

      params.append(AppController.getPlatformName());
      adsServerUrl = "http://ads.example/adsServer/betaAdsReqAction";
      params.append("&sp_id=").append(this.spId);
      params.append("&appid=2");
      try
      {
          // A null stream becomes an IOException, so it takes the same failure path as a network
          // error.
          if ((inputStream = openConnection(params.toString())) == null) {
              throw new IOException("InputStream is NULL");
          }
          this.ads = AdClient.parseAds(inputStream);
      }
      catch (Exception exception)
      {
          // The early return still runs the finally block, which closes the stream and connection.
          inProgress = false;
          exception.printStackTrace();

          this.listener.onStatus((new StringBuffer()).append("Download failed Exception:").append(exception.getMessage()).toString());
          return;
      }
      finally
      {
          inProgress = false;
          // Close errors are swallowed so they cannot replace the outcome already reported.
          try
          {
              if (inputStream != null) {
                  inputStream.close();
              }
              if (this.connection != null) {
                  this.connection.close();
              }
          }
          catch (Exception closeException)
          {
          }
      }
      inProgress = false;
      // Reached only after a successful parse, even when ads is null because the status was not 1.
      this.listener.onStatus("Download successfully");
  }

  private InputStream openConnection(String query)
    throws Exception
  {
    try
    {
      // Mode 3 is Connector.READ_WRITE, and true asks for timeout exceptions.
      this.connection = (HttpConnection)Connector.open((new StringBuffer()).append(adsServerUrl).append("?").append(query).toString(), 3, true);
      this.connection.setRequestMethod("GET");
      this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

      HttpConnection conn = this.connection;

      AppController.getInstance();

      conn.setRequestProperty("bt", AppController.getDeviceFamily());
      this.connection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
      // Reading the response code sends the request. On a non-200 reply the connection stays in
      // the field, so run's finally still closes it.
      if (this.connection.getResponseCode() != 200)
      {
        String responseMessage = this.connection.getResponseMessage();
        throw new IOException(responseMessage);
      }
      return this.connection.openInputStream();
    }
    catch (IOException ioException)
    {
      throw new IOException(ioException.getMessage());
    }
    catch (Exception exception)
    {
      throw new Exception(exception.getMessage());
    }
  }
}
